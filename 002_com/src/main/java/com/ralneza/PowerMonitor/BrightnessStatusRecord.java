/*
 * Samples screen brightness on a fixed period, reading it from the file named by config item 0 or,
 * if that is empty, from the system setting, and forcing it to 0 while the screen is off. Each
 * change is appended as a timestamped "B" record to the device status file. When real-time
 * calculation logging is on, every sample is also handed to FactorStorage. registerReceiver starts
 * the self-reposting LogThread and listens for two notify actions; those re-read both logging
 * flags and then stop the loop or restart it. HasPeriodThread records whether the loop is posted,
 * so a notification does not post it a second time.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;

public class BrightnessStatusRecord implements iRecord{

	private final String TAG = "BrightnessStatusRecordP";
	/**
	 * Last sampled brightness, shared by initData and LogThread.run; 0 stands for screen off as
	 * well as a real zero reading.
	 */
	private int mBrightness    = 0;
	private int mPrvBrightness = 0;  //record the previous time brightness
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * every LogThread run executes on that thread.
	 */
	private Handler handler = new Handler();
	private LogThread UpdateRecordWhenPeriod = null;
	private final int BRIGHTNESS_STATUS_PERIOD = 2000;
	/**
	 * True from the time the loop is posted until it is removed; the receiver checks it so it does
	 * not restart a loop that is already running.
	 */
	private boolean HasPeriodThread = false;
	private FileOperator mDeviceStatisFileOp = null;
	private final int RECORDTYPE_BLPRECISION = 0;
	private final int RECORDTYPE_BLPCOMSUPTION = 1;
	private Context mContext;
	
	BrightnessStatusRecord(Context context) {
		Log.i(TAG,"BrightnessStatusRecord constructor");
		mContext = context;
		mDeviceStatisFileOp = FileOperateManager.getFileOperateManager().getFileOperator(
                PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.DEVICE_STATUS_NAME,true);
		// Both flags must be set before initData, because initData checks mBrightnessRecord; their
		// field initializers at the bottom run before this constructor body, so these assignments
		// are not overwritten.
		mBrightnessRecord  = PwlUtils.getLoggingItem("Brightness");
		mRTCRecord = PwlUtils.getLoggingItem("PwrRTCal");
		initData();
		
	}
	
	/**
	 * Sets the baseline that LogThread compares against, so the first periodic run logs only a
	 * real change; 25 is the fallback if the setting is absent.
	 */
	private void initData() {
		String brightnessStr = ProjectConfigManager.getInstance().GetItemValueByConfigList(0);
		if (TextUtils.isEmpty(brightnessStr)) {
			mBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
		} else {
			mBrightness =  DeviceFiles.getIntValueByFile(brightnessStr);
		}
		if (!PwlUtils.isScreenOn(mContext)) {
			mBrightness = 0;
		}
		if (mBrightnessRecord){
			String datetime = DeviceFiles.getTimeString();
			setDeviceStatusLog(RECORDTYPE_BLPRECISION,String.valueOf(mBrightness),datetime);
		}

	}
	
	/**
	 * A Runnable rather than a thread: each run reschedules itself on the Handler, giving one
	 * sample every period milliseconds.
	 */
	public class LogThread implements Runnable {
		Context ctx = null;
		Handler handler = null;
		int period = BRIGHTNESS_STATUS_PERIOD;

		public LogThread(Handler handler, int BLP,Context context) {
			super();
			this.period = BLP;
			this.handler = handler;
			this.ctx = context;
		}

		@Override
		public void run() {
			String brightnessStr = null;
			String datetime = null;
			boolean screenOn = false;
			
			brightnessStr = ProjectConfigManager.getInstance().GetItemValueByConfigList(0);
			// The old value must be saved before mBrightness is overwritten, or the change check
			// below could never detect a difference.
			mPrvBrightness = mBrightness;
            if (TextUtils.isEmpty(brightnessStr)) {
                mBrightness = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
                if(PwlConst.DEBUG.DBG) {
					Log.d(TAG, "mBrightness from setting provider");
				}
            } else {
				mBrightness    = DeviceFiles.getIntValueByFile(brightnessStr);
                if(PwlConst.DEBUG.DBG) {
					Log.d(TAG, "mBrightness from virtual file");
				}
            }
			if(PwlConst.DEBUG.DBG) {
				Log.d(TAG, "mBrightness=" + mBrightness);
			}
            
            screenOn = PwlUtils.isScreenOn(ctx);
            if(PwlConst.DEBUG.DBG) {
                Log.d(TAG, "screenOn() = " + screenOn);
            }
			// Turning the screen off counts as a change even when the setting stays the same: with
			// 120 before and the screen now off, prev=120 and now=0, so a record with value 0 is
			// written.
			if(!screenOn) {
				if(PwlConst.DEBUG.DBG) {
					Log.d(TAG, "adjust mBrightness to 0 from " + mBrightness);
				}
				mBrightness = 0;
			}
			
			if(mPrvBrightness != mBrightness) {//the brightness has changed
			    if(PwlConst.DEBUG.DBG) {
			        Log.d(TAG, "UpdateRecordWhenPeriod()- *mPrvBrightness= "+mPrvBrightness+" mBrightness = "+mBrightness);
			    }

				if (mBrightnessRecord){
					datetime = DeviceFiles.getTimeString();
					setDeviceStatusLog(RECORDTYPE_BLPRECISION,String.valueOf(mBrightness),datetime);
				}
			}
			
			// Runs on every tick, not only when the value changes, so FactorStorage always holds
			// the latest sample.
			if(mRTCRecord) {
				FactorStorage.getInstance().setBrightnessLevel(mBrightness);
			}
			
			// Reposting keeps the loop alive until removeCallbacks is called on this same
			// instance.
			handler.postDelayed(this, period);
		}
	}

	
	/**
	 * Appends one record of the form datetime,code,value| where code is "B" for precision records
	 * and "BC" for consumption records.
	 */
	private void setDeviceStatusLog(int bltype, String blstatus, String datetime) {
		String paraNo = null;
		switch (bltype) {
		case RECORDTYPE_BLPRECISION:
			paraNo = "B";
			break;
		case RECORDTYPE_BLPCOMSUPTION:
			paraNo = "BC";
			break;
		default:
			break;
		}
		StringBuilder Builder = new StringBuilder();
		Builder.append(datetime);
		Builder.append(",");
		Builder.append(paraNo);
		Builder.append(",");
		Builder.append(blstatus);
		Builder.append("|");
		String LogString = Builder.toString();
		
		if(PwlConst.DEBUG.DBG) {
			StringBuilder temp = new StringBuilder();
			temp.append(" setDeviceStatusLog() LogString=");
			temp.append(LogString);
			Log.i(TAG, temp.toString());
		}
		
		// The file is created if it is missing before the operator writes to it; a failure here is
		// only logged, and the write below is still attempted.
		File temp_file = new File(PwlConst.PATHNAME.APP_DIR + "files/",
				PwlConst.FILENAME.DEVICE_STATUS_NAME);
		try {
			if (!temp_file.exists()) {
				StringBuilder tempb = new StringBuilder();
				tempb.append("setDeviceStatusLog: ");
				tempb.append(PwlConst.FILENAME.DEVICE_STATUS_NAME);
				tempb.append(" not exist, create new one");
				Log.i(TAG, tempb.toString());
				temp_file.createNewFile();
			}
		} catch (Exception e) {
			Log.e(TAG, "createNewFile exception");
			e.printStackTrace();
		}

		// Each record is written, flushed and finished on its own, so nothing stays buffered
		// between samples.
		if (mDeviceStatisFileOp != null) {
			try {
				mDeviceStatisFileOp.writeFile(LogString);
				mDeviceStatisFileOp.flushWriteBuffer();
	            mDeviceStatisFileOp.finishWriteFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Fetches the operator again when none was obtained in the constructor, then writes in
			// the same way.
			mDeviceStatisFileOp = FileOperateManager
					.getFileOperateManager().getFileOperator(
							PwlConst.PATHNAME.APP_DIR + "files/",
							PwlConst.FILENAME.DEVICE_STATUS_NAME, true);
			try {
				mDeviceStatisFileOp.writeFile(LogString);
	            mDeviceStatisFileOp.flushWriteBuffer();
	            mDeviceStatisFileOp.finishWriteFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
    /**
     * Set at construction and refreshed on each notify broadcast; the loop runs while at least one
     * is true.
     */
    private boolean mBrightnessRecord = false;
    private boolean mRTCRecord = false;

	@Override
	public void registerReceiver(Context context){
		Log.i(TAG, "registerReceiver");

		IntentFilter filter = new IntentFilter();
		filter.addAction("fihtdc.intent.action.powerlog.BRIGHTNESSNOTIFY");
		filter.addAction("fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY");
		context.registerReceiver(mNotifyReceiver, filter);
		
		if (mBrightnessRecord || mRTCRecord){
		    if(UpdateRecordWhenPeriod == null) {
			    UpdateRecordWhenPeriod = new LogThread(handler, BRIGHTNESS_STATUS_PERIOD,mContext);
		    }
            // Removing first means a second registerReceiver call replaces the pending run instead
            // of adding another.
            handler.removeCallbacks(UpdateRecordWhenPeriod);
			handler.postDelayed(UpdateRecordWhenPeriod, BRIGHTNESS_STATUS_PERIOD);
			HasPeriodThread =  true;
		}
	}
	
	@Override
	public void unregisterReceiver(Context context){
		if (PwlConst.DEBUG.DBG){
			Log.i(TAG, "unregisterReceiver");
		}
		
		// Android throws if this receiver was never registered, so this must follow
		// registerReceiver.
		context.unregisterReceiver(mNotifyReceiver);
		if(UpdateRecordWhenPeriod != null) {
		    handler.removeCallbacks(UpdateRecordWhenPeriod);
		}
		HasPeriodThread = false;
	}	

	private final BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("fihtdc.intent.action.powerlog.BRIGHTNESSNOTIFY") || 
			    action.equals("fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY")) {
				
				mBrightnessRecord = PwlUtils.getLoggingItem("Brightness");
				mRTCRecord  = PwlUtils.getLoggingItem("PwrRTCal");
				// With both flags off, the pending run is removed, which ends the loop.
				if (!(mBrightnessRecord || mRTCRecord)){
					if(PwlConst.DEBUG.DBG) {
						Log.i(TAG, "onReceive()-BRIGHTNESS_NOTIFY: Stop Logging");
					}
					if(UpdateRecordWhenPeriod != null) {
					    handler.removeCallbacks(UpdateRecordWhenPeriod);
					}
					HasPeriodThread =  false;
				}
				else{ 
					if (HasPeriodThread){
						if(PwlConst.DEBUG.DBG) {
							Log.i(TAG, "onReceive()-BRIGHTNESS_NOTIFY: now is Logging, so not restart");
						}
					}
					else{
						if(PwlConst.DEBUG.DBG) {
							Log.i(TAG, "onReceive()-BRIGHTNESS_NOTIFY: Start Logging");
						}
						// On restart the baseline is re-read, which may write a fresh record, so
						// the first tick compares against current brightness rather than a stale
						// value.
						initData();
					    if(UpdateRecordWhenPeriod == null) {
					        UpdateRecordWhenPeriod = new LogThread(handler, BRIGHTNESS_STATUS_PERIOD,mContext);
					    }
                        handler.removeCallbacks(UpdateRecordWhenPeriod);
						handler.postDelayed(UpdateRecordWhenPeriod, BRIGHTNESS_STATUS_PERIOD);
						HasPeriodThread =  true;
					}
						
				}

			}
		}
	};
	
}
