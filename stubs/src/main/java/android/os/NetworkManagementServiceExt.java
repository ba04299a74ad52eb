/*
 * Stand-in for the OEM members of INetworkManagementService that rate-limit a uid's traffic
 * (netd's adaptive speed limit, not rebuilt): the rules kept per uid, and for each the traffic
 * beyond its limit since it was set, counted from the uid's kernel receive counter (see
 * NetworkStatsServiceExt) as dropped bytes and 1500-byte packets.
 */
package android.os;

import android.net.NetworkStatsServiceExt;

import java.util.HashMap;
import java.util.Map;

public final class NetworkManagementServiceExt {
    /** uid -> {limit in bytes per second, rx bytes when set, elapsed ms when set} */
    private static final Map<String, long[]> sRules = new HashMap<>();

    private NetworkManagementServiceExt() {
    }

    /** speed is "<n>kb/s"; true when the rule was set, or removed. */
    public static synchronized boolean setAdaptiveSpeedLimitRule(INetworkManagementService service, String order,
            String uid, String speed, boolean enable) throws android.os.RemoteException {
        if (!enable) {
            return sRules.remove(uid) != null;
        }
        try {
            long kbps = Long.parseLong(speed.replace("kb/s", "").trim());
            if (kbps <= 0) {
                return false;
            }
            sRules.put(uid, new long[] {kbps * 1024, NetworkStatsServiceExt.readRxBytes(null).getOrDefault(Integer.parseInt(uid), 0L),
                    SystemClock.elapsedRealtime()});
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** {dropped packets, dropped bytes} of the uid's rule, or null without one. */
    public static synchronized String[] getAdaptiveSpeedLimitNetworkStats(INetworkManagementService service, String uid) throws android.os.RemoteException {
        long[] rule = sRules.get(uid);
        if (rule == null) {
            return null;
        }
        long received = NetworkStatsServiceExt.readRxBytes(null).getOrDefault(Integer.parseInt(uid), 0L) - rule[1];
        long allowed = rule[0] * Math.max(1, (SystemClock.elapsedRealtime() - rule[2]) / 1000);
        long dropped = Math.max(0, received - allowed);
        return new String[] {String.valueOf(dropped / 1500), String.valueOf(dropped)};
    }

    public static synchronized boolean hasRule(String uid) {
        return sRules.containsKey(uid);
    }
}
