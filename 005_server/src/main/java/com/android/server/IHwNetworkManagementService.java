/*
 * Three yes/no CPH queries: one by network id, one by interface name, and one with no argument.
 */
package com.android.server;

public interface IHwNetworkManagementService {
    boolean isCPHNetId(int netId);

    boolean isCPHWifi();

    boolean isCPHWlan0(String interfaceName);
}
