/*
 * Handles boot-time bookkeeping for power logging. onHandleIntent runs receiveBootCompleteAction
 * on the IntentService worker thread. That method reads POWER_LOG_PREFERENCE, reconciles the
 * stored app version with the installed versionCode, makes sure LoggingControl.xml is present,
 * loads the logging and project-config singletons, and stops early when PowerLog is off. Otherwise
 * it arms the daily collect alarm and appends a BOOT row through writeBootToTable. When the build
 * is unchanged and the battery level fell by 7 or more, it writes a drop record through
 * notifyBatterydrop and sets a three-minute correction alarm. It then starts LogService with an
 * isOTA flag and clears the stored flashlight flags.
 */
package com.ralneza.PowerMonitor;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.SharedPrefsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * BootReceiverService will be started by BootReceiver when boot complete
 * During this service the boot time will be recorded
 * as well the power monitor upgrade and collector
 */

public class BootReceiverService extends IntentService {
	private static final String LOG_TAG = "BootReceiverService";
	private final String BOOT_TAG = "BOOT";
	private final String NEW_LINE = "\n";
	/**
	 * Added to the temperature when on AC power, so the charger type is folded into the reported
	 * value; 31.5 degrees on AC is reported as 231.5.
	 */
	private final int TEMPER_AC_PREFIX = 200;
	/**
	 * Same encoding for USB power; 31.5 degrees on USB is reported as 131.5.
	 */
	private final int TEMPER_USB_PREFIX = 100;

	/**
	 * Constructor
	 */
	public BootReceiverService() {
		// The name given to IntentService is used for its worker thread.
		super("BootReceiverService");
	}

	/**
	 * Get battery information
	 *
	 * @param context
	 *            Context
	 * @param type
	 *            the type of battery information
	 * @return battery information (level or temperature)
	 */
	private String getBatteryInfo(Context context, String type) {
		String value = "";
		// Passing a null receiver only returns the current sticky ACTION_BATTERY_CHANGED intent;
		// nothing stays registered.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Only the level and temperature keys are handled; any other type returns the empty
		// string.
		if (type.equals(BatteryManager.EXTRA_LEVEL)) {
			int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,
					-1);

			value = rawlevel + "";

		} else if (type.equals(BatteryManager.EXTRA_TEMPERATURE)) {
			// EXTRA_TEMPERATURE is in tenths of a degree Celsius, so a raw 315 becomes 31.5.
			double tempr = batteryIntent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
			int plugType = batteryIntent.getIntExtra(
					BatteryManager.EXTRA_PLUGGED, -1);
			if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
				value = (this.TEMPER_AC_PREFIX + tempr) / 1.0 + "";
			} else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
				value = (this.TEMPER_USB_PREFIX + tempr) / 1.0 + "";
			} else {
				// Unplugged, or any plug type other than AC or USB, reports the plain temperature,
				// e.g. "31.5".
				value = (tempr + 0.0) / 1.0 + "";
			}

		}
		return value;
	}

	/**
	 * save battery drop record to storage
	 *
	 * @param context
	 *            Context
	 * @param level
	 *            battery drop level
	 * @param timeStamp
	 *            time stamp of battery drop
	 */
	private void notifyBatterydrop(Context context, int level, String timeStamp) {
		FileOperator fileOperator = null;
		boolean isStart = true;

		String LOG_TAG = "BootReceiverService";
		Log.i(LOG_TAG, "notifyBatterydrop: " + timeStamp + ", " + level);
		// Sets the battery notify count in FactorStorage to 1 before the record is written.
		FactorStorage.getInstance().setNotifyCount("battery", 1);

		String fileName = PwlConst.FILENAME.BOOT_DROP_NAME;

		fileOperator = FileOperateManager.getFileOperateManager()
				.getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", fileName,
						isStart);

		// save file by row
		try {
			File rootFilePath = new File(PwlConst.PATHNAME.APP_DIR + "files/");
			File filePath = new File(PwlConst.PATHNAME.APP_DIR + "files/"
					+ fileName);

			// mkdir creates only the last path element, so APP_DIR itself must already exist.
			if (!rootFilePath.exists()) {
				rootFilePath.mkdir();
			}

			if (!filePath.exists()) {
				filePath.createNewFile();
			}

			// Builds a two-line record. A timestamp of 0312081500, an unplugged temperature of
			// 31.5 and a drop of 8 give "battery,0312081500,31.5,system,(0),0,0,0" followed by
			// "B8,".
			String stringRecord = "";
			stringRecord += "battery";
			stringRecord += ",";
			stringRecord += timeStamp.substring(0); //MMddHHmmss, no year.
			stringRecord += ",";
			stringRecord += getBatteryInfo(context, BatteryManager.EXTRA_TEMPERATURE);
			// show system
			stringRecord += ",system,(0),0,0,0";

			stringRecord += NEW_LINE;

			stringRecord += "B";
			stringRecord += level;
			stringRecord += ",";
			stringRecord += "\n";

			fileOperator.writeFile(stringRecord);//write into buffer.
		} catch (Exception e) {
			Log.e(LOG_TAG, "exception notifyBatterydrop");
			e.printStackTrace();
		} finally {
			fileOperator.finishWriteFile();//write into storage.
		}
	}

	/**
	 * Do the following things when boot complete:
	 *  1. Check the Power monitor version and upgrade if necessary 
	 *  2. Set power monitor daily collector alarm 
	 *  3. Write the boot time into the table file 
	 *  4. Check the battery information and save the battery drop record 
	 *  5. Set boot correction alarm
	 */
	private void receiveBootCompleteAction() {
		SharedPreferences prefs = this.getSharedPreferences(
				"POWER_LOG_PREFERENCE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// check power monitor version.
		int oldVersion = prefs.getInt("VERSION", 0);
		long packingTime = prefs.getLong(
				"DAILY_PACKING_TIME", 0);

		Log.i(LOG_TAG, "BootReceiver PowerMonitor on: " + oldVersion + ", "
				+ packingTime);

		// Clears the time_change flag on every boot, before any early return.
		editor.remove("time_change").commit();

		// Records in persist properties whether these packages are installed; failures to set a
		// property are only printed.
		if (PwlUtils.isPackageExist(this, "com.ralneza.DbgCfgTool")) {
			try {
				SystemProperties.set("persist.sys.fih.dbginstall",
						"1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (PwlUtils.isPackageExist(this, "com.mediatek.mtklogger")) {
			try {
				SystemProperties.set("persist.sys.fih.mloginstall",
						"1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs only when PowerDetective is absent and the POWERLOG_TO_PD setting is exactly
		// "FALSE". It restores LoggingControl.xml, turns PowerLog on and sets the setting to
		// "TRUE", so the branch does not repeat on later boots.
		if (!PwlUtils.isPackageExist(this, "com.ralneza.PowerDetective")) {
			String PowerLogToPd = Settings.System.getString(
					this.getContentResolver(),
					"POWERLOG_TO_PD");
			/** if PowerLogToPd is not null and false */
			if (PowerLogToPd != null
					&& "FALSE"
							.equals(PowerLogToPd)) {
				File configFile = new File(
						PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
				File tmpFile = new File(
						PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml");
				// An empty file counts as missing; old power-log files are deleted before the
				// copy, with the temp copy preferred over the system copy.
				if (!configFile.exists() || configFile.length() == 0) {

					// if there is no LoggingControl.XML in /files, delete old
					// files.
					PwlUtils.deletePwlFiles(false);

					if (tmpFile.exists() && tmpFile.length() != 0) {// if there is a file in /temp, copy it.
						PwlUtils.copyFileFromSystem(
								"LoggingControl.xml",
								PwlConst.PATHNAME.APP_DIR + "temp/",
								PwlConst.PATHNAME.APP_DIR + "files/");
					} else {// if no file in /temp, copy it from the system.
						PwlUtils.copyFileFromSystem(
								"LoggingControl.xml",
								PwlConst.PATHNAME.LOGGING_XML_PATH,
								PwlConst.PATHNAME.APP_DIR + "files/");
					}
				}

				ItemloggingManager loggingManager = ItemloggingManager
						.getInstance();
				if (loggingManager.GetLoggingItemSize() == 0) {
					if (!loggingManager
							.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")) {
						Log.d(LOG_TAG, "Logging list is not exist!");
						// Returning here ends all boot handling, so no alarms, boot row or
						// LogService start happen.
						return;
					}
				}

				loggingManager.SetLoggingItemState(
						"PowerLog", 1);

				Settings.System
						.putString(this.getContentResolver(),
								"POWERLOG_TO_PD",
								"TRUE");
			}
		}

		// Removes two stored keys whenever they hold a nonzero value.
		if (prefs.getLong("APR_COPY_TIME", 0) != 0) {
			prefs.edit().remove("APR_COPY_TIME").commit();
		}

		if (prefs.getInt("UPLOAD_HOUR", 0) != 0) {
			prefs.edit().remove("UPLOAD_HOUR").commit();
		}

		File data = new File(PwlConst.PATHNAME.APP_DIR + "files/");
		// Stays -1 if the package lookup fails. That differs from any stored version, so the
		// upgrade path then runs.
		int currentVersion = -1;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			currentVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Error: NameNotFoundException");
			e.printStackTrace();
		}

		// A stored version of 0 is treated as first run: the current version is saved, the temp
		// copy is deleted, and no upload packing happens.
		if (oldVersion == 0) {
			editor.putInt("VERSION", currentVersion);
			editor.commit();
			File tmpffile = new File(
					PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml");
			if (tmpffile.exists()) {
				tmpffile.delete();
			}
		} else if (oldVersion != 0 || data.isDirectory()
				&& data.list().length > 0) {
			// On a version change, both copies of LoggingControl.xml are removed and replaced from
			// the system path. Then the new version is stored and DailyCollector packs data tagged
			// with the old version.
			if (oldVersion != currentVersion) {
				Log.i(LOG_TAG, "APK version update to : " + currentVersion);

				File tmpFile = new File(
						PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml");
				if (tmpFile.exists()) {
					tmpFile.delete();
				}

				File file = new File(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
				if (file.exists()) {
					file.delete();
				}
				PwlUtils.copyFileFromSystem("LoggingControl.xml",
						PwlConst.PATHNAME.LOGGING_XML_PATH,
						PwlConst.PATHNAME.APP_DIR + "files/");
				editor.putInt("VERSION", currentVersion);
				editor.commit();
				DailyCollector
						.packForUpload(this, String.valueOf(oldVersion), 2);
			} else if (oldVersion == currentVersion && packingTime != 0) {
				Intent newIntent = new Intent(this, DailyCollector.class);
				newIntent.setAction("fihtdc.intent.action.powerlog.COLLECTORNOTIFY");
				this.sendBroadcast(newIntent);
			}
		}

		// This broadcast is sent on every boot that gets past the earlier early return, whichever
		// version path ran. It happens before the logging config is checked.
		Intent boostIntent = new Intent(this, DailyCollector.class);
		boostIntent.setAction("fihtdc.intent.action.powerlog.ALARMCOLLECTORNOTIFY");
		boostIntent.putExtra("BOOT", true);
		this.sendBroadcast(boostIntent);

		// Stays true when the files copy already exists and is non-empty; otherwise the result of
		// the copy decides whether boot handling continues.
		boolean isPowerLog = true;
		File configFile = new File(
				PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
		File tmpFile = new File(
				PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml");
		if (!configFile.exists() || configFile.length() == 0) {
			PwlUtils.deletePwlFiles(false);

			if (tmpFile.exists() && tmpFile.length() != 0) {
				isPowerLog = PwlUtils.copyFileFromSystem(
						"LoggingControl.xml",
						PwlConst.PATHNAME.APP_DIR + "temp/",
						PwlConst.PATHNAME.APP_DIR + "files/");
			} else {
				isPowerLog = PwlUtils.copyFileFromSystem(
						"LoggingControl.xml",
						PwlConst.PATHNAME.LOGGING_XML_PATH,
						PwlConst.PATHNAME.APP_DIR + "files/");
			}
		}

		if (PwlConst.DEBUG.DBG) {
			Log.d(LOG_TAG, "loggingControlFile is ready? " + isPowerLog);
		}

		if (!isPowerLog) {
			return;
		}

		// The singleton is loaded from the files copy only when it holds no items, so an
		// already-filled list is reused.
		ItemloggingManager loggingManager = ItemloggingManager.getInstance();
		if (loggingManager.GetLoggingItemSize() == 0) {
			if (!loggingManager
					.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")) {
				Log.i(LOG_TAG, "Logging list is not exist!");
				return;
			}
		}

		int logNum = loggingManager
				.GetLoggingItemState("PowerLog");

		// A failed project-config load is only logged. Later reads of config items 1 and 3 depend
		// on this list.
		ProjectConfigManager configManager = ProjectConfigManager.getInstance();
		if (configManager.GetConfigItemSize() == 0) {
			String path = PwlConst.PATHNAME.PROJECT_XML_PATH
					+ "PMProjectCfgFile.xml";
			if (!configManager.InitProjectConfig(path)) {
				Log.i(LOG_TAG, "config list is not exist!");
			}
		}

		// A PowerLog state of 0 stops here, before the alarm, the boot row, the drop check and
		// LogService.
		if (logNum == 0) {
			if (PwlConst.DEBUG.DBG) {
				Log.d(LOG_TAG, "BootReceiver isPowerLog return");
			}
			return;
		}
		// The value is split into hundreds and remainder for getYesterUploadMillis; 230 gives 2
		// and 30.
		int updateTime = loggingManager
				.GetLoggingItemState("UploadTime");

		// set daily collector for this phone
		PwlUtils.setDailyCollectAlarm(this, true, true);

		// The packing time is written only when none is stored yet, so an existing schedule
		// survives reboots.
		if (packingTime == 0) {
			editor.putLong("DAILY_PACKING_TIME",
					PwlUtils
							.getYesterUploadMillis(updateTime / 100, updateTime % 100));
			Log.i(LOG_TAG,
					"BootReceiver DAILY_PACKING_TIME:"
							+ PwlUtils.getYesterUploadMillis(
									updateTime / 100, updateTime % 100));
		}
		editor.commit();

		long current = System.currentTimeMillis();
		Date date = new Date(current);
		// The full timestamp goes into the boot table; the drop record uses the same Date
		// formatted without the year.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = f.format(date);

		writeBootToTable(this, dateString); //write dateString into Buffer
		prefs.edit().putLong("LAST_PC_TIME", current)
				.commit();

		/** get battery level for calculating the battery drop */
		int level = DeviceFiles
				.getIntValueByFile(configManager.GetItemValueByConfigList(3));
		int levelRecord = prefs.getInt(
				"PREF_LAST_BATTERY_LEVEL_KEY", level);
		int batteryDrop = 0;

		batteryDrop = levelRecord - level;

		if (PwlConst.DEBUG.DBG) {
			Log.d(LOG_TAG, "current level: " + level + ", last level: "
					+ levelRecord);
		}

		// Both build ids default to "default", so a missing stored id compares unequal to any real
		// build id.
		String lastBuildVersion = prefs.getString(
				"BUILD_ID",
				"default");
		String currentBuildVersion = SystemProperties.get(
				"ro.build.display.id",
				"default");

		// On a fused device with a changed build, PERIOD_ID is raised to the computed period but
		// never lowered. On any other device it is forced to 365.
		if (PwlUtils.isDeviceFused()) {
			if (!TextUtils.equals(lastBuildVersion, currentBuildVersion)) {
				int mPeriodId = PwlUtils.Packfreq(this, lastBuildVersion,
						currentBuildVersion);
				int lastOTAPeriodId = SharedPrefsUtils.getIntegerPreference(
						this, "PERIOD_ID", 0);
				if (mPeriodId > lastOTAPeriodId) {
					SharedPrefsUtils.setIntegerPreference(this,
							"PERIOD_ID", mPeriodId);
				}
			}
		} else {
			SharedPrefsUtils.setIntegerPreference(this,
					"PERIOD_ID", 365);
		}

		Log.i(LOG_TAG, "current version: " + currentBuildVersion);
		Log.i(LOG_TAG, "last version: " + lastBuildVersion);

		boolean isOTA = false;
		
		// The drop check runs only when the build is unchanged. On a new build the id is stored
		// and isOTA is set, so the first boot after an update logs no drop.
		if (TextUtils.equals(lastBuildVersion, currentBuildVersion)) {
			// If there is abnormal battery drop this round, log it
			if (batteryDrop >= 7) {
				notifyBatterydrop(
						this,
						batteryDrop,
						new SimpleDateFormat("MMddHHmmss").format(date));
				setBootCorrectionAlarm(this);
			}
		} else {
			prefs.edit()
					.putString("BUILD_ID",
							currentBuildVersion).commit(); //Sync build id
			isOTA = true;
		}

		// LogService is started on every boot that reaches this point, carrying whether the build
		// changed.
		Intent logIntent = new Intent(this, LogService.class);
		logIntent.putExtra("isOTA", isOTA);
		this.startService(logIntent);

		// If either flashlight flag is still set at boot, one off event is logged and both flags
		// are cleared.
		boolean is_torch_on = this.getSharedPreferences(
				"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
				.getBoolean("is_torch_on", false);
		boolean is_flashlight_on = this.getSharedPreferences(
				"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
				.getBoolean("is_flashlight_on", false);
		if (is_torch_on || is_flashlight_on) {
			EventRecord.getInstance().writeFlashlightEventLog(false);
			this.getSharedPreferences(
					"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("is_torch_on", false)
					.commit();
			this.getSharedPreferences(
					"POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("is_flashlight_on", false)
					.commit();
		}
	}

	/**
	 * Set boot correction alarm which is for trigger percent update
	 * 
	 * @param context
	 *            Context
	 */
	private void setBootCorrectionAlarm(Context context) {
		Log.i(LOG_TAG, "setBootCorrectionAlarm");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, DailyCollector.class);
		intent.setAction("fihtdc.intent.action.powerlog.BOOT_CORRECTION");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
		// re-arming replaces the earlier alarm instead of adding one.
		PendingIntent alIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// next 3 minutes.
		int interval = 3 * 60 * 1000;
		// RTC does not wake the device; the broadcast fires at or after 180000 ms from now, once
		// the device is awake.
		am.setExact(AlarmManager.RTC, System.currentTimeMillis()
				+ interval, alIntent);
	}

	/**
	 * write boot to table
	 *
	 * @param context
	 *            the activity's context
	 * @param date
	 *            the boot time
	 */
	private void writeBootToTable(Context context, String date) {
		FileOperator fileOperator = null;

		String fileName = PwlConst.FILENAME.POWER_CALCULATOR_TABLE;
		fileOperator = FileOperateManager.getFileOperateManager()
				.getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", fileName,
						true);

		// Config item 3 names the capacity file and item 1 the voltage file; both are read through
		// DeviceFiles as integers.
		String capacityStr = ProjectConfigManager.getInstance().GetItemValueByConfigList(3);
		String voltageStr = ProjectConfigManager.getInstance().GetItemValueByConfigList(1);
		
		// save file by row
		try {
			File rootFilePath = new File(PwlConst.PATHNAME.APP_DIR + "files/");
			File filePath = new File(PwlConst.PATHNAME.APP_DIR + "files/"
					+ fileName);
			if (!rootFilePath.exists()) {
				rootFilePath.mkdir();
			}

			if (!filePath.exists()) {
				filePath.createNewFile();
			}

			// Row layout is timestamp, BOOT, capacity, temperature, voltage. For example, 85, 31.5
			// unplugged and a non-Qc voltage of 3850 give the timestamp followed by
			// ",BOOT,85,31.5,3.85".
			String stringRecord = "";
			stringRecord += date;
			stringRecord += ",";
			stringRecord += BOOT_TAG;
			stringRecord += ",";
			stringRecord += DeviceFiles.getIntValueByFile(capacityStr);
			stringRecord += ",";
			stringRecord += getBatteryInfo(context, BatteryManager.EXTRA_TEMPERATURE);
			stringRecord += ",";
			
			int voltage = DeviceFiles.getIntValueByFile(voltageStr);
			// On Qc platforms the raw voltage is divided by 10 until it is 100 or less, so 3850000
			// becomes 38.5. Elsewhere it is divided by 1000, so 3850 becomes 3.85.
			if (PwlUtils.isQcPlatform()) {
				float scaleVoltage = 0;
				scaleVoltage = voltage/1.0f;
				while (scaleVoltage > 100) {// scale down until it is at most 100
					scaleVoltage = scaleVoltage/10;							
				}
				stringRecord += scaleVoltage;
			} else {
				stringRecord += (voltage / 1000.0d);
			}

			stringRecord += this.NEW_LINE;
			fileOperator.writeFile(stringRecord);
		} catch (Exception e) {
			Log.e(LOG_TAG, "exception writeBootToTable");
			e.printStackTrace();
		} finally {
			// Runs even when building the row throws, so the write started by getFileOperator is
			// always finished.
			fileOperator.finishWriteFile();
		}
	}

	/**
	 * The incoming intent's contents are ignored, and any exception from boot handling is printed
	 * rather than thrown.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			receiveBootCompleteAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
