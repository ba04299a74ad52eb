/*
 * Stand-in for the OEM framework's com.android.internal.os.MyBatteryStatsHelper: the battery
 * stats helper of the background power controller, which can work out one uid's sipper alone.
 */
package com.android.internal.os;

import android.content.Context;
import android.os.UserHandle;

public class MyBatteryStatsHelper extends BatteryStatsHelper {
    public MyBatteryStatsHelper(Context context, boolean collectBatteryBroadcast, boolean wifiOnly) {
        super(context, collectBatteryBroadcast, wifiOnly);
    }

    /** The sipper of uid from the current stats, or null when the stats hold no such uid. */
    public BatterySipper genSingleBatterySipper(int statsType, int uid) {
        refreshStats(statsType, UserHandle.USER_ALL);
        for (BatterySipper sipper : getUsageList()) {
            if (sipper.drainType == BatterySipper.DrainType.APP && sipper.getUid() == uid) {
                return sipper;
            }
        }
        return null;
    }
}
