/*
 * Captures a StateManager and a State and, when run, passes them to
 * StateManager._lambda$setEmergencyModeEnabled$13, so the change can be applied on a queue.
 */
package com.android.server.desktopmode;

public final class StateManagerSetEmergencyModeEnabledRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetEmergencyModeEnabledRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setEmergencyModeEnabled$13(this.f$0, this.f$1);
    }
}
