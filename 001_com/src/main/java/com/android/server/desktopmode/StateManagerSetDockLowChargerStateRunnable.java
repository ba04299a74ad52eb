/*
 * Holds a StateManager and a State so that StateManager._lambda$setDockLowChargerState$8 can run
 * later, receiving both exactly as the constructor stored them.
 */
package com.android.server.desktopmode;

public final class StateManagerSetDockLowChargerStateRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetDockLowChargerStateRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setDockLowChargerState$8(this.f$0, this.f$1);
    }
}
