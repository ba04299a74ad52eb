/*
 * Checks that the wrapper reports 0 scan results around a plain WificondScannerImpl with a null
 * second argument.
 */
package com.android.server.wifi.scanner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HwWificondScannerImplTest {
    @Test
    public void reportsNoScanResult() {
        assertEquals(0, new HwWificondScannerImpl(new WificondScannerImpl(), null).reportScanResult());
    }
}
