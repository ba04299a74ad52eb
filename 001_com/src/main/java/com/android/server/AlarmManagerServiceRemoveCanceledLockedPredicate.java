/*
 * Predicate over Alarm objects. It forwards the PendingIntent fixed at construction and the tested
 * Alarm to AlarmManagerService._lambda$removeCanceledLocked$1 and returns that method's verdict
 * unchanged.
 */
package com.android.server;

import android.app.PendingIntent;

import java.util.function.Predicate;

public final class AlarmManagerServiceRemoveCanceledLockedPredicate implements Predicate {
    private final PendingIntent pendingIntent;

    public AlarmManagerServiceRemoveCanceledLockedPredicate(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService._lambda$removeCanceledLocked$1(this.pendingIntent, (AlarmManagerService.Alarm) obj);
    }
}
