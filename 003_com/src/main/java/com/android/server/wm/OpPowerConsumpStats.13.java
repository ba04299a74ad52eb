package com.android.server.wm;
import android.os.OpBatteryStatsInjector;
import android.os.SystemClock;
import android.util.Slog;
import android.util.SparseArray;

// Tracks battery capacity drain and screen-on gap touches per foreground package.
public class OpPowerConsumpStats implements IOpPowerConsumpStats {

    private volatile boolean mScreenState = true;
    private boolean mPlugState = false;
    private int mLastCapRemaining = -1;
    /**
     * One slot per brightness level (0 to 4) for each network type: 5 × 3 = 15 slots, laid out as
     * formulateIndex computes them.
     */
    private static final int CAPSUMMARY_MAX_INDEX = 5 * (NetworkType.NO_NETWORK.ordinal()+1);

    private boolean mCapacityReportEnabled = true;

    private String mCurGapTouchPkgName = "";
    private NetworkType mNetworkType = NetworkType.NO_NETWORK;
    /**
     * This is shared by every PkgStat, so each settle measures from the last start or end recorded
     * by any package.
     */
    private volatile long mPreUserActivityTime;
    private volatile long mLastUserActivityTime;
    private int mGapTouchPeriod = 3000;

    /**
     * Per-package aggregate built from PkgStat samples: drop and run totals, gap-touch totals, and
     * a per-slot breakdown for reporting.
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
         * Only identity and gap-touch totals are copied. Capacity slots and the drop and run
         * totals start empty.
         */
        CapConsumption(CapConsumption summary) {
            mPkgName = summary.mPkgName;
            mVersionCode = summary.mVersionCode;
            mAccGapTouchCount = summary.mAccGapTouchCount;
            mAccGapTouchMs = summary.mAccGapTouchMs;
        }

        void fillInData(int brightnessRange, NetworkType networkType, long topRunningMss, int capacityDrop) {
            // A new slot is created only when none exists for this brightness and network. The
            // package totals grow by every sample.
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

        void addCacheDiff(long diffGapTouchMs) {
            mAccGapTouchCount++;
            mAccGapTouchMs += diffGapTouchMs;
        }

        /**
         * A null summary is ignored. Otherwise it is merged into the matching slot, or copied into
         * a new one, and added to the totals.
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
            // Slots are visited in index order, so output groups by network type and then by
            // brightness level.
            for (int j = 0; j < CAPSUMMARY_MAX_INDEX; j++) {
                CapSummary target = mCapSummaryStats.get(j);
                if (target != null) {
                    sb.append(target.toString());
                }
            }
            return sb.toString();
        }

        private String toMDM(int seq) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"seq\":\"").append(seq);
            sb.append("\",\"pn\":\"").append((mPkgName == null) ? "unknow" : mPkgName);
            sb.append("\",\"pc\":\"").append(mVersionCode);
            sb.append("\",\"drop\":\"").append(mAccDrop);
            sb.append("\",\"run\":\"").append(mAccRunningMs);
            // This walks slots in formulateIndex order (m + 5k) and emits only slots with positive
            // running time. Keys combine the network prefix and brightness level, e.g. "W_R2" and
            // "W_C2" for Wi-Fi at level 2.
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

        private String toGapTouchMDM(int seq) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"seq\":\"").append(seq);
            sb.append("\",\"package_name\":\"").append((mPkgName == null) ? "unknow" : mPkgName);
            sb.append("\",\"int\":\"").append(mAccGapTouchCount);
            // This is whole seconds, truncated, so 4500 ms is written as 4.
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

    public enum PurposeType {
        NORMAL, FORCLEAN, DUMMY_START, DUMMY_STOP;
    }

    public enum StatusType {
        BG(0), TOP(1);
        private int id;
        StatusType(int id) {
            this.id = id;
        }

        /**
         * This returns null for an id with no matching constant, so callers must check the result.
         */
        public static StatusType fromValue(int id) {
            for (StatusType type : StatusType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }
    /**
     * Live state of one package: whether it is on top, its open capacity timing window, and its
     * running capacity and gap-touch totals.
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
            // mStatusType was just set to BG, so this runs the BG-to-TOP transition and starts
            // monitoring for a new package.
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
                // Becoming top makes this package the current gap-touch owner. Going to the
                // background leaves the name unchanged.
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
            // Going to the background drops any deferred start before the transition is settled.
            if (caseType == StatusType.BG) {
              mMonitorPending = false;
              mMonitorGapTouchPending = false;
            }
            // Work happens only on a real change. A repeated TOP or BG just refreshes mIsTop and,
            // for TOP, the gap-touch package name.
            if (mStatusType != caseType) {
                if (caseType == StatusType.TOP) {
                    // Until isBaseTimerInited() is true, both monitors are only marked pending,
                    // because plugOnLine is forced true. After that, capacity timing starts only
                    // when mPlugState is false.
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

        private void startMonitorGapTouchIfNecessary(boolean starting) {
            if (starting) {
                // With the screen off, the previous start time is kept, so the next settle
                // measures from it.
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

        private void settleGapTouch(SettleType settleType) {
            if (isBaseTimerInited()) {
                mLastUserActivityTime = SystemClock.uptimeMillis();
                myLog("[GapTouch] [" + settleType + "] " + mPkgName + " [" + mLastUserActivityTime + "] End");

                // Zero means no start time has been recorded yet, so no gap can be measured.
                if (mPreUserActivityTime != 0) {
                    long diff = mLastUserActivityTime - mPreUserActivityTime;
                    myLog("[GapTouch] [" + mPreUserActivityTime + ", " + mLastUserActivityTime + "], diff= " + diff);
                    // Only gaps strictly longer than mGapTouchPeriod count. With 3000 ms, a 4500
                    // ms gap is a sample and a 3000 ms gap is not.
                    if (diff > mGapTouchPeriod) {
                        accmulateGapTouch(settleType, diff);
                    }
                }
                // The end of this gap becomes the start of the next one, whether or not it was
                // counted.
                mPreUserActivityTime = mLastUserActivityTime;
            } else {
                myLog("[GapTouch] [" + settleType + "] " + mPkgName + " [" + mLastUserActivityTime + "] End skip, due to base timer is not ready");
            }
        }

        /**
         * This is synchronized on this PkgStat, so the count and the total are bumped together.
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
            // This is reset first so a start reading from an earlier stay is never reused. If no
            // positive reading or fallback is found, it stays -1 and settleCapacity rejects the
            // sample.
            mCurCapRemaining = -1;
            if (!mIsTiming) {
                mIsTiming = true;
                mMonitorPending = false;
                mStartTimeMs = SystemClock.elapsedRealtime();
                myLog("[Cap] " + mPkgName + " [" + mStartTimeMs + "] Start");
                if (mCapacityReportEnabled) {
                    //start record
                    final String file = "/sys/class/power_supply/bms/remaining_capacity";
                    // The default is -1, and only a positive value counts as a reading.
                    int remainCap = readIntFromFile(file, -1);
                    if (remainCap > 0) {
                        mCurCapRemaining = remainCap;
                    } else {
                        Slog.e("OPCS", "[Cap] [Start] remainCap is abnormal: " + remainCap);
                        // This falls back to the last known positive capacity, if there is one.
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

        public CapSummary settleCapacity(SettleType settleType) {
            CapSummary ret = null;
            if (mIsTiming) {
                // Only UPDATE closes the timing window. CALCULATE reads the drop so far and leaves
                // the window open, so a later UPDATE still covers the whole stay on top.
                if (settleType == SettleType.UPDATE) {
                    mIsTiming = false;
                }
                // elapsedRealtime keeps counting during deep sleep, so time spent asleep while on
                // top counts as running time.
                long endTimeMs = SystemClock.elapsedRealtime();
                long diffTimeMs = endTimeMs - mStartTimeMs;
                myLog("[Cap] [" + settleType + "] " + mPkgName + " [" + endTimeMs + "] End");

                if (mCapacityReportEnabled) {
                    //end record
                    final String file = "/sys/class/power_supply/bms/remaining_capacity";
                    int remainCap = readIntFromFile(file, -1);
                    // This uses the same fallback as at start: a non-positive reading is replaced
                    // by the last known capacity when one exists.
                    if (remainCap <= 0 && mLastCapRemaining > 0){
                        Slog.e("OPCS", "[Cap] [End] use mLastCapRemaining: " + mLastCapRemaining + " instead.");
                        remainCap = mLastCapRemaining;
                    }
                    if (remainCap > 0 && mCurCapRemaining > 0) {
                        // Remaining capacity falls as the battery drains, so start minus end is
                        // the drop. A start of 3000 and an end of 2950 gives 50.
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
                            // UPDATE folds the sample into this package's totals and slots.
                            // CALCULATE only hands it back. GAPTOUCHEVT records nothing, and every
                            // type except CALCULATE returns null.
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
         * This merges every filled slot into cc at the same index and adds it to cc's totals. A
         * null cc is ignored, and this package's own slots are left unchanged.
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

    public enum OccludedStatus {
        NO_OCCLUDED(0), HAVE_OCCLUDED(1);
        private int id;
        OccludedStatus(int id) {
            this.id = id;
        }

        public static OccludedStatus fromValue(int id) {
            for (OccludedStatus type : OccludedStatus.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum KeyguardStatus {
        UNLOCKED(0), LOCKED(1);
        private int id;
        KeyguardStatus(int id) {
            this.id = id;
        }

        public static KeyguardStatus fromValue(int id) {
            for (KeyguardStatus type : KeyguardStatus.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum NetworkType {
        WIFI(0), CELLULAR(1), NO_NETWORK(2);
        private int id;
        NetworkType(int id) {
            this.id = id;
        }

        public static NetworkType fromValue(int id) {
            for (NetworkType type : NetworkType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum SettleType {
        UPDATE, CALCULATE, GAPTOUCHEVT;
    }

    public enum PersistType {
        LOCAL_FOLDER, HISTORY_FOLDER;
    }

    // Five brightness levels per network type.
    private int formulateIndex(int brightnessLevel, NetworkType networkType) {
        // Slot = network ordinal × 5 + brightness level, so CELLULAR (ordinal 1) at level 3 gives
        // slot 8. The layout assumes levels 0 to 4.
        return networkType.ordinal() * 5 + brightnessLevel;
    }

}
