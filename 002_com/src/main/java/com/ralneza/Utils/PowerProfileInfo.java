/*
 * Holds the record types for a power log and turns them into the comma-separated text the log
 * stores. PowerLogProfile is the main record: it is built with readings, then filled through
 * setters with call, idle, radio-timing, wakeup, GPS and connectivity details. Its toString emits
 * one newline-terminated line and hands the nested parts to CallState, IdleState and
 * DataTimeInfoObj for formatting, wrapping lists in parentheses. setDataTimeInfoChange must run
 * before toString, because the radio-timing object is read without a null check. GPSState
 * accumulates GPS running time in whole seconds across start and stop calls; the remaining types
 * are plain holders.
 */
package com.ralneza.Utils;

import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PowerProfileInfo {

    public static final String LOG_TAG = "PowerProfileInfo";
    public static final String SEPARATOR_COMMA = ",";
    public static final String SEPARATOR_NEWLINE = "\n";
    /**
     * Indexed by connection type: connectionTimeToString writes the tag at index i before the
     * seconds in connection_type_time[i], so this table's length (17) sets how many entries that
     * array must hold.
     */
    public static final String[] DATA_CONNECTION_TYPE_TAG = {"N", "G", "E", "U", "C", "E0", "EA", "R", "HD", "HU", "H", "I", "EB", "L", "EH", "HS", "O"};
    /**
     * Number of bins read by signalStrengthTimeToString; signal_strength_time must hold at least
     * this many entries when it is non-null.
     */
    public static final int NUM_SIGNAL_STRENGTH_BINS = 5;
    /**
     * Added to the battery temperature in PowerLogProfile.toString when the battery is plugged
     * into USB, so a reading of 31.5 is written as 131.5.
     */
    public static final int TEMPER_USB_PREFIX = 100;
    /**
     * Added to the battery temperature in PowerLogProfile.toString when the battery is plugged
     * into AC, so a reading of 31.5 is written as 231.5.
     */
    public static final int TEMPER_AC_PREFIX = 200;
    public static final int TEMPER_THERMAL_PREFIX = 300;
    /**
     * A Locks entry that also carries a GPS time in seconds, set and read through the accessors
     * below; it starts at 0.
     */
    public static class WarningLocks extends Locks {
        private int mGPSTotalTime = 0;

        public WarningLocks(boolean IsLocked, String lockName, long startTime) {
            super(IsLocked, lockName, startTime);
        }

        public int getGPSTime() { return mGPSTotalTime; }
        public void setGPSTime(int timeInSec) { mGPSTotalTime = timeInSec; }
    }

    /**
     * Plain holder for a lock's name, whether it is held and when it started; the fields are
     * public and written directly.
     */
    public static class Locks {

        public boolean isLocked;
        public String mLockName;
        public long startTime;

        public Locks(boolean IsLocked, String lockName, long starTime){
            isLocked = IsLocked;
            mLockName = lockName;
            startTime = starTime;
        }
    }

    /**
     * One call-state change with its timestamp in milliseconds, listed in a profile's call list.
     */
    public static class CallState {
        public boolean isIncall;
        public long callTimeStamp;

        public CallState(boolean isIncall, long timeStamp) {
            this.isIncall =isIncall;
            this.callTimeStamp = timeStamp;
        }

        @Override
        public String toString() {
            Date date = new Date(callTimeStamp);
            SimpleDateFormat simpleDate = new SimpleDateFormat("HHmmss");
            String str ="";
            // Formats as C1 or C0 followed by the time of day. An in-call entry at 14:05:09 gives
            // "C1:140509". The date is dropped, and SimpleDateFormat uses the device's default
            // time zone.
            str = str + ( (isIncall)? "C1":"C0" );
            str = str + ":";
            str = str + simpleDate.format(date);
            return str;
        }
    }

    public static class IdleState {

        public long time;
        public boolean lightIdle = false;
        public boolean deepIdle = false;
        public boolean mainTenanceWindow = false;

        public IdleState(long time) {
            this.time = time;
        }
        /**
         * Compares only the three idle flags and ignores the timestamps, so two entries recorded
         * at different times with the same flags are equal.
         */
        public boolean equal(IdleState B) {
            if (this.lightIdle == B.lightIdle
                    && this.deepIdle == B.deepIdle
                    && this.mainTenanceWindow == B.mainTenanceWindow
                  ) {
                return true;
            } else {
                return false;
            }
        }
        @Override
        public String toString() {
            Date date = new Date(time);
            SimpleDateFormat simpleDate = new SimpleDateFormat("HHmmss");
            String str ="";
            // Fields are written as light, deep, time of day, maintenance, in that order. Light
            // idle only, at 08:30:00, gives "1:0:083000:0".
            str = str + (lightIdle?"1":"0");
            str = str + ":";
            str = str + (deepIdle?"1":"0");
            str = str + ":";
            str = str + simpleDate.format(date);
            str = str + ":";
            str = str + (mainTenanceWindow?"1":"0");
            return str;
        }

    }

    /**
     * Per-interval radio timing in milliseconds, copied into a profile by setDataTimeInfoChange.
     * isUpdated is false on a fresh instance and is set true on the copy the profile keeps.
     */
    public static class DataTimeInfoObj implements Cloneable {
        public long signal_scanning_time;
        public long[] signal_strength_time;
        public long[] connection_type_time;
        public boolean isUpdated;
        public boolean airplaneMode;
        public boolean simReady;
        /**
         * Only checked against null: connectionTimeToString writes "null" when it is unset and the
         * phone is not in airplane mode.
         */
        public TelephonyManager mTelephonyManager;

        public DataTimeInfoObj() {
            signal_strength_time = null;
            connection_type_time = null;
            signal_scanning_time = 0L;
            isUpdated = false;
            airplaneMode = false;
            simReady = false;
            mTelephonyManager = null;
        }
        public  String signalStrengthTimeToString() {
            String str = "";
            // No ready SIM, or airplane mode, yields an empty field before the array is looked at.
            if (simReady == false || airplaneMode == true) {
                return "";
            }
            if (signal_strength_time!= null) {
                // Zero bins leave an empty slot between colons, and values become whole seconds:
                // {0, 3000, 0, 12500, 0} gives ":3::12:". An array shorter than the bin count
                // throws here, because nothing in this method catches it.
                for (int i = 0; i< NUM_SIGNAL_STRENGTH_BINS; i++) {
                    str = (i == 0)? str : str+":";
                    if(signal_strength_time[i] > 0) {
                        str = str + signal_strength_time[i]/1000;
                    }
                }
            }
            return str;
        }
        public  String connectionTimeToString() {

            String str = "";
            try{
                // Checked in this order: airplane mode gives "", then an unset TelephonyManager
                // gives "null". A SIM that is not ready also leaves "".
                if (airplaneMode == true) {
                    str = "";
                } else if (mTelephonyManager == null) {
                    str = "null";
                } else if (simReady == true) {

                    // Scanning time comes first with an S tag, then each type with a positive time
                    // as its tag plus whole seconds. For example, 4500 ms of scanning and 60000 ms
                    // at index 13 give "S4L60".
                    str = str + ( signal_scanning_time > 0 ? "S" + signal_scanning_time/1000 : "");
                    if (connection_type_time != null) {
                        int type = 0;
                        for (type = 0; type < DATA_CONNECTION_TYPE_TAG.length; type++) {
                            if (connection_type_time[type] > 0) {
                                str = str + DATA_CONNECTION_TYPE_TAG[type];
                                str = str + connection_type_time[type]/1000;
                            }
                        }
                    }
                }
            } catch(Exception e) {
                Log.e(LOG_TAG, "DataTimeInfoObj: connectionTimeToString error");
                Log.e(LOG_TAG, e.toString());
            }
            return str;
        }
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * One power-log sample. It is a raw Comparable: compareTo casts its argument, so comparing
     * with anything other than a PowerLogProfile throws ClassCastException.
     */
    public static class PowerLogProfile implements Comparable {
        private long mRecordTime;
        private long mElapsedTime;
        private long mSleepTime;
        private float mBrightnessLevelRatio;
        private float mMainCpuTemperature;
        private float mSubCpuTemperature;
        private float mBatteryTemperature;
        private float mExpectedTotalConsumption;
        private float mSleepConsumption;
        private long mWifiThroughput;
        private long mMobileThroughput;
        private String mLockName;
        private boolean mIsEverPluged;
        /**
         * Null until setDataTimeInfoChange runs; toString reads its isUpdated flag directly.
         */
        private DataTimeInfoObj mDataTimeInfoObj = null;
        private List<CallState> mCallState = null;
        private List<IdleState> mIdleState = null;
        private int mBatteryLevel;
        private List<String> mWakeupList;
        /**
         * The call, WLAN and mobile state codes are written as -1 until their setters run.
         */
        private int stateCall = -1;
        private int stateWlan = -1;
        private int stateMobile = -1;
        private String mBTStatus;
        private long mUsedMemory = 0;
        private String mPowerSavingState = "";
        private int mWifiHotSpotConnections = -1;
        private int mMobileConnectChangeCount = 0;
        private int mWifiConnectChangeCount = 0;
        private int mBtPairedDeviceCount = -1;
        private int mBatteryPluggedStatus = 0;
        /**
         * Filled only as a side effect of toString, so it stays empty until the first call.
         */
        private String mRecordTimeString = "";
        private long mSysElapseTime;
        private String mGPSStatus = "";
        private int mGPSTotalTime = 0;

        /**
         * mSubCpuTemperature is left at 0, which keeps toString from writing a sub-CPU value. The
         * BT status starts as "B0" and the wakeup list as null.
         */
        public PowerLogProfile(long recordTime, long elapsedTime, float brightnessRatio, float mainCpuTemp,
                               float batteryTemp, String LockName, long sleepTime, long wifiThroughput,
                               long mobileThroughput, float smartConsumption, float sleepConsumption,
                               boolean IsPluged, int pluggedStatus, long sysElapseTime) {
            this.mRecordTime = recordTime;
            this.mElapsedTime = elapsedTime;
            this.mBrightnessLevelRatio = brightnessRatio;
            this.mMainCpuTemperature = mainCpuTemp;
            this.mBatteryTemperature = batteryTemp;
            this.mLockName = LockName;
            this.mSleepTime = sleepTime;
            this.mWifiThroughput = wifiThroughput;
            this.mMobileThroughput = mobileThroughput;
            this.mExpectedTotalConsumption = smartConsumption;
            this.mSleepConsumption = sleepConsumption;
            this.mIsEverPluged = IsPluged;
            mWakeupList = null;
            mBTStatus = "B0";
            mBatteryPluggedStatus = pluggedStatus;
            mSysElapseTime = sysElapseTime;
        }

        /**
         * Copies scalar readings and status fields through the getters. The wakeup, call and idle
         * lists, the radio-timing object, the sub-CPU temperature, used memory and the three state
         * codes are not copied and keep their initial values.
         */
        public PowerLogProfile(PowerLogProfile B) {
            mRecordTime = B.getRecordTime();
            mElapsedTime = B.getElapsedTime();
            mBrightnessLevelRatio = B.getBrightnessLevelRatio();
            mMainCpuTemperature = B.getMainCpuTemperature();
            mBatteryTemperature = B.getBatteryTemperature();
            mLockName = B.getLockName();
            mSleepTime = B.getSleepTime();
            mWifiThroughput = B.getWifiThroughput();
            mMobileThroughput = B.getMobileThroughput();
            mExpectedTotalConsumption = B.getExpectedTotalConsumption();
            mSleepConsumption = B.getSleepConsumption();
            mIsEverPluged = B.getIsPluged();
            mBatteryLevel = B.getBatteryLevel();
            mPowerSavingState = B.getPowerSavingState();
            mBTStatus = B.getBTStatus();
            mWifiHotSpotConnections = B.getWifiHotSpotConnections();
            mMobileConnectChangeCount = B.getMobileConnectChangeCount();
            mWifiConnectChangeCount = B.getWifiConnectChangeCount();
            mBtPairedDeviceCount = B.getBtPairedDeviceCount();
            mBatteryPluggedStatus = B.getBatteryPluggedStatus();
            mRecordTimeString = B.getRecordTimeString();
            mSysElapseTime = B.getSysElapseTime();
            mGPSStatus = B.getGPSStatus();
            mGPSTotalTime = B.getGPSTotalTime();
        }

        /**
         * Seven comma-separated fields ending in a newline: elapsed time, main CPU temperature,
         * WiFi throughput, an empty field, mobile throughput, another empty field, then expected
         * consumption.
         */
        public String getDiffRecord() {
            String str = "";
            str = str + mElapsedTime + SEPARATOR_COMMA;
            str = str + mMainCpuTemperature + SEPARATOR_COMMA;
            str = str + mWifiThroughput + SEPARATOR_COMMA;
            str = str + "" + SEPARATOR_COMMA;
            str = str + mMobileThroughput + SEPARATOR_COMMA;
            str = str + "" + SEPARATOR_COMMA;
            str = str + mExpectedTotalConsumption + SEPARATOR_NEWLINE;
            return str;
        }
        @Override
        public String toString() {
            Date date = new Date(mRecordTime);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
            // Stores the formatted record time as a side effect of building the line; this is
            // where getRecordTimeString gets its value.
            mRecordTimeString =simpleDate.format(date);
            String str = "";
            // write time
            str = str + simpleDate.format(date);
            str = str + SEPARATOR_COMMA;
            // write elapsed time
            str = str + mElapsedTime;
            str = str + SEPARATOR_COMMA;
            // write brightness ratio
            str = str + mBrightnessLevelRatio;
            str = str + SEPARATOR_COMMA;
            // write main cpu temperature
            str = str + mMainCpuTemperature;
            // A positive sub-CPU temperature is appended as main:sub, for example "45.0:41.5". The
            // 0 of an unset value is left out.
            if (mSubCpuTemperature > 0) {

                str = str + ":" + mSubCpuTemperature;
            }
            str = str + SEPARATOR_COMMA;
            // write lock name
            str = str + mLockName;
            // sleep time and wakeup list
            str = str + "("+ PwlUtils.getRoundedFloat(mSleepTime, 0);

            // Each wakeup entry follows a comma inside the parentheses that open with the sleep
            // time, as in "(120,w1,w2)". A null list leaves only the sleep time.
            if (mWakeupList != null) {
                for (int i =0; i < mWakeupList.size(); i++) {
                    str = str +SEPARATOR_COMMA;
                    str = str + mWakeupList.get(i);
                }
            }
            str = str+")";
            str = str + SEPARATOR_COMMA;
            // write wifi throughput
            str = str + mWifiThroughput;
            str = str + SEPARATOR_COMMA;
            // write mobile throughput
            str = str + mMobileThroughput;
            str = str + SEPARATOR_COMMA;
            // write expected total consumption
            str = str + mExpectedTotalConsumption;
            str = str + SEPARATOR_COMMA;
            // battery level
            str = str + mBatteryLevel;
            str = str + SEPARATOR_COMMA;
            // battery temperature
            // add prefix to indicate the battery charging
            switch (getBatteryPluggedStatus()) {
                // AC and USB add their prefix before rounding to two places, so 31.5 becomes 231.5
                // on AC and 131.5 on USB. Any other plugged value, including 0, writes the plain
                // temperature.
                case BatteryManager.BATTERY_PLUGGED_AC: {
                    str = str + PwlUtils.getRoundedFloat(TEMPER_AC_PREFIX + mBatteryTemperature, 2);
                    break;
                }
                case  BatteryManager.BATTERY_PLUGGED_USB: {
                    str = str + PwlUtils.getRoundedFloat(TEMPER_USB_PREFIX + mBatteryTemperature, 2);
                    break;
                }
                default: {
                    str = str + PwlUtils.getRoundedFloat(mBatteryTemperature, 2);
                    break;
                }
            }

            str = str + SEPARATOR_COMMA;
            // powerSavingState
            str = str + mPowerSavingState;
            // gpsStatus
            str = str + SEPARATOR_COMMA;
            // GPS is written as status:seconds only when a status is set; otherwise this field
            // stays empty.
            if (TextUtils.isEmpty(mGPSStatus) == false) {
                str = str + mGPSStatus;
                str = str + ":" + String.valueOf(mGPSTotalTime);
            }
            // signal strength time and radio type time
            str = str + SEPARATOR_COMMA;
            // mDataTimeInfoObj must be non-null here, so setDataTimeInfoChange has to be called
            // before toString. Without an update, the two radio fields read NULL,NULL.
            if (mDataTimeInfoObj.isUpdated) {
                str = str + mDataTimeInfoObj.signalStrengthTimeToString();
                str = str + SEPARATOR_COMMA;
                str = str + mDataTimeInfoObj.connectionTimeToString();
            } else {
                str = str + "NULL";
                str = str + SEPARATOR_COMMA;
                str = str + "NULL";
            }
            // The second comma leaves an empty field between the radio timing and the call list.
            str = str + SEPARATOR_COMMA;
            str = str + SEPARATOR_COMMA;
            // call state
            str = str + "(";
            // Call entries are joined with commas inside parentheses, with no trailing comma; a
            // null or empty list gives "()".
            if (mCallState!=null) {
                int size = mCallState.size();
                for (int i = 0; i < size; i++) {
                    str = str + mCallState.get(i).toString();
                    str = str + ((i != size-1)? ",":"");
                }
            }
            str = str + ")" + SEPARATOR_COMMA;

            // A record marked as plugged writes -1 in this field; otherwise the field is empty.
            str = str + ((getIsPluged())? "-1":"") + SEPARATOR_COMMA;
            //state call
            str = str + stateCall + SEPARATOR_COMMA;
            //wlan state
            str = str + stateWlan + SEPARATOR_COMMA;
            //state wwan
            str = str + stateMobile + SEPARATOR_COMMA;
            // BT status
            str = str + mBTStatus + SEPARATOR_COMMA;
            // used memory
            str = str + (mUsedMemory) + SEPARATOR_COMMA;
            //idleState
            str = str + "(";
            // Same bracketed, comma-joined form as the call list, using IdleState's format for
            // each entry.
            if (mIdleState!=null) {
                int size = mIdleState.size();
                for (int i = 0; i < size; i++) {
                    str = str + mIdleState.get(i).toString();
                    str = str + ((i != size-1)? ",":"");
                }
            }
            str = str + ")" + SEPARATOR_COMMA;
            // WiFi hotspot connections
            str = str + mWifiHotSpotConnections + SEPARATOR_COMMA;
            // Mobile connect change count
            str = str + mMobileConnectChangeCount + SEPARATOR_COMMA;
            // Wifi connect change count
            str = str + mWifiConnectChangeCount + SEPARATOR_COMMA;
            // BT paired device count
            str = str + mBtPairedDeviceCount;
            // Every record ends with a newline, so successive toString results can be appended as
            // separate lines.
            str = str + SEPARATOR_NEWLINE;
            return str;
        }

        public String getPowerSavingState() { return mPowerSavingState; }

        public void setPowerSavingState(String powerSavingState) { mPowerSavingState = powerSavingState; }

        public long getRecordTime() { return this.mRecordTime; }

        public long getElapsedTime() { return this.mElapsedTime; }

        public float getBrightnessLevelRatio() { return this.mBrightnessLevelRatio; }

        public float getMainCpuTemperature() { return this.mMainCpuTemperature; }
        public float getSubCpuTemperature() { return this.mSubCpuTemperature; }

        public float getBatteryTemperature() { return this.mBatteryTemperature; }

        public String getLockName() { return this.mLockName; }

        public long getSleepTime() { return this.mSleepTime; }

        public long getWifiThroughput() { return this.mWifiThroughput; }

        public long getMobileThroughput() { return this.mMobileThroughput; }

        public float getExpectedTotalConsumption() { return this.mExpectedTotalConsumption; }

        public float getSleepConsumption() { return this.mSleepConsumption; }
        public int getBatteryLevel() {return this.mBatteryLevel; }

        public boolean getIsPluged() { return this.mIsEverPluged; }
        public void setBatteryTemperature(float Temp) { mBatteryTemperature = Temp; }
        public void setBatteryLevel(int Level) { mBatteryLevel = Level;}
        /**
         * Copies the entries into a new list, so later changes to the caller's list do not reach
         * this record, though the IdleState objects themselves are shared. A null argument keeps
         * the current list.
         */
        public void setIdleState(List<IdleState> idleState) {
            if (idleState !=null) {
                mIdleState = new ArrayList<IdleState>();
                for (int i=0; i < idleState.size(); i++) {
                    mIdleState.add(idleState.get(i));
                }
            }
        }

        /**
         * A null argument only makes sure a default, not-updated object exists. A non-null one is
         * cloned and the clone is marked updated, leaving the caller's own flag unchanged. If
         * cloning fails, the error is logged and the earlier object remains.
         */
        public void setDataTimeInfoChange(DataTimeInfoObj obj) {
            try {
                if (mDataTimeInfoObj == null) {
                    mDataTimeInfoObj = new DataTimeInfoObj();
                }
                if (obj != null) {
                    mDataTimeInfoObj = (DataTimeInfoObj) obj.clone();
                    mDataTimeInfoObj.isUpdated = true;
                }
            } catch(Exception e) {
                Log.e(LOG_TAG, "profile: setDataTimeInfoChange err");
                Log.e(LOG_TAG, e.toString());
            }
        }
        /**
         * Same copying rule as setIdleState: a new list holding the same CallState objects, and
         * null keeps the current list.
         */
        public void setCallState(List<CallState> callState) {
            if (callState !=null) {
                mCallState = new ArrayList<CallState>();
                for (int i=0; i < callState.size(); i++) {
                    mCallState.add(callState.get(i));
                }
            }
        }
        public void setSubCpuTemperature(float Temp) { mSubCpuTemperature = Temp; }
        public void setMainCpuTemperature(float Temp) { mMainCpuTemperature = Temp; }
        public List<String> getWakeupList() { return mWakeupList; }
        /**
         * Stores the caller's list itself, not a copy.
         */
        public void setWakeupList(List<String> WakeupList) {
            this.mWakeupList = WakeupList;
        }
        /**
         * Clears the list before dropping it, which also empties it for any caller still holding
         * the same list object.
         */
        public void resetWakeupList() {
            if (mWakeupList != null) {
                mWakeupList.clear();
                mWakeupList = null;
            }
        }
        public void setStateCall(int type) { stateCall = type; }
        public void setStateWlan(int type) { stateWlan = type; }
        public void setStateMobile(int type) { stateMobile = type; }
        public String getBTStatus() { return mBTStatus; }
        public void setBTStatus(String status) { mBTStatus = status; }
        public void setUsedMemory(long usedMemory) { mUsedMemory = usedMemory; }
        public void setWifiHotSpotConnections(int mWifiHotspotConnections) {
            this.mWifiHotSpotConnections = mWifiHotspotConnections;
        }

        public int getWifiHotSpotConnections() { return mWifiHotSpotConnections; }

        public int getMobileConnectChangeCount() { return mMobileConnectChangeCount; }

        public int getWifiConnectChangeCount() { return mWifiConnectChangeCount; }

        public void setMobileConnectChangeCount(int changeCount) {
            mMobileConnectChangeCount = changeCount;
        }

        public void setWifiConnectChangeCount(int changeCount) {
            mWifiConnectChangeCount = changeCount;
        }

        public int getBtPairedDeviceCount() { return mBtPairedDeviceCount; }

        public void setBtPairedDeviceCount(int btPairedDeviceCount) {
            mBtPairedDeviceCount = btPairedDeviceCount;
        }

        public int getBatteryPluggedStatus() { return mBatteryPluggedStatus; }

        public String getRecordTimeString() { return mRecordTimeString; }

        public long getSysElapseTime() { return mSysElapseTime; }

        public String getGPSStatus() { return mGPSStatus; }

        public void setGPSStatus(String status) { mGPSStatus = status; }

        public int getGPSTotalTime() { return mGPSTotalTime; }

        public void setGPSTotalTime(int timeInSec) { mGPSTotalTime = timeInSec; }

        @Override
        public int compareTo(Object arg0)
        {
            // Orders by record time, then elapsed time, main CPU temperature, WiFi throughput and
            // mobile throughput. Records equal on all five compare as 0 even when other fields
            // differ.
            PowerLogProfile b = (PowerLogProfile) arg0;
            if (this.mRecordTime > b.getRecordTime()) {
                return 1;
            } else if (this.mRecordTime == b.getRecordTime()) {
                if (this.mElapsedTime > b.getElapsedTime()) {
                    return 1;
                } else if (this.mElapsedTime == b.getElapsedTime()) {
                    if (this.mMainCpuTemperature > b.getMainCpuTemperature()) {
                        return 1;
                    } else if (this.mMainCpuTemperature == b.getMainCpuTemperature()) {
                        if (this.mWifiThroughput > b.getWifiThroughput()) {
                            return 1;
                        } else if (this.mWifiThroughput == b.getWifiThroughput()) {
                            if (this.mMobileThroughput >  b.getMobileThroughput()) {
                                return 1;
                            } else if (this.mMobileThroughput == b.getMobileThroughput()) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } else {
                return -1;
            }

        }

    }

    /**
     * Holder of a high-consumption period's start and end as strings and the top package name;
     * there are no setters.
     */
    public static class HighComsumpLog {
        private String startTime;
        private String endTime;
        private String topPkgName;

        public HighComsumpLog(String startTime, String endTime, String pkgName) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.topPkgName = pkgName;
        }

        public String getEndTime() { return endTime; }

        public String getStartTime() { return startTime; }

        public String getTopPkgName() { return topPkgName; }
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public static class HighConsumObj {
        public float consumption;
        public List<String> topAps;

        public HighConsumObj(float consumption, List<String> topAps) {
            this.consumption = consumption;
            this.topAps = topAps;
        }
    }

    /**
     * Tracks GPS running time: startTime marks the open window in milliseconds, 0 when none is
     * open, and totalTime holds the whole seconds accumulated so far.
     */
    public static class GPSState {
        public String status = "";
        public long startTime = 0;
        public int totalTime = 0;

        /**
         * Resets status, window and total together. resetTotalTime below zeroes only the total and
         * leaves an open window running.
         */
        public void clear() {
            status = "";
            startTime = 0;
            totalTime = 0;
        }
        public String getStatus() {
            return status;
        }

        public void setStartTime(long time) {
            startTime = time;
        }

        /**
         * Status "0" or a startTime of 0 means not running. While running, elapsed whole seconds
         * are folded in and the window start moves forward by those seconds, so repeated calls do
         * not count time twice. The sub-second remainder is carried to the next call, so 2500 ms
         * adds 2 and keeps 500 ms.
         */
        public int getTotalTime() {
            if (!status.equals("0") && startTime != 0) {
                int elapsedSec = (int) ((System.currentTimeMillis() - startTime) / 1000);
                totalTime = totalTime + elapsedSec;
                startTime = startTime + elapsedSec * 1000L;
            }
            return totalTime;
        }

        /**
         * Closes the open window at endTime, adding whole seconds and dropping the remainder:
         * start 10000 and end 13700 add 3. With no window open it does nothing, and it does not
         * check the status.
         */
        public void setTotalTime(long endTime) {
            if (startTime != 0) {
                totalTime = totalTime + (int) ((endTime - startTime) / 1000);
                startTime = 0;
            }
        }

        public void resetTotalTime() {
            totalTime = 0;
        }

        /**
         * Any value other than "0", including the empty default, lets getTotalTime count time
         * while a window is open.
         */
        public void setStatus(String gpsStatus) {
            status = gpsStatus;
        }
    }
}
