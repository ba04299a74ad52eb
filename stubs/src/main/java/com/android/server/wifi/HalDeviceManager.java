/*
 * Stand-in for com.android.server.wifi.HalDeviceManager, the wifi module's manager of the Wi-Fi HAL
 * chip (a device, not rebuilt). The hooks only pass it on.
 */
package com.android.server.wifi;

public class HalDeviceManager {
}
