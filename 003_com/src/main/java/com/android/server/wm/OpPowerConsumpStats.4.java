package com.android.server.wm;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Slog;
import com.ixlalor.android.server.am.highpower.HighPowerDetectorInjector;
import com.ixlalor.config.ConfigGrabber;
import java.util.HashMap;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    private static boolean sDEBUGVERIFY = false;
    private static boolean sENABLE = true;
    private Context mContext = null;
    private BaseTimer mBaseTimer = null;
    private BatteryManager mBatteryManager = null;
    private WindowManagerService mWindowManagerService = null;
    private PowerManager mPowerManager = null;
    private StatisticalData mStatisticalData = null;
    private StatisticalData mReportData = null;
    private StringBuilder mBGCMDMBuilder = null;
    private long mCalculateTimeBegin = 0;
    /**
     * Volatile so reads outside the handler thread see the latest screen state.
     */
    private volatile boolean mScreenState = true;
    private boolean mPlugState = false;
    private boolean mIdleState = false;
    private int mPowerLevel = -1;
    private String mFrontPkg = "none";
    private double mLastAccurateLevel = -1;
    private final HashMap<String, PkgStat> mPkgStatMap = new HashMap<>();
    private String mCurrentTopPkgName = "";
    private String mCurGapTouchPkgName = "";
    private NetworkType mNetworkType = NetworkType.NO_NETWORK;
    private boolean mLockScreenDisabled = true;
    private KeyguardStatus mKeyguardStatus = KeyguardStatus.UNLOCKED;
    private OccludedStatus mOccludedStatus = OccludedStatus.NO_OCCLUDED;
    private static final int HAVE_OCCLUDED = 1;

    public enum StatusType {
        BG(0),
        TOP(1);
        private int id;

        private StatusType(int id) {
            this.id = id;
        }

        /**
         * Returns null when no constant has the given id; callers must allow for that.
         */
        public static StatusType fromValue(int value) {
            for (StatusType type : values()) {
                if (type.id == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum PurposeType {
        NORMAL,
        FORCLEAN,
        DUMMY_START,
        DUMMY_STOP;
    }

    public enum NetworkType {
        WIFI(0),
        CELLULAR(1),
        NO_NETWORK(2);
        private int id;

        private NetworkType(int id) {
            this.id = id;
        }

        public static NetworkType fromValue(int value) {
            for (NetworkType type : values()) {
                if (type.id == value) {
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

        private KeyguardStatus(int id) {
            this.id = id;
        }

        public static KeyguardStatus fromValue(int value) {
            for (KeyguardStatus type : values()) {
                if (type.id == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum OccludedStatus {
        NO_OCCLUDED(0),
        HAVE_OCCLUDED(1);
        private int id;

        private OccludedStatus(int id) {
            this.id = id;
        }

        public static OccludedStatus fromValue(int value) {
            for (OccludedStatus type : values()) {
                if (type.id == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private class ConsumptionDetectorHandler extends Handler {
        public ConsumptionDetectorHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every message runs on the handler's looper. Messages 15 to 20 skip the wake lock, and
         * all others take it here and give it back after the switch. The list here and the list
         * below must stay identical, or the lock is left held or released without being taken.
         */
        public void handleMessage(Message msg) {
            // Messages 15..20 are handled without holding the wake lock
            if (msg.what != 15 && msg.what != 16 && msg.what != 17 && msg.what != 18 && msg.what != 19 && msg.what != 20) {
                OpPowerConsumpStats.this.acquireWakeLock();
            }
            // A break inside a case leaves only the switch, so the early breaks in cases 17, 18
            // and 20 still reach the release check below.
            switch (msg.what) {
                case 1:
                    OpPowerConsumpStats.myLog("------MSG_GET_ONLINECONFIG");
                    ConfigGrabber configGrabber = new ConfigGrabber(OpPowerConsumpStats.this.mContext, "OPCS");
                    // The online config is applied before initStatistics so the statistics start
                    // with the fetched settings.
                    OpPowerConsumpStats.this.resolveConfigFromJSON(configGrabber.grabConfig());
                    OpPowerConsumpStats.this.initStatistics();
                    OpPowerConsumpStats.myLog("------MSG_GET_ONLINECONFIG");
                    break;
                case 2:
                    OpPowerConsumpStats.myLog("------MSG_PLUG_EVENT");
                    int eventPlug = msg.arg1;
                    int plugType = msg.arg2;
                    // The plug state is stored before handlePlugEvent runs, so the handler sees
                    // the new state. arg1 == 1 means plugged in.
                    OpPowerConsumpStats.this.mPlugState = eventPlug == 1;
                    OpPowerConsumpStats.this.handlePlugEvent(plugType);
                    OpPowerConsumpStats.myLog("------MSG_PLUG_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |plugType:" + plugType);
                    break;
                case 3:
                    OpPowerConsumpStats.myLog("------MSG_PLUGGED_FASTCHARGE_EVENT");
                    // A fast-charge event counts only while the device is plugged in; otherwise it
                    // is only logged.
                    if (OpPowerConsumpStats.this.mPlugState) {
                        OpPowerConsumpStats.this.handlePlugFastChargeEvent();
                    }
                    OpPowerConsumpStats.myLog("------MSG_PLUGGED_FASTCHARGE_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 4:
                    OpPowerConsumpStats.myLog("------MSG_SCREEN_EVENT");
                    int eventScreen = msg.arg1;
                    OpPowerConsumpStats.this.mScreenState = eventScreen == 1;
                    OpPowerConsumpStats.this.handleScreenEvent();
                    OpPowerConsumpStats.myLog("------MSG_SCREEN_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 5:
                    OpPowerConsumpStats.myLog("------MSG_POWERLEVEL_EVENT mLastPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |mPowerLevel:" + msg.arg1);
                    int lastPowerLevel = OpPowerConsumpStats.this.mPowerLevel;
                    int eventPowerLevel = msg.arg1;
                    OpPowerConsumpStats.this.mPowerLevel = eventPowerLevel;
                    // A drop means the old level is above the new one, e.g. 57 -> 56 gives 1 > 0,
                    // so isDown is true. On the first event mPowerLevel is still -1, so the
                    // difference is negative and the event counts as not down.
                    boolean isDown = lastPowerLevel - OpPowerConsumpStats.this.mPowerLevel > 0;
                    OpPowerConsumpStats.this.handlePowerLevelEvent(isDown);
                    OpPowerConsumpStats.myLog("------MSG_POWERLEVEL_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 6:
                    OpPowerConsumpStats.myLog("------MSG_DOZE_EVENT");
                    int eventIdle = msg.arg1;
                    OpPowerConsumpStats.this.mIdleState = eventIdle == 1;
                    String reason = "";
                    // A null reason becomes "" so handleDozeEvent never gets null.
                    if (msg.obj != null) {
                        reason = (String) msg.obj;
                    }
                    OpPowerConsumpStats.this.handleDozeEvent(reason);
                    OpPowerConsumpStats.myLog("------MSG_DOZE_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |reason:" + reason);
                    break;
                case 7:
                    OpPowerConsumpStats.myLog("------MSG_PERSIST");
                    OpPowerConsumpStats.this.handlePersist(false, OrderType.BY_DROP);
                    OpPowerConsumpStats.myLog("------MSG_PERSIST mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 8:
                    OpPowerConsumpStats.myLog("------MSG_PLUG_INIT_EVENT");
                    // The sender must put a Boolean in obj; a null or another type throws here.
                    boolean isFastCharge = ((Boolean) msg.obj).booleanValue();
                    int eventPlugInit = msg.arg1;
                    int plugTypeInit = msg.arg2;
                    // With no statistics yet, this starts a new period with the timer at zero.
                    // Otherwise the timer restarts from the stored duration, so counted time
                    // carries over and does not reset.
                    if (OpPowerConsumpStats.this.mStatisticalData == null) {
                        OpPowerConsumpStats.this.mStatisticalData = new StatisticalData();
                        OpPowerConsumpStats.this.mStatisticalData.osVersion = OpPowerConsumpStats.this.getOsVersion();
                        OpPowerConsumpStats.this.mStatisticalData.realStartTime = System.currentTimeMillis();
                        OpPowerConsumpStats.this.mBaseTimer = new BaseTimer(SystemClock.elapsedRealtime(), 0);
                    } else {
                        OpPowerConsumpStats.this.mBaseTimer = new BaseTimer(SystemClock.elapsedRealtime(), OpPowerConsumpStats.this.mStatisticalData.duration);
                    }
                    // Read only after mBaseTimer has been replaced above.
                    OpPowerConsumpStats.this.mCalculateTimeBegin = OpPowerConsumpStats.this.getCurrentPoint();
                    OpPowerConsumpStats.this.mPlugState = eventPlugInit == 1;
                    OpPowerConsumpStats.this.mScreenState = OpPowerConsumpStats.this.mPowerManager.isInteractive();
                    // Property 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY, the battery level in
                    // percent.
                    OpPowerConsumpStats.this.mPowerLevel = OpPowerConsumpStats.this.mBatteryManager.getIntProperty(4);
                    double temp = OpPowerConsumpStats.this.getCurAccurateLevel("MSG_PLUG_INIT_EVENT");
                    // -1 means no accurate level could be read; the last good value is kept then.
                    if (temp != -1.0d) {
                        OpPowerConsumpStats.this.mLastAccurateLevel = temp;
                    }
                    if (OpPowerConsumpStats.sDEBUGVERIFY) {
                        // A failure while finding the top activity is logged and swallowed, so the
                        // rest of the init still runs.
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
                    OpPowerConsumpStats.this.handlePlugInitEvent(plugTypeInit);
                    // Fast charge is applied only when the initial event also reports plugged in.
                    if (isFastCharge && eventPlugInit == 1) {
                        OpPowerConsumpStats.this.handlePlugFastChargeEvent();
                    }
                    OpPowerConsumpStats.this.handleScreenEvent();
                    OpPowerConsumpStats.this.handleDozeEvent("");
                    // Alarms are scheduled only when sENABLE is set; the state above is refreshed
                    // either way.
                    if (OpPowerConsumpStats.sENABLE) {
                        OpPowerConsumpStats.this.calibrateCalculateAlarm();
                        OpPowerConsumpStats.this.calibrateReportAlarm();
                    }
                    OpPowerConsumpStats.myLog("------MSG_PLUG_INIT_EVENT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel + " |plugTypeInit:" + plugTypeInit + " |sENABLE:" + OpPowerConsumpStats.sENABLE);
                    break;
                case 9:
                    boolean forQuickDebug = msg.arg1 != 0;
                    OpPowerConsumpStats.myLog("------MSG_REPORT, forQuickDebug: " + forQuickDebug);
                    // The builder from obj replaces the previous one and may be null if the sender
                    // passed none.
                    OpPowerConsumpStats.this.mBGCMDMBuilder = (StringBuilder) msg.obj;
                    OpPowerConsumpStats.this.handleReport(forQuickDebug);
                    OpPowerConsumpStats.myLog("------MSG_REPORT mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 10:
                    OpPowerConsumpStats.myLog("------MSG_TIME_SET");
                    // After a time change, the report alarm is moved only once statistics exist,
                    // that is after the plug init event.
                    if (OpPowerConsumpStats.this.mStatisticalData != null) {
                        OpPowerConsumpStats.this.calibrateReportAlarm();
                    }
                    OpPowerConsumpStats.myLog("------MSG_TIME_SET mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 12:
                    OpPowerConsumpStats.myLog("------MSG_TRACKDATA");
                    if (OpPowerConsumpStats.this.mReportData != null) {
                        OpPowerConsumpStats.this.toTrackImmediately();
                    }
                    OpPowerConsumpStats.myLog("------MSG_TRACKDATA mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 13:
                    OpPowerConsumpStats.myLog("------MSG_RESET_LISTENER");
                    OpPowerConsumpStats.this.resetListener();
                    OpPowerConsumpStats.myLog("------MSG_RESET_LISTENER mScreenState:" + OpPowerConsumpStats.this.mScreenState + " |mPlugState:" + OpPowerConsumpStats.this.mPlugState + " |mIdleState:" + OpPowerConsumpStats.this.mIdleState + " |mPowerLevel:" + OpPowerConsumpStats.this.mPowerLevel);
                    break;
                case 14:
                    OpPowerConsumpStats.myLog("------MSG_PKG_EVENT");
                    // A missing package is recorded as "none".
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
                case 15:
                    OpPowerConsumpStats.myLog("------MSG_NETWORK_CHANGE");
                    // The sender must put a NetworkType in obj.
                    OpPowerConsumpStats.this.mNetworkType = (NetworkType) msg.obj;
                    OpPowerConsumpStats.myLog("------MSG_NETWORK_CHANGE mNetworkType: " + OpPowerConsumpStats.this.mNetworkType);
                    break;
                case 16:
                    String frontPkgName = (String) msg.obj;
                    OpPowerConsumpStats.myLog("------MSG_PKG_STATE_CHANGE, pkg: " + frontPkgName + " Topping");
                    OpPowerConsumpStats.this.handleOnPkgStateChanged(frontPkgName, PurposeType.NORMAL);
                    break;
                case 17:
                    OpPowerConsumpStats.myLog("------MSG_KEYGUARD_CHANGE");
                    // fromValue returns null for an unknown id. A null keyguard status fails the
                    // LOCKED test and is handled like the unlocked branch.
                    OpPowerConsumpStats.this.mKeyguardStatus = KeyguardStatus.fromValue(msg.arg1);
                    OpPowerConsumpStats.this.mOccludedStatus = OccludedStatus.fromValue(msg.arg2);
                    OpPowerConsumpStats.myLog("------MSG_KEYGUARD_CHANGE LockScreenDisabled: " + OpPowerConsumpStats.this.mLockScreenDisabled + " mKeyguardStatus: " + OpPowerConsumpStats.this.mKeyguardStatus + " mOccludedStatus: " + OpPowerConsumpStats.this.mOccludedStatus + " mScreenState: " + OpPowerConsumpStats.this.mScreenState);
                    // With the screen off nothing is triggered. With the screen on, a locked
                    // keyguard with an occluding window and an unlocked keyguard both re-trigger
                    // the current top package. A locked keyguard without an occluding window marks
                    // the dummy lock screen as top instead.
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
                case 18:
                    String pkgName = (String) msg.obj;
                    OpPowerConsumpStats.myLog("------MSG_UID_UPGRADE " + pkgName);
                    // A null package name, or one with no entry in mPkgStatMap, is ignored.
                    if (pkgName != null) {
                        int newVersionCode = OpPowerConsumpStats.this.getVersionCode(pkgName);
                        OpPowerConsumpStats.myLog("pkg new versionCode: " + newVersionCode);
                        PkgStat updatedPkgStat = (PkgStat) OpPowerConsumpStats.this.mPkgStatMap.get(pkgName);
                        if (updatedPkgStat != null) {
                            updatedPkgStat.updateVersionCode(newVersionCode);
                            break;
                        }
                    }
                    break;
                case 19:
                    boolean forQuickDebug2 = ((Boolean) msg.obj).booleanValue();
                    OpPowerConsumpStats.myLog("------MSG_PREPARE_BGC_MDM, forQuickDebug: " + forQuickDebug2);
                    HighPowerDetectorInjector.informBGCDailyReporting(forQuickDebug2);
                    break;
                case 20:
                    int events = msg.arg1;
                    int uid = msg.arg2;
                    long gapTouchDiff = ((Long) msg.obj).longValue();
                    OpPowerConsumpStats.myLog("[GapTouch] ------MSG_GAP_TOUCH_GENERATED, events: " + events + ", uid: " + uid + ", mCurTopPkg: " + OpPowerConsumpStats.this.mCurrentTopPkgName + ", gapTouchDiff: " + gapTouchDiff);
                    // Gap touch events that arrive before the base timer is running are dropped.
                    if (!OpPowerConsumpStats.this.isBaseTimerInited()) {
                        OpPowerConsumpStats.myLog("[GapTouch] ------MSG_GAP_TOUCH_GENERATED, skip due to BaseTimer not yet timing");
                        break;
                    } else {
                        PkgStat nowTopPkgState = (PkgStat) OpPowerConsumpStats.this.mPkgStatMap.get(OpPowerConsumpStats.this.mCurGapTouchPkgName);
                        // The event is charged to mCurGapTouchPkgName, not to mCurrentTopPkgName,
                        // which is only logged above.
                        OpPowerConsumpStats.this.handleGapTouchEvent(events, uid, gapTouchDiff, OpPowerConsumpStats.this.mCurGapTouchPkgName);
                        break;
                    }
            }
            if (msg.what != 15 && msg.what != 16 && msg.what != 17 && msg.what != 18 && msg.what != 19 && msg.what != 20) {
                OpPowerConsumpStats.this.releaseWakeLock();
            }
        }
    }

    /**
     * Keeps a running time that survives restarts. startTime is an elapsedRealtime stamp, and
     * cumulativeTime is the time already counted before that stamp. Every access holds the outer
     * timerLock.
     */
    class BaseTimer {
        long startTime = 0;
        long cumulativeTime = 0;

        BaseTimer(long tStartTime, long tCumulativeTime) {
            synchronized (OpPowerConsumpStats.this.timerLock) {
                this.startTime = tStartTime;
                this.cumulativeTime = tCumulativeTime;
                OpPowerConsumpStats.myLogSpecific("BaseTimer tStartTime:" + tStartTime + " |tCumulativeTime:" + tCumulativeTime);
            }
        }

        /**
         * Returns the carried-over cumulative time, not startTime.
         */
        private long getStartTime() {
            long cumulative;
            synchronized (OpPowerConsumpStats.this.timerLock) {
                cumulative = this.cumulativeTime;
            }
            return cumulative;
        }

        /**
         * Counted time is the time since start plus the carried-over time. For example, start 1000
         * ms, cumulative 5000 ms and now 4000 ms give 8000 ms. elapsedRealtime keeps counting in
         * deep sleep and is not moved by wall-clock changes.
         */
        private long getCurrentPoint() {
            long timePoint;
            synchronized (OpPowerConsumpStats.this.timerLock) {
                timePoint = (SystemClock.elapsedRealtime() - this.startTime) + this.cumulativeTime;
            }
            return timePoint;
        }
    }
}
