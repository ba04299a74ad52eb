package com.ralneza.PowerMonitor;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.util.SparseArray;
import com.ralneza.PowerMonitor.LocatingApps.DurationApps;
import com.ralneza.Utils.PowerProfileInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PowerCalculator implements iRecord{

	private Context mContext;

	/* Define highConsume object list. */
	private List<PowerProfileInfo.HighConsumObj> mHighConsumObjList;

	/* Define last highTop Apps. */
	private List<String> mLastHighTopApp;

	private int mLastRecordGPSElapseTime;

	private SparseArray<DurationApps.GPSUsageInfo> mLastRecordGPSUsageInfos;

	private SparseArray<DurationApps.GPSUsageInfo> mLastTimesGPSUsageInfos;

	private String mLastTimesGPSUsageInfosStr;

	private List<PowerProfileInfo.PowerLogProfile> mPowerLogProfileList;

	private SharedPreferences mPreference;

	/* Define SimpleDateFormat Object. */
	private SimpleDateFormat mSimpleDateFormat;

	/**
	 * Appends the object while holding the list to the four newest entries; the drop happens
	 * before the add, so the size never exceeds four.
	 */
	private void updateHcoList(PowerProfileInfo.HighConsumObj higtConsumObj) {
		if (mHighConsumObjList == null)
			mHighConsumObjList = new ArrayList<PowerProfileInfo.HighConsumObj>();

		/* Keep at most four objects, dropping the oldest one. */
		if (mHighConsumObjList.size() == 4) {
			mHighConsumObjList.get(0);
			mHighConsumObjList.remove(0);
		}
		mHighConsumObjList.add(higtConsumObj);
	}

	/**
	 * Merges the top apps of every held object into one list with no duplicates; entries are only
	 * added, never removed here. Needs mHighConsumObjList set first, or the loop throws.
	 */
	private void updateLastHighTop() {
		if (mLastHighTopApp == null)
			mLastHighTopApp = new ArrayList<String>();

		for (int objIndex = 0; objIndex < mHighConsumObjList.size(); objIndex++) {
			PowerProfileInfo.HighConsumObj tmpObj = mHighConsumObjList.get(objIndex);
			for (int topIndex = 0; topIndex < tmpObj.topAps.size(); topIndex++) {
				if (!mLastHighTopApp.contains(tmpObj.topAps.get(topIndex))) {
					mLastHighTopApp.add(tmpObj.topAps.get(topIndex));
				}
			}
		}
	}

	private void updateLocatingApp() {
		DurationApps durationApps = new DurationApps(mContext);
		SparseArray<DurationApps.GPSUsageInfo> gpsUsageInfos = durationApps
				.getLocatingApps();

		/* On status change, flush the pending GPS usage log. */
		if (statusChange()) {
			durationApps.writeLocatingApps(mLastTimesGPSUsageInfosStr);
			mLastTimesGPSUsageInfosStr = "";
			mLastRecordGPSElapseTime = -1;
			// The next diff is taken against the snapshot just written, so the logged usage
			// restarts from this point.
			mLastRecordGPSUsageInfos = mLastTimesGPSUsageInfos;
		}

		if (checkPowerLogProfileList()) {
			PowerProfileInfo.PowerLogProfile objProfile = mPowerLogProfileList
					.get(mPowerLogProfileList.size() - 1);

			/*
			 * Pass in the record time of the last PowerLog record.
			 */
			Date date = new Date(objProfile.getRecordTime());
			// Replaced rather than appended: the diff is against the last written baseline, so
			// each new string already covers all usage since then.
			mLastTimesGPSUsageInfosStr = durationApps.getLocatingAppsString(
					durationApps.diffLocatingApps(gpsUsageInfos,
							mLastRecordGPSUsageInfos), mSimpleDateFormat
							.format(date));
			mLastTimesGPSUsageInfos = gpsUsageInfos;

			/*
			 * Accumulate the elapsed time since the last record. Once it
			 * reaches the interval, write the GPS usage log.
			 */
			if (mLastRecordGPSElapseTime == -1)
				mLastRecordGPSElapseTime = 0;
			else
				mLastRecordGPSElapseTime += objProfile.getElapsedTime();

			if (mLastRecordGPSElapseTime >= 1800) {
				durationApps.writeLocatingApps(mLastTimesGPSUsageInfosStr);
				mLastTimesGPSUsageInfosStr = "";
				mLastRecordGPSElapseTime = -1;
				mLastRecordGPSUsageInfos = mLastTimesGPSUsageInfos;
			}
		}
	}

	/**
	 * The lock field is set before any preference write, so it changes even if the write fails.
	 */
	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, long time) {
		try {
			objLock.startTime = time;
			if (mPreference == null) {
				mPreference = mContext.getSharedPreferences(
						"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
			}
			if (mPreference != null) {
				Editor editor = mPreference.edit();
				editor.putLong("PREF_LOCK_TIME_KEY", time);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "updateLockToPrefs(time) err");
			e.printStackTrace();
		}
	}

	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, String name) {
		try {
			objLock.mLockName = name;
			if (mPreference == null) {
				mPreference = mContext.getSharedPreferences(
						"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
			}
			if (mPreference != null) {
				Editor editor = mPreference.edit();
				// Names other than these two still set mLockName but leave the stored key
				// unchanged.
				if (name.equals("warning"))
					editor.putInt("PREF_LOCK_NAME_KEY", 1);
				else if (name
						.equals("standby"))
					editor.putInt("PREF_LOCK_NAME_KEY", 2);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "updateLockToPrefs(name) err");
			e.printStackTrace();
		}
	}

	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, boolean isLocked) {
		try {
			objLock.isLocked = isLocked;
			if (mPreference == null) {
				mPreference = mContext.getSharedPreferences(
						"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);
			}
			if (mPreference != null) {
				Editor editor = mPreference.edit();
				editor.putInt("PREF_LOCK_SATE_KEY",
						isLocked == false ? 0 : 1);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("PowerCalculator", "updateLockToPrefs(state) err");
			e.printStackTrace();
		}
	}

	/**
	 * Three separate commits; if one fails, the stored values are left partly updated.
	 */
	private void updateLockToPrefs(PowerProfileInfo.Locks objLock, boolean isLocked,
			String name, long time) {
		updateLockToPrefs(objLock, isLocked);
		updateLockToPrefs(objLock, name);
		updateLockToPrefs(objLock, time);
	}
}
