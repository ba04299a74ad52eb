package com.android.server.pm;

import android.app.ActivityManager;

/** Package-manager helpers of the OEM services. */
public class OpPackageManagerHelper {
    /** Whether the device runs under a test harness (the special testing that changes app policies). */
    public boolean isInSpecialTesting() {
        return ActivityManager.isRunningInTestHarness();
    }
}
