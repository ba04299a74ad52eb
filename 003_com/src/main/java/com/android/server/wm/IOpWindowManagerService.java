package com.android.server.wm;

import android.content.Context;

/**
 * The window manager hooks of the OEM window manager service (rotation animation, force-dark
 * system bars, split screen and fullscreen scene); OpWindowManagerService implements it.
 */
public interface IOpWindowManagerService {
    ScreenRotationAnimation createScreenRotationAnimation(WindowManagerService windowManagerService,
            DisplayContent displayContent, int transitionOld, int originalRotation);
    void stopFreezingDisplayLocked(DisplayContent displayContent);
    int forceDarkSystemUI(WindowState newFocus, int vis);
    boolean isInNavGestureFullscreenList(String pkg);
    void notifySplitScreenModeChange(boolean activated);
    boolean isSplitScreenModeActivated();
    void setFullscreenScene(boolean enable);
    boolean isFullscreenScene();
    void publish(Context context);
    void bootComplete(Context context);
}
