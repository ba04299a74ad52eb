/*
 * Keeps a backing surface's color matched to a screen rotation, using the most common border color
 * of the frozen screenshot and of the new content. The caller first calls init, which records the
 * display's size and rotation and takes the screenshot's border color. It then calls loadAnimation
 * twice, for the enter and the exit animation, and calcColorForSurfaceControl to get the color of
 * the new content. startScreenRotationAnimation then runs three animations as one batch through
 * the inner controller: the new windows under the enter animation, the screenshot under the exit
 * animation, and a fade of the back surface from the first color to the second. When both surface
 * animations have ended, the display's rotation is updated; kill cancels all three animations.
 */
package com.android.server.wm;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.RotationUtils;
import android.util.Slog;
import android.util.proto.ProtoOutputStream;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.SurfaceControl;
import android.view.SurfaceControl.Transaction;
import android.view.animation.Animation;
import android.view.animation.AnimationExt;
import android.view.animation.AnimationUtils;
import android.window.ScreenCapture;
import android.window.ScreenCapture.ScreenshotHardwareBuffer;

import com.android.server.wm.LocalAnimationAdapter.AnimationSpec;
import com.android.server.wm.SimpleSurfaceAnimatable.Builder;
import com.android.server.wm.SurfaceAnimator.Animatable;
import com.android.server.wm.SurfaceAnimator.OnAnimationFinishedCallback;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds state that init sets and the later calls read: the original size and rotation, the
 * surfaces to animate, the two loaded animations and the two sampled colors.
 */
public class OpScreenRotationImprovement implements IOpScreenRotationImprovement {
    /**
     * Names the side of the sampled border that getMostPopularColorBoundary skips: 1 is left, 2 is
     * top, 3 is right, 4 is bottom, and any other value skips no side.
     */
    private static final int IGNORE_STATUSBAR_DIRECTION_DOWN = 4;
    private static final int IGNORE_STATUSBAR_DIRECTION_LEFT = 1;
    private static final int IGNORE_STATUSBAR_DIRECTION_RIGHT = 3;
    private static final int IGNORE_STATUSBAR_DIRECTION_UP = 2;
    private static final int SCREEN_FREEZE_LAYER_BASE = 2010000;
    private static final int SCREEN_FREEZE_LAYER_CUSTOM = 2010003;
    private static final int SCREEN_FREEZE_LAYER_ENTER = 2010000;
    private static final int SCREEN_FREEZE_LAYER_EXIT = 2010002;
    private static final int SCREEN_FREEZE_LAYER_SCREENSHOT = 2010001;
    private static final String TAG = "OpScreenRotationImprovement";
    private SurfaceControl mBackColorSurface;
    private Context mContext;
    private DisplayContent mDisplayContent;
    private boolean mForceDefaultOrientation;
    private int mHeight;
    private Rect mOriginalDisplayRect = new Rect();
    private int mOriginalHeight;
    private int mOriginalRotation;
    private int mOriginalWidth;
    private OpSurfaceRotationAnimationController mOpSurfaceRotationAnimationController;
    private Animation mRotateEnterAnimation;
    private Animation mRotateExitAnimation;
    private SurfaceControl mScreenshotLayer;
    /**
     * Start color of the back surface fade, taken from the frozen screenshot in init; it stays 0
     * if the screenshot couldn't be read.
     */
    private int mScreenShotPopularColor = 0;
    private WindowManagerService mService;
    private int mWidth;
    /**
     * End color of the back surface fade, set by calColorForSurfaceControl.
     */
    private int mWindowingLayerPopularColor = 0;

    /**
     * Starts the rotation animations and tracks the animators of the display and the screenshot,
     * so that the rotation is finished only when neither of them is still running.
     */
    class OpSurfaceRotationAnimationController {
        private SurfaceAnimator mDisplayAnimator;
        private SurfaceAnimator mScreenshotRotationAnimator;

        OpSurfaceRotationAnimationController() {
        }

        /**
         * The runner is deferred while the three animations are queued, so they start together.
         * The finally block resumes starting even if one start throws; without it, the runner
         * would stay deferred.
         */
        void startScreenRotationAnimation() {
            try {
                OpScreenRotationImprovement.this.mService.mSurfaceAnimationRunner.deferStartingAnimations();
                this.mDisplayAnimator = startDisplayRotation();
                this.mScreenshotRotationAnimator = startScreenshotRotationAnimation();
                startColorAnimation();
            } finally {
                OpScreenRotationImprovement.this.mService.mSurfaceAnimationRunner.continueStartingAnimations();
            }
        }

        /**
         * Every leash made here is an overlay of the display, and its changes go into the
         * display's pending transaction, which the builder's commit runnable applies.
         */
        private Builder initializeBuilder() {
            return new Builder().setPendingTransactionSupplier(OpScreenRotationImprovement.this.mDisplayContent::getPendingTransaction).setCommitTransactionRunnable(OpScreenRotationImprovement.this.mDisplayContent::commitPendingTransaction).setAnimationLeashSupplier(OpScreenRotationImprovement.this.mDisplayContent::makeOverlay);
        }

        /**
         * Animates the display's windowing layer, which holds the live windows in the new
         * rotation, with the enter animation. The leash is parented to the display surface and
         * takes the display surface's size.
         */
        private SurfaceAnimator startDisplayRotation() {
            return startAnimation(initializeBuilder().setAnimationLeashParent(OpScreenRotationImprovement.this.mDisplayContent.getSurfaceControl()).setSurfaceControl(OpScreenRotationImprovement.this.mDisplayContent.getWindowingLayer()).setParentSurfaceControl(OpScreenRotationImprovement.this.mDisplayContent.getSurfaceControl()).setWidth(OpScreenRotationImprovement.this.mDisplayContent.getSurfaceWidth()).setHeight(OpScreenRotationImprovement.this.mDisplayContent.getSurfaceHeight()).build(), createWindowAnimationSpec(OpScreenRotationImprovement.this.mRotateEnterAnimation), this::onAnimationEnd);
        }

        /**
         * Animates the screenshot layer with the exit animation under the overlay layer. Both this
         * animation and the display animation report to onAnimationEnd.
         */
        private SurfaceAnimator startScreenshotRotationAnimation() {
            return startAnimation(initializeBuilder().setSurfaceControl(OpScreenRotationImprovement.this.mScreenshotLayer).setAnimationLeashParent(OpScreenRotationImprovement.this.mDisplayContent.getOverlayLayer()).build(), createWindowAnimationSpec(OpScreenRotationImprovement.this.mRotateExitAnimation), this::onAnimationEnd);
        }

        /**
         * Fades the back color surface from the screenshot color to the windowing layer color. The
         * colors are read on each frame, so the fields hold the values they have while the
         * animation runs.
         */
        private void startColorAnimation() {
            final int colorTransitionMs = OpScreenRotationImprovement.this.mContext.getResources().getInteger(84475932);
            SurfaceAnimationRunner runner = OpScreenRotationImprovement.this.mService.mSurfaceAnimationRunner;
            final float[] rgbTmpFloat = new float[3];
            // The duration is scaled by the animator scale and then truncated to whole ms.
            // For example, 300 ms at scale 0.5 gives 150 ms and at scale 2.0 gives 600 ms.
            final long duration = (long) (colorTransitionMs * OpScreenRotationImprovement.this.mService.getCurrentAnimatorScale());
            final ArgbEvaluator va = ArgbEvaluator.getInstance();
            runner.startAnimation(new AnimationSpec() {
                public void apply(Transaction t, SurfaceControl leash, long currentPlayTime) {
                    // The fraction runs linearly from 0 to 1 over the duration; for example, 75 ms
                    // into a 150 ms fade gives 0.5, which is halfway between the two colors.
                    float fraction = ((float) currentPlayTime) / ((float) getDuration());
                    int color = ((Integer) va.evaluate(fraction, Integer.valueOf(OpScreenRotationImprovement.this.mScreenShotPopularColor), Integer.valueOf(OpScreenRotationImprovement.this.mWindowingLayerPopularColor))).intValue();
                    Color mArgb = Color.valueOf(color);
                    // The array is reused on every frame, so no array is allocated per frame. Only
                    // red, green and blue are set; alpha is not taken from the color.
                    rgbTmpFloat[0] = mArgb.red();
                    rgbTmpFloat[1] = mArgb.green();
                    rgbTmpFloat[2] = mArgb.blue();
                    if (leash.isValid()) {
                        t.setColor(leash, rgbTmpFloat);
                    }
                }

                public long getDuration() {
                    return duration;
                }

                public void dumpDebugInner(ProtoOutputStream proto) {
                }

                public void dump(PrintWriter pw, String prefix) {
                    PrintWriter printWriter = pw;
                    StringBuilder append = new StringBuilder().append(prefix).append("ScreenShot Popular Color=").append(Integer.toHexString(OpScreenRotationImprovement.this.mScreenShotPopularColor)).append(" Windowing Layer Popular Color=");
                    printWriter.println(append.append(Integer.toHexString(OpScreenRotationImprovement.this.mWindowingLayerPopularColor)).append(" durationMs=").append(colorTransitionMs).toString());
                }
            }, OpScreenRotationImprovement.this.mBackColorSurface, OpScreenRotationImprovement.this.mDisplayContent.getPendingTransaction(), null);
        }

        private WindowAnimationSpec createWindowAnimationSpec(Animation animation) {
            // Wraps the animation at position (0,0) for use by a LocalAnimationAdapter.
            return new WindowAnimationSpec(animation, new Point(0, 0), false, 0.0f);
        }

        private SurfaceAnimator startAnimation(Animatable animatable, AnimationSpec animationSpec, OnAnimationFinishedCallback animationFinishedCallback) {
            SurfaceAnimator animator = new SurfaceAnimator(animatable, animationFinishedCallback, OpScreenRotationImprovement.this.mService);
            // The animation is queued in the display's pending transaction and run by the
            // service's shared SurfaceAnimationRunner.
            animator.startAnimation(OpScreenRotationImprovement.this.mDisplayContent.getPendingTransaction(), new LocalAnimationAdapter(animationSpec, OpScreenRotationImprovement.this.mService.mSurfaceAnimationRunner), false, 2);
            return animator;
        }

        /**
         * Runs once for each finished animator, under the global lock. The first of the two calls
         * returns early, and only the last one finishes the rotation.
         */
        private void onAnimationEnd(int type, AnimationAdapter anim) {
            synchronized (OpScreenRotationImprovement.this.mService.mGlobalLock) {
                // Wait until both the display and the screenshot animations are done.
                if (isAnimating()) {
                    if (Build.IS_DEBUGGABLE) {
                        Slog.v(TAG, "OpScreenRotation still animating: type=" + type);
                        if (this.mDisplayAnimator != null) {
                            Slog.v(TAG, "mDisplayAnimator is animating=" + this.mDisplayAnimator.isAnimating());
                        } else {
                            Slog.v(TAG, "mDisplayAnimator=null");
                        }
                        if (this.mScreenshotRotationAnimator != null) {
                            Slog.v(TAG, "mScreenshotRotationAnimator is animating=" + this.mScreenshotRotationAnimator.isAnimating());
                        } else {
                            Slog.v(TAG, "mScreenshotRotationAnimator=null");
                        }
                    }
                    return;
                }
                if (Build.IS_DEBUGGABLE) {
                    Slog.v(TAG, "OpScreenRotationAnimation onAnimationEnd");
                }
                // mDisplayAnimator is kept, but since it is no longer animating, isAnimating now
                // reports false for both animators.
                this.mScreenshotRotationAnimator = null;
                OpScreenRotationImprovement.this.mService.mAnimator.mBulkUpdateParams |= 1;
                // Once both animations are done, the display's own ScreenRotationAnimation is
                // killed if one exists. The rotation is then updated, and accessibility is told
                // that the display size changed.
                ScreenRotationAnimation screenRotationAnimation = OpScreenRotationImprovement.this.mDisplayContent.getRotationAnimation();
                if (screenRotationAnimation != null) {
                    screenRotationAnimation.kill();
                }
                OpScreenRotationImprovement.this.mService.updateRotation(false, false);
                AccessibilityController accessibilityController = OpScreenRotationImprovement.this.mService.mAccessibilityController;
                if (accessibilityController != null) {
                    accessibilityController.onDisplaySizeChanged(OpScreenRotationImprovement.this.mDisplayContent);
                }
            }
        }

        /**
         * Each part is cancelled only if it exists, so calling this before the animations start is
         * harmless. The color fade is cancelled through the runner, keyed by the back color
         * surface.
         */
        public void cancel() {
            if (this.mScreenshotRotationAnimator != null) {
                this.mScreenshotRotationAnimator.cancelAnimation();
            }
            if (this.mDisplayAnimator != null) {
                this.mDisplayAnimator.cancelAnimation();
            }
            if (OpScreenRotationImprovement.this.mBackColorSurface != null) {
                OpScreenRotationImprovement.this.mService.mSurfaceAnimationRunner.onAnimationCancelled(OpScreenRotationImprovement.this.mBackColorSurface);
            }
        }

        /**
         * True while either animator runs; an animator that was never created counts as not
         * running.
         */
        public boolean isAnimating() {
            return (this.mDisplayAnimator != null && this.mDisplayAnimator.isAnimating()) || (this.mScreenshotRotationAnimator != null && this.mScreenshotRotationAnimator.isAnimating());
        }
    }

    public OpScreenRotationImprovement(Context context) {
        this.mContext = context;
    }

    /**
     * Must be called before the other methods, because it creates the controller that
     * startScreenRotationAnimation and kill use.
     */
    public void init(DisplayContent displayContent, boolean isSizeForced, WindowManagerService service, ScreenshotHardwareBuffer screenshot, SurfaceControl backColorSurface, SurfaceControl screenshotLayer) {
        if (Build.IS_DEBUGGABLE) {
            Slog.v(TAG, "init OpScreenRotationImprovement");
        }
        this.mService = service;
        this.mDisplayContent = displayContent;
        this.mDisplayContent.getBounds(this.mOriginalDisplayRect);
        this.mBackColorSurface = backColorSurface;
        this.mScreenshotLayer = screenshotLayer;
        Display display = displayContent.getDisplay();
        this.mOriginalRotation = display.getRotation();
        DisplayInfo displayInfo = displayContent.getDisplayInfo();
        int dw = displayInfo.logicalWidth;
        int dh = displayInfo.logicalHeight;
        // With a forced size, the base display size replaces the logical size.
        if (isSizeForced) {
            this.mForceDefaultOrientation = true;
            dw = displayContent.mBaseDisplayWidth;
            dh = displayContent.mBaseDisplayHeight;
        }
        int delta = this.mOriginalRotation;
        // For rotations 1 and 3, width and height are swapped. For example, 1080x2400 at rotation
        // 1 gives mWidth 2400 and mHeight 1080, while mOriginalWidth and mOriginalHeight stay 1080
        // and 2400.
        if (delta == 1 || delta == 3) {
            this.mWidth = dh;
            this.mHeight = dw;
        } else {
            this.mWidth = dw;
            this.mHeight = dh;
        }
        this.mOriginalWidth = dw;
        this.mOriginalHeight = dh;
        this.mOpSurfaceRotationAnimationController = new OpSurfaceRotationAnimationController();
        Bitmap bitmap = null;
        try {
            // If wrapping fails, the error is logged and mScreenShotPopularColor stays 0.
            bitmap = Bitmap.wrapHardwareBuffer(screenshot.getHardwareBuffer(), screenshot.getColorSpace());
        } catch (IllegalArgumentException e) {
            Slog.v(TAG, "init(): taking screenshot to Bitmap failed:", e);
        }
        if (bitmap != null) {
            // The copy is a software bitmap whose pixels getPixel can read, which isn't allowed on
            // a hardware bitmap. RGB_565 also rounds colors, so colors that differ only in their
            // low bits count as one.
            bitmap = bitmap.copy(Config.RGB_565, false);
            if (bitmap != null) {
                // delta is reused here as the side to skip: rotation 1 skips the right side (3),
                // rotation 3 skips the left side (1), and rotations 0 and 2 skip none.
                delta = 0;
                if (this.mOriginalRotation == 1) {
                    delta = 3;
                } else if (this.mOriginalRotation == 3) {
                    delta = 1;
                }
                this.mScreenShotPopularColor = getMostPopularColorBoundary(bitmap, 40, delta);
                bitmap.recycle();
            }
        }
    }

    /**
     * Applies the screenshot color before any fade runs. If init found no color, the value 0 gives
     * black.
     */
    public void setInitColorForBackColorSurface(Transaction transaction) {
        Color mArgb = Color.valueOf(this.mScreenShotPopularColor);
        transaction.setColor(this.mBackColorSurface, new float[]{mArgb.red(), mArgb.green(), mArgb.blue()});
    }

    /**
     * Both animations of a pair are loaded and initialized on each call, but only the one selected
     * by isEnter is stored and returned. The caller needs one call with each value of isEnter
     * before startScreenRotationAnimation, which uses both. A delta outside 0 to 3 leaves both
     * animations null and returns null.
     */
    public Animation loadAnimation(int delta, boolean isEnter, int finalWidth, int finalHeight) {
        Animation rotateExitAnimation = null;
        Animation rotateEnterAnimation = null;
        switch (delta) {
            case 0:
                rotateExitAnimation = AnimationUtils.loadAnimation(this.mContext, 17432714);
                rotateEnterAnimation = AnimationUtils.loadAnimation(this.mContext, 17432713);
                break;
            case 1:
                rotateExitAnimation = AnimationUtils.loadAnimation(this.mContext, 83951681);
                rotateEnterAnimation = AnimationUtils.loadAnimation(this.mContext, 83951680);
                break;
            case 2:
                rotateExitAnimation = AnimationUtils.loadAnimation(this.mContext, 83951679);
                rotateEnterAnimation = AnimationUtils.loadAnimation(this.mContext, 83951678);
                break;
            case 3:
                rotateExitAnimation = AnimationUtils.loadAnimation(this.mContext, 83951677);
                rotateEnterAnimation = AnimationUtils.loadAnimation(this.mContext, 83951676);
                break;
        }
        initializeAnimations(delta, rotateExitAnimation, rotateEnterAnimation, finalWidth, finalHeight);
        if (isEnter) {
            this.mRotateEnterAnimation = rotateEnterAnimation;
            return this.mRotateEnterAnimation;
        }
        this.mRotateExitAnimation = rotateExitAnimation;
        return this.mRotateExitAnimation;
    }

    // For 90/270 degree rotations the animations are offset by the difference between width and height.
    private void initializeAnimations(int delta, Animation rotateExitAnimation, Animation rotateEnterAnimation, int finalWidth, int finalHeight) {
        // Example: a final size of 2400x1080 with delta 1 gives translate 1320, so the enter
        // animation gets (1320, 1320) and the exit animation gets (-1320, 1320). A final size of
        // 1080x2400 with delta 3 gives (1320, 1320) for enter and (1320, -1320) for exit. A delta
        // of 1 or 3 with any other value initializes nothing.
        if (delta != 0 && delta != 2) {
            if (finalWidth > finalHeight) {
                int translate = finalWidth - finalHeight;
                if (delta == 1) {
                    AnimationExt.initialize(rotateEnterAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, translate, translate);
                    AnimationExt.initialize(rotateExitAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, -translate, translate);
                } else if (delta == 3) {
                    AnimationExt.initialize(rotateEnterAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, -translate, -translate);
                    AnimationExt.initialize(rotateExitAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, -translate, translate);
                }
            } else {
                int translate = finalHeight - finalWidth;
                if (delta == 1) {
                    AnimationExt.initialize(rotateEnterAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, -translate, -translate);
                    AnimationExt.initialize(rotateExitAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, translate, -translate);
                } else if (delta == 3) {
                    AnimationExt.initialize(rotateEnterAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, translate, translate);
                    AnimationExt.initialize(rotateExitAnimation, finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight, translate, -translate);
                }
            }
        } else {
            // For 0 and 180 degrees, width and height don't change places, so the standard
            // initialize with the final and original sizes is used.
            rotateEnterAnimation.initialize(finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight);
            rotateExitAnimation.initialize(finalWidth, finalHeight, this.mOriginalWidth, this.mOriginalHeight);
        }
    }

    public void startScreenRotationAnimation() {
        if (Build.IS_DEBUGGABLE) {
            Slog.v(TAG, "start screen rotation animation");
        }
        this.mOpSurfaceRotationAnimationController.startScreenRotationAnimation();
    }

    /**
     * Does nothing when surfaceControl is null. If the rotation change is 0 or 180 degrees, it
     * reuses the screenshot color without a capture. Otherwise it captures the layer and samples
     * the capture's border.
     */
    public void calColorForSurfaceControl(Display display, SurfaceControl surfaceControl, int currentRotation) {
        if (surfaceControl != null) {
            int matchingDelta = RotationUtils.deltaRotation(currentRotation, this.mOriginalRotation);
            if (matchingDelta == 0 || matchingDelta == 2) {
                this.mWindowingLayerPopularColor = this.mScreenShotPopularColor;
            } else {
                Point size = new Point();
                display.getSize(size);
                Rect sourceCrop = new Rect(0, 0, size.x, size.y);
                // The capture is scaled by 0.25, so a 1080x2400 display gives a bitmap of about
                // 270x600. The 40 pixel inset then applies to these scaled pixels.
                ScreenshotHardwareBuffer backGraphicBuffer = ScreenCapture.captureLayers(surfaceControl, sourceCrop, 0.25f);
                // If the capture returns null, mWindowingLayerPopularColor keeps its earlier
                // value.
                if (backGraphicBuffer != null) {
                    Bitmap bitmap = Bitmap.wrapHardwareBuffer(backGraphicBuffer.getHardwareBuffer(), backGraphicBuffer.getColorSpace());
                    if (bitmap != null) {
                        Bitmap hardwareBitmap = bitmap;
                        bitmap = bitmap.copy(Config.RGB_565, false);
                        // The hardware bitmap is recycled as soon as the software copy exists. The
                        // hardware buffer is closed below, whether or not a color was found.
                        hardwareBitmap.recycle();
                        if (bitmap != null) {
                            int ignoreStatusBarDir = 0;
                            // Only when the original rotation is 0 is the top side skipped; for
                            // any other rotation the whole border is sampled.
                            if (this.mOriginalRotation == 0) {
                                ignoreStatusBarDir = IGNORE_STATUSBAR_DIRECTION_UP;
                            }
                            this.mWindowingLayerPopularColor = getMostPopularColorBoundary(bitmap, 40, ignoreStatusBarDir);
                            bitmap.recycle();
                        }
                    }
                    backGraphicBuffer.getHardwareBuffer().close();
                }
            }
            if (Build.IS_DEBUGGABLE) {
                StringBuilder append = new StringBuilder().append("ScreenShot Popular Color=").append(Integer.toHexString(this.mScreenShotPopularColor)).append(", Windowing Layer Popular Color=");
                Slog.v(TAG, append.append(Integer.toHexString(this.mWindowingLayerPopularColor)).toString());
            }
        }
    }

    /**
     * Before init, no controller exists and nothing is cancelled.
     */
    public void kill() {
        if (Build.IS_DEBUGGABLE) {
            Slog.v(TAG, "kill OpScreenRotationImprovement");
        }
        if (this.mOpSurfaceRotationAnimationController != null) {
            this.mOpSurfaceRotationAnimationController.cancel();
        }
    }

    public boolean isAnimating() {
        return this.mOpSurfaceRotationAnimationController != null && this.mOpSurfaceRotationAnimationController.isAnimating();
    }

    // Returns the most frequent color along the border inset by withOutSize, skipping the given side.
    private int getMostPopularColorBoundary(Bitmap bitmap, final int withOutSize, int ignoreStatusBarDirection) {
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        int mWidthOffset = mWidth - (withOutSize * 2);
        int mHeightOffset = mHeight - (withOutSize * 2);
        int count = 1;
        // A bitmap narrower or lower than twice the inset returns 0 at once; for example, with the
        // inset 40, a bitmap 70 pixels wide returns 0.
        if (mWidthOffset < 0 || mHeightOffset < 0) {
            return 0;
        }
        int max = 1;
        int mostPopularClor = 0;
        ArrayList<Integer> packedBoundaryColors = new ArrayList();
        // The top and bottom rows give x from withOutSize to width-1-withOutSize. For example,
        // 100x100 with inset 40 samples x from 40 to 59 on rows 40 and 59.
        for (int i = 0; i < mWidthOffset; i++) {
            int startedX = i + withOutSize;
            if (ignoreStatusBarDirection != IGNORE_STATUSBAR_DIRECTION_UP) {
                packedBoundaryColors.add(Integer.valueOf(bitmap.getPixel(startedX, 0 + withOutSize)));
            }
            if (ignoreStatusBarDirection != IGNORE_STATUSBAR_DIRECTION_DOWN) {
                packedBoundaryColors.add(Integer.valueOf(bitmap.getPixel(startedX, (mHeight - 1) - withOutSize)));
            }
        }
        // The side columns start one row below the top and stop one row above the bottom, so no
        // corner is counted twice. In the 100x100 example they cover y from 41 to 58, so the full
        // border yields 20+20+18+18 = 76 samples.
        for (int i = 1; i < mHeightOffset - 1; i++) {
            int startedY = i + withOutSize;
            if (ignoreStatusBarDirection != IGNORE_STATUSBAR_DIRECTION_LEFT) {
                packedBoundaryColors.add(Integer.valueOf(bitmap.getPixel(0 + withOutSize, startedY)));
            }
            if (ignoreStatusBarDirection != IGNORE_STATUSBAR_DIRECTION_RIGHT) {
                packedBoundaryColors.add(Integer.valueOf(bitmap.getPixel((mWidth - 1) - withOutSize, startedY)));
            }
        }
        // Sorting places equal colors next to each other, so a single pass can count the length of
        // each run of equal values.
        Collections.sort(packedBoundaryColors, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o1.intValue() - o2.intValue();
            }
        });
        int len = packedBoundaryColors.size();
        // A color is chosen only if its run grows past max, which starts at 1, so a color must
        // appear at least twice. If no color repeats, the result is 0. When two runs are equally
        // long, the one that comes first in sorted order is kept, because a later run must be
        // strictly longer.
        for (int i = 1; i < len; i++) {
            if (packedBoundaryColors.get(i).equals(packedBoundaryColors.get(i - 1))) {
                count++;
                if (count > max) {
                    max = count;
                    mostPopularClor = packedBoundaryColors.get(i).intValue();
                }
            } else {
                count = 1;
            }
        }
        return mostPopularClor;
    }
}
