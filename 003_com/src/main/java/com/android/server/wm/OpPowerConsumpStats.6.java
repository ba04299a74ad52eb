package com.android.server.wm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Handler;
import android.util.OpFeatures;
import android.util.Slog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Splits discharge counts, accurate discharge and durations by plug and screen state.
 * handleCalculate returns the stored base in mStatisticalData plus the counters and timers of the
 * running pass.
 */
public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    private static boolean sDEBUG = Build.DEBUG_ONEPLUS;
    private static boolean sDEBUGLOG = false;
    private static boolean sDEBUGVERIFY = false;
    private static OpPowerConsumpStats sInstance = null;
    private AccurateCounter mAccurateCounterScreenOffDischarge = new AccurateCounter("ScreenOffDischarge");
    private AccurateCounter mAccurateCounterScreenOnDischarge = new AccurateCounter("ScreenOnDischarge");
    private AccurateCounter mAccurateCounterTotalDischarge = new AccurateCounter("TotalDischarge");
    private AlarmManager mAlarmManager = null;
    private long mCalculateTimeBegin = 0;
    private long mCalculateTimeEnd = 0;
    private Handler mConsumptionDetectorHandler = null;
    private int mCurrentDozeSeq = 0;
    private int mCurrentPkgSeq = 0;
    private int mCurrentPlugSeq = 0;
    private int mCurrentPowerLevelSeq = 0;
    private int mCurrentScreenSeq = 0;
    private String mCurrentTopPkgName = "";
    private int mCurrentTotalSeq = 0;
    private DozeFragmentTimer mDozeFragmentTimer = new DozeFragmentTimer();
    private KeyguardStatus mKeyguardStatus = KeyguardStatus.UNLOCKED;
    /**
     * -1.0 means no accurate level has been read yet.
     */
    private double mLastAccurateLevel = -1.0d;
    private boolean mNeedConsiderPast = false;
    private boolean mNewVersionFirstReport = false;
    private boolean mPlugState = false;
    private boolean mIdleState = false;
    /**
     * -1 until the first power level arrives. The full-charge check at 250 compares it to 100.
     */
    private int mPowerLevel = -1;
    private OccludedStatus mOccludedStatus = OccludedStatus.NO_OCCLUDED;
    private PendingIntent pi = null;
    private ChargeFragmentTimer mChargeFragmentTimer = new ChargeFragmentTimer();
    private HashMap<String, TimerEntry> mKernelWakeLocks = new HashMap();
    private HashMap<String, TimerEntry> mKernelWakeLocksTempVerify = new HashMap();
    private HashMap<String, TimerEntry> mKernelWakeLocksPast = new HashMap();
    private OpPowerConsumpStatsInjector.ResetParamListener mResetParamListener = null;
    private StatisticalData mStatisticalData = null;
    private StatisticalData mReportData = null;
    private SpecificCounter mSpecificCounterScreenOffDischarge = new SpecificCounter("ScreenOffDischarge");
    private SpecificCounter mSpecificCounterScreenOnDischarge = new SpecificCounter("ScreenOnDischarge");
    private SpecificCounter mSpecificCounterTotalDischarge = new SpecificCounter("TotalDischarge");
    private SpecificTimer mSpecificTimerScreenOffChargeDuration = new SpecificTimer("ScreenOffChargeDuration");
    private SpecificTimer mSpecificTimerScreenOffDischargeDuration = new SpecificTimer("ScreenOffDischargeDuration");
    private SpecificTimer mSpecificTimerScreenOnChargeDuration = new SpecificTimer("ScreenOnChargeDuration");
    private SpecificTimer mSpecificTimerScreenOnDischargeDuration = new SpecificTimer("ScreenOnDischargeDuration");
    private SpecificTimer mSpecificTimerTotalChargeDuration = new SpecificTimer("TotalChargeDuration");
    private SpecificTimer mSpecificTimerTotalDischargeDuration = new SpecificTimer("TotalDischargeDuration");
    private SpecificTimer mSpecificTimerTotalScreenOffDuration = new SpecificTimer("TotalScreenOffDuration");
    private SpecificTimer mSpecificTimerTotalScreenOnDuration = new SpecificTimer("TotalScreenOnDuration");
    /**
     * volatile so that writes from other threads are seen by the handler code.
     */
    private volatile boolean mScreenState = true;
    private WatchTimer mScreenOnWatchTimer;

    public enum PurposeType {
        NORMAL,
        FORCLEAN,
        DUMMY_START,
        DUMMY_STOP
    }

    public enum StatusType {
        BG(0),
        TOP(1);
        
        private int id;

        private StatusType(int id) {
            this.id = id;
        }

        /**
         * Returns null for an id with no matching constant, so callers must handle null.
         */
        public static StatusType fromValue(int id) {
            for (StatusType destvalue : values()) {
                if (destvalue.id == id) {
                    return destvalue;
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

        public static OccludedStatus fromValue(int id) {
            for (OccludedStatus destvalue : values()) {
                if (destvalue.id == id) {
                    return destvalue;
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

        public static KeyguardStatus fromValue(int id) {
            for (KeyguardStatus destvalue : values()) {
                if (destvalue.id == id) {
                    return destvalue;
                }
            }
            return null;
        }
    }

    public enum PersistType {
        LOCAL_FOLDER,
        HISTORY_FOLDER
    }

    /**
     * mPlugState must already hold the new state. False starts the discharge timers and counter,
     * and true starts the charge side and pauses discharge.
     */
    private void handlePlugEvent(int plugPluggedType) {
        if (!mPlugState) {
            mSpecificTimerTotalDischargeDuration.startTiming();
            mAccurateCounterTotalDischarge.startCount();
            mSpecificTimerTotalChargeDuration.pauseTiming();
            mChargeFragmentTimer.stopTiming();
            handlePendingTopStart();
        } else {
            mSpecificTimerTotalDischargeDuration.pauseTiming();
            mAccurateCounterTotalDischarge.stopCount();
            mSpecificTimerTotalChargeDuration.startTiming();
            mChargeFragmentTimer.startTiming(plugPluggedType);
            handleBatteryStatsRelated("handle_plug_event");
            handleSettleCapacityStop();
        }
        // Only the timers for the current screen state are switched here. The other screen state's
        // timers stay as they are, because handleScreenEvent already paused them when the screen
        // changed.
        if (mScreenState && !mPlugState) {
            mSpecificTimerScreenOnDischargeDuration.startTiming();
            mSpecificTimerScreenOnChargeDuration.pauseTiming();
            mAccurateCounterScreenOnDischarge.startCount();
        } else if (mScreenState && mPlugState) {
            mSpecificTimerScreenOnDischargeDuration.pauseTiming();
            mSpecificTimerScreenOnChargeDuration.startTiming();
            mAccurateCounterScreenOnDischarge.stopCount();
        }
        if (!mScreenState && !mPlugState) {
            mSpecificTimerScreenOffDischargeDuration.startTiming();
            mSpecificTimerScreenOffChargeDuration.pauseTiming();
            mAccurateCounterScreenOffDischarge.startCount();
        } else if (!mScreenState && mPlugState) {
            mSpecificTimerScreenOffDischargeDuration.pauseTiming();
            mSpecificTimerScreenOffChargeDuration.startTiming();
            mAccurateCounterScreenOffDischarge.stopCount();
        }
        // Each event handler runs errorCorrectionProcess before makeBaseRecordPoint, and both get
        // the same event tag.
        errorCorrectionProcess("plug");
        makeBaseRecordPoint("plug", getDescriptionByPlugType(plugPluggedType));
    }

    private void handleScreenEvent() {
        // Before the base timer exists, only the top-package and lock-screen state is followed. No
        // timer or counter is touched and no record point is made.
        if (!isBaseTimerInited()) {
            if (mScreenState) {
                if (mKeyguardStatus == KeyguardStatus.LOCKED) {
                    if (mOccludedStatus == OccludedStatus.HAVE_OCCLUDED) {
                        myLog("[Cap] it's time to maunually trigger current top pkg: " + mCurrentTopPkgName + " Topping when ScreenON (before ready)");
                        handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.NORMAL);
                    } else {
                        myLog("[Cap] Manually simulate Dummy Lock Screen Topping when screenON (before ready)");
                        updateDummyLockScreenState(StatusType.TOP);
                    }
                }
            } else {
                updateLockScreenFlag();
                updateDummyLockScreenState(StatusType.BG);
            }
            return;
        }
        if (mScreenState) {
            mSpecificTimerTotalScreenOnDuration.startTiming();
            mSpecificTimerTotalScreenOffDuration.pauseTiming();
            mChargeFragmentTimer.startTiming_ScreenOn();
            // When locked and not occluded, the dummy lock screen is treated as top. When unlocked
            // or occluded, the current top package is re-triggered instead.
            if (mKeyguardStatus == KeyguardStatus.LOCKED) {
                if (mOccludedStatus == OccludedStatus.HAVE_OCCLUDED) {
                    myLog("[Cap] it's time to maunually trigger current top pkg: " + mCurrentTopPkgName + " Topping when ScreenON");
                    handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.NORMAL);
                } else {
                    myLog("[Cap] Manually simulate Dummy Lock Screen Topping when screenON");
                    updateDummyLockScreenState(StatusType.TOP);
                }
            } else {
                myLog("[Cap] it's time to maunually trigger current top pkg: " + mCurrentTopPkgName + " Topping when ScreenON");
                handleOnPkgStateChanged(mCurrentTopPkgName, PurposeType.NORMAL);
            }
        } else {
            mSpecificTimerTotalScreenOnDuration.pauseTiming();
            mSpecificTimerTotalScreenOffDuration.startTiming();
            mChargeFragmentTimer.pauseTiming_ScreenOn();
            updateLockScreenFlag();
            updateDummyLockScreenState(StatusType.BG);
        }
        // The accurate discharge counters are toggled only while unplugged. When plugged, a screen
        // change leaves them as handlePlugEvent set them.
        if (!mPlugState && mScreenState) {
            mSpecificTimerScreenOnDischargeDuration.startTiming();
            mSpecificTimerScreenOffDischargeDuration.pauseTiming();
            mAccurateCounterScreenOffDischarge.stopCount();
            mAccurateCounterScreenOnDischarge.startCount();
        } else if (!mPlugState && !mScreenState) {
            mSpecificTimerScreenOnDischargeDuration.pauseTiming();
            mSpecificTimerScreenOffDischargeDuration.startTiming();
            mAccurateCounterScreenOffDischarge.startCount();
            mAccurateCounterScreenOnDischarge.stopCount();
        }
        if (mPlugState && mScreenState) {
            mSpecificTimerScreenOnChargeDuration.startTiming();
            mSpecificTimerScreenOffChargeDuration.pauseTiming();
        } else if (mPlugState && !mScreenState) {
            mSpecificTimerScreenOnChargeDuration.pauseTiming();
            mSpecificTimerScreenOffChargeDuration.startTiming();
        }
        errorCorrectionProcess("screen");
        makeBaseRecordPoint("screen");
    }

    private void handlePlugFastChargeEvent() {
        mChargeFragmentTimer.updatePlugTypeFastCharge();
        makeBaseRecordPoint("plug", "FASTCHARGE");
    }

    private void handlePowerLevelEvent(boolean powerLevelDown) {
        // Every drop while unplugged adds to the total counter and to exactly one of the screen-on
        // or screen-off counters.
        if (powerLevelDown && !mPlugState) {
            mSpecificCounterTotalDischarge.countAdd();
        }
        if (powerLevelDown && !mPlugState && mScreenState) {
            mSpecificCounterScreenOnDischarge.countAdd();
        }
        if (powerLevelDown && !mPlugState && !mScreenState) {
            mSpecificCounterScreenOffDischarge.countAdd();
        }
        // The negated condition reduces to this: the level did not go down, the device is plugged
        // in, and mPowerLevel is 100. Only then does the charge fragment record its first-full
        // time.
        if (!(powerLevelDown || !mPlugState || mPowerLevel != 100)) {
            mChargeFragmentTimer.updateFirstFullTime();
        }
        double accurateLevel = getCurAccurateLevel("handlePowerLevelEvent isDown:" + powerLevelDown);
        // -1.0 marks that no accurate reading is available. In that case mLastAccurateLevel and
        // the accurate counters keep their previous level.
        if (accurateLevel != -1.0d) {
            mLastAccurateLevel = accurateLevel;
            mAccurateCounterScreenOffDischarge.updateCount(mLastAccurateLevel);
            mAccurateCounterScreenOnDischarge.updateCount(mLastAccurateLevel);
            mAccurateCounterTotalDischarge.updateCount(mLastAccurateLevel);
        }
        errorCorrectionProcess("powerLevel");
        makeBaseRecordPoint("powerLevel");
    }

    private void handleDozeEvent(String reason) {
        if (mIdleState) {
            mDozeFragmentTimer.startTiming();
        } else {
            mDozeFragmentTimer.stopTiming(reason);
        }
        errorCorrectionProcess("doze");
        makeBaseRecordPoint("doze");
    }

    private void handlePkgEvent() {
        errorCorrectionProcess("frontPkg");
        makeBaseRecordPoint("frontPkg");
    }

    private void handlePersist(boolean isShutDown, OrderType orderType) {
        StatisticalData calculateData;
        myLog("handlePersist shutDown:" + isShutDown + " " + orderType);
        // The watch timer is stopped before flushing so the running interval is written. On a
        // periodic persist it is started again at once if the screen is on. On shutdown it stays
        // stopped.
        if (OpFeatures.isSupport(new int[]{81})) {
            if (isShutDown) {
                mScreenOnWatchTimer.stop();
            } else {
                mScreenOnWatchTimer.stop();
                if (mScreenState) {
                    if (sDEBUG) {
                        Slog.d("OPCS", "ScreenOnWatchTimer re-start again....");
                    }
                    mScreenOnWatchTimer.start();
                }
            }
            mScreenOnWatchTimer.flushToDisk();
        }
        // If calculation fails, nothing is written, and the calculate alarm is not re-armed on
        // that path.
        calculateData = handleCalculate("handlePersist");
        if (calculateData == null) {
            myLog("handlePersist StatisticalData is null, return");
            return;
        }
        persistToFile(calculateData, PersistType.LOCAL_FOLDER, orderType);
        // The calculate alarm is re-armed only for periodic persists. A shutdown persist leaves it
        // unset.
        if (!isShutDown) {
            calibrateCalculateAlarm();
        }
    }

    private void handleException() {
        myLog("handleException");
        cancelAlarm();
        clearAllData();
        resetListener();
    }

    private void handleReport(boolean immediately) {
        myLog("handleReport immediately:" + immediately);
        // Alarms are cancelled first and stay cancelled even when calculation returns null. In
        // that case the data and listener are left untouched.
        cancelAlarm();
        mReportData = handleCalculate("handleReport");
        if (mReportData == null) {
            myLog("handleReport mReportData is null, return");
            return;
        }
        // On the delayed path mReportData outlives clearAllData, which does not touch it, until
        // the track alarm uses it.
        generateSortListAndSystemList(mReportData);
        if (immediately) {
            toTrackImmediately();
        } else {
            calibrateTrackAlarm();
        }
        clearAllData();
        resetListener();
    }

    private void toTrackImmediately() {
        myLog("toTrackImmediately");
        trackPowerData(mReportData);
        persistToFile(mReportData, PersistType.HISTORY_FOLDER, OrderType.BY_DROP);
        // After tracking and the history write, the report is dropped and the first-report flag is
        // cleared. Only the first report therefore carries firstReport true.
        mReportData = null;
        mNewVersionFirstReport = false;
    }

    private void cancelAlarm() {
        myLog("cancelAlarm");
        // Both the listener-based alarm and the PendingIntent alarm are cancelled.
        mAlarmManager.cancel(mCalculateAlarmListener);
        mAlarmManager.cancel(pi);
    }

    private void resetListener() {
        myLog("resetListener");
        // Nothing happens while sInstance is null.
        if (sInstance != null) {
            boolean isResetSuccess = false;
            if (mResetParamListener != null) {
                isResetSuccess = mResetParamListener.resetParamForOPCS();
            }
            // Retry later through the handler when the listener did not reset the params
            if (!isResetSuccess) {
                // Removing any queued message 13 first keeps a single retry pending. The retry
                // repeats every 5000 ms until the listener returns true.
                if (mConsumptionDetectorHandler.hasMessages(13)) {
                    mConsumptionDetectorHandler.removeMessages(13);
                }
                mConsumptionDetectorHandler.sendEmptyMessageDelayed(13, 5000);
            }
        }
    }

    private void clearAllData() {
        myLog("clearAllData");
        clearBaseTimer();
        clearSpecificCounter();
        clearSpecificTimer();
        clearFragment();
        clearPowerConsumption();
        clearCapConsumption();
        clearLocalData();
        mStatisticalData = null;
        mCalculateTimeBegin = 0;
        mCalculateTimeEnd = 0;
        // The sequence counters are reset only in verify mode. Otherwise they keep counting across
        // clears.
        if (sDEBUGVERIFY) {
            mCurrentTotalSeq = 0;
            mCurrentPowerLevelSeq = 0;
            mCurrentScreenSeq = 0;
            mCurrentPlugSeq = 0;
            mCurrentDozeSeq = 0;
            mCurrentPkgSeq = 0;
        }
    }

    private void clearSpecificCounter() {
        myLog("clearSpecificCounter");
        mSpecificCounterTotalDischarge.clear();
        mSpecificCounterScreenOnDischarge.clear();
        mSpecificCounterScreenOffDischarge.clear();
        mAccurateCounterScreenOffDischarge.clear();
        mAccurateCounterScreenOnDischarge.clear();
        mAccurateCounterTotalDischarge.clear();
    }

    private void clearPowerConsumption() {
        myLog("clearPowerConsumption");
        // The maps are replaced with new instances rather than cleared. handleCalculate puts the
        // mRet* maps by reference into the returned data, so a report still waiting for its track
        // alarm keeps its contents after clearAllData.
        mCapConsumptionList = new HashMap();
        mRetForCapConsumptionList = new HashMap();
        mKernelWakeLocks = new HashMap();
        mKernelWakeLocksTempVerify = new HashMap();
        mKernelWakeLocksPast = new HashMap();
        mRetForKernelWakeLocks = new HashMap();
        mKernelWakeupReasons = new HashMap();
        mKernelWakeupReasonsTempVerify = new HashMap();
        mKernelWakeupReasonsPast = new HashMap();
        mRetForKernelWakeupReasons = new HashMap();
        mNeedConsiderPast = false;
    }

    private void clearSpecificTimer() {
        myLog("clearSpecificTimer");
        mSpecificTimerTotalDischargeDuration.resetTime();
        mSpecificTimerTotalChargeDuration.resetTime();
        mSpecificTimerTotalScreenOnDuration.resetTime();
        mSpecificTimerScreenOnDischargeDuration.resetTime();
        mSpecificTimerScreenOnChargeDuration.resetTime();
        mSpecificTimerTotalScreenOffDuration.resetTime();
        mSpecificTimerScreenOffDischargeDuration.resetTime();
        mSpecificTimerScreenOffChargeDuration.resetTime();
    }

    private void clearFragment() {
        myLog("clearFragment");
        mDozeFragment.clear();
        mChargeFragment.clear();
        mErrList.clear();
        mDozeFragmentTimer.clear();
        mChargeFragmentTimer.clear();
    }

    private StatisticalData handleCalculate(String tag) {
        // The end point is taken before the init check, so it is updated even when null is
        // returned.
        mCalculateTimeEnd = getCurrentPoint();
        myLog("handleCalculate begin, calculateTime_Begin:" + mCalculateTimeBegin + " |calculateTime_End:" + mCalculateTimeEnd);
        // If mStatisticalData is null, the dereferences below throw. That exception is caught and
        // null is returned.
        if (!isBaseTimerInited()) {
            myLog("handleCalculate mBaseTimer is null, return");
            return null;
        }
        StatisticalData retData = new StatisticalData();
        try {
            retData.osVersion = getOsVersion();
            retData.realStartTime = mStatisticalData.realStartTime;
            retData.realEndTime = System.currentTimeMillis();
            // Duration is the stored base plus this pass. For example, a stored 3600000 plus end
            // 5000000 minus begin 4000000 gives 4600000.
            retData.duration = mStatisticalData.duration + (mCalculateTimeEnd - mCalculateTimeBegin);
            retData.firstReport = mNewVersionFirstReport;
            retData.totalDischarge = mStatisticalData.totalDischarge + mSpecificCounterTotalDischarge.getCumulativeCount();
            retData.accurateTotalDischarge = mStatisticalData.accurateTotalDischarge + mAccurateCounterTotalDischarge.getCumulativeCount();
            retData.totalDischargeDuration = mStatisticalData.totalDischargeDuration + mSpecificTimerTotalDischargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.totalChargeDuration = mStatisticalData.totalChargeDuration + mSpecificTimerTotalChargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOnDischarge = mStatisticalData.screenOnDischarge + mSpecificCounterScreenOnDischarge.getCumulativeCount();
            retData.accurateScreenOnDischarge = mStatisticalData.accurateScreenOnDischarge + mAccurateCounterScreenOnDischarge.getCumulativeCount();
            retData.totalScreenOnDuration = mStatisticalData.totalScreenOnDuration + mSpecificTimerTotalScreenOnDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOnDischargeDuration = mStatisticalData.screenOnDischargeDuration + mSpecificTimerScreenOnDischargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOnChargeDuration = mStatisticalData.screenOnChargeDuration + mSpecificTimerScreenOnChargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOffDischarge = mStatisticalData.screenOffDischarge + mSpecificCounterScreenOffDischarge.getCumulativeCount();
            retData.accurateScreenOffDischarge = mStatisticalData.accurateScreenOffDischarge + mAccurateCounterScreenOffDischarge.getCumulativeCount();
            retData.totalScreenOffDuration = mStatisticalData.totalScreenOffDuration + mSpecificTimerTotalScreenOffDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOffDischargeDuration = mStatisticalData.screenOffDischargeDuration + mSpecificTimerScreenOffDischargeDuration.getCumulativeTime(mCalculateTimeEnd);
            retData.screenOffChargeDuration = mStatisticalData.screenOffChargeDuration + mSpecificTimerScreenOffChargeDuration.getCumulativeTime(mCalculateTimeEnd);
            // The stored lists are cloned before anything is appended, so mStatisticalData keeps
            // only past fragments. Appending to them directly would add the current fragments
            // again on every later calculation.
            retData.dozeFragment = (ArrayList) mStatisticalData.dozeFragment.clone();
            retData.dozeFragment.addAll(mDozeFragment);
            // A fragment still open in its timer is included through its cache without the timer
            // being stopped.
            DozeFragment cacheDozeFragment = mDozeFragmentTimer.getCacheDozeFragment();
            if (cacheDozeFragment != null) {
                retData.dozeFragment.add(cacheDozeFragment);
            }
            retData.chargeFragment = (ArrayList) mStatisticalData.chargeFragment.clone();
            retData.chargeFragment.addAll(mChargeFragment);
            ChargeFragment cacheChargeFragment = mChargeFragmentTimer.getCacheChargeFragment();
            if (cacheChargeFragment != null) {
                retData.chargeFragment.add(cacheChargeFragment);
            }
            retData.errlist = (ArrayList) mStatisticalData.errlist.clone();
            retData.errlist.addAll(mErrList);
            generatePowerConsumptionData();
            retData.kernelWakeLocks = mRetForKernelWakeLocks;
            retData.kernelWakeupReasons = mRetForKernelWakeupReasons;
            generateCapacityData();
            retData.capConsumptionList = mRetForCapConsumptionList;
            myLog("handleCalculate end");
            if (sDEBUGLOG) {
                retData.dump(tag);
            }
        } catch (Exception e) {
            Slog.e("OPCS", "handleCalculate Exception e:" + e);
            e.printStackTrace();
            return null;
        }
        return retData;
    }

    private void generatePowerConsumptionData() {
        myLog("generatePowerConsumptionData");
        handleBatteryStatsRelated("generatePowerConsumptionData");
    }
}
