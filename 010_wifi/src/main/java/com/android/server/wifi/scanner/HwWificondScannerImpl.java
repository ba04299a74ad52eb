/*
 * Scanner hook that keeps neither constructor argument and reports a scan result code of zero on
 * every call.
 */
package com.android.server.wifi.scanner;

public class HwWificondScannerImpl implements IHwWificondScannerImpl {
    public HwWificondScannerImpl(WificondScannerImpl wificondScannerImpl,
                                 IWificondScannerImplInner iWificondScannerImplInner) {
    }

    public int reportScanResult() {
        return 0;
    }
}
