package com.android.server.wm;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import java.util.ArrayList;

/**
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dump"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "calculate"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "persist"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "report" --ez immediately false
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "calculatePower"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "generatePowerConsumptionData"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "generateSortListAndSystemList"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dumpBaseEventList"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "calculateKernelWakeLocks"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "simulateAlarmTriggering"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "generateCapacityData"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dumpPkgStatInfo" --es pkg "com.a.b"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "dumpCapicityConfig"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "DEBUG_SPEW_ON"
 * $ adb shell am broadcast -a com.ixlalor.intent.OPCS_DEBUG --es code "DEBUG_SPEW_OFF"
 */
public class OpPowerConsumpStats implements IOpPowerConsumpStats {

    public enum PersistType {LOCAL_FOLDER, HISTORY_FOLDER}

    final private static String TAG = "OPCS";
    final private static String VERSION = "19053001";

    private WatchTimer mScreenOnWatchTimer;
    private boolean mCapacityReportEnabled = true;
    private boolean mDisableMDMReporting = false;

    final private static String DUMP_PKG_STAT_INFO = "dumpPkgStatInfo";
    final private static String DUMP_CAPICITY_CONFIG = "dumpCapicityConfig";
    final private static String PKG = "pkg";

    // Timer event list
    private SparseArray<BaseRecordPoint> mBaseEventList = new SparseArray<>();

    private static boolean sENABLE = true;
    // interval value to adjust report time
    private static int randomInterval = 360;
    // 3AM
    private static long reportTimePoint = 10800000L;
    // period for calculate data
    private static long calculateIntervalThreshold = 1000 * 60 * 60 * 2L;
    // 1 minute
    private static long bootDelayTime = 1000 * 60 * 1L;
    private static boolean sDEBUGSPEW = false;

    private final static int MSG_SIMULATE_ALARM_TRIGGERING = 7;

    private final static int MSG_REPORT_DATA = 19;

    private Handler mConsumptionDetectorHandler = null;
    private StatisticalData mStatisticalData = null;

    private volatile boolean mScreenState = true;
    private boolean mPlugState = false;

    private boolean mIdleState = false;

    private int mPowerLevel = -1;

    ArrayList<DozeFragment> mDozeFragment = new ArrayList();
    ArrayList<ChargeFragment> mChargeFragment = new ArrayList();

    // record err events happen
    ArrayList<String> mErrList = new ArrayList();

    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!sENABLE) {
                Slog.d(TAG, "# mDebugReceiver # onReceive # sENABLE false, return");
                return;
            }

            if (intent == null) {
                Slog.d(TAG, "# mDebugReceiver # onReceive # intent is null, return");
                return;
            }

            String action = intent.getAction();
            Slog.d(TAG, "# mDebugReceiver # onReceive # action=" + action);

            if ("com.ixlalor.intent.OPCS_DEBUG".equals(action)) {

                String code = intent.getStringExtra("code");
                Slog.d(TAG, "# mGeneralReceiver # onReceive # code = " + code);


                if (DUMP_PKG_STAT_INFO.equals(code)) {
                    String strPkg = intent.getStringExtra(PKG);
                    dumpPkgStatInfo(strPkg);
                } else if (DUMP_CAPICITY_CONFIG.equals(code)) {
                    Slog.i(TAG, "=== Capacity ===");
                    Slog.i(TAG, "mCapacityReportEnabled: " + mCapacityReportEnabled);
                }

                if (!isBaseTimerInited()) {
                    myLog("BaseTimer not yet timing, return");
                    return;
                }

                if ("dump".equals(code)) {
                    dumpInfo();
                    dumpState();
                } else if ("persist".equals(code)) {

                    StatisticalData data = handleCalculate("cmd persist");
                    if (data == null) {
                        Slog.d(TAG, "# mGeneralReceiver # onReceive # persist # data is null, return");
                        return;
                    }

                    String orderStr = intent.getStringExtra("orderby");
                    OrderType orderType = OrderType.fromString(orderStr);
                    myLog("persist order by " + orderType);

                    persistToFile(data,
                            OpPowerConsumpStats.PersistType.LOCAL_FOLDER,
                            orderType != null ? orderType : OrderType.BY_DROP);
                } else if ("calculate".equals(code)) {
                    handleCalculate("cmd calculate");
                } else if ("report".equals(code)) {
                    if (!mDisableMDMReporting) {
                        boolean immediately = intent.getBooleanExtra("immediately", true);
                        if (OpFeatures.isSupport(new int[]{80})) {
                            if (mConsumptionDetectorHandler.hasMessages(MSG_REPORT_DATA)) {
                                mConsumptionDetectorHandler.removeMessages(MSG_REPORT_DATA);
                            }
                            Message msg = mConsumptionDetectorHandler.obtainMessage(MSG_REPORT_DATA, immediately);
                            mConsumptionDetectorHandler.sendMessage(msg);
                        } else {
                            notifyBGCMDMReady(new StringBuilder(), false);
                        }
                    } else {
                        Slog.d(TAG, "Under Q testing mode, skip react to simulated 03:00AM ACTION_REPORT event.");
                    }
                } else if ("calculatePower".equals(code)) {
                    handleBatteryStatsRelated("cmd_calculatePower");
                } else if ("generatePowerConsumptionData".equals(code)) {
                    generatePowerConsumptionData();
                } else if ("generateSortListAndSystemList".equals(code)) {
                    generateSortListAndSystemList(handleCalculate("cmd generateSortListAndSystemList"));
                } else if ("dumpBaseEventList".equals(code)) {
                    dumpBaseEventList();
                } else if ("calculateKernelWakeLocks".equals(code)) {
                    calculateKernelWakeLocks("calculateKernelWakeLocks");
                } else if ("simulateAlarmTriggering".equals(code)) {
                    if (mConsumptionDetectorHandler.hasMessages(MSG_SIMULATE_ALARM_TRIGGERING)) {
                        mConsumptionDetectorHandler.removeMessages(MSG_SIMULATE_ALARM_TRIGGERING);
                    }
                    mConsumptionDetectorHandler.sendEmptyMessage(MSG_SIMULATE_ALARM_TRIGGERING);
                } else if ("generateCapacityData".equals(code)) {
                    generateCapacityData();
                } else if ("DEBUG_SPEW_ON".equals(code)) {
                    myLog("Turn on DEBUG_SPEW");
                    sDEBUGSPEW = true;
                } else if ("DEBUG_SPEW_OFF".equals(code)) {
                    myLog("Turn off DEBUG_SPEW");
                    sDEBUGSPEW = false;
                }
            }
        }
    };

    /**************************Dump Info************************************/

    /**
     * Dump current version information.
     */
    private void dumpInfo() {
        Slog.d(TAG, "# dump # VERSION # " + VERSION);
    }

    /**
     * Dump internal state for debugging.
     */
    private void dumpState() {

        if (OpFeatures.isSupport(new int[]{81})) {
            mScreenOnWatchTimer.dumpInfo();
        }

        Slog.d(TAG, "# dump # mScreenState # " + mScreenState);
        Slog.d(TAG, "# dump # mPlugState # " + mPlugState);
        Slog.d(TAG, "# dump # mIdleState # " + mIdleState);
        Slog.d(TAG, "# dump # mPowerLevel # " + mPowerLevel);
        Slog.d(TAG, "# dump # sENABLE # " + sENABLE);
        Slog.d(TAG, "# dump # randomInterval # " + randomInterval);
        Slog.d(TAG, "# dump # reportTimePoint # " + reportTimePoint);
        Slog.d(TAG, "# dump # calculateIntervalThreshold # " + calculateIntervalThreshold);
        Slog.d(TAG, "# dump # bootDelayTime # " + bootDelayTime);

        if (mStatisticalData != null) {
            // time to report
            long shouldReportTime = calculateReportTime(mStatisticalData.realStartTime);
            // remaining time before report
            long timeLeft = shouldReportTime - System.currentTimeMillis();
            Slog.d(TAG, "# dump # timeLeft # " + timeLeft + " |format-minute:" + (timeLeft / 1000 / 60));
            mStatisticalData.dump("dumpState()");
        }

        Slog.d(TAG, "# dump # mDozeFragment # size:" + mDozeFragment.size());
        int index = 0;
        for (DozeFragment dozeFragment : mDozeFragment) {
            Slog.d(TAG, "# dump # mDozeFragment # i:" + index + " # " + dozeFragment.toString());
            index++;
        }

        Slog.d(TAG, "# dump # mChargeFragment # size:" + mChargeFragment.size());
        index = 0;
        for (ChargeFragment chargeFragment : mChargeFragment) {
            Slog.d(TAG, "# dump # mChargeFragment # i:" + index + " # " + chargeFragment.toString());
            index++;
        }

        Slog.d(TAG, "# dump # mErrList # size:" + mErrList.size());
        index = 0;
        for (String err : mErrList) {
            Slog.d(TAG, "# dump # mErrList # i:" + index + " # " + err);
            index++;
        }
    }

    private void dumpBaseEventList() {
        Slog.d(TAG, "# dump # dumpBaseEventList # begin #");
        BaseRecordPoint b = null;
        for (int i = 0; i < mBaseEventList.size(); i++) {
            b = mBaseEventList.valueAt(i);
            if (b != null) {
                Slog.d(TAG, "# dump # mBaseEventList # i:" + i + " |b:" + b);
            }
        }
        Slog.d(TAG, "# dump # dumpBaseEventList # end #");
    }
}
