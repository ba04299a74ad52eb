package com.android.server.wifioffload;

import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;

/** Keeps the last entries of the offload checks for dump. */
class WifiOffloadLogger {
    private static final String TAG = "WifiOffloadLogger";
    private final int mCapacity;
    private final boolean mTimeStamped;
    private final ArrayDeque<String> mEntries = new ArrayDeque<String>();

    /** Holds at most capacity entries; timeStamped prefixes each with the time it was logged. */
    WifiOffloadLogger(int capacity, boolean timeStamped) {
        mCapacity = capacity;
        mTimeStamped = timeStamped;
    }

    synchronized void logString(String log) {
        if (mEntries.size() == mCapacity) {
            mEntries.removeFirst();
        }
        mEntries.addLast(mTimeStamped
                ? new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()) + " " + log : log);
    }

    /** Writes the entries to the log, oldest first; clear drops them afterwards. */
    synchronized void logLastDiscourse(boolean clear) {
        for (String entry : mEntries) {
            Log.i(TAG, entry);
        }
        if (clear) {
            mEntries.clear();
        }
    }

    synchronized void logLastDiscourse(PrintWriter pw, String prefix) {
        for (String entry : mEntries) {
            pw.println(prefix + entry);
        }
    }
}
