package com.att.iqi;

import android.util.Log;

/** Logging of the IQI metric sources, under the tag "IQI"; callers check isLoggingEnabled first. */
public final class LogUtil {
    private static final String TAG = "IQI";

    private LogUtil() {
    }

    public static boolean isLoggingEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    public static void logw(String msg) {
        Log.w(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    public static void loge(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
