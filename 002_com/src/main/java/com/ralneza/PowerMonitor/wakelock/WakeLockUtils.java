/*
 * Turns a baseline and a current wake lock snapshot into one report string. Kernel and user data
 * follow the same path: diff the snapshots, sort by total time and by count through MapsUtils with
 * SamplingTimer comparators, pass the time ranking to TopValue with limit 5 and the count ranking
 * with limit 20, then merge both into one LinkedHashMap for formatting. The sorted stages are
 * dumped to the debug log when PwlConst.DEBUG.DBG is set. writeWakeLockToFile appends a finished
 * string to the screen-off wake lock file.
 */
package com.ralneza.PowerMonitor.wakelock;

import android.content.Context;

import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class WakeLockUtils {
    private static final String TAG = "WakeLockUtils";

    public static String getKernelWakeLockString(Map<String, SamplingTimer> base, Map<String, SamplingTimer> realdata) {
        Map<String, SamplingTimer> diff = KernelWakeLock.getDiffKernelWakeLock(base, realdata);
        Map<String, SamplingTimer> sortTime = MapsUtils.sort(diff, SamplingTimer.getComparator("[kwt]"));
        Map<String, SamplingTimer> top10r = MapsUtils.TopValue(sortTime, 5);
        if (PwlConst.DEBUG.DBG) {
            KernelWakeLock.writeLog(realdata, "all");
            KernelWakeLock.writeLog(diff, "diff");
            KernelWakeLock.writeLog(sortTime, "sort time");
            KernelWakeLock.writeLog(top10r, "filter time, top 5");
        }
        Map<String, SamplingTimer> sortCount = MapsUtils.sort(diff, SamplingTimer.getComparator("[kwc]"));
        Map<String, SamplingTimer> srcCount = MapsUtils.TopValue(sortCount, 20);
        if (PwlConst.DEBUG.DBG) {
            KernelWakeLock.writeLog(sortCount, "sort count");
            KernelWakeLock.writeLog(srcCount, "filter count, , top 20");
        }
        Map<String, SamplingTimer> finaldata = new LinkedHashMap();
        // The time picks go in first, so a key also in the count picks keeps its earlier position
        // while taking the count map's value. Both values come from the same diff.
        finaldata.putAll(top10r);
        finaldata.putAll(srcCount);
        return KernelWakeLock.getString(finaldata);
    }

    public static String getUserWakeLockString(Context context, Map<String, Map<String, UserWakeLock>> base, Map<String, Map<String, UserWakeLock>> realdata) {
        // The argument order matters here: realdata is passed as the later snapshot and base is
        // subtracted from it.
        Map<String, Map<String, UserWakeLock>> diff = UserWakeLock.diff(realdata, base);
        Map<String, UserWakeLock> simplyTime = UserWakeLock.simplyBy(diff, "[kwt]");
        Map sortTime = MapsUtils.sort(simplyTime, SamplingTimer.getComparator("[kwt]"));
        Map top10r = MapsUtils.TopValue(sortTime, 5);
        if (PwlConst.DEBUG.DBG) {
            UserWakeLock.writeLog(realdata, "all");
            UserWakeLock.writeLog(diff, "diff");
            UserWakeLock.writeLog1(simplyTime, "simply by time");
            UserWakeLock.writeLog1(sortTime, "sort time");
            UserWakeLock.writeLog1(top10r, "filter time, top 5");
        }
        // A second fold of the same diff, in which each package is named after its highest-count
        // lock instead of its longest-held one.
        Map<String, UserWakeLock> simplyCount = UserWakeLock.simplyBy(diff, "[kwc]");
        Map sortCount = MapsUtils.sort(simplyCount, SamplingTimer.getComparator("[kwc]"));
        Map Countest = MapsUtils.TopValue(sortCount, 20);
        if (PwlConst.DEBUG.DBG) {
            UserWakeLock.writeLog1(simplyCount, "simply by count");
            UserWakeLock.writeLog1(sortCount, "sort count");
            UserWakeLock.writeLog1(Countest, "filter count, top 20");
        }
        Map<String, UserWakeLock> finaldata = new LinkedHashMap();
        // The count picks go first. A package in both lists ends up with the time-based value from
        // top10r, so its reported lock name is the longest-held one.
        finaldata.putAll(Countest);
        finaldata.putAll(top10r);
        // true selects the name-paired timer format for each entry.
        return UserWakeLock.getString(finaldata, true);
    }

    public static void writeWakeLockToFile(String data) {
        PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.WAKELOCK_SCREEN_OFF, true, data);
    }
}
