/*
 * Accessors a supplicant hook uses to reach its owner's current network id, lock and monitor.
 */
package com.android.server.wifi;

public interface ISupplicantStaIfaceHalInner {
    int getCurrentNetworkId(String str);

    Object getLock();

    WifiMonitor getWifiMonitor();
}
