/*
 * Adjusts display colour from the colour of ambient light while a listed browser or ebook app is
 * in front, and switches content modes for listed video, browser and ebook apps. A process
 * observer, plus a rescan message, passes the foreground package to monitorForegroundBrowser on
 * one handler thread. That method sets scenario flags, schedules content-mode messages and turns
 * light sampling on or off. Readings come from a SensorManager light sensor, or from an SContext
 * listener when that service is available. They are normalized to colour fractions, filtered
 * against a threshold and handed to sendRgbAverage, which maps them through a config coefficient
 * table to R G B targets that animateScrRGB steps into a sysfs file. Settings changes and screen
 * and keyguard broadcasts gate the whole path through mEnableCondition.
 */
package com.samsung.android.hardware.display;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.SystemSensorManager;
import android.hardware.scontext.SContextEnvironmentAdaptiveDisplay;
import android.hardware.scontext.SContextEnvironmentAdaptiveDisplayAttribute;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Slog;

import com.samsung.android.cover.CoverManager;
import com.samsung.android.cover.CoverState;
import com.samsung.android.displaysolution.SemDisplaySolutionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Scenario decisions, sampling and file writes mostly run on one HandlerThread. The broadcast
 * receiver runs on the main thread and can disable the sensor directly from there.
 * Process-observer calls arrive on binder threads and only post messages.
 */
public class AdaptiveDisplayColorService {
    private static final String TAG = "AdaptiveDisplayColorService";
    /**
     * True only on eng builds, where it gates most debug logs; the raw sensor readings and the
     * computed averages are logged on every build.
     */
    private final boolean DEBUG = "eng".equals(Build.TYPE);
    private final int RGB_INTEGER_MAX = 255;
    private final float RGB_FLOAT_MAX = 255.0f;
    /**
     * Message codes for ScrControlHandler. The handler and every sender use the bare numbers 0 to
     * 9, so these values must stay in step with those literals.
     */
    private final int MSG_FOREGROUND_APP = 0;
    private final int MSG_RESCAN_FOREGROUND_APP = 1;
    private final int MSG_SEND_RGB_AVERAGE = 2;
    private final int MSG_ANIMATE_SCR_RGB = 3;
    private final int MSG_SET_EBOOK_MODE = 4;
    private final int MSG_SET_VIDEO_MODE = 5;
    private final int MSG_SET_BROWSER_MODE = 6;
    private final int MSG_TERMINATE_VIDEO_MODE = 7;
    private final int MSG_TERMINATE_SCR_RGB = 8;
    private final int MSG_RGB_DEBOUNCE = 9;
    /**
     * Step count of the colour animation; animateScrRGB uses the literals 20 and 20.0f instead of
     * this field, as setAverageValue does for MAX_RGB_SENSOR_COUNT.
     */
    private final float ANIMATION_MAX_COUNT = 20.0f;
    /**
     * Scale applied to each colour fraction before dividing by the config test SCR value, so the
     * integer ratios compared in sendRgbAverage keep several digits; 0.4 with a test value of 1
     * gives 4,000,000.
     */
    private final int TEST_RGB_EXPONENTIAL = 10000000;
    /**
     * Number of light events skipped after each processed one; the listener writes the literal 2
     * rather than this field.
     */
    private final int LIGHT_SENSOR_READ_DELAY = 2;
    private final int MAX_RGB_SENSOR_COUNT = 20;
    private final int NUMBER_COEFFICIENT_VALUE = 36;
    /**
     * Pause between samples once inside a scenario; handleRgbSensorEvent and setAverageValue use
     * the literal 10000, which has the same value.
     */
    private final long RGB_DEBOUNCE_MILLIS = 10000;
    private final long ANIMATION_DEBOUNCE_MILLIS = 250;
    /**
     * Fallback delays used when the matching config integer is 0: FOREGROUND_THREAD_DELAY_MILLIS
     * for entering a scenario and for leaving to a non-systemui app, MULTI_SCREEN_DEBOUNCE_MILLIS
     * for leaving to systemui.
     */
    private final long FOREGROUND_THREAD_DELAY_MILLIS = 300;
    private final long VIDEO_MODE_DEBOUNCE_MILLIS = 500;
    private final long BROWSER_MODE_DEBOUNCE_MILLIS = 300;
    private final long MULTI_SCREEN_DEBOUNCE_MILLIS = 700;
    /**
     * Wait after an app leaves the foreground before the top task is rescanned; departures inside
     * this window collapse into one rescan.
     */
    private final long FOREGROUND_RESCAN_DEBOUNCE_MILLIS = 1000;
    private final String SCREEN_MODE_AUTOMATIC_SETTING = "screen_mode_automatic_setting";
    private final String SCREEN_MODE_SETTING = "screen_mode_setting";
    private final String BLUE_LIGHT_FILTER = "blue_light_filter";
    private final String MDNIE_VIDEO_MODE_NUMBER = "1";
    private final String MDNIE_BROWSER_MODE_NUMBER = "8";
    private final String MDNIE_READING_MODE_NUMBER = "9";
    /**
     * When program.root is unset the sysfs path is used as written. The file holds the current SCR
     * values as three space-separated integers, read by sendRgbAverage and written by
     * animateScrRGB.
     */
    private final String SCR_FILE_PATH = System.getProperty("program.root", "") + "/sys/class/mdnie/mdnie/sensorRGB";
    private final String SCENARIO_FILE_PATH = "/sys/class/mdnie/mdnie/scenario";
    /**
     * Read by getRgbFromLightSensor as comma-separated R, G and B integers.
     */
    private final String LIGHT_SENSOR_RAW_DATA_PATH = System.getProperty("program.root", "") + "/sys/class/sensors/light_sensor/raw_data";
    private final String SETUP_WIZARD_NAME = "com.sec.android.app.SecSetupWizard";
    private final String APP_MANAGER_NAME = "com.android.systemui";
    private final String SBROWSER_NAME = "com.sec.android.app.sbrowser";
    /**
     * monitorForegroundBrowser matches ebook and browser packages by exact name and media players
     * by prefix.
     */
    private final String[] EBOOK_NAMES = new String[]{"com.google.android.apps.books"};
    private final String[] BROWSER_NAMES = new String[]{"com.sec.android.app.sbrowser", "com.android.chrome"};
    private final String[] MEDIA_PLAYER_NAMES = new String[]{"com.zgz.supervideo", "com.kmplayer", "com.pg.gom", "com.gretech.gomplayer", "com.mxtech.videoplayer", "com.nhn.android.naverplayer", "com.inisoft.mediaplayer", "com.google.android.youtube", "com.google.android.videos"};
    private ActivityManager mActivityManager;
    private boolean mAceessibilityEnabled = false;
    private boolean mAutoModeEnabled;
    private float mAvgB;
    private float mAvgG;
    private float mAvgR;
    private boolean mBlueFilterEnabled;
    private boolean mBrowserScenarioEnabled;
    /**
     * 36 polynomial coefficients loaded from config, six for each computed channel. It is filled
     * only when mUseEnvironmentDisplayColorConfig is true, the same flag that
     * enableRgbSensor(true) depends on through mEnvironmentDisplayColorServiceEnable.
     */
    private float[] mCoefficientValueArray;
    private boolean mColorBlindEnabled;
    private final Context mContext;
    /**
     * Animation step, reset to 0 by sendRgbAverage and incremented at the start of each
     * animateScrRGB call.
     */
    private int mCountAnimationValue;
    /**
     * Number of samples held in the running sums. sendRgbAverage divides by it and treats 0 as 1.
     * handleRgbSensorValue reads a nonzero value as meaning the previous sample already differed.
     */
    private int mCountSensorValue;
    private CoverManager mCoverManager = null;
    /**
     * Switch state reported by the cover listener. It starts true, and a false value makes
     * monitorForegroundBrowser end the browser scenario.
     */
    private boolean mCoverState = true;
    private CoverManager.StateListener mCoverStateListener = new CoverManager.StateListener() {
        public void onCoverStateChanged(CoverState state) {
            AdaptiveDisplayColorService.this.mCoverState = state.getSwitchState();
        }
    };
    private int mDefaultAdjustB = 0;
    private int mDefaultAdjustG = 0;
    private int mDefaultAdjustR = 0;
    /**
     * Base SCR values taken from the sysfs file on the first average after each enable. They serve
     * the non-ebook adjustment, the low-lux blend and the out-of-range fallback.
     */
    private int mDefaultB = 255;
    /**
     * Ebook base values; the constructor sets them to 255 plus the config ebook adjust when that
     * config is loaded.
     */
    private int mDefaultEbookB = 255;
    private int mDefaultEbookG = 255;
    private int mDefaultEbookR = 255;
    private int mDefaultG = 255;
    private int mDefaultR = 255;
    private SemDisplaySolutionManager mDisplaySolutionManager = null;
    private int mDuration = 35;
    private boolean mEBookScenarioIntented = false;
    private boolean mEbookScenarioEnabled;
    private int mEbookAdjustB = 0;
    private int mEbookAdjustG = 0;
    private int mEbookAdjustR = 0;
    private boolean mEnableCondition = false;
    private boolean mEnvironmentDisplayColorServiceEnable = false;
    private boolean mForegroundThreadWork = false;
    private boolean mGreyScaleModeEnabled;
    private ScrControlHandler mHandler;
    private HandlerThread mHandlerThread;
    private IActivityManager mIActivityManager;
    /**
     * Set by enableRgbSensor(true) and cleared by the next sendRgbAverage, which uses it to
     * capture the defaults once per enable.
     */
    private boolean mIsFirstStart = false;
    /**
     * Animation target (Final), start of the current animation (Temp), and last values written to
     * or read from the SCR file (Prev).
     */
    private int mFinalIntAvgB = 255;
    private int mFinalIntAvgG = 255;
    private int mFinalIntAvgR = 255;
    private int mTempIntAvgB = 255;
    private int mTempIntAvgG = 255;
    private int mTempIntAvgR = 255;
    private int mPrevIntAvgB = 255;
    private int mPrevIntAvgG = 255;
    private int mPrevIntAvgR = 255;
    /**
     * Reference colour fractions that new samples are compared with, channel by channel, against
     * mRgbThreshold.
     */
    private float mLastAvgB;
    private float mLastAvgG;
    private float mLastAvgR;
    private long mLastChangedRgbTime;
    /**
     * Countdown of events to skip before the next raw read; see mRgbSensorListener.
     */
    private int mLightSensorDelay;
    private int mLightSensorB;
    private int mLightSensorG;
    private int mLightSensorR;
    private boolean mMultiWindowOn = false;
    private boolean mNegativeColorEnabled;
    /**
     * Binder callback registered at the end of the constructor. It is also called directly with
     * pid -1 to force a rescan of the top task.
     */
    IProcessObserver mProcessObserver = new IProcessObserver.Stub() {
        // Returns the matching process name, which is what the package lists are compared with, or
        // an empty string when no running process has this pid.
        String getPackageNameFromPid(int pid) {
            if (AdaptiveDisplayColorService.this.mActivityManager.getRunningAppProcesses() != null) {
                for (RunningAppProcessInfo processInfo : AdaptiveDisplayColorService.this.mActivityManager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
            return "";
        }

        // Case-insensitive match of the given name against running process names; returns -1 when
        // nothing matches or packageName is null.
        int getPidFromPackageName(String packageName) {
            if (AdaptiveDisplayColorService.this.mActivityManager.getRunningAppProcesses() != null) {
                for (RunningAppProcessInfo processInfo : AdaptiveDisplayColorService.this.mActivityManager.getRunningAppProcesses()) {
                    if (packageName != null && packageName.equalsIgnoreCase(processInfo.processName)) {
                        return processInfo.pid;
                    }
                }
            }
            return -1;
        }

        // Same lookup as getPidFromPackageName, returning the uid instead.
        int getUidFromPackageName(String packageName) {
            if (AdaptiveDisplayColorService.this.mActivityManager.getRunningAppProcesses() != null) {
                for (RunningAppProcessInfo processInfo : AdaptiveDisplayColorService.this.mActivityManager.getRunningAppProcesses()) {
                    if (packageName != null && packageName.equalsIgnoreCase(processInfo.processName)) {
                        return processInfo.uid;
                    }
                }
            }
            return -1;
        }

        // A pid coming to the foreground is resolved to its process name and posted. A pid leaving
        // schedules a debounced rescan. pid -1 reads the top task instead. Every path ends on the
        // handler thread, so monitorForegroundBrowser never runs concurrently with itself.
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            if (AdaptiveDisplayColorService.this.mHandler != null) {
                String packagename;
                if (pid != -1) {
                    if (foregroundActivities) {
                        packagename = getPackageNameFromPid(pid);
                    } else {
                        long now = SystemClock.uptimeMillis();
                        // Removing before sending keeps only the latest rescan, due 1000 ms after
                        // the last departure.
                        AdaptiveDisplayColorService.this.mHandler.removeMessages(1);
                        AdaptiveDisplayColorService.this.mHandler.sendEmptyMessageAtTime(1, AdaptiveDisplayColorService.this.FOREGROUND_RESCAN_DEBOUNCE_MILLIS + now);
                        return;
                    }
                } else {
                    // getRunningTasks(1) yields at most the top task. Its package is then resolved
                    // to a pid and uid through the running process list, giving -1 for both when
                    // no process name matches.
                    List<RunningTaskInfo> runningTasks = AdaptiveDisplayColorService.this.mActivityManager.getRunningTasks(1);
                    if (runningTasks.size() <= 0) {
                        return;
                    }
                    packagename = runningTasks.get(0).topActivity.getPackageName();
                    pid = getPidFromPackageName(packagename);
                    uid = getUidFromPackageName(packagename);
                }
                if (packagename != null) {
                    // The package goes in obj and pid and uid in arg1 and arg2, which
                    // handleMessage case 0 unpacks for monitorForegroundBrowser.
                    Message msg = AdaptiveDisplayColorService.this.mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = packagename;
                    msg.arg1 = pid;
                    msg.arg2 = uid;
                    AdaptiveDisplayColorService.this.mHandler.sendMessage(msg);
                }
            }
        }

        // Android 15 observer calls this service does not use.
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }

        public void onProcessDied(int pid, int uid) {
        }
    };
    private boolean mPowerSavingEnabled;
    /**
     * Zone of the last handled event; -1 until the first enable, which sets it to 0.
     */
    private int mPrevContorlZone = -1;
    private Sensor mRgbSensor = null;
    /**
     * Per-channel difference of fractions that counts as a colour change, 7 hundredths of the
     * total; on the SContext path it is passed to the hub together with mDuration.
     */
    private float mRgbThreshold = 0.07f;
    private SensorEventListener mRgbSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Only one event in three triggers a raw read: 0 reads and sets 2, then 2 and 1 count
            // down. For events e1 to e4 after an enable, reads happen at e1 and e4. Any other
            // value is reset to 2.
            if (AdaptiveDisplayColorService.this.mLightSensorDelay == 0) {
                AdaptiveDisplayColorService.this.getRgbFromLightSensor();
                if (AdaptiveDisplayColorService.this.mSensorValueValid) {
                    int mLightSensorR = AdaptiveDisplayColorService.this.mLightSensorR;
                    int mLightSensorG = AdaptiveDisplayColorService.this.mLightSensorG;
                    int mLightSensorB = AdaptiveDisplayColorService.this.mLightSensorB;
                    // Lux comes from the event's first value, while the colour comes from the raw
                    // file read just above.
                    int lux = (int) event.values[0];
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("mLightSensorR : ");
                    stringBuilder.append(mLightSensorR);
                    stringBuilder.append(" , mLightSensorG : ");
                    stringBuilder.append(mLightSensorG);
                    stringBuilder.append(" , mLightSensorB : ");
                    stringBuilder.append(mLightSensorB);
                    stringBuilder.append(" , lux : ");
                    stringBuilder.append(lux);
                    Slog.d(AdaptiveDisplayColorService.TAG, stringBuilder.toString());
                    AdaptiveDisplayColorService.this.handleRgbSensorEvent(mLightSensorR, mLightSensorG, mLightSensorB, lux);
                }
                AdaptiveDisplayColorService.this.mLightSensorDelay = 2;
            } else if (AdaptiveDisplayColorService.this.mLightSensorDelay <= 2 && AdaptiveDisplayColorService.this.mLightSensorDelay > 0) {
                AdaptiveDisplayColorService.this.mLightSensorDelay = AdaptiveDisplayColorService.this.mLightSensorDelay - 1;
            } else {
                AdaptiveDisplayColorService.this.mLightSensorDelay = 2;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private boolean mScreenCurtainEnabled;
    private int mScreenMode = 0;
    private ScreenWatchingReceiver mScreenWatchingReceiver;
    private boolean mScreenStateOn;
    private int exitHomeDelay;
    private long exitHomeDelayTime;
    private int exitMenuDelay;
    private long exitMenuDelayTime;
    private long foregroundDelayTime;
    private boolean isLockScreenOn;
    private boolean mScrFileExists;
    private SContextListener mSContextListener = new SContextListener() {
        public void onSContextChanged(SContextEvent event) {
            // Events of type 44, the type registered in enableRgbSensor, are read as
            // adaptive-display context. The three colour values are stored as one sample with a
            // count of 1, so sendRgbAverage divides by 1 and uses them unchanged.
            if (event.scontext.getType() == 44) {
                SContextEnvironmentAdaptiveDisplay context = event.getEnvironmentAdaptiveDisplayContext();
                AdaptiveDisplayColorService.this.mAvgR = context.getRed();
                AdaptiveDisplayColorService.this.mAvgG = context.getGreen();
                AdaptiveDisplayColorService.this.mAvgB = context.getBlue();
                AdaptiveDisplayColorService.this.mSumLux = context.getLux();
                AdaptiveDisplayColorService.this.mCountSensorValue = 1;
                long now = SystemClock.uptimeMillis();
                AdaptiveDisplayColorService.this.mHandler.removeMessages(2);
                AdaptiveDisplayColorService.this.mHandler.sendEmptyMessageAtTime(2, now);
            }
        }
    };
    private SContextManager mSContextManager;
    private SemMdnieManager mSemMdnieManager = null;
    private boolean mSensorEnabled;
    /**
     * Chosen once in the constructor: true routes every register and unregister call to
     * SContextManager, false to SensorManager with mRgbSensor.
     */
    private boolean mSensorHubSupportInterrupt = false;
    private SensorManager mSensorManager;
    /**
     * Result of the latest raw read; the listener skips handleRgbSensorEvent when it is false.
     */
    private boolean mSensorValueValid;
    private boolean mSettingCondition;
    private SettingsObserver mSettingsObserver;
    private long mSumLux;
    private int mTestScrB = 1;
    private int mTestScrG = 1;
    private int mTestScrR = 1;
    private boolean mUltraPowerSavingModeEnabled;
    private boolean mUseAdaptiveDisplayColorServiceConfig;
    private boolean mUseEnvironmentDisplayColorConfig;
    /**
     * Set when handleRgbSensorEvent or setAverageValue schedules its delayed message;
     * initRgbAverage clears it.
     */
    private boolean mValidZone;
    private boolean mVideoScenarioEnabled;

    /**
     * Runs all posted work on mHandlerThread. The constructor gives the same looper to
     * SensorManager and to the settings observer, so sensor events, settings changes and these
     * messages are handled one at a time, in order.
     */
    private final class ScrControlHandler extends Handler {
        public ScrControlHandler(Looper looper) {
            super(looper, null);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AdaptiveDisplayColorService.this.monitorForegroundBrowser((String) msg.obj, msg.arg1, msg.arg2);
                    return;
                // Rescan: reuses the observer with pid -1 so the top task decides the scenario.
                case 1:
                    try {
                        AdaptiveDisplayColorService.this.mProcessObserver.onForegroundActivitiesChanged(-1, 0, false);
                        return;
                    } catch (RemoteException e) {
                        if (AdaptiveDisplayColorService.this.DEBUG) {
                            Slog.d(AdaptiveDisplayColorService.TAG, "failed to onForegroundActivitiesChanged");
                            return;
                        }
                        return;
                    }
                case 2:
                    AdaptiveDisplayColorService.this.sendRgbAverage();
                    return;
                case 3:
                    AdaptiveDisplayColorService.this.animateScrRGB();
                    return;
                case 4:
                    AdaptiveDisplayColorService.this.setEbookMode();
                    return;
                case 5:
                    AdaptiveDisplayColorService.this.setVideoMode();
                    return;
                case 6:
                    AdaptiveDisplayColorService.this.setBrowserMode();
                    return;
                case 7:
                    AdaptiveDisplayColorService.this.terminateVideoMode();
                    return;
                case 8:
                    AdaptiveDisplayColorService.this.terminateScrRGB();
                    return;
                // Re-registers the light listener after the pause that handleRgbSensorEvent
                // starts; only the SensorManager path uses this message.
                case 9:
                    if (AdaptiveDisplayColorService.this.mSensorManager != null) {
                        AdaptiveDisplayColorService.this.mSensorManager.registerListener(AdaptiveDisplayColorService.this.mRgbSensorListener, AdaptiveDisplayColorService.this.mRgbSensor, 3, AdaptiveDisplayColorService.this.mHandler);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and changes the flags and
     * the sensor state from there.
     */
    private final class ScreenWatchingReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                // The content-mode managers are fetched only at boot completion; until then every
                // set and terminate mode method does nothing because both stay null.
                AdaptiveDisplayColorService.this.mSemMdnieManager = (SemMdnieManager) AdaptiveDisplayColorService.this.mContext.getSystemService("mDNIe");
                AdaptiveDisplayColorService.this.mDisplaySolutionManager = (SemDisplaySolutionManager) AdaptiveDisplayColorService.this.mContext.getSystemService("DisplaySolution");
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    AdaptiveDisplayColorService.this.isLockScreenOn = true;
                }
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    AdaptiveDisplayColorService.this.isLockScreenOn = true;
                }
                AdaptiveDisplayColorService.this.receive_screen_on_intent();
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                AdaptiveDisplayColorService.this.receive_screen_off_intent();
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                // USER_PRESENT clears the lock flag. While the flag is set, isInBoundary returns
                // zone 0, which halts value updates and animation.
                AdaptiveDisplayColorService.this.isLockScreenOn = false;
            }
        }
    }

    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        /**
         * Any observed key rereads every setting, not just the one that changed.
         */
        public void onChange(boolean selfChange, Uri uri) {
            if (AdaptiveDisplayColorService.this.DEBUG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SettingsObserver: onChange: ");
                stringBuilder.append(uri);
                Slog.d(AdaptiveDisplayColorService.TAG, stringBuilder.toString());
            }
            AdaptiveDisplayColorService.this.setting_is_changed();
        }
    }

    /**
     * Each content-mode setter runs only when both managers exist and the display solution's
     * scenario control service is off. Modes 9, 8 and 1 match the reading, browser and video
     * numbers declared above; both terminate methods use 0.
     */
    private void setEbookMode() {
        if (this.mDisplaySolutionManager != null && this.mSemMdnieManager != null && !this.mDisplaySolutionManager.isMdnieScenarioControlServiceEnabled()) {
            this.mSemMdnieManager.setContentMode(9);
        }
    }

    private void setBrowserMode() {
        if (this.mDisplaySolutionManager != null && this.mSemMdnieManager != null && !this.mDisplaySolutionManager.isMdnieScenarioControlServiceEnabled()) {
            this.mSemMdnieManager.setContentMode(8);
        }
    }

    private void setVideoMode() {
        if (this.mDisplaySolutionManager != null && this.mSemMdnieManager != null && !this.mDisplaySolutionManager.isMdnieScenarioControlServiceEnabled()) {
            this.mSemMdnieManager.setContentMode(1);
        }
    }

    private void terminateVideoMode() {
        if (this.mDisplaySolutionManager != null && this.mSemMdnieManager != null && !this.mDisplaySolutionManager.isMdnieScenarioControlServiceEnabled()) {
            this.mSemMdnieManager.setContentMode(0);
        }
    }

    private void terminateScrRGB() {
        if (this.mDisplaySolutionManager != null && this.mSemMdnieManager != null && !this.mDisplaySolutionManager.isMdnieScenarioControlServiceEnabled()) {
            this.mSemMdnieManager.setContentMode(0);
        }
    }

    /**
     * Arms or disarms sampling and resets the state that averaging relies on. mSensorEnabled is
     * set last, and callers test it to avoid registering twice.
     */
    private void enableRgbSensor(boolean enable) {
        // A missing SCR file is only logged; enabling goes ahead regardless.
        if (!new File(this.SCR_FILE_PATH).exists()) {
            Slog.d(TAG, "StatFs returns null.");
        }
        if (this.DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("enableRgbSensor : ");
            stringBuilder.append(enable);
            Slog.d(TAG, stringBuilder.toString());
        }
        if (enable) {
            // The reference starts at the normalized test SCR values, so test values 1, 1, 1 give
            // 1/3 each for the first comparison.
            float testScrSum = this.mTestScrR + this.mTestScrG + this.mTestScrB;
            initRgbAverage();
            // mIsFirstStart makes the next sendRgbAverage capture the file values as defaults.
            // Zone 0 makes the first in-scenario event count as a zone change and clear the sums.
            this.mIsFirstStart = true;
            this.mPrevContorlZone = 0;
            this.mLastAvgR = ((float) this.mTestScrR) / testScrSum;
            this.mLastAvgG = ((float) this.mTestScrG) / testScrSum;
            this.mLastAvgB = ((float) this.mTestScrB) / testScrSum;
            // A delay of 0 lets the very first event after enabling be read.
            this.mLightSensorDelay = 0;
            if (!this.mSensorHubSupportInterrupt) {
                if (this.mSensorManager != null) {
                    this.mSensorManager.registerListener(this.mRgbSensorListener, this.mRgbSensor, 3, this.mHandler);
                }
            } else if (this.mSContextManager != null) {
                // On the SContext path the threshold and duration go to the hub, which then
                // reports through mSContextListener.
                SContextEnvironmentAdaptiveDisplayAttribute attribute = new SContextEnvironmentAdaptiveDisplayAttribute(this.mRgbThreshold, this.mDuration);
                this.mSContextManager.registerListener(this.mSContextListener, 44, attribute);
            }
        } else {
            // Disabling forgets the last written values and cancels any pending average,
            // animation, browser-mode and re-register messages, so nothing posted earlier runs
            // after sampling stops.
            this.mPrevIntAvgR = 255;
            this.mPrevIntAvgG = 255;
            this.mPrevIntAvgB = 255;
            this.mHandler.removeMessages(2);
            this.mHandler.removeMessages(3);
            this.mHandler.removeMessages(6);
            this.mHandler.removeMessages(9);
            if (!this.mSensorHubSupportInterrupt) {
                if (this.mSensorManager != null) {
                    this.mSensorManager.unregisterListener(this.mRgbSensorListener);
                }
            } else if (this.mSContextManager != null) {
                this.mSContextManager.unregisterListener(this.mSContextListener, 44);
            }
        }
        this.mSensorEnabled = enable;
    }

    private void receive_screen_on_intent() {
        // Clearing the browser flag lets the rescan below treat a browser still on top as newly
        // entered, which enables sampling again after screen-off turned it off.
        this.mBrowserScenarioEnabled = false;
        this.mScreenStateOn = true;
        this.mEnableCondition = this.mScreenStateOn && this.mSettingCondition;
        try {
            this.mProcessObserver.onForegroundActivitiesChanged(-1, 0, false);
        } catch (RemoteException e) {
            if (this.DEBUG) {
                Slog.d(TAG, "failed to onForegroundActivitiesChanged");
            }
        }
    }

    private void receive_screen_off_intent() {
        boolean enableCondition = false;
        // The screen flag is cleared first, so the condition computed just below is always false.
        this.mScreenStateOn = false;
        if (this.mScreenStateOn && this.mSettingCondition) {
            enableCondition = true;
        }
        this.mEnableCondition = enableCondition;
        if (this.mSensorEnabled) {
            enableRgbSensor(false);
        }
    }

    private void receive_multi_window_on_intent() {
        // Rescans only while mMultiWindowOn is false.
        if (!this.mMultiWindowOn) {
            try {
                this.mProcessObserver.onForegroundActivitiesChanged(-1, 0, false);
            } catch (RemoteException e) {
                if (this.DEBUG) {
                    Slog.d(TAG, "failed to onForegroundActivitiesChanged");
                }
            }
        }
    }

    /**
     * Decides the scenario from the foreground name. Apart from the multi-window and cover case,
     * the branches are tried in order: ebook, leaving ebook, video, browser, any other app. Only
     * one branch runs per call, so switching from the ebook app straight to a browser only clears
     * the ebook scenario in that call.
     */
    private void monitorForegroundBrowser(String packageName, int pid, int uid) {
        // A multi-window layout or a closed cover ends only the browser scenario, stopping
        // sampling and resetting the content mode at once.
        if (this.mMultiWindowOn || !this.mCoverState) {
            if (this.mBrowserScenarioEnabled) {
                this.mBrowserScenarioEnabled = false;
                if (this.mSensorEnabled) {
                    enableRgbSensor(false);
                }
                long now = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(8);
                this.mHandler.sendEmptyMessageAtTime(8, now);
            }
            return;
        }
        boolean isMediaPlayForegroundApp = false;
        boolean isBrowserApp = false;
        boolean isEbookApp = false;
        for (String index : this.MEDIA_PLAYER_NAMES) {
            // Prefix match, so any process name that starts with a listed package, such as a
            // package's secondary process, counts as a media player.
            if (packageName.startsWith(index)) {
                isMediaPlayForegroundApp = true;
                break;
            }
        }
        for (String index2 : this.BROWSER_NAMES) {
            if (index2.equals(packageName)) {
                isBrowserApp = true;
            }
        }
        for (String index3 : this.EBOOK_NAMES) {
            if (index3.equals(packageName)) {
                isEbookApp = true;
            }
        }
        long now;
        if (isEbookApp) {
            if (!this.mEbookScenarioEnabled) {
                this.mEbookScenarioEnabled = true;
                // Sampling runs only when the environment config is on, the screen is on, the
                // settings allow it and an ebook or browser scenario is active. The content mode
                // itself is applied after foregroundDelayTime in any case.
                this.mEnvironmentDisplayColorServiceEnable = this.mUseEnvironmentDisplayColorConfig && this.mEnableCondition && (this.mEbookScenarioEnabled || this.mBrowserScenarioEnabled);
                if (this.mEnvironmentDisplayColorServiceEnable && !this.mSensorEnabled) {
                    enableRgbSensor(true);
                }
                long now2 = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(4);
                this.mHandler.sendEmptyMessageAtTime(4, now2 + this.foregroundDelayTime);
            }
        } else if (this.mEbookScenarioEnabled) {
            this.mEbookScenarioEnabled = false;
            // Leaving to systemui waits the menu delay (700 ms by default); leaving to any other
            // app waits the home delay (300 ms by default) before the content mode is reset.
            if ("com.android.systemui".equals(packageName)) {
                now = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(8);
                this.mHandler.sendEmptyMessageAtTime(8, now + this.exitMenuDelayTime);
            } else {
                now = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(8);
                this.mHandler.sendEmptyMessageAtTime(8, now + this.exitHomeDelayTime);
            }
            if (this.mSensorEnabled) {
                enableRgbSensor(false);
            }
        } else if (isMediaPlayForegroundApp) {
            if (!this.mVideoScenarioEnabled) {
                // The flag turns repeated reports for the same player into no-ops; video mode is
                // applied 500 ms after the first one.
                this.mVideoScenarioEnabled = true;
                now = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(5);
                this.mHandler.sendEmptyMessageAtTime(5, now + this.VIDEO_MODE_DEBOUNCE_MILLIS);
            }
        } else if (isBrowserApp) {
            if (!this.mBrowserScenarioEnabled) {
                this.mBrowserScenarioEnabled = true;
                this.mEnvironmentDisplayColorServiceEnable = this.mUseEnvironmentDisplayColorConfig && this.mEnableCondition && (this.mEbookScenarioEnabled || this.mBrowserScenarioEnabled);
                if (this.mEnvironmentDisplayColorServiceEnable && !this.mSensorEnabled) {
                    enableRgbSensor(true);
                }
                long now3 = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(6);
                this.mHandler.sendEmptyMessageAtTime(6, now3 + this.foregroundDelayTime);
            }
        } else {
            // For any other app, an active video scenario is ended first, and a browser scenario
            // is ended only when no video scenario was active. Sampling is stopped whenever it is
            // on.
            if (this.mVideoScenarioEnabled) {
                this.mVideoScenarioEnabled = false;
                now = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(7);
                this.mHandler.sendEmptyMessageAtTime(7, now);
            } else if (this.mBrowserScenarioEnabled) {
                this.mBrowserScenarioEnabled = false;
                if ("com.android.systemui".equals(packageName)) {
                    now = SystemClock.uptimeMillis();
                    this.mHandler.removeMessages(8);
                    this.mHandler.sendEmptyMessageAtTime(8, now + this.exitMenuDelayTime);
                } else {
                    now = SystemClock.uptimeMillis();
                    this.mHandler.removeMessages(8);
                    this.mHandler.sendEmptyMessageAtTime(8, now + this.exitHomeDelayTime);
                }
            }
            if (this.mSensorEnabled) {
                enableRgbSensor(false);
            }
        }
    }

    /**
     * Zones come from isInBoundary: 0 when locked or with no scenario, 1 for browser, 2 for ebook.
     * A zone change cancels a pending send and clears the sums, so samples from different
     * scenarios never mix.
     */
    private void handleRgbSensorEvent(int r, int g, int b, int lux) {
        int mCurrentContorlZone = isInBoundary();
        if (this.mPrevContorlZone != mCurrentContorlZone) {
            this.mHandler.removeMessages(2);
            this.mPrevContorlZone = mCurrentContorlZone;
            initRgbAverage();
        }
        if (mCurrentContorlZone > 0) {
            // Sampling pauses while this sample is handled. On the SensorManager path, message 9
            // re-registers the listener 10 s later, so readings are spaced at least 10 s apart.
            if (!this.mSensorHubSupportInterrupt) {
                if (this.mSensorManager != null) {
                    this.mSensorManager.unregisterListener(this.mRgbSensorListener);
                }
            } else if (this.mSContextManager != null) {
                this.mSContextManager.unregisterListener(this.mSContextListener, 44);
            }
            handleRgbSensorValue(r, g, b, lux);
            if (!this.mSensorHubSupportInterrupt) {
                long now = SystemClock.uptimeMillis();
                this.mValidZone = true;
                this.mHandler.removeMessages(9);
                this.mHandler.sendEmptyMessageAtTime(9, 10000 + now);
            }
        }
    }

    /**
     * Normalizes to fractions that sum to 1, so 300, 400, 300 gives 0.3, 0.4, 0.3. A colour must
     * differ by more than mRgbThreshold in some channel on two samples in a row before it is sent.
     * The first such sample raises the count to 1; the second replaces the sums with itself and
     * sends at once.
     */
    private void handleRgbSensorValue(int r, int g, int b, int lux) {
        float currentRgbSum = ((float) r) + ((float) g);
        currentRgbSum += (float) b;
        float currentR = ((float) r) / currentRgbSum;
        float currentG = ((float) g) / currentRgbSum;
        float currentB = ((float) b) / currentRgbSum;
        if (Math.abs(currentR - this.mLastAvgR) > this.mRgbThreshold || Math.abs(currentG - this.mLastAvgG) > this.mRgbThreshold || Math.abs(currentB - this.mLastAvgB) > this.mRgbThreshold) {
            if (this.mCountSensorValue > 0) {
                this.mAvgR = currentR;
                this.mAvgG = currentG;
                this.mAvgB = currentB;
                this.mSumLux = (long) lux;
                this.mCountSensorValue = 0;
                long now = SystemClock.uptimeMillis();
                this.mHandler.removeMessages(2);
                this.mHandler.sendEmptyMessageAtTime(2, now);
                return;
            }
            this.mCountSensorValue++;
            return;
        }
        // A sample within the threshold becomes the new reference and cancels any pending send, so
        // slow drift moves the reference without ever triggering an update.
        initRgbAverage();
        this.mLastAvgR = currentR;
        this.mLastAvgG = currentG;
        this.mLastAvgB = currentB;
        this.mHandler.removeMessages(2);
    }

    /**
     * Differing samples are summed, and after 20 their mean becomes the reference and the sums
     * restart. The first differing sample after a reset schedules a send 10 s later, which divides
     * whatever sums exist then by their count.
     */
    private void setAverageValue(int r, int g, int b, int lux) {
        float currentRgbSum = ((float) r) + ((float) g);
        currentRgbSum += (float) b;
        float currentR = ((float) r) / currentRgbSum;
        float currentG = ((float) g) / currentRgbSum;
        float currentB = ((float) b) / currentRgbSum;
        if (Math.abs(currentR - this.mLastAvgR) > this.mRgbThreshold || Math.abs(currentG - this.mLastAvgG) > this.mRgbThreshold || Math.abs(currentB - this.mLastAvgB) > this.mRgbThreshold) {
            this.mAvgR += currentR;
            this.mAvgG += currentG;
            this.mAvgB += currentB;
            this.mSumLux += (long) lux;
            this.mCountSensorValue++;
            if (this.mCountSensorValue >= 20) {
                this.mLastAvgR = this.mAvgR / ((float) this.mCountSensorValue);
                this.mLastAvgG = this.mAvgG / ((float) this.mCountSensorValue);
                this.mLastAvgB = this.mAvgB / ((float) this.mCountSensorValue);
                initRgbAverage();
            }
            if (!this.mValidZone) {
                long now = SystemClock.uptimeMillis();
                this.mValidZone = true;
                this.mHandler.removeMessages(2);
                this.mHandler.sendEmptyMessageAtTime(2, now + 10000);
                return;
            }
            return;
        }
        initRgbAverage();
        this.mHandler.removeMessages(2);
    }

    /**
     * Clears the sums, the count and mValidZone, leaving the reference fractions as they are.
     */
    private void initRgbAverage() {
        this.mAvgB = 0.0f;
        this.mAvgG = 0.0f;
        this.mAvgR = 0.0f;
        this.mSumLux = 0;
        this.mCountSensorValue = 0;
        this.mValidZone = false;
    }

    /**
     * Turns the held sums into a mean and makes it the new reference. It then maps the mean to SCR
     * targets and starts an animation when these differ from the file's current values.
     */
    private void sendRgbAverage() {
        String data = null;
        boolean isEbookScenario = this.mEbookScenarioEnabled;
        // Both the SContext path and the two-sample path leave one sample with a count of 1 or 0,
        // so division by 1 is the usual case.
        int count = this.mCountSensorValue > 0 ? this.mCountSensorValue : 1;
        float currentAvgR = this.mAvgR / ((float) count);
        float currentAvgG = this.mAvgG / ((float) count);
        float currentAvgB = this.mAvgB / ((float) count);
        this.mLastAvgR = currentAvgR;
        this.mLastAvgG = currentAvgG;
        this.mLastAvgB = currentAvgB;
        long currentAvgLux = this.mSumLux / ((long) count);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AvgR : ");
        stringBuilder.append(this.mLastAvgR);
        stringBuilder.append(", AvgG : ");
        stringBuilder.append(this.mLastAvgG);
        stringBuilder.append(", AvgB : ");
        stringBuilder.append(this.mLastAvgB);
        stringBuilder.append(", avg lux : ");
        stringBuilder.append(currentAvgLux);
        Slog.i(TAG, stringBuilder.toString());
        initRgbAverage();
        try {
            // The current file values become the animation start. If the read yields nothing, the
            // values last written are kept.
            data = getStringFromFile(this.SCR_FILE_PATH);
            if (data != null) {
                String[] strings = data.trim().split(" ");
                this.mPrevIntAvgR = Integer.parseInt(strings[0].trim());
                this.mPrevIntAvgG = Integer.parseInt(strings[1].trim());
                this.mPrevIntAvgB = Integer.parseInt(strings[2].trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On the first send after enabling, the defaults are reset to 255 and then, outside
            // the ebook scenario, replaced by the values just read. In the ebook scenario the
            // animation starts from the ebook defaults instead.
            if (this.mIsFirstStart) {
                this.mDefaultR = 255;
                this.mDefaultG = 255;
                this.mDefaultB = 255;
            }
        }
        if (this.mIsFirstStart) {
            if (isEbookScenario) {
                this.mPrevIntAvgR = this.mDefaultEbookR;
                this.mPrevIntAvgG = this.mDefaultEbookG;
                this.mPrevIntAvgB = this.mDefaultEbookB;
            } else {
                this.mDefaultR = this.mPrevIntAvgR;
                this.mDefaultG = this.mPrevIntAvgG;
                this.mDefaultB = this.mPrevIntAvgB;
            }
            this.mIsFirstStart = false;
        }
        int scrR;
        int scrG;
        int scrB;
        // Computation runs only for 4 to 1000 lux with every fraction at least 0.01; otherwise the
        // scenario's defaults are used unchanged.
        if (currentAvgLux >= 4 && currentAvgLux <= 1000 && !(currentAvgR < 0.01d) && !(currentAvgG < 0.01d) && !(currentAvgB < 0.01d)) {
            // floor(log2(lux)), used as the blending weight towards the defaults below 400 lux
            int amountOfLeftShift = -1;
            // Lux 100 halves seven times before reaching 0, leaving 6; lux 4 gives 2, and 256 to
            // 399 give 8.
            long remainingLux = currentAvgLux;
            while (remainingLux != 0) {
                remainingLux >>= 1;
                amountOfLeftShift++;
            }
            if (this.mEbookScenarioEnabled || this.mBrowserScenarioEnabled) {
                int adjustR;
                int adjustG;
                int adjustB;
                if (isEbookScenario) {
                    adjustR = this.mEbookAdjustR;
                    adjustG = this.mEbookAdjustG;
                    adjustB = this.mEbookAdjustB;
                } else {
                    // Outside the ebook scenario the adjustment is the captured default minus 255,
                    // so a default red of 240 lowers the computed red by 15.
                    adjustR = this.mDefaultR - 255;
                    adjustG = this.mDefaultG - 255;
                    adjustB = this.mDefaultB - 255;
                }
                // Each fraction is compared against its test SCR value. The channel with the
                // largest ratio is pinned at 255, and the other two come from a second-order
                // polynomial in two fractions, scaled by 255 and clamped to 0..255. R wins ties,
                // then B, so G is pinned only when strictly larger than both.
                int ratioR = ((int) (((float) this.TEST_RGB_EXPONENTIAL) * currentAvgR)) / this.mTestScrR;
                int ratioG = ((int) (((float) this.TEST_RGB_EXPONENTIAL) * currentAvgG)) / this.mTestScrG;
                int ratioB = ((int) (((float) this.TEST_RGB_EXPONENTIAL) * currentAvgB)) / this.mTestScrB;
                int maxRatio = max_num(max_num(ratioR, ratioG), ratioB);
                if (maxRatio == ratioR) {
                    scrR = this.RGB_INTEGER_MAX;
                    // Coefficients 0 to 5 give G and 6 to 11 give B when R is pinned; 12 to 23
                    // serve the B-pinned case and 24 to 35 the G-pinned case. Each group of six is
                    // ordered x², y², x, y, xy, constant, with x and y the two fractions named in
                    // the term.
                    scrG = min_num(max_num((int) ((((((((this.mCoefficientValueArray[0] * currentAvgR) * currentAvgR) + ((this.mCoefficientValueArray[1] * currentAvgG) * currentAvgG)) + (this.mCoefficientValueArray[2] * currentAvgR)) + (this.mCoefficientValueArray[3] * currentAvgG)) + ((this.mCoefficientValueArray[4] * currentAvgR) * currentAvgG)) + this.mCoefficientValueArray[5]) * this.RGB_FLOAT_MAX), 0), this.RGB_INTEGER_MAX);
                    scrB = min_num(max_num((int) ((this.RGB_FLOAT_MAX * ((((((this.mCoefficientValueArray[6] * currentAvgR) * currentAvgR) + ((this.mCoefficientValueArray[7] * currentAvgB) * currentAvgB)) + (this.mCoefficientValueArray[8] * currentAvgR)) + (this.mCoefficientValueArray[9] * currentAvgB)) + ((this.mCoefficientValueArray[10] * currentAvgR) * currentAvgB)) + this.mCoefficientValueArray[11])), 0), this.RGB_INTEGER_MAX);
                } else if (maxRatio == ratioB) {
                    scrR = min_num(max_num((int) ((((((((this.mCoefficientValueArray[12] * currentAvgR) * currentAvgR) + ((this.mCoefficientValueArray[13] * currentAvgB) * currentAvgB)) + (this.mCoefficientValueArray[14] * currentAvgR)) + (this.mCoefficientValueArray[15] * currentAvgB)) + ((this.mCoefficientValueArray[16] * currentAvgR) * currentAvgB)) + this.mCoefficientValueArray[17]) * this.RGB_FLOAT_MAX), 0), this.RGB_INTEGER_MAX);
                    scrG = min_num(max_num((int) ((((((((this.mCoefficientValueArray[18] * currentAvgG) * currentAvgG) + ((this.mCoefficientValueArray[19] * currentAvgB) * currentAvgB)) + (this.mCoefficientValueArray[20] * currentAvgG)) + (this.mCoefficientValueArray[21] * currentAvgB)) + ((this.mCoefficientValueArray[22] * currentAvgG) * currentAvgB)) + this.mCoefficientValueArray[23]) * this.RGB_FLOAT_MAX), 0), this.RGB_INTEGER_MAX);
                    scrB = this.RGB_INTEGER_MAX;
                } else {
                    scrR = min_num(max_num((int) ((((((((this.mCoefficientValueArray[24] * currentAvgR) * currentAvgR) + ((this.mCoefficientValueArray[25] * currentAvgG) * currentAvgG)) + (this.mCoefficientValueArray[26] * currentAvgR)) + (this.mCoefficientValueArray[27] * currentAvgG)) + ((this.mCoefficientValueArray[28] * currentAvgR) * currentAvgG)) + this.mCoefficientValueArray[29]) * this.RGB_FLOAT_MAX), 0), this.RGB_INTEGER_MAX);
                    scrB = min_num(max_num((int) ((this.RGB_FLOAT_MAX * ((((((this.mCoefficientValueArray[30] * currentAvgG) * currentAvgG) + ((this.mCoefficientValueArray[31] * currentAvgB) * currentAvgB)) + (this.mCoefficientValueArray[32] * currentAvgG)) + (this.mCoefficientValueArray[33] * currentAvgB)) + ((this.mCoefficientValueArray[34] * currentAvgG) * currentAvgB)) + this.mCoefficientValueArray[35])), 0), this.RGB_INTEGER_MAX);
                    scrG = this.RGB_INTEGER_MAX;
                }
                // The adjustments are added after clamping, so above 400 lux a result can fall
                // outside 0..255. animateScrRGB skips writing any value outside 1..255.
                scrR += adjustR;
                scrG += adjustG;
                scrB += adjustB;
                // Below 400 lux the result is blended toward the defaults, with weight k/8 on the
                // computed value, k being the log above. Default 255, computed 215 and lux 100 (k
                // = 6) give (2·255 + 6·215 + 4)/8 = 225.
                if (currentAvgLux < 400) {
                    if (this.mEbookScenarioEnabled) {
                        scrR = min_num(max_num((((8 - amountOfLeftShift) * this.mDefaultEbookR) + (amountOfLeftShift * scrR) + 4) / 8, 0), this.RGB_INTEGER_MAX);
                        scrG = min_num(max_num((((8 - amountOfLeftShift) * this.mDefaultEbookG) + (amountOfLeftShift * scrG) + 4) / 8, 0), this.RGB_INTEGER_MAX);
                        scrB = min_num(max_num((((8 - amountOfLeftShift) * this.mDefaultEbookB) + (amountOfLeftShift * scrB) + 4) / 8, 0), this.RGB_INTEGER_MAX);
                    } else {
                        scrR = min_num(max_num((((8 - amountOfLeftShift) * this.mDefaultR) + (amountOfLeftShift * scrR) + 4) / 8, 0), this.RGB_INTEGER_MAX);
                        scrG = min_num(max_num((((8 - amountOfLeftShift) * this.mDefaultG) + (amountOfLeftShift * scrG) + 4) / 8, 0), this.RGB_INTEGER_MAX);
                        scrB = min_num(max_num((((8 - amountOfLeftShift) * this.mDefaultB) + (amountOfLeftShift * scrB) + 4) / 8, 0), this.RGB_INTEGER_MAX);
                    }
                }
            } else {
                // With no scenario active the zeros below mean no update.
                scrR = 0;
                scrG = 0;
                scrB = 0;
            }
        } else if (isEbookScenario) {
            scrR = this.mDefaultEbookR;
            scrG = this.mDefaultEbookG;
            scrB = this.mDefaultEbookB;
        } else {
            scrR = this.mDefaultR;
            scrG = this.mDefaultG;
            scrB = this.mDefaultB;
        }
        // Any zero channel skips the update. Otherwise the targets are stored, and if they differ
        // from the current file values a 20-step animation starts from those values.
        if (scrR != 0 && scrG != 0 && scrB != 0) {
            this.mFinalIntAvgR = scrR;
            this.mFinalIntAvgG = scrG;
            this.mFinalIntAvgB = scrB;
            this.mCountAnimationValue = 0;
            if (this.DEBUG) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("scrR : ");
                stringBuilder2.append(scrR);
                stringBuilder2.append(", scrG : ");
                stringBuilder2.append(scrG);
                stringBuilder2.append(", scrB : ");
                stringBuilder2.append(scrB);
                Slog.i(TAG, stringBuilder2.toString());
            }
            if (scrR != this.mPrevIntAvgR || scrG != this.mPrevIntAvgG || scrB != this.mPrevIntAvgB) {
                this.mTempIntAvgR = this.mPrevIntAvgR;
                this.mTempIntAvgG = this.mPrevIntAvgG;
                this.mTempIntAvgB = this.mPrevIntAvgB;
                animateScrRGB();
            }
        }
    }

    /**
     * Step n of 20 writes start + (target − start)·n/20, truncated toward zero, every 250 ms:
     * start 255 and target 215 give 253, 251 and so on. A write happens only when every value is
     * in 1..255 and the set differs from the last write. Zone 0 (locked, or no scenario) ends the
     * animation without rescheduling.
     */
    private void animateScrRGB() {
        int controlZone = isInBoundary();
        this.mCountAnimationValue++;
        if (controlZone > 0) {
            int curIntAvgR;
            int curIntAvgG;
            int curIntAvgB;
            // The last step writes the exact targets, so truncation in earlier steps leaves no
            // offset, and it does not reschedule.
            if (this.mCountAnimationValue == 20) {
                curIntAvgR = this.mFinalIntAvgR;
                curIntAvgG = this.mFinalIntAvgG;
                curIntAvgB = this.mFinalIntAvgB;
                if (curIntAvgR <= 0 || curIntAvgR > 255 || curIntAvgG <= 0 || curIntAvgG > 255 || curIntAvgB <= 0 || curIntAvgB > 255) {
                    return;
                }
                if (curIntAvgR != this.mPrevIntAvgR || curIntAvgG != this.mPrevIntAvgG || curIntAvgB != this.mPrevIntAvgB) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(curIntAvgR);
                    stringBuilder.append(" ");
                    stringBuilder.append(curIntAvgG);
                    stringBuilder.append(" ");
                    stringBuilder.append(curIntAvgB);
                    fileWriteString(this.SCR_FILE_PATH, stringBuilder.toString());
                    this.mPrevIntAvgR = curIntAvgR;
                    this.mPrevIntAvgG = curIntAvgG;
                    this.mPrevIntAvgB = curIntAvgB;
                    return;
                }
                return;
            }
            curIntAvgR = this.mTempIntAvgR + ((int) ((((float) (this.mFinalIntAvgR - this.mTempIntAvgR)) / 20.0f) * ((float) this.mCountAnimationValue)));
            curIntAvgG = this.mTempIntAvgG + ((int) ((((float) (this.mFinalIntAvgG - this.mTempIntAvgG)) / 20.0f) * ((float) this.mCountAnimationValue)));
            curIntAvgB = this.mTempIntAvgB + ((int) ((((float) (this.mFinalIntAvgB - this.mTempIntAvgB)) / 20.0f) * ((float) this.mCountAnimationValue)));
            if (curIntAvgR > 0 && curIntAvgR <= 255 && curIntAvgG > 0 && curIntAvgG <= 255 && curIntAvgB > 0 && curIntAvgB <= 255
                    && (curIntAvgR != this.mPrevIntAvgR || curIntAvgG != this.mPrevIntAvgG || curIntAvgB != this.mPrevIntAvgB)) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(curIntAvgR);
                stringBuilder2.append(" ");
                stringBuilder2.append(curIntAvgG);
                stringBuilder2.append(" ");
                stringBuilder2.append(curIntAvgB);
                fileWriteString(this.SCR_FILE_PATH, stringBuilder2.toString());
                this.mPrevIntAvgR = curIntAvgR;
                this.mPrevIntAvgG = curIntAvgG;
                this.mPrevIntAvgB = curIntAvgB;
            }
            long now = SystemClock.uptimeMillis();
            this.mHandler.removeMessages(3);
            this.mHandler.sendEmptyMessageAtTime(3, this.ANIMATION_DEBOUNCE_MILLIS + now);
        }
    }

    private int min_num(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    private int max_num(int a, int b) {
        if (a < b) {
            return b;
        }
        return a;
    }

    /**
     * Ebook wins when both scenario flags are set, and a locked screen overrides both.
     */
    private int isInBoundary() {
        if (this.isLockScreenOn) {
            return 0;
        }
        if (this.mEbookScenarioEnabled) {
            return 2;
        }
        if (this.mBrowserScenarioEnabled) {
            return 1;
        }
        return 0;
    }

    /**
     * Allowed only when automatic screen mode is on and screen curtain, high contrast, colour
     * blind, both power-saving modes and the blue light filter are all off. An allowed state
     * starts cover tracking and a rescan. A disallowed one stops cover tracking and sampling but
     * leaves scenario flags and content mode as they are.
     */
    private void setting_is_changed() {
        boolean settingCondition = false;
        ContentResolver resolver = this.mContext.getContentResolver();
        this.mScreenCurtainEnabled = Settings.System.getInt(resolver, "lcd_curtain", 0) == 1;
        this.mNegativeColorEnabled = Settings.System.getInt(resolver, "high_contrast", 0) == 1;
        this.mColorBlindEnabled = Settings.System.getInt(resolver, "color_blind", 0) == 1;
        this.mPowerSavingEnabled = Settings.System.getInt(resolver, "psm_switch", 0) == 1;
        this.mUltraPowerSavingModeEnabled = Settings.System.getInt(resolver, "ultra_powersaving_mode", 0) == 1;
        this.mAutoModeEnabled = Settings.System.getInt(resolver, "screen_mode_automatic_setting", 0) == 1;
        this.mBlueFilterEnabled = Settings.System.getInt(resolver, "blue_light_filter", 0) == 1;
        if (!(this.mScreenCurtainEnabled || this.mNegativeColorEnabled || this.mColorBlindEnabled || this.mUltraPowerSavingModeEnabled || this.mPowerSavingEnabled || this.mBlueFilterEnabled || !this.mAutoModeEnabled)) {
            settingCondition = true;
        }
        this.mSettingCondition = settingCondition;
        this.mEnableCondition = this.mScreenStateOn && this.mSettingCondition;
        if (this.mEnableCondition) {
            if (this.mCoverManager != null) {
                this.mCoverManager.registerListener(this.mCoverStateListener);
            }
            try {
                this.mProcessObserver.onForegroundActivitiesChanged(-1, 0, false);
            } catch (RemoteException e) {
                if (this.DEBUG) {
                    Slog.d(TAG, "failed to onForegroundActivitiesChanged");
                }
            }
        } else {
            if (this.mCoverManager != null) {
                this.mCoverManager.unregisterListener(this.mCoverStateListener);
            }
            if (this.mSensorEnabled) {
                enableRgbSensor(false);
            }
        }
    }

    /**
     * Writes the whole string as UTF-8, replacing the file contents; a missing file is only
     * logged.
     */
    private void fileWriteString(String filePath, String contents) {
        if (this.DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("fileWriteString : ");
            stringBuilder.append(filePath);
            stringBuilder.append("  value : ");
            stringBuilder.append(contents);
            Slog.i(TAG, stringBuilder.toString());
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(filePath));
            fos.write(contents.getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch (FileNotFoundException e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("fileWriteString : file not found : ");
            stringBuilder2.append(filePath);
            Slog.d(TAG, stringBuilder2.toString());
        } catch (IOException e2) {
            e2.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads at most 128 bytes in one read and drops the final byte read, so the 12 bytes "255 255
     * 255" plus a newline give "255 255 255". Returns null for an empty or unreadable file,
     * logging the error.
     */
    private String getStringFromFile(String filePath) throws IOException {
        InputStream fis = null;
        String results = null;
        byte[] readBuffer = new byte[128];
        for (int i = 0; i < 128; i++) {
            readBuffer[i] = (byte) 0;
        }
        try {
            fis = new FileInputStream(new File(filePath));
            int fl = fis.read(readBuffer);
            if (fl > 0) {
                results = new String(readBuffer, 0, fl - 1, StandardCharsets.UTF_8);
            }
            fis.close();
        } catch (FileNotFoundException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("FileNotFoundException : ");
            stringBuilder.append(e);
            Slog.e(TAG, stringBuilder.toString());
        } catch (IOException e2) {
            e2.printStackTrace();
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("IOException : ");
            stringBuilder2.append(e2);
            Slog.e(TAG, stringBuilder2.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                    Slog.e(TAG, "File Close error");
                }
            }
        }
        return results;
    }

    /**
     * Parses the first three comma-separated fields as R, G and B and marks the reading valid.
     * Null data or a non-numeric field marks it invalid, so the listener skips the event.
     */
    private void getRgbFromLightSensor() {
        try {
            String data = getStringFromFile(this.LIGHT_SENSOR_RAW_DATA_PATH);
            if (data == null) {
                this.mSensorValueValid = false;
                return;
            }
            String[] splitSensorValue = data.trim().split(",");
            try {
                this.mLightSensorR = Integer.parseInt(splitSensorValue[0].trim());
                this.mLightSensorG = Integer.parseInt(splitSensorValue[1].trim());
                this.mLightSensorB = Integer.parseInt(splitSensorValue[2].trim());
                this.mSensorValueValid = true;
            } catch (NumberFormatException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("NumberFormatException : ");
                stringBuilder.append(e);
                Slog.e(TAG, stringBuilder.toString());
                this.mSensorValueValid = false;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Skips filtering: the given values become one normalized sample, so 100, 100, 100 at 200 lux
     * becomes 1/3 each, and sendRgbAverage runs at once on the caller's thread.
     */
    private void sendForcedRGB(int r, int g, int b, int lux) {
        int currentRgbSum = (r + g) + b;
        this.mAvgR = ((float) r) / ((float) currentRgbSum);
        this.mAvgG = ((float) g) / ((float) currentRgbSum);
        this.mAvgB = ((float) b) / ((float) currentRgbSum);
        this.mSumLux = (long) lux;
        this.mCountSensorValue = 1;
        sendRgbAverage();
    }

    /**
     * Sends a parcel holding the composer interface token and one int to the SurfaceFlinger binder
     * under code 1006, without a reply; if the service is absent nothing happens.
     */
    private void updateScreen() {
        try {
            IBinder flinger = ServiceManager.getService("SurfaceFlinger");
            if (flinger != null) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("android.ui.ISurfaceComposer");
                data.writeInt(0);
                flinger.transact(1006, data, null, 0);
                data.recycle();
            }
        } catch (RemoteException e) {
            if (this.DEBUG) {
                Slog.d(TAG, "failed to updateScreen");
            }
        }
    }

    /**
     * Order matters here. The handler thread starts first because the settings observer, the
     * sensor manager and sensor registrations use its looper. Config is loaded before
     * setting_is_changed, which may already post a rescan. The process observer is registered
     * last.
     */
    public AdaptiveDisplayColorService(Context context) {
        this.mContext = context;
        this.mHandlerThread = new HandlerThread("AdaptiveDisplayColorServiceThread");
        this.mHandlerThread.start();
        this.mHandler = new ScrControlHandler(this.mHandlerThread.getLooper());
        this.mUseAdaptiveDisplayColorServiceConfig = this.mContext.getResources().getBoolean(17956985);
        this.mUseEnvironmentDisplayColorConfig = this.mContext.getResources().getBoolean(17956986);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mUseEnvironmentDisplayColorConfig : ");
        stringBuilder.append(this.mUseEnvironmentDisplayColorConfig);
        stringBuilder.append(", mUseEnvironmentDisplayColorConfig : ");
        stringBuilder.append(this.mUseEnvironmentDisplayColorConfig);
        Slog.i(TAG, stringBuilder.toString());
        this.mSettingsObserver = new SettingsObserver(this.mHandler);
        ContentResolver resolver = this.mContext.getContentResolver();
        this.mCoverManager = new CoverManager(this.mContext);
        resolver.registerContentObserver(Settings.System.getUriFor("lcd_curtain"), false, this.mSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("high_contrast"), false, this.mSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("color_blind"), false, this.mSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("psm_switch"), false, this.mSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("ultra_powersaving_mode"), false, this.mSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("screen_mode_automatic_setting"), false, this.mSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("blue_light_filter"), false, this.mSettingsObserver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        this.mContext.registerReceiver(new ScreenWatchingReceiver(), intentFilter);
        this.mActivityManager = (ActivityManager) this.mContext.getSystemService("activity");
        PackageManager pm = this.mContext.getPackageManager();
        // The SContext path is chosen only when one of the two features is present and the service
        // reports type 44 as available; otherwise the default light sensor is used.
        if (pm != null && (pm.hasSystemFeature("com.sec.feature.sensorhub") || pm.hasSystemFeature("com.sec.feature.scontext_lite"))) {
            this.mSContextManager = (SContextManager) this.mContext.getSystemService("scontext");
            if (this.mSContextManager != null) {
                this.mSensorHubSupportInterrupt = this.mSContextManager.isAvailableService(44);
            }
        }
        if (!this.mSensorHubSupportInterrupt) {
            this.mSensorManager = new SystemSensorManager(this.mContext, this.mHandler.getLooper());
            this.mRgbSensor = this.mSensorManager.getDefaultSensor(5);
        }
        if (this.mUseEnvironmentDisplayColorConfig) {
            // Each config int array must hold at least three entries; only indices 0 to 2 are
            // read.
            int[] eBookAdjust = this.mContext.getResources().getIntArray(17236026);
            this.mEbookAdjustR = eBookAdjust[0];
            this.mEbookAdjustG = eBookAdjust[1];
            this.mEbookAdjustB = eBookAdjust[2];
            int[] testScr = this.mContext.getResources().getIntArray(17236055);
            this.mTestScrR = testScr[0];
            this.mTestScrG = testScr[1];
            this.mTestScrB = testScr[2];
            int fgDelayTime = this.mContext.getResources().getInteger(17694729);
            // A config value of 0 selects the built-in delay.
            this.foregroundDelayTime = fgDelayTime != 0 ? (long) fgDelayTime : this.FOREGROUND_THREAD_DELAY_MILLIS;
            int exitHomeDelay = this.mContext.getResources().getInteger(17694727);
            this.exitHomeDelayTime = exitHomeDelay != 0 ? (long) exitHomeDelay : this.FOREGROUND_THREAD_DELAY_MILLIS;
            int exitMenuDelay = this.mContext.getResources().getInteger(17694728);
            this.exitMenuDelayTime = exitMenuDelay != 0 ? (long) exitMenuDelay : this.MULTI_SCREEN_DEBOUNCE_MILLIS;
            // The array is fixed at 36 floats: a config list with fewer entries leaves the rest at
            // 0, while one with more than 36 would overrun it.
            String[] arrayCoefficientValue = this.mContext.getResources().getStringArray(17236032);
            this.mCoefficientValueArray = new float[36];
            for (int i = 0; i < arrayCoefficientValue.length; i++) {
                this.mCoefficientValueArray[i] = Float.valueOf(Float.parseFloat(arrayCoefficientValue[i])).floatValue();
            }
            // The screen is assumed on at startup only when the environment config is used;
            // otherwise mEnableCondition stays false until a SCREEN_ON broadcast.
            this.mScreenStateOn = true;
            this.mLightSensorDelay = 0;
            // Ebook defaults are 255 plus the ebook adjust, so an adjust of -20 gives 235.
            this.mDefaultEbookR = this.mEbookAdjustR + 255;
            this.mDefaultEbookG = this.mEbookAdjustG + 255;
            this.mDefaultEbookB = this.mEbookAdjustB + 255;
        }
        // Sets the initial gate and cover registration before the observer starts reporting.
        setting_is_changed();
        try {
            ActivityManagerNative.getDefault().registerProcessObserver(this.mProcessObserver);
        } catch (RemoteException e) {
            if (this.DEBUG) {
                Slog.d(TAG, "failed to registerProcessObserver");
            }
        }
    }
}
