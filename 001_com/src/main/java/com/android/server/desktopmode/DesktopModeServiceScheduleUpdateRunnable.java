/*
 * Holds a DesktopModeService and a boolean fixed at construction, then calls
 * DesktopModeService._lambda$scheduleUpdateDesktopMode$0 with both when run.
 */
package com.android.server.desktopmode;

public final class DesktopModeServiceScheduleUpdateRunnable implements Runnable {
    private final DesktopModeService f$0;
    private final boolean f$1;

    public DesktopModeServiceScheduleUpdateRunnable(DesktopModeService desktopModeService, boolean z) {
        this.f$0 = desktopModeService;
        // The boolean is copied by value, so a later change to the caller's variable does not
        // reach run.
        this.f$1 = z;
    }

    @Override
    public final void run() {
        DesktopModeService._lambda$scheduleUpdateDesktopMode$0(this.f$0, this.f$1);
    }
}
