/*
 * Orders and compares UI46 metrics by elapsed CPU time and maximum memory used, and builds new
 * UI46 snapshots from an ApplicationInformation. The comparator and metricChanged both ignore any
 * pair where either side is not a UI46.
 */
package com.att.iqi;

import com.att.iqi.lib.Metric;
import com.att.iqi.lib.metrics.ui.UI46;

import java.util.Comparator;

/**
 * Compares UI46 metrics.
 *
 */
public class ComparableUI46 {

    /**
     * A comparator implementation for comparing two UI46 objects.
     */
    private final static Comparator<Metric> mSort = new Comparator<Metric>() {
        @Override
        public int compare(Metric lhs, Metric rhs) {
            int result = 0;
            if (lhs instanceof UI46 && rhs instanceof UI46) {
                UI46 left = (UI46)lhs;
                UI46 right = (UI46)rhs;

                // Right minus left puts higher CPU first: left 100, right 250 gives 150, so left
                // sorts after right; equal CPU falls back to memory the same way, and non-UI46
                // pairs stay at 0.
                result = right.getElapsedCpu() - left.getElapsedCpu();
                if (result == 0) { // break the tie
                    result = right.getMaxMemoryUsed() - left.getMaxMemoryUsed();
                }
            }
            return result;
        }
    };

    public Metric.ID getMetricId() {
        return UI46.ID;
    }

    public boolean metricChanged(Metric lhs, Metric rhs) {
        boolean result = false;
        if (lhs instanceof UI46 && rhs instanceof UI46) {
            UI46 left = (UI46)lhs;
            UI46 right = (UI46)rhs;
            result = !(left.getElapsedCpu() == right.getElapsedCpu()
                    && left.getMaxMemoryUsed() == right.getMaxMemoryUsed());
        }
        return result;
    }

    public Comparator<Metric> metricSort() {
        return mSort;
    }

    /**
     * currentUI46 hands back the same reused instance on every call, so it is wrapped in a new
     * UI46 built from it.
     */
    public Metric newMetric(ApplicationInformation appInfo) {
        UI46 ui46 = appInfo.currentUI46();
        return new UI46(ui46);
    }
}
