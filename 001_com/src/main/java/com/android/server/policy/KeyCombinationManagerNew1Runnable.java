/*
 * Lets _lambda$new$1 be scheduled as a Runnable by capturing the KeyCombinationManager it needs
 * and passing it in on every run.
 */
package com.android.server.policy;

public final class KeyCombinationManagerNew1Runnable implements Runnable {
    private final KeyCombinationManager target;

    public KeyCombinationManagerNew1Runnable(KeyCombinationManager keyCombinationManager) {
        this.target = keyCombinationManager;
    }

    @Override
    public final void run() {
        KeyCombinationManager._lambda$new$1(this.target);
    }
}
