/*
 * Adapts WindowManagerPolicy.WindowManagerFuncs to Runnable, so triggerAnimationFailsafe can be
 * scheduled; run calls it directly on the stored instance.
 */
package com.android.server.policy;

public final class WindowManagerFuncsAnimationFailsafeRunnable implements Runnable {
    private final WindowManagerPolicy.WindowManagerFuncs target;

    public WindowManagerFuncsAnimationFailsafeRunnable(WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs) {
        this.target = windowManagerFuncs;
    }

    @Override
    public final void run() {
        this.target.triggerAnimationFailsafe();
    }
}
