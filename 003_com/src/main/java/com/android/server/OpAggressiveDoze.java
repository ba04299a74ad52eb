/*
 * Keeps a doze policy read from the system setting "doze_mode_policy" and applies it to the device
 * idle controller. prepareDeviceIdleController must run first: it caches the controller's objects,
 * registers an observer for that setting, then reads the policy and pushes it out. onChange and
 * the "aggressive" shell command later repeat the same read, configure and notify steps. Policy 1
 * writes a long idle constants string and turns on aggressive idle and alarm alignment; any other
 * value turns those off. Override hooks return true, letting the controller skip its own steps,
 * only when the policy is aggressive and feature id 0 is supported.
 */
package com.android.server;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.location.LocationManagerService;
import com.android.server.power.OpPowerManager;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class OpAggressiveDoze implements IOpAggressiveDoze {
    /**
     * Each constant is one key=value entry; they are joined with commas below into the strings
     * written to Settings.Global.DEVICE_IDLE_CONSTANTS.
     */
    private static final String SENSING_TIMEOUT = "sensing_to=24000";
    private static final String LOCATION_ACCURACY = "location_accuracy=10";
    private static final String LOCATING_TIMEOUT = "locating_to=30000";
    private static final String IDLE_AFTER_INACTIVE_TIMEOUT = "idle_after_inactive_to=420000";
    private static final String INACTIVE_TIMEOUT = "inactive_to=960000";
    private static final String MAX_IDLE_PENDING_TIMEOUT = "max_idle_pending_to=120000";
    private static final String IDLE_PENDING_TIMEOUT = "idle_pending_to=60000";
    private static final String MOTION_INACTIVE_TIMEOUT = "motion_inactive_to=60000";
    private static final String IDLE_FACTOR = "idle_factor=3";
    private static final String MIN_TIME_TO_ALARM = "min_time_to_alarm=60000";
    private static final String MAX_IDLE_TIMEOUT = "max_idle_to=864000000";
    /**
     * Policy 0 writes only the sensing and locating entries, replacing any aggressive string left
     * in the setting.
     */
    private static final String DEFAULT_SETTINGS = String.join(",",
            Arrays.asList(SENSING_TIMEOUT, LOCATING_TIMEOUT));
    /**
     * Eleven entries, giving "sensing_to=24000,locating_to=30000,location_accuracy=10,..." and
     * ending with "max_idle_to=864000000".
     */
    private static final String AGGRESSIVE_SETTINGS = String.join(",",
            Arrays.asList(SENSING_TIMEOUT, LOCATING_TIMEOUT, LOCATION_ACCURACY,
                    IDLE_AFTER_INACTIVE_TIMEOUT, INACTIVE_TIMEOUT, MAX_IDLE_PENDING_TIMEOUT,
                    IDLE_PENDING_TIMEOUT, MOTION_INACTIVE_TIMEOUT, IDLE_FACTOR,
                    MIN_TIME_TO_ALARM, MAX_IDLE_TIMEOUT));
    private static final String TAG = "OpAggressiveDoze";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    LocationManager mLocationManager;
    LocationListener mGpsLocationListener;
    /**
     * Static, so it is shared by every instance; it is set only by prepareDeviceIdleController.
     */
    static DeviceIdleControllerInner mDeviceIdleControllerInner;
    ContentResolver mResolver;
    DeviceIdleController.Constants mConstants;
    Context mContext;
    Handler mHandler;
    DeviceIdleController mDeviceIdleController;
    private static final String EXTRA_STOP_GPS = "stopGps";
    private static final String STR_POLICY_AGGRESSIVE = "aggressive";
    /**
     * 0 is the default and 1 is aggressive; prepareDeviceIdleController, onChange and shellCommand
     * write it, and isAggressive and mayUseAggressiveTimeoutLocked read it.
     */
    private int mPolicy = 0;
    final static private int POLICY_AGGRESSIVE = 1;
    /**
     * Holds the strings handed to removePowerSaveWhitelistAppInternal; it is static and is read
     * and cleared only under the static mLock.
     */
    static ArrayList<String> mWhitelistUids = new ArrayList<String>();
    static Object mLock = new Object();
    Object mLocationLock;
    ArrayList<Integer> mBlockedLocationUids;
    static boolean mStopGps = true;
    boolean mFirstReport = false;
    boolean mHasGpsRequest = false;
    LocationManagerService mLocationManagerService;
    long mHighPowerIntervalMs;
    /**
     * Guarded by synchronizing on the set itself rather than on mLock.
     */
    private HashSet<Integer> mGpsUids = new HashSet<Integer>();

    public void prepareDeviceIdleController(DeviceIdleControllerInner inner) {
        // A null argument returns before anything is cached, so mResolver stays null and
        // configureSettings then does nothing.
        if (inner == null) {
            return;
        }
        mDeviceIdleControllerInner = inner;
        mContext = inner.getContext();
        mDeviceIdleController = inner.getService();
        mConstants = inner.getConstants();
        mResolver = inner.getContentResolver();
        mHandler = inner.getHandler();
        mLocationManager = inner.getLocationManager();
        mGpsLocationListener = inner.getGpsLocationListener();

        // The constants object is the observer, so changes to the policy setting are delivered to
        // it; false means changes to descendant URIs are not reported.
        mResolver.registerContentObserver(
                Settings.System.getUriFor("doze_mode_policy") , false, mConstants);

        // Reads the value for user 0, with 0 (default policy) when the setting is unset.
        mPolicy = Settings.System.getIntForUser(mResolver, "doze_mode_policy", 0, 0);
        if (DEBUG_ONEPLUS) {
            Slog.d(TAG, "mPolicy = "+mPolicy);
        }
        // The global constants string is written before the power manager and alarm alignment are
        // told of the policy.
        configureSettings(mPolicy);
        notifyPolicyChange(mPolicy);
    }

    public void onChange(boolean selfChange, Uri uri) {
        // Other URIs reaching this callback are ignored, so policy is re-read only for its own
        // setting.
        if (Settings.System.getUriFor("doze_mode_policy").equals(uri)) {
            mPolicy = Settings.System.getIntForUser(mResolver, "doze_mode_policy", 0, 0);
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "doze policy is set to " + mPolicy);
            }
            configureSettings(mPolicy);
            notifyPolicyChange(mPolicy);
        }
    }

    /**
     * Policy 0 writes the default string and 1 the aggressive one; any other value leaves the
     * global setting as it is.
     */
    private void configureSettings(int policy) {
        if (mResolver == null) return;
        switch (policy) {
            case 0:
                Settings.Global.putString(mResolver,
                        Settings.Global.DEVICE_IDLE_CONSTANTS, DEFAULT_SETTINGS);
                break;

            case 1:
                Settings.Global.putString(mResolver,
                        Settings.Global.DEVICE_IDLE_CONSTANTS, AGGRESSIVE_SETTINGS);
                break;
        }
    }

    private void notifyPolicyChange(int policy) {
        // Both interfaces are looked up on each call; a null result just skips that component.
        OpPowerManager powerManager = (OpPowerManager) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_power_manager);
        OpAlarmAlignment alarmAlignManager = (OpAlarmAlignment) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_alignment);
        if (policy == POLICY_AGGRESSIVE) {
            if (powerManager != null) {
                powerManager.setDeviceIdleAggressive(true);
            }
            if (alarmAlignManager != null) {
                alarmAlignManager.enableDisableAlignment(true);
            }
        } else {
            if (powerManager != null) {
                powerManager.setDeviceIdleAggressive(false);
            }
            if (alarmAlignManager != null) {
                alarmAlignManager.enableDisableAlignment(false);
            }
        }
    }

    /**
     * In the aggressive, feature-supported case the controller's result is replaced by 0 and the
     * change is logged even on non-debuggable builds.
     */
    public int anyMotionResultOverride(int motionRes) {
        if (isAggressiveAndChina()) {
            Slog.d(TAG, "change onAnyMotionResult(" + motionRes + ")");
            return 0;
        } else {
            // keep original value.
            return motionRes;
        }
    }

    /**
     * Removes each stored string from the controller's power save whitelist, then empties the
     * list, all under mLock; an empty list just gets cleared.
     */
    public void clearWhitelistUid() {
        synchronized (mLock) {
            String pkg = "";
            for (int i = 0; i < mWhitelistUids.size(); ++i) {
                pkg = mWhitelistUids.get(i);
                mDeviceIdleController.removePowerSaveWhitelistAppInternal(pkg);
            }
            mWhitelistUids.clear();
        }
    }

    /**
     * Like the motion override: true (the controller skips its own step) when aggressive on a
     * China build.
     */
    public boolean scheduleAlarmOverride() {
        return isAggressiveAndChina();
    }

    /**
     * Same condition as the motion and alarm overrides.
     */
    public boolean requestLocationUpdatesOverride() {
        return isAggressiveAndChina();
    }

    /** Whether the fix reports the device moving (a speed above zero). */
    public boolean isMoving(Location currentLocation) {
        // A fix without a speed value returns false, and so does a speed of exactly 0.0; a speed
        // of 1.5 returns true.
        return currentLocation != null && currentLocation.hasSpeed() && currentLocation.getSpeed() > 0;
    }

    /**
     * True only when aggressive and feature id 0 is supported.
     */
    public boolean startMonitoringMotionOverride() {
        if (isAggressiveAndChina()) {
            return true;
        }
        return false;
    }

    public void tryClearAllPendingBroadcasts() {
    }

    /**
     * Overwrites nine constant fields with the caller's values only when the policy is aggressive
     * and constants are cached; true tells the caller they were applied. With policy 0, or before
     * prepareDeviceIdleController, it returns false and leaves the constants untouched.
     */
    public boolean mayUseAggressiveTimeoutLocked(float LOCATION_ACCURACY_aggressive, long IDLE_AFTER_INACTIVE_TIMEOUT_aggressive,
                                                 long INACTIVE_TIMEOUT_aggressive, long MAX_IDLE_PENDING_TIMEOUT_aggressive,
                                                 long IDLE_PENDING_TIMEOUT_aggressive, long MOTION_INACTIVE_TIMEOUT_aggressive,
                                                 float IDLE_FACTOR_aggressive, long MIN_TIME_TO_ALARM_aggressive,
                                                 long MAX_IDLE_TIMEOUT_aggressive) {
        if (mPolicy == POLICY_AGGRESSIVE && mConstants != null) {
            mConstants.LOCATION_ACCURACY = LOCATION_ACCURACY_aggressive;
            mConstants.IDLE_AFTER_INACTIVE_TIMEOUT = IDLE_AFTER_INACTIVE_TIMEOUT_aggressive;
            mConstants.INACTIVE_TIMEOUT = INACTIVE_TIMEOUT_aggressive;
            mConstants.MAX_IDLE_PENDING_TIMEOUT = MAX_IDLE_PENDING_TIMEOUT_aggressive;
            mConstants.IDLE_PENDING_TIMEOUT = IDLE_PENDING_TIMEOUT_aggressive;
            mConstants.MOTION_INACTIVE_TIMEOUT = MOTION_INACTIVE_TIMEOUT_aggressive;
            mConstants.IDLE_FACTOR = IDLE_FACTOR_aggressive;
            mConstants.MIN_TIME_TO_ALARM = MIN_TIME_TO_ALARM_aggressive;
            mConstants.MAX_IDLE_TIMEOUT = MAX_IDLE_TIMEOUT_aggressive;
            return true;
        }
        return false;
    }

    /**
     * Handles only the "aggressive" command; any other command returns false so the caller can
     * deal with it.
     */
    public boolean shellCommand(DeviceIdleController.Shell shell, String cmd, PrintWriter pw) {
        if (STR_POLICY_AGGRESSIVE.equals(cmd)) {
            // The calling identity is cleared so the settings write and component calls run as
            // this process, and the finally block restores it on every path.
            final long token = Binder.clearCallingIdentity();
            try {
                String nextArg = shell.getNextArg();
                // With no argument it only prints the current policy. For example, "aggressive
                // true" while the policy is 0 prints "aggressive: 0 -> 1".
                if (nextArg != null) {
                    Slog.d(TAG, "aggressive doze: " + nextArg);
                    int policy = 0;
                    int prePolicy = mPolicy;
                    if (nextArg.equals("true")) {
                        policy = 1;
                    } else if (nextArg.equals("false")) {
                        policy = 0;
                    } else {
                        // An argument other than true or false prints usage and returns true,
                        // leaving the policy unchanged.
                        pw.println("please enter " + STR_POLICY_AGGRESSIVE + " [true|false]");
                        return true;
                    }

                    // Sets mPolicy without writing "doze_mode_policy", so the next onChange or
                    // prepareDeviceIdleController re-reads the setting and replaces this value.
                    mPolicy = policy;
                    configureSettings(mPolicy);
                    notifyPolicyChange(mPolicy);

                    pw.println(STR_POLICY_AGGRESSIVE + ": " + prePolicy + " -> " + policy);
                } else {
                    pw.println("mPolicy: " + mPolicy);
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            return true;
        }
        return false;
    }

    private void addUidtoDozingGps(int uid) {
        if (DEBUG_ONEPLUS) {
            Slog.d(TAG, "addUidtoDozingGps uid:" + uid);
        }
        synchronized (mGpsUids) {
            mGpsUids.add(uid);
        }
    }

    /**
     * Reads under the same lock as the writers, so a lookup never sees the set mid-update.
     */
    public boolean isDozingGps(int uid) {
        synchronized (mGpsUids) {
            return mGpsUids.contains(uid);
        }
    }

    public void clearGpsUids() {
        if (DEBUG_ONEPLUS) {
            Slog.d(TAG, "clearGpsUids");
        }
        // mStopGps is static, so resetting it to true affects every instance.
        mStopGps = true;
        synchronized (mGpsUids) {
            mGpsUids.clear();
        }
    }

    /** Whether any uid's GPS report was held while dozing. */
    boolean isHasGpsReport() {
        synchronized (mGpsUids) {
            return !mGpsUids.isEmpty();
        }
    }

    boolean isAggressive() {
        return mPolicy == POLICY_AGGRESSIVE;
    }

    /**
     * The feature flag is queried on each call rather than cached.
     */
    boolean isAggressiveAndChina() {
        // feature id 0 marks the China region build
        boolean isChina = OpFeatures.isSupport(new int[]{0});
        return isAggressive() && isChina;
    }

    /**
     * True at class load and after each clearGpsUids call.
     */
    public boolean getStopGpsState() {
        return mStopGps;
    }

}
