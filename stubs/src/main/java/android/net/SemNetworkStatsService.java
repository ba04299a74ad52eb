/*
 * Stand-in for the OEM member INetworkStatsService.getIntervalUsageForUrsp: the bytes a uid moved on
 * one kind of network (ConnectivityManager.TYPE_MOBILE for the subscriber, else Wi-Fi) between two
 * times, read from the stats service's history.
 */
package android.net;

import android.os.RemoteException;

import java.util.Collections;

public final class SemNetworkStatsService {
    private SemNetworkStatsService() {
    }

    public static long getIntervalUsageForUrsp(INetworkStatsService stats, int networkType,
            String subscriberId, int uid, long start, long end) throws RemoteException {
        NetworkTemplate.Builder template;
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            template = new NetworkTemplate.Builder(NetworkTemplate.MATCH_MOBILE);
            if (subscriberId != null) {
                template.setSubscriberIds(Collections.singleton(subscriberId));
            }
        } else {
            template = new NetworkTemplate.Builder(NetworkTemplate.MATCH_WIFI);
        }
        INetworkStatsSession session = stats.openSession();
        try {
            NetworkStatsHistory history = session.getHistoryIntervalForUid(template.build(), uid,
                    NetworkStats.SET_ALL, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL, start, end);
            return history == null ? 0 : history.getTotalBytes();
        } finally {
            session.close();
        }
    }
}
