/*
 * Stand-in for com.android.server.wifi.SupplicantStaIfaceHal, the wifi module's client of the
 * supplicant HAL (a device daemon, not rebuilt). HwWifiInjector only constructs it.
 */
package com.android.server.wifi;

import android.content.Context;

public class SupplicantStaIfaceHal {
    public SupplicantStaIfaceHal(Context context, WifiMonitor monitor) {
    }
}
