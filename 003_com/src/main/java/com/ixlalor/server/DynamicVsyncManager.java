/*
 * Drives display refresh-rate hints to SurfaceFlinger over raw binder transactions, with two
 * strands of state. In the fling strand, flingEvent turns a fling duration into a frame-period
 * ramp under mLock, and updateVelocity or resume ends it. In the extreme strand, settings,
 * split-screen, MEMC and front-package changes feed evaluateUserSetModeLocked under mExtremeLock,
 * and the mode is pushed only when it changes. Online config arrives as a JSON array through
 * resolveConfigFromJSON, both once at initEnv and on each ConfigObserver update, and it rewrites
 * flags, package sets and extreme parameters. The constructor reads properties and seeds the sets;
 * initEnv must then run with a Context before the observers and receiver can work.
 */
package com.ixlalor.server;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.OpFeatures;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil;
import com.android.server.wm.OpWindowManagerService;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton manager. It also acts as a front-package listener so the extreme refresh mode can
 * follow the foreground app.
 */
public class DynamicVsyncManager implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    private static final String TAG = "DynamicVsyncManager";
    private boolean mDebug = false;
    /**
     * Taken from Build.IS_DEBUGGABLE; it gates config and setup logging on its own, separate from
     * the runtime-toggled mDebug.
     */
    private boolean mOneplusDebug = Build.IS_DEBUGGABLE;
    public static final String ONEPLUS_SCREEN_HIGHVSYNC_AUTO_REFRESH_RATE = "oneplus_screen_highvsync_auto_refresh_rate";
    private static final String PROP_MIN_VELOCITY = "persist.sys.dynamic.minv";
    private float mMinVelocity = Float.MAX_VALUE;
    /**
     * Platform feature checks by numeric id, fixed for the process. This one seeds both enable
     * flags, and the next one decides whether the constructor and initEnv wire up the settings
     * observer and the split-screen and front-package listeners.
     */
    public static final boolean FEATURE_ENABLE = OpFeatures.isSupport(new int[]{127});
    public static final boolean FEATURE_EXTREME_ENABLE = OpFeatures.isSupport(new int[]{280});
    private boolean mConfigEnable = FEATURE_ENABLE; // dynamic-vsync feature enable/disable by online-config
    private boolean mEnable = FEATURE_ENABLE;       // dynamic-vsync feature enable/disable by user for some reason.
    private boolean mFlingV2Enable = false;
    private final int sMillisecondsIn1s = 1000;
    private final long kNanosIn1s = 1000000000L;
    private int mMaxFps = 120;
    private int mMinFps = 75;
    /**
     * flingEvent lowers this to mMinFps, and setDynamicVsyncCurrentFpsLocked raises it back while
     * skipping a send when it already matches.
     */
    private int mCurrentFps = mMaxFps; // current fps
    /**
     * The constructor's updateConfig call recomputes both periods through convertFpsToPeriod in
     * milliseconds (1000/120 ≈ 8.333, 1000/75 ≈ 13.333), and those are the values later arithmetic
     * sees.
     */
    private double mTargetPeriod = (double) kNanosIn1s / mMaxFps; // target fps period., ns
    private double mOutsetPeriod = (double) kNanosIn1s / mMinFps; // outset period. ns
    private double mCoffe = 0; // default disable, using special algrithm.
    private double mMinDuration = sMillisecondsIn1s*1.0;
    private double mMaxDuration = sMillisecondsIn1s*3.0;
    /**
     * With the defaults, getCoffe reaches exactly this value at mMaxDuration: 0.3 + 0.06 × (3 − 1)
     * = 0.42.
     */
    private double mMaxCoffe = 0.42;
    private double mMinCoffe = 0.3; // Minimum value
    private double mCoffeSlope = 0.06;
    /**
     * Fraction of the fling used to compute delay frames when mReverse is false; with mReverse
     * true, 1 − coffe is used instead.
     */
    private double mDelayCoffe = 0.02;
    /**
     * Sent to SurfaceFlinger as the last int of the period transaction, and it picks which
     * fraction getDelayFrames receives.
     */
    private boolean mReverse = false;
    private int mGap = -1;
    /**
     * Guards the fling timing fields and mCurrentFps and the native fps calls that go with them.
     */
    private Object mLock = new Object();   // Lock item
    /**
     * Wall-clock milliseconds of the fling being tracked; 0 means none is in progress, and resume
     * uses that to skip stopping.
     */
    private long mLastFlingEventTime;      // Last fling-event time
    private int mLastFlingEventDuration;   // Last fling-event duration
    private Context mContext;
    private IBinder mSurfaceFlinger;

    private ConfigObserver mConfigObserver;
    private MyConfigUpdater mConfigUpdater;
    // Key is package name, value is flag.
    private final HashMap<String, Integer> mLimitPkgMap = new HashMap<>();
    /**
     * Packages for which flingEvent skips the dynamic-vsync ramp; replaced wholesale by the online
     * whitelist entry.
     */
    private final HashSet<String> mWhiteAppSet = new HashSet<>();
    
    /**
     * Guards all extreme-mode state: support flags, delay, backlight limit, settings mirror, front
     * package and mode inputs.
     */
    private Object mExtremeLock = new Object();

    // 0: auto, 1: 60, 2: 90, 3: 120
    private static final int REFRESH_RATE_MODE_AUTO = 0;

    private static final int REFRESH_RATE_MODE_60 = 1;

    private static final int REFRESH_RATE_MODE_90 = 2;

    private static final int REFRESH_RATE_MODE_120 = 3;

    /**
     * Read once from the DPS support property, default 1; every extreme path checks that this
     * equals 1 through isExtremeSupport.
     */
    private int mExtremeSupport = SystemProperties.getInt(DPS_ENABLE_PROPERTY, 1);
    /**
     * Online-config gate. The user setting observer copies the setting into mExtremeSupport only
     * while this is 1, and the online "support" entry writes it.
     */
    private int mExtremeOl = SystemProperties.getInt(DPS_ENABLE_PROPERTY_OL, 1);
    /**
     * Sent with mExtremeSupport and mExtremeDelay by updateExtremeConfig; changeable from online
     * config or dumpsys input.
     */
    private int mExtremeBackllightLimit = 2000;
    /**
     * Milliseconds. Passed to SurfaceFlinger by updateExtremeConfig and used as the doAnimation
     * delay on screen rotation.
     */
    private int mExtremeDelay = 3500;

    private static final String DPS_ENABLE_PROPERTY = "persist.sys.dps.support";

    private static final String DPS_ENABLE_PROPERTY_OL = "persist.sys.dps.support.ol";

    /**
     * Mirror of the global refresh-rate setting with default 2. Mode evaluation treats 0 as
     * forcing 120 and 1 as 60, the latter only outside MEMC.
     */
    private int mScreenRateSettings = 2;
    /**
     * Last mode sent to SurfaceFlinger; it starts at auto, so a first evaluation that yields auto
     * sends nothing unless forced.
     */
    private int mUserSetMode = 0;

    /**
     * Both URIs are observed by mSettingsObserver in initEnv, and onChange tells them apart with
     * equals.
     */
    public final Uri mOPScreenRateUri = Settings.Global
            .getUriFor("oneplus_screen_refresh_rate");
    public final Uri mExtremeSettingsUri = Settings.Global
            .getUriFor(ONEPLUS_SCREEN_HIGHVSYNC_AUTO_REFRESH_RATE);

    private SettingsObserver mSettingsObserver;
    /**
     * Front-app state, replaced by frontPackageChanged and looked up in the extreme white and
     * black sets.
     */
    private int mFrontUid = 0;
    private String mFrontPackage = "";
    private boolean mInMultiWindowMode = false;
    /**
     * Reevaluates the mode only on an actual change of the multi-window flag, so repeated
     * notifications send no transactions.
     */
    private OpWindowManagerService.SplitScreenModeListener mSplitScreenListener = new OpWindowManagerService.SplitScreenModeListener() {
        public void splitScreenModeChanged(boolean inMultiWinMode) {
            synchronized (mExtremeLock) {
                if (mInMultiWindowMode != inMultiWinMode) {
                    mInMultiWindowMode = inMultiWinMode;
                    updateUserSetModeLocked();
                }
            }
        }
    };
    
    /**
     * When true, evaluation yields auto for apps not forced to 120 by earlier rules; when false,
     * only black-set apps get auto.
     */
    private boolean mAllAppEnable = true;

    private boolean mInMemcMode = false;
    private boolean mInKeepHighVsync = false;

    /**
     * Each set is locked on itself rather than on mExtremeLock, because online config, dumpsys and
     * evaluation all touch them.
     */
    private final HashSet<String> mExtremeWhiteSet = new HashSet<>();
    private final HashSet<String> mExtremeBlackSet = new HashSet<>();

    private static DynamicVsyncManager sDynamicVsyncManager;
    /**
     * Creates the manager on first call and returns that same object afterwards, which lets
     * SettingsObserver register and unregister it with the front monitor.
     */
    public static DynamicVsyncManager getInstance() {
        if (sDynamicVsyncManager == null) {
            sDynamicVsyncManager = new DynamicVsyncManager();
        }
        return sDynamicVsyncManager;
    }

    private DynamicVsyncManager() {
        // Property-derived values are loaded first, and the package sets below are then seeded
        // with defaults that online config may replace.
        updateConfig();
        mWhiteAppSet.add("com.facebook.katana");
        mLimitPkgMap.put("tv.danmaku.bili", 2);
        mLimitPkgMap.put("air.tv.douyu.android", 2);
        mLimitPkgMap.put("com.duowan.kiwi", 2);

        mExtremeWhiteSet.add("tv.danmaku.bili");
        mExtremeWhiteSet.add("air.tv.douyu.android");
        mExtremeWhiteSet.add("com.duowan.kiwi");
        mExtremeWhiteSet.add("cn.fighting.rrmeijutv.classic");
        // The settings observer is created here, so its Handler binds to the Looper of the
        // constructing thread.
        if (FEATURE_EXTREME_ENABLE) {
            mSettingsObserver = new SettingsObserver();
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        }
    }

    /**
     * Must run once with a Context before settings, online config or the debug receiver can work,
     * since all of them read mContext.
     */
    public void initEnv(Context context) {
        mContext = context;
        // The first config fetch runs on the background thread so initEnv does not block. It can
        // overlap later observer updates, since both paths end in resolveConfigFromJSON.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                myLog(mOneplusDebug, "Take the initiative in retrieving online config");
                ConfigGrabber configGrabber = new ConfigGrabber(mContext, "DynamicVsync");
                resolveConfigFromJSON(configGrabber.grabConfig());
            }
        });
        registerOnlineConfig();

        // For extreme feature
        if (FEATURE_EXTREME_ENABLE) {
            OpWindowManagerService.getInstance().registeSplitScreenModeListener(mSplitScreenListener);
            // Seeds the settings mirror before the observers are registered, so later changes are
            // compared against a real value.
            mScreenRateSettings = Settings.Global.getInt(mContext.getContentResolver(),
                    "oneplus_screen_refresh_rate", 2);

            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(mOPScreenRateUri, false,
                    mSettingsObserver, UserHandle.USER_ALL);
            resolver.registerContentObserver(mExtremeSettingsUri, false,
                    mSettingsObserver, UserHandle.USER_ALL);
        }
        // For debug
        if (mDebug) {
            // Register a receive to control switcher for easy debug.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_TEST);
            mContext.registerReceiver(mTestReceiver, filter, android.Manifest.permission.DUMP, null);
        }
    }

    /**
     * Ignored while online config has the feature off, so runtime callers cannot re-enable it.
     * Turning it off also restores max fps natively.
     */
    public void updateDynamicVsyncEnabled(boolean enable) {
        if (!mConfigEnable) {
            return;
        }
        if (mEnable != enable) {
            myLog(mDebug, "updateDynamicVsyncEnabled " + enable);
            mEnable = enable;
            if (!mEnable) {
                disableNativeVsync();
            }
        }
    }

    // Fling Event:
    //   when detected a fling event, we should trigger a DynamicVsync-Op in native layer.
    public void flingEvent(String pkgName, int duration) {
        // Flings of 1000 ms or less, or with no package, never change anything.
        if (duration <= 1*sMillisecondsIn1s || pkgName == null) {
            return;
        }

        // Disable while the current is not the top one.
        if (!pkgName.equals(OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName())) {
            return;
        }

        //3s up, enable automatic extreme refresh rate
        if (isExtremeSupport() && duration >= 3*sMillisecondsIn1s) {
            doAnimation(duration + 1*sMillisecondsIn1s);
        }

        // Skip when disabled or the app is whitelisted.
        if (!mEnable || mWhiteAppSet.contains(pkgName)) {
            return;
        }

        // In V2 mode the fling only sets a refresh skip count, and none of the period ramp below
        // is computed.
        if (mFlingV2Enable) {
            flingEventV2(duration);
            return;
        }

        // Worked example with duration 2000, 120/75 fps and default coefficients: coffe = 0.36 and
        // delayFrames = (int)(2000 × 0.02 × 120 / 1000) = 4. The time argument is 720 ms, which
        // gives incPeriod ≈ 0.0764 ms per frame.
        double coffe = getCoffe(duration);
        int delayFrames = getDelayFrames(duration, mReverse ? (1-coffe) : mDelayCoffe);
        double incPeriod = getIncPeriodViaTime(mTargetPeriod, mOutsetPeriod, coffe*duration);

        if (mDebug) {
            DecimalFormat df = new DecimalFormat("0.0000");
            // varframes is about how many inserted frames.
            double frames = getFramesFromIncPeriod(mOutsetPeriod, incPeriod, mMaxFps);
            // lastFrames is about how many extra frames for mininum fps.
            double lastFrames = duration*(1-coffe)/mTargetPeriod;
            // originFrames is about how many frames at the target period for the whole duration.
            double originFrames = duration/mTargetPeriod;
            // decFrames is about how many frames we compression redundant frames.
            double decFrames = originFrames - frames - lastFrames;
            Log.d(TAG, "flingEvent: " + mMinFps + "->" +mMaxFps
                    + ", pkg=" + pkgName
                    + ", outsetPeriod=" + df.format(mOutsetPeriod)
                    + ", duration=" + duration + "ms"
                    + ", coffe=" + coffe
                    + ", delayFrames=" + delayFrames
                    + ", incPeriod=" + df.format(incPeriod)
                    + ", varframes=" + (int)frames + ", originFrames=" + (int)originFrames
                    + ", decFrames=" + (int)decFrames
                    + ", percent=" + df.format((decFrames/originFrames))
                    );
        }
        // Save the last fling event info.
        synchronized (mLock) {
            mLastFlingEventDuration = duration;
            mLastFlingEventTime = System.currentTimeMillis();
            // Lower the current fps to mMinFps while the fling runs.
            mCurrentFps = mMinFps;
            // The outset period sent is offset by 95% of one increment; the native side receives
            // both fps bounds, the ramp step, the delay frames and the reverse flag.
            updateDynamicVsyncPeriodLocked(mMaxFps, mMinFps, mOutsetPeriod+incPeriod*0.95, incPeriod, delayFrames);
        }
    }

    /**
     * Starts a V2 fling by asking SurfaceFlinger to skip one refresh, and records timing so resume
     * can send skip 0 if the app resumes mid-fling.
     */
    private void flingEventV2(int duration) {
        updateRefreshSkipCount(1);
        synchronized (mLock) {
            // Save the last fling event info.
            mLastFlingEventDuration = duration;
            mLastFlingEventTime = System.currentTimeMillis();
        }
    }

    // Stop the dynamic vsync once the velocity drops to mMinVelocity.
    public void updateVelocity(String pkgName, float velocity, double currDistance) {
        // Once the fling slows to the threshold, the native effect is undone by the method
        // matching the active mode, and the timing is cleared so resume will not undo it again.
        if (velocity <= mMinVelocity) {
            if (mFlingV2Enable) {
                updateRefreshSkipCount(0);
            } else {
                disableNativeVsync();
            }
            synchronized (mLock) {
                mLastFlingEventTime = 0;
                mLastFlingEventDuration = 0;
            }
        }
    }

    /**
     * Treats an app resume as the end of any fling still within its duration. For example, a fling
     * recorded at t=1000 ms with duration 2000 is stopped by a resume at t=2500, because 1500 <
     * 2000.
     */
    public void resume(String pkg) {
        if (!mEnable) {
            return;
        }
        long time = System.currentTimeMillis();
        synchronized (mLock) {
            if (mLastFlingEventTime != 0 && ((time-mLastFlingEventTime) < mLastFlingEventDuration)) {
                myLog(mDebug, pkg + " stop fling-  " + "(" + mLastFlingEventTime + ", "
                        + mLastFlingEventDuration + ")");
                if (mFlingV2Enable) {
                    updateRefreshSkipCount(0);
                } else {
                    disableNativeVsync();
                }
            }
            // Cleared in every case, including expired flings, so a stale record never triggers a
            // later stop.
            mLastFlingEventTime = 0;
            mLastFlingEventDuration = 0;
        }
    }

    /**
     * Called from the constructor. The fps properties must hold decimal integers, since parseInt
     * throws otherwise, and both periods are derived in milliseconds from the parsed fps.
     */
    private void updateConfig() {
        synchronized (mLock) {
            mConfigEnable = SystemProperties.getBoolean("persist.sys.dynamic.vsync", mConfigEnable);
            // Resets the user-level flag to the config value, so any earlier runtime disable is
            // discarded.
            mEnable = mConfigEnable;
            mDebug = SystemProperties.getInt("persist.sys.dynamic.vsync.debug", 0) == 1 ? true : false;
            mMaxFps = Integer.parseInt(SystemProperties.get("persist.sys.dynamic.max", "120"));
            mMinFps = Integer.parseInt(SystemProperties.get("persist.sys.dynamic.min", "75"));
            mTargetPeriod = convertFpsToPeriod(mMaxFps);
            mOutsetPeriod = convertFpsToPeriod(mMinFps);
        }
    }

    // Get coffe for specified duration.
    // Grows linearly with the duration, capped at mMaxDuration.
    private double getCoffe(double duration) {
        // Default path, with duration in ms: 1000 gives 0.3, 2000 gives 0.36, and 5000 is clamped
        // to 3000 and gives 0.42. Durations below 1000 cannot reach here because flingEvent
        // returns first.
        if (mCoffe != 0) {
            // temporary fixed case.
            return mCoffe;
        }
        if (duration > mMaxDuration) {
            duration = mMaxDuration;
        }

        return (mMinCoffe + mCoffeSlope * (duration/sMillisecondsIn1s - 1));
    }

    // Calc the delay frames.
    private int getDelayFrames(double duration, double coffe) {
        // Frames at max fps covering the given fraction of the duration, truncated. For example,
        // 2000 ms × 0.02 × 120 / 1000 = 4.8 becomes 4.
        return (int)(duration*coffe*mMaxFps/sMillisecondsIn1s);
    }

    @Override
    public void frontPackageChanged(String frontPackage, int frontUid, int frontWindowType, String focusedPackage, int focusedUid, int focusedWindowTyp) {
        synchronized(mExtremeLock) {
            mFrontPackage = frontPackage;
            mFrontUid = frontUid;
            updateUserSetModeLocked();
        }
    }

    /**
     * Takes mExtremeLock, which is reentrant, so it is safe to call from code already holding it,
     * such as updateUserSetModeLocked.
     */
    private boolean isExtremeSupport() {
        synchronized(mExtremeLock) {
            return mExtremeSupport == 1;
        }
    }
    /**
     * MEMC on overrides a 60 Hz user setting and forces mode 120 unless the setting is 0 or
     * keep-high applies, which give 120 anyway.
     */
    public void updateMemcMode(boolean inMemc) {
        synchronized(mExtremeLock) {
            mInMemcMode = inMemc;
            updateUserSetModeLocked();
        }
    }
    /**
     * Requests an extreme animation window of mExtremeDelay ms, 3500 by default.
     */
    public void doScreenRotation() {
        myLog(mDebug, "doScreenRotation");
        synchronized(mExtremeLock) {
            doAnimation(mExtremeDelay);
        }
    }

    /**
     * Keep-high forces mode 120 in evaluation and is also sent as the second int of the mode
     * transaction.
     */
    public void updateKeepHighVsync(boolean inKeepHighVsync) {
        synchronized(mExtremeLock) {
            mInKeepHighVsync = inKeepHighVsync;
            updateUserSetModeLocked();
        }
    }

    /**
     * Maps the settings value to a mode: 2 gives auto, 0 gives 120, 1 gives 60, and any other
     * value falls back to auto.
     */
    private int getUserSetModeUponScreenRateSettings() {
        if (mScreenRateSettings == 2) {
            return REFRESH_RATE_MODE_AUTO;
        } else if (mScreenRateSettings == 0) {
            return REFRESH_RATE_MODE_120;
        } else if (mScreenRateSettings == 1) {
            return REFRESH_RATE_MODE_60;
        }
        return REFRESH_RATE_MODE_AUTO;
    }

    /**
     * Caller must hold mExtremeLock. The rules are checked in order and the first match wins:
     * setting 0 or keep-high gives 120; setting 1 without MEMC gives 60; multi-window, MEMC or a
     * white-set app gives 120; allapp or a black-set app gives auto; anything else gives 120.
     */
    private int evaluateUserSetModeLocked() {
        myLog(mDebug, "evaluate frontPkg=" + mFrontPackage
                + ", mInMultiWindowMode=" + mInMultiWindowMode
                + ", mInMemcMode=" + mInMemcMode
                + ", mScreenRateSettings=" + mScreenRateSettings
                + ", mAllAppEnable=" + mAllAppEnable);
        boolean inWhiteSet;
        synchronized (mExtremeWhiteSet) {
            inWhiteSet = mExtremeWhiteSet.contains(mFrontPackage);
        }
        boolean inBlackSet;
        synchronized (mExtremeBlackSet) {
            inBlackSet = mExtremeBlackSet.contains(mFrontPackage);
        }
        // For example, with setting 2, no MEMC, a single window and a front app in the white set,
        // the third rule gives 120. With allapp false, an app outside both sets also ends at 120.
        if (mScreenRateSettings == 0 || mInKeepHighVsync) {
            return REFRESH_RATE_MODE_120;
        } else if (!mInMemcMode && (mScreenRateSettings == 1)) {
            return REFRESH_RATE_MODE_60;
        } else if (mInMultiWindowMode || mInMemcMode || inWhiteSet) {
            return REFRESH_RATE_MODE_120;
        } else if (mAllAppEnable || inBlackSet) {
            return REFRESH_RATE_MODE_AUTO;
        }
        return REFRESH_RATE_MODE_120;
    }

    /**
     * Handles the two global settings registered in initEnv; onChange runs on the Handler's
     * thread.
     */
    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }
            // When the refresh-rate setting changes, the manager follows the front app only in
            // auto (2) and detaches otherwise. The mirror is then updated and the mode
            // reevaluated.
            if (mOPScreenRateUri.equals(uri)) {
                int newValue = Settings.Global.getInt(mContext.getContentResolver(),
                        "oneplus_screen_refresh_rate", 2);
                if (newValue != mScreenRateSettings) {
                    if (newValue == 2) {
                        OnePlusUtil.OnePlusFrontMonitor
                                .getInstance().registerFrontPackageListener(
                                getInstance());
                    } else {
                        OnePlusUtil.OnePlusFrontMonitor
                                .getInstance().unregisterFrontPackageListener(
                                        getInstance());
                    }

                    synchronized (mExtremeLock) {
                        mScreenRateSettings = newValue;
                        updateUserSetModeLocked();
                    }
                }
            } else if (mExtremeSettingsUri.equals(uri) && mExtremeOl == 1) {
                int newValue = Settings.Global.getInt(mContext.getContentResolver(),
                        ONEPLUS_SCREEN_HIGHVSYNC_AUTO_REFRESH_RATE, 1);
                synchronized (mExtremeLock) {
                    mExtremeSupport = (newValue == 0) ? 0 : 1;
                    SystemProperties.set(DPS_ENABLE_PROPERTY, String.valueOf(mExtremeSupport));
                }
                updateExtremeConfig();
            }
        }
    }

    // Get incPeriod via time.
    private double getIncPeriodViaTime(double fps, double period, double time) {
        double incPeriod = (Math.pow(period, 2) - Math.pow(fps, 2))/(2*time-period - fps);
        return incPeriod;
    }

    /**
     * Returns milliseconds per frame, for example 120 gives 8.333. A zero fps is replaced by 60 to
     * avoid dividing by zero.
     */
    private double convertFpsToPeriod(int fps) {
        if (fps == 0) {
            fps = 60;
            myLog(mOneplusDebug, "fatal when convertFpsToPeriod!");
        }
        return sMillisecondsIn1s*1.0/fps;
    }

    // Get frames from period.
    private double getFramesFromIncPeriod(double outsetPeriod, double incPeriod, int maxFps) {
        double frameNumber = (outsetPeriod - sMillisecondsIn1s*1.0/maxFps) / incPeriod;
        return frameNumber;
    }

    private double getFramesForFlingV2(double duration, double incPeriod) {
        double frames = duration / (2 * incPeriod);
        return frames;
    }

    // Update SurfaceFlinger for how many frames to skip.
    private void updateRefreshSkipCount(int skip) {
        getSurfaceFlinger();
        myLog(mDebug, "updateRefreshSkipCount " + skip);
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(skip);
            try {
                mSurfaceFlinger.transact(1016, data, null, 0);
            } catch (Exception e) {
                Log.d(TAG, "Exception updateRefreshSkipCount");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }
    /**
     * Restoring max fps is how the native ramp is turned off; no send happens when mCurrentFps
     * already equals mMaxFps.
     */
    private void disableNativeVsync() {
        synchronized (mLock) {
            setDynamicVsyncCurrentFpsLocked(mMaxFps);
        }
    }

    // Update SurfaceFlinger
    private void updateDynamicVsyncPeriodLocked(int maxFps, int minFps, double outsetPeriod, double incPeriod, int delayFrames) {
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(maxFps);
            data.writeInt(minFps);
            data.writeDouble(outsetPeriod);
            data.writeDouble(incPeriod);
            data.writeInt(delayFrames); // DelayFrames
            data.writeInt(mReverse? 1 : 0); // Reverse
            try {
                mSurfaceFlinger.transact(30003, data, null, 0);
            } catch (Exception e) {
                Log.d(TAG, "Exception updateDynamicVsyncPeriodLocked");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }
    //  For dynamic Rate adjust
    private void setDynamicVsyncCurrentFpsLocked(int fps) {
        if (mCurrentFps == fps) {
            return;
        }
        // The stored fps changes before the send, so a missing binder or failed transaction still
        // leaves mCurrentFps at the new value.
        mCurrentFps = fps;
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(fps);
            try {
                mSurfaceFlinger.transact(30004, data, null, 0);
            } catch (Exception e) {
                Log.d(TAG, "Exception setDynamicVsyncCurrentFpsLocked");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }

    // For dynamicLatencyGap adjust
    private void setDynamicLatencyGap(int ns) {
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(ns);
            try {
                mSurfaceFlinger.transact(30005, data, null, 0);
            } catch (Exception e) {
                Log.d(TAG, "Exception setDynamicLatencyGap");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }

    private void updateUserSetModeLocked() {
        updateUserSetModeLocked(false);
    }

    /**
     * Caller must hold mExtremeLock. It sends nothing while extreme support is off or the mode is
     * unchanged; force resends the current mode after an extreme config push.
     */
    private void updateUserSetModeLocked(boolean force) {
        if (!isExtremeSupport()) {
            return;
        }

        int userSetMode = evaluateUserSetModeLocked();
        if (mUserSetMode == userSetMode && !force) {
            return;
        }
        mUserSetMode = userSetMode;
        myLog(mDebug, "updateUserSetModeLocked to " + mUserSetMode);
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(userSetMode);
            data.writeInt(mInKeepHighVsync ? 1 : 0);
            try {
                mSurfaceFlinger.transact(30010, data, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }
    /**
     * The three parameters are snapshotted under the lock but sent outside it. A forced mode
     * update then follows even when the binder is unavailable.
     */
    private void updateExtremeConfig() {
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            synchronized (mExtremeLock) {
                myLog(mOneplusDebug, "updateExtremeConfig to " + mExtremeSupport + ", "
                        + mExtremeDelay + ", " + mExtremeBackllightLimit);
                data.writeInt(mExtremeSupport);
                data.writeInt(mExtremeDelay);
                data.writeInt(mExtremeBackllightLimit);
            }
            try {
                mSurfaceFlinger.transact(30011, data, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
        synchronized (mExtremeLock) {
            updateUserSetModeLocked(true);
        }
    }
    /**
     * Silently ignored when extreme support is off or the delay is negative.
     */
    public void doAnimation(int delay) {
        if (!isExtremeSupport() || delay < 0) {
            return;
        }
        myLog(mDebug, "doAnimation " + delay);
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(delay);
            try {
                mSurfaceFlinger.transact(30012, data, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }

    private void updateGrayEnable(boolean enable) {
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(enable ? 1 : 0);
            try {
                mSurfaceFlinger.transact(30006, data, null, 0);
            } catch (Exception e) {
                Log.d(TAG, "Exception updateGrayEnable");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }

    private void updateGrayThreshold(int threshold) {
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(threshold);
            try {
                mSurfaceFlinger.transact(30007, data, null, 0);
            } catch (Exception e) {
                Log.d(TAG, "Exception updateGrayThreshold");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }
    private void updateGrayPercentThreshold(int threshold) {
        getSurfaceFlinger();
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(threshold);
            try {
                mSurfaceFlinger.transact(30008, data, null, 0);
            } catch (Exception e) {
                Log.d(TAG, "Exception updateGrayPercentThreshold");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }
    /**
     * Sends a percentage and reads a boolean reply; returns false when the binder is missing or
     * the call throws.
     */
    public boolean isGrayNow(int percent) {
        getSurfaceFlinger();
        boolean ret = false;
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(percent);
            try {
                mSurfaceFlinger.transact(30009, data, reply, 0);
                ret = reply.readBoolean();
            } catch (Exception e) {
                Log.d(TAG, "Exception isGrayNow");
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return ret;
    }

    /**
     * Cached after the first non-null lookup; while the lookup yields null, each sender tries
     * again.
     */
    private void getSurfaceFlinger() {
        if (mSurfaceFlinger == null) {
            mSurfaceFlinger = ServiceManager.getService("SurfaceFlinger");
        }
    }

    // Look up the limit flag for packageName, 0 if it is not in the map.
    public int getDynamicVsyncConfig(String packageName) {
        if (packageName == null) {
            return 0;
        }
        Integer flag = mLimitPkgMap.get(packageName);
        if (flag == null) {
            return 0;
        }
        return flag;
    }

    /**
     * Online updates are delivered on the background thread and handed to resolveConfigFromJSON.
     */
    private void registerOnlineConfig() {
        mConfigUpdater = new MyConfigUpdater();
        mConfigObserver = new ConfigObserver(mContext, BackgroundThread.getHandler(), mConfigUpdater, "DynamicVsync");
        mConfigObserver.register();
    }
    private class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray array) {
            resolveConfigFromJSON(array);
        }
    }

    /**
     * Each element needs string "name" and "value" fields. Names are matched independently, and an
     * exception stops the remaining entries while keeping those already applied; it also skips the
     * final extreme push.
     */
    private void resolveConfigFromJSON(JSONArray config) {
        boolean extremeConfig = false;
        if (config == null) {
            myLog(mOneplusDebug, "[OnlineConfig] config is null!");
            return;
        }
        try {
            for (int i = 0; i < config.length(); i++) {
                JSONObject obj = config.getJSONObject(i);
                if (obj.getString("name").equals("feature")) {
                    // Boolean.parseBoolean yields false for anything but "true" in any case, so a
                    // malformed value turns the feature off and restores max fps.
                    mConfigEnable = Boolean.parseBoolean(obj.getString("value"));
                    setPropValue("persist.sys.dynamic.vsync", String.valueOf(mConfigEnable));
                    mEnable = mConfigEnable;
                    if (!mEnable) {
                        disableNativeVsync(); // disable it WHATEVER.
                    }
                    myLog(mOneplusDebug, "[OnlineConfig] feature: " + mConfigEnable);
                }
                if (obj.getString("name").equals("whitelist")) {
                    synchronized (mWhiteAppSet) {
                        mWhiteAppSet.clear();
                        JSONArray array = obj.getJSONArray("value");
                        for (int j = 0; j < array.length(); j++) {
                            mWhiteAppSet.add(array.getString(j));
                        }
                    }
                    myLog(mOneplusDebug, "[OnlineConfig] mWhiteAppSet: " + mWhiteAppSet.size());
                }

                // For extreme-refresh-rate
                if (obj.getString("name").equals("support")) {
                    synchronized (mExtremeLock) {
                        mExtremeOl = Integer.parseInt(obj.getString("value"));
                        SystemProperties.set(DPS_ENABLE_PROPERTY_OL, String.valueOf(mExtremeOl));
                    }
                    if (Settings.Global.getInt(mContext.getContentResolver(),
                            ONEPLUS_SCREEN_HIGHVSYNC_AUTO_REFRESH_RATE, 1) == 1) {
                        extremeConfig = true;
                        synchronized (mExtremeLock) {
                            mExtremeSupport = mExtremeOl;
                            SystemProperties.set(DPS_ENABLE_PROPERTY, String.valueOf(mExtremeSupport));
                        }
                    }
                }
                if (obj.getString("name").equals("delay")) {
                    extremeConfig = true;
                    synchronized (mExtremeLock) {
                        mExtremeDelay = Integer.parseInt(obj.getString("value"));
                    }
                }
                // Only stored; the new value takes effect at the next mode evaluation rather than
                // immediately.
                if (obj.getString("name").equals("allapp")) {
                    mAllAppEnable = Boolean.parseBoolean(obj.getString("value"));
                    myLog(mOneplusDebug, "[OnlineConfig] mAllAppEnable: " + mAllAppEnable);
                }
                if (obj.getString("name").equals("gray_enable")) {
                    boolean enable = Boolean.parseBoolean(obj.getString("value"));
                    updateGrayEnable(enable);
                    myLog(mOneplusDebug, "[OnlineConfig] gray enable: " + enable);
                }
                if (obj.getString("name").equals("gray")) {
                    int threshold = Integer.parseInt(obj.getString("value"));
                    updateGrayThreshold(threshold);
                    myLog(mOneplusDebug, "[OnlineConfig] grayThreshold: "  + threshold);
                }
                if (obj.getString("name").equals("percent")) {
                    int threshold = Integer.parseInt(obj.getString("value"));
                    updateGrayPercentThreshold(threshold);
                    myLog(mOneplusDebug, "[OnlineConfig] grayPercentThreshold: "  + threshold);
                }
                if (obj.getString("name").equals("backlight")) {
                    extremeConfig = true;
                    synchronized (mExtremeLock) {
                        mExtremeBackllightLimit = Integer.parseInt(obj.getString("value"));
                    }
                }
                if (obj.getString("name").equals("eWhite")) {
                    synchronized (mExtremeWhiteSet) {
                        mExtremeWhiteSet.clear();
                        JSONArray array = obj.getJSONArray("value");
                        for (int j = 0; j < array.length(); j++) {
                            mExtremeWhiteSet.add(array.getString(j));
                        }
                    }
                    myLog(mOneplusDebug, "[OnlineConfig] mExtremeWhiteSet: " + mExtremeWhiteSet.size());
                }
                if (obj.getString("name").equals("eBlack")) {
                    synchronized (mExtremeBlackSet) {
                        mExtremeBlackSet.clear();
                        JSONArray array = obj.getJSONArray("value");
                        for (int j = 0; j < array.length(); j++) {
                            mExtremeBlackSet.add(array.getString(j));
                        }
                    }
                    myLog(mOneplusDebug, "[OnlineConfig] mExtremeBlackSet: " + mExtremeBlackSet.size());
                }
                // For fps
                if (obj.getString("name").equals("limitPkgMap")) {
                    synchronized (mLimitPkgMap) {
                        mLimitPkgMap.clear();
                        JSONArray array = obj.getJSONArray("value");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject subObj = array.getJSONObject(j);
                            String pkg = subObj.getString("pkg");
                            String flag = subObj.getString("flag");
                            mLimitPkgMap.put(pkg, Integer.valueOf(flag));
                        }
                    }
                    myLog(mOneplusDebug, "[OnlineConfig] limitPkgMap: " + mLimitPkgMap.size());
                }
            }
            // Delay, backlight, or support accepted under an active user setting leads to one push
            // and a forced mode resend after all entries are processed.
            if (extremeConfig) {
                updateExtremeConfig();
            }
        } catch (Exception e) {
            myLog(mOneplusDebug,"[OnlineConfig] Failed to process onlineconfig! \n" + e);
        }
    }

    /**
     * Skips the write when the property already holds the value; a missing property reads as ""
     * and is therefore always written.
     */
    private void setPropValue(String key, String value) {
        String curValue;
        curValue = SystemProperties.get(key, "");
        myLog(mOneplusDebug, "set  key:" + key + " |value:" + value + " |curValue:" + curValue);
        if (curValue.equals(value)) {
            return;
        }
        try {
            SystemProperties.set(key, value);
        } catch (Exception e) {
            Log.d(TAG, "failed to set system property");
            e.printStackTrace();
        }
    }

    private void myLog(boolean enable, String msg) {
        if (enable) {
            Log.d(TAG, msg);
        }
    }

    // Just for simple debug :). Usage would be:
    //  adb shell am broadcast -a com.vsync.action.test --es code @minfps@85
    private static final String ACTION_TEST = "com.vsync.action.test";
    private BroadcastReceiver mTestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ACTION_TEST.equals(intent.getAction())) {
                    String code = intent.getStringExtra("code");
                    if ("debug_on".equals(code)) {
                        mDebug = true;
                    } else if ("debug_off".equals(code)) {
                        mDebug = false;
                    } else if ("on".equals(code)) {
                        mEnable = true;
                        mConfigEnable = true;
                    } else if ("off".equals(code)) {
                        mEnable = false;
                        disableNativeVsync();
                    } else if (code.startsWith("@minfps@")) {
                        String val = code.substring("@minfps@".length());
                        mMinFps = Integer.parseInt(val);
                        mOutsetPeriod = convertFpsToPeriod(mMinFps);
                    } else if (code.startsWith("@maxfps@")) {
                        String val = code.substring("@maxfps@".length());
                        mMaxFps = Integer.parseInt(val);
                        mTargetPeriod= convertFpsToPeriod(mMaxFps);
                    } else if (code.startsWith("@gap@")) {
                        String val = code.substring("@gap@".length());
                        setDynamicLatencyGap(Integer.parseInt(val));
                    } else if(code.startsWith("@coffe@")) {
                        String value = code.substring("@coffe@".length());
                        mCoffe = Double.parseDouble(value);
                    } else if(code.startsWith("@mincoffe@")) {
                        String value = code.substring("@mincoffe@".length());
                        mMinCoffe = Double.parseDouble(value);
                    } else if(code.startsWith("@maxcoffe@")) {
                        String value = code.substring("@maxcoffe@".length());
                        mMaxCoffe = Double.parseDouble(value);
                        // Rebuilds the slope so getCoffe reaches the new max at mMaxDuration. With
                        // the defaults, (0.42 − 0.3) × 1000 / (3000 − 1000) = 0.06.
                        mCoffeSlope = ((mMaxCoffe - mMinCoffe)*sMillisecondsIn1s)/(mMaxDuration - mMinDuration);
                    } else if (code.startsWith("@coffeslope@")) {
                        String value = code.substring("@coffeslope@".length());
                        mCoffeSlope = Double.parseDouble(value);
                    } else if (code.startsWith("@maxDuration@")) {
                        String value = code.substring("@maxDuration@".length());
                        mMaxDuration = Double.parseDouble(value);
                    }  else if (code.startsWith("@minDuration@")) {
                        String value = code.substring("@minDuration@".length());
                        mMinDuration = Double.parseDouble(value);
                    } else if(code.startsWith("@delay@")) {
                        String value = code.substring("@delay@".length());
                        mDelayCoffe = Double.parseDouble(value);
                    } else if(code.startsWith("@reverse@")) {
                        String value = code.substring("@reverse@".length());
                        mReverse = Boolean.parseBoolean(value);
                    } else if (code.startsWith("@minv@")) {
                        String value = code.substring("@minv@".length());
                        mMinVelocity = Float.parseFloat(value);
                        SystemProperties.set(PROP_MIN_VELOCITY, value);
                    } else if ("v2on".equals(code)) {
                        mFlingV2Enable = true;
                    } else if ("v2off".equals(code)) {
                        mFlingV2Enable = false;
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    };

    /**
     * Returns false only when the first argument is not "dynamicvsync", so other dump handlers can
     * run. Every other outcome, including printing help, returns true.
     */
    public boolean hookDump(PrintWriter pw, String[] args) {
        if (args.length < 1 || !"dynamicvsync".equals(args[0])) {
            return false;
        }
        try {
            if (args.length == 2 && "dump".equals(args[1])) {
                dump(pw);
                return true;
            } else if (args.length == 4 && "input".equals(args[1])) {
                if ("delay".equals(args[2])) {
                    synchronized (mExtremeLock) {
                        mExtremeDelay = Integer.parseInt(args[3]);
                    }
                    updateExtremeConfig();
                    return true;
                } else if ("debug".equals(args[2])) {
                    mDebug = "1".equals(args[3]);
                    return true;
                } else if ("support".equals(args[2])) {
                    synchronized (mExtremeLock) {
                        mExtremeSupport = Integer.parseInt(args[3]);
                        SystemProperties.set(DPS_ENABLE_PROPERTY, String.valueOf(mExtremeSupport));
                    }
                    updateExtremeConfig();
                    return true;
                } else if ("backlight".equals(args[2])) {
                    synchronized (mExtremeLock) {
                        mExtremeBackllightLimit = Integer.parseInt(args[3]);
                    }
                    updateExtremeConfig();
                    return true;
                } else if ("allapp".equals(args[2])) {
                    mAllAppEnable = "1".equals(args[3]);
                    return true;
                }
            } else if (args.length == 5 && "input".equals(args[1])) {
                // Any set letter other than "w" targets the black set. Set edits take effect at
                // the next mode evaluation.
                if ("add".equals(args[3])) {
                    if ("w".equals(args[2])) {
                        synchronized (mExtremeWhiteSet) {
                            mExtremeWhiteSet.add(args[4]);
                        }
                    } else {
                        synchronized (mExtremeBlackSet) {
                            mExtremeBlackSet.add(args[4]);
                        }
                    }
                    return true;
                } else if ("remove".equals(args[3])) {
                    if ("w".equals(args[2])) {
                        synchronized (mExtremeWhiteSet) {
                            mExtremeWhiteSet.remove(args[4]);
                        }
                    } else {
                        synchronized (mExtremeBlackSet) {
                            mExtremeBlackSet.remove(args[4]);
                        }
                    }
                    return true;
                }
            }
            printHelpInfomation(pw);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return true;
    }

    private void printHelpInfomation(PrintWriter pw) {
        pw.println("********************** Help begin:**********************");
        pw.println("1. dump all info");
        pw.println("cmd: dumpsys display dynamicvsync dump");
        pw.println("2. update input switch config");
        pw.println("cmd: dumpsys display dynamicvsync input  w/b add/remove PACKGNAME");
        pw.println("cmd: dumpsys display dynamicvsync input time MILLISECOND");
        pw.println("********************** Help end.  **********************");
    }

    /**
     * Prints the scalar fields without locks and iterates each collection under its own monitor.
     */
    private void dump(PrintWriter pw) {
        pw.println(" DynamicVsync: ");
        pw.println("   mEnable=" + mEnable + ", mConfigEnable=" + mConfigEnable
                + ", mReverse=" + mReverse + ", mFlingV2Enable=" + mFlingV2Enable);
        pw.println("   mGap=" + mGap + "mCoffe = " + mCoffe +
                          ", mDelayCoffe=" + mDelayCoffe);
        pw.println("   mMaxDuration=" + mMaxDuration + ", mMinDuration=" + mMinDuration
                 + ", mMaxCoffe=" + mMaxCoffe   + ", mMinCoffe=" + mMinCoffe);
        pw.println("   mCoffeSlope = " + mCoffeSlope);
        pw.println("   mMaxFps=" + mMaxFps + ", mMinFps=" + mMinFps + ", mCurrentFps=" + mCurrentFps);
        pw.println("   mOutsetPeriod=" + mOutsetPeriod + ", mTargetPeriod=" + mTargetPeriod);
        pw.println("   mLimitPkgMap:");
        synchronized (mLimitPkgMap) {
            for (String key : mLimitPkgMap.keySet()) {
                pw.println("     " + key + ", " + mLimitPkgMap.get(key));
            }
        }
        pw.println("   mWhiteAppSet:");
        synchronized (mWhiteAppSet) {
            for (String key : mWhiteAppSet) {
                pw.println("     " + key);
            }
        }
        pw.println(" ExtremeVsync: ");
        pw.println("   ExtremeFeature=" + FEATURE_EXTREME_ENABLE);
        pw.println("   mExtremeWhiteSet:");
        synchronized (mExtremeWhiteSet) {
            for (String item : mExtremeWhiteSet) {
                pw.println("     " + item);
            }
        }
        pw.println("   mExtremeBlackSet:");
        synchronized (mExtremeBlackSet) {
            for (String item : mExtremeBlackSet) {
                pw.println("     " + item);
            }
        }
        pw.println("\n   mFrontUid=" + mFrontUid);
        pw.println("   mFrontPackage=" + mFrontPackage);
        pw.println("   mUserSetMode=" + mUserSetMode);
        pw.println("   mScreenRateSettings=" + mScreenRateSettings);
        if (mContext != null) {
            pw.println("   mExtremeSettings="
                    + Settings.Global.getInt(mContext.getContentResolver(),
                            ONEPLUS_SCREEN_HIGHVSYNC_AUTO_REFRESH_RATE, 1));
        }
        pw.println("   mExtremeSupportOl=" + mExtremeOl);
        pw.println("   mExtremeSupport=" + mExtremeSupport);
        pw.println("   mExtremeBackllightLimit=" + mExtremeBackllightLimit);
        pw.println("   mExtremeDelay=" + mExtremeDelay + "ms");
        pw.println("   mAllAppEnable=" + mAllAppEnable);
        pw.println("   mInMemcMode=" + mInMemcMode);
        pw.println("   mInMultiWindowMode=" + mInMultiWindowMode);
        pw.println("   mInKeepHighVsync=" + mInKeepHighVsync);
    }
}
