/*
 * Stand-in for the Wi-Fi module's WifiInjector (in the Wi-Fi apex, not in android-all): hands out the
 * Wi-Fi service parts that the OEM Wi-Fi code uses.
 */
package com.android.server.wifi;

public class WifiInjector {
    private static final WifiInjector sInstance = new WifiInjector();
    private final WifiSettingsConfigStore mSettingsConfigStore = new WifiSettingsConfigStore();

    public static WifiInjector getInstance() {
        return sInstance;
    }

    public WifiSettingsConfigStore getSettingsConfigStore() {
        return mSettingsConfigStore;
    }
}
