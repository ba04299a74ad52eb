/*
 * Captures a UiManager, two ints and a UiManager.InternalUiCallback, then passes all four to
 * UiManager._lambda$handleShowDialog$3 when run; it differs from UiManagerHandleShowDialogRunnable
 * only in calling $3 rather than $2.
 */
package com.android.server.desktopmode;

public final class UiManagerHandleShowDialogIdRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;
    private final int f$2;
    /**
     * The callback is only stored and handed on; this class never invokes it.
     */
    private final UiManager.InternalUiCallback f$3;

    public UiManagerHandleShowDialogIdRunnable(UiManager uiManager, int i, int i2, UiManager.InternalUiCallback internalUiCallback) {
        this.f$0 = uiManager;
        this.f$1 = i;
        this.f$2 = i2;
        this.f$3 = internalUiCallback;
    }

    @Override
    public final void run() {
        UiManager._lambda$handleShowDialog$3(this.f$0, this.f$1, this.f$2, this.f$3);
    }
}
