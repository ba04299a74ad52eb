package com.android.server.am;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.app.IUidObserver;
import android.app.usage.IUsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.database.ContentObserver;
import android.hardware.display.IDisplayManagerCallback;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BinderExt;
import android.os.Build;
import android.os.FileUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IDeviceIdleController;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Trace;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.AtomicFile;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import android.util.Xml;

import com.android.server.OnePlusUtil;
import com.android.server.OpAlarmAlignmentInjector;
import com.android.server.OpSmartPowerControl;
import com.android.server.power.OpPowerManagerInjector;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Tracks per-uid freeze state and listens for touch-window and front-package changes. The static
 * switches below are read once, when the class loads.
 *
 * Background freezing per uid: each UidStateCache keeps the state that decides whether its uid may
 * stay frozen, and thaws related uids when it resumes.
 *
 * Receives process, binder, broadcast, service and resource events and forwards those for
 * cared-for uids to the single instance. Every instance-based entry point returns early while
 * sInstance is null.
 *
 * Freezes and thaws background apps per uid, and listens for touch-window and front-package
 * changes. Almost all work is posted to sGeneralHandler so that cache and lock-blocking updates
 * run on one thread.
 *
 * Freezes the cgroup of idle background uids and thaws them again on relevant events.
 *
 * Freezes and thaws background app uids through the cgroup freezer and keeps per-uid state caches.
 */
public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    private static final String TAG = "OPBF";

    private static final String CONFIG_NAME = "ProcessFreezer";

    /**
     * Logging switches. Each one is read into a static field when the class loads, and the
     * syncLogProp debug code re-reads this key and the detail key at runtime.
     */
    private static final String DEBUG_LOG_ENABLE = "persist.sys.opbf.debug_log";

    private static final String DEBUG_LOG_DETAIL = "persist.sys.opbf.debug_detail";

    /**
     * Receives the level chosen with the setLogProp debug code. At class load it seeds sLogLevel,
     * but init() then calls getLogLevel(), which replaces that value with one derived from the
     * boolean switches.
     */
    private static final String DEBUG_LOG_LEVEL = "persist.sys.opbf.debug_loglevel";

    /**
     * Capacity of the list of longest frozen records. Zero or less turns statistics off, and
     * values above 1000 are clipped to 1000 by statisticsInit().
     */
    private static final String DEBUG_TOP_SIZE = "persist.sys.opbf.topsize";

    /**
     * Turns on one FrozenHistory per cache. It records every quick judgment from the moment a uid
     * is thawed until that uid freezes, dies or reaches the 1440 second window.
     */
    private static final String DEBUG_FROZEN_HISTORY = "persist.sys.opbf.debug_frozenhistory";

    /**
     * Turns on a ring of 23 recent check reasons in each cache, which the dumpCacheReason debug
     * code prints.
     */
    private static final String DEBUG_RECORD_REASON = "persist.sys.opbf.recordreason";

    /**
     * Startup value of sEnable. handleEnable() and handleDisable() write this key back, so the
     * last switch state survives a reboot.
     */
    private static final String PROP_ENABLE = "persist.sys.opbf.enable";

    /**
     * When true, setCGroupState() and sendMessageForResume() leave binder blocking to the native
     * service instead of BinderExt, and operateNodeIfNeeded() registers frozen uids with that
     * service.
     */
    private static final String PROP_NATIVE_ENABLE = "persist.sys.opbf.nativenable";

    /**
     * This key and the three after it are written by resolveConfigFromJSON(), so an online value
     * becomes the default on the next boot.
     */
    private static final String PROP_WIFILOCK_ENABLE = "persist.sys.opbf.wifilock_enable";

    private static final String PROP_LIMIT_FG_SERVICE =
            "persist.sys.opbf.limit_fg_service";

    private static final String PROP_LIMIT_SC_WIFILOCK =
            "persist.sys.opbf.limit_sc_wifilock";

    private static final String PROP_UID_STATE_CUT = "persist.sys.opbf.uid_state_cut";

    private static final String DES_EMPTY = "";

    /**
     * Debug actions handled by mDebugReceiver. The receiver is registered with the DUMP
     * permission, so only senders that hold it are delivered.
     */
    private static final String ACTION_DEBUG =
                               "com.OPBF.action.debug";
    private static final String ACTION_DEBUG_FROZEN_ALL =
                               "com.OPBF.action.debug_freezeall";
    private static final String ACTION_DEBUG_THAWED_ALL =
                               "com.OPBF.action.debug_thawedall";

    /**
     * Root of the per-uid freezer groups. setCGroupState(), getUidFreezeState() and
     * writePidToTasksFile() build <root>/<uid>/freezer.state and <root>/<uid>/tasks from the same
     * path, which they write as a literal prefixed with the program.root property.
     */
    private static final String CGROUP_FREEZER_PATH = "/sys/fs/cgroup/freezer/";

    /**
     * Values written to freezer.state. getUidFreezeState() treats any first line other than the
     * frozen value as thawed, and that includes an empty file.
     */
    private static final String STRING_RESUME = "THAWED";
    private static final String STRING_FREEZE = "FROZEN";

    private static final String DEVICE_IDLE_SERVICE = "deviceidle";

    /**
     * pkg.xml holds the freeze whitelist as <p att="package"/> entries. cfg.xml holds <item
     * name=...>value</item> entries, of which the code reads forceSwitch and version.
     */
    private static final String PKG_FILE = "pkg.xml";
    private static final String APP_CFG_FILE = "cfg.xml";
    private static final String BPM_STATUS_FILE = "bpm_sts.xml";

    /**
     * Writable copies live in this directory. copyLocalConfigFiles() seeds them from /system/bpm
     * only when a copy is missing, so a list saved from the online config is not overwritten at
     * boot.
     */
    private static final String BPM_DIR = "/data/system/data_bpm/";

    private static final String SYS_PKG_FILE = "/system/bpm/" + PKG_FILE;
    private static final String SYS_STATUS_FILE = "/system/bpm/" + BPM_STATUS_FILE;

    private static final String BPM_PKG_PATH = BPM_DIR + PKG_FILE;
    private static final String BPM_STATUS_PATH = BPM_DIR + BPM_STATUS_FILE;

    private static final String APP_CFG_PATH = BPM_DIR + APP_CFG_FILE;

    /**
     * Secure setting that gates the feature. It is read with default 1, so a device that never
     * wrote it counts as switched on.
     */
    private static final String SETTING_SWITCH = "oneplus_opbf_switch";

    /**
     * When this package is installed or replaced, pkgChangeReceiver turns both app control
     * features off.
     */
    private static final String CTS_PRE_INSTALL_PKG = "com.android.tradefed.utils.wifi";

    private static final String ENDLINE = System.getProperty("line.separator");

    /**
     * Chooses between two tuning profiles. The choice fixes which of totalStateMap2 and
     * totalStateMap3 acts as the second freeze condition, the check delay, the default uid-state
     * cut, the online keys that are read, and whether foreground services are limited.
     */
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[]{1});

    private static final int VERSION = 19031501;

    /**
     * Log levels for myLog(). A message prints when its level is at or below sLogLevel, so DETAIL
     * (4) prints everything and CERTAIN (1) prints only the level 1 messages.
     */
    private static final int CERTAIN    = 1;
    private static final int ONEPLUS    = 2;
    private static final int DEBUG      = 3;
    private static final int DETAIL     = 4;

    private static final int DEFAULT    = -1;

    /**
     * Special tNotifyUid value. It makes notifyStateChange() recheck every recorded uid and then
     * empty the set, instead of rechecking a single uid.
     */
    private static final int NOTIFY_ALL = -2;

    /**
     * Check delays chosen by versionInit(). An online checkDelayTime value for the running profile
     * can replace them later.
     */
    private static final int HALF_MINUTE = 30 * 1000;
    private static final int QUARTER_MINUTE = 15 * 1000;

    /**
     * Version of the cached cfg.xml. An online cfg entry is saved and applied only when its
     * version is higher, and loadVersion() resets this field from the file at boot.
     */
    private static int sCfgVersion = 1;

    private static int sLogLevel = SystemProperties.getInt(DEBUG_LOG_LEVEL, CERTAIN);

    /**
     * A uid whose process state is at or below this value holds the UID_STATE_IMPORTANT bit in
     * setProcessState(). The default is 3 with sIsHydrogenVersion and 5 without, and the online
     * config can override it.
     */
    private static int sUidStateCut = SystemProperties.getInt(PROP_UID_STATE_CUT, sIsHydrogenVersion ? 3 : 5);

    // delay before the first enable check after boot, default 45s.
    private static long sBootDelayTime = 45 * 1000;
    /**
     * Wait between a check that decides to freeze and the freeze attempt itself. Any later check
     * on the same uid cancels the wait and restarts it.
     */
    private static long sCheckDelayTime = 15 * 1000;

    /**
     * After a uid leaves the foreground, its FOREGROUND_SWITCH_PROTECT bit stays set for this
     * long, so a quick switch back never freezes it.
     */
    private static long sForegroundSwitchProtectTime = 15 * 1000;

    /**
     * Nothing shown clears sLogCertain, so getLogLevel() always chooses at least CERTAIN.
     */
    private static boolean sLogCertain = true;
    private static boolean sLogOneplus = Build.IS_DEBUGGABLE;
    private static boolean sLogDebug = SystemProperties.getBoolean(DEBUG_LOG_ENABLE, false);

    private static boolean sLogDetail = SystemProperties.getBoolean(
            DEBUG_LOG_DETAIL, false);

    //----memberVariables-----------------------------------------
    private static boolean sRecordReason = SystemProperties.getBoolean(
            DEBUG_RECORD_REASON, false);

    private static boolean sDebugFrozenHistory = SystemProperties.getBoolean(
            DEBUG_FROZEN_HISTORY, false);

    private static boolean sOpenNativeService = SystemProperties.getBoolean(
            PROP_NATIVE_ENABLE, false);

    /**
     * Set by the debug freeze-all and thaw-all intents. While sForceFrozen is set, check() ignores
     * resume decisions and thawTrigger() sends no resume; while sForceThawed is set, check()
     * ignores freeze decisions.
     */
    private static boolean sForceFrozen = false;
    private static boolean sForceThawed = false;

    /**
     * True when DEBUG_TOP_SIZE is positive. Each cache then owns a FrozenRecord, and mTopHolder
     * keeps the records with the longest time from thaw to freeze or death.
     */
    private static boolean sStatistics = false;

    // initial with prop;sync with online config.
    private static boolean sEnable = SystemProperties.getBoolean(PROP_ENABLE, false);

    // default open wifilock.
    private static boolean sWiFiLockEnable =
            SystemProperties.getBoolean(PROP_WIFILOCK_ENABLE, true);

    // limit of fg services, enabled by default on Hydrogen.
    private static boolean slimitFgSer = SystemProperties.getBoolean(PROP_LIMIT_FG_SERVICE,
            sIsHydrogenVersion);

    /**
     * When true, the wifi-lock restriction is lifted for a thawed, perceptible uid outside the
     * blacklist only while the screen is on. When false, the screen state plays no part.
     */
    private static boolean slimitScreenWifilockEvent =
            SystemProperties.getBoolean(PROP_LIMIT_SC_WIFILOCK, true);
    /**
     * Cached value of the secure switch, refreshed on every run of
     * computeEnableActionShouldToDo().
     */
    private static boolean sSettingSwitch = false;

    /**
     * Set by the constructor once init() is done. Most static entry points and receivers return
     * while it is null, so events that arrive during construction are dropped.
     */
    private static OnePlusBackgroundFrozen sInstance = null;

    /**
     * Single thread that runs almost every state change. Message codes combine a uid and a kind,
     * see composeMsg().
     */
    private static Handler sGeneralHandler = null;
    private static HandlerThread sGeneralThread = null;

    /**
     * Runs the watchdog messages queued by checkTimeoutBegin() and the delayed process-group kill
     * that killBlockProcess() queues.
     */
    private static Handler sTimeoutHandler = null;
    private static HandlerThread sTimeoutThread = null;

    /**
     * Gates the updateImportantUids() scan methods. It is read once when the class loads.
     */
    public static boolean sIsSupport = OpFeatures.isSupport(new int[]{78});

    private Context mContext = null;
    private ActivityManagerService mAms = null;
    private PackageManager mPackageManager = null;
    private PowerManager mPowerManager = null;
    private OpSmartPowerControl mOpSmartPowerControl = null;

    private ConfigObserver mOPBFObserver = null;
    /**
     * Partial wake lock held across one operateNodeIfNeeded() call, so the device stays awake from
     * the cgroup write until the follow-up notifications are done.
     */
    private PowerManager.WakeLock mFreezeWakeLock = null;

    private ContentResolver mResolver = null;
    private SettingsObserver mSettingsObserver;

    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");

    /**
     * Created only when statistics are on, with the capacity taken from DEBUG_TOP_SIZE.
     */
    private TopHolder mTopHolder = null;
    /**
     * Points at opbf_statistcs.xml under data/system. persistToDisk() writes it through
     * AtomicFile, so a failed write keeps the previous content.
     */
    private AtomicFile mPersistData = null;

    private IDeviceIdleController mIDeviceIdleController = null;

    private IUsageStatsManager mUsm = null;

    private WifiManager mWifiManager = null;
    private UserManager mUm = null;

    private OPBFNativeService mNativeService = null;

    /**
     * Last screen state reported by the screen broadcasts. It is guarded by mScreenStateLock
     * because the receiver and the general thread both use it.
     */
    private boolean mScreenState = true;
    private Object mScreenStateLock = new Object();

    // Save the most recent information for each uid
    private SparseArray<UidStateCache> mUidCache = new SparseArray();
    // Isolated service uid and boundUid
    private SparseArray<Integer> mIsolatedUid = new SparseArray();
    /**
     * Caches for core uids, looked up by handleClientConnectionRemove() when the client of a
     * removed provider connection is a core uid.
     */
    private SparseArray<SystemUidStateCache> mSystemUidCache = new SparseArray();

    // A mapping table of pid and uid
    private HashMap<Integer, Integer> mPidToUidMap = new HashMap<>();
    /**
     * Uids currently blocked from alarms. With this set, setBlockAlarmUid() calls the alarm
     * injector only on a real change; mPowerAdjust does the same for wakelocks.
     */
    private HashSet<Integer> mAlarmAdjust = new HashSet<>();
    private HashSet<Integer> mPowerAdjust = new HashSet<>();
    /**
     * Uids whose wifi high-performance lock is restricted. getCurWifiLockResState() reads the set
     * and setBlockWIFILockUid() changes it.
     */
    private HashSet<Integer> mWIFILockRestrictSet = new HashSet<>();

    /**
     * Caller uids that bound a service through a special action. A new cache scans this set to
     * link itself as the server of those callers.
     */
    private HashSet<Integer> mThirdBindClients = new HashSet<>();

    /**
     * Important uid set last applied. handleImportantUidChange() diffs against it, and each new
     * cache reads it in its constructor.
     */
    private HashSet<Integer> mLastImportantListUids = new HashSet<>();
    // services(doze mode) white list
    private HashSet<Integer> mLastDeviceIdleWhiteListUids = new HashSet<>();
    /**
     * App ids from the smart power control opt list. These ids override the freeze whitelist:
     * isUidInFrozenWhiteList() answers false for them.
     */
    private HashSet<Integer> mLastOptAppListUids = new HashSet<>();
    // online config PKG freeze whitelist, saved to pkg.xml.
    private HashSet<String> mLastFreezeWhiteList = new HashSet<>();

    // online config PKG to AppStandby whitelist.
    private HashSet<String> mLastAppStandbyWhiteList = new HashSet<>();

    // online config special bind actions.
    private HashSet<String> mSpecialThirdBindActionList = new HashSet<>();
    // stop-service black list
    private HashSet<String> mResStopServiceBlackList = new HashSet<>();
    // online config wifilock blacklist.
    private HashSet<String> mWifiLockBlackList = new HashSet<>();

    /**
     * Uid set by the binderTest1 debug code. makeDeepJudgment() lets this uid freeze without any
     * deep check.
     */
    private int mBinderTestUid = -1;

    /**
     * Last display event seen by updateDisplayEvent(). resumeRelateProcess() replays it to the
     * display callbacks of a thawing uid.
     */
    private static int sLastDisplayId = -1;
    private static int sLastDisplayEvent = -1;

    /**
     * Display callbacks keyed by pid, for app and isolated uids only.
     */
    private static SparseArray<IDisplayManagerCallback> sDisplayCallbacks = new SparseArray();

    /**
     * Filled by the caller with clearImportantUids() followed by updateImportantUids() calls.
     * updateLastImportantUidsIfNeeded() then posts the result when it differs from
     * mLastImportantUids.
     */
    private HashSet<Integer> mImportantUids = new HashSet<>();
    private HashSet<Integer> mLastImportantUids = new HashSet<>();

    private AppStateListener mAppStateListener = new AppStateListener();

    /**
     * Results of computeEnableActionShouldToDo(), turned into messages by updateEnable().
     */
    private static final int ACTION_DO_ENABLE = 1;
    private static final int ACTION_DO_DISABLE = 2;
    private static final int ACTION_DO_NOTHING = 3;

    /**
     * Creates the single instance on the first call. Later calls return that instance unchanged,
     * whatever ams they pass.
     */
    public static final OnePlusBackgroundFrozen initInstance(ActivityManagerService ams) {
        if (sInstance == null) {
            sInstance = new OnePlusBackgroundFrozen(ams);
        }
        return sInstance;
    }

    /**
     * Wires every event source, then runs init(). The handler threads must exist first, because
     * the debug receiver and the settings observer are given sGeneralHandler and init() posts the
     * delayed config message.
     */
    protected OnePlusBackgroundFrozen(ActivityManagerService ams) {
        myLog(CERTAIN, "OnePlusBackgroundFrozen--constructor:" + VERSION);
        mAms = ams;
        mContext = mAms.mContext;
        mPackageManager = mContext.getPackageManager();
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mFreezeWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "freezeAction");
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mUm = (UserManager) mContext.getSystemService(Context.USER_SERVICE);

        // Each handler thread is started before its looper is read, because a looper exists only
        // after its thread starts.
        sGeneralThread = new HandlerThread("OPBF_GeneralThread");
        sGeneralThread.start();
        sGeneralHandler = new GeneralThreadHandler(sGeneralThread.getLooper());
        sTimeoutThread = new HandlerThread("OPBF_TimeoutThread");
        sTimeoutThread.start();
        sTimeoutHandler =  new TimeoutThreadHandler(sTimeoutThread.getLooper());

        IntentFilter opbfDebugFilter = new IntentFilter();
        opbfDebugFilter.addAction(ACTION_DEBUG);
        opbfDebugFilter.addAction(ACTION_DEBUG_FROZEN_ALL);
        opbfDebugFilter.addAction(ACTION_DEBUG_THAWED_ALL);
        // Registered with sGeneralHandler, so debug commands run on the same thread as the other
        // state changes.
        mContext.registerReceiver(mDebugReceiver, opbfDebugFilter, android.Manifest.permission.DUMP,
                sGeneralHandler);

        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction(Intent.ACTION_SCREEN_ON);
        eventFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(eventChangeReceiver, eventFilter);

        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgFilter.addDataScheme("package");
        mContext.registerReceiver(pkgChangeReceiver, pkgFilter);

        mResolver = mContext.getContentResolver();

        mSettingsObserver = new SettingsObserver(sGeneralHandler);

        // Gets process-state, gone, idle and active callbacks for every uid. mUidObserver keeps
        // only app and isolated uids.
        mAms.registerUidObserver(mUidObserver, ActivityManager.UID_OBSERVER_PROCSTATE
                                               | ActivityManager.UID_OBSERVER_GONE
                                               | ActivityManager.UID_OBSERVER_IDLE
                                               | ActivityManager.UID_OBSERVER_ACTIVE,
                                               -1, null);
        mAms.registerProcessObserver(mProcessObserver);

        mUsm = IUsageStatsManager.Stub.asInterface(
                ServiceManager.getService(Context.USAGE_STATS_SERVICE));

        mIDeviceIdleController = IDeviceIdleController.Stub.asInterface(ServiceManager.getService(DEVICE_IDLE_SERVICE));

        IntentFilter whitelistFilter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_WHITELIST_CHANGED);
        whitelistFilter.addAction("smart_power_control_changed");
        mContext.registerReceiver(mPowerSaveWhitelistReceiver, whitelistFilter);

        // Seeds the screen state. When both wifi-lock switches are on, this also posts a wifi-lock
        // refresh for every cache.
        setScreenState(mPowerManager.isInteractive());

        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);

        OnePlusUtil.OnePlusTouchWinJudge.getInstance().registerTouchWindowForUidListener(this);

        mNativeService = new OPBFNativeService();

        // init() runs before sInstance is set, so nothing init() touches can depend on a static
        // entry point seeing the instance.
        init();

        sInstance = this;

        // These listeners are registered after sInstance is set, because their callbacks forward
        // to static methods that return while the instance is null.
        AppRecordManager.registerListener(AppRecordManager.ListenerType.GPS, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.TRAFFIC, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.SENSOR, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.AUDIO, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.TRAFFICHIGH, mAppStateListener);
    }

    /**
     * Forwards GPS, sensor, audio, traffic and high-traffic callbacks to the static event methods.
     * Those methods keep only cared uids and set or clear one map1 bit; the tag and interface
     * arguments are dropped.
     */
    private class AppStateListener extends AppRecordListener {
        @Override
        public void noteGpsChanged(int uid, String tag, boolean on) {

            OnePlusBackgroundFrozen.gpsEvent(uid, on);
        }
        @Override
        public void noteSensorChanged(int uid, boolean on) {
            OnePlusBackgroundFrozen.sensorEvent(uid, on);
        }
        @Override
        public void noteAudioChanged(int uid, boolean on) {
            OnePlusBackgroundFrozen.audioEvent(uid, on);
        }
        @Override
        public void noteTrafficChanged(int uid, String iface, boolean on) {
            OnePlusBackgroundFrozen.trafficEvent(uid, on);
        }
        @Override
        public void noteTrafficHighChanged(int uid, String iface, boolean on) {
            OnePlusBackgroundFrozen.trafficHighEvent(uid, on);
        }
    }

    /**
     * Order matters. The log level comes first, then the profile timings, the default lists,
     * statistics, the local XML copies and the smart power control handle. initOnlineConfig()
     * comes last, because its delayed message later reads both the XML copies and that handle.
     */
    private void init() {
        getLogLevel();

        versionInit();

        initLists();

        statisticsInit();

        copyLocalConfigFiles();

        initOpSmartPowerControl();

        initOnlineConfig();

        dumpInfo();
    }

    /**
     * Writes a debug log line when level is at or below sLogLevel. For example, a level 4 message
     * prints only after DETAIL has been chosen.
     */
    private static void myLog(int level, String msg) {
        if (level <=  sLogLevel) {
            Slog.d(TAG, msg);
        }
    }
    /**
     * Picks the most verbose switch that is on (DETAIL, then DEBUG, then ONEPLUS, then CERTAIN),
     * stores it in sLogLevel and returns it. isDebug() calls this on every use, so a level set
     * with setLogProp is soon replaced.
     */
    private static int getLogLevel() {
        if (sLogDetail) {
            sLogLevel = DETAIL;
        } else if (sLogDebug) {
            sLogLevel = DEBUG;
        } else if (sLogOneplus) {
            sLogLevel = ONEPLUS;
        } else if (sLogCertain) {
            sLogLevel = CERTAIN;
        }
        return sLogLevel;
    }
    // ORs all entries of the given array into one mask
    private static long initMaskForMap(long[] maskMap) {
        long mask = 0L;
        // A null array leaves the mask at 0, so no bit counts.
        if (maskMap != null) {
            for (int i = 0; i < maskMap.length; i++) {
                mask |= maskMap[i];
            }
        }
        return mask;
    }

    /**
     * Sets the check delay from the profile: 15 s with sIsHydrogenVersion, otherwise 30 s.
     */
    private void versionInit() {
        myLog(ONEPLUS, "versionInit");
        if (sIsHydrogenVersion) {
            sCheckDelayTime = QUARTER_MINUTE;
        } else {
            sCheckDelayTime = HALF_MINUTE;
        }
    }

    /**
     * Turns statistics on for a positive DEBUG_TOP_SIZE and creates the holder and its file. For
     * example, a topsize of 5000 gives a holder of capacity 1000, and 0 gives neither.
     */
    private void statisticsInit() {
        int size = SystemProperties.getInt(DEBUG_TOP_SIZE, 0);
        if (size <= 0) {
            sStatistics = false;
        } else {
            sStatistics = true;
        }
        if (size > 1000) {
            size = 1000;
        }
        myLog(ONEPLUS, "statisticsInit size:" + size);
        if (sStatistics) {
            mTopHolder = new TopHolder(size);
            // program.root defaults to an empty string, so the file normally resolves to
            // /data/system/opbf_statistcs.xml.
            File dataDir = new File(System.getProperty("program.root", "") + "/data");
            File systemDir = new File(dataDir, "system");
            mPersistData = new AtomicFile(new File(systemDir, "opbf_statistcs.xml"));
        }
    }

    /**
     * Seeds data_bpm with the system copies of the status and pkg files, then sets the directory
     * and both files to mode 0770. A failure in either block is logged, and the other block still
     * runs.
     */
    private void copyLocalConfigFiles() {
        myLog(ONEPLUS, "copyLocalConfigFiles isForceUpdate");
        try {
            File file = new File(System.getProperty("program.root", "") + BPM_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            // copyFile() skips a destination that already exists, so a pkg.xml saved from the
            // online config survives reboots.
            copyFile(System.getProperty("program.root", "") + SYS_STATUS_FILE, System.getProperty("program.root", "") + BPM_STATUS_PATH);
            copyFile(System.getProperty("program.root", "") + SYS_PKG_FILE, System.getProperty("program.root", "") + BPM_PKG_PATH);
        } catch (Exception e) {
            Slog.e(TAG, "copyLocalConfigFiles: failed " + e.getMessage());
            e.printStackTrace();
        }
        try {
            // Each chmod runs as a separate shell process, and the code does not wait for any of
            // them.
            Runtime.getRuntime().exec("chmod 0770 " + System.getProperty("program.root", "") + BPM_DIR);
            Runtime.getRuntime().exec("chmod 0770 " + System.getProperty("program.root", "") + BPM_STATUS_PATH);
            Runtime.getRuntime().exec("chmod 0770 " + System.getProperty("program.root", "") + BPM_PKG_PATH);
        } catch (Exception e) {
            Slog.e(TAG, "copyLocalConfigFiles: failed " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies fromFile to toFile only when toFile does not exist yet.
     */
    private void copyFile(String fromFile, String toFile) throws IOException {
        File dst = new File(toFile);
        if (dst.exists()) {
            return;
        }
        myLog(ONEPLUS, "copyFile fromFile=" + fromFile + ", toFile=" + toFile);
        File src = new File(fromFile);
        FileUtils.copyFile(src, dst);
    }

    /**
     * Returns the att attribute of every <p> element, in document order; this is the format
     * saveConfigXml() writes. A missing file or any parse error returns an empty list, never a
     * partial one: a file with two valid entries followed by a broken tag gives nothing.
     */
    private List<String> loadStateLocked(String path) {
        ArrayList<String> errRet = new ArrayList<String>();
        File info = new File(path);
        if (!info.exists()) {
            Slog.e(TAG, "loadStateLocked():path=" + path + " file don't exist!");
            return errRet;
        }
        ArrayList<String> ret = new ArrayList<String>();
        FileInputStream stream = null;
        boolean success = false;
        try {
            stream = new FileInputStream(info);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            int type;

            // Read until END_DOCUMENT. success is set only after the loop ends, so an exception
            // thrown part way leaves it false.
            do {
                type = parser.next();
                if (type == XmlPullParser.START_TAG) {
                    final String tagName = parser.getName();
                    if ("p".equals(tagName)) {
                        String attr = parser.getAttributeValue(null, "att");
                        if (attr != null) {
                            ret.add(attr);
                        }
                    }
                }
            } while (type != XmlPullParser.END_DOCUMENT);

            success = true;
        } catch (Exception e) {
            Slog.e(TAG, "loadStateLocked():path=" + path + "  --> failed parsing: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (null != stream) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        myLog(DETAIL, "loadStateLocked():path=" + path + " date size=" + ret.size());
        if (success) {
            return ret;
        }
        myLog(DETAIL, "loadStateLocked(): " + path + " file failed parsing, return empty list");
        return errRet;
    }

    /**
     * Turns the computed action into an enable or disable message for the general thread. Nothing
     * is posted when the state already matches.
     */
    private void updateEnable() {
        int action = computeEnableActionShouldToDo();
        myLog(ONEPLUS, "updateEnable do action:" + action);
        switch (action) {
            case ACTION_DO_ENABLE:
                sGeneralHandler.sendEmptyMessage(
                        composeMsg(0, MSG_GT_ENABLE));
                break;
            case ACTION_DO_DISABLE:
                sGeneralHandler.sendEmptyMessage(
                        composeMsg(0, MSG_GT_DISABLE));
                break;
            case ACTION_DO_NOTHING:
            default:
                break;
        }
    }

    // An online forceSwitch of "off" overrides the settings switch
    private int computeEnableActionShouldToDo() {
        // Reads cfg.xml afresh on each call. For example, forceSwitch off with sEnable true gives
        // a disable; with no file the setting alone decides, so setting 0 while enabled disables
        // and setting 1 while disabled enables.
        HashMap<String, String> dataCfgMap = loadXml(System.getProperty("program.root", "") + APP_CFG_PATH);
        if (null != dataCfgMap) {
            String value = dataCfgMap.get("forceSwitch");
            boolean isSwitchOpen = false;
            if (null != value) {
                isSwitchOpen = !value.equals("off");
                if (!isSwitchOpen) {
                    if (sEnable) {
                        return ACTION_DO_DISABLE;
                    } else {
                        return ACTION_DO_NOTHING;
                    }
                }
            }
        }
        // Default 1: a missing setting counts as on.
        sSettingSwitch = (Settings.Secure.getInt(mResolver, SETTING_SWITCH, 1) != 0);
        if (!sSettingSwitch && sEnable) {
            return ACTION_DO_DISABLE;
        } else if (sSettingSwitch && !sEnable) {
            return ACTION_DO_ENABLE;
        } else {
            return ACTION_DO_NOTHING;
        }
    }

    /**
     * Seeds four online-config lists with built-in defaults. resolveConfigFromJSON() clears and
     * refills each list when its key arrives.
     */
    private void initLists() {
        myLog(ONEPLUS, "initLists");
        initAppStandbyWhitelist();
        initSpecialThirdBindActionList();
        initResStopServiceBlackList();
        initWifiLockBlackList();
    }

    private void initAppStandbyWhitelist() {
        synchronized (mLastAppStandbyWhiteList) {
            mLastAppStandbyWhiteList.add("com.tencent.androidqqmail");
        }
    }

    private void initSpecialThirdBindActionList() {
        synchronized (mSpecialThirdBindActionList) {
            mSpecialThirdBindActionList.add("android.support.customtabs.action.CustomTabsService");
        }
    }

    private void initResStopServiceBlackList() {
        synchronized (mResStopServiceBlackList) {
            mResStopServiceBlackList.add("com.tencent.qqlive/.module.push.PushService");
        }
    }

    private void initWifiLockBlackList() {
        synchronized (mWifiLockBlackList) {
            mWifiLockBlackList.add("com.tencent.qqpim");
            mWifiLockBlackList.add("com.heytap.reader");
        }
    }

    /**
     * Number of times one component may be reported by isResStopServiceForIdle() before it answers
     * true. The maxStopSerCount online key replaces it, but the new value is not persisted.
     */
    private static int sMaxCumStopSerCount = 10;
    private static boolean sResStopSer =
            SystemProperties.getBoolean("persist.sys.opbf.res_stop_service", true);
    /**
     * Per uid, the components reported by isResStopServiceForIdle(); stopServiceCount holds the
     * counts per component name, shared by all uids. Both are guarded by the
     * mResStopServiceBlackList lock.
     */
    private static SparseArray<ArrayList<String>> uidStopService = new SparseArray<>();
    private static HashMap<String, Integer> stopServiceCount = new HashMap<>();

    /**
     * Creates the config observer but defers the first config read and the observer registration
     * to the MSG_GT_ONLINECONFIG message, which runs sBootDelayTime (45 s by default) later.
     */
    private void initOnlineConfig() {
        myLog(2, "initOnlineConfig");

        mOPBFObserver =
                new ConfigObserver(mContext, sGeneralHandler, new OPBFUpdater(), "ProcessFreezer");
        //start delay
        sGeneralHandler.sendMessageDelayed(
                sGeneralHandler.obtainMessage(composeMsg(0, MSG_GT_ONLINECONFIG)),
                sBootDelayTime);
    }

    /**
     * Fetches the smart power control object. Later readers check the field for null before they
     * read opt app ids.
     */
    private void initOpSmartPowerControl() {
        myLog(2, "initOpSmartPowerControl");

        mOpSmartPowerControl = (OpSmartPowerControl)OneplusContextStub.queryInterface(
                IOneplusContextStub.EStubType.oneplus_smart_power_control);
    }

    /**
     * Passes each config array from the observer to resolveConfigFromJSON().
     */
    class OPBFUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray) {
            resolveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Walks every entry and applies the ones whose name matches a known key. Scalars come from the
     * first element of value, lists from every element. Several keys are also written to persist
     * properties so they become the next boot's defaults. A JSON error stops the walk, so earlier
     * entries stay applied and later ones are skipped; the finally block logs the resulting values
     * either way.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            Slog.e("OPBF", "resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject json = jsonArray.getJSONObject(index);
                if (json.getString("name").equals("bootDelayTime")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sBootDelayTime = jArray.getLong(0);
                }
                // The check-delay key and the uid-state-cut key differ by profile, so only the
                // entry for the running profile is read.
                String checkDelayTimeName = "checkDelayTime_Oxygen";
                if (sIsHydrogenVersion) {
                    checkDelayTimeName = "checkDelayTime_Hydrogen";
                }
                if (json.getString("name").equals(checkDelayTimeName)) {
                    JSONArray jArray = json.getJSONArray("value");
                    sCheckDelayTime = jArray.getLong(0);
                }
                if (json.getString("name").equals("foregroundSwitchProtectTime")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sForegroundSwitchProtectTime = jArray.getLong(0);
                }
                // Turning wifi-lock control off first lifts every current restriction. This has to
                // happen before sWiFiLockEnable turns false, because from then on
                // setBlockWIFILockUid() returns at once.
                if (json.getString("name").equals("wifiLockEnable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    if (!jArray.getBoolean(0)) {
                        // release every restricted uid when wifilock control gets disabled
                        HashSet<Integer> tempSet = new HashSet<>();
                        // The set is copied first because setBlockWIFILockUid() removes entries
                        // from it under the same lock.
                        synchronized (mWIFILockRestrictSet) {
                            tempSet.addAll(mWIFILockRestrictSet);
                        }
                        for (int uid : tempSet) {
                            setBlockWIFILockUid(uid, false, "wifiLockEnable switch to disable");
                        }
                    }
                    sWiFiLockEnable = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.wifilock_enable",
                            sWiFiLockEnable ? "true" : "false");
                }
                if (json.getString("name").equals("limitScWifiLock")) {
                    JSONArray jArray = json.getJSONArray("value");
                    slimitScreenWifilockEvent = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.limit_sc_wifilock",
                            slimitScreenWifilockEvent ? "true" : "false");
                }
                if (json.getString("name").equals("wifilockblklist")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mWifiLockBlackList) {
                        mWifiLockBlackList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mWifiLockBlackList.add(jArray.getString(i));
                        }
                    }
                }
                String uidStateCutName = "uidStateCutName_Oxygen";
                if (sIsHydrogenVersion) {
                    uidStateCutName = "uidStateCutName_Hydrogen";
                }
                if (json.getString("name").equals(uidStateCutName)) {
                    JSONArray jArray = json.getJSONArray("value");
                    sUidStateCut = jArray.getInt(0);
                    SystemProperties.set("persist.sys.opbf.uid_state_cut",
                            Integer.toString(sUidStateCut));
                }
                if (json.getString("name").equals("limitFgSer")) {
                    JSONArray jArray = json.getJSONArray("value");
                    slimitFgSer = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.limit_fg_service",
                            slimitFgSer ? "true" : "false");
                }
                if (json.getString("name").equals("resStopService")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sResStopSer = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.res_stop_service",
                            sResStopSer ? "true" : "false");
                }
                // Only persisted. sOpenNativeService was read at class load and keeps its value
                // until the next boot.
                if (json.getString("name").equals("nativeServiceEnable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    boolean enable = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.nativenable", enable ? "true" : "false");
                }
                if (json.getString("name").equals("maxStopSerCount")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sMaxCumStopSerCount = jArray.getInt(0);
                }
                // A new blacklist also drops every recorded stop and count, so each component
                // starts counting from zero.
                if (json.getString("name").equals("resStopServiceBlk")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mResStopServiceBlackList) {
                        mResStopServiceBlackList.clear();
                        uidStopService.clear();
                        stopServiceCount.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mResStopServiceBlackList.add(jArray.getString(i));
                        }
                    }
                }
                if (json.getString("name").equals("pkg")) {
                    JSONArray jArray = json.getJSONArray("value");
                    // A package that is not installed resolves to -1 and is left out of both uid
                    // sets, although the package name stays in the list.
                    HashSet<String> mOldPkgList = new HashSet<>();
                    synchronized (mLastFreezeWhiteList) {
                        mOldPkgList.addAll(mLastFreezeWhiteList);
                        mLastFreezeWhiteList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mLastFreezeWhiteList.add(jArray.getString(i));
                        }
                    }
                    // on a whitelist change, persist it and apply the uid difference
                    if (!mOldPkgList.equals(mLastFreezeWhiteList)) {
                        HashSet<Integer> tempSetUidOld = new HashSet<>();
                        int pkgUid = -1;
                        for (String pkg : mOldPkgList) {
                            pkgUid = getPackageUidByName(pkg);
                            if (pkgUid != -1) {
                                tempSetUidOld.add(pkgUid);
                            }
                        }
                        HashSet<Integer> tempSetUidNew = new HashSet<>();
                        pkgUid = -1;
                        for (String pkg : mLastFreezeWhiteList) {
                            pkgUid = getPackageUidByName(pkg);
                            if (pkgUid != -1) {
                                tempSetUidNew.add(pkgUid);
                            }
                        }
                        // pkg.xml is rewritten only when the list changed, so
                        // loadConfigFromLocal() at the next boot reads the same list.
                        saveConfigXml(mLastFreezeWhiteList, System.getProperty("program.root", "") + "/data/system/data_bpm/pkg.xml");
                        computeUidChange(tempSetUidOld, tempSetUidNew, FREEZE_WHITELIST_UIDS_CHANGE_EVENT);
                    }
                }
                if (json.getString("name").equals("standbywhitelist")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mLastAppStandbyWhiteList) {
                        mLastAppStandbyWhiteList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mLastAppStandbyWhiteList.add(jArray.getString(i));
                        }
                    }
                }
                if (json.getString("name").equals("specialAction")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mSpecialThirdBindActionList) {
                        mSpecialThirdBindActionList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mSpecialThirdBindActionList.add(jArray.getString(i));
                        }
                    }
                }
                // Only the forceSwitch and version items are kept. The map is saved and applied at
                // the moment the version item is read, so a forceSwitch item placed after version
                // in the array is not saved. Example: with sCfgVersion 1, a version of 3 is saved,
                // sCfgVersion becomes 3 and updateEnable() runs.
                if (json.getString("name").equals("cfg")) {
                    String value = "";
                    JSONArray cfgArray = json.getJSONArray("value");
                    HashMap<String, String> onlineConifgTemp = new HashMap<>();
                    for (int i = 0; i < cfgArray.length(); i++) {
                        if (cfgArray.getJSONObject(i).getString("itemname").equals("forceSwitch")) {
                            value = cfgArray.getJSONObject(i).getString("itemvalue");
                            onlineConifgTemp.put("forceSwitch", value);
                            myLog(1, "[OnlineConfig] resolveConfigFromJSON forceSwitch:" + value);
                        }
                        if (cfgArray.getJSONObject(i).getString("itemname").equals("version")) {
                            String itemvalue = cfgArray.getJSONObject(i).getString("itemvalue");
                            onlineConifgTemp.put("version", itemvalue);
                            // A non-numeric version throws NumberFormatException, which the outer
                            // catch logs before ending the walk.
                            Integer cfgVersion = Integer.valueOf(itemvalue);
                            myLog(1, "[OnlineConfig] resolveConfigFromJSON cfgVersion:" + cfgVersion
                                    + " |CFG_VERSOON:" + sCfgVersion);
                            // only a newer config version is saved and applied
                            if (cfgVersion != null && cfgVersion.intValue() > sCfgVersion) {
                                sCfgVersion = cfgVersion;
                                saveXml(System.getProperty("program.root", "") + "/data/system/data_bpm/cfg.xml", onlineConifgTemp);
                                updateEnable();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Slog.e("OPBF", "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
            return;
        } catch (Exception e) {
            Slog.e("OPBF", "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
            return;
        } finally {
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sIsHydrogenVersion:" + sIsHydrogenVersion);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sEnable:" + sEnable);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sNativeEnable:"
                    + SystemProperties.getBoolean("persist.sys.opbf.nativenable", true));
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sWiFiLockEnable:" + sWiFiLockEnable);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON slimitScreenWifilockEvent:"
                    + slimitScreenWifilockEvent);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON slimitFgSer:" + slimitFgSer);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sUidStateCut:" + sUidStateCut);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sResStopSer:" + sResStopSer);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sCfgVersion:" + sCfgVersion);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sBootDelayTime:" + sBootDelayTime);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sCheckDelayTime:" + sCheckDelayTime);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sForegroundSwitchProtectTime:"
                    + sForegroundSwitchProtectTime);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sMaxCumStopSerCount:" + sMaxCumStopSerCount);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mWifiLockBlackList:" + mWifiLockBlackList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mLastFreezeWhiteList:" + mLastFreezeWhiteList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mLastAppStandbyWhiteList:"
                    + mLastAppStandbyWhiteList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mSpecialThirdBindActionList:"
                    + mSpecialThirdBindActionList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mResStopServiceBlackList:"
                    + mResStopServiceBlackList);
        }
    }

    /**
     * Mirrors screen on and off into the state through setScreenState(). It runs on the main
     * thread because it was registered without a handler.
     */
    private final BroadcastReceiver eventChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sInstance == null) {
                Slog.e("OPBF", "# eventChangeReceiver # onReceive # sInstance is null, return");
                return;
            }
            if (intent == null) {
                Slog.e("OPBF", "# eventChangeReceiver # onReceive # intent is null, return");
                return;
            }
            String action = intent.getAction();
            myLog(1, "# eventChangeReceiver # onReceive # action=" + action);
            String code = "";
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                setScreenState(true);
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                setScreenState(false);
            }
        }
    };

    /**
     * Reacts only to the install or replacement of one test package, by turning both app control
     * features off. Removal broadcasts match the filter but take neither branch. Unlike the other
     * receivers, this one does not check sInstance.
     */
    private final BroadcastReceiver pkgChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Slog.e("OPBF", "# pkgChangeReceiver # onReceive # intent is null, return");
                return;
            }
            // The package name is the scheme-specific part of the package: data URI.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                myLog(1, "pkg:" + packageName + " is installed");
                if ("com.android.tradefed.utils.wifi".equals(packageName)) {
                    myLog(1,
                            "detect pre-condition pkg installed, 'Both' close Appboot & Background-freeze features");
                    OnePlusAppControlModeService.setAppControlState(mContext, 0, 0);
                }
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                myLog(1, "pkg:" + packageName + " is re-installed");
                if ("com.android.tradefed.utils.wifi".equals(packageName)) {
                    Slog.d("OPBF",
                            "detect pre-condition pkg re-installed, 'Both' close Appboot & Background-freeze features");
                    OnePlusAppControlModeService.setAppControlState(mContext, 0, 0);
                }
            }
        }
    };

    /**
     * Handles "x dumpCache <uid> <detail>", where uid 0 means every cache. Output goes to the log,
     * not to pw. Fewer than four arguments does nothing, and a bad number is caught and logged. It
     * holds the activity manager lock while dumping.
     */
    public void dump(PrintWriter pw, String[] args) {
        synchronized (mAms) {
            if (sInstance == null) return;

            if (args.length < 4) {
                return;
            }
            try {
                String operate = args[1].trim().toString();
                if ("dumpCache".equals(operate)) {
                    int uid = Integer.valueOf(args[2]);
                    boolean detail = Boolean.valueOf(args[3]);
                    sInstance.dumpCache(uid, detail);
                }
            } catch (Exception e) {
                Slog.e("OPBF", "dump args:" + args + " e:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the general thread. The code extra selects a command, and any exception from a
     * missing or malformed extra is caught and logged with that code.
     */
    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (sInstance == null) {
                Slog.e("OPBF", "# mDebugReceiver # onReceive # sInstance is null, return");
                return;
            }
            if (intent == null) {
                Slog.e("OPBF", "# mDebugReceiver # onReceive # intent is null, return");
                return;
            }
            String action = intent.getAction();
            myLog(1, "# mDebugReceiver # onReceive # action=" + action);

            // Debug commands
            String code = "";
            try {
                if ("com.OPBF.action.debug".equals(action)) {
                    code = intent.getStringExtra("code");
                    myLog(1, "# mGeneralReceiver # onReceive # code = " + code);
                    if ("dump".equals(code)) {
                        dumpInfo();
                    } else if ("dumpPidToUid".equals(code)) {
                        synchronized (mPidToUidMap) {
                            myLog(1, "# dump # dumpPidToUid # mPidToUidMap:" + mPidToUidMap);
                        }
                    } else if ("syncLogProp".equals(code)) {
                        myLog(1, "# dump # sLogDetail # " + sLogDetail);
                        myLog(1, "# dump # sLogDebug # " + sLogDebug);
                        myLog(1, "# dump # sLogOneplus # " + sLogOneplus);
                        // Re-reads the two property switches and recomputes the level, which
                        // replaces any level set with setLogProp.
                        sLogOneplus = Build.IS_DEBUGGABLE;
                        sLogDebug = SystemProperties.getBoolean("persist.sys.opbf.debug_log", false);
                        sLogDetail = SystemProperties.getBoolean("persist.sys.opbf.debug_detail", false);
                        getLogLevel();
                    } else if ("setLogProp".equals(code)) {
                        int level = intent.getIntExtra("level", 0);
                        myLog(1, "# dump # setLogProp level # " + level);
                        // Levels outside 1 to 4 are ignored and not persisted.
                        if (level >= 1 && level <= 4) {
                            sLogLevel = level;
                            SystemProperties.set("persist.sys.opbf.debug_loglevel", Integer.toString(level));
                        }
                    } else if ("dumpCache".equals(code)) {
                        int specificUid = intent.getIntExtra("uid", 0);
                        boolean detail = intent.getBooleanExtra("detail", false);
                        dumpCache(specificUid, detail);
                    } else if ("dumpTop".equals(code)) {
                        dumpTop();
                    } else if ("dumpIsolatedUids".equals(code)) {
                        dumpIsolatedUids();
                    } else if ("addWhiteList".equals(code)) {
                        String pkg = intent.getStringExtra("pkg");
                        whiteListChange(true, pkg);
                    } else if ("removeWhiteList".equals(code)) {
                        String pkg = intent.getStringExtra("pkg");
                        whiteListChange(false, pkg);
                    } else if ("switchOn".equals(code)) {
                        handleEnable();
                    } else if ("switchOff".equals(code)) {
                        handleDisable();
                    } else if ("setFlag".equals(code)) {
                        int specificUid = intent.getIntExtra("uid", 0);

                        String flag1 = intent.getStringExtra("f1");
                        long tflag1 = Long.parseLong(flag1, 16);

                        String flag2 = intent.getStringExtra("f2");
                        long tflag2 = Long.parseLong(flag2, 16);

                        String flag3 = intent.getStringExtra("f3");
                        long tflag3 = Long.parseLong(flag3, 16);

                        setFlag(specificUid, tflag1, tflag2, tflag3);
                    } else if ("dumpAllCache".equals(code)) {
                        dumpAllCache();
                    } else if ("dumpCacheReason".equals(code)) {
                        int specificUid = intent.getIntExtra("uid", 0);
                        dumpCacheReason(specificUid);
                    } else if ("setHighPerfRestrict".equals(code)) {
                        int specificUid = intent.getIntExtra("uid", 0);
                        Boolean restrict = intent.getBooleanExtra("restrict", false);
                        setBlockWIFILockUid(specificUid, restrict, "debug");
                    } else if ("dumpAllFrozenHistory".equals(code)) {
                        dumpAllFrozenHistory();
                    } else if ("isPkgHoldNotification".equals(code)) {
                        String pkg = intent.getStringExtra("pkg");
                        int uid = intent.getIntExtra("uid", -1);
                        boolean isCareFg = intent.getBooleanExtra("fg", true);
                        boolean isPosted = intent.getBooleanExtra("post", true);
                        isPkgHoldNotification(pkg, uid, isCareFg, isPosted);
                    } else if ("trans".equals(code)) {
                        IBinder mRemote = ServiceManager.getService(Context.ACTIVITY_SERVICE);
                        // The extras are written in the order type, callerPid, targetUid, rpcName,
                        // code, and both parcels are recycled even when transact throws.
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        int type = intent.getIntExtra("type", -1);
                        int callerPid = intent.getIntExtra("callerPid", -1);
                        int targetUid = intent.getIntExtra("targetUid", -1);
                        String rpcName = intent.getStringExtra("rpcName");
                        int code1 = intent.getIntExtra("code", -1);
                        try {
                            data.writeInterfaceToken("android.app.IActivityManager");
                            data.writeInt(type);
                            data.writeInt(callerPid);
                            data.writeInt(targetUid);
                            data.writeString(rpcName);
                            data.writeInt(code1);
                            // one-way transaction to the activity service
                            int transaction = 34522;
                            mRemote.transact(transaction, data, reply, 1);
                        } finally {
                            data.recycle();
                            reply.recycle();
                        }
                    } else if ("NativeCheck".equals(code)) {
                        int uid = intent.getIntExtra("uid", -1);
                        Slog.e("OPBF","configCheckedUid uid:" + uid);
                        mNativeService.addBinderTransactionUid(uid);
                    } else if ("binderTest1".equals(code)) {
                        mBinderTestUid = intent.getIntExtra("uid", -1);
                        Slog.e("OPBF","binderTest1 mBinderTestUid:" + mBinderTestUid);
                    } else if ("binderTest2".equals(code)) {
                        int level = intent.getIntExtra("level", 10);
                        mAms.setProcessMemoryTrimLevel("com.example.applicationtestproject", 0, level);
                        Slog.e("OPBF","binderTest2 level:" + level);
                    }
                } else if ("com.OPBF.action.debug_freezeall".equals(action)) {
                    // Clears all maps of every cache except the ones whose package equals
                    // exceptPkg, so each of them queues a delayed freeze. With force true, later
                    // resume decisions are ignored until thaw-all clears sForceFrozen.
                    String exceptPkg = intent.getStringExtra("exceptPkg");
                    sForceFrozen = intent.getBooleanExtra("force", false);

                    sForceThawed = false;
                    frozenAll(exceptPkg);
                } else if ("com.OPBF.action.debug_thawedall".equals(action)) {
                    sForceFrozen = false;

                    sForceThawed = intent.getBooleanExtra("force", false);
                    thawedAll();
                }
            } catch (Exception e) {
                Slog.e("OPBF", "mDebugReceiver code:" + code + " Exception e:" + e);
                e.printStackTrace();
            }
        }
    };

    /**
     * 1440 seconds (24 minutes), the window FrozenHistory watches; FrozenHistory writes the same
     * number as a literal.
     */
    private final static long FROZEN_TIMEOUT = 1440L;
    // Frozen record operation states
    private final static int NOT_OPERATED = 0x0;
    private final static int FROZEN = 0x1;
    private final static int DEAD = 0x2;
    // Bitmap factors
    public final static long MAP1_FACTOR_FOREGROUND = 0x0001;
    public final static long MAP1_FACTOR_TOUCHWINDOW = 0x0002;
    public final static long MAP1_FACTOR_IMPORTANT= 0x0004;
    public final static long MAP1_FACTOR_DEVICEIDLE_WHITELIST = 0x0008;
    public final static long MAP1_FACTOR_FREEZE_WHITELIST = 0x0010;
    public final static long MAP1_FACTOR_PERFORMRECEIVE_BROADCAST = 0x0020;
    public final static long MAP1_FACTOR_BUMP_SERVICE = 0x0040;
    public final static long MAP1_FACTOR_FOREGROUND_SWITCH_PROTECT = 0x0080;
    public final static long MAP1_FACTOR_UID_STATE_IMPORTANT = 0x0100;
    public final static long MAP1_FACTOR_CONTENT_NOTIFY_RESUME = 0x0200;
    public final static long MAP1_FACTOR_MEDIA_PROJECTION = 0x0400;
    public final static long MAP1_FACTOR_HOLD_VIRTUAL_DEVICE = 0x0800;
    public final static long MAP1_FACTOR_HOLD_IMPORTANT_PROVIDER = 0x1000;
    public final static long MAP1_FACTOR_AUDIO = 0x02000;
    public final static long MAP1_FACTOR_GPS = 0x4000;
    public final static long MAP1_FACTOR_SENSOR = 0x08000;
    public final static long MAP1_FACTOR_DOWNLOAD = 0x010000;
    public final static long MAP1_FACTOR_TRAFFIC_HIGH = 0x020000;

    /**
     * Bit 0 of totalStateMap3, set while the uid observer reports the uid as active. It blocks
     * freezing only without sIsHydrogenVersion, where map3 is the second condition.
     */
    private final static long MAP3_FACTOR_UID_ACTIVE = 0x0001;

    // Block points
    private final static int BLOCK_POINT_PERMREQUEST = 0x1;
    private final static int BLOCK_POINT_SERVING = 0x2;
    private final static int BLOCK_POINT_PROVIDING = 0x3;
    private final static int BLOCK_POINT_THIRDBIND = 0x4;

    /**
     * Logs every tunable and list at CERTAIN level, so it always prints.
     */
    private void dumpInfo() {
        myLog(1, "# dump # ENABLE # " + sEnable);
        myLog(1, "# dump # VERSION # 19031501");
        myLog(1, "# dump # sCfgVersion # " + sCfgVersion);
        myLog(1, "# dump # sIsHydrogenVersion # " + sIsHydrogenVersion);
        myLog(1, "# dump # LogLevel # " + sLogLevel);
        myLog(1, "# dump # BootDelayTime # " + sBootDelayTime);
        myLog(1, "# dump # CheckDelayTime # " + sCheckDelayTime);
        myLog(1, "# dump # sForegroundSwitchProtectTime # " + sForegroundSwitchProtectTime);
        myLog(1, "# dump # sStatistics # " + sStatistics);
        myLog(1, "# dump # sWiFiLockEnable # " + sWiFiLockEnable);
        myLog(1, "# dump # slimitScreenWifilockEvent # " + slimitScreenWifilockEvent);
        myLog(1, "# dump # sDebugFrozenHistory # " + sDebugFrozenHistory);
        myLog(1, "# dump # sRecordReason # " + sRecordReason);
        myLog(1, "# dump # slimitFgSer # " + slimitFgSer);
        myLog(1, "# dump # sUidStateCut # " + sUidStateCut);
        myLog(1, "# dump # sResStopSer # " + sResStopSer);
        myLog(1, "# dump # sMaxCumStopSerCount # " + sMaxCumStopSerCount);
        myLog(1, "# dump # mLastDeviceIdleWhiteListUids # " + mLastDeviceIdleWhiteListUids);
        myLog(1, "# dump # mWifiLockBlackList # " + mWifiLockBlackList);
        myLog(1, "# dump # mLastFreezeWhiteList # " + mLastFreezeWhiteList);
        myLog(1, "# dump # mLastOptAppListUids # " + mLastOptAppListUids);
        myLog(1, "# dump # mLastAppStandbyWhiteList # " + mLastAppStandbyWhiteList);
        myLog(1, "# dump # mSpecialThirdBindActionList # " + mSpecialThirdBindActionList);
        myLog(1, "# dump # mResStopServiceBlackList # " + mResStopServiceBlackList);
    }

    /**
     * Logs each isolated uid with the uid it is bound to.
     */
    private void dumpIsolatedUids() {
        myLog(1, "# dumpIsolatedUids #");
        for(int i = 0; i < mIsolatedUid.size(); i++){
            myLog(1, "# dumpIsolatedUids # " + "isolatedUid:" + mIsolatedUid.keyAt(i) + " boundUid:"+ mIsolatedUid.valueAt(i));
        }
    }

    /**
     * specificUid 0 dumps every cache; any other value dumps only that uid, and an unknown uid
     * logs a line and returns.
     */
    private void dumpCache(int specificUid, boolean detail) {
        myLog(1, "# dumpCache # specificUid = " + specificUid + " |detail = " + detail);
        if (specificUid == 0) {
            HashSet<UidStateCache> allCache = getAllUidCache();
            if (allCache == null) {
                myLog(1, "# dumpCache # allCache = null, return");
                return;
            }
            for(UidStateCache c : allCache) {
                c.dumpCache(detail);
            }
        } else {
            UidStateCache cache = getSpecificUidCache(specificUid);
            if (cache == null) {
                myLog(1, "# dumpCache # specificUid = null, return");
                return;
            }
            cache.dumpCache(detail);
        }
    }

    /**
     * Adds or removes one package in the freeze whitelist, persists pkg.xml and updates only that
     * package's uid. For example, adding a package that is already listed leaves the sets equal,
     * so nothing is written or changed.
     */
    private void whiteListChange(Boolean isAdd, String pkg) {
        myLog(1, "# whiteListChange # isAdd = " + isAdd + " |pkg = " + pkg);
        if (pkg == null || "".equals(pkg)) {
            myLog(1, "# whiteListChange #  pkg is empty, return");
            return;
        }
        HashSet<String> mOldPkgList = new HashSet<>();
        synchronized (mLastFreezeWhiteList) {
            mOldPkgList.addAll(mLastFreezeWhiteList);
            if (isAdd) {
                mLastFreezeWhiteList.add(pkg);
            } else {
                mLastFreezeWhiteList.remove(pkg);
            }
        }
        if (!mOldPkgList.equals(mLastFreezeWhiteList)) {
            HashSet<Integer> tempSetUidOld = new HashSet<>();
            HashSet<Integer> tempSetUidNew = new HashSet<>();

            // A package that is not installed gives -1 and leaves both uid sets empty. The file is
            // still rewritten, but computeUidChange() sees equal sets and returns.
            int pkgUid = getPackageUidByName(pkg);
            if (pkgUid != -1) {
                if (isAdd) {
                    tempSetUidNew.add(pkgUid);
                } else {
                    tempSetUidOld.add(pkgUid);
                }
            }

            saveConfigXml(mLastFreezeWhiteList, System.getProperty("program.root", "") + "/data/system/data_bpm/pkg.xml");
            computeUidChange(tempSetUidOld, tempSetUidNew, FREEZE_WHITELIST_UIDS_CHANGE_EVENT);
        }
    }

    /**
     * Merges the finished records with every live cache's open record, sorts them longest first,
     * persists the result and logs it. The merge goes into a temporary holder, so mTopHolder
     * itself is unchanged.
     */
    private void dumpTop() {
        TopHolder temporary = new TopHolder(mTopHolder.size);
        synchronized (mTopHolder) {
            for (FrozenRecord fr : mTopHolder.list) {
                temporary.insert(fr);
            }
        }
        UidStateCache cache = null;
        synchronized (mUidCache) {
            for (int i = 0; i < mUidCache.size(); i++) {
                cache = mUidCache.valueAt(i);
                temporary.insert(cache.frozenRecord);
            }
        }

        // sort() returns a copy in descending consumed time, which is the order persistToDisk()
        // writes.
        persistToDisk(temporary.sort());
        myLog(1, "# dumpTop # size = " + temporary.size + ", operated size = " + mTopHolder.size);
        int i = 0;
        for (FrozenRecord fr : temporary.list) {
            myLog(1, "# dumpTop # i = " + i + " operated:" + fr.operated + " ct:" + fr.createTime + " cs:" + fr.consumedTime + " uid:" + fr.uid + " pkg:" + fr.pkgName + " cbt:" + fr.cacheBirthTime);
            i++;
        }
    }

    /**
     * Logs uid, package, freeze state and last reason for every cache.
     */
    private void dumpAllCache(){
        myLog(1, "# dumpAllCache # dump begin--------------------");
        HashSet<UidStateCache> allCache = getAllUidCache();
        for(UidStateCache c : allCache) {
            myLog(1, "# dumpAllCache # uid:" + c.uid + " pkg:" + c.packageName + " freeze:" + c.freeze + " reason:" + c.lastReason);
        }
        myLog(1, "# dumpAllCache # dump end--------------------");
    }//collected third-bind client uids

    //--dumpCacheReason------------------------------------------------
    private void dumpCacheReason(int uid){
        // The reasons form a ring of 23 slots. While the last slot is still null the ring has not
        // wrapped, so only the slots below index are printed; after a wrap all 23 are printed in
        // slot order.
        myLog(1,"# dumpCacheReason # uid:" + uid + " begin--------------------");
        UidStateCache cache = getSpecificUidCache(uid);
        if(cache != null && sRecordReason){
            if(cache.lastReasons[cache.lastReasons.length-1] == null){
                for(int i = 0; i<cache.index; i++){
                    myLog(1,"# dumpCacheReason # uid:" + uid + " i:" + i + " reason:" + cache.lastReasons[i]);
                }
            }else{
                for(int i = 0; i<cache.lastReasons.length; i++){
                    myLog(1,"# dumpCacheReason # uid:" + uid + " i:" + i + " reason:" + cache.lastReasons[i]);
                }
            }
        }else{
            myLog(1,"# dumpCacheReason # uid:" + uid + " sRecordReason:" + sRecordReason);
        }
        myLog(1,"# dumpCacheReason # uid:" + uid + " end--------------------");
    }

    //--frozenAll-thawedAll--------------------------------------------------
    private void frozenAll(String exceptPkg){
        // Clears all three maps of each cache. Each setFlag() call runs check(), which normally
        // queues a delayed freeze; a null exceptPkg affects every cache.
        myLog(1,"# forced operation frozenAll # exceptPkg:" + exceptPkg);
        HashSet<UidStateCache> allCache = getAllUidCache();
        for(UidStateCache c : allCache){
            if(exceptPkg != null){
                if(!c.packageName.equals(exceptPkg)){
                    c.setFlag(0L,0L,0L);
                }
            }else{
                c.setFlag(0L,0L,0L);
            }
        }
    }

    /**
     * Each cache keeps only the foreground bit, so makeQuickJudgment() answers resume for every
     * frozen uid.
     */
    private void thawedAll(){
        myLog(1,"# forced operation thawedAll #");
        HashSet<UidStateCache> allCache = getAllUidCache();
        for(UidStateCache c : allCache){
            c.setFlag(1L,0L,0L);
        }
    }

    /**
     * Overwrites the maps of one cached uid with the values from the debug intent. Unknown uids
     * are ignored.
     */
    private void setFlag(int uid, long flag1, long flag2, long flag3){
        myLog(1,"# setFlag # uid:" + uid + " flag1:" + Long.toHexString(flag1) + " flag2:" + Long.toHexString(flag2) + " flag3:" + Long.toHexString(flag3));
        UidStateCache cache = getSpecificUidCache(uid);
        if(cache != null){
            cache.setFlag(flag1,flag2,flag3);
        }
    }

    //---persistToDisk----------------------------------------
    private void persistToDisk(ArrayList<FrozenRecord> list){
        // Writes an OPBF root with a dumpTime attribute and one frozenRecord element per entry,
        // indexed in list order. It returns early without a file target or without a list, and on
        // a failed write it aborts the AtomicFile so the old content stays.
        myLog(1,"# dumpTop # persistToDisk begin...");

        if(mPersistData == null){
            myLog(1,"# dumpTop # persistToDisk mPersistData is null, return");
            return;
        }

        if(list == null){
            myLog(1,"# dumpTop # persistToDisk list data is null, return");
            return;
        }

        XmlSerializer out = Xml.newSerializer();
        FileOutputStream fos = null;
        try{
            fos = mPersistData.startWrite();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            out.setOutput(bos, StandardCharsets.UTF_8.name());
            out.startDocument(null, true);
            out.text(ENDLINE);

            out.startTag(null, "OPBF");

            out.attribute(null, "dumpTime", mFormat.format(System.currentTimeMillis()));
            out.text(ENDLINE);

            FrozenRecord fr = null;
            for(int i = 0;i<list.size(); i++){
                fr = list.get(i);
                out.startTag(null,"frozenRecord");
                out.attribute(null,"i",Integer.toString(i));
                out.attribute(null,"operated",Integer.toString(fr.operated));
                out.attribute(null,"ct",fr.createTime);
                out.attribute(null,"cs",Long.toString(fr.consumedTime));
                out.attribute(null,"uid",Integer.toString(fr.uid));
                out.attribute(null,"pkg",fr.pkgName);
                out.attribute(null,"cbt",fr.cacheBirthTime);
                out.endTag(null,"frozenRecord");
                out.text(ENDLINE);
            }

            out.endTag(null, "OPBF");
            out.text(ENDLINE);
            out.endDocument();

            fos.close();

            mPersistData.finishWrite(fos);
        }catch(Exception e){
            android.util.Slog.e("OPBF","persistToDisk Exception e:" + e);
            e.printStackTrace();
            if(fos != null){
                mPersistData.failWrite(fos);
            }
        }

        myLog(1,"# dumpTop # persistToDisk finished");
    }

    //--FrozenHistory-----------------------------------------
    class FrozenHistory{
        /**
         * Per-uid debug trail. It starts when check() finds the uid thawed and collects one line
         * per quick judgment until a freeze or death dumps and clears it. After 1440 s it logs
         * once and sets initialTime to -1, which stops any restart until clear() runs.
         */
        int uid = -1;
        String pkgName = "";
        long initialTime = 0L; //seconds since boot; -1 once the history window expired
        String initialTimeString = "";
        ArrayList<String> history = new ArrayList<String>();
        UidStateCache cache = null;

        /**
         * Keeps the owning cache, because initIfNeed() and dump() read its freeze state and maps.
         */
        private FrozenHistory(UidStateCache tCache){
            uid = tCache.uid;
            pkgName = tCache.packageName;
            cache = tCache;
        }

        private void addHistory(String s){
            synchronized (this){
                history.add(s);
            }
        }

        private void setPackageName(String pkg){
            pkgName = pkg;
        }

        private void clear(){
            initialTime = 0L;
            initialTimeString = "";
        }

        /**
         * Called at the start of each check(). Example: a window started at 100 s since boot is
         * closed at 1541 s, because 1541 - 100 = 1441 exceeds 1440; it is then dumped with the
         * full cache.
         */
        private void initIfNeed(){
            if(initialTime == 0L && !cache.getFreezeState()){
                long cur = SystemClock.elapsedRealtime();
                initialTime = cur / 1000L;
                initialTimeString = mFormat.format(System.currentTimeMillis());
                synchronized (this){
                    history.clear();
                }
                return;
            }
            // -1 marks an expired window that stays closed until clear() resets it on the next
            // freeze or death.
            if(initialTime == -1L){
                return;
            }
            if(initialTime > 0L && SystemClock.elapsedRealtime() / 1000L - initialTime > 1440L){
                String cur = mFormat.format(System.currentTimeMillis());
                String his = cur + " m1:" + Long.toHexString(cache.totalStateMap1) + " switch to -1 for frozenHistory";
                addHistory(his);
                initialTime = -1L;
                dump();
            }
        }

        /**
         * Skips windows that never started and system uids that are not isolated. An expired
         * window also prints the full cache before the history lines.
         */
        private void dump(){
            if(initialTime == 0L){
                return;
            }
            if(cache.systemFlag && !cache.isolated){
                return;
            }
            long duration = SystemClock.elapsedRealtime() / 1000L - initialTime;
            myLog(1,"# FrozenHistory # " + uid + " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>begin");
            myLog(1,"# FrozenHistory # uid = " + uid + " pkg = " + pkgName + " init:" + initialTimeString + " initialTime:" + initialTime + " duration:" + duration + " state:" + cache.getFreezeState());
            if(initialTime == -1L || SystemClock.elapsedRealtime() / 1000L - initialTime > 1440L){
                cache.dumpCache(true, "FrozenHistory");
            }
            int i = 0;
            synchronized (this){
                for(String s : history){
                    myLog(1,"# FrozenHistory # i = " + i + " his = " + s);
                    i++;
                }
            }
            myLog(1,"# FrozenHistory # " + uid + " <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<end");
        }
    }

    //--FrozenRecord-----------------------------------------
    class FrozenRecord implements Comparable<FrozenRecord>{
        /**
         * Measures how long a uid stays thawed. It is created when the cache is born or the uid
         * thaws, and consumedTime stops at the elapsed time once operated becomes FROZEN or DEAD.
         * Copies go into TopHolder so the live record can be replaced.
         */
        int uid = -1;
        String pkgName = "";
        String createTime = "";
        long createTimeRelative = 0L;
        long consumedTime = 0L;
        int operated = 0;
        String cacheBirthTime = "";

        /**
         * createTimeRelative uses elapsedRealtime, so the measurement is unaffected by wall-clock
         * changes.
         */
        private FrozenRecord(UidStateCache tCache){
            synchronized (this){
                uid = tCache.uid;
                pkgName = tCache.packageName;
                cacheBirthTime = tCache.birthTime;
                createTime = mFormat.format(System.currentTimeMillis());
                createTimeRelative = SystemClock.elapsedRealtime();
            }
        }

        /**
         * Copies under the source's lock so the fields form one consistent snapshot.
         */
        private FrozenRecord(FrozenRecord tFr){
            synchronized (tFr){
                uid = tFr.uid;
                pkgName = tFr.pkgName;
                createTime = tFr.createTime;
                createTimeRelative = tFr.createTimeRelative;
                consumedTime = tFr.consumedTime;
                operated = tFr.operated;
                cacheBirthTime = tFr.cacheBirthTime;
            }
        }

        private void setPkgName(String tName){
            synchronized (this){
                pkgName = tName;
            }
        }

        /**
         * Takes the final measurement before setting the type, because updateConsumedTime() stops
         * updating once operated is nonzero.
         */
        private void operated(int tType){
            synchronized (this){
                updateConsumedTime();
                operated = tType;
            }
        }

        /**
         * Example: a record created at 10 000 ms elapsed and measured at 25 000 ms gets
         * consumedTime 15 000 ms.
         */
        private void updateConsumedTime(){
            synchronized (this){
                if(operated == 0){
                    consumedTime = SystemClock.elapsedRealtime() - createTimeRelative;
                }
            }
        }

        /**
         * An overload, not an override of Object.equals. Two records match on uid and creation
         * instant, so a copy matches its source and TopHolder stores it only once.
         */
        private boolean equals(FrozenRecord tFr){
            if(tFr == null){
                return false;
            }
            if(createTimeRelative == tFr.createTimeRelative && uid == tFr.uid){
                return true;
            }
            return false;
        }

        //longer consumed time sorts first
        @Override
        public int compareTo(FrozenRecord tAnother){
            // Refreshes the time of each record that is still running before comparing. Example:
            // 5000 ms against 3000 ms returns -1, so the 5000 ms record sorts first.
            synchronized (this){
                if(operated == 0){
                    updateConsumedTime();
                }
                if(tAnother.operated == 0){
                    tAnother.updateConsumedTime();
                }
                if(consumedTime < tAnother.consumedTime){
                    return 1;
                }
                if(consumedTime > tAnother.consumedTime){
                    return -1;
                }
                return 0;
            }
        }
    }

    //--TopHolder-----------------------------------------
    class TopHolder{
        /**
         * Keeps the records with the longest consumed times. Once the holder is full, a newcomer
         * replaces the shortest record only if the newcomer is longer.
         */
        int size = 0;
        ArrayList<FrozenRecord> list = new ArrayList<FrozenRecord>();

        private TopHolder(int tSize){
            synchronized (this){
                size = tSize;
                list = new ArrayList<FrozenRecord>();
            }
        }

        /**
         * Records already present by uid and creation instant are ignored.
         */
        private void insert(FrozenRecord tFr){
            synchronized (this){
                if(!isContain(tFr)){
                    if(list.size() <= size){
                        if(tFr.operated == 0){
                            tFr.updateConsumedTime();
                        }
                        list.add(tFr);
                    }else{
                        //replace the record with the shortest consumed time
                        FrozenRecord minimum = findMinimum();
                        // minimum.compareTo(tFr) > 0 means the stored minimum is shorter than the
                        // newcomer, so the newcomer is kept.
                        if(minimum != null && minimum.compareTo(tFr) > 0){
                            list.remove(minimum);
                            list.add(tFr);
                        }
                    }
                }
            }
        }

        /**
         * Returns the record with the shortest consumed time, or null for an empty list.
         * minimum.compareTo(fr) < 0 means fr is shorter than the current pick.
         */
        private FrozenRecord findMinimum(){
            FrozenRecord record;
            synchronized (this){
                FrozenRecord minimum = null;
                if(list.size() > 0){
                    for(FrozenRecord fr : list){
                        if(minimum == null){
                            minimum = fr;
                            continue;
                        }
                        if(minimum.compareTo(fr) < 0){
                            minimum = fr;
                        }
                    }
                }
                record = minimum;
            }
            return record;
        }

        /**
         * Sorts the list in place, longest first, and returns a copy so the caller can iterate
         * without the lock.
         */
        private ArrayList<FrozenRecord> sort(){
            ArrayList<FrozenRecord> ret;
            synchronized (this){
                Collections.sort(list);
                ret = new ArrayList<FrozenRecord>();
                ret.addAll(list);
            }
            return ret;
        }

        private boolean isContain(FrozenRecord tFr){
            synchronized (this){
                for(FrozenRecord fr : list){
                    if(fr != null && fr.equals(tFr)){
                        return true;
                    }
                }
                return false;
            }
        }
    }

    //-------------------------------------------
    class SystemUidStateCache{
        /**
         * Holds the notify list for a core uid that has no freezable cache, so a removed
         * connection from that uid can recheck the server it was holding.
         */
        int uid = -1;

        HashSet<Integer> uidsNeedNotify = new HashSet<Integer>();

        private SystemUidStateCache(int tUid){
            synchronized (this){
                uid = tUid;
            }
        }

        //tNotifyUid == -2 notifies all
        private void notifyStateChange(String tReason, int tNotifyUid){
            // The set is copied and trimmed under this object's lock, and the checks run after the
            // lock is released, so no lock here is held while other caches run check().
            HashSet<Integer> temp = new HashSet<Integer>();
            synchronized (this){
                temp.addAll(uidsNeedNotify);
                if(tNotifyUid == NOTIFY_ALL){
                    uidsNeedNotify.clear();
                }else{
                    if(uidsNeedNotify.contains(tNotifyUid)){
                        uidsNeedNotify.remove(tNotifyUid);
                    }
                }
            }

            // Only thawed uids are rechecked; a frozen uid is skipped.
            if(tNotifyUid == NOTIFY_ALL){
                for(int iuid : temp){
                    final UidStateCache cache = getSpecificUidCache(iuid);
                    if(cache != null && !cache.getFreezeState()){
                        cache.check(addCauseId(tReason,"systemUid notifyStateChange NOTIFY_ALL", uid));
                    }
                }
            }else{
                if(temp.contains(tNotifyUid)){
                    final UidStateCache cache = getSpecificUidCache(tNotifyUid);
                    if(cache != null && !cache.getFreezeState()){
                        cache.check(addCauseId(tReason,"systemUid notifyStateChange", uid));
                    }
                }
            }
        }
    }

    //--flag-----------------------------------------------
    //perceptibleCheck
    //flag1--
    private static final long[] PERCEPT_MAP1 = {
        1L,
        2L,
        8L,
        16L,
        128L,
        8192L,
        16384L,
        32768L,
        65536L,
        256L,
        131072L,
    };
    /**
     * Mask 0x3E19B covering foreground, touch window, device-idle whitelist, freeze whitelist,
     * switch protect, uid-state important, audio, GPS, sensor, download and high traffic. Example:
     * map1 0x20 (broadcast only) ANDs to 0, so a thawed uid that was frozen before becomes
     * imperceptible.
     */
    private static final long PERCEPT_MAP1_MASK = initMaskForMap(PERCEPT_MAP1);

    //--UidStateCache----------------------------------------------------------------------------------------------
    class UidStateCache{
        //----consts-----------------------------------------
        private static final int DO_FREEZE = 1;
        /**
         * Results of makeQuickJudgment() and makeDeepJudgment(), compared by handleDelayFreeze()
         * as the literals 1 and 4.
         */
        private static final int DO_RESUME = 2;
        private static final int DO_NOTHING = 3;
        private static final int DO_EXCEPTION = 4;
        /**
         * Budget for exceptions in makeDeepJudgment() and failures in resumeRelateProcess().
         * operateNodeLocked() resets the first count and a completed resume resets the second.
         */
        private static final int MAXIMUM_RETRY_TIMES = 4;
        //----member variables-----------------------------------------
        int uid = -1;
        String packageName = ""; 
        /**
         * Set for system or updated system apps. Such a cache, unless isolated, never freezes and
         * can only be resumed.
         */
        boolean systemFlag = false;
        boolean isolated = false;
        
        HashSet<Integer> pids = new HashSet<Integer>(); //all pids relevant to this uid
        HashMap<Integer,ProcessRecord> prs = new HashMap<Integer,ProcessRecord>(); //all prs relevant to this uid
        /**
         * Maps each client uid to its count of important provider connections. Any entry sets
         * HOLD_IMPORTANT_PROVIDER.
         */
        HashMap<Integer,Integer> providers = new HashMap<Integer,Integer>();

        boolean freeze = false;
        /**
         * For an isolated uid: the uid it runs for and that uid's freeze state. An isolated cache
         * may freeze only while boundUidfreeze is true.
         */
        int boundUid = -1;
        boolean boundUidfreeze = false;
        /**
         * isolatedUids lists the isolated uids bound to this uid and is locked on the set itself,
         * not on the cache.
         */
        HashSet<Integer> isolatedUids = new HashSet<Integer>();
        /**
         * Server uids that found this uid among their clients during a deep check. They are
         * rechecked when this uid freezes or dies; a single one is rechecked when a connection to
         * it is removed.
         */
        HashSet<Integer> uidsNeedNotify = new HashSet<Integer>();

        //thirdBind
        HashSet<String> virtualDevices = new HashSet<String>();
        HashSet<Integer> thirdBindedServers = new HashSet<Integer>(); //third-binded servers
        HashSet<Integer> thirdBindedClients = new HashSet<Integer>(); //third-binded clients
        /**
         * blockBindedUid is the last thawed third-bind server that blocked a freeze, and
         * blockClientUid the last client that could not freeze; the code only reads them for
         * dumps.
         */
        int blockBindedUid = -1;
        /**
         * Last process state from the uid observer. It is 19 until the first update, which is
         * above the default cuts and above 4.
         */
        int processState = 19;
        /**
         * Deep check that blocked the last freeze attempt, or -1 after a pass.
         */
        int deepBlockPoint = -1;
        int blockClientUid = -1; //client of this process cannot be frozen

        int restRetryCount = MAXIMUM_RETRY_TIMES;
        int restResumeCount = MAXIMUM_RETRY_TIMES;

        /**
         * Pids currently receiving a broadcast or executing a service call. The matching map1 bit
         * stays set while the set is non-empty.
         */
        HashSet<Integer> performingBroadcastPids = new HashSet<Integer>();
        HashSet<Integer> bumpServicePids = new HashSet<Integer>();
        
        FrozenRecord frozenRecord = null;
        FrozenHistory frozenHistory = null;

        //birthTime
        String birthTime = ""; //cache create time
        
        //lastReason
        String lastReason = "";
        /**
         * Ring of 23 recent reasons, allocated only when sRecordReason is on; setLastReason()
         * writes it only in that case.
         */
        String[] lastReasons = null;
        int index = 0;

        /**
         * Guards resumeRelateProcess() against re-entry for the same uid.
         */
        boolean thawing = false;

        /**
         * imperceptible is set once a thawed uid loses every perceptible bit. firstFrozen stays
         * true until the first freeze, so a uid is never marked imperceptible before it has been
         * frozen once.
         */
        boolean imperceptible = false;
        boolean firstFrozen = true;
        
        //----reservedFlag-----------------------------------------
        long totalStateMap1 = 0L;
        /**
         * Map1 holds the MAP1_FACTOR bits. Map2 with sIsHydrogenVersion, or map3 without, is the
         * second freeze condition. All three are checked by
         * isUidNotSensibleExceptSpecificFactor().
         */
        long totalStateMap2 = 0L;
        long totalStateMap3 = 0L;
        //----operationFlag-----------------------------------------
        boolean audio = false;
        /**
         * Boolean mirrors of single map1 bits, kept for dumps and some conditions; the maps drive
         * every freeze decision.
         */
        boolean gps = false;
        boolean traffic = false;
        boolean trafficHigh = false;
        boolean download = false;
        boolean sensor = false;

        boolean foreground = false;

        boolean touchWindow = false;

        boolean important = false;
        boolean deviceIdleWhiteList = false; //uids in device idle white list
        boolean freezeWhiteList = false; //uids in freeze white list

        boolean performReceiveBroadcast = false;
        boolean bumpService = false;
        boolean foregroundSwitchProtect = false;
        boolean uidStateImportant = false;

        boolean contentNotifyResume = false;
        boolean mediaProjection = false;
        boolean holdVirtualDevice = false;

        boolean holdImportantProvider = false;
        boolean uidActive = false;
        //----init----------------------------------------------
        private UidStateCache(int tUid){
            // Reads the current cgroup state, so a uid that was frozen before its cache existed is
            // known to be frozen. It then seeds the important, device-idle and freeze-whitelist
            // bits from the current lists, and each setter runs check().
            synchronized(this){
                uid = tUid;
                birthTime = mFormat.format(System.currentTimeMillis());
                setFreezeLocked(getUidFreezeState(uid));
                if(sRecordReason){
                    lastReasons = new String[23];
                }
                if(sStatistics) {
                 frozenRecord = new FrozenRecord(this);
                }
                if(sDebugFrozenHistory) {
                    frozenHistory = new FrozenHistory(this);
                }
                if(isUidInImportantList(tUid)) {
                    setImportant(true);
                }
                if(isUidInDeviceIdleWhiteList(tUid)) {
                    setDeviceIdleWhiteList(true);
                }
                if(isUidInFrozenWhiteList(tUid)) {
                    setFreezeWhiteList(true);
                }
            }

            // Runs outside this cache's lock because it takes the locks of other caches.
            updateThirdBindClients();
        }

        /**
         * Links a new server cache to clients that bound it before it existed: every recorded
         * third-bind client whose server set names this uid is added here as a client.
         */
        private void updateThirdBindClients(){
            HashSet<Integer> clients = new HashSet<Integer>();
            synchronized (mThirdBindClients){
                clients.addAll(mThirdBindClients);
            }

            UidStateCache cache = null;
            for(int clientUid : clients){
                cache = getSpecificUidCache(clientUid);
                if(cache != null && cache.isUidCotainedInThirdBindedServers(uid)){
                    addThirdBindedClientUid(clientUid);
                }
            }
        }

        /**
         * Returns true when a provider of this uid has a client in another uid that cannot freeze,
         * either directly or through a chain of freezable clients. Each client cache seen records
         * this uid for a later recheck. A client without a cache ends the whole walk with false
         * when it is a core uid, and is skipped otherwise.
         */
        private boolean isUidProvidingOtherUnableFreezeProcesses(HashSet<Integer> tCoverUids){
            // A null set starts a new walk. The set collects the uids whose clients are already
            // walked, and a uid already in it returns false.
            if(tCoverUids == null){
                tCoverUids = new HashSet<Integer>();
            }

            if(tCoverUids.contains(uid)){
                myLog(4,"isUidProvidingOtherUnableFreezeProcesses contain uid:" + uid + " return false");
                return false;
            }
            tCoverUids.add(uid);

            for(ProcessRecord app : prs.values()){
                if(app == null || UserHandle.isCore(app.uid)){
                    continue;
                }

                if(app.mProviders.numberOfProviders() > 0){//provider processes
                    for(int conni=0; conni<app.mProviders.numberOfProviders(); conni++){//just for every provider
                        ContentProviderRecord c = app.mProviders.getProviderAt(conni);
                        for(ContentProviderConnection sr : c.connections){//connected processes
                            if(sr != null){
                                if(app.uid != sr.client.uid){//client in another uid
                                    int clientUid = sr.client.uid;
                                    UidStateCache cache = getSpecificUidCache(clientUid);
                                    if(cache != null){
                                        cache.addNotifyUid(app.uid);
                                        // A freezable client is harmless only if nothing it
                                        // provides to blocks it in turn, so the walk recurses with
                                        // the shared set.
                                        if(cache.isCanFreeze()){//cache can be frozen
                                            if(cache.isUidProvidingOtherUnableFreezeProcesses(tCoverUids)){
                                                myLog(4,"isUidProvidingOtherUnableFreezeProcesses cannot be frozen clientUid:" + clientUid + " |serverUid:" + uid + " return true");
                                                return true;
                                            }
                                        }else{//cache cannot be frozen
                                            myLog(4,"isUidProvidingOtherUnableFreezeProcesses there is a client process that cannot be frozen clientUid:" + clientUid + " |serverUid:" + uid + " return true");
                                            blockClientUid = clientUid;
                                            return true;
                                        }
                                    }else{//no cache for the client
                                        //android system process as client -> cannot be blocked
                                        if(UserHandle.isCore(clientUid)){
                                            myLog(4,"isUidProvidingOtherUnableFreezeProcesses there is a system process as a client clientUid:" + clientUid + " |serverUid:" + uid + " return false");
                                            return false;
                                        }
                                    }

                                }
                            }
                        }

                    }
                }
            }
            myLog(4,"isUidProvidingOtherUnableFreezeProcesses uid:" + uid + " can freeze return false");
            return false;
        }

        /**
         * coverUids collects every uid whose clients are already walked and is shared down the
         * recursion, so a cycle of bindings stops at a uid seen a second time. null starts a fresh
         * walk.
         */
        private boolean isUidServingOtherUnableFreezeProcesses(HashSet<Integer> coverUids) {
            if (coverUids == null) {
                coverUids = new HashSet<>();
            }
            if (coverUids.contains(Integer.valueOf(this.uid))) {
                OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses contain uid:" + this.uid + " return false");
                return false;
            }
            coverUids.add(Integer.valueOf(this.uid));
            // Same walk as the providing check, but over service connections. Example: A serves B,
            // B serves C, and C holds the foreground bit; the walk from A recurses into B, B
            // stores C in its blockClientUid, and A returns true.
            for (ProcessRecord app : this.prs.values()) {
                if (app == null || UserHandle.isCore(app.uid) || app.mServices == null) {
                    continue;
                }
                for (ServiceRecord serviceRecord : app.mServices.mServices) {
                    if (serviceRecord == null || serviceRecord.getConnections() == null) {
                        continue;
                    }
                    for (ArrayList<ConnectionRecord> connections : serviceRecord.getConnections().values()) {
                        if (connections == null) {
                            continue;
                        }
                        for (ConnectionRecord connection : connections) {
                            if (!(connection == null || connection.binding == null || app.uid == connection.binding.client.uid)) {
                                int clientUid = connection.binding.client.uid;
                                UidStateCache client = OnePlusBackgroundFrozen.this.getSpecificUidCache(clientUid);
                                if (client != null) {
                                    client.addNotifyUid(app.uid);
                                    if (client.isCanFreeze()) {
                                        if (client.isUidServingOtherUnableFreezeProcesses(coverUids)) {
                                            OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses cannot be frozen clientUid:" + clientUid + " |serverUid:" + this.uid + " return true");
                                            return true;
                                        }
                                    } else {
                                        OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses there is a client process that cannot be frozen clientUid:" + clientUid + " |serverUid:" + this.uid + " return true");
                                        this.blockClientUid = clientUid;
                                        return true;
                                    }
                                } else if (UserHandle.isCore(clientUid)) {
                                    OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses there is a system process as a client clientUid:" + clientUid + " |serverUid:" + this.uid + " return false");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            OnePlusBackgroundFrozen.myLog(4, "isUidServingOtherUnableFreezeProcesses uid:" + this.uid + " can freeze return false");
            return false;
        }

        /**
         * True while any process of the uid has a pending permission request counted in its
         * ProcessRecordExt.
         */
        private boolean isUidRequestingPermission() {
            for (ProcessRecord app : this.prs.values()) {
                if (app != null && ProcessRecordExt.of(app).permRequestCount > 0) {
                    OnePlusBackgroundFrozen.myLog(4, "isUidRequestingPermission, uid:" + this.uid + " |pid:" + app.getPid() + " is requesting permission, return true");
                    return true;
                }
            }
            return false;
        }

        /**
         * True when a server that this uid bound through a special action is cached and thawed;
         * that server's uid is kept in blockBindedUid. Servers without a cache do not block.
         */
        private boolean isUidThirdBindedBlock() {
            this.blockBindedUid = -1;
            UidStateCache cache = null;
            HashSet<Integer> thirdBindedServers = new HashSet<>();
            synchronized (this) {
                thirdBindedServers.addAll(this.thirdBindedServers);
            }
            for (Integer server : thirdBindedServers) {
                int thirduid = server.intValue();
                cache = OnePlusBackgroundFrozen.this.getSpecificUidCache(thirduid);
                if (!(cache == null || cache.getFreezeState())) {
                    this.blockBindedUid = thirduid;
                    return true;
                }
            }
            return false;
        }

        // Returns 1 to freeze, 3 to do nothing, 4 to retry after an exception.
        private int makeDeepJudgment() {
            // The debug test uid bypasses every deep check.
            if (OnePlusBackgroundFrozen.this.mBinderTestUid == this.uid) {
                OnePlusBackgroundFrozen.myLog(4, "makeDeepJudgment uid:" + this.uid + " is binder test uid, do freeze");
                return DO_FREEZE;
            }
            try {
                // The test that blocked last time runs first, then permission, third bind, serving
                // and providing, skipping the one already rerun. The first test that blocks is
                // stored in deepBlockPoint, so a uid serving a thawed client tests serving first
                // on its next attempt.
                this.blockClientUid = -1;
                boolean ret = false;
                // Re-check the point that blocked last time first.
                switch (this.deepBlockPoint) {
                    case 1:
                        traceBegin("pre-permRequest");
                        ret = isUidRequestingPermission();
                        traceEnd();
                        if (ret) {
                            return DO_NOTHING;
                        }
                        break;
                    case 2:
                        traceBegin("pre-serving");
                        ret = isUidServingOtherUnableFreezeProcesses(null);
                        traceEnd();
                        if (ret) {
                            return DO_NOTHING;
                        }
                        break;
                    case 3:
                        traceBegin("pre-providing");
                        ret = isUidProvidingOtherUnableFreezeProcesses(null);
                        traceEnd();
                        if (ret) {
                            return DO_NOTHING;
                        }
                        break;
                    case 4:
                        traceBegin("pre-thirdbind");
                        ret = isUidThirdBindedBlock();
                        traceEnd();
                        if (ret) {
                            return DO_NOTHING;
                        }
                        break;
                }
                if (1 != this.deepBlockPoint) {
                    traceBegin("permRequest");
                    ret = isUidRequestingPermission();
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 1;
                        return DO_NOTHING;
                    }
                }
                if (4 != this.deepBlockPoint) {
                    traceBegin("thirdbind");
                    ret = isUidThirdBindedBlock();
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 4;
                        return DO_NOTHING;
                    }
                }
                if (2 != this.deepBlockPoint) {
                    traceBegin("serving");
                    ret = isUidServingOtherUnableFreezeProcesses(null);
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 2;
                        return DO_NOTHING;
                    }
                }
                if (3 != this.deepBlockPoint) {
                    traceBegin("providing");
                    ret = isUidProvidingOtherUnableFreezeProcesses(null);
                    traceEnd();
                    if (ret) {
                        this.deepBlockPoint = 3;
                        return DO_NOTHING;
                    }
                }
                // Every check passed, so the remembered block point is cleared.
                this.deepBlockPoint = -1;
                return DO_FREEZE;
            } catch (Exception e) {
                // Example with the budget of 4: the first three exceptions return DO_EXCEPTION and
                // handleDelayFreeze() retries through check(); the fourth returns DO_NOTHING until
                // operateNodeLocked() resets the count.
                this.restRetryCount--;
                Slog.e("OPBF", "makeDeepJudgment uid:" + this.uid + " catch Exception return DO_NOTHING , rest of the attempt times:" + this.restRetryCount + ", Exception:" + e.getMessage());
                e.printStackTrace();
                if (this.restRetryCount > 0) {
                    return DO_EXCEPTION;
                }
                return DO_NOTHING;
            }
        }

        /**
         * Freezable means map1 and the profile's second map are both zero. The isolated and system
         * flags are not considered here.
         */
        private boolean isCanFreeze() {
            synchronized (this) {
                long needToMeetMap = OnePlusBackgroundFrozen.sIsHydrogenVersion ? this.totalStateMap2 : this.totalStateMap3;
                if (this.totalStateMap1 > 0 || needToMeetMap > 0) {
                    return false;
                }
                return true;
            }
        }

        /**
         * Marks the uid imperceptible and returns true only on that change. System uids, uids
         * never frozen and frozen uids are excluded. check() then posts the restriction message.
         */
        private boolean isUidChangeToImperceptible() {
            synchronized (this) {
                boolean ret = false;
                if (this.systemFlag) {
                    return false;
                } else if (this.firstFrozen) {
                    return false;
                } else if (getFreezeState()) {
                    return false;
                } else {
                    if ((this.totalStateMap1 & OnePlusBackgroundFrozen.PERCEPT_MAP1_MASK) == 0 && !getImperceptible()) {
                        OnePlusBackgroundFrozen.myLog(4, "UidStateCache isUidChangeToImperceptible, uid:" + this.uid + " setImperceptible true");
                        setImperceptible(true, "check match mask");
                        ret = true;
                    }
                    return ret;
                }
            }
        }

        /**
         * Applies only when sIsHydrogenVersion and slimitFgSer are both set. It is true for a
         * thawed, non-isolated uid in process state 4 whose map2 is zero.
         */
        private boolean toCheckRestrictFgSer() {
            synchronized (this) {
                if (OnePlusBackgroundFrozen.sIsHydrogenVersion && OnePlusBackgroundFrozen.slimitFgSer) {
                    long needToMeetMap = OnePlusBackgroundFrozen.sIsHydrogenVersion ? this.totalStateMap2 : this.totalStateMap3;
                    if (needToMeetMap == 0 && !isIsolated() && !getFreezeState() && this.processState == 4) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        }

        /**
         * Return copies, so callers iterate without holding this cache's lock.
         */
        private HashSet<Integer> getThirdBindedClients() {
            HashSet<Integer> tDupThirdBindedClients = new HashSet<>();
            synchronized (this) {
                tDupThirdBindedClients.addAll(this.thirdBindedClients);
            }
            return tDupThirdBindedClients;
        }

        private HashSet<Integer> getThirdBindedServers() {
            HashSet<Integer> tDupThirdBindedServers = new HashSet<>();
            synchronized (this) {
                tDupThirdBindedServers.addAll(this.thirdBindedServers);
            }
            return tDupThirdBindedServers;
        }

        private boolean isUidCotainedInThirdBindedServers(int uid) {
            boolean contains;
            synchronized (this) {
                contains = this.thirdBindedServers.contains(Integer.valueOf(uid));
            }
            return contains;
        }

        private void addThirdBindedServerUid(int server) {
            synchronized (this) {
                this.thirdBindedServers.add(Integer.valueOf(server));
            }
        }

        private void addThirdBindedClientUid(int client) {
            synchronized (this) {
                this.thirdBindedClients.add(Integer.valueOf(client));
            }
        }

        private void removeThirdBindedClientUid(int client) {
            synchronized (this) {
                this.thirdBindedClients.remove(Integer.valueOf(client));
            }
        }

        // Returns 1 to freeze, 2 to resume, 3 to do nothing.
        private int makeQuickJudgment(String reason) {
            int ret = 0;
            synchronized (this) {
                String des;
                long needToMeetMap = OnePlusBackgroundFrozen.sIsHydrogenVersion ? this.totalStateMap2 : this.totalStateMap3;
                boolean curState = getFreezeState();
                boolean isolated = isIsolated();
                // Normal path for non-system or isolated uids. Example: map1 0x1 on a frozen uid
                // gives resume; all maps 0 on a thawed uid gives freeze.
                if (!this.systemFlag || this.isolated) {
                    if (this.totalStateMap1 == 0 && needToMeetMap == 0 && !curState) {
                        ret = DO_FREEZE;
                    } else if (this.totalStateMap1 <= 0 && needToMeetMap <= 0) {
                        ret = DO_NOTHING;
                    } else if (curState) {
                        ret = DO_RESUME;
                    } else {
                        ret = DO_NOTHING;
                    }
                    // An isolated uid never freezes while its bound uid is thawed, and a frozen
                    // isolated uid is resumed in that case.
                    if (isolated) {
                        if (!this.boundUidfreeze && ret == DO_FREEZE) {
                            ret = DO_NOTHING;
                        } else if (!this.boundUidfreeze && curState) {
                            ret = DO_RESUME;
                        }
                    }
                    des = "";
                    switch (ret) {
                        case DO_FREEZE:
                            des = "freeze";
                            break;
                        case DO_RESUME:
                            des = "resume";
                            break;
                        case DO_NOTHING:
                            des = "do nothing";
                            break;
                    }
                    OnePlusBackgroundFrozen.myLog(2, "UidStateCache makeQuickJudgment, uid:" + this.uid + " to " + des + " for totalStateMap1:" + Long.toHexString(this.totalStateMap1) + " |needToMeetMap:" + Long.toHexString(needToMeetMap) + " |freezeState:" + curState + " |reason:" + reason);
                    if (OnePlusBackgroundFrozen.sDebugFrozenHistory) {
                        String cur = OnePlusBackgroundFrozen.this.mFormat.format(Long.valueOf(System.currentTimeMillis()));
                        this.frozenHistory.addHistory(cur + " m1:" + Long.toHexString(this.totalStateMap1) + " mT:" + Long.toHexString(needToMeetMap) + " reason:" + reason);
                    }
                    return ret;
                } else if (curState) {
                    ret = DO_RESUME;
                    OnePlusBackgroundFrozen.myLog(4, "UidStateCache makeQuickJudgment, uid:" + this.uid + " is system application process, do resume");
                    return ret;
                } else {
                    ret = DO_NOTHING;
                    OnePlusBackgroundFrozen.myLog(4, "UidStateCache makeQuickJudgment, uid:" + this.uid + " is system application process, do nothing");
                    return ret;
                }
            }
        }

        /**
         * True when a debug force flag vetoes this decision: force-frozen vetoes resume and
         * force-thawed vetoes freeze.
         */
        private boolean isForceFlagValid(int todo) {
            if (todo == DO_RESUME && OnePlusBackgroundFrozen.sForceFrozen) {
                return true;
            }
            if (todo == DO_FREEZE && OnePlusBackgroundFrozen.sForceThawed) {
                return true;
            }
            return false;
        }

        /**
         * Central re-evaluation, run after every state change; it does nothing while the feature
         * is off. It cancels this uid's pending delayed freeze before judging, so each check
         * restarts the wait. Example with a 15 s delay: checks at 0 s and 10 s freeze no earlier
         * than 25 s. A resume is queued at once.
         */
        private void check(String tReason) {
            if (OnePlusBackgroundFrozen.sEnable) {
                if (OnePlusBackgroundFrozen.sDebugFrozenHistory) {
                    this.frozenHistory.initIfNeed();
                }
                setLastReason(tReason);
                OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(this.uid, MSG_GT_DELAY_FREEZE));
                int todo = makeQuickJudgment("check " + tReason);
                if (!isForceFlagValid(todo)) {
                    switch (todo) {
                        case DO_FREEZE:
                            OnePlusBackgroundFrozen.this.sendMessageForDelayFreeze(this.uid, tReason);
                            break;
                        case DO_RESUME:
                            OnePlusBackgroundFrozen.this.sendMessageForResume(this.uid, tReason);
                            break;
                    }
                    // The imperceptible change is tested on every check that no force flag vetoed,
                    // even when the judgment was to do nothing.
                    if (isUidChangeToImperceptible()) {
                        OnePlusBackgroundFrozen.this.sendMessageForImperceptibleChange(this.uid, true, tReason);
                    }
                }
                return;
            }
            OnePlusBackgroundFrozen.myLog(3, "check uid:" + this.uid + " |sEnable:false , return");
        }

        /**
         * Decides whether the uid's wifi high-performance lock should be restricted and changes it
         * only when the decision differs from the current state. Restriction is the default.
         * Switch protect, audio, download or high traffic lift it, and so does a thawed,
         * perceptible uid outside the blacklist, only while the screen is on when
         * slimitScreenWifilockEvent is set.
         */
        private void ifNeedChangeWifiLockResState(String tFactor, boolean tFactorChange) {
            if (OnePlusBackgroundFrozen.sWiFiLockEnable) {
                synchronized (this) {
                    if (this.systemFlag) {
                        return;
                    }
                }
            } else {
                return;
            }
            boolean ret = true;
            boolean screenState = OnePlusBackgroundFrozen.this.getScreenState();
            boolean isBlackList = OnePlusBackgroundFrozen.this.isInWifiLockBlackList(this.packageName);
            synchronized (this) {
                // 128, 8192, 65536 and 131072 are the FOREGROUND_SWITCH_PROTECT, AUDIO, DOWNLOAD
                // and TRAFFIC_HIGH bits.
                if ((this.totalStateMap1 & 128) == 128) {
                    ret = false;
                }
                if ((this.totalStateMap1 & 8192) == 8192) {
                    ret = false;
                }
                if ((this.totalStateMap1 & 65536) == 65536) {
                    ret = false;
                }
                if ((this.totalStateMap1 & 131072) == 131072) {
                    ret = false;
                }
                if (OnePlusBackgroundFrozen.slimitScreenWifilockEvent && screenState && !isBlackList && !getImperceptible() && !getFreezeState()) {
                    ret = false;
                }
                if (!OnePlusBackgroundFrozen.slimitScreenWifilockEvent && !isBlackList && !getImperceptible() && !getFreezeState()) {
                    ret = false;
                }
            }
            // Compared with the restricted set, so a call with an unchanged result does not reach
            // WifiManager.
            boolean curState = OnePlusBackgroundFrozen.this.getCurWifiLockResState(this.uid);
            if (ret != curState) {
                OnePlusBackgroundFrozen.this.setBlockWIFILockUid(this.uid, ret, tFactor + " change to:" + tFactorChange);
            }
        }

        /**
         * True when the feature is on and no map holds a bit other than the given map1 masks.
         * Example: masks 0x20 with map1 0x20 gives true, map1 0x21 gives false, and no masks means
         * every map1 bit counts.
         */
        private boolean isUidNotSensibleExceptSpecificFactor(long... masks) {
            if (!OnePlusBackgroundFrozen.sEnable) {
                return false;
            }
            long mask = 0;
            if (masks != null) {
                for (int i = 0; i < masks.length; i++) {
                    mask |= masks[i];
                }
            }
            synchronized (this) {
                if ((this.totalStateMap1 & (~mask)) > 0 || this.totalStateMap2 > 0 || this.totalStateMap3 > 0) {
                    return false;
                }
                return true;
            }
        }

        /**
         * Thaws this uid first. It then replays the last display event to its processes' callbacks
         * under a watchdog, and thaws, once each, every other uid whose service it binds, whose
         * provider it uses, or whose process is its adjustment source.
         */
        private void resumeRelateProcess(String tReason) {
            myLog(2, "resumeRelateProcess uid:" + uid + " |thread:" + Thread.currentThread());
            try {
                // A resume already running for this uid returns at once; that includes a resume
                // re-entered through operateNodeIfNeeded().
                if (thawing) return;
                thawing = true;
                HashSet<Integer> operatedUid = new HashSet<>();
                operateNodeIfNeeded(uid, false, tReason);
                operatedUid.add(uid);
                for (ProcessRecord app : prs.values()) {
                    if (app == null || UserHandle.isCore(app.uid)) continue;
                    synchronized(sDisplayCallbacks) {
                        IDisplayManagerCallback callBack = sDisplayCallbacks.get(app.getPid());
                        if (callBack != null) {
                            // Arms a 10 s watchdog. If the callback blocks past it, the timeout
                            // thread signals the process and 3 s later kills its group, provided
                            // the pid still maps to the uid.
                            checkTimeoutBegin(9250, app.uid, app.getPid());
                            callBack.onDisplayEvent(sLastDisplayId, sLastDisplayEvent);
                            checkTimeoutEnd(9250);
                        }
                    }

                    if (app.mServices.numberOfConnections() > 0) {
                        for (int ci = 0; ci < app.mServices.numberOfConnections(); ci++) {
                            ConnectionRecord cr = app.mServices.getConnectionAt(ci);
                            if (cr != null && cr.binding != null && cr.binding.service != null
                                    && cr.binding.service.app != null && app.uid != cr.binding.service.app.uid
                                    && !operatedUid.contains(cr.binding.service.app.uid)) {
                                operateNodeIfNeeded(cr.binding.service.app.uid, false, addCauseId(tReason,
                                        "resumeRelateProcess binding service", uid));
                                operatedUid.add(cr.binding.service.app.uid);
                            }
                        }
                    }
                    if (app.mProviders.numberOfProviderConnections() > 0) {
                        for (int ci = 0; ci < app.mProviders.numberOfProviderConnections(); ci++) {
                            ContentProviderConnection cc = app.mProviders.getProviderConnectionAt(ci);
                            if (cc != null && cc.provider != null && cc.provider.proc != null
                                    && cc.provider.proc.uid != app.uid
                                    && !operatedUid.contains(cc.provider.proc.uid)) {
                                operateNodeIfNeeded(cc.provider.proc.uid, false, addCauseId(tReason,
                                        "resumeRelateProcess connecting provider", uid));
                                operatedUid.add(cc.provider.proc.uid);
                            }
                        }
                    }
                    if (app.mState.getAdjSource() != null && app.mState.getAdjSource() instanceof ProcessRecord) {
                        ProcessRecord adjustApp = (ProcessRecord) app.mState.getAdjSource();
                        if (adjustApp != null && adjustApp.uid != app.uid
                                && !operatedUid.contains(adjustApp.uid)) {
                            operateNodeIfNeeded(adjustApp.uid, false, addCauseId(tReason,
                                    "resumeRelateProcess adjustApp", uid));
                            operatedUid.add(adjustApp.uid);
                        }
                    }
                }
                // Only a completed pass restores the retry budget.
                resetResumeCount();
                thawing = false;
            } catch (Exception e) {
                Slog.e("OPBF", "resumeRelateProcess uid:" + uid + " e:" + e.getMessage());
                e.printStackTrace();
                thawing = false;
                // Example: the first failure leaves 3 and queues "retry times:1" 200 ms later. At
                // most three retries follow one first failure.
                restResumeCount--;
                if (restResumeCount > 0) {
                    Message msgResume = sGeneralHandler
                            .obtainMessage(composeMsg(uid, MSG_GT_RESUME_RELATE_PROCESS), 0, 0,
                                    tReason + " retry times:"
                                            + (4 - restResumeCount));
                    sGeneralHandler.sendMessageDelayed(msgResume, 200L);
                }
            }
        }

        /**
         * When this server freezes, its third-bind clients are rechecked, since a frozen server no
         * longer blocks them. When it thaws, they are thawed as well.
         */
        private void notifyBindClientsStateChange(Boolean tFreeze, String tReason) {
            HashSet<Integer> temp = getThirdBindedClients();
            UidStateCache cache = null;
            for (int clientUid : temp) {
                cache = getSpecificUidCache(clientUid);
                if (cache != null) {
                    if (tFreeze) {
                        cache.check(addCauseId(tReason, "notifyBindClientsStateChange", uid));
                    } else {
                        cache.thawTrigger(addCauseId(tReason, "notifyBindClientsStateChange", uid));
                    }
                }
            }
        }

        /**
         * Rechecks the thawed uids recorded in uidsNeedNotify. For NOTIFY_ALL it rechecks all of
         * them and empties the set; otherwise it rechecks only tNotifyUid and removes it, if it
         * was recorded.
         */
        private void notifyStateChange(String tReason, int tNotifyUid) {
            HashSet<Integer> temp = new HashSet<>();
            synchronized (this) {
                temp.addAll(uidsNeedNotify);
                if (tNotifyUid == NOTIFY_ALL) {
                    uidsNeedNotify.clear();
                } else {
                    if (uidsNeedNotify.contains(tNotifyUid)) uidsNeedNotify.remove(tNotifyUid);
                }
            }
            if (tNotifyUid == NOTIFY_ALL) {
                UidStateCache cache = null;
                for (int iuid : temp) {
                    cache = getSpecificUidCache(iuid);
                    if (cache != null && !cache.getFreezeState()) {
                        cache.check(addCauseId(tReason, "notifyStateChange NOTIFY_ALL", uid));
                    }
                }
            } else if (temp.contains(tNotifyUid)) {
                UidStateCache cache = getSpecificUidCache(tNotifyUid);
                if (cache != null && !cache.getFreezeState()) {
                    cache.check(addCauseId(tReason, "notifyStateChange", uid));
                }
            }
        }

        /**
         * Passes this uid's new state to its isolated uids and rechecks them, so they may freeze
         * only after it does and resume when it thaws.
         */
        private void notifyIsolatedUids(boolean freeze) {
            HashSet<Integer> temp = new HashSet<>();
            synchronized (isolatedUids) {
                temp.addAll(isolatedUids);
            }
            UidStateCache cache = null;
            for (int iuid : temp) {
                cache = getSpecificUidCache(iuid);
                if (cache != null) {
                    cache.setBoundUidfreeze(freeze);
                    cache.check(addCauseId("notifyIsolatedUids boundUid " + (freeze ? "freeze" : "thawed"), uid));
                }
            }
        }

        /**
         * Called on a client cache by a server's deep walk, with the server's uid.
         */
        private void addNotifyUid(int tUid) {
            synchronized (this) {
                uidsNeedNotify.add(tUid);
            }
        }

        private void resetRetryCount() {
            synchronized (this) {
                restRetryCount = 4;
            }
        }

        private void resetResumeCount() {
            synchronized (this) {
                restResumeCount = 4;
            }
        }

        private void setImperceptible(boolean tImperceptible, String from) {
            myLog(2, "setImperceptible uid:" + uid + " to:" + tImperceptible + " from:" + from);
            synchronized (this) {
                imperceptible = tImperceptible;
            }
        }

        /**
         * The caller must hold this cache's lock. The new state is also reported to
         * OpAppRecordInjector.
         */
        private void setFreezeLocked(boolean tFreeze) {
            freeze = tFreeze;
            OpAppRecordInjector.noteFreezeStateChange(uid, tFreeze);
        }

        /**
         * Called after every freeze. Only the first call changes anything, and from then on the
         * uid may become imperceptible.
         */
        private void setFirstFrozen() {
            synchronized (this) {
                if (firstFrozen) firstFrozen = false;
            }
        }

        /**
         * Replaces all three maps, rebuilds the mirror booleans and then checks. Example: flag1
         * 0x2001 sets foreground and audio and clears the other rebuilt mirrors.
         */
        private void setFlag(long tFlag1, long tFlag2, long tFlag3) {
            synchronized (this) {
                totalStateMap1 = tFlag1;
                totalStateMap2 = tFlag2;
                totalStateMap3 = tFlag3;
                if ((totalStateMap3 & 1L) == 1L) {
                    uidActive = true;
                } else {
                    uidActive = false;
                }

                if ((totalStateMap1 & 0x2000L) == 0x2000L) {
                    audio = true;
                } else {
                    audio = false;
                }

                if ((totalStateMap1 & 0x4000L) == 0x4000L) {
                    gps = true;
                } else {
                    gps = false;
                }

                if ((totalStateMap1 & 0x10000L) == 0x10000L) {
                    download = true;
                } else {
                    download = false;
                }

                if ((totalStateMap1 & 0x20000L) == 0x20000L) {
                    trafficHigh = true;
                } else {
                    trafficHigh = false;
                }

                if ((totalStateMap1 & 0x8000L) == 0x8000L) {
                    sensor = true;
                } else {
                    sensor = false;
                }

                if ((totalStateMap1 & 1L) == 1L) {
                    foreground = true;
                } else {
                    foreground = false;
                }

                if ((totalStateMap1 & 2L) == 2L) {
                    touchWindow = true;
                } else {
                    touchWindow = false;
                }

                if ((totalStateMap1 & 4L) == 4L) {
                    important = true;
                } else {
                    important = false;
                }

                if ((totalStateMap1 & 8L) == 8L) {
                    deviceIdleWhiteList = true;
                } else {
                    deviceIdleWhiteList = false;
                }

                if ((totalStateMap1 & 0x10L) == 0x10L) {
                    freezeWhiteList = true;
                } else {
                    freezeWhiteList = false;
                }

                if ((totalStateMap1 & 0x20L) == 0x20L) {
                    performReceiveBroadcast = true;
                } else {
                    performReceiveBroadcast = false;
                }

                if ((totalStateMap1 & 0x40L) == 0x40L) {
                    bumpService = true;
                } else {
                    bumpService = false;
                }

                if ((totalStateMap1 & 0x80L) == 0x80L) {
                    foregroundSwitchProtect = true;
                } else {
                    foregroundSwitchProtect = false;
                }

                if ((totalStateMap1 & 0x100L) == 0x100L){
                    uidStateImportant = true;
                } else {
                    uidStateImportant = false;
                }

                if ((totalStateMap1 & 0x200L) == 0x200L){
                    contentNotifyResume = true;
                } else {
                    contentNotifyResume = false;
                }

                if ((totalStateMap1 & 0x400L) == 0x400L){
                    mediaProjection = true;
                } else {
                    mediaProjection = false;
                }
            }
            check("setFlag tFlag1:" + Long.toHexString(tFlag1) +
                    " tFlag2:" + Long.toHexString(tFlag2) +
                    " tFlag3:" + Long.toHexString(tFlag3));
        }

        private void setFrozenRecord(FrozenRecord tFrozenRecord) {
            synchronized (this) {
                frozenRecord = tFrozenRecord;
            }
        }

        private boolean getFreezeState() {
            synchronized (this) {
                return freeze;
            }
        }

        private boolean isFg() {
            synchronized (this) {
                return foreground;
            }
        }

        private boolean getImperceptible() {
            synchronized (this) {
                return imperceptible;
            }
        }

        /**
         * Queues a resume if the uid is frozen and no force flag holds it, then runs check().
         */
        private void thawTrigger(String tReason) {
            thawTrigger(tReason, true);
        }

        private void thawTrigger(String tReason, boolean tIsCheck) {
            synchronized (this) {
                if (!sEnable) return;
                // The resume message is queued before check(), so a thaw is already pending when
                // the judgment runs.
                if (getFreezeState() && !sForceFrozen) {
                    sendMessageForResume(uid, tReason);
                }
            }
            if (tIsCheck) {
                check(tReason);
            }
        }

        /**
         * Coming to the front sets the foreground and switch-protect bits and cancels the pending
         * protect timeout. Leaving clears only the foreground bit and restarts that timeout.
         * Example with 15 s: after leaving at t=0, protect drops at 15 s unless the uid returns
         * first.
         */
        private void setForeground(boolean tFront) {
            synchronized (this) {
                foreground = tFront;
                if (tFront) {
                    totalStateMap1 = (totalStateMap1 | 1L);
                    totalStateMap1 = (totalStateMap1 | 0x80L);
                    foregroundSwitchProtect = true;
                    removeMessageForegroundSwitchProtect(uid);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~1L));
                    sendMessageForegroundSwitchProtect(uid);
                }
            }

            if (tFront) {
                if (getImperceptible()) {
                    setImperceptible(false, "uid setForeground");
                    sendMessageForImperceptibleChange(uid, false,"uid setForeground");
                }
                // The general thread then lifts alarm and wakelock blocks and re-evaluates the
                // wifi lock.
                sendMessageForSwitchtoFg(uid);
            }

            check("foreground package change tFront:" + tFront);

        }

        /**
         * Runs when the protect timeout expires. The wifi lock is re-evaluated after check(),
         * because protect was one of the bits that lifted its restriction.
         */
        private void removeForegroundSwitchProtect() {
            synchronized (this) {
                foregroundSwitchProtect = false;
                totalStateMap1 = (totalStateMap1 & (~0x80L));
            }
            check("remove foreground switch protection");
            ifNeedChangeWifiLockResState("FOREGROUND_SWITCH_PROTECT", false);
        }

        /**
         * Example: an entry written at index 22 goes into slot 22, and index wraps to 0.
         */
        private void setLastReason(String tReason) {
            synchronized (this) {
                String time = mFormat.format(System.currentTimeMillis());
                lastReason = "Time:" + time + " Reason:" + tReason;
                if (sRecordReason) {
                    String reason = "index:" + index + " Time:" + time + " Reason:" + tReason + " freeze:" + freeze;
                    lastReasons[index] = reason;
                    index++;
                    index %= 23;
                }
            }
        }

        private void setDeviceIdleWhiteList(boolean tWhitelist) {
            synchronized (this) {
                deviceIdleWhiteList = tWhitelist;
                if (tWhitelist) {
                    totalStateMap1 = (totalStateMap1 | 8L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~8L));
                }
            }
            check("deviceIdle whitelist uid change tWhitelist:" + tWhitelist);
        }

        private void setFreezeWhiteList(boolean tWhitelist) {
            synchronized (this) {
                freezeWhiteList = tWhitelist;
                if (tWhitelist) {
                    totalStateMap1 = (totalStateMap1 | 0x10L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x10L));
                }
            }
            check("freezeWhiteList whitelist uid change tWhitelist:" + tWhitelist);
        }

        /**
         * Audio also clears the imperceptible mark, and the general thread lifts the wakelock
         * block and re-evaluates the wifi lock.
         */
        private void setAudioHold(boolean tHold) {
            synchronized (this) {
                audio = tHold;
                if (tHold) {
                    totalStateMap1 = (totalStateMap1 | 0x2000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x2000L));
                }
            }

            if (tHold) {
                if (getImperceptible()) {
                    setImperceptible(false, "audio event tHold: true");
                    sendMessageForImperceptibleChange(uid, false, "audio event tHold: true");
                }
                sendMessageForHoldAudio(uid);
            }

            check("audio event tHold:" + tHold);
        }

        private void setGpsHold(boolean tHold) {
            synchronized (this) {
                gps = tHold;
                if (tHold) {
                    totalStateMap1 = (totalStateMap1 | 0x4000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x4000L));
                }
            }
            check("gps event tHold:" + tHold);
        }

        /**
         * Traffic becomes the DOWNLOAD bit only while the process state is 4 or lower. Otherwise
         * it is only remembered, and setProcessState() converts it when the state drops to 4 or
         * lower. Only a real bit change posts a wifi-lock update and a check.
         */
        private void setTrafficStart(boolean tStart) {
            boolean change = false;
            synchronized (this) {
                traffic = tStart;
                if (processState <= 4) {
                    if (tStart && !download) {
                        totalStateMap1 = (totalStateMap1 | 0x10000L);
                        download = true;
                        change = true;
                    } else if (!tStart && download) {
                        totalStateMap1 = (totalStateMap1 & (~0x10000L));
                        download = false;
                        change = true;
                    }
                }
            }

            if (change) {
                sendMessageForTrafficChange(uid, tStart);
                check("traffic event tStart:" + tStart + " download:" + download);
            }
        }

        /**
         * Unlike plain traffic, high traffic sets its bit at any process state and always posts a
         * wifi-lock update.
         */
        private void setTrafficHighStart(boolean tStart) {
            synchronized (this) {
                trafficHigh = tStart;
                if (tStart) {
                    totalStateMap1 = (totalStateMap1 | 0x20000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x20000L));
                }
            }
            sendMessageForTrafficHighChange(uid, tStart);
            check("trafficHigh event tStart:" + tStart);
        }

        private void setSensorHold(boolean tHold) {
            synchronized (this) {
                sensor = tHold;
                if (tHold) {
                    totalStateMap1 = (totalStateMap1 | 0x8000L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~0x8000L));
                }
            }
            check("sensor event tHold:" + tHold);
        }

        /**
         * The bit follows whether any pid is still receiving. Repeated starts for one pid count
         * once, and one finish clears that pid.
         */
        private void performReceiveBroadcast(int tPid, boolean tFinish, String tReason) {
            synchronized (this) {
                if (tFinish) {
                    performingBroadcastPids.remove(tPid);
                } else {
                    performingBroadcastPids.add(tPid);
                }
                if (performingBroadcastPids.size() != 0) {
                    if (!performReceiveBroadcast) {
                        performReceiveBroadcast = true;
                        totalStateMap1 = (totalStateMap1 | 0x20L);
                    }
                } else {
                    if (performReceiveBroadcast) {
                        performReceiveBroadcast = false;
                        totalStateMap1 = (totalStateMap1 & (~0x20L));
                    }
                }
            }
            check(tReason);
        }

        /**
         * Same pid set logic as broadcasts. tDone true removes the pid.
         */
        private void bumpService(int tPid, boolean tDone, String tReason) {
            synchronized (this) {
                if (tDone) {
                    bumpServicePids.remove(tPid);
                } else {
                    bumpServicePids.add(tPid);
                }
                if (bumpServicePids.size() != 0) {
                    if (!bumpService) {
                        bumpService = true;
                        totalStateMap1 = (totalStateMap1 | 0x40L);
                    }
                } else {
                    if (bumpService) {
                        bumpService = false;
                        totalStateMap1 = (totalStateMap1 & (~0x40L));
                    }
                }
            }
            check(tReason);
        }

        /**
         * The bit stays set while any virtual device id is recorded. Removing an unknown id
         * changes nothing.
         */
        private void virtualDeviceChange(boolean tAdd, String tUniqueId, String tReason) {
            synchronized (this) {
                if (tAdd) {
                    virtualDevices.add(tUniqueId);
                } else {
                    virtualDevices.remove(tUniqueId);
                }
                if (virtualDevices.size() != 0) {
                    if (!holdVirtualDevice) {
                        holdVirtualDevice = true;
                        totalStateMap1 = (totalStateMap1 | 0x800L);
                    }
                } else {
                    if (holdVirtualDevice) {
                        holdVirtualDevice = false;
                        totalStateMap1 = (totalStateMap1 & (~0x800L));
                    }
                }
            }
            check(tReason);
        }

        /**
         * Counts connections per client uid; the bit stays set while any client has a positive
         * count. Example: two increments and one decrement for one client leave a count of 1 and
         * the bit set. A decrement for an unknown client changes nothing.
         */
        private void importantProviderChange(boolean tInc, int tClientUid, String tReason) {
            synchronized (this) {
                int count = providers.containsKey(tClientUid) ? providers.get(tClientUid) : 0;
                if (tInc) {
                    providers.put(tClientUid, count + 1);
                } else if (count - 1 > 0) {
                    providers.put(tClientUid, count - 1);
                } else if (count - 1 == 0) {
                    providers.remove(tClientUid);
                }
                if (providers.size() != 0) {
                    if (!holdImportantProvider) {
                        holdImportantProvider = true;
                        totalStateMap1 = (totalStateMap1 | 0x1000L);
                    }
                } else {
                    if (holdImportantProvider) {
                        holdImportantProvider = false;
                        totalStateMap1 = (totalStateMap1 & (~0x1000L));
                    }
                }
            }
            check(tReason);
        }

        private void setImportant(boolean tImportant) {
            synchronized (this) {
                important = tImportant;
                if (tImportant) {
                    totalStateMap1 = (totalStateMap1 | 4L);
                } else {
                    totalStateMap1 = (totalStateMap1 & (~4L));
                }
            }
            check("important uid change tImportant:" + tImportant);
        }

        /**
         * Touch window, uid active, content notify and media projection each set or clear one bit
         * and always check, even when the value did not change.
         */
        private void setTouchWindow(boolean tAdd) {
            synchronized (this) {
                touchWindow = tAdd;
                if (tAdd) {
                    totalStateMap1 |= ((long) 1 << 1);
                } else {
                    totalStateMap1 &= ~((long) 1 << 1);
                }
            }
            check(new StringBuilder().append("touchWindow change tAdd:").append(tAdd).toString());
        }

        private void setUidActive(boolean tActive) {
            synchronized(this) {
                uidActive = tActive;
                if (tActive) {
                    totalStateMap3 |= ((long) 1 << 0);
                } else {
                    totalStateMap3 &= ~((long) 1 << 0);
                }
            }
            check(new StringBuilder().append("uid active tActive:").append(tActive).toString());
        }

        private void setContentNotifyResumeFlag(boolean tStart) {
            synchronized (this) {
                contentNotifyResume = tStart;
                if (tStart) {
                    totalStateMap1 |= ((long) 1 << 9);
                } else {
                    totalStateMap1 &= ~((long) 1 << 9);
                }
            }
            check(new StringBuilder().append("uid content notify resume tStart:")
                    .append(tStart).toString());
        }

        private void setMediaProjection(boolean tStart) {
            synchronized(this) {
                mediaProjection = tStart;
                if (tStart) {
                    totalStateMap1 |= ((long) 1 << 10);
                } else {
                    totalStateMap1 &= ~((long) 1 << 10);
                }
            }
            check(new StringBuilder().append("uid mediaProjection tStart:").append(tStart).toString());
        }

        /**
         * A repeated state is ignored. Example with a cut of 5: state 3 sets UID_STATE_IMPORTANT
         * and state 10 clears it. Crossing 4 moves a remembered traffic flag into or out of the
         * DOWNLOAD bit. Each kind of change runs its own check.
         */
        private void setProcessState(int tProcessState) {
            boolean changA = false;
            boolean changB = false;
            synchronized(this ) {
                if (processState != tProcessState) {
                    processState = tProcessState;
                    if (processState <= sUidStateCut) {
                        if (!uidStateImportant) {
                            uidStateImportant = true;
                            totalStateMap1 |= ((long) 1 << 8);
                            changA = true;
                        }
                    } else {
                        if (uidStateImportant) {
                            uidStateImportant = false;
                            totalStateMap1 &= ~((long) 1 << 8);
                            changA = true;
                        }
                    }
                    if (processState <= 4) {
                        if (traffic && !download) {
                            totalStateMap1 |= ((long) 1 << 16);
                            download = true;
                            changB = true;
                        }
                    } else {
                        if (traffic && download) {
                            totalStateMap1 &= ~((long) 1 << 16);
                            download = false;
                            changB = true;
                        }
                    }
                }
            }
            if (changA) {
                check(new StringBuilder().append("process state change tProcessState:").append(tProcessState).toString());
            }
            if (changB) {
                check(new StringBuilder().append("process state change tProcessState:").append(tProcessState)
                .append(" traffic:").append(traffic).append(" download:").append(download).toString());
            }
        }

        /**
         * Forgets the pid and drops the broadcast and service bits once their pid sets are empty.
         * Returns true when no ProcessRecord remains; emptiness is judged by prs, which addProc()
         * fills, not by pids.
         */
        private boolean removePid(int tPid, String tReason) {
            boolean ret = false;
            synchronized(this ) {
                pids.remove(Integer.valueOf(tPid));
                prs.remove(Integer.valueOf(tPid));
                performingBroadcastPids.remove(Integer.valueOf(tPid));
                if(performingBroadcastPids.size() == 0) {
                    performReceiveBroadcast = false;
                    totalStateMap1 &= ~((long) 1 << 5);
                }
                bumpServicePids.remove(Integer.valueOf(tPid));
                if(bumpServicePids.size() == 0) {
                    bumpService = false;
                    totalStateMap1 &= ~((long) 1 << 6);
                }
                ret = prs.size() == 0;
            }
            if (!ret) {
                check(tReason);
            } else {
                // With no process left, the open record closes as DEAD and a copy goes to
                // mTopHolder, and no check runs.
                if (sStatistics && (frozenRecord != null) && (frozenRecord.operated == 0)) {
                    frozenRecord.operated(2);
                    mTopHolder.insert(new FrozenRecord(frozenRecord));
                }
                if (sDebugFrozenHistory && (frozenHistory != null)) {
                    frozenHistory.dump();
                    frozenHistory.clear();
                }
            }
            return ret;
        }

        private void addPid(int tPid) {
            synchronized(this ) {
                pids.add(Integer.valueOf(tPid));
            }
        }

        /**
         * A null app is ignored, so that pid is not counted when removePid() judges emptiness.
         */
        private void addProc(int tPid, ProcessRecord tApp) {
            synchronized(this ) {
                if (tApp != null) {
                    prs.put(Integer.valueOf(tPid), tApp);
                }
            }
        }

        /**
         * Keeps the record and history names in step with the cache.
         */
        private void setPackageName(String tName) {
            synchronized(this ) {
                packageName = tName;
                if (frozenRecord != null) {
                    frozenRecord.setPkgName(tName);
                }
                if(frozenHistory != null) {
                    frozenHistory.setPackageName(tName);
                }
            }
        }

        private void setSystemFlag(boolean tFlag) {
            synchronized(this ) {
                systemFlag = tFlag;
            }
        }

        private void setIsolated(boolean tIsIsolated) {
            synchronized(this ) {
                isolated = tIsIsolated;
            }
        }

        private boolean isIsolated() {
            synchronized(this ) {
                return isolated;
            }
        }

        private void setBoundUid(int tBoundUid) {
            synchronized(this ) {
                boundUid = tBoundUid;
            }
        }

        private int getBoundUid() {
            synchronized(this ) {
                return boundUid;
            }
        }

        /**
         * Written by the bound uid through notifyIsolatedUids() and by handleStartProcess().
         */
        private void setBoundUidfreeze(boolean tFreeze) {
            synchronized(this ) {
                boundUidfreeze = tFreeze;
            }
        }

        /**
         * Uses the set's own lock, separate from the cache lock, because notifyIsolatedUids()
         * copies it without holding the cache lock.
         */
        private void addIsolatedUid(int tIsolatedUid) {
            synchronized(isolatedUids ) {
                isolatedUids.add(tIsolatedUid);
            }
        }

        private void removeIsolatedUid(int tIsolatedUid) {
            synchronized(isolatedUids ) {
                isolatedUids.remove(tIsolatedUid);
            }
        }

        private void dumpCache(boolean tDetail) {
            dumpCache(tDetail, "dumpCache");
        }

        /**
         * Logs the cache under its lock; detail adds timestamps, mirrors, pid sets and link sets.
         * For an isolated uid it also prints the bound uid's freeze state.
         */
        private void dumpCache(boolean tDetail, String tag) {
            synchronized(this ) {
                myLog(1,"# " + tag + " # " +"uid = " + uid + " dump begin--------------------");
                myLog(1,"# " + tag + " # " +"packageName = " + packageName);
                myLog(1,"# " + tag + " # " +"systemFlag = " + systemFlag);
                myLog(1,"# " + tag + " # " +"isolated = " + isolated);
                if(isolated) {
                    myLog(1,"# " + tag + " # " +"boundUid = " + boundUid);
                    UidStateCache tCache = getSpecificUidCache(boundUid);
                    if(tCache != null) {
                        myLog(1,"# " + tag + " # " +"boundUid isFreeze = " + tCache.getFreezeState());
                    }
                }
                myLog(1,"# " + tag + " # " +"freeze = " + freeze);
                myLog(1,"# " + tag + " # " +"imperceptible = " + imperceptible);
                myLog(1,"# " + tag + " # " +"totalStateMap1 = " + Long.toHexString(totalStateMap1));
                if(sIsHydrogenVersion) {
                    myLog(1,"# " + tag + " # " +"totalStateMap2 = " + Long.toHexString(totalStateMap2));
                } else {
                    myLog(1,"# " + tag + " # " +"totalStateMap3 = " + Long.toHexString(totalStateMap3));
                }
                myLog(1,"# " + tag + " # " +"deepBlockPoint = " + deepBlockPoint);
                myLog(1,"# " + tag + " # " +"blockClientUid = " + blockClientUid);
                myLog(1,"# " + tag + " # " +"blockBindedUid = " + blockBindedUid);
                if(tDetail) {
                    myLog(1,"# " + tag + " # " +"birthTime = " + birthTime);
                    myLog(1,"# " + tag + " # " +"lastReason = " + lastReason);
                    myLog(1,"# " + tag + " # " +"processState = " + processState);
                    myLog(1,"# " + tag + " # " +"uidActive = " + uidActive);
                    myLog(1,"# " + tag + " # " +"foreground = " + foreground);
                    myLog(1,"# " + tag + " # " +"uidStateImportant = " + uidStateImportant);
                    myLog(1,"# " + tag + " # " +"foregroundSwitchProtect = " + foregroundSwitchProtect);
                    myLog(1,"# " + tag + " # " +"contentNotifyResume = " + contentNotifyResume);
                    myLog(1,"# " + tag + " # " +"audio = " + audio);
                    myLog(1,"# " + tag + " # " +"gps = " + gps);
                    myLog(1,"# " + tag + " # " +"download = " + download + " traffic = " + traffic);
                    myLog(1,"# " + tag + " # " +"trafficHigh = " + trafficHigh);
                    myLog(1,"# " + tag + " # " +"sensor = " + sensor);
                    myLog(1,"# " + tag + " # " +"touchWindow = " + touchWindow);
                    myLog(1,"# " + tag + " # " +"mediaProjection = " + mediaProjection);
                    myLog(1,"# " + tag + " # " +"important = " + important);
                    myLog(1,"# " + tag + " # " +"pids = " + pids);
                    myLog(1,"# " + tag + " # " +"prs = " + prs);
                    myLog(1,"# " + tag + " # " +"bumpService = " + bumpService);
                    myLog(1,"# " + tag + " # " +"bumpServicePids = " + bumpServicePids);
                    myLog(1,"# " + tag + " # " +"performReceiveBroadcast = " + performReceiveBroadcast);
                    myLog(1,"# " + tag + " # " +"performingBroadcastPids = " + performingBroadcastPids);
                    myLog(1,"# " + tag + " # " +"deviceIdleWhiteList = " + deviceIdleWhiteList);
                    myLog(1,"# " + tag + " # " +"freezeWhiteList = " + freezeWhiteList + " isContainInWhiteList = " + mLastFreezeWhiteList.contains(packageName));
                    myLog(1,"# " + tag + " # " +"isOptApp = " + mLastOptAppListUids.contains(Integer.valueOf(uid)));
                    myLog(1,"# " + tag + " # " +"uidsNeedNotify = " + uidsNeedNotify);
                    myLog(1,"# " + tag + " # " +"isolatedUids = " + isolatedUids);
                    myLog(1,"# " + tag + " # " +"holdVirtualDevice = " + holdVirtualDevice);
                    myLog(1,"# " + tag + " # " +"virtualDevices = " + virtualDevices);
                    myLog(1,"# " + tag + " # " +"holdImportantProvider = " + holdImportantProvider);
                    myLog(1,"# " + tag + " # " +"providers = " + providers);
                    myLog(1,"# " + tag + " # " +"thirdBindedClients = " + thirdBindedClients);
                    myLog(1,"# " + tag + " # " +"thirdBindedServers = " + thirdBindedServers);
                    myLog(1,"# " + tag + " # " +"firstFrozen = " + firstFrozen);
                }
                myLog(1,"# " + tag + " # " +"uid = " + uid + " dump end----------------------");
            }
        }
}
    // ------------------------------------------------------------------------
    // ANDROID SYSTEM LISTENER
    // ------------------------------------------------------------------------

    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        /**
         * Registered only by the first MSG_GT_ONLINECONFIG message. A change to the switch re-runs
         * updateEnable() on the handler passed in, which is the general thread.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri, int userId) {
            super.onChange(selfChange, uri, userId);
            if (sInstance == null) {
                return;
            }
            if(uri != null) {
                myLog(4,"event SettingsObserver onChange uri:"+uri.getPath()+" |userId:"+userId);
                if (uri.equals(Settings.Secure.getUriFor("oneplus_opbf_switch"))) {
                    myLog(4,"event SettingsObserver SETTING_SWITCH onChange to:"
                            + Settings.Secure.getInt(mResolver, "oneplus_opbf_switch", 1));
                    sInstance.updateEnable();
                }
            }
        }
    }

    /**
     * Turns whitelist and opt-list broadcasts into general-thread messages, so the lists are
     * re-read there.
     */
    private final BroadcastReceiver mPowerSaveWhitelistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sInstance == null) {
                return;
            }
            myLog(4,"event mPowerSaveWhitelistReceiver onReceive");
            String action = intent.getAction();
            if (PowerManager.ACTION_POWER_SAVE_WHITELIST_CHANGED.equals(action)) {
                sInstance.sendMessageForWhiteListChange();
            } else if("smart_power_control_changed".equals(action)) {
                sInstance.sendMessageForOptAppListChange();
            }
        }
    };

    /**
     * Active and idle toggle the UID_ACTIVE bit and state changes feed setProcessState(), all on
     * the observer's thread. Gone is posted to the general thread, which thaws the uid and drops
     * its cache.
     */
    private IUidObserver mUidObserver = new IUidObserver.Stub() {
        @Override
        public void onUidActive(int uid) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidActive uid:"+uid);
                sInstance.handleUidActive(uid, true);
            }
        }

        @Override
        public void onUidCachedChanged(int uid, boolean cached)
                throws RemoteException {

        }

        @Override
        public void onUidProcAdjChanged(int uid, int adj) {
        }

        @Override
        public void onUidGone(int uid, boolean disabled) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidGone uid:"+uid
                        +" |disabled:"+disabled);
                sInstance.sendMessageForUidGone(uid);
            }
        }

        @Override
        public void onUidIdle(int uid, boolean disabled) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidIdle uid:"+uid
                        +" |disabled:"+disabled);
                sInstance.handleUidActive(uid, false);
            }
        }

        @Override
        public void onUidStateChanged(int uid, int procState, long procStateSeq,
                                      int capability) throws RemoteException {
            if (sInstance == null) {
                return;
            }
            if (isCareUid(uid)) {
                myLog(4,"event onUidStateChanged uid:"+uid
                        +" |procState:"+procState);
                sInstance.handleUidStateChange(uid, procState);
            }
        }
    };

    /**
     * Only logs a death. Cache cleanup comes through removeProc().
     */
    private IProcessObserver mProcessObserver = new IProcessObserver.Stub() {
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) { }
        public void onProcessDied(int pid, int uid) throws RemoteException {
            if(sInstance == null) return;
            
            if(isCareUid(uid)){
                myLog(4, "event onProcessDied uid:" + uid + " |pid:" + pid);
            }
        }
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) { }
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) { }
    };

    /**
     * Message kinds for the general thread. composeMsg() combines each kind with a uid, so every
     * uid has its own code per kind, and kinds must stay below 100.
     */
    private static final int MSG_GT_ONLINECONFIG = 1;
    private static final int MSG_GT_DELAY_FREEZE = 2;
    private static final int MSG_GT_DISABLE = 3;
    private static final int MSG_GT_ENABLE = 4;
    private static final int MSG_GT_UID_GONE = 5;
    private static final int MSG_GT_WHITELIST_CHANGE = 6;
    private static final int MSG_GT_IMPORTANT_CHANGE = 7;
    private static final int MSG_GT_PERMREQUEST_DEC = 8;
    private static final int MSG_GT_CONNECTION_REMOVE = 9;
    private static final int MSG_GT_RESUME_RELATE_PROCESS = 10;
    private static final int MSG_GT_REMOVE_SPECIFIC_UID = 11;
    private static final int MSG_GT_START_PROCESS = 12;
    private static final int MSG_GT_FOREGROUND_SWITCH_PROTECT = 13;
    private static final int MSG_GT_OPT_APPLIST_CHANGE = 14;
    private static final int MSG_GT_IMPERCEPTIBLE_CHANGE = 15;
    private static final int MSG_GT_CHECK_RESTRICT_FG_SER = 16;
    private static final int MSG_GT_BINDSERVERLOCKED = 17;
    private static final int MSG_GT_SWITCH_TO_FG = 18;
    private static final int MSG_GT_HOLD_AUDIO = 19;
    private static final int MSG_GT_TRAFFIC_CHANGE = 20;
    private static final int MSG_GT_TRAFFIC_HIGH_CHANGE = 21;
    private static final int MSG_GT_SCREEN_STATE_CHANGE = 22;

    /**
     * Event kinds for computeUidChange(). Only IMPORTANT uses exact uids; the others are treated
     * as app ids and applied in every user.
     */
    private static final int IMPORTANT_UIDS_CHANGE_EVENT = 1;
    private static final int DEVICEIDLE_WHITELIST_UIDS_CHANGE_EVENT = 2;
    private static final int FREEZE_WHITELIST_UIDS_CHANGE_EVENT = 3;
    private static final int OPT_APPLIST_UIDS_CHANGE_EVENT = 4;


    /***************************************************************************
     *   API AREA
     **************************************************************************/
    //Start FrontPackageListener
    @Override
    public void frontPackageChanged(String packageName, int uid, int pid,
              String last, int lastUid, int lastPid){
        if(sInstance == null) return;

        // A switch within one uid is ignored. Otherwise the new uid gains the foreground bit, the
        // old one loses it, and the new uid's stop-service counts are cleared.
        if(uid != lastUid) {
            myLog(4, "event frontPackageChanged packageName:" + packageName 
                                           + " |uid:" + uid + " |luid:" + lastUid);
            sInstance.handleFrontPackageChange(uid, lastUid);
            clearResStopServiceCacheForUid(uid, packageName);
        }        
    }
    //Finish FrontPackageListener
    
    //Start TouchWindowForUidListener
    @Override
    public void appTouchWindowChanged(int uid, String pkgName, boolean touchable) {
        if(sInstance == null) return;

        // Touch windows are tracked only for app and isolated uids.
        if(!isCareUid(uid)) return;
        myLog(4, "event appTouchWindowChanged uid:" + uid + " |pkgName:" + pkgName
                 + " |showing:" + touchable);
        sInstance.handleTouchWindowChange(uid, touchable);
    }
    //Finish TouchWindowForUidListener

    public static void triggerResume(int uid, String reason) {
        // Thaw hook for other components. It is ignored while the feature is off.
        if(sInstance == null) return;

        if(!sEnable) return;
        if(isCareUid(uid)) {
            myLog(4, "event triggerResume uid:" + uid + " |reason:" + reason);
            sInstance.handleTriggerResume(uid, reason);
        }
    }

    public static final String REASON_DEFAULT = "Default";
    public static final String REASON_ASYNC_BINDER = "AsyncBinder";
    public static final String REASON_SYNC_BINDER = "SyncBinder";
    public static final String REASON_SIGNAL = "Signal";
    public static final String REASON_TRANSACTION_BINDER = "TransBinder";
    public static final String REASON_PACKET = "Packet";
    /**
     * Entry point for kernel or native events. Types 1 to 4 and unknown types all thaw the calling
     * uid. Type 0 goes through only for a cached, frozen uid, or when data is free_buffer_full.
     * The data value disablehans turns the native hook off through a system property and returns.
     */
    public static void triggerForKernel(int type, int callingPid, int callingUid, String data, int code) {
        if(sInstance == null) return;

        if(!sEnable) return;
        if("disablehans".equals(data)){
            SystemProperties.set("sys.hans.enable","false");
            return;
        }

        boolean trigger = true;
        String reason = "";
        switch (type) {
            case 0:
                reason = REASON_ASYNC_BINDER;    

                // an async binder call only resumes a uid that is known and frozen,
                // unless the binder buffer is full
                if(!"free_buffer_full".equals(data)){
                    UidStateCache resume = sInstance.getSpecificUidCache(callingUid);
                    if(resume == null || !resume.getFreezeState()){
                        trigger = false;
                    }
                }                
                break;
            case 1:
                trigger = true;
                reason = REASON_SYNC_BINDER;
                break;
            case 2:
                trigger = true;
                reason = REASON_TRANSACTION_BINDER;
                break;
            case 3:
                trigger = true;
                reason = REASON_SIGNAL;
                break;
            case 4:
                trigger = true;
                reason = REASON_PACKET;
                break;
            default:
                reason = REASON_DEFAULT;
                break;
        }

        // handleTriggerResume() still needs a cache; for an uncached uid nothing happens.
        if(trigger) {
            myLog(4, "event triggerForKernel uid:" + callingUid + " |reason:" + reason
                                            + " |callerPid:" + callingPid + " |rpcName:" + data
                                            + " |rpcCode:" + code + " |type:" + type);
            if(isCareUid(callingUid)) {
                sInstance.handleTriggerResume(callingUid, reason);
            }
        }
    }

    //Start permssion event
    public static void permRequestDecEvent(int uid){
        if(sInstance == null) return;

        // A finished permission request may remove the permission block, so the uid is rechecked
        // on the general thread.
        if(isCareUid(uid)) {
            myLog(4, "event permRequestDecEvent uid:" + uid);
            sInstance.sendMessageForPermRequestDec(uid);
        }
    }
    //Finish permssion event

    //Start important event
    public static void importantUidChangeEvent(HashSet<Integer> uids) {
        if(sInstance == null) return;

        myLog(4, "event importantUidChangeEvent");
        sInstance.sendMessageForImportantUidChange(uids);
    }
    //Finish important event

    //Start ams event
    public static void startProcessEvent(ProcessRecord app, int pid){
        // Records the pid for every app, cared for or not, so timeout kills can verify the pid. A
        // pid of 0 or less creates no cache.
        if(app == null || app.info == null) return;

        if(sInstance == null) return;
        // The map is updated before the uid filter because killBlockProcess() looks up pids of any
        // uid.
        sInstance.updatePidToUidMap(app.uid, pid, true);

        if(isCareUid(app.uid)) {
            boolean isSystem =  isSystem(app.info.flags);
            myLog(4, "event startProcessEvent appUid:" + app.uid
                                            + " |pid:" + pid
                                            + " |packageName:" + app.info.packageName
                                            + " |systemFlag:" + isSystem
                                            + " |app.info.uid:" + app.uid
                                            + " |isolated:" + app.isolated);

            if(pid > 0) {
                sInstance.handleStartProcess(app.uid, pid, app.info.packageName,
                                        isSystem, app.info.uid, app.isolated, app.processName);
            }
        }
    }

    /**
     * Registers a ProcessRecord, which deep checks and resumeRelateProcess() walk.
     */
    public static void addProc(int uid, int pid, ProcessRecord app){
        if(sInstance == null) return;

        sInstance.updatePidToUidMap(uid, pid, true);        
        if(isCareUid(uid)) {           
            myLog(4, "event addProc uid:" + uid + " |pid:" + pid);

            sInstance.handleAddProc(uid, pid, app);
        }
    }

    /**
     * Drops the pid mapping, then thaws and rechecks the uid, or removes its cache when no process
     * remains.
     */
    public static void removeProc(int uid, int pid){
        if(sInstance == null) return;

        sInstance.updatePidToUidMap(uid, pid, false);        
        if(isCareUid(uid)) {
            myLog(4, "event removeProc uid:" + uid + " |pid:" + pid);
            sInstance.handleProcessDied(uid, pid, "process died");
        }
    }
    
    /**
     * Connections within one uid are ignored. For others, the client's recorded server is
     * rechecked on the general thread.
     */
    public static void clientConnectionRemoveEvent(int provider, int clientUid){
        if(provider == clientUid) return;

        if(sInstance == null) return;

        if(isCareUid(provider)) {
            myLog(4, "event clientConnectionRemoveEvent provider:" + provider
                                         + " |clientUid:" + clientUid);
            sInstance.sendMessageForConnRemove(provider, clientUid);
        }
    }

    public static void audioEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event audioEvent uid:" + uid + " |hold:" + holding);
            sInstance.handleAudioEvent(uid, holding);
        }
    }

    public static void trafficEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event trafficEvent uid:" + uid + " |start:" + holding);
            sInstance.handleTrafficEvent(uid, holding);
        }
    }

    public static void trafficHighEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event handleTrafficHighEvent uid:" + uid + " |start:" + holding);
            sInstance.handleTrafficHighEvent(uid, holding);
        }
    }

    public static void gpsEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event gpsEvent uid:" + uid + " |hold:" + holding);
            sInstance.handleGpsEvent(uid, holding);
        }
    }

    public static void sensorEvent(int uid, boolean holding) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event sensorEvent uid:" + uid + " |hold:" + holding);
            sInstance.handleSensorEvent(uid, holding);
        }
    }

    public static void mediaProjectionEvent(int uid, boolean on) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event mediaProjectionEvent uid:" + uid + " |start:" + on);
            sInstance.handleMediaProjectionEvent(uid, on);
        }
    }

    public static void virtualDeviceChangeEvent(int uid, boolean on, final String uniqueId) {
        if(sInstance == null) return;

        if(isCareUid(uid)){
            myLog(4, "event virtualDeviceChangeEvent uid:" + uid + " |add:" + on
                                            + " |uniqueId:" + uniqueId);
            String reason = "virtualDeviceChange add:" + on + " uniqueId:" + uniqueId;
            sInstance.handleVirtualDeviceChangeEvent(uid, on, uniqueId, reason);
        }
    }

    /**
     * A core or system client counts as a lasting hold on the provider. Any other client only
     * thaws the provider once.
     */
    public static void importantProviderChangeEvent(int provider, boolean isAdd, ProcessRecord client){
        if(sInstance == null) return;

        if(isCareUid(provider)){
            myLog(4, "event importantProviderChangeEvent uid:" + provider
                                        + " |inc:" + isAdd
                                        + " |clientUid:" + client.uid
                                        + " |clientName:" + client.processName);
            boolean clientIsCore = UserHandle.isCore(client.uid) || (client.info != null && isSystem(client.info.flags));
            String reason = "importantProviderChangeEvent inc:" + isAdd + " provider:" + provider
                              + " client:" + client.uid + " clientP:" + client.processName 
                              + " clientIsCore:" + clientIsCore;
            if(clientIsCore) {
                sInstance.handleImportantProviderChangeEvent(provider, isAdd, client.uid, reason);
            } else {
                sInstance.handleTriggerResume(provider, reason);
            }
        }
    }

    /**
     * Tracks only binds whose action is on the special list and that cross packages. The caller
     * becomes a third-bind client of the service's package, so the caller cannot freeze while that
     * package's cache is thawed.
     */
    public static void bindServiceLockedEvent(ProcessRecord app, Intent intent, 
                                        ServiceRecord s, String callingPackage) {
        if(sInstance == null) return;

        String action = intent.getAction();
        if(sInstance.mSpecialThirdBindActionList.contains(action)) {           
            String calling = null;
            if(s != null && s.name != null) {
                calling = s.name.getPackageName(); 
            }
            if(calling == null) return;
            
            String pkgName = null;
            if(app != null && app.info != null) {
                pkgName = app.info.packageName;
            } else if(callingPackage != null) {
                pkgName = callingPackage;
            }
            myLog(4, "event bindServiceLocked callerPkg:" + pkgName
                                            + " |calling:" + calling
                                            + " |intent:" + intent);
            // The caller needs a ProcessRecord for its uid; a bind reported only by callingPackage
            // is logged and not recorded.
            if(app != null && pkgName != null && calling != null && !pkgName.equals(calling)) {
                int callerUid = app.uid;
                int calleeUid = sInstance.getPackageUidByName(calling);
                String reason = "bindServiceLocked callerUid:" + callerUid + " calleeUid:" + calleeUid
                                       + " intent:" + intent;

                if(isCareUid(callerUid)) {
                    synchronized (sInstance.mThirdBindClients) {
                        sInstance.mThirdBindClients.add(callerUid);
                    }
                    sInstance.sendMessageForBindServiceLocked(callerUid, calleeUid, reason);
                }
            }
       }
    }
    //Finish ams event

    //Start am event
    public static void receiveBroadcastEvent(int uid, int pid, boolean performReceive, boolean hasTimeout, Intent intent) {
        // With hasTimeout, performReceive true marks the end of a receive and false its start, so
        // the broadcast bit covers the span between them. A receive without a timeout only thaws
        // the uid.
        if(sInstance == null) return;

        Trace.traceBegin(8L, "receiveBroadcastEvent");
        String action = "";
        if(intent != null) {
            action = intent.getAction();
        }

        if(isCareUid(uid)) {
            myLog(4, "event receiveBroadcastEvent uid:" + uid
                                            + " |pid:" + pid
                                            + " |finish:" + performReceive
                                            + " |hasTimeout:" + hasTimeout
                                            + " |action:" + action);
            if(hasTimeout) { 
                String reason = performReceive ? "finish perform" : "start perform";
                reason += " hasTimeout broadcast for action = " + action;
                sInstance.handleReceiveBroadcast(uid, pid, performReceive, reason);
            } else {
                String reason = "start perform not hasTimeout broadcast for action = " + action;
                sInstance.handleTriggerResume(uid, reason);
            }
        }    
        Trace.traceEnd(8L);
    }


    /**
     * Thaws the uid and ends its broadcast hold for the pid. In debug mode a frozen uid's cache is
     * dumped first.
     */
    public static void broadcastTimeoutEvent(int uid, int pid, Intent intent) {
        if(sInstance == null) return;

        String action = "";
        if(intent != null) {
            action = intent.getAction();
        }
            
       if(isDebug() && isUidFrozen(uid)) {
            myLog(1, "# TIMEOUT # BROADCAST_TIMEOUT " 
                                 + "uid:" + uid + " pid:" + pid + " action:" + action);
            sInstance.dumpCache(uid, true);
       }

       if(isCareUid(uid)) {
            myLog(4, "event broadcastTimeoutEvent uid:" + uid
                                        + " |pid:" + pid
                                        + " |action:" + action);
            String reason = "perform broadcast timeout for action = " + action;
            sInstance.handleTriggerResume(uid, reason);
            sInstance.handleReceiveBroadcast(uid, pid, true, reason);
        }
    }
    /**
     * The parameter named executing is passed on as done: true removes the pid from the service
     * set.
     */
    public static void bumpServiceEvent(int uid, int pid, boolean executing, String why) {
        if(sInstance == null) return;
                
        if(isCareUid(uid)) {
            myLog(4, "event bumpServiceEvent uid:" + uid
                                        + " |pid:" + pid
                                        + " |done:" + executing
                                        + " |reason:" + why);

            sInstance.handleBumpService(uid, pid, executing, why);
        }
    }
    /**
     * Thaws the uid and ends its service hold for the pid.
     */
    public static void serviceTimeoutEvent(int uid, int pid, String why) {
        if(sInstance == null) return;

        if(isDebug() && isUidFrozen(uid)) {
            myLog(1, "# TIMEOUT # SERVICE_TIMEOUT " 
                                + "uid:" + uid + " pid:" + pid + " reason:" + why);
            sInstance.dumpCache(uid, true);
        }
        
        if(isCareUid(uid)) {
            myLog(4, "event serviceTimeoutEvent uid:" + uid
                                        + " |pid:" + pid
                                        + " |reason:" + why);

            sInstance.handleTriggerResume(uid, why);
            sInstance.handleBumpService(uid, pid, true, why);
        }
    }
    public static void contentNotifyResumeEvent(int uid, boolean onObserver) {
        if(sInstance == null) return;

        if(isCareUid(uid)) {
            myLog(4, "event handleContentNotifyResumeEvent uid:" + uid
                                        + " |start:" + onObserver);
            sInstance.handleContentNotifyResume(uid, onObserver);
        }
    }
    //Finish am event

    //Start display callback event
    public static void addDisplayCallback(int uid, int pid, IDisplayManagerCallback callback){
        // Stores the callback by pid for replay on thaw. A second callback for the same pid
        // replaces the first.
        if(isCareUid(uid)){
            synchronized(sDisplayCallbacks){
                myLog(4, "event addDisplayCallback uid:" + uid + " pid:" + pid );
                sDisplayCallbacks.put(pid, callback);
            }
        }
    }

    public static void removeDisplayCallback(int uid, int pid){
        if(isCareUid(uid)){
            synchronized(sDisplayCallbacks){
                myLog(4, "event removeDisplayCallback uid:" + uid + " pid:" + pid );
                sDisplayCallbacks.remove(pid);
            }
        }
    }

    /**
     * Keeps only the most recent event, whatever display it came from.
     */
    public static void updateDisplayEvent(int displayId, int event){
        myLog(4, "event updateDisplayEvent displayId:" + displayId
                                        + " displayEvent:" + event);
        sLastDisplayId = displayId;
        sLastDisplayEvent = event;
    }
    //Finish display callback event

    public void updateImportantUids(ConnectionRecord cr,ProcessRecord app) {
        // a non-system (or isolated) app bound by a client in proc state 2 or by a core uid
        // is recorded as important
        if(sIsSupport && ((cr.binding.client.getCurProcState() == 2)
                          || UserHandle.isCore(cr.binding.client.uid))
                && app.uid != cr.binding.client.uid && isCareUid(app.uid)) {
            // System apps are skipped unless they are isolated.
            if ((app.info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || UserHandle.isIsolated(app.uid)) {
                mImportantUids.remove(app.uid);
                mImportantUids.add(app.uid);
                if (isDebug() && (!mLastImportantUids.contains(app.uid))){
                    Slog.e("OPBF", "mImportantUids change " + "ConnectionRecord" + " app.uid = " + app.uid
                        + " client = " + cr.binding.client.uid);
                }
            }
        }
    }

    /**
     * Same rule as the connection overload, for a provider client.
     */
    public void updateImportantUids(ProcessRecord client,ProcessRecord app) {
        if(sIsSupport && ((client.getCurProcState() == 2)
                          || UserHandle.isCore(client.uid))
                && app.uid != client.uid && isCareUid(app.uid)) {
            if ((app.info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || UserHandle.isIsolated(app.uid)) {
                mImportantUids.remove(app.uid);
                mImportantUids.add(app.uid);
                if (isDebug() && (!mLastImportantUids.contains(app.uid))){
                    Slog.e("OPBF", "mImportantUids change " + "ContentProviderConnection" + " app.uid = " + app.uid
                        + " client = " + client.uid);
                }
            }
        }
    }

    public void clearImportantUids() {
        mImportantUids.clear();
    }

    /**
     * Publishes the scan result only when it changed. The posted message holds a copy, so later
     * clears of mImportantUids do not affect it.
     */
    public void updateLastImportantUidsIfNeeded() {
        if(sIsSupport && !mImportantUids.equals(mLastImportantUids)) {
            myLog(2, "mImportantUids change" + " mLastImportantUids =" +
                    mLastImportantUids + " mImportantUids = " + mImportantUids);
            importantUidChangeEvent(mImportantUids);
            mLastImportantUids.clear();
            mLastImportantUids.addAll(mImportantUids);
        }
    }

    /**
     * Decodes the uid and the kind from msg.what and a reason string from msg.obj, then
     * dispatches.
     */
    private class GeneralThreadHandler extends Handler {
        public GeneralThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int uid = OnePlusBackgroundFrozen.this.computeUid(msg.what);
            int what = OnePlusBackgroundFrozen.this.computeWhat(msg.what);
            String reason = OnePlusBackgroundFrozen.this.getReason(msg.obj);
            switch (what) {
                // Boot-time setup, run once after sBootDelayTime. It loads the local whitelist,
                // version and opt list, reads and applies the stored online config, refreshes the
                // device-idle whitelist, settles the enable state, and only then starts listening
                // for the switch and for config pushes.
                case MSG_GT_ONLINECONFIG:
                    OnePlusBackgroundFrozen.this.loadConfigFromLocal();
                    ConfigGrabber configGrabber = new ConfigGrabber(OnePlusBackgroundFrozen.this.mContext, "ProcessFreezer");
                    JSONArray jsonString = configGrabber.grabConfig();
                    OnePlusBackgroundFrozen.this.resolveConfigFromJSON(jsonString);
                    OnePlusBackgroundFrozen.this.handlePowerSaveWhitelistChange();
                    OnePlusBackgroundFrozen.this.updateEnable();
                    OnePlusBackgroundFrozen.this.mResolver.registerContentObserver(Settings.Secure.getUriFor("oneplus_opbf_switch"), false, OnePlusBackgroundFrozen.this.mSettingsObserver);
                    OnePlusBackgroundFrozen.this.mOPBFObserver.register();
                    return;
                // Before the freeze attempt, wakelocks, alarms and the wifi lock are restricted.
                // If a newer freeze message for the uid is already queued, this one stops and
                // leaves the freeze to it.
                case MSG_GT_DELAY_FREEZE:
                    if (!OnePlusBackgroundFrozen.sEnable) {
                        OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_DELAY_FREEZE end, uid:" + uid + " |sEnable:false , return");
                        return;
                    }
                    if (!OnePlusBackgroundFrozen.this.isUidCacheExist(uid)) {
                        OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_DELAY_FREEZE end, uid:" + uid + " is not exist, return");
                        OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(uid, MSG_GT_DELAY_FREEZE));
                        return;
                    }
                    UidStateCache cache = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache != null) {
                        OnePlusBackgroundFrozen.this.setBlockWakeLockUid(uid, true);
                        OnePlusBackgroundFrozen.this.setBlockAlarmUid(uid, true);
                        OnePlusBackgroundFrozen.this.setBlockWIFILockUid(uid, true, "uid to freeze");
                        if (OnePlusBackgroundFrozen.sGeneralHandler.hasMessages(OnePlusBackgroundFrozen.composeMsg(uid, MSG_GT_DELAY_FREEZE))) {
                            OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_DELAY_FREEZE end uid:" + uid + " there is also the same uid message behind, return");
                            return;
                        } else {
                            OnePlusBackgroundFrozen.this.traceBegin("handleDelayFreeze");
                            OnePlusBackgroundFrozen.this.handleDelayFreeze(cache, reason);
                            OnePlusBackgroundFrozen.this.traceEnd();
                            return;
                        }
                    }
                    return;
                case MSG_GT_DISABLE:
                    OnePlusBackgroundFrozen.this.handleDisable();
                    return;
                case MSG_GT_ENABLE:
                    OnePlusBackgroundFrozen.this.handleEnable();
                    return;
                case MSG_GT_UID_GONE:
                    OnePlusBackgroundFrozen.this.handleUidGone(uid);
                    return;
                case MSG_GT_WHITELIST_CHANGE:
                    OnePlusBackgroundFrozen.this.handlePowerSaveWhitelistChange();
                    return;
                case MSG_GT_IMPORTANT_CHANGE:
                    try {
                        HashSet<Integer> newSet = new HashSet<>();
                        if (msg.obj != null && (msg.obj instanceof HashSet)) {
                            newSet = (HashSet) msg.obj;
                        }
                        OnePlusBackgroundFrozen.this.handleImportantUidChange(newSet);
                        return;
                    } catch (Exception e) {
                        Slog.e("OPBF", "MSG_GT_IMPORTANT_CHANGE e:" + e.getMessage());
                        e.printStackTrace();
                        return;
                    }
                case MSG_GT_PERMREQUEST_DEC:
                    OnePlusBackgroundFrozen.this.handlePermRequestDec(uid);
                    return;
                // arg1 carries the provider uid and arg2 the client uid, because the message uid
                // slot is 0.
                case MSG_GT_CONNECTION_REMOVE:
                    int providerUid = msg.arg1;
                    int clientUid = msg.arg2;
                    OnePlusBackgroundFrozen.this.handleClientConnectionRemove(providerUid, clientUid);
                    return;
                // Pending duplicates are dropped, so back-to-back resume requests run one pass.
                case MSG_GT_RESUME_RELATE_PROCESS:
                    OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(uid, MSG_GT_RESUME_RELATE_PROCESS));
                    OnePlusBackgroundFrozen.this.handleResumeRelateProcess(uid, reason);
                    return;
                case MSG_GT_REMOVE_SPECIFIC_UID:
                    OnePlusBackgroundFrozen.this.removeSpecificUidCache(uid);
                    return;
                // arg1 carries the pid and obj a Boolean retry flag. The first attempt may
                // schedule one retry.
                case MSG_GT_START_PROCESS:
                    int pid = msg.arg1;
                    boolean retry = false;
                    if (msg.obj != null && (msg.obj instanceof Boolean)) {
                        retry = ((Boolean) msg.obj).booleanValue();
                    }
                    OnePlusBackgroundFrozen.this.traceBegin("writePidToTasksFile");
                    OnePlusBackgroundFrozen.this.writePidToTasksFile(uid, pid, retry);
                    OnePlusBackgroundFrozen.this.traceEnd();
                    return;
                // Protection ends only when no newer protect message for the uid is queued.
                case MSG_GT_FOREGROUND_SWITCH_PROTECT:
                    if (!OnePlusBackgroundFrozen.this.isUidCacheExist(uid)) {
                        OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_FOREGROUND_SWITCH_PROTECT end, uid:" + uid + " is not exist, return");
                        OnePlusBackgroundFrozen.sGeneralHandler.removeMessages(OnePlusBackgroundFrozen.composeMsg(uid, MSG_GT_FOREGROUND_SWITCH_PROTECT));
                        return;
                    }
                    UidStateCache cache2 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache2 != null) {
                        synchronized (cache2) {
                            if (OnePlusBackgroundFrozen.sGeneralHandler.hasMessages(OnePlusBackgroundFrozen.composeMsg(uid, MSG_GT_FOREGROUND_SWITCH_PROTECT))) {
                                OnePlusBackgroundFrozen.myLog(4, "GeneralThread------MSG_GT_FOREGROUND_SWITCH_PROTECT end uid:" + uid + " there is also the same uid message behind, return");
                                return;
                            } else {
                                OnePlusBackgroundFrozen.myLog(4, "event removeForegroundSwitchProtect uid:" + uid);
                                cache2.removeForegroundSwitchProtect();
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                case MSG_GT_OPT_APPLIST_CHANGE:
                    try {
                        OnePlusBackgroundFrozen.this.handleOptAppListUidChange();
                        return;
                    } catch (Exception e2) {
                        Slog.e("OPBF", "MSG_GT_OPT_APPLIST_CHANGE e:" + e2.getMessage());
                        e2.printStackTrace();
                        return;
                    }
                // Only the restrict direction acts: it lowers the standby bucket and restricts the
                // wifi lock. An unrestrict message does nothing here.
                case MSG_GT_IMPERCEPTIBLE_CHANGE:
                    boolean restrict = msg.arg2 == 1;
                    UidStateCache cache3 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache3 != null && restrict) {
                        OnePlusBackgroundFrozen.this.setUidStandbyLevel(uid, cache3.packageName, true);
                    }
                    if (restrict) {
                        OnePlusBackgroundFrozen.this.setBlockWIFILockUid(uid, true, "IMPERCEPTIBLE_CHANGE change to:" + restrict + ", cause by:" + reason);
                        return;
                    }
                    return;
                // For a uid in process state 4 without a posted foreground notification, it clears
                // map1 entirely, not just one bit, so the following check can freeze it.
                case MSG_GT_CHECK_RESTRICT_FG_SER:
                    UidStateCache cache4 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache4 != null && cache4.toCheckRestrictFgSer() && OnePlusBackgroundFrozen.this.isPkgHoldNotification(cache4.packageName, uid, false, true) == 0) {
                        OnePlusBackgroundFrozen.myLog(2, "do freeze for uid is not shown fg notification, uid:" + uid + " pkg:" + cache4.packageName);
                        synchronized (cache4) {
                            cache4.uidStateImportant = false;
                            cache4.totalStateMap1 = 0L;
                        }
                        cache4.check(reason);
                        return;
                    }
                    return;
                // arg1 is the caller and arg2 the callee; each side of the link is stored only if
                // its cache exists.
                case MSG_GT_BINDSERVERLOCKED:
                    UidStateCache cache5 = OnePlusBackgroundFrozen.this.getSpecificUidCache(msg.arg1);
                    if (cache5 != null) {
                        cache5.addThirdBindedServerUid(msg.arg2);
                    }
                    UidStateCache cache6 = OnePlusBackgroundFrozen.this.getSpecificUidCache(msg.arg2);
                    if (cache6 != null) {
                        cache6.addThirdBindedClientUid(msg.arg1);
                        return;
                    }
                    return;
                // Runs after a uid comes to the front: it lifts alarm and wakelock blocks and
                // re-evaluates the wifi lock.
                case MSG_GT_SWITCH_TO_FG:
                    OnePlusBackgroundFrozen.this.setBlockAlarmUid(uid, false);
                    OnePlusBackgroundFrozen.this.setBlockWakeLockUid(uid, false);
                    UidStateCache cache7 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache7 != null) {
                        cache7.ifNeedChangeWifiLockResState("FOREGROUND_SWITCH_PROTECT", true);
                        return;
                    }
                    return;
                case MSG_GT_HOLD_AUDIO:
                    OnePlusBackgroundFrozen.this.setBlockWakeLockUid(uid, false);
                    UidStateCache cache8 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache8 != null) {
                        cache8.ifNeedChangeWifiLockResState("AUDIO", true);
                        return;
                    }
                    return;
                case MSG_GT_TRAFFIC_CHANGE:
                    boolean start = msg.arg2 == 1;
                    UidStateCache cache9 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache9 != null) {
                        cache9.ifNeedChangeWifiLockResState("DOWNLOAD", start);
                        return;
                    }
                    return;
                case MSG_GT_TRAFFIC_HIGH_CHANGE:
                    boolean startHigh = msg.arg2 == 1;
                    UidStateCache cache10 = OnePlusBackgroundFrozen.this.getSpecificUidCache(uid);
                    if (cache10 != null) {
                        cache10.ifNeedChangeWifiLockResState("TRAFFIC_HIGH", startHigh);
                        return;
                    }
                    return;
                // The screen value only labels the log line; each cache reads the stored screen
                // state itself.
                case MSG_GT_SCREEN_STATE_CHANGE:
                    boolean screenOn = msg.arg2 == 1;
                    OnePlusBackgroundFrozen.this.updateWifiLockResState(screenOn);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Replaces the freeze whitelist from pkg.xml and applies it as if every listed uid were new,
     * loads the cfg version, and takes a snapshot of the opt app list. Packages that are not
     * installed stay in the list but get no uid.
     */
    private void loadConfigFromLocal() {
        HashSet<Integer> tempUidSet = new HashSet<>();
        synchronized (this.mLastFreezeWhiteList) {
            this.mLastFreezeWhiteList.clear();
            for (String pkgName : loadStateLocked(System.getProperty("program.root", "") + "/data/system/data_bpm/pkg.xml")) {
                this.mLastFreezeWhiteList.add(pkgName);
                int uid = getPackageUidByName(pkgName);
                if (uid != -1) {
                    tempUidSet.add(Integer.valueOf(uid));
                }
            }
        }
        // The empty old set marks every listed uid as added.
        HashSet<Integer> emptySet = new HashSet<>();
        computeUidChange(emptySet, tempUidSet, FREEZE_WHITELIST_UIDS_CHANGE_EVENT);
        myLog(1, "handleLoadConfigFromLocal: mLastFreezeWhiteList:" + this.mLastFreezeWhiteList);
        loadVersion();
        synchronized (this.mLastOptAppListUids) {
            if (this.mOpSmartPowerControl != null) {
                int[] optApplist = this.mOpSmartPowerControl.getOptAppIds();
                this.mLastOptAppListUids.clear();
                for (int appUid : optApplist) {
                    this.mLastOptAppListUids.add(Integer.valueOf(appUid));
                }
                myLog(1, "loadConfigFromLocal: mLastOptAppListUids" + Arrays.toString(optApplist));
            }
        }
    }

    /**
     * Without cfg.xml it writes a default with forceSwitch on and version 1 and uses 1. With a
     * file that lacks a version it uses 0, so any online version of 1 or more is newer.
     */
    void loadVersion() {
        HashMap<String, String> dataCfgMap = loadXml(System.getProperty("program.root", "") + "/data/system/data_bpm/cfg.xml");
        int dv = 0;
        if (dataCfgMap == null) {
            dv = 1;
            HashMap<String, String> temp = new HashMap<>();
            temp.put("forceSwitch", "on");
            temp.put("version", "1");
            saveXml(System.getProperty("program.root", "") + "/data/system/data_bpm/cfg.xml", temp);
        } else {
            String dataVersion = dataCfgMap.get("version");
            if (dataVersion != null) {
                dv = Integer.valueOf(dataVersion).intValue();
            }
        }
        sCfgVersion = dv;
        myLog(1, "loadVersion sCfgVersion = " + sCfgVersion);
    }

    /**
     * Returns the text of each <item name=...> element keyed by its name. It returns null when the
     * file is missing or parsing fails, and a null result lets the settings switch decide alone.
     */
    public static HashMap<String, String> loadXml(String path) {
        myLog(1, "loadXml:path=" + path);
        File file = new File(path);
        if (!file.exists()) {
            myLog(1, "loadXml:path=" + path + " file don't exist!");
            return null;
        }
        boolean success = false;
        HashMap<String, String> ret = new HashMap<>();
        FileInputStream stream = null;
        try {
            try {
                stream = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, null);
                while (true) {
                    int type = parser.next();
                    // 2 and 1 are the XmlPullParser START_TAG and END_DOCUMENT constants.
                    if (type == 2) {
                        String tag = parser.getName();
                        if ("item".equals(tag)) {
                            String name = parser.getAttributeValue(null, "name");
                            if (name != null) {
                                // nextText() consumes the item's end tag, so each item is read
                                // once.
                                String value = parser.nextText();
                                ret.put(name, value);
                            }
                        }
                    }
                    if (type == 1) {
                        success = true;
                        break;
                    }
                }
            } catch (Exception e) {
                Slog.e("OPBF", "loadXml:path=" + path + "  --> failed parsing " + e.getMessage());
                e.printStackTrace();
            }
            myLog(3, "loadXml:path:path=" + path + " data size=" + ret.size());
            if (success) {
                return ret;
            }
            myLog(3, "loadXml:path:path= " + path + " file failed parsing!");
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Writes a cfg root with one item per map entry, in map iteration order. Returns false for a
     * null map or an IOException.
     */
    private static boolean saveXml(String path, HashMap<String, String> confMap) {
        myLog(1, "saveXml:path=" + path);
        if (confMap == null) {
            return false;
        }
        String endLine = System.getProperty("line.separator");
        FileOutputStream stream = null;
        File f = null;
        try {
            try {
                f = new File(path);
                // The parent is created only when both the file and the parent are missing.
                if (!f.exists() && !f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                stream = new FileOutputStream(f);
                XmlSerializer out = Xml.newSerializer();
                out.setOutput(stream, "utf-8");
                out.startDocument(null, true);
                out.text(endLine);
                out.startTag(null, "cfg");
                out.text(endLine);
                for (Map.Entry<String, String> ss : confMap.entrySet()) {
                    out.startTag(null, "item");
                    out.attribute(null, "name", ss.getKey());
                    out.text(ss.getValue());
                    out.endTag(null, "item");
                    out.text(endLine);
                }
                out.endTag(null, "cfg");
                out.text(endLine);
                out.endDocument();
                return true;
            } catch (IOException e) {
                Slog.e("OPBF", "Failed to write state: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Writes one p element per non-null package, the format loadStateLocked() reads back.
     */
    private static boolean saveConfigXml(HashSet<String> config, String patch) {
        FileOutputStream stream = null;
        String endLine = System.getProperty("line.separator");
        try {
            try {
                stream = new FileOutputStream(new File(patch));
                XmlSerializer out = Xml.newSerializer();
                out.setOutput(stream, "utf-8");
                out.startDocument(null, true);
                out.text(endLine);
                for (String pkg : config) {
                    myLog(3, "saveConfigXml saved pkg is " + pkg);
                    if (pkg != null) {
                        out.startTag(null, "p");
                        out.attribute(null, "att", pkg);
                        out.endTag(null, "p");
                        out.text(endLine);
                    }
                }
                out.text(endLine);
                out.endDocument();
            } catch (IOException e) {
                Slog.e("OPBF", "Failed to write state: " + patch + " " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Persists the switch and rechecks every cache, which queues delayed freezes for idle uids.
     */
    private void handleEnable() {
        myLog(2, "handleEnable");
        sEnable = true;
        SystemProperties.set("persist.sys.opbf.enable", "true");
        HashSet<UidStateCache> allCache = getAllUidCache();
        if (allCache == null) {
            myLog(2, "handleEnable allCache = null, return");
            return;
        }
        for (UidStateCache c : allCache) {
            c.check("function enable");
        }
    }

    /**
     * Persists the switch and thaws every frozen uid through operateNodeLocked() directly, because
     * operateNodeIfNeeded() returns at once once sEnable is false.
     */
    private void handleDisable() {
        myLog(2, "handleDisable");
        sEnable = false;
        SystemProperties.set("persist.sys.opbf.enable", "false");
        HashSet<UidStateCache> allCache = getAllUidCache();
        if (allCache == null) {
            myLog(2, "handleDisable allCache = null, return");
            return;
        }
        for (UidStateCache c : allCache) {
            if (c.getFreezeState()) {
                operateNodeLocked(c, false, "function disable");
            }
        }
    }

    /**
     * An isolated process is linked to its bound uid and takes that uid's freeze state before
     * thawTrigger(), so the check sees the right bound state. The pid is then written into the
     * uid's tasks file on the general thread, with one retry allowed.
     */
    private void handleStartProcess(int uid, int pid, String pkgName, boolean systemFlag, int boundUid, boolean isolated, String processName) {
        UidStateCache cache = createOrGetSpecificUidCache(uid, "StartProcess");
        if (cache != null) {
            cache.addPid(pid);
            cache.setPackageName(pkgName);
            cache.setSystemFlag(systemFlag);
            cache.setIsolated(isolated);
            if (isolated) {
                isolateProcessStart(uid, boundUid);
                cache.setBoundUid(boundUid);
                UidStateCache boundCache = getSpecificUidCache(boundUid);
                if (boundCache != null) {
                    boundCache.addIsolatedUid(uid);
                    boolean state = boundCache.getFreezeState();
                    cache.setBoundUidfreeze(state);
                }
            }
            cache.thawTrigger("start process pid:" + pid + " processName:" + processName);
            Message msg = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_START_PROCESS), pid, 0, true);
            sGeneralHandler.sendMessage(msg);
        }
    }

    /**
     * Package name and flags are filled only when this call created the cache; an existing cache
     * keeps the values from handleStartProcess().
     */
    private void handleAddProc(int uid, int pid, ProcessRecord app) {
        boolean isCreate = !isUidCacheExist(uid);
        UidStateCache cache = createOrGetSpecificUidCache(uid, "AddProc");
        if (cache != null) {
            cache.addProc(pid, app);
            if (isCreate) {
                cache.addPid(pid);
                if (app != null && app.info != null) {
                    cache.setPackageName(app.info.packageName);
                    cache.setSystemFlag(isSystem(app.info.flags));
                    cache.setIsolated(app.isolated);
                }
            }
            cache.thawTrigger("add proc");
        }
    }

    private void handleContentNotifyResume(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setContentNotifyResumeFlag(start);
        }
    }

    private void handleFrontPackageChange(int uid, int luid) {
        UidStateCache newTop = getSpecificUidCache(uid);
        if (newTop != null) {
            newTop.setForeground(true);
        }
        UidStateCache lastTop = getSpecificUidCache(luid);
        if (lastTop != null) {
            lastTop.setForeground(false);
        }
    }

    private void handleTouchWindowChange(int uid, boolean add) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setTouchWindow(add);
        }
    }


    /**
     * Thaws before removing the pid, so remaining processes are not left frozen. When none remain,
     * cache removal is posted.
     */
    private void handleProcessDied(int uid, int pid, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            // Passes false because removePid() runs its own check whenever processes remain.
            cache.thawTrigger(addCauseId(reason,pid),false);
            if (cache.removePid(pid,addCauseId(reason,pid))) {
                Message msgRemove = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_REMOVE_SPECIFIC_UID), 0, 0, null);
                sGeneralHandler.sendMessage(msgRemove);
            }
        }
    }

    private void handleUidStateChange(int uid, int procState) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setProcessState(procState);
        }
    }

    /**
     * Thaws the uid and removes its cache in one step on the general thread.
     */
    private void handleUidGone(int uid) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.thawTrigger("uid gone - " + uid);
            removeSpecificUidCache(uid);
        }
    }

    private void handleUidActive(int uid, boolean active) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setUidActive(active);
        }
    }

    /**
     * Reads the device-idle user whitelist as app ids and applies only the difference. On any
     * exception the stored set is emptied, so the next call re-applies every id.
     */
    private void handlePowerSaveWhitelistChange() {
        try {
            int[] mWhiteUid = new int[0];
            if (mIDeviceIdleController != null) {
                mWhiteUid = mIDeviceIdleController.getAppIdUserWhitelist();
            }
            synchronized (mLastDeviceIdleWhiteListUids) {
                HashSet<Integer> newSet = changeIntToHashSet(mWhiteUid);
                // An unchanged whitelist returns early without touching any cache.
                if (mLastDeviceIdleWhiteListUids.equals(newSet)) return;
                myLog(4, "handlePowerSaveWhitelistChange newSet:" + newSet + " |oldSet:" + mLastDeviceIdleWhiteListUids);
                computeUidChange(mLastDeviceIdleWhiteListUids, newSet, DEVICEIDLE_WHITELIST_UIDS_CHANGE_EVENT);
                mLastDeviceIdleWhiteListUids.clear();
                mLastDeviceIdleWhiteListUids.addAll(newSet);
            }
        } catch (Exception e) {
            synchronized (mLastDeviceIdleWhiteListUids) {
                mLastDeviceIdleWhiteListUids.clear();
            }
            Slog.e("OPBF", "handlePowerSaveWhitelistChange Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Uses exact uids, and the stored set is replaced only after the difference has been applied.
     */
    private void handleImportantUidChange(HashSet<Integer> newSet) {
        synchronized (mLastImportantListUids) {
            myLog(4, "handleImportantUidChange newSet:" + newSet + " |oldSet:" + mLastImportantListUids);
            if (mLastImportantListUids.equals(newSet)) return;
            computeUidChange(mLastImportantListUids, newSet, IMPORTANT_UIDS_CHANGE_EVENT);
            mLastImportantListUids.clear();
            mLastImportantListUids.addAll(newSet);
        }
    }

    /**
     * Reads the opt app ids afresh, and applies and stores them only when they changed.
     */
    private void handleOptAppListUidChange() {
        HashSet<Integer> newSet = new HashSet<>();
        if (mOpSmartPowerControl != null) {
            int[] optApplist = mOpSmartPowerControl.getOptAppIds();
            for (int uid : optApplist) {
                newSet.add(uid);
            }
        }
        synchronized (mLastOptAppListUids) {
            myLog(4, "handleOptAppListUidChange newSet:" + newSet + " |oldSet:" + mLastOptAppListUids);
            if (mLastOptAppListUids.equals(newSet)) return;
            computeUidChange(mLastOptAppListUids, newSet, OPT_APPLIST_UIDS_CHANGE_EVENT);
            mLastOptAppListUids.clear();
            mLastOptAppListUids.addAll(newSet);
        }
    }

    private void handlePermRequestDec(int uid) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.check("requesting permission dec");
        }
    }

    private void handleTriggerResume(int uid, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.thawTrigger(reason);
        }
    }

    private void handleResumeRelateProcess(int uid, String reason) {
        myLog(4, "handleResumeRelateProcess uid:" + uid + " |reason:" + reason);
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            traceBegin("resumeRelateProcess");
            cache.resumeRelateProcess(reason);
            traceEnd();
        }
    }

    /**
     * App and isolated clients use their cache; core clients use a system cache. In both cases
     * providerUid is rechecked only if it was recorded.
     */
    private void handleClientConnectionRemove(int providerUid, int clientUid) {
        if (isCareUid(clientUid)) {
            UidStateCache cache = getSpecificUidCache(clientUid);
            if (cache != null) {
                cache.notifyStateChange("connection remove", providerUid);
            }
        } else if (UserHandle.isCore(clientUid)) {
            SystemUidStateCache systemCache = getSpecificSystemUidCache(clientUid);
            if (systemCache != null) {
                systemCache.notifyStateChange("connection remove", providerUid);
            }
        }
    }

    private void handleAudioEvent(int uid, boolean hold) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setAudioHold(hold);
        }
    }

    private void handleGpsEvent(int uid, boolean hold) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setGpsHold(hold);
        }
    }

    private void handleTrafficEvent(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setTrafficStart(start);
        }
    }

    private void handleTrafficHighEvent(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setTrafficHighStart(start);
        }
    }

    private void handleSensorEvent(int uid, boolean hold) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setSensorHold(hold);
        }
    }

    private void handleMediaProjectionEvent(int uid, boolean start) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.setMediaProjection(start);
        }
    }

    private void handleVirtualDeviceChangeEvent(int uid, boolean add, String uniqueId, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.virtualDeviceChange(add, uniqueId, reason);
        }
    }

    private void handleImportantProviderChangeEvent(int uid, boolean inc, int clientUid, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.importantProviderChange(inc, clientUid, reason);
        }
    }

    private void handleReceiveBroadcast(int uid, int pid, boolean finish, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.performReceiveBroadcast(pid, finish, reason);
        }
    }

    private void handleBumpService(int uid, int pid, boolean done, String reason) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            cache.bumpService(pid, done, reason);
        }
    }

    /**
     * Last gate before a freeze: the quick judgment must still say freeze and the deep judgment
     * must pass. After a freeze every uid that recorded this one is rechecked. An exception result
     * re-runs check(), which queues another delayed attempt.
     */
    private void handleDelayFreeze(UidStateCache cache, String reason) {
        if (cache != null) {
            myLog(4, "handleDelayFreeze uid:" + cache.uid + " |reason:" + reason);
            if (cache.makeQuickJudgment("handleDelayFreeze " + reason) == 1) {
                traceBegin("deepJudgment");
                int ret = cache.makeDeepJudgment();
                traceEnd();
                if (ret == 1) {
                    operateNodeIfNeeded(cache.uid, true, reason);
                    cache.notifyStateChange("uid frozen", NOTIFY_ALL);
                } else if (ret == 4){
                    myLog(4, "handleDelayFreeze uid:" + cache.uid + " makeDeepJudgment exception, retry check");
                    cache.check(reason);
                } else {
                    myLog(4, "handleDelayFreeze uid:" + cache.uid + " can not freeze for deepBlockPoint:" + cache.deepBlockPoint);
                }
            }
        }
    }

    /**
     * Does nothing while disabled, for unknown uids, or when the state already matches. After the
     * cgroup write, a frozen uid is moved to a lower standby bucket and marked as frozen once, and
     * in native mode its packets and, 2 s later, its binder transactions are registered.
     */
    private void operateNodeIfNeeded(int uid, boolean tofreeze, String reason) {
        if (!sEnable) {
            myLog(3, "operateNodeIfNeeded uid:" + uid + " |tofreeze:" + tofreeze + " |sEnable:false , return");
            return;
        }
        traceBegin("operateNode");
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache == null) {
            myLog(2, "operateNodeIfNeeded uid:" + uid + " |tofreeze:" + tofreeze + ", uid is not exist, return");
            traceEnd();
            return;
        }
        if (cache != null) {
            if (cache.getFreezeState() == tofreeze) {
                myLog(2, "operateNodeIfNeeded uid:" + uid + " |tofreeze:" + tofreeze + " , uid state is already operated, return");
                traceEnd();
                return;
            }
        }
        if (!mFreezeWakeLock.isHeld()) {
            mFreezeWakeLock.acquire();
        }
        operateNodeLocked(cache,tofreeze,reason);
        boolean isFrozen = cache.getFreezeState();
        if (isFrozen) {
            setUidStandbyLevel(uid,cache.packageName,false);
            cache.setFirstFrozen();
            if (sOpenNativeService) {
                mNativeService.addPacketMonitoredUid(uid);
                sGeneralHandler.postDelayed(() -> mNativeService.addBinderTransactionUid(uid)
                        ,2000L);
            }
        }
        // Re-evaluates at once, so a bit that appeared during the operation resumes the uid again.
        // Then isolated uids and third-bind clients are told the new state.
        cache.check("operateNode reconfirm lastOperation:" + tofreeze + " lastOperatedReason:" + reason);
        cache.notifyIsolatedUids(tofreeze);
        cache.notifyBindClientsStateChange(tofreeze,"uid freeze state change");
        debugForStateChange(cache,tofreeze);
        if (mFreezeWakeLock.isHeld()) {
            mFreezeWakeLock.release();
        }
        traceEnd();
    }

    /**
     * Writes the cgroup, records the new state and resets the deep retry budget under the cache
     * lock. The state is recorded even when the write failed, because setCGroupState() only logs
     * errors.
     */
    private void operateNodeLocked(UidStateCache cache, boolean tofreeze, String reason) {
        synchronized (cache) {
            setCGroupState(cache.uid, cache.packageName, tofreeze, reason);
            cache.setFreezeLocked(tofreeze);
            cache.resetRetryCount();
        }
    }

    /**
     * On a freeze the history is dumped and reset and the open record is closed into mTopHolder.
     * On a thaw a fresh record starts timing.
     */
    private void debugForStateChange(UidStateCache cache, boolean tofreeze) {
        if (sDebugFrozenHistory && tofreeze) {
            cache.frozenHistory.dump();
            cache.frozenHistory.clear();
        }

        if (sStatistics) {
            if (tofreeze) {
                if (cache.frozenRecord != null) {
                    cache.frozenRecord.operated(1);
                    mTopHolder.insert(new FrozenRecord(cache.frozenRecord));
                }
            } else {
                FrozenRecord fr = new FrozenRecord(cache);
                cache.setFrozenRecord(fr);
            }
        }

        if (SystemProperties.getBoolean("sys.debug.watchdog", false) ) {
            myLog(1, "operateNode uid:" + cache.uid + " getUidFreezeState:" + getUidFreezeState(cache.uid));
        }
    }

    private void setUidStandbyLevel(int uid,String pkg,boolean isQuickChange) {
        // Packages on the standby whitelist are left alone. Without the usage stats service the
        // call only fetches it again and changes nothing this time. isQuickChange is only logged.
        if (mUsm != null) {
            if (pkg != null) {
                try {
                    synchronized (mLastAppStandbyWhiteList) {
                        if (mLastAppStandbyWhiteList.contains(pkg)) {
                            return;
                        }
                    }
                    int level = mUsm.getAppStandbyBucket(pkg, null, UserHandle.getUserId(uid));
                    myLog(2, "getAppStandbyBucket uid:" + uid + " level:" + level + " isQuickChange:" + isQuickChange);
                    // Move non-exempted apps in a more active bucket down to bucket 30
                    if (level != 5 && level < 30) {
                        mUsm.setAppStandbyBucket(pkg, 30, UserHandle.getUserId(uid));
                    }
                } catch (Exception e) {
                    Slog.e("OPBF", "setAppStandbyBucketbyFreezer uid:" + uid + " Exception:" + e.getMessage());
                    e.printStackTrace();
                }
            }
         } else {
             Slog.e("OPBF", "setAppStandbyBucketbyFreezer uid:" + uid + " mUsm is null, return");
             mUsm = IUsageStatsManager.Stub.asInterface(ServiceManager.getService("usagestats"));
        }
    }

    /**
     * A missing file or a read error means thawed.
     */
    private boolean getUidFreezeState(int uid) {
        FileInputStream is = null;
        BufferedReader in = null;
        boolean ret = false;
        File f = null;
        try {
            String uidFreezeStatePath = System.getProperty("program.root", "") + "/sys/fs/cgroup/freezer/" + uid + "/freezer.state";
            f = new File(uidFreezeStatePath);
            if (!f.exists()) {
                myLog(3, "getUidFreezeState(): uid =" + uid + " isfreeze:" + ret);
                return false;
            }
            is = new FileInputStream(uidFreezeStatePath);
            in = new BufferedReader(new InputStreamReader(is));
            String line = "";
            line = in.readLine();
            if (line != null && line.equals("FROZEN")) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            Slog.e("OPBF", "getUidFreezeState uid:" + uid + " Exception:" + e.getMessage());
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (Exception ec) {
                Slog.e("OPBF", "IOException --> getUidFreezeState : uid:" + uid + " : close Exception : " + ec.getMessage());
                ec.printStackTrace();
            }
        }
        myLog(2, "getUidFreezeState():uid =" + uid + " isfreeze:" + ret);
        return ret;
    }

    /**
     * Moves the pid into the uid's freezer group by writing it to the tasks file. A failure with
     * retry set queues one more attempt 2 s later with retry cleared.
     */
    private void writePidToTasksFile(int uid, int pid, boolean retry) {
        myLog(4, "writePidToTasksFile uid:" + uid + " |pid:" + pid + " |retry:" + retry);
        FileOutputStream out = null;
        File f = null;
        try {
            String cgroupFreezerPathbytasks = System.getProperty("program.root", "") + "/sys/fs/cgroup/freezer/" + uid + "/tasks";
            f = new File(cgroupFreezerPathbytasks);
            // The file is created only when its directory was also missing, and a file that still
            // does not exist ends the call.
            if (!f.exists()) {
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                if (!f.exists()) {
                    Slog.e("OPBF", f.getAbsolutePath() + " not exist ------- Exception");
                    return;
                }
            }
            out = new FileOutputStream(cgroupFreezerPathbytasks);
            byte[] pidbuffer = (pid + "").getBytes();
            out.write(pidbuffer);
            myLog(4, "writePidToTasksFile():uid:" + uid + ", pid=" + pid+" --> ok");
        } catch (Exception e) {
            Slog.e("OPBF", "writePidToTasksFile uid:" + uid + " pid:" + pid + " Exception:" + e.getMessage());
            e.printStackTrace();
            if (retry) {
                Message msgRetry = sGeneralHandler.obtainMessage(composeMsg(uid,MSG_GT_START_PROCESS),pid,0,false);
                sGeneralHandler.sendMessageDelayed(msgRetry,2000L);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                Slog.e("OPBF", "IOException --> writePidToTasksFile : uid:" + uid + ", pid=" + pid+" : close Exception : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes FROZEN or THAWED to the uid's freezer.state, creating the group directory and file
     * first if needed. Without the native service it also sets the BinderExt block for the uid.
     * Errors are only logged.
     */
    private void setCGroupState(int uid, String pkg, boolean tofreeze, String reason) {
        myLog(4, "setCGroupState uid:" + uid + " |tofreeze:" + tofreeze);
        FileOutputStream fileOutputStream = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty("program.root", "") + "/sys/fs/cgroup/freezer/");
            sb.append(uid);
            sb.append("/freezer.state");
            String cgroupFreezerstate = sb.toString();
            File f = new File(cgroupFreezerstate);
            if (!f.exists()) {
                File pf = f.getParentFile();
                if (!pf.exists()) {
                    pf.mkdirs();
                }
                f.createNewFile();
            }
            fileOutputStream = new FileOutputStream(cgroupFreezerstate);
            if (tofreeze) {
                if (!sOpenNativeService) {
                    BinderExt.setBlockUid(uid, true);
                }
                fileOutputStream.write("FROZEN".getBytes());
            } else {
                if (!sOpenNativeService) {
                    BinderExt.setBlockUid(uid, false);
                }
                fileOutputStream.write("THAWED".getBytes());
            }
            myLog(1, "setCGroupState():tofreeze=" + tofreeze + ", uid:" + uid + " pkg:" + pkg + " --->>> ok reason:" + reason);
        } catch (Exception e) {
            Slog.e("OPBF", "setCGroupState uid:" + uid + " tofreeze:" + tofreeze + " Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ec) {
                    Slog.e("OPBF", "setCGroupState Exception: --> toFreezeUid:" + ec.getMessage());
                    ec.printStackTrace();
                }
            }
        }
    }

    /**
     * Delayed by sCheckDelayTime, and cancelled by the next check() on the same uid.
     */
    private void sendMessageForDelayFreeze(int uid, String reason) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_DELAY_FREEZE), 0, 0, reason);
        sGeneralHandler.sendMessageDelayed(msgGeneral, sCheckDelayTime);
    }

    /**
     * When the native service is off, binder is unblocked at once on the caller's thread, ahead of
     * the queued thaw.
     */
    private void sendMessageForResume(int uid, String reason) {
        if (!sOpenNativeService) {
            BinderExt.setBlockUid(uid, false);
        }
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_RESUME_RELATE_PROCESS), 0, 0, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForConnRemove(int providerUid, int clientUid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, MSG_GT_CONNECTION_REMOVE), providerUid, clientUid, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForPermRequestDec(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_PERMREQUEST_DEC), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    /**
     * Posts a copy, so the caller can keep changing its set.
     */
    private void sendMessageForImportantUidChange(HashSet<Integer> newSet) {
        HashSet<Integer> trans = new HashSet();
        trans.addAll(newSet);
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, MSG_GT_IMPORTANT_CHANGE), 0, 0, trans);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForWhiteListChange() {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, MSG_GT_WHITELIST_CHANGE), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForOptAppListChange() {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, MSG_GT_OPT_APPLIST_CHANGE), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForScreenStateChange(boolean screenOn) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, MSG_GT_SCREEN_STATE_CHANGE), 0, screenOn ? 1 : 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForUidGone(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_UID_GONE), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForSwitchtoFg(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_SWITCH_TO_FG), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForHoldAudio(int uid) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_HOLD_AUDIO), 0, 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForTrafficChange(int uid, boolean start) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_TRAFFIC_CHANGE), 0, start ? 1 : 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForTrafficHighChange(int uid, boolean start) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_TRAFFIC_HIGH_CHANGE), 0, start ? 1 : 0, null);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForImperceptibleChange(int uid, boolean restrict, String reason) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_IMPERCEPTIBLE_CHANGE), 0, restrict ? 1 : 0, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForBindServiceLocked(int callerPkg, int calleePkg, String reason) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(0, MSG_GT_BINDSERVERLOCKED), callerPkg, calleePkg, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void sendMessageForRestrictFgSer(int uid, String reason) {
        Message msgGeneral = sGeneralHandler.obtainMessage(composeMsg(uid, MSG_GT_CHECK_RESTRICT_FG_SER), 0, 0, reason);
        sGeneralHandler.sendMessage(msgGeneral);
    }

    private void removeMessageForegroundSwitchProtect(int uid) {
        int what = composeMsg(uid, MSG_GT_FOREGROUND_SWITCH_PROTECT);
        sGeneralHandler.removeMessages(what);
    }

    /**
     * Restarts the countdown: any older protect message for the uid is removed first.
     */
    private void sendMessageForegroundSwitchProtect(int uid) {
        int what = composeMsg(uid, MSG_GT_FOREGROUND_SWITCH_PROTECT);
        sGeneralHandler.removeMessages(what);
        Message msgGeneral = sGeneralHandler.obtainMessage(what, 0, 0, null);
        sGeneralHandler.sendMessageDelayed(msgGeneral, sForegroundSwitchProtectTime);
    }

    private HashSet<Integer> changeIntToHashSet(int[] elem) {
        HashSet<Integer> set = new HashSet<>();
        for (int i : elem) {
            set.add(Integer.valueOf(i));
        }
        return set;
    }

    /**
     * Applies the set difference: uids only in newSet are added and uids only in oldSet removed,
     * through handleUidChangeByEvent(), and only for uids that have a cache.
     */
    private void computeUidChange(HashSet<Integer> oldSet, HashSet<Integer> newSet, int event) {
        myLog(4, "computeUidChange oldSet = " + oldSet + " newSet = " + newSet + " event:" + event);
        if (oldSet != null && newSet != null && !oldSet.equals(newSet)) {
            List<Integer> addPkgList = new ArrayList();
            List<Integer> removePkgList = new ArrayList();
            List<Integer> users = new ArrayList();
            try {
                // For events other than 1, a changed uid applies to its app id in every user
                if (event != IMPORTANT_UIDS_CHANGE_EVENT) {
                    for (UserInfo u : this.mUm.getUsers()) {
                        users.add(Integer.valueOf(u.getUserHandle().getIdentifier()));
                    }
                }
                for (Integer intValue : newSet) {
                    int uid = intValue.intValue();
                    if (!oldSet.contains(Integer.valueOf(uid))) {
                        if (event == IMPORTANT_UIDS_CHANGE_EVENT) {
                            addPkgList.add(Integer.valueOf(uid));
                        } else {
                            // Example: app id 10050 with users 0 and 10 gives uids 10050 and
                            // 1010050 (10 * 100000 + 10050).
                            for (Integer userId : users) {
                                addPkgList.add(Integer.valueOf((userId.intValue() * 100000) + UserHandle.getAppId(uid)));
                            }
                        }
                    }
                }
                for (Integer intValue3 : oldSet) {
                    int uid = intValue3.intValue();
                    if (!newSet.contains(Integer.valueOf(uid))) {
                        if (event == IMPORTANT_UIDS_CHANGE_EVENT) {
                            removePkgList.add(Integer.valueOf(uid));
                        } else {
                            for (Integer userId : users) {
                                removePkgList.add(Integer.valueOf((userId.intValue() * 100000) + UserHandle.getAppId(uid)));
                            }
                        }
                    }
                }
                UidStateCache cache = null;
                for (Integer uid : addPkgList) {
                    cache = getSpecificUidCache(uid.intValue());
                    if (cache != null) {
                        handleUidChangeByEvent(cache, true, event);
                    }
                }
                for (Integer uid : removePkgList) {
                    cache = getSpecificUidCache(uid.intValue());
                    if (cache != null) {
                        handleUidChangeByEvent(cache, false, event);
                    }
                }
            } catch (Exception e) {
                Slog.e("OPBF", "computeUidChange oldSet:" + oldSet + " newSet:" + newSet + " event:" + event + " Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * For the freeze whitelist, opt-list uids never gain the bit but can lose it. Joining the opt
     * list drops the bit, and leaving it restores the bit only if the package is still
     * whitelisted.
     */
    private void handleUidChangeByEvent(UidStateCache cache, boolean add, int event) {
        switch (event) {
            case IMPORTANT_UIDS_CHANGE_EVENT:
                cache.setImportant(add);
                return;
            case DEVICEIDLE_WHITELIST_UIDS_CHANGE_EVENT:
                cache.setDeviceIdleWhiteList(add);
                return;
            case FREEZE_WHITELIST_UIDS_CHANGE_EVENT:
                synchronized (this.mLastOptAppListUids) {
                    if (this.mLastOptAppListUids.contains(Integer.valueOf(cache.uid))) {
                        myLog(4, "Ignore to update the freeze whitelist: " + cache.uid);
                        if (!add) {
                            cache.setFreezeWhiteList(false);
                        }
                    } else {
                        cache.setFreezeWhiteList(add);
                    }
                }
                return;
            case OPT_APPLIST_UIDS_CHANGE_EVENT:
                if (add) {
                    cache.setFreezeWhiteList(false);
                    return;
                }
                String pkgName = sInstance.getPackageNameByUid(cache.uid);
                if (sInstance.mLastFreezeWhiteList.contains(pkgName)) {
                    cache.setFreezeWhiteList(true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Calls the alarm injector only on a real change, and only when a package name is known.
     */
    private void setBlockAlarmUid(int uid, boolean block) {
        boolean isNeedOperate = false;
        synchronized (this.mAlarmAdjust) {
            if (block) {
                if (!this.mAlarmAdjust.contains(Integer.valueOf(uid))) {
                    this.mAlarmAdjust.add(Integer.valueOf(uid));
                    isNeedOperate = true;
                }
            } else if (this.mAlarmAdjust.contains(Integer.valueOf(uid))) {
                this.mAlarmAdjust.remove(Integer.valueOf(uid));
                isNeedOperate = true;
            }
        }
        if (isNeedOperate) {
            String packageName = getPackageNameByUid(uid);
            if (!"".equals(packageName)) {
                OpAlarmAlignmentInjector.setBlockAlarmUid(packageName, block, 1);
            }
        }
    }

    /**
     * On removal, forgets this uid as a client: it is dropped from the global client set and from
     * the client list of each server.
     */
    private void updateThirdBindedUid(UidStateCache cache) {
        synchronized (this.mThirdBindClients) {
            this.mThirdBindClients.remove(Integer.valueOf(cache.uid));
        }
        UidStateCache c = null;
        HashSet<Integer> servers = cache.getThirdBindedServers();
        for (Integer intValue : servers) {
            c = getSpecificUidCache(intValue.intValue());
            if (c != null) {
                c.removeThirdBindedClientUid(cache.uid);
            }
        }
    }

    private void dumpAllFrozenHistory() {
        myLog(1, "# FrozenHistory # dump begin--------------------");
        HashSet<UidStateCache> allCache = getAllUidCache();
        int x = 0;
        for (UidStateCache c : allCache) {
            if (c.frozenHistory != null) {
                myLog(1, "FrozenHistory x:" + x);
                c.frozenHistory.dump();
                x++;
            }
        }
        myLog(1, "# FrozenHistory # dump end--------------------");
    }

    /**
     * Logging wrapper. MSG_GT_CHECK_RESTRICT_FG_SER treats a result of 0 as no foreground
     * notification.
     */
    private int isPkgHoldNotification(String pkg, int uid, boolean isCareFg, boolean isPosted) {
        int ret = AppRecordManager.isPkgHoldNotification(pkg, uid, isCareFg, isPosted);
        myLog(4, "isPkgHoldNotification pkg:" + pkg + " uid:" + uid + " isCareFg:" + isCareFg + " isPosted:" + isPosted + " ret:" + ret);
        return ret;
    }

    /**
     * Reflective handle, looked up on first use and kept afterwards.
     */
    private Method wifiManagerMethod = null;
    private static final int UID_DEFAULT = 0;
    /**
     * Bounds of the alternate message encoding. composeMsg(), computeUid() and computeWhat() write
     * these numbers inline.
     */
    private static final int DUALAPP_MSG_MIN = 90000000;
    private static final int DUALAPP_MSG_MAX = 100000000;
    /**
     * Watchdog delay, 10 s, armed by checkTimeoutBegin().
     */
    private static final int TRANSACT_2APP_TIMEOUT = 10000;
    /**
     * Watchdog codes. Each is both a Message.what on the timeout thread and the errCode of
     * checkTimeoutBegin() and checkTimeoutEnd(); 0 is the delayed process-group kill.
     */
    public static final int KILL_PROCESS = 0;
    public static final int PUBLISH_SERVICE_TIMEOUT = 9000;
    public static final int INPUT_DEVICES_CHANGE_TIMEOUT = 9100;
    public static final int DISPLAY_EVENT_TIMEOUT = 9200;
    public static final int DISPLAY_EVENT_LOCAL_TIMEOUT = 9250;
    public static final int DISPATCH_APP_VISIBILITY_TIMEOUT = 9300;
    public static final int DISPATCH_RESIZED_TIMEOUT = 9400;
    public static final int BIND_SERVICE_LOCKED_TIMEOUT = 9500;
    public static final int ATTACH_APPLICATION_LOCKED_TIMEOUT = 9600;
    public static final int NOTIFY_CHANGE_TIMEOUT = 9700;
    public static final int GET_CONFIGFORSUBID_TIMEOUT = 9800;
    public static final int GET_GETVTDATAUSAGE_TIMEOUT = 9900;
    public static final int UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT = 10000;

    // setHighPerfRestrict is not part of the public WifiManager API, so it is looked up by reflection
    private void getWifiMethod() {
        try {
            Class<?> cls = Class.forName("android.net.wifi.WifiManager");
            this.wifiManagerMethod = cls.getMethod("setHighPerfRestrict", new Class[]{Integer.TYPE, Boolean.TYPE});
        } catch (Exception e) {
            Slog.e("OPBF", "exception happened: " + e.toString());
        }
    }

    /**
     * A failure to find or call the method is logged and ignored.
     */
    private void setHighPerfRestrict(int uid, boolean block) {
        if (this.mWifiManager == null) {
            this.mWifiManager = (WifiManager) this.mContext.getSystemService("wifi");
        }
        if (this.wifiManagerMethod == null) {
            getWifiMethod();
        }
        if (this.wifiManagerMethod == null || this.mWifiManager == null) {
            Slog.e("OPBF", "exception for wifiManagerMethod:" + this.wifiManagerMethod + " mWifiManager:" + this.mWifiManager);
            return;
        }
        try {
            this.wifiManagerMethod.invoke(this.mWifiManager, new Object[]{Integer.valueOf(uid), Boolean.valueOf(block)});
        } catch (Exception e) {
            Slog.e("OPBF", "exception happened: " + e.toString());
        }
    }

    /**
     * Calls into wifi only on a real change. With wifi-lock control off it does nothing, including
     * the bookkeeping.
     */
    private void setBlockWIFILockUid(int uid, boolean block, String reason) {
        if (!sWiFiLockEnable) {
            return;
        }
        boolean change = false;
        synchronized (this.mWIFILockRestrictSet) {
            if (block) {
                if (!this.mWIFILockRestrictSet.contains(Integer.valueOf(uid))) {
                    this.mWIFILockRestrictSet.add(Integer.valueOf(uid));
                    change = true;
                }
            } else if (this.mWIFILockRestrictSet.contains(Integer.valueOf(uid))) {
                this.mWIFILockRestrictSet.remove(Integer.valueOf(uid));
                change = true;
            }
        }
        if (change) {
            myLog(4, "setBlockWIFILockUid uid:" + uid + " block:" + block + " reason:" + reason);
            setHighPerfRestrict(uid, block);
        }
    }

    /**
     * Calls the power manager injector only on a real change and logs any exception.
     */
    private void setBlockWakeLockUid(int uid, boolean block) {
        boolean isNeedOperate = false;
        synchronized (this.mPowerAdjust) {
            if (block) {
                if (!this.mPowerAdjust.contains(Integer.valueOf(uid))) {
                    this.mPowerAdjust.add(Integer.valueOf(uid));
                    isNeedOperate = true;
                }
            } else if (this.mPowerAdjust.contains(Integer.valueOf(uid))) {
                this.mPowerAdjust.remove(Integer.valueOf(uid));
                isNeedOperate = true;
            }
        }
        if (isNeedOperate) {
            try {
                OpPowerManagerInjector.updateBlockedUids(uid, block);
            } catch (Exception e) {
                Slog.e("OPBF", "setBlockWakeLockUid uid:" + uid + " Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private SystemUidStateCache getSpecificSystemUidCache(int uid) {
        SystemUidStateCache ret = null;
        synchronized (this.mSystemUidCache) {
            ret = this.mSystemUidCache.get(uid);
        }
        return ret;
    }

    /**
     * Only app and isolated uids get a new cache; other uids return null. The constructor runs
     * outside the map lock, because it runs check() and reads other caches.
     */
    private UidStateCache createOrGetSpecificUidCache(int uid, String from) {
        UidStateCache ret = null;
        synchronized (this.mUidCache) {
            ret = this.mUidCache.get(uid);
        }
        if (ret == null && isCareUid(uid)) {
            ret = new UidStateCache(uid);
            synchronized (this.mUidCache) {
                this.mUidCache.put(uid, ret);
            }
            myLog(2, "createOrGetSpecificUidCache new uid:" + uid + " from:" + from);
        }
        return ret;
    }

    private void isolateProcessStart(int isolatedUid, int boundUid) {
        synchronized (this.mIsolatedUid) {
            myLog(2, "isolateProcessStart uid:" + isolatedUid + " boundUid:" + boundUid);
            this.mIsolatedUid.put(isolatedUid, Integer.valueOf(boundUid));
        }
    }

    private UidStateCache getSpecificUidCache(int uid) {
        UidStateCache ret = null;
        synchronized (this.mUidCache) {
            ret = this.mUidCache.get(uid);
        }
        if (ret == null) {
            myLog(4, "getSpecificUidCache ret is null, uid:" + uid);
        }
        return ret;
    }

    /**
     * Before the cache is dropped: an isolated uid is unlinked from its bound uid, uids that
     * waited on it are rechecked, its third-bind clients are woken, it is forgotten as a client
     * and its stop-service counts are cleared.
     */
    private void removeSpecificUidCache(int uid) {
        myLog(2, "removeSpecificUidCache uid:" + uid);
        UidStateCache cache = null;
        cache = getSpecificUidCache(uid);
        if (cache != null) {
            UidStateCache boundCache;
            if (UserHandle.isIsolated(uid)) {
                synchronized (this.mIsolatedUid) {
                    this.mIsolatedUid.remove(uid);
                }
                boundCache = getSpecificUidCache(cache.getBoundUid());
                if (boundCache != null) {
                    boundCache.removeIsolatedUid(uid);
                }
            }
            cache.notifyStateChange("uid died", NOTIFY_ALL);
            cache.notifyBindClientsStateChange(Boolean.valueOf(true), "uid died");
            updateThirdBindedUid(cache);
            clearResStopServiceCacheForUid(uid, cache.packageName);
        }
        // The wifi-lock, alarm and wakelock restrictions are lifted even when no cache exists.
        setBlockWIFILockUid(uid, false, "uid removed");
        setBlockAlarmUid(uid, false);
        setBlockWakeLockUid(uid, false);
        synchronized (this.mUidCache) {
            this.mUidCache.remove(uid);
        }
    }

    private boolean isUidCacheExist(int uid) {
        synchronized (this.mUidCache) {
            int index = this.mUidCache.indexOfKey(uid);
            if (index >= 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns a snapshot, never null, so callers can run check() without holding the map lock.
     */
    private HashSet<UidStateCache> getAllUidCache() {
        HashSet<UidStateCache> ret = new HashSet();
        synchronized (this.mUidCache) {
            UidStateCache t = null;
            for (int i = 0; i < this.mUidCache.size(); i++) {
                int key = this.mUidCache.keyAt(i);
                t = this.mUidCache.get(key);
                if (t != null) {
                    ret.add(t);
                }
            }
        }
        return ret;
    }

    /**
     * Handles watchdog expiries. Each listed code signals the blocked process through
     * killBlockProcess(); code 0 later kills the process group.
     */
    private class TimeoutThreadHandler extends Handler{
        public TimeoutThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (final Message msg) {
            int uid = 0;

            switch (msg.what) {
                case 0:
                    // kill the process group only if the pid still belongs to the same uid
                    uid = getUidByPid(msg.arg2);
                    if (uid != msg.arg1) {
                        break;
                    }

                    // arg1 carries the uid and arg2 the pid, matching obtainMessage(0, uid, pid)
                    // in killBlockProcess().
                    android.os.Process.killProcessGroup(msg.arg1, msg.arg2);
                    break;

                case PUBLISH_SERVICE_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "PUBLISH_SERVICE_TIMEOUT");
                    break;
                case INPUT_DEVICES_CHANGE_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "INPUT_DEVICES_CHANGE_TIMEOUT");
                    break;
                case DISPLAY_EVENT_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPLAY_EVENT_TIMEOUT");
                    break;
                case DISPLAY_EVENT_LOCAL_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPLAY_EVENT_LOCAL_TIMEOUT");
                    break;
                case DISPATCH_APP_VISIBILITY_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPATCH_APP_VISIBILITY_TIMEOUT");
                    break;
                case DISPATCH_RESIZED_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "DISPATCH_RESIZED_TIMEOUT");
                    break;
                case BIND_SERVICE_LOCKED_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "BIND_SERVICE_LOCKED_TIMEOUT");
                    break;
                case ATTACH_APPLICATION_LOCKED_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "ATTACH_APPLICATION_LOCKED_TIMEOUT");
                    break;
                case NOTIFY_CHANGE_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "NOTIFY_CHANGE_TIMEOUT");
                    break;
                case UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT:
                    killBlockProcess(msg.arg1, msg.arg2, "UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT");
                    break;
            }
        }
    }

    /**
     * True for system apps and updated system apps.
     */
    public static boolean isSystem(int flags) {
        return (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Returns the uid of an installed package, or -1, which includes the case where the lookup
     * throws.
     */
    private int getPackageUidByName(String pkg) {
        if (mPackageManager != null) {
            try {
                ApplicationInfo aInfo = mPackageManager.getApplicationInfo(pkg, 0);
                if (aInfo == null) {
                    return -1;
                } else {
                    return aInfo.uid;
                }
            } catch (Exception e) {
                Slog.e("OPBF", "getPackageUidByName name:" + pkg
                        + " Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Prefers the cached name. Otherwise it returns the first non-system package that shares the
     * uid, or an empty string when none qualifies or a lookup throws.
     */
    private String getPackageNameByUid(int uid) {
        UidStateCache cache = getSpecificUidCache(uid);
        if (cache != null && !"".equals(cache.packageName)) {
            return cache.packageName;
        }

        if (mPackageManager != null) {
            String[] packageNames = mPackageManager.getPackagesForUid(uid);
            if (packageNames != null) {
                for (int i = 0; i < packageNames.length; i++) {
                    try {
                        ApplicationInfo aInfo = mPackageManager.getApplicationInfo(packageNames[i], 0);
                        if (aInfo != null && (aInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            return packageNames[i];
                        }
                    } catch (Exception e) {
                        Slog.e("OPBF", "getPackageNameByUid uid:" + uid
                                + " Exception:" + e.getMessage());
                        e.printStackTrace();
                        return "";
                    }
                }
            }
        }

        return "";
    }

    /**
     * Packs a uid and a kind into one Message.what. Ordinary uids: uid*100+what, so uid 10123 with
     * kind 2 gives 1012302. Uids above 90000000: uid-what*100000, so 99912345 with kind 2 gives
     * 99712345. Uid 0 gives the kind itself.
     */
    private static int composeMsg(int uid, int what) {
        if (uid > 90000000)
            return uid - what * 100000;
        else
            return uid * 100 + what;
    }

    /**
     * Inverse of composeMsg(): 1012302 / 100 = 10123; for 99712345, 12345 + 99900000 = 99912345,
     * which recovers uids from 99900000 upward.
     */
    private int computeUid(int msg) {
        if ((msg > 90000000) && (msg < 100000000)) {
            return msg % 100000 + 99900000;
        } else {
            return msg / 100;
        }
    }

    /**
     * 1012302 % 100 = 2; for 99712345, 999 - 997 = 2.
     */
    private int computeWhat(int msg) {
        if ((msg > 90000000) && (msg < 100000000)) {
            return 999 - msg / 100000;
        } else {
            return msg % 100;
        }
    }

    /**
     * Non-string objects, such as the Boolean retry flag or a HashSet, give an empty reason.
     */
    private String getReason(Object obj) {
        String reason = "";
        if (obj != null && obj instanceof String) {
            reason = (String)obj;
        }
        return reason;
    }

    private String addCauseId(String reason, int id) {
        return addCauseId(reason, null, id);
    }

    /**
     * Example: ("uid died", "notify", 10123) gives "uid died cause by uid/pid:10123 for notify".
     */
    private String addCauseId(String reason1, String reason2, int id) {
        String reason = "";
        if (reason2 == null || reason2.isEmpty()) {
            reason = reason1 + " cause by uid/pid:" + id;
        } else {
            reason = reason1 + " cause by uid/pid:" + id + " for " + reason2;
        }
        return reason;
    }

    /**
     * App uids and isolated uids are cared for; core uids are not.
     */
    private static boolean isCareUid(final int uid) {
        return UserHandle.isApp(uid) || UserHandle.isIsolated(uid);
    }

    //====================================kill_process============================================
    private void updatePidToUidMap(int uid, int pid, boolean bOpt) {
        // Entries are kept for every started process and removed by removeProc().
        synchronized (mPidToUidMap) {
            if (bOpt) {
                mPidToUidMap.put(pid, uid);
            } else {
                mPidToUidMap.remove(pid);
            }
        }
    }

    /**
     * Returns -1 for an unknown pid.
     */
    private int getUidByPid(int pid) {
        Integer uid = null;
        synchronized (mPidToUidMap) {
            uid = mPidToUidMap.get(pid);
        }
        return uid == null ? -1 : uid;
    }

    /**
     * Arms a 10 s watchdog for the code with uid and pid. checkTimeoutEnd() cancels every pending
     * watchdog of that code, whatever its uid. Unknown codes are ignored.
     */
    public static void checkTimeoutBegin(int errCode, int uid, int pid) {
        if (sInstance == null) return;
        switch (errCode) {
            case PUBLISH_SERVICE_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(PUBLISH_SERVICE_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case INPUT_DEVICES_CHANGE_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(INPUT_DEVICES_CHANGE_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case DISPLAY_EVENT_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(DISPLAY_EVENT_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case DISPLAY_EVENT_LOCAL_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(DISPLAY_EVENT_LOCAL_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case DISPATCH_APP_VISIBILITY_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(DISPATCH_APP_VISIBILITY_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case DISPATCH_RESIZED_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(DISPATCH_RESIZED_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case BIND_SERVICE_LOCKED_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(BIND_SERVICE_LOCKED_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case ATTACH_APPLICATION_LOCKED_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(ATTACH_APPLICATION_LOCKED_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case NOTIFY_CHANGE_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(NOTIFY_CHANGE_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            case UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT:
            {
                sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT, uid, pid), TRANSACT_2APP_TIMEOUT);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Also accepts two codes that checkTimeoutBegin() never arms; the timeout thread has no case
     * for them.
     */
    public static void checkTimeoutEnd(int errCode) {
        if (sInstance == null) return;
        switch (errCode) {
            case PUBLISH_SERVICE_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(PUBLISH_SERVICE_TIMEOUT);
                break;
            }
            case INPUT_DEVICES_CHANGE_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(INPUT_DEVICES_CHANGE_TIMEOUT);
                break;
            }
            case DISPLAY_EVENT_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(DISPLAY_EVENT_TIMEOUT);
                break;
            }
            case DISPLAY_EVENT_LOCAL_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(DISPLAY_EVENT_LOCAL_TIMEOUT);
                break;
            }
            case DISPATCH_APP_VISIBILITY_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(DISPATCH_APP_VISIBILITY_TIMEOUT);
                break;
            }
            case DISPATCH_RESIZED_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(DISPATCH_RESIZED_TIMEOUT);
                break;
            }
            case BIND_SERVICE_LOCKED_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(BIND_SERVICE_LOCKED_TIMEOUT);
                break;
            }
            case ATTACH_APPLICATION_LOCKED_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(ATTACH_APPLICATION_LOCKED_TIMEOUT);
                break;
            }
            case NOTIFY_CHANGE_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(NOTIFY_CHANGE_TIMEOUT);
                break;
            }
            case GET_CONFIGFORSUBID_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(GET_CONFIGFORSUBID_TIMEOUT);
                break;
            }
            case GET_GETVTDATAUSAGE_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(GET_GETVTDATAUSAGE_TIMEOUT);
                break;
            }
            case UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT:
            {
                sTimeoutHandler.removeMessages(UNDATE_SYSTEMUI_VISIBILITY_TIMEOUT);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fills the uid and pid into a caller-built message and queues it on the timeout thread after
     * 10 s.
     */
    private void sendTimeOutMmgDelayed(Message msg, int uid, int pid) {
        msg.arg1 = uid;
        msg.arg2 = pid;
        sTimeoutHandler.sendMessageDelayed(msg, 10000L);
    }

    /**
     * The debug dump of a frozen uid happens before the pid check. A pid missing from the map
     * gives -1, so the call returns unless uid is 1001, which skips the check.
     */
    private static void killBlockProcess(int uid, int pid, String reason) {
        if (isDebug() && isUidFrozen(uid)) {
            myLog(1, "# TIMEOUT # " + reason + " uid:" + uid + " pid:" + pid);
            sInstance.dumpCache(uid, true);
        }

        // Check UID is change
        int getUid = sInstance.getUidByPid(pid);
        if (uid != 1001 && getUid != uid) {
            myLog(1, reason + " uid change, return, uid = " + uid + ", pid = " + pid + ", curUid = " + getUid);
            return;
        }

        myLog(1, reason + ", uid = " + uid + ", pid = " + pid + ", kill this process");

        // SIGQUIT first, then kill the process group later if the pid still belongs to the uid
        sendSignal(pid, 3);
        sTimeoutHandler.sendMessageDelayed(sTimeoutHandler.obtainMessage(0, uid, pid), 3000L);
    }

    /**
     * Thin wrapper around Process.sendSignal().
     */
    private static void sendSignal(int pid, int signal) {
        android.os.Process.sendSignal(pid, signal);
    }

    /**
     * Compared by exact uid.
     */
    private boolean isUidInImportantList(int uid) {
        boolean contains;
        synchronized (mLastImportantListUids) {
            contains = mLastImportantListUids.contains(uid);
        }
        return contains;
    }

    /**
     * Compared by app id, matching the whitelist's entries, so every user of an app gets the same
     * answer.
     */
    public static boolean isUidInDeviceIdleWhiteList(int uid) {
        if (sInstance == null) {
            return false;
        }
        boolean contains;
        synchronized (sInstance.mLastDeviceIdleWhiteListUids) {
            contains = sInstance.mLastDeviceIdleWhiteListUids.contains(UserHandle.getAppId(uid));
        }
        return contains;
    }

    /**
     * Opt-list app ids are never whitelisted. The package name is looked up through the app id,
     * which in the cache is the user-0 uid.
     */
    public static boolean isUidInFrozenWhiteList(int uid) {
        if (sInstance == null) {
            return false;
        }
        synchronized (sInstance.mLastOptAppListUids) {
            if (sInstance.mLastOptAppListUids.contains(UserHandle.getAppId(uid))) {
                return false;
            }
        }
        String pkgName = sInstance.getPackageNameByUid(UserHandle.getAppId(uid));
        boolean contains;
        synchronized (sInstance.mLastFreezeWhiteList) {
            contains = sInstance.mLastFreezeWhiteList.contains(pkgName);
        }
        return contains;
    }

    /**
     * A package that is not installed is never whitelisted.
     */
    public static boolean isUidInFrozenWhiteList(String pkg) {
        if (sInstance == null) {
            return false;
        }
        int uid = sInstance.getPackageUidByName(pkg);
        if (uid == -1) {
            return false;
        }
        synchronized (sInstance.mLastOptAppListUids) {
            if (sInstance.mLastOptAppListUids.contains(UserHandle.getAppId(uid))) {
                return false;
            }
        }
        boolean contains;
        synchronized (sInstance.mLastFreezeWhiteList) {
            contains = sInstance.mLastFreezeWhiteList.contains(pkg);
        }
        return contains;
    }

    public static boolean getEnable() {
        return sEnable;
    }

    /**
     * False for an unknown uid or a missing instance; otherwise true only if no bit is set in any
     * map.
     */
    public static boolean isUidNotSensible(int uid) {
        if (sInstance == null) {
            return false;
        }
        UidStateCache cache = sInstance.getSpecificUidCache(uid);
        if (cache == null) {
            return false;
        }
        return cache.isUidNotSensibleExceptSpecificFactor();
    }

    public static boolean isUidNotSensibleExceptSpecificFactor(int uid, long... args) {
        if (sInstance == null) {
            return false;
        }
        UidStateCache cache = sInstance.getSpecificUidCache(uid);
        if (cache == null) {
            return false;
        }
        return cache.isUidNotSensibleExceptSpecificFactor(args);
    }

    /**
     * False while the feature is off, even if a cgroup is still frozen.
     */
    public static boolean isUidFrozen(int uid) {
        if (sInstance == null) {
            return false;
        }
        if (!sEnable) {
            return false;
        }
        if (isCareUid(uid)) {
            UidStateCache cache = sInstance.getSpecificUidCache(uid);
            if (cache != null) {
                return cache.getFreezeState();
            }
            return false;
        }
        return false;
    }

    public static boolean isUidImperceptible(int uid) {
        if (sInstance == null) {
            return false;
        }
        if (!sEnable) {
            return false;
        }
        if (isCareUid(uid)) {
            UidStateCache cache = sInstance.getSpecificUidCache(uid);
            if (cache != null) {
                return cache.getImperceptible();
            }
            return false;
        }
        return false;
    }

    /**
     * Recomputes the level on each call. It is true at ONEPLUS or above, which holds on debuggable
     * builds or with a debug property set.
     */
    public static boolean isDebug() {
        if (sInstance == null) {
            return false;
        }
        return getLogLevel() >= 2;
    }
    private static final String PROP_RES_STOP_SERVICE = "persist.sys.opbf.res_stop_service";

    /**
     * Counts stop reports per blacklisted component for background uids, and answers true once a
     * component's count exceeds sMaxCumStopSerCount. The first report for a uid sets that
     * component's count to 1. Example with a limit of 10: the eleventh report for the same uid
     * returns true.
     */
    public static boolean isResStopServiceForIdle(int uid, String pkg, String compName) {
        if (!sResStopSer) {
            return false;
        }
        if (sInstance == null) {
            return false;
        }
        if (!sInstance.mResStopServiceBlackList.contains(compName)) {
            return false;
        }
        UidStateCache cache = sInstance.getSpecificUidCache(uid);
        if (cache == null) {
            return false;
        }
        if (cache.isFg()) {
            return false;
        }
        synchronized (sInstance.mResStopServiceBlackList) {
            ArrayList<String> services = new ArrayList<>();
            // A first report also sets the component's shared count back to 1.
            if (uidStopService.get(uid) == null) {
                services.add(compName);
                uidStopService.put(uid, services);
                stopServiceCount.put(compName, 1);
            } else {
                if (!uidStopService.get(uid).contains(compName)) {
                    services.addAll(uidStopService.get(uid));
                    services.add(compName);
                    uidStopService.put(uid, services);
                }
                int count = 0;
                if (stopServiceCount.get(compName) != null) {
                    count = stopServiceCount.get(compName) + 1;
                } else {
                    count = 1;
                }
                stopServiceCount.put(compName, count);
                // restrict once the same service was stopped too often
                if (count > sMaxCumStopSerCount) {
                    myLog(1, "restrict StopServiceForIdle uid:" + uid + " pkg:" + pkg
                            + " compName:" + compName + " stopCount:" + count);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Forgets the uid and resets the counts of its components. The counts are shared by component
     * name, so another uid's count for the same component also resets.
     */
    private void clearResStopServiceCacheForUid(int uid, String pkg) {
        if (!sResStopSer) {
            return;
        }
        if (UserHandle.isApp(uid) && pkg != null && !pkg.isEmpty()) {
            synchronized (mResStopServiceBlackList) {
                if (uidStopService.get(uid) == null) {
                    return;
                }
                ArrayList<String> services = new ArrayList<>();
                services.addAll(uidStopService.get(uid));
                for (String s : services) {
                    stopServiceCount.remove(s);
                }
                uidStopService.remove(uid);
            }
        }
    }

    /**
     * Posts a wifi-lock refresh only when both wifi-lock switches are on.
     */
    private void setScreenState(boolean state) {
        synchronized (mScreenStateLock) {
            mScreenState = state;
        }
        if (sWiFiLockEnable && slimitScreenWifilockEvent) {
            sendMessageForScreenStateChange(state);
        }
    }

    private boolean getScreenState() {
        boolean state;
        synchronized (mScreenStateLock) {
            state = mScreenState;
        }
        return state;
    }

    /**
     * Re-evaluates every cache. The state value only labels the log reason, because each cache
     * reads the stored screen state itself.
     */
    private void updateWifiLockResState(boolean state) {
        HashSet<UidStateCache> allCache = getAllUidCache();
        if (allCache == null) {
            myLog(2, "updateWifiLockResState allCache = null, return");
            return;
        }
        for (UidStateCache cache : allCache) {
            cache.ifNeedChangeWifiLockResState("screen", state);
        }
    }

    private boolean isInWifiLockBlackList(String pkg) {
        boolean contains;
        synchronized (mWifiLockBlackList) {
            contains = mWifiLockBlackList.contains(pkg);
        }
        return contains;
    }

    private boolean getCurWifiLockResState(int uid) {
        boolean contains;
        synchronized (mWIFILockRestrictSet) {
            contains = mWIFILockRestrictSet.contains(uid);
        }
        return contains;
    }

    /**
     * Traces only with the detail switch on, so each traceBegin() is paired with a traceEnd()
     * under the same condition.
     */
    private void traceBegin(String tag) {
        if (sLogDetail) {
            Trace.traceBegin(8L, tag);
        }
    }

    private void traceEnd() {
        if (sLogDetail) {
            Trace.traceEnd(8L);
        }
    }

    protected OPBFNativeService getNativeService() {
        return mNativeService;
    }

    //====================================native================================================
    class OPBFNativeService {
        /**
         * Binder interface of the native service, reached through ServiceManager; the transaction
         * codes are offset by 1000.
         */
        private static final String DESCRIPTOR = "op.hans.IHansComunication";
        private static final int HANS_BINDER_CODE_OFFSET = 1000;
        private static final int TRANSACTION_HANS_ADD_PACKET_MONITORED_UID = HANS_BINDER_CODE_OFFSET + 1; // 1001
        private static final int TRANSACTION_HANS_ADD_BINDER_TRANSACTION_UID = HANS_BINDER_CODE_OFFSET + 3; // 1003
        private IBinder mRemoteService = null;

        /**
         * Sets sys.hans.enable when native mode is on; triggerForKernel() sets it to false on a
         * disablehans request.
         */
        public OPBFNativeService() {
            if (sOpenNativeService) {
                SystemProperties.set("sys.hans.enable", "true");
            }
        }

        /**
         * Looks the service up at most six times in a tight loop without sleeping, then links a
         * death recipient. A failed link leaves the service disconnected.
         */
        private void connectService() {
            int i = 0;
            while (true) {
                i += 1;
                mRemoteService = ServiceManager.checkService(DESCRIPTOR);
                if (mRemoteService != null) {
                    break;
                }
                if (i > 5) {
                    OnePlusBackgroundFrozen.myLog(2, "connectHansService fail");
                    return;
                }
            }
            try {
                mRemoteService.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                mRemoteService = null;
                OnePlusBackgroundFrozen.myLog(2, "IComunication RemoteException!");
            }
        }

        /**
         * Clears the handle when the service dies, so the next call reconnects through
         * ensureConnect().
         */
        private IBinder.DeathRecipient mDeathRecipient =
                new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        mRemoteService = null;
                        OnePlusBackgroundFrozen.myLog(2, "IComunication deathRecipient!");
                    }
                };

        private boolean ensureConnect() {
            if (mRemoteService == null) {
                connectService();
            }

            if (mRemoteService == null) {
                return false;
            }
            return true;
        }

        /**
         * Synchronous call that returns the service's int reply. It returns -1 when native mode is
         * off or the service cannot be reached, and 0 when the call throws.
         */
        public int addBinderTransactionUid(int uid) {
            if (!sOpenNativeService) {
                return -1;
            }
            if (!ensureConnect()) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int result = 0;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(uid);
                mRemoteService.transact(TRANSACTION_HANS_ADD_BINDER_TRANSACTION_UID, data, reply, 0);
                reply.readException();
                result = reply.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }

        /**
         * Same protocol as addBinderTransactionUid(), with the packet-monitor transaction code.
         */
        public int addPacketMonitoredUid(int uid) {
            if (!sOpenNativeService) {
                return -1;
            }
            if (!ensureConnect()) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int result = 0;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(uid);
                mRemoteService.transact(TRANSACTION_HANS_ADD_PACKET_MONITORED_UID, data, reply, 0);
                reply.readException();
                result = reply.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }
    }
}
