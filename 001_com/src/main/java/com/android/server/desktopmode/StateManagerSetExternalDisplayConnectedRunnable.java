/*
 * Holds a StateManager and a State and, on run, calls
 * StateManager._lambda$setExternalDisplayConnected$0 with both, allowing that update to be posted
 * and run later.
 */
package com.android.server.desktopmode;

public final class StateManagerSetExternalDisplayConnectedRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetExternalDisplayConnectedRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setExternalDisplayConnected$0(this.f$0, this.f$1);
    }
}
