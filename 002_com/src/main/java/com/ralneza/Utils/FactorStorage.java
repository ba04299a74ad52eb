/*
 * Collects power-related samples reported by other components into one shared store and hands them
 * back as per-window summaries. Setters append readings to lists, most of which have their own
 * lock object. The readings cover brightness, CPU and battery temperatures, battery current,
 * foreground app, wake-ups, call and idle states. Most matching get or getAndRefresh methods turn
 * a list into an average, a ratio or a copy and then empty it, so the next window starts fresh.
 * Battery temperature and foreground-app updates also build a list of apps seen while the device
 * is flagged hot, and battery statistics are loaded lazily through BatteryStatsHelper and cached
 * until resetBatteryStatsObj. All sample data sits in static fields that only the private
 * constructor allocates, so getInstance must run before the static clear() or any setter.
 */
package com.ralneza.Utils;

import android.content.Context;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.UserManager;
import android.util.Log;

import com.android.internal.os.BatteryStatsHelper;
import com.ralneza.PowerMonitor.AlarmRecord;
import com.ralneza.PowerMonitor.DeviceFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FactorStorage {
    public static final String LOG_TAG = "FactorStorage";
    /**
     * Created lazily by getInstance; the constructor is the only place the static sample lists are
     * allocated, so they stay null until the first getInstance call.
     */
    private static FactorStorage mFactorStorageInstance = null;
    private static List<Integer> mMainCpuTemperatureList = null;
    private static List<Integer> mSubCpuTemperatureList = null;
    /**
     * Each lock object guards one group of state. The thermal app list shares
     * mBatteryTemperatureLock with the battery temperature list because setBatteryTemperature and
     * setTopStackApp update both together.
     */
    private final Object mCpuFreqLock = new Object();
    private final Object mBatteryPercentageLock;
    private final Object mScreenStatusLock;
    private final Object mBatteryCurrentLock;
    private final Object mTopStackAppLock;
    private final Object mBatteryTemperatureLock;
    private final Object mWakeupPkgLock;
    private final Object mPowerSavingLock;
    private final Object mBatteryStatsLock;
    private final Object mCallStateLock;
    private final Object mGPSStateLock;
    private final Object mIdleStateLock;
    private final Object mMobileConnectChangeCountLock;
    private final Object mWifiConnectChangeCountLock;
    private final Object mBrightnessLock = new Object();
    private final Object mMainCpuTemperatureLock = new Object();
    private final Object mSubCpuTemperatureLock = new Object();
    /**
     * Two-level maps of alarm records, stored and returned by reference with no lock; the caller's
     * map is kept as passed in.
     */
    private Map<String, Map<String, AlarmRecord.Record>> mAlarmRecords;
    private Map<String, Map<String, AlarmRecord.Record>> mDiffAlarmRecords;
    private static List<Integer> mBrightnessLevelList = null;
    /**
     * Holds at most two entries: the first percentage of the window and the latest one (see
     * setBatteryPercentage).
     */
    private static List<Integer> mBatteryPercentageList = null;
    private static List<Integer> mBatteryCurrentList = null;
    private static List<String> mTopStackAppList = null;
    /**
     * Foreground apps seen while mThermalFlag is set, filled by setBatteryTemperature and
     * setTopStackApp and drained by getThermalAppList(true).
     */
    private static List<String> mThermalTopStackAppList = null;
    private static List<String> mWakeupPkgList = null;
    private static List<String> mWakeupAlarmPkgList = null;
    private static List<PowerProfileInfo.CallState> mCallStateList = null;
    private static List<PowerProfileInfo.IdleState> mIdleStateList = null;
    private static PowerProfileInfo.GPSState mGPSState = null;
    private static List<Float> mBatteryTemperatureList = null;
    private static long mScreenOffTime;
    private static BatteryStatsHelper mBatteryStatsHelper;
    private static int mWarningCount;
    private static int mThermalCount;
    private static int mBatteryDropCount;
    private static int mHighConsumptionCount;
    /**
     * Read and written directly by its getter and setter without a lock.
     */
    private static int mBatteryPluggedStatus;
    private static int mMobileConnectChangeCount;
    private static int mWifiConnectChangeCount;

    private static int mPowerSavingStateInt;
    /**
     * Latched true by isThermal or setThermalState(true). It stays true until
     * setThermalState(false) or clear(), so every later foreground app keeps being added to the
     * thermal list.
     */
    private static boolean mThermalFlag;

    /**
     * Most recent foreground app. setTopStackApp writes it outside any lock, and it is reused to
     * seed the thermal list and to restart the top-app list after a flush.
     */
    private static String mLastTopStackApp = null;
    private static int mCurrentState = -1;
    /**
     * Selects how raw CPU temperatures are scaled in the two CPU average methods; the constructor
     * reads it once from PwlUtils.
     */
    private static boolean isQcPlatform = true;
    /**
     * True once battery stats have been loaded successfully. resetBatteryStatsObj sets it back to
     * false so the next getBatteryStatsObj call reloads.
     */
    private static boolean isBatteryStatsUpdated;
    private static BatteryStats mStats;

    /**
     * These stay at -1 until their setters store a value; clear() does not reset them.
     */
    private static int stateCall = -1;
    private static int stateWlan = -1;
    private static int stateMobile = -1;

    /**
     * Allocates the lock objects and initialises all static lists, counters and flags. A value of
     * -1 marks the power-saving state as unset, which getStateName reports as "init".
     */
    private FactorStorage() {
        this.mBatteryPercentageLock = new Object();
        this.mScreenStatusLock = new Object();
        this.mBatteryCurrentLock = new Object();
        this.mTopStackAppLock = new Object();
        this.mBatteryTemperatureLock = new Object();
        this.mWakeupPkgLock = new Object();
        this.mPowerSavingLock = new Object();
        this.mBatteryStatsLock = new Object();
        this.mCallStateLock = new Object();
        this.mGPSStateLock = new Object();
        this.mIdleStateLock = new Object();
        this.mMobileConnectChangeCountLock = new Object();
        this.mWifiConnectChangeCountLock = new Object();
        mMainCpuTemperatureList = new ArrayList();
        mSubCpuTemperatureList = new ArrayList();
        mBrightnessLevelList = new ArrayList();
        mBatteryPercentageList = new ArrayList();
        mBatteryCurrentList = new ArrayList();
        mTopStackAppList = new ArrayList();
        mThermalTopStackAppList = new ArrayList();
        mWakeupPkgList = new ArrayList();
        mWakeupAlarmPkgList = new ArrayList();
        mCallStateList = new ArrayList();
        mIdleStateList = new ArrayList();
        mGPSState = new PowerProfileInfo.GPSState();
        mBatteryTemperatureList = new ArrayList();
        mScreenOffTime = -1;
        mWarningCount = 0;
        mThermalCount = 0;
        mBatteryDropCount = 0;
        mHighConsumptionCount = 0;
        mBatteryPluggedStatus = 0;
        mPowerSavingStateInt = -1;
        mThermalFlag = false;
        isBatteryStatsUpdated = false;
        isQcPlatform = PwlUtils.isQcPlatform();
        stateCall = -1;
        stateWlan = -1;
        stateMobile = -1;
        mMobileConnectChangeCount = 0;
        mWifiConnectChangeCount = 0;
    }

    /**
     * The first call constructs the instance; later calls return the same object and leave its
     * collected state untouched.
     */
    public static FactorStorage getInstance() {
        if (mFactorStorageInstance == null) {
            mFactorStorageInstance = new FactorStorage();
        }
        return mFactorStorageInstance;
    }

    /**
     * Empties every sample list and zeroes the counters and the thermal flag. The battery stats
     * cache, alarm maps, last top app and call/WLAN/mobile states are left as they are. Called
     * before getInstance, the lists are still null; the resulting exception is caught, logged and
     * printed.
     */
    public static void clear() {
        try {
            if (PwlConst.DEBUG.DBG) {
                Log.e("FactorStorage", "clear all");
            }
            mMainCpuTemperatureList.clear();
            mSubCpuTemperatureList.clear();
            mBrightnessLevelList.clear();
            mBatteryPercentageList.clear();
            mBatteryCurrentList.clear();
            mTopStackAppList.clear();
            mThermalTopStackAppList.clear();
            mWakeupPkgList.clear();
            mWakeupAlarmPkgList.clear();
            mCallStateList.clear();
            mIdleStateList.clear();
            mGPSState.clear();
            mBatteryTemperatureList.clear();
            mWarningCount = 0;
            mThermalCount = 0;
            mBatteryDropCount = 0;
            mHighConsumptionCount = 0;
            mBatteryPluggedStatus = 0;
            // Back to -1, which getPowerSavingState reports as "init".
            mPowerSavingStateInt = -1;
            mThermalFlag = false;
            mMobileConnectChangeCount = 0;
            mWifiConnectChangeCount = 0;
        } catch (Exception e) {
            Log.e("FactorStorage", "clear error");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the cached helper and its stats snapshot. If anything throws, isBatteryStatsUpdated
     * stays false so the next getBatteryStatsObj retries, and the exception text is appended to
     * the battery-stats error file.
     */
    private void setBatteryStatsObj(Context context) {
        synchronized (mBatteryStatsLock) {
            try {
                FactorStorage.mBatteryStatsHelper = getBatteryStatHelperImpl(context);
                FactorStorage.mStats = mBatteryStatsHelper.getStats();
                isBatteryStatsUpdated = true;
            } catch (Exception e) {
                Log.e("FactorStorage", "setBatteryStatsObj Exception");
                dumpBatteryStatsErrorToFile(e);
            }
        }
    }



    /**
     * Builds a fresh helper in a fixed order: create() with no saved state, then clearStats(),
     * then refreshStats() with totals since the last charge. The refresh covers every user profile
     * that UserManager reports for the caller.
     */
    private BatteryStatsHelper getBatteryStatHelperImpl(Context context) {
        BatteryStatsHelper result = null;
        synchronized (mBatteryStatsLock) {
            result = new BatteryStatsHelper(context);
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            result.create((Bundle) null);
            result.clearStats();
            result.refreshStats(BatteryStats.STATS_SINCE_CHARGED, um.getUserProfiles());
        }

        return result;
    }

    /**
     * Loads on first use and afterwards returns the cached snapshot, which stays null if loading
     * failed. setBatteryStatsObj synchronizes on the same lock again; Java monitors are reentrant,
     * so this nesting does not block.
     */
    public BatteryStats getBatteryStatsObj(Context context) {
        if (PwlConst.DEBUG.DBG) {
            Log.d("FactorStorage", "getBatteryStatsObj!");
        }
        synchronized (mBatteryStatsLock) {
            if (!isBatteryStatsUpdated) {
                setBatteryStatsObj(context);
            }
            return FactorStorage.mStats;
        }
    }

    /**
     * Calls getBatteryStatsObj only for its loading side effect, then returns the helper cached
     * alongside the stats. It is null when that load failed.
     */
    public BatteryStatsHelper getBatteryStatHelper(Context context) {
        if (PwlConst.DEBUG.DBG) {
            Log.d("FactorStorage", "getBatteryStatHelper!");
        }
        synchronized (mBatteryStatsLock) {
            getBatteryStatsObj(context);
            return FactorStorage.mBatteryStatsHelper;
        }
    }

    /**
     * Clears the old helper's stats and drops both cached objects, so the next getter builds a new
     * helper from scratch.
     */
    public void resetBatteryStatsObj() {
        if (PwlConst.DEBUG.DBG) {
            Log.d("FactorStorage", "resetBatteryStatsObj!");
        }
        synchronized (mBatteryStatsLock) {
            isBatteryStatsUpdated = false;
            if (FactorStorage.mBatteryStatsHelper != null) {
                mBatteryStatsHelper.clearStats();
            }
            FactorStorage.mBatteryStatsHelper = null;
            FactorStorage.mStats = null;
        }
    }

    /**
     * Appends one "time,size" row to the OOM error file, for example a row ending in ",2048" for a
     * statsSize of 2048. The column header is written first only when the file is not on disk at
     * the moment of the check.
     */
    public void dumpOOMErrorToFile(int statsSize) {
        final String mDirPath = PwlConst.PATHNAME.APP_DIR + "files/";
        final String mFilePath = PwlConst.FILENAME.OOM_ERROR_NAME;
        File mFileErrorPath = new File(mDirPath, mFilePath);
        FileOperator foInst = FileOperateManager.getFileOperateManager()
                .getFileOperator(mDirPath, mFilePath, true);
        if (!mFileErrorPath.exists()) {
            Log.i(LOG_TAG, "OOMErrorFile write OOMERROR_COLUMN_NAMES!!");
            foInst.writeFile("Time,BatteryStat_size" + "\n");
            foInst.flushWriteBuffer();
        }
        String listString = "";
        listString += DeviceFiles.getTimeString() + ",";
        listString += statsSize + "\n";
        foInst.writeFile(listString);
        foInst.flushWriteBuffer();
        foInst.finishWriteFile();
    }

    public void dumpBatteryStatsErrorToFile(Exception e) {
        final String mDirPath = PwlConst.PATHNAME.APP_DIR + "files/";
        final String mFilePath = PwlConst.FILENAME.BATTERY_STATS_ERROR_NAME;
        File mFileErrorPath = new File(mDirPath, mFilePath);
        FileOperator foInst = FileOperateManager.getFileOperateManager()
                .getFileOperator(mDirPath, mFilePath, true);
        // A missing file is created explicitly. If creation fails, the error is only logged and
        // the write below is still attempted.
        if (!mFileErrorPath.exists()) {
            Log.i(LOG_TAG, "BatteryStatsErrorFile createNewFile!!");
            try {
                mFileErrorPath.createNewFile();
            } catch (Exception e1) {
                Log.e(LOG_TAG, "Create BatteryStatsErrorFile error!!");
                e1.printStackTrace();
            }
        }
        // Each record is two lines: the timestamp, then the exception's toString() (class name and
        // message).
        String listString = "";
        listString += DeviceFiles.getTimeString() + "\n";
        listString += e + "\n";
        foInst.writeFile(listString);
        foInst.flushWriteBuffer();
        foInst.finishWriteFile();
    }

    public void setCurrentState(int state) {
        mCurrentState = state;
    }

    public void setBrightnessLevel(int level) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "setBrightnessLevel: " + level);
        }
        synchronized (mBrightnessLock) {
            mBrightnessLevelList.add(level);
        }
    }

    /**
     * Returns the share of samples in the window whose brightness is above 0. For example [0, 120,
     * 80, 0] gives 2 / 4 = 0.5, and an empty list gives 0. The samples are consumed, so
     * getBrightnessLevel returns -1 until a new level arrives.
     */
    public float getAndRefreshBrightnessLevelRatio() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getBrightnessConsumption");
        }
        synchronized (mBrightnessLock) {
            float brightness_level_count_total = 0;
            float ratio = 0;
            int size = mBrightnessLevelList.size();

            for (int i = 0; i < size; i++) {
                if (mBrightnessLevelList.get(i) > 0) {
                    brightness_level_count_total += 1.0f;
                }
            }
            if (size > 0) {
                ratio = brightness_level_count_total / size;
            }
            mBrightnessLevelList.clear();

            return PwlUtils.getRoundedFloat(ratio, 2);
        }
    }


    public void setCallState(PowerProfileInfo.CallState callState) {
        synchronized (mCallStateLock) {
            mCallStateList.add(callState);
        }
    }

    /**
     * Drains the window: copies the entries in arrival order, then clears the shared list so each
     * call state is returned only once.
     */
    public List<PowerProfileInfo.CallState> getCallState() {
        ArrayList<PowerProfileInfo.CallState> callState = new ArrayList<PowerProfileInfo.CallState>();
        synchronized (mCallStateLock) {
            //list clone
            for (int i = 0; i < mCallStateList.size(); i++) {
                callState.add(mCallStateList.get(i));
            }
            mCallStateList.clear();
        }
        return callState;
    }

    /**
     * Collapses consecutive repeats by comparing only against the last stored entry with
     * IdleState.equal. For example A, A, B, A is stored as A, B, A.
     */
    public void setIdleState(PowerProfileInfo.IdleState idleState) {
        synchronized (mIdleStateLock) {
            int size = mIdleStateList.size();
            if (size > 0)
                if (mIdleStateList.get(size - 1).equal(idleState)) {
                    Log.i(LOG_TAG, "same idle state, skip");
                    return;
                }
            Log.i(LOG_TAG, "setIdleState: " + idleState);
            mIdleStateList.add(idleState);
        }
    }

    /**
     * Drains the window the same way getCallState does: copy in order, then clear.
     */
    public List<PowerProfileInfo.IdleState> getIdleState() {
        ArrayList<PowerProfileInfo.IdleState> idleState = new ArrayList<PowerProfileInfo.IdleState>();
        synchronized (mIdleStateLock) {
            //list clone
            for (int i = 0; i < mIdleStateList.size(); i++) {
                idleState.add(mIdleStateList.get(i));
            }
            mIdleStateList.clear();
        }
        return idleState;
    }

    /**
     * Returns the shared GPS state object itself, so callers change the stored state directly. A
     * new one is created only if the field is null.
     */
    public PowerProfileInfo.GPSState getGPSState() {
        synchronized (mGPSStateLock) {
            if (mGPSState == null) {
                mGPSState = new PowerProfileInfo.GPSState();
            }
            return mGPSState;
        }
    }

    public void setMainCpuTemperature(int temperature) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "setMainCpuTemperature: " + temperature);
        }
        synchronized (mMainCpuTemperatureLock) {
            if (mMainCpuTemperatureList != null) {
                mMainCpuTemperatureList.add(temperature);
            }
        }
    }

    public void setSubCpuTemperature(int temperature) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "setSubCpuTemperature: " + temperature);
        }
        synchronized (mSubCpuTemperatureLock) {
            if (mSubCpuTemperatureList != null) {
                mSubCpuTemperatureList.add(temperature);
            }
        }
    }

    /**
     * Averages the window, clears it, then scales the result by platform. Off the QC platform the
     * average is divided by 1000, so 45000 becomes 45.0. On QC it is divided by 10 while above
     * 100: 450 becomes 45.0, 4500 becomes 450 then 45.0, and 85 is kept as is. An empty window
     * yields 0.
     */
    public float getAndRefreshMainCpuTemperatureAvg() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getMainCpuTemperature");
        }
        synchronized (mMainCpuTemperatureLock) {
            int cpu_temperature_total = 0;
            float cpu_temperature_avg = 0;
            int size = mMainCpuTemperatureList.size();
            for (int i = 0; i < size; i++) {
                cpu_temperature_total += mMainCpuTemperatureList.get(i);
            }
            if (size > 0) {
                cpu_temperature_avg = cpu_temperature_total / size;
            }
            mMainCpuTemperatureList.clear();
            if (!isQcPlatform) {
                cpu_temperature_avg = cpu_temperature_avg / 1000f;
            } else {
                while (cpu_temperature_avg > 100f) {
                    cpu_temperature_avg = cpu_temperature_avg / 10f;
                }
            }
            return PwlUtils.getRoundedFloat(cpu_temperature_avg, 2);
        }
    }

    /**
     * Uses the same averaging and scaling as the main CPU average, but with its own list and lock,
     * so draining one sensor does not touch the other.
     */
    public float getAndRefreshSubCpuTemperatureAvg() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getSubCpuTemperature");
        }
        synchronized (mSubCpuTemperatureLock) {
            int sub_temperature_total = 0;
            float sub_temperature_avg = 0;
            int size = mSubCpuTemperatureList.size();
            for (int i = 0; i < size; i++) {
                sub_temperature_total += mSubCpuTemperatureList.get(i);
            }
            if (size > 0) {
                sub_temperature_avg = sub_temperature_total / size;
            }
            mSubCpuTemperatureList.clear();
            if (!isQcPlatform) {
                sub_temperature_avg = sub_temperature_avg / 1000f;
            } else {
                while (sub_temperature_avg > 100f) {
                    sub_temperature_avg = sub_temperature_avg / 10f;
                }
            }
            return PwlUtils.getRoundedFloat(sub_temperature_avg, 2);
        }
    }

    /**
     * Peeks at the latest brightness sample without consuming it. Returns -1 when no sample
     * arrived since the last ratio refresh or clear().
     */
    public int getBrightnessLevel() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getBrightnessLevel");
        }
        synchronized (mBrightnessLock) {
            int size = mBrightnessLevelList.size();
            if (size != 0) {
                return mBrightnessLevelList.get(size - 1);
            }
            return -1;
        }
    }

    /**
     * The first call fills index 0, the second adds index 1, and later calls overwrite index 1.
     * Readings 80, 79, 78 therefore leave [80, 78], the start and the latest value of the window.
     * Only clear() empties this list.
     */
    public void setBatteryPercentage(int percentage) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "setBatteryPercentage: " + percentage);
        }
        synchronized (mBatteryPercentageLock) {
            if (mBatteryPercentageList.size() > 1) {
                mBatteryPercentageList.set(1, percentage);
            } else {
                mBatteryPercentageList.add(percentage);
            }
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, " cruuent Battery Percentage size: " + mBatteryPercentageList.size()
                        + ", state: ");
                for (int i = 0; i < mBatteryPercentageList.size(); i++) {
                    Log.d(LOG_TAG, "BatteryPercentageList(" + i + "): "
                            + mBatteryPercentageList.get(i));
                }
            }
        }
    }

    /**
     * Sums as floats, so [30.5, 31.5] averages to 31.0; an empty window yields 0. Only the
     * temperature samples are cleared; the thermal app list is left for getThermalAppList.
     */
    public float getAndRefreshBatteryTemperatureAvg() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getBatteryTemperature");
        }
        synchronized (mBatteryTemperatureLock) {
            float temperature_total = 0;
            float temperature_avg = 0;
            int size = mBatteryTemperatureList.size();
            for (int i = 0; i < size; i++) {
                temperature_total += mBatteryTemperatureList.get(i);
            }
            if (size > 0) {
                temperature_avg = temperature_total / size;
            }
            mBatteryTemperatureList.clear();
            return PwlUtils.getRoundedFloat(temperature_avg, 2);
        }
    }

    /**
     * Returns the stored list itself rather than a copy. It reflects later additions and becomes
     * empty when getAndRefreshBatteryTemperatureAvg clears it.
     */
    public List<Float> getBatteryTemperatureList() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getBatteryTemperature");
        }
        synchronized (mBatteryTemperatureLock) {
            return mBatteryTemperatureList;
        }
    }

    public void setBatteryTemperature(float temperature) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "setBatteryTemperature: " + temperature);
        }
        // The cast truncates toward zero, so any reading whose integer part is -128 is logged as
        // an error and never stored.
        if (-128 == (int) (temperature)) {
            Log.e(LOG_TAG, "get battery tempurature err: " + temperature);
            return;
        }
        synchronized (mBatteryTemperatureLock) {
            if (mBatteryTemperatureList != null) {
                mBatteryTemperatureList.add(temperature);
                // isThermal runs only while the flag is still false, and sets the flag when
                // PwlUtils reports the reading as thermal.
                if (mThermalFlag || isThermal(temperature)) {
                    // Only seeds an empty thermal list with the current foreground app;
                    // setTopStackApp adds any further apps.
                    if (mThermalTopStackAppList != null
                            && mThermalTopStackAppList.size() == 0) {
                        if (mLastTopStackApp != null) {
                            mThermalTopStackAppList.add(mLastTopStackApp);
                        }
                    }
                }
            }
        }
    }

    public void setBatteryCurrent(int current) {
        synchronized (mBatteryCurrentLock) {
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "setBatteryCurrent: " + current);
            }
            mBatteryCurrentList.add(current);
        }
    }

    /**
     * Follows the same window pattern as the other averages. For example currents [-500, 300]
     * total -200 and average -100. An empty window yields 0.
     */
    public float getAndRefreshBatteryCurrentAvg() {
        synchronized (mBatteryCurrentLock) {
            int current_total = 0;
            float current_avg = 0;
            int size = mBatteryCurrentList.size();
            for (int i = 0; i < size; i++) {
                current_total += mBatteryCurrentList.get(i);
            }
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "getAndRefreshBatteryCurrentAvg, size: " + size +
                        ", total: " + current_total);
            }
            if (size > 0) {
                current_avg = current_total / size;
            }
            mBatteryCurrentList.clear();
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "getAndRefreshBatteryCurrentAvg, size: " + size +
                        ", total: " + current_total);
            }
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "getAndRefreshBatteryCurrentAvg, avg: " + current_avg);
            }
            return PwlUtils.getRoundedFloat(current_avg, 2);
        }
    }

    /**
     * The field is updated before either lock is taken, so the thermal check below already sees
     * the new app.
     */
    public void setTopStackApp(String top_app) {
        mLastTopStackApp = top_app;
        synchronized (mTopStackAppLock) {
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "setTopStackApp: " + top_app);
            }
            mTopStackAppList.add(top_app);
        }
        // Taken after the top-app lock is released, so the two locks are never held together. The
        // app joins the thermal list only when the window has at least one temperature sample and
        // the flag is set, and contains() keeps each app listed once.
        synchronized (mBatteryTemperatureLock) {
            if (mBatteryTemperatureList != null && mBatteryTemperatureList.size() > 0) {
                if (mThermalFlag && !mThermalTopStackAppList.contains(mLastTopStackApp)) {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(LOG_TAG, "add Thermal Top Stack App: " + mLastTopStackApp);
                    }
                    mThermalTopStackAppList.add(mLastTopStackApp);
                }
            }
        }
    }

    public void setThermalState(boolean flag) {
        mThermalFlag = flag;
    }

    /**
     * With filter, only the first occurrence of each app is kept, in order: [A, B, A, C] becomes
     * [A, B, C], and without filter all four are returned. With flush, the list restarts holding
     * just the last app, so the next window begins with the app still in front.
     */
    public List<String> getAndRefreshTopStackApp(boolean filter, boolean flush) {
        synchronized (mTopStackAppLock) {
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "getAndRefreshTopStackApp");
            }
            List<String> tmpTopApplist = new ArrayList<String>();
            for (int i = 0; i < mTopStackAppList.size(); i++) {
                if (!filter) {
                    tmpTopApplist.add(mTopStackAppList.get(i));
                } else if (!tmpTopApplist.contains(mTopStackAppList.get(i))) {
                    tmpTopApplist.add(mTopStackAppList.get(i));
                }
            }
            if (PwlConst.DEBUG.DBG) {
                for (int i = 0; i < tmpTopApplist.size(); i++) {
                    Log.d(LOG_TAG, "top ap(" + i + "): " + tmpTopApplist.get(i));
                }
            }
            if (flush) {
                if (PwlConst.DEBUG.DBG) {
                    Log.d(LOG_TAG, "fresh top stack list");
                }
                mTopStackAppList.clear();
                if (mLastTopStackApp != null) {
                    mTopStackAppList.add(mLastTopStackApp);
                }
            }
            return tmpTopApplist;
        }
    }

    public String getLastTopApp() {
        return mLastTopStackApp;
    }

    /**
     * Returns a copy. When refresh is true the list is emptied, but mThermalFlag stays set, so new
     * foreground apps keep being recorded.
     */
    public List<String> getThermalAppList(boolean refresh) {
        synchronized (mBatteryTemperatureLock) {
            List<String> tmpTopApplist = new ArrayList<String>();
            for (int i = 0; i < mThermalTopStackAppList.size(); i++) {
                tmpTopApplist.add(mThermalTopStackAppList.get(i));
            }
            if (refresh) {
                mThermalTopStackAppList.clear();
            }
            return tmpTopApplist;
        }
    }

    /**
     * Besides answering, a thermal reading latches mThermalFlag; this method never clears it.
     */
    private boolean isThermal(float temperature) {
        if (PwlUtils.isThermal(temperature)) {
            mThermalFlag = true;
            return true;
        } else {
            return false;
        }
    }

    // "P" reflects bit 0x80 of the state, "Q" reflects bit 0x1
    private String getStateName(int state) {
        String result = "";
        // Bits other than 0x80 and 0x1 are ignored. For example 0x81 gives "P1Q1", 0x80 gives
        // "P1Q0", and 0x7E gives "P0Q0".
        if (state == -1) {
            return "init";
        }
        result += "P";
        if ((state & 0x80) == 0x80)
            result += "1";
        else
            result += "0";
        result += "Q";
        if ((state & 1) == 1)
            result += "1";
        else
            result += "0";
        return result;
    }

    /**
     * Reports "init" until setPowerSavingState is called, and again after clear().
     */
    public String getPowerSavingState() {
        synchronized (mPowerSavingLock) {
            return getStateName(mPowerSavingStateInt);
        }
    }

    public void setPowerSavingState(int state) {
        synchronized (mPowerSavingLock) {
            mPowerSavingStateInt = state;
        }
    }

    public void setBatteryPluggedStatus(int status) {
        mBatteryPluggedStatus = status;
    }

    public int getBatteryPluggedStatus() {
        return mBatteryPluggedStatus;
    }

    /**
     * True when any current sample in the window is negative, false for an empty window. The list
     * is not consumed, so calling this before getAndRefreshBatteryCurrentAvg checks the same
     * window that gets averaged.
     */
    public boolean isEverPluged() {
        synchronized (mBatteryCurrentLock) {
            int size = mBatteryCurrentList.size();
            boolean isPlugged = false;
            for (int i = 0; i < size; i++) {
                if (mBatteryCurrentList.get(i) < 0) {
                    isPlugged = true;
                    break;
                }
            }
            return isPlugged;
        }
    }

    /**
     * A true flag files the package under wake-ups, false under alarm wake-ups. Duplicates are
     * kept in arrival order.
     */
    public void setWakeupPackage(String wakeup_app, boolean wakeup) {
        synchronized (mWakeupPkgLock) {
            if (wakeup) {
                mWakeupPkgList.add(wakeup_app);
            } else {
                mWakeupAlarmPkgList.add(wakeup_app);
            }
        }
    }

    public void resetWakeupPackage() {
        synchronized (mWakeupPkgLock) {
            mWakeupPkgList.clear();
            mWakeupAlarmPkgList.clear();
        }
    }

    /**
     * Returns a copy of the chosen list without clearing it; entries stay until resetWakeupPackage
     * or clear().
     */
    public List<String> getWakeupPackage(boolean wakeup) {
        synchronized (mWakeupPkgLock) {
            List<String> tmpWakeupPkgList = new ArrayList<String>();
            if (wakeup) {
                for (int i = 0; i < mWakeupPkgList.size(); i++) {
                    tmpWakeupPkgList.add(mWakeupPkgList.get(i));
                }
            } else {
                for (int i = 0; i < mWakeupAlarmPkgList.size(); i++) {
                    tmpWakeupPkgList.add(mWakeupAlarmPkgList.get(i));
                }
            }
            return tmpWakeupPkgList;
        }
    }

    /**
     * Unknown type strings are ignored. A null type throws NullPointerException because equals is
     * called on it.
     */
    public void setNotifyCount(String type, int counter) {
        if (type.equals("warning")) {
            mWarningCount = counter;
        } else if (type.equals("thermal")) {
            mThermalCount = counter;
        } else if (type.equals("battery")) {
            mBatteryDropCount = counter;
        } else if (type.equals("abnormal")) {
            mHighConsumptionCount = counter;
        }
    }

    /**
     * Returns -1 for any unknown type, and throws on a null type for the same reason as
     * setNotifyCount.
     */
    public int getNotifyCount(String type) {
        if (type.equals("warning")) {
            return mWarningCount;
        } else if (type.equals("thermal")) {
            return mThermalCount;
        } else if (type.equals("battery")) {
            return mBatteryDropCount;
        } else if (type.equals("abnormal")) {
            return mHighConsumptionCount;
        } else {
            return -1;
        }
    }

    /**
     * Keeps the caller's map by reference; later changes to that map are visible through
     * getAlarmRecord.
     */
    public void setAlarmRecord(Map<String, Map<String, AlarmRecord.Record>> alarm_record) {
        mAlarmRecords = alarm_record;
    }

    public Map<String, Map<String, AlarmRecord.Record>> getAlarmRecord() {
        return mAlarmRecords;
    }


    public void setDiffAlarmRecord(Map<String, Map<String, AlarmRecord.Record>> alarm_record) {
        mDiffAlarmRecords = alarm_record;
    }

    public Map<String, Map<String, AlarmRecord.Record>> getDiffAlarmRecord() {
        return mDiffAlarmRecords;
    }

    public void setStateCall(int state) {
        stateCall = state;
    }

    public void setStateWlan(int state) {
        stateWlan = state;
    }

    public void setStateMobile(int state) {
        stateMobile = state;
    }

    public int getStateCall() {
        return stateCall;
    }

    public int getStateWlan() {
        return stateWlan;
    }

    public int getStateMobile() {
        return stateMobile;
    }

    /**
     * Each connection counter has its own lock. Reading does not reset it; only the reset methods
     * or clear() set it back to 0.
     */
    public void addMobileConnectChangeCount() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "addMobileConnectChangeCount()");
        }
        synchronized (mMobileConnectChangeCountLock) {
            mMobileConnectChangeCount++;
        }
    }

    public void addWifiConnectChangeCount() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "addWifiConnectChangeCount()");
        }
        synchronized (mWifiConnectChangeCountLock) {
            mWifiConnectChangeCount++;
        }
    }

    public int getMobileConnectChangeCount() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getMobileConnectChangeCount()");
        }
        synchronized (mMobileConnectChangeCountLock) {
            return mMobileConnectChangeCount;
        }
    }

    public int getWifiConnectChangeCount() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "getWifiConnectChangeCount()");
        }
        synchronized (mWifiConnectChangeCountLock) {
            return mWifiConnectChangeCount;
        }
    }

    public void resetMobileConnectChangeCount() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "resetMobileConnectChangeCount()");
        }
        synchronized (mMobileConnectChangeCountLock) {
            mMobileConnectChangeCount = 0;
        }
    }

    public void resetWifiConnectChangeCount() {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "resetWifiConnectChangeCount()");
        }
        synchronized (mWifiConnectChangeCountLock) {
            mWifiConnectChangeCount = 0;
        }
    }
}
