/*
 * Declares access to a lock object, the latest single-scan result, and the last scan settings.
 */
package com.android.server.wifi.scanner;

import android.net.wifi.WifiScanner;

public interface IWificondScannerImplInner {
    Object getLock();

    WifiScanner.ScanData getLatestSingleScanResult();

    WificondScannerImpl.LastScanSettings getLastScanSettings();

    void setLastScanSettings();

}
