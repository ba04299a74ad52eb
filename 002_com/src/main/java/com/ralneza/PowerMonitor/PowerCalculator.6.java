package com.ralneza.PowerMonitor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings.Global;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.android.internal.os.BatteryStatsHelper;
import com.ralneza.PowerMonitor.wakelock.SamplingTimer;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlSystemLogger;
import com.ralneza.Utils.PwlUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PowerCalculator implements iRecord {

    private Context mContext;
    private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;
    private LogThread mPowerCalculatorLog;
    private Handler recordUpdateHandler;

    private PowerProfileInfo.DataTimeInfoObj mDataTimeInfoObj;
    private long[] mSignalStrengthTime;
    private long mSingnalScanningTime;
    private long[] mConnectionTypeTime;
    private TelephonyManager mTelephonyManager;

    private List<PowerProfileInfo.HighConsumObj> mHighConsumObjList;
    private PowerProfileInfo.Locks mHighLock;
    private PowerProfileInfo.Locks mStandbyLock;
    private PowerProfileInfo.Locks mThermalLock;
    private PowerProfileInfo.Locks mUsageDetailLock;
    private int mWarningCount;
    private int mThermalCount;
    private int mBatteryDropCount;
    private int mHighConsumptionCount;
    private PowerProfileInfo.WarningLocks mWarningLock;

    private int mRecordDataBatteryElapseTime;
    private SimpleDateFormat mSimpleDateFormat;

    private boolean bCpuTopCommand;
    private HashMap<String, Long> mTopApCountMap;

    private boolean mHasPowerAbnormalIssue;
    private String mHasPowerAbnormalType;

    public class LogThread implements Runnable {
        Handler handler;
        int period;

        public LogThread(Handler h, int period){
            super();
            this.period = period;
            handler = h;
        }
        public void run() {
            synchronized (mUpdateProfileLock) {
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "LogThread update");
                }
                if (mPowerCalculatorInstance != null) {
                    mPowerCalculatorInstance.updateProfileTable();
                }
                // Reposts itself on every run, even when there is no instance to update, so it
                // keeps firing every period until stopMontiorThread removes the callback.
                handler.postDelayed(this, period);
            }
        }
    }

    private List<Map.Entry<String, SamplingTimer>> sortKernelWakelockUsageByType(
            final String type, Map<String, SamplingTimer> map) {

        // Only "[kwt]" (sort by total time) and "[kwc]" (sort by count) are accepted; any other
        // type returns null, so callers must check before use.
        if(!"[kwt]".equals(type) && !"[kwc]".equals(type)) return null;

        List<Map.Entry<String, SamplingTimer>> list_Data =
                new ArrayList<Map.Entry<String, SamplingTimer>>(map.size());
        list_Data.addAll(map.entrySet());
        // Sorts in descending order. Collections.sort is stable, but entries come from a map whose
        // order is not fixed, so ties can come out in any order.
        Collections.sort(list_Data, new Comparator<Map.Entry<String, SamplingTimer>>() {
            public int compare(Map.Entry<String, SamplingTimer> obj1,
                               Map.Entry<String, SamplingTimer> obj2) {

                if("[kwt]".equals(type)) {
                    if (obj1.getValue().mCurrentReportedTotalTime < obj2
                            .getValue().mCurrentReportedTotalTime) {
                        return 1;
                    } else if (obj1.getValue().mCurrentReportedTotalTime > obj2
                            .getValue().mCurrentReportedTotalTime) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (obj1.getValue().mCurrentReportedCount < obj2
                            .getValue().mCurrentReportedCount) {
                        return 1;
                    } else if (obj1.getValue().mCurrentReportedCount > obj2
                            .getValue().mCurrentReportedCount) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        for (int i = 0; i < map.size(); i++) {
            if (PwlConst.DEBUG.DBG) {
                Log.i("PowerCalculator", "sortKernelWakelockUsageByType: " + list_Data.get(i).getKey() + " => "
                        + list_Data.get(i).getValue());
            }
        }
        return list_Data;
    }

    private ArrayList<Map.Entry<String, Long>> sortMap(HashMap<String, Long> map) {
        List<Map.Entry<String, Long>> list_Data = new ArrayList<Map.Entry<String, Long>>(
                map.size());
        list_Data.addAll(map.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> obj1, Map.Entry<String, Long> obj2) {
                if (obj1.getValue() < obj2.getValue()) {
                    return 1;
                } else if (obj1.getValue() > obj2.getValue()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < map.size(); i++) {
            if (PwlConst.DEBUG.DBG) {
                Log.i("PowerCalculator", "sortMapByValue: " + list_Data.get(i).getKey() + " => "
                        + list_Data.get(i).getValue());
            }
        }
        // This cast holds only because list_Data is built as an ArrayList just above.
        return (ArrayList<Map.Entry<String, Long>>) list_Data;
    }

    /**
     * Returns only the keys, ordered from the largest value to the smallest; an empty map gives an
     * empty list.
     */
    private List<String> sortMapByValue(HashMap<String, Long> map) {
        List<Map.Entry<String, Long>> list_Data = new ArrayList<Map.Entry<String, Long>>(
                map.size());
        list_Data.addAll(map.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> obj1, Map.Entry<String, Long> obj2) {
                if (obj1.getValue() < obj2.getValue()) {
                    return 1;
                } else if (obj1.getValue() > obj2.getValue()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        List<String> list = new ArrayList<String>(map.size());
        for (int i = 0; i < map.size(); i++) {
            list.add(i, list_Data.get(i).getKey());
            if (PwlConst.DEBUG.DBG) {
                Log.i("PowerCalculator", "sortMapByValue: " + list_Data.get(i).getKey() + " => "
                        + list_Data.get(i).getValue());
            }
        }
        return list;
    }

    private void startMontiorThread() {
        // Stopping first means a repeated start never leaves two copies of the runnable posted,
        // and it drops the profiles, locks and counters from the previous session.
        stopMontiorThread();
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "startMontiorThread");
        }
        if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
            mHasPowerAbnormalIssue = false;
            mHasPowerAbnormalType = null;
        }

        if (mPowerCalculatorLog == null) {
            mPowerCalculatorLog = new LogThread(recordUpdateHandler,
                    180000);
        }
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "startMontiorThread time: " + System.currentTimeMillis());
        }

        // The first update runs 180000 ms (3 minutes) after start, and LogThread then repeats at
        // the same period.
        recordUpdateHandler.postDelayed(mPowerCalculatorLog, 180000L);

        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "reset sleep time");
        }
        getAndResetLastSleepTime();
        if (mContext != null) {
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A reset call records the current cumulative radio times as the baseline,
                        // so the next non-reset call reports time since this start. Running on the
                        // serial executor keeps this ordered with other AsyncTasks.
                        updateDataTimeInfo(true);
                        FactorStorage.getInstance().resetBatteryStatsObj();
                        markDeviceIdle(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private boolean statusChange() {
        boolean diff = false;
        // Needs at least two profiles; with fewer it always reports no change. A change means the
        // charging state or the screen-on state (brightness above 0) differs between the last two
        // samples.
        if (mPowerLogProfileList != null && mPowerLogProfileList.size() > 1) {
            PowerProfileInfo.PowerLogProfile last = mPowerLogProfileList.get(mPowerLogProfileList
                    .size() - 1);
            PowerProfileInfo.PowerLogProfile preLast = mPowerLogProfileList
                    .get(mPowerLogProfileList.size() - 2);
            boolean brightLast = last.getBrightnessLevelRatio() > 0;
            boolean brightpreLast = preLast.getBrightnessLevelRatio() > 0;
            if (isCharging(last.getBatteryPluggedStatus()) != isCharging(preLast
                    .getBatteryPluggedStatus())) {
                diff = true;
            } else if (brightLast != brightpreLast) {
                diff = true;
            }
        }
        return diff;
    }

    private void stopMontiorThread() {
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "stopMontiorThread");
        }
        // mDataTimeInfoObj is cleared below, so the next updateDataTimeInfo creates a fresh
        // object.
        mWarningLock = null;
        mThermalLock = null;
        mHighLock = null;
        mUsageDetailLock = null;
        mStandbyLock = null;

        if (mPowerCalculatorLog != null) {
            recordUpdateHandler.removeCallbacks(mPowerCalculatorLog);
        }
        if (mPowerLogProfileList != null) {
            mPowerLogProfileList.clear();
            mPowerLogProfileList = null;
        }
        if (mHighConsumObjList != null) {
            mHighConsumObjList.clear();
            mHighConsumObjList = null;
        }
        resetAbnormalFlags();
        bCpuTopCommand = true;
        if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
            mHasPowerAbnormalIssue = false;
            mHasPowerAbnormalType = null;
        }

        mDataTimeInfoObj = null;
        PwlSystemLogger.getInstance().stopLogging();
    }

    private void testGetBatteryStat(){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                BatteryStatsHelper statsHelper = new BatteryStatsHelper(mContext);
                UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
                statsHelper.create((Bundle) null);
                statsHelper.clearStats();
                statsHelper.refreshStats(0, um.getUserProfiles());
                return null;
            }
        });
        // shutdown() still lets the submitted task finish; it only stops new tasks, and the worker
        // thread then exits.
        executorService.shutdown();
    }

    private void topApCounter(List<String> topApplication) {
        if(mTopApCountMap == null){
            mTopApCountMap = new HashMap<String, Long>();
        }

        try {
            // Entry 0 is never counted, and any package name containing "launcher" is skipped. A
            // null list or a null entry ends the loop through the catch, keeping the counts made
            // so far.
            long topCount = 0;
            // index 0 is skipped
            for (int i = 1; i < topApplication.size(); i++) {
                String pkg  = topApplication.get(i);
                if(pkg.contains("launcher")){
                    continue;
                }

                if (mTopApCountMap.get(pkg) != null) {
                    topCount = mTopApCountMap.get(pkg);
                } else {
                    topCount = 0;//default
                }
                Log.d("PowerCalculator", "topApCounter " + pkg);
                topCount = topCount+1;
                mTopApCountMap.put(pkg, topCount);
            }
        } catch (Exception e) {
            Log.e("PowerCalculator","TopApCount Exception");
            e.printStackTrace();
        }
    }

    private void updateAll() {
        try {
            topApCounter(FactorStorage.getInstance().getAndRefreshTopStackApp(false, true));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateDataBattery(){
        int debugMode = new DebugMode().getDebugMode();
        // statusChange() is true only with two or more profiles, so reading index size-2 is in
        // range. The record is written with the previous sample's charging state, because the
        // interval being closed belonged to that state.
        if (debugMode == 0 && statusChange() == true) {
            // charging or screen state changed, write log
            boolean isCharging = isCharging(mPowerLogProfileList.get(mPowerLogProfileList.size()-2).getBatteryPluggedStatus());
            DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(isCharging);
            DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();
            // -1 marks a record that was just written. The next sample restarts the count at 0
            // instead of adding its own elapsed time.
            mRecordDataBatteryElapseTime = -1;
        }

        if (checkPowerLogProfileList() == true) {
            PowerProfileInfo.PowerLogProfile mPowerLogProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
            Date nowDate = new Date(mPowerLogProfile.getRecordTime());

            if (mPowerLogProfile.getWifiThroughput() != 0) {
                DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("WIFI", true);
            }

            if (mPowerLogProfile.getMobileThroughput() != 0) {
                DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("MOBILE", true);
            }
            DataBatteryUsageRecord.getInstance(mContext).updateDataBatteryUsageRecord(mSimpleDateFormat.format(nowDate));

            if (debugMode == 0) {
                if (mRecordDataBatteryElapseTime == -1) {
                    mRecordDataBatteryElapseTime = 0;
                } else {
                    mRecordDataBatteryElapseTime += mPowerLogProfile.getElapsedTime();
                }

                // Example: with an elapsed time of 600 per sample, the count after a write runs 0,
                // 600, 1200, 1800, so the fourth sample triggers the next write.
                if (mRecordDataBatteryElapseTime >= 1800) {
                    DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(
                            isCharging(mPowerLogProfile.getBatteryPluggedStatus()));
                    DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();
                    mRecordDataBatteryElapseTime = -1;
                }
            } else {
                // With any non-zero debug mode, usage is written on every update and always as not
                // charging.
                DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(false);
                DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();
            }
        }
    }

    private void updateDataTimeInfo(boolean reset) {
        if(mDataTimeInfoObj == null){
            mDataTimeInfoObj = new PowerProfileInfo.DataTimeInfoObj();
        }
        long elapseRealTime = 0;
        long elapseSinceMark = 0;
        long signalScanningTime = 0;
        long[] diffConnectionTypeTime;
        long[] diffSignalStrengthTime;
        long[] connectionTypeTime = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
        // Five signal-strength bins; mSignalStrengthTime must hold at least this many, and
        // mConnectionTypeTime must match DATA_CONNECTION_TYPE_TAG.
        long[] signalStrengthTime = new long[5];

        try {
            BatteryStats dataTimeInfo = FactorStorage.getInstance().getBatteryStatsObj(mContext);
            // elapsedRealtime is in milliseconds and is multiplied by 1000 to give the
            // microseconds BatteryStats expects. The times read back are divided by 1000 to turn
            // microseconds into milliseconds.
            elapseRealTime = SystemClock.elapsedRealtime() * 1000;
            elapseSinceMark = dataTimeInfo.getBatteryRealtime(elapseRealTime);
            signalScanningTime = dataTimeInfo.getPhoneSignalScanningTime(elapseSinceMark,
                    BatteryStats.STATS_SINCE_CHARGED) / 1000;
            for (int i = 0; i < PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length; i++) {
                connectionTypeTime[i] = dataTimeInfo.getPhoneDataConnectionTime(i, elapseSinceMark,
                        BatteryStats.STATS_SINCE_CHARGED) / 1000;
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "updateDataTimeInfo connectionTypeTime " + i + " :"
                            + connectionTypeTime[i]);
                }
            }
            for (int i = 0; i < 5; i++) {
                signalStrengthTime[i] = dataTimeInfo.getPhoneSignalStrengthTime(i, elapseSinceMark,
                        BatteryStats.STATS_SINCE_CHARGED) / 1000;
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "updateDataTimeInfo signalStrengthTime " + i + " :"
                            + signalStrengthTime[i]);
                }
            }

            if (mDataTimeInfoObj.mTelephonyManager == null) {
                mDataTimeInfoObj.mTelephonyManager = mTelephonyManager;
            }

            mDataTimeInfoObj.airplaneMode = Global.getInt(mContext.getContentResolver(),
                    Global.AIRPLANE_MODE_ON, 0) != 0;
            if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                mDataTimeInfoObj.simReady = true;
            } else {
                mDataTimeInfoObj.simReady = false;
            }

            // A reset reports zero deltas. Otherwise each delta is the current cumulative time
            // minus the snapshot from the previous call, written into arrays that an earlier reset
            // call allocated.
            if (reset == true) {
                mDataTimeInfoObj.connection_type_time = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
                mDataTimeInfoObj.signal_strength_time = new long[5];
                mDataTimeInfoObj.signal_scanning_time = 0;
            } else {
                diffConnectionTypeTime = new long[PowerProfileInfo.DATA_CONNECTION_TYPE_TAG.length];
                diffSignalStrengthTime = new long[5];

                for (int i = 0; i < diffConnectionTypeTime.length; i++) {
                    diffConnectionTypeTime[i] = connectionTypeTime[i]
                            - mConnectionTypeTime[i];
                    if (PwlConst.DEBUG.DBG) {
                        Log.d("PowerCalculator", "updateDataTimeInfo diffConnectionTypeTime " + i + " :"
                                + diffConnectionTypeTime[i]);
                    }
                    mDataTimeInfoObj.connection_type_time[i] = diffConnectionTypeTime[i];
                }

                for (int i = 0; i < diffSignalStrengthTime.length; i++) {
                    diffSignalStrengthTime[i] = signalStrengthTime[i]
                            - mSignalStrengthTime[i];
                    if (PwlConst.DEBUG.DBG) {
                        Log.d("PowerCalculator", "updateDataTimeInfo diffSignalStrengthTime " + i + " :"
                                + diffSignalStrengthTime[i]);
                    }
                    mDataTimeInfoObj.signal_strength_time[i] = diffSignalStrengthTime[i];
                }

                mDataTimeInfoObj.signal_scanning_time = signalScanningTime - mSingnalScanningTime;
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "updateDataTimeInfo diffScanningTime: "
                            + mDataTimeInfoObj.signal_scanning_time);
                }
            }
            // Snapshots are refreshed on both paths, so every call measures from the previous one.
            // An exception before this point leaves the old snapshots in place.
            mSingnalScanningTime = signalScanningTime;
            for (int i = 0; i < signalStrengthTime.length; i++) {
                mSignalStrengthTime[i] = signalStrengthTime[i];
            }
            for (int i = 0; i < connectionTypeTime.length; i++) {
                mConnectionTypeTime[i] = connectionTypeTime[i];
            }
        } catch (Exception e) {
            Log.e("PowerCalculator","updateDataTimeInfo Exception");
            e.printStackTrace();
        }
    }

    private void updateDetailAlarm() {
        if (checkPowerLogProfileList() == false) {
            return;
        }

        Map alarmData = FactorStorage.getInstance().getDiffAlarmRecord();
        if(alarmData == null){
            return;
        }

        // The record is consumed even when nothing is written below, so each diff is handled at
        // most once.
        FactorStorage.getInstance().setDiffAlarmRecord(null);
        PowerProfileInfo.PowerLogProfile logProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);

        // A line is written only when charging or screen state just changed, when the screen is
        // off and not charging, or for the very first profile.
        if (statusChange() || (logProfile.getBrightnessLevelRatio() == 0f && !isCharging(logProfile.getBatteryPluggedStatus())) ||
                (mPowerLogProfileList != null && mPowerLogProfileList.size() == 1)) {
            String alarmTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(logProfile.getRecordTime()));

            String[] pkgListTag = mContext.getResources().getStringArray(R.array.alarm_detail_package);
            String detailAlarm = "";
            for (String str : pkgListTag) {
                String version = PwlUtils.getVersionByPkg(mContext, str);
                // Alarm entries are keyed by package plus installed version, so records left by
                // another version of a package do not match.
                String key = str+'@'+version;
                String tmp = AlarmRecord.getStringByPkg(alarmData, key, true);

                if (!TextUtils.isEmpty(tmp)) {
                    detailAlarm+=tmp;
                    detailAlarm+=',';
                }
            }

            if (!TextUtils.isEmpty(detailAlarm)) {
                // Drops the trailing comma. The appended line has the form
                // "yyyyMMddHHmmss,entry1,entry2", ending in a newline.
                detailAlarm = detailAlarm.substring(0,detailAlarm.length()-1);
                detailAlarm+='\n';
                detailAlarm = alarmTime + "," + detailAlarm;
                String fileName = PwlConst.FILENAME.DETAIL_ALARM;
                String filePath = "/data/data/com.ralneza.PowerMonitor/files/";
                PwlUtils.writeToFile(filePath, fileName, true, detailAlarm);
            }
        }
    }

    private void updateFloatView() {
        // The counts are broadcast only while FloatViewService has a live instance; otherwise
        // nothing is sent.
        if(FloatViewService.getInstance()!=null) {
            if (PwlConst.DEBUG.DBG) {
                Log.d("PowerCalculator", "updateFloatView");
            }
            Intent intent = new Intent();
            intent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT");
            intent.putExtra("warning", mWarningCount);
            intent.putExtra("thermal", mThermalCount);
            intent.putExtra("battery", mBatteryDropCount);
            intent.putExtra("abnormal", mHighConsumptionCount);
            mContext.sendBroadcast(intent);
        }
    }
}
