package com.android.server.am;
import android.app.ActivityManager;
import android.app.usage.IUsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.display.IDisplayManagerCallback;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IDeviceIdleController;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.util.AtomicFile;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import android.util.Xml;

import com.android.server.OnePlusUtil;
import com.android.server.OpSmartPowerControl;
import com.ixlalor.config.ConfigObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;

public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    private static final String TAG = "OPBF";

    private static final String CONFIG_NAME = "ProcessFreezer";

    private static final String DEBUG_LOG_ENABLE = "persist.sys.opbf.debug_log";

    private static final String DEBUG_LOG_DETAIL = "persist.sys.opbf.debug_detail";

    private static final String DEBUG_LOG_LEVEL = "persist.sys.opbf.debug_loglevel";

    private static final String DEBUG_TOP_SIZE = "persist.sys.opbf.topsize";

    private static final String DEBUG_FROZEN_HISTORY = "persist.sys.opbf.debug_frozenhistory";

    private static final String DEBUG_RECORD_REASON = "persist.sys.opbf.recordreason";

    private static final String PROP_ENABLE = "persist.sys.opbf.enable";

    private static final String PROP_NATIVE_ENABLE = "persist.sys.opbf.nativenable";

    private static final String PROP_WIFILOCK_ENABLE = "persist.sys.opbf.wifilock_enable";

    private static final String PROP_LIMIT_FG_SERVICE =
            "persist.sys.opbf.limit_fg_service";

    private static final String PROP_LIMIT_SC_WIFILOCK =
            "persist.sys.opbf.limit_sc_wifilock";

    private static final String PROP_UID_STATE_CUT = "persist.sys.opbf.uid_state_cut";

    private static final String DES_EMPTY = "";

    private static final String ACTION_DEBUG =
                               "com.OPBF.action.debug";
    private static final String ACTION_DEBUG_FROZEN_ALL =
                               "com.OPBF.action.debug_freezeall";
    private static final String ACTION_DEBUG_THAWED_ALL =
                               "com.OPBF.action.debug_thawedall";

    private static final String CGROUP_FREEZER_PATH = "/sys/fs/cgroup/freezer/";

    private static final String STRING_RESUME = "THAWED";
    private static final String STRING_FREEZE = "FROZEN";

    private static final String DEVICE_IDLE_SERVICE = "deviceidle";

    private static final String PKG_FILE = "pkg.xml";
    private static final String APP_CFG_FILE = "cfg.xml";
    private static final String BPM_STATUS_FILE = "bpm_sts.xml";

    private static final String BPM_DIR = "/data/system/data_bpm/";

    private static final String SYS_PKG_FILE = "/system/bpm/" + PKG_FILE;
    private static final String SYS_STATUS_FILE = "/system/bpm/" + BPM_STATUS_FILE;

    private static final String BPM_PKG_PATH = BPM_DIR + PKG_FILE;
    private static final String BPM_STATUS_PATH = BPM_DIR + BPM_STATUS_FILE;

    private static final String APP_CFG_PATH = BPM_DIR + APP_CFG_FILE;

    private static final String SETTING_SWITCH = "oneplus_opbf_switch";

    private static final String CTS_PRE_INSTALL_PKG = "com.android.tradefed.utils.wifi";

    private static final String ENDLINE = System.getProperty("line.separator");

    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[]{1});

    private static final int VERSION = 19031501;

    private static final int CERTAIN    = 1;
    private static final int ONEPLUS    = 2;
    private static final int DEBUG      = 3;
    private static final int DETAIL     = 4;

    private static final int DEFAULT    = -1;

    private static final int NOTIFY_ALL = -2;

    private static final int HALF_MINUTE = 30 * 1000;
    private static final int QUARTER_MINUTE = 15 * 1000;

    private static int sCfgVersion = 1;

    private static int sLogLevel = SystemProperties.getInt(DEBUG_LOG_LEVEL, CERTAIN);

    private static int sUidStateCut = SystemProperties.getInt(PROP_UID_STATE_CUT, sIsHydrogenVersion ? 3 : 5);

    private static long sBootDelayTime = 45 * 1000;
    private static long sCheckDelayTime = 15 * 1000;

    private static long sForegroundSwitchProtectTime = 15 * 1000;

    private static boolean sLogCertain = true;
    private static boolean sLogOneplus = Build.DEBUG_ONEPLUS;
    private static boolean sLogDebug = SystemProperties.getBoolean(DEBUG_LOG_ENABLE, false);

    private static boolean sLogDetail = SystemProperties.getBoolean(
            DEBUG_LOG_DETAIL, false);

    private static boolean sRecordReason = SystemProperties.getBoolean(
            DEBUG_RECORD_REASON, false);

    private static boolean sDebugFrozenHistory = SystemProperties.getBoolean(
            DEBUG_FROZEN_HISTORY, false);

    private static boolean sOpenNativeService = SystemProperties.getBoolean(
            PROP_NATIVE_ENABLE, false);

    private static boolean sForceFrozen = false;
    private static boolean sForceThawed = false;

    private static boolean sStatistics = false;

    private static boolean sEnable = SystemProperties.getBoolean(PROP_ENABLE, false);

    private static boolean sWiFiLockEnable =
            SystemProperties.getBoolean(PROP_WIFILOCK_ENABLE, true);

    private static boolean slimitFgSer = SystemProperties.getBoolean(PROP_LIMIT_FG_SERVICE,
            sIsHydrogenVersion);

    private static boolean slimitScreenWifilockEvent =
            SystemProperties.getBoolean(PROP_LIMIT_SC_WIFILOCK, true);
    private static boolean sSettingSwitch = false;

    private static OnePlusBackgroundFrozen sInstance = null;

    private static Handler sGeneralHandler = null;
    private static HandlerThread sGeneralThread = null;

    private static Handler sTimeoutHandler = null;
    private static HandlerThread sTimeoutThread = null;

    public static boolean sIsSupport = OpFeatures.isSupport(new int[]{78});

    private Context mContext = null;
    private ActivityManagerService mAms = null;
    private PackageManager mPackageManager = null;
    private PowerManager mPowerManager = null;
    private OpSmartPowerControl mOpSmartPowerControl = null;

    private ConfigObserver mOPBFObserver = null;
    private PowerManager.WakeLock mFreezeWakeLock = null;

    private ContentResolver mResolver = null;
    private SettingsObserver mSettingsObserver;

    private SimpleDateFormat mFormat = new SimpleDateFormat("dd HH:mm:ss");

    private TopHolder mTopHolder = null;
    private AtomicFile mPersistData = null;

    private IDeviceIdleController mIDeviceIdleController = null;

    private IUsageStatsManager mUsm = null;

    private WifiManager mWifiManager = null;
    private UserManager mUm = null;

    private OPBFNativeService mNativeService = null;

    private boolean mScreenState = true;
    private Object mScreenStateLock = new Object();

    private SparseArray<UidStateCache> mUidCache = new SparseArray();
    private SparseArray<Integer> mIsolatedUid = new SparseArray();
    private SparseArray<SystemUidStateCache> mSystemUidCache = new SparseArray();

    private HashMap<Integer, Integer> mPidToUidMap = new HashMap<>();
    private HashSet<Integer> mAlarmAdjust = new HashSet<>();
    private HashSet<Integer> mPowerAdjust = new HashSet<>();
    private HashSet<Integer> mWIFILockRestrictSet = new HashSet<>();

    private HashSet<Integer> mThirdBindClients = new HashSet<>();

    private HashSet<Integer> mLastImportantListUids = new HashSet<>();
    private HashSet<Integer> mLastDeviceIdleWhiteListUids = new HashSet<>();
    private HashSet<Integer> mLastOptAppListUids = new HashSet<>();
    private HashSet<String> mLastFreezeWhiteList = new HashSet<>();

    private HashSet<String> mLastAppStandbyWhiteList = new HashSet<>();

    private HashSet<String> mSpecialThirdBindActionList = new HashSet<>();
    private HashSet<String> mResStopServiceBlackList = new HashSet<>();
    private HashSet<String> mWifiLockBlackList = new HashSet<>();

    private int mBinderTestUid = -1;

    private static int sLastDisplayId = -1;
    private static int sLastDisplayEvent = -1;

    private static SparseArray<IDisplayManagerCallback> sDisplayCallbacks = new SparseArray();

    private HashSet<Integer> mImportantUids = new HashSet<>();
    private HashSet<Integer> mLastImportantUids = new HashSet<>();

    private AppStateListener mAppStateListener = new AppStateListener();

    private static final int ACTION_DO_ENABLE = 1;
    private static final int ACTION_DO_DISABLE = 2;
    private static final int ACTION_DO_NOTHING = 3;

    public static final OnePlusBackgroundFrozen initInstance(ActivityManagerService ams) {
        if (sInstance == null) {
            sInstance = new OnePlusBackgroundFrozen(ams);
        }
        return sInstance;
    }

    protected OnePlusBackgroundFrozen(ActivityManagerService ams) {
        myLog(CERTAIN, "OnePlusBackgroundFrozen--constructor:" + VERSION);
        mAms = ams;
        mContext = mAms.mContext;
        mPackageManager = mContext.getPackageManager();
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mFreezeWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "freezeAction");
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mUm = (UserManager) mContext.getSystemService(Context.USER_SERVICE);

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
        mContext.registerReceiver(mDebugReceiver, opbfDebugFilter, null, sGeneralHandler);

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

        setScreenState(mPowerManager.isInteractive());

        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);

        OnePlusUtil.OnePlusTouchWinJudge.getInstance().registerTouchWindowForUidListener(this);

        mNativeService = new OPBFNativeService();

        init();

        sInstance = this;

        AppRecordManager.registerListener(AppRecordManager.ListenerType.GPS, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.TRAFFIC, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.SENSOR, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.AUDIO, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.TRAFFICHIGH, mAppStateListener);
    }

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

    private static void myLog(int level, String msg) {
        if (level <=  sLogLevel) {
            Slog.d(TAG, msg);
        }
    }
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
        if (maskMap != null) {
            for (int i = 0; i < maskMap.length; i++) {
                mask |= maskMap[i];
            }
        }
        return mask;
    }

    private void versionInit() {
        myLog(ONEPLUS, "versionInit");
        if (sIsHydrogenVersion) {
            sCheckDelayTime = QUARTER_MINUTE;
        } else {
            sCheckDelayTime = HALF_MINUTE;
        }
    }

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
            File dataDir = Environment.getDataDirectory();
            File systemDir = new File(dataDir, "system");
            mPersistData = new AtomicFile(new File(systemDir, "opbf_statistcs.xml"));
        }
    }

    private void copyLocalConfigFiles() {
        myLog(ONEPLUS, "copyLocalConfigFiles isForceUpdate");
        try {
            File file = new File(BPM_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            copyFile(SYS_STATUS_FILE, BPM_STATUS_PATH);
            copyFile(SYS_PKG_FILE, BPM_PKG_PATH);
        } catch (Exception e) {
            Slog.e(TAG, "copyLocalConfigFiles: failed " + e.getMessage());
            e.printStackTrace();
        }
        try {
            Runtime.getRuntime().exec("chmod 0770 " + BPM_DIR);
            Runtime.getRuntime().exec("chmod 0770 " + BPM_STATUS_PATH);
            Runtime.getRuntime().exec("chmod 0770 " + BPM_PKG_PATH);
        } catch (Exception e) {
            Slog.e(TAG, "copyLocalConfigFiles: failed " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void copyFile(String fromFile, String toFile) throws IOException {
        File dst = new File(toFile);
        if (dst.exists()) {
            return;
        }
        myLog(ONEPLUS, "copyFile fromFile=" + fromFile + ", toFile=" + toFile);
        File src = new File(fromFile);
        FileUtils.copyFile(src, dst);
    }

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

    private void updateEnable() {
        int action = computeEnableActionShouldToDo();
        myLog(ONEPLUS, "updateEnable do action:" + action);
        switch (action) {
            case ACTION_DO_ENABLE:
                sGeneralHandler.sendEmptyMessage(
                        composeMsg(0, 4));
                break;
            case ACTION_DO_DISABLE:
                sGeneralHandler.sendEmptyMessage(
                        composeMsg(0, 3));
                break;
            case ACTION_DO_NOTHING:
            default:
                break;
        }
    }

    // An online forceSwitch of "off" overrides the settings switch
    private int computeEnableActionShouldToDo() {
        HashMap<String, String> dataCfgMap = loadXml(APP_CFG_PATH);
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
        sSettingSwitch = (Settings.Secure.getInt(mResolver, SETTING_SWITCH, 1) != 0);
        if (!sSettingSwitch && sEnable) {
            return ACTION_DO_DISABLE;
        } else if (sSettingSwitch && !sEnable) {
            return ACTION_DO_ENABLE;
        } else {
            return ACTION_DO_NOTHING;
        }
    }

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

}
