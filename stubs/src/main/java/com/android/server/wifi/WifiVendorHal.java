/*
 * Stand-in for com.android.server.wifi.WifiVendorHal, the wifi module's client of the vendor Wi-Fi
 * HAL (a device, not rebuilt). HwWifiInjector only constructs it.
 */
package com.android.server.wifi;

import android.os.Looper;

public class WifiVendorHal {
    public WifiVendorHal(HalDeviceManager halDeviceManager, Looper looper) {
    }
}
