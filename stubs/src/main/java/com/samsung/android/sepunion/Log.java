/*
 * Stand-in for the OEM framework's com.samsung.android.sepunion.Log (the log of the OEM's system
 * services); it writes to android.util.Log.
 */
package com.samsung.android.sepunion;

public final class Log {
    private Log() {
    }

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
