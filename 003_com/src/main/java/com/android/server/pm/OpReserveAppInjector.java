package com.android.server.pm;

/** Reserve-app state shared with the diagnosis: whether a dexopt of apps runs now. */
public final class OpReserveAppInjector {
    /** Set while apps are being compiled; the over-heating diagnosis counts it as a heat cause. */
    public static volatile boolean runningDexoptState;

    private OpReserveAppInjector() {
    }
}
