package com.android.server.am;
import android.content.pm.PackageManager;
import com.android.internal.os.BatterySipper;
import com.android.internal.os.MyBatteryStatsHelper;
import com.android.server.power.OnePlusStandbyAnalyzer;
import java.util.ArrayList;
import java.util.List;

public class OnePlusBGController {

    private static PackageManager mPackageManager = null;

    /**
     * Splits milliseconds into whole seconds plus a millisecond remainder, e.g. 90061001 gives "1d
     * 1h 1m 1s 1ms ".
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
     * Appends each unit once a larger unit is non-zero, so 86400 gives "1d 0h 0m 0s " and 61 gives
     * "1m 1s ". Zero seconds appends nothing.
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
        // This is true whenever the total is non-zero, so seconds always print then, even as "0s
        // ".
        if ((seconds != 0L) || (used != 0L)) {
            out.append(seconds - used);
            out.append("s ");
        }
    }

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

        public MyBatterySipper(MySipperType sipperType) {
            // Every Cur and Acc field starts at zero. The base total power is zero too.
            super(BatterySipper.DrainType.APP, null, 0.0D);
            this.mMySipperType = sipperType;
        }

        public MyBatterySipper(BatterySipper bs, long systemTime, int which) {
            // The base total is taken from the source as is. mCurTotalPowerMah is rebuilt from the
            // twelve components below, so the two can differ.
            super(bs.drainType, null, bs.totalPowerMah);

            // Without a uid object the running time stays zero and no MyUid is attached.
            if (bs.uidObj != null) {
                this.mCurTotalRunningTime = bs.uidObj.getUidTotalRunningTimer
                        ().getTotalTimeLocked(systemTime, which);
                this.uidObj = new OnePlusStandbyAnalyzer.MyUid(bs.getUid());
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
         * Adds the change from the earlier snapshot in mAhRecord to the current one in curOne. A
         * current value below the recorded one lowers the accumulated value, because nothing
         * clamps the difference.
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
            // The accumulated total is re-summed from the components, not built from a difference
            // of totals.
            sumAccPower();
        }

        /**
         * Clears only the accumulated half. The Cur fields, uidObj and the base class fields are
         * left as they are.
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
         * Clears only the current half. The accumulated values are kept.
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
         * Must run after any Cur component changes, or mCurTotalPowerMah goes stale.
         */
        private double sumCurPower() {
            this.mCurTotalPowerMah = this.mCurUsagePowerMah + this.mCurWifiPowerMah
                    + this.mCurGpsPowerMah + this.mCurCpuPowerMah + this.mCurSensorPowerMah
                    + this.mCurMobileRadioPowerMah + this.mCurWakeLockPowerMah
                    + this.mCurCameraPowerMah + this.mCurFlashlightPowerMah
                    + this.mCurBluetoothPowerMah + this.mCurAudioPowerMah + this.mCurVideoPowerMah;
            return this.mCurTotalPowerMah;
        }

        /**
         * Must run after any Acc component changes, or mAccTotalPowerMah goes stale.
         */
        private double sumAccPower() {
            this.mAccTotalPowerMah = this.mAccUsagePowerMah + this.mAccWifiPowerMah
                    + this.mAccGpsPowerMah + this.mAccCpuPowerMah + this.mAccSensorPowerMah
                    + this.mAccMobileRadioPowerMah + this.mAccWakeLockPowerMah
                    + this.mAccCameraPowerMah + this.mAccFlashlightPowerMah
                    + this.mAccBluetoothPowerMah + this.mAccAudioPowerMah + this.mAccVideoPowerMah;
            return this.mAccTotalPowerMah;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Total also counts usage, audio and video, which are not listed on their own. Adding
            // 500 before dividing rounds half up for non-negative times, e.g. 1500 becomes 2.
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

    public enum MySipperType {
        T,
        M,
        B
    }

    public enum AppBucketRanking {
        UNKNOWN("U"),
        HIGH("H"),
        GENERAL("G"),
        LOW("L");

        private String mType;
        private AppBucketRanking(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            // Gives only the one-letter code, so name() is needed for the full constant name.
            return mType;
        }
    }

    public enum MyDrainType {
        UNKNOWN,
        CPU,
        WAKELOCK,
        MOBILERADIO,
        WIFI,
        BLUETOOTH,
        GPS,
        SENSOR,
        CAMERA,
        FLASHLIGHT,
        MEDIA;
    }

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
            mRanking = ranking;
            mDrainType = drainType;
            mIsRelief = isRelief;
            mCriteria = criteria;
            mIsSpecialPkg = isSpecialPkg;
            mOptType = optType;
        }
    }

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
            // Computed once here. Later changes to the three parts do not update it.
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
            // Prints as "## UidmAh[uid, pkg], [top, mid, bg, Spe]", or with a bare "]" when the
            // package is not special.
            return "## UidmAh[" + mUid + ", " + mPkgName + "], [" + mDayOfTopmAh
                    + ", " + mDayOfMidmAh + ", " + mDayOfBgmAh
                    + ", " + (mIsSpecialPkg ? "Spe]" : "]");
        }
    }

    public static class BGCAbnInfo {

        private List<UidmAh> mRecordList = new ArrayList<>();

        /**
         * The lock covers only reading the reference. Callers get the live list and must hold its
         * monitor themselves while they iterate.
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
            // The lock is held through all the logging, so insert and cleanUp wait until the dump
            // ends.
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

    public enum PersistType {
        NOT_AVAILABLE,
        LOCAL_FOLDER,
        HISTORY_FOLDER;
    }

    public enum OptType {
        S("SMART"),
        N("FORCE_NOT_OPT"),
        O("FORCE_OPT");

        private String text;

        private OptType(String text) {
            this.text = text;
        }

        // Returns the first type whose text occurs in the given string, or null.
        public static OptType fromString(String text) {
            // Matching is case-sensitive and by substring, so "smart" gives null. When several
            // texts occur, declaration order decides, e.g. "SMART FORCE_OPT" gives S.
            if (text != null) {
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
     * This is an inner class, so each instance needs an enclosing OnePlusBGController.
     */
    class Traffic implements Cloneable  {
        int mUid;
        long mTimeStamp;
        long mTxBytes;
        long mRxBytes;

        public Traffic(int uid, long timeStamp, long txBytes, long rxBytes) {
            mUid = uid;
            mTimeStamp = timeStamp;
            mTxBytes = txBytes;
            mRxBytes = rxBytes;
        }

        public Traffic(int uid) {
            mUid = uid;
            // A timestamp of -1 marks an entry with no sample yet. Both byte counts stay zero.
            mTimeStamp = -1L;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // All fields are primitives, so the shallow copy shares no state with the original.
            Traffic o = (Traffic) super.clone();
            return o;
        }

        @Override
        public String toString() {
            // Received bytes are printed before transmitted bytes, the reverse of the
            // constructor's argument order.
            return "# Traffic [" + mUid + ", " + mTimeStamp
                    + "], [" + mRxBytes + ", " + mTxBytes + "]";
        }
    }
}
