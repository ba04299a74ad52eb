/*
 * Holds a StateManager and a State and hands both to StateManager._lambda$setWiredFastCharging$6
 * when run, deferring that update to whoever executes this Runnable.
 */
package com.android.server.desktopmode;

public final class StateManagerSetWiredFastChargingRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetWiredFastChargingRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setWiredFastCharging$6(this.f$0, this.f$1);
    }
}
