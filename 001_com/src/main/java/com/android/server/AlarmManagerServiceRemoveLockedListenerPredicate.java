/*
 * Predicate carrying both a PendingIntent and an IAlarmListener. Its test method hands the two, in
 * that order, plus the cast Alarm to AlarmManagerService._lambda$removeLocked$0.
 */
package com.android.server;

import android.app.IAlarmListener;
import android.app.PendingIntent;

import java.util.function.Predicate;

public final class AlarmManagerServiceRemoveLockedListenerPredicate implements Predicate {
    private final PendingIntent pendingIntent;
    /**
     * Neither field is null-checked here, so both reach the delegate exactly as given to the
     * constructor.
     */
    private final IAlarmListener listener;

    public AlarmManagerServiceRemoveLockedListenerPredicate(PendingIntent pendingIntent, IAlarmListener listener) {
        this.pendingIntent = pendingIntent;
        this.listener = listener;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService._lambda$removeLocked$0(this.pendingIntent, this.listener, (AlarmManagerService.Alarm) obj);
    }
}
