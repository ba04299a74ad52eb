/*
 * Holds one UiManager and calls UiManager._lambda$postUnbindServiceRunnable$21 with it when this
 * Runnable is executed.
 */
package com.android.server.desktopmode;

public final class UiManagerPostUnbindServiceRunnable implements Runnable {
    private final UiManager f$0;

    public UiManagerPostUnbindServiceRunnable(UiManager uiManager) {
        this.f$0 = uiManager;
    }

    @Override
    public final void run() {
        UiManager._lambda$postUnbindServiceRunnable$21(this.f$0);
    }
}
