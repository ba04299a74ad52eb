/*
 * Declares the wake-lock policy calls made through OpPowerManagerInjector. They add, flush, read,
 * disable and enable exclusive wake locks, each split by whether they are for net reachability,
 * and update a uid's blocked state.
 */
package com.android.server.power;

import java.util.HashMap;
import java.util.HashSet;

/** The hook surface of OpPowerManager, as its callers use it. */
public interface IOpPowerManager {
    void addExclusiveWakeLock(String packageName, String tag, boolean forNetReachability);

    void flushExclusiveWakeLock();

    HashMap<String, HashSet<String>> getExclusiveWakeLock(boolean forNetReachability);

    void disableExclusiveWakeLocks(boolean forNetReachability);

    void enableExclusiveWakeLocks(boolean forNetReachability);

    void updateBlockedUids(int uid, boolean isBlocked);
}
