/*
 * Captures a UiManager, two ints and a UiManager.InternalUiCallback, then passes all four, in
 * constructor order, to UiManager._lambda$showDialogOnUiService$4 when run.
 */
package com.android.server.desktopmode;

public final class UiManagerShowDialogOnUiServiceRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;
    private final int f$2;
    private final UiManager.InternalUiCallback f$3;

    public UiManagerShowDialogOnUiServiceRunnable(UiManager uiManager, int i, int i2, UiManager.InternalUiCallback internalUiCallback) {
        this.f$0 = uiManager;
        this.f$1 = i;
        this.f$2 = i2;
        // The callback is only stored and passed on; it is not invoked from this class.
        this.f$3 = internalUiCallback;
    }

    @Override
    public final void run() {
        UiManager._lambda$showDialogOnUiService$4(this.f$0, this.f$1, this.f$2, this.f$3);
    }
}
