/*
 * Steps the screen brightness down and back up for the app in front, under battery heat, wireless
 * charging and game mode, by calling an IOpBacklightController's animateScreenBrightness with a
 * percent, nit limits and an interval. Each trigger (a front view attach, a battery report, a game
 * or HBM flag, a split-screen change, a user switch, online config) resolves an AppBacklightConfig
 * and passes it to updateLocked. updateLocked sets the config's status and posts
 * mAnimateScreenBrightnessRunnable, which walks the config's level in mParamMap one Param at a
 * time and reposts itself with each step's delay. Temperature and wireless reductions take
 * priority over per-app and game configs. Brightness state is guarded by mLock, while the lists
 * and the param map are each locked on their own monitor.
 */
package com.android.server.backlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil.OnePlusFrontMonitor;
import com.android.server.OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener;
import com.android.server.am.AppRecordManager;
import com.android.server.backlight.AppBacklightConfig.Param;
import com.android.server.display.IOpBacklightController;
import com.android.server.display.IOpDisplayPowerController;
import com.android.server.wm.OnePlusPerfManager;
import com.android.server.wm.OpScreenModeService;
import com.android.server.wm.OpWindowManagerService;
import com.android.server.wm.OpWindowManagerService.SplitScreenModeListener;
import com.ixlalor.config.ConfigObserver;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance comes from getInstance. Runnables and messages run on the background
 * thread's handler, while the public entry points run on their callers' threads, and the two sides
 * meet on mLock.
 */
public class OpBacklightManager implements IOpDisplayPowerController{
    public static final String TAG = "OpBacklightManager";
    /**
     * Static switches set by online config and dumpsys. mFeatureEnable gates attachView and the
     * battery, HBM and game handling. mFeatureCommonEnable only gates the default config that
     * getAppBacklightConfig gives third-party apps.
     */
    private static boolean mFeatureEnable = true;
    private static boolean mFeatureCommonEnable = true;
    /**
     * mDebug enables myLog and mDetialDebug enables myDetailLog; the dumpsys debug command sets
     * both together.
     */
    private static boolean mDebug = Build.IS_DEBUGGABLE;
    private static boolean mDetialDebug = false;

    private Context mContext = null;

    private OpBacklightHandler mHandler;

    private IOpBacklightController mDisplayPowerController;

    private OpScreenModeService mOpScreenModeService;

    /**
     * Guards the current config, the reduction flags, the thresholds and the limits. The lists and
     * mParamMap are locked on themselves instead, and mParamMap's monitor is taken while mLock is
     * already held.
     */
    private Object mLock = new Object();

    /**
     * The config that is driving the animation now. Special-list entries are stored here by
     * reference, so status and param index changes land on the list's own object.
     */
    private AppBacklightConfig mCurrentConfig = new AppBacklightConfig();

    /**
     * Per-package configs from online config or dumpsys. They are checked before the built-in
     * special names in getAppBacklightConfig.
     */
    private final ArrayList<AppBacklightConfig> mSpecialList = new ArrayList<AppBacklightConfig>();
    /**
     * mBlackAppSet blocks any config for a package. mWhiteAppSet blocks the start of temperature
     * and wireless reductions, and it ends a running temperature reduction while its package is
     * mCurrentPkg.
     */
    private final HashSet<String> mBlackAppSet = new HashSet<String>();
    private final HashSet<String> mWhiteAppSet = new HashSet<String>();
    /**
     * Maps a level name to an ordered list of Param steps. A config's level picks the list, and
     * its current param index picks the step.
     */
    private final HashMap<String, ArrayList<Param>> mParamMap = new HashMap<String, ArrayList<Param>>();

    /**
     * Limits passed with every normal step. Temperature and wireless reductions substitute their
     * own minimum nits and maximum percent, but they keep mAdjustNitsInterval.
     */
    private float mMinNits = 120;
    private float mMaxNitPercent = 0.99f;
    private float mAdjustNitsInterval = 80;

    // current fore package name
    private String mCurrentPkg = "";

    private static final String CONFIG_NAME = "OpBacklightControl";

    /**
     * Sentinel raw refresh rate. When it comes back, the config overload of
     * isInFullScreenVideoLocked uses the rate last stored on the config instead.
     */
    public static final int NOT_FOCUS_RATE = -99;

    public static OpBacklightManager sInstance = null;

    /**
     * Wireless reduction needs this flag, read once here at construction; online config can change
     * it later.
     */
    private boolean mFeatureWireless = OpFeatures.isSupport(new int[]{237});
    /**
     * mWirelessCharging holds the last report and mWirelessTriggerTime the elapsedRealtime when
     * charging began. A reduction may start once charging has lasted mWirelessChargingDuration
     * milliseconds, 480000 by default.
     */
    private boolean inWirelessReduce = false;
    private boolean mWirelessCharging = false;
    private long mWirelessTriggerTime = 0L;
    private float mWirelessMaxNit = 1.0f;
    private float mWirelessMinNit = 400;
    private int mWirelessChargingDuration = 480000;

    /**
     * A temperature reduction starts at a reading at or above mTempTriggerThreshold. It ends when
     * a reading at or below mTempResumeThreshold arrives at least mTempResumeDuration after the
     * first such reading. mTempResumeTime is 0 while no resume timer runs.
     */
    private boolean mFeatureTemp = true;
    private boolean inTemperatureReduce = false;
    private boolean inHBM = false;
    private boolean inGameMode = false;
    private float mTempMaxNitPercent = 1.0f;
    private float mTempMinNit = 400;
    private int mCurrentBatteryTemp = 0;
    private int mTempTriggerThreshold = 400;
    private int mTempResumeThreshold = 380;
    private long mTempResumeTime = 0;
    private int mTempResumeDuration = 1000 * 15;

    /**
     * Set by the split-screen listener; while it is true, package configs are not applied.
     */
    private boolean isInMultiWindowMode = false;

    private ConfigObserver mOpBacklightConfigUpdater;

    /**
     * Lazy singleton; synchronizing on the class ensures concurrent first calls build only one
     * instance.
     */
    public static synchronized OpBacklightManager getInstance() {
        if (sInstance == null) {
            sInstance = new OpBacklightManager();
        }
        return sInstance;
    }

    /**
     * Seeds mParamMap with one step for each built-in level (default, temp, wireless and game), so
     * the special configs have a param before any online config arrives. The arguments are
     * positional in the same order as the JSON fields: level, dec, inc, in, out, delay.
     */
    private OpBacklightManager () {
        mHandler = new OpBacklightHandler(BackgroundThread.getHandler().getLooper());
        Param p1 = new Param("default", 0.92, 1.0f, 10000, 10000, 0);
        ArrayList<Param> params1 = new ArrayList<Param>();
        params1.add(p1);
        mParamMap.put("default", params1);

        Param p2 = new Param("temp", 0.85, 1.0f, 30000, 30000, 0);
        ArrayList<Param> params2 = new ArrayList<Param>();
        params2.add(p2);
        mParamMap.put("temp", params2);

        Param p3 = new Param("wireless", 0.85, 1.0f, 30000, 30000, 0);
        ArrayList<Param> params3 = new ArrayList<Param>();
        params3.add(p3);
        mParamMap.put("wireless", params3);

        Param p4 = new Param("game", 0.80, 1.0f, 30000, 30000, 0);
        ArrayList<Param> params4 = new ArrayList<Param>();
        params4.add(p4);
        mParamMap.put("game", params4);
    }

    /**
     * Needed for the full-screen video checks; until it is set, both checks report false.
     */
    public void initOpScreenModeService(OpScreenModeService service) {
        mOpScreenModeService = service;
    }

    /**
     * Records the temperature and re-evaluates the temperature reduction under mLock. It then
     * updates the wireless state, which takes mLock itself.
     */
    public void updateBatteryInfo(int batteryTemperature, boolean isWireless) {
         if (!mFeatureEnable) return;

        myDetailLog("updateBatteryInfo " + batteryTemperature
                + ", " + isWireless);
        synchronized (mLock) {
            mCurrentBatteryTemp = batteryTemperature;
            updateBatteryTemperatureLocked();
        }

        updateWirelessStatus(isWireless);
    }

    /**
     * Caller holds mLock. Example with trigger 400, resume 380 and duration 15000: a reading of
     * 410 starts the reduction and 390 keeps it. A reading of 375 at time T starts the resume
     * timer, and a reading at or below 380 at T+15000 or later ends the reduction. While the
     * reduction runs, HBM or a white-listed front package ends it on any call.
     */
    private void updateBatteryTemperatureLocked() {
        if (!mFeatureTemp) return;

        boolean dealed = false;
        // high temperature: start reducing unless already reducing, in HBM or a white-listed app is in front
        if (mCurrentBatteryTemp >= mTempTriggerThreshold) {
            // A reading at or above the trigger cancels a pending resume timer, so the wait starts
            // over from the next low reading. Readings between the two thresholds leave the timer
            // running.
            mTempResumeTime = 0L;

            if (!inTemperatureReduce && !inHBM && !mWhiteAppSet.contains(mCurrentPkg)) {
                myDetailLog("updateBatteryTemperatureLocked trigger high temp!");
                inTemperatureReduce = true;
                // The config switch itself happens on the handler thread in mTempCheckRunnable.
                mHandler.postDelayed(mTempCheckRunnable, 0);
                dealed = true;
            }
        }

        if (!dealed) {
            if (inTemperatureReduce) {
                boolean execute = inHBM || mWhiteAppSet.contains(mCurrentPkg);
                if (mCurrentBatteryTemp <= mTempResumeThreshold) {
                    if (mTempResumeTime == 0L) {
                        mTempResumeTime = SystemClock.elapsedRealtime();
                        myDetailLog("temp-reduce first resume time");
                    } else if ((SystemClock.elapsedRealtime()
                            - mTempResumeTime) >= mTempResumeDuration) {
                        myDetailLog("temp-reduce to resume backlight");
                        mTempResumeTime = 0L;
                        execute = true;
                    }
                }

                if (execute) {
                    myDetailLog("temp-reduce need resume!");
                    inTemperatureReduce = false;
                    mHandler.postDelayed(mTempCheckRunnable, 0);
                }
            }
        }
    }

    /**
     * Runs on the handler thread and picks what the screen follows: the temperature config first,
     * then the wireless config. Otherwise it restores full brightness with exitSpecialReduce and
     * re-applies the front package's config.
     */
    private Runnable mTempCheckRunnable = new Runnable() {
        public void run() {
            synchronized (mLock) {
                myDetailLog("temp-reduce check inTemp=" + inTemperatureReduce
                        + ", inWireless=" + inWirelessReduce);

                if (inTemperatureReduce) { // enter temp lock
                    updateLocked(getAppBacklightConfig("special_batterytemp"));
                    return;
                }

                if (inWirelessReduce) { // wireless charging
                    // hand control back to the wireless config
                    updateLocked(getAppBacklightConfig("special_wireless"));
                    return;
                }
                // else, resume now
                exitSpecialReduce();
                // This must come after exitSpecialReduce, which reads mCurrentConfig to choose the
                // limits, because this call may replace mCurrentConfig.
                updateCurrentPackageConfigLocked();
            }
        }
    };

    /**
     * A reduction can only start on a report that follows the one that began charging. Example:
     * charging first reported at 1000 ms and again at 481000 ms gives 480000, which meets the
     * default duration and starts it.
     */
    private void updateWirelessStatus(boolean charging) {
        if (!mFeatureWireless) return;

        synchronized (mLock) {
            if (charging) {
                if (!mWirelessCharging) {
                    mWirelessCharging = true;
                    mWirelessTriggerTime = SystemClock.elapsedRealtime();
                } else {
                    // reduce only after charging wirelessly for mWirelessChargingDuration
                    if (!inWirelessReduce
                            && (SystemClock.elapsedRealtime()
                                    - mWirelessTriggerTime) >= mWirelessChargingDuration) {
                        myDetailLog("wireless-reduce " + charging
                                + ", mWirelessTriggerTime" + "=" + mWirelessTriggerTime
                                + ", inTemp=" + inTemperatureReduce);
                        // A running temperature reduction or a white-listed front package blocks
                        // the start. The time check repeats on each later charging report.
                        if (!inTemperatureReduce && !mWhiteAppSet.contains(mCurrentPkg)) {
                            inWirelessReduce = true;
                            mHandler.postDelayed(mWirelessCheckRunnable, 0);
                        }
                    }
                }
            } else {
                // mWirelessTriggerTime is reset here only if a reduction was running, but the next
                // charging report sets it again anyway.
                mWirelessCharging = false;
                if (inWirelessReduce) {
                    myDetailLog("wireless-reduce resume"
                            + ", inTemp=" + inTemperatureReduce);
                    inWirelessReduce = false;
                    mWirelessTriggerTime = 0;
                    // temperature reduce keeps control while it is active
                    if (!inTemperatureReduce) {
                        mHandler.postDelayed(mWirelessCheckRunnable, 0);
                    }
                }
            }
        }
    }

    /**
     * Handler-thread counterpart for wireless changes: it applies the wireless config while
     * charging, otherwise it restores brightness and the front package's config. It does not check
     * inTemperatureReduce itself; updateWirelessStatus posts it only when no temperature reduction
     * runs.
     */
    private Runnable mWirelessCheckRunnable = new Runnable() {
        public void run() {
            synchronized (mLock) {
                myDetailLog("wireless-reduce check => " + mWirelessCharging);
                if (mWirelessCharging) { // enter wireless lock
                    updateLocked(getAppBacklightConfig("special_wireless"));
                    return;
                }
                // else, resume now
                exitSpecialReduce();
                updateCurrentPackageConfigLocked();
            }
        }
    };

    /**
     * Animates at once to percent 1. It uses the wireless limits when the current config is
     * special_wireless, and the temperature limits otherwise. It returns early when the current
     * config has no param or no controller is hooked.
     */
    private void exitSpecialReduce() {
        myDetailLog("exit reduce...");
        Param p = getParamLocked(mCurrentConfig);

        if (p == null) {
            myLog("getParamLocked is null, " + mCurrentConfig);
            return;
        }

        float maxNit_percent = mTempMaxNitPercent;
        float minNits = mTempMinNit;

        if ("special_wireless".equals(mCurrentConfig.getPkgName())) {
            maxNit_percent = mWirelessMaxNit;
            minNits = mWirelessMinNit;
        }

        if (mDisplayPowerController == null) {
            return;
        }
        mDisplayPowerController.animateScreenBrightness(1, minNits, maxNit_percent, mAdjustNitsInterval);
    }

    /**
     * Caller holds mLock. A non-null config becomes current with a comparable param index, and its
     * steps start after the current param's delay. A type 2 config already in full-screen video
     * starts in status 3, which uses increase percents, instead of status 1, which uses decrease
     * percents. A null config posts an immediate status 3 step only when the current status is 1
     * or 2; otherwise nothing happens.
     */
    private void updateLocked(AppBacklightConfig config) { // if not null, enter cfg; or exit
        // be careful!!!
        // when calling this method, will cause animation enter/exit
        if (config != null) {
            handleCurrenConfigChangeLocked(config);

            // Cancelling first keeps a single chain of steps on the handler; a leftover step would
            // otherwise go on advancing the old sequence.
            if (mHandler.hasCallbacks(mAnimateScreenBrightnessRunnable)) {
                mHandler.removeCallbacks(mAnimateScreenBrightnessRunnable);
            }

            if (mCurrentConfig.getType() == 2
                    && isInFullScreenVideoLocked(mCurrentConfig.getPkgName())) {
                mCurrentConfig.updateStatus(3);
            } else {
                mCurrentConfig.updateStatus(1);
            }
            mHandler.postDelayed(mAnimateScreenBrightnessRunnable, getCurrentDelayMillisecodLocked());
        } else if (mCurrentConfig.getCurrentStatus() == 1
                || mCurrentConfig.getCurrentStatus() == 2) {
            if (mHandler.hasCallbacks(mAnimateScreenBrightnessRunnable)) {
                mHandler.removeCallbacks(mAnimateScreenBrightnessRunnable);
            }

            mCurrentConfig.updateStatus(3);
            mHandler.postDelayed(mAnimateScreenBrightnessRunnable, 0);
        }
    }

    /**
     * One animation step on the handler thread. Status 1 applies the step's decrease percent and
     * status 3 its increase percent; the config then moves to its next param, and the runnable
     * reposts itself if there is one. Any other status does nothing.
     */
    private Runnable mAnimateScreenBrightnessRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLock) {
                Param p = getParamLocked(mCurrentConfig);

                if (p == null) {
                    myLog("getParamLocked is null, " + mCurrentConfig);
                    return;
                }

                if (mDisplayPowerController == null) {
                    return;
                }

                float maxNit_percent = mMaxNitPercent;
                float minNits = mMinNits;

                if (inTemperatureReduce) {
                    maxNit_percent = mTempMaxNitPercent;
                    minNits = mTempMinNit;
                } else if (inWirelessReduce) {
                    maxNit_percent = mWirelessMaxNit;
                    minNits = mWirelessMinNit;
                }

                int size = getParamListSizeLocked(mCurrentConfig);

                if (mCurrentConfig.getCurrentStatus() == 1) {
                    mDisplayPowerController.animateScreenBrightness(p.getDecPercent(), minNits, maxNit_percent, mAdjustNitsInterval);

                    // The delay is read before updateForNextParam moves the index, so it is the
                    // applied step's delay plus its enter duration.
                    int delay = getDelayForNextAnimationLocked();
                    if (mCurrentConfig.updateForNextParam(true, size)) {
                        mHandler.postDelayed(mAnimateScreenBrightnessRunnable, delay);
                    }
                } else if (mCurrentConfig.getCurrentStatus() == 3) {
                    mDisplayPowerController.animateScreenBrightness(p.getIncPercent(), minNits, maxNit_percent, mAdjustNitsInterval);

                    // Likewise read before the index moves: the applied step's delay plus its exit
                    // duration.
                    int delay = getDelayForNextAnimationLocked();
                    if (mCurrentConfig.updateForNextParam(false, size)) {
                        mHandler.postDelayed(mAnimateScreenBrightnessRunnable, delay);
                    } else {
                        // When the increase sequence ends below full, one more call forces percent
                        // 1 so the brightness does not stay reduced.
                        if (p.getIncPercent() < 0.9999) {
                            myLog("ERROR, DO EXTRA RESUME!");
                            mDisplayPowerController.animateScreenBrightness(1, minNits, maxNit_percent, mAdjustNitsInterval);
                        }
                    }
                }
            }
        }
    };

    /**
     * Disabling clears both reduction flags and the resume timer, cancels pending steps and, if a
     * config is active, runs one immediate status 3 step. Enabling only sets the flag; configs
     * come back on the next trigger, such as attachView.
     */
    private void updateFeatureEnable(boolean enable) {
        synchronized (mLock) {
            if (mFeatureEnable == enable) return;
            myLog("updateFeatureEnable from " + mFeatureEnable + " to " + enable);
            mFeatureEnable = enable;

            if (!mFeatureEnable) {
                mTempResumeTime = 0L;
                inWirelessReduce = false;
                inTemperatureReduce = false;

                if (mHandler.hasCallbacks(mAnimateScreenBrightnessRunnable)) {
                    mHandler.removeCallbacks(mAnimateScreenBrightnessRunnable);
                }

                if (mCurrentConfig.getCurrentStatus() != 0) {
                    mCurrentConfig.updateStatus(3);
                    mHandler.postDelayed(mAnimateScreenBrightnessRunnable, 0);
                }
            }
        }
    }

    /**
     * Disabling withdraws the default config from third-party apps. An active config whose package
     * is in the special list keeps running; any other active config gets an immediate status 3
     * step.
     */
    private void updateFeatureCommonEnable(boolean enable) {
        synchronized (mLock) {
            if (mFeatureCommonEnable == enable) return;
            myLog("mFeatureCommonEnable from " + mFeatureCommonEnable + " to " + enable);
            mFeatureCommonEnable = enable;
            if (!mFeatureCommonEnable) {
                if (mHandler.hasCallbacks(mAnimateScreenBrightnessRunnable)) {
                    mHandler.removeCallbacks(mAnimateScreenBrightnessRunnable);
                }

                if (mCurrentConfig.getCurrentStatus() != 0) {
                    // packages from the special list keep their config
                    boolean inSpecialList = false;
                    synchronized (mSpecialList) {
                        for (AppBacklightConfig t : mSpecialList) {
                            if (t.getPkgName().equals(mCurrentConfig.getPkgName())) {
                                inSpecialList = true;
                                break;
                            }
                        }
                    }
                    if (!inSpecialList) {
                        mCurrentConfig.updateStatus(3);
                        mHandler.postDelayed(mAnimateScreenBrightnessRunnable, 0);
                    }
                }
            }
        }
    }

    /**
     * Always logs and stores the flag. Only disabling during a running temperature reduction acts:
     * it clears the reduction, then applies the wireless config if a wireless reduction runs, else
     * the front package's config. Unlike the runnables, it does this directly on the caller's
     * thread.
     */
    private void updateFeatureTemp(boolean enable) {
        synchronized (mLock) {
            myLog("mFeatureTemp from " + mFeatureTemp + " to " + enable + ", inTemp=" + inTemperatureReduce);

            mFeatureTemp = enable;

            if (inTemperatureReduce && !enable) {
                mTempResumeTime = 0L;
                inTemperatureReduce = false;
                if (mFeatureWireless) {
                    if (inWirelessReduce) {
                        updateLocked(getAppBacklightConfig("special_wireless"));
                        return;
                    }
                }

                // no other conditions, so update config now...
                updateCurrentPackageConfigLocked();
            }
        }
    }

    /**
     * Turning wireless control off during a reduction falls back to the front package's config
     * unless a temperature reduction is active. The temperature flag is left as is.
     */
    private void updateFeatureWireless(boolean enable) {
        synchronized (mLock) {
            myLog("mFeatureWireless from " + mFeatureWireless + " to " + enable + ", inWireless=" + inWirelessReduce);

            mFeatureWireless = enable;

            if (inWirelessReduce && !enable) {
                inWirelessReduce = false;
                if (!inTemperatureReduce) {
                    updateCurrentPackageConfigLocked();
                }
            }
        }
    }

    /**
     * Caller holds mLock and nothing happens in multi-window mode. If the front package is in
     * full-screen video and not already in status 3, the config is set to status 3 at its last
     * param index and made current without posting a step. Otherwise updateLocked starts the
     * config, or runs the exit step when the config is null (a black-listed, system or unknown
     * package).
     */
    private void updateCurrentPackageConfigLocked() {
        if (isInMultiWindowMode) return;
        AppBacklightConfig config = getAppBacklightConfig(OnePlusFrontMonitor.getInstance().getFrontPackageName());
        if (config != null && isInFullScreenVideoLocked(config) && config.getCurrentStatus() != 3) {
            config.updateStatus(3);
            config.setCurrentParam(getParamListSizeLocked(config) - 1);
            mCurrentConfig = config;
            return;
        }
        updateLocked(config);
    }

    /**
     * Delay before the first step of a newly applied config, or 0 when the current config has no
     * param.
     */
    private int getCurrentDelayMillisecodLocked() {
        Param p = getParamLocked(mCurrentConfig);

        if (p == null) {
            myLog("getCurrentDelayMillisecodLocked is null: " + mCurrentConfig);
            return 0;
        }

        return p.getDelayMillisecod();
    }

    /**
     * Wait before the following step. Example: a step with delay 0 and enter duration 10000 gives
     * 10000 in status 1 or 2. Status 3 uses the exit duration instead, and any other status gets
     * the delay alone.
     */
    private int getDelayForNextAnimationLocked() {
        Param p = getParamLocked(mCurrentConfig);

        if (p == null) {
            myLog("getDelayForNextAnimationLocked is null: " + mCurrentConfig);
            return 0;
        }

        if ((mCurrentConfig.getCurrentStatus() == 1)
            || (mCurrentConfig.getCurrentStatus() == 2)) {
            return p.getDelayMillisecod() + p.getEnterDuration();
        }

        if (mCurrentConfig.getCurrentStatus() == 3) {
            return p.getDelayMillisecod() + p.getExitDuration();
        }

        return p.getDelayMillisecod();
    }

    /**
     * Decrease percent of the current step, or 1 when there is no param.
     */
    private double getCurrentPercentLocked() {
        Param p = getParamLocked(mCurrentConfig);

        if (p == null) {
            myLog("getCurrentPercent is null: " + mCurrentConfig);
            return 1;
        }

        return p.getDecPercent();
    }

    /**
     * Enter duration of the current step, or 1 when there is no param.
     */
    private int getAnimateDurationLocked() {
        Param p = getParamLocked(mCurrentConfig);

        if (p == null) {
            myLog("getAnimateDurationLocked is null: " + mCurrentConfig);
            return 1;
        }

        return p.getEnterDuration();
    }

    /**
     * Number of steps in the config's level, or 0 when mParamMap has no such level.
     */
    private int getParamListSizeLocked(AppBacklightConfig config) {
        synchronized (mParamMap) {
            ArrayList<Param> temp = mParamMap.get(config.getLevel());
            if (temp == null) {
                return 0;
            }

            return temp.size();
        }
    }

    /**
     * Step at the config's current param index in its level. It is null when the level is missing
     * or the index is at or past the list end, and callers take null as nothing to animate.
     */
    private Param getParamLocked(AppBacklightConfig config) {
        synchronized (mParamMap) {
            ArrayList<Param> temp = mParamMap.get(config.getLevel());
            if (temp != null) {
                int next = config.getCurrentParam();

                if (next >= temp.size()) {
                    myLog("Exception for no next param: " + mCurrentConfig);
                    return null;
                }

                return temp.get(next);
            }
        }

        return null;
    }

    /**
     * Online config setters take mLock, so a value does not change while an animation step holds
     * the lock.
     */
    private void updateMinNits(float nit) {
        synchronized (mLock) {
            mMinNits = nit;
        }
    }

    private void updateMaxNitPercent(float nit) {
        synchronized (mLock) {
            mMaxNitPercent = nit;
        }
    }

    private void updateAdjustNitsInterval(float nit) {
        synchronized (mLock) {
            mAdjustNitsInterval = nit;
        }
    }

    /**
     * Called from initOnlineConfig after mContext has been set.
     */
    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_SWITCHED);
        intentFilter.setPriority(1000);
        mContext.registerReceiver(mUserSwitchReceiver, intentFilter);
    }

    /**
     * On a user switch, posts mTempCheckRunnable, so the active reduction or the front package's
     * config is applied again.
     */
    private BroadcastReceiver mUserSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                    myDetailLog("User switch => check again.");
                    mHandler.postDelayed(mTempCheckRunnable, 0);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called when a view attaches for pkgName at a refresh rate, and ignored unless pkgName is the
     * front package. It first queues MSG_USE_PCCORE (arg1 1 to acquire, 0 to release) depending on
     * full-screen video. Then, under mLock, it re-checks the temperature and, unless a guard
     * returns early, updates or replaces the current config.
     */
    public void attachView(String pkgName, int rate) {
        if (!OnePlusFrontMonitor.getInstance().getFrontPackageName().equals(pkgName)) return;
        mCurrentPkg = pkgName;
        if(isInFullScreenVideoLocked(pkgName)){
          if(OnePlusPerfManager.getInstance().isUsingPccore(pkgName) && !OnePlusPerfManager.getInstance().getPccoreState()){
            if (mHandler != null) {
              // Removing a queued message first leaves only the latest acquire or release request
              // on the handler.
              if(mHandler.hasMessages(OpBacklightHandler.MSG_USE_PCCORE)){
                mHandler.removeMessages(OpBacklightHandler.MSG_USE_PCCORE);
              }
              Message msg = mHandler.obtainMessage(OpBacklightHandler.MSG_USE_PCCORE, 1, 0);
              msg.sendToTarget();
            }
          }
        }else{
          if (mHandler != null && OnePlusPerfManager.getInstance().getPccoreState()) {
            if(mHandler.hasMessages(OpBacklightHandler.MSG_USE_PCCORE)){
              mHandler.removeMessages(OpBacklightHandler.MSG_USE_PCCORE);
            }
            Message msg = mHandler.obtainMessage(OpBacklightHandler.MSG_USE_PCCORE, 0, 0);
            msg.sendToTarget();
          }
        }
        synchronized (mLock) {
            // Re-evaluated here because mCurrentPkg has just changed and the white-list check
            // depends on it.
            updateBatteryTemperatureLocked();

            if (inTemperatureReduce || inWirelessReduce) return;
            if (!mFeatureEnable || isInMultiWindowMode) return;
            if (mDisplayPowerController == null) return;
            if (mContext == null) return;

            // Same package already active: it switches back to status 1, re-runs the video check
            // only for a type 2 config whose rate changed, and stores the new rate for later
            // NOT_FOCUS_RATE fallbacks.
            if (mCurrentConfig.getPkgName().equals(pkgName)
                    && mCurrentConfig.getCurrentStatus() != 0) {
                mCurrentConfig.updateStatus(1);
                if (mCurrentConfig.getType() == 2
                     && mCurrentConfig.getRefreshRate() != rate) {
                    attachVideoViewLocked(pkgName, rate);
                }
                mCurrentConfig.setRefreshRate(rate);
            } else {
                // A different package; a null config (blocked or system package) makes
                // updateLocked exit the current config.
                AppBacklightConfig config = getAppBacklightConfig(pkgName);
                if (config != null) {
                    config.setRefreshRate(rate);
                }
                updateLocked(config);
            }
        }
    }

    /**
     * Both branches cancel the pending step and post a new one after the current param's delay.
     * Full-screen video switches to status 3, and any other rate switches to status 1.
     */
    private void attachVideoViewLocked(String pkgName, int rate) {
        if (isInFullScreenVideoLocked(pkgName)) {
            mCurrentConfig.updateStatus(3);
            if (mHandler.hasCallbacks(mAnimateScreenBrightnessRunnable)) {
                mHandler.removeCallbacks(mAnimateScreenBrightnessRunnable);
            }

            mHandler.postDelayed(mAnimateScreenBrightnessRunnable, getCurrentDelayMillisecodLocked());
        } else {
            // not in full-screen video refresh but other rates
            mCurrentConfig.updateStatus(1);
            if (mHandler.hasCallbacks(mAnimateScreenBrightnessRunnable)) {
                mHandler.removeCallbacks(mAnimateScreenBrightnessRunnable);
            }
            mHandler.postDelayed(mAnimateScreenBrightnessRunnable, getCurrentDelayMillisecodLocked());
        }
    }

    /**
     * True only when the screen mode service reports raw refresh rate 1 for the package; false
     * when no service is set.
     */
    private boolean isInFullScreenVideoLocked(String pkgName) {
        if (mOpScreenModeService != null) {
            return mOpScreenModeService.getRawRefreshRate(pkgName) == 1;
        }

        return false;
    }

    /**
     * Same check, but a NOT_FOCUS_RATE answer falls back to the rate stored on the config. With no
     * service the rate stays 0, so the result is false.
     */
    private boolean isInFullScreenVideoLocked(AppBacklightConfig config) {
        int rate = 0;

        if (mOpScreenModeService != null) {
            rate = mOpScreenModeService.getRawRefreshRate(config.getPkgName());
        }

        if (rate == NOT_FOCUS_RATE) {
            rate = config.getRefreshRate();
        }

        return rate == 1;
    }

    /**
     * When a config is active, the new config starts at the step of its own level nearest the old
     * step's decrease percent, before it replaces mCurrentConfig. From status 0 the new config
     * keeps its own index.
     */
    private void handleCurrenConfigChangeLocked(AppBacklightConfig config) {
        if (mCurrentConfig.getCurrentStatus() != 0) {
            Param p = getParamLocked(mCurrentConfig);
            if (p != null) {
                int index = findAppropriatParamIndex(config, p);
                config.setCurrentParam(index);
            }
        }

        mCurrentConfig = config;
    }

    // finds the param of the config's level whose decrease percent is nearest to the given one
    private int findAppropriatParamIndex(AppBacklightConfig config, Param param) {
        // Only differences below 1 count, so index 0 comes back when the level is missing, empty
        // or has no step that close. Example: old 0.92 against steps 0.95, 0.90 and 0.80 gives
        // differences 0.03, 0.02 and 0.12, so index 1. A tie keeps the earlier index.
        synchronized (mParamMap) {
            int adjustType = 0;
            ArrayList<Param> temp = mParamMap.get(config.getLevel());
            if (temp != null) {
                double nearest = 1;

                for (int i = 0; i < temp.size(); i++) {
                    Param p = temp.get(i);

                    double sub = Math.abs(p.getDecPercent() - param.getDecPercent());

                    if (sub < nearest) {
                        nearest = sub;
                        adjustType = i;
                    }
                }
            }

            return adjustType;
        }
    }

    /**
     * Stores the controller used for every brightness call, and registers a listener that forwards
     * each front package change to it.
     */
    public void hookDisplayPowerController(IOpBacklightController displayPowerController) {
        mDisplayPowerController = displayPowerController;
        mFrontPackageListener = new FrontPackageListener () {
            public void frontPackageChanged(String curPackage, int curUid, int curPid, String lastPackage, int lastUid, int lastPid) {
               if (mDisplayPowerController != null) {
                  mDisplayPowerController.frontPackageChanged(curPackage);
               }
            }
        };
        OnePlusFrontMonitor.getInstance().registerFrontPackageListener(mFrontPackageListener);
    }

    private FrontPackageListener mFrontPackageListener;

    /**
     * The flag is stored even when the feature is off. Through updateBatteryTemperatureLocked,
     * entering HBM ends a running temperature reduction and blocks a new one.
     */
    public void updateHBMStatus(boolean inHBM) {
        this.inHBM = inHBM;
        if (!mFeatureEnable) return;
        // in case temp first resume.
        synchronized (mLock) {
            updateBatteryTemperatureLocked();
        }
    }

    /**
     * Entering game mode applies the special_game config, and leaving it re-applies the front
     * package's config. Both are skipped in multi-window mode, during a reduction, or before the
     * controller and context are set, but the temperature check after them still runs.
     */
    public void updateGameStatus(boolean isGameMode) {
        synchronized (mLock) {
            inGameMode = isGameMode;
            if (!mFeatureEnable) return;

            if (!isInMultiWindowMode && mDisplayPowerController != null && mContext != null && !inTemperatureReduce && !inWirelessReduce) {
                if (inGameMode) { // enter game lock
                    updateLocked(getAppBacklightConfig("special_game"));
                } else { // resume now
                    updateCurrentPackageConfigLocked();
                }
            }
            // in case temp first resume.
            updateBatteryTemperatureLocked();
        }
    }

    /**
     * Returns null for black-listed packages and the special list's own object for listed ones.
     * The three built-in special names get a new type 4 config. With the common feature on,
     * third-party apps get a new type 0 default config; system apps and every other case get null.
     */
    private AppBacklightConfig getAppBacklightConfig(String pkgName) {
        // 1. check black list
        synchronized(mBlackAppSet) {
            if (mBlackAppSet.contains(pkgName)) return null;
        }

        // 2. check special list
        synchronized(mSpecialList) {
            for (AppBacklightConfig t : mSpecialList) {
                if (t.getPkgName().equals(pkgName)) {
                    return t;
                }
            }
        }

        // 3. check pkg-name
        if ("special_batterytemp".equals(pkgName)) {
            return new AppBacklightConfig(pkgName, 4, "temp");
        } else if ("special_wireless".equals(pkgName)) {
            return new AppBacklightConfig(pkgName, 4, "wireless");
        } else if ("special_game".equals(pkgName)) {
            return new AppBacklightConfig(pkgName, 4, "game");
        }

        if (mFeatureCommonEnable) {
            if (AppRecordManager.isThirdApp(AppRecordManager.getUidFromPackageName(pkgName))) {
                return new AppBacklightConfig(pkgName, 0, "default");
            } else  {
                myDetailLog(pkgName + " is system app!");
                return null;
            }
        }
        return null;
    }

    /**
     * Runs on the background thread; only MSG_USE_PCCORE is handled, and other what values are
     * ignored.
     */
    private class OpBacklightHandler extends Handler {

        public static final int MSG_GET_ONLINECONFIG = 0;
        public static final int MSG_USE_PCCORE = 1;
        OpBacklightHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
                case MSG_USE_PCCORE:
                    handleUsePccore(msg.arg1);
                    break;
            }
        }
    }

    /**
     * arg1 of 1 or more acquires; anything else releases.
     */
    private void handleUsePccore(int arg1){
        myLog("handleUsePccore: "+ arg1);
        if(arg1 >= 1){
          OnePlusPerfManager.getInstance().acquirePccore();
        }else{
          OnePlusPerfManager.getInstance().releasePccore();
        }
    }

    /**
     * Passes each JSON array from the config observer to resolvePerfConfigFromJSON.
     */
    private class OpBacklightConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray tmpConfigJSONArray) {
            resolvePerfConfigFromJSON(tmpConfigJSONArray);
        }
    }

    /**
     * Sets mContext before the observer and the receiver that depend on it; attachView and
     * updateGameStatus also stay inert until it is set. The observer is given mHandler.
     */
    public void initOnlineConfig(Context context) {
        mContext = context;
        mOpBacklightConfigUpdater = new ConfigObserver(mContext, mHandler,new OpBacklightConfigUpdater(),CONFIG_NAME);
        mOpBacklightConfigUpdater.register();
        OpWindowManagerService.getInstance().registeSplitScreenModeListener(mSplitScreenListener);
        setupReceiver();
    }

    /**
     * The flag is stored even during a reduction, but then nothing else happens. Entering
     * multi-window cancels pending steps and, if a config is active, posts one step at once for
     * its current status. Leaving it re-applies the front package's config.
     */
    private SplitScreenModeListener mSplitScreenListener = new SplitScreenModeListener() {
        @Override
        public void splitScreenModeChanged(boolean inMultiWindowMode) {
            synchronized (mLock) {
                if (isInMultiWindowMode == inMultiWindowMode) return;
                isInMultiWindowMode = inMultiWindowMode;

                if (inTemperatureReduce || inWirelessReduce) return;

                if (isInMultiWindowMode) {
                    if (mHandler.hasCallbacks(mAnimateScreenBrightnessRunnable)) {
                        mHandler.removeCallbacks(mAnimateScreenBrightnessRunnable);
                    }

                    if (mCurrentConfig.getCurrentStatus() != 0) {
                        mHandler.postDelayed(mAnimateScreenBrightnessRunnable, 0l);
                    }
                } else {
                    updateCurrentPackageConfigLocked();
                }
            }
        }
    };

    /**
     * Each array entry has a name and a value. list and param replace the special list or the
     * whole param map only when the new content is non-empty, while black and white replace their
     * sets even with an empty array. Feature names go through their update methods; numbers are
     * parsed and assigned directly, so new thresholds take effect at the next report.
     */
    private void resolvePerfConfigFromJSON(JSONArray tmpConfigJSONArray){
        myLog("resolvePerfConfigFromJSON " + tmpConfigJSONArray);
        if(tmpConfigJSONArray == null){
            return;
        }
        try{
            // A malformed entry throws and ends the loop; entries handled before it stay applied.
            for(int i = 0; i < tmpConfigJSONArray.length(); i++){
                JSONObject tmpConfigJSONObject = tmpConfigJSONArray.getJSONObject(i);
                if(tmpConfigJSONObject.getString("name").equals("list")){
                        ArrayList<AppBacklightConfig> mTempList = new ArrayList<AppBacklightConfig>();
                        JSONArray jsonArray = tmpConfigJSONObject.getJSONArray("value");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsItem = jsonArray.getJSONObject(j);
                            String pkgName = jsItem.getString("pkg");
                            int type = Integer.parseInt(jsItem.getString("type"));
                            String level = jsItem.getString("level");

                            mTempList.add(new AppBacklightConfig(pkgName, type, level));
                        }

                        if (mTempList.size() > 0) {
                            synchronized (mSpecialList) {
                                mSpecialList.clear();
                                mSpecialList.addAll(mTempList);
                            }
                        }
                }
                if (tmpConfigJSONObject.getString("name").equals("black")) {
                       HashSet<String> mTempSet = new HashSet<String>();
                       JSONArray jsArray = tmpConfigJSONObject.getJSONArray("value");
                       for (int k = 0; k < jsArray.length(); k++) {
                           String app = jsArray.getString(k);
                           mTempSet.add(app);
                       }
                       synchronized (mBlackAppSet) {
                           mBlackAppSet.clear();
                           mBlackAppSet.addAll(mTempSet);
                       }
                }
                if (tmpConfigJSONObject.getString("name").equals("white")) {
                       HashSet<String> mTempSet = new HashSet<String>();
                       JSONArray jsArray = tmpConfigJSONObject.getJSONArray("value");
                       for (int k = 0; k < jsArray.length(); k++) {
                           String app = jsArray.getString(k);
                           mTempSet.add(app);
                       }
                       synchronized (mWhiteAppSet) {
                           mWhiteAppSet.clear();
                           mWhiteAppSet.addAll(mTempSet);
                       }
                }
                if (tmpConfigJSONObject.getString("name").equals("param")) {
                        HashMap<String, ArrayList<Param>> tempMap = new HashMap<String, ArrayList<Param>>();
                        JSONArray jsonArray = tmpConfigJSONObject.getJSONArray("value");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            ArrayList<Param> mTempList = new ArrayList<Param>();
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String level = jsonObject.getString("level");
                            JSONArray item = jsonObject.getJSONArray("item");
                            for (int k = 0; k < item.length(); k++) {
                                JSONObject jsItem = item.getJSONObject(k);
                                double dec = Double.parseDouble(jsItem.getString("dec"));
                                double inc = Double.parseDouble(jsItem.getString("inc"));
                                int in = Integer.parseInt(jsItem.getString("in"));
                                int out = Integer.parseInt(jsItem.getString("out"));
                                int delay = Integer.parseInt(jsItem.getString("delay"));

                                mTempList.add(new Param(level, dec, inc, in, out, delay));
                            }
                            // A level with no items is dropped; if every level is dropped, the old
                            // map stays.
                            if (level != null && mTempList.size() > 0) {
                                tempMap.put(level, mTempList);
                            }
                        }

                        if (!tempMap.isEmpty()) {
                            synchronized (mParamMap) {
                                // Clearing also drops the built-in levels. A config whose level is
                                // missing afterwards gets no param, so its steps log and return
                                // early.
                                mParamMap.clear();
                                mParamMap.putAll(tempMap);
                            }
                        }
                }
                if (tmpConfigJSONObject.getString("name").equals("feature")) {
                        // Boolean.parseBoolean gives true only for true, in any case, and false
                        // for anything else.
                        boolean enable = Boolean.parseBoolean(tmpConfigJSONObject.getString("value"));
                        updateFeatureEnable(enable);
                }
                if (tmpConfigJSONObject.getString("name").equals("feature_common")) {
                        boolean enable = Boolean.parseBoolean(tmpConfigJSONObject.getString("value"));
                        updateFeatureCommonEnable(enable);
                }
                if (tmpConfigJSONObject.getString("name").equals("feature_temp")) {
                        boolean enable = Boolean.parseBoolean(tmpConfigJSONObject.getString("value"));
                        updateFeatureTemp(enable);
                }
                if (tmpConfigJSONObject.getString("name").equals("feature_wireless")) {
                        boolean enable = Boolean.parseBoolean(tmpConfigJSONObject.getString("value"));
                        updateFeatureWireless(enable);
                }
                if (tmpConfigJSONObject.getString("name").equals("minTempNit")) {
                        mTempMinNit = Float.parseFloat(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("maxTempNitPercent")) {
                        mTempMaxNitPercent = Float.parseFloat(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("minWirelessNit")) {
                        mWirelessMinNit = Float.parseFloat(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("maxWirelessNitPercent")) {
                        mWirelessMaxNit = Float.parseFloat(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("charging")) {
                        mWirelessChargingDuration = Integer.parseInt(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("triggerTemp")) {
                        mTempTriggerThreshold = Integer.parseInt(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("resumeTemp")) {
                        mTempResumeThreshold = Integer.parseInt(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("resumeDuration")) {
                        mTempResumeDuration = Integer.parseInt(tmpConfigJSONObject.getString("value"));
                }
                if (tmpConfigJSONObject.getString("name").equals("minNit")) {
                        updateMinNits(Float.parseFloat(tmpConfigJSONObject.getString("value")));
                }
                if (tmpConfigJSONObject.getString("name").equals("maxNitPercent")) {
                        updateMaxNitPercent(Float.parseFloat(tmpConfigJSONObject.getString("value")));
                }
                if (tmpConfigJSONObject.getString("name").equals("adjustNitsInterval")) {
                        updateAdjustNitsInterval(Float.parseFloat(tmpConfigJSONObject.getString("value")));
                }
            }
        }catch(Exception e){
            Slog.e(TAG,"[OnlineConfig] OpBacklightManager Exception:"+e.getMessage());
        }
    }

    public static void myLog(String msg) {
        if (mDebug) Slog.d(TAG, msg);
    }

    public static void myDetailLog(String msg) {
        if (mDetialDebug) Slog.d(TAG, msg);
    }

    // dumpsys display opbacklight *
    public boolean hookDump(PrintWriter pw, String[] args) {

        // Returns false only when the first argument is missing or is not opbacklight; every other
        // path returns true.
        if (args.length < 1
                || !"opbacklight".equals(args[0])) {
            return false;
        }

        if (args.length == 2 && "dump".equals(args[1])) { // for: dump
            dump(pw);
            return true;
        }

        // Any value except 0 enables, e.g. enable 2 turns the feature on.
        if (args.length == 3) { // enable switch
            if ("enable".equals(args[1])) {
                boolean enable = !"0".equals(args[2]);
                updateFeatureEnable(enable);
                return true;
            } else if ("enable_common".equals(args[1])) {
                boolean enable = !"0".equals(args[2]);
                updateFeatureCommonEnable(enable);
                return true;
            } else if ("debug".equals(args[1])) {
                boolean enable = !"0".equals(args[2]);
                mDebug = enable;
                mDetialDebug = enable;
                return true;
            }
        }

        try {
        // Five arguments: add or remove, then PKGNAME LEVEL TYPE. Any existing entry for the
        // package is removed first, so add replaces it and any word other than add only removes. A
        // bad TYPE throws into the catch below before the list is touched.
        if (args.length == 5) { // add or remove specific package
            boolean add = "add".equals(args[1]);
            String pkgName = args[2];
            String level = args[3];
            int type = Integer.parseInt(args[4]);
            synchronized(mSpecialList) {
                mSpecialList.removeIf(temp -> temp.getPkgName().equals(pkgName));
                if (add) {
                    mSpecialList.add(new AppBacklightConfig(pkgName, type, level));
                }
            }

            return true;
        }

        // Four arguments: level remove LEVEL drops all of a level's steps, and add or remove black
        // PKGNAME edits the black list.
        if (args.length == 4) {
            if ("level".equals(args[1]) && "remove".equals(args[2])) {
                String level = args[3];

                synchronized(mParamMap) {
                    mParamMap.remove(level);
                }

                return true;
            } else if ("black".equals(args[2])) {
                if ("add".equals(args[1])) {
                    synchronized(mBlackAppSet) {
                        mBlackAppSet.add(args[3]);
                    }
                } else if ("remove".equals(args[1])) {
                    synchronized(mBlackAppSet) {
                        mBlackAppSet.remove(args[3]);
                    }
                }
            }
        }

        // Nine arguments add one step. A new level accepts only index 0, and an existing level of
        // size n accepts 0 to n. For example, with two steps, index 2 appends, index 1 inserts
        // before the second, and index 3 prints an error.
        if (args.length == 9) { // add param
            boolean add = "add".equals(args[1]);

            if (!add) { // remove command is not supported
                pw.println("cmd should like: dumpsys display opbacklight add LEVEL DEC INC IN OUT DELAY INDEX");
                return true;
            }

            String level = args[2];
            double dec = Double.parseDouble(args[3]);
            double inc = Double.parseDouble(args[4]);
            int in = Integer.parseInt(args[5]);
            int out = Integer.parseInt(args[6]);
            int delay = Integer.parseInt(args[7]);
            int index = Integer.parseInt(args[8]);

            Param p = new Param(level, dec, inc, in, out, delay);
            synchronized (mParamMap) {
                ArrayList<Param> levelItems = mParamMap.get(level);

                if (levelItems == null) {
                    levelItems = new ArrayList<Param>();

                    // must add first item...
                    if (index != 0) {
                        pw.println("this first level item's index must be 0");

                    } else {
                        levelItems.add(p);
                        mParamMap.put(level, levelItems);
                    }
                } else {
                    if (levelItems.size() < index) {
                        pw.println("error for index > level size!");
                    } else if (levelItems.size() == index) {
                        levelItems.add(p);
                    } else {
                        levelItems.add(index, p);
                    }
                }
            }

            return true;
        }
        } catch (Exception e) {
            // Parse errors print their message, then the help text.
            pw.println(e.toString());
        }

        // if we do not resolve sub-cmd, return help content...
        printHelpInfomation(pw);

        return true;
    }

    /**
     * Prints usage for the commands hookDump accepts.
     */
    private void printHelpInfomation(PrintWriter pw) {
        // a. help
        pw.println("********************** Help begin:**********************");

        // b. dump all info
        pw.println("1. dump all info");
        pw.println("cmd: dumpsys display opbacklight dump");

        // c. feature switch
        pw.println("----------------------------------");
        pw.println("2. feature switch");
        pw.println("cmd: dumpsys display opbacklight enable 0/1");
        pw.println("cmd: dumpsys display opbacklight enable_common 0/1");
        pw.println("cmd: dumpsys display opbacklight debug 0/1");

        // d. add/remove package
        pw.println("----------------------------------");
        pw.println("3. add/remove package");
        pw.println("cmd: dumpsys display opbacklight add/remove PKGNAME LEVEL TYPE");

        // e. add/remove black package
        pw.println("----------------------------------");
        pw.println("4. add/remove black package");
        pw.println("cmd: dumpsys display opbacklight add/remove black PKGNAME");

        // f. add level item(index is the position of this item)
        pw.println("----------------------------------");
        pw.println("5. add level item(index is the position of this item)");
        pw.println("cmd: dumpsys display opbacklight add LEVEL DEC INC IN OUT DELAY INDEX");

        // g. remove level's all items
        pw.println("----------------------------------");
        pw.println("6. remove level's all items");
        pw.println("cmd: dumpsys display opbacklight level remove LEVEL");

        pw.println("********************** Help end.  **********************");
    }

    /**
     * Prints the brightness state under mLock, then each list and the param map under their own
     * monitors in turn, so each section is a separate snapshot.
     */
    private void dump(PrintWriter pw) {
        // 1. dump param
        pw.println(" OpBacklightManager: ");
        synchronized (mLock) {
            pw.println("   feature=" + mFeatureEnable);
            pw.println("   feature_common=" + mFeatureCommonEnable);
            pw.println("     mMinNits=" + mMinNits);
            pw.println("     mMaxNitPercent=" + mMaxNitPercent);
            pw.println("     mAdjustNitsInterval=" + mAdjustNitsInterval);
            pw.println(" ");
            pw.println("   feature_temp=" + mFeatureTemp);
            pw.println("     mTempMinNit=" + mTempMinNit);
            pw.println("     mTempMaxNitPercent=" + mTempMaxNitPercent);
            pw.println("     mTempTriggerThreshold=" + mTempTriggerThreshold);
            pw.println("     mTempResumeThreshold=" + mTempResumeThreshold);
            pw.println("     mTempResumeDuration=" + mTempResumeDuration);
            pw.println("     mTempResumeTime=" + mTempResumeTime);
            pw.println("     inHBM=" + inHBM);
            pw.println("     inGameMode=" + inGameMode);
            pw.println("     mCurrentBatteryTemp=" + mCurrentBatteryTemp);
            pw.println("     inTemperatureReduce=" + inTemperatureReduce);
            pw.println(" ");
            pw.println("   feature_wireless=" + mFeatureWireless);
            pw.println("     mWirelessMinNit=" + mWirelessMinNit);
            pw.println("     mWirelessMaxNit=" + mWirelessMaxNit);
            pw.println("     mWirelessChargingDuration=" + mWirelessChargingDuration);
            pw.println("     mWirelessCharging=" + mWirelessCharging);
            pw.println("     inWirelessReduce=" + inWirelessReduce);
            pw.println("     mWirelessTriggerTime=" + mWirelessTriggerTime);
            pw.println(" ");
            pw.println("   mCurrentPkg=" + mCurrentPkg);
            pw.println("   mCurrentConfig=" + mCurrentConfig);
            pw.println(" ");
        }
        synchronized(mSpecialList) {
            pw.println("   PkgList: ");
            for (AppBacklightConfig t : mSpecialList) {
                pw.println("    " + t.toString());
            }
            pw.println(" ");
        }
        synchronized(mBlackAppSet) {
            pw.println("   BlackList: ");
            for (String pkgname : mBlackAppSet) {
                pw.println("    " + pkgname);
            }
            pw.println(" ");
        }
        synchronized(mWhiteAppSet) {
            pw.println("   WhiteList: ");
            for (String pkgname : mWhiteAppSet) {
                pw.println("    " + pkgname);
            }
            pw.println(" ");
        }
        synchronized(mParamMap) {
            pw.println("   ParamList: ");
            for (ArrayList<Param> params : mParamMap.values()) {
                for (Param p : params) {
                    pw.println("    " + p.toString());
                }
            }
            pw.println(" ");
        }
    }

}
