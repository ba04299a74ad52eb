/*
 * Binds a StateManager and a State, and when run passes both to
 * StateManager._lambda$setCurrentUserId$11 in the order the constructor received them.
 */
package com.android.server.desktopmode;

public final class StateManagerSetCurrentUserIdRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetCurrentUserIdRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setCurrentUserId$11(this.f$0, this.f$1);
    }
}
