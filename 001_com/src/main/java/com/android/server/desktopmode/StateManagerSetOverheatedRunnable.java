/*
 * Keeps a StateManager and a State and forwards both to StateManager._lambda$setOverheated$17 when
 * run.
 */
package com.android.server.desktopmode;

public final class StateManagerSetOverheatedRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetOverheatedRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setOverheated$17(this.f$0, this.f$1);
    }
}
