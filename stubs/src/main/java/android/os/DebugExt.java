/*
 * Stand-in for the OEM member of android.os.Debug getPssSwapPss(pid, outPss, outSwapPss): the
 * PSS of the process with its swapped PSS added in outPss[0] (its caller subtracts outSwapPss[0]
 * to get the resident part) and the swapped PSS in outSwapPss[0], in KB, read through Android's
 * Debug.getPss(pid, outUssSwapPssRss, null). 0 when the process is gone.
 */
package android.os;

public final class DebugExt {
    private DebugExt() {
    }

    public static void getPssSwapPss(int pid, long[] outPss, long[] outSwapPss) {
        long[] ussSwapPssRss = new long[3];
        long pss = Debug.getPss(pid, ussSwapPssRss, null);
        if (outPss != null && outPss.length > 0) {
            outPss[0] = pss + ussSwapPssRss[1];
        }
        if (outSwapPss != null && outSwapPss.length > 0) {
            outSwapPss[0] = ussSwapPssRss[1];
        }
    }
}
