package com.android.server;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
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

public class OpPowerControllerService extends IOpPowerController.Stub {

    /**
     * Both callbacks do nothing, so the outcome of a tethering start is not observed through this
     * object.
     */
    private static final class OnStartTetheringCallback extends ConnectivityManager.OnStartTetheringCallback {
        public void onTetheringStarted() {}

        public void onTetheringFailed() {}
    }

    private static final String CODE_VERSION = "1.1";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    private static final boolean DEBUG_KMEANS = false;
    private static final boolean DEBUG_IDLE_STATS = false;
    private static final boolean DEBUG_SLEEP_STATE = false;
    /**
     * Non-final copies that start from the constants above, so logging can differ from the
     * build-time default while running.
     */
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    private static boolean mDebugKmeans = DEBUG_KMEANS;
    private static boolean mDebugIdleStats = DEBUG_IDLE_STATS;
    private static boolean mDebugSleepState = DEBUG_SLEEP_STATE;
    private static final String LOG_TAG = "OpPowerControllerService";
    private static final int DELAY_DEBOUNCE = 2000;
    private static final int DELAY_START = 5000;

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
     * These values match STATE_SLEEP (5566) and STATE_AWAKE (7788), so a sleep state and the
     * message that handles it share one number.
     */
    private static final int MSG_ENTER_OPSM = 5566;
    private static final int MSG_LEAVE_OPSM = 7788;

    /**
     * 204 is HTTP No Content and 302 is a redirect. 599 is outside the standard status codes, so
     * it cannot clash with a real reply.
     */
    public static final int SUCCESS_CODE = 204;
    public static final int FAILED_CODE = 599;
    public static final int PORTAL_CODE = 302;

    private final ArrayMap<String, Integer> mDeepSleepWhitelistApps = new ArrayMap<>();
    /**
     * Has no initializer, so it stays null until it is assigned.
     */
    private int[] mDeepSleepWhitelistAppIdArray;
    private final SparseBooleanArray mDeepSleepWhitelistAppIds = new SparseBooleanArray();

    private static final int POLICY_DEFAULT = 0;
    private static final int POLICY_AGGRESSIVE = 1;

    /**
     * Only values above zero count as enabled, so checks use "> 0" rather than a single constant.
     */
    private static final int OPSM_ENABLED_UNKNOWN = -2;
    private static final int OPSM_DISABLED_BY_SYSTEM = -1;
    private static final int OPSM_DISABLED_BY_USER = 0;
    private static final int OPSM_ENABLED_BY_USER = 1;
    private static final int OPSM_ENABLED_BY_SYSTEM = 2;

    private static final boolean DAILY_PROTO_ENABLED = false;

    /**
     * TIME_START (0) and TIME_LENGTH (1) together cover all DIMENSION (2) slots.
     */
    private static final int TIME_START = 0;
    private static final int TIME_LENGTH = 1;
    private static final int DIMENSION = 2;

    private static final String PROJECT_CONFIG_NAME = "PowerControl";
    /**
     * Static, so one lock is shared by every instance and every alarm listener here.
     */
    private static Object mLock = new Object();

    private static final String ACTION_RECORD_IDLE_ITEM = "net.oneplus.powercontroller.action.RECORD_IDLE_ITEM";
    private static final String ACTION_RESTORE_IDLE_ITEM = "net.oneplus.powercontroller.action.RESTORE_IDLE_ITEM";
    private static final String ACTION_PROCESS_KMEANS = "net.oneplus.powercontroller.action.PROCESS_KMEANS";
    private static final String ACTION_IDLE_STATS_CONFIG = "net.oneplus.powercontroller.action.IDLE_STATS_CONFIG";

    /**
     * Constants for carriers
     */
    private static final String STR_CARRIER_PROP = "ro.boot.opcarrier";
    private static final String STR_CARRIER_TMO = "tmo";
    private static final String STR_CARRIER_DEFAULT = "0";

    private static final String POWER_CONTROL_NOTIFICATION_CHANNEL_NAME = "Power Control";
    private static final String POWER_CONTROL_NOTIFICATION_CHANNEL_ID = "power_control_notification";

    private static final String EXTRA_CLASSNAME = "classname";
    private static final String ACTION_OPTIMIZE_SWITCH =
            "com.android.settings.action.BACKGROUND_OPTIMIZE_SWITCH";
    private static final String ADVANCED_OPTIMIZATION_ACTIVITY =
            "com.ixlalor.settings.backgroundoptimize.funcswitch.BgOptimizeSwitchActivity";
    private static final String INTENT_OPSM_CHECK = "net.oneplus.powercontroller.intent.OPSM";

    public static final int REQUEST_SLEEP_CHANGE = 0;
    public static final int REQUEST_OPSM = 1;

    private static final String PROP_OP_POWER_VERSION = "persist.sys.op_power_version";
    private static final String PROP_LAST_OTA_KEY = "persist.sys.version.lastota";
    private static final String PROP_HYPNUS = "persist.sys.hypnus.daemon.enable";

    private boolean mSavedNfcState;

    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Same pattern as FULL_DATE_FORMAT, but for java.time values.
     */
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter SIMPLE_TIME_FORMAT = DateTimeFormatter.ISO_LOCAL_TIME;

    private static final String DUMP_DAILY_POWER_FILES_START = "**** Daily_Power_File_START ****";
    private static final String DUMP_DAILY_POWER_FILES_PREFIX = "****";
    private static final String DUMP_DAILY_POWER_FILES_END = "**** Daily_Power_File_END ****";

    private boolean mIsDoneInit = false;
    private AlarmManager mAlarmManager;
    private SensorManager mSensorManager;
    private AudioManager mAudioManager;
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

    private static IHypnusService sHypnusService = null;

    private ActivityManagerService mActivityManager;

    private ContentResolver mResolver;
    private ContentObserver mContentObserver;

    private static boolean mIsDeepSleep = false;

    private ConfigObserver mConfigObserver;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    private boolean mIsWifiProbing = false;
    private boolean mIsNeedToReCheck = false;
    private long mLatestThreadTimeStamp;
    private boolean mIsConnected = false;
    private PkgRestrictType mIsUnderRestriction = PkgRestrictType.NA;

    private boolean mListenToConnEvent = true;
    private boolean mIsAfter1stLightIdle = false;
    private INetworkManagementService mNetworkManagementService;
    ArrayList<OPFirewallRule> unRestrictRules = new ArrayList<>();
    /**
     * Static, so every instance shares the same package list.
     */
    private static ArrayList<String> sPkgFirewallList = new ArrayList<>(Arrays.asList(
            "com.google.android.gms", "com.android.vending"));
    private boolean mInitFirewallList = false;
    private ArrayList<FirewallInfo> mFirewallList = new ArrayList<>();
    /**
     * 259200000 ms is 3 days, the default for mRestrictTimeGap.
     */
    private static final long DEFAULT_RESTRICT_TIME_GAP = 259200000L;
    private long mRestrictTimeGap = DEFAULT_RESTRICT_TIME_GAP;
    private IHighPowerDetector.RestrictType mRestrictType = IHighPowerDetector.RestrictType.NA;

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
     * Same values as MSG_ENTER_OPSM and MSG_LEAVE_OPSM, and these are what the SLEEP_CHANGED
     * broadcast carries in "state".
     */
    public static final int STATE_SLEEP = 5566;
    public static final int STATE_AWAKE = 7788;

    private static final int BLE_SCAN_UNAVAILABLE = 0;
    private static final int BLE_SCAN_AVAILABLE = 1;

    private static final String MDM_APPID = "YOUR_MDM_APP_ID";
    private static final String MDM_EVENT = "usersleep";
    private static final String MDM_OPSM_CONFIG = "oc";
    private static final String MDM_OPSM_STATE = "os";
    private static final String MDM_OPSM_ACTIVE = "1";
    private static final String MDM_OPSM_INACTIVE = "0";
    private static final String MDM_OPSM_ABORT = "oa";
    private static final String MDM_OPSM_SLEEP = "sl";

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

    private static final int MAX_IDLE_ITEMS = 60;
    /**
     * 18000000 ms is 5 hours.
     */
    private static final int MIN_IDLE_LENGTH = 18000000;
    /**
     * 54000000 ms is 15 hours.
     */
    private static final int MAX_IDLE_LENGTH = 54000000;
    /**
     * 3600000 ms is 1 hour.
     */
    private static final int MIN_RECORD_TIME = 3600000;
    private static final int NUM_CLUSTER = 2;
    private static final int MIN_IDLE_ITEMS = 2;
    private static final int RANDOM_SEED = 100;
    private static final int TOLERANCE = 1;
    private static final double THRESHOLD_COEFFICIENT_OF_VARIATION = 0.4;
    /**
     * 4500000 ms is 75 minutes.
     */
    private static final int TIMEOUT_AFTER_SCREEN_OFF = 4500000;
    /**
     * 1800000 ms is 30 minutes.
     */
    private static final int TIMEOUT_BEFORE_USER_AWAKE = 1800000;

    /**
     * mIsApplyFirewallRule starts false for every entry. toString gives, for example, "#
     * {com.android.vending, 10050, false} ".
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

    public enum PkgRestrictType {
        NA,
        ENABLE,
        DISABLE
    }

    public enum PurposeType {
        NORMAL,
        DEBUG
    }

    private boolean mDailyProtoReportEnabled = true;
    private int mOPSMEnabled;
    private boolean mUserSleep = true;
    private boolean mOPSMActive;
    private boolean mEarlyRestrictionEnabled;
    private boolean mIsCharging;

    private boolean mSensorRestrict = false;
    private boolean mSensorEnabled = true;
    private boolean mBluetoothRestrict = true;

    private boolean mSavedWifiState;
    private boolean mSavedWifiScanState;
    private boolean mSavedBluetoothState;
    private int mSavedBleScanAlwaysAvailable;
    private boolean mSavedDataState;
    private String[] mSavedTetheredIfaces;
    private String[] tetherableUsbRegexs;
    private String[] tetherableWifiRegexs;
    private String[] tetherableBluetoothRegexs;

    private static boolean mAggressive = false;

    private static boolean mOnlineConfigEnabled = true;

    private static boolean mShuttingDown = false;

    /**
     * Holds MSG_ENTER_OPSM or MSG_LEAVE_OPSM, which have the same values as STATE_SLEEP and
     * STATE_AWAKE. It starts as awake.
     */
    private static int mSleepState = MSG_LEAVE_OPSM;

    private static int mFirstMcc = -1;
    private static int mFirstMnc = -1;

    private static int mMaxIdleItems;
    private static int mMinIdleLength;
    private static int mMaxIdleLength;
    private static int mMinIdleItems;
    private static int mMinRecordTime;
    private static int mNumCluster;
    private static int mRandomSeed;
    private static int mTolerance;
    private static double mCoefVar;
    private static int mActivationCount;

    /**
     * These start equal to TIMEOUT_AFTER_SCREEN_OFF and TIMEOUT_BEFORE_USER_AWAKE. They are
     * non-final, so they can hold values other than those constants.
     */
    private static int mTimeOutAfterScreenOff = 4500000;
    private static int mTimeOutBeforeUserAwake = 1800000;

    private Context mContext;
    private IdleStats mIdleStats;
    private KMeans mKMeans;
    private MyHandler mHandler;
    private SubscriptionManager mSubscriptionManager = null;
    private LocalDateTime mScreenOffStart;
    private LocalDateTime mScreenOffStartDateTime;

    private OnStartTetheringCallback mStartTetheringCallback;
    private long mBootCompletedElapsedTime;

    /**
     * True if either property reads exactly 1. A missing property reads as 0.
     */
    public static final boolean BETA_OR_ALPHA_ROM = (SystemProperties.getInt(
            "ro.build.beta", 0) == 1) || (SystemProperties.getInt(
            "ro.build.alpha", 0) == 1);

    public static final int SCREEN_OFF = 0;
    public static final int SCREEN_ON = 1;

    public static final long BAD_PROCESS_TIMEOUT = 2 * 60 * 1000;
    public static final int BAD_PROCESS_COUNT = 20;
    OverHeatingDiagnosis mOverHeatingDiagnosis;
    OnePlusSensorManager mOnePlusSensorManager;
    OnePlusChargingGuarder mOnePlusChargingGuarder;

    HashMap<String, String> mMdmExtraData = new HashMap<>();

    private Set<String> mOemDeviceIdleWhitelist;
    private Set<String> mAddedDeviceIdleWhitelist;
    private Set<String> mRemovedDeviceIdleWhitelist;
    private List<String> mDeepCleanWhitelist;
    private final ArrayMap<String, Integer> mOemDeviceIdleWhitelistApps = new ArrayMap<>();
    private final SparseBooleanArray mOemDeviceIdleWhitelistAppIds = new SparseBooleanArray();
    /**
     * Starts as an empty array rather than null, so it can be read before any whitelist is loaded.
     */
    private int[] mOemDeviceIdleWhitelistAppIdArray = new int[0];

    /**
     * Looks up the "powercontrol" binder. When it is missing, asInterface receives null and
     * returns null, so both errors are logged and null is returned. Singleton only keeps a
     * non-null result, so a later get() tries the lookup again.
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

    private long mNextAlarmFromOPSM;
    private LocalDateTime mSleepStartOverridden;
    private LocalDateTime mSleepEndOverridden;
    private LocalDateTime mLastEnterOpsmTime;
    private LocalDateTime mLastExitOpsmTime;
    private final AlarmManager.OnAlarmListener mRestrictAlarmListener =
            new AlarmManager.OnAlarmListener() {
                // Clears the pending-alarm time first, so the alarm is no longer recorded as
                // pending even when the restriction is skipped.
                public void onAlarm() {
                    synchronized (mLock) {
                        mNextAlarmFromOPSM = 0;
                        // OPSM may have been left between scheduling and firing. In that case
                        // nothing is restricted.
                        if (mOPSMActive) {
                            restrictNetwork();
                        }
                    }
                }
            };

    private int mDozeState = STATE_ACTIVE;
    private final AlarmManager.OnAlarmListener mEarlyRestrictionAlarmListener =
            new AlarmManager.OnAlarmListener() {
                // Skipped while charging or playing music. This listener does not reschedule
                // itself, so the restriction waits for some other trigger.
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
     * Always writes to the log. The PrintWriter is optional, and a null one just skips the dump
     * output.
     */
    private void dumpDailyProtoConfig(String prefix, PrintWriter pw) {
        Slog.d(LOG_TAG, prefix + "mDailyProtoReportEnabled: " + mDailyProtoReportEnabled);
        if (pw != null) {
            pw.println(prefix + "mDailyProtoReportEnabled: " + mDailyProtoReportEnabled);
        }
    }

    /**
     * Fires at a sleep-window boundary and works out the state again from the current time, not
     * from the previous state, so a late or repeated alarm still lands on the right value. The
     * next boundary alarm is always scheduled at the end, even when no reporter is present.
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

                        HashMap<String, String> eventData = new HashMap<String, String>();
                        if (mSleepState == MSG_ENTER_OPSM) {
                            eventData.put(MDM_OPSM_SLEEP, MDM_OPSM_ACTIVE);
                            // A value above zero means OPSM is enabled, by the user (1) or by the
                            // system (2). The service enters OPSM only when the doze state is
                            // already STATE_IDLE.
                            if (mOPSMEnabled > 0 &&
                                    mDozeState == STATE_IDLE) {
                                mHandler.obtainMessage(MSG_ENTER_OPSM).sendToTarget();
                            }
                        } else if (mSleepState == MSG_LEAVE_OPSM) {
                            eventData.put(MDM_OPSM_SLEEP, MDM_OPSM_INACTIVE);
                            // Leaving is posted only if OPSM is actually active, so a disabled or
                            // never-entered OPSM gets no leave message.
                            if (mOPSMEnabled > 0 && mOPSMActive) {
                                mHandler.obtainMessage(MSG_LEAVE_OPSM).sendToTarget();
                            }
                        }

                        HashMap<String, String> extraData = new HashMap<String, String>();
                        extraData.put("appid", MDM_APPID);
                        // With no device-manager injector the sleep event is dropped, but the
                        // broadcast above has already gone out.
                        if (mOpDeviceManagerInjector != null) {
                            mOpDeviceManagerInjector.preserveOsData(mContext, MDM_EVENT, eventData, extraData);
                        }
                        // The Locked suffix means this is called while holding mLock, as it is
                        // here.
                        scheduleNextAlarmIfNeededLocked();
                    }
                }
            };

    /**
     * Only logs. Context, managers and the handler stay null until they are set later, so nothing
     * may use them before that.
     */
    public OpPowerControllerService() {
        if (mDebugOneplus) Slog.d(LOG_TAG, "construct called");
    }

}
