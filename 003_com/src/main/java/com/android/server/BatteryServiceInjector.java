package com.android.server;

/** The power controller's entry to the battery service: whether the device is in deep sleep. */
public final class BatteryServiceInjector {
    private static volatile boolean sDeepSleepMode;

    private BatteryServiceInjector() {
    }

    public static void setDeepSleepMode(boolean enabled) {
        sDeepSleepMode = enabled;
    }
}
