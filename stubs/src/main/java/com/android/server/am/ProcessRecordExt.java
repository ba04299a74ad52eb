/*
 * Stand-in for the fields that the OEM framework added to ProcessRecord: why the process was killed
 * (killReason, set by the activity manager when it kills it) and how many permission requests it
 * has open (permRequestCount). Held beside each ProcessRecord for as long as the record lives.
 */
package com.android.server.am;

import java.util.Map;
import java.util.WeakHashMap;

public final class ProcessRecordExt {
    private static final Map<Object, ProcessRecordExt> sExt = new WeakHashMap<>();

    public int killReason;
    public int permRequestCount;

    /** The OEM fields of the given ProcessRecord. */
    public static ProcessRecordExt of(Object processRecord) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(processRecord, k -> new ProcessRecordExt());
        }
    }
}
