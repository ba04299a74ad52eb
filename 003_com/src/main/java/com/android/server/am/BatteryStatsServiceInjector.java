package com.android.server.am;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the battery stats access (IExtBatteryStatsService) registered as oneplus_batterystatsservice. */
public final class BatteryStatsServiceInjector {
    private BatteryStatsServiceInjector() {
    }

    /** Brings the external (wifi, radio, bluetooth) stats up to date; nothing without the service. */
    public static void flushExternal() {
        IExtBatteryStatsService s = (IExtBatteryStatsService) OneplusContextStub.queryInterface(
                EStubType.oneplus_batterystatsservice);
        if (s != null) {
            s.flushExternal();
        }
    }
}
