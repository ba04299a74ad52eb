/*
 * Holds one HardwareManager and, when run, hands it to
 * HardwareManager._lambda$checkExternalDisplayConnected$0, so that check can be queued as a
 * Runnable.
 */
package com.android.server.desktopmode;

public final class HardwareManagerExternalDisplayRunnable implements Runnable {
    private final HardwareManager f$0;

    public HardwareManagerExternalDisplayRunnable(HardwareManager hardwareManager) {
        this.f$0 = hardwareManager;
    }

    @Override // java.lang.Runnable
    public final void run() { HardwareManager._lambda$checkExternalDisplayConnected$0(this.f$0); }
}
