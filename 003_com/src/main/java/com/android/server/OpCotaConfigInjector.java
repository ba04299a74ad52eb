package com.android.server;

import android.os.SystemProperties;

import java.io.File;

/**
 * Where the carrier's over-the-air (COTA) apps are: the COTA partition mounted at /my_carrier (below
 * program.root), with priv-app, app and reserve directories. COTA is on while the property
 * "persist.sys.cota.enabled" is true.
 */
public final class OpCotaConfigInjector {
    private OpCotaConfigInjector() {
    }

    public static boolean isCotaEnabled() {
        return SystemProperties.getBoolean("persist.sys.cota.enabled", false);
    }

    public static File getCotaPrivAppDirectory() {
        return dir("priv-app");
    }

    public static File getCotaAppDirectory() {
        return dir("app");
    }

    public static File getCotaReserveAppDirectory() {
        return dir("reserve");
    }

    /** The directory, or null when the partition has none. */
    private static File dir(String name) {
        File dir = new File(System.getProperty("program.root", "") + "/my_carrier/" + name);
        return dir.isDirectory() ? dir : null;
    }
}
