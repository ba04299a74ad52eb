/*
 * Stand-in for the OEM framework's android.util.PerfLog: the performance log, a log buffer of its
 * own; here its lines go to the main log under the tag "PerfLog".
 */
package android.util;

public final class PerfLog {
    private PerfLog() {
    }

    public static int d(String msg) {
        return Log.d("PerfLog", msg);
    }
}
