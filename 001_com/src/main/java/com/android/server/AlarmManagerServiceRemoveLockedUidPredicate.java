/*
 * Predicate that forwards the stored uid and each cast Alarm to
 * AlarmManagerService._lambda$removeLocked$2, returning its boolean as the test result.
 */
package com.android.server;

import java.util.function.Predicate;

public final class AlarmManagerServiceRemoveLockedUidPredicate implements Predicate {
    private final int uid;

    public AlarmManagerServiceRemoveLockedUidPredicate(int uid) {
        this.uid = uid;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService._lambda$removeLocked$2(this.uid, (AlarmManagerService.Alarm) obj);
    }
}
