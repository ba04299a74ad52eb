/*
 * Stand-in for com.android.server.wifi.scanner.WificondScannerImpl, the wifi module's scanner over
 * wificond (a device daemon, not rebuilt), with its nested LastScanSettings record. The scanner hook
 * only takes them in.
 */
package com.android.server.wifi.scanner;

public class WificondScannerImpl {
    public static class LastScanSettings {
    }
}
