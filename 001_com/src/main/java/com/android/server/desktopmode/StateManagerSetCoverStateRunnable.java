/*
 * Carries a StateManager and a State into StateManager._lambda$setCoverState$10, turning that call
 * into a Runnable that can be executed later.
 */
package com.android.server.desktopmode;

public final class StateManagerSetCoverStateRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetCoverStateRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        // The State is kept by reference, not copied, so fields changed on it before run are what
        // the call gets.
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setCoverState$10(this.f$0, this.f$1);
    }
}
