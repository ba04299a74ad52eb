/*
 * Detects device overheating from battery-changed broadcasts: each battery level step adds a
 * thermal-zone reading to a short history, and two rising readings at or above the monitor
 * temperature under one charging state open a monitoring window. The window samples the peak
 * temperature, collects foreground, camera and flashlight uids, installed packages and charging
 * time, then ProcessCpuTracker names the busiest process. arbitrate turns this into an origin and
 * issue type, and reportAbnormalHeating logs it and may send MDM and DropBox reports when the peak
 * meets that origin's ReportType threshold. All steps run as messages on one handler looper,
 * tracked by mDiagState.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.DropBoxManager;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OPDiagnoseManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;

import com.android.internal.os.BackgroundThread;
import com.android.internal.os.ProcessCpuTracker;
import com.android.server.am.AppRecordListener;
import com.android.server.am.AppRecordManager;
import com.android.server.am.BatteryOutlierInjector;
import com.android.server.pm.OpReserveAppInjector;
import com.android.server.power.OnePlusDiagnosisUtil;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverHeatingDiagnosis implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    static final String TAG = "OverHeatingDiagnosis";
    static final String ONLINECONFIG_PROJECT_NAME = "OverHeatingDiagnosis";
 
    /**
     * Path handed to the diagnosis util together with MAX_RECORD_COUNT; writeLogToDropbox reads
     * the same path back, cut to the space left in the DropBox entry.
     */
    public static final String DIAGNOSIS_HEATING_FILE = "/data/system/power/diagnosis_heating.txt";

    /**
     * Tag of every DropBox entry added by writeLogToDropbox, also part of the worker thread's
     * name.
     */
    static final String DROPBOX_TAG = "overheat";
    /**
     * Default thermal-zone file; the resource and the thermal_path online key may replace it
     * before getDeviceTemp reads it.
     */
    static final String THERMAL_ZONE_PATH = "/sys/class/thermal/thermal_zone27/temp";
    /**
     * Divisor applied to the raw thermal-zone value; 1 leaves the reading as the file gives it.
     */
    static final int THERMAL_ZONE_PRECISION = 1;

    // RES
    static final String RES_THERMAL_ZONE_PATH =
        "com.ixlalor:string/config_overheat_thermal_zone_path";
    /**
     * Resource names looked up with getIdentifier in the constructor; when a name is absent the
     * constant defaults stay.
     */
    static final String RES_THERMAL_ZONE_PRECISION =
        "com.ixlalor:integer/config_overheat_thermal_zone_precision";

    /**
     * Shared formatter used by BatteryRecord.toString for the record time.
     */
    static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Default settings
    static final long MONITOR_PERIOD_MILLIS = 5 * 60 * 1000L;
    /**
     * Default mTriggerPeriod: two history readings further apart than this do not start
     * monitoring, and isThirdLevelDrop applies the same limit across all mMonitorNum readings.
     */
    static final long TRIGGER_PERIOD_MILLIS = 10 * 60 * 1000L;
    /**
     * Default mMinDetectPeriod: an unknown-cause heat is dropped when the last report was less
     * than this long ago in uptime.
     */
    static final long MIN_DETECT_PERIOD_MILLIS = 20 * 60 * 1000L;
    // Exclude the next 30 minutes after OTA upgrade completion event.
    static final long OTA_UPGRADE_PERIOD_MILLIS = 30 * 60 * 1000L;
    /**
     * Default gap between monitor updates, so a 5-minute monitor period yields about five
     * temperature samples.
     */
    static final long MONITOR_FREQUENCY = 1 * 60 * 1000L;
    /**
     * Default per-process CPU percentage at or above which arbitrate blames the busiest process
     * rather than hardware or environment.
     */
    static final int CRITICAL_CPU_USAGE = 35;
    static final int CRITICAL_TOTAL_CPU_USAGE = 200;
    static final int CRITICAL_TEMPERATURE = 38; // over threshold consider device overheat
    static final int CRITICAL_CHARGING_TEMPERATURE = 44;
    /**
     * Delay after an app becomes top before MSG_CAMERA_APP checks whether it holds the camera.
     */
    static final long CRITICAL_FOREGROUND_DURATION = 1000;
    /**
     * Default mCriticalCharging: once the window has accumulated this much charging time (3
     * minutes), the charging temperature thresholds apply.
     */
    static final long CRITICAL_CHARGING_DURATION = 180000;

    /**
     * Budget, in characters, that writeLogToDropbox plans for one entry when sizing the
     * record-file excerpt.
     */
    static final int DROPBOX_MAX_SIZE = 1024 * 256;
    /**
     * Default logcat lines per dump, overridable by the logcat_for_overheat global setting.
     */
    static final int LOGCAT_LINE_NUM = 2048;
    static final int MAX_RECORD_COUNT = 40;

    /**
     * triggerMonitor always compares one less than this (two readings), while isThirdLevelDrop
     * uses mMonitorNum, which starts from this value but can be changed by config.
     */
    static final int NUM_START_TO_MONITOR = 3; // start monitoring when the third temperature is higher than the second temperature.
    static final int TRIGGER_MONITOR_TEMPERATURE = 36;
    /**
     * Characters reserved per requested logcat line, so 2048 lines keep 204800 of the 262144
     * budget free for logcat output.
     */
    static final int RESERVED_BYTES_PER_LOGCAT_LINE = 100;

    /**
     * start() waits this long before MSG_INIT unless monitoring is forced.
     */
    static final long COOLDOWN_AFTER_BOOT = 3 * 60 * 1000L;
    /**
     * Default mNormalCurrent, compared against BatteryManager's current-now reading in arbitrate
     * to pick the environment cause.
     */
    static final long NORMAL_CURRENT_PERIOD = 10 * 60 * 1000L;

    // internal states
    static final int STATE_NORMAL = 0;
    /**
     * mDiagState values; battery readings are recorded only in NORMAL and MONITOR, so readings
     * arriving during ARBITRATE or REPORT are dropped.
     */
    static final int STATE_MONITOR = 1;
    static final int STATE_ARBITRATE = 2;
    static final int STATE_REPORT = 3;

    /**
     * Issue codes passed to the diagnosis util, the opdiagnose service and the MDM ht field;
     * arbitrate picks one from the cause and the plug type.
     */
    public static final int ISSUE_HEAT_PLAY_WHEN_DASH = 23;
    public static final int ISSUE_HEAT_PLAY_WHEN_CHARGE = 24;
    public static final int ISSUE_HEAT_CPU_LOAD = 25;
    public static final int ISSUE_HEAT_UNKNOWN_REASON = 26;
    public static final int ISSUE_HEAT_CAMERA_WHEN_CHARGE = 27;
    public static final int ISSUE_HEAT_CAMERA = 28;
    public static final int ISSUE_HEAT_FLASHLIGHT_WHEN_CHARGE = 29;
    public static final int ISSUE_HEAT_FLASHLIGHT = 30;
    public static final int ISSUE_HEAT_PHONECALL_WHEN_CHARGE = 31;
    public static final int ISSUE_HEAT_PHONECALL = 32;
    public static final int ISSUE_HEAT_UNKNOWN_WHEN_CHARGE = 33;
    public static final int ISSUE_HEAT_ENVIRONMENT = 34;
    /**
     * Plug value substituted by BatteryReceiver when fastcharge_status is positive; it lies
     * outside the AC, USB and wireless bits (0x7) but inside the 0xf mask used for charging
     * checks.
     */
    public static final int BATTERY_PLUGGED_FASTCHARGE = 8;

    private static final String MDM_APPID = "YOUR_MDM_APP_ID";
    private static final String MDM_EVENT = "overheat";
    private static final String MDM_EVENT_NEW = "overheat_v2.0";
    // strings for MDM event extras
    private static final String MDM_HEAT_TYPE = "ht"; // Heat Type
    private static final String MDM_CPU_LOAD = "cl"; // CPU Load
    private static final String MDM_MAX_TEMP = "mt"; // Max Temperature
    private static final String MDM_BRIGHTNESS = "bn"; // Brightness
    private static final String MDM_VOLUME = "vo"; // Volume
    private static final String MDM_CURRENT = "cu"; // CurrentNow
    private static final String MDM_SKIP_UID_MAP = "sk"; // SkipUidMap
    private static final String MDM_HEAT_REASON = "hr"; // HeatReason

    /**
     * Held while the monitor start, update and end steps run in the handler.
     */
    private final Object mLock = new Object();

    private Context mContext;
    private MyHandler mHandler;
    private BatteryReceiver mBatteryReceiver;
    private IntentFilter mBatteryFilter;
    private IntentFilter mPackageFilter;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    /**
     * Master switch: false makes BatteryReceiver ignore broadcasts and both trigger checks return
     * false; the online switch key sets it.
     */
    private boolean mEnabled;
    /**
     * Off by default, so DropBox dumps happen only when config enables bugreport or monitoring is
     * forced.
     */
    private boolean mEnabledBugreport;
    private boolean mEnabledMDM;
    private boolean mEnabledOnlineConfig;
    private String mThermalZonePath;
    /**
     * When true, monitoring starts without the boot delay, both trigger checks pass once enough
     * readings exist, and every arbitration reports through MDM and DropBox regardless of
     * temperature.
     */
    private boolean mMonitorForced; // only for debugging
    private boolean mIgnoreInstallRuleForced; // only for debugging
    private long mMonitorPeriod;
    private long mTriggerPeriod;
    private long mMinDetectPeriod;
    private long mMonitorFrequency;
    /**
     * Number of readings isThirdLevelDrop needs; it reads history indexes 0 to mMonitorNum-1.
     */
    private int mMonitorNum;
    private int mMonitorTemp;
    private long mNormalCurrent;
    /**
     * Uptime at monitor start; monitorUpdateLocked measures the window against it.
     */
    private long mMonitorStart;
    /**
     * Uptime of the last report sent; 0 until the first one.
     */
    private long mDetectEndTime;
    private int mCriticalCpu;
    private int mCriticalTotalCpu;
    /**
     * Highest reading seen in the current window, reset to 0 at monitor start and compared with
     * the ReportType thresholds.
     */
    private int mMaxMonitorTemp;
    private long mCriticalForeground;
    private long mCriticalCharging;
    private int mThermalZonePrecision;
    private int mCurrentLevel;
    /**
     * Latest plug value from MSG_BATTERY_CHANGED; arbitrate and monitorStartLocked test it with
     * the 0x7, 0xf and fast-charge masks.
     */
    private int mCurrentPlugType;
    private int mCurrentTemp;
    /**
     * Last level forwarded by BatteryReceiver; it starts at 0, so the first broadcast with a
     * nonzero level is forwarded.
     */
    private int mLastLevel;
    private int mDiagState;
    private long mBootCompleteTime;

    private OnePlusDiagnosisUtil mDiagnosisUtil;
    private ConfigObserver mConfigObserver;
    private MyConfigUpdater mConfigUpdater;
    private ProcessCpuTracker mProcessCpuTracker;

    /**
     * Battery readings in arrival order; the trigger checks trim or clear it and arbitrate clears
     * it after each window.
     */
    ArrayList<BatteryRecord> mBatteryHistory = new ArrayList<BatteryRecord>();
    /**
     * Uids that were top during the window; the start entry is added without a duplicate check.
     */
    ArrayList<Integer> mTopAppList = new ArrayList<Integer>();
    /**
     * Uids that held the camera flag one second after becoming top; any entry makes arbitrate
     * treat load as foreground or blame camera hardware.
     */
    ArrayList<Integer> mTopCameraAppList = new ArrayList<Integer>();
    /**
     * Uids reported by the flashlight listener during the window.
     */
    ArrayList<Integer> mFlashLightList = new ArrayList<Integer>();
    private AppStateListener mAppStateListener = new AppStateListener();

    private ChargingTimer mChargingTimer = new ChargingTimer();

    private int triggerMonitorTemp;// the start temperature to monitor the device.
    /**
     * Keeps monitorUpdateLocked rescheduling past mMonitorPeriod until the battery handler has
     * judged the third reading and cleared it.
     */
    private boolean mIsNeedUpdate = true;// For updating the process information.
    /**
     * Reset to true by each triggerMonitor call and cleared by isThirdLevelDrop when a charging
     * run ends at the temperature it began with; arbitrate drops unknown causes while it is false.
     */
    private boolean isTempIncrease = true;// For reporting the result while the temperature is in decreasing in the charging.
    private boolean mIsDeviceUpgrade = false;
    /**
     * arbitrate treats system-uid load within OTA_UPGRADE_PERIOD_MILLIS of this time as OTA work
     * while the package manager reports an upgrade.
     */
    private long mUpgradeTime = 0;
    /**
     * Package names added while monitoring, gathered by BatteryReceiver; a nonempty list makes
     * system-uid load count as install work.
     */
    private ArrayList<String> mInstallApp = new ArrayList<String>();

    private TelephonyManager mTelephonyManager;
    private AudioManager mAudioManager;
    private BatteryManager mBatteryManager;

    /**
     * Shared uid map, included as text in the report extras and the MDM sk field.
     */
    private static ArrayMap<Integer, String> mSkipUidMap = new ArrayMap();

    /**
     * Replaces the static map reference for every instance; no copy is made here.
     */
    public static void shareSkipMap(ArrayMap<Integer, String> skipUidMap){
         mSkipUidMap = skipUidMap;
    }

    /**
     * Sets every tunable to its constant default, builds the receiver filters and the handler on
     * BackgroundThread's looper, then lets resources override the thermal path and precision. A
     * null context returns before any of this, leaving all these fields unset.
     */
    public OverHeatingDiagnosis(Context context) {
        if (context == null) {
            OPLogger.Slog.e(TAG, "context cannot be null");
            return;
        }

        mEnabled = true;
        mEnabledBugreport = false;
        mEnabledMDM = true;
        mEnabledOnlineConfig = true;
        mMonitorForced = false; // debugging
        mIgnoreInstallRuleForced = false ;// debugging
        mMonitorPeriod = MONITOR_PERIOD_MILLIS;
        mTriggerPeriod = TRIGGER_PERIOD_MILLIS;
        mMinDetectPeriod = MIN_DETECT_PERIOD_MILLIS;
        mMonitorFrequency = MONITOR_FREQUENCY;
        mMonitorNum = NUM_START_TO_MONITOR;
        mMonitorTemp = TRIGGER_MONITOR_TEMPERATURE;
        mNormalCurrent = NORMAL_CURRENT_PERIOD;
        mThermalZonePath = THERMAL_ZONE_PATH;
        mThermalZonePrecision = THERMAL_ZONE_PRECISION;
        mCriticalCpu = CRITICAL_CPU_USAGE;
        mCriticalTotalCpu = CRITICAL_TOTAL_CPU_USAGE;
        mCriticalForeground = CRITICAL_FOREGROUND_DURATION;
        mCriticalCharging = CRITICAL_CHARGING_DURATION;

        mContext = context;
        mConfigUpdater = new MyConfigUpdater();
        mBatteryReceiver = new BatteryReceiver();
        mBatteryFilter = new IntentFilter();
        mBatteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        mPackageFilter = new IntentFilter();
        mPackageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mPackageFilter.addDataScheme("package");

        // Battery changes, monitor steps and camera checks all run on this one looper, so handler
        // cases never overlap each other.
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());
        mDiagnosisUtil = new OnePlusDiagnosisUtil(DIAGNOSIS_HEATING_FILE, MAX_RECORD_COUNT);
        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mBatteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);

        int resId = -1;
        Resources res = mContext.getResources();
        // thermal zone path
        resId = res.getIdentifier(RES_THERMAL_ZONE_PATH, null, null);
        // getIdentifier returns 0 when no such resource exists, and then the constant default
        // stays.
        if (resId != 0) {
            mThermalZonePath = res.getString(resId);
            OPLogger.Slog.d(TAG, "res " + RES_THERMAL_ZONE_PATH + " : " + mThermalZonePath);
        } else {
            OPLogger.Slog.e(TAG, "res " + RES_THERMAL_ZONE_PATH + " not found");
        }
        // thermal zone precision
        resId = -1;
        resId = res.getIdentifier(RES_THERMAL_ZONE_PRECISION, null, null);
        if (resId != 0) {
            mThermalZonePrecision = res.getInteger(resId);
            OPLogger.Slog.d(TAG, "res " + RES_THERMAL_ZONE_PRECISION + " : " + mThermalZonePrecision);
        } else {
            OPLogger.Slog.e(TAG, "res " + RES_THERMAL_ZONE_PRECISION + " not found");
        }
        // elapsed time at construction, start of the OTA upgrade exclusion window
        mUpgradeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Posts MSG_INIT, which registers the receivers and loads online config; without forced
     * monitoring it waits COOLDOWN_AFTER_BOOT first, so no reading is taken in the first 3 minutes
     * after this call.
     */
    public void start() {
        if (mMonitorForced) {
            mHandler.obtainMessage(MyHandler.MSG_INIT).sendToTarget();
        } else {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_INIT);
            mHandler.sendMessageDelayed(msg, COOLDOWN_AFTER_BOOT);
        }
    }

    /**
     * Recursively checks that data[0..size-1] never decreases, equal neighbours counting as
     * rising: {37, 38, 38} gives true, {38, 37, 39} gives false at the 37. size must be at least
     * 1, and a single reading counts as rising.
     */
    private boolean isIncrease(int[] data, int size) {
        if (size == 1) {
            return true;
        } else if (size == 2) {
            return data[size-1] >= data[size-2];
        } else {
            return isIncrease(data, size-1) && (data[size-1] >= data[size-2]);
        }
    }

    /**
     * Decides whether the two newest readings open a monitoring window. It acts only when history
     * holds exactly two records; on each failed temperature or timing test it drops the oldest so
     * the next reading pairs with the survivor, and a charging-state change clears both. Example:
     * 36 then 37, three minutes apart, both discharging, passes; 37 then 35 drops the 37 and
     * waits.
     */
    private boolean triggerMonitor() {
        // Reset on every call, so a not-rising flag from an earlier window cannot reach arbitrate.
        isTempIncrease = true;
        if (!mEnabled) {
            return false;
        }
        // Uses the constant, not mMonitorNum, so the trigger always compares exactly two readings.
        if (mBatteryHistory.size() == NUM_START_TO_MONITOR-1) {
            int[] tempData = new int[NUM_START_TO_MONITOR-1];
            // Record times are wall-clock milliseconds from System.currentTimeMillis.
            long deltaTime = mBatteryHistory.get(1).getTime() - mBatteryHistory.get(0).getTime();
            for (int i = 0; i < tempData.length; i++) {
                tempData[i] = mBatteryHistory.get(i).getTemp();
            }

            // debugging only
            if (mMonitorForced) {
                return true;
            }

            // Readings further apart than mTriggerPeriod (10 minutes by default) are too slow a
            // rise; the older one is discarded.
            if (deltaTime > mTriggerPeriod) {
                mBatteryHistory.remove(0);
                return false;
            }

            // don't monitor device if the temperature is low.
            OPLogger.Slog.d(TAG, "last temp: " + tempData[tempData.length-1]);
            if (tempData[1] < tempData[0]) {
                // if the last two temperatures exist decreases, monitoring will not be triggered.
                mBatteryHistory.remove(0);
                return false;
            }

            // don't monitor if the current temperature is less than the min value.
            if (tempData[tempData.length-1] < mMonitorTemp) {
                mBatteryHistory.remove(0);
                return false;
            }

            // don't trigger monitor if the battery state changes
            if (mBatteryHistory.get(0).getCharingState() != mBatteryHistory.get(1).getCharingState()) {
                // Unlike the temperature tests, a plug-state change clears both records, so the
                // next pair is built under one state.
                mBatteryHistory.clear();
                return false;
            }

            return (tempData[1] >= tempData[0]);
        }
        return false;
    }

    /**
     * Confirms, once mMonitorNum readings exist, a sustained rise: the oldest mMonitorNum readings
     * span at most mTriggerPeriod, the last is at least mMonitorTemp, the first and last share one
     * charging state, and no step goes down. It trims nothing on failure except the clear on a
     * state change; the battery handler does the trimming.
     */
    private boolean isThirdLevelDrop(boolean charging) {
        if (!mEnabled) {
            return false;
        }

        // With more than mMonitorNum records only the oldest mMonitorNum are examined.
        if (mBatteryHistory.size() >= mMonitorNum) {
            int[] tempData = new int[mMonitorNum];
            long deltaTime =
                mBatteryHistory.get(mMonitorNum-1).getTime() - mBatteryHistory.get(0).getTime();
            for (int i = 0; i < tempData.length; i++) {
                tempData[i] = mBatteryHistory.get(i).getTemp();
            }

            // While charging, an unchanged temperature means it is not rising
            if (charging) {
                // Example: charging readings 40, 40, 40 pass isIncrease as non-decreasing but set
                // this flag false, so arbitrate drops the window if it finds only an unknown
                // cause.
                if (tempData[0] == tempData[tempData.length-1]) {
                    isTempIncrease = false;
                    OPLogger.Slog.d(TAG, "isTempIncrease: " + isTempIncrease);
                }
            }

            // debugging only
            if (mMonitorForced) {
                return true;
            }

            // Measured from the first to the mMonitorNum-th record, so three readings must fit
            // within mTriggerPeriod in total.
            if (deltaTime > mTriggerPeriod) {
                return false;
            }

            // don't monitor device if the temperature is low.
            OPLogger.Slog.d(TAG, "last temp: " + tempData[tempData.length-1]);
            if (tempData[tempData.length-1] < mMonitorTemp) {
                return false;
            }

            // don't trigger monitor if the battery state changes
            if (mBatteryHistory.get(mMonitorNum-1).getCharingState() != mBatteryHistory.get(0).getCharingState()) {
                mBatteryHistory.clear();
                return false;
            }

            // All mMonitorNum readings are checked: with three, 37, 38, 38 passes and 38, 37, 39 fails.
            return isIncrease(tempData, mMonitorNum);
        }
        return false;
    }

    /**
     * Classifies the window's heat from the busiest process's CPU share, the lists gathered during
     * the window, the plug type and the current draw, choosing an origin string and an issue type,
     * then reports when mMaxMonitorTemp reaches the origin's ReportType threshold. Whether or not
     * it reports, it ends by clearing the history and window lists and setting STATE_NORMAL.
     */
    void arbitrate(int uid, String procName, long cpuUsage, long totalCpuUsage, String version,int pid) {
        boolean overheat = false;
        int type = ISSUE_HEAT_UNKNOWN_REASON;
        StringBuilder reason = new StringBuilder();
        String origin = "";
        String action = "";
        long totalChargeTime = mChargingTimer.getTime();
        // Read once and reused for the environment test and the report extras.
        long currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

        OPLogger.Slog.d(TAG, "arbitrate: " + "uid=" + uid + " procName=" + procName
                + " version=" + version + " cpuUsage=" + cpuUsage + " totalCpuUsage=" + totalCpuUsage
                + " totalChargeTime=" + totalChargeTime
                + " mTopAppList=" + mTopAppList + " mTopCameraAppList=" + mTopCameraAppList
                + " currentNow=" + currentNow);

        // Example: a process using 450 ms of 1000 ms uptime arrives with cpuUsage 45, at or above
        // the default 35, so the process is blamed rather than hardware.
        if (cpuUsage >= mCriticalCpu) {
            // check system apps
            if (uid == android.os.Process.SYSTEM_UID) {
                if (mPackageManager == null) {
                    mPackageManager = mContext.getPackageManager();
                }
                // For the system uid the first matching cause wins: OTA upgrade within 30 minutes
                // of construction, then packages installed during the window unless the debug
                // override ignores them, then a dexopt run seen since monitor start, else the
                // process name itself.
                OPLogger.Slog.d(TAG, "mIgnoreInstallRuleForced:" + mIgnoreInstallRuleForced + ", isDeviceUpgrading:" + mPackageManager.isDeviceUpgrading());
                // Exclude OTA Upgrade;
                if (mPackageManager.isDeviceUpgrading()
                        && SystemClock.elapsedRealtime() - mUpgradeTime < OTA_UPGRADE_PERIOD_MILLIS) {
                    reason.append("OTA upgrade");
                    origin = "otaUpgrade";
                } else if (mInstallApp.size() != 0 && !mIgnoreInstallRuleForced) { // app install in monitor duration
                    reason.append("INSTALL " + mInstallApp.size() + " APPS");
                    origin = "install";
                } else if (OpReserveAppInjector.runningDexoptState) { // app dex2oat in monitor duration
                    reason.append("Running dexopt");
                    origin = "dexopt";
                } else {
                    reason.append("system:");
                    origin = "system";
                    reason.append(procName);
                }
            } else {
                // A non-system process counts as foreground if it was top during the window or if
                // any camera app was recorded, else background; the prefix up to the first colon
                // is later cut from the MDM reason.
                if (mTopAppList.contains(uid)) {
                    reason.append("fg:");
                    origin = "foreground";
                } else if (mTopCameraAppList.size() != 0) {
                    reason.append("fg:");
                    origin = "foreground";
                } else {
                    reason.append("bg:");
                    origin = "background";
                }

                if (mTopCameraAppList.size() != 0 && mTopCameraAppList.contains(uid)) {
                    reason.append(procName + ":camera");
                } else {
                    reason.append(procName);
                }
                // Holding flags come from AppRecordManager and each matching bit appends its tag
                // in traffic, audio, gps order, e.g. fg:com.example.player:traffic:audio:2.1 for a
                // process streaming audio with version 2.1.
                int actionFlag = AppRecordManager.getHoldingFlags(uid);
                OPLogger.Slog.d(TAG, "actionFlag:" + actionFlag);
                if ((actionFlag & 0x80) != 0) { // using traffic
                    action = "traffic";
                    reason.append(":" + action);
                }
                if ((actionFlag & 0x2) != 0) { // playing audio
                    action = "audio";
                    reason.append(":" + action);
                }
                if ((actionFlag & 0x40) != 0) { // using gps
                    action = "gps";
                    reason.append(":" + action);
                }

                // An empty or null version, as for the system uid or an unknown package, adds
                // nothing.
                if (version != null && !version.equals("")) {
                    reason.append(":" + version);
                }
            }
            // check charging
            if ((mCurrentPlugType & BATTERY_PLUGGED_FASTCHARGE) != 0) {
                // Plug type picks the code: the fast-charge bit gives ISSUE_HEAT_PLAY_WHEN_DASH,
                // any AC, USB or wireless bit gives ISSUE_HEAT_PLAY_WHEN_CHARGE, unplugged gives
                // ISSUE_HEAT_CPU_LOAD.
                type = ISSUE_HEAT_PLAY_WHEN_DASH;
            } else if ((mCurrentPlugType & 0x7) != 0) {
                type = ISSUE_HEAT_PLAY_WHEN_CHARGE;
            } else {
                type = ISSUE_HEAT_CPU_LOAD;
            }
        } else {
            // Below the CPU limit the cause is sought in order: a recorded camera app, the
            // flashlight (listener or the flashlight_enabled secure setting), a ringing or active
            // call, a positive current draw up to mNormalCurrent, else unknown; all but the
            // environment case choose a charging variant by the 0xf mask.
            if (mTopCameraAppList.size() != 0) {
                reason.append("camera hardware");
                origin = "camera hardware";
                if ((mCurrentPlugType & 0xf) != 0) {
                    type = ISSUE_HEAT_CAMERA_WHEN_CHARGE;
                } else {
                    type = ISSUE_HEAT_CAMERA;
                }
            } else if (!mFlashLightList.isEmpty() || Settings.Secure.getInt(mContext.getContentResolver(), "flashlight_enabled", 0) == 1) { // check flashlight
                // Packages holding AppRecordManager flag 0x10 are listed in the reason text.
                reason.append("flashlight :" + AppRecordManager.getPackagesUsingFlag(0x10));
                origin = "flashlight";
                if ((mCurrentPlugType & 0xf) != 0) {
                    type = ISSUE_HEAT_FLASHLIGHT_WHEN_CHARGE;
                } else {
                    type = ISSUE_HEAT_FLASHLIGHT;
                }
            } else if ((2 == mTelephonyManager.getCallState())||(1 == mTelephonyManager.getCallState())) {
                reason.append("PhoneCall");
                origin = "PhoneCall";
                if ((mCurrentPlugType & 0xf) != 0) {
                    type = ISSUE_HEAT_PHONECALL_WHEN_CHARGE;
                } else {
                    type = ISSUE_HEAT_PHONECALL;
                }
            } else if (currentNow > 0 && currentNow <= mNormalCurrent) {
                reason.append("Environmental cause");
                origin = "environment";
                // While charging, the environment cause keeps the initial
                // ISSUE_HEAT_UNKNOWN_REASON code but still reports under envRules.
                if ((mCurrentPlugType & 0xf) == 0) {
                    type = ISSUE_HEAT_ENVIRONMENT;
                }
            } else {
                reason.append("unknown");
                origin = "unknown";
                // An unknown cause is not reported again within mMinDetectPeriod of the last report
                if (SystemClock.uptimeMillis() - mDetectEndTime < mMinDetectPeriod) {
                    // mDetectEndTime is 0 until the first report, so unknown causes are also
                    // dropped during the first mMinDetectPeriod of uptime; a drop resets the
                    // window the same way a finished arbitration does.
                    mDiagState = STATE_NORMAL;
                    mBatteryHistory.clear();
                    mTopAppList.clear();
                    mTopCameraAppList.clear();
                    mFlashLightList.clear();
                    mInstallApp.clear();
                    return;
                }

                // A charging window that ended at the temperature it began with is not counted as
                // an unknown-cause heat.
                if (!isTempIncrease) {
                    mDiagState = STATE_NORMAL;
                    mBatteryHistory.clear();
                    mTopAppList.clear();
                    mTopCameraAppList.clear();
                    mFlashLightList.clear();
                    mInstallApp.clear();
                    return;
                }

                if ((mCurrentPlugType & 0xf) != 0) {
                    type = ISSUE_HEAT_UNKNOWN_WHEN_CHARGE;
                } else {
                    type = ISSUE_HEAT_UNKNOWN_REASON;
                }
            }
        }

        // origin selects thresholds and report channels; every origin set above has an entry in
        // getReportRules.
        ReportType reportRules = getReportRules(origin);
        if (reportRules == null) {
            return;
        }

        // Determine if need to report the overheat
        if (totalChargeTime >= mCriticalCharging) {
            // Example with fgRules (39, 42): a peak of 40 reports after 1 minute of charging but
            // not after 4 minutes, since 180000 ms of charging switches to the 42 threshold.
            OPLogger.Slog.d(TAG, "Critical temp is " + reportRules.mCriticalChargingTemp);
            // The device is charging
            if (mMaxMonitorTemp >= reportRules.mCriticalChargingTemp) {
                overheat = true;
            }
        } else {
            OPLogger.Slog.d(TAG, "Critical temp is " + reportRules.mCriticalTemp);
            // The device is not chanrging
            if (mMaxMonitorTemp >= reportRules.mCriticalTemp) {
                overheat = true;
            }
        }
        // Forced monitoring reports regardless of temperature; mDetectEndTime is stamped only when
        // a report is sent, which starts the quiet period for unknown causes.
        if (overheat || mMonitorForced) {
            reportAbnormalHeating(uid, type, reason.toString(), cpuUsage, mMaxMonitorTemp, origin, pid,currentNow);
            // The time of judging overheating condition
            mDetectEndTime = SystemClock.uptimeMillis();
        }

        // Clearing keeps the next window from reusing these readings and lists; writeLogToDropbox
        // has already copied the history it needs.
        mBatteryHistory.clear();
        mTopAppList.clear();
        mFlashLightList.clear();
        mTopCameraAppList.clear();
        mInstallApp.clear();
        mDiagState = STATE_NORMAL;
    }

    /**
     * Sends one heat finding through up to four channels in order: the record file (written and
     * flushed each time), the opdiagnose service when present, an MDM event when enabled and the
     * origin's rule allows, and a DropBox dump when bugreport is enabled and the rule wants logs.
     * Forced monitoring bypasses the enable and rule checks for the last two.
     */
    void reportAbnormalHeating(int uid, int type, String reason, long cpuUsage, int maxTemp,String origin ,int pid,
            long currentNow) {
        int brightness = getScreenBrightness();
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String extras = null;

        // arbitrate sets STATE_NORMAL again after this returns, so REPORT lasts only for this
        // call.
        mDiagState = STATE_REPORT;

        OPLogger.Slog.d(TAG, "reportAbnormalHeating: " + "type=" + type + " reason="+reason);

        // Background findings also carry the process state from AppRecordManager.
        if (origin.equals("background")) {
            int procState = AppRecordManager.getProcState(uid);
            extras =  "pid=" + Integer.toString(pid) + ",proc state=" + procState
            + ",cpu=" + Long.toString(cpuUsage) + ",temp=" + maxTemp + ",brightness=" + brightness + ",currentVolume=" + currentVolume + ",currentNow="
            + currentNow + ",mSkipUidMap" + mSkipUidMap;
        } else {
            extras = "pid=" + Integer.toString(pid) + ",cpu=" + Long.toString(cpuUsage) + ",temp=" + maxTemp + ",brightness=" + brightness + ",currentVolume=" + currentVolume + ",currentNow="
            + currentNow + ",mSkipUidMap" + mSkipUidMap;
        }

        // The same type, reason and extras go to the record file, and flushing right away leaves
        // the file current when the DropBox worker reads it.
        mDiagnosisUtil.log(type, reason, extras);
        // Flush to storage
        mDiagnosisUtil.flushToFile();

        // Looked up by name; when the service is absent this step is skipped.
        OPDiagnoseManager diagMgr = (OPDiagnoseManager) mContext
                .getSystemService("opdiagnose");
        if (diagMgr != null) {
            OPLogger.Slog.d(TAG, "writeDiagData: type=" + type + ", reason=" + reason);
            diagMgr.writeDiagData(type, reason);
        }

        // Function controls rule
        boolean needReportLogs = false;
        boolean needReportMDM = false;
        boolean needReportBugreport = false;
        String mdmEvent = MDM_EVENT;
        ReportType reportRules = getReportRules(origin);

        // The defaults (no channels, MDM_EVENT) apply only if getReportRules finds no rule for
        // origin.
        needReportLogs = (reportRules != null) ? reportRules.mNeedReportLogs : needReportLogs;
        needReportMDM = (reportRules != null) ? reportRules.mNeedReportMDM : needReportMDM;
        needReportBugreport = (reportRules != null) ? reportRules.mNeedReprotBugreport : needReportBugreport;
        mdmEvent = (reportRules != null) ? reportRules.mMdmEvent : mdmEvent;

        if ((mEnabledMDM && needReportMDM) || mMonitorForced) {
            HashMap<String, String> eventData = new HashMap<String, String>();
            eventData.put(MDM_HEAT_TYPE, Integer.toString(type));
            eventData.put(MDM_CPU_LOAD, Long.toString(cpuUsage));
            eventData.put(MDM_MAX_TEMP, Integer.toString(maxTemp));
            eventData.put(MDM_BRIGHTNESS, Integer.toString(brightness));
            eventData.put(MDM_VOLUME, Integer.toString(currentVolume));
            eventData.put(MDM_CURRENT, Long.toString(currentNow));
            eventData.put(MDM_SKIP_UID_MAP, mSkipUidMap.toString());
            HashMap<String, String> extraEventData = new HashMap<String, String>();
            extraEventData.put("appid", MDM_APPID);
            String reasoninfo = null;
            if (reason != null) {
                // The MDM reason drops everything up to the first colon: fg:com.example.game:audio
                // becomes com.example.game:audio, and a reason without a colon is kept whole
                // because indexOf gives -1.
                int reasonIndex = reason.indexOf(":");
                reasoninfo = reason.substring(reasonIndex + 1);
                eventData.put(MDM_HEAT_REASON, reasoninfo);
            } else {
                eventData.put(MDM_HEAT_REASON, "NA");
            }
            if (mOpDeviceManagerInjector != null) {
                mOpDeviceManagerInjector.preserveOsData(
                    mContext, mdmEvent, eventData, extraEventData);
            }
        }

        // mEnabledBugreport defaults to false, so without online config only forced monitoring
        // reaches DropBox; needReportBugreport further appends the light bugreport.
        if ((mEnabledBugreport && needReportLogs) || mMonitorForced) {
            writeLogToDropbox(type, reason, needReportBugreport);
        }
    }

    /**
     * Returns the system brightness setting, or -1 when it cannot be read.
     */
    private int getScreenBrightness() {
        ContentResolver contentResolver = mContext.getContentResolver();
        int defVal = -1;

        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, defVal);
    }
    /**
     * Per-origin reporting policy: which channels to use, the normal and charging temperature
     * thresholds and the MDM event name. Instances are shared fields changed in place by online
     * config, so getReportRules hands out the live values.
     */
    class ReportType {
        public boolean mNeedReportLogs;
        public boolean mNeedReportMDM;
        public boolean mNeedReprotBugreport;
        public int mCriticalTemp;
        public int mCriticalChargingTemp;
        public String mMdmEvent;

        public ReportType(boolean needReportLogs, boolean needReportMDM, boolean needReprotBugreport,
            int criticalTemp, int criticalChargingTemp, String mdmEvent) {
            mNeedReportLogs = needReportLogs;
            mNeedReportMDM = needReportMDM;
            mNeedReprotBugreport = needReprotBugreport;
            mCriticalTemp = criticalTemp;
            mCriticalChargingTemp = criticalChargingTemp;
            mMdmEvent = mdmEvent;
        }

        /**
         * Overwrites all six values at once; updateReportRulesConfig passes them from one config
         * array.
         */
        public void update(boolean logs, boolean mdm, boolean bugreport, int criticalTemp, int criticalChargingTemp, String mdmEvent) {
            mNeedReportLogs = logs;
            mNeedReportMDM = mdm;
            mNeedReprotBugreport = bugreport;
            mCriticalTemp = criticalTemp;
            mCriticalChargingTemp = criticalChargingTemp;
            mMdmEvent = mdmEvent;
        }

        /**
         * Used by dump and by the online-config log line.
         */
        @Override
        public String toString(){
            StringBuilder reportTypeInfo = new StringBuilder();
            reportTypeInfo.append("mNeedReportLogs:");
            reportTypeInfo.append(mNeedReportLogs);
            reportTypeInfo.append(", mNeedReportMDM:");
            reportTypeInfo.append(mNeedReportMDM);
            reportTypeInfo.append(", mNeedReprotBugreport:");
            reportTypeInfo.append(mNeedReprotBugreport);
            reportTypeInfo.append(", mCriticalTemp:");
            reportTypeInfo.append(mCriticalTemp);
            reportTypeInfo.append(", mCriticalChargingTemp:");
            reportTypeInfo.append(mCriticalChargingTemp);
            reportTypeInfo.append(", mMdmEvent:");
            reportTypeInfo.append(mMdmEvent);
            return reportTypeInfo.toString();
        }
    }

    // Report rules
    ReportType systemRules = new ReportType(true, true, true, 37, 41, "overheat");
    /**
     * Argument order is logs, MDM, bugreport, normal threshold, charging threshold, event name.
     * Foreground, camera, flashlight and call causes need 39/42 and skip logs; system, OTA,
     * install, dexopt and background load need 37/41.
     */
    ReportType otaUpgradeRules = new ReportType(true, true, true, 37, 41, "overheat_v2.0");
    ReportType installRules = new ReportType(true, true, true, 37, 41, "overheat_v2.0");
    ReportType dexoptRules = new ReportType(true, true, true, 37, 41, "overheat_v2.0");
    ReportType fgRules = new ReportType(false, true, false, 39, 42, "overheat_v2.0");
    ReportType bgRules = new ReportType(true, true, false, 37, 41, "overheat");
    ReportType unknownRules = new ReportType(true, true, true, 39, 42, "overheat_v2.0");
    ReportType totalCpuLoadRules = new ReportType(true, true, true, 37, 41, "overheat");
    ReportType cameraHardwareRules = new ReportType(false, true, false, 39, 42, "overheat_v2.0");
    ReportType flashlightRules = new ReportType(false, true, false, 39, 42, "overheat_v2.0");
    ReportType phoneCallRules = new ReportType(false, true, false, 39, 42, "overheat_v2.0");
    ReportType envRules = new ReportType(true, true, true, 39, 42, "overheat_v2.0");

    /**
     * Maps an arbitrate origin to its policy; an unmatched origin gives null, after which
     * arbitrate skips reporting and reportAbnormalHeating uses its defaults.
     */
    public ReportType getReportRules(String origin) {
        switch(origin){
            case "system":
                    return systemRules;
            case "otaUpgrade":
                    return otaUpgradeRules;
            case "install":
                    return installRules;
            case "dexopt":
                    return dexoptRules;
            case "foreground":
                    return fgRules;
            case "background":
                    return bgRules;
            case "unknown":
                    return unknownRules;
            case "total_cpu_load":
                    return totalCpuLoadRules;
            case "camera hardware":
                    return cameraHardwareRules;
            case "flashlight":
                    return flashlightRules;
            case "PhoneCall":
                return phoneCallRules;
            case "environment":
                return envRules;
        }
        return null;
    }

    /**
     * Builds one DropBox entry on a new thread, so the logcat run and file reads happen off the
     * handler looper: the CPU state, the battery history, the record file, recent logcat and
     * optionally a light bugreport.
     */
    void writeLogToDropbox(final int type, final String reason, final boolean needReportBugreport) {
        final DropBoxManager dbox = (DropBoxManager) mContext
            .getSystemService(Context.DROPBOX_SERVICE);
        final StringBuilder sb = new StringBuilder(1024 * 4);
        final long current = SystemClock.uptimeMillis();
        // Copied now because arbitrate clears mBatteryHistory as soon as reporting returns, before
        // the worker runs.
        final ArrayList<BatteryRecord> history = new ArrayList<BatteryRecord>(mBatteryHistory);

        Thread worker = new Thread("Overheat dump: " + DROPBOX_TAG) {
            public void run() {
                sb.append("Type: " + convertIssueTypeToString(type) + '\n');
                sb.append("Reason: " + reason + '\n');
                sb.append("--------- beginning of CPU usage\n");
                sb.append(mProcessCpuTracker.printCurrentLoad());
                sb.append(mProcessCpuTracker.printCurrentState(current));
                sb.append("mRelUserTime:" + mProcessCpuTracker.getLastUserTime()
                        + ", mRelSystemTime:" + mProcessCpuTracker.getLastSystemTime()
                        + ", mRelIrqTime:" + mProcessCpuTracker.getLastIrqTime()
                        + ", mRelIdleTime:" + mProcessCpuTracker.getLastIdleTime() + '\n');

                sb.append("--------- beginning of battery history\n");
                for (int i = 0; i < history.size(); i++) {
                    BatteryRecord br = history.get(i);
                    sb.append(br.toString() + '\n');
                }

                String setting = "logcat_for_overheat";
                int lines = Settings.Global.getInt(
                    mContext.getContentResolver(), setting, LOGCAT_LINE_NUM);
                // Example: with the default 2048 lines and a 4000-character header, 262144 - 4000
                // - 204800 leaves 53344 characters for the record file; a setting of 3000 lines
                // goes negative and the file is skipped.
                int maxDataFileSize = DROPBOX_MAX_SIZE - sb.length()
                    - lines * RESERVED_BYTES_PER_LOGCAT_LINE;

                // readTextFile keeps at most maxDataFileSize bytes and appends the TRUNCATED
                // marker when the file is longer.
                File dataFile = new File(onDevice(DIAGNOSIS_HEATING_FILE));
                if (dataFile != null && maxDataFileSize > 0) {
                    try {
                        sb.append("--------- beginning of overheat history\n");
                        sb.append(FileUtils.readTextFile(
                            dataFile, maxDataFileSize, "\n\n[[TRUNCATED]]"));
                    } catch (IOException e) {
                        OPLogger.Slog.e(TAG, "Error reading " + dataFile, e);
                    }
                }

                // A lines setting of 0 or less skips logcat.
                if (lines > 0) {
                    sb.append("\n");
                    // Merge several logcat streams, and take the last lines
                    InputStreamReader input = null;
                    try {
                        // timeout signals logcat after 10 s and kills it 15 s later if it is still
                        // running, so the thread cannot hang on it; the four buffers are merged
                        // and -t keeps only the last lines.
                        Process logcat = new ProcessBuilder(
                            "/system/bin/timeout", "-k", "15s", "10s",
                            "/system/bin/logcat", "-v", "threadtime", "-b", "events", "-b",
                            "system", "-b", "main", "-b", "crash", "-t",
                            String.valueOf(lines)).redirectErrorStream(true).start();
                        // stderr is already merged into stdout and nothing is written to logcat's
                        // input, so both extra streams are closed.
                        try {
                            logcat.getOutputStream().close();
                        } catch (IOException e) {
                            OPLogger.Slog.e(TAG, "Error close output stream", e);
                        }
                        try {
                            logcat.getErrorStream().close();
                        } catch (IOException e) {
                            OPLogger.Slog.e(TAG, "Error close error stream", e);
                        }
                        // logcat will be killed after 10s by timeout(1)
                        input = new InputStreamReader(logcat.getInputStream());
                        // Reads until end of stream, which comes when logcat exits or is killed.
                        char[] buf = new char[8192];
                        int num;
                        while ((num = input.read(buf)) > 0) {
                            sb.append(buf, 0, num);
                        }
                    } catch (IOException e) {
                        OPLogger.Slog.e(TAG, "Error running logcat", e);
                    } finally {
                        // Close input stream here
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                OPLogger.Slog.e(TAG, "Error close input stream", e);
                            }
                        }
                    }
                }

                if (needReportBugreport) {
                    sb.append(dumpLightBugreport());
                }

                // Added as a single text entry under the overheat tag.
                dbox.addText(DROPBOX_TAG, sb.toString());
            }
        };
        worker.start();
    }

    /**
     * Builds a compact bugreport text: build properties, the pid map, the batterystats dump and
     * its checkin form (-c), closing with the wall-clock time the dump took.
     */
    public StringBuilder dumpLightBugreport() {
        final StringBuilder sb = new StringBuilder(1024 * 4);
        final boolean bufferWasEmpty = sb.length() == 0;
        long elapsedStartTime = System.currentTimeMillis();
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String buildId = SystemProperties.get("ro.build.display.id");
        String fingerprint = SystemProperties.get("ro.build.fingerprint");
        String sdkVersion = SystemProperties.get("ro.build.version.sdk");
        String modelName = SystemProperties.get("ro.product.model");
        String timeZone = SystemProperties.get("persist.sys.timezone");

        // time information
        sb.append("========================================================\n");
        sb.append("== dumpstate: " + format.format(now) + '\n');
        sb.append("========================================================\n");

        // build information
        sb.append("Build: " + buildId + '\n');
        sb.append("Build fingerprint: '" + fingerprint + '\'' + '\n');
        sb.append("DeviceID: null" + '\n');
        sb.append("[ro.build.version.sdk]: [" + sdkVersion + ']' + '\n');
        sb.append("[ro.product.model]: [" + modelName + ']' + '\n');
        sb.append("[persist.sys.timezone]: [" + timeZone + ']' + '\n');
        sb.append("-------------------------------------------------------------------------------\n");

        // Dump pid map & system stats
        BatteryOutlierInjector.getPidMap(sb);

        sb.append(
            "-------------------------------------------------------------------------------\n");
        sb.append("DUMP OF SERVICE batterystats:\n");
        BatteryOutlierInjector.dumpBatteryStats(sb, null);

        // Checkin battery stats
        sb.append("========================================================\n");
        sb.append("== Checkins\n");
        sb.append("========================================================\n");

        sb.append("------ CHECKIN BATTERYSTATS (dumpsys -t 30 batterystats -c) ------\n");
        String servicebatterystats[] = {
            "-c"
        };
        BatteryOutlierInjector.dumpBatteryStats(sb, servicebatterystats);

        // Duration in seconds from wall-clock time, e.g. 1530 ms prints as 1.53s.
        long elapsedEndTime = System.currentTimeMillis();
        double spentTime = (double) (elapsedEndTime - elapsedStartTime) / 1000;
        sb.append("--------- " + spentTime + "s was the duration of dumpLightBugreport");

        return sb;
    }

    /**
     * These setters change tuning directly, without mLock; each value takes effect at the next
     * battery reading, monitor step or report that reads it.
     */
    public void setThermalZonePath(String path) {
        mThermalZonePath = path;
    }

    public void setMonitorEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setMonitorForced(boolean forced) {
        mMonitorForced = forced;
    }

    public void setMonitorNum(int num) {
        mMonitorNum = num;
    }

    public void setMonitorTemp(int num) {
        mMonitorTemp = num;
    }

    public void setMonitorPeriod(long time) {
        mMonitorPeriod = time;
    }

    /**
     * Runs monitorStartLocked on the handler looper, bypassing the temperature trigger.
     */
    public void startMonitor() {
        mHandler.obtainMessage(MyHandler.MSG_MONITOR_START).sendToTarget();
    }

    public void setOnlineConfig(boolean enabled) {
        mEnabledOnlineConfig = enabled;
    }

    public void setBugreport(boolean enabled) {
        mEnabledBugreport = enabled;
    }

    public void setMDM(boolean enabled) {
        mEnabledMDM = enabled;
    }

    public void setCriticalCpu(int cpuUsage) {
        mCriticalCpu = cpuUsage;
    }

    /**
     * Requests one extra update; outside MONITOR it returns at once.
     */
    public void updateMonitor() {
        mHandler.obtainMessage(MyHandler.MSG_MONITOR_UPDATE).sendToTarget();
    }

    /**
     * Drops any pending periodic update first so the scheduled chain ends with this message;
     * monitorEndLocked then arbitrates only if still in MONITOR.
     */
    public void endMonitor() {
        mHandler.removeMessages(MyHandler.MSG_MONITOR_UPDATE);
        mHandler.obtainMessage(MyHandler.MSG_MONITOR_END).sendToTarget();
    }

    /**
     * Reads up to 10 characters from the thermal-zone file, parses the trimmed integer and divides
     * by mThermalZonePrecision; a raw 41500 with precision 1000 gives 41. Any failure (missing
     * file, empty read, bad number, zero precision) is caught and yields 0, which cannot raise
     * mMaxMonitorTemp or pass the default monitor temperature test.
     */
    int getDeviceTemp() {
        try {
            char buffer[] = new char[10];
            // The zone path is a device path, read below the program's root (JVM property
            // program.root, empty on a device).
            FileReader file = new FileReader(System.getProperty("program.root", "") + mThermalZonePath);
            try {
                int len = file.read(buffer, 0, 10);

                int deviceTemp = Integer.parseInt((new String(buffer, 0, len)).trim());

                // Integer division truncates, so 41999 with precision 1000 also gives 41.
                deviceTemp = deviceTemp / mThermalZonePrecision;

                OPLogger.Slog.w(TAG, "getDeviceTemp=" + deviceTemp);
                return deviceTemp;

            } finally {
                file.close();
            }
        } catch (Exception e) {
            OPLogger.Slog.w(TAG, "Can't get device temp w " + mThermalZonePath);
        }
        return 0;
    }

    /**
     * Appends a reading stamped with the current wall-clock time; the trigger checks that follow
     * decide what to keep.
     */
    void addRecord(int level, int temp, int chargePlug, boolean charging) {
        BatteryRecord record = new BatteryRecord(level, temp, charging, chargePlug);
        mBatteryHistory.add(record);
        OPLogger.Slog.d(TAG, "Add new record, and total size is " + mBatteryHistory.size());

        for (BatteryRecord br : mBatteryHistory) {
            OPLogger.Slog.d(TAG, br.toString());
        }
    }

    /**
     * Feeds flashlight changes from AppRecordManager into mFlashLightList; registered only between
     * monitor start and end, and both switching on and off record the uid.
     */
    private class AppStateListener extends AppRecordListener {
        @Override
        public void noteFlashlightChanged(int uid, boolean enabled) {
            flashEvent(uid);
        }
    }

    /**
     * Adds a uid once; arbitrate clears the list.
     */
    public void flashEvent(int uid) {
        if (!mFlashLightList.contains(uid)) {
            mFlashLightList.add(uid);
        }
    }

    /**
     * Opens a window: sets MONITOR, resets the peak, the dexopt flag and the charging timer, takes
     * the CPU baseline, records the current top app and schedules its camera check, registers the
     * top-app and flashlight listeners, and posts the first update after mMonitorFrequency.
     * Callers hold mLock.
     */
    void monitorStartLocked() {
        OPLogger.Slog.d(TAG, "monitorStartLocked()");
        mDiagState = STATE_MONITOR;
        mMaxMonitorTemp = 0;
        // Whether need to update the monitor information or not. It is default to update
        mIsNeedUpdate = true;
        mMonitorStart = SystemClock.uptimeMillis();
        //Flag of running dexopt
        OpReserveAppInjector.runningDexoptState = false;

        // Init process cpu tracker
        if (mProcessCpuTracker == null) {
            mProcessCpuTracker = new ProcessCpuTracker(false);
        }
        // init takes the baseline; update at monitor end turns the difference into per-process
        // usage for the window.
        mProcessCpuTracker.init();
        // start to record the current top app uid
        int currentTopApp = OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontUid();
        // The top app at start counts as foreground even if it never changes during the window.
        mTopAppList.add(currentTopApp);
        Message message = mHandler.obtainMessage(MyHandler.MSG_CAMERA_APP);
        message.arg1 = currentTopApp;
        mHandler.sendMessageDelayed(message, CRITICAL_FOREGROUND_DURATION);
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.FLASHLIGHT,
            mAppStateListener);

        // Started at once if already plugged; later plug changes are followed by BatteryReceiver
        // while in MONITOR.
        mChargingTimer.reset();
        if ((mCurrentPlugType & 0xf) != 0) {
            mChargingTimer.start();
        }

        Message msg = mHandler.obtainMessage(MyHandler.MSG_MONITOR_UPDATE);
        mHandler.sendMessageDelayed(msg, mMonitorFrequency);
    }

    /**
     * Samples the temperature into the peak and reschedules itself every mMonitorFrequency while
     * inside mMonitorPeriod or until the third reading has been judged, then ends the window.
     * Example: start at T, 1-minute updates, 5-minute period, third reading confirmed at T+2:
     * samples at about T+1 to T+5, and the T+5 sample ends the window.
     */
    void monitorUpdateLocked() {
        OPLogger.Slog.d(TAG, "monitorUpdateLocked()");
        // An update posted before the state changed stops the chain here.
        if (mDiagState != STATE_MONITOR) {
            return;
        }
        int deviceTemp = getDeviceTemp();
        if (deviceTemp > mMaxMonitorTemp) {
            mMaxMonitorTemp = deviceTemp;
        }

        long current;
        OPLogger.Slog.d(TAG, "start to update process cpu info.");

        current = SystemClock.uptimeMillis();

        if ((current - mMonitorStart < mMonitorPeriod) || mIsNeedUpdate) {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_MONITOR_UPDATE);
            mHandler.sendMessageDelayed(msg, mMonitorFrequency);
        } else {
            monitorEndLocked();
        }
    }

    /**
     * Closes the window: moves to ARBITRATE, folds the last charging interval into the timer,
     * samples CPU since the baseline, unregisters the listeners and hands the busiest process to
     * arbitrate. Callers hold mLock.
     */
    void monitorEndLocked() {
        OPLogger.Slog.d(TAG, "monitorEndLocked()");
        if (mDiagState != STATE_MONITOR) {
            return;
        }
        mDiagState = STATE_ARBITRATE;
        // Stopping before arbitrate reads getTime counts the interval still running at the end.
        mChargingTimer.stop();
        mProcessCpuTracker.update();

        long now = SystemClock.uptimeMillis();
        OnePlusUtil.OnePlusFrontMonitor.getInstance().unregisterFrontPackageListener(this);
        AppRecordManager.unregisterListener(AppRecordManager.ListenerType.FLASHLIGHT,
            mAppStateListener);

        // Debug
        StringBuilder info = new StringBuilder();
        info.append(mProcessCpuTracker.printCurrentState(now));
        OPLogger.Slog.d(TAG, info.toString());
        OPLogger.Slog.d(TAG, "\n\nprintCurrentLoad:" + mProcessCpuTracker.printCurrentLoad());
        OPLogger.Slog.d(TAG, "countStats: " +  mProcessCpuTracker.countStats());
        OPLogger.Slog.d(TAG, "countWorkingStats: " +  mProcessCpuTracker.countWorkingStats());

        int workingNum = mProcessCpuTracker.countWorkingStats();
        int totalCpuUsage = (int) mProcessCpuTracker.getTotalCpuPercent();

        if (workingNum > 0) {
            ProcessCpuTracker.Stats stats = null;
            // The first working entry is the process with the highest CPU load in the tracker's
            // sorted list.
            stats = mProcessCpuTracker.getWorkingStats(0);
            if (stats != null ) {
                // Falls back to the process's own uid when AppRecordManager returns -1.
                int uid = AppRecordManager.getOwnerUid(stats.uid);
                if (uid == -1) {
                    uid = stats.uid;
                }
                long totalTime = stats.rel_uptime;
                long useTime = stats.rel_utime + stats.rel_stime;
                OPLogger.Slog.d(TAG, "name = " + stats.name
                    + ", uid = " + stats.uid + ", pid = "+stats.pid
                    + ", CPU usage = " + generateRatio(useTime, totalTime) + "%");

                // Guards the division below; generateRatio has its own guard for the log line
                // above.
                if (totalTime == 0) {
                    totalTime = 1;
                }
                // Integer percent of the window: useTime 450 and totalTime 1000 give
                // 1000*450/1000/10 = 45.
                long cpuUsage = 1000 * useTime / totalTime / 10;

                String procName = stats.name;
                // App uids are shown by package name when AppRecordManager knows one, which also
                // lets getPackageVersion find a version.
                if (UserHandle.isApp(uid)) {
                    // Report app uids by package name when one is known
                    String pkgName = AppRecordManager.getPackageNameFromUid(uid);
                    if (pkgName != null && !pkgName.equals("")) {
                        procName = pkgName;
                    }
                }
                String version = "";
                if (uid != android.os.Process.SYSTEM_UID) {
                    version = getPackageVersion(procName);
                }
                arbitrate(uid, procName, cpuUsage, totalCpuUsage, version,stats.pid);
            }
        }
    }

    /**
     * Formats numerator/denominator as a percent with one decimal only below 10: 45 of 1000 gives
     * 4.5, 40 of 1000 gives 4, 450 of 1000 gives 45. A zero denominator is treated as 1.
     */
    String generateRatio(long numerator, long denominator){
        StringBuilder ratioInfo = new StringBuilder();
        long totalTime = denominator == 0 ? 1 : denominator;
        long thousands = numerator * 1000 / totalTime;
        long hundreds = thousands / 10;
        ratioInfo.append(hundreds);
        if (hundreds < 10) {
            long remainder = thousands - hundreds * 10;
            if (remainder != 0) {
                ratioInfo.append('.');
                ratioInfo.append(remainder);
            }
        }
        return ratioInfo.toString();
    }

    /**
     * Serialises init, battery readings, monitor steps and camera checks on the background looper;
     * monitor steps also take mLock.
     */
    private class MyHandler extends Handler {
        public static final int MSG_INIT = 0;
        public static final int MSG_BATTERY_CHANGED = 1;
        public static final int MSG_MONITOR_START = 2;
        public static final int MSG_MONITOR_UPDATE = 3;
        public static final int MSG_MONITOR_END = 4;
        public static final int MSG_CAMERA_APP = 5;

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            OPLogger.Slog.d(TAG, "handleMessage(" + msg.what+")");
            switch (msg.what) {
                // Receivers and the config observer are registered here rather than in the
                // constructor, so no broadcast or config update is handled before start's delay
                // ends.
                case MSG_INIT:
                    mContext.registerReceiver(mBatteryReceiver, mBatteryFilter);
                    mContext.registerReceiver(mBatteryReceiver, mPackageFilter);
                    registerOnlineConfig();
                    grabOnlineConfig();
                    break;
                case MSG_MONITOR_START:
                    synchronized (mLock) {
                        monitorStartLocked();
                    }
                    break;
                case MSG_MONITOR_UPDATE:
                    OPLogger.Slog.d(TAG, "enter MSG_MONITOR_UPDATE");
                    synchronized (mLock) {
                        monitorUpdateLocked();
                    }
                    OPLogger.Slog.d(TAG, "leave MSG_MONITOR_UPDATE");
                    break;
                case MSG_MONITOR_END:
                    synchronized (mLock) {
                        monitorEndLocked();
                    }
                    break;
                // arg1 is the level, arg2 the plug value and obj the charging flag, as packed by
                // BatteryReceiver.
                case MSG_BATTERY_CHANGED:
                    int level = msg.arg1;
                    int chargePlug = msg.arg2;
                    boolean charging = (Boolean) msg.obj;
                    // The temperature comes from the thermal zone at this moment, not from the
                    // broadcast.
                    int temp = getDeviceTemp();
                    mCurrentLevel = level;
                    mCurrentPlugType = chargePlug;
                    mCurrentTemp = temp;

                    // Trace: readings 36, 37 post MSG_MONITOR_START, which is only queued, so the
                    // MONITOR test below still fails for this message; a later 38 passes
                    // isThirdLevelDrop and lets the window end after mMonitorPeriod.
                    if (mDiagState == STATE_NORMAL || mDiagState == STATE_MONITOR) {
                        addRecord(level, temp, chargePlug, charging);
                        if (triggerMonitor()) {
                            OPLogger.Slog.d(TAG, "Temperature is up! Start monitoring");
                            mHandler.obtainMessage(MyHandler.MSG_MONITOR_START).sendToTarget();
                        } // Judge the opening condition of detecting overheat.
                        if (mDiagState == STATE_MONITOR) {
                            if (isThirdLevelDrop(charging)) {
                                // Temperature keeps rising: let monitoring end after the monitor period.
                                mIsNeedUpdate = false;
                            } else {
                                // Temperature did not keep rising: back to normal state
                                mDiagState = STATE_NORMAL;
                                // Setting NORMAL ends the window without arbitration, since the
                                // next update returns on the state check; with exactly three
                                // records the two oldest are dropped so the newest pairs with the
                                // next reading, while longer histories are left as they are.
                                if (mBatteryHistory.size() == 3) {
                                    mBatteryHistory.remove(0);
                                    mBatteryHistory.remove(0);
                                    // Stop requesting further monitor updates.
                                    mIsNeedUpdate = false;
                                }
                                OPLogger.Slog.d(TAG, "the third level drop fail");
                            }
                        }
                    }
                    break;
                // Runs CRITICAL_FOREGROUND_DURATION after an app became top; flag 0x8 means it
                // holds the camera, and the uid is added once.
                case MSG_CAMERA_APP:
                    int uid = msg.arg1;
                    synchronized (mTopCameraAppList) {
                        int holdingFlag = AppRecordManager.getHoldingFlags(uid);
                        // 0x8: using camera
                        if ((holdingFlag & 0x8) != 0
                           && !mTopCameraAppList.contains(uid) ) {
                           mTopCameraAppList.add(uid);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Registered in MSG_INIT without a handler, so it runs on the main thread. It forwards battery
     * broadcasts as MSG_BATTERY_CHANGED only when the percentage changes, keeps the charging timer
     * in step with the plug while monitoring, and collects packages installed during a window.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            OPLogger.Slog.d(TAG, "action: " + action);

            if (action == null) {
                return;
            }
            // With the master switch off, neither battery readings nor installs are recorded.
            if (!mEnabled) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int chargePlug = 0;
                // Level as a percentage: level 4000 of scale 5000 gives 80.
                int level =  100 * intent.getIntExtra("level", 0) /
                    intent.getIntExtra("scale", 100);
                int status = intent.getIntExtra("status", -1);
                boolean fastCharge = false;
                // A positive fastcharge_status replaces the plugged extra with
                // BATTERY_PLUGGED_FASTCHARGE; otherwise a missing plugged extra gives -1.
                fastCharge = intent.getIntExtra("fastcharge_status", 0) > 0;
                if (fastCharge) {
                    chargePlug = BATTERY_PLUGGED_FASTCHARGE;
                } else {
                    chargePlug = intent.getIntExtra("plugged", -1);
                }
                // A full battery counts as charging too.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
                // Start timing when the device is in the charging status.
                if (mDiagState == STATE_MONITOR) {
                    // Only bits inside the 0xf mask count as plugged.
                    if ((chargePlug & 0xf) != 0) {
                        mChargingTimer.start();
                    } else {
                        mChargingTimer.stop();
                    }
                }
                // Only forward level changes
                if (level != mLastLevel) {
                    // History therefore gains one record per 1% level step, and the time between
                    // records is the time between level changes.
                    OPLogger.Slog.d(TAG, "onReceive: " + intent + " level=" + level);
                    mLastLevel = level;
                    Message msg = mHandler.obtainMessage(
                        MyHandler.MSG_BATTERY_CHANGED, level, chargePlug, isCharging);
                    msg.sendToTarget();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Package-added broadcasts carry the name as the scheme-specific part of a package
                // URI; each name is kept once and only while monitoring.
                String intentPackageName = intent.getData().getSchemeSpecificPart();
                if ((mDiagState == STATE_MONITOR) && (intentPackageName != null)
                         && (!mInstallApp.contains(intentPackageName))) {
                        mInstallApp.add(intentPackageName);
                     }
            }
        }
    }

    // online config
    void registerOnlineConfig() {
        // Subscribes to updates for this project name; changes arrive through mConfigUpdater on
        // the handler.
        OPLogger.Slog.w(TAG, "[OnlineConfig] registerOnlineConfig");
        mConfigObserver = new ConfigObserver(
            mContext, mHandler, mConfigUpdater, ONLINECONFIG_PROJECT_NAME);
        mConfigObserver.register();
    }

    /**
     * Applies the stored config once at init; later changes come through the observer.
     */
    void grabOnlineConfig() {
        OPLogger.Slog.w(TAG, "[OnlineConfig] grabOnlineConfig");
        ConfigGrabber grabber = new ConfigGrabber(mContext, ONLINECONFIG_PROJECT_NAME);
        JSONArray result = grabber.grabConfig();
        mConfigUpdater.resolveConfigFromJSON(result);
    }

    /**
     * Applies online config: element 0 holds switches and tunables, and each later element may
     * update one ReportType chosen by its name field. Keys absent from the JSON keep current
     * values, and a JSONException stops processing at that point, keeping what was already
     * applied.
     */
    private class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray jsonObject) {
            resolveConfigFromJSON(jsonObject);
        }

        public void resolveConfigFromJSON(JSONArray jsonObject) {
            if (jsonObject == null) {
                OPLogger.Slog.w(TAG, "[OnlineConfig] config is null!");
                return;
            }
            // With online config disabled by setOnlineConfig, even the switch key is ignored.
            if (!mEnabledOnlineConfig) {
                OPLogger.Slog.w(TAG, "[OnlineConfig] OnlineConfig is disabled");
                return;
            }

            try {
                if (jsonObject.length() > 0) {
                    JSONObject baseSettings = jsonObject.getJSONObject(0);
                    if (baseSettings.has("switch")) {
                        mEnabled = baseSettings.getBoolean("switch");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mEnabled: " + mEnabled);
                    }
                    if (baseSettings.has("bugreport")) {
                        mEnabledBugreport = baseSettings.getBoolean("bugreport");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mEnabledBugreport: "
                            + mEnabledBugreport);
                    }
                    // Checked after bugreport, so on beta or alpha builds bugreport_beta wins when
                    // both keys are present.
                    if (baseSettings.has("bugreport_beta") && OpPowerControllerService.BETA_OR_ALPHA_ROM) {
                        mEnabledBugreport = baseSettings.getBoolean("bugreport_beta");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mEnabledBugreport: "
                                + mEnabledBugreport);
                    }
                    if (baseSettings.has("mdm")) {
                        mEnabledMDM = baseSettings.getBoolean("mdm");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mEnabledMDM: " + mEnabledMDM);
                    }
                    if (baseSettings.has("thermal_path")) {
                        mThermalZonePath = baseSettings.getString("thermal_path");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mThermalZonePath: "
                            + mThermalZonePath);
                    }
                    if (baseSettings.has("thermal_precision")) {
                        mThermalZonePrecision = baseSettings.getInt("thermal_precision");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mThermalZonePrecision: "
                            + mThermalZonePrecision);
                    }
                    if (baseSettings.has("monitor_forced")) {
                        mMonitorForced = baseSettings.getBoolean("monitor_forced");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mMonitorForced: " + mMonitorForced);
                    }
                    if (baseSettings.has("ignore_install_rule_forced")) {
                        mIgnoreInstallRuleForced= baseSettings.getBoolean("ignore_install_rule_forced");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mIgnoreInstallRuleForced: " + mIgnoreInstallRuleForced);
                    }
                    if (baseSettings.has("monitor_num")) {
                        mMonitorNum = baseSettings.getInt("monitor_num");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mMonitorNum: " + mMonitorNum);
                    }
                    if (baseSettings.has("trigger_period")) {
                        mTriggerPeriod = baseSettings.getLong("trigger_period");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mTriggerPeriod: " + mTriggerPeriod);
                    }
                    if (baseSettings.has("min_detect_period")) {
                        mMinDetectPeriod = baseSettings.getLong("min_detect_period");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mMinDetectPeriod: " + mMinDetectPeriod);
                    }
                    if (baseSettings.has("monitor_period")) {
                        mMonitorPeriod = baseSettings.getLong("monitor_period");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mMonitorPeriod: " + mMonitorPeriod);
                    }
                    if (baseSettings.has("monitor_frequency")) {
                        mMonitorFrequency = baseSettings.getLong("monitor_frequency");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mMonitorFrequency: "
                            + mMonitorFrequency);
                    }
                    if (baseSettings.has("monitor_temp")) {
                        mMonitorTemp = baseSettings.getInt("monitor_temp");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mMonitorTemp: " + mMonitorTemp);
                    }
                    // Read as an int and widened into the long field.
                    if (baseSettings.has("normal_current")){
                        mNormalCurrent = baseSettings.getInt("normal_current");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mNormalCurrent: " + mNormalCurrent);
                    }
                    if (baseSettings.has("critical_cpu")) {
                        mCriticalCpu = baseSettings.getInt("critical_cpu");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mCriticalCpu: " + mCriticalCpu);
                    }
                    if (baseSettings.has("critical_total_cpu")) {
                        mCriticalTotalCpu = baseSettings.getInt("critical_total_cpu");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mCriticalTotalCpu: "
                            + mCriticalTotalCpu);
                    }
                    if (baseSettings.has("critical_foreground")) {
                        mCriticalForeground = baseSettings.getLong("critical_foreground");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mCriticalForeground: "
                            + mCriticalForeground);
                    }
                    if (baseSettings.has("critical_charging")) {
                        mCriticalCharging = baseSettings.getLong("critical_charging");
                        OPLogger.Slog.d(TAG, "[OnlineConfig] mCriticalCharging: "
                            + mCriticalCharging);
                    }
                    if (baseSettings.has("log_on")) {
                        if (baseSettings.getBoolean("log_on")) {
                            OPLogger.Slog.enableDebug(true);
                        } else {
                            OPLogger.Slog.enableDebug(false);
                        }
                        OPLogger.Slog.d(TAG, "[OnlineConfig] log_on: "
                            + baseSettings.getBoolean("log_on"));
                    }
                    // Each later element is offered to every rule; only the rule whose key equals
                    // its name field changes.
                    for (int i = 1; i < jsonObject.length(); i++) {
                        JSONObject standardSettings = jsonObject.getJSONObject(i);
                        updateReportRulesConfig(standardSettings, "system_report_rules", systemRules);
                        updateReportRulesConfig(standardSettings, "ota_upgrade_rules", otaUpgradeRules);
                        updateReportRulesConfig(standardSettings, "install_rules", installRules);
                        updateReportRulesConfig(standardSettings, "dexopt_rules", dexoptRules);
                        updateReportRulesConfig(standardSettings, "forground_report_rules", fgRules);
                        updateReportRulesConfig(standardSettings, "background_report_rules", bgRules);
                        updateReportRulesConfig(standardSettings, "unknown_report_rules", unknownRules);
                        updateReportRulesConfig(standardSettings, "flashlight_report_rules", flashlightRules);
                        updateReportRulesConfig(standardSettings, "total_cpu_load_report_rules", totalCpuLoadRules);
                        updateReportRulesConfig(standardSettings, "camera_hardware_rules", cameraHardwareRules);
                        updateReportRulesConfig(standardSettings, "phone_call_rules", phoneCallRules);
                        updateReportRulesConfig(standardSettings, "env_rules", envRules);

                    }
                }
            } catch (JSONException e) {
                OPLogger.Slog.w(TAG, "[OnlineConfig] Failed to process onlineconfig! \n" + e);
            }
        }
    }

    /**
     * Updates reportType when standardSettings' name equals reportRules; value must hold six
     * strings in ReportType.update order, e.g. name forground_report_rules with
     * ["false","true","false","40","43","overheat_v2.0"] sets fgRules to 40/43 with MDM only.
     * Boolean.valueOf gives true only for true in any letter case, so other text turns a channel
     * off.
     */
    public void updateReportRulesConfig(JSONObject standardSettings, String reportRules, ReportType reportType) {
        try {
            if (standardSettings.getString("name").equals(reportRules)) {
                JSONArray rulesArray = standardSettings.getJSONArray("value");
                reportType.update(
                                Boolean.valueOf(rulesArray.getString(0)),
                                Boolean.valueOf(rulesArray.getString(1)),
                                Boolean.valueOf(rulesArray.getString(2)),
                                Integer.valueOf(rulesArray.getString(3)),
                                Integer.valueOf(rulesArray.getString(4)),
                                rulesArray.getString(5));

                OPLogger.Slog.d(TAG, "[OnlineConfig] " + reportRules + ":" + reportType.toString());
            }
        } catch (JSONException e) {
            OPLogger.Slog.w(TAG, "[OnlineConfig] Failed to process onlineconfig! \n" + e);
        }
    }

    /**
     * Adds the new top uid once and schedules MSG_CAMERA_APP for it after
     * CRITICAL_FOREGROUND_DURATION.
     */
    void recordTopAppUid(int uid, int luid) {
        OPLogger.Slog.d(TAG, "change from " + luid + " to " + uid + " to TOP");
        if (!mTopAppList.contains(uid)) {
            mTopAppList.add(uid);
        }

        Message msg = mHandler.obtainMessage(MyHandler.MSG_CAMERA_APP);
        msg.arg1 = uid;
        mHandler.sendMessageDelayed(msg, CRITICAL_FOREGROUND_DURATION);
    }

    /**
     * Called by the front-app monitor while this object is registered, between monitor start and
     * end; switches that keep the same uid are ignored.
     */
    @Override
    public void frontPackageChanged(String packageName, int uid, int pid,
                String lastPackageName, int luid, int lpid) {
          if (uid != luid) {
              recordTopAppUid(uid, luid);
          }
    }

    /**
     * One reading: level, temperature, plug value, charging flag and a System.currentTimeMillis
     * time, which toString formats as a date.
     */
    private class BatteryRecord {
        private int mLevel;
        private int mTemp;
        private int mChargePlug;
        private boolean mCharging;
        private long mTimeElapsed;

        /**
         * Leaves plug 0 and charging false; addRecord uses the four-argument constructor.
         */
        BatteryRecord(int level, int temp) {
            mLevel = level;
            mTemp = temp;
            mTimeElapsed = System.currentTimeMillis();
        }

        BatteryRecord(int level, int temp, boolean charging, int chargePlug) {
            mLevel = level;
            mTemp = temp;
            mChargePlug = chargePlug;
            mCharging = charging;
            mTimeElapsed = System.currentTimeMillis();
        }

        int getTemp() {
            return mTemp;
        }

        int getChargeType() {
            return mChargePlug;
        }

        boolean getCharingState() {
            return mCharging;
        }

        long getTime() {
            return mTimeElapsed;
        }

        // Use this to convert elapsed time to RTC time
        long convertToRTC(long elapsed) {
            long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            return bootTime + elapsed;
        }

        /**
         * Matches exact values only, so -1 or a combination of bits prints as UNKNOWN.
         */
        String convertPlugToString(int chargePlug) {
            switch (chargePlug) {
                case BatteryManager.BATTERY_PLUGGED_AC :
                    return "AC";
                case BatteryManager.BATTERY_PLUGGED_USB :
                    return "USB";
                case BatteryManager.BATTERY_PLUGGED_WIRELESS :
                    return "WIRELESS";
                case BATTERY_PLUGGED_FASTCHARGE :
                    return "FAST_CHARGE";
            }

            return "UNKNOWN";
        }

        @Override
        public String toString() {
            Date date = new Date(mTimeElapsed);
            return "BatteryRecord {time=" + FULL_DATE_FORMAT.format (date)
                + ", level=" + mLevel + ", temp=" + mTemp + " ,charging=" + mCharging
                + ", plug=" + convertPlugToString(mChargePlug) + "}";
        }
    }

    /**
     * Static, so the package manager obtained by one instance is shared; arbitrate also fills it
     * lazily.
     */
    private static PackageManager mPackageManager = null;
    /**
     * Returns the package's versionName, or an empty string when no package manager exists or no
     * package has that name, as with a process name that is not a package.
     */
    private String getPackageVersion(String packageName){
        String version = "";
        if (mPackageManager == null) {
            mPackageManager = mContext.getPackageManager();
        }
        if (mPackageManager != null) {
            try {
                PackageInfo mPackageInfo = mPackageManager.getPackageInfo(packageName,0);
                version = mPackageInfo.versionName;
            }catch (PackageManager.NameNotFoundException e) {
                OPLogger.Slog.e(TAG, "Cannot find package name: "+packageName);
            }
        }
        return version;
    }

    /**
     * Names only the first six issue codes (23 to 28); the rest print as UNKNOWN in the DropBox
     * header.
     */
    String convertIssueTypeToString(int type) {
        switch (type) {
            case ISSUE_HEAT_PLAY_WHEN_DASH:
                return "ISSUE_HEAT_PLAY_WHEN_DASH";
            case ISSUE_HEAT_PLAY_WHEN_CHARGE:
                return "ISSUE_HEAT_PLAY_WHEN_CHARGE";
            case ISSUE_HEAT_CPU_LOAD:
                return "ISSUE_HEAT_CPU_LOAD";
            case ISSUE_HEAT_UNKNOWN_REASON:
                return "ISSUE_HEAT_UNKNOWN_REASON";
            case ISSUE_HEAT_CAMERA_WHEN_CHARGE:
                return "ISSUE_HEAT_CAMERA_WHEN_CHARGE";
            case ISSUE_HEAT_CAMERA:
                return "ISSUE_HEAT_CAMERA";
        }

        return "UNKNOWN";
    }

    /**
     * Prints the enable flags, tunables, every report rule and the current battery history.
     */
    void dump(PrintWriter pw) {
        pw.println("**** OverHeatingDiagnosis ****");
        pw.println("mEnabled=" + mEnabled);
        pw.println("mEnabledBugreport=" + mEnabledBugreport);
        pw.println("mEnabledMDM=" + mEnabledMDM);
        pw.println("mEnabledOnlineConfig=" + mEnabledOnlineConfig);
        pw.println("mThermalZonePath=" + mThermalZonePath);
        pw.println("mThermalZonePrecision=" + mThermalZonePrecision);
        pw.println("mMonitorForced=" + mMonitorForced);
        pw.println("mMonitorNum=" + mMonitorNum);
        pw.println("mMonitorPeriod=" + mMonitorPeriod);
        pw.println("mTriggerPeriod=" + mTriggerPeriod);
        pw.println("mMinDetectPeriod=" + mMinDetectPeriod);
        pw.println("mMonitorFrequency=" + mMonitorFrequency);
        pw.println("mMonitorTemp=" + mMonitorTemp);
        pw.println("mNormalCurrent=" + mNormalCurrent);
        pw.println("mCriticalCpu=" + mCriticalCpu);
        pw.println("mCriticalTotalCpu=" + mCriticalTotalCpu);
        pw.println("mCriticalForeground=" + mCriticalForeground);
        pw.println("systemRules="+ systemRules.toString());
        pw.println("otaUpgradeRules="+ otaUpgradeRules.toString());
        pw.println("installRules="+ installRules.toString());
        pw.println("dexoptRules="+ dexoptRules.toString());
        pw.println("fgRules="+ fgRules.toString());
        pw.println("bgRules="+ bgRules.toString());
        pw.println("unknownRules="+ unknownRules.toString());
        pw.println("totalCpuLoadRules="+ totalCpuLoadRules.toString());
        pw.println("cameraHardwareRules="+ cameraHardwareRules.toString());
        pw.println("flashlightRules="+ flashlightRules.toString());
        pw.println("phoneCallRules=" + phoneCallRules.toString());
        pw.println("envRules=" + envRules.toString());
        pw.println("BatteryRecords:");
        for (int i = 0; i < mBatteryHistory.size(); i++) {
            BatteryRecord br = mBatteryHistory.get(i);
            pw.println("    " + br.toString());
        }
    }

    /**
     * Adds up charging time across start and stop pairs within one window; start while running and
     * stop while stopped do nothing. Example: 2 minutes charging, unplugged, then 2 more gives
     * 240000 ms, past the default 180000, so charging thresholds apply.
     */
    private class ChargingTimer {
        static final String TAG = "ChargingTimer";

        long mTime;
        boolean mIsCharging;
        Stopwatch mStopwatch = new Stopwatch();

        public void start() {
            OPLogger.Slog.d(TAG, "start");
            if (mIsCharging) return;

            mIsCharging = true;
            mStopwatch.start();
        }

        public void stop() {
            OPLogger.Slog.d(TAG, "stop");
            if (!mIsCharging) return;

            mIsCharging = false;
            // Resetting the stopwatch lets the next start begin a fresh interval instead of
            // keeping the old start time.
            mTime += mStopwatch.stop();
            mStopwatch.reset();
            OPLogger.Slog.d(TAG, "mTime = " + mTime);
        }

        /**
         * Called at monitor start so each window counts only its own charging.
         */
        public void reset() {
            OPLogger.Slog.d(TAG, "reset");
            mTime = 0;
            mIsCharging = false;
            mStopwatch.reset();
        }

        /**
         * Includes finished intervals only; a running one is added when stop is called.
         */
        public long getTime() {
            return mTime;
        }
    }

    /**
     * A start and stop time pair where 0 means unset, relying on elapsedRealtime being positive
     * after boot.
     */
    private class Stopwatch {
        // Intervals are measured with SystemClock.elapsedRealtime() in milliseconds,
        // which is monotonic and keeps counting during deep sleep.
        private long mStartTimeMs;
        private long mStopTimeMs;

        public boolean isStarted() {
            return (mStartTimeMs > 0);
        }

        public boolean isStopped() {
            return (mStopTimeMs > 0);
        }

        public boolean isRunning() {
            return isStarted() && !isStopped();
        }

        public Stopwatch start() {
            if (!isStarted()) {
                mStartTimeMs = SystemClock.elapsedRealtime();
            }
            return this;
        }

        /**
         * Freezes the stop time once and returns stop minus start; later calls return the same
         * span, and a never-started watch gives 0.
         */
        public long stop() {
            if (isRunning()) {
                mStopTimeMs = SystemClock.elapsedRealtime();
            }
            return mStopTimeMs - mStartTimeMs;
        }

        /**
         * While running gives the time so far; otherwise behaves like stop.
         */
        public long lap() {
            if (isRunning()) {
                return SystemClock.elapsedRealtime() - mStartTimeMs;
            } else {
                return stop();
            }
        }

        public void reset() {
            mStartTimeMs = mStopTimeMs = 0;
        }
    }
}
