package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.OpSensorManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManagerInternal;
import android.os.Build;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.Singleton;
import android.util.Slog;
import android.util.SparseBooleanArray;

import com.android.internal.annotations.VisibleForTesting;
import com.android.internal.app.IHypnusService;
import com.android.server.am.ActivityManagerService;
import com.android.server.power.OnePlusLoggingService;
import com.android.server.power.OpPowerManager;
import com.android.server.power.utils.OPFirewallRule;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.config.ConfigObserver;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.oneplus.odm.OpDeviceManagerInjector;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.util.OpFeatures;
import com.android.internal.os.BackgroundThread;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.nfc.NfcAdapter;
import android.os.Process;
import android.os.RemoteException;
import java.time.Duration;
import java.util.Date;
import android.content.BroadcastReceiver;
import android.os.BatteryManager;
import com.android.server.power.OpPowerManagerInjector;
import java.time.LocalDate;
import java.time.LocalTime;
import android.os.Handler;
import android.os.Looper;
import com.android.server.am.OpStartAppControlInjector;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import android.app.Notification;
import android.net.NetworkInfo;
import com.ixlalor.config.ConfigGrabber;
import android.net.NetworkCapabilities;
import android.os.BatteryStats;
import com.android.server.power.utils.OPFirewallUtils;
import com.ixlalor.android.server.am.highpower.HighPowerDetectorInjector;
import java.net.MalformedURLException;
import java.util.BitSet;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import android.os.Environment;
import android.os.FileUtils;
import android.util.AtomicFile;
import android.util.Xml;
import com.android.internal.util.FastXmlSerializer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;
import android.os.ShellCommand;
import java.util.Random;
import android.os.OpBatteryStatsInjector;
import android.util.proto.ProtoOutputStream;
import com.android.server.wm.IOpPowerConsumpStats;
import com.android.server.wm.OpPowerConsumpStatsInjector;
import android.os.ResultReceiver;
import android.os.ShellCallback;
import com.android.internal.util.DumpUtils;
import com.ixlalor.android.server.power.StandbyDetectInjector;
import java.io.FileDescriptor;
import android.app.NotificationChannel;
import android.os.IDeviceIdleController;
import com.android.server.net.OpNetworkPolicyInjector;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Iterator;

/**
 * Most binder entry points below return false or do nothing unless Binder.getCallingUid() is the
 * system uid, and then delegate to a package-private ...Internal method that holds the logic.
 * acquireNetworkTemp enforces DEVICE_POWER instead, and the whitelist getters near the end answer
 * without a caller check.
 */
public class OpPowerControllerService extends IOpPowerController.Stub {

    /**
     * Both callbacks are empty. Results of the startTethering calls made when leaving OPSM and
     * from the tethering shell verb are ignored, so a failed restart is neither retried nor
     * logged.
     */
    private static final class OnStartTetheringCallback extends ConnectivityManager.OnStartTetheringCallback {
        public void onTetheringStarted() {}

        public void onTetheringFailed() {}
    }

    /**
     * MSG_INIT compares persist.sys.op_power_version with the literal "1.1" rather than with this
     * constant, and the first-SIM confirmation setting stores the same literal. A version bump
     * therefore has to change those literals together with this one, or first-boot seeding will
     * not run again.
     */
    private static final String CODE_VERSION = "1.1";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    private static final boolean DEBUG_KMEANS = false;
    private static final boolean DEBUG_IDLE_STATS = false;
    private static final boolean DEBUG_SLEEP_STATE = false;
    /**
     * Runtime copies of the debug constants. They are static, so the shell verbs "log" and
     * "usersleep log" change them for every instance; mDebugOneplus also decides, at
     * bootCompleted(), whether the debug broadcast actions are registered.
     */
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    private static boolean mDebugKmeans = DEBUG_KMEANS;
    private static boolean mDebugIdleStats = DEBUG_IDLE_STATS;
    private static boolean mDebugSleepState = DEBUG_SLEEP_STATE;
    private static final String LOG_TAG = "OpPowerControllerService";
    /**
     * These match the literal delays used below: 2000 ms before the early-restriction setup after
     * screen-off, and 5000 ms before restoring idle records, running k-means, recording idle items
     * or retrying the region check.
     */
    private static final int DELAY_DEBOUNCE = 2000;
    private static final int DELAY_START = 5000;

    /**
     * Outer message codes share their values with MyHandler's constants, and they are dispatched
     * under MyHandler's names. MSG_UPDATE_POLICY (2) runs MSG_REGION_CHECK, MSG_PROCESS_KMEANS (4)
     * runs MSG_K_MEANS, and MSG_RECORD_IDLE (5) and MSG_RESTORE_IDLE (6) run the record and
     * restore cases. MSG_ONLINE_CONFIG (7) runs MSG_GRAB_CONFIG, MSG_EARLY_RESTRICTION (8) runs
     * MSG_SETUP_ALARMS, MSG_FIRST_ACTIVATION (9) runs MSG_NOTIFY_NEXT_DEEP_SLEEP, and 13 runs the
     * reachable-time update. Changing a value here without the matching handler constant reroutes
     * the message.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_UPDATE_POLICY = 2;
    private static final int MSG_ADD_EXCLUSIVE_WAKELOCK = 3;
    private static final int MSG_PROCESS_KMEANS = 4;
    private static final int MSG_RECORD_IDLE = 5;
    private static final int MSG_RESTORE_IDLE = 6;
    private static final int MSG_ONLINE_CONFIG = 7;
    private static final int MSG_EARLY_RESTRICTION = 8;
    private static final int MSG_FIRST_ACTIVATION = 9;
    private static final int MSG_FLUSH_EXCLUSIVE_WAKELOCK = 10;
    private static final int MSG_SEND_HTTP_PROBE = 11;
    private static final int MSG_ADD_NET_RESTRICT_WAKELOCK = 12;
    private static final int MSG_FLUSH_LATEST_PUBLIC_DOMAIN_REACHABLE = 13;
    private static final int MSG_CONNECTIVITY_ACTION = 15;
    private static final int MSG_SEND_INET_CONDITION_ACTION = 16;
    private static final int MSG_PROBING_OK = 17;
    private static final int MSG_PROBING_FAIL = 18;

    /**
     * These two values double as sleep states. mSleepState holds MSG_ENTER_OPSM inside the learned
     * sleep window and MSG_LEAVE_OPSM outside it; STATE_SLEEP and STATE_AWAKE reuse the numbers so
     * convertToString can label them; and the handler dispatches them to entering and leaving
     * OPSM.
     */
    private static final int MSG_ENTER_OPSM = 5566;
    private static final int MSG_LEAVE_OPSM = 7788;

    /**
     * sendHttpProbe starts its response code at 599, the value of FAILED_CODE, and counts a probe
     * as passed only on HTTP 204, the value of SUCCESS_CODE. Any other code, redirects included,
     * leaves the probe failed.
     */
    public static final int SUCCESS_CODE = 204;
    public static final int FAILED_CODE = 599;
    public static final int PORTAL_CODE = 302;

    /**
     * Maps each package name to its app id for the deep-sleep whitelist; addPackageToWhitelist
     * fills it from the opsm online config and the deepsleepwhitelist shell verb. Entries are only
     * ever added, so each update merges with the earlier ones. The shell "clean" verb pushes an
     * empty array downstream but leaves this map as it is.
     */
    private final ArrayMap<String, Integer> mDeepSleepWhitelistApps = new ArrayMap<>();
    /**
     * Sorted, de-duplicated app ids built from mDeepSleepWhitelistApps by buildAppIdArray and
     * handed to the alarm and power managers. It stays null until the first whitelist update, and
     * the "get" shell verb prints it as null until then.
     */
    private int[] mDeepSleepWhitelistAppIdArray;
    private final SparseBooleanArray mDeepSleepWhitelistAppIds = new SparseBooleanArray();

    private static final int POLICY_DEFAULT = 0;
    private static final int POLICY_AGGRESSIVE = 1;

    /**
     * Values of the optimal_power_save_mode_enabled setting, kept in mOPSMEnabled. Any value above
     * zero, enabled by user or by system, is treated as enabled. MSG_INIT reads the setting with
     * -2 as default and the content observer with -1, and parseOPSM overwrites the setting only
     * while it holds -2, -1 or 2.
     */
    private static final int OPSM_ENABLED_UNKNOWN = -2;
    private static final int OPSM_DISABLED_BY_SYSTEM = -1;
    private static final int OPSM_DISABLED_BY_USER = 0;
    private static final int OPSM_ENABLED_BY_USER = 1;
    private static final int OPSM_ENABLED_BY_SYSTEM = 2;

    private static final boolean DAILY_PROTO_ENABLED = false;

    /**
     * Column indexes of an idle data row: column 0 is the start time as second of day and column 1
     * the duration in seconds. This matches getDataSet and the dimension 2 that MSG_K_MEANS passes
     * to processKMeans.
     */
    private static final int TIME_START = 0;
    private static final int TIME_LENGTH = 1;
    private static final int DIMENSION = 2;

    private static final String PROJECT_CONFIG_NAME = "PowerControl";
    /**
     * Static, so every instance shares one monitor. It guards the sleep-state alarms, the
     * overrides read by getSleepState, the early-restriction flag and the OEM idle whitelist
     * fields; enableRestriction, inform1stLightIdle and the shell verbs lock on the instance
     * instead.
     */
    private static Object mLock = new Object();

    /**
     * Debug actions. bootCompleted() adds them to the receiver's filter only if mDebugOneplus is
     * true at that moment, so turning logging on later does not make them deliverable.
     */
    private static final String ACTION_RECORD_IDLE_ITEM = "net.oneplus.powercontroller.action.RECORD_IDLE_ITEM";
    private static final String ACTION_RESTORE_IDLE_ITEM = "net.oneplus.powercontroller.action.RESTORE_IDLE_ITEM";
    private static final String ACTION_PROCESS_KMEANS = "net.oneplus.powercontroller.action.PROCESS_KMEANS";
    private static final String ACTION_IDLE_STATS_CONFIG = "net.oneplus.powercontroller.action.IDLE_STATS_CONFIG";

    /**
     * Constants for carriers
     */
    private static final String STR_CARRIER_PROP = "ro.boot.opcarrier";
    /**
     * init() looks for STR_CARRIER_TMO as a substring of the ro.boot.opcarrier property, default
     * "0", and turns Bluetooth restriction off when it is found. The online usersleep config can
     * still set mBluetoothRestrict afterwards.
     */
    private static final String STR_CARRIER_TMO = "tmo";
    private static final String STR_CARRIER_DEFAULT = "0";

    /**
     * The channel id must match the one passed to Notification.Builder in createNotification;
     * otherwise the first-activation notification is posted to a channel that was never created.
     */
    private static final String POWER_CONTROL_NOTIFICATION_CHANNEL_NAME = "Power Control";
    private static final String POWER_CONTROL_NOTIFICATION_CHANNEL_ID = "power_control_notification";

    private static final String EXTRA_CLASSNAME = "classname";
    /**
     * createNotification fires this action with the activity class name in the "classname" extra,
     * so tapping the notification opens that settings screen.
     */
    private static final String ACTION_OPTIMIZE_SWITCH =
            "com.android.settings.action.BACKGROUND_OPTIMIZE_SWITCH";
    private static final String ADVANCED_OPTIMIZATION_ACTIVITY =
            "com.ixlalor.settings.backgroundoptimize.funcswitch.BgOptimizeSwitchActivity";
    /**
     * Broadcast carried by the PendingIntent from scheduleAlarmToEnterOPSM. mBroadcastReceiver
     * answers it by posting MSG_ENTER_OPSM when OPSM is enabled and the device is in deep idle.
     */
    private static final String INTENT_OPSM_CHECK = "net.oneplus.powercontroller.intent.OPSM";

    public static final int REQUEST_SLEEP_CHANGE = 0;
    public static final int REQUEST_OPSM = 1;

    /**
     * PROP_OP_POWER_VERSION drives the first-boot seeding in MSG_INIT. PROP_HYPNUS is the daemon
     * enable property that parseHypnus, saveConfToLocal and dumpUseSleep read and write, with 1 as
     * default.
     */
    private static final String PROP_OP_POWER_VERSION = "persist.sys.op_power_version";
    private static final String PROP_LAST_OTA_KEY = "persist.sys.version.lastota";
    private static final String PROP_HYPNUS = "persist.sys.hypnus.daemon.enable";

    /**
     * Whether NFC was on when OPSM was entered. leaveOPSM turns NFC back on only when this is
     * true, so a user who had NFC off keeps it off.
     */
    private boolean mSavedNfcState;

    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Idle records, their "last" attribute and the shell sleep overrides are written and parsed
     * with this pattern, so changing it makes existing idle-records.xml entries fail to parse on
     * restore.
     */
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Used to write the deep-sleep start. readIdleItemLocked reads it back with LocalTime.parse,
     * whose default is the same ISO local time format, so the two must stay in step.
     */
    public static final DateTimeFormatter SIMPLE_TIME_FORMAT = DateTimeFormatter.ISO_LOCAL_TIME;

    private static final String DUMP_DAILY_POWER_FILES_START = "**** Daily_Power_File_START ****";
    private static final String DUMP_DAILY_POWER_FILES_PREFIX = "****";
    private static final String DUMP_DAILY_POWER_FILES_END = "**** Daily_Power_File_END ****";

    /**
     * Set at the end of MSG_INIT. MSG_REGION_CHECK re-posts itself every 5 s until then, so the
     * region defaults cannot be applied before first-boot seeding has run.
     */
    private boolean mIsDoneInit = false;
    private AlarmManager mAlarmManager;
    private SensorManager mSensorManager;
    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;
    private PowerManager mPowerManager;
    private PowerManagerInternal mLocalPowerManager;
    /**
     * These three are looked up only in bootCompleted(). OPSM entry and exit, the
     * early-restriction pair, parseWakeLock and the whitelist pushes call the alarm and power
     * helpers directly, so those paths depend on boot having completed; mOpAlarmAlignment is
     * null-checked where it is used.
     */
    private OpAlarmManager mOpAlarmManager;
    private OpAlarmAlignment mOpAlarmAlignment;
    private OpPowerManager mOpPowerManager;
    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;
    private TelephonyManager mTelephonyManager = null;
    private AlarmManagerInternal mAlarmManagerInternal = null;
    private BatteryManagerInternal mBatteryManagerInternal;

    /**
     * Cached binder for the screen-state daemon. notifyScreenStateInternal fetches it lazily and
     * retries the lookup on each call while it returns null; the field is static, so instances
     * share it.
     */
    private static IHypnusService sHypnusService = null;

    private ActivityManagerService mActivityManager;

    private ContentResolver mResolver;
    private ContentObserver mContentObserver;

    private static boolean mIsDeepSleep = false;

    private ConfigObserver mConfigObserver;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    /**
     * HTTP-probe state. mIsWifiProbing is true when the default network had a Wi-Fi transport as
     * the last probe started. mIsNeedToReCheck is set only when a probe failed while that was
     * true, and lets the next INET_CONDITION broadcast trigger another probe. mIsConnected mirrors
     * the last CONNECTIVITY_ACTION.
     */
    private boolean mIsWifiProbing = false;
    private boolean mIsNeedToReCheck = false;
    /**
     * Elapsed-realtime stamp of the newest probe thread. A MyThread whose stamp differs drops its
     * result, so only the latest probe can change restriction.
     */
    private long mLatestThreadTimeStamp;
    private boolean mIsConnected = false;
    /**
     * Restriction currently applied. It starts at NA, which matches neither ENABLE nor DISABLE, so
     * the first enableRestriction call always takes effect, while later calls with the same type
     * return at once.
     */
    private PkgRestrictType mIsUnderRestriction = PkgRestrictType.NA;

    /**
     * Cleared by the shell "restrict on" and "restrict off" verbs and set again by "restrict
     * listenback". While it is false, probe results and lost connectivity leave a manual
     * restriction in place.
     */
    private boolean mListenToConnEvent = true;
    /**
     * True between inform1stLightIdle and informDeviceActive. Full restriction disables
     * net-restrict wakelocks and restricts app starts only while this is true, and
     * inform1stLightIdle applies those parts late if full restriction was already on.
     */
    private boolean mIsAfter1stLightIdle = false;
    private INetworkManagementService mNetworkManagementService;
    ArrayList<OPFirewallRule> unRestrictRules = new ArrayList<>();
    /**
     * Packages whose uids the firewall step restricts under full restriction. initFirewallList
     * resolves them to uids once, and the firewall step retries that while none has resolved.
     */
    private static ArrayList<String> sPkgFirewallList = new ArrayList<>(Arrays.asList(
            "com.google.android.gms", "com.android.vending"));
    private boolean mInitFirewallList = false;
    private ArrayList<FirewallInfo> mFirewallList = new ArrayList<>();
    /**
     * Milliseconds since the public domain was last reachable after which restriction becomes full
     * rather than partial; 259200000 ms is 72 hours. The network_restrict config can replace it
     * through mRestrictTimeGap.
     */
    private static final long DEFAULT_RESTRICT_TIME_GAP = 259200000L;
    private long mRestrictTimeGap = DEFAULT_RESTRICT_TIME_GAP;
    /**
     * Kind of restriction last chosen by enableRestriction: NA while disabled, FULLY or PARTIAL
     * while enabled. inform1stLightIdle checks it for FULLY.
     */
    private IHighPowerDetector.RestrictType mRestrictType = IHighPowerDetector.RestrictType.NA;

    /**
     * Doze states as passed to setDozeState and stored in mDozeState. Decisions in this class look
     * only at STATE_IDLE, which allows entering OPSM, and at STATE_IDLE_MAINTENANCE, the one
     * non-idle state that does not trigger leaving it. STATE_QUICK_DOZE_DELAY has no label in
     * convertToString.
     */
    @VisibleForTesting
    static final int STATE_ACTIVE = 0;
    @VisibleForTesting
    static final int STATE_INACTIVE = 1;
    @VisibleForTesting
    static final int STATE_IDLE_PENDING = 2;
    @VisibleForTesting
    static final int STATE_SENSING = 3;
    @VisibleForTesting
    static final int STATE_LOCATING = 4;
    @VisibleForTesting
    static final int STATE_IDLE = 5;
    @VisibleForTesting
    static final int STATE_IDLE_MAINTENANCE = 6;
    @VisibleForTesting
    static final int STATE_QUICK_DOZE_DELAY = 7;
    /**
     * These use the same numbers as MSG_ENTER_OPSM and MSG_LEAVE_OPSM, so convertToString prints
     * mSleepState as STATE_SLEEP or STATE_AWAKE. They don't overlap the doze states 0 to 7.
     */
    public static final int STATE_SLEEP = 5566;
    public static final int STATE_AWAKE = 7788;

    private static final int BLE_SCAN_UNAVAILABLE = 0;
    private static final int BLE_SCAN_AVAILABLE = 1;

    /**
     * Event name and keys of the records sent through preserveOsData: "oc" carries the OPSM
     * setting, "os" is 1 on entry and 0 on exit, "oa" carries an abort reason, and "sl" is 1 or 0
     * as the sleep window starts or ends.
     */
    private static final String MDM_APPID = "YOUR_MDM_APP_ID";
    private static final String MDM_EVENT = "usersleep";
    private static final String MDM_OPSM_CONFIG = "oc";
    private static final String MDM_OPSM_STATE = "os";
    private static final String MDM_OPSM_ACTIVE = "1";
    private static final String MDM_OPSM_INACTIVE = "0";
    private static final String MDM_OPSM_ABORT = "oa";
    private static final String MDM_OPSM_SLEEP = "sl";

    /**
     * Abort reasons reported under "oa" by enterOPSMIfAppropriated, which writes them as the
     * matching literals 1 to 7. A value of 0 means no reason and lets entry proceed.
     */
    private static final int ABORT_REASON_UNKNOWN = 0;
    private static final int ABORT_REASON_AWAKE = 1;
    private static final int ABORT_REASON_AUDIO_PLAY = 2;
    private static final int ABORT_REASON_NOT_IDLE = 3;
    private static final int ABORT_REASON_CHARGING = 4;
    private static final int ABORT_REASON_IS_ACTIVE = 5;
    private static final int ABORT_REASON_SCREEN_TIMEOUT = 6;
    private static final int ABORT_REASON_SCREEN_ON = 7;

    private static final int ONE_SECOND = 1000;
    private static final int ONE_MINUTE = 60000;
    private static final int ONE_HOUR = 3600000;
    private static final int ONE_DAY = 86400000;

    /**
     * Defaults for the static tunables. 18000000 ms is 5 hours and 54000000 ms is 15 hours: a
     * screen-off span must fall strictly between them to be recorded. 3600000 ms is the one-hour
     * minimum gap between record writes. TIMEOUT_AFTER_SCREEN_OFF is 75 minutes and
     * TIMEOUT_BEFORE_USER_AWAKE is 30 minutes. The constructor and parseUserSleep write the same
     * numbers as literals.
     */
    private static final int MAX_IDLE_ITEMS = 60;
    private static final int MIN_IDLE_LENGTH = 18000000;
    private static final int MAX_IDLE_LENGTH = 54000000;
    private static final int MIN_RECORD_TIME = 3600000;
    private static final int NUM_CLUSTER = 2;
    private static final int MIN_IDLE_ITEMS = 2;
    private static final int RANDOM_SEED = 100;
    private static final int TOLERANCE = 1;
    private static final double THRESHOLD_COEFFICIENT_OF_VARIATION = 0.4;
    private static final int TIMEOUT_AFTER_SCREEN_OFF = 4500000;
    private static final int TIMEOUT_BEFORE_USER_AWAKE = 1800000;

    /**
     * One firewall target: the package, its uid resolved at init, and whether this service itself
     * applied its rule, so that relief only undoes rules this service set.
     */
    public class FirewallInfo {
        public String mPkg;
        public int mUid;
        public boolean mIsApplyFirewallRule = false;
        public FirewallInfo(String pkg, int uid) {
            mPkg = pkg;
            mUid = uid;
        }

        @Override
        public String toString() {
            return "# {" + mPkg + ", " + mUid + ", " + mIsApplyFirewallRule + "} ";
        }
    }

    /**
     * NA is only the initial value; enableRestriction sets ENABLE or DISABLE and never returns to
     * NA.
     */
    public enum PkgRestrictType {
        NA,
        ENABLE,
        DISABLE
    }

    /**
     * DEBUG comes from the shell restrict verb and makes ENABLE pick FULLY without looking at the
     * reachable timestamp; NORMAL lets isPartialRestrict choose.
     */
    public enum PurposeType {
        NORMAL,
        DEBUG
    }

    /**
     * Starts true and is replaced by the dailyproto config, where a missing "enabled" key means
     * false. The value is mirrored to the daily_batt_proto setting.
     */
    private boolean mDailyProtoReportEnabled = true;
    private int mOPSMEnabled;
    /**
     * Set from the usersleep config, default true. While it is false, screen events are not
     * forwarded, k-means and idle recording and restoring are skipped, and
     * scheduleNextAlarmIfNeededLocked returns without touching the sleep alarm.
     */
    private boolean mUserSleep = true;
    /**
     * True from the end of a successful enterOPSMIfAppropriated until leaveOPSM. leaveOPSM returns
     * at once while it is false, and the sleep alarm posts MSG_LEAVE_OPSM only while it is true.
     */
    private boolean mOPSMActive;
    /**
     * Makes applyEarlyRestriction and releaseEarlyRestriction each act at most once per cycle.
     */
    private boolean mEarlyRestrictionEnabled;
    /**
     * Updated from ACTION_BATTERY_CHANGED. Charging blocks OPSM entry and makes the
     * early-restriction alarm skip its cycle.
     */
    private boolean mIsCharging;

    /**
     * mSensorRestrict comes from the usersleep config or the shell, and OPSM restricts sensors
     * only while it is true. mSensorEnabled is false after enterOPSMIfAppropriated has restricted
     * them, which lets parseUserSleep release them if the restriction is turned off mid-sleep.
     * mBluetoothRestrict decides whether OPSM turns Bluetooth and BLE scanning off.
     */
    private boolean mSensorRestrict = false;
    private boolean mSensorEnabled = true;
    private boolean mBluetoothRestrict = true;

    /**
     * Radio states captured at OPSM entry. restrictNetwork and restoreNetwork act on these saved
     * flags rather than on the live state, so a user change to Wi-Fi or data made between entry
     * and exit is not what gets restored.
     */
    private boolean mSavedWifiState;
    private boolean mSavedWifiScanState;
    private boolean mSavedBluetoothState;
    private int mSavedBleScanAlwaysAvailable;
    private boolean mSavedDataState;
    private String[] mSavedTetheredIfaces;
    /**
     * Interface-name regexes loaded in bootCompleted(). ifaceNameToType matches a tethered
     * interface name against them to find its tethering type.
     */
    private String[] tetherableUsbRegexs;
    private String[] tetherableWifiRegexs;
    private String[] tetherableBluetoothRegexs;

    /**
     * Mirrors doze_mode_policy == 1; it is read in MSG_INIT and again on each change of that
     * setting.
     */
    private static boolean mAggressive = false;

    /**
     * Shell switch. When it is false, resolveConfigFromJSON still handles a null list but ignores
     * any real one.
     */
    private static boolean mOnlineConfigEnabled = true;

    /**
     * Set once by shutdown() and never cleared, so idle records are neither written nor restored
     * after shutdown has started.
     */
    private static boolean mShuttingDown = false;

    /**
     * Current sleep state. It stays MSG_LEAVE_OPSM until getSleepState first places the device
     * inside a learned window.
     */
    private static int mSleepState = MSG_LEAVE_OPSM;

    /**
     * MCC and MNC of the first subscription, -1 until onSubscriptionsChanged sees one. The region
     * checks compare only the MCC.
     */
    private static int mFirstMcc = -1;
    private static int mFirstMnc = -1;

    /**
     * Static tunables read by the idle tracking and by KMeans. The constructor sets them,
     * parseUserSleep replaces them, and so does the IDLE_STATS_CONFIG broadcast while logging is
     * on.
     */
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
     * Number of OPSM entries. It is restored from optimal_power_save_mode_activation at boot and
     * written back after each entry.
     */
    private static int mActivationCount;

    /**
     * In ms: the minimum screen-off time before OPSM may start, and the margin before the
     * predicted wake-up at which the sleep window ends. parseOPSM resets both to these defaults
     * when their keys are missing.
     */
    private static int mTimeOutAfterScreenOff = 4500000;
    private static int mTimeOutBeforeUserAwake = 1800000;

    private Context mContext;
    private IdleStats mIdleStats;
    private KMeans mKMeans;
    private MyHandler mHandler;
    private SubscriptionManager mSubscriptionManager = null;
    /**
     * Start of the current screen-off span, null while the screen is on. Only the first off report
     * of a span sets it, so repeated off reports keep the original start.
     */
    private LocalDateTime mScreenOffStart;
    private LocalDateTime mScreenOffStartDateTime;

    /**
     * One shared no-op callback for every startTethering call.
     */
    private OnStartTetheringCallback mStartTetheringCallback;
    private long mBootCompletedElapsedTime;

    /**
     * On beta or alpha builds, parseOPSM lets "beta_enabled" override "enabled".
     */
    public static final boolean BETA_OR_ALPHA_ROM = (SystemProperties.getInt(
            "ro.build.beta", 0) == 1) || (SystemProperties.getInt(
            "ro.build.alpha", 0) == 1);

    /**
     * notifyScreenStateInternal tests the state against the literal 0; any other value is handled
     * as screen on.
     */
    public static final int SCREEN_OFF = 0;
    public static final int SCREEN_ON = 1;

    /**
     * Same numbers as the defaults parseBadProcess reads: 120000 ms and a count of 20.
     */
    public static final long BAD_PROCESS_TIMEOUT = 2 * 60 * 1000;
    public static final int BAD_PROCESS_COUNT = 20;
    /**
     * Created in init() only when their features are present, so they are null otherwise. The
     * shell verbs that use the overheat and charging helpers are gated by the same feature checks.
     */
    OverHeatingDiagnosis mOverHeatingDiagnosis;
    OnePlusSensorManager mOnePlusSensorManager;
    OnePlusChargingGuarder mOnePlusChargingGuarder;

    /**
     * Extra map sent with every preserveOsData call except the sleep-alarm one, which builds its
     * own.
     */
    HashMap<String, String> mMdmExtraData = new HashMap<>();

    /**
     * Idle whitelist state. mOemDeviceIdleWhitelist is the current package set.
     * mAddedDeviceIdleWhitelist and mRemovedDeviceIdleWhitelist hold the packages a config added
     * to or dropped from the previous set, and applyIdleWhitelistForSmart pushes them to the
     * device idle service. mDeepCleanWhitelist holds the latest deep-clean list.
     */
    private Set<String> mOemDeviceIdleWhitelist;
    private Set<String> mAddedDeviceIdleWhitelist;
    private Set<String> mRemovedDeviceIdleWhitelist;
    private List<String> mDeepCleanWhitelist;
    /**
     * Package-to-app-id map, sparse id set and sorted id array, all derived from
     * mOemDeviceIdleWhitelist by updateOemDeviceIdleWhitelistMap. The array starts empty, so
     * getOemDeviceIdleWhitelist never returns null.
     */
    private final ArrayMap<String, Integer> mOemDeviceIdleWhitelistApps = new ArrayMap<>();
    private final SparseBooleanArray mOemDeviceIdleWhitelistAppIds = new SparseBooleanArray();
    private int[] mOemDeviceIdleWhitelistAppIdArray = new int[0];

    /**
     * Client-side lookup of the "powercontrol" binder registered by publish(). When the service is
     * not registered yet it logs and yields null, since asInterface returns null for a null
     * binder.
     */
    private static final Singleton<IOpPowerController> CREATOR = new Singleton<IOpPowerController>() {
        @Override
        protected IOpPowerController create() {
            IOpPowerController ret = null;
            IBinder b = ServiceManager.getService("powercontrol");
            if (b == null) {
                Slog.e(LOG_TAG, "can't get service binder: OpPowerController");
            }
            ret = IOpPowerController.Stub.asInterface(b);
            if (ret == null) {
                Slog.e(LOG_TAG, "can't get service interface: OpPowerController");
            }
            return ret;
        }
    };

    /**
     * Elapsed-realtime deadline of a temporary network window opened by
     * acquireNetworkTempInternal; 0 means none is pending.
     */
    private long mNextAlarmFromOPSM;
    /**
     * Sleep start and end forced from the shell. While set, they replace the learned values in
     * getSleepState, getNextSleepStart, getNextSleepEnd and the alarm scheduling, until "usersleep
     * reset" clears them.
     */
    private LocalDateTime mSleepStartOverridden;
    private LocalDateTime mSleepEndOverridden;
    /**
     * Times of the last OPSM entry and exit, used only for dump output.
     */
    private LocalDateTime mLastEnterOpsmTime;
    private LocalDateTime mLastExitOpsmTime;
    /**
     * Ends a temporary network window. It clears the deadline and cuts the network again only if
     * OPSM is still active, since a leaveOPSM in between has already restored it.
     */
    private final AlarmManager.OnAlarmListener mRestrictAlarmListener =
            new AlarmManager.OnAlarmListener() {
                public void onAlarm() {
                    synchronized (mLock) {
                        mNextAlarmFromOPSM = 0;
                        if (mOPSMActive) {
                            restrictNetwork();
                        }
                    }
                }
            };

    /**
     * Last doze state passed to setDozeState; it starts as active.
     */
    private int mDozeState = STATE_ACTIVE;
    /**
     * Fires 30 minutes before the next sleep start, as scheduled by MSG_SETUP_ALARMS. Charging or
     * audible playback at that moment skips the restriction for this cycle.
     */
    private final AlarmManager.OnAlarmListener mEarlyRestrictionAlarmListener =
            new AlarmManager.OnAlarmListener() {
                public void onAlarm() {
                    synchronized (mLock) {
                        if (mIsCharging || isMusicPlaying()) {
                            return;
                        }
                        applyEarlyRestriction();
                    }
                }
            };

    private static final String LATEST_DAILY_PROTO_FILE =
            "/data/system/latest_daily_proto.bin";

    /**
     * Always logs; prints to pw only when one is given, as it is from the latestdaily config shell
     * verb.
     */
    private void dumpDailyProtoConfig(String prefix, PrintWriter pw) {
        Slog.d(LOG_TAG, prefix + "mDailyProtoReportEnabled: " + mDailyProtoReportEnabled);
        if (pw != null) {
            pw.println(prefix + "mDailyProtoReportEnabled: " + mDailyProtoReportEnabled);
        }
    }

    /**
     * Fires at each sleep window boundary and runs on mHandler, because the alarm is set with that
     * handler. It recomputes the state rather than assuming which boundary passed, and broadcasts
     * SLEEP_CHANGED to all users. It posts entry only when OPSM is enabled and the device is in
     * deep idle, and posts exit only while OPSM is active. Finally it arms the next boundary, so
     * the alarms form a chain.
     */
    private final AlarmManager.OnAlarmListener mSleepStateChangeAlarmListener =
            new AlarmManager.OnAlarmListener() {
                @Override
                public void onAlarm() {
                    synchronized (mLock) {
                        mSleepState = getSleepState(LocalDateTime.now());
                        OPLogger.Slog.d(LOG_TAG,
                                "Alarm triggered, mSleepState: " + mSleepState);
                        Intent intent = new Intent("net.oneplus.powercontroller.intent.SLEEP_CHANGED");
                        intent.putExtra("state", mSleepState);
                        mContext.sendBroadcastAsUser(intent, UserHandle.ALL);

                        // eventData gets "sl" set to 1 or 0 for the new state; the record is sent
                        // with a freshly built extra map.
                        HashMap<String, String> eventData = new HashMap<String, String>();
                        if (mSleepState == MSG_ENTER_OPSM) {
                            eventData.put(MDM_OPSM_SLEEP, MDM_OPSM_ACTIVE);
                            if (mOPSMEnabled > 0 &&
                                    mDozeState == STATE_IDLE) {
                                mHandler.obtainMessage(MSG_ENTER_OPSM).sendToTarget();
                            }
                        } else if (mSleepState == MSG_LEAVE_OPSM) {
                            eventData.put(MDM_OPSM_SLEEP, MDM_OPSM_INACTIVE);
                            if (mOPSMEnabled > 0 && mOPSMActive) {
                                mHandler.obtainMessage(MSG_LEAVE_OPSM).sendToTarget();
                            }
                        }

                        HashMap<String, String> extraData = new HashMap<String, String>();
                        extraData.put("appid", MDM_APPID);
                        if (mOpDeviceManagerInjector != null) {
                            mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, eventData, extraData);
                        }
                        scheduleNextAlarmIfNeededLocked();
                    }
                }
            };

    /**
     * Leaves mContext and the tunables unset; only the Context constructor prepares the service
     * for init().
     */
    public OpPowerControllerService() {
        if (mDebugOneplus) Slog.d(LOG_TAG, "construct called");
    }

    /**
     * The tunables assigned below are static, so constructing another instance resets them for all
     * instances. init() must run before the screen, doze and config paths, which use the handler
     * it creates.
     */
    public OpPowerControllerService(Context context) {
        mContext = context;

        // Default values of sleep parameters
        mMaxIdleItems = 60;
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
                        com.ixlalor.internal.R.array.config_oem_default_whitelist_except_idle)));

        // This copies the OEM set, so an add or remove through either field is not seen through
        // the other.
        mAddedDeviceIdleWhitelist = new HashSet<>(mOemDeviceIdleWhitelist);
        mRemovedDeviceIdleWhitelist = new HashSet<>();

        Slog.d("OpPowerControllerService", "CODE_VERSION: 1.1");
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "publish context = " + context);
            Slog.d("OpPowerControllerService", "mOemDeviceIdleWhitelist = " + Arrays.toString(mOemDeviceIdleWhitelist.toArray()));
        }
    }

    /**
     * Receives config lists from the ConfigObserver registered in init() and parses them with the
     * same code as the MSG_GRAB_CONFIG fetch.
     */
    private class ConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configList) {
            resolveConfigFromJSON(configList);
        }
    }

    /**
     * Wires the service up. The handler on BackgroundThread's looper is created first because the
     * config observer, the content observer and the MSG_INIT message all depend on it. The
     * subscription manager is assigned before MSG_INIT is posted, since that handler case reads
     * it; the other managers are fetched afterwards.
     */
    public void init() {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());

        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mLocalPowerManager = LocalServices.getService(PowerManagerInternal.class);

        // register some configuration from DB provider
        mConfigObserver = new ConfigObserver(mContext, mHandler, new ConfigUpdater(), "PowerControl");
        mConfigObserver.register();

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();

        // Feature checks here decide which optional helpers exist. Later code that reaches the
        // overheat helper repeats the feature check, while the charging guarder is null-checked
        // where it is used.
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
        if (isTmoProj) {
            mBluetoothRestrict = false;
        } else {
            mBluetoothRestrict = true;
        }

        // KMeans sizes its cluster and center arrays from mNumCluster when it is constructed, so
        // the count in effect here, 2 by default, fixes their length for the life of the service.
        mIdleStats = new IdleStats();
        mKMeans = new KMeans();

        mStartTetheringCallback = new OnStartTetheringCallback();

        // refer to onChange() for related actions.
        mResolver = mContext.getContentResolver();
        // Runs on mHandler. A doze_mode_policy change refreshes mAggressive. An OPSM setting
        // change refreshes mOPSMEnabled, defaulting to -1 when the setting is unset, and reports
        // the new value under "oc".
        mContentObserver = new ContentObserver(mHandler) {

            public void onChange(boolean selfChange, Uri uri) {
                Slog.d("OpPowerControllerService", "onChange: " + uri);
                if (Settings.System.getUriFor("doze_mode_policy").equals(uri)) {
                    mAggressive = (Settings.System.getInt(mResolver, "doze_mode_policy", 0) == 1);
                } else if (Settings.System.getUriFor("optimal_power_save_mode_enabled").equals(uri)) {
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

        // doze_mode_policy is always observed, but the OPSM setting only with feature 69; without
        // that feature, mOPSMEnabled changes only at MSG_INIT.
        mResolver.registerContentObserver(Settings.System.getUriFor("doze_mode_policy"), false, mContentObserver);

        if (OpFeatures.isSupport(new int[] { 69 })) {
            mResolver.registerContentObserver(Settings.System.getUriFor("optimal_power_save_mode_enabled"), false, mContentObserver);
        }

        if (mDebugOneplus) Slog.d("OpPowerControllerService", "OpPowerControllerService is constructed!");

        // Subscription: get MCC and MNC for further use.
        mSubscriptionManager = SubscriptionManager.from(mContext);
        if (mSubscriptionManager != null) {
            mSubscriptionManager.addOnSubscriptionsChangedListener(mSubscriptionChangedListener);
        }
        // MSG_INIT runs later on the background thread and only reads settings and the
        // subscription manager, so the managers fetched below need not be ready for it.
        mHandler.obtainMessage(MSG_INIT).sendToTarget();

        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mBatteryManagerInternal = LocalServices.getService(BatteryManagerInternal.class);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = TelephonyManager.from(mContext);
        mAlarmManagerInternal = LocalServices.getService(AlarmManagerInternal.class);
        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creates the silent channel used by the first-activation notification, but only when the
        // OPSM feature is present.
        if (OpFeatures.isSupport(new int[] { 69 })) {
            createNotificationChannel(mNotificationManager);
        }

        // With feature 117 the firewall path gets the network management binder and resolves
        // sPkgFirewallList to uids. If no package resolves now, the firewall step retries later.
        if(OpFeatures.isSupport(new int[] { 117 })){
            IBinder b = ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE);
            mNetworkManagementService = INetworkManagementService.Stub.asInterface(b);
            Slog.d("OpPowerControllerService","init NetworkManagementService");
            mInitFirewallList = initFirewallList();
            Slog.d("OpPowerControllerService","mInitFirewallList: "+mInitFirewallList);
        }
        // Builds the app-id array from the resource list loaded in the constructor, before any
        // online list arrives.
        updateOemDeviceIdleWhitelistMap();
    }

    /**
     * Appends one FirewallInfo per package that resolves and returns true when at least one did.
     * Because it returns false only when it added nothing, the retry in the firewall step never
     * adds duplicates.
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
     * Second stage, run after boot. It looks up the alarm, alignment and power helpers, schedules
     * the logging service, posts an online config fetch, schedules the idle-record restore 5 s
     * later, registers the broadcast receiver, queues the default wakelock entries, and loads the
     * tethering regexes and the activation count. It uses mHandler and mResolver, so init() must
     * have run.
     */
    public void bootCompleted() {
        mOpAlarmManager = (OpAlarmManager) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_manager);
        mOpAlarmAlignment = (OpAlarmAlignment) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_alignment);
        mOpPowerManager = (OpPowerManager) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_power_manager);
        OnePlusLoggingService.schedule(mContext);

        // MSG_ONLINE_CONFIG shares its value with MSG_GRAB_CONFIG, which pulls the current config
        // synchronously on the handler thread.
        mHandler.obtainMessage(MSG_ONLINE_CONFIG).sendToTarget();

        if (OpFeatures.isSupport(new int[] { 222 })){
            Slog.d("OpPowerControllerService", "OP_FEATURE_DAILY_PROTO_REPORTING enabled");
        } else {
            Slog.d("OpPowerControllerService", "OP_FEATURE_DAILY_PROTO_REPORTING disabled");
        }
        dumpDailyProtoConfig("", null);

        Message msg = mHandler.obtainMessage(MSG_RESTORE_IDLE);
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
        // setPriority applies to the whole filter, so with feature 117 every action here, not only
        // the connectivity ones, is received at priority 1000.
        if(OpFeatures.isSupport(new int[] { 117 })){
            if(DEBUG_ONEPLUS) Slog.d("OpPowerControllerService", "OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK enabled, register CONNECTIVITY_CHANGE event");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(ConnectivityManager.INET_CONDITION_ACTION);
            filter.setPriority(1000);
        } else {
            if(DEBUG_ONEPLUS) Slog.d("OpPowerControllerService", "OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK disabled");
        }
        if (mDebugOneplus) {
            filter.addAction("net.oneplus.powercontroller.action.RECORD_IDLE_ITEM");
            filter.addAction("net.oneplus.powercontroller.action.RESTORE_IDLE_ITEM");
            filter.addAction("net.oneplus.powercontroller.action.PROCESS_KMEANS");
            filter.addAction("net.oneplus.powercontroller.action.IDLE_STATS_CONFIG");
        }

        mContext.registerReceiverAsUser(mBroadcastReceiver, UserHandle.ALL, filter, null, null);

        // Default exclusive wakelocks. Without feature 0, three package-and-tag entries go to the
        // exclusive list as message 3; with it, one package-only entry goes to the net-restrict
        // list as message 12. The numbers are the values of MSG_ADD_EXCLUSIVE_WAKELOCK and
        // MSG_ADD_NET_RESTRICT_WAKELOCK.
        ArrayList<String> pkgBlockStrList = new ArrayList<>();
        boolean bIsO2 = false;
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
            // A malformed entry stops the loop; entries already queued stay queued.
            Slog.w("OpPowerControllerService", "Failed to initial an exclusive wakelock : " + e);
        }

        if (OpFeatures.isSupport(new int[] { 133 })) {
            // Starts the overheat helper that init() created under the same feature check.
            mOverHeatingDiagnosis.start();
        }
        mBootCompletedElapsedTime = SystemClock.elapsedRealtime();

        if (mConnectivityManager != null) {
            tetherableUsbRegexs = mConnectivityManager.getTetherableUsbRegexs();
        }
        // When the FST soft-AP property is 1, the Wi-Fi regex list becomes the single FST data
        // interface name, default "bond0", which ifaceNameToType then uses as a regex. Otherwise
        // the connectivity manager's list is used.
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

        // Restoring the count keeps the first-activation notification to the first OPSM entry,
        // even across reboots.
        mActivationCount = Settings.System.getInt(mResolver, "optimal_power_save_mode_activation", 0);
    }

    public void publish() {
        ServiceManager.addService("powercontrol", asBinder());
    }

    /**
     * Stores the MCC and MNC of the given subscription; a null argument leaves the previous
     * values.
     */
    void setMccMncValue(SubscriptionInfo subInfo){
        if (subInfo != null) {
            mFirstMcc = subInfo.getMcc();
            mFirstMnc = subInfo.getMnc();
            Slog.d("OpPowerControllerService", "Update mFirstMcc to " + mFirstMcc);
        }

    }

    /**
     * True only when the first subscription's MCC is 404 or 405; it stays false while the MCC is
     * still -1.
     */
    boolean isIndiaRegionInternal() {
        if (mFirstMcc == 404 || mFirstMcc == 405) return true;
        return false;
    }

    /**
     * The same test, with MCC 460.
     */
    boolean isChinaRegionInternal() {
        if (mFirstMcc == 460) return true;
        return false;
    }

    boolean isAggressiveInternal() {
        if (mAggressive == true) return true;
        return  false;
    }

    boolean isInDeepIdleInternal() {
        if (mDozeState == STATE_IDLE) return true;
        return  false;
    }

    /**
     * True while mSleepState is MSG_ENTER_OPSM, that is, inside the learned sleep window, whether
     * or not OPSM is active; isInDeepSleepInternal reports OPSM itself.
     */
    boolean isInSleepInternal() {
        if (mSleepState == MSG_ENTER_OPSM) return true;
        return  false;
    }

    boolean isInDeepSleepInternal() {
        return mOPSMActive;
    }

    /**
     * Marks shutdown so that idle records stop being written. The caller check repeats the one in
     * shutdown() for direct internal callers.
     */
    void shutdownInternal() {
        if (Binder.getCallingUid() != android.os.Process.SYSTEM_UID) {
            return;
        }
        mShuttingDown = true;
    }

    /**
     * Handles a screen change forwarded by notifyScreenState. Screen off starts a span, posts the
     * early-restriction setup 2 s later and re-arms the OPSM check alarm. Screen on ends the span,
     * undoes early restriction, records the span when its length is plausible for sleep, may start
     * k-means, and then posts MSG_LEAVE_OPSM.
     */
    void notifyScreenStateInternal(int state) {
        if (sHypnusService == null) {
            sHypnusService = (IHypnusService) OneplusContextStub.queryInterface(
                    IOneplusContextStub.EStubType.oneplus_hypnus);
        }

        if (sHypnusService != null) {
            try {
                sHypnusService.hypnusScreenStatus(state);
            } catch (RemoteException e) {
                Slog.d("OpPowerControllerService", "HypnusService: " + e);
            }
        }

        if (state == 0) {
            Slog.d("OpPowerControllerService", "SCREEN is OFF");

            // Only the first off report of a span starts it and schedules the early-restriction
            // setup. Any pending setup is removed first, so at most one is queued.
            if (mScreenOffStart == null) {
                mScreenOffStart = LocalDateTime.now();
                Slog.d("OpPowerControllerService", "mScreenOffStart=" + mScreenOffStart.format(SIMPLE_DATE_FORMAT));

                if (OpFeatures.isSupport(new int[] { 69 })) {
                    if (mOPSMEnabled > 0) {
                        if (mHandler.hasMessages(MSG_EARLY_RESTRICTION)) {
                            mHandler.removeMessages(MSG_EARLY_RESTRICTION);
                        }
                        Message msg = mHandler.obtainMessage(MSG_EARLY_RESTRICTION);
                        mHandler.sendMessageDelayed(msg, 2000);
                    }
                }
            }

            // Runs on every off report, and scheduleAlarmToEnterOPSM replaces the previous alarm,
            // so a second off report pushes the OPSM check out by a full mTimeOutAfterScreenOff
            // again.
            if (OpFeatures.isSupport(new int[] { 69 })) {
                scheduleAlarmToEnterOPSM();
            }

        } else {
            Slog.d("OpPowerControllerService", "SCREEN is ON");

            LocalDateTime screenOffEnd = LocalDateTime.now();
            if (mScreenOffStart != null) {
                // If the 2 s setup message is still queued, removing it is enough because nothing
                // has been applied yet. Otherwise the applied early restriction, or its pending
                // alarm, is released.
                if (OpFeatures.isSupport(new int[] { 69 })) {
                    if (mHandler.hasMessages(MSG_EARLY_RESTRICTION)) {
                        mHandler.removeMessages(MSG_EARLY_RESTRICTION);
                    } else {
                        releaseEarlyRestriction();
                    }
                }

                // Only spans strictly between mMinIdleLength and mMaxIdleLength count as sleep.
                // With the 5 h and 15 h defaults, off at 23:00 and on at 07:00 is 28800000 ms and
                // is recorded, while a 4 h nap or a 16 h span is not.
                long duration = Duration.between(mScreenOffStart, screenOffEnd).toMillis();
                Slog.d("OpPowerControllerService", "screen off duration: " + duration);
                if (duration > mMinIdleLength && duration < mMaxIdleLength) {
                    Slog.d("OpPowerControllerService", "mScreenOffStart: " + mScreenOffStart.format(SIMPLE_DATE_FORMAT));
                    Slog.d("OpPowerControllerService", "screenOffEnd: " + screenOffEnd.format(SIMPLE_DATE_FORMAT));
                    mIdleStats.addIdleItem(mScreenOffStart, screenOffEnd);

                    // Writes are throttled. With no earlier write the gap is Long.MAX_VALUE, so
                    // the first span is always saved; after that, a span is saved only when more
                    // than mMinRecordTime has passed since the last write. K-means is also queued
                    // once at least mMinIdleItems spans exist; both messages run 5 s later on the
                    // handler.
                    long recordDuration = 0;
                    LocalDateTime last = mIdleStats.getLastRecordTime();
                    if (last == null) {
                        recordDuration = Long.MAX_VALUE;
                    } else {
                        recordDuration = Duration.between(last, screenOffEnd).toMillis();

                    }
                    Slog.d("OpPowerControllerService", "record duration: " + recordDuration);
                    if (recordDuration > mMinRecordTime) {
                        if (mIdleStats.getSize() >= mMinIdleItems) {
                            Message msg = mHandler.obtainMessage(MSG_PROCESS_KMEANS);
                            mHandler.sendMessageDelayed(msg, 5000);
                        }
                        Message msg = mHandler.obtainMessage(MSG_RECORD_IDLE);
                        mHandler.sendMessageDelayed(msg, 5000);
                    }
                }
            }

            // Cleared before MSG_LEAVE_OPSM is posted; enterOPSMIfAppropriated treats a null start
            // as screen on.
            mScreenOffStart = null;

            if (OpFeatures.isSupport(new int[] { 69 })) {
                mHandler.obtainMessage(MSG_LEAVE_OPSM).sendToTarget();
            }
        }
    }

    /**
     * Stores the doze state and, when OPSM is enabled, decides entry or exit. Entering deep idle
     * inside the sleep window posts entry only if more than mTimeOutBeforeUserAwake remains before
     * the predicted wake time. Any state other than STATE_IDLE and STATE_IDLE_MAINTENANCE posts
     * exit, so maintenance windows keep OPSM on.
     */
    void setDozeStateInternal(int state) {
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "setDozeState: " + state);
        }

        mDozeState = state;

        if (mOPSMEnabled > 0) {
            if (mDozeState == STATE_IDLE) {
                LocalDateTime awake = mIdleStats.getNextSleepEnd();
                // getNextSleepEnd returns now when nothing is learned, so the remaining time is
                // about 0 and no entry is posted. With a wake time of 07:00 and the 30 min margin,
                // deep idle at 06:45 leaves 15 min, so nothing is posted either.
                if (awake != null) {
                    if (mSleepState == MSG_ENTER_OPSM) {
                        LocalDateTime now = LocalDateTime.now();
                        Duration duration = Duration.between(now, awake);
                        if (duration.toMillis() > mTimeOutBeforeUserAwake) {
                            mHandler.obtainMessage(MSG_ENTER_OPSM).sendToTarget();
                        }
                    }
                }
            } else if (mDozeState != STATE_IDLE_MAINTENANCE) {
                mHandler.obtainMessage(MSG_LEAVE_OPSM).sendToTarget();
            }
        }
    }

    void noteCameraOnInternal(boolean on) {
    }

    /**
     * Arms the OPSM check mTimeOutAfterScreenOff from now in wall-clock time, 75 minutes by
     * default. The PendingIntent uses request code 1 and an equal intent every time, so the cancel
     * removes the earlier alarm and only one check stays pending. When it fires, the receiver
     * posts entry if OPSM is enabled and the device is in deep idle.
     */
    void scheduleAlarmToEnterOPSM() {
        Intent intent = new Intent("net.oneplus.powercontroller.intent.OPSM");
        PendingIntent pending = PendingIntent.getBroadcast(mContext, 1,
                intent, PendingIntent.FLAG_IMMUTABLE);

        if (pending != null) {
            mAlarmManager.cancel(pending);
        }

        long now = System.currentTimeMillis();
        long next = now + mTimeOutAfterScreenOff;

        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
            next, pending);

        if (mDebugSleepState) {
            Date date = new Date(next);
            Slog.d("OpPowerControllerService", "schedule next alarm "
                + " @" + FULL_DATE_FORMAT.format(date) + " for OPSM check");
        }
    }

    /**
     * Arms the sleep alarm for the next boundary. Inside the window it targets the sleep end minus
     * mTimeOutBeforeUserAwake; outside it, the next sleep start. With a learned start of 23:30 and
     * an 8 h duration, the end is 07:30 and the alarm goes off at 07:00. Cancelling first keeps a
     * single alarm, but when mUserSleep is false the method returns before cancelling, so an alarm
     * already armed stays armed.
     */
    void scheduleNextAlarmIfNeededLocked() {
        if (!mUserSleep) {
            return;
        }

        if (mAlarmManager != null) {
            mAlarmManager.cancel(mSleepStateChangeAlarmListener);
        }

        mSleepState = getSleepState(LocalDateTime.now());
        if (mSleepState == MSG_ENTER_OPSM) {
            if (mSleepEndOverridden != null) {
                // The margin is stored in ms and converted to whole seconds here: 1800000 / 1000
                // is 1800 s.
                scheduleNextAlarmIfNeededLocked(
                    mSleepEndOverridden.minusSeconds(mTimeOutBeforeUserAwake/1000));
            } else {
                LocalDateTime sleepEnd = mIdleStats.getNextSleepEnd();
                if (sleepEnd != null) {
                    scheduleNextAlarmIfNeededLocked(sleepEnd.minusSeconds(
                            mTimeOutBeforeUserAwake/1000));
                } else {
                    Slog.w("OpPowerControllerService", "failed to scheudle the alarm for sleep end");
                }
            }
        } else if (mSleepState == MSG_LEAVE_OPSM) {
            if (mSleepStartOverridden != null) {
                scheduleNextAlarmIfNeededLocked(mSleepStartOverridden);
            } else {
                LocalDateTime sleepStart = mIdleStats.getNextSleepStart();
                if (sleepStart != null) {
                    scheduleNextAlarmIfNeededLocked(sleepStart);
                } else {
                    // With no learned start and no override no alarm is set; the chain resumes
                    // when k-means, a restore, a time change or a shell override calls this again.
                    Slog.w("OpPowerControllerService", "failed to scheudle the alarm for sleep start");
                }
            }
        }
    }

    /**
     * Sets an exact wall-clock wake-up alarm at the given local time, converted with the system
     * zone. Passing mHandler makes onAlarm run on the handler thread. The debug label reads END
     * when called from inside the window and START otherwise.
     */
    void scheduleNextAlarmIfNeededLocked(LocalDateTime date) {
        if (mAlarmManager != null) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
                convertLocalDateTimeToUtcMillis(date),
                "PowerController.SleepStateChange",
                mSleepStateChangeAlarmListener, mHandler);
        }

        if (mDebugSleepState) {
            String reason;
            if (mSleepState == MSG_ENTER_OPSM) {
                reason = "END";
            } else {
                reason = "START";
            }

            Slog.d("OpPowerControllerService", "schedule next alarm "
                + " @" + date.format(SIMPLE_DATE_FORMAT) + " for " + reason);
        }
    }

    /**
     * Any caller other than the system uid gets false, the same answer as a non-matching MCC;
     * isIndiaRegionInternal holds the actual test.
     */
    public boolean isIndiaRegion() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }
        return isIndiaRegionInternal();
    }

    public boolean isChinaRegion() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }
        return isChinaRegionInternal();
    }

    public boolean isAggressive() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isAggressiveInternal();
    }

    @Override
    public boolean isInDeepIdle() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isInDeepIdleInternal();
    }

    @Override
    public boolean isInSleep() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isInSleepInternal();
    }

    @Override
    public boolean isInDeepSleep() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isInDeepSleepInternal();
    }

    @Override
    public void shutdown() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        shutdownInternal();
    }

    /**
     * Screen events reach notifyScreenStateInternal only while mUserSleep is true. While the
     * usersleep config disables it, mScreenOffStart is neither set nor cleared.
     */
    @Override
    public void notifyScreenState(int state) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }

        Slog.d("OpPowerControllerService", "SCREEN is OFF");
        if (mUserSleep) {
            notifyScreenStateInternal(state);
        }
    }

    /**
     * Doze changes are forwarded regardless of mUserSleep; setDozeStateInternal acts only when
     * OPSM is enabled.
     */
    @Override
    public void setDozeState(int state) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        setDozeStateInternal(state);
    }

    @Override
    public void noteCameraOn(boolean on) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }

        noteCameraOnInternal(on);
    }

    /**
     * Enters OPSM, unless forced is false and a check fails. It first saves the tethering, Wi-Fi,
     * Wi-Fi scan, data, Bluetooth and BLE scan states. It then stops tethering, cuts the network,
     * switches the battery, alarm and power layers to deep sleep, restricts sensors when
     * configured, and turns NFC and Bluetooth off. leaveOPSM reverses the same list from the saved
     * values. forced is true only from the shell "usersleep opsm on" verb.
     */
    void enterOPSMIfAppropriated(boolean forced) {
        long sleepTimeout = 0;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        NfcAdapter nfcadapter = NfcAdapter.getDefaultAdapter(mContext);
        LocalDateTime now = LocalDateTime.now();
        int abortReason = 0;

        // The checks run in this order and only the first failing one sets abortReason, so a
        // charging device outside the window reports 1, not 4. Once the screen has been off for at
        // least mTimeOutAfterScreenOff, for example 80 minutes against 75, no reason is set and
        // entry goes on.
        if (!forced) {
            // outside the sleep window
            if (mSleepState == MSG_LEAVE_OPSM) {
                abortReason = 1;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of " + convertToString(mSleepState));

            // audio playing
            } else if (isMusicPlaying()) {
                abortReason = 2;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of audio playing");

            // check doze state
            } else if (mDozeState != STATE_IDLE) {
                abortReason = 3;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of " + convertToString(mDozeState));

            // charging
            } else if (mIsCharging) {
                abortReason = 4;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of charging");

            // Entered OPSM already
            } else if (mOPSMActive) {
                abortReason = 5;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because OPSM is already active.");

            // SCREEN OFF Timeout
            } else if (mScreenOffStart != null) {
                if (Duration.between(mScreenOffStart, LocalDateTime.now()).toMillis()
                    < mTimeOutAfterScreenOff) {
                    abortReason = 6;
                    OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of Screen-off Timeout");
                }
            // Screen is ON
            } else if (mScreenOffStart == null) {
                abortReason = 7;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of screen on");
            }

            // An abort is reported under "oa" with its reason code, and nothing else changes.
            if (abortReason > 0) {
                // If abortReason > 0, then abort OPSM.
                HashMap<String, String> eventData = new HashMap<String, String>();
                eventData.put("oa", Integer.toString(abortReason));
                if (mOpDeviceManagerInjector != null) {
                    mOpDeviceManagerInjector.preserveOsData(mContext, "usersleep", eventData, mMdmExtraData);
                }
                return;
            }
        }

        Slog.d("OpPowerControllerService", "Entering OPSM mode");

        mLastEnterOpsmTime = now;

        if (mSleepEndOverridden != null) {
            OPLogger.Slog.d("OpPowerControllerService", "mSleepEndOverridden = " +
                mSleepEndOverridden.format(SIMPLE_DATE_FORMAT));

            LocalDateTime time = mSleepEndOverridden.minusSeconds(mTimeOutAfterScreenOff/1000);
            Duration duration = Duration.between(now, time);
            sleepTimeout = duration.toMillis();
        } else {
            // get next sleep end
            LocalDateTime nextEnd = mIdleStats.getNextSleepEnd();
            if (nextEnd != null) {
                nextEnd = nextEnd.minusSeconds(mTimeOutAfterScreenOff/1000);
            }
            if (nextEnd != null) {
                sleepTimeout = Duration.between(now, nextEnd).toMillis();
            } else {
                sleepTimeout = mIdleStats.getDeepSleepDuration().toMillis();
            }
        }

        // States are saved before anything is changed, so leaveOPSM restores what the user had
        // rather than what OPSM left.
        mSavedTetheredIfaces = mConnectivityManager.getTetheredIfaces();

        mSavedWifiState = mWifiManager.isWifiEnabled();
        mSavedWifiScanState = Settings.Global.getInt(mResolver,
                Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0) == 1;

        mSavedDataState = mTelephonyManager.getDataEnabled();

        if (adapter != null) {
            mSavedBluetoothState = adapter.isEnabled();
            mSavedBleScanAlwaysAvailable = Settings.Global.getInt(mResolver,
                Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
            OPLogger.Slog.d("OpPowerControllerService", "mSavedBluetoothState=" + mSavedBluetoothState
                + ", mSavedBleScanAlwaysAvailable=" + mSavedBleScanAlwaysAvailable);
        }

        OPLogger.Slog.d("OpPowerControllerService", "Tethered interfaces: " + Arrays.toString(mSavedTetheredIfaces));
        // Each tethered interface is mapped to its tethering type by regex and stopped; leaveOPSM
        // restarts the same list.
        for (String iface : mSavedTetheredIfaces) {
            mConnectivityManager.stopTethering(ifaceNameToType(iface));
            OPLogger.Slog.d("OpPowerControllerService", "Disable " + iface + " tethering");
        }

        // restrictNetwork reads the flags saved just above.
        restrictNetwork();

        // leaveOPSM switches these deep-sleep modes back off in the same order.
        BatteryServiceInjector.setDeepSleepMode(true);
        mOpAlarmManager.setDeepSleepMode(true);
        mOpPowerManager.setDeepSleepMode(true);

        // Sensors are restricted only when configured. mSensorEnabled records that, so
        // parseUserSleep can release them if the restriction is dropped while OPSM is active.
        if (mSensorManager != null && mSensorRestrict) {
            OpSensorManager.enterOPSM(mSensorManager);
            mSensorEnabled = false;
        }

        if (nfcadapter != null) {
            mSavedNfcState = nfcadapter.isEnabled();
            if (mSavedNfcState) {
                nfcadapter.disable();
                OPLogger.Slog.d("OpPowerControllerService", "Disable NFC");
            }
        }

        // Bluetooth is touched only while mBluetoothRestrict is on. BLE always-available scanning
        // is turned off only if the setting was 1, and the adapter is disabled only if it was on.
        if (adapter != null && mBluetoothRestrict) {
            if (mSavedBleScanAlwaysAvailable == 1) {
                Settings.Global.putInt(mResolver, Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
                OPLogger.Slog.d("OpPowerControllerService", "Set BLE_SCAN_ALWAYS_AVAILABLE to 0");
            }
            if (mSavedBluetoothState) {
                adapter.disable(false);
                OPLogger.Slog.d("OpPowerControllerService", "Disable bluetooth");
            }
        }

        // Set only after every change has been made; leaveOPSM returns early while it is false.
        mOPSMActive = true;

        // record enter opsm state that used in finding sleep rules.
        HashMap<String, String> applyData = new HashMap<String, String>();
        applyData.put("os", "1");
        if (mOpDeviceManagerInjector != null) {
            mOpDeviceManagerInjector.preserveOsData(mContext, "usersleep", applyData, mMdmExtraData);
        }

        // The first OPSM entry ever, while the count is still 0, posts MSG_FIRST_ACTIVATION, which
        // the handler runs as MSG_NOTIFY_NEXT_DEEP_SLEEP to show the notification. The incremented
        // count is then saved, so later entries don't repeat it.
        if (mActivationCount == 0) {
            mHandler.obtainMessage(MSG_FIRST_ACTIVATION).sendToTarget();
        }
        mActivationCount++;

        Settings.System.putInt(mResolver, "optimal_power_save_mode_activation",
                mActivationCount);
    }

    /**
     * Undoes enterOPSMIfAppropriated from the saved states. The early return while mOPSMActive is
     * false turns the MSG_LEAVE_OPSM posted on screen-on and on most doze changes into a no-op
     * when OPSM is not active.
     */
    void leaveOPSM() {
        if (!mOPSMActive) {
            return;
        }

        Slog.d("OpPowerControllerService", "Leaving OPSM mode");
        mLastExitOpsmTime = LocalDateTime.now();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        NfcAdapter nfcadapter = NfcAdapter.getDefaultAdapter(mContext);

        // Restarts every interface that was tethered at entry, without provisioning UI; failures
        // go to the empty callback.
        for (String iface : mSavedTetheredIfaces) {
            OPLogger.Slog.d("OpPowerControllerService", "Restore " + iface + " tethering");
            mConnectivityManager.startTethering(ifaceNameToType(iface), false, mStartTetheringCallback);
        }

        // Only radios that were on at entry are turned back on.
        restoreNetwork();

        if (nfcadapter != null && mSavedNfcState) {
            nfcadapter.enable();
            OPLogger.Slog.d("OpPowerControllerService", "Enable nfc");
        }

        // Uses the current mBluetoothRestrict, so Bluetooth and BLE scanning are restored only if
        // the restriction is still on at exit.
        if (adapter != null && mBluetoothRestrict) {
            if (mSavedBleScanAlwaysAvailable == 1) {
                Settings.Global.putInt(mResolver, Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 1);
                OPLogger.Slog.d("OpPowerControllerService", "Set BLE_SCAN_ALWAYS_AVAILABLE to 1");
            }

            if (mSavedBluetoothState) {
                adapter.enable();
                OPLogger.Slog.d("OpPowerControllerService", "Enable bluetooth");
            }
        }

        BatteryServiceInjector.setDeepSleepMode(false);
        mOpAlarmManager.setDeepSleepMode(false);
        mOpPowerManager.setDeepSleepMode(false);

        if (mSensorManager != null && mSensorRestrict) {
            OpSensorManager.leaveOPSM(mSensorManager);
            mSensorEnabled = true;
        }

        mOPSMActive = false;

        // record leave opsm state that used in finding sleep rules.
        HashMap<String, String> applyData = new HashMap<String, String>();
        applyData.put("os", "0");
        if (mOpDeviceManagerInjector != null) {
            mOpDeviceManagerInjector.preserveOsData(mContext, "usersleep", applyData, mMdmExtraData);
        }
    }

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

    /**
     * Resolves the package across all users and stores its app id, the uid without the user part,
     * so one entry covers the app for every user. An unknown package throws NameNotFoundException
     * and adds nothing.
     */
    void addPackageToWhitelist(String packageName)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                packageName, PackageManager.MATCH_ANY_USER);
        mDeepSleepWhitelistApps.put(packageName, UserHandle.getAppId(ai.uid));
    }

    /**
     * Returns MSG_ENTER_OPSM when the current time falls inside yesterday's or today's sleep
     * window, and MSG_LEAVE_OPSM otherwise, including when no start has been learned. The window
     * length is the learned duration minus mTimeOutBeforeUserAwake. Dates come from
     * LocalDate.now(); the argument is only null-checked and compared.
     */
    int getSleepState(LocalDateTime now) {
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
                // Worked case: a start of 23:00, a duration of 8 h and the 30 min margin give a 7
                // h 30 min window. At 02:00 yesterday's start is 3 h back, so the state is sleep.
                // At 23:30 yesterday's start is 24 h 30 min back but today's is 30 min back, so
                // the state is also sleep. At 12:00 neither matches.
                Duration sleepDuration = mIdleStats.getDeepSleepDuration()
                        .minusSeconds(mTimeOutBeforeUserAwake / 1000);

                // A start override replaces only today's start, and the duration is taken from the
                // overrides only when both are set.
                if (mSleepStartOverridden != null) {
                    sleepStart = mSleepStartOverridden;
                }
                if (mSleepEndOverridden != null && mSleepStartOverridden != null) {
                    sleepDuration = Duration.between(mSleepStartOverridden,
                            mSleepEndOverridden.minusSeconds(mTimeOutBeforeUserAwake / 1000));
                }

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

    /**
     * Handles idle-mode, time, OPSM check, battery, connectivity and debug broadcasts. Work that
     * touches radios or network state is posted to mHandler rather than done here.
     */
    private final BroadcastReceiver mBroadcastReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Entering light idle disables exclusive wakelocks. Leaving light idle re-enables them
            // only when the device is not in deep idle, which keeps them disabled across the
            // light-to-deep transition.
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
                // Sleep alarms are set as wall-clock millis converted from local time, so a time
                // or zone change re-arms them.
                OPLogger.Slog.d("OpPowerControllerService", "action: " + action);
                synchronized (mLock) {
                    scheduleNextAlarmIfNeededLocked();
                }
            } else if ("net.oneplus.powercontroller.intent.OPSM".equals(action)) {
                synchronized (mLock) {
                    if (mOPSMEnabled > 0 && mDozeState == STATE_IDLE) {
                        mHandler.obtainMessage(MSG_ENTER_OPSM).sendToTarget();
                    }
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing extra gives -1, whose low three bits are all set; -1 & 7 is 7, so the
                // device counts as charging.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // AC, USB or wireless
                mIsCharging = (plugged & 7) != 0;
            } else if (ConnectivityManager.INET_CONDITION_ACTION.equals(action)) {
                mHandler.obtainMessage(MSG_SEND_INET_CONDITION_ACTION).sendToTarget();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mHandler.obtainMessage(MSG_CONNECTIVITY_ACTION).sendToTarget();
            } else if (mDebugOneplus) {
                if ("net.oneplus.powercontroller.action.RECORD_IDLE_ITEM".equals(action)) {
                    mHandler.obtainMessage(MSG_RECORD_IDLE).sendToTarget();
                }
                if ("net.oneplus.powercontroller.action.RESTORE_IDLE_ITEM".equals(action)) {
                    mHandler.obtainMessage(MSG_RESTORE_IDLE).sendToTarget();
                }
                if ("net.oneplus.powercontroller.action.PROCESS_KMEANS".equals(action)) {
                    mHandler.obtainMessage(MSG_PROCESS_KMEANS).sendToTarget();
                }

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

    /**
     * Dispatches each config object by its "program" key. A null list still pushes the current
     * whitelist diff, and a disabled online config ignores the list. The try covers the whole
     * loop, so an exception in one entry skips the entries after it; objects without "program", or
     * with an unknown one, are ignored.
     */
    private void resolveConfigFromJSON(JSONArray configList) {
        if (configList == null) {
            Slog.w("OpPowerControllerService", "[OnlineConfig] configList == null");

            applyIdleWhitelistForSmart();
            return;
        }

        if (!mOnlineConfigEnabled) {
            Slog.w("OpPowerControllerService", "[OnlineConfig] OnlineConfig is turned off!");
            return;
        }

        try {
            for (int i = 0; i < configList.length(); i++) {
                JSONObject config = configList.getJSONObject(i);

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
     * Replaces the wakelock lists from config. The exclusive list is cleared at the first
     * "packageName" item and the net-restrict list at the first "packageNameForNet" item, so a
     * config with no items of a kind keeps that kind's old entries. The clears run immediately
     * while the adds are queued on mHandler, and the flush is queued last, so it runs after every
     * add.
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
                        if (!bCleanUpExclusiveWakeLock) {
                            mOpPowerManager.clearExclusiveWakeLock(false);
                            bCleanUpExclusiveWakeLock = true;
                        }

                        String packageName = item.getString("packageName");

                        // Each tag becomes its own entry; an item with no tagList adds a
                        // package-wide entry with no tag.
                        if (item.has("tagList")) {
                            JSONArray tagList = item.getJSONArray("tagList");

                            for (int k = 0; k < tagList.length(); k++) {
                                String tag = tagList.getString(k);

                                JSONObject jsonExclusiveWakeLock = new JSONObject();
                                jsonExclusiveWakeLock.put("packageName", packageName);
                                jsonExclusiveWakeLock.put("tag", tag);

                                mHandler.obtainMessage(MSG_ADD_EXCLUSIVE_WAKELOCK,
                                        jsonExclusiveWakeLock).sendToTarget();
                            }
                        } else {
                            JSONObject jsonExclusiveWakeLock = new JSONObject();
                            jsonExclusiveWakeLock.put("packageName", packageName);

                            mHandler.obtainMessage(MSG_ADD_EXCLUSIVE_WAKELOCK,
                                    jsonExclusiveWakeLock).sendToTarget();
                        }
                    } else if (item.has("packageNameForNet")) {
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

                                mHandler.obtainMessage(MSG_ADD_NET_RESTRICT_WAKELOCK,
                                        jsonNetRestrictWakeLock).sendToTarget();
                            }
                        } else {
                            JSONObject jsonNetRestrictWakeLock = new JSONObject();
                            jsonNetRestrictWakeLock.put("packageName", packageNameForNet);

                            mHandler.obtainMessage(MSG_ADD_NET_RESTRICT_WAKELOCK,
                                    jsonNetRestrictWakeLock).sendToTarget();
                        }
                    }
                }

                // Send update message in the end
                mHandler.obtainMessage(MSG_FLUSH_EXCLUSIVE_WAKELOCK).sendToTarget();
            }
        } catch (JSONException e) {
            Slog.e("OpPowerControllerService",
                    "[OnlineConfig] resolve config from JSON, error message: " + e);
        }
    }

    /**
     * Applies the usersleep config. Every optInt and optDouble falls back to its default when its
     * key is missing, so a partial config resets the omitted tunables; only bluetooth_restrict
     * keeps its current value when absent. Either sensor flag turns sensor restriction on.
     */
    private void parseUserSleep(JSONObject config) {
        mUserSleep = config.optBoolean("enabled", true);
        boolean sensorRestrict = config.optBoolean("sensor_restrict", false);
        boolean sensorRestrictV2 = config.optBoolean("sensor_restrict_v2", false);
        mSensorRestrict = sensorRestrict || sensorRestrictV2;
        // Turning sensor restriction off while OPSM still holds the sensors releases them at once,
        // rather than waiting for leaveOPSM.
        if (!mSensorRestrict && mSensorManager != null && !mSensorEnabled) {
            OpSensorManager.leaveOPSM(mSensorManager);
        }
        try {
            if (config.has("bluetooth_restrict")) {
                mBluetoothRestrict = config.getBoolean("bluetooth_restrict");
            }
        } catch (JSONException e) {
            /* ignore */
        }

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
        mDailyProtoReportEnabled = config.optBoolean("enabled", false);
        dumpDailyProtoConfig("[OnlineConfig] ", null);
        // Set back to Settings.System DB
        Settings.System.putInt(mContext.getContentResolver(), "daily_batt_proto",
                (mDailyProtoReportEnabled ? 1 : 0));
    }

     /**
      * Probe targets, replaceable through the network_restrict config. makeURL returns null for a
      * malformed URL; sendHttpProbe then fails inside its try, so that probe always counts as
      * failed.
      */
     private URL mHttpPublicGoogleAtChinaUrl = makeURL("http://www.google.com/gen_204");

     private URL mHttpsPublicGoogleAtChinaUrl = makeURL("https://www.google.com/generate_204");

    /**
     * Applies the opsm config. The setting is written only when the config value is a system
     * choice, 2 or -1, and the current setting is also a system choice or unset: -1, 2 or -2. A
     * user-chosen 0 or 1 is therefore never overwritten. Missing timeout keys reset the timeouts
     * to 75 and 30 minutes. A whiteList array adds its packages and pushes the rebuilt app ids to
     * the alarm and power managers.
     */
    private void parseOPSM(JSONObject opsm) {
        Slog.d("OpPowerControllerService", "parseOPSM...");
        if(mDebugOneplus && opsm != null){
            Slog.d("OpPowerControllerService", opsm.toString());
        }
        int configEnable = opsm.optInt("enabled", -1);
        if (BETA_OR_ALPHA_ROM)
            configEnable = opsm.optInt("beta_enabled", configEnable);
        if (configEnable == 2 || configEnable == -1) {
            int opsmStatus = Settings.System.getInt(mResolver, "optimal_power_save_mode_enabled", -2);
            if(opsmStatus == -1||opsmStatus == 2||opsmStatus == -2){
                Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", configEnable);
            }
        }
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
                mDeepSleepWhitelistAppIdArray = buildAppIdArray(
                        null, mDeepSleepWhitelistApps, mDeepSleepWhitelistAppIds);

                // Both managers receive the same array, so the alarm and wakelock sides work from
                // one app-id set.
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

    /**
     * Writes the daemon enable property only when the config value, default 1, differs from the
     * current property, also default 1.
     */
    private void parseHypnus(JSONObject hypnus) {
        Slog.d("OpPowerControllerService", "parseHypnus...");
        int hypnusEnable = hypnus.optInt("enabled", 1);
        int hypnusStatus = SystemProperties.getInt("persist.sys.hypnus.daemon.enable", 1);
        Slog.d("OpPowerControllerService", "curVal: " + hypnusStatus + ", setVal: " + hypnusEnable);
        if (hypnusEnable != hypnusStatus) {
            Slog.d("OpPowerControllerService", "configure Hypnus status to " + hypnusEnable);
            SystemProperties.set("persist.sys.hypnus.daemon.enable", Integer.toString(hypnusEnable));
        }
    }

    /**
     * Only the first object of the "config" array is saved; other elements are ignored.
     */
    private void parseHypnusConf(JSONObject hypnuss) {
        Slog.d("OpPowerControllerService", "parseHypnusConf...");
        try {
            JSONArray hypnusArray = hypnuss.getJSONArray("config");
            JSONObject hypnusJSON = hypnusArray.getJSONObject(0);
            if(mDebugOneplus) Slog.d("OpPowerControllerService", hypnusJSON.toString());
            saveConfToLocal(hypnusJSON.toString());
        } catch (JSONException e) {
            Slog.e("OpPowerControllerService", "[OnlineConfig] parseHypnusConf, error message:" + e.getMessage());
        }
    }

    /**
     * Writes the config as plain text to the input file, runs the encryptor to produce the output
     * file and makes that file world-readable. If the daemon is enabled, it restarts it by setting
     * the enable property to 0 and then 1. The plain file is deleted in every case. The method is
     * synchronized on the instance, both waitFor calls block the calling thread until the tools
     * exit, and their exit codes are only logged.
     */
    private synchronized void saveConfToLocal(String confContent){
        Slog.d("OpPowerControllerService", "saveConfToLocal...");
        if(confContent==null||confContent.length()<=0) return ;

        boolean noError = true;
        FileWriter fw = null;
        BufferedWriter bw = null;
        File dataPath = null;

        try {
            dataPath = new File(onDevice(HYPNUS_CONF_FOLDER));
            // mkdir creates only the last directory level.
            if(!dataPath.exists()) {
                dataPath.mkdir();
            }

            fw = new FileWriter(onDevice(HYPNUS_CONF_IN_FILEPATH));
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
            java.lang.Process p;
            int encryptSuccess = -1;
            try {

                String encryptCmd = onDevice(HORAE_OCRYPT) + " -e " + onDevice(HYPNUS_CONF_IN_FILEPATH) + " "
                        + onDevice(HYPNUS_CONF_OUT_FILEPATH);
                p = Runtime.getRuntime().exec(encryptCmd);
                encryptSuccess = p.waitFor();
                Slog.d("OpPowerControllerService", "encrypt status: " + encryptSuccess);

                String chmodCmd = "chmod a+r " + onDevice(HYPNUS_CONF_OUT_FILEPATH);
                p = Runtime.getRuntime().exec(chmodCmd);
                encryptSuccess = p.waitFor();
                Slog.d("OpPowerControllerService", "chmod status: " + encryptSuccess);

                int hypnusStatus = SystemProperties.getInt("persist.sys.hypnus.daemon.enable", 1);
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

        // The plain-text input is removed whether or not writing and encrypting succeeded.
        File deleteFile = new File(onDevice(HYPNUS_CONF_IN_FILEPATH));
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

    /**
     * Replaces the OEM idle whitelist under mLock and computes the diff against the old set:
     * packages new to the list go to the added set, and packages dropped from it go to the removed
     * set. With old {A, B} and new {B, C}, added is {C} and removed is {A}. A missing package_list
     * clears both diffs, keeps the old set and pushes nothing.
     */
    private void parseDozeWhitelist(JSONObject dozeWhitelist) {
        Slog.d("OpPowerControllerService", "parseDozeWhitelist...");
        JSONArray jsonList;
        jsonList = dozeWhitelist.optJSONArray("package_list");
        Set<String> newFinalWhitelist = new HashSet<String>();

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

                mOemDeviceIdleWhitelist = newFinalWhitelist;

                updateOemDeviceIdleWhitelistMap();

                applyIdleWhitelistForSmart();
            }
        }
    }

    /**
     * A present package_list replaces the deep-clean list under mLock and is handed on; a missing
     * one leaves the old list.
     */
    private void parseDeepCleanWhitelist(JSONObject whitelist) {
        Slog.d("OpPowerControllerService", "parseDeepCleanwhitelist...");
        JSONArray jsonList;
        jsonList = whitelist.optJSONArray("package_list");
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

    /**
     * Each key is optional. The URLs replace the probe targets, restrict_time_gap replaces the 72
     * h gap, and the action list is handed to the app-start control. A JSON error stops at that
     * key, keeping the keys already applied.
     */
    private void parseNetworkRestrict(JSONObject config){
        Slog.d("OpPowerControllerService", "parseNetworkRestrict...");
        try {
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

    /**
     * Runs queued messages one at a time on BackgroundThread's looper. Its constants have the same
     * values as the outer MSG_ constants that callers use, and the names in handleMessage resolve
     * to these.
     */
    private class MyHandler extends Handler {
        MyHandler(Looper l) {
            super(l);
        }

        private static final String TAG = "OpPowerControllerService";

        private static final int MSG_INIT                          = 1;

        private static final int MSG_REGION_CHECK                  = 2;

        private static final int MSG_ADD_EXCLUSIVE_WAKELOCK        = 3;

        private static final int MSG_K_MEANS                       = 4;

        private static final int MSG_RECORD_IDLE_ITEM              = 5;

        private static final int MSG_RESTORE_IDLE_ITEMS            = 6;

        private static final int MSG_GRAB_CONFIG                   = 7;

        private static final int MSG_SETUP_ALARMS                  = 8;

        private static final int MSG_NOTIFY_NEXT_DEEP_SLEEP        = 9;

        private static final int MSG_FLUSH_EXCLUSIVE_WAKELOCK      = 10;

        private static final int MSG_SEND_HTTP_PROBE               = 11;

        private static final int MSG_ADD_NET_RESTRICT_WAKELOCK     = 12;

        private static final int MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS = 13;

        private static final int MSG_CONNECTIVITY_ACTION           = 15;

        private static final int MSG_SEND_INET_CONDITION_ACTION    = 16;

        private static final int MSG_PROBING_OK                    = 17;

        private static final int MSG_PROBING_FAIL                  = 18;

        private static final int MSG_ENTER_OPSM_IF_APPROPRIATED    = 5566;

        private static final int MSG_LEAVE_OPSM                    = 7788;

        @Override
        public void handleMessage(Message msg) {
            if (mDebugOneplus) {
                Slog.d(TAG, "handleMessage(" + msg.what + ")");
            }

            switch (msg.what) {
                // Refreshes the Wi-Fi probing flag, then starts a probe thread with a new stamp. A
                // thread started earlier that finishes later carries an older stamp, and its
                // result is dropped.
                case MSG_SEND_HTTP_PROBE:
                    Slog.v(TAG, "=== MSG_SEND_HTTP_PROBE ===");
                    checkConnectivity(TriggerType.UPDATE_ONLY);
                    long stamp = SystemClock.elapsedRealtime();
                    mLatestThreadTimeStamp = stamp;
                    Slog.v(TAG, "Update mLatestThreadTimeStamp to " + mLatestThreadTimeStamp);
                    MyThread myThread = new MyThread(stamp);
                    myThread.start();
                    break;

                // On a connectivity change: when connected, restriction is lifted at once and a
                // single probe is queued, replacing one still pending. When not connected,
                // restriction is turned on unless a shell override has stopped listening.
                case MSG_CONNECTIVITY_ACTION:
                    Slog.v(TAG, "=== MSG_CONNECTIVITY_ACTION ===");
                    if (mConnectivityManager != null) {
                        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
                        mIsConnected = (info != null && info.isConnected());
                        Slog.v(TAG, "mIsConnected : " + mIsConnected);
                        if (mIsConnected) {
                            if (OpFeatures.isSupport(new int[]{117})) {
                                Slog.v(TAG, "Once connected, should first disable any restriction.");
                                enableRestriction(PkgRestrictType.DISABLE, PurposeType.NORMAL);
                            }
                            Slog.v(TAG, "Try to probe public google domain....");
                            if (mHandler.hasMessages(MSG_SEND_HTTP_PROBE))
                                mHandler.removeMessages(MSG_SEND_HTTP_PROBE);
                            Message httpMsg =
                                    mHandler.obtainMessage(MSG_SEND_HTTP_PROBE);
                            httpMsg.sendToTarget();
                        } else {
                            if (OpFeatures.isSupport(new int[]{117})) {
                                Slog.v(TAG, "Still keep-restrict due to no connection.");
                                if (!mListenToConnEvent) {
                                    Slog.v(TAG, "oops, should skip this change to enable restriction, mIsUnderRestriction="
                                                    + mIsUnderRestriction.toString());
                                    return;
                                }
                                enableRestriction(PkgRestrictType.ENABLE, PurposeType.NORMAL);
                            }
                        }
                    } else {
                        Slog.v(TAG, "mConnectivityManager is null");
                    }
                    break;

                case MSG_SEND_INET_CONDITION_ACTION:
                    Slog.v(TAG, "=== MSG_SEND_INET_CONDITION_ACTION ===");
                    checkConnectivity(TriggerType.RECHECK);
                    break;

                // Probe result from the latest MyThread. mIsNeedToReCheck is set only for a failed
                // probe while the default network had Wi-Fi, so an INET_CONDITION broadcast can
                // retry. Restriction changes only while connected and listening. Success queues
                // the reachable timestamp 3 s later, replacing a pending one, and lifts
                // restriction. Failure turns restriction on, full or partial depending on the age
                // of that timestamp.
                case MSG_PROBING_OK:
                case MSG_PROBING_FAIL: {
                    String threadName = (String) msg.obj;
                    boolean isProbeOk;
                    if (msg.what == MSG_PROBING_OK) {
                        isProbeOk = true;
                        Slog.v(TAG, "=== MSG_PROBING_OK === from " + threadName);
                    } else {
                        isProbeOk = false;
                        Slog.v(TAG, "=== MSG_PROBING_FAIL === from " + threadName);
                    }

                    if (!isProbeOk && mIsWifiProbing) {
                        mIsNeedToReCheck = true;
                    } else {
                        mIsNeedToReCheck = false;
                    }
                    Slog.d(TAG, "Update mIsNeedToReCheck to " + mIsNeedToReCheck);

                    if (!OpFeatures.isSupport(new int[]{117})) {
                        return;
                    }
                    if (mIsConnected) {
                        if (isProbeOk) {
                            Slog.v(TAG, "Probe OK, disable restriction");
                            if (!mListenToConnEvent) {
                                Slog.v(TAG, "oops, should skip this change to disable restriction, mIsUnderRestriction="
                                                + mIsUnderRestriction.toString());
                                return;
                            }
                            mHandler.removeMessages(MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS);
                            Message lastMsg = mHandler.obtainMessage(MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS);
                            mHandler.sendMessageDelayed(lastMsg, 3000);

                            enableRestriction(PkgRestrictType.DISABLE, PurposeType.NORMAL);
                        } else {
                            Slog.v(TAG, "Probe Failed, enable restriction if needed");
                            if (!mListenToConnEvent) {
                                Slog.v(TAG, "oops, should skip this change to enable restriction, mIsUnderRestriction="
                                                + mIsUnderRestriction.toString());
                                return;
                            }
                            enableRestriction(PkgRestrictType.ENABLE, PurposeType.NORMAL);
                        }
                    }
                    break;
                }

                // Posts the notification with a fixed tag and id, so a repeat replaces the earlier
                // one.
                case MSG_NOTIFY_NEXT_DEEP_SLEEP:
                    Notification nw = createNotification();
                    if (nw != null) {
                        mNotificationManager.notifyAsUser("powercontrol", 5408887, nw, UserHandle.ALL);
                    }
                    break;

                case MSG_FLUSH_EXCLUSIVE_WAKELOCK:
                    if (mDebugOneplus) {
                        Slog.d(TAG, "MSG_FLUSH_EXCLUSIVE_WAKELOCK");
                    }
                    OpPowerManagerInjector.flushExclusiveWakeLock();
                    break;

                // It is a first boot for this version when persist.sys.op_power_version is not
                // "1.1". The fields are read before seeding, so the seeded values reach
                // mAggressive and mOPSMEnabled through the content observer. With feature 0 the
                // seeds are aggressive doze and OPSM enabled by system; without it, default doze
                // and OPSM disabled by system. Writing the property keeps this to one run per
                // version.
                case MSG_INIT:
                    String propVersion = SystemProperties.get("persist.sys.op_power_version", "0");
                    Slog.d(TAG, "propVersion: "+propVersion);
                    boolean isFirstBoot = !"1.1".equals(propVersion);
                    mAggressive = Settings.System.getInt(mContext.getContentResolver(), "doze_mode_policy", 0) == 1;
                    mOPSMEnabled = Settings.System.getInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", -2);
                    Slog.d(TAG, "isFirstBoot: "+isFirstBoot);

                    if (isFirstBoot) {
                        if (OpFeatures.isSupport(new int[]{0})) {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 1);
                            Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", 2);
                        } else {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 0);
                            Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", -1);
                        }
                        SystemProperties.set("persist.sys.op_power_version", "1.1");
                    }

                    if (mDebugOneplus) {
                        Slog.d(TAG, "INITIALIZE_STATE: mAggressive = " + mAggressive
                                + ", mOPSMEnabled = " + convertOPSMEnabledToString(mOPSMEnabled)
                                + ", mUserSleep = " + mUserSleep);
                    }
                    List<SubscriptionInfo> subInfoList =
                            mSubscriptionManager.getAllSubscriptionInfoList();
                    if (mDebugOneplus) {
                        Slog.d(TAG, "subInfoList: " + subInfoList);
                    }
                    mIsDoneInit = true;
                    break;

                // Waits for MSG_INIT, re-posting itself every 5 s. When the first MCC is 404, 405
                // or 460, it turns aggressive doze on and sets OPSM to enabled by system. It then
                // stores "1.1" in doze_mode_policy_1st_sim_confirm, which stops
                // onSubscriptionsChanged from scheduling this check again.
                case MSG_REGION_CHECK:
                    if (!mIsDoneInit) {
                        Slog.d(TAG, "oops, not yet process MSG_INIT event, so re-schedule in 5 sec later.");
                        msg = mHandler.obtainMessage(MSG_REGION_CHECK);
                        mHandler.sendMessageDelayed(msg, 5000);
                        break;
                    }
                    if (mDebugOneplus) {
                        Slog.d(TAG, "isChinaRegionInternal() = " + isChinaRegionInternal() + ", isIndiaRegionInternal() = " + isIndiaRegionInternal());
                    }
                    if (isChinaRegionInternal() || isIndiaRegionInternal()) {
                        Settings.System.putInt(mResolver, "doze_mode_policy", 1);
                        Slog.d(TAG, "put 1 to Settings.System.DOZE_MODE_POLICY");
                        Settings.System.putInt(mResolver, "optimal_power_save_mode_enabled", 2);
                        Slog.d(TAG, "put 2 to Settings.System.OPTIMAL_POWER_SAVE_MODE_ENABLED");
                    }
                    Settings.System.putString(mContext.getContentResolver(), "doze_mode_policy_1st_sim_confirm", "1.1");
                    break;

                // The JSON carries a package and an optional tag; a null tag makes a package-wide
                // entry, and the message code picks the exclusive or the net-restrict list.
                case MSG_ADD_EXCLUSIVE_WAKELOCK:
                case MSG_ADD_NET_RESTRICT_WAKELOCK:
                    String msgName = msg.what == MSG_ADD_NET_RESTRICT_WAKELOCK
                            ? "MSG_ADD_NET_RESTRICT_WAKELOCK" : "MSG_ADD_EXCLUSIVE_WAKELOCK";
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String pkg = jsonObject.getString("packageName");
                        String tag = null;
                        if (jsonObject.has("tag")) {
                            tag = jsonObject.getString("tag");
                        }
                        if (mDebugOneplus) {
                            Slog.d(TAG, msgName + ": " + (JSONObject) msg.obj);
                            Slog.d(TAG, msgName + ": packageName = " + pkg
                                    + ", tag = " + tag);
                        }
                        OpPowerManagerInjector.addExclusiveWakeLock(pkg, tag, msg.what == MSG_ADD_NET_RESTRICT_WAKELOCK);
                    } catch (Exception e) {
                        Slog.e(TAG, msgName + " error " + e);
                    }
                    break;

                // Learns the sleep window. It clusters the idle rows, keeps the largest cluster,
                // breaks ties by the longer center duration, and rejects the result when the start
                // times vary too much. An accepted center becomes the deep-sleep start, as a
                // second of day, and the duration, in seconds; both also go to the charging
                // guarder, and the sleep alarm is re-armed.
                case MSG_K_MEANS:
                    if (!mUserSleep) {
                        break;
                    }
                    if (mIdleStats.getSize() >= mMinIdleItems && mKMeans != null) {
                        mKMeans.processKMeans(mIdleStats.getDataSet(), mIdleStats.getSize(), 2, mNumCluster, mRandomSeed);
                        int largest_size = 0;
                        for (int i = 0; i < mNumCluster; i++) {
                            if (mKMeans.getClusterSize(i) > largest_size) {
                                largest_size = mKMeans.getClusterSize(i);
                            }
                        }
                        long max_period = 0;
                        int max_period_row = 0;
                        for (int i = 0; i < mNumCluster; i++) {
                            if (mKMeans.getClusterSize(i) == largest_size &&
                                    mKMeans.getClusterCenterY(i) > max_period) {
                                max_period = mKMeans.getClusterCenterY(i);
                                max_period_row = i;
                            }
                        }

                        // The coefficient of variation of the start column, population standard
                        // deviation over mean, must not exceed mCoefVar. Starts of 81000, 82800
                        // and 84600 s have mean 82800 and deviation about 1470, a ratio near
                        // 0.018, and pass. Starts of 85800 and 600 s, that is 23:50 and 00:10,
                        // have mean 43200 and deviation 42600, about 0.99, and are rejected.
                        double coef_var_start = mKMeans.getClusterCoefVar(max_period_row, 0);
                        OPLogger.Slog.d(TAG, "coefVarStart=" + String.format("%.3f", coef_var_start) + ", threshold=" + String.format("%.3f", mCoefVar));
                        if (coef_var_start > mCoefVar) {
                            Slog.d(TAG, "The variation of start time is too large, so discard that result of computation.");
                            // This break, like the mUserSleep one above, also skips the
                            // fall-through, so a rejected result records nothing.
                            break;
                        }

                        if (mIdleStats != null) {
                            // Center X is a second of day and center Y a length in seconds; both
                            // are truncated to whole seconds.
                            LocalTime sleep_start = LocalTime.ofSecondOfDay(
                                    mKMeans.getClusterCenterX(max_period_row));
                            Duration sleep_duration = Duration.ofSeconds(
                                    mKMeans.getClusterCenterY(max_period_row));
                            mIdleStats.setDeepSleepStart(sleep_start);
                            mIdleStats.setDeepSleepDuration(sleep_duration);

                            if (mOnePlusChargingGuarder != null) {
                                mOnePlusChargingGuarder.setDeepSleepStart(sleep_start);
                                mOnePlusChargingGuarder.setDeepSleepDuration(
                                        mKMeans.getClusterCenterY(max_period_row));
                            }
                        }

                        scheduleNextAlarmIfNeededLocked();

                        if (mDebugKmeans) {
                            for (int i = 0; i < mNumCluster; i++) {
                                Slog.d(TAG, "Size of Cluster " + i + ": " + mKMeans.getClusterSize(i));
                                Slog.d(TAG, "Center of Cluster " + i + ": " + mKMeans.getClusterCenterX(i) + ", " + mKMeans.getClusterCenterY(i));
                            }
                            Slog.d(TAG, ">>> Choose Cluster " + max_period_row);
                        }
                    }
                    // falls through to record an idle item

                case MSG_RECORD_IDLE_ITEM:
                    // Serialized on the file object so that a write and a restore never
                    // interleave.
                    if (!mUserSleep || mShuttingDown) {
                        break;
                    }
                    synchronized (mIdleStats.mFile) {
                        mIdleStats.recordIdleItemLocked();
                    }
                    break;

                // After the file is read, the sleep state is recomputed and, with the OPSM
                // feature, the sleep alarm is re-armed under mLock.
                case MSG_RESTORE_IDLE_ITEMS:
                    if (!mUserSleep || mShuttingDown) {
                        break;
                    }
                    synchronized (mIdleStats.mFile) {
                        mIdleStats.restoreIdleItemsLocked();
                    }
                    synchronized (mLock) {
                        mSleepState = getSleepState(LocalDateTime.now());
                        if (OpFeatures.isSupport(new int[]{69})) {
                            scheduleNextAlarmIfNeededLocked();
                        }
                    }
                    break;

                // Reached as MSG_EARLY_RESTRICTION, 2 s after screen-off. It replaces any earlier
                // early-restriction alarm with one set 30 minutes before the next sleep start:
                // with a start of 23:00 the alarm is at 22:30, and after 23:00 the next start is
                // tomorrow's. An override start in the past gives a past alarm time, which the
                // alarm manager fires right away.
                case MSG_SETUP_ALARMS:
                    mAlarmManager.cancel(mEarlyRestrictionAlarmListener);
                    LocalDateTime start_dt = mIdleStats.getNextSleepStart();

                    if (start_dt != null) {
                        LocalDateTime alarm_dt = start_dt.minusMinutes(30);

                        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, // always triggers even the device is asleep
                                convertLocalDateTimeToUtcMillis(alarm_dt),
                                "PowerController.EarlyRestriction",
                                mEarlyRestrictionAlarmListener,
                                mHandler);

                    } else {
                        OPLogger.Slog.d(TAG, "No sleep start time, so pass the early restriction!");
                    }

                    break;

                case MSG_ENTER_OPSM_IF_APPROPRIATED:
                    enterOPSMIfAppropriated(false);
                    break;

                // Cancels a pending early-restriction alarm before leaving OPSM; an early
                // restriction that has already been applied is released by the screen-on path.
                case MSG_LEAVE_OPSM:
                    mAlarmManager.cancel(mEarlyRestrictionAlarmListener);
                    leaveOPSM();
                    break;

                // Pulls the whole config synchronously on this thread; resolveConfigFromJSON
                // handles a null result.
                case MSG_GRAB_CONFIG:
                    ConfigGrabber grabber = new ConfigGrabber(mContext, "PowerControl");
                    resolveConfigFromJSON(grabber.grabConfig());
                    break;

                // Stores wall-clock ms, which isPartialRestrict compares against
                // currentTimeMillis.
                case MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS:
                    Settings.System.putLong(mContext.getContentResolver(),
                            "latest_public_domain_reachable",
                            System.currentTimeMillis());
                    break;

                default:
                    break;
            }
        }
    }

    private enum TriggerType {
        RECHECK,
        UPDATE_ONLY
    }

    /**
     * Collects the transports of the default networks, and separately those that have the
     * validated capability. UPDATE_ONLY only records whether Wi-Fi is among them for the coming
     * probe; RECHECK queues a new probe only when the previous one failed on Wi-Fi.
     */
    private void checkConnectivity(TriggerType type) {
        BitSet mValidatedTransports = new BitSet();
        BitSet mConnectedTransports = new BitSet();
        for (NetworkCapabilities nc : mConnectivityManager
                .getDefaultNetworkCapabilitiesForUser(UserHandle.myUserId())) {
            for (int transportType : nc.getTransportTypes()) {
                mConnectedTransports.set(transportType);
                if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    mValidatedTransports.set(transportType);
                }
            }
        }
        Slog.v("OpPowerControllerService", "[" + type + "] updateConnectivity: "
                + mConnectedTransports + " "
                + mValidatedTransports + " Re: "
                + mIsNeedToReCheck);
        if (type == TriggerType.UPDATE_ONLY) {
            if (mConnectedTransports.get(NetworkCapabilities.TRANSPORT_WIFI)) {
                mIsWifiProbing = true;
            } else {
                mIsWifiProbing = false;
            }
            Slog.v("OpPowerControllerService", "update mIsWifiProbing to " + mIsWifiProbing);
        } else if (type == TriggerType.RECHECK && mIsNeedToReCheck) {
            Slog.v("OpPowerControllerService", "Try to probe public google domain again");
            mHandler.obtainMessage(MSG_SEND_HTTP_PROBE).sendToTarget();
        }
    }

    /**
     * Acts only when no region check is queued, the first-SIM confirmation is not yet "1.1", and
     * at least one subscription exists. It then takes the first subscription's MCC and MNC and,
     * for a positive MCC, queues the region check 5 s later. Once MSG_REGION_CHECK has stored the
     * confirmation, later changes only log.
     */
    private SubscriptionManager.OnSubscriptionsChangedListener mSubscriptionChangedListener =
            new SubscriptionManager.OnSubscriptionsChangedListener() {
        @Override
        public void onSubscriptionsChanged() {
            if (mDebugOneplus) Slog.d("OpPowerControllerService", "subscription changed");
            List<SubscriptionInfo> subInfoList = mSubscriptionManager.getAllSubscriptionInfoList();
            if (!mHandler.hasMessages(MSG_UPDATE_POLICY)
                    && !"1.1".equals(Settings.System.getString(mResolver,
                            "doze_mode_policy_1st_sim_confirm"))
                    && !subInfoList.isEmpty()) {
                SubscriptionInfo subinfo = subInfoList.get(0);
                Slog.d("OpPowerControllerService", "SubscriptionId = " + subinfo.getSubscriptionId());
                setMccMncValue(subInfoList.get(0));
                if (mFirstMcc > 0) {
                    Slog.d("OpPowerControllerService",
                            "got 1st-Mcc, schedule 5 sec later of updating policy");
                    Message msg = mHandler.obtainMessage(MSG_UPDATE_POLICY);
                    mHandler.sendMessageDelayed(msg, 5000L);
                }
            }
            if (mDebugOneplus) {
                Slog.d("OpPowerControllerService", "First subInfo: "
                        + (subInfoList.isEmpty() ? "null" : subInfoList.get(0).toString()));
                Slog.d("OpPowerControllerService",
                        "mFirstMcc = " + mFirstMcc + ", mFirstMnc = " + mFirstMnc);
            }
        }
    };

    /**
     * One screen-off span. Fields start at LocalDateTime.MAX and Duration.ZERO rather than null,
     * so an item read with missing attributes keeps those values.
     */
    private final class IdleItem {
        LocalDateTime mLocalStartTime = LocalDateTime.MAX;
        LocalDateTime mLocalEndTime = LocalDateTime.MAX;
        Duration mDuration = Duration.ZERO;

        IdleItem() {
        }

        /**
         * Copies another item; a null argument leaves the defaults.
         */
        IdleItem(IdleItem item) {
            if (item != null) {
                mLocalStartTime = item.getLocalStartTime();
                mLocalEndTime = item.getLocalEndTime();
                mDuration = item.getDuration();
            }
        }

        /**
         * The duration is derived only when both ends are given; with a null end it stays zero.
         */
        IdleItem(LocalDateTime start, LocalDateTime end) {
            mLocalStartTime = start;
            mLocalEndTime = end;
            if (start != null & end != null) {
                mDuration = Duration.between(start, end);
            }
        }

        LocalDateTime getLocalStartTime() {
            return mLocalStartTime;
        }

        LocalDateTime getLocalEndTime() {
            return mLocalEndTime;
        }

        Duration getDuration() {
            return mDuration;
        }

        void setLocalStartTime(LocalDateTime time) {
            mLocalStartTime = time;
        }

        void setLocalEndTime(LocalDateTime time) {
            mLocalEndTime = time;
        }

        void setDuration(Duration duration) {
            mDuration = duration;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(64);
            sb.append("IdleItem {");
            sb.append("start=" + mLocalStartTime.format(SIMPLE_DATE_FORMAT));
            sb.append(", end=" + mLocalEndTime.format(SIMPLE_DATE_FORMAT));
            sb.append(", duration=" + mDuration.toMillis() + " ms");
            sb.append(" }");
            return sb.toString();
        }

        void dump(PrintWriter pw) {
            pw.println(toString());
        }
    }

    /**
     * Runs the paired probes off the handler thread. It reports back as MSG_PROBING_OK (17) or
     * MSG_PROBING_FAIL (18), with its thread name, only when its stamp is still the latest, so
     * overlapping probes can't apply stale results.
     */
    public class MyThread extends Thread {
        private long mTimeStamp;

        public MyThread(long timeStamp) {
            super("MyThread-" + Long.toString(timeStamp));
            mTimeStamp = timeStamp;
            if (mDebugOneplus) Slog.d("OpPowerControllerService", "Starting MyThread: " + this);
        }

        @Override
        public void run() {
            boolean isProbeOK = sendParallelHttpChinaH2Probes();
            Slog.d("OpPowerControllerService",
                    "isProbeOK=" + isProbeOK + " ["
                            + Thread.currentThread().getName() + "]");

            if (mTimeStamp == mLatestThreadTimeStamp) {
                mHandler.obtainMessage(isProbeOK ? 17 : 18,
                        Thread.currentThread().getName()).sendToTarget();
            } else {
                Slog.d("OpPowerControllerService",
                        "oops, this running is not the latst myThread, so skip ["
                                + Thread.currentThread().getName() + "]");
            }
        }
    }

    /**
     * Appends each entry to the builder and also logs it verbosely.
     */
    private void dumpFirewallInfo(StringBuilder sb) {
        for (int i = 0; i < mFirewallList.size(); i++) {
            Slog.v("OpPowerControllerService", mFirewallList.get(i).toString());
            sb.append(mFirewallList.get(i).toString());
        }
    }

    /**
     * Each line is formatted into buffer, printed through the Formatter, and the buffer is then
     * reset for the next line. moreDetail adds the probe flags and a live snapshot of connected
     * and validated transports. The dump ends with the firewall targets and every stored firewall
     * rule.
     */
    private void dumpRestrictInfo(boolean moreDetail, PrintWriter pw) {
        long latestPublicDomainReachable =
                Settings.System.getLong(mResolver, "latest_public_domain_reachable", 0L);
        StringBuilder buffer = new StringBuilder();
        Formatter formatter = new Formatter(buffer, Locale.US);

        if (moreDetail) {
            formatter.format("%-30s: %1b", "mIsConnected", mIsConnected);
            pw.println(formatter);
            buffer.setLength(0);

            formatter.format("%-30s: %1b", "mIsWifiProbing", mIsWifiProbing);
            pw.println(formatter);
            buffer.setLength(0);

            formatter.format("%-30s: %1b", "mIsNeedToReCheck", mIsNeedToReCheck);
            pw.println(formatter);
            buffer.setLength(0);

            formatter.format("%-30s: %1d", "mLatestThreadTimeStamp", mLatestThreadTimeStamp);
            pw.println(formatter);
            buffer.setLength(0);

            BitSet mValidatedTransports = new BitSet();
            BitSet mConnectedTransports = new BitSet();
            for (NetworkCapabilities nc : mConnectivityManager
                    .getDefaultNetworkCapabilitiesForUser(UserHandle.myUserId())) {
                for (int transportType : nc.getTransportTypes()) {
                    mConnectedTransports.set(transportType);
                    if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        mValidatedTransports.set(transportType);
                    }
                }
            }
            Slog.v("OpPowerControllerService", "[Captive] checkConnectivity: "
                    + mConnectedTransports + " "
                    + mValidatedTransports + " "
                    + mIsNeedToReCheck);
            formatter.format("%-30s: %1s %s", "[captive] updateConnectivity",
                    mConnectedTransports, mValidatedTransports);
            pw.println(formatter);
            buffer.setLength(0);
        }
        formatter.format("%-30s: %1s", "mHttpPublicGoogleAtChinaUrl", mHttpPublicGoogleAtChinaUrl);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "mHttpsPublicGoogleAtChinaUrl", mHttpsPublicGoogleAtChinaUrl);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "mIsUnderRestriction", mIsUnderRestriction);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "mRestrictType", mRestrictType);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "latestPublicDomainReachable", latestPublicDomainReachable);
        pw.println(formatter);
        buffer.setLength(0);

        StringBuilder sb = new StringBuilder();
        BatteryStats.formatTimeMs(sb, mRestrictTimeGap);
        formatter.format("%-30s: %1s", "mRestrictTimeGap", sb);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1b", "mListenToConnEvent", mListenToConnEvent);
        pw.println(formatter);
        buffer.setLength(0);

        dumpFirewallInfo(buffer);
        pw.println(buffer);
        buffer.setLength(0);

        buffer.append(dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext), "all"));
        pw.println(buffer);
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", buffer.toString());
        }
    }

    /**
     * Returns FULLY when the last reachable time is older than mRestrictTimeGap, and PARTIAL
     * otherwise. With the 72 h gap, reachable 10 h ago gives PARTIAL. A timestamp never set is 0,
     * which makes the difference the whole epoch time and gives FULLY.
     */
    private IHighPowerDetector.RestrictType isPartialRestrict() {
        long now = System.currentTimeMillis();
        long latestPublicDomainReachable =
                Settings.System.getLong(mResolver, "latest_public_domain_reachable", 0L);
        Slog.v("OpPowerControllerService", "now: " + now);
        Slog.v("OpPowerControllerService", "latestPublicDomainReachable: " + latestPublicDomainReachable);
        if (now - latestPublicDomainReachable > mRestrictTimeGap) {
            Slog.v("OpPowerControllerService", "== fully restrict ==");
            return IHighPowerDetector.RestrictType.FULLY;
        }
        Slog.v("OpPowerControllerService", "== partial restrict ==");
        return IHighPowerDetector.RestrictType.PARTIAL;
    }

    /**
     * Applies or lifts per-package restriction, returning at once when type equals the current
     * one. So going from partial to full while already ENABLE does nothing, and mRestrictType is
     * recomputed only after a DISABLE. Partial restriction only sets the high-power detector to
     * partial. Full restriction also restricts package network alarms, sets the detector and the
     * firewall, and adds the wakelock and app-start parts once the first light idle has been seen.
     * DISABLE undoes all of these.
     */
    private synchronized void enableRestriction(
            PkgRestrictType type, PurposeType purposeType) {
        Slog.v("OpPowerControllerService",
                "Update enableRestriction to : " + type.toString() + " " + purposeType);
        if (mIsUnderRestriction == type) {
            Slog.v("OpPowerControllerService",
                    "already applied, just return....");
            return;
        }
        if (type == PkgRestrictType.ENABLE) {
            mIsUnderRestriction = PkgRestrictType.ENABLE;
            if (purposeType == PurposeType.DEBUG) {
                mRestrictType = IHighPowerDetector.RestrictType.FULLY;
            } else {
                mRestrictType = isPartialRestrict();
            }
            Slog.v("OpPowerControllerService", "Update mRestrictType to " + mRestrictType);
            if (mRestrictType == IHighPowerDetector.RestrictType.PARTIAL) {
                HighPowerDetectorInjector.enableAggressive(true, IHighPowerDetector.RestrictType.PARTIAL);
            } else {
                OpAlarmManagerInjector.setPkgNetworkAlarmRestriction(true);
                if (mIsAfter1stLightIdle) {
                    OpPowerManagerInjector.disableExclusiveWakeLocks(true);
                    OpStartAppControlInjector.updateGMSRestrict(true);
                }
                HighPowerDetectorInjector.enableAggressive(true, IHighPowerDetector.RestrictType.FULLY);
                applyGMSFirewallLocked(true);
            }
        } else if (type == PkgRestrictType.DISABLE) {
            mIsUnderRestriction = PkgRestrictType.DISABLE;
            mRestrictType = IHighPowerDetector.RestrictType.NA;
            OpAlarmManagerInjector.setPkgNetworkAlarmRestriction(false);
            OpPowerManagerInjector.enableExclusiveWakeLocks(true);
            HighPowerDetectorInjector.enableAggressive(
                    false, IHighPowerDetector.RestrictType.NA);
            applyGMSFirewallLocked(false);
            OpStartAppControlInjector.updateGMSRestrict(false);
        }
    }

    /**
     * These match the literals used at runtime: the default probe URLs, the 10 s connect and read
     * timeouts, the user agent header and the standby records path. PROBE_TIMEOUT_MS bounds the
     * latch wait.
     */
    private static final String PUBLIC_HTTP = "http://www.google.com/gen_204";

    private static final String PUBLIC_HTTPS = "https://www.google.com/generate_204";

    private static final int SOCKET_TIMEOUT_MS = 10000;

    private static final int PROBE_TIMEOUT_MS = 3000;

    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.32 Safari/537.36";

    private static final String STANDBY_DIAGNOSIS_FILE = "/data/system/power/diagnosis_standby.txt";

    /**
     * Returns null for a null or malformed URL, logging only the malformed case.
     */
    private URL makeURL(String url) {
        if (url != null) {
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                Slog.v("OpPowerControllerService", "Bad URL: " + url);
            }
        }
        return null;
    }

    /* run http/https probe logic */
    private boolean sendParallelHttpChinaH2Probes() {

        // Runs the HTTP and HTTPS probes in parallel and returns true if either passed. Each
        // thread counts the latch down once when done, and a passing thread drains it to zero, so
        // the caller wakes as soon as one probe passes or both finish, and at most after
        // PROBE_TIMEOUT_MS. If the HTTP probe gets 204 after 200 ms, the method returns after
        // about 200 ms. Two slow failures return false after 3 s, and a probe still running then
        // counts as failed.
        CountDownLatch latch = new CountDownLatch(2);

        final class ProbeThread extends Thread {
            private final int mHttpType;
            private boolean mIsProbeOK = false;
            private static final int PUBLIC_GOOGLE_AT_CHINA_HTTP = 0;
            private static final int PUBLIC_GOOGLE_AT_CHINA_HTTPS = 1;

            public ProbeThread(int type) {
                mHttpType = type;
            }

            public boolean result() {
                return mIsProbeOK;
            }

            @Override
            public void run() {
                if (mHttpType == PUBLIC_GOOGLE_AT_CHINA_HTTP) {
                    mIsProbeOK = sendHttpProbe(mHttpPublicGoogleAtChinaUrl);
                } else if (mHttpType == PUBLIC_GOOGLE_AT_CHINA_HTTPS) {
                    mIsProbeOK = sendHttpProbe(mHttpsPublicGoogleAtChinaUrl);
                }
                if (mIsProbeOK) {
                    while (latch.getCount() > 0) {
                        latch.countDown();
                    }
                }
                latch.countDown();
            }
        }

        // Start the probe threads
        ProbeThread httpPublicGoogleAtChinaProbe = new ProbeThread(ProbeThread.PUBLIC_GOOGLE_AT_CHINA_HTTP);
        ProbeThread httpsPublicGoogleAtChinaProbe = new ProbeThread(ProbeThread.PUBLIC_GOOGLE_AT_CHINA_HTTPS);

        // wait for threads to return results
        try {
            // The threads are not joined; a probe still running after the wait can keep its
            // connection open up to the 10 s timeouts.
            httpPublicGoogleAtChinaProbe.start();
            httpsPublicGoogleAtChinaProbe.start();
            latch.await(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Slog.v("OpPowerControllerService", "Error: probes wait interrupted!");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Slog.v("OpPowerControllerService", "Error: array out of bound!");
            return false;
        }

        boolean httpPublicGoogleAtChinaResult = httpPublicGoogleAtChinaProbe.result();
        boolean httpsPublicGoogleAtChinaResult = httpsPublicGoogleAtChinaProbe.result();
        Slog.v("OpPowerControllerService", android.os.Process.myTid() +
                ", httpPublicGoogleAtChinaResult result [" + httpPublicGoogleAtChinaResult + "]");
        Slog.v("OpPowerControllerService", android.os.Process.myTid() +
                ", httpsPublicGoogleAtChinaResult result [" + httpsPublicGoogleAtChinaResult + "]");

        if (httpPublicGoogleAtChinaResult) {
            return true;
        }else if (httpsPublicGoogleAtChinaResult) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the URL with 10 s connect and read timeouts, no cache and a fixed user agent, and
     * passes only on HTTP 204. Any exception, including one from a null URL, fails the probe, and
     * the connection is always disconnected.
     */
    private boolean sendHttpProbe(URL url) {
        boolean bIsProbeOK = false;
        HttpURLConnection urlConnection = null;
        int httpResponseCode = 599;
        String redirectUrl = null;

        MyStopwatch stopwatch = new MyStopwatch().start();
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.32 Safari/537.36");

            String requestHeader = urlConnection.getRequestProperties().toString();
            long requestTimestamp = SystemClock.elapsedRealtime();

            httpResponseCode = urlConnection.getResponseCode();
            redirectUrl = urlConnection.getHeaderField("location");
            long responseTimestamp = SystemClock.elapsedRealtime();

            Slog.v("OpPowerControllerService", url + " time=" + (responseTimestamp - requestTimestamp) + "ms" +
                    " ret=" + httpResponseCode +
                    " request=" + requestHeader +
                    " headers=" + urlConnection.getHeaderFields());

            if (httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                bIsProbeOK = true;
            }
        } catch (Exception e) {
            Slog.v("OpPowerControllerService", url + " Probe failed with exception " + e);
        } finally {
            if (urlConnection != null) {
                    urlConnection.disconnect();
                }
        }

        return bIsProbeOK;
    }

    /**
     * Elapsed-realtime stopwatch in which 0 means not set. start() does nothing once started.
     * stop() freezes the end once and returns the span, so a start at 1000 and a stop at 1500 give
     * 500. lap() returns the running span or, once stopped, the frozen one. reset() clears both.
     */
    public class MyStopwatch {
        private long mStartTimeMs;
        private long mStopTimeMs;

        public boolean isStarted() {
            return mStartTimeMs > 0;
        }

        public boolean isStopped() {
            return mStopTimeMs > 0;
        }

        public boolean isRunning() {
            return isStarted() && !isStopped();
        }

        public MyStopwatch start() {
            if (!isStarted())
                mStartTimeMs = SystemClock.elapsedRealtime();
            return this;
        }

        public long stop() {
            if (isRunning())
                mStopTimeMs = SystemClock.elapsedRealtime();
            return mStopTimeMs - mStartTimeMs;
        }

        public long lap() {
            if (isRunning())
                return SystemClock.elapsedRealtime() - mStartTimeMs;
            return stop();
        }

        public void reset() {
            mStartTimeMs = 0;
            mStopTimeMs = 0;
        }
    }

    /**
     * Fixed-capacity row buffer with a count; rows beyond mSize hold stale data from earlier
     * passes. processKMeans allocates one row per data point, so a single cluster can hold every
     * point.
     */
    public class Cluster {
        private double mCluster[][];
        private int mSize;

        public double[][] getCluster() {
            return mCluster;
        }

        public void setCluster(double[][] cluster) {
          mCluster = cluster;
        }

        public int getSize() {
            return mSize;
        }

        public void setSize(int size) {
            mSize = size;
        }

        public Cluster(int dataNum, int dimNum) {
            mCluster = new double[dataNum][dimNum];
            mSize = 0;
        }
    }

    /**
     * Holds the recorded screen-off spans, the learned deep-sleep start and duration, and the last
     * write time. The list is persisted as XML in idle-records.xml under the system data directory
     * through an AtomicFile, which the handler writes and reads while holding mFile.
     */
    public class IdleStats {
        private final ArrayList<IdleItem> mIdleItems;
        private LocalTime mDeepSleepStart;
        private Duration mDeepSleepDuration;
        private LocalDateTime mLastRecordTime;
        public AtomicFile mFile;

        private static final String RECORDS_FILENAME = "idle-records.xml";

        public IdleStats() {
            mIdleItems = new ArrayList<>();
            File dataDir = Environment.getDataDirectory();
            File systemDir = new File(onDevice(dataDir.getPath()), "system");
            mFile = new AtomicFile(new File(systemDir, RECORDS_FILENAME));
        }

        /**
         * Drops the oldest span only when the list is already larger than mMaxIdleItems, so it
         * settles at mMaxIdleItems + 1 entries. With a limit of 60, the 61st add still appends,
         * and each later add removes one and appends one.
         */
        public void addIdleItem(LocalDateTime localStart, LocalDateTime localEnd) {
            IdleItem item = new IdleItem(localStart, localEnd);
            synchronized (mIdleItems) {
                if (mIdleItems.size() > mMaxIdleItems) {
                    mIdleItems.remove(0);
                }
                mIdleItems.add(item);
            }
            if (mDebugOneplus) Slog.d("OpPowerControllerService", "addIdleItem: " + item);
        }

        /**
         * Clears the spans and the learned values and deletes the file.
         */
        public void resetIdleItems() {
            synchronized (mIdleItems) {
                mIdleItems.clear();
            }
            mDeepSleepStart = null;
            mDeepSleepDuration = null;
            mLastRecordTime = null;
            mFile.delete();
        }

        public void dumpIdleItems(PrintWriter pw) {
            synchronized (mIdleItems) {
                for (IdleItem item : mIdleItems) {
                    item.dump(pw);
                }
            }
        }

        void setDeepSleepStart(LocalTime time) {
            mDeepSleepStart = time;
            if (mDebugIdleStats) Slog.d("OpPowerControllerService", "mDeepSleepStart=" + mDeepSleepStart);
        }

        void setDeepSleepDuration(Duration duration) {
            mDeepSleepDuration = duration;
            if (mDebugIdleStats) Slog.d("OpPowerControllerService", "mDeepSleepDuration=" + mDeepSleepDuration);
        }

        public int getSize() {
            synchronized (mIdleItems) {
                return mIdleItems.size();
            }
        }

        public LocalDateTime getLastRecordTime() {
            return this.mLastRecordTime;
        }

        public LocalTime getDeepSleepStart() {
            return this.mDeepSleepStart;
        }

        public Duration getDeepSleepDuration() {
            return this.mDeepSleepDuration;
        }

        /**
         * Returns the start override as it is, even if it is already past. Otherwise it returns
         * today's learned start, or tomorrow's when today's is not after now: with 23:00 learned,
         * at 22:00 it returns today 23:00, and at exactly 23:00 it returns tomorrow 23:00.
         */
        public LocalDateTime getNextSleepStart() {
            if (mSleepStartOverridden != null) return mSleepStartOverridden;
            if (mDeepSleepStart == null) return null;
            LocalDateTime start = LocalDateTime.of(LocalDate.now(), mDeepSleepStart);
            LocalDateTime now = LocalDateTime.now();
            if (!start.isAfter(now))
                start = start.plusDays(1);
            return start;
        }

        /**
         * Returns the end override, or today's date at the learned start plus the duration, so
         * 23:00 with 8 h gives tomorrow 07:00. Without learned data it returns now, never null.
         */
        public LocalDateTime getNextSleepEnd() {
            if (mSleepEndOverridden != null) return mSleepEndOverridden;
            LocalTime start = mIdleStats.getDeepSleepStart();
            Duration duration = mIdleStats.getDeepSleepDuration();
            if (start != null && duration != null) {
                LocalDateTime sleepStart = LocalDateTime.of(LocalDate.now(), start);
                LocalDateTime sleepEnd = sleepStart.plus(duration);
                return sleepEnd;
            }
            return LocalDateTime.now();
        }

        public void setLastRecordTime(LocalDateTime t) {
            this.mLastRecordTime = t;
        }

        /**
         * One row per span: the start as second of day and the duration in whole seconds. A span
         * from 23:30 lasting 7 h 30 min gives [84600, 27000].
         */
        public double[][] getDataSet() {
            double data[][];
            synchronized (mIdleItems) {
                data = new double[mIdleItems.size()][2];
                for (int i = 0; i < mIdleItems.size(); i++) {
                    data[i][0] = mIdleItems.get(i).getLocalStartTime().toLocalTime().toSecondOfDay();
                    data[i][1] = mIdleItems.get(i).getDuration().getSeconds();
                }
            }
            return data;
        }

        /**
         * Updates the last record time first, so the one-hour throttle counts from this attempt
         * even if the write fails. The XML is built in memory on the calling thread, and the file
         * write is posted to BackgroundThread, the same looper as mHandler, so it runs after the
         * current message. AtomicFile keeps the old file if the write fails.
         */
        public void recordIdleItemLocked() {
            ByteArrayOutputStream memStream = new ByteArrayOutputStream();
            setLastRecordTime(LocalDateTime.now());
            try {
                XmlSerializer out = new FastXmlSerializer();
                out.setOutput(memStream, StandardCharsets.UTF_8.name());
                writeIdleItemsLocked(out);

                // Write the XML stream
                BackgroundThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream stream = null;
                        try {
                            stream = mFile.startWrite();
                            memStream.writeTo(stream);
                            stream.flush();
                            FileUtils.sync(stream);
                            stream.close();
                            mFile.finishWrite(stream);
                        } catch (IOException e) {
                            Slog.w("OpPowerControllerService", "Error writing idle items", e);
                            mFile.failWrite(stream);
                        }
                    }
                });
            } catch (IOException e) {
                Slog.w("OpPowerControllerService", "Error writing idle items", e);
            }
        }

        /**
         * Writes the idle-items root with a "last" stamp and one item per span, start and end in
         * SIMPLE_DATE_FORMAT and duration in ISO-8601. When both learned values exist, a
         * deep-sleep element follows after the root's end tag; readIdleItemLocked looks for it
         * after the root closes.
         */
        private void writeIdleItemsLocked(XmlSerializer out) throws IOException {
            StringBuilder sb = new StringBuilder(64);

            out.startDocument(null, true);

            out.startTag(null, "idle-items");
            out.attribute(null, "last", LocalDateTime.now().format(SIMPLE_DATE_FORMAT));
            synchronized (mIdleItems) {
                for (int i = 0; i < mIdleItems.size(); i++) {
                    IdleItem iit = mIdleItems.get(i);
                    Slog.d("OpPowerControllerService", "write idle iteam: " + iit);
                    out.startTag(null, "item");
                    out.attribute(null, "localStart", iit.getLocalStartTime().format(SIMPLE_DATE_FORMAT));
                    out.attribute(null, "localEnd", iit.getLocalEndTime().format(SIMPLE_DATE_FORMAT));
                    out.attribute(null, "duration", iit.getDuration().toString());
                    out.endTag(null, "item");
                }
            }
            out.endTag(null, "idle-items");

            LocalTime deepStart = mIdleStats.getDeepSleepStart();
            Duration duration = mIdleStats.getDeepSleepDuration();
            if (deepStart != null && duration != null) {
                out.startTag(null, "deep-sleep");
                out.attribute(null, "start", deepStart.format(SIMPLE_TIME_FORMAT));
                out.attribute(null, "duration", duration.toString());
                out.endTag(null, "deep-sleep");
            }

            out.endDocument();
        }

        /**
         * Clears the in-memory spans before reading, so a missing or unreadable file leaves the
         * list empty while the learned start and duration stay as they were.
         */
        public void restoreIdleItemsLocked() {
            synchronized (mIdleItems) {
                mIdleItems.clear();
            }

            FileInputStream stream;
            try {
                stream = mFile.openRead();
            } catch (FileNotFoundException e) {
                Slog.w("OpPowerControllerService", "Error restoreIdleItemsLocked", e);
                return;
            }

            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, StandardCharsets.UTF_8.name());
                readIdleItemLocked(parser);
            } catch (XmlPullParserException e) {
                Slog.w("OpPowerControllerService", "Error restoreIdleItemsLocked", e);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    Slog.w("OpPowerControllerService", "Error ", e);
                }
            }

            if (mDebugIdleStats) {
                Slog.d("OpPowerControllerService", "Reading idle items from " + mFile.getBaseFile());
                synchronized (mIdleItems) {
                    for (IdleItem item : mIdleItems) {
                        Slog.d("OpPowerControllerService", "item: " + item.toString());
                    }
                }
            }
        }

        /**
         * Parses the format written by writeIdleItemsLocked as well as an older one. "last" is
         * read as a formatted date or, failing that, as epoch ms turned into seconds at the local
         * offset. Items accept raw ms attributes, which the formatted ones override when both
         * exist. Any of the caught exceptions stops parsing, keeping what was read so far.
         */
        private void readIdleItemLocked(XmlPullParser parser) {
            try {
                int type;
                while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                        // Skip
                    }

                if (type != XmlPullParser.START_TAG) {
                    throw new IllegalStateException("not start tag found");
                }

                if ("idle-items".equals(parser.getName())) {
                    String attr = parser.getAttributeValue(null, "last");
                    try {
                        LocalDateTime last = LocalDateTime.parse(attr, SIMPLE_DATE_FORMAT);
                        Slog.d("OpPowerControllerService", "last record time: " + attr);
                        mIdleStats.setLastRecordTime(last);
                    } catch (DateTimeParseException dte) {
                        Slog.d("OpPowerControllerService", "failed by simple date format, retry by milliseconds");
                        long last = Long.parseLong(attr) / 1000L;
                        mIdleStats.setLastRecordTime(LocalDateTime.ofEpochSecond(last, 0,
                            OffsetDateTime.now().getOffset()));
                    }
                }

                // outerDepth is the depth of idle-items; this loop reads children until that
                // element closes.
                int outerDepth = parser.getDepth();
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                    if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                        continue;
                    }

                    String tagName = parser.getName();
                    if ("item".equals(tagName)) {
                        IdleItem iit = new IdleItem();
                        String attr = parser.getAttributeValue(null, "rawStart");
                        if (attr != null) {
                            long rawStart = Long.parseLong(attr);
                            LocalDateTime start = millisToLocalDateTime(rawStart);
                            iit.setLocalStartTime(start);
                        }
                        attr = parser.getAttributeValue(null, "rawEnd");
                        if (attr != null) {
                            long rawEnd = Long.parseLong(attr);
                            LocalDateTime end = millisToLocalDateTime(rawEnd);
                            iit.setLocalEndTime(end);
                        }
                        attr = parser.getAttributeValue(null, "length");
                        if (attr != null) {
                            long length = Long.parseLong(attr);
                            Duration duration = Duration.ofMillis(length);
                            iit.setDuration(duration);
                        }
                        attr = parser.getAttributeValue(null, "localStart");
                        if (attr != null) {
                            LocalDateTime time = LocalDateTime.parse(attr, SIMPLE_DATE_FORMAT);
                            iit.setLocalStartTime(time);
                        }
                        attr = parser.getAttributeValue(null, "localEnd");
                        if (attr != null) {
                            LocalDateTime time = LocalDateTime.parse(attr, SIMPLE_DATE_FORMAT);
                            iit.setLocalEndTime(time);
                        }
                        attr = parser.getAttributeValue(null, "duration");
                        if (attr != null) {
                            Duration duration = Duration.parse(attr);
                            iit.setDuration(duration);
                        }

                        if (iit.getLocalStartTime() != null
                            && iit.getLocalEndTime() != null
                            && iit.getDuration() != null) {
                            mIdleItems.add(iit);
                        }
                    }
                }

                // Continues after the root closes to pick up the deep-sleep element. A legacy ms
                // start becomes a second of day, a legacy ms length becomes a duration, and an
                // unparsable ISO duration clears the learned duration.
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                    if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                        continue;
                    }

                    String tagName = parser.getName();
                    if ("deep-sleep".equals(tagName)) {
                        String attr = parser.getAttributeValue(null, "start");
                        if (attr != null) {
                            try {
                                LocalTime start = LocalTime.parse(attr);
                                mIdleStats.setDeepSleepStart(start);
                            } catch (DateTimeParseException dte) {
                                Slog.d("OpPowerControllerService", "failed by simple date format, retry by milliseconds");
                                long start = Long.parseLong(attr);
                                mIdleStats.setDeepSleepStart(LocalTime.ofSecondOfDay(start / 1000L));
                            }
                        }
                        attr = parser.getAttributeValue(null, "length");
                        if (attr != null) {
                            long duration = Long.parseLong(attr);
                            mIdleStats.setDeepSleepDuration(Duration.ofMillis(duration));
                        }
                        attr = parser.getAttributeValue(null, "duration");
                        if (attr != null) {
                            try {
                                Duration duration = Duration.parse(attr);
                                mIdleStats.setDeepSleepDuration(duration);
                            } catch (DateTimeParseException dtpe) {
                                Slog.w("OpPowerControllerService", "failed to parse duration");
                                mIdleStats.setDeepSleepDuration(null);
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (NullPointerException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (NumberFormatException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (XmlPullParserException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (IOException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (IndexOutOfBoundsException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            }
        }
    }

    /**
     * Clusters 2-D idle rows with k-means: seeded random initial centers, nearest-center
     * assignment, and center recomputation until the total distance settles. Its arrays are sized
     * by mNumCluster at construction.
     */
    public class KMeans {
        private final Cluster[] mClusters = new Cluster[OpPowerControllerService.this.mNumCluster];
        private final double[][] mCenters = new double[OpPowerControllerService.this.mNumCluster][2];

        public int getClusterSize(int label) {
            // Returns -1 for a label out of range or a cluster not built yet, so MSG_K_MEANS never
            // picks such a cluster as the largest.
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster || this.mClusters[label] == null) {
                return -1;
            }
            return this.mClusters[label].getSize();
        }

        public long getClusterCenterX(int label) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster) {
                return -1;
            }
            return (long) this.mCenters[label][0];
        }

        public long getClusterCenterY(int label) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster) {
                return -1;
            }
            return (long) this.mCenters[label][1];
        }

        /**
         * Mean of one column over the cluster's live rows; -1 for a bad label or dimension, or for
         * an empty cluster.
         */
        public double getClusterAverage(int label, int dimen) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster || dimen < 0 || dimen >= 2) {
                return -1.0d;
            }
            int size = this.mClusters[label].getSize();
            if (size <= 0) {
                return -1.0d;
            }
            double[][] d = this.mClusters[label].getCluster();
            double sum = 0.0d;
            for (int i = 0; i < size; i++) {
                sum += d[i][dimen];
            }
            return sum / (double) size;
        }

        /**
         * Population variance, dividing by the row count: rows of 10 and 20 give mean 15 and
         * variance 25.
         */
        public double getClusterVariance(int label, int dimen) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster || dimen < 0 || dimen >= 2) {
                return -1.0d;
            }
            int size = this.mClusters[label].getSize();
            if (size <= 0) {
                return -1.0d;
            }
            double[][] d = this.mClusters[label].getCluster();
            double avg = getClusterAverage(label, dimen);
            double deviation = 0.0d;
            for (int i = 0; i < size; i++) {
                deviation += Math.pow(d[i][dimen] - avg, 2.0d);
            }
            return deviation / ((double) size);
        }

        /**
         * Standard deviation over mean; -1 when the mean is not positive, which includes the -1
         * error values.
         */
        public double getClusterCoefVar(int label, int dimen) {
            double delta = getClusterVariance(label, dimen);
            double avg = getClusterAverage(label, dimen);
            if (avg > 0.0d) {
                return Math.sqrt(delta) / avg;
            }
            return -1.0d;
        }

        private void clearCenters() {
            for (int i = 0; i < OpPowerControllerService.this.mNumCluster; i++) {
                for (int j = 0; j < 2; j++) {
                    this.mCenters[i][j] = 0.0d;
                }
            }
        }

        /**
         * Euclidean distance over the first tuple's length: (0,0) to (3,4) is 5.
         */
        private double getDistXY(double[] tuple1, double[] tuple2) {
            double sum = 0.0d;
            for (int i = 0; i < tuple1.length; i++) {
                sum += Math.pow(tuple1[i] - tuple2[i], 2.0d);
            }
            return Math.sqrt(sum);
        }

        /**
         * Index of the nearest of the first k centers; a tie keeps the lower index. A NaN distance
         * never compares lower, so an empty cluster's center attracts no points.
         */
        private int clusterOfDataSet(double[][] centers, double[] tuple, int k) {
            int i;
            double dist = getDistXY(centers[0], tuple);
            int label = 0;
            for (i = 1; i < k; i++) {
                double temp = getDistXY(centers[i], tuple);
                if (temp < dist) {
                    dist = temp;
                    label = i;
                }
            }
            i = label;
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "label=" + i);
            }
            return i;
        }

        /**
         * Sum of the Euclidean distances from each live row to its cluster's center; the loop
         * stops when this sum changes by less than mTolerance.
         */
        private double getVar(Cluster[] clusters, double[][] centers) {
            double var = 0.0d;
            int k = clusters.length;
            for (int i = 0; i < k; i++) {
                double[][] d = clusters[i].getCluster();
                for (int j = 0; j < clusters[i].getSize(); j++) {
                    var += getDistXY(d[j], centers[i]);
                }
            }
            return var;
        }

        /**
         * Column means of the live rows; an empty cluster divides 0.0 by 0 and yields NaN
         * coordinates.
         */
        private double[] getCenter(Cluster cluster, int dimNum) {
            int num = cluster.getSize();
            double[] temp = new double[dimNum];
            double[][] d = cluster.getCluster();
            for (int i = 0; i < num; i++) {
                for (int j = 0; j < dimNum; j++) {
                    temp[j] = temp[j] + d[i][j];
                }
            }
            for (int j = 0; j < dimNum; j++) {
                temp[j] = temp[j] / ((double) num);
            }
            return temp;
        }

        private boolean isDouble(String str) {
            try {
                Double.valueOf(str).doubleValue();
                return true;
            } catch (NumberFormatException ex) {
                Slog.w("OpPowerControllerService", "isDouble: " + ex);
                return false;
            }
        }

        private void printTwoDimensionalArray(double[][] array) {
            Slog.d("OpPowerControllerService", "Array:");
            for (int i = 0; i < array.length; i++) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < array[0].length; j++) {
                    sb.append((long) array[i][j]);
                    if (j != array[0].length - 1) {
                        sb.append(",");
                    }
                }
                Slog.d("OpPowerControllerService", sb.toString());
            }
        }

        private void printClustery(Cluster cluster) {
            Slog.d("OpPowerControllerService", "Cluster:");
            for (int i = 0; i < cluster.getSize(); i++) {
                StringBuilder sb = new StringBuilder();
                double[][] array = cluster.getCluster();
                for (int j = 0; j < array[0].length; j++) {
                    sb.append((long) array[i][j]);
                    if (j != array[0].length - 1) {
                        sb.append(",");
                    }
                }
                Slog.d("OpPowerControllerService", sb.toString());
            }
        }

        /**
         * Picks k distinct row indexes with a Random seeded by seed, so the same data and seed
         * give the same clusters, then assigns every row to its nearest center. It then repeats
         * center update, distance sum and reassignment until the sum changes by less than
         * mTolerance. The input rows are always logged.
         */
        private void processKMeans(double[][] data_set, int data_num, int dim_num, int k, int seed) {
            printTwoDimensionalArray(data_set);
            for (int i = 0; i < this.mClusters.length; i++) {
                this.mClusters[i] = new Cluster(data_num, dim_num);
            }
            int i = 0;
            // Pick k distinct random data points as the initial centroids
            Random random = new Random((long) seed);
            Set<Integer> set = new HashSet<>();
            // Draws until k distinct indexes are collected; a duplicate just leads to another
            // draw.
            while (set.size() <= k) {
                set.add(Integer.valueOf(random.nextInt(data_num)));
                if (set.size() == k) {
                    break;
                }
            }
            List<Integer> list = new ArrayList<>(set);
            int j;
            for (i = 0; i < k; i++) {
                Slog.d("OpPowerControllerService", "The choosen data set is " + list.get(i));
                for (j = 0; j < dim_num; j++) {
                    this.mCenters[i][j] = data_set[list.get(i).intValue()][j];
                }
            }
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "Centroids: ");
                printTwoDimensionalArray(this.mCenters);
            }
            int label = 0;
            for (i = 0; i < data_num; i++) {
                label = clusterOfDataSet(this.mCenters, data_set[i], k);
                for (j = 0; j < dim_num; j++) {
                    this.mClusters[label].getCluster()[this.mClusters[label].getSize()][j] = data_set[i][j];
                }
                this.mClusters[label].setSize(this.mClusters[label].getSize() + 1);
            }
            int t = 0;
            double oldVar = -1.0d;
            double newVar = getVar(this.mClusters, this.mCenters);
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "Initial sum of squre difference is " + newVar);
            }
            // Iterate until the total distance to the centroids stops changing by more than the tolerance
            while (Math.abs(newVar - oldVar) >= ((double) OpPowerControllerService.this.mTolerance)) {
                if (OpPowerControllerService.mDebugKmeans) {
                    Slog.d("OpPowerControllerService", "Iteration: " + t);
                    t++;
                }
                for (i = 0; i < k; i++) {
                    this.mCenters[i] = getCenter(this.mClusters[i], dim_num);
                }
                if (OpPowerControllerService.mDebugKmeans) {
                    Slog.d("OpPowerControllerService", "Centroids: ");
                    printTwoDimensionalArray(this.mCenters);
                }
                oldVar = newVar;
                newVar = getVar(this.mClusters, this.mCenters);
                for (i = 0; i < this.mClusters.length; i++) {
                    this.mClusters[i].setSize(0);
                }
                for (i = 0; i < data_num; i++) {
                    label = clusterOfDataSet(this.mCenters, data_set[i], k);
                    for (j = 0; j < dim_num; j++) {
                        this.mClusters[label].getCluster()[this.mClusters[label].getSize()][j] = data_set[i][j];
                    }
                    this.mClusters[label].setSize(this.mClusters[label].getSize() + 1);
                }
                if (OpPowerControllerService.mDebugKmeans) {
                    Slog.d("OpPowerControllerService", "After this iteration, the sum of squre difference is " + newVar);
                }
            }
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "The result is:");
                for (i = 0; i < k; i++) {
                    Slog.d("OpPowerControllerService", "Cluster " + i + " is ");
                    Cluster c = this.mClusters[i];
                    printClustery(c);
                }
            }
        }
    }

    /**
     * Text for the help verb, for "-h" in dump and for the shell's default help.
     */
    static void dumpHelp(PrintWriter pw) {
        pw.println("OnePlus power controller (powercontrol) commands");
        pw.println("  help");
        pw.println("    Print this help text.");
        pw.println("  log [on|off]");
        pw.println("    Enable/disable log messages");
        pw.println("  onlineconfig [on|off]");
        pw.println("    Enable/disable online config of powercontrol service");
        pw.println("  aggressive");
        pw.println("    Print the information of the aggressive doze mode");
        pw.println("  aggressive [on|off]");
        pw.println("    Enable or disable the aggressive doze mode");
        pw.println("  overheat");
        pw.println("    Print the information of the diagnosis of overheating");
        pw.println("  overheat [enable|disable]");
        pw.println("    Enable or disable the diagnosis of overheating.");
        pw.println("  overheat [number|temper|period|force-monitor] <value>");
        pw.println("    Configure the property value of the diagnosis of overheating.");
        pw.println("  opcg");
        pw.println("    Print the information of charging guarder.");
        pw.println("  opcg [enable|disable]");
        pw.println("    Enable or disable charging port.");
        pw.println("  setSleepTime <value>");
        pw.println("    Configure the time of sleep start time.");
        pw.println("  setDurationTime <value>");
        pw.println("    Configure the time of sleep duration time.");
        pw.println("  standby");
        pw.println("    Print standby diagnosis records");
        pw.println("  deepsleepwhitelist [update|clean|get] <value>");
        pw.println("    Update the deepsleepwhitelist, or get, or entire clean");
        pw.println("  wifi [enable|disable|query]");
        pw.println("    Enable, disable or query wifi network state");
        pw.println("  data [enable|disable|query]");
        pw.println("    Enable, disable or query data network state");
        pw.println("  tethering [enable|disable|query]");
        pw.println("    Enable, disable or query tethering state");
        pw.println("  usersleep");
        pw.println("    Print the information of the usersleep");
        pw.println("  usersleep log [on|off]");
        pw.println("    Enable or disable the usersleep log.");
        pw.println("  usersleep start [Date]");
        pw.println("    Set the usersleep start time with the format, yyyy-MM-dd HH:mm:ss");
        pw.println("  usersleep end [Date]");
        pw.println("    Set the usersleep end time with the format, yyyy-MM-dd HH:mm:ss");
        pw.println("  usersleep timeoutAfterScreenOff [milliseconds]");
        pw.println("    Set the threshold to enter OPSM after screen-off");
        pw.println("  usersleep timeoutBeforeUserAwake [milliseconds]");
        pw.println("    Set the threshold to leave OPSM before user awake");
        pw.println("  usersleep sensor [on|off]");
        pw.println("    Activate the restriction for some sensors");
        pw.println("  usersleep opsm [on|off]");
        pw.println("    Enable or disable OPSM");
        pw.println("  wakelocks");
        pw.println("    Print exclusive & net-restrict wakelocks");
        pw.println("  exclusive [on|off]");
        pw.println("    Enable or disable exclusive wakelock");
        pw.println("  restrict [query|on|off]");
        pw.println("    Query or enable or disable restriction");
        pw.println("  latestdaily [plain|proto|config]");
        pw.println("    Print the latest daily records in plain/proto format, or show config");
    }

    /**
     * Routes each shell verb to onShellCommand and help to dumpHelp; dumpInternal sets userId, but
     * nothing reads it.
     */
    class Shell extends ShellCommand {
        int userId = 0;

        public int onCommand(String cmd) {
            Slog.d("OpPowerControllerService", "onCommand: " + cmd);
            return OpPowerControllerService.this.onShellCommand(this, cmd);
        }

        public void onHelp() {
            dumpHelp(getOutPrintWriter());
        }
    }

    /**
     * Longest time, 5 s, that dumpDiagnosisRecords spends copying a file; it is checked after each
     * chunk.
     */
    private long timeout = 5 * 1000;

    /**
     * Handles shell verbs. Most enforce DEVICE_POWER and clear the calling identity around system
     * changes, restoring it in finally. The standby, idle_whitelist, test, smartcontrol,
     * latestdaily, BGC, Qcommand and dumpPkgStatInfo verbs run without the permission check.
     * Unknown verbs go to handleDefaultCommands.
     */
    int onShellCommand(Shell shell, String cmd) {
        PrintWriter pw = shell.getOutPrintWriter();
        Slog.d("OpPowerControllerService", "onShellCommand: " + cmd);
        if ("aggressive".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                final long ident = Binder.clearCallingIdentity();
                try {
                    String opt = shell.getNextArg();
                    // One extra argument after on or off is consumed and ignored. Writing the
                    // setting reaches mAggressive through the content observer, not here.
                    if (opt != null) {
                        shell.getNextArg();
                        if ("on".equals(opt)) {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 1);
                            pw.println("Aggressive doze mode is on");
                        } else if ("off".equals(opt)) {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 0);
                            pw.println("Aggressive doze mode is off");
                        }
                    } else {
                        pw.println("mAggressive=" + mAggressive);
                    }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("log".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                final long ident = Binder.clearCallingIdentity();
                try {
                final String opt = shell.getNextArg();
                if (opt != null) {
                    shell.getNextArg();
                    if ("on".equals(opt)) {
                        // Turns on both this class's flag and the shared logger flag.
                        mDebugOneplus = true;
                        OPLogger.Slog.isLoggable = true;
                        pw.println("log is on");
                    } else if ("off".equals(opt)) {
                        mDebugOneplus = false;
                        OPLogger.Slog.isLoggable = false;
                        pw.println("log is off");
                    }
                } else {
                    pw.println("log state: " + mDebugOneplus);
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("onlineconfig".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                   android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                final long ident = Binder.clearCallingIdentity();
                try {
                final String opt = shell.getNextArg();
                if (opt != null) {
                    shell.getNextArg();
                    if ("on".equals(opt)) {
                        mOnlineConfigEnabled = true;
                        pw.println("OnlineConfig is turned on");
                    } else if ("off".equals(opt)) {
                        mOnlineConfigEnabled = false;
                        pw.println("OnlineConfig is turned off");
                    }
                } else {
                    pw.println("OnlineConfigEnabled: " + mOnlineConfigEnabled);
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("wakelocks".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            // Dumps both wakelock lists, each package with its tags, exclusive first and
            // net-restrict second.
            synchronized (this) {
                StringBuilder sb = new StringBuilder();
                //exclusive wakelocks stats dump
                HashMap<String,HashSet<String>> mExclusiveHashMap = OpPowerManagerInjector.getExclusiveWakeLock(false);
                sb.append("=====exclusive wakelocks=====\n");
                for(HashMap.Entry<String, HashSet<String>> entry: mExclusiveHashMap.entrySet()){
                    String key = entry.getKey();
                    HashSet<String> value = entry.getValue();
                    sb.append("packageName: " + key + '\n');
                    sb.append("tags: ");
                    for (String tag : value){
                        sb.append(tag + ", ");
                    }
                    sb.append('\n');
                }
                //network restrict wakelocks stats dump
                sb.append("\n=====net-restrict wakelocks=====\n");
                HashMap<String,HashSet<String>> mExclusiveHashMapNetwork = OpPowerManagerInjector.getExclusiveWakeLock(true);
                for(HashMap.Entry<String, HashSet<String>> entry: mExclusiveHashMapNetwork.entrySet()){
                    String key = entry.getKey();
                    HashSet<String> value = entry.getValue();
                    sb.append("packageNameForNet: " + key + '\n');
                    sb.append("tags: ");
                    for (String tag : value){
                        sb.append(tag + ", ");
                    }
                    sb.append('\n');
                }
                pw.println(sb);
            }
        } else if ("exclusive".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            
            synchronized (this) {
                // Switches only the exclusive list, not the net-restrict one.
                String opt = shell.getNextArg();
                final long ident = Binder.clearCallingIdentity();
                try {
                if (opt != null) {
                    if ("on".equals(opt)) {
                        //enable exclusive wakelock check
                        OpPowerManagerInjector.enableExclusiveWakeLocks(false);
                    } else if ("off".equals(opt)) {
                        //disable exclusive wakelock check
                        OpPowerManagerInjector.disableExclusiveWakeLocks(false);
                    }
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("restrict".equals(cmd)) {
            if (!OpFeatures.isSupport(new int[]{117})) {
                pw.println("OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK is not supported");
                return 0;
            }
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            
            synchronized (this) {
                String opt = shell.getNextArg();
                final long ident = Binder.clearCallingIdentity();
                try {
                // on and off use DEBUG, so on always means full restriction, and both stop
                // listening to connectivity so the manual state holds until listenback. Since
                // enableRestriction skips an unchanged type, on while already enabled keeps the
                // earlier restriction kind.
                if (opt != null) {
                    if ("query".equals(opt)) {
                        dumpRestrictInfo(false, pw);
                    } else if ("on".equals(opt)) {
                        pw.println("Manual enableRestriction to true(fully), so stop listening connectivity events");
                        mListenToConnEvent = false;
                        enableRestriction(PkgRestrictType.ENABLE, PurposeType.DEBUG);
                    } else if ("off".equals(opt)) {
                        pw.println("Manual enableRestriction to false, so stop listening connectivity events");
                        mListenToConnEvent = false;
                        enableRestriction(PkgRestrictType.DISABLE, PurposeType.DEBUG);
                    } else if ("listenback".equals(opt)) {
                        pw.println("listen back to connectivity events again....");
                        mListenToConnEvent = true;
                    } else if ("captive".equals(opt)) {
                        dumpRestrictInfo(true, pw);
                    }
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if (OpFeatures.isSupport(new int[]{69})
                && "usersleep".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                String opt = shell.getNextArg();
                final long ident = Binder.clearCallingIdentity();
                try {
                if (opt != null) {
                    if ("log".equals(opt)) {
                        opt = shell.getNextArg();
                        
                        if ("on".equals(opt)) {
                            mDebugKmeans = true;
                            mDebugIdleStats = true;
                            mDebugSleepState = true;
                            pw.println("mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned on");
                            Slog.d("OpPowerControllerService", "mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned on");
                        } else {
                            mDebugKmeans = false;
                            mDebugIdleStats = false;
                            mDebugSleepState = false;
                            pw.println("mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned off");
                            Slog.d("OpPowerControllerService", "mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned off");
                        }
                    } else if ("start".equals(opt)){
                        // The date and time arrive as two arguments and are joined with a space to
                        // match SIMPLE_DATE_FORMAT, for example a date argument followed by
                        // 23:00:00.
                        String date = shell.getNextArg();
                        String time = shell.getNextArg();
                        String dateFormat = date.concat(" ").concat(time);
                        try {
                            LocalDateTime ldt = LocalDateTime.parse(dateFormat, SIMPLE_DATE_FORMAT);
                            mSleepStartOverridden = ldt;
                            Slog.d("OpPowerControllerService", "mSleepStartOverridden: " + ldt);
                            scheduleNextAlarmIfNeededLocked();
                            pw.println("User sleep time is overrided!");
                        } catch (DateTimeParseException dtpe) {
                            pw.println("Invalid date format!!!");
                        }
                    } else if ("end".equals(opt)) {
                        String date = shell.getNextArg();
                        String time = shell.getNextArg();
                        String dateFormat = date.concat(" ").concat(time);
                        try {
                            LocalDateTime ldt = LocalDateTime.parse(dateFormat, SIMPLE_DATE_FORMAT);
                            mSleepEndOverridden = ldt;
                            Slog.d("OpPowerControllerService", "mSleepEndOverridden: " + ldt);
                            scheduleNextAlarmIfNeededLocked();
                            pw.println("User awake time is overrided!");
                        } catch (DateTimeParseException dtpe) {
                            pw.println("Invalid date format!!!");
                        }
                    } else if ("reset".equals(opt)) {
                        // Marks the state awake, queues exit from OPSM, drops both overrides and
                        // puts the timeouts back to 75 and 30 minutes, then re-arms the sleep
                        // alarm from learned data.
                        mSleepState = 7788;
                        mHandler.obtainMessage(MSG_LEAVE_OPSM).sendToTarget();

                        mSleepStartOverridden = null;
                        mSleepEndOverridden = null;
                        
                        mTimeOutAfterScreenOff = 75 * 60 * 1000;
                        mTimeOutBeforeUserAwake = 30 * 60 * 1000;
                        scheduleNextAlarmIfNeededLocked();
                    } else if ("timeoutAfterScreenOff".equals(opt)) {
                        opt = shell.getNextArg();
                        if (opt != null) {
                            // parseInt throws on a non-number; values below 0 are refused, while 0
                            // is accepted.
                            int timeout = Integer.parseInt(opt);
                            if (timeout >= 0) {
                                mTimeOutAfterScreenOff = timeout;
                                pw.println("mTimeOutAfterScreenOff=" + mTimeOutAfterScreenOff);
                            } else {
                                pw.println("Invalid value: " + opt);
                            }
                        } else {
                            pw.println("Option cannot be null!");
                        }
                    } else if ("timeoutBeforeUserAwake".equals(opt)) {
                        opt = shell.getNextArg();
                        if (opt != null) {
                            int timeout = Integer.parseInt(opt);
                            if (timeout >= 0) {
                                mTimeOutBeforeUserAwake = timeout;
                                pw.println("mTimeOutBeforeUserAwake=" + mTimeOutBeforeUserAwake);
                            } else {
                                pw.println("Invalid value: " + opt);
                            }
                        } else {
                            pw.println("Option cannot be null!");
                        }
                    } else if ("opsm".equals(opt)) {
                        final String op = shell.getNextArg();
                        if ("on".equals(op)) {
                            // Forced entry skips every check, including the sleep window, charging
                            // and screen state.
                            enterOPSMIfAppropriated(true);
                        } else if ("off".equals(op)) {
                            leaveOPSM();
                        } else {
                            pw.println("Unknown option: " + opt);
                        }
                    } else if ("sensor".equals(opt)) {
                        final String op = shell.getNextArg();
                        // on releases sensors through leaveOPSM and off restricts them through
                        // enterOPSM; neither changes mSensorEnabled.
                        if ("on".equals(op)) {
                            if(mSensorManager != null) {
                                OpSensorManager.leaveOPSM(mSensorManager);
                            }
                        } else if ("off".equals(op)) {
                            if(mSensorManager != null) {
                                OpSensorManager.enterOPSM(mSensorManager);
                            }
                        } else {
                            pw.println("Unknown option: " + opt);
                            pw.println("Please use on/off");
                        }
                    } else if ("sensor_restrict".equals(opt)) {
                        final String op = shell.getNextArg();
                        if ("enable".equals(op)) {
                            mSensorRestrict = true;
                        } else if ("disable".equals(op)) {
                            mSensorRestrict = false;
                        } else {
                            pw.println("SensorRestrict = " + mSensorRestrict);
                        }
                    } else if ("bluetooth".equals(opt)) {
                        // Acts on the adapter and the BLE scan setting directly, outside the OPSM
                        // saved state.
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter == null) {
                            pw.println("No bluetooth service");
                            return 0;
                        }
                        final String op = shell.getNextArg();
                        if ("enable".equals(op)) {
                            Settings.Global.putInt(mResolver,
                                    Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 1);
                            adapter.enable();
                        } else if ("disable".equals(op)) {
                            Settings.Global.putInt(mResolver,
                                    Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
                            adapter.disable(false);
                        } else {
                            pw.println("Bluetooth = " + (adapter.isEnabled() ? "on" : "off"));
                            int state = Settings.Global.getInt(mResolver,
                                    Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
                            pw.println("BluetoothBle = " + (state == 1 ? "on" : "off"));
                        }
                    }
                } else {
                    dumpUseSleep(pw);
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if (OpFeatures.isSupport(new int[]{133})
                && "overheat".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                // Overheat options change the helper's monitor settings; with no option the verb
                // dumps the helper and the heating records file.
                String opt = shell.getNextArg();
                if (opt != null) {
                    final long ident = Binder.clearCallingIdentity();
                    try {
                    if ("enable".equals(opt)) {
                        mOverHeatingDiagnosis.setMonitorEnabled(true);
                    } else if ("disable".equals(opt)) {
                        mOverHeatingDiagnosis.setMonitorEnabled(false);
                    } else if ("number".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setMonitorNum(Integer.parseInt(opt));
                    } else if ("temper".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setMonitorTemp(Integer.parseInt(opt));
                    } else if ("period".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setMonitorPeriod(Long.parseLong(opt));
                    } else if ("force-monitor".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setMonitorForced(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setMonitorForced(false);
                        } else {
                            pw.println("Unknown option: overheat force-monitor " + opt);
                            pw.println("Please enter overheat force-monitor [enable|disable]");
                        }
                    } else if ("monitor".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("start".equals(opt)) {
                            mOverHeatingDiagnosis.startMonitor();
                        } else if ("update".equals(opt)) {
                            mOverHeatingDiagnosis.updateMonitor();
                        } else if ("end".equals(opt)) {
                            mOverHeatingDiagnosis.endMonitor();
                        } else {
                            pw.println("Unknown option: overheat monitor " + opt);
                            pw.println("Please enter overheat monitor [start|update|end]");
                        }
                    } else if ("onlineconfig".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setOnlineConfig(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setOnlineConfig(false);
                        } else {
                            pw.println("Unknown option: overheat onlineconfig " + opt);
                            pw.println("Please enter overheat onlineconfig [enable|disable]");
                        }
                    } else if ("bugreport".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setBugreport(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setBugreport(false);
                        } else {
                            pw.println("Unknown option: overheat bugreport " + opt);
                            pw.println("Please enter overheat bugreport [enable|disable]");
                        }
                    } else if ("mdm".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setMDM(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setMDM(false);
                        } else {
                            pw.println("Unknown option: overheat mdm " + opt);
                            pw.println("Please enter overheat mdm [enable|disable]");
                        }
                    } else if ("critical_cpu".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setCriticalCpu(Integer.parseInt(opt));
                    } else {
                        pw.println("Unknown option: overheat " + opt);
                    }
                    } finally {
                        Binder.restoreCallingIdentity(ident);
                    }
                } else {
                    mOverHeatingDiagnosis.dump(pw);
                    pw.println("**** OverHeat Diagnosis Records ****");
                    dumpDiagnosisRecords(pw, "/data/system/power/diagnosis_heating.txt");
                }
            }
        } else if ("opsensormanager".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                // enable or disable sensor access for the uid given as the next argument.
                String opt = shell.getNextArg();
                if (opt != null) {
                    final long ident = Binder.clearCallingIdentity();
                    try {
                    if ("disable".equals(opt)) {
                        String uid = shell.getNextArg();
                        OpSensorManager.setSensorAccessState(mSensorManager, Integer.parseInt(uid), false);
                    } else if ("enable".equals(opt)) {
                        String uid = shell.getNextArg();
                        OpSensorManager.setSensorAccessState(mSensorManager, Integer.parseInt(uid), true);
                    } else {
                        pw.println("Unknown option: opsensormanager " + opt);
                    }
                    } finally {
                        Binder.restoreCallingIdentity(ident);
                    }
                } else {
                    mOnePlusSensorManager.dump(pw);
                }
            }
        } else if ("opcg".equals(cmd) && OpFeatures.isSupport(new int[]{269})) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                // Charging guarder options; an unknown option prints its usage text.
                String opt = shell.getNextArg();
                if (opt != null) {
                    final long ident = Binder.clearCallingIdentity();
                    try {
                    if ("disable".equals(opt)) {
                        mOnePlusChargingGuarder.disableCharging();
                    } else if ("enable".equals(opt)) {
                        mOnePlusChargingGuarder.enableCharging();
                    } else if ("setSleepTime".equals(opt)) {
                        String sleepStartTime = shell.getNextArg();
                        mOnePlusChargingGuarder.setDeepSleepStart(Long.parseLong(sleepStartTime));
                    } else if ("setDurationTime".equals(opt)) {
                        String durationTime = shell.getNextArg();
                        mOnePlusChargingGuarder.setDeepSleepDuration(Long.parseLong(durationTime));
                    } else if ("notification".equals(opt)) {
                        mOnePlusChargingGuarder.testNotification();
                    } else {
                        pw.println("  opcg");
                        pw.println("    Print the information of charging guarder.");
                        pw.println("  opcg [enable|disable]");
                        pw.println("    Enable or disable charging port.");
                        pw.println("  setSleepTime <value>");
                        pw.println("    Configure the time of sleep start time.");
                        pw.println("  setDurationTime <value>");
                        pw.println("    Configure the time of sleep duration time.");
                    }
                    } finally {
                        Binder.restoreCallingIdentity(ident);
                    }
                } else {
                    mOnePlusChargingGuarder.dump(pw);
                }
            }
        } else if ("standby".equals(cmd)) {
            // Prints the standby records file, without a permission check.
            pw.println("**** Standby Diagnosis Records ****");
            dumpDiagnosisRecords(pw, "/data/system/power/diagnosis_standby.txt");
        } else if ("deepsleepwhitelist".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            String opt = shell.getNextArg();
            if (opt != null) {
                // Adds each comma-separated package, reporting unknown ones, then pushes the
                // rebuilt app ids. clean pushes empty arrays but keeps the map, so the next update
                // pushes the old entries again.
                if ("update".equals(opt)) {
                    opt = shell.getNextArg();
                    if (opt != null) {
                        Slog.d("OpPowerControllerService", "deepsleepwhitelist update to " + opt);
                        pw.println("deepsleepwhitelist update to " + opt);
                        String [] splitPkg = opt.split(",");
                        for (int i = 0; i < splitPkg.length; i++) {
                            try {
                                addPackageToWhitelist(splitPkg[i]); 
                            } catch (PackageManager.NameNotFoundException e) {
                                pw.println("pkg: " + splitPkg[i] + " is not found");
                            }
                        }
                        mDeepSleepWhitelistAppIdArray = buildAppIdArray(null, mDeepSleepWhitelistApps,
                                mDeepSleepWhitelistAppIds);
                        mOpAlarmManager.setDeepSleepWhitelist(mDeepSleepWhitelistAppIdArray);
                        mOpPowerManager.setDeepSleepWhitelist(mDeepSleepWhitelistAppIdArray);  
                    }
                } else if ("get".equals(opt)) {
                    Slog.d("OpPowerControllerService", "mDeepSleepWhitelistAppIds:" + Arrays.toString(mDeepSleepWhitelistAppIdArray));
                    pw.println("WhitelistAppIdArray: " + Arrays.toString(mDeepSleepWhitelistAppIdArray));
                } else if ("clean".equals(opt)) {
                    Slog.d("OpPowerControllerService", "deepsleepwhitelist clean up to empty");
                    mOpAlarmManager.setDeepSleepWhitelist(new int[0]);
                    mOpPowerManager.setDeepSleepWhitelist(new int[0]);  
                }
            }
        } else if ("idle_whitelist".equals(cmd)) {
            // Prints the current OEM set and the last added and removed diffs.
            pw.println("*** DeviceIdle whitelist ***");
            printStringList(mOemDeviceIdleWhitelist, pw);
            pw.println("*** Added whitelist ***");
            printStringList(mAddedDeviceIdleWhitelist, pw);
            pw.println("*** Removed whitelist ***");
            printStringList(mRemovedDeviceIdleWhitelist, pw);
        } else if ("wifi".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            String opt = shell.getNextArg();
            // query prints and returns before any change; enable or disable calls setWifiEnabled
            // with the identity cleared.
            if (opt != null) {
                boolean enable = false;
                if ("enable".equals(opt)) {
                    enable = true;
                } else if ("disable".equals(opt)) {
                    enable = false;
                } else if ("query".equals(opt)) {
                    if (mWifiManager != null) {
                        pw.println(mWifiManager.isWifiEnabled());
                        Slog.d("OpPowerControllerService", "mWifiManager.isWifiEnabled()=" + mWifiManager.isWifiEnabled());
                    }
                    return 0;
                } else {
                    pw.println("Unknown option");
                    return 0;
                }
                final long ident = Binder.clearCallingIdentity();
                try {
                Slog.d("OpPowerControllerService", "setWifiEnabled to " + enable);
                pw.println("WiFi is " + (enable ? "enabled" : "disabled"));
                mWifiManager.setWifiEnabled(enable);
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            } else {
                pw.println("Please enter wifi option. [enable|disable|query]");
            }
        } else if ("tethering".equals(cmd) || "tether".equals(cmd)) {
            // The help names the verb "tethering"; the OEM handler only knew "tether". Both work.
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            // Checks tethering support first. enable starts Wi-Fi and Bluetooth tethering, and
            // disable stops each currently tethered interface by its type.
            if (!mConnectivityManager.isTetheringSupported()) {
                pw.println("Tethering is not supported");
                return 0;
            }
            final String[] tetheredIfaces =
                mConnectivityManager.getTetheredIfaces();
            String opt = shell.getNextArg();
            if (opt != null) {
                boolean enable = false;
                if ("enable".equals(opt)) {
                    enable = true;
                } else if ("disable".equals(opt)) {
                    enable = false;
                } else if ("query".equals(opt)) {
                    pw.println(Arrays.toString(tetheredIfaces));
                    return 0;
                } else {
                    pw.println("Unknown option");
                    return 0;
                }
                if (enable) {
                    mConnectivityManager.startTethering(ConnectivityManager.TETHERING_WIFI, false /* showProvisioningUi */,
                            mStartTetheringCallback);
                    mConnectivityManager.startTethering(ConnectivityManager.TETHERING_BLUETOOTH, false /* showProvisioningUi */,
                            mStartTetheringCallback);
                } else {
                    for (String s : tetheredIfaces) {
                        int type = ifaceNameToType(s);
                        Slog.d("OpPowerControllerService", "Tether interface = " + s + ", type = " + type);
                        mConnectivityManager.stopTethering(ifaceNameToType(s));
                    }
                }
            } else {
                pw.println("Please enter tether option. [enable|disable|query]");
            }
        } else if ("data".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            String opt = shell.getNextArg();
            // Data changes only on a valid default data subscription; with none, the message still
            // prints but nothing changes.
            if (opt != null) {
                boolean enable = false;
                if ("enable".equals(opt)) {
                    enable = true;
                } else if ("disable".equals(opt)) {
                    enable = false;
                } else if ("query".equals(opt)) {	
                    pw.println(mTelephonyManager.getDataEnabled());
                    Slog.d("OpPowerControllerService", "TelephonyManager.getDataEnabled()=" + mTelephonyManager.getDataEnabled());
                    return 0;
                } else {
                    pw.println("Unknown option");
                    return 0;
                }
                final boolean isDataEnabled = mTelephonyManager.getDataEnabled();
                Slog.d("OpPowerControllerService", "isDataEnabled=" + isDataEnabled + ", setDataEnabled to " + enable);
                pw.println("Data is " + (enable ? "enabled" : "disabled"));
                enableDisableData(enable);
            } else {
                pw.println("Please enter data option. [enable|disable|query]");
            }
        } else if (OpFeatures.isSupport(new int[]{69}) && "test".equals(cmd)) {
            // Works only while logging is on; it queues the first-activation message, which shows
            // the notification.
            if (mDebugOneplus) {
                String opt = shell.getNextArg();
                if (opt != null) {
                    if ("notification".equals(opt)) {
                        mHandler.obtainMessage(MSG_FIRST_ACTIVATION).sendToTarget();
                    } else {
                        pw.println("Unknown option");
                        return 0;
                    }
                } else {
                    pw.println("Please enter data option. [enable|disable|query]");
                }
            }
        } else if (OpFeatures.isSupport(new int[]{76}) &&
                "smartcontrol".equals(cmd)) {
            // Dumps smart-control state only while logging is on and the helper exists; it returns
            // -1 in every case except the two early returns.
            OpSmartPowerControl opSmartPowerControl = (OpSmartPowerControl)
                    OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_smart_power_control);
            if (mDebugOneplus && opSmartPowerControl != null) {
                String opt = shell.getNextArg();
                if (opt == null) {
                    opSmartPowerControl.shellCommand(pw);
                    return 0;
                } else if (!"deepclean".equals(opt)) {
                    pw.println("Unknown option");
                    return 0;
                }
                opSmartPowerControl.dumpDeepCleanWhitelist(pw);
            }
            return -1;
        } else if (OpFeatures.isSupport(new int[]{222})
                && "latestdaily".equals(cmd)) {
            // plain prints to the text writer, and proto writes a protobuf stream straight to the
            // output descriptor; the numeric argument is passed through as given.
            String opt = shell.getNextArg();
            if (opt == null) {
                pw.println("Unknown option");
                return 0;
            } else if ("config".equals(opt)) {
                dumpDailyProtoConfig("[shell] ", pw);
            } else if ("plain".equals(opt)) {
                boolean hasDailyData = OpBatteryStatsInjector.dumpLatestDailyInfo(pw,
                        256, null);
                Slog.d("OpPowerControllerService", "hasContent = " + hasDailyData);
            } else if ("proto".equals(opt)) {
                final ProtoOutputStream proto = new ProtoOutputStream(shell.getOutFileDescriptor());
                boolean hasDailyData = OpBatteryStatsInjector.dumpLatestDailyInfo(null,
                        128, proto);
                Slog.d("OpPowerControllerService", "hasContent = " + hasDailyData);
            }
        } else if ("BGC".equals(cmd)) {
            // An unknown or missing order falls back to BG.
            String opt = shell.getNextArg();
            IHighPowerDetector.BGCOrderType order = IHighPowerDetector.BGCOrderType.fromString(opt);
            if(order == null) {
                order = IHighPowerDetector.BGCOrderType.BG;
            }
            HighPowerDetectorInjector.dumpBGCStats(pw,order);
        } else if ("Qcommand".equals(cmd)) {
            // Each Qcommand option runs only when its feature is present; an unknown or missing
            // option prints an error.
            String opt = shell.getNextArg();
            if (opt != null) {
                if ("OPCS-resetClean".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{130})) {
                        OpPowerConsumpStatsInjector.resetClean(pw);
                    }
                } else if ("OPCS-getResult".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{130})) {
                        opt = shell.getNextArg();
                        IOpPowerConsumpStats.OrderType order = IOpPowerConsumpStats.OrderType.fromString(opt);
                        order = order != null ? order : IOpPowerConsumpStats.OrderType.BY_DROP;
                        OpPowerConsumpStatsInjector.getResult(pw, order);
                    }
                } else if ("BGC-resetClean".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{82})) {
                        HighPowerDetectorInjector.resetClean(pw);
                    }
                } else if ("BGC-getResult".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{82})) {
                        opt = shell.getNextArg();
                        IHighPowerDetector.BGCOrderType order = IHighPowerDetector.BGCOrderType.fromString(opt);
                        if (order == null) {
                            order = IHighPowerDetector.BGCOrderType.BG;
                        }
                        HighPowerDetectorInjector.getResult(pw, order);
                    }
                } else {
                    pw.println("Unknown option - Qcommand");
                    return 0;
                }
            } else {
                pw.println("Unknown option - Qcommand");
                return 0;
            }
        } else if ("dumpPkgStatInfo".equals(cmd)) {
            String opt = shell.getNextArg();
            OpPowerConsumpStatsInjector.dumpPkgStatInfo(opt);
        } else {
            // ShellCommand's default handler covers help and reports anything else as unknown.
            return shell.handleDefaultCommands(cmd);
        }
        return 0;
    }

    /**
     * Concatenates each rule's dump under the prefix, or a note when the list is null.
     */
    private String dumpFirewallRules(List<OPFirewallRule> fwRules,String prefix) {
        StringBuilder builder = new StringBuilder();
        if (fwRules != null) {
            for (int i =0; i < fwRules.size(); i++) {
                builder.append(fwRules.get(i).dumpInfo(prefix));
            }
        } else {
            builder.append(prefix + " OPFirewallRule is null");
        }
        return builder.toString();
    }

    // Applies or relieves the firewall rules for the packages in mFirewallList.
    private void applyGMSFirewallLocked(boolean restricted) {
        // In both directions, packages that already have a stored OPFirewallRule are skipped; the
        // code treats such a rule as set by the user. Rules are set for the package uid and for
        // UserHandle.getUid(999, uid), the same app id under user 999.
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "applyGMSFirewallLocked : " + restricted);
        }

        if (mDebugOneplus) {
            //do data dump before handle firewall.
            Slog.d("OpPowerControllerService", dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext),"all"));
        }
        // The list may not have been initialized yet, so try again here.
        if (!mInitFirewallList) {
            mInitFirewallList = initFirewallList();

            if (mDebugOneplus) {
                Slog.d("OpPowerControllerService", "re-init FirewallList again, mInitFirewallList: " + mInitFirewallList);
            }
        }

        // mIsApplyFirewallRule is marked before the binder calls, so a package counts as applied
        // even if a call throws.
        if (restricted) {
            for (int i = 0; i < mFirewallList.size(); i++) {
                OPFirewallRule fwRule;
                fwRule = OPFirewallUtils.selectFirewallRuleByPkg(mContext, mFirewallList.get(i).mPkg);
                if (fwRule != null ) {
                    if (mDebugOneplus) {
                        Slog.d("OpPowerControllerService", "oops, observe user ever modify OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg + ", so skip apply...");
                    }
                } else {
                    if (mDebugOneplus) {
                        Slog.d("OpPowerControllerService", "apply OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg);
                    }                    
                    mFirewallList.get(i).mIsApplyFirewallRule = true;
                    if (mNetworkManagementService != null) {
                        try {
                            mNetworkManagementService.setFirewallUidRule(0, mFirewallList.get(i).mUid,
                                    2);
                            mNetworkManagementService.setFirewallUidRule(0,
                                    UserHandle.getUid(999,mFirewallList.get(i).mUid),
                                    2);                            
                        } catch (IllegalStateException err) {
                            Slog.e("OpPowerControllerService", "IllegalStateException error message: " + err );
                        } catch (RemoteException err) {
                            Slog.e("OpPowerControllerService", "RemoteException error message: " + err );
                        }
                    } else {
                        if (mDebugOneplus) {
                            Slog.d("OpPowerControllerService", "mNetworkManagementService == null");
                        }
                    }
                }
            }
            if (mDebugOneplus) {
                String tag_apply = "after restricted, all";
                //do data dump after handle firewall.
                Slog.d("OpPowerControllerService",dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext),tag_apply));
            }                
        } else {
            // Relief only touches packages this service applied, and clears the flag first, so a
            // package with a stored rule is skipped now and on every later relief.
            for (int i = 0; i < mFirewallList.size(); i++) {
                if (mFirewallList.get(i).mIsApplyFirewallRule) {
                    OPFirewallRule fwRule;
                    mFirewallList.get(i).mIsApplyFirewallRule = false;
                    fwRule = OPFirewallUtils.selectFirewallRuleByPkg(mContext, mFirewallList.get(i).mPkg);
                    if (fwRule != null) {
                        if (mDebugOneplus) {
                            Slog.d("OpPowerControllerService", "oops, observe user ever modify OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg + ", so skip relief...");
                        }
                    } else {
                        if (mDebugOneplus) {
                            Slog.d("OpPowerControllerService", "relief OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg);
                        }
                        if (mNetworkManagementService != null) {
                            try {
                                mNetworkManagementService.setFirewallUidRule(0,
                                        mFirewallList.get(i).mUid, 1);
                                mNetworkManagementService.setFirewallUidRule(0,
                                        UserHandle.getUid(999,mFirewallList.get(i).mUid),
                                        1);
                            } catch (RemoteException err) {
                                if (mDebugOneplus) {
                                    Slog.e("OpPowerControllerService", "RemoteException error message: " + err );
                                }
                            }
                        } else {
                            if (mDebugOneplus) {
                                Slog.d("OpPowerControllerService", "mNetworkManagementService == null");
                            }
                        }
                    }
                } else {
                    if (mDebugOneplus) {
                        Slog.d("OpPowerControllerService", "oops, not ever apply OPFirewallRule before on pkg: " + mFirewallList.get(i).mPkg + ", so skip relief");
                    }
                }
            }
            if (mDebugOneplus) {
                String tag_relief = "after relief, all";
                //do data dump after handle firewall.
                Slog.d("OpPowerControllerService",dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext),tag_relief));
            }
        }
    }

    // Returns 6 for wigig, 0 for wifi, 1 for usb, 2 for bluetooth, -1 otherwise.
    private int ifaceNameToType(String iface) {
        // Wi-Fi regexes are tried first, so a name matching both the Wi-Fi and the USB list is
        // typed as Wi-Fi. Within Wi-Fi, only an exact match of the vendor.wigig.interface
        // property, default "wigig0", is wigig.
        if (matchesDownstreamRegexs(iface, tetherableWifiRegexs)) {
            final String wigigIface = SystemProperties.get("vendor.wigig.interface", "wigig0");
            if (wigigIface.equals(iface)) {
                return 6;
            } else {
                return 0;
            }
        } else if (matchesDownstreamRegexs(iface, tetherableUsbRegexs)) {
            return 1;
        } else if (matchesDownstreamRegexs(iface, tetherableBluetoothRegexs)) {
            return 2;
        }
        return -1;
    }

    /**
     * String.matches requires the whole name to match the regex; a matching substring is not
     * enough.
     */
    private static boolean matchesDownstreamRegexs(String iface, String[] regexs) {
        for (String regex : regexs) {
            if (iface.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dump entry point; dumpInternal checks the dump permission.
     */
    public void dump(FileDescriptor fd, final PrintWriter pw, String[] args) {
        dumpInternal(fd, pw, args);
    }

    /**
     * Runs a fresh Shell for each command; its onCommand routes into onShellCommand.
     */
    @Override
    public void onShellCommand(FileDescriptor in, FileDescriptor out,
            FileDescriptor err, String[] args, ShellCallback callback,
            ResultReceiver resultReceiver) {
        (new Shell()).exec(this, in, out,
                err, args, callback, resultReceiver);
    }

    /**
     * Opens a 5-minute window in which the network is restored during OPSM. Callers need
     * DEVICE_POWER, and the work runs with the calling identity cleared.
     */
    public void acquireNetworkTemp() {
        if (!OpFeatures.isSupport(new int[] { 69 })) {
            return;
        }
        OPLogger.Slog.d("OpPowerControllerService", "acquireNetworkTemp");
        mContext.enforceCallingOrSelfPermission("android.permission.DEVICE_POWER", null);
        final long ident = Binder.clearCallingIdentity();
        try {
            acquireNetworkTempInternal();
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    /**
     * Synchronized like enableRestriction, so the flag and the restriction state are read
     * together. It applies the deferred wakelock and app-start parts when full restriction is
     * already on.
     */
    public synchronized void inform1stLightIdle() {
        // Only the system uid may report this.
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        Slog.v("OpPowerControllerService", "Update mIsAfter1stLightIdle to true, mIsUnderRestriction="
                + mIsUnderRestriction.toString());
        mIsAfter1stLightIdle = true;
        if (mIsUnderRestriction == PkgRestrictType.ENABLE && mRestrictType == IHighPowerDetector.RestrictType.FULLY) {
            OpPowerManagerInjector.disableExclusiveWakeLocks(true);
            OpStartAppControlInjector.updateGMSRestrict(true);
        }
    }

    /**
     * Clears the light-idle flag and lifts the wakelock and app-start parts whatever the
     * restriction state. The alarm, detector and firewall parts stay as enableRestriction left
     * them.
     */
    public void informDeviceActive() {
        // Only the system uid may report this.
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        Slog.v("OpPowerControllerService", "Update mIsAfter1stLightIdle to false");
        mIsAfter1stLightIdle = false;
        OpPowerManagerInjector.enableExclusiveWakeLocks(true);
        OpStartAppControlInjector.updateGMSRestrict(false);
    }

    /**
     * Requires the dump permission. The first argument not starting with "-", together with
     * everything after it, runs as a shell command with output to fd; "-h" prints help, "-a" is
     * skipped, and any other "-" option aborts. Without such an argument it dumps the sleep state,
     * heating records, restriction info, standby records, high-power stats and the daily power
     * files.
     */
    void dumpInternal(FileDescriptor fd, final PrintWriter pw, String[] args) {
        if (!DumpUtils.checkDumpPermission(mContext, "OpPowerControllerService", pw)) return;
        int opt = 0;
        if (args != null) {
            int userId = UserHandle.USER_SYSTEM;
            for (; opt < args.length; opt++) {
                String cmd = args[opt];
                if ("-h".equals(cmd)) {
                    dumpHelp(pw);
                    return;
                } else if ("-a".equals(cmd)) {
                    // Ignore
                } else if (cmd.length() > 0 && cmd.charAt(0) == '-') {
                    pw.println("Unknown option: " + cmd);
                    return;
                } else {
                    Shell shell = new Shell();
                    shell.userId = userId;
                    String[] newArgs = new String[args.length - opt];
                    System.arraycopy(args, opt, newArgs, 0, args.length - opt);
                    shell.exec(this, null, fd, null, newArgs, null,
                            new ResultReceiver(null));
                    return;
                }
            }
        }
        synchronized (this) {
           if (OpFeatures.isSupport(new int[] { 69 })){
                dumpUseSleep(pw);
           }
           if (OpFeatures.isSupport(new int[] { 133 })){
                mOverHeatingDiagnosis.dump(pw);
           }
            pw.println("**** OverHeat Diagnosis Records ****");
            this.dumpDiagnosisRecords(pw,"/data/system/power/diagnosis_heating.txt");
            pw.println();

            pw.println("**** Restrict Config****");
            dumpRestrictInfo(true, pw);
            pw.println();

            pw.println("**** Standby Diagnosis Records ****");
            this.dumpDiagnosisRecords(pw,"/data/system/power/diagnosis_standby.txt");
            pw.println();

            pw.println("**** BGC ****");
            HighPowerDetectorInjector.dumpBGCStats(pw,IHighPowerDetector.BGCOrderType.BG);
            pw.println();

            pw.println("**** Daily_Power_File_START ****");
            OpPowerConsumpStatsInjector.dumpDailyPowerFiles("****",pw);
            HighPowerDetectorInjector.dumpDailyPowerFiles("****",pw);
            pw.println();
            pw.println("**** Daily_Power_File_END ****");

            StandbyDetectInjector.dumpStandbyStats(pw);
        }
    }

    /**
     * Labels both doze states and sleep states, which works because 0 to 7 and the two sleep
     * values don't overlap. A value without a case, such as STATE_QUICK_DOZE_DELAY, prints
     * STATE_UNKNOWN.
     */
    String convertToString(int sleepState) {
        switch (sleepState) {
        case STATE_ACTIVE:
            return "STATE_ACTIVE";
        case STATE_INACTIVE:
            return "STATE_INACTIVE";
        case STATE_IDLE_PENDING:
            return "STATE_IDLE_PENDING";
        case STATE_SENSING:
            return "STATE_SENSING";
        case STATE_LOCATING:
            return "STATE_LOCATING";
        case STATE_IDLE:
            return "STATE_IDLE";
        case STATE_IDLE_MAINTENANCE:
            return "STATE_IDLE_MAINTENANCE";
        case STATE_SLEEP:
            return "STATE_SLEEP";
        case STATE_AWAKE:
            return "STATE_AWAKE";
        default:
            return "STATE_UNKNOWN";
        }
    }

    /**
     * OPSM_ENABLED_UNKNOWN, -2, has no case of its own and falls to the default label of the same
     * name.
     */
    String convertOPSMEnabledToString(int opsmEnabled) {
        switch (opsmEnabled) {
        case OPSM_DISABLED_BY_USER:
            return "OPSM_DISABLED_BY_USER";
        case OPSM_ENABLED_BY_USER:
            return "OPSM_ENABLED_BY_USER";
        case OPSM_DISABLED_BY_SYSTEM:
            return "OPSM_DISABLED_BY_SYSTEM";
        case OPSM_ENABLED_BY_SYSTEM:
            return "OPSM_ENABLED_BY_SYSTEM";
        default:
            return "OPSM_ENABLED_UNKNOWN";
        }
    }

    /**
     * Prints the sleep tunables, the current doze, sleep and OPSM flags, live and saved radio
     * states, the timing fields, the recorded spans and the predicted next window, preferring the
     * overrides.
     */
    private void dumpUseSleep(PrintWriter pw) {
        pw.println();
        pw.println("CODE_VERSION" + "    : " + "1.1");
        pw.println("**** HYPNUS CONFIGURATION ****");
        pw.println("Hypnus" + "   : " +
                (SystemProperties.getInt("persist.sys.hypnus.daemon.enable", 1) == 1));

        // log configurations
        pw.println("**** USER DEEP SLEEP CONFIGURATION ****");
        pw.println("MAX IDLE ITEMS" + "  : " + mMaxIdleItems);
        pw.println("MIN IDLE ITEMS" + "  : " + mMinIdleItems);
        pw.println("MAX IDLE LENGTH" + " : " + mMaxIdleLength);
        pw.println("MIN IDLE LENGTH" + " : " + mMinIdleLength);
        pw.println("MIN RECORD TIME" + " : " + mMinRecordTime);
        pw.println("COEFFICIENT OF VARIATION" + " : " + String.format("%.3f", mCoefVar));
        pw.println();

        // log all doze states
        pw.println(" Doze State" + " = " + convertToString(mDozeState));
        pw.println(" User Sleep" + " = " + mUserSleep);
        pw.println("Sleep State" + " = " + convertToString(mSleepState));
        pw.println(" OPSMEnabled" + " = " + convertOPSMEnabledToString(mOPSMEnabled));
        pw.println(" OPSMActive" + " = "+ mOPSMActive);
        pw.println(" SensorRestrict" + " = "+ mSensorRestrict);
        pw.println(" BluetoothRestrict" + " = "+ mBluetoothRestrict);
        pw.println(" isCharging" + " = " + mIsCharging);
        pw.println();

        // log wifi and data states
        if (mWifiManager != null) {
            pw.println("    CurrentWifiState" + " = " + mWifiManager.isWifiEnabled());
        }
        if (mTelephonyManager != null) {
            pw.println("    CurrentDataState" + " = " + mTelephonyManager.isDataEnabled());
        }
        pw.println("             mSavedWifiState" + " = " + mSavedWifiState);
        pw.println("             mSavedDataState" + " = " + mSavedDataState);
        pw.println("        mSavedTetheredIfaces" + " = " + Arrays.toString(mSavedTetheredIfaces));
        pw.println("        mSavedBluetoothState" + " = " + mSavedBluetoothState);
        pw.println("mSavedBleScanAlwaysAvailable" + " = " + mSavedBleScanAlwaysAvailable);
        pw.println();

        if (mScreenOffStart == null) {
            pw.println("Screen-off time = ");
        } else {
            pw.println("Screen-off time = " + mScreenOffStart.format(SIMPLE_DATE_FORMAT));
        }
        if(mLastEnterOpsmTime != null) {
            pw.println("last OPSM enter = " + mLastEnterOpsmTime.format(SIMPLE_DATE_FORMAT));
        }
        if(mLastExitOpsmTime != null) {
            pw.println("last OPSM exit = " + mLastExitOpsmTime.format(SIMPLE_DATE_FORMAT));
        }
        final LocalDateTime now = LocalDateTime.now();
        pw.println("Current local date time = " + now.format(SIMPLE_DATE_FORMAT));
        pw.println("mTimeOutAfterScreenOff = " + mTimeOutAfterScreenOff);
        pw.println("mTimeOutBeforeUserAwake = " + mTimeOutBeforeUserAwake);
        pw.println("ActivationCount = " + mActivationCount);
        pw.println();

        if (mIdleStats != null) {
            final LocalTime start = mIdleStats.getDeepSleepStart();
            final Duration duration = mIdleStats.getDeepSleepDuration();
            final LocalDateTime nextSleepStart = mIdleStats.getNextSleepStart();
            final LocalDateTime nextSleepEnd = mIdleStats.getNextSleepEnd();
            pw.println("**** IDLE RECORD STATISTICS ****");
            pw.println("Total idle records: " + mIdleStats.getSize());
            mIdleStats.dumpIdleItems(pw);
            LocalDateTime lastRecordTime = mIdleStats.getLastRecordTime();
            // Prints zeros unless a start, a duration and a last write time all exist.
            if (start != null && duration != null && lastRecordTime != null) {
                pw.println("Last update time: " + lastRecordTime.format(SIMPLE_DATE_FORMAT));
                pw.println("deep-sleep: start=" + start.format(SIMPLE_TIME_FORMAT) + ", duration=" +
                    duration);
            } else {
                pw.println("Last update time: 0");
                pw.println("deep-sleep: start=0, length=0");
            }
            pw.println();

            pw.println("**** User DEEP SLEEP PROGNOSIS ****");
            if (mSleepStartOverridden != null) {
                pw.println("Sleep Start (overridden) = " + mSleepStartOverridden.toString());
            } else if (nextSleepStart != null) {
                pw.println("Sleep Start = " + nextSleepStart.format(SIMPLE_DATE_FORMAT));
            }
            if (mSleepEndOverridden != null) {
                pw.println("Sleep End (overridden) = " + mSleepEndOverridden.toString());
            } else if (nextSleepEnd != null) {
                pw.println("Sleep End = " + nextSleepEnd.format(SIMPLE_DATE_FORMAT));
            }
        }
    }

    /**
     * Copies the file in 1 KB chunks and stops after the first chunk that ends past the timeout. A
     * missing file or a read error is reported in the output.
     */
    private void dumpDiagnosisRecords(PrintWriter pw, String sourcefile) {
        FileInputStream fis = null;
        int bufSize = 1024;
        byte[] buffer = new byte[bufSize];
        try {
            File f = new File(onDevice(sourcefile));
            if (f.exists()) {
                fis = new FileInputStream(f);
                int length = 0;
                long nowELAPSED = SystemClock.elapsedRealtime();
                // Stop reading once the timeout has passed
                while ((length = fis.read(buffer)) != -1) {
                    pw.print(new String(buffer, 0, length));
                    if (SystemClock.elapsedRealtime() - nowELAPSED >= timeout) {
                        pw.println("**** Exceed read timeout, force exit ***");
                        break;
                    }
                }
            } else {
                pw.println("**** File not found ****");
            }
        } catch (IOException e) {
            pw.println("**** Failed to read, " + e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Slog.w("OpPowerControllerService", "Error dumpDiagnosisRecords", ex);
            }
        }
    }

    /**
     * Treats millis as an epoch instant and converts it to local time in the system zone.
     */
    public LocalDateTime millisToLocalDateTime( long millis) {
	 Instant instant = Instant.ofEpochMilli(millis);
	 LocalDateTime date = instant.atZone(ZoneId.systemDefault()).toLocalDateTime();
	 return date;
    }

    /**
     * Interprets the local time in the system zone; a time inside a daylight-saving gap is moved
     * later by the length of the gap, as ZonedDateTime does.
     */
    private long convertLocalDateTimeToUtcMillis(LocalDateTime date) {
	 ZonedDateTime zdt = date.atZone(ZoneId.systemDefault());
	 Instant instant = zdt.toInstant();
        return instant.toEpochMilli();
    }

    /**
     * Playback counts only when the music stream is active and its volume is above 0, so muted
     * playback blocks neither OPSM nor early restriction.
     */
    private boolean isMusicPlaying() {
        final int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final boolean isMusicActive = mAudioManager.isMusicActive();
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "currentVolume: " + currentVolume);
            Slog.d("OpPowerControllerService", "isMusicActive: " + isMusicActive);
        }
        return isMusicActive && (currentVolume != 0);
    }

    /**
     * A pending window is extended by cancelling its alarm; otherwise the network is restored, but
     * only if OPSM is active. The new deadline is 300000 ms from now on the elapsed clock, so
     * calls at 0 and 2 minutes leave one alarm at 7 minutes.
     */
    void acquireNetworkTempInternal() {
        if(mNextAlarmFromOPSM != 0) {
               mAlarmManager.cancel(mRestrictAlarmListener);
        } else {
            if(mOPSMActive == true) {
                restoreNetwork();
            }
        }
        mNextAlarmFromOPSM = SystemClock.elapsedRealtime() + 5 * 60 * 1000L;

        mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, mNextAlarmFromOPSM,
                "PowerController.RestrictNetwork", mRestrictAlarmListener, mHandler);
    }

    /**
     * Acts on the default data subscription and skips an invalid id.
     */
    private void enableDisableData(boolean enable) {
        int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        OPLogger.Slog.d("OpPowerControllerService", "dataSubId=" + dataSubId);
        if (SubscriptionManager.isValidSubscriptionId(dataSubId)) {
            OPLogger.Slog.d("OpPowerControllerService", "setDataEnabled=" + enable + " at subId" + dataSubId);
            mTelephonyManager.setDataEnabled(dataSubId,enable);
        }
    }

    /**
     * Turns off data, Wi-Fi and always-available Wi-Fi scanning only where the saved flag says
     * each was on; with Wi-Fi off at entry, Wi-Fi is not touched.
     */
    void restrictNetwork() {
        if(mSavedDataState == true) {
            enableDisableData(false);
            OPLogger.Slog.d("OpPowerControllerService", "Disable data network");
        } else {
            OPLogger.Slog.d("OpPowerControllerService", "Data network is disabled");
        }
        OPLogger.Slog.d("OpPowerControllerService", "Wifi state = " + mSavedWifiState);
        if(mSavedWifiState == true) {
            mWifiManager.setWifiEnabled(false);
            OPLogger.Slog.d("OpPowerControllerService", "Disable wifi network");
        } else {
            OPLogger.Slog.d("OpPowerControllerService", "Wifi network is disabled");
        }
        OPLogger.Slog.d("OpPowerControllerService", "Wifi Scan state = " + mSavedWifiScanState);
        if(mSavedWifiScanState == true) {
            Settings.Global.putInt(mResolver, Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0);
            OPLogger.Slog.d("OpPowerControllerService", "Disable wifi scan");
        } else {
            OPLogger.Slog.d("OpPowerControllerService", "Wifi scan is disabled");
        }
    }

    /**
     * Reverses restrictNetwork in the opposite order, and only for the radios saved as on.
     */
    void restoreNetwork() {
        if(mSavedWifiScanState == true) {
            Settings.Global.putInt(mResolver, Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 1);
            OPLogger.Slog.d("OpPowerControllerService", "Restore wifi scan");
        }
        if(mSavedWifiState == true) {
            mWifiManager.setWifiEnabled(mSavedWifiState);
            OPLogger.Slog.d("OpPowerControllerService", "Restore wifi network");
        }
        if(mSavedDataState == true) {
                enableDisableData(mSavedDataState);
            OPLogger.Slog.d("OpPowerControllerService", "Restore data network");
        }
    }

    /**
     * Applies at most once per cycle: network policy early restriction plus wakelock and alarm
     * restriction, then sets the flag that both methods check.
     */
    void applyEarlyRestriction() {
        synchronized (mLock) {
            if (mEarlyRestrictionEnabled) {
                return;
            }
            OPLogger.Slog.d("OpPowerControllerService", "applyEarlyRestriction");
            OpNetworkPolicyInjector.setEarlyRestriction();
            mOpPowerManager.setWakelockRestriction(true);
            if (mOpAlarmAlignment != null) {
                mOpAlarmAlignment.setAlarmRestriction(true);
            }
            mEarlyRestrictionEnabled = true;
       }
    }

    /**
     * With nothing applied, it cancels a pending early-restriction alarm instead; otherwise it
     * lifts the wakelock and alarm restriction and clears the flag.
     */
    void releaseEarlyRestriction() {
        synchronized (mLock) {
            if (!mEarlyRestrictionEnabled) {
                //there is no early restriction
                mAlarmManager.cancel(mEarlyRestrictionAlarmListener);
                return;
            }
            OPLogger.Slog.d("OpPowerControllerService", "releaseEarlyRestriction");
            mOpPowerManager.setWakelockRestriction(false);
            if (mOpAlarmAlignment != null) {
                mOpAlarmAlignment.setAlarmRestriction(false);
            }
            mEarlyRestrictionEnabled = false;
        }
    }

    /**
     * High importance, no sound or vibration, and blockable by the user.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        if (notificationManager == null) {
            return;
        }

        NotificationChannel notificationChannel = new NotificationChannel("power_control_notification",
                "Power Control", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.setBlockable(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Builds the notification that opens the screen named by ADVANCED_OPTIMIZATION_ACTIVITY. Title
     * and text come from resource ids, and the intent flags clear the task so the screen opens
     * fresh.
     */
    private Notification createNotification() {
        Intent intent = new Intent("com.android.settings.action.BACKGROUND_OPTIMIZE_SWITCH");
        intent.putExtra("classname", "com.ixlalor.settings.backgroundoptimize.funcswitch.BgOptimizeSwitchActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String title = mContext.getString(84869356);
        String details = mContext.getString(84869355);

        Notification notification = new Notification.Builder(mContext,
                "power_control_notification")
                .setSmallIcon(84345198)
                .setColor(mContext.getColor(17170460))
                .setContentTitle(title)
                .setContentText(details)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSound(null, null)
                .setCategory(Notification.CATEGORY_SYSTEM)
                .setPriority(Notification.PRIORITY_MAX)
                .setFlag(Notification.FLAG_AUTO_CANCEL, true)
                .build();
        return notification;
    }

    public boolean isDeepSleepWhitelist(int appId) {
       return true;
    }

    /**
     * Only the system uid gets a real answer; other callers get false. The lookup is by package
     * name against the current set.
     */
    public boolean isOemDeviceIdleWhitelist(String packageName) {
        // Only the system may query this list
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }
        synchronized (mLock) {
            if (mOemDeviceIdleWhitelist != null) {
                return mOemDeviceIdleWhitelist.contains(packageName);
            }
            return false;
        }
    }

	/**
	 * Prints the set, or a note when it is null.
	 */
	private void printStringList(Set<String> list, PrintWriter pw) {
        if (list != null) {
            pw.println("List: " + Arrays.toString(list.toArray()));
        } else {
            pw.println("List is null! ");
        }
    }

    /**
     * Rebuilds the package-to-app-id map for the current set under mLock. retainAll first drops
     * packages no longer listed; then each listed package that resolves across all users is
     * stored, while unresolved ones are logged and skipped. The array is rebuilt from the map at
     * the end.
     */
    private void updateOemDeviceIdleWhitelistMap() {
        final PackageManager pm = mContext.getPackageManager();
        synchronized (mLock) {
            mOemDeviceIdleWhitelistApps.keySet().retainAll(mOemDeviceIdleWhitelist);
            Iterator<String> it = mOemDeviceIdleWhitelist.iterator();
            while (it.hasNext()) {
                String pkg = it.next();
                ApplicationInfo ai;
                try {
                    if (mDebugOneplus) {
                        OPLogger.Slog.d("OpPowerControllerService", "updateOemDeviceIdleWhitelistMap: " + pkg);
                    }
                    ai = pm.getApplicationInfo(pkg, PackageManager.MATCH_ANY_USER);
                    if (ai != null) {
                        mOemDeviceIdleWhitelistApps.put(pkg, UserHandle.getAppId(ai.uid));
                        if (mDebugOneplus) {
                            OPLogger.Slog.d("OpPowerControllerService", "updateOemDeviceIdleWhitelistMap: uid=" + ai.uid);
                        }
                     }
                } catch (PackageManager.NameNotFoundException e) {
                        Slog.w("OpPowerControllerService", "Failed to updateOemDeviceIdleWhitelistMap, package name not found: " + pkg);
                }
            }
        mOemDeviceIdleWhitelistAppIdArray =
                buildAppIdArray(null, mOemDeviceIdleWhitelistApps,
                        mOemDeviceIdleWhitelistAppIds);
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "mOemDeviceIdleWhitelistAppIdArray = "
                    + Arrays.toString(mOemDeviceIdleWhitelistAppIdArray));
        }
        }
    }

    /**
     * Merges the app ids of both maps into outAppIds, which is cleared first, and returns its
     * keys. The sparse array drops duplicates and keeps keys ascending, so {a: 10050, b: 10020, c:
     * 10050} gives [10020, 10050].
     */
    private static int[] buildAppIdArray(ArrayMap<String, Integer> systemApps,
            ArrayMap<String, Integer> userApps, SparseBooleanArray outAppIds) {
        outAppIds.clear();
        if (systemApps != null) {
            for (int i = 0; i < systemApps.size(); i++) {
                outAppIds.put(systemApps.valueAt(i), true);
            }
        }
        if (userApps != null) {
            for (int i = 0; i < userApps.size(); i++) {
                outAppIds.put(userApps.valueAt(i), true);
            }
        }
        int size = outAppIds.size();
        int[] appids = new int[size];
        for (int i = 0; i < size; i++) {
            appids[i] = outAppIds.keyAt(i);
        }
        return appids;
    }

    /**
     * Pushes the added and removed diffs to the device idle service, but only for packages the
     * smart power control reports as its apps; without that helper, nothing is pushed. Before any
     * online list arrives, the added set holds a copy of the OEM defaults, so a null config list
     * pushes every qualifying default.
     */
    private void applyIdleWhitelistForSmart(){
        IDeviceIdleController mIdleController =  null;
        OpSmartPowerControl opSmartPowerControl = (OpSmartPowerControl)OneplusContextStub.queryInterface(
                IOneplusContextStub.EStubType.oneplus_smart_power_control);

        for (String packageName : mAddedDeviceIdleWhitelist) {
            if (opSmartPowerControl != null && opSmartPowerControl.isSmartOptApp(packageName)) {
                try {
                    mIdleController =  IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
                    if(mIdleController != null) {
                        mIdleController.addPowerSaveWhitelistApp(packageName);
                        OPLogger.Slog.d("OpPowerControllerService", "Add " + packageName + "into the idle whitelist");
                    }
                } catch (RemoteException re) {
                        Slog.w("OpPowerControllerService", "addPowerSaveWhitelistApp failed!");
                }
            }
        }

        for(String packageName : mRemovedDeviceIdleWhitelist) {
            if (opSmartPowerControl != null && opSmartPowerControl.isSmartOptApp(packageName)) {
                try{
                    mIdleController = IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
                    if (mIdleController != null) {
                        mIdleController.removePowerSaveWhitelistApp(packageName);
                        OPLogger.Slog.d("OpPowerControllerService", "Remove " + packageName + "from the idle whitelist");
                    }
                } catch (RemoteException re) {
                        Slog.w("OpPowerControllerService", "removePowerSaveWhitelistApp failed!");
                }
            }
        }
    }

    /**
     * Hands the latest deep-clean list on as the online whitelist.
     */
    private void updateDeepCleanWhitelist() {
        DeepCleanWhitelist.setOnlineWhitelist(mDeepCleanWhitelist);
    }

    /**
     * Returns the field's array itself. Each rebuild assigns a new array, so a reference a caller
     * already holds keeps the old contents.
     */
    public int[] getOemDeviceIdleWhitelist() {
        synchronized (mLock) {
            return mOemDeviceIdleWhitelistAppIdArray;
        }
    }

    /**
     * Same lookup as isOemDeviceIdleWhitelist, but without the caller check.
     */
    public boolean isOemDeviceIdleWhitelistApp(String packageName) {
        boolean ret = false;
        synchronized (mLock) {
            ret = mOemDeviceIdleWhitelist.contains(packageName);
        }
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "isOemDeviceIdleWhitelistApp: " + packageName + ", ret=" + ret);
        }
        return ret;
    }
}
