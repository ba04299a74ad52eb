/*
 * Holds a UiManager and an int and passes both to UiManager._lambda$handleShowNotification$11 when
 * run, letting that call be queued.
 */
package com.android.server.desktopmode;

public final class UiManagerHandleShowNotificationRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerHandleShowNotificationRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$handleShowNotification$11(this.f$0, this.f$1);
    }
}
