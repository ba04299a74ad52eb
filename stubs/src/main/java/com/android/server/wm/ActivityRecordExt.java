/*
 * Stand-in for the fields that the OEM framework added to ActivityRecord: the refresh rate that the
 * activity asked for and got (raw request, pending and current request, pending and current rate,
 * whether the rate is fixed), its screen compat mode, whether it is a quick reply app, whether it
 * resumed from a notification's remote input draft, and the options of the activity record that
 * started it; and Android R's forceNewConfig (relaunch with a new configuration when next made
 * visible), which Android 15 lacks. Held beside each ActivityRecord for as long as the record lives.
 */
package com.android.server.wm;

import android.app.ActivityOptions;

import java.util.Map;
import java.util.WeakHashMap;

public final class ActivityRecordExt {
    private static final Map<Object, ActivityRecordExt> sExt = new WeakHashMap<>();

    /** The rate asked for by the app, -1 while it asked for none. */
    public int mRawRefreshRate = -1;
    public int mTmpRequestRate = 2;
    public int mRequestRate = 2;
    public int mTmpRefreshRate = 2;
    public int mRefreshRate = 2;
    public boolean mFixedRate;
    public int mAppCompat;
    public boolean mIsQuickReplyApp;
    public boolean mIsNotificationRemoteInputeDraft;
    public ActivityOptions mPendingOptionsFromNewActivityRecord;
    public boolean forceNewConfig;

    /** The OEM fields of the given ActivityRecord. */
    public static ActivityRecordExt of(Object activityRecord) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(activityRecord, k -> new ActivityRecordExt());
        }
    }
}
