package com.android.server;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;
import com.android.server.power.OpPowerManager;
import com.android.server.power.OpPowerManagerInjector;
import com.ixlalor.android.power.IOpPowerController;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binder service that reacts to idle, time, battery and connectivity broadcasts and applies online
 * config lists by program name.
 */
public class OpPowerControllerService extends IOpPowerController.Stub {
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    private static boolean mDebugIdleStats = false;
    /**
     * Maps package name to app id.
     */
    private final ArrayMap<String, Integer> mDeepSleepWhitelistApps = new ArrayMap<>();

    /**
     * This is static, so it is shared by every instance.
     */
    private static Object mLock = new Object();
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss");
    private SensorManager mSensorManager;
    private PowerManager mPowerManager;
    private OpPowerManager mOpPowerManager;

    // Config for DailyBatteryProto report
    private boolean mDailyProtoReportEnabled = true;
    private int mOPSMEnabled;
    private boolean mUserSleep = true;
    private boolean mIsCharging;
    // Whether sensor restrict is enabled.
    private boolean mSensorRestrict = false;
    // Whether sensor service is enabled.
    private boolean mSensorEnabled = true;
    private boolean mBluetoothRestrict = true;
    // For resting start time setting
    private LocalDateTime mSleepStartOverridden;
    // For resting end time setting
    private LocalDateTime mSleepEndOverridden;

    private int mDozeState = 0;

    private static boolean mOnlineConfigEnabled = true;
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
     * Milliseconds; 30 minutes.
     */
    private static int mTimeOutBeforeUserAwake = 30 * 60 * 1000;

    /**
     * <code>HORAE_OCRYPT</code>: horae_ocrypt bin location
     */
    public static final String HORAE_OCRYPT = "/system_ext/bin/horae_ocrypt";
    /**
     * <code>HYPNUS_CONF_FOLDER</code>: hypnus working folder location
     */
    public static final String HYPNUS_CONF_FOLDER = "/data/system/hypnus";
    /**
     * <code>HYPNUS_CONF_IN_FILEPATH</code>: hypnus input config file location
     */
    public static final String HYPNUS_CONF_IN_FILEPATH = "/data/system/hypnus/horae_in.conf";
    /**
     * <code>HYPNUS_CONF_OUT_FILEPATH</code>: hypnus output config file location
     */
    public static final String HYPNUS_CONF_OUT_FILEPATH = "/data/system/hypnus/horae.conf";

    private Context mContext;

    private IdleStats mIdleStats;
    private MyHandler mHandler;
    OnePlusChargingGuarder mOnePlusChargingGuarder;

    void addPackageToWhitelist(String packageName)
            throws PackageManager.NameNotFoundException {
        // MATCH_ANY_USER finds the package even if it is installed only for another user. An
        // unknown package throws NameNotFoundException and leaves the map unchanged.
        ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                packageName, PackageManager.MATCH_ANY_USER);
        // This stores the app id, which is the same for every user, and re-adding a package
        // overwrites its entry.
        mDeepSleepWhitelistApps.put(packageName, UserHandle.getAppId(ai.uid));
    }

    /**
     * Returns 5566 when now lies inside today's or yesterday's deep sleep window, otherwise 7788.
     */
    int getSleepState(LocalDateTime now) {
        // This is returned when now is null, no deep sleep start is known, or now falls outside
        // both windows; 5566 is returned only inside one.
        int sleepState = 7788;

        if (now != null) {
            LocalDate date = LocalDate.now();
            LocalDate lastDate = date.minusDays(1);
            LocalDateTime sleepStart;
            LocalDateTime lastSleepStart;
            LocalTime time = mIdleStats.getDeepSleepStart();
            boolean useLastStart = false;

            if (time != null) {
                sleepStart = LocalDateTime.of(date, time);
                lastSleepStart = LocalDateTime.of(lastDate, time);
                // The window ends mTimeOutBeforeUserAwake earlier than the learned duration. That
                // is 1,800,000 ms / 1000 = 1800 s, so a learned 8h window counts as 7h30m.
                Duration sleepDuration = mIdleStats.getDeepSleepDuration()
                        .minusSeconds(mTimeOutBeforeUserAwake / 1000);

                if (mSleepStartOverridden != null) {
                    sleepStart = mSleepStartOverridden;
                }
                // The duration is overridden only when both start and end overrides are set; a
                // start override alone keeps the learned duration. With 23:00 to 07:00 overridden,
                // the duration is 7h30m. lastSleepStart always uses the learned time, even when a
                // start override is set.
                if (mSleepEndOverridden != null && mSleepStartOverridden != null) {
                    sleepDuration = Duration.between(mSleepStartOverridden,
                            mSleepEndOverridden.minusSeconds(mTimeOutBeforeUserAwake / 1000));
                }

                // Yesterday's start is tried first so a window that began before midnight still
                // covers the early morning. With start 23:00, duration 7h30m and now 02:00,
                // yesterday's start matches because 3h is under 7h30m. The comparisons are strict,
                // so the exact start instant and the exact end are both outside.
                if (now.isAfter(lastSleepStart) &&
                        Duration.between(lastSleepStart, now).
                                compareTo(sleepDuration) < 0) {
                    sleepState = 5566;
                    useLastStart = true;
                } else if (now.isAfter(sleepStart) &&
                        Duration.between(sleepStart, now).compareTo(sleepDuration) < 0) {
                    sleepState = 5566;
                }
                OPLogger.Slog.d("OpPowerControllerService", "getSleepState: sleepStart="
                        + (useLastStart ? lastSleepStart.format
                        (SIMPLE_DATE_FORMAT) : sleepStart.format(SIMPLE_DATE_FORMAT))
                        + ", sleepDuration=" + sleepDuration
                        + ", now=" + now.format(SIMPLE_DATE_FORMAT));
            }
        }

        return sleepState;
    }

    private final BroadcastReceiver mBroadcastReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PowerManager.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                boolean isLightIdle = mPowerManager.isLightDeviceIdleMode();
                boolean isDeepIdle = mPowerManager.isDeviceIdleMode();
                OPLogger.Slog.d("OpPowerControllerService", "action: " + action
                        + ", isLightIdle=" + isLightIdle + ", isDeepIdle=" + isDeepIdle);
                if (mPowerManager.isLightDeviceIdleMode()) {
                    if (mDebugOneplus)
                        Slog.d("OpPowerControllerService", "Enter light idle");
                    OpPowerManagerInjector.disableExclusiveWakeLocks(false);
                } else {
                    if (mDebugOneplus)
                        Slog.d("OpPowerControllerService", "Leave light idle");
                    // Leaving light idle on the way into deep idle must not re-enable exclusive
                    // wake locks, so they are re-enabled only when deep idle is off too.
                    if (!mPowerManager.isDeviceIdleMode())
                        OpPowerManagerInjector.enableExclusiveWakeLocks(false);
                }
            } else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                boolean isLightIdle = mPowerManager.isLightDeviceIdleMode();
                boolean isDeepIdle = mPowerManager.isDeviceIdleMode();
                OPLogger.Slog.d("OpPowerControllerService", "action: " + action
                        + ", isLightIdle=" + isLightIdle + ", isDeepIdle=" + isDeepIdle);
                if (!mPowerManager.isDeviceIdleMode()) {
                    if (mDebugOneplus)
                        Slog.d("OpPowerControllerService", "Leave deep idle");
                    OpPowerManagerInjector.enableExclusiveWakeLocks(false);
                } else {
                    if (mDebugOneplus)
                        Slog.d("OpPowerControllerService", "Enter deep idle");
                    OpPowerManagerInjector.disableExclusiveWakeLocks(false);
                }
            } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                OPLogger.Slog.d("OpPowerControllerService", "action: " + action);
                // Rescheduling runs under mLock, since the called method requires the lock to be
                // held.
                synchronized (mLock) {
                    scheduleNextAlarmIfNeededLocked();
                }
            } else if ("net.oneplus.powercontroller.intent.OPSM".equals(action)) {
                synchronized (mLock) {
                    // The message is posted only while OPSM is enabled and mDozeState is 5.
                    if (mOPSMEnabled > 0 && mDozeState == 5) {
                        mHandler.obtainMessage(5566).sendToTarget();
                    }
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // AC, USB or wireless
                mIsCharging = (plugged & 7) != 0;
            } else if (ConnectivityManager.INET_CONDITION_ACTION.equals(action)) {
                mHandler.obtainMessage(16).sendToTarget();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mHandler.obtainMessage(15).sendToTarget();
            } else if (mDebugOneplus) {
                if ("net.oneplus.powercontroller.action.RECORD_IDLE_ITEM".equals(action)) {
                    mHandler.obtainMessage(5).sendToTarget();
                }
                if ("net.oneplus.powercontroller.action.RESTORE_IDLE_ITEM".equals(action)) {
                    mHandler.obtainMessage(6).sendToTarget();
                }
                if ("net.oneplus.powercontroller.action.PROCESS_KMEANS".equals(action)) {
                    mHandler.obtainMessage(4).sendToTarget();
                }

                // A missing, zero or negative extra leaves the current value unchanged. mCoefVar
                // cannot be set through this action.
                if ("net.oneplus.powercontroller.action.IDLE_STATS_CONFIG".equals(action)) {
                    int seed = intent.getIntExtra("seed", 0);
                    int cluster = intent.getIntExtra("cluster", 0);
                    int minRec = intent.getIntExtra("min_rec", 0);
                    int minIdle = intent.getIntExtra("minIdle", 0);
                    int maxIdle = intent.getIntExtra("max_idle", 0);
                    int minLen = intent.getIntExtra("min_len", 0);
                    int maxLen = intent.getIntExtra("max_len", 0);
                    int tolerance = intent.getIntExtra("tolerance", 0);

                    if (seed > 0)
                        mRandomSeed = seed;
                    if (cluster > 0)
                        mNumCluster = cluster;
                    if (minRec > 0)
                        mMinRecordTime = minRec;
                    if (minIdle > 0)
                        mMinIdleItems = minIdle;
                    if (maxIdle > 0)
                        mMaxIdleItems = maxIdle;
                    if (minLen > 0)
                        mMinIdleLength = minLen;
                    if (maxLen > 0)
                        mMaxIdleLength = maxLen;
                    if (tolerance > 0)
                        mTolerance = tolerance;
                }
            }
        }
    };

    private void resolveConfigFromJSON(JSONArray configList) {
        // A null list still applies the smart idle whitelist, and does so before the online-config
        // switch is checked.
        if (configList == null) {
            Slog.w("OpPowerControllerService", "[OnlineConfig] configList == null");

            applyIdleWhitelistForSmart();
            return;
        }

        // When online config is off, nothing from a non-null list is applied.
        if (!mOnlineConfigEnabled) {
            Slog.w("OpPowerControllerService", "[OnlineConfig] OnlineConfig is turned off!");
            return;
        }

        // An exception in one entry stops the rest of the list; entries handled before it stay
        // applied.
        try {
            for (int i = 0; i < configList.length(); i++) {
                JSONObject config = configList.getJSONObject(i);

                // Entries without "program" and unknown programs are skipped.
                if (config.has("program")) {
                    String program = config.getString("program");

                    Slog.d("OpPowerControllerService", "[OnlineConfig] program: " + program);

                    switch (program) {
                        case "wakelocks":
                            parseWakeLock(config);
                            break;
                        case "usersleep":
                            parseUserSleep(config);
                            break;
                        case "opsm":
                            if (OpFeatures.isSupport(new int[]{ 69 })) {
                                parseOPSM(config);
                            }
                            break;
                        case "bad_process":
                            parseBadProcess(config);
                            break;
                        case "network_restrict":
                            if (OpFeatures.isSupport(new int[]{ 117 })) {
                                parseNetworkRestrict(config);
                            }
                            break;
                        case  "idle_whitelist":
                            parseDozeWhitelist(config);
                            break;
                        case  "deep_clean_whitelist":
                            parseDeepCleanWhitelist(config);
                            break;
                        case "dailyproto":
                            if (OpFeatures.isSupport(new int[] { 222 })) {
                                parseDailyProtoConfig(config);
                            }
                            break;
                        case "chargingguadrder":
                            // The guarder may be null; the entry is then dropped.
                            if (mOnePlusChargingGuarder != null) {
                                mOnePlusChargingGuarder.parseChargingGuarder(config);
                            }
                            break;
                        case "hypnus":
                            parseHypnus(config);
                            break;
                        case "hypnus_conf":
                            parseHypnusConf(config);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Slog.e("OpPowerControllerService",
                    "[OnlineConfig] resolve config from JSON, error message: " + e);
        }
    }

    /**
     * Collects exclusive and network-restrict wake locks from packageList, posting one message per
     * package or tag.
     */
    private void parseWakeLock (JSONObject config) {
        try {
            JSONArray packageList = config.optJSONArray("packageList");
            if (config.has("packageList")) {
                boolean bCleanUpExclusiveWakeLock = false;
                boolean bCleanUpNetRestrictWakeLock = false;

                for (int j = 0; j < packageList.length(); j++) {
                    JSONObject item = packageList.getJSONObject(j);

                    if (item.has("packageName")) {
                        // The exclusive list is cleared once, lazily, at the first "packageName"
                        // entry. A packageList with no such entry keeps the previous exclusive
                        // wake locks.
                        if (!bCleanUpExclusiveWakeLock) {
                            mOpPowerManager.clearExclusiveWakeLock(false);
                            bCleanUpExclusiveWakeLock = true;
                        }

                        String packageName = item.getString("packageName");

                        if (item.has("tagList")) {
                            JSONArray tagList = item.getJSONArray("tagList");

                            for (int k = 0; k < tagList.length(); k++) {
                                String tag = tagList.getString(k);

                                JSONObject jsonExclusiveWakeLock = new JSONObject();
                                jsonExclusiveWakeLock.put("packageName", packageName);
                                jsonExclusiveWakeLock.put("tag", tag);

                                mHandler.obtainMessage(3,
                                        jsonExclusiveWakeLock).sendToTarget();
                            }
                        } else {
                            JSONObject jsonExclusiveWakeLock = new JSONObject();
                            jsonExclusiveWakeLock.put("packageName", packageName);

                            mHandler.obtainMessage(3,
                                    jsonExclusiveWakeLock).sendToTarget();
                        }
                    } else if (item.has("packageNameForNet")) {
                        // Same lazy one-time clear, but for the network-restrict list, which is
                        // independent of the exclusive one.
                        if (!bCleanUpNetRestrictWakeLock) {
                            mOpPowerManager.clearExclusiveWakeLock(true);
                            bCleanUpNetRestrictWakeLock = true;
                        }

                        String packageNameForNet = item.getString("packageNameForNet");

                        if (item.has("tagList")) {
                            JSONArray tagList = item.getJSONArray("tagList");

                            for (int k = 0; k < tagList.length(); k++) {
                                String tag = tagList.getString(k);

                                JSONObject jsonNetRestrictWakeLock = new JSONObject();
                                jsonNetRestrictWakeLock.put("packageName", packageNameForNet);
                                jsonNetRestrictWakeLock.put("tag", tag);

                                mHandler.obtainMessage(12,
                                        jsonNetRestrictWakeLock).sendToTarget();
                            }
                        } else {
                            JSONObject jsonNetRestrictWakeLock = new JSONObject();
                            jsonNetRestrictWakeLock.put("packageName", packageNameForNet);

                            mHandler.obtainMessage(12,
                                    jsonNetRestrictWakeLock).sendToTarget();
                        }
                    }
                }

                // Send update message in the end
                mHandler.obtainMessage(10).sendToTarget();
            }
        } catch (JSONException e) {
            Slog.e("OpPowerControllerService",
                    "[OnlineConfig] resolve config from JSON, error message: " + e);
        }
    }

    private void parseUserSleep(JSONObject config) {
        mUserSleep = config.optBoolean("enabled", true);
        boolean sensorRestrict = config.optBoolean("sensor_restrict", false);
        boolean sensorRestrictV2 = config.optBoolean("sensor_restrict_v2", false);
        // Either flag turns restriction on.
        mSensorRestrict = sensorRestrict || sensorRestrictV2;
        // If restriction is now off while sensors are disabled, OPSM is left so the sensors come
        // back.
        if (!mSensorRestrict && mSensorManager != null && !mSensorEnabled) {
            mSensorManager.leaveOPSM();
        }
        try {
            // The value changes only when the key is present; a non-boolean value is ignored and
            // the previous one kept.
            if (config.has("bluetooth_restrict")) {
                mBluetoothRestrict = config.getBoolean("bluetooth_restrict");
            }
        } catch (JSONException e) {
            /* ignore */
        }

        // Missing keys reset these to defaults, unlike the debug broadcast, which keeps old
        // values. min_rec 3,600,000 ms = 1h, min_len 18,000,000 ms = 5h, max_len 54,000,000 ms =
        // 15h. mTolerance is not touched here.
        mRandomSeed = config.optInt("seed", 100);
        mNumCluster = config.optInt("cluster", 2);
        mMinRecordTime = config.optInt("min_rec", 60 * 60 * 1000);
        mMinIdleItems = config.optInt("min_idle", 2);
        mMaxIdleItems = config.optInt("max_idle", 60);
        mMinIdleLength = config.optInt("min_len", 5 * 60 * 60 * 1000);
        mMaxIdleLength = config.optInt("max_len", 15 * 60 * 60 * 1000);
        mCoefVar = config.optDouble("coef_var", 0.4);

        if (mDebugIdleStats) {
            Slog.d("OpPowerControllerService", "[OnlineConfig] USER_SLEEP = " + mUserSleep);
            Slog.d("OpPowerControllerService", "[OnlineConfig] RANDOM_SEED = " + mRandomSeed);
            Slog.d("OpPowerControllerService", "[OnlineConfig] NUM_CLUSTER = " + mNumCluster);
            Slog.d("OpPowerControllerService", "[OnlineConfig] MIN_RECORD_TIME = " + mMinRecordTime);
            Slog.d("OpPowerControllerService", "[OnlineConfig] MIN_IDLE_ITEMS = " + mMinIdleItems);
            Slog.d("OpPowerControllerService", "[OnlineConfig] MAX_IDLE_ITEMS = " + mMaxIdleItems);
            Slog.d("OpPowerControllerService", "[OnlineConfig] MIN_IDLE_LENGTH = " + mMinIdleLength);
            Slog.d("OpPowerControllerService", "[OnlineConfig] MAX_IDLE_LENGTH = " + mMaxIdleLength);
            Slog.d("OpPowerControllerService", "[OnlineConfig] COEFFICIENT_OF_VARIATION = "
                    + String.format("%.3f", mCoefVar));
        }
    }

    private void parseDailyProtoConfig(JSONObject config) {
        Slog.d("OpPowerControllerService", "[OnlineConfig] parseDailyProtoConfig...");
        // The default here is false, unlike the field's initial true, so a dailyproto entry
        // without "enabled" turns reporting off.
        mDailyProtoReportEnabled = config.optBoolean("enabled", false);
        dumpDailyProtoConfig("[OnlineConfig] ", null);
        // Set back to Settings.System DB
        Settings.System.putInt(mContext.getContentResolver(), "daily_batt_proto",
                (mDailyProtoReportEnabled ? 1 : 0));
    }
}
