package com.android.server.wm;

import android.content.ComponentName;
import android.content.Context;

import com.android.server.am.ActivityManagerService;
import com.android.server.am.BatteryStatsService;

import java.io.PrintWriter;

/**
 * The power consumption statistics hooks as the window, battery, power and activity services call
 * them; OpPowerConsumpStats implements it.
 */
public interface IOpPowerConsumpStats {
    /** The order of the packages in a result: by capacity drop, running time or average current. */
    enum OrderType {
        BY_DROP, BY_RUN, BY_AC;

        /** The type whose name matches text (case ignored), or null. */
        public static OrderType fromString(String text) {
            for (OrderType type : values()) {
                if (type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return null;
        }
    }

    boolean init(Context context, WindowManagerService wms, BatteryStatsService battery, ActivityManagerService ams);
    void notifyPkgEvent(ComponentName component, boolean resumed);
    void notifyScreenEvent(Boolean on);
    void notifyBatteryLevelEvent(int level);
    boolean initPlugState(boolean plug, int plugType, boolean isFastCharge);
    void notifyPlugEvent(Boolean plug, int plugType, boolean isFastCharge);
    void notifyFastChargeEvent(boolean isFastCharge);
    void notifyDozeEvent(boolean idle, String reason);
    void dumpDailyPowerFiles(String header, PrintWriter pw);
    void updateLastUserActivityTime(long eventTime, int event, int flags, int uid);
    void registerResetParamListener(OpPowerConsumpStatsInjector.ResetParamListener rl);
    void handleShowOrOccludedChanged(KeyguardController kc, boolean showing, boolean occluded, ActivityTaskSupervisor mSupervisor);
    void notifyBGCMDMReady(StringBuilder sb, boolean forQuickDebug);
    void resetClean(PrintWriter pw);
    void getResult(PrintWriter pw, OrderType orderType);
    void updateScreenState(int newScreenState);
    void dumpPkgStatInfo(String pkgName);
}
