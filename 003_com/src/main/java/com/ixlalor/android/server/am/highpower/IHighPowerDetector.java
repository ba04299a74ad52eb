/*
 * Declares the calls the host makes into the high-power detector: setup through initInstance and
 * startMonitor, rounds of CPU statistics, package, uid and widget events, restriction switches,
 * and the dumps and resets behind shellCommand and the injector. The two enums carry the
 * restriction level and the listing order, which HighPowerDetectorInjector passes through
 * unchanged.
 */
package com.ixlalor.android.server.am.highpower;

import android.content.Context;
import com.android.internal.os.ProcessCpuTracker;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.BatteryStatsService;
import com.ixlalor.highpower.HighPowerApp;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;

/** The hook surface of HighPowerDetector, as its host calls it. */
public interface IHighPowerDetector {
    /** How far background restriction goes. */
    enum RestrictType {
        NA, PARTIAL, FULLY
    }

    /** The orders in which the background-consumption stats are listed. */
    enum BGCOrderType {
        TOP, BG, ACC_TOP, ACC_BG;

        /** The type named name (any case), or null. */
        public static BGCOrderType fromString(String name) {
            // Matching ignores case, so "acc_top" and "Acc_Top" both give ACC_TOP. A name that
            // matches no constant gives null, and so does a null name, because equalsIgnoreCase
            // returns false for null. Callers must handle null before passing the type on.
            for (BGCOrderType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    void initInstance(ActivityManagerService ams, Context context, BatteryStatsService batteryStatsService);

    void startMonitor();

    /**
     * beginCpuStatistics, doCpuStatistics and finishCpuStatistics name the steps of a CPU
     * accounting round; nothing in this interface enforces their order.
     */
    void beginCpuStatistics();

    void finishCpuStatistics();

    void doCpuStatistics(ProcessCpuTracker.Stats stats);

    void postProcessOfForceStop(String pkg, int userId);

    void cancelBgDetectNotificationIfNeeded();

    void forceUpdateOnlineConfig();

    void informPkgRemoved(String pkg, int userId);

    boolean shellCommand(String cmd, int index, String[] args);

    int getDeviceTemp();

    List<HighPowerApp> getBgPowerHungryList();

    void stopBgPowerHungryApp(String pkg, int powerLevel);

    void updateWidgetPackage(String pkg, boolean hasWidget);

    void updateWidgetPackages(HashSet<String> pkgSet);

    void enableAggressive(boolean enabled, RestrictType restrictType);

    void dumpBGCStats(PrintWriter pw, BGCOrderType orderType);

    void informBGCDailyReporting(boolean forQuickDebug);

    void removeUidStats(int uid);

    void informBatteryStatReset();

    void resetClean(PrintWriter pw);

    void getResult(PrintWriter pw, BGCOrderType orderType);

    void dumpDailyPowerFiles(String preFix, PrintWriter pw);
}
