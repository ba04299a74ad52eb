/*
 * Stores a StateManager and a State so StateManager._lambda$setMouseConnected$3 can be called with
 * them whenever this Runnable is executed.
 */
package com.android.server.desktopmode;

public final class StateManagerSetMouseConnectedRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetMouseConnectedRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setMouseConnected$3(this.f$0, this.f$1);
    }
}
