package com.android.server;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Slog;
import android.util.SparseBooleanArray;
import com.android.server.am.OpStartAppControlInjector;
import com.android.server.power.OpPowerManager;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpPowerControllerService extends IOpPowerController.Stub {
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;

    private static boolean mDebugIdleStats = false;

    private final ArrayMap<String, Integer> mDeepSleepWhitelistApps = new ArrayMap();
    private int[] mDeepSleepWhitelistAppIdArray;
    private final SparseBooleanArray mDeepSleepWhitelistAppIds = new SparseBooleanArray();

    private boolean mUserSleep = true;
    /**
     * Static, so the lock is shared by all instances and guards the whitelist fields.
     */
    private static Object mLock = new Object();

    private OpAlarmManager mOpAlarmManager;
    private OpPowerManager mOpPowerManager;
    private ContentResolver mResolver;
    /**
     * 259200000 ms is 72 hours; online config may replace it through "restrict_time_gap".
     */
    private long mRestrictTimeGap = 259200000L;
    /**
     * Op Power Save Mode enabled state.
     */
    private int mOPSMEnabled;
    /**
     * Timeout after screen off in milliseconds.
     */
    private static int mTimeOutAfterScreenOff = 4500000;
    /**
     * Timeout before user awake in milliseconds.
     */
    private static int mTimeOutBeforeUserAwake = 1800000;

    private Context mContext;

    /**
     * True when either the beta or the alpha build property equals 1.
     */
    public static final boolean BETA_OR_ALPHA_ROM = SystemProperties.getInt("ro.build.beta", 0) == 1||SystemProperties.getInt("ro.build.alpha", 0) == 1;
    /**
      * Device idle preset whitelist.
      */
    private Set<String> mOemDeviceIdleWhitelist;
    /**
     * Device idle whitelist entries added by online config.
     */
    private Set<String> mAddedDeviceIdleWhitelist;
    /**
     * Device idle whitelist entries removed by online config.
     */
    private Set<String> mRemovedDeviceIdleWhitelist;

    /**
     * Deep clean white name list
     */
    private List<String> mDeepCleanWhitelist;

     private URL mHttpPublicGoogleAtChinaUrl = makeURL("http://www.google.com/gen_204");
     private URL mHttpsPublicGoogleAtChinaUrl = makeURL("https://www.google.com/generate_204");

    private class ConfigUpdater implements ConfigObserver.ConfigUpdater {

        /**
         * Forwards every online config update to resolveConfigFromJSON.
         */
        public void updateConfig(JSONArray configList) {
            resolveConfigFromJSON(configList);
        }
    }

    private void parseOPSM(JSONObject opsm) {
        Slog.d("OpPowerControllerService", "parseOPSM...");
        if(mDebugOneplus && opsm != null){
            Slog.d("OpPowerControllerService", opsm.toString());
        }
        int configEnable = opsm.optInt("enabled", -1);
        // On beta or alpha builds "beta_enabled" wins, falling back to "enabled".
        if (BETA_OR_ALPHA_ROM)
            configEnable = opsm.optInt("beta_enabled", configEnable);
        // The setting is written only when config is 2 or has no value (-1), and the stored value
        // is -1, 2 or missing (-2 is the default used for missing). A stored 0 or 1 is kept.
        if (configEnable == 2 || configEnable == -1) {
            int opsmStatus = Settings.System.getInt(mResolver, "optimal_power_save_mode_enabled", -2);
            if(opsmStatus == -1||opsmStatus == 2||opsmStatus == -2){
                Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", configEnable);
            }
        }
        // Missing keys reset both timeouts to their defaults rather than keeping earlier values.
        mTimeOutAfterScreenOff = opsm.optInt("timeout_after_screen_off", 4500000);
        mTimeOutBeforeUserAwake = opsm.optInt("timeout_before_user_awake", 1800000);
        try {
            JSONArray deepSleepWhitelist = opsm.optJSONArray("whiteList");
            if (deepSleepWhitelist != null) {
                String item;
                for (int index = 0; index < deepSleepWhitelist.length(); index++) {
                    item = deepSleepWhitelist.getString(index);
                    try {
                        addPackageToWhitelist(item);
                    } catch (PackageManager.NameNotFoundException names) {
                        Slog.e("OpPowerControllerService", "pkg:" + item + " is not found");
                    }
                }
                // The id array is rebuilt and pushed to both alarm and power managers only when
                // "whiteList" is present. A JSONException from getString skips the remaining items
                // and the push.
                mDeepSleepWhitelistAppIdArray = buildAppIdArray(
                        null, mDeepSleepWhitelistApps, mDeepSleepWhitelistAppIds);

                mOpAlarmManager.setDeepSleepWhitelist(mDeepSleepWhitelistAppIdArray);
                mOpPowerManager.setDeepSleepWhitelist(mDeepSleepWhitelistAppIdArray);
            }
        } catch (JSONException e2) {
            Slog.e("OpPowerControllerService", "[OnlineConfig] resolve config from JSON, error message: " + e2);
        }

        if(mDebugIdleStats) {
            Slog.d("OpPowerControllerService", "[OnlineConfig] mUserSleep = " + mUserSleep);
            Slog.d("OpPowerControllerService", "[OnlineConfig] mOPSMEnabled = " + convertOPSMEnabledToString(mOPSMEnabled));
            Slog.d("OpPowerControllerService", "[OnlineConfig] mTimeOutAfterScreenOff = " + mTimeOutAfterScreenOff);
            Slog.d("OpPowerControllerService", "[OnlineConfig] mTimeOutBeforeUserAwake = " + mTimeOutBeforeUserAwake);
            Slog.d("OpPowerControllerService", "[OnlineConfig] mDeepSleepWhitelistAppIds = " + Arrays.toString(mDeepSleepWhitelistAppIdArray));
        }

    }

    private void parseHypnus(JSONObject hypnus) {
        Slog.d("OpPowerControllerService", "parseHypnus...");
        // The property is written only when it differs from the config value; a missing "enabled"
        // counts as 1.
        int hypnusEnable = hypnus.optInt("enabled", 1);
        int hypnusStatus = SystemProperties.getInt("persist.sys.hypnus.daemon.enable", 1);
        Slog.d("OpPowerControllerService", "curVal: " + hypnusStatus + ", setVal: " + hypnusEnable);
        if (hypnusEnable != hypnusStatus) {
            Slog.d("OpPowerControllerService", "configure Hypnus status to " + hypnusEnable);
            SystemProperties.set("persist.sys.hypnus.daemon.enable", Integer.toString(hypnusEnable));
        }
    }

    private void parseHypnusConf(JSONObject hypnuss) {
        Slog.d("OpPowerControllerService", "parseHypnusConf...");
        try {
            JSONArray hypnusArray = hypnuss.getJSONArray("config");
            // Only the first element of "config" is used. A missing or empty array throws and is
            // logged, and nothing is saved.
            JSONObject hypnusJSON = hypnusArray.getJSONObject(0);
            if(mDebugOneplus) Slog.d("OpPowerControllerService", hypnusJSON.toString());
            saveConfToLocal(hypnusJSON.toString());
        } catch (JSONException e) {
            Slog.e("OpPowerControllerService", "[OnlineConfig] parseHypnusConf, error message:" + e.getMessage());
        }
    }

    /**
     * Synchronized because every call writes, encrypts and deletes the same fixed paths, so
     * overlapping calls would mix their files. Null or empty content returns before any file is
     * touched.
     */
    private synchronized void saveConfToLocal(String confContent){
        Slog.d("OpPowerControllerService", "saveConfToLocal...");
        if(confContent==null||confContent.length()<=0) return ;

        boolean noError = true;
        FileWriter fw = null;
        BufferedWriter bw = null;
        File dataPath = null;

        try {
            dataPath = new File("/data/system/hypnus");
            if(!dataPath.exists()) {
                dataPath.mkdir();
            }

            fw = new FileWriter("/data/system/hypnus/horae_in.conf");
            bw = new BufferedWriter(fw);

            bw.write(confContent);
            bw.flush();
        }catch(Exception e){
            noError = false;
            e.printStackTrace();
            Slog.e("OpPowerControllerService", "saveConfToLocal got exception :" + e);
        }finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
            }
        }

        if(noError){
            Slog.d("OpPowerControllerService", "saveConfToLocal OK, start encrypting...");
            Process p;
            int encryptSuccess = -1;
            try {

                // The exit status of each command is only logged; chmod and the restart run
                // whatever encryption returned.
                String encryptCmd = "/system_ext/bin/horae_ocrypt -e /data/system/hypnus/horae_in.conf /data/system/hypnus/horae.conf";
                p = Runtime.getRuntime().exec(encryptCmd);
                encryptSuccess = p.waitFor();
                Slog.d("OpPowerControllerService", "encrypt status: " + encryptSuccess);

                String chmodCmd = "chmod a+r /data/system/hypnus/horae.conf";
                p = Runtime.getRuntime().exec(chmodCmd);
                encryptSuccess = p.waitFor();
                Slog.d("OpPowerControllerService", "chmod status: " + encryptSuccess);

                int hypnusStatus = SystemProperties.getInt("persist.sys.hypnus.daemon.enable", 1);
                // Setting the property to 0 and then 1 restarts the daemon so it reads the new
                // file. This only happens when it is already enabled; a disabled daemon stays off.
                if(hypnusStatus == 1){
                    Slog.d("OpPowerControllerService", "Hypnus restarting...");
                    SystemProperties.set("persist.sys.hypnus.daemon.enable", Integer.toString(0));
                    SystemProperties.set("persist.sys.hypnus.daemon.enable", Integer.toString(1));
                }
            } catch (IOException e) {
                Slog.e("OpPowerControllerService", "encrypt got IOException :" + e);
            } catch (InterruptedException e) {
                Slog.e("OpPowerControllerService", "encrypt got InterruptedException :" + e);
            }
        }

        // The plain copy is deleted whether or not the write, encryption or restart succeeded, so
        // only the encrypted file is left on disk.
        File deleteFile = new File("/data/system/hypnus/horae_in.conf");
        try {
            Slog.d("OpPowerControllerService", "deleting plain conf...");
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        } catch (Exception e) {
            Slog.e("OpPowerControllerService", "delete IOException :" + e);
        }
    }

    private void parseBadProcess(JSONObject badProcess) {
        Slog.d("OpPowerControllerService", "parseBadProcess...");
        boolean active = badProcess.optBoolean("enabled", true);
        long timeInterval = badProcess.optLong("timeout", 120000L);
        int badProcessCriterion = badProcess.optInt("count", 20);
        synchronized (this){

        }
    }


    private void parseDozeWhitelist(JSONObject dozeWhitelist) {
        Slog.d("OpPowerControllerService", "parseDozeWhitelist...");
        JSONArray jsonList;
        jsonList = dozeWhitelist.optJSONArray("package_list");
        Set<String> newFinalWhitelist = new HashSet<String>();

        // Added and removed sets are cleared on every call, even when "package_list" is absent. In
        // that case the preset is kept and nothing is reapplied.
        synchronized (mLock) {
            mAddedDeviceIdleWhitelist.clear();
            mRemovedDeviceIdleWhitelist.clear();

            if (jsonList != null) {
                for (int index = 0; index < jsonList.length(); index++) {
                    String appName = jsonList.optString(index);
                    newFinalWhitelist.add(appName);
                    if (!mOemDeviceIdleWhitelist.contains(appName)) {
                        mAddedDeviceIdleWhitelist.add(appName);
                        if(mDebugOneplus) Slog.d("OpPowerControllerService", "add " + appName);
                    }
                }
                for (String appName : mOemDeviceIdleWhitelist) {
                    if (!newFinalWhitelist.contains(appName)) {
                        mRemovedDeviceIdleWhitelist.add(appName);
                        if(mDebugOneplus) Slog.d("OpPowerControllerService", "remove " + appName);
                    }
                }

                // The diff is against the current preset, which is then replaced, so the next
                // update diffs against this list. Example: preset {a, b} and list [b, c] give
                // added {c}, removed {a}, and the new preset {b, c}.
                mOemDeviceIdleWhitelist = newFinalWhitelist;

                updateOemDeviceIdleWhitelistMap();

                applyIdleWhitelistForSmart();
            }
        }
    }

    private void parseDeepCleanWhitelist(JSONObject whitelist) {
        Slog.d("OpPowerControllerService", "parseDeepCleanwhitelist...");
        JSONArray jsonList;
        jsonList = whitelist.optJSONArray("package_list");
        // The list is built outside the lock and swapped in under it. An absent "package_list"
        // leaves the old whitelist in place.
        List<String> newFinalWhitelist = new ArrayList<String>();
        if (jsonList != null) {
            for (int index = 0; index < jsonList.length(); index++) {
                String appName = jsonList.optString(index);
                newFinalWhitelist.add(appName);
                if(mDebugOneplus) Slog.d("OpPowerControllerService", "add " + appName);
            }
            synchronized (mLock) {
                mDeepCleanWhitelist = newFinalWhitelist;
                updateDeepCleanWhitelist();
            }
        }
    }

    private void parseNetworkRestrict(JSONObject config){
        Slog.d("OpPowerControllerService", "parseNetworkRestrict...");
        try {
            // Each key is optional and applied on its own. A JSONException while reading
            // "GMSBindActList" stops before that set is updated, but URLs and the time gap already
            // set stay changed.
            if (config.has("public_http")) {
                String url = config.getString("public_http");
                mHttpPublicGoogleAtChinaUrl = makeURL(url);
                if(mDebugOneplus) Slog.d("OpPowerControllerService", "Update mHttpPublicGoogleAtChinaUrl to " + url);
            }
            if (config.has("public_https")) {
                String url = config.getString("public_https");
                mHttpsPublicGoogleAtChinaUrl = makeURL(url);
                if(mDebugOneplus) Slog.d("OpPowerControllerService", "Update mHttpsPublicGoogleAtChinaUrl to " + url);
            }
            if (config.has("restrict_time_gap")){
                long timeGap = config.optLong("restrict_time_gap", 259200000L);
                mRestrictTimeGap = timeGap;
                if(mDebugOneplus) Slog.d("OpPowerControllerService", "Update mRestrictTimeGap to " + mRestrictTimeGap);
            }
            if (config.has("GMSBindActList")){
                JSONArray actJsonList = config.optJSONArray("GMSBindActList");
                if (actJsonList != null) {
                    ArrayList<String> actList = new ArrayList<String>();
                    for (int index = 0; index < actJsonList.length(); index++) {
                        String actName = actJsonList.getString(index);
                        actList.add(actName);
                    }

                    OpStartAppControlInjector.updateGMSActionSet(actList);
                    if(mDebugOneplus) Slog.d("OpPowerControllerService", "Update GMSBindActList to " + actList);
                }
            }
        } catch (JSONException e) {
            Slog.e("OpPowerControllerService", "[OnlineConfig] resolve config from JSON, error message: " + e);
        }

    }

    private class MyHandler extends Handler {
        MyHandler(Looper l) {
            super(l);
        }
    }

}
