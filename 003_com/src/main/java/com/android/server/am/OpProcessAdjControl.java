/*
 * Caps the adj value of processes named in two string-array resources. Important processes are
 * capped at 400, and foreground processes at ProcessList.FOREGROUND_APP_ADJ. init loads both name
 * sets once. The two lookup methods return the incoming adj unchanged for any process not in the
 * matching set, and for every process before init has run.
 */
package com.android.server.am;

import android.content.Context;
import android.os.Build;
import android.util.Slog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class OpProcessAdjControl implements IOpProcessAdjControl {

    private static final String TAG = "OpProcessAdjControl";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;

    /**
     * Exact process-name sets, null until init fills them from the resources.
     */
    private HashSet<String> mOemImportantProcesses;
    private HashSet<String> mOemForegroundProcesses;

    @Override
    public void init(Context context) {
        if (DEBUG_ONEPLUS) Slog.d(TAG, "init");
        mOemImportantProcesses = new HashSet<String>(Arrays.asList(context.getResources()
                .getStringArray(84017183)));
        mOemForegroundProcesses = new HashSet<String>(Arrays.asList(context.getResources()
                .getStringArray(84017182)));
        // Logging happens only on debuggable builds; each name is followed by ", ", so the line
        // ends with a trailing separator.
        if (DEBUG_ONEPLUS) {
            Iterator<String> it = mOemImportantProcesses.iterator();
            StringBuilder sb = new StringBuilder();
            sb.append("OEM important processes: ");
            while (it.hasNext()) {
                sb.append(it.next() + ", ");
            }
            Slog.d(TAG, sb.toString());

            it = mOemForegroundProcesses.iterator();
            sb = new StringBuilder();
            sb.append("OEM foreground processes: ");
            while (it.hasNext()) {
                sb.append(it.next() + ", ");
            }
            Slog.d(TAG, sb.toString());
        }
    }

    @Override
    public int forImportant(String procName, int curAdj) {
        // A value is only ever lowered: curAdj 900 becomes 400, while 200 stays 200.
        if (mOemImportantProcesses != null && mOemImportantProcesses.contains(procName)) {
            if (curAdj > 400) {
                return 400;
            }
        }

        return curAdj;
    }

    @Override
    public int forForeground(String procName, int curAdj) {
        if (mOemForegroundProcesses != null && mOemForegroundProcesses.contains(procName)) {
            // Same rule as forImportant, with the foreground adj as the ceiling instead of 400.
            if (curAdj > ProcessList.FOREGROUND_APP_ADJ) {
                return ProcessList.FOREGROUND_APP_ADJ;
            }
        }

        return curAdj;
    }
}
