/*
 * Stores a StateManager and a State and, on run, calls
 * StateManager._lambda$setTouchpadAvailable$15 with both, so the update can be queued.
 */
package com.android.server.desktopmode;

public final class StateManagerSetTouchpadAvailableRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetTouchpadAvailableRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setTouchpadAvailable$15(this.f$0, this.f$1);
    }
}
