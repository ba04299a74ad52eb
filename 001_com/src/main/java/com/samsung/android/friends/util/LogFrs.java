package com.samsung.android.friends.util;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Locale;

/**
 * Logging of the friends service. Each level method formats its message (String.format with the
 * arguments, the plain text without them), logs it under "FRS_" + tag and returns it, so callers can
 * keep it in the service's Logger too.
 */
public final class LogFrs {
    private static final String PREFIX = "FRS_";
    /** ro.debug_level value of a mid debug level build. */
    private static final String DEBUG_LEVEL_MID = "0x494d";

    private LogFrs() {
    }

    public static String getMsg(String fmt, Object... args) {
        if (fmt == null) {
            return "";
        }
        return args == null || args.length == 0 ? fmt : String.format(Locale.US, fmt, args);
    }

    public static String v(String tag, String fmt, Object... args) {
        String msg = getMsg(fmt, args);
        Log.v(PREFIX + tag, msg);
        return msg;
    }

    public static String d(String tag, String fmt, Object... args) {
        String msg = getMsg(fmt, args);
        Log.d(PREFIX + tag, msg);
        return msg;
    }

    public static String i(String tag, String fmt, Object... args) {
        String msg = getMsg(fmt, args);
        Log.i(PREFIX + tag, msg);
        return msg;
    }

    public static String w(String tag, String fmt, Object... args) {
        String msg = getMsg(fmt, args);
        Log.w(PREFIX + tag, msg);
        return msg;
    }

    public static String e(String tag, String fmt, Object... args) {
        String msg = getMsg(fmt, args);
        Log.e(PREFIX + tag, msg);
        return msg;
    }

    public static void printThrowableStackTrace(Throwable t) {
        Log.w(PREFIX + "LogFrs", Log.getStackTraceString(t));
    }

    public static boolean isDebugLogLevel() {
        return Log.isLoggable(PREFIX + "LogFrs", Log.DEBUG);
    }

    public static boolean isRoDebugLevelMid() {
        return DEBUG_LEVEL_MID.equalsIgnoreCase(SystemProperties.get("ro.debug_level", ""));
    }

    /**
     * Package names and other identifying text as they may be logged: whole on debuggable or mid
     * debug level builds, else only the first and last character around its length.
     */
    public static String getSafe(String s) {
        if (s == null || Build.IS_DEBUGGABLE || isRoDebugLevelMid() || s.length() <= 2) {
            return s;
        }
        return s.charAt(0) + "(" + (s.length() - 2) + ")" + s.charAt(s.length() - 1);
    }
}
