/*
 * Stand-in for the OEM members of INetworkStatsService that buffer receive counters per uid:
 * refreshTraffic(iface) reads the kernel's per-uid counters of that interface,
 * /proc/net/xt_qtaguid/stats below the program root (columns idx, iface, acct_tag, uid, cnt_set,
 * rx_bytes, ...), into the buffer; getTotalRxBytesBuffered() and getUidRxBytesBuffered(uid)
 * answer from it (0 for a uid without traffic).
 */
package android.net;

import android.os.RemoteException;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetworkStatsServiceExt {
    private static final Map<Integer, Long> sBuffer = new HashMap<>();
    private static long sTotal;

    private NetworkStatsServiceExt() {
    }

    /** rx bytes per uid on iface (null: every interface), from the kernel's counters. */
    public static Map<Integer, Long> readRxBytes(String iface) {
        Map<Integer, Long> rx = new HashMap<>();
        try {
            List<String> lines = Files.readAllLines(new File(System.getProperty("program.root", "")
                    + "/proc/net/xt_qtaguid/stats").toPath());
            for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
                String[] f = line.trim().split("\\s+");
                if (f.length > 5 && (iface == null || iface.equals(f[1])) && "0x0".equals(f[2])) {
                    rx.merge(Integer.parseInt(f[3]), Long.parseLong(f[5]), Long::sum);
                }
            }
        } catch (Exception e) {
            // no counters
        }
        return rx;
    }

    public static synchronized void refreshTraffic(INetworkStatsService service, String iface) throws RemoteException {
        sBuffer.clear();
        sBuffer.putAll(readRxBytes(iface));
        sTotal = 0;
        for (long bytes : sBuffer.values()) {
            sTotal += bytes;
        }
    }

    public static synchronized long getTotalRxBytesBuffered(INetworkStatsService service) throws RemoteException {
        return sTotal;
    }

    public static synchronized long getUidRxBytesBuffered(INetworkStatsService service, int uid) throws RemoteException {
        return sBuffer.getOrDefault(uid, 0L);
    }
}
