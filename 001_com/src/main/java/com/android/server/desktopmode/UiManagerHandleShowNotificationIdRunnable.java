/*
 * Holds a UiManager and an int and passes both to UiManager._lambda$handleShowNotification$12 when
 * run, letting that call be queued.
 */
package com.android.server.desktopmode;

public final class UiManagerHandleShowNotificationIdRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerHandleShowNotificationIdRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$handleShowNotification$12(this.f$0, this.f$1);
    }
}
