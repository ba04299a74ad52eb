/*
 * Carries a count and a total time for one wakelock, with a copy constructor, descending
 * comparators for sorting map entries, and two string forms.
 */
package com.ralneza.PowerMonitor.wakelock;

import java.util.Comparator;
import java.util.Map;

public class SamplingTimer {
    /**
     * The fields are public and written directly by KernelWakeLock, whose snapshots hold the time
     * in milliseconds.
     */
    public int mCurrentReportedCount;
    public long mCurrentReportedTotalTime;
    
    public SamplingTimer() {
    }
    
    public SamplingTimer(SamplingTimer info) {
        this.mCurrentReportedCount = info.mCurrentReportedCount;
        this.mCurrentReportedTotalTime = info.mCurrentReportedTotalTime;
    }
    
    /**
     * Returns a comparator that orders entries by descending total time for "[kwt]" or by
     * descending count for "[kwc]". Any other mode gives null, which MapsUtils.sort treats as
     * keeping the input order. Equal values compare as 0, so a stable sort keeps their input
     * order.
     */
    public static <K, V extends SamplingTimer> Comparator<Map.Entry<K, V>> getComparator(String mode) {
        Comparator c = null;
        if (mode.equals("[kwt]")) {
            c = new Comparator<Map.Entry<K, V>>() {
                @Override
                public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                    if (o1.getValue().mCurrentReportedTotalTime > 
                        o2.getValue().mCurrentReportedTotalTime) {
                        return -1;
                    } else if (o1.getValue().mCurrentReportedTotalTime < 
                            o2.getValue().mCurrentReportedTotalTime) {
                        return 1;
                    }
                    return 0;
                }
            };
        } else if (mode.equals("[kwc]")) {
            c = new Comparator<Map.Entry<K, V>>() {
                @Override
                public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                    if (o1.getValue().mCurrentReportedCount > 
                        o2.getValue().mCurrentReportedCount) {
                        return -1;
                    } else if (o1.getValue().mCurrentReportedCount < 
                            o2.getValue().mCurrentReportedCount) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
        return c;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Time comes first, then count, so time 150 and count 2 give "150:2".
        str.append(mCurrentReportedTotalTime);
        str.append(":");
        str.append(mCurrentReportedCount);
        return str.toString();
    }
    
    public String toUserWakeLockString() {
        StringBuilder str = new StringBuilder();
        // Integer division by 1000 truncates, so time 2500 and count 3 give "2:3".
        str.append(mCurrentReportedTotalTime / 1000);
        str.append(":");
        str.append(mCurrentReportedCount);
        return str.toString();
    }
}
