/*
 * Stand-in for the OEM framework's com.samsung.android.os.SemAffinityControl: pins a thread to CPUs.
 * The kernel's scheduler is not reachable from the host here: this holds the CPU set of each thread.
 */
package com.samsung.android.os;

import android.util.SparseArray;

public class SemAffinityControl {
    private static final SparseArray<int[]> sAffinity = new SparseArray<>();

    /** Returns 0 once the thread's CPUs are set, -1 for no CPU or a bad thread id. */
    public int setAffinity(int tid, int[] cpus) {
        if (tid <= 0 || cpus == null || cpus.length == 0) {
            return -1;
        }
        synchronized (sAffinity) {
            sAffinity.put(tid, cpus.clone());
        }
        return 0;
    }

    public static int[] getAffinity(int tid) {
        synchronized (sAffinity) {
            return sAffinity.get(tid);
        }
    }
}
