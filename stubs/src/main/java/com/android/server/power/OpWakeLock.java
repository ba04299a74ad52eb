/*
 * Stand-in for the OEM field PowerManagerService.WakeLock.mLongBeforeIdle: whether a wake lock was
 * already held long before the device went idle. Held beside each wake lock.
 */
package com.android.server.power;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class OpWakeLock {
    private static final Set<Object> sLongBeforeIdle = Collections.newSetFromMap(new WeakHashMap<>());

    private OpWakeLock() {
    }

    public static boolean isLongBeforeIdle(Object wakeLock) {
        synchronized (sLongBeforeIdle) {
            return sLongBeforeIdle.contains(wakeLock);
        }
    }

    public static void setLongBeforeIdle(Object wakeLock, boolean longBeforeIdle) {
        synchronized (sLongBeforeIdle) {
            if (longBeforeIdle) {
                sLongBeforeIdle.add(wakeLock);
            } else {
                sLongBeforeIdle.remove(wakeLock);
            }
        }
    }
}
