/*
 * Stand-in for the OEM knox VPN members of INetworkManagementService: netd's uid ranges of a VPN
 * network (netId), the uids exempted from it, and the app ids that may ask DNS on it. netd, a
 * daemon, is not rebuilt: the ranges are kept per network and kind.
 */
package android.os;

import android.net.UidRange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class NetworkManagementServiceVpn {
    private static final Map<String, Set<UidRange>> sRanges = new HashMap<>();

    private NetworkManagementServiceVpn() {
    }

    private static void change(String kind, int netId, UidRange[] ranges, boolean add) {
        synchronized (sRanges) {
            Set<UidRange> kept = sRanges.computeIfAbsent(kind + netId, k -> new HashSet<>());
            for (UidRange range : ranges) {
                if (add) {
                    kept.add(range);
                } else {
                    kept.remove(range);
                }
            }
        }
    }

    public static void addVpnUidRanges(INetworkManagementService service, int netId, UidRange[] ranges) throws RemoteException {
        change("vpn", netId, ranges, true);
    }

    public static void removeVpnUidRanges(INetworkManagementService service, int netId, UidRange[] ranges) throws RemoteException {
        change("vpn", netId, ranges, false);
    }

    public static void addUidToExemptList(INetworkManagementService service, int netId, UidRange[] ranges) throws RemoteException {
        change("exempt", netId, ranges, true);
    }

    public static void removeUidFromExemptList(INetworkManagementService service, int netId, UidRange[] ranges) throws RemoteException {
        change("exempt", netId, ranges, false);
    }

    public static void allowAppIdToMakeDnsQueryForNetid(INetworkManagementService service, int netId, UidRange[] ranges)
            throws RemoteException {
        change("dns", netId, ranges, true);
    }

    public static void removeAppIdFromMakingDnsQueryForNetid(INetworkManagementService service, int netId, UidRange[] ranges)
            throws RemoteException {
        change("dns", netId, ranges, false);
    }
}
