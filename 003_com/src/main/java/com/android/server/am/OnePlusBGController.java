package com.android.server.am;
import android.app.IUidObserver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.TimeUtils;
import com.android.internal.os.MyBatteryStatsHelper;
import com.android.server.OpSmartPowerControl;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.config.ConfigObserver;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Tracks the background power use of apps.
 */
public class OnePlusBGController {
    private static final String TAG = "BGC";

    private static final boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;
    private static final long NOTIFY_IMMEDIATE = 0L;
    /**
     * 3 * 1000 = 3,000 ms.
     */
    private static final long NOTIFY_DELAY = 3 * 1000;
    /**
     * 15 * 1000 = 15,000 ms.
     */
    private static final long NOTIFY_LONG_DELAY = 15 * 1000;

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
    private static int sGMSUid = INVALID_UID;
    private boolean mIsCharging = false;
    private boolean mIsFgBlack = true;
    private boolean mIsFlushed = false;
    private static boolean mInited = false;

    public enum ProcType {
         B(0),
         F(1),
         B_RECONFIRM(2);

         private int value;

         ProcType(int value) {
             this.value = value;
         }

         /**
          * An unknown value gives null, and MSG_FGBG_CHANGE then logs and ignores the message.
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

    private final UidObserver mUidObserver = new UidObserver();
    private final SparseArray<UidStat> mUidStateStats = new SparseArray<UidStat>();
    private final SparseArray<UidSippermAhInfo> mUidSippermAhStats = new SparseArray<UidSippermAhInfo>();

    private final List<UidSippermAhInfo> mUidSippermAhList = new ArrayList<UidSippermAhInfo>();
    private final StringBuilder mMDMBuilder = new StringBuilder();

    private BGCAbnInfo mReportObj;

    static final long MSG_DELAY = 3 * 1000;

    private static final float INIT_INVALID_CRITERIA = 999.0f;

    private float mBgHighCriteria = 10.0f;
    private float mBgGeneCriteria = 5.0f;
    private float mBgLowCriteria = 3.0f;
    private float mTotalReportingCriteria = -1.0f;
    private float mTopReportingCriteria = -1.0f;
    private float mMidReportingCriteria = -1.0f;
    private float mBgReportingCriteria = 1.0f;
    private int mDetailType = DETAIL_BG;

    /**
     * These are bit flags and can be OR-ed together. mDetailType starts as DETAIL_BG alone, which
     * is 4.
     */
    public static final int DETAIL_TOP = 1 << 0;
    public static final int DETAIL_MID = 1 << 1;
    public static final int DETAIL_BG = 1 << 2;

    private float mBgGMSCriteria = 10.0f;
    private float mBgReliefmAh = 2.0f;

    private HashSet<String> mFgBlackPkgSet = new HashSet<String>();
    private HashSet<Integer> mFgBlackUidSet = new HashSet<Integer>();

    /**
     * Forwards UID state changes to the handler and logs the other UID events.
     */
    final class UidObserver extends IUidObserver.Stub {
        @Override
        public void onUidStateChanged(int uid, int procState, long procStateSeq, int capability) throws RemoteException {
            // This posts immediately through the overload that removes nothing, so every state
            // change of every UID is queued and handled in arrival order.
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
        public void onUidIdle(int uid, boolean disabled) throws RemoteException {
            myLog("onUidIdle: uid=" + uid + " disabled=" + disabled);
        }
    }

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

        public Traffic(int uid) {
            mUid = uid;
            // A Traffic built this way has no sample yet. Its timestamp is -1 and its byte counts
            // stay 0 until set.
            mTimeStamp = INVALID_TIMESTAMP;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
                // Every field is a primitive, so this shallow copy shares no state with the
                // original.
                Traffic o = (Traffic) super.clone();
            return o;
        }

        public String toString() {
            return "# Traffic [" + mUid + ", " + mTimeStamp + "], [" + mRxBytes + ", " + mTxBytes+ "]";
        }
    }

    /**
     * 100 * 1024 = 102,400 bytes.
     */
    static final long TRAFFIC_THRESHOLD = 100 * 1024;

    private ArrayMap<Integer, Traffic> mUidTraffic = new ArrayMap<Integer, Traffic>();
    private HashSet<Integer> mUsingTrafficUidSet = new HashSet<Integer>();

    private MyBatteryStatsHelper mMyBatteryStatsHelper;

    private BatteryReceiver mBatteryReceiver;
    private IntentFilter mBatteryFilter;
    private IntentFilter mPkgFilter;
    List<MyBatterySipper> mMySippersOfOneShot;

    private static final int INVALID_VALUE = -1;

    private static String sBattRemainPath = "/sys/class/power_supply/bms/remaining_capacity";
    private static String sBattFullPath = "/sys/class/power_supply/bms/charge_full";

    private AppStateListener mAppStateListener = new AppStateListener();
    /**
     * The set is static, so every instance shares it. Adding a UID twice or removing an absent one
     * changes nothing.
     */
    private static HashSet<Integer> mAudioActiveUidSet = new HashSet<Integer>();

    private boolean mDailyReportEnabled = true;
    private boolean mDisableMDMReporting = false;

    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long mResetCleanTimeStamp = 0;
    private long mGetResultTimeStamp = 0;

    private static final String LATEST_DAILY_BGC_FILE = "/data/system/latest_daily_bgc.txt";
    private static final int BGC_VERSION = 2;
    private static final int MAX_HISTORY_DAY_COUNT = 10;
    private int mMaxHistoryDayCount = MAX_HISTORY_DAY_COUNT;
    private static final int MAX_COUNT_OF_DAY = 50;
    private int mMaxCountOfDay = MAX_COUNT_OF_DAY;
    private static final String POWER_HISTORY_FOLDER = "/data/system/power-history";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private RomType mRomType = RomType.GENERAL;
    private boolean mUnderListOnly = true;
    private final HashMap<String, ArrayList<Integer>> mMonitorAppVerMap = new HashMap<String, ArrayList<Integer>>();

    private static final int DEFAULT_POLICY = 0;
    private static final int AGGRESSIVE_POLICY = 1;
    private static final String ACTION_TEST_BGC = "com.test.bgc";

    /**
     * Keeps the set of UIDs that currently use audio.
     */
    private class AppStateListener extends AppRecordListener {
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
     * toString gives the one-letter code, not the constant name.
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
     * Code relying on ordinals matches the trailing numbers, so new types go at the end. MEDIA is
     * 10.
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

    public enum CleanType {
        DAILY_RESET_CLEAN,
        HANDLED_CLEAN,
        NEGATIVE_CLEAN,
        BATT_RESET_CLEAN
    }

    /**
     * These are read once, when the class loads. Only debugBGC and debugPwrCtlDetail can change
     * afterwards, by assignment. DEBUG_KEEP stays fixed until restart.
     */
    public static boolean debugBGC = SystemProperties.getBoolean(PROP_BGC_DEBUG_ON, false);

    private static final boolean DEBUG_KEEP = SystemProperties.getBoolean(PROP_BGC_DEBUG_KEEP_RECORD, false);
    private static boolean debugPwrCtlDetail = SystemProperties.getBoolean(PROP_BGC_DEBUG_POWERCONTROL_DETAIL, false);

    private static IHighPowerDetector.BGCOrderType debugOrderType = IHighPowerDetector.BGCOrderType.BG;
    private static boolean disableReset = false;

    private static boolean mbEnableDispatch = false;

    private ActivityManagerService mAms;
    private BatteryStatsService mBatteryStatsService;
    private OpSmartPowerControl mOpSmartPowerControl;

    private SensorManager mSensorManager;

    private static Handler mAmsHanlder;

    public enum RomType {
        ALPHA,
        BETA,
        GENERAL,
    }

    private static final int INVALID_HANDLE = -1;
    private int mStepCounterHandleId = INVALID_HANDLE;

    private  static final int INVALID_TIMESTAMP = -1;

    private long mLastBudgetResetTimeStamp = 0;
    /**
     * The L suffixes keep the product in long arithmetic: 24*60*60*1000 = 86,400,000 ms.
     */
    private static final long RESET_PERIOD = 24L * 60L * 60L * 1000L;  //24 hours

    private boolean isNeedResetBudget() {
        long timeAwayReset = SystemClock.elapsedRealtime() - mLastBudgetResetTimeStamp;
        StringBuilder sb = new StringBuilder();
        TimeUtils.formatDuration(timeAwayReset, sb);
        myLog("Time Away From Budget Reset=" + sb.toString());
        // The comparison is strict, so exactly 86,400,000 ms since the last reset is not yet due.
        // With the stamp still 0, this becomes true once elapsedRealtime, which counts deep sleep,
        // passes 24 hours after boot.
        return (timeAwayReset > RESET_PERIOD) ? true : false;
    }

    private ConfigObserver mConfigObserver;

    public void enableDispatch(boolean b) {
        mbEnableDispatch = b;
        myLog("mbEnableDispatch set to " + mbEnableDispatch);
    }

    private static final String ONLINECONFIG_PROJECT_NAME = "BGC";

    private MyConfigUpdater mConfigUpdater;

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

    private NetType mNetWorkType = NetType.NOT_SUPPORT;

    private static final int STATE_SLEEP = 5566;
    private static final int STATE_AWAKE = 7788;

    public static final String GMS_PKGNAME = "com.google.android.gms";

    private static Context mContext;

    /**
     * The message ids 66000 to 66015 are distinct; a new one needs its own value and its own case
     * below.
     */
    public class MyHandler extends Handler {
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
        /**
         * Every case runs on this handler's looper, which is how mUidStateStats is kept to one
         * thread.
         */
        public void handleMessage(Message msg) {
            if (debugBGC) {
                myLog("handleMessage(" + msg.what + ")");
            }
            switch (msg.what) {
                case MSG_INIT: {
                    retrieveSensorHandle();
                    registerOnlineConfig();
                    grabOnlineConfig();
                }
                break;
                case MSG_FGBG_CHANGE: {
                    myLog("==MSG_FGBG_CHANGE== " + Thread.currentThread().getName());
                    // The message must carry a non-null UidStat in obj, or getUid throws.
                    ProcType type = ProcType.fromValue(msg.arg1);
                    int uidState = msg.arg2;
                    UidStat uidStat = (UidStat)msg.obj;
                    int uid = uidStat.getUid();
                    UidStat ustats = mUidStateStats.get(uid);
                    // If the UID has no entry, MSG_UID_UNINSTALL has already deleted it, so the
                    // late change is dropped.
                    if (ustats != null) {
                        if (type != null) {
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
                    HashSet<Integer> killedUidSet = (HashSet<Integer>)msg.obj;
                    // A null or empty set resets nothing.
                    if (killedUidSet != null && killedUidSet.size() > 0) {
                        List<Integer> killedUidlist = new ArrayList<Integer>();
                        killedUidlist.addAll(killedUidSet);
                        resetBudgetByUids(killedUidlist);
                    }
                } break;
                case MSG_UID_STATE_CHANGE: {
                    handleOnUidStateChanged(msg.arg1, msg.arg2);
                } break;

                case MSG_NETWORK_REACHABILITY_CHANGE: {
                    myLog("==MSG_NETWORK_REACHABILITY_CHANGE== " + Thread.currentThread().getName());
                    // While sGMSUid is still INVALID_UID (-1), no entry is found and this round is
                    // skipped.
                    UidStat ustats = mUidStateStats.get(sGMSUid);
                    if (ustats != null) {
                        MyBatterySipper myBs = genMyBatterySipper(sGMSUid);
                        if (myBs != null) {
                            myLog("GMS uid " + sGMSUid + " simulates uid-changing"
                                + " to " + ustats.mState
                                + " mAh: " + MyBatteryStatsHelper.makemAh(myBs.mCurTotalPowerMah));

                            // This replays GMS's last stored type and state through the normal
                            // FG/BG path rather than a new state.
                            updateByFgBgChange(sGMSUid, ustats.mType, ustats.mState, myBs);
                        } else {
                            myLog("myBs == null, uid " + sGMSUid);
                        }
                    } else {
                        myLog("GMS's ustats is still null, skip this round");
                    }
                } break;

                case MSG_DAILY_REPORTING: {
                    // obj must be a Boolean; a null obj throws when it is unboxed.
                    boolean forQuickDebug = (Boolean)msg.obj;
                    myLog("==MSG_DAILY_REPORTING== forQuickDebug: " + forQuickDebug + " " + Thread.currentThread().getName());
                    mHandler.post(new SnapShot(SnapshotType.REPORT_SHOT, forQuickDebug));

                } break;

                case MSG_UID_UNINSTALL: {
                    myLog("==MSG_UID_UNINSTALL== uid: " + msg.arg1 + " " + Thread.currentThread().getName());
                    UidStat ustats = mUidStateStats.get(msg.arg1);
                    // Both maps are cleared only for a UID this controller knows; an unknown UID
                    // is ignored.
                    if (ustats != null) {
                        mUidStateStats.delete(msg.arg1);
                        // mUidSippermAhStats is guarded by its own lock, unlike mUidStateStats,
                        // because it is read outside this handler too.
                        synchronized(mUidSippermAhStats) {
                            mUidSippermAhStats.delete(msg.arg1);
                        }
                    }
                } break;

                case MSG_UID_UPGRADE: {
                    String pkgName = (String)msg.obj;
                    myLog("==MSG_UID_UPGRADE== " + pkgName + " " + Thread.currentThread().getName());
                    if (pkgName != null) {
                        int newVersionCode = getVersionCode(pkgName);
                        synchronized(mUidSippermAhStats) {
                            // The loop stops at the first entry with this package name, so only
                            // that one entry gets the new version code.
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
                   int remaining = getNodeValue(sBattRemainPath);
                   int full = getNodeValue(sBattFullPath);
                   myLog("[CMD] full: " + full + ", remaining: " + remaining);
                   // poll the battery nodes again in 10 seconds
                   Message msg2 = mHandler.obtainMessage(MSG_NODE_QUERY);
                   mHandler.sendMessageDelayed (msg2, 10 * 1000);
                   } break;

                 case MSG_CHARGE_CHANGE:{
                       myLog("==MSG_CHARGE_CHANGE== " + Thread.currentThread().getName());
                       // Before init has finished, a plug change takes no snapshot.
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
     * Any pending message with this id is dropped first, so at most one stays queued and its delay
     * restarts from now.
     */
    private void sendEmptyMessageDelayed(int msgId, long delayMills) {
        mHandler.removeMessages(msgId);
        mHandler.sendEmptyMessageDelayed(msgId, delayMills);
    }

    public void resetKillUidBudgets(HashSet<Integer> killedUidSet) {
        // A pending reset that has not run yet is replaced, so only the latest set is applied. The
        // set is read when the handler runs, not when it is sent.
        mHandler.removeMessages(MyHandler.MSG_RESET_KILLED_BUDGET);
        Message msg = mHandler.obtainMessage(MyHandler.MSG_RESET_KILLED_BUDGET, 0, 0, killedUidSet);
        mHandler.sendMessage(msg);
    }

    private void sendMessageDelayed(int msgId, long delayMills, UidStat uidStat,
            ProcType type, int uidState) {
        // Only pending messages carrying this same UidStat object are removed, so each UID keeps
        // just its latest FG/BG change and other UIDs are untouched.
        mHandler.removeMessages(msgId, uidStat);

        // The ordinal goes out as arg1 and the handler turns it back with ProcType.fromValue. That
        // round trip works only while each ProcType value equals its ordinal (B=0, F=1,
        // B_RECONFIRM=2).
        Message msg = mHandler.obtainMessage(msgId, type.ordinal(), uidState, uidStat);
        mHandler.sendMessageDelayed(msg, delayMills);
    }

    /**
     * This overload does not remove pending messages, because the UID travels only in arg1 and
     * removing by id would drop other UIDs' changes.
     */
    private void sendMessageDelayed(int msgId, long delayMills, int uid, int procState) {
        Message msg = mHandler.obtainMessage(msgId, uid, procState);
        mHandler.sendMessageDelayed(msg, delayMills);
    }

    /**
     * Same collapse rule: one pending message per id, and each call pushes it back.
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

}
