/*
 * Stand-in for the OEM framework's com.samsung.android.os.SemDvfsManager: a CPU frequency boost
 * (dynamic voltage and frequency scaling) request. The kernel's DVFS is not reachable here: the
 * supported frequencies come from the cpufreq node below the program root, and a boost is held as
 * state until its time runs out.
 */
package com.samsung.android.os;

import android.content.Context;
import android.os.SystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class SemDvfsManager {
    private final String mName;
    private int mValue;
    private long mHeldUntil;

    private SemDvfsManager(String name) {
        mName = name;
    }

    public static SemDvfsManager createInstance(Context context, String name, int type) {
        return new SemDvfsManager(name);
    }

    public static SemDvfsManager createInstance(Context context, String name, int type, int option) {
        return new SemDvfsManager(name);
    }

    /** Available frequencies in kHz, ascending; empty when the node is missing. */
    public int[] getSupportedFrequency() {
        try {
            String s = new String(Files.readAllBytes(Paths.get(System.getProperty("program.root", "")
                    + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies"))).trim();
            return s.isEmpty() ? new int[0] : Arrays.stream(s.split("\\s+")).mapToInt(Integer::parseInt).sorted().toArray();
        } catch (Exception e) {
            return new int[0];
        }
    }

    /** The supported frequency nearest above the given share of the highest one, 0 when none. */
    public int getApproximateFrequencyByPercent(double percent) {
        int[] freqs = getSupportedFrequency();
        if (freqs.length == 0) {
            return 0;
        }
        double target = freqs[freqs.length - 1] * percent;
        for (int f : freqs) {
            if (f >= target) {
                return f;
            }
        }
        return freqs[freqs.length - 1];
    }

    public void setDvfsValue(int value) {
        mValue = value;
    }

    public synchronized void acquire() {
        mHeldUntil = Long.MAX_VALUE;
    }

    public synchronized void acquire(int timeoutMs) {
        mHeldUntil = SystemClock.uptimeMillis() + timeoutMs;
    }

    public synchronized void release() {
        mHeldUntil = 0;
    }

    /** Reads the named boost's settings again (none are kept outside this object). */
    public void update(Context context, String name) {
    }

    public synchronized boolean isHeld() {
        return SystemClock.uptimeMillis() < mHeldUntil;
    }
}
