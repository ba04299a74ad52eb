/*
 * Keeps a shared list of PIDRecords, guarded by its own lock, and passes each record its CPU time
 * and PSS through report. A HandlerThread started by startTracking runs the sampler, which samples
 * a copy of the list and reposts itself while the handler is set. stopTracking clears the handler
 * under the object's lock, so the repost stops. Registering a record samples it at once, and
 * unregistering samples it once more only when it was in the list.
 */
package com.att.iqi;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Samples the CPU time (/proc/&lt;pid&gt;/stat, user + kernel ticks of 10 ms) and memory (PSS) of
 * the registered processes: every SAMPLE_PERIOD_MS while tracking, and once more when a process is
 * registered or unregistered, so that an app that exits has its last figures.
 */
public class MemAndCPUStats {
    private static final long SAMPLE_PERIOD_MS = 10_000;
    /**
     * Each tick is multiplied by 10 to get milliseconds, so 150 user plus kernel ticks give 1500
     * ms.
     */
    private static final int TICKS_PER_MILLISECOND = 10;
    /**
     * These are the zero-based positions of the user and kernel tick fields after the stat line is
     * split on spaces.
     */
    private static final int STAT_USER_MODE_TICKS_INDEX = 13;
    private static final int STAT_KERNEL_MODE_TICKS_INDEX = 14;

    private final ActivityManager mActivityManager;
    private final List<PIDRecord> mRecords = new ArrayList<>();
    private HandlerThread mThread;
    private Handler mHandler;
    private final Runnable mSampler = new Runnable() {
        @Override
        public void run() {
            sample(snapshot());
            // The check and the repost share the lock with stopTracking, so a sample that runs
            // while tracking stops does not schedule another.
            synchronized (MemAndCPUStats.this) {
                if (mHandler != null) {
                    mHandler.postDelayed(this, SAMPLE_PERIOD_MS);
                }
            }
        }
    };

    public MemAndCPUStats(ActivityManager activityManager) {
        this.mActivityManager = activityManager;
    }

    public void registerPIDRecord(PIDRecord record) {
        synchronized (mRecords) {
            // A duplicate is not added, yet the record is still sampled.
            if (!mRecords.contains(record)) {
                mRecords.add(record);
            }
        }
        sample(List.of(record));
    }

    public void unregisterPIDRecord(PIDRecord record) {
        boolean tracked;
        synchronized (mRecords) {
            tracked = mRecords.remove(record);
        }
        if (tracked) {
            sample(List.of(record));
        }
    }

    public synchronized void startTracking() {
        if (mThread == null) {
            mThread = new HandlerThread("iqi-stats");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            mHandler.post(mSampler);
        }
    }

    public synchronized void stopTracking() {
        if (mThread != null) {
            mHandler.removeCallbacks(mSampler);
            mHandler = null;
            mThread.quitSafely();
            mThread = null;
        }
    }

    private List<PIDRecord> snapshot() {
        synchronized (mRecords) {
            return new ArrayList<>(mRecords);
        }
    }

    private void sample(List<PIDRecord> records) {
        if (records.isEmpty()) {
            return;
        }
        int[] pids = new int[records.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = records.get(i).getPID();
        }
        Debug.MemoryInfo[] memory = mActivityManager.getProcessMemoryInfo(pids);
        for (int i = 0; i < pids.length; i++) {
            // getTotalPss() reports kilobytes.
            long bytes = memory != null && i < memory.length && memory[i] != null ? memory[i].getTotalPss() * 1024L : 0;
            // A missing memory entry reports 0 bytes, and an unreadable stat keeps the record's
            // last CPU total instead of reporting -1.
            int cpu = readCpuTime(pids[i]);
            PIDRecord record = records.get(i);
            record.report(cpu < 0 ? record.getTotalCPUTime() : cpu, bytes);
        }
    }

    /** CPU time in ms of the process, -1 when its stat cannot be read. */
    private static int readCpuTime(int pid) {
        // The path is prefixed by the program.root system property.
        try (BufferedReader r = new BufferedReader(new FileReader(System.getProperty("program.root", "") + "/proc/" + pid + "/stat"))) {
            String line = r.readLine();
            String[] parts = line == null ? new String[0] : line.split(" ");
            // A missing line, or a line with fewer than 15 fields, gives -1.
            if (parts.length <= STAT_KERNEL_MODE_TICKS_INDEX) {
                return -1;
            }
            long ticks = Long.parseLong(parts[STAT_USER_MODE_TICKS_INDEX]) + Long.parseLong(parts[STAT_KERNEL_MODE_TICKS_INDEX]);
            // The product is capped at Integer.MAX_VALUE before the int cast, so a large total
            // does not wrap to a negative value.
            return (int) Math.min(Integer.MAX_VALUE, ticks * TICKS_PER_MILLISECOND);
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
