/*
 * Enforces per-application routing for an enterprise cellular data connection. A state machine for
 * each enterprise APN requests that network, routes a configured set of app and user UID ranges
 * onto it once it comes up, and blocks those ranges while it is down, unless Wi-Fi fallback
 * applies. Broadcast receivers, a phone-state listener and a settings observer turn device and
 * policy changes into messages posted to each Connection, whose states react on the IO thread.
 * DefaultNetwork tracks whether Wi-Fi or cellular is the default network so fallback can be
 * decided, and the public query methods let callers map a UID or APN to the network type it should
 * use. No Connection exists until systemReady runs, so every fan-out loop before that finds an
 * empty list.
 */
package com.android.server.enterprise.billing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.UidRange;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.INetworkManagementService;
import android.os.Looper;
import android.os.NetworkManagementServiceVpn;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.notification.SystemNotificationChannels;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.TelephonyIntents;
import com.android.internal.util.IState;
import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import com.android.server.IoThread;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * Split billing connectivity for enterprise APNs:
 *  a). tracks the active default network
 *  b). registers for default network changes
 *  c). reacts to billing policy database changes
 */
public class EnterpriseConnectivity {
    private static final String TAG = "EntConnectivity";
    private static final boolean DBG = true;
    private static final boolean TEST_SINGLE_USER = false;
    /**
     * VDBG follows ro.debuggable, so verbose logs, the state machine's logd output and the connect
     * toasts appear only on debuggable builds; DBG is fixed on, so slogd always logs.
     */
    private static final boolean VDBG = (SystemProperties.getInt("ro.debuggable", 0) == 1);
    private static final int NETWORK_MOBILE = ConnectivityManager.TYPE_MOBILE;
    private static final int NETWORK_WIFI = ConnectivityManager.TYPE_WIFI;
    /**
     * Legacy connectivity types reported for the two enterprise APNs; connectivityType maps the
     * strings ent1 and ent2 onto them, and getEnterpriseNetworkType hands them back to callers.
     */
    private static final int NETWORK_ENT1 = 28;
    private static final int NETWORK_ENT2 = 29;
    private static final int NETWORK_NONE = ConnectivityManager.TYPE_NONE;
    // device state events
    private static final String ACTION_DATA_STATE = TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED;
    private static final String ACTION_LOCALE_CHANGED = Intent.ACTION_LOCALE_CHANGED;
    private static final String ACTION_USER_SWITCHED = Intent.ACTION_USER_SWITCHED;
    private static final String ACTION_SIM_STATE_CHANGED = TelephonyIntents.ACTION_SIM_STATE_CHANGED;
    private static final String ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED = "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED";
    /**
     * Delete intent attached to the disabled notification; receiving it clears each Connection's
     * mNotifying flag, so later locale changes do not repost a notice the user swiped away.
     */
    private static final String ACTION_NOTI_DISMISSED = "com.samsung.server.enterprise.billing.notification_dismissed";
    // billing policy database change events
    private static final String ACTION_TYPE_APN_UID = "com.samsung.server.enterprise.billing.mapping_modified";
    private static final String ACTION_TYPE_OFFLOAD_TO_MOBILE = "com.samsung.server.enterprise.billing.mobile_fallback_modified";
    /* if wifi fallback is allowed on this phone */
    private static final String ACTION_TYPE_OFFLOAD_TO_WIFI = "com.samsung.server.enterprise.billing.wifi_fallback_modified";
    private static final String ACTION_TYPE_ENABLED = "com.samsung.server.enterprise.billing.action_enable_status_modified";
    private static final String ACTION_TYPE_CONNECTION_CHANGED = "com.samsung.server.enterprise.billing.profile_turn_on_status_modified";
    private static final String ACTION_TYPE_ROAMING_ALLOWED = "com.samsung.server.enterprise.billing.roaming_modified";
    // extras
    private static final String EXTRA_APN_TYPE = "ent_type";

    /**
     * Filled only by systemReady; the receivers and listeners registered in the constructor
     * iterate it and do nothing until then.
     */
    private ArrayList<Connection> mConnections;
    private Looper mLooper;
    /**
     * Stays null when getInstance throws; every policy getter in Connection checks for null and
     * then reports the feature as off, so the connection behaves as disabled.
     */
    private EnterpriseBillingPolicyInternal mEntProviderInternal;
    /**
     * Assigned by each Connection's constructor to its own CallbackHandler; turnOnConnection
     * passes it as the messenger for the enterprise network request.
     */
    private CallbackHandler mHandler;
    private final IConnectivityManager mConnSvc;
    private final INetworkManagementService mNMSvc;
    private Context mContext;
    TelephonyManager mTelephonyManager;

    public EnterpriseConnectivity(Context context, INetworkManagementService networkManagement,
            IConnectivityManager connManager, Looper looper) {
        mContext = context;
        mNMSvc = networkManagement;
        mConnSvc = connManager;
        mLooper = looper;
        // The IO thread's looper replaces the looper argument, so every Connection state machine
        // and every callback handler runs on that one thread.
        mLooper = IoThread.get().getLooper();
        // initialize internal interface to provider
        try {
            // On failure the provider stays null, getEnabled returns false, and isAllowed then
            // keeps every connection idle and unblocked.
            mEntProviderInternal = EnterpriseBillingPolicyInternal.getInstance(mContext);
        } catch (Exception e) {
            sloge("error in enterprise billing db " + e);
        }

        // Create connection objects
        mConnections = new ArrayList<Connection>();
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Roaming changes reach connections through mPhoneStateListener; a callback that arrives
        // before systemReady still updates its roaming flag but finds no connection to notify.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

        // register for billing policy change broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TYPE_APN_UID);
        intentFilter.addAction(ACTION_TYPE_OFFLOAD_TO_WIFI);
        intentFilter.addAction(ACTION_TYPE_CONNECTION_CHANGED);
        intentFilter.addAction(ACTION_TYPE_ENABLED);
        intentFilter.addAction(ACTION_TYPE_OFFLOAD_TO_MOBILE);
        intentFilter.addAction(ACTION_TYPE_ROAMING_ALLOWED);
        intentFilter.addAction(ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED);
        // Registered without a handler, so onReceive runs on the main thread and only posts
        // messages; the state machines do the work on the IO thread.
        mContext.registerReceiver(mDatabaseChangedReceiver, intentFilter);

        // register for device state broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOCALE_CHANGED);
        filter.addAction(ACTION_USER_SWITCHED);
        filter.addAction(ACTION_DATA_STATE);
        filter.addAction(ACTION_NOTI_DISMISSED);
        filter.addAction(ACTION_SIM_STATE_CHANGED);
        mContext.registerReceiver(mDeviceStateChangeReceiver, filter);

        // register for data enabled changes
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.MOBILE_DATA),
                false, mMobileDataObserver);
        // The multi-SIM default data subscription setting feeds the same observer as the
        // mobile-data toggle, so a change of either makes each Connection re-read data enablement
        // and post an event only if it differs.
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.MULTI_SIM_DATA_CALL_SUBSCRIPTION),
                false, mMobileDataObserver);
    }

    private String callbackToName(int type) {
        switch(type) {
            case ConnectivityManager.CALLBACK_PRECHECK: return "PRECHECK"; // 524289
            case ConnectivityManager.CALLBACK_AVAILABLE: return "AVAILABLE"; // 524290
            case ConnectivityManager.CALLBACK_LOSING: return "LOSING"; // 524291
            case ConnectivityManager.CALLBACK_LOST: return "LOST"; //524292
            case ConnectivityManager.CALLBACK_UNAVAIL: return "UNAVAIL"; //524293
            case ConnectivityManager.CALLBACK_CAP_CHANGED: return "CAP_CHANGED"; // 524294
            case ConnectivityManager.CALLBACK_IP_CHANGED: return "IP_CHANGED"; // 524295
            default: return "UNKNOWN";
        }

    }
    /**
     * Maps an APN type string to its legacy enterprise network type; null or any other string,
     * e.g. "ims", yields NETWORK_NONE, which then also becomes a Connection's mNetworkType.
     */
    private int connectivityType(String apnType) {
       if (apnType != null) {
            if (apnType.equals("ent1")) return NETWORK_ENT1;
            if (apnType.equals("ent2")) return NETWORK_ENT2;
        }
        return NETWORK_NONE;
    }
    /**
     * Looks the telephony binder up in the service manager on every call rather than caching it.
     */
    private ITelephony getITelephony() {
        return ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
    }

    private static void slogd(String s) {
        if (DBG)
            Log.d(TAG, s);
    }

    private static void sloge(String s) {
        Log.e(TAG, s);
    }

    private static void slogv(String s) {
        if (VDBG)
            Log.d(TAG, s);
    }

    private BroadcastReceiver mDeviceStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SIM changes go straight to each Connection instead of through its message queue; the
            // Connection reads the SIM state itself and decides whether to post a data-enabled
            // event.
            if (ACTION_SIM_STATE_CHANGED.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    cn.onSimStateChanged();
                }
                return;
            }
            if (ACTION_USER_SWITCHED.equals(intent.getAction())) {
                // A missing extra gives -1; each connection is told foreground or background
                // depending on whether its container user list holds that id.
                final int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
                slogd(intent.getAction() + " " + userId);
                for (Connection cn : mConnections) {
                    if (cn.getUserHandle().contains(userId)) {
                        cn.sendMessage(Connection.EVENT_USER_FOREGROUND);
                    } else {
                        cn.sendMessage(Connection.EVENT_USER_BACKGROUND);
                    }
                }
                return;
            }
            if (ACTION_DATA_STATE.equals(intent.getAction())) {
                // Only intents whose APN type equals a Connection's APN, e.g. ent1, update it;
                // intents without the APN type key are dropped.
                String apn = intent.getStringExtra(PhoneConstants.DATA_APN_TYPE_KEY);
                if (apn != null) {
                    for (Connection cn : mConnections) {
                        if (apn.equals(cn.getApn())) {
                            // "networkUnvailable": PhoneConstants.NETWORK_UNAVAILABLE_KEY, which Android 15 dropped
                            boolean apnAvailable = !intent.getBooleanExtra("networkUnvailable", false);
                            // onApnAvailableChanged posts a message only when availability flips,
                            // so repeated data-state broadcasts for the same APN are absorbed.
                            cn.onApnAvailableChanged(apnAvailable);
                        }
                    }
                }
                return;
            }
            if (ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    cn.sendMessage(Connection.EVENT_LOCALE_CHANGED);
                }
                return;
            }
            if (ACTION_NOTI_DISMISSED.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    cn.sendMessage(Connection.EVENT_NOTIFICATION_DISMISSED);
                }
                return;
            }
        }
    };

    private final BroadcastReceiver mDatabaseChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            slogd(intent.getAction());
            String apnType = intent.getStringExtra(EXTRA_APN_TYPE);
            if (ACTION_TYPE_APN_UID.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    // A null ent_type extra targets every connection; a value such as ent2 skips
                    // the ent1 connection, so with only ent1 running nothing is posted for it.
                    if (apnType != null && !apnType.equals(cn.getApn())) {
                        continue;
                    }
                    cn.sendMessage(Connection.EVENT_DATABASE_CHANGED);
                }
                return;
            }
            if (ACTION_TYPE_ENABLED.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    if (apnType != null && !apnType.equals(cn.getApn())) {
                        continue;
                    }
                    cn.sendMessage(Connection.EVENT_ENABLE_CHANGED);
                }
                return;
            }
            if (ACTION_TYPE_OFFLOAD_TO_MOBILE.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    if (apnType != null && !apnType.equals(cn.getApn())) {
                        continue;
                    }
                    cn.sendMessage(Connection.EVENT_MOBILE_OFFLOAD_CHANGED);
                }
                return;
            }
            if (ACTION_TYPE_OFFLOAD_TO_WIFI.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    if (apnType != null && !apnType.equals(cn.getApn())) {
                        continue;
                    }
                    cn.sendMessage(Connection.EVENT_WIFI_OFFLOAD_CHANGED);
                }
                return;
            }
            if (ACTION_TYPE_CONNECTION_CHANGED.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    if (apnType != null && !apnType.equals(cn.getApn())) {
                        continue;
                    }
                    cn.sendMessage(Connection.EVENT_CONNECTION_ENABLED_CHANGED);
                }
                return;
            }
            if (ACTION_TYPE_ROAMING_ALLOWED.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    if (apnType != null && !apnType.equals(cn.getApn())) {
                        continue;
                    }
                    cn.sendMessage(Connection.EVENT_ROAMING_STATE_CHANGED);
                }
                return;
            }
            if (ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED.equals(intent.getAction())) {
                for (Connection cn : mConnections) {
                    if (apnType != null && !apnType.equals(cn.getApn())) {
                        continue;
                    }
                    // Only connections that are already enabled re-evaluate on a default data
                    // subscription change, reusing EVENT_ENABLE_CHANGED; in IdleState that
                    // re-reads all settings, including data enablement for the new subscription.
                    if (!cn.isEnabled()) {
                        continue;
                    }
                    cn.sendMessage(Connection.EVENT_ENABLE_CHANGED);
                }
                return;
            }
        }
    };

    /**
     * new Handler() binds to the looper of the thread that constructs this object, so onChange
     * runs there and not on the IO thread.
     */
    private ContentObserver mMobileDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfchange) {
            for (Connection cn : mConnections) {
                cn.onMobileDataEnabledChanged();
            }
        }
    };

    /**
     * Per-Connection shadow of the default network: two listen requests report cellular and Wi-Fi
     * transitions, while mActiveNetwork and the link properties arrive from the outer
     * onActiveNetworkChanged. isWifiActive and isMobileActive need both to agree, and isAllowed
     * uses them to decide fallback.
     */
    private class DefaultNetwork {
        private NetworkRequest mCellularRequest;
        private NetworkRequest mWifiRequest;
        /**
         * Legacy type of the current default network; NETWORK_NONE until DefaultNetworkInit or
         * onActiveNetworkChanged sets it.
         */
        private int mActiveNetwork;
        private LinkProperties mCellularLinkProperties;
        private LinkProperties mWifiLinkProperties;

        /**
         * Null until DefaultNetworkInit finds a NetworkInfo for that type; a null state is neither
         * CONNECTED nor DISCONNECTED, so the first LOST or AVAILABLE callback counts as a change.
         */
        private NetworkState mCellularState;
        private NetworkState mWifiState;

        /**
         * Returns true only on a real transition to DISCONNECTED, and drops the stored link
         * properties, so a later reconnect needs fresh properties from onActiveNetworkChanged. The
         * value -1 used for an unknown request matches neither branch and returns false.
         */
        private boolean handleDisconnected(long network) {
            boolean update = false;
            if (network == NETWORK_WIFI) {
                if (mWifiState != NetworkState.DISCONNECTED) {
                    slogv("Default network WiFi: " + mWifiState + " -> " + NetworkState.DISCONNECTED);
                    mWifiState = NetworkState.DISCONNECTED;
                    mWifiLinkProperties = null;
                    update = true;
                }
            } else if (network == NETWORK_MOBILE) {
                if (mCellularState != NetworkState.DISCONNECTED) {
                    slogv("Default network Cellular: " + mCellularState + " -> "
                            + NetworkState.DISCONNECTED);
                    mCellularState = NetworkState.DISCONNECTED;
                    mCellularLinkProperties = null;
                    update = true;
                }
            }
            return update;
        }

        /**
         * A link counts only when it has an interface name and either an IPv4 address or an IPv6
         * address accepted by hasIPv6Address.
         */
        private boolean isValidLink(LinkProperties linkProperties) {
            if (linkProperties != null
                    && (linkProperties.hasIPv4Address() || hasIPv6Address(linkProperties))
                    && linkProperties.getInterfaceName() != null) {
                return true;
            }
            return false;
        }

        /**
         * Moves to CONNECTED only when link properties for that type were already supplied by
         * onActiveNetworkChanged, so an AVAILABLE callback arriving before them changes nothing
         * and returns false.
         */
        private boolean handleConnected(long network) {
            boolean update = false;
            if (network == NETWORK_WIFI && isValidLink(mWifiLinkProperties)) {
                if (mWifiState != NetworkState.CONNECTED) {
                    slogv("Default network WiFi: " + mWifiState + " -> " + NetworkState.CONNECTED);
                    mWifiState = NetworkState.CONNECTED;
                    update = true;
                }
            } else if (network == NETWORK_MOBILE && isValidLink(mCellularLinkProperties)) {
                if (mCellularState != NetworkState.CONNECTED) {
                    slogv("Default network Cellular: " + mCellularState + " -> "
                            + NetworkState.CONNECTED);
                    mCellularState = NetworkState.CONNECTED;
                    update = true;
                }
            }
            return update;
        }

        /**
         * Seeds the states from ConnectivityService and registers two listen-only requests whose
         * callbacks reach h through a Messenger. If a remote call throws, the requests stay null
         * and isValidRequest then rejects every id.
         */
        public void DefaultNetworkInit(IConnectivityManager cS, CallbackHandler h) {
            NetworkInfo ni = null;
            try {
                mWifiLinkProperties = null;
                mCellularLinkProperties = null;
                mActiveNetwork = NETWORK_NONE;
                // getType returns a legacy type such as TYPE_WIFI, which is compared directly with
                // the NETWORK_ constants.
                ni = cS.getActiveNetworkInfo();
                if (ni != null) {
                    mActiveNetwork = ni.getType();
                }
                ni = cS.getNetworkInfo(NETWORK_MOBILE);
                if (ni != null) {
                    mCellularState = ni.isConnected() ? NetworkState.CONNECTED : NetworkState.DISCONNECTED;
                }
                ni = cS.getNetworkInfo(NETWORK_WIFI);
                if (ni != null) {
                    mWifiState = ni.isConnected() ? NetworkState.CONNECTED : NetworkState.DISCONNECTED;
                }
                // Each listen request needs the INTERNET capability plus one transport, so Wi-Fi
                // and cellular defaults are reported separately.
                NetworkCapabilities cellNC = new NetworkCapabilities();
                cellNC.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                cellNC.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkCapabilities wifiNC = new NetworkCapabilities();
                wifiNC.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                wifiNC.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                mCellularRequest = cS.listenForNetwork(cellNC, new Messenger(h), new Binder(), 0,
                        mContext.getOpPackageName(), mContext.getAttributionTag());
                Log.d(TAG, "celullar request " + mCellularRequest);
                mWifiRequest = cS.listenForNetwork(wifiNC, new Messenger(h), new Binder(), 0,
                        mContext.getOpPackageName(), mContext.getAttributionTag());
                Log.d(TAG, "wifi request " + mWifiRequest);
            } catch (RemoteException e) {
                sloge("error in ConnectivityService " + e.getMessage());
            }

        }

        /**
         * Mobile counts as active only when it is both the default network and connected; either
         * condition alone gives false.
         */
        public boolean isMobileActive() {
            return (mActiveNetwork == NETWORK_MOBILE && mCellularState == NetworkState.CONNECTED);
        }

        /**
         * The catch covers requests left null when DefaultNetworkInit failed, returning false so
         * that CallbackHandler then checks the enterprise request.
         */
        public boolean isValidRequest(int requestId) {
            try {
                if (requestId == mCellularRequest.requestId
                        || requestId == mWifiRequest.requestId) {
                    return true;
                } else {
                    return false;
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "mCellularRequest or mWifiRequest is null");
                e.printStackTrace();
            }
            return false;
        }

        public boolean isWifiActive() {
            return (mActiveNetwork == NETWORK_WIFI && mWifiState == NetworkState.CONNECTED);
        }

        /**
         * Stores the properties only in the Wi-Fi or mobile slot that matches the new type; for an
         * enterprise or NONE type only mActiveNetwork changes. No CONNECTED or DISCONNECTED state
         * is touched here, since those follow the listen callbacks.
         */
        public void onActiveNetworkChanged(int network, LinkProperties properties) {
            mActiveNetwork = network;
            slogv("mActiveNetwork: " + mActiveNetwork);
            if (mActiveNetwork == NETWORK_WIFI) {
                mWifiLinkProperties = properties;
            } else if (mActiveNetwork == NETWORK_MOBILE) {
                mCellularLinkProperties = properties;
            }
            if (properties != null) {
                slogv("onActiveNetworkChanged: link properties set to: " + properties.toString());
            }
        }

        /**
         * Maps the callback's request id to cellular or Wi-Fi and returns true when that network's
         * state flipped, which the Connection turns into EVENT_DEFAULT_NETWORK_CHANGED. Example:
         * CALLBACK_LOST for the Wi-Fi request with mWifiState CONNECTED sets DISCONNECTED and
         * returns true; a second LOST then returns false.
         */
        public boolean onNetworkChanged(Bundle bundle, int msgWhat) {
            NetworkRequest req = (NetworkRequest) bundle.getParcelable(NetworkRequest.class.getSimpleName());
            if (req == null)
                return false;
            long network = -1;
            if (req.requestId == mCellularRequest.requestId) {
                network = NETWORK_MOBILE;
            } else if (req.requestId == mWifiRequest.requestId) {
                network = NETWORK_WIFI;
            }
            switch (msgWhat) {
                case ConnectivityManager.CALLBACK_PRECHECK:
                case ConnectivityManager.CALLBACK_LOSING:
                    break;
                case ConnectivityManager.CALLBACK_LOST:
                case ConnectivityManager.CALLBACK_UNAVAIL:
                    return handleDisconnected(network);
                // A capability change counts as a connect only while neither Wi-Fi nor mobile is
                // active, so it can make up for a missed AVAILABLE without reprocessing an active
                // default network.
                case ConnectivityManager.CALLBACK_CAP_CHANGED:
                    if (isWifiActive() || isMobileActive()) {
                        break;
                    }
                    // fall through
                case ConnectivityManager.CALLBACK_AVAILABLE:
                case ConnectivityManager.CALLBACK_IP_CHANGED:
                    return handleConnected(network);
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * The roaming flag starts false, so the first service state seen while roaming posts one event
     * to each connection; after that, events are posted only when roaming flips.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        boolean roaming = false;

        @Override
        public void onServiceStateChanged(ServiceState state) {
            if (roaming != state.getRoaming()) {
                roaming = state.getRoaming();
                for (Connection cn : mConnections) {
                    cn.sendMessage(Connection.EVENT_ROAMING_STATE_CHANGED);
                }
            }
        }
    };

    /**
     * Starts from the device's active network type and, for the first connection whose APN
     * matches, substitutes its enterprise type when isAllowed holds; a matching but disallowed
     * connection keeps the active type. Example: with Wi-Fi active and ent1 allowed the result is
     * NETWORK_ENT1; with Wi-Fi fallback active, isAllowed is false and TYPE_WIFI is returned.
     */
    public int getActiveEnterpriseNetworkType(String apn) {
        int type = NETWORK_NONE;
        NetworkInfo ni = null;
        try {
            ni = mConnSvc.getActiveNetworkInfo();
            if (ni != null) {
                type = ni.getType();
            }
        } catch (RemoteException e) {
            sloge("error getActiveEnterpriseNetworkType: " + e);
        }
        for (Connection cn : mConnections) {
            if (apn.equals(cn.getApn())) {
                if (cn.isAllowed()) {
                    type = cn.getConnectivityType();
                }
                break;
            }
        }
        return type;
    }

    /**
     * For a UID inside a connection's ranges, returns the enterprise type unless the connection is
     * idle and currently falling back to Wi-Fi, in which case the caller's network is returned. An
     * idle connection without fallback still maps the UID to the enterprise type, and UIDs outside
     * all ranges keep the network passed in.
     */
    public int getEnterpriseNetworkType(int uid, int network) {
        int type = network;
        for (Connection cn : mConnections) {
            if (cn.contains(uid)) {
                if (cn.isDisconnected()) {
                    if (cn.isOffloadToWifi() && cn.isOffloadedToWifi())
                        return network;
                }
                type = cn.getConnectivityType();
                break;
            }
        }
        return type;
    }

    /**
     * Returns only the per-application UIDs configured for the APN, not the container user ranges;
     * null when apn is null or no connection serves it, an empty array when no apps are
     * configured.
     */
    public int[] getUidsForApnType(String apn) {
        if (apn == null) return null;
        for (Connection cn : mConnections) {
            if (apn.equals(cn.getApn())) {
                Collection<Integer> uids = cn.getUidsForApn(apn);
                int[] result = new int[uids.size()];
                int i = 0;
                for (int uid : uids) {
                    result[i++] = uid;
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the connection's own mUserHandles list, which setUserHandle clears and refills, so
     * callers see later changes; negative types and unmatched types give null.
     */
    public List getUserHandleForConnection(int network) {
        if (network < 0)
            return null;
        for (Connection connection : mConnections) {
            if (network == connection.getConnectivityType()) {
                return connection.getUserHandle();
            }
        }
        return null;
    }

    /**
     * Copies the first matching connection's user handles into an array; null when no connection
     * matches, empty when its list is empty.
     */
    public int[] getUsersForNetwork(int network) {
        int[] users = null;
        for (Connection cn : mConnections) {
            if (cn.getConnectivityType() == network) {
                List handles = cn.getUserHandle();
                users = new int[handles.size()];
                for (int i = 0; i < users.length; i++) {
                    users[i] = ((Integer) handles.get(i)).intValue();
                }
                break;
            }
        }
        return users;
    }

    /**
     * With sys.knox.islabtest set, any IPv6 address counts, including a link-local one; otherwise
     * only a global IPv6 address does, so a link with only link-local IPv6 and no IPv4 is rejected
     * outside lab tests.
     */
    public boolean hasIPv6Address(LinkProperties post) {
        if (SystemProperties.getBoolean("sys.knox.islabtest", false)) {
            if (VDBG)
                Log.d(TAG, "lab testing ");
            List<LinkAddress> list = post.getLinkAddresses();
            for (LinkAddress la : list) {
                InetAddress addr = la.getAddress();
                if (addr instanceof Inet6Address) {
                    return true;
                }
            }
            return false;
        } else {
            return post.hasGlobalIPv6Address();
        }
    }

    public boolean isAnyConnectionAllowed() {
        for(Connection conn : mConnections) {
            if(conn.isAllowed()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnyConnectionEnabled() {
        for(Connection conn : mConnections) {
            if(conn.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines policy (isAllowed) with radio and settings readiness (isDataPossible) for the first
     * connection of that type; isDataPossible also makes a binder call to check APN availability.
     */
    public boolean isEntApnEnabled(int cnType) {
        for (Connection conn : mConnections) {
            if (conn.getConnectivityType() == cnType) {
                return conn.isAllowed() && conn.isDataPossible();
            }
        }
        return false;
    }

    /**
     * Entry point for default network changes: each connection stores the new type and link
     * properties, then queues EVENT_DEFAULT_NETWORK_CHANGED for its state machine.
     */
    public void onActiveNetworkChanged(int network, LinkProperties linkProperties) {
        for (Connection cn : mConnections) {
            cn.onActiveDefaultNetworkChanged(network, linkProperties);
        }
    }

    /**
     * Only the ent1 connection is created here; start begins its state machine in IdleState, whose
     * enter shows the notification and may install block rules.
     */
    public void systemReady() {
        mConnections.add(new Connection("ent1", mLooper));
        for(Connection cn : mConnections) {
            cn.start();
            slogd(cn + " started");
        }
    }

    private enum NetworkState {
        DISCONNECTED, CONNECTED
    }

    /**
     * Routes callbacks for one Connection: ids of DefaultNetwork's listen requests go to
     * onDefaultNetworkChanged, and the enterprise request id goes to onEntNetworkChanged. msg.what
     * carries the callback type; messages without a NetworkRequest parcel, or with any other id,
     * are dropped.
     */
    private class CallbackHandler extends Handler {
        Connection mCn;

        CallbackHandler(Looper looper, Connection cn) {
            super(looper);
            mCn = cn;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            NetworkRequest req = (NetworkRequest) bundle.getParcelable(NetworkRequest.class.getSimpleName());
            if (req != null) {
                if (mCn.isDefaultRequest(req.requestId)) {
                    mCn.onDefaultNetworkChanged(bundle, msg.what);
                } else if (mCn.isEntRequest(req.requestId)) {
                    mCn.onEntNetworkChanged(bundle, msg.what);
                }
            }
        }
    }

    /**
     * State machine for one enterprise APN. Idle blocks the app and user UID ranges and requests
     * the network when policy and data allow it, Connecting waits for the callbacks, Connected
     * routes the ranges over the network's interface, and Disconnecting waits for the disconnect
     * before returning to Idle. Each state passes what it returns NOT_HANDLED for to DefaultState.
     */
    private class Connection extends StateMachine {
        private static final String NOTIFICATION_TAG = "EntConnectivity";
        private static final int MAX_CONTAINERS = 10;

        /**
         * Events 1001 to 1015 come from receivers and listeners, while the enterprise network
         * callbacks use 1101 and 1102, so the two groups never overlap.
         */
        private static final int EVENT_BASE = 0x000003E8;
        private static final int EVENT_CONNECTIVITY_ACTION = EVENT_BASE + 1;
        private static final int EVENT_DATABASE_CHANGED = EVENT_BASE + 2;
        private static final int EVENT_ENABLE_CHANGED = EVENT_BASE + 3;
        private static final int EVENT_MOBILE_OFFLOAD_CHANGED = EVENT_BASE + 4;
        private static final int EVENT_WIFI_OFFLOAD_CHANGED = EVENT_BASE + 5;
        private static final int EVENT_CONNECTION_ENABLED_CHANGED = EVENT_BASE + 6;
        private static final int EVENT_ROAMING_STATE_CHANGED = EVENT_BASE + 7;
        private static final int EVENT_APN_AVAILABLE = EVENT_BASE + 8;
        private static final int EVENT_APN_UNAVAILABLE = EVENT_BASE + 9;
        private static final int EVENT_DEFAULT_NETWORK_CHANGED = EVENT_BASE + 10;
        private static final int EVENT_DATA_ENABLED_CHANGED = EVENT_BASE + 11;
        private static final int EVENT_LOCALE_CHANGED = EVENT_BASE + 12;
        private static final int EVENT_USER_FOREGROUND = EVENT_BASE + 13;
        private static final int EVENT_USER_BACKGROUND = EVENT_BASE + 14;
        private static final int EVENT_NOTIFICATION_DISMISSED = EVENT_BASE + 15;

        // from the enterprise network request callbacks
        private static final int EVENT_CONNECTED = EVENT_BASE + 0x65;
        private static final int EVENT_DISCONNECTED = EVENT_BASE + 0x66;

        private static final int DISABLED = 0;
        private static final int ENABLED = 1;

        private DefaultState mDefaultState;
        private IdleState mIdleState;
        private ConnectingState mConnectingState;
        private ConnectedState mConnectedState;
        private DisconnectingState mDisconnectingState;

        private String mApn;
        private int mNetworkType;
        private int mEntSubId;
        // connectivity settings
        private boolean mApnAvailable;
        /**
         * Policy and settings snapshot, filled by getSettings and refreshed field by field as
         * events arrive; the state handlers decide from these cached values, not from fresh reads.
         */
        private boolean mEnabled;
        private boolean mDataEnabled;
        private boolean mConnectionEnabled;
        private boolean mOffloadToWifi;
        private boolean mRoamingDataAllowed;
        private boolean mOffloadToMobile;
        private boolean mNotifying;
        // runtime settings
        private boolean mRouteRulesEnabled;
        /**
         * Record whether route and block rules are currently installed, so enableRouteRules and
         * enableBlockRules call the network service only when the wanted state differs.
         */
        private boolean mBlockRulesEnabled;
        // system settings
        private int mSimState;
        private NetworkInfo.State mState;

        /**
         * Container user ids from the provider; getUsersRangeSet turns each one into that user's
         * whole application UID range.
         */
        private List<Integer> mUserHandles = new ArrayList<Integer>(MAX_CONTAINERS);
        /**
         * UID ranges currently covered by block or route rules; changeUidRangeRules diffs the
         * newly wanted ranges against this set.
         */
        private Set<UidRange> mUidRangeSet = new HashSet<UidRange>();

        private DefaultNetwork mDefaultNetwork;
        // Network request is not null, if turnOnConnection() issued it.
        private NetworkRequest mRequest;
        /**
         * mLock is the Connection itself, so synchronized(mLock) in the states and
         * synchronized(this) in onConnect, turnOffConnection and the other methods all share one
         * monitor.
         */
        final private Object mLock;
        /**
         * Interface and netId of the connected enterprise network, recorded by onConnect and
         * reused when routes are removed or changed.
         */
        private String mIface;
        private int mNetId;

        /**
         * Order matters: mHandler must exist before DefaultNetworkInit registers listens that
         * report to it, and the state tree must be built before start. initSettingsAndUids then
         * reads policy and computes mUidRangeSet without installing any rule.
         */
        Connection(String apn, Looper looper) {
            super("EntConnectivity " + apn, looper);
            mApnAvailable = false;
            mEnabled = false;
            mDataEnabled = false;
            mConnectionEnabled = false;
            mOffloadToWifi = false;
            mRoamingDataAllowed = false;
            mOffloadToMobile = false;
            mNotifying = false;
            mRouteRulesEnabled = false;
            mBlockRulesEnabled = false;
            mSimState = TelephonyManager.SIM_STATE_UNKNOWN;
            mDefaultState = new DefaultState();
            mIdleState = new IdleState();
            mConnectingState = new ConnectingState();
            mConnectedState = new ConnectedState();
            mDisconnectingState = new DisconnectingState();
            mLock = this;
            mLooper = looper;
            mApn = apn;
            mNetworkType = connectivityType(mApn);
            mDefaultNetwork = new DefaultNetwork();
            mHandler = new CallbackHandler(mLooper, this);
            mDefaultNetwork.DefaultNetworkInit(mConnSvc, mHandler);
            mState = NetworkInfo.State.UNKNOWN;
            addState(mDefaultState);
            addState(mIdleState, mDefaultState);
            addState(mConnectingState, mDefaultState);
            addState(mConnectedState, mDefaultState);
            addState(mDisconnectingState, mDefaultState);
            setInitialState(mIdleState);
            mRequest = null;
            initSettingsAndUids();
        }

        /**
         * Diffs the wanted ranges against mUidRangeSet and applies only the difference. In
         * Connected (removeCurrent true) it uses route rules on mNetId; otherwise it uses block
         * rules, skipped while Wi-Fi or mobile fallback is active, and adds blocks only when
         * enabled. Example: old {A,B} and new {B,C} delete A and add C. mUidRangeSet is replaced
         * even if the service call threw.
         */
        private void changeUidRangeRules(boolean removeCurrent) {
            Set<UidRange> oldranges = new HashSet<UidRange>();
            Set<UidRange> newRanges = new HashSet<UidRange>();
            Set<UidRange> rangesToDelete = new HashSet<UidRange>();
            Set<UidRange> rangesToAdd = new HashSet<UidRange>();
            newRanges.addAll(getUidRanges());
            oldranges.addAll(mUidRangeSet);
            rangesToDelete.addAll(oldranges);
            rangesToAdd.addAll(newRanges);
            slogv("oldranges - " + rangesToDelete);
            slogv("newRanges - " + rangesToAdd);
            rangesToDelete.removeAll(newRanges);
            rangesToAdd.removeAll(oldranges);
            slogv("to delete - " + rangesToDelete);
            slogv("to add - " + rangesToAdd);
            try {
                if (rangesToDelete.size() > 0) {
                    UidRange[] uidRanges = rangesToDelete
                            .toArray(new UidRange[rangesToDelete.size()]);
                    if (removeCurrent) {
                        updateRouteRules(uidRanges, mNetId, false);
                    } else {
                        if (!isOffloadedToWifi() && !isOffloadedToMobile())
                            updateBlockRules(uidRanges, false);
                    }
                }
                if (rangesToAdd.size() > 0) {
                    UidRange[] uidRanges = rangesToAdd.toArray(new UidRange[rangesToAdd.size()]);
                    if (removeCurrent) {
                        updateRouteRules(uidRanges, mNetId, true);
                    } else {
                        if (mEnabled && !isOffloadedToWifi() && !isOffloadedToMobile())
                            updateBlockRules(uidRanges, true);
                    }
                }
            } catch (Exception e) {
                sloge("error in changeUidRangeRules " + e);
            }
            mUidRangeSet.clear();
            mUidRangeSet.addAll(newRanges);
            // An empty new set means nothing is installed any more, so the matching flag is
            // cleared; a non-empty set marks block rules as installed whenever the connection is
            // idle and enabled.
            if (newRanges.size() == 0) {
                if (!removeCurrent)
                    mBlockRulesEnabled = false;
                else
                    mRouteRulesEnabled = false;
            } else if (newRanges.size() > 0) {
                if (!removeCurrent && mEnabled)
                    mBlockRulesEnabled = true;
            }
        }

        /**
         * Range bounds are inclusive: a range from 1010000 to 1099999 contains both of its ends.
         */
        private boolean contains(int uid) {
            for (UidRange range : mUidRangeSet) {
                if (uid >= range.start && uid <= range.stop) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Installs or removes block rules for the whole set only when mBlockRulesEnabled differs.
         * If the service throws, the flag keeps its old value and the exception reaches the
         * caller's catch.
         */
        private void enableBlockRules(Set<UidRange> uidRangeSet, boolean enabled)
                throws RemoteException {
            slogv("enableBlockRules E");
            UidRange[] uidArray = uidRangeSet.toArray(new UidRange[uidRangeSet.size()]);
            if (mBlockRulesEnabled != enabled) {
                updateBlockRules(uidArray, enabled);
                mBlockRulesEnabled = enabled;
            }
            slogv("enableBlockRules X");
        }

        /**
         * Same pattern for routes: the flag changes only after updateRouteRules returns normally,
         * so a failed attempt is retried on the next call.
         */
        private void enableRouteRules(Set<UidRange> uidRangeSet, int netId, boolean enabled)
                throws RemoteException {
            slogv("enableRouteRules E");
            UidRange[] uidArray = uidRangeSet.toArray(new UidRange[uidRangeSet.size()]);
            if (mRouteRulesEnabled != enabled) {
                updateRouteRules(uidArray, netId, enabled);
                mRouteRulesEnabled = enabled;
            }
            slogv("enableRouteRules X");
        }

        private String eventToName(int what) {
            switch (what) {
                case EVENT_CONNECTED:
                    return "EVENT_CONNECTED";
                case EVENT_DISCONNECTED:
                    return "EVENT_DISCONNECTED";
                case EVENT_CONNECTIVITY_ACTION:
                    return "EVENT_CONNECTIVITY_ACTION";
                case EVENT_DATABASE_CHANGED:
                    return "EVENT_DATABASE_CHANGED";
                case EVENT_ENABLE_CHANGED:
                    return "EVENT_ENABLE_CHANGED";
                case EVENT_MOBILE_OFFLOAD_CHANGED:
                    return "EVENT_MOBILE_OFFLOAD_CHANGED";
                case EVENT_WIFI_OFFLOAD_CHANGED:
                    return "EVENT_WIFI_OFFLOAD_CHANGED";
                case EVENT_CONNECTION_ENABLED_CHANGED:
                    return "EVENT_CONNECTION_ENABLED_CHANGED";
                case EVENT_ROAMING_STATE_CHANGED:
                    return "EVENT_ROAMING_STATE_CHANGED";
                case EVENT_APN_AVAILABLE:
                    return "EVENT_APN_AVAILABLE";
                case EVENT_APN_UNAVAILABLE:
                    return "EVENT_APN_UNAVAILABLE";
                case EVENT_DEFAULT_NETWORK_CHANGED:
                    return "EVENT_DEFAULT_NETWORK_CHANGED";
                case EVENT_DATA_ENABLED_CHANGED:
                    return "EVENT_DATA_ENABLED_CHANGED";
                case EVENT_LOCALE_CHANGED:
                    return "EVENT_LOCALE_CHANGED";
                case EVENT_USER_FOREGROUND:
                    return "EVENT_USER_FOREGROUND";
                case EVENT_USER_BACKGROUND:
                    return "EVENT_USER_BACKGROUND";
                case EVENT_NOTIFICATION_DISMISSED:
                    return "EVENT_NOTIFICATION_DISMISSED";
                default:
                    return "UNKNOWN EVENT";
            }
        }

        /**
         * Each policy getter returns false when the provider failed to load.
         */
        private boolean getConnectionEnabled() {
            slogv("getConnectionEnabled");
            return mEntProviderInternal != null
                    && mEntProviderInternal.isTurnedOnInternal(mApn);
        }

        private boolean getEnabled() {
            slogv("getEnabled");
            return mEntProviderInternal != null
                    && mEntProviderInternal.isSplitBillingEnabledInternal(mApn);
        }

        private boolean getOffloadToMobile() {
            // offload to mobile is never used
            return false;
        }

        private boolean getOffloadToWifi() {
            slogv("getOffloadToWifi");
            return mEntProviderInternal != null
                    && mEntProviderInternal.isWifiFallbackAllowedInternal(mApn);
        }

        /**
         * When not roaming, data is always allowed; while roaming, the provider's per-APN roaming
         * policy decides, and a missing provider disallows it.
         */
        private boolean getRoamingDataAllowed() {
            if (mTelephonyManager.isNetworkRoaming()) {
                return mEntProviderInternal != null
                        && mEntProviderInternal.isRoamingAllowedInternal(mApn);
            }
            return true;
        }

        /**
         * Container users are refreshed first, but mUidRangeSet is not recomputed here; only
         * changeUidRangeRules and initSettingsAndUids rebuild it.
         */
        private void getSettings() {
            setContainersForConnection();
            mEnabled = getEnabled();
            mDataEnabled = isDataEnabled(mEntSubId);
            mConnectionEnabled = getConnectionEnabled();
            mOffloadToMobile = getOffloadToMobile();
            mOffloadToWifi = getOffloadToWifi();
            mRoamingDataAllowed = getRoamingDataAllowed();
        }

        private int[] getSystemServices() {
            return new int[] {
                    1013,
                    1019
            };
        }

        /**
         * Union of whole-user application ranges and one-element ranges for each configured app,
         * e.g. UID 10123 becomes the range 10123 to 10123.
         */
        private Set<UidRange> getUidRanges() {
            HashSet<UidRange> uidRange = new HashSet<UidRange>();
            uidRange.addAll(getUsersRangeSet());
            Iterator iterator = getUidsForApn(mApn).iterator();
            while (iterator.hasNext()) {
                int uid = (Integer) iterator.next();
                uidRange.add(new UidRange(uid, uid));
            }
            return uidRange;
        }

        /**
         * A Set removes duplicate UIDs returned by the provider; a null or empty list gives an
         * empty collection.
         */
        private Collection<Integer> getUidsForApn(String apn) {
            Set<Integer> s = new HashSet<Integer>();
            List<Integer> list = null;
            if (mEntProviderInternal != null) {
                list = mEntProviderInternal.getApplicationsForConnectionInternal(apn);
            }
            if (list != null && list.size() > 0) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    int uid = (Integer) iterator.next();
                    s.add(uid);
                }
            }
            return s;
        }

        /**
         * Example: user 10 gives 10 * 100000 + 10000 = 1010000 up to 11 * 100000 - 1 = 1099999,
         * which leaves out that user's UIDs below FIRST_APPLICATION_UID.
         */
        private Set<UidRange> getUsersRangeSet() {
            Set<UidRange> uidRange = new HashSet<UidRange>();
            Iterator iterator = mUserHandles.iterator();
            while (iterator.hasNext()) {
                int userHandle = (Integer) iterator.next();
                // application uids of this user
                UidRange range = new UidRange(
                        userHandle * UserHandle.PER_USER_RANGE + Process.FIRST_APPLICATION_UID,
                        (userHandle + 1) * UserHandle.PER_USER_RANGE - 1);
                uidRange.add(range);
            }
            return uidRange;
        }

        /**
         * Used only at construction: no rules exist yet, so the computed ranges are stored without
         * diffing, and IdleState.enter later installs block rules for them.
         */
        private void initSettingsAndUids() {
            slogv("initSettingsAndUids");
            getSettings();
            mState = NetworkInfo.State.UNKNOWN;
            mSimState = mTelephonyManager.getSimState();
            mUidRangeSet.clear();
            mUidRangeSet.addAll(getUidRanges());
        }

        /**
         * True when enabled and not overridden by an active fallback, that is, Wi-Fi fallback with
         * Wi-Fi as the connected default, or mobile fallback with mobile active. Example: enabled,
         * Wi-Fi fallback on and Wi-Fi connected as default gives false. The default data slot is
         * only logged and never affects the result.
         */
        private boolean isAllowed() {
            boolean defaultDataSlot = SubscriptionManager.getPhoneId(
                    SubscriptionManager.getDefaultDataSubscriptionId()) == 0;
            boolean allowed = false;
            if (mEnabled) {
                if (!mOffloadToWifi || !mDefaultNetwork.isWifiActive()) {
                    if (!mOffloadToMobile || mDefaultNetwork.isMobileActive() == false) {
                        allowed = true;
                    }
                }
            }
            if (!allowed) {
                String s = "";
                if (!mEnabled)
                    s += " - mEnabled " + mEnabled;
                if (!defaultDataSlot) {
                    slogd("sim slot is :" + defaultDataSlot);
                }
                if (mOffloadToWifi && mDefaultNetwork.isWifiActive()) {
                    s += " - mOffloadToWifi " + mOffloadToWifi;
                    s += " - isWifiActive " + mDefaultNetwork.isWifiActive();
                }
                if (mOffloadToMobile && mDefaultNetwork.isMobileActive()) {
                    s += " - mOffloadToMobile " + mOffloadToMobile;
                    s += " - isMobileActive " + mDefaultNetwork.isMobileActive();
                }
                slogd("Not allowed due to" + s);
            }
            return allowed;
        }

        /**
         * Asks ConnectivityService about the legacy enterprise type; a null NetworkInfo or any
         * exception counts as unavailable.
         */
        private boolean isApnAvailable() {
            boolean apnAvailable = false;
            try {
                NetworkInfo info = mConnSvc.getNetworkInfo(mNetworkType);
                if (info != null) {
                    apnAvailable = info.isAvailable();
                }
            } catch (Exception e) {
                sloge("error iisApnAvailable: " + e);
            }
            return apnAvailable;
        }

        /**
         * On multi-SIM devices reads the data switch of the default data subscription and treats
         * an invalid subscription as disabled; otherwise reads the single-SIM switch.
         */
        private boolean isDataEnabled(int phoneId) {
            if (mTelephonyManager.isMultiSimEnabled()) {
                int dataSub = SubscriptionManager.getDefaultDataSubscriptionId();
                return SubscriptionManager.isValidSubscriptionId(dataSub)
                        && mTelephonyManager.getDataEnabled(dataSub);
            } else {
                return mTelephonyManager.getDataEnabled();
            }
        }

        /**
         * All five conditions must hold: SIM ready, APN available, mobile data on, connection
         * turned on in policy, and roaming permitted. Only the APN check is a live query; the
         * others come from cached fields that events refresh.
         */
        private boolean isDataPossible() {
            boolean apnAvailable = isApnAvailable();
            boolean dataPossible = true;
            if (mSimState != TelephonyManager.SIM_STATE_READY) {
                dataPossible = false;
            }
            if (!apnAvailable) {
                dataPossible = false;
            }
            if (!mDataEnabled) {
                dataPossible = false;
            }
            if (!mConnectionEnabled) {
                dataPossible = false;
            }
            if (!mRoamingDataAllowed) {
                dataPossible = false;
            }
            if (!dataPossible) {
                String s = "";
                if (mSimState != TelephonyManager.SIM_STATE_READY) {
                    s += " - mSimState " + mSimState;
                }
                if (!mDataEnabled) {
                    s += " - mDataEnabled " + mDataEnabled;
                }
                if (!mConnectionEnabled) {
                    s += " - mConnectionEnabled " + mConnectionEnabled;
                }
                if (!mRoamingDataAllowed) {
                    s += " - mRoamingDataAllowed " + mRoamingDataAllowed;
                }
                if (!apnAvailable) {
                    s += " - isApnAvailable " + apnAvailable;
                }
                slogd("Not possible due to" + s);
            }
            return dataPossible;
        }

        private boolean isDefaultRequest(int requestId) {
            return mDefaultNetwork.isValidRequest(requestId);
        }

        private boolean isEntRequest(int requestId) {
            return mRequest != null && mRequest.requestId == requestId;
        }

        private boolean isNetworkConnected() {
            IState currentState = getCurrentState();
            boolean connected = currentState == mConnectedState;
            return connected;
        }

        private boolean isOffloadedToMobile() {
            return mOffloadToMobile && mDefaultNetwork.isMobileActive();
        }

        private boolean isOffloadedToWifi() {
            return mOffloadToWifi && mDefaultNetwork.isWifiActive();
        }

        /**
         * Stores the interface before enabling routes, because updateRouteRules skips adding when
         * mIface is null; the route flag turns a second call with the same state into a no-op.
         */
        private void onConnect(String iface, int netId) {
            synchronized (this) {
                try {
                    mIface = iface;
                    mNetId = netId;
                    slogv("onConnect: " + mIface + " " + mNetId);
                    slogv("onConnect: uid ranges: " + mUidRangeSet.toString());
                    enableRouteRules(mUidRangeSet, mNetId, true);
                    if (VDBG)
                        Toast.makeText(mContext, mApn + " is CONNECTED", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    sloge("error onConnect: " + e);
                }
            }
        }

        /**
         * Runs on the callback handler's thread and queues an event only when DefaultNetwork
         * reports an actual state flip.
         */
        private void onDefaultNetworkChanged(Bundle bundle, int msgWhat) {
            boolean change = mDefaultNetwork.onNetworkChanged(bundle, msgWhat);
            if (change) {
                sendMessage(EVENT_DEFAULT_NETWORK_CHANGED);
            }
        }

        /**
         * Removes the route rules using the interface and netId recorded by the last onConnect.
         */
        private void onDisconnect() {
            synchronized (this) {
                try {
                    slogv("on disconnect: uid ranges: " + mUidRangeSet.toString());
                    enableRouteRules(mUidRangeSet, mNetId, false);
                    if (VDBG)
                        Toast.makeText(mContext, mApn + " is DISCONNECTED", Toast.LENGTH_SHORT)
                                .show();
                } catch (Exception e) {
                    sloge("error onDisconnect: " + e);
                }
            }
        }

        /**
         * Turns enterprise request callbacks into EVENT_CONNECTED or EVENT_DISCONNECTED; precheck
         * and losing are ignored, and a capability change counts only while the connection is not
         * yet connected.
         */
        private void onEntNetworkChanged(Bundle bundle, int msgWhat) {
            switch (msgWhat) {
                case ConnectivityManager.CALLBACK_PRECHECK:
                case ConnectivityManager.CALLBACK_LOSING:
                    logd("ignoring " + callbackToName(msgWhat) + " for " + mApn);
                    break;
                case ConnectivityManager.CALLBACK_CAP_CHANGED:
                    if (isConnected()) {
                        logd("ignoring " + callbackToName(msgWhat) + " for " + mApn);
                        break;
                    }
                    // fall through
                case ConnectivityManager.CALLBACK_AVAILABLE:
                    // Link properties are fetched by legacy type and a copy is put into the bundle
                    // for sendConnectedEvent; if none are found and the bundle holds none, no
                    // connected event follows.
                    try {
                        LinkProperties linkProperties = mConnSvc
                                .getLinkPropertiesForType(mNetworkType);
                        if (linkProperties != null) {
                            bundle.putParcelable(LinkProperties.class.getSimpleName(),
                                    new LinkProperties(linkProperties));
                        }
                    } catch (RemoteException e) {
                        loge("error in ConnectivityService " + e.getMessage());
                    }
                    // fall through
                case ConnectivityManager.CALLBACK_IP_CHANGED:
                    // IP changes rely on the link properties already present in the callback
                    // bundle.
                    sendConnectedEvent(bundle, msgWhat);
                    break;
                case ConnectivityManager.CALLBACK_LOST:
                case ConnectivityManager.CALLBACK_UNAVAIL:
                    sendDisconnectedEvent(bundle, msgWhat);
                    break;
                default:
                    logd("onEntNetworkChanged default case : " + callbackToName(msgWhat));
                    break;
            }
        }

        /**
         * Posts EVENT_CONNECTED only for a usable link, with arg1 the netId, arg2 the callback
         * type and obj the interface name; a link without an interface or a suitable address posts
         * nothing, and the state stays as it is.
         */
        private void sendConnectedEvent(Bundle bundle, int send) {
            Network network = (Network) bundle.getParcelable(Network.class.getSimpleName());
            LinkProperties linkProperties = (LinkProperties) bundle.getParcelable(LinkProperties.class.getSimpleName());
            if (linkProperties != null && (linkProperties.hasIPv4Address() || hasIPv6Address(linkProperties))
                    && linkProperties.getInterfaceName() != null) {
                Log.d(TAG, "sending EVENT_CONNECTED for " + callbackToName(send));
                sendMessage(EVENT_CONNECTED, network.netId, send, linkProperties.getInterfaceName());
            }
        }

        private void sendDisconnectedEvent() {
            Log.d(TAG, "sending EVENT_DISCONNECTED for turnoffconnection");
            sendMessage(EVENT_DISCONNECTED);
        }

        /**
         * arg1 carries the callback type, which only logging uses; every state that reacts to
         * EVENT_DISCONNECTED ignores the arguments.
         */
        private void sendDisconnectedEvent(Bundle bundle, int send) {
            Log.d(TAG, "sending EVENT_DISCONNECTED for " + callbackToName(send));
            sendMessage(EVENT_DISCONNECTED, send);
        }

        private void setContainersForConnection() {
            try {
                slogv("setContainersForConnection");
                if (mEntProviderInternal != null) {
                    setUserHandle(mEntProviderInternal.getContainersForConnectionInternal(mApn));
                }
            } catch (Exception e) {
                sloge("error setContainersForConnection: " + e);
            }
        }

        /**
         * Chooses the notification for the current state: connected or mobile fallback, Wi-Fi
         * fallback (which cancels it), idle while enabled with text depending on roaming policy,
         * or disabled. The tag plus mNetworkType form the notification id, so each APN type has
         * one slot, and enabled notices are ongoing.
         */
        private void showNotification() {
            Intent intent = null;
            PendingIntent pendingIntent = null;
            String msg = "";
            // framework resource ids of the enterprise connection icons and texts
            int icon = 17301763;
            if (isEnabled()) {
                if (isConnected()) {
                    icon = 17301765;
                    msg = mContext.getString(17040124);
                } else if (isOffloadedToWifi()) {
                    NotificationManager notificationManager = (NotificationManager)
                            mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAsUser(NOTIFICATION_TAG, mNetworkType, UserHandle.ALL);
                    return;
                } else if (isOffloadedToMobile()) {
                    icon = 17301765;
                    msg = mContext.getString(17040124);
                } else {
                    icon = 17301764;
                    msg = mContext
                            .getString(getRoamingDataAllowed() ? 17040122
                                    : 17040123);
                }
            } else {
                // Disabled with nothing showing: no notification is posted, so the disabled notice
                // only replaces one already on screen.
                if (!mNotifying) {
                    return;
                }
                intent = new Intent(ACTION_NOTI_DISMISSED);
                // Request code mNetworkType keeps each type's delete intent separate, and
                // FLAG_CANCEL_CURRENT replaces an earlier one.
                pendingIntent = PendingIntent.getBroadcast(mContext, mNetworkType, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                icon = 17301763;
                msg = mContext.getString(17040121);
            }
            Notification.Builder builder = new Notification.Builder(mContext,
                    SystemNotificationChannels.NETWORK_STATUS);
            builder.setWhen(0);
            builder.setSmallIcon(icon);
            builder.setContentTitle(mContext.getString(17040125));
            builder.setContentText(msg);
            builder.setStyle(new Notification.BigTextStyle().bigText(msg));
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setOngoing(isEnabled());

            if (pendingIntent != null) {
                builder.setDeleteIntent(pendingIntent);
            }
            NotificationManager notificationManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notifyAsUser(NOTIFICATION_TAG, mNetworkType, builder.build(), UserHandle.ALL);
            mNotifying = true;
        }

        /**
         * Releasing the request and posting EVENT_DISCONNECTED drives the state machine back
         * toward Idle; with no outstanding request nothing is posted, yet true is still returned.
         */
        private boolean turnOffConnection() {
            boolean rc = false;
            synchronized (this) {
                try {
                    if (mRequest != null) {
                        mConnSvc.releaseNetworkRequest(mRequest);
                        mRequest = null;
                        sendDisconnectedEvent();
                        slogd("network request released");
                    }
                    rc = true;
                } catch (Exception e) {
                    sloge("error turnOffConnection: ");
                }
            }
            return rc;
        }

        /**
         * Issues the enterprise request at most once: while mRequest is set, further calls return
         * true without a new request. Its callbacks reach mHandler, where isEntRequest matches
         * them. Returns false only when building or issuing the request throws.
         */
        private boolean turnOnConnection() {
            synchronized (this) {
                try {
                    NetworkCapabilities nc = new NetworkCapabilities();
                    nc.addCapability(23);
                    nc.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                    if (mRequest == null) {
                        mRequest = mConnSvc.requestNetwork(Process.INVALID_UID, nc,
                                NetworkRequest.Type.REQUEST.ordinal(), new Messenger(mHandler),
                                0, new Binder(),
                                NETWORK_ENT1, 0, mContext.getOpPackageName(), mContext.getAttributionTag());
                        slogd("network request issued");
                        return true;
                    } else {
                        slogd("network request already issued");
                        return true;
                    }
                } catch (Exception e) {
                    sloge("error turnOnConnection: " + e);
                }
            }
            return false;
        }

        /**
         * Null or empty arrays do nothing; otherwise the ranges are blocked or unblocked through
         * the network management service.
         */
        private void updateBlockRules(UidRange[] uidRangeSet, boolean enabled)
                throws RemoteException {
            if (uidRangeSet != null && uidRangeSet.length > 0) {
                if (enabled) {
                    slogv("updateBlockRules block");
                    NetworkManagementServiceVpn.blockEnterpriseUidRanges(mNMSvc, uidRangeSet);
                } else {
                    slogv("updateBlockRules unblock");
                    NetworkManagementServiceVpn.unblockEnterpriseUidRanges(mNMSvc, uidRangeSet);
                }
            }
        }

        /**
         * Adding needs the interface from onConnect and is skipped while mIface is null; removal
         * passes whatever interface was last recorded.
         */
        private void updateRouteRules(UidRange[] uidRangeSet, int netId, boolean enabled)
                throws RemoteException {
            if (uidRangeSet != null && uidRangeSet.length > 0) {
                if (enabled) {
                    slogv("updateRouteRules enable");
                    if (mIface != null)
                        NetworkManagementServiceVpn.addEnterpriseUidRanges(mNMSvc, uidRangeSet, mIface, netId);
                } else {
                    slogv("updateRouteRules disable");
                    NetworkManagementServiceVpn.removeEnterpriseUidRanges(mNMSvc, uidRangeSet, mIface, netId);
                }

            }
        }

        /**
         * Parent of every state: it consumes whatever a child returns NOT_HANDLED for, so unknown
         * events are logged and dropped instead of reaching unhandledMessage.
         */
        private class DefaultState extends State {
            @Override
            public void enter() {
                logd("DefaultState: enter");
            }

            @Override
            public void exit() {
                logd("DefaultState: exit");
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case EVENT_NOTIFICATION_DISMISSED:
                        mNotifying = false;
                        break;
                    case EVENT_LOCALE_CHANGED:
                        // A locale change reposts the text in the new language only while a notice
                        // is showing.
                        if (mNotifying)
                            showNotification();
                        break;
                    default:
                        logd("DefaultState ignore msg " + eventToName(msg.what));
                        break;
                }
                return HANDLED;
            }
        }

        private class IdleState extends State {
            @Override
            public void enter() {
                logd("IdleState: enter");
                // The notification is refreshed first; block rules follow only when policy allows,
                // and when it does not, the block flag is left as it was.
                showNotification();

                synchronized (mLock) {
                    try {
                        if (isAllowed()) {
                            logd("IdleState: enableBlockRules true");

                            enableBlockRules(mUidRangeSet, true);
                        }
                    } catch (Exception e) {
                        sloge("Exception in enableBlockRules: " + e);
                    }
                }

            }

            @Override
            public void exit() {
                logd("IdleState: exit");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = HANDLED;
                logd("IdleState " + eventToName(msg.what));
                switch (msg.what) {
                    case EVENT_DEFAULT_NETWORK_CHANGED:
                        // Coalesces a burst of default-network events into this one evaluation.
                        removeMessages(EVENT_DEFAULT_NETWORK_CHANGED);
                        synchronized (mLock) {
                            try {
                                // Wi-Fi fallback lifts the blocks and drops any request; otherwise
                                // an allowed connection blocks its UIDs and requests the
                                // enterprise network if data is possible.
                                if (mOffloadToWifi && mDefaultNetwork.isWifiActive()) {
                                    turnOffConnection();
                                    enableBlockRules(mUidRangeSet, false);
                                } else if (isAllowed()) {
                                    enableBlockRules(mUidRangeSet, true);
                                    if (isDataPossible()) {
                                        if (turnOnConnection()) {
                                            transitionTo(mConnectingState);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                sloge("Exception in enableBlockRules: " + e);
                            } finally {
                                showNotification();
                            }
                        }
                        break;
                    // APN availability can trigger a request without reinstalling blocks;
                    // unavailability while idle falls through to DefaultState.
                    case EVENT_APN_AVAILABLE:
                        synchronized (mLock) {
                            if (isAllowed() && isDataPossible()) {
                                if (turnOnConnection()) {
                                    transitionTo(mConnectingState);
                                }
                            }
                        }
                        break;
                    case EVENT_DATABASE_CHANGED:
                        // Drops queued duplicates, re-reads the container users, then applies the
                        // difference as block rules.
                        removeMessages(msg.what);
                        setContainersForConnection();
                        synchronized (mLock) {
                            // trigger update of rules
                            changeUidRangeRules(false);
                        }
                        break;
                    // A connect reported while idle is still honored: routes are installed and the
                    // state becomes Connected.
                    case EVENT_CONNECTED:
                        logd("IdleState onConnect");
                        onConnect((String) msg.obj, msg.arg1);
                        transitionTo(mConnectedState);
                        break;
                    case EVENT_CONNECTION_ENABLED_CHANGED:
                        mConnectionEnabled = getConnectionEnabled();
                        synchronized (mLock) {
                            try {
                                if (isAllowed()) {
                                    enableBlockRules(mUidRangeSet, true);
                                    if (isDataPossible()) {
                                        if (turnOnConnection()) {
                                            transitionTo(mConnectingState);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                sloge("Exception in enableBlockRules: " + e);
                            }
                        }
                        break;
                    case EVENT_DATA_ENABLED_CHANGED:
                        // arg1 is 1 when data became enabled; unchanged values are ignored, and
                        // data turning off while idle only updates the cache.
                        boolean enable = (msg.arg1 == 1 ? true : false);
                        if (mDataEnabled != enable) {
                            mDataEnabled = enable;
                            synchronized (mLock) {
                                try {
                                    if (enable && isAllowed()) {
                                        enableBlockRules(mUidRangeSet, true);
                                        if (isDataPossible()) {
                                            if (turnOnConnection()) {
                                                transitionTo(mConnectingState);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    sloge("Exception in enableBlockRules: " + e);
                                }
                            }
                        }
                        break;
                    case EVENT_ENABLE_CHANGED:
                        // Re-reads the full policy snapshot, including containers, though
                        // mUidRangeSet keeps its old ranges.
                        getSettings();
                        synchronized (mLock) {
                            try {
                                if (mEnabled) {
                                    logd("IdleState " + eventToName(msg.what) + " " + mEnabled);
                                    if (isAllowed()) {
                                        enableBlockRules(mUidRangeSet, true);
                                        if (isDataPossible()) {
                                            if (turnOnConnection()) {
                                                transitionTo(mConnectingState);
                                            }
                                        }
                                    }
                                } else {
                                    // When disabled, blocks are lifted before the request is
                                    // released.
                                    enableBlockRules(mUidRangeSet, false);
                                    turnOffConnection();
                                }
                            } catch (Exception e) {
                                sloge("Exception in enableBlockRules: " + e);
                            }
                        }
                        showNotification();
                        break;
                    case EVENT_WIFI_OFFLOAD_CHANGED:
                        mOffloadToWifi = getOffloadToWifi();
                        synchronized (mLock) {
                            try {
                                if (isAllowed()) {
                                    enableBlockRules(mUidRangeSet, true);
                                    if (isDataPossible()) {
                                        if (turnOnConnection()) {
                                            transitionTo(mConnectingState);
                                        }
                                    }
                                } else {
                                    // Not allowed because of Wi-Fi fallback: the blocks are lifted
                                    // so that traffic can use Wi-Fi.
                                    if (mOffloadToWifi && mDefaultNetwork.isWifiActive()) {
                                        enableBlockRules(mUidRangeSet, false);
                                    }
                                }
                            } catch (Exception e) {
                                sloge("Exception in enableBlockRules: " + e);
                            } finally {
                                showNotification();
                            }
                        }
                        break;
                    // A roaming change can only open a path here; becoming disallowed while idle
                    // just updates the cache.
                    case EVENT_ROAMING_STATE_CHANGED:
                        mRoamingDataAllowed = getRoamingDataAllowed();
                        synchronized (mLock) {
                            try {
                                if (isAllowed()) {
                                    enableBlockRules(mUidRangeSet, true);
                                    if (isDataPossible()) {
                                        if (turnOnConnection()) {
                                            transitionTo(mConnectingState);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                sloge("Exception in enableBlockRules: " + e);
                            }
                        }
                        break;
                    default:
                        logd("IdleState ignore msg " + eventToName(msg.what));
                        result = NOT_HANDLED;
                }
                return result;
            }
        }

        /**
         * Waits for the enterprise request callbacks: a connect installs routes and moves to
         * Connected, a disconnect returns to Idle, and any change that withdraws permission
         * releases the request and returns to Idle.
         */
        private class ConnectingState extends State {
            @Override
            public void enter() {
                logd("ConnectingState: enter");
            }

            @Override
            public void exit() {
                logd("ConnectingState: exit");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = HANDLED;

                logd("ConnectingState " + eventToName(msg.what));
                switch (msg.what) {
                    case EVENT_DISCONNECTED:
                        transitionTo(mIdleState);
                        break;
                    case EVENT_CONNECTED:
                        logd("ConnectingState onConnect");
                        onConnect((String) msg.obj, msg.arg1);
                        transitionTo(mConnectedState);
                        break;
                    case EVENT_DEFAULT_NETWORK_CHANGED:
                        // turn off connection when wifi takes over
                        removeMessages(EVENT_DEFAULT_NETWORK_CHANGED);
                        synchronized (mLock) {
                            try {
                                // turn off connection
                                if (mOffloadToWifi && mDefaultNetwork.isWifiActive()) {
                                    logd("ConnectingState: turn off connection");
                                    turnOffConnection();
                                    // transitionTo takes effect after this handler returns, so the
                                    // blocks are lifted first; IdleState.enter then runs, and
                                    // because fallback makes isAllowed false it does not block
                                    // again.
                                    transitionTo(mIdleState);
                                    enableBlockRules(mUidRangeSet, false);
                                }
                            } catch (Exception e) {
                                sloge("error in connecting state " + e);
                            }
                        }
                        break;
                    case EVENT_APN_UNAVAILABLE:
                        removeMessages(EVENT_APN_UNAVAILABLE);
                        turnOffConnection();
                        transitionTo(mIdleState);
                        try {
                            enableBlockRules(mUidRangeSet, false);
                        } catch (Exception e) {
                            sloge("error in enableBlockRules: " + e);
                        }
                        break;
                    case EVENT_CONNECTION_ENABLED_CHANGED:
                        mConnectionEnabled = getConnectionEnabled();
                        // if connecting, disconnect connection
                        if (!mConnectionEnabled) {
                            logd("ConnectingState: " + "turn off connection");
                            turnOffConnection();
                            transitionTo(mIdleState);
                        }
                        break;
                    case EVENT_ROAMING_STATE_CHANGED:
                        mRoamingDataAllowed = getRoamingDataAllowed();
                        // if connecting, disconnect connection
                        if (!mRoamingDataAllowed) {
                            logd("ConnectingState: " + "turn off connection");
                            turnOffConnection();
                            transitionTo(mIdleState);
                        }
                        break;
                    case EVENT_WIFI_OFFLOAD_CHANGED:
                        mOffloadToWifi = getOffloadToWifi();
                        // if connecting, disconnect connection
                        if (mOffloadToWifi && mDefaultNetwork.isWifiActive()) {
                            logd("ConnectingState: turn off connection");
                            turnOffConnection();
                            transitionTo(mIdleState);
                            try {
                                enableBlockRules(mUidRangeSet, false);
                            } catch (Exception e) {
                                sloge("error in enableBlockRules: " + e);
                            }
                        }
                        break;
                    case EVENT_DATABASE_CHANGED:
                        // Range changes wait until Idle or Connected, where they are applied as
                        // block or route rules.
                        deferMessage(msg);
                        break;
                    case EVENT_DATA_ENABLED_CHANGED:
                        boolean enable = (msg.arg1 == 1 ? true : false);
                        if (mDataEnabled != enable) {
                            mDataEnabled = enable;
                            if (!mDataEnabled) {
                                logd("ConnectingState: turn off connection");
                                turnOffConnection();
                                transitionTo(mIdleState);
                            }
                        }
                        break;
                    case EVENT_ENABLE_CHANGED:
                        mEnabled = getEnabled();
                        if (!mEnabled) {
                            logd("ConnectingState " + eventToName(msg.what) + " " + mEnabled);
                            turnOffConnection();
                            transitionTo(mIdleState);
                            try {
                                enableBlockRules(mUidRangeSet, false);
                            } catch (Exception e) {
                                sloge("error in enableBlockRules: " + e);
                            }
                        }
                        break;
                    default:
                        logd("ConnectingState  ignore msg" + eventToName(msg.what));
                        result = NOT_HANDLED;
                }
                return result;
            }
        }

        /**
         * While connected the UIDs are routed, so blocks are lifted on entry; any withdrawal
         * releases the request and waits in Disconnecting for the resulting EVENT_DISCONNECTED
         * before routes are removed.
         */
        private class ConnectedState extends State {
            @Override
            public void enter() {
                logd("ConnectedState: enter");
                showNotification();
                try {
                    enableBlockRules(mUidRangeSet, false);
                } catch (Exception e) {
                    sloge("Exception in enableBlockRules: " + e);

                }
            }

            @Override
            public void exit() {
                logd("ConnectedState: exit");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = HANDLED;
                logd("ConnectedState " + eventToName(msg.what));
                switch (msg.what) {
                    case EVENT_DISCONNECTED:
                        logd("ConnectedState onDisconnect");
                        onDisconnect();
                        transitionTo(mIdleState);
                        break;
                    case EVENT_DATABASE_CHANGED:
                        // In Connected the range difference becomes route additions and removals
                        // on the current netId.
                        removeMessages(msg.what);
                        setContainersForConnection();
                        // trigger update of rules
                        synchronized (mLock) {
                            changeUidRangeRules(true);
                        }
                        break;
                    case EVENT_ENABLE_CHANGED:
                        mEnabled = getEnabled();
                        if (!mEnabled) {
                            logd("ConnectedState " + eventToName(msg.what) + " " + mEnabled);
                            turnOffConnection();
                            // Disconnecting picks up the EVENT_DISCONNECTED that turnOffConnection
                            // has just queued.
                            transitionTo(mDisconnectingState);
                        }
                        break;
                    case EVENT_WIFI_OFFLOAD_CHANGED:
                        mOffloadToWifi = getOffloadToWifi();
                        // if connected, disconnect connection
                        if (mOffloadToWifi && mDefaultNetwork.isWifiActive()) {
                            logd("ConnectedState: turn off connection");
                            turnOffConnection();
                            transitionTo(mDisconnectingState);
                        }
                        break;
                    case EVENT_MOBILE_OFFLOAD_CHANGED:
                        mOffloadToMobile = getOffloadToMobile();
                        logd("ConnectedState: ignore offload to mobile change");
                        break;
                    case EVENT_CONNECTION_ENABLED_CHANGED:
                        mConnectionEnabled = getConnectionEnabled();
                        if (!mConnectionEnabled) {
                            logd("ConnectedState: turn off connection");
                            turnOffConnection();
                            transitionTo(mDisconnectingState);
                        }
                        break;
                    case EVENT_ROAMING_STATE_CHANGED:
                        mRoamingDataAllowed = getRoamingDataAllowed();
                        // if connected, disconnect connection
                        if (!mRoamingDataAllowed) {
                            logd("ConnectedState: " + "turn off connection");
                            turnOffConnection();
                            transitionTo(mDisconnectingState);
                        }
                        break;
                    // Foreground and background user changes are consumed without effect, so they
                    // never reach DefaultState's log.
                    case EVENT_USER_FOREGROUND:
                    case EVENT_USER_BACKGROUND:
                        break;
                    case EVENT_DATA_ENABLED_CHANGED:
                        boolean enable = (msg.arg1 == 1 ? true : false);
                        if (mDataEnabled != enable) {
                            mDataEnabled = enable;
                            if (!mDataEnabled) {
                                logd("ConnectedState: turn off connection");
                                turnOffConnection();
                                transitionTo(mDisconnectingState);
                            }
                        }
                        break;
                    case EVENT_DEFAULT_NETWORK_CHANGED:
                        removeMessages(EVENT_DEFAULT_NETWORK_CHANGED);
                        synchronized (mLock) {
                            try {
                                // turn off connection
                                if (mOffloadToWifi && mDefaultNetwork.isWifiActive()) {
                                    logd("ConnectedState: turn off connection");
                                    turnOffConnection();
                                    transitionTo(mDisconnectingState);
                                }
                            } catch (Exception e) {
                                sloge("error in connected state " + e);
                            }
                        }
                        break;
                    default:
                        logd("ConnectedState ignore msg " + eventToName(msg.what));
                        result = NOT_HANDLED;
                }
                return result;
            }
        }

        /**
         * Holds every setting change until the disconnect arrives, so each one is replayed against
         * IdleState's rules afterwards; a disable is still recorded and retries the release.
         */
        private class DisconnectingState extends State {
            @Override
            public void enter() {
                logd("DisconnectingState: enter");
            }

            @Override
            public void exit() {
                logd("DisconnectingState: exit");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = HANDLED;
                logd("DisconnectingState " + eventToName(msg.what));
                switch (msg.what) {
                    case EVENT_DISCONNECTED:
                        logd("DisconnectingState onDisconnect");
                        // Routes are removed before Idle re-evaluates blocks, so the UIDs are
                        // never routed and blocked at the same time.
                        onDisconnect();
                        transitionTo(mIdleState);
                        break;
                    case EVENT_WIFI_OFFLOAD_CHANGED:
                    case EVENT_MOBILE_OFFLOAD_CHANGED:
                    case EVENT_CONNECTION_ENABLED_CHANGED:
                    case EVENT_ROAMING_STATE_CHANGED:
                    case EVENT_DEFAULT_NETWORK_CHANGED:
                    case EVENT_DATA_ENABLED_CHANGED:
                        deferMessage(msg);
                        break;
                    case EVENT_DATABASE_CHANGED:
                        deferMessage(msg);
                        break;
                    case EVENT_ENABLE_CHANGED:
                        mEnabled = getEnabled();
                        if (!mEnabled) {
                            logd("DisconnectingState " + eventToName(msg.what) + " " + mEnabled);
                            // A request already released makes this only post nothing and return
                            // true.
                            turnOffConnection();
                        }
                        break;
                    default:
                        logd("DisconnectingState ignore msg " + eventToName(msg.what));
                        result = NOT_HANDLED;
                }
                return result;
            }
        }

        /**
         * State-machine logs use the same VDBG gate as slogv, while loge always logs.
         */
        @Override
        protected void logd(String s) {
            if (VDBG)
                super.logd(s);
        }

        @Override
        protected void loge(String s) {
            super.loge(s);
        }

        @Override
        protected void logv(String s) {
            if (VDBG)
                super.logv(s);
        }

        public String getApn() {
            return mApn;
        }

        public int getConnectivityType() {
            return mNetworkType;
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<Integer> getUserHandle() {
            slogv("getUsers: " + mUserHandles);
            return mUserHandles;
        }

        public boolean isConnected() {
            return isNetworkConnected();
        }

        public boolean isConnectionEnabled() {
            return mConnectionEnabled;
        }

        /**
         * Only Idle counts as disconnected; Connecting and Disconnecting are neither connected nor
         * disconnected.
         */
        public boolean isDisconnected() {
            return getCurrentState() == mIdleState;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public boolean isOffloadToMobile() {
            return mOffloadToMobile;
        }

        public boolean isOffloadToWifi() {
            return mOffloadToWifi;
        }

        /**
         * Updates DefaultNetwork under the connection's lock on the caller's thread, then queues
         * the event for the state machine.
         */
        public void onActiveDefaultNetworkChanged(int network, LinkProperties linkProperties) {
            synchronized (this) {
                mDefaultNetwork.onActiveNetworkChanged(network, linkProperties);
                sendMessage(EVENT_DEFAULT_NETWORK_CHANGED);
            }
        }

        /**
         * Runs on the receiver's thread, and only flips post an event; mApnAvailable starts false,
         * so the first available report posts EVENT_APN_AVAILABLE.
         */
        public void onApnAvailableChanged(boolean available) {
            if (mApnAvailable != available) {
                if (available) {
                    sendMessage(EVENT_APN_AVAILABLE);
                } else {
                    sendMessage(EVENT_APN_UNAVAILABLE);
                }
                mApnAvailable = available;
            }
        }

        /**
         * Compares against the state machine's cached value and posts arg1 as 1 or 0; the handler
         * compares again, so a flip that reverts before it is processed is dropped.
         */
        public void onMobileDataEnabledChanged() {
            boolean currentDataEnabled = isDataEnabled(mEntSubId);
            if (mDataEnabled != currentDataEnabled) {
                logd("onMobileDataEnabledChanged " + currentDataEnabled);
                sendMessage(EVENT_DATA_ENABLED_CHANGED, (currentDataEnabled == true ? 1 : 0));
            }
        }

        /**
         * Updates mSimState directly from the broadcast thread, then on SIM_READY posts a
         * data-enabled event if the switch differs from the cache.
         */
        public void onSimStateChanged() {
            mSimState = mTelephonyManager.getSimState();
            if (mSimState == TelephonyManager.SIM_STATE_READY) {
                boolean currentDataEnabled = isDataEnabled(mEntSubId);
                if (mDataEnabled != currentDataEnabled) {
                    logd("sending data enabled changed on SIM_READY " + currentDataEnabled);
                    sendMessage(EVENT_DATA_ENABLED_CHANGED, (currentDataEnabled == true ? 1 : 0));
                }
            }
        }

        /**
         * Clears and refills in place, so references handed out by getUserHandle see the new
         * users; null leaves the list empty.
         */
        public void setUserHandle(List<Integer> users) {
            slogv("setUserHandle: " + users);
            mUserHandles.clear();
            if (users != null)
                mUserHandles.addAll(users);
        }

        @Override
        public String toString() {
            return "[" + mApn + ", " + mState + "]";
        }
    }
}
