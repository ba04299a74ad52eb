/*
 * Holds a UiManager and one int, then calls UiManager._lambda$finishActivity$20 with both when
 * run, so the finish can be queued.
 */
package com.android.server.desktopmode;

public final class UiManagerFinishActivityRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;

    public UiManagerFinishActivityRunnable(UiManager uiManager, int i) {
        this.f$0 = uiManager;
        this.f$1 = i;
    }

    @Override
    public final void run() {
        UiManager._lambda$finishActivity$20(this.f$0, this.f$1);
    }
}
