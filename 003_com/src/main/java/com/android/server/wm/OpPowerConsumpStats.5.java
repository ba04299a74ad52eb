package com.android.server.wm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.BatteryManagerInternal;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Slog;
import com.android.server.LocalServices;
import com.ixlalor.config.ConfigObserver;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    private static OpPowerConsumpStats sInstance = null;
    private static OpPowerConsumpStats sInstanceBak = null;
    private static boolean sDEBUGVERIFY = false;
    private static boolean sENABLE = true;
    /**
     * Seconds. Scaled by 1000 when used as a random bound.
     */
    private static int randomInterval = 360;
    /**
     * Milliseconds after local midnight at which a period is reported. The default is 3 h.
     */
    private static long reportTimePoint = 10800000;
    /**
     * Milliseconds between calculate alarms. The default is 2 h, and 0 disables the alarm.
     */
    private static long calculateIntervalThreshold = 7200000;
    private static long bootDelayTime = 60000;
    private static int topSize = 10;
    private static int topKernelWakeLocks = 8;
    private static int topKernelWakeupReasons = 8;
    private Context mContext = null;
    private ConfigObserver mOnePlusConsumptionDetectorConfigObserver = null;
    private AlarmManager mAlarmManager = null;
    private Handler mConsumptionDetectorHandler = null;
    private PowerManager mPowerManager = null;
    private StatisticalData mStatisticalData = null;
    private OpPowerConsumpStatsInjector.ResetParamListener mResetParamListener = null;
    private long mCalculateTimeBegin = 0;
    /**
     * Volatile because notify calls and the handler can touch it from different threads. The
     * initial true assumes the screen is on until told otherwise.
     */
    private volatile boolean mScreenState = true;
    private boolean mPlugState = false;
    private PendingIntent pi = null;
    private boolean mNewVersionFirstReport = false;
    private AccurateCounter mAccurateCounterTotalDischarge = new AccurateCounter("TotalDischarge");
    private SpecificTimer mSpecificTimerTotalDischargeDuration = new SpecificTimer("TotalDischargeDuration");
    private SpecificTimer mSpecificTimerTotalChargeDuration = new SpecificTimer("TotalChargeDuration");
    private AccurateCounter mAccurateCounterScreenOnDischarge = new AccurateCounter("ScreenOnDischarge");
    private SpecificTimer mSpecificTimerTotalScreenOnDuration = new SpecificTimer("TotalScreenOnDuration");
    private SpecificTimer mSpecificTimerScreenOnDischargeDuration = new SpecificTimer("ScreenOnDischargeDuration");
    private SpecificTimer mSpecificTimerScreenOnChargeDuration = new SpecificTimer("ScreenOnChargeDuration");
    private AccurateCounter mAccurateCounterScreenOffDischarge = new AccurateCounter("ScreenOffDischarge");
    private SpecificTimer mSpecificTimerTotalScreenOffDuration = new SpecificTimer("TotalScreenOffDuration");
    private SpecificTimer mSpecificTimerScreenOffDischargeDuration = new SpecificTimer("ScreenOffDischargeDuration");
    private SpecificTimer mSpecificTimerScreenOffChargeDuration = new SpecificTimer("ScreenOffChargeDuration");
    private ChargeFragmentTimer mChargeFragmentTimer = new ChargeFragmentTimer();
    private HashMap<String, TimerEntry> mKernelWakeLocks = new HashMap<>();
    private HashMap<String, TimerEntry> mKernelWakeupReasons = new HashMap<>();
    private BatteryManagerInternal mBatteryManagerInternal;
    private boolean mCapacityReportEnabled = true;
    private int mMaxHistoryDayCount = 10;
    private int mMaxCountOfDay = 50;
    private int mGapTouchPeriod = 3000;
    private final AlarmManager.OnAlarmListener mCalculateAlarmListener = new AlarmManager.OnAlarmListener() {
        public void onAlarm() {
            if (!OpPowerConsumpStats.sENABLE) {
                Slog.d("OPCS", "# mCalculateAlarmListener # sENABLE false, return");
                return;
            }
            // Drop any queued message 7 before posting, so repeated alarms collapse into a single
            // pending calculation on the handler.
            if (OpPowerConsumpStats.this.mConsumptionDetectorHandler.hasMessages(7)) {
                OpPowerConsumpStats.this.mConsumptionDetectorHandler.removeMessages(7);
            }
            OpPowerConsumpStats.this.mConsumptionDetectorHandler.sendEmptyMessage(7);
        }
    };
    private final AlarmManager.OnAlarmListener mTrackAlarmListener = new AlarmManager.OnAlarmListener() {
        public void onAlarm() {
            if (!OpPowerConsumpStats.sENABLE) {
                Slog.d("OPCS", "# mTrackAlarmListener # sENABLE false, return");
                return;
            }
            // Same collapsing as the calculate alarm, for the track message 12.
            if (OpPowerConsumpStats.this.mConsumptionDetectorHandler.hasMessages(12)) {
                OpPowerConsumpStats.this.mConsumptionDetectorHandler.removeMessages(12);
            }
            OpPowerConsumpStats.this.mConsumptionDetectorHandler.sendEmptyMessage(12);
        }
    };

    private void initOnlineConfig() {
        this.mOnePlusConsumptionDetectorConfigObserver = new ConfigObserver(this.mContext, this.mConsumptionDetectorHandler, new ConsumptionDetectorUpdater(), "OPCS");
        this.mOnePlusConsumptionDetectorConfigObserver.register();
        this.mConsumptionDetectorHandler.sendMessageDelayed(this.mConsumptionDetectorHandler.obtainMessage(1), bootDelayTime);
    }

    class ConsumptionDetectorUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray jsonArray) {
            OpPowerConsumpStats.this.resolveConfigFromJSON(jsonArray);
        }
    }

    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            myLog("resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject json = jsonArray.getJSONObject(index);
                // Each entry applies only when its own key matches its "name". A missing "name"
                // throws and aborts the rest of the array, but entries already applied stay in
                // effect.
                if (json.has("enable") && json.getString("name").equals("enable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    boolean enableT = jArray.getBoolean(0);
                    if (enableT != sENABLE) {
                        sENABLE = enableT;
                        if (sENABLE) {
                            // sInstance is swapped with the backup, so sInstanceBak must already
                            // hold the instance before the first disable.
                            sInstance = sInstanceBak;
                        } else {
                            sInstance = null;
                        }
                        handleException();
                    }
                }
                if (json.has("reportIntervalThreshold") && json.getString("name").equals("reportIntervalThreshold")) {
                    JSONArray jArray = json.getJSONArray("value");
                    reportTimePoint = jArray.getLong(0);
                    if (sENABLE) {
                        calibrateReportAlarm();
                    }
                }
                if (json.has("calculateIntervalThreshold") && json.getString("name").equals("calculateIntervalThreshold")) {
                    JSONArray jArray = json.getJSONArray("value");
                    calculateIntervalThreshold = jArray.getLong(0);
                    // The calculate alarm is cancelled even when disabled, but rescheduled only
                    // while enabled.
                    this.mAlarmManager.cancel(this.mCalculateAlarmListener);
                    if (sENABLE) {
                        calibrateCalculateAlarm();
                    }
                }
                if (json.has("bootDelayTime") && json.getString("name").equals("bootDelayTime")) {
                    JSONArray jArray = json.getJSONArray("value");
                    // A later change does not move a message 1 that was already posted with the
                    // old delay.
                    bootDelayTime = jArray.getLong(0);
                }
                if (json.has("randomInterval") && json.getString("name").equals("randomInterval")) {
                    JSONArray jArray = json.getJSONArray("value");
                    randomInterval = jArray.getInt(0);
                }
                if (json.has("topSize") && json.getString("name").equals("topSize")) {
                    JSONArray jArray = json.getJSONArray("value");
                    topSize = jArray.getInt(0);
                }
                if (json.has("topKernelWakeLocks") && json.getString("name").equals("topKernelWakeLocks")) {
                    JSONArray jArray = json.getJSONArray("value");
                    topKernelWakeLocks = jArray.getInt(0);
                }
                if (json.has("topKernelWakeupReasons") && json.getString("name").equals("topKernelWakeupReasons")) {
                    JSONArray jArray = json.getJSONArray("value");
                    topKernelWakeupReasons = jArray.getInt(0);
                }
                // These keys are read as strings without a "name" check. Any text other than
                // "true" disables capacity reports.
                if (json.has("Capacity_Report")) {
                    this.mCapacityReportEnabled = Boolean.valueOf(json.getString("Capacity_Report")).booleanValue();
                    myLog("[OnlineConfig] Capacity_Report: " + this.mCapacityReportEnabled);
                }
                if (json.has("MaxHistoryDay")) {
                    // Non-numeric text throws NumberFormatException, which the generic catch
                    // absorbs, skipping the remaining entries.
                    this.mMaxHistoryDayCount = Integer.valueOf(json.getString("MaxHistoryDay")).intValue();
                    myLog("[OnlineConfig] MaxHistoryDay: " + this.mMaxHistoryDayCount);
                }
                if (json.has("MaxCountOfDay")) {
                    this.mMaxCountOfDay = Integer.valueOf(json.getString("MaxCountOfDay")).intValue();
                    myLog("[OnlineConfig] MaxCountOfDay: " + this.mMaxCountOfDay);
                }
                if (json.has("GapTouchPeriod")) {
                    this.mGapTouchPeriod = Integer.valueOf(json.getString("GapTouchPeriod")).intValue();
                    myLog("[OnlineConfig] GapTouchPeriod: " + this.mGapTouchPeriod);
                }
            }
        } catch (JSONException e) {
            Slog.e("OPCS", "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Slog.e("OPCS", "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON sENABLE:" + sENABLE);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON reportTimePoint:" + reportTimePoint);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON calculateIntervalThreshold:" + calculateIntervalThreshold);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON bootDelayTime:" + bootDelayTime);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON randomInterval:" + randomInterval);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON topSize:" + topSize);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON topKernelWakeLocks:" + topKernelWakeLocks);
            Slog.d("OPCS", "[OnlineConfig] resolveConfigFromJSON topKernelWakeupReasons:" + topKernelWakeupReasons);
        }
    }

    private void initStatistics() {
        myLog("initStatistics");
        boolean isLoadsuccess = loadFromDisk();
        if (!isLoadsuccess || this.mStatisticalData == null) {
            myLog("initStatistics Not load correctly");
            clearLocalData();
            this.mStatisticalData = null;
        }
        if (isLoadsuccess && this.mStatisticalData != null) {
            String currentVersion = getOsVersion();
            long shouldReportTime = calculateReportTime(this.mStatisticalData.realStartTime);
            // Any OS version change discards the stored period unreported and marks the next
            // report as the first one for this version.
            if (!currentVersion.equals(this.mStatisticalData.osVersion)) {
                myLog("initStatistics version change");
                clearLocalData();
                this.mStatisticalData = null;
                this.mNewVersionFirstReport = true;
            } else if (shouldReportTime != 0 && System.currentTimeMillis() < shouldReportTime && shouldReportTime - System.currentTimeMillis() < 86400000) {
                myLog("initStatistics load correctly, continue to statistic");
                this.mNewVersionFirstReport = this.mStatisticalData.firstReport;
                initConsumption();
                initCapConsumption();
                if (sDEBUGVERIFY) {
                    loadBaseEventFromDisk();
                }
            } else if (shouldReportTime == 0 || System.currentTimeMillis() <= shouldReportTime || System.currentTimeMillis() - shouldReportTime >= 86400000) {
                myLog("initStatistics clear data and start new statistics");
                clearLocalData();
                this.mStatisticalData = null;
            } else {
                // Reached only when the report time is non-zero, already past, and less than one
                // day ago. The stored period is reported once before being discarded, so a reboot
                // just after the report time still delivers it.
                myLog("initStatistics load correctly, report and start new statistics");
                this.mNewVersionFirstReport = this.mStatisticalData.firstReport;
                trackPowerData(this.mStatisticalData);
                clearLocalData();
                this.mStatisticalData = null;
            }
        }
        resetListener();
    }

    private void initConsumption() {
        myLog("initConsumption");
        // putAll merges into the live maps, so stored entries overwrite same-named ones.
        // mStatisticalData must be non-null here.
        this.mKernelWakeLocks.putAll(this.mStatisticalData.kernelWakeLocks);
        this.mKernelWakeupReasons.putAll(this.mStatisticalData.kernelWakeupReasons);
    }

    /**
     * Returns the last instant at reportTimePoint past local midnight that is at or before start +
     * 24 h, so the result lies in (start, start + 24 h]. With reportTimePoint 3 h, a start at
     * 14:00 gives 03:00 on the next day, and a start at 02:00 gives 03:00 on the same day. The
     * result depends on the default time zone. It returns 0 if parsing fails, and callers treat 0
     * as "no valid report time".
     */
    private long calculateReportTime(long tRealStartTime) {
        myLog("calculateReportTime tRealStartTime:" + tRealStartTime);
        long realStartTime = tRealStartTime + 86400000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to "yyyy-MM-dd" and parsing back truncates the shifted instant to local
        // midnight.
        String time = format.format(Long.valueOf(realStartTime - reportTimePoint));
        try {
            return format.parse(time).getTime() + reportTimePoint;
        } catch (Exception e) {
            Slog.e("OPCS", "calculateReportTime Exception e:" + e);
            e.printStackTrace();
            return 0;
        }
    }

    private void calibrateTrackAlarm() {
        myLog("calibrateTrackAlarm");
        Random rand = new Random();
        // Random delay in [0, randomInterval s), up to 6 minutes with the default of 360.
        // randomInterval must be positive, or nextInt throws.
        long nextTrackAlarmTime = SystemClock.elapsedRealtime() + ((long) rand.nextInt(randomInterval * 1000));
        this.mAlarmManager.set(2, nextTrackAlarmTime, "OPCS_TrackAlarm", this.mTrackAlarmListener, this.mConsumptionDetectorHandler);
    }

    private void calibrateCalculateAlarm() {
        myLog("calibrateCalculateAlarm");
        // Cancel first so a recalibration never leaves two calculate alarms pending.
        this.mAlarmManager.cancel(this.mCalculateAlarmListener);
        if (calculateIntervalThreshold != 0) {
            long nextCalculateAlarmTime = SystemClock.elapsedRealtime() + calculateIntervalThreshold;
            // Type 3 is ELAPSED_REALTIME without wakeup, so the calculation runs at the first
            // awake moment after the interval. A threshold of 0 leaves this alarm off.
            this.mAlarmManager.set(3, nextCalculateAlarmTime, "OPCS_CalculateAlarm", this.mCalculateAlarmListener, this.mConsumptionDetectorHandler);
        }
    }

    private void calibrateReportAlarm() {
        this.mAlarmManager.cancel(this.pi);
        if (this.mStatisticalData == null) {
            return;
        }
        long shouldReportTime = calculateReportTime(this.mStatisticalData.realStartTime);
        // The remaining wall-clock time is mapped onto elapsed realtime, so the alarm is fixed
        // once set. It is recalculated whenever reportTimePoint changes.
        long timeLeft = shouldReportTime - System.currentTimeMillis();
        long nextReportAlarmTime = SystemClock.elapsedRealtime() + timeLeft;
        myLog("calibrateReportAlarm timeLeft:" + timeLeft + " |nextReportAlarmTime:" + nextReportAlarmTime);
        // A valid report time is always within (0, 24 h] of now. Anything else means the stored
        // period is inconsistent with the clock.
        if (timeLeft <= 0 || timeLeft > 86400000) {
            handleException();
        } else {
            // Type 2 is ELAPSED_REALTIME_WAKEUP, exact and allowed in idle, so the report fires on
            // time even in doze.
            this.mAlarmManager.setExactAndAllowWhileIdle(2, nextReportAlarmTime, this.pi);
        }
    }

    public void notifyPkgEvent(ComponentName component, boolean resumed) {
        if (!sDEBUGVERIFY) {
            return;
        }
        if (!isBaseTimerInited()) {
            myLog("notifyPkgEvent not yet timing, return");
        } else if (resumed) {
            // component must be non-null on this path.
            Message msg = this.mConsumptionDetectorHandler.obtainMessage(14, 0, 0, component.getPackageName());
            this.mConsumptionDetectorHandler.sendMessage(msg);
        }
    }

    /**
     * Unlike the other events, screen and plug init are posted even before timing starts, so state
     * is known when timing begins. A null Boolean throws on unboxing.
     */
    public void notifyScreenEvent(Boolean on) {
        myLog("notifyScreenEvent Screen:" + on);
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(4, on.booleanValue() ? 1 : 0, 0, null);
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    public void notifyBatteryLevelEvent(int level) {
        myLog("notifyBatteryLevelEvent Level:" + level);
        if (!isBaseTimerInited()) {
            myLog("notifyBatteryLevelEvent not yet timing, return");
            return;
        }
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(5, level, 0, null);
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    public boolean initPlugState(boolean plug, int plugType, boolean isFastCharge) {
        myLog("initPlugState Plug:" + plug + " |plugType:" + plugType + " |isFastCharge:" + isFastCharge);
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(8, plug ? 1 : 0, plugType, Boolean.valueOf(isFastCharge));
        this.mConsumptionDetectorHandler.sendMessage(msg);
        // Always reports success. The actual work happens later on the handler.
        return true;
    }

    public void notifyPlugEvent(Boolean plug, int plugType, boolean isFastCharge) {
        myLog("notifyPlugEvent Plug:" + plug + " |plugType:" + plugType + " |isFastCharge:" + isFastCharge);
        if (!isBaseTimerInited()) {
            myLog("notifyPlugEvent not yet timing, return");
            return;
        }
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(2, plug.booleanValue() ? 1 : 0, plugType, "");
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    public void notifyFastChargeEvent(boolean isFastCharge) {
        myLog("notifyFastChargeEvent isFastCharge:" + isFastCharge);
        if (!isBaseTimerInited()) {
            myLog("notifyFastChargeEvent not yet timing, return");
        } else if (isFastCharge) {
            this.mConsumptionDetectorHandler.sendEmptyMessage(3);
        }
    }

    public void notifyDozeEvent(boolean idle, String reason) {
        myLog("notifyDozeEvent idle:" + idle + " |reason:" + reason);
        if (!isBaseTimerInited()) {
            myLog("notifyDozeEvent not yet timing, return");
            return;
        }
        Message msg = this.mConsumptionDetectorHandler.obtainMessage(6, idle ? 1 : 0, 0, reason);
        this.mConsumptionDetectorHandler.sendMessage(msg);
    }

    private BatteryManagerInternal getBatteryManagerInternal() {
        // A null lookup is not cached, so later calls retry the lookup.
        if (this.mBatteryManagerInternal == null) {
            this.mBatteryManagerInternal = (BatteryManagerInternal) LocalServices.getService(BatteryManagerInternal.class);
            if (this.mBatteryManagerInternal == null) {
                Slog.wtf("OPCS", "BatteryManagerInternal not initialized");
            }
        }
        return this.mBatteryManagerInternal;
    }

    private int getPlugType() {
        int plugType = 0;
        BatteryManagerInternal battery = getBatteryManagerInternal();
        if (battery != null) {
            plugType = battery.getPlugType();
        }
        // 0 when the battery service is unavailable, which callers read as unplugged.
        return plugType;
    }

    /**
     * Reconciles cached plug and screen state with the live sources. Plug is corrected before
     * screen, and each correction replays its event handler.
     */
    private void checkState() {
        if (this.mResetParamListener != null) {
            int plugType = this.mResetParamListener.getPlugState();
            // Any non-zero plug type counts as plugged.
            boolean plug = plugType != 0;
            if (this.mPlugState != plug) {
                Slog.e("OPCS", "checkState mPlugState is error, correct to:" + plug + " |plugType:" + plugType);
                this.mPlugState = plug;
                handlePlugEvent(plugType);
            }
        }
        boolean screen = this.mPowerManager.isInteractive();
        if (this.mScreenState != screen) {
            Slog.e("OPCS", "checkState mScreenState is error, correct to:" + screen);
            this.mScreenState = screen;
            handleScreenEvent();
        }
    }

    /**
     * Pauses the timers that cannot run in the current state. When plugged, the discharge timers
     * stop; when the screen is on, the screen-off timers stop. Other descriptors change nothing.
     */
    private void errorCorrectionProcess(String des) {
        if ("plug".equals(des)) {
            if (this.mPlugState) {
                this.mSpecificTimerScreenOnDischargeDuration.pauseTiming();
                this.mSpecificTimerScreenOffDischargeDuration.pauseTiming();
            } else {
                this.mSpecificTimerScreenOnChargeDuration.pauseTiming();
                this.mSpecificTimerScreenOffChargeDuration.pauseTiming();
            }
        } else if ("screen".equals(des)) {
            if (this.mScreenState) {
                this.mSpecificTimerScreenOffDischargeDuration.pauseTiming();
                this.mSpecificTimerScreenOffChargeDuration.pauseTiming();
            } else {
                this.mSpecificTimerScreenOnDischargeDuration.pauseTiming();
                this.mSpecificTimerScreenOnChargeDuration.pauseTiming();
            }
        } else if ("powerLevel".equals(des) || "doze".equals(des) || "frontPkg".equals(des)) {
        }
    }

    /**
     * All timers start from mCalculateTimeBegin, so they share one origin. Exactly one of the four
     * screen-by-plug timers is started, and discharge counters run only while unplugged.
     */
    private void handlePlugInitEvent(int plugType) {
        if (this.mPlugState) {
            this.mSpecificTimerTotalChargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mChargeFragmentTimer.startTiming(plugType);
        } else {
            this.mSpecificTimerTotalDischargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mAccurateCounterTotalDischarge.startCount();
            handlePastBatteryStatsRelated();
            handlePendingTopStart();
        }
        handleGapTouchPendingStart();
        if (this.mScreenState) {
            this.mSpecificTimerTotalScreenOnDuration.startTiming(this.mCalculateTimeBegin);
        } else {
            this.mSpecificTimerTotalScreenOffDuration.startTiming(this.mCalculateTimeBegin);
        }
        if (this.mScreenState && !this.mPlugState) {
            this.mSpecificTimerScreenOnDischargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mAccurateCounterScreenOnDischarge.startCount();
        }
        if (this.mScreenState && this.mPlugState) {
            this.mSpecificTimerScreenOnChargeDuration.startTiming(this.mCalculateTimeBegin);
        }
        if (!this.mScreenState && !this.mPlugState) {
            this.mSpecificTimerScreenOffDischargeDuration.startTiming(this.mCalculateTimeBegin);
            this.mAccurateCounterScreenOffDischarge.startCount();
        }
        if (!this.mScreenState && this.mPlugState) {
            this.mSpecificTimerScreenOffChargeDuration.startTiming(this.mCalculateTimeBegin);
        }
        // Runs after the starts so any timer left over from the opposite plug state is paused.
        errorCorrectionProcess("plug");
        // The base record point is taken last, after every timer reflects the initial state.
        makeBaseRecordPoint("plug", getDescriptionByPlugType(plugType));
    }
}
