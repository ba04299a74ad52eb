/*
 * Builds the vendor HAL and supplicant interface objects by direct construction, so each call
 * yields a new instance wired to the arguments it was given.
 */
package com.android.server.wifi;

import android.content.Context;
import android.os.Looper;

public class HwWifiInjector implements IHwWifiInjector {
    public WifiVendorHal getWifiVendorHal(HalDeviceManager halDeviceManager, Looper looper) {
        return new WifiVendorHal(halDeviceManager, looper);
    }

    public SupplicantStaIfaceHal getSupplicantStaIfaceHal(Context context, WifiMonitor wifiMonitor) {
        return new SupplicantStaIfaceHal(context, wifiMonitor);
    }
}
