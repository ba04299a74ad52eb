/*
 * Samples the device every 180 seconds through LogThread, or on request through mWakeupHandler.
 * Each sample becomes a PowerLogProfile built from sleep time, temperatures, throughput, battery
 * level, alarm wakeups and radio state, and is appended to the calculator table file. It is then
 * compared with the previous record to find warning (awake with the screen off), standby, thermal,
 * high-consumption and battery-drop episodes. Detection runs under mPerformNotifyLock inside
 * updateProfileTable and only sets per-cycle flags such as wa_Flag and end_st_Flag. A serial
 * AsyncTask turns those flags into performNotify calls, which write start and end lines and move
 * the lock objects. registerReceiver starts the cycle, and finalCheck flushes open episodes before
 * stopping it.
 */
package com.ralneza.PowerMonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.ralneza.PowerMonitor.LocatingApps.DurationApps;
import com.ralneza.PowerMonitor.wakelock.SamplingTimer;
import com.ralneza.PowerMonitor.wakelock.UserWakeLock;
import com.ralneza.PowerMonitor.wifi.WifiSoftAp;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlSystemLogger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.os.PowerManager;
import com.ralneza.PowerMonitor.abnormal.Alert;
import com.ralneza.PowerMonitor.abnormal.BatteryDrop;
import com.ralneza.PowerMonitor.abnormal.HighConsumption;
import com.ralneza.PowerMonitor.abnormal.Thermal;
import com.ralneza.Utils.PwlUtils;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import android.bluetooth.BluetoothDevice;
import android.os.BatteryStats;
import android.os.ParcelFormatException;
import android.text.TextUtils;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.SharedPrefsUtils;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import android.content.ComponentName;
import android.util.ArrayMap;
import com.ralneza.PowerMonitor.dataparser.utils.CollectionUtils;
import com.ralneza.PowerMonitor.doze.DozeStatus;
import com.ralneza.PowerMonitor.wakelock.WakeLockUtils;
import java.text.ParseException;
import com.ralneza.PowerMonitor.wakelock.KernelWakeLock;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings.Global;
import com.android.internal.os.BatteryStatsHelper;
import com.ralneza.Utils.DebugMode;
import android.content.SharedPreferences.Editor;
import android.os.BatteryManager;
import android.provider.Settings;
import com.ralneza.PowerMonitor.LocatingApps.LocatingApps;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class PowerCalculator implements iRecord {
    private final String LOG_TAG = "PowerCalculator";

    /**
     * States of the updateWakeLock cycle kept in mWakeLockState. LEAVED moves to ENTERED on
     * battery with the screen off, ENTERED moves to LEAVING when charging or the screen is on, and
     * LEAVING returns to LEAVED on the next record.
     */
    private static final int ENTERED = 1;
    private static final int LEAVING = 2;
    private static final int LEAVED = 3;

    private final String SEPARATOR_COMMA		= ",";
    private final String SEPARATOR_SEMICOLON	= ";";
    private final String SEPARATOR_COLON		= ":";
    private final String SEPARATOR_NEWLINE      = "\n";
    private final String SEPARATOR_POUND        = "#";
    private final String SEPARATOR_VERTICALBAR = "|";

    private final String RECORD_FILE_DIR = PwlConst.PATHNAME.APP_DIR + "files/";
    /**
     * Table that writeToTable appends each profile line to, under APP_DIR/files/.
     */
    private final String RECORD_FILE_NAME = PwlConst.FILENAME.POWER_CALCULATOR_TABLE;
    private final String RECORD_DIFF_FILE_NAME = PwlConst.FILENAME.POWER_CALCULATOR_DIFF_TABLE;
    /**
     * Abnormal-event file under PWL_PATH; notifyAbnormal appends one start or end line to it per
     * notice.
     */
    private final String RECORD_ABNORMAL_FILE_NAME = PwlConst.FILENAME.POWER_CALCULATOR_ABNORMAL_NAME;

    private Context mContext;
    /**
     * Set by the constructor itself. finalCheck(true) clears it so the next getInstance builds a
     * fresh calculator, and both timer paths skip the update while it is null.
     */
    private static PowerCalculator mPowerCalculatorInstance = null;

    /**
     * Holds at most two profiles, the previous record and the latest, because addToList discards
     * older ones. The index 0/1 comparisons in checkBatteryDrop, statusChange and isTimeChange
     * rely on this. stopMontiorThread nulls the list and addToList recreates it.
     */
    private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList = null;
    /**
     * Recent high-consumption samples, capped at four by updateHcoList and summed by
     * isNeedNotifyHighConsumption. It is null after clearHcoList until the next sample recreates
     * it.
     */
    private List<PowerProfileInfo.HighConsumObj> mHighConsumObjList;
    /**
     * Time of the first battery-history item with cmd 0, set by getBatteryHistoryCount.
     */
    private long mHistStartTime;
    private long lastBattSleepTime;
    /**
     * Wall-clock time of the last written record. updateProfileTable measures its gap from this
     * value and moves it only after a record is built, or after a gap of a day or more.
     */
    private long mLastRecordTime;//ms
    /**
     * elapsedRealtime at the last record. The difference goes into each profile, and isTimeChange
     * compares it with the wall-clock gap.
     */
    private long mLastSysElapseTime;
    /**
     * Cumulative sleep in milliseconds at the previous getAndResetLastSleepTime call, kept at full
     * precision.
     */
    private long mLastSystemSleepTime;
    /**
     * Elapsed-realtime and uptime readings taken together in the constructor. How much faster the
     * first grows than the second since then is the total time spent asleep.
     */
    private long mFirstElapseTime;
    private long mFirstUpTime;
    /**
     * Battery level of the previous record, first read at construction.
     */
    private int mLastBatteryLevel;

    /**
     * GPS usage string covering the span since the last flush. updateLocatingApp rebuilds it every
     * cycle and writes it at a flush or in unregisterReceiver.
     */
    private String mLastTimesGPSUsageInfosStr = "";

    /**
     * GPS usage baseline at the last flush. Each cycle's string is measured from it, so the string
     * keeps growing until it is written.
     */
    private SparseArray<DurationApps.GPSUsageInfo> mLastRecordGPSUsageInfos = null;
    /**
     * GPS usage read in the latest cycle; it becomes the baseline at the next flush.
     */
    private SparseArray<DurationApps.GPSUsageInfo> mLastTimesGPSUsageInfos = null;
    /**
     * Seconds of record time since the last GPS flush. -1 means the next cycle starts counting at
     * 0.
     */
    private int mLastRecordGPSElapseTime;

    private final int TOP_SIZE = 10;
    private List<String> mAbnormalDiffList = null;
    /**
     * Used as the lock name of every record whose sleep time is positive. wakeupCounter then
     * counts such a record only if this name is alarm_rtc or msm_hsic_host.
     */
    private String mLastLockName = "s";
    /**
     * Episode locks. Each is created lazily with isLocked false, becomes locked when its start
     * notice is written, and is dropped by stopMontiorThread. Warning and standby locks are also
     * mirrored into preferences.
     */
    private PowerProfileInfo.WarningLocks mWarningLock = null;
    private PowerProfileInfo.Locks mThermalLock = null;
    private PowerProfileInfo.Locks mHighLock = null;
    private PowerProfileInfo.Locks mUsageDetailLock = null;
    private PowerProfileInfo.Locks mStandbyLock = null;
    private HashMap<String, Long> mWarningStartMap = null;
    private HashMap<String, Long> mThermalStartMap = null;
    /**
     * CPU usage per uid|process, captured when a high-consumption episode starts.
     */
    private HashMap<String, Long> mHighStartMap = null;
    /**
     * Interrupt counts captured when standby starts. RecoveryCheck restores them from the recovery
     * file at construction.
     */
    private Map<String, CPUInterrupt.Record> mCpuInterruptStartMap = null;
    /**
     * Kernel wakelock snapshot taken at standby start and persisted to
     * STANDBY_KW_WAKELOCK_RECOVERY_FILE.
     */
    private Map<String, SamplingTimer> mStandbyKWStartMap = null;
    /**
     * Kernel wakelock snapshot refreshed each cycle while no warning is locked. A warning is
     * therefore measured from the cycle before it began.
     */
    private Map<String, SamplingTimer> mWarningKWStartMap = null;
    private Map<String, SamplingTimer> mKernelWakelockEndMap = null;
    /**
     * Level drop between the two kept records in percentage points, or -1 when it is under the
     * 7-point limit.
     */
    private int mBatteryDropPercentage;
    /**
     * Temperature change between the two kept records, or -1 when its magnitude is under 10.
     */
    private float mBatteryDropTemp;
    /**
     * Copy of the record that opened the current high-consumption episode. The start notice is
     * written with its time rather than the latest record's.
     */
    private PowerProfileInfo.PowerLogProfile mHighStartPlp = null;
    /**
     * Radio time deltas for the current cycle, filled by updateDataTimeInfo and attached to each
     * profile. It is null after stopMontiorThread until the next refresh.
     */
    private PowerProfileInfo.DataTimeInfoObj mDataTimeInfoObj;

    /**
     * Per-name wakeup counts kept by wakeupCounter for the life of the instance.
     */
    private HashMap<String, Long> mWakeupCountMap = null;
    /**
     * How many times each package was on top of the task stack, counted by topApCounter.
     */
    private HashMap<String, Long> mTopApCountMap = null;

    private final String WAKEUP_TYPE_ALARM_RTC = "alarm_rtc";
    private final String WAKEUP_TYPE_MSM_HOST = "msm_hsic_host";

    private PendingIntent pi_8 = null;
    private PendingIntent pi_16 = null;
    private AlarmManager am = null;

    private String mBbsThermalStartTime = null;
    private String mBbsWarningBbsLog = null;
    private final int BBS_RECORD_LENGTH = 140;
    private final int BATTERY_BASIC_CONSUMPTION_PER_HOUR = 6;

    /**
     * Per-package partial wakelock totals since charge, used as the baseline for the warning diff.
     * It is refreshed each cycle while no warning is locked and mirrored to
     * WAKELOCK_RECOVERY_FILE.
     */
    private HashMap<String, Long> mWakeLockUsageMap = new HashMap<String, Long>();
    /**
     * Per-uid map from wakelock name to total time, the per-name counterpart of mWakeLockUsageMap.
     */
    private SparseArray<HashMap<String, Long>> newUserWakelockUsage = new SparseArray<HashMap<String, Long>>();
    /**
     * Package name mapped to its largest recent wakelock name, rebuilt by
     * getAbnormalWakelockUsage.
     */
    private HashMap<String, String> UserWakelockNames = new HashMap<String, String>();

    /* User wakelocks */
    private Map<String, Map<String, UserWakeLock>> mUserWakeLock = new LinkedHashMap<String, Map<String, UserWakeLock>>();

    /**
     * Union of the top apps seen during the current high-consumption episode. updateLastHighTop
     * builds it and it is cleared when the episode ends.
     */
    private List<String> mLastHighTopApp = null;

    /**
     * Current state of the ENTERED/LEAVING/LEAVED cycle in updateWakeLock. registerReceiver sets
     * it to LEAVED.
     */
    private int mWakeLockState;
    /**
     * User wakelock line built in the previous cycle. While ENTERED it is written one cycle late.
     */
    private String mWakeLockString;

    private final int MILLISEC = 1000;
    private final int MINUTE = 60;
    private final int SECOND = 60;
    private final int HOUR = 24;
    private final int HOUR_SEC = 3600;
    private final int HELF_MILLISEC = 500;
    private final int ONE_DAY_MILLISEC = 86400000;
    private final int CALCULATOR_PERIOD_SECOND = 180;

    private final int MAX_HCO_LIST_SIZE = 4;
    private final int MIN_STANDBY_LIST_SIZE = 10;
    private final int MIN_WARNING_LIST_SIZE = 9;

    /**
     * Set by finalCheck under mPerformNotifyLock. An update already waiting for that lock then
     * returns without recording.
     */
    private boolean isFinalChecked = false;
    /**
     * Serializes the timer-driven updates from LogThread and mWakeupHandler, and the clearing of
     * the singleton in finalCheck.
     */
    private final Object mUpdateProfileLock = new Object();
    /**
     * Guards the detection part of updateProfileTable against finalCheck's forced end checks.
     */
    private final Object mPerformNotifyLock = new Object();

    /**
     * Values a per-cycle abnormal flag can take.
     */
    private final int  DO_NOTIFY = 1;
    private final int  DONT_NOTIFY = 0;
    /**
     * Per-cycle flags, each 0 or 1. Detection in updateProfileTable sets them, the async step maps
     * each set flag to a performNotify type, and resetAbnormalFlags clears them at the start of
     * the next successful cycle. The end_ flags mark episode ends. st_Flag and end_st_Flag are
     * raised together, so one standby episode writes its start and end lines in one pass.
     */
    private int wa_Flag = DONT_NOTIFY;
    private int end_wa_Flag = DONT_NOTIFY;
    private int th_Flag = DONT_NOTIFY;
    private int end_th_Flag = DONT_NOTIFY;
    private int hi_Flag = DONT_NOTIFY;
    private int end_hi_Flag = DONT_NOTIFY;
    private int ba_Flag = DONT_NOTIFY;
    private int usage_Flag = DONT_NOTIFY;
    private int st_Flag = DONT_NOTIFY;
    private int end_st_Flag = DONT_NOTIFY;

    /**
     * Notice types for performNotify; the switch there uses the same numbers as literals.
     */
    private final int WARNING			= 1;
    private final int END_WARNING 		= 2;
    private final int THERMAL			= 3;
    private final int END_THERMAL		= 4;
    private final int HIGH_CONSUMPTION 	= 5;
    private final int END_HIGH_CONSUMPTION 	= 6;
    private final int BATTERY			= 7;

    private final int STANDBY			= 8;
    private final int END_STANDBY 		= 9;

    /**
     * Notice counters sent by updateFloatView and notifyPD. registerReceiver restores
     * mWarningCount from preferences.
     */
    private int mWarningCount;
    private int mThermalCount;
    private int mBatteryDropCount;
    private int mHighConsumptionCount;
    private int mUsageDetailCount;
    /**
     * Standby records counted since the standby lock was taken; at 10 the episode is reported. It
     * is persisted as PREF_STANDBY_COUNT_KEY.
     */
    private int mStandbyRecordCount;
    /**
     * Records counted by setWarningState. checkWarningEndRecord ends the warning once this exceeds
     * 9.
     */
    private int mWarningRecordCount;

    private final int CPU_LOADING_NOTIFY_PERIOD = 1;
    /**
     * Cleared when a cpu loading broadcast is sent, and set again when each cycle's async step
     * finishes.
     */
    private boolean bCpuTopCommand = true;

    /**
     * Opened lazily from POWER_LOG_PREFERENCE by whichever helper needs it first. removePrefs sets
     * it back to null.
     */
    private SharedPreferences mPreference = null;

    /**
     * Keys in POWER_LOG_PREFERENCE. The lock keys hold a single lock at a time, and
     * PREF_LOCK_NAME_KEY says which one.
     */
    public static final String PREF_LAST_BATTERY_LEVEL_KEY = "PREF_LAST_BATTERY_LEVEL_KEY";
    public static final String PREF_LOCK_NAME_KEY = "PREF_LOCK_NAME_KEY";
    public static final String PREF_LOCK_TIME_KEY = "PREF_LOCK_TIME_KEY";
    public static final String PREF_LOCK_GPS_TIME_KEY = "PREF_LOCK_GPS_TIME_KEY";
    public static final String PREF_LOCK_SATE_KEY = "PREF_LOCK_SATE_KEY";
    public static final String PREF_WARNING_COUNT_KEY = "PREF_WARNING_COUNT_KEY";
    public static final String PREF_WARNING_DATE_KEY = "PREF_WARNING_DATE_KEY";
    public static final String PREF_STANDBY_COUNT_KEY = "PREF_STANDBY_COUNT_KEY";

    /**
     * Values written to PREF_LOCK_SATE_KEY and PREF_LOCK_NAME_KEY by updateLockToPrefs and read
     * back by registerReceiver.
     */
    private final int PREF_LOCK_STATE_NOT_SET = -1;
    private final int PREF_LOCK_STATE_UNLOCK = 0;
    private final int PREF_LOCK_STATE_LOCK = 1;

    private final int PREF_LOCK_NAME_WARN = 1;
    private final int PREF_LOCK_NAME_STANDBY = 2;

    private final boolean BURST_FUNCTION_ON = false;

    /* Mobile connection type */
    private int cuttentNetwork = -1;
    /**
     * Since-charged radio times at the last updateDataTimeInfo call, in milliseconds. The next
     * call reports growth from these.
     */
    private long [] mConnectionTypeTime = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
    private long	mSingnalScanningTime = 0L;
    private long [] mSignalStrengthTime = new long[5];

    /**
     * Compact record-time format shared by the data/battery usage, GPS and cpu loading outputs.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMddHHmmss");

    /**
     * Runtime calculation switch. 0 makes updateProfileTable return at once, and only 1 enables
     * the power table checks. The notify broadcast's Onoff extra updates it.
     */
    private int mRuntimeCalTag = ItemloggingManager.getInstance().GetLoggingItemState("PwrRTCal");

    /**
     * Set in registerReceiver. updateDataTimeInfo reads the SIM state from it.
     */
    private TelephonyManager mTelephonyManager = null;

    /**
     * Set by ShouldUploadNow and cleared by the next updateProfileTable after it logs the pending
     * type.
     */
    private boolean mHasPowerAbnormalIssue = false;
    private String mHasPowerAbnormalType = null;

    /**
     * Partial wake lock held from the start of an update until its async step finishes.
     * mFinalCheckWakeLock covers finalCheck in the same way.
     */
    private WakeLock mWakeLock = null;
    private WakeLock mFinalCheckWakeLock = null;

    private IBatteryStats mBatteryInfo;

    /* Data/wifi throughput*/
    private int mRecordDataBatteryElapseTime;
    /**
     * Byte totals at the last record. Each profile stores the difference from these.
     */
    private long mLastMobileThroughput;
    private long mLastWifiThroughput;
    private final int DATA_BATTERY_REMAIN_PERIOD = 1800;

    /**
     * Result of the previous battery stats refresh; a debug line is written only when the result
     * flips.
     */
    private boolean mLastBSResult = true;

    /**
     * Created in registerReceiver and released in unregisterReceiver; it supplies hotspot client
     * counts for each record.
     */
    private WifiSoftAp mWifiSoftAp;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Runs an update when a message carries a non-negative interval string. The number is only
     * checked, not used as a delay. A string that fails to parse stays -1 and is logged.
     */
    private final Handler mWakeupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj != null){
                String interval = (String)msg.obj;
                long sleepInterval = -1;
                try{
                    sleepInterval = Long.parseLong(interval);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(sleepInterval <0){
                    Log.e(LOG_TAG, "sleep interval error: " + sleepInterval);
                } else {
                    // Uses the same lock as LogThread, so timer and on-demand updates never
                    // overlap.
                    synchronized (mUpdateProfileLock) {
                        if(mPowerCalculatorInstance != null){
                            mPowerCalculatorInstance.updateProfileTable();
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores only idle and off-hook transitions, with their time, in FactorStorage. Ringing
     * changes nothing, so a call counts as started only when it is answered or dialed.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "state change: " + state);

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "state change idle");
                FactorStorage.getInstance().setCallState(new PowerProfileInfo.CallState(false,System.currentTimeMillis()));
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "state change incall");
                FactorStorage.getInstance().setCallState(new PowerProfileInfo.CallState(true,System.currentTimeMillis()));
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "state change incoming");
            }
        }
    };

    /**
     * Either doze broadcast refreshes the stored idle state.
     */
    private BroadcastReceiver mDeviceIdleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            markDeviceIdle(context);
        }
    };

    private final String ACTION_NOTIFY_PWRRTCAL = "fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY";
    private final String ACTION_NOTIFY_SYSTYEM_LOGGING	= "fihtdc.intent.action.powerlog.SYSTEMLOGGINGNOTIFY";
    /**
     * Handles three actions: the runtime on/off switch, a system logging off switch, and the
     * throughput baseline refresh. Any Onoff value other than 1, including a missing extra (-1),
     * stops recording through finalCheck(false), which keeps the singleton.
     */
    private final BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if(intent.getAction() != null && intent.getAction().equals(ACTION_NOTIFY_PWRRTCAL)) {
                    if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "mNotifyReceiver onReceive(): fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY");
                    // The raw value is kept. updateProfileTable returns only on 0, so -1 still
                    // lets updates run but skips the power table checks that need 1.
                    int ivalue = intent.getIntExtra("Onoff", -1);
                    mRuntimeCalTag = ivalue;
                    if (ivalue == 1) {
                        if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "ivalue = ON");
                        startMontiorThread();
                    } else {
                        if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "ivalue != ON");
                        finalCheck(false);
                    }
                }else if(intent.getAction() != null && intent.getAction().equals(ACTION_NOTIFY_SYSTYEM_LOGGING)) {
                    int ivalue = intent.getIntExtra("Onoff", -1);
                    if (ivalue == 0) {
                        Log.i(LOG_TAG, "receive C2DM command, system log = OFF, stop logging");
                        ItemloggingManager.getInstance().SetLoggingItemState("SystemLogging", 0);
                    }
                }else if (intent.getAction() != null && intent.getAction().equals("com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES")){
                    Log.i(LOG_TAG, "receive " + "com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES");
                    // Re-reads the byte totals so the next record's throughput diff starts from
                    // now.
                    mLastMobileThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("MOBILE");
                    mLastWifiThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("WIFI");
                }
            }
        }
    };

    /* Updates the profile table and reschedules itself every period ms. */
    public class LogThread implements Runnable{
        int period;
        Handler handler;

        public LogThread(Handler handler, int period){
            this.period = period;
            this.handler = handler;
        }
        /**
         * Reschedules itself inside the lock whether or not the singleton exists. Only
         * removeCallbacks in stopMontiorThread ends the loop.
         */
        @Override
        public void run() {
            synchronized (mUpdateProfileLock) {
                if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG,"LogThread update");
                if(mPowerCalculatorInstance != null){
                    mPowerCalculatorInstance.updateProfileTable();
                }
                handler.postDelayed(this, period);
            }
        }

    }
    private LogThread mPowerCalculatorLog = null;
    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the calculator, and LogThread runs there.
     */
    private Handler recordUpdateHandler = new Handler();
    private final int CALCULATOR_PERIOD = 180000;
    /**
     * Sets the singleton first, then takes the first wall-clock, elapsed and uptime baselines and
     * clears FactorStorage. It also queues the connection baseline read on the serial executor and
     * restores the recovery maps from files. Recording does not start here; registerReceiver or
     * the on/off broadcast calls startMontiorThread.
     */
    private PowerCalculator(Context context){
        mContext = context;
        mPowerCalculatorInstance = this;
        mLastRecordTime= System.currentTimeMillis();
        mLastSysElapseTime = SystemClock.elapsedRealtime();
        if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "PowerCalculator constructor time: " + mLastRecordTime);

        mPowerLogProfileList = new ArrayList<PowerProfileInfo.PowerLogProfile>();
        mHighConsumObjList = new ArrayList<PowerProfileInfo.HighConsumObj>();

        mWarningCount = 0;
        mThermalCount = 0;
        mBatteryDropCount = 0;
        mHighConsumptionCount = 0;
        mUsageDetailCount = 0;
        // Starting level that the first record is compared with.
        mLastBatteryLevel = getBatteryLevel();

        isFinalChecked = false;

        // Both clocks are read together. getAndResetLastSleepTime treats the difference in their
        // growth as sleep.
        mFirstElapseTime = SystemClock.elapsedRealtime();
        mFirstUpTime = SystemClock.uptimeMillis();
        FactorStorage.getInstance();
        // Stored factors are cleared before the power saver state is put back.
        FactorStorage.clear();
        EventRecord.getInstance().updatePowerSaverAndQxdmState(mContext);
        FactorStorage.getInstance().setPowerSavingState(EventRecord.getInstance().PowerSaverState());
        // getInitConnInfo touches files and stats, so it runs off the calling thread.
        // SERIAL_EXECUTOR queues it ahead of later update tasks.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    getInitConnInfo();
                    PwlSystemLogger.getInstance().killErrorProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        // Restores the diff baselines written before a restart, so an episode in progress keeps
        // its start snapshot.
        RecoveryCheck();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

	/**
	 * Each map is restored from its recovery file when that file exists, and starts empty
	 * otherwise. A restored map can be partial if parsing stopped midway. The standby and warning
	 * kernel wakelock maps share the kwakelock format.
	 */
	private void RecoveryCheck() {
		File f ;


		//Recover mWakeLockUsage

		f = new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE);
		if(f.exists()){
			mWakeLockUsageMap= restoreUsageMapFromFile(PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE, "warning");
		}
		else{

			mWakeLockUsageMap = new HashMap<String, Long>();
		}

		//Recover mCpuInterruptStartMap

		f = new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE);
		if(f.exists()){
			mCpuInterruptStartMap = restoreUsageMapFromFile(PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE, "interrupt");
		}
		else{
			mCpuInterruptStartMap = new HashMap<String, CPUInterrupt.Record> ()   ;
		}
		//Recover mStandbyKernelWakelockStartMap
		f = new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE);
		if(f.exists()){
			mStandbyKWStartMap=  restoreUsageMapFromFile(PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE, "kwakelock");
		}
		else{
			mStandbyKWStartMap = new HashMap<String, SamplingTimer>();


		}
		//Recover mWarningKernelWakelockStartMap
		f = new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE);
		if(f.exists()){

			mWarningKWStartMap=restoreUsageMapFromFile(PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE, "kwakelock");
		}
		else{

			mWarningKWStartMap = new HashMap<String, SamplingTimer>()  ;
		}

	}

	/**
	 * Marks an abnormal issue for the next updateProfileTable to log, and stores its type in
	 * ALERT_PREFERENCE. Type strings other than the four listed are still stored, only without a
	 * log line.
	 */
	private void ShouldUploadNow(String type){

		Intent intent = new Intent(mContext, LogService.class);
		if(type.equals("warning")){
			Log.i("PowerCalculator","ShouldUploadNow -WARNING ISSUE");
		}
		else if(type.equals("battery")){
			Log.i("PowerCalculator","ShouldUploadNow -BATTERY ISSUE");
		}
		else if(type.equals("abnormal")){
			Log.i("PowerCalculator","ShouldUploadNow -HIGH_CONSUMPTION ISSUE");
		}
		else if(type.equals("thermal")){
			Log.i("PowerCalculator","ShouldUploadNow -THERMAL ISSUE");
		}

		mHasPowerAbnormalIssue = true ;
		mHasPowerAbnormalType = type ;
		writeImmediateAlertFile(type);

	}
	private  void UploadLogImmediate(){

	}

	/**
	 * Creates the final-check lock once and reuses it. Releasing turns reference counting off, so
	 * one release drops any number of acquires. The lock is forgotten only when it is no longer
	 * held, so a later acquire builds a new one.
	 */
	private void acquireFinalCheckLock(boolean acquire) {
		if (acquire) {
			if (mFinalCheckWakeLock == null && mContext != null) {
				PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					mFinalCheckWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerLog.PowerCalculator.finalcheck");
				}
			}
			if (mFinalCheckWakeLock != null) {
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "acquire final check partial wake lock.");
				}
				mFinalCheckWakeLock.acquire();
			}
		} else {
			if (mFinalCheckWakeLock != null) {
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "release final check partial wake lock.");
				}
				try {
					mFinalCheckWakeLock.setReferenceCounted(false);
					if (mFinalCheckWakeLock.isHeld()) {
						mFinalCheckWakeLock.release();
					}
				} catch (RuntimeException e) {
					Log.e("PowerCalculator", "release wakelock err");
					e.printStackTrace();
				} finally {
					if (!mFinalCheckWakeLock.isHeld()) {
						mFinalCheckWakeLock = null;
					}
				}
			}
		}
	}

	/**
	 * Keeps only the previous last profile and the new one, so from the second call on the list
	 * holds two entries. Example: [A, B] plus C becomes [B, C].
	 */
	private void addToList(PowerProfileInfo.PowerLogProfile profile) {

		if(mPowerLogProfileList == null) {

			mPowerLogProfileList = new ArrayList<PowerProfileInfo.PowerLogProfile>();
		}

		if(mPowerLogProfileList.size() > 0) {

			PowerProfileInfo.PowerLogProfile last = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
			mPowerLogProfileList.clear();
			mPowerLogProfileList.add(last);
			mPowerLogProfileList.add(profile);

		} else {

			mPowerLogProfileList.add(profile);

		}
	}

	/**
	 * Writes an alert record for the battery, abnormal and thermal ids; any other id writes
	 * nothing. A battery drop alert takes only the start time.
	 */
	private void alertCase(String caseId, long startTime, long endTime) {

		Alert a = null;

		if (caseId.equals("battery")) {

			a = new BatteryDrop(startTime);

		} else if(caseId.equals("abnormal")) {

			a = new HighConsumption(startTime, endTime);

		} else if(caseId.equals("thermal")) {

			a = new Thermal(startTime, endTime);
		}

		if (a != null) {
			a.write();
		}

	}

    /**
     * Compares the two kept records. A drop of 7 or more level points, or a temperature move of 10
     * or more in either direction, sets ba_Flag; squaring the change lets one test cover rises and
     * falls. Example: a level of 80 then 72 is a drop of 8 and sets the flag. A temperature of
     * 30.0 then 38.5 is a change of 8.5, which squares to 72.25, under 100.
     */
    private void checkBatteryDrop(List<PowerProfileInfo.PowerLogProfile> profileList) {
		if (profileList == null || profileList.size() < 2) {
			return;
		}

		//check battery drop
		int b1 = profileList.get(0).getBatteryLevel();
		int b2 = profileList.get(1).getBatteryLevel();
		float t1 = profileList.get(0).getBatteryTemperature();
		float t2 = profileList.get(1).getBatteryTemperature();

		// Index 0 is the older record, so a falling level gives a positive drop.
		mBatteryDropPercentage = b1 - b2;
		mBatteryDropTemp =  t2 - t1;

		boolean batteryDropPercentage = mBatteryDropPercentage >= 7;
		boolean batteryDropTemp = (mBatteryDropTemp * mBatteryDropTemp) >= (10 * 10);

		// A value that does not qualify is stored as -1.
		if(!batteryDropPercentage){
			mBatteryDropPercentage = -1;
		}

		if(!batteryDropTemp){
			mBatteryDropTemp = -1 ;
		}

		//battery Drop

		if(batteryDropPercentage == true || batteryDropTemp == true)
		{
			ba_Flag = 1;
		}


	}

	/*
	 * send a cpu loading broadcast while an alert is active
	 * or the main cpu temperature is too high
	 */
	private void checkCpuLoading(PowerProfileInfo.PowerLogProfile profile) {

		if((hi_Flag == 1 || wa_Flag ==1 || th_Flag ==1 || ba_Flag ==1 )|| (mHighLock!=null && mHighLock.isLocked ==true )|| (mWarningLock!=null && mWarningLock.isLocked == true) || (mThermalLock != null && mThermalLock.isLocked == true) || (profile.getMainCpuTemperature() >= 60.0f))
		{

			if(mContext != null) {
				Date date = new Date(profile.getRecordTime());
				Intent intent = new Intent();
				intent.setAction("com.fihtdc.Powerlog.CPULOADING");
				intent.putExtra("cpu_loading_time", mSimpleDateFormat.format(date));
				mContext.sendBroadcast(intent);
				bCpuTopCommand = false;

			}
		}
		else
		{
			if (PwlConst.DEBUG.DBG) {
				Log.d("PowerCalculator", "checkCpuLoading pass");
			}
		}

	}

	/**
	 * Runs after each cycle's notifications. Warning, thermal or battery flags start system
	 * logging tagged with those types, when logging is enabled. With none of those flags, logging
	 * stops only when the high, warning and thermal locks are all free, so an open episode keeps
	 * it running.
	 */
	private void checkLoggingState(){

		if ((wa_Flag == 1) || (th_Flag == 1) || (ba_Flag == 1)) {
			PowerProfileInfo.PowerLogProfile profile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
			if (ItemloggingManager.getInstance().GetLoggingItemState("SystemLogging") == 1) {

				 List<String> types = new ArrayList<String>();
				 if(wa_Flag == 1) {types.add("warning");}
				 if(th_Flag == 1) {types.add("thermal");}
				 if(ba_Flag == 1) {types.add("battery");}
				 PwlSystemLogger.getInstance().startLogging(profile.getRecordTime(), types);
			}
		}
		else {
			if (isUnlocked(mHighLock) && isUnlocked(mWarningLock) && isUnlocked(mThermalLock)) {
				PwlSystemLogger.getInstance().stopLogging();
			}
		}

	}

	private boolean checkPowerLogProfileList(){

		return mPowerLogProfileList != null
				&& mPowerLogProfileList.size() > 0 ;

	}

	/**
	 * The count goes to 1 and dumpBatteryUsage resets it to 0. Starting from 0, every call
	 * therefore raises usage_Flag, and updateDataBattery runs every cycle.
	 */
	private void checkScreenOnUsage(PowerProfileInfo.PowerLogProfile profile) {

		++mUsageDetailCount;

		if(mUsageDetailCount == 1){
			dumpBatteryUsage();
		}
	}


	/**
	 * Closes a standby episode. It is reported, with both st_Flag and end_st_Flag so start and end
	 * lines go out together, when 10 or more records were counted, the lock has been held 30
	 * minutes, or the caller forces it. Otherwise the episode is dropped silently: its count is
	 * zeroed and its snapshots released. Either way the lock is freed.
	 */
	private void checkStandbyEndRecord(boolean isStop) {

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "checkStandbyEndRecord: " + isStop);
			Log.d("PowerCalculator", "Standby Record Count: " + mStandbyRecordCount);
		}

		if (mStandbyLock == null || !mStandbyLock.isLocked) {
			return;
		}
		if (mStandbyRecordCount >= 10 || checkStandbyTime() || isStop) {
			Log.i("PowerCalculator", "notify statnby: " + isStop + ", count: " + mStandbyRecordCount);
			st_Flag = 1;
			end_st_Flag = 1 ;
		} else {
			mStandbyRecordCount = 0;
			mCpuInterruptStartMap = null;
			mStandbyKWStartMap = null;
			updateStandbyCountToPrefs();
		}

		mStandbyLock.isLocked = false;
	}

	/**
	 * 1.8E06 ms is 30 minutes from the standby lock's start time. Returns false when no standby
	 * lock is held.
	 */
	private boolean checkStandbyTime() {

		if (mStandbyLock != null && mStandbyLock.isLocked) {
			return (System.currentTimeMillis() - mStandbyLock.startTime) >= 1.8E06;
		}
		return false;
	}

	/**
	 * Sets end_th_Flag for a held thermal lock once the battery temperature is no longer thermal,
	 * or at once when forced. The lock itself stays held here; performNotify(4) frees it.
	 */
	private void checkThermalEndRecord(PowerProfileInfo.PowerLogProfile profile, boolean isForceStop) {

		if ((!isForceStop && PwlUtils.isThermal(profile.getBatteryTemperature()))
				|| mThermalLock == null
				|| !mThermalLock.isLocked) {

			return;
		}

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "checkThermalEndRecord");
		}

		end_th_Flag = 1 ;

	}

	/**
	 * A thermal reading raises th_Flag through isThermalNotified only when no thermal episode is
	 * open. Any other reading checks whether an open episode should end.
	 */
	private void checkThermalState(PowerProfileInfo.PowerLogProfile profile) {

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "checkThermalState");
		}

		if (PwlUtils.isThermal(profile.getBatteryTemperature())) {

			if (PwlConst.DEBUG.DBG) {
				Log.d("PowerCalculator", "thermal record");
			}

			isThermalNotified(profile, "thermal");

		} else {

			if (PwlConst.DEBUG.DBG) {
				Log.d("PowerCalculator", "not thermal, check if the end of thermal record");
			}

			checkThermalEndRecord(profile, false);

		}

	}

	/**
	 * Takes pkgName's wakelock diffs and returns true as soon as one name is in the whitelist
	 * resource given by type. A package with no changed wakelocks gives false.
	 */
	private boolean checkWakelockName(Context context, String pkgName, SparseArray<HashMap<String, Long>> wakeInfo, SparseArray<HashMap<String, Long>> lastWakeInfo, int type) {

		boolean isWhite = false;

		if (PwlConst.DEBUG.DBG) {
			Log.i("PowerCalculator", "pkgName=" + pkgName);
		}

		Iterator<Map.Entry<String, Long>> iter = getWakeLock(pkgName, wakeInfo, lastWakeInfo).entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, Long> entry = iter.next();

			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "pkgName=" + pkgName + ",lockname=" + entry.getKey() + ",period=" + entry.getValue());
			}

			if (PwlUtils.wakelockNameOnWhileList(context, entry.getKey(), type)) {
				isWhite = true;
				if (PwlConst.DEBUG.DBG) {
					Log.i("PowerCalculator", entry.getKey() + " is WakelockName");
				}
				break;
			}
		}

		return isWhite;
	}

	/**
	 * A held warning ends when forced, when the screen is on, when the device slept, or once more
	 * than 9 records have been counted. Only the flag and the counter change here;
	 * performNotify(2) frees the lock.
	 */
	private void checkWarningEndRecord(PowerProfileInfo.PowerLogProfile profile, boolean isForceStop) {

		if ((isForceStop || profile.getBrightnessLevelRatio() > 0 || profile.getSleepTime() > 0 || mWarningRecordCount > 9) && mWarningLock!=null && mWarningLock.isLocked) {

			if(PwlConst.DEBUG.DBG){
				Log.d("PowerCalculator", "checkWarningEndRecord: " + mWarningLock.mLockName);
			}

			end_wa_Flag = 1 ;

			mWarningRecordCount = 0;

		}

	}


	/**
	 * The list is nulled after clearing; updateHcoList creates a new one on the next sample.
	 */
	private void clearHcoList() {

		if (mHighConsumObjList == null) {
			return;
		}

		mHighConsumObjList.clear();
		mHighConsumObjList = null;

	}


	/**
	 * The recovery file is deleted along with the map, so a restart does not bring back a finished
	 * standby snapshot.
	 */
	private void clearInterruptUsage() {

		deleteUsageRecoveryFile(PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE);

		if (mCpuInterruptStartMap != null) {
			mCpuInterruptStartMap.clear();
		}

		mCpuInterruptStartMap = null;

	}

	/**
	 * Same as clearInterruptUsage, for the standby kernel wakelock snapshot and its recovery file.
	 */
	private void clearStandbyKernelWakelockUsage() {

		deleteUsageRecoveryFile(PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE);

		if (mStandbyKWStartMap!= null) {
			mStandbyKWStartMap.clear();
		}

		mStandbyKWStartMap= null;

	}


	/**
	 * Unlike the other clear helpers, the map object is kept and only emptied.
	 */
	private void clearWakelockUsage() {

		if (mWakeLockUsageMap != null) {
			mWakeLockUsageMap.clear();
		}

		deleteUsageRecoveryFile(PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE);
	}


	/**
	 * Also drops the kernel wakelock end snapshot that a standby end can hand to the next warning.
	 */
	private void clearWarningKernelWakelockUsage() {

		deleteUsageRecoveryFile(PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE);

		if (mWarningKWStartMap != null) {
			mWarningKWStartMap.clear();
		}

		mWarningKWStartMap = null;

		if(mKernelWakelockEndMap != null){

			mKernelWakelockEndMap.clear();
		}

		mKernelWakelockEndMap = null ;
	}

	private void deleteUsageRecoveryFile(String fileName) {

		File file = new File(PwlConst.PATHNAME.APP_DIR + "files/", fileName);

		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * Resets the screen-on counter and asks the async step to run updateDataBattery.
	 */
	private void dumpBatteryUsage() {
		mUsageDetailCount = 0;

		usage_Flag = 1;

	}

	/**
	 * Forces every open episode to end and stops recording. Under mPerformNotifyLock it sets
	 * isFinalChecked so any waiting update returns, ends warning and thermal, closes high
	 * consumption and forces the standby report. If any end flag results, the notices and a final
	 * updateDataTimeInfo run on the serial executor, with the teardown in onPostExecute after
	 * them. Otherwise the teardown runs at once. isRestart=true also clears the singleton.
	 */
	private void finalCheck(final boolean isRestart) {

		if(PwlConst.DEBUG.DBG ) {
			Log.d("PowerCalculator", "final check");
		}
		acquireFinalCheckLock(true);

		if(checkPowerLogProfileList()) {

			synchronized (mPerformNotifyLock) {

				isFinalChecked = true;

				// The latest record supplies the time for each forced end notice.
				checkWarningEndRecord(mPowerLogProfileList.get(mPowerLogProfileList.size() - 1), true);
				checkThermalEndRecord(mPowerLogProfileList.get(mPowerLogProfileList.size() - 1), true);

				if(mHighLock != null && mHighLock.isLocked){
					mHighLock.isLocked=false;
					end_hi_Flag = 1 ;

				}
				// The call is forced, so an open standby is reported rather than dropped.
				checkStandbyEndRecord(true);

			}

		}

		// st_Flag is included because a forced standby end raises both standby flags.
		if(end_wa_Flag ==1 || end_th_Flag == 1 ||  end_hi_Flag ==1 || st_Flag ==1 || end_st_Flag ==1  )
		{

			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {

					if (checkPowerLogProfileList()) {
						PowerProfileInfo.PowerLogProfile profile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);

						// Notices go out in the order 8, 9, 2, 4, 6. No start notice other than
						// standby is sent here.
						if(st_Flag ==1)
							performNotify(8, profile);

						if(end_st_Flag ==1)
							performNotify(9, profile);

						if(end_wa_Flag ==1)
							performNotify(2, profile);

						if(end_th_Flag ==1)
							performNotify(4, profile);

						if(end_hi_Flag ==1)
							performNotify(6, profile);

						updateDataTimeInfo(true);

					}

					return null;
				}

				protected void onPostExecute(Void v) {

					// Teardown comes after the notices so they still see the locks and the profile
					// list, which stopMontiorThread clears.
					FactorStorage.getInstance().resetBatteryStatsObj();

					stopMontiorThread();
					removePrefs();
					mWakeLockUsageMap = null;
					newUserWakelockUsage = null;
					mStandbyKWStartMap = null;
					mWarningKWStartMap = null;
					mCpuInterruptStartMap = null;

					// The wake lock is released only after the teardown, so the device stays awake
					// until the finish broadcast is sent.
					acquireFinalCheckLock(false);

					sendFinishIntent(isRestart);

					// The singleton is cleared under the lock the timer paths take before they
					// read it.
					synchronized (mUpdateProfileLock) {

						if (isRestart) {
							mPowerCalculatorInstance = null;
						}

					}

				}

			}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}else{



			stopMontiorThread();
			removePrefs();
			mWakeLockUsageMap = null;
			newUserWakelockUsage = null;
			mStandbyKWStartMap = null;
			mWarningKWStartMap = null;
			mCpuInterruptStartMap = null;

			acquireFinalCheckLock(false);

			sendFinishIntent(isRestart);
			synchronized (mUpdateProfileLock) {

				if (isRestart) {

					mPowerCalculatorInstance = null;
				}

			}

		}
	}


	/**
	 * Follows the package that held the most wakelock time when a warning began, stored by
	 * notifyAbnormal. Audio from that package, or a screen-on record, clears the candidate.
	 * Otherwise a counter in preferences grows by one per cycle, and on the third such cycle the
	 * package goes to handleUserWakelock and both keys are cleared. Example: counts 1 and 2 are
	 * stored, and 3 sends the request.
	 */
	private void forceStopWakelockCandidateIfNeed() {
		String pkg = SharedPrefsUtils.getStringPreference(mContext, "wakelock_package", "");
		boolean isPlaying;
		boolean currentScreenOn;

		if (!TextUtils.isEmpty(pkg) && checkPowerLogProfileList()) {
			currentScreenOn = (mPowerLogProfileList.get(mPowerLogProfileList.size() - 1).getBrightnessLevelRatio() > 0);
			isPlaying = PwlUtils.isAudioOn(mContext, pkg);

			if (isPlaying || currentScreenOn) {
				SharedPrefsUtils.removePreference(mContext, "wakelock_package");
				SharedPrefsUtils.removePreference(mContext, "non_audio_focus_times");
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "playing=" + isPlaying + ",currentScreenOn=" + currentScreenOn);
					Log.d("PowerCalculator", "clear preference,wakelock_package,non_audio_focus_times");
				}
			} else {
				int times = SharedPrefsUtils.getIntegerPreference(mContext, "non_audio_focus_times", 0);

				times++;
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", pkg + " is wakelock package. non audio focus times = " + times);
				}

				if (times >= 3) {
					handleUserWakelock(mContext, pkg);
					SharedPrefsUtils.removePreference(mContext, "wakelock_package");
					SharedPrefsUtils.removePreference(mContext, "non_audio_focus_times");
				} else {
					SharedPrefsUtils.setIntegerPreference(mContext, "non_audio_focus_times", times);
				}
			}
		}
	}

	/**
	 * Formats each nonzero interrupt total as name(count)| with quotes removed, in list order,
	 * then a newline. 'null' stands in when none is nonzero. Example: a=12 and b=0 give a(12)|
	 * followed by a newline.
	 */
	private String getAbnormalInterruptInfo(List<Map.Entry<String, CPUInterrupt.Record>> sorted_CPUInterrupt) {

		String abnormalInterruptInfo = "";
		int total = 0;

		for (int i = 0; i < sorted_CPUInterrupt.size(); i++) {

			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "sort interrupt value: " + sorted_CPUInterrupt.get(i).getKey() + " => " + sorted_CPUInterrupt.get(i).getValue().getTotalInterrupts());
			}

			if (sorted_CPUInterrupt.get(i).getValue().getTotalInterrupts() != 0) {
				Long totalInterrupts = sorted_CPUInterrupt.get(i).getValue().getTotalInterrupts();
				abnormalInterruptInfo += sorted_CPUInterrupt.get(i).getKey().replace("\"", "");
				abnormalInterruptInfo += "(";
				abnormalInterruptInfo += totalInterrupts;
				abnormalInterruptInfo += ")";
				abnormalInterruptInfo += "|";
				total++;
			}
		}

		if (total == 0) {
			abnormalInterruptInfo += "null";
		}
		abnormalInterruptInfo += "\n";

		return abnormalInterruptInfo;
	}

	/**
	 * Formats the top kernel wakelocks from a list already sorted for the keyword. [kwt] prints
	 * minutes rounded to two places for up to five entries, [kwc] prints counts for up to twenty,
	 * and any other keyword gives null. Entries whose value is 0 are skipped, and 'null' stands in
	 * when none is left. Example: a reported time of 90000 ms prints name(1.5)|.
	 */
	private String getAbnormalKWInfo(List<Map.Entry<String, SamplingTimer>> sorted_KWInfo, String keyword) {

		Log.i("PowerCalculator", "getAbnormalKWInfo: " + keyword);

		boolean timeBased = false;
		boolean countBased = false;
		long baseValue = 0;
		String kwInfo = "";
		int total = 0;
		double timeInMinutes = -1;
		int countValue = -1;
		String keywordInfo = "";

		if ("[kwt]".equals(keyword)) {
			timeBased = true;
		} else if ("[kwc]".equals(keyword)) {
			countBased = true;
		}
		if (!timeBased && !countBased) {
			return null;
		}

		for (int i = 0; i < sorted_KWInfo.size(); i++) {

			if (PwlConst.DEBUG.DBG) {
				if (timeBased) {
					Log.i("PowerCalculator", "sort time Value: " + sorted_KWInfo.get(i).getKey() + " => " + sorted_KWInfo.get(i).getValue().mCurrentReportedTotalTime);
				} else if (countBased) {
					Log.i("PowerCalculator", "sort count Value: " + sorted_KWInfo.get(i).getKey() + " => " + sorted_KWInfo.get(i).getValue().mCurrentReportedCount);
				}
			}

			if (timeBased) {
				baseValue = sorted_KWInfo.get(i).getValue().mCurrentReportedTotalTime;
			} else if (countBased) {
				baseValue = sorted_KWInfo.get(i).getValue().mCurrentReportedCount;
			}

			if (baseValue != 0) {

				// The cap is checked before an entry is appended, so at most five or twenty
				// entries are written.
				if (timeBased && total == 5) {
					break; // just need high five
				}
				if (countBased && total == 20) {
					break; // just need top twenty
				}

				if (timeBased) {
					timeInMinutes = (Long.valueOf(sorted_KWInfo.get(i).getValue().mCurrentReportedTotalTime) / 1000.0 / 60.0);
				} else if (countBased) {
					countValue = sorted_KWInfo.get(i).getValue().mCurrentReportedCount;
				}
				keywordInfo = sorted_KWInfo.get(i).getKey().replace("\"", "");
				kwInfo += keywordInfo;
				kwInfo += "(";

				if (timeInMinutes > 0) {
					kwInfo += PwlUtils.getRoundedDouble(timeInMinutes, 2);
				}
				if (countValue > 0) {
					kwInfo += countValue;
				}
				kwInfo += ")";
				kwInfo += "|";
				total++;
			}
		}

		if (total == 0) {
			kwInfo += "null";
		}
		kwInfo += "\n";

		return kwInfo;
	}

	/**
	 * Diffs two uid|process CPU maps into a top-ten list of process names. It then keeps only the
	 * names that appear as a substring of some awake report line. A null map input returns null,
	 * and a null report list skips the filter.
	 */
	private List<String> getAbnormalUsage(HashMap<String, Long> prevUidPidAwakePerProcess, HashMap<String, Long> uidPidAwakePerProcess, List<String> awakeReportList) {

		List<String> suspectedCPUProcess;

		// 1. do diff cpu usage
		if (prevUidPidAwakePerProcess == null || uidPidAwakePerProcess == null) {
			Log.e("PowerCalculator", "getAbnormalUsage null input!!");
			return null;
		}
		suspectedCPUProcess = makeDiffCpuUsage(prevUidPidAwakePerProcess, uidPidAwakePerProcess);
		// 2. if no suspicious usage was detected put it android
		if (suspectedCPUProcess == null || suspectedCPUProcess.isEmpty()) {
			suspectedCPUProcess.add("Android OS");
		}
		// 3. remove no usage activity

		if (awakeReportList != null) {

			if (PwlConst.DEBUG.DBG) {
				for (int i = 0; i < awakeReportList.size(); i++) {
					Log.d("PowerCalculator", "getAbnormalUsage input(" + i + "): " + awakeReportList.get(i));
				}
			}

			Iterator<String> itr = suspectedCPUProcess.iterator();
			while (itr.hasNext()) {

				String usage = itr.next();

				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "getAbnormalUsage b4 split: " + usage);
				}

				// This is a substring match, so a short name can match a longer report entry.
				boolean isExist = false;
				for (String info : awakeReportList) {
					if (info.contains(usage)) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					itr.remove();
				}
			}
		}

		return suspectedCPUProcess;
	}

	/**
	 * For each uid in the current snapshot, diffs its wakelock times against the previous
	 * snapshot, using an empty map when the uid is new. The changes are sorted largest first, and
	 * the uid's package name is mapped to its largest wakelock. Names come from defaultUIDmap
	 * first, then the package manager, else N/A. An exception stops the loop and returns the pairs
	 * gathered so far.
	 */
	private HashMap<String, String> getAbnormalUserWakelockUsage(SparseArray<HashMap<String, Long>> currentUids, SparseArray<HashMap<String, Long>> prevUids) {

		HashMap<String, String> UsrWakelockNamePair = new HashMap<String, String>();
		try {
			for (int i = 0; i < currentUids.size(); i++) {
				int key = currentUids.keyAt(i);
				HashMap<String, Long> val1 = prevUids.get(key);
				if (val1 == null) {
					val1 = new HashMap<String, Long>();
				}
				HashMap<String, Long> val2 = currentUids.get(key);
				// get diff usage
				HashMap<String, Long> cpuUsageMap = getDiffUsage(val1, val2);
				List<Map.Entry<String, Long>> cpuUsageList = sortMap(cpuUsageMap);
				String pkgName;
				if ((PwlUtils.defaultUIDmap.get(key)) != null) {
					pkgName = PwlUtils.defaultUIDmap.get(key);
				} else {
					pkgName = mContext.getPackageManager().getNameForUid(key);
					if (pkgName == null) {
						pkgName = "N/A";

						if (PwlConst.DEBUG.DBG) {
							Log.d("PowerCalculator", " pkgName is null!!");
						}
					}

				}
				// keep the first wakelock name of the sorted list for this package
				if (cpuUsageList.size() > 0) {
					String kw = cpuUsageList.get(0).getKey();
					UsrWakelockNamePair.put(pkgName, kw);
				}
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "getAbnormalUserWakelockUsage ERROR!!");
		}
		return UsrWakelockNamePair;
	}

	/**
	 * Diffs per-package wakelock totals against the stored baseline and sorts them largest first.
	 * The baseline is then replaced with the current totals, so the next call measures from here.
	 * The uid snapshot arguments only feed UserWakelockNames.
	 */
	private List<Map.Entry<String, Long>> getAbnormalWakelockUsage(SparseArray<HashMap<String, Long>> currentUids, SparseArray<HashMap<String, Long>> prevUids) {

		// get diff usage
		HashMap<String, Long> currentWakelockUsageMap = getWakelockUsage();
		HashMap<String, Long> cpuUsageMap = getDiffUsage(mWakeLockUsageMap, currentWakelockUsageMap);
		List<Map.Entry<String, Long>> wakelockUsageList = sortMap(cpuUsageMap);
		// record the current counter value.
		mWakeLockUsageMap = currentWakelockUsageMap;
		UserWakelockNames = getAbnormalUserWakelockUsage(currentUids, prevUids);
		return wakelockUsageList;
	}

	/**
	 * Sleep is the part of elapsed realtime that uptime did not share since construction. Example:
	 * if elapsed realtime grew by 200000 ms and uptime by 50000 ms since the last call, 150000 ms
	 * were spent asleep and 150 is returned.
	 */
	private long getAndResetLastSleepTime() {

		/*
		 * Return the deep sleep time, in seconds, spent by
		 * the system since last call to this same function
		 */

		long currentElapseTime;
		long currentUpTime;
		long currentSleepTime;
		long diff;

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "getLastSleepTime()");
		}

		currentElapseTime = SystemClock.elapsedRealtime();
		currentUpTime = SystemClock.uptimeMillis();
		currentSleepTime = (currentElapseTime - mFirstElapseTime) - (currentUpTime - mFirstUpTime);

		diff = currentSleepTime - mLastSystemSleepTime;
		mLastSystemSleepTime = currentSleepTime;

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "currentElapseTime: " + currentElapseTime);
			Log.d("PowerCalculator", "currentUpTime: " + currentUpTime);
			Log.d("PowerCalculator", "currentSleepTime: " + currentSleepTime);
			Log.d("PowerCalculator", "diff: " + diff);
		}

		// The baseline keeps full milliseconds, so each period's sub-second remainder is dropped
		// for good. Two periods of 1500 ms report 1 second each.
		return diff / 1000L; // millisecond to second
	}

	/**
	 * Walks the whole battery history. count ends as the 1-based position of the last item with
	 * cmd 0, and the first such item's time goes to mHistStartTime. Returns 0 when stats are
	 * unavailable or no item has cmd 0. The iterator is closed by try-with-resources.
	 */
	private int getBatteryHistoryCount() {
		int count = 0;
		int interval = 0;
		BatteryStats batteryStatsObj = null;
		BatteryStats.HistoryItem rec = null;
		boolean flag = true;

		batteryStatsObj = FactorStorage.getInstance().getBatteryStatsObj(mContext);
		if (batteryStatsObj == null) {
			Log.i("PowerCalculator", "getBatteryHistoryCount: fail");
			return count;
		}

		try (com.android.internal.os.BatteryStatsHistoryIterator history =
				batteryStatsObj.iterateBatteryStatsHistory(0, Long.MAX_VALUE)) {
			while (history.hasNext()) {
				rec = history.next();
				interval++;
				if (rec.cmd == 0) {
					if (flag) {
						flag = false;
						mHistStartTime = rec.time; // get record start time;
					}
					count = interval;
				}

			}
		}

		return count;
	}

	/**
	 * Reads the level as an int from the file whose path comes from project config item 3.
	 */
	private int getBatteryLevel() {

		int batteryLevel = 0;
		String path = null;

		ProjectConfigManager cfgMngr = ProjectConfigManager.getInstance();
		path = cfgMngr.GetItemValueByConfigList(3);

		batteryLevel = DeviceFiles.getIntValueByFile(path);

		return batteryLevel;
	}

	/**
	 * Returns -1 when there is no adapter or the bonded set is null; otherwise the number of
	 * bonded devices.
	 */
	private int getBtPairedDeviceCount() {
		int ret = -1;

		if (mBluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "getBtPairedDeviceCount() : pairedDevices = " + pairedDevices);
			}
			if (pairedDevices != null) {
				if (PwlConst.DEBUG.DBG) {
					Log.i("PowerCalculator", "getBtPairedDeviceCount() : bluetooth paired device count = " + pairedDevices.size());
				}
				ret = pairedDevices.size();
			}
		} else {
			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "getBtPairedDeviceCount() : Bluetooth is not supported on this hardware platform");
			}
		}

		return ret;
	}

	/**
	 * Builds uid|process keys whose value is the user plus system CPU time since charge, times 10;
	 * a key seen twice is summed. Any exception, including missing stats, returns what was
	 * gathered so far, which may be empty.
	 */
	private HashMap<String, Long> getCPUUsage() {
		Log.d("PowerCalculator", "getCPUUsage is invoked!");
		long cpuUsage;
		HashMap<String, Long> cpuUsageMap = new HashMap<String, Long>();
		try {
			BatteryStats batteryStatsObj = FactorStorage.getInstance().getBatteryStatsObj(mContext);
			SparseArray<? extends BatteryStats.Uid> uidMap = batteryStatsObj.getUidStats();
			int sizeUid = uidMap.size();

			for (int i = 0; i < sizeUid; i++) {
				Map<String, ? extends BatteryStats.Uid.Proc> map = uidMap.valueAt(i).getProcessStats();
				Iterator<? extends Map.Entry<String, ? extends BatteryStats.Uid.Proc>> it = map.entrySet().iterator();
				while (it.hasNext()) {

					StringBuilder sb = new StringBuilder();
					Map.Entry<String, ? extends BatteryStats.Uid.Proc> entry = it.next();

					sb.append(uidMap.valueAt(i).getUid());
					sb.append("|");
					sb.append(entry.getKey());
					String key = sb.toString();

					BatteryStats.Uid.Proc proc = entry.getValue();
					long user = proc.getUserTime(BatteryStats.STATS_SINCE_CHARGED);
					long system = proc.getSystemTime(BatteryStats.STATS_SINCE_CHARGED);

					cpuUsage = (user + system) * 10;

					if (!cpuUsageMap.containsKey(key)) {
						cpuUsageMap.put(key, cpuUsage);
					} else {
						cpuUsage += cpuUsageMap.get(key).longValue();
						cpuUsageMap.put(key, cpuUsage);
					}
				}
			}
		} catch (ParcelFormatException e) {
			Log.e("PowerCalculator", "getBatteryInfo ParcelFormatException:");
		} catch (NullPointerException e) {
			Log.e("PowerCalculator", "getBatteryInfo NullPointerException:");
		} catch (Exception e) {
			Log.e("PowerCalculator", "getBatteryInfo Exception:");
		}
		return cpuUsageMap;
	}

	/**
	 * Collapses repeated names into name:count and keeps single names as they are, in HashMap
	 * order. Example: [a, b, a] gives a:2 and b. A null list gives an empty list.
	 */
	private List<String> getCountedWakeupList(List<String> wakeupList) {

		List<String> countedWakeupList = new ArrayList<String>();
		if (wakeupList == null) {

			return countedWakeupList;
		}

		HashMap<String, Integer> wakeupMap = new HashMap<String, Integer>(0);
		for (int i = 0; i < wakeupList.size(); i++) {
			String wakeup = wakeupList.get(i);

			int count = (wakeupMap.get(wakeup) == null) ? 0 : wakeupMap.get(wakeup);
			wakeupMap.put(wakeup, ++count);
		}

		Iterator<Map.Entry<String, Integer>> itr = wakeupMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Integer> entry = itr.next();
			Integer count = entry.getValue();
			String wakeup = entry.getKey();
			if (count > 1) {
				countedWakeupList.add(wakeup + ":" + count);
			} else {
				countedWakeupList.add(wakeup);
			}
		}

		return countedWakeupList;
	}

	/**
	 * Today's date as yyyyMMdd, compared with the stored warning date.
	 */
	private String getCurrentDateString() {
		Date currentTime = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		Log.i("PowerCalculator", "getCurrentDateString() = " + dateFormatter.format(currentTime));

		return dateFormatter.format(currentTime);
	}

	/**
	 * Computes per-key growth from prev to current. A key in both maps stores its nonzero
	 * difference, including a negative one, which is also logged as an error. A key only in
	 * current stores its whole value, and a key only in prev is left out. Example: prev {x=100,
	 * z=5} and current {x=150, y=20, z=5} give {x=50, y=20}.
	 */
	private HashMap<String, Long> getDiffUsage(HashMap<String, Long> prevUidPidAwakePerProcess, HashMap<String, Long> uidPidAwakePerProcess) {
		long diff;
		String key;
		Long val1;
		Long val2;
		HashMap<String, Long> cpuUsageMap = new HashMap<String, Long>();

		for (Map.Entry<String, Long> entry : uidPidAwakePerProcess.entrySet()) {
			key = entry.getKey();
			if (prevUidPidAwakePerProcess.containsKey(key)) {
				val1 = entry.getValue();
				val2 = prevUidPidAwakePerProcess.get(key);
				diff = val1 - val2;
				if (diff != 0) {
					cpuUsageMap.put(key, val1 - val2);
				}

				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "getDiffUsage-- key: " + key + " value: " + diff);
				}

				if (diff < 0) {
					Log.e("PowerCalculator", "diff in getDiffUsage is minus , abnormal!!!");
				}
			} else {
				cpuUsageMap.put(key, entry.getValue());

				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "getDiffUsage-- key: " + key + " value: " + cpuUsageMap.get(key));
				}
			}
		}

		return cpuUsageMap;
	}

	/**
	 * Each flag is 0 or 1, so their OR equals 1 exactly when any abnormal flag is set. usage_Flag
	 * is left out, so the routine screen-usage flag alone does not count.
	 */
	private boolean getFlagResult() {
		boolean ret = true;
		int wakelock_active = wa_Flag;
		int wakelock_active_stop = end_wa_Flag;
		int thermal_status = th_Flag;
		int thermal_status_stop = end_th_Flag;
		int high_temperature = hi_Flag;
		int high_temperature_stop = end_hi_Flag;
		int battery_temperature = ba_Flag;
		int suspend_trigger_frequency = st_Flag;
		int suspend_trigger_frequency_stop = end_st_Flag;
		ret = (wakelock_active
		| wakelock_active_stop | thermal_status
		| thermal_status_stop | high_temperature
		| high_temperature_stop | battery_temperature
		| suspend_trigger_frequency | suspend_trigger_frequency_stop) == 1 ;
		return ret;
	}


    /**
     * Takes the throughput baselines, marks both data usage kinds for update, and writes a first
     * battery and data usage entry. The GPS snapshot becomes both the current and the flush
     * baseline, with the elapsed counter at -1 so counting restarts.
     */
    private void getInitConnInfo() {
        Date tmpDate;

        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "getInitConnInfo");

        mLastMobileThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("MOBILE");

        mLastWifiThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("WIFI");

        DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("WIFI", true);
        DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("MOBILE", true);

        tmpDate = new Date(System.currentTimeMillis());
        DataBatteryUsageRecord.getInstance(mContext).updateDataBatteryUsageRecord(mSimpleDateFormat.format(tmpDate));
        DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(false);
        DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();

        // GPS status
        mLastTimesGPSUsageInfos = new DurationApps(mContext).getLocatingApps();
        mLastRecordGPSUsageInfos = mLastTimesGPSUsageInfos;
        mLastRecordGPSElapseTime = -1;
        mLastTimesGPSUsageInfosStr = "";
    }


    /**
     * Creates the instance on the first call; later calls ignore their context. After
     * finalCheck(true) the field is null again, and a new instance is built with the new context.
     */
    public static PowerCalculator getInstance(Context context){
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "getInstance");

        if( mPowerCalculatorInstance == null ) {
            mPowerCalculatorInstance = new PowerCalculator(context);
        }
        return mPowerCalculatorInstance;
    }

    /**
     * Estimates sleep cost. It finds the first whole-hour bound above timeValue seconds and
     * multiplies the whole hours slept, by integer division, by (idx-1)+6. Example: 5400 s is
     * under 7200, so idx=2 and the result is 1 × 7 = 7.0; 3000 s is 0 whole hours and gives 0.0.
     * 82800 s (23 hours) or more leaves 0.0, and negative input is logged and returns 0.0.
     */
    private float getSleepConsumption(long timeValue) {
        int idx = 1;
        float value = 0.0f;
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "getSleepConsumption");
        if (timeValue < 0) {
            Log.e("PowerCalculator", "getSleepConsumption err: "+timeValue);
            return 0.0f;
        }

        for( idx = 1; idx<24; idx++ ) {
            if( timeValue < (idx*60*60) ) {
                value = ( timeValue/60/60) * ( (idx-1) + 6 );
                break;
            }
        }
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "Sleep Consumption:"+value);
        return value;
    }

    /**
     * Minutes between the two timestamps, times ratio. Example: 30 minutes at 0.8 gives 24.0.
     */
    private double getThreshold(long startTimeStamp, long endTimeStamp, float ratio) {
        return ((endTimeStamp-startTimeStamp)/1000.0/60.0) * ratio;
    }

    /**
     * Returns up to ten keys in descending value order, or Empty for a null or empty map. i counts
     * down, so the loop walks the rest of the list without adding more.
     */
    private List<String> getTopOfSortMap(HashMap<String, Long> map) {
        int i = 10;
        List<String> listLimit;
        listLimit = new ArrayList<>(i);
        if( map == null ) {
            listLimit.add("Empty");
            return listLimit;
        }

        List<String> list = sortMapByValue(map);
        if ( !list.isEmpty()) {
            for (String key : list) {
                if ( i > 0 ) listLimit.add(key);
                i--;
            }
        } else {
            listLimit.add("Empty");
        }
        return listLimit;
    }

    /**
     * Diffs user wakelocks against the stored snapshot through WakeLockUtils, then stores the
     * current snapshot. Each call therefore reports only what changed since the previous one.
     */
    private String getUserWakeLockString() {
        Map<String, Map<String, UserWakeLock>> currentWakeLocks;
        String tmpWakeLockInfo;

        currentWakeLocks = UserWakeLock.getUsage(mContext);
        tmpWakeLockInfo = WakeLockUtils.getUserWakeLockString(mContext,
                                  mUserWakeLock, currentWakeLocks);
        mUserWakeLock = currentWakeLocks;
        return tmpWakeLockInfo;
    }

    /**
     * Returns the wakelock diffs for the first uid whose resolved name equals pkgName, using an
     * empty baseline when that uid had none last time. Returns an empty map when no uid matches.
     * Uids that share a package name are not merged.
     */
    private HashMap<String, Long> getWakeLock(String pkgName,SparseArray<HashMap<String, Long>> wakelockCurrentArrayValue,
                                            SparseArray<HashMap<String, Long> > wakelockLastTimesArrayValue) {
        HashMap<String, Long> result = new HashMap<>();
        String name = null;
        for (int i=0; i<wakelockCurrentArrayValue.size(); i++) {
            int key = wakelockCurrentArrayValue.keyAt(i);
            if (PwlUtils.defaultUIDmap.get(key) != null) {
                name = PwlUtils.defaultUIDmap.get(key);
            } else {
                name = mContext.getPackageManager().getNameForUid(key);
                if (name == null) {
                    name = "N/A";
                    if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", " pkgName is null!!");
                }
            }

            if (!TextUtils.isEmpty(name))
                if (pkgName.equals(name)) {
                    HashMap<String, Long> lastTimesWakelockMap = wakelockLastTimesArrayValue.get(key);
                    if (lastTimesWakelockMap == null)
                        lastTimesWakelockMap = new HashMap<>();
                    result = getDiffUsage(lastTimesWakelockMap, wakelockCurrentArrayValue.get(key));
                    return result;
                }
        }
        return result;
    }

    /**
     * Per-package partial wakelock time since charge. Uids that resolve to the same name overwrite
     * each other, and the last one in uid order wins. If a uid has no wakelock stats, the method
     * returns the entries gathered so far; an exception does the same.
     */
    private HashMap<String, Long> getWakelockUsage() {
        HashMap<String, Long> wakelock = new HashMap<>();

        try {
            BatteryStats bs = FactorStorage.getInstance().getBatteryStatsObj(mContext);
            long timeMillis = SystemClock.elapsedRealtime();
            // Realtime is passed in microseconds, as BatteryStats expects.
            long batteryMilliRealtime = bs.computeBatteryRealtime(timeMillis * 1000, BatteryStats.STATS_SINCE_CHARGED);
            long totalTimeMillis = 0L;
            String name = null;
            SparseArray<? extends BatteryStats.Uid> uidStats = bs.getUidStats();
            int uidCounts = uidStats.size();

            for (int i = 0; i < uidCounts; i++) {
                BatteryStats.Uid uid = uidStats.valueAt(i);
                ArrayMap<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uid.getWakelockStats();
                if (wakelockStats == null) return wakelock;
                Set<? extends Map.Entry<String, ? extends BatteryStats.Uid.Wakelock>> wakeSet = wakelockStats.entrySet();

                for ( Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakeEntry : wakeSet ) {
                    BatteryStats.Uid.Wakelock wakelock2 = wakeEntry.getValue();
                    BatteryStats.Timer timer = wakelock2.getWakeTime(BatteryStats.WAKE_TYPE_PARTIAL);
                    if ( timer != null ) {
                        totalTimeMillis += timer.getTotalTimeLocked(batteryMilliRealtime, BatteryStats.STATS_SINCE_CHARGED);
                    }
                }

                if (PwlUtils.defaultUIDmap.get(uid.getUid()) != null) {
                    name = PwlUtils.defaultUIDmap.get(uid.getUid());
                } else {
                    name = mContext.getPackageManager().getNameForUid(uid.getUid());
                    if (name == null) {
                        name = "N/A";
                        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", " pkgName is null!!");
                    }
                }
                wakelock.put(name, totalTimeMillis);
                totalTimeMillis = 0L;
            }

        }catch ( Exception e ) {
            Log.e("PowerCalculator" , "getWakelockUsage Exception");
        }

        return wakelock;
    }

    /**
     * Per-uid map from wakelock name to total time for wake type 0. Only names with nonzero time
     * are kept, and uids with none are left out. A uid with null stats ends the scan early,
     * returning what was gathered.
     */
    private SparseArray<HashMap<String, Long>> getWakelockUsageNew() {
        SparseArray<HashMap<String, Long> > sparseWakelock = new SparseArray<HashMap<String, Long>>();
        Log.d("LOG_TAG", "getWakelockUsageNew()!!");

        try {
            BatteryStats bs = FactorStorage.getInstance().getBatteryStatsObj(mContext);
            long timeMillis = SystemClock.elapsedRealtime();
            long batteryMilliRealtime = bs.computeBatteryRealtime(timeMillis * 1000, BatteryStats.STATS_SINCE_CHARGED);
            long totalTimeMillis = 0L;
            int FullWakeLock = 0;
            SparseArray<? extends BatteryStats.Uid> uidStats = bs.getUidStats();
            int uidCounts = uidStats.size();

            for (int i = 0; i < uidCounts; i++) {
                HashMap<String, Long> wakelock = new HashMap<>();  //method local object
                BatteryStats.Uid uid = uidStats.valueAt(i);
                ArrayMap<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uid.getWakelockStats();
                if (wakelockStats == null) return sparseWakelock;
                Set<? extends Map.Entry<String, ? extends BatteryStats.Uid.Wakelock>> wakeSet = wakelockStats.entrySet();

                for ( Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakeEntry : wakeSet ) {
                    BatteryStats.Uid.Wakelock wakelock2 = wakeEntry.getValue();
                    BatteryStats.Timer timer = wakelock2.getWakeTime(FullWakeLock);
                    if ( timer != null ) {
                        totalTimeMillis = timer.getTotalTimeLocked(batteryMilliRealtime, BatteryStats.STATS_SINCE_CHARGED);
                        if (totalTimeMillis != 0) {
                            wakelock.put(wakeEntry.getKey(), totalTimeMillis);
                        }
                    }
                }

                if(wakelock.size() != 0)
                    sparseWakelock.put(uid.getUid(), wakelock);

            }
        }catch ( Exception e ) {
            Log.e("PowerCalculator" , "getWakelockUsageNew Exception");
        }
        return sparseWakelock;
    }

    /**
     * Returns the stored warning date string, or an empty string when it is unset or cannot be
     * read.
     */
    private String getWarningDateFromPrefs() {
        String preString= "";
        String ret = preString;
        if (mPreference == null ) {
            mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        }

        if (mPreference != null) {
            try {
                ret = mPreference.getString("PREF_WARNING_DATE_KEY", preString);
            }catch (Exception e){
                Log.e("PowerCalculator","warning pref get err");
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Asks an external cleaning service to act on pkgName through an explicit component. A failure
     * to start the service is only printed.
     */
    private void handleUserWakelock(Context context, String pkgName) {

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ralneza.powersaving.g3", "com.ralneza.powersaving.g3.background.WakelockCleanService"));
        intent.setAction("android.intent.action.wakelock_clean_start");
        intent.putExtra("KEY_PKG_NAME", pkgName);

        try {
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package counts at once if it is playing audio. Otherwise it counts when any of its
     * changed wakelock names is in the audio wakelock whitelist.
     */
    private boolean isAudioFocus(Context context, String pkgName,
                                   SparseArray<HashMap<String, Long> > currentWakelocks,
                                   SparseArray<HashMap<String, Long> > lastTimesWakelock) {
        boolean playing = PwlUtils.isAudioOn(context, pkgName);
        if (PwlConst.DEBUG.DBG) Log.i("PowerCalculator","playing="+playing);
        return (playing ? true : checkWakelockName(context, pkgName, currentWakelocks, lastTimesWakelock, R.array.audioWakeLockName));
    }

    /**
     * Only plugged values 1 and 2 return true; any other value, including 0, returns false.
     * statusChange, updateDataBattery and updateDetailAlarm use this test.
     */
    private boolean isCharging(int plugged) {
        boolean ret = false;
        switch (plugged) {
            case 1:
            case 2:
                ret = true;
        }
        return ret;
    }

    private boolean isGPSFocus(Context context, String pkgName,
                                  SparseArray<HashMap<String, Long> > currentWakelocks,
                                  SparseArray<HashMap<String, Long> > lastTimesWakelock) {
        return checkWakelockName(context, pkgName, currentWakelocks, lastTimesWakelock, R.array.GPSWakeLockName);
    }

    /**
     * A record opens or continues high consumption when its expected consumption reaches config
     * item 11 divided by 4, minus 3, using integer division. Example: a config value of 100 gives
     * 25 - 3 = 22.
     */
    private boolean isHighConsumptionStart(PowerProfileInfo.PowerLogProfile tmpPowerLogProfile) {
        boolean ret = false;

        int tmpValue = ProjectConfigManager.getInstance().GetItemValueByConfigListInt(11);
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "high consumption per record: "+((tmpValue/4)-3));
        if (tmpPowerLogProfile.getExpectedTotalConsumption() >= ((tmpValue/4)-3)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Needs four samples. It adds the positive consumptions of the first four in order and returns
     * true once the sum reaches the config item 11 value, after collecting their top apps.
     * Example: with 100, samples 30, 25, 28 and 20 reach 103 on the fourth. If the sum never gets
     * there, the samples are discarded and the high lock freed. Fewer than four samples returns
     * false and keeps them.
     */
    private boolean isNeedNotifyHighConsumption() {
        boolean ret = false;
        float highConsum = 0;
        if (mHighConsumObjList == null) return ret;
        if (mHighConsumObjList.size() < 4) {
            return ret;
        }
        int tmpValue = ProjectConfigManager.getInstance().GetItemValueByConfigListInt(11);

        for (int i = 0; i < 4; i++) {
            if (mHighConsumObjList.get(i).consumption > 0) {
                highConsum += mHighConsumObjList.get(i).consumption;
            } else {
                continue;
            }
            if (highConsum >= tmpValue) {
                ret = true;
                if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isNeedNotifyHighConsumption: "+ret);
                updateLastHighTop();
                return ret;
            }
        }

        clearHcoList();
        if(mHighLock != null)
            mHighLock.isLocked = false;

        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isNeedNotifyHighConsumption: "+ret);
        return ret;
    }

    /**
     * GPS use counts when it covers at least half of the window. Example: a 60-minute window needs
     * 30.
     */
    private boolean isOverGPSPeriodThreshold(double period, long startTimeStamp, long endTimeStamp) {
        return isOverThreshold(period, startTimeStamp, endTimeStamp, 0.5F);
    }

    private boolean isOverThreshold(double period, long startTimeStamp, long endTimeStamp, float ratio) {
        boolean ret = false;
        double threshold = getThreshold(startTimeStamp, endTimeStamp, ratio);
        if(PwlConst.DEBUG.DBG)Log.i("PowerCalculator","period="+period+",startTime="+startTimeStamp
                          + ",endTime="+endTimeStamp+",periodPercent="+ratio
                          + ",threshold="+threshold+",period >= threshold="
                          +(period >= threshold));

        if (period >= threshold) {
            ret = true;
        }
       return ret;
    }

    /**
     * A warning needs at least 80% of the window and at least 24 minutes. Example: a 20-minute
     * window gives 16, which fails the 24 floor.
     */
    private boolean isOverWarningPeriodThreshold(double period, long startTimeStamp, long endTimeStamp) {
        boolean ret = false;
        if (isOverThreshold(period, startTimeStamp, endTimeStamp, 0.8F) && (period >= 24.0)) {
             ret = true;

        }
        return ret;
    }

    /**
     * Accepts only the thermal case name. The lock is created unlocked on first use, and th_Flag
     * is raised only while it is unlocked, so a held thermal episode is not reported again.
     */
    private void isThermalNotified(PowerProfileInfo.PowerLogProfile tmpPowerLogProfile, String caseName) {
        if(caseName.equals("thermal") == false)
        {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isThermalNotified type err, return false");
            return ;
        }

        if(mThermalLock == null)
        {
            mThermalLock = new PowerProfileInfo.Locks(false, caseName, tmpPowerLogProfile.getRecordTime());
        }

        if(mThermalLock.isLocked == false)
        {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isThermalNotified isLocked is false, notify thermal");
            if(caseName.equals("thermal")) th_Flag=1;
        }
        else
        {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isThermalNotified isLocked is true, do nothing");
        }
    }

    /**
     * Compares the time strings of the two kept records. A gap of 0 or less, or a wall-clock gap
     * exceeding the elapsed-realtime gap by more than 10 s, counts as a clock change and is
     * written to the debug log. Example: 600000 ms apart with 180000 ms elapsed is 420000 over and
     * counts. Needs two records and the feature switch.
     */
    private boolean isTimeChange() throws ParseException {
        boolean ret = false;
        if (CollectionUtils.size(mPowerLogProfileList) > 1 && PwlConst.TimeChangeFeature.Enable) {
            PowerProfileInfo.PowerLogProfile tmpLastPowerLogProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
            PowerProfileInfo.PowerLogProfile tmpSecLastPowerLogProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 2);
            if (!TextUtils.isEmpty(tmpLastPowerLogProfile.getRecordTimeString()) && !TextUtils.isEmpty(tmpSecLastPowerLogProfile.getRecordTimeString())) {

                SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
                Date lastDate = formatter.parse(tmpLastPowerLogProfile.getRecordTimeString());
                Date secLastDate = formatter.parse(tmpSecLastPowerLogProfile.getRecordTimeString());
                long diff = lastDate.getTime() - secLastDate.getTime();
                if ((diff <= 0) || ((diff  - tmpLastPowerLogProfile.getSysElapseTime()) > (1000 * 10))) {
                    String tmpContent = "TimeChange,"+String.valueOf(diff)+","+String.valueOf(tmpLastPowerLogProfile.getSysElapseTime())+","+tmpSecLastPowerLogProfile.getRecordTimeString()+","+tmpLastPowerLogProfile.getRecordTimeString();
                    PwlUtils.writeDebugLog(tmpContent);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * A null lock and an unlocked lock both count as free.
     */
    private boolean isUnlocked(PowerProfileInfo.Locks Lock){
        // if Lock is null, do notification
        if (Lock == null)
            return true;
        // if lock is false, do notification
        if (Lock.isLocked == false)
            return true;
     // if lock is true, do not notification
        return false;
    }

    /**
     * True only when a warning date is stored and equals today's yyyyMMdd.
     */
    private boolean isWarningRepeat() {

        boolean ret = false;
        String lastDate;

        lastDate =  getWarningDateFromPrefs();
        Log.i("PowerCalculator","lastDate = "+lastDate);

        if (!lastDate.equals("")) {
            if (lastDate.equals(getCurrentDateString())) {
                ret = true;
            }
        }

        Log.i("PowerCalculator", "isRepeat = "+ret);
        return ret;

    }

    /**
     * Keys are uid|process. Keys without a bar, or whose process is *wakelock*, are skipped.
     * Growth is stored under the process name; a value lower than before is treated as a restarted
     * counter and stored whole, so 100 then 40 stores 40. Unchanged processes are left out, and
     * same-named processes from different uids overwrite each other. Returns the top ten names, or
     * Empty.
     */
    private List<String> makeDiffCpuUsage(HashMap<String, Long> usage_1,
                                          HashMap<String, Long> usage_2 ) {
        List<String> list = new ArrayList<>();
        HashMap<String, Long> hashmap = new HashMap<>();
        Long value2;

        Set<Map.Entry<String, Long> > set = usage_2.entrySet();

        for ( Map.Entry<String, Long> entry : set ) {
            if (usage_1.get(entry.getKey()) == null ) {
                value2 = 0L;
            } else {
                value2 = usage_1.get(entry.getKey());
            }

            if (PwlConst.DEBUG.DBG) Log.i("PowerCalculator", "makeDiffCpuUsage "
                                                 + entry.getKey()
                                                 +", diff: "
                                                 +(entry.getValue()-value2));
            String[] split = entry.getKey().split("\\|");
            if (split.length >= 2 && (!split[1].equals("*wakelock*")) ) {

                if (entry.getValue() > value2) {
                    hashmap.put(split[1], entry.getValue() - value2);
                } else if (entry.getValue() < value2) {
                    hashmap.put(split[1], entry.getValue());
                }
            }
        }

        if ( !hashmap.isEmpty() ) {
            list.addAll(getTopOfSortMap(hashmap));
        } else {
            list.add("Empty");
        }

        return list;
    }

    /**
     * Reads the deep and light doze states and stores them with the current time. Deep state 5
     * marks deep idle, light state 4 or 5 marks light idle, and state 6 on either marks the
     * maintenance window. If reading fails, both states stay 0 and every flag ends false.
     */
    private void markDeviceIdle(Context context) {
        int deepState = 0;
        int lightState = 0;
        PowerProfileInfo.IdleState idleState = new PowerProfileInfo.IdleState(System.currentTimeMillis());
        DozeStatus dozeStatus = new DozeStatus();

        try {
            deepState = dozeStatus.getDeepDozeStatus();
            lightState = dozeStatus.getLightDozeStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("PowerCalculator", "state = " + dozeStatus.stateToString(deepState) + ",lightState = " + dozeStatus.lightStateToString(lightState));
        if(deepState == 5) {
            idleState.deepIdle = true;
        } else {
            idleState.deepIdle = false;
        }

        if(lightState != 4 && lightState != 5) {
            idleState.lightIdle = false;
        } else {
            idleState.lightIdle = true;
        }

        if(deepState != 6 && lightState != 6) {
            idleState.mainTenanceWindow = false;
        } else {
            idleState.mainTenanceWindow = true;
        }

        FactorStorage.getInstance().setIdleState(idleState);
    }
	
	/**
	 * Removes the lock, warning count and standby count keys, keeping the warning date and last
	 * battery level. It then drops the cached preferences object. Nothing happens if preferences
	 * were never opened.
	 */
	private void removePrefs() {
		if (PwlConst.DEBUG.DBG)
			Log.d("PowerCalculator", "removePrefs");
		if (mPreference == null) {
			return;
		}

		try {
            mPreference.edit().remove("PREF_LOCK_SATE_KEY").commit();
            mPreference.edit().remove("PREF_LOCK_TIME_KEY").commit();
            mPreference.edit().remove("PREF_LOCK_NAME_KEY").commit();
            mPreference.edit().remove("PREF_WARNING_COUNT_KEY").commit();
            mPreference.edit().remove("PREF_STANDBY_COUNT_KEY").commit();
		} catch (Exception e) {
			Log.e("PowerCalculator", "removePref err");
			e.printStackTrace();
		} finally {
			mPreference = null;
		}
	}

	
	/**
	 * Broadcasts the end of finalCheck, with isRestart as a boolean extra under the action name.
	 */
	private void sendFinishIntent(boolean isRestart) {
		Intent finishNotifyAlarm = new Intent();
		finishNotifyAlarm
				.setAction("fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY");
		finishNotifyAlarm.putExtra("fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY", isRestart);
		if(mContext != null){
			mContext.sendBroadcast(finishNotifyAlarm);
		} 
	}

	/**
	 * Sets time_change in preferences and schedules the collect alarm one minute ahead.
	 * Calendar.add carries the minute over into the hour and day when needed.
	 */
	private void packLogForTimeChange() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 1);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		SharedPreferences prefs = mContext.getSharedPreferences(
				"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("time_change", true);
		editor.commit();
		PwlUtils.setCollectAlarm(mContext, hour, min, true, false);
	}


	/**
	 * When the detection service is running, it receives the four notice counts by broadcast.
	 * Otherwise the service is started with a RELOAD command, and no counts are sent.
	 */
	private void notifyPD(String type) {
        if (PwlUtils.isServiceExisted(mContext, "com.ralneza.PowerDetective.ui.service.DetectAbnormalService")) {
            if (PwlConst.DEBUG.DBG)
                Log.d("PowerCalculator", "notifyPD: " + type);
            Intent notifyIntent = new Intent("com.ralneza.PowerDetective.action.ABNORMAL_NOTIFY");
            notifyIntent.putExtra("notifyType", type);
            notifyIntent.putExtra("warning", mWarningCount);
            notifyIntent.putExtra("thermal", mThermalCount);
            notifyIntent.putExtra("battery", mBatteryDropCount);
            notifyIntent.putExtra("abnormal", mHighConsumptionCount);
            mContext.sendBroadcast(notifyIntent);
        } else {
            try {
                Intent serviceStartIntent = new Intent();
                serviceStartIntent.setComponent(new ComponentName("com.ralneza.PowerDetective",
                        "com.ralneza.PowerDetective.ui.service.DetectAbnormalService"));
                serviceStartIntent.putExtra("PM_COMMAND", "RELOAD");
                mContext.startService(serviceStartIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
    /**
     * Records one abnormal notice in RECORD_ABNORMAL_FILE_NAME as
     * "yyyyMMddHHmmss,type,S|E,package,audio-focus(0/1)", the line that the log parser pairs into
     * spans. When a warning starts, the package holding the most wakelock time is kept in
     * wakelock_package, and also in audio_focus_package while it plays audio, for the checks that
     * follow.
     */
    private void notifyAbnormal(PowerProfileInfo.PowerLogProfile powerLogProfile, String type, boolean isEnd) {
        String pkg = "";
        boolean audioFocus = false;
        // Only warning lines carry a package. The strict greater-than keeps the first of equal
        // totals in map order, and packages that are not installed are skipped.
        if ("warning".equals(type) && mWakeLockUsageMap != null) {
            long most = 0;
            for (Map.Entry<String, Long> entry : mWakeLockUsageMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue() > most
                        && PwlUtils.isPackageExist(mContext, entry.getKey())) {
                    most = entry.getValue();
                    pkg = entry.getKey();
                }
            }
            audioFocus = !pkg.isEmpty() && PwlUtils.isAudioOn(mContext, pkg);
            if (!isEnd && !pkg.isEmpty()) {
                SharedPrefsUtils.setStringPreference(mContext, "wakelock_package", pkg);
                if (audioFocus) {
                    SharedPrefsUtils.setStringPreference(mContext, "audio_focus_package", pkg);
                }
            }
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(powerLogProfile.getRecordTime()));
        PwlUtils.writeToFile(PwlConst.PATHNAME.PWL_PATH, RECORD_ABNORMAL_FILE_NAME, true,
                time + "," + type + "," + (isEnd ? "E" : "S") + "," + pkg + "," + (audioFocus ? 1 : 0) + "\n");
    }

    /**
     * Each case writes a start or end line through notifyAbnormal and updates the matching lock.
     * Warning start and end mirror the lock to preferences. Thermal and high ends also raise an
     * alert when realtime upload is on. Standby end frees the lock and resets the count and stored
     * lock. An exception stops the case and is printed.
     */
    private void performNotify(int notifyType, PowerProfileInfo.PowerLogProfile powerLogProfile) {
        try {
            switch (notifyType) {
                //warning start
                case 1:
                    notifyAbnormal(powerLogProfile, mWarningLock.mLockName, false);
                    if (mWarningLock != null) {
                        mWarningLock.isLocked = true;
                        updateLockToPrefs(mWarningLock, mWarningLock.isLocked);
                        // The start time becomes the record time, and GPS time restarts from this
                        // record's total; setWarningState adds later totals.
                        mWarningLock.startTime = powerLogProfile.getRecordTime();
                        updateLockToPrefs(mWarningLock, mWarningLock.startTime);
                        mWarningLock.setGPSTime(powerLogProfile.getGPSTotalTime());
                        updateWarningLocksToPrefs(mWarningLock, mWarningLock.getGPSTime());
                        if (PwlConst.DEBUG.DBG) 
			    Log.i("PowerCalculator", "warning start, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());
                    }
                    break;
                //warning end
                case 2:
                    notifyAbnormal(powerLogProfile, mWarningLock.mLockName, true);
                    if (mWarningLock != null) {

                        mWarningLock.isLocked = false;
                        updateLockToPrefs(mWarningLock, mWarningLock.isLocked);
                        mWarningLock.startTime = 0;
                        updateLockToPrefs(mWarningLock, mWarningLock.startTime);
                        mWarningLock.setGPSTime(0);
                        updateWarningLocksToPrefs(mWarningLock, mWarningLock.getGPSTime());
                        if (PwlConst.DEBUG.DBG) 
			    Log.i("PowerCalculator", "warning end, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());			
                   }
                    break;
                case 3:
                    notifyAbnormal(powerLogProfile, "thermal", false);
                    if (mThermalLock != null) {
                        mThermalLock.mLockName = "thermal";
                        mThermalLock.isLocked = true;
                        mThermalLock.startTime = powerLogProfile.getRecordTime();
                    }
                    break;
                case 4:
                    // The lock name written is the one set when the episode began.
                    notifyAbnormal(powerLogProfile, mThermalLock.mLockName, true);
                    FactorStorage.getInstance().setThermalState(false);
                    if (mThermalLock != null) {
                        if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
                            ShouldUploadNow(mThermalLock.mLockName);
                            alertCase(mThermalLock.mLockName, mThermalLock.startTime, powerLogProfile.getRecordTime());
                        }

                        mThermalLock.isLocked = false;
                        mThermalLock.startTime = 0;
                    }
                    break;
                case 5:
                    // The async step passes mHighStartPlp here, so the start line carries the
                    // first high record's time.
                    notifyAbnormal(powerLogProfile, "abnormal", false);
                    break;
                case 6:
                    notifyAbnormal(powerLogProfile, "abnormal", true);
                    if (mHighLock != null) {
                        mHighLock.isLocked = false;
                    }
                    if (mLastHighTopApp != null) {
                        mLastHighTopApp.clear();
                    }
                    mLastHighTopApp = null;
                    clearHcoList();
                    if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
                        ShouldUploadNow("abnormal");
                        alertCase(mHighLock.mLockName, mHighLock.startTime, powerLogProfile.getRecordTime());
                    }
                    break;
                case 7:
                    notifyAbnormal(powerLogProfile, "battery", false);
                    if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
                        ShouldUploadNow("battery");
                        alertCase("battery", powerLogProfile.getRecordTime(), -1);
                    }
                    break;
                case 8:
                    // Standby writes two line pairs, one for interrupts and one for kernel
                    // wakelocks.
                    notifyAbnormal(powerLogProfile, "interrupt", false);
                    notifyAbnormal(powerLogProfile, "kwakelock", false);
                    break;
                case 9:
                    notifyAbnormal(powerLogProfile, "interrupt", true);
                    notifyAbnormal(powerLogProfile, "kwakelock", true);
                    if (mStandbyLock != null) {
                        mStandbyLock.isLocked = false;
                    }
                    mStandbyRecordCount = 0;
                    mStandbyLock.startTime = 0;
                    updateLockToPrefs(mStandbyLock, false, "standby", 0);
                    updateStandbyCountToPrefs();
                    // When a warning starts in the same cycle, the end snapshot is kept so
                    // updateWarningKernelWakelockMap can reuse it as the warning's start.
                    if (wa_Flag != 1) {
                        if (mKernelWakelockEndMap != null) 
                            mKernelWakelockEndMap.clear();
                        mKernelWakelockEndMap = null;
                    }
                    break;
            }
        } catch (Exception e) {
	    e.printStackTrace();
	}
    }
		
    /**
     * A screen-on record clears the audio focus package stored when a warning began.
     */
    private void removeAudioFocusPrefIfNeed() {
		boolean needRemove = false;
		if (checkPowerLogProfileList()) {
			List<PowerProfileInfo.PowerLogProfile> tempList = mPowerLogProfileList;
			PowerProfileInfo.PowerLogProfile lastPowerLogProfile = tempList.get(tempList.size() - 1);
			// last power log profile is screen on, remove audio focus preference
			// if need
			needRemove = lastPowerLogProfile.getBrightnessLevelRatio() > 0;
			if (needRemove) {
				String audioFocusPackage = SharedPrefsUtils.getStringPreference(mContext,
						"audio_focus_package", "");
				if (!TextUtils.isEmpty(audioFocusPackage)) {
					if (PwlConst.DEBUG.DBG)
						Log.i("PowerCalculator", "screen on, remove audio_focus_package"
								+ ", audioFocusPackage=" + audioFocusPackage);
					SharedPrefsUtils.removePreference(mContext, "audio_focus_package");
				}
			}
		}
	}
		
    private void resetAbnormalFlags(){
    	wa_Flag = 0;
		 end_wa_Flag = 0;
		 th_Flag = 0;
		 end_th_Flag = 0;
		 usage_Flag = 0;
		 hi_Flag = 0;
		 end_hi_Flag = 0;
		 ba_Flag = 0;
		 
		 st_Flag = 0;
		 end_st_Flag = 0;    	
    }
   
    /**
     * Refreshes the cached battery stats on a fresh single thread and waits up to 15 s. Returns
     * false on timeout; shutdown does not interrupt, so the task keeps running in that case.
     */
    private boolean resetAndGetBatteryStat() throws InterruptedException{
    	ExecutorService mExecService = Executors.newSingleThreadExecutor();
        mExecService.submit(new Callable<Object>() {           
			@Override
			public Object call() throws Exception {
				FactorStorage.getInstance().resetBatteryStatsObj();
				FactorStorage.getInstance().getBatteryStatsObj(mContext);
				return null;
			}
        });
        mExecService.shutdown();             
        return mExecService.awaitTermination(15, TimeUnit.SECONDS);        	
    }
    
    /**
     * Reads key,value entries separated by ; from APP_DIR/files/. Interrupt values are
     * irq:device:per-core counts, kept only when the part count is cores + 2. kwakelock entries
     * split at the last comma, so the name may contain commas, and the value is time:count.
     * Warning values are a single long. An unknown type returns null, and a parse error stops
     * reading but keeps what was read.
     */
    private  <T> HashMap<String, T> restoreUsageMapFromFile(String recordFile, String usageType) {
        HashMap<String, T> outMap = null;
        if (usageType.equals("interrupt")) {
            outMap = new HashMap<String, T>();
        } else if (usageType.equals("kwakelock")) {
            outMap = new HashMap<String, T>();
        } else if (usageType.equals("warning")){
            outMap = new HashMap<String, T>();
        }else {
			return null;
		}
        try {
            File f =  new File(PwlConst.PATHNAME.APP_DIR + "files/", recordFile);
			FileOperateManager fo = FileOperateManager.getFileOperateManager(); 
			FileOperator foSaveFile = fo.getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", recordFile, false);
			String sContent = foSaveFile.readFile();

           String[] usageSplits = sContent.split(";");
            int i = 0;
            while (usageSplits.length > 0 && i < usageSplits.length) {
                String[] recordSplits = usageSplits[i].split(",");
                if (usageType.equals("interrupt")) {
                    int cpuCoreCount = Runtime.getRuntime().availableProcessors();
                    String[] innerRecordSplits = recordSplits[1].split(":");
                    // Example on 4 cores: 6 parts, the last four becoming the per-core counts.
                    if (innerRecordSplits.length == cpuCoreCount + 2) {
                        CPUInterrupt.Record mRecord = new CPUInterrupt.Record(cpuCoreCount);
                        mRecord.irq = innerRecordSplits[0];
                        mRecord.deviceType = innerRecordSplits[1];
                        for (int j = 2; j < innerRecordSplits.length; j++) {
                            mRecord.cpuInterrupts[j - 2] = Long.parseLong(innerRecordSplits[j]);
                        }
                        outMap.put(recordSplits[0], (T)mRecord);
                    }
                } else if (usageType.equals("kwakelock")) {
                	
                	String recordsSubStrs[] = new String[2];
		        	int commaIndex = usageSplits[i].lastIndexOf(",");
		        	recordsSubStrs[0] = usageSplits[i].substring(0, commaIndex);
		        	recordsSubStrs[1] = usageSplits[i].substring(commaIndex + ",".length(), usageSplits[i].length());		        	
                    
                    long mCountTime = Long.parseLong(recordsSubStrs[1].split(":")[0]);
                    int mCountCount = Integer.parseInt(recordsSubStrs[1].split(":")[1]);

                    SamplingTimer mRecord = new SamplingTimer();
                    mRecord.mCurrentReportedTotalTime = mCountTime;
                    mRecord.mCurrentReportedCount = mCountCount;

                    outMap.put(recordsSubStrs[0], (T)mRecord);
                } else if (usageType.equals("warning")) {
                    long content = Long.parseLong(recordSplits[1]);
                    outMap.put(recordSplits[0], (T)Long.valueOf(content));
                } else {
                    break;
                }
                i++;
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "restoreUsageMapFromFile Exception:", e);
        }
        return outMap;
    }
    
    /**
     * Writes every entry as key,value; using each value's toString, the form
     * restoreUsageMapFromFile reads back.
     */
    private void saveUsageMapToFile(Map usageMap, String recordFile) {
    	Log.d("PowerCalculator", "saveUsageMapToFile ");
    	
        try {
            File f =  new File(PwlConst.PATHNAME.APP_DIR + "files/", recordFile);
            if (!f.exists()) {
                f.createNewFile();
            }
			FileOperateManager fo = FileOperateManager.getFileOperateManager(); 
			FileOperator fop = fo.getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", recordFile, false);

            Set<String> usageSet = usageMap.keySet();
            StringBuilder usageBuilder = new StringBuilder();
            for (String key : usageSet) {
            	String usage = usageMap.get(key).toString();	
            	StringBuilder recordBuilder = new StringBuilder();
            	recordBuilder.append(key)
    			.append(",").append(usage).append(";");
        		 usageBuilder.append(recordBuilder.toString());             	
            }
             fop.writeFile(usageBuilder.toString());
             fop.flushWriteBuffer();
             fop.finishWriteFile();
        } catch (Exception e) {
            Log.e("PowerCalculator", "saveUsageMapToFile Exception:", e);
        }
    }
	 
    /**
     * Counts one more standby record. If the lock is free, this record takes it, snapshots
     * interrupts and kernel wakelocks, and writes both to recovery files so a restart keeps the
     * baseline. The count is persisted on every call.
     */
    private void setStandbyState(PowerProfileInfo.PowerLogProfile powerLogProfile) {
        if (mStandbyLock == null) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "mStandbyLock is null, init a new one");
            mStandbyLock = new PowerProfileInfo.Locks(false, "standby", powerLogProfile.getRecordTime());
            updateLockToPrefs(mStandbyLock, false, "standby", powerLogProfile.getRecordTime());
        }

        if (!mStandbyLock.isLocked) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "setStandbyState: STANDBY");
            mStandbyLock.isLocked = true;
            mStandbyLock.mLockName = "standby";
            mStandbyLock.startTime = powerLogProfile.getRecordTime();
            mCpuInterruptStartMap = CPUInterrupt.getCPUInterrupt();
            mStandbyKWStartMap = KernelWakeLock.getKernelWakelock(mContext);
            saveUsageMapToFile(mStandbyKWStartMap, PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE);
            saveUsageMapToFile(mCpuInterruptStartMap, PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE);
            
            updateLockToPrefs(mStandbyLock,mStandbyLock.mLockName);
        } else {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "no need to add standby case, not at the end");
        }
        mStandbyRecordCount++;
        updateStandbyCountToPrefs();
        
        Log.i("PowerCalculator", "setStandbyState: " + mStandbyRecordCount);
    }
    
    /**
     * Starts or extends a warning. While the lock is free it only raises wa_Flag and forces any
     * open standby to report; performNotify(1) takes the lock later. While the lock is held, this
     * record's GPS time is added to it. Every call counts toward the ten-record end in
     * checkWarningEndRecord.
     */
    private void setWarningState(PowerProfileInfo.PowerLogProfile powerLogProfile) {
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "setWarningState");

        if (mWarningLock == null) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "mWarningLock is null, init a new one");
            mWarningLock = new PowerProfileInfo.WarningLocks(false, "warning", powerLogProfile.getRecordTime());
            updateLockToPrefs(mWarningLock, false, "warning", powerLogProfile.getRecordTime());
        }

        if (!mWarningLock.isLocked) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "setWarningState: WARNING");
 
            mWarningLock.mLockName = "warning";
            wa_Flag = 1; 
			updateLockToPrefs(mWarningLock,mWarningLock.mLockName);
			checkStandbyEndRecord(true);
        } else {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "no need to add warning case, not at the end");
            int gpsTimeCur = mWarningLock.getGPSTime();
            int gpsTime = powerLogProfile.getGPSTotalTime();
            mWarningLock.setGPSTime(gpsTimeCur + gpsTime);  
            
            if (PwlConst.DEBUG.DBG)
            	Log.i("PowerCalculator", "still warning, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());
        }
        mWarningRecordCount++;
    }
    
    /**
     * Sorts by total interrupts, largest first.
     */
    private List<Map.Entry<String, CPUInterrupt.Record>> sortCpuInterrupt (Map<String, CPUInterrupt.Record> map) {
    	// 將value放到List排序
        List<Map.Entry<String, CPUInterrupt.Record>> list = new ArrayList<Map.Entry<String, CPUInterrupt.Record>>(map.size());
        list.addAll(map.entrySet());
        // 呼叫 sort 函式來排序
        Collections.sort(list, new Comparator<Map.Entry<String, CPUInterrupt.Record>>() {
            @Override
            public int compare(Map.Entry<String, CPUInterrupt.Record> o1, Map.Entry<String, CPUInterrupt.Record> o2) {
                if (o1.getValue().getTotalInterrupts() < o2.getValue().getTotalInterrupts()) {
                    return 1;
                } else if (o1.getValue().getTotalInterrupts() > o2.getValue().getTotalInterrupts()) {
                    return -1;
                }
                return 0;
            }
        });

        // 排序後
        for (int i = 0; i < map.size(); i++) {
            if (PwlConst.DEBUG.DBG) Log.i("PowerCalculator", "sortCpuInterrupt: " + list.get(i).getKey() + " => " + list.get(i).getValue());
        }
        return list;
    }

    /**
     * Sorts by reported time for [kwt] or by count for [kwc], largest first; any other type gives
     * null.
     */
    private List<Map.Entry<String, SamplingTimer>> sortKernelWakelockUsageByType(
            final String type, Map<String, SamplingTimer> map) {

        if(!"[kwt]".equals(type) && !"[kwc]".equals(type)) return null;

        List<Map.Entry<String, SamplingTimer>> list_Data =
                new ArrayList<Map.Entry<String, SamplingTimer>>(map.size());
        list_Data.addAll(map.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, SamplingTimer>>() {
            public int compare(Map.Entry<String, SamplingTimer> obj1,
                               Map.Entry<String, SamplingTimer> obj2) {

                if("[kwt]".equals(type)) {
                    if (obj1.getValue().mCurrentReportedTotalTime < obj2
                            .getValue().mCurrentReportedTotalTime) {
                        return 1;
                    } else if (obj1.getValue().mCurrentReportedTotalTime > obj2
                            .getValue().mCurrentReportedTotalTime) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (obj1.getValue().mCurrentReportedCount < obj2
                            .getValue().mCurrentReportedCount) {
                        return 1;
                    } else if (obj1.getValue().mCurrentReportedCount > obj2
                            .getValue().mCurrentReportedCount) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        for (int i = 0; i < map.size(); i++) {
            if (PwlConst.DEBUG.DBG) {
                Log.i("PowerCalculator", "sortKernelWakelockUsageByType: " + list_Data.get(i).getKey() + " => "
                        + list_Data.get(i).getValue());
            }
        }
        return list_Data;
    }

    /**
     * Returns the entries sorted by value, largest first.
     */
    private ArrayList<Map.Entry<String, Long>> sortMap(HashMap<String, Long> map) {
        List<Map.Entry<String, Long>> list_Data = new ArrayList<Map.Entry<String, Long>>(
                map.size());
        list_Data.addAll(map.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> obj1, Map.Entry<String, Long> obj2) {
                if (obj1.getValue() < obj2.getValue()) {
                    return 1;
                } else if (obj1.getValue() > obj2.getValue()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < map.size(); i++) {
            if (PwlConst.DEBUG.DBG) {
                Log.i("PowerCalculator", "sortMapByValue: " + list_Data.get(i).getKey() + " => "
                        + list_Data.get(i).getValue());
            }
        }
        return (ArrayList<Map.Entry<String, Long>>) list_Data;
    }

    /**
     * Returns the keys sorted by value, largest first.
     */
    private List<String> sortMapByValue(HashMap<String, Long> map) {
        List<Map.Entry<String, Long>> list_Data = new ArrayList<Map.Entry<String, Long>>(
                map.size());
        list_Data.addAll(map.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> obj1, Map.Entry<String, Long> obj2) {
                if (obj1.getValue() < obj2.getValue()) {
                    return 1;
                } else if (obj1.getValue() > obj2.getValue()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        List<String> list = new ArrayList<String>(map.size());
        for (int i = 0; i < map.size(); i++) {
            list.add(i, list_Data.get(i).getKey());
            if (PwlConst.DEBUG.DBG) {
                Log.i("PowerCalculator", "sortMapByValue: " + list_Data.get(i).getKey() + " => "
                        + list_Data.get(i).getValue());
            }
        }
        return list;
    }

    /**
     * Clears all episode state through stopMontiorThread, then schedules LogThread 180 s from now;
     * the LogThread object is built once and reused. The sleep baseline is reset so the first
     * record counts sleep from here, and the radio baselines are reset on the serial executor.
     */
    private void startMontiorThread() {
        stopMontiorThread();
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "startMontiorThread");
        }
        if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
            mHasPowerAbnormalIssue = false;
            mHasPowerAbnormalType = null;
        }

        if (mPowerCalculatorLog == null) {
            mPowerCalculatorLog = new LogThread(recordUpdateHandler,
                    180000);
        }
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "startMontiorThread time: " + System.currentTimeMillis());
        }

        recordUpdateHandler.postDelayed(mPowerCalculatorLog, 180000L);

        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "reset sleep time");
        }
        getAndResetLastSleepTime();
        if (mContext != null) {
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        updateDataTimeInfo(true);
                        FactorStorage.getInstance().resetBatteryStatsObj();
                        markDeviceIdle(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * True when the two kept records differ in charging (plug value 1 or 2) or in screen on/off.
     * False with fewer than two records.
     */
    private boolean statusChange() {
        boolean diff = false;
        if (mPowerLogProfileList != null && mPowerLogProfileList.size() > 1) {
            PowerProfileInfo.PowerLogProfile last = mPowerLogProfileList.get(mPowerLogProfileList
                    .size() - 1);
            PowerProfileInfo.PowerLogProfile preLast = mPowerLogProfileList
                    .get(mPowerLogProfileList.size() - 2);
            boolean brightLast = last.getBrightnessLevelRatio() > 0;
            boolean brightpreLast = preLast.getBrightnessLevelRatio() > 0;
            if (isCharging(last.getBatteryPluggedStatus()) != isCharging(preLast
                    .getBatteryPluggedStatus())) {
                diff = true;
            } else if (brightLast != brightpreLast) {
                diff = true;
            }
        }
        return diff;
    }

    /**
     * Drops every lock, stops the timer, discards the profile list and high-consumption samples,
     * clears the flags and stops system logging. Counters and preferences are left alone.
     */
    private void stopMontiorThread() {
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "stopMontiorThread");
        }
        mWarningLock = null;
        mThermalLock = null;
        mHighLock = null;
        mUsageDetailLock = null;
        mStandbyLock = null;

        if (mPowerCalculatorLog != null) {
            recordUpdateHandler.removeCallbacks(mPowerCalculatorLog);
        }
        if (mPowerLogProfileList != null) {
            mPowerLogProfileList.clear();
            mPowerLogProfileList = null;
        }
        if (mHighConsumObjList != null) {
            mHighConsumObjList.clear();
            mHighConsumObjList = null;
        }
        resetAbnormalFlags();
        bCpuTopCommand = true;
        if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
            mHasPowerAbnormalIssue = false;
            mHasPowerAbnormalType = null;
        }

        mDataTimeInfoObj = null;
        PwlSystemLogger.getInstance().stopLogging();
    }

    /**
     * Builds a BatteryStatsHelper, then clears and refreshes its stats for all user profiles on
     * its own thread. The caller does not wait for it.
     */
    private void testGetBatteryStat(){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                BatteryStatsHelper statsHelper = new BatteryStatsHelper(mContext);
                UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
                statsHelper.create((Bundle) null);
                statsHelper.clearStats();
                statsHelper.refreshStats(BatteryStats.STATS_SINCE_CHARGED, um.getUserProfiles());
                return null;
            }
        });
        executorService.shutdown();
    }

    /**
     * Counts each package in the top-stack list except the first entry and any name containing
     * launcher.
     */
    private void topApCounter(List<String> topApplication) {
        if(mTopApCountMap == null){
            mTopApCountMap = new HashMap<String, Long>();
        }

        try {
            long topCount = 0;
            // index 0 is skipped
            for (int i = 1; i < topApplication.size(); i++) {
                String pkg  = topApplication.get(i);
                if(pkg.contains("launcher")){
                    continue;
                }

                if (mTopApCountMap.get(pkg) != null) {
                    topCount = mTopApCountMap.get(pkg);
                } else {
                    topCount = 0;//default
                }
                Log.d("PowerCalculator", "topApCounter " + pkg);
                topCount = topCount+1;
                mTopApCountMap.put(pkg, topCount);
            }
        } catch (Exception e) {
            Log.e("PowerCalculator","TopApCount Exception");
            e.printStackTrace();
        }
    }

    private void updateAll() {
        try {
            topApCounter(FactorStorage.getInstance().getAndRefreshTopStackApp(false, true));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * In debug mode 0, a charging or screen change writes battery and data usage with the previous
     * record's charging state and restarts the counter. Otherwise usage is written once 1800 s of
     * record time accumulate: the call that sets the counter to 0 is followed by ten 180 s
     * records. In any other debug mode usage is written on every call. Nonzero throughput marks
     * that data kind for update first.
     */
    private void updateDataBattery(){
        int debugMode = new DebugMode().getDebugMode();
        if (debugMode == 0 && statusChange() == true) {
            // charging or screen state changed, write log
            boolean isCharging = isCharging(mPowerLogProfileList.get(mPowerLogProfileList.size()-2).getBatteryPluggedStatus());
            DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(isCharging);
            DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();
            mRecordDataBatteryElapseTime = -1;
        }

        if (checkPowerLogProfileList() == true) {
            PowerProfileInfo.PowerLogProfile mPowerLogProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
            Date nowDate = new Date(mPowerLogProfile.getRecordTime());

            if (mPowerLogProfile.getWifiThroughput() != 0) {
                DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("WIFI", true);
            }

            if (mPowerLogProfile.getMobileThroughput() != 0) {
                DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("MOBILE", true);
            }
            DataBatteryUsageRecord.getInstance(mContext).updateDataBatteryUsageRecord(mSimpleDateFormat.format(nowDate));

            if (debugMode == 0) {
                if (mRecordDataBatteryElapseTime == -1) {
                    mRecordDataBatteryElapseTime = 0;
                } else {
                    mRecordDataBatteryElapseTime += mPowerLogProfile.getElapsedTime();
                }

                if (mRecordDataBatteryElapseTime >= 1800) {
                    DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(
                            isCharging(mPowerLogProfile.getBatteryPluggedStatus()));
                    DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();
                    mRecordDataBatteryElapseTime = -1;
                }
            } else {
                DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(false);
                DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();
            }
        }
    }

    /**
     * Reads since-charged radio times from BatteryStats, in microseconds, and divides them to
     * milliseconds. With reset the reported values are zeroed; otherwise each is the growth since
     * the last call. Example: a connection type at 50000 then 62000 reports 12000. The baselines
     * move at the end of the try, so after an exception they keep their old values.
     */
    private void updateDataTimeInfo(boolean reset) {
        if(mDataTimeInfoObj == null){
            mDataTimeInfoObj = new PowerProfileInfo.DataTimeInfoObj();
        }
        long elapseRealTime = 0;
        long elapseSinceMark = 0;
        long signalScanningTime = 0;
        long[] diffConnectionTypeTime;
        long[] diffSignalStrengthTime;
        long[] connectionTypeTime = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
        long[] signalStrengthTime = new long[5];

        try {
            BatteryStats dataTimeInfo = FactorStorage.getInstance().getBatteryStatsObj(mContext);
            elapseRealTime = SystemClock.elapsedRealtime() * 1000;
            elapseSinceMark = dataTimeInfo.getBatteryRealtime(elapseRealTime);
            signalScanningTime = dataTimeInfo.getPhoneSignalScanningTime(elapseSinceMark,
                    BatteryStats.STATS_SINCE_CHARGED) / 1000;
            for (int i = 0; i < PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length; i++) {
                connectionTypeTime[i] = dataTimeInfo.getPhoneDataConnectionTime(i, elapseSinceMark,
                        BatteryStats.STATS_SINCE_CHARGED) / 1000;
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "updateDataTimeInfo connectionTypeTime " + i + " :"
                            + connectionTypeTime[i]);
                }
            }
            for (int i = 0; i < 5; i++) {
                signalStrengthTime[i] = dataTimeInfo.getPhoneSignalStrengthTime(i, elapseSinceMark,
                        BatteryStats.STATS_SINCE_CHARGED) / 1000;
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "updateDataTimeInfo signalStrengthTime " + i + " :"
                            + signalStrengthTime[i]);
                }
            }

            if (mDataTimeInfoObj.mTelephonyManager == null) {
                mDataTimeInfoObj.mTelephonyManager = mTelephonyManager;
            }

            mDataTimeInfoObj.airplaneMode = Global.getInt(mContext.getContentResolver(),
                    Global.AIRPLANE_MODE_ON, 0) != 0;
            if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                mDataTimeInfoObj.simReady = true;
            } else {
                mDataTimeInfoObj.simReady = false;
            }

            if (reset == true) {
                mDataTimeInfoObj.connection_type_time = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
                mDataTimeInfoObj.signal_strength_time = new long[5];
                mDataTimeInfoObj.signal_scanning_time = 0;
            } else {
                diffConnectionTypeTime = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
                diffSignalStrengthTime = new long[5];

                for (int i = 0; i < diffConnectionTypeTime.length; i++) {
                    diffConnectionTypeTime[i] = connectionTypeTime[i]
                            - mConnectionTypeTime[i];
                    if (PwlConst.DEBUG.DBG) {
                        Log.d("PowerCalculator", "updateDataTimeInfo diffConnectionTypeTime " + i + " :"
                                + diffConnectionTypeTime[i]);
                    }
                    mDataTimeInfoObj.connection_type_time[i] = diffConnectionTypeTime[i];
                }

                for (int i = 0; i < diffSignalStrengthTime.length; i++) {
                    diffSignalStrengthTime[i] = signalStrengthTime[i]
                            - mSignalStrengthTime[i];
                    if (PwlConst.DEBUG.DBG) {
                        Log.d("PowerCalculator", "updateDataTimeInfo diffSignalStrengthTime " + i + " :"
                                + diffSignalStrengthTime[i]);
                    }
                    mDataTimeInfoObj.signal_strength_time[i] = diffSignalStrengthTime[i];
                }

                mDataTimeInfoObj.signal_scanning_time = signalScanningTime - mSingnalScanningTime;
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "updateDataTimeInfo diffScanningTime: "
                            + mDataTimeInfoObj.signal_scanning_time);
                }
            }
            mSingnalScanningTime = signalScanningTime;
            for (int i = 0; i < signalStrengthTime.length; i++) {
                mSignalStrengthTime[i] = signalStrengthTime[i];
            }
            for (int i = 0; i < connectionTypeTime.length; i++) {
                mConnectionTypeTime[i] = connectionTypeTime[i];
            }
        } catch (Exception e) {
            Log.e("PowerCalculator","updateDataTimeInfo Exception");
            e.printStackTrace();
        }
    }

    /**
     * Takes the pending alarm diff once; it is cleared even when nothing is written. A line is
     * written when the state changed, the screen is off on battery, or only one record exists. The
     * line is the record time followed by each listed package's entries, keyed pkg@version and
     * separated by commas.
     */
    private void updateDetailAlarm() {
        if (checkPowerLogProfileList() == false) {
            return;
        }

        Map alarmData = FactorStorage.getInstance().getDiffAlarmRecord();
        if(alarmData == null){
            return;
        }

        FactorStorage.getInstance().setDiffAlarmRecord(null);
        PowerProfileInfo.PowerLogProfile logProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);

        if (statusChange() || (logProfile.getBrightnessLevelRatio() == 0f && !isCharging(logProfile.getBatteryPluggedStatus())) ||
                (mPowerLogProfileList != null && mPowerLogProfileList.size() == 1)) {
            String alarmTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(logProfile.getRecordTime()));

            String[] pkgListTag = mContext.getResources().getStringArray(R.array.alarm_detail_package);
            String detailAlarm = "";
            for (String pkgName : pkgListTag) {
                String version = PwlUtils.getVersionByPkg(mContext, pkgName);
                String key = pkgName+'@'+version;
                String tmp = AlarmRecord.getStringByPkg(alarmData, key, true);

                if (!TextUtils.isEmpty(tmp)) {
                    detailAlarm+=tmp;
                    detailAlarm+=',';
                }
            }

            if (!TextUtils.isEmpty(detailAlarm)) {
                detailAlarm = detailAlarm.substring(0,detailAlarm.length()-1);
                detailAlarm+='\n';
                detailAlarm = alarmTime + "," + detailAlarm;
                String fileName = PwlConst.FILENAME.DETAIL_ALARM;
                String filePath = PwlConst.PATHNAME.APP_DIR + "files/";
                PwlUtils.writeToFile(filePath, fileName, true, detailAlarm);
            }
        }
    }

    /**
     * Sends the four notice counts when the float view service exists.
     */
    private void updateFloatView() {
        if(FloatViewService.getInstance()!=null) {
            if (PwlConst.DEBUG.DBG) {
                Log.d("PowerCalculator", "updateFloatView");
            }
            Intent intent = new Intent();
            intent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT");
            intent.putExtra("warning", mWarningCount);
            intent.putExtra("thermal", mThermalCount);
            intent.putExtra("battery", mBatteryDropCount);
            intent.putExtra("abnormal", mHighConsumptionCount);
            mContext.sendBroadcast(intent);
        }
    }

	private void updateHcoList(PowerProfileInfo.HighConsumObj higtConsumObj) {
		if (mHighConsumObjList == null)
			mHighConsumObjList = new ArrayList<PowerProfileInfo.HighConsumObj>();

		/* Keep at most four objects, dropping the oldest one. */
		if (mHighConsumObjList.size() == 4) {
			mHighConsumObjList.get(0);
			mHighConsumObjList.remove(0);
		}
		mHighConsumObjList.add(higtConsumObj);
	}

	/**
	 * Merges the top apps of all kept samples into mLastHighTopApp without duplicates, in
	 * first-seen order.
	 */
	private void updateLastHighTop() {
		if (mLastHighTopApp == null)
			mLastHighTopApp = new ArrayList<String>();

		for (int objIndex = 0; objIndex < mHighConsumObjList.size(); objIndex++) {
			PowerProfileInfo.HighConsumObj tmpObj = mHighConsumObjList.get(objIndex);
			for (int topIndex = 0; topIndex < tmpObj.topAps.size(); topIndex++) {
				if (!mLastHighTopApp.contains(tmpObj.topAps.get(topIndex))) {
					mLastHighTopApp.add(tmpObj.topAps.get(topIndex));
				}
			}
		}
	}

	/**
	 * The string is rebuilt each cycle against mLastRecordGPSUsageInfos, which moves only at a
	 * flush. It therefore always covers everything since the last write, and only its latest
	 * version gets written.
	 */
	private void updateLocatingApp() {
		DurationApps durationApps = new DurationApps(mContext);
		SparseArray<DurationApps.GPSUsageInfo> gpsUsageInfos = durationApps
				.getLocatingApps();

		/* On status change, flush the pending GPS usage log. */
		if (statusChange()) {
			durationApps.writeLocatingApps(mLastTimesGPSUsageInfosStr);
			mLastTimesGPSUsageInfosStr = "";
			mLastRecordGPSElapseTime = -1;
			mLastRecordGPSUsageInfos = mLastTimesGPSUsageInfos;
		}

		if (checkPowerLogProfileList()) {
			PowerProfileInfo.PowerLogProfile objProfile = mPowerLogProfileList
					.get(mPowerLogProfileList.size() - 1);

			/*
			 * Pass in the record time of the last PowerLog record.
			 */
			Date date = new Date(objProfile.getRecordTime());
			mLastTimesGPSUsageInfosStr = durationApps.getLocatingAppsString(
					durationApps.diffLocatingApps(gpsUsageInfos,
							mLastRecordGPSUsageInfos), mSimpleDateFormat
							.format(date));
			mLastTimesGPSUsageInfos = gpsUsageInfos;

			/*
			 * Accumulate the elapsed time since the last record. Once it
			 * reaches the interval, write the GPS usage log.
			 */
			if (mLastRecordGPSElapseTime == -1)
				mLastRecordGPSElapseTime = 0;
			else
				mLastRecordGPSElapseTime += objProfile.getElapsedTime();

			// 1800 s of record time is ten 180 s records after the one that set the counter to 0.
			if (mLastRecordGPSElapseTime >= 1800) {
				durationApps.writeLocatingApps(mLastTimesGPSUsageInfosStr);
				mLastTimesGPSUsageInfosStr = "";
				mLastRecordGPSElapseTime = -1;
				mLastRecordGPSUsageInfos = mLastTimesGPSUsageInfos;
			}
		}
	}

	/**
	 * The three updateLockToPrefs overloads write one shared set of keys, so the warning and
	 * standby locks overwrite each other's stored time, state and name. The object field is set
	 * even if the preferences write fails.
	 */
	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, long time) {
		try {
			objLock.startTime = time;
			if (mPreference == null) {
				mPreference = mContext.getSharedPreferences(
						"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
			}
			if (mPreference != null) {
				Editor editor = mPreference.edit();
				editor.putLong("PREF_LOCK_TIME_KEY", time);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "updateLockToPrefs(time) err");
			e.printStackTrace();
		}
	}

	/**
	 * Names other than warning and standby leave the stored name key unchanged.
	 */
	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, String name) {
		try {
			objLock.mLockName = name;
			if (mPreference == null) {
				mPreference = mContext.getSharedPreferences(
						"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
			}
			if (mPreference != null) {
				Editor editor = mPreference.edit();
				if (name.equals("warning"))
					editor.putInt("PREF_LOCK_NAME_KEY", 1);
				else if (name
						.equals("standby"))
					editor.putInt("PREF_LOCK_NAME_KEY", 2);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "updateLockToPrefs(name) err");
			e.printStackTrace();
		}
	}

	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, boolean isLocked) {
		try {
			objLock.isLocked = isLocked;
			if (mPreference == null) {
				mPreference = mContext.getSharedPreferences(
						"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
			}
			if (mPreference != null) {
				Editor editor = mPreference.edit();
				editor.putInt("PREF_LOCK_SATE_KEY",
						isLocked == false ? 0 : 1);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "updateLockToPrefs(state) err");
			e.printStackTrace();
		}
	}

	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, boolean isLocked,
			String name, long time) {
		updateLockToPrefs(objLock, isLocked);
		updateLockToPrefs(objLock, name);
		updateLockToPrefs(objLock, time);
	}

    /**
     * Builds one record. It returns early when disabled, after finalCheck, when under three
     * minutes have passed, or when the battery stats refresh fails; a gap of a day or more only
     * moves the baselines. Under mPerformNotifyLock it gathers the factors, appends the record,
     * runs the high-consumption checks and, on battery with tag 1, the warning, standby and
     * thermal checks, writes the table and moves the baselines. Notices and slower bookkeeping
     * follow on the serial executor.
     */
    private void updateProfileTable() {
        if (this.mRuntimeCalTag == 0) {
            return;
        }

        synchronized(mPerformNotifyLock){
            if (this.isFinalChecked) {
                Log.i("PowerCalculator", "after final check, skip");
                return;
            }

            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - this.mLastRecordTime;
            long currentSysElapseTime = SystemClock.elapsedRealtime();

            // A gap of 24 hours or more restarts measurement from now without writing a record.
            if (elapsedTime >= 24*60*60*1000){
                Log.i("PowerCalculator", "elapsed time more than 1 day, should not record");
                this.mLastRecordTime = currentTime;
                this.mLastSysElapseTime = currentSysElapseTime;
                return;
            }

            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "currentTime: " + currentTime);
                Log.d("PowerCalculator", "mLastRecordTime: " + this.mLastRecordTime);
                Log.d("PowerCalculator", "elapsedTime: " + elapsedTime);
                Log.d("PowerCalculator", "CALCULATOR_PERIOD: 180000");
            }

            // A negative gap, from the clock moving back, falls through and is recorded; only a
            // positive gap under 180 s is skipped.
            if (elapsedTime > 0 && elapsedTime < 180000L){
                if (PwlConst.DEBUG.DBG){
                    Log.d("PowerCalculator", "less than 3 min, no need to record");
                }
                return;
            }

            if (elapsedTime < 0) {
                Log.i("PowerCalculator", "Time has been modified !!!!!!!");
            }

            if (mWakeLock == null && mContext != null) {
                final PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
                if (pm!= null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"PowerLog.PowerCalculator");
                }
            }

            if (mWakeLock != null) {
                if (PwlConst.DEBUG.DBG){
                    Log.d("PowerCalculator", "acquire partial wake lock.");
                }
                mWakeLock.acquire();
            }

            if(PwlConst.DEBUG.DBG) Log.i("PowerCalculator","PowerCalculator LogThread() SEND NOTIFY_RECORD_SENSOR_TEMP");
            Message msg = new Message();
            msg.what = 2001;
            EventRecord.getInstance().getEventRecordHandler().sendMessage(msg);

            boolean result = false;
            try {
                // Blocks up to 15 s for fresh battery stats. The debug line records only changes
                // between success and failure.
                result = this.resetAndGetBatteryStat();
                if (mLastBSResult != result){
                    String resultName = result ? "success" : "fail";

                    PwlUtils.writeDebugLog(DeviceFiles.getTimeMinuteString() + "," + "bs" + "," + resultName);
                }
                mLastBSResult = result;
            }catch (Exception e){
                e.printStackTrace();
                result = false;
            }

            // On failure the wake lock is released and no baseline moves, so the next run measures
            // from the same last record time.
            if (!result){
                try {
                    this.testGetBatteryStat();

                    if (mWakeLock != null){
                        if (PwlConst.DEBUG.DBG){
                            Log.i("PowerCalculator", "release partial wake lock.");
                        }
                        mWakeLock.setReferenceCounted(false);
                        if (mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return;
            }

            // reset those flag, which use for abnormal issues
            this.resetAbnormalFlags();

            // if result are all good, we start check all needed raw factor.
            currentTime = System.currentTimeMillis();
            // The gap is in whole seconds, the same unit as sleep time and record elapsed time.
            elapsedTime = (currentTime - this.mLastRecordTime)/1000;
            currentSysElapseTime = SystemClock.elapsedRealtime();
            long lastSysElapseTime = this.mLastSysElapseTime;
            long lastSleepTime = this.getAndResetLastSleepTime();
            // A result of -1 is retried once after 500 ms.
            if (lastSleepTime == -1) {
                //try again after 500 ms
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e("PowerCalculator", "thread sleep err 2");
                }
                lastSleepTime = this.getAndResetLastSleepTime();
            }
            float brightnessLevelRatio = FactorStorage.getInstance().getAndRefreshBrightnessLevelRatio();
            float mainCpuTemperature = FactorStorage.getInstance().getAndRefreshMainCpuTemperatureAvg();
            float subCpuTemperature = FactorStorage.getInstance().getAndRefreshSubCpuTemperatureAvg();
            float batteryTemperature = FactorStorage.getInstance().getAndRefreshBatteryTemperatureAvg();
            String lockName = "";
            // Records with any sleep carry mLastLockName as their lock name; fully awake records
            // get an empty one.
            if (lastSleepTime > 0){
                lockName = this.mLastLockName;
            }
            boolean everPluged = FactorStorage.getInstance().isEverPluged();
            long wifiThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("WIFI");
            long mobileThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("MOBILE");
            long wifiThroughputDiff = DataBatteryUsageRecord.getInstance(mContext).getTotalBytesDiff("WIFI", this.mLastWifiThroughput, wifiThroughput);
            long mobileThroughputDiff = DataBatteryUsageRecord.getInstance(mContext).getTotalBytesDiff("MOBILE", this.mLastMobileThroughput, mobileThroughput);
            new Date(currentTime);

            int currentBatteryLevel=getBatteryLevel();

            if (mPreference == null){
                mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
            }

            if (mPreference != null){
                SharedPreferences.Editor editor = mPreference.edit();
                // The current level is persisted before the record is built.
                editor.putInt("PREF_LAST_BATTERY_LEVEL_KEY", currentBatteryLevel);
                editor.commit();
            }

            int lastBatteryLevel = this.mLastBatteryLevel;

            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "LastBatteryLevel: " + this.mLastBatteryLevel);
            }
            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "currentBatteryLevel: " + currentBatteryLevel);
            }

            float batteryAvgCurrent = FactorStorage.getInstance().getAndRefreshBatteryCurrentAvg();
            // Consumption is the estimated sleep cost plus the average current times the awake
            // minutes divided by 60. Example: 180 s with no sleep at an average of 300 gives
            // 300/60 × 3 = 15.0. Both parts are rounded to two places.
            float ConsumptionBeforeSleep = getSleepConsumption(lastSleepTime);

            float activeAvgCurrent = batteryAvgCurrent / 60.0f;
            float noSleepTime = (float) elapsedTime - lastSleepTime;
            float activeTimeCount = noSleepTime / 60.0f;

            float alreadyCount = activeAvgCurrent * activeTimeCount;
            float Consumption = ConsumptionBeforeSleep + alreadyCount;
            Consumption=PwlUtils.getRoundedFloat(Consumption,2);

            ConsumptionBeforeSleep = PwlUtils.getRoundedFloat(ConsumptionBeforeSleep,2);

            int nowStatus=FactorStorage.getInstance().getBatteryPluggedStatus();
            // The last argument is the elapsed-realtime gap in milliseconds, which isTimeChange
            // compares with the wall-clock gap.
            PowerProfileInfo.PowerLogProfile plp = new PowerProfileInfo.PowerLogProfile(
                    currentTime
                    , elapsedTime
                    , brightnessLevelRatio
                    , mainCpuTemperature
                    , batteryTemperature
                    , lockName
                    , lastSleepTime
                    , wifiThroughputDiff
                    , mobileThroughputDiff
                    , Consumption
                    , ConsumptionBeforeSleep
                    , everPluged
                    , nowStatus
                    , currentSysElapseTime-lastSysElapseTime
            );

            plp.setSubCpuTemperature(subCpuTemperature);
            plp.setCallState(FactorStorage.getInstance().getCallState());
            plp.setIdleState(FactorStorage.getInstance().getIdleState());
            plp.setBatteryLevel(currentBatteryLevel);
            plp.setPowerSavingState(FactorStorage.getInstance().getPowerSavingState());

            // This record's alarm wakeups are the growth between the stored alarm dump and a fresh
            // one. The fresh dump becomes the new baseline, and the diff is also kept for
            // updateDetailAlarm.
            Map currentAlarmRecord = FactorStorage.getInstance().getAlarmRecord();
            Map newAlarmRecord = AlarmRecord.getAlarmDumpInfo(mContext);
            Map diffAlarmRecord = AlarmRecord.getDiffRecords(currentAlarmRecord, newAlarmRecord);

            if (PwlConst.DEBUG.DBG){
                AlarmRecord.writeLog(newAlarmRecord,"all");
                AlarmRecord.writeLog(diffAlarmRecord,"diff");
            }

            FactorStorage.getInstance().setAlarmRecord(newAlarmRecord);

            plp.setWakeupList(AlarmRecord.getAlarmList(AlarmRecord.updateTable(FileOperateManager.getFileOperateManager()
                    .getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/"
                            ,PwlConst.FILENAME.WAKEUP_APP_INDEX_TABLE_NAME
                            ,true), diffAlarmRecord), diffAlarmRecord));

            FactorStorage.getInstance().setDiffAlarmRecord(diffAlarmRecord);

            long memory = PwlUtils.getMemoryUsed(mContext);

            if (PwlConst.DEBUG.DBG){
                Log.i("PowerCalculator", "memoryUsed: " + memory);
            }

            plp.setUsedMemory(memory);

            // GPS time is read here and reset after the record is written, so each record carries
            // only its own period.
            PowerProfileInfo.GPSState gpsState = FactorStorage.getInstance().getGPSState();

            if (gpsState != null){
                gpsState.setStatus(""+ Settings.Secure.getInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE,Settings.Secure.LOCATION_MODE_OFF));
                plp.setGPSStatus(gpsState.getStatus());
                plp.setGPSTotalTime(gpsState.getTotalTime());
            }

            plp.setStateWlan(FactorStorage.getInstance().getStateWlan());
            plp.setStateMobile(FactorStorage.getInstance().getStateMobile());
            plp.setStateCall(FactorStorage.getInstance().getStateCall());

            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            int btStatus = 0;
            if ( btAdapter != null ) {
                btStatus = btAdapter.isEnabled() ? 1:0;
            }
            plp.setBTStatus("B" + btStatus);

            if (mWifiSoftAp != null) {
                plp.setWifiHotSpotConnections(mWifiSoftAp.getWifiApClients());
            }

            // Change counts are read and reset together, which makes them per-record.
            plp.setMobileConnectChangeCount(FactorStorage.getInstance().getMobileConnectChangeCount());
            FactorStorage.getInstance().resetMobileConnectChangeCount();

            plp.setWifiConnectChangeCount(FactorStorage.getInstance().getWifiConnectChangeCount());
            FactorStorage.getInstance().resetWifiConnectChangeCount();

            plp.setBtPairedDeviceCount(this.getBtPairedDeviceCount());

            plp.setDataTimeInfoChange(this.mDataTimeInfoObj);

            if (this.mPowerLogProfileList == null){
                this.mPowerLogProfileList = new ArrayList<PowerProfileInfo.PowerLogProfile>();
            }

            // A temperature read as 0 is replaced by the previous record's value.
            if (this.mPowerLogProfileList.size() > 0){
                if (plp.getBatteryTemperature() == 0){
                   plp.setBatteryTemperature(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1).getBatteryTemperature());
                }

                if (plp.getMainCpuTemperature() == 0){
                    plp.setMainCpuTemperature(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1).getMainCpuTemperature());
                }

                if (plp.getSubCpuTemperature() == 0){
                    plp.setSubCpuTemperature(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1).getSubCpuTemperature());
                }
            }

            // From here the list holds this record and, from the second record on, the previous
            // one.
            this.addToList(plp);

            // Above 90 the high-consumption check is skipped and checkBatteryDrop handles the
            // record.
            if (Consumption > 90f){
                Log.i("PowerCalculator", "consumption too high: " + Consumption + ", let battery drop to handle");
            }
            else {
                if (this.mHighLock == null) {
                    this.mHighLock = new PowerProfileInfo.Locks(false, "abnormal", plp.getRecordTime());
                }

                // if current average current exceeds a limitation
                if (isHighConsumptionStart(plp)) {
                    // The first high record takes the lock, snapshots CPU usage and the record
                    // itself, and starts system logging when enabled. Later high records only add
                    // a sample.
                    if (this.mHighLock.isLocked == false) {
                        this.mHighLock.isLocked = true;
                        this.mHighLock.mLockName = "abnormal";
                        this.mHighLock.startTime = plp.getRecordTime();
                        this.mHighStartMap = null;
                        this.mHighStartMap = getCPUUsage();
                        this.mHighStartPlp = null;
                        this.mHighStartPlp = new PowerProfileInfo.PowerLogProfile(plp);
                        int state = ItemloggingManager.getInstance().GetLoggingItemState("SystemLogging");
                        if (state == 1)
                            PwlSystemLogger.getInstance().startLogging(plp.getRecordTime(), this.mHighLock.mLockName);
                    } else {
                        Log.i("PowerCalculator", "high consumption usage accumulated");
                    }
                    // save currently top stack task
                    this.updateHcoList(new PowerProfileInfo.HighConsumObj(Consumption, FactorStorage.getInstance().getAndRefreshTopStackApp(true, false)));
                } else {
                    // A normal record ends the accumulation silently; no notice is written.
                    this.mHighLock.isLocked = false;
                    this.clearHcoList();
                    // if logging was started only because of high consumption, stop it and drop its files
                    List reasonList = PwlSystemLogger.getInstance().getStartReason();
                    // Logs started only for high consumption are stopped and removed from the
                    // episode's start time.
                    if (reasonList != null && reasonList.size() == 1 && ((String) reasonList.get(0)).equals("abnormal")){
                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "start logger only because of high consumption");
                        }

                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "stop and remove files... ");
                        }

                        PwlSystemLogger.getInstance().stopLogging();
                        PwlSystemLogger.getInstance().removeLogs(this.mHighLock.startTime);
                    }
                }
            }

            int pluggedType = FactorStorage.getInstance().getBatteryPluggedStatus();
            // The power table checks run only with tag 1 and none of the AC, USB or wireless plug
            // types.
            if (this.mRuntimeCalTag == 1 && pluggedType != BatteryManager.BATTERY_PLUGGED_AC
                    && pluggedType != BatteryManager.BATTERY_PLUGGED_USB
                    && pluggedType != BatteryManager.BATTERY_PLUGGED_WIRELESS){
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "power table caculate");
                }

                // With one record there is nothing earlier to compare. A screen-off record with no
                // sleep starts a warning, one with sleep counts toward standby, and thermal is
                // checked either way.
                if (this.mPowerLogProfileList.size() == 1){
                    PowerProfileInfo.PowerLogProfile compareProfile = this.mPowerLogProfileList.get(0);

                    if (compareProfile.getBrightnessLevelRatio() == 0){
                        if (compareProfile.getSleepTime() == 0) {
                            setWarningState(compareProfile);
                        }else {
                            setStandbyState(compareProfile);
                        }
                    }

                    checkThermalState(compareProfile);
                }else if(this.mPowerLogProfileList.size() > 1){
                    PowerProfileInfo.PowerLogProfile compareProfile = this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1);

                    // skip the check if the device was plugged in the previous or the current record
                    boolean bEverPluged = this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 2).getIsPluged() ||
                            compareProfile.getIsPluged();
                    if (!bEverPluged){
                        long sleepTime = compareProfile.getSleepTime();

                        // A record with sleep can end a warning and counts toward standby when the
                        // screen is off. An awake screen-off record counts toward a warning
                        // instead.
                        if (sleepTime > 0){
                            if (PwlConst.DEBUG.DBG) {
                                Log.d("PowerCalculator", "once sleep for : " + sleepTime + " secs");
                            }
                            checkThermalState(compareProfile);

                            checkWarningEndRecord(compareProfile, false);

                            if (compareProfile.getBrightnessLevelRatio() == 0){
                                setStandbyState(compareProfile);
                            }
                        }
                        else {
                            if (PwlConst.DEBUG.DBG) {
                                Log.d("PowerCalculator", "non-sleep record, check abnormal");
                            }
                            if (compareProfile.getBrightnessLevelRatio() == 0){
                                setWarningState(compareProfile);
                            }

                            checkThermalState(compareProfile);
                        }
                    }
                }
            }

            // The first record after the list was created writes the NEW header.
            if (this.mPowerLogProfileList.size() == 1){
                this.writeToTable(plp, true);
            }
            else {
                this.writeToTable(plp, false);
            }

            // Locating apps are written for the span since the previous record only when GPS ran.
            if (plp.getGPSTotalTime() > 0){
                LocatingApps locatingApp = new LocatingApps(mContext, currentTime, this.mLastRecordTime);
                locatingApp.writeLocatingApps();
            }

            if (gpsState != null){
                gpsState.resetTotalTime();
            }

            if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN){
                if (mHasPowerAbnormalIssue){
                    UploadLogImmediate();

                    Log.d("PowerCalculator", "we need upload log for mHasPowerAbnormalType = " + mHasPowerAbnormalType);

                    mHasPowerAbnormalIssue = false; // reset it.
                    mHasPowerAbnormalType = null;
                }
            }

            // add for abnormal wakeup counter
            if (plp.getLockName() != null && !plp.getLockName().equals("")){
                wakeupCounter(plp);
            }

            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "mLastRecordTime: " + this.mLastRecordTime + ", current time: " + currentTime);
                Log.d("PowerCalculator", "mLastWifiThroughput: " + this.mLastWifiThroughput + ", current wifiThroughput: " + wifiThroughput);
                Log.d("PowerCalculator", "mLastMobileThroughput: " + this.mLastMobileThroughput + ", current mobileThroughput: " + mobileThroughput);
            }

            // Baselines move only once the record is complete, so a skipped cycle extends the next
            // record's span.
            this.mLastSysElapseTime = currentSysElapseTime;
            this.mLastRecordTime = currentTime;
            this.mLastWifiThroughput = wifiThroughput;
            this.mLastMobileThroughput = mobileThroughput;
            this.mLastBatteryLevel = currentBatteryLevel;

            if (this.checkPowerLogProfileList()){
                PowerProfileInfo.PowerLogProfile plpForNotify = this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1);

                // These end checks are skipped when detection above already raised a flag in this
                // cycle.
                if (!this.getFlagResult()) {
                    this.checkThermalState(plpForNotify);
                    this.checkWarningEndRecord(plpForNotify, false);
                }

                // A screen-on record closes standby, reporting it only if it reached 10 records or
                // 30 minutes. With the screen off, standby is closed only once one of those limits
                // is reached.
                if (plpForNotify.getBrightnessLevelRatio() > 0){
                    this.checkStandbyEndRecord(false);
                }
                else {
                    if (this.mStandbyRecordCount >= 10 || checkStandbyTime()){
                        this.checkStandbyEndRecord(false);
                    }
                }
            }

            // Battery drop is checked only when nothing else was flagged.
            if (!this.getFlagResult()) {
                this.checkBatteryDrop(this.mPowerLogProfileList);
            }

            // A held high lock is reported once four samples add up to the configured amount,
            // raising start and end together. Otherwise isNeedNotifyHighConsumption frees the
            // lock.
            if (this.mHighLock != null && this.mHighLock.isLocked == true && isNeedNotifyHighConsumption()){
                Log.i("PowerCalculator", "High consumption records accumulated to 4");
                this.mHighLock.isLocked = false;
                this.hi_Flag = 1;
                this.end_hi_Flag = 1;
            }

            if (this.checkPowerLogProfileList()){
                this.checkScreenOnUsage(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1));
            }

            plp.resetWakeupList();
            //------- start async task to do time-taking event ---------//
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        forceStopWakelockCandidateIfNeed();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // notify the abnormal events flagged for the latest record
                    if (getFlagResult()){
                        // Notice order: standby start and end, warning start, thermal start,
                        // warning end, thermal end, high start (with the first high record), high
                        // end, battery.
                        if (mPowerLogProfileList != null && mPowerLogProfileList.size()>0) {
                            PowerProfileInfo.PowerLogProfile tmpPlp = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
                            if (st_Flag==1){
                                performNotify(8, tmpPlp);
                            }

                            if (end_st_Flag==1){
                                performNotify(9, tmpPlp);
                            }

                            if (wa_Flag == 1) {
                                performNotify(1, tmpPlp);
                            }

                            if (th_Flag == 1) {
                                performNotify(3, tmpPlp);
                            }

                            if (end_wa_Flag == 1) {
                                performNotify(2, tmpPlp);
                            }

                            if (end_th_Flag == 1) {
                                performNotify(4, tmpPlp);
                            }

                            if (hi_Flag == 1) {
                                performNotify(5, mHighStartPlp);
                            }

                            if (end_hi_Flag == 1) {
                                performNotify(6, tmpPlp);
                            }

                            if (ba_Flag == 1) {
                                performNotify(7, tmpPlp);
                            }
                        }
                    }

                    // checkScreenOnUsage raises usage_Flag every cycle.
                    if (usage_Flag==1) {
                        try {
                            updateDataBattery();
                        }catch (Exception e){e.printStackTrace();}
                    }

                    try{
                        // handle a time change, otherwise reschedule the daily collect alarm
                        if (isTimeChange()) {
                            packLogForTimeChange();
                        } else if (isTimeValid()) {
                            PwlUtils.setDailyCollectAlarm(mContext, false, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Warning diff baselines are refreshed only while no warning is held, so a
                    // held warning keeps measuring from the cycle before it started.
                    if (mWarningLock == null || !mWarningLock.isLocked){
                        updateWakelockMap();
                        updateWarningKernelWakelockMap();
                    }

                    try {
                        updateWakeLock();
                    }catch (Exception e){e.printStackTrace();}

                    try{
                        updateDetailAlarm();
                    }catch (Exception e){e.printStackTrace();}

                    try {
                        updateLocatingApp();
                    }catch (Exception e){e.printStackTrace();}

                    try {
                        removeAudioFocusPrefIfNeed();
                    }catch (Exception e){e.printStackTrace();}

                    // <---------- all plp record is done here ------------->
                    updateAll();
                    // Radio baselines move to now after everything else for the record is done.
                    updateDataTimeInfo(false);

                    return null;
                }

                // On the main thread it re-enables the cpu loading command, updates system logging
                // for this cycle's flags and releases the wake lock. It then drops the cached
                // stats so the next cycle reads fresh ones.
                @Override
                protected void onPostExecute(Void result) {
                    if (mWakeLock != null) {
                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "release partial wake lock.");
                        }
                        try {
                            bCpuTopCommand = true;
                            checkLoggingState();
                            mWakeLock.setReferenceCounted(false);
                            if (mWakeLock.isHeld()) {
                                mWakeLock.release();
                            }
                        } catch (RuntimeException e) {
                            Log.e("PowerCalculator", "release wakelock err");
                            e.printStackTrace();
                        }finally {
                            if (!mWakeLock.isHeld()){
                                mWakeLock = null;
                            }
                            FactorStorage.getInstance().resetBatteryStatsObj();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private void updateStandbyCountToPrefs() {
        if (mPreference == null) {
            mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        }
        if (mPreference != null) {
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putInt("PREF_STANDBY_COUNT_KEY", mStandbyRecordCount);
            editor.commit();
        }
    }

    private void updateWakeLock() {
        if (!checkPowerLogProfileList()) return;

        DebugMode mDebugMode = new DebugMode();
        if (mDebugMode.getDebugMode() != 1) return;

        PowerProfileInfo.PowerLogProfile mCurrentPowerProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
        boolean isCharging = mCurrentPowerProfile.getIsPluged();
        final boolean isScreenOn = mCurrentPowerProfile.getBrightnessLevelRatio() > 0;

        // States: 1 = ENTERED, 2 = LEAVING, 3 = LEAVED
        int mTmpWakeLockState = mWakeLockState;
        if (mWakeLockState == LEAVED && !isCharging && !isScreenOn) {
            mTmpWakeLockState = ENTERED;
        } else if (mWakeLockState == ENTERED && (isCharging || isScreenOn)) {
            mTmpWakeLockState = LEAVING;
        } else if (mWakeLockState == LEAVING) {
            mTmpWakeLockState = LEAVED;
        }

        if (PwlConst.DEBUG.DBG) {
            StringBuilder builder = new StringBuilder();
            builder.append("isCharging =");
            builder.append(isCharging);
            builder.append(",");
            builder.append("screenOn = ");
            builder.append(isScreenOn);
            builder.append(",");
            builder.append("mWakeLockState to ");
            builder.append(wakeLockStateToString(mTmpWakeLockState));
            builder.append(" from ");
            builder.append(wakeLockStateToString(mWakeLockState));
            KernelWakeLock.writeLog(builder.toString());
            UserWakeLock.writeLog(builder.toString());
        }
        mWakeLockState = mTmpWakeLockState;

        if (mWakeLockState == ENTERED ||
                mWakeLockState == LEAVING) {
            if (!TextUtils.isEmpty(mWakeLockString)) {
                WakeLockUtils.writeWakeLockToFile(mWakeLockString);
            }
            mWakeLockString = "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(new Date(mCurrentPowerProfile.getRecordTime()));
        String reportStr = "";
        String userReportStr = getUserWakeLockString();
        if(!TextUtils.isEmpty(reportStr) || !TextUtils.isEmpty(userReportStr)) {
            StringBuilder s = new StringBuilder();
            s.append(dateStr);
            s.append(",");
            s.append(reportStr);
            s.append(",");
            s.append(userReportStr);
            s.append("\n");
            mWakeLockString = s.toString();
        } else {
            mWakeLockString = "";
        }

        if (mWakeLockState == LEAVING) {
            if (!TextUtils.isEmpty(mWakeLockString)) {
                WakeLockUtils.writeWakeLockToFile(mWakeLockString);
            }
            mWakeLockString = "";
        }
    }

    /**
     * Replaces both wakelock baselines with fresh readings and persists the per-package one for
     * RecoveryCheck.
     */
    private void updateWakelockMap() {
        mWakeLockUsageMap = getWakelockUsage();
        newUserWakelockUsage = getWakelockUsageNew();
        saveUsageMapToFile(mWakeLockUsageMap, PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE);
    }

    /**
     * Stores today's yyyyMMdd for isWarningRepeat.
     */
    private void updateWarningDateToPrefs() {
        if (mPreference == null) {
            mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        }
        if (mPreference != null) {
            try {
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putString("PREF_WARNING_DATE_KEY", getCurrentDateString());
                editor.commit();
            } catch (Exception e) {
                Log.e("PowerCalculator", "warning pref put err");
                e.printStackTrace();
            }
        }
    }

    private void updateWarningKernelWakelockMap() {
        // When both flags are 1 and an end snapshot exists, the warning window starts from it
        // instead of a fresh kernel read, so the two windows join with no gap.
        if (st_Flag == 1 && end_st_Flag == 1 && mKernelWakelockEndMap != null) {
            mWarningKWStartMap = mKernelWakelockEndMap;
        } else {
            mWarningKWStartMap = KernelWakeLock.getKernelWakelock(mContext);
        }
        saveUsageMapToFile(mWarningKWStartMap, PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE);
    }

    /**
     * The lock's GPS time is set even if the preferences write fails.
     */
    private void updateWarningLocksToPrefs(PowerProfileInfo.WarningLocks lock, int GPSTime) {
        try {
            lock.setGPSTime(GPSTime);
            if (mPreference == null) {
                mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
            }
            if (mPreference != null) {
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putInt("PREF_LOCK_GPS_TIME_KEY", GPSTime);
                editor.commit();
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "updateWarningLocksToPrefs(GPSTime) err");
            e.printStackTrace();
        }
    }

    private String wakeLockStateToString(int state) {
        switch (state) {
            case ENTERED:
                return "ENTERED";
            case LEAVING:
                return "LEAVING";
            case LEAVED:
                return "LEAVED";
            default:
                return String.valueOf(state);
        }
    }

    /**
     * An alarm_rtc record adds one for each entry in its wakeup list, and an msm_hsic_host record
     * adds one under that name. Other lock names count nothing. Example: the list [a, a] adds 2 to
     * a.
     */
    private void wakeupCounter(PowerProfileInfo.PowerLogProfile currentPowerProfile) {
        if (mWakeupCountMap == null) {
            mWakeupCountMap = new HashMap<String, Long>();
        }

        try {
            if (currentPowerProfile.getLockName().equals("alarm_rtc")) {
                List<String> wakeupList = currentPowerProfile.getWakeupList();

                for (int i = 0; i < wakeupList.size(); i++) {
                    String lockName = wakeupList.get(i);
                    Long count = Long.valueOf(0);
                    if (mWakeupCountMap.get(lockName) != null) {
                        count = mWakeupCountMap.get(lockName);
                    }
                    count++;
                    long count_new = count.longValue();
                    mWakeupCountMap.put(lockName, Long.valueOf(count_new));
                }
            }
            else if (currentPowerProfile.getLockName().equals("msm_hsic_host")) {
                String lockName = "msm_hsic_host";
                Long count = Long.valueOf(0);
                if (mWakeupCountMap.get(lockName) != null) {
                    count = mWakeupCountMap.get(lockName);
                }
                count++;
                long count_new = count.longValue();
                mWakeupCountMap.put(lockName, Long.valueOf(count_new));
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "wakeupCount Exception");
            e.printStackTrace();
        }
    }

    /**
     * Only the latest alert type is kept.
     */
    private void writeImmediateAlertFile(String alertType) {
        SharedPreferences alertPreference = mContext.getSharedPreferences("ALERT_PREFERENCE", Context.MODE_PRIVATE);
        if (alertPreference != null) {
            SharedPreferences.Editor editor = alertPreference.edit();
            editor.putString("alert_type", alertType);
            editor.commit();
        }
    }

    /**
     * Appends the message and a newline to POWER_CALCULATOR_ERR, creating the folder and file when
     * missing. The writer is finished in finally.
     */
    private void writeToErrLog(String message) {
        Log.i("PowerCalculator", message);
        FileOperateManager fileMgr = FileOperateManager.getFileOperateManager();
        FileOperator fileOperator = fileMgr.getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.POWER_CALCULATOR_ERR, true);
        try {
            File direct = new File(PwlConst.PATHNAME.APP_DIR + "files/");
            File f = new File(PwlConst.PATHNAME.APP_DIR + "files/" + PwlConst.FILENAME.POWER_CALCULATOR_ERR);
            if (!direct.exists()) direct.mkdir();
            if (!f.exists()) f.createNewFile();
            fileOperator.writeFile(message);
            fileOperator.writeFile("\n");
            fileOperator.flushWriteBuffer();
        } catch (Exception e) {
            Log.e("PowerCalculator", "exception writeToErrLog");
            e.printStackTrace();
        } finally {
            fileOperator.finishWriteFile();
        }
    }

    /**
     * Appends the profile's toString to the table. When isReset is true, a NEW header line is
     * written first and the CPU core count is broadcast. The record time is then stored as
     * LAST_PC_TIME, and the writer is finished in finally.
     */
    private void writeToTable(PowerProfileInfo.PowerLogProfile mRecordedPowerProfile, boolean isReset) {
        Log.i("PowerCalculator", "writeToTable: " + mRecordedPowerProfile.toString());
        FileOperateManager fileMgr = FileOperateManager.getFileOperateManager();
        FileOperator fileOperator = fileMgr.getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", RECORD_FILE_NAME, true);
        try {
            File direct = new File(PwlConst.PATHNAME.APP_DIR + "files/");
            File f = new File(PwlConst.PATHNAME.APP_DIR + "files/" + RECORD_FILE_NAME);
            if (!direct.exists()) direct.mkdir();
            if (!f.exists()) f.createNewFile();
            if (isReset) {
                int coreCount =   Runtime.getRuntime().availableProcessors();
                Intent intent = new Intent();
                intent.setAction("com.ralneza.core.update");
                intent.putExtra("Core", coreCount);
                mContext.sendBroadcast(intent);
                fileOperator.writeFile("NEW");
                fileOperator.writeFile("\n");
            }
            fileOperator.writeFile(mRecordedPowerProfile.toString());
            fileOperator.flushWriteBuffer();
            if (mPreference == null) {
                mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
            }
            if (mPreference != null) {
                mPreference.edit().putLong("LAST_PC_TIME", mRecordedPowerProfile.getRecordTime()).commit();
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "exception writeToTable");
            e.printStackTrace();
        } finally {
            fileOperator.finishWriteFile();
        }
    }

    /**
     * Lets other components post an update request; the message must carry a numeric string as
     * described at mWakeupHandler.
     */
    public Handler getWakeupHandler() {
        return mWakeupHandler;
    }

    /**
     * Uses the latest record's HH:mm and the UploadTime setting, an int in HHmm form that defaults
     * to 2350 when unset. Example: setting 930 gives a window from 08:30 to 10:30, so a record at
     * 09:45 is invalid. Returns false when there are no records.
     */
    public boolean isTimeValid() throws ParseException {
        if (checkPowerLogProfileList()) {
            PowerProfileInfo.PowerLogProfile lastLog = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
            SimpleDateFormat formatTime = new SimpleDateFormat("HHmm");
            String currentTime = formatTime.format(new Date(lastLog.getRecordTime()));

            int uploadTimeSetting = ItemloggingManager.getInstance().GetLoggingItemState("UploadTime");
            String UploadTime;
            if (uploadTimeSetting != -1) {
                // 930 / 100 = 9 and 930 % 100 = 30 give 0930.
                UploadTime = String.format(Locale.US, "%02d%02d", uploadTimeSetting / 100, uploadTimeSetting % 100);
            } else {
                UploadTime = String.valueOf(23) + String.valueOf(50);
            }

            SimpleDateFormat formatTime1 = new SimpleDateFormat("HHmm");
            Date formatTimeCompare1 = formatTime1.parse(UploadTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(formatTimeCompare1);
            // Parsed times carry only hour and minute, so all three calendars start near the same
            // epoch day. With 2350 the window runs from 22:50 to 00:50 of the following day, and
            // the record time is moved by a day when the window crosses midnight.
            calendar1.add(Calendar.MINUTE, -60);

            Date formatTimeCompare2 = formatTime1.parse(currentTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(formatTimeCompare2);

            Date formatTimeCompare3 = formatTime1.parse(UploadTime);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(formatTimeCompare3);
            calendar3.add(Calendar.MINUTE, 60);
            if (calendar2.before(calendar1)) {
                calendar2.add(Calendar.DAY_OF_MONTH, 1);
            } else if (calendar2.after(calendar3)) {
                calendar2.add(Calendar.DAY_OF_MONTH, -1);
            }

            boolean before = false, after = false;

            Date date = calendar2.getTime();
            if (date.after(calendar1.getTime())) { // after
                after = true;
            }

            if (date.before(calendar3.getTime())) { // before
                before = true;
            }

            // Invalid within one hour around the upload time
            boolean valid = !(before && after);
            if (PwlConst.DEBUG.DBG) {
                StringBuilder s = new StringBuilder();
                s.append("Invalid start time=");
                s.append(formatTime.format(calendar1.getTime()));
                s.append(",current time=");
                s.append(formatTime.format(calendar2.getTime()));
                s.append(",Invalid end time=");
                s.append(formatTime.format(calendar3.getTime()));
                s.append(",valid=");
                s.append(valid);
                Log.i("PowerCalculator", "" + s.toString());
            }
            return valid;
        }
        return false;
    }


    /**
     * Starts the calculator. It listens for call state, clears the wakelock candidate keys, and
     * loads the user wakelock baseline on the serial executor with the state set to LEAVED. It
     * registers the doze, notify and local byte-total receivers and starts the timer when enabled.
     * Lock state is restored from preferences after startMontiorThread, because that call clears
     * every lock.
     */
    @Override
    public void registerReceiver(Context context) {
        Log.i("PowerCalculator", "registerReceiver");
        {
            if (mTelephonyManager == null)
                mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        mRecordDataBatteryElapseTime = -1;

        SharedPrefsUtils.removePreference(mContext, "wakelock_package");
        SharedPrefsUtils.removePreference(mContext, "non_audio_focus_times");
        SharedPrefsUtils.removePreference(mContext, "audio_focus_package");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (mUserWakeLock.isEmpty()) {
                        mUserWakeLock = UserWakeLock.getUsage(mContext);
                    }
                    mWakeLockState = LEAVED;
                    if (PwlConst.DEBUG.DBG) {
                        UserWakeLock.writeLog(mUserWakeLock, "init");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        IntentFilter filterDeviceIdle = new IntentFilter();
        filterDeviceIdle.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        filterDeviceIdle.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
        context.registerReceiver(mDeviceIdleReceiver, filterDeviceIdle);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY");
        context.registerReceiver(mNotifyReceiver, intentFilter);

        IntentFilter intentLocalFilter = new IntentFilter();
        intentLocalFilter.addAction("com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNotifyReceiver, intentLocalFilter);

        if (ItemloggingManager.getInstance().GetLoggingItemState("PwrRTCal") == 1) {
            startMontiorThread();
        }

        mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        if (mPreference != null) {
            try {
                mWarningCount = mPreference.getInt("PREF_WARNING_COUNT_KEY", 0);
                mStandbyRecordCount = mPreference.getInt("PREF_STANDBY_COUNT_KEY", 0);
                FactorStorage.getInstance().setNotifyCount("warning", mWarningCount);
                updateFloatView();

                int st = mPreference.getInt("PREF_LOCK_SATE_KEY", -1);
                // A stored state of -1 means no lock was saved. Name 1 restores a warning with its
                // GPS time, and name 2 restores a standby.
                if (st != -1) {
                    int type = mPreference.getInt("PREF_LOCK_NAME_KEY", 1);
                    boolean lockState = (st == 1);
                    long lockTime = mPreference.getLong("PREF_LOCK_TIME_KEY", 0);
                    if (type == 1) {
                        mWarningLock = null;
                        mWarningLock = new PowerProfileInfo.WarningLocks(lockState, "warning", lockTime);

                        int GPSTime = mPreference.getInt("PREF_LOCK_GPS_TIME_KEY", 0);
                        mWarningLock.setGPSTime(GPSTime);
                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "registerReceiver, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());
                        }
                    } else if (type == 2) {
                        mStandbyLock = null;
                        mStandbyLock = new PowerProfileInfo.Locks(lockState, "standby", lockTime);
                    }
                }
            } catch (Exception e) {
                Log.e("PowerCalculator", "warning pref init err");
                e.printStackTrace();
            }
        }
        {
            mWifiSoftAp = new WifiSoftAp(mContext);
        }

    }

    /**
     * Stops the listeners and runs finalCheck(true), which ends open episodes and, once done,
     * clears the singleton. It then flushes the pending GPS string and releases the soft AP
     * helper. An exception while unregistering the global receivers skips the rest of that block,
     * finalCheck included.
     */
    @Override
    public void unregisterReceiver(Context context) {
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "unregisterReceiver");
        }
        try {
            context.unregisterReceiver(mNotifyReceiver);
            context.unregisterReceiver(mDeviceIdleReceiver);
            if (mTelephonyManager == null)
                mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            finalCheck(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new DurationApps(mContext).writeLocatingApps(mLastTimesGPSUsageInfosStr);

        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNotifyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mWifiSoftAp != null) {
            mWifiSoftAp.release();
        }
    }

}
