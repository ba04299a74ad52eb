/*
 * Stand-in for the OEM framework's com.sec.tima.keystore.util.Utility: whether the TIMA keystore
 * runs in its FIPS mode, as the system property "ro.security.fips.tima" says (off when unset).
 */
package com.sec.tima.keystore.util;

import android.os.SystemProperties;

public class Utility {
    public static boolean isFipsTimaEnabled() {
        return SystemProperties.getBoolean("ro.security.fips.tima", false);
    }
}
