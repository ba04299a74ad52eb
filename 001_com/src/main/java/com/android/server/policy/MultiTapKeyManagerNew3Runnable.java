/*
 * Captures one MultiTapKeyManager and, on each run, hands it to the static _lambda$new$3 without
 * other input.
 */
package com.android.server.policy;

public final class MultiTapKeyManagerNew3Runnable implements Runnable {
    private final MultiTapKeyManager target;

    public MultiTapKeyManagerNew3Runnable(MultiTapKeyManager multiTapKeyManager) {
        this.target = multiTapKeyManager;
    }

    @Override
    public final void run() {
        MultiTapKeyManager._lambda$new$3(this.target);
    }
}
