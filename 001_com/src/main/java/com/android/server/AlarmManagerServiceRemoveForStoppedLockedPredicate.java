/*
 * Predicate that passes the captured uid and each tested Alarm to
 * AlarmManagerService._lambda$removeForStoppedLocked$4 and returns that result unchanged.
 */
package com.android.server;

import java.util.function.Predicate;

public final class AlarmManagerServiceRemoveForStoppedLockedPredicate implements Predicate {
    private final int uid;

    public AlarmManagerServiceRemoveForStoppedLockedPredicate(int uid) {
        this.uid = uid;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService._lambda$removeForStoppedLocked$4(this.uid, (AlarmManagerService.Alarm) obj);
    }
}
