package com.android.server.am;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;

import com.android.server.OnePlusUtil;
import com.android.server.OpSmartPowerControl;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.config.ConfigObserver;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnePlusBackgroundFrozen
        implements OnePlusUtil.OnePlusTouchWinJudge.TouchWindowForUidListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    /**
     * True when OpFeatures reports no support for feature id 1. It picks the Hydrogen defaults
     * here and the "_Hydrogen" key names that resolveConfigFromJSON reads.
     */
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[]{1});

    private static int sCfgVersion = 1;

    /**
     * The default is 3 on Hydrogen and 5 otherwise. Online config overwrites this property, so
     * after that the stored value wins on the next boot.
     */
    private static int sUidStateCut = SystemProperties.getInt("persist.sys.opbf.uid_state_cut",
            sIsHydrogenVersion ? 3 : 5);
    // delay before the first enable check after boot, default 45s.
    private static long sBootDelayTime = 45000;

    /**
     * Online config can change this, but the value is not written back to a property, so it starts
     * at 15000 again after a restart.
     */
    private static long sCheckDelayTime = 15000;

    private static long sForegroundSwitchProtectTime = 15000;

    // initial with prop;sync with online config.
    private static boolean sEnable =
            SystemProperties.getBoolean("persist.sys.opbf.enable", false);

    // default open wifilock.
    private static boolean sWiFiLockEnable =
            SystemProperties.getBoolean("persist.sys.opbf.wifilock_enable", true);
    // limit of fg services, enabled by default on Hydrogen.
    private static boolean slimitFgSer =
            SystemProperties.getBoolean("persist.sys.opbf.limit_fg_service", sIsHydrogenVersion);
    private static boolean slimitScreenWifilockEvent =
            SystemProperties.getBoolean("persist.sys.opbf.limit_sc_wifilock", true);

    private static OnePlusBackgroundFrozen sInstance = null;

    private static Handler sGeneralHandler = null;//for Looper thread.
    private Context mContext = null;
    private ActivityManagerService mAms = null;

    private OpSmartPowerControl mOpSmartPowerControl = null;

    private ConfigObserver mOPBFObserver = null;
    /**
     * Guarded by its own monitor. Readers copy it under that lock before iterating.
     */
    private HashSet<Integer> mWIFILockRestrictSet = new HashSet<Integer>();

    // online config PKG freeze whitelist, saved to pkg.xml.
    private HashSet<String> mLastFreezeWhiteList = new HashSet<String>();
    // online config PKG to AppStandby whitelist.
    private HashSet<String> mLastAppStandbyWhiteList = new HashSet<String>();
    // online config special bind actions.
    private HashSet<String> mSpecialThirdBindActionList = new HashSet<String>();
    // online config wifilock blacklist.
    private HashSet<String> mWifiLockBlackList = new HashSet<String>();

    /**
     * Online config can change this, but it is not persisted. Its counters in stopServiceCount are
     * reset whenever the resStopServiceBlk list is replaced.
     */
    private static int sMaxCumStopSerCount = 10;
    private static boolean sResStopSer =
            SystemProperties.getBoolean("persist.sys.opbf.res_stop_service", true);
    /**
     * Static and shared by every instance. Cleared under the mResStopServiceBlackList lock when
     * that list is reloaded.
     */
    private static SparseArray<ArrayList<String>> uidStopService = new SparseArray<>();
    private static HashMap<String, Integer> stopServiceCount = new HashMap<>();
    private HashSet<String> mResStopServiceBlackList = new HashSet<String>();

    private void initOnlineConfig() {
        myLog(2, "initOnlineConfig");

        // The observer is created before the delayed check is posted. The delay is read at post
        // time, so a later online bootDelayTime does not move this pending message.
        mOPBFObserver =
                new ConfigObserver(mContext, sGeneralHandler, new OPBFUpdater(), "ProcessFreezer");
        //start delay
        sGeneralHandler.sendMessageDelayed(
                sGeneralHandler.obtainMessage(composeMsg(0, 1)),
                sBootDelayTime);
    }

    private void initOpSmartPowerControl() {
        myLog(2, "initOpSmartPowerControl");

        mOpSmartPowerControl = (OpSmartPowerControl)OneplusContextStub.queryInterface(
                IOneplusContextStub.EStubType.oneplus_smart_power_control);
    }

    /**
     * Every online config update is routed into resolveConfigFromJSON.
     */
    class OPBFUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray) {
            resolveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Entries are matched on their "name" field in array order. A parse error stops the loop, but
     * entries applied before it stay in effect. A null array returns before the try, so nothing is
     * summarised in that case.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            Slog.e("OPBF", "resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject json = jsonArray.getJSONObject(index);
                if (json.getString("name").equals("bootDelayTime")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sBootDelayTime = jArray.getLong(0);
                }
                // The key differs per build flavour, so only the matching variant is applied and
                // the other is ignored.
                String checkDelayTimeName = "checkDelayTime_Oxygen";
                if (sIsHydrogenVersion) {
                    checkDelayTimeName = "checkDelayTime_Hydrogen";
                }
                if (json.getString("name").equals(checkDelayTimeName)) {
                    JSONArray jArray = json.getJSONArray("value");
                    sCheckDelayTime = jArray.getLong(0);
                }
                if (json.getString("name").equals("foregroundSwitchProtectTime")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sForegroundSwitchProtectTime = jArray.getLong(0);
                }
                if (json.getString("name").equals("wifiLockEnable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    // Restricted uids are released before the flag is cleared. The set is copied
                    // under its lock so that the setBlockWIFILockUid calls run without holding it,
                    // and any change they make to the set cannot disturb this loop.
                    if (!jArray.getBoolean(0)) {
                        // release every restricted uid when wifilock control gets disabled
                        HashSet<Integer> tempSet = new HashSet<>();
                        synchronized (mWIFILockRestrictSet) {
                            tempSet.addAll(mWIFILockRestrictSet);
                        }
                        for (int uid : tempSet) {
                            setBlockWIFILockUid(uid, false, "wifiLockEnable switch to disable");
                        }
                    }
                    // Persisted so the property-based initial value matches the online value after
                    // a reboot.
                    sWiFiLockEnable = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.wifilock_enable",
                            sWiFiLockEnable ? "true" : "false");
                }
                if (json.getString("name").equals("limitScWifiLock")) {
                    JSONArray jArray = json.getJSONArray("value");
                    slimitScreenWifilockEvent = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.limit_sc_wifilock",
                            slimitScreenWifilockEvent ? "true" : "false");
                }
                if (json.getString("name").equals("wifilockblklist")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mWifiLockBlackList) {
                        mWifiLockBlackList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mWifiLockBlackList.add(jArray.getString(i));
                        }
                    }
                }
                String uidStateCutName = "uidStateCutName_Oxygen";
                if (sIsHydrogenVersion) {
                    uidStateCutName = "uidStateCutName_Hydrogen";
                }
                if (json.getString("name").equals(uidStateCutName)) {
                    JSONArray jArray = json.getJSONArray("value");
                    // Taken as given, with no range check, and persisted for the next boot.
                    sUidStateCut = jArray.getInt(0);
                    SystemProperties.set("persist.sys.opbf.uid_state_cut",
                            Integer.toString(sUidStateCut));
                }
                if (json.getString("name").equals("limitFgSer")) {
                    JSONArray jArray = json.getJSONArray("value");
                    slimitFgSer = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.limit_fg_service",
                            slimitFgSer ? "true" : "false");
                }
                if (json.getString("name").equals("resStopService")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sResStopSer = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.res_stop_service",
                            sResStopSer ? "true" : "false");
                }
                // Only the property is written; no field here holds this flag. The summary below
                // reads it with a default of true.
                if (json.getString("name").equals("nativeServiceEnable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    boolean enable = jArray.getBoolean(0);
                    SystemProperties.set("persist.sys.opbf.nativenable", enable ? "true" : "false");
                }
                if (json.getString("name").equals("maxStopSerCount")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sMaxCumStopSerCount = jArray.getInt(0);
                }
                // Replacing the blacklist also drops all per-uid and per-service stop counts, so
                // counting starts again from zero.
                if (json.getString("name").equals("resStopServiceBlk")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mResStopServiceBlackList) {
                        mResStopServiceBlackList.clear();
                        uidStopService.clear();
                        stopServiceCount.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mResStopServiceBlackList.add(jArray.getString(i));
                        }
                    }
                }
                // The old list is snapshotted under the lock so the old and new uid sets can be
                // compared after the list is replaced.
                if (json.getString("name").equals("pkg")) {
                    JSONArray jArray = json.getJSONArray("value");
                    HashSet<String> mOldPkgList = new HashSet<>();
                    synchronized (mLastFreezeWhiteList) {
                        mOldPkgList.addAll(mLastFreezeWhiteList);
                        mLastFreezeWhiteList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mLastFreezeWhiteList.add(jArray.getString(i));
                        }
                    }
                    // on a whitelist change, persist it and apply the uid difference
                    if (!mOldPkgList.equals(mLastFreezeWhiteList)) {
                        HashSet<Integer> tempSetUidOld = new HashSet<>();
                        // Packages whose uid lookup returns -1 are skipped. Packages sharing a uid
                        // collapse into one entry. For example, old {a,b} and new {b,c} give old
                        // uids {ua,ub} and new {ub,uc} to computeUidChange.
                        int pkgUid = -1;
                        for (String pkg : mOldPkgList) {
                            pkgUid = getPackageUidByName(pkg);
                            if (pkgUid != -1) {
                                tempSetUidOld.add(pkgUid);
                            }
                        }
                        HashSet<Integer> tempSetUidNew = new HashSet<>();
                        pkgUid = -1;
                        for (String pkg : mLastFreezeWhiteList) {
                            pkgUid = getPackageUidByName(pkg);
                            if (pkgUid != -1) {
                                tempSetUidNew.add(pkgUid);
                            }
                        }
                        saveConfigXml(mLastFreezeWhiteList, "/data/system/data_bpm/pkg.xml");
                        computeUidChange(tempSetUidOld, tempSetUidNew, 3);
                    }
                }
                if (json.getString("name").equals("standbywhitelist")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mLastAppStandbyWhiteList) {
                        mLastAppStandbyWhiteList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mLastAppStandbyWhiteList.add(jArray.getString(i));
                        }
                    }
                }
                if (json.getString("name").equals("specialAction")) {
                    JSONArray jArray = json.getJSONArray("value");
                    synchronized (mSpecialThirdBindActionList) {
                        mSpecialThirdBindActionList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            mSpecialThirdBindActionList.add(jArray.getString(i));
                        }
                    }
                }
                // cfg.xml is saved at the "version" item with whatever the map holds at that
                // point. forceSwitch is only saved if its item comes before "version" in the
                // array. For example, [version:2, forceSwitch:x] saves the version only.
                if (json.getString("name").equals("cfg")) {
                    String value = "";
                    JSONArray cfgArray = json.getJSONArray("value");
                    HashMap<String, String> onlineConifgTemp = new HashMap<>();
                    for (int i = 0; i < cfgArray.length(); i++) {
                        if (cfgArray.getJSONObject(i).getString("itemname").equals("forceSwitch")) {
                            value = cfgArray.getJSONObject(i).getString("itemvalue");
                            onlineConifgTemp.put("forceSwitch", value);
                            myLog(1, "[OnlineConfig] resolveConfigFromJSON forceSwitch:" + value);
                        }
                        if (cfgArray.getJSONObject(i).getString("itemname").equals("version")) {
                            String itemvalue = cfgArray.getJSONObject(i).getString("itemvalue");
                            onlineConifgTemp.put("version", itemvalue);
                            // A non-numeric version throws NumberFormatException. The generic
                            // catch below handles it, and the remaining entries are skipped.
                            Integer cfgVersion = Integer.valueOf(itemvalue);
                            myLog(1, "[OnlineConfig] resolveConfigFromJSON cfgVersion:" + cfgVersion
                                    + " |CFG_VERSOON:" + sCfgVersion);
                            // only a newer config version is saved and applied
                            if (cfgVersion != null && cfgVersion.intValue() > sCfgVersion) {
                                sCfgVersion = cfgVersion;
                                saveXml("/data/system/data_bpm/cfg.xml", onlineConifgTemp);
                                updateEnable();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Slog.e("OPBF", "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
            return;
        } catch (Exception e) {
            Slog.e("OPBF", "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
            return;
        } finally {
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sIsHydrogenVersion:" + sIsHydrogenVersion);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sEnable:" + sEnable);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sNativeEnable:"
                    + SystemProperties.getBoolean("persist.sys.opbf.nativenable", true));
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sWiFiLockEnable:" + sWiFiLockEnable);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON slimitScreenWifilockEvent:"
                    + slimitScreenWifilockEvent);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON slimitFgSer:" + slimitFgSer);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sUidStateCut:" + sUidStateCut);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sResStopSer:" + sResStopSer);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sCfgVersion:" + sCfgVersion);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sBootDelayTime:" + sBootDelayTime);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sCheckDelayTime:" + sCheckDelayTime);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sForegroundSwitchProtectTime:"
                    + sForegroundSwitchProtectTime);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON sMaxCumStopSerCount:" + sMaxCumStopSerCount);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mWifiLockBlackList:" + mWifiLockBlackList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mLastFreezeWhiteList:" + mLastFreezeWhiteList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mLastAppStandbyWhiteList:"
                    + mLastAppStandbyWhiteList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mSpecialThirdBindActionList:"
                    + mSpecialThirdBindActionList);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON mResStopServiceBlackList:"
                    + mResStopServiceBlackList);
        }
    }

    private final BroadcastReceiver eventChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen events arriving before the singleton exists are dropped.
            if (sInstance == null) {
                Slog.e("OPBF", "# eventChangeReceiver # onReceive # sInstance is null, return");
                return;
            }
            if (intent == null) {
                Slog.e("OPBF", "# eventChangeReceiver # onReceive # intent is null, return");
                return;
            }
            String action = intent.getAction();
            myLog(1, "# eventChangeReceiver # onReceive # action=" + action);
            String code = "";
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                setScreenState(true);
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                setScreenState(false);
            }
        }
    };

    private final BroadcastReceiver pkgChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Slog.e("OPBF", "# pkgChangeReceiver # onReceive # intent is null, return");
                return;
            }
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                myLog(1, "pkg:" + packageName + " is installed");
                // Installing or reinstalling this package turns both app-control features off
                // through setAppControlState.
                if ("com.android.tradefed.utils.wifi".equals(packageName)) {
                    myLog(1,
                            "detect pre-condition pkg installed, 'Both' close Appboot & Background-freeze features");
                    OnePlusAppControlModeService.setAppControlState(mContext, 0, 0);
                }
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                myLog(1, "pkg:" + packageName + " is re-installed");
                if ("com.android.tradefed.utils.wifi".equals(packageName)) {
                    Slog.d("OPBF",
                            "detect pre-condition pkg re-installed, 'Both' close Appboot & Background-freeze features");
                    OnePlusAppControlModeService.setAppControlState(mContext, 0, 0);
                }
            }
        }
    };

    /**
     * Runs under the mAms lock and needs at least 4 args. args[1] is the operation, args[2] the
     * uid and args[3] the detail flag; args[0] is not read. For example, {"x", "dumpCache",
     * "10123", "true"}. Boolean.valueOf yields false for anything but "true", ignoring case. Parse
     * errors are logged, not thrown.
     */
    public void dump(PrintWriter pw, String[] args) {
        synchronized (mAms) {
            if (sInstance == null) return;

            if (args.length < 4) {
                return;
            }
            try {
                String operate = args[1].trim().toString();
                if ("dumpCache".equals(operate)) {
                    int uid = Integer.valueOf(args[2]);
                    boolean detail = Boolean.valueOf(args[3]);
                    sInstance.dumpCache(uid, detail);
                }
            } catch (Exception e) {
                Slog.e("OPBF", "dump args:" + args + " e:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
