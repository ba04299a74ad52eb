/*
 * Holds a UiManager and an int and passes both to UiManager._lambda$setCurrentUserId$0 when run.
 */
package com.android.server.desktopmode;

public final class UiManagerSetCurrentUserIdRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerSetCurrentUserIdRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$setCurrentUserId$0(this.f$0, this.f$1);
    }
}
