package com.android.server.am;
import android.content.Context;
import android.os.BatteryStats;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.OpFeatures;
import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.MyBatteryStatsHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OnePlusBGController {

    /* [Profile] */
    public static boolean debugBGC = SystemProperties.getBoolean("persist.sys.bgc_debug", false);

    /**
     * Static, so every instance shares this single context.
     */
    private static Context mContext;


    /**
     * Process type of a mAh record
     */
    public enum ProcType  {
        B(0),       /* B-Proc: the uid candidate */
        F(1),       /* F-Proc: Foreground proc */
        B_RECONFIRM(2); /* B-Proc: match for re-confirm */

        private int value;

        ProcType(int v) {
            this.value = v;
        }

        static ProcType fromValue(int value) {
            for(ProcType my : ProcType.values()) {
                if(my.value == value)
                    return my;
            }
            // Returns null for any value with no constant, for example 3.
            return null;
        }
    }
    ;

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

        /**
         * Copies the sipper's current primitive values, so later changes to mbs do not reach this
         * record.
         */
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
         * Zeroes the timestamp, running time and power values but keeps mType and mUidState.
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

    /**
     * SnapShot Type
     */
    public enum SnapshotType {
        INIT_OBSERVE,
        ONESHOT,
        CALCULATE,
        REPORT_SHOT,
    }

    /**
     * Flag for flushed
     */
    private boolean mIsFlushed = false;




    /**
     * Helper for pulling the battery usage list.
     */
    private MyBatteryStatsHelper mMyBatteryStatsHelper;

    /**
     * List of battery sippers taken by the latest snapshot.
     */
   List<MyBatterySipper> mMySippersOfOneShot;

    /**
     * For enable/disable the daily report
     */
    private boolean mDailyReportEnabled = true;

    /**
     * Reference to BatteryStatsService.
     */
    private BatteryStatsService mBatteryStatsService;

    /***
     * Here's for SnapShot loading
     */
    public final class SnapShot implements Runnable {
        private SnapshotType mSnapShotType;
        private boolean mForQuickDebug = false;

        public SnapShot(SnapshotType type) {
            mSnapShotType = type;
        }

        /**
         * The one-argument constructor leaves mForQuickDebug false. Only REPORT_SHOT passes it on,
         * to dailyReporting.
         */
        public SnapShot(SnapshotType type, boolean forQuickDebug) {
            mSnapShotType = type;
            mForQuickDebug = forQuickDebug;
        }

        @Override
        public void run() {
            // Without the service nothing can be read, so every snapshot type returns here,
            // INIT_OBSERVE included.
            if (mBatteryStatsService == null) {
                myLog("mBatteryStatsService == null");
                return;
            }
            // uptimeMillis stops during deep sleep, so the logged durations count only awake time.
            final long startTime = SystemClock.uptimeMillis();
            switch (mSnapShotType) {
                case INIT_OBSERVE:
                    myLog("======INIT_OBSERVE======");

                    if (OpFeatures.isSupport(new int[]{117}))
                        initGMSUid();
                    initObservingUid();

                    myLog("@@@@[START] Init-Observing in " + (SystemClock.uptimeMillis() - startTime) + " ms");
                    return;

                case CALCULATE:
                    myLog("======CALCULATE======");

                    // Calculation runs only after a shot has set mIsFlushed. Because the flag is
                    // cleared below on every pass, a second CALCULATE with no new shot in between
                    // skips the check.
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
                    // ONESHOT falls through into this case, so the type is tested again before
                    // logging.
                    if (mSnapShotType == SnapshotType.REPORT_SHOT)
                        myLog("======REPORT_SHOT======");
                    // Flush the current gathering battery statistics.
                    BatteryStatsServiceInjector.flushExternal();

                    final BatteryStatsImpl stats = mBatteryStatsService.getActiveStatistics();
                    // elapsedRealtime is in milliseconds, so this gives microseconds: 12,345 ms
                    // becomes 12,345,000. It includes time spent in deep sleep.
                    final long rawRealTime = SystemClock.elapsedRealtime() * 1000;

                    // The stats lock is held while the helper builds and refreshes, so the
                    // counters stay still during the read. Sorting and updating run after the lock
                    // is released.
                    synchronized (stats) {
                        mMyBatteryStatsHelper.create(stats);
                        mMyBatteryStatsHelper.refreshStats(BatteryStats.STATS_SINCE_CHARGED, -1);

                        if (stats != null) {

                            final List<BatterySipper> sippers = mMyBatteryStatsHelper.getUsageList();

                            // A fresh list replaces the previous shot's list rather than clearing
                            // it, sized to the usage list.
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

                    if(mSnapShotType == SnapshotType.REPORT_SHOT) {
                        // The report is produced before resetAllBudget runs. Swapping the two
                        // calls would hand dailyReporting the state after the reset.
                        dailyReporting(mDailyReportEnabled, mForQuickDebug);
                        resetAllBudget();

                    } else if(mSnapShotType == SnapshotType.ONESHOT) {
                        // ONESHOT chains straight into CALCULATE, which sees mIsFlushed already
                        // set to true above.
                        snapShot(SnapshotType.CALCULATE);
                    }

                    return;
                default:
                    return;
            }
        }
    }

    private void  dumpBatterySipper(final String TAG, final List<BatterySipper> sippers, final boolean bfilter) {
        if (sippers != null && sippers.size() > 0) {
            myLog("[" + TAG + "] sippers size=" + sippers.size());
            double sum = 0;
            int count = 0;
            for (int i = 0; i < sippers.size(); i++) {
                BatterySipper bs = sippers.get(i);
                sum += bs.totalPowerMah;
                // When bfilter is true, only the first 10 entries are logged, but sum and count
                // still cover every entry.
                if (!bfilter || (bfilter && count < 10))
                    genStrBatterySipper(TAG, bs);
                count++;
            }
            myLog("[" + TAG + "], accumulated sum-up of " + count + " totalPowerMah=" + sum);
        } else {
            myLog("sippers == null or sippers.size() == 0");
        }
    }

    private void  dumpMyBatterySipper(final String TAG, final List<MyBatterySipper> mySippers, final boolean bfilter) {
        if (mySippers != null && mySippers.size() > 0) {
            myLog("[" + TAG + "] mySippers size=" + mySippers.size());
            double sum = 0;
            int count = 0;
            for (int i = 0; i < mySippers.size(); i++) {
                MyBatterySipper bs = mySippers.get(i);
                // This sums the accumulated mAccTotalPowerMah, not the per-shot mCurTotalPowerMah
                // used for sorting.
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
            // Arguments are swapped so larger mCurTotalPowerMah sorts first. With lhs=2.0 and
            // rhs=5.0, Double.compare(5.0, 2.0) is 1, so 5.0 goes ahead. Double.compare ranks NaN
            // above every number, so a NaN entry lands at the head.
            return Double.compare(rhs.mCurTotalPowerMah, lhs.mCurTotalPowerMah);
        }

    };

    /**
     * Utlity to gen DUMP format string of BatterySipper
     */
    private String genStrBatterySipper(final String TAG, final BatterySipper bs) {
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
