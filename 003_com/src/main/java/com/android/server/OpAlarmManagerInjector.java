/*
 * Passes the package network alarm restriction switch to the oneplus_alarm_manager registration,
 * if there is one.
 */
package com.android.server;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The power controller's entry to the registered alarm policy. */
public final class OpAlarmManagerInjector {
    private OpAlarmManagerInjector() {
    }

    public static void setPkgNetworkAlarmRestriction(boolean enabled) {
        // Casts to the OpAlarmManager class, not the interface, and skips the call when nothing is
        // registered.
        OpAlarmManager alarms = (OpAlarmManager)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_manager);
        if (alarms != null) {
            alarms.setPkgNetworkAlarmRestriction(enabled);
        }
    }
}
