/*
 * Declares what the power host calls on its standby-detect hook. The host hands over a Context and
 * its BatteryStatsService, reports screen and deep-idle transitions and battery Intents, and
 * forwards shell commands and dump output.
 */
package com.ixlalor.android.server.power;

import android.content.Context;
import android.content.Intent;
import android.os.ShellCommand;
import com.android.server.am.BatteryStatsService;
import java.io.PrintWriter;

/** The hook surface of StandbyDetect, as its host calls it. */
public interface IStandbyDetect {
    void initInstance(Context context);
    void setInBatteryStatsService(BatteryStatsService inBatteryStatsService);
    /**
     * Takes the shell command text, the output writer and the host's ShellCommand, and returns a
     * boolean for the host.
     */
    boolean shellCommand(String cmd, PrintWriter pw, ShellCommand inShellCommand);
    void updateScreenStatus(boolean screenOn);
    void update1stLightIdleStatus(boolean isUnderDeepIdleStart);
    void resetTimeofDeepIdleStart();
    void enteringDeepIdleLocked();
    void notifyEnterDeepIdle();
    void leavingDeepIdleLocked(boolean isAbortedEnteringIdle);
    void checkIfHitBatteryLowLocked(Intent intent);
    void dumpStandbyStats(PrintWriter pw);
}
