/*
 * Runnable binding one MultiTapKeyManager; each run calls the static _lambda$new$0 with that
 * manager and nothing else.
 */
package com.android.server.policy;

public final class MultiTapKeyManagerNew0Runnable implements Runnable {
    private final MultiTapKeyManager target;

    public MultiTapKeyManagerNew0Runnable(MultiTapKeyManager multiTapKeyManager) {
        this.target = multiTapKeyManager;
    }

    @Override
    public final void run() {
        MultiTapKeyManager._lambda$new$0(this.target);
    }
}
