package com.android.server.power;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.ShellCommand;
import android.os.SystemClock;
import android.util.Slog;

import com.android.server.am.BatteryStatsService;

import java.io.PrintWriter;

/**
 * Follows the device through standby: screen off, the first light idle, deep idle entered or
 * aborted, and the battery getting low while the screen is off. Records nothing unless enabled.
 */
public class OnePlusStandbyAnalyzer {
    private static final String TAG = "OnePlusStandbyAnalyzer";
    private static final int LOW_BATTERY_LEVEL = 15;

    private final Context mContext;
    private final boolean mEnabled;
    private BatteryStatsService mBatteryStatsService;

    private boolean mScreenOn = true;
    private long mScreenOffTime;
    private long mFirstLightIdleDelay = -1;
    private long mDeepIdleStartTime;
    private long mDeepIdleEnterTime;
    private long mDeepIdleTotal;
    private int mDeepIdleCount;
    private int mDeepIdleAborted;
    private int mLowBatteryHits;

    public OnePlusStandbyAnalyzer(Context context, boolean enable) {
        mContext = context;
        mEnabled = enable;
    }

    public void setInBatteryStatsService(BatteryStatsService batteryStatsService) {
        mBatteryStatsService = batteryStatsService;
    }

    /** A screen-off starts a new standby period; a screen-on ends it. */
    public synchronized void updateScreenStatus(boolean screenOn) {
        if (!mEnabled || screenOn == mScreenOn) {
            return;
        }
        mScreenOn = screenOn;
        if (!screenOn) {
            mScreenOffTime = SystemClock.elapsedRealtime();
            mFirstLightIdleDelay = -1;
            mDeepIdleStartTime = 0;
        }
    }

    /** Notes how long after screen-off the first light idle came, and when deep idle starts. */
    public synchronized void update1stLightIdleStatus(boolean isUnderDeepIdleStart) {
        if (!mEnabled || mScreenOn) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (mFirstLightIdleDelay < 0) {
            mFirstLightIdleDelay = now - mScreenOffTime;
        }
        if (isUnderDeepIdleStart && mDeepIdleStartTime == 0) {
            mDeepIdleStartTime = now;
        }
    }

    public synchronized void resetTimeofDeepIdleStart() {
        mDeepIdleStartTime = 0;
    }

    public synchronized void enteringDeepIdleLocked() {
        if (mEnabled) {
            mDeepIdleEnterTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void notifyEnterDeepIdle() {
        if (mEnabled) {
            mDeepIdleCount++;
        }
    }

    /** Adds the time spent in deep idle; an aborted entry only counts. */
    public synchronized void leavingDeepIdleLocked(boolean isAbortedEnteringIdle) {
        if (!mEnabled) {
            return;
        }
        if (isAbortedEnteringIdle) {
            mDeepIdleAborted++;
        } else if (mDeepIdleEnterTime > 0) {
            mDeepIdleTotal += SystemClock.elapsedRealtime() - mDeepIdleEnterTime;
        }
        mDeepIdleEnterTime = 0;
    }

    /** Counts a battery change at or below 15 % while the screen is off. */
    public synchronized void checkIfHitBatteryLowLocked(Intent intent) {
        if (!mEnabled || mScreenOn) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        if (level >= 0 && level <= LOW_BATTERY_LEVEL) {
            mLowBatteryHits++;
            Slog.w(TAG, "battery low in standby: " + level);
        }
    }

    /** "standby" prints the stats; other commands are not this analyzer's. */
    public boolean shellCommand(String cmd, PrintWriter pw, ShellCommand shell) {
        if (!"standby".equals(cmd)) {
            return false;
        }
        dumpStandbyStats(pw);
        return true;
    }

    public synchronized void dumpStandbyStats(PrintWriter pw) {
        if (!mEnabled) {
            pw.println("standby detect disabled");
            return;
        }
        pw.println("screenOn=" + mScreenOn + " firstLightIdleDelay=" + mFirstLightIdleDelay
                + " deepIdleCount=" + mDeepIdleCount + " deepIdleAborted=" + mDeepIdleAborted
                + " deepIdleTotal=" + mDeepIdleTotal + " lowBatteryHits=" + mLowBatteryHits);
    }
}
