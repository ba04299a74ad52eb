/*
 * Reports whether any power-saver log entry has QXDM info equal to the string "1"; a null or empty
 * list gives false.
 */
package com.ralneza.PowerMonitor.dataparser.utils;

import com.ralneza.PowerMonitor.dataparser.LogProfile;

import java.util.List;
import java.util.function.Predicate;

public class QXDMUtils {
    public static boolean anyEnable(List<LogProfile.PowerSaverLog> powerSaverLogs) {
        return CollectionUtils.any(powerSaverLogs, new Predicate<LogProfile.PowerSaverLog>() {
            @Override
            public boolean test(LogProfile.PowerSaverLog powerSaverLog) {
                // Exact string match, so values such as " 1" or "true" do not count.
                return powerSaverLog.getQXDMInfo().equals("1");
            }
        });
    }
}
