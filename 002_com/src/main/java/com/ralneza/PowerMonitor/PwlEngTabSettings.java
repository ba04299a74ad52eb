/*
 * Provides the engineering settings screen that turns power logging on and off and tunes what gets
 * logged. Clicks on its checkboxes and buttons are dispatched in onPreferenceClick into the
 * logging-item table, global settings, POWER_LOG_PREFERENCE and float-view broadcasts, and
 * onResume reads the same sources back into the checkboxes. The switch_log_to_PD switch starts or
 * stops the local LogService and sends the opposite command to an external LogServiceExecutor.
 * Copying logs goes through an AIDL service bound in onStart and unbound in onStop, whose callback
 * shows a progress dialog and then a result dialog through the static handler. The context and
 * checkbox fields are static, so the static helpers only work after onCreate has filled them.
 */
package com.ralneza.PowerMonitor;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.widget.TimePicker;

import com.ralneza.PowerMonitor.service.aidl.IPowerLogService;
import com.ralneza.PowerMonitor.service.aidl.IPwlCallback;
import com.ralneza.Utils.ItemControlReceiver;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;

/**
 * Handles its own preference clicks and expects to run as a child of PwlEngTabActivity, whose
 * master switch it keeps in step with the switch_log_to_PD switch.
 */
public class PwlEngTabSettings extends PreferenceActivity implements
			OnPreferenceClickListener {
	static final String TAG = "PwlEngTabSettings";

	private static final String LOG_SETTINGS = "log_settings";

	private static final String SYSTEM_LOG = "system_log";
	private static final String POWERLOG_TO_PD = "switch_log_to_PD";

	private static final String ALL_POWER_LOG = "all_power_log";
	private static final String DEBUG_LOG = "debug_log";
	private static final String SHOW_COUNT = "show_count";
	private static final String SHOW_QXDM = "show_qxdm";

	private static final String UPLOAD_SETTINGS = "upload_settings";
	private static final String UPLOAD_TO_SERVER = "upload_to_server";
	private static final String SET_UPLOAD_TIME = "set_upload_time";
	private static final String COPY_2_SD = "copy_to_sdcard";
	/**
	 * Set to the most recently created instance in onCreate; the static handler, the service
	 * callback and several dialogs build their UI on it.
	 */
	private static Context mContext;

	private Preference mPrefUploadToServer;
	private Preference mPrefSetUploadTime;
	private Preference mPrefCopy2SD;

	private SharedPreferences mPreference = null;
	/**
	 * Set by handlePowerLog2PD and consumed by the next setCheckBoxEnable call, which then leaves
	 * the switch's enabled state alone once and clears the flag.
	 */
	private static boolean isHandled = false;
	
	/**
	 * Static so that setCheckBoxEnable can reach them from outside; they are assigned in onCreate
	 * and dereferenced there without null checks, so onCreate must have run first.
	 */
	private static CheckBoxPreference mCbpAllPowerLog;
	private static CheckBoxPreference mCbpDebugLog;
	private static CheckBoxPreference mCbpSystemLog;
	private static CheckBoxPreference mCbpShowCount;
	private static CheckBoxPreference mCbpShowQXDM;
	/**
	 * Stays null when the external package is missing, because onCreate removes the switch from
	 * the screen in that case.
	 */
	private static SwitchPreference mPowerLog2PD;
	/**
	 * Items switched together by the all_power_log checkbox and tested by isAllLogItemsOn;
	 * PowerLog, SystemLogging and UploadTime are handled separately.
	 */
	private static final String[] LOGGING_ITEMS = {"CPUtemp", "Current", "ScreenState", "SignalStrength","BrightnessNP",
												   "BatteryHealth","Plugged","Charging","CPUFreqUsage","WifiState",
												   "GPSState","BTState","NFCState","VoiceCallState","SoftApState",
												   "BTTethering","CPUInterrupt"};
	private static final String PKG_NAME = "com.ralneza.PowerMonitor";
	private static final String ACTION_BIND_SERVICE = "com.fihtdc.PowerMonitor.SaveLog";
	private static final String CLASS_NAME = "com.ralneza.PowerMonitor.service.aidl.PowerLogSavingService";
	/**
	 * Non-null only while a save is in progress: created by onPowerLogSaving and released by
	 * onPowerLogSaved.
	 */
	private ProgressDialog mCopy2SDProgressDialog;
    private IPowerLogService mService;
    private boolean mBound = false;
    /**
     * Registered with the bound service on connect; the service reports the start and end of a
     * save here.
     */
    private final IPwlCallback.Stub cb = new IPwlCallback.Stub() {
        public void onPowerLogSaved(String path,boolean bResult) {
        	Log.d(TAG, "onPowerLogSaved: " + path +", " +bResult);
        	try{
	        	// Dismissing before posting the result keeps the progress dialog from staying
	        	// under the result dialog.
	        	if(mCopy2SDProgressDialog != null){
	        		mCopy2SDProgressDialog.cancel();
	        		mCopy2SDProgressDialog.dismiss();
	        		mCopy2SDProgressDialog = null;
	        	}
	
	        	// The result travels in arg1, 1 for success and 0 for failure, which the handler
	        	// turns into the done or fail message.
	        	if(h != null){
	        		Message msg = new Message();
	        		if(bResult){
	        			msg.arg1 = 1;
	        		}else{
	        			msg.arg1 = 0;
	        		}
	        		h.sendMessage(msg);
	        	}
        	}catch(Exception exc){
        		Log.e(TAG, "err in onPowerLogSaved!");
        		exc.printStackTrace();
        	}
        }
        
		@Override
		public void onPowerLogSaving(String path) throws RemoteException {
			Log.d(TAG, "onPowerLogSaving: " + path);
	    	// A second saving report while the dialog is already showing reuses it instead of
	    	// stacking another; it cannot be cancelled, so it stays until onPowerLogSaved.
	    	if(mCopy2SDProgressDialog == null){
	    		mCopy2SDProgressDialog = ProgressDialog.show(mContext, getString(R.string.power_log),
	    				getString(R.string.copying_power_log), true, false);
	    		mCopy2SDProgressDialog.setCancelable(false);
	    		mCopy2SDProgressDialog.setCanceledOnTouchOutside(false);
	    	}
		}
    };

    /**
     * copyPowerLog2SD does nothing until onServiceConnected has set mService.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,IBinder service) {
			mService = IPowerLogService.Stub.asInterface(service);
			try {
				mService.registerIPwlCallback(cb);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		// Unregistering over a lost connection can throw; the error is only logged, and mService
		// is cleared either way.
		public void onServiceDisconnected(ComponentName className) {
			try {
				mService.unRegisterIPwlCallback(cb);
			} catch (Exception e) {
				Log.d(TAG, "onServiceDisconnected exception: " + e.toString());
				e.printStackTrace();
			}
			mService = null;
		}
	};

	/**
	 * Static handler that shows a non-cancellable result dialog on the static mContext, so the
	 * dialog attaches to the latest instance of this screen.
	 */
	private final static Handler h = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		try{
	    		Builder builder = new Builder(mContext);
				builder.setTitle(R.string.power_log);
				if(msg.arg1 == 0){
					builder.setMessage(R.string.copy_power_log_fail);
				}else{
					builder.setMessage(R.string.copy_power_log_done);
				}
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});

				AlertDialog dlg = builder.create();
				dlg.setCancelable(false);
				dlg.show();
    		}catch(Exception exc){	// dialog failures are ignored
    		}
    		super.handleMessage(msg);
    	}
	};

    /**
     * Attached only to the switch_log_to_PD switch. It saves the new value under the preference
     * key, applies it, and mirrors it onto the parent tab's master switch. Returning true lets the
     * switch take the new value.
     */
    OnPreferenceChangeListener switchChangeListener = new OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (mPreference != null && preference instanceof SwitchPreference) {
                String key = preference.getKey();
                mPreference.edit().putBoolean(key, (Boolean)newValue).commit();
                if (key.equals(POWERLOG_TO_PD)) {
                    boolean isChecked = (Boolean)newValue;
                    Log.d(TAG,"onPreferenceChange: "+isChecked);
	   	        	handlePowerLog2PD(isChecked);
	   	        	PwlEngTabActivity mParentTab = (PwlEngTabActivity) PwlEngTabSettings.this.getParent();
                    // The parent's listener is removed while its switch is set, so mirroring the
                    // state does not fire that listener and start a second round of start/stop
                    // work.
                    mParentTab.mPowerMonitorSwitch.setOnCheckedChangeListener(null);
                    mParentTab.mPowerMonitorSwitch.setChecked(isChecked);   
                    mParentTab.mPowerMonitorSwitch.setOnCheckedChangeListener(mParentTab.mOnCheckedChangeListener);
				}
			}
	   	    return true;
		}
	};

	/**
	 * Writes SERVICE_LOCKED as the inverse of the service state: StartLogService passes false and
	 * StopLogService passes true.
	 */
	private void SetPowerLogEnable(boolean bEnable) {
		Log.d(TAG, "SetPowerLogEnable : " + bEnable);
		if (mPreference == null)
			mPreference = getSharedPreferences("POWER_LOG_PREFERENCE",
					MODE_PRIVATE);

		SharedPreferences.Editor editor = mPreference.edit();
		editor.putBoolean("SERVICE_LOCKED", bEnable);
		editor.commit();
	}

	/**
	 * Returns at once if a LogService instance already exists. Otherwise it makes sure a non-empty
	 * LoggingControl.xml is in files/, loads the logging list, marks PowerLog on, starts
	 * LogService and checks the float view service.
	 */
	private void StartLogService() {
		if (LogService.getStatusLogServiceInstance() != null){
			return;
		}

		try {
			Log.d(TAG, "StartLogService - Going to call service");
			
			File fileLoggingXml = new File(
					PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
			File fileLoggingXmlInTemp = new File(
					PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml");

			// For example, if files/LoggingControl.xml has 0 bytes and the temp copy is not empty,
			// the power-log files are deleted and the temp copy is restored; with no usable temp
			// copy, the file comes from LOGGING_XML_PATH.
			if (!fileLoggingXml.exists() || fileLoggingXml.length() == 0) {
				PwlUtils.deletePwlFiles(false);
				if (fileLoggingXmlInTemp.exists()
						&& fileLoggingXmlInTemp.length() != 0) {
					PwlUtils.copyFileFromSystem(
							"LoggingControl.xml",
							PwlConst.PATHNAME.APP_DIR + "temp/",
							PwlConst.PATHNAME.APP_DIR + "files/");
				} else {
					PwlUtils.copyFileFromSystem(
							"LoggingControl.xml",
							PwlConst.PATHNAME.LOGGING_XML_PATH,
							PwlConst.PATHNAME.APP_DIR + "files/");
				}
			} 

			final ItemloggingManager itemloggingmanager = ItemloggingManager
					.getInstance();

			// The list is parsed only when it is empty; if parsing fails, the service is not
			// started.
			if ((itemloggingmanager.GetLoggingItemSize() == 0)
					&& !itemloggingmanager
							.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")) {
				Log.d(TAG, "Logging list is not exist!");
				return;
			}

			itemloggingmanager.SetLoggingItemState("PowerLog", 1);
			SetPowerLogEnable(false);
			startService(new Intent(this, LogService.class));

			Log.d(TAG, "StartLogService - Service called successfully");
		
			PwlUtils.checkFloatViewService(mContext);
		} catch (Exception ex) {
			Log.d(TAG, "FAILED to call service");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Asks the bound service to save logs to CopyToInternalStorage.PATH; progress and the result
	 * come back through cb. When the service is not connected, it only logs and returns.
	 */
	private void copyPowerLog2SD(){
		try {
			String path = PwlConst.CopyToInternalStorage.PATH;
			if (mService == null) {
				Log.d(TAG, "savePowerLog: service not connected");
				return;
			}

			mService.savePowerLog(path);
		} catch (RemoteException e) {
			Log.d(TAG, "savePowerLog remote exception");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns false as soon as any listed item has state 0; any other state counts as on. For
	 * example, all items at 1 except WifiState at 0 gives false.
	 */
	private boolean isAllLogItemsOn() {
		boolean isOn = true;
		for (int idx = 0; idx < LOGGING_ITEMS.length; idx++) {
			int state = ItemloggingManager.getInstance().GetLoggingItemState(
					LOGGING_ITEMS[idx]);
			if (state == 0) {
				isOn = false;
				break;
			}
		}
		return isOn;
	}
	
	/**
	 * Applies the switch_log_to_PD choice. On: it starts the local service, enables the five
	 * checkboxes, stores "TRUE" and sends STOP to the external service. Off: it does the reverse
	 * and sends START. Setting isHandled keeps the next setCheckBoxEnable from changing the
	 * switch's enabled state.
	 */
	private void handlePowerLog2PD(boolean isChecked) {
		isHandled = true;
		try {
			Intent mIntent = new Intent();
			if(isChecked) {
				StartLogService();
				mCbpAllPowerLog.setEnabled(true);
				mCbpDebugLog.setEnabled(true);
				mCbpSystemLog.setEnabled(true);
				mCbpShowCount.setEnabled(true);
				mCbpShowQXDM.setEnabled(true);
				mIntent.putExtra("PM_COMMAND", "STOP");
        		Settings.System.putString(getContentResolver(), "POWERLOG_TO_PD", "TRUE");
			}else {
				StopLogService();
				mCbpAllPowerLog.setEnabled(false);
				mCbpDebugLog.setEnabled(false);
				mCbpSystemLog.setEnabled(false);
				mCbpShowCount.setEnabled(false);
				mCbpShowQXDM.setEnabled(false);
				mIntent.putExtra("PM_COMMAND", "START");
        		Settings.System.putString(getContentResolver(), "POWERLOG_TO_PD", "FALSE");
			}
			// The command goes to an explicit external component; if startService throws, for
			// example because that component is not present, the error is only logged.
			mIntent.setComponent(new ComponentName("com.ralneza.PowerDetective",
					"com.ralneza.PowerDetective.monitor.LogServiceExecutor"));
			startService(mIntent);	        	
        } catch(Exception e) {
        	e.printStackTrace();
        	Log.i(TAG, "handlePowerLog2PD: this version of PD don't have exported service");
        }
	}
	
	/**
	 * Only the exact string "FALSE" gives false. A missing setting, "TRUE" or any other value,
	 * such as lowercase "false", gives true.
	 */
	private boolean isPowerLog2PD() {
    	String isSelect = Settings.System.getString(getContentResolver(), "POWERLOG_TO_PD");
		if (isSelect == null) {
			return true;  //default checked true.
		} else if ("FALSE".equals(isSelect)) {
			return false;
		} else if ("TRUE".equals(isSelect)) {
			return true;
		}
		return true;  //default checked true.
	}

	/**
	 * Enabled only when the SystemLogging item state is exactly 1.
	 */
	private boolean isSystemLoggerEnabled() {
	       int state = ItemloggingManager.getInstance().GetLoggingItemState("SystemLogging");
	             if (state == 1) {
	                 return true;
	             } else {
	                 return false;
	             }
	}

	/**
	 * Applies the master enabled state to the five checkboxes and, if present, to the switch,
	 * unless handlePowerLog2PD has just run. When enabling, it forces the switch checked, stores
	 * "TRUE" and sends STOP to the external service. Setting a preference's checked state does not
	 * call its change listener, so handlePowerLog2PD is not run from here.
	 */
	public static void setCheckBoxEnable(Context context, boolean state) {
		mCbpAllPowerLog.setEnabled(state);
		mCbpDebugLog.setEnabled(state);
		mCbpSystemLog.setEnabled(state);
		mCbpShowCount.setEnabled(state);
		mCbpShowQXDM.setEnabled(state);
		if(mPowerLog2PD != null) {
			if(!isHandled)
			mPowerLog2PD.setEnabled(state);
			isHandled = false;
			if (state) {
				mPowerLog2PD.setChecked(true);
				try {
					Intent mIntent = new Intent();
					mIntent.putExtra("PM_COMMAND", "STOP");
	        		Settings.System.putString(context.getContentResolver(), "POWERLOG_TO_PD", "TRUE");
					mIntent.setComponent(new ComponentName("com.ralneza.PowerDetective",
							"com.ralneza.PowerDetective.monitor.LogServiceExecutor"));
					context.startService(mIntent);	        	
	        	} catch(Exception e) {
	        		e.printStackTrace();
	        		Log.i(TAG, "setCheckBoxEnable this version of PD don't have exported service");
	        	}
			}
		}
	}

	/**
	 * Accepts only 0 or 1; any other value returns without changing items or broadcasting. After
	 * all LOGGING_ITEMS are set, a LOGGINGITEMCHANGED broadcast announces the change.
	 */
	private void switchAllLogItems(int state) {
		int whichState = 0;
		if (state == 0) {
			whichState = 0;
		} else if (state == 1) {
			whichState = 1;
		} else {
			return;
		}

		for (int idx = 0; idx < LOGGING_ITEMS.length; idx++) {
			ItemloggingManager.getInstance().SetLoggingItemState(
					LOGGING_ITEMS[idx], whichState);
		}
		Intent mIntent = new Intent("fihtdc.intent.action.powerlog.LOGGINGITEMCHANGED");
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * The float view service is stopped first, even when no LogService instance exists and the
	 * method returns early.
	 */
	public void StopLogService() {
		PwlUtils.stopFloatViewService(mContext);
		if (LogService.getStatusLogServiceInstance() == null) {
			return;
		}
		try {
			Log.d(TAG, "StopLogService - Going to stop service");
			final ItemloggingManager itemloggingmanager = ItemloggingManager
					.getInstance();
			if ((itemloggingmanager.GetLoggingItemSize() == 0)
					&& !itemloggingmanager
							.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")) {
				Log.d(TAG, "Logging list is not exist!");
				return;
			}

			// Mirrors StartLogService: PowerLog is set to 0 and SERVICE_LOCKED to true before the
			// service is stopped.
			itemloggingmanager.SetLoggingItemState("PowerLog", 0);
			SetPowerLogEnable(true);
			stopService(new Intent(this, LogService.class));
			Log.d(TAG, "StopLogService - Service called successfully");
		} catch (Exception ex) {
			Log.d(TAG, "FAILED to call service");
			ex.printStackTrace();
		}
	}
	
	/**
	 * The dialog can't be cancelled, so the user must choose. Settings opens the permission screen
	 * for mType; Cancel disables both float-view checkboxes because they need the overlay
	 * permission.
	 */
	private void showPermissionDialog(Context context, final int mType) {
		Log.i(TAG,"ShowDialog type: " + mType);
		Builder mAlertDialogBuilder = new Builder(context);
		mAlertDialogBuilder.setTitle(R.string.permission_notice_dialog_title);
		mAlertDialogBuilder.setMessage(context.getString(R.string.permission_request_msg, context.getResources().getString(R.string.app_name)));
		mAlertDialogBuilder.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG,"launch permission settings page");
				launchPermissionSettings(mContext,mType);
			}
		});
		mAlertDialogBuilder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG,"close permission dialog");
                mCbpShowCount.setEnabled(false);
                mCbpShowQXDM.setEnabled(false);
			}
		});

		AlertDialog dialog = mAlertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Only type 3000 is handled; other types do nothing. Request code 3100 is matched in
	 * onActivityResult.
	 */
	private void launchPermissionSettings(Context context, int mType) {
		// 3000: system alert window permission type
		if (mType == 3000) {
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + context.getPackageName()));
			startActivityForResult(intent, 3100);
		}
	}

	/**
	 * The choice rests on canDrawOverlays, not on resultCode, so the checkboxes follow the actual
	 * permission state after the settings screen returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG,"RequestCode: " + requestCode +" , resultCode: " + resultCode);
		// 3100: request code of the overlay permission screen
		if (requestCode == 3100) {
			Log.i(TAG,"allow system alert permission");
			if (!Settings.canDrawOverlays(this)) {
				Log.i(TAG,"SYSTEM_ALERT_WINDOW permission not granted");
				mCbpShowCount.setEnabled(false);
				mCbpShowQXDM.setEnabled(false);
			} else {
				Log.i(TAG,"SYSTEM_ALERT_WINDOW permission granted");
				mCbpShowCount.setEnabled(true);
				mCbpShowQXDM.setEnabled(true);
			}
		}
	}
	
	/**
	 * Formats an HHMM integer as HH:MM with zero padding. For example, 905 gives 9 hours and 5
	 * minutes, both under 10, so the result is "09:05"; 1430 gives "14:30".
	 */
	private String setCollectionTimeString(int time) {
		String timeString = "";
		
		if (time/100 < 10){
			timeString += "0";
		}else{
			timeString += "";
		}
		timeString += Integer.toString(time/100);
		
		if (time%100 < 10){
			timeString += ":0";
		}else{
			timeString += ":";
		}
		timeString += Integer.toString(time%100);
		
		return timeString;
	}
	
	private void setDailyCollectAlarmTime(){
		// The picker opens at the stored HHMM value split into hour and minute, in 24-hour mode.
		TimePickerDialog timePicker = new TimePickerDialog(this, startTimePicker, dailyCollectAlarmTime/100, dailyCollectAlarmTime%100, true);
		timePicker.setTitle("Set Alarm Time");
		timePicker.show();
	}
	
	OnTimeSetListener startTimePicker = new OnTimeSetListener(){
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			// Encodes the chosen time as HHMM, so 7:45 becomes 745, the same form that
			// setCollectionTimeString and the picker expect.
			dailyCollectAlarmTime = hourOfDay*100 + minute;
			PwlUtils.setCollectAlarm(mContext, hourOfDay, minute, true,true);
			mPrefSetUploadTime.setSummary(PwlEngTabSettings.this.setCollectionTimeString(dailyCollectAlarmTime));
            	
			if(mPreference == null)
				mPreference = mContext.getSharedPreferences("POWER_LOG_PREFERENCE",MODE_PRIVATE);
			
			SharedPreferences.Editor editor;
			editor = mPreference.edit();
			// DAILY_PACKING_TIME stores the millisecond value that getYesterUploadMillis derives
			// from the chosen hour and minute.
			long timeMillis = PwlUtils.getYesterUploadMillis(hourOfDay,minute);
			editor.putLong("DAILY_PACKING_TIME", timeMillis);
				Log.i(TAG,"startTimePicker "+"DAILY_PACKING_TIME:" +timeMillis);
			editor.commit();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.pwl_eng_tab_settings);
		mContext = this;

		//Add setting for to PD.
		mPowerLog2PD = (SwitchPreference) findPreference(POWERLOG_TO_PD);
        if (!PwlUtils.isPackageExist(this,"com.ralneza.PowerDetective")) {
            Log.i(TAG, "no PD, remove pref");
            PreferenceGroup logRoot = (PreferenceGroup) findPreference(LOG_SETTINGS);
            logRoot.removePreference(mPowerLog2PD);
            mPowerLog2PD = null;
        } else {
	        // The listener is detached while the stored system setting is applied and attached
	        // again afterwards.
	        mPowerLog2PD.setOnPreferenceChangeListener(null);
	        mPowerLog2PD.setChecked(isPowerLog2PD());
	        mPowerLog2PD.setOnPreferenceChangeListener(switchChangeListener);
        }

		mCbpAllPowerLog = (CheckBoxPreference) findPreference(ALL_POWER_LOG);
		mCbpDebugLog = (CheckBoxPreference) findPreference(DEBUG_LOG);
		mCbpSystemLog = (CheckBoxPreference) findPreference(SYSTEM_LOG);
		mCbpShowCount = (CheckBoxPreference) findPreference(SHOW_COUNT);
		mCbpShowQXDM = (CheckBoxPreference) findPreference(SHOW_QXDM);

		mPrefUploadToServer = findPreference(UPLOAD_TO_SERVER);
		mPrefSetUploadTime = findPreference(SET_UPLOAD_TIME);
		mPrefCopy2SD = findPreference(COPY_2_SD);

		if (mPreference == null)
			mPreference = getSharedPreferences("POWER_LOG_PREFERENCE",MODE_PRIVATE);

		// All eight preferences share onPreferenceClick, which tells them apart by identity.
		mCbpAllPowerLog.setOnPreferenceClickListener(this);
		mCbpDebugLog.setOnPreferenceClickListener(this);
		mCbpSystemLog.setOnPreferenceClickListener(this);
		mCbpShowCount.setOnPreferenceClickListener(this);
		mCbpShowQXDM.setOnPreferenceClickListener(this);
		mPrefUploadToServer.setOnPreferenceClickListener(this);
		mPrefSetUploadTime.setOnPreferenceClickListener(this);
		mPrefCopy2SD.setOnPreferenceClickListener(this);
	}
	
	/**
	 * HHMM value of the daily collection time; onResume loads it from the UploadTime item and the
	 * time picker updates it.
	 */
	private static int dailyCollectAlarmTime = 0;
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.d(TAG,"onPreferenceClick");
		boolean bProcessed = false;
		if (mPreference == null)
			mPreference = getSharedPreferences("POWER_LOG_PREFERENCE",MODE_PRIVATE);

		SharedPreferences.Editor editor = mPreference.edit();
		if (preference == mCbpAllPowerLog) {
			boolean isAllItemsOn = mCbpAllPowerLog.isChecked();
			if (isAllItemsOn) {
				switchAllLogItems(1);
			} else {
				switchAllLogItems(0);
			}
			bProcessed = true;
		} else if (preference == mCbpDebugLog) {
			if (mCbpDebugLog.isChecked()) {
				// The global setting keeps the debug flag across restarts, and onResume reads it
				// back; the static flag changes logging in this process at once.
				Settings.Global.putInt(getContentResolver(), "PowerMonitor_DBG", 1);
				PwlConst.DEBUG.DBG = true;
			}else{
				Settings.Global.putInt(getContentResolver(), "PowerMonitor_DBG", 0);
				PwlConst.DEBUG.DBG = false;
			}
			Log.i(TAG, "PowerMonitor DBG log : " + PwlConst.DEBUG.DBG);
			bProcessed = true;
		} else if (preference == mCbpSystemLog) {
			boolean isSystemLoggerOn = mCbpSystemLog.isChecked();
			if (isSystemLoggerOn) {
				ItemloggingManager.getInstance().SetLoggingItemState(
						"SystemLogging", 1);
			}else{
				ItemloggingManager.getInstance().SetLoggingItemState(
						"SystemLogging", 0);
			}
			bProcessed = true;
		} else if(preference == mCbpShowCount){
			if (mCbpShowCount.isChecked()) {
	            editor.putBoolean("FLOAT_VIEW_SHOW_CONST", true).commit();
	            if(mCbpShowQXDM.isChecked() && PwlUtils.isQXDMEnabled()) {
				    Intent queIntent = new Intent();
				    queIntent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT");
				    queIntent.putExtra("init_value", true);
				    mContext.sendBroadcast(queIntent);
	            } else {
	               PwlUtils.startFloatViewService(mContext, -1);
	            }
			} else {
			    editor.putBoolean("FLOAT_VIEW_SHOW_CONST", false).commit();
                if(mCbpShowQXDM.isChecked() && PwlUtils.isQXDMEnabled()) {
					PwlUtils.isQXDMEnabled();
					Intent queIntent = new Intent();
					queIntent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_QXDM");
					mContext.sendBroadcast(queIntent);
                } else {
                    PwlUtils.stopFloatViewService(mContext);
                }
		    }

		    bProcessed = true;
		} else if(preference == mCbpShowQXDM) {
			if (mCbpShowQXDM.isChecked()) {
				editor.putBoolean("FLOAT_VIEW_SHOW_QXDM", true).commit();
	            if(PwlUtils.isQXDMEnabled()){
	                if(mCbpShowCount.isChecked()){
                        Intent queIntent = new Intent();
                        queIntent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_QXDM");
                        mContext.sendBroadcast(queIntent);
	                } else {
	                    PwlUtils.startFloatViewService(mContext, -1);
	                }
	            }
			} else {
			    editor.putBoolean("FLOAT_VIEW_SHOW_QXDM", false).commit();
			    if(mCbpShowCount.isChecked()){
				    Intent queIntent = new Intent();
				    queIntent.setAction("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT");
				    queIntent.putExtra("init_value", true);
				    mContext.sendBroadcast(queIntent);
			    } else {
			        PwlUtils.stopFloatViewService(mContext);
			    }
			}

			bProcessed = true;
		} else if (preference == mPrefUploadToServer) {
			showUploadCheckDialog();
			bProcessed = true;
		} else if (preference == mPrefSetUploadTime) {
			setDailyCollectAlarmTime();
			bProcessed = true;
		} else if (preference == mPrefCopy2SD) {
			copyPowerLog2SD();
			bProcessed = true;
		}

		return bProcessed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		final ItemloggingManager itemloggingmanager = ItemloggingManager.getInstance();
		// The logging list is loaded here if empty, so the item states read below are not all
		// missing.
		if (itemloggingmanager.GetLoggingItemSize() == 0)
			itemloggingmanager.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");

		dailyCollectAlarmTime = itemloggingmanager.GetLoggingItemState("UploadTime");
		mPrefSetUploadTime.setSummary(PwlEngTabSettings.this.setCollectionTimeString(dailyCollectAlarmTime));

		mCbpAllPowerLog.setChecked(isAllLogItemsOn());
		mCbpSystemLog.setChecked(isSystemLoggerEnabled());

		int mPowerMonitorDBG = Settings.Global.getInt(getContentResolver(), "PowerMonitor_DBG", 0);
		if (mPowerMonitorDBG == 1) {
			mCbpDebugLog.setChecked(true);
		} else {
			mCbpDebugLog.setChecked(false);
		}
		
		boolean showCount = mPreference.getBoolean("FLOAT_VIEW_SHOW_CONST",false);
		mCbpShowCount.setChecked(showCount);
		boolean showQxdm = mPreference.getBoolean("FLOAT_VIEW_SHOW_QXDM",true);
		mCbpShowQXDM.setChecked(showQxdm);
	}

	@Override
	public void onStart() {
		super.onStart();

		// bind the log saving service
		Intent intent = new Intent(ACTION_BIND_SERVICE);
		ComponentName comp = new ComponentName(PKG_NAME, CLASS_NAME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(comp);

		mBound = getApplicationContext().bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding happens whenever onStart's bindService succeeded, connected or not.
		if (mBound) {
            		try {
				// mBound is cleared before unbinding so a failure cannot cause a second unbind.
				// mService is cleared by hand because unbinding does not call
				// onServiceDisconnected.
				mBound = false;
				getApplicationContext().unbindService(mServiceConnection);
				mService = null;
            		} catch (Exception e) {
                		Log.d(TAG, "onDestroy exception " + e.toString());
                		e.printStackTrace();
            		}
        	}
	}

	/**
	 * After confirmation, sends an explicit broadcast to ItemControlReceiver asking for an
	 * emergency upload, with the flag passed as the string "1"; the negative button only closes
	 * the dialog.
	 */
	public void showUploadCheckDialog (){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upload_check_dialog_message)
        		.setTitle(R.string.upload_check_dialog_title)
        		.setCancelable(false)
        		.setPositiveButton(R.string.upload_check_dialog_positive, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				Intent mIntent = new Intent(mContext, ItemControlReceiver.class);
        				mIntent.setAction("com.fihtdc.C2DMProxy.intent.POWER_LOG.LOGCONTROL");
        				Bundle data = new Bundle();
        				data.putString("EmergencyUpload", Integer.toString(1));
        				mIntent.putExtras(data);
        				mContext.sendBroadcast(mIntent);
        				dialog.dismiss();
        			}
                })
                .setNegativeButton(R.string.upload_check_dialog_negative, new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		dialog.dismiss();
                	}
                });
        builder.create().show();
	}
}
