/*
 * Answers every CPH query with false, whatever interface name or network id is passed.
 */
package com.android.server;

public class HwNetworkManagementService implements IHwNetworkManagementService {
    public boolean isCPHWlan0(String interfaceName) {
        return false;
    }

    public boolean isCPHNetId(int netId) {
        return false;
    }

    public boolean isCPHWifi() {
        return false;
    }
}
