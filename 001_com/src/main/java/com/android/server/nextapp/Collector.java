/*
 * Builds context records for app prediction, buffers them in memory, and writes them to the sample
 * table in batches. Each record holds the hour of day, the day of week, three entries from the
 * load history, the screen orientation, Wi-Fi state and Bluetooth state. Callers push launched
 * packages with loadPkg and build a record with generateRecord. They queue it with saveRecord, may
 * patch launch timing with updateActivityLaunchConsumeTime, and flush with saveRecords. The buffer
 * is guarded by locking mRecords itself, and database writes also take DBManager.LOCK_DATABASE.
 */
package com.android.server.nextapp;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Collector {
	private static final String TAG = "PkgPredictorService-Collector";
	private Context mContext;
	private List<Record> mRecords;
	private LoopStack mLoadHistory;
	private static boolean DEBUG = false;
	/**
	 * isRecordsSizeMax turns true only above this, so from 101 buffered records; adding records
	 * does not check it.
	 */
	private static final int MAX_SIZE = 100;
	
	private boolean mSimState;

	WindowManager mWM;
	WifiManager mWifi;
	
	protected Collector(Context context){
		DEBUG = PkgPredictorService.DEBUG;
		mContext = context;
        mRecords = new ArrayList<Record>();
        mLoadHistory = new LoopStack();
        mWM=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mWifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Uses the shared sentinel of the status getters: -1 when there is no default adapter, 1 when
	 * enabled, 0 when disabled.
	 */
	private void getBtStatus(Record record){
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter==null){
        	Log.e(TAG, "btAdapter is null!");
        	record.btStatus = -1;
        }else{
        	if (btAdapter.isEnabled()){
        		record.btStatus = 1;
        	}else{
        		record.btStatus = 0;
        	}
        }
	}
	
	private void getScreenOrientation(Record record){		
		if (mWM==null){
			Log.e(TAG, "mWM is null!");
        	record.screenOrientation = -1;
        }else{
        	Display display = mWM.getDefaultDisplay();
        	if (display==null){
        		Log.e(TAG, "display is null!");
                record.screenOrientation = -1;
        	}else{
        		// Folds rotation into two values: 0 for the natural orientation and its 180 flip,
        		// 1 for the 90 and 270 turns; any other value also gives 0, and -1 is kept for a
        		// missing window manager or display.
        		switch(display.getRotation()) {     
                  case Surface.ROTATION_0:     
                  case Surface.ROTATION_180:
                	  record.screenOrientation = 0;
                	  break;
                  case Surface.ROTATION_90:     
                  case Surface.ROTATION_270:     
                	  record.screenOrientation = 1;
                	  break;
				default:
					record.screenOrientation = 0;
					break;
                }   
        	}
        }
	}
	
	private void getWifiStatus(Record record){		
        if (mWifi==null){
        	Log.e(TAG, "mWifi is null!");
        	record.wifiStatus = -1;
        }else{
        	if (mWifi.isWifiEnabled()){
        		record.wifiStatus = 1;
        	}else{
        		record.wifiStatus = 0;
        	}
        }
	}
	
	
	/**
	 * Each record gets its own transaction. When the database is closed, the record is only
	 * logged, and saveRecords still clears it from the buffer.
	 */
	private void save2db(Record record) {
		DBManager manager = DBManager.getInstance();
		if(manager.isDBClosed()){
			Log.e(TAG, "save record failed! db is closed!");
		}
		else{
			synchronized (DBManager.LOCK_DATABASE) {
				manager.beginTransaction();
				try {
					// Every prediction is followed by a separator, so ["a","b"] becomes "a;b;". A
					// null prediction array throws here and is caught below.
					StringBuilder builder = new StringBuilder();
					for (String p : record.prediction) {
						builder.append(p).append(";");
					}

					ContentValues values = new ContentValues();
					values.put("hour_of_day", record.hourOfDay);
					values.put("day_of_week", record.dayOfWeek);
					values.put("previous_one", record.previousPkg[0]);
					values.put("previous_two", record.previousPkg[1]);
					values.put("previous_three", record.previousPkg[2]);
					values.put("running_pkg", record.runningPkg);
					values.put("screen_orientation", record.screenOrientation);
					values.put("wifi_status", record.wifiStatus);
					values.put("bt_status", record.btStatus);
					values.put("predict_time", record.predictTime);
					values.put("apk_version", record.apkVersion);
					values.put("consume_time",record.consumeTime);
					values.put("activity_name",record.activityName);
					// Error and prediction are exclusive: when an error is set, the prediction
					// column is left out of the row.
					if (record.error != null) {
						values.put("error", record.error);
					} else {
						values.put("prediction", builder.toString());
					}
					values.put("launch_time",record.launchTime);
					values.put("success",record.success?1:0);
					values.put("is_preloaded",record.preloaded?1:0);

					manager.insert(manager.mSampleTable, values);
					// Reached only if the insert did not throw. endTransaction in finally closes
					// the transaction on both paths.
					manager.setTransactionSuccessful();

					if (DEBUG)
						Log.d(TAG, "save one record successfully!");
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				} finally {
					manager.endTransaction();
				}
			}
		}
	}

	protected void dump(PrintWriter pw) {
		pw.println("cached Records<unsaved to db>:");
		synchronized (mRecords) {
			for(Record r :mRecords){
				pw.println("\t"+r.toString());
			}
		}
		pw.println("------------------------------");
		pw.println();

		String[] latestApps;
		latestApps = mLoadHistory.pop3();
		pw.println("the latest three apps:" + latestApps[0] + " " + latestApps[1] + " "
				+ latestApps[2]);
		pw.println("------------------------------");
		pw.println();
	}

	protected Record generateRecord() {
		Record record = new Record();
		Calendar c = Calendar.getInstance();
		record.hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		record.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		// save2db reads indices 0 to 2 of this array, so pop3 must supply at least three entries.
		record.previousPkg = mLoadHistory.pop3();

		getScreenOrientation(record);
		getWifiStatus(record);
		getBtStatus(record);
		
		return record;
	}

	protected boolean isRecordsSizeMax(){
		if(mRecords != null && mRecords.size() > MAX_SIZE){
			return true;
		}
		return false;
	}

	/**
	 * Feeds the history that generateRecord and dump read through pop3.
	 */
	protected void loadPkg(String pkg_name) {
		mLoadHistory.push(pkg_name);
	}

	protected void saveRecord(Record record) {
		synchronized (mRecords) {
			if (DEBUG)
				Log.d(TAG, "save record...\n" + " (" + record.toString() + ")");
			mRecords.add(record);
		}
	}

	protected void saveRecords() {
		synchronized (mRecords) {
			// The mRecords lock is held for the whole flush, so saveRecord and updates wait until
			// the list is written and cleared. The lock order is mRecords, then LOCK_DATABASE.
			for (int i = 0; i < mRecords.size(); i++) {
				save2db(mRecords.get(i));
			}
			mRecords.clear();
		}
	}

	protected void updateActivityLaunchConsumeTime(String runningPkg,
			String activityName, long consumeTime) {
		synchronized (mRecords) {
			// Scans from the newest record back. It stops at the first record for runningPkg and
			// fills it only while consumeTime is still -1, so a record that is already timed is
			// never overwritten. The long time is narrowed to int.
			for (int i = mRecords.size() - 1; i >= 0; i--) {
				Record record = mRecords.get(i);
				if (!runningPkg.equals(record.runningPkg))
					continue;
				else {
					if (record.consumeTime == -1) {
						record.activityName = activityName;
						record.consumeTime = (int) consumeTime;
						if (DEBUG)
							Log.d(TAG,"update activity launch time: " + activityName + " : "
									+ consumeTime);
					}
					break;
				}
			}
		}
	}
}
