/*
 * Captures a StateManager and a State so that StateManager._lambda$setPogoKeyboardConnected$4 can
 * be called with both later, when this Runnable is executed.
 */
package com.android.server.desktopmode;

public final class StateManagerSetPogoKeyboardConnectedRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetPogoKeyboardConnectedRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setPogoKeyboardConnected$4(this.f$0, this.f$1);
    }
}
