/*
 * Stand-in for the field that the OEM framework added to BroadcastRecord: whether the record is one
 * of the one-receiver records that a parallel broadcast was split into (mHasSpilt). Held beside each
 * BroadcastRecord for as long as the record lives.
 */
package com.android.server.am;

import java.util.Map;
import java.util.WeakHashMap;

public final class BroadcastRecordExt {
    private static final Map<Object, BroadcastRecordExt> sExt = new WeakHashMap<>();

    public boolean mHasSpilt;

    /** The OEM fields of the given BroadcastRecord. */
    public static BroadcastRecordExt of(Object broadcastRecord) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(broadcastRecord, k -> new BroadcastRecordExt());
        }
    }
}
