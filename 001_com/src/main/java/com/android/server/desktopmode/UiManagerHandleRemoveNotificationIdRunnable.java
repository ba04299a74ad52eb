/*
 * Keeps a UiManager and an int and, when run, passes them to
 * UiManager._lambda$handleRemoveNotification$16; it differs from
 * UiManagerHandleRemoveNotificationRunnable only in that target.
 */
package com.android.server.desktopmode;

public final class UiManagerHandleRemoveNotificationIdRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerHandleRemoveNotificationIdRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$handleRemoveNotification$16(this.f$0, this.f$1);
    }
}
