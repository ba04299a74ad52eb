package com.ralneza.PowerMonitor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;
import com.ralneza.PowerMonitor.abnormal.Alert;
import com.ralneza.PowerMonitor.abnormal.BatteryDrop;
import com.ralneza.PowerMonitor.abnormal.HighConsumption;
import com.ralneza.PowerMonitor.abnormal.Thermal;
import com.ralneza.PowerMonitor.wakelock.SamplingTimer;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlSystemLogger;
import com.ralneza.Utils.PwlUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PowerCalculator implements iRecord {

	private Context mContext;

	private static PowerCalculator mPowerCalculatorInstance = null;
	private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;
	private final Object mUpdateProfileLock;
	private final Object mPerformNotifyLock;
	private SimpleDateFormat mSimpleDateFormat;

	private PowerProfileInfo.Locks mHighLock, mThermalLock, mStandbyLock;
	private PowerProfileInfo.WarningLocks mWarningLock;
	private int mWarningRecordCount;
	private int mStandbyRecordCount;
	private int mUsageDetailCount;
	private float mBatteryDropTemp;
	private int mBatteryDropPercentage;

	// warning case
	private HashMap<String, Long> mWakeLockUsageMap;
	private SparseArray<HashMap<String,Long>> newUserWakelockUsage;

	private Map<String, CPUInterrupt.Record> mCpuInterruptStartMap;
	private Map<String, SamplingTimer> mStandbyKWStartMap;
	private Map<String, SamplingTimer> mWarningKWStartMap;
	private Map<String, SamplingTimer> mKernelWakelockEndMap;
	private List<PowerProfileInfo.HighConsumObj> mHighConsumObjList;
	private PowerManager.WakeLock mFinalCheckWakeLock;

	private boolean mHasPowerAbnormalIssue;
	private String mHasPowerAbnormalType;
	private boolean bCpuTopCommand;
	private boolean isFinalChecked;

	private int ba_Flag;
	private int hi_Flag;
	private int wa_Flag;
	private int th_Flag;
	private int st_Flag;
	private int end_hi_Flag;
	private int end_wa_Flag;
	private int end_th_Flag;
	private int end_st_Flag;
	private int usage_Flag;

	/**
	 * Each map is restored from its recovery file when one exists. Otherwise it starts empty.
	 */
	private void RecoveryCheck() {
		File f ;


		//Recover mWakeLockUsage

		f = new File("/data/data/com.ralneza.PowerMonitor/files/", PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE);
		if(f.exists()){
			mWakeLockUsageMap= restoreUsageMapFromFile(PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE, "warning");
		}
		else{

			mWakeLockUsageMap = new HashMap<String, Long>();
		}

		//Recover mCpuInterruptStartMap

		f = new File("/data/data/com.ralneza.PowerMonitor/files/", PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE);
		if(f.exists()){
			mCpuInterruptStartMap = restoreUsageMapFromFile(PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE, "interrupt");
		}
		else{
			mCpuInterruptStartMap = new HashMap<String, CPUInterrupt.Record> ()   ;
		}
		//Recover mStandbyKernelWakelockStartMap
		f = new File("/data/data/com.ralneza.PowerMonitor/files/", PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE);
		if(f.exists()){
			mStandbyKWStartMap=  restoreUsageMapFromFile(PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE, "kwakelock");
		}
		else{
			mStandbyKWStartMap = new HashMap<String, SamplingTimer>();


		}
		//Recover mWarningKernelWakelockStartMap
		f = new File("/data/data/com.ralneza.PowerMonitor/files/", PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE);
		if(f.exists()){

			mWarningKWStartMap=restoreUsageMapFromFile(PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE, "kwakelock");
		}
		else{

			mWarningKWStartMap = new HashMap<String, SamplingTimer>()  ;
		}

	}

	private void ShouldUploadNow(String type){

		Intent intent = new Intent(mContext, LogService.class);
		if(type.equals("warning")){
			Log.i("PowerCalculator","ShouldUploadNow -WARNING ISSUE");
		}
		else if(type.equals("battery")){
			Log.i("PowerCalculator","ShouldUploadNow -BATTERY ISSUE");
		}
		else if(type.equals("abnormal")){
			Log.i("PowerCalculator","ShouldUploadNow -HIGH_CONSUMPTION ISSUE");
		}
		else if(type.equals("thermal")){
			Log.i("PowerCalculator","ShouldUploadNow -THERMAL ISSUE");
		}

		// These fields record that an abnormal issue occurred and of which type. The alert file is
		// then written for that type.
		mHasPowerAbnormalIssue = true ;
		mHasPowerAbnormalType = type ;
		writeImmediateAlertFile(type);

	}
	private  void UploadLogImmediate(){

	}

	private void acquireFinalCheckLock(boolean acquire) {
		if (acquire) {
			if (mFinalCheckWakeLock == null && mContext != null) {
				PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					mFinalCheckWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerLog.PowerCalculator.finalcheck");
				}
			}
			if (mFinalCheckWakeLock != null) {
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "acquire final check partial wake lock.");
				}
				mFinalCheckWakeLock.acquire();
			}
		} else {
			if (mFinalCheckWakeLock != null) {
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "release final check partial wake lock.");
				}
				try {
					// Turning reference counting off lets a single release drop the lock however
					// many times acquire ran.
					mFinalCheckWakeLock.setReferenceCounted(false);
					if (mFinalCheckWakeLock.isHeld()) {
						mFinalCheckWakeLock.release();
					}
				} catch (RuntimeException e) {
					Log.e("PowerCalculator", "release wakelock err");
					e.printStackTrace();
				} finally {
					// The field is cleared only once the lock is really released, so the next
					// acquire creates a fresh lock.
					if (!mFinalCheckWakeLock.isHeld()) {
						mFinalCheckWakeLock = null;
					}
				}
			}
		}
	}

	/**
	 * Keeps at most two profiles, the previous newest one and the new one, so index 0 is always
	 * older than index 1. For example, [A, B] plus C becomes [B, C].
	 */
	private void addToList(PowerProfileInfo.PowerLogProfile profile) {

		if(mPowerLogProfileList == null) {

			mPowerLogProfileList = new ArrayList<PowerProfileInfo.PowerLogProfile>();
		}

		if(mPowerLogProfileList.size() > 0) {

			PowerProfileInfo.PowerLogProfile last = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
			mPowerLogProfileList.clear();
			mPowerLogProfileList.add(last);
			mPowerLogProfileList.add(profile);

		} else {

			mPowerLogProfileList.add(profile);

		}
	}

	/**
	 * Unknown case ids write nothing. A battery drop uses only the start time.
	 */
	private void alertCase(String caseId, long startTime, long endTime) {

		Alert a = null;

		if (caseId.equals("battery")) {

			a = new BatteryDrop(startTime);

		} else if(caseId.equals("abnormal")) {

			a = new HighConsumption(startTime, endTime);

		} else if(caseId.equals("thermal")) {

			a = new Thermal(startTime, endTime);
		}

		if (a != null) {
			a.write();
		}

	}

    private void checkBatteryDrop(List<PowerProfileInfo.PowerLogProfile> profileList) {
		if (profileList == null || profileList.size() < 2) {
			return;
		}

		//check battery drop
		int b1 = profileList.get(0).getBatteryLevel();
		int b2 = profileList.get(1).getBatteryLevel();
		float t1 = profileList.get(0).getBatteryTemperature();
		float t2 = profileList.get(1).getBatteryTemperature();

		// The level drop is older minus newer, so a fall is positive: 80 then 72 gives 8, which
		// reaches the threshold of 7.
		mBatteryDropPercentage = b1 - b2;
		mBatteryDropTemp =  t2 - t1;

		boolean batteryDropPercentage = mBatteryDropPercentage >= 7;
		// Squaring tests the size of the temperature change in either direction. 30.0 then 41.5
		// gives 11.5, and 11.5 squared is 132.25, which is at least 100.
		boolean batteryDropTemp = (mBatteryDropTemp * mBatteryDropTemp) >= (10 * 10);

		// A -1 marks "below threshold" for both drop values. ba_Flag is only ever set here, never
		// cleared.
		if(!batteryDropPercentage){
			mBatteryDropPercentage = -1;
		}

		if(!batteryDropTemp){
			mBatteryDropTemp = -1 ;
		}

		//battery Drop

		if(batteryDropPercentage == true || batteryDropTemp == true)
		{
			ba_Flag = 1;
		}


	}

	/*
	 * send a cpu loading broadcast while an alert is active
	 * or the main cpu temperature is too high
	 */
	private void checkCpuLoading(PowerProfileInfo.PowerLogProfile profile) {

		// Broadcast when any alert flag is set, when any alert lock is held, or when the main CPU
		// is at or above 60.0.
		if((hi_Flag == 1 || wa_Flag ==1 || th_Flag ==1 || ba_Flag ==1 )|| (mHighLock!=null && mHighLock.isLocked ==true )|| (mWarningLock!=null && mWarningLock.isLocked == true) || (mThermalLock != null && mThermalLock.isLocked == true) || (profile.getMainCpuTemperature() >= 60.0f))
		{

			if(mContext != null) {
				Date date = new Date(profile.getRecordTime());
				Intent intent = new Intent();
				intent.setAction("com.fihtdc.Powerlog.CPULOADING");
				intent.putExtra("cpu_loading_time", mSimpleDateFormat.format(date));
				mContext.sendBroadcast(intent);
				bCpuTopCommand = false;

			}
		}
		else
		{
			if (PwlConst.DEBUG.DBG) {
				Log.d("PowerCalculator", "checkCpuLoading pass");
			}
		}

	}

	private void checkLoggingState(){

		// Only warning, thermal and battery start system logging. Logging stops only when all
		// three locks are unlocked.
		if ((wa_Flag == 1) || (th_Flag == 1) || (ba_Flag == 1)) {
			// This assumes the profile list is non-empty when an alert flag is set.
			PowerProfileInfo.PowerLogProfile profile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);
			if (ItemloggingManager.getInstance().GetLoggingItemState("SystemLogging") == 1) {

				 List<String> types = new ArrayList<String>();
				 if(wa_Flag == 1) {types.add("warning");}
				 if(th_Flag == 1) {types.add("thermal");}
				 if(ba_Flag == 1) {types.add("battery");}
				 PwlSystemLogger.getInstance().startLogging(profile.getRecordTime(), types);
			}
		}
		else {
			if (isUnlocked(mHighLock) && isUnlocked(mWarningLock) && isUnlocked(mThermalLock)) {
				PwlSystemLogger.getInstance().stopLogging();
			}
		}

	}

	/**
	 * True only for a non-null, non-empty list. The list callers index its last element only after
	 * this check.
	 */
	private boolean checkPowerLogProfileList(){

		return mPowerLogProfileList != null
				&& mPowerLogProfileList.size() > 0 ;

	}

	private void checkScreenOnUsage(PowerProfileInfo.PowerLogProfile profile) {

		++mUsageDetailCount;

		// A dump is requested only when the count reaches 1. dumpBatteryUsage resets the count to
		// 0.
		if(mUsageDetailCount == 1){
			dumpBatteryUsage();
		}
	}


	private void checkStandbyEndRecord(boolean isStop) {

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "checkStandbyEndRecord: " + isStop);
			Log.d("PowerCalculator", "Standby Record Count: " + mStandbyRecordCount);
		}

		if (mStandbyLock == null || !mStandbyLock.isLocked) {
			return;
		}
		// Standby is reported after 10 records, after 30 minutes, or on stop. Otherwise the
		// partial standby data is dropped and the count reset.
		if (mStandbyRecordCount >= 10 || checkStandbyTime() || isStop) {
			Log.i("PowerCalculator", "notify statnby: " + isStop + ", count: " + mStandbyRecordCount);
			st_Flag = 1;
			end_st_Flag = 1 ;
		} else {
			mStandbyRecordCount = 0;
			mCpuInterruptStartMap = null;
			mStandbyKWStartMap = null;
			updateStandbyCountToPrefs();
		}

		// The standby lock is released on both paths, so a second call returns early.
		mStandbyLock.isLocked = false;
	}

	private boolean checkStandbyTime() {

		if (mStandbyLock != null && mStandbyLock.isLocked) {
			// 1.8E06 ms is 30 minutes since the standby lock started.
			return (System.currentTimeMillis() - mStandbyLock.startTime) >= 1.8E06;
		}
		return false;
	}

	private void checkThermalEndRecord(PowerProfileInfo.PowerLogProfile profile, boolean isForceStop) {

		// Unless forced, an ongoing thermal condition keeps the record open. Without an active
		// thermal lock there is nothing to end.
		if ((!isForceStop && PwlUtils.isThermal(profile.getBatteryTemperature()))
				|| mThermalLock == null
				|| !mThermalLock.isLocked) {

			return;
		}

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "checkThermalEndRecord");
		}

		end_th_Flag = 1 ;

	}

	private void checkThermalState(PowerProfileInfo.PowerLogProfile profile) {

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "checkThermalState");
		}

		if (PwlUtils.isThermal(profile.getBatteryTemperature())) {

			if (PwlConst.DEBUG.DBG) {
				Log.d("PowerCalculator", "thermal record");
			}

			isThermalNotified(profile, "thermal");

		} else {

			if (PwlConst.DEBUG.DBG) {
				Log.d("PowerCalculator", "not thermal, check if the end of thermal record");
			}

			checkThermalEndRecord(profile, false);

		}

	}

	private boolean checkWakelockName(Context context, String pkgName, SparseArray<HashMap<String, Long>> wakeInfo, SparseArray<HashMap<String, Long>> lastWakeInfo, int type) {

		boolean isWhite = false;

		if (PwlConst.DEBUG.DBG) {
			Log.i("PowerCalculator", "pkgName=" + pkgName);
		}

		// Stops at the first whitelisted wakelock name. No entries means false.
		Iterator<Map.Entry<String, Long>> iter = getWakeLock(pkgName, wakeInfo, lastWakeInfo).entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, Long> entry = iter.next();

			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "pkgName=" + pkgName + ",lockname=" + entry.getKey() + ",period=" + entry.getValue());
			}

			if (PwlUtils.wakelockNameOnWhileList(context, entry.getKey(), type)) {
				isWhite = true;
				if (PwlConst.DEBUG.DBG) {
					Log.i("PowerCalculator", entry.getKey() + " is WakelockName");
				}
				break;
			}
		}

		return isWhite;
	}

	private void checkWarningEndRecord(PowerProfileInfo.PowerLogProfile profile, boolean isForceStop) {

		// A warning record ends when forced, when the screen has brightness, when sleep time is
		// recorded, or after more than 9 records. This applies only while the warning lock is
		// held.
		if ((isForceStop || profile.getBrightnessLevelRatio() > 0 || profile.getSleepTime() > 0 || mWarningRecordCount > 9) && mWarningLock!=null && mWarningLock.isLocked) {

			if(PwlConst.DEBUG.DBG){
				Log.d("PowerCalculator", "checkWarningEndRecord: " + mWarningLock.mLockName);
			}

			end_wa_Flag = 1 ;

			mWarningRecordCount = 0;

		}

	}


	private void clearHcoList() {

		if (mHighConsumObjList == null) {
			return;
		}

		mHighConsumObjList.clear();
		mHighConsumObjList = null;

	}


	private void clearInterruptUsage() {

		deleteUsageRecoveryFile(PwlConst.FILENAME.STANDBY_INTERRUPT_RECOVERY_FILE);

		if (mCpuInterruptStartMap != null) {
			mCpuInterruptStartMap.clear();
		}

		mCpuInterruptStartMap = null;

	}

	private void clearStandbyKernelWakelockUsage() {

		deleteUsageRecoveryFile(PwlConst.FILENAME.STANDBY_KW_WAKELOCK_RECOVERY_FILE);

		if (mStandbyKWStartMap!= null) {
			mStandbyKWStartMap.clear();
		}

		mStandbyKWStartMap= null;

	}


	private void clearWakelockUsage() {

		// Unlike the other clear methods, this keeps the map object and only empties it.
		if (mWakeLockUsageMap != null) {
			mWakeLockUsageMap.clear();
		}

		deleteUsageRecoveryFile(PwlConst.FILENAME.WAKELOCK_RECOVERY_FILE);
	}


	private void clearWarningKernelWakelockUsage() {

		// The recovery file is deleted before the maps are dropped, so a later RecoveryCheck
		// starts empty.
		deleteUsageRecoveryFile(PwlConst.FILENAME.WARNING_KW_WAKELOCK_RECOVERY_FILE);

		if (mWarningKWStartMap != null) {
			mWarningKWStartMap.clear();
		}

		mWarningKWStartMap = null;

		if(mKernelWakelockEndMap != null){

			mKernelWakelockEndMap.clear();
		}

		mKernelWakelockEndMap = null ;
	}

	private void deleteUsageRecoveryFile(String fileName) {

		File file = new File("/data/data/com.ralneza.PowerMonitor/files/", fileName);

		if (file.exists()) {
			file.delete();
		}

	}

	private void dumpBatteryUsage() {
		mUsageDetailCount = 0;

		usage_Flag = 1;

	}

	private void finalCheck(final boolean isRestart) {

		if(PwlConst.DEBUG.DBG ) {
			Log.d("PowerCalculator", "final check");
		}
		acquireFinalCheckLock(true);

		if(checkPowerLogProfileList()) {

			// The end flags are decided under mPerformNotifyLock. The notifications below read
			// them afterwards, outside this lock.
			synchronized (mPerformNotifyLock) {

				isFinalChecked = true;

				checkWarningEndRecord(mPowerLogProfileList.get(mPowerLogProfileList.size() - 1), true);
				checkThermalEndRecord(mPowerLogProfileList.get(mPowerLogProfileList.size() - 1), true);

				if(mHighLock != null && mHighLock.isLocked){
					mHighLock.isLocked=false;
					end_hi_Flag = 1 ;

				}
				checkStandbyEndRecord(true);

			}

		}

		if(end_wa_Flag ==1 || end_th_Flag == 1 ||  end_hi_Flag ==1 || st_Flag ==1 || end_st_Flag ==1  )
		{

			// When anything must be reported, the notifications run on the serial executor. The
			// wake lock stays held until onPostExecute has finished the cleanup.
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {

					if (checkPowerLogProfileList()) {
						PowerProfileInfo.PowerLogProfile profile = mPowerLogProfileList.get(mPowerLogProfileList.size() - 1);

						// Notification order is standby (8), standby end (9), warning end (2),
						// thermal end (4), then high-consumption end (6).
						if(st_Flag ==1)
							performNotify(8, profile);

						if(end_st_Flag ==1)
							performNotify(9, profile);

						if(end_wa_Flag ==1)
							performNotify(2, profile);

						if(end_th_Flag ==1)
							performNotify(4, profile);

						if(end_hi_Flag ==1)
							performNotify(6, profile);

						updateDataTimeInfo(true);

					}

					return null;
				}

				protected void onPostExecute(Void v) {

					FactorStorage.getInstance().resetBatteryStatsObj();

					stopMontiorThread();
					removePrefs();
					mWakeLockUsageMap = null;
					newUserWakelockUsage = null;
					mStandbyKWStartMap = null;
					mWarningKWStartMap = null;
					mCpuInterruptStartMap = null;

					acquireFinalCheckLock(false);

					sendFinishIntent(isRestart);

					// The singleton reference is cleared only on restart. It is cleared under
					// mUpdateProfileLock.
					synchronized (mUpdateProfileLock) {

						if (isRestart) {
							mPowerCalculatorInstance = null;
						}

					}

				}

			}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}else{



			// Same cleanup as onPostExecute, but run at once because there is nothing to notify.
			stopMontiorThread();
			removePrefs();
			mWakeLockUsageMap = null;
			newUserWakelockUsage = null;
			mStandbyKWStartMap = null;
			mWarningKWStartMap = null;
			mCpuInterruptStartMap = null;

			acquireFinalCheckLock(false);

			sendFinishIntent(isRestart);
			synchronized (mUpdateProfileLock) {

				if (isRestart) {

					mPowerCalculatorInstance = null;
				}

			}

		}
	}
}
