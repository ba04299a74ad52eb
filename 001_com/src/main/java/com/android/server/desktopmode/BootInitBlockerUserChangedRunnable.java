/*
 * Defers a call to BootInitBlocker$2._lambda$onUserChanged$0 until run, holding the desktop mode
 * manager and blocker it needs so the call can be posted as a plain Runnable.
 */
package com.android.server.desktopmode;

import com.samsung.android.desktopmode.SemDesktopModeManager;

public final class BootInitBlockerUserChangedRunnable implements Runnable {
    private final SemDesktopModeManager f$0;
    private final SemDesktopModeManager.DesktopModeBlocker f$1;

    public BootInitBlockerUserChangedRunnable(SemDesktopModeManager desktopModeManager, SemDesktopModeManager.DesktopModeBlocker desktopModeBlocker) {
        this.f$0 = desktopModeManager;
        this.f$1 = desktopModeBlocker;
    }

    @Override
    public final void run() {
        BootInitBlocker$2._lambda$onUserChanged$0(this.f$0, this.f$1);
    }
}
