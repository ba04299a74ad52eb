/*
 * Wraps a lazily created high-power detector behind IHighPowerDetector so callers can invoke it
 * whether or not one exists. initInstance creates the detector only when feature 82 is supported
 * and the enable property allows it. Until that happens, or for good if either check fails, every
 * forwarding method does nothing. In that state shellCommand returns false and
 * getBgPowerHungryList returns an empty list. getDeviceTemp alone calls a static method, so it
 * works before initialization.
 */
package com.ixlalor.android.server.am.highpower;

import android.content.Context;
import android.os.SystemProperties;
import android.util.OpFeatures;

import com.android.internal.os.ProcessCpuTracker;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.BatteryStatsService;
import com.android.server.am.OnePlusHighPowerDetector;
import com.ixlalor.highpower.HighPowerApp;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HighPowerDetector implements IHighPowerDetector {
    private static final boolean DEBUG = true;
    private static final String TAG = "HighPowerDetector";
    private static final String PROP_ENABLE = "persist.sys.ohpd.enable";
    /**
     * Read once when the class loads, defaulting to true; a later change to the property is not
     * seen by this process.
     */
    private static final boolean ENABLE = SystemProperties.getBoolean(PROP_ENABLE, true);
    /**
     * Null until initInstance succeeds; every instance call below is gated on this field through
     * ifOHPDInited.
     */
    private OnePlusHighPowerDetector mOHPD = null;

    private boolean ifOHPDInited() {
        return (mOHPD != null);
    }

    @Override
    public void initInstance(ActivityManagerService ams, Context context, BatteryStatsService batteryStatsService) {
        if(OpFeatures.isSupport(new int[] { 82 }) && ENABLE) {
            // A repeated initInstance call keeps the first detector and ignores the new arguments.
            if (!ifOHPDInited()) {
                mOHPD = OnePlusHighPowerDetector.getInstance(ams, context, batteryStatsService);
            }
        }
    }

    @Override
    public void startMonitor() {
        if (ifOHPDInited()) {
            mOHPD.startMonitor();
        }
    }

    @Override
    public void beginCpuStatistics() {
        if (ifOHPDInited()) {
            mOHPD.beginCpuStatistics();
        }
    }

    @Override
    public void finishCpuStatistics() {
        if (ifOHPDInited()) {
            mOHPD.finishCpuStatistics();
        }
    }

    @Override
    public void doCpuStatistics(ProcessCpuTracker.Stats stats) {
        if (ifOHPDInited()) {
            mOHPD.doCpuStatistics(stats);
        }
    }

    @Override
    public void postProcessOfForceStop(String pkg, int userId) {
        if (ifOHPDInited()) {
            mOHPD.postProcessOfForceStop(pkg, userId);
        }
    }

    @Override
    public void cancelBgDetectNotificationIfNeeded() {
        if (ifOHPDInited()) {
            mOHPD.cancelBgDetectNotificationIfNeeded();
        }
    }

    @Override
    public void forceUpdateOnlineConfig() {
        if (ifOHPDInited()) {
            mOHPD.forceUpdateOnlineConfig();
        }
    }

    @Override
    public void informPkgRemoved(String pkg, int userId) {
        if (ifOHPDInited()) {
            mOHPD.informPkgRemoved(pkg, userId);
        }
    }

    @Override
    public boolean shellCommand(String cmd, int index, String[] args) {
        if (ifOHPDInited()) {
            // With no detector this returns false, without looking at cmd, index or args.
            return mOHPD.shellCommand(cmd, index, args);
        }
        return false;
    }

    @Override
    public int getDeviceTemp() {
        return OnePlusHighPowerDetector.getDeviceTemp();
    }

    @Override
    public List<HighPowerApp> getBgPowerHungryList() {
        if (ifOHPDInited()) {
            return mOHPD.getBgPowerHungryList();
        }
        // A new list on each call, so a caller that modifies it affects nothing shared.
        return new ArrayList<>();
    }

    @Override
    public void stopBgPowerHungryApp(String pkg, int powerLevel) {
        if (ifOHPDInited()) {
            mOHPD.stopBgPowerHungryApp(pkg, powerLevel);
        }
    }

    @Override
    public void updateWidgetPackage(String pkg, boolean hasWidget) {
        if (ifOHPDInited()) {
            mOHPD.updateWidgetPackage(pkg, hasWidget);
        }
    }

    @Override
    public void updateWidgetPackages(HashSet<String> pkgSet) {
        if (ifOHPDInited()) {
            mOHPD.updateWidgetPackages(pkgSet);
        }
    }

    @Override
    public void enableAggressive(boolean enabled, RestrictType restrictType) {
        if (ifOHPDInited()) {
            // Without a detector the enable request is dropped and is not replayed after a later
            // initInstance.
            mOHPD.enableAggressive(enabled, restrictType);
        }
    }

    @Override
    public void dumpBGCStats(PrintWriter pw, BGCOrderType orderType) {
        if (ifOHPDInited()) {
            mOHPD.dumpBGCStats(pw, orderType);
        }
    }

    @Override
    public void informBGCDailyReporting(boolean forQuickDebug) {
        if (ifOHPDInited()) {
            mOHPD.informBGCDailyReporting(forQuickDebug);
        }
    }

    @Override
    public void removeUidStats(int uid) {
        if (ifOHPDInited()) {
            mOHPD.removeUidStats(uid);
        }
    }

    @Override
    public void informBatteryStatReset() {
        if (ifOHPDInited()) {
            mOHPD.informBatteryStatReset();
        }
    }

    @Override
    public void resetClean(PrintWriter pw) {
        if (ifOHPDInited()) {
            // pw is written to only by the detector; with none, nothing is printed.
            mOHPD.resetClean(pw);
        }
    }

    @Override
    public void getResult(PrintWriter pw, BGCOrderType orderType) {
        if (ifOHPDInited()) {
            mOHPD.getResult(pw, orderType);
        }
    }

    @Override
    public void dumpDailyPowerFiles(String preFix, PrintWriter pw) {
        // As with the other dump methods, pw stays untouched when no detector exists.
        if (ifOHPDInited()) {
            mOHPD.dumpDailyPowerFiles(preFix, pw);
        }
    }

}
