/*
 * Keeps a StateManager and a State and, when run, hands both to
 * StateManager._lambda$setDockState$7 so the call can be queued.
 */
package com.android.server.desktopmode;

public final class StateManagerSetDockStateRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetDockStateRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setDockState$7(this.f$0, this.f$1);
    }
}
