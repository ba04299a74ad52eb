/*
 * Stand-in for the OEM knox VPN and enterprise (split billing) members of INetworkManagementService:
 * netd's uid ranges of a VPN network (netId), the uids exempted from it, the app ids that may ask DNS
 * on it, the uid ranges routed to an enterprise APN network and those blocked until it is up. netd,
 * a daemon, is not rebuilt: the ranges are kept per network and kind.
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

    public static void addEnterpriseUidRanges(INetworkManagementService service, UidRange[] ranges, String iface, int netId)
            throws RemoteException {
        change("enterprise", netId, ranges, true);
    }

    public static void removeEnterpriseUidRanges(INetworkManagementService service, UidRange[] ranges, String iface, int netId)
            throws RemoteException {
        change("enterprise", netId, ranges, false);
    }

    /** Blocked ranges are kept under network 0 (none): their traffic goes nowhere. */
    public static void blockEnterpriseUidRanges(INetworkManagementService service, UidRange[] ranges) throws RemoteException {
        change("block", 0, ranges, true);
    }

    public static void unblockEnterpriseUidRanges(INetworkManagementService service, UidRange[] ranges) throws RemoteException {
        change("block", 0, ranges, false);
    }

    /** The ranges netd holds of a kind ("vpn", "exempt", "dns", "enterprise", "block") for a network. */
    public static Set<UidRange> getRanges(String kind, int netId) {
        synchronized (sRanges) {
            return new HashSet<>(sRanges.getOrDefault(kind + netId, new HashSet<>()));
        }
    }
}
