package com.android.server.am;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;

import com.android.server.OnePlusUtil;
import java.util.HashMap;
import java.util.HashSet;

public class OnePlusBackgroundFrozen implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener, OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    // Configuration and debug flags, partly read from system properties
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[]{1});
    private static int sCfgVersion = 1;
    private static int sLogLevel = SystemProperties.getInt("persist.sys.opbf.debug_loglevel", 1);
    private static int sUidStateCut = SystemProperties.getInt("persist.sys.opbf.uid_state_cut", sIsHydrogenVersion?3:5);
    private static long sBootDelayTime = 45000;
    private static long sCheckDelayTime = 15000;
    private static long sForegroundSwitchProtectTime = 15000;
    private static boolean sLogOneplus = Build.DEBUG_ONEPLUS;
    private static boolean sLogDebug = SystemProperties.getBoolean("persist.sys.opbf.debug_log", false);
    private static boolean sLogDetail = SystemProperties.getBoolean("persist.sys.opbf.debug_detail", false);
    private static boolean sRecordReason = SystemProperties.getBoolean("persist.sys.opbf.recordreason", false);
    private static boolean sDebugFrozenHistory = SystemProperties.getBoolean("persist.sys.opbf.debug_frozenhistory", false);
    private static boolean sForceFrozen = false;
    private static boolean sForceThawed = false;
    private static boolean sStatistics = false;
    private static boolean sEnable = SystemProperties.getBoolean("persist.sys.opbf.enable", false);
    private static boolean sWiFiLockEnable = SystemProperties.getBoolean("persist.sys.opbf.wifilock_enable", true);
    private static boolean slimitFgSer = SystemProperties.getBoolean("persist.sys.opbf.limit_fg_service", sIsHydrogenVersion);
    private static boolean slimitScreenWifilockEvent = SystemProperties.getBoolean("persist.sys.opbf.limit_sc_wifilock", true);

    private static OnePlusBackgroundFrozen sInstance = null;

    private ActivityManagerService mAms = null;
    // Holds the frozen records with the longest consumed time
    private TopHolder mTopHolder = null;

    private OPBFNativeService mNativeService = null;
    // Save the most recent information for each uid
    private SparseArray<UidStateCache> mUidCache = new SparseArray<>();
    // Isolated service uid and boundUid
    private SparseArray<Integer> mIsolatedUid = new SparseArray<>();
    // A mapping table of pid and uid
    private HashMap<Integer, Integer> mPidToUidMap = new HashMap<>();

    // services(doze mode) white list
    private HashSet<Integer> mLastDeviceIdleWhiteListUids = new HashSet<>();
    private HashSet<Integer> mLastOptAppListUids = new HashSet<>();
    // freezer's package white list
    private HashSet<String> mLastFreezeWhiteList = new HashSet<>();
    // standby's package white list
    private HashSet<String> mLastAppStandbyWhiteList = new HashSet<>();
    // special third-party app's bind actions
    private HashSet<String> mSpecialThirdBindActionList = new HashSet<>();
    // WiFiLock black list
    private HashSet<String> mWifiLockBlackList = new HashSet<>();

    // binder communication test
    private int mBinderTestUid = -1;

    private static int sMaxCumStopSerCount = 10;
    private static boolean sResStopSer = SystemProperties.getBoolean("persist.sys.opbf.res_stop_service", true);
    // stop-service black list
    private HashSet<String> mResStopServiceBlackList = new HashSet<>();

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
                        sLogOneplus = Build.DEBUG_ONEPLUS;
                        sLogDebug = SystemProperties.getBoolean("persist.sys.opbf.debug_log", false);
                        sLogDetail = SystemProperties.getBoolean("persist.sys.opbf.debug_detail", false);
                        getLogLevel();
                    } else if ("setLogProp".equals(code)) {
                        int level = intent.getIntExtra("level", 0);
                        myLog(1, "# dump # setLogProp level # " + level);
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

    private final static long MAP3_FACTOR_UID_ACTIVE = 0x0001;

    // Block points
    private final static int BLOCK_POINT_PERMREQUEST = 0x1;
    private final static int BLOCK_POINT_SERVING = 0x2;
    private final static int BLOCK_POINT_PROVIDING = 0x3;
    private final static int BLOCK_POINT_THIRDBIND = 0x4;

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

    private void dumpIsolatedUids() {
        myLog(1, "# dumpIsolatedUids #");
        for(int i = 0; i < mIsolatedUid.size(); i++){
            myLog(1, "# dumpIsolatedUids # " + "isolatedUid:" + mIsolatedUid.keyAt(i) + " boundUid:"+ mIsolatedUid.valueAt(i));
        }
    }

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

            int pkgUid = getPackageUidByName(pkg);
            if (pkgUid != -1) {
                if (isAdd) {
                    tempSetUidNew.add(pkgUid);
                } else {
                    tempSetUidOld.add(pkgUid);
                }
            }

            saveConfigXml(mLastFreezeWhiteList, "/data/system/data_bpm/pkg.xml");
            computeUidChange(tempSetUidOld, tempSetUidNew, 3);
        }
    }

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

        persistToDisk(temporary.sort());
        myLog(1, "# dumpTop # size = " + temporary.size + ", operated size = " + mTopHolder.size);
        int i = 0;
        for (FrozenRecord fr : temporary.list) {
            myLog(1, "# dumpTop # i = " + i + " operated:" + fr.operated + " ct:" + fr.createTime + " cs:" + fr.consumedTime + " uid:" + fr.uid + " pkg:" + fr.pkgName + " cbt:" + fr.cacheBirthTime);
            i++;
        }
    }

    private void dumpAllCache(){
        myLog(1, "# dumpAllCache # dump begin--------------------");
        HashSet<UidStateCache> allCache = getAllUidCache();
        for(UidStateCache c : allCache) {
            myLog(1, "# dumpAllCache # uid:" + c.uid + " pkg:" + c.packageName + " freeze:" + c.freeze + " reason:" + c.lastReason);
        }
        myLog(1, "# dumpAllCache # dump end--------------------");
    }
}
