/*
 * Keeps a UiManager and an int and forwards both to UiManager._lambda$handleRemoveNotification$15
 * when this Runnable is executed.
 */
package com.android.server.desktopmode;

public final class UiManagerHandleRemoveNotificationRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerHandleRemoveNotificationRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$handleRemoveNotification$15(this.f$0, this.f$1);
    }
}
