package com.android.server.am;

import android.app.ActivityManager;
import android.app.IUidObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Message;
import android.os.RemoteException;
import android.util.Slog;
import android.util.SparseArray;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnePlusBGController {
    private static boolean disableReset = false;

    private static boolean mInited = false;
    private boolean mIsCharging = false;

    private static int sGMSUid = -1;

    private static Context mContext;

    private ActivityManagerService mAms;

    private SensorManager mSensorManager;

    private MyHandler mHandler;

    private ConfigObserver mConfigObserver;

    private float mBgHighCriteria = 10;
    private float mBgGeneCriteria = 5;
    private float mBgLowCriteria = 3;
    private float mTotalReportingCriteria = -1;
    private float mTopReportingCriteria = -1;
    private float mMidReportingCriteria = -1;
    private float mBgReportingCriteria = 1;

    private int mDetailType = 4;
    private float mBgGMSCriteria = 10;
    private float mBgReliefmAh = 2;

    /**
     * Guarded by synchronizing on the set. It is only replaced as a whole from online config.
     */
    private HashSet<String> mFgBlackPkgSet = new HashSet<String>();
    /**
     * Derived from mFgBlackPkgSet and rebuilt whenever that set is reloaded.
     */
    private HashSet<Integer> mFgBlackUidSet = new HashSet<Integer>();

    /**
     * Static and shared by all instances; readers synchronize on the set itself.
     */
    private static HashSet<Integer> mAudioActiveUidSet = new HashSet<Integer>();

    private boolean mDailyReportEnabled = true;

    // Onlineconfig-ed params
    private int mMaxHistoryDayCount = 10;
    private int mMaxCountOfDay = 50;

    /**
     * GENERAL selects the plain "List_Only" key when config is parsed.
     */
    private RomType mRomType = RomType.GENERAL;
    private boolean mUnderListOnly = true;

    private MyConfigUpdater mConfigUpdater;

    // (updated by OnlineConfig)
    private final HashMap<String, ArrayList<Integer>> mMonitorAppVerMap = new HashMap();

    private static PackageManager mPackageManager = null;

    private class MyConfigUpdater implements ConfigObserver.ConfigUpdater {

        @Override
        public void updateConfig(JSONArray config) {
            resolveConfigFromJSON(config);
        }

        public void resolveConfigFromJSON(JSONArray jsonArray) {
            if (jsonArray == null) {
                myLog("[OnlineConfig] jsonArray is null!");
                return;
            }
            // Only the first array element is read. Every key is optional and an absent key keeps
            // its current value. A JSONException stops processing at that key, and keys handled
            // before it stay applied.
            try {
                if (jsonArray.length() > 0) {
                    JSONObject json = jsonArray.getJSONObject(0);
                    if (json.has("Bg_HighCriteria")) {
                        String str = json.getString("Bg_HighCriteria");
                        mBgHighCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Bg_HighCriteria: " + mBgHighCriteria);
                    }
                    if (json.has("Bg_GeneCriteria")) {
                        String str = json.getString("Bg_GeneCriteria");
                        mBgGeneCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Bg_GeneCriteria: " + mBgGeneCriteria);
                    }
                    if (json.has("Bg_LowCriteria")) {
                        String str = json.getString("Bg_LowCriteria");
                        mBgLowCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Bg_LowCriteria: " + mBgLowCriteria);
                    }
                    if (json.has("Bg_ReliefBonusmAh")) {
                        String str = json.getString("Bg_ReliefBonusmAh");
                        mBgReliefmAh = Float.valueOf(str);
                        myLog("[OnlineConfig] Bg_ReliefmAh: " + mBgReliefmAh);
                    }
                    if (json.has("Bg_GMSCriteria")) {
                        String str = json.getString("Bg_GMSCriteria");
                        mBgGMSCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Bg_GMSCriteria: " + mBgGMSCriteria);
                    }

                    if (json.has("Min_Total_Criteria")) {
                        String str = json.getString("Min_Total_Criteria");
                        mTotalReportingCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Min_Total_Criteria: "
                                    + mTotalReportingCriteria);
                    }
                    if (json.has("Min_Top_Criteria")) {
                        String str = json.getString("Min_Top_Criteria");
                        mTopReportingCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Min_Top_Criteria: "
                                    + mTopReportingCriteria);
                    }
                    if (json.has("Min_Mid_Criteria")) {
                        String str = json.getString("Min_Mid_Criteria");
                        mMidReportingCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Min_Mid_Criteria: "
                                    + mMidReportingCriteria);
                    }
                    if (json.has("Min_Bg_Criteria")) {
                        String str = json.getString("Min_Bg_Criteria");
                        mBgReportingCriteria = Float.valueOf(str);
                        myLog("[OnlineConfig] Min_Bg_Criteria: "
                                    + mBgReportingCriteria);
                    }

                    if (json.has("DetailType")) {
                        String str = json.getString("DetailType");
                        mDetailType = Integer.valueOf(str);
                        myLog("[OnlineConfig] DetailType: "
                                + mDetailType);
                    }

                    if (json.has("Fg_BlackPkgList")) {
                        JSONArray fgBlackJsonArray = json.getJSONArray("Fg_BlackPkgList");
                        // The package set is cleared before it is rebuilt. If an entry lacks
                        // "pkg", the set is left partly filled and the uid set is not recomputed.
                        // The lock order here is mFgBlackPkgSet, then mFgBlackUidSet.
                        synchronized(mFgBlackPkgSet) {
                            mFgBlackPkgSet.clear();
                            for (int i = 0; i < fgBlackJsonArray.length(); i++) {
                                JSONObject oneAppjson = fgBlackJsonArray.getJSONObject(i);
                                String pkgName = oneAppjson.getString("pkg");
                                myLog("[OnlineConfig] add pkgName: " + pkgName + " into mFgBlackPkgSet");
                                mFgBlackPkgSet.add(pkgName);
                            }
                            updateFgBlackUidSet(mFgBlackPkgSet);
                        }
                    }

                    if (json.has("Daily_Report")) {
                        String str = json.getString("Daily_Report");
                        // Boolean.valueOf gives true only for "true" in any case; every other
                        // string, including "1" or "yes", turns the flag off.
                        mDailyReportEnabled = Boolean.valueOf(str);
                        myLog("[OnlineConfig] Daily_Report: " + mDailyReportEnabled);
                    }

                    // The List_Only flag is read from the key matching the ROM type
                    switch (mRomType) {
                        case ALPHA: {
                            if (json.has("List_Only_Alpha")) {
                                String str = json.getString("List_Only_Alpha");
                                mUnderListOnly = Boolean.valueOf(str);
                                myLog("[OnlineConfig] (Alpha)List_Only: " + mUnderListOnly);
                            }
                        }
                            break;
                        case BETA: {
                            if (json.has("List_Only_Beta")) {
                                String str = json.getString("List_Only_Beta");
                                mUnderListOnly = Boolean.valueOf(str);
                                myLog("[OnlineConfig] (Beta)List_Only: " + mUnderListOnly);
                            }
                        }
                            break;
                        case GENERAL: {
                            if (json.has("List_Only")) {
                                String str = json.getString("List_Only");
                                mUnderListOnly = Boolean.valueOf(str);
                                myLog("[OnlineConfig] (General)List_Only: " + mUnderListOnly);
                            }
                        }
                            break;
                        default:
                            break;
                    }

                    // Process MonitorList
                    if (json.has("MonitorList")) {
                        JSONArray jsonMonitorArray = json.getJSONArray("MonitorList");
                        if (jsonMonitorArray != null) {
                            synchronized(mMonitorAppVerMap) {
                                mMonitorAppVerMap.clear();
                                myLog("jsonMonitorArray.length()= " + jsonMonitorArray.length());
                                for (int i = 0; i < jsonMonitorArray.length(); i++) {
                                    JSONObject oneAppjson = jsonMonitorArray.getJSONObject(i);

                                    String pkgName = oneAppjson.getString("pkg");
                                    String verCode = oneAppjson.getString("ver");

                                    myLog("[OnlineConfig] pkg: " + pkgName);
                                    myLog("[OnlineConfig] ver: " + verCode);

                                    ArrayList<Integer> versionList = new ArrayList<Integer>();
                                    // "ver" is a comma-separated list of version codes. Empty
                                    // pieces are skipped and unparsable ones are logged and
                                    // dropped. For example, "12,,abc,15" yields [12, 15].
                                    String[] strVerPairs = verCode.split(",");
                                    if (strVerPairs != null && strVerPairs.length > 0) {
                                        for (int j = 0; j < strVerPairs.length; j++) {
                                            if (strVerPairs[j].length() > 0) {
                                                try {
                                                    int ver = Integer.parseInt(strVerPairs[j]);
                                                    versionList.add(Integer.valueOf(ver));
                                                } catch (NumberFormatException nfe) {
                                                    myLog("[OnlineConfig] Failed to parseInt! \n" + nfe);
                                                }
                                            }
                                        }
                                    }
                                    // A package whose versions all failed to parse is still
                                    // stored, with an empty list.
                                    mMonitorAppVerMap.put(pkgName, versionList);
                                }
                            }
                        } else {
                            myLog("[OnlineConfig] Can't locate MonitorList object....");
                        }
                    }

                    if (json.has("MaxHistoryDay")) {
                        String str = json.getString("MaxHistoryDay");
                        mMaxHistoryDayCount = Integer.valueOf(str);
                        myLog("[OnlineConfig] MaxHistoryDay: "
                                + mMaxHistoryDayCount);
                    }
                    if (json.has("MaxCountOfDay")) {
                        String str = json.getString("MaxCountOfDay");
                        mMaxCountOfDay = Integer.valueOf(str);
                        myLog("[OnlineConfig] MaxCountOfDay: "
                                + mMaxCountOfDay);
                    }
                }
            } catch (JSONException e) {
                myLog("[OnlineConfig] Failed to process onlineconfig! \n" + e);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    private void dumpMonitorAppVerMap() {
        synchronized (mMonitorAppVerMap) {
            for (Map.Entry<String, ArrayList<Integer>> entry : mMonitorAppVerMap.entrySet()) {
                myLog("pkg: " + entry.getKey());
                ArrayList<Integer> verList = entry.getValue();
                // A package with no usable version codes prints as ALL; a null list prints the
                // package name only.
                if (verList != null) {
                    if (verList.size() == 0) {
                        myLog("  ver: " + "ALL");
                    } else {
                        for (int i=0; i<verList.size(); i++) {
                            myLog("  ver: " + verList.get(i));
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void dumpAudioActiveUidSet() {
        synchronized (mAudioActiveUidSet) {
            Iterator iter = mAudioActiveUidSet.iterator();
            while (iter.hasNext()) {
                myLog("[Cmd] Audio-Active Uid: " + iter.next());
            }
        }
    }

    /**
     * The uid set is rebuilt from scratch. Packages not installed for this context are logged and
     * skipped, so they never match a uid. Every tracked UidStat is then re-flagged, so a uid
     * dropped from the list loses its flag.
     */
    private void updateFgBlackUidSet(HashSet<String> blackPkgsSet) {
        synchronized (mFgBlackUidSet) {
            mFgBlackUidSet.clear();

            for(String pkgName : blackPkgsSet){
                try {
                    // The PackageManager is cached in a static field on first use.
                    if (mPackageManager == null) {
                        mPackageManager = mContext.getPackageManager();
                    }
                    int uid = mPackageManager.getApplicationInfo(pkgName, 0).uid;
                    mFgBlackUidSet.add(uid);
                } catch (PackageManager.NameNotFoundException e) {
                    myLog("oops, cant find Fg_Black pkg :" + pkgName + " 's uid");
                }
            }

            for(int i = 0; i < mUidStateStats.size(); i++) {
               UidStat ustats = mUidStateStats.valueAt(i);
               if (mFgBlackUidSet.contains(ustats.getUid())) {
                   ustats.updateIsFgBlack(true);
               } else {
                   ustats.updateIsFgBlack(false);
               }
            }
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            myLog("Received broadcast:" + action);

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // A missing EXTRA_PLUGGED gives -1, which has every bit set, so that case counts
                // as charging.
                boolean isCharging = ((plugged & (BatteryManager.BATTERY_PLUGGED_AC
                        | BatteryManager.BATTERY_PLUGGED_USB
                        | BatteryManager.BATTERY_PLUGGED_WIRELESS)) != 0);
                // Only a change of state acts, and message 66015 is sent only on entering
                // charging, never on unplugging.
                if (mIsCharging != isCharging) {
                    mIsCharging = isCharging;
                    myLog("Update mIsCharging to " + mIsCharging);
                    if (mIsCharging) {
                        Message msg = mHandler.obtainMessage(66015);
                        mHandler.sendMessageDelayed(msg, 0);
                    }
                }

            } else if("net.oneplus.powercontroller.intent.SLEEP_CHANGED".equals(action)) {
                int state = intent.getIntExtra("state", -1);
                // State 7788 only logs; no reset or other state change happens here.
                if (state == 7788 && !disableReset) {
                    myLog("User is waking up, but we start to align OPCS module reset " +
                       "time, so do nothing at this moment.");
                }

            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                Uri data = intent.getData();
                myLog("ACTION_PACKAGE_REMOVED, getEncodedSchemeSpecificPart= "
                        + data.getEncodedSchemeSpecificPart());

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                Uri data = intent.getData();
                myLog("ACTION_PACKAGE_REPLACED, getEncodedSchemeSpecificPart= "
                        + data.getEncodedSchemeSpecificPart());
                // The package name travels as the message object, so handling 66013 can read it
                // from msg.obj.
                String pkgName = data.getEncodedSchemeSpecificPart();
                if (pkgName != null) {
                    Message msg = mHandler.obtainMessage(66013, pkgName);
                    mHandler.sendMessageDelayed(msg, 0);
                }
            }
        }
    }


    private final UidObserver mUidObserver = new UidObserver();
    final class UidObserver extends IUidObserver.Stub {

        public void onUidStateChanged(int uid, int procState, long procStateSeq,
                int capability) throws RemoteException {
            // Handled asynchronously on the handler thread
            sendMessageDelayed(66008, 0, uid, procState);

        }
        public void onUidCachedChanged(int uid, boolean cached) throws RemoteException {
        }
        public void onUidGone(int uid, boolean disabled) throws RemoteException {
            myLog("onUidGone: uid=" + uid + " disabled=" + disabled);
        }
        public void onUidActive(int uid) throws RemoteException {
            myLog("onUidActive: uid=" + uid);
        }
        public void onUidIdle(int uid, boolean disabled) throws RemoteException {
            myLog("onUidIdle: uid=" + uid + " disabled=" + disabled);
        }
    }

    private int mStepCounterHandleId = -1;

    /**
     * sGMSUid stays -1 when the package is not installed.
     */
    private void initGMSUid() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            if (ai != null) {
                sGMSUid = ai.uid;
                Slog.d("BGC", "Get GMS Uid = " + sGMSUid);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Slog.e("BGC", "Can't get GMS Uid");
            Slog.e("BGC", "get NameNotFoundException error:" + e);
        }
    }


    /**
     * Returns -1 until initGMSUid has found the package.
     */
    public int getGMSUid() {
        return sGMSUid;
    }

    private void initObservingUid() {
        // mInited is static, so only the first instance ever seeds the stats and registers the
        // observer. Seeding runs before registration, so tracked uids already exist when the first
        // callback arrives.
        if(!mInited) {
            mInited = true;
            myLog("==initObservingUid==");
            initializeUidStats();
            injectRegisterUidObserver(mUidObserver,
                    ActivityManager.UID_OBSERVER_PROCSTATE);
            enableDispatch(true);
        }
    }

    void retrieveSensorHandle(){
        List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER);
        if (list != null) {
            // If several non-wake-up step counters exist, the last one in the list wins. The
            // handle stays -1 when there is none.
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isWakeUpSensor()) {
                    mStepCounterHandleId = list.get(i).getHandle();
                    myLog("update StepCounterHandle to " + mStepCounterHandleId);
                }
            }
        }
    }


    void registerOnlineConfig() {
        myLog("[OnlineConfig] registerOnlineConfig");
        // Later config updates reach mConfigUpdater with mHandler passed along, keeping them on
        // the handler thread's side.
        mConfigObserver = new ConfigObserver(mContext, mHandler, mConfigUpdater, "BGC");
        mConfigObserver.register();
    }


    /**
     * Applies the currently stored config at once, through the same parser used for later updates.
     */
    void grabOnlineConfig() {
        myLog("[OnlineConfig] grabOnlineConfig");
        ConfigGrabber cg = new ConfigGrabber(mContext, "BGC");
        mConfigUpdater.resolveConfigFromJSON(cg.grabConfig());
    }

    private final SparseArray<UidStat> mUidStateStats = new SparseArray<>();

    void initializeUidStats() {

        // Re-seeding discards all previously gathered per-uid stats.
        mUidStateStats.clear();

        SparseArray<Integer> uidProcStats = new SparseArray<>();

        try {
            List<ActivityManager.RunningAppProcessInfo> procs = ActivityManager.getService().getRunningAppProcesses();

            for (int i=0; i<procs.size(); i++) {
                ActivityManager.RunningAppProcessInfo proc = procs.get(i);
                int curUid = proc.uid;
                int curProstat = proc.processState;

                // A uid can run several processes, so only its lowest processState value is kept,
                // which ActivityManager ranks as the most important. For example, processes in
                // states 10 and 2 leave the uid at 2.
                Integer existProcstat = uidProcStats.get(curUid);
                if (existProcstat != null) { // uid exist
                    if (existProcstat>curProstat) { // only update stat once it is "better"
                        uidProcStats.put(curUid, curProstat);
                    }
                } else { // a new uid
                    uidProcStats.put(curUid, curProstat);
                }
            }

            // Each uid is fed through the same path as a live state change, with its best state.
            for (int i=0; i<uidProcStats.size(); i++) {
                int uid = uidProcStats.keyAt(i);
                int procstat = uidProcStats.get(uid);
                handleOnUidStateChanged(uid, procstat);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    void injectRegisterUidObserver(IUidObserver observer, int which) {
        // PROCESS_STATE_UNKNOWN sets no cutpoint, so every process state change is reported, not
        // only those crossing a threshold.
        mAms.registerUidObserver(observer, which,
                ActivityManager.PROCESS_STATE_UNKNOWN, null);
    }


}
