package com.android.server.am;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.format.DateUtils;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;

import com.android.internal.os.BackgroundThread;
import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.MyBatteryStatsHelper;
import com.android.server.OpSmartPowerControl;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OnePlusBGController - A Background Controller which manages
 * the background policy of apps.
 * 1. Maintain Uid State of each uid
 * 2. Maintain Sipper List Snapshot of each uid
 */
public class OnePlusBGController {
    private static final boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;
    /**
     * Starts from the persisted property and can be flipped at runtime by the e_bgc and d_bgc
     * commands. Being static, the change applies to every instance.
     */
    public static boolean debugBGC = SystemProperties.getBoolean("persist.sys.bgc_debug", false);
    /**
     * Changed at runtime by powercontrol_detail; a missing config extra sets it to false.
     */
    private static boolean debugPwrCtlDetail = SystemProperties.getBoolean("persist.sys.bgc.detail", false);

    /**
     * Starts false and is changed only by the disable_reset and enable_reset commands.
     */
    private static boolean disableReset = false;
    private boolean mIsFgBlack = true;
    private NetType mNetWorkType = NetType.NOT_SUPPORT;
    private OpSmartPowerControl mOpSmartPowerControl;

    public enum SnapshotType {
        INIT_OBSERVE,
        ONESHOT,
        CALCULATE,
        REPORT_SHOT,
    }

    private final SparseArray<UidStat> mUidStateStats = new SparseArray<UidStat>();
    private final SparseArray<UidSippermAhInfo> mUidSippermAhStats = new SparseArray<UidSippermAhInfo>();
    private BGCAbnInfo mReportObj;
    private float mTotalReportingCriteria = -1.0F;
    private float mTopReportingCriteria = -1.0F;
    private float mMidReportingCriteria = -1.0F;
    private float mBgReportingCriteria = 1.0F;
    private int mDetailType = 4;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
            case "com.test.bgc":
                // A missing code extra matches none of the branches below, so the intent is
                // ignored.
                String code = intent.getStringExtra("code");
                if ("shot_dump".equals(code)) {
                    Slog.i("BGC", "==shot_dump==");
                    dumpMyBatterySipper("ONESHOT", mMySippersOfOneShot, false);
                } else if ("e_bgc".equals(code)) {
                    Slog.i("BGC", "==e_bgc==");
                    myLog("enable debugBGC");
                    debugBGC = true;
                } else if ("d_bgc".equals(code)) {
                    Slog.i("BGC", "==d_bgc==");
                    myLog("disable debugBGC");
                    debugBGC = false;
                } else if ("bg_dump".equals(code)) {
                    Slog.i("BGC", "==bg_dump==");
                    Slog.i("BGC", "Dump of all UID state stats:");
                    for (int i = 0; i < mUidStateStats.size(); i++) {
                        UidStat ustats = mUidStateStats.valueAt(i);
                        ustats.update(ustats.getState(), true);
                        ustats.dump();
                    }
                } else if ("sipperlist_dump".equals(code)) {
                    Slog.i("BGC", "==sipperlist_dump==");
                    Slog.i("BGC", "Dump of all UID sipper list stats:");
                    dumpUidSippermAhList();
                } else if ("sipper".equals(code)) {
                    Slog.i("BGC", "==sipper== " + Thread.currentThread().getName());
                    dumpCriteria();
                    String strUid = intent.getStringExtra("uid");
                    if (strUid != null) {
                        // Expects a decimal uid; a non-numeric value makes parseInt throw.
                        int uid = Integer.parseInt(strUid);
                        myLog("Dump of UID:"+uid+" sipper stats:");
                        // A uid with no record prints only its headers, since both lookups return
                        // null.
                        UidSippermAhInfo oneInfo = mUidSippermAhStats.get(uid);
                        if (oneInfo != null) {
                            myLog(oneInfo.toString());
                            oneInfo.dumpRecords();
                        }
                        myLog("Dump of UID:"+uid+" uidstats:");
                        UidStat ustats = mUidStateStats.get(uid);
                        if (ustats != null) {
                            ustats.dump();
                        }
                    }
                } else if ("budget_reset".equals(code)) {
                    Slog.i("BGC", "==budget_reset==");
                    resetAllBudget();
                } else if ("disable_reset".equals(code)) {
                    Slog.i("BGC", "==disable_reset==");
                    disableReset = true;
                } else if ("enable_reset".equals(code)) {
                    Slog.i("BGC", "==enable_reset==");
                    disableReset = false;
                } else if ("sensor_dump".equals(code)) {
                    Slog.i("BGC", "==sensor_dump==");
                    String strUid = intent.getStringExtra("uid");
                    String strSensorId = intent.getStringExtra("sid");
                    if (strUid != null && strSensorId != null) {
                        // Both extras must be decimal integers; parseInt throws otherwise.
                        int uid = Integer.parseInt(strUid);
                        int sid = Integer.parseInt(strSensorId);
                        boolean isRunning = false;
                        BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
                        // The *Locked accessors of BatteryStatsImpl expect the caller to hold the
                        // stats object's monitor, so the lookup runs inside this block.
                        synchronized (stats) {
                            BatteryStatsImpl.StopwatchTimer stepSensorTimer = stats.getUidStatsLocked(
                                    uid).getSensorTimerLocked(sid, false);
                            if (stepSensorTimer != null) {
                                isRunning = stepSensorTimer.isRunningLocked();
                            } else {
                                myLog("StopwatchTimer of sensor:"+sid+" is null");
                            }
                        }
                        myLog("Dump of UID:"+uid+" is using sensor:"+sid+" "+isRunning);
                        showSensorActiveUid(sid);
                    }
                } else if ("sensor_dump2".equals(code)) {
                    Slog.i("BGC", "==sensor_dump2==");
                    showSensorActiveUid();
                } else if ("rank_dump".equals(code)) {
                    Slog.i("BGC", "==rank_dump==");
                    final ArrayList<String> highUsedPkgList = OpRestartProcessManagerInjector.doGetHighUsedPackageList(false);
                    myLog("highUsedPkgList="+highUsedPkgList);
                    myLog("======");

                    final ArrayList<String> generalUsedPkgList = OpRestartProcessManagerInjector.doGetGeneralUsedPackageList(false);
                    myLog("generalUsedPkgList="+generalUsedPkgList);
                    myLog("======");

                    final ArrayList<String> lowUsedPkgList = OpRestartProcessManagerInjector.doGetLowUsedPackageList(false);
                    myLog("lowUsedPkgList="+lowUsedPkgList);
                } else if ("powercontrol_detail".equals(code)) {
                    Slog.i("BGC", "==powercontrol_detail==");
                    boolean config = intent.getBooleanExtra("config", false);
                    debugPwrCtlDetail = config;
                    myLog("[Cmd] Config to "+debugPwrCtlDetail);
                } else if ("pkg_query".equals(code)) {
                    Slog.i("BGC", "==pkg_query==");
                    String strUid = intent.getStringExtra("uid");
                    Slog.i("BGC", "Try to query Uid:" + strUid);
                    // The uid extra must be a decimal string; Integer.valueOf throws on a null or
                    // non-numeric value.
                    String pkgName = mContext.getPackageManager().getNameForUid(Integer.valueOf(strUid));
                    Slog.i("BGC", "pkgName is " + pkgName);
                    if (pkgName != null) {
                        // A shared uid resolves to a name of the form "name:uid", so only the part
                        // before the first colon is used as the package name.
                        String[] tmp = pkgName.split(":");
                        pkgName = tmp[0];
                        try {
                            PackageInfo pkgInfo = mContext.getPackageManager()
                                            .getPackageInfo(pkgName, 0);
                            if (pkgInfo != null) {
                                String versionName = pkgInfo.versionName;
                                int versionCode = pkgInfo.versionCode;
                                Slog.i("BGC", "versionName : " + versionName
                                        + ", " + "versionCode : " + versionCode);
                            } else {
                                Slog.i("BGC", "oops, pkgInfo is null");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Slog.e("BGC", "get NameNotFoundException error:" + e);
                        }
                    }
                } else if ("pkg_add".equals(code)) {
                    Slog.i("BGC", "==pkg_add==");
                    String strPkg = intent.getStringExtra("pkg");
                    String strVer = intent.getStringExtra("ver");
                    if (strPkg != null) {
                        strVer = (strVer != null) ? strVer : "";
                        // pkg_add and pkg_remove touch this HashMap only while holding its
                        // monitor; any other access needs the same lock.
                        synchronized (mMonitorAppVerMap) {
                            myLog("[Cmd] pkg: "+strPkg);
                            myLog("[Cmd] ver: "+((!strVer.isEmpty()) ? strVer : "ALL"));
                            // Removing before putting makes each pkg_add replace, not merge, any
                            // earlier version list for the package.
                            mMonitorAppVerMap.remove(strPkg);
                            ArrayList<Integer> versionList = new ArrayList<Integer>();
                            // A missing ver extra becomes "". Its split yields one empty element,
                            // which the length check skips, so the list stays empty and is logged
                            // as ALL. Example: "12,,abc,34" stores [12, 34], and "abc" is logged
                            // and dropped.
                            String[] strVerPairs = strVer.split(",");
                            if (strVerPairs != null && strVerPairs.length > 0) {
                                for (int j = 0; j < strVerPairs.length; j++) {
                                    if (strVerPairs[j].length() > 0) {
                                        try {
                                            versionList.add(Integer.parseInt(strVerPairs[j]));
                                        } catch (NumberFormatException nfe) {
                                            myLog("[Cmd] Failed to parseInt! \n" + nfe);
                                        }
                                    }
                                }
                            }
                            mMonitorAppVerMap.put(strPkg, versionList);
                        }
                    }
                } else if ("pkg_remove".equals(code)) {
                    Slog.i("BGC", "==pkg_remove==");
                    String strPkg = intent.getStringExtra("pkg");
                    if (strPkg != null) {
                        myLog("[Cmd] pkg: "+strPkg);
                        synchronized (mMonitorAppVerMap) {
                            mMonitorAppVerMap.remove(strPkg);
                        }
                    }
                } else if ("bs_query".equals(code)) {
                    Slog.i("BGC", "==bs_query==");
                    BatteryStatsServiceInjector.flushExternal();
                    BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
                    long rawRealtime = SystemClock.elapsedRealtime() * 1000;
                    synchronized (stats) {
                        mMyBatteryStatsHelper.create(stats);
                        mMyBatteryStatsHelper.refreshStats(0, -1);
                        if (stats != null) {
                            final List<BatterySipper> sippers = mMyBatteryStatsHelper.getUsageList();
                            mMySippersOfOneShot = new ArrayList<>(sippers.size());

                            myLog("AOSP sipper size=" + sippers.size());

                            // Sorts the helper's list in place by BatterySipper's natural order
                            // before the entries are numbered.
                            Collections.sort(sippers);
                            for (int i = 0; i < sippers.size(); i++) {
                                genStrBatterySipper("bs_query # "+i,
                                        sippers.get(i));
                            }
                        } else {
                            myLog("stats == null");
                        }
                    }
                } else if ("usage_query".equals(code)) {
                    Slog.i("BGC", "==usage_query==");
                    final UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(
                            Context.USAGE_STATS_SERVICE);
                    final long currentTime = System.currentTimeMillis();
                    final Map<String, UsageStats> tmp
                            = usageStatsManager.queryAndAggregateUsageStats(currentTime - DateUtils.DAY_IN_MILLIS, currentTime);
                    for (String pkg : tmp.keySet()) {
                        UsageStats item = tmp.get(pkg);
                        final long foregroundTime = item.getTotalTimeInForeground();
                        final long forefroundTimeServiceUsed = item.getLastTimeForegroundServiceUsed();
                        myLog("## pkg : " + pkg
                                + ", totalTimeUsed= " + DateUtils.formatElapsedTime(foregroundTime/1000)
                                + ", totalTimeFS=" + DateUtils.formatElapsedTime(forefroundTimeServiceUsed/1000));
                    }
                } else if ("opt_query".equals(code)) {
                    Slog.i("BGC", "==opt_query==");
                    String strPkg = intent.getStringExtra("pkg");
                    // The smart power control interface is looked up on first use. If the lookup
                    // yields null, every package is reported as Not-Opt.
                    if (mOpSmartPowerControl == null) {
                        mOpSmartPowerControl = (OpSmartPowerControl)OneplusContextStub
                            .queryInterface(IOneplusContextStub.EStubType.oneplus_smart_power_control);
                    }
                    if (mOpSmartPowerControl != null
                            && mOpSmartPowerControl.isOptApp(strPkg)) {
                        myLog("pkg: "+strPkg+" is Opt");
                    } else {
                        myLog("pkg: "+strPkg+" is Not-Opt");
                    }
                } else if ("monitor_query".equals(code)) {
                    Slog.i("BGC", "==monitor_query==");
                    Slog.i("BGC", "mRomType: "+mRomType);
                    Slog.i("BGC", "mDailyReportEnabled: "+mDailyReportEnabled);
                    Slog.i("BGC", "mUnderListOnly: "+mUnderListOnly);
                    Slog.i("BGC", "mDetailType: "+mDetailType);
                    Slog.i("BGC", "Reporting Criteria : Total:["+mTotalReportingCriteria
                            +"] / Top:["+mTopReportingCriteria
                            +"] / Mid:["+mMidReportingCriteria
                            +"] / Bg:["+mBgReportingCriteria+"]");
                    dumpMonitorAppVerMap();
                } else if ("audio_query".equals(code)) {
                    Slog.i("BGC", "==audio_query==");
                    dumpAudioActiveUidSet();
                } else if ("node_query".equals(code)) {
                    Slog.i("BGC", "==node_query==");

                    Message msg = mHandler.obtainMessage(66014);
                    // Delivered 10 seconds (10 * 1000 ms) later on the background handler, not on
                    // the receiver's thread.
                    mHandler.sendMessageDelayed(msg, 10 * 1000);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Emits only when DEBUG_ONEPLUS is set. The command headers in the receiver use Slog.i
     * directly and print regardless.
     */
    public static void myLog(String msg) {
        if (DEBUG_ONEPLUS) {
            Slog.d("BGC", msg);
        }
    }

    private static Handler mAmsHanlder;

    private MyHandler mHandler;


    private BatteryStatsService mBatteryStatsService;
    private ActivityManagerService mAms;
    private static Context mContext;
    private SensorManager mSensorManager;
    private AppStateListener mAppStateListener = new AppStateListener();




    private boolean mDailyReportEnabled = true;
    private RomType mRomType = RomType.GENERAL;
    private boolean mUnderListOnly = true;
    private final HashMap<String,ArrayList<Integer>> mMonitorAppVerMap
        = new HashMap<String,ArrayList<Integer>>();



    private MyConfigUpdater mConfigUpdater;

    private IntentFilter mBatteryFilter;
    private IntentFilter mPkgFilter;
    private BatteryReceiver mBatteryReceiver;
    private MyBatteryStatsHelper mMyBatteryStatsHelper;
    List<MyBatterySipper> mMySippersOfOneShot;

    public enum RomType {
        ALPHA,
        BETA,
        GENERAL
    }

    public enum NetType {
        NOT_SUPPORT(0),
        DOMESTIC(1),
        PUBLIC(2);

        private int value;
        NetType(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value with no matching constant, so callers must handle null.
         */
        static NetType fromValue(int value) {
            for (NetType my : NetType.values()) {
                if (my.value == value) {
                    return my;
                }
            }
            return null;
        }
    }

    public OnePlusBGController(Context cxt, Handler amsHandler,
            ActivityManagerService ams, BatteryStatsService batteryStatsService) {
        // mAmsHanlder and mContext are static, so each construction overwrites them for every
        // instance.
        mAmsHanlder = amsHandler;
        mAms = ams;
        mContext = cxt;
        mBatteryStatsService = batteryStatsService;


        mMyBatteryStatsHelper = new MyBatteryStatsHelper(mContext, false, false);

        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        mBatteryReceiver = new BatteryReceiver();
        mConfigUpdater = new MyConfigUpdater();

        mReportObj = new BGCAbnInfo();

        // When feature 0 is not supported
        if (!OpFeatures.isSupport(new int[]{0})) {
            // mIsFgBlack starts true and is cleared only here.
            myLog("Treat fg-service as foreground");
            mIsFgBlack = false;
        }

        // Current ROM version
        if (SystemProperties.getInt("ro.build.alpha", 0) == 1) {
            mRomType = RomType.ALPHA;
        } else if (SystemProperties.getInt("ro.build.beta", 0) == 1) {
            mRomType = RomType.BETA;
        }
        // Derived from the final ROM type, so it must come after both property checks; it is true
        // only for GENERAL builds.
        mUnderListOnly = (mRomType == RomType.GENERAL);
        myLog("mRomType: "+mRomType);
        myLog("mDailyReportEnabled: "+mDailyReportEnabled);
        myLog("mUnderListOnly: "+mUnderListOnly);

        if (OpFeatures.isSupport(new int[] {117})) {
            myLog("OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK enabled, update mNetWorkType to DOMESTIC by default");
            // Without feature 117 the network type stays NOT_SUPPORT.
            mNetWorkType = NetType.DOMESTIC;
        }

        mBatteryFilter = new IntentFilter();
        mBatteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mBatteryFilter.addAction("net.oneplus.powercontroller.intent.SLEEP_CHANGED");
        mContext.registerReceiver(mBatteryReceiver, mBatteryFilter);

        mPkgFilter = new IntentFilter();
        mPkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mPkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme never
        // matches an intent that has data. This scheme is what lets the two package actions above
        // arrive.
        mPkgFilter.addDataScheme("package");
        // The same BatteryReceiver instance is registered with both filters, so its onReceive has
        // to tell battery, sleep and package intents apart by action.
        mContext.registerReceiver(mBatteryReceiver, mPkgFilter);

        if (DEBUG_ONEPLUS) {
            IntentFilter debugfilter = new IntentFilter();
            debugfilter.addAction("com.test.bgc");
            // Registered only on debug builds, and only senders holding the DUMP permission can
            // deliver these commands.
            mContext.registerReceiver(mReceiver, debugfilter,
                    android.Manifest.permission.DUMP, null);
        }

        // Handler running on the background thread
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());

        // Listen to AppState changed in AppRecordManager
        AppRecordManager.registerListener(AppRecordManager.ListenerType.AUDIO,
                mAppStateListener);

        // Fires 20 seconds (20 * 1000 ms) after construction, on the background handler.
        sendEmptyMessageDelayed(66000, 20 * 1000);
    }

    /**
     * Only posts the snapshot to the background handler and returns at once; the snapshot runs
     * later on that thread.
     */
    public void snapShot(SnapshotType snapshot) {
        mHandler.post(new SnapShot(snapshot));
    }

}
