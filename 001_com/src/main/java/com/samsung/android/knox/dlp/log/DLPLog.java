package com.samsung.android.knox.dlp.log;

import android.util.Log;

/** Logging of the DLP code: each message goes to the system log under its caller's tag. */
public final class DLPLog {
    private DLPLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
