/*
 * Stand-in for com.android.server.wifi.AvailableNetworkNotifier, the wifi module's open-network
 * notifier (not in Android 15's services.jar). HwAvailableNetworkNotifier only takes it in.
 */
package com.android.server.wifi;

public class AvailableNetworkNotifier {
}
