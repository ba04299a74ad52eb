package com.samsung.android.knox.analytics;

import android.util.Log;

/**
 * Stand-in for the knox SDK's KnoxAnalytics, which uploads usage events to the maker's analytics
 * service. That service is not here: events are written to the log only.
 */
public final class KnoxAnalytics {
    private static final String TAG = "KnoxAnalytics";

    private KnoxAnalytics() {
    }

    public static void log(KnoxAnalyticsData data) {
        if (data != null) {
            Log.d(TAG, data.toString());
        }
    }
}
