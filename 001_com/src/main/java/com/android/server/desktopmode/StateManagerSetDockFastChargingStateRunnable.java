/*
 * Captures a StateManager and a State at construction and, on run, calls
 * StateManager._lambda$setDockFastChargingState$9 with both, in that order.
 */
package com.android.server.desktopmode;

public final class StateManagerSetDockFastChargingStateRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetDockFastChargingStateRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setDockFastChargingState$9(this.f$0, this.f$1);
    }
}
