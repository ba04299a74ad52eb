/*
 * Collects per-app battery drain and per-app network byte counts from the platform BatteryStats,
 * network-stats and TrafficStats services, and turns them into delimited text rows appended to log
 * files. Each logged entity, whether a uid-package key, a hardware component or the "Others"
 * bucket, is replaced by a small integer index; the index table is persisted in its own file and
 * reloaded at construction. updateDataBatteryUsageRecord builds battery and data rows into pending
 * string fields, and writeBatteryUsage and writeDataUsage later write those rows to disk and clear
 * them. A broadcast receiver tracks charging state and the active network type, and takes
 * snapshots of pending data rows at each transition, so bytes are split between charging and
 * discharging and between mobile and Wi-Fi. Rows use ';' between frames, '|' between records and
 * ',' inside a record.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkInfo;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.INetworkManagementService;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatterySipper.DrainType;
import com.android.internal.os.BatteryStatsHelper;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlConst.DEBUG;
import com.ralneza.Utils.PwlUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements the iRecord hooks registerReceiver and unregisterReceiver; getInstance keeps one live
 * instance until unregisterReceiver tears it down.
 */
public class DataBatteryUsageRecord implements iRecord{
	private final String TAG = "DataBatteryUsageRecord";
	/**
	 * Created lazily by getInstance and reset to null in unregisterReceiver, so the next
	 * getInstance call builds a fresh instance and reloads the index files.
	 */
	private static DataBatteryUsageRecord mInstance = null;
	
	Context mContext;
	PackageManager mPackageManager;
	
	//File operation
	private FileOperator mBatteryStatusFileOp;
	private File appIndexFile;
	FileOperator mDataStatusFileOp;
	private FileOperator mAppIndexFileOp;
	
	private final String APPTABLE_COLUMN_NAMES="UID-PKGNAME,Index";
	/**
	 * Each file begins with a header frame, and every appended row ends with this separator;
	 * initIndexMapFromFile relies on that layout when it reads frame 1 as the index table.
	 */
	private final String OUTFRAME_SPLITER = ";";
	private final String RECORD_SPLITER = "|";
	private final String INSIDE_RECORD_SPLITER = ",";
	
	//AppIndexMap
	private HashMap<String,Integer> mAppIndexMap = new HashMap<String,Integer>();
	/**
	 * Highest index handed out so far. Indices start at 1, and getAppIndex clamps this value to
	 * the map size before incrementing it.
	 */
	private int  app_index_count = 0;
	
	/**
	 * Passed as the stats-type argument to the BatteryStats byte and signal-time queries. The APP
	 * branch of updateDataBatteryUsageRecord shadows it with the helper's own value.
	 */
	int mStatsType = 0;
	
	private final String DATASTATUS_COLUMN_NAMES = "Mobile/WiFi,Time,AppIndex,tx,rx,";
	private final String STREAMING_PKGNAME = "Streaming";
	/**
	 * Uids above this value that have no package name are merged into a single "Streaming" entry,
	 * and that entry is keyed with this uid.
	 */
	private final int STREAMING_UID = 100000;
	
	/**
	 * Per-pass totals for the merged streaming entry. processAppDataUsage zeroes them on entry and
	 * appends them as a single record at its end.
	 */
	private long dataStreamingTx = 0, dataStreamingRx = 0;
	private long wifiStreamingTx = 0, wifiStreamingRx = 0;
	private long mobileStreamingTx = 0, mobileStreamingRx = 0;
	
	/**
	 * Counts Wi-Fi connectivity broadcasts since the last mobile or no-network broadcast;
	 * getTotalBytesDiff reports no Wi-Fi bytes while charging as long as this is 0.
	 */
	private static int wifiUsingCount = 0;
	
	private INetworkStatsService mStatsService;
	private INetworkStatsSession mStatsSession;
	private INetworkManagementService mNetworkManagementService;
	
	/**
	 * True when the battery reports AC or USB power; the receiver flips it on power connect and
	 * disconnect. It is static, so it is shared across instances.
	 */
	private static boolean mIsCharging = false;
	
	/**
	 * Holds "none", "MOBILE" or "WIFI", compared against NetworkInfo.getTypeName().
	 */
	private String netConnectStatus = "none";
	String typeWiFi = "WIFI";
	String typeMobile = "MOBILE";
	
	private DeviceStatusChangeReceiver mReceiver;
	
	/**
	 * Pending battery row, which getBatteryUsage builds and writeBatteryUsage writes. The three
	 * strings below collect "index,tx,rx|" records for the current period: Wi-Fi and mobile while
	 * discharging, and combined traffic while charging.
	 */
	private String mBatteryUsage = "";
	private String wifiUsageResultStr = "", mobileUsageResultStr = "";
	private String dataUsageResultStr = "";
	private boolean mIsWifiNeedUpdated = false, mIsMobileNeedUpdated = false; 
	
	private String pidStatusResultStr = "";
	
	//software
	ArrayList<BatteryUsageInfo> SWUsageList = new ArrayList<BatteryUsageInfo>();
	//hardware
	ArrayList<BatteryUsageInfo> HWUsageList = new ArrayList<BatteryUsageInfo>();
	
	/**
	 * Finished data rows waiting for writeDataUsage; the C-prefixed pair holds rows built while
	 * charging. resetDataString clears all four.
	 */
	private String mWifiUsageResultStr = "";
	private String mMobileUsageResultStr = "";
	private String mCWifiUsageResultStr = "";
	private String mCMobileUsageResultStr = "";
	
	//PID USED
	private final String PID_STATUS_COLUMN_NAMES="UID,PID_index,PID_CPU_usage,...";
	private File pidOutputFile;
	private FileOperator mPIDStatusFileOp;
	
	private final String PID_APPTABLE_COLUMN_NAMES="PID-PKGNAME,Index";
	private File pid_appIndexFile;
	private FileOperator mPIDAppIndexFileOp;
	private HashMap<String,Integer> mPIDAppIndexMap = new HashMap<String,Integer>();
	private int  pid_app_index_count = 0;
	/**
	 * Cache for getPkgName, from process name to resolved package name; only successful
	 * resolutions are stored.
	 */
	private HashMap<String,String> processToPkgNameMap = new HashMap<String,String>();
	
	/**
	 * Pattern "0" prints no fraction digits, so a value of 12.6 becomes "13" under DecimalFormat's
	 * default half-even rounding.
	 */
	private DecimalFormat df = new DecimalFormat("0");
	
	/**
	 * The order of work matters: file operators first, then header frames only for missing files,
	 * then index maps reloaded so numbering continues, then the initial network and charging
	 * state, and finally the network-stats session.
	 */
	private DataBatteryUsageRecord(Context context){
		mContext = context;
		mPackageManager = mContext.getPackageManager();
		
		mBatteryStatusFileOp = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.BATTERY_USAGE_NAME, true);
		
		// The battery file gets its "NEW;" header only when the BatteryUsage item is enabled and
		// the file is not there yet, so an existing log is never re-headed.
		if(ItemloggingManager.getInstance().GetLoggingItemState("BatteryUsage") == 1 && !mBatteryStatusFileOp.isFileExist()){
			Log.i(TAG, "mBatteryStatusFileOp start write!!");
			mBatteryStatusFileOp.writeFileImmediate("NEW" + OUTFRAME_SPLITER);
		}
		
		mDataStatusFileOp = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.DATA_STATUS_NAME, true);
		mAppIndexFileOp = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.APP_TABLE_NAME, true);
		
		if(ItemloggingManager.getInstance().GetLoggingItemState("NetData") == 1 && !mDataStatusFileOp.isFileExist()){
			Log.i(TAG, "mDataStatusFileOp write DATASTATUS_COLUMN_NAMES!!");
			mDataStatusFileOp.writeFileImmediate(DATASTATUS_COLUMN_NAMES + OUTFRAME_SPLITER);
		}
		
		appIndexFile = new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.APP_TABLE_NAME);
		if(appIndexFile.exists()){
			Log.i(TAG, "AppIndexFile exists! initAppIndexMapFromFile!!");
			
			// If the index file exists but yields no entries, it is deleted; the map is then
			// empty, so getAppIndex restarts at 1 and writes a fresh header.
			if(initDataIndexMapFromFile() == false){
				Log.i(TAG, "AppIndexMap create from file fail!!");
				appIndexFile.delete();
			}
		}
		
		//PID USED
		pidOutputFile = new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.PID_STATUS_NAME);
		
		mPIDStatusFileOp = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.PID_STATUS_NAME, true);
		mPIDAppIndexFileOp = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.PID_APP_TABLE_NAME, true);
		
		// Unlike the battery and data files, the PID status header is written regardless of any
		// logging item state.
		if(!pidOutputFile.exists()){
			Log.i(TAG, "mPIDStatusFileOp start write!!");
			mPIDStatusFileOp.writeFile(PID_STATUS_COLUMN_NAMES + OUTFRAME_SPLITER);
			mPIDStatusFileOp.flushWriteBuffer();
			mPIDStatusFileOp.finishWriteFile();
		}
		
		pid_appIndexFile = new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.PID_APP_TABLE_NAME);
		if(pid_appIndexFile.exists()){
			Log.i(TAG, "PIDAppIndexFile exists! initPIDAppIndexMapFromFile!!");
			
			if(initPIDIndexMapFromFile() == false){
				Log.i(TAG, "PIDAppIndexMap create from file fail!!");
				pid_appIndexFile.delete();
			}
		}
		
		final ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		
        // With no active network, or a type other than mobile or Wi-Fi, netConnectStatus stays
        // "none".
        if(activeNetwork != null){
    		if(activeNetwork.getTypeName().equals(typeMobile)){
    			netConnectStatus = typeMobile;
    		}
    		else if(activeNetwork.getTypeName().equals(typeWiFi)){
    			netConnectStatus = typeWiFi;
    		}
        }
		
		// Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent. A
		// missing plugged extra yields -1, which counts as not charging.
		final Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC
		                || plugged == BatteryManager.BATTERY_PLUGGED_USB);
		mIsCharging = isCharging;
		
		//Bandwidth usage
        mNetworkManagementService = INetworkManagementService.Stub.asInterface(ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE));
        mStatsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
        // If openSession fails, mStatsSession stays null and getTetheringResult retries it later.
        try {
        	mStatsSession = mStatsService.openSession();
        } catch (Exception e) {
            Log.e(TAG, "Init, Bandwidth module disabled");
        }
 	}
	
	/**
	 * Sums the full wake lock timer of every wake lock held by the uid, in microseconds, then
	 * divides by 1000 to get milliseconds. For example, locks of 1,500,000 µs and 250,000 µs give
	 * 1750.
	 */
	private long calculateFullWakelockTime(BatteryStats.Uid u, long rawRealtimeUs, int which) {
 		long totalFullWakelockTimeMicroSecs = 0;
 		for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry: u.getWakelockStats().entrySet()) {
 			final BatteryStats.Timer timer = wakelockEntry.getValue().getWakeTime(BatteryStats.WAKE_TYPE_FULL);
 			if (timer != null) {
 				totalFullWakelockTimeMicroSecs += timer.getTotalTimeLocked(rawRealtimeUs, which);
 			}
 		}
 		return totalFullWakelockTimeMicroSecs / 1000;
 	}
 	
	/**
	 * Fetches rx and tx byte history for one uid and counter set. When a history is passed in, the
	 * new history is merged into it and that same object is returned. mStatsSession must already
	 * be open.
	 */
	private NetworkStatsHistory collectHistoryForUid(NetworkTemplate template, int uid, int set, NetworkStatsHistory history)throws RemoteException {
        final NetworkStatsHistory nextHistory = mStatsSession.getHistoryForUid(template, uid, set, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
        if (history != null) {
            history.recordEntireHistory(nextHistory);
            return history;
        } else {
            return nextHistory;
        }
    }
	
	/**
     * Gets the active SubscriberId from TelephonyManager, overridable by a test system property
     * @param context app context
     * @return SubscriberId
     */
    private static String getActiveSubscriberId(Context context) {
        final String actualSubscriberId = TelephonyManager.from(context).getSubscriberId();
        // SystemProperties.get returns its second argument when the property is unset, so the real
        // subscriber id is used unless the test property overrides it.
        final String subscriberId = SystemProperties.get("test.subscriberid", actualSubscriberId);
        return subscriberId;
    }
	
	/**
	 * Builds one row: "time,totalPower", then "|index,value,on,noSignal,scan" for each hardware
	 * entry, then "|index,value,cpu,fgCpu,partialWake,fullWake" for the top 20 software entries,
	 * then the "Others" sum, then ';'. Power values are multiplied by 3600, turning mAh into mA·s.
	 */
	private String getBatteryUsage(String currTime, BatteryStatsHelper batteryStatHelper){
		if(DEBUG.DBG){
			Log.d(TAG, "writeBatteryUsageToFile!!");
		}

		long totalCPUTime = 0, foregroundCPUTime = 0, partialWakelockTime = 0, fullWakelockTime = 0;
		Double totalPercentage = 0.0, totalPower = 0.0;

		
		String row = currTime + INSIDE_RECORD_SPLITER + df.format(batteryStatHelper.getTotalPower() * 3600);
		
		// sortList sorts in place and returns the same list, so HWUsageList and SWUsageList
		// themselves end up ordered by descending consumption.
		ArrayList<BatteryUsageInfo> sortedHWUsageList = sortList(HWUsageList);
		ArrayList<BatteryUsageInfo> sortedSWUsageList = sortList(SWUsageList);
		
		for(int i = 0; i < sortedHWUsageList.size(); i ++){
			String name = sortedHWUsageList.get(i).getName();
			Double value = sortedHWUsageList.get(i).getConsumption() * 3600;
			Double Percentage;
			
			if(value == 0 || batteryStatHelper.getTotalPower() <= 0){
				Percentage = 0.0;
			} 
			else Percentage = value / batteryStatHelper.getTotalPower();
			
			int index = getAppIndex(name);
			// Values of 1 or more print as whole numbers (2.4 becomes "2"). Smaller values are
			// rounded to five places by PwlUtils instead, so small drains are not flattened to
			// "0".
			String valueStr = (value >= 1)?(df.format(value)):(String.valueOf(PwlUtils.getRoundedDouble(value, 5)));
			String infoStr = sortedHWUsageList.get(i).getDetailInfoString();
			row += RECORD_SPLITER + index + INSIDE_RECORD_SPLITER + valueStr + INSIDE_RECORD_SPLITER + infoStr;
		}
			
			for(int i =0; i<sortedSWUsageList.size(); i++){
			String name = sortedSWUsageList.get(i).getName();
			Double value = sortedSWUsageList.get(i).getConsumption() * 3600;
			Double Percentage;
			
			if(value == 0 || batteryStatHelper.getTotalPower() <= 0){
				Percentage = 0.0;
			}
			else Percentage = value / batteryStatHelper.getTotalPower();

			// Only the top 20 apps are listed; the rest are summed up as "Others"
			if(i < 20){
				int index = getAppIndex(name);
				String valueStr = (value >= 1)?(df.format(value)):(String.valueOf(PwlUtils.getRoundedDouble(value, 5)));
				String infoStr = sortedSWUsageList.get(i).getDetailInfoString();
				
				row += RECORD_SPLITER + index + INSIDE_RECORD_SPLITER + valueStr + INSIDE_RECORD_SPLITER + infoStr;
			}
			else{
				// Entries from position 20 onward are summed into one aggregate; with 25 apps, 20
				// are listed individually and 5 are summed.
				totalPercentage += Percentage;
				totalPower += value;
				// These casts hold because only SoftwareBatteryUsageInfo objects are ever added to
				// SWUsageList.
				totalCPUTime += ((SoftwareBatteryUsageInfo)sortedSWUsageList.get(i)).getTotalCPUTime();
				foregroundCPUTime += ((SoftwareBatteryUsageInfo)sortedSWUsageList.get(i)).getForegroundCPUTime();
				partialWakelockTime += ((SoftwareBatteryUsageInfo)sortedSWUsageList.get(i)).getPartialWakelockTime();
				fullWakelockTime += ((SoftwareBatteryUsageInfo)sortedSWUsageList.get(i)).getFullWakelockTime();
			}
		}
		
		// The Others record appears only when the summed power is non-zero, so with 20 or fewer
		// apps it is left out. Zero time fields print as empty strings, matching
		// getDetailInfoString.
		if(totalPower != 0){
			int index = getAppIndex("-Others@");
			String valueStr = (totalPower >= 1)?(df.format(totalPower)):(String.valueOf(PwlUtils.getRoundedDouble(totalPower, 5)));
			
			String totalCPUTimeStr = (totalCPUTime == 0)?(""):(totalCPUTime+"");
			String foregroundCPUTimeStr = (foregroundCPUTime == 0)?(""):(foregroundCPUTime+"");
			String partialWakelockTimeStr = (partialWakelockTime == 0)?(""):(partialWakelockTime+"");
			String fullWakelockTimeStr = (fullWakelockTime == 0)?(""):(fullWakelockTime+"");
			
			row += RECORD_SPLITER + index + INSIDE_RECORD_SPLITER + valueStr + INSIDE_RECORD_SPLITER + totalCPUTimeStr + INSIDE_RECORD_SPLITER + foregroundCPUTimeStr + INSIDE_RECORD_SPLITER + partialWakelockTimeStr + INSIDE_RECORD_SPLITER + fullWakelockTimeStr;
		}
		
		row += OUTFRAME_SPLITER;
		String batteryUsage = row;
		
		if(DEBUG.DBG){
			Log.i(TAG, "batteryUsage=" + row);
		}
		
		return batteryUsage;
	}
	
	/**
	 * Not synchronized. The Context from the first call is kept for the instance's lifetime, and
	 * later arguments are ignored.
	 */
	public static DataBatteryUsageRecord getInstance(Context context){
		if(mInstance == null){
			mInstance = new DataBatteryUsageRecord(context);
		}
		return mInstance;
	}

	/**
	 * Resolves a process name to a package in three steps: the cache, then a direct package
	 * lookup, then the packages of the uid whose default process name is contained in the process
	 * name. If none resolves, it returns the process name itself.
	 */
	private String getPkgName(String processName, int uid) {
        String pkgName = processToPkgNameMap.get(processName);
        if (pkgName == null) {
            // Look for an entry associated with the package name
            ApplicationInfo ai = null;
            try {
                ai = mPackageManager.getApplicationInfo(processName,
                        PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
            } catch (PackageManager.NameNotFoundException e) {
                // No data found for this name.
            }
            if (ai == null) {
                // Not a package name; look for the package of this uid that owns the process.
                String[] packages = mPackageManager.getPackagesForUid(uid);
                for (String curPkg : packages) {
                    ai = null;
                    try {
                        ai = mPackageManager.getApplicationInfo(curPkg,
                                PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
                    } catch (PackageManager.NameNotFoundException e) {
                        // No data found for this name.
                    }
                    // Matches sub-processes: "com.example.app:remote" contains the default process
                    // name "com.example.app".
                    if (processName.contains(ai.processName)) {
                        pkgName = curPkg;
                        processToPkgNameMap.put(processName, pkgName);
                        break;
                    }
                }
            } else {
                // The process name is a package name.
                pkgName = processName;
                processToPkgNameMap.put(processName, pkgName);
            }
        }
        if (pkgName == null) {
            pkgName = processName;
        }
        return pkgName;
    }
	
	/**
	 * Returns "index,tx,rx|" for the tethering uid on the given network. It returns "" when the
	 * byte counts are zero, when no session can be opened, or when any call throws.
	 */
	final String getTetheringResult(String type){
		String value;
		long hometx = 0, homerx = 0;
		
		// Reopens the session lazily, because the constructor may have failed to open it.
		if(mStatsSession == null){
			try {
	            mStatsSession = mStatsService.openSession();
	        } catch (Exception e) {
	            Log.e(TAG, "getTetheringResult error!! Bandwidth module still disabled");
	            return "";
	        }
		}
		
        try {
            final NetworkTemplate template;
            // Any type other than "MOBILE" is treated as Wi-Fi. The mobile template is scoped to
            // the active subscriber id.
            if(type.equals(typeMobile))
            	template = NetworkTemplate.buildTemplateMobileAll(getActiveSubscriberId(mContext));
            else
            	template = NetworkTemplate.buildTemplateWifiWildcard();
            final NetworkStatsHistory historyTethering = collectHistoryForUid(template, NetworkStats.UID_TETHERING, NetworkStats.SET_DEFAULT, null);
            final NetworkStatsHistory historyTethering2 = collectHistoryForUid(template, NetworkStats.UID_TETHERING, NetworkStats.SET_FOREGROUND, null);
            // A new history with the same bucket duration receives both the DEFAULT and FOREGROUND
            // sets, so the loop below sums both.
            final NetworkStatsHistory tetheringHistory = new NetworkStatsHistory(historyTethering2.getBucketDuration());
            tetheringHistory.recordEntireHistory(historyTethering);
            tetheringHistory.recordEntireHistory(historyTethering2);
            
            NetworkStatsHistory.Entry hometetheringalue = null;
            for (int i = 0; i < tetheringHistory.size(); ++i) {
                hometetheringalue = tetheringHistory.getValues(i, hometetheringalue);
                hometx += hometetheringalue.txBytes;
                homerx += hometetheringalue.rxBytes;
            }
                
            if(homerx!=0 || hometx!=0){
                // Key format is "uid-label@", the same form processAppDataUsage gives to labeled
                // system uids, so both map to a single index.
                final String label = PwlUtils.defaultUIDmap.get(NetworkStats.UID_TETHERING);
            	String homeTetheringUsageName = NetworkStats.UID_TETHERING+"-"+label+"@";
            	
                int index = getAppIndex(homeTetheringUsageName );
                
                value = index + INSIDE_RECORD_SPLITER + hometx + INSIDE_RECORD_SPLITER + homerx+ RECORD_SPLITER;
                return value;
            }
            else{
            	value = "";
            	return value;            
            }
        } catch (Exception e) {
        	Log.e(TAG, "getTetheringResult error!!");
            e.printStackTrace();
	        value = "";
	        return value;
        }
	}
	
	/**
	 * True when the device does not support the mobile network type. The async task in
	 * updateDataStatusWhileDeviceStatusChanged uses this to decide between a Wi-Fi row and a
	 * mobile row.
	 */
	private boolean isWifiOnly(Context context){
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	return !cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
      }
	
	/**
	 * For each uid in BatteryStats, builds an index key and appends "index,tx,rx|" records. While
	 * discharging they come from BatteryStats and go to wifiUsageResultStr or
	 * mobileUsageResultStr; while charging they come from TrafficStats and go to
	 * dataUsageResultStr. The strings grow until a caller clears them.
	 */
	private void processAppDataUsage(BatteryStatsHelper batteryStatHelper){
		Log.d(TAG, "processAppDataUsage!!");
		
		dataStreamingTx = 0;
		dataStreamingRx = 0;
		mobileStreamingTx = 0;
		mobileStreamingRx = 0;
		wifiStreamingTx = 0;
		wifiStreamingRx = 0;
		
		// Rewrites the index file if it was deleted while the map is still in memory, so indices
		// written in this pass can still be looked up.
		if(recreateAppIndexFile())
			Log.i(TAG, "recreateAppIndexFile !!");

		final SparseArray<? extends BatteryStats.Uid> uidStats = batteryStatHelper.getStats().getUidStats();
		final int NU = uidStats.size();
		for (int iu = 0; iu < NU ; iu++ ) {	        	
			BatteryStats.Uid u = uidStats.valueAt(iu);
			String pkgName;
			int uid = u.getUid();
			int reallyUid = uid;
			boolean isKernelMode = false;

	        // Uids with a label in PwlUtils.defaultUIDmap skip the package lookup and get no
	        // version suffix.
	        final String label = PwlUtils.defaultUIDmap.get(u.getUid()); 
            if (label != null) {
                isKernelMode = true;
                pkgName = label;
            } else {
                try{
                    pkgName = mPackageManager.getNameForUid(u.getUid());
                    if(pkgName == null){
                        if(DEBUG.DBG)
                            Log.d(TAG, " pkgName is null!!");
                        pkgName = "N/A";
                    }
                    else{
                        if(DEBUG.DBG)
                            Log.d(TAG, " pkgName is not null!!");
                        // For a shared user id, getNameForUid returns "name:uid"; the split keeps
                        // only the name, so "android.uid.system:1000" becomes
                        // "android.uid.system".
                        pkgName = pkgName.split(":")[0];
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    pkgName = "N/A";
                }
            
	            // Unknown uids above STREAMING_UID are grouped as streaming
	            if((pkgName.equals("") || pkgName.equals("N/A")) && u.getUid() > STREAMING_UID){
	            	pkgName = STREAMING_PKGNAME;
	            	isKernelMode = false;
	            	reallyUid = STREAMING_UID;
	            }
            }
            
            // Uids that remain "N/A", meaning no name and a uid of at most STREAMING_UID, are
            // dropped from every record.
            if(pkgName.equals("N/A")){
            	if(DEBUG.DBG)
            		Log.i(TAG, "pkgName : N/A "+u.getUid()+" continue loop");
            	continue;
            }
            
            // A key looks like "10050-com.example.app@" followed by the version string from
            // PwlUtils; labeled and streaming keys end at the '@'.
            String key = reallyUid + "-" + pkgName + "@";
        	key += (isKernelMode==true||pkgName.equals(STREAMING_PKGNAME))?"":PwlUtils.getVersionByPkg(mContext, pkgName);
            if(DEBUG.DBG)
        		Log.d(TAG,  " key : " + key + " pkgName : " + pkgName);
            
            final long rx=u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, mStatsType);
            final long tx=u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, mStatsType);
            
            if(DEBUG.DBG)
            	Log.d(TAG, "mIsMobileNeedUpdated: " + mIsMobileNeedUpdated + " mIsCharging: " + mIsCharging);
            
            // A mobile record is added only when the mobile update flag is set, the device is
            // discharging, and the uid moved at least one byte.
            if(mIsMobileNeedUpdated && !mIsCharging && tx+rx>0){           	
                int index = getAppIndex(key);
                
                if(pkgName.equals(STREAMING_PKGNAME)){
                	mobileStreamingTx += tx;
                	mobileStreamingRx += rx;
                	
                	if(DEBUG.DBG){
            			Log.d(TAG, " mobileStreamingTx : " + mobileStreamingTx + " mobileStreamingRx : " + mobileStreamingRx);
            		}
                }
                else {
                	mobileUsageResultStr += index+","+tx+","+rx+RECORD_SPLITER;
                }
            }

            final long wifiRx=u.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, mStatsType);
            final long wifiTx=u.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, mStatsType);

            if(DEBUG.DBG)
            	Log.d(TAG, "mIsWifiNeedUpdated: " + mIsWifiNeedUpdated + " mIsCharging: " + mIsCharging);
            
            if(mIsWifiNeedUpdated && !mIsCharging && wifiTx+wifiRx>0){
            	int index = getAppIndex(key);
                
                if(pkgName.equals(STREAMING_PKGNAME)){
                	wifiStreamingTx += wifiTx;
                	wifiStreamingRx += wifiRx;
                	
                	if(DEBUG.DBG){
            			Log.d(TAG, " wifiStreamingTx : " + wifiStreamingTx + " wifiStreamingRx : " + wifiStreamingRx);
            		}
                }
                else {
                	wifiUsageResultStr += index+","+wifiTx+","+wifiRx+RECORD_SPLITER;
                }
            }
            
            // While charging, the cumulative per-uid TrafficStats counters are used instead of
            // BatteryStats, and they are not split by network.
            if(mIsCharging){
            	final long dataTx = TrafficStats.getUidTxBytes(reallyUid);
            	final long dataRx = TrafficStats.getUidRxBytes(reallyUid);
            	
            	if((mIsMobileNeedUpdated || mIsWifiNeedUpdated) && dataTx+dataRx>0){
	                int index = getAppIndex(key);
	                
	                if(pkgName.equals(STREAMING_PKGNAME)){
	                	dataStreamingTx += dataTx;
	                	dataStreamingRx += dataRx;
	                	
	                	if(DEBUG.DBG){
                			Log.d(TAG, " dataStreamingTx : " + dataStreamingTx + " dataStreamingRx : " + dataStreamingRx);
                		}
	                }
	                else dataUsageResultStr += index+","+dataTx+","+dataRx+RECORD_SPLITER;
            	}
            }
		}
		
		// Streaming bytes are emitted once, as a single record appended after all per-uid records.
		if(wifiStreamingTx > 0 || wifiStreamingRx > 0){
			wifiUsageResultStr += getAppIndex(STREAMING_UID + "-" + STREAMING_PKGNAME + "@");
			wifiUsageResultStr += INSIDE_RECORD_SPLITER + wifiStreamingTx;
			wifiUsageResultStr += INSIDE_RECORD_SPLITER + wifiStreamingRx;
			wifiUsageResultStr += RECORD_SPLITER;
		}
		
		if(mobileStreamingTx > 0 || mobileStreamingRx > 0){
			mobileUsageResultStr += getAppIndex(STREAMING_UID + "-" + STREAMING_PKGNAME + "@");
			mobileUsageResultStr += INSIDE_RECORD_SPLITER + mobileStreamingTx;
			mobileUsageResultStr += INSIDE_RECORD_SPLITER + mobileStreamingRx;
			mobileUsageResultStr += RECORD_SPLITER;
		}
		
		if(dataStreamingTx > 0 || dataStreamingRx > 0){
			dataUsageResultStr += getAppIndex(STREAMING_UID + "-" + STREAMING_PKGNAME + "@");
			dataUsageResultStr += INSIDE_RECORD_SPLITER + dataStreamingTx;
			dataUsageResultStr += INSIDE_RECORD_SPLITER + dataStreamingRx;
			dataUsageResultStr += RECORD_SPLITER;
		}
	}
	
	/**
	 * Clears only the finished rows and the update flags; the per-period accumulators are left
	 * untouched.
	 */
	private void resetDataString(){
		if(DEBUG.DBG)
			Log.i(TAG, "resetDataString");
		
		mMobileUsageResultStr = "";
		mWifiUsageResultStr = "";
		mCWifiUsageResultStr = "";
		mCMobileUsageResultStr = "";
		
		mIsMobileNeedUpdated = false;
		mIsWifiNeedUpdated = false;
	}
	
	/**
	 * Sorts by descending consumption, so [2.0, 5.0, 5.0] becomes [5.0, 5.0, 2.0].
	 * Collections.sort is stable, so equal values keep their insertion order.
	 */
	private ArrayList<BatteryUsageInfo> sortList(ArrayList<BatteryUsageInfo> list){
		// Sort by consumption, highest first
		Collections.sort(list, new Comparator<BatteryUsageInfo>(){
			@Override
			public int compare(BatteryUsageInfo infoA, BatteryUsageInfo infoB) {
				if(infoA.getConsumption() < infoB.getConsumption()){
					return 1;
				}
				else if(infoA.getConsumption() > infoB.getConsumption()){
					return -1;
				}
				else return 0;
			}
		});

		for(int i = 0; i < list.size(); i++){
			if(DEBUG.DBG)
				Log.i(TAG, "sortMapByValue: "+ list.get(i).getName() + " => " + list.get(i).getConsumption());
		}
		
		return list;
	}
	
	/**
	 * Recreates the file and its header if it was removed. It appends "time" plus
	 * pidStatusResultStr only when that string is non-empty, and always finishes the write.
	 */
	private void writePIDStatusToFile(String currTime) {
    	try{
    		if(DEBUG.DBG)
    			Log.d(TAG, "writePIDStatusToFile!!");
			
			if(!pidOutputFile.exists()){
				try{	
		            pidOutputFile.createNewFile();
		        } catch (Exception e) {
		            Log.e(TAG, "pid_appIndexFile createNewFile fail!!");
		        }
				
				mPIDStatusFileOp.writeFile(PID_STATUS_COLUMN_NAMES + OUTFRAME_SPLITER);
				mPIDStatusFileOp.flushWriteBuffer();
				
				if(DEBUG.DBG)
					Log.d(TAG, "createNewFile");
			}
			
			if(pidStatusResultStr.length()>0){
				pidStatusResultStr = currTime + pidStatusResultStr;
				mPIDStatusFileOp.writeFile(pidStatusResultStr+OUTFRAME_SPLITER);	
				mPIDStatusFileOp.flushWriteBuffer();
			}
			
			mPIDStatusFileOp.finishWriteFile();
    	}catch(Exception e){
    		Log.e(TAG, "writePIDStatusToFile fail!! " + e);
    	}
    	
    }
	
	/**
	 * Returns the index stored for the key, or assigns the next number and appends "key,index|" to
	 * the index file immediately. For example, with 3 entries loaded the next new key gets 4. The
	 * header is written only before index 1.
	 */
	public int getAppIndex(String key){
		if(DEBUG.DBG)
			Log.d(TAG, "getAppIndex!!");
		
		if(!mAppIndexMap.containsKey(key)){
			if(app_index_count > mAppIndexMap.size()){
				app_index_count =  mAppIndexMap.size();
			}
			
			mAppIndexMap.put(key, ++app_index_count);
			
			if(app_index_count == 1){
				mAppIndexFileOp.writeFile(APPTABLE_COLUMN_NAMES + OUTFRAME_SPLITER);
			}
			mAppIndexFileOp.writeFile(key + INSIDE_RECORD_SPLITER + app_index_count + RECORD_SPLITER);
			mAppIndexFileOp.flushWriteBuffer();
			mAppIndexFileOp.finishWriteFile();
		}
		
		if(DEBUG.DBG)
			Log.d(TAG, "key : " + key + "getAppIndex : " + mAppIndexMap.get(key));
		
		return mAppIndexMap.get(key);
	}

	/**
	 * Produces "time,TAG|records;". TAG is M or MC for mobile and W or WC for any other type, with
	 * C meaning charging. Empty data gives ME or WE. For example, ("T", MOBILE, "3,100,200|",
	 * false) yields "T,M|3,100,200|;".
	 */
	public String getDataUsage(String currTime, String type, String data, boolean isCharging) {
		Log.i(TAG, "getDataUsageToFile!!");
		String usageResult = "";
		try {
			if(type.equals(typeMobile)){
				if(!data.equals("")){
					if(isCharging){
						usageResult = currTime + INSIDE_RECORD_SPLITER + "MC" + RECORD_SPLITER + data;
					} else
					usageResult = currTime + INSIDE_RECORD_SPLITER + "M" + RECORD_SPLITER + data;
				}
				else usageResult = currTime + INSIDE_RECORD_SPLITER + "ME" + RECORD_SPLITER;
			} else{
				if(!data.equals("")){
					if(isCharging){
						usageResult = currTime + INSIDE_RECORD_SPLITER + "WC" + RECORD_SPLITER + data;
					} else
					usageResult = currTime + INSIDE_RECORD_SPLITER + "W" + RECORD_SPLITER + data;
				}
				else usageResult = currTime + INSIDE_RECORD_SPLITER + "WE" + RECORD_SPLITER;
			}
			
			if(DEBUG.DBG){
				Log.d(TAG, "writeFile start");
			}
			
			if(DEBUG.DBG){
				Log.d(TAG, "data: " + usageResult);
			}
			
			usageResult += OUTFRAME_SPLITER;
			
		} catch (Exception e) {
			Log.d(TAG, "getDataUsageToFile fail!!");
			e.printStackTrace();
			usageResult = "";
		}
		
		return usageResult;
	}
	
	
	/**
	 * Same assignment and persistence scheme as getAppIndex, applied to the PID map and its own
	 * index file.
	 */
	public int getPIDAppIndex(String key){
		if(DEBUG.DBG)
			Log.d(TAG, "getPIDAppIndex!!");
		
		if(!mPIDAppIndexMap.containsKey(key)){
			if(pid_app_index_count > mPIDAppIndexMap.size()){
				pid_app_index_count =  mPIDAppIndexMap.size();
			}
			
			mPIDAppIndexMap.put(key, ++pid_app_index_count);
			
			if(pid_app_index_count == 1){
				mPIDAppIndexFileOp.writeFile(APPTABLE_COLUMN_NAMES + OUTFRAME_SPLITER);
			}
			mPIDAppIndexFileOp.writeFile(key+INSIDE_RECORD_SPLITER+pid_app_index_count+RECORD_SPLITER);
			mPIDAppIndexFileOp.flushWriteBuffer();
			mPIDAppIndexFileOp.finishWriteFile();
		}
		
		if(DEBUG.DBG)
			Log.d(TAG, "key : " + key + "getPIDAppIndex : " + mPIDAppIndexMap.get(key));
		return mPIDAppIndexMap.get(key);
	}
	
	/**
	 * While charging, it uses device-wide TrafficStats totals since boot, and Wi-Fi is taken as
	 * total minus mobile (10,000 minus 4,000 gives 6,000). While discharging, it uses the
	 * BatteryStats counters since charging, and returns 0 if they cannot be read.
	 */
	public long getTotalBytes(String type){
		if(DEBUG.DBG)
			Log.d(TAG, "getTotalBytes!!");
		
		long ret;
		
		if(mIsCharging){
			ret = TrafficStats.getMobileTxBytes()+TrafficStats.getMobileRxBytes();
			
			if(type.equals(typeMobile)){
				if(DEBUG.DBG){
					Log.d(TAG, "type: " + type + " totalBytes: " + ret +" mIsCharging: " + mIsCharging);
				}
				return ret;
			}
			else{
				ret = TrafficStats.getTotalTxBytes()+TrafficStats.getTotalRxBytes() - ret;
				if(DEBUG.DBG){
					Log.d(TAG, "type: " + type + " totalBytes: " + ret +" mIsCharging: " + mIsCharging);
				}

				return ret;
			}
		} else {
			ret = 0;
			try {
				final BatteryStats batteryStat = FactorStorage.getInstance().getBatteryStatsObj(mContext);
				
				if(type.equals(typeMobile)){
					ret = batteryStat.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, BatteryStats.STATS_SINCE_CHARGED) + batteryStat.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, BatteryStats.STATS_SINCE_CHARGED);
				}
				else{
					ret = batteryStat.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, BatteryStats.STATS_SINCE_CHARGED) + batteryStat.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, BatteryStats.STATS_SINCE_CHARGED);
				}
			} catch (Exception e) {
				Log.d(TAG, "getTotalBytes fail!!");
				e.printStackTrace();
			} finally {
				if(DEBUG.DBG){
					Log.d(TAG, "type: " + type + " totalBytes: " + ret+"mIsCharging: " + mIsCharging);
				}
				return ret;
			}
		}
	}
	
	/**
	 * Subtracts the previous reading from the current one. If the counter went down, the current
	 * value is taken as the whole difference: last 5000 and current 3000 give 3000, while last
	 * 5000 and current 8000 also give 3000.
	 */
	public long getTotalBytesDiff(String type, long lastTotalBytes, long totalBytes){
		long ret;
		
		if(mIsCharging && type.equals(typeWiFi)){			
			// While charging, Wi-Fi reports no bytes until a Wi-Fi connectivity broadcast has been
			// seen since the last mobile or no-network one.
			if(wifiUsingCount == 0){
				ret = 0;
			}
			else {
				if(totalBytes < lastTotalBytes){
					ret = totalBytes;
				}
				else ret = totalBytes - lastTotalBytes;
			}
		}
		else{
			if(totalBytes < lastTotalBytes){
				ret = totalBytes;
			}
			else ret = totalBytes - lastTotalBytes;
		}

		Log.d(TAG, "type: " + type +" mIsCharging: " + mIsCharging + " diffBytes: " + ret +" lastBytes: " + lastTotalBytes + " currentBytes: " + totalBytes);
		
		return ret;
	}
	
	/**
	 * Returns true when at least one entry was loaded; the loaded count then becomes the
	 * next-index base.
	 */
	public boolean initDataIndexMapFromFile(){
		app_index_count = 0;
		app_index_count = initIndexMapFromFile(mAppIndexFileOp, mAppIndexMap);
		
		return (app_index_count > 0) ? true:false;
	}
	
	/**
	 * Expects "header;key,idx|key,idx|..." and parses frame 1. For example,
	 * "H;1000-android@,1|10050-app@v,2|" yields two entries. Any missing frame, missing comma or
	 * non-numeric index clears the map and returns 0.
	 */
	public int initIndexMapFromFile(FileOperator mIndexFileOp, HashMap<String,Integer> mIndexMap) {
		int count = 0;
		
		try{
			String tmpStr[];
			
			if(DEBUG.DBG)
				Log.d(TAG, "initIndexMapFromFile!");
			
			mIndexMap.clear();
			
			//read file 
			String fileData = mIndexFileOp.readFile();
			
			//extract each data
			String splitedRawData[] = fileData.split(OUTFRAME_SPLITER);
			if(DEBUG.DBG)
			    Log.d(TAG, "splitedRawData[1] : " + splitedRawData[1]);
				
			// getAppIndex appends entries after the header without adding any further ';', so the
			// whole table is found in frame 1.
			StringTokenizer tokenizer = new StringTokenizer(splitedRawData[1], RECORD_SPLITER);
			while (tokenizer.hasMoreTokens()){
				String singleIndexInfo = tokenizer.nextToken();
				if(DEBUG.DBG)
				     Log.d(TAG, "singleIndexInfo : " + singleIndexInfo);
				tmpStr = singleIndexInfo.split(INSIDE_RECORD_SPLITER);
				
				if(DEBUG.DBG)
				      Log.d(TAG, "tmpStr[0] : "+ tmpStr[0] + " , tmpStr[1] : " + tmpStr[1]);
				    
				mIndexMap.put(tmpStr[0], Integer.parseInt(tmpStr[1]));
				count++;
			}
			
		// The read is finished only on success; on failure the catch below just resets the map.
		mIndexFileOp.finishReadFile();
			
		} catch (Exception e) {
			Log.d(TAG, "initDataIndexMapFromFile "+" fail! , Stop at app_index_count : " + app_index_count);
			e.printStackTrace();
			mIndexMap.clear();
			count = 0;
		}
		
		return count;

	}
	
	public boolean initPIDIndexMapFromFile(){
		pid_app_index_count = 0;
		
		pid_app_index_count = initIndexMapFromFile(mPIDAppIndexFileOp, mPIDAppIndexMap);
		
		return (pid_app_index_count > 0) ? true:false;
	}
		
	
	/**
	 * Recreates the app index file from mAppIndexMap, and only when the file is missing and the
	 * map is non-empty.
	 */
	public boolean recreateAppIndexFile(){
		return recreateIndexFile(appIndexFile, mAppIndexMap, mAppIndexFileOp , APPTABLE_COLUMN_NAMES);
	}
	
	/**
	 * Returns true only when it rewrote the file. Entries come out in HashMap iteration order
	 * rather than index order, but each keeps its index, so existing records still resolve.
	 */
	public boolean recreateIndexFile(File mIdxFile, HashMap<String,Integer> mIndexMap, FileOperator mIndexFileOp, String columnNames){
		
		// Rewrite a missing index file from the in-memory map
		if(!mIdxFile.exists() && mIndexMap.size() > 0){
			try
			{
				mIdxFile.createNewFile();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			String tmp = "";
			tmp += columnNames + OUTFRAME_SPLITER;

			for (Map.Entry<String, Integer> entry : mIndexMap.entrySet())
			{
				tmp += entry.getKey() + INSIDE_RECORD_SPLITER + entry.getValue() + RECORD_SPLITER;
				Log.d(TAG, "key : " + entry.getKey() + "getAppIndex : " + entry.getValue());
			}

			mIndexFileOp.writeFile(tmp);			
			mIndexFileOp.flushWriteBuffer();
			mIndexFileOp.finishWriteFile();
			return true;
		}

		return false;
	}
	
	public boolean recreatePIDAppIndexFile(){
		return recreateIndexFile(pid_appIndexFile, mPIDAppIndexMap, mPIDAppIndexFileOp, PID_APPTABLE_COLUMN_NAMES);
	}
				
	

	/**
	 * Listens for connectivity changes and power connect or disconnect; the receiver object is
	 * kept so unregisterReceiver can remove it.
	 */
	@Override
	public void registerReceiver(Context context) {
		//Register receiver
		Log.i(TAG, "BatteryUsageRecord registerReceiver!"); 
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
		ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		
		mReceiver = new DeviceStatusChangeReceiver();
		context.registerReceiver(mReceiver, ifilter);
	}

	/**
	 * While charging, a flag is set only if the requested network is the active one; while
	 * discharging it simply follows isNeedUpdate. For example, a request for mobile while charging
	 * on Wi-Fi gives false.
	 */
	public void setDataUsageUpdateFlag(String type, boolean isNeedUpdate){
		Log.i(TAG, "setDataUsageUpdateFlag!!");

		if(DEBUG.DBG)
			Log.d(TAG, "type: " + type + " isNeedUpdate: " + isNeedUpdate + " netConnectStatus: " + netConnectStatus);
		
		if(type.equals(typeMobile)){
			mIsMobileNeedUpdated =  (mIsCharging)?(isNeedUpdate && netConnectStatus.equals(typeMobile)?true:false):isNeedUpdate;
			
			if(DEBUG.DBG)
				Log.d(TAG, "mIsMobileNeedUpdated: " + mIsMobileNeedUpdated);
		}
		else{
			mIsWifiNeedUpdated = (mIsCharging)?(isNeedUpdate && netConnectStatus.equals(typeWiFi)?true:false):isNeedUpdate;
		
			if(DEBUG.DBG)
				Log.d(TAG, "mIsWifiNeedUpdated: " + mIsWifiNeedUpdated);
		}
	}

	/**
	 * Flushes pending battery and data rows before tearing down. Afterwards the instance's lists
	 * and maps are null, so only a new getInstance call yields a usable object. The receiver
	 * ignores late broadcasts once mContext is null.
	 */
	@Override
	public void unregisterReceiver(Context context) {
		Log.i(TAG, "BatteryUsageRecord unregisterReceiver!"); 
		writeBatteryUsage(false);
		writeDataUsage();
		
		context.unregisterReceiver(mReceiver);
		mContext = null;
		mPackageManager = null;
		mBatteryStatusFileOp = null;
		mInstance = null;
		SWUsageList = null;
		HWUsageList = null;   
		appIndexFile = null;
	    mDataStatusFileOp = null;
	    mAppIndexFileOp = null;
	    mAppIndexMap = null;
	    	
        // Close off any existing session.
        if (mStatsSession != null) {
            TrafficStats.closeQuietly(mStatsSession);
        }
	}
	
	/**
	 * Locks this, the same lock taken by the async task and both write methods, so the shared
	 * strings are never built and written at the same time.
	 */
	public void updateDataBatteryUsageRecord(String time) {
		synchronized(this) {		    
			Log.d(TAG, "updateBatteryUsageRecord!!");
		    
			String currTime = time;
			String tmpStr;
			
		    try{
		    	SWUsageList.clear();
		    	HWUsageList.clear();
                                
                boolean isBatteryUsageEnabeld = true;
                if(ItemloggingManager.getInstance().GetLoggingItemState("BatteryUsage") != 1){
                	Log.d(TAG, "Not updateBatteryUsageRecord because LOGGINGITEMS.BATTERY_USAGE: " + ItemloggingManager.getInstance().GetLoggingItemState("BatteryUsage"));
                	
                	isBatteryUsageEnabeld = false;
                }
                
                boolean isNetDataEnabeld = true;
                if(ItemloggingManager.getInstance().GetLoggingItemState("NetData") != 1){
                	if(DEBUG.DBG){
                		Log.d(TAG, "Not dataUsageBackup because LOGGINGITEMS.NET_DATA: " + ItemloggingManager.getInstance().GetLoggingItemState("NetData"));
                	}
                	
                	isNetDataEnabeld = false;
                }
                
                // When both items are disabled it returns without clearing any accumulator.
                if((isBatteryUsageEnabeld == false) && (isNetDataEnabeld == false)){
                	return;
                }
                
                BatteryStatsHelper batteryStatHelper = FactorStorage.getInstance().getBatteryStatHelper(mContext);
				
				// Runs whenever either logging item is enabled; it also keeps the index file
				// present.
				processAppDataUsage(batteryStatHelper);
		    	
		    	if(isBatteryUsageEnabeld){
		    		List<BatterySipper> list = batteryStatHelper.getUsageList();
					int numSippers = list.size();
					
					for (int i = 0; i < numSippers; i++) {
						BatterySipper sipper = list.get(i);
						
						// Each hardware drain type becomes one entry carrying its power and
						// on-time. Types not listed here are only logged.
						if (sipper.drainType == DrainType.PHONE) {
							    HWUsageList.add(new HardwareBatteryUsageInfo("HW-Voice calls@", sipper.usagePowerMah, sipper.usageTimeMs, 0, 0));
						    } else if (sipper.drainType == DrainType.SCREEN){
						    	HWUsageList.add(new HardwareBatteryUsageInfo("HW-Screen@", sipper.usagePowerMah, sipper.usageTimeMs, 0, 0));
						    } else if (sipper.drainType == DrainType.IDLE) {
						    	HWUsageList.add(new HardwareBatteryUsageInfo("HW-Phone idle@", sipper.usagePowerMah, sipper.usageTimeMs, 0, 0));						    	
						    } else if (sipper.drainType == DrainType.WIFI) {
			                    HWUsageList.add(new HardwareBatteryUsageInfo("HW-WLAN@", sipper.wifiPowerMah, sipper.wifiRunningTimeMs, 0, 0));
			                } else if (sipper.drainType == DrainType.BLUETOOTH ) {
			                    HWUsageList.add(new HardwareBatteryUsageInfo("HW-Bluetooth@", sipper.bluetoothPowerMah, sipper.bluetoothRunningTimeMs, 0, 0));
			                } else if (sipper.drainType == DrainType.CELL) {
			                	BatteryStats stats = batteryStatHelper.getStats();
			                	
			                	// The private helper field holds the realtime base needed by the
			                	// timer queries. If reflection fails, the outer catch writes an
			                	// ERROR row.
			                	Field field = batteryStatHelper.getClass().getDeclaredField("mRawRealtimeUs");
			    				field.setAccessible(true);
			    				long mRawRealtimeUs = (Long) field.get(batteryStatHelper);
			    				Log.i(TAG, "rawRealtimeUs = " + mRawRealtimeUs);
			    				long totalMobileStandbyTime=0,signalNoneTime=0, signalScanningTime=0;
			    				// mobile standby time = sum of the time in all signal strength bins
			                    for (int bin = 0; bin < android.telephony.CellSignalStrength.getNumSignalStrengthLevels(); bin++) {
			                        long strengthTimeMs = stats.getPhoneSignalStrengthTime(bin, mRawRealtimeUs, mStatsType) / 1000;
			                        totalMobileStandbyTime += strengthTimeMs;
			                        // bin 0 is the no signal time
			                        if(bin==0)
			                        	signalNoneTime = strengthTimeMs;
			                    }
			                    long strengthTimeMs = stats.getPhoneSignalScanningTime(mRawRealtimeUs, mStatsType) / 1000;
			                	signalScanningTime = strengthTimeMs;
			                    HWUsageList.add(new HardwareBatteryUsageInfo("HW-Cell standby@", sipper.mobileRadioPowerMah, totalMobileStandbyTime, signalNoneTime, signalScanningTime));
			                } else if (sipper.drainType == DrainType.APP)  {
			                    String key = PwlUtils.getKeyByUid(mContext, sipper.getUid());
			                    
			                    if(TextUtils.isEmpty(key)){
			                    	// Apps whose key PwlUtils cannot build are left out of the row
			                    	// entirely.
			                    	continue;
			                    }
			                    
			                    Field field = batteryStatHelper.getClass().getDeclaredField("mRawRealtimeUs");
			    				field.setAccessible(true);
			    				long mRawRealtimeUs = (Long) field.get(batteryStatHelper);
			    				
			    				// This local copy shadows the field, so the full wake lock total
			    				// uses the helper's own stats type.
			    				field = batteryStatHelper.getClass().getDeclaredField("mStatsType");
			    				field.setAccessible(true);
			    				int mStatsType = (Integer) field.get(batteryStatHelper);
			    				
			                    SWUsageList.add(new SoftwareBatteryUsageInfo(key, sipper.totalPowerMah, sipper.cpuTimeMs, sipper.cpuFgTimeMs, sipper.wakeLockTimeMs, calculateFullWakelockTime(sipper.uidObj, mRawRealtimeUs, mStatsType)));
			                } else if (sipper.drainType == DrainType.USER){
			                	// User entries are keyed "UserId-<id>@" and carry only power;
			                	// their time fields print as empty strings.
			                	tmpStr = "UserId-" + sipper.userId + "@";
			                	
			                	SWUsageList.add(new SoftwareBatteryUsageInfo(tmpStr, sipper.totalPowerMah, 0, 0, 0, 0));
			                }
							else {
								final BatteryStats stats = batteryStatHelper.getStats();
								
								final double drainedPower = batteryStatHelper.getTotalPower();
								
								Double PercentageMaH = sipper.totalPowerMah / drainedPower;
								
								Log.i(TAG, "Not in recrods,"+"sipper.drainType = "+sipper.drainType.toString()+",percentOfTotal = "+PercentageMaH);
				                	
							}
					}
                	
                    //Show HW components	                    
		        	if(DEBUG.DBG){
		        		for (BatteryUsageInfo hwUsageInfo : HWUsageList) {
		        			Log.i(TAG, "hwUsageInfo = " + hwUsageInfo);
		        		}
	                    
		        		for (BatteryUsageInfo swUsageInfo : SWUsageList) {
		        			Log.i(TAG, "swUsageInfo = " + swUsageInfo);
		        		}	                 
		        	}
		    		
		        	// Overwrites any earlier pending row, so writeBatteryUsage must run between
		        	// updates for every row to reach the file.
		        	mBatteryUsage = getBatteryUsage(currTime, batteryStatHelper);
		    	}
		    	
		    	if(isNetDataEnabeld){
		    		if(mIsWifiNeedUpdated){
		    			// While charging, both rows are built from dataUsageResultStr with
		    			// tethering appended. Because they share that string, the second row also
		    			// contains whatever the first appended.
		    			if(mIsCharging){
		    				String mTetheringResult = getTetheringResult(typeWiFi);
		    				dataUsageResultStr = dataUsageResultStr + mTetheringResult;
		    				mCWifiUsageResultStr = getDataUsage(currTime, typeWiFi, dataUsageResultStr, mIsCharging);
		    			}
		    			else {
		    				String mTetheringResult = getTetheringResult(typeWiFi);
		    				wifiUsageResultStr = wifiUsageResultStr + mTetheringResult;
		    				mWifiUsageResultStr = getDataUsage(currTime, typeWiFi, wifiUsageResultStr, mIsCharging);
		    			}
		    		}
		    		
		    		if(mIsMobileNeedUpdated){
		    			if(mIsCharging){
		    				String mTetheringResult = getTetheringResult(typeMobile);
		    				dataUsageResultStr = dataUsageResultStr + mTetheringResult;
		    				mCMobileUsageResultStr = getDataUsage(currTime, typeMobile, dataUsageResultStr, mIsCharging);
		    			}
		    			else {
		    				String mTetheringResult = getTetheringResult(typeMobile);
		    				mobileUsageResultStr = mobileUsageResultStr + mTetheringResult;
		    				mMobileUsageResultStr = getDataUsage(currTime, typeMobile, mobileUsageResultStr, mIsCharging);
		    			}
		    		}
		    	}
		    	
            	if(isBatteryUsageEnabeld)        	
            		writePIDStatusToFile(currTime);
            	
                // Per-period accumulators are cleared once rows are built; the finished rows wait
                // in the m-prefixed fields until writeDataUsage.
                pidStatusResultStr = "";

            	// data record reset after get all data record
            	wifiUsageResultStr = "";
            	mobileUsageResultStr = "";
            	dataUsageResultStr = "";
            	
            	SWUsageList.clear();
            	HWUsageList.clear();
            }
		    catch(Exception e){
		    	Log.e(TAG, "updateBatteryUsageRecord error!!");
		    	e.printStackTrace();
		    	wifiUsageResultStr = "";
		    	mobileUsageResultStr = "";
		    	dataUsageResultStr = "";

		    	try {
					mBatteryStatusFileOp.writeFile(currTime + INSIDE_RECORD_SPLITER + "ERROR" + OUTFRAME_SPLITER);
					mBatteryStatusFileOp.flushWriteBuffer();
					mBatteryStatusFileOp.finishWriteFile();
				} catch (Exception e2) {
					Log.e(TAG, "updateBatteryUsageRecord error while writting error record!!");
					e2.printStackTrace();
				}
				
		    }
		}
	}
	
	/**
	 * Called around charging and network transitions. resetDataString first discards unwritten
	 * finished rows and update flags, then a background task builds one row from what has
	 * accumulated so far.
	 */
	public void updateDataStatusWhileDeviceStatusChanged(final boolean isCharging, final String netConnectStatus){
		Log.d(TAG, "updateDataStatusWhileDeviceStatusChanged!");
		
		if(ItemloggingManager.getInstance().GetLoggingItemState("NetData") != 1){
         	if(DEBUG.DBG){
         		Log.d(TAG, "Not dataUsageBackup because LOGGINGITEMS.NET_DATA: " + ItemloggingManager.getInstance().GetLoggingItemState("NetData"));
         	}
         	
         	return;
         }
		
		resetDataString();
		
		AsyncTask<Void, Void, Void> tmpForUpdateWifiMobileStatus = new AsyncTask<Void, Void, Void >(){
			String mTetheringResult, mWifiResult, mMobileResult;
			// Field initializers run when the task object is built, so the timestamp is that of
			// the transition, not of execution.
			String currTime = PwlUtils.getFormattedCurrentTime();
			
			@Override
			protected Void doInBackground(Void... params) {
				synchronized(DataBatteryUsageRecord.this) {
				// While charging, dataUsageResultStr is used as it is and not cleared. Wi-Fi-only
				// devices log it as a W row and all others as an M row.
				if(isCharging){			
		    		if(isWifiOnly(mContext)){
		    			mWifiResult = dataUsageResultStr;
		    			
		    			mCWifiUsageResultStr = getDataUsage(currTime, typeWiFi, mWifiResult, isCharging);
		    		}
		    		else{
						mMobileResult = dataUsageResultStr;
						mCMobileUsageResultStr = getDataUsage(currTime, typeMobile, mMobileResult, isCharging);
		    		}
				}
				else{
					// While discharging, tethering bytes are appended, the row is built, and the
					// accumulator is emptied so the next period starts fresh.
					if(isWifiOnly(mContext)){
						mTetheringResult = getTetheringResult(typeWiFi);
						wifiUsageResultStr = wifiUsageResultStr + mTetheringResult;
					    mWifiResult = wifiUsageResultStr;
						
						mWifiUsageResultStr = getDataUsage(currTime, typeWiFi, mWifiResult, isCharging);
						wifiUsageResultStr = "";
					}
					else {
						// This is the mobile row, so mobile tethering bytes are read.
						mTetheringResult = getTetheringResult(typeMobile);
						mobileUsageResultStr = mobileUsageResultStr + mTetheringResult;	
						mMobileResult = mobileUsageResultStr;
						
						mMobileUsageResultStr = getDataUsage(currTime, typeMobile, mMobileResult, isCharging);
						mobileUsageResultStr = "";
					}
				}
				}

				return null;
			}
			
		};
		
		// SERIAL_EXECUTOR runs the before and after snapshots from the receiver in call order;
		// each task keeps the isCharging value it was created with.
		tmpForUpdateWifiMobileStatus.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * Writes the pending battery row and then always clears it. For example, at period end
	 * "T,5400|3,120,,,,;" shrinks to "T;". If there is no comma, substring throws, and the full
	 * row is written instead.
	 */
	public void writeBatteryUsage(final boolean atEndOfPeriod){
		synchronized (this) {
    		if(!TextUtils.isEmpty(mBatteryUsage)){
    			// Keep only the time and the record terminator
    			if(atEndOfPeriod){
    				try{
    	                String prefix = mBatteryUsage.substring(0, mBatteryUsage.indexOf(',')).trim();
    	                String suffix = mBatteryUsage.substring(mBatteryUsage.length() - 1);
    	                mBatteryUsage = prefix.concat(suffix);
    	            } catch (StringIndexOutOfBoundsException e) {
    	                e.printStackTrace();
    	            }
    			}
    			
    			mBatteryStatusFileOp.writeFileImmediate(mBatteryUsage);
    		}
    		
    		mBatteryUsage = "";
		}
	}
	
	/**
	 * Writes each non-empty finished row in the order mobile, Wi-Fi, charging Wi-Fi, charging
	 * mobile, then clears them and the update flags.
	 */
	public void writeDataUsage(){
		synchronized (this) {
    		if(!TextUtils.isEmpty(mMobileUsageResultStr))
    			mDataStatusFileOp.writeFileImmediate(mMobileUsageResultStr);
    		
    		if(!TextUtils.isEmpty(mWifiUsageResultStr))
    			mDataStatusFileOp.writeFileImmediate(mWifiUsageResultStr);
    		
    		if(!TextUtils.isEmpty(mCWifiUsageResultStr))
    			mDataStatusFileOp.writeFileImmediate(mCWifiUsageResultStr);
    		
    		if(!TextUtils.isEmpty(mCMobileUsageResultStr))
    			mDataStatusFileOp.writeFileImmediate(mCMobileUsageResultStr);
    		
    		resetDataString();
		}
	}
	
	/**
	 * Holds an index key name and a consumption in mAh; subclasses supply the detail fields that
	 * follow the value in a record.
	 */
	private abstract class BatteryUsageInfo {
		private String mName;
		private Double mPowerConsumption;
		
		BatteryUsageInfo(String mName, Double mPowerConsumption) {
			super();
			this.mName = mName;
			this.mPowerConsumption = mPowerConsumption;
		}
		
		public String getName(){
			return this.mName;
		}
		
		public Double getConsumption(){
			return this.mPowerConsumption;
		}
		
		public void setConsumption(Double powerConsumption){
			this.mPowerConsumption = powerConsumption;
		}
		
		public abstract String getDetailInfoString();
		
		@Override
		public String toString() {
			return "mName = " + mName + ",mPowerConsumption = " + mPowerConsumption;
		}

	}
	/**
	 * Hardware detail is on-time, no-signal time and scanning time in ms. Zeros print as empty
	 * strings, so (1200, 0, 0) gives "1200,,".
	 */
	private class HardwareBatteryUsageInfo extends BatteryUsageInfo {
		private long mComponentOnTime;
		private long mComponentNoSignalTime;
		private long mComponentScanningTime;
		
		HardwareBatteryUsageInfo(String mName, Double mPowerConsumption,
				long mComponentOnTime, long mComponentNoSignalTime, long mComponentScanningTime) {
			super(mName, mPowerConsumption);
			this.mComponentOnTime = mComponentOnTime;
			this.mComponentNoSignalTime = mComponentNoSignalTime;
			this.mComponentScanningTime = mComponentScanningTime;
		}
		public long getComponentOnTime(){
			return this.mComponentOnTime;
		}
		public long getComponentNoSignalTime(){
			return this.mComponentNoSignalTime;
		}
		public long getComponentScanningTime(){
			return this.mComponentScanningTime;
		}
		@Override
		public String getDetailInfoString(){
			String onTimeStr = (mComponentOnTime == 0)?(""):(mComponentOnTime+"");
			String NoSignalTimeStr = (mComponentNoSignalTime == 0)?(""):(mComponentNoSignalTime+"");
			String ScanningTimeStr = (mComponentScanningTime == 0)?(""):(mComponentScanningTime+"");
			
			return onTimeStr + INSIDE_RECORD_SPLITER + NoSignalTimeStr + INSIDE_RECORD_SPLITER + ScanningTimeStr;
		}
		
		@Override
		public String toString() {
			return super.toString() + ",mComponentOnTime = " + mComponentOnTime + ",mComponentNoSignalTime = "+mComponentNoSignalTime+",mComponentScanningTime = " + mComponentScanningTime;
		}
		
	}
	/**
	 * Software detail is total CPU, foreground CPU, partial wake and full wake time in ms, with
	 * zeros printed empty, so (500, 200, 0, 0) gives "500,200,,".
	 */
	private class SoftwareBatteryUsageInfo extends BatteryUsageInfo {
		private long mTotalCPUTime;
		private long mForegroundCPUTime;
		private long mPartialWakelockTime;
		private long mFullWakelockTime;
		
		SoftwareBatteryUsageInfo(String mName, Double mPowerConsumption,
				long mTotalCPUTime, long mForegroundCPUTime, long mPartialWakelockTime, long mFullWakelockTime) {
			super(mName,mPowerConsumption);
			this.mTotalCPUTime = mTotalCPUTime;
			this.mForegroundCPUTime = mForegroundCPUTime;
			this.mPartialWakelockTime = mPartialWakelockTime;
			this.mFullWakelockTime = mFullWakelockTime;
		}
		
		public long getTotalCPUTime(){
			return this.mTotalCPUTime;
		}
		public long getForegroundCPUTime(){
			return this.mForegroundCPUTime;
		}
		public long getPartialWakelockTime(){
			return this.mPartialWakelockTime;
		}
		public long getFullWakelockTime(){
			return this.mFullWakelockTime;
		}
		
		public void setTotalCPUTime(long totalCPUTime){
			this.mTotalCPUTime = totalCPUTime;
		}
		public void setForegroundCPUTime(long foregroundCPUTime){
			this.mForegroundCPUTime = foregroundCPUTime;
		}
		public void setPartialWakelockTime(long partialWakelockTime){
			this.mPartialWakelockTime = partialWakelockTime;
		}
		
		@Override
		public String getDetailInfoString(){
			String totalCpuStr = (mTotalCPUTime == 0)?(""):(mTotalCPUTime+"");
			String forgroundCpuStr = (mForegroundCPUTime == 0)?(""):(mForegroundCPUTime+"");
			String partialWakeStr = (mPartialWakelockTime == 0)?(""):(mPartialWakelockTime+"");
			String fullWakeStr = (mFullWakelockTime == 0)?(""):(mFullWakelockTime+"");
			
			return totalCpuStr + INSIDE_RECORD_SPLITER + forgroundCpuStr + INSIDE_RECORD_SPLITER + partialWakeStr + INSIDE_RECORD_SPLITER + fullWakeStr;
		}
		
		@Override
		public String toString() {
			return super.toString() + ",mTotalCPUTime = " + mTotalCPUTime + ",mForegroundCPUTime = " + mForegroundCPUTime + ",mPartialWakelockTime = " + mPartialWakelockTime + ",mFullWakelockTime = " + mFullWakelockTime;
		}
		
	}
	
	/**
	 * Keeps netConnectStatus, wifiUsingCount and mIsCharging current and takes data-row snapshots
	 * at each transition, so bytes accumulated under the old state are logged under it.
	 */
	public class DeviceStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(mContext==null){
        		// Already unregistered
        		return;
        	}
        	
        	Log.i(TAG, "intent.getAction()=" + intent.getAction());
            final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
	            final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
	            
	            if(activeNetwork != null){
		            if(DEBUG.DBG){
			            Log.d(TAG, "Active Network Type : " + activeNetwork.getTypeName());
		            }
	            	
	            	if(activeNetwork.getTypeName().equals(typeMobile)){
	            		// A switch to another network while charging snapshots the combined
	            		// charging row before the status changes.
	            		if(!netConnectStatus.equals(typeMobile)){
	            			if(mIsCharging){
	            				updateDataStatusWhileDeviceStatusChanged(mIsCharging,netConnectStatus);
	            			}
	            		}

	            		// Mobile resets the Wi-Fi broadcast count, while each Wi-Fi broadcast
	            		// increments it.
	            		wifiUsingCount= 0;
	            		netConnectStatus = typeMobile;
	            	}
	            	else if(activeNetwork.getTypeName().equals(typeWiFi)){
	            		if(!netConnectStatus.equals(typeWiFi)){
	            			if(mIsCharging){
	            				updateDataStatusWhileDeviceStatusChanged(mIsCharging,netConnectStatus);
	            			}
	            		}
	            		
	            		netConnectStatus = typeWiFi;
	            		wifiUsingCount++;
	            	}
	            }
	            else {
            		//neither mobile or wifi
            		netConnectStatus = "none";
            		wifiUsingCount = 0;
            	}
            }
            else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
            	// The first snapshot closes out the period under the old state. The flag then
            	// flips, and the second snapshot runs under the new state. A local broadcast then
            	// asks listeners to reread total bytes, because getTotalBytes changes its source
            	// with charging state.
            	if(mIsCharging == false){
            		updateDataStatusWhileDeviceStatusChanged(mIsCharging,netConnectStatus);
            		mIsCharging = true;
            		updateDataStatusWhileDeviceStatusChanged(mIsCharging,netConnectStatus);
            		
            		Intent refreshIntent = new Intent("com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES");
            		LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
            	}
            }
            else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            	if(mIsCharging){
            		updateDataStatusWhileDeviceStatusChanged(mIsCharging,netConnectStatus);
            		mIsCharging = false;
            		updateDataStatusWhileDeviceStatusChanged(mIsCharging,netConnectStatus);
            		
            		Intent refreshIntent = new Intent("com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES");
            		LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
            	}
            }
        }
    }
}
