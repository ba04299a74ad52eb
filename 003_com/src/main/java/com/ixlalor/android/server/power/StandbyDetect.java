/*
 * Forwards screen, light and deep idle, low-battery, shell and dump events to one standby analyzer
 * created by initInstance, adding no logic of its own. The analyzer sits in a static field, so all
 * instances share whichever one was created last. Every forwarding method except
 * setInBatteryStatsService skips the call while the analyzer is still null, so initInstance must
 * run before that method.
 */
package com.ixlalor.android.server.power;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ShellCommand;

import com.android.server.am.BatteryStatsService;
import com.android.server.power.OnePlusStandbyAnalyzer;

import java.io.PrintWriter;

public class StandbyDetect implements IStandbyDetect {

    private static final String TAG = "StandbyDetect";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;

    private static OnePlusStandbyAnalyzer mOnePlusStandbyAnalyzer = null;

    /**
     * Never changed in this class, so the analyzer is always constructed with this flag false.
     */
    private boolean mEnablePowerStandbyDetect = false;

    public void initInstance(Context context) {
        // A second call replaces the shared analyzer for every instance, not just this one.
        mOnePlusStandbyAnalyzer = new OnePlusStandbyAnalyzer(context, mEnablePowerStandbyDetect);
    }

    public void setInBatteryStatsService(BatteryStatsService inBatteryStatsService) {
        // Unlike the other methods this has no null check, so calling it before initInstance
        // throws NullPointerException.
        mOnePlusStandbyAnalyzer.setInBatteryStatsService(inBatteryStatsService);
    }

    public boolean shellCommand(String cmd, PrintWriter pw, ShellCommand inShellCommand) {
        if (mOnePlusStandbyAnalyzer != null) {
            return mOnePlusStandbyAnalyzer.shellCommand(cmd, pw, inShellCommand);
        }

        // false tells the caller the command was not handled, which is also the result before
        // initInstance has run.
        return false;
    }

    public void updateScreenStatus(boolean screenOn) {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.updateScreenStatus(screenOn);
        }
    }

    public void update1stLightIdleStatus(boolean isUnderDeepIdleStart) {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.update1stLightIdleStatus(isUnderDeepIdleStart);
        }
    }

    public void resetTimeofDeepIdleStart() {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.resetTimeofDeepIdleStart();
        }
    }

    public void enteringDeepIdleLocked() {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.enteringDeepIdleLocked();
        }
    }

    public void notifyEnterDeepIdle() {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.notifyEnterDeepIdle();
        }
    }

    public void leavingDeepIdleLocked(boolean isAbortedEnteringIdle) {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.leavingDeepIdleLocked(isAbortedEnteringIdle);
        }
    }

    public void checkIfHitBatteryLowLocked(Intent intent) {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.checkIfHitBatteryLowLocked(intent);
        }
    }

    public void dumpStandbyStats(PrintWriter pw) {
        if (mOnePlusStandbyAnalyzer != null) {
            mOnePlusStandbyAnalyzer.dumpStandbyStats(pw);
        }
    }

}
