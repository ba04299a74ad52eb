/*
 * Runnable holding one KeyCombinationManager; run calls the static _lambda$new$0 with it, and
 * repeated runs reuse that same instance.
 */
package com.android.server.policy;

public final class KeyCombinationManagerNew0Runnable implements Runnable {
    private final KeyCombinationManager target;

    public KeyCombinationManagerNew0Runnable(KeyCombinationManager keyCombinationManager) {
        this.target = keyCombinationManager;
    }

    @Override
    public final void run() {
        KeyCombinationManager._lambda$new$0(this.target);
    }
}
