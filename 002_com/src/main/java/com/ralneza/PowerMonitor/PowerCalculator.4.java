package com.ralneza.PowerMonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryStats;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import com.ralneza.PowerMonitor.LocatingApps.DurationApps;
import com.ralneza.PowerMonitor.dataparser.utils.CollectionUtils;
import com.ralneza.PowerMonitor.doze.DozeStatus;
import com.ralneza.PowerMonitor.wakelock.UserWakeLock;
import com.ralneza.PowerMonitor.wakelock.WakeLockUtils;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers that read wakelock and usage statistics, check high-consumption and
 * warning thresholds, track idle state, and detect time changes.
 */
public class PowerCalculator implements iRecord {

    private static PowerCalculator mPowerCalculatorInstance = null;

    private Context mContext;

    private SharedPreferences mPreference;
    private SimpleDateFormat mSimpleDateFormat;
    private int mLastRecordGPSElapseTime;

    private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;
    private List<PowerProfileInfo.HighConsumObj> mHighConsumObjList;
    private long mLastMobileThroughput;
    private long mLastWifiThroughput;

    private Map<String, Map<String, UserWakeLock>> mUserWakeLock;

    private SparseArray<DurationApps.GPSUsageInfo> mLastTimesGPSUsageInfos;
    private SparseArray<DurationApps.GPSUsageInfo> mLastRecordGPSUsageInfos;
    private String mLastTimesGPSUsageInfosStr;

    private PowerProfileInfo.Locks mHighLock;
    private PowerProfileInfo.Locks mThermalLock;
    private int th_Flag;


    private void getInitConnInfo() {
        Date tmpDate;

        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "getInitConnInfo");

        // Current totals become the baseline for later throughput differences.
        mLastMobileThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("MOBILE");

        mLastWifiThroughput = DataBatteryUsageRecord.getInstance(mContext).getTotalBytes("WIFI");

        DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("WIFI", true);
        DataBatteryUsageRecord.getInstance(mContext).setDataUsageUpdateFlag("MOBILE", true);

        tmpDate = new Date(System.currentTimeMillis());
        DataBatteryUsageRecord.getInstance(mContext).updateDataBatteryUsageRecord(mSimpleDateFormat.format(tmpDate));
        DataBatteryUsageRecord.getInstance(mContext).writeBatteryUsage(false);
        DataBatteryUsageRecord.getInstance(mContext).writeDataUsage();

        // GPS status
        mLastTimesGPSUsageInfos = new DurationApps(mContext).getLocatingApps();
        // Both GPS baselines start out as the same SparseArray instance.
        mLastRecordGPSUsageInfos = mLastTimesGPSUsageInfos;
        mLastRecordGPSElapseTime = -1;
        mLastTimesGPSUsageInfosStr = "";
    }


    public static PowerCalculator getInstance(Context context){
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "getInstance");

        // The context argument is used only when the single instance is first created; later calls
        // return that instance unchanged.
        if( mPowerCalculatorInstance == null ) {
            mPowerCalculatorInstance = new PowerCalculator(context);
        }
        return mPowerCalculatorInstance;
    }

    private float getSleepConsumption(long timeValue) {
        int idx = 1;
        float value = 0.0f;
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "getSleepConsumption");
        // A negative time is logged and counts as zero consumption.
        if (timeValue < 0) {
            Log.e("PowerCalculator", "getSleepConsumption err: "+timeValue);
            return 0.0f;
        }

        for( idx = 1; idx<24; idx++ ) {
            if( timeValue < (idx*60*60) ) {
                // The hour count uses integer division, so partial hours are dropped before
                // multiplying by idx + 5. Example: 5400 s stops the loop at idx 2 (5400 < 7200),
                // giving 1 * 7 = 7.0.
                value = ( timeValue/60/60) * ( (idx-1) + 6 );
                break;
            }
        }
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "Sleep Consumption:"+value);
        return value;
    }

    private double getThreshold(long startTimeStamp, long endTimeStamp, float ratio) {
        // Converts the millisecond window to minutes and scales it. Example: a 60-minute window
        // (3,600,000 ms) with ratio 0.5 gives 30.0.
        return ((endTimeStamp-startTimeStamp)/1000.0/60.0) * ratio;
    }

    private List<String> getTopOfSortMap(HashMap<String, Long> map) {
        // At most 10 keys are kept, in the order sortMapByValue returns; a null or empty map
        // yields the single entry "Empty".
        int i = 10;
        List<String> listLimit;
        listLimit = new ArrayList<>(i);
        if( map == null ) {
            listLimit.add("Empty");
            return listLimit;
        }

        List<String> list = sortMapByValue(map);
        if ( !list.isEmpty()) {
            for (String key : list) {
                if ( i > 0 ) listLimit.add(key);
                i--;
            }
        } else {
            listLimit.add("Empty");
        }
        return listLimit;
    }

    private String getUserWakeLockString() {
        Map<String, Map<String, UserWakeLock>> currentWakeLocks;
        String tmpWakeLockInfo;

        currentWakeLocks = UserWakeLock.getUsage(mContext);
        // The difference is taken against the previous snapshot before it is replaced; swapping
        // these two steps would compare the snapshot with itself.
        tmpWakeLockInfo = WakeLockUtils.getUserWakeLockString(mContext,
                                  mUserWakeLock, currentWakeLocks);
        mUserWakeLock = currentWakeLocks;
        return tmpWakeLockInfo;
    }

    private HashMap<String, Long> getWakeLock(String str,SparseArray<HashMap<String, Long>> wakelockCurrentArrayValue,
                                            SparseArray<HashMap<String, Long> > wakelockLastTimesArrayValue) {
        HashMap<String, Long> result = new HashMap<>();
        String name = null;
        for (int i=0; i<wakelockCurrentArrayValue.size(); i++) {
            int key = wakelockCurrentArrayValue.keyAt(i);
            if (PwlUtils.defaultUIDmap.get(key) != null) {
                name = (String) PwlUtils.defaultUIDmap.get(key);
            } else {
                name = mContext.getPackageManager().getNameForUid(key);
                if (name == null) {
                    name = "N/A";
                    if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", " pkgName is null!!");
                }
            }

            if (!TextUtils.isEmpty(name))
                if (str.equals(name)) {
                    // A uid with no earlier entry is given an empty map, so getDiffUsage never
                    // receives null for the previous usage.
                    HashMap<String, Long> lastTimesWakelockMap = wakelockLastTimesArrayValue.get(key);
                    if (lastTimesWakelockMap == null)
                        lastTimesWakelockMap = new HashMap<>();
                    result = getDiffUsage(lastTimesWakelockMap, wakelockCurrentArrayValue.get(key));
                    // Returns the difference for the first uid whose resolved name matches; with
                    // no match the result stays empty.
                    return result;
                }
        }
        return result;
    }

    private HashMap<String, Long> getWakelockUsage() {
        HashMap<String, Long> wakelock = new HashMap<>();

        try {
            BatteryStats bs = FactorStorage.getInstance().getBatteryStatsObj(mContext);
            long timeMillis = SystemClock.elapsedRealtime();
            // computeBatteryRealtime takes microseconds, hence the millisecond clock times 1000.
            long batteryMilliRealtime = bs.computeBatteryRealtime(timeMillis * 1000, 0);
            long totalTimeMillis = 0L;
            String name = null;
            SparseArray<? extends BatteryStats.Uid> uidStats = bs.getUidStats();
            int uidCounts = uidStats.size();

            for (int i = 0; i < uidCounts; i++) {
                BatteryStats.Uid uid = uidStats.valueAt(i);
                ArrayMap<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uid.getWakelockStats();
                // A uid without wakelock stats ends the scan and returns only the uids gathered so
                // far.
                if (wakelockStats == null) return wakelock;
                Set<? extends Map.Entry<String, ? extends BatteryStats.Uid.Wakelock>> wakeSet = wakelockStats.entrySet();

                for ( Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakeEntry : wakeSet ) {
                    BatteryStats.Uid.Wakelock wakelock2 = wakeEntry.getValue();
                    BatteryStats.Timer timer = wakelock2.getWakeTime(0);
                    if ( timer != null ) {
                        totalTimeMillis += timer.getTotalTimeLocked(batteryMilliRealtime, 0);
                    }
                }

                if (PwlUtils.defaultUIDmap.get(uid.getUid()) != null) {
                    name = (String) PwlUtils.defaultUIDmap.get(uid.getUid());
                } else {
                    name = mContext.getPackageManager().getNameForUid(uid.getUid());
                    if (name == null) {
                        name = "N/A";
                        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", " pkgName is null!!");
                    }
                }
                // Uids that resolve to the same name overwrite one another, so only the last total
                // for that name is kept.
                wakelock.put(name, totalTimeMillis);
                // Reset so each uid's total covers only its own wakelocks.
                totalTimeMillis = 0L;
            }

        }catch ( Exception e ) {
            Log.e("PowerCalculator" , "getWakelockUsage Exception");
        }

        return wakelock;
    }

    private SparseArray<HashMap<String, Long>> getWakelockUsageNew() {
        SparseArray<HashMap<String, Long> > sparseWakelock = new SparseArray<HashMap<String, Long>>();
        Log.d("LOG_TAG", "getWakelockUsageNew()!!");

        try {
            BatteryStats bs = FactorStorage.getInstance().getBatteryStatsObj(mContext);
            long timeMillis = SystemClock.elapsedRealtime();
            long batteryMilliRealtime = bs.computeBatteryRealtime(timeMillis * 1000, 0);
            long totalTimeMillis = 0L;
            int FullWakeLock = 0;
            SparseArray<? extends BatteryStats.Uid> uidStats = bs.getUidStats();
            int uidCounts = uidStats.size();

            for (int i = 0; i < uidCounts; i++) {
                HashMap<String, Long> wakelock = new HashMap<>();  //method local object
                BatteryStats.Uid uid = uidStats.valueAt(i);
                ArrayMap<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uid.getWakelockStats();
                if (wakelockStats == null) return sparseWakelock;
                Set<? extends Map.Entry<String, ? extends BatteryStats.Uid.Wakelock>> wakeSet = wakelockStats.entrySet();

                for ( Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakeEntry : wakeSet ) {
                    BatteryStats.Uid.Wakelock wakelock2 = wakeEntry.getValue();
                    BatteryStats.Timer timer = wakelock2.getWakeTime(FullWakeLock);
                    if ( timer != null ) {
                        totalTimeMillis = timer.getTotalTimeLocked(batteryMilliRealtime, 0);
                        // Zero-time wakelocks are left out, and a uid with none left is not added
                        // at all.
                        if (totalTimeMillis != 0) {
                            wakelock.put(wakeEntry.getKey(), totalTimeMillis);
                        }
                    }
                }

                if(wakelock.size() != 0)
                    sparseWakelock.put(uid.getUid(), wakelock);

            }
        }catch ( Exception e ) {
            Log.e("PowerCalculator" , "getWakelockUsageNew Exception");
        }
        return sparseWakelock;
    }

    private String getWarningDateFromPrefs() {
        String preString= "";
        String ret = preString;
        // The preference file is opened lazily on first use and reused afterwards.
        if (mPreference == null ) {
            mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        }

        if (mPreference != null) {
            try {
                // A missing key or a failed read leaves the result as the empty default, which
                // isWarningRepeat treats as no earlier warning.
                ret = mPreference.getString("PREF_WARNING_DATE_KEY", preString);
            }catch (Exception e){
                Log.e("PowerCalculator","warning pref get err");
                e.printStackTrace();
            }
        }

        return ret;
    }

    private void handleUserWakelock(Context context, String pkgName) {

        Intent intent = new Intent();
        // The explicit component sends the request to that one service, which receives the package
        // name under KEY_PKG_NAME.
        intent.setComponent(new ComponentName("com.ralneza.powersaving.g3", "com.ralneza.powersaving.g3.background.WakelockCleanService"));
        intent.setAction("android.intent.action.wakelock_clean_start");
        intent.putExtra("KEY_PKG_NAME", pkgName);

        try {
            // A failed start is printed and otherwise ignored.
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAudioFocus(Context context, String pkgName,
                                   SparseArray<HashMap<String, Long> > currentWakelocks,
                                   SparseArray<HashMap<String, Long> > lastTimesWakelock) {
        boolean playing = PwlUtils.isAudioOn(context, pkgName);
        if (PwlConst.DEBUG.DBG) Log.i("PowerCalculator","playing="+playing);
        // The wakelock name check runs only when audio is not already reported as playing.
        return (playing ? true : checkWakelockName(context, pkgName, currentWakelocks, lastTimesWakelock, R.array.audioWakeLockName));
    }

    private boolean isCharging(int plugged) {
        boolean ret = false;
        // Only plugged values 1 and 2 count as charging; every other value, including 0, returns
        // false.
        switch (plugged) {
            case 1:
            case 2:
                ret = true;
        }
        return ret;
    }

    private boolean isGPSFocus(Context context, String pkgName,
                                  SparseArray<HashMap<String, Long> > currentWakelocks,
                                  SparseArray<HashMap<String, Long> > lastTimesWakelock) {
        return checkWakelockName(context, pkgName, currentWakelocks, lastTimesWakelock, R.array.GPSWakeLockName);
    }

    private boolean isHighConsumptionStart(PowerProfileInfo.PowerLogProfile tmpPowerLogProfile) {
        boolean ret = false;

        int tmpValue = ProjectConfigManager.getInstance().GetItemValueByConfigListInt(11);
        // Per-record limit is config item 11 divided by 4 with integer division, minus 3. Example:
        // 100 gives 25 - 3 = 22.
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "high consumption per record: "+((tmpValue/4)-3));
        if (tmpPowerLogProfile.getExpectedTotalConsumption() >= ((tmpValue/4)-3)) {
            ret = true;
        }
        return ret;
    }

    private boolean isNeedNotifyHighConsumption() {
        boolean ret = false;
        float highConsum = 0;
        if (mHighConsumObjList == null) return ret;
        // At least four entries are needed; only the first four are examined.
        if (mHighConsumObjList.size() < 4) {
            return ret;
        }
        int tmpValue = ProjectConfigManager.getInstance().GetItemValueByConfigListInt(11);

        for (int i = 0; i < 4; i++) {
            // Non-positive consumptions are skipped, so the running sum never decreases. Example:
            // 30, -5, 40, 35 against 100 reaches 105 on the third entry and returns true.
            if (mHighConsumObjList.get(i).consumption > 0) {
                highConsum += mHighConsumObjList.get(i).consumption;
            } else {
                continue;
            }
            if (highConsum >= tmpValue) {
                ret = true;
                if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isNeedNotifyHighConsumption: "+ret);
                updateLastHighTop();
                return ret;
            }
        }

        // Reached only when the four entries never reached the limit; the list is cleared and the
        // high lock released so a later run can notify again.
        clearHcoList();
        if(mHighLock != null)
            mHighLock.isLocked = false;

        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isNeedNotifyHighConsumption: "+ret);
        return ret;
    }

    private boolean isOverGPSPeriodThreshold(double period, long startTimeStamp, long endTimeStamp) {
        // The GPS check uses half of the window length in minutes as its limit.
        return isOverThreshold(period, startTimeStamp, endTimeStamp, 0.5F);
    }

    private boolean isOverThreshold(double period, long startTimeStamp, long endTimeStamp, float ratio) {
        boolean ret = false;
        double threshold = getThreshold(startTimeStamp, endTimeStamp, ratio);
        if(PwlConst.DEBUG.DBG)Log.i("PowerCalculator","period="+period+",startTime="+startTimeStamp
                          + ",endTime="+endTimeStamp+",periodPercent="+ratio
                          + ",threshold="+threshold+",period >= threshold="
                          +(period >= threshold));

        if (period >= threshold) {
            ret = true;
        }
       return ret;
    }

    private boolean isOverWarningPeriodThreshold(double period, long startTimeStamp, long endTimeStamp) {
        boolean ret = false;
        // Both conditions must hold: at least 80% of the window in minutes and at least 24.
        // Example: for a 60-minute window the ratio check alone needs 48.
        if (isOverThreshold(period, startTimeStamp, endTimeStamp, 0.8F) && (period >= 24.0)) {
             ret = true;

        }
        return ret;
    }

    private void isThermalNotified(PowerProfileInfo.PowerLogProfile tmpPowerLogProfile, String caseName) {
        // Only the "thermal" case is handled; any other name returns without changing th_Flag.
        if(caseName.equals("thermal") == false)
        {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isThermalNotified type err, return false");
            return ;
        }

        if(mThermalLock == null)
        {
            // The first call creates the lock unlocked, so th_Flag is set on that call.
            mThermalLock = new PowerProfileInfo.Locks(false, caseName, tmpPowerLogProfile.getRecordTime());
        }

        if(mThermalLock.isLocked == false)
        {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isThermalNotified isLocked is false, notify thermal");
            // th_Flag is only ever set to 1 here, never cleared.
            if(caseName.equals("thermal")) th_Flag=1;
        }
        else
        {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "isThermalNotified isLocked is true, do nothing");
        }
    }

    private boolean isTimeChange() throws ParseException {
        boolean ret = false;
        // Needs at least two profiles and the feature switch; with fewer, or either record string
        // empty, no change is reported.
        if (CollectionUtils.size(mPowerLogProfileList) > 1 && PwlConst.TimeChangeFeature.Enable) {
            PowerProfileInfo.PowerLogProfile tmpLastPowerLogProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
            PowerProfileInfo.PowerLogProfile tmpSecLastPowerLogProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 2);
            if (!TextUtils.isEmpty(tmpLastPowerLogProfile.getRecordTimeString()) && !TextUtils.isEmpty(tmpSecLastPowerLogProfile.getRecordTimeString())) {

                SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
                // Record strings must match yyyyMMddHHmmss; a string that does not parse throws
                // ParseException to the caller.
                Date lastDate = formatter.parse(tmpLastPowerLogProfile.getRecordTimeString());
                Date secLastDate = formatter.parse(tmpSecLastPowerLogProfile.getRecordTimeString());
                long diff = lastDate.getTime() - secLastDate.getTime();
                // Flags a clock change when the wall-clock gap between the last two records is not
                // positive, or exceeds the elapsed time stored with the last record by more than
                // 10 s. Example: records one minute apart give diff 60000; with an elapsed time of
                // 30000 the excess is 30000 > 10000, so this returns true.
                if ((diff <= 0) || ((diff  - tmpLastPowerLogProfile.getSysElapseTime()) > (1000 * 10))) {
                    String tmpContent = "TimeChange,"+String.valueOf(diff)+","+String.valueOf(tmpLastPowerLogProfile.getSysElapseTime())+","+tmpSecLastPowerLogProfile.getRecordTimeString()+","+tmpLastPowerLogProfile.getRecordTimeString();
                    PwlUtils.writeDebugLog(tmpContent);
                    ret = true;
                }
            }
        }
        return ret;
    }

    private boolean isUnlocked(PowerProfileInfo.Locks Lock){
        // if Lock is null, do notification
        if (Lock == null)
            return true;
        // if lock is false, do notification
        if (Lock.isLocked == false)
            return true;
     // if lock is true, do not notification
        return false;
    }

    private boolean isWarningRepeat() {

        boolean ret = false;
        String lastDate;

        lastDate =  getWarningDateFromPrefs();
        Log.i("PowerCalculator","lastDate = "+lastDate);

        // A warning counts as repeated only when a stored date exists and equals today's date
        // string.
        if (!lastDate.equals("")) {
            if (lastDate.equals(getCurrentDateString())) {
                ret = true;
            }
        }

        Log.i("PowerCalculator", "isRepeat = "+ret);
        return ret;

    }

    private List<String> makeDiffCpuUsage(HashMap<String, Long> usage_1,
                                          HashMap<String, Long> usage_2 ) {
        List<String> list = new ArrayList<>();
        HashMap<String, Long> hashmap = new HashMap<>();
        Long value2;

        Set<Map.Entry<String, Long> > set = usage_2.entrySet();

        for ( Map.Entry<String, Long> entry : set ) {
            if (usage_1.get(entry.getKey()) == null ) {
                value2 = 0L;
            } else {
                value2 = usage_1.get(entry.getKey());
            }

            if (PwlConst.DEBUG.DBG) Log.i("PowerCalculator", "makeDiffCpuUsage "
                                                 + entry.getKey()
                                                 +", diff: "
                                                 +(entry.getValue()-value2));
            // Keys are split on "|" and the second field becomes the result key; keys with fewer
            // than two fields or a "*wakelock*" second field are ignored.
            String[] split = entry.getKey().split("\\|");
            if (split.length >= 2 && (!split[1].equals("*wakelock*")) ) {

                // Equal values give no entry, so unchanged items never appear in the result.
                if (entry.getValue() > value2) {
                    hashmap.put(split[1], entry.getValue() - value2);
                } else if (entry.getValue() < value2) {
                    hashmap.put(split[1], entry.getValue() + value2);
                }
            }
        }

        if ( !hashmap.isEmpty() ) {
            list.addAll(getTopOfSortMap(hashmap));
        } else {
            list.add("Empty");
        }

        return list;
    }

    private void markDeviceIdle(Context context) {
        int deepState = 0;
        int lightState = 0;
        PowerProfileInfo.IdleState idleState = new PowerProfileInfo.IdleState(System.currentTimeMillis());
        DozeStatus dozeStatus = new DozeStatus();

        // If reading either state throws, that state stays 0 and is still recorded below; with
        // both at 0 all three flags are false.
        try {
            deepState = dozeStatus.getDeepDozeStatus();
            lightState = dozeStatus.getLightDozeStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("PowerCalculator", "state = " + dozeStatus.stateToString(deepState) + ",lightState = " + dozeStatus.lightStateToString(lightState));
        if(deepState == 5) {
            idleState.deepIdle = true;
        } else {
            idleState.deepIdle = false;
        }

        if(lightState != 4 && lightState != 5) {
            idleState.lightIdle = false;
        } else {
            idleState.lightIdle = true;
        }

        // The maintenance-window flag is set when either the deep or the light state equals 6.
        if(deepState != 6 && lightState != 6) {
            idleState.mainTenanceWindow = false;
        } else {
            idleState.mainTenanceWindow = true;
        }

        FactorStorage.getInstance().setIdleState(idleState);
    }


}
