/*
 * Runnable bound to a single KeyCombinationManager; each run forwards that manager to the static
 * _lambda$new$2 and returns nothing.
 */
package com.android.server.policy;

public final class KeyCombinationManagerNew2Runnable implements Runnable {
    private final KeyCombinationManager target;

    public KeyCombinationManagerNew2Runnable(KeyCombinationManager keyCombinationManager) {
        this.target = keyCombinationManager;
    }

    @Override
    public final void run() {
        KeyCombinationManager._lambda$new$2(this.target);
    }
}
