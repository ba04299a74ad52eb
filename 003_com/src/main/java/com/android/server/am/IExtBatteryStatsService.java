package com.android.server.am;

import android.os.BatteryStats;
import com.android.server.power.stats.BatteryExternalStatsWorker;
import com.android.server.power.stats.BatteryStatsImpl;
import java.util.Map;

/**
 * Battery stats access for the OEM power code (external stats flush, kernel wakelock and wakeup
 * reason copies), set up by BatteryStatsService; ExtBatteryStatsService implements it.
 */
public interface IExtBatteryStatsService {
    void initInstance(BatteryStatsService bs, BatteryStatsImpl stats, BatteryExternalStatsWorker worker);
    void flushExternal();
    Map<String, ? extends BatteryStats.Timer> cloneKernelWakelockStats();
    Map<String, ? extends BatteryStats.Timer> cloneWakeupReasonStats();
    void updateKernelWakelocks();
    Map<String, Long> snapShotKernelWakelockStats(long rawRealtimeMs);
    Map<String, Integer> snapShotWakeupReasonStats();
}
