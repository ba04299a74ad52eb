/*
 * The static getDefault*Url methods return the url they are given, and validatedState and the
 * constructor do nothing. As a result, probe URLs and monitor state stay as the caller had them.
 */
package com.android.server.connectivity;

public class HwNetworkMonitor implements IHwNetworkMonitor {
    public HwNetworkMonitor(NetworkMonitor networkMonitor) {
    }

    public static String getDefaultHttpUrl(String url) {
        return url;
    }

    public static String getDefaultHttpsUrl(String url) {
        return url;
    }

    public static String getDefaultFallbackUrl(String url) {
        return url;
    }

    public static String getDefaultOtherFallbackUrls(String url) {
        return url;
    }

    public void validatedState() {
    }
}
