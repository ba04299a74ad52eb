/*
 * Factory contract for obtaining the supplicant interface and vendor HAL objects from their
 * construction dependencies.
 */
package com.android.server.wifi;

import android.content.Context;
import android.os.Looper;

public interface IHwWifiInjector {
    SupplicantStaIfaceHal getSupplicantStaIfaceHal(Context context, WifiMonitor wifiMonitor);

    WifiVendorHal getWifiVendorHal(HalDeviceManager halDeviceManager, Looper looper);
}
