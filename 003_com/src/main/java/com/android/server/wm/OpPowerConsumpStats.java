/*
 * Tracks battery drain, charge and screen-state durations, doze and charge fragments, kernel wake
 * locks, wakeup reasons, and per-foreground-package capacity drop and touch gaps over a daily
 * window. Notify methods, receivers and alarms only post messages, and ConsumptionDetectorHandler
 * applies them on its own thread by updating state flags and starting or pausing counters and
 * timers. Nothing is counted until the plug-init message creates mBaseTimer. handleCalculate
 * merges the stored totals with the running counters into a new StatisticalData. That result is
 * persisted as XML on the calculate alarm and at shutdown, and handleReport sends, archives and
 * then clears it.
 */
package com.android.server.wm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.BatteryManagerInternal;
import android.os.BatteryStats.Timer;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.OpBatteryStatsInjector;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Display;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsHelper;
import com.android.server.power.stats.BatteryStatsImpl;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.LocalServices;
import com.android.server.OnePlusUtil;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.BatteryStatsService;
import com.ixlalor.android.server.am.highpower.HighPowerDetectorInjector;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import libcore.io.IoUtils;
import net.oneplus.odm.OpDeviceManagerInjector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Collects power consumption statistics and reacts to system broadcasts by posting numbered
 * messages to mConsumptionDetectorHandler. Message codes used here are 10 for time changes, 18 for
 * package replacement and 19 for BG CMDM readiness.
 *
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dump"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "calculate"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "persist"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "report" --ez immediately false
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "calculatePower"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "generatePowerConsumptionData"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "generateSortListAndSystemList"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dumpBaseEventList"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "calculateKernelWakeLocks"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "simulateAlarmTriggering"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "generateCapacityData"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dumpPkgStatInfo" --es pkg "com.a.b"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dumpCapicityConfig"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "DEBUG_SPEW_ON"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "DEBUG_SPEW_OFF"
 *
 * Splits discharge counts, accurate discharge and durations by plug and screen state.
 * handleCalculate returns the stored base in mStatisticalData plus the counters and timers of the
 * running pass.
 *
 * Collects power consumption statistics and base events and keeps them in two AtomicFiles as XML:
 * one for the statistical data, one for the base events.
 *
 * Tracks battery capacity drain and screen-on gap touches per foreground package.
 */
public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    
    /**
     * Action of the report PendingIntent pi that calibrateReportAlarm schedules. mReceiver is
     * registered for it with the DUMP permission, so only senders holding DUMP can deliver it as
     * well.
     */
    private static final String ACTION_REPORT = "com.ixlalor.intent.OPCS_REPORT";
    
    private Context mContext = null;
    
    /**
     * Holds the running window between boots. persistToDisk rewrites it, loadFromDisk reads it
     * back at startup, and clearPersistData empties it when a window is abandoned or reported.
     */
    private AtomicFile mPersistData = null;

    /**
     * Base-event log, read and written only when sDEBUGVERIFY is set. It stays untouched in normal
     * operation.
     */
    private AtomicFile mBaseData = null;

    private AlarmManager mAlarmManager = null;
    
    /**
     * Relative clock of the current pass. Null means no pass is running, and most entry points
     * test that through isBaseTimerInited under timerLock before doing any work.
     */
    private BaseTimer mBaseTimer = null;
    
    private BatteryManager mBatteryManager = null;
    
    /**
     * Re-created from the active BatteryStatsImpl before every wake lock calculation, so it always
     * reflects the latest battery statistics.
     */
    private BatteryStatsHelper mBatteryStatsHelper = null;
    
    private BatteryStatsService mBatteryStatsService = null;
    
    private WindowManagerService mWindowManagerService = null;
    
    /**
     * Last active statistics object fetched from mBatteryStatsService. The kernel wake lock and
     * wakeup reason maps are read from it, and handleBatteryStatsRelated locks it while the helper
     * refreshes.
     */
    private BatteryStatsImpl mBatteryStatsImpl = null;
    
    /**
     * Runs on the dedicated thread created in getInstance. Alarm listeners are also delivered here
     * because this handler is passed to AlarmManager.set.
     */
    private Handler mConsumptionDetectorHandler = null;
    
    private PowerManager mPowerManager = null;
    
    private IPackageManager mPackageManagerService = null;
    
    private OpDeviceManagerInjector mOpDeviceManagerInjector;
    
    /**
     * Totals carried over from earlier passes of this window, either loaded from disk or created
     * empty at plug-init. handleCalculate adds the running counters to these values but never
     * writes back into them.
     */
    private StatisticalData mStatisticalData = null;
    
    /**
     * Result of the last handleReport. It survives clearAllData so toTrackImmediately can still
     * send it, either at once or when the random track alarm fires.
     */
    private StatisticalData mReportData = null;
    
    /**
     * BGC payload for the next upload, taken from MSG_REPORT's obj. It may be null, and
     * makeDataToString adds it only when it is non-empty.
     */
    private StringBuilder mBGCMDMBuilder = null;
    
    /**
     * Set by registerResetParamListener. Until it is set, resetListener keeps rescheduling itself,
     * and checkState skips the plug check.
     */
    private OpPowerConsumpStatsInjector.ResetParamListener mResetParamListener = null;
    
    /**
     * Created lazily as a reference-counted partial wake lock. It is acquired with a 3 s timeout
     * around most handler messages.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Guards mBaseTimer and the fields inside BaseTimer. isBaseTimerInited, clearBaseTimer and the
     * BaseTimer methods all lock it.
     */
    private Object timerLock = new Object();
    
    /**
     * Relative point at which the current pass began, taken right after mBaseTimer is created.
     * handleCalculate uses end minus begin as this pass's share of the duration.
     */
    private long mCalculateTimeBegin = 0L;
    
    /**
     * Relative point of the latest handleCalculate call. That call also passes it to every timer,
     * so they all share one end point.
     */
    private long mCalculateTimeEnd = 0L;
    
    /**
     * Volatile because updateLastUserActivityTime and the gap-touch code read it outside the
     * handler thread.
     */
    private volatile boolean mScreenState = true;
    
    /**
     * Set from the message argument before handlePlugEvent runs, and the handler reads it as the
     * new state. The discharge counters and capacity sampling depend on it.
     */
    private boolean mPlugState = false;
    
    private boolean mIdleState = false;// default is active
    
    /**
     * True from handlePastBatteryStatsRelated until the next wake lock calculation. That
     * calculation subtracts the snapshot taken when the battery pass began.
     */
    private boolean mNeedConsiderPast = false;
    
    /**
     * Battery percent from the last power-level message. It stays -1 until plug-init reads the
     * current capacity.
     */
    private int mPowerLevel = -1;

    /**
     * Front package recorded into base events. It is only updated in verify mode.
     */
    private String mFrontPkg = "none";

    /**
     * Single broadcast PendingIntent for the daily report. calibrateReportAlarm and cancelAlarm
     * cancel it before rescheduling, so at most one report alarm is pending.
     */
    private PendingIntent pi = null;

    /**
     * Copied into every StatisticalData as firstReport. It is set after an OS version change and
     * cleared once a report has been sent.
     */
    private boolean mNewVersionFirstReport = false;

    /**
     * Last successful accurate level in percent. The AccurateCounter methods fall back to it when
     * a sysfs read fails.
     */
    private double mLastAccurateLevel = -1.0;

    /**
     * Last positive remaining-capacity reading. Capacity sampling substitutes it when a fresh read
     * returns nothing usable.
     */
    private int mLastCapRemaining = -1;

    /**
     * Doze fragments finished during this pass. handleCalculate appends them after the stored
     * ones.
     */
    ArrayList<DozeFragment> mDozeFragment = new ArrayList<>();
    /**
     * Charge fragments finished during this pass. They are merged the same way as the doze
     * fragments.
     */
    ArrayList<ChargeFragment> mChargeFragment = new ArrayList<>();
    // record err events happen
    ArrayList<String> mErrList = new ArrayList<>();

    /**
     * Whole-percent drop counter. It steps by one for each lower level reported while unplugged.
     */
    private SpecificCounter mSpecificCounterTotalDischarge = new SpecificCounter("TotalDischarge");
    /**
     * Accurate counters add fractional percent drops computed from charge readings, split into
     * total, screen-on and screen-off.
     */
    private AccurateCounter mAccurateCounterTotalDischarge = new AccurateCounter("TotalDischarge");
    /**
     * Timers accumulate relative milliseconds of mBaseTimer for each plug and screen combination.
     * For one of these timers to run, its whole combination must currently hold.
     */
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
    /**
     * Each fragment timer keeps one open fragment and pushes finished copies into mDozeFragment or
     * mChargeFragment.
     */
    private DozeFragmentTimer mDozeFragmentTimer = new DozeFragmentTimer();
    private ChargeFragmentTimer mChargeFragmentTimer = new ChargeFragmentTimer();

    /**
     * Wake lock totals committed at each plug-in, keyed by name. Stored totals from disk seed it
     * through initConsumption.
     */
    private HashMap<String, TimerEntry> mKernelWakeLocks = new HashMap<>();
    /**
     * Raw readings committed at the last plug-in. A new reading equal to one stored here is
     * skipped as carrying no new data.
     */
    private HashMap<String, TimerEntry> mKernelWakeLocksTempVerify = new HashMap<>();
    /**
     * Snapshot taken when a battery pass starts. It is subtracted once so that only time after the
     * start counts.
     */
    private HashMap<String, TimerEntry> mKernelWakeLocksPast = new HashMap<>();
    /**
     * Result of the latest calculation. handleCalculate hands this map to the StatisticalData it
     * builds.
     */
    private HashMap<String, TimerEntry> mRetForKernelWakeLocks = new HashMap<>();
    /**
     * Wakeup reason maps; the four of them play the same roles as the four wake lock maps above.
     */
    private HashMap<String, TimerEntry> mKernelWakeupReasons = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeupReasonsTempVerify = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeupReasonsPast = new HashMap<>();
    private HashMap<String, TimerEntry> mRetForKernelWakeupReasons = new HashMap<>();

    /**
     * Uses the default locale's symbols. It formats only the accurate discharge values sent in the
     * MDM map.
     */
    private DecimalFormat mDf = new DecimalFormat("0.00");
    /**
     * Fixed US symbols, so the persisted file always uses a dot as decimal separator whatever the
     * device locale.
     */
    private DecimalFormat mPersistDf = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Timestamp format for entries added to mErrList.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");

    /**
     * Sequence counters for base events, one overall and one per event type. loadBaseEventFromDisk
     * restores them, and clearAllData zeroes them in verify mode.
     */
    private int mCurrentTotalSeq = 0;
    private int mCurrentPowerLevelSeq = 0;
    private int mCurrentScreenSeq = 0;
    private int mCurrentPlugSeq = 0;
    private int mCurrentDozeSeq = 0;
    private int mCurrentPkgSeq = 0;
    private int mCurrentPlugType = 0;
    private boolean mCurrentFastChargeStatus = false;

    /**
     * Event type names stored in base events. errorCorrectionProcess and the sequence logic match
     * on them.
     */
    private static final String DES_TYPE_POWERLEVEL = "powerLevel";
    private static final String DES_TYPE_SCREEN = "screen";
    private static final String DES_TYPE_PLUG = "plug";
    private static final String DES_TYPE_DOZE = "doze";
    private static final String DES_TYPE_PKG = "frontPkg";

    // Timer event list
    private SparseArray<BaseRecordPoint> mBaseEventList = new SparseArray<>();
    /**
     * Guards puts to mBaseEventList and its replacement. The list is keyed by totalSeq, so
     * iteration follows event order.
     */
    private Object mBaseEventListLock = new Object();

    /**
     * Fetched lazily from LocalServices by getBatteryManagerInternal.
     */
    private BatteryManagerInternal mBatteryManagerInternal;

    private static final int BATTERY_PLUGGED_NONE = 0;

    /**
     * Text file that holds accumulated screen-on hours as a float. It is read at start and
     * rewritten by WatchTimer.flushToDisk.
     */
    private static final String PERSIST_SCREEN_ON_NODE = "/mnt/vendor/persist/engineermode/screenontimebyhours";
    private static final String SCREEN_ON_TAG = "ScreenON";
    /**
     * Created only when feature 81 is supported. Every use of it sits behind the same feature
     * check.
     */
    private WatchTimer mScreenOnWatchTimer;

    private static final int INVALID_VALUE = -1;
    /**
     * Evaluates to 15 slots: five brightness levels for each of the three network types, as
     * numbered by formulateIndex.
     */
    private static final int CAPSUMMARY_MAX_INDEX = 5 * (NetworkType.NO_NETWORK.ordinal() + 1);
    private static final int DUMMY_UID = 55667788;
    private static final int DUMMY_STATE_TOP = 2;
    private static final int DUMMY_STATE_BG = 15;

    /**
     * Online switch. When false, packages are still timed at the top, but no capacity is read, so
     * no drop is recorded.
     */
    private boolean mCapacityReportEnabled = true;
    private ActivityManagerService mAms;
    private ConnectivityManager mConnectivityManager;
    private LockPatternUtils mLockPatternUtils;
    private OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener mFrontPackageListener;
    private MyNetworkCallback mMyNetworkCallback;
    /**
     * Live state of each package keyed by name, including the LockScreen pseudo package.
     * clearAllData empties it through cleanUpPkgStat.
     */
    private final HashMap<String, PkgStat> mPkgStatMap = new HashMap<>();
    /**
     * Package most recently reported at the front, updated even while the screen is off. The
     * LockScreen pseudo package is tracked apart from it.
     */
    private String mCurrentTopPkgName = "";
    /**
     * Package whose PkgStat last became top. Gap touches from input events are credited to it.
     */
    private String mCurGapTouchPkgName = "";
    /**
     * Written only on the handler thread from network callbacks. Each capacity sample is tagged
     * with it.
     */
    private NetworkType mNetworkType = NetworkType.NO_NETWORK;
    /**
     * Read at start and again at each screen-off. When true, the LockScreen pseudo package is
     * never brought to the top.
     */
    private boolean mLockScreenDisabled = true;
    /**
     * Keyguard and occlusion state from MSG_KEYGUARD_CHANGE. At screen-on they decide whether the
     * real top package or LockScreen is credited.
     */
    private KeyguardStatus mKeyguardStatus = KeyguardStatus.UNLOCKED;
    private OccludedStatus mOccludedStatus = OccludedStatus.NO_OCCLUDED;
    private static final String DUMMY_LOCK_SCREEN = "LockScreen";
    /**
     * Capacity records loaded from disk for this window. generateCapacityData copies this map and
     * never changes the original.
     */
    private HashMap<String, CapConsumption> mCapConsumptionList = new HashMap<>();
    /**
     * Output of the latest generateCapacityData run, attached by handleCalculate to its result.
     */
    private HashMap<String, CapConsumption> mRetForCapConsumptionList = new HashMap<>();
    /**
     * Testing mode set by resetClean. It suppresses report broadcasts and uploads, and nothing in
     * this class sets it back to false.
     */
    private boolean mDisableMDMReporting = false;
    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Wall-clock stamps of the last resetClean and getResult, written into the qCommand element. A
     * stamp of 0 formats as the epoch.
     */
    private long mResetCleanTimeStamp = 0L;
    private long mGetResultTimeStamp = 0L;
    private static final int CAP_VERSION = 2;
    private static final int MAX_HISTORY_DAY_COUNT = 10;
    /**
     * How many daily history files are kept. The online key MaxHistoryDay overrides it, and 0
     * disables history saving.
     */
    private int mMaxHistoryDayCount = 10;
    private static final int MAX_COUNT_OF_DAY = 50;
    /**
     * Most capacity rows written to one history file. The online key MaxCountOfDay overrides it.
     */
    private int mMaxCountOfDay = 50;
    private static final String POWER_HISTORY_FOLDER = "/data/system/power-history";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Verbose gap-touch logging, toggled by a system property or by the DEBUG_SPEW debug codes.
     */
    private static boolean sDEBUGSPEW = false;
    /**
     * Uptime stamps of the previous and latest user activity. They are written from the input path
     * and from the handler thread, hence volatile.
     */
    private volatile long mPreUserActivityTime;
    private volatile long mLastUserActivityTime;
    private volatile long mTouchGapDiff;
    private static final int DEFAULT_GAP_TOUCH_PERIOD = 3000;
    /**
     * Minimum gap in ms between two user activities that counts as a touch gap. The online key
     * GapTouchPeriod overrides it.
     */
    private int mGapTouchPeriod = 3000;

    private static final int NO_OCCLUDED = 0;
    
    // data collection for online debug
    private static boolean sDEBUG = Build.IS_DEBUGGABLE;
    private static boolean sDEBUGLOG = false;
    private static boolean sDEBUGONEPLUS = Build.IS_DEBUGGABLE;
    private static boolean sDEBUGSPECIFIC = false;
    private static boolean sDEBUGVERIFY = false;
    
    /**
     * Logged at construction and by the dump debug command.
     */
    private static final int VERSION = 19053001;
    
    private static final int VALUE_FULL_POWER = 100;
    //Message what
    private static final int MSG_GET_ONLINECONFIG = 1;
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
     * arg1 values carried by screen, plug and doze messages. The handler reads 1 as on, plugged or
     * idle.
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
    
    /**
     * Same string as Intent.ACTION_TIME_CHANGED, which is the constant mReceiver compares against.
     */
    private static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    
    /**
     * Same string as Intent.ACTION_SHUTDOWN.
     */
    private static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
    
    private static final String APP_ID = "APP_ID_PLACEHOLDER";
    private static final String GAP_TOUCH_APP_ID = "GAP_TOUCH_APP_ID_PLACEHOLDER";
    /**
     * Event name of the gap-touch upload and the key under which its period is sent.
     */
    private static final String GAP_TOUCH_EVENT_NAME = "awake_notouch";
    private static final String GAP_TOUCH_PERIOD = "period";

    /**
     * System properties read once, when the instance is set up.
     */
    private static final String DEBUG_LOG_ENABLE = "persist.sys.opcs.debug_log";
    private static final String DEBUG_SPECIFIC_ENABLE = "persist.sys.opcs.debug_specific";
    private static final String DEBUG_VERIFY_ENABLE = "persist.sys.opcs.debug_verify";
    private static final String DEBUG_GAP_TOUCH_ENABLE = "persist.sys.opcs.debug_gaptouch";

    /**
     * Plug descriptions stored in charge fragments and in base events.
     */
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
     * One day, 86,400,000 ms. The report window checks compare against it.
     */
    private static final long VALUE_ONE_DAY = 24*60*60*1000L;
    
    /**
     * Online master switch. While it is false, every receiver and alarm listener returns early and
     * sInstance is null.
     */
    private static boolean sENABLE = true;
    /**
     * When true, getCurAccurateLevel treats every reading as an error, which forces all fallback
     * paths.
     */
    private static boolean sErrDebug = SystemProperties.getBoolean("persist.sys.opcs.errdebug", false);
    
    /**
     * calibrateTrackAlarm waits a random 0 to randomInterval*1000 ms, so the default of 360 gives
     * a delay below 360,000 ms.
     */
    private static int randomInterval = 6*60;//min
    
    /**
     * Offset from local midnight for the daily report time used by calculateReportTime. The
     * default is 10,800,000 ms.
     */
    private static long reportTimePoint = VALUE_ONE_DAY/8;//3h
    /**
     * Period of the persist alarm. A value of 0 disables it.
     */
    private static long calculateIntervalThreshold = 2*60*60*1000L;//threshold
    /**
     * Delay before the first online config fetch. That fetch is also what loads the stored
     * statistics.
     */
    private static long bootDelayTime = 1*60*1000L;//1min

    /**
     * Limits read from online config. topKernelWakeLocks and topKernelWakeupReasons cap the lists
     * that generateSortListAndSystemList builds.
     */
    private static int topSize = 10;
    private static int topKernelWakeLocks = 8;
    private static int topKernelWakeupReasons = 8;
    
    private ConfigObserver mOnePlusConsumptionDetectorConfigObserver = null;
    
    /**
     * Registered instance. The disable switch nulls it, which also stops resetListener from
     * retrying, and enabling restores it from sInstanceBak.
     */
    private static OpPowerConsumpStats sInstance = null;
    // add for restore instance
    private static OpPowerConsumpStats sInstanceBak = null;

    /**
     * Tells handleOnPkgStateChanged how to move package credit. NORMAL follows the front package,
     * FORCLEAN re-adds it after the map was emptied, and the DUMMY values raise or drop the
     * LockScreen pseudo package.
     */
    public enum PurposeType {
        NORMAL,        // normal counting logic
        FORCLEAN,      // counting those might be killed by AMS for clean.
        DUMMY_START,   // dummy action to start counting an event
        DUMMY_STOP,    // dummy action to stop counting an event
    }

    /**
     * Ids match msg.arg2 of MSG_KEYGUARD_CHANGE. fromValue returns null for any other id.
     */
    public enum OccludedStatus {
        NO_OCCLUDED(0),
        HAVE_OCCLUDED(1);

        private int id;
        OccludedStatus(int id) {
            this.id = id;
        }

        public static OccludedStatus fromValue(int id) {
            for (OccludedStatus type: OccludedStatus.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Ids match msg.arg1 of MSG_KEYGUARD_CHANGE, where 1 means the keyguard is showing. fromValue
     * returns null for other ids.
     */
    public enum KeyguardStatus {
        UNLOCKED(0),
        LOCKED(1);

        private int id;
        KeyguardStatus(int id) {
            this.id = id;
        }

        public static KeyguardStatus fromValue(int id) {
            for (KeyguardStatus type: KeyguardStatus.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Ids equal the ordinals. formulateIndex and the W_/M_/N_ attribute prefixes rely on the
     * ordinals 0, 1 and 2.
     */
    public enum NetworkType {
        WIFI(0),
        CELLULAR(1),
        NO_NETWORK(2);

        private int id;
        NetworkType(int id) {
            this.id = id;
        }

        public static NetworkType fromValue(int id) {
            for (NetworkType type: NetworkType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Debug log gated by sDEBUGLOG. Callers still build the message string even when logging is
     * off.
     */
    private static void myLog(String msg) {
        if (sDEBUGLOG) {
            Slog.d(TAG, msg);
        }
    }

    /**
     * Timer and counter trace log gated by sDEBUGSPECIFIC.
     */
    private static void myLogSpecific(String msg) {
        if (sDEBUGSPECIFIC) {
            Slog.d(TAG_SPECIFIC, msg);
        }
    }

    public OpPowerConsumpStats() {
        myLog("OpPowerConsumpStats()--constructor:" + VERSION);
    }
    
    /**
     * Runs the one-time setup and reports whether an instance is now registered.
     */
    public boolean init(Context context, WindowManagerService wms,
            BatteryStatsService battery, ActivityManagerService ams) {
        return getInstance(context, wms, battery, ams) != null;
    }
    
    /**
     * Returns null before setup and while the online switch has disabled statistics.
     */
    public static OpPowerConsumpStats getInstance() {
        return sInstance;
    }
    
    /**
     * Initializes this object only when no instance is registered; otherwise it returns the
     * registered one untouched. sInstance is assigned last, after receivers, the config fetch, the
     * front-package listener and the boot-time LockScreen crediting are all in place.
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

            // Single worker thread for all statistics messages, config updates and alarm
            // callbacks.
            HandlerThread mConsumptionDetectorThread = new HandlerThread("mConsumptionDetectorThread");
            mConsumptionDetectorThread.start();
            mConsumptionDetectorHandler = new ConsumptionDetectorHandler(mConsumptionDetectorThread.getLooper());
            mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            mBatteryManager = (BatteryManager)mContext.getSystemService(Context.BATTERY_SERVICE);
            mPackageManagerService = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            mBatteryStatsHelper = new BatteryStatsHelper(mContext, false, false);
            // program.root can relocate the data tree. With the property unset, the files land in
            // /data/system.
            File dataDir = new File(System.getProperty("program.root", "") + "/data");
            File systemDir = new File(dataDir, "system");
            mPersistData = new AtomicFile(new File(systemDir, "consumptionDetector_statistcal_data.xml"));
            mBaseData = new AtomicFile(new File(systemDir, "consumptionDetector_base_data.xml"));
            
            //adb debug
            IntentFilter opcsDebugFilter = new IntentFilter();
            opcsDebugFilter.addAction(ACTION_DEBUG);
            // Debug commands are accepted only from senders holding DUMP.
            mContext.registerReceiver(mDebugReceiver, opcsDebugFilter,
                    android.Manifest.permission.DUMP, null);
            IntentFilter opcsFilter = new IntentFilter();
            opcsFilter.addAction(ACTION_REPORT);
            opcsFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            opcsFilter.addAction(ACTION_TIME_SET);
            opcsFilter.addAction(ACTION_SHUTDOWN);
            // Report, time and shutdown broadcasts are accepted only from senders holding DUMP.
            mContext.registerReceiver(mReceiver, opcsFilter,
                    android.Manifest.permission.DUMP, null);

            IntentFilter pkgFilter = new IntentFilter();
            pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            pkgFilter.addDataScheme("package");
            // Package replacements refresh the stored versionCode of a package that is already
            // tracked.
            mContext.registerReceiver(mPkgReceiver, pkgFilter);

            Intent alarmIntent = new Intent(ACTION_REPORT);
            // FLAG_UPDATE_CURRENT keeps a single PendingIntent for the report alarm, so cancelling
            // it by identity always matches.
            pi = PendingIntent.getBroadcast(mContext, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            // Feature 81 turns on the persisted screen-on hours counter.
            if (OpFeatures.isSupport(new int[] { 81 })) {
                initScreenOnTimer();
            }
            
            // Registers the config observer and schedules the first config fetch after
            // bootDelayTime. That fetch loads the stored window.
            initOnlineConfig();

            initFrontPackageListener();
            // If a lock screen is configured, the device is treated as locked at boot, and
            // LockScreen is put on top so drain before unlock is credited to it.
            updateLockScreenFlag();
            if (!mLockScreenDisabled) {
                mKeyguardStatus = KeyguardStatus.LOCKED;
                mOccludedStatus = OccludedStatus.NO_OCCLUDED;
                myLog("[Cap] Init mKeyguardStatus: " + mKeyguardStatus
                        + ", mOccludedStatus: " + mOccludedStatus );
                myLog("[Cap] Manually simulate Dummy Lock Screen Topping when booting");
                handleOnPkgStateChanged("LockScreen", PurposeType.DUMMY_START);
            }

            sInstance = this;
            //add for restore instance
            sInstanceBak = this;
        }
        return sInstance;
    }
    
    /**
     * Relative clock that continues across reboots: the current point is elapsed realtime minus
     * startTime plus cumulativeTime. Restored with cumulativeTime 3,600,000 at elapsed 50,000, it
     * reads 3,610,000 at elapsed 60,000.
     */
    class BaseTimer {
        long startTime = 0L;//relative to elapsed realtime
        long cumulativeTime = 0L;
        
        BaseTimer(long tStartTime, long tCumulativeTime) {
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
        
        /**
         * Reads both fields under timerLock so a concurrent replacement of the base timer cannot
         * give a mixed value.
         */
        private long getCurrentPoint() {
            long timePoint;//Need sync
            synchronized (timerLock) {
                timePoint = SystemClock.elapsedRealtime() - startTime + cumulativeTime;
            }
            return timePoint;
        }
}

    /**
     * Snapshot of one statistics window. Integer discharge fields count whole-percent steps, and
     * the accurate fields hold fractional percent from charge readings. Durations are milliseconds
     * of relative time, and persistToDisk and loadFromDisk map each header field to one XML
     * element.
     */
    class StatisticalData {
        String osVersion = "";
        long realStartTime = 0;
        long realEndTime = 0;
        long duration = 0;

        /**
         * Filled from mNewVersionFirstReport when calculated and restored by loadFromDisk.
         */
        boolean firstReport = false;

        /* start header */
        /**
         * total
         */
        int totalDischarge = 0;
        double accurateTotalDischarge = 0;
        long totalDischargeDuration = 0;

        long totalChargeDuration = 0;

        /**
         * screenOn
         */
        int screenOnDischarge = 0;
        double accurateScreenOnDischarge = 0;
        long totalScreenOnDuration = 0;
        long screenOnDischargeDuration = 0;
        long screenOnChargeDuration = 0;

        /**
         * screenOff
         */
        int screenOffDischarge = 0;
        double accurateScreenOffDischarge = 0;
        long totalScreenOffDuration = 0;
        long screenOffDischargeDuration = 0;
        long screenOffChargeDuration = 0;
        /* end of the header */

        /**
         * Doze state
         */
        ArrayList<DozeFragment> dozeFragment = new ArrayList<DozeFragment>();

        /**
         * charge state
         */
        ArrayList<ChargeFragment> chargeFragment = new ArrayList<ChargeFragment>();

        /**
         * Timestamped failures of accurate level reads, merged from stored and running lists.
         */
        ArrayList<String> errlist = new ArrayList<String>();

        /**
         * kernel wake locks and wakeup reasons
         */
        HashMap<String, TimerEntry> kernelWakeLocks= new HashMap<String, TimerEntry>();
        /**
         * Full wake lock and wakeup reason maps of the window. Only the Top lists below are
         * uploaded.
         */
        HashMap<String, TimerEntry> kernelWakeupReasons = new HashMap<String, TimerEntry>();

        /**
         * Popular items
         */
        ArrayList<TimerEntry> kernelWakeLocksTop = new ArrayList<TimerEntry>();
        /**
         * Filled by generateSortListAndSystemList, and empty until that runs.
         */
        ArrayList<TimerEntry> kernelWakeupReasonsTop = new ArrayList<TimerEntry>();

        /**
         * Per-package capacity records keyed by package name, including LockScreen.
         */
        HashMap<String, CapConsumption> capConsumptionList = new HashMap<String, CapConsumption>();

        /**
         * Logs every field. firstReport is printed from the outer mNewVersionFirstReport rather
         * than from this object.
         */
        public void dump(String from) {
            Slog.d("OPCS" ,"# dump # StatisticalData # from:" + from);
            Slog.d("OPCS" ,"# dump # StatisticalData # Begin");
            Slog.d("OPCS" ,"# dump # StatisticalData # osVersion:" + osVersion);
            Slog.d("OPCS" ,"# dump # StatisticalData # realStartTime:" + realStartTime);
            Slog.d("OPCS" ,"# dump # StatisticalData # realEndTime:" + realEndTime);
            Slog.d("OPCS" ,"# dump # StatisticalData # duration:" + duration);

            Slog.d("OPCS", "# dump # StatisticalData # firstReport:" + mNewVersionFirstReport);
            /* start header */
            Slog.d("OPCS", "# dump # StatisticalData # oldTotalDischarge:" + totalDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalDischarge:" + accurateTotalDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalDischargeDuration:" + totalDischargeDuration);
            Slog.d("OPCS", "# dump # StatisticalData # totalChargeDuration:" + totalChargeDuration);

            /**
             * screenOn
             */
            Slog.d("OPCS", "# dump # StatisticalData # oldScreenOnDischarge:" + screenOnDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # screenOnDischarge:" + accurateScreenOnDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalScreenOnDuration:" + totalScreenOnDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOnDischargeDuration:" + screenOnDischargeDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOnChargeDuration:" + screenOnChargeDuration);

            /**
             * screenOff
             */
            Slog.d("OPCS", "# dump # StatisticalData # oldScreenOffDischarge:" + screenOffDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # screenOffDischarge:" + accurateScreenOffDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalScreenOffDuration:" + totalScreenOffDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOffDischargeDuration:" + screenOffDischargeDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOffChargeDuration:" + screenOffChargeDuration);
            /* end of the header */

            /**
             * Doze state
             */
            Slog.d("OPCS", "# dump # StatisticalData # dozeFragment # size:" + dozeFragment.size());
            DozeFragment df = null;
            for(int i = 0;i < dozeFragment.size();i++) {
                df = dozeFragment.get(i);
                Slog.d("OPCS", "# dump # StatisticalData # dozeFragment # i:" + i + " |" + df.toString());
            }

            /**
             * charge state
             */
            Slog.d("OPCS", "# dump # StatisticalData # chargeFragment # size:" + chargeFragment.size());
            ChargeFragment cf = null;
            for(int i = 0;i < chargeFragment.size();i++) {
                cf = chargeFragment.get(i);
                Slog.d("OPCS", "# dump # StatisticalData # chargeFragment # i:" + i + " |" + cf.toString());
            }

            Slog.d("OPCS", "# dump # StatisticalData # errlist # size:" + errlist.size());
            for (int i =0; i<errlist.size(); i++ ) {
                Slog.d("OPCS", "# dump # StatisticalData # errlist # i:" + i + " |" + errlist.get(i));
            }

            /**
             * kernel wake locks
             */
            Slog.d("OPCS", "# dump # StatisticalData # kernelWakeLocks # size:" + kernelWakeLocks.size());
            int n = 0;
            TimerEntry te = null;
            for (String s : kernelWakeLocks.keySet()) {
                te = kernelWakeLocks.get(s);
                if (te != null) {
                    Slog.d("OPCS", "# dump # StatisticalData # kernelWakeLocks # i:" + n + " |wakeLock:" + te.toString());
                }
                n++;
            }


            /**
             * kernel_wakeup_reason
             */
            Slog.d("OPCS", "# dump # StatisticalData # kernelWakeupReasons # size:" + kernelWakeupReasons.size());
            te = null;
            n = 0;
            for (String s : kernelWakeupReasons.keySet()) {
                te = kernelWakeupReasons.get(s);
                if (te != null) {
                    Slog.d("OPCS", "# dump # StatisticalData # kernelWakeupReasons # i:" + n + " |wakeupReason:" + te.toString());
                }
                n++;
            }

            Iterator<Map.Entry<String, CapConsumption>> iterator = capConsumptionList.entrySet().iterator();
            CapConsumption targetCC = null;
            int index = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, CapConsumption> entry = iterator.next();
                String targetPkgName = entry.getKey();
                targetCC = entry.getValue();
                if (targetCC != null) {
                    Slog.d("OPCS", "# dump # StatisticalData # capConsumptionList # i:" + index + " |cc:" + targetCC.toString());
                    index++;
                }
            }
            Slog.d("OPCS", "# dump # StatisticalData # End");
        }
    }

    /**
     * One idle period: begin and end on the relative clock, wall-clock start, battery percent at
     * both ends and the exit reason.
     */
    class DozeFragment {
        long relativeBeginTime = 0;
        long relativeEndTime = 0;
        long realBeginTime = 0;
        long duration = 0;
        int beginPowerLevel = 0;
        int endPowerLevel = 0;
        String exitReason = "";

        public DozeFragment(){}

        /*
         * Copy constructor
         */
        public DozeFragment(DozeFragment d){
            this.relativeBeginTime = d.relativeBeginTime;
            this.relativeEndTime = d.relativeEndTime;
            this.realBeginTime = d.realBeginTime;
            this.duration = d.duration;
            this.beginPowerLevel = d.beginPowerLevel;
            this.endPowerLevel = d.endPowerLevel;
            this.exitReason = d.exitReason;
        }

        private void clear() {
            this.relativeBeginTime = 0;
            this.relativeEndTime = 0;
            this.realBeginTime = 0;
            this.duration = 0;
            this.beginPowerLevel = 0;
            this.endPowerLevel = 0;
            this.exitReason = "";
        }

        /**
         * Builds a JSON object by hand with every value as a quoted string, so seq 0 gives a
         * leading "seq":"0". seq is the caller's list index.
         */
        private String toMDM(int seq) {
            StringBuilder sbfmt = new StringBuilder();
            sbfmt.append("{")
            .append("\"seq\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(seq))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeEndTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeEndTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"duration\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.duration))
            .append("\"");

            sbfmt.append(",")
            .append("\"realBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.realBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"beginPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.beginPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"endPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.endPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"exitReason\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.exitReason))
            .append("\"")
            .append("}");
            String result = sbfmt.toString();

            return sbfmt.toString();
        }

        @Override
        public String toString() {
            String result = "DozeFragment relativeBeginTime:" + relativeBeginTime + " |relativeEndTime:" + relativeEndTime + " |realBeginTime:" + realBeginTime +
                    " |beginPowerLevel:" + beginPowerLevel + " |endPowerLevel:" + endPowerLevel +
                    " |duration:" + duration + " |exitReason:" + exitReason;
            return result;
        }
    }

    /**
     * One plugged period. screenOnDuration and firstFullTimeToRelativeBeginTime are relative ms,
     * and the latter stays 0 when full was never reached or charging began at 100.
     */
    class ChargeFragment {
        long relativeBeginTime = 0;
        long relativeEndTime = 0;
        long realBeginTime = 0;
        int beginPowerLevel = 0;
        int endPowerLevel = 0;
        long duration = 0;
        long screenOnDuration = 0;
        // Duration time from begin needs charge to first full.
        long firstFullTimeToRelativeBeginTime = 0;
        String plugType = "";

        public ChargeFragment(){}

        /*
         * Copy constructor.
         */
        public ChargeFragment(ChargeFragment c) {
            this.relativeBeginTime = c.relativeBeginTime;
            this.relativeEndTime = c.relativeEndTime;
            this.realBeginTime = c.realBeginTime;
            this.beginPowerLevel = c.beginPowerLevel;
            this.endPowerLevel = c.endPowerLevel;
            this.duration = c.duration;
            this.screenOnDuration = c.screenOnDuration;
            this.firstFullTimeToRelativeBeginTime = c.firstFullTimeToRelativeBeginTime;
            this.plugType = c.plugType;
        }

        private void clear() {
            this.relativeBeginTime = 0;
            this.relativeEndTime = 0;
            this.realBeginTime = 0;
            this.beginPowerLevel = 0;
            this.endPowerLevel = 0;
            this.duration = 0;
            this.screenOnDuration = 0;
            this.firstFullTimeToRelativeBeginTime = 0;
            this.plugType = "";
        }

        /**
         * Same quoted-string JSON layout as DozeFragment.toMDM, with the charge-only fields added.
         */
        private String toMDM(int seq) {
            StringBuilder sbfmt = new StringBuilder();
            sbfmt.append("{")
            .append("\"seq\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(seq))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeEndTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeEndTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"duration\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.duration))
            .append("\"");

            sbfmt.append(",")
            .append("\"realBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.realBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"beginPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.beginPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"endPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.endPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"screenOnDuration\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.screenOnDuration))
            .append("\"");

            sbfmt.append(",")
            .append("\"firstFullTimeToRelativeBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.firstFullTimeToRelativeBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"plugType\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.plugType))
            .append("\"")
            .append("}");
            String result = sbfmt.toString();

            return sbfmt.toString();
        }

        @Override
        public String toString() {
            String result = "ChargeFragment relativeBeginTime:" + relativeBeginTime + " |relativeEndTime:" + relativeEndTime + " |realBeginTime:" + realBeginTime +
                    " |beginPowerLevel:" + beginPowerLevel + " |endPowerLevel:" + endPowerLevel + " |duration:" + duration +
                    " |screenOnDuration:" + screenOnDuration + " |firstFullTimeToRelativeBeginTime:" + firstFullTimeToRelativeBeginTime +
                    " |plugType:" + plugType;
            return result;
        }
    }

    /**
     * Acquired only when not already held, so back-to-back messages share one hold. The timed
     * acquire bounds how long a stuck handler can keep the device awake.
     */
    private void acquireWakeLock() {
        myLog("acquireWakeLock");
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        }
        if (mWakeLock == null && mPowerManager != null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OPCS");
            mWakeLock.setReferenceCounted(true);
        }

        if (mWakeLock != null && !mWakeLock.isHeld()) {
            // Released automatically after 3s.
            mWakeLock.acquire(3000L);
        }
    }

    /**
     * Skips the release when the timeout already dropped the lock. With reference counting, an
     * extra release would throw an under-locked error.
     */
    private void releaseWakeLock() {
        myLog("releaseWakeLock");
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }


    /**
     * Posts the replaced package name to the handler. The handler looks up the new versionCode and
     * updates only an existing PkgStat.
     */
    private BroadcastReceiver mPkgReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (sENABLE == false) {
                Slog.d("OPCS", "# mReceiver # onReceive # sENABLE false, return");
                return;
            }

            if (intent == null) {
                Slog.d("OPCS", "# mReceiver # onReceive # intent is null, return");
                return;
            }

            String action = intent.getAction();
            Slog.d("OPCS", "# mReceiver # onReceive # action=" + action);

            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                Uri data = intent.getData();
                myLog("ACTION_PACKAGE_REPLACED, getEncodedSchemeSpecificPart= " + data.getEncodedSchemeSpecificPart());
                String pkgName = data.getEncodedSchemeSpecificPart();
                if (pkgName != null) {
                    // 18: package replaced
                    Message msg = mConsumptionDetectorHandler.obtainMessage(MSG_UID_UPGRADE, pkgName);
                    mConsumptionDetectorHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Until a pass has started, only shutdown is acted on, by flushing the screen-on hours. In
     * testing mode, report broadcasts are logged and dropped.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (sENABLE == false) {
                Slog.d("OPCS", "# mReceiver # onReceive # sENABLE false, return");
                return;
            }

            if (intent == null) {
                Slog.d("OPCS", "# mReceiver # onReceive # intent is null, return");
                return;
            }

            String action = intent.getAction();
            Slog.d("OPCS", "# mReceiver # onReceive # action=" + action);

            if (!isBaseTimerInited()) {
                myLog("BaseTimer not yet timing, return");
                if (OpFeatures.isSupport(new int[]{81})) {
                    if (Intent.ACTION_SHUTDOWN.equals(action)) {
                        mScreenOnWatchTimer.stop();
                        mScreenOnWatchTimer.flushToDisk();
                    }
                }
                return;
            }
            if ("com.ixlalor.intent.OPCS_REPORT".equals(action)) {
                if (!mDisableMDMReporting) {
                    // With feature 80, the report goes through
                    // HighPowerDetectorInjector.informBGCDailyReporting. Otherwise
                    // notifyBGCMDMReady posts MSG_REPORT directly with an empty BGC builder.
                    if (OpFeatures.isSupport(new int[]{80})) {
                        Message msg;
                        // 19: notify BG CMDM ready
                        if (mConsumptionDetectorHandler.hasMessages(MSG_PREPARE_BGC_MDM)) {
                            mConsumptionDetectorHandler.removeMessages(MSG_PREPARE_BGC_MDM);
                        }
                        msg = mConsumptionDetectorHandler.obtainMessage(MSG_PREPARE_BGC_MDM, Boolean.valueOf(false));
                        mConsumptionDetectorHandler.sendMessage(msg);
                    } else {
                        notifyBGCMDMReady(new StringBuilder(), false);
                    }
                } else {
                    Slog.d("OPCS", "Under Q testing mode, skip react to 03:00AM ACTION_REPORT event.");
                }
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                // 10: time changed
                if (mConsumptionDetectorHandler.hasMessages(MSG_TIME_SET)) {
                    mConsumptionDetectorHandler.removeMessages(MSG_TIME_SET);
                }
                mConsumptionDetectorHandler.sendEmptyMessage(MSG_TIME_SET);
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                // Runs on the broadcast thread rather than the handler so data is written before
                // power-off. isShutDown true leaves the screen-on timer stopped and skips
                // rescheduling the calculate alarm.
                Slog.d("OPCS", "# mReceiver # onReceive # shutdown to persist data immediately");
                /* Shutdown: persist data immediately */
                handlePersist(true, OrderType.BY_DROP);
            }
        }
    };

    /**
     * LOCAL_FOLDER writes mPersistData. HISTORY_FOLDER writes one dated file under the
     * power-history directory.
     */
    public enum PersistType {LOCAL_FOLDER, HISTORY_FOLDER}

    final private static String DUMP_PKG_STAT_INFO = "dumpPkgStatInfo";
    final private static String DUMP_CAPICITY_CONFIG = "dumpCapicityConfig";
    final private static String PKG = "pkg";

    /**
     * Both reuse existing codes. 7 is handled as MSG_PERSIST, and 19 as MSG_PREPARE_BGC_MDM, whose
     * obj must be a Boolean.
     */
    private final static int MSG_SIMULATE_ALARM_TRIGGERING = 7;

    private final static int MSG_REPORT_DATA = 19;

    /**
     * The package and capacity dumps work before a pass starts. Every other code needs mBaseTimer
     * and returns quietly without it.
     */
    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!sENABLE) {
                Slog.d(TAG, "# mDebugReceiver # onReceive # sENABLE false, return");
                return;
            }

            if (intent == null) {
                Slog.d(TAG, "# mDebugReceiver # onReceive # intent is null, return");
                return;
            }

            String action = intent.getAction();
            Slog.d(TAG, "# mDebugReceiver # onReceive # action=" + action);

            if ("com.ixlalor.intent.OPCS_DEBUG".equals(action)) {

                String code = intent.getStringExtra("code");
                Slog.d(TAG, "# mGeneralReceiver # onReceive # code = " + code);


                if (DUMP_PKG_STAT_INFO.equals(code)) {
                    String strPkg = intent.getStringExtra(PKG);
                    dumpPkgStatInfo(strPkg);
                } else if (DUMP_CAPICITY_CONFIG.equals(code)) {
                    Slog.i(TAG, "=== Capacity ===");
                    Slog.i(TAG, "mCapacityReportEnabled: " + mCapacityReportEnabled);
                }

                if (!isBaseTimerInited()) {
                    myLog("BaseTimer not yet timing, return");
                    return;
                }

                if ("dump".equals(code)) {
                    dumpInfo();
                    dumpState();
                } else if ("persist".equals(code)) {

                    // Writes the current merged totals to the local file without resetting
                    // anything. orderby picks the capacity sort and defaults to drop.
                    StatisticalData data = handleCalculate("cmd persist");
                    if (data == null) {
                        Slog.d(TAG, "# mGeneralReceiver # onReceive # persist # data is null, return");
                        return;
                    }

                    String orderStr = intent.getStringExtra("orderby");
                    OrderType orderType = OrderType.fromString(orderStr);
                    myLog("persist order by " + orderType);

                    persistToFile(data,
                            OpPowerConsumpStats.PersistType.LOCAL_FOLDER,
                            orderType != null ? orderType : OrderType.BY_DROP);
                } else if ("calculate".equals(code)) {
                    // Only computes; the result is logged when sDEBUGLOG is set and then
                    // discarded.
                    handleCalculate("cmd calculate");
                } else if ("report".equals(code)) {
                    if (!mDisableMDMReporting) {
                        boolean immediately = intent.getBooleanExtra("immediately", true);
                        // immediately is autoboxed to Boolean, which is what the
                        // MSG_PREPARE_BGC_MDM case unboxes, since MSG_REPORT_DATA shares its code.
                        if (OpFeatures.isSupport(new int[]{80})) {
                            if (mConsumptionDetectorHandler.hasMessages(MSG_REPORT_DATA)) {
                                mConsumptionDetectorHandler.removeMessages(MSG_REPORT_DATA);
                            }
                            Message msg = mConsumptionDetectorHandler.obtainMessage(MSG_REPORT_DATA, immediately);
                            mConsumptionDetectorHandler.sendMessage(msg);
                        } else {
                            notifyBGCMDMReady(new StringBuilder(), false);
                        }
                    } else {
                        Slog.d(TAG, "Under Q testing mode, skip react to simulated 03:00AM ACTION_REPORT event.");
                    }
                } else if ("calculatePower".equals(code)) {
                    // Refreshes the wake lock result maps. The tag is not the plug event, so
                    // nothing is committed.
                    handleBatteryStatsRelated("cmd_calculatePower");
                } else if ("generatePowerConsumptionData".equals(code)) {
                    generatePowerConsumptionData();
                } else if ("generateSortListAndSystemList".equals(code)) {
                    // The sorted Top lists are built on a throwaway StatisticalData and only
                    // logged.
                    generateSortListAndSystemList(handleCalculate("cmd generateSortListAndSystemList"));
                } else if ("dumpBaseEventList".equals(code)) {
                    dumpBaseEventList();
                } else if ("calculateKernelWakeLocks".equals(code)) {
                    // Previews the wake lock totals and discards them. Because the tag is not the
                    // plug event, no state changes.
                    calculateKernelWakeLocks("calculateKernelWakeLocks");
                } else if ("simulateAlarmTriggering".equals(code)) {
                    if (mConsumptionDetectorHandler.hasMessages(MSG_SIMULATE_ALARM_TRIGGERING)) {
                        mConsumptionDetectorHandler.removeMessages(MSG_SIMULATE_ALARM_TRIGGERING);
                    }
                    mConsumptionDetectorHandler.sendEmptyMessage(MSG_SIMULATE_ALARM_TRIGGERING);
                } else if ("generateCapacityData".equals(code)) {
                    // Rebuilds mRetForCapConsumptionList. Doing so also settles the top package's
                    // current gap into its count.
                    generateCapacityData();
                } else if ("DEBUG_SPEW_ON".equals(code)) {
                    myLog("Turn on DEBUG_SPEW");
                    sDEBUGSPEW = true;
                } else if ("DEBUG_SPEW_OFF".equals(code)) {
                    myLog("Turn off DEBUG_SPEW");
                    sDEBUGSPEW = false;
                }
            }
        }
    };

    /**************************Dump Info************************************/

    /**
     * Dump current version information.
     */
    private void dumpInfo() {
        Slog.d(TAG, "# dump # VERSION # " + VERSION);
    }

    /**
     * Dump internal state for debugging.
     */
    private void dumpState() {

        if (OpFeatures.isSupport(new int[]{81})) {
            mScreenOnWatchTimer.dumpInfo();
        }

        Slog.d(TAG, "# dump # mScreenState # " + mScreenState);
        Slog.d(TAG, "# dump # mPlugState # " + mPlugState);
        Slog.d(TAG, "# dump # mIdleState # " + mIdleState);
        Slog.d(TAG, "# dump # mPowerLevel # " + mPowerLevel);
        Slog.d(TAG, "# dump # sENABLE # " + sENABLE);
        Slog.d(TAG, "# dump # randomInterval # " + randomInterval);
        Slog.d(TAG, "# dump # reportTimePoint # " + reportTimePoint);
        Slog.d(TAG, "# dump # calculateIntervalThreshold # " + calculateIntervalThreshold);
        Slog.d(TAG, "# dump # bootDelayTime # " + bootDelayTime);

        if (mStatisticalData != null) {
            // time to report
            long shouldReportTime = calculateReportTime(mStatisticalData.realStartTime);
            // remaining time before report
            long timeLeft = shouldReportTime - System.currentTimeMillis();
            Slog.d(TAG, "# dump # timeLeft # " + timeLeft + " |format-minute:" + (timeLeft / 1000 / 60));
            mStatisticalData.dump("dumpState()");
        }

        Slog.d(TAG, "# dump # mDozeFragment # size:" + mDozeFragment.size());
        int index = 0;
        for (DozeFragment dozeFragment : mDozeFragment) {
            Slog.d(TAG, "# dump # mDozeFragment # i:" + index + " # " + dozeFragment.toString());
            index++;
        }

        Slog.d(TAG, "# dump # mChargeFragment # size:" + mChargeFragment.size());
        index = 0;
        for (ChargeFragment chargeFragment : mChargeFragment) {
            Slog.d(TAG, "# dump # mChargeFragment # i:" + index + " # " + chargeFragment.toString());
            index++;
        }

        Slog.d(TAG, "# dump # mErrList # size:" + mErrList.size());
        index = 0;
        for (String err : mErrList) {
            Slog.d(TAG, "# dump # mErrList # i:" + index + " # " + err);
            index++;
        }
    }

    /**
     * Logs each base event in totalSeq order, because SparseArray keeps its keys sorted.
     */
    private void dumpBaseEventList() {
        Slog.d(TAG, "# dump # dumpBaseEventList # begin #");
        BaseRecordPoint b = null;
        for (int i = 0; i < mBaseEventList.size(); i++) {
            b = mBaseEventList.valueAt(i);
            if (b != null) {
                Slog.d(TAG, "# dump # mBaseEventList # i:" + i + " |b:" + b);
            }
        }
        Slog.d(TAG, "# dump # dumpBaseEventList # end #");
    }
    private static final int HAVE_OCCLUDED = 1;

    /**
     * Top or background state of a PkgStat. fromValue returns null for unknown ids.
     */
    public enum StatusType {
        BG(0),
        TOP(1);
        private int id;

        private StatusType(int id) {
            this.id = id;
        }

        public static StatusType fromValue(int value) {
            for (StatusType type : values()) {
                if (type.id == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Applies most state changes in message order on the statistics thread. The debug and shutdown
     * receivers and getResult call the calculate and persist paths directly.
     */
    private class ConsumptionDetectorHandler extends Handler {
        public ConsumptionDetectorHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // Messages 15..20 are handled without holding the wake lock
            if (msg.what != MSG_NETWORK_CHANGE && msg.what != MSG_PKG_STATE_CHANGE && msg.what != MSG_KEYGUARD_CHANGE && msg.what != MSG_UID_UPGRADE && msg.what != MSG_PREPARE_BGC_MDM && msg.what != MSG_GAP_TOUCH_GENERATED) {
                OpPowerConsumpStats.this.acquireWakeLock();
            }
            switch (msg.what) {
                case MSG_GET_ONLINECONFIG:
                    OpPowerConsumpStats.myLog("------MSG_GET_ONLINECONFIG");
                    ConfigGrabber configGrabber = new ConfigGrabber(OpPowerConsumpStats.this.mContext, "OPCS");
                    OpPowerConsumpStats.this.resolveConfigFromJSON(configGrabber.grabConfig());
                    OpPowerConsumpStats.this.initStatistics();
                    OpPowerConsumpStats.myLog("------MSG_GET_ONLINECONFIG");
                    break;
                case MSG_PLUG_EVENT:
                    OpPowerConsumpStats.myLog("------MSG_PLUG_EVENT");
                    int eventPlug = msg.arg1;
                    int plugType = msg.arg2;
                    // The flag is updated first because handlePlugEvent reads it as the new state.
                    OpPowerConsumpStats.this.mPlugState = eventPlug == 1;
                    OpPowerConsumpStats.this.handlePlugEvent(plugType);
                    OpPowerConsumpStats.myLog("------MSG_PLUG_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |plugType:" + plugType);
                    break;
                case MSG_PLUGGED_FASTCHARGE_EVENT:
                    OpPowerConsumpStats.myLog("------MSG_PLUGGED_FASTCHARGE_EVENT");
                    // A fast-charge notice that arrives while unplugged is dropped.
                    if (OpPowerConsumpStats.this.mPlugState) {
                        OpPowerConsumpStats.this.handlePlugFastChargeEvent();
                    }
                    OpPowerConsumpStats.myLog("------MSG_PLUGGED_FASTCHARGE_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_SCREEN_EVENT:
                    OpPowerConsumpStats.myLog("------MSG_SCREEN_EVENT");
                    int eventScreen = msg.arg1;
                    OpPowerConsumpStats.this.mScreenState = eventScreen == 1;
                    OpPowerConsumpStats.this.handleScreenEvent();
                    OpPowerConsumpStats.myLog("------MSG_SCREEN_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_POWERLEVEL_EVENT:
                    OpPowerConsumpStats.myLog("------MSG_POWERLEVEL_EVENT mLastPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |mPowerLevel:" + msg.arg1);
                    int lastPowerLevel = OpPowerConsumpStats.this.mPowerLevel;
                    int eventPowerLevel = msg.arg1;
                    OpPowerConsumpStats.this.mPowerLevel = eventPowerLevel;
                    // Example: from 57 to 56 gives 1, a drop. A rise or an unchanged level counts
                    // as no drop.
                    boolean isDown = lastPowerLevel - OpPowerConsumpStats.this.mPowerLevel > 0;
                    OpPowerConsumpStats.this.handlePowerLevelEvent(isDown);
                    OpPowerConsumpStats.myLog("------MSG_POWERLEVEL_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_DOZE_EVENT:
                    OpPowerConsumpStats.myLog("------MSG_DOZE_EVENT");
                    int eventIdle = msg.arg1;
                    OpPowerConsumpStats.this.mIdleState = eventIdle == 1;
                    String reason = "";
                    if (msg.obj != null) {
                        reason = (String) msg.obj;
                    }
                    OpPowerConsumpStats.this.handleDozeEvent(reason);
                    OpPowerConsumpStats.myLog("------MSG_DOZE_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |reason:" + reason);
                    break;
                case MSG_PERSIST:
                    OpPowerConsumpStats.myLog("------MSG_PERSIST");
                    OpPowerConsumpStats.this.handlePersist(false, OrderType.BY_DROP);
                    OpPowerConsumpStats.myLog("------MSG_PERSIST mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_PLUG_INIT_EVENT:
                    OpPowerConsumpStats.myLog("------MSG_PLUG_INIT_EVENT");
                    boolean isFastCharge = ((Boolean) msg.obj).booleanValue();
                    int eventPlugInit = msg.arg1;
                    int plugTypeInit = msg.arg2;
                    // The first plug-init of a window creates empty totals stamped with the
                    // current OS and wall time. Otherwise the relative clock resumes from the
                    // stored duration, so relative times continue where they stopped.
                    if (OpPowerConsumpStats.this.mStatisticalData == null) {
                        OpPowerConsumpStats.this.mStatisticalData = new StatisticalData();
                        OpPowerConsumpStats.this.mStatisticalData.osVersion = OpPowerConsumpStats.this.getOsVersion();
                        OpPowerConsumpStats.this.mStatisticalData.realStartTime = System.currentTimeMillis();
                        OpPowerConsumpStats.this.mBaseTimer = new BaseTimer(SystemClock.elapsedRealtime(), 0);
                    } else {
                        OpPowerConsumpStats.this.mBaseTimer = new BaseTimer(SystemClock.elapsedRealtime(), OpPowerConsumpStats.this.mStatisticalData.duration);
                    }
                    // Read right after the timer is created, so it equals the resumed duration.
                    // Every timer started below uses this same point.
                    OpPowerConsumpStats.this.mCalculateTimeBegin = OpPowerConsumpStats.this.getCurrentPoint();
                    OpPowerConsumpStats.this.mPlugState = eventPlugInit == 1;
                    OpPowerConsumpStats.this.mScreenState = OpPowerConsumpStats.this.mPowerManager.isInteractive();
                    // Property 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY, the percent level.
                    OpPowerConsumpStats.this.mPowerLevel = OpPowerConsumpStats.this.mBatteryManager.getIntProperty(4);
                    double temp = OpPowerConsumpStats.this.getCurAccurateLevel("MSG_PLUG_INIT_EVENT");
                    if (temp != -1.0d) {
                        OpPowerConsumpStats.this.mLastAccurateLevel = temp;
                    }
                    if (OpPowerConsumpStats.sDEBUGVERIFY) {
                        try {
                            ActivityRecord topActivity = OpPowerConsumpStats.this.mWindowManagerService.mAtmService.mRootWindowContainer.getTopResumedActivity();
                            if (topActivity != null) {
                                OpPowerConsumpStats.this.mFrontPkg = topActivity.packageName;
                            }
                            OpPowerConsumpStats.this.handlePkgEvent();
                        } catch (Exception e) {
                            Slog.e("OPCS", "MSG_PLUG_INIT_EVENT Exception:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // Timers start from the init point before the screen and doze handlers run.
                    // Their start calls are then no-ops for running timers, and the doze call
                    // opens a fragment only if idle is already set.
                    OpPowerConsumpStats.this.handlePlugInitEvent(plugTypeInit);
                    if (isFastCharge && eventPlugInit == 1) {
                        OpPowerConsumpStats.this.handlePlugFastChargeEvent();
                    }
                    OpPowerConsumpStats.this.handleScreenEvent();
                    OpPowerConsumpStats.this.handleDozeEvent("");
                    // Alarms are scheduled only while enabled. The report alarm time is derived
                    // from the window's start.
                    if (OpPowerConsumpStats.sENABLE) {
                        OpPowerConsumpStats.this.calibrateCalculateAlarm();
                        OpPowerConsumpStats.this.calibrateReportAlarm();
                    }
                    OpPowerConsumpStats.myLog("------MSG_PLUG_INIT_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |plugTypeInit:" + plugTypeInit + " |sENABLE:" + OpPowerConsumpStats.sENABLE);
                    break;
                case MSG_REPORT:
                    boolean forQuickDebug = msg.arg1 != 0;
                    OpPowerConsumpStats.myLog("------MSG_REPORT, forQuickDebug: " + forQuickDebug);
                    // obj may be null, as it is when resetClean triggers the report.
                    OpPowerConsumpStats.this.mBGCMDMBuilder = (StringBuilder) msg.obj;
                    OpPowerConsumpStats.this.handleReport(forQuickDebug);
                    OpPowerConsumpStats.myLog("------MSG_REPORT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_TIME_SET:
                    OpPowerConsumpStats.myLog("------MSG_TIME_SET");
                    // A time or zone change moves the wall-clock report time, so the elapsed-time
                    // alarm is recomputed.
                    if (OpPowerConsumpStats.this.mStatisticalData != null) {
                        OpPowerConsumpStats.this.calibrateReportAlarm();
                    }
                    OpPowerConsumpStats.myLog("------MSG_TIME_SET mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_TRACKDATA:
                    OpPowerConsumpStats.myLog("------MSG_TRACKDATA");
                    // Sends the report that calibrateTrackAlarm held back, if one is still
                    // waiting.
                    if (OpPowerConsumpStats.this.mReportData != null) {
                        OpPowerConsumpStats.this.toTrackImmediately();
                    }
                    OpPowerConsumpStats.myLog("------MSG_TRACKDATA mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_RESET_LISTENER:
                    OpPowerConsumpStats.myLog("------MSG_RESET_LISTENER");
                    OpPowerConsumpStats.this.resetListener();
                    OpPowerConsumpStats.myLog("------MSG_RESET_LISTENER mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case MSG_PKG_EVENT:
                    OpPowerConsumpStats.myLog("------MSG_PKG_EVENT");
                    String pkg = "none";
                    if (msg.obj != null) {
                        pkg = (String) msg.obj;
                    }
                    String oldPkg = OpPowerConsumpStats.this.mFrontPkg;
                    if (OpPowerConsumpStats.this.mFrontPkg != pkg) {
                        OpPowerConsumpStats.this.mFrontPkg = pkg;
                        OpPowerConsumpStats.this.handlePkgEvent();
                    }
                    OpPowerConsumpStats.myLog("------MSG_PKG_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |pkg:" + pkg + " |oldPkg:" + oldPkg);
                    break;
                case MSG_NETWORK_CHANGE:
                    OpPowerConsumpStats.myLog("------MSG_NETWORK_CHANGE");
                    OpPowerConsumpStats.this.mNetworkType = (NetworkType) msg.obj;
                    OpPowerConsumpStats.myLog("------MSG_NETWORK_CHANGE mNetworkType: " + OpPowerConsumpStats.this.mNetworkType);
                    break;
                case MSG_PKG_STATE_CHANGE:
                    String frontPkgName = (String) msg.obj;
                    OpPowerConsumpStats.myLog("------MSG_PKG_STATE_CHANGE, pkg: " + frontPkgName + " Topping");
                    OpPowerConsumpStats.this.handleOnPkgStateChanged(frontPkgName, PurposeType.NORMAL);
                    break;
                case MSG_KEYGUARD_CHANGE:
                    OpPowerConsumpStats.myLog("------MSG_KEYGUARD_CHANGE");
                    // With the screen on: locked and occluded credits the real top package, locked
                    // and not occluded credits LockScreen, and unlocked credits the real top
                    // package. With the screen off, only the states are stored.
                    OpPowerConsumpStats.this.mKeyguardStatus = KeyguardStatus.fromValue(msg.arg1);
                    OpPowerConsumpStats.this.mOccludedStatus = OccludedStatus.fromValue(msg.arg2);
                    OpPowerConsumpStats.myLog("------MSG_KEYGUARD_CHANGE LockScreenDisabled: " + OpPowerConsumpStats.this.mLockScreenDisabled + " mKeyguardStatus: " + OpPowerConsumpStats.this.mKeyguardStatus + " mOccludedStatus: " + OpPowerConsumpStats.this.mOccludedStatus + " mScreenState: " + OpPowerConsumpStats.this.mScreenState);
                    if (OpPowerConsumpStats.this.mKeyguardStatus == KeyguardStatus.LOCKED) {
                        if (OpPowerConsumpStats.this.mOccludedStatus == OccludedStatus.HAVE_OCCLUDED) {
                            if (OpPowerConsumpStats.this.mScreenState) {
                                OpPowerConsumpStats.myLog("[Cap] it's time to maunually trigger current top pkg: " + OpPowerConsumpStats.this.mCurrentTopPkgName + " Topping when ScreenON");
                                OpPowerConsumpStats.this.handleOnPkgStateChanged(OpPowerConsumpStats.this.mCurrentTopPkgName, PurposeType.NORMAL);
                                break;
                            }
                        } else if (OpPowerConsumpStats.this.mScreenState) {
                            OpPowerConsumpStats.myLog("[Cap] it's time to maunually trigger dummy lock screen Topping when ScreenON");
                            OpPowerConsumpStats.this.updateDummyLockScreenState(StatusType.TOP);
                            break;
                        }
                    } else if (OpPowerConsumpStats.this.mScreenState) {
                        OpPowerConsumpStats.myLog("[Cap] it's time to maunually trigger current top pkg: " + OpPowerConsumpStats.this.mCurrentTopPkgName + " Topping");
                        OpPowerConsumpStats.this.handleOnPkgStateChanged(OpPowerConsumpStats.this.mCurrentTopPkgName, PurposeType.NORMAL);
                        break;
                    }
                    break;
                case MSG_UID_UPGRADE:
                    String pkgName = (String) msg.obj;
                    OpPowerConsumpStats.myLog("------MSG_UID_UPGRADE " + pkgName);
                    if (pkgName != null) {
                        // versionCode is -1 if the package cannot be found. Packages without a
                        // PkgStat are ignored.
                        int newVersionCode = OpPowerConsumpStats.this.getVersionCode(pkgName);
                        OpPowerConsumpStats.myLog("pkg new versionCode: " + newVersionCode);
                        PkgStat updatedPkgStat = OpPowerConsumpStats.this.mPkgStatMap.get(pkgName);
                        if (updatedPkgStat != null) {
                            updatedPkgStat.updateVersionCode(newVersionCode);
                            break;
                        }
                    }
                    break;
                case MSG_PREPARE_BGC_MDM:
                    boolean forQuickDebug2 = ((Boolean) msg.obj).booleanValue();
                    OpPowerConsumpStats.myLog("------MSG_PREPARE_BGC_MDM, forQuickDebug: " + forQuickDebug2);
                    HighPowerDetectorInjector.informBGCDailyReporting(forQuickDebug2);
                    break;
                case MSG_GAP_TOUCH_GENERATED:
                    int events = msg.arg1;
                    int uid = msg.arg2;
                    // obj is the boxed gap length from updateLastUserActivityTime.
                    long gapTouchDiff = ((Long) msg.obj).longValue();
                    OpPowerConsumpStats.myLog("[GapTouch] ------MSG_GAP_TOUCH_GENERATED, events: " + events + ", uid: " + uid + ", mCurTopPkg: " + OpPowerConsumpStats.this.mCurrentTopPkgName + ", gapTouchDiff: " + gapTouchDiff);
                    if (!OpPowerConsumpStats.this.isBaseTimerInited()) {
                        OpPowerConsumpStats.myLog("[GapTouch] ------MSG_GAP_TOUCH_GENERATED, skip due to BaseTimer not yet timing");
                        break;
                    } else {
                        PkgStat nowTopPkgState = OpPowerConsumpStats.this.mPkgStatMap.get(OpPowerConsumpStats.this.mCurGapTouchPkgName);
                        // The gap is credited to the package that became top most recently, which
                        // may differ from mCurrentTopPkgName while the screen was off.
                        OpPowerConsumpStats.this.handleGapTouchEvent(events, uid, gapTouchDiff, OpPowerConsumpStats.this.mCurGapTouchPkgName);
                        break;
                    }
            }
            // Releases only for messages that acquired, which keeps the reference count balanced.
            if (msg.what != MSG_NETWORK_CHANGE && msg.what != MSG_PKG_STATE_CHANGE && msg.what != MSG_KEYGUARD_CHANGE && msg.what != MSG_UID_UPGRADE && msg.what != MSG_PREPARE_BGC_MDM && msg.what != MSG_GAP_TOUCH_GENERATED) {
                OpPowerConsumpStats.this.releaseWakeLock();
            }
        }
    }
    /**
     * Each firing posts one persist message. handlePersist then schedules the next alarm, so the
     * chain continues.
     */
    private final AlarmManager.OnAlarmListener mCalculateAlarmListener = new AlarmManager.OnAlarmListener() {
        public void onAlarm() {
            if (!OpPowerConsumpStats.sENABLE) {
                Slog.d("OPCS", "# mCalculateAlarmListener # sENABLE false, return");
                return;
            }
            if (OpPowerConsumpStats.this.mConsumptionDetectorHandler.hasMessages(MSG_PERSIST)) {
                OpPowerConsumpStats.this.mConsumptionDetectorHandler.removeMessages(MSG_PERSIST);
            }
            OpPowerConsumpStats.this.mConsumptionDetectorHandler.sendEmptyMessage(MSG_PERSIST);
        }
    };
    /**
     * Fires once after the random delay set by calibrateTrackAlarm, then posts the upload.
     */
    private final AlarmManager.OnAlarmListener mTrackAlarmListener = new AlarmManager.OnAlarmListener() {
        public void onAlarm() {
            if (!OpPowerConsumpStats.sENABLE) {
                Slog.d("OPCS", "# mTrackAlarmListener # sENABLE false, return");
                return;
            }
            if (OpPowerConsumpStats.this.mConsumptionDetectorHandler.hasMessages(MSG_TRACKDATA)) {
                OpPowerConsumpStats.this.mConsumptionDetectorHandler.removeMessages(MSG_TRACKDATA);
            }
            OpPowerConsumpStats.this.mConsumptionDetectorHandler.sendEmptyMessage(MSG_TRACKDATA);
        }
    };

    /**
     * The observer is given the handler and an updater that applies later config changes through
     * resolveConfigFromJSON.
     */
    private void initOnlineConfig() {
        this.mOnePlusConsumptionDetectorConfigObserver = new ConfigObserver(this.mContext, this.mConsumptionDetectorHandler, new ConsumptionDetectorUpdater(), "OPCS");
        this.mOnePlusConsumptionDetectorConfigObserver.register();
        this.mConsumptionDetectorHandler.sendMessageDelayed(this.mConsumptionDetectorHandler.obtainMessage(MSG_GET_ONLINECONFIG), bootDelayTime);
    }

    class ConsumptionDetectorUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray jsonArray) {
            OpPowerConsumpStats.this.resolveConfigFromJSON(jsonArray);
        }
    }

    /**
     * Each element names a setting in "name" and holds its value as the first item of a "value"
     * array. The last four keys instead carry a string under their own name. One malformed element
     * throws out of the loop, so later elements are ignored.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            myLog("resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject json = jsonArray.getJSONObject(index);
                if (json.has("enable") && json.getString("name").equals("enable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    boolean enableT = jArray.getBoolean(0);
                    // Only a change is acted on. Disabling nulls sInstance and enabling restores
                    // it, and both clear all data and cancel alarms through handleException.
                    if (enableT != sENABLE) {
                        sENABLE = enableT;
                        if (sENABLE) {
                            sInstance = sInstanceBak;
                        } else {
                            sInstance = null;
                        }
                        handleException();
                    }
                }
                if (json.has("reportIntervalThreshold") && json.getString("name").equals("reportIntervalThreshold")) {
                    JSONArray jArray = json.getJSONArray("value");
                    reportTimePoint = jArray.getLong(0);
                    if (sENABLE) {
                        calibrateReportAlarm();
                    }
                }
                if (json.has("calculateIntervalThreshold") && json.getString("name").equals("calculateIntervalThreshold")) {
                    JSONArray jArray = json.getJSONArray("value");
                    calculateIntervalThreshold = jArray.getLong(0);
                    // Cancelled even when disabled, so an old interval cannot fire after the
                    // change.
                    this.mAlarmManager.cancel(this.mCalculateAlarmListener);
                    if (sENABLE) {
                        calibrateCalculateAlarm();
                    }
                }
                if (json.has("bootDelayTime") && json.getString("name").equals("bootDelayTime")) {
                    JSONArray jArray = json.getJSONArray("value");
                    bootDelayTime = jArray.getLong(0);
                }
                if (json.has("randomInterval") && json.getString("name").equals("randomInterval")) {
                    JSONArray jArray = json.getJSONArray("value");
                    randomInterval = jArray.getInt(0);
                }
                if (json.has("topSize") && json.getString("name").equals("topSize")) {
                    JSONArray jArray = json.getJSONArray("value");
                    topSize = jArray.getInt(0);
                }
                if (json.has("topKernelWakeLocks") && json.getString("name").equals("topKernelWakeLocks")) {
                    JSONArray jArray = json.getJSONArray("value");
                    topKernelWakeLocks = jArray.getInt(0);
                }
                if (json.has("topKernelWakeupReasons") && json.getString("name").equals("topKernelWakeupReasons")) {
                    JSONArray jArray = json.getJSONArray("value");
                    topKernelWakeupReasons = jArray.getInt(0);
                }
                if (json.has("Capacity_Report")) {
                    // Boolean.valueOf gives true only for "true" in any case; anything else turns
                    // capacity reading off.
                    this.mCapacityReportEnabled = Boolean.valueOf(json.getString("Capacity_Report")).booleanValue();
                    myLog("[OnlineConfig] Capacity_Report: " + this.mCapacityReportEnabled);
                }
                if (json.has("MaxHistoryDay")) {
                    this.mMaxHistoryDayCount = Integer.valueOf(json.getString("MaxHistoryDay")).intValue();
                    myLog("[OnlineConfig] MaxHistoryDay: " + this.mMaxHistoryDayCount);
                }
                if (json.has("MaxCountOfDay")) {
                    this.mMaxCountOfDay = Integer.valueOf(json.getString("MaxCountOfDay")).intValue();
                    myLog("[OnlineConfig] MaxCountOfDay: " + this.mMaxCountOfDay);
                }
                if (json.has("GapTouchPeriod")) {
                    this.mGapTouchPeriod = Integer.valueOf(json.getString("GapTouchPeriod")).intValue();
                    myLog("[OnlineConfig] GapTouchPeriod: " + this.mGapTouchPeriod);
                }
            }
        } catch (JSONException e) {
            Slog.e("OPCS", "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Slog.e("OPCS", "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON sENABLE:" + sENABLE);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON reportTimePoint:" + reportTimePoint);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON calculateIntervalThreshold:" + calculateIntervalThreshold);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON bootDelayTime:" + bootDelayTime);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON randomInterval:" + randomInterval);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON topSize:" + topSize);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON topKernelWakeLocks:" + topKernelWakeLocks);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON topKernelWakeupReasons:" + topKernelWakeupReasons);
        }
    }

    /**
     * Runs once from the first config message. A complete stored window resumes only if the OS
     * version matches and its report time lies within the next 24 hours. If the report time passed
     * less than a day ago the window is reported first; otherwise it is discarded.
     */
    private void initStatistics() {
        myLog("initStatistics");
        boolean isLoadsuccess = loadFromDisk();
        if (!isLoadsuccess || this.mStatisticalData == null) {
            myLog("initStatistics Not load correctly");
            clearLocalData();
            this.mStatisticalData = null;
        }
        if (isLoadsuccess && this.mStatisticalData != null) {
            String currentVersion = getOsVersion();
            long shouldReportTime = calculateReportTime(this.mStatisticalData.realStartTime);
            if (!currentVersion.equals(this.mStatisticalData.osVersion)) {
                myLog("initStatistics version change");
                clearLocalData();
                this.mStatisticalData = null;
                // The next report carries firstReport true.
                this.mNewVersionFirstReport = true;
            } else if (shouldReportTime != 0 && System.currentTimeMillis() < shouldReportTime && shouldReportTime - System.currentTimeMillis() < 86400000) {
                myLog("initStatistics load correctly, continue to statistic");
                this.mNewVersionFirstReport = this.mStatisticalData.firstReport;
                initConsumption();
                initCapConsumption();
                if (sDEBUGVERIFY) {
                    loadBaseEventFromDisk();
                }
            } else if (shouldReportTime == 0 || System.currentTimeMillis() <= shouldReportTime || System.currentTimeMillis() - shouldReportTime >= 86400000) {
                myLog("initStatistics clear data and start new statistics");
                clearLocalData();
                this.mStatisticalData = null;
            } else {
                myLog("initStatistics load correctly, report and start new statistics");
                this.mNewVersionFirstReport = this.mStatisticalData.firstReport;
                trackPowerData(this.mStatisticalData);
                clearLocalData();
                this.mStatisticalData = null;
            }
        }
        // Always called, with retries every 5 s until the registered listener reports success.
        resetListener();
    }

    /**
     * Stored totals become the committed base, so later plug-ins add to them.
     */
    private void initConsumption() {
        myLog("initConsumption");
        this.mKernelWakeLocks.putAll(this.mStatisticalData.kernelWakeLocks);
        this.mKernelWakeupReasons.putAll(this.mStatisticalData.kernelWakeupReasons);
    }

    /**
     * Returns the latest local midnight plus reportTimePoint that is not after start plus one day.
     * With 3 h, a start at 10:00 reports at 03:00 the next morning, and a start at 01:00 reports
     * at 03:00 the same day. A parse failure returns 0.
     */
    private long calculateReportTime(long tRealStartTime) {
        myLog("calculateReportTime tRealStartTime:" + tRealStartTime);
        long realStartTime = tRealStartTime + 86400000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(Long.valueOf(realStartTime - reportTimePoint));
        try {
            return format.parse(time).getTime() + reportTimePoint;
        } catch (Exception e) {
            Slog.e("OPCS", "calculateReportTime Exception e:" + e);
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The delay is uniform in [0, randomInterval*1000) ms. Type 2 is ELAPSED_REALTIME_WAKEUP, so
     * the alarm wakes the device.
     */
    private void calibrateTrackAlarm() {
        myLog("calibrateTrackAlarm");
        Random rand = new Random();
        long nextTrackAlarmTime = SystemClock.elapsedRealtime() + ((long) rand.nextInt(randomInterval * 1000));
        this.mAlarmManager.set(2, nextTrackAlarmTime, "OPCS_TrackAlarm", this.mTrackAlarmListener, this.mConsumptionDetectorHandler);
    }

    /**
     * Type 3 is ELAPSED_REALTIME, so a sleeping device handles the alarm at its next wake.
     * Cancelling first keeps only one pending.
     */
    private void calibrateCalculateAlarm() {
        myLog("calibrateCalculateAlarm");
        this.mAlarmManager.cancel(this.mCalculateAlarmListener);
        if (calculateIntervalThreshold != 0) {
            long nextCalculateAlarmTime = SystemClock.elapsedRealtime() + calculateIntervalThreshold;
            this.mAlarmManager.set(3, nextCalculateAlarmTime, "OPCS_CalculateAlarm", this.mCalculateAlarmListener, this.mConsumptionDetectorHandler);
        }
    }

    /**
     * Converts the wall-clock report time to elapsed realtime. A time already past or more than a
     * day away abandons the window through handleException; otherwise an exact wakeup alarm is set
     * that may fire in idle.
     */
    private void calibrateReportAlarm() {
        this.mAlarmManager.cancel(this.pi);
        if (this.mStatisticalData == null) {
            return;
        }
        long shouldReportTime = calculateReportTime(this.mStatisticalData.realStartTime);
        long timeLeft = shouldReportTime - System.currentTimeMillis();
        long nextReportAlarmTime = SystemClock.elapsedRealtime() + timeLeft;
        myLog("calibrateReportAlarm timeLeft:" + timeLeft + " |nextReportAlarmTime:" + nextReportAlarmTime);
        if (timeLeft <= 0 || timeLeft > 86400000) {
            handleException();
        } else {
            this.mAlarmManager.setExactAndAllowWhileIdle(2, nextReportAlarmTime, this.pi);
        }
    }

    /**
     * Front package tracking for base events happens only in verify mode, and only resumes are
     * forwarded.
     */
    public void notifyPkgEvent(ComponentName component, boolean resumed) {
        if (!sDEBUGVERIFY) {
            return;
        }
        if (!isBaseTimerInited()) {
            myLog("notifyPkgEvent not yet timing, return");
        } else if (resumed) {
            Message msg = this.mConsumptionDetectorHandler.obtainMessage(MSG_PKG_EVENT, 0, 0, component.getPackageName());
            this.mConsumptionDetectorHandler.sendMessage(msg);
        }
    }

    /**
     * Posted even before a pass starts, because handleScreenEvent also drives lock-screen
     * crediting.
     */
    public void notifyScreenEvent(Boolean on) {
        myLog("notifyScreenEvent Screen:" + on);
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(MSG_SCREEN_EVENT, on.booleanValue() ? 1 : 0, 0, null);
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    public void notifyBatteryLevelEvent(int level) {
        myLog("notifyBatteryLevelEvent Level:" + level);
        if (!isBaseTimerInited()) {
            myLog("notifyBatteryLevelEvent not yet timing, return");
            return;
        }
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(MSG_POWERLEVEL_EVENT, level, 0, null);
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    /**
     * Always posts and returns true. The handler starts or resumes the pass.
     */
    public boolean initPlugState(boolean plug, int plugType, boolean isFastCharge) {
        myLog("initPlugState Plug:" + plug + " |plugType:" + plugType + " |isFastCharge:" + isFastCharge);
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(MSG_PLUG_INIT_EVENT, plug ? 1 : 0, plugType, Boolean.valueOf(isFastCharge));
        this.mConsumptionDetectorHandler.sendMessage(msg);
        return true;
    }

    public void notifyPlugEvent(Boolean plug, int plugType, boolean isFastCharge) {
        myLog("notifyPlugEvent Plug:" + plug + " |plugType:" + plugType + " |isFastCharge:" + isFastCharge);
        if (!isBaseTimerInited()) {
            myLog("notifyPlugEvent not yet timing, return");
            return;
        }
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(MSG_PLUG_EVENT, plug.booleanValue() ? 1 : 0, plugType, "");
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    /**
     * Only a switch to fast charging is forwarded.
     */
    public void notifyFastChargeEvent(boolean isFastCharge) {
        myLog("notifyFastChargeEvent isFastCharge:" + isFastCharge);
        if (!isBaseTimerInited()) {
            myLog("notifyFastChargeEvent not yet timing, return");
        } else if (isFastCharge) {
            this.mConsumptionDetectorHandler.sendEmptyMessage(MSG_PLUGGED_FASTCHARGE_EVENT);
        }
    }

    public void notifyDozeEvent(boolean idle, String reason) {
        myLog("notifyDozeEvent idle:" + idle + " |reason:" + reason);
        if (!isBaseTimerInited()) {
            myLog("notifyDozeEvent not yet timing, return");
            return;
        }
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(MSG_DOZE_EVENT, idle ? 1 : 0, 0, reason);
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    private BatteryManagerInternal getBatteryManagerInternal() {
        if (this.mBatteryManagerInternal == null) {
            this.mBatteryManagerInternal = LocalServices.getService(BatteryManagerInternal.class);
            if (this.mBatteryManagerInternal == null) {
                Slog.wtf("OPCS", "BatteryManagerInternal not initialized");
            }
        }
        return this.mBatteryManagerInternal;
    }

    /**
     * Returns 0, meaning unplugged, when the internal battery service is unavailable.
     */
    private int getPlugType() {
        int plugType = 0;
        BatteryManagerInternal battery = getBatteryManagerInternal();
        if (battery != null) {
            plugType = battery.getPlugType();
        }
        return plugType;
    }

    /**
     * Re-syncs the plug and screen flags with the listener's plug type and with PowerManager,
     * replaying the matching handler so timers follow.
     */
    private void checkState() {
        if (this.mResetParamListener != null) {
            int plugType = this.mResetParamListener.getPlugState();
            boolean plug = plugType != 0;
            if (this.mPlugState != plug) {
                Slog.e("OPCS", "checkState mPlugState is error, correct to:" + plug + " |plugType:" + plugType);
                this.mPlugState = plug;
                handlePlugEvent(plugType);
            }
        }
        boolean screen = this.mPowerManager.isInteractive();
        if (this.mScreenState != screen) {
            Slog.e("OPCS", "checkState mScreenState is error, correct to:" + screen);
            this.mScreenState = screen;
            handleScreenEvent();
        }
    }

    /**
     * Pauses timers that cannot be running in the current plug or screen state, in case a start
     * slipped through. pauseTiming does nothing for idle timers, and other event types need no
     * correction.
     */
    private void errorCorrectionProcess(String des) {
        if ("plug".equals(des)) {
            if (this.mPlugState) {
                this.mSpecificTimerScreenOnDischargeDuration.pauseTiming();
                this.mSpecificTimerScreenOffDischargeDuration.pauseTiming();
            } else {
                this.mSpecificTimerScreenOnChargeDuration.pauseTiming();
                this.mSpecificTimerScreenOffChargeDuration.pauseTiming();
            }
        } else if ("screen".equals(des)) {
            if (this.mScreenState) {
                this.mSpecificTimerScreenOffDischargeDuration.pauseTiming();
                this.mSpecificTimerScreenOffChargeDuration.pauseTiming();
            } else {
                this.mSpecificTimerScreenOnDischargeDuration.pauseTiming();
                this.mSpecificTimerScreenOnChargeDuration.pauseTiming();
            }
        } else if ("powerLevel".equals(des) || "doze".equals(des) || "frontPkg".equals(des)) {
        }
    }

    /**
     * Starts the timers for the initial state from mCalculateTimeBegin. On battery it also
     * snapshots past wake lock data and starts capacity sampling for waiting packages; on the
     * charger it opens a charge fragment.
     */
    private void handlePlugInitEvent(int plugType) {
        if (this.mPlugState) {
            this.mSpecificTimerTotalChargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mChargeFragmentTimer.startTiming(plugType);
        } else {
            this.mSpecificTimerTotalDischargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mAccurateCounterTotalDischarge.startCount();
            handlePastBatteryStatsRelated();
            handlePendingTopStart();
        }
        // Gap-touch measurement starts whatever the plug state.
        handleGapTouchPendingStart();
        if (this.mScreenState) {
            this.mSpecificTimerTotalScreenOnDuration.startTiming(this.mCalculateTimeBegin);
        } else {
            this.mSpecificTimerTotalScreenOffDuration.startTiming(this.mCalculateTimeBegin);
        }
        if (this.mScreenState && !this.mPlugState) {
            this.mSpecificTimerScreenOnDischargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mAccurateCounterScreenOnDischarge.startCount();
        }
        if (this.mScreenState && this.mPlugState) {
            this.mSpecificTimerScreenOnChargeDuration.startTiming(this.mCalculateTimeBegin);
        }
        if (!this.mScreenState && !this.mPlugState) {
            this.mSpecificTimerScreenOffDischargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mAccurateCounterScreenOffDischarge.startCount();
        }
        if (!this.mScreenState && this.mPlugState) {
            this.mSpecificTimerScreenOffChargeDuration.startTiming(this.mCalculateTimeBegin);
        }
        errorCorrectionProcess("plug");
        makeBaseRecordPoint("plug", getDescriptionByPlugType(plugType));
    }

    /**
     * mPlugState already holds the new state. Unplug starts discharge timing and capacity
     * sampling. Plug-in closes the discharge, commits wake lock data for the discharge period and
     * settles capacity, then the screen-split timers switch to the combined state.
     */
    private void handlePlugEvent(int plugPluggedType) {
        if (!mPlugState) {
            mSpecificTimerTotalDischargeDuration.startTiming();
            mAccurateCounterTotalDischarge.startCount();
            mSpecificTimerTotalChargeDuration.pauseTiming();
            mChargeFragmentTimer.stopTiming();
            handlePendingTopStart();
        } else {
            mSpecificTimerTotalDischargeDuration.pauseTiming();
            mAccurateCounterTotalDischarge.stopCount();
            mSpecificTimerTotalChargeDuration.startTiming();
            mChargeFragmentTimer.startTiming(plugPluggedType);
            // Only this call commits wake lock readings into the running totals.
            handleBatteryStatsRelated("handle_plug_event");
            handleSettleCapacityStop();
        }
        if (mScreenState && !mPlugState) {
            mSpecificTimerScreenOnDischargeDuration.startTiming();
            mSpecificTimerScreenOnChargeDuration.pauseTiming();
            mAccurateCounterScreenOnDischarge.startCount();
        } else if (mScreenState && mPlugState) {
            mSpecificTimerScreenOnDischargeDuration.pauseTiming();
            mSpecificTimerScreenOnChargeDuration.startTiming();
            mAccurateCounterScreenOnDischarge.stopCount();
        }
        if (!mScreenState && !mPlugState) {
            mSpecificTimerScreenOffDischargeDuration.startTiming();
            mSpecificTimerScreenOffChargeDuration.pauseTiming();
            mAccurateCounterScreenOffDischarge.startCount();
        } else if (!mScreenState && mPlugState) {
            mSpecificTimerScreenOffDischargeDuration.pauseTiming();
            mSpecificTimerScreenOffChargeDuration.startTiming();
            mAccurateCounterScreenOffDischarge.stopCount();
        }
        errorCorrectionProcess("plug");
        makeBaseRecordPoint("plug", getDescriptionByPlugType(plugPluggedType));
    }

    /**
     * Before a pass starts, only package crediting is updated. Otherwise the total on/off timers
     * and the charge fragment's screen-on part switch, the right package is credited at screen-on,
     * LockScreen is settled at screen-off, and the split timers switch.
     */
    private void handleScreenEvent() {
        if (!isBaseTimerInited()) {
            if (mScreenState) {
                if (mKeyguardStatus == KeyguardStatus.LOCKED) {
                    if (mOccludedStatus == OccludedStatus.HAVE_OCCLUDED) {
                        myLog("[Cap] it's time to maunually trigger current top pkg: " + mCurrentTopPkgName + " Topping when ScreenON (before ready)");
                        handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.NORMAL);
                    } else {
                        myLog("[Cap] Manually simulate Dummy Lock Screen Topping when screenON (before ready)");
                        updateDummyLockScreenState(StatusType.TOP);
                    }
                }
            } else {
                // The lock-screen setting is re-read at each screen-off, because it may have
                // changed while the screen was on.
                updateLockScreenFlag();
                updateDummyLockScreenState(StatusType.BG);
            }
            return;
        }
        if (mScreenState) {
            mSpecificTimerTotalScreenOnDuration.startTiming();
            mSpecificTimerTotalScreenOffDuration.pauseTiming();
            mChargeFragmentTimer.startTiming_ScreenOn();
            if (mKeyguardStatus == KeyguardStatus.LOCKED) {
                if (mOccludedStatus == OccludedStatus.HAVE_OCCLUDED) {
                    myLog("[Cap] it's time to maunually trigger current top pkg: " + mCurrentTopPkgName + " Topping when ScreenON");
                    handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.NORMAL);
                } else {
                    myLog("[Cap] Manually simulate Dummy Lock Screen Topping when screenON");
                    updateDummyLockScreenState(StatusType.TOP);
                }
            } else {
                myLog("[Cap] it's time to maunually trigger current top pkg: " + mCurrentTopPkgName + " Topping when ScreenON");
                handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.NORMAL);
            }
        } else {
            mSpecificTimerTotalScreenOnDuration.pauseTiming();
            mSpecificTimerTotalScreenOffDuration.startTiming();
            mChargeFragmentTimer.pauseTiming_ScreenOn();
            updateLockScreenFlag();
            updateDummyLockScreenState(StatusType.BG);
        }
        if (!mPlugState && mScreenState) {
            mSpecificTimerScreenOnDischargeDuration.startTiming();
            mSpecificTimerScreenOffDischargeDuration.pauseTiming();
            mAccurateCounterScreenOffDischarge.stopCount();
            mAccurateCounterScreenOnDischarge.startCount();
        } else if (!mPlugState && !mScreenState) {
            mSpecificTimerScreenOnDischargeDuration.pauseTiming();
            mSpecificTimerScreenOffDischargeDuration.startTiming();
            mAccurateCounterScreenOffDischarge.startCount();
            mAccurateCounterScreenOnDischarge.stopCount();
        }
        if (mPlugState && mScreenState) {
            mSpecificTimerScreenOnChargeDuration.startTiming();
            mSpecificTimerScreenOffChargeDuration.pauseTiming();
        } else if (mPlugState && !mScreenState) {
            mSpecificTimerScreenOnChargeDuration.pauseTiming();
            mSpecificTimerScreenOffChargeDuration.startTiming();
        }
        errorCorrectionProcess("screen");
        makeBaseRecordPoint("screen");
    }

    private void handlePlugFastChargeEvent() {
        mChargeFragmentTimer.updatePlugTypeFastCharge();
        makeBaseRecordPoint("plug", "FASTCHARGE");
    }

    /**
     * Whole-percent drops count only on battery and go to the total and to the current screen
     * split. The first time 100 is reached while charging is stamped on the charge fragment. A
     * fresh accurate level updates all three accurate counters, each ignoring it unless counting.
     */
    private void handlePowerLevelEvent(boolean powerLevelDown) {
        if (powerLevelDown && !mPlugState) {
            mSpecificCounterTotalDischarge.countAdd();
        }
        if (powerLevelDown && !mPlugState && mScreenState) {
            mSpecificCounterScreenOnDischarge.countAdd();
        }
        if (powerLevelDown && !mPlugState && !mScreenState) {
            mSpecificCounterScreenOffDischarge.countAdd();
        }
        // Equivalent to: not a drop, plugged, and the level is 100.
        if (!(powerLevelDown || !mPlugState || mPowerLevel != 100)) {
            mChargeFragmentTimer.updateFirstFullTime();
        }
        double accurateLevel = getCurAccurateLevel("handlePowerLevelEvent isDown:" + powerLevelDown);
        if (accurateLevel != -1.0d) {
            mLastAccurateLevel = accurateLevel;
            mAccurateCounterScreenOffDischarge.updateCount(mLastAccurateLevel);
            mAccurateCounterScreenOnDischarge.updateCount(mLastAccurateLevel);
            mAccurateCounterTotalDischarge.updateCount(mLastAccurateLevel);
        }
        errorCorrectionProcess("powerLevel");
        makeBaseRecordPoint("powerLevel");
    }

    /**
     * Entering idle opens a doze fragment. Leaving idle closes it with the given reason, and a
     * close without an open fragment does nothing.
     */
    private void handleDozeEvent(String reason) {
        if (mIdleState) {
            mDozeFragmentTimer.startTiming();
        } else {
            mDozeFragmentTimer.stopTiming(reason);
        }
        errorCorrectionProcess("doze");
        makeBaseRecordPoint("doze");
    }

    private void handlePkgEvent() {
        errorCorrectionProcess("frontPkg");
        makeBaseRecordPoint("frontPkg");
    }

    /**
     * Stops the screen-on timer to fold the running time into its total before writing hours,
     * restarting it if the screen is on. Then it stores the merged window in the local file and
     * schedules the next calculate alarm, except at shutdown.
     */
    private void handlePersist(boolean isShutDown, OrderType orderType) {
        StatisticalData calculateData;
        myLog("handlePersist shutDown:" + isShutDown + " " + orderType);
        if (OpFeatures.isSupport(new int[]{81})) {
            if (isShutDown) {
                mScreenOnWatchTimer.stop();
            } else {
                mScreenOnWatchTimer.stop();
                if (mScreenState) {
                    if (sDEBUG) {
                        Slog.d("OPCS", "ScreenOnWatchTimer re-start again....");
                    }
                    mScreenOnWatchTimer.start();
                }
            }
            mScreenOnWatchTimer.flushToDisk();
        }
        calculateData = handleCalculate("handlePersist");
        if (calculateData == null) {
            myLog("handlePersist StatisticalData is null, return");
            return;
        }
        persistToFile(calculateData, PersistType.LOCAL_FOLDER, orderType);
        if (!isShutDown) {
            calibrateCalculateAlarm();
        }
    }

    /**
     * Abandons the current window. Alarms, counters, files and package state are cleared, and
     * resetListener asks the listener to reset its parameters.
     */
    private void handleException() {
        myLog("handleException");
        cancelAlarm();
        clearAllData();
        resetListener();
    }

    /**
     * Alarms are cancelled first so no persist or report runs during the reset. With immediately
     * false, the upload waits for a random track alarm.
     */
    private void handleReport(boolean immediately) {
        myLog("handleReport immediately:" + immediately);
        cancelAlarm();
        mReportData = handleCalculate("handleReport");
        if (mReportData == null) {
            myLog("handleReport mReportData is null, return");
            return;
        }
        generateSortListAndSystemList(mReportData);
        if (immediately) {
            toTrackImmediately();
        } else {
            calibrateTrackAlarm();
        }
        clearAllData();
        resetListener();
    }

    /**
     * Uploads, archives to the history folder, then drops the report and the first-report flag.
     */
    private void toTrackImmediately() {
        myLog("toTrackImmediately");
        trackPowerData(mReportData);
        persistToFile(mReportData, PersistType.HISTORY_FOLDER, OrderType.BY_DROP);
        mReportData = null;
        mNewVersionFirstReport = false;
    }

    private void cancelAlarm() {
        myLog("cancelAlarm");
        mAlarmManager.cancel(mCalculateAlarmListener);
        mAlarmManager.cancel(pi);
    }

    /**
     * Nothing happens while statistics are disabled, because sInstance is null then.
     */
    private void resetListener() {
        myLog("resetListener");
        if (sInstance != null) {
            boolean isResetSuccess = false;
            if (mResetParamListener != null) {
                isResetSuccess = mResetParamListener.resetParamForOPCS();
            }
            // Retry later through the handler when the listener did not reset the params
            if (!isResetSuccess) {
                if (mConsumptionDetectorHandler.hasMessages(MSG_RESET_LISTENER)) {
                    mConsumptionDetectorHandler.removeMessages(MSG_RESET_LISTENER);
                }
                mConsumptionDetectorHandler.sendEmptyMessageDelayed(MSG_RESET_LISTENER, 5000);
            }
        }
    }

    /**
     * Clearing mBaseTimer first makes the notify methods stop posting. Package state is rebuilt
     * for the current top package, and the stored file is emptied.
     */
    private void clearAllData() {
        myLog("clearAllData");
        clearBaseTimer();
        clearSpecificCounter();
        clearSpecificTimer();
        clearFragment();
        clearPowerConsumption();
        clearCapConsumption();
        clearLocalData();
        mStatisticalData = null;
        mCalculateTimeBegin = 0;
        mCalculateTimeEnd = 0;
        if (sDEBUGVERIFY) {
            mCurrentTotalSeq = 0;
            mCurrentPowerLevelSeq = 0;
            mCurrentScreenSeq = 0;
            mCurrentPlugSeq = 0;
            mCurrentDozeSeq = 0;
            mCurrentPkgSeq = 0;
        }
    }

    private void clearSpecificCounter() {
        myLog("clearSpecificCounter");
        mSpecificCounterTotalDischarge.clear();
        mSpecificCounterScreenOnDischarge.clear();
        mSpecificCounterScreenOffDischarge.clear();
        mAccurateCounterScreenOffDischarge.clear();
        mAccurateCounterScreenOnDischarge.clear();
        mAccurateCounterTotalDischarge.clear();
    }

    /**
     * Replaces the maps rather than clearing them, so a StatisticalData that still refers to an
     * old map keeps its contents.
     */
    private void clearPowerConsumption() {
        myLog("clearPowerConsumption");
        mCapConsumptionList = new HashMap();
        mRetForCapConsumptionList = new HashMap();
        mKernelWakeLocks = new HashMap();
        mKernelWakeLocksTempVerify = new HashMap();
        mKernelWakeLocksPast = new HashMap();
        mRetForKernelWakeLocks = new HashMap();
        mKernelWakeupReasons = new HashMap();
        mKernelWakeupReasonsTempVerify = new HashMap();
        mKernelWakeupReasonsPast = new HashMap();
        mRetForKernelWakeupReasons = new HashMap();
        mNeedConsiderPast = false;
    }

    private void clearSpecificTimer() {
        myLog("clearSpecificTimer");
        mSpecificTimerTotalDischargeDuration.resetTime();
        mSpecificTimerTotalChargeDuration.resetTime();
        mSpecificTimerTotalScreenOnDuration.resetTime();
        mSpecificTimerScreenOnDischargeDuration.resetTime();
        mSpecificTimerScreenOnChargeDuration.resetTime();
        mSpecificTimerTotalScreenOffDuration.resetTime();
        mSpecificTimerScreenOffDischargeDuration.resetTime();
        mSpecificTimerScreenOffChargeDuration.resetTime();
    }

    private void clearFragment() {
        myLog("clearFragment");
        mDozeFragment.clear();
        mChargeFragment.clear();
        mErrList.clear();
        mDozeFragmentTimer.clear();
        mChargeFragmentTimer.clear();
    }

    /**
     * Does not change the stored totals. It adds each running counter or timer, read at one shared
     * end point, to the stored totals and attaches open fragments as provisional copies. Example:
     * a stored duration of 3,600,000 plus 1,800,000 ms since the pass began gives 5,400,000. Any
     * exception yields null.
     */
    private StatisticalData handleCalculate(String tag) {
        mCalculateTimeEnd = getCurrentPoint();
        myLog("handleCalculate begin, calculateTime_Begin:" + mCalculateTimeBegin + " |calculateTime_End:" + mCalculateTimeEnd);
        if (!isBaseTimerInited()) {
            myLog("handleCalculate mBaseTimer is null, return");
            return null;
        }
        StatisticalData retData = new StatisticalData();
        try {
            retData.osVersion = getOsVersion();
            retData.realStartTime = mStatisticalData.realStartTime;
            retData.realEndTime = System.currentTimeMillis();
            retData.duration = mStatisticalData.duration + (mCalculateTimeEnd - mCalculateTimeBegin);
            retData.firstReport = mNewVersionFirstReport;
            retData.totalDischarge = mStatisticalData.totalDischarge + mSpecificCounterTotalDischarge.getCumulativeCount();
            retData.accurateTotalDischarge = mStatisticalData.accurateTotalDischarge + mAccurateCounterTotalDischarge.getCumulativeCount();
            retData.totalDischargeDuration = mStatisticalData.totalDischargeDuration + mSpecificTimerTotalDischargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.totalChargeDuration = mStatisticalData.totalChargeDuration + mSpecificTimerTotalChargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOnDischarge = mStatisticalData.screenOnDischarge + mSpecificCounterScreenOnDischarge.getCumulativeCount();
            retData.accurateScreenOnDischarge = mStatisticalData.accurateScreenOnDischarge + mAccurateCounterScreenOnDischarge.getCumulativeCount();
            retData.totalScreenOnDuration = mStatisticalData.totalScreenOnDuration + mSpecificTimerTotalScreenOnDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOnDischargeDuration = mStatisticalData.screenOnDischargeDuration + mSpecificTimerScreenOnDischargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOnChargeDuration = mStatisticalData.screenOnChargeDuration + mSpecificTimerScreenOnChargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOffDischarge = mStatisticalData.screenOffDischarge + mSpecificCounterScreenOffDischarge.getCumulativeCount();
            retData.accurateScreenOffDischarge = mStatisticalData.accurateScreenOffDischarge + mAccurateCounterScreenOffDischarge.getCumulativeCount();
            retData.totalScreenOffDuration = mStatisticalData.totalScreenOffDuration + mSpecificTimerTotalScreenOffDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOffDischargeDuration = mStatisticalData.screenOffDischargeDuration + mSpecificTimerScreenOffDischargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOffChargeDuration = mStatisticalData.screenOffChargeDuration + mSpecificTimerScreenOffChargeDuration.getCumulativeTime(mCalculateTimeEnd);
            // Cloned so that appending this pass's fragments leaves the stored lists unchanged.
            retData.dozeFragment = (ArrayList) mStatisticalData.dozeFragment.clone();
            retData.dozeFragment.addAll(mDozeFragment);
            DozeFragment cacheDozeFragment = mDozeFragmentTimer.getCacheDozeFragment();
            if (cacheDozeFragment != null) {
                retData.dozeFragment.add(cacheDozeFragment);
            }
            retData.chargeFragment = (ArrayList) mStatisticalData.chargeFragment.clone();
            retData.chargeFragment.addAll(mChargeFragment);
            ChargeFragment cacheChargeFragment = mChargeFragmentTimer.getCacheChargeFragment();
            if (cacheChargeFragment != null) {
                retData.chargeFragment.add(cacheChargeFragment);
            }
            retData.errlist = (ArrayList) mStatisticalData.errlist.clone();
            retData.errlist.addAll(mErrList);
            // Refreshes the wake lock maps and capacity records attached next. Capacity generation
            // also advances the top package's gap-touch state.
            generatePowerConsumptionData();
            retData.kernelWakeLocks = mRetForKernelWakeLocks;
            retData.kernelWakeupReasons = mRetForKernelWakeupReasons;
            generateCapacityData();
            retData.capConsumptionList = mRetForCapConsumptionList;
            myLog("handleCalculate end");
            if (sDEBUGLOG) {
                retData.dump(tag);
            }
        } catch (Exception e) {
            Slog.e("OPCS", "handleCalculate Exception e:" + e);
            e.printStackTrace();
            return null;
        }
        return retData;
    }

    private void generatePowerConsumptionData() {
        myLog("generatePowerConsumptionData");
        handleBatteryStatsRelated("generatePowerConsumptionData");
    }

    /**
     * Sorts each map's entries by time, longest first, and keeps at most topKernelWakeLocks or
     * topKernelWakeupReasons in the Top lists, which are what gets uploaded. Example: 12 wake
     * locks with a limit of 8 keep the 8 longest.
     */
    private void generateSortListAndSystemList(StatisticalData data) {
        myLog("generateSortqueueAnddSystemqueue");
        if ( data == null) {
            myLog("generateSortqueueAnddSystemqueue data is null, return");
            return;
        }
        ArrayList<TimerEntry> tempArrayListWakeLocks = new ArrayList<TimerEntry>();
        data.kernelWakeLocksTop = new ArrayList<TimerEntry>();
        for(String s : data.kernelWakeLocks.keySet()) {
            tempArrayListWakeLocks.add(data.kernelWakeLocks.get(s));
        }
        Collections.sort(tempArrayListWakeLocks,timerComparator);

        int length = tempArrayListWakeLocks.size() > topKernelWakeLocks ? topKernelWakeLocks : tempArrayListWakeLocks.size();
        myLog("generateSortqueueAnddSystemqueue wakeLocks length:"+length);
        TimerEntry e = null;
        for( int i = 0; i < length; i++ ) {
            e = tempArrayListWakeLocks.get(i);
            myLog("generateSortqueueAnddSystemqueue wakeLocks Top sort i:"+i
                    +" |name:"+e.mName
                    +" |time:"+e.mTime
                    +" |count:"+e.mCount);
            data.kernelWakeLocksTop.add(tempArrayListWakeLocks.get(i));
        }

        ArrayList<TimerEntry> tempArrayListWakeupReasons = new ArrayList<TimerEntry>();
        data.kernelWakeupReasonsTop = new ArrayList<TimerEntry>();
        for(String s : data.kernelWakeupReasons.keySet()) {
            tempArrayListWakeupReasons.add(data.kernelWakeupReasons.get(s));
        }
        Collections.sort(tempArrayListWakeupReasons,timerComparator);

        length = tempArrayListWakeupReasons.size() > topKernelWakeupReasons ? topKernelWakeupReasons : tempArrayListWakeupReasons.size();
        myLog("generateSortqueueAnddSystemqueue wakeupReasons length:"+length);
        e = null;
        for( int i = 0; i < length; i++ ) {
            e = tempArrayListWakeupReasons.get(i);
            myLog("generateSortqueueAnddSystemqueue wakeupReason Top sort i:"+i
                    +" |name:"+e.mName
                    +" |time:"+e.mTime
                    +" |count:"+e.mCount);
            data.kernelWakeupReasonsTop.add(tempArrayListWakeupReasons.get(i));
        }
    }

    /**
     * Prefixes Build.DISPLAY with a short marker when the OTA version property contains one of two
     * known words. The result is compared on load, so any change in it starts a new window.
     */
    private String getOsVersion() {
        // get OS version
        String v = SystemProperties.get("ro.build.version.ota");
        if (null != v) {
            if (v.contains("Hydrogen")) {
                v = "Hydrogen ";
            } else if (v.contains("Oxygen")) {
                v = "Oxygen ";
            }
        } else {
            v = "";
        }
        return new StringBuilder().append(v).append(Build.DISPLAY).toString();
    }

    /**
     * Each sequence counter ends one past the last stored value of its type, so new base events
     * continue the numbering. A parse error leaves the current list untouched.
     */
    private void loadBaseEventFromDisk(){
        myLog("loadBaseEventFromDisk");
        if (mBaseData == null) {
            Slog.e("OPCS","loadBaseEventFromDisk mBaseData is null, return");
            return;
        }
        SparseArray<BaseRecordPoint> data = new SparseArray<BaseRecordPoint>();
        XmlPullParser in = Xml.newPullParser();
        FileInputStream ios = null;

        try {
            ios = mBaseData.openRead();
            in.setInput(ios, StandardCharsets.UTF_8.name());
            int eventType = in.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = in.getName();

                        BaseRecordPoint b = null;
                        if ("BaseEvent".equals(tag)) {
                            b = new BaseRecordPoint();
                            b.totalSeq = Integer.parseInt(in.getAttributeValue(null, "totalSeq"));
                            mCurrentTotalSeq = b.totalSeq;
                            mCurrentTotalSeq++;

                            b.eventType = in.getAttributeValue(null, "eventType");
                            b.typeSeq = Integer.parseInt(in.getAttributeValue(null, "typeSeq"));
                            if ( "powerLevel".equals(b.eventType)) {
                                mCurrentPowerLevelSeq = b.typeSeq;
                                mCurrentPowerLevelSeq++;
                            } else if ( "screen".equals(b.eventType)) {
                                mCurrentScreenSeq = b.typeSeq;
                                mCurrentScreenSeq++;
                            } else if ( "plug".equals(b.eventType)) {
                                mCurrentPlugSeq = b.typeSeq;
                                mCurrentPlugSeq++;
                            } else if ("doze".equals(b.eventType)) {
                                mCurrentDozeSeq = b.typeSeq;
                                mCurrentDozeSeq++;
                            } else if ("frontPkg".equals(b.eventType)) {
                                mCurrentPkgSeq = b.typeSeq;
                                mCurrentPkgSeq++;
                            }
                            b.relativeTime = Long.parseLong(in.getAttributeValue(null, "relativeTime"));
                            b.realTime = Long.parseLong(in.getAttributeValue(null,"realTime"));
                            b.screenState = Boolean.parseBoolean(in.getAttributeValue(null, "screenState"));
                            b.plugState = Boolean.parseBoolean(in.getAttributeValue(null, "plugState"));
                            b.idleState = Boolean.parseBoolean(in.getAttributeValue(null, "idleState"));
                            b.powerlevelState = Integer.parseInt(in.getAttributeValue(null, "powerlevelState"));
                            b.frontPkg = in.getAttributeValue(null, "frontPkg");
                            b.description = in.getAttributeValue(null, "description");
                            data.put(b.totalSeq, b);
                        }
                }
                eventType = in.next();
            }
            mBaseEventList = data;
            dumpBaseEventList();
        } catch (Exception e) {
            Slog.e("OPCS","loadBaseEventFromDisk Exception e:"+e);
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(ios);
        }
    }

    /**
     * Parses the stored window into a new StatisticalData and installs it even if incomplete.
     * Success requires exactly 15 header elements: the OPCS root plus 14 discharge and duration
     * elements. A missing or malformed file returns false.
     */
    private boolean loadFromDisk() {
        myLog("loadFromDisk");
        if (mPersistData == null) {
            Slog.e("OPCS","loadFromDisk mStatisticalData is null, return");
            return false;
        }
        int count = 0;
        StatisticalData data = new StatisticalData();
        XmlPullParser in = Xml.newPullParser();
        FileInputStream ios = null;

        try {
            ios = mPersistData.openRead();
            in.setInput(ios, StandardCharsets.UTF_8.name());
            int eventType = in.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = in.getName();

                        if ("OPCS".equals(tag)) {
                            data.osVersion = in.getAttributeValue(null, "os_version");
                            data.realStartTime = Long.parseLong(in.getAttributeValue(null,"realStartTime"));
                            data.realEndTime = Long.parseLong(in.getAttributeValue(null,"realEndTime"));
                            data.duration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            data.firstReport = Boolean.parseBoolean(in.getAttributeValue(null,"firstReport"));
                            count++;
                        }
                        if ("oldTotalDischarge".equals(tag)) {
                            data.totalDischarge = Integer.parseInt(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalDischarge".equals(tag)) {
                            data.accurateTotalDischarge = Double.parseDouble(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalDischargeDuration".equals(tag)) {
                            data.totalDischargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("totalChargeDuration".equals(tag)) {
                            data.totalChargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("oldScreenOnDischarge".equals(tag)) {
                            data.screenOnDischarge = Integer.parseInt(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("screenOnDischarge".equals(tag)) {
                            data.accurateScreenOnDischarge = Double.parseDouble(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalScreenOnDuration".equals(tag)) {
                            data.totalScreenOnDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOnDischargeDuration".equals(tag)) {
                            data.screenOnDischargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOnChargeDuration".equals(tag)) {
                            data.screenOnChargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("oldScreenOffDischarge".equals(tag)) {
                            data.screenOffDischarge = Integer.parseInt(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("screenOffDischarge".equals(tag)) {
                            data.accurateScreenOffDischarge = Double.parseDouble(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalScreenOffDuration".equals(tag)) {
                            data.totalScreenOffDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOffDischargeDuration".equals(tag)) {
                            data.screenOffDischargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOffChargeDuration".equals(tag)) {
                            data.screenOffChargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        // charge_full is logged on load and not kept.
                        if ("capacity".equals(tag)) {
                            int chargeFull = Integer.parseInt(in.getAttributeValue(null,"charge_full"));
                            myLog("[Cap] [capacity] charge_full: "+chargeFull);
                        }
                        if ("dozeFragment".equals(tag)) {
                            DozeFragment df = new DozeFragment();
                            df.relativeBeginTime = Long.parseLong(in.getAttributeValue(null,"relativeBeginTime"));
                            df.relativeEndTime = Long.parseLong(in.getAttributeValue(null,"relativeEndTime"));
                            df.duration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            df.realBeginTime = Long.parseLong(in.getAttributeValue(null,"realBeginTime"));
                            df.beginPowerLevel = Integer.parseInt(in.getAttributeValue(null,"beginPowerLevel"));
                            df.endPowerLevel = Integer.parseInt(in.getAttributeValue(null,"endPowerLevel"));
                            df.exitReason = in.getAttributeValue(null,"exitReason");
                            data.dozeFragment.add(df);
                        }
                        if ("chargeFragment".equals(tag)) {
                            ChargeFragment cf = new ChargeFragment();
                            cf.relativeBeginTime = Long.parseLong(in.getAttributeValue(null,"relativeBeginTime"));
                            cf.relativeEndTime = Long.parseLong(in.getAttributeValue(null,"relativeEndTime"));
                            cf.duration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            cf.realBeginTime = Long.parseLong(in.getAttributeValue(null,"realBeginTime"));
                            cf.beginPowerLevel = Integer.parseInt(in.getAttributeValue(null,"beginPowerLevel"));
                            cf.endPowerLevel = Integer.parseInt(in.getAttributeValue(null,"endPowerLevel"));
                            cf.screenOnDuration = Long.parseLong(in.getAttributeValue(null,"screenOnDuration"));
                            cf.firstFullTimeToRelativeBeginTime = Long.parseLong(in.getAttributeValue(null,"firstFullTimeToRelativeBeginTime"));
                            cf.plugType = in.getAttributeValue(null,"plugType");
                            data.chargeFragment.add(cf);
                        }
                        if ("errlist".equals(tag)) {
                            String s = in.getAttributeValue(null,"des");
                            data.errlist.add(s);
                        }
                        if ("kernelWakeLocks".equals(tag)) {
                            TimerEntry te = new TimerEntry();
                            // entries without time are skipped; the parser still advances below
                            if (0 == Long.parseLong(in.getAttributeValue(null,"time"))) {
                                break;
                            }
                            te.mName = in.getAttributeValue(null,"name");
                            te.mTime = Long.parseLong(in.getAttributeValue(null,"time"));
                            te.mCount = Integer.parseInt(in.getAttributeValue(null,"count"));
                            data.kernelWakeLocks.put(te.mName,te);
                        }
                        if ("kernelWakeupReasons".equals(tag)) {
                            TimerEntry te = new TimerEntry();
                            if (0 == Long.parseLong(in.getAttributeValue(null,"time"))) {
                                break;
                            }
                            te.mName = in.getAttributeValue(null,"name");
                            te.mTime = Long.parseLong(in.getAttributeValue(null,"time"));
                            te.mCount = Integer.parseInt(in.getAttributeValue(null,"count"));
                            data.kernelWakeupReasons.put(te.mName,te);
                        }
                        // Rows without a package name are skipped. The gap-touch attributes are
                        // optional and default to 0, but all 30 W_/M_/N_ R and C attributes must
                        // parse or the whole load fails.
                        if ("capConsumption".equals(tag)) {
                            String pkgName = in.getAttributeValue(null,"pkgName");
                            if ( null == pkgName) {
                                break;
                            }

                            int versionCode = Integer.parseInt(in.getAttributeValue(null,"versionCode"));

                            int accGapTouchCount = 0;
                            String gapTouchCountStr = in.getAttributeValue(null,"gapTouchCount");
                            if ( null != gapTouchCountStr ) {
                                accGapTouchCount = Integer.parseInt(gapTouchCountStr);
                            }
                            long accGapTouchMs = 0;
                            String gapTouchMsStr = in.getAttributeValue(null,"gapTouchMs");
                            if ( null != gapTouchMsStr) {
                                accGapTouchMs = Long.parseLong(gapTouchMsStr);
                            }

                            CapConsumption cc = new CapConsumption(pkgName,versionCode);
                            cc.fillInData(accGapTouchCount,accGapTouchMs);

                            // attributes are named <network prefix><R|C><brightness level>
                            for (int i = 0; i <= NetworkType.NO_NETWORK.ordinal(); i++) {
                                for (int j = 0; j < 5; j++) {
                                    String prefix = "";
                                    if (i == NetworkType.WIFI.ordinal()) {
                                        prefix = "W_";
                                    } else if (i == NetworkType.CELLULAR.ordinal()) {
                                        prefix = "M_";
                                    } else {
                                        prefix = "N_";
                                    }
                                    long topRunningMs = Long.parseLong(in.getAttributeValue(null,prefix + "R" + j));
                                    int capacityDrop = Integer.parseInt(in.getAttributeValue(null,prefix + "C" + j));
                                    cc.fillInData(j,NetworkType.fromValue(i),topRunningMs,capacityDrop);
                                    data.capConsumptionList.put(pkgName,cc);
                                }
                            }
                        }
                        if ("capStatistics".equals(tag)) {
                            int capDropSummary = Integer.parseInt(in.getAttributeValue(null,"drop"));
                            long capRuningMsSummary = Long.parseLong(in.getAttributeValue(null,"run"));
                            myLog("[Cap] [capStatistics]: ["+capDropSummary+" "+capRuningMsSummary+" ("+ formatTimeMs(capRuningMsSummary)+")]");
                        }
                 }
                eventType = in.next();
            }
            if ( sDEBUGONEPLUS || sDEBUGLOG) {
                data.dump("loadFromDisk()");
            }
            mStatisticalData = data;
        } catch (Exception e) {
            Slog.e("OPCS","loadFromDisk Exception e:"+e);
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(ios);
        }

        if (count == 15) {
            return true;
        } else {
            Slog.e("OPCS","loadFromDisk incomplete data, return false count:"+count);
            return false;
        }
    }

    private void clearLocalData() {
        myLog("clearLocalData");
        clearPersistData(mPersistData);
        if (sDEBUGVERIFY) {
            clearPersistData(mBaseData);
            baseEventListClear();
        }
    }

    /**
     * Writes an empty document through startWrite and finishWrite, so the next loadFromDisk finds
     * no header elements and reports failure. On error the write is rolled back.
     */
    private void clearPersistData(AtomicFile file) {
        myLog("clearPersistData file:"+file);
        if (file == null) {
            Slog.e("OPCS","persistToDisk file is null, return");
            return;
        }
        XmlSerializer out = Xml.newSerializer();
        FileOutputStream fos = null;
        try {
            fos = file.startWrite();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            out.setOutput(bos, StandardCharsets.UTF_8.name());
            out.startDocument(null, true);
            out.endDocument();
            fos.close();
            file.finishWrite(fos);
        } catch (Exception e) {
            Slog.e("OPCS","persistToDisk Exception e:"+e);
            e.printStackTrace();
            if (fos != null) {
                file.failWrite(fos);
            }
        }
    }

    private void persistToFile(StatisticalData data, PersistType persistType, IOpPowerConsumpStats.OrderType orderType) {
        persistToDisk(data, persistType, orderType);
        if (sDEBUGVERIFY) {
            persistBaseDataToDisk();
        }
    }

    // descending by capacity drop
    Comparator<CapConsumption> mCapDropCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption a, CapConsumption b) {
            return Integer.compare(b.mAccDrop, a.mAccDrop);
        }
    };
    // descending by running time
    Comparator<CapConsumption> mCapRunCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption a, CapConsumption b) {
            return Long.compare(b.mAccRunningMs, a.mAccRunningMs);
        }
    };
    // descending by average current
    Comparator<CapConsumption> mCapAcCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption a, CapConsumption b) {
            return Double.compare(b.mAccAverageCurrent, a.mAccAverageCurrent);
        }
    };

	/**
	 * Writes one window as XML: the root with its attributes, one element per header total,
	 * charge_full read now, fragments, errors, non-zero wake locks, filtered and sorted capacity
	 * rows, capInfo for history, then capStatistics and qCommand. firstReport comes from
	 * mNewVersionFirstReport, and a failure rolls back the AtomicFile.
	 */
	private void persistToDisk(StatisticalData statisticalData, PersistType persistType, IOpPowerConsumpStats.OrderType orderType) {
	    myLog("persistToDisk order by " + orderType + ", persistType: " + persistType);

		if(mPersistData == null) {
			Slog.e("OPCS", "persistToDisk mStatisticalData is null, return");
			return ;
		}

		if(statisticalData == null) {
			Slog.e("OPCS", "persistToDisk data is null, return");
			return ;
		}

	    AtomicFile localPersistData = null;
        switch(persistType){
		    case LOCAL_FOLDER:
			    localPersistData = mPersistData;
			    break;
		    case HISTORY_FOLDER:
			    try{
			        // May delete old history files first. A null name means history saving is off.
			        String fileName = genFileName();
				    if(fileName == null) {//history-save is disabled
					    Slog.w("OPCS", "history-saving is disabled, do nothing");
					    return;
				    }
				    localPersistData = new AtomicFile(
					    new File(System.getProperty("program.root", "") + "/data/system/power-history", fileName));

			    } catch(Exception e){
					Slog.e("OPCS", "Prepare History-File Exception:" + e.getMessage());
					e.printStackTrace();
					return;
				}
				break;
			default:
			    break;
		}

		XmlSerializer out = Xml.newSerializer();
		FileOutputStream fos = null;
		try {
			fos = localPersistData.startWrite();
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			out.setOutput(bos, StandardCharsets.UTF_8.name());
			out.startDocument(null, true);
			out.text(ENDLINE);
			out.startTag(null, "OPCS");

			out.attribute(null,"os_version",statisticalData.osVersion);

			out.attribute(null, "realStartTime", Long.toString(statisticalData.realStartTime));
			out.attribute(null, "realEndTime", Long.toString(statisticalData.realEndTime));
			out.attribute(null, "duration", Long.toString(statisticalData.duration));
            out.attribute(null, "firstReport", Boolean.toString(mNewVersionFirstReport));
			out.text(ENDLINE);

        		//old
			out.startTag(null, "oldTotalDischarge");
			out.attribute(null, "count", Integer.toString(statisticalData.totalDischarge));
			out.endTag(null, "oldTotalDischarge");
  		    out.text(ENDLINE);

        		//new
			out.startTag(null, "totalDischarge");
			// The integer count above and this two-decimal value are both written.
			// The persist formatter uses fixed US symbols, so 3.5 always gives "3.50".
			out.attribute(null, "count", mPersistDf.format(statisticalData.accurateTotalDischarge));
			out.endTag(null, "totalDischarge");
  		    out.text(ENDLINE);

			out.startTag(null, "totalDischargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalDischargeDuration));
			out.endTag(null, "totalDischargeDuration");
  		    out.text(ENDLINE);

			out.startTag(null, "totalChargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalChargeDuration));
			out.endTag(null, "totalChargeDuration");
  		    out.text(ENDLINE);

        		//old
			out.startTag(null, "oldScreenOnDischarge");
			out.attribute(null, "count", Integer.toString(statisticalData.screenOnDischarge));
			out.endTag(null, "oldScreenOnDischarge");
  		    out.text(ENDLINE);

        		//new
			out.startTag(null, "screenOnDischarge");
			out.attribute(null, "count", mPersistDf.format(statisticalData.accurateScreenOnDischarge));
			out.endTag(null, "screenOnDischarge");
  		    out.text(ENDLINE);

			out.startTag(null, "totalScreenOnDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalScreenOnDuration));
			out.endTag(null, "totalScreenOnDuration");
  		    out.text(ENDLINE);

			out.startTag(null, "screenOnDischargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOnDischargeDuration));
			out.endTag(null, "screenOnDischargeDuration");
   		    out.text(ENDLINE);

			out.startTag(null, "screenOnChargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOnChargeDuration));
			out.endTag(null, "screenOnChargeDuration");
  		    out.text(ENDLINE);

        		//old
			out.startTag(null, "oldScreenOffDischarge");
			out.attribute(null, "count", Integer.toString(statisticalData.screenOffDischarge));
			out.endTag(null, "oldScreenOffDischarge");
  		    out.text(ENDLINE);

        		//new
			out.startTag(null, "screenOffDischarge");
			out.attribute(null, "count", mPersistDf.format(statisticalData.accurateScreenOffDischarge));
			out.endTag(null, "screenOffDischarge");
  		    out.text(ENDLINE);

			out.startTag(null, "totalScreenOffDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalScreenOffDuration));
			out.endTag(null, "totalScreenOffDuration");
  		    out.text(ENDLINE);

			out.startTag(null, "screenOffDischargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOffDischargeDuration));
			out.endTag(null, "screenOffDischargeDuration");
   		    out.text(ENDLINE);

			out.startTag(null, "screenOffChargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOffChargeDuration));
			out.endTag(null, "screenOffChargeDuration");
  		    out.text(ENDLINE);

            // Current full-charge capacity, written for information; loadFromDisk only logs it.
            int fullCharge = readIntFromFile(System.getProperty("program.root", "") + "/sys/class/power_supply/bms/charge_full", -1);
            out.startTag(null, "capacity");
			out.attribute(null, "charge_full", Integer.toString(fullCharge));
			out.endTag(null, "capacity");
  		    out.text(ENDLINE);

			DozeFragment df = null;
			for(int i = 0; i < statisticalData.dozeFragment.size(); i++) {
				df = statisticalData.dozeFragment.get(i);
				out.startTag(null, "dozeFragment");
				out.attribute(null, "seq", Integer.toString(i));
				out.attribute(null, "relativeBeginTime", Long.toString(df.relativeBeginTime));
				out.attribute(null, "relativeEndTime", Long.toString(df.relativeEndTime));
				out.attribute(null, "duration", Long.toString(df.duration));
				out.attribute(null, "realBeginTime", Long.toString(df.realBeginTime));
				out.attribute(null, "beginPowerLevel", Integer.toString(df.beginPowerLevel));
				out.attribute(null, "endPowerLevel", Integer.toString(df.endPowerLevel));
				out.attribute(null,"exitReason", df.exitReason);
				out.endTag(null, "dozeFragment");
  		        out.text(ENDLINE);
			}
			ChargeFragment cf = null;
			for(int i = 0; i < statisticalData.chargeFragment.size(); i++) {
				cf = statisticalData.chargeFragment.get(i);
				out.startTag(null, "chargeFragment");
				out.attribute(null, "seq", Integer.toString(i));
				out.attribute(null, "relativeBeginTime", Long.toString(cf.relativeBeginTime));
				out.attribute(null, "relativeEndTime", Long.toString(cf.relativeEndTime));
				out.attribute(null, "duration", Long.toString(cf.duration));
				out.attribute(null, "realBeginTime", Long.toString(cf.realBeginTime));
				out.attribute(null, "beginPowerLevel", Integer.toString(cf.beginPowerLevel));
				out.attribute(null, "endPowerLevel", Integer.toString(cf.endPowerLevel));
				out.attribute(null, "screenOnDuration", Long.toString(cf.screenOnDuration));
				out.attribute(null, "firstFullTimeToRelativeBeginTime",Long.toString(cf.firstFullTimeToRelativeBeginTime));
				out.attribute(null,"plugType",cf.plugType);

				out.endTag(null, "chargeFragment");
  		        out.text(ENDLINE);
			}

			String err = null;
			for(int i = 0; i < statisticalData.errlist.size(); i++) {
				err = statisticalData.errlist.get(i);
				out.startTag(null, "errlist");
				out.attribute(null, "seq", Integer.toString(i));
				out.attribute(null, "des", err);
				out.endTag(null, "errlist");
  		        out.text(ENDLINE);
			}

            TimerEntry te = null;
            for (String name: statisticalData.kernelWakeLocks.keySet()) {
                te = statisticalData.kernelWakeLocks.get(name);
                if (te.mTime == 0)
                    continue;
                out.startTag(null, "kernelWakeLocks");
			    out.attribute(null, "name", te.mName);
				out.attribute(null, "time", Long.toString(te.mTime));
				out.attribute(null, "count", Integer.toString(te.mCount));
				out.endTag(null, "kernelWakeLocks");
                out.text(ENDLINE);
            }

            te = null;
            for (String name: statisticalData.kernelWakeupReasons.keySet()) {
                te = statisticalData.kernelWakeupReasons.get(name);
                if (te.mTime == 0)
                    continue;

                out.startTag(null, "kernelWakeupReasons");
			    out.attribute(null, "name", te.mName);
				out.attribute(null, "time", Long.toString(te.mTime));
				out.attribute(null, "count", Integer.toString(te.mCount));
				out.endTag(null, "kernelWakeupReasons");
                out.text(ENDLINE);
            }

            // Capacity rows are built from the data's map. Entries that were neither run nor
            // touched are left out.
            CapConsumption targetCC = null;
            String targetPkgName = "";
            Iterator<Map.Entry<String, CapConsumption>> iterator = null;
            ArrayList<CapConsumption> tempCapList = new ArrayList<CapConsumption>();

            iterator = statisticalData.capConsumptionList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CapConsumption> entry =  iterator.next();
                targetPkgName = entry.getKey();
                targetCC = entry.getValue();
                // keep only apps that ran or were touched
                if (targetCC.mAccRunningMs > 0) {
                    // The average current is computed here so the BY_AC sort below has a value. It
                    // is stored on the data's own CapConsumption objects.
                    double hrs = (targetCC.mAccRunningMs + 500) / 1000 / 3.6E06;
                    targetCC.mAccAverageCurrent =  (targetCC.mAccDrop / hrs);

                    tempCapList.add(targetCC);
                } else if (targetCC.mAccGapTouchCount > 0) {
                    tempCapList.add(targetCC);
                }
            }

            int capDropSummary = 0;
            long capRuningMsSummary = 0;
            boolean overflow = false;
            if (tempCapList.size() > 0) {
                // order by
                switch (orderType) {
                case BY_DROP:
                    Collections.sort(tempCapList, mCapDropCptor);
                    break;
                case BY_RUN:
                    Collections.sort(tempCapList, mCapRunCptor);
                    break;
                case BY_AC:
                    Collections.sort(tempCapList, mCapAcCptor);
                    break;
                default:
                    break;
                }

                // History files stop at mMaxCountOfDay rows and set overflow. The local file keeps
                // every row.
                for (int i = 0; i < tempCapList.size(); i++) {
                    if(persistType == PersistType.HISTORY_FOLDER){
                        if(i >= mMaxCountOfDay) {
                            myLog("reach up the maximum record-size of day: " + mMaxCountOfDay);
                            overflow = true;
                            break;
                        }
                    }

                    targetCC = tempCapList.get(i);

                    out.startTag(null, "capConsumption");
                    out.attribute(null, "pkgName", targetCC.mPkgName);
				    out.attribute(null, "versionCode", Integer.toString(targetCC.mVersionCode));
				    out.attribute(null, "gapTouchCount", Integer.toString(targetCC.mAccGapTouchCount));
				    out.attribute(null, "gapTouchMs", Long.toString(targetCC.mAccGapTouchMs));
				    out.attribute(null, "drop", Integer.toString(targetCC.mAccDrop));
				    out.attribute(null, "run", Long.toString(targetCC.mAccRunningMs));

				    // The summary sums cover only the rows actually written.
				    capDropSummary += targetCC.mAccDrop;
				    capRuningMsSummary += targetCC.mAccRunningMs;

                    // j: network type, k: brightness level
                    for (int j = 0; j <= NetworkType.NO_NETWORK.ordinal(); j++) {
                     	for (int k = 0; k < 5; k++) {
                   	        long topRunningMs = 0;
                	        int capacityDrop = 0;

                            // Index k + 5*j is formulateIndex(k, network j). Empty slots are
                            // written as 0.
                            CapSummary target = targetCC.mCapSummaryStats.get(k + j*5);
                   	        if (target != null) {
                      	        topRunningMs = target.mTopRunningMs;
                      	        capacityDrop = target.mCapacityDrop;
                   	        }

			                String prefix = "";
                   	        if (j == NetworkType.WIFI.ordinal()) {
                                prefix = "W_";
                           	} else if (j == NetworkType.CELLULAR.ordinal()) {
                                prefix = "M_";
                           	} else {
                                prefix = "N_";
                            }
                            out.attribute(null, prefix + "R" + Integer.toString(k), Long.toString(topRunningMs));
                  	        out.attribute(null, prefix + "C" + Integer.toString(k), Long.toString(capacityDrop));
               			}
            		}

                    out.endTag(null, "capConsumption");
                    out.text(ENDLINE);
                } //[end]for
            } //[end]if

            // record statistics
            if(persistType == PersistType.HISTORY_FOLDER){
                out.startTag(null, "capInfo");
			    out.attribute(null, "version", Integer.toString(2));
		        out.attribute(null, "max_day", Integer.toString(mMaxHistoryDayCount));
			    out.attribute(null, "max_count", Integer.toString(mMaxCountOfDay));
			    out.attribute(null, "total_count", Integer.toString(tempCapList.size()));
		        out.attribute(null, "overflow", Boolean.toString(overflow));
			    out.endTag(null, "capInfo");
		        out.text(ENDLINE);
                myLog("[Cap] [capInfo]: [2 " +
                      mMaxHistoryDayCount + " " +
                      mMaxCountOfDay + " " +
                      tempCapList.size() + " " +
                      overflow + "]");
			}

			out.startTag(null, "capStatistics");
            out.attribute(null, "drop", Integer.toString(capDropSummary));
            out.attribute(null, "run", Long.toString(capRuningMsSummary));
			out.endTag(null, "capStatistics");
		    out.text(ENDLINE);
            myLog("[Cap] [capStatistics]: [" + capDropSummary + " " + capRuningMsSummary + " (" + formatTimeMs(capRuningMsSummary) + ")]");

            out.startTag(null, "qCommand");
            // A stamp of 0 formats as the epoch in the local time zone.
            String dateStart = FULL_DATE_FORMAT.format(new Date(mResetCleanTimeStamp));
            out.attribute(null, "resetClean", dateStart);
            String dateEnd = FULL_DATE_FORMAT.format(new Date(mGetResultTimeStamp));
            out.attribute(null, "getResult", dateEnd);
			out.endTag(null, "qCommand");
		    out.text(ENDLINE);
		    myLog("[Cap] [qCommand]: [" + dateStart + ", " + dateEnd + "]");

			out.endTag(null, "OPCS");
		    out.text(ENDLINE);
		    out.endDocument();

			fos.close();
			localPersistData.finishWrite(fos);
		} catch (Exception e) {
		    Slog.e("OPCS", "persistToDisk Exception e:" + e);
			e.printStackTrace();
			if (fos != null) {
			    localPersistData.failWrite(fos);
			}
		}

	}

	/**
	 * Writes every base event in key order. Used only in verify mode.
	 */
	private void persistBaseDataToDisk() {
		myLog("persistBaseDataToDisk");

		if(mBaseData == null) {
			Slog.e("OPCS", "persistBaseDataToDisk mBaseData is null, return");
			return ;
		}

		XmlSerializer out = Xml.newSerializer();
		FileOutputStream fos = null;
		try {
			fos = mBaseData.startWrite();
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			out.setOutput(bos,StandardCharsets.UTF_8.name());
			out.startDocument(null, true);
			out.text(ENDLINE);

			BaseRecordPoint b = null;
            for (int i = 0; i < mBaseEventList.size(); i++) {
                b = mBaseEventList.valueAt(i);
				out.startTag(null, "BaseEvent");
				out.attribute(null, "totalSeq", Integer.toString(b.totalSeq));
				out.attribute(null, "typeSeq", Integer.toString(b.typeSeq));
				out.attribute(null, "eventType", b.eventType);
				out.attribute(null, "relativeTime", Long.toString(b.relativeTime));
				out.attribute(null, "realTime", Long.toString(b.realTime));
				out.attribute(null, "screenState", Boolean.toString(b.screenState));
				out.attribute(null, "plugState", Boolean.toString(b.plugState));
			    out.attribute(null, "idleState", Boolean.toString(b.idleState));
                out.attribute(null, "powerlevelState", Integer.toString(b.powerlevelState));
			    out.attribute(null, "frontPkg", b.frontPkg);
				out.attribute(null, "description", b.description);
				out.endTag(null, "BaseEvent");
				out.text(ENDLINE);
			}
			out.text(ENDLINE);

			out.endDocument();
			fos.close();
			mBaseData.finishWrite(fos);
		} catch (Exception e) {
		    Slog.e("OPCS", "persistBaseDataToDisk Exception e:" + e);
			e.printStackTrace();
			if (fos != null) {
			    mBaseData.failWrite(fos);
			}
		}

	}

	/**
	 * Names today's history file and prunes the oldest, since the yyyy-MM-dd suffix sorts by date.
	 * With a limit of 10, 12 files without today's gives deleteCount 2 and deletes 3, leaving 9
	 * plus the new one. 10 files including today's gives -1, so none are deleted.
	 */
	private String genFileName(){
	    boolean sameDayFlag = false;
		String datePostFix = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
		String newFileName = "consumptionDetector_statistcal_data_" + datePostFix + ".xml";

        File theDir = new File(System.getProperty("program.root", "") + "/data/system/power-history");
		if (!theDir.exists()) {
			theDir.mkdir();
	    }

		File[] sortedByDate = theDir.listFiles(new FilenameFilter(){
			@Override
		    public boolean accept(File dir, String name){
	            if(name.contains("consumptionDetector_statistcal_data") ){
					return true;
				} else {
				    return false;
				}
			}
		});

		if(sortedByDate != null){
			if(sortedByDate.length > 1){
				Arrays.sort(sortedByDate, new Comparator<File>(){
					@Override
		            public int compare(File object1, File object2){
						return (object1.getName().compareTo(object2.getName()));
	                }
		        });
			}

			for(int i = 0; i < sortedByDate.length; i++) {
				if(!sameDayFlag){
					if(sortedByDate[i].getName().equals(newFileName)){
					    sameDayFlag = true;
					}
				}

				myLog("[" + i + "]: " + sortedByDate[i]);
			}

			myLog("sameDayFlag: " + sameDayFlag);
			if( sortedByDate.length > 0 && sortedByDate.length >= mMaxHistoryDayCount) {
				int deleteCount = 0;
				if(mMaxHistoryDayCount != 0) {
					deleteCount = (sortedByDate.length - mMaxHistoryDayCount);
					if(sameDayFlag){// if it exists, needn't create a new one
					    deleteCount = deleteCount - 1;
					}
				} else{ //only one file is kept
					deleteCount = sortedByDate.length - 1;
				}

				myLog("deleteCount: " + deleteCount);
				for(int i = 0; i <= deleteCount; i++) {
					if(sortedByDate[i] != null){
						myLog("delete [" + i + "] " + sortedByDate[i]);
						sortedByDate[i].delete();
					}
				}
			}
		}

		if(mMaxHistoryDayCount != 0){
		    return newFileName;
		}else{
		    return null;
		}
	}

    /**
     * Appends each history file's raw text to pw in date order, each framed by the header. Read
     * errors are logged and the loop moves on.
     */
    public void dumpDailyPowerFiles(String header, PrintWriter pw) {
        File theDir = new File(System.getProperty("program.root", "") + "/data/system/power-history");
        if (theDir.exists()) {
            File[] sortedByDate = theDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String target = "consumptionDetector_statistcal_data";

                    if (name.contains(target)) {
                        return true;
                    }

                    return false;
                }
            });

            if (sortedByDate != null) {
                if (sortedByDate.length > 1) {
                    Arrays.sort(sortedByDate, new Comparator<File>(){
                        public int compare(File object1, File object2) {
                            return object1.getName().compareTo(object2.getName());
                        }
                    });

                }

                for (int loop=0; loop<sortedByDate.length; loop++) {
                    myLog("["+loop+"]: "+sortedByDate[loop]);

                    String tag = "OPCS";
                    String recordCtx = header+" "+sortedByDate[loop]+" "+header;
                    pw.println();
                    pw.println(recordCtx);

                    BufferedReader reader = null;

                    try {
                        reader = new BufferedReader(new FileReader(sortedByDate[loop]));
                        String line = "";

                        for (line = reader.readLine(); line != null; line = reader.readLine()) {
                            if (line != null) {
                                pw.println(line);
                            }
                        }
                    } catch(IOException e) {
                        Slog.e(tag, "get IOException error: " + e);
                    } finally{
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            Slog.e(tag, "get IOException error: " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on every user activity, and synchronized so the pair of stamps moves together. With
     * the 3,000 ms period, previous 10,000 and new 14,200 gives 4,200, which is posted only with
     * the screen on. A previous stamp of 0 only primes the pair.
     */
    public synchronized void updateLastUserActivityTime(long eventTime, int event,
            int flags, int uid) {

        if (sDEBUGSPEW) {
            String msg = "[GapTouch] updateLastUserActivityTime: eventTime=" + eventTime
                    + ", event=" + event + ", flags=0x" + Integer.toHexString(flags) + ", uid=" + uid;
            Slog.d("OPCS", msg);
        }

        mLastUserActivityTime = eventTime;

        if (mPreUserActivityTime != 0) {
            long gapDiff = mLastUserActivityTime - mPreUserActivityTime;

            if (sDEBUGSPEW) {
                String msg = "[GapTouch] [" + mPreUserActivityTime + ", " + mLastUserActivityTime + "], "
                        + "diff= " + gapDiff;
                Slog.d("OPCS", msg);
            }

            if (gapDiff > mGapTouchPeriod) {
                if (mScreenState) {
                    // 20: gap-touch event
                    Message msg = mConsumptionDetectorHandler.obtainMessage(
                                MSG_GAP_TOUCH_GENERATED, event, uid, gapDiff);
                    mConsumptionDetectorHandler.sendMessage(msg);
                } else {
                    if (sDEBUGSPEW) Slog.d("OPCS", "[GapTouch] skip send gap-touch event due to under screen-off...");
                }
            }
        }

        mPreUserActivityTime = mLastUserActivityTime;

    }

    /**
     * Counts whole-percent drops. Its own lock lets handleCalculate read it from other threads.
     */
    class SpecificCounter {

        int cumulativeCount = 0;
        String tag = "";

        Object lock = new Object();

        SpecificCounter(String tag1) {
            tag = tag1;
        }

        private void countAdd() {
            synchronized (lock) {
                cumulativeCount++;
                myLogSpecific("SpecificCounter countAdd tag:" + tag + " |cumulativeCount:" + cumulativeCount);
            }
        }

        private void countSub() {
            synchronized (lock) {
                cumulativeCount--;
                myLogSpecific("SpecificCounter countSub tag:" + tag + " |cumulativeCount:" + cumulativeCount);
            }
        }

        private int getCumulativeCount() {
            synchronized (lock) {
                myLogSpecific("SpecificCounter getCumulativeCount tag:" + tag + " |cumulativeCount:" + cumulativeCount);
                return cumulativeCount;
            }
        }

        private void clear() {
            synchronized (lock) {
                myLogSpecific("SpecificCounter clear tag:" + tag + " |cumulativeCount:" + cumulativeCount);
                cumulativeCount = 0;
            }
        }

        private void dump() {
            synchronized (lock) {
                String msg = "# dump # SpecificCounter # tag:" + tag + " |cumulativeCount:" + cumulativeCount;
                Slog.d("OPCS", msg);
            }
        }
    }

    /**
     * Reads accumulated hours from the persist file, falling back to 0 when it is missing, empty
     * or not a number. Counting starts at once, and updateScreenState stops it when the display
     * turns off.
     */
    private void initScreenOnTimer() {
        Slog.d("OPCS", "initScreenOnTimer");
        File file = new File(System.getProperty("program.root", "") + "/mnt/vendor/persist/engineermode/screenontimebyhours");
        BufferedReader reader = null;
        String tempString = null;

        float screenOnByHrs = 0;

        if (!file.exists()) {
            Slog.d("OPCS", "file not exists : /mnt/vendor/persist/engineermode/screenontimebyhours");
        } else {
            try {
                reader = new BufferedReader(new FileReader(file));
                if (reader != null) {
                    tempString = reader.readLine();
                    if (tempString != null) {
                        screenOnByHrs = Float.parseFloat(tempString);
                    }
                }
            } catch(IOException e) {
                Slog.d("OPCS", "initScreenOnTimer io exception:" + e.getMessage());
            } catch(NumberFormatException e) {
                Slog.d("OPCS", "initScreenOnTimer NumberFormatException:" + e.getMessage());
            } finally{
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Slog.e("OPCS", "initScreenOnTimer io close exception :" +  e.getMessage());
                }
            }
        }

        mScreenOnWatchTimer = new WatchTimer("ScreenON", screenOnByHrs);
        mScreenOnWatchTimer.start();
    }

    /**
     * Accumulates screen-on time in ms across boots. mTime holds settled time and the Stopwatch
     * the running stretch. Example: 1.5 stored hours start as 5,400,000 ms.
     */
    class WatchTimer {

        String tag = "";
        boolean mIsStart;
        long mTime;

        Stopwatch mStopwatch = new Stopwatch();

        WatchTimer(String tag0, float accumulatedTimeByHrs) {
            tag = tag0;
            mTime = (long) ((accumulatedTimeByHrs * 60 * 60) * 1000);

            Slog.d("OPCS", "WatchTimer : " + tag + " inited with existed accumulatedTimeByHrs: " + accumulatedTimeByHrs + ", mTime= " + mTime);
        }

        /**
         * Repeated starts are ignored, so only one stretch is ever open.
         */
        public synchronized void start() {
            if (mIsStart) {
                return;
            }

            if (sDEBUG) {
                Slog.d("OPCS", "WatchTimer : " + tag + " - start");
            }
            mIsStart = true;
            mStopwatch.start();
        }

        /**
         * Folds the running stretch into mTime and resets the stopwatch for the next start.
         */
        public synchronized void stop() {
            if (!mIsStart) {
                return;
            }

            mIsStart = false;

            mTime += mStopwatch.stop();

            if (sDEBUG) {
                Slog.d("OPCS", "WatchTimer : " + tag + " - stop, mTime= " + mTime);
            }
            mStopwatch.reset();
        }

        public synchronized boolean isStart() {
            return mIsStart;
        }

        /**
         * Converts ms to hours, rounded to 3 decimals with rounding mode 4, which is half-up;
         * 5,400,000 ms writes 1.5. Only settled time is written, so callers stop the timer first.
         */
        public synchronized void flushToDisk() {

            float hrs = 1.0f * mTime / (60 * 60 * 1000);

            BigDecimal b = new BigDecimal(hrs);
            hrs = b.setScale(3, 4).floatValue();

            writeStringToFile(System.getProperty("program.root", "") + "/mnt/vendor/persist/engineermode/screenontimebyhours", hrs);
        }

        /**
         * Overwrites the whole file with the number's text. Failures are logged only.
         */
        private void writeStringToFile(String path, float value) {
            File file = null;
            FileWriter writer = null;

            try {
                file = new File(path);
                writer = new FileWriter(file);
                writer.write(String.valueOf(value));
                writer.close();
                writer = null;

                Slog.d("OPCS", "writeStringToFile write "+value+" to "+path);
            } catch (IOException e) {
                Slog.e("OPCS", "writeStringToFile sorry write wrong" + e.getMessage());
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Slog.e("OPCS", "writeStringToFile sorry write wrong" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        public synchronized void reset() {
            if (sDEBUG) {
                Slog.d("OPCS", "WatchTimer : " + tag + " - reset");
            }
            mTime = 0;
            mIsStart = false;
            mStopwatch.reset();
        }

        /**
         * Settled time plus the running stretch, read without stopping the timer.
         */
        private long getTime() {
            long ret = mTime + mStopwatch.lap();
            return ret;
        }

        public synchronized void dumpInfo() {
            String msg = "WatchTimer : " + tag + ", mIsStart : " + mIsStart + ", mTime= " + getTime();
            Slog.d("OPCS", msg);
        }
    }

    /**
     * A start time of 0 means not started. stop returns the last measured span, and 0 if the
     * stopwatch never started.
     */
    class Stopwatch {
        private long mStartTimeMs;
        private long mStopTimeMs;

        public boolean isStarted() {
            return mStartTimeMs > 0;
        }

        public boolean isStopped() {
            return mStopTimeMs > 0;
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

        public long stop() {
            if (isRunning()) {
                mStopTimeMs = SystemClock.elapsedRealtime();
            }
            return (mStopTimeMs - mStartTimeMs);
        }

        /**
         * While running, returns the time since start. Otherwise it behaves like stop and returns
         * the last span.
         */
        public long lap() {
            if (isRunning()) {
                return SystemClock.elapsedRealtime() - mStartTimeMs;
            }
            return stop();
        }

        public void reset() {
            mStartTimeMs = 0;
            mStopTimeMs = 0;
        }
    }

    public void registerResetParamListener(OpPowerConsumpStatsInjector.ResetParamListener rl) {
        myLog("registerResetParamListener");
        mResetParamListener = rl;
    }

    /**
     * Posts showing as arg1 and occluded as arg2, matching the KeyguardStatus and OccludedStatus
     * ids.
     */
    public void handleShowOrOccludedChanged(KeyguardController kc, boolean showing, boolean occluded, ActivityTaskSupervisor mSupervisor){
        myLog("handleShowOrOccludedChanged: showing: "+showing+" occluded: "+occluded);
        // 17: keyguard state change
        Message msg = mConsumptionDetectorHandler.obtainMessage(MSG_KEYGUARD_CHANGE, (showing?1:0), (occluded?1:0));
        mConsumptionDetectorHandler.sendMessage(msg);
    }

    /**
     * Merges pending report requests into one. sb becomes the BGC payload, and forQuickDebug
     * becomes handleReport's immediately flag.
     */
    public void notifyBGCMDMReady(StringBuilder sb, boolean forQuickDebug) {
        myLog("notifyBGCMDMReady, forQuickDebug: "+forQuickDebug);

        // 9: BGC MDM update
        if (mConsumptionDetectorHandler.hasMessages(MSG_REPORT)) {
            mConsumptionDetectorHandler.removeMessages(MSG_REPORT);
        }
        Message msg = mConsumptionDetectorHandler.obtainMessage(MSG_REPORT, (forQuickDebug?1:0), 0, sb);
        mConsumptionDetectorHandler.sendMessage(msg);
    }

    /**
     * Enters testing mode and forces an immediate report. Testing mode blocks uploads, so that
     * report is only archived to history before all data is cleared and counting restarts from
     * zero.
     */
    public void resetClean(PrintWriter pw) {

        Slog.d("OPCS", "=== resetClean ===");

        if (!isBaseTimerInited()) {
            String msg = "OPCS BaseTimer not yet timing, just return";
            myLog(msg);
            pw.println(msg);

            return;
        }

        mDisableMDMReporting = true;

        mResetCleanTimeStamp = System.currentTimeMillis();

        Date date = new Date(mResetCleanTimeStamp);
        Slog.d("OPCS", "resetClean at: " + mResetCleanTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");

        // Clean getResult auxiliary Tag
        mGetResultTimeStamp = 0;

        String msg = "Enable OPCS testing procedure mode, start skipping any MDM data reporting on 03:00AM";
        Slog.d("OPCS", msg);
        pw.println(msg);

        notifyBGCMDMReady(null, true);
    }

    /**
     * Writes the merged window to the local file in the requested order without clearing anything.
     * The qCommand element records both stamps.
     */
    public void getResult(PrintWriter pw, IOpPowerConsumpStats.OrderType orderType) {

        Slog.d("OPCS", "=== getResult === order by " + orderType);

        StatisticalData rValue = handleCalculate("cmd persist");
        if (rValue == null) {
            String msg = "OPCS data is null, just return";
            Slog.d("OPCS", msg);
            pw.println(msg);
            return;
        }

        mGetResultTimeStamp = System.currentTimeMillis();
        Date date = new Date(mGetResultTimeStamp);
        Slog.d("OPCS", "getResult at: " + mGetResultTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");

        persistToFile(rValue, PersistType.LOCAL_FOLDER, orderType);

        if (mPersistData != null) {
            String msg = "OPCS result is ready on " + mPersistData.getBaseFile() + ", order by " + orderType;
            Slog.d("OPCS", msg);
            pw.println(msg);
        } else {
            pw.println("OPCS mPersistData is still null, just return");
        }

    }

    private void clearBaseTimer() {
        synchronized (timerLock) {
            mBaseTimer = null;
        }
    }

    private boolean isBaseTimerInited() {
        synchronized (timerLock) {
            if (mBaseTimer == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns 0 before a pass starts.
     */
    private long getCurrentPoint() {
        if (isBaseTimerInited()) {
            return mBaseTimer.getCurrentPoint();
        }

        return 0;
    }

    /**
     * Last charge_full reading, refreshed on every getCurAccurateLevel call.
     */
    static double sFullCharge = -1;
    static final String FULL_CHARGE_NODE = "/sys/class/power_supply/bms/charge_full";
    static final String BATTERY_LEVEL_NODE = "/sys/class/power_supply/bms/remaining_capacity";

    /**
     * Reads the first line as an int. It returns defaultValue when the file cannot be read, is
     * empty, or does not hold an integer.
     */
    static int readIntFromFile(String path, int defaultValue) {
        File file = new File(path);
        BufferedReader reader = null;
        String tempString = null;
        int result = defaultValue;
        try {
            reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();
        } catch(IOException e) {
            Slog.i("OPCS", e.getMessage());
        } finally{
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Slog.i("OPCS", e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(tempString)) {
            try {
                result = Integer.valueOf(tempString).intValue();
            } catch (NumberFormatException e) {
                Slog.i("OPCS", e.getMessage());
            }
        }

        if (sDEBUG) {
            Slog.i("OPCS", "AccurateCounter readIntFromFile" +
                    " path:" + path + ", result:" + result + ", defaultValue:" + defaultValue);
        }
        return result;
    }

    /**
     * Computes percent as remaining capacity * 100 / charge_full, so 3,000 of 4,000 gives 75.0. If
     * either reading is not positive, or sErrDebug is set, it records a timestamped entry in
     * mErrList and returns -1. A result more than one point away from mPowerLevel is only logged.
     */
    private double getCurAccurateLevel(String tag) {
        sFullCharge = readIntFromFile(System.getProperty("program.root", "") + FULL_CHARGE_NODE, -1);
        double curPower = readIntFromFile(System.getProperty("program.root", "") + BATTERY_LEVEL_NODE, -1);

        if (sDEBUG) myLogSpecific("AccurateCounter getCurAccurateLevel sFullCharge:" + sFullCharge
                + " curPower:" + curPower + " PowerLevel:" + mPowerLevel + " TAG:" + tag);

        if (curPower > 0) {
            mLastCapRemaining = (int)curPower;
        }

        if (curPower <= 0 || sFullCharge <= 0 || sErrDebug) {
            String cur = mFormat.format(System.currentTimeMillis());
            String err = cur + " curPower:" + curPower
                    + " fullCharge:" + sFullCharge
                    + " powerLevel:" + mPowerLevel;
            mErrList.add(err);
            Slog.e("OPCS", "AccurateCounter getCurAccurateLevel error, err:" + err);
            return -1;
        } else {
            double accuratelevel = (curPower*100 / sFullCharge);
            double diff = (accuratelevel - mPowerLevel);
            if (diff > 1.0 || diff < -1.0) {
                Slog.i("OPCS", "AccurateCounter getCurAccurateLevel not match the actual value,"
                    + " mPowerLevel:" + mPowerLevel + " accuratelevel:" + accuratelevel
                    + " curPower:" + curPower + " sFullCharge:" + sFullCharge + " TAG:" + tag);
            }
            return accuratelevel;
        }
    }

    /**
     * Sums fractional percent drops between readings while counting and ignores rises. Counting
     * from 80.5, readings 80.1, 80.3 and 79.9 add 0.4, nothing, then 0.4.
     */
    class AccurateCounter {
        double cumulativeCount = 0;
        double lastLevel = 0;
        double beginLevel = 0;

        String tag = "";
        boolean isTiming = false;
        Object lock = new Object();

        AccurateCounter(String tTag) {
            tag = tTag;
        }

        /**
         * A repeated start is ignored. On a failed read the last good level is used, and with none
         * the start level keeps its previous value.
         */
        private void startCount() {
            synchronized (lock) {
                if (isTiming) {
                    return;
                }
                isTiming = true;
                double cur = getCurAccurateLevel(tag + " startCount");
                if (cur == -1) {
                    Slog.i("OPCS", "AccurateCounter startCount err, tag:" + tag + " mLastAccurateLevel:" + mLastAccurateLevel);
                    if (mLastAccurateLevel != -1) {
                        lastLevel = mLastAccurateLevel;
                        beginLevel = mLastAccurateLevel;
                    }
                } else {
                    lastLevel = cur;
                    beginLevel = cur;
                }
                myLogSpecific("AccurateCounter startCount tag:" + tag + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
            }
        }

        /**
         * Adds the drop from the last reading to now and stops. A reading above the last level is
         * treated like a failed read.
         */
        private void stopCount() {
            synchronized (lock) {
                if (!isTiming) {
                    return;
                }
                isTiming = false;
                double cur = getCurAccurateLevel(tag + " stopCount");
                if (cur == -1 || cur > lastLevel) {
                    Slog.i("OPCS", "AccurateCounter stopCount err, tag:" + tag + " cur:" + cur + " lastLevel:" + lastLevel + " mLastAccurateLevel:" + mLastAccurateLevel);
                    // fall back to the last known level when the current one is unusable
                    if (mLastAccurateLevel != -1) {
                        cur = mLastAccurateLevel;
                        if (lastLevel > cur) {
                            cumulativeCount += (lastLevel - cur);
                        }
                    }
                } else {
                    cumulativeCount += (lastLevel - cur);
                }
                myLogSpecific("AccurateCounter stopCount tag:" + tag + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
                lastLevel = 0;
                beginLevel = 0;
            }
        }

        /**
         * Called with each accurate level from the power-level handler. A failed reading of -1
         * leaves lastLevel unchanged.
         */
        private void updateCount(double cur) {
            synchronized (lock) {
                if (!isTiming) {
                    return;
                }
                if (cur == -1) {
                    Slog.i("OPCS", "AccurateCounter updateCount err, tag:" + tag + " cur:" + cur + " lastLevel:" + lastLevel);
                    return;
                }
                // only a drop in level is counted
                if (cur <= lastLevel) {
                    cumulativeCount += (lastLevel - cur);
                }
                myLogSpecific("AccurateCounter updateCount tag:" + tag + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
                lastLevel = cur;
            }
        }

        /**
         * Returns the total plus the drop pending since the last reading without changing state,
         * so repeated calculations stay consistent.
         */
        private double getCumulativeCount() {
            synchronized (lock) {
                double ret = cumulativeCount;
                double cur = 0;
                if (isTiming) {
                    cur = getCurAccurateLevel(tag + " getCumulativeCount");
                    if (cur == -1 || cur > lastLevel) {
                        Slog.i("OPCS", "AccurateCounter getCumulativeCount err, tag:" + tag + " cur:" + cur + " lastLevel:" + lastLevel);
                        if (mLastAccurateLevel != -1) {
                            cur = mLastAccurateLevel;
                            if (lastLevel > cur) {
                                ret += (lastLevel - cur);
                            }
                        }
                    } else {
                        ret += (lastLevel - cur);
                    }
                }
                myLogSpecific("AccurateCounter getCumulativeCount tag:" + tag + " |isTiming:" + isTiming + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
                return ret;
            }
        }

        private void clear() {
            synchronized (lock) {
                lastLevel = 0;
                beginLevel = 0;
                cumulativeCount = 0;
                isTiming = false;
            }
        }
    }

    /**
     * Accumulates relative ms of mBaseTimer over start/pause spans; starting at 1,000 and pausing
     * at 4,000 adds 3,000. start and pause return false when the timer is already in that state.
     */
    class SpecificTimer {
        long startTime = 0;
        long pauseTime = 0;
        long cumulativeTime = 0;
        boolean isTiming = false;
        String tag = "";
        Object lock = new Object();
        SpecificTimer(String tTag) {
            tag = tTag;
            myLogSpecific("SpecificTimer tag:" + tag);
        }

        private boolean startTiming(long tStartTime) {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                startTime = tStartTime;
                myLogSpecific("SpecificTimer startTiming tag:" + tag + " |startTime:" + startTime + " |cumulativeTime:" + cumulativeTime);
                return true;
            }
        }

        private boolean startTiming() {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                startTime = getCurrentPoint();
                myLogSpecific("SpecificTimer startTiming tag:" + tag + " |startTime:" + startTime + " |cumulativeTime:" + cumulativeTime);
                return true;
            }
        }

        private boolean pauseTiming() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                isTiming = false;
                pauseTime = getCurrentPoint();
                cumulativeTime += (pauseTime - startTime);
                myLogSpecific("SpecificTimer pauseTiming tag:" + tag + " |startTime:" + startTime + " |pauseTime:" + pauseTime + " |cumulativeTime:" + cumulativeTime);
                return true;
            }
        }

        private long getCumulativeTime() {
            synchronized (lock) {
                if (isTiming) {
                    long thisTime = getCurrentPoint();
                    long ret = cumulativeTime + thisTime - startTime;
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |startTime:" + startTime + " |thisTime:" + thisTime + " |cumulativeTime:" + ret);
                    return ret;
                } else {
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |cumulativeTime:" + cumulativeTime);
                    return cumulativeTime;
                }
            }
        }

        /**
         * Uses the caller's end point so all timers in one calculation end together.
         */
        private long getCumulativeTime(long timeLine) {
            synchronized (lock) {
                if (isTiming) {
                    long ret = cumulativeTime + timeLine - startTime;
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |startTime:" + startTime + " |timeLine:" + timeLine + " |cumulativeTime:" + ret);
                    return ret;
                } else {
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |timeLine<pauseTime?:" + (timeLine < pauseTime) + " |cumulativeTime:" + cumulativeTime);
                    return cumulativeTime;
                }
            }
        }

        private void resetTime() {
            synchronized (lock) {
                startTime = 0;
                pauseTime = 0;
                cumulativeTime = 0;
                isTiming = false;
                myLogSpecific("SpecificTimer resetTime tag:" + tag);
            }
        }

        private void dump() {
            synchronized (lock) {
                Slog.d("OPCS", "# dump # SpecificTimer # Begin # tag:" + tag);
                Slog.d("OPCS", "# dump # SpecificTimer # " + "cumulativeTime:" + cumulativeTime + " |isTiming:" + isTiming + " |startTime:" + startTime + " |pauseTime:" + pauseTime);
                Slog.d("OPCS", "# dump # SpecificTimer # End # tag:" + tag);
            }
        }

    }

    /**
     * Keeps one open fragment. Stopping copies it into mDozeFragment, so reusing the open fragment
     * cannot alter stored entries.
     */
    class DozeFragmentTimer {
        DozeFragment fragment;

        Object lock;
        boolean isTiming;

        DozeFragmentTimer() {
            fragment = new DozeFragment();
            lock = new Object();
            isTiming = false;
        }

        private void clear() {
            synchronized (lock) {
                fragment.clear();
                isTiming = false;
                myLogSpecific("DozeFragmentTimer clear");
            }
        }


        private boolean startTiming() {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                fragment.clear();
                fragment.relativeBeginTime = getCurrentPoint();
                fragment.realBeginTime = System.currentTimeMillis();
                fragment.beginPowerLevel = mPowerLevel;
                myLogSpecific("DozeFragmentTimer startTiming startRelativeTime:" + fragment.relativeBeginTime + " |realBeginTime:" + fragment.realBeginTime + " |beginPowerLevel:" + fragment.beginPowerLevel);
                return true;
            }
        }

        private boolean stopTiming(String reason) {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                isTiming = false;
                fragment.relativeEndTime = getCurrentPoint();
                fragment.duration = fragment.relativeEndTime - fragment.relativeBeginTime;
                fragment.endPowerLevel = mPowerLevel;
                fragment.exitReason = reason;
                DozeFragment d = new DozeFragment(fragment);
                mDozeFragment.add(d);
                myLogSpecific("DozeFragmentTimer stopTiming relativeEndTime:" + fragment.relativeEndTime + " |duration:" + fragment.duration + " |endPowerLevel:" + fragment.endPowerLevel + " |exitReason:" + fragment.exitReason);
                return true;
            }
        }

        /**
         * Returns a provisional copy of the open fragment ending now, marked StillContinuing. The
         * open fragment keeps running.
         */
        private DozeFragment getCacheDozeFragment() {
            synchronized (lock) {
                if (isTiming) {
                    DozeFragment fragmentNew = new DozeFragment();
                    fragmentNew.relativeBeginTime = fragment.relativeBeginTime;
                    fragmentNew.realBeginTime = fragment.realBeginTime;
                    fragmentNew.beginPowerLevel = fragment.beginPowerLevel;
                    fragmentNew.relativeEndTime = getCurrentPoint();
                    fragmentNew.duration = fragmentNew.relativeEndTime - fragmentNew.relativeBeginTime;
                    fragmentNew.endPowerLevel = mPowerLevel;
                    fragmentNew.exitReason = "StillContinuing";
                    myLogSpecific("DozeFragmentTimer getCacheDozeFragment relativeBeginTime:" + fragmentNew.relativeBeginTime + " |relativeEndTime:" + fragmentNew.relativeEndTime + " |duration:" + fragmentNew.duration + " |realBeginTime:" + fragmentNew.realBeginTime + " |beginPowerLevel:" + fragmentNew.beginPowerLevel + " |endPowerLevel:" + fragmentNew.endPowerLevel + " |exitReason:" + fragmentNew.exitReason);
                    return fragmentNew;
                } else {
                    myLogSpecific("DozeFragmentTimer getCacheDozeFragment not Timing , return null");
                    return null;
                }
            }
        }
    }

    /**
     * Codes 1, 2 and 4 match BatteryManager's AC, USB and wireless plug constants. Anything else,
     * including combined bits, maps to NONE.
     */
    private String getDescriptionByPlugType(int plugType) {
        String description = "";
        switch(plugType) {
            case 0:
                description = "NONE";
                break;
            case 1:
                description = "AC";
                break;
            case 2:
                description = "USB";
                break;
            case 4:
                description = "WIRELESS";
                break;
            default:
                description = "NONE";
                break;
        }
        return description;
    }

    /**
     * Keeps one open charge fragment, with a nested timer for the screen-on part that runs only
     * while charging.
     */
    class ChargeFragmentTimer {
        ChargeFragment fragment;
        Object lock;
        boolean isTiming;
        boolean hasFirstFullTime;
        SpecificTimer chargeFragmentTimerScreenOn;

        ChargeFragmentTimer() {
            fragment = new ChargeFragment();
            lock = new Object();
            isTiming = false;
            hasFirstFullTime = false;
            chargeFragmentTimerScreenOn = new SpecificTimer("chargeFragmentTimerScreenOn");
        }

        private void clear() {
            synchronized (lock) {
                fragment.clear();
                chargeFragmentTimerScreenOn.resetTime();
                hasFirstFullTime = false;
                isTiming = false;
                myLogSpecific("ChargeFragmentTimer clear");
            }
        }

        private void startTiming_ScreenOn() {
            synchronized (lock) {
                if (isTiming) {
                    chargeFragmentTimerScreenOn.startTiming();
                }
            }
        }

        private void pauseTiming_ScreenOn() {
            synchronized (lock) {
                if (isTiming) {
                    chargeFragmentTimerScreenOn.pauseTiming();
                }
            }
        }

        /**
         * If charging starts at 100, the first-full stamp is marked done and stays 0.
         */
        private boolean startTiming(int plugType) {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                fragment.clear();
                chargeFragmentTimerScreenOn.resetTime();
                hasFirstFullTime = false;

                fragment.relativeBeginTime = getCurrentPoint();
                fragment.realBeginTime = System.currentTimeMillis();
                fragment.beginPowerLevel = mPowerLevel;
                fragment.plugType = getDescriptionByPlugType(plugType);
                if (mScreenState) {
                    chargeFragmentTimerScreenOn.startTiming(fragment.relativeBeginTime);
                }
                if (mPowerLevel == 100) {
                    hasFirstFullTime = true;
                }
                myLogSpecific("ChargeFragmentTimer startTiming startRelativeTime:" + fragment.relativeBeginTime + " |realBeginTime:" + fragment.realBeginTime + " |beginPowerLevel:" + fragment.beginPowerLevel + " |plugType:" + fragment.plugType);
                return true;
            }
        }
        private boolean updatePlugTypeFastCharge() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                fragment.plugType = "FASTCHARGE";
                myLogSpecific("ChargeFragmentTimer updatePlugType plugType:FASTCHARGE");
                return true;
            }
        }

        /**
         * Stamps the first time 100 is reached after the fragment began, as an offset from its
         * start. Later calls do nothing.
         */
        private boolean updateFirstFullTime() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                if (hasFirstFullTime) {
                    return false;
                }
                hasFirstFullTime = true;
                fragment.firstFullTimeToRelativeBeginTime = getCurrentPoint() - fragment.relativeBeginTime;
                myLogSpecific("ChargeFragmentTimer updateFirstFullTime firstFullTimeToRelativeBeginTime:" + fragment.firstFullTimeToRelativeBeginTime);
                return true;
            }
        }

        /**
         * Closes the fragment at the current point and stores a copy, including the nested
         * screen-on time up to the end.
         */
        private boolean stopTiming() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                isTiming = false;
                fragment.relativeEndTime = getCurrentPoint();
                fragment.duration = fragment.relativeEndTime - fragment.relativeBeginTime;
                fragment.endPowerLevel = mPowerLevel;
                fragment.screenOnDuration = chargeFragmentTimerScreenOn.getCumulativeTime(fragment.relativeEndTime);
                ChargeFragment c = new ChargeFragment(fragment);
                mChargeFragment.add(c);
                myLogSpecific("ChargeFragmentTimer stopTiming relativeEndTime:" + fragment.relativeEndTime + " |duration:" + fragment.duration + " |endPowerLevel:" + fragment.endPowerLevel + " |screenOnDuration:" + fragment.screenOnDuration);
                return true;
            }
        }

        private ChargeFragment getCacheChargeFragment() {
            synchronized (lock) {
                if (isTiming) {
                    ChargeFragment fragmentNew = new ChargeFragment();
                    fragmentNew.relativeBeginTime = fragment.relativeBeginTime;
                    fragmentNew.relativeEndTime = getCurrentPoint();
                    fragmentNew.duration = fragmentNew.relativeEndTime - fragmentNew.relativeBeginTime;
                    fragmentNew.realBeginTime = fragment.realBeginTime;
                    fragmentNew.beginPowerLevel = fragment.beginPowerLevel;
                    fragmentNew.endPowerLevel = mPowerLevel;
                    fragmentNew.plugType = fragment.plugType;
                    fragmentNew.firstFullTimeToRelativeBeginTime = fragment.firstFullTimeToRelativeBeginTime;
                    fragmentNew.screenOnDuration = chargeFragmentTimerScreenOn.getCumulativeTime(fragmentNew.relativeEndTime);
                    myLogSpecific("ChargeFragmentTimer getCacheChargeFragment relativeBeginTime:" + fragmentNew.relativeBeginTime + " |relativeEndTime:" + fragmentNew.relativeEndTime + " |duration:" + fragmentNew.duration + " |realBeginTime:" + fragmentNew.realBeginTime + " |beginPowerLevel:" + fragmentNew.beginPowerLevel + " |endPowerLevel:" + fragmentNew.endPowerLevel + " |plugType:" + fragmentNew.plugType + " |firstFullTimeToRelativeBeginTime:" + fragmentNew.firstFullTimeToRelativeBeginTime + " |screenOnDuration:" + fragmentNew.screenOnDuration);
                    return fragmentNew;
                } else {
                    myLogSpecific("ChargeFragmentTimer getCacheChargeFragment not Timing , return null");
                    return null;
                }
            }
        }
    }

    /**
     * At the start of a battery pass, snapshots the since-unplugged kernel wake lock and wakeup
     * reason totals into the Past maps so the next calculation subtracts them. A failure abandons
     * the window through handleException.
     */
    private void handlePastBatteryStatsRelated() {
        myLog("handlePastBatteryStatsRelated");
        try {
            mBatteryStatsImpl = mBatteryStatsService.getActiveStatistics();
            mBatteryStatsHelper.create(mBatteryStatsImpl);
            // Type 2 is BatteryStats.STATS_SINCE_UNPLUGGED; -1 is UserHandle.USER_ALL.
            mBatteryStatsHelper.refreshStats(2, -1);
            mNeedConsiderPast = true;
            calculatePastKernelWakeLocks();
            calculatePastKernelWakeupReasons();
        } catch (Exception e) {
            Slog.e("OPCS", "handlePastBatteryStatsRelated Exception e:" + e);
            e.printStackTrace();
            handleException();
        }
    }

    /**
     * Only entries with positive time are snapshotted, together with their since-unplugged counts.
     */
    private void calculatePastKernelWakeLocks() {
        myLog("calculatePastKernelWakeLocks");
        Map<String, ? extends Timer> kernelWakelocks =
                mBatteryStatsImpl.getKernelWakelockStats();

        if (kernelWakelocks.size() > 0) {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakelocks.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    TimerEntry tmp = new TimerEntry(key, totalTimeMillis,
                            timer.getCountLocked(2));
                    mKernelWakeLocksPast.put(key, tmp);
                    myLog("calculatePastKernelWakeLocks # wakeLock_new = " + tmp);
                }
            }
        }
    }

    private void calculatePastKernelWakeupReasons() {
        myLog("calculatePastKernelWakeupReasons");
        Map<String, ? extends Timer> kernelWakeupReasons =
                mBatteryStatsImpl.getWakeupReasonStats();

        if (kernelWakeupReasons.size() > 0) {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakeupReasons.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    TimerEntry tmp = new TimerEntry(key, totalTimeMillis,
                            timer.getCountLocked(2));
                    mKernelWakeupReasonsPast.put(key, tmp);
                    myLog("calculatePastKernelWakeupReasons # reason_new = " + tmp);
                }
            }
        }
    }

    /**
     * Refreshes battery stats, then picks the wake lock result. While charging, except for the
     * plug-in call itself, the committed totals are returned unchanged; otherwise a fresh
     * calculation runs.
     */
    private void handleBatteryStatsRelated(String from) {
        myLog("handleBatteryStatsRelated from:" + from + " |mPlugState:" + mPlugState);
        mBatteryStatsImpl = mBatteryStatsService.getActiveStatistics();

        // Locks the stats object while the helper reads it.
        synchronized(mBatteryStatsImpl) {
            mBatteryStatsHelper.create(mBatteryStatsImpl);
            mBatteryStatsHelper.refreshStats(2, -1);
        }

        try {
            if ((!"handle_plug_event".equals(from)) && mPlugState) {
                mRetForKernelWakeLocks = new HashMap<String, TimerEntry>();
                mRetForKernelWakeLocks.putAll(mKernelWakeLocks);
                mRetForKernelWakeupReasons = new HashMap<String, TimerEntry>();
                mRetForKernelWakeupReasons.putAll(mKernelWakeupReasons);
            } else {
                mRetForKernelWakeLocks = new HashMap<String, TimerEntry>();
                mRetForKernelWakeLocks.putAll(calculateKernelWakeLocks(from));
                mRetForKernelWakeupReasons = new HashMap<String, TimerEntry>();
                mRetForKernelWakeupReasons.putAll(calculateWakeupReasons(from));
                if (mNeedConsiderPast) {
                    // Current only need to consider past data when first enter handleBatteryStatsRelated
                    mNeedConsiderPast = false;
                }
            }
        } catch (Exception e) {
            Slog.e("OPCS", "handleBatteryStatsRelated Exception e:" + e);
            e.printStackTrace();
            handleException();
        }
    }

    /**
     * Starts from the committed totals and adds each since-unplugged reading, skipping readings
     * equal to the last committed one. Only the plug-in call commits. Example: committed 5,000 ms,
     * a new 2,000 ms reading and a 500 ms snapshot give 6,500 ms. Entries left without positive
     * time and count are dropped.
     */
    private HashMap<String, TimerEntry> calculateKernelWakeLocks(String from) {
        myLog("calculateKernelWakeLocks from:" + from);
        HashMap<String, TimerEntry> ret = new HashMap<String, TimerEntry>();
        ret.putAll(mKernelWakeLocks);
        Map<String, ? extends Timer> kernelWakelocks =
                mBatteryStatsImpl.getKernelWakelockStats();

        if (kernelWakelocks.size() > 0) {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            TimerEntry tempLast = null;
            TimerEntry tempNew = null;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakelocks.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    tempLast = mKernelWakeLocksTempVerify.get(key);
                    tempNew = new TimerEntry(key, totalTimeMillis,
                                         timer.getCountLocked(2));
                    if ((tempLast != null) && tempLast.equals(tempNew)) {
                        // if the same with the last one, there is not new data
                        // SKIP THIS ONE AND GO ON.
                        myLog("calculateKernelWakeLocks # continue key:" + key +
                              " |totalTimeMillis:" + totalTimeMillis);
                        continue;
                    } else if ("handle_plug_event".equals(from)) {
                        mKernelWakeLocksTempVerify.put(key, tempNew);
                    }

                    TimerEntry oldTe = ret.get(key);
                    TimerEntry newTe = null;
                    if (oldTe == null) {
                        newTe = new TimerEntry(key, totalTimeMillis,
                                         timer.getCountLocked(2));
                    }else {
                        newTe = new TimerEntry(oldTe);
                        newTe.updateData(totalTimeMillis,
                                  timer.getCountLocked(2));
                    }

                    boolean isRight = true;
                    if (mNeedConsiderPast) {
                        isRight = newTe.handlePastData(mKernelWakeLocksPast.get(key));
                    }
                    if (isRight && (newTe.mTime > 0)) {
                        if ("handle_plug_event".equals(from)) {
                            mKernelWakeLocks.put(key, newTe);
                        }
                        ret.put(key,newTe);
                    }
                    myLog("calculateKernelWakeLocks # wakeLock_new = " + newTe);
                }
            }
        }
        return ret;
    }

    /**
     * Same algorithm as calculateKernelWakeLocks, applied to wakeup reasons.
     */
    private HashMap<String, TimerEntry> calculateWakeupReasons(String from) {
        myLog("calculateWakeupReasons from:" + from);
        HashMap<String, TimerEntry> ret = new HashMap<String, TimerEntry>();
        ret.putAll(mKernelWakeupReasons);
        Map<String, ? extends Timer> kernelWakeupReasons =
                mBatteryStatsImpl.getWakeupReasonStats();

        if (kernelWakeupReasons.size() > 0) {
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
            TimerEntry tempLast = null;
            TimerEntry tempNew = null;
            Iterator<? extends Map.Entry<String, ? extends Timer>> ity =
                    kernelWakeupReasons.entrySet().iterator();
            while (ity.hasNext()) {
                Map.Entry<String, ? extends Timer> ent = ity.next();
                Timer timer = ent.getValue();

                long totalTimeMillis = computeWakeLock(timer, elapsedRealtimeUs, 2);
                if (totalTimeMillis > 0) {
                    String key = ent.getKey();
                    tempLast = mKernelWakeupReasonsTempVerify.get(key);
                    tempNew = new TimerEntry(key, totalTimeMillis,
                                         timer.getCountLocked(2));
                    if ((tempLast != null) && tempLast.equals(tempNew)) {
                        // if the same with the last one, there is not new data
                        // SKIP THIS ONE AND GO ON.
                        myLog("calculateWakeupReasons # continue key:" + key +
                              " |totalTimeMillis:" + totalTimeMillis);
                        continue;
                    } else if ("handle_plug_event".equals(from)) {
                        mKernelWakeupReasonsTempVerify.put(key, tempNew);
                    }

                    TimerEntry oldTe = ret.get(key);
                    TimerEntry newTe = null;
                    if (oldTe == null) {
                        newTe = new TimerEntry(key, totalTimeMillis,
                                          timer.getCountLocked(2));
                    }else {
                        newTe = new TimerEntry(oldTe);
                        newTe.updateData(totalTimeMillis,
                                 timer.getCountLocked(2));
                    }

                    boolean isRight = true;
                    if (mNeedConsiderPast) {
                        isRight = newTe.handlePastData(mKernelWakeupReasonsPast.get(key));
                    }
                    if (isRight && (newTe.mTime > 0)) {
                        if ("handle_plug_event".equals(from)) {
                            mKernelWakeupReasons.put(key, newTe);
                        }
                        ret.put(key,newTe);
                    }
                    myLog("calculateWakeupReasons # reason_new = " + newTe);
                }
            }
        }
        return ret;
    }

    /**
     * Longest time first. Ties keep their order because Collections.sort is stable.
     */
    final Comparator<TimerEntry> timerComparator =
            new Comparator<TimerEntry>() {
                @Override
                public int compare(TimerEntry lhs, TimerEntry rhs) {
                    long lhsTime = lhs.mTime;
                    long rhsTime = rhs.mTime;
                    if (lhsTime < rhsTime) {
                        return 1;
                    } else if (lhsTime > rhsTime) {
                        return -1;
                    }
                    return 0;
                }
            };

    /**
     * Negative uids, one per BatterySipper drain type, from -99 to -86, with -85 as default; -100
     * and -84 bound the range.
     */
    public static final int FAKE_UID_BASE                  = -100;
    public static final int FAKE_UID_AMBIENT_DISPLAY       = -99;
    public static final int FAKE_UID_APP                   = -98;
    public static final int FAKE_UID_BLUETOOTH             = -97;
    public static final int FAKE_UID_CAMERA                = -96;
    public static final int FAKE_UID_CELL                  = -95;
    public static final int FAKE_UID_FLASHLIGHT            = -94;
    public static final int FAKE_UID_IDLE                  = -93;
    public static final int FAKE_UID_MEMORY                = -92;
    public static final int FAKE_UID_OVERCOUNTED           = -91;
    public static final int FAKE_UID_PHONE                 = -90;
    public static final int FAKE_UID_SCREEN                = -89;
    public static final int FAKE_UID_UNACCOUNTED           = -88;
    public static final int FAKE_UID_USER                  = -87;
    public static final int FAKE_UID_WIFI                  = -86;
    public static final int FAKE_UID_DEFAULT               = -85;
    public static final int FAKE_UID_END                   = -84;

    /**
     * Example: 1,499 µs gives 1 ms and 1,500 µs gives 2 ms. A null timer gives 0.
     */
    public static long computeWakeLock(Timer timer, long elapsedRealtimeUs, int which) {
        if (timer != null) {
            // Convert from microseconds to milliseconds with rounding
            long totalTimeMicros = timer.getTotalTimeLocked(elapsedRealtimeUs, which);
            long totalTimeMillis = (totalTimeMicros + 500) / 1000;
            return totalTimeMillis;
        }
        return 0;
    }

    /**
     * Name, total ms and count of one kernel wake lock or wakeup reason. equals(TimerEntry) is an
     * overload rather than Object.equals, so maps and lists do not use it.
     */
    static final class TimerEntry {
        String mName;
        long mTime;
        int mCount;

        TimerEntry() {
            mName = "unknow";
            mTime = 0;
            mCount = 0;
        }

        TimerEntry(String name, long time, int count) {
            mName = name;
            mTime = time;
            mCount = count;
        }

        TimerEntry(TimerEntry t) {
            mName = t.mName;
            mTime = t.mTime;
            mCount = t.mCount;
        }

        private boolean equals(TimerEntry te) {
            if (te == null) {
                return false;
            }
            if ((mName == te.mName) && (mTime == te.mTime) && (mCount == te.mCount)) {
                return true;
            }
            return false;
        }

        private void updateData(long addTime, int addCount) {
            mTime += addTime;
            mCount += addCount;
        }

        /**
         * Subtracts the snapshot and reports whether both time and count remain positive.
         */
        private boolean handlePastData(TimerEntry te) {
            if (te != null) {
                mTime -= te.mTime;
                mCount -= te.mCount;
            }
            if ((mTime > 0) && (mCount > 0)) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("TimerEntry{");
            sb.append("name:"); sb.append(mName);
            sb.append(",time:"); sb.append(mTime);
            sb.append(",count:"); sb.append(mCount);
            sb.append("}");
            return sb.toString();
        }

        /**
         * The name is trimmed, and a null name is written as unknow.
         */
        private String toMDM(int seq) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"seq\":\"").append(seq);
            sb.append("\",\"name\":\"").append(mName == null? "unknow":mName.trim());
            sb.append("\",\"time\":\"").append(mTime);
            sb.append("\",\"count\":\"").append(mCount);
            sb.append("\"}");
            return sb.toString();
        }
    }

    /**
     * Maps each drain type to its negative uid. Types without a case get FAKE_UID_DEFAULT.
     */
    private int getFakeUidByDrainType(BatterySipper.DrainType drainType) {
        int retUid = FAKE_UID_DEFAULT;
        switch(drainType) {
            case AMBIENT_DISPLAY:
                retUid = FAKE_UID_AMBIENT_DISPLAY;
                break;
            case APP:
                retUid = FAKE_UID_APP;
                break;
            case BLUETOOTH:
                retUid = FAKE_UID_BLUETOOTH;
                break;
            case CAMERA:
                retUid = FAKE_UID_CAMERA;
                break;
            case CELL:
                retUid = FAKE_UID_CELL;
                break;
            case FLASHLIGHT:
                retUid = FAKE_UID_FLASHLIGHT;
                break;
            case IDLE:
                retUid = FAKE_UID_IDLE;
                break;
            case MEMORY:
                retUid = FAKE_UID_MEMORY;
                break;
            case OVERCOUNTED:
                retUid = FAKE_UID_OVERCOUNTED;
                break;
            case PHONE:
                retUid = FAKE_UID_PHONE;
                break;
            case SCREEN:
                retUid = FAKE_UID_SCREEN;
                break;
            case UNACCOUNTED:
                retUid = FAKE_UID_UNACCOUNTED;
                break;
            case USER:
                retUid = FAKE_UID_USER;
                break;
            case WIFI:
                retUid = FAKE_UID_WIFI;
                break;
            default:
                retUid = FAKE_UID_DEFAULT;
                break;
        }

        return retUid;
    }

    /**
     * Inverse mapping. Any other uid gives unknown.
     */
    private String getDrainTypeByFakeUid(int fakeUid) {
        String retType = null;
        switch(fakeUid) {
            case FAKE_UID_AMBIENT_DISPLAY:
                retType = "ambient_display";
                break;
            case FAKE_UID_APP:
                retType = "app";
                break;
            case FAKE_UID_BLUETOOTH:
                retType = "bluetooth";
                break;
            case FAKE_UID_CAMERA:
                retType = "camera";
                break;
            case FAKE_UID_CELL:
                retType = "cell";
                break;
            case FAKE_UID_FLASHLIGHT:
                retType = "flashlight";
                break;
            case FAKE_UID_IDLE:
                retType = "idle";
                break;
            case FAKE_UID_MEMORY:
                retType = "memory";
                break;
            case FAKE_UID_OVERCOUNTED:
                retType = "overcounted";
                break;
            case FAKE_UID_PHONE:
                retType = "phone";
                break;
            case FAKE_UID_SCREEN:
                retType = "screen";
                break;
            case FAKE_UID_UNACCOUNTED:
                retType = "unaccounted";
                break;
            case FAKE_UID_USER:
                retType = "user";
                break;
            case FAKE_UID_WIFI:
                retType = "wifi";
                break;
            case FAKE_UID_DEFAULT:
                retType = "default";
                break;
            default:
                retType = "unknown";
                break;
        }
        return retType;
    }

    /**
     * Uses more decimals for smaller values, keeping about three significant digits: 0.05 becomes
     * 0.0500 and 123.4 becomes 123. The English locale keeps a dot as separator.
     */
    private static String formatDouble(double data) {
        if (data == 0.0d) return "0";
        String format;
        String result;
        if (data < 0.001) {
            format = "%.6f";
        } else if (data < 0.01) {
            format = "%.5f";
        } else if (data < 0.1) {
            format = "%.4f";
        } else if (data < 1.0) {
            format = "%.3f";
        } else if (data < 10.0) {
            format = "%.2f";
        } else if (data < 100.0) {
            format = "%.1f";
        } else {
            format = "%.0f";
        }
        result = String.format(Locale.ENGLISH, format, new Object[]{Double.valueOf(data)});
        return result;
    }

    /**
     * Sends the window under the OPCS name, and a second record under awake_notouch if any package
     * had gap touches. Nothing is sent in testing mode.
     */
    private void trackPowerData(StatisticalData data) {
        myLog("trackPowerData");

        if (mDisableMDMReporting) {
            myLog("Under testing procedure mode, skip any MDM data reporting.");
            return;
        }

        if (data == null) {
            myLog("trackPowerData data is null, return");
            return;
        }

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();

        HashMap<String, String> extraData = new HashMap<String, String>();
        extraData.put("appid", "APP_ID_PLACEHOLDER");

        mOpDeviceManagerInjector.preserveOsData(mContext,
                                                "OPCS",
                                                makeDataToString(data),
                                                extraData);

        Map<String, String> mdmData = makeDataToGapTouchString(data);
        if (mdmData.size() > 0) {
            HashMap<String, String> extraGapTouchData = new HashMap<String, String>();
            extraGapTouchData.put("appid", "APP_ID_NO_TOUCH_PLACEHOLDER");

            mOpDeviceManagerInjector.preserveOsData(mContext,
                                                    "awake_notouch",
                                                    mdmData,
                                                    extraGapTouchData);
        }
    }
    
    /**
     * Flattens the window into strings: counts as integers, accurate drops with two decimals, and
     * list fields as JSON-like arrays or empty strings. Capacity rows with running time are sorted
     * by drop, the BGC payload is added if non-empty, and only the Top wake lock lists go in. On
     * an exception the fields gathered so far are returned.
     */
    private Map<String,String> makeDataToString(StatisticalData data) {
        myLog("makeDataToString");
        StringBuilder sb = new StringBuilder();
        Map<String,String> mdmData = new HashMap<String,String>();

        try {
            mdmData.put("os_version", data.osVersion);
            mdmData.put("realStartTime", Long.toString(data.realStartTime));
            mdmData.put("realEndTime", Long.toString(data.realEndTime));
            mdmData.put("duration", Long.toString(data.duration));
            mdmData.put("firstReport", Boolean.toString(mNewVersionFirstReport));

            mdmData.put("oldTotalDischarge", Integer.toString(data.totalDischarge));
            mdmData.put("totalDischarge",mDf.format(data.accurateTotalDischarge));
            mdmData.put("totalDischargeDuration", Long.toString(data.totalDischargeDuration));
            mdmData.put("totalChargeDuration", Long.toString(data.totalChargeDuration));
            mdmData.put("oldScreenOnDischarge", Integer.toString(data.screenOnDischarge));
            mdmData.put("screenOnDischarge",mDf.format(data.accurateScreenOnDischarge));
            mdmData.put("totalScreenOnDuration", Long.toString(data.totalScreenOnDuration));
            mdmData.put("screenOnDischargeDuration", Long.toString(data.screenOnDischargeDuration));
            mdmData.put("screenOnChargeDuration", Long.toString(data.screenOnChargeDuration));
            mdmData.put("oldScreenOffDischarge", Integer.toString(data.screenOffDischarge));
            mdmData.put("screenOffDischarge",mDf.format(data.accurateScreenOffDischarge));
            mdmData.put("totalScreenOffDuration", Long.toString(data.totalScreenOffDuration));
            mdmData.put("screenOffDischargeDuration", Long.toString(data.screenOffDischargeDuration));
            mdmData.put("screenOffChargeDuration", Long.toString(data.screenOffChargeDuration));
            sb = new StringBuilder();
            if (data.dozeFragment.size() > 0) {
                sb.append("[");
                for(int index = 0;  index < data.dozeFragment.size(); index ++ ) {
                    sb.append(data.dozeFragment.get(index).toMDM(index));
                    if(index != (data.dozeFragment.size() - 1)) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("dozeFragment", sb.toString());

            sb = new StringBuilder();
            if (data.chargeFragment.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.chargeFragment.size(); index ++) {
                    sb.append(data.chargeFragment.get(index).toMDM(index));
                    if(index != (data.chargeFragment.size() - 1)) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("chargeFragment", sb.toString());
            sb = new StringBuilder();
            if (data.errlist.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.errlist.size(); index ++) {
                    sb.append("{\"seq\":\"").append(index);
                    sb.append("\",\"des\":\"").append(data.errlist.get(index));
                    sb.append("\"}");
                    if(index != (data.errlist.size() - 1)) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("errlist", sb.toString());
            //Add for capacity monitor for mdm
            int fullCharge = readIntFromFile(System.getProperty("program.root", "") + "/sys/class/power_supply/bms/charge_full", -1);
            mdmData.put("fullCharge", Integer.toString(fullCharge));
            //Add for capacity monitor for mdm
            int capDropSummary  = 0;
            long capRuningMsSummary = 0;
            ArrayList<CapConsumption> tempCapList = new ArrayList<CapConsumption>();
            if (data.capConsumptionList.size() > 0) {
                for (Map.Entry<String, CapConsumption> entry : data.capConsumptionList.entrySet()) {
                    String targetPkgName = entry.getKey();
                    CapConsumption targetCC = entry.getValue();

                    if (targetCC.mAccRunningMs > 0) {
                        tempCapList.add(targetCC);
                    }
                }
            }

            if (tempCapList.size() > 0) {
                Collections.sort(tempCapList, mCapDropCptor);
                sb = new StringBuilder();
                sb.append("[");
                for(int index = 0; index < tempCapList.size(); index ++) {
                    capDropSummary += tempCapList.get(index).mAccDrop;
                    capRuningMsSummary += tempCapList.get(index).mAccRunningMs;
                    sb.append(tempCapList.get(index).toMDM(index));
                    if(index != (tempCapList.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                myLog("[Cap] MDM-Capacity: " + sb);
                mdmData.put("capacity",sb.toString());
                mdmData.put("capacity_drop",Integer.toString(capDropSummary));
                myLog("[Cap] MDM-Capacity-Drop: " + capDropSummary);
                mdmData.put("capacity_run",Long.toString(capRuningMsSummary));
                myLog("[Cap] MDM-Capacity-Run: " + capRuningMsSummary);
            }
            // BGC daily upload
            if (mBGCMDMBuilder != null) {
                myLog("[BGC] BGC_Daily: " + mBGCMDMBuilder);
                if (mBGCMDMBuilder.length() > 0) {
                    mdmData.put("bgc",mBGCMDMBuilder.toString());
                }
            }

            sb = new StringBuilder();
            if(data.kernelWakeLocksTop.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.kernelWakeLocksTop.size(); index ++) {
                    sb.append(data.kernelWakeLocksTop.get(index).toMDM(index));
                    if(index != (data.kernelWakeLocksTop.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("kernelWakeLocks", sb.toString());
            sb = new StringBuilder();
            if(data.kernelWakeupReasonsTop.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.kernelWakeupReasonsTop.size(); index ++) {
                    sb.append(data.kernelWakeupReasonsTop.get(index).toMDM(index));
                    if(index != (data.kernelWakeupReasonsTop.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("kernelWakeupReasons", sb.toString());
            // Base events are sent only in verify mode.
            if(sDEBUGVERIFY) {
                sb = new StringBuilder();
                if (mBaseEventList.size() > 0) {
                    sb.append("[");
                    for(int index = 0;  index < mBaseEventList.size(); index ++) {
                        sb.append(mBaseEventList.valueAt(index).toMDM());
                        if(index != (mBaseEventList.size() - 1)) {
                            sb.append(",");
                        }
                    }
                    sb.append("]");
                }
                mdmData.put("baseEvent", sb.toString());
            }
        }catch(Exception e) {
            Slog.e("OPCS", "makeDataToString Exception e:" + e);
            e.printStackTrace();
            return mdmData;
        }
        Slog.d("OPCS", "mdmData:" + mdmData.toString());
        return mdmData;
    }

    /**
     * Builds the gap-touch upload from packages with at least one gap touch, most first, plus the
     * period in ms. An empty map means nothing is sent.
     */
    private Map<String,String> makeDataToGapTouchString(StatisticalData data) {
        myLog("makeDataToGapTouchString");
        StringBuilder sb = new StringBuilder();
        Map<String,String> mdmData = new HashMap<String,String>();
        try {
            ArrayList<CapConsumption> tempCapList = new ArrayList<CapConsumption>();
            myLog("[GapTouch] data.capConsumptionList.size(): " + data.capConsumptionList.size());
            if (data.capConsumptionList.size() > 0) {
                for (Map.Entry<String, CapConsumption> entry : data.capConsumptionList.entrySet()) {
                    String targetPkgName = entry.getKey();
                    CapConsumption targetCC = entry.getValue();

                    myLog("[GapTouch] " + targetCC.toString());
                    if (targetCC.mAccGapTouchCount > 0) {
                        tempCapList.add(targetCC);
                    }
                }
            }
            myLog("[GapTouch] tempCapList.size(): " + tempCapList.size());
            if (tempCapList.size() > 0) {
                Collections.sort(tempCapList, mGapTouchCntCptor);
                sb = new StringBuilder();
                sb.append("[");
                for(int index = 0; index < tempCapList.size(); index ++) {
                    sb.append(tempCapList.get(index).toGapTouchMDM(index));
                    if(index != (tempCapList.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                myLog("[GapTouch] GapTouchPeriod: " + mGapTouchPeriod);
                mdmData.put("period", Integer.toString(mGapTouchPeriod));
                myLog("[GapTouch] GapTouch: " + sb);
                mdmData.put("awake_notouch",sb.toString());
            }
        }catch(Exception e) {
            Slog.e("OPCS", "makeDataToGapTouchString Exception e:" + e);
            e.printStackTrace();
            return mdmData;
        }
        Slog.d("OPCS", "mdmData:" + mdmData.toString());
        return mdmData;
    }

    /**
     * Feeds display state to the screen-on hours counter. States other than on and off, such as
     * doze, leave it as it is.
     */
    public void updateScreenState(int newScreenState) {
        if (sDEBUGONEPLUS)
            Slog.d("OPCS", "updateScreenState to " + Display.stateToString(newScreenState));
        if (OpFeatures.isSupport(new int[] { 81 })) {
            if (newScreenState == Display.STATE_OFF) {
                mScreenOnWatchTimer.stop();
            } else if (newScreenState == Display.STATE_ON) {
                mScreenOnWatchTimer.start();
            }
        }
    }

    /**
     * One verify-mode log entry: global and per-type sequence numbers, relative and wall time, and
     * the plug, screen, idle, level and front package at that moment.
     */
    class BaseRecordPoint {
        int totalSeq;
        int typeSeq;
        String eventType;
        long relativeTime;
        long realTime;

        boolean screenState;
        boolean plugState;
        boolean idleState;
        int powerlevelState;
        String frontPkg = "none";

        String description = "";

        BaseRecordPoint() {
        }

        BaseRecordPoint(int tTotalSeq, int tTypeSeq, String tEventType, long tRelativeTime, long tRealTime, boolean tScreenState, boolean tPlugState, boolean tIdleState, int tPowerlevelState, String tFrontPkg, String tDescription  ) {
            totalSeq = tTotalSeq;
            typeSeq = tTypeSeq;
            eventType = tEventType;
            relativeTime = tRelativeTime;
            realTime = tRealTime;
            screenState = tScreenState;
            plugState = tPlugState;
            idleState = tIdleState;
            powerlevelState = tPowerlevelState;
            frontPkg = tFrontPkg;
            description = tDescription;
        }

        public String toString() {
            return "BaseRecordPoint totalSeq:" + totalSeq + " |typeSeq:" + typeSeq + " |eventType:" + eventType + " |screenState:" + screenState + " |plugState:" + plugState + " |idleState:" + idleState + " |powerlevelState:" + powerlevelState + " |frontPkg:" + frontPkg + " |description:" + description + " |relativeTime:" + relativeTime + " |realTime:" + realTime;
        }

        private String toMDM() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"totalSeq\":\"").append(totalSeq);
            sb.append("\",\"typeSeq\":\"").append(typeSeq);
            sb.append("\",\"eventType\":\"").append(eventType);
            sb.append("\",\"relativeTime\":\"").append(relativeTime);
            sb.append("\",\"realTime\":\"").append(realTime);
            sb.append("\",\"screenState\":\"").append(screenState);
            sb.append("\",\"plugState\":\"").append(plugState);
            sb.append("\",\"idleState\":\"").append(idleState);
            sb.append("\",\"powerlevelState\":\"").append(powerlevelState);
            sb.append("\",\"frontPkg\":\"").append(frontPkg);
            sb.append("\",\"description\":\"").append(description);
            sb.append("\"}");
            sb.toString();
            return sb.toString();
        }
    }

    // This overload records nothing.
    private void makeBaseRecordPoint(String eventType) {
    }

    //Record Current data to List (screenStateNow, plugStateNow, powerlevelNow) (sDEBUGVERIFY)
    private synchronized void makeBaseRecordPoint(String eventType, String description) {
        myLog("makeBaseRecordPoint eventType:" + eventType);
        if (!sDEBUGVERIFY) {
            myLog("makeBaseRecordPoint sDEBUGVERIFY is false, return");
            return;
        }
        long relativeTime = getCurrentPoint();
        long realTime = System.currentTimeMillis();
        int totalSeq = mCurrentTotalSeq;
        int typeSeq = 0;
        if("powerLevel".equals(eventType)  ) {
            typeSeq = mCurrentPowerLevelSeq;
            mCurrentPowerLevelSeq ++;
        } else if ("screen".equals(eventType) ) {
            typeSeq = mCurrentScreenSeq;
            mCurrentScreenSeq ++;
        } else if ("plug".equals(eventType) ) {
            typeSeq = mCurrentPlugSeq;
            mCurrentPlugSeq ++;
        } else if ("doze".equals(eventType) ) {
            typeSeq = mCurrentDozeSeq;
            mCurrentDozeSeq ++;
        } else if ("frontPkg".equals(eventType) ) {
            typeSeq = mCurrentPkgSeq;
            mCurrentPkgSeq ++;
        }
        mCurrentTotalSeq ++;
        baseEventListPut(new BaseRecordPoint(totalSeq,
                typeSeq,
                eventType,
                relativeTime,
                realTime,
                mScreenState,
                mPlugState,
                mIdleState,
                mPowerLevel,
                mFrontPkg,
                description));

    }

    private void baseEventListPut(BaseRecordPoint brp) {
        synchronized(mBaseEventListLock) {
            mBaseEventList.put(brp.totalSeq, brp);
        }
    }

    private BaseRecordPoint baseEventListGet(int totalSeq) {
        synchronized(mBaseEventListLock) {
            return mBaseEventList.get(totalSeq);
        }
    }

    /**
     * Replaces the array, so readers still holding the old one keep its contents.
     */
    private void baseEventListClear() {
        synchronized(mBaseEventListLock) {
            mBaseEventList = new SparseArray<BaseRecordPoint>();
        }
    }

    // Sends the current network type to the consumption detector handler.
    private class MyNetworkCallback extends ConnectivityManager.NetworkCallback {

        public MyNetworkCallback() {
        }

        /**
         * WIFI wins over cellular, and cellular counts only with the internet capability. Anything
         * else is treated as no network, and every result goes through the handler.
         */
        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties newLp) {
            NetworkCapabilities capabilities = mConnectivityManager.getNetworkCapabilities(network);

            if (capabilities == null) {
                myLog("capabilities is null, network: " + network);
                return;
            }

            boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            boolean isCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            myLog("onLinkPropertiesChanged, network: " + network + " newLp: " + newLp);
            myLog("capabilities:" + capabilities);
            myLog("[isWifi: " + isWifi + " | isCellular: " + isCellular + "| hasInternet: " + hasInternet + "]");

            Message msg = null;
            if (isWifi) {
                msg = mConsumptionDetectorHandler
                      .obtainMessage(MSG_NETWORK_CHANGE,
                                     OpPowerConsumpStats.NetworkType.WIFI);

            } else if (isCellular && hasInternet) {
                msg = mConsumptionDetectorHandler
                      .obtainMessage(MSG_NETWORK_CHANGE,
                                     OpPowerConsumpStats.NetworkType.CELLULAR);
            } else {
                msg = mConsumptionDetectorHandler
                      .obtainMessage(MSG_NETWORK_CHANGE,
                                     OpPowerConsumpStats.NetworkType.NO_NETWORK);
            }
            mConsumptionDetectorHandler.sendMessage(msg);
        }

        @Override
        public void onAvailable(Network network) {
            myLog("Network - onAvailable, " + Thread.currentThread().getName());
        }

        @Override
        public void onUnavailable() {
            myLog("Network - onUnavailable, " + Thread.currentThread().getName());
        }

        /**
         * Any lost network sets NO_NETWORK, even if another network is still up.
         */
        @Override
        public void onLost(Network network) {
            myLog("Network - onLost, " + Thread.currentThread().getName());
            Message msg = mConsumptionDetectorHandler
                          .obtainMessage(MSG_NETWORK_CHANGE,
                                         OpPowerConsumpStats.NetworkType.NO_NETWORK);
            mConsumptionDetectorHandler.sendMessage(msg);
        }
    }

    /**
     * Running ms and capacity drop for one brightness level and network type.
     */
    private class CapSummary {
        private int mBrightnessLevel;
        private NetworkType mNetworkType = NetworkType.NO_NETWORK;
        private long mTopRunningMs;
        private int mCapacityDrop;

        CapSummary (int brightnessLevel, NetworkType type, long topRunning, int capacityDrop) {
            this.mBrightnessLevel = brightnessLevel;
            this.mNetworkType = type;
            this.mTopRunningMs = topRunning;
            this.mCapacityDrop = capacityDrop;
        }

        public void add(long topRunning, int capacityDrop) {
            this.mTopRunningMs += topRunning;
            this.mCapacityDrop += capacityDrop;
        }

        public void add(CapSummary newItem) {
            this.mTopRunningMs += newItem.mTopRunningMs;
            this.mCapacityDrop += newItem.mCapacityDrop;
        }

        public void reset() {
            this.mTopRunningMs = 0;
            this.mCapacityDrop = 0;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("[Cap] ")
                  .append(" CapSummary")
                  .append(" [")
                  .append(this.mBrightnessLevel)
                  .append(" ")
                  .append(this.mNetworkType)
                  .append("] ")
                  .append("Drop= ")
                  .append(this.mCapacityDrop)
                  .append(" ")
                  .append("Run= ")
                  .append(formatTimeMs(this.mTopRunningMs))
                  .append("\n");
            return result.toString();
        }
    }

    Comparator<CapConsumption> mGapTouchCntCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption cc1, CapConsumption cc2) {
            /* Descending order */
            return Integer.compare(cc2.mAccGapTouchCount, cc1.mAccGapTouchCount);
        }
    };
    private static final int KEYGUARD_UNLOCKED = 0;
    private static final int KEYGUARD_LOCKED = 1;

    /**
     * Per-package totals reported for a window: 15 CapSummary slots with their summed drop and
     * running time, an average current set at persist time, and gap-touch totals.
     */
    class CapConsumption {
        String mPkgName;
        int mVersionCode;
        SparseArray<CapSummary> mCapSummaryStats = new SparseArray<CapSummary>();
        int mAccDrop;
        long mAccRunningMs;
        double mAccAverageCurrent;

        int mAccGapTouchCount;
        long mAccGapTouchMs;

        CapConsumption(String pkgName, int versionCode) {
            mPkgName = pkgName;
            mVersionCode = versionCode;
        }

        /**
         * Copies the package identity and gap touches only. deepCopy adds the slots afterwards
         * through fillInData.
         */
        CapConsumption(CapConsumption summary) {
            mPkgName = summary.mPkgName;
            mVersionCode = summary.mVersionCode;
            mAccGapTouchCount = summary.mAccGapTouchCount;
            mAccGapTouchMs = summary.mAccGapTouchMs;
        }

        /**
         * Adds the sample to mAccDrop and mAccRunningMs and stores the slot under formulateIndex.
         */
        void fillInData(int brightnessRange, NetworkType networkType, long topRunningMss, int capacityDrop) {
            CapSummary target = retrieveCapSummary(mCapSummaryStats, brightnessRange, networkType);
            if (target == null) {
              target = new CapSummary(brightnessRange, networkType, topRunningMss, capacityDrop);
            }
            mAccDrop += capacityDrop;
            mAccRunningMs += topRunningMss;
            mCapSummaryStats.put(formulateIndex(brightnessRange, networkType), target);
        }

        void fillInData(CapSummary summary) {
            CapSummary target = retrieveCapSummary(mCapSummaryStats, summary.mBrightnessLevel, summary.mNetworkType);
            if (target == null) {
              target = new CapSummary(summary.mBrightnessLevel, summary.mNetworkType, summary.mTopRunningMs, summary.mCapacityDrop);
            }
            mAccDrop += summary.mCapacityDrop;
            mAccRunningMs += summary.mTopRunningMs;
            mCapSummaryStats.put(formulateIndex(summary.mBrightnessLevel, summary.mNetworkType), target);
        }

        void fillInData(int accGapCount, long accGapMs) {
            mAccGapTouchCount += accGapCount;
            mAccGapTouchMs += accGapMs;
        }

        /**
         * Adds one gap touch of the given length.
         */
        void addCacheDiff(long diffGapTouchMs) {
            mAccGapTouchCount++;
            mAccGapTouchMs += diffGapTouchMs;
        }

        /**
         * Adds a provisional sample from an open timing span to its slot and to the totals.
         */
        private void addCacheDiff(CapSummary myCapacity) {
            if (myCapacity != null) {
                CapSummary target = retrieveCapSummary(mCapSummaryStats, myCapacity.mBrightnessLevel, myCapacity.mNetworkType);
                if (target == null) {
                    target = new CapSummary(myCapacity.mBrightnessLevel, myCapacity.mNetworkType, myCapacity.mTopRunningMs, myCapacity.mCapacityDrop);
                    mCapSummaryStats.put(formulateIndex(myCapacity.mBrightnessLevel, myCapacity.mNetworkType), target);
                } else {
                    target.add(myCapacity);
                }
                mAccDrop += myCapacity.mCapacityDrop;
                mAccRunningMs += myCapacity.mTopRunningMs;
            }
        }

        private String genDetailInfo() {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < CAPSUMMARY_MAX_INDEX; j++) {
                CapSummary target = mCapSummaryStats.get(j);
                if (target != null) {
                    sb.append(target.toString());
                }
            }
            return sb.toString();
        }

        /**
         * Emits only slots with running time, each named by network prefix, R for ms or C for
         * drop, and the brightness level; a WIFI slot at level 2 gives W_R2 and W_C2.
         */
        private String toMDM(int seq) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"seq\":\"").append(seq);
            sb.append("\",\"pn\":\"").append((mPkgName == null) ? "unknow" : mPkgName);
            sb.append("\",\"pc\":\"").append(mVersionCode);
            sb.append("\",\"drop\":\"").append(mAccDrop);
            sb.append("\",\"run\":\"").append(mAccRunningMs);
            for (int k = 0; k <= NetworkType.NO_NETWORK.ordinal(); k++) {
                for (int m = 0; m < 5; m++) {
                    CapSummary target = mCapSummaryStats.get(m+(5*k));
                    if(target == null){
                        continue;
                    }
                    long topRunningMss = target.mTopRunningMs;
                    int capacityDrop = target.mCapacityDrop;
                    if (topRunningMss > 0) {
                        String prefix = "";
                        if (k == NetworkType.WIFI.ordinal()) {
                            prefix = "W_";
                        } else if (k == NetworkType.CELLULAR.ordinal()) {
                            prefix = "M_";
                        } else {
                            prefix = "N_";
                        }
                        sb.append("\",\""+prefix+"R"+m+"\":\"").append(topRunningMss);
                        sb.append("\",\""+prefix+"C"+m+"\":\"").append(capacityDrop);
                    }
                }
            }
            sb.append("\"}");
            return sb.toString();
        }

        /**
         * Time is sent in whole seconds, so 7,800 ms becomes 7.
         */
        private String toGapTouchMDM(int seq) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"seq\":\"").append(seq);
            sb.append("\",\"package_name\":\"").append((mPkgName == null) ? "unknow" : mPkgName);
            sb.append("\",\"int\":\"").append(mAccGapTouchCount);
            sb.append("\",\"time\":\"").append(mAccGapTouchMs / 1000);
            sb.append("\"}");
            return sb.toString();
        }

        @Override
        public String toString() {
            return "# CapConsumption [" + mPkgName + " " + mVersionCode + "]"
                    + " [" + mAccDrop + " " + formatTimeMs(mAccRunningMs) + "]"
                    + " GapTouch [" + mAccGapTouchCount + " " + formatTimeMs(mAccGapTouchMs) + "]"
                    + "\n" + genDetailInfo();
        }
    }
    /**
     * Live state of one package since the loaded base: top or background, whether capacity and gap
     * monitoring wait for battery or a pass, the open span, and accumulated slots and gap touches.
     * A new PkgStat starts as top.
     */
    private class PkgStat {
        String mPkgName;
        int mVersionCode;
        boolean mIsTop;
        StatusType mStatusType;
        boolean mMonitorPending;
        boolean mMonitorGapTouchPending;

        long mStartTimeMs;
        boolean mIsTiming;

        int mCurCapRemaining;

        int mUidAccDrop;
        long mUidAccRunningMs;
        private SparseArray<CapSummary> mCapSummaryStats = new SparseArray<CapSummary>();

        volatile int mAccGapTouchCount;
        volatile long mAccGapTouchMs;

        PkgStat(String pkgName) {
            mIsTop = false;
            mStatusType = StatusType.BG;
            mMonitorPending = false;
            mMonitorGapTouchPending = false;
            mStartTimeMs = -1;
            mIsTiming = false;
            mPkgName = pkgName;
            mVersionCode = getVersionCode(pkgName);
            update(StatusType.TOP);

            myLog("Init new PkgStat for pkg: " + mPkgName + " (" + (mIsTop ? "Top" : "Bg") + "), versionCode: " + mVersionCode);
        }

        void updateVersionCode(int versionCode) {
            myLog("Update pkg: " + mPkgName + " version from " + mVersionCode + " to " + versionCode);
            mVersionCode = versionCode;
        }

        void updateIsTop(StatusType curType) {
            if (curType == StatusType.TOP) {
                mIsTop = true;
                mCurGapTouchPkgName = mPkgName;
                myLog("[GapTouch] [Top] Update mCurGapTouchPkgName to pkg: " + mCurGapTouchPkgName);
            } else {
                mIsTop = false;
            }
        }

        /**
         * Applies a top/background transition for this package.
         */
        void update(StatusType caseType) {
            // Going to background cancels any waiting start. Only an actual change starts or
            // settles monitoring, so repeated calls with the same state do nothing.
            if (caseType == StatusType.BG) {
              mMonitorPending = false;
              mMonitorGapTouchPending = false;
            }
            if (mStatusType != caseType) {
                if (caseType == StatusType.TOP) {
                    // Before a pass starts, or while charging, capacity monitoring is left
                    // pending. Gap touches wait only for a pass.
                    startMonitorCapIfNecessary(isBaseTimerInited() ? mPlugState : true);
                    startMonitorGapTouchIfNecessary(isBaseTimerInited());
                } else {
                    settleCapacity(SettleType.UPDATE);
                    settleGapTouch(SettleType.UPDATE);
                }
            }
            mStatusType = caseType;
            updateIsTop(mStatusType);
        }

        private void startMonitorCapIfNecessary(boolean plugOnLine) {
            if (!plugOnLine) {
                glimpseCapacity();
            } else {
                mMonitorPending = true;
            }
        }

        /**
         * Starts a gap by stamping the shared previous-activity time. With the screen off nothing
         * starts and nothing is left pending.
         */
        private void startMonitorGapTouchIfNecessary(boolean starting) {
            if (starting) {
                if (mScreenState) {
                    mPreUserActivityTime = SystemClock.uptimeMillis();
                    myLog("[GapTouch] " + mPkgName + " [" + mPreUserActivityTime + "] Start");
                } else {
                    myLog("[GapTouch] oops, screen is off, " + mPkgName + " [" + mPreUserActivityTime + "] Skip Start");
                }
            } else {
                mMonitorGapTouchPending = true;
            }
        }

        /**
         * Closes the current gap at now. A gap longer than the period counts, and the stamp
         * restarts from now either way.
         */
        private void settleGapTouch(SettleType settleType) {
            if (isBaseTimerInited()) {
                mLastUserActivityTime = SystemClock.uptimeMillis();
                myLog("[GapTouch] [" + settleType + "] " + mPkgName + " [" + mLastUserActivityTime + "] End");

                if (mPreUserActivityTime != 0) {
                    long diff = mLastUserActivityTime - mPreUserActivityTime;
                    myLog("[GapTouch] [" + mPreUserActivityTime + ", " + mLastUserActivityTime + "], diff= " + diff);
                    if (diff > mGapTouchPeriod) {
                        accmulateGapTouch(settleType, diff);
                    }
                }
                mPreUserActivityTime = mLastUserActivityTime;
            } else {
                myLog("[GapTouch] [" + settleType + "] " + mPkgName + " [" + mLastUserActivityTime + "] End skip, due to base timer is not ready");
            }
        }

        /**
         * Synchronized because handler messages and calculations triggered from receivers both add
         * to these counters.
         */
        private synchronized void accmulateGapTouch(SettleType settleType, long diffMs) {
            mAccGapTouchCount++;
            mAccGapTouchMs += diffMs;
            myLog("[GapTouch] [" + settleType + "] come out a valid GapTouch sample: "
                    + "[" + mPkgName + " " + mVersionCode + "]"
                    + " [" + mAccGapTouchCount + " " + formatTimeMs(mAccGapTouchMs) + "]"
                    + " " + diffMs
            );

        }

        // Starts timing and records the remaining capacity when the package comes to the top.
        public void glimpseCapacity() {
            // Reset first so a failed read leaves the span without a start value, which
            // settleCapacity then discards.
            mCurCapRemaining = -1;
            if (!mIsTiming) {
                mIsTiming = true;
                mMonitorPending = false;
                mStartTimeMs = SystemClock.elapsedRealtime();
                myLog("[Cap] " + mPkgName + " [" + mStartTimeMs + "] Start");
                if (mCapacityReportEnabled) {
                    //start record
                    final String file = System.getProperty("program.root", "") + "/sys/class/power_supply/bms/remaining_capacity";
                    int remainCap = readIntFromFile(file, -1);
                    if (remainCap > 0) {
                        mCurCapRemaining = remainCap;
                    } else {
                        Slog.e("OPCS", "[Cap] [Start] remainCap is abnormal: " + remainCap);
                        if (mLastCapRemaining > 0){
                            Slog.e("OPCS", "[Cap] [Start] use mLastCapRemaining: " + mLastCapRemaining + " instead.");
                            mCurCapRemaining = mLastCapRemaining;
                        }
                    }
                }
            } else {
                myLog("oops, why pkg " + mPkgName + " repeat topping ?");
            }
        }

        /**
         * Measures drop as remaining capacity at start minus now, using the last good reading if
         * needed. UPDATE ends the span and adds the sample to this package's slot. CALCULATE
         * returns a provisional sample and keeps timing from the same start. Example: 3,000 then
         * 2,980 is a drop of 20 at the current brightness and network.
         */
        public CapSummary settleCapacity(SettleType settleType) {
            CapSummary ret = null;
            if (mIsTiming) {
                if (settleType == SettleType.UPDATE) {
                    mIsTiming = false;
                }
                long endTimeMs = SystemClock.elapsedRealtime();
                long diffTimeMs = endTimeMs - mStartTimeMs;
                myLog("[Cap] [" + settleType + "] " + mPkgName + " [" + endTimeMs + "] End");

                if (mCapacityReportEnabled) {
                    //end record
                    final String file = System.getProperty("program.root", "") + "/sys/class/power_supply/bms/remaining_capacity";
                    int remainCap = readIntFromFile(file, -1);
                    if (remainCap <= 0 && mLastCapRemaining > 0){
                        Slog.e("OPCS", "[Cap] [End] use mLastCapRemaining: " + mLastCapRemaining + " instead.");
                        remainCap = mLastCapRemaining;
                    }
                    if (remainCap > 0 && mCurCapRemaining > 0) {
                        int diff = mCurCapRemaining - remainCap;
                        if(diff < 0) {
                            // remaining capacity rose during the interval; the sample is discarded
                            myLog("[Cap] oops, why capDrop is negative: "+diff+" ["+ mCurCapRemaining + " " + remainCap + "]");
                        } else {
                            int brightnessLevel = OpBatteryStatsInjector.getScreenBrightness();
                            myLog("[Cap] [" + settleType + "] come out a valid capacity sample: "
                                    + "[" + mPkgName + " " + mVersionCode + "]"
                                    + " [" + brightnessLevel + " " + mNetworkType + "]"
                                    + " [" + mCurCapRemaining + " " + remainCap + "]" + "= " + diff
                                    + ", " + formatTimeMs(diffTimeMs)
                            );
                            switch (settleType) {
                                case UPDATE:
                                    mUidAccDrop += diff;
                                    mUidAccRunningMs += diffTimeMs;
                                    {
                                    CapSummary target = retrieveCapSummary(mCapSummaryStats, brightnessLevel, mNetworkType);
                                    if (target != null) {
                                        target.add(diffTimeMs, diff);
                                    } else {
                                        CapSummary oneCapSummary = new CapSummary(brightnessLevel, mNetworkType, diffTimeMs, diff);
                                        mCapSummaryStats.put(formulateIndex(brightnessLevel, mNetworkType), oneCapSummary);
                                    }
                                    }
                                    break;
                                case CALCULATE:
                                    ret = new CapSummary(brightnessLevel, mNetworkType, diffTimeMs, diff);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }else{
                        Slog.e("OPCS", "[Cap] [End] remainCap is abnormal: ["+mCurCapRemaining + " " + remainCap+"]");
                    }
                }
            } else {
                myLog("oops, why pkg " + mPkgName + " repeat pausing ?");
            }
            return ret;
        }
        private String genDetailInfo() {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < CAPSUMMARY_MAX_INDEX; j++) {
                CapSummary target = mCapSummaryStats.get(j);
                if (target != null) {
                    sb.append(target.toString());
                }
            }
            return sb.toString();
        }

        /**
         * Adds every settled slot and its totals into cc. cc is a fresh copy on each calculation,
         * so nothing is counted twice.
         */
        public void addCapacityDiff(CapConsumption cc) {
            if (cc != null) {
                for (int j = 0; j < CAPSUMMARY_MAX_INDEX; j++) {
                    CapSummary mine = mCapSummaryStats.get(j);
                    if (mine != null) {
                        CapSummary target = cc.mCapSummaryStats.get(j);
                        if (target == null) {
                            target = new CapSummary(mine.mBrightnessLevel, mine.mNetworkType, mine.mTopRunningMs, mine.mCapacityDrop);
                            cc.mCapSummaryStats.put(j, target);
                        } else {
                            target.mTopRunningMs += mine.mTopRunningMs;
                            target.mCapacityDrop += mine.mCapacityDrop;
                        }
                        cc.mAccRunningMs += mine.mTopRunningMs;
                        cc.mAccDrop += mine.mCapacityDrop;
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "[Cap] # PkgStat [" + mPkgName + " " + mVersionCode + "]"
                    + ", [State: " + mStatusType + "]"
                    + ", [" + mUidAccDrop + " " + formatTimeMs(mUidAccRunningMs) + "]"
                    + ", GapTouch [" + (mMonitorGapTouchPending ? "pending " : "") + mAccGapTouchCount + " " + formatTimeMs(mAccGapTouchMs) + "]"
                    + ", [Timing: " + (mIsTiming ? "Y" : "N") + "]"
                    + " "
                    + (mMonitorPending ? "pending" : "")
                    + "\n" + genDetailInfo();
        }
    }

    /**
     * UPDATE ends a span, CALCULATE reads one provisionally, and GAPTOUCHEVT tags gap samples that
     * come from input events.
     */
    public enum SettleType {
        UPDATE, CALCULATE, GAPTOUCHEVT;
    }

    // Five brightness levels per network type.
    private int formulateIndex(int brightnessLevel, NetworkType networkType) {
        // Example: CELLULAR (1) at level 2 is slot 7, and NO_NETWORK at level 4 is slot 14, the
        // last.
        return networkType.ordinal() * 5 + brightnessLevel;
    }

    private CapSummary retrieveCapSummary(SparseArray<CapSummary> capConsumptionList,
            int brightnessLevel, NetworkType networkType) {
        CapSummary tmp = null;
        if (capConsumptionList != null) {
            tmp = capConsumptionList.get(formulateIndex(brightnessLevel, networkType));
        }
        return tmp;
    }

    /**
     * Copies the map so later calculations never modify the loaded records.
     */
    private void initCapConsumption() {
        myLog("initCapConsumption");
        /* make deep copy */
        mCapConsumptionList = deepCopy(mStatisticalData.capConsumptionList);
        myLog("initCapConsumption, mCapConsumptionList'size= " + mCapConsumptionList.size());
        Iterator iter = mCapConsumptionList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String targetPkgName = (String) entry.getKey();
            CapConsumption targetCC = (CapConsumption) entry.getValue();
            if (targetCC != null) {
                myLog("initCapConsumption " + targetCC.toString());
            }
        }
    }

    /**
     * Builds new CapConsumption and CapSummary objects, so changes to the copy leave src intact.
     */
    private HashMap<String, CapConsumption> deepCopy(HashMap<String, CapConsumption> src) {
        HashMap<String, CapConsumption> des = new HashMap<>();
        Iterator iter = src.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CapConsumption sCC = (CapConsumption) entry.getValue();
            CapConsumption dCC = new CapConsumption(sCC);
            des.put((String) entry.getKey(), dCC);
            for (int i = 0; i < sCC.mCapSummaryStats.size(); i++) {
                int brightness = sCC.mCapSummaryStats.keyAt(i);
                CapSummary summary = sCC.mCapSummaryStats.get(brightness);
                dCC.fillInData(summary);
            }
        }
        return des;
    }

    private void updateLockScreenFlag() {
        mLockScreenDisabled = mLockPatternUtils.isLockScreenDisabled(UserHandle.myUserId());
        myLog("[Cap] " + "LockScreenDisabled: " + mLockScreenDisabled + " UserId "
                + UserHandle.myUserId());
    }

    /**
     * TOP credits LockScreen only when a lock screen is configured. BG always settles LockScreen
     * together with the current top package.
     */
    private void updateDummyLockScreenState(StatusType statusType) {
        myLog("[Cap] updateDummyLockScreenState to " + statusType);
        if (statusType == StatusType.TOP) {
            if (!mLockScreenDisabled) {
                handleOnPkgStateChanged("LockScreen", PurposeType.DUMMY_START);
            }
        } else {
            handleOnPkgStateChanged("LockScreen", PurposeType.DUMMY_STOP);
        }
    }

    /**
     * Builds the capacity records for handleCalculate: a copy of the loaded records plus, for each
     * tracked package, its settled slots, a provisional sample for an open span and its gap
     * touches. Settling the top package's gap here adds to its count and restarts the gap from
     * now.
     */
    private void generateCapacityData() {
        myLog("generateCapacityData");
        HashMap<String, CapConsumption> finalCapList = deepCopy(mCapConsumptionList);

        Iterator iter = mPkgStatMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String targetPkgName = (String) entry.getKey();
            PkgStat targetPkgStat = (PkgStat) entry.getValue();

            if (targetPkgStat != null) {
                CapConsumption finalTarget = finalCapList.get(targetPkgName);
                if (finalTarget == null) {
                    finalTarget = new CapConsumption(targetPkgName, targetPkgStat.mVersionCode);
                    finalCapList.put(targetPkgName, finalTarget);
                }
                // 1. calculate diff
                targetPkgStat.addCapacityDiff(finalTarget);
                // 2. dump cache 'CapSummary(+ StatusType)' if there is this slot
                if (targetPkgStat.mIsTiming) {
                    CapSummary cacheCapSummary = targetPkgStat.settleCapacity(SettleType.CALCULATE);
                    if (cacheCapSummary != null) {
                        myLog("[Cap] [CALCULATE] add this cache CapSummary: " + cacheCapSummary);
                        finalTarget.addCacheDiff(cacheCapSummary);
                    }
                }
                // 3. calcuate gapTouch 'CapSummary(+ StatusType)' if pkg is topping
                if (targetPkgStat.mIsTop) {
                    targetPkgStat.settleGapTouch(SettleType.CALCULATE);
                }
                // 4. dump gap touch data
                finalTarget.fillInData(targetPkgStat.mAccGapTouchCount, targetPkgStat.mAccGapTouchMs);
            }
        }
        // update the final content to be reported
        mRetForCapConsumptionList = finalCapList;
    }

    /**
     * Called when the device switches to battery. It starts capacity timing for the top package
     * and for LockScreen if they were waiting.
     */
    private void handlePendingTopStart() {
        /* 1. handling top pkg cap-charge */
        PkgStat nowTopPkgStat = mPkgStatMap.get(mCurrentTopPkgName);
        if (nowTopPkgStat != null) {
            if (nowTopPkgStat.mIsTop && nowTopPkgStat.mMonitorPending) {
                nowTopPkgStat.glimpseCapacity();
            } else {
                myLog("[Cap] [Start] oops, why topPkg: " + mCurrentTopPkgName + " "
                + nowTopPkgStat.mIsTop + " " + nowTopPkgStat.mMonitorPending);
            }
        } else {
            myLog("[Cap] [Start] oops, why can't locate current topPkg: " + mCurrentTopPkgName);
        }

        /* 2. handling dummy lockScreen pkg cap-charge */
        PkgStat dummyPkgStat = mPkgStatMap.get("LockScreen");
        if (dummyPkgStat != null) {
            if (dummyPkgStat.mIsTop && dummyPkgStat.mMonitorPending) {
                dummyPkgStat.glimpseCapacity();
            } else {
                myLog("[Cap] [Start] oops, why dummy Pkg: LockScreen "
                        + dummyPkgStat.mIsTop + " " + dummyPkgStat.mMonitorPending);
            }
        } else {
            myLog("[Cap] oops, why can't locate dummy topPkg: LockScreen");
        }
    }

    /**
     * Called at pass start. It starts gap measurement for the current gap-touch package and for
     * LockScreen if they were waiting.
     */
    private void handleGapTouchPendingStart() {
        /* 1. handling current top pkg start touch-gap*/
        PkgStat nowTopPkgStat = mPkgStatMap.get(mCurGapTouchPkgName);
        if (nowTopPkgStat != null) {
            if (nowTopPkgStat.mIsTop && nowTopPkgStat.mMonitorGapTouchPending) {
                nowTopPkgStat.startMonitorGapTouchIfNecessary(true);
            } else {
                myLog("[GapTouch] [Start] oops, why curGapTouchTopPkg: " + mCurGapTouchPkgName + " "
                        + nowTopPkgStat.mIsTop + " " + nowTopPkgStat.mMonitorGapTouchPending);
            }
        } else {
            myLog("[GapTouch] [Start] oops, why can't locate current gapTouchTopPkg: " + mCurGapTouchPkgName);
        }

        /* 2. handling dummy lockScreen pkg start touch-gap */
        PkgStat dummyPkgStat = mPkgStatMap.get("LockScreen");
        if (dummyPkgStat != null) {
            if (dummyPkgStat.mIsTop && dummyPkgStat.mMonitorGapTouchPending) {
                dummyPkgStat.startMonitorGapTouchIfNecessary(true);
            } else {
                myLog("[GapTouch] [Start] oops, why dummy Pkg: LockScreen "
                        + dummyPkgStat.mIsTop + " " + dummyPkgStat.mMonitorGapTouchPending);
            }
        } else {
            myLog("[GapTouch] [Start] oops, why can't locate dummy topPkg: LockScreen");
        }
    }

    /**
     * Credits a gap from an input event to the named package, but only while that package is top.
     */
    private void handleGapTouchEvent(int pendingMsg, int uid, long gapTouchDiff, String curGapTouchPkgName) {
        // we suppose that acc(Gap-touch)/(touching-Activity) will not hurt the local var curGapTouchPkgName
        PkgStat nowTopPkgStat = mPkgStatMap.get(curGapTouchPkgName);
        if (nowTopPkgStat != null) {
            if (nowTopPkgStat.mIsTop) {
                nowTopPkgStat.accmulateGapTouch(SettleType.GAPTOUCHEVT, gapTouchDiff);
            } else {
                myLog("[GapTouch] oops, curGapTouchTopPkg: " + curGapTouchPkgName + " is not topping");
            }
        } else {
            myLog("[GapTouch] oops, why can't locate current CurGapTouchTopPkg: " + curGapTouchPkgName);
        }
    }

    /**
     * Called at plug-in. It ends the capacity spans of the top package and LockScreen and marks
     * them pending, so timing resumes at the next unplug.
     */
    private void handleSettleCapacityStop() {
        /* 1. handling top pkg cap-charge */
        PkgStat nowTopPkgStat = mPkgStatMap.get(mCurrentTopPkgName);
        if (nowTopPkgStat != null) {
            if (nowTopPkgStat.mIsTop && nowTopPkgStat.mIsTiming) {
                nowTopPkgStat.mMonitorPending = true;
                nowTopPkgStat.settleCapacity(SettleType.UPDATE);
            } else {
                myLog("[Cap] [Stop] oops, why topPkg: " + mCurrentTopPkgName + " "
                        + nowTopPkgStat.mIsTop + " " + nowTopPkgStat.mIsTiming);
            }
        } else {
            myLog("[Cap] [Stop] oops, why can't locate current topPkg: " + mCurrentTopPkgName);
        }

        /* 2. handling dummy lockScreen pkg cap-charge */
        PkgStat dummyPkgStat = mPkgStatMap.get("LockScreen");
        if (dummyPkgStat != null) {
            if (dummyPkgStat.mIsTop && dummyPkgStat.mIsTiming) {
                dummyPkgStat.mMonitorPending = true;
                dummyPkgStat.settleCapacity(SettleType.UPDATE);
            } else {
                myLog("[Cap] [Start] oops, why dummy Pkg: LockScreen "
                + dummyPkgStat.mIsTop + " " + dummyPkgStat.mMonitorPending);
            }
        } else {
            myLog("[Cap] oops, why can't locate dummy topPkg: LockScreen");
        }
    }

    /**
     * Logs global capacity and gap-touch state, then one package, or all of them when pkgName is
     * null.
     */
    public void dumpPkgStatInfo(String pkgName) {
        int brightnessLevel = OpBatteryStatsInjector.getScreenBrightness();
        Slog.d("OPCS", "[Cap] Now isBaseTimerInited: " + isBaseTimerInited());
        Slog.d("OPCS", "[Cap] Now mDisableMDMReporting: " + mDisableMDMReporting);
        Slog.d("OPCS", "[Cap] Now brightnessLevel: " + brightnessLevel);
        Slog.d("OPCS", "[Cap] Now LockScreenDisabled: " + mLockScreenDisabled + " UserId "
                + UserHandle.myUserId());
        Slog.d("OPCS", "[Cap] Now mKeyguardStatus: " + mKeyguardStatus + ", mOccludedStatus: "
                + mOccludedStatus);
        Slog.d("OPCS", "[Cap] mCurrentTopPkgName: " + mCurrentTopPkgName);
        Slog.d("OPCS", "[GapTouch] mGapTouchPeriod: " + mGapTouchPeriod);
        Slog.d("OPCS", "[GapTouch] mCurGapTouchPkgName: " + mCurGapTouchPkgName);
        Slog.d("OPCS", "[GapTouch] mLastUserActivityTime: " + mLastUserActivityTime);
        Slog.d("OPCS", "[GapTouch] mPreUserActivityTime: " + mPreUserActivityTime);
        Slog.d("OPCS", "[Cap] ===dumpPkgStatInfo=== " + pkgName);
        synchronized (mPkgStatMap) {
            if (pkgName == null) {
                Iterator iter = mPkgStatMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    PkgStat targetPkgStat = (PkgStat) entry.getValue();
                    Slog.d("OPCS", targetPkgStat.toString());
                }
            } else {
                PkgStat targetPkgStat = mPkgStatMap.get(pkgName);
                if (targetPkgStat != null) {
                    Slog.d("OPCS", targetPkgStat.toString());
                }
            }
        }
    }

    /**
     * Example: 3,723,456 ms gives "1h 2m 3s 456ms ".
     */
    private String formatTimeMs(long sec) {
        StringBuilder sb = new StringBuilder();
        long sec0 = sec/1000;
        formatTimeRaw(sb, sec0);
        sb.append((sec - sec0*1000));
        sb.append("ms ");
        return sb.toString();
    }

    /**
     * Leading zero units are omitted, but once a larger unit has been used the smaller ones are
     * always printed.
     */
    private void formatTimeRaw(StringBuilder out, long seconds) {
        long days = seconds / (60 * 60 * 24);
        if (days != 0) {
            out.append(days);
            out.append("d ");
        }
        long used = days * 60 * 60 * 24;
        long hours = (seconds - used) / (60 * 60);
        if (hours != 0 || used != 0) {
            out.append(hours);
            out.append("h ");
        }
        used += hours * 60 * 60;
        long mins = (seconds - used) / 60;
        if (mins != 0 || used != 0) {
            out.append(mins);
            out.append("m ");
        }
        used += mins * 60;
        if (seconds != 0 || used != 0) {
            out.append(seconds-used);
            out.append("s ");
        }
    }

    /**
     * Strips a process suffix after a colon, so com.a.b:remote becomes com.a.b. Returns -1 when
     * the name is null or unknown.
     */
    private int getVersionCode(String pkgName) {
        int versionCode = -1;

        if (pkgName != null) {
            String tmp[] = pkgName.split(":");
            pkgName = tmp[0];
            try {
                PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
                if (pkgInfo != null) {
                    versionCode = pkgInfo.versionCode;
                } else {
                    Slog.i("OPCS", "oops, pkgInfo is null");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Slog.e("OPCS", "get NameNotFoundException error:" + e);
            }
        }
        return versionCode;
    }

    private void clearCapConsumption() {
        myLog("clearCapConsumption");
        cleanUpPkgStat();
        mCapConsumptionList = new HashMap<String, CapConsumption> ();
        mRetForCapConsumptionList = new HashMap<String, CapConsumption> ();
    }

    /**
     * Empties the map, then re-adds the current top package as top so tracking continues in the
     * new window.
     */
    private void cleanUpPkgStat() {
        mPkgStatMap.clear();
        handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.FORCLEAN);
    }

    /**
     * Front changes arrive on the monitor's thread and are posted to the handler. The pseudo
     * SCREEN OFF change with uid and pid 0 is dropped.
     */
    private void initFrontPackageListener(){
        mFrontPackageListener = new OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener() {
            @Override
            public void frontPackageChanged(String packageName, int uid, int pid, String lpackageName, int luid, int lpid) {
                myLog("frontPackageChanged: " + packageName
                        +" uid:" + uid + " pid:" + pid
                        +" | " + lpackageName + " uid:" + luid + " pid:" + lpid
                        +" " + Thread.currentThread().getName());
                if(uid == 0 && pid == 0 && "SCREEN OFF".equals(packageName)) {
                    myLog("skipping frontPackageChanged to SCREEN OFF event...");
                    return;
                }
                sendFrontChangeMessage(MSG_PKG_STATE_CHANGE, packageName);
            }
        };

        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(mFrontPackageListener);
    }

    private void sendMessageDelayed(int msgId, long delayMills, int uid, int procState) {
        Message msg = mConsumptionDetectorHandler.obtainMessage(msgId, uid, procState);
        mConsumptionDetectorHandler.sendMessage(msg);
    }

    private void sendFrontChangeMessage(int msgId, String frontPackage) {
        Message msg = mConsumptionDetectorHandler.obtainMessage(msgId, frontPackage);
        mConsumptionDetectorHandler.sendMessage(msg);
    }

    /**
     * NORMAL backgrounds the previous top package and LockScreen, stores the name, and with the
     * screen on makes the new package top. DUMMY_START puts LockScreen on top, while DUMMY_STOP
     * only backgrounds. FORCLEAN skips the background step and re-adds the named package after the
     * map was emptied.
     */
    void handleOnPkgStateChanged(String pkgName, PurposeType purposeType) {
        myLog("[Cap] OnPkgStateChanged: [" + purposeType + "] [mScreenState: "
                + mScreenState + "]"
                + " pkg " + pkgName + " state "
                + (purposeType == PurposeType.DUMMY_STOP ? StatusType.BG : StatusType.TOP));

        if (purposeType == PurposeType.NORMAL) {
            updateLastTopPkgStatToBg();
            mCurrentTopPkgName = pkgName;
            myLog("[Cap] [" + purposeType + "] Update mCurrentTopPkgName to pkg: "
                    + mCurrentTopPkgName);
            // under screen-off, only the top pkg name is recorded
            if (!mScreenState) {
                myLog("[Cap] due to screen-off, no need to execute any-topping action.");
                return;
            }
        // NOTES: screen-on step: only update the last top pkg stat to be bg
        } else if (purposeType == PurposeType.DUMMY_START) {
            updateLastTopPkgStatToBg();
        // NOTES: screen-off step
        } else if (purposeType == PurposeType.DUMMY_STOP) {
            updateLastTopPkgStatToBg();
        }

        if (purposeType != PurposeType.DUMMY_STOP) {
            PkgStat pkgState = mPkgStatMap.get(pkgName);
            if (pkgState == null) {
                pkgState = new PkgStat(pkgName);
                mPkgStatMap.put(pkgName, pkgState);
            } else {
                pkgState.update(StatusType.TOP);
            }
        }
    }

    // 1. if PurposeType.NORMAL
    // 2. if PurposeType.DUMMY_START
    // 3. if PurposeType.DUMMY_STOP
    void updateLastTopPkgStatToBg() {
        // Backgrounding settles capacity and gap touches for whichever of the two was top. Calling
        // it on one already in background does nothing.
        PkgStat lastTopPkgStat = mPkgStatMap.get(mCurrentTopPkgName);
        // update last-top pkgName to be 'bg'
        if (lastTopPkgStat != null) {
            lastTopPkgStat.update(StatusType.BG);
        } else {
            myLog("[Cap] oops, why can't locate last topPkg: "
                    + mCurrentTopPkgName);
        }
        // NOTES: dummy pkg for lock screen cap-consumption
        PkgStat dummyPkgStat = mPkgStatMap.get("LockScreen");
        if (dummyPkgStat != null) {
            dummyPkgStat.update(StatusType.BG);
        } else {
            myLog("[Cap] oops, why can't locate dummy topPkg: LockScreen");
        }
    }
}
