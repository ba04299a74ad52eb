package com.android.server.am;

import android.os.Trace;
import android.util.Slog;

import java.io.PrintWriter;

/**
 * The log of the broadcast dispatch classes. debug() and the trace sections only run while the
 * debug switch is on ("dumpsys activity vipbroadcast debug_on"); d/i/e always log.
 */
public final class Slogger {
    /** True while the debug switch is on. */
    public static volatile boolean debugBroadcast = false;

    private Slogger() {
    }

    public static void d(String tag, String msg) {
        Slog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Slog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Slog.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugBroadcast) {
            Slog.d(tag, msg);
        }
    }

    public static void debugTraceBegin(String name) {
        if (debugBroadcast) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, name);
        }
    }

    public static void debugTraceEnd() {
        if (debugBroadcast) {
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
    }

    /** Turns the debug switch on for "debug_on", off for anything else. */
    public static void switchOMMLog(PrintWriter pw, String switcher) {
        debugBroadcast = "debug_on".equals(switcher);
        pw.println("vip broadcast debug switch is " + (debugBroadcast ? "on" : "off"));
    }
}
