/*
 * Boots part 10 and takes the Wi-Fi injector from LocalServices to check that the HAL factory
 * calls build new objects. It then calls static hooks directly to check the defaults they return;
 * the hook test needs no boot.
 */
package com.android.server.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.android.server.LocalServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part010;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class HwWifiInjectorTest {
    @Test
    public void halFactoryBuildsANewHalPerCall() {
        Start.boot(RuntimeEnvironment.getApplication(), new Part010());
        IHwWifiInjector injector = LocalServices.getService(IHwWifiInjector.class);
        HalDeviceManager hdm = new HalDeviceManager();
        // Two calls with the same manager and looper still return two distinct HAL objects.
        assertNotSame(injector.getWifiVendorHal(hdm, Looper.getMainLooper()),
                injector.getWifiVendorHal(hdm, Looper.getMainLooper()));
        assertNotNull(injector.getSupplicantStaIfaceHal(RuntimeEnvironment.getApplication(), new WifiMonitor()));
    }

    @Test
    public void hookDefaults() {
        // The default scan-result hook returns a one-element array whose only element is null.
        android.net.wifi.ScanResult[] results = HwScanRequestProxy.buildScanResult();
        assertEquals(1, results.length);
        assertNull(results[0]);
        assertNotNull(new HwAvailableNetworkNotifier(null).getConnectNetworkMessage(null, null));
        HwSupplicantStaIfaceHal.getNetworksList().add(1);
        // Adding to the returned list does not show up in the list from the next call.
        assertEquals(0, HwSupplicantStaIfaceHal.getNetworksList().size());
        WifiNative.ScanCapabilities caps = new WifiNative.ScanCapabilities();
        // The capabilities hook returns the very object it was given.
        assertSame(caps, HwWifiNative.getCapabilities(caps));
        // Each poll-result call builds a new object.
        assertNotSame(HwWificondControl.getPollResult(), HwWificondControl.getPollResult());
    }
}
