/*
 * Writes dump-style text about running processes and battery statistics into a caller's
 * StringBuilder, using the ActivityManagerService and BatteryStatsService handed to initInstance.
 * Both dump methods need initInstance to run first; until then they log an error and append
 * nothing.
 */
package com.android.server.am;

import android.util.Slog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BatteryOutlier implements IBatteryOutlier{
    private static final String TAG = "BatteryOutlier";

    private BatteryStatsService mBatteryStatsService;
    private ActivityManagerService mAms;

    public BatteryOutlier(){ }

    @Override
    public void initInstance(ActivityManagerService ams, BatteryStatsService bs) {
        mAms = ams;
        mBatteryStatsService = bs;
    }

    @Override
    public void getPidMap(StringBuilder sb) {
        if(mAms != null) {
            // The pid map's own lock is held while iterating so the indices stay valid. The header
            // goes before the first entry only, and a trailing newline is always added. For
            // example, pids 100 and 200 give "  PID mappings:\n    PID #100: …\n    PID #200:
            // …\n", while an empty map gives just "\n".
            synchronized(mAms.mPidsSelfLocked) {
                boolean needSep = false;
                for (int i=0; i<mAms.mPidsSelfLocked.size(); i++) {
                    mAms.mPidsSelfLocked.valueAt(i);
                    if (!needSep) {
                        sb.append("  PID mappings:");
                        needSep = true;
                    }
                    sb.append('\n');
                    sb.append("    PID #");
                    sb.append(mAms.mPidsSelfLocked.keyAt(i));
                    sb.append(": ");
                    sb.append(mAms.mPidsSelfLocked.valueAt(i));
                }
                sb.append('\n');
            }
        } else {
            Slog.e(TAG, "mAms is still null");
        }
    }

    @Override
    public void dumpBatteryStats(StringBuilder sb, String[] parts) {
        if(mBatteryStatsService != null) {
            StringWriter sw = null;
            PrintWriter pw = null;
            // Output is captured into a StringWriter, and a null file descriptor is passed. If
            // dump throws, the text written before the exception is still appended after pw is
            // closed.
            try {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                mBatteryStatsService.dump(null, pw, parts);
            } catch (Exception e) {
                Slog.e(TAG, "Error when mBatteryStatsService.dump: " + e);
                e.printStackTrace();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
            sb.append(sw.toString());
        } else {
            Slog.e(TAG, "mBatteryStatsService is still null");
        }
    }
}
