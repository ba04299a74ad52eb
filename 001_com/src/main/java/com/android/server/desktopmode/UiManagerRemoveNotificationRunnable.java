/*
 * Keeps a UiManager and an int and forwards both to UiManager._lambda$removeNotification$14 when
 * run, so the removal can be queued.
 */
package com.android.server.desktopmode;

public final class UiManagerRemoveNotificationRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerRemoveNotificationRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$removeNotification$14(this.f$0, this.f$1);
    }
}
