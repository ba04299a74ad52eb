/*
 * Delays DualModeChanger._lambda$onDesktopDisplayConfigured$0 until run, passing it the
 * DualModeChanger and the boolean captured by the constructor, in that order.
 */
package com.android.server.desktopmode;

public final class DualModeChangerDesktopDisplayRunnable implements Runnable {
    private final DualModeChanger f$0;
    private final boolean f$1;

    public DualModeChangerDesktopDisplayRunnable(DualModeChanger dualModeChanger, boolean z) {
        this.f$0 = dualModeChanger;
        this.f$1 = z;
    }

    @Override
    public final void run() {
        DualModeChanger._lambda$onDesktopDisplayConfigured$0(this.f$0, this.f$1);
    }
}
