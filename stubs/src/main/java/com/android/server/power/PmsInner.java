/*
 * Stand-in for the OEM inner class PowerManagerService.PmsInner: the power manager's state and
 * operations that it hands to the OEM wake-lock policy. The (OEM-modified) power manager implements
 * it; Android 15's has no such class.
 */
package com.android.server.power;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public abstract class PmsInner {
    public abstract Context getContext();

    public abstract Handler getPowerManagerHandler();

    public abstract Object getLock();

    public abstract boolean getDeviceIdleMode();

    public abstract boolean getLightDeviceIdleMode();

    public abstract boolean getForceSuspendActive();

    /** The power manager's NO_CACHED_WAKE_LOCKS constant (its Constants class is private in 15). */
    public abstract boolean isNoCachedWakeLocks();

    public abstract int[] getDeviceIdleWhitelist();

    public abstract int[] getDeviceIdleTempWhitelist();

    public abstract ArrayList<PowerManagerService.WakeLock> getWakelocks();

    /** Re-evaluates which wake locks are disabled (the power manager's own step). */
    public abstract void updateWakeLockDisabledStatesLockedInner();
}
