package com.android.server.am;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.UserHandle;
import android.util.Slog;
import android.util.SparseLongArray;

import com.android.internal.os.ProcessCpuTracker;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.highpower.HighPowerApp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The high power detector. It owns the background power controller (OnePlusBGController) and takes
 * its daily report of the apps that drew more power in the background than their criterion
 * (message 66004 on the detector's handler, which stands in for the activity manager's). Those apps
 * make the background power hungry list, which the user is notified of and may stop apps from. In
 * aggressive mode the detector stops them itself (PARTIAL: not apps with a widget; FULLY: all). It
 * also sums the CPU time per uid between beginCpuStatistics and finishCpuStatistics.
 */
public class OnePlusHighPowerDetector {
    private static final String TAG = "OnePlusHighPowerDetector";
    static final int MSG_INFO_BGPOWER = 66004;
    static final int NOTIFICATION_ID = 66004;
    static final String CHANNEL_ID = "bg_power_hungry";

    private static OnePlusHighPowerDetector sInstance;

    private final Context mContext;
    private final ActivityManagerService mAms;
    private final Handler mHandler;
    final OnePlusBGController mBGController;
    private final ArrayList<HighPowerApp> mBgPowerHungryList = new ArrayList<>();
    private final HashSet<String> mWidgetPackages = new HashSet<>();
    private final SparseLongArray mCpuTimeMs = new SparseLongArray();
    private boolean mCpuStatistics;
    private boolean mAggressive;
    private IHighPowerDetector.RestrictType mRestrictType = IHighPowerDetector.RestrictType.NA;

    private OnePlusHighPowerDetector(ActivityManagerService ams, Context context,
            BatteryStatsService batteryStatsService) {
        mAms = ams;
        mContext = context;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INFO_BGPOWER) {
                    handleBgPowerInfo((OnePlusBGController.BGCAbnInfo) msg.obj);
                }
            }
        };
        mBGController = new OnePlusBGController(context, mHandler, ams, batteryStatsService);
    }

    public static synchronized OnePlusHighPowerDetector getInstance(ActivityManagerService ams, Context context,
            BatteryStatsService batteryStatsService) {
        if (sInstance == null) {
            sInstance = new OnePlusHighPowerDetector(ams, context, batteryStatsService);
        }
        return sInstance;
    }

    /** The battery temperature in tenths of a degree Celsius, -1 when it cannot be read. */
    public static int getDeviceTemp() {
        String path = System.getProperty("program.root", "") + "/sys/class/power_supply/battery/temp";
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return Integer.parseInt(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Starts the background power controller's tracking of foreground and background changes. */
    public void startMonitor() {
        mBGController.enableDispatch(true);
    }

    /** Takes the controller's report: the apps over their criterion become the hungry list. */
    void handleBgPowerInfo(OnePlusBGController.BGCAbnInfo info) {
        ArrayList<String> toStop = new ArrayList<>();
        synchronized (mBgPowerHungryList) {
            mBgPowerHungryList.clear();
            synchronized (info.getRecordList()) {
                for (OnePlusBGController.UidmAh record : info.getRecordList()) {
                    int level = record.mCriteria > 0 ? Math.max(1, (int) (record.mDayOfBgmAh / record.mCriteria)) : 1;
                    mBgPowerHungryList.add(new HighPowerApp(record.mPkgName, record.mUid, level, record.mDayOfBgmAh));
                    if (mAggressive && (mRestrictType == IHighPowerDetector.RestrictType.FULLY
                            || (mRestrictType == IHighPowerDetector.RestrictType.PARTIAL
                                && !mWidgetPackages.contains(record.mPkgName)))) {
                        toStop.add(record.mPkgName);
                    }
                }
            }
        }
        for (String pkg : toStop) {
            stopBgPowerHungryApp(pkg, 0);
        }
        cancelBgDetectNotificationIfNeeded();
        int count = getBgPowerHungryList().size();
        if (count > 0) {
            NotificationManager nm = mContext.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Battery use",
                    NotificationManager.IMPORTANCE_LOW));
            nm.notify(NOTIFICATION_ID, new Notification.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setContentTitle(count + " apps use battery in the background").build());
        }
    }

    public List<HighPowerApp> getBgPowerHungryList() {
        synchronized (mBgPowerHungryList) {
            return new ArrayList<>(mBgPowerHungryList);
        }
    }

    /** Stops the app and takes it off the list. */
    public void stopBgPowerHungryApp(String pkg, int powerLevel) {
        Slog.i(TAG, "stop " + pkg + " level " + powerLevel);
        mAms.forceStopPackage(pkg, UserHandle.USER_CURRENT);
        postProcessOfForceStop(pkg, UserHandle.USER_CURRENT);
    }

    /** A stopped app drains no more: off the list, and the notification goes when the list is empty. */
    public void postProcessOfForceStop(String pkg, int userId) {
        synchronized (mBgPowerHungryList) {
            mBgPowerHungryList.removeIf(app -> app.pkgName.equals(pkg));
        }
        cancelBgDetectNotificationIfNeeded();
    }

    public void informPkgRemoved(String pkg, int userId) {
        postProcessOfForceStop(pkg, userId);
    }

    public void cancelBgDetectNotificationIfNeeded() {
        if (getBgPowerHungryList().isEmpty()) {
            mContext.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        }
    }

    public void updateWidgetPackage(String pkg, boolean hasWidget) {
        synchronized (mWidgetPackages) {
            if (hasWidget) {
                mWidgetPackages.add(pkg);
            } else {
                mWidgetPackages.remove(pkg);
            }
        }
    }

    public void updateWidgetPackages(HashSet<String> pkgSet) {
        synchronized (mWidgetPackages) {
            mWidgetPackages.clear();
            mWidgetPackages.addAll(pkgSet);
        }
    }

    public void enableAggressive(boolean enabled, IHighPowerDetector.RestrictType restrictType) {
        mAggressive = enabled;
        mRestrictType = restrictType;
    }

    public void beginCpuStatistics() {
        synchronized (mCpuTimeMs) {
            mCpuTimeMs.clear();
            mCpuStatistics = true;
        }
    }

    /** Adds the process's CPU time since the last update to its uid. */
    public void doCpuStatistics(ProcessCpuTracker.Stats stats) {
        synchronized (mCpuTimeMs) {
            if (mCpuStatistics) {
                mCpuTimeMs.put(stats.uid, mCpuTimeMs.get(stats.uid) + stats.rel_utime + stats.rel_stime);
            }
        }
    }

    public void finishCpuStatistics() {
        synchronized (mCpuTimeMs) {
            mCpuStatistics = false;
        }
    }

    /** Handles "ohpd-report" (a daily report now) and "ohpd-clear" (empties the hungry list). */
    public boolean shellCommand(String cmd, int index, String[] args) {
        if ("ohpd-report".equals(cmd)) {
            mBGController.informBGCDailyReporting(true);
            return true;
        } else if ("ohpd-clear".equals(cmd)) {
            synchronized (mBgPowerHungryList) {
                mBgPowerHungryList.clear();
            }
            cancelBgDetectNotificationIfNeeded();
            return true;
        }
        return false;
    }

    public void forceUpdateOnlineConfig() {
        mBGController.grabOnlineConfig();
    }

    public void dumpBGCStats(PrintWriter pw, IHighPowerDetector.BGCOrderType orderType) {
        mBGController.dumpUidSippermAhStats(pw, OnePlusBGController.PersistType.NOT_AVAILABLE, orderType);
    }

    public void informBGCDailyReporting(boolean forQuickDebug) {
        mBGController.informBGCDailyReporting(forQuickDebug);
    }

    public void removeUidStats(int uid) {
        mBGController.removeUidStats(uid);
    }

    public void informBatteryStatReset() {
        mBGController.informBatteryStatReset();
    }

    public void resetClean(PrintWriter pw) {
        mBGController.resetClean(pw);
    }

    public void getResult(PrintWriter pw, IHighPowerDetector.BGCOrderType orderType) {
        mBGController.getResult(pw, orderType);
    }

    public void dumpDailyPowerFiles(String preFix, PrintWriter pw) {
        mBGController.dumpDailyPowerFiles(preFix, pw);
    }
}
