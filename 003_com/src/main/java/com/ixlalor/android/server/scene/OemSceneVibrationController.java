/*
 * Decides whether a package may vibrate, based on a bitmask of scene modes that an OIMC remote
 * action switches. AllowWhiteVibration's onStart broadcasts a cancel intent and sets the
 * ALLOW_WHITE bit, and its onStop clears that bit. While the bit is set, canVibrationGo lets only
 * packages on the zen-mode whitelist vibrate. Until the singleton exists, every package is
 * allowed.
 */
package com.ixlalor.android.server.scene;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ixlalor.core.oimc.IOIMCRemoteAction;

public class OemSceneVibrationController {
    public static final String TAG = "OemSceneVibrationController";
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;

    public enum VibrationMode {
        ALLOW_ALL, ALLOW_WHITE, BASE;
    }

    /**
     * Masks built from enum ordinals: ALLOW_ALL is 1 and ALLOW_WHITE is 2, matching the shifts in
     * updateVibrationMode.
     */
    private static final int VMODE_ALLOWALL = (1 << VibrationMode.ALLOW_ALL.ordinal());
    private static final int VMODE_ALLOWWHITE = (1 << VibrationMode.ALLOW_WHITE.ordinal());
    private static final String ACTION_VIBRATION_CANCEL = "com.oem.intent.action.CANCEL_VIBRATION";

    private static OemSceneVibrationController sInstance;
    private Context mContext;
    private ContentResolver mResolver;
    private Handler mHandler = new Handler();
    private static AllowWhiteVibration mAllowWhiteVibration;
    /**
     * Bitmask of active modes. It is volatile so canVibrationGoInModes can read it without mLock
     * while writers update it under mLock.
     */
    private volatile int vibrationMode = 0;
    private Object mLock = new Object();

    public static OemSceneVibrationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneVibrationController(context);
        }
        return sInstance;
    }

    public OemSceneVibrationController(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();

        synchronized (mLock) {
            vibrationMode = 0;
        }
    }

    /**
     * The action object is static and created lazily, so every call returns the same instance.
     */
    public AllowWhiteVibration getAllowWhiteVibration() {
        if (mAllowWhiteVibration == null) {
            mAllowWhiteVibration = new AllowWhiteVibration();
        }
        return mAllowWhiteVibration;
    }

    public class AllowWhiteVibration extends IOIMCRemoteAction.Stub {
        @Override
        public int onStart(String[] args) {
            if (DEBUG) Log.d(TAG, "[scene] AllowWhiteVibration: start");
            // The cancel broadcast goes out on every start; stopping only clears the bit and sends
            // nothing.
            mContext.sendBroadcast(new Intent(ACTION_VIBRATION_CANCEL));
            updateVibrationMode(VibrationMode.ALLOW_WHITE.ordinal(), true);
            return 0;
        }

        @Override
        public int onStop(String[] args) {
            if (DEBUG) Log.d(TAG, "[scene] AllowWhiteVibration: stop");
            updateVibrationMode(VibrationMode.ALLOW_WHITE.ordinal(), false);
            return 0;
        }

        @Override
        public int onConfig(String config) {
            if (DEBUG) Log.d(TAG, "[scene] AllowWhiteVibration: config");
            return 0;
        }
    }

    /**
     * Sets or clears one bit and leaves the others unchanged. Starting ALLOW_WHITE (ordinal 1)
     * turns 0 into 2, and stopping turns 2 back into 0.
     */
    private void updateVibrationMode(int vibrationLockMode, boolean enabled) {
        synchronized (mLock) {
            if (enabled) {
                vibrationMode |= (1 << vibrationLockMode);
            } else {
                vibrationMode &= (~(1 << vibrationLockMode));
            }
        }
    }

    public static boolean canVibrationGo(Context context, String pkgName) {
        if (sInstance == null) {
            Log.d(TAG, "Not registerOIMCFunctions yet, just let it go!");
            return true;
        }
        // sInstance is non-null at this point, so getInstance returns it without using the null
        // context.
        return getInstance(null).canVibrationGoInModes(context, pkgName);
    }

    private boolean canVibrationGoInModes(Context context, String pkgName) {
        // ALLOW_ALL is checked first and overrides ALLOW_WHITE. With no bits set (mode 0), every
        // package may vibrate.
        if ((vibrationMode & VMODE_ALLOWALL) != 0) {
            return true;
        }

        if ((vibrationMode & VMODE_ALLOWWHITE) != 0) {
            return canVibrationGoInZenMode(pkgName);
        }

        return true;
    }

    private boolean canVibrationGoInZenMode(String pkgName) {
        // Only packages in ZenModeObserver.whiteListInZenMode pass; any other package is logged
        // and refused.
        if (ZenModeObserver.whiteListInZenMode.contains(pkgName)) {
            return true;
        }
        Log.d(TAG, "forbid vibration in ZenMode!");
        return false;
    }
}
