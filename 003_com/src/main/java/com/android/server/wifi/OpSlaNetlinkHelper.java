/*
 * Decides when a feature that needs Wi-Fi and cellular up at the same time may run, and then
 * drives it. Network callbacks, settings observers, broadcasts, telephony listeners, a process
 * observer and a foreground-package listener all update the same mutable fields. Most of them then
 * call maybeEnableSla or maybeDisableSla, which check those fields and switch the feature through
 * the OEM netd binder. Kernel messages go through sendToKernel as a 16-byte netlink header plus
 * native-order ints, and a dedicated reader thread handles what the kernel sends back. The fields
 * are touched from binder threads, the HandlerThread behind mAsyncHandler, the constructing thread
 * and the netlink thread, with only the uid and online lists guarded by locks.
 */
package com.android.server.wifi;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.INetd;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkState;
import android.net.Uri;
import android.net.netlink.NetlinkSocket;
import android.net.netlink.StructNlMsgHdr;
import android.net.util.NetdService;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.system.NetlinkSocketAddress;
import android.system.Os;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.net.IOemNetd;
import com.android.server.OnePlusUtil;
import com.android.server.pm.PackageManagerService;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.FileDescriptor;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import libcore.io.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlalor.internal.R;

/**
 * Holds no public state apart from its constructor and two public methods: sendWifiScoreToKernel
 * forwards a score, and enableVerboseLogging toggles logging here and in the kernel. Constructing
 * an instance starts everything: it registers observers and receivers, starts a HandlerThread, and
 * queues the netlink listener.
 */
class OpSlaNetlinkHelper {
    private static final String TAG = "OpSlaNetlinkHelper";
    /**
     * Static netlink socket to the kernel; null means no socket is open. The reader thread sets it
     * and stopListening clears it. Both sendToKernel overloads check it first and return false
     * while it is null.
     */
    private static FileDescriptor mNlfd;
    /**
     * Non-null while a reader thread has been created. Together with mNlfd it stops
     * sendPidAndListen from starting a second thread; stopListening resets it so a later call can
     * start a new one.
     */
    private Thread mNetlinkThread = null;
    private Context mContext;
    private AppOpsManager mAppOpsManager;
    private NotificationManager mNotificationManager;
    private SubscriptionManager mSubscriptionManager;
    private NotificationChannel mNetworkSlaStatusChannel;
    private NotificationChannel mNetworkSlsStatusChannel;
    private NotificationChannel mNetworkSlaAlertsChannel;
    private UserManager mUserManager;
    private List<UserHandle> mProfiles;
    private NetworkRequest mAllNetworkRequest;
    private ConnectivityManager mCm;
    private ConnectivityManager.NetworkCallback mMobileNetworkCallback;
    private ConnectivityManager.NetworkCallback mAllNetworkCallback;
    /**
     * Static verbose flag set only by enableVerboseLogging. It gates the extra debug logging
     * throughout this class.
     */
    private static boolean mDebug = false;
    /**
     * Raw value of the "game_mode_status" system setting, read at construction and on each change,
     * and sent to the kernel unchanged as OP_SLA_NOTIFY_GAME_STATE.
     */
    private int mGameModeStarted = 0;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver mPackageReceiver;
    private INetd mSlaNetd;
    private IOemNetd mSlaOemNetd;
    private TelephonyManager mTelephonyManager;
    private TelephonyManager mDefaultDataTm;
    private PhoneStateListener mPhoneStateListener;
    private ServiceState mServiceState;
    private IActivityManager mIActivityManagerService;
    private WifiInjector mWifiInjector;
    private WifiSettingsConfigStore mSettingsConfigStore;
    /**
     * Last RSRP seen while the default data RAT is LTE, LTE-CA or NR; sendCellScoreToKernel
     * reports it as the cell score.
     */
    private int mLteRsrp = 0;
    /**
     * Updated from RSSI_CHANGED broadcasts and set back to INVALID_RSSI when Wi-Fi disconnects.
     */
    private int mWifiRssi = INVALID_RSSI;
    /**
     * Uid of the foreground app when the kernel last reported OP_SLA_ENABLED, or -1.
     * MSG_SEND_SLA_DISABLED resets it, and destroyStartSlaPackageSockets skips the call while it
     * is -1.
     */
    private int mStartSlaPackageUid = -1;
    private long mLastUpdateTime = 0;
    private long mLastTopAppFrontTime = 0;
    /**
     * Local mirror of whether the feature is on. It becomes ENABLED after a successful
     * setOPSlaEnable or a kernel OP_SLA_ENABLED message. It becomes DISABLED after a successful
     * setOPSlaDisable or MSG_SEND_SLA_DISABLED. Almost every enable and disable decision reads it.
     */
    private int mSlaEnableState = SLA_STATE_DISABLED;
    /**
     * Notification state for the app-switch (SLS) notification, using the STATE_* values below.
     * STATE_NO_SHOW_NOTIFY_SCREEN_OFF means the notification was wanted while the screen was off.
     */
    private int mSlsNotifyState = STATE_NO_NOTIFICATION;
    private int mSlaNotifyState = STATE_NO_NOTIFICATION;
    /**
     * mCellEnabled mirrors the MOBILE_DATA setting. mCellConnected and mWifiConnected follow the
     * up/down calls made from setSlaIface, so they only change for networks that have an interface
     * name, an IPv4 address and an IPv4 DNS server.
     */
    private boolean mCellEnabled = false;
    private boolean mCellConnected = false;
    private boolean mWifiConnected = false;
    private boolean mSlaGameOnFocus = false;
    private boolean mSlaTopAppOnFocus = false;
    private boolean mScreenOn = true;
    private boolean mUsingLTE = false;
    private boolean mUsingPrivateDns = false;
    private boolean mWifiHasIpv4 = false;
    private boolean mMobileHasIpv4 = false;
    private boolean mWifiValidate = false;
    private boolean mMobileValidate = false;
    /**
     * Last interface state that netd accepted for each link. setSlaIface returns early when the
     * requested state matches, so each up or down transition reaches netd only once.
     */
    private boolean mSlaWifiUp = false;
    private boolean mSlaCellularUp = false;
    private boolean mSlaMobileAlwaysOn = false;
    /**
     * In-memory copies of the three downloading-notify settings. Each settings observer shows the
     * download notification only while the other two copies are false, so whichever flag is raised
     * first owns the notification.
     */
    private boolean mDownloadingDMNofity = false;
    private boolean mDownloadingOTANotify = false;
    private boolean mDownloadingHeytapNotify = false;
    private boolean mDbsEnabled = false;
    private Network mWifiNetwork;
    private Network mMobileNetwork;
    /**
     * Read once at class load; it falls back to "unknown" when the property is absent.
     */
    private static String mProjectNum = SystemProperties.get("ro.boot.project_name", "unknown");
    private static final String SKU_VZW_19867 = "19867";
    private static final String AUTHORITY = "com.ixlalor.security.database.SafeProvider";
    private static final String TABLE_NETWORK_RESTRICT = "network_restrict";
    private static final String NETWORK_RESTRICT_ID = "_id";
    private static final String NETWORK_RESTRICT_PACKAGE = "pkg";
    private static final String NETWORK_RESTRICT_MOBILE = "mobile";
    private static final String NETWORK_RESTRICT_WLAN = "wlan";
    private static final String ONLINE_CONFIG_SLA_PROJ_NAME = "SlaOnlineConfig";
    private static final String ONLINE_CONFIG_SLA_GAME_CONTENT = "SlaGameWhiteList";
    private static final String ONLINE_CONFIG_SLA_TOP_APP_CONTENT = "SlaTopAppWhiteList";
    private static final String KEY_GAME_SMART_LINK_SELECTION = "oneplus_link_turbo_value";
    private static final String KEY_APP_SMART_LINK_SELECTION = "oneplus_smart_link_selection";
    private static final String WIFI_AUTO_CHANGE_TO_MOBILE_DATA = "wifi_auto_change_to_mobile_data";
    private static final String SLA_GAME_MARK = "sla_game_mark";
    private static final String OP_GAMEMODE_REMOVED_PACKAGES_BY_USER_KEY = "op_gamemode_removed_packages_by_user";
    private static final String GAME_MODE_APPS = "game_mode_apps";
    private static final String CONFIG_CURRENT_PRIMARY_SUB = "config_current_primary_sub";
    private static final String ACTION_ENABLE_DOWNLOAD_SWITCH =
            "android.intent.action.ENABLE_DOWNLOAD_SWITCH";
    private static final String ACTION_ENABLE_SLS_APP_SWITCH =
            "android.intent.action.ENABLE_SLS_APP_SWITCH";
    private static final String SLA_DOWNLOAD_ONETIME_NOTIFY = "sla_download_onetime_notify";
    private static final String SLS_APP_ONETIME_NOTIFY = "sls_app_onetime_notify";
    private static final String KEY_SMART_LINK_AGGREGATION = "download_smart_link_aggregation";
    private static final String SLA_ENABLE_NOTIFY = "sla_enable_notify";
    private static final String SLA_DOWNLOADING_DM_NOTIFY = "sla_downloading_dm_notify";
    private static final String SLA_DOWNLOADING_OTA_NOTIFY = "sla_downloading_ota_notify";
    private static final String SLA_DOWNLOADING_HEYTAP_NOTIFY = "sla_downloading_heytap_notify";
    private static final String ACTION_GO_ACCELERATION_SETTINGS =
            "android.intent.action.GO_ACCELERATION_SETTINGS";
    private static final String ACTION_DUAL_CHANNEL_DOWNLOAD_ACCELERATION_SETTINGS = "oneplus.intent.action.OP_SLA";
    private static final String ACTION_NETWORK_INTERNET_LOST = "android.net.network.INTERNET_LOST";
    private static final String NETWORK_SLA_STATUS = "NETWORK_SLA_STATUS";
    private static final String NETWORK_SLS_STATUS = "NETWORK_SLS_STATUS";
    private static final String NETWORK_SLA_ALERTS = "NETWORK_SLA_ALERTS";
    private static final String WIFI_DBS_ENABLE = "wifi_dbs_enable";
    /**
     * Content URI of the per-package network restriction table that getNetworkRestrictMap queries
     * and that a content observer watches for changes.
     */
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    private static final Uri URI_NETWORK_RESTRICT = Uri.withAppendedPath(AUTHORITY_URI,
            TABLE_NETWORK_RESTRICT);
    /**
     * Timeout handed to NetlinkSocket.sendMessage for each outbound kernel message.
     */
    private static final long IO_TIMEOUT = 300L;
    /**
     * 2 minutes, i.e. 2 * 60 * 1000 = 120000 ms. MSG_DISABLE_SLA is delayed by this much after a
     * listed game or app leaves the foreground, so a quick return can cancel the pending message.
     */
    private static final long DISABLE_SLA_TIME_MS = 2 * 60 * 1000L;
    private static final long APP_SWITCH_TOAST_TIMER = 20 * 60 * 1000L;
    private static final long TOP_APP_IN_FRONT_TIMER = 10L * 1000L;
    /**
     * 20 s after sendSlsBoostNotify posts its notification, MSG_CLEAR_SLS_NOTIFY removes it again.
     */
    private static final long DELAY_CLEAR_SLS_NOTIFY_TIMER = 20 * 1000L;
    /**
     * Sentinel used both as the reset Wi-Fi RSSI and as the cell score when the data RAT is not
     * LTE, LTE-CA or NR.
     */
    private static final int INVALID_RSSI = -200;
    private static final int OP_GAME_MODE_APP = 1004;
    private static final int MSG_GET_ONLINECONFIG = 1;
    /**
     * Compared with the mark carried in OP_SLA_SWITCH_GAME_NETWORK. When they are equal the mobile
     * network is reported bad; any other mark reports Wi-Fi as bad.
     */
    private static final int WIFI_MARK = 0x100;
    private static final int FOREGROUND_IMPORTANCE_CUTOFF = 100;

    /**
     * States shared by mSlaNotifyState and mSlsNotifyState. The clear methods cancel a
     * notification only in state 1 or 2, and checkSlmNotifyShowing moves between 1 and 2 as the
     * screen turns off and on.
     */
    private static final int STATE_NO_NOTIFICATION = 0;
    private static final int STATE_SHOWING_NOTIFICATION = 1;
    private static final int STATE_NO_SHOW_NOTIFY_SCREEN_OFF = 2;

    private static final int SLA_GAME_WZRY = 1;
    private static final int SLA_STATE_DISABLED = 0;
    private static final int SLA_STATE_ENABLED = 1;

    /**
     * Socket-type argument for the netd destroySockets call. destroyGameAppSockets accepts only
     * the range 1..3.
     */
    private static final int SLA_SOCKET_TCP_UDP = 1;
    private static final int SLA_SOCKET_TCP = 2;
    private static final int SLA_SOCKET_UDP = 3;

    /**
     * Byte sizes of primitive types. INT sizes the int payload in sendToKernel, e.g. 3 ints add 3
     * * 4 = 12 bytes.
     */
    private static final int CHAR = 2;
    private static final int DOUBLE = 8;
    private static final int FLOAT = 4;
    private static final int INT = 4;
    private static final int LONG = 8;
    private static final int SHORT = 2;

    /**
     * Selects behaviour in SlaNetworkCallback. Only the listen-all instance forwards events into
     * mNetworkMap.
     */
    private static final int CALLBACK_LISTEN_ALL = 1;
    private static final int CALLBACK_MOBILE_REQUEST = 2;

    /**
     * MSG_SHOW_TOAST is handled by mHandler and the rest by AsyncHandler. MSG_GET_ONLINECONFIG
     * also has value 1, which does not clash because it goes to mOnlineConfigHandler.
     */
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_DISABLE_SLA = 2;
    private static final int MSG_ENABLE_SLA = 3;
    private static final int MSG_SEND_TOP_APPS = 4;
    private static final int MSG_SEND_GAME_APPS = 5;
    private static final int MSG_SEND_PID_AND_LISTEN = 6;
    private static final int MSG_STOP_LISTENING = 7;
    private static final int MSG_GAME_SWITCH_STATE_CHANGE = 8;
    private static final int MSG_SCREEN_STATE_CHANGE = 9;
    private static final int MSG_CELL_QUALITY_CHANGED = 10;
    private static final int MSG_NOTIFY_SHOW_DIALOG = 11;
    private static final int MSG_PACKAGE_CHANGED = 12;
    private static final int MSG_SEND_SLA_DISABLED = 13;
    private static final int MSG_SEND_GAME_MODE_STATE = 14;
    private static final int MSG_APP_SWITCH_STATE_CHANGE = 15;
    private static final int MSG_CLEAR_SLS_NOTIFY = 16;
    private static final int MSG_CELL_SIGNAL_CHANGED = 17;

    /**
     * Netlink protocol number passed to NetlinkSocket.forProto when the reader thread opens the
     * socket.
     */
    private static final int OP_NETLINK_OP_SLA = 29;

    /**
     * Netlink message types used both for outbound sendToKernel calls and for inbound nlmsg_type
     * values. They run without gaps from 17 to 49, so TYPE_STRINGS[type - 17] names one; e.g.
     * OP_SLA_ENABLE (19) maps to index 2. OP_SLA_CTRL_MAX (55) is the upper bound sendToKernel
     * uses when choosing which error to log.
     */
    private static final short OP_SLA_NOTIFY_WIFI_SCORE = 17;
    private static final short OP_SLA_NOTIFY_PID = 18;
    private static final short OP_SLA_ENABLE = 19;
    private static final short OP_SLA_DISABLE = 20;
    private static final short OP_SLA_WIFI_UP = 21;
    private static final short OP_SLA_CELLULAR_UP = 22;
    private static final short OP_SLA_WIFI_DOWN = 23;
    private static final short OP_SLA_CELLULAR_DOWN = 24;
    private static final short OP_SLA_SWITCH_APP_NETWORK = 25;
    private static final short OP_SLA_NOTIFY_GAME_UID = 26;
    private static final short OP_SLA_NOTIFY_GAME_RTT = 27;
    private static final short OP_SLA_NOTIFY_TOP_APP = 28;
    private static final short OP_SLA_ENABLED = 29;
    private static final short OP_SLA_DISABLED = 30;
    private static final short OP_SLA_ENABLE_GAME_RTT = 31;
    private static final short OP_SLA_DISABLE_GAME_RTT = 32;
    private static final short OP_SLA_NOTIFY_GAME_SWITCH_STATE = 33;
    private static final short OP_SLA_NOTIFY_SPEED_RTT = 34;
    private static final short OP_SLA_SWITCH_GAME_NETWORK = 35;
    private static final short OP_SLA_NOTIFY_SCREEN_STATE = 36;
    private static final short OP_SLA_NOTIFY_CELL_SCORE = 37;
    private static final short OP_SLA_SEND_GAME_APP_STATISTIC = 38;
    private static final short OP_SLA_GET_SYN_RETRAN_INFO = 39;
    private static final short OP_SLA_GET_SPEED_UP_APP = 40;
    private static final short OP_SLA_SET_DEBUG = 41;
    private static final short OP_SLA_NOTIFY_DEFAULT_NETWORK = 42;
    private static final short OP_SLA_NOTIFY_PARAMS = 43;
    private static final short OP_SLA_NOTIFY_GAME_STATE = 44;
    private static final short OP_SLA_ENABLE_LINK_TURBO = 45;
    private static final short OP_SLA_SET_GAME_MARK = 46;
    private static final short OP_SLA_SET_NETWORK_VALID = 47;
    private static final short OP_SLA_NOTIFY_APP_SWITCH_STATE = 48;
    private static final short OP_SLA_NOTIFY_SWITCH_APP_NETWORK = 49;
    private static final short OP_SLA_CTRL_MAX = 55;

    /**
     * Must stay in the same order as the OP_SLA_* constants from 17 upward: 33 entries, one for
     * each type 17..49, looked up by getMessageName.
     */
    private static final String[] TYPE_STRINGS = {
        "OP_SLA_NOTIFY_WIFI_SCORE",
        "OP_SLA_NOTIFY_PID",
        "OP_SLA_ENABLE",
        "OP_SLA_DISABLE",
        "OP_SLA_WIFI_UP",
        "OP_SLA_CELLULAR_UP",
        "OP_SLA_WIFI_DOWN",
        "OP_SLA_CELLULAR_DOWN",
        "OP_SLA_SWITCH_APP_NETWORK",
        "OP_SLA_NOTIFY_GAME_UID",
        "OP_SLA_NOTIFY_GAME_RTT",
        "OP_SLA_NOTIFY_TOP_APP",
        "OP_SLA_ENABLED",
        "OP_SLA_DISABLED",
        "OP_SLA_ENABLE_GAME_RTT",
        "OP_SLA_DISABLE_GAME_RTT",
        "OP_SLA_NOTIFY_GAME_SWITCH_STATE",
        "OP_SLA_NOTIFY_SPEED_RTT",
        "OP_SLA_SWITCH_GAME_NETWORK",
        "OP_SLA_NOTIFY_SCREEN_STATE",
        "OP_SLA_NOTIFY_CELL_SCORE",
        "OP_SLA_SEND_GAME_APP_STATISTIC",
        "OP_SLA_GET_SYN_RETRAN_INFO",
        "OP_SLA_GET_SPEED_UP_APP",
        "OP_SLA_SET_DEBUG",
        "OP_SLA_NOTIFY_DEFAULT_NETWORK",
        "OP_SLA_NOTIFY_PARAMS",
        "OP_SLA_NOTIFY_GAME_STATE",
        "OP_SLA_ENABLE_LINK_TURBO",
        "OP_SLA_SET_GAME_MARK",
        "OP_SLA_SET_NETWORK_VALID",
        "OP_SLA_NOTIFY_APP_SWITCH_STATE",
        "OP_SLA_NOTIFY_SWITCH_APP_NETWORK",
    };

    /**
     * Fallback game package list used by getSlsGameSupportList whenever the online-config game
     * list is empty.
     */
    private static ArrayList<String> mDefaultGameAppList = new ArrayList<String>(Arrays.asList(
            new String[]{
                    "com.tencent.tmgp.sgame",
                    "com.tencent.tmgp.pubgmhd",
                    "com.tencent.ig",
                    "com.rekoo.pubgm",
            }));

    /**
     * Fallback list of apps eligible for the feature, used whenever the online-config top-app list
     * is empty.
     */
    private static ArrayList<String> mDefaultTopAppList = new ArrayList<String>(Arrays.asList(
            new String[]{
                    "com.tencent.mm",
                    "com.tencent.mobileqq",
                    "com.sina.weibo",
                    "com.ss.android.ugc.aweme",
                    "com.ss.android.ugc.trill",
                    "com.whatsapp",
                    "com.facebook.orca",
                    "com.facebook.katana",
                    "com.instagram.android",
                    "com.snapchat.android",
                    "com.twitter.android",
            }));

    /**
     * Uids resolved from the support lists by sendTopAppUid and sendGameAppUid, and read by
     * isTopApp and isGameApp. Each list is also its own lock, because the writers run on the async
     * thread and the readers on listener threads.
     */
    private ArrayList<Integer> mTopAppUids = new ArrayList<>();
    private ArrayList<Integer> mGameAppUids = new ArrayList<>();

    /**
     * Lists filled from online config. parseSlaWhiteListFromJSON clears and refills each one under
     * its own lock, and the support-list getters return these same objects when they are
     * non-empty.
     */
    private ArrayList<String> mOnlineConfigGameList = new ArrayList<>();
    private ArrayList<String> mOnlineConfigTopAppList = new ArrayList<>();

    /**
     * Package name to "restricted" flag, rebuilt from the restriction table. Restricted packages
     * are left out of the uid lists sent to the kernel.
     */
    private HashMap<String, Boolean> mRestrictAppsMap = new HashMap<>();

    private ActivityManager mActivityManager;
    private PackageManager mPMS;

    private Handler mOnlineConfigHandler;
    private ConfigObserver mOnlineConfigObserver;

    private OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener mFrontPackageListener;

    /**
     * Only onProcessDied does any work here. It lets a dying download process clear the download
     * notification through checkRemoveSlaNotify.
     */
    private IProcessObserver mProcessObserver = new IProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            if (mDebug) {
                Log.d(TAG, "onProcessDied pid=" + pid + " uid=" + uid);
            }
            checkRemoveSlaNotify(pid);
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) {
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }
    };

    /**
     * Maps a message type to its TYPE_STRINGS name for logging by offset from
     * OP_SLA_NOTIFY_WIFI_SCORE; e.g. 18 gives "OP_SLA_NOTIFY_PID". Types below 17 produce an
     * "invalid message" label.
     */
    private String getMessageName(short msg) {
        String msgName = "";
        if ((msg >= OP_SLA_NOTIFY_WIFI_SCORE)
                && ((msg - OP_SLA_NOTIFY_WIFI_SCORE) <= TYPE_STRINGS.length)) {
            msgName = TYPE_STRINGS[msg - OP_SLA_NOTIFY_WIFI_SCORE];
        } else {
            msgName = "invalid message:" + msg;
        }
        return msgName;
    }

    /**
     * Stores a placeholder state with no link properties or capabilities; later capability and
     * link-property callbacks fill it in. A network that is already known is skipped, so a
     * repeated onAvailable cannot wipe recorded state.
     */
    private void handleAvailable(Network network) {
        if (mNetworkMap.containsKey(network)) return;

        Log.d(TAG, "onAvailable for " + network);

        mNetworkMap.put(network, new NetworkState(null, null, null, network, null));
    }

    /**
     * Removes the network and replays its last recorded link properties and capabilities with
     * "available = false". That lets each checker undo what it did: a lost VPN retries enabling, a
     * lost Wi-Fi clears the private-DNS flag, and interfaces go down. Networks never seen through
     * onAvailable are ignored.
     */
    private void handleLost(Network network) {
        if (!mNetworkMap.containsKey(network)) return;

        Log.d(TAG, "onLost for " + network);

        NetworkState ns = mNetworkMap.remove(network);
        checkVpnUsed(false, ns.linkProperties, ns.networkCapabilities);
        checkPrivateDnsUsed(false, ns.linkProperties, ns.networkCapabilities);
        setSlaIface(false, ns.linkProperties, ns.networkCapabilities);
        setNetworkValidate(false, ns.networkCapabilities);
    }

    /**
     * Ignores networks not registered by handleAvailable and capability updates that match the
     * stored ones. Otherwise it keeps the stored link properties, swaps in the new capabilities,
     * and re-runs the VPN, interface and validation checks with the combined state.
     */
    private void handleNetCap(Network network, NetworkCapabilities newNc) {
        NetworkState prev = mNetworkMap.get(network);

        if (prev == null || newNc.equals(prev.networkCapabilities)) return;

        Log.d(TAG, "onCapabilitiesChanged for " + network + ": " + newNc);

        mNetworkMap.put(network, new NetworkState(
                null, prev.linkProperties, newNc, network, null));
        checkVpnUsed(true, prev.linkProperties, newNc);
        setSlaIface(true, prev.linkProperties, newNc);
        setNetworkValidate(true, newNc);
    }

    /**
     * Counterpart of handleNetCap for link-property changes: it keeps the stored capabilities and
     * re-runs the VPN, private-DNS, interface and IPv4 checks. The checks that need capabilities
     * return early while the stored capabilities are still null.
     */
    private void handleLinkProp(Network network, LinkProperties newLp) {
        NetworkState prev = mNetworkMap.get(network);

        if (prev == null || newLp.equals(prev.linkProperties)) return;

        Log.d(TAG, "onLinkPropertiesChanged for " + network + ": " + newLp);

        mNetworkMap.put(network, new NetworkState(
                null, newLp, prev.networkCapabilities, network, null));
        checkVpnUsed(true, newLp, prev.networkCapabilities);
        checkPrivateDnsUsed(true, newLp, prev.networkCapabilities);
        setSlaIface(true, newLp, prev.networkCapabilities);
        checkNetworkIpAddress(network, newLp, prev.networkCapabilities);
    }

    /**
     * One class serves two roles. The listen-all instance forwards every event into the handle*
     * methods. The instance created for the cellular request ignores all events and exists so that
     * requestNetwork keeps a cellular internet network up while the feature is wanted.
     */
    private class SlaNetworkCallback extends ConnectivityManager.NetworkCallback {
        private final int mCallbackType;

        SlaNetworkCallback(int callbackType) {
            mCallbackType = callbackType;
        }

        @Override
        public void onAvailable(Network network) {
            if (mCallbackType != CALLBACK_LISTEN_ALL) return;

            handleAvailable(network);
        }

        @Override
        public void onLost(Network network) {
            if (mCallbackType != CALLBACK_LISTEN_ALL) return;

            handleLost(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities newNc) {
            if (mCallbackType != CALLBACK_LISTEN_ALL) return;

            handleNetCap(network, newNc);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties newLp) {
            if (mCallbackType != CALLBACK_LISTEN_ALL) return;

            handleLinkProp(network, newLp);
        }
    }

    /**
     * Last known state of every network reported to the listen-all callback, keyed by Network.
     * Entries exist only between onAvailable and onLost.
     */
    private final HashMap<Network, NetworkState> mNetworkMap = new HashMap<>();
    /**
     * Pid to package name for the download packages seen in the foreground. Entries are removed
     * when the process dies and isSlaProcess handles it.
     */
    private final HashMap<Integer, String> mSlaPkgNameMap = new HashMap<>();

    /**
     * The order matters: mAsyncHandler must exist before registerSettingsCallbacks, because every
     * content observer is bound to it, and mSettingsConfigStore must be set before that method
     * registers its listener.
     */
    public OpSlaNetlinkHelper(Context context) {
        mContext = context;
        mPMS = mContext.getPackageManager();
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // If netd or its OEM binder cannot be obtained, mSlaOemNetd stays null. Every later OEM
        // netd call sits inside a catch of Exception, so those calls then just log and report
        // failure.
        mSlaNetd = NetdService.get();
        try {
            IBinder oemNetdBinder = mSlaNetd.getOemNetd();
            mSlaOemNetd = IOemNetd.Stub.asInterface(oemNetdBinder);
        } catch (RemoteException | NullPointerException e) {
            Log.d(TAG, "cannot get OemNetd:" + e);
        }

        mAppOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mSubscriptionManager = (SubscriptionManager) mContext.getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        mUserManager = UserManager.get(mContext);
        mProfiles = mUserManager.getUserProfiles();

        // Listen to all networks
        mAllNetworkRequest =  new NetworkRequest.Builder()
                .clearCapabilities()
                .build();
        // The request with all capabilities cleared matches every network. It is registered only
        // when ACTION_BOOT_COMPLETED arrives, so mNetworkMap stays empty until then.
        mAllNetworkCallback = new SlaNetworkCallback(CALLBACK_LISTEN_ALL);

        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mIActivityManagerService = ActivityManager.getService();

        mWifiInjector = WifiInjector.getInstance();
        mSettingsConfigStore = mWifiInjector.getSettingsConfigStore();

        // Process deaths feed checkRemoveSlaNotify; if registration fails, download notifications
        // are no longer cleared when their process dies.
        try {
           mIActivityManagerService.registerProcessObserver(mProcessObserver);
        } catch (RemoteException e) {
           Log.d(TAG, "cannot register activity monitoring:" + e);
        }

        // The no-argument Handler binds to the looper of the thread that builds this helper.
        // Toasts are shown through it rather than on the background HandlerThread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_TOAST:
                        if (mDebug) {
                            Log.d(TAG, "MSG_SHOW_TOAST:" + (String) msg.obj);
                        }
                        showMyToast((String) msg.obj, 1000);
                        break;
                    default:
                        Log.d(TAG, "Unknow message:" + msg.what);
                        break;
                }
            }
        };

        // One HandlerThread serves both mAsyncHandler and the online-config handler, so settings
        // reactions, kernel sends and config parsing are serialized on one looper.
        HandlerThread mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mAsyncHandler = new AsyncHandler(mHandlerThread.getLooper());

        registerSettingsCallbacks();
        initFrontPackageListener();
        initBroadcastRecriver();

        initOnlineConfig(mHandlerThread);

        // Applies the current mobile-data setting. When it is on, this may already start the
        // netlink listener before the queued MSG_SEND_PID_AND_LISTEN runs; sendPidAndListen then
        // logs "Already listening" instead of starting a second thread.
        setCellSettingsState(Settings.Global.getInt(
                mContext.getContentResolver(), Settings.Global.MOBILE_DATA, 0));
        mGameModeStarted = Settings.System.getInt(
                mContext.getContentResolver(), "game_mode_status", 0);
        mDbsEnabled = isDbsEnabled();

        // initSlmOneTimeNotify first writes 0 to both one-time flags, so the one-time branches
        // inside resetAllSLMNotify find nothing left to clear. Resetting the download flags
        // afterwards triggers the observers registered above, which may clear the download
        // notification on the async thread.
        initSlmOneTimeNotify();
        resetAllSLMNotify();
        // Opening the netlink socket is deferred to the async thread so the constructor does not
        // block on it.
        mAsyncHandler.sendEmptyMessage(MSG_SEND_PID_AND_LISTEN);
    }

    private static boolean isVerizonSku() {
        if (mProjectNum.equals(SKU_VZW_19867)) {
            return true;
        }
        return false;
    }

    /**
     * Writes 0 to both one-time notify settings on every construction.
     */
    private void initSlmOneTimeNotify() {
        enableOneTimeNotify(false);
    }

    private void enableOneTimeNotify(boolean enable) {
        setSlaOneTimeNotify(enable);
        setSlsAppOneTimeNotify(enable);
    }

    /**
     * The one-time flags are cleared only when the matching feature switch is already on. The
     * three download flags are always written back to 0 at startup, so stale values from a
     * previous run cannot keep the download notification showing.
     */
    private void resetAllSLMNotify() {
        if (getSlaDownloadSwitch()) {
            if (getSlaOneTimeNotify()) {
                setSlaOneTimeNotify(false);
            }
        }

        if (getSlsAppEnableState()) {
            if (getSlsAppOneTimeNotify()) {
                setSlsAppOneTimeNotify(false);
            }
        }

        // reset sla notify flags
        Settings.System.putInt(mContext.getContentResolver(), SLA_DOWNLOADING_DM_NOTIFY, 0);
        Settings.System.putInt(mContext.getContentResolver(), SLA_DOWNLOADING_OTA_NOTIFY, 0);
        Settings.System.putInt(mContext.getContentResolver(), SLA_DOWNLOADING_HEYTAP_NOTIFY, 0);
    }

    private void setSlaOneTimeNotify(boolean enable) {
        Settings.System.putInt(mContext.getContentResolver(), SLA_DOWNLOAD_ONETIME_NOTIFY, enable ? 1 : 0);
    }

    private void setSlsAppOneTimeNotify(boolean enable) {
        Settings.System.putInt(mContext.getContentResolver(), SLS_APP_ONETIME_NOTIFY, enable ? 1 : 0);
    }

    private void setSlaDownloadSwitch(boolean enable) {
        Settings.System.putInt(mContext.getContentResolver(), KEY_SMART_LINK_AGGREGATION, enable ? 1 : 0);
    }

    /**
     * Turning the app switch on or off writes two settings at once: the app smart-link key and the
     * Wi-Fi-to-mobile auto-change key.
     */
    private void setSlsSwitchEnable(boolean enable) {
        Settings.System.putInt(mContext.getContentResolver(), KEY_APP_SMART_LINK_SELECTION, enable ? 1 : 0);
        Settings.System.putInt(mContext.getContentResolver(), WIFI_AUTO_CHANGE_TO_MOBILE_DATA, enable ? 1 : 0);
    }

    /**
     * Defaults to 1 here: a one-time notify setting that was never written counts as still
     * pending.
     */
    private boolean getSlaOneTimeNotify() {
        return Settings.System.getInt(mContext.getContentResolver(), SLA_DOWNLOAD_ONETIME_NOTIFY, 1) == 1;
    }

    private boolean getSlsAppOneTimeNotify() {
        return Settings.System.getInt(mContext.getContentResolver(), SLS_APP_ONETIME_NOTIFY, 1) == 1;
    }

    /**
     * Unlike the one-time getters, the feature switch and download flags default to 0 (off) when
     * the setting is absent.
     */
    private boolean getSlaDownloadSwitch() {
        return Settings.System.getInt(mContext.getContentResolver(), KEY_SMART_LINK_AGGREGATION, 0) == 1;
    }

    private boolean getSlaDownloadingDMNotify() {
        return Settings.System.getInt(mContext.getContentResolver(), SLA_DOWNLOADING_DM_NOTIFY, 0) == 1;
    }

    private boolean getSlaDownloadingOTANotify() {
        return Settings.System.getInt(mContext.getContentResolver(), SLA_DOWNLOADING_OTA_NOTIFY, 0) == 1;
    }

    private boolean getSlaDownloadingHeytapNotify() {
        return Settings.System.getInt(mContext.getContentResolver(), SLA_DOWNLOADING_HEYTAP_NOTIFY, 0) == 1;
    }

    private boolean getSlaEnableNotify() {
        return Settings.System.getInt(mContext.getContentResolver(), SLA_ENABLE_NOTIFY, 0) == 1;
    }

    /**
     * Re-creates the status channel on each call, then posts an ongoing notification. Removing any
     * pending MSG_CLEAR_SLS_NOTIFY and queuing a new one restarts the 20 s auto-clear, so repeated
     * calls extend the timeout. It also writes sls_working=1; clearSlsNotify writes it back to 0.
     */
    private void sendSlsBoostNotify() {
        Notification.Builder builder;
        Bundle extras = new Bundle();
        mAsyncHandler.removeMessages(MSG_CLEAR_SLS_NOTIFY);
        mNetworkSlsStatusChannel = new NotificationChannel(NETWORK_SLS_STATUS,
                mContext.getString(com.android.internal.R.string.notification_channel_network_status),
                NotificationManager.IMPORTANCE_DEFAULT);
        mNetworkSlsStatusChannel.setBlockable(true);
        mNetworkSlsStatusChannel.setSound(null, null);
        mNotificationManager.createNotificationChannel(mNetworkSlsStatusChannel);
        extras.putString(Notification.EXTRA_SUBSTITUTE_APP_NAME,
                mContext.getString(R.string.android_op_name));

        builder = new Notification.Builder(mContext, NETWORK_SLS_STATUS)
                .setSmallIcon(R.drawable.sys_microphone_align)
                .addExtras(extras)
                .setOngoing(true)
                .setContentTitle(mContext.getResources().getString(R.string.network_sls_toast_title))
                .setContentText(mContext.getResources().getString(R.string.network_sls_toast_description))
                .setStyle(new Notification.BigTextStyle())
                .setContentIntent(getPrivateBroadcast(ACTION_GO_ACCELERATION_SETTINGS));

        mNotificationManager.notify(R.id.oneplus_sls_notification, builder.build());
        mSlsNotifyState = STATE_SHOWING_NOTIFICATION;
        mAsyncHandler.sendMessageDelayed(mAsyncHandler.obtainMessage(
                MSG_CLEAR_SLS_NOTIFY), DELAY_CLEAR_SLS_NOTIFY_TIMER);
        Settings.System.putInt(mContext.getContentResolver(), "sls_working", 1);
    }

    /**
     * Posts the ongoing download-acceleration notification and writes sla_working=1. No timer
     * removes it: only clearSlaNotify does, called from the download-flag observers, the process
     * observer, the switch observer or screen-off.
     */
    private void sendSlaDownloadNotify() {
        Notification.Builder builder;
        Bundle extras = new Bundle();
        mNetworkSlaStatusChannel = new NotificationChannel(NETWORK_SLA_STATUS,
                mContext.getString(com.android.internal.R.string.notification_channel_network_status),
                NotificationManager.IMPORTANCE_DEFAULT);
        mNetworkSlaStatusChannel.setBlockable(true);
        mNetworkSlaStatusChannel.setSound(null, null);
        mNotificationManager.createNotificationChannel(mNetworkSlaStatusChannel);
        extras.putString(Notification.EXTRA_SUBSTITUTE_APP_NAME,
                mContext.getString(R.string.android_op_name_oms));

        builder = new Notification.Builder(mContext, NETWORK_SLA_STATUS)
                .setSmallIcon(R.drawable.sys_microphone_download)
                .addExtras(extras)
                .setOngoing(true)
                .setContentTitle(mContext.getResources().getString(R.string.network_sla_toast_title))
                .setContentText(mContext.getResources().getString(R.string.network_sla_toast_description))
                .setStyle(new Notification.BigTextStyle())
                .setContentIntent(getPrivateBroadcast(ACTION_GO_ACCELERATION_SETTINGS));

        mNotificationManager.notify(R.id.oneplus_sla_notification, builder.build());
        mSlaNotifyState = STATE_SHOWING_NOTIFICATION;
        Settings.System.putInt(mContext.getContentResolver(), "sla_working", 1);
    }

    /**
     * Uses the same notification id as the download notification, so the two replace each other,
     * and it sets mSlaNotifyState so clearSlaNotify can cancel it. The action button's broadcast
     * turns the download switch on through mBroadcastReceiver.
     */
    private void sendSlaOneTimeNotify() {
        Notification.Builder builder;
        Bundle extras = new Bundle();
        mNetworkSlaAlertsChannel = new NotificationChannel(NETWORK_SLA_ALERTS,
                mContext.getString(com.android.internal.R.string.notification_channel_network_alert),
                NotificationManager.IMPORTANCE_HIGH);
        mNotificationManager.createNotificationChannel(mNetworkSlaAlertsChannel);
        extras.putString(Notification.EXTRA_SUBSTITUTE_APP_NAME,
                mContext.getString(com.android.internal.R.string.android_system_label));

        Notification.Action enableAction = new Notification.Action.Builder(null,
                mContext.getResources().getString(R.string.enable_download_switch),
                getPrivateBroadcast(ACTION_ENABLE_DOWNLOAD_SWITCH))
                .build();

        builder = new Notification.Builder(mContext, NETWORK_SLA_ALERTS)
                .setSmallIcon(R.drawable.sys_warning_1)
                .addExtras(extras)
                .setContentTitle(mContext.getResources().getString(R.string.download_sla_notification_title))
                .setContentText(mContext.getResources().getString(R.string.download_sla_notification_description))
                .setStyle(new Notification.BigTextStyle())
                .setContentIntent(getPrivateBroadcast(ACTION_GO_ACCELERATION_SETTINGS))
                .setAutoCancel(true)
                .addAction(enableAction);

        mNotificationManager.notify(R.id.oneplus_sla_notification, builder.build());
        mSlaNotifyState = STATE_SHOWING_NOTIFICATION;
    }

    /**
     * Shares its notification id with the boost notification in sendSlsBoostNotify. Its action
     * broadcast turns on both settings written by setSlsSwitchEnable.
     */
    private void sendSlsOneTimeNotify() {
        Notification.Builder builder;
        Bundle extras = new Bundle();
        mNetworkSlaAlertsChannel = new NotificationChannel(NETWORK_SLA_ALERTS,
                mContext.getString(com.android.internal.R.string.notification_channel_network_alert),
                NotificationManager.IMPORTANCE_HIGH);
        mNotificationManager.createNotificationChannel(mNetworkSlaAlertsChannel);
        extras.putString(Notification.EXTRA_SUBSTITUTE_APP_NAME,
                mContext.getString(com.android.internal.R.string.android_system_label));

        Notification.Action enableAction = new Notification.Action.Builder(null,
                mContext.getResources().getString(R.string.enable_app_smart_link),
                getPrivateBroadcast(ACTION_ENABLE_SLS_APP_SWITCH))
                .build();

        builder = new Notification.Builder(mContext, NETWORK_SLA_ALERTS)
                .setSmallIcon(R.drawable.sys_warning_1)
                .addExtras(extras)
                .setContentTitle(mContext.getResources().getString(R.string.sls_app_notification_title))
                .setContentText(mContext.getResources().getString(R.string.sls_app_notification_description))
                .setStyle(new Notification.BigTextStyle())
                .setContentIntent(getPrivateBroadcast(ACTION_GO_ACCELERATION_SETTINGS))
                .setAutoCancel(true)
                .addAction(enableAction);

        mNotificationManager.notify(R.id.oneplus_sls_notification, builder.build());
        mSlsNotifyState = STATE_SHOWING_NOTIFICATION;
    }

    /**
     * The intent is limited to this process's own package. Request code 0 with FLAG_UPDATE_CURRENT
     * is enough to tell the actions apart, because PendingIntent matching compares the intent
     * action.
     */
    private PendingIntent getPrivateBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels the notification only when the state says one is showing or pending, then resets the
     * state. sla_working is written to 0 in every case, even when nothing was showing.
     */
    private void clearSlaNotify() {
        if (mNotificationManager != null
                && (mSlaNotifyState == STATE_SHOWING_NOTIFICATION
                        || mSlaNotifyState == STATE_NO_SHOW_NOTIFY_SCREEN_OFF)) {
            mNotificationManager.cancel(null, R.id.oneplus_sla_notification);
            mSlaNotifyState = STATE_NO_NOTIFICATION;
        }
        Settings.System.putInt(mContext.getContentResolver(), "sla_working", 0);
    }

    /**
     * Same pattern as clearSlaNotify, applied to the SLS id, mSlsNotifyState and the sls_working
     * setting.
     */
    private void clearSlsNotify() {
        if (mNotificationManager != null
                && (mSlsNotifyState == STATE_SHOWING_NOTIFICATION
                        || mSlsNotifyState == STATE_NO_SHOW_NOTIFY_SCREEN_OFF)) {
            mNotificationManager.cancel(null, R.id.oneplus_sls_notification);
            mSlsNotifyState = STATE_NO_NOTIFICATION;
        }
        Settings.System.putInt(mContext.getContentResolver(), "sls_working", 0);
    }

    /**
     * Registers content observer for relevant preferences.
     */
    private void registerSettingsCallbacks() {
        // Listen to download sla aggregation switch change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(KEY_SMART_LINK_AGGREGATION), true,
                new ContentObserver(mAsyncHandler) {
                    // Each observer below is bound to mAsyncHandler, so every onChange runs on the
                    // HandlerThread, serialized with the AsyncHandler messages.
                    @Override
                    public void onChange(boolean selfChange) {
                        boolean slaDownloadSwitch = getSlaDownloadSwitch();
                        boolean onetime_nofity = getSlaOneTimeNotify();
                        Log.d(TAG, "oneTimeNofity:" + onetime_nofity
                                + " slaDownloadSwitch:" + slaDownloadSwitch);
                        // Any change to the download switch first removes whatever download
                        // notification is showing. Turning the switch on then shows a confirmation
                        // toast and marks the one-time prompt as used.
                        clearSlaNotify();
                        if(slaDownloadSwitch) {
                            showSlmSwitchEnabled();
                            if (onetime_nofity) {
                                setSlaOneTimeNotify(false);
                            }
                        }
                    }
        });

        // Listen to sla enable notify change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SLA_ENABLE_NOTIFY), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        boolean oneTimeNofity = getSlaOneTimeNotify();
                        boolean popSlaEnableNotify = getSlaEnableNotify();
                        Log.d(TAG, "oneTimeNofity:" + oneTimeNofity
                                + " popSlaEnableNotify:" + popSlaEnableNotify);
                        // The one-time prompt is marked as used only when both it and the
                        // enable-notify setting are set; other combinations leave it untouched.
                        if (oneTimeNofity && popSlaEnableNotify) {
                            setSlaOneTimeNotify(false);
                        }
                    }
        });

        // Listen to sla downloading DM notify change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SLA_DOWNLOADING_DM_NOTIFY), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // The field is refreshed even when another download flag owns the
                        // notification. That matters later: the field of a flag that was raised
                        // must read true so the other observers and checkRemoveSlaNotify leave the
                        // notification in place.
                        mDownloadingDMNofity = getSlaDownloadingDMNotify();
                        Log.d(TAG, "mDownloadingDMNofity:" + mDownloadingDMNofity);
                        // Only acts when no other download flag is raised. With the screen off it
                        // records a pending state, and the SCREEN_ON broadcast posts the
                        // notification later through checkSlmNotifyShowing.
                        if (!mDownloadingOTANotify && !mDownloadingHeytapNotify) {
                            if(mDownloadingDMNofity) {
                                if (mScreenOn) {
                                    sendSlaDownloadNotify();
                                } else {
                                    mSlaNotifyState = STATE_NO_SHOW_NOTIFY_SCREEN_OFF;
                                }
                            }
                            else {
                                clearSlaNotify();
                            }
                        }
                    }
        });

        // Listen to sla downloading ota notify change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SLA_DOWNLOADING_OTA_NOTIFY), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        mDownloadingOTANotify = getSlaDownloadingOTANotify();
                        Log.d(TAG, "mDownloadingOTANotify:" + mDownloadingOTANotify);

                        if (!mDownloadingDMNofity && !mDownloadingHeytapNotify) {
                            if(mDownloadingOTANotify) {
                                if (mScreenOn) {
                                    sendSlaDownloadNotify();
                                } else {
                                    mSlaNotifyState = STATE_NO_SHOW_NOTIFY_SCREEN_OFF;
                                }
                            }
                            else {
                                clearSlaNotify();
                            }
                        }
                    }
        });

        // Listen to sla downloading Heytap notify change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SLA_DOWNLOADING_HEYTAP_NOTIFY), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        mDownloadingHeytapNotify = getSlaDownloadingHeytapNotify();
                        Log.d(TAG, "mDownloadingHeytapNotify:" + mDownloadingHeytapNotify);
                        if (!mDownloadingDMNofity && !mDownloadingOTANotify) {
                            if(mDownloadingHeytapNotify) {
                                if (mScreenOn) {
                                    sendSlaDownloadNotify();
                                } else {
                                    mSlaNotifyState = STATE_NO_SHOW_NOTIFY_SCREEN_OFF;
                                }
                            }
                            else {
                                clearSlaNotify();
                            }
                        }
                    }
        });

        // Listen to cell switch setting change
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.MOBILE_DATA), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // An absent MOBILE_DATA setting reads as 0 and is treated as mobile data
                        // being off.
                        setCellSettingsState(Settings.Global.getInt(mContext.getContentResolver(),
                                Settings.Global.MOBILE_DATA, 0));
                    }
        });

        // Listen to dual cell change
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(CONFIG_CURRENT_PRIMARY_SUB), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // The primary subscription may have changed, so the phone-state listener
                        // is rebuilt against the current default data subscription.
                        initPhoneStateListener();
                    }
        });

        // Game mode state change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("game_mode_status"), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // The field is updated before sending so that a later
                        // MSG_SEND_GAME_MODE_STATE resends the same value.
                        mGameModeStarted = Settings.System.getInt(mContext.getContentResolver(),
                                "game_mode_status", 0);
                        sendGameModeState(mGameModeStarted);
                    }
        });

        // Game apps change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(GAME_MODE_APPS), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Recomputes and resends the game uid list, because the set of apps with
                        // the game-mode op allowed may have changed.
                        sendGameAppUid();
                    }
        });

        // Game removed apps by user change
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(OP_GAMEMODE_REMOVED_PACKAGES_BY_USER_KEY), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        sendGameAppUid();
                    }
        });

        // Game smart link switch change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(KEY_GAME_SMART_LINK_SELECTION), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Tells the kernel the new game switch value. If the game switch is now
                        // off, the feature is switched off unless the app switch is on and a
                        // listed app is in front.
                        mAsyncHandler.sendEmptyMessage(MSG_GAME_SWITCH_STATE_CHANGE);
                        if (!getSlaGameEnableState()) {
                            Log.d(TAG, "SLA disabled by game Settings, disableSla()..");
                            // Keeps the feature running when it is still justified by the other
                            // switch and its focus flag.
                            if (!getSlsAppEnableState() || !mSlaTopAppOnFocus) {
                                maybeDisableSla();
                            }
                        }
                    }
        });

        // App smart link switch change
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(KEY_APP_SMART_LINK_SELECTION), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Any change to the app switch removes a showing SLS notification. Turning
                        // it on shows a toast, clears the one-time prompt and tries to enable.
                        mAsyncHandler.sendEmptyMessage(MSG_APP_SWITCH_STATE_CHANGE);
                        clearSlsNotify();
                        if (getSlsAppEnableState()) {
                            showSlmSwitchEnabled();
                            setSlsAppOneTimeNotify(false);
                            maybeEnableSla();
                        } else {
                            Log.d(TAG, "SLA disabled by app Settings, disableSla()..");
                            // Mirror of the game-switch observer: disabling is skipped only while
                            // the game switch is on and a listed game has focus.
                            if (!getSlaGameEnableState() || !mSlaGameOnFocus) {
                                maybeDisableSla();
                            }
                        }
                    }
        });

        // Game mark change
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(SLA_GAME_MARK), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Forwards the global game-mark setting (0 when absent) to the kernel as
                        // OP_SLA_SET_GAME_MARK.
                        setSlaGameMark(Settings.Global.getInt(
                                mContext.getContentResolver(), SLA_GAME_MARK, 0));
                    }
        });

        // Network restrict apps change
        mContext.getContentResolver().registerContentObserver(URI_NETWORK_RESTRICT, true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // The restriction map must be rebuilt before both uid lists are resent,
                        // because both senders consult it to leave packages out.
                        getNetworkRestrictMap();
                        sendTopAppUid();
                        sendGameAppUid();
                    }
        });

        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(WIFI_DBS_ENABLE), true,
                new ContentObserver(mAsyncHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Turning DBS on disables a running feature. slaEnableConditionCheck also
                        // requires DBS off, so while it is on, maybeEnableSla cannot enable.
                        mDbsEnabled = isDbsEnabled();
                        if (mDbsEnabled) {
                            if (mSlaEnableState == SLA_STATE_ENABLED) {
                                maybeDisableSla();
                            }
                        } else {
                            if (mSlaEnableState == SLA_STATE_DISABLED) {
                                maybeEnableSla();
                            }
                        }
                    }
        });

        // Debug change
        mSettingsConfigStore.registerChangeListener(WifiSettingsConfigStore.WIFI_VERBOSE_LOGGING_ENABLED,
                (key, newValue) -> {
                    // Runs on mAsyncHandler and also forwards the new flag to the kernel through
                    // OP_SLA_SET_DEBUG.
                    enableVerboseLogging(newValue);
                }, mAsyncHandler);
    }

    /**
     * True when either the voice or the data RAT of the default data subscription is LTE, LTE-CA
     * or NR; false when there is no default data subscription. Several callers store the result in
     * mUsingLTE.
     */
    private boolean isRatOverLte() {
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return false;
        }
        int voiceNetworkType = mTelephonyManager.getVoiceNetworkType(subId);
        int dataNetworkType = mTelephonyManager.getNetworkType(subId);
        if (mDebug) {
            Log.d(TAG, "voice type:" + voiceNetworkType + " data type:" + dataNetworkType);
        }
        if ((voiceNetworkType == TelephonyManager.NETWORK_TYPE_LTE)
                || (voiceNetworkType == TelephonyManager.NETWORK_TYPE_LTE_CA)
                || (voiceNetworkType == TelephonyManager.NETWORK_TYPE_NR)
                || (dataNetworkType == TelephonyManager.NETWORK_TYPE_LTE)
                || (dataNetworkType == TelephonyManager.NETWORK_TYPE_LTE_CA)
                || (dataNetworkType == TelephonyManager.NETWORK_TYPE_NR)) {
            return true;
        } else {
            return false;
        }
    }

    private void initPhoneStateListener() {
        // Stops the previous listener before creating a new one, so only one listener at a time
        // feeds this helper after a subscription switch.
        if (mDefaultDataTm != null && mPhoneStateListener != null) {
            mDefaultDataTm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // RSRP is recorded only while the RAT check passes. Otherwise the last value
                // stays, but sendCellScoreToKernel reports INVALID_RSSI in its place.
                if (mUsingLTE) {
                    mLteRsrp = signalStrength.getLteRsrp();
                    if (mDebug) {
                        Log.d(TAG + "_RSRP", "onSignalStrengthsChanged mLteRsrp=" + mLteRsrp);
                    }
                    mAsyncHandler.sendEmptyMessage(MSG_CELL_SIGNAL_CHANGED);
                }
            }

            @Override
            public void onServiceStateChanged(ServiceState state) {
                super.onServiceStateChanged(state);
                mServiceState = state;
                checkCellStateWhenChange();
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                super.onDataConnectionStateChanged(state, networkType);
                checkCellStateWhenChange();
            }

            public void on5gStateChange(int status) {
                checkCellStateWhenChange();
            }
        };

        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        // mUsingLTE is refreshed before the subscription check, so with no default data
        // subscription it becomes false and no listener is registered.
        mUsingLTE = isRatOverLte();
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return;
        }
        Log.d(TAG, "subId:" + subId);
        mDefaultDataTm = mTelephonyManager.createForSubscriptionId(subId);
        mDefaultDataTm.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                | 0x20000000);
    }

    /**
     * Each service or data-connection change refreshes mUsingLTE and queues a cell score update.
     * Roaming or a non-LTE/NR RAT switches a running feature off; LTE/NR while it is off triggers
     * an enable attempt, which still checks roaming in slaEnableConditionCheck.
     */
    private void checkCellStateWhenChange() {
        mUsingLTE = isRatOverLte();
        mAsyncHandler.sendEmptyMessage(MSG_CELL_QUALITY_CHANGED);
        if (mDebug) {
            Log.d(TAG, "onServiceStateChanged mUsingLTE=" + mUsingLTE);
        }
        if (mSlaEnableState == SLA_STATE_ENABLED
                && (isDataRoaming() || !mUsingLTE)) {
            maybeDisableSla();
        } else if (mSlaEnableState == SLA_STATE_DISABLED && mUsingLTE) {
            maybeEnableSla();
        }
    }

    private void initFrontPackageListener() {
        mFrontPackageListener = new OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener() {
            // luid, lpid and lpackageName describe the package that was in front before this
            // change; only lpackageName is used, to decide whether leaving a top app schedules a
            // disable.
            @Override
            public void frontPackageChanged(String packageName,
                                            int uid,
                                            int pid,
											String lpackageName,
                                            int luid,
											int lpid) {
                Log.d(TAG, "frontPackageChanged: " + packageName + " uid:" +  uid + " pid:" + pid + " | " + lpackageName +" uid:" +luid +" pid:"+lpid);
				// Classification uses the cached uid lists, so a package only counts once
				// sendTopAppUid or sendGameAppUid has resolved its uid.
				boolean isTopApp = isTopApp(uid);
                boolean isGameApp = isGameApp(uid);
				long now = SystemClock.elapsedRealtime();
				ArrayList<String> slsAppSupportList = getSlsTopAppSupportList();
                // Every front change is offered to recordSlaPackagePid, which keeps only the three
                // download packages it lists.
                recordSlaPackagePid(packageName, pid);
                if (isTopApp || isGameApp) {
                    // The game check comes first, so a uid in both lists counts as a game.
                    // Entering a game cancels a pending disable and turns on RTT detection but
                    // does not queue MSG_ENABLE_SLA; entering a top app does.
                    if (isGameApp) {
                        mAsyncHandler.removeMessages(MSG_DISABLE_SLA);
                        mSlaTopAppOnFocus = false;
                        mSlaGameOnFocus = true;
                        enableGameRttDetect(true);
                        Log.d(TAG, "enableGameRttDetect..");
                    } else {
                        mLastTopAppFrontTime = now;
                        if (mSlaGameOnFocus) {
                            mSlaGameOnFocus = false;
                            enableGameRttDetect(false);
                            Log.d(TAG, "disableGameRttDetect..");
                        }
                        mAsyncHandler.removeMessages(MSG_DISABLE_SLA);
                        mSlaTopAppOnFocus = true;
                        mAsyncHandler.sendEmptyMessage(MSG_ENABLE_SLA);
                    }
                } else {
					// Leaving a game for an unlisted app always schedules a disable 2 min later.
					// Leaving a top app schedules one only when the feature is running and the
					// previous package is in the top-app support list.
					if (mSlaGameOnFocus) {
                        mSlaGameOnFocus = false;
                        enableGameRttDetect(false);
                        Log.d(TAG, "disableGameRttDetect..");
						mAsyncHandler.removeMessages(MSG_DISABLE_SLA);
						mAsyncHandler.sendMessageDelayed(
								   mAsyncHandler.obtainMessage(MSG_DISABLE_SLA), DISABLE_SLA_TIME_MS);
					}
					if (mSlaTopAppOnFocus) {
						mSlaTopAppOnFocus = false;
						if (mSlaEnableState == SLA_STATE_ENABLED
								&& slsAppSupportList.contains(lpackageName)) {
							mAsyncHandler.removeMessages(MSG_DISABLE_SLA);
							mAsyncHandler.sendMessageDelayed(
								   mAsyncHandler.obtainMessage(MSG_DISABLE_SLA), DISABLE_SLA_TIME_MS);
						}
					}
                }
            }
        };
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(mFrontPackageListener);
    }

    /**
     * The config handler shares the background looper. The observer pushes later updates through
     * SlaWhiteListUpdater, the first fetch runs 30 s after construction, and setWifiState queues
     * another fetch on each Wi-Fi connect.
     */
    private void initOnlineConfig(HandlerThread thread) {
        mOnlineConfigHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_GET_ONLINECONFIG:
                        ConfigGrabber configGrabber =
                                new ConfigGrabber(mContext, ONLINE_CONFIG_SLA_PROJ_NAME);
                        JSONArray jsonArr = configGrabber.grabConfig();
                        parseSlaWhiteListFromJSON(jsonArr);
                        break;
                }
            }
        };

        mOnlineConfigObserver = new ConfigObserver(mContext, mOnlineConfigHandler,
                new SlaWhiteListUpdater(), ONLINE_CONFIG_SLA_PROJ_NAME);
        mOnlineConfigObserver.register();

        // delay 30 seconds to get the onlineconfig
        mOnlineConfigHandler.sendMessageDelayed(mOnlineConfigHandler.obtainMessage(MSG_GET_ONLINECONFIG), 30000);
    }

    /**
     * Each array element is matched by its "name". The matching list is cleared and refilled from
     * "value", and the kernel copy is refreshed through the async handler. An exception stops the
     * loop: lists already handled keep their new content, and a list cleared before the failing
     * read stays empty, so its getter falls back to the default list.
     */
    private void parseSlaWhiteListFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            Log.d(TAG, "jsonArray is null");
            return;
        }

        if (mDebug) {
            Log.d(TAG, "parseConfigFromJson jsonArray=" + jsonArray.toString());
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.getString("name").equals(ONLINE_CONFIG_SLA_GAME_CONTENT)) {
                    synchronized (mOnlineConfigGameList) {
                        mOnlineConfigGameList.clear();
                        JSONArray gameListJsonArray = json.getJSONArray("value");
                        Log.d(TAG, "[OnlineConfig] Sla game white list from online config:");
                        for (int j = 0; j < gameListJsonArray.length(); j++) {
                            String gamePkgName = gameListJsonArray.getString(j);
                            Log.d(TAG, "  " + gamePkgName);
                            mOnlineConfigGameList.add(gamePkgName);
                        }
                    }
                    // update whitelist to kernel
                    mAsyncHandler.sendEmptyMessage(MSG_SEND_GAME_APPS);
                    Log.d(TAG, "[OnlineConfig] Sla game white list online config updated complete");
                } else if (json.getString("name").equals(ONLINE_CONFIG_SLA_TOP_APP_CONTENT)) {
                    synchronized (mOnlineConfigTopAppList) {
                        mOnlineConfigTopAppList.clear();
                        JSONArray topAppJsonArray = json.getJSONArray("value");
                        Log.d(TAG, "[OnlineConfig] Sla top app from online config:");
                        for (int k = 0; k < topAppJsonArray.length(); k++) {
                            String topAppPkgName = topAppJsonArray.getString(k);
                            Log.d(TAG, "  " + topAppPkgName);
                            mOnlineConfigTopAppList.add(topAppPkgName);
                        }
                    }
                    // update topapps to kernel
                    mAsyncHandler.sendEmptyMessage(MSG_SEND_TOP_APPS);
                    Log.d(TAG, "[OnlineConfig] Sla top app online config updated complete");
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "[OnlineConfig] JSONException:" + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "[OnlineConfig] Exception:" + e.getMessage());
        }
    }

    /**
     * Reports a VPN only when an interface named "tun0" is up and has at least one address. Any
     * throwable while enumerating counts as "no VPN".
     */
    private boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The map is cleared before the query, so a failed or empty query leaves no package
     * restricted. A row counts as restricted when (wlan | mobile) == 1; e.g. wlan=1, mobile=0
     * gives 1, so restricted, while wlan=0, mobile=0 gives 0.
     */
    private void getNetworkRestrictMap() {
        Cursor cursor = null;
        mRestrictAppsMap.clear();
        try {
            cursor = mContext.getContentResolver().query(URI_NETWORK_RESTRICT,
                    null, null, null, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(cursor.getColumnIndex(NETWORK_RESTRICT_PACKAGE));
                    int wlan = cursor.getInt(cursor.getColumnIndex(NETWORK_RESTRICT_WLAN));
                    int mobile = cursor.getInt(cursor.getColumnIndex(NETWORK_RESTRICT_MOBILE));
                    boolean restrict = (wlan | mobile) == 1 ? true : false;
                    mRestrictAppsMap.put(pkg, new Boolean(restrict));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setSlaGameMark(int gameMark) {
        sendToKernel(OP_SLA_SET_GAME_MARK, gameMark);
    }

    /**
     * Compares against the profile list captured once in the constructor.
     */
    private boolean isThisUserAProfileOfCurrentUser(int targetUserId) {
        int profilesMax = mProfiles.size();
        for (int i = 0; i < profilesMax; i++) {
            if (mProfiles.get(i).getIdentifier() == targetUserId) {
               return true;
            }
        }
        return false;
    }

    /**
     * Collects packages whose OP_GAME_MODE_APP op is MODE_ALLOWED, limited to the current user's
     * profiles. A package found a second time, e.g. in the main user and a work profile, is stored
     * again under its name plus "2". sendGameAppUid only checks whether the result is empty.
     */
    private Map<String, Integer> getSlaGameApps() {
        List<AppOpsManager.PackageOps> packageOps = mAppOpsManager.getPackagesForOps(
                new int[]{ OP_GAME_MODE_APP });
        Map<String, Integer> mSelectedAppMap = new HashMap<>();
        if (packageOps != null) {
            for (AppOpsManager.PackageOps packageOp : packageOps) {
                int userId = UserHandle.getUserId(packageOp.getUid());
                int appUid = packageOp.getUid();
                // Keep 2 duplicate apps(User 0 and work package)
                if (!isThisUserAProfileOfCurrentUser(userId)) {
                    continue;
                }
              for (AppOpsManager.OpEntry op : packageOp.getOps()) {
                  if (op.getOp() == OP_GAME_MODE_APP) {
                      if (op.getMode() == AppOpsManager.MODE_ALLOWED) {
                          Integer preUid = mSelectedAppMap.get(packageOp.getPackageName());
                          if (preUid != null) {
                              mSelectedAppMap.put(packageOp.getPackageName() + "2", appUid);
                          } else {
                              mSelectedAppMap.put(packageOp.getPackageName(), appUid);
                          }
                      }
                  }
              }
            }
        }
        return mSelectedAppMap;
    }

    /**
     * One receiver is registered twice: without a permission for system broadcasts, and with
     * NETWORK_SETTINGS required of the sender for the three notification actions. The package
     * receiver is separate and covers all users.
     */
    private void initBroadcastRecriver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ACTION_NETWORK_INTERNET_LOST);
        filter.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
        filter.addAction(TelephonyManager.ACTION_NETWORK_COUNTRY_CHANGED);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "Received broadcast:" + action);
                // Boot completion registers the listen-all network callback, the subscription
                // listener and the phone-state listener, and sends the top-app uids 5 s later.
                if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    checkAndSetConnectivityInstance();
                    if (mCm != null) {
                        mCm.registerNetworkCallback(
                                mAllNetworkRequest, mAllNetworkCallback);
                    }
                    mSubscriptionManager.addOnSubscriptionsChangedListener
                    (new SubscriptionManager.OnSubscriptionsChangedListener() {
                        @Override
                        public void onSubscriptionsChanged() {
                            initPhoneStateListener();
                        }});
                    initPhoneStateListener();
                    // Send top apps to kernel delay 5 seconds after system boot
                    mAsyncHandler.sendEmptyMessageDelayed(MSG_SEND_TOP_APPS, 5000);
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen on retries enabling, re-posts a notification held back while the
                    // screen was off, and reports the new screen state to the kernel.
                    mScreenOn = true;
                    maybeEnableSla();
                    checkSlmNotifyShowing(mScreenOn);
                    mAsyncHandler.sendEmptyMessage(MSG_SCREEN_STATE_CHANGE);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    mScreenOn = false;
                    checkSlmNotifyShowing(mScreenOn);
                    mAsyncHandler.sendEmptyMessage(MSG_SCREEN_STATE_CHANGE);
                } else if (action.equals(ACTION_ENABLE_DOWNLOAD_SWITCH)) {
                    // The notification's "enable" action removes the prompt first, then writes the
                    // switch, whose observer shows the confirmation toast.
                    clearSlaNotify();
                    setSlaDownloadSwitch(true);
                } else if (action.equals(ACTION_GO_ACCELERATION_SETTINGS)) {
                    try {
                        mContext.startActivity(new Intent(
                                ACTION_DUAL_CHANNEL_DOWNLOAD_ACCELERATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "start activity not found:" + e);
                    }
                } else if (action.equals(ACTION_ENABLE_SLS_APP_SWITCH)) {
                    clearSlsNotify();
                    setSlsSwitchEnable(true);
                } else if (action.equals(ACTION_NETWORK_INTERNET_LOST)) {
                    // After an internet-lost broadcast, the one-time SLS check runs only while
                    // Wi-Fi is unvalidated and the SIM, roaming, VPN, RAT and switch-state
                    // conditions all pass.
                    boolean notifyCheck = slsWanDetectConditionCheck();
                    Log.d(TAG, "mWifiValidate:" + mWifiValidate
                            + " slsWanDetectConditionCheck:" + notifyCheck);
                    if (!mWifiValidate) {
                        if (notifyCheck) {
                            checkSlsAppOneTimeNotify();
                        }
                    }
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // mCm is set here when needed. Only connected or connecting active networks
                    // are reported, as Wi-Fi or cellular.
                    checkAndSetConnectivityInstance();
                    NetworkInfo activeNetwork = mCm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    if (isConnected) {
                        notifyDefaultNetwork(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
                    }
                } else if (action.equals("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED")) {
                    initPhoneStateListener();
                } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    updateRssi(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, INVALID_RSSI));
                } else if (action.equals(TelephonyManager.ACTION_NETWORK_COUNTRY_CHANGED)) {
                    final String countryCode = intent.getStringExtra(TelephonyManager.EXTRA_NETWORK_COUNTRY);
                    Log.d(TAG, "ACTION_NETWORK_COUNTRY_CHANGED: new = " + countryCode);
                    // Copies the new network country code into a system setting unchanged.
                    Settings.System.putString(mContext.getContentResolver(), "op_wifi_country_code", countryCode);
                }
            }
        };
        mContext.registerReceiver(mBroadcastReceiver, filter);
        // notification actions, sent by this process through its own pending intents
        IntentFilter notifyActionFilter = new IntentFilter();
        notifyActionFilter.addAction(ACTION_ENABLE_DOWNLOAD_SWITCH);
        notifyActionFilter.addAction(ACTION_GO_ACCELERATION_SETTINGS);
        notifyActionFilter.addAction(ACTION_ENABLE_SLS_APP_SWITCH);
        mContext.registerReceiver(mBroadcastReceiver, notifyActionFilter,
                android.Manifest.permission.NETWORK_SETTINGS, null);
        // package observer
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        mPackageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "Received package broadcast:" + action);
                if (action.equals(Intent.ACTION_PACKAGE_ADDED) 
                        || action.equals(Intent.ACTION_PACKAGE_REPLACED) 
                        || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // The package name comes from the "package:" data URI. Only packages in either
                    // support list trigger a resend of both uid lists.
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    ArrayList<String> slsGameSupportList = getSlsGameSupportList();
                    ArrayList<String> slsAppSupportList = getSlsTopAppSupportList();
                    if (!TextUtils.isEmpty(pkgName)
                            && (slsGameSupportList.contains(pkgName)
                            || slsAppSupportList.contains(pkgName))) {
                        Log.d(TAG, "SLA app changed, pkg=" + pkgName);
                        mAsyncHandler.sendEmptyMessage(MSG_PACKAGE_CHANGED);
                    }
                }
            }
        };
        mContext.registerReceiverAsUser(mPackageReceiver, UserHandle.ALL, packageFilter, null, null);
    }

    /**
     * Screen off hides a showing notification and marks it pending; screen on re-posts only a
     * pending download notification.
     */
    private void checkSlmNotifyShowing(boolean screenOn) {
        if (screenOn) {
            if (mSlsNotifyState == STATE_NO_SHOW_NOTIFY_SCREEN_OFF) {
            }
            if (mSlaNotifyState == STATE_NO_SHOW_NOTIFY_SCREEN_OFF) {
                sendSlaDownloadNotify();
            }
        } else {
            if (mSlsNotifyState == STATE_SHOWING_NOTIFICATION) {
                // clearSlsNotify resets the state to none, so the pending state must be written
                // after it, or screen-on would find nothing to restore.
                clearSlsNotify();
                mSlsNotifyState = STATE_NO_SHOW_NOTIFY_SCREEN_OFF;
            }
            if (mSlaNotifyState == STATE_SHOWING_NOTIFICATION) {
                clearSlaNotify();
                mSlaNotifyState = STATE_NO_SHOW_NOTIFY_SCREEN_OFF;
            }
        }
    }

    private void updateRssi(int newRssi) {
        mWifiRssi = newRssi;
    }

    /**
     * When the app switch is off and the one-time prompt is still pending, the prompt is only
     * marked as used; no notification is posted here.
     */
    private void checkSlsAppOneTimeNotify() {
        Log.d(TAG, "getSlsAppEnableState():" + getSlsAppEnableState()
                + " getSlsAppOneTimeNotify():" + getSlsAppOneTimeNotify());
        if (!getSlsAppEnableState() && getSlsAppOneTimeNotify()) {
            setSlsAppOneTimeNotify(false);
        }
    }

    private void setNetworkValidToKernel(int[] data) {
        sendToKernel(OP_SLA_SET_NETWORK_VALID, data);
    }

    /**
     * Only Wi-Fi networks matter here. While Wi-Fi is available, active private DNS switches a
     * running feature off and inactive private DNS retries enabling; losing Wi-Fi clears the flag
     * without acting.
     */
    private void checkPrivateDnsUsed(boolean networkAvailable,
            LinkProperties lp, NetworkCapabilities nc) {
        boolean isWifi = false;
        boolean usingPrivateDns = false;

        if (nc == null) {
            return;
        }

        isWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        usingPrivateDns = lp.isPrivateDnsActive();

        if (isWifi) {
            if (networkAvailable) {
                mUsingPrivateDns = usingPrivateDns;
                if (mUsingPrivateDns) {
                    if (mSlaEnableState == SLA_STATE_ENABLED) {
                        maybeDisableSla();
                    }
                } else {
                    maybeEnableSla();
                }
            } else {
                mUsingPrivateDns = false;
            }
        }
    }

    /**
     * Records the latest Wi-Fi and cellular-internet Network objects for later reportBadNetwork
     * calls, and whether each has IPv4. If either side lacks IPv4, a running feature is switched
     * off.
     */
    private void checkNetworkIpAddress(Network network, LinkProperties newLp,
            NetworkCapabilities nc) {
        if (nc == null) {
            Log.d(TAG, "capabilities is null, network:" + network);
            return;
        }
        boolean isWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean isCellular = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        boolean isDataCall = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        if (isWifi) {
            mWifiNetwork = network;
            mWifiHasIpv4 = (newLp == null ? false : newLp.hasIPv4Address());
        } else if (isCellular && isDataCall) {
            mMobileNetwork = network;
            mMobileHasIpv4 = (newLp == null ? false : newLp.hasIPv4Address());
        }
        if ((!mWifiHasIpv4 || !mMobileHasIpv4) && mSlaEnableState == SLA_STATE_ENABLED) {
            maybeDisableSla();
        }
    }

    /**
     * Updates the validation flag for the Wi-Fi or cellular-internet side and always sends both
     * flags as two ints. E.g. Wi-Fi validated and mobile not gives {1, 0}, which switches a
     * running feature off. Both validated while off triggers an enable attempt.
     */
    private void setNetworkValidate(boolean networkAvailable,
            NetworkCapabilities nc) {
        boolean isWifi = false;
        boolean isCellular = false;
        boolean isDataCall = false;
        boolean isValidation = false;
        int[] data = new int[2];
        if (nc == null) {
            return;
        }
        isWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        isCellular = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        isDataCall = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        isValidation = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (isWifi) {
            mWifiValidate = networkAvailable ? isValidation : false;
        } else if (isCellular && isDataCall) {
            mMobileValidate = networkAvailable ? isValidation : false;
        }

        data[0] = mWifiValidate ? 1 : 0;
        data[1] = mMobileValidate ? 1 : 0;
        setNetworkValidToKernel(data);
        if (isWifi || isCellular && isDataCall) {
            if ((mSlaEnableState == SLA_STATE_DISABLED)
                    && mWifiValidate && mMobileValidate) {
                maybeEnableSla();
            } else if (mSlaEnableState == SLA_STATE_ENABLED
                    && (!mWifiValidate || !mMobileValidate)) {
                maybeDisableSla();
            }
        }
    }

    /**
     * A network counts as VPN when its interface is "tun0" or it has the VPN transport; other
     * networks are ignored. A VPN appearing switches off; a VPN disappearing retries enabling.
     */
    private void checkVpnUsed(boolean networkAvailable, LinkProperties lp, NetworkCapabilities nc) {
        boolean isVpn = (lp != null && lp.getInterfaceName() != null && lp.getInterfaceName().equals("tun0"))
                        || (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        if (!isVpn) {
            return;
        }
        if (networkAvailable) {
            maybeDisableSla();
        } else {
            maybeEnableSla();
        }
    }

    private void setSlaIface(boolean up, LinkProperties lp, NetworkCapabilities nc) {
        String slaDns = null;
        String slaIpaddr = null;
        String ipMask = null;
        String slaIface = null;

        if (lp == null || nc == null) {
            return;
        }

        // ifNameStr e.g.: "wlan0", "rmnet_data0"
        slaIface = lp.getInterfaceName();

        for (LinkAddress linkAddr : lp.getLinkAddresses()) {
            InetAddress slaAddress = linkAddr.getAddress();
            // just support ip v4
            if (slaAddress instanceof Inet4Address) {
                // ipAddrStr e.g.: "192.168.2.20"
                slaIpaddr = slaAddress.getHostAddress();
                int slaPrefixLength = linkAddr.getPrefixLength();
                // sla ip prefix length e.g.: "24"
                ipMask = slaPrefixLength+"";
                break;
            }
        }
        Collection<InetAddress> slaDnses = lp.getDnsServers();
        for (InetAddress ia : slaDnses) {
            // just support ip v4
            if (ia instanceof Inet4Address) {
                slaDns = ia.getHostAddress();
                break;
            }
        }

        if (TextUtils.isEmpty(slaIface) || TextUtils.isEmpty(slaIpaddr) || TextUtils.isEmpty(slaDns)) {
            Log.d(TAG, "ignore to set sla iface:slaIface=" + slaIface + " slaIpaddr=" + slaIpaddr + " slaDns=" + slaDns);
            return;
        }

        boolean isWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean isCellular = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        boolean isDataCall = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean result = false;
        String networkType = null;

        if (isWifi) {
            // The connected state is updated before the duplicate check, so setWifiState and
            // setCellConnectedState see every call even when netd needs no new request.
            setWifiState(up);
            if (mSlaWifiUp == up) {
                return;
            }
            mWifiHasIpv4 = up;
            // Network type passed to netd: "1" for Wi-Fi, "2" for cellular internet; other
            // transports return before any netd call.
            networkType = "1";
        } else if (isCellular && isDataCall) {
            setCellConnectedState(up);
            if (mSlaCellularUp == up) {
                return;
            }
            mMobileHasIpv4 = up;
            networkType = "2";
        } else {
            return;
        }

        if (up) {
            try {
                Log.d(TAG, "setSlaIfaceUp:" + slaIface);
                result = mSlaOemNetd.setOPSlaIfaceUp(networkType, slaIface, slaIpaddr, ipMask, slaDns);
            } catch (Exception e) {
                Log.d(TAG, "Exception setSlaIfaceUp: " + slaIface + e);
            }
        } else {
            try {
                Log.d(TAG, "setSlaIfaceDown:" + slaIface);
                result = mSlaOemNetd.setOPSlaIfaceDown(networkType, slaIface);
            } catch (Exception e) {
                Log.d(TAG, "Exception setSlaIfaceDown: " + slaIface + e);
            }
        }
        Log.d(TAG, "setSlaIface result:" + result);
        // The recorded interface state changes only when netd reports success, so a failed call is
        // retried on the next matching event. maybeEnableSla runs after both up and down
        // successes; after a Wi-Fi down its conditions reject enabling because mSlaWifiUp is
        // false.
        if (result) {
            if (isWifi) {
                mSlaWifiUp = up;
            } else {
                mSlaCellularUp = up;
            }
            maybeEnableSla();
        }
    }

    /**
     * Creates the ConnectivityManager at most once. registerMobileNetworkRequest and the netlink
     * game-switch handling use mCm without checking for null.
     */
    private void checkAndSetConnectivityInstance() {
        if (mCm == null) {
            mCm = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * First tries to enable only while both links are connected and the state is disabled. Any
     * false result with both links connected, including a skipped first attempt, leads to a
     * disable and one retry. The state becomes ENABLED only if an attempt returns true.
     */
    private void setOPSlaEnable() {
        boolean result = false;
        if (mWifiConnected && mCellConnected
                && (mSlaEnableState == SLA_STATE_DISABLED)) {
            try {
                result = mSlaOemNetd.setOPSlaEnable();
            } catch (Exception e) {
                Log.d(TAG, "setOPSlaEnable failed! " + e);
            }
        }

        // recover when it fails to enable sla.
        if (!result && mWifiConnected && mCellConnected) {
            try {
                Log.w(TAG, "setOPSlaEnable failed!! try to recover...");
                mSlaOemNetd.setOPSlaDisable();
            } catch (Exception e) {
                Log.d(TAG, "setOPSlaEnable failed to setOPSlaDisable:" + e);
            }
            try {
                result = mSlaOemNetd.setOPSlaEnable();
            } catch (Exception e) {
                Log.d(TAG, "setOPSlaEnable failed to recover:" + e);
            }
        }

        if (result) {
            mSlaEnableState = SLA_STATE_ENABLED;
        }

        Log.d(TAG, "setOPSlaEnable result=" + result + " mWifiConnected=" + mWifiConnected + " mCellConnected=" + mCellConnected + " mSlaEnableState=" + mSlaEnableState);
    }

    /**
     * Calls netd only while enabled. On success it resets the state and the update time and
     * removes the SLS notification; on failure the state stays ENABLED, so later disable attempts
     * try again.
     */
    private void setOPSlaDisable() {
        boolean result = false;
        if (mSlaEnableState == SLA_STATE_ENABLED) {
            Log.d(TAG, "disableSla..");
            try {
                result = mSlaOemNetd.setOPSlaDisable();
            } catch (Exception e) {
                Log.d(TAG, "setOPSlaDisable failed!");
            }

            Log.d(TAG, "setOPSlaDisable result=" + result + " mSlaEnableState=" + mSlaEnableState);

            if (result) {
                mSlaEnableState = SLA_STATE_DISABLED;
                mLastUpdateTime = 0;
                clearSlsNotify();
            }
        }
    }

    /**
     * Both switch getters default to off when the setting is absent.
     */
    private boolean getSlaGameEnableState() {
        boolean settingsEnabled = Settings.System.getInt(mContext.getContentResolver(),
                KEY_GAME_SMART_LINK_SELECTION, 0) == 1;
        return settingsEnabled;
    }

    private boolean getSlsAppEnableState() {
        boolean settingsEnabled = Settings.System.getInt(mContext.getContentResolver(),
                KEY_APP_SMART_LINK_SELECTION, 0) == 1;
        return settingsEnabled;
    }

    /**
     * Starts the reader thread only when neither a socket nor a thread exists. The thread opens
     * and connects the socket, announces this process with OP_SLA_NOTIFY_PID and a payload of 0,
     * then queues messages that push the current switches, game mode, uid lists and debug flag.
     * Any exception closes the socket through stopListening and ends the thread.
     */
    private void sendPidAndListen() {
        if ((mNlfd == null) && (mNetlinkThread == null)) {
           mNetlinkThread = new Thread() {
                @Override
                public void run() {
                    Log.d(TAG, "sendPidAndListen tid=" + Thread.currentThread().getId());
                    try {
                        ByteBuffer bytes;
                        int type;
                        mNlfd = NetlinkSocket.forProto(OP_NETLINK_OP_SLA);
                        NetlinkSocket.connectToKernel(mNlfd);
                        boolean result = sendToKernel(OP_SLA_NOTIFY_PID, 0);
                        Log.d(TAG, "After sending pid:result=" + result);

                        // init states
                        mAsyncHandler.sendEmptyMessage(MSG_GAME_SWITCH_STATE_CHANGE);
                        mAsyncHandler.sendEmptyMessage(MSG_APP_SWITCH_STATE_CHANGE);
                        mAsyncHandler.sendEmptyMessage(MSG_SEND_GAME_MODE_STATE);
                        mAsyncHandler.sendEmptyMessage(MSG_SEND_GAME_APPS);
                        mAsyncHandler.sendEmptyMessage(MSG_SEND_TOP_APPS);
                        enableVerboseLogging(mSettingsConfigStore.get(WifiSettingsConfigStore.WIFI_VERBOSE_LOGGING_ENABLED));

                        while (true) {
                            // Reads up to 8192 bytes per message. A buffer whose header cannot be
                            // parsed is skipped.
                            bytes = NetlinkSocket.recvMessage(mNlfd, 8192, 0);
                            StructNlMsgHdr nlmsghdr = StructNlMsgHdr.parse(bytes);
                            if (nlmsghdr == null) {
                                continue;
                            }
                            type = nlmsghdr.nlmsg_type;
                            switch (type) {
                                // Records the focus flags and the foreground uid when the kernel
                                // reports that the feature is on; destroyStartSlaPackageSockets
                                // later targets that uid.
                                case OP_SLA_ENABLED:
                                    Log.d(TAG, "OP_SLA_ENABLED");
                                    mSlaEnableState = SLA_STATE_ENABLED;
                                    mSlaGameOnFocus = isSlaGameOnFocus();
                                    mSlaTopAppOnFocus = isSlaTopAppOnFocus();
                                    if (mSlaGameOnFocus) {
                                        mStartSlaPackageUid = getTopPackageUid();
                                    } else if (mSlaTopAppOnFocus) {
                                        mStartSlaPackageUid = getTopPackageUid();
                                    }
                                    break;
                                case OP_SLA_DISABLED:
                                    break;
                                // Kernel enable and disable requests are sent to the async thread
                                // rather than handled on this reader thread.
                                case OP_SLA_ENABLE:
                                    Log.d(TAG, "Received message: OP_SLA_ENABLE");
                                    mAsyncHandler.sendEmptyMessage(MSG_ENABLE_SLA);
                                    break;
                                case OP_SLA_DISABLE:
                                    Log.d(TAG, "Received message:OP_SLA_DISABLE");
                                    mAsyncHandler.sendEmptyMessage(MSG_DISABLE_SLA);
                                    break;
                                case OP_SLA_NOTIFY_GAME_RTT:
                                    int[] gameData = new int[2];
                                    int gameType = -1;
                                    int gameRtt = -1;
                                    // The payload is two ints after the 16-byte header, at offsets
                                    // 16 and 20, so at least 16 + 2 * 4 = 24 bytes are needed. The
                                    // continue inside the switch resumes the receive loop.
                                    if (nlmsghdr.nlmsg_len < 24) {
                                        Log.d(TAG, "Received message:OP_SLA_NOTIFY_GAME_RTT invalid length.");
                                        continue;
                                    }
                                    try {
                                        for (int i = 0; i < 2; i++) {
                                            bytes.position(16 + i * 4);
                                            gameData[i] = bytes.getInt();
                                        }
                                    } catch (Exception e) {
                                       Log.d(TAG, "Exception when read game switch " + e);
                                       continue;
                                    }
                                    gameType = gameData[0];
                                    gameRtt = gameData[1];
                                    Log.d(TAG, "gameType:" + gameType + " gameRtt:" + gameRtt);
                                    break;
                                case OP_SLA_SWITCH_APP_NETWORK:
                                    if (mDebug) {
                                        Log.d(TAG, "Received message: OP_SLA_SWITCH_APP_NETWORK");
                                    }
                                    // Refreshes the top-app focus flag. With the screen off, an
                                    // SLS notification is marked pending while the feature runs.
                                    mSlaTopAppOnFocus = isSlaTopAppOnFocus();
                                    if (mSlaTopAppOnFocus && mSlaEnableState == SLA_STATE_ENABLED) {
                                        if (!mScreenOn) {
                                            mSlsNotifyState = STATE_NO_SHOW_NOTIFY_SCREEN_OFF;
                                        }
                                    }
                                    break;
                                case OP_SLA_SWITCH_GAME_NETWORK:
                                    int[] data = new int[2];
                                    int gameMode = -1;
                                    int gameMark = -1;
                                    // Same 24-byte layout as the RTT message: the first int is the
                                    // game type and the second the mark.
                                    if (nlmsghdr.nlmsg_len < 24) {
                                        Log.d(TAG, "Received message:"
                                            + "OP_SLA_SWITCH_GAME_NETWORK invalid length:"
                                            + nlmsghdr.nlmsg_len);
                                        continue;
                                    }
                                    try {
                                        for (int i = 0; i < 2; i++) {
                                            bytes.position(16 + i * 4);
                                            data[i] = bytes.getInt();
                                        }
                                    } catch (Exception e) {
                                       Log.d(TAG, "Exception when read game switch " + e);
                                       continue;
                                    }
                                    gameMode = data[0];
                                    gameMark = data[1];
                                    Log.d(TAG, "gameType:" + gameMode + " gameMark:" + gameMark);
                                    // The network opposite to the reported mark is reported bad,
                                    // and a toast is posted to mHandler. E.g. a mark of 0x100
                                    // reports the cellular network and shows the "mobile disabled"
                                    // text.
                                    if (gameMark == WIFI_MARK) {
                                        mCm.reportBadNetwork(mMobileNetwork);
                                        String switchNetwork = mContext.getResources().getString(R.string.network_sla_mobile_disabled_toast);
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, switchNetwork));
                                    } else {
                                        mCm.reportBadNetwork(mWifiNetwork);
                                        String switchNetwork = mContext.getResources().getString(R.string.network_sla_wifi_disabled_toast);;
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, switchNetwork));
                                    }
                                    break;
                                case OP_SLA_SEND_GAME_APP_STATISTIC:
                                    if (mDebug) {
                                        Log.d(TAG, "Received message:OP_SLA_SEND_GAME_APP_STATISTIC");
                                    }
                                    break;
                                case OP_SLA_NOTIFY_SPEED_RTT:
                                     break;
                                case OP_SLA_NOTIFY_SWITCH_APP_NETWORK:
                                     // Clears the one-time SLS prompt only when a listed app is in
                                     // front, the prompt is still pending and all enable
                                     // conditions pass.
                                     mSlaTopAppOnFocus = isSlaTopAppOnFocus();
                                     if (mDebug && getSlsAppOneTimeNotify()) {
                                         Log.d(TAG, "Received message: OP_SLA_NOTIFY_SWITCH_APP_NETWORK");
                                     }
                                     if (mSlaTopAppOnFocus && getSlsAppOneTimeNotify()
                                             && slaEnableConditionCheck()) {
                                         checkSlsAppOneTimeNotify();
                                     }
                                     break;
                                default:
                                    Log.w(TAG, "Received unknow message:type=" + type);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception when sendPidAndListen:tid="
                            + Thread.currentThread().getId(), e);
                        stopListening();
                        return;
                    }
                }
            };
            mNetlinkThread.start();
        } else {
            Log.w(TAG, "Already listening!!");
        }
    }

    /**
     * Closes any open socket and clears mNetlinkThread, so after this sendPidAndListen can start
     * a new thread. It always tries to disable SLA as well.
     */
    private void stopListening() {
        // The socket is cleared before the thread field. maybeDisableSla then always drops the
        // cellular request and disables the feature if it is running.
        Log.d(TAG, "stopListening...");
        if (mNlfd != null) {
            IoUtils.closeQuietly(mNlfd);
            mNlfd = null;
        }
        mNetlinkThread = null;
        maybeDisableSla();
    }

    /**
     * Only the three listed download packages are tracked. A reused pid replaces the older entry.
     */
    private void recordSlaPackagePid(String pkgname, int pid) {
        if (pkgname.equals("com.heytap.market")
            || pkgname.equals("com.android.providers.downloads")
            || pkgname.equals("com.ixlalor.opbackup")) {
            mSlaPkgNameMap.put(new Integer(pid), pkgname);
            Log.d(TAG, "SlaPkgNameMap:" + mSlaPkgNameMap);
        }
    }

    /**
     * For a tracked pid, clears the matching download flag field and setting, then drops the
     * entry. Writing the setting also fires that flag's observer.
     */
    private boolean isSlaProcess(int pid) {
        if (mSlaPkgNameMap.containsKey(new Integer(pid))) {
           String pkgname = mSlaPkgNameMap.get(new Integer(pid));
           Log.d(TAG, "pid: " + pid + " pkgname = " + pkgname + " is killed");
           if (pkgname.equals("com.android.providers.downloads")) {
               mDownloadingDMNofity = false;
               Settings.System.putInt(mContext.getContentResolver(), SLA_DOWNLOADING_DM_NOTIFY, 0);
           } else if (pkgname.equals("com.heytap.market")) {
               mDownloadingHeytapNotify = false;
               Settings.System.putInt(mContext.getContentResolver(), SLA_DOWNLOADING_HEYTAP_NOTIFY, 0);
           } else if (pkgname.equals("com.ixlalor.opbackup")) {
               mDownloadingOTANotify = false;
               Settings.System.putInt(mContext.getContentResolver(), SLA_DOWNLOADING_OTA_NOTIFY, 0);
           }
           mSlaPkgNameMap.remove(new Integer(pid));
           return true;
        }
        return false;
    }

    /**
     * Called from the process-observer binder thread. The download notification is removed only
     * when no download flag remains raised.
     */
    private void checkRemoveSlaNotify(int pid) {
        if (isSlaProcess(pid)) {
            if (!mDownloadingDMNofity && !mDownloadingHeytapNotify
                && !mDownloadingOTANotify) {
                clearSlaNotify();
            }
        }
    }

    /**
     * Posts to mHandler, whose handler shows the toast for about 1 s.
     */
    private void showSlmSwitchEnabled() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,
            mContext.getResources().getString(R.string.smart_link_is_enabled_toast)));
    }

    /**
     * Acts only on transitions. Connecting starts the listener if needed, tries to enable,
     * rebuilds the restriction map on the async thread and fetches online config. Disconnecting
     * resets the RSSI and switches a running feature off.
     */
    private void setWifiState(boolean connected) {
        Log.d(TAG, "setWifiState(" + connected + ")");

        if ((!mWifiConnected) && connected) {
            if ((mNlfd == null) || (mNetlinkThread == null)) {
                sendPidAndListen();
            }
            mWifiConnected = connected;
            maybeEnableSla();
            mAsyncHandler.post(() -> getNetworkRestrictMap());
            mOnlineConfigHandler.sendMessage(mOnlineConfigHandler.obtainMessage(MSG_GET_ONLINECONFIG));
        } else if (mWifiConnected && (!connected)) {
            updateRssi(INVALID_RSSI);
            mWifiConnected = connected;
            maybeDisableSla();
        }
    }

    /**
     * Acts only on transitions. Connecting refreshes the RAT, queues a cell score update and tries
     * to enable; disconnecting disables.
     */
    private void setCellConnectedState(boolean enable) {
        if (mCellConnected != enable) {
            mCellConnected = enable;
            if (mCellConnected) {
                mUsingLTE = isRatOverLte();
                mAsyncHandler.sendEmptyMessage(MSG_CELL_QUALITY_CHANGED);
                maybeEnableSla();
            } else {
                maybeDisableSla();
            }
        }
    }

    /**
     * Only a value of exactly 1 counts as mobile data on. Turning it on also makes sure the
     * netlink listener is running.
     */
    private void setCellSettingsState(int enabled) {
        Log.d(TAG, "setCellSettingsState(" + enabled + ")");

        mCellEnabled = (enabled == 1);

        if (mCellEnabled) {
            if ((mNlfd == null) || (mNetlinkThread == null)) {
                sendPidAndListen();
            }
            maybeEnableSla();
        } else {
            maybeDisableSla();
        }
    }

    /**
     * The cellular request is always released, even when the feature is already off, so cellular
     * is not held up by a stale request.
     */
    private void maybeDisableSla() {
        Log.d(TAG, "maybeDisableSla mSlaEnableState:" + mSlaEnableState);

        if (mMobileNetworkCallback != null) {
            mCm.unregisterNetworkCallback(mMobileNetworkCallback);
            mMobileNetworkCallback = null;
        }
        if (mSlaEnableState == SLA_STATE_ENABLED) {
            setOPSlaDisable();
        }
    }

    /**
     * Looser than slaEnableConditionCheck: it skips the IPv4, interface, private-DNS, validation
     * and DBS checks. It also refreshes mUsingLTE as a side effect.
     */
    private boolean slsWanDetectConditionCheck() {
        boolean simCardReady = (TelephonyManager.SIM_STATE_READY == mTelephonyManager.getSimState());
        boolean isDataRoaming = isDataRoaming();
        boolean isVpnUsed = isVpnUsed();

        mUsingLTE = isRatOverLte();

        Log.d(TAG, "slsWanDetectConditionCheck, mSlaEnableState:" + mSlaEnableState
                + " mWifiConnected:" + mWifiConnected
                + " mCellEnabled:" + mCellEnabled
                + " simCardReady:" + simCardReady
                + " isDataRoaming:" + isDataRoaming
                + " isVpnUsed:" + isVpnUsed
                + " mUsingLTE:" + mUsingLTE);

        if (mSlaEnableState == SLA_STATE_DISABLED && mWifiConnected
                && mCellEnabled && simCardReady && !isDataRoaming && !isVpnUsed && mUsingLTE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every listed condition must hold. E.g. with everything else true but private DNS active on
     * Wi-Fi, it returns false. It also refreshes mUsingLTE.
     */
    private boolean slaEnableConditionCheck() {
        boolean simCardReady = (TelephonyManager.SIM_STATE_READY == mTelephonyManager.getSimState());
        boolean isDataRoaming = isDataRoaming();
        boolean isVpnUsed = isVpnUsed();

        mUsingLTE = isRatOverLte();

        Log.d(TAG, "slaEnableConditionCheck, mSlaEnableState:" + mSlaEnableState
                + " mWifiConnected:" + mWifiConnected
                + " mCellEnabled:" + mCellEnabled
                + " simCardReady:" + simCardReady
                + " mWifiHasIpv4:" + mWifiHasIpv4
                + " isDataRoaming:" + isDataRoaming
                + " mSlaWifiUp:" + mSlaWifiUp
                + " isVpnUsed:" + isVpnUsed
                + " mUsingLTE:" + mUsingLTE
                + " mUsingPrivateDns:" + mUsingPrivateDns
                + " mWifiValidate:" + mWifiValidate
                + " mDbsEnabled:" + mDbsEnabled);

        if (mSlaEnableState == SLA_STATE_DISABLED && mWifiConnected && mWifiHasIpv4
                && mCellEnabled && simCardReady && !isDataRoaming && mSlaWifiUp && !isVpnUsed && mUsingLTE
                && !mUsingPrivateDns && mWifiValidate && !mDbsEnabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Focus is re-read from the running task on each call. The feature needs the matching switch
     * on with its app type in front, and all conditions passing; then the cellular request is
     * registered. The netd enable runs only once cellular is connected, validated, up in netd and
     * both sides have IPv4. Otherwise a later event calls this again.
     */
    private void maybeEnableSla() {
        boolean gameSwitchState = getSlaGameEnableState();
        boolean appSwitchState = getSlsAppEnableState();
        boolean linkHasIpv4 = mWifiHasIpv4 && mMobileHasIpv4;
        mSlaGameOnFocus = isSlaGameOnFocus();
        mSlaTopAppOnFocus = isSlaTopAppOnFocus();

        Log.d(TAG, "maybeEnableSla gameSwitchState:" + gameSwitchState
                + " appSwitchState:" + appSwitchState
                + " mSlaGameOnFocus:" + mSlaGameOnFocus
                + " mSlaTopAppOnFocus:" + mSlaTopAppOnFocus
                + " mCellConnected:" + mCellConnected
                + " mMobileHasIpv4:" + mMobileHasIpv4
                + " mSlaCellularUp:" + mSlaCellularUp
                + " mMobileValidate:" + mMobileValidate);

        if ((gameSwitchState && mSlaGameOnFocus) || (appSwitchState && mSlaTopAppOnFocus)) {
            if (slaEnableConditionCheck()) {
                Log.d(TAG, "enableSla...");
                mAsyncHandler.removeMessages(MSG_DISABLE_SLA);
                registerMobileNetworkRequest();
                if (mCellConnected && linkHasIpv4
                        && mSlaCellularUp && mMobileValidate) {
                    setOPSlaEnable();
                }
            }
        }
    }

    /**
     * Registers at most one cellular internet request; maybeDisableSla releases it. mCm must
     * already be set by the boot or connectivity broadcast.
     */
    private void registerMobileNetworkRequest() {
        if (mMobileNetworkCallback != null) {
            Log.d(TAG, "registerMobileNetworkRequest() already registered");
            return;
        }

        NetworkRequest mobileRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        mMobileNetworkCallback = new SlaNetworkCallback(CALLBACK_MOBILE_REQUEST);

        Log.d(TAG, "requesting mobile network: " + mobileRequest);

        mCm.requestNetwork(mobileRequest, mMobileNetworkCallback);
    }

    /**
     * Uses roaming of the default data subscription when one is valid; otherwise it falls back to
     * the last ServiceState from the phone listener, and false when there is none yet.
     */
    private boolean isDataRoaming() {
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            Log.d(TAG, "subId=" + subId);
            if (SubscriptionManager.isValidSubscriptionId(subId)) {
                return mTelephonyManager.isNetworkRoaming(subId);
            }
        }
        return mServiceState != null && mServiceState.getDataRoaming();
    }

    /** The app's uid for the user, or -1 when it is not installed. */
    private int packageUid(String packageName, int flags, int userId) {
        try {
            return mPMS.getPackageUidAsUser(packageName, flags, userId);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Message length is the 16-byte header plus 4 bytes per int; e.g. a 9-int array gives 16 + 36
     * = 52 bytes, with the whole array sent, including trailing zeros. Success means the full
     * length was written. Without a socket it logs by type and returns false.
     */
    private boolean sendToKernel(short type, int[] data) {
        if (mNlfd != null) {
            try {
                StructNlMsgHdr nlMsgHdr = new StructNlMsgHdr();
                nlMsgHdr.nlmsg_len = 16 + (data == null ? 0 : data.length * INT);
                nlMsgHdr.nlmsg_type = type;
                // NLM_F_REQUEST
                nlMsgHdr.nlmsg_flags = 1;
                nlMsgHdr.nlmsg_pid = android.os.Process.myPid();
                byte[] msg = new byte[nlMsgHdr.nlmsg_len];
                ByteBuffer byteBuffer = ByteBuffer.wrap(msg);
                byteBuffer.order(ByteOrder.nativeOrder());
                nlMsgHdr.pack(byteBuffer);

                if (data != null) {
                    for (int i : data) {
                        byteBuffer.putInt(i);
                    }
                }
                return msg.length == NetlinkSocket.sendMessage(mNlfd, msg, 0, msg.length, IO_TIMEOUT);
            } catch (Exception e) {
                Log.e(TAG, "Exception when sendToKernel:" + e);
                return false;
            }
        } else {
            if (type >= OP_SLA_NOTIFY_WIFI_SCORE && type < OP_SLA_CTRL_MAX) {
                Log.e(TAG, "sendToKernel [" + getMessageName(type) + "] failed, mNldf=null !!!");
            } else {
                Log.e(TAG, "sendToKernel invalid message type:" + type);
            }
            return false;
        }
    }

    /**
     * Single-int form: always 16 + 4 = 20 bytes.
     */
    private boolean sendToKernel(short type, int data) {
        if (mNlfd != null) {
            try {
                StructNlMsgHdr nlMsgHdr = new StructNlMsgHdr();
                nlMsgHdr.nlmsg_len = 16 + INT;
                nlMsgHdr.nlmsg_type = type;
                // NLM_F_REQUEST
                nlMsgHdr.nlmsg_flags = 1;
                nlMsgHdr.nlmsg_pid = android.os.Process.myPid();
                byte[] msg = new byte[nlMsgHdr.nlmsg_len];
                ByteBuffer byteBuffer = ByteBuffer.wrap(msg);
                byteBuffer.order(ByteOrder.nativeOrder());
                nlMsgHdr.pack(byteBuffer);
                byteBuffer.putInt(data);
                return msg.length == NetlinkSocket.sendMessage(mNlfd, msg, 0, msg.length, IO_TIMEOUT);
            } catch (Exception e) {
                Log.e(TAG, "Exception when sendToKernel:" + e);
                return false;
            }
        } else {
            if (type >= OP_SLA_NOTIFY_WIFI_SCORE && type < OP_SLA_CTRL_MAX) {
                Log.e(TAG, "sendToKernel [" + getMessageName(type) + "] failed, mNlfd=null !!!");
            } else {
                Log.e(TAG, "sendToKernel invalid message type:" + type);
            }
            return false;
        }
    }

    private void sendGameSwitchStateToKernel() {
        boolean enable = getSlaGameEnableState();
        boolean result = sendToKernel(OP_SLA_NOTIFY_GAME_SWITCH_STATE, enable ? 1 : 0);
        Log.d(TAG, "After sendGameSwitchStateToKernel:enable=" + enable + " result=" + result);
    }

    private void sendAppSwitchStateToKernel() {
        boolean enable = getSlsAppEnableState();
        boolean result = sendToKernel(OP_SLA_NOTIFY_APP_SWITCH_STATE, enable ? 1 : 0);
        Log.d(TAG, "After sendAppSwitchStateToKernel:enable=" + enable + " result=" + result);
    }

    /**
     * Reports the last RSRP while on LTE/NR, and INVALID_RSSI (-200) otherwise.
     */
    private void sendCellScoreToKernel() {
        mUsingLTE = isRatOverLte();
        int score = mUsingLTE ? mLteRsrp : INVALID_RSSI;
        boolean result = sendToKernel(OP_SLA_NOTIFY_CELL_SCORE, score);
        if (mDebug) {
           Log.d(TAG + "_score", "After sendCellScoreToKernel:result=" + result + " score=" + mLteRsrp);
        }
    }

    /**
     * Forwards a score supplied by the caller as it is.
     */
    public void sendWifiScoreToKernel(int score) {
        boolean result = sendToKernel(OP_SLA_NOTIFY_WIFI_SCORE, score);
        if (mDebug) {
            Log.d(TAG + "_score",
                    "After sendWifiScoreToKernel:result=" + result + " score=" + score);
        }
    }

    private void sendGameModeState(int gameModeStarted) {
        boolean result = sendToKernel(OP_SLA_NOTIFY_GAME_STATE, gameModeStarted);
        Log.d(TAG, "After sendGameModeState: gameModeStarted=" + gameModeStarted + " result=" + result);
    }

    private void sendScreenStateToKernel(boolean screenState) {
        int state = screenState ? 1 : 0;
        boolean result = sendToKernel(OP_SLA_NOTIFY_SCREEN_STATE, state);
        Log.d(TAG, "After sendScreenStateToKernel:result=" + result + " screenState=" + state);
    }

    /**
     * Returns the live online list when it has entries and the default list otherwise; callers
     * read it without taking its lock.
     */
    private ArrayList<String> getSlsGameSupportList() {
        if (mOnlineConfigGameList != null && !mOnlineConfigGameList.isEmpty()) {
            return mOnlineConfigGameList;
        }
        return mDefaultGameAppList;
    }

    private ArrayList<String> getSlsTopAppSupportList() {
        if (mOnlineConfigTopAppList != null && !mOnlineConfigTopAppList.isEmpty()) {
            return mOnlineConfigTopAppList;
        }
        return mDefaultTopAppList;
    }

    /**
     * Layout: data[0] counts the slots written after it, then one slot per package, plus a second
     * slot for the first package from a second lookup; -1 marks a restricted or unresolved
     * package. E.g. 4 games where only the first resolves (uid 10123) gives [5, 10123, -1, -1, -1,
     * -1, 0, 0, 0]. When no package has the game op allowed, data[0] is 0 and mGameAppUids stays
     * empty.
     */
    private void sendGameAppUid() {
        if (mPMS != null) {
            int uid = -1;
            // data[0] indicate the game uid number
            int index = 1;
            Map<String, Integer> gameApps = getSlaGameApps();
            ArrayList<String> slsGameSupportList = getSlsGameSupportList();
            int[] data = new int[slsGameSupportList.size() * 2 + 1];
            synchronized (mGameAppUids) {
                mGameAppUids.clear();
                if (gameApps == null || gameApps.isEmpty()) {
                    Log.d(TAG, "gameApps empty");
                    data[0] = 0;
                    sendToKernel(OP_SLA_NOTIFY_GAME_UID, data);
                    return;
                }
                for (int i = 0; i < slsGameSupportList.size(); i++) {
                    Boolean restrict = mRestrictAppsMap.get(slsGameSupportList.get(i));
                    if (restrict != null && restrict.booleanValue()) {
                        Log.d(TAG, "restrict game app:" + slsGameSupportList.get(i));
                        data[index] = -1;
                        index++;
                        if (i == 0) {
                            data[index] = -1;
                            index++;
                        }
                    } else {
                        uid = packageUid(slsGameSupportList.get(i), 65536, 0);
                        // Uids of 1000 or below, including the -1 for a missing package, are
                        // treated as invalid.
                        if (uid <= 1000) {
                            if (mDebug) {
                                Log.d(TAG, "sendGameAppUid invalid uid for app:" + slsGameSupportList.get(i));
                            }
                            data[index] = -1;
                            index++;
                            if (i == 0) {
                                data[index] = -1;
                                index++;
                            }
                        } else {
                            mGameAppUids.add(uid);
                            data[index] = uid;
                            if (mDebug) {
                                Log.d(TAG, "sendGameAppUid data[" + index + "]=" + uid);
                            }
                            index++;
                            if (i == 0) {
                                uid = packageUid(slsGameSupportList.get(i), 65536, 999);
                                if (uid > 1000) {
                                    mGameAppUids.add(uid);
                                    data[index] = uid;
                                    if (mDebug) {
                                        Log.d(TAG, "sendGameAppUid data[" + index + "]=" + uid);
                                    }
                                } else {
                                    data[index] = -1;
                                }
                                index++;
                            }
                        }
                    }
                }
            }
            data[0] = index - 1;
            sendToKernel(OP_SLA_NOTIFY_GAME_UID, data);
        }
    }

    /**
     * Same layout as sendGameAppUid, with two differences: restricted packages get no slot, and
     * every resolved package gets a second-lookup slot when that uid is above 1000. A -1
     * placeholder is written for the second lookup only on the first package.
     */
    private void sendTopAppUid() {
        if (mPMS != null) {
            int uid = -1;
            // data[0] indicate the top app count
            int index = 1;
            ArrayList<String> slsAppSupportList = getSlsTopAppSupportList();
            int[] data = new int[slsAppSupportList.size() * 2 + 1];
            synchronized (mTopAppUids) {
                mTopAppUids.clear();
                for (int i = 0; i < slsAppSupportList.size(); i++) {
                    Boolean restrict = mRestrictAppsMap.get(slsAppSupportList.get(i));
                    if (restrict != null && restrict.booleanValue()) {
                        Log.d(TAG, "restrict top app:" + slsAppSupportList.get(i));
                    } else {
                        uid = packageUid(slsAppSupportList.get(i), 65536, 0);
                        if (uid <= 1000) {
                            if (mDebug) {
                                Log.d(TAG, "sendTopAppUid invalid uid for app:" + slsAppSupportList.get(i));
                            }
                            data[index] = -1;
                            index++;
                            if (i == 0) {
                                data[index] = -1;
                                index++;
                            }
                        } else {
                            mTopAppUids.add(uid);
                            data[index] = uid;
                            if (mDebug) {
                                Log.d(TAG, "sendTopAppUid data[" + index + "]=" + uid);
                            }
                            index++;
                            uid = packageUid(slsAppSupportList.get(i), 65536, 999);
                            if (uid > 1000) {
                                mTopAppUids.add(uid);
                                data[index] = uid;
                                if (mDebug) {
                                    Log.d(TAG, "sendTopAppUid data[" + index + "]=" + uid);
                                }
                                index++;
                            } else if (i == 0) {
                                data[index] = -1;
                                index++;
                            }
                        }
                    }
                }
            }
            data[0] = index - 1;
            sendToKernel(OP_SLA_NOTIFY_TOP_APP, data);
        }
    }

    /**
     * Payload is 0; the message type alone selects on or off.
     */
    private void enableGameRttDetect(boolean enable) {
        short eventType = enable ? OP_SLA_ENABLE_GAME_RTT : OP_SLA_DISABLE_GAME_RTT;
        boolean result = sendToKernel(eventType, 0);
        Log.d(TAG, "After enableGameRttDetect(" + enable + "):result=" + result);
    }

    private void enableWhiteListLinkTurbo(boolean enable) {
        boolean result = sendToKernel(OP_SLA_ENABLE_LINK_TURBO, enable ? 1 : 0);
        Log.d(TAG, "After enableWhiteListLinkTurbo(" + enable + "):result=" + result);
    }

    /**
     * Shows the toast at once on a Timer thread and cancels it after cnt ms (1000 from the only
     * caller), so LENGTH_LONG is cut short. Each call creates two new Timer threads.
     */
    private void showMyToast(String text, int cnt) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        new Timer().schedule(new TimerTask(){public void run() {toast.show();}}, 0);
        new Timer().schedule(new TimerTask(){public void run() {toast.cancel();}}, cnt);
    }

    /**
     * Resolves the uid in user 0 only; it returns -1 for a null component or a package that is not
     * found.
     */
    private int getTopPackageUid(ComponentName component) {
        int uid = -1;

        if (component == null) {
            return uid;
        }

        uid = packageUid(component.getPackageName(), 65536, 0);

        return uid;
    }

    private String getTopPackageName() {
        ComponentName component = getTopActivity();
        return (component != null ? component.getPackageName() : null);
    }

    /**
     * Looks only at the most recent running task. An empty list or a null result gives null.
     */
    private ComponentName getTopActivity() {
        ActivityManager.RunningTaskInfo taskInfo = null;
        List<ActivityManager.RunningTaskInfo> taskInfoList = mActivityManager.getRunningTasks(1);

        if (null != taskInfoList) {
            try {
                taskInfo = taskInfoList.get(0);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        if (null != taskInfo) {
            return taskInfo.topActivity;
        }

        return null;
    }

    /**
     * Destroys both TCP and UDP sockets of the recorded uid; it does nothing while the uid is -1.
     */
    private void destroyStartSlaPackageSockets() {
        Log.d(TAG, "destroyStartSlaPackageSockets pkg uid:" + mStartSlaPackageUid);
        if (mStartSlaPackageUid != -1) {
            try {
                mSlaOemNetd.destroySockets(mStartSlaPackageUid, SLA_SOCKET_TCP_UDP);
            } catch (Exception e) {
                Log.d(TAG, "Exception OP_SLA_ENABLED CLEAR TOP UID: " + e);
            }
        }
    }

    /**
     * Acts only for a foreground uid above 1000 that is in the game list, and only for socket
     * types 1..3.
     */
    private void destroyGameAppSockets(int socketType) {
        ComponentName component = getTopActivity();
        int uid = getTopPackageUid(component);

        if (uid > 1000 && socketType >= SLA_SOCKET_TCP_UDP && socketType <= SLA_SOCKET_UDP) {
            if (isGameApp(uid)) {
                try {
                    Log.d(TAG, "destroyGameAppSockets(" + uid + ", " + socketType + ")");
                    mSlaOemNetd.destroySockets(uid, socketType);
                } catch (Exception e) {
                    Log.w(TAG, "Exception destroyGameAppSockets: " + e);
                }
            }
        }
    }

    private boolean isTopApp(int uid) {
        synchronized (mTopAppUids) {
            return mTopAppUids.contains(new Integer(uid));
        }
    }

    private boolean isGameApp(int uid) {
        synchronized (mGameAppUids) {
            return mGameAppUids.contains(new Integer(uid));
        }
    }

    private boolean isDbsEnabled() {
        boolean dbsEnabled = Settings.System.getInt(mContext.getContentResolver(),
                WIFI_DBS_ENABLE, 0) == 1;
        return dbsEnabled;
    }

    /**
     * The uid > 1000 guard drops the -1 returned when there is no top activity or the package is
     * not found.
     */
    private boolean isSlaGameOnFocus() {
        ComponentName component = getTopActivity();
        int uid = getTopPackageUid(component);

        return (uid > 1000) && isGameApp(uid);
    }

    private boolean isSlaTopAppOnFocus() {
        ComponentName component = getTopActivity();
        int uid = getTopPackageUid(component);

        return (uid > 1000) && isTopApp(uid);
    }

    private int getTopPackageUid() {
        ComponentName component = getTopActivity();
        int uid = getTopPackageUid(component);
        return (uid);
    }

    /**
     * Kernel value is 0 for a Wi-Fi default network and 1 for cellular.
     */
    private void notifyDefaultNetwork(boolean wifiDefault) {
        boolean result = sendToKernel(OP_SLA_NOTIFY_DEFAULT_NETWORK, wifiDefault ? 0 : 1);
        Log.d(TAG, "notifyDefaultNetwork -> " + (wifiDefault ? "WiFi" : "Cell") + ", result=" + result);
    }

    private Handler mHandler;
    private Handler mAsyncHandler;

    /**
     * Runs on the background HandlerThread and serializes feature decisions and kernel updates
     * queued by observers, listeners and the reader thread.
     */
    private class AsyncHandler extends Handler {
        public AsyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENABLE_SLA:
                    maybeEnableSla();
                    break;
                case MSG_DISABLE_SLA:
                    Log.d(TAG, "MSG_DISABLE_SLA mSlaEnableState=" + mSlaEnableState);
                    if (mSlaEnableState == SLA_STATE_ENABLED) {
                        maybeDisableSla();
                    }
                    break;
                case MSG_SEND_SLA_DISABLED:
                    Log.d(TAG, "MSG_SEND_SLA_DISABLED");
                    // Sets the state to DISABLED even when the netd disable call inside
                    // maybeDisableSla fails.
                    mStartSlaPackageUid = -1;
                    maybeDisableSla();
                    mSlaEnableState = SLA_STATE_DISABLED;
                    break;
                case MSG_SEND_TOP_APPS:
                    Log.d(TAG, "MSG_SEND_TOP_APPS");
                    // Drops any other queued top-app send, e.g. the one delayed 5 s at boot, so
                    // repeated triggers cause one resend.
                    mAsyncHandler.removeMessages(MSG_SEND_TOP_APPS);
                    sendTopAppUid();
                    break;
                case MSG_SEND_GAME_APPS:
                    Log.d(TAG, "MSG_SEND_GAME_APPS");
                    sendGameAppUid();
                    break;
                case MSG_SEND_PID_AND_LISTEN:
                    Log.d(TAG, "MSG_SEND_PID_AND_LISTEN");
                    sendPidAndListen();
                    break;
                case MSG_STOP_LISTENING:
                    break;
                case MSG_GAME_SWITCH_STATE_CHANGE:
                    Log.d(TAG, "MSG_GAME_SWITCH_STATE_CHANGE");
                    sendGameSwitchStateToKernel();
                    break;
                case MSG_APP_SWITCH_STATE_CHANGE:
                    Log.d(TAG, "MSG_APP_SWITCH_STATE_CHANGE");
                    sendAppSwitchStateToKernel();
                    break;
                case MSG_SCREEN_STATE_CHANGE:
                    Log.d(TAG, "MSG_SCREEN_STATE_CHANGE");
                    sendScreenStateToKernel(mScreenOn);
                    break;
                case MSG_CELL_QUALITY_CHANGED:
                    Log.d(TAG, "MSG_CELL_QUALITY_CHANGED");
                    sendCellScoreToKernel();
                    break;
                case MSG_CELL_SIGNAL_CHANGED:
                    sendCellScoreToKernel();
                    break;
                case MSG_SEND_GAME_MODE_STATE:
                    Log.d(TAG, "MSG_SEND_GAME_MODE_STATE");
                    sendGameModeState(mGameModeStarted);
                    break;
                case MSG_PACKAGE_CHANGED:
                    Log.d(TAG, "MSG_PACKAGE_CHANGED");
                    sendTopAppUid();
                    sendGameAppUid();
                    break;
                case MSG_NOTIFY_SHOW_DIALOG:
                    Log.d(TAG, "MSG_NOTIFY_SHOW_DIALOG");
                    break;
                case MSG_CLEAR_SLS_NOTIFY:
                    Log.d(TAG, "MSG_CLEAR_SLS_NOTIFY");
                    clearSlsNotify();
                    break;
                default:
                    Log.d(TAG, "Unknow message:" + msg.what);
                    break;
            }
        }
    }

    /**
     * Callback handed to the config observer; each pushed update goes through the same parser as
     * the initial fetch.
     */
    class SlaWhiteListUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray) {
            parseSlaWhiteListFromJSON(configJSONArray);
        }
    }

    /**
     * Updates the static debug flag and tells the kernel. Before the socket exists the send fails
     * and logs, so the reader thread repeats this call after connecting.
     */
    public void enableVerboseLogging(boolean verbose) {
        mDebug = verbose;
        sendToKernel(OP_SLA_SET_DEBUG, verbose ? 1 : 0);
    }
}
