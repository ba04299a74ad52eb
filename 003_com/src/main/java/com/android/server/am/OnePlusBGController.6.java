package com.android.server.am;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.SparseArray;
import com.android.internal.os.BatterySipper;
import com.android.internal.os.MyBatteryStatsHelper;
import com.android.server.OpSmartPowerControl;
import com.android.server.wm.OpWmInjector;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OnePlusBGController {
    private final static boolean DEBUG_ONEPLUS = android.os.Build.DEBUG_ONEPLUS;

    public static enum ProcType {
        B(0), F(1), B_RECONFIRM(2);

        private int value;

        private ProcType(int i) {
            this.value = i;
        }

        /**
         * Returns null for any value that matches no constant.
         */
        static ProcType fromValue(int i) {
            ProcType result = null;
            for (ProcType my : ProcType.values()) {
                if (i == my.value) {
                    result = my;
                    break;
                }
            }
            return result;
        }
    }

    public enum CleanType {
        DAILY_RESET_CLEAN, HANDLED_CLEAN, NEGATIVE_CLEAN, BATT_RESET_CLEAN
    }

    private final SparseArray<UidStat> mUidStateStats = new SparseArray<UidStat>();
    private final SparseArray<UidSippermAhInfo> mUidSippermAhStats = new SparseArray<UidSippermAhInfo>();
    private final List<UidSippermAhInfo> mUidSippermAhList = new ArrayList<UidSippermAhInfo>();

    private BGCAbnInfo mReportObj;
    /**
     * Daily background mAh thresholds for the high, general and low usage buckets.
     */
    private float mBgHighCriteria = 10;
    private float mBgGeneCriteria = 5;
    private float mBgLowCriteria = 3;
    private float mTotalReportingCriteria = -1;
    private float mTopReportingCriteria = -1;
    private float mMidReportingCriteria = -1;
    private float mBgReportingCriteria = 1;
    private int mDetailType = 4;
    private float mBgGMSCriteria = 10;
    private float mBgReliefmAh = 2;
    private boolean mDailyReportEnabled = true;
    private RomType mRomType = RomType.GENERAL;
    private boolean mUnderListOnly = true;

    private static Handler mAmsHanlder;

    private OpSmartPowerControl mOpSmartPowerControl;

    private SensorManager mSensorManager;

    private static int sGMSUid = -1;

    private NetType mNetWorkType = NetType.NOT_SUPPORT;

    private long mLastBudgetResetTimeStamp = 0L;

    private int mStepCounterHandleId = -1;

    public static boolean debugBGC = SystemProperties.getBoolean("persist.sys.bgc_debug", false);

    private List<Integer> genActiveSensorUidsList() {
        String uids;
        List<Integer> activeList = new ArrayList<Integer>();

        // Returns an empty list when no step counter handle is known (-1).
        if (mStepCounterHandleId != -1) {
            uids = mSensorManager.getActiveSensorListByHandle(mStepCounterHandleId);

            if (uids != null && uids.length() > 0) {
                // Only a colon-separated string is parsed, so a string without any ':' yields an
                // empty list. Empty segments, such as the one after a trailing ':', are skipped. A
                // non-numeric segment makes parseInt throw NumberFormatException.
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

    private void updateByFgBgChange(int uid, ProcType type, int uidState,
            MyBatterySipper mySipper) {
        double mAh = mySipper.mCurTotalPowerMah;
        // sGMSUid starts at -1, which matches no uid until it is set.
        boolean isSpecialPkg = (uid == sGMSUid);

        myLog("## Insert " + (isSpecialPkg ? "(S)uid " : "uid ") +
                uid + " " + type + " " + uidState + " " + MyBatteryStatsHelper.makemAh(mAh) + " mAh");

        boolean confirmed = false;
        // A re-confirm entry becomes F if the uid is playing audio, holding a sensor, using
        // network or showing a system alert window; otherwise it becomes B. This must run before
        // the special-package revision below, which only acts on B.
        if (type == ProcType.B_RECONFIRM) {
            boolean isAudioActive = false;
            boolean isSensorActive = false;
            boolean isUsingNetwork = false;
            boolean isAlertWindow = false;
            List<Integer> alertWindowUids = null;

            confirmed = true;

            isAudioActive = isAudioActive(uid);
            isSensorActive = isSensorActive(uid);
            isUsingNetwork = checkTrafficUidLocked(uid, false);
            alertWindowUids = OpWmInjector.getSysAlertWindowUids();
            if (null != alertWindowUids && alertWindowUids.contains(uid)) {
                isAlertWindow = true;
            }

            myLog("#### re-check uid:" + uid + " [Audio: " + isAudioActive +
                    ", Sensor: " + isSensorActive + ", Network: " + isUsingNetwork
                    + ", AlertWindow: " + isAlertWindow + "]");
            if (isAudioActive || isSensorActive || isUsingNetwork || isAlertWindow) {
                type = ProcType.F;
            } else {
                type = ProcType.B;
            }
        }

        if (confirmed) {
            myLog("#### Insert confirmed uid " + uid + " " + type + " " + MyBatteryStatsHelper.makemAh(mAh) + " mAh");
        }

        // The special uid's background use on a PUBLIC network is counted as foreground. Any other
        // network type leaves it as B.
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
        insertToUidSippermAhStats(uid, type, uidState, mySipper);
    }

    private void updateByMySippers(List<MyBatterySipper> mySippers) {
        if (mySippers != null) {
            int uid = -1;
            boolean isSpecialPkg = false;
            // Active sensor and alert window uids are fetched once per batch rather than once per
            // sipper.
            List<Integer> activeSensorUids = genActiveSensorUidsList();
            List<Integer> alertWindowUids = OpWmInjector.getSysAlertWindowUids();

            for (int i = 0; i < mySippers.size(); i++) {
                MyBatterySipper oneMySipper = mySippers.get(i);
                if (oneMySipper.drainType == BatterySipper.DrainType.APP) {
                    uid = oneMySipper.getUid();

                    UidStat stat = mUidStateStats.get(uid);
                    // Only uids with a tracked state, or system uids below FIRST_APPLICATION_UID,
                    // are recorded. A system uid without state counts as foreground; an app uid
                    // without state is logged and skipped.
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
                                // Sensor state comes from the list built once before the loop, so
                                // every uid in one batch is checked against the same snapshot.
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

    private void convertUidSippermAhStatsToList() {
        // Only app uids at or above FIRST_APPLICATION_UID are listed. The list is rebuilt from
        // scratch on each call and sorted by daily background mAh, highest first.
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

    private void resetAllBudget() {
        myLog("## RESET " + "resetAllBudget" + " RESET ##");
        synchronized (mUidSippermAhStats) {
            for (int i = 0; i < mUidSippermAhStats.size(); i++) {
                UidSippermAhInfo oneInfo = mUidSippermAhStats.valueAt(i);
                oneInfo.cleanUp(CleanType.DAILY_RESET_CLEAN);
            }
        }
        // elapsedRealtime keeps counting through deep sleep, so the reset time stays comparable
        // across suspend.
        mLastBudgetResetTimeStamp = SystemClock.elapsedRealtime();
    }

    private void resetBudgetByUids(List<Integer> killedUids) {
        myLog("## RESET " + "resetBudgetByUids" + " RESET ##" + ", killedUids=" + killedUids);
        MyBatterySipper myBs;

        // A null or empty list does nothing. Uids without existing info are skipped.
        if (killedUids != null && killedUids.size() > 0) {
            synchronized (mUidSippermAhStats) {
                for (int i = 0; i < killedUids.size(); i++) {
                    UidSippermAhInfo killedInfo = mUidSippermAhStats.get(killedUids.get(i));

                    // There is existed killedInfo
                    if (killedInfo != null) {
                        // The handled usage is recorded before the budget is wiped, so the final
                        // reading is not lost. If no sipper can be built for the uid, its budget
                        // is left untouched.
                        myBs = genMyBatterySipper(killedUids.get(i));
                        if (myBs != null) {
                            updateByAbnHandled(killedUids.get(i), myBs);
                            myLog("## RESET " + "resetBudgetByUids" + " RESET ##" +
                                    ", reset budget of uid:" + killedInfo.getUid());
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
     * Each comparator passes b before a, so sorting puts the largest value first.
     */
    Comparator<UidSippermAhInfo> mAhcptorBg = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDayOfBgmAh(), a.getDayOfBgmAh());
        }
    };

    Comparator<UidSippermAhInfo> mAhcptorTop = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDayOfTopmAh(), a.getDayOfTopmAh());
        }
    };

    Comparator<UidSippermAhInfo> mAhcptorAccBg = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDailyAccmAh(MySipperType.B),
                    a.getDailyAccmAh(MySipperType.B));
        }
    };

    Comparator<UidSippermAhInfo> mAhcptorAccTop = new Comparator<UidSippermAhInfo>() {
        @Override
        public int compare(UidSippermAhInfo a, UidSippermAhInfo b) {
            return Double.compare(b.getDailyAccmAh(MySipperType.T),
                    a.getDailyAccmAh(MySipperType.T));
        }
    };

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

    private void checkAbnBgmAh() {
        myLog("======checkAbnBgmAh======");

        long startTime = SystemClock.uptimeMillis();

        dumpCriteria();

        // mReportObj is reused on every run and handed to the handler by reference. Cleaning it
        // here keeps entries from the previous run out of this report.
        mReportObj.cleanUp();

        String pkgName;
        boolean ifNotoriousAbn;
        boolean ifNeedReliefBudget;
        boolean ifSpecialPkg;
        OptType optType;
        float criteria;
        AppBucketRanking gRanking;

        ArrayList<String> highUsedPkgList = OpRestartProcessManagerInjector
                .doGetHighUsedPackageList(false);
        ArrayList<String> generalUsedPkgList = OpRestartProcessManagerInjector
                .doGetGeneralUsedPackageList(false);
        ArrayList<String> lowUsedPkgList = OpRestartProcessManagerInjector
                .doGetLowUsedPackageList(false);

        myLog("@@@@[get usage] in " + (SystemClock.uptimeMillis() - startTime) + " ms");
        // The timer restarts so the closing log measures only the list building and evaluation,
        // not the usage fetch above.
        startTime = SystemClock.uptimeMillis();

        convertUidSippermAhStatsToList();

        if (debugBGC) {
            dumpUidSippermAhList();
        }

        List<Integer> notOptAppIdList = new ArrayList();
        List<Integer> optAppIdList = new ArrayList();

        // When the feature is unsupported or the smart power service cannot be found, both lists
        // stay empty and every app gets OptType.S. The service is looked up again on each run
        // until found, then cached.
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

            // The not-optimize list is checked first, so an app id present in both lists gets N.
            // Matching uses the app id, so one setting covers the same app in every user.
            if (notOptAppIdList.contains(UserHandle.getAppId(oneInfo.mUid))) {
                oneInfo.setOptType(OptType.N);
            } else if (optAppIdList.contains(UserHandle.getAppId(oneInfo.mUid))) {
                oneInfo.setOptType(OptType.O);
            } else {
                oneInfo.setOptType(OptType.S);
            }

            // An app found in several usage lists takes the first match: high before general
            // before low.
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
            // A force-optimized app is always held to the low-used threshold, even when its bucket
            // is HIGH or GENERAL. gRanking keeps the real bucket. If the app is in no bucket,
            // criteria leaves 999f, so it takes the bucket path with UNKNOWN ranking.
            if (optType == OptType.O) {
                myLog("Forced lock down uid " + oneInfo.getUid()
                        + ", pkg " + pkgName + " to Low-Used criteria due to Optimizated");
                criteria = mBgLowCriteria;
            }

            boolean ifNeedFeedback = false;

            float relief = 0;

            // 999f means the package sits in no usage bucket and no forced criteria applied. Such
            // a uid is judged only if it is the special package, against mBgGMSCriteria; otherwise
            // it is skipped.
            if (criteria != 999f) {
                oneInfo.updateBucketRanking(gRanking);

                // Relief raises the bar instead of lowering usage. With low criteria 3 and relief
                // 2, a daily background use of 4.5 mAh gives 4.5 - 2 = 2.5, which does not exceed
                // 3, so nothing is reported. The report carries criteria + relief = 5 as the
                // threshold applied.
                if (ifNeedReliefBudget) {
                    relief = mBgReliefmAh;
                    if (oneInfo.getDayOfBgmAh() - relief > criteria) {
                        ifNeedFeedback = true;
                    }
                } else if (oneInfo.getDayOfBgmAh() > criteria)
                    ifNeedFeedback = true;
            } else if (ifSpecialPkg) {
                if (oneInfo.getDayOfBgmAh() > mBgGMSCriteria) {
                    ifNeedFeedback = true;
                    // A special package over its threshold is treated as notorious and gets no
                    // relief. Only these locals change, not the stored info.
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
        Message msg = mAmsHanlder.obtainMessage(66004, 0, 0,
                mReportObj);
        mAmsHanlder.sendMessage(msg);

        myLog("@@@@[checkAbnBgmAh] in " + (SystemClock.uptimeMillis() - startTime) + " ms");
    }

    public static enum MySipperType {
        T, M, B
    }

    public static enum AppBucketRanking {
        UNKNOWN("U"), HIGH("H"), GENERAL("G"), LOW("L");

        private String mType;

        AppBucketRanking(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

    public static enum OptType {
        S("SMART"), N("FORCE_NOT_OPT"), O("FORCE_OPT");

        private String text;

        OptType(String text) {
            this.text = text;
        }

        /**
         * Matching is by substring, so any text containing a constant's label selects it. Null
         * text or no match returns null.
         */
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

    public static enum MyDrainType {
        UNKNOWN, CPU, WAKELOCK, MOBILERADIO, WIFI, BLUETOOTH, GPS, SENSOR, CAMERA, FLASHLIGHT, MEDIA
    }
}
