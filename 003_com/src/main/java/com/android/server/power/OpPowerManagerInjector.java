/*
 * Static entry from the power and background controls to the wake-lock policy in the stub
 * registry. Every method looks the policy up again per call. When none is registered, the void
 * calls do nothing and getExclusiveWakeLock returns a fresh empty map.
 */
package com.android.server.power;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.util.HashMap;
import java.util.HashSet;

/** The power and background controls' entry to the registered wake-lock policy. */
public final class OpPowerManagerInjector {
    private OpPowerManagerInjector() {
    }

    /**
     * Casts to the interface, not a concrete class, so any registered IOpPowerManager is accepted.
     */
    private static IOpPowerManager get() {
        return (IOpPowerManager) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_power_manager);
    }

    public static void addExclusiveWakeLock(String packageName, String tag, boolean forNetReachability) {
        IOpPowerManager pm = get();
        // The policy sees each add as it comes. Nothing is queued here while no policy is
        // registered.
        if (pm != null) {
            pm.addExclusiveWakeLock(packageName, tag, forNetReachability);
        }
    }

    public static void flushExclusiveWakeLock() {
        IOpPowerManager pm = get();
        if (pm != null) {
            pm.flushExclusiveWakeLock();
        }
    }

    /** The exclusive wake locks by package; empty without a registered policy. */
    public static HashMap<String, HashSet<String>> getExclusiveWakeLock(boolean forNetReachability) {
        IOpPowerManager pm = get();
        // Each unregistered call returns a new empty HashMap, so changes a caller makes to it are
        // not kept.
        return pm != null ? pm.getExclusiveWakeLock(forNetReachability) : new HashMap<>();
    }

    public static void disableExclusiveWakeLocks(boolean forNetReachability) {
        IOpPowerManager pm = get();
        if (pm != null) {
            pm.disableExclusiveWakeLocks(forNetReachability);
        }
    }

    public static void enableExclusiveWakeLocks(boolean forNetReachability) {
        IOpPowerManager pm = get();
        if (pm != null) {
            pm.enableExclusiveWakeLocks(forNetReachability);
        }
    }

    public static void updateBlockedUids(int uid, boolean isBlocked) {
        IOpPowerManager pm = get();
        if (pm != null) {
            pm.updateBlockedUids(uid, isBlocked);
        }
    }
}
