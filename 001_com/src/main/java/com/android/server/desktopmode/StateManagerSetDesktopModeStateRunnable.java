/*
 * Stores a StateManager and a State and, when run, forwards them to
 * StateManager._lambda$setDesktopModeState$14, so that update can be queued.
 */
package com.android.server.desktopmode;

public final class StateManagerSetDesktopModeStateRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetDesktopModeStateRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setDesktopModeState$14(this.f$0, this.f$1);
    }
}
