package com.android.server.am;

import android.os.DropBoxManager;
import com.android.server.power.stats.BatteryStatsImpl;

/**
 * The light bugreport hooks that BatteryStatsImpl calls on unplug; OpBatteryStatsService implements it.
 */
public interface IOpBatteryStatsService {
    void collectBatteryStats(BatteryStatsImpl mStats, int plugType, int status, int level, boolean mNoAutoReset);
    void dumpLightBugreport(String tag, DropBoxManager dropbox);
}
