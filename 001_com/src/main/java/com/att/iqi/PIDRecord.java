package com.att.iqi;

/**
 * One process of a tracked application: its pid, whether it still runs, and the CPU time and
 * largest memory use that MemAndCPUStats last reported for it.
 */
public class PIDRecord {
    private final int mPid;
    private volatile boolean mIsAlive = true;
    private volatile int mTotalCPUTime;
    private volatile long mMaxReportedMemory;

    public PIDRecord(int pid) {
        this.mPid = pid;
    }

    public int getPID() {
        return mPid;
    }

    public boolean isAlive() {
        return mIsAlive;
    }

    public void setIsAlive(boolean isAlive) {
        this.mIsAlive = isAlive;
    }

    /** Total CPU time of the process in ms, as last sampled. */
    public int getTotalCPUTime() {
        return mTotalCPUTime;
    }

    /** The largest memory use (bytes) sampled so far. */
    public long getMaxReportedMemory() {
        return mMaxReportedMemory;
    }

    void report(int totalCPUTime, long memory) {
        mTotalCPUTime = totalCPUTime;
        mMaxReportedMemory = Math.max(mMaxReportedMemory, memory);
    }
}
