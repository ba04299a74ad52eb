/*
 * Wraps a MultiTapKeyManager so _lambda$new$1 can be scheduled; run passes the stored manager as
 * its only argument.
 */
package com.android.server.policy;

public final class MultiTapKeyManagerNew1Runnable implements Runnable {
    private final MultiTapKeyManager target;

    public MultiTapKeyManagerNew1Runnable(MultiTapKeyManager multiTapKeyManager) {
        this.target = multiTapKeyManager;
    }

    @Override
    public final void run() {
        MultiTapKeyManager._lambda$new$1(this.target);
    }
}
