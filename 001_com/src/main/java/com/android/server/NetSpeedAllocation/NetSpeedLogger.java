/*
 * Keeps a bounded in-memory history of released speed limits, one formatted NetSpeedStatus line
 * per add, and prints it in dumps. A shared instance comes from getInstance, and the constructor
 * reads persist.log.seclevel once to decide whether dumps show the history.
 */
package com.android.server.NetSpeedAllocation;

import android.os.SystemProperties;
import android.util.LocalLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class NetSpeedLogger {
    public static final int LOG_LOCAL_SIZE = 3000;
    private static NetSpeedLogger sInstance = null;
    /**
     * LocalLog keeps at most 3000 lines and drops the oldest when full.
     */
    private LocalLog mNetSpeedLog = new LocalLog(LOG_LOCAL_SIZE);

    boolean mIsShowingGlobalLog;
    boolean mIsUsed;

    public static NetSpeedLogger getInstance() {
        synchronized (NetSpeedLogger.class) {
            if (sInstance == null) {
                sInstance = new NetSpeedLogger();
            }
            return sInstance;
        }
    }

    public NetSpeedLogger() {
        mIsShowingGlobalLog = "1".equals(SystemProperties.get("persist.log.seclevel", "0"));
        mIsUsed = false;
    }

    public void add(NetSpeedStatus status) {
        if (mIsUsed == false) {
            mIsUsed = true;
        }
        mNetSpeedLog.log(status.dumpNetSpeedStatus());
    }

    public void dumpNetSpeedLogger(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Prints nothing unless the property was "1" at construction and at least one status has
        // been added since.
        if (mIsShowingGlobalLog && mIsUsed) {
            pw.println();
            pw.println("NetSpeedLogger history Log:");
            pw.println("APP name/Start Time/End time/Limited Netspeed/Dropped Package/Dropped Bytes"
                    + "/Command/Limited Reason/Released Reason");
            mNetSpeedLog.dump(null, pw, null);
            pw.println();
        }
    }
}
