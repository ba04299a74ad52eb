/*
 * Adapts AlarmManagerService.testAlarm to a raw Predicate: test casts each element to an Alarm and
 * passes it, with the service held here, to that static method.
 */
package com.android.server;

import java.util.function.Predicate;

public final class AlarmManagerServiceAlarmPredicate implements Predicate {
    private final AlarmManagerService service;

    public AlarmManagerServiceAlarmPredicate(AlarmManagerService service) {
        this.service = service;
    }

    @Override
    public final boolean test(Object obj) {
        return AlarmManagerService.testAlarm(this.service, (AlarmManagerService.Alarm) obj);
    }
}
