package com.android.internal.os;

import android.os.BatteryStats;

/**
 * Stand-in for Android's BatterySipper, which Android 15 dropped: the power one consumer (an app,
 * a user or a piece of hardware) drew, as BatteryStatsHelper works it out. Only the members that
 * the project's callers use.
 */
public class BatterySipper implements Comparable<BatterySipper> {
    public enum DrainType {
        AMBIENT_DISPLAY, APP, BLUETOOTH, CAMERA, CELL, FLASHLIGHT, IDLE, MEMORY, OVERCOUNTED,
        PHONE, SCREEN, UNACCOUNTED, USER, WIFI
    }

    public DrainType drainType;
    public BatteryStats.Uid uidObj;
    public int userId;
    public String packageWithHighestDrain;

    public long usageTimeMs;
    public long cpuTimeMs;
    public long cpuFgTimeMs;
    public long gpsTimeMs;
    public long wifiRunningTimeMs;
    public long bluetoothRunningTimeMs;
    public long wakeLockTimeMs;

    public double totalPowerMah;
    public double usagePowerMah;
    public double cpuPowerMah;
    public double gpsPowerMah;
    public double wifiPowerMah;
    public double bluetoothPowerMah;
    public double mobileRadioPowerMah;
    public double sensorPowerMah;
    public double wakeLockPowerMah;
    public double cameraPowerMah;
    public double flashlightPowerMah;
    public double audioPowerMah;
    public double videoPowerMah;

    public BatterySipper(DrainType drainType, BatteryStats.Uid uid, double value) {
        this.drainType = drainType;
        this.uidObj = uid;
        this.totalPowerMah = value;
    }

    public int getUid() {
        return uidObj == null ? 0 : uidObj.getUid();
    }

    /** Adds up the parts into totalPowerMah and returns it. */
    public double sumPower() {
        totalPowerMah = usagePowerMah + cpuPowerMah + gpsPowerMah + wifiPowerMah + bluetoothPowerMah
                + mobileRadioPowerMah + sensorPowerMah + wakeLockPowerMah + cameraPowerMah
                + flashlightPowerMah + audioPowerMah + videoPowerMah;
        return totalPowerMah;
    }

    /** Largest drain first. */
    @Override
    public int compareTo(BatterySipper other) {
        return Double.compare(other.totalPowerMah, totalPowerMah);
    }
}
