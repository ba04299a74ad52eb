package com.android.server.am;

import android.app.ActivityManager;
import android.app.IUidObserver;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.OpSensorManager;
import android.hardware.SensorManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import android.util.SparseLongArray;
import android.util.TimeUtils;

import com.android.internal.os.BackgroundThread;
import com.android.internal.os.BatterySipper;
import com.android.server.power.stats.BatteryStatsImpl;
import com.android.internal.os.MyBatteryStatsHelper;
import com.android.server.OpSmartPowerControl;
import com.android.server.wm.OpPowerConsumpStatsInjector;
import com.android.server.wm.OpWmInjector;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the background power use of apps.
 *
 * OnePlusBGController - A Background Controller which manages
 * the background policy of apps.
 * 1. Maintain Uid State of each uid
 * 2. Maintain Sipper List Snapshot of each uid
 *
 * Tracks per-uid process-state time and background network rates, and posts debounced fg/bg change
 * messages to the handler.
 *
 * Holds per-app daily power accounting, split into top, mid and background time.
 */
public class OnePlusBGController {
    private static final String TAG = "BGC";

    /**
     * Fixed at class load from the build type; when false, myLog prints nothing and the
     * com.test.bgc debug receiver is never registered, whatever debugBGC says.
     */
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * Uid state changes are forwarded with this zero delay, so every observer callback is queued
     * to the handler at once and in arrival order; the fg/bg debounce happens later, inside
     * UidStat.
     */
    private static final long NOTIFY_IMMEDIATE = 0L;
    private static final long NOTIFY_DELAY = 3 * 1000;
    private static final long NOTIFY_LONG_DELAY = 15 * 1000;

    /**
     * The three properties below are read once into static flags when the class loads; later
     * changes to them take effect only after a restart, though debugBGC and debugPwrCtlDetail can
     * also be flipped at runtime by debug commands.
     */
    private static final String PROP_BGC_DEBUG_ON = "persist.sys.bgc_debug";
    private static final String PROP_BGC_DEBUG_KEEP_RECORD = "persist.sys.bgc.keep";
    private static final String PROP_BGC_DEBUG_POWERCONTROL_DETAIL = "persist.sys.bgc.detail";

    private static final String INTENT_BUDGET_DAY_RESET = "net.oneplus.bgc.budget_reset";
    private static final String INTENT_SLEEP_CHANGED = "net.oneplus.powercontroller.intent.SLEEP_CHANGED";

    private static final int ORDER_BY_BG = 0;
    private static final int ORDER_BY_TOP = 1;
    private static final int ORDER_BY_ACC_BG = 2;
    private static final int ORDER_BY_ACC_TOP = 3;

    private static final int INVALID_UID = -1;
    /**
     * Stays -1 unless initGMSUid finds the package; no real uid is -1, so every special-uid check
     * then fails and MSG_NETWORK_REACHABILITY_CHANGE finds no UidStat and skips its round.
     */
    private static int sGMSUid = INVALID_UID;
    /**
     * Last charging state seen from ACTION_BATTERY_CHANGED; only a not-charging to charging
     * transition queues MSG_CHARGE_CHANGE.
     */
    private boolean mIsCharging = false;
    /**
     * Selects the background boundary used by isProcessStateBackgroundInner: true means any state
     * above 2 is background, false means any state above 4. Copied into each new UidStat and read
     * by needCheckProc.
     */
    private boolean mIsFgBlack = true;
    /**
     * Set after an ONESHOT or REPORT_SHOT refresh and cleared by every CALCULATE, so checkAbnBgmAh
     * runs at most once per refresh.
     */
    private boolean mIsFlushed = false;
    /**
     * Static, so uid observation is set up at most once per process; it also gates resetClean,
     * getResult and charge-triggered snapshots.
     */
    private static boolean mInited = false;

    /**
     * The values equal the ordinals: sendMessageDelayed puts type.ordinal() into arg1 and
     * MSG_FGBG_CHANGE decodes it with fromValue, so a new constant must keep value and ordinal
     * equal. B_RECONFIRM is background that the re-check paths turn into F or B before anything is
     * charged.
     */
    public enum ProcType {
         B(0),
         F(1),
         B_RECONFIRM(2);

         private int value;

         ProcType(int value) {
             this.value = value;
         }

         /**
          * Linear search; an unknown value gives null, which MSG_FGBG_CHANGE logs and then drops.
          */
         static ProcType fromValue(int value) {
             for (ProcType my : ProcType.values()) {
                 if (my.value == value) {
                     return my;
                 }
             }
             return null;
         }
    }

    /**
     * Registered in initObservingUid for process-state changes only.
     */
    private final UidObserver mUidObserver = new UidObserver();
    /**
     * One UidStat per observed non-isolated uid, created on its first state change and removed by
     * MSG_UID_UNINSTALL; a uid missing here is skipped by fg/bg messages and by snapshot
     * accounting, except for system uids in updateByMySippers.
     */
    private final SparseArray<UidStat> mUidStateStats = new SparseArray<UidStat>();
    /**
     * Daily mAh accounting per uid, created on the first reading for that uid; the map itself is
     * the lock most paths hold while reading or changing it.
     */
    private final SparseArray<UidSippermAhInfo> mUidSippermAhStats = new SparseArray<UidSippermAhInfo>();

    /**
     * Copy of the app-uid entries sorted by day background mAh, rebuilt by
     * convertUidSippermAhStatsToList inside each checkAbnBgmAh; dailyReporting walks this copy, so
     * the report follows the order and membership of the last calculation.
     */
    private final List<UidSippermAhInfo> mUidSippermAhList = new ArrayList<UidSippermAhInfo>();
    /**
     * Reused buffer: dailyReporting empties it, fills it with a JSON array and hands it to
     * notifyBGCMDMReady.
     */
    private final StringBuilder mMDMBuilder = new StringBuilder();

    /**
     * One BGCAbnInfo instance is reused: checkAbnBgmAh clears it, refills it and sends it as
     * msg.obj to the activity manager handler, so its contents change on the next check.
     */
    private BGCAbnInfo mReportObj;

    static final long MSG_DELAY = 3 * 1000;

    /**
     * checkAbnBgmAh uses the literal 999f with this meaning: no usage bucket matched the package,
     * so no background threshold applies to it.
     */
    private static final float INIT_INVALID_CRITERIA = 999.0f;

    /**
     * Background mAh per day allowed for packages in the high, general and low usage lists;
     * checkAbnBgmAh flags a uid whose day background mAh is above its bucket's value. Online
     * config can replace each one.
     */
    private float mBgHighCriteria = 10.0f;
    private float mBgGeneCriteria = 5.0f;
    private float mBgLowCriteria = 3.0f;
    //Reporting by daily power
    private float mTotalReportingCriteria = -1.0f;
    /**
     * A negative value turns that check off in isSatisfyCriteria, so with the defaults only the
     * background check, at 1.0 mAh, decides which apps are reported.
     */
    private float mTopReportingCriteria = -1.0f;
    private float mMidReportingCriteria = -1.0f;
    private float mBgReportingCriteria = 1.0f;
    /**
     * Bit mask of DETAIL_* flags passed to toMDM to choose which per-component blocks are written;
     * the default writes only the background block.
     */
    private int mDetailType = DETAIL_BG;

    /**
     * toMDM tests the literals 1, 2 and 4, which match these three flags.
     */
    public static final int DETAIL_TOP = 1 << 0;
    public static final int DETAIL_MID = 1 << 1;
    public static final int DETAIL_BG = 1 << 2;

    /**
     * Threshold for sGMSUid when its package is in no usage bucket; crossing it also marks the
     * report entry notorious and without relief.
     */
    private float mBgGMSCriteria = 10.0f;
    /**
     * Extra allowance for uids that need relief: checkAbnBgmAh subtracts it from the day
     * background mAh before comparing, and adds it to the criteria it reports.
     */
    private float mBgReliefmAh = 2.0f;

    /**
     * Package names from Fg_BlackPkgList; updateFgBlackUidSet turns them into uids and sets the
     * per-uid flag on the UidStats that exist at that moment.
     */
    private HashSet<String> mFgBlackPkgSet = new HashSet<String>();
    private HashSet<Integer> mFgBlackUidSet = new HashSet<Integer>();

    /**
     * Forwards UID state changes to the handler and logs the other UID events.
     */
    final class UidObserver extends IUidObserver.Stub {
        /**
         * Runs on a binder thread; the change is posted to mHandler so all UidStat work stays on
         * the handler thread. procStateSeq and capability are not used.
         */
        @Override
        public void onUidStateChanged(int uid, int procState, long procStateSeq, int capability) throws RemoteException {
            sendMessageDelayed(MyHandler.MSG_UID_STATE_CHANGE, NOTIFY_IMMEDIATE, uid, procState);
        }

        @Override
        public void onUidGone(int uid, boolean disabled) throws RemoteException {
            myLog("onUidGone: uid=" + uid + " disabled=" + disabled);
        }

        @Override
        public void onUidActive(int uid) throws RemoteException {
            myLog("onUidActive: uid=" + uid);
        }

        @Override
        public void onUidCachedChanged(int uid, boolean cached) throws RemoteException {
        }

        @Override
        public void onUidProcAdjChanged(int uid, int adj) {
        }

        @Override
        public void onUidIdle(int uid, boolean disabled) throws RemoteException {
            myLog("onUidIdle: uid=" + uid + " disabled=" + disabled);
        }
}

    /**
     * Cumulative tx/rx byte counters of one uid at one elapsed-realtime instant; a rate is the
     * counter difference to a later reading divided by the whole seconds between them.
     */
    class Traffic implements Cloneable {
        int mUid;
        long mTimeStamp;
        long mTxBytes;
        long mRxBytes;

        public Traffic(int uid, long timeStamp, long tx, long rx) {
            mUid = uid;
            mTimeStamp = timeStamp;
            mTxBytes = tx;
            mRxBytes = rx;
        }

        /**
         * Creates a baseline that is not valid yet: timestamp -1 and zero bytes;
         * checkTrafficUidLocked refuses to compute a rate from it.
         */
        public Traffic(int uid) {
            mUid = uid;
            mTimeStamp = INVALID_TIMESTAMP;
        }

        /**
         * super.clone copies every field, and they are all primitives, so the copy shares no state
         * with the original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
                Traffic o = (Traffic) super.clone();
            return o;
        }

        /**
         * Prints rx before tx, the reverse of the constructor's argument order.
         */
        public String toString() {
            return "# Traffic [" + mUid + ", " + mTimeStamp + "], [" + mRxBytes + ", " + mTxBytes+ "]";
        }
}

    /**
     * 100 * 1024 = 102400 bytes per second, the same limit checkTrafficUid and
     * checkTrafficUidLocked write as a literal.
     */
    static final long TRAFFIC_THRESHOLD = 100 * 1024;

    /**
     * Last byte-counter sample per uid for updateUidTraffic, separate from the per-UidStat
     * baselines; guarded by synchronizing on the map.
     */
    private ArrayMap<Integer, Traffic> mUidTraffic = new ArrayMap<Integer, Traffic>();
    /**
     * updateUidTraffic clears and refills this set and returns the set itself, so a caller holding
     * the result sees it change on the next call.
     */
    private HashSet<Integer> mUsingTrafficUidSet = new HashSet<Integer>();

    /**
     * Rebuilt from the active statistics with create(stats) before each use, always inside
     * synchronized(stats).
     */
    private MyBatteryStatsHelper mMyBatteryStatsHelper;

    private BatteryReceiver mBatteryReceiver;
    private IntentFilter mBatteryFilter;
    private IntentFilter mPkgFilter;
    /**
     * Replaced by each ONESHOT or REPORT_SHOT; the shot_dump command prints whatever list is
     * current.
     */
    List<MyBatterySipper> mMySippersOfOneShot;

    private static final int INVALID_VALUE = -1;

    /**
     * sysfs battery nodes read by MSG_NODE_QUERY; each read prefixes the program.root system
     * property, which is empty by default.
     */
    private static String sBattRemainPath = "/sys/class/power_supply/bms/remaining_capacity";
    private static String sBattFullPath = "/sys/class/power_supply/bms/charge_full";

    private AppStateListener mAppStateListener = new AppStateListener();
    /**
     * Static set of uids reported as using audio; read by isAudioActive, which both re-check paths
     * and UidSippermAhInfo.insert rely on.
     */
    private static HashSet<Integer> mAudioActiveUidSet = new HashSet<Integer>();

    /**
     * When false, REPORT_SHOT builds an empty MDM payload but still writes the history file and
     * sends the notice.
     */
    private boolean mDailyReportEnabled = true;
    /**
     * Set by resetClean and never cleared in this class; while true, dailyReporting writes no
     * history and sends no payload.
     */
    private boolean mDisableMDMReporting = false;

    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Wall-clock times shown in dump headers; 0 means the step has not run yet.
     */
    private long mResetCleanTimeStamp = 0;
    private long mGetResultTimeStamp = 0;

    private static final String LATEST_DAILY_BGC_FILE = "/data/system/latest_daily_bgc.txt";
    private static final int BGC_VERSION = 2;
    /**
     * Default for mMaxHistoryDayCount; online config can lower it to 0, which turns history files
     * off.
     */
    private static final int MAX_HISTORY_DAY_COUNT = 10;
    // Onlineconfig-ed params
    private int mMaxHistoryDayCount = MAX_HISTORY_DAY_COUNT;
    /**
     * Cap on records written to one history file; the history header reports Overflow when more
     * uids exist than this.
     */
    private static final int MAX_COUNT_OF_DAY = 50;
    private int mMaxCountOfDay = MAX_COUNT_OF_DAY;
    /**
     * History files are named bgc_<DATE_FORMAT>.txt, so sorting the names as strings also sorts
     * them by day.
     */
    private static final String POWER_HISTORY_FOLDER = "/data/system/power-history";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Set from ro.build.alpha or ro.build.beta in the constructor; chooses which List_Only key the
     * online config is read from.
     */
    private RomType mRomType = RomType.GENERAL;
    /**
     * When true, only packages listed in mMonitorAppVerMap with an allowed version go into the
     * daily report; that map holds a list of version codes per package, an empty list meaning
     * every version.
     */
    private boolean mUnderListOnly = true;
    // (updated by OnlineConfig)
    private final HashMap<String, ArrayList<Integer>> mMonitorAppVerMap = new HashMap<String, ArrayList<Integer>>();

    private static final int DEFAULT_POLICY = 0;
    private static final int AGGRESSIVE_POLICY = 1;
    /**
     * Same action as the literal the debug receiver is registered for.
     */
    private static final String ACTION_TEST_BGC = "com.test.bgc";

    /**
     * Keeps the set of UIDs that currently use audio.
     */
    private class AppStateListener extends AppRecordListener {
        /**
         * Kept in a set keyed by uid, so repeated using calls keep one entry and a single
         * not-using call removes it.
         */
        @Override
        public void noteAudioChanged(int uid, boolean using) {
            if (using) {
                mAudioActiveUidSet.add(uid);
            } else {
                mAudioActiveUidSet.remove(uid);
            }
        }
    }

    /**
     * toString gives the one-letter code written to the MDM pr field and to dumps.
     */
    public enum AppBucketRanking {
        UNKNOWN("U"),
        HIGH("H"),
        GENERAL("G"),
        LOW("L");

        private String mType;

        AppBucketRanking(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

    /**
     * checkAbnBgmAh passes UNKNOWN for every entry it reports; the value is carried through to
     * UidmAh.
     */
    public enum MyDrainType {
        UNKNOWN, //0
        CPU, //1
        WAKELOCK, //2
        MOBILERADIO, //3
        WIFI, //4
        BLUETOOTH, //5
        GPS, //6
        SENSOR, //7
        CAMERA, //8
        FLASHLIGHT, // 9
        MEDIA,
    }

    /**
     * Reset modes handled by UidSippermAhInfo.cleanUp: DAILY_RESET_CLEAN also clears the
     * accumulated parts, HANDLED_CLEAN only the day totals, NEGATIVE_CLEAN only the stored
     * readings, BATT_RESET_CLEAN zeros the baselines.
     */
    public enum CleanType {
        DAILY_RESET_CLEAN,
        HANDLED_CLEAN,
        NEGATIVE_CLEAN,
        BATT_RESET_CLEAN
    }

    /**
     * Public and mutable: the e_bgc and d_bgc debug commands flip it at runtime to turn verbose
     * logs on and off.
     */
    public static boolean debugBGC = SystemProperties.getBoolean(PROP_BGC_DEBUG_ON, false);

    /**
     * When true, UidSippermAhInfo.insert keeps every MAhRecord instead of clearing the list, so
     * dumpRecords can show the history.
     */
    private static final boolean DEBUG_KEEP = SystemProperties.getBoolean(PROP_BGC_DEBUG_KEEP_RECORD, false);
    /**
     * Adds the three per-category sipper lines to UidSippermAhInfo.toString; the
     * powercontrol_detail command can change it at runtime.
     */
    private static boolean debugPwrCtlDetail = SystemProperties.getBoolean(PROP_BGC_DEBUG_POWERCONTROL_DETAIL, false);

    /**
     * Written by dumpUidSippermAhStats before it prints; UidSippermAhInfo.toString reads it to
     * decide whether to print the detail lines, which it does for ACC_BG and ACC_TOP.
     */
    private static IHighPowerDetector.BGCOrderType debugOrderType = IHighPowerDetector.BGCOrderType.BG;
    /**
     * Read only by the SLEEP_CHANGED branch of BatteryReceiver, which only logs.
     */
    private static boolean disableReset = false;

    /**
     * False until initObservingUid ends; UidStat posts MSG_FGBG_CHANGE only while it is true, so
     * the UidStats seeded at start-up post nothing.
     */
    private static boolean mbEnableDispatch = false;

    private ActivityManagerService mAms;
    private BatteryStatsService mBatteryStatsService;
    private OpSmartPowerControl mOpSmartPowerControl;

    private SensorManager mSensorManager;

    /**
     * Handler that receives MSG_INFO_BGPOWER with the BGCAbnInfo built by checkAbnBgmAh.
     */
    private static Handler mAmsHanlder;

    public enum RomType {
        ALPHA,
        BETA,
        GENERAL,
    }

    private static final int INVALID_HANDLE = -1;
    /**
     * Handle of the step-counter sensor whose active-uid list is read; -1 until
     * retrieveSensorHandle finds a non-wake-up one, and every sensor check then reports not
     * active.
     */
    private int mStepCounterHandleId = INVALID_HANDLE;

    private  static final int INVALID_TIMESTAMP = -1;

    /**
     * elapsedRealtime of the last resetAllBudget; 0 until then, so the time away shown in logs and
     * dumps counts from boot.
     */
    private long mLastBudgetResetTimeStamp = 0;
    private static final long RESET_PERIOD = 24L * 60L * 60L * 1000L;  //24 hours

    /**
     * Example: a last reset at 10 h of elapsed time makes this true from 34 h plus 1 ms on.
     */
    private boolean isNeedResetBudget() {
        long timeAwayReset = SystemClock.elapsedRealtime() - mLastBudgetResetTimeStamp;
        StringBuilder sb = new StringBuilder();
        TimeUtils.formatDuration(timeAwayReset, sb);
        myLog("Time Away From Budget Reset=" + sb.toString());
        return (timeAwayReset > RESET_PERIOD) ? true : false;
    }

    private ConfigObserver mConfigObserver;

    /**
     * Also called by initObservingUid; turning it off stops UidStat from posting fg/bg messages,
     * while its state and times keep updating.
     */
    public void enableDispatch(boolean b) {
        mbEnableDispatch = b;
        myLog("mbEnableDispatch set to " + mbEnableDispatch);
    }

    private static final String ONLINECONFIG_PROJECT_NAME = "BGC";

    private MyConfigUpdater mConfigUpdater;

    /**
     * Values equal the ordinals and fromValue returns null for an unknown one. Only PUBLIC changes
     * accounting: sGMSUid drain classed background is then counted as foreground.
     */
    public enum NetType {
        NOT_SUPPORT(0),
        DOMESTIC(1),
        PUBLIC(2);

        private int value;

        NetType(int value) {
            this.value = value;
        }

        static NetType fromValue(int value) {
            for (NetType my : NetType.values()) {
                if (my.value == value) {
                    return my;
                }
            }
            return null;
        }
    }

    /**
     * NOT_SUPPORT until the constructor finds feature 117 (then DOMESTIC) or
     * updateNetworkReachability sets it.
     */
    private NetType mNetWorkType = NetType.NOT_SUPPORT;

    /**
     * Compared with the state extra of SLEEP_CHANGED; only STATE_AWAKE is tested, and that branch
     * only logs.
     */
    private static final int STATE_SLEEP = 5566;
    private static final int STATE_AWAKE = 7788;

    public static final String GMS_PKGNAME = "com.google.android.gms";

    private static Context mContext;

    /**
     * Runs on the shared background thread's looper, so every message and posted SnapShot here
     * runs one at a time, in queue order.
     */
    public class MyHandler extends Handler {
        /**
         * MSG_INFO_BGPOWER goes to the activity manager handler, not here; MSG_FGBG_CHANGE and
         * MSG_NETWORK_REACHABILITY_CHANGE are also sent elsewhere by their literal values 66003
         * and 66009.
         */
        public static final int MSG_INIT                      = 66000;
        public static final int MSG_BATT_SNAPSHOT_ON_START    = 66001;
        public static final int MSG_BATT_SNAPSHOT_ON_END      = 66002;
        public static final int MSG_FGBG_CHANGE               = 66003;
        public static final int MSG_INFO_BGPOWER              = 66004;
        public static final int MSG_EXECUTION_BGPOWER         = 66005;
        public static final int MSG_RESET_KILLED_BUDGET       = 66006;
        public static final int MSG_UPDATE_TRAFFIC_WHEN_SOFF  = 66007;
        public static final int MSG_UID_STATE_CHANGE          = 66008;
        public static final int MSG_NETWORK_REACHABILITY_CHANGE = 66009;
        public static final int MSG_NO_EXECUTION_BGPOWER      = 66010;
        public static final int MSG_DAILY_REPORTING           = 66011;
        public static final int MSG_UID_UNINSTALL             = 66012;
        public static final int MSG_UID_UPGRADE               = 66013;
        public static final int MSG_NODE_QUERY                = 66014;
        public static final int MSG_CHARGE_CHANGE             = 66015;

        MyHandler(Looper looper) {
            super(looper);
        }
        public void handleMessage(Message msg) {
            if (debugBGC) {
                myLog("handleMessage(" + msg.what + ")");
            }
            switch (msg.what) {
                // Reads the step-counter handle, then registers for config updates and applies the
                // current config once. Uid observation does not start here but in an INIT_OBSERVE
                // snapshot.
                case MSG_INIT: {
                    retrieveSensorHandle();
                    registerOnlineConfig();
                    grabOnlineConfig();
                }
                break;
                case MSG_FGBG_CHANGE: {
                    myLog("==MSG_FGBG_CHANGE== " + Thread.currentThread().getName());
                    // arg1, arg2 and obj were fixed when the UidStat posted the message; a newer
                    // change for the same UidStat removed any older pending one, so only the last
                    // change in the debounce window gets here.
                    ProcType type = ProcType.fromValue(msg.arg1);
                    int uidState = msg.arg2;
                    UidStat uidStat = (UidStat)msg.obj;
                    int uid = uidStat.getUid();
                    // Looked up again by uid so that a message queued before MSG_UID_UNINSTALL is
                    // dropped instead of adding accounting for a removed uid.
                    UidStat ustats = mUidStateStats.get(uid);
                    if (ustats != null) {
                        if (type != null) {
                            // Takes a fresh cumulative reading for this uid; the difference to the
                            // previous stored reading is what insert charges to the segment that
                            // just ended.
                            MyBatterySipper myBs = genMyBatterySipper(uid);
                            if (myBs != null) {
                                myLog("uid " + uid + " (state " + uidState
                                    + ") change to " + type.toString()
                                    + " mAh: " + MyBatteryStatsHelper.makemAh(myBs.mCurTotalPowerMah));

                                updateByFgBgChange(uid, type, uidState, myBs);
                            } else {
                                myLog("myBs == null, uid " + uid);
                            }

                        } else {
                            myLog("ProcType type == null");
                        }
                    } else {
                        myLog("uid: " + uid + " has been un-installed, no handle MSG_FGBG_CHANGE");
                    }
                } break;
                case MSG_RESET_KILLED_BUDGET: {
                    myLog("==MSG_RESET_KILLED_BUDGET== " + Thread.currentThread().getName());
                    // The set passed to resetKillUidBudgets; copied into a list because
                    // resetBudgetByUids indexes it.
                    HashSet<Integer> killedUidSet = (HashSet<Integer>)msg.obj;
                    if (killedUidSet != null && killedUidSet.size() > 0) {
                        List<Integer> killedUidlist = new ArrayList<Integer>();
                        killedUidlist.addAll(killedUidSet);
                        resetBudgetByUids(killedUidlist);
                    }
                } break;
                case MSG_UID_STATE_CHANGE: {
                    handleOnUidStateChanged(msg.arg1, msg.arg2);
                } break;

                // Re-inserts sGMSUid's current reading with its current type and state, so the
                // drain so far is closed off and the new record is classed with the network type
                // set by updateNetworkReachability.
                case MSG_NETWORK_REACHABILITY_CHANGE: {
                    myLog("==MSG_NETWORK_REACHABILITY_CHANGE== " + Thread.currentThread().getName());
                    UidStat ustats = mUidStateStats.get(sGMSUid);
                    if (ustats != null) {
                        MyBatterySipper myBs = genMyBatterySipper(sGMSUid);
                        if (myBs != null) {
                            myLog("GMS uid " + sGMSUid + " simulates uid-changing"
                                + " to " + ustats.mState
                                + " mAh: " + MyBatteryStatsHelper.makemAh(myBs.mCurTotalPowerMah));

                            updateByFgBgChange(sGMSUid, ustats.mType, ustats.mState, myBs);
                        } else {
                            myLog("myBs == null, uid " + sGMSUid);
                        }
                    } else {
                        myLog("GMS's ustats is still null, skip this round");
                    }
                } break;

                case MSG_DAILY_REPORTING: {
                    // Boxed by informBGCDailyReporting; the report itself runs as a REPORT_SHOT
                    // posted behind this message on the same handler.
                    boolean forQuickDebug = (Boolean)msg.obj;
                    myLog("==MSG_DAILY_REPORTING== forQuickDebug: " + forQuickDebug + " " + Thread.currentThread().getName());
                    mHandler.post(new SnapShot(SnapshotType.REPORT_SHOT, forQuickDebug));

                } break;

                case MSG_UID_UNINSTALL: {
                    myLog("==MSG_UID_UNINSTALL== uid: " + msg.arg1 + " " + Thread.currentThread().getName());
                    // Both maps are cleared for the uid only when it has a UidStat; a uid with
                    // accounting but no UidStat keeps its UidSippermAhInfo.
                    UidStat ustats = mUidStateStats.get(msg.arg1);
                    if (ustats != null) {
                        mUidStateStats.delete(msg.arg1);
                        synchronized(mUidSippermAhStats) {
                            mUidSippermAhStats.delete(msg.arg1);
                        }
                    }
                } break;

                case MSG_UID_UPGRADE: {
                    String pkgName = (String)msg.obj;
                    myLog("==MSG_UID_UPGRADE== " + pkgName + " " + Thread.currentThread().getName());
                    if (pkgName != null) {
                        // Read once outside the lock; the loop then updates only the first entry
                        // whose package matches, because of the break.
                        int newVersionCode = getVersionCode(pkgName);
                        synchronized(mUidSippermAhStats) {
                            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                                UidSippermAhInfo oneInfo = mUidSippermAhStats.valueAt(i);
                                if (oneInfo != null) {
                                    if (pkgName.equals(oneInfo.mPkgName)) {
                                        oneInfo.updateVersionCode(newVersionCode);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } break;
                case MSG_NODE_QUERY:{
                   myLog("==MSG_NODE_QUERY== " + Thread.currentThread().getName());
                   // getNodeValue returns -1 when a node can't be read or parsed.
                   int remaining = getNodeValue(System.getProperty("program.root", "") + sBattRemainPath);
                   int full = getNodeValue(System.getProperty("program.root", "") + sBattFullPath);
                   myLog("[CMD] full: " + full + ", remaining: " + remaining);
                   // poll the battery nodes again in 10 seconds
                   Message msg2 = mHandler.obtainMessage(MSG_NODE_QUERY);
                   mHandler.sendMessageDelayed (msg2, 10 * 1000);
                   } break;

                 case MSG_CHARGE_CHANGE:{
                       myLog("==MSG_CHARGE_CHANGE== " + Thread.currentThread().getName());
                       // Before observation starts no uid has a UidStat, so the refresh is
                       // skipped; an ONESHOT queues CALCULATE when it is done.
                       if (mInited) {
                           myLog("due to plugged, need to schedule one more refreshing");
                           mHandler.post(new SnapShot(SnapshotType.ONESHOT));
                        }
                    }break;
                default: {
                } break;
            }
        }
    }

    private MyHandler mHandler;
    /**
     * Removing first keeps at most one pending message of this kind; MSG_INIT is sent this way.
     */
    private void sendEmptyMessageDelayed(int msgId, long delayMills) {
        mHandler.removeMessages(msgId);
        mHandler.sendEmptyMessageDelayed(msgId, delayMills);
    }

    /**
     * A pending set that is not handled yet is removed, not merged. Example: calls with {10100}
     * and then {10200} before the handler runs reset only 10200.
     */
    public void resetKillUidBudgets(HashSet<Integer> killedUidSet) {
        mHandler.removeMessages(MyHandler.MSG_RESET_KILLED_BUDGET);
        Message msg = mHandler.obtainMessage(MyHandler.MSG_RESET_KILLED_BUDGET, 0, 0, killedUidSet);
        mHandler.sendMessage(msg);
    }

    /**
     * Debounces per uid: pending messages with the same what and the same UidStat object are
     * removed first. Example: B posted with 15000 ms at t=0, then F at t=5 s, leaves only F with
     * delay 0, so the short trip to the background is never handled on its own.
     */
    private void sendMessageDelayed(int msgId, long delayMills, UidStat uidStat,
            ProcType type, int uidState) {
        mHandler.removeMessages(msgId, uidStat);

        Message msg = mHandler.obtainMessage(msgId, type.ordinal(), uidState, uidStat);
        mHandler.sendMessageDelayed(msg, delayMills);
    }

    /**
     * No removal here, so every uid state change is kept and handled in order.
     */
    private void sendMessageDelayed(int msgId, long delayMills, int uid, int procState) {
        Message msg = mHandler.obtainMessage(msgId, uid, procState);
        mHandler.sendMessageDelayed(msg, delayMills);
    }

    /**
     * Removes pending messages by what alone; updateNetworkReachability uses it, so calls within 3
     * seconds collapse into one re-attribution.
     */
    private void sendMessageDelayed(int msgId, long delayMills) {
        mHandler.removeMessages(msgId);

        Message msg = mHandler.obtainMessage(msgId);
        mHandler.sendMessageDelayed(msg, delayMills);
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }
    private void postDelayed(Runnable r, long nDelay) {
        mHandler.postDelayed(r, nDelay);
    }

    public enum SnapshotType {
        INIT_OBSERVE,
        ONESHOT,
        CALCULATE,
        REPORT_SHOT,
    }

    /**
     * Debug commands chosen by the code extra; registered only on debuggable builds and only for
     * senders holding DUMP. It runs on the thread that delivers broadcasts, not on mHandler.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
            case "com.test.bgc":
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
                    // Posted to mHandler so the UidStat loop runs on the same thread as the state
                    // updates it reads.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mUidStateStats.size(); i++) {
                                UidStat ustats = mUidStateStats.valueAt(i);
                                // forDebug closes the current time slice into the per-state totals
                                // without changing the type or posting anything, so dump shows
                                // up-to-date times.
                                ustats.update(ustats.getState(), true);
                                ustats.dump();
                            }
                        }
                    });
                } else if ("sipperlist_dump".equals(code)) {
                    Slog.i("BGC", "==sipperlist_dump==");
                    Slog.i("BGC", "Dump of all UID sipper list stats:");
                    dumpUidSippermAhList();
                } else if ("sipper".equals(code)) {
                    Slog.i("BGC", "==sipper== " + Thread.currentThread().getName());
                    dumpCriteria();
                    String strUid = intent.getStringExtra("uid");
                    if (strUid != null) {
                        int uid = Integer.parseInt(strUid);
                        myLog("Dump of UID:"+uid+" sipper stats:");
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
                        int uid = Integer.parseInt(strUid);
                        int sid = Integer.parseInt(strSensorId);
                        boolean isRunning = false;
                        // The per-uid sensor timer is read while holding the stats lock, as the
                        // *Locked accessors of BatteryStatsImpl expect.
                        BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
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
                    // getNameForUid can return name:uid for a shared uid; the part before the
                    // first colon is used as the package.
                    String pkgName = mContext.getPackageManager().getNameForUid(Integer.valueOf(strUid));
                    Slog.i("BGC", "pkgName is " + pkgName);
                    if (pkgName != null) {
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
                    // Replaces the package's version list. A missing ver extra becomes an empty
                    // string and so an empty list, meaning all versions. Example: 100,abc,,200
                    // gives [100, 200]; abc is logged and skipped, the empty piece ignored.
                    String strPkg = intent.getStringExtra("pkg");
                    String strVer = intent.getStringExtra("ver");
                    if (strPkg != null) {
                        strVer = (strVer != null) ? strVer : "";
                        synchronized (mMonitorAppVerMap) {
                            myLog("[Cmd] pkg: "+strPkg);
                            myLog("[Cmd] ver: "+((!strVer.isEmpty()) ? strVer : "ALL"));
                            mMonitorAppVerMap.remove(strPkg);
                            ArrayList<Integer> versionList = new ArrayList<Integer>();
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
                    // Logs each sipper of a fresh since-charged refresh, sorted with
                    // Collections.sort, without charging anything to the daily accounting.
                    BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
                    long rawRealtime = SystemClock.elapsedRealtime() * 1000;
                    synchronized (stats) {
                        mMyBatteryStatsHelper.create(stats);
                        mMyBatteryStatsHelper.refreshStats(0, -1);
                        if (stats != null) {
                            final List<BatterySipper> sippers = mMyBatteryStatsHelper.getUsageList();
                            mMySippersOfOneShot = new ArrayList<>(sippers.size());

                            myLog("AOSP sipper size=" + sippers.size());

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
                    // Aggregates usage over the last 24 hours of wall-clock time; the millisecond
                    // values are divided by 1000 because formatElapsedTime takes seconds.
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
                    // Fetched lazily and cached in the field, which checkAbnBgmAh also uses.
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

                    // The first poll runs 10 seconds later; MSG_NODE_QUERY then reposts itself
                    // every 10 seconds.
                    Message msg = mHandler.obtainMessage(MyHandler.MSG_NODE_QUERY);
                    mHandler.sendMessageDelayed(msg, 10 * 1000);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Prints at debug level only on debuggable builds; debugBGC gates only the extra calls that
     * test it first.
     */
    public static void myLog(String msg) {
        if (DEBUG_ONEPLUS) {
            Slog.d("BGC", msg);
        }
    }

    /**
     * Runs on the caller's thread: builds helpers, picks build-dependent defaults, registers the
     * receivers and the audio listener, and queues MSG_INIT for 20 seconds later. Uid accounting
     * starts only after a SnapShot with INIT_OBSERVE.
     */
    public OnePlusBGController(Context cxt, Handler amsHandler,
            ActivityManagerService ams, BatteryStatsService batteryStatsService) {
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
            // When the feature is missing, background starts above state 4, so states 3 and 4
            // count as foreground.
            myLog("Treat fg-service as foreground");
            mIsFgBlack = false;
        }

        // Current ROM version
        if (SystemProperties.getInt("ro.build.alpha", 0) == 1) {
            mRomType = RomType.ALPHA;
        } else if (SystemProperties.getInt("ro.build.beta", 0) == 1) {
            mRomType = RomType.BETA;
        }
        // Only general builds default to list-only reporting; alpha and beta builds report every
        // app unless online config says otherwise.
        mUnderListOnly = (mRomType == RomType.GENERAL);
        myLog("mRomType: "+mRomType);
        myLog("mDailyReportEnabled: "+mDailyReportEnabled);
        myLog("mUnderListOnly: "+mUnderListOnly);

        // The same feature check decides, in INIT_OBSERVE, whether sGMSUid is looked up at all.
        if (OpFeatures.isSupport(new int[] {117})) {
            myLog("OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK enabled, update mNetWorkType to DOMESTIC by default");
            mNetWorkType = NetType.DOMESTIC;
        }

        // One BatteryReceiver instance is registered twice: once for battery and sleep actions,
        // once for package actions.
        mBatteryFilter = new IntentFilter();
        mBatteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mBatteryFilter.addAction("net.oneplus.powercontroller.intent.SLEEP_CHANGED");
        mContext.registerReceiver(mBatteryReceiver, mBatteryFilter);

        mPkgFilter = new IntentFilter();
        mPkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mPkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so a filter without this scheme would
        // match none of them.
        mPkgFilter.addDataScheme("package");
        mContext.registerReceiver(mBatteryReceiver, mPkgFilter);

        if (DEBUG_ONEPLUS) {
            IntentFilter debugfilter = new IntentFilter();
            debugfilter.addAction("com.test.bgc");
            mContext.registerReceiver(mReceiver, debugfilter,
                    android.Manifest.permission.DUMP, null);
        }

        // Handler running on the background thread
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());

        // Listen to AppState changed in AppRecordManager
        AppRecordManager.registerListener(AppRecordManager.ListenerType.AUDIO,
                mAppStateListener);

        // Delayed 20 seconds; sendEmptyMessageDelayed removes any earlier pending MSG_INIT first.
        sendEmptyMessageDelayed(MyHandler.MSG_INIT, 20 * 1000);
    }

    /**
     * Runs the snapshot on mHandler, after whatever is already queued there.
     */
    public void snapShot(SnapshotType snapshot) {
        mHandler.post(new SnapShot(snapshot));
    }

    /**
     * Static, filled on first use by updateFgBlackUidSet.
     */
    private static PackageManager mPackageManager = null;

    private class MyConfigUpdater implements ConfigObserver.ConfigUpdater {

        /**
         * Called through ConfigObserver, which was given mHandler, when new config arrives.
         */
        @Override
        public void updateConfig(JSONArray config) {
            resolveConfigFromJSON(config);
        }

        /**
         * Only the first object of the array is read. Each key is optional and a missing one keeps
         * its current value; values arrive as strings and are parsed here. A JSONException stops
         * at the failing key, leaving the keys already handled applied.
         */
        public void resolveConfigFromJSON(JSONArray jsonArray) {
            if (jsonArray == null) {
                myLog("[OnlineConfig] jsonArray is null!");
                return;
            }
            try {
                if (jsonArray.length() > 0) {
                    JSONObject json = jsonArray.getJSONObject(0);
                    if (json.has("Bg_HighCriteria")) {
                        String value = json.getString("Bg_HighCriteria");
                        mBgHighCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Bg_HighCriteria: " + mBgHighCriteria);
                    }
                    if (json.has("Bg_GeneCriteria")) {
                        String value = json.getString("Bg_GeneCriteria");
                        mBgGeneCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Bg_GeneCriteria: " + mBgGeneCriteria);
                    }
                    if (json.has("Bg_LowCriteria")) {
                        String value = json.getString("Bg_LowCriteria");
                        mBgLowCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Bg_LowCriteria: " + mBgLowCriteria);
                    }
                    if (json.has("Bg_ReliefBonusmAh")) {
                        String value = json.getString("Bg_ReliefBonusmAh");
                        mBgReliefmAh = Float.valueOf(value);
                        myLog("[OnlineConfig] Bg_ReliefmAh: " + mBgReliefmAh);
                    }
                    if (json.has("Bg_GMSCriteria")) {
                        String value = json.getString("Bg_GMSCriteria");
                        mBgGMSCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Bg_GMSCriteria: " + mBgGMSCriteria);
                    }

                    if (json.has("Min_Total_Criteria")) {
                        String value = json.getString("Min_Total_Criteria");
                        mTotalReportingCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Min_Total_Criteria: "
                                    + mTotalReportingCriteria);
                    }
                    if (json.has("Min_Top_Criteria")) {
                        String value = json.getString("Min_Top_Criteria");
                        mTopReportingCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Min_Top_Criteria: "
                                    + mTopReportingCriteria);
                    }
                    if (json.has("Min_Mid_Criteria")) {
                        String value = json.getString("Min_Mid_Criteria");
                        mMidReportingCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Min_Mid_Criteria: "
                                    + mMidReportingCriteria);
                    }
                    if (json.has("Min_Bg_Criteria")) {
                        String value = json.getString("Min_Bg_Criteria");
                        mBgReportingCriteria = Float.valueOf(value);
                        myLog("[OnlineConfig] Min_Bg_Criteria: "
                                    + mBgReportingCriteria);
                    }

                    if (json.has("DetailType")) {
                        String value = json.getString("DetailType");
                        mDetailType = Integer.valueOf(value);
                        myLog("[OnlineConfig] DetailType: "
                                + mDetailType);
                    }

                    // The set is cleared before refilling, so a config with an empty list clears
                    // every foreground-black flag.
                    if (json.has("Fg_BlackPkgList")) {
                        JSONArray fgBlackJsonArray = json.getJSONArray("Fg_BlackPkgList");
                        synchronized(mFgBlackPkgSet) {
                            mFgBlackPkgSet.clear();
                            for (int i = 0; i < fgBlackJsonArray.length(); i++) {
                                JSONObject oneAppjson = fgBlackJsonArray.getJSONObject(i);
                                String pkgName = oneAppjson.getString("pkg");
                                myLog("[OnlineConfig] add pkgName: " + pkgName + " into mFgBlackPkgSet");
                                mFgBlackPkgSet.add(pkgName);
                            }
                            // Called while holding mFgBlackPkgSet, and it takes mFgBlackUidSet:
                            // the lock order is package set, then uid set.
                            updateFgBlackUidSet(mFgBlackPkgSet);
                        }
                    }

                    if (json.has("Daily_Report")) {
                        String value = json.getString("Daily_Report");
                        mDailyReportEnabled = Boolean.valueOf(value);
                        myLog("[OnlineConfig] Daily_Report: " + mDailyReportEnabled);
                    }

                    // The List_Only flag is read from the key matching the ROM type
                    switch (mRomType) {
                        // Only the key matching this build's type is read; the other two are
                        // ignored.
                        case ALPHA: {
                            if (json.has("List_Only_Alpha")) {
                                String value = json.getString("List_Only_Alpha");
                                mUnderListOnly = Boolean.valueOf(value);
                                myLog("[OnlineConfig] (Alpha)List_Only: " + mUnderListOnly);
                            }
                        }
                            break;
                        case BETA: {
                            if (json.has("List_Only_Beta")) {
                                String value = json.getString("List_Only_Beta");
                                mUnderListOnly = Boolean.valueOf(value);
                                myLog("[OnlineConfig] (Beta)List_Only: " + mUnderListOnly);
                            }
                        }
                            break;
                        case GENERAL: {
                            if (json.has("List_Only")) {
                                String value = json.getString("List_Only");
                                mUnderListOnly = Boolean.valueOf(value);
                                myLog("[OnlineConfig] (General)List_Only: " + mUnderListOnly);
                            }
                        }
                            break;
                        default:
                            break;
                    }

                    // Process MonitorList
                    if (json.has("MonitorList")) {
                        // The map is cleared before refilling, so the config list replaces any
                        // pkg_add changes. Each entry needs both pkg and ver; a missing one throws
                        // and ends processing with the map partly filled.
                        JSONArray jsonMonitorArray = json.getJSONArray("MonitorList");
                        if (jsonMonitorArray != null) {
                            synchronized(mMonitorAppVerMap) {
                                mMonitorAppVerMap.clear();
                                myLog("jsonMonitorArray.length()= " + jsonMonitorArray.length());
                                for (int i = 0; i < jsonMonitorArray.length(); i++) {
                                    JSONObject oneAppjson = jsonMonitorArray.getJSONObject(i);

                                    String pkgName = oneAppjson.getString("pkg");
                                    String verCode = oneAppjson.getString("ver");

                                    myLog("[OnlineConfig] pkg: " + pkgName);
                                    myLog("[OnlineConfig] ver: " + verCode);

                                    ArrayList<Integer> versionList = new ArrayList<Integer>();
                                    // Same parsing as pkg_add: pieces split on commas, empty
                                    // pieces skipped, non-numeric ones logged and skipped; an
                                    // empty ver gives an empty list that matches every version.
                                    String[] strVerPairs = verCode.split(",");
                                    if (strVerPairs != null && strVerPairs.length > 0) {
                                        for (int j = 0; j < strVerPairs.length; j++) {
                                            if (strVerPairs[j].length() > 0) {
                                                try {
                                                    int ver = Integer.parseInt(strVerPairs[j]);
                                                    versionList.add(Integer.valueOf(ver));
                                                } catch (NumberFormatException nfe) {
                                                    myLog("[OnlineConfig] Failed to parseInt! \n" + nfe);
                                                }
                                            }
                                        }
                                    }
                                    mMonitorAppVerMap.put(pkgName, versionList);
                                }
                            }
                        } else {
                            myLog("[OnlineConfig] Can't locate MonitorList object....");
                        }
                    }

                    if (json.has("MaxHistoryDay")) {
                        String value = json.getString("MaxHistoryDay");
                        // 0 makes genFileName delete every history file and return null, which
                        // turns history saving off.
                        mMaxHistoryDayCount = Integer.valueOf(value);
                        myLog("[OnlineConfig] MaxHistoryDay: "
                                + mMaxHistoryDayCount);
                    }
                    if (json.has("MaxCountOfDay")) {
                        String value = json.getString("MaxCountOfDay");
                        // Zero or a negative value caps the history file at no records; the header
                        // still prints.
                        mMaxCountOfDay = Integer.valueOf(value);
                        myLog("[OnlineConfig] MaxCountOfDay: "
                                + mMaxCountOfDay);
                    }
                }
            } catch (JSONException e) {
                myLog("[OnlineConfig] Failed to process onlineconfig! \n" + e);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    private void dumpMonitorAppVerMap() {
        // An empty version list is printed as ALL, matching how isTargetAppToReport treats it.
        synchronized (mMonitorAppVerMap) {
            for (Map.Entry<String, ArrayList<Integer>> entry : mMonitorAppVerMap.entrySet()) {
                myLog("pkg: " + entry.getKey());
                ArrayList<Integer> verList = entry.getValue();
                if (verList != null) {
                    if (verList.size() == 0) {
                        myLog("  ver: " + "ALL");
                    } else {
                        for (int i=0; i<verList.size(); i++) {
                            myLog("  ver: " + verList.get(i));
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void dumpAudioActiveUidSet() {
        synchronized (mAudioActiveUidSet) {
            Iterator iter = mAudioActiveUidSet.iterator();
            while (iter.hasNext()) {
                myLog("[Cmd] Audio-Active Uid: " + iter.next());
            }
        }
    }

    /**
     * Clears and rebuilds the uid set from package names; packages that can't be resolved are
     * logged and left out. Then each existing UidStat gets its flag set or cleared. UidStats
     * created later take the global mIsFgBlack instead.
     */
    private void updateFgBlackUidSet(HashSet<String> blackPkgsSet) {
        synchronized (mFgBlackUidSet) {
            mFgBlackUidSet.clear();

            for(String pkgName : blackPkgsSet){
                try {
                    if (mPackageManager == null) {
                        mPackageManager = mContext.getPackageManager();
                    }
                    int uid = mPackageManager.getApplicationInfo(pkgName, 0).uid;
                    mFgBlackUidSet.add(uid);
                } catch (PackageManager.NameNotFoundException e) {
                    myLog("oops, cant find Fg_Black pkg :" + pkgName + " 's uid");
                }
            }

            // Only the flag changes here: mIsBackGround is recomputed on the uid's next state
            // change, when isFgBgChange uses the new boundary, while getTotalTimeInBackground
            // reclassifies past time at once.
            for(int i = 0; i < mUidStateStats.size(); i++) {
               UidStat ustats = mUidStateStats.valueAt(i);
               if (mFgBlackUidSet.contains(ustats.getUid())) {
                   ustats.updateIsFgBlack(true);
               } else {
                   ustats.updateIsFgBlack(false);
               }
            }
        }
    }

    /**
     * Runs on the broadcast thread and does no accounting itself: it records charging, or hands
     * work to mHandler by message.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            myLog("Received broadcast:" + action);

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Charging means any of the AC, USB or wireless bits is set in EXTRA_PLUGGED.
                boolean isCharging = ((plugged & (BatteryManager.BATTERY_PLUGGED_AC
                        | BatteryManager.BATTERY_PLUGGED_USB
                        | BatteryManager.BATTERY_PLUGGED_WIRELESS)) != 0);
                // Acts on transitions only; unplugging updates the flag without sending a message.
                if (mIsCharging != isCharging) {
                    mIsCharging = isCharging;
                    myLog("Update mIsCharging to " + mIsCharging);
                    if (mIsCharging) {
                        Message msg = mHandler.obtainMessage(MyHandler.MSG_CHARGE_CHANGE);
                        mHandler.sendMessageDelayed(msg, 0);
                    }
                }

            } else if("net.oneplus.powercontroller.intent.SLEEP_CHANGED".equals(action)) {
                int state = intent.getIntExtra("state", -1);
                if (state == STATE_AWAKE && !disableReset) {
                    myLog("User is waking up, but we start to align OPCS module reset " +
                       "time, so do nothing at this moment.");
                }

            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                Uri data = intent.getData();
                myLog("ACTION_PACKAGE_REMOVED, getEncodedSchemeSpecificPart= "
                        + data.getEncodedSchemeSpecificPart());

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                Uri data = intent.getData();
                myLog("ACTION_PACKAGE_REPLACED, getEncodedSchemeSpecificPart= "
                        + data.getEncodedSchemeSpecificPart());
                // The package name is the scheme-specific part of the package: URI.
                String pkgName = data.getEncodedSchemeSpecificPart();
                if (pkgName != null) {
                    Message msg = mHandler.obtainMessage(MyHandler.MSG_UID_UPGRADE, pkgName);
                    mHandler.sendMessageDelayed(msg, 0);
                }
            }
        }
    }

    /**
     * Looks up the same package as GMS_PKGNAME; on failure sGMSUid keeps -1 and the error is
     * logged.
     */
    private void initGMSUid() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            if (ai != null) {
                sGMSUid = ai.uid;
                Slog.d("BGC", "Get GMS Uid = " + sGMSUid);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Slog.e("BGC", "Can't get GMS Uid");
            Slog.e("BGC", "get NameNotFoundException error:" + e);
        }
    }


    public int getGMSUid() {
        return sGMSUid;
    }

    /**
     * Seeds UidStats from the running processes while dispatch is still off, then registers the
     * observer and turns dispatch on, so only changes after start-up post fg/bg messages.
     */
    private void initObservingUid() {
        if(!mInited) {
            mInited = true;
            myLog("==initObservingUid==");
            initializeUidStats();
            injectRegisterUidObserver(mUidObserver,
                    ActivityManager.UID_OBSERVER_PROCSTATE);
            enableDispatch(true);
        }
    }

    void retrieveSensorHandle(){
        // When several non-wake-up step counters exist, the last one in the list wins.
        List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isWakeUpSensor()) {
                    mStepCounterHandleId = list.get(i).getHandle();
                    myLog("update StepCounterHandle to " + mStepCounterHandleId);
                }
            }
        }
    }


    void registerOnlineConfig() {
        myLog("[OnlineConfig] registerOnlineConfig");
        mConfigObserver = new ConfigObserver(mContext, mHandler, mConfigUpdater, "BGC");
        mConfigObserver.register();
    }


    void grabOnlineConfig() {
        myLog("[OnlineConfig] grabOnlineConfig");
        ConfigGrabber cg = new ConfigGrabber(mContext, "BGC");
        mConfigUpdater.resolveConfigFromJSON(cg.grabConfig());
    }

    /**
     * Clears mUidStateStats and seeds it with one UidStat per uid, using the lowest process state
     * among that uid's running processes. Example: a uid with processes in states 2 and 10 is
     * seeded with 2. A RemoteException leaves the map empty.
     */
    void initializeUidStats() {

        mUidStateStats.clear();

        SparseArray<Integer> uidProcStats = new SparseArray<>();

        try {
            List<ActivityManager.RunningAppProcessInfo> procs = ActivityManager.getService().getRunningAppProcesses();

            for (int i=0; i<procs.size(); i++) {
                ActivityManager.RunningAppProcessInfo proc = procs.get(i);
                int curUid = proc.uid;
                int curProstat = proc.processState;

                Integer existProcstat = uidProcStats.get(curUid);
                if (existProcstat != null) { // uid exist
                    if (existProcstat>curProstat) { // only update stat once it is "better"
                        uidProcStats.put(curUid, curProstat);
                    }
                } else { // a new uid
                    uidProcStats.put(curUid, curProstat);
                }
            }

            // The map was cleared above, so each call creates a new UidStat rather than updating
            // one.
            for (int i=0; i<uidProcStats.size(); i++) {
                int uid = uidProcStats.keyAt(i);
                int procstat = uidProcStats.get(uid);
                handleOnUidStateChanged(uid, procstat);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    void injectRegisterUidObserver(IUidObserver observer, int which) {
        mAms.registerUidObserver(observer, which,
                ActivityManager.PROCESS_STATE_UNKNOWN, null);
    }

    public enum PersistType {
        NOT_AVAILABLE,
        LOCAL_FOLDER,
        HISTORY_FOLDER
    }

    /**
     * Ignores isolated uids. The first change for a uid creates its UidStat; later ones update it,
     * and entering state 2 tells the uid's accounting that it reached the top, which grants relief
     * to a notorious uid.
     */
    void handleOnUidStateChanged(int uid, int procState) {
        if (debugBGC) {
            myLog(new StringBuilder().append("onUidStateChanged: uid=").append(uid).append(" state=").append(procState)
                    .toString());
        }
        if (UserHandle.isIsolated(uid)) {
            return;
        }
        if (mUidStateStats.indexOfKey(uid) < 0) {
            UidStat ustats = new UidStat(uid, mIsFgBlack, procState);
            mUidStateStats.put(uid, ustats);
        } else {
            UidStat ustats = mUidStateStats.get(uid);
            ustats.update(procState, false);
            // state 2 is the top (foreground) process state
            if (procState == 2) {
                synchronized (mUidSippermAhStats) {
                    UidSippermAhInfo oneInfo = mUidSippermAhStats.get(uid);
                    if (oneInfo != null) {
                        oneInfo.informChgToFg();
                    }
                }
            }
        }
    }

    /**
     * For each uid with accounting, compares its byte counters with the sample from the previous
     * call and takes a new sample. A uid has no sample on its first call, so it never counts as
     * using the network then. Locks mUidSippermAhStats, then mUidTraffic.
     */
    public HashSet<Integer> updateUidTraffic() {
        HashSet<Integer> usingTrafficUidSet;
        synchronized (mUidSippermAhStats) {
            this.mUsingTrafficUidSet.clear();
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                UidSippermAhInfo oneInfo = mUidSippermAhStats.valueAt(i);
                if (oneInfo != null) {
                    boolean usingNetwork = computeUidTraffic(oneInfo.getUid());
                    if (usingNetwork) {
                        this.mUsingTrafficUidSet.add(oneInfo.getUid());
                    }
                }
            }
            usingTrafficUidSet = this.mUsingTrafficUidSet;
        }
        return usingTrafficUidSet;
    }

    private boolean computeUidTraffic(int uid) {
        boolean usingNetwork = false;
        synchronized (mUidTraffic) {
            if (mUidTraffic.containsKey(uid)) {
                usingNetwork = checkTrafficUid(uid);
            }
            // The sample is replaced on every call, so each result is the rate since the previous
            // call only.
            long now = SystemClock.elapsedRealtime();
            Traffic traffic = new Traffic(uid, now, TrafficStats.getUidTxBytes(uid), TrafficStats.getUidRxBytes(uid));
            mUidTraffic.put(uid, traffic);
        }
        return usingNetwork;
    }

    /**
     * Rates are byte differences divided by whole elapsed seconds, at least 1. Example: 3,000,000
     * rx bytes over 20,900 ms gives 3,000,000 / 20 = 150,000 B/s, above 102,400, so true. A
     * counter that went down gives a negative rate and false.
     */
    private boolean checkTrafficUid(int uid) {
        long now = SystemClock.elapsedRealtime();
        Traffic traffic = mUidTraffic.get(uid);
        if (traffic == null) {
            return false;
        }
        long txBytes = TrafficStats.getUidTxBytes(uid);
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        long timeDuring = (now - traffic.mTimeStamp) / 1000L;
        if (timeDuring <= 1L) {
            timeDuring = 1L;
        }
        long rxSpeed = (rxBytes - traffic.mRxBytes) / timeDuring;
        long txSpeed = (txBytes - traffic.mTxBytes) / timeDuring;
        // more than 100 KB/s in either direction counts as using the network
        if (102400L < rxSpeed) {
            myLog(new StringBuilder().append("Uid ").append(uid).append(" rxSpeed=").append(rxSpeed).append(" Byte/s")
                    .toString());
            return true;
        }
        if (102400L < txSpeed) {
            myLog(new StringBuilder().append("Uid ").append(uid).append(" txSpeed=").append(txSpeed).append(" Byte/s")
                    .toString());
            return true;
        }
        return false;
    }

    /**
     * Same rate test, but against the UidStat baseline taken when the uid last entered the
     * background, so the result is the average rate over the whole background stretch. A uid
     * without UidStat or without a valid baseline, such as one foreground since creation, is
     * reported as not using the network.
     */
    private boolean checkTrafficUidLocked(int uid, boolean debug) {
        synchronized (mUidStateStats) {
            UidStat ustats = mUidStateStats.get(uid);
            if (ustats != null) {
                if (debug) {
                    long now = SystemClock.elapsedRealtime();
                    long txBytes = TrafficStats.getUidTxBytes(uid);
                    long rxBytes = TrafficStats.getUidRxBytes(uid);
                    myLog(new StringBuilder().append("now Traffic [uid:").append(uid).append(", ").append(now)
                            .append("], [").append(rxBytes).append(", ").append(txBytes).append("]").toString());
                    myLog(ustats.getTraffic().toString());
                }
                Traffic baseTraffic = ustats.getTraffic();
                // -1L is INVALID_TIMESTAMP: no baseline has been taken yet.
                if (baseTraffic != null && baseTraffic.mTimeStamp != -1L) {
                    long now = SystemClock.elapsedRealtime();
                    long txBytes = TrafficStats.getUidTxBytes(uid);
                    long rxBytes = TrafficStats.getUidRxBytes(uid);
                    long timeDuring = (now - baseTraffic.mTimeStamp) / 1000L;
                    if (timeDuring <= 1L) {
                        timeDuring = 1L;
                    }
                    long rxSpeed = (rxBytes - baseTraffic.mRxBytes) / timeDuring;
                    long txSpeed = (txBytes - baseTraffic.mTxBytes) / timeDuring;
                    if (102400L < rxSpeed) {
                        myLog(new StringBuilder().append("Uid ").append(uid).append(" rxSpeed=").append(rxSpeed)
                                .append(" Byte/s").toString());
                        return true;
                    }
                    if (102400L < txSpeed) {
                        myLog(new StringBuilder().append("Uid ").append(uid).append(" txSpeed=").append(txSpeed)
                                .append(" Byte/s").toString());
                        return true;
                    }
                } else {
                    myLog("baseTraffic is invalid");
                }
            } else {
                myLog(new StringBuilder().append("ustats == null, uid: ").append(uid).toString());
            }
        }
        myLog(new StringBuilder().append("Uid ").append(uid).append(" doesn't use network").toString());
        return false;
    }

    /**
     * Background messages wait 15 s and foreground ones 0 s, so a foreground change posted within
     * 15 s replaces a pending background one and the short background stay is folded into the next
     * segment.
     */
    private long genMsgDebounceTime(ProcType procType) {
        switch (procType) {
            case B:
            case B_RECONFIRM:
                return 15000L;
            case F:
                return 0L;
            default:
                return 3000L;
        }
    }

    /**
     * Per-uid record of uptime spent in each process state, the current fg/bg classification and
     * the traffic baseline; it decides when MSG_FGBG_CHANGE is posted.
     */
    private class UidStat {
        /**
         * Uptime milliseconds per process state; the slice since mLastUpdate is added only on the
         * next update.
         */
        final SparseLongArray mStats = new SparseLongArray();
        int mUid;
        int mState;
        /**
         * uptimeMillis, so time in deep sleep is not counted in any state.
         */
        long mLastUpdate;
        private Traffic mTraffic;
        /**
         * Per-uid copy of the boundary flag; updateFgBlackUidSet can change it after creation.
         */
        boolean mIsFgBlack = false;
        boolean mIsBackGround = false;
        boolean mIsTop = false;
        boolean mIsSpecialPkg = false;
        /**
         * Current classification; B_RECONFIRM only when background in state 3, 4 or 5.
         */
        ProcType mType;

        UidStat(int uid, boolean isFgBlack, int state) {
            mUid = uid;
            mState = state;
            updateIsTop(mState);
            if (OnePlusBGController.sGMSUid != -1 && mUid == OnePlusBGController.sGMSUid) {
                mIsSpecialPkg = true;
            }
            mIsFgBlack = isFgBlack;
            mTraffic = new Traffic(uid);
            mLastUpdate = SystemClock.uptimeMillis();
            // The starting state is entered with zero time.
            mStats.put(state, 0L);
            boolean needReCheck = false;
            // Example: flag true and state 3 is background (above 2) and a state needing a
            // re-check, so B_RECONFIRM; flag false and state 3 is not background, so F. With the
            // flag false only state 5 of these three can be background.
            if (state == 5 || state == 3 || state == 4) {
                needReCheck = true;
            }
            if (OnePlusBGController.this.isProcessStateBackgroundInner(mIsFgBlack, state)) {
                mIsBackGround = true;
                mType = needReCheck ? ProcType.B_RECONFIRM : ProcType.B;
            } else {
                mIsBackGround = false;
                mType = ProcType.F;
            }
            // A uid that starts in the background gets its traffic baseline now; otherwise the
            // baseline stays invalid until the uid enters the background.
            if (mIsBackGround) {
                OnePlusBGController.myLog(new StringBuilder().append("##snapshot of traffic #base: ").append(mUid)
                        .toString());
                mTraffic.mTimeStamp = SystemClock.elapsedRealtime();
                mTraffic.mTxBytes = TrafficStats.getUidTxBytes(mUid);
                mTraffic.mRxBytes = TrafficStats.getUidRxBytes(mUid);
            }
            OnePlusBGController.myLog(new StringBuilder().append("Uid ").append(mUid).append(" mIsBackGround init to ")
                    .append(mIsBackGround).append(" ").append(mType).append(" ").append(state).toString());
            // Off during the start-up seeding in initObservingUid, so seeded uids post nothing.
            if (OnePlusBGController.mbEnableDispatch) {
                OnePlusBGController.this.sendMessageDelayed(66003, OnePlusBGController.this.genMsgDebounceTime(mType),
                        this, mType, state);
            }
        }

        void updateIsTop(int state) {
            if (state == 2) {
                mIsTop = true;
            } else {
                mIsTop = false;
            }
        }

        void updateIsFgBlack(boolean value) {
            mIsFgBlack = value;
        }

        int getUid() {
            return mUid;
        }

        Traffic getTraffic() {
            return mTraffic;
        }

        boolean isFgBgChange(int state) {
            return mIsBackGround != OnePlusBGController.this.isProcessStateBackgroundInner(mIsFgBlack, state);
        }

        boolean isTopChange(int state) {
            return mIsTop != (state == 2);
        }

        boolean isBackGround() {
            return mIsBackGround;
        }

        int getState() {
            return mState;
        }

        boolean isSuspiciousState() {
            return mState == 5 || mState == 3 || mState == 4;
        }

        /**
         * Closes the slice spent in the old state. When the fg/bg side changes it flips the
         * classification, takes a traffic baseline on entering the background and posts a
         * debounced MSG_FGBG_CHANGE; crossing state 2 without a side change also posts. With
         * forDebug it only closes the slice.
         */
        void update(int state, boolean forDebug) {
            long current = SystemClock.uptimeMillis();
            // After state 20 the slice is not added to any total; the new state's total is reset
            // to 0 and the uid becomes foreground without posting.
            if (mState == 20) {
                mStats.put(state, 0L);
                mIsBackGround = false;
                mType = ProcType.F;
            } else {
                // A repeated state returns before mLastUpdate moves, so the time keeps accruing to
                // the same state until a real change.
                if (state == mState && !forDebug) {
                    return;
                }
                // Example: entering state 10 at uptime 1000 and leaving at uptime 61000 adds 60000
                // ms to state 10.
                long delta = current - mLastUpdate;
                long total = mStats.get(mState) + delta;
                mStats.put(mState, total);
                if (mStats.indexOfKey(state) < 0) {
                    mStats.put(state, 0L);
                }
                if (!forDebug) {
                    if (isFgBgChange(state)) {
                        mIsBackGround = !mIsBackGround;
                        if (mIsBackGround) {
                            OnePlusBGController.myLog(new StringBuilder().append("##snapshot of traffic #base: ")
                                    .append(mUid).toString());
                            mTraffic.mTimeStamp = SystemClock.elapsedRealtime();
                            mTraffic.mTxBytes = TrafficStats.getUidTxBytes(mUid);
                            mTraffic.mRxBytes = TrafficStats.getUidRxBytes(mUid);
                        }
                        boolean needReCheck = false;
                        if (state == 5 || state == 3 || state == 4) {
                            needReCheck = true;
                        }
                        // Background becomes B_RECONFIRM in states 3, 4 and 5 and B otherwise;
                        // foreground becomes F.
                        mType = mIsBackGround ? needReCheck ? ProcType.B_RECONFIRM : ProcType.B : ProcType.F;
                        OnePlusBGController.myLog(new StringBuilder().append("Uid ").append(mUid)
                                .append(" mIsBackGround update to ").append(mIsBackGround).append(" ").append(mType)
                                .append(" ").append(state).toString());
                        if (OnePlusBGController.mbEnableDispatch) {
                            OnePlusBGController.this.sendMessageDelayed(66003,
                                    OnePlusBGController.this.genMsgDebounceTime(mType), this, mType, state);
                        }
                    } else if (isTopChange(state) && OnePlusBGController.mbEnableDispatch) {
                        OnePlusBGController.this.sendMessageDelayed(66003,
                                OnePlusBGController.this.genMsgDebounceTime(mType), this, mType, state);
                    }
                }
            }
            mState = state;
            updateIsTop(mState);
            mLastUpdate = current;
        }

        /**
         * Classifies each stored state with the current flag, so a flag change reclassifies past
         * time too. The open slice since mLastUpdate is not included.
         */
        long getTotalTimeInBackground() {
            long total = 0L;
            for (int i = 0; i < mStats.size(); i++) {
                int procState = mStats.keyAt(i);
                if (OnePlusBGController.this.isProcessStateBackgroundInner(mIsFgBlack, procState)) {
                    total += mStats.valueAt(i);
                }
            }
            return total;
        }

        long getTotalTime() {
            long total = 0L;
            for (int i = 0; i < mStats.size(); i++) {
                total += mStats.valueAt(i);
            }
            return total;
        }

        void dump() {
            OnePlusBGController.myLog(new StringBuilder().append("uid=").append(mUid).append(" background= ")
                    .append(getTotalTimeInBackground()).append(" total= ").append(getTotalTime())
                    .append(" IsBackGround= ").append(mIsBackGround ? "B" : "F").append(" type= ").append(mType)
                    .append(" Top= ").append(mIsTop).toString());
            for (int i = 0; i < mStats.size(); i++) {
                int state = mStats.keyAt(i);
                long time = mStats.valueAt(i);
                OnePlusBGController.myLog(new StringBuilder().append("    state=").append(state).append(" time=")
                        .append(time).toString());
            }
            // Logs the background traffic rate against this UidStat's own baseline.
            OnePlusBGController.this.checkTrafficUidLocked(mUid, true);
        }
    }

    /**
     * Uses the global flag, not a per-uid one; state 12 is excluded even when it would be
     * background.
     */
    public boolean needCheckProc(int uid, int procState) {
        return isProcessStateBackgroundInner(mIsFgBlack, procState) && procState != 12;
    }

    /**
     * Example: flag true, state 3 is background; flag false, state 3 is foreground and state 5
     * background.
     */
    private boolean isProcessStateBackgroundInner(boolean isFgBlack, int procState) {
        if (isFgBlack) {
            return procState > 2;
        }
        return procState > 4;
    }

    void injectUnregisterUidObserver(IUidObserver observer) {
        mAms.unregisterUidObserver(observer);
    }

    /**
     * Pushes pending external stats first, then builds one uid's sipper while holding the stats
     * lock. Returns null when the helper has no sipper for the uid. The realtime is passed in
     * microseconds for the process-state times.
     */
    private MyBatterySipper genMyBatterySipper(int uid) {
        MyBatterySipper myBs = null;
        BatteryStatsServiceInjector.flushExternal();
        BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
        synchronized (stats) {
            mMyBatteryStatsHelper.create(stats);
            BatterySipper bs = mMyBatteryStatsHelper.genSingleBatterySipper(0, uid);
            if (bs != null) {
                long rawRealtime = SystemClock.elapsedRealtime() * 1000L;
                myBs = new MyBatterySipper(bs, rawRealtime, 0);
            }
        }
        return myBs;
    }

    /**
     * Reads at most 10 characters, trims and parses them. Any failure, including a missing node or
     * an empty read, returns -1; example: a node holding 3850 and a newline gives 3850. Disk reads
     * are allowed on this thread only for this read, and the old policy is restored in finally.
     */
    public static int getNodeValue(String filePath) {
        StrictMode.ThreadPolicy oldMode = StrictMode.allowThreadDiskReads();
        int result;
        try {
            char[] buffer = new char[10];
            FileReader file = new FileReader(filePath);
            try {
                int len = file.read(buffer, 0, 10);
                int value = Integer.parseInt(new String(buffer, 0, len).trim());
                result = value;
            } finally {
                file.close();
            }
        } catch (Exception e) {
            Slog.w("BGC", new StringBuilder().append("Can't read node value: ").append(filePath).toString());
            return -1;
        } finally {
            StrictMode.setThreadPolicy(oldMode);
        }
        return result;
    }

    /**
     * Queues the report on mHandler; forQuickDebug reaches notifyBGCMDMReady unchanged.
     */
    public void informBGCDailyReporting(boolean forQuickDebug) {
        myLog(new StringBuilder().append("===informBGCDailyReporting=== forQuickDebug: ").append(forQuickDebug)
                .toString());
        Message msg = mHandler.obtainMessage(MyHandler.MSG_DAILY_REPORTING, 0, 0, Boolean.valueOf(forQuickDebug));
        mHandler.sendMessage(msg);
    }

    /**
     * Once initialised, turns MDM reporting off for good, clears the getResult time and queues a
     * report shot. Since reporting is already off, that shot writes nothing and only refreshes the
     * readings and resets every uid's daily budget.
     */
    public void resetClean(PrintWriter pw) {
        myLog("===resetClean===");
        if (!mInited) {
            String msg = "BGC not yet init well(wait 5min after booting), just return";
            myLog(msg);
            pw.println(msg);
        } else {
            mDisableMDMReporting = true;
            mResetCleanTimeStamp = System.currentTimeMillis();
            Date date = new Date(mResetCleanTimeStamp);
            myLog(new StringBuilder().append("resetClean at: ").append(mResetCleanTimeStamp).append(" (")
                    .append(FULL_DATE_FORMAT.format(date)).append(")").toString());
            mGetResultTimeStamp = 0L;
            informBGCDailyReporting(true);
            String msg = "Enable BGC testing procedure mode, start skipping any MDM data reporting on 03:00AM";
            myLog(msg);
            pw.println(msg);
        }
    }

    /**
     * Writes the current accounting to the latest-daily file in the given order and prints the
     * file path to pw; before initialisation it only prints a message.
     */
    public void getResult(PrintWriter pw, IHighPowerDetector.BGCOrderType orderType) {
        myLog(new StringBuilder().append("=== getResult === order by ").append(orderType).toString());
        if (!mInited) {
            String msg = "BGC not yet init well(wait 5min after booting), just return";
            myLog(msg);
            pw.println(msg);
        } else {
            mGetResultTimeStamp = System.currentTimeMillis();
            Date date = new Date(mGetResultTimeStamp);
            myLog(new StringBuilder().append("getResult at: ").append(mGetResultTimeStamp).append(" (")
                    .append(FULL_DATE_FORMAT.format(date)).append(")").toString());
            dumpUidSippermAhStats(pw, PersistType.LOCAL_FOLDER, orderType);
        }
    }

    /**
     * The deletion happens on mHandler, after any messages already queued for the uid.
     */
    public void removeUidStats(int uid) {
        myLog(new StringBuilder().append("===removeUidStats ").append(uid).append("=== ")
                .append(Thread.currentThread().getName()).toString());
        Message msg = mHandler.obtainMessage(MyHandler.MSG_UID_UNINSTALL, uid, 0);
        mHandler.sendMessageDelayed(msg, 0L);
    }

    /**
     * Runs on the caller's thread. Zeroing each uid's last reading makes the next diff count from
     * zero. Example: last reading 50 mAh, stats reset, next reading 3 mAh gives +3 instead of -47,
     * which insert would treat as negative and clean up.
     */
    public void informBatteryStatReset() {
        myLog(new StringBuilder().append("===informBatteryStatReset=== ").append(Thread.currentThread().getName())
                .toString());
        synchronized (mUidSippermAhStats) {
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                mUidSippermAhStats.valueAt(i).cleanUp(CleanType.BATT_RESET_CLEAN);
            }
        }
    }

    /**
     * Builds a JSON array of entries separated by commas from mUidSippermAhList, with seq counting
     * only the entries reported; then writes the history file ordered by accumulated background
     * mAh and sends the payload.
     */
    private void dailyReporting(boolean enableReport, boolean forQuickDebug) {
        mMDMBuilder.setLength(0);
        if (enableReport && !mDisableMDMReporting) {
            mMDMBuilder.append("[");
            int index = 0;
            // Read once per report and written into every entry's dz field.
            int dozePolicy = Settings.System.getInt(mContext.getContentResolver(), "doze_mode_policy", 0);
            synchronized (mUidSippermAhList) {
                for (int i = 0; i < mUidSippermAhList.size(); i++) {
                    UidSippermAhInfo oneInfo = mUidSippermAhList.get(i);
                    if (oneInfo != null && isTargetAppToReport(oneInfo, mUnderListOnly)) {
                        if (index != 0) {
                            mMDMBuilder.append(",");
                        }
                        String content = oneInfo.toMDM(index, dozePolicy, mDetailType);
                        mMDMBuilder.append(content);
                        myLog(new StringBuilder().append("[BGC_DAILY][").append(index).append("]: ").append(content)
                                .toString());
                        index++;
                    }
                }
            }
            mMDMBuilder.append("]");
        }
        // Independent of enableReport: unless resetClean has run, the history file is written and
        // the payload, possibly empty, is sent.
        if (!mDisableMDMReporting) {
            dumpUidSippermAhStats(null, PersistType.HISTORY_FOLDER, IHighPowerDetector.BGCOrderType.ACC_BG);
            OpPowerConsumpStatsInjector.notifyBGCMDMReady(mMDMBuilder, forQuickDebug);
        }
    }     //2 mAh

    public static enum MySipperType {
        T,
        M,
        B;
    }

    //order by current bg load
    Comparator<UidSippermAhInfo> mAhcptorBg = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            // b before a gives descending order: the largest day background mAh comes first.
            return Double.compare(b.getDayOfBgmAh(), a.getDayOfBgmAh());
        }
    };

    //order by current TOP load
    Comparator<UidSippermAhInfo> mAhcptorTop = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDayOfTopmAh(), a.getDayOfTopmAh());
        }
    };

    //order by accumulated bg load
    Comparator<UidSippermAhInfo> mAhcptorAccBg = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            // Uses the accumulated sipper total, which survives HANDLED_CLEAN, not the day total.
            return Double.compare(b.getDailyAccmAh(MySipperType.B), a.getDailyAccmAh(MySipperType.B));
        }
    };

    //order by accumulated TOP load
    Comparator<UidSippermAhInfo> mAhcptorAccTop = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDailyAccmAh(MySipperType.T), a.getDailyAccmAh(MySipperType.T));
        }
    };

    /**
     * Every threshold set to zero or more must be met; negative ones are skipped. Example with the
     * defaults: background accumulated 0.8 mAh fails the 1.0 check, so false; 1.2 passes.
     */
    private boolean isSatisfyCriteria(UidSippermAhInfo oneInfo) {
        boolean isSatisified = true;

        if(mTotalReportingCriteria >= 0) {
            // Total, top, mid and background all use the accumulated sipper values, which only the
            // daily reset clears.
            if(oneInfo.getTotalDailyAccmAh() >= mTotalReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        if(mTopReportingCriteria >= 0) {
            if(oneInfo.getDailyAccmAh(MySipperType.T) >= mTopReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        if(mMidReportingCriteria >= 0) {
            if(oneInfo.getDailyAccmAh(MySipperType.M) >= mMidReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        if(mBgReportingCriteria >= 0) {
            if(oneInfo.getDailyAccmAh(MySipperType.B) >= mBgReportingCriteria) {
                isSatisified &= true;
            }else {
                isSatisified &= false;
            }
        }

        return isSatisified;
    }

    /**
     * With listOnly, the package must be in mMonitorAppVerMap with its version code in the list,
     * an empty list matching all; without it every app passes. Either way the reporting thresholds
     * must then be met.
     */
    private boolean isTargetAppToReport(UidSippermAhInfo oneInfo, boolean listOnly) {
        boolean isTarget = false;

        if (listOnly) {
            synchronized (mMonitorAppVerMap) {
                ArrayList<Integer> monitorApp = mMonitorAppVerMap.get(oneInfo.mPkgName);
                if(monitorApp != null && (monitorApp.size() == 0 || monitorApp.contains(oneInfo.mVersionCode))) {
                    isTarget = true;
                }
            }
        }
        else isTarget = true;

        if(isTarget && !isSatisfyCriteria(oneInfo)) {
            isTarget = false;
            myLog("[MDM] skip target due to non-satisfied accumulated value on pkg: "+ oneInfo.mPkgName);
        }

        return isTarget;
    }

    /**
     * Creates the history folder if needed, then prunes old bgc files before today's is written.
     * Example with a maximum of 10: ten files without today's give deleteCount 0 and the loop
     * deletes one, so today's becomes the tenth; with today's among them deleteCount is -1 and
     * nothing is deleted; twelve files without today's lose three.
     */
    private String genFileName() {
        boolean sameDayFlag = false;
        //generate the postFix string with accurate date
        String datePostFix = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        String newFileName = "bgc_"+datePostFix+".txt";
        File theDir = new File(System.getProperty("program.root", "") + "/data/system/power-history");
        if (!theDir.exists()) {
            theDir.mkdir();
        }
        File[] sortedByDate = theDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Any name containing bgc counts, so every such file in the folder takes part in
                // pruning.
                if (name.contains("bgc")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (sortedByDate != null) {
            if (sortedByDate.length > 1) {
                // Date-stamped names sort by day, so index 0 is the oldest file.
                Arrays.sort(sortedByDate, new Comparator<File>() {
                    public int compare(final File object1, final File object2) {
                        return object1.getName().compareTo(object2.getName());
                    }
                });
            }

            for (int i = 0; i < sortedByDate.length; i++) {
                if (!sameDayFlag && sortedByDate[i].getName().equals(newFileName)) {
                    sameDayFlag = true;
                }

                myLog("[" + i + "]: " + sortedByDate[i]);
            }
            myLog("sameDayFlag: " + sameDayFlag);
            // Pruning starts only once the folder holds at least the maximum number of files.
            if (sortedByDate.length > 0 && sortedByDate.length >= mMaxHistoryDayCount) {
                int deleteCount = 0;
                if (mMaxHistoryDayCount != 0) {
                    //The postfix name last day reaches up max, delete the oldest one
                    deleteCount = sortedByDate.length - mMaxHistoryDayCount;
                    //The postfix name last day reaches up max, and todays' one existed, delete the oldest one
                    if (sameDayFlag){
                        // Today's file is overwritten rather than added, so one fewer file needs
                        // to go.
                        deleteCount--;
                    }
                } else {
                    //not saving history
                    deleteCount = sortedByDate.length - 1;
                }

                myLog("deleteCount: " + deleteCount);
                // The loop runs deleteCount + 1 times, deleting the oldest files first.
                for (int i = 0; i <= deleteCount; i++) {
                    if (sortedByDate[i] != null) {
                        myLog("delete [" + i + "] " + sortedByDate[i]);
                        sortedByDate[i].delete();
                    }
                }
            }
        }

        // History is off: every file was deleted above and the caller gets null.
        if (mMaxHistoryDayCount == 0) {
            // not saving history
            return null;
        }

        return newFileName;
    }


    /**
     * Prints each bgc history file in day order under a header line framed by preFix; an IO error
     * on one file is logged and the next file still prints.
     */
    public void dumpDailyPowerFiles(String preFix, PrintWriter pw) {
        File theDir = new File(System.getProperty("program.root", "") + "/data/system/power-history");
        if (!theDir.exists()) return;

        File[] sortedByDate = theDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains("bgc")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (sortedByDate != null) {
            if (sortedByDate.length > 1) {
                Arrays.sort(sortedByDate, new Comparator<File>() {
                    public int compare(final File object1, final File object2) {
                        return object1.getName().compareTo(
                                object2.getName());
                    }
                });
            }
            for (int i = 0; i < sortedByDate.length; i++) {
                myLog("[" + i + "]: " + sortedByDate[i]);
                pw.println();
                pw.println(preFix
                        + " " + sortedByDate[i] + " " + preFix);
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(
                            sortedByDate[i]));
                    String line = reader.readLine();
                    while (line != null) {
                        pw.println(line);
                        line = reader.readLine();
                    }
                } catch (IOException e) {
                    Slog.e("BGC", "get IOException error: " + e);
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        Slog.e("BGC", "get IOException error: " + e);
                    }
                }
            }
        }
    }


    /**
     * Header lines come first, then one line per uid in the requested order. NOT_AVAILABLE writes
     * to pw; LOCAL_FOLDER writes the latest-daily file; HISTORY_FOLDER writes today's dated file,
     * capped at mMaxCountOfDay lines. When no writer can be made it returns without output.
     */
    public void dumpUidSippermAhStats(PrintWriter pw, PersistType persistType,
            IHighPowerDetector.BGCOrderType orderType) {
        // Set before printing because UidSippermAhInfo.toString reads it to decide on the detail
        // lines.
        debugOrderType = orderType;
        File outputFile = null;
        PrintWriter pwFinal = null;

        switch (persistType) {
            case NOT_AVAILABLE:
                pwFinal = pw;
                break;
            case LOCAL_FOLDER:
            case HISTORY_FOLDER:
                // LOCAL_FOLDER skips this branch; genFileName also prunes old history files as a
                // side effect.
                if (persistType != PersistType.LOCAL_FOLDER) {
                    try {
                        String fileName = genFileName();
                        if (fileName == null) {
                            Slog.w("BGC", "history-saving is disabled, do nothing");
                            return;
                        }
                        outputFile = new File(System.getProperty("program.root", "") + "/data/system/power-history", genFileName());
                    } catch (Exception e) {
                        Slog.e("BGC", "Prepare History-File Exception:" + e.getMessage());
                        e.printStackTrace();
                        return;
                    }
                } else {
                    outputFile = new File(System.getProperty("program.root", "") + "/data/system/latest_daily_bgc.txt");
                }
                try {
                    pwFinal = new PrintWriter(outputFile);
                } catch (FileNotFoundException ex) {
                    Slog.w("BGC", "FileNotFoundException, error = ", ex);
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }

        // Reached when the file could not be opened, or the type has no writer.
        if (pwFinal == null) return;

        pwFinal.println("BGC_Version: 2");
        Date date = new Date(mResetCleanTimeStamp);
        pwFinal.println("resetClean at: " + mResetCleanTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");
        date = new Date(mGetResultTimeStamp);
        pwFinal.println("getResult at: " + mGetResultTimeStamp + " (" + FULL_DATE_FORMAT.format(date) + ")");
        pwFinal.print("Time Away From Budget Reset=");
        long timeAwayReset = SystemClock.elapsedRealtime() - mLastBudgetResetTimeStamp;
        TimeUtils.formatDuration(timeAwayReset, pwFinal);
        pwFinal.println();
        pwFinal.println("BGC Criteria : H:[" + mBgHighCriteria + "] / G:[" + mBgGeneCriteria + "] / L:["
                + mBgLowCriteria + "] / [S: " + mBgGMSCriteria + ", R: " + mBgReliefmAh + "]");
        pwFinal.println("Reporting Criteria : Total:[" + mTotalReportingCriteria + "] / Top:[" + mTopReportingCriteria
                + "] / Mid:[" + mMidReportingCriteria + "] / Bg:[" + mBgReportingCriteria + "]");
        pwFinal.println("mRomType: " + mRomType + ", mDailyReportEnabled: " + mDailyReportEnabled
                + ", mUnderListOnly: " + mUnderListOnly + ", mDetailType: " + mDetailType);

        // Entries are copied under the map lock and sorted outside it; the entries themselves are
        // shared, and their getters lock each one.
        List<UidSippermAhInfo> sippermAhList = new ArrayList<UidSippermAhInfo>();
        synchronized (mUidSippermAhStats) {
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                int key = mUidSippermAhStats.keyAt(i);
                UidSippermAhInfo oneInfo = mUidSippermAhStats.get(key);
                if (oneInfo != null) sippermAhList.add(oneInfo);
            }
        }

        switch (orderType) {
            case BG:
                debugOrderType = IHighPowerDetector.BGCOrderType.BG;
                Collections.sort(sippermAhList, mAhcptorBg);
                break;
            case TOP:
                debugOrderType = IHighPowerDetector.BGCOrderType.TOP;
                Collections.sort(sippermAhList, mAhcptorTop);
                break;
            case ACC_BG:
                debugOrderType = IHighPowerDetector.BGCOrderType.ACC_BG;
                Collections.sort(sippermAhList, mAhcptorAccBg);
                break;
            case ACC_TOP:
                debugOrderType = IHighPowerDetector.BGCOrderType.ACC_TOP;
                Collections.sort(sippermAhList, mAhcptorAccTop);
                break;
            default:
                break;
        }

        if (persistType == PersistType.HISTORY_FOLDER) {
            // Overflow is true when more uids exist than the history file will hold.
            boolean isOverflow = sippermAhList.size() > mMaxCountOfDay;
            pwFinal.println("OrderType: " + debugOrderType + ", MaxDay: " + mMaxHistoryDayCount + ", MaxCount: "
                    + mMaxCountOfDay + ", TotalSize: " + sippermAhList.size() + ", Overflow: " + isOverflow);
        } else {
            pwFinal.println("OrderType: " + debugOrderType + ", MaxDay: " + mMaxHistoryDayCount + ", MaxCount: "
                    + mMaxCountOfDay + ", TotalSize: " + sippermAhList.size());
        }

        for (int i = 0; i < sippermAhList.size(); i++) {
            //history files keep at most mMaxCountOfDay records
            if (persistType == PersistType.HISTORY_FOLDER && i >= mMaxCountOfDay) {
                // The remaining uids are left out of the history file.
                myLog("reach up the maximum record-size of day: " + mMaxCountOfDay);
                break;
            }
            pwFinal.println(sippermAhList.get(i).toString());
        }

        // Only file writers are closed here; a pw given by the caller stays open.
        switch (persistType) {
            case LOCAL_FOLDER:
            case HISTORY_FOLDER: {
                pwFinal.close();
                String msg = "BGC result is ready on " + outputFile.getAbsolutePath() + ", order by " + debugOrderType;
                myLog(msg);
                if (pw != null) pw.println(msg);
                return;
            }
            default:
                return;
        }
    }


    /**
     * Stores the type at once; the re-attribution for sGMSUid runs 3 seconds later on mHandler,
     * and calls within that time collapse into one.
     */
    public void updateNetworkReachability(NetType netType) {
        myLog("==updateNetworkReachability== " + netType);
        mNetWorkType = netType;
        //network stats handling, 3 seconds later
        sendMessageDelayed(66009, 3000L);
    }


    /**
     * Logs one uid's entry while holding the map lock.
     */
    private void dumpSingleUidSuppermAhStats(final int uid) {
        synchronized (mUidSippermAhStats) {
            UidSippermAhInfo oneInfo = mUidSippermAhStats.get(uid);
            if (oneInfo != null) myLog(oneInfo.toString());
        }
    }

    /**
     * Charges the reading taken at kill time for a uid that still has a UidStat; no re-check is
     * run here, since B_RECONFIRM is charged as plain background.
     */
    private void updateByAbnHandled(final int uid, final MyBatterySipper mySipper) {
        myLog("## Insert handled uid " + uid + " : " + MyBatteryStatsHelper.makemAh(mySipper.mCurTotalPowerMah) + " mAh");

        final UidStat stat = mUidStateStats.get(uid);
        if (stat == null) {
            myLog("skip handled-snapshot uid: " + uid + " due to no-exist on Stats");
            return;
        }

        ProcType type = (stat != null) ? stat.mType : ((uid >= Process.FIRST_APPLICATION_UID) ? ProcType.B : ProcType.F);
        if(type == ProcType.B_RECONFIRM) {
            type = ProcType.B;
        }
        insertToUidSippermAhStats(uid, type, stat.mState, mySipper);
    }

    /**
     * The first reading for a uid only creates its entry and baseline; drain is charged from the
     * second reading on. The package is getNameForUid's result cut at the first colon and may be
     * null, giving version -1.
     */
    private void insertToUidSippermAhStats(final int uid, ProcType type, int uidState, MyBatterySipper mySipper) {
        synchronized (mUidSippermAhStats) {
            UidSippermAhInfo oneInfo = mUidSippermAhStats.get(uid);
            if (oneInfo != null) {
                oneInfo.insert(type, uidState, mySipper);
            }else {
                String pkgName = mContext.getPackageManager().getNameForUid(uid);
                if (pkgName != null && pkgName.contains(":")) {
                    String[] strArray = pkgName.split(":", 2);
                    if (strArray != null && strArray.length > 1) {
                        pkgName = strArray[0]; //package-name is the first element
                    }
                }
                int versionCode = getVersionCode(pkgName);
                myLog("Init new UidSippermAhInfo for uid: "+uid+ ", pkg: "+pkgName+", versionCode= "+versionCode);
                //init new one
                mUidSippermAhStats.put(uid, new UidSippermAhInfo(uid, pkgName, versionCode, type, uidState, mySipper));
            }
        }
    }

    /**
     * Returns -1 when the name is null or the package is not found; a name:uid form is cut at the
     * colon first.
     */
    private int getVersionCode(String pkgName) {
        int versionCode = -1;
        if (pkgName != null) {
            String[] tmp = pkgName.split(":");
            pkgName = tmp[0];
            try {
                PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
                if(pkgInfo != null) versionCode = pkgInfo.versionCode;
                else Slog.i("BGC","oops, pkgInfo is null");
            } catch (PackageManager.NameNotFoundException e) {
                Slog.e("BGC","get NameNotFoundException error:"+e);
            }
        }
        return versionCode;
    }

    /**
     * True when the last audio event for the uid said it was in use.
     */
    private static boolean isAudioActive(int uid) {
        if ((mAudioActiveUidSet.contains(uid))) return true;
        else return false;
    }

    private void showSensorActiveUid() {
        String activeSensor = OpSensorManager.getActiveSensorList(mSensorManager);
        myLog("activeSensor="+activeSensor);
        String packageName = "";
    }

    /**
     * Logs the active-uid list for one sensor handle.
     */
    private void showSensorActiveUid(int handle) {
        String activeSensor = OpSensorManager.getActiveSensorListByHandle(mSensorManager, handle);
        myLog("activeSensor of handle:"+handle+", ="+activeSensor);
    }

    /**
     * Returns the step counter's active-uid string, or an empty string when no handle was found.
     */
    public String getStepCounterActiveUids() {
        if(mStepCounterHandleId != -1) {
            String activeSensor = OpSensorManager.getActiveSensorListByHandle(mSensorManager, mStepCounterHandleId);
            return activeSensor;
        }
        else {
            return "";
        }
    }

    /**
     * Matches uid as a whole entry of the step counter's active-sensor string. Returns false
     * when no step counter handle has been set (-1).
     */
    public boolean isSensorActive(int uid) {
        // Wrapping both sides in colons matches whole entries only. Example: for a list
        // :10123:10200, uid 10123 looks for :10123: in :10123:10200: and matches, while uid 1012
        // looks for :1012: and does not.
        String strUid = ":" + String.valueOf(uid);
        if(mStepCounterHandleId != -1) {
            String activeSensor = OpSensorManager.getActiveSensorListByHandle(mSensorManager, mStepCounterHandleId);
            if((activeSensor + ":").contains(strUid + ":"))
                return true;
            else
                return false;
        }
        else {
            return false;
        }
    }

    /**
     * Parses the step counter's colon-separated active-uid string. Example: :10123:10200 gives
     * [10123, 10200]; a string with no colon, even one holding a uid, gives an empty list.
     */
    private List<Integer> genActiveSensorUidsList() {
        String uids;
        List<Integer> activeList = new ArrayList<Integer>();

        if (mStepCounterHandleId != -1) {
            uids = OpSensorManager.getActiveSensorListByHandle(mSensorManager, mStepCounterHandleId);

            if (uids != null && uids.length() > 0) {
                if (uids.contains(":")) {
                    String arrayUid[] = uids.split(":");
                    if (arrayUid != null) {
                        for (int i = 0; i < arrayUid.length; i++) {
                            if (arrayUid[i].length() > 0) {
                                activeList.add(Integer.parseInt(arrayUid[i]));
                            }
                        }
                    }
                }
            }

        }

        return activeList;
    }

    /**
     * Resolves B_RECONFIRM into F or B, moves sGMSUid's background drain to foreground on a PUBLIC
     * network, then charges the reading to the uid's accounting.
     */
    private void updateByFgBgChange(int uid, ProcType type, int uidState,
            MyBatterySipper mySipper) {
        double mAh = mySipper.mCurTotalPowerMah;
        boolean isSpecialPkg = (uid == sGMSUid);

        myLog("## Insert " + (isSpecialPkg ? "(S)uid " : "uid ") +
                uid + " " + type + " " + uidState + " " + MyBatteryStatsHelper.makemAh(mAh) + " mAh");

        boolean confirmed = false;
        if (type == ProcType.B_RECONFIRM) {
            boolean isAudioActive = false;
            boolean isSensorActive = false;
            boolean isUsingNetwork = false;
            boolean isAlertWindow = false;
            List<Integer> alertWindowUids = null;

            // Marks that a re-check happened, only for the log line below.
            confirmed = true;

            isAudioActive = isAudioActive(uid);
            isSensorActive = isSensorActive(uid);
            // Background traffic counts when its average since entering the background is above
            // 102,400 bytes per second.
            isUsingNetwork = checkTrafficUidLocked(uid, false);
            alertWindowUids = OpWmInjector.getSysAlertWindowUids();
            if (null != alertWindowUids && alertWindowUids.contains(uid)) {
                isAlertWindow = true;
            }

            myLog("#### re-check uid:" + uid + " [Audio: " + isAudioActive +
                    ", Sensor: " + isSensorActive + ", Network: " + isUsingNetwork
                    + ", AlertWindow: " + isAlertWindow + "]");
            // Any one sign of use (audio, step counter, traffic, alert window) makes the uid count
            // as foreground.
            if (isAudioActive || isSensorActive || isUsingNetwork || isAlertWindow) {
                type = ProcType.F;
            } else {
                type = ProcType.B;
            }
        }

        if (confirmed) {
            myLog("#### Insert confirmed uid " + uid + " " + type + " " + MyBatteryStatsHelper.makemAh(mAh) + " mAh");
        }

        if (isSpecialPkg) {
            if (type == ProcType.B) {
                // DOMESTIC and NOT_SUPPORT leave the drain as background.
                switch (mNetWorkType) {
                    case PUBLIC:
                    // or classify it as Fore-Ground mA
                    type = ProcType.F;

                    myLog("#### Revise special uid " + uid + " " + type + " "
                            + MyBatteryStatsHelper.makemAh(mAh) + " mAh");
                    break;
                    default:
                    break;
                }
            }
        }

        // Insert the calculated value to buffer
        insertToUidSippermAhStats(uid, type, uidState, mySipper);
    }

    /**
     * Charges every APP sipper of a full refresh. A uid is charged only when it has a UidStat or
     * is a system uid below FIRST_APPLICATION_UID; a system uid without UidStat counts as
     * foreground with state 0. Active step-counter uids and alert-window uids are fetched once for
     * the whole batch.
     */
    private void updateByMySippers(List<MyBatterySipper> mySippers) {
        if (mySippers != null) {
            int uid = -1;
            boolean isSpecialPkg = false;
            List<Integer> activeSensorUids = genActiveSensorUidsList();
            List<Integer> alertWindowUids = OpWmInjector.getSysAlertWindowUids();

            for (int i = 0; i < mySippers.size(); i++) {
                MyBatterySipper oneMySipper = mySippers.get(i);
                // Only APP drain entries are charged; other drain types are skipped.
                if (oneMySipper.drainType == BatterySipper.DrainType.APP) {
                    uid = oneMySipper.getUid();

                    UidStat stat = mUidStateStats.get(uid);
                    // App uids never seen by the observer are skipped, so snapshots build no
                    // accounting for them.
                    if (stat != null || uid < Process.FIRST_APPLICATION_UID) {
                        ProcType type;
                        boolean isSuspiciousState = false;

                        if (stat != null) {
                            type = stat.mType;
                        } else if (uid >= Process.FIRST_APPLICATION_UID) {
                            type = ProcType.B;
                        } else {
                            type = ProcType.F;
                        }

                        if (stat != null) {
                            isSuspiciousState = stat.isSuspiciousState();
                        }
                        double mAh = oneMySipper.mCurTotalPowerMah;

                        if (debugBGC) {
                            myLog("## Insert uid " + uid + " " + type + " " + (stat != null ? stat.mState : 0)
                                    + " Sus=" + isSuspiciousState + " " + MyBatteryStatsHelper.makemAh(mAh) + " mAh");
                        }

                        boolean confirmed = false;
                        boolean isAudioActive = false;
                        boolean isSensorActive = false;
                        boolean isUsingNetwork = false;
                        boolean isAlertWindow = false;

                        switch (type) {
                            case B_RECONFIRM:
                                confirmed = true;

                                isAudioActive = isAudioActive(uid);
                                // Uses the batch-wide list, where updateByFgBgChange queries the
                                // sensor again for each uid.
                                isSensorActive = activeSensorUids.contains(uid);
                                isUsingNetwork = checkTrafficUidLocked(uid, false);
                                if (null != alertWindowUids && alertWindowUids.contains(uid)) {
                                    isAlertWindow = true;
                                }

                                myLog("#### re-check uid:" + uid + " [Audio: " + isAudioActive +
                                        ", Sensor: " + isSensorActive + ", Network: " + isUsingNetwork
                                        + ", AlertWindow: " + isAlertWindow + "]");
                                if (isAudioActive || isSensorActive || isUsingNetwork ||
                                        isAlertWindow) {
                                    type = ProcType.F;
                                } else {
                                    type = ProcType.B;
                                }
                                break;
                            default:
                                break;
                        }

                        if (confirmed) {
                            myLog("#### Insert confirmed uid " + uid + " " + type + " "
                                    + MyBatteryStatsHelper.makemAh(mAh) + " mAh");
                        }

                        // Uses the flag fixed when the UidStat was built, so a UidStat made before
                        // sGMSUid was known is not treated as special.
                        isSpecialPkg = ((stat != null) && stat.mIsSpecialPkg);

                        if (isSpecialPkg) {
                            if (type == ProcType.B) {
                                switch (mNetWorkType) {
                                    case PUBLIC:
                                    // or classify it as Fore-Ground mA
                                    type = ProcType.F;

                                    myLog("#### Revise special uid " + uid + " " + type + " "
                                            + MyBatteryStatsHelper.makemAh(mAh) + " mAh");
                                    break;
                                    default:
                                    break;
                                }
                            }
                        }

                        // Insert the calculated value to buffer
                        insertToUidSippermAhStats(uid, type, (stat != null ? stat.mState : 0),
                                oneMySipper);
                    } else {
                        myLog("skip flush uid: " + uid + " due to no-exist on Stats");
                    }
                }
            }
        } else {
            myLog("## fetal error, sippers == null");
        }
    }

    /**
     * Copies only app uids, at or above FIRST_APPLICATION_UID, so system uids are never checked or
     * reported; the copy is sorted by day background mAh, largest first.
     */
    private void convertUidSippermAhStatsToList() {
        mUidSippermAhList.clear();

        synchronized (mUidSippermAhStats) {
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                UidSippermAhInfo oneInfo = mUidSippermAhStats.valueAt(i);

                if (oneInfo.getUid() >= Process.FIRST_APPLICATION_UID) {
                    mUidSippermAhList.add(oneInfo);
                }
            }
        }

        Collections.sort(mUidSippermAhList, mAhcptorBg);
    }

    /**
     * Daily reset of every uid, then the reset time is stamped; each uid's last reading stays as
     * the baseline, so the next day's diffs start from it.
     */
    private void resetAllBudget() {
        myLog("## RESET " + "resetAllBudget" + " RESET ##");
        synchronized (mUidSippermAhStats) {
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                UidSippermAhInfo oneInfo = mUidSippermAhStats.valueAt(i);
                oneInfo.cleanUp(CleanType.DAILY_RESET_CLEAN);
            }
        }
        mLastBudgetResetTimeStamp = SystemClock.elapsedRealtime();
    }

    /**
     * For each killed uid with accounting: takes a reading now and charges it, so drain up to the
     * kill is counted, then clears the day totals and adds one to the handled count; at two the
     * uid becomes notorious. Uids without accounting, or whose reading fails, are skipped.
     */
    private void resetBudgetByUids(List<Integer> killedUids) {
        myLog("## RESET " + "resetBudgetByUids" + " RESET ##" + ", killedUids=" + killedUids);
        MyBatterySipper myBs;

        if (killedUids != null && killedUids.size() > 0) {
            // Held while genMyBatterySipper takes the stats lock, so the lock order is this map,
            // then stats.
            synchronized (mUidSippermAhStats) {
                for (int i = 0; i < killedUids.size(); i++) {
                    UidSippermAhInfo killedInfo = mUidSippermAhStats.get(killedUids.get(i));

                    // There is existed killedInfo
                    if (killedInfo != null) {
                        myBs = genMyBatterySipper(killedUids.get(i));
                        if (myBs != null) {
                            updateByAbnHandled(killedUids.get(i), myBs);
                            myLog("## RESET " + "resetBudgetByUids" + " RESET ##" +
                                    ", reset budget of uid:" + killedInfo.getUid());
                            // The list now holds only the reading just inserted, which
                            // HANDLED_CLEAN keeps as the new baseline.
                            killedInfo.cleanUp(OnePlusBGController.CleanType.HANDLED_CLEAN);
                            killedInfo.addAbnHandledCount();
                        } else {
                            myLog("myBs == null, uid " + killedUids.get(i));
                        }

                    }
                } // for-loop
            } // synchronized
        } // null
    }

    /**
     * Iterates the copy made by the last checkAbnBgmAh, not the live map.
     */
    private void dumpUidSippermAhList() {
        synchronized (mUidSippermAhList) {
            for (int i = 0; i < mUidSippermAhList.size(); i++) {
                UidSippermAhInfo oneInfo = mUidSippermAhList.get(i);
                if (oneInfo != null) {
                    myLog(oneInfo.toString());
                }
            }
        }
    }

    /**
     * Logs the thresholds and reporting settings in force.
     */
    private void dumpCriteria() {
        myLog("BGC Criteria : H:[" + mBgHighCriteria +
                "] / G:[" + mBgGeneCriteria +
                "] / L:[" + mBgLowCriteria +
                "] / [S: " + mBgGMSCriteria +
                ", R: " + mBgReliefmAh + "]");
        myLog("Reporting Criteria : Total:[" + mTotalReportingCriteria +
                "], Top:[" + mTopReportingCriteria +
                "], Mid:[" + mMidReportingCriteria +
                "], Bg:[" + mBgReportingCriteria + "]");
        myLog("mRomType: " + mRomType + ", mDailyReportEnabled: " + mDailyReportEnabled +
                ", mUnderListOnly: " + mUnderListOnly + ", mDetailType: " + mDetailType);
    }

    /**
     * For each app uid it picks a background threshold from the usage bucket of its package, and
     * adds every uid above its threshold to mReportObj, which then goes to the activity manager
     * handler as MSG_INFO_BGPOWER. It runs on mHandler from CALCULATE, after a refresh.
     */
    private void checkAbnBgmAh() {
        myLog("======checkAbnBgmAh======");

        long startTime = SystemClock.uptimeMillis();

        dumpCriteria();

        mReportObj.cleanUp();

        String pkgName;
        boolean ifNotoriousAbn;
        boolean ifNeedReliefBudget;
        boolean ifSpecialPkg;
        OptType optType;
        float criteria;
        AppBucketRanking gRanking;

        // Bucket lists come from the restart-process manager; a null list simply matches nothing.
        ArrayList<String> highUsedPkgList = OpRestartProcessManagerInjector
                .doGetHighUsedPackageList(false);
        ArrayList<String> generalUsedPkgList = OpRestartProcessManagerInjector
                .doGetGeneralUsedPackageList(false);
        ArrayList<String> lowUsedPkgList = OpRestartProcessManagerInjector
                .doGetLowUsedPackageList(false);

        myLog("@@@@[get usage] in " + (SystemClock.uptimeMillis() - startTime) + " ms");
        startTime = SystemClock.uptimeMillis();

        convertUidSippermAhStatsToList();

        if (debugBGC) {
            dumpUidSippermAhList();
        }

        List<Integer> notOptAppIdList = new ArrayList();
        List<Integer> optAppIdList = new ArrayList();

        // With feature 76, the app ids the power controller forces to be optimised or not are
        // fetched; matching uses app ids, so every user of an app shares the result.
        if (OpFeatures.isSupport(new int[] {
                76
        })) {
            if (mOpSmartPowerControl == null) {
                mOpSmartPowerControl = (OpSmartPowerControl)OneplusContextStub
                        .queryInterface(IOneplusContextStub.EStubType.oneplus_smart_power_control);
            }
            if (mOpSmartPowerControl != null) {
                int[] notOptAppIds = mOpSmartPowerControl.getNotOptAppIds().clone();
                if (notOptAppIds != null && notOptAppIds.length > 0) {
                    for (int i = 0; i < notOptAppIds.length; i++) {
                        notOptAppIdList.add(notOptAppIds[i]);
                    }
                }
                int[] optAppIds = mOpSmartPowerControl.getOptAppIds().clone();
                if (optAppIds != null && optAppIds.length > 0) {
                    for (int i = 0; i < optAppIds.length; i++) {
                        optAppIdList.add(optAppIds[i]);
                    }
                }
            }
        }
        myLog("notOptAppIdList: " + notOptAppIdList);
        myLog("optAppIdList: " + optAppIdList);

        myLog("mUidSippermAhList's size = " + mUidSippermAhList.size());

        for (int i = 0; i < mUidSippermAhList.size(); i++) {
            UidSippermAhInfo oneInfo = mUidSippermAhList.get(i);
            pkgName = oneInfo.mPkgName;
            criteria = 999f;

            ifNotoriousAbn = oneInfo.ifNotoriousAbn();
            ifNeedReliefBudget = oneInfo.ifNeedReliefBudget();
            ifSpecialPkg = oneInfo.mIsSpecialPkg;
            gRanking = AppBucketRanking.UNKNOWN;

            // Not-opt wins when an app id is in both lists; an app id in neither gets S.
            if (notOptAppIdList.contains(UserHandle.getAppId(oneInfo.mUid))) {
                oneInfo.setOptType(OptType.N);
            } else if (optAppIdList.contains(UserHandle.getAppId(oneInfo.mUid))) {
                oneInfo.setOptType(OptType.O);
            } else {
                oneInfo.setOptType(OptType.S);
            }

            // Bucket order is high, general, low: the first list holding the package decides.
            if ((highUsedPkgList != null) && highUsedPkgList.contains(pkgName)) {
                gRanking = AppBucketRanking.HIGH;
                criteria = mBgHighCriteria;
            } else if ((generalUsedPkgList != null) && generalUsedPkgList.contains(pkgName)) {
                gRanking = AppBucketRanking.GENERAL;
                criteria = mBgGeneCriteria;
            } else if ((lowUsedPkgList != null) && lowUsedPkgList.contains(pkgName)) {
                gRanking = AppBucketRanking.LOW;
                criteria = mBgLowCriteria;
            }

            optType = oneInfo.getOptType();
            // Force-optimised apps get the low threshold even with no bucket, which also makes
            // them checked at all.
            if (optType == OptType.O) {
                myLog("Forced lock down uid " + oneInfo.getUid()
                        + ", pkg " + pkgName + " to Low-Used criteria due to Optimizated");
                criteria = mBgLowCriteria;
            }

            boolean ifNeedFeedback = false;

            float relief = 0;

            // Example: general threshold 5 and relief 2; day background 6.5 with relief gives 4.5,
            // not above 5, so not flagged, while 7.5 gives 5.5 and is flagged with reported
            // criteria 7.0. Without relief, 6.5 alone is flagged.
            if (criteria != 999f) {
                oneInfo.updateBucketRanking(gRanking);

                if (ifNeedReliefBudget) {
                    relief = mBgReliefmAh;
                    if (oneInfo.getDayOfBgmAh() - relief > criteria) {
                        ifNeedFeedback = true;
                    }
                } else if (oneInfo.getDayOfBgmAh() > criteria)
                    ifNeedFeedback = true;
            } else if (ifSpecialPkg) {
                // sGMSUid with no bucket is checked against its own threshold; when crossed it is
                // reported as notorious and without relief, whatever its stored flags. Other uids
                // without a bucket are skipped.
                if (oneInfo.getDayOfBgmAh() > mBgGMSCriteria) {
                    ifNeedFeedback = true;
                    if (!ifNotoriousAbn) {
                        ifNotoriousAbn = true;
                    }
                    if (ifNeedReliefBudget) {
                        ifNeedReliefBudget = false;
                    }
                }
            } else {
                myLog("oops, can't find which category of uid :"
                        + oneInfo.getUid() + ", pkg=" + pkgName + ", just skip");
            }

            if (ifNeedFeedback) {
                myLog("[E] uid:" + oneInfo.getUid() + ", pkg=" + pkgName
                        + ", gRanking=" + gRanking.toString() + ", cri=" + criteria
                        + ", Noto=" + ifNotoriousAbn + ", Spec=" + ifSpecialPkg
                        + ", Opt=" + optType + ", Relief=" + ifNeedReliefBudget
                        + ", RfBgt=" + mBgReliefmAh
                        + ", DBgmAh=" + MyBatteryStatsHelper.makemAh(oneInfo.getDayOfBgmAh()));

                // criteria + relief is the effective limit, relief being 0 unless the relief
                // branch ran.
                mReportObj.insert(pkgName,
                        oneInfo.getUid(),
                        oneInfo.getDayOfTopmAh(),
                        oneInfo.getDayOfMidmAh(),
                        oneInfo.getDayOfBgmAh(),
                        criteria + relief,
                        gRanking,
                        MyDrainType.UNKNOWN,
                        ifNeedReliefBudget,
                        ifSpecialPkg,
                        optType);
            } else {
                if (debugBGC) {
                    myLog("[N-E] uid:" + oneInfo.getUid() + ", pkg=" + pkgName
                            + ", gRanking=" + gRanking.toString() + ", cri=" + criteria
                            + ", Noto=" + ifNotoriousAbn + ", Rf=" + ifNeedReliefBudget
                            + ", RfBgt=" + mBgReliefmAh
                            + ", DBgmAh=" + MyBatteryStatsHelper.makemAh(oneInfo.getDayOfBgmAh()));
                }
            }
        }

        if (DEBUG_ONEPLUS) {
            mReportObj.dump();
        }

        // Send msg to ActivityManagerService
        Message msg = mAmsHanlder.obtainMessage(MyHandler.MSG_INFO_BGPOWER, 0, 0,
                mReportObj);
        // Sent to the activity manager's handler; the same object is cleared at the start of the
        // next check.
        mAmsHanlder.sendMessage(msg);

        myLog("@@@@[checkAbnBgmAh] in " + (SystemClock.uptimeMillis() - startTime) + " ms");
    }

    /**
     * fromString matches when the input contains a constant's text, tried in order S, N, O; null
     * or no match gives null. FORCE_OPT does not contain FORCE_NOT_OPT, so each text picks its own
     * constant.
     */
    public static enum OptType {
        S("SMART"), N("FORCE_NOT_OPT"), O("FORCE_OPT");

        private String text;

        OptType(String text) {
            this.text = text;
        }

        public static OptType fromString(String text) {
            if (text != null) {
                for (OptType b : OptType.values()) {
                    if (text.contains(b.text)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Example: 90,061,500 ms gives 1d 1h 1m 1s 500ms; 500 ms alone gives just 500ms.
     */
    public static final String formatTimeMs(long time) {
        StringBuilder sb = new StringBuilder();
        long sec = time / 1000L;
        formatTimeRaw(sb, sec);
        sb.append(time - (1000L * sec));
        sb.append("ms ");
        return sb.toString();
    }

    /**
     * Once a larger unit is printed, smaller ones print even when 0: 3600 s gives 1h 0m 0s. Zero
     * seconds print nothing at all.
     */
    private static final void formatTimeRaw(StringBuilder out, long seconds) {
        long days = seconds / 86400L;
        if (days != 0L) {
            out.append(days);
            out.append("d ");
        }

        long used = days * 60L * 60L * 24L;
        long hours = (seconds - used) / 3600L;
        if ((hours != 0L) || (used != 0L)) {
            out.append(hours);
            out.append("h ");
        }

        used += hours * 60L * 60L;
        long mins = (seconds - used) / 60L;
        if ((mins != 0L) || (used != 0L)) {
            out.append(mins);
            out.append("m ");
        }

        used += mins * 60L;
        if ((seconds != 0L) || (used != 0L)) {
            out.append(seconds - used);
            out.append("s ");
        }
    }

    /**
     * Two roles: built from a library sipper, its Cur fields hold one uid's cumulative drain;
     * built from a MySipperType, its Acc fields sum the diffs between readings for one category of
     * one day.
     */
    public static class MyBatterySipper extends BatterySipper {

        public MySipperType mMySipperType;
        public long mCurTotalRunningTime;
        public double mCurTotalPowerMah;
        public double mCurUsagePowerMah;
        public double mCurWifiPowerMah;
        public double mCurGpsPowerMah;
        public double mCurCpuPowerMah;
        public double mCurSensorPowerMah;
        public double mCurMobileRadioPowerMah;
        public double mCurWakeLockPowerMah;
        public double mCurCameraPowerMah;
        public double mCurFlashlightPowerMah;
        public double mCurBluetoothPowerMah;
        public double mCurAudioPowerMah;
        public double mCurVideoPowerMah;

        public long mAccTotalRunningTime;
        public double mAccTotalPowerMah;
        public double mAccUsagePowerMah;
        public double mAccWifiPowerMah;
        public double mAccGpsPowerMah;
        public double mAccCpuPowerMah;
        public double mAccSensorPowerMah;
        public double mAccMobileRadioPowerMah;
        public double mAccWakeLockPowerMah;
        public double mAccCameraPowerMah;
        public double mAccFlashlightPowerMah;
        public double mAccBluetoothPowerMah;
        public double mAccAudioPowerMah;
        public double mAccVideoPowerMah;

        /**
         * Accumulator form: APP drain, no uid object, zero power.
         */
        public MyBatterySipper(MySipperType sipperType) {
            super(BatterySipper.DrainType.APP, null, 0.0D);
            this.mMySipperType = sipperType;
        }

        /**
         * Copies each power component; the running time sums every process state's time at
         * systemTime. mCurTotalPowerMah is recomputed from the components, while the library total
         * goes to the superclass.
         */
        public MyBatterySipper(BatterySipper bs, long systemTime, int which) {
            super(bs.drainType, null, bs.totalPowerMah);

            // Without a uid object the running time stays zero and no uid object is attached.
            if (bs.uidObj != null) {
                for (int i = 0; i < BatteryStats.Uid.NUM_PROCESS_STATE; i++) {
                    this.mCurTotalRunningTime += bs.uidObj.getProcessStateTime(i, systemTime, which);
                }
                this.uidObj = bs.uidObj;
            }

            this.mCurUsagePowerMah = bs.usagePowerMah;
            this.mCurWifiPowerMah = bs.wifiPowerMah;
            this.mCurGpsPowerMah = bs.gpsPowerMah;
            this.mCurCpuPowerMah = bs.cpuPowerMah;
            this.mCurSensorPowerMah = bs.sensorPowerMah;
            this.mCurMobileRadioPowerMah = bs.mobileRadioPowerMah;
            this.mCurWakeLockPowerMah = bs.wakeLockPowerMah;
            this.mCurCameraPowerMah = bs.cameraPowerMah;
            this.mCurFlashlightPowerMah = bs.flashlightPowerMah;
            this.mCurBluetoothPowerMah = bs.bluetoothPowerMah;
            this.mCurAudioPowerMah = bs.audioPowerMah;
            this.mCurVideoPowerMah = bs.videoPowerMah;
            sumCurPower();
        }

        /**
         * Adds, per component, the current reading minus the stored record, then recomputes the
         * accumulated total. Example: cpu 12.0 mAh stored and 12.8 now adds 0.8 to
         * mAccCpuPowerMah.
         */
        public void addDiff(OnePlusBGController.MAhRecord mAhRecord,
                OnePlusBGController.MyBatterySipper curOne) {

            this.mAccTotalRunningTime += curOne.mCurTotalRunningTime
                    - mAhRecord.mCurTotalRunningTime;
            this.mAccUsagePowerMah += curOne.mCurUsagePowerMah - mAhRecord.mCurUsagePowerMah;
            this.mAccWifiPowerMah += curOne.mCurWifiPowerMah - mAhRecord.mCurWifiPowerMah;
            this.mAccGpsPowerMah += curOne.mCurGpsPowerMah - mAhRecord.mCurGpsPowerMah;
            this.mAccCpuPowerMah += curOne.mCurCpuPowerMah - mAhRecord.mCurCpuPowerMah;
            this.mAccSensorPowerMah += curOne.mCurSensorPowerMah - mAhRecord.mCurSensorPowerMah;
            this.mAccMobileRadioPowerMah += curOne.mCurMobileRadioPowerMah
                    - mAhRecord.mCurMobileRadioPowerMah;
            this.mAccWakeLockPowerMah += curOne.mCurWakeLockPowerMah
                    - mAhRecord.mCurWakeLockPowerMah;
            this.mAccCameraPowerMah += curOne.mCurCameraPowerMah - mAhRecord.mCurCameraPowerMah;
            this.mAccFlashlightPowerMah += curOne.mCurFlashlightPowerMah
                    - mAhRecord.mCurFlashlightPowerMah;
            this.mAccBluetoothPowerMah += curOne.mCurBluetoothPowerMah
                    - mAhRecord.mCurBluetoothPowerMah;
            this.mAccAudioPowerMah += curOne.mCurAudioPowerMah - mAhRecord.mCurAudioPowerMah;
            this.mAccVideoPowerMah += curOne.mCurVideoPowerMah - mAhRecord.mCurVideoPowerMah;
            sumAccPower();
        }

        /**
         * Used by the daily reset; the Cur fields are left as they are.
         */
        public void resetAccPart() {
            this.mAccTotalPowerMah = 0.0D;
            this.mAccTotalRunningTime = 0L;
            this.mAccUsagePowerMah = 0.0D;
            this.mAccWifiPowerMah = 0.0D;
            this.mAccGpsPowerMah = 0.0D;
            this.mAccCpuPowerMah = 0.0D;
            this.mAccSensorPowerMah = 0.0D;
            this.mAccMobileRadioPowerMah = 0.0D;
            this.mAccWakeLockPowerMah = 0.0D;
            this.mAccCameraPowerMah = 0.0D;
            this.mAccFlashlightPowerMah = 0.0D;
            this.mAccBluetoothPowerMah = 0.0D;
            this.mAccAudioPowerMah = 0.0D;
            this.mAccVideoPowerMah = 0.0D;
        }

        /**
         * Used by BATT_RESET_CLEAN on the three accumulators of an entry.
         */
        public void resetCurPart() {
            this.mCurTotalPowerMah = 0.0D;
            this.mCurTotalRunningTime = 0L;
            this.mCurUsagePowerMah = 0.0D;
            this.mCurWifiPowerMah = 0.0D;
            this.mCurGpsPowerMah = 0.0D;
            this.mCurCpuPowerMah = 0.0D;
            this.mCurSensorPowerMah = 0.0D;
            this.mCurMobileRadioPowerMah = 0.0D;
            this.mCurWakeLockPowerMah = 0.0D;
            this.mCurCameraPowerMah = 0.0D;
            this.mCurFlashlightPowerMah = 0.0D;
            this.mCurBluetoothPowerMah = 0.0D;
            this.mCurAudioPowerMah = 0.0D;
            this.mCurVideoPowerMah = 0.0D;
        }

        /**
         * The total is the sum of all twelve components, audio and video included.
         */
        private double sumCurPower() {
            this.mCurTotalPowerMah = this.mCurUsagePowerMah + this.mCurWifiPowerMah
                    + this.mCurGpsPowerMah + this.mCurCpuPowerMah + this.mCurSensorPowerMah
                    + this.mCurMobileRadioPowerMah + this.mCurWakeLockPowerMah
                    + this.mCurCameraPowerMah + this.mCurFlashlightPowerMah
                    + this.mCurBluetoothPowerMah + this.mCurAudioPowerMah + this.mCurVideoPowerMah;
            return this.mCurTotalPowerMah;
        }

        private double sumAccPower() {
            this.mAccTotalPowerMah = this.mAccUsagePowerMah + this.mAccWifiPowerMah
                    + this.mAccGpsPowerMah + this.mAccCpuPowerMah + this.mAccSensorPowerMah
                    + this.mAccMobileRadioPowerMah + this.mAccWakeLockPowerMah
                    + this.mAccCameraPowerMah + this.mAccFlashlightPowerMah
                    + this.mAccBluetoothPowerMah + this.mAccAudioPowerMah + this.mAccVideoPowerMah;
            return this.mAccTotalPowerMah;
        }

        /**
         * The running time is divided by 1000 with rounding and formatted as milliseconds; usage,
         * audio and video are not listed but are inside Total.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("  AccT=" + this.drainType + "(" + mMySipperType + ")" +
                    " |Run=" + formatTimeMs((mAccTotalRunningTime + 500L) / 1000L) +
                    " |Wifi=" + MyBatteryStatsHelper.makemAh(mAccWifiPowerMah) +
                    " |Gps=" + MyBatteryStatsHelper.makemAh(mAccGpsPowerMah) +
                    " |Cpu=" + MyBatteryStatsHelper.makemAh(mAccCpuPowerMah) +
                    " |Sen=" + MyBatteryStatsHelper.makemAh(mAccSensorPowerMah) +
                    " |Mob=" + MyBatteryStatsHelper.makemAh(mAccMobileRadioPowerMah) +
                    " |Wak=" + MyBatteryStatsHelper.makemAh(mAccWakeLockPowerMah) +
                    " |Flh=" + MyBatteryStatsHelper.makemAh(mAccFlashlightPowerMah) +
                    " |Ble=" + MyBatteryStatsHelper.makemAh(mAccBluetoothPowerMah) +
                    " |Cam=" + MyBatteryStatsHelper.makemAh(mAccCameraPowerMah) +
                    " |Total=" + MyBatteryStatsHelper.makemAh(mAccTotalPowerMah)
            );
            return sb.toString();
        }
    }

    /**
     * Holds one package's bucket, drain type, relief, criteria, special and opt flags as public
     * fields.
     */
    public static class UidBGCMDMInfo {
        public String mPkg;
        public AppBucketRanking mRanking;
        public MyDrainType mDrainType;
        public boolean mIsRelief;
        public double mCriteria;
        public boolean mIsSpecialPkg;
        public OnePlusBGController.OptType mOptType;

        public UidBGCMDMInfo(String pkgName, AppBucketRanking ranking,
                             MyDrainType drainType, boolean isRelief,
                             double criteria, boolean isSpecialPkg,
                             OnePlusBGController.OptType optType) {
            mPkg = pkgName;
            mRanking = ranking;
            mDrainType = drainType;
            mIsRelief = isRelief;
            mCriteria = criteria;
            mIsSpecialPkg = isSpecialPkg;
            mOptType = optType;
        }
    }

    /**
     * One flagged uid in a BGCAbnInfo; the total is the sum of the three day parts at
     * construction.
     */
    public static class UidmAh {

        public String mPkgName;
        public int mUid;
        public double mDayOfTopmAh;
        public double mDayOfMidmAh;
        public double mDayOfBgmAh;
        public double mTotalDaymAh;
        public double mCriteria;
        public AppBucketRanking mRanking;
        public MyDrainType mDrainType;
        public boolean mIsRelief;
        public boolean mIsSpecialPkg;
        public OptType mOptType;

        public UidmAh(String pkgName, int uid, double dayOfTopmAh, double dayOfMidmAh,
                      double dayOfBgmAh, double criteria, AppBucketRanking ranking,
                      MyDrainType drainType, boolean isRelief,
                      boolean isSpecialPkg, OptType optType) {
            mPkgName = pkgName;
            mUid = uid;
            mDayOfTopmAh = dayOfTopmAh;
            mDayOfMidmAh = dayOfMidmAh;
            mDayOfBgmAh = dayOfBgmAh;
            mTotalDaymAh = mDayOfTopmAh + mDayOfMidmAh + mDayOfBgmAh;
            mCriteria = criteria;
            mRanking = ranking;
            mDrainType = drainType;
            mIsRelief = isRelief;
            mIsSpecialPkg = isSpecialPkg;
            mOptType = optType;
        }

        @Override
        public String toString() {
            return "## UidmAh[" + mUid + ", " + mPkgName + "], [" + mDayOfTopmAh
                    + ", " + mDayOfMidmAh + ", " + mDayOfBgmAh
                    + ", " + (mIsSpecialPkg ? "Spe]" : "]");
        }
    }

    /**
     * Records of one checkAbnBgmAh round; insert, dump and cleanUp lock on the list.
     */
    public static class BGCAbnInfo {

        private List<UidmAh> mRecordList = new ArrayList<>();

        /**
         * Returns the live list, not a copy; the lock is held only for the return itself.
         */
        public List<UidmAh> getRecordList() {
            synchronized (mRecordList) {
                return mRecordList;
            }
        }

        public void insert(String pkgName, int uid, double dayOfFgmAh, double dayOfMidmAh,
                           double dayOfBgmAh, double dayOfBgCriteria, AppBucketRanking ranking,
                           MyDrainType type, boolean isRelief,
                           boolean isSpecialPkg, OptType optType) {
            synchronized (mRecordList) {
                UidmAh onerecord = new UidmAh(pkgName, uid, dayOfFgmAh, dayOfMidmAh,
                        dayOfBgmAh, dayOfBgCriteria, ranking,
                        type, isRelief, isSpecialPkg, optType);
                mRecordList.add(onerecord);
            }
        }

        public void dump() {
            synchronized (mRecordList) {
                for (int i = 0; i < mRecordList.size(); i++) {
                    OnePlusBGController.myLog(mRecordList.get(i).toString());
                }
            }
        }

        public void cleanUp() {
            synchronized (mRecordList) {
                mRecordList.clear();
            }
        }
    }


    /**
     * a simple encapsulation of every APP who has BG records for one day.
     */
    public static class UidSippermAhInfo {

        public int mUid;

        public String mPkgName;

        /**
         * -1 when unknown; MSG_UID_UPGRADE updates it when the package is replaced, which changes
         * whether list-only reporting matches.
         */
        public int mVersionCode;

        /**
         * Type of the latest stored reading.
         */
        private ProcType mCurType;

        // init: in constructor / update: in insert / clear: in cleanUp

        private List<MAhRecord> mRecordList; // buff, used for array list

        public AppBucketRanking mBucketRanking = AppBucketRanking.UNKNOWN;

        /**
         * Set by informChgToFg when a notorious uid reaches the top; cleared only by the daily
         * reset.
         */
        private boolean mNeedReliefBudget = false;

        /** record day of accumulated mAh for topApp / backGround / foreGround components */
        private double mDayOfTopmAh;

        /**
         * The three day totals (top, this mid one, and bg) restart on both daily and handled
         * resets, while the Acc parts of the three sippers below restart only daily; after a kill,
         * checks see a fresh day total while reports keep the whole day.
         */
        private double mDayOfMidmAh;

        private double mDayOfBgmAh;

        /**
         * Accumulators for the same three categories, component by component, used by reports and
         * by the ACC_* orderings.
         */
        public MyBatterySipper mDayOfTopSipper;

        public MyBatterySipper mDayOfMidSipper;

        public MyBatterySipper mDayOfBgSipper;

        public long mLatestInsertedRunningStamp = 0;

        /**
         * Kills handled today; reset only by DAILY_RESET_CLEAN.
         */
        private int mDayOfAbnHandledCount;

        public boolean mIsSpecialPkg = false;

        private OptType mOptType = OptType.S;

        public void setOptType(OptType type) {
            mOptType = type;
        }

        public OptType getOptType() {
            return mOptType;
        }

        /**
         * Stores the first reading as baseline when it is 0 mAh or more; a negative or NaN reading
         * stores nothing, and the next insert then becomes the baseline.
         */
        public UidSippermAhInfo(
                int uid, String pkgName, int versionCode, ProcType type, int uidState, MyBatterySipper mySipper)
        {
            double mAh = mySipper.mCurTotalPowerMah;

            mUid = uid;

            mPkgName = pkgName;

            mVersionCode = versionCode;

            mDayOfTopSipper = new MyBatterySipper(MySipperType.T);

            mDayOfMidSipper = new MyBatterySipper(MySipperType.M);

            mDayOfBgSipper = new MyBatterySipper(MySipperType.B);

            // Fixed here: the uid counts as special only if sGMSUid was known when this entry was
            // made.
            if (sGMSUid != -1 && mUid == sGMSUid) {
                mIsSpecialPkg = true;
            }

            mRecordList = new ArrayList<MAhRecord>();

            synchronized (this) {
                if (mAh >= 0D) {
                    mCurType = type;
                    mRecordList.add(new MAhRecord(type, uidState, System.currentTimeMillis(), mySipper));
                }
            }
        }

        public void updateVersionCode(int newVersionCode) {
            myLog("Update pkg: " + mPkgName + " version from "
                    + mVersionCode + " to " + newVersionCode);
            mVersionCode = newVersionCode;
        }

        public int getUid() {
            synchronized (this) {
                return mUid;
            }
        }
        /**
         * Set by checkAbnBgmAh for uids that got a threshold; otherwise it keeps its last value,
         * UNKNOWN at first.
         */
        public void updateBucketRanking(AppBucketRanking ranking) {
            mBucketRanking = ranking;
        }

        public double getDayOfTopmAh() {

            synchronized (this) {
                return mDayOfTopmAh;
            }
        }

        public double getDayOfMidmAh() {

            synchronized (this) {
                return mDayOfMidmAh;
            }
        }

        public double getDayOfBgmAh() {

            synchronized (this) {
                return mDayOfBgmAh;
            }
        }

        public double getTotoalDayOfmAh() {

            synchronized (this) {
                return mDayOfTopmAh + mDayOfMidmAh + mDayOfBgmAh;
            }
        }

        public double getDailyAccmAh(MySipperType type) {

            synchronized (this) {

                switch (type) {

                    case T:
                        return mDayOfTopSipper.mAccTotalPowerMah;

                    case M:
                        return mDayOfMidSipper.mAccTotalPowerMah;

                    case B:
                        return mDayOfBgSipper.mAccTotalPowerMah;

                    default:
                        break;
                }

                return 0D;
            }
        }

        public double getTotalDailyAccmAh() {

            synchronized (this) {

                return mDayOfTopSipper.mAccTotalPowerMah + mDayOfMidSipper.mAccTotalPowerMah + mDayOfBgSipper.mAccTotalPowerMah;
            }
        }

        public int getAbnHandledCount() {

            return mDayOfAbnHandledCount;
        }

        /**
         * Incremented by resetBudgetByUids after each handled kill.
         */
        public void addAbnHandledCount() {

            mDayOfAbnHandledCount++;
        }

        public boolean ifNotoriousAbn() {

            /* handled as abnormal at least twice today */
            return (mDayOfAbnHandledCount >= 2);
        }

        /**
         * Relief is granted only to uids handled twice today, and lasts until the daily reset.
         */
        public void informChgToFg() {

            synchronized (this) {

                if (ifNotoriousAbn()) {
                    mNeedReliefBudget = true;
                }
            }
        }

        public boolean ifNeedReliefBudget() {

            synchronized (this) {
                return mNeedReliefBudget;
            }
        }

        /**
         * Charges the drain since the stored reading, then makes the new reading the stored one.
         * Previous F to new B charges top when the old state was PROCESS_STATE_TOP, mid otherwise;
         * previous B to new F charges background, or mid when audio is active now; same type B
         * charges background; same type F charges top or mid as above. Example: stored F in top at
         * 40.0 mAh, new B at 42.5 gives top +2.5.
         */
        public void insert(ProcType type, int uidState, MyBatterySipper mySipper) {

            double mAh = mySipper.mCurTotalPowerMah;

            synchronized (this) {
                // A negative or NaN reading is ignored and the stored reading stays as it is.
                if (!(mAh >= 0D)) return;

                if (mRecordList.size() > 0) {

                    MAhRecord preRecord = mRecordList.get(mRecordList.size() - 1);

                    if (type == ProcType.B_RECONFIRM) {

                        myLog("oops!! why insert type with ProcType.B_RECONFIRM");
                    }

                    if (null != preRecord) {

                        /* change proc type, flush the total to new category */
                        if (preRecord.mType != type) {


                            double diff = mAh - preRecord.mCurTotalPowerMah;

                            // The reading went down: the stored readings are dropped, nothing is
                            // charged, and the new reading becomes the baseline below.
                            if (diff < 0) {
                                myLog("1.oops, diff is negative:" + diff + ", just cleanUp");
                                cleanUp(CleanType.NEGATIVE_CLEAN);
                            }
                            else if (type == ProcType.B) /* from Fg to Bg */ {

                                if (preRecord.mUidState == ActivityManager.PROCESS_STATE_TOP) {
                                    mDayOfTopmAh += diff;

                                    mDayOfTopSipper.addDiff(preRecord, mySipper);
                                }
                                else /* correct: have middle priority as one. */ {
                                    mDayOfMidmAh += diff;

                                    mDayOfMidSipper.addDiff(preRecord, mySipper);
                                }
                            }
                            else if (type == ProcType.F) /* from Bg to Fg */ {
                                // Audio is checked at insert time, not over the span being
                                // charged.
                                boolean isAudioActive = isAudioActive(mUid);

                                if (isAudioActive) {
                                    myLog("#### Due to audio-active, uid:" + mUid + ", add into Fg instead.");

                                    mDayOfMidmAh += diff;

                                    mDayOfMidSipper.addDiff(preRecord, mySipper);
                                }
                                else {
                                    mDayOfBgmAh += diff;

                                    mDayOfBgSipper.addDiff(preRecord, mySipper);
                                }
                            }
                        }
                        else {
                            double diff = mAh - preRecord.mCurTotalPowerMah;

                            if (diff < 0) {
                                myLog("2.oops, diff is negative:" + diff + ", just cleanUp");
                                cleanUp(CleanType.NEGATIVE_CLEAN);
                            }
                            else if (type == ProcType.B) {
                                mDayOfBgmAh += diff;

                                mDayOfBgSipper.addDiff(preRecord, mySipper);
                            }
                            else if (preRecord.mUidState == ActivityManager.PROCESS_STATE_TOP) {
                                mDayOfTopmAh += diff;

                                mDayOfTopSipper.addDiff(preRecord, mySipper);
                            }
                            else /* correct: have middle priority as one. */ {
                                mDayOfMidmAh += diff;

                                mDayOfMidSipper.addDiff(preRecord, mySipper);
                            }
                        }
                    }

                    // Normally one record remains afterwards: the new reading.
                    if (!DEBUG_KEEP) {
                        // anyway, we clear mRecordList after done
                        mRecordList.clear();
                    }
                }

                mCurType = type;

                mRecordList.add(new MAhRecord(type, uidState, System.currentTimeMillis(), mySipper));
            }
        }

        public void cleanUp(CleanType type) {

            synchronized (this) {

                switch (type) {

                    case DAILY_RESET_CLEAN:

                        mDayOfAbnHandledCount   = 0;

                        mNeedReliefBudget = false;

                        mDayOfTopSipper.resetAccPart();

                        mDayOfMidSipper.resetAccPart();

                        mDayOfBgSipper.resetAccPart();

                        // falls through to also clear the daily mAh totals

                    case HANDLED_CLEAN:

                        // Normally the list holds one record, which is kept as the baseline; the
                        // list is emptied only when more have been kept.
                        if (mRecordList.size() > 1) {

                            mRecordList.subList(0, mRecordList.size()).clear();
                        }

                        // Only the day totals restart here; the sipper accumulators keep their
                        // values unless the daily case ran first.
                        mDayOfMidmAh = 0L;

                        mDayOfBgmAh = 0L;

                        mDayOfTopmAh = 0L;

                        break;

                    case NEGATIVE_CLEAN:
                        // The totals stay; only the stored readings go.
                        mRecordList.clear();
                        break;

                    case BATT_RESET_CLEAN:

                        // Zeroes the stored reading, keeping its type and state, so the next diff
                        // counts the new reading from zero.
                        if (mRecordList.size() > 0) {
                            MAhRecord preRecord = mRecordList.get(mRecordList.size() - 1);

                            preRecord.reset();
                        }

                        mDayOfTopSipper.resetCurPart();

                        mDayOfMidSipper.resetCurPart();

                        mDayOfBgSipper.resetCurPart();

                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Percentages are shares of the day total, rounded half-up to three decimals, and all zero
         * when the total is 0. Example: top 1, mid 1, bg 2 mAh gives 25.0, 25.0 and 50.0.
         */
        @Override
        public String toString() {
            double sumUp = mDayOfTopmAh + mDayOfBgmAh + mDayOfMidmAh;

            float topPercentage = 0f;
            float midPercentage = 0f;
            float bgPercentage = 0f;
            if (sumUp != 0) {
                topPercentage = (float) (mDayOfTopmAh * 1.0 / sumUp * 100.0);
                BigDecimal b = new BigDecimal(topPercentage);
                topPercentage = b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

                midPercentage = (float) (mDayOfMidmAh * 1.0 / sumUp * 100.0);
                b = new BigDecimal(midPercentage);
                midPercentage = b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

                bgPercentage = (float) (mDayOfBgmAh * 1.0 / sumUp * 100.0);
                b = new BigDecimal(bgPercentage);
                bgPercentage = b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            String detailFgBgStr = "";
            // Detail lines are added on debug request or when the last dump ordered by accumulated
            // values.
            if (debugPwrCtlDetail
                    || debugOrderType == IHighPowerDetector.BGCOrderType.ACC_TOP
                    || debugOrderType == IHighPowerDetector.BGCOrderType.ACC_BG) {
                detailFgBgStr = mDayOfTopSipper.toString() + "\n" + mDayOfMidSipper.toString() + "\n" + mDayOfBgSipper.toString();
            }

            return "# SipperInfo [" + mUid + " " + mPkgName + " " + mVersionCode + "]"
                + ", [" + MyBatteryStatsHelper.makemAh(mDayOfTopmAh) + "(" + topPercentage + " %), "
                        + MyBatteryStatsHelper.makemAh(mDayOfMidmAh) + "(" + midPercentage + " %), "
                        + MyBatteryStatsHelper.makemAh(mDayOfBgmAh) + "(" + bgPercentage + " %)]"
                + ", [Rnk: " + mBucketRanking.toString() + "]"
                + " [Abn: " + mDayOfAbnHandledCount + "]"
                + " [Ref: " + mNeedReliefBudget + "]"
                + " [Spec: " + mIsSpecialPkg + "]"
                + " [Opt: " + mOptType + "] "
                + MyBatteryStatsHelper.makemAh(mDayOfTopmAh + mDayOfMidmAh + mDayOfBgmAh) + "\n"
                + detailFgBgStr;
        }

        /**
         * Shows more than one record only when DEBUG_KEEP is on.
         */
        public void dumpRecords() {

            synchronized (this) {

                if (null != mRecordList) {

                    for (int index = 0; index < mRecordList.size(); ++index) {

                        myLog(mRecordList.get(index).toString());
                    }
                }
            }
        }

        /**
         * Builds one JSON object per app with every value as a string: seq, package, version,
         * bucket, handled count, relief, fs (always false), opt type and doze policy, then per
         * category the accumulated mAh and average current, then the detail blocks chosen by
         * detailFlag.
         */
        public String toMDM(int seq, int dozePolicy, int detailFlag) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"seq\":\""); sb.append(seq);
            sb.append("\",\"pn\":\""); sb.append(mPkgName);
            sb.append("\",\"pc\":\""); sb.append(mVersionCode);
            sb.append("\",\"pr\":\""); sb.append(mBucketRanking.toString());
            sb.append("\",\"ab\":\""); sb.append(getAbnHandledCount());
            sb.append("\",\"rf\":\""); sb.append(ifNeedReliefBudget());
            sb.append("\",\"fs\":\""); sb.append(false);
            sb.append("\",\"ot\":\""); sb.append(getOptType().toString());
            sb.append("\",\"dz\":\""); sb.append(dozePolicy);

            // top
            sb.append("\",\"Tta\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccTotalPowerMah));
            double topAvgCurrent = 0.0;
            // Running time rounded and divided by 1000, then by 3,600,000 to give hours. Example:
            // 7,200,000,000 gives 7,200,000, so 2.0 h, and 10 mAh over that is an average of 5.0.
            // Zero hours leaves the average at 0.
            double topHrs = (mDayOfTopSipper.mAccTotalRunningTime + 500) / 1000 / (1000 * 60 * 60D);
            if (topHrs != 0) {
                topAvgCurrent = mDayOfTopSipper.mAccTotalPowerMah / topHrs;
            }
            sb.append("\",\"Tcu\":\""); sb.append(MyBatteryStatsHelper.makemAh(topAvgCurrent));

            // mid
            sb.append("\",\"Mta\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccTotalPowerMah));

            double midAvgCurrent = 0.0;
            double midHrs = (mDayOfMidSipper.mAccTotalRunningTime + 500) / 1000 / (1000 * 60 * 60D);
            if (midHrs != 0) {
                midAvgCurrent = mDayOfMidSipper.mAccTotalPowerMah / midHrs;
            }
            sb.append("\",\"Mcu\":\""); sb.append(MyBatteryStatsHelper.makemAh(midAvgCurrent));

            // bg
            sb.append("\",\"Bta\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccTotalPowerMah));

            double bgAvgCurrent = 0.0;
            double bgHrs = (mDayOfBgSipper.mAccTotalRunningTime + 500) / 1000 / (1000 * 60 * 60D);
            if (bgHrs != 0) {
                bgAvgCurrent = mDayOfBgSipper.mAccTotalPowerMah / bgHrs;
            }
            sb.append("\",\"Bcu\":\""); sb.append(MyBatteryStatsHelper.makemAh(bgAvgCurrent));

            // detail flags: 1 = top, 2 = mid, 4 = bg
            if ((detailFlag & 1) == 1) {
                // Running time divided by 1000 with rounding, the same value the hours above start
                // from.
                sb.append("\",\"Trn\":\""); sb.append((mDayOfTopSipper.mAccTotalRunningTime + 500) / 1000);
                sb.append("\",\"Tcp\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccCpuPowerMah));
                sb.append("\",\"Twi\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccWifiPowerMah));
                sb.append("\",\"Tgs\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccGpsPowerMah));
                sb.append("\",\"Tsn\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccSensorPowerMah));
                sb.append("\",\"Tmo\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccMobileRadioPowerMah));
                sb.append("\",\"Twk\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccWakeLockPowerMah));
                sb.append("\",\"Tcm\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccCameraPowerMah));
                sb.append("\",\"Tfh\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccFlashlightPowerMah));
                sb.append("\",\"Tbt\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccBluetoothPowerMah));
            }

            if ((detailFlag & 2) == 2) {
                sb.append("\",\"Mrn\":\""); sb.append((mDayOfMidSipper.mAccTotalRunningTime + 500) / 1000);
                sb.append("\",\"Mcp\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccCpuPowerMah));
                sb.append("\",\"Mwi\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccWifiPowerMah));
                sb.append("\",\"Mgs\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccGpsPowerMah));
                sb.append("\",\"Msn\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccSensorPowerMah));
                sb.append("\",\"Mmo\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccMobileRadioPowerMah));
                sb.append("\",\"Mwk\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccWakeLockPowerMah));
                sb.append("\",\"Mcm\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccCameraPowerMah));
                sb.append("\",\"Mfh\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccFlashlightPowerMah));
                sb.append("\",\"Mbt\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccBluetoothPowerMah));
            }

            if ((detailFlag & 4) == 4) {
                sb.append("\",\"Brn\":\""); sb.append((mDayOfBgSipper.mAccTotalRunningTime + 500) / 1000);
                sb.append("\",\"Bcp\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccCpuPowerMah));
                sb.append("\",\"Bwi\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccWifiPowerMah));
                sb.append("\",\"Bgs\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccGpsPowerMah));
                sb.append("\",\"Bsn\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccSensorPowerMah));
                sb.append("\",\"Bmo\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccMobileRadioPowerMah));
                sb.append("\",\"Bwk\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccWakeLockPowerMah));
                sb.append("\",\"Bcm\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccCameraPowerMah));
                sb.append("\",\"Bfh\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccFlashlightPowerMah));
                sb.append("\",\"Bbt\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccBluetoothPowerMah));
            }

            sb.append("\"}");
            return sb.toString();
        }
    }

    /**
     * Copy of one reading's Cur fields with the type, state and wall-clock time it was taken at;
     * the next insert diffs against it.
     */
    public static class MAhRecord {

        public ProcType mType;
        public int mUidState;

        public long mTimestamp;

        public long mCurTotalRunningTime;

        public double mCurTotalPowerMah;
        public double mCurUsagePowerMah;
        public double mCurWifiPowerMah;
        public double mCurGpsPowerMah;
        public double mCurCpuPowerMah;
        public double mCurSensorPowerMah;
        public double mCurMobileRadioPowerMah;
        public double mCurWakeLockPowerMah;
        public double mCurCameraPowerMah;
        public double mCurFlashlightPowerMah;
        public double mCurBluetoothPowerMah;
        public double mCurAudioPowerMah;
        public double mCurVideoPowerMah;

        public MAhRecord(ProcType procType, int uidState, long ts, MyBatterySipper mbs) {
            this.mType = procType;
            this.mUidState = uidState;

            this.mTimestamp = ts;

            this.mCurTotalRunningTime = mbs.mCurTotalRunningTime;

            this.mCurTotalPowerMah = mbs.mCurTotalPowerMah;
            this.mCurUsagePowerMah = mbs.mCurUsagePowerMah;
            this.mCurWifiPowerMah = mbs.mCurWifiPowerMah;
            this.mCurGpsPowerMah = mbs.mCurGpsPowerMah;
            this.mCurCpuPowerMah = mbs.mCurCpuPowerMah;
            this.mCurSensorPowerMah = mbs.mCurSensorPowerMah;
            this.mCurMobileRadioPowerMah = mbs.mCurMobileRadioPowerMah;
            this.mCurWakeLockPowerMah = mbs.mCurWakeLockPowerMah;
            this.mCurCameraPowerMah = mbs.mCurCameraPowerMah;
            this.mCurFlashlightPowerMah = mbs.mCurFlashlightPowerMah;
            this.mCurBluetoothPowerMah = mbs.mCurBluetoothPowerMah;
            this.mCurAudioPowerMah = mbs.mCurAudioPowerMah;
            this.mCurVideoPowerMah = mbs.mCurVideoPowerMah;

        }

        /**
         * Type and state are kept, so the next segment is still classed by them.
         */
        public void reset() {

            this.mTimestamp = 0;

            this.mCurTotalRunningTime = 0;

            this.mCurTotalPowerMah = 0;
            this.mCurUsagePowerMah = 0;
            this.mCurWifiPowerMah = 0;
            this.mCurGpsPowerMah = 0;
            this.mCurCpuPowerMah = 0;
            this.mCurSensorPowerMah = 0;
            this.mCurMobileRadioPowerMah = 0;
            this.mCurWakeLockPowerMah = 0;
            this.mCurCameraPowerMah = 0;
            this.mCurFlashlightPowerMah = 0;
            this.mCurBluetoothPowerMah = 0;
            this.mCurAudioPowerMah = 0;
            this.mCurVideoPowerMah = 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("# MAhRecord ");
            sb.append("[");
            sb.append(this.mType);
            sb.append(" ");
            sb.append(this.mUidState);

            sb.append(" |Stamp=");
            sb.append(this.mTimestamp);

            sb.append(" |Run=");
            sb.append(this.mCurTotalRunningTime);

            sb.append(" |Total=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurTotalPowerMah));
            sb.append(" |Usg=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurUsagePowerMah));
            sb.append(" |Wifi=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurWifiPowerMah));
            sb.append(" |Gps=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurGpsPowerMah));
            sb.append(" |Cpu=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurCpuPowerMah));
            sb.append(" |Sen=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurSensorPowerMah));
            sb.append(" |Mob=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurMobileRadioPowerMah));
            sb.append(" |Wak=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurWakeLockPowerMah));
            sb.append(" |Cam=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurCameraPowerMah));
            sb.append(" |Flh=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurFlashlightPowerMah));
            sb.append(" |Ble=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurBluetoothPowerMah));
            sb.append(" |Aud=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurAudioPowerMah));
            sb.append(" |Vid=");
            sb.append(MyBatteryStatsHelper.makemAh(this.mCurVideoPowerMah));
            sb.append("\n");
            return sb.toString();
        }
    }

    /***
     * Here's for SnapShot loading
     */
    public final class SnapShot implements Runnable {
        /**
         * Chooses the job run performs; mForQuickDebug only matters for REPORT_SHOT.
         */
        private SnapshotType mSnapShotType;
        private boolean mForQuickDebug = false;

        public SnapShot(SnapshotType type) {
            mSnapShotType = type;
        }

        public SnapShot(SnapshotType type, boolean forQuickDebug) {
            mSnapShotType = type;
            mForQuickDebug = forQuickDebug;
        }

        @Override
        public void run() {
            // Without battery stats nothing can be read, so every type is skipped.
            if (mBatteryStatsService == null) {
                myLog("mBatteryStatsService == null");
                return;
            }
            final long startTime = SystemClock.uptimeMillis();
            switch (mSnapShotType) {
                case INIT_OBSERVE:
                    myLog("======INIT_OBSERVE======");

                    // sGMSUid must be known before seeding, because each UidStat and
                    // UidSippermAhInfo fixes its special flag when built.
                    if (OpFeatures.isSupport(new int[]{117}))
                        initGMSUid();
                    initObservingUid();

                    myLog("@@@@[START] Init-Observing in " + (SystemClock.uptimeMillis() - startTime) + " ms");
                    return;

                case CALCULATE:
                    myLog("======CALCULATE======");

                    // Needs a refresh since the last calculation; without one the totals haven't
                    // moved and the check is skipped.
                    if (mIsFlushed) {
                        checkAbnBgmAh();

                    } else {
                        myLog("No round-flush, so skip calculating...");
                    }

                    // always resets the flushed flag
                    mIsFlushed = false;
                    myLog("@@@@[End] Calculate & Judge in " + (SystemClock.uptimeMillis() - startTime) + " ms");

                    return;

                case ONESHOT:
                    myLog("======ONESHOT======");
                    // fall through
                case REPORT_SHOT:
                    if (mSnapShotType == SnapshotType.REPORT_SHOT)
                        myLog("======REPORT_SHOT======");
                    // Flush the current gathering battery statistics.
                    BatteryStatsServiceInjector.flushExternal();

                    // Readings are taken since the last charge, with realtime in microseconds for
                    // the process-state times.
                    final BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
                    final long rawRealTime = SystemClock.elapsedRealtime() * 1000;

                    synchronized (stats) {
                        mMyBatteryStatsHelper.create(stats);
                        mMyBatteryStatsHelper.refreshStats(BatteryStats.STATS_SINCE_CHARGED, -1);

                        if (stats != null) {

                            final List<BatterySipper> sippers = mMyBatteryStatsHelper.getUsageList();

                            // Every sipper of the refresh is wrapped, including non-app ones,
                            // which updateByMySippers then skips.
                            mMySippersOfOneShot = new ArrayList<MyBatterySipper>(sippers.size());

                            for (int i = 0; i < sippers.size(); i++) {
                                mMySippersOfOneShot.add(new MyBatterySipper(sippers.get(i), rawRealTime, 0));
                            }

                            myLog("mMySippersOfOneShot size=" + mMySippersOfOneShot.size());

                        } else {
                            myLog("stats == null");
                        }
                    }

                    // Sort by descending
                    Collections.sort(mMySippersOfOneShot, cptor);

                    // Update by ONESHOT Array
                    updateByMySippers(mMySippersOfOneShot);

                    if (debugBGC)
                        dumpMyBatterySipper("ONESHOT", mMySippersOfOneShot, false);

                    /**
                     * Set as "True" as flushed for tooke ONESHOT now
                     */
                    mIsFlushed = true;
                    myLog("@@@@[START] SnapShot in " + (SystemClock.uptimeMillis() - startTime) + " ms");

                    // REPORT_SHOT reports and then resets every budget, leaving mIsFlushed true;
                    // ONESHOT queues CALCULATE behind itself so the check sees the fresh totals.
                    if(mSnapShotType == SnapshotType.REPORT_SHOT) {
                        dailyReporting(mDailyReportEnabled, mForQuickDebug);
                        resetAllBudget();

                    } else if(mSnapShotType == SnapshotType.ONESHOT) {
                        snapShot(SnapshotType.CALCULATE);
                    }

                    return;
                default:
                    return;
            }
        }
    }

    /**
     * bfilter limits printing to the first 10 sippers, but the sum covers all of them.
     */
    private void  dumpBatterySipper(final String TAG, final List<BatterySipper> sippers, final boolean bfilter) {
        if (sippers != null && sippers.size() > 0) {
            myLog("[" + TAG + "] sippers size=" + sippers.size());
            double sum = 0;
            int count = 0;
            for (int i = 0; i < sippers.size(); i++) {
                BatterySipper bs = sippers.get(i);
                sum += bs.totalPowerMah;
                if (!bfilter || (bfilter && count < 10))
                    genStrBatterySipper(TAG, bs);
                count++;
            }
            myLog("[" + TAG + "], accumulated sum-up of " + count + " totalPowerMah=" + sum);
        } else {
            myLog("sippers == null or sippers.size() == 0");
        }
    }

    /**
     * Sums the accumulated totals; as in dumpBatterySipper, bfilter only limits printing.
     */
    private void  dumpMyBatterySipper(final String TAG, final List<MyBatterySipper> mySippers, final boolean bfilter) {
        if (mySippers != null && mySippers.size() > 0) {
            myLog("[" + TAG + "] mySippers size=" + mySippers.size());
            double sum = 0;
            int count = 0;
            for (int i = 0; i < mySippers.size(); i++) {
                MyBatterySipper bs = mySippers.get(i);
                sum += bs.mAccTotalPowerMah;
                if (!bfilter || (bfilter && count < 10))
                    myLog(bs.toString());
                count++;
            }
            myLog("[" + TAG + "], accumulated sum-up of " + count + " totalPowerMah=" + sum);
        } else {
            myLog("mySippers == null or mySippers.size() == 0");
        }
    }


    Comparator<MyBatterySipper> cptor = new Comparator<MyBatterySipper>() {
        @Override
        public int compare(MyBatterySipper lhs, MyBatterySipper rhs) {
            // rhs before lhs: descending by current total mAh.
            return Double.compare(rhs.mCurTotalPowerMah, lhs.mCurTotalPowerMah);
        }

    };

    /**
     * Utlity to gen DUMP format string of BatterySipper
     */
    private String genStrBatterySipper(final String TAG, final BatterySipper bs) {
        // pt is this sipper's total divided by the helper's total power; uid -1 is used when there
        // is no uid object.
        StringBuilder sb = new StringBuilder();
        if (bs != null) {
            sb.append(
                    "T=" + bs.drainType
                            + " |uid=" + ((bs.uidObj != null) ? bs.uidObj.getUid() : -1)
                            + " |sPower=" + MyBatteryStatsHelper.makemAh(bs.sumPower())
                            + " |pkg=" + mContext.getPackageManager().getNameForUid((bs.uidObj != null) ? bs.uidObj.getUid() : -1)
                            + " |pkgWHD=" + bs.packageWithHighestDrain
                            + " |wLTMs=" + bs.wakeLockTimeMs
                            + " |TPower=" + mMyBatteryStatsHelper.getTotalPower()
                            + " |pt=" + (bs.totalPowerMah / mMyBatteryStatsHelper.getTotalPower())

            );
        }
        myLog(sb.toString());
        return sb.toString();
    }
}
