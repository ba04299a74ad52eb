/*
 * Stand-in for the Android 9 / OEM form of WindowManagerPolicy.WindowState: what the OEM window
 * policy reads of a window (attributes, frames, visibility, its app token ...). Android 15's
 * interface keeps only a few of these; the host's window objects implement this one.
 */
package com.android.server.policy;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.IApplicationToken;
import android.view.WindowManager;

public interface SemWindowState extends WindowManagerPolicy.WindowState {
    WindowManager.LayoutParams getAttrs();

    Rect getFrameLw();

    Rect getVisibleFrameLw();

    IApplicationToken getAppToken();

    int getOwningUid();

    int getDisplayId();

    int getWindowingMode();

    int getSurfaceLayer();

    /** The cover mode that the window asked for (OEM). */
    int getCoverMode();

    boolean isVisibleLw();

    boolean isDrawnLw();

    boolean isAlive();

    boolean isDefaultDisplay();

    boolean isSurfaceShowingLw();

    boolean isInMultiWindowMode();

    boolean isInputMethodWindow();

    boolean isInputMethodTarget();

    boolean isCustomAspectRatioWindow();

    boolean isFullscreenFreeformLw();

    boolean isDimming();

    boolean canAffectSystemUiFlags();

    boolean getNeedsMenuLw(SemWindowState bottom);

    boolean hideLw(boolean doAnimation);

    boolean showLw(boolean doAnimation);

    /** Whether the S-View cover hides this window once more (OEM), and turning that off. */
    boolean willBeHideSViewCoverOnce();

    void disableHideSViewCoverOnce(boolean disable);

    void computeFrameLw(Rect parentFrame, Rect displayFrame, Rect overscanFrame, Rect contentFrame,
            Rect visibleFrame, Rect decorFrame, Rect stableFrame, Rect outsetFrame,
            DisplayCutout displayCutout, boolean parentFrameWasClippedByDisplayCutout);
}
