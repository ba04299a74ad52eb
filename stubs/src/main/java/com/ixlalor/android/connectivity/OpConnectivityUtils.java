/*
 * Stand-in for the OEM framework's connectivity helper: reports carry a device's vendor part (OUI, the
 * first three octets) instead of its whole address.
 */
package com.ixlalor.android.connectivity;

public final class OpConnectivityUtils {
    private static final OpConnectivityUtils sInstance = new OpConnectivityUtils();

    public static OpConnectivityUtils getInstance() {
        return sInstance;
    }

    /** "AA:BB:CC:DD:EE:FF" (or "AA:BB:CC") -> "AA:BB:CC"; null stays null. */
    public String ouiToString(String addr) {
        return addr == null || addr.length() < 8 ? addr : addr.substring(0, 8).toUpperCase();
    }
}
