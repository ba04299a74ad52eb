/*
 * Holds the switches, load thresholds and exemption lists for a broadcast-prioritising feature as
 * static state, and refreshes them from a remote configuration named "VIPBroadcast". getInstance
 * returns a lazily built singleton, and init must then be called once with a Context. init sets up
 * a handler on the shared background thread, registers a ConfigObserver that reparses pushed
 * config, schedules a first pull 30 seconds later, seeds the default package and action whitelists
 * and caches PackageManagerInternal. Both config paths end in resolveConfigFromJSON, which updates
 * the fields here and hands action lists to the skip-strategy policy class. Other code reads
 * everything through static getters that lock sLock, and shouldDeliverRightNow decides which apps
 * are exempt.
 */
package com.android.server.am;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManagerInternal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.OpFeatures;

import com.android.internal.os.BackgroundThread;
import com.android.server.LocalServices;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPVIPBroadcastController {
    private static final String TAG = "OPVIPBroadcastController";
    private static OPVIPBroadcastController sInstance;
    private ConfigObserver mConfigObserver;
    private Context mContext;
    private Handler mHandler;
    private static final int MSG_GET_ONLINECONFIG = 1;
    /**
     * Guards every static setting and both whitelists. Each getter copies its field under this
     * lock, and every config write to the scalar settings and whitelists takes it too, so a reader
     * sees either the old value or the new one.
     */
    private static Object sLock = new Object();
    /**
     * Read once when the class loads, so a change to the property only takes effect in a new
     * process.
     */
    static final boolean DEBUG_MODE = SystemProperties.getBoolean("persist.sys.vipbroadcast.test", false);
    /**
     * Fixed at class initialisation. isEnableFeature ANDs it with sEnableFeature, so online config
     * cannot switch the feature on when this device check is false.
     */
    private static final boolean IS_SUPPORT_VIP_BROADCAST;
    /**
     * These defaults hold until a config entry with the matching name overwrites them.
     */
    public static volatile boolean sEnableFeature = true;
    public static volatile boolean sEnableSkipStrategy = true;
    public static volatile boolean sEnableDelayStrategy = false;
    public static volatile boolean sEnableDelayStartProcessStrategy = true;
    public static volatile boolean sEnableDefaultStrategy = false;
    public static volatile boolean sEnablePriorityStrategy = true;
    /**
     * Five CPU-load values and five speed values, returned as plain ints by the getters below.
     * Config replaces them as given, so no ordering such as sLow below sMedium is enforced here.
     */
    private static volatile int sPeriodic = 200;
    private static volatile int sLow = 10;
    private static volatile int sMedium = 30;
    private static volatile int sHigh = 60;
    private static volatile int sVeryHigh = 80;
    private static volatile int sSpeedPeriodic = 200;
    private static volatile int sNormal = 50;
    private static volatile int sSlow = 100;
    private static volatile int sSlower = 150;
    private static volatile int sSlowest = 300;
    public static boolean sSetSystemapp = false;
    public static boolean sEnableStatistics = true;
    private static final int MAX_DELAY_COUNT = 50;
    /**
     * Starts at MAX_DELAY_COUNT (50) and is replaced only by a "maxDelayCount" entry.
     */
    private static volatile int sMaxDelayCount = MAX_DELAY_COUNT;
    /**
     * ArrayLists guarded by sLock. Lookups are linear, duplicates are kept, and the names are used
     * as written.
     */
    private static List<String> sWhitleList;
    private static List<String> sActionWhitleList;
    private static PackageManagerInternal mServiceInternal;
    private static final String CONFIG_NAME = "VIPBroadcast";

    /**
     * Called by ConfigObserver with pushed config. Unlike the handler path, it holds sLock for the
     * whole parse, which includes the skip-strategy list updates.
     */
    class OnlineConfigUpdater implements ConfigObserver.ConfigUpdater {
        OnlineConfigUpdater() {
        }

        public void updateConfig(JSONArray jsonArray) {
            synchronized (OPVIPBroadcastController.sLock) {
                Slogger.i(OPVIPBroadcastController.TAG, "updateConfig");
                OPVIPBroadcastController.this.resolveConfigFromJSON(jsonArray);
            }
        }
    }

    /**
     * Holder idiom: the instance is built when this class is first touched, which is the first
     * getInstance call. JVM class-initialisation rules ensure it is constructed once, even when
     * several threads race.
     */
    private static class SingletonHoler {
        private static OPVIPBroadcastController instance;

        static {
            instance = new OPVIPBroadcastController();
        }
    }

    /**
     * Bound to the background looper in initOnlineConfig. Only MSG_GET_ONLINECONFIG does any work,
     * and every other message is ignored.
     */
    private class OPVIPBroadcastControllerHandler extends Handler {
        public OPVIPBroadcastControllerHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_ONLINECONFIG:
                    // A null result from grabConfig is tolerated by resolveConfigFromJSON.
                    JSONArray jsonArray = new ConfigGrabber(OPVIPBroadcastController.this.mContext, OPVIPBroadcastController.CONFIG_NAME).grabConfig();
                    // This path does not take sLock before parsing, so only the locked section
                    // inside resolveConfigFromJSON is serialised against the getters.
                    OPVIPBroadcastController.this.resolveConfigFromJSON(jsonArray);
                    return;
                default:
                    return;
            }
        }
    }

    private OPVIPBroadcastController() {
    }

    static {
        IS_SUPPORT_VIP_BROADCAST = OpFeatures.isSupport(new int[]{301});
        sWhitleList = new ArrayList();
        sActionWhitleList = new ArrayList();
    }

    public static OPVIPBroadcastController getInstance() {
        return SingletonHoler.instance;
    }

    /**
     * The order matters: mContext must be set before initOnlineConfig, because the observer and
     * the later ConfigGrabber both use it. Calling init a second time would build another handler
     * and observer and append the default whitelist entries again.
     */
    void init(Context context) {
        Slogger.i(TAG, "init");
        this.mContext = context;
        initOnlineConfig();
        initWhiteList();
        mServiceInternal = LocalServices.getService(PackageManagerInternal.class);
    }

    /**
     * Only appends and never clears. A later "whitlelist" or "actionWhitlelist" config entry
     * replaces these defaults entirely.
     */
    void initWhiteList() {
        synchronized (sLock) {
            sWhitleList.add("net.oneplus.launcher");
            sWhitleList.add("com.android.systemui");
            sWhitleList.add("com.ixlalor.factorymode");
            sWhitleList.add("com.android.settings");
            sWhitleList.add("com.ixlalor.dialer");
            sWhitleList.add("com.android.phone");
            sWhitleList.add("com.oem.autotest");
            sWhitleList.add("com.fingerprints.fingerprintsensortest");
            sWhitleList.add("com.ixlalor.factorymode.specialtest");
            sWhitleList.add("com.ixlalor.sdcardservice");
            sWhitleList.add("com.ixlalor.batterymonitor");
            sActionWhitleList.add("android.net.wifi.STATE_CHANGE");
            sActionWhitleList.add("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
            sActionWhitleList.add("android.intent.action.AIRPLANE_MODE");
            sActionWhitleList.add("android.net.wifi.SCAN_RESULTS");
            sActionWhitleList.add("android.net.conn.CONNECTIVITY_CHANGE");
            Slogger.i(TAG, "initWhiteList, sWhitleList : " + sWhitleList.toString() + " sActionWhitleList: " + sActionWhitleList.toString());
        }
    }

    private void initOnlineConfig() {
        Slogger.i(TAG, "initOnlineConfig");
        this.mHandler = new OPVIPBroadcastControllerHandler(BackgroundThread.getHandler().getLooper());
        this.mConfigObserver = new ConfigObserver(this.mContext, this.mHandler, new OnlineConfigUpdater(), CONFIG_NAME);
        this.mConfigObserver.register();
        // The first pull waits 30000 ms (30 s). Until it, or a pushed update, arrives, the field
        // defaults shown above apply.
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(MSG_GET_ONLINECONFIG), 30000);
    }

    /**
     * Each array element is an object with a "name" string and a "value" array. Every element is
     * tested against all known names: list entries copy every string in value, while scalar
     * entries read only value[0]. Example:
     * [{"name":"low","value":[15]},{"name":"enableSkipStrategy","value":[false]}] sets sLow to 15
     * and sEnableSkipStrategy to false, and unknown names are skipped silently.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        // Returning before the try means the finally block's default-strategy check does not run
        // for a null fetch.
        if (jsonArray == null) {
            Slogger.i(TAG, "jsonArray is null");
            return;
        }
        try {
            JSONArray jArray;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.getString("name").equals("brd")) {
                    jArray = json.getJSONArray("value");
                    // Collected into a fresh list and handed over whole, so the policy receives
                    // the complete new list in one call.
                    List<String> mActionListToSkipStartProcess = new ArrayList();
                    for (int j = 0; j < jArray.length(); j++) {
                        mActionListToSkipStartProcess.add(jArray.getString(j));
                    }
                    OpBroadcastSkipStrategy.OnePlusBroadcastPolicy.updateActionListToSkipStartProcess(mActionListToSkipStartProcess);
                    Slogger.i(TAG, "[OnlineConfig] update brd success");
                }
                if (json.getString("name").equals("black_brd")) {
                    jArray = json.getJSONArray("value");
                    List<String> mActionListToSkipThawed = new ArrayList();
                    for (int j = 0; j < jArray.length(); j++) {
                        mActionListToSkipThawed.add(jArray.getString(j));
                    }
                    OpBroadcastSkipStrategy.OnePlusBroadcastPolicy.updateActionListToSkipThawed(mActionListToSkipThawed);
                    Slogger.i(TAG, "[OnlineConfig] update blackbrd success");
                }
                if (json.getString("name").equals("black_alarm")) {
                    JSONArray blackbrdArray = json.getJSONArray("value");
                    List<String> mBlackAlarmList = new ArrayList();
                    for (int j = 0; j < blackbrdArray.length(); j++) {
                        mBlackAlarmList.add(blackbrdArray.getString(j));
                    }
                    OpBroadcastSkipStrategy.OnePlusBroadcastPolicy.updateBlackAlarmList(mBlackAlarmList);
                    Slogger.i(TAG, "[OnlineConfig] update blackalarm success");
                }
                if (json.getString("name").equals("black_frozen_brd")) {
                    jArray = json.getJSONArray("value");
                    // Unlike the three lists above, this one is modified in place: it is cleared
                    // and then refilled. A JSONException while filling it leaves only the entries
                    // added before the failure.
                    OpBroadcastSkipStrategy.OnePlusBroadcastPolicy.mBlackActionListForFrozen.clear();
                    for (int j = 0; j < jArray.length(); j++) {
                        OpBroadcastSkipStrategy.OnePlusBroadcastPolicy.mBlackActionListForFrozen.add(jArray.getString(j));
                    }
                    Slogger.i(TAG, "[OnlineConfig] update blackgpslist success");
                }
                // Java monitors are reentrant, so the updater path, which already holds sLock, can
                // enter this block without blocking itself.
                synchronized (sLock) {
                    if (json.getString("name").equals("enableVIPBroadcast")) {
                        jArray = json.getJSONArray("value");
                        // getBoolean(0) throws JSONException when value is empty or holds no
                        // boolean, and that ends the parse for all remaining elements.
                        sEnableFeature = jArray.getBoolean(0);
                        Slogger.i(TAG, "[OnlineConfig] sEnableFeature = " + sEnableFeature);
                    }
                    if (json.getString("name").equals("enableSkipStrategy")) {
                        jArray = json.getJSONArray("value");
                        sEnableSkipStrategy = jArray.getBoolean(0);
                        Slogger.i(TAG, "[OnlineConfig] sEnableSkipStrategy = " + sEnableSkipStrategy);
                    }
                    if (json.getString("name").equals("enableDelayStartProcessStrategy")) {
                        jArray = json.getJSONArray("value");
                        sEnableDelayStartProcessStrategy = jArray.getBoolean(0);
                        Slogger.i(TAG, "[OnlineConfig] sEnableDelayStartProcessStrategy = " + sEnableDelayStartProcessStrategy);
                    }
                    if (json.getString("name").equals("enableDefaultStrategy")) {
                        jArray = json.getJSONArray("value");
                        sEnableDefaultStrategy = jArray.getBoolean(0);
                        Slogger.i(TAG, "[OnlineConfig] sEnableDefaultStrategy = " + sEnableDefaultStrategy);
                    }
                    if (json.getString("name").equals("enablePriorityStrategy")) {
                        jArray = json.getJSONArray("value");
                        sEnablePriorityStrategy = jArray.getBoolean(0);
                        Slogger.i(TAG, "[OnlineConfig] sEnablePriorityStrategy = " + sEnablePriorityStrategy);
                    }
                    if (json.getString("name").equals("periodic")) {
                        jArray = json.getJSONArray("value");
                        // getInt(0) also accepts numeric strings or doubles, which JSONArray
                        // coerces; a double such as 12.7 becomes 12.
                        sPeriodic = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sPeriodic = " + sPeriodic);
                    }
                    if (json.getString("name").equals("low")) {
                        jArray = json.getJSONArray("value");
                        sLow = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sLow = " + sLow);
                    }
                    if (json.getString("name").equals("medium")) {
                        jArray = json.getJSONArray("value");
                        sMedium = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sMedium = " + sMedium);
                    }
                    if (json.getString("name").equals("high")) {
                        jArray = json.getJSONArray("value");
                        sHigh = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sHigh = " + sHigh);
                    }
                    if (json.getString("name").equals("veryHigh")) {
                        jArray = json.getJSONArray("value");
                        sVeryHigh = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sVeryHigh = " + sVeryHigh);
                    }
                    if (json.getString("name").equals("speedPeriodic")) {
                        jArray = json.getJSONArray("value");
                        sSpeedPeriodic = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sSpeedPeriodic = " + sSpeedPeriodic);
                    }
                    if (json.getString("name").equals("normal")) {
                        jArray = json.getJSONArray("value");
                        sNormal = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sNormal = " + sNormal);
                    }
                    if (json.getString("name").equals("slow")) {
                        jArray = json.getJSONArray("value");
                        sSlow = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sSlow = " + sSlow);
                    }
                    if (json.getString("name").equals("slower")) {
                        jArray = json.getJSONArray("value");
                        sSlower = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sSlower = " + sSlower);
                    }
                    if (json.getString("name").equals("slowest")) {
                        jArray = json.getJSONArray("value");
                        sSlowest = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] sSlowest = " + sSlowest);
                    }
                    if (json.getString("name").equals("enableStatistics")) {
                        jArray = json.getJSONArray("value");
                        sEnableStatistics = jArray.getBoolean(0);
                        Slogger.i(TAG, "[OnlineConfig] sEnableStatistics = " + sEnableStatistics);
                    }
                    if (json.getString("name").equals("maxDelayCount")) {
                        jArray = json.getJSONArray("value");
                        // Any int is taken here, including zero or negative values, and
                        // getMaxDelayCount returns it unchanged.
                        sMaxDelayCount = jArray.getInt(0);
                        Slogger.i(TAG, "[OnlineConfig] maxDelayCount = " + sMaxDelayCount);
                    }
                    if (json.getString("name").equals("whitlelist")) {
                        jArray = json.getJSONArray("value");
                        // Clear-then-add means an empty value array empties the list, after which
                        // isInWhiteList returns false for every package.
                        sWhitleList.clear();
                        for (int j = 0; j < jArray.length(); j++) {
                            sWhitleList.add(jArray.getString(j));
                        }
                        Slogger.i(TAG, "[OnlineConfig] update whitlelist success" + sWhitleList.toString());
                    }
                    if (json.getString("name").equals("actionWhitlelist")) {
                        jArray = json.getJSONArray("value");
                        sActionWhitleList.clear();
                        for (int j = 0; j < jArray.length(); j++) {
                            sActionWhitleList.add(jArray.getString(j));
                        }
                        Slogger.i(TAG, "[OnlineConfig] update whitlelist success" + sActionWhitleList.toString());
                    }
                }
            }
        } catch (JSONException e) {
            // Elements parsed before the failing one stay applied, and the later ones are skipped.
            Slogger.e(TAG, "[OnlineConfig] resolveConfigFromJSON, error message:" + e.getMessage());
        } finally {
            // Runs after both success and failure. Whenever enableDefaultStrategy is true, each
            // parse ends with the manager's restToDefault call.
            if (isEnableDefaultStrategy()) {
                OPIntelligentBroadcastManager.restToDefault();
            }
        }
    }

    /**
     * Like every getter below, it copies the field under sLock and returns the copy, so callers
     * never hold the lock themselves.
     */
    public static boolean isEnableDefaultStrategy() {
        boolean enabled;
        synchronized (sLock) {
            enabled = sEnableDefaultStrategy;
        }
        return enabled;
    }

    public static boolean isEnableDelayStartProcessStrategy() {
        boolean enabled;
        synchronized (sLock) {
            enabled = sEnableDelayStartProcessStrategy;
        }
        return enabled;
    }

    public static boolean isEnableDelayStrategy() {
        boolean enabled;
        synchronized (sLock) {
            enabled = sEnableDelayStrategy;
        }
        return enabled;
    }

    public static boolean isEnableFeature() {
        boolean enabled;
        synchronized (sLock) {
            // Both the online flag and the device support check must be true.
            enabled = sEnableFeature && IS_SUPPORT_VIP_BROADCAST;
        }
        return enabled;
    }

    public static boolean isEnablePriorityStrategy() {
        boolean enabled;
        synchronized (sLock) {
            enabled = sEnablePriorityStrategy;
        }
        return enabled;
    }

    public static boolean isEnableSkipStrategy() {
        boolean enabled;
        synchronized (sLock) {
            enabled = sEnableSkipStrategy;
        }
        return enabled;
    }

    /**
     * Clears four strategy flags. sEnableFeature and sEnableDefaultStrategy are left unchanged, so
     * isEnableFeature can still return true afterwards.
     */
    public static void restToDefault() {
        synchronized (sLock) {
            sEnableDelayStartProcessStrategy = false;
            sEnableDelayStrategy = false;
            sEnablePriorityStrategy = false;
            sEnableSkipStrategy = false;
        }
    }

    /**
     * Turns three of the flags cleared by restToDefault back on; sEnableDelayStrategy stays false.
     */
    public static void enableOther() {
        synchronized (sLock) {
            sEnableDelayStartProcessStrategy = true;
            sEnablePriorityStrategy = true;
            sEnableSkipStrategy = true;
        }
    }

    /**
     * Returns sPeriodic, which defaults to 200 until a "periodic" entry replaces it.
     */
    public static int getCpuLoadForPeriodic() {
        int load;
        synchronized (sLock) {
            load = sPeriodic;
        }
        return load;
    }

    public static int getCpuLoadForLow() {
        int load;
        synchronized (sLock) {
            load = sLow;
        }
        return load;
    }

    public static int getCpuLoadForMedium() {
        int load;
        synchronized (sLock) {
            load = sMedium;
        }
        return load;
    }

    public static int getCpuLoadForHigh() {
        int load;
        synchronized (sLock) {
            load = sHigh;
        }
        return load;
    }

    public static int getCpuLoadForVeryHigh() {
        int load;
        synchronized (sLock) {
            load = sVeryHigh;
        }
        return load;
    }

    /**
     * Returns sSpeedPeriodic, which defaults to 200 and is replaced by a "speedPeriodic" entry.
     */
    public static int getSpeedLoadForPeriodic() {
        int load;
        synchronized (sLock) {
            load = sSpeedPeriodic;
        }
        return load;
    }

    public static int getSpeedLoadForNormal() {
        int load;
        synchronized (sLock) {
            load = sNormal;
        }
        return load;
    }

    public static int getSpeedLoadForSlow() {
        int load;
        synchronized (sLock) {
            load = sSlow;
        }
        return load;
    }

    public static int getSpeedLoadForSlower() {
        int load;
        synchronized (sLock) {
            load = sSlower;
        }
        return load;
    }

    public static int getSpeedLoadForSlowest() {
        int load;
        synchronized (sLock) {
            load = sSlowest;
        }
        return load;
    }

    public static boolean isEnableStatistics() {
        boolean enabled;
        synchronized (sLock) {
            enabled = sEnableStatistics;
        }
        return enabled;
    }

    /**
     * Exact, case-sensitive match against the package names currently in sWhitleList.
     */
    public static boolean isInWhiteList(String pkgName) {
        boolean contains;
        synchronized (sLock) {
            contains = sWhitleList.contains(pkgName);
        }
        return contains;
    }

    /**
     * Returns MAX_DELAY_COUNT until an online maxDelayCount entry overrides it.
     */
    public static int getMaxDelayCount() {
        int maxDelayCount;
        synchronized (sLock) {
            maxDelayCount = sMaxDelayCount;
        }
        return maxDelayCount;
    }

    /**
     * Exact match against the action strings currently in sActionWhitleList, whether they are the
     * init defaults or the config replacements.
     */
    public static boolean isInActionWhiteList(String action) {
        boolean contains;
        synchronized (sLock) {
            contains = sActionWhitleList.contains(action);
        }
        return contains;
    }

    /**
     * Returns true for three kinds of exempt app: core IDs below 10000, apps carrying the system
     * flags, and platform-signed packages. A null appInfo counts as not exempt.
     */
    public static boolean shouldDeliverRightNow(ApplicationInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        // Strips the user part of the uid: uid 1010123 gives appId 10123, which goes on to the
        // flag test, while uid 1000 gives 1000 and returns true below.
        int appId = UserHandle.getAppId(appInfo.uid);
        // 10000 is the first application app ID, so any ID below it belongs to a core system
        // component.
        if (appId < 10000) {
            return true;
        }
        // FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP
        if ((appInfo.flags & 129) != 0) {
            return true;
        }
        // Looked up lazily in case this runs before init has cached the service.
        if (mServiceInternal == null) {
            mServiceInternal = LocalServices.getService(PackageManagerInternal.class);
        }
        // If the service is still unavailable, the platform-signing check is skipped and the
        // method returns false.
        if (mServiceInternal != null && mServiceInternal.isPlatformSigned(appInfo.packageName)) {
            return true;
        }
        return false;
    }
}
