package com.android.server.wm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.BatteryManagerInternal;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.AtomicFile;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import com.android.internal.os.BatteryStatsHelper;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.OnePlusUtil;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.BatteryStatsService;
import com.android.server.pm.PackageManagerService;
import com.ixlalor.config.ConfigObserver;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    
    /**
     * The same action is used for the alarm PendingIntent and the receiver filter.
     */
    private static final String ACTION_REPORT = "com.ixlalor.intent.OPCS_REPORT";
    
    private Context mContext = null;
    
    private AtomicFile mPersistData = null;

    private AtomicFile mBaseData = null;

    private AlarmManager mAlarmManager = null;
    
    private BaseTimer mBaseTimer = null;
    
    private BatteryManager mBatteryManager = null;
    
    private BatteryStatsHelper mBatteryStatsHelper = null;
    
    private BatteryStatsService mBatteryStatsService = null;
    
    private WindowManagerService mWindowManagerService = null;
    
    private BatteryStatsImpl mBatteryStatsImpl = null;
    
    private Handler mConsumptionDetectorHandler = null;
    
    private PowerManager mPowerManager = null;
    
    private PackageManagerService mPackageManagerService = null;
    
    private OpDeviceManagerInjector mOpDeviceManagerInjector;
    
    private StatisticalData mStatisticalData = null;
    
    private StatisticalData mReportData = null;
    
    private StringBuilder mBGCMDMBuilder = null;
    
    private OpPowerConsumpStatsInjector.ResetParamListener mResetParamListener = null;
    
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Shared by every BaseTimer.
     */
    private Object timerLock = new Object();
    
    private long mCalculateTimeBegin = 0L;
    
    private long mCalculateTimeEnd = 0L;
    
    /**
     * Volatile because it is read from more than one thread. It starts as true, so the screen
     * counts as on before the first screen event.
     */
    private volatile boolean mScreenState = true;
    
    private boolean mPlugState = false;
    
    private boolean mIdleState = false;// default is active
    
    private boolean mNeedConsiderPast = false;
    
    private int mPowerLevel = -1;

    private String mFrontPkg = "none";

    private PendingIntent pi = null;

    private boolean mNewVersionFirstReport = false;

    private double mLastAccurateLevel = -1.0;

    private int mLastCapRemaining = -1;

    ArrayList<DozeFragment> mDozeFragment = new ArrayList<>();
    ArrayList<ChargeFragment> mChargeFragment = new ArrayList<>();
    ArrayList<String> mErrList = new ArrayList<>();

    private SpecificCounter mSpecificCounterTotalDischarge = new SpecificCounter("TotalDischarge");
    private AccurateCounter mAccurateCounterTotalDischarge = new AccurateCounter("TotalDischarge");
    private SpecificTimer mSpecificTimerTotalDischargeDuration = new SpecificTimer("TotalDischargeDuration");
    private SpecificTimer mSpecificTimerTotalChargeDuration = new SpecificTimer("TotalChargeDuration");
    private SpecificCounter mSpecificCounterScreenOnDischarge = new SpecificCounter("ScreenOnDischarge");
    private AccurateCounter mAccurateCounterScreenOnDischarge = new AccurateCounter("ScreenOnDischarge");
    private SpecificTimer mSpecificTimerTotalScreenOnDuration = new SpecificTimer("TotalScreenOnDuration");
    private SpecificTimer mSpecificTimerScreenOnDischargeDuration = new SpecificTimer("ScreenOnDischargeDuration");
    private SpecificTimer mSpecificTimerScreenOnChargeDuration = new SpecificTimer("ScreenOnChargeDuration");
    private SpecificCounter mSpecificCounterScreenOffDischarge = new SpecificCounter("ScreenOffDischarge");
    private AccurateCounter mAccurateCounterScreenOffDischarge = new AccurateCounter("ScreenOffDischarge");
    private SpecificTimer mSpecificTimerTotalScreenOffDuration = new SpecificTimer("TotalScreenOffDuration");
    private SpecificTimer mSpecificTimerScreenOffDischargeDuration = new SpecificTimer("ScreenOffDischargeDuration");
    private SpecificTimer mSpecificTimerScreenOffChargeDuration = new SpecificTimer("ScreenOffChargeDuration");
    private DozeFragmentTimer mDozeFragmentTimer = new DozeFragmentTimer();
    private ChargeFragmentTimer mChargeFragmentTimer = new ChargeFragmentTimer();

    private HashMap<String, TimerEntry> mKernelWakeLocks = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeLocksTempVerify = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeLocksPast = new HashMap<>();
    private HashMap<String, TimerEntry> mRetForKernelWakeLocks = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeupReasons = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeupReasonsTempVerify = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeupReasonsPast = new HashMap<>();
    private HashMap<String, TimerEntry> mRetForKernelWakeupReasons = new HashMap<>();

    private DecimalFormat mDf = new DecimalFormat("0.00");
    /**
     * SimpleDateFormat and DecimalFormat are not thread-safe; use each from one thread at a time.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");

    private int mCurrentTotalSeq = 0;
    private int mCurrentPowerLevelSeq = 0;
    private int mCurrentScreenSeq = 0;
    private int mCurrentPlugSeq = 0;
    private int mCurrentDozeSeq = 0;
    private int mCurrentPkgSeq = 0;
    private int mCurrentPlugType = 0;
    private boolean mCurrentFastChargeStatus = false;

    private static final String DES_TYPE_POWERLEVEL = "powerLevel";
    private static final String DES_TYPE_SCREEN = "screen";
    private static final String DES_TYPE_PLUG = "plug";
    private static final String DES_TYPE_DOZE = "doze";
    private static final String DES_TYPE_PKG = "frontPkg";

    private SparseArray<BaseRecordPoint> mBaseEventList = new SparseArray<>();
    private Object mBaseEventListLock = new Object();

    private BatteryManagerInternal mBatteryManagerInternal;

    private static final int BATTERY_PLUGGED_NONE = 0;

    private static final String PERSIST_SCREEN_ON_NODE = "/mnt/vendor/persist/engineermode/screenontimebyhours";
    private static final String SCREEN_ON_TAG = "ScreenON";
    private WatchTimer mScreenOnWatchTimer;

    private static final int INVALID_VALUE = -1;
    /**
     * Relies on NO_NETWORK being the last NetworkType constant: its ordinal is 2, so the value is
     * 5 * 3 = 15. Adding or reordering constants changes this bound.
     */
    private static final int CAPSUMMARY_MAX_INDEX = 5 * (NetworkType.NO_NETWORK.ordinal() + 1);
    private static final int DUMMY_UID = 55667788;
    private static final int DUMMY_STATE_TOP = 2;
    private static final int DUMMY_STATE_BG = 15;

    private boolean mCapacityReportEnabled = true;
    private ActivityManagerService mAms;
    private ConnectivityManager mConnectivityManager;
    private LockPatternUtils mLockPatternUtils;
    private OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener mFrontPackageListener;
    private MyNetworkCallback mMyNetworkCallback;
    private final HashMap<String, PkgStat> mPkgStatMap = new HashMap<>();
    private String mCurrentTopPkgName = "";
    private String mCurGapTouchPkgName = "";
    private NetworkType mNetworkType = NetworkType.NO_NETWORK;
    private boolean mLockScreenDisabled = true;
    private KeyguardStatus mKeyguardStatus = KeyguardStatus.UNLOCKED;
    private OccludedStatus mOccludedStatus = OccludedStatus.NO_OCCLUDED;
    private static final String DUMMY_LOCK_SCREEN = "LockScreen";
    private HashMap<String, CapConsumption> mCapConsumptionList = new HashMap<>();
    private HashMap<String, CapConsumption> mRetForCapConsumptionList = new HashMap<>();
    private boolean mDisableMDMReporting = false;
    /**
     * Static formatter shared by all instances; the same thread-safety rule applies.
     */
    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long mResetCleanTimeStamp = 0L;
    private long mGetResultTimeStamp = 0L;
    private static final int CAP_VERSION = 2;
    private static final int MAX_HISTORY_DAY_COUNT = 10;
    /**
     * Starts at the same literal as MAX_HISTORY_DAY_COUNT; keep the two in step.
     */
    private int mMaxHistoryDayCount = 10;
    private static final int MAX_COUNT_OF_DAY = 50;
    /**
     * Starts at the same literal as MAX_COUNT_OF_DAY; keep the two in step.
     */
    private int mMaxCountOfDay = 50;
    private static final String POWER_HISTORY_FOLDER = "/data/system/power-history";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set from the gap-touch debug property in getInstance.
     */
    private static boolean sDEBUGSPEW = false;
    private volatile long mPreUserActivityTime;
    private volatile long mLastUserActivityTime;
    private volatile long mTouchGapDiff;
    private static final int DEFAULT_GAP_TOUCH_PERIOD = 3000;
    /**
     * Starts at the same literal as DEFAULT_GAP_TOUCH_PERIOD.
     */
    private int mGapTouchPeriod = 3000;

    /**
     * Same value as OccludedStatus.NO_OCCLUDED's id.
     */
    private static final int NO_OCCLUDED = 0;
    
    // data collection for online debug
    private static boolean sDEBUG = Build.DEBUG_ONEPLUS;
    private static boolean sDEBUGLOG = false;
    private static boolean sDEBUGONEPLUS = Build.DEBUG_ONEPLUS;
    private static boolean sDEBUGSPECIFIC = false;
    private static boolean sDEBUGVERIFY = false;
    
    private static final int VERSION = 19053001;
    
    private static final int VALUE_FULL_POWER = 100;
    //Message what
    private static final int MSG_GET_ONLINECONFIG = 1;
    /**
     * Each message code must stay unique, because the handler tells messages apart only by what.
     */
    private static final int MSG_PLUG_EVENT = 2;
    private static final int MSG_PLUGGED_FASTCHARGE_EVENT = 3;
    private static final int MSG_SCREEN_EVENT = 4;
    private static final int MSG_POWERLEVEL_EVENT = 5;
    private static final int MSG_DOZE_EVENT = 6;
    private static final int MSG_PERSIST = 7;
    private static final int MSG_PLUG_INIT_EVENT = 8;
    private static final int MSG_REPORT = 9;
    private static final int MSG_TIME_SET = 10;
    private static final int MSG_SHUTDOWN = 11;
    private static final int MSG_TRACKDATA = 12;
    
    private static final int MSG_RESET_LISTENER = 13;
    
    private static final int MSG_PKG_EVENT = 14;
    
    private static final int MSG_NETWORK_CHANGE = 15;
    private static final int MSG_PKG_STATE_CHANGE = 16;
    private static final int MSG_KEYGUARD_CHANGE = 17;
    private static final int MSG_UID_UPGRADE = 18;
    private static final int MSG_PREPARE_BGC_MDM = 19;
    
    private static final int MSG_GAP_TOUCH_GENERATED = 20;
    
    /**
     * Screen, plug and doze events all reuse 0 and 1, so an event code means something only
     * together with its message type.
     */
    private static final int EVENT_SCREEN_OFF = 0;
    private static final int EVENT_SCREEN_ON = 1;
    
    private static final int EVENT_UNPLUG = 0;
    private static final int EVENT_PLUG = 1;
    
    private static final int EVENT_ACTIVE = 0;
    private static final int EVENT_IDLE = 1;
    
    private static final String TAG = "OPCS";
    private static final String TAG_SPECIFIC = "OPCS_SPECIFIC";
    
    private static final String ACTION_DEBUG = "com.ixlalor.intent.OPCS_DEBUG";
    
    private static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    
    private static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
    
    private static final String APP_ID = "APP_ID_PLACEHOLDER";
    private static final String GAP_TOUCH_APP_ID = "GAP_TOUCH_APP_ID_PLACEHOLDER";
    private static final String GAP_TOUCH_EVENT_NAME = "awake_notouch";
    private static final String GAP_TOUCH_PERIOD = "period";

    private static final String DEBUG_LOG_ENABLE = "persist.sys.opcs.debug_log";
    private static final String DEBUG_SPECIFIC_ENABLE = "persist.sys.opcs.debug_specific";
    private static final String DEBUG_VERIFY_ENABLE = "persist.sys.opcs.debug_verify";
    private static final String DEBUG_GAP_TOUCH_ENABLE = "persist.sys.opcs.debug_gaptouch";

    private static final String DES_PLUGGED_AC = "AC";
    private static final String DES_PLUGGED_USB = "USB";
    private static final String DES_PLUGGED_WIRELESS = "WIRELESS";
    private static final String DES_PLUGGED_NONE = "NONE";
    private static final String DES_PLUGGED_FASTCHARGE = "FASTCHARGE";
    private static final String DES_EMPTY = "null";
    private static final String DES_UNKNOW = "unknow";
    private static final String DES_NONE = "none";
    private static final String DES_NULL = "";
    
    private static final String DES_HANDLE_PLUG_EVENT = "handle_plug_event";
    private static final String DES_CMD_CALCULATEPOWER = "cmd_calculatePower";
    
    private static final String DES_GENERATE_POWERCONSUMPTION_DATA = "generatePowerConsumptionData";
    
    private static final String ENDLINE = System.getProperty("line.separator");
        
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long VALUE_ONE_DAY = 24*60*60*1000L;
    
    private static boolean sENABLE = true;
    /**
     * Unlike the other debug flags, this one is read at class load.
     */
    private static boolean sErrDebug = SystemProperties.getBoolean("persist.sys.opcs.errdebug", false);
    
    /**
     * 6 * 60 = 360 minutes.
     */
    private static int randomInterval = 6*60;//min
    
    /**
     * 86,400,000 / 8 = 10,800,000 ms.
     */
    private static long reportTimePoint = VALUE_ONE_DAY/8;//3h
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms.
     */
    private static long calculateIntervalThreshold = 2*60*60*1000L;//threshold
    /**
     * 60,000 ms.
     */
    private static long bootDelayTime = 1*60*1000L;//1min

    private static int topSize = 10;
    private static int topKernelWakeLocks = 8;
    private static int topKernelWakeupReasons = 8;
    
    private ConfigObserver mOnePlusConsumptionDetectorConfigObserver = null;
    
    private static OpPowerConsumpStats sInstance = null;
    // add for restore instance
    private static OpPowerConsumpStats sInstanceBak = null;

    public enum PurposeType {
        NORMAL,        // normal counting logic
        FORCLEAN,      // counting those might be killed by AMS for clean.
        DUMMY_START,   // dummy action to start counting an event
        DUMMY_STOP,    // dummy action to stop counting an event
    }

    public enum OccludedStatus {
        NO_OCCLUDED(0),
        HAVE_OCCLUDED(1);

        private int id;
        OccludedStatus(int id) {
            this.id = id;
        }

        /**
         * Matches on id, not ordinal, and returns null for an unknown id; callers must handle
         * null.
         */
        public static OccludedStatus fromValue(int id) {
            for (OccludedStatus type: OccludedStatus.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum KeyguardStatus {
        UNLOCKED(0),
        LOCKED(1);

        private int id;
        KeyguardStatus(int id) {
            this.id = id;
        }

        /**
         * Returns null for an id with no matching constant.
         */
        public static KeyguardStatus fromValue(int id) {
            for (KeyguardStatus type: KeyguardStatus.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum NetworkType {
        WIFI(0),
        CELLULAR(1),
        NO_NETWORK(2);

        private int id;
        NetworkType(int id) {
            this.id = id;
        }

        /**
         * Returns null for an id with no matching constant; ids 0 to 2 follow the declaration
         * order here.
         */
        public static NetworkType fromValue(int id) {
            for (NetworkType type: NetworkType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    private static void myLog(String msg) {
        if (sDEBUGLOG) {
            Slog.d(TAG, msg);
        }
    }

    private static void myLogSpecific(String msg) {
        if (sDEBUGSPECIFIC) {
            Slog.d(TAG_SPECIFIC, msg);
        }
    }

    public OpPowerConsumpStats() {
        myLog("OpPowerConsumpStats()--constructor:" + VERSION);
    }
    
    public boolean init(Context context, WindowManagerService wms,
            BatteryStatsService battery, ActivityManagerService ams) {
        // Returns true whenever a singleton exists, even if it is another object and this
        // receiver's fields were never set.
        return getInstance(context, wms, battery, ams) != null;
    }
    
    public static OpPowerConsumpStats getInstance() {
        return sInstance;
    }
    
    /**
     * Only the first call wires services, receivers and the handler thread; later calls ignore
     * their arguments and return the existing instance.
     */
    public OpPowerConsumpStats getInstance(
            Context context,
            WindowManagerService wms,
            BatteryStatsService batteryStatsService,
            ActivityManagerService activityManagerService) {
        if (sInstance == null) {
            mContext = context;
            mWindowManagerService = wms;
            mBatteryStatsService = batteryStatsService;
            mAms = activityManagerService;
            mLockPatternUtils = new LockPatternUtils(mContext);
            mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            mMyNetworkCallback = new MyNetworkCallback();
            mConnectivityManager.registerDefaultNetworkCallback(mMyNetworkCallback);
            
            // add for init debug flag
            sDEBUGLOG = SystemProperties.getBoolean(DEBUG_LOG_ENABLE, false);
            sDEBUGSPECIFIC = SystemProperties.getBoolean(DEBUG_SPECIFIC_ENABLE, false);
            sDEBUGVERIFY = SystemProperties.getBoolean(DEBUG_VERIFY_ENABLE, false);
            sDEBUGSPEW = SystemProperties.getBoolean(DEBUG_GAP_TOUCH_ENABLE, false);

            // All messages are handled on this dedicated looper thread, away from the threads that
            // post them.
            HandlerThread mConsumptionDetectorThread = new HandlerThread("mConsumptionDetectorThread");
            mConsumptionDetectorThread.start();
            mConsumptionDetectorHandler = new ConsumptionDetectorHandler(mConsumptionDetectorThread.getLooper());
            mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            mBatteryManager = (BatteryManager)mContext.getSystemService(Context.BATTERY_SERVICE);
            mPackageManagerService = (PackageManagerService)ServiceManager.getService("package");
            mBatteryStatsHelper = new BatteryStatsHelper(mContext, false, false);
            File dataDir = Environment.getDataDirectory();
            File systemDir = new File(dataDir, "system");
            // AtomicFile keeps a backup during writes, so a failed write leaves the previous
            // content readable.
            mPersistData = new AtomicFile(new File(systemDir, "consumptionDetector_statistcal_data.xml"));
            mBaseData = new AtomicFile(new File(systemDir, "consumptionDetector_base_data.xml"));
            
            //adb debug
            IntentFilter opcsDebugFilter = new IntentFilter();
            opcsDebugFilter.addAction(ACTION_DEBUG);
            mContext.registerReceiver(mDebugReceiver, opcsDebugFilter);
            IntentFilter opcsFilter = new IntentFilter();
            opcsFilter.addAction(ACTION_REPORT);
            opcsFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            opcsFilter.addAction(ACTION_TIME_SET);
            opcsFilter.addAction(ACTION_SHUTDOWN);
            mContext.registerReceiver(mReceiver, opcsFilter);

            IntentFilter pkgFilter = new IntentFilter();
            pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI; without this scheme the filter would
            // match none of them.
            pkgFilter.addDataScheme("package");
            mContext.registerReceiver(mPkgReceiver, pkgFilter);

            Intent alarmIntent = new Intent(ACTION_REPORT);
            // Request code 0 and FLAG_UPDATE_CURRENT make every call with this action share one
            // PendingIntent. ACTION_REPORT must match the receiver filter above.
            pi = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            // The screen-on timer exists only when this feature check passes; code using
            // mScreenOnWatchTimer must allow for it being unset.
            if (OpFeatures.isSupport(new int[] { 81 })) {
                initScreenOnTimer();
            }
            
            initOnlineConfig();

            initFrontPackageListener();
            // Must run before the check below, since mLockScreenDisabled starts as true and would
            // skip the boot-time lock screen counting.
            updateLockScreenFlag();
            if (!mLockScreenDisabled) {
                mKeyguardStatus = KeyguardStatus.LOCKED;
                mOccludedStatus = OccludedStatus.NO_OCCLUDED;
                myLog("[Cap] Init mKeyguardStatus: " + mKeyguardStatus
                        + ", mOccludedStatus: " + mOccludedStatus );
                myLog("[Cap] Manually simulate Dummy Lock Screen Topping when booting");
                // With a lock screen the device boots locked, so the dummy LockScreen entry starts
                // counting as top without a real package change event.
                handleOnPkgStateChanged("LockScreen", PurposeType.DUMMY_START);
            }

            // The static instance is published only after setup, so getInstance() returns null
            // until every receiver, callback and field above is ready.
            sInstance = this;
            //add for restore instance
            sInstanceBak = this;
        }
        return sInstance;
    }
    
    /**
     * Times use elapsedRealtime, which keeps counting in deep sleep and ignores wall-clock
     * changes, so TIME_SET and time zone broadcasts do not shift running timers.
     */
    class BaseTimer {
        long startTime = 0L;//relative to elapsed realtime
        long cumulativeTime = 0L;
        
        BaseTimer(long tStartTime, long tCumulativeTime) {
            // timerLock belongs to the outer object, so every BaseTimer shares one lock and their
            // reads and writes are serialized together.
            synchronized (timerLock) {
                startTime = tStartTime;
                cumulativeTime = tCumulativeTime;
                myLogSpecific("BaseTimer tStartTime:" + tStartTime
                        + " |tCumulativeTime:" + tCumulativeTime);
            }
        }
        
        // returns the cumulative time despite its name
        private long getStartTime() {
            long tCumulativeTime;//Need sync
            synchronized (timerLock) {
                tCumulativeTime = cumulativeTime;
            }
            return tCumulativeTime;
        }
        
        private long getCurrentPoint() {
            long timePoint;//Need sync
            synchronized (timerLock) {
                // Active time is elapsed since start plus the carried-over total. For example,
                // startTime 10,000, cumulativeTime 5,000 and now 12,000 give 7,000 ms.
                timePoint = SystemClock.elapsedRealtime() - startTime + cumulativeTime;
            }
            return timePoint;
        }
    }
    
}
