/*
 * Captures a UiManager and two ints and, when run, passes them to
 * UiManager._lambda$dismissPresentation$9 in the same order the constructor received them.
 */
package com.android.server.desktopmode;

public final class UiManagerDismissPresentationRunnable implements Runnable {
    private final UiManager f$0;
    private final int f$1;
    private final int f$2;

    public UiManagerDismissPresentationRunnable(UiManager uiManager, int i, int i2) {
        this.f$0 = uiManager;
        this.f$1 = i;
        this.f$2 = i2;
    }

    @Override
    public final void run() {
        UiManager._lambda$dismissPresentation$9(this.f$0, this.f$1, this.f$2);
    }
}
