/*
 * Network-selector hook whose single method leaves the filtered scan list, connection info and
 * context untouched.
 */
package com.android.server.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;

import java.util.List;

public class HwWifiNetworkSelector implements IHwWifiNetworkSelector {
    public void closeNowWifiConnectChangeSsid(List<ScanDetail> filteredNetworks, WifiInfo wifiInfo, Context context) {
    }
}
