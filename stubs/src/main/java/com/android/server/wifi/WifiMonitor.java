/*
 * Stand-in for com.android.server.wifi.WifiMonitor, the wifi module's listener for supplicant events
 * (not in Android 15's services.jar). The hooks only pass it on.
 */
package com.android.server.wifi;

public class WifiMonitor {
}
