/*
 * Stand-in for the OEM framework's android.os.OpDebug, whose native library (libop_os_debug.so)
 * reads the CPU load. Here the load is worked out from /proc/stat: the busy share of the CPU time
 * since the previous call, in percent. The file lies below the root that the Java system property
 * program.root names (empty: the real path).
 */
package android.os;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class OpDebug {
    private static long sLastTotal;
    private static long sLastIdle;

    private OpDebug() {
    }

    /** The CPU load in percent since the previous call (since boot on the first call). */
    public static synchronized int getCurrentCpuLoad() throws IOException {
        String path = System.getProperty("program.root", "") + "/proc/stat";
        String[] f;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            f = reader.readLine().trim().split("\\s+");
        }
        long total = 0;
        for (int i = 1; i < f.length; i++) {
            total += Long.parseLong(f[i]);
        }
        long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
        long dTotal = total - sLastTotal;
        long dIdle = idle - sLastIdle;
        sLastTotal = total;
        sLastIdle = idle;
        return dTotal <= 0 ? 0 : (int) (100 * (dTotal - dIdle) / dTotal);
    }
}
