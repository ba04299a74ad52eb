/*
 * Filters screen-off duration records through CollectionUtils.filter, returning a new list of
 * those that pass, or the immutable empty list when none pass or the input is null.
 */
package com.ralneza.PowerMonitor.dataparser.utils;

import com.ralneza.PowerMonitor.dataparser.LogProfile;

import java.util.List;
import java.util.function.Predicate;

public class ScreenOffDurationUtils {

    /**
     * Keeps records whose timeDiff is at least 30*60*1000 = 1,800,000, half an hour in
     * milliseconds, so a 1,800,000 record stays and a 1,799,999 one is dropped.
     */
    public static List<LogProfile.ScreenOffDuration> filterLessThanHalfHour(List<LogProfile.ScreenOffDuration> screenOffDurations) {
        return CollectionUtils.filter(screenOffDurations, new Predicate<LogProfile.ScreenOffDuration>() {
            @Override
            public boolean test(LogProfile.ScreenOffDuration screenOffDuration) {
                return screenOffDuration.timeDiff >= 30 * 60 * 1000L;
            }
        });
    }

    /**
     * Keeps records whose descLevelHr is 1 or more; e.g. 0.99 is dropped and 1.0 is kept.
     */
    public static List<LogProfile.ScreenOffDuration> filterLessThanPowerUsage(List<LogProfile.ScreenOffDuration> screenOffDurations) {
        return CollectionUtils.filter(screenOffDurations, new Predicate<LogProfile.ScreenOffDuration>() {
            @Override
            public boolean test(LogProfile.ScreenOffDuration screenOffDuration) {
                return screenOffDuration.descLevelHr >= 1f;
            }
        });
    }
}
