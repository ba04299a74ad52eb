/*
 * Captures a UiManager, two ints and a UiManager.InternalUiCallback, then calls
 * UiManager._lambda$handleStartActivity$19 with all four in constructor order when run;
 * UiManagerHandleStartActivityRunnable differs only by targeting $18.
 */
package com.android.server.desktopmode;

public final class UiManagerHandleStartActivityIdRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;
    private final int f$2;
    /**
     * The callback is only stored and handed on; this class never invokes it.
     */
    private final UiManager.InternalUiCallback f$3;

    public UiManagerHandleStartActivityIdRunnable(UiManager uiManager, int i, int i2, UiManager.InternalUiCallback internalUiCallback) {
        this.f$0 = uiManager;
        this.f$1 = i;
        this.f$2 = i2;
        this.f$3 = internalUiCallback;
    }

    @Override
    public final void run() {
        UiManager._lambda$handleStartActivity$19(this.f$0, this.f$1, this.f$2, this.f$3);
    }
}
