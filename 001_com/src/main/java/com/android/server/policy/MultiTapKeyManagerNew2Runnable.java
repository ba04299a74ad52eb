/*
 * Runnable over a single MultiTapKeyManager; running it forwards that manager to the static
 * _lambda$new$2 each time.
 */
package com.android.server.policy;

public final class MultiTapKeyManagerNew2Runnable implements Runnable {
    private final MultiTapKeyManager target;

    public MultiTapKeyManagerNew2Runnable(MultiTapKeyManager multiTapKeyManager) {
        this.target = multiTapKeyManager;
    }

    @Override
    public final void run() {
        MultiTapKeyManager._lambda$new$2(this.target);
    }
}
