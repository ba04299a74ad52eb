/*
 * Selector hook given the filtered scan details, current connection info and a context.
 */
package com.android.server.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface IHwWifiNetworkSelector {
    void closeNowWifiConnectChangeSsid(List<ScanDetail> list, WifiInfo wifiInfo, Context context);
}
