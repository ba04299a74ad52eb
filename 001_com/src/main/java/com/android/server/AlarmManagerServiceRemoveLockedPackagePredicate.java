/*
 * Predicate that forwards the stored package name string and each cast Alarm to
 * AlarmManagerService._lambda$removeLocked$3 and returns that method's boolean as its own result.
 */
package com.android.server;

import java.util.function.Predicate;

public final class AlarmManagerServiceRemoveLockedPackagePredicate implements Predicate {
    private final String packageName;

    public AlarmManagerServiceRemoveLockedPackagePredicate(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService._lambda$removeLocked$3(this.packageName, (AlarmManagerService.Alarm) obj);
    }
}
