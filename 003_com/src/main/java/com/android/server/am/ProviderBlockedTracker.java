/*
 * Singleton that keeps a Context and the handler shared with OnePlusStartAppControl, together with
 * blocked-times and allow-duration fields. getInstance creates it on the first call. If
 * construction throws, getInstance returns null and the next call tries again.
 */
package com.android.server.am;

import android.content.Context;
import android.os.Handler;

public class ProviderBlockedTracker {
    //Singleton
    private static ProviderBlockedTracker sInstance;
    private Context mContext;
    private Handler mHandler;
    protected int mBlockedTimes;
    protected int mAllowDuration;

    private static final int DEFAULT_BLOCKED_TIMES = 8;
    private static final int DEFAULT_ALLOW_DURATION = 18000;

    private ProviderBlockedTracker(Context context) {
        mContext = context;
        mHandler = OnePlusStartAppControl.mHandler;

    }

    public static ProviderBlockedTracker getInstance(Context context) {
        if (sInstance == null) {
            try {
                sInstance = new ProviderBlockedTracker(context);
            } catch (Exception e) {
            }
        }
        return sInstance;
    }

}
