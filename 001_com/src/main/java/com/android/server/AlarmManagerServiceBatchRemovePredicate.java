/*
 * Raw Predicate that tests each candidate Alarm against the one Alarm captured at construction by
 * calling Batch._lambda$remove$0. Any non-Alarm argument fails the cast with ClassCastException.
 */
package com.android.server;

import java.util.function.Predicate;

public final class AlarmManagerServiceBatchRemovePredicate implements Predicate {
    private final AlarmManagerService.Alarm alarm;

    public AlarmManagerServiceBatchRemovePredicate(AlarmManagerService.Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService.Batch._lambda$remove$0(this.alarm, (AlarmManagerService.Alarm) obj);
    }
}
