package com.android.server.am;

import android.app.IUidObserver;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Slog;
import android.util.SparseArray;
import android.util.SparseLongArray;
import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.MyBatteryStatsHelper;
import com.android.server.wm.OpPowerConsumpStatsInjector;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Tracks per-uid process-state time and background network rates, and posts debounced fg/bg change
 * messages to the handler.
 */
public class OnePlusBGController {
    public static boolean debugBGC = SystemProperties.getBoolean("persist.sys.bgc_debug", false);
    private static boolean mbEnableDispatch = false;
    private static boolean mInited = false;
    private boolean mIsFgBlack = true;
    private static int sGMSUid = -1;
    private static Context mContext;
    private BatteryStatsService mBatteryStatsService;
    private ActivityManagerService mAms;
    private MyHandler mHandler;

    public enum CleanType {
        DAILY_RESET_CLEAN,
        HANDLED_CLEAN,
        NEGATIVE_CLEAN,
        BATT_RESET_CLEAN
    }

    public enum ProcType {
        B(0),
        F(1),
        B_RECONFIRM(2);

        /**
         * Returns null for a value with no matching constant, so callers must handle null.
         */
        static ProcType fromValue(int my) {
            for (ProcType p : values()) {
                if (p.value == my) {
                    return p;
                }
            }
            return null;
        }

        private ProcType(int value) {
            this.value = value;
        }

        private int value;
    }
    private final SparseArray<UidStat> mUidStateStats = new SparseArray<>();
    private final SparseArray<UidSippermAhInfo> mUidSippermAhStats = new SparseArray<>();
    private final List<UidSippermAhInfo> mUidSippermAhList = new ArrayList<>();
    private final StringBuilder mMDMBuilder = new StringBuilder();
    private int mDetailType = 4;
    private ArrayMap<Integer, Traffic> mUidTraffic = new ArrayMap<>();
    private HashSet<Integer> mUsingTrafficUidSet = new HashSet<>();
    private MyBatteryStatsHelper mMyBatteryStatsHelper;
    private boolean mDisableMDMReporting = false;
    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long mResetCleanTimeStamp = 0L;
    private long mGetResultTimeStamp = 0L;
    private boolean mUnderListOnly = true;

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

        // A time stamp of -1 marks a traffic snapshot that has not been taken yet.
        public Traffic(int uid) {
            mUid = uid;
            mTimeStamp = -1L;
        }

        /**
         * All fields are primitives, so the shallow copy from super.clone() is a full, independent
         * copy.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            Traffic o = (Traffic) super.clone();
            return o;
        }

        @Override
        public String toString() {
            // Prints rx before tx, unlike the constructor, which takes tx before rx.
            return new StringBuilder().append("# Traffic [").append(mUid).append(", ").append(mTimeStamp).append("], [")
                    .append(mRxBytes).append(", ").append(mTxBytes).append("]").toString();
        }
    }

    public enum PersistType {
        NOT_AVAILABLE,
        LOCAL_FOLDER,
        HISTORY_FOLDER
    }

    void handleOnUidStateChanged(int uid, int procState) {
        if (debugBGC) {
            myLog(new StringBuilder().append("onUidStateChanged: uid=").append(uid).append(" state=").append(procState)
                    .toString());
        }
        // Isolated uids get no UidStat, so they are never tracked or dispatched.
        if (UserHandle.isIsolated(uid)) {
            return;
        }
        // On first sighting the UidStat constructor classifies the uid and may post a message
        // itself; update() runs only for uids already known.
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
     * Returns the shared field, not a copy: the next call clears and refills the same set the
     * caller holds.
     */
    public HashSet<Integer> updateUidTraffic() {
        HashSet<Integer> usingTrafficUidSet;
        synchronized (mUidSippermAhStats) {
            this.mUsingTrafficUidSet.clear();
            // Lock order here is mUidSippermAhStats, then mUidTraffic inside computeUidTraffic.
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

    /**
     * The first call for a uid only stores a baseline and returns false. Later calls measure
     * against the previous call's snapshot, then replace it, so each rate covers the gap between
     * two calls.
     */
    private boolean computeUidTraffic(int uid) {
        boolean usingNetwork = false;
        synchronized (mUidTraffic) {
            if (mUidTraffic.containsKey(uid)) {
                usingNetwork = checkTrafficUid(uid);
            }
            long now = SystemClock.elapsedRealtime();
            Traffic traffic = new Traffic(uid, now, TrafficStats.getUidTxBytes(uid), TrafficStats.getUidRxBytes(uid));
            mUidTraffic.put(uid, traffic);
        }
        return usingNetwork;
    }

    private boolean checkTrafficUid(int uid) {
        long now = SystemClock.elapsedRealtime();
        Traffic obj = mUidTraffic.get(uid);
        if (obj == null) {
            return false;
        }
        long txBytes = TrafficStats.getUidTxBytes(uid);
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        // Whole seconds, floored at 1, so very short gaps cannot divide by zero. 5,500 ms gives 5;
        // 800 ms gives 1.
        long timeDuring = (now - obj.mTimeStamp) / 1000L;
        if (timeDuring <= 1L) {
            timeDuring = 1L;
        }
        // Example: 1,048,576 new rx bytes over 5 s is 209,715 B/s, above the 102,400 limit.
        long rxSpeed = (rxBytes - obj.mRxBytes) / timeDuring;
        long txSpeed = (txBytes - obj.mTxBytes) / timeDuring;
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
     * Measures against the baseline taken when the uid last entered background, not against the
     * periodic snapshots in mUidTraffic.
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
                // A -1 time stamp means the uid has never been background since its UidStat was
                // created, so no rate can be computed.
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
     * Background types wait 15 s so short background spells can settle. Foreground is sent at
     * once. default is reached only by a constant added later.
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

    private class UidStat {
        final SparseLongArray mStats = new SparseLongArray();
        int mUid;
        int mState;
        long mLastUpdate;
        private Traffic mTraffic;
        boolean mIsFgBlack = false;
        boolean mIsBackGround = false;
        boolean mIsTop = false;
        boolean mIsSpecialPkg = false;
        ProcType mType;

        UidStat(int uid, boolean isFgBlack, int state) {
            mUid = uid;
            mState = state;
            updateIsTop(mState);
            // The -1 check keeps every uid from matching while sGMSUid is unset.
            if (OnePlusBGController.sGMSUid != -1 && mUid == OnePlusBGController.sGMSUid) {
                mIsSpecialPkg = true;
            }
            mIsFgBlack = isFgBlack;
            mTraffic = new Traffic(uid);
            mLastUpdate = SystemClock.uptimeMillis();
            // Seeds the starting state's bucket, so getTotalTime sums at least one entry.
            mStats.put(state, 0L);
            boolean needReCheck = false;
            if (state == 5 || state == 3 || state == 4) {
                needReCheck = true;
            }
            // The uid's state at creation decides the type: states 3, 4 and 5 in background give
            // B_RECONFIRM.
            if (OnePlusBGController.this.isProcessStateBackgroundInner(mIsFgBlack, state)) {
                mIsBackGround = true;
                mType = needReCheck ? ProcType.B_RECONFIRM : ProcType.B;
            } else {
                mIsBackGround = false;
                mType = ProcType.F;
            }
            // A traffic baseline is taken only for a uid that starts in background. A uid that
            // starts foreground keeps the -1 stamp until it first moves to background.
            if (mIsBackGround) {
                OnePlusBGController.myLog(new StringBuilder().append("##snapshot of traffic #base: ").append(mUid)
                        .toString());
                mTraffic.mTimeStamp = SystemClock.elapsedRealtime();
                mTraffic.mTxBytes = TrafficStats.getUidTxBytes(mUid);
                mTraffic.mRxBytes = TrafficStats.getUidRxBytes(mUid);
            }
            OnePlusBGController.myLog(new StringBuilder().append("Uid ").append(mUid).append(" mIsBackGround init to ")
                    .append(mIsBackGround).append(" ").append(mType).append(" ").append(state).toString());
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

        void update(int state, boolean forDebug) {
            long current = SystemClock.uptimeMillis();
            // After state 20 the time since mLastUpdate is dropped, not added to any bucket. The
            // new state's bucket is reset to 0, and the uid is forced foreground without posting a
            // message.
            if (mState == 20) {
                mStats.put(state, 0L);
                mIsBackGround = false;
                mType = ProcType.F;
            } else {
                // Repeated states are ignored. forDebug calls still add elapsed time and advance
                // mLastUpdate, but never change the type or post.
                if (state == mState && !forDebug) {
                    return;
                }
                // Elapsed time goes to the state being left. Example: in state 6 since 1,000 ms,
                // updated at 4,000 ms, adds 3,000 ms to state 6's bucket.
                long delta = current - mLastUpdate;
                long total = mStats.get(mState) + delta;
                mStats.put(mState, total);
                if (mStats.indexOfKey(state) < 0) {
                    mStats.put(state, 0L);
                }
                if (!forDebug) {
                    if (isFgBgChange(state)) {
                        mIsBackGround = !mIsBackGround;
                        // A new baseline is taken on every entry to background. Leaving background
                        // keeps the old one.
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
            // Runs on every path except the early return, including after state 20.
            mState = state;
            updateIsTop(mState);
            mLastUpdate = current;
        }

        /**
         * Uses the current mIsFgBlack, so changing it reclassifies time already recorded. Time in
         * the current state is counted only after the next update.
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
            OnePlusBGController.this.checkTrafficUidLocked(mUid, true);
        }
    }

    /**
     * uid is not used. State 12 is excluded even when it counts as background.
     */
    public boolean needCheckProc(int uid, int procState) {
        return isProcessStateBackgroundInner(mIsFgBlack, procState) && procState != 12;
    }

    /**
     * With isFgBlack, every state above 2 is background. Without it, only states above 4 are. For
     * example, state 3 is background only when isFgBlack is set.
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

    private MyBatterySipper genMyBatterySipper(int uid) {
        MyBatterySipper myBs = null;
        // Flushes external stats before the snapshot so the sipper includes them.
        BatteryStatsServiceInjector.flushExternal();
        BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
        // The helper is built and read under the stats lock so the stats cannot change
        // mid-computation.
        synchronized (stats) {
            mMyBatteryStatsHelper.create(stats);
            BatterySipper bs = mMyBatteryStatsHelper.genSingleBatterySipper(0, uid);
            if (bs != null) {
                // Milliseconds times 1000, so the value is in microseconds.
                long rawRealtime = SystemClock.elapsedRealtime() * 1000L;
                myBs = new MyBatterySipper(bs, rawRealtime, 0);
            }
        }
        return myBs;
    }

    /**
     * Reads at most 10 chars. Example: "1234\n" gives 1234. Any failure returns -1, including a
     * missing or empty file and non-numeric text, so -1 cannot be told apart from a node that
     * holds -1.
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
            // Restores the caller's StrictMode policy on both the success and failure paths.
            StrictMode.setThreadPolicy(oldMode);
        }
        return result;
    }

    public void informBGCDailyReporting(boolean forQuickDebug) {
        myLog(new StringBuilder().append("===informBGCDailyReporting=== forQuickDebug: ").append(forQuickDebug)
                .toString());
        Message msg = mHandler.obtainMessage(66011, 0, 0, Boolean.valueOf(forQuickDebug));
        mHandler.sendMessage(msg);
    }

    public void resetClean(PrintWriter pw) {
        myLog("===resetClean===");
        if (!mInited) {
            String msg = "BGC not yet init well(wait 5min after booting), just return";
            myLog(msg);
            pw.println(msg);
        } else {
            // This flag makes dailyReporting skip both the history dump and the MDM notification.
            mDisableMDMReporting = true;
            mResetCleanTimeStamp = System.currentTimeMillis();
            Date date = new Date(mResetCleanTimeStamp);
            myLog(new StringBuilder().append("resetClean at: ").append(mResetCleanTimeStamp).append(" (")
                    .append(FULL_DATE_FORMAT.format(date)).append(")").toString());
            // Clears any earlier getResult time so results are measured from this reset.
            mGetResultTimeStamp = 0L;
            // Runs a quick-debug daily pass at once through the handler.
            informBGCDailyReporting(true);
            String msg = "Enable BGC testing procedure mode, start skipping any MDM data reporting on 03:00AM";
            myLog(msg);
            pw.println(msg);
        }
    }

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

    public void removeUidStats(int uid) {
        myLog(new StringBuilder().append("===removeUidStats ").append(uid).append("=== ")
                .append(Thread.currentThread().getName()).toString());
        // Posting with no delay still moves the removal onto the handler thread, apart from the
        // calling thread.
        Message msg = mHandler.obtainMessage(66012, uid, 0);
        mHandler.sendMessageDelayed(msg, 0L);
    }

    public void informBatteryStatReset() {
        myLog(new StringBuilder().append("===informBatteryStatReset=== ").append(Thread.currentThread().getName())
                .toString());
        // Unlike removeUidStats, this cleanup runs on the calling thread while holding the lock.
        synchronized (mUidSippermAhStats) {
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                mUidSippermAhStats.valueAt(i).cleanUp(CleanType.BATT_RESET_CLEAN);
            }
        }
    }

    private void dailyReporting(boolean enableReport, boolean forQuickDebug) {
        // Cleared first, so a disabled report still sends an empty builder rather than the
        // previous day's text.
        mMDMBuilder.setLength(0);
        if (enableReport && !mDisableMDMReporting) {
            mMDMBuilder.append("[");
            int index = 0;
            int dozePolicy = Settings.System.getInt(mContext.getContentResolver(), "doze_mode_policy", 0);
            synchronized (mUidSippermAhList) {
                for (int i = 0; i < mUidSippermAhList.size(); i++) {
                    UidSippermAhInfo oneInfo = mUidSippermAhList.get(i);
                    if (oneInfo != null && isTargetAppToReport(oneInfo, mUnderListOnly)) {
                        // index counts only reported entries, so separators and indexes stay
                        // dense. Two entries give "[a,b]".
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
        // When reporting is enabled but the flag is set, neither the dump nor the notification
        // happens. When reporting is disabled without the flag, both still run with an empty
        // builder.
        if (!mDisableMDMReporting) {
            dumpUidSippermAhStats(null, PersistType.HISTORY_FOLDER, IHighPowerDetector.BGCOrderType.ACC_BG);
            OpPowerConsumpStatsInjector.notifyBGCMDMReady(mMDMBuilder, forQuickDebug);
        }
    }
}
