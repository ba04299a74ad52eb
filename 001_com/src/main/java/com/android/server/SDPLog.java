package com.android.server;

import android.util.Slog;

/** The log of the knox sensitive data protection (SDP) code. */
public final class SDPLog {
    private static final String TAG = "SDP";

    private SDPLog() {
    }

    public static void d(String msg) {
        Slog.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Slog.d(TAG, tag + ": " + msg);
    }

    public static void e(String msg, Throwable t) {
        Slog.e(TAG, msg, t);
    }
}
