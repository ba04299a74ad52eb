/*
 * Stand-in for the OEM member IConnectivityManager.updateEnterpriseVpn: the connectivity service
 * learns that a knox (enterprise) VPN profile of a user connected or went; it keeps which
 * profiles are up, by user. The connectivity service itself is not rebuilt.
 */
package android.net;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class IConnectivityManagerExt {
    private static final Map<Integer, Set<String>> sEnterpriseVpns = new HashMap<>();

    private IConnectivityManagerExt() {
    }

    public static void updateEnterpriseVpn(IConnectivityManager service, String profileName, int userId, boolean connected)
            throws RemoteException {
        synchronized (sEnterpriseVpns) {
            Set<String> profiles = sEnterpriseVpns.computeIfAbsent(userId, u -> new HashSet<>());
            if (connected) {
                profiles.add(profileName);
            } else {
                profiles.remove(profileName);
            }
        }
    }
}
