/*
 * Holds a UiManager and an int and forwards both to UiManager._lambda$showNotification$10 when
 * run.
 */
package com.android.server.desktopmode;

public final class UiManagerShowNotificationRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerShowNotificationRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$showNotification$10(this.f$0, this.f$1);
    }
}
