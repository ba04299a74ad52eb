/*
 * Stand-in for the OEM state of ActivityRecord (Android 9's AppWindowToken) that Android 15 lacks: whether the
 * app asked that floating (freeform) windows be hidden while it has the focus. Held beside each ActivityRecord.
 */
package com.android.server.wm;

import java.util.Map;
import java.util.WeakHashMap;

public final class SemActivityRecord {
    private static final Map<Object, SemActivityRecord> sExt = new WeakHashMap<>();

    public boolean mRequestFreeformForceHiding;

    public static SemActivityRecord of(Object activityRecord) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(activityRecord, k -> new SemActivityRecord());
        }
    }
}
