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

/**
 * Collects power-profile records on a fixed period and on wakeups, and tracks call state, device
 * idle and connection throughput along the way.
 */
public class PowerCalculator implements iRecord {
    private final String LOG_TAG = "PowerCalculator";

    private static final int ENTERED = 1;
    private static final int LEAVING = 2;
    private static final int LEAVED = 3;

    private final String SEPARATOR_COMMA		= ",";
    private final String SEPARATOR_SEMICOLON	= ";";
    private final String SEPARATOR_COLON		= ":";
    private final String SEPARATOR_NEWLINE      = "\n";
    private final String SEPARATOR_POUND        = "#";
    private final String SEPARATOR_VERTICALBAR = "|";

    private final String RECORD_FILE_DIR = "/data/data/com.ralneza.PowerMonitor/files/";
    private final String RECORD_FILE_NAME = PwlConst.FILENAME.POWER_CALCULATOR_TABLE;
    private final String RECORD_DIFF_FILE_NAME = PwlConst.FILENAME.POWER_CALCULATOR_DIFF_TABLE;
    private final String RECORD_ABNORMAL_FILE_NAME = PwlConst.FILENAME.POWER_CALCULATOR_ABNORMAL_NAME;

    private Context mContext;
    private static PowerCalculator mPowerCalculatorInstance = null;

    private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList = null;
    private List<PowerProfileInfo.HighConsumObj> mHighConsumObjList;
    private long mHistStartTime;
    private long lastBattSleepTime;
    private long mLastRecordTime;//ms
    private long mLastSysElapseTime;
    private long mLastSystemSleepTime;
    private long mFirstElapseTime;
    private long mFirstUpTime;
    private int mLastBatteryLevel;

    private String mLastTimesGPSUsageInfosStr = "";

    private SparseArray<DurationApps.GPSUsageInfo> mLastRecordGPSUsageInfos = null;
    private SparseArray<DurationApps.GPSUsageInfo> mLastTimesGPSUsageInfos = null;
    private int mLastRecordGPSElapseTime;

    private final int TOP_SIZE = 10;
    private List<String> mAbnormalDiffList = null;
    private String mLastLockName = "s";
    private PowerProfileInfo.WarningLocks mWarningLock = null;
    private PowerProfileInfo.Locks mThermalLock = null;
    private PowerProfileInfo.Locks mHighLock = null;
    private PowerProfileInfo.Locks mUsageDetailLock = null;
    private PowerProfileInfo.Locks mStandbyLock = null;
    private HashMap<String, Long> mWarningStartMap = null;
    private HashMap<String, Long> mThermalStartMap = null;
    private HashMap<String, Long> mHighStartMap = null;
    private Map<String, CPUInterrupt.Record> mCpuInterruptStartMap = null;
    private Map<String, SamplingTimer> mStandbyKWStartMap = null;
    private Map<String, SamplingTimer> mWarningKWStartMap = null;
    private Map<String, SamplingTimer> mKernelWakelockEndMap = null;
    private int mBatteryDropPercentage;
    private float mBatteryDropTemp;
    private PowerProfileInfo.PowerLogProfile mHighStartPlp = null;
    private PowerProfileInfo.DataTimeInfoObj mDataTimeInfoObj;

    private HashMap<String, Long> mWakeupCountMap = null;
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

    private HashMap<String, Long> mWakeLockUsageMap = new HashMap<String, Long>();
    private SparseArray<HashMap<String, Long>> newUserWakelockUsage = new SparseArray<HashMap<String, Long>>();
    private HashMap<String, String> UserWakelockNames = new HashMap<String, String>();

    /* User wakelocks */
    private Map<String, Map<String, UserWakeLock>> mUserWakeLock = new LinkedHashMap<String, Map<String, UserWakeLock>>();

    private List<String> mLastHighTopApp = null;

    private int mWakeLockState;
    private String mWakeLockString;

    private final int MILLISEC = 1000;
    private final int MINUTE = 60;
    private final int SECOND = 60;
    private final int HOUR = 24;
    /**
     * 60 * 60 = 3600 seconds per hour.
     */
    private final int HOUR_SEC = 3600;
    private final int HELF_MILLISEC = 500;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
     */
    private final int ONE_DAY_MILLISEC = 86400000;
    private final int CALCULATOR_PERIOD_SECOND = 180;

    private final int MAX_HCO_LIST_SIZE = 4;
    private final int MIN_STANDBY_LIST_SIZE = 10;
    private final int MIN_WARNING_LIST_SIZE = 9;

    private boolean isFinalChecked = false;
    private final Object mUpdateProfileLock = new Object();
    private final Object mPerformNotifyLock = new Object();

    private final int  DO_NOTIFY = 1;
    private final int  DONT_NOTIFY = 0;
    /**
     * Each flag holds DO_NOTIFY or DONT_NOTIFY and starts at DONT_NOTIFY.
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

    private final int WARNING			= 1;
    private final int END_WARNING 		= 2;
    private final int THERMAL			= 3;
    private final int END_THERMAL		= 4;
    private final int HIGH_CONSUMPTION 	= 5;
    private final int END_HIGH_CONSUMPTION 	= 6;
    private final int BATTERY			= 7;

    private final int STANDBY			= 8;
    private final int END_STANDBY 		= 9;

    private int mWarningCount;
    private int mThermalCount;
    private int mBatteryDropCount;
    private int mHighConsumptionCount;
    private int mUsageDetailCount;
    private int mStandbyRecordCount;
    private int mWarningRecordCount;

    private final int CPU_LOADING_NOTIFY_PERIOD = 1;
    private boolean bCpuTopCommand = true;

    private SharedPreferences mPreference = null;

    public static final String PREF_LAST_BATTERY_LEVEL_KEY = "PREF_LAST_BATTERY_LEVEL_KEY";
    public static final String PREF_LOCK_NAME_KEY = "PREF_LOCK_NAME_KEY";
    public static final String PREF_LOCK_TIME_KEY = "PREF_LOCK_TIME_KEY";
    public static final String PREF_LOCK_GPS_TIME_KEY = "PREF_LOCK_GPS_TIME_KEY";
    public static final String PREF_LOCK_SATE_KEY = "PREF_LOCK_SATE_KEY";
    public static final String PREF_WARNING_COUNT_KEY = "PREF_WARNING_COUNT_KEY";
    public static final String PREF_WARNING_DATE_KEY = "PREF_WARNING_DATE_KEY";
    public static final String PREF_STANDBY_COUNT_KEY = "PREF_STANDBY_COUNT_KEY";

    /**
     * -1 marks a lock state that has never been written, as distinct from an explicit unlock (0)
     * or lock (1).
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
     * This holds one accumulated time per entry in DATA_CONNECTION_TYPE_TAG, indexed the same way.
     */
    private long [] mConnectionTypeTime = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
    private long	mSingnalScanningTime = 0L;
    private long [] mSignalStrengthTime = new long[5];

    /**
     * The pattern has no year. For example, 15:30:05 on March 14 formats as "0314153005".
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMddHHmmss");

    private int mRuntimeCalTag = ItemloggingManager.getInstance().GetLoggingItemState("PwrRTCal");

    private TelephonyManager mTelephonyManager = null;

    private boolean mHasPowerAbnormalIssue = false;
    private String mHasPowerAbnormalType = null;

    private WakeLock mWakeLock = null;
    private WakeLock mFinalCheckWakeLock = null;

    private IBatteryStats mBatteryInfo;

    /* Data/wifi throughput*/
    private int mRecordDataBatteryElapseTime;
    private long mLastMobileThroughput;
    private long mLastWifiThroughput;
    private final int DATA_BATTERY_REMAIN_PERIOD = 1800;

    private boolean mLastBSResult = true;

    private WifiSoftAp mWifiSoftAp;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread creating the
     * calculator, so that thread must have one.
     */
    private final Handler mWakeupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message without an obj is passed to the base handler and nothing is updated.
            if(msg.obj != null){
                String interval = (String)msg.obj;
                long sleepInterval = -1;
                try{
                    // If the text does not parse, sleepInterval stays -1 and the branch below only
                    // logs it. A negative interval never triggers an update.
                    sleepInterval = Long.parseLong(interval);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(sleepInterval <0){
                    Log.e(LOG_TAG, "sleep interval error: " + sleepInterval);
                } else {
                    // The same lock guards LogThread.run, so a wakeup-driven update and a periodic
                    // update never run updateProfileTable at the same time.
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

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "state change: " + state);

            // Idle and off-hook store a new call state stamped with the wall-clock time. Ringing
            // only logs and leaves the stored state as it was.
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

    private BroadcastReceiver mDeviceIdleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            markDeviceIdle(context);
        }
    };

    private final String ACTION_NOTIFY_PWRRTCAL = "fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY";
    private final String ACTION_NOTIFY_SYSTYEM_LOGGING	= "fihtdc.intent.action.powerlog.SYSTEMLOGGINGNOTIFY";
    private final BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if(intent.getAction() != null && intent.getAction().equals(ACTION_NOTIFY_PWRRTCAL)) {
                    if (PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "mNotifyReceiver onReceive(): fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY");
                    // A missing extra gives -1. Only 1 starts monitoring, and every other value,
                    // including -1, runs finalCheck(false). The raw value is stored in
                    // mRuntimeCalTag either way.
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
                    // Only an explicit 0 turns system logging off. Any other value, including a
                    // missing extra, leaves it unchanged.
                    if (ivalue == 0) {
                        Log.i(LOG_TAG, "receive C2DM command, system log = OFF, stop logging");
                        ItemloggingManager.getInstance().SetLoggingItemState("SystemLogging", 0);
                    }
                }else if (intent.getAction() != null && intent.getAction().equals("com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES")){
                    Log.i(LOG_TAG, "receive " + "com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES");
                    // This resets the mobile and Wi-Fi byte baselines, so later throughput deltas
                    // count from this point.
                    mLastMobileThroughput = (long) DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("MOBILE");
                    mLastWifiThroughput = (long) DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("WIFI");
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
        @Override
        public void run() {
            synchronized (mUpdateProfileLock) {
                if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG,"LogThread update");
                if(mPowerCalculatorInstance != null){
                    mPowerCalculatorInstance.updateProfileTable();
                }
                // The next run is posted while the lock is still held, and even when no instance
                // exists. Once started, the loop keeps rescheduling itself every period ms until
                // its callbacks are removed from the handler.
                handler.postDelayed(this, period);
            }
        }

    }
    private LogThread mPowerCalculatorLog = null;
    /**
     * This handler also binds to the constructing thread's looper. LogThread posts its repeats
     * here when given this handler.
     */
    private Handler recordUpdateHandler = new Handler();
    /**
     * 180000 ms is CALCULATOR_PERIOD_SECOND (180) times MILLISEC (1000), which is three minutes.
     */
    private final int CALCULATOR_PERIOD = 180000;
    /**
     * The constructor is private, so instances are created only inside this class, and each one
     * replaces mPowerCalculatorInstance.
     */
    private PowerCalculator(Context context){
        mContext = context;
        // Both handlers and LogThread reach the calculator through this static field rather than
        // through an outer reference, so it must be set before anything can post to them.
        mPowerCalculatorInstance = this;
        // The wall-clock and elapsed baselines are taken together, so later records can be
        // measured against the same instant on both clocks.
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
        // The battery level at construction is the baseline for later level comparisons.
        mLastBatteryLevel = getBatteryLevel();

        isFinalChecked = false;

        // elapsedRealtime keeps counting in deep sleep and uptimeMillis does not. The growth of
        // the gap between the two baselines is the time spent asleep. For example, 3,600,000
        // elapsed against 3,000,000 up means 600,000 ms asleep.
        mFirstElapseTime = SystemClock.elapsedRealtime();
        mFirstUpTime = SystemClock.uptimeMillis();
        // The FactorStorage singleton is obtained before the static clear is called.
        FactorStorage.getInstance();
        FactorStorage.clear();
        EventRecord.getInstance().updatePowerSaverAndQxdmState(mContext);
        FactorStorage.getInstance().setPowerSavingState(EventRecord.getInstance().PowerSaverState());
        // The connection query and process cleanup run off the constructing thread on the serial
        // executor. Any exception there is printed and swallowed, so construction never fails
        // because of them.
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

        RecoveryCheck();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

}
