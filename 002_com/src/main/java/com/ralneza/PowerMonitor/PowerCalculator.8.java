package com.ralneza.PowerMonitor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import com.ralneza.PowerMonitor.LocatingApps.LocatingApps;
import com.ralneza.PowerMonitor.wifi.WifiSoftAp;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlSystemLogger;
import com.ralneza.Utils.PwlUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one power-log record per period from battery stats, sleep time, temperatures, throughput,
 * alarms and radio states. It then runs the standby, warning, thermal, high-consumption and
 * battery-drop checks, and hands slow follow-up work to a serial background task.
 */
public class PowerCalculator implements iRecord {
    private int mRuntimeCalTag;

    private Context mContext;
    private String mLastLockName;
    private int mLastBatteryLevel;
    private long mLastRecordTime;
    private long mLastSysElapseTime;
    private long mLastWifiThroughput;
    private long mLastMobileThroughput;

    private WifiSoftAp mWifiSoftAp;
    private PowerManager.WakeLock mWakeLock;

    private boolean mLastBSResult;

    private SharedPreferences mPreference;
    private PowerProfileInfo.Locks mHighLock;
    private PowerProfileInfo.WarningLocks mWarningLock;
    private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;
    private HashMap<String, Long> mHighStartMap;
    private PowerProfileInfo.PowerLogProfile mHighStartPlp;
    private PowerProfileInfo.DataTimeInfoObj mDataTimeInfoObj;

    private boolean mHasPowerAbnormalIssue;
    private String mHasPowerAbnormalType;
    private boolean bCpuTopCommand;

    private final Object mPerformNotifyLock;

    private int mStandbyRecordCount;
    private boolean isFinalChecked;

    private int st_Flag;
    private int end_st_Flag;
    private int wa_Flag;
    private int th_Flag;
    private int end_wa_Flag;
    private int end_th_Flag;
    private int hi_Flag;
    private int end_hi_Flag;
    private int ba_Flag;
    private int usage_Flag;

    private void updateProfileTable() {
        // A tag of 0 turns recording off entirely. Table checks further down run only when the tag
        // is 1.
        if (this.mRuntimeCalTag == 0) {
            return;
        }

        // The whole record pass holds mPerformNotifyLock. The background task started at the end
        // runs after this block has already been left.
        synchronized(mPerformNotifyLock){
            if (this.isFinalChecked) {
                Log.i("PowerCalculator", "after final check, skip");
                return;
            }

            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - this.mLastRecordTime;
            long currentSysElapseTime = SystemClock.elapsedRealtime();

            // After a gap of a day or more, deltas against the old baseline would span too long.
            // The baseline is moved to now and nothing is recorded.
            if (elapsedTime >= 24*60*60*1000){
                Log.i("PowerCalculator", "elapsed time more than 1 day, should not record");
                this.mLastRecordTime = currentTime;
                this.mLastSysElapseTime = currentSysElapseTime;
                return;
            }

            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "currentTime: " + currentTime);
                Log.d("PowerCalculator", "mLastRecordTime: " + this.mLastRecordTime);
                Log.d("PowerCalculator", "elapsedTime: " + elapsedTime);
                Log.d("PowerCalculator", "CALCULATOR_PERIOD: 180000");
            }

            // Gaps under 3 minutes (180000 ms) are skipped. A zero or negative gap, such as after
            // the wall clock is set back, is not skipped and goes on to record.
            if (elapsedTime > 0 && elapsedTime < 180000L){
                if (PwlConst.DEBUG.DBG){
                    Log.d("PowerCalculator", "less than 3 min, no need to record");
                }
                return;
            }

            if (elapsedTime < 0) {
                Log.i("PowerCalculator", "Time has been modified !!!!!!!");
            }

            // The wake lock is created lazily and kept in the field. It is set back to null in
            // onPostExecute once it is no longer held.
            if (mWakeLock == null && mContext != null) {
                final PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
                if (pm!= null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"PowerLog.PowerCalculator");
                }
            }

            if (mWakeLock != null) {
                if (PwlConst.DEBUG.DBG){
                    Log.d("PowerCalculator", "acquire partial wake lock.");
                }
                // The lock is held from here until the background task's onPostExecute, so the
                // device stays awake for the slow follow-up work.
                mWakeLock.acquire();
            }

            if(PwlConst.DEBUG.DBG) Log.i("PowerCalculator","PowerCalculator LogThread() SEND NOTIFY_RECORD_SENSOR_TEMP");
            Message msg = new Message();
            msg.what = 2001;
            // Per the log above, this asks the event-record handler to record sensor temperatures
            // for this period.
            EventRecord.getInstance().getEventRecordHandler().sendMessage(msg);

            boolean result = false;
            try {
                result = this.resetAndGetBatteryStat();
                // The debug log gets a line only when the result flips, so a run of identical
                // results is logged once.
                if (mLastBSResult != result){
                    String resultName = result ? "success" : "fail";

                    PwlUtils.writeDebugLog(DeviceFiles.getTimeMinuteString() + "," + "bs" + "," + resultName);
                }
                mLastBSResult = result;
            }catch (Exception e){
                e.printStackTrace();
                result = false;
            }

            // On failure no record is made and the baselines (mLastRecordTime etc.) are not moved.
            // The next pass therefore measures from the same last record.
            if (!result){
                try {
                    this.testGetBatteryStat();

                    if (mWakeLock != null){
                        if (PwlConst.DEBUG.DBG){
                            Log.i("PowerCalculator", "release partial wake lock.");
                        }
                        // With reference counting off, a single release frees the lock however
                        // many times it was acquired.
                        mWakeLock.setReferenceCounted(false);
                        if (mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return;
            }

            // reset those flag, which use for abnormal issues
            this.resetAbnormalFlags();

            // if result are all good, we start check all needed raw factor.
            currentTime = System.currentTimeMillis();
            // elapsedTime is recomputed here because fetching battery stats takes time. From here
            // on it is in seconds, not milliseconds.
            elapsedTime = (currentTime - this.mLastRecordTime)/1000;
            currentSysElapseTime = SystemClock.elapsedRealtime();
            long lastSysElapseTime = this.mLastSysElapseTime;
            long lastSleepTime = this.getAndResetLastSleepTime();
            // -1 is treated as "not ready yet": one retry after 500 ms, and the second result is
            // used whatever it is.
            if (lastSleepTime == -1) {
                //try again after 500 ms
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e("PowerCalculator", "thread sleep err 2");
                }
                lastSleepTime = this.getAndResetLastSleepTime();
            }
            float brightnessLevelRatio = FactorStorage.getInstance().getAndRefreshBrightnessLevelRatio();
            float mainCpuTemperature = FactorStorage.getInstance().getAndRefreshMainCpuTemperatureAvg();
            float subCpuTemperature = FactorStorage.getInstance().getAndRefreshSubCpuTemperatureAvg();
            float batteryTemperature = FactorStorage.getInstance().getAndRefreshBatteryTemperatureAvg();
            String lockName = "";
            // The last wake lock name is attached only if the device actually slept during this
            // period.
            if (lastSleepTime > 0){
                lockName = this.mLastLockName;
            }
            boolean everPluged = FactorStorage.getInstance().isEverPluged();
            long wifiThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("WIFI");
            long mobileThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("MOBILE");
            long wifiThroughputDiff = DataBatteryUsageRecord.getInstance(mContext).getTotalBytesDiff("WIFI", this.mLastWifiThroughput, wifiThroughput);
            long mobileThroughputDiff = DataBatteryUsageRecord.getInstance(mContext).getTotalBytesDiff("MOBILE", this.mLastMobileThroughput, mobileThroughput);
            new Date(currentTime);

            int currentBatteryLevel=getBatteryLevel();

            if (mPreference == null){
                mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
            }

            if (mPreference != null){
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putInt("PREF_LAST_BATTERY_LEVEL_KEY", currentBatteryLevel);
                // commit() writes synchronously, so the level is on disk before the record
                // continues.
                editor.commit();
            }

            int lastBatteryLevel = this.mLastBatteryLevel;

            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "LastBatteryLevel: " + this.mLastBatteryLevel);
            }
            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "currentBatteryLevel: " + currentBatteryLevel);
            }

            float batteryAvgCurrent = FactorStorage.getInstance().getAndRefreshBatteryCurrentAvg();
            float ConsumptionBeforeSleep = getSleepConsumption(lastSleepTime);

            // Awake consumption is average current times awake hours. For example, 120 current
            // over 900 s awake gives 120/60 = 2, 900/60 = 15, and 2 * 15 = 30, the same as 120 *
            // 0.25 h.
            float activeAvgCurrent = batteryAvgCurrent / 60.0f;
            float noSleepTime = (float) elapsedTime - lastSleepTime;
            float activeTimeCount = noSleepTime / 60.0f;

            float alreadyCount = activeAvgCurrent * activeTimeCount;
            float Consumption = ConsumptionBeforeSleep + alreadyCount;
            Consumption=PwlUtils.getRoundedFloat(Consumption,2);

            ConsumptionBeforeSleep = PwlUtils.getRoundedFloat(ConsumptionBeforeSleep,2);

            int nowStatus=FactorStorage.getInstance().getBatteryPluggedStatus();
            PowerProfileInfo.PowerLogProfile plp = new PowerProfileInfo.PowerLogProfile(
                    currentTime
                    , elapsedTime
                    , brightnessLevelRatio
                    , mainCpuTemperature
                    , batteryTemperature
                    , lockName
                    , lastSleepTime
                    , wifiThroughputDiff
                    , mobileThroughputDiff
                    , Consumption
                    , ConsumptionBeforeSleep
                    , everPluged
                    , nowStatus
                    , currentSysElapseTime-lastSysElapseTime
            );

            plp.setSubCpuTemperature(subCpuTemperature);
            plp.setCallState(FactorStorage.getInstance().getCallState());
            plp.setIdleState(FactorStorage.getInstance().getIdleState());
            plp.setBatteryLevel(currentBatteryLevel);
            plp.setPowerSavingState(FactorStorage.getInstance().getPowerSavingState());

            Map currentAlarmRecord = FactorStorage.getInstance().getAlarmRecord();
            Map newAlarmRecord = AlarmRecord.getAlarmDumpInfo(mContext);
            // Only alarms new since the previous snapshot count for this record. The fresh
            // snapshot is stored below so the next diff covers just the next period.
            Map diffAlarmRecord = AlarmRecord.getDiffRecords(currentAlarmRecord, newAlarmRecord);

            if (PwlConst.DEBUG.DBG){
                AlarmRecord.writeLog(newAlarmRecord,"all");
                AlarmRecord.writeLog(diffAlarmRecord,"diff");
            }

            FactorStorage.getInstance().setAlarmRecord(newAlarmRecord);

            plp.setWakeupList(AlarmRecord.getAlarmList(AlarmRecord.updateTable(FileOperateManager.getFileOperateManager()
                    .getFileOperator("/data/data/com.ralneza.PowerMonitor/files/"
                            ,PwlConst.FILENAME.WAKEUP_APP_INDEX_TABLE_NAME
                            ,true), diffAlarmRecord), diffAlarmRecord));

            FactorStorage.getInstance().setDiffAlarmRecord(diffAlarmRecord);

            long memory = PwlUtils.getMemoryUsed(mContext);

            if (PwlConst.DEBUG.DBG){
                Log.i("PowerCalculator", "memoryUsed: " + memory);
            }

            plp.setUsedMemory(memory);

            PowerProfileInfo.GPSState gpsState = FactorStorage.getInstance().getGPSState();

            if (gpsState != null){
                gpsState.setStatus(""+ Settings.Secure.getInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE,Settings.Secure.LOCATION_MODE_OFF));
                plp.setGPSStatus(gpsState.getStatus());
                plp.setGPSTotalTime(gpsState.getTotalTime());
            }

            plp.setStateWlan(FactorStorage.getInstance().getStateWlan());
            plp.setStateMobile(FactorStorage.getInstance().getStateMobile());
            plp.setStateCall(FactorStorage.getInstance().getStateCall());

            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            int btStatus = 0;
            if ( btAdapter != null ) {
                btStatus = btAdapter.isEnabled() ? 1:0;
            }
            plp.setBTStatus("B" + btStatus);

            if (mWifiSoftAp != null) {
                plp.setWifiHotSpotConnections(mWifiSoftAp.getWifiApClients());
            }

            plp.setMobileConnectChangeCount(FactorStorage.getInstance().getMobileConnectChangeCount());
            // Each counter is read and then reset, so every record holds the changes made since
            // the previous one.
            FactorStorage.getInstance().resetMobileConnectChangeCount();

            plp.setWifiConnectChangeCount(FactorStorage.getInstance().getWifiConnectChangeCount());
            FactorStorage.getInstance().resetWifiConnectChangeCount();

            plp.setBtPairedDeviceCount(this.getBtPairedDeviceCount());

            plp.setDataTimeInfoChange(this.mDataTimeInfoObj);

            if (this.mPowerLogProfileList == null){
                this.mPowerLogProfileList = new ArrayList<PowerProfileInfo.PowerLogProfile>();
            }

            // A temperature of 0 is taken as no sample and replaced by the previous record's
            // value. The very first record keeps its zeros.
            if (this.mPowerLogProfileList.size() > 0){
                if (plp.getBatteryTemperature() == 0){
                   plp.setBatteryTemperature(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1).getBatteryTemperature());
                }

                if (plp.getMainCpuTemperature() == 0){
                    plp.setMainCpuTemperature(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1).getMainCpuTemperature());
                }

                if (plp.getSubCpuTemperature() == 0){
                    plp.setSubCpuTemperature(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1).getSubCpuTemperature());
                }
            }

            // plp is added before the checks below, which read the list's last and second-to-last
            // entries.
            this.addToList(plp);

            // A record above 90 neither starts nor ends a high-consumption run. Per the log, it is
            // left to the battery-drop check.
            if (Consumption > 90f){
                Log.i("PowerCalculator", "consumption too high: " + Consumption + ", let battery drop to handle");
            }
            else {
                if (this.mHighLock == null) {
                    this.mHighLock = new PowerProfileInfo.Locks(false, "abnormal", plp.getRecordTime());
                }

                // if current average current exceeds a limitation
                if (isHighConsumptionStart(plp)) {
                    // Only the first high record of a run sets the start time, the CPU usage
                    // snapshot and the copy of plp. That copy is what notification 5 reports
                    // later.
                    if (this.mHighLock.isLocked == false) {
                        this.mHighLock.isLocked = true;
                        this.mHighLock.mLockName = "abnormal";
                        this.mHighLock.startTime = plp.getRecordTime();
                        this.mHighStartMap = null;
                        this.mHighStartMap = getCPUUsage();
                        this.mHighStartPlp = null;
                        this.mHighStartPlp = new PowerProfileInfo.PowerLogProfile(plp);
                        int state = ItemloggingManager.getInstance().GetLoggingItemState("SystemLogging");
                        // System logging is started only when the "SystemLogging" item state is 1.
                        if (state == 1)
                            PwlSystemLogger.getInstance().startLogging(plp.getRecordTime(), this.mHighLock.mLockName);
                    } else {
                        Log.i("PowerCalculator", "high consumption usage accumulated");
                    }
                    // save currently top stack task
                    this.updateHcoList(new PowerProfileInfo.HighConsumObj(Consumption, FactorStorage.getInstance().getAndRefreshTopStackApp(true, false)));
                } else {
                    // Any record that is not high ends the run and clears the collected
                    // high-consumption entries.
                    this.mHighLock.isLocked = false;
                    this.clearHcoList();
                    // if logging was started only because of high consumption, stop it and drop its files
                    List reasonList = PwlSystemLogger.getInstance().getStartReason();
                    // Logs are stopped and removed from the run's start time only when "abnormal"
                    // is the sole start reason. Logging started for other reasons is left alone.
                    if (reasonList != null && reasonList.size() == 1 && ((String) reasonList.get(0)).equals("abnormal")){
                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "start logger only because of high consumption");
                        }

                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "stop and remove files... ");
                        }

                        PwlSystemLogger.getInstance().stopLogging();
                        PwlSystemLogger.getInstance().removeLogs(this.mHighLock.startTime);
                    }
                }
            }

            int pluggedType = FactorStorage.getInstance().getBatteryPluggedStatus();
            // Table checks run only while unplugged (not AC, USB or wireless) and with the tag set
            // to 1.
            if (this.mRuntimeCalTag == 1 && pluggedType != BatteryManager.BATTERY_PLUGGED_AC
                    && pluggedType != BatteryManager.BATTERY_PLUGGED_USB
                    && pluggedType != BatteryManager.BATTERY_PLUGGED_WIRELESS){
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "power table caculate");
                }

                // With a single record and the screen off (brightness 0), the warning check runs
                // if it never slept and the standby check runs if it did.
                if (this.mPowerLogProfileList.size() == 1){
                    PowerProfileInfo.PowerLogProfile compareProfile = this.mPowerLogProfileList.get(0);

                    if (compareProfile.getBrightnessLevelRatio() == 0){
                        if (compareProfile.getSleepTime() == 0) {
                            setWarningState(compareProfile);
                        }else {
                            setStandbyState(compareProfile);
                        }
                    }

                    checkThermalState(compareProfile);
                }else if(this.mPowerLogProfileList.size() > 1){
                    PowerProfileInfo.PowerLogProfile compareProfile = this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1);

                    // skip the check if the device was plugged in the previous or the current record
                    boolean bEverPluged = this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 2).getIsPluged() ||
                            compareProfile.getIsPluged();
                    // A sleeping record runs the thermal, warning-end and screen-off standby
                    // checks. A non-sleeping record runs the screen-off warning check, then the
                    // thermal check.
                    if (!bEverPluged){
                        long sleepTime = compareProfile.getSleepTime();

                        if (sleepTime > 0){
                            if (PwlConst.DEBUG.DBG) {
                                Log.d("PowerCalculator", "once sleep for : " + sleepTime + " secs");
                            }
                            checkThermalState(compareProfile);

                            checkWarningEndRecord(compareProfile, false);

                            if (compareProfile.getBrightnessLevelRatio() == 0){
                                setStandbyState(compareProfile);
                            }
                        }
                        else {
                            if (PwlConst.DEBUG.DBG) {
                                Log.d("PowerCalculator", "non-sleep record, check abnormal");
                            }
                            if (compareProfile.getBrightnessLevelRatio() == 0){
                                setWarningState(compareProfile);
                            }

                            checkThermalState(compareProfile);
                        }
                    }
                }
            }

            // The first record in the list is written with the flag set to true.
            if (this.mPowerLogProfileList.size() == 1){
                this.writeToTable(plp, true);
            }
            else {
                this.writeToTable(plp, false);
            }

            if (plp.getGPSTotalTime() > 0){
                // This must run before mLastRecordTime is updated below, because the window is
                // last record time to now.
                LocatingApps locatingApp = new LocatingApps(mContext, currentTime, this.mLastRecordTime);
                locatingApp.writeLocatingApps();
            }

            if (gpsState != null){
                // GPS time is reset after being copied into plp, so the next record counts only
                // its own period.
                gpsState.resetTotalTime();
            }

            if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN){
                if (mHasPowerAbnormalIssue){
                    UploadLogImmediate();

                    Log.d("PowerCalculator", "we need upload log for mHasPowerAbnormalType = " + mHasPowerAbnormalType);

                    mHasPowerAbnormalIssue = false; // reset it.
                    mHasPowerAbnormalType = null;
                }
            }

            // add for abnormal wakeup counter
            if (plp.getLockName() != null && !plp.getLockName().equals("")){
                wakeupCounter(plp);
            }

            if (PwlConst.DEBUG.DBG){
                Log.d("PowerCalculator", "mLastRecordTime: " + this.mLastRecordTime + ", current time: " + currentTime);
                Log.d("PowerCalculator", "mLastWifiThroughput: " + this.mLastWifiThroughput + ", current wifiThroughput: " + wifiThroughput);
                Log.d("PowerCalculator", "mLastMobileThroughput: " + this.mLastMobileThroughput + ", current mobileThroughput: " + mobileThroughput);
            }

            // Baselines advance only after a successful record. Any use of mLastRecordTime after
            // this point sees the new time.
            this.mLastSysElapseTime = currentSysElapseTime;
            this.mLastRecordTime = currentTime;
            this.mLastWifiThroughput = wifiThroughput;
            this.mLastMobileThroughput = mobileThroughput;
            this.mLastBatteryLevel = currentBatteryLevel;

            if (this.checkPowerLogProfileList()){
                PowerProfileInfo.PowerLogProfile plpForNotify = this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1);

                if (!this.getFlagResult()) {
                    this.checkThermalState(plpForNotify);
                    this.checkWarningEndRecord(plpForNotify, false);
                }

                if (plpForNotify.getBrightnessLevelRatio() > 0){
                    this.checkStandbyEndRecord(false);
                }
                else {
                    // Standby end is checked when the screen is on, or after 10 standby records or
                    // when checkStandbyTime() says so.
                    if (this.mStandbyRecordCount >= 10 || checkStandbyTime()){
                        this.checkStandbyEndRecord(false);
                    }
                }
            }

            // The battery-drop check runs only when no other flag is already set for this pass.
            if (!this.getFlagResult()) {
                this.checkBatteryDrop(this.mPowerLogProfileList);
            }

            // Ending the lock sets both hi_Flag and end_hi_Flag, so the start and end
            // notifications go out in the same pass. The next high record starts a new run.
            if (this.mHighLock != null && this.mHighLock.isLocked == true && isNeedNotifyHighConsumption()){
                Log.i("PowerCalculator", "High consumption records accumulated to 4");
                this.mHighLock.isLocked = false;
                this.hi_Flag = 1;
                this.end_hi_Flag = 1;
            }

            if (this.checkPowerLogProfileList()){
                this.checkScreenOnUsage(this.mPowerLogProfileList.get(this.mPowerLogProfileList.size() - 1));
            }

            // The wakeup list is cleared once this record has used it.
            plp.resetWakeupList();
            //------- start async task to do time-taking event ---------//
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        forceStopWakelockCandidateIfNeed();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // notify the abnormal events flagged for the latest record
                    if (getFlagResult()){
                        if (mPowerLogProfileList != null && mPowerLogProfileList.size()>0) {
                            PowerProfileInfo.PowerLogProfile tmpPlp = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
                            if (st_Flag==1){
                                performNotify(8, tmpPlp);
                            }

                            if (end_st_Flag==1){
                                performNotify(9, tmpPlp);
                            }

                            if (wa_Flag == 1) {
                                performNotify(1, tmpPlp);
                            }

                            if (th_Flag == 1) {
                                performNotify(3, tmpPlp);
                            }

                            if (end_wa_Flag == 1) {
                                performNotify(2, tmpPlp);
                            }

                            if (end_th_Flag == 1) {
                                performNotify(4, tmpPlp);
                            }

                            if (hi_Flag == 1) {
                                // Notification 5 reports the record where the high-consumption run
                                // began. All the other notifications report the latest record.
                                performNotify(5, mHighStartPlp);
                            }

                            if (end_hi_Flag == 1) {
                                performNotify(6, tmpPlp);
                            }

                            if (ba_Flag == 1) {
                                performNotify(7, tmpPlp);
                            }
                        }
                    }

                    if (usage_Flag==1) {
                        try {
                            updateDataBattery();
                        }catch (Exception e){e.printStackTrace();}
                    }

                    try{
                        // handle a time change, otherwise reschedule the daily collect alarm
                        if (isTimeChange()) {
                            packLogForTimeChange();
                        } else if (isTimeValid()) {
                            PwlUtils.setDailyCollectAlarm(mContext, false, false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The wake lock maps are refreshed only while no warning lock is held, so a
                    // snapshot taken during a warning stays in place.
                    if (mWarningLock == null || !mWarningLock.isLocked){
                        updateWakelockMap();
                        updateWarningKernelWakelockMap();
                    }

                    try {
                        updateWakeLock();
                    }catch (Exception e){e.printStackTrace();}

                    try{
                        updateDetailAlarm();
                    }catch (Exception e){e.printStackTrace();}

                    try {
                        updateLocatingApp();
                    }catch (Exception e){e.printStackTrace();}

                    try {
                        removeAudioFocusPrefIfNeed();
                    }catch (Exception e){e.printStackTrace();}

                    // <---------- all plp record is done here ------------->
                    updateAll();
                    updateDataTimeInfo(false);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (mWakeLock != null) {
                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "release partial wake lock.");
                        }
                        try {
                            // The flag is set before checkLoggingState(), which runs on the main
                            // thread after the background work is done.
                            bCpuTopCommand = true;
                            checkLoggingState();
                            mWakeLock.setReferenceCounted(false);
                            if (mWakeLock.isHeld()) {
                                mWakeLock.release();
                            }
                        } catch (RuntimeException e) {
                            Log.e("PowerCalculator", "release wakelock err");
                            e.printStackTrace();
                        }finally {
                            // A released lock is dropped so the next pass creates a fresh one. The
                            // battery stats object is reset even if the release throws.
                            if (!mWakeLock.isHeld()){
                                mWakeLock = null;
                            }
                            FactorStorage.getInstance().resetBatteryStatsObj();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
