package com.android.server.wm;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.OpBatteryStatsInjector;
import android.os.UserHandle;
import android.util.Slog;
import android.util.SparseArray;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.OnePlusUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {

    private Context mContext = null;
    private Handler mConsumptionDetectorHandler = null;

    private StatisticalData mStatisticalData = null;
    /**
     * Marked volatile because it is read by the handler-side code and may be written from another
     * thread.
     */
    private volatile boolean mScreenState = true;
    private LockPatternUtils mLockPatternUtils;
    private OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener mFrontPackageListener;
    // Monitor package's status, key is package name, value is PkgStat object
    private final HashMap<String, PkgStat> mPkgStatMap = new HashMap<>();
    // Current top pkg name
    private String mCurrentTopPkgName = "";
    private String mCurGapTouchPkgName = "";
    // LockScreen & lockScreenDisabled
    private boolean mLockScreenDisabled = true;
    private KeyguardStatus mKeyguardStatus = KeyguardStatus.UNLOCKED;
    private OccludedStatus mOccludedStatus = OccludedStatus.NO_OCCLUDED;

    // Summary of Cap-Consumption stats
    private HashMap<String, CapConsumption> mCapConsumptionList = new HashMap<>();
    private HashMap<String, CapConsumption> mRetForCapConsumptionList = new HashMap<>();
    private boolean mDisableMDMReporting = false;
    private volatile long mPreUserActivityTime;
    private volatile long mLastUserActivityTime;
    /**
     * This is the gap-touch period, in milliseconds.
     */
    private int mGapTouchPeriod = 3000; // in mills

    public enum PurposeType { NORMAL, FORCLEAN, DUMMY_START, DUMMY_STOP }
    public enum StatusType {
        BG(0),
        TOP(1);

        private int id;
        StatusType(int id) { this.id = id; }
        /**
         * Returns null for an id that has no matching constant, so callers must check the result.
         */
        public static StatusType fromValue(int id) {
            for (StatusType mode : values()) {
                if (mode.id == id)
                    return mode;
            }
            return null;
        }
    }

    public enum NetworkType {
        WIFI(0),
        CELLULAR(1),
        NO_NETWORK(2);

        private int id;
        NetworkType(int id) { this.id = id; }
        public static NetworkType fromValue(int id) {
            for (NetworkType mode : values()) {
                if (mode.id == id)
                    return mode;
            }
            return null;
        }
    }

    public enum SettleType { UPDATE, CALCULATE, GAPTOUCHEVT }

    /**
     * Returns null when the list is null or when nothing is stored for this brightness and network
     * combination.
     */
    private CapSummary retrieveCapSummary(SparseArray<CapSummary> capConsumptionList,
            int brightnessLevel, NetworkType networkType) {
        CapSummary tmp = null;
        if (capConsumptionList != null) {
            tmp = capConsumptionList.get(formulateIndex(brightnessLevel, networkType));
        }
        return tmp;
    }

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
     * Each summary is filled into the new CapConsumption one by one rather than sharing the source
     * map object. A null value in src would throw here.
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
     * A dummy start only happens while a lock screen is enabled, but a stop is always sent so that
     * a dummy left running is still closed.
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
     * The report is built on a copy of mCapConsumptionList, so repeated calls start from the same
     * accumulated base instead of adding live diffs onto it twice.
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
                    // This only runs for a package that is still timing. It folds the open
                    // interval into the report without waiting for the next stop.
                    CapSummary cacheCapSummary = targetPkgStat.settleCapacity(SettleType.CALCULATE);
                    if (cacheCapSummary != null) {
                        myLog("[Cap] [CALCULATE] add this cache CapSummary: " + cacheCapSummary);
                        finalTarget.addCacheDiff(cacheCapSummary);
                    }
                }
                // 3. calcuate gapTouch 'CapSummary(+ StatusType)' if pkg is topping
                if (targetPkgStat.mIsTop) {
                    // The open gap-touch interval of a topping package is settled here, before
                    // step 4 reads its accumulated count and time. Otherwise the current interval
                    // would be left out.
                    targetPkgStat.settleGapTouch(SettleType.CALCULATE);
                }
                // 4. dump gap touch data
                finalTarget.fillInData(targetPkgStat.mAccGapTouchCount, targetPkgStat.mAccGapTouchMs);
            }
        }
        // update the final content to be reported
        mRetForCapConsumptionList = finalCapList;
    }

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
            // This log line is reached when no "LockScreen" entry exists, which is the case before
            // any DUMMY_START.
            myLog("[Cap] oops, why can't locate dummy topPkg: LockScreen");
        }
    }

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

    private void handleSettleCapacityStop() {
        /* 1. handling top pkg cap-charge */
        PkgStat nowTopPkgStat = mPkgStatMap.get(mCurrentTopPkgName);
        if (nowTopPkgStat != null) {
            if (nowTopPkgStat.mIsTop && nowTopPkgStat.mIsTiming) {
                // Setting mMonitorPending pairs this stop with handlePendingTopStart, which only
                // calls glimpseCapacity when the flag is set.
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
        // A null pkgName dumps every entry. A name that is not in the map prints nothing after the
        // header.
        synchronized (mPkgStatMap) {
            if (pkgName == null) {
                Iterator iter = mPkgStatMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    PkgStat targetPkgStat = (PkgStat) entry.getValue();
                    Slog.d("OPCS", targetPkgStat.toString());
                }
            } else {
                PkgStat targetPkgStat = (PkgStat) mPkgStatMap.get(pkgName);
                if (targetPkgStat != null) {
                    Slog.d("OPCS", targetPkgStat.toString());
                }
            }
        }
    }

    /**
     * Despite the name, the argument is in milliseconds. Whole seconds go to formatTimeRaw and the
     * remainder is printed as ms, so 90061001 gives "1d 1h 1m 1s 1ms ".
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
     * Once a larger unit has been printed, every smaller unit is printed too, even at zero, so
     * 3600 gives "1h 0m 0s ". An input of 0 appends nothing, leaving formatTimeMs with only its ms
     * part.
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
     * Any ":" suffix is cut off before the lookup, so "pkg:svc" is looked up as "pkg". The result
     * is -1 when the name is null or the package is not installed.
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
     * After clearing, FORCLEAN recreates a fresh entry for the current top package. The
     * screen-state check is skipped because that check is limited to NORMAL.
     */
    private void cleanUpPkgStat() {
        mPkgStatMap.clear();
        handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.FORCLEAN);
    }

    private void initFrontPackageListener(){
        mFrontPackageListener = new OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener() {
            @Override
            public void frontPackageChanged(String packageName, int uid, int pid, String lpackageName, int luid, int lpid) {
                myLog("frontPackageChanged: " + packageName
                        +" uid:" + uid + " pid:" + pid
                        +" | " + lpackageName + " uid:" + luid + " pid:" + lpid
                        +" " + Thread.currentThread().getName());
                // This screen-off front change, with uid and pid both 0, is not turned into a top
                // change. Screen-off is handled through the DUMMY_STOP path instead.
                if(uid == 0 && pid == 0 && "SCREEN OFF".equals(packageName)) {
                    myLog("skipping frontPackageChanged to SCREEN OFF event...");
                    return;
                }
                // Front changes are posted to mConsumptionDetectorHandler, so package-state
                // handling runs on that handler's thread and not on the listener's thread.
                sendFrontChangeMessage(16, packageName);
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
     * NORMAL records the new top name even while the screen is off, but then returns before any
     * PkgStat is created or set to TOP. DUMMY_STOP only moves entries to background and never
     * creates one. Every other purpose creates the entry on first sight or marks an existing one
     * as TOP.
     */
    void handleOnPkgStateChanged(String pkgName, PurposeType purposeType) {
        myLog("[Cap] OnPkgStateChanged: [" + purposeType + "] [mScreenState: "
                + mScreenState + "]"
                + " pkg " + pkgName + " state "
                + (purposeType == PurposeType.DUMMY_STOP ? StatusType.BG : StatusType.TOP));

        if (purposeType == PurposeType.NORMAL) {
            // This must run before mCurrentTopPkgName is overwritten, because it finds the
            // previous top by that field.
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
            // For DUMMY_START the current top name is kept, so the real top package goes to
            // background while "LockScreen" becomes TOP below.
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
        // On first use mCurrentTopPkgName is "", so this lookup misses and only logs.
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
