/*
 * Holds a StateManager and a State and hands both to StateManager._lambda$setWiredCharging$5 when
 * run, deferring that update to whoever executes this Runnable.
 */
package com.android.server.desktopmode;

public final class StateManagerSetWiredChargingRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetWiredChargingRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setWiredCharging$5(this.f$0, this.f$1);
    }
}
