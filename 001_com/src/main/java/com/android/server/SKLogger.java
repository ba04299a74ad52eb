/*
 * Sends each message to logcat at info level and appends a timestamped line, plus any stack trace,
 * to a file. There is one shared instance, and logAll is synchronized on it, so lines from
 * concurrent callers do not interleave in the file.
 */
package com.android.server;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Service Keeper / SEAMS log: each line goes to logcat and is appended to
 * /data/misc/audit/sk.log, which SEAMService.getSEAMSLog hands to the admin.
 */
public final class SKLogger {
    static final String SK_LOG = "/data/misc/audit/sk.log";
    private static final SKLogger sLogger = new SKLogger();

    private SKLogger() {
    }

    public static SKLogger getLogger() {
        return sLogger;
    }

    public void logAll(String tag, String msg) {
        logAll(tag, msg, null);
    }

    public synchronized void logAll(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
        // The file is opened in append mode on each call and closed by try-with-resources. An
        // IOException only logs a warning, so a write failure never reaches the caller.
        try (PrintWriter out = new PrintWriter(new FileWriter(System.getProperty("program.root", "") + SK_LOG, true))) {
            out.println(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()) + " " + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.w("SKLogger", "cannot write " + SK_LOG + ": " + e.getMessage());
        }
    }
}
