/*
 * Stand-in for com.android.server.connectivity.NetworkMonitor, Android 9's network validation
 * state machine (now in the NetworkStack module, not in services.jar). HwNetworkMonitor only takes
 * it in its constructor, so it holds no members.
 */
package com.android.server.connectivity;

public class NetworkMonitor {
}
