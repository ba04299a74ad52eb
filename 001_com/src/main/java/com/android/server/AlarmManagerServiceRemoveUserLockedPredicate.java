/*
 * Predicate that forwards the stored userId and each cast Alarm to
 * AlarmManagerService._lambda$removeUserLocked$5 and returns that method's boolean unchanged.
 */
package com.android.server;

import java.util.function.Predicate;

public final class AlarmManagerServiceRemoveUserLockedPredicate implements Predicate {
    private final int userId;

    public AlarmManagerServiceRemoveUserLockedPredicate(int userId) {
        this.userId = userId;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService._lambda$removeUserLocked$5(this.userId, (AlarmManagerService.Alarm) obj);
    }
}
