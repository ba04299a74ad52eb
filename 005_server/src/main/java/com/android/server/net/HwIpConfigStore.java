/*
 * Reads no configuration: each call returns a new, empty ArrayMap keyed by string.
 */
package com.android.server.net;

import android.net.IpConfiguration;
import android.util.ArrayMap;

public class HwIpConfigStore {
    public static ArrayMap<String, IpConfiguration> readIpConfigurationsFromEnv() {
        return new ArrayMap();
    }
}
