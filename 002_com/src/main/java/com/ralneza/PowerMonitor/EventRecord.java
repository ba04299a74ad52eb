/*
 * Records power-related device events as timestamped lines of the form time,tag,value| appended to
 * an event log file. It also writes power-saver state lines to a second file and keeps a
 * process-key index file. The single instance from getInstance builds its observers, callbacks and
 * runnables in the constructor, but nothing runs until registerReceiver supplies the Context and
 * starts the EventRecordHT handler thread. registerReceiver then writes a startup snapshot of
 * Wi-Fi, mobile data, NFC, hotspot, SIM, airplane mode and several settings, and registers the
 * broadcast receiver, content observers, process observer and camera callbacks. From then on,
 * broadcasts, setting changes, foreground-activity changes and torch changes are turned into
 * records, and bitmask states for Wi-Fi, mobile data and calls are pushed to FactorStorage.
 * unregisterReceiver tears these down and resets several cached last-seen values so a later
 * registration starts fresh.
 */
package com.ralneza.PowerMonitor;

import android.app.ActivityManagerNative;
import android.app.IProcessObserver;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraManager.AvailabilityCallback;
import android.hardware.camera2.CameraManager.TorchCallback;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkPolicyManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralneza.PowerMonitor.control.item.PackFreq;
import com.ralneza.PowerMonitor.control.item.ReduceInfo;
import com.ralneza.PowerMonitor.doze.DozeStatus;
import com.ralneza.Utils.DataUsageInfoUtil;
import com.ralneza.Utils.DbgConfig;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.ResourceUtils;
import com.ralneza.Utils.SharedPrefsUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements the iRecord register/unregister pair; many fields hold the last-seen value of a
 * monitored state so handlers can write a record only when that state changes.
 */
public class EventRecord implements iRecord
{
	private final String LOG_TAG = "PowerLog.EventRecord";
	/**
	 * Lazily created singleton returned by getInstance.
	 */
	private static EventRecord mEventRecordInstance = null;
	private EventReceiver mEventReceiver;
	/**
	 * Static, set by registerReceiver and then overwritten by every EventReceiver.onReceive with
	 * the receiver's Context; observers and callbacks read it, and they are only registered after
	 * registerReceiver has set it.
	 */
	private static Context mContext;
	private LocationManager mLocationManager = null;
	private TelephonyManager mTelephonyManager = null;
	/**
	 * Whether location mode was last seen as on; lets the location-mode branch write G,T only on
	 * an off-to-on transition.
	 */
	private static boolean perGPSState = false;
    /**
     * Last-seen battery values used for change detection in batteryRecord. Plug, status and health
     * start at -1, which no status or health reported by the broadcast equals, so the first
     * battery broadcast records them; unregisterReceiver restores these starting values.
     */
    private int mPlugOld = -1;
    private int mStatusOld = -1;
    private int mHealthOld = -1;
    private double mVoltageOld = 0;
    /**
     * Last integer read from the file named by config item 22; -1 makes the first 0 or 1 read
     * count as a change.
     */
    private int mOtgStatusOld = -1;
    /**
     * Bit flags combined into mWlanState, mMobileState and mCallState: 4 marks enabled, 2 marks
     * the active connection and 1 marks a weak Wi-Fi level. The masks stay within 0..7, so x %
     * INT_ON clears only the 4 bit, e.g. 6 % 4 = 2 and 3 % 4 = 3.
     */
    private int INT_ON = 4;
    private int INT_ACTIVE = 2;
    private int INT_WEAK = 1;
    /**
     * Last TelephonyManager SIM state; 0 until registerReceiver reads the real one, and the
     * SIM_STATE_CHANGED branch writes only when a new read differs.
     */
    private int mSimState = 0;
    private int mWlanState = 0, mMobileState = 0, mCallState = 0;
    /**
     * Delay before writeChargingCurrent reads its value file after a plug change.
     */
    private final int CHARGING_DELAY = 2 * 1000; // 2000 mSec
    /**
     * Time mQxdmObserver sleeps before re-reading its setting.
     */
    private final int QXDM_DELAY = 3 * 1000;  // 3000 mSec
    /**
     * Bound to the looper of the thread that constructs the instance; handles message 2001, which
     * samples the PA and PMIC value files.
     */
    private final Handler mEventRecordHandler;
    /**
     * Handler on the EventRecordHT thread started in registerReceiver; null before that, so
     * execRunnable does nothing until then.
     */
    private Handler mHandlerThread;
    /**
     * Set in registerReceiver; saveDataSaver reads the background-restriction flag through it.
     */
    private NetworkPolicyManager mPolicyManager;
    private boolean mRestrictBackground;
    /**
     * Last written values of the scan-always settings; saveWifiScan and saveBluetoothScan compare
     * fresh reads against them.
     */
    private boolean mWifiScan;
    private boolean mBluetoothScan;
    private CameraManager mCameraManager;
    /**
     * Last raw value of the original_bms_settings setting, starting as ""; a null setting is
     * normalised to "" before comparing.
     */
    private String mBMSValue;

    /**
     * Operator for the event log; every record from writeEventLog goes through it.
     */
    private FileOperator mFileOpEventLog;

    /**
     * Operator for the top-app index file, which holds one index,name| entry per process key.
     */
    private FileOperator mFileOpTopAppLog;
	
	/**
	 * Cached flag combined by PowerSaverState; the qxdmlog observers write only when a fresh read
	 * differs from it.
	 */
	private static boolean mQXDMEnabled;
	
	/**
	 * Cached flag combined by PowerSaverState; mPSObserver writes only when the stored value
	 * differs from it.
	 */
	private static boolean mPowersaving;
	
	/**
	 * Maps process@version keys to their string index in the top-app file; static and shared,
	 * filled from the file by initTopAppFileToMap, extended by addPkgNameToMapFile and cleared by
	 * unregisterReceiver.
	 */
	public static HashMap<String, String> topAppListMap = new HashMap<String, String>();

    /**
     * File path lists split on ';' from config items 8 and 9 in registerReceiver; while null,
     * message 2001 skips that group.
     */
    private String [] PAVFPath  = null;
    private String [] PMICVFPath = null;
    /**
     * Paths from config items 16, 17 and 18 read during battery handling; a null path skips its
     * check.
     */
    private String OVVFPath  = null;
    private String CSVFPath = null;
    private String CRVFPath = null;
    /**
     * Last value read from the matching path. mOV and mCS matter only when equal to their trigger
     * strings; mCR starts at "-1", so a first read of any other value is recorded.
     */
    private String mOV = "";
    private String mCS = "";
    private String mCR = "-1";
    /**
     * Empty until the first battery broadcast sets it; the technology extra is appended to BAT
     * payloads only while this is still empty, and unregisterReceiver does not reset it.
     */
    private String mtechnology = "";
    /**
     * Static cached mobile-data and airplane-mode flags; the mobile observer and the airplane and
     * SIM branches compare against them.
     */
    private static boolean mMobileEnable;
    private static boolean mApmState;
    
    /**
     * Formats scaled values with at most one decimal, e.g. 35.5 stays "35.5" and 40.0 becomes
     * "40".
     */
    private static final DecimalFormat df = new DecimalFormat("#.#");
	
	/**
	 * Created once in the constructor so unregisterReceiver can pass the same objects to the
	 * camera manager.
	 */
	private final TorchCallback mTorchCallback;
	private final AvailabilityCallback mAvailabilityCallback;

	/**
	 * Posted to mHandlerThread only through execRunnable, which cancels any pending copy of the
	 * same Runnable first.
	 */
	private Runnable mWifiUsageRunnable, mDataUsageRunnable, mPAGParoleRunnable, mParoleRunnable;
	/**
	 * Each content observer is built with new Handler() in the constructor, so its onChange runs
	 * on the looper of the constructing thread.
	 */
	private ContentObserver mBMSObserver;
	private ContentObserver mDozeObserver;
	private ContentObserver mDoubleTapObserver;
	private ContentObserver mQxdmObserver;
	private ContentObserver mQxdmBootObserver;
	private ContentObserver mPSObserver;
	private ContentObserver mWiFiScanObserver, mBluetoothScanObserver;
	private ContentObserver mMobileEnableObserver;
	private ContentObserver mMobileEnableObserver1;
	private ContentObserver mMobileEnableObserver2;
	private ContentObserver mMobileEnableObserver3;
	/**
	 * Registered with the activity manager in registerReceiver after mHandlerThread exists,
	 * because its foreground callback posts to that handler.
	 */
	private IProcessObserver mProcessObserver;

	/**
	 * Only builds objects: nothing is registered and mContext is still unset. Each Handler here
	 * uses the no-argument constructor, so the first getInstance call must happen on a thread that
	 * has a Looper, and all those observers and mEventRecordHandler then deliver on that thread.
	 */
	public EventRecord()
	{
		// Both operators point into APP_DIR/files/, the directory that writeEventLog and
		// addPkgNameToMapFile create on demand.
		mFileOpEventLog = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/",
				PwlConst.FILENAME.EVENT_NAME, true);
		
        mFileOpTopAppLog = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/",
                PwlConst.FILENAME.TOPAP_NAME, true);
        
        mBMSValue = "";
        
    	// Scan-always observers pass first = false, so a record is written only when the setting
    	// actually flipped.
    	mWiFiScanObserver = new ContentObserver(new Handler())
    	{
    		@Override
    		public void onChange(boolean selfChange)
    		{
    			saveWifiScan(false);
    		}
    	};
    	
    	mBluetoothScanObserver = new ContentObserver(new Handler())
    	{
    		@Override
    		public void onChange(boolean selfChange)
    		{
    			saveBluetoothScan(false);
    		}
    	};
    	
    	mBMSObserver = new ContentObserver(new Handler())
    	{
    		@Override
    		public void onChange(boolean selfChange)
    		{
                // Throwable is caught so a failure reading the setting never escapes into the
                // looper.
                try {
                    saveBMS(false);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
    		}
    	};
    	
    	mDozeObserver = new ContentObserver(new Handler())
    	{
    		@Override
    		public void onChange(boolean selfChange)
    		{
    	    	// -1 means the setting is absent and is logged as N; otherwise 1 maps to T and any
    	    	// other value to F.
    	    	int value = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.DOZE_ENABLED, -1);
    	    	if (value == -1) {
    				writeEventLog("GL", "N");
    			} else {
    				writeEventLog("GL", value == 1 ? "T" : "F");
    			}
    		}
    	};
    	
    	mDoubleTapObserver = new ContentObserver(new Handler())
    	{
    		@Override
    		public void onChange(boolean selfChange)
    		{
    	    	int value = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.DOUBLE_TAP_TO_WAKE, -1);
    	    	// N is also written when the device does not support double-tap wake, whatever the
    	    	// setting holds.
    	    	boolean doubleTapSupported = supportDoubleTapWake();
    			if (value == -1 || !doubleTapSupported) {
    				writeEventLog("DT", "N");
    			} else {
    				writeEventLog("DT", value == 1 ? "T" : "F");
    			}
    		}
    	};
    	
		mPSObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				// Compared with the cached flag so change notifications with no real change write
				// nothing; on a change the whole PowerSaverState bitmask goes to the power-saving
				// log.
				if (PwlUtils.getBooleanItemFromoDB(mContext, "powersaving_db_main") != mPowersaving) {
					mPowersaving = PwlUtils.getBooleanItemFromoDB(mContext, "powersaving_db_main");
					writePowerSavingLog("P", PowerSaverState());
				}
			}
		};
		
		mQxdmObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				try
				{
					// Blocks the observer's looper thread for QXDM_DELAY (3000 ms) before
					// re-reading; other messages queued on that looper wait meanwhile.
					Thread.sleep(QXDM_DELAY);
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "thread sleep err 1.5s");
				}
				
				boolean state = PwlUtils.isQXDMEnabled(mContext);
				if (state != mQXDMEnabled) {
					mQXDMEnabled = state;
					writePowerSavingLog("P", PowerSaverState());
				}
			}
		};
		
		mQxdmBootObserver =  new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				// Same comparison as mQxdmObserver, without the delay, for the qxdmlog_boot
				// setting.
				boolean state = PwlUtils.isQXDMEnabled(mContext);
				if (state != mQXDMEnabled) {
					mQXDMEnabled = state;
					writePowerSavingLog("P", PowerSaverState());
				}
			}
		};
		
		mMobileEnableObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				// Any non-zero MOBILE_DATA value counts as enabled; only a change from the cached
				// static flag writes M and updates the mask.
				boolean mobileEanble = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.MOBILE_DATA, 0) != 0;
				if (mobileEanble != mMobileEnable)
				{
					mMobileEnable = mobileEanble;
					if (mMobileEnable) {
						writeEventLog("M", "T");
						mMobileState = mMobileState | INT_ON;
						// Type 2 pushes mMobileState to FactorStorage.
						NetworkDataStateRecord(2, mMobileState);
					} else {
						writeEventLog("M", "F"); 
						// Clears only the enabled bit, e.g. 6 (enabled and active) % 4 = 2.
						mMobileState = mMobileState % INT_ON;
						 NetworkDataStateRecord(2, mMobileState);
					}
				}
			}
		};
		
		mMobileEnableObserver1 = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				Log.e(LOG_TAG, "onChange mMobileEnableObserver1");
				// All three slot observers share checkDSimMobileEnable, which writes M on every
				// notification, even when the combined value is unchanged.
				checkDSimMobileEnable();
			}
		};
		
		mMobileEnableObserver2 = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				Log.e(LOG_TAG, "onChange mMobileEnableObserver2");
				checkDSimMobileEnable();
			}
		};
		
		mMobileEnableObserver3 = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				Log.e(LOG_TAG, "onChange mMobileEnableObserver3");
				checkDSimMobileEnable();
			}
		};
		
		// Only the foreground-activity callback does work; the process-died, service and
		// process-started callbacks are empty.
		mProcessObserver = new IProcessObserver.Stub()
		{
            @Override
            public void onForegroundActivitiesChanged(final int pid, final int uid, boolean foregroundActivities)
            {
            	if (PwlConst.DEBUG.DBG)
            	{
            		StringBuilder mString = new StringBuilder("pid: ");
            		mString.append(pid);
            		mString.append(", uid: ");
            		mString.append(uid);
            		mString.append(", foregroundActivities: ");
            		mString.append(foregroundActivities);
            		Log.i(LOG_TAG, mString.toString());
            	}
            	
            	// Only moves into the foreground are recorded; a false flag does nothing.
            	if (foregroundActivities) {
	                try
	                {
	                    // The whole branch is gated on the TopAP logging item; any exception,
	                    // including from the process-name or index lookup, is logged and
	                    // swallowed.
	                    if (GetLoggingItem("TopAP"))
	                    {
		                    // Delay before sampling memory, read from the GetTopAppMemInfoDelay
		                    // logging item.
		                    long delayMillis = PwlUtils.getLoggingItemInt("GetTopAppMemInfoDelay");
		                    
		                    if (PwlConst.DEBUG.DBG){
			                    StringBuilder mDelay = new StringBuilder("delayMillis = ");
			                    mDelay.append(delayMillis);
			                    Log.i(LOG_TAG, mDelay.toString());
		                    }
		                    
		                    // The timestamp is taken now, so the record carries the time of the
		                    // switch even though Pss is sampled after delayMillis.
		                    final long time = DeviceFiles.getTimeLong();
		                    final String processName = PwlUtils.getProcessNameByPID(mContext, pid);
		                    // A null or empty process name skips the record entirely.
		                    if (!TextUtils.isEmpty(processName)) {
		                    	// Resolved synchronously on the callback thread; a new
		                    	// process@version key is appended to the top-app file here, before
		                    	// the delayed post.
		                    	final String index = checkMapValue(processName);
		                    	checkTopStackAppList(processName);
		                        // Runs on EventRecordHT; re-posting is not deduplicated, so each
		                        // foreground change schedules its own sample.
		                        mHandlerThread.postDelayed(new Runnable(){
		        					@Override
		        					public void run(){
		        						// Pss for the pid in kB, read after the delay; the record
		        						// stores Pss/1000, e.g. 154321 kB becomes 154.
		        						int Pss = PwlUtils.getPssByPID(mContext, pid);
		        						
		        		            	if (PwlConst.DEBUG.DBG)
		        		            	{
		        		            		StringBuilder mString = new StringBuilder("pid = ");
		        		            		mString.append(pid);
		        		            		mString.append(",uid = ");
		        		            		mString.append(uid);
		        		            		mString.append(",processName = ");
		        		            		mString.append(processName);
		        		            		mString.append(",Pss = ");
		        		            		mString.append(Pss);
		        		            		mString.append("kB");
		        		            		Log.i(LOG_TAG, mString.toString());
		        		            	}
		        		            	
		        		            	// Builds time,A,index,pss|, e.g. 123456,A,3,154| for a
		        		            	// process whose key holds index 3 and whose Pss is 154321
		        		            	// kB.
		        		            	String mTime         = Long.toString(time);
		        		            	String mTimeTagName  = new StringBuilder(mTime)
		        		            						.append(",").toString();
		        		            	String mState        = new StringBuilder(mTimeTagName)
		        		            						.append("A").toString();
		        		            	String mStateTagName = new StringBuilder(mState)
		        		            						.append(",").toString();
		        		            	String mIndexTagName = new StringBuilder(mStateTagName)
		        		            						.append(index).toString();
		        		            	String mFalge        = new StringBuilder(mIndexTagName)
		        		            						.append(",").toString();
		        		            	String mPss          = new StringBuilder(mFalge)
		        		            						.append(String.valueOf((Pss/1000))).toString();
		        		            	String mSpace        = new StringBuilder(mPss)
		        		            						.append("|").toString();
		        		            	writeEventLog(mSpace);
		        					}
		        		    	}, delayMillis);
		                    }
	                    }
	                } catch(Exception e) {
	                    Log.e(LOG_TAG, "Can't get running App process info", e);
	                }
            	}
            }
            
            @Override
            public void onProcessDied(int pid, int uid){}
            
            @Override
            public void onForegroundServicesChanged(int pid, int uid, int serviceTypes){}

            @Override
            public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName){}
		};

		// Any message other than 2001 goes straight to Handler's default handling.
		mEventRecordHandler = new Handler()
        {
			@Override
            public void handleMessage(Message msg)
            {
				// 2001: record sensor temperature
				if(msg.what == 2001)
				{
					// Each group joins the processed value of every readable file with commas,
					// e.g. files reading 35000 and 800 give "35,800". Files that read as null are
					// skipped, and a group with no readable file writes nothing.
					String PAOutputValue = null;
					String PMICOutputValue = null;
					
					if (PAVFPath != null) {
						for (int i = 0; i < PAVFPath.length; i++) {
							String mValue = DeviceFiles.getStringValueByFile(PAVFPath[i]);
							if (mValue != null) {
								// ProcessValue throws NumberFormatException for text that is not a
								// plain integer, and nothing here catches it.
								mValue = ProcessValue(mValue);
								if (PAOutputValue!= null) {
									PAOutputValue+=",";
									PAOutputValue+=mValue;
								} else {
									PAOutputValue=mValue;
								}
							}
						}
					}
					
					if (PMICVFPath != null) {
						for (int i = 0; i < PMICVFPath.length; i++) {
							String mValue = DeviceFiles.getStringValueByFile(PMICVFPath[i]);
							if (mValue != null) {
								mValue = ProcessValue(mValue);
								if (PMICOutputValue!= null) {
									PMICOutputValue+=",";
									PMICOutputValue+=mValue;
								} else {
									PMICOutputValue=mValue;
								}
							}
						}
					}
					
					if (PwlConst.DEBUG.DBG)
					{
						StringBuilder mString = new StringBuilder("EventRecord mEventRecordHandler() Receive NOTIFY_RECORD_SENSOR_TEMP, PAOutputValue = ");
						mString.append(PAOutputValue);
						mString.append(" PMICOutputValue = ");
						mString.append(PMICOutputValue);
						Log.i(LOG_TAG, mString.toString());
					}
					
					if (PAOutputValue!=null) {
						writeEventLog("PA", PAOutputValue);
					}
					
					if (PMICOutputValue!=null)
					{
						writeEventLog("PMIC", PMICOutputValue);
					}
				}

				super.handleMessage(msg);
            }	
        };
		
        // Both usage runnables log and swallow exceptions, so a failure does not end the
        // EventRecordHT thread.
        mWifiUsageRunnable = new Runnable() {
    		@Override
    		public void run() {
                try{
                    writeWifiUsage(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
    		}
    	};
        
        mDataUsageRunnable = new Runnable() {
    		@Override
    		public void run() {
                try{
                    writeDataUsage(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
    		}
    	};
        
        // Runs on EventRecordHT after an idle-mode broadcast and decides whether to record the
        // parole state now.
        mPAGParoleRunnable = new Runnable()
        {
			@Override
			public void run()
			{
				try
				{
					// Doze states are read fresh each time rather than taken from the broadcast.
					DozeStatus status = new DozeStatus();
					int state = status.getDeepDozeStatus();
					int lightState = status.getLightDozeStatus();
					boolean screenOn = PwlUtils.isScreenOn(mContext);
					
					// Record the parole state for deep doze state 5, or light doze state 0 with the screen on
					if (state == 5 ||
						(lightState == 0 && screenOn)) {
						// Posted with no delay through execRunnable, which cancels any parole
						// write still pending.
						execRunnable(mParoleRunnable, 0);
					}

					if(PwlConst.DEBUG.DBG)
					{
						StringBuilder mString = new StringBuilder("Deep Doze is ");
						mString.append(status.stateToString(state));
						mString.append(", ");
						mString.append("Light Doze is ");
						mString.append(status.lightStateToString(lightState));
						mString.append(", ");
						mString.append("screen on = ");
						mString.append(screenOn);
						Log.i(LOG_TAG, mString.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        };

        mParoleRunnable = new Runnable()
        {
			@Override
			public void run()
			{
				try
				{
					// Queries AlarmRecord's static parole flag and writes PAG as T or F.
					boolean paroled = AlarmRecord.isParole();

					writeEventLog("PAG", paroled ? "T" : "F");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        };
        
		// Tracks torch state for camera "0"; the flag marking that an on record was written lives
		// in SharedPreferences, so it persists across process restarts.
		mTorchCallback = new TorchCallback()
		{
			@Override
			public void onTorchModeChanged(String cameraId, boolean enabled)
			{
				StringBuilder mString = new StringBuilder("onTorchModeChanged, cameraId = ");
				mString.append(cameraId);
				mString.append(", enabled = ");
				mString.append(enabled);
				Log.i(LOG_TAG, mString.toString());

				// Only camera id "0" is tracked; other ids are logged and ignored.
				if (cameraId.equals("0"))
				{
					if (enabled)
					{
						Log.i(LOG_TAG, "Flashlight ON");
						if (mContext != null)
						{
							// is_torch_on is committed synchronously so the matching off report
							// can see it.
							writeEventLog("FL", "T");
							mContext.getSharedPreferences("POWER_LOG_PREFERENCE",
									Context.MODE_PRIVATE).edit()
									.putBoolean("is_torch_on", true)
									.commit();
						}
					}
					else
					{
						if (mContext != null)
						{
							SharedPreferences pref = mContext.getSharedPreferences("POWER_LOG_PREFERENCE",
									Context.MODE_PRIVATE);
							// An off report writes FL F only after an on record was stored, so an
							// off report with no preceding on writes nothing.
							if (pref.getBoolean("is_torch_on", false))
							{
								Log.i(LOG_TAG, "Flashlight OFF");
								writeEventLog("FL", "F");
								SharedPreferences.Editor editor = mContext.getSharedPreferences("POWER_LOG_PREFERENCE",
										Context.MODE_PRIVATE).edit();
								editor.putBoolean("is_torch_on", false).commit();
							}
						}
					}
				}
			}

			@Override
			public void onTorchModeUnavailable(String id)
			{
			}
		};

		mAvailabilityCallback = new AvailabilityCallback()
		{
			@Override
			public void onCameraAvailable(String id)
			{
				super.onCameraAvailable(id);
				StringBuilder mString = new StringBuilder("onCameraAvailable, cameraId = ");
				mString.append(id);
				Log.i(LOG_TAG, mString.toString());

				if (mContext != null)
				{
					// Uses is_flashlight_on, a key separate from the torch callback's is_torch_on,
					// so the two sources pair their own on and off records.
					boolean isFlashlightOn = mContext.getSharedPreferences("POWER_LOG_PREFERENCE",
							Context.MODE_PRIVATE).getBoolean("is_flashlight_on", false);
					// Check previous state
					if (id.equals("0") && isFlashlightOn)
					{
						Log.i(LOG_TAG, "Flashlight OFF 2");
						writeEventLog("FL", "F");
						SharedPreferences.Editor editor = mContext.getSharedPreferences("POWER_LOG_PREFERENCE",
								Context.MODE_PRIVATE).edit();
						editor.putBoolean("is_flashlight_on", false).commit();
					}
				}
			}

			@Override
			public void onCameraUnavailable(String id)
			{
				super.onCameraUnavailable(id);
				StringBuilder mString = new StringBuilder("onCameraUnavailable, cameraId = ");
				mString.append(id);
				Log.i(LOG_TAG, mString.toString());
				
				// Camera "0" becoming unavailable is recorded as FL T and flagged, so its next
				// availability writes FL F.
				if (id.equals("0"))
				{
					Log.i(LOG_TAG, "Flashlight ON 2");

					if (mContext != null)
					{
						writeEventLog("FL", "T");
						mContext.getSharedPreferences("POWER_LOG_PREFERENCE",
								Context.MODE_PRIVATE).edit()
								.putBoolean("is_flashlight_on", true)
								.commit();
					}
				}
			}
		};
	}
	
	/**
	 * Formats one record as time,tag,value| from DeviceFiles.getTimeLong(); e.g. tag W and value T
	 * at time 123456 give "123456,W,T|", and the trailing | separates records in the file.
	 */
	private String EventRecordString(String tag, String value)
	{
		String mTime = Long.toString(DeviceFiles.getTimeLong());
		String mTimeTagName = new StringBuilder(mTime).append(",").toString();
		String mStateTagName = new StringBuilder(mTimeTagName).append(tag).toString();
		String mFalge = new StringBuilder(mStateTagName).append(",").toString();
		String mValue = new StringBuilder(mFalge).append(value).toString();
		String mSpace = new StringBuilder(mValue).append("|").toString();
		
		return mSpace;
	}
	
	/**
	 * True only when ItemloggingManager reports exactly 1 for the item; any other value counts as
	 * off.
	 */
	private boolean GetLoggingItem(String item)
	{
		int value = ItemloggingManager.getInstance().GetLoggingItemState(item);
		if (PwlConst.DEBUG.DBG) {
			Log.i(LOG_TAG, new StringBuilder("GetLoggingItem value:").append(value).toString());
		}
		if (value == 1){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Pushes the bitmask for type 1 (Wi-Fi), 2 (mobile) or 3 (call) to FactorStorage; other types
	 * do nothing. Callers pass the field itself as value, so the stored mask equals the field as
	 * the caller left it; type 1 stores mWlanState directly.
	 */
	private void NetworkDataStateRecord(int type ,int value) {
		if (PwlConst.DEBUG.DBG){
			StringBuilder mString = new StringBuilder("NetworkDataStateRecord: ");
			mString.append(type);
			mString.append(" => ");
			mString.append(value);
			Log.i(LOG_TAG, mString.toString());
		}
		switch (type) {
		case 1:
			FactorStorage.getInstance().setStateWlan(mWlanState);
			break;
		case 2:
			mMobileState |= value;
			FactorStorage.getInstance().setStateMobile(mMobileState);
			break;
		case 3:
			mCallState |= value;
			FactorStorage.getInstance().setStateCall(mCallState);
			break;
		}
	}
	
	/**
	 * Parses the text as an int; values above 1000 are divided by 1000 and formatted with df, e.g.
	 * "35500" becomes "35.5" and "40000" becomes "40", while 1000 or less is returned unchanged.
	 * Text that is not a plain integer throws NumberFormatException.
	 */
	private String ProcessValue(String mValue)
	{
			int valueInt    = Integer.parseInt(mValue);
			
			if (valueInt > 1000)
			{
				mValue = df.format((double) valueInt / 1000);
			}
			
		return mValue;
	}
	
	/**
	 * Rebuilds the broadcast registration from the current logging items. The old receiver is
	 * unregistered first, with errors ignored, so re-running from the LOGGINGITEMCHANGED broadcast
	 * does not leave two receivers delivering. Actions tied to an item are added only when that
	 * item is on; the rest are always registered.
	 */
	private void RegisterReceiver()
	{
		try {
			if (mEventReceiver != null) {
				try {
					mContext.unregisterReceiver(mEventReceiver);
				}catch (Exception e){}
			}

			mEventReceiver = new EventReceiver();
			IntentFilter filter = new IntentFilter();
			// EventReceiver re-checks these items when a broadcast arrives, so an item switched
			// off before re-registration is ignored even while its action is still in the filter.
			if (GetLoggingItem("WifiState"))
			{
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			}
			
			if (GetLoggingItem("BTState"))
			{
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
			}
			
			if (GetLoggingItem("GPSState"))
			{
                filter.addAction(LocationManager.MODE_CHANGED_ACTION);
			}
			
			if (GetLoggingItem("SoftApState"))
			{
                filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
			}
			
			if (GetLoggingItem("VoiceCallState"))
			{
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			}
			
			if (GetLoggingItem("NFCState"))
			{
                filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
			}
			
			if (GetLoggingItem("ScreenState"))
			{
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
			}
			
			// From here on, actions are registered regardless of logging items.
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction("fihtdc.intent.action.powerlog.C2DM_ACCOUNT_MISSING");
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            
            filter.addAction("fihtdc.intent.action.powerlog.LOGGINGITEMCHANGED");
            filter.addAction("com.fihtdc.sendmylocation.sos");
            filter.addAction("com.fihtdc.WatchAppSet.notification.alarm.action");
            filter.addAction("BROADCAST_TO_UPDATE_MESSAGEHISTORY");
            filter.addAction("com.fihtdc.location.getlocation");
            filter.addAction("com.fihtdc.wellness.update");
            filter.addAction("com.ralneza.core.update");
            filter.addAction("com.ralneza.receive.sms");
            filter.addAction("com.ralneza.receive.mms");
            filter.addAction("com.ralneza.send.sms");
            filter.addAction("com.ralneza.send.mms");
			filter.addAction("android.app.action.GLANCE_ENABLED");
			filter.addAction("android.app.action.GLANCE_DISABLED");
			filter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
			filter.addAction("android.location.GPS_ENABLED_CHANGE");
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // Both BAM actions are registered only when the powersaving package is installed.
            if (PwlUtils.isPackageExist(mContext, "com.ralneza.powersaving.g3")) {
            	filter.addAction("com.ralneza.action.powersaving.ACTION_BAM_NOTIFICATION_EVENT");
            }
            if (PwlUtils.isPackageExist(mContext, "com.ralneza.powersaving.g3")) {
            	filter.addAction("com.ralneza.action.powersaving.ACTION_BAM_STATUS");
            }
            filter.addAction("com.ralneza.action.paroled.changed");
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            filter.addAction(PowerManager.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);
            filter.addAction("android.bluetooth.pan.profile.action.CONNECTION_STATE_CHANGED");
            
            mContext.registerReceiver(mEventReceiver, filter);
		} catch (Exception e) {
			Log.e(LOG_TAG, "RegisterReceiver exception");
			e.printStackTrace();
		}
	}
	
	private String TopAppRecordString(String index, String processName)
	{
		String mInexTagName = new StringBuilder(index).append(",").toString();
		String mName = new StringBuilder(mInexTagName).append(processName).toString();
		String mSpace = new StringBuilder(mName).append("|").toString();
		
		return mSpace;
	}

	/**
	 * Assigns the next index to a new process key and appends it to the top-app file. The index is
	 * the map size before insertion, so entries are numbered 0, 1, 2 in order of first sight; e.g.
	 * with three keys already mapped the new key gets "3". Returns null when the operator or map
	 * is null or on any exception; finishWriteFile runs whenever the try block was entered.
	 */
	private String addPkgNameToMapFile(String processName)
	{
        File file;
        File dir;
        String index = null;

        if ((mFileOpTopAppLog == null) || (topAppListMap == null)) {
            Log.e(LOG_TAG, "mFileOpTopAppLog or topAppListMap is null");
            return null;
        }

        try {
            file = new File(new StringBuilder(PwlConst.PATHNAME.APP_DIR + "files/").append(PwlConst.FILENAME.TOPAP_NAME).toString());
            dir = new File(PwlConst.PATHNAME.APP_DIR + "files/");
            if (!dir.exists()) {
                Log.d(LOG_TAG, new StringBuilder("addPkgNameToMapFile No ").append(PwlConst.PATHNAME.APP_DIR + "files/").toString());
                dir.mkdir();
            }

            if (!file.exists()) {
                Log.d(LOG_TAG, new StringBuilder("addPkgNameToMapFile No ").append(PwlConst.FILENAME.TOPAP_NAME).toString());
                file.createNewFile();
            }

            // if HashMap is empty, add first packagename forcely(index = 0)
            if (topAppListMap.isEmpty()) {             
                index = "0";
                topAppListMap.put(processName, index);
                mFileOpTopAppLog.writeFile(TopAppRecordString(index, processName));
                mFileOpTopAppLog.flushWriteBuffer();
            } else if (topAppListMap.size() >= 0) {   // start from index = 0
                index = String.valueOf(topAppListMap.size());
                topAppListMap.put(processName, index);
                mFileOpTopAppLog.writeFile(TopAppRecordString(index, processName));
                mFileOpTopAppLog.flushWriteBuffer();
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "addPkgNameToMapFile exception");
            e.printStackTrace();
            return null;
        } finally {
            mFileOpTopAppLog.finishWriteFile();
        }

        if (PwlConst.DEBUG.DBG) {
            for (Map.Entry iter : topAppListMap.entrySet()) {
                if (PwlConst.DEBUG.DBG) {
                    Log.i(LOG_TAG, new StringBuilder("addPkgNameToMapFile : ")
                            .append(iter.getKey()).append("=>")
                            .append(iter.getValue()).toString());
                }
            }
        }

        if (PwlConst.DEBUG.DBG) {
            Log.i(LOG_TAG, new StringBuilder("addPkgNameToMapFile value:").append(index).toString());
        }
		
		return index;
	}
    
    /**
     * Builds the comma-separated BAT payload from a battery broadcast and, as side effects, writes
     * OV, CS, CR, O, AC or UC records and updates FactorStorage. Fields are status, voltage,
     * current, level, temperature, plugged, health, two charging-source values and an always-empty
     * tenth field, then technology while mtechnology is empty. A field is left empty when its item
     * is off or, for status, voltage, plugged and health, when unchanged.
     */
    private String batteryRecord(Intent intent)
    {
		String mbatteryRecord ="";

		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Integer division happens first: e.g. 4350 / 100 = 43, then 43 / 10.0 = 4.3, so the
        // result has one decimal; the default 1 gives 0.0.
        double voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 1) / 100 / 10.0;
        // Read from a plain "current" extra, defaulting to 1 when absent.
        int current = intent.getIntExtra("current", 1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // Tenths of a degree to degrees, e.g. 325 becomes 32.5.
        float temperature = (float)intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10.0f;
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        boolean chargingItem = GetLoggingItem("Charging");
        boolean voltageItem = GetLoggingItem("Voltage");
        boolean batteryCurrentItem = GetLoggingItem("BatteryCurrent");
        boolean batteryLifeItem = GetLoggingItem("BatteryLife");
        boolean batteryTempItem = GetLoggingItem("Batterytemp");
        boolean pluggedItem = GetLoggingItem("Plugged");
        boolean batteryHealthItem = GetLoggingItem("BatteryHealth");
        boolean isChargingRecordOn = GetLoggingItem("PwrChargingRec");
        
        String mChargingSourceValue = null;
        String mChargingSource2Value = null;

		// The OV and CS checks run only while charging and are edge-triggered: 1 is written when
		// the file first reads the trigger string, 0 when it changes away from it, and nothing
		// while it stays the same.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING)
		{
			if (OVVFPath != null)
			{
				String mValue = DeviceFiles.getStringValueByFile(OVVFPath);
				if (PwlConst.DEBUG.DBG) {
					StringBuilder mString = new StringBuilder("OVVFPath mValue is");
					mString.append(mValue);
					Log.i(LOG_TAG, mString.toString());
				}
				if (mValue != null && mValue.equals("Over voltage") && !mValue.equals(mOV))
				{
					if (PwlConst.DEBUG.DBG) {
						Log.i(LOG_TAG, "OVER_VOLTAGE set to 1");
					}
					writeEventLog("OV","1");
					mOV = mValue;
				}
				else if (mValue != null && (!mValue.equals("Over voltage")) && mOV.equals("Over voltage"))
				{
					if (PwlConst.DEBUG.DBG) {
						Log.i(LOG_TAG, "OVER_VOLTAGE set to 0");
					}
					writeEventLog("OV","0");
					mOV = mValue;
				}
			}

			if (CSVFPath != null) {
				
				String mValue = DeviceFiles.getStringValueByFile(CSVFPath);
				if (PwlConst.DEBUG.DBG) {
					StringBuilder mString = new StringBuilder("CSVFPath mValue is");
					mString.append(mValue);
					Log.i(LOG_TAG, mString.toString());
				}
				if (mValue != null && mValue.equals("Unspecified failure") && !mValue.equals(mCS))
				{
					if (PwlConst.DEBUG.DBG) {
						Log.i(LOG_TAG, "WEAK_CHARGER set to 1");
					}
					writeEventLog("CS","1");
					mCS = mValue;		
				}	
				else if (mValue != null && (!mValue.equals("Unspecified failure")) && mCS.equals("Unspecified failure"))
				{
					if (PwlConst.DEBUG.DBG) {
						Log.i(LOG_TAG, "WEAK_CHARGER set to 0");
					}
					writeEventLog("CS","0");	
					mCS = mValue;		
				}
			}				
		}
		
		// On discharge any latched OV or CS condition is closed with a 0 record and the cached
		// value cleared, without re-reading the files.
		if (status == BatteryManager.BATTERY_STATUS_DISCHARGING){
			if (PwlConst.DEBUG.DBG)
				Log.i(LOG_TAG, " BATTERY_STATUS_DISCHARGING");

			if (mOV.equals("Over voltage")) {
				writeEventLog("OV","0");	
				mOV = "";
			}
			
			if (mCS.equals("Unspecified failure")) {	
				writeEventLog("CS","0");	
				mCS = "";		
			}			
		}
				
		// The CR file is read on every battery broadcast regardless of status; any new value is
		// written verbatim and cached.
		if (CRVFPath != null) {			
			String mValue = DeviceFiles.getStringValueByFile(CRVFPath);	
			if(mValue != null && !mValue.equals(mCR)) {
				StringBuilder mString = new StringBuilder("CRVFPath mValue is ");
				mString.append(mValue);
				mString.append(" from ");
				mString.append(mCR);
				Log.i(LOG_TAG, mString.toString());
						
				writeEventLog("CR",mValue);
				mCR = mValue;	
			}
		}	
	
		// Plugged enters the payload only when its item is on and the value differs from mPlugOld;
		// this must be computed before mPlugOld is updated below.
		pluggedItem = pluggedItem && !(mPlugOld == plugged); // turn off if plugged item not changed
		// The != test already covers -1, so this block runs on the first broadcast and on each
		// plug change.
		if((mPlugOld == -1) || (mPlugOld!=plugged))
        {        	                	
            if (plugged != 0 && !isChargingRecordOn)
            {
            	// Charging item is not set correctly, set control file
            	Log.d(LOG_TAG, "setItemOnCharging");
            	PwlUtils.setItemOnCharging(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
            }
        	
            mPlugOld = plugged;
            
            try {
            	// The charging-source files from config items 5 and 6 are read only on a plug
            	// change; otherwise both stay null and their fields stay empty. Read errors are
            	// ignored.
            	mChargingSourceValue = DeviceFiles.getStringValueByFile(ProjectConfigManager.getInstance().GetItemValueByConfigList(5));
            }catch(Exception e){}
            
            try {
            	mChargingSource2Value = DeviceFiles.getStringValueByFile(ProjectConfigManager.getInstance().GetItemValueByConfigList(6));
            }catch(Exception e){}
            
            // AC and USB plugs schedule a delayed read tagged AC or UC; other plug values write
            // nothing here.
            switch (plugged) {
	            case BatteryManager.BATTERY_PLUGGED_AC :
    				writeChargingCurrent("AC");
	            	break;
	            case BatteryManager.BATTERY_PLUGGED_USB :
    				writeChargingCurrent("UC");
	            	break;
	            case 0:
	            	if (PwlConst.DEBUG.DBG)
	            		Log.i(LOG_TAG, "No charging mode");
	            	break;
	            default:
	            	break;
            }
		}

		// Read on every broadcast; a value that does not parse as an integer is logged and
		// ignored. Only 0 (O F) and 1 (O T) write records, but any new integer still becomes the
		// cached value.
		String mOtgPath = DeviceFiles.getStringValueByFile(ProjectConfigManager.getInstance().GetItemValueByConfigList(22));
        if (mOtgPath != null)
        {
            try
            {
            	int otgNow = Integer.valueOf(mOtgPath);
        		if (mOtgStatusOld != otgNow)
        		{
        			if (otgNow == 0)
        				writeEventLog("O", "F");
        			else if (otgNow == 1)
        				writeEventLog("O", "T");

        			mOtgStatusOld = otgNow;
        		}
            } catch (Exception e) {
            	Log.e(LOG_TAG, "OTG status event record exception");
            	e.printStackTrace();
            }
        }

        // Temperature always goes to FactorStorage; level and plug status only when the PwrRTCal
        // item is on.
        FactorStorage.getInstance().setBatteryTemperature(temperature);
        if (GetLoggingItem("PwrRTCal")) {
	        FactorStorage.getInstance().setBatteryPercentage(level);
	        FactorStorage.getInstance().setBatteryPluggedStatus(plugged);
        }
 
        String mStatusTagValue = "";
        if (chargingItem)
        {
	        if (status != mStatusOld)
	        {
	        	mStatusTagValue = Integer.toString(status);
	        	mStatusOld = status;
	        }
        }
        
		// From here each field is followed by a comma whether or not it has content, so field
		// positions stay fixed for the reader of the log.
		String mStatusTagfalge = new StringBuilder(mStatusTagValue).append(",").toString();
		String mVoltageTagValue = mStatusTagfalge;
		if (voltageItem)
		{
			if (voltage != mVoltageOld)
	        {
				mVoltageTagValue = new StringBuilder(mStatusTagfalge).append(voltage).toString();
	        	mVoltageOld = voltage;
	        }
		}
		
		String mVoltageTagfalge = new StringBuilder(mVoltageTagValue).append(",").toString();
        String mCurrentTagValue = mVoltageTagfalge;
        if (batteryCurrentItem) {	
        	mCurrentTagValue = new StringBuilder(mVoltageTagfalge).append(current).toString();
    	}
        
        String mCurrenTagfalge = new StringBuilder(mCurrentTagValue).append(",").toString();
        String mBatteryLifeTagValue = mCurrenTagfalge;
        if (batteryLifeItem) {
        	mBatteryLifeTagValue = new StringBuilder(mCurrenTagfalge).append(level).toString();
        }
		
        String mBatteryLifeTagfalge = new StringBuilder(mBatteryLifeTagValue).append(",").toString();
		String mBatteryTempTagValue = mBatteryLifeTagfalge;
		// Temperature is forced into the payload when above 60.0 or below 0.0, even with its item
		// off.
		if (batteryTempItem || (temperature > 60.0) || (temperature < 0.0))
		{
			mBatteryTempTagValue = new StringBuilder(mBatteryLifeTagfalge).append(temperature).toString();
		}
		
		String mBatteryTempTagfalge = new StringBuilder(mBatteryTempTagValue).append(",").toString();
		String mPluggedTagValue = mBatteryTempTagfalge;
		if (pluggedItem)
		{
			mPluggedTagValue = new StringBuilder(mBatteryTempTagfalge).append(plugged).toString();
		}
		
		String mPluggedTagfalge = new StringBuilder(mPluggedTagValue).append(",").toString();
		String mHealthTagValue = mPluggedTagfalge;
        if (batteryHealthItem)
        {
        	if (health != mHealthOld)
        	{
        		mHealthTagValue = new StringBuilder(mPluggedTagfalge).append(health).toString();
				mHealthOld = health;
        	}
        }
        
        String mChargingSourceTagfalge = new StringBuilder(mHealthTagValue).append(",").toString();
        String mChargingSourceTag = mChargingSourceTagfalge;
        if (mChargingSourceValue != null)
        {
        	mChargingSourceTag = new StringBuilder(mChargingSourceTagfalge).append(mChargingSourceValue).toString();
        }
        
        String mChargingSource2Tagfalge = new StringBuilder(mChargingSourceTag).append(",").toString();
        String mChargingSource2Tag = mChargingSource2Tagfalge;
        if (mChargingSource2Value != null)
        {
        	mChargingSource2Tag = new StringBuilder(mChargingSource2Tagfalge).append(mChargingSource2Value).toString();
        }
        
        String mChargingSource2Tagfalge2 = new StringBuilder(mChargingSource2Tag).append(",").toString();
        // The tenth field is always empty; with every field empty the payload is exactly ten
        // commas.
        mbatteryRecord = new StringBuilder(mChargingSource2Tagfalge2).append(",").toString();

        // Technology is appended only while mtechnology is still empty.
        if (mtechnology.equals(""))
        {
        	Bundle mBundle = intent.getExtras();
	        mtechnology = mBundle.getString("technology");
	        String mTagName = new StringBuilder(mbatteryRecord).append(mtechnology).toString();
	        mbatteryRecord = mTagName;
        }
        
        // Ten commas means nothing to report; the empty string makes the caller skip the write.
        if (mbatteryRecord.equals(",,,,,,,,,,")) {
        	mbatteryRecord = "";
        }
		
		if (PwlConst.DEBUG.DBG)
		{
			StringBuilder mString = new StringBuilder("mbatteryRecord = ");
			mString.append(mbatteryRecord);
			Log.i(LOG_TAG, mString.toString());
		}
		
        return mbatteryRecord;
    }
    
    /**
     * Loads index,name| entries from the top-app file into topAppListMap so indexes from earlier
     * runs are reused and new ones continue from the map size. A missing directory or file is
     * created and the map left as it was; a null or empty read also leaves it unchanged. Each
     * token is split on ',' into index and name; any exception stops the load and is logged.
     */
    private void initTopAppFileToMap()
    {
        String readLine = null;

        if(mFileOpTopAppLog == null){
            Log.e(LOG_TAG, "initTopAppFileToMap mFileOpTopAppLog is null");
            return;
        }
        try {
            File topappFile = new File(new StringBuilder(PwlConst.PATHNAME.APP_DIR + "files/")
                    .append(PwlConst.FILENAME.TOPAP_NAME).toString());
            File appFile = new File (PwlConst.PATHNAME.APP_DIR + "files/");
            if (!appFile.exists()) {
                Log.d(LOG_TAG, new StringBuilder("initTopAppFileToMap No ")
                        .append(PwlConst.PATHNAME.APP_DIR + "files/").toString());
                appFile.mkdir();
                return;
            }
            if(!topappFile.exists()){
                Log.d(LOG_TAG, new StringBuilder("initTopAppFileToMap No ")
                        .append(PwlConst.FILENAME.TOPAP_NAME).toString());
                topappFile.createNewFile();
                return;
            }
            readLine = mFileOpTopAppLog.readFile();
            if (PwlConst.DEBUG.DBG) {
                Log.i(LOG_TAG,new StringBuilder("initTopAppFileToMap readLine = ")
                            .append(readLine).toString());
            }
            if (readLine == null || readLine == "") {
            	if (PwlConst.DEBUG.DBG)
            		Log.d(LOG_TAG, "initTopAppFileToMap readLine is null");
            } else {
            	StringTokenizer itemToken = new StringTokenizer(readLine, "|");
            	String indexStr, nameStr;
            	while(itemToken.hasMoreTokens()) {
            		String contentStr = itemToken.nextToken();
            		String[] content = contentStr.split(",");
            		indexStr = content[0];
            		nameStr = content[1];
            		topAppListMap.put(nameStr, indexStr);
            	}
            }
            mFileOpTopAppLog.finishReadFile();
        } catch (Exception e) {
        	Log.e(LOG_TAG, "initTopAppFileToMap readFile exception");
            e.printStackTrace();
            return;
        }

        if (PwlConst.DEBUG.DBG) {
            for (Map.Entry iter : topAppListMap.entrySet()) {
                if (PwlConst.DEBUG.DBG) {
                    Log.i(LOG_TAG, new StringBuilder("initTopAppFileToMap : ")
                            .append(iter.getKey()).append("=>")
                            .append(iter.getValue()).toString());
                }
            }
        }
    }
    
    /**
     * ORs mobile_data1 to mobile_data3 into mMobileEnable, e.g. 0, 1, 0 gives true, writes M T and
     * sets the enabled bit; all zero writes M F and clears the bit with % INT_ON. It writes on
     * every call without comparing to the previous value.
     */
    private void checkDSimMobileEnable()
    {		
		boolean isSim1MobileEnable = Settings.Global.getInt(mContext.getContentResolver(), "mobile_data1", 0) != 0 ? true : false;
		mMobileEnable = isSim1MobileEnable;
		
		boolean isSim2MobileEnable = Settings.Global.getInt(mContext.getContentResolver(), "mobile_data2", 0) != 0 ? true : false;
		
		boolean isSim3MobileEnable = Settings.Global.getInt(mContext.getContentResolver(), "mobile_data3", 0) != 0 ? true : false;
		mMobileEnable =  mMobileEnable | isSim2MobileEnable | isSim3MobileEnable;
		
		if (mMobileEnable) {
			writeEventLog("M", "T");
			mMobileState = mMobileState | INT_ON;
			NetworkDataStateRecord(2, mMobileState);
		} else {
			writeEventLog("M", "F"); 
			mMobileState = mMobileState % INT_ON;
			NetworkDataStateRecord(2, mMobileState);
		}
    }   
    
	/**
	 * Builds the key processName@versionName and returns its index, adding it through
	 * addPkgNameToMapFile when absent; returns null if that addition fails. A null version is
	 * appended as the text "null".
	 */
	private String checkMapValue(String processName) {
		String versionName = PwlUtils.getVersionByPkg(mContext, processName);
		String index = new StringBuilder(processName).append("@").append(versionName).toString();
		
        if (PwlConst.DEBUG.DBG) {
        	Log.i(LOG_TAG, new StringBuilder("checkMapValue index:").append(index).toString());
        }
		
		String value = null;
		if (getMapValueByIndex(index).equals("")) {
			value = addPkgNameToMapFile(index);
		} else {
			value = getMapValueByIndex(index);
		}

        if (PwlConst.DEBUG.DBG) {
        	Log.i(LOG_TAG, new StringBuilder("checkMapValue value:").append(value).toString());
        }
		
		return value;
	}
	
	/**
	 * Hands the raw process name, without version, to FactorStorage.
	 */
	private void checkTopStackAppList(String processName) {
		FactorStorage.getInstance().setTopStackApp(processName);
	}

	/**
	 * Maps a connectivity type to its record tag. For mobile and Wi-Fi it also clears state bits,
	 * since callers use it when that type stops being active: mobile loses INT_ACTIVE, Wi-Fi loses
	 * INT_ACTIVE and INT_WEAK, e.g. mWlanState 7 becomes 5 and then 4. Unlisted types, including
	 * -1, return "".
	 */
	private String connectivityGetNamebyType(int type)
    {
        String mDateName = "";
        switch(type)
        {
        case ConnectivityManager.TYPE_MOBILE:
        	mDateName = "M";
        	if ((mMobileState & INT_ACTIVE) == INT_ACTIVE)
        	{
        		mMobileState = mMobileState ^ INT_ACTIVE;
        	    NetworkDataStateRecord(2, mMobileState);
        	}
            break;
        case ConnectivityManager.TYPE_WIFI:
        	mDateName = "W";
            if ((mWlanState & INT_ACTIVE) == INT_ACTIVE)
            {
            	mWlanState = mWlanState ^ INT_ACTIVE;
        	    NetworkDataStateRecord(1, mWlanState);
            }
            if ((mWlanState & INT_WEAK) == INT_WEAK)
            {
            	mWlanState = mWlanState ^ INT_WEAK;
        	    NetworkDataStateRecord(1, mWlanState);
            }
            break;
        case ConnectivityManager.TYPE_MOBILE_MMS:
            mDateName = "MMS";
            break;
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        	mDateName = "MS";
        	break;
        case ConnectivityManager.TYPE_MOBILE_DUN:
        	mDateName = "MD";
        	break;
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
        	mDateName = "MH";
        	break;
        case ConnectivityManager.TYPE_WIMAX:
        	mDateName = "WX";
        	break;
        case ConnectivityManager.TYPE_BLUETOOTH:
        	mDateName = "BTH";
        	break;
        case ConnectivityManager.TYPE_DUMMY:
        	mDateName = "D";
        	break;
        case ConnectivityManager.TYPE_ETHERNET:
        	mDateName = "E";
        	break;
        default:
        	break;
        }
        return mDateName;
    }
    
	/**
	 * Cancels any pending post of the same Runnable before re-posting, so repeated triggers within
	 * the delay collapse into one run, timed from the last trigger. Does nothing until
	 * registerReceiver has created mHandlerThread.
	 */
	private void execRunnable(Runnable r, long delay)
    {
        if (mHandlerThread != null)
        {
        	mHandlerThread.removeCallbacks(r);
        	mHandlerThread.postDelayed(r, delay);
        }
    }
    
    /**
     * Creates the instance on first call without locking; the constructor's Looper requirement
     * applies to this first call.
     */
    public static EventRecord getInstance()
	{
		if (mEventRecordInstance == null)
		{
			mEventRecordInstance = new EventRecord();
		}
		return mEventRecordInstance;
	}

	/**
	 * Returns the index stored for the key, or "" when absent, which checkMapValue tests with
	 * equals("").
	 */
	private String getMapValueByIndex(String index) {
		String value = (null == topAppListMap.get(index)) ? "" : topAppListMap.get(index);

        if (PwlConst.DEBUG.DBG) {
        	StringBuilder mString = new StringBuilder("getMapValueByIndex value is ");
			mString.append(value);
			Log.i(LOG_TAG, mString.toString());
		}
		
		return value;
	}

	/**
	 * Writes BMS when the setting differs from mBMSValue or when first is true: empty or missing
	 * gives N, "true" gives T, anything else F.
	 */
	private void saveBMS(boolean first) {
    	String bmsValue = Settings.Global.getString(mContext.getContentResolver(), "original_bms_settings");
    	
    	if (bmsValue == null) bmsValue = "";
        if (!mBMSValue.equals(bmsValue) || first)
        {
        	mBMSValue = bmsValue;
        	if(TextUtils.isEmpty(bmsValue)){
                writeEventLog("BMS", "N");
            } else {
                writeEventLog("BMS", bmsValue.equals("true") ? "T" : "F");
            }
        }
	}

	/**
	 * BS is T only for the exact value 1; a missing setting reads as 0 and gives F.
	 */
	private void saveBluetoothScan(boolean first) {
		boolean bleScanEnableValue = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0) == 1;
        if (mBluetoothScan != bleScanEnableValue || first)
        {
        	mBluetoothScan = bleScanEnableValue;
            writeEventLog("BS", mBluetoothScan ? "T" : "F");
        }
	}

	/**
	 * WS is T only for the exact value 1; first = true forces a write at startup even if the
	 * cached flag already matches.
	 */
	private void saveWifiScan(boolean first) {
		boolean wifiScanEnableValue = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0) == 1;
        if (mWifiScan != wifiScanEnableValue || first)
        {
        	mWifiScan = wifiScanEnableValue;
            writeEventLog("WS", mWifiScan ? "T" : "F");
        }
	}

	/**
	 * Appends a preformatted line to the event log, creating APP_DIR/files/ and the file if
	 * missing. Each call writes, flushes and finishes the write in finally; exceptions are logged
	 * and the record is dropped.
	 */
	private void writeEventLog(String line)
	{
		File file;
		File dir;

		if (mFileOpEventLog == null) {
			Log.e(LOG_TAG, "writeEventLog mFileOpEventLog is null");
			return;
		}

		try
		{
			file = new File(new StringBuilder(PwlConst.PATHNAME.APP_DIR + "files/")
					.append(PwlConst.FILENAME.EVENT_NAME).toString());
			dir = new File(PwlConst.PATHNAME.APP_DIR + "files/");
			if (!dir.exists()) {
				Log.d(LOG_TAG, new StringBuilder("writeEventLog No ")
						.append(PwlConst.PATHNAME.APP_DIR + "files/").toString());
				dir.mkdir();
			}

			if (!file.exists()) {
				Log.d(LOG_TAG, new StringBuilder("writeEventLog No ")
						.append(PwlConst.FILENAME.EVENT_NAME).toString());
				file.createNewFile();
			}

			if (PwlConst.DEBUG.DBG) {
				Log.i(LOG_TAG, new StringBuilder("writeEventLog writeLine = ")
						.append(line).toString());
			}
			mFileOpEventLog.writeFile(line);
			mFileOpEventLog.flushWriteBuffer();
		} catch (Exception e) {
			Log.e(LOG_TAG, "writeEventLog exception");
			e.printStackTrace();
		} finally {
			mFileOpEventLog.finishWriteFile();
		}
	}

	/**
	 * Stores the PowerSaverState bitmask in FactorStorage, then appends time,tag,state| to the
	 * MA_NAME file through its own operator, e.g. both flags set give state 129 (0x80 | 1).
	 */
	private void writePowerSavingLog(String tag, int state)
	{
		FactorStorage.getInstance().setPowerSavingState(state);
		FileOperator fileOperator = FileOperateManager.getFileOperateManager().getFileOperator(
				PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.MA_NAME, true);

		try
		{
			File dir = new File(PwlConst.PATHNAME.APP_DIR + "files/");
			File file = new File(new StringBuilder(PwlConst.PATHNAME.APP_DIR + "files/")
					.append(PwlConst.FILENAME.MA_NAME).toString());
			if (!dir.exists()) {
				dir.mkdir();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			String line = EventRecordString(tag, Integer.toString(state));
			if (PwlConst.DEBUG.DBG) {
				Log.i(LOG_TAG, new StringBuilder("writePowerSavingLog writeLine = ")
						.append(line).toString());
			}
			fileOperator.writeFile(line);
			fileOperator.flushWriteBuffer();
		} catch (Exception e) {
			Log.e(LOG_TAG, "exception writePowerSavingLog");
			e.printStackTrace();
		} finally {
			fileOperator.finishWriteFile();
		}
	}

	/**
	 * Encodes the Glance bundle into one integer: bit 0 enabled (from the action), bits 1 to 5
	 * missed call, unread mail, unread message, alarm and calendar, bit 6 double-tap wake when the
	 * setting is 1 and supported. E.g. enabled with an unread message and an alarm gives 1 | 8 |
	 * 16 = 25, written as GLA 25,timeout. A missing bundle writes nothing.
	 */
	private void saveGlance(Context context, Intent intent) {
		String action = intent.getAction();

		Bundle bun = intent.getBundleExtra("Glance");
		if (null == bun) {
			Log.d(LOG_TAG, "Glance bundle is null");
			return;
		}
		int missedCall = bun.getBoolean("extra_missed_call") ? 1 : 0;
		int unreadMail = bun.getBoolean("extra_unread_mail") ? 1 : 0;
		int unreadMessage = bun.getBoolean("extra_unread_message") ? 1 : 0;
		int alarm = bun.getBoolean("extra_alarm") ? 1 : 0;
		int calendar = bun.getBoolean("extra_calendar") ? 1 : 0;
		int glanceTimeout = bun.getInt("extra_glance_time_out");
		boolean glanceEnabled = action.equals("android.app.action.GLANCE_ENABLED");
		boolean supportDoubleTapWake = supportDoubleTapWake();
		int dtwVal = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DOUBLE_TAP_TO_WAKE, 0);
		boolean enableDoubleTapWake = (dtwVal == 1) && supportDoubleTapWake;

		int glanceVal = (glanceEnabled? 1 : 0)
				| (missedCall << 1)
				| (unreadMail << 2)
				| (unreadMessage << 3)
				| (alarm << 4)
				| (calendar << 5)
				| ((enableDoubleTapWake? 1 : 0) << 6);

		StringBuilder sb = new StringBuilder();
		sb.append(glanceVal);
		sb.append(",");
		sb.append(glanceTimeout);
		writeEventLog("GLA", sb.toString());

		if (PwlConst.DEBUG.DBG) {
			StringBuilder sb2 = new StringBuilder();
			sb2.append("glanceEnabled: ");
			sb2.append(glanceEnabled);
			sb2.append(" \n");
			sb2.append("Missed call: ");
			sb2.append(missedCall != 0);
			sb2.append(" \n");
			sb2.append("Unread mail: ");
			sb2.append(unreadMail != 0);
			sb2.append(" \n");
			sb2.append("Unread message: ");
			sb2.append(unreadMessage != 0);
			sb2.append(" \n");
			sb2.append("Alarm: ");
			sb2.append(alarm != 0);
			sb2.append(" \n");
			sb2.append("Calendar: ");
			sb2.append(calendar != 0);
			sb2.append(" \n");
			sb2.append("DoubleTapWake: ");
			sb2.append(enableDoubleTapWake);
			sb2.append(" \n");
			sb2.append("Glance time out: ");
			sb2.append(glanceTimeout);
			Log.d(LOG_TAG, sb2.toString());
		}
	}
	
	/**
	 * Tag and value form used by the handlers; formats with EventRecordString and appends.
	 */
	private void writeEventLog(String tag, String value) {
		String line = EventRecordString(tag, value);
		writeEventLog(line);
	}

	/**
	 * Reads the background-restriction flag through mPolicyManager, so it needs registerReceiver
	 * first; first = true forces the RB record at startup.
	 */
	private void saveDataSaver(boolean first) {
		boolean restrictBackground = mPolicyManager.getRestrictBackground();
        if (mRestrictBackground != restrictBackground || first)
        {
        	mRestrictBackground = restrictBackground;
            writeEventLog("RB", mRestrictBackground ? "T" : "F");
        }
	}
	
	/**
	 * Schedules both usage writes 10 s out on EventRecordHT; because execRunnable cancels pending
	 * copies, a burst of triggers yields one write of each, 10 s after the last trigger.
	 */
	private void writeWifiAndDataUsage() {
		execRunnable(mWifiUsageRunnable, 10000);
		execRunnable(mDataUsageRunnable, 10 * 1000);
	}
	
	/**
	 * Writes SINF with DataUsageInfoUtil's SIM info, skipping empty results; the util is closed
	 * through closeSilently in finally.
	 */
	private void writeDataUsage(Context context) {
		if (context == null)
			return;
		DataUsageInfoUtil infoUtil = null;
		
        try{
            infoUtil = new DataUsageInfoUtil(context);
            String simInfo = infoUtil.getSimInfo();
            if (!TextUtils.isEmpty(simInfo)){
                writeEventLog("SINF", simInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            PwlUtils.closeSilently(infoUtil);
        }
	}
	
	/**
	 * Writes WINF with DataUsageInfoUtil's Wi-Fi usage info, skipping empty results; the util is
	 * closed through closeSilently in finally.
	 */
	private void writeWifiUsage(Context context) {
		if (context == null)
			return;
		DataUsageInfoUtil infoUtil = null;
		
        try{
            infoUtil = new DataUsageInfoUtil(context);
            String wifiInfo = infoUtil.geWifiUsageInfo();
            if (!TextUtils.isEmpty(wifiInfo)){
                writeEventLog("WINF", wifiInfo);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            PwlUtils.closeSilently(infoUtil);
        }
		
	}
	
	/**
	 * Posts on a Handler bound to the calling thread's looper and, CHARGING_DELAY (2000 ms) later,
	 * writes the value from config item 7's file under key AC or UC; a null read writes nothing.
	 */
	private void writeChargingCurrent(final String key) {
		new Handler().postDelayed(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			String mValue = DeviceFiles.getStringValueByFile(ProjectConfigManager.getInstance().GetItemValueByConfigList(7));
    	    	if (mValue != null)
    	    	{
    	    		writeEventLog(key, mValue);
    	    	}
    		}
    	}, CHARGING_DELAY);
	}

	/**
	 * Bit 0x80 marks power saving and bit 1 marks mQXDMEnabled, e.g. power saving alone gives 128
	 * and both give 129.
	 */
	public int PowerSaverState()
	{
		int state = 0;
		if (mPowersaving) {
			state = state | 0x80;
		}
		if (mQXDMEnabled) {
			state = state | 1;
		}
		return state;
	}

	/**
	 * Lets other code send message 2001 to trigger a sample of the PA and PMIC value files.
	 */
	public Handler getEventRecordHandler()
	{
		return mEventRecordHandler;
	}
	
    /**
     * Maps the current RSSI to a level 0 to 4 with calculateSignalLevel over 5 levels; returns 0
     * when the connection info has no BSSID. The parameter shadows the static mContext.
     */
    public int getStrength(Context mContext) 
    {
    	int strength = 0;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo(); 
        if (info.getBSSID() != null)
        {
            strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
        }
         
        return strength;
    }
    
    /**
     * Reads the framework boolean config_supportDoubleTapWake through ResourceUtils, defaulting to
     * false.
     */
    private boolean supportDoubleTapWake()
    {
    	return ResourceUtils.getBoolean(mContext, "android", "config_supportDoubleTapWake", false);
    }

	/**
	 * Starts recording and must run before the other entry points: it sets mContext, creates the
	 * EventRecordHT thread behind mHandlerThread and mPolicyManager, and only then registers
	 * sources that use them. For BMS, doze, double tap and both scan settings the current value is
	 * written before its observer is registered. An exception in the large middle try block skips
	 * the rest of that block, but the later steps still run.
	 */
	@Override
	public void registerReceiver(final Context context)
	{
		Log.i(LOG_TAG, "registerReceiver");

		mContext = context;
        // The thread object is not kept in a field; unregisterReceiver reaches it through
        // mHandlerThread.getLooper().
        HandlerThread mHandlerThreadEventRecord = new HandlerThread("EventRecordHT");
        mHandlerThreadEventRecord.start();
        mHandlerThread = new Handler(mHandlerThreadEventRecord.getLooper());
        mPolicyManager = NetworkPolicyManager.from(context);
        String PAPath = ProjectConfigManager.getInstance().GetItemValueByConfigList(8);
        String PMICPath = ProjectConfigManager.getInstance().GetItemValueByConfigList(9);
        if (PAPath != null)
        {
        	PAVFPath = PAPath.split(";");
        }
        if (PMICPath != null)
        {
        	PMICVFPath = PMICPath.split(";");
        }
		OVVFPath = ProjectConfigManager.getInstance().GetItemValueByConfigList(16);
		CSVFPath = ProjectConfigManager.getInstance().GetItemValueByConfigList(17);
		CRVFPath = ProjectConfigManager.getInstance().GetItemValueByConfigList(18);
		// Initial CR read, so the value at registration is recorded before any battery broadcast.
		if (CRVFPath != null) {
			String mValue = DeviceFiles.getStringValueByFile(CRVFPath);
			if(mValue != null && !mValue.equals(mCR)) {
				StringBuilder mString = new StringBuilder("CRVFPath mValue is ");
				mString.append(mValue);
				mString.append(" from ");
				mString.append(mCR);
				Log.i(LOG_TAG, mString.toString());
				
				writeEventLog("CR",mValue);
				mCR = mValue;
			}
		}

        // Loads existing indexes before the process observer is registered, so new process keys
        // continue the numbering.
        initTopAppFileToMap();

    	// Records the current parole state once at start on EventRecordHT.
    	execRunnable(mParoleRunnable, 0);

        RegisterReceiver();
        
        try {
        	ActivityManagerNative.getDefault().registerProcessObserver(mProcessObserver);
        } catch (RemoteException e) {
        	Log.e(LOG_TAG, "Can't call IActivityManager.registerProcessObserver", e);
        }
        
		try {
			if (PwlUtils.isPackageExist(context, "com.ralneza.powersaving.g3")) {
				context.getContentResolver().registerContentObserver(
						Uri.parse("content://com.ralneza.powersaving.g3/settings/powersaving_db_main"), true,
						mPSObserver);
			}
			context.getContentResolver().registerContentObserver(Settings.System.getUriFor("qxdmlog"), true,
					mQxdmObserver);
			context.getContentResolver().registerContentObserver(Settings.System.getUriFor("qxdmlog_boot"), true,
					mQxdmBootObserver);

			mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Single-SIM devices watch MOBILE_DATA; multi-SIM devices watch mobile_data1 to
			// mobile_data3. unregisterReceiver repeats this test to remove the matching set.
			if (!mTelephonyManager.isMultiSimEnabled()) {
				Log.e(LOG_TAG, "Single SIM");
				context.getContentResolver().registerContentObserver(
						android.provider.Settings.Global.getUriFor(android.provider.Settings.Global.MOBILE_DATA), true,
						mMobileEnableObserver);
			} else {
				Log.e(LOG_TAG, "Dual SIM");
				context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data1"), true,
						mMobileEnableObserver1);
				context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data2"), true,
						mMobileEnableObserver2);
				context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data3"), true,
						mMobileEnableObserver3);
			}

			// Seeds the cached flags without writing, so the power-saver and qxdmlog observers
			// record only later changes.
			mPowersaving = PwlUtils.getBooleanItemFromoDB(context, "powersaving_db_main");
			mQXDMEnabled = PwlUtils.isQXDMEnabled(context);

			boolean wifiState = false;
			WifiManager mWiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (mWiFiManager != null) {
				wifiState = mWiFiManager.isWifiEnabled();
			}
			// The W record is written either way; on sets the enabled bit, off clears it with %
			// INT_ON.
			if (wifiState) {
				writeEventLog("W", "T");
				mWlanState = mWlanState | INT_ON;
				NetworkDataStateRecord(1, mWlanState);
			} else {
				writeEventLog("W", "F");
				mWlanState = mWlanState % INT_ON;
				NetworkDataStateRecord(1, mWlanState);
			}

			if (!mTelephonyManager.isMultiSimEnabled()) {
				mMobileEnable = Settings.Global.getInt(context.getContentResolver(), Settings.Global.MOBILE_DATA,
						0) != 0;
				if (mMobileEnable) {
					writeEventLog("M", "T");
					mMobileState = mMobileState | INT_ON;
					NetworkDataStateRecord(2, mMobileState);
				} else {
					writeEventLog("M", "F");
					mMobileState = mMobileState % INT_ON;
					NetworkDataStateRecord(2, mMobileState);
				}
			} else {
				checkDSimMobileEnable();
			}

			// No N record is written when the NFC service is absent.
			NfcManager mNfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
			if (mNfcManager != null) {
				NfcAdapter mNfcAdapter = mNfcManager.getDefaultAdapter();
				if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
					writeEventLog("N", "T");
				} else {
					writeEventLog("N", "F");
				}
			}

			// No H record is written when the Wi-Fi service is absent.
			if (mWiFiManager != null) {
				if (mWiFiManager.isWifiApEnabled()) {
					writeEventLog("H", "T");
				} else {
					writeEventLog("H", "F");
				}
			}

			final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

			if (btAdapter != null && btAdapter.isEnabled()) {
				// Asynchronous: the PAN proxy arrives later and writes BHC F only when tethering
				// is off, then the proxy is closed.
				btAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
					public void onServiceConnected(int profile, BluetoothProfile proxy) {
						BluetoothPan pan = (BluetoothPan) proxy;
						if (!pan.isTetheringOn()) {
							writeEventLog("BHC", "F");
						}
						btAdapter.closeProfileProxy(BluetoothProfile.PAN, proxy);
					}

					public void onServiceDisconnected(int profile) {
					}
				}, BluetoothProfile.PAN);
			}

			writeEventLog("SWV", PwlUtils.getSWVerInfo());
			mSimState = mTelephonyManager.getSimState();
			if (mSimState == TelephonyManager.SIM_STATE_READY) {
				writeEventLog("SIM", "T");
			} else {
				writeEventLog("SIM", "F");
			}

			mApmState = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
					0) != 0;
			if (mApmState) {
				writeEventLog("APM", "T");
			} else {
				writeEventLog("APM", "F");
			}

			// Call state is enabled only when airplane mode is off and the SIM is ready; the SIM
			// and airplane branches reapply this rule.
			if (mApmState == false && mSimState == TelephonyManager.SIM_STATE_READY) {
				mCallState = mCallState | INT_ON;
				NetworkDataStateRecord(3, mCallState);
			} else {
				mCallState = mCallState % INT_ON;
				NetworkDataStateRecord(3, mCallState);
			}

	    	try {
				// Nine leading commas place batteryInfo in the tenth BAT field, the one
				// batteryRecord always leaves empty; any error is ignored.
				String batteryInfo = DeviceFiles.getStringValueByFile(ProjectConfigManager.getInstance().GetItemValueByConfigList(4));
				
				if (batteryInfo != null) {
					writeEventLog("BAT", new StringBuilder(",,,,,,,,,").append(batteryInfo).append(",").toString());
				}
			} catch (Exception e) {}
	    	
	        // Replays stored CopyToAprNotSuccess_0 to CopyToAprNotSuccess_(count-1) strings as AUS
	        // records on a pool thread, or writes AUS T when the count is 0. The preference reads
	        // and the editor are set up when the task object is created, and the removals are
	        // committed in onPostExecute on the main thread.
	        new AsyncTask<Void, Void, Void>() {

	            SharedPreferences mPreference = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);

	            int count = mPreference.getInt("CopyToAprNotSuccess_size", 0);

	            SharedPreferences.Editor PE = mPreference.edit();

	            @Override
	            protected Void doInBackground(Void... params) {
	                if(count != 0){
	                    for (int i = 0; i < count; i++) {
	                        String val = new StringBuilder("CopyToAprNotSuccess_").append(i).toString();
	                        if (PwlConst.DEBUG.DBG) {
	                            Log.d(LOG_TAG, new StringBuilder("Copy to APR not success: ").append(val).toString());
	                        }
	                        writeEventLog("AUS",mPreference.getString(val,null));
	                        PE.remove(val);
	                    }
	                    PE.remove("CopyToAprNotSuccess_size");
	                } else {
	                    writeEventLog("AUS", "T");
	                }
	                return null;
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	                PE.commit();
	            }
	        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e(LOG_TAG, "registerReceiver exception");
			e.printStackTrace();
		}
    	
        try {
        	saveBMS(true);
        	context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("original_bms_settings"), true, mBMSObserver);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        
        // Same -1/N, 1/T, other/F mapping as mDozeObserver, written once before that observer is
        // registered.
        int value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DOZE_ENABLED, -1);
    	if (value == -1) {
			writeEventLog("GL", "N");
		} else {
			writeEventLog("GL", value == 1 ? "T" : "F");
		}
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.DOZE_ENABLED), true, mDozeObserver);
        
        // Same rule as mDoubleTapObserver: missing setting or unsupported device gives N.
        boolean supportDoubleTapWake = supportDoubleTapWake();
        value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DOUBLE_TAP_TO_WAKE, -1);
        if (value == -1 || !supportDoubleTapWake) {
			writeEventLog("DT", "N");
		} else {
			writeEventLog("DT", value == 1 ? "T" : "F");
		}
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.DOUBLE_TAP_TO_WAKE), true, mDoubleTapObserver);

        long totalMemory = PwlUtils.getMemoryTotal(context);
        if(PwlConst.DEBUG.DBG) {
        	Log.i(LOG_TAG, new StringBuilder("totalMemoty: ").append(totalMemory).toString());
        }
        // Total memory from PwlUtils.getMemoryTotal, written as a plain number.
        writeEventLog("TM", String.valueOf(totalMemory));
        
        saveDataSaver(true);
        
        saveWifiScan(true);
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE), true, mWiFiScanObserver);
        
        saveBluetoothScan(true);
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE), true, mBluetoothScanObserver);
        
        // One record per debug-configuration value at start; booleans are written as "true" or
        // "false", and isShip is "true" when getDebugMode() returns 0.
        DebugMode debugMode = new DebugMode();
        writeEventLog("DBGCfg", String.valueOf(debugMode.getDBGCfgTool()));
        writeEventLog("SHIPPING", debugMode.getShipping());
        writeEventLog("logExist", String.valueOf(debugMode.logConfigExist()));
        writeEventLog("logcatMainOn", String.valueOf(DbgConfig.getInstance().isLogcatMainOn()));
        writeEventLog("isShip", String.valueOf(debugMode.getDebugMode()==0));
        writeEventLog("PRD", String.valueOf(SharedPrefsUtils.getIntegerPreference(context,"PERIOD_ID",0)));
        writeEventLog("PMSWV", PwlUtils.getPMVersionName(context));
        
        // sinf_record_time of -1 means never recorded and counts as a passed day; when a day has
        // passed, both usage writes are scheduled and the current time is stored.
        long lastRecordTime = context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE)
        		.getLong("sinf_record_time", -1);
        boolean isRecordDayPassed = true;
        if (lastRecordTime == -1) {
        	Log.i(LOG_TAG, "first time record");
        } else {
            isRecordDayPassed = PwlUtils.isDayPassed(lastRecordTime);
        }
        StringBuilder mString = new StringBuilder("isRecordDayPassed = ");
		mString.append(isRecordDayPassed);
		Log.i(LOG_TAG, mString.toString());
        if (isRecordDayPassed) {
	        writeWifiAndDataUsage();
	        context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).edit()
					.putLong("sinf_record_time", PwlUtils.getCurrentTimeInMs()).commit();
        }

		// Camera callbacks are registered last, with a null handler argument.
		mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		if (mCameraManager != null)
		{
			mCameraManager.registerTorchCallback(mTorchCallback, null);
			mCameraManager.registerAvailabilityCallback(mAvailabilityCallback, null);
		}
	}

	/**
	 * Tears down the registrations. The EventRecordHT looper quits safely, so delayed posts not
	 * yet due are dropped, and the top-app map is cleared until the next initTopAppFileToMap.
	 * Plug, status, health, voltage, OTG, SIM and the three network masks are reset so the next
	 * registration records from scratch.
	 */
	@Override
	public void unregisterReceiver(Context context)
	{
		mHandlerThread.getLooper().quitSafely();
		topAppListMap.clear();
		try {
			context.unregisterReceiver(mEventReceiver);
		} catch(Exception e){
		} finally{
			mEventReceiver = null;
		}

		try {
			ActivityManagerNative.getDefault().unregisterProcessObserver(mProcessObserver);
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "Can't call IActivityManager.unregisterProcessObserver", e);
		}

		if (PwlUtils.isPackageExist(context, "com.ralneza.powersaving.g3")) {
			context.getContentResolver().unregisterContentObserver(mPSObserver);
		}

		context.getContentResolver().unregisterContentObserver(mQxdmObserver);
		context.getContentResolver().unregisterContentObserver(mQxdmBootObserver);
		
		// Must run before mTelephonyManager is set to null below; the same multi-SIM test decides
		// which mobile observers were registered.
		if (!mTelephonyManager.isMultiSimEnabled()) {
			context.getContentResolver().unregisterContentObserver(mMobileEnableObserver);
		} else {
			context.getContentResolver().unregisterContentObserver(mMobileEnableObserver1);
			context.getContentResolver().unregisterContentObserver(mMobileEnableObserver2);
			context.getContentResolver().unregisterContentObserver(mMobileEnableObserver3);
		}

		mPlugOld = -1;
		mStatusOld = -1;
		mHealthOld = -1;
		mVoltageOld = 0;
		mOtgStatusOld = -1;
		mSimState = 0;
		mWlanState = 0;
		mMobileState = 0;
		mCallState = 0;

		mLocationManager = null;
		mTelephonyManager = null;

		context.getContentResolver().unregisterContentObserver(mBMSObserver);
		
		context.getContentResolver().unregisterContentObserver(mDozeObserver);
		
		context.getContentResolver().unregisterContentObserver(mDoubleTapObserver);
		
		context.getContentResolver().unregisterContentObserver(mWiFiScanObserver);
		
		context.getContentResolver().unregisterContentObserver(mBluetoothScanObserver);

		// Each camera unregister is wrapped separately so a failure in one still lets the other
		// run.
		if (mCameraManager != null)
		{
			try {
				mCameraManager.unregisterTorchCallback(mTorchCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mCameraManager.unregisterAvailabilityCallback(mAvailabilityCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the cached flags without writing any record, so observers compare later reads
	 * against these values.
	 */
	public void updatePowerSaverAndQxdmState(Context context)
	{
		try {
			mPowersaving = PwlUtils.getBooleanItemFromoDB(context, "powersaving_db_main");
			mQXDMEnabled = PwlUtils.isQXDMEnabled(context);
		} catch (Exception e) {
			Log.e(LOG_TAG, "updatePowerSaverState exception");
		}
	}

	/**
	 * Public entry for torch records from outside the camera callbacks; any write error is logged.
	 */
	public void writeFlashlightEventLog(boolean enabled)
	{
		try {
			if (enabled) {
				writeEventLog("FL", "T");
			} else {
				writeEventLog("FL", "F");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "writeFlashlightEventLog exception : ", e);
		}
	}

	/**
	 * A null value is ignored; otherwise written as SINF.
	 */
	public void writeSimEventLog(String simInfo)
	{
		if (simInfo != null) {
			try {
				writeEventLog("SINF", simInfo);
			} catch (Exception e) {
				Log.e(LOG_TAG, "writeSimEventLog exception : ", e);
			}
		}
	}
	
    /**
     * Dispatches each broadcast by action; several branches return early. Logging items are
     * checked again here, so an item switched off is ignored even before the filter is rebuilt.
     */
    public class EventReceiver extends BroadcastReceiver {
        protected boolean mBluetoothTethered = false;
        /**
         * Last network type written with A, or -1 for none; a change writes N for the old type
         * before A for the new one.
         */
        protected int mConnectivityType = -1;

        public void onReceive(Context context, Intent intent)
        {
        	// Overwrites the shared static mContext with the receiver's Context.
        	mContext = context;
        	
        	if (PwlConst.DEBUG.DBG){
	            StringBuilder mString = new StringBuilder("intent = ");
				mString.append(intent.getAction());
				Log.i(LOG_TAG, mString.toString());
        	}                 
            if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)&&GetLoggingItem("WifiState"))
            {
                // Transitional and unknown states return without writing; ENABLED and DISABLED
                // write W, schedule usage writes and set or clear the enabled bit in mWlanState.
                switch(intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN)) {                           
                    case WifiManager.WIFI_STATE_ENABLING:
            			return;                        
                    case WifiManager.WIFI_STATE_ENABLED:
            			writeEventLog("W", "T");						
            			writeWifiAndDataUsage();
            			mWlanState = mWlanState | INT_ON;
    	        	    NetworkDataStateRecord(1, mWlanState);
                    	break;
                    case WifiManager.WIFI_STATE_DISABLING:
                    	return;
                    case WifiManager.WIFI_STATE_DISABLED:
            			writeEventLog("W", "F");
            			writeWifiAndDataUsage();
            			mWlanState = mWlanState % INT_ON;
    	        	    NetworkDataStateRecord(1, mWlanState);
            			break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
            			return;
                }
            }
	    	else if(intent.getAction().equals(LocationManager.MODE_CHANGED_ACTION)&&GetLoggingItem("GPSState"))
	    	{
	    		int mperGPSState = Settings.Secure.getInt(mContext.getContentResolver(), 
	    				Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
	    		// G T is written only on an off-to-on change, while G F is written on every off
	    		// report; perGPSState then treats any mode above OFF as on.
	    		if(mperGPSState != Settings.Secure.LOCATION_MODE_OFF && !perGPSState)
	    		{
	    			writeEventLog("G", "T");
	    		}
	    		else if(mperGPSState == Settings.Secure.LOCATION_MODE_OFF)
	    		{
	    			writeEventLog("G", "F");
	    		}				
	    		perGPSState = (mperGPSState > Settings.Secure.LOCATION_MODE_OFF) ? true : false;
	    	}
	    	else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)&&GetLoggingItem("BTState"))
	    	{
	    		// Only the settled STATE_OFF and STATE_ON write B F or B T.
	    		switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
					case BluetoothAdapter.STATE_OFF:
						writeEventLog("B", "F");
						return;				
					case BluetoothAdapter.STATE_TURNING_ON:
						return;
					case BluetoothAdapter.STATE_ON:
						writeEventLog("B", "T");
						return;
					case BluetoothAdapter.STATE_TURNING_OFF:
						return;
		    }
	    	}
	    	else if(intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)&&GetLoggingItem("BTState"))
	    	{
	    		// Connection changes reuse tag B: A for connected, N for disconnected.
	    		switch(intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR)) {
	    		case BluetoothAdapter.STATE_CONNECTED:
	    			writeEventLog("B", "A");
	    			return;
				case BluetoothAdapter.STATE_DISCONNECTED:
					writeEventLog("B", "N");
					return;
				case BluetoothAdapter.STATE_CONNECTING:
					return;
				case BluetoothAdapter.STATE_DISCONNECTING:
					return;
	    		}
	    	}
            else if(intent.getAction().equals(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)&&GetLoggingItem("SoftApState"))
            {
                // Transitional and failed states return; only ENABLED and DISABLED write H.
                switch(intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_AP_STATE_FAILED)) {                           
                    case WifiManager.WIFI_AP_STATE_ENABLING:
            			return;
                    case WifiManager.WIFI_AP_STATE_ENABLED:
            			writeEventLog("H", "T");
                    	break;
                    case WifiManager.WIFI_AP_STATE_DISABLING:
                    	return;
                    case WifiManager.WIFI_AP_STATE_DISABLED:
            			writeEventLog("H", "F");
            			break;
                    case WifiManager.WIFI_AP_STATE_FAILED:
            			return;
                }
            }
	    	else if(intent.getAction().equals(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)&&GetLoggingItem("VoiceCallState"))
	    	{
    			Bundle mBundle = intent.getExtras();
    			if (mBundle != null)
    			{
	    			String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
	    			if(TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState))
	    			{
	    					writeEventLog("V", "R");
	    			}
	    			else if(TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState))
	    			{
	    					writeEventLog("V", "I");
	    			}
	    			else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState))
	    			{
	    					writeEventLog("V", "P");
	    			}
    			}
	    	}
	    	else if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)&&GetLoggingItem("VoiceCallState"))
	    	{
	    			// Every new outgoing call writes V O, separately from the phone-state records.
	    			writeEventLog("V", "O");
	    	}
	    	else if(intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)&&GetLoggingItem("NFCState"))
	    	{
	    		// STATE_TURNING_OFF, also the default when the extra is missing, is what writes N
	    		// F; STATE_OFF writes nothing.
	    		switch(intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,NfcAdapter.STATE_TURNING_OFF))
	    		{
	    			case NfcAdapter.STATE_OFF:
	    				return;
	    			case NfcAdapter.STATE_TURNING_ON:
	    				return;
	    			case NfcAdapter.STATE_ON:
	    			    writeEventLog("N", "T");
	    				return;
	    			case NfcAdapter.STATE_TURNING_OFF:
	    				writeEventLog("N", "F");
	    				return;
	    		}
	    	}
	        else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
		    {	
        	// Handled regardless of logging items; batteryRecord still writes its side records
        	// even when the payload comes back empty.
        	String CharRecord = batteryRecord(intent);
        	if (CharRecord != null && !CharRecord.equals("") && !CharRecord.equals(",,,,,,,,,,")) {
        		writeEventLog("BAT", CharRecord);
        	}
        }
	        else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)&&GetLoggingItem("WifiState"))
	                {
	                    try{
	                        // Type 0 and type 1 changes are counted in FactorStorage before the
	                        // active-network check.
	                        int mConnectType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
	                        if(mConnectType == 0){
	                            FactorStorage.getInstance().addMobileConnectChangeCount();
	                        } else if(mConnectType == 1){
	                            FactorStorage.getInstance().addWifiConnectChangeCount();
	                        }
	                    }catch(Exception e){
	                        Log.e(LOG_TAG, "record connectivity change count exception");
	                        e.printStackTrace();
	                    }
	            	    ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                    // No active network: the previously active type is closed with N and
	                    // tracking reset to -1.
	                    if(mConnectivity.getActiveNetworkInfo() == null)
	                    {
	                    	if (PwlConst.DEBUG.DBG){
		        	            StringBuilder mString = new StringBuilder("getActiveNetworkInfo null, mConnectivityType = ");
		        				mString.append(mConnectivityType);
		        				Log.i(LOG_TAG, mString.toString());
	                    	}
	                    	if(mConnectivityType != -1)
	                    	{
			            		writeEventLog(connectivityGetNamebyType(mConnectivityType),"N");
				            	mConnectivityType = -1;		
	                    	}
			            	return;
	                    }
			            NetworkInfo mNetwork = mConnectivity.getActiveNetworkInfo();
			 	        try {
				            switch(mNetwork.getType())
				            {
				            case ConnectivityManager.TYPE_MOBILE:
			            		// The same type again writes nothing. Otherwise, e.g. Wi-Fi to
			            		// mobile writes W N (clearing Wi-Fi's active and weak bits), then
			            		// M A, and sets the mobile active bit.
			            		if(mConnectivityType == ConnectivityManager.TYPE_MOBILE)
			                    {	
			            			return;
			                    }
			            		if(mConnectivityType != -1)
			                    {
			            			writeEventLog(connectivityGetNamebyType(mConnectivityType),"N");
			                    }
				            	writeEventLog("M","A");
				            	mConnectivityType = ConnectivityManager.TYPE_MOBILE;
	            			    mMobileState = mMobileState | INT_ACTIVE;
	            	        	NetworkDataStateRecord(2, mMobileState);
				            	return;
				            case ConnectivityManager.TYPE_WIFI:
			            		if(mConnectivityType == ConnectivityManager.TYPE_WIFI)
			                    {	
			            			return;
			                    }
			            		if(mConnectivityType != -1)
			                    {
			            			writeEventLog(connectivityGetNamebyType(mConnectivityType),"N");
			                    }
				            		writeEventLog("W","A");
				            		mConnectivityType = ConnectivityManager.TYPE_WIFI;
	            			    mWlanState = mWlanState | INT_ACTIVE;
	            	        	NetworkDataStateRecord(1, mWlanState);
				            	return;				
				            case ConnectivityManager.TYPE_MOBILE_MMS:
			            		if(mConnectivityType == ConnectivityManager.TYPE_MOBILE_MMS)
			                    {	
			            			return;
			                    }
			            		if(mConnectivityType != -1)
			                    {
			            			writeEventLog(connectivityGetNamebyType(mConnectivityType),"N");
			                    }		
			            		writeEventLog("MMS","A");
				            	mConnectivityType = ConnectivityManager.TYPE_MOBILE_MMS;
				            	return;
				            // These types return without touching mConnectivityType, so the
				            // previous type stays recorded as active.
				            case ConnectivityManager.TYPE_MOBILE_SUPL:
			            		return;
				            case ConnectivityManager.TYPE_MOBILE_DUN:
			            		return;
				            case ConnectivityManager.TYPE_MOBILE_HIPRI:
			            		return;
				            case ConnectivityManager.TYPE_WIMAX:
			            		return;
				            case ConnectivityManager.TYPE_BLUETOOTH:
			            		if(mConnectivityType == ConnectivityManager.TYPE_BLUETOOTH)
			                    {	
			            			return;
			                    }
			            		if(mConnectivityType != -1)
			                    {
			            			writeEventLog(connectivityGetNamebyType(mConnectivityType),"N");
			                    }	
			            		writeEventLog("BTH","A");
				            	mConnectivityType = ConnectivityManager.TYPE_BLUETOOTH;
				            	return;
				            case ConnectivityManager.TYPE_DUMMY:
			            		return;
				            case ConnectivityManager.TYPE_ETHERNET:
			            		return;
				            }
		            			// Reached only for types not listed in the switch: the old type is
		            			// closed with N and tracking reset.
		            			writeEventLog(connectivityGetNamebyType(mConnectivityType),"N");
			            		mConnectivityType = -1;
				            	return;
                        } catch (NullPointerException e) {
                            Log.e(LOG_TAG, "NetworkInfo getType error: ", e);
                        }
	                }
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				if(GetLoggingItem("ScreenState")){
					writeEventLog("S", "F");
				}
				
		    }	 
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){  
				if(GetLoggingItem("ScreenState")){
					writeEventLog("S", "T");	
				}
				
		    }
            else if(intent.getAction().equals("fihtdc.intent.action.powerlog.C2DM_ACCOUNT_MISSING")){
            	writeEventLog("C2DM", "M");	
            }
            else if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
            	if(PwlConst.DEBUG.DBG)
            		Log.i(LOG_TAG, "PackFreq.itemExist()=" + PackFreq.itemExist() + ",ReduceInfo.itemExist()=" + ReduceInfo.itemExist());
            	// Shows a toast when either control item is missing, then records C T, schedules
            	// usage writes and turns the charging item on if it is off.
            	if(!PackFreq.itemExist() || !ReduceInfo.itemExist()){
            		Toast.makeText(mContext, "Power monitor: Please update LoggingControl_Ralneza_PWM_NN_0004.xml", Toast.LENGTH_LONG).show();
            	}
            	
            	writeEventLog("C", "T");
        		writeWifiAndDataUsage();
            	if (!PwlUtils.getLoggingItem("PwrChargingRec")) {
                	PwlUtils.setItemOnCharging(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
                }
			}
            else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
            	writeEventLog("C", "F");
            	writeWifiAndDataUsage();
            	// Reloads the logging list from LoggingControl.xml after unplugging; a failed load
            	// is logged.
            	boolean mItemloggingManager = ItemloggingManager.getInstance().InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
            	if(PwlConst.DEBUG.DBG)
            		Log.d(LOG_TAG, "ACTION_POWER_DISCONNECTED InitLoggingList");
    			if(!mItemloggingManager){
    				Log.e(LOG_TAG, "ACTION_POWER_DISCONNECTED Logging list does not exist");
    				return;
    			}
			}
            
		    else if(intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")){
		    	try {
		    		// Reads the SIM state from mTelephonyManager rather than the intent; writes
		    		// only on change, and READY also schedules usage writes.
		    		int simState = mTelephonyManager.getSimState();
		    		if (mSimState != simState) {
		    			mSimState = simState;	    			
						if (mSimState == TelephonyManager.SIM_STATE_READY)
		    			{
		    				writeEventLog("SIM", "T");
		    				writeWifiAndDataUsage();
		    			} else {
		    				writeEventLog("SIM", "F");
		    			}
						
						if (mApmState == false && mSimState == TelephonyManager.SIM_STATE_READY) {
							mCallState = mCallState | INT_ON;
			    	        NetworkDataStateRecord(3, mCallState);
						} else {
							mCallState = mCallState % INT_ON;
			    	        NetworkDataStateRecord(3, mCallState);
						}
		    		}
		    	} catch (Exception e) {
					Log.e(LOG_TAG, "getSimState exception");
					e.printStackTrace();
		    	}
			}
			
		    else if(intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
		    	// Usage writes are scheduled on every airplane broadcast, before checking whether
		    	// the mode actually changed.
		    	writeWifiAndDataUsage();
		    	try {
		    		boolean mApmMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		    		if (mApmState != mApmMode) {
		    			mApmState = mApmMode;
		    			if (mApmState)
		    			{
		    				writeEventLog("APM", "T");
		    			} else {
		    				writeEventLog("APM", "F");
		    			}
						
						if (mApmState == false && mSimState == TelephonyManager.SIM_STATE_READY) {
							mCallState = mCallState | INT_ON;
			    	        NetworkDataStateRecord(3, mCallState);
						} else {
							mCallState = mCallState % INT_ON;
			    	        NetworkDataStateRecord(3, mCallState);
						}
		    		}
		    	} catch (Exception e) {
					Log.e(LOG_TAG, "getApmState exception");
					e.printStackTrace();
		    	}
				
		    } 
		    else if(intent.getAction().equals("fihtdc.intent.action.powerlog.LOGGINGITEMCHANGED"))
		    {
		    	// Rebuilds the filter with the new item set; RegisterReceiver unregisters the
		    	// current receiver first.
		    	RegisterReceiver();
		    }
		    else if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION))
		    {
		    	int value = getStrength(context);
				if (PwlConst.DEBUG.DBG) {
					StringBuilder mString = new StringBuilder("Wifi strength = ");
					mString.append(value);
					Log.d(LOG_TAG, mString.toString());
				}
                // Levels 0 to 2 set the weak bit and 3 to 4 clear it, each only on a change, e.g.
                // a drop from level 3 to 2 sets INT_WEAK and pushes mWlanState.
                if (value <= 2 && (mWlanState & INT_WEAK) != INT_WEAK) {
                	mWlanState = mWlanState | INT_WEAK;
                    NetworkDataStateRecord(1, mWlanState);
                } else if (value > 2 && (mWlanState & INT_WEAK) == INT_WEAK) {
                	mWlanState = mWlanState ^ INT_WEAK;
                    NetworkDataStateRecord(1, mWlanState);
                }
		    }
            else if(intent.getAction().equals("com.fihtdc.sendmylocation.sos")){
            	writeEventLog("SOS", "1");
            }
            else if(intent.getAction().equals("com.fihtdc.WatchAppSet.notification.alarm.action")){
            	writeEventLog("NOTI", "1");
            }
            else if(intent.getAction().equals("BROADCAST_TO_UPDATE_MESSAGEHISTORY")){
            	writeEventLog("SMS", "1");
            }
            else if(intent.getAction().equals("com.fihtdc.location.getlocation")){
            	try {
	            	// A missing isGPS extra counts as false and writes GPS 0.
	            	if (intent.getBooleanExtra("isGPS", false)) {
	            		writeEventLog("GPS", "1");
	            	} else {
	            		writeEventLog("GPS", "0");
	            	}
            	} catch (Exception e) {
					Log.e(LOG_TAG, "get GPS exception");
	            }
            }
            else if(intent.getAction().equals("com.fihtdc.wellness.update")){
        		writeEventLog("Wel", "1");
            }
            else if(intent.getAction().equals("com.ralneza.core.update")){
            	try {
	            		// Writes the Core extra as given, 0 when absent.
	            		int mCore = intent.getIntExtra("Core",0);
	                	writeEventLog("Core", Integer.toString(mCore));
            	} catch (Exception e) {
					Log.e(LOG_TAG, "get Core exception");
	            }
            }
            else if(intent.getAction().equals("com.ralneza.receive.sms")){
        		writeEventLog("RCVSMS", "1");
            }
            else if(intent.getAction().equals("com.ralneza.receive.mms")){
        		writeEventLog("RCVMMS", "1");
            }
            else if(intent.getAction().equals("com.ralneza.send.sms")){
        		writeEventLog("SNDSMS", "1");
            }
            else if(intent.getAction().equals("com.ralneza.send.mms")){
        		writeEventLog("SNDMMS", "1");
            }
            else if(intent.getAction().equals("android.app.action.GLANCE_ENABLED") || 
            		intent.getAction().equals("android.app.action.GLANCE_DISABLED")) {
            	saveGlance(mContext, intent);
            }
            else if (intent.getAction().equals(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)) {
        		saveDataSaver(false);
            }
            else if (intent.getAction().equals("android.location.GPS_ENABLED_CHANGE")) {
        		// Start and total GPS times are stamped with wall-clock millis in FactorStorage;
        		// nothing goes to the event log.
        		boolean gpsEnable = intent.getBooleanExtra("enabled", false);
        		
        		StringBuilder mString = new StringBuilder("gpsEnable = ");
				mString.append(gpsEnable);
				Log.i(LOG_TAG, mString.toString());
				
        		if (gpsEnable) {
        			FactorStorage.getInstance().getGPSState().setStartTime(System.currentTimeMillis());
        		} else {
        			FactorStorage.getInstance().getGPSState().setTotalTime(System.currentTimeMillis());
        		}

        	} else if(intent.getAction().equals("com.ralneza.action.powersaving.ACTION_BAM_NOTIFICATION_EVENT")) {
            	try {
            		// Maps type show, remove, click_noti, turn_on and never_show to S,count, Rm,
            		// Ck, On and Ns; any other type writes nothing, and errors are logged.
            		Bundle bundle = intent.getExtras();
            		if (bundle != null) {
            			String type = bundle.getString("type");
            			if (type.equals("show")) {
            				int showCount = bundle.getInt("show_count");
                			writeEventLog("BAM", new StringBuilder("S,").append(showCount).toString());
            			} else if (type.equals("remove")) {
                			writeEventLog("BAM", "Rm");
            			} else if (type.equals("click_noti")) {
                			writeEventLog("BAM", "Ck");
            			} else if (type.equals("turn_on")) {
                			writeEventLog("BAM", "On");
            			} else if (type.equals("never_show")) {
                			writeEventLog("BAM", "Ns");
            			}
            		}
            	} catch (Exception e) {
					Log.e(LOG_TAG, "get BAM notification event exception");
	            }
            } else if(intent.getAction().equals("com.ralneza.action.powersaving.ACTION_BAM_STATUS")) {
            	try {
            		Bundle bundle = intent.getExtras();
            		if (bundle != null) {
            			// A missing app_all_white extra counts as false and writes AW F.
            			if (bundle.getBoolean("app_all_white", false)) {
                			writeEventLog("AW", "T");
            			} else {
                			writeEventLog("AW", "F");
            			}
            		}
            	} catch (Exception e) {
					Log.e(LOG_TAG, "get APP_ALL_WHITE status exception");
	            }
            } else if(intent.getAction().equals("com.ralneza.action.paroled.changed")) {
            	// Uses the broadcast's own paroled extra, unlike PAG, which queries AlarmRecord.
            	boolean paroled = intent.getBooleanExtra("paroled", false);
            	writeEventLog("PAC", paroled ? "T" : "F"); 
            } else if(intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED) ||
            		  intent.getAction().equals(PowerManager.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED)) {
            	// Deep and light idle changes both re-check the doze states on EventRecordHT.
            	execRunnable(mPAGParoleRunnable, 0);
            } else if(intent.getAction().equals("android.bluetooth.pan.profile.action.CONNECTION_STATE_CHANGED")) {
            	Log.i(LOG_TAG,"BluetoothPan.ACTION_CONNECTION_STATE_CHANGED");
            	// Reads the profile STATE extra; only connected and disconnected write BHC.
            	int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            	StringBuilder mString = new StringBuilder("state = ");
				mString.append(state);
				Log.i(LOG_TAG, mString.toString());

				switch(state) {
					case BluetoothPan.STATE_DISCONNECTED:
						writeEventLog("BHC", "F");
						break;
					case BluetoothPan.STATE_CONNECTING:
						break;
					case BluetoothPan.STATE_CONNECTED:
						writeEventLog("BHC", "T");
						break;
					case BluetoothPan.STATE_DISCONNECTING:
						break;
				}
            }
        }
    }
}
