/*
 * Stand-in for the fields that the OEM framework added to ProcessRecord for the dynamic hidden
 * app limits (DynamicHiddenApp): the process's hotness (activity/empty launch frequency score),
 * the hotness its caller lent it, the active/ML launch marks, the preload mark and the exception
 * flags the activity manager set from the DHA lists when the process started. Held beside each
 * ProcessRecord for as long as the record lives. `listed` tells whether the list flags were set.
 */
package com.android.server.am;

import java.util.Map;
import java.util.WeakHashMap;

public final class ProcessRecordDha {
    private static final Map<Object, ProcessRecordDha> sExt = new WeakHashMap<>();

    public int hotnessAdj;
    public int callerHotnessAdj;
    public boolean isActiveLaunch;
    public long activeLaunchTime = -1;
    public boolean isMlLaunch;
    public boolean isPreload;
    public boolean isAMSException;
    public int AMSExceptionFlag = -1;
    public int dhaKeepEmptyFlag = -1;
    public boolean listed;

    /** The OEM fields of the given ProcessRecord. */
    public static ProcessRecordDha of(Object processRecord) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(processRecord, k -> new ProcessRecordDha());
        }
    }
}
