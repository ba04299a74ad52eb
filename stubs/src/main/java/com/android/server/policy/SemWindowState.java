/*
 * Stand-in for the Android 9 / OEM form of WindowManagerPolicy.WindowState: what the OEM window
 * policy reads of a window (attributes, frames, visibility, its app token ...). Android 15's
 * interface keeps only a few of these; the host's window objects implement this one.
 */
package com.android.server.policy;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.DisplayInfo;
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

    // What the OEM window manager helpers (wm.AspectRatioController) read of a window.

    /** The info of the window's display. */
    DisplayInfo getDisplayInfo();

    /** The app bounds of its app token's configuration (Android 9: mAppToken.getWindowConfiguration().getAppBounds()). */
    Rect getAppBounds();

    /** The cutout of its display, or null when it has none or is on no display. */
    DisplayCutout getDisplayCutout();

    /** Its app token's main window (Android 9: mAppToken.findMainWindow(false)), or null without app token. */
    SemWindowState findMainWindow();

    int getSystemUiVisibility();

    /** The type of its root (parent-most) window. */
    int getBaseType();

    /** OEM WindowState.mIsCenterAlign: its frame was centred for a maximum aspect ratio. */
    void setCenterAlign(boolean centerAlign);
}
