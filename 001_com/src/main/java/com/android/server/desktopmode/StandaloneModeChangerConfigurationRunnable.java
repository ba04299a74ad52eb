/*
 * Captures a StandaloneModeChanger and a Configuration, then calls
 * StandaloneModeChanger._lambda$onConfigurationChanged$0 with both when run.
 */
package com.android.server.desktopmode;

import android.content.res.Configuration;

public final class StandaloneModeChangerConfigurationRunnable implements Runnable {
    private final StandaloneModeChanger f$0;
    private final Configuration f$1;

    public StandaloneModeChangerConfigurationRunnable(StandaloneModeChanger standaloneModeChanger, Configuration configuration) {
        this.f$0 = standaloneModeChanger;
        // Only the reference is stored, so changes made to this Configuration object before run
        // executes are what the call receives.
        this.f$1 = configuration;
    }

    @Override // java.lang.Runnable
    public final void run() { StandaloneModeChanger._lambda$onConfigurationChanged$0(this.f$0, this.f$1); }
}
