/*
 * Stand-in for the OEM member ProxyInfo.setKnoxVpnProfile: marks a proxy as the one of a knox VPN
 * profile (1), so that the apps that get it know it from the device's global proxy.
 */
package android.net;

import java.util.Map;
import java.util.WeakHashMap;

public final class ProxyInfoExt {
    private static final Map<ProxyInfo, Integer> sKnoxVpnProfile = new WeakHashMap<>();

    private ProxyInfoExt() {
    }

    public static void setKnoxVpnProfile(ProxyInfo info, int knoxVpnProfile) {
        synchronized (sKnoxVpnProfile) {
            sKnoxVpnProfile.put(info, knoxVpnProfile);
        }
    }
}
