/*
 * Passes scan capabilities through unchanged, returning the same object the caller supplied.
 */
package com.android.server.wifi;

public class HwWifiNative {
    public static WifiNative.ScanCapabilities getCapabilities(WifiNative.ScanCapabilities result) {
        return result;
    }
}
