/*
 * Stand-in for com.android.server.wifi.WifiNative, the wifi module's native interface (not in
 * Android 15's services.jar). Only the two result holders the hooks build or pass on are here.
 */
package com.android.server.wifi;

public class WifiNative {
    public static class ScanCapabilities {
    }

    public static class SignalPollResult {
    }
}
