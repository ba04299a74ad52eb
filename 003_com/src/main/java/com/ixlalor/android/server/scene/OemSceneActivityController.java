/*
 * Keeps a bitmask of activity-launch modes that remote start and stop actions switch on and off,
 * and answers whether an activity may launch under that mask. Start and stop on the remote action
 * set or clear the allow-white bit under mLock, and config can add package names to the zen-mode
 * white list held in ZenModeObserver. The static canActivityGo lets activities through until an
 * instance exists; after that the allow-all bit lets all through, and the allow-white bit alone
 * limits launches to listed packages plus the settings FallbackHome activity.
 */
package com.ixlalor.android.server.scene;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ixlalor.core.oimc.IOIMCRemoteAction;

public class OemSceneActivityController {
    public static final String TAG = "OemSceneActivityController";
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private Context mContext;
    private ContentResolver mResolver;
    private Handler mHandler = new Handler();

    public static enum ActivityMode {
        ALLOW_ALL, ALLOW_WHITE, BASE
    }

    /**
     * Each mode maps to one bit by its enum ordinal: ALLOW_ALL is bit 0 (value 1) and ALLOW_WHITE
     * is bit 1 (value 2); BASE gets no mask here.
     */
    private static final int AMODE_ALLOWALL = 1 << ActivityMode.ALLOW_ALL.ordinal();
    private static final int AMODE_ALLOWWHITE = 1 << ActivityMode.ALLOW_WHITE.ordinal();

    /**
     * Starts at 0, so no bit is set and canActivityGoInModes allows every launch; volatile lets
     * that check read the latest value without taking mLock.
     */
    private volatile int activityMode = 0;

    private Object mLock = new Object();

    private static OemSceneActivityController sInstance = null;

    public static OemSceneActivityController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneActivityController(context);
        }
        return sInstance;
    }

    public OemSceneActivityController(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
        synchronized (mLock) {
            activityMode = 0;
        }
    }

    private static AllowWhiteActivity mAllowWhiteActivity;

    public AllowWhiteActivity getAllowWhiteActivity() {
        if (mAllowWhiteActivity == null) {
            mAllowWhiteActivity = new AllowWhiteActivity();
        }
        return mAllowWhiteActivity;
    }

    public class AllowWhiteActivity extends IOIMCRemoteAction.Stub {
        @Override
        public int onStart(String[] args) {
            if (DEBUG) Log.d(TAG, "[scene] AllowWhiteActivity: start");
            updateActivityMode(ActivityMode.ALLOW_WHITE.ordinal(), true);
            return 0;
        }

        @Override
        public int onStop(String[] args) {
            if (DEBUG) Log.d(TAG, "[scene] AllowWhiteActivity: stop");
            updateActivityMode(ActivityMode.ALLOW_WHITE.ordinal(), false);
            return 0;
        }

        @Override
        public int onConfig(String config) {
            if (DEBUG) Log.d(TAG, "[scene] AllowWhiteActivity: config " + config);
            // String.valueOf turns a null config into the text "null", so split never gets null;
            // only input of the form "add_pkg zen <package>" with at least three space-separated
            // parts adds cmd[2], and any further parts are ignored.
            final String[] cmd = String.valueOf(config).split(" ");
            if (cmd.length >= 3) {
                if ("add_pkg".equals(cmd[0]) && "zen".equals(cmd[1])) {
                    ZenModeObserver.whiteListInZenMode.add(cmd[2]);
                }
            }
            return 0;
        }
    }

    private void updateActivityMode(int activityLockMode, boolean lock_enable) {
        synchronized (mLock) {
            if (lock_enable) {
                activityMode |= 1 << activityLockMode;
            } else {
                activityMode &= ~(1 << activityLockMode);
            }
        }
    }

    public static boolean canActivityGo(ActivityInfo aInfo) {
        // A null ActivityInfo, like a missing instance below, allows the launch.
        if (aInfo == null) return true;

        if (sInstance == null) {
            Log.d(TAG, "Not registerOIMCFunctions yet, just let it go!");
            return true;
        }

        // The null context is never used here, because sInstance was checked non-null just above
        // and getInstance returns it unchanged.
        return getInstance(null).canActivityGoInModes(aInfo);
    }

    private boolean canActivityGoInModes(ActivityInfo aInfo) {
        // Allow-all is tested first, so with both bits set (mask 3) the white list is never
        // consulted.
        if ((activityMode & AMODE_ALLOWALL) != 0) {
            return true;
        }
        if ((activityMode & AMODE_ALLOWWHITE) != 0) {
            return canActivityGoInZenMode(aInfo);
        }
        return true;
    }

    private boolean canActivityGoInZenMode(ActivityInfo aInfo) {
        if (ZenModeObserver.whiteListInZenMode.contains(aInfo.packageName)) {
            return true;
        }
        if ("com.android.settings".equals(aInfo.packageName)
                && "com.android.settings.FallbackHome".equals(aInfo.name)) {
            return true;
        }
        if (DEBUG) {
            Log.d(TAG, "forbid Activity in ZenMode. pkg=" + aInfo.packageName + ", Info=" + aInfo);
        }
        return false;
    }

}
