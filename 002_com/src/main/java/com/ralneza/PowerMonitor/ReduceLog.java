/*
 * Decides once, when constructed, whether log reduction is on. It is on only when no abnormal log
 * file sits in the app's files directory and the debug mode reads 0. Callers then use contain to
 * ask whether a file name is on the reduce list, and deleteFile to remove a file. Both answer
 * false and do nothing while reduction is off. The decision is cached in mEnable and never
 * recomputed, so a new abnormal file or a debug-mode change only counts for an instance created
 * afterwards.
 */
package com.ralneza.PowerMonitor;

import android.util.Log;

import com.ralneza.PowerMonitor.dataparser.utils.ArrayUtils;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.FileUtilsEx;
import com.ralneza.Utils.PwlConst;

import java.io.File;

public class ReduceLog {

	private static final String TAG = "ReduceLog";

	/**
	 * Overwritten in the constructor by reduceLog's result; the false default is never what
	 * callers see.
	 */
	private boolean mEnable = false;

	// normal but need to reduce the log
	private String mReduceLogs[] = {
			PwlConst.FILENAME.ALL_TBL,
			PwlConst.FILENAME.FORECE_STOP_PROCESS_DB_FILE_NAME,
			PwlConst.FILENAME.FORECE_STOP_PROCESS_PM_DB_FILE_NAME,
			PwlConst.FILENAME.PROCESS_MONITOR_DB_FILE_NAME,
			PwlConst.FILENAME.DETAIL_ALARM,
			PwlConst.FILENAME.WAKELOCK_SCREEN_OFF,
			PwlConst.FILENAME.PS_SERVICE_RESTART_TIME_DB_FILE_NAME,
			PwlConst.FILENAME.GPS_DURATION_FILE_NAME,
			PwlConst.FILENAME.GPS_DURATION_TABLE_NAME,
			PwlConst.FILENAME.GPS_LOCATING_FILE_NAME,
			PwlConst.FILENAME.GPS_LOCATING_TABLE_NAME,
			PwlConst.FILENAME.WAKE_UP_DB_FILE_NAME,
			PwlConst.FILENAME.MOTION_TIME_DB_FILE_NAME
	};

	// abnormal log
	private String mAbnormalFiles[] = {
			PwlConst.FILENAME.BATTERY_DROP_LOG,
			PwlConst.FILENAME.HIGH_POWER_LOG,
			PwlConst.FILENAME.STAND_BY_LOG,
			PwlConst.FILENAME.THERMAL_LOG
	};

	public ReduceLog() {
		mEnable = reduceLog();
		Log.i(TAG, "mEnable=" + mEnable);
	}

	/**
	 * Lists the files directory and returns true on the first entry whose name exactly matches an
	 * entry of mAbnormalFiles; an empty listing returns false.
	 */
	private boolean hasAbnormalFile() {
		final String filesDir = PwlConst.PATHNAME.APP_DIR + "files/";

		File fileDir = new File(filesDir);
		File fileList[] = fileDir.listFiles();

		if(ArrayUtils.isEmpty(fileList)) {
			Log.e(TAG, "fileList is empty, return.");
			return false;
		}

		for(File file : fileList) {
			String fileName = file.getName();
			// Only the bare name of each top-level entry is compared, so files inside
			// subdirectories are never checked.
			if(ArrayUtils.contains(mAbnormalFiles, fileName)) {
				Log.i(TAG, "abnormal file, fileName=" + fileName);
				return true;
			}
		}

		return false;
	}

	private boolean reduceLog() {
		DebugMode debugMode = new DebugMode();
		boolean hasAbnormalFile = hasAbnormalFile();

		Log.i(TAG, "hasAbnormalFile=" + hasAbnormalFile);
		Log.i(TAG, "debugMode=" + debugMode.stateToString(debugMode.getDebugMode()));

		// Example: no abnormal file and debug mode 0 gives true; a THERMAL_LOG file present, or
		// any nonzero debug mode, gives false.
		boolean reduceLog = ((!hasAbnormalFile) && (debugMode.getDebugMode() == 0)) ? true : false;
		Log.i(TAG, "reduceLog=" + reduceLog);

		return reduceLog;
	}

	public boolean contain(String fileName) {
		if(!enable()) {
			return false;
		}
		// True only when reduction is on and fileName equals one of mReduceLogs exactly; abnormal
		// log names are not on this list.
		return ArrayUtils.contains(mReduceLogs, fileName);
	}

	public boolean deleteFile(File file) {
		if(!enable()) {
			return false;
		}
		// Reached only while reduction is on; the result is whatever FileUtilsEx.deleteFile
		// reports.
		return FileUtilsEx.deleteFile(file);
	}

	// true when no abnormal log exists and debug mode is off
	public boolean enable() {
		return mEnable;
	}
}
