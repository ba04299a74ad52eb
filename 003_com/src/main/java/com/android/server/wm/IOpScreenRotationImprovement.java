/*
 * Declares seven methods with no bodies whose behavior lives in the implementing class; init is
 * the one that receives the display content, the screenshot buffer and the surfaces.
 */
package com.android.server.wm;

import android.view.Display;
import android.view.SurfaceControl;
import android.window.ScreenCapture.ScreenshotHardwareBuffer;
import android.view.SurfaceControl.Transaction;
import android.view.animation.Animation;

/**
 * The screen rotation animation hooks as the display content calls them;
 * OpScreenRotationImprovement implements it.
 */
public interface IOpScreenRotationImprovement {
    void init(DisplayContent displayContent, boolean isSizeForced, WindowManagerService service, ScreenshotHardwareBuffer screenshot, SurfaceControl backColorSurface, SurfaceControl screenshotLayer);
    void setInitColorForBackColorSurface(Transaction transaction);
    /**
     * delta, isEnter and the final width and height come in together, and the result is a platform
     * Animation.
     */
    Animation loadAnimation(int delta, boolean isEnter, int finalWidth, int finalHeight);
    void startScreenRotationAnimation();
    void calColorForSurfaceControl(Display display, SurfaceControl surfaceControl, int currentRotation);
    void kill();
    boolean isAnimating();
}
