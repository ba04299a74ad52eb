/*
 * Keeps the newest 100 timestamped lines in memory and prints them on dump.
 */
package com.samsung.android.friends.common;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import com.samsung.android.friends.util.LogFrs;

/** The friends service's history of notable events, the last MAX_LINES of them, shown by dump. */
public class Logger {
    private static final int MAX_LINES = 100;

    private final ArrayDeque<String> mLines = new ArrayDeque<>();

    /**
     * The message is passed as the format with no arguments, so getMsg returns it as is and a % in
     * it isn't parsed.
     */
    public void append(String msg) {
        append(System.currentTimeMillis(), msg);
    }

    public void append(long timeMillis, String fmt, Object... args) {
        // A fresh formatter per call, since SimpleDateFormat instances aren't thread-safe and the
        // lock below doesn't cover this line.
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis)) + " "
                + LogFrs.getMsg(fmt, args);
        synchronized (mLines) {
            if (mLines.size() == MAX_LINES) {
                mLines.removeFirst();
            }
            mLines.addLast(line);
        }
    }

    public void dump(PrintWriter pw) {
        synchronized (mLines) {
            for (String line : mLines) {
                pw.println(line);
            }
        }
    }
}
