/*
 * Decides whether a light request is allowed under the current scene mode. lightsMode is a bitmask
 * with one bit per LightsMode ordinal, set and cleared by ZenModeLedController's onStart and
 * onStop, and the static canSetLights consults it. When the ALLOW_ALL bit is set, every request
 * passes. With only the zen bit, the notification light passes only while charging and when
 * lightMode is 0. Before the singleton exists, every request passes.
 */
package com.ixlalor.android.server.scene;

import android.content.ContentResolver;
import android.content.Context;
import android.os.BatteryManager;
import android.os.BatteryManagerInternal;
import android.os.Build;
import android.util.Log;

import com.android.server.LocalServices;
import com.android.server.lights.LightsManager;
import com.android.server.lights.LogicalLight;
import com.ixlalor.core.oimc.IOIMCRemoteAction;

public class OemSceneLightsController {

    public static final String TAG = "OemSceneLightsController";
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private static OemSceneLightsController sInstance;
    private Context mContext;
    private ContentResolver mResolver;

    private LightsManager mLightsManager;
    private LogicalLight mNotificationLight;
    private BatteryManagerInternal mBatteryManagerInternal;

    public enum LightsMode {
        ALLOW_ALL, // can set all
        ZEN_MODE,
        BASE,
    }

    /**
     * ALLOW_ALL has ordinal 0, so its bit is 1. ZEN_MODE has ordinal 1, so its bit is 2.
     */
    private static final int LMODE_ALLOWALL = 1 << LightsMode.ALLOW_ALL.ordinal();
    private static final int LMODE_ZEN_MODE = 1 << LightsMode.ZEN_MODE.ordinal();
    /**
     * Volatile so canSetLightsInModes can read it without the lock, while updateLightsMode changes
     * it under mLock.
     */
    private volatile int lightsMode = 0;
    private Object mLock = new Object();

    /**
     * The context is used only by the first call. canSetLights passes null only after sInstance is
     * set, so the null never reaches the constructor.
     */
    public static OemSceneLightsController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneLightsController(context);
        }
        return sInstance;
    }

    public OemSceneLightsController(Context context) {

        mContext = context;
        mResolver = context.getContentResolver();
        mLightsManager = LocalServices.getService(LightsManager.class);
        mNotificationLight = mLightsManager.getLight(LightsManager.LIGHT_ID_NOTIFICATIONS);
        mBatteryManagerInternal = LocalServices.getService(BatteryManagerInternal.class);
        synchronized (mLock) {
            lightsMode = 0;
        }
    }

    public static boolean canSetLights(int lightId, int lightMode, int brightnessMode) {
        if (sInstance == null) {
            Log.d(TAG, "Not registerOIMCFunctions yet, just let it go!");
            return true;
        } else {
            return getInstance(null).canSetLightsInModes(lightId, lightMode, brightnessMode);
        }
    }

    private ZenModeLedController mZenModeLedController;

    public ZenModeLedController getZenModeLedController() {
        if (mZenModeLedController == null) {
            mZenModeLedController = new ZenModeLedController();
        }
        return mZenModeLedController;
    }

    public class ZenModeLedController extends IOIMCRemoteAction.Stub {

        /**
         * Turns the notification light off at once, then sets the zen bit so later
         * notification-light requests are filtered.
         */
        @Override
        public int onStart(String[] msg) {
            if (DEBUG)
                Log.d(TAG, "[scene] ZenModeLedController: start");
            mNotificationLight.turnOff();
            updateLightsMode(LightsMode.ZEN_MODE.ordinal(), true);
            return 0;
        }

        @Override
        public int onStop(String[] msg) {
            if (DEBUG)
                Log.d(TAG, "[scene] ZenModeLedController: stop");
            updateLightsMode(LightsMode.ZEN_MODE.ordinal(), false);
            return 0;
        }

        @Override
        public int onConfig(String msg) {
            if (DEBUG)
                Log.d(TAG, "[scene] ZenModeLedController: config => " + msg);
            return 0;
        }

    }

    /**
     * Sets or clears the bit for the given ordinal. For example, starting from 0, enabling ordinal
     * 1 gives 2, and disabling it again gives 0.
     */
    private void updateLightsMode(int lightsModeLock, boolean enable) {
        synchronized (mLock) {
            if (enable) {
                lightsMode |= 1 << lightsModeLock;
            } else {
                lightsMode &= ~(1 << lightsModeLock);
            }
        }
    }

    private boolean canSetLightsInModes(int lightId, int lightMode, int brightnessMode) {
        // ALLOW_ALL is tested first, so it overrides the zen restriction when both bits are set.
        if ((lightsMode & LMODE_ALLOWALL) != 0) {
            return true; // allow all
        } else if ((lightsMode & LMODE_ZEN_MODE) != 0) {
            return canSetLightsInZenMode(lightId, lightMode, brightnessMode);
        } else {
            return true;
        }
    }

    /**
     * Only the notification light is restricted. It counts as charging when the device is on AC,
     * USB or wireless power.
     */
    private boolean canSetLightsInZenMode(int lightId, int lightMode, int brightnessMode) {
        if (lightId != LightsManager.LIGHT_ID_NOTIFICATIONS) {
            return true;
        } else {
            if (mBatteryManagerInternal.isPowered(
                    BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB
                            | BatteryManager.BATTERY_PLUGGED_WIRELESS)) {
                // While charging, only a non-flashing light is allowed
                if (lightMode == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                Log.i(TAG, "prohibit Led in zen mode");
                return false;
            }
        }
    }
}
