/*
 * Stand-in for com.android.server.wifi.ScanDetail, the wifi module's scan result record (not in
 * Android 15's services.jar). The network-selector hook only receives a list of them.
 */
package com.android.server.wifi;

public class ScanDetail {
}
