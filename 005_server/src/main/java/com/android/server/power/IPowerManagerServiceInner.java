/*
 * Exposes the service's wakelock list and the release of one wakelock by binder token and flags.
 */
package com.android.server.power;

import android.os.IBinder;

import java.util.ArrayList;

public interface IPowerManagerServiceInner {
    ArrayList<PowerManagerService.WakeLock> getWackLocks();

    void releaseWakeLockInner(IBinder lock, int flags);
}
