package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.ralneza.PowerMonitor.LocatingApps.DurationApps;
import com.ralneza.PowerMonitor.wakelock.KernelWakeLock;
import com.ralneza.PowerMonitor.wakelock.SamplingTimer;
import com.ralneza.PowerMonitor.wakelock.UserWakeLock;
import com.ralneza.PowerMonitor.wakelock.WakeLockUtils;
import com.ralneza.PowerMonitor.wifi.WifiSoftAp;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.SharedPrefsUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerCalculator implements iRecord {
    private static PowerCalculator mPowerCalculatorInstance = null;
    private final String RECORD_FILE_NAME;
    private int end_st_Flag;
    private Context mContext;
    private BroadcastReceiver mDeviceIdleReceiver;
    private Map<String, SamplingTimer> mKernelWakelockEndMap;
    private String mLastTimesGPSUsageInfosStr;
    private final BroadcastReceiver mNotifyReceiver;
    private PhoneStateListener mPhoneStateListener;
    private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;
    private SharedPreferences mPreference;
    private int mRecordDataBatteryElapseTime;
    private PowerProfileInfo.Locks mStandbyLock;
    private int mStandbyRecordCount;
    private TelephonyManager mTelephonyManager;
    private final Object mUpdateProfileLock;
    private Map<String, Map<String, UserWakeLock>> mUserWakeLock;
    private int mWakeLockState;
    private String mWakeLockString;
    private HashMap<String, Long> mWakeLockUsageMap;
    private HashMap<String, Long> mWakeupCountMap;
    private final Handler mWakeupHandler;
    private int mWarningCount;
    private Map<String, SamplingTimer> mWarningKWStartMap;
    private PowerProfileInfo.WarningLocks mWarningLock;
    private WifiSoftAp mWifiSoftAp;
    private SparseArray<HashMap<String, Long>> newUserWakelockUsage;
    private int st_Flag;

    private void updateStandbyCountToPrefs() {
        if (mPreference == null) {
            mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        }
        if (mPreference != null) {
            SharedPreferences.Editor editor = mPreference.edit();
            // commit() writes synchronously. registerReceiver reads this key back to restore the
            // standby count.
            editor.putInt("PREF_STANDBY_COUNT_KEY", mStandbyRecordCount);
            editor.commit();
        }
    }

    private void updateWakeLock() {
        if (!checkPowerLogProfileList()) return;

        DebugMode mDebugMode = new DebugMode();
        if (mDebugMode.getDebugMode() != 1) return;

        // Uses only the newest profile. The caller must ensure the list is non-empty, which
        // checkPowerLogProfileList() is relied on to guarantee.
        PowerProfileInfo.PowerLogProfile mCurrentPowerProfile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
        boolean isCharging = mCurrentPowerProfile.getIsPluged();
        // Screen state is inferred from brightness: any ratio above 0 counts as on.
        final boolean isScreenOn = mCurrentPowerProfile.getBrightnessLevelRatio() > 0;

        // States: 1 = ENTERED, 2 = LEAVING, 3 = LEAVED
        int mTmpWakeLockState = mWakeLockState;
        if (mWakeLockState == 3 && !isCharging && !isScreenOn) {
            mTmpWakeLockState = 1;
        } else if (mWakeLockState == 1 && (isCharging || isScreenOn)) {
            mTmpWakeLockState = 2;
        } else if (mWakeLockState == 2) {
            mTmpWakeLockState = 3;
        }

        if (PwlConst.DEBUG.DBG) {
            StringBuilder builder = new StringBuilder();
            builder.append("isCharging =");
            builder.append(isCharging);
            builder.append(",");
            builder.append("screenOn = ");
            builder.append(isScreenOn);
            builder.append(",");
            builder.append("mWakeLockState to ");
            builder.append(wakeLockStateToString(mTmpWakeLockState));
            builder.append(" from ");
            builder.append(wakeLockStateToString(mWakeLockState));
            KernelWakeLock.writeLog(builder.toString());
            UserWakeLock.writeLog(builder.toString());
        }
        mWakeLockState = mTmpWakeLockState;

        // Entering or staying in ENTERED, and entering LEAVING, flush the line buffered by the
        // previous call before it is replaced. In LEAVED the buffered line is overwritten without
        // being written, unless the next call moves to ENTERED.
        if (mWakeLockState == 1 ||
                mWakeLockState == 2) {
            if (!TextUtils.isEmpty(mWakeLockString)) {
                WakeLockUtils.writeWakeLockToFile(mWakeLockString);
            }
            mWakeLockString = "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(new Date(mCurrentPowerProfile.getRecordTime()));
        String reportStr = "";
        String userReportStr = getUserWakeLockString();
        // Buffered line format is "yyyyMMddHHmmss,<kernel part>,<user part>\n". An empty result
        // clears the buffer so nothing is flushed later.
        if(!TextUtils.isEmpty(reportStr) || !TextUtils.isEmpty(userReportStr)) {
            StringBuilder s = new StringBuilder();
            s.append(dateStr);
            s.append(",");
            s.append(reportStr);
            s.append(",");
            s.append(userReportStr);
            s.append("\n");
            mWakeLockString = s.toString();
        } else {
            mWakeLockString = "";
        }

        // LEAVING writes the line built in this same call at once, because the next call moves to
        // LEAVED, which would drop it.
        if (mWakeLockState == 2) {
            if (!TextUtils.isEmpty(mWakeLockString)) {
                WakeLockUtils.writeWakeLockToFile(mWakeLockString);
            }
            mWakeLockString = "";
        }
    }

    private void updateWakelockMap() {
        mWakeLockUsageMap = getWakelockUsage();
        newUserWakelockUsage = getWakelockUsageNew();
        // Only the user wake-lock usage map is saved for recovery. The per-user sparse array lives
        // in memory only.
        saveUsageMapToFile(mWakeLockUsageMap, PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE);
    }

    private void updateWarningDateToPrefs() {
        if (mPreference == null) {
            mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        }
        if (mPreference != null) {
            try {
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putString("PREF_WARNING_DATE_KEY", getCurrentDateString());
                editor.commit();
            } catch (Exception e) {
                Log.e("PowerCalculator", "warning pref put err");
                e.printStackTrace();
            }
        }
    }

    private void updateWarningKernelWakelockMap() {
        // When both flags are 1, the warning window starts from the last saved end snapshot
        // instead of a fresh kernel read, so the two windows join with no gap.
        if (st_Flag == 1 && end_st_Flag == 1) {
            mWarningKWStartMap = mKernelWakelockEndMap;
        } else {
            mWarningKWStartMap = KernelWakeLock.getKernelWakelock(mContext);
        }
        saveUsageMapToFile(mWarningKWStartMap, PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE);
    }

    private void updateWarningLocksToPrefs(PowerProfileInfo.WarningLocks lock, int GPSTime) {
        try {
            // The in-memory lock is updated before saving, so it keeps the new GPS time even if
            // the preference write fails. A null lock is caught and only logged.
            lock.setGPSTime(GPSTime);
            if (mPreference == null) {
                mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
            }
            if (mPreference != null) {
                SharedPreferences.Editor editor = mPreference.edit();
                // Read back in registerReceiver when a warning lock is restored.
                editor.putInt("PREF_LOCK_GPS_TIME_KEY", GPSTime);
                editor.commit();
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "updateWarningLocksToPrefs(GPSTime) err");
            e.printStackTrace();
        }
    }

    private String wakeLockStateToString(int state) {
        switch (state) {
            case 1:
                return "ENTERED";
            case 2:
                return "LEAVING";
            case 3:
                return "LEAVED";
            // Unknown states print as their number, for example 0 gives "0".
            default:
                return String.valueOf(state);
        }
    }

    /**
     * Counts are cumulative for the object's lifetime. A name repeated in the wakeup list is
     * counted once per occurrence. A null lock name or list is caught and only logged.
     */
    private void wakeupCounter(PowerProfileInfo.PowerLogProfile currentPowerProfile) {
        if (mWakeupCountMap == null) {
            mWakeupCountMap = new HashMap<String, Long>();
        }

        try {
            if (currentPowerProfile.getLockName().equals("alarm_rtc")) {
                List<String> wakeupList = currentPowerProfile.getWakeupList();

                for (int i = 0; i < wakeupList.size(); i++) {
                    String lockName = wakeupList.get(i);
                    Long count = Long.valueOf(0);
                    if (mWakeupCountMap.get(lockName) != null) {
                        count = mWakeupCountMap.get(lockName);
                    }
                    count++;
                    long count_new = count.longValue();
                    mWakeupCountMap.put(lockName, Long.valueOf(count_new));
                }
            }
            else if (currentPowerProfile.getLockName().equals("msm_hsic_host")) {
                String lockName = "msm_hsic_host";
                Long count = Long.valueOf(0);
                if (mWakeupCountMap.get(lockName) != null) {
                    count = mWakeupCountMap.get(lockName);
                }
                count++;
                long count_new = count.longValue();
                mWakeupCountMap.put(lockName, Long.valueOf(count_new));
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "wakeupCount Exception");
            e.printStackTrace();
        }
    }

    private void writeImmediateAlertFile(String alertType) {
        SharedPreferences alertPreference = mContext.getSharedPreferences("ALERT_PREFERENCE", Context.MODE_PRIVATE);
        if (alertPreference != null) {
            SharedPreferences.Editor editor = alertPreference.edit();
            // Only the latest alert type is kept. Each call overwrites the previous one.
            editor.putString("alert_type", alertType);
            editor.commit();
        }
    }

    private void writeToErrLog(String s) {
        Log.i("PowerCalculator", s);
        FileOperateManager fileMgr = FileOperateManager.getFileOperateManager();
        FileOperator fileOperator = fileMgr.getFileOperator("/data/data/com.ralneza.PowerMonitor/files/", PwlConst.FILENAME.POWER_CALCULATOR_ERR, true);
        try {
            File direct = new File("/data/data/com.ralneza.PowerMonitor/files/");
            File f = new File("/data/data/com.ralneza.PowerMonitor/files/" + RECORD_FILE_NAME);
            if (!direct.exists()) direct.mkdir();
            if (!f.exists()) f.createNewFile();
            fileOperator.writeFile(s);
            fileOperator.writeFile("\n");
            fileOperator.flushWriteBuffer();
        } catch (Exception e) {
            Log.e("PowerCalculator", "exception writeToErrLog");
            e.printStackTrace();
        } finally {
            fileOperator.finishWriteFile();
        }
    }

    private void writeToTable(PowerProfileInfo.PowerLogProfile mRecordedPowerProfile, boolean isReset) {
        Log.i("PowerCalculator", "writeToTable: " + mRecordedPowerProfile.toString());
        FileOperateManager fileMgr = FileOperateManager.getFileOperateManager();
        FileOperator fileOperator = fileMgr.getFileOperator("/data/data/com.ralneza.PowerMonitor/files/", RECORD_FILE_NAME, true);
        try {
            File direct = new File("/data/data/com.ralneza.PowerMonitor/files/");
            File f = new File("/data/data/com.ralneza.PowerMonitor/files/" + RECORD_FILE_NAME);
            if (!direct.exists()) direct.mkdir();
            if (!f.exists()) f.createNewFile();
            // A reset first broadcasts the CPU core count and writes a "NEW" marker line, so
            // readers can split the table at each restart.
            if (isReset) {
                int i =   Runtime.getRuntime().availableProcessors();
                Intent intent = new Intent();
                intent.setAction("com.ralneza.core.update");
                intent.putExtra("Core", i);
                mContext.sendBroadcast(intent);
                fileOperator.writeFile("NEW");
                fileOperator.writeFile("\n");
            }
            fileOperator.writeFile(mRecordedPowerProfile.toString());
            fileOperator.flushWriteBuffer();
            if (mPreference == null) {
                mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
            }
            // LAST_PC_TIME is stored only after the profile was written and flushed. Any exception
            // before this point leaves the previous time in place.
            if (mPreference != null) {
                mPreference.edit().putLong("LAST_PC_TIME", mRecordedPowerProfile.getRecordTime()).commit();
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "exception writeToTable");
            e.printStackTrace();
        } finally {
            // The writer is always finished, even when directory or file creation fails.
            fileOperator.finishWriteFile();
        }
    }

    public Handler getWakeupHandler() {
        return mWakeupHandler;
    }

    /**
     * Returns false when there is no profile. Throws ParseException if the upload time string does
     * not parse as HHmm.
     */
    public boolean isTimeValid() throws ParseException {
        if (checkPowerLogProfileList()) {
            PowerProfileInfo.PowerLogProfile lastLog = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
            SimpleDateFormat formatTime = new SimpleDateFormat("HHmm");
            String currentTime = formatTime.format(new Date(lastLog.getRecordTime()));

            // The setting is an integer HHMM, for example 2350 gives "23" + "50" = "2350". -1
            // means unset and falls back to 23:50.
            int uploadTimeSetting = ItemloggingManager.getInstance().GetLoggingItemState("UploadTime");
            String UploadTime;
            if (uploadTimeSetting != -1) {
                UploadTime = String.valueOf(uploadTimeSetting / 100) + String.valueOf(uploadTimeSetting % 100);
            } else {
                UploadTime = String.valueOf(23) + String.valueOf(50);
            }

            SimpleDateFormat formatTime1 = new SimpleDateFormat("HHmm");
            Date formatTimeCompare1 = formatTime1.parse(UploadTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(formatTimeCompare1);
            // Parsed times carry only hour and minute, so all three calendars sit on the same
            // epoch day. With 2350 the window runs from 22:50 to 00:50 of the following day.
            calendar1.add(Calendar.MINUTE, -60);

            Date formatTimeCompare2 = formatTime1.parse(currentTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(formatTimeCompare2);

            Date formatTimeCompare3 = formatTime1.parse(UploadTime);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(formatTimeCompare3);
            calendar3.add(Calendar.MINUTE, 60);

            boolean before = false, after = false;

            Date date = calendar2.getTime();
            if (date.after(calendar1.getTime())) { // after
                after = true;
            }

            if (date.before(calendar3.getTime())) { // before
                before = true;
            }

            // Invalid within one hour around the upload time
            boolean valid = !(before && after);
            if (PwlConst.DEBUG.DBG) {
                StringBuilder s = new StringBuilder();
                s.append("Invalid start time=");
                s.append(formatTime.format(calendar1.getTime()));
                s.append(",current time=");
                s.append(formatTime.format(calendar2.getTime()));
                s.append(",Invalid end time=");
                s.append(formatTime.format(calendar3.getTime()));
                s.append(",valid=");
                s.append(valid);
                Log.i("PowerCalculator", "" + s.toString());
            }
            return valid;
        }
        return false;
    }


    @Override
    public void registerReceiver(Context context) {
        Log.i("PowerCalculator", "registerReceiver");
        {
            if (mTelephonyManager == null)
                mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        mRecordDataBatteryElapseTime = -1;

        // These stored values are cleared on every registration, so they never survive a restart
        // of monitoring.
        SharedPrefsUtils.removePreference(mContext, "wakelock_package");
        SharedPrefsUtils.removePreference(mContext, "non_audio_focus_times");
        SharedPrefsUtils.removePreference(mContext, "audio_focus_package");

        // Runs on the serial executor. The user wake-lock baseline is loaded only when the map is
        // still empty, so a second registration keeps the old baseline. The state becomes LEAVED
        // only here, so updateWakeLock writes nothing before this task runs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (mUserWakeLock.isEmpty()) {
                        mUserWakeLock = UserWakeLock.getUsage(mContext);
                    }
                    mWakeLockState = 3;
                    if (PwlConst.DEBUG.DBG) {
                        UserWakeLock.writeLog(mUserWakeLock, "init");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        IntentFilter filterDeviceIdle = new IntentFilter();
        filterDeviceIdle.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        filterDeviceIdle.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
        context.registerReceiver(mDeviceIdleReceiver, filterDeviceIdle);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY");
        // mNotifyReceiver is registered both system-wide and with LocalBroadcastManager.
        // unregisterReceiver must remove it from both.
        context.registerReceiver(mNotifyReceiver, intentFilter);

        IntentFilter intentLocalFilter = new IntentFilter();
        intentLocalFilter.addAction("com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNotifyReceiver, intentLocalFilter);

        if (ItemloggingManager.getInstance().GetLoggingItemState("PwrRTCal") == 1) {
            startMontiorThread();
        }

        mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
        if (mPreference != null) {
            try {
                // Counts default to 0 when nothing was stored, and the warning count is pushed to
                // FactorStorage before the float view refreshes.
                mWarningCount = mPreference.getInt("PREF_WARNING_COUNT_KEY", 0);
                mStandbyRecordCount = mPreference.getInt("PREF_STANDBY_COUNT_KEY", 0);
                FactorStorage.getInstance().setNotifyCount("warning", mWarningCount);
                updateFloatView();

                // -1 means no lock was saved. A stored 1 means locked, and any other stored state
                // restores an unlocked lock.
                int st = mPreference.getInt("PREF_LOCK_SATE_KEY", -1);
                if (st != -1) {
                    // Type 1, also the default, restores the warning lock together with its saved
                    // GPS time. Type 2 restores the standby lock. Other types restore nothing.
                    int type = mPreference.getInt("PREF_LOCK_NAME_KEY", 1);
                    boolean lockState = (st == 1);
                    long lockTime = mPreference.getLong("PREF_LOCK_TIME_KEY", 0);
                    if (type == 1) {
                        mWarningLock = null;
                        mWarningLock = new PowerProfileInfo.WarningLocks(lockState, "warning", lockTime);

                        int GPSTime = mPreference.getInt("PREF_LOCK_GPS_TIME_KEY", 0);
                        mWarningLock.setGPSTime(GPSTime);
                        if (PwlConst.DEBUG.DBG) {
                            Log.d("PowerCalculator", "registerReceiver, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());
                        }
                    } else if (type == 2) {
                        mStandbyLock = null;
                        mStandbyLock = new PowerProfileInfo.Locks(lockState, "standby", lockTime);
                    }
                }
            } catch (Exception e) {
                Log.e("PowerCalculator", "warning pref init err");
                e.printStackTrace();
            }
        }
        {
            mWifiSoftAp = new WifiSoftAp(mContext);
        }

    }

    @Override
    public void unregisterReceiver(Context context) {
        if (PwlConst.DEBUG.DBG) {
            Log.d("PowerCalculator", "unregisterReceiver");
        }
        // If any call in this block throws, the later ones are skipped, including finalCheck. The
        // locating-app write and local unregister below still run.
        try {
            context.unregisterReceiver(mNotifyReceiver);
            context.unregisterReceiver(mDeviceIdleReceiver);
            if (mTelephonyManager == null)
                mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            // Runs after the receivers and call listener are removed, so no new events arrive
            // during the final check.
            finalCheck(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new DurationApps(mContext).writeLocatingApps(mLastTimesGPSUsageInfosStr);

        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNotifyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mWifiSoftAp != null) {
            mWifiSoftAp.release();
        }
    }

    public class LogThread implements Runnable {
        Handler handler;
        int period;

        public LogThread(Handler handler, int period) {
            this.period = period;
            this.handler = handler;
        }

        public void run() {
            // The update and the reschedule happen under the same lock as other profile updates.
            // The runnable reposts itself every period milliseconds, even when no instance exists.
            // Posting it twice doubles the rate.
            synchronized (mUpdateProfileLock) {
                if (PwlConst.DEBUG.DBG) {
                    Log.d("PowerCalculator", "LogThread update");
                }
                if (mPowerCalculatorInstance != null)
                    mPowerCalculatorInstance.updateProfileTable();
                handler.postDelayed(this, period);
            }
        }
    }

}
