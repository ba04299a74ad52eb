/*
 * Binds a StateManager and a State, and when run passes both to
 * StateManager._lambda$setPackageState$12 in the order the constructor got them.
 */
package com.android.server.desktopmode;

public final class StateManagerSetPackageStateRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetPackageStateRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setPackageState$12(this.f$0, this.f$1);
    }
}
