package com.android.server.enterprise.vpn.knoxvpn;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.List;

/**
 * Binder implementation of the Knox VPN policy interface, and also an enterprise service callback.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {

    private KnoxVpnHelper mKnoxVpnHelper;
    private static final boolean DBG;
    private boolean isFirstNetworkStateChangedAction;
    private List<String> mVpnClientStatus;

    static {
        // Read once at class load and used to guard the more verbose logs.
        DBG = Debug.semIsProductDev();
    }

    /**
     * Turns system broadcasts into messages for the handler.
     */
    class VpnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("KnoxVpnEngineService", "Vpn Receiver : " + action);
            // Sticky broadcasts replayed at registration are dropped, so only events sent after
            // registration become messages.
            if (isInitialStickyBroadcast())
                return;
            Bundle args = new Bundle();
            if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                Uri data = intent.getData();
                String packageName = null;
                if (data != null) {
                    packageName = data.getSchemeSpecificPart();
                }
                boolean replacingExtra = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (DBG) Log.d("KnoxVpnEngineService", "Vpn Receiver : The extra value is " + replacingExtra);
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                // A uid of -1 means the extra was absent. Additions without a uid are dropped,
                // while removals below are forwarded even with -1.
                if (uid > -1) {
                    if (DBG) Log.i("KnoxVpnEngineService", "Vpn Receiver : Package Added = " + packageName);
                    args.putInt("uid", uid);
                    args.putString("package", packageName);
                    // This key holds EXTRA_REPLACING, which is true when an existing package is
                    // being replaced.
                    args.putBoolean("new_install_or_update", replacingExtra);
                    sendMessageToHandler(2, args);
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                Uri data = intent.getData();
                String packageName = null;
                if (data != null) {
                    packageName = data.getSchemeSpecificPart();
                }
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                boolean replacingExtra = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (DBG) Log.i("KnoxVpnEngineService", "Vpn Receiver : Package Removed = " + packageName);
                args.putInt("uid", uid);
                args.putString("package", packageName);
                args.putBoolean("new_install_or_update", replacingExtra);
                sendMessageToHandler(3, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                Log.i("KnoxVpnEngineService", "Airplane Event received.");
                boolean airPlaneModeEnabled = intent.getBooleanExtra("state", false);
                if (airPlaneModeEnabled) {
                    sendMessageToHandler(20, null);
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                sendMessageToHandler(21, null);
            } else if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                // Boot and user lifecycle broadcasts pass their extras on unchanged.
                args = intent.getExtras();
                sendMessageToHandler(15, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
                args = intent.getExtras();
                sendMessageToHandler(14, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_STARTED)) {
                args = intent.getExtras();
                sendMessageToHandler(9, args);
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_SWITCHED)) {
                args = intent.getExtras();
                sendMessageToHandler(13, args);
            } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                Log.d("KnoxVpnEngineService", "change in connectivity has occured  for the network type " + networkInfo.getType()
                        + networkInfo.getDetailedState() + networkInfo.getState());
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    args = intent.getExtras();
                    // A match on either the coarse state or the detailed state counts. CONNECTED
                    // is tested first, so it wins if both could apply.
                    if (networkInfo.getState() == State.CONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        args.putString("state", "CONNECTED");
                        sendMessageToHandler(25, args);
                    } else if (networkInfo.getState() == State.DISCONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        args.putString("state", "DISCONNECTED");
                        sendMessageToHandler(25, args);
                    } else {
                        // Returning here also skips the generic message 4 below, so intermediate
                        // states of Wi-Fi, mobile and Ethernet produce no message at all.
                        return;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    args = intent.getExtras();
                    if (networkInfo.getState() == State.CONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        args.putString("state", "CONNECTED");
                        sendMessageToHandler(26, args);
                    } else if (networkInfo.getState() == State.DISCONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        args.putString("state", "DISCONNECTED");
                        sendMessageToHandler(26, args);
                    } else {
                        return;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    args = intent.getExtras();
                    if (networkInfo.getState() == State.CONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        args.putString("state", "CONNECTED");
                        sendMessageToHandler(27, args);
                    } else if (networkInfo.getState() == State.DISCONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        args.putString("state", "DISCONNECTED");
                        sendMessageToHandler(27, args);
                    } else {
                        return;
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    args = intent.getExtras();
                    // Only Knox-profile VPN networks are forwarded. Any other VPN change sends
                    // nothing, because VPN is also excluded from message 4.
                    if (networkInfo.isKnoxProfile()) {
                        args.putInt("bundle_interface_type", networkInfo.getInterfaceType());
                        args.putString("bundle_profile_name", networkInfo.getprofileName());
                        args.putString("bundle_v4_address", networkInfo.getV4Address());
                        args.putString("bundle_v6_address", networkInfo.getV6Address());
                        args.putString("bundle_interface_name", networkInfo.getKnoxInterfaceName());
                        if (networkInfo.isKnoxNetworkConnected()) {
                            sendMessageToHandler(30, args);
                        } else {
                            sendMessageToHandler(31, args);
                        }
                    }
                }
                // The generic connectivity message goes out after any type-specific one, for every
                // network type except VPN and Bluetooth.
                if (networkInfo.getType() != ConnectivityManager.TYPE_VPN && networkInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH) {
                    args = intent.getExtras();
                    sendMessageToHandler(4, args);
                }
            } else if (action.equals(Intent.ACTION_USER_REMOVED)) {
                args = intent.getExtras();
                sendMessageToHandler(6, args);
            } else if (action.equals("com.samsung.android.knox.intent.action.INTERFACE_STATUS_INTERNAL")) {
                args = intent.getExtras();
                sendMessageToHandler(1, args);
            } else if (action.equals("enterprise.container.admin.changed")) {
                // Both values default to -1 when the extra is missing.
                int creatorId = intent.getIntExtra("containerid", -1);
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                args.putInt(Intent.EXTRA_USER_HANDLE, creatorId);
                args.putInt(Intent.EXTRA_UID, uid);
                sendMessageToHandler(12, args);
            } else if (action.equals("com.samsung.android.knox.intent.action.VPN_PROXY_BROADCAST_INTERNAL")) {
                // The caller extra is stored under "uid" and is -1 when absent.
                int currentUser = intent.getIntExtra("com.samsung.android.knox.intent.extra.caller", -1);
                args.putInt("uid", currentUser);
                sendMessageToHandler(18, args);
            } else if (action.equals("com.samsung.intent.action.EMERGENCY_STATE_CHANGED")) {
                args = intent.getExtras();
                sendMessageToHandler(22, args);
            } else if (action.equals("com.samsung.android.knox.intent.action.UCM_REFRESH_DONE")) {
                args = intent.getExtras();
                sendMessageToHandler(28, args);
            } else if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                args = intent.getExtras();
                // Here args is the intent's own extras bundle, so "captive" is added alongside the
                // original extras.
                NetworkInfo networkInfo = (NetworkInfo) args.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getDetailedState() == DetailedState.CONNECTING) {
                    // The flag is shared by CONNECTING and DISCONNECTED and flips on each such
                    // event, so only every other one is forwarded. For example, with the flag
                    // false, a CONNECTING only sets it true, and the next CONNECTING or
                    // DISCONNECTED sends message 29.
                    if (isFirstNetworkStateChangedAction) {
                        isFirstNetworkStateChangedAction = false;
                        args.putInt("captive", 1);
                        sendMessageToHandler(29, args);
                    } else {
                        isFirstNetworkStateChangedAction = true;
                    }
                } else if (networkInfo.getDetailedState() == DetailedState.DISCONNECTED) {
                    if (isFirstNetworkStateChangedAction) {
                        isFirstNetworkStateChangedAction = false;
                        args.putInt("captive", 0);
                        sendMessageToHandler(29, args);
                    } else {
                        isFirstNetworkStateChangedAction = true;
                    }
                }
            } else if (action.equals("com.samsung.android.knox.intent.action.NETWORK_VALIDATED_INTERNAL")) {
                // A validated network always reports captive 0 and leaves the alternation flag
                // untouched.
                args.putInt("captive", 0);
                sendMessageToHandler(29, args);
            }
        }
    }

    /**
     * Reacts to connect, disconnect and binding-died events of a vendor VPN client.
     */
    class VpnServiceConnection implements ServiceConnection {
        private int containerId;
        private int adminUid;

        public VpnServiceConnection(int containerId, int adminUid) {
            this.containerId = containerId;
            this.adminUid = adminUid;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This locks the connection object, so callbacks are serialized per connection only,
            // not across vendors.
            synchronized (this) {
                IKnoxVpnService vpnService = IKnoxVpnService.Stub.asInterface(service);
                String vendorPkgName = className.getPackageName();
                // The vendor name is resolved per container and used as the key for the stored
                // interface.
                String vendorName = mKnoxVpnHelper.getPersonifiedName(containerId, vendorPkgName);
                Log.d("KnoxVpnEngineService", "Vendor VPN service connected: pkgName = " + vendorName);
                // The interface is stored before profiles are validated. A connection is started
                // only if a network is up, but the bind-success broadcast is sent either way.
                setVpnInterface(vendorName, vpnService);
                mVpnClientStatus.add("onServiceConnected callback has been recieved" + " for the vpn client " + vendorName + " at " + System.currentTimeMillis());
                validateProfilesForVendor(vendorName, vpnService);
                if (isNetworkConnected()) {
                    startVpnConnectionForBindedClient(vendorName, vpnService);
                }
                sendBindSuccessIntent(vendorName, adminUid);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (this) {
                String vendorPkgName = className.getPackageName();
                String vendorName = mKnoxVpnHelper.getPersonifiedName(containerId, vendorPkgName);
                Log.d("KnoxVpnEngineService", "Vendor VPN service disconnected : vendorName = " + vendorName);
                // The proxy connection is stopped before the stored interface is cleared. The
                // client is then rebound with the same admin uid.
                stopStrongwanProxyConnection(vendorPkgName, vendorName, containerId);
                setVpnInterface(vendorName, null);
                mVpnClientStatus.add("onServiceDisconnected callback has been recieved" + " for the vpn client " + vendorName + " at " + System.currentTimeMillis());
                Log.d("KnoxVpnEngineService", "Trying to bind again.. Vendor: " + vendorName);
                bindKnoxVpnInterface(vendorName, adminUid);
            }
        }

        /**
         * Unlike a disconnect, a dead binding is only logged and recorded here, and no rebind is
         * attempted.
         */
        public void onBindingDied(ComponentName name) {
            synchronized (this) {
                String vendorPkgName = name.getPackageName();
                String vendorName = mKnoxVpnHelper.getPersonifiedName(containerId, vendorPkgName);
                Log.d("KnoxVpnEngineService", "onBindingDied has been called for the vpn client " + vendorName);
                mVpnClientStatus.add("onBindingDied callback has been recieved" + " for the vpn client " + vendorName + " at " + System.currentTimeMillis());
            }
        }
    }

}
