/*
 * Stand-in for the OEM framework's HighPowerApp: an app that the high-power detector reports as
 * draining the battery in the background.
 */
package com.ixlalor.highpower;

public class HighPowerApp {
    public final String pkgName;
    public final int uid;
    /** How far the day's background drain is over the app's criterion (at least 1). */
    public final int powerLevel;
    public final double bgPowerMah;

    public HighPowerApp(String pkgName, int uid, int powerLevel, double bgPowerMah) {
        this.pkgName = pkgName;
        this.uid = uid;
        this.powerLevel = powerLevel;
        this.bgPowerMah = bgPowerMah;
    }
}
