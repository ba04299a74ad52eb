/*
 * Runs one bounds animation of a side-screen stack. A ValueAnimator, driven by the given
 * AnimationHandler, moves a fraction from 0 to 1 on a fast-out-slow-in curve. On each frame the
 * stack is set to the linearly interpolated rectangle under the window manager's global lock, and
 * the no-animation path shares the same end step.
 */
package com.android.server.wm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimationHandler;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.animation.AnimationUtils;

/**
 * Animates the bounds of a side-screen stack's window side on its handler's thread: from the source bounds to
 * the stack's final bounds (over duration ms, the default when negative; at once without animation), then the
 * stack takes its final bounds and the callback runs.
 */
class SideScreenBoundsAnimationController {
    private static final int DEFAULT_DURATION = 336;
    private final Context mContext;
    private final Handler mHandler;
    private final AnimationHandler mAnimationHandler;

    SideScreenBoundsAnimationController(Context context, AppTransition transition, Handler handler,
            AnimationHandler animationHandler) {
        mContext = context;
        mHandler = handler;
        mAnimationHandler = animationHandler;
    }

    Handler getHandler() {
        return mHandler;
    }

    void animateBounds(WindowManagerService service, TaskStack stack, Rect from, Rect to, int duration,
            boolean moveToFullscreen, boolean animate, Runnable callback) {
        // The end step calls the stack's onAnimationEnd under the global lock, then runs the
        // callback outside the lock; both the immediate path and the animator's end listener use
        // it.
        Runnable end = () -> {
            synchronized (service.mGlobalLock) {
                stack.onAnimationEnd();
            }
            if (callback != null) {
                callback.run();
            }
        };
        if (!animate) {
            end.run();
            return;
        }
        // The start is copied so that a caller changing from during the run does not move the
        // animation, and current is reused by every frame.
        Rect start = new Rect(from);
        Rect current = new Rect();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setAnimationHandler(mAnimationHandler);
        animator.setDuration(duration < 0 ? DEFAULT_DURATION : duration);
        animator.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.interpolator.fast_out_slow_in));
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            // Each edge moves by its share of the distance: from left 0 to left 100 at fraction
            // 0.5 gives 50, and the int cast truncates.
            current.set((int) (start.left + (to.left - start.left) * f), (int) (start.top + (to.top - start.top) * f),
                    (int) (start.right + (to.right - start.right) * f), (int) (start.bottom + (to.bottom - start.bottom) * f));
            synchronized (service.mGlobalLock) {
                stack.setBounds(current);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        animator.start();
    }
}
