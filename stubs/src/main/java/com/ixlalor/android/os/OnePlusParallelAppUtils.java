/*
 * Stand-in for the OEM framework's parallel (dual) app helper: the parallel copy of an app runs as
 * user 999, and a content authority that already names that user ("999@authority") is a parallel
 * one.
 */
package com.ixlalor.android.os;

public final class OnePlusParallelAppUtils {
    public static final int PARALLEL_USER_ID = 999;

    private OnePlusParallelAppUtils() {
    }

    /** True when authority already carries the parallel user ("999@..."). */
    public static boolean isParallelAuth(String tag, String authority) {
        return authority != null && authority.startsWith(PARALLEL_USER_ID + "@");
    }
}
