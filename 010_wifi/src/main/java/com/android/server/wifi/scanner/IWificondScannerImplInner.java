/*
 * Gives a scanner hook access to the last scan settings, the latest single-scan data and the lock,
 * with a setter for each of the two values.
 */
package com.android.server.wifi.scanner;

import android.net.wifi.WifiScanner;

public interface IWificondScannerImplInner {
    WificondScannerImpl.LastScanSettings getLastScanSettings();

    Object getLock();

    WifiScanner.ScanData getLatestSingleScanResult();

    void setLastScanSettings();

    void setLatestSingleScanResult(WifiScanner.ScanData scanData);
}
