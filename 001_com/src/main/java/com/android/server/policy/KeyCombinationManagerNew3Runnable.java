/*
 * Captures a KeyCombinationManager so that _lambda$new$3 can run later as a plain Runnable with
 * that manager as its only argument.
 */
package com.android.server.policy;

public final class KeyCombinationManagerNew3Runnable implements Runnable {
    private final KeyCombinationManager target;

    public KeyCombinationManagerNew3Runnable(KeyCombinationManager keyCombinationManager) {
        this.target = keyCombinationManager;
    }

    @Override
    public final void run() {
        KeyCombinationManager._lambda$new$3(this.target);
    }
}
