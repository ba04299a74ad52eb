/*
 * Stand-in for the OEM members of ActivityManagerConstants that the dynamic hidden app limits
 * call: updateMaxCachedProcessesNumFHA(n) sets the cached process limit to n, and
 * updateEmptyRate(rate) sets the share of it that empty processes may take (Android's own rule is
 * half: computeEmptyProcessLimit). Both recompute the current limits as Android's
 * updateMaxCachedProcesses does: empty = cached * rate, trim empty = empty / 2, trim cached =
 * (cached - empty) / 3.
 */
package com.android.server.am;

import java.util.Map;
import java.util.WeakHashMap;

public final class ActivityManagerConstantsExt {
    private static final Map<Object, Float> sEmptyRate = new WeakHashMap<>();

    private ActivityManagerConstantsExt() {
    }

    public static void updateMaxCachedProcessesNumFHA(ActivityManagerConstants constants, int maxCached) {
        synchronized (sEmptyRate) {
            apply(constants, maxCached, sEmptyRate.getOrDefault(constants, 0.5f));
        }
    }

    public static void updateEmptyRate(ActivityManagerConstants constants, float rate) {
        synchronized (sEmptyRate) {
            sEmptyRate.put(constants, rate);
            apply(constants, constants.CUR_MAX_CACHED_PROCESSES, rate);
        }
    }

    private static void apply(ActivityManagerConstants c, int maxCached, float rate) {
        c.CUR_MAX_CACHED_PROCESSES = maxCached;
        c.CUR_MAX_EMPTY_PROCESSES = (int) (maxCached * rate);
        c.CUR_TRIM_EMPTY_PROCESSES = c.CUR_MAX_EMPTY_PROCESSES / 2;
        c.CUR_TRIM_CACHED_PROCESSES = Math.max(0, maxCached - c.CUR_MAX_EMPTY_PROCESSES) / 3;
    }
}
