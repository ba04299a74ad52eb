package com.android.server.am;

/**
 * Process and battery dumps for the outlier reports, set up by the activity manager; BatteryOutlier
 * implements it.
 */
public interface IBatteryOutlier {
    void initInstance(ActivityManagerService ams, BatteryStatsService bs);
    void getPidMap(StringBuilder sb);
    void dumpBatteryStats(StringBuilder sb, String[] parts);
}
