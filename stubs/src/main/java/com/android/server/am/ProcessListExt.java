/*
 * Stand-in for the OEM members of ProcessList that send the low memory killer daemon (lmkd) its
 * tuning: setLmkdParameter(index, value) sends one parameter (the index is the ordinal of
 * DynamicHiddenApp.LmkdParameter), updateLMKThreshold() asks lmkd to recompute its kill
 * thresholds from them. The daemon is not here: this holds what it was sent, per process list,
 * as lmkd would hold it.
 */
package com.android.server.am;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ProcessListExt {
    private static final Map<Object, ProcessListExt> sExt = new WeakHashMap<>();

    private final Map<Integer, Integer> mParams = new HashMap<>();
    private int mThresholdUpdates;

    private ProcessListExt() {
    }

    private static ProcessListExt of(ProcessList list) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(list, k -> new ProcessListExt());
        }
    }

    public static void setLmkdParameter(ProcessList list, int index, int value) {
        ProcessListExt ext = of(list);
        synchronized (ext) {
            ext.mParams.put(index, value);
        }
    }

    public static void updateLMKThreshold(ProcessList list) {
        ProcessListExt ext = of(list);
        synchronized (ext) {
            ext.mThresholdUpdates++;
        }
    }

    /** The value lmkd holds for the parameter, or null when it was never sent. */
    public static Integer getLmkdParameter(ProcessList list, int index) {
        ProcessListExt ext = of(list);
        synchronized (ext) {
            return ext.mParams.get(index);
        }
    }

    /** How often lmkd was asked to recompute its thresholds. */
    public static int getThresholdUpdates(ProcessList list) {
        ProcessListExt ext = of(list);
        synchronized (ext) {
            return ext.mThresholdUpdates;
        }
    }
}
