/*
 * Stand-in for the "netstats" binder (the network stats service of the connectivity module, which
 * Android 15's services do not hold). It reads the kernel's per-uid counters,
 * /proc/net/xt_qtaguid/stats below the program root (columns idx, iface, acct_tag, uid, cnt_set,
 * rx_bytes, rx_packets, tx_bytes, tx_packets), for the interface, uid and total counts TrafficStats
 * asks, and keeps a timed reading of them at its start and at each question, so that a uid's usage in a
 * counter set (or all sets) on Wi-Fi (wlan*) or mobile (rmnet*) interfaces between two times is the
 * difference of the readings, and its whole history is what the counters hold now. A network's whole
 * history is that of every uid in every set on the template's interfaces.
 */
package com.android.server.net;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class NetworkStatsService extends INetworkStatsService.Default {
    private final Binder mBinder = new Binder();
    /** Timed readings: {time, then per line iface, uid, rx bytes, rx packets, tx bytes, tx packets}. */
    private final List<Object[]> mReadings = new ArrayList<>();

    public NetworkStatsService() {
        mBinder.attachInterface(this, "android.net.INetworkStatsService");
        read();
    }

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    /** The kernel's counters now (tag 0 lines), kept as a timed reading. */
    private synchronized List<String[]> read() {
        List<String[]> rows = new ArrayList<>();
        try {
            List<String> lines = Files.readAllLines(new File(System.getProperty("program.root", "")
                    + "/proc/net/xt_qtaguid/stats").toPath());
            for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
                String[] f = line.trim().split("\\s+");
                if (f.length > 8 && "0x0".equals(f[2])) {
                    rows.add(f);
                }
            }
        } catch (Exception e) {
            // no counters: nothing moved
        }
        mReadings.add(new Object[] {System.currentTimeMillis(), rows});
        return rows;
    }

    /**
     * Sum of a column (TrafficStats type 0 rx bytes, 1 rx packets, 2 tx bytes, 3 tx packets) over matching rows:
     * every uid where uid is null, every set where set is NetworkStats.SET_ALL.
     */
    @SuppressWarnings("unchecked")
    private static long sum(Object[] reading, String iface, boolean prefix, Integer uid, int set, int type) {
        long total = 0;
        for (String[] f : (List<String[]>) reading[1]) {
            if ((iface == null || (prefix ? f[1].startsWith(iface) : f[1].equals(iface)))
                    && (uid == null || Integer.parseInt(f[3]) == uid) && NetworkStats.setMatches(set, Integer.parseInt(f[4]))) {
                total += Long.parseLong(f[5 + type]);
            }
        }
        return total;
    }

    @Override
    public long getIfaceStats(String iface, int type) {
        return sum(new Object[] {0L, read()}, iface, false, null, NetworkStats.SET_ALL, type);
    }

    @Override
    public long getUidStats(int uid, int type) {
        return sum(new Object[] {0L, read()}, null, false, uid, NetworkStats.SET_ALL, type);
    }

    @Override
    public long getTotalStats(int type) {
        return sum(new Object[] {0L, read()}, null, false, null, NetworkStats.SET_ALL, type);
    }

    @Override
    public void forceUpdate() {
        read();
    }

    /** The last reading at or before the time, else the first. */
    private synchronized Object[] at(long time) {
        Object[] found = mReadings.get(0);
        for (Object[] reading : mReadings) {
            if ((Long) reading[0] <= time) {
                found = reading;
            }
        }
        return found;
    }

    @Override
    public INetworkStatsSession openSession() {
        return new INetworkStatsSession.Default() {
            @Override
            public NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag,
                    int fields, long start, long end) {
                read();
                return history(template, uid, set, at(start), at(end), start, end);
            }

            /** The uid's whole history: what its counters hold now, counted since the kernel's boot. */
            @Override
            public NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid, int set, int tag, int fields) {
                return wholeHistory(template, uid, set);
            }

            /** The network's whole history: every uid in every set. */
            @Override
            public NetworkStatsHistory getHistoryForNetwork(NetworkTemplate template, int fields) {
                return wholeHistory(template, null, NetworkStats.SET_ALL);
            }

            private NetworkStatsHistory wholeHistory(NetworkTemplate template, Integer uid, int set) {
                long now = System.currentTimeMillis();
                return history(template, uid, set, new Object[] {0L, new ArrayList<String[]>()}, new Object[] {now, read()},
                        now - SystemClock.elapsedRealtime(), now);
            }
        };
    }

    /** What the uid (every uid where null) moved in the set on the template's interfaces between two readings, as one bucket. */
    private static NetworkStatsHistory history(NetworkTemplate template, Integer uid, int set, Object[] from, Object[] to,
            long start, long end) {
        String prefix = template.getMatchRule() == NetworkTemplate.MATCH_WIFI ? "wlan" : "rmnet";
        long[] moved = new long[4];
        for (int type = 0; type < 4; type++) {
            moved[type] = Math.max(0, sum(to, prefix, true, uid, set, type) - sum(from, prefix, true, uid, set, type));
        }
        NetworkStatsHistory history = new NetworkStatsHistory(Math.max(1, end - start));
        NetworkStats.Entry entry = new NetworkStats.Entry();
        entry.rxBytes = moved[0];
        entry.rxPackets = moved[1];
        entry.txBytes = moved[2];
        entry.txPackets = moved[3];
        history.recordData(start, end, entry);
        return history;
    }
}
