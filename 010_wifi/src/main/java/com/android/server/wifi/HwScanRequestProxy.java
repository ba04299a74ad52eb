/*
 * Returns a one-element ScanResult array whose single slot is null.
 */
package com.android.server.wifi;

import android.net.wifi.ScanResult;

public class HwScanRequestProxy {
    public static ScanResult[] buildScanResult() {
        return new ScanResult[1];
    }
}
