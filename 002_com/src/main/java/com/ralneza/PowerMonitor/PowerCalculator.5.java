package com.ralneza.PowerMonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import com.ralneza.PowerMonitor.wakelock.KernelWakeLock;
import com.ralneza.PowerMonitor.wakelock.SamplingTimer;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.SharedPrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Tracks power-log profiles and turns them into warning, thermal, high-consumption, battery and
 * standby lock states. It persists those states and notifies the detector service when a state
 * starts or ends.
 */
public class PowerCalculator implements iRecord {

    private Context mContext;
    private SharedPreferences mPreference;

    //warning, thermal 狀態
    private PowerProfileInfo.Locks mHighLock;
    private PowerProfileInfo.Locks mStandbyLock;
    private PowerProfileInfo.Locks mThermalLock;
    private PowerProfileInfo.WarningLocks mWarningLock;
    
    private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;
    
    private int mWarningCount;
    private int mStandbyRecordCount;
    private int mWarningRecordCount;

    private int mThermalCount;
    private int mHighConsumptionCount;
    private int mBatteryDropCount;
    
    private Map<String, SamplingTimer> mKernelWakelockEndMap;
    private Map<String, SamplingTimer> mStandbyKWStartMap;
    private Map<String, CPUInterrupt.Record> mCpuInterruptStartMap;

    // abnormal 狀態
    private List<String> mLastHighTopApp;
    
    private int wa_Flag;		
	private int end_wa_Flag;
	private int th_Flag;
	private int end_th_Flag;
	private int hi_Flag;
	private int end_hi_Flag;
	private int ba_Flag;
	
	private int usage_Flag;
	private int st_Flag;
	private int end_st_Flag;
	
	/**
	 * Each key is removed with its own commit. The finally block nulls mPreference even on
	 * failure, so every later call returns early and the removal runs at most once per preference
	 * reference.
	 */
	private void removePrefs() {
		if (PwlConst.DEBUG.DBG)
			Log.d("PowerCalculator", "removePrefs");
		if (mPreference == null) {
			return;
		}

		try {
            mPreference.edit().remove("PREF_LOCK_SATE_KEY").commit();
            mPreference.edit().remove("PREF_LOCK_TIME_KEY").commit();
            mPreference.edit().remove("PREF_LOCK_NAME_KEY").commit();
            mPreference.edit().remove("PREF_WARNING_COUNT_KEY").commit();
            mPreference.edit().remove("PREF_STANDBY_COUNT_KEY").commit();
		} catch (Exception e) {
			Log.e("PowerCalculator", "removePref err");
			e.printStackTrace();
		} finally {
			mPreference = null;
		}
	}

	
	/**
	 * The boolean rides in an extra keyed by the same string as the action. When mContext is null
	 * the broadcast is dropped without notice.
	 */
	private void sendFinishIntent(boolean b) {
		Intent finishNotifyAlarm = new Intent();
		finishNotifyAlarm
				.setAction("fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY");
		finishNotifyAlarm.putExtra("fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY", b);
		if(mContext != null){
			mContext.sendBroadcast(finishNotifyAlarm);
		} 
	}

	/**
	 * Schedules collection one minute ahead. Calendar rolls the hour and day, so 23:59 becomes
	 * hour 0, minute 0.
	 */
	private void packLogForTimeChange() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 1);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		SharedPreferences prefs = mContext.getSharedPreferences(
				"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The time_change flag is committed before the alarm is set, so whatever handles the alarm
		// already sees it.
		editor.putBoolean("time_change", true);
		editor.commit();
		PwlUtils.setCollectAlarm(mContext, hour, min, true, false);
	}


	/**
	 * When the detector service is not running, it is only started with RELOAD. The counts are not
	 * sent on that call.
	 */
	private void notifyPD(String type) {
        if (PwlUtils.isServiceExisted(mContext, "com.ralneza.PowerDetective.ui.service.DetectAbnormalService")) {
            if (PwlConst.DEBUG.DBG)
                Log.d("PowerCalculator", "notifyPD: " + type);
            Intent notifyIntent = new Intent();
            notifyIntent.putExtra("notifyType", type);
            notifyIntent.putExtra("warning", mWarningCount);
            notifyIntent.putExtra("thermal", mThermalCount);
            notifyIntent.putExtra("battery", mBatteryDropCount);
            notifyIntent.putExtra("abnormal", mHighConsumptionCount);
            mContext.sendBroadcast(notifyIntent);
        } else {
            try {
                Intent serviceStartIntent = new Intent();
                serviceStartIntent.setComponent(new ComponentName("com.ralneza.PowerDetective",
                        "com.ralneza.PowerDetective.ui.service.DetectAbnormalService"));
                serviceStartIntent.putExtra("PM_COMMAND", "RELOAD");
                mContext.startService(serviceStartIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
    /**
     * Notify types: 1/2 warning start/end, 3/4 thermal, 5/6 abnormal, 7 battery, 8/9 interrupt
     * plus kernel wakelock. Any exception is swallowed, so the in-memory and saved lock state can
     * be left half updated.
     */
    private void performNotify(int notifyType, PowerProfileInfo.PowerLogProfile powerLogProfile) {
        try {
            switch (notifyType) {
                //warning start
                case 1:
                    notifyAbnormal(powerLogProfile, mWarningLock.mLockName, false);
                    if (mWarningLock != null) {
                        mWarningLock.isLocked = true;
                        updateLockToPrefs(mWarningLock, mWarningLock.isLocked);
                        // Each field is saved right after it is set, so a restart can rebuild the
                        // open warning with its start time and its GPS total so far.
                        mWarningLock.startTime = powerLogProfile.getRecordTime();
                        updateLockToPrefs(mWarningLock, mWarningLock.startTime);
                        mWarningLock.setGPSTime(powerLogProfile.getGPSTotalTime());
                        updateWarningLocksToPrefs(mWarningLock, mWarningLock.getGPSTime());
                        if (PwlConst.DEBUG.DBG) 
			    Log.i("PowerCalculator", "warning start, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());
                    }
                    break;
                //warning end
                case 2:
                    notifyAbnormal(powerLogProfile, mWarningLock.mLockName, true);
                    if (mWarningLock != null) {

                        mWarningLock.isLocked = false;
                        updateLockToPrefs(mWarningLock, mWarningLock.isLocked);
                        mWarningLock.startTime = 0;
                        updateLockToPrefs(mWarningLock, mWarningLock.startTime);
                        mWarningLock.setGPSTime(0);
                        updateWarningLocksToPrefs(mWarningLock, mWarningLock.getGPSTime());
                        if (PwlConst.DEBUG.DBG) 
			    Log.i("PowerCalculator", "warning end, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());			
                   }
                    break;
                case 3:
                    notifyAbnormal(powerLogProfile, "thermal", false);
                    if (mThermalLock != null) {
                        mThermalLock.mLockName = "thermal";
                        mThermalLock.isLocked = true;
                        // The thermal lock lives only in memory here. Unlike the warning lock, it
                        // is not written to prefs.
                        mThermalLock.startTime = powerLogProfile.getRecordTime();
                    }
                    break;
                case 4:
                    notifyAbnormal(powerLogProfile, mThermalLock.mLockName, true);
                    // The shared thermal flag is cleared before the lock, even when mThermalLock
                    // is null.
                    FactorStorage.getInstance().setThermalState(false);
                    if (mThermalLock != null) {
                        if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
                            ShouldUploadNow(mThermalLock.mLockName);
                            alertCase(mThermalLock.mLockName, mThermalLock.startTime, powerLogProfile.getRecordTime());
                        }

                        mThermalLock.isLocked = false;
                        mThermalLock.startTime = 0;
                    }
                    break;
                case 5:
                    notifyAbnormal(powerLogProfile, "abnormal", false);
                    break;
                case 6:
                    notifyAbnormal(powerLogProfile, "abnormal", true);
                    if (mHighLock != null) {
                        mHighLock.isLocked = false;
                    }
                    // Ending the abnormal case drops the remembered top apps and the HCO list, so
                    // the next case starts with no history.
                    if (mLastHighTopApp != null) {
                        mLastHighTopApp.clear();
                    }
                    mLastHighTopApp = null;
                    clearHcoList();
                    if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
                        ShouldUploadNow("abnormal");
                        alertCase(mHighLock.mLockName, mHighLock.startTime, powerLogProfile.getRecordTime());
                    }
                    break;
                case 7:
                    notifyAbnormal(powerLogProfile, "battery", false);
                    if (PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN) {
                        ShouldUploadNow("battery");
                        // A battery drop is a single event and has no end time, so -1 is passed.
                        alertCase("battery", powerLogProfile.getRecordTime(), -1);
                    }
                    break;
                case 8:
                    notifyAbnormal(powerLogProfile, "interrupt", false);
                    notifyAbnormal(powerLogProfile, "kwakelock", false);
                    break;
                case 9:
                    notifyAbnormal(powerLogProfile, "interrupt", true);
                    notifyAbnormal(powerLogProfile, "kwakelock", true);
                    if (mStandbyLock != null) {
                        mStandbyLock.isLocked = false;
                    }
                    // The standby count and start time are reset in prefs as well as in memory.
                    // Otherwise a restart would resume a standby period that has already closed.
                    mStandbyRecordCount = 0;
                    mStandbyLock.startTime = 0;
                    updateLockToPrefs(mStandbyLock, false, "standby", 0);
                    updateStandbyCountToPrefs();
                    // When a warning started in this same pass, the kernel wakelock end map is
                    // kept for it. Otherwise it is released.
                    if (wa_Flag != 1) {
                        if (mKernelWakelockEndMap != null) 
                            mKernelWakelockEndMap.clear();
                        mKernelWakelockEndMap = null;
                    }
                    break;
            }
        } catch (Exception e) {
	    e.printStackTrace();
	}
    }
		
    private void removeAudioFocusPrefIfNeed() {
		boolean needRemove = false;
		// Only the newest profile decides. A brightness ratio above zero counts as screen on and
		// clears the stored audio focus package.
		if (checkPowerLogProfileList()) {
			List<PowerProfileInfo.PowerLogProfile> tempList = mPowerLogProfileList;
			PowerProfileInfo.PowerLogProfile lastPowerLogProfile = tempList.get(tempList.size() - 1);
			// last power log profile is screen on, remove audio focus preference
			// if need
			needRemove = lastPowerLogProfile.getBrightnessLevelRatio() > 0;
			if (needRemove) {
				String audioFocusPackage = SharedPrefsUtils.getStringPreference(mContext,
						"audio_focus_package", "");
				if (!TextUtils.isEmpty(audioFocusPackage)) {
					if (PwlConst.DEBUG.DBG)
						Log.i("PowerCalculator", "screen on, remove audio_focus_package"
								+ ", audioFocusPackage=" + audioFocusPackage);
					SharedPrefsUtils.removePreference(mContext, "audio_focus_package");
				}
			}
		}
	}
		
    /**
     * Clears only the per-pass flags. The lock objects and the running counters keep their values.
     */
    private void resetAbnormalFlags(){
    	wa_Flag = 0;
		 end_wa_Flag = 0;
		 th_Flag = 0;
		 end_th_Flag = 0;
		 usage_Flag = 0;
		 hi_Flag = 0;
		 end_hi_Flag = 0;
		 ba_Flag = 0;
		 
		 st_Flag = 0;
		 end_st_Flag = 0;    	
    }
   
    /**
     * The reset runs before the fetch, so a fresh stats object is built. The wait is capped at 15
     * seconds. It returns false on timeout, and the task may still be running after that. An
     * interrupt while waiting is thrown to the caller.
     */
    private boolean resetAndGetBatteryStat() throws InterruptedException{
    	ExecutorService mExecService = Executors.newSingleThreadExecutor();
        mExecService.submit(new Callable<Object>() {           
			@Override
			public Object call() throws Exception {
				FactorStorage.getInstance().resetBatteryStatsObj();
				FactorStorage.getInstance().getBatteryStatsObj(mContext);
				return null;
			}
        });
        mExecService.shutdown();             
        return mExecService.awaitTermination(15, TimeUnit.SECONDS);        	
    }
    
    /**
     * Reads records in the form key,value; with records joined by ';'. An unknown usageType
     * returns null. A read or parse failure returns whatever entries were read before the failing
     * record, so an empty or partial map is possible.
     */
    private  <T> HashMap<String, T> restoreUsageMapFromFile(String recordFile, String usageType) {
        HashMap<String, T> outMap = null;
        if (usageType.equals("interrupt")) {
            outMap = new HashMap<String, T>();
        } else if (usageType.equals("kwakelock")) {
            outMap = new HashMap<String, T>();
        } else if (usageType.equals("warning")){
            outMap = new HashMap<String, T>();
        }else {
			return null;
		}
        try {
            File f =  new File("/data/data/com.ralneza.PowerMonitor/files/", recordFile);
			FileOperateManager fo = FileOperateManager.getFileOperateManager(); 
			FileOperator foSaveFile = fo.getFileOperator("/data/data/com.ralneza.PowerMonitor/files/", recordFile, false);
			String sContent = foSaveFile.readFile();

           String[] usageSplits = sContent.split(";");
            int i = 0;
            while (usageSplits.length > 1 && i < usageSplits.length) {
                String[] recordSplits = usageSplits[i].split(",");
                if (usageType.equals("interrupt")) {
                    int cpuCoreCount = Runtime.getRuntime().availableProcessors();
                    String[] innerRecordSplits = recordSplits[1].split(":");
                    // An interrupt value is irq:deviceType followed by one count per CPU. With 4
                    // cores it must have 6 fields, and a record saved on a device with a different
                    // core count is dropped.
                    if (innerRecordSplits.length == cpuCoreCount + 2) {
                        CPUInterrupt.Record mRecord = new CPUInterrupt.Record(cpuCoreCount);
                        mRecord.irq = innerRecordSplits[0];
                        mRecord.deviceType = innerRecordSplits[1];
                        for (int j = 2; j < innerRecordSplits.length; j++) {
                            mRecord.cpuInterrupts[j - 2] = Long.parseLong(innerRecordSplits[j]);
                        }
                        outMap.put(recordSplits[0], (T)mRecord);
                    }
                } else if (usageType.equals("kwakelock")) {
                	
                	String recordsSubStrs[] = new String[2];
		        	// Splits at the last comma, so a wakelock name that itself contains commas
		        	// stays whole. The value is totalTime:count.
		        	int commaIndex = usageSplits[i].lastIndexOf(",");
		        	recordsSubStrs[0] = usageSplits[i].substring(0, commaIndex);
		        	recordsSubStrs[1] = usageSplits[i].substring(commaIndex + ",".length(), usageSplits[i].length());		        	
                    
                    long mCountTime = Long.parseLong(recordsSubStrs[1].split(":")[0]);
                    int mCountCount = Integer.parseInt(recordsSubStrs[1].split(":")[1]);

                    SamplingTimer mRecord = new SamplingTimer();
                    mRecord.mCurrentReportedTotalTime = mCountTime;
                    mRecord.mCurrentReportedCount = mCountCount;

                    outMap.put(recordsSubStrs[0], (T)mRecord);
                } else if (usageType.equals("warning")) {
                    long content = Long.parseLong(recordSplits[1]);
                    outMap.put(recordSplits[0], (T)Long.valueOf(content));
                } else {
                    break;
                }
                i++;
            }
        } catch (Exception e) {
            Log.e("PowerCalculator", "restoreUsageMapFromFile Exception:", e);
        }
        return outMap;
    }
    
    /**
     * Writes each entry as key,value.toString(); in key-set order. This must stay in step with the
     * parser in restoreUsageMapFromFile. Errors are logged and not thrown.
     */
    private void saveUsageMapToFile(Map usageMap, String recordFile) {
    	Log.d("PowerCalculator", "saveUsageMapToFile ");
    	
        try {
            File f =  new File("/data/data/com.ralneza.PowerMonitor/files/", recordFile);
            if (!f.exists()) {
                f.createNewFile();
            }
			FileOperateManager fo = FileOperateManager.getFileOperateManager(); 
			FileOperator fop = fo.getFileOperator("/data/data/com.ralneza.PowerMonitor/files/", recordFile, false);

            Set<String> usageSet = usageMap.keySet();
            StringBuilder usageBuilder = new StringBuilder();
            for (String str : usageSet) {
            	String usage = usageMap.get(str).toString();	
            	StringBuilder recordBuilder = new StringBuilder();
            	recordBuilder.append(str)
    			.append(",").append(usage).append(";");
        		 usageBuilder.append(recordBuilder.toString());             	
            }
             fop.writeFile(usageBuilder.toString());
             fop.flushWriteBuffer();
             fop.finishWriteFile();
        } catch (Exception e) {
            Log.e("PowerCalculator", "saveUsageMapToFile Exception:", e);
        }
    }
	 
    /**
     * Creates the lock on first use. Only the move into standby snapshots interrupts and kernel
     * wakelocks and saves them to files, so the values at standby start survive a restart. The
     * record count grows on every call.
     */
    private void setStandbyState(PowerProfileInfo.PowerLogProfile powerLogProfile) {
        if (mStandbyLock == null) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "mStandbyLock is null, init a new one");
            mStandbyLock = new PowerProfileInfo.Locks(false, "standby", powerLogProfile.getRecordTime());
            updateLockToPrefs(mStandbyLock, false, "standby", powerLogProfile.getRecordTime());
        }

        if (!mStandbyLock.isLocked) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "setStandbyState: STANDBY");
            mStandbyLock.isLocked = true;
            mStandbyLock.mLockName = "standby";
            mStandbyLock.startTime = powerLogProfile.getRecordTime();
            mCpuInterruptStartMap = CPUInterrupt.getCPUInterrupt();
            mStandbyKWStartMap = KernelWakeLock.getKernelWakelock(mContext);
            saveUsageMapToFile(mStandbyKWStartMap, PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE);
            saveUsageMapToFile(mCpuInterruptStartMap, PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE);
            
            updateLockToPrefs(mStandbyLock,mStandbyLock.mLockName);
        } else {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "no need to add standby case, not at the end");
        }
        mStandbyRecordCount++;
        updateStandbyCountToPrefs();
        
        Log.i("PowerCalculator", "setStandbyState: " + mStandbyRecordCount);
    }
    
    private void setWarningState(PowerProfileInfo.PowerLogProfile powerLogProfile) {
        if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "setWarningState");

        if (mWarningLock == null) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "mWarningLock is null, init a new one");
            mWarningLock = new PowerProfileInfo.WarningLocks(false, "warning", powerLogProfile.getRecordTime());
            updateLockToPrefs(mWarningLock, false, "warning", powerLogProfile.getRecordTime());
        }

        // On entry into warning only the name and wa_Flag are set here. isLocked and the start
        // time are set later by notify type 1.
        if (!mWarningLock.isLocked) {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "setWarningState: WARNING");
 
            mWarningLock.mLockName = "warning";
            wa_Flag = 1; 
			updateLockToPrefs(mWarningLock,mWarningLock.mLockName);
			checkStandbyEndRecord(true);
        } else {
            if (PwlConst.DEBUG.DBG) Log.d("PowerCalculator", "no need to add warning case, not at the end");
            // GPS time adds up across the records of an open warning. For example, 30 stored plus
            // 45 in this record gives 75.
            int gpsTimeCur = mWarningLock.getGPSTime();
            int gpsTime = powerLogProfile.getGPSTotalTime();
            mWarningLock.setGPSTime(gpsTimeCur + gpsTime);  
            
            if (PwlConst.DEBUG.DBG)
            	Log.i("PowerCalculator", "still warning, mWarningLock.getGPSTime()=" + mWarningLock.getGPSTime());
        }
        mWarningRecordCount++;
    }
    
    /**
     * Sorts by total interrupts from high to low. Entries with equal totals keep their input order
     * because Collections.sort is stable. Totals 5, 12, 0 come out as 12, 5, 0.
     */
    private List<Map.Entry<String, CPUInterrupt.Record>> sortCpuInterrupt (Map<String, CPUInterrupt.Record> map) {
    	// 將value放到List排序
        List<Map.Entry<String, CPUInterrupt.Record>> list = new ArrayList<Map.Entry<String, CPUInterrupt.Record>>(map.size());
        list.addAll(map.entrySet());
        // 呼叫 sort 函式來排序
        Collections.sort(list, new Comparator<Map.Entry<String, CPUInterrupt.Record>>() {
            @Override
            public int compare(Map.Entry<String, CPUInterrupt.Record> o1, Map.Entry<String, CPUInterrupt.Record> o2) {
                if (o1.getValue().getTotalInterrupts() < o2.getValue().getTotalInterrupts()) {
                    return 1;
                } else if (o1.getValue().getTotalInterrupts() > o2.getValue().getTotalInterrupts()) {
                    return -1;
                }
                return 0;
            }
        });

        // 排序後
        for (int i = 0; i < map.size(); i++) {
            if (PwlConst.DEBUG.DBG) Log.i("PowerCalculator", "sortCpuInterrupt: " + list.get(i).getKey() + " => " + list.get(i).getValue());
        }
        return list;
    }

}
