/*
 * Sends enterprise log messages to the registered Logger objects, and each logger decides by
 * priority whether it takes a message. Loggers are added and removed at run time and are unique by
 * loggerName. The d, i, w and e methods all pass through one private log method, which appends a
 * stack trace when a Throwable is given.
 */
package com.android.server.enterprise.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The enterprise log: each message goes to every logger an admin enabled (console, file); with
 * none enabled nothing is written.
 */
public final class Log {
    /**
     * Copy-on-write, so logging threads can iterate without locks while loggers are added or
     * removed.
     */
    private static final List<Logger> LOGGERS = new CopyOnWriteArrayList<>();
    private static final String[] PRIORITY_NAMES = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    private Log() {
    }

    public static void addLogger(Logger logger) {
        // A second logger whose name is already present is dropped silently.
        if (logger != null && getLogger(logger.loggerName) == null) {
            LOGGERS.add(logger);
        }
    }

    public static void removeLogger(Logger logger) {
        if (logger != null) {
            // Flushed first so that its buffered messages are written before it leaves the list.
            logger.flush();
            LOGGERS.remove(logger);
        }
    }

    /** The added logger of that name, or null. */
    public static Logger getLogger(String name) {
        for (Logger logger : LOGGERS) {
            if (logger.loggerName.equals(name)) {
                return logger;
            }
        }
        return null;
    }

    /** The name of an android.util.Log priority (2 VERBOSE ... 7 ASSERT). */
    public static String stringValueOf(int priority) {
        // Example: 4 (INFO) gives PRIORITY_NAMES[2] = "INFO"; 9 lies outside 2..7 and gives "9".
        return priority >= 2 && priority <= 7 ? PRIORITY_NAMES[priority - 2] : String.valueOf(priority);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // Skips building the stack trace text when no logger would receive it.
        if (LOGGERS.isEmpty()) {
            return;
        }
        String text = tr == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(tr);
        for (Logger logger : LOGGERS) {
            if (logger.isLoggable(priority)) {
                logger.log(priority, tag, text);
            }
        }
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(android.util.Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(android.util.Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(android.util.Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(android.util.Log.ERROR, tag, msg, tr);
    }
}
