/*
 * Stores a StateManager and a State so StateManager._lambda$setDesktopDisplayId$2 can be called
 * with them whenever this Runnable is executed.
 */
package com.android.server.desktopmode;

public final class StateManagerSetDesktopDisplayIdRunnable implements Runnable {
    private final StateManager f$0;
    private final State f$1;

    public StateManagerSetDesktopDisplayIdRunnable(StateManager stateManager, State state) {
        this.f$0 = stateManager;
        this.f$1 = state;
    }

    @Override
    public final void run() {
        StateManager._lambda$setDesktopDisplayId$2(this.f$0, this.f$1);
    }
}
