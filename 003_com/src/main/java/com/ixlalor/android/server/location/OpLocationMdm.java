/*
 * Gathers location diagnostics and hands them to the device-manager injector as tagged key/value
 * events. It covers which location providers are switched off, gaps between location reports, time
 * to first fix per provider, how long each request lasted, and a provider flagged as abnormal.
 * Callers record requests with mdmSaveRequestInfo and feed later events into the other methods.
 * mdmCacheClear resets the shared request lists and flags, so the next recorded request starts a
 * fresh cycle. The context, injector, report flags, loss level and TTFF level are static, so every
 * instance shares them; getInstance must run before any method reads the context.
 */
package com.ixlalor.android.server.location;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.oneplus.odm.OpDeviceManagerInjector;

public class OpLocationMdm implements IOpLocationMdm {
    private final static String TAG = "OpLocationMdm";
    private static boolean debugOnplus = Build.IS_DEBUGGABLE;
    private static final boolean DEBUG_INJECTOR = Log.isLoggable(TAG, 3);
    private static OpDeviceManagerInjector mOpDeviceManagerInjector;
    private static Context mdmContext;
    /**
     * Settings are read for whichever user is current when the call is made, not for a fixed user.
     */
    private static int mCurrentUserId = UserHandle.USER_CURRENT;
    private LocationManager mLocationManager;
    /**
     * Holds one of the provider codes below, or 0 when nothing is pending; mdmPrReport reports it
     * and resets it.
     */
    private int providerAbnormalFlag = 0;

    public void getInstance(Context context){
        mdmContext = context;
        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
    }

    public static final String OP_APPID_FOR_GNSS = "YOUR_APP_ID";
    public static final String OP_MDM_GNSS_SWITCH = "gnss_switch_abnormal";
    public static final String OP_MDM_GNSS_PROVIDER = "gnss_provider_abnormal";
    public static final String OP_MDM_GNSS_LOCATION_STATUS = "gnss_location_status";
    public static final String OP_MDM_GNSS_TTFF = "gnss_provider_ttff";
    public static final String OP_MDM_GNSS_REQUEST_STATUS = "gnss_request_status";

    private int mdmNetworkProvider = 1;
    private int mdmGnssProvider = 2;
    private int mdmPassiveProvider = 3;
    private int mdmFusedProvider = 4;

    private int mdmLevelOneTime = 10000;
    private int mdmLevelTwoTime = 25000;
    private int mdmLevelThreeTime = 60000;

    private int mdmTtffLevelOne = 5000;
    private int mdmTtffLevelTwo = 15000;

    private int mdmLevelOne = 1;
    private int mdmLevelTwo = 2;
    private int mdmLevelThree = 3;
    /**
     * Counts calls to mdmSetLossLevel that did not grade a gap; grading starts only once this
     * exceeds 5.
     */
    private int preThreeReport = 0;

    private long mdmNowSystemTime =0;
    private long mdmLastSystemTime=0;

    private int mdmTempProvider = 0;
    private static int mdmLossLevel = 0;

    private static int ttffLevel = -1;
    private String tempPackageName = null;

    private static final int JUDGE_START = 1;
    private static final int JUDGE_END = 2;
    private static final int START_DELAY = 5000;

    public static String mdmDefultEnjineAbort = "Defult";

    private ArrayList<RequestInfoSave> mSaveRequestList = new ArrayList<RequestInfoSave>();
    private ArrayList<RequestInfoSave> mTempRequestList = new ArrayList<RequestInfoSave>();
    /**
     * Cleared by mdmCacheClear but not otherwise read or filled here.
     */
    private static List<LocationRequest> mdmProviderRequest = new ArrayList<>();
    /**
     * True after a cache clear; the next mdmSaveRequestInfo empties both lists and sets it false,
     * and the scanning loops stop early while it is true.
     */
    private static boolean reportFlag = true;
    /**
     * Allows one TTFF report per cycle; it is set false on the first matching fix and set true
     * again only by mdmCacheClear.
     */
    private static boolean firstReportFlag = true;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * instance; only JUDGE_START is handled.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case JUDGE_START:
			    mdmGetLocSwitchData();
				break;
			}
		}
	};

    /**
     * Returns the name of the provider that is missing from the allowed list. If only "network" is
     * allowed it returns "gps", and if only "gps" is allowed it returns "network". It returns null
     * when both or neither are allowed, when the setting is unset, or when the device is not
     * provisioned.
     */
    public String mdmLocationModeListener(){
		boolean deviceprovisioned  =
	    		Settings.Global.getInt(mdmContext.getContentResolver(),
	    			Settings.Global.DEVICE_PROVISIONED, 0) == 1;
		String locationSwitchState = Settings.Secure.getStringForUser(
	    			mdmContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, mCurrentUserId);
		if (locationSwitchState != null && deviceprovisioned){
			Log.d(TAG, "location Switch Original Status: " + locationSwitchState);
			if(locationSwitchState.contains("gps") && locationSwitchState.contains("network")){
				return null;
			}else if(locationSwitchState.contains("gps") || locationSwitchState.contains("network")){
				if(locationSwitchState.contains("network"))
					locationSwitchState = "gps";
				else if(locationSwitchState.contains("gps"))
					locationSwitchState = "network";
				return locationSwitchState.length()<8?locationSwitchState:null;
			}else{
				return null;
			}
		}
		return null;
	}

	public void mdmReportLocSwitchData() {
		if (mOpDeviceManagerInjector == null) {
			mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
		}
		// The switch check runs START_DELAY (5000) after this call, through the handler, not at
		// once.
		mHandler.sendEmptyMessageDelayed(JUDGE_START, START_DELAY);
		Log.d(TAG, "dmReportLocSwitchData ok ");
	}

	public boolean mdmGetLocSwitchData() {
		String reportData = mdmLocationModeListener();
		boolean reportStatus;
		if(reportData != null){
			// Returns false if the report is refused; otherwise it returns true only when a
			// provider was actually missing.
			reportStatus = mdmReportOtherData(OP_MDM_GNSS_SWITCH, "info", reportData);
			if(!reportStatus){
				return false;
			}
			if (DEBUG_INJECTOR)
				Log.d(TAG, "locationSwitchState = " + reportData + " ,Report to mdm ok... ");
		}else{
			return false;
		}
		return true;
	}

	public boolean mdmReportProviderData(int l) {
		boolean deviceprovisioned  =
	    		Settings.Global.getInt(mdmContext.getContentResolver(),
	    			Settings.Global.DEVICE_PROVISIONED, 0) == 1;
		if(!deviceprovisioned)
			return false;
		boolean reportStatus;
		// The result of the report is not checked; only an unprovisioned device makes this return
		// false.
		reportStatus = mdmReportOtherData(OP_MDM_GNSS_PROVIDER, "provider", String.valueOf(l));
		if (DEBUG_INJECTOR)
			Log.d(TAG, "provider = " + String.valueOf(l) + " ,Report to mdm ok... ");
		return true;
	}

	public boolean mdmReportOtherData(String enevttag, String label, String reportData) {
		if(enevttag == null || label == null || reportData == null){
			return false;
		}
		// The fixed app id goes in the collect map and the single label/value pair in the report
		// map, one event per call.
		HashMap<String, String> collectMap = new HashMap<String, String>();
		collectMap.put("appid", OP_APPID_FOR_GNSS);

		HashMap<String, String> reportMap  = new HashMap<String, String>();
		reportMap.put(label, reportData);

		if (DEBUG_INJECTOR)
			Log.d(TAG, "mdmReportOtherData... enevttag =" +enevttag+ " label="+ label +" value = " + reportData);
		mOpDeviceManagerInjector.preserveOsData(mdmContext, enevttag, reportMap,  collectMap);
		return true;
	}

	public void mdmSetLossLevel(long reportsystemTime){
		mdmNowSystemTime = reportsystemTime;
		// A gap is graded by the highest threshold it exceeds. For example, with last 100000 and
		// now 130000 the gap of 30000 is above 25000 but not above 60000, giving level 2. A zero
		// or negative gap, or fewer than six earlier calls, only increments the counter.
		if(mdmNowSystemTime - mdmLastSystemTime > 0 && preThreeReport > 5){
			if(mdmNowSystemTime - mdmLastSystemTime > mdmLevelOneTime)
				mdmLossLevel = mdmLevelOne;
			if(mdmNowSystemTime - mdmLastSystemTime > mdmLevelTwoTime)
				mdmLossLevel = mdmLevelTwo;
			if(mdmNowSystemTime - mdmLastSystemTime > mdmLevelThreeTime)
				mdmLossLevel = mdmLevelThree;
		}else{
			preThreeReport ++;
		}
		if (DEBUG_INJECTOR)
			Log.d(TAG,"mdmSetLossLevel::mdmLossLevel = " + mdmLossLevel +";");
		// The current time becomes the baseline for the next gap even when no grading took place.
		mdmLastSystemTime = mdmNowSystemTime;
		if (mdmLossLevel > 0){
			mdmReportOtherData(OP_MDM_GNSS_LOCATION_STATUS, "level", String.valueOf(mdmLossLevel));
			// Reset so that each graded gap produces a single report.
			mdmLossLevel = 0;
		}
	}


	public void mdmAbortReport(){
		if (DEBUG_INJECTOR)
			Log.d(TAG,"mdmAbortReport::mdmLossLevel = " + mdmLossLevel +";");
		mdmCacheClear();
	}

	public void mdmCacheClear() {
		reportFlag = true;
		firstReportFlag = true;
		mdmProviderRequest.clear();
		// Locked because mdmRequestTimeCount iterates this list under the same monitor.
		synchronized(mSaveRequestList){
			mSaveRequestList.clear();
		}
		mTempRequestList.clear();
		mdmLossLevel = 0;
		mdmNowSystemTime =0;
		mdmLastSystemTime =0;
		preThreeReport = 0;
	}

	/**
	 * Appends one entry per request; the lists are emptied only on the first call after a cache
	 * clear.
	 */
	public void mdmSaveRequestInfo(String packageName, String identityHashCode, String requesterName, long startRequestSystemTime){
		if (reportFlag == true){
			mSaveRequestList.clear();
			mTempRequestList.clear();
			reportFlag = false;
		}

		RequestInfoSave tempSaveinfo= new RequestInfoSave();
		tempSaveinfo.clear();
		tempSaveinfo.mpackageName = packageName;
		tempSaveinfo.midentityHashCode = identityHashCode;
		tempSaveinfo.mrequesterName = requesterName;
		tempSaveinfo.mstartRequestTime = startRequestSystemTime;

		mSaveRequestList.add(tempSaveinfo);
		if (DEBUG_INJECTOR)
			Log.d(TAG,"mdmSaveRequestInfo: packageName " +  packageName + ", identityHashCode = " + identityHashCode
				+ ", requesterName =" + requesterName + ", startRequestSystemTime = " +  startRequestSystemTime
				+ ", mSaveRequestList.size = " + mSaveRequestList.size());

 	}

	public boolean mdmSaveOnLocationChanged(String locationType,long ttffSystemTime){
		if (firstReportFlag == false)
			return true;
		// Copies the requests into the temp list, skipping the listed system packages and passive
		// requests.
		if (mSaveRequestList != null && mSaveRequestList.size() > 0){
			for (int i=0; i<mSaveRequestList.size(); i++){
				if (reportFlag == true)
					break;
				tempPackageName = mSaveRequestList.get(i).mpackageName;

				if(!tempPackageName.equals("android")
						&& !tempPackageName.equals("com.amap.android.location")
						&& !tempPackageName.equals("com.google.android.gms")
						&& !mSaveRequestList.get(i).mrequesterName.equals("passive"))
				{
					mTempRequestList.add(mSaveRequestList.get(i));
				}
			}
		}
		if (mTempRequestList != null && mTempRequestList.size() > 0){
			for (int j=0; j<mTempRequestList.size(); j++){
				// Only a saved request whose requester name equals the fix's location type counts;
				// the first match is graded and the loop stops.
				if(!locationType.equals(mTempRequestList.get(j).mrequesterName)){
					continue;
				}
				else{
					firstReportFlag = false;
					{
						// The gap from request start to fix is graded as level 1 at 0 or more,
						// level 2 above 5000, and level 3 above 15000. For example, start 1000 and
						// fix 8000 give 7000, which is level 2. A negative gap leaves ttffLevel
						// unchanged.
						if ((ttffSystemTime - mTempRequestList.get(j).mstartRequestTime) >= 0)
							ttffLevel = mdmLevelOne;
						if ((ttffSystemTime - mTempRequestList.get(j).mstartRequestTime) > mdmTtffLevelOne)
							ttffLevel = mdmLevelTwo;
						if ((ttffSystemTime - mTempRequestList.get(j).mstartRequestTime) > mdmTtffLevelTwo)
							ttffLevel = mdmLevelThree;
						// A type other than gps, network or fused leaves the provider code at its
						// earlier value, which is 0 after a TTFF report.
						if (locationType.equals("gps"))
							mdmTempProvider = mdmGnssProvider;
						if (locationType.equals("network"))
							mdmTempProvider = mdmNetworkProvider;
						if (locationType.equals("fused"))
							mdmTempProvider = mdmFusedProvider;
						mdmTtffReport(ttffLevel,mdmTempProvider);
						break;
					}
				}
			}
		 }
		return true;
	}

	public void  mdmTtffReport(int level , int provider){
		// Tests the static ttffLevel rather than the level argument, so nothing is sent while it
		// is still -1.
		if (ttffLevel > -1 ){
			if (DEBUG_INJECTOR)
				Log.d(TAG,"mdmTtffReport::ttffLevel = " + level + ", mdmTempProvider =" + provider);
			boolean reportStatus;
			// Provider and TTFF level go out as two separate events under the same tag.
			reportStatus = mdmReportOtherData(OP_MDM_GNSS_TTFF, "provider", String.valueOf(provider));
			reportStatus = mdmReportOtherData(OP_MDM_GNSS_TTFF, "ttff", String.valueOf(level));
			ttffLevel = -1;
			mdmTempProvider = 0;
			tempPackageName = null;
		}
	}

	public void mdmRequestTimeCount(String identityHashCode, long reportSystemTime){
		// Only the first entry whose identity hash matches is examined; the loop breaks after it
		// whether or not anything was reported.
		synchronized(mSaveRequestList){
		if (mSaveRequestList != null && mSaveRequestList.size() > 0){
			for (int i=0; i<mSaveRequestList.size(); i++){
				if (reportFlag == true){
					break;
				}
				if(identityHashCode.equals(mSaveRequestList.get(i).midentityHashCode)){
					// Integer division truncates to whole units of 1000. For example, 4500 becomes
					// 4, and anything under 1000 gives 0 and is not reported.
					long tempRequestTime = (reportSystemTime - mSaveRequestList.get(i).mstartRequestTime)/1000;
					mSaveRequestList.get(i).mInAllRequestTime = tempRequestTime;
					if(mSaveRequestList.get(i).mInAllRequestTime != 0){
						boolean reportStatus;
						reportStatus = mdmReportOtherData(OP_MDM_GNSS_REQUEST_STATUS, "pkgname", mSaveRequestList.get(i).mpackageName);
						reportStatus = mdmReportOtherData(OP_MDM_GNSS_REQUEST_STATUS, "provider", mSaveRequestList.get(i).mrequesterName);
						reportStatus = mdmReportOtherData(OP_MDM_GNSS_REQUEST_STATUS, "Time", String.valueOf(mSaveRequestList.get(i).mInAllRequestTime));
					if (DEBUG_INJECTOR)
						Log.d(TAG, "mdmRequestTimeCount:: report request info to mdm...");
					}
				    break;
				}
			 }
			}
		}
	}

	/**
	 * One recorded request: its package, identity hash string, requester (provider) name, start
	 * time, and total duration filled in later by mdmRequestTimeCount.
	 */
	public static class RequestInfoSave {
		private String mpackageName;
		private String midentityHashCode;
		private String mrequesterName;
		private long mstartRequestTime;
		private long mInAllRequestTime;

		public void clear(){
			this.mpackageName = null;
			this.midentityHashCode = null;
			this.mrequesterName = null;
			this.mstartRequestTime = 0;
			this.mInAllRequestTime = 0;
		};
	}

	/**
	 * The four setters record a provider code (gps 2, network 1, fused 4, passive 3), which
	 * mdmPrReport later sends.
	 */
	public void setGnssProvider(){
		this.providerAbnormalFlag = mdmGnssProvider;
	}

	public void setNetworkProvider(){
		this.providerAbnormalFlag = mdmNetworkProvider;
	}

	public void setFusedProvider(){
		this.providerAbnormalFlag = mdmFusedProvider;
	}

	public void setPassiveProvider(){
		this.providerAbnormalFlag = mdmPassiveProvider;
	}

	/**
	 * Reports the flag even when it is 0, then clears it whether or not the report was made.
	 */
	public void mdmPrReport(){
		mdmReportProviderData(providerAbnormalFlag);
		providerAbnormalFlag = 0;
	}

	public int getProviderFlag(){
		return providerAbnormalFlag;
	}

}
