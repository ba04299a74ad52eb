/*
 * Stand-in for the secure timer's native library (the arcounter_* JNI calls of SecureTimerService)
 * and the tamper-resistant counter in the secure element / TrustZone behind it. The counter keeps
 * a reference time in seconds that only runs forward with the monotonic clock, whatever the wall
 * clock is set to, and up to 16 timers (indices 1..16) on it. Calls that return data give
 * {returnCode, index, alarmState, nextTick, referenceTime, remainingTime, timerTime} (times in
 * seconds). Codes: 0 success, 1 already initialized, 2 not initialized, 3 failed, -2 no timer.
 */
package com.samsung.android.knox.securetimer;

import android.os.SystemClock;

public final class SecureTimerCounter {
    private static final int MAX_TIMERS = 16;
    private static final long MAX_TICK = 24 * 60 * 60;
    private static boolean sEnabled;
    private static long sReferenceBase;
    private static long sElapsedBase;
    private static final long[] sExpiry = new long[MAX_TIMERS + 1];

    private SecureTimerCounter() {
    }

    private static long now() {
        return sReferenceBase + (SystemClock.elapsedRealtime() - sElapsedBase) / 1000;
    }

    private static long[] result(int code, int index, long alarmState, long nextTick, long remaining, long timerTime) {
        return new long[] {code, index, alarmState, nextTick, sEnabled ? now() : 0, remaining, timerTime};
    }

    private static boolean valid(byte index) {
        return index >= 1 && index <= MAX_TIMERS && sExpiry[index] != 0;
    }

    /** Starts the counter at the given wall-clock time (ms). */
    public static synchronized int enableCounter(long timeMs) {
        if (sEnabled) {
            return 1;
        }
        sReferenceBase = timeMs / 1000;
        sElapsedBase = SystemClock.elapsedRealtime();
        java.util.Arrays.fill(sExpiry, 0);
        sEnabled = true;
        return 0;
    }

    public static synchronized int disableCounter() {
        if (!sEnabled) {
            return 2;
        }
        sEnabled = false;
        java.util.Arrays.fill(sExpiry, 0);
        return 0;
    }

    /** The wall clock was set: the counter keeps its own time. */
    public static synchronized long[] changeTime(long timeMs, byte flag) {
        return result(sEnabled ? 0 : 2, 0, 0, 0, 0, 0);
    }

    public static synchronized long[] getRefTime() {
        return result(sEnabled ? 0 : 2, 0, 0, 0, 0, 0);
    }

    /** Sets a timer that fires after the given ms; its index, or returnCode 3 when all are taken. */
    public static synchronized long[] setTimer(long timeMs, byte flag) {
        if (!sEnabled) {
            return result(2, 0, 0, 0, 0, 0);
        }
        for (int i = 1; i <= MAX_TIMERS; i++) {
            if (sExpiry[i] == 0) {
                sExpiry[i] = now() + Math.max(1, (timeMs + 999) / 1000);
                return result(0, i, 0, 0, 0, sExpiry[i]);
            }
        }
        return result(3, 0, 0, 0, 0, 0);
    }

    public static synchronized long[] getRemainTime(byte index, byte flag) {
        if (!sEnabled || !valid(index)) {
            return result(sEnabled ? -2 : 2, index, 0, 0, 0, 0);
        }
        return result(0, index, 0, 0, Math.max(0, sExpiry[index] - now()), sExpiry[index]);
    }

    public static synchronized long[] getTimer(byte index, byte flag) {
        return getRemainTime(index, flag);
    }

    public static synchronized int cancelTimer(byte index) {
        if (!sEnabled || !valid(index)) {
            return sEnabled ? -2 : 2;
        }
        sExpiry[index] = 0;
        return 0;
    }

    public static synchronized int storeRtcTime(long timeMs) {
        return sEnabled ? 0 : 2;
    }

    /**
     * Fires the timers that are due: bit k-1 of alarmState stands for index k, and those timers
     * are freed. nextTick is the seconds until the next timer is due (a day at most).
     */
    public static synchronized long[] updateTick() {
        if (!sEnabled) {
            return result(2, 0, 0, 0, 0, 0);
        }
        long now = now();
        long alarmState = 0;
        long nextTick = MAX_TICK;
        for (int i = 1; i <= MAX_TIMERS; i++) {
            if (sExpiry[i] == 0) {
                continue;
            }
            if (sExpiry[i] <= now) {
                alarmState |= 1L << (i - 1);
                sExpiry[i] = 0;
            } else {
                nextTick = Math.min(nextTick, sExpiry[i] - now);
            }
        }
        return result(0, 0, alarmState, nextTick, 0, 0);
    }
}
