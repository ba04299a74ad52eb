/*
 * Wraps android.util.Log so every tag gets a fixed prefix, letting this library's output be
 * filtered together. Debug messages are dropped unless the build type is eng.
 */
package com.samsung.android.lib.dexcontrol.utils;

import android.os.Build;
import android.util.Log;

public class SLog {

    /**
     * Prepended to each caller's tag, so tag "Net" becomes "DexControl__Net".
     */
    private static final String PREFIX = "DexControl__";

    // Debug output is only emitted on engineering builds
    public static void d(String tag, String msg) {
        if ("eng".equals(Build.TYPE)) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

}
