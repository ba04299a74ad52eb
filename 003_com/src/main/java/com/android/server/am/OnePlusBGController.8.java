package com.android.server.am;
import android.app.ActivityManager;
import android.os.SystemProperties;
import com.android.internal.os.MyBatteryStatsHelper;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-app daily power accounting, split into top, mid and background time.
 */
public class OnePlusBGController {

    private static final boolean DEBUG_KEEP = SystemProperties.getBoolean("persist.sys.bgc.keep", false);
    private static boolean debugPwrCtlDetail = SystemProperties.getBoolean("persist.sys.bgc.detail", false);
    private static IHighPowerDetector.BGCOrderType debugOrderType = IHighPowerDetector.BGCOrderType.BG;

    private static int sGMSUid = -1;

    public enum CleanType
    {
        DAILY_RESET_CLEAN,
        HANDLED_CLEAN,
        NEGATIVE_CLEAN,
        BATT_RESET_CLEAN,
    }
    /**
     * toString gives the single-letter code used in dumps and in the JSON output.
     */
    public enum AppBucketRanking {
        UNKNOWN("U"),
        HIGH("H"),
        GENERAL("G"),
        LOW("L");

        private String mType;

        AppBucketRanking(String type) { mType = type; }

        @Override
        public String toString() { return mType; }
    }

    public enum ProcType {
        B(0), F(1) , B_RECONFIRM(2);

        private int value;

        ProcType(int value) { this.value = value; }

        /**
         * Returns null for a value that has no constant.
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

    public enum MySipperType {
        T,
        M,
        B,
    }

    public enum OptType {
        S("SMART"),
        N("FORCE_NOT_OPT"),
        O("FORCE_OPT"),;

        private String text;

        private OptType(String text) { this.text = text; }

        /**
         * The first constant whose text is contained in the argument wins, checked in declaration
         * order. Null or unmatched text gives null.
         */
        public static OptType fromString(String text) {
            if (null != text) {
                for (OptType type : OptType.values()) {
                    if (text.contains(type.text)) {
                        return type;
                    }
                }
            }

            return null;
        }
    }


    /**
     * a simple encapsulation of every APP who has BG records for one day.
     */
    public static class UidSippermAhInfo {

        public int mUid;

        public String mPkgName;

        public int mVersionCode;

        private ProcType mCurType;

        // init: in constructor / update: in insert / clear: in cleanUp

        private List<MAhRecord> mRecordList; // buff, used for array list

        public AppBucketRanking mBucketRanking = AppBucketRanking.UNKNOWN;

        private boolean mNeedReliefBudget = false;

        /** record day of accumulated mAh for topApp / backGround / foreGround components */
        private double mDayOfTopmAh;

        private double mDayOfMidmAh;

        private double mDayOfBgmAh;

        public MyBatterySipper mDayOfTopSipper;

        public MyBatterySipper mDayOfMidSipper;

        public MyBatterySipper mDayOfBgSipper;

        public long mLatestInsertedRunningStamp = 0;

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
         * A sample with negative or NaN mAh is not recorded. The list then starts empty and
         * mCurType stays null until the first accepted insert.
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

            // -1 means the special uid is unset, so no app is marked special.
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

        /**
         * The same sum as the three getters, read under one lock so the parts are consistent.
         */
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

        /**
         * Sums the sipper accumulations, which are separate from the mAh fields above and are
         * reset on a different schedule.
         */
        public double getTotalDailyAccmAh() {

            synchronized (this) {

                return mDayOfTopSipper.mAccTotalPowerMah + mDayOfMidSipper.mAccTotalPowerMah + mDayOfBgSipper.mAccTotalPowerMah;
            }
        }

        public int getAbnHandledCount() {

            return mDayOfAbnHandledCount;
        }

        public void addAbnHandledCount() {

            mDayOfAbnHandledCount++;
        }

        public boolean ifNotoriousAbn() {

            /* handled as abnormal at least twice today */
            return (mDayOfAbnHandledCount >= 2);
        }

        /**
         * Relief is granted only if the app was already handled abnormally at least twice today
         * when it came to the foreground. It stays set until the daily reset.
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
         * Each call closes the interval since the previous record and charges its mAh growth to a
         * daily bucket. Which bucket depends on the previous record's state and whether the type
         * changed. The new sample then becomes the only baseline, unless DEBUG_KEEP holds the
         * history.
         */
        public void insert(ProcType type, int uidState, MyBatterySipper mySipper) {

            double mAh = mySipper.mCurTotalPowerMah;

            synchronized (this) {
                // Written as a negated comparison so that NaN is rejected as well as negative
                // readings; such a sample changes nothing.
                if (!(mAh >= 0D)) return;

                if (mRecordList.size() > 0) {

                    MAhRecord preRecord = mRecordList.get(mRecordList.size() - 1);

                    // The record is still stored. On a type change a B_RECONFIRM sample charges
                    // nothing, because only B and F are handled there. With an unchanged type it
                    // is charged like a foreground sample.
                    if (type == ProcType.B_RECONFIRM) {

                        myLog("oops!! why insert type with ProcType.B_RECONFIRM");
                    }

                    if (null != preRecord) {

                        /* change proc type, flush the total to new category */
                        if (preRecord.mType != type) {


                            // mCurTotalPowerMah is cumulative, so only the growth since the
                            // previous sample is charged. Example: previous 12.5 and current 15.0
                            // add 2.5 mAh.
                            double diff = mAh - preRecord.mCurTotalPowerMah;

                            // A drop in the cumulative reading leaves no usable baseline. The list
                            // is emptied, the daily totals are kept, and the sample appended below
                            // starts a new interval.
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
                                // Moving to F closes a background interval. Audio playback in the
                                // background is counted as mid rather than bg.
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
                            // Same type as before: B growth is background, anything else goes to
                            // top or mid by the previous record's state.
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

                    // Clearing before the append below leaves exactly one record, the new
                    // baseline. With DEBUG_KEEP the list grows, but the last element is still the
                    // newest sample.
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

                    // A daily reset also clears the abnormal count, the relief flag and the
                    // accumulated sipper parts. It then falls through to clear the mAh totals.
                    case DAILY_RESET_CLEAN:

                        mDayOfAbnHandledCount   = 0;

                        mNeedReliefBudget = false;

                        mDayOfTopSipper.resetAccPart();

                        mDayOfMidSipper.resetAccPart();

                        mDayOfBgSipper.resetAccPart();

                        // falls through to also clear the daily mAh totals

                    case HANDLED_CLEAN:

                        // A lone record is kept as the baseline for the next insert. When more
                        // have built up, all of them are removed.
                        if (mRecordList.size() > 1) {

                            mRecordList.subList(0, mRecordList.size()).clear();
                        }

                        mDayOfMidmAh = 0L;

                        mDayOfBgmAh = 0L;

                        mDayOfTopmAh = 0L;

                        break;

                    // Only the records are dropped; today's totals stay.
                    case NEGATIVE_CLEAN:
                        mRecordList.clear();
                        break;

                    // The last record is kept but reset, and only the current parts of the sippers
                    // are reset. Accumulated daily values survive a battery reset.
                    case BATT_RESET_CLEAN:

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

        @Override
        public String toString() {
            // Percentages use the raw daily mAh fields, not the sipper accumulations. A zero sum
            // prints 0 % for all three.
            double sumUp = mDayOfTopmAh + mDayOfBgmAh + mDayOfMidmAh;

            float topPercentage = 0f;
            float midPercentage = 0f;
            float bgPercentage = 0f;
            if (sumUp != 0) {
                topPercentage = (float) (mDayOfTopmAh * 1.0 / sumUp * 100.0);
                // Rounds to three decimals, e.g. 12.34567 becomes 12.346.
                BigDecimal b = new BigDecimal(topPercentage);
                topPercentage = b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

                midPercentage = (float) (mDayOfMidmAh * 1.0 / sumUp * 100.0);
                b = new BigDecimal(midPercentage);
                midPercentage = b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

                bgPercentage = (float) (mDayOfBgmAh * 1.0 / sumUp * 100.0);
                b = new BigDecimal(bgPercentage);
                bgPercentage = b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            // The per-sipper breakdown is added only in detail mode or for the ACC_TOP and ACC_BG
            // orderings.
            String detailFgBgStr = "";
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
         * Builds one flat JSON object whose values are all quoted strings. detailFlag bits add
         * per-component fields for the top, mid and bg sippers.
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
            // This field is always false.
            sb.append("\",\"fs\":\""); sb.append(false);
            sb.append("\",\"ot\":\""); sb.append(getOptType().toString());
            sb.append("\",\"dz\":\""); sb.append(dozePolicy);

            // top
            sb.append("\",\"Tta\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccTotalPowerMah));
            // The average stays 0 when the computed running time is zero, so there is no division
            // by zero.
            double topAvgCurrent = 0.0;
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
                sb.append("\",\"Trn\":\""); sb.append((mDayOfTopSipper.mAccTotalRunningTime + 500) / 1000);
                sb.append("\",\"Tcu\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfTopSipper.mAccCpuPowerMah));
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
                sb.append("\",\"Mcu\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfMidSipper.mAccCpuPowerMah));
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
                sb.append("\",\"Bcu\":\""); sb.append(MyBatteryStatsHelper.makemAh(mDayOfBgSipper.mAccCpuPowerMah));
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


}
