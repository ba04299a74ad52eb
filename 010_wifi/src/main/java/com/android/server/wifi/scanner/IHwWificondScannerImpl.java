/*
 * Declares the single int-returning scan report a scanner hook must provide.
 */
package com.android.server.wifi.scanner;

public interface IHwWificondScannerImpl {
    int reportScanResult();
}
