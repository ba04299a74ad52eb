/*
 * Stand-in for the OEM class com.android.internal.app.MemDumpInfo: one process of the activity
 * manager's memory dump (IActivityManager.getDumpProcessMemoryInfo): its name, pid, PSS and
 * swapped-out PSS in KB.
 */
package com.android.internal.app;

public class MemDumpInfo {
    public String procName;
    public int pid;
    public long pss;
    public long swap_out;

    public MemDumpInfo(String procName, int pid, long pss, long swapOut) {
        this.procName = procName;
        this.pid = pid;
        this.pss = pss;
        this.swap_out = swapOut;
    }
}
