package com.android.server;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManagerInternal;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.OpFeatures;
import android.util.Slog;
import com.android.internal.os.BackgroundThread;
import com.android.server.power.OpPowerManager;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.config.ConfigObserver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.oneplus.odm.OpDeviceManagerInjector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpPowerControllerService extends IOpPowerController.Stub {
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * This copy of the debug flag is static and mutable, unlike the constant above it. The
     * observer and bootCompleted read this copy.
     */
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;

    private AlarmManager mAlarmManager;
    private SensorManager mSensorManager;
    private NotificationManager mNotificationManager;
    private PowerManager mPowerManager;
    private PowerManagerInternal mLocalPowerManager;
    private OpAlarmManager mOpAlarmManager;
    private OpAlarmAlignment mOpAlarmAlignment;
    private OpPowerManager mOpPowerManager;
    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;
    private TelephonyManager mTelephonyManager = null;
    private AlarmManagerInternal mAlarmManagerInternal = null;
    private BatteryManagerInternal mBatteryManagerInternal;
    private ContentResolver mResolver;
    private ContentObserver mContentObserver;
    private ConfigObserver mConfigObserver;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;
    private INetworkManagementService mNetworkManagementService;

    /**
     * This package list is static and shared by all instances. Only packages installed at init
     * time get a FirewallInfo.
     */
    private static ArrayList<String> sPkgFirewallList = new ArrayList<>(Arrays.asList("com.google.android.gms", "com.android.vending"));
    private boolean mInitFirewallList = false;

    public class FirewallInfo {
        public String mPkg;
        public int mUid;
        /**
         * New entries start with no firewall rule applied.
         */
        public boolean mIsApplyFirewallRule = false;

        public FirewallInfo(String pkg, int uid) {
            this.mPkg = pkg;
            this.mUid = uid;
        }

        public String toString() {
            return "# {" + mPkg + ", " + mUid + ", " + mIsApplyFirewallRule + "} ";
        }
    }

    private ArrayList<FirewallInfo> mFirewallList = new ArrayList<FirewallInfo>();
    private int mOPSMEnabled;
    private boolean mOPSMActive;

    private boolean mBluetoothRestrict = true;

    // global variables
    private int mDozeState = 0;
    private String[] tetherableUsbRegexs;
    private String[] tetherableWifiRegexs;
    private String[] tetherableBluetoothRegexs;
    private static boolean mAggressive = false;
    private static boolean mShuttingDown = false;
    /**
     * The sleep state starts at 7788, and isInSleepInternal reports true only for 5566. Any other
     * value, including this start value, counts as not asleep.
     */
    private static int mSleepState = 7788;
    /**
     * The MCC and MNC start at -1, meaning no subscription has been seen yet.
     */
    private static int mFirstMcc = -1;
    private static int mFirstMnc = -1;

    // Deep sleep vars
    private static int mMaxIdleItems;
    private static int mMinIdleLength;
    private static int mMaxIdleLength;
    private static int mMinIdleItems;
    private static int mMinRecordTime;
    private static int mNumCluster;
    private static int mRandomSeed;
    private static int mTolerance;
    private static double mCoefVar;
    /**
     * The activation count is read only once, at boot completion.
     */
    private static int mActivationCount;

    private Context mContext;
    private AudioManager mAudioManager;
    private IdleStats mIdleStats;
    private KMeans mKMeans;
    private MyHandler mHandler;
    private SubscriptionManager mSubscriptionManager = null;
    private OnStartTetheringCallback mStartTetheringCallback;

    private static final class OnStartTetheringCallback extends
            ConnectivityManager.OnStartTetheringCallback {
        @Override
        public void onTetheringStarted() {
        }

        @Override
        public void onTetheringFailed() {
        }
    }

    // DeepSleep
    private long mBootCompletedElapsedTime;

    OverHeatingDiagnosis mOverHeatingDiagnosis;

    OnePlusSensorManager mOnePlusSensorManager;

    OnePlusChargingGuarder mOnePlusChargingGuarder;
    HashMap<String, String> mMdmExtraData = new HashMap<>();

    private Set<String> mOemDeviceIdleWhitelist;
    private Set<String> mAddedDeviceIdleWhitelist;
    private Set<String> mRemovedDeviceIdleWhitelist;

    public OpPowerControllerService(Context context) {
        mContext = context;

        // Default values of sleep parameters
        mMaxIdleItems = 60;
        // These idle lengths are in milliseconds: 18000000 ms is 18000 s (5 h), 54000000 ms is
        // 54000 s (15 h), and the minimum record time of 3600000 ms is 1 h.
        mMinIdleLength = 18000000; // 18000 sec
        mMaxIdleLength = 54000000; // 54000 sec
        mMinIdleItems = 2;
        mMinRecordTime = 3600000; // 1 hr
        mNumCluster = 2;
        mRandomSeed = 100;
        mTolerance = 1;
        mCoefVar = 0.4;
        mMdmExtraData.put("appid", "APP_ID_PLACEHOLDER");
        // OemDeviceIdleWhitelist
        mOemDeviceIdleWhitelist = new HashSet<>(Arrays.asList(mContext.getResources().getStringArray(
                        com.ixlalor.platform.internal.R.array.config_oem_default_whitelist_except_idle)));

        // This aliases the OEM set rather than copying it, so any add or remove through either
        // field is seen through the other until one of them is reassigned.
        mAddedDeviceIdleWhitelist = mOemDeviceIdleWhitelist;
        mRemovedDeviceIdleWhitelist = new HashSet<>();

        Slog.d("OpPowerControllerService", "CODE_VERSION: 1.1");
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "publish context = " + context);
            Slog.d("OpPowerControllerService", "mOemDeviceIdleWhitelist = " + Arrays.toString(mOemDeviceIdleWhitelist.toArray()));
        }
    }

    private class ConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configList) {
            resolveConfigFromJSON(configList);
        }
    }

    public void init() {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // All handler messages and observer callbacks run on the shared background thread looper,
        // not on the binder caller's thread.
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());

        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mLocalPowerManager = LocalServices.getService(PowerManagerInternal.class);

        // register some configuration from DB provider
        mConfigObserver = new ConfigObserver(mContext, mHandler, new ConfigUpdater(), "PowerControl");
        mConfigObserver.register();

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();

        if (OpFeatures.isSupport(new int[] {133})) {
            mOverHeatingDiagnosis = new OverHeatingDiagnosis(mContext);
        }

        mOnePlusSensorManager = new OnePlusSensorManager(mContext, mSensorManager, mPowerManager);

        if (OpFeatures.isSupport(new int[] { 269 })) {
            mOnePlusChargingGuarder = OnePlusChargingGuarder.getInstance(mContext);
        }
        String carrier = SystemProperties.get("ro.boot.opcarrier", "0");
        boolean isTmoProj = carrier.contains("tmo");
        if (mDebugOneplus) Slog.d("OpPowerControllerService", "isTmoProj=" + isTmoProj);
        // The carrier property defaults to "0", so the Bluetooth restriction stays on unless the
        // property contains "tmo".
        if (isTmoProj) {
            mBluetoothRestrict = false;
        } else {
            mBluetoothRestrict = true;
        }

        mIdleStats = new IdleStats();
        mKMeans = new KMeans();

        mStartTetheringCallback = new OnStartTetheringCallback();

        // refer to onChange() for related actions.
        mResolver = mContext.getContentResolver();
        mContentObserver = new ContentObserver(mHandler) {

            // One observer serves both settings, so it branches on the uri. The optimal power save
            // uri is registered only with feature 69. The debug log runs after either change.
            public void onChange(boolean selfChange, Uri uri) {
                Slog.d("OpPowerControllerService", "onChange: " + uri);
                if (Settings.System.getUriFor("doze_mode_policy").equals(uri)) {
                    mAggressive = (Settings.System.getInt(mResolver, "doze_mode_policy", 0) == 1);
                } else if (Settings.System.getUriFor("optimal_power_save_mode_enabled").equals(uri)) {
                    // A missing setting reads as -1. The new value is always recorded through the
                    // device manager injector when one exists.
                    mOPSMEnabled = Settings.System.getInt(mResolver, "optimal_power_save_mode_enabled", -1);
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("oc", Integer.toString(mOPSMEnabled));
                    if (mOpDeviceManagerInjector != null) {
                        mOpDeviceManagerInjector.preserveOsData(mContext, "usersleep", eventData, mMdmExtraData);
                    }
                }
                if (mDebugOneplus) {
                    Slog.d("OpPowerControllerService", "MSG_UPDATE_POLICY: mAggressive = " + mAggressive
                        + ", mOPSMEnabled = " + convertOPSMEnabledToString(mOPSMEnabled));
                }
            }
        };

        mResolver.registerContentObserver(Settings.System.getUriFor("doze_mode_policy"), false, mContentObserver);

        // Feature 69 also gates the notification channel in init and the time, battery and power
        // save actions in bootCompleted.
        if (OpFeatures.isSupport(new int[] { 69 })) {
            mResolver.registerContentObserver(Settings.System.getUriFor("optimal_power_save_mode_enabled"), false, mContentObserver);
        }

        if (mDebugOneplus) Slog.d("OpPowerControllerService", "OpPowerControllerService is constructed!");

        // Subscription: get MCC and MNC for further use.
        mSubscriptionManager = SubscriptionManager.from(mContext);
        if (mSubscriptionManager != null) {
            mSubscriptionManager.addOnSubscriptionsChangedListener(mSubscriptionChangedListener);
        }
        // Message 1 is queued only after the subscription listener is attached. It is handled on
        // the background thread, so it may run while the rest of init is still going.
        mHandler.obtainMessage(1).sendToTarget();

        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mBatteryManagerInternal = LocalServices.getService(BatteryManagerInternal.class);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = TelephonyManager.from(mContext);
        mAlarmManagerInternal = LocalServices.getService(AlarmManagerInternal.class);
        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (OpFeatures.isSupport(new int[] { 69 })) {
            createNotificationChannel(mNotificationManager);
        }

        if(OpFeatures.isSupport(new int[] { 117 })){
            IBinder b = ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE);
            mNetworkManagementService = INetworkManagementService.Stub.asInterface(b);
            Slog.d("OpPowerControllerService","init NetworkManagementService");
            // The firewall list and the network management binder are set up only when feature 117
            // is present. Otherwise mInitFirewallList stays false.
            mInitFirewallList = initFirewallList();
            Slog.d("OpPowerControllerService","mInitFirewallList: "+mInitFirewallList);
        }
        updateOemDeviceIdleWhitelistMap();
    }

    /**
     * This appends to mFirewallList without clearing it, so each call adds another entry per
     * package. It returns true if at least one package resolved. A package that is not installed
     * is logged and skipped.
     */
    private boolean initFirewallList() {
        boolean initOK = false;
        for (int i=0; i<sPkgFirewallList.size(); i++) {
            String pkgName = sPkgFirewallList.get(i);
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = mContext.getPackageManager().getApplicationInfo(pkgName, 0);
                if (applicationInfo != null) {
                    mFirewallList.add(new FirewallInfo(pkgName, applicationInfo.uid));
                    Slog.d("OpPowerControllerService","Get " + pkgName + " Uid = " + applicationInfo.uid);
                    initOK = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Slog.e("OpPowerControllerService","Can't get " + pkgName + " Uid");
                Slog.e("OpPowerControllerService","get NameNotFoundException error:"+e);
            }
        }
        return initOK;
    }

    /**
     * init must run first, because this uses mHandler and mResolver, which are set there.
     */
    public void bootCompleted() {
        mOpAlarmManager = (OpAlarmManager) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_manager);
        mOpAlarmAlignment = (OpAlarmAlignment) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_alignment);
        mOpPowerManager = (OpPowerManager) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_power_manager);

        // Message 7 is handled as soon as the background thread gets to it. Message 6 waits 5000
        // ms (5 s) after boot completion.
        mHandler.obtainMessage(7).sendToTarget();

        if (OpFeatures.isSupport(new int[] { 222 })){
            Slog.d("OpPowerControllerService", "OP_FEATURE_DAILY_PROTO_REPORTING enabled");
        } else {
            Slog.d("OpPowerControllerService", "OP_FEATURE_DAILY_PROTO_REPORTING disabled");
        }
        dumpDailyProtoConfig("", null);

        Message msg = mHandler.obtainMessage(6);
        mHandler.sendMessageDelayed(msg, 5000);

        // Register for device idle, time and network broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);

        if (OpFeatures.isSupport(new int[] { 69 })) {
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction("net.oneplus.powercontroller.intent.SLEEP_CHANGED");
            filter.addAction("net.oneplus.powercontroller.intent.OPSM");
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }
        if(OpFeatures.isSupport(new int[] { 117 })){
            if(DEBUG_ONEPLUS) Slog.d("OpPowerControllerService", "OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK enabled, register CONNECTIVITY_CHANGE event");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(ConnectivityManager.INET_CONDITION_ACTION);
            // The priority applies to the whole filter, so with feature 117 the doze, time and
            // battery actions are also delivered at priority 1000.
            filter.setPriority(1000);
        } else {
            if(DEBUG_ONEPLUS) Slog.d("OpPowerControllerService", "OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK disabled");
        }
        // These actions are registered only when debug output is on at boot completion. Turning
        // debug on later does not add them.
        if (mDebugOneplus) {
            filter.addAction("net.oneplus.powercontroller.action.RECORD_IDLE_ITEM");
            filter.addAction("net.oneplus.powercontroller.action.RESTORE_IDLE_ITEM");
            filter.addAction("net.oneplus.powercontroller.action.PROCESS_KMEANS");
            filter.addAction("net.oneplus.powercontroller.action.IDLE_STATS_CONFIG");
        }

        mContext.registerReceiverAsUser(mBroadcastReceiver, UserHandle.ALL, filter, null, null);

        ArrayList<String> pkgBlockStrList = new ArrayList<>();
        boolean bIsO2 = false;
        // Without feature 0, three wakelock entries keyed by package and tag are queued as message
        // 3. With feature 0, a single package-wide entry is queued as message 12. A parse failure
        // stops the loop, so later entries are not queued.
        if (!OpFeatures.isSupport(new int[] { 0 })) {
            pkgBlockStrList.add("{\"packageName\":\"com.google.android.gms\",\"tag\":\"NlpWakeLock\"}");
            pkgBlockStrList.add("{\"packageName\":\"com.google.android.gms\",\"tag\":\"NlpCollectorWakeLock\"}");
            pkgBlockStrList.add("{\"packageName\":\"com.google.android.gms\",\"tag\":\".measurement.PackageMeasurementService\"}");
            bIsO2 = true;
        } else {
            pkgBlockStrList.add("{\"packageName\":\"com.google.android.gms\"}");
        }

        try {
            for(int j = 0; j < pkgBlockStrList.size(); j++) {
                JSONObject json = new JSONObject(pkgBlockStrList.get(j));
                mHandler.obtainMessage(bIsO2 ? 3 : 12, json).sendToTarget();
            }
        } catch (JSONException e) {
            Slog.w("OpPowerControllerService", "Failed to initial an exclusive wakelock : " + e);
        }

        // This uses the same feature check as init, so mOverHeatingDiagnosis is non-null here only
        // if init ran first.
        if (OpFeatures.isSupport(new int[] { 133 })) {
            mOverHeatingDiagnosis.start();
        }
        mBootCompletedElapsedTime = SystemClock.elapsedRealtime();

        // Each tether pattern array stays null if the connectivity service is unavailable. The
        // debug dump skips null arrays.
        if (mConnectivityManager != null) {
            tetherableUsbRegexs = mConnectivityManager.getTetherableUsbRegexs();
        }
        // With the FST soft AP property at 1, the Wi-Fi tether patterns become the single
        // configured interface name, which defaults to "bond0", instead of the connectivity
        // service patterns.
        int fstEnabled = SystemProperties.getInt("persist.vendor.fst.softap.en", 0);
        if (fstEnabled == 1) {
            String defaultFstInterfaceName = "bond0";
            String fstInterfaceName = SystemProperties.get("persist.vendor.fst.data.interface", defaultFstInterfaceName);
            tetherableWifiRegexs = new String[]{fstInterfaceName};
        } else {
            if (mConnectivityManager != null) {
                tetherableWifiRegexs = mConnectivityManager.getTetherableWifiRegexs();
            }
        }
        if (mConnectivityManager != null) {
            tetherableBluetoothRegexs = mConnectivityManager.getTetherableBluetoothRegexs();
        }
        if (mDebugOneplus) {
            if (tetherableUsbRegexs != null) {
                Slog.d("OpPowerControllerService", "tetherableUsbRegexs: " + Arrays.toString(tetherableUsbRegexs));
            }

            if (tetherableWifiRegexs != null) {
                Slog.d("OpPowerControllerService", "tetherableWifiRegexs: " + Arrays.toString(tetherableWifiRegexs));
            }

            if (tetherableBluetoothRegexs != null) {
                Slog.d("OpPowerControllerService", "tetherableBluetoothRegexs: " + Arrays.toString(tetherableBluetoothRegexs));
            }
        }
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // A missing activation count setting reads as 0.
        mActivationCount = Settings.System.getInt(mResolver, "optimal_power_save_mode_activation", 0);
    }

    public void publish() {
        ServiceManager.addService("powercontrol", asBinder());
    }

    /**
     * A null subscription leaves the stored MCC and MNC unchanged. Otherwise the last subscription
     * passed in wins.
     */
    void setMccMncValue(SubscriptionInfo subInfo){
        if (subInfo != null) {
            mFirstMcc = subInfo.getMcc();
            mFirstMnc = subInfo.getMnc();
            Slog.d("OpPowerControllerService", "Update mFirstMcc to " + mFirstMcc);
        }

    }

    /**
     * mFirstMcc is -1 until a subscription is seen, so both region checks return false before
     * then. The values 404 and 405 are checked here, and 460 below.
     */
    boolean isIndiaRegionInternal() {
        if (mFirstMcc == 404 || mFirstMcc == 405) return true;
        return false;
    }

    boolean isChinaRegionInternal() {
        if (mFirstMcc == 460) return true;
        return false;
    }

    boolean isAggressiveInternal() {
        if (mAggressive == true) return true;
        return  false;
    }

    boolean isInDeepIdleInternal() {
        if (mDozeState == 5) return true;
        return  false;
    }

    boolean isInSleepInternal() {
        if (mSleepState == 5566) return true;
        return  false;
    }

    boolean isInDeepSleepInternal() {
        return mOPSMActive;
    }

    void shutdownInternal() {
        // Callers other than the system uid return silently. The flag is static and is never
        // cleared in this class.
        if (Binder.getCallingUid() != android.os.Process.SYSTEM_UID) {
            return;
        }
        mShuttingDown = true;
    }
}
