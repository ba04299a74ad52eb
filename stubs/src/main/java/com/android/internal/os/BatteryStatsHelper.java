/*
 * refresh() rebuilds the usage list on each call from getStats(): one APP entry per uid, or one
 * USER entry summing the apps of each user left out, then SCREEN, PHONE, IDLE, WIFI, BLUETOOTH and
 * CELL entries, most of them priced as time in milliseconds times an average current from the
 * power profile, divided by 3,600,000 to give mAh.
 */
package com.android.internal.os;

import android.content.Context;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.SparseArray;

import com.android.server.am.BatteryStatsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's BatteryStatsHelper, which Android 15 dropped: works out from a
 * BatteryStats and the device's power profile how much power each app, user and piece of hardware
 * drew. The stats are the ones handed to create(BatteryStats), or, after create(Bundle), those of
 * the host's battery stats service in this process (none when there is no such service).
 */
public class BatteryStatsHelper {
    private static final double MS_PER_HOUR = 3600 * 1000;

    private final Context mContext;
    private PowerProfile mPowerProfile;
    private BatteryStats mStats;
    private boolean mFromHost;
    private final List<BatterySipper> mUsageList = new ArrayList<>();
    private long mRawRealtimeUs;
    private int mStatsType;

    public BatteryStatsHelper(Context context) {
        this(context, true, true);
    }

    /**
     * Both flags are ignored in this stub, whereas Android's helper keeps them.
     */
    public BatteryStatsHelper(Context context, boolean collectBatteryBroadcast, boolean wifiOnly) {
        mContext = context;
    }

    public void create(BatteryStats stats) {
        mStats = stats;
        mFromHost = false;
    }

    public void create(Bundle icicle) {
        mStats = null;
        mFromHost = true;
    }

    /** Drops the stats read from the host, so that the next use reads them again. */
    public void clearStats() {
        if (mFromHost) {
            mStats = null;
        }
    }

    public BatteryStats getStats() {
        if (mStats == null && mFromHost) {
            IBinder service = ServiceManager.getService("batterystats");
            IInterface local = service == null ? null
                    : service.queryLocalInterface("com.android.internal.app.IBatteryStats");
            if (local instanceof BatteryStatsService) {
                mStats = ((BatteryStatsService) local).getActiveStatistics();
            }
        }
        return mStats;
    }

    public List<BatterySipper> getUsageList() {
        return mUsageList;
    }

    public double getTotalPower() {
        double total = 0;
        for (BatterySipper sipper : mUsageList) {
            total += sipper.totalPowerMah;
        }
        return total;
    }

    /** Power with three significant digits, "0" for none. */
    public static String makemAh(double power) {
        if (power == 0) return "0";
        int digits = Math.max(0, Math.min(8, 2 - (int) Math.floor(Math.log10(Math.abs(power)))));
        return String.format(Locale.ENGLISH, "%." + digits + "f", power);
    }

    /** asUser UserHandle.USER_ALL counts every user's apps as apps. */
    public void refreshStats(int statsType, int asUser) {
        List<UserHandle> users = new ArrayList<>();
        if (asUser != UserHandle.USER_ALL) users.add(UserHandle.of(asUser));
        refresh(statsType, asUser == UserHandle.USER_ALL ? null : users);
    }

    /** Apps of users not in the list are summed up per user, as USER entries. */
    public void refreshStats(int statsType, List<UserHandle> asUsers) {
        refresh(statsType, asUsers);
    }

    private void refresh(int statsType, List<UserHandle> asUsers) {
        // Unlike Android's helper, no sort by drain follows the refresh here: entries keep the
        // order they are added in, with the hardware entries last.
        mUsageList.clear();
        mStatsType = statsType;
        mRawRealtimeUs = SystemClock.elapsedRealtime() * 1000;
        BatteryStats stats = getStats();
        if (stats == null) return;
        if (mPowerProfile == null) mPowerProfile = new PowerProfile(mContext);
        SparseArray<BatterySipper> userSippers = new SparseArray<>();
        SparseArray<? extends BatteryStats.Uid> uids = stats.getUidStats();
        for (int i = 0; i < uids.size(); i++) {
            BatterySipper app = appSipper(uids.valueAt(i));
            int userId = UserHandle.getUserId(app.getUid());
            if (asUsers == null || asUsers.contains(UserHandle.of(userId))) {
                mUsageList.add(app);
                continue;
            }
            BatterySipper user = userSippers.get(userId);
            if (user == null) {
                user = new BatterySipper(BatterySipper.DrainType.USER, null, 0);
                user.userId = userId;
                userSippers.put(userId, user);
                mUsageList.add(user);
            }
            user.cpuTimeMs += app.cpuTimeMs;
            user.cpuPowerMah += app.cpuPowerMah;
            user.wakeLockPowerMah += app.wakeLockPowerMah;
            user.gpsPowerMah += app.gpsPowerMah;
            user.wifiPowerMah += app.wifiPowerMah;
            user.sumPower();
        }
        addHardware(stats);
    }

    private BatterySipper appSipper(BatteryStats.Uid uid) {
        BatterySipper s = new BatterySipper(BatterySipper.DrainType.APP, uid, 0);
        s.cpuTimeMs = (uid.getUserCpuTimeUs(mStatsType) + uid.getSystemCpuTimeUs(mStatsType)) / 1000;
        s.cpuFgTimeMs = uid.getProcessStateTime(BatteryStats.Uid.PROCESS_STATE_TOP, mRawRealtimeUs, mStatsType) / 1000;
        s.usageTimeMs = s.cpuFgTimeMs;
        for (int i = 0; i < uid.getWakelockStats().size(); i++) {
            BatteryStats.Timer timer = uid.getWakelockStats().valueAt(i).getWakeTime(BatteryStats.WAKE_TYPE_PARTIAL);
            if (timer != null) s.wakeLockTimeMs += timer.getTotalTimeLocked(mRawRealtimeUs, mStatsType) / 1000;
        }
        BatteryStats.Uid.Sensor gps = uid.getSensorStats().get(BatteryStats.Uid.Sensor.GPS);
        if (gps != null && gps.getSensorTime() != null) {
            s.gpsTimeMs = gps.getSensorTime().getTotalTimeLocked(mRawRealtimeUs, mStatsType) / 1000;
        }
        s.wifiRunningTimeMs = uid.getWifiRunningTime(mRawRealtimeUs, mStatsType) / 1000;
        // All CPU time is priced at the single cpu.active current, a simpler model than Android's
        // per-cluster, per-speed CPU power, and no mobile radio, sensor, camera or audio power is
        // counted per app.
        s.cpuPowerMah = s.cpuTimeMs * power("cpu.active") / MS_PER_HOUR;
        s.wakeLockPowerMah = s.wakeLockTimeMs * power("cpu.idle") / MS_PER_HOUR;
        s.gpsPowerMah = s.gpsTimeMs * power("gps.on") / MS_PER_HOUR;
        s.wifiPowerMah = s.wifiRunningTimeMs * power("wifi.on") / MS_PER_HOUR;
        s.sumPower();
        return s;
    }

    private void addHardware(BatteryStats stats) {
        long screenMs = stats.getScreenOnTime(mRawRealtimeUs, mStatsType) / 1000;
        addUsage(BatterySipper.DrainType.SCREEN, screenMs, power("screen.on"));
        addUsage(BatterySipper.DrainType.PHONE, stats.getPhoneOnTime(mRawRealtimeUs, mStatsType) / 1000,
                power("radio.active"));
        long batteryMs = stats.computeBatteryRealtime(mRawRealtimeUs, mStatsType) / 1000;
        addUsage(BatterySipper.DrainType.IDLE, Math.max(0, batteryMs - screenMs), power("cpu.idle"));

        BatterySipper wifi = new BatterySipper(BatterySipper.DrainType.WIFI, null, 0);
        wifi.wifiRunningTimeMs = stats.getGlobalWifiRunningTime(mRawRealtimeUs, mStatsType) / 1000;
        wifi.wifiPowerMah = wifi.wifiRunningTimeMs * power("wifi.on") / MS_PER_HOUR;
        add(wifi);

        BatterySipper bluetooth = new BatterySipper(BatterySipper.DrainType.BLUETOOTH, null, 0);
        BatteryStats.ControllerActivityCounter bt = stats.getBluetoothControllerActivity();
        if (bt != null) {
            bluetooth.bluetoothRunningTimeMs = bt.getIdleTimeCounter().getCountLocked(mStatsType)
                    + bt.getRxTimeCounter().getCountLocked(mStatsType);
            for (BatteryStats.LongCounter tx : bt.getTxTimeCounters()) {
                bluetooth.bluetoothRunningTimeMs += tx.getCountLocked(mStatsType);
            }
            bluetooth.bluetoothPowerMah = bt.getPowerCounter().getCountLocked(mStatsType) / MS_PER_HOUR;
        }
        add(bluetooth);

        BatterySipper cell = new BatterySipper(BatterySipper.DrainType.CELL, null, 0);
        for (int bin = 0; bin < android.telephony.CellSignalStrength.getNumSignalStrengthLevels(); bin++) {
            long ms = stats.getPhoneSignalStrengthTime(bin, mRawRealtimeUs, mStatsType) / 1000;
            cell.usageTimeMs += ms;
            cell.mobileRadioPowerMah += ms * mPowerProfile.getAveragePower("radio.on", bin) / MS_PER_HOUR;
        }
        cell.mobileRadioPowerMah += stats.getPhoneSignalScanningTime(mRawRealtimeUs, mStatsType) / 1000
                * power("radio.scanning") / MS_PER_HOUR;
        add(cell);
    }

    private void addUsage(BatterySipper.DrainType type, long timeMs, double averageMa) {
        BatterySipper s = new BatterySipper(type, null, 0);
        s.usageTimeMs = timeMs;
        s.usagePowerMah = timeMs * averageMa / MS_PER_HOUR;
        add(s);
    }

    private void add(BatterySipper s) {
        s.sumPower();
        mUsageList.add(s);
    }

    private double power(String key) {
        return mPowerProfile.getAveragePower(key);
    }
}
