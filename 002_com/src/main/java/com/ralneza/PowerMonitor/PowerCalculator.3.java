package com.ralneza.PowerMonitor;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.BatteryStats;
import android.os.ParcelFormatException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.ralneza.PowerMonitor.wakelock.SamplingTimer;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.PowerProfileInfo;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.SharedPrefsUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PowerCalculator implements iRecord {

	private Context mContext;

	private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;

	private long mLastSystemSleepTime;
	private HashMap<String, Long> mWakeLockUsageMap = null;
	private HashMap<String, String> UserWakelockNames = null;

	private long mFirstElapseTime;
	private long mFirstUpTime;

	private BluetoothAdapter mBluetoothAdapter = null;
	private long mHistStartTime = 0;

	private int wa_Flag;

	private int end_wa_Flag;

	private int th_Flag;

	private int end_th_Flag;

	private int hi_Flag;

	private int end_hi_Flag;

	private int ba_Flag;

	private int st_Flag;

	private int end_st_Flag;


	/**
	 * The candidate package is cleared as soon as it plays audio or the screen is on. Otherwise
	 * the consecutive silent, screen-off checks are counted.
	 */
	private void forceStopWakelockCandidateIfNeed() {
		String pkg = SharedPrefsUtils.getStringPreference(mContext, "wakelock_package", "");
		boolean isPlaying;
		boolean currentScreenOn;

		if (!TextUtils.isEmpty(pkg) && checkPowerLogProfileList()) {
			// The screen counts as on when the latest profile has a brightness ratio above zero.
			currentScreenOn = (mPowerLogProfileList.get(mPowerLogProfileList.size() - 1).getBrightnessLevelRatio() > 0);
			isPlaying = PwlUtils.isAudioOn(mContext, pkg);

			if (isPlaying || currentScreenOn) {
				SharedPrefsUtils.removePreference(mContext, "wakelock_package");
				SharedPrefsUtils.removePreference(mContext, "non_audio_focus_times");
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "playing=" + isPlaying + ",currentScreenOn=" + currentScreenOn);
					Log.d("PowerCalculator", "clear preference,wakelock_package,non_audio_focus_times");
				}
			} else {
				int times = SharedPrefsUtils.getIntegerPreference(mContext, "non_audio_focus_times", 0);

				times++;
				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", pkg + " is wakelock package. non audio focus times = " + times);
				}

				// Two stored misses plus this one reach 3. The package is then handled as a user
				// wakelock and both preferences are dropped, so counting restarts from zero.
				if (times >= 3) {
					handleUserWakelock(mContext, pkg);
					SharedPrefsUtils.removePreference(mContext, "wakelock_package");
					SharedPrefsUtils.removePreference(mContext, "non_audio_focus_times");
				} else {
					SharedPrefsUtils.setIntegerPreference(mContext, "non_audio_focus_times", times);
				}
			}
		}
	}

	/**
	 * Each non-zero entry becomes "name(count)|" with quotes stripped, in list order. "null" is
	 * written when none qualify, and a newline always ends the string.
	 */
	private String getAbnormalInterruptInfo(List<Map.Entry<String, CPUInterrupt.Record>> sorted_CPUInterrupt) {

		String abnormalInterruptInfo = "";
		int total = 0;

		for (int i = 0; i < sorted_CPUInterrupt.size(); i++) {

			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "sort interrupt value: " + sorted_CPUInterrupt.get(i).getKey() + " => " + sorted_CPUInterrupt.get(i).getValue().getTotalInterrupts());
			}

			if (sorted_CPUInterrupt.get(i).getValue().getTotalInterrupts() != 0) {
				Long totalInterrupts = sorted_CPUInterrupt.get(i).getValue().getTotalInterrupts();
				abnormalInterruptInfo += sorted_CPUInterrupt.get(i).getKey().replace("\"", "");
				abnormalInterruptInfo += "(";
				abnormalInterruptInfo += totalInterrupts;
				abnormalInterruptInfo += ")";
				abnormalInterruptInfo += "|";
				total++;
			}
		}

		if (total == 0) {
			abnormalInterruptInfo += "null";
		}
		abnormalInterruptInfo += "\n";

		return abnormalInterruptInfo;
	}

	/**
	 * Only "[kwt]" and "[kwc]" are accepted; any other keyword returns null. Time mode prints
	 * minutes rounded to 2 places, for example 90,000 ms becomes 1.5.
	 */
	private String getAbnormalKWInfo(List<Map.Entry<String, SamplingTimer>> sorted_KWInfo, String keyword) {

		Log.i("PowerCalculator", "getAbnormalKWInfo: " + keyword);

		boolean timeBased = false;
		boolean countBased = false;
		long baseValue = 0;
		String kwInfo = "";
		int total = 0;
		double timeInMinutes = -1;
		int countValue = -1;
		String keywordInfo = "";

		if ("[kwt]".equals(keyword)) {
			timeBased = true;
		} else if ("[kwc]".equals(keyword)) {
			countBased = true;
		}
		if (!timeBased && !countBased) {
			return null;
		}

		for (int i = 0; i < sorted_KWInfo.size(); i++) {

			if (PwlConst.DEBUG.DBG) {
				if (timeBased) {
					Log.i("PowerCalculator", "sort time Value: " + sorted_KWInfo.get(i).getKey() + " => " + sorted_KWInfo.get(i).getValue().mCurrentReportedTotalTime);
				} else if (countBased) {
					Log.i("PowerCalculator", "sort count Value: " + sorted_KWInfo.get(i).getKey() + " => " + sorted_KWInfo.get(i).getValue().mCurrentReportedCount);
				}
			}

			if (timeBased) {
				baseValue = sorted_KWInfo.get(i).getValue().mCurrentReportedTotalTime;
			} else if (countBased) {
				baseValue = sorted_KWInfo.get(i).getValue().mCurrentReportedCount;
			}

			if (baseValue != 0) {

				// The limit is checked before appending, so at most 5 or 20 entries are written,
				// taken in list order.
				if (timeBased && total == 5) {
					break; // just need high five
				}
				if (countBased && total == 20) {
					break; // just need top twenty
				}

				if (timeBased) {
					timeInMinutes = (Long.valueOf(sorted_KWInfo.get(i).getValue().mCurrentReportedTotalTime) / 1000.0 / 60.0);
				} else if (countBased) {
					countValue = sorted_KWInfo.get(i).getValue().mCurrentReportedCount;
				}
				keywordInfo = sorted_KWInfo.get(i).getKey().replace("\"", "");
				kwInfo += keywordInfo;
				kwInfo += "(";

				if (timeInMinutes > 0) {
					kwInfo += PwlUtils.getRoundedDouble(timeInMinutes, 2);
				}
				if (countValue > 0) {
					kwInfo += countValue;
				}
				kwInfo += ")";
				kwInfo += "|";
				total++;
			}
		}

		if (total == 0) {
			kwInfo += "null";
		}
		kwInfo += "\n";

		return kwInfo;
	}

	/**
	 * Returns null when either snapshot is null. A null report list skips the filtering step.
	 */
	private List<String> getAbnormalUsage(HashMap<String, Long> prevUidPidAwakePerProcess, HashMap<String, Long> uidPidAwakePerProcess, List<String> awakeReportList) {

		List<String> suspectedCPUProcess;

		// 1. do diff cpu usage
		if (prevUidPidAwakePerProcess == null || uidPidAwakePerProcess == null) {
			Log.e("PowerCalculator", "getAbnormalUsage null input!!");
			return null;
		}
		suspectedCPUProcess = makeDiffCpuUsage(prevUidPidAwakePerProcess, uidPidAwakePerProcess);
		// 2. if no suspicious usage was detected put it android
		if (suspectedCPUProcess == null || suspectedCPUProcess.isEmpty()) {
			suspectedCPUProcess.add("Android OS");
		}
		// 3. remove no usage activity

		if (awakeReportList != null) {

			if (PwlConst.DEBUG.DBG) {
				for (int i = 0; i < awakeReportList.size(); i++) {
					Log.d("PowerCalculator", "getAbnormalUsage input(" + i + "): " + awakeReportList.get(i));
				}
			}

			Iterator<String> itr = suspectedCPUProcess.iterator();
			while (itr.hasNext()) {

				String usage = itr.next();

				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "getAbnormalUsage b4 split: " + usage);
				}

				boolean isExist = false;
				for (String info : awakeReportList) {
					// This is a substring match, so a process name contained in a longer report
					// line counts as present.
					if (info.contains(usage)) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					itr.remove();
				}
			}
		}

		return suspectedCPUProcess;
	}

	/**
	 * When a uid has no previous entry, an empty map stands in, so its whole current usage counts.
	 * If two uids resolve to the same package name, the later one overwrites the earlier. An
	 * exception returns whatever pairs were added before it.
	 */
	private HashMap<String, String> getAbnormalUserWakelockUsage(SparseArray<HashMap<String, Long>> currentUids, SparseArray<HashMap<String, Long>> prevUids) {

		HashMap<String, String> UsrWakelockNamePair = new HashMap<String, String>();
		try {
			for (int i = 0; i < currentUids.size(); i++) {
				int key = currentUids.keyAt(i);
				HashMap<String, Long> val1 = prevUids.get(key);
				if (val1 == null) {
					val1 = new HashMap<String, Long>();
				}
				HashMap<String, Long> val2 = currentUids.get(key);
				// get diff usage
				HashMap<String, Long> cpuUsageMap = getDiffUsage(val1, val2);
				List<Map.Entry<String, Long>> cpuUsageList = sortMap(cpuUsageMap);
				String pkgName;
				// Package name lookup order is the default uid map, then PackageManager, then
				// "N/A".
				if ((PwlUtils.defaultUIDmap.get(key)) != null) {
					pkgName = PwlUtils.defaultUIDmap.get(key);
				} else {
					pkgName = mContext.getPackageManager().getNameForUid(key);
					if (pkgName == null) {
						pkgName = "N/A";

						if (PwlConst.DEBUG.DBG) {
							Log.d("PowerCalculator", " pkgName is null!!");
						}
					}

				}
				// keep the first wakelock name of the sorted list for this package
				if (cpuUsageList.size() > 0) {
					String kw = cpuUsageList.get(0).getKey();
					UsrWakelockNamePair.put(pkgName, kw);
				}
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "getAbnormalUserWakelockUsage ERROR!!");
		}
		return UsrWakelockNamePair;
	}

	private List<Map.Entry<String, Long>> getAbnormalWakelockUsage(SparseArray<HashMap<String, Long>> currentUids, SparseArray<HashMap<String, Long>> prevUids) {

		// get diff usage
		HashMap<String, Long> currentWakelockUsageMap = getWakelockUsage();
		// The diff must use the stored map before it is replaced below, or the next diff would
		// compare against itself.
		HashMap<String, Long> cpuUsageMap = getDiffUsage(mWakeLockUsageMap, currentWakelockUsageMap);
		List<Map.Entry<String, Long>> wakelockUsageList = sortMap(cpuUsageMap);
		// record the current counter value.
		mWakeLockUsageMap = currentWakelockUsageMap;
		UserWakelockNames = getAbnormalUserWakelockUsage(currentUids, prevUids);
		return wakelockUsageList;
	}

	private long getAndResetLastSleepTime() {

		/*
		 * Return the deep sleep time, in seconds, spent by
		 * the system since last call to this same function
		 */

		long currentElapseTime;
		long currentUpTime;
		long currentSleepTime;
		long diff;

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "getLastSleepTime()");
		}

		currentElapseTime = SystemClock.elapsedRealtime();
		currentUpTime = SystemClock.uptimeMillis();
		// elapsedRealtime keeps counting through deep sleep while uptimeMillis stops, so the gap
		// between their advances since the baseline is time asleep. If elapsed advanced 10,000 ms
		// and uptime 4,000 ms, sleep is 6,000 ms.
		currentSleepTime = (currentElapseTime - mFirstElapseTime) - (currentUpTime - mFirstUpTime);

		// Only sleep since the previous call is reported. The stored total is replaced right
		// after, so each call measures new sleep only.
		diff = currentSleepTime - mLastSystemSleepTime;
		mLastSystemSleepTime = currentSleepTime;

		if (PwlConst.DEBUG.DBG) {
			Log.d("PowerCalculator", "currentElapseTime: " + currentElapseTime);
			Log.d("PowerCalculator", "currentUpTime: " + currentUpTime);
			Log.d("PowerCalculator", "currentSleepTime: " + currentSleepTime);
			Log.d("PowerCalculator", "diff: " + diff);
		}

		// Integer division truncates, so 1,999 ms reports as 1 second.
		return diff / 1000L; // millisecond to second
	}

	/**
	 * Returns the 1-based position of the last record with cmd 0 among all iterated records, and
	 * stores the time of the first such record. For cmds 1,0,1,0,1 the result is 4. It returns 0
	 * when stats are unavailable or no record has cmd 0, and then mHistStartTime keeps its earlier
	 * value.
	 */
	private int getBatteryHistoryCount() {
		int count = 0;
		int interval = 0;
		BatteryStats batteryStatsObj = null;
		BatteryStats.HistoryItem rec = null;
		boolean flag = true;

		batteryStatsObj = FactorStorage.getInstance().getBatteryStatsObj(mContext);
		if (batteryStatsObj == null) {
			Log.i("PowerCalculator", "getBatteryHistoryCount: fail");
			return count;
		}

		if (batteryStatsObj.startIteratingHistoryLocked()) {
			rec = new BatteryStats.HistoryItem();

			while ((batteryStatsObj.getNextHistoryLocked(rec))) {
				interval++;
				if (rec.cmd == 0) {
					if (flag) {
						flag = false;
						mHistStartTime = rec.time; // get record start time;
					}
					count = interval;
				}

			}
		}

		return count;
	}

	private int getBatteryLevel() {

		int batteryLevel = 0;
		String path = null;

		ProjectConfigManager cfgMngr = ProjectConfigManager.getInstance();
		// The path comes from config item 3, and the level is whatever integer that file holds.
		path = cfgMngr.GetItemValueByConfigList(3);

		batteryLevel = DeviceFiles.getIntValueByFile(path);

		return batteryLevel;
	}

	/**
	 * Returns -1 when there is no adapter or the bonded set is null, otherwise the count, which
	 * may be 0.
	 */
	private int getBtPairedDeviceCount() {
		int ret = -1;

		if (mBluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "getBtPairedDeviceCount() : pairedDevices = " + pairedDevices);
			}
			if (pairedDevices != null) {
				if (PwlConst.DEBUG.DBG) {
					Log.i("PowerCalculator", "getBtPairedDeviceCount() : bluetooth paired device count = " + pairedDevices.size());
				}
				ret = pairedDevices.size();
			}
		} else {
			if (PwlConst.DEBUG.DBG) {
				Log.i("PowerCalculator", "getBtPairedDeviceCount() : Bluetooth is not supported on this hardware platform");
			}
		}

		return ret;
	}

	/**
	 * The key is "uid|processName". Entries sharing a key are summed. On an exception the partly
	 * filled map is returned.
	 */
	private HashMap<String, Long> getCPUUsage() {
		Log.d("PowerCalculator", "getCPUUsage is invoked!");
		long cpuUsage;
		HashMap<String, Long> cpuUsageMap = new HashMap<String, Long>();
		try {
			BatteryStats batteryStatsObj = FactorStorage.getInstance().getBatteryStatsObj(mContext);
			SparseArray<? extends BatteryStats.Uid> uidMap = batteryStatsObj.getUidStats();
			int sizeUid = uidMap.size();

			for (int i = 0; i < sizeUid; i++) {
				Map<String, ? extends BatteryStats.Uid.Proc> map = uidMap.valueAt(i).getProcessStats();
				Iterator<? extends Map.Entry<String, ? extends BatteryStats.Uid.Proc>> it = map.entrySet().iterator();
				while (it.hasNext()) {

					StringBuilder sb = new StringBuilder();
					Map.Entry<String, ? extends BatteryStats.Uid.Proc> entry = it.next();

					sb.append(uidMap.valueAt(i).getUid());
					sb.append("|");
					sb.append(entry.getKey());
					String key = sb.toString();

					BatteryStats.Uid.Proc proc = entry.getValue();
					long user = proc.getUserTime(0);
					long system = proc.getSystemTime(0);

					// User 30 plus system 20 gives 500.
					cpuUsage = (user + system) * 10;

					if (!cpuUsageMap.containsKey(key)) {
						cpuUsageMap.put(key, cpuUsage);
					} else {
						cpuUsage += cpuUsageMap.get(key).longValue();
						cpuUsageMap.put(key, cpuUsage);
					}
				}
			}
		} catch (ParcelFormatException e) {
			Log.e("PowerCalculator", "getBatteryInfo ParcelFormatException:");
		} catch (NullPointerException e) {
			Log.e("PowerCalculator", "getBatteryInfo NullPointerException:");
		} catch (Exception e) {
			Log.e("PowerCalculator", "getBatteryInfo Exception:");
		}
		return cpuUsageMap;
	}

	/**
	 * Repeated entries collapse to "name:count" and single entries stay as they are. For a, a, b
	 * the result holds "a:2" and "b". Output order follows HashMap iteration, not the input.
	 */
	private List<String> getCountedWakeupList(List<String> wakeupList) {

		List<String> countedWakeupList = new ArrayList<String>();
		if (wakeupList == null) {

			return countedWakeupList;
		}

		HashMap<String, Integer> wakeupMap = new HashMap<String, Integer>(0);
		for (int i = 0; i < wakeupList.size(); i++) {
			String wakeup = wakeupList.get(i);

			int count = (wakeupMap.get(wakeup) == null) ? 0 : wakeupMap.get(wakeup);
			wakeupMap.put(wakeup, ++count);
		}

		Iterator<Map.Entry<String, Integer>> itr = wakeupMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Integer> entry = itr.next();
			Integer count = entry.getValue();
			String wakeup = entry.getKey();
			if (count > 1) {
				countedWakeupList.add(wakeup + ":" + count);
			} else {
				countedWakeupList.add(wakeup);
			}
		}

		return countedWakeupList;
	}

	private String getCurrentDateString() {
		// One Date is formatted twice so the logged and returned strings match.
		Date currentTime = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		Log.i("PowerCalculator", "getCurrentDateString() = " + dateFormatter.format(currentTime));

		return dateFormatter.format(currentTime);
	}

	/**
	 * Only keys present in the current map are reported. A key missing from the previous map keeps
	 * its full value, an unchanged key is dropped, and a negative diff is kept and logged.
	 */
	private HashMap<String, Long> getDiffUsage(HashMap<String, Long> prevUidPidAwakePerProcess, HashMap<String, Long> uidPidAwakePerProcess) {
		long diff;
		String key;
		Long val1;
		Long val2;
		HashMap<String, Long> cpuUsageMap = new HashMap<String, Long>();

		for (Map.Entry<String, Long> entry : uidPidAwakePerProcess.entrySet()) {
			key = entry.getKey();
			if (prevUidPidAwakePerProcess.containsKey(key)) {
				val1 = entry.getValue();
				val2 = prevUidPidAwakePerProcess.get(key);
				diff = val1 - val2;
				if (diff != 0) {
					cpuUsageMap.put(key, val1 - val2);
				}

				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "getDiffUsage-- key: " + key + " value: " + diff);
				}

				if (diff < 0) {
					Log.e("PowerCalculator", "diff in getDiffUsage is minus , abnormal!!!");
				}
			} else {
				cpuUsageMap.put(key, entry.getValue());

				if (PwlConst.DEBUG.DBG) {
					Log.d("PowerCalculator", "getDiffUsage-- key: " + key + " value: " + cpuUsageMap.get(key));
				}
			}
		}

		return cpuUsageMap;
	}

	private boolean getFlagResult() {
		boolean ret = true;
		int wakelock_active = wa_Flag;
		int wakelock_active_stop = end_wa_Flag;
		int thermal_status = th_Flag;
		int thermal_status_stop = end_th_Flag;
		int high_temperature = hi_Flag;
		int high_temperature_stop = end_hi_Flag;
		int battery_temperature = ba_Flag;
		int suspend_trigger_frequency = st_Flag;
		int suspend_trigger_frequency_stop = end_st_Flag;
		// True only when the OR of all nine flags equals exactly 1. All zero gives false, and
		// flags of 1 and 2 give 3, which is also false.
		ret = (wakelock_active
		| wakelock_active_stop | thermal_status
		| thermal_status_stop | high_temperature
		| high_temperature_stop | battery_temperature
		| suspend_trigger_frequency | suspend_trigger_frequency_stop) == (int) 1 ;
		return ret;
	}

}
