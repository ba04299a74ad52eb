package com.android.server.enterprise.vpn.knoxvpn;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.concurrent.ConcurrentHashMap;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    /**
     * All debug logs in the chaining thread are gated on this flag. Handler logs at info level are
     * always written.
     */
    private static final boolean DBG = Debug.semIsProductDev();

    private KnoxVpnHelper mKnoxVpnHelper;

    private Context mContext;
    /**
     * Concurrent map because the chaining threads write it while other threads may read it.
     */
    private ConcurrentHashMap<Integer, Boolean> mIgnoreConnectCheckForChaining;
    private VpnProfileConfig vpnConfig;

    /**
     * Worker thread that waits for a chained profile to leave states 2 and 3 and then starts it.
     * One instance handles one profile. Its own interrupt is the only way to cancel it early.
     */
    private class ChainingStateMachine extends Thread {
        private long connectingStateSleepTime = 5000L;
        private long idleStateSleepTime = 5000L;
        private long threadStartTime = -1;
        private String profileName = null;
        private int requiredState = -1;

        public ChainingStateMachine(String profileName, int requiredState) {
            this.profileName = profileName;
            this.requiredState = requiredState;
        }

        /**
         * Cancels a pending or sleeping attempt. It has no effect once startVpnProfile has been
         * called.
         */
        public void exit() {
            interrupt();
        }

        private void startChainedConnection(String profileName, long delayTime) {
            if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: startChainedConnection is being called for profile " + profileName);
            try {
                // Interrupting the thread through exit() makes this sleep throw. The catch below
                // ends the attempt without starting the profile.
                sleep(delayTime);
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: The thread running time after delay is  " + SystemClock.elapsedRealtime());

                // The binder is fetched again after the delay because the service bound to the
                // profile may have changed while sleeping. If none is bound, nothing happens.
                IKnoxVpnService vendorInSlot = getBinderInterfaceForProfile(profileName);
                if (vendorInSlot != null) {
                    if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: state of the profile after delay is " + vendorInSlot.getState(profileName));
                    switch (vendorInSlot.getState(profileName)) {
                        // State -1 falls through into the start branch on purpose, so a profile
                        // with no active session is started like an idle one.
                        case -1:
                            /**
                             * Other vpn clients may be installed and they might
                             * not be having an active vpn session
                             **/
                        case 1:
                        case 5: {
                            VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
                            if (profileInfo != null) {
                                // The flag is keyed by the profile's persona id and must be set
                                // before startVpnProfile, so that the start path skips its connect
                                // check for this chained request.
                                mIgnoreConnectCheckForChaining.put(profileInfo.getPersonaId(), true);
                                int result = startVpnProfile(profileName);
                                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: the profile is going to be started after the delay and the result is " + result);
                            }
                            break;
                        }
                        case 2:
                        case 3: {
                            long currentTimeStamp = SystemClock.elapsedRealtime();
                            if (DBG) Log.d("KnoxVpnEngineService",
                                    "ChainingStateMachine: currentTime after the thread has started is  " + currentTimeStamp);
                            // Retries continue only while no more than 90000 ms have passed since
                            // run() began. With 5000 ms waits that allows about 18 re-checks
                            // before the thread gives up without starting the profile.
                            if ((currentTimeStamp - threadStartTime) <= 90000L) {
                                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: the profile is going to be delayed again " + profileName);
                                // Each retry recurses, so stack depth grows by one per 5000 ms
                                // wait. The 90000 ms limit keeps it small.
                                startChainedConnection(profileName, connectingStateSleepTime);
                            } else {
                                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: time out has happened and going to exit " + profileName);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                if (DBG) Log.e("KnoxVpnEngineService", "Exception at startChainedConnection API " + Log.getStackTraceString(e));
            }
        }

        @Override
        public void run() {
            try {
                // startChainedConnection measures its 90000 ms timeout from this value, so it must
                // be set before any retry runs.
                threadStartTime = SystemClock.elapsedRealtime();
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: thread start time is " + threadStartTime);
                IKnoxVpnService vendorInSlot = getBinderInterfaceForProfile(profileName);
                if (vendorInSlot == null) {
                    // No vpn service is bound for the profile
                    if (DBG) Log.d("KnoxVpnEngineService", "Error occured while ChainingStateMachine: The error code is 110");
                    // A profile with no bound service is never retried.
                    return;
                }

                int currentState = vendorInSlot.getState(profileName);
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: currentState of the profile is " + currentState);
                // Every handled state waits at least one delay before the first start attempt.
                // States not listed here end the thread at once.
                switch (currentState) {
                    case -1: {
                        startChainedConnection(profileName, idleStateSleepTime);
                        break;
                    }
                    case 1:
                    case 5: {
                        /**
                         * We are delaying the request to connect VPN before
                         * the chained profile is started.
                         **/
                        startChainedConnection(profileName, idleStateSleepTime);
                        break;
                    }
                    case 2:
                    case 3: {
                        startChainedConnection(profileName, connectingStateSleepTime);
                        break;
                    }
                    default:
                        break;
                }
                if (DBG) Log.d("KnoxVpnEngineService", "ChainingStateMachine: thread stop time is " +  SystemClock.elapsedRealtime());
            } catch (Exception e) {
                if (DBG) Log.e("KnoxVpnEngineService", "Exception at ChainingStateMachine API " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Runs every event on the given looper's thread, so handlers here never run concurrently with
     * each other. Most cases expect message.obj to be a Bundle and read it without a null check.
     */
    class KnoxVpnHandler extends Handler {

        private static final int ACTION_VPN_INTERFACE_STATUS = 1;
        private static final int ACTION_PACKAGE_ADDED = 2;
        private static final int ACTION_PACKAGE_REMOVED = 3;
        private static final int CONNECTIVITY_ACTION = 4;
        private static final int ACTION_USER_REMOVED = 6;
        private static final int ACTION_USER_STARTED = 9;
        private static final int ACTION_MIGRATE_KNOX10_KNOX20 = 10;
        private static final int ACTION_CONTAINER_ADMIN_CHANGED = 12;
        private static final int ACTION_USER_SWITCHED = 13;
        private static final int ACTION_LOCKED_BOOT_COMPLETED = 14;
        private static final int ACTION_BOOT_COMPLETED = 15;
        private static final int ACTION_REMOVE_CREDENTIALS_KEYSTORE = 16;
        private static final int ACTION_SEND_PROXY_BROADCAST = 18;
        private static final int ADMIN_REMOVAL_ACTION = 19;
        private static final int ACTION_AIRPLANE_MODE_TURNED_ON = 20;
        private static final int ACTION_USER_PRESENT = 21;
        private static final int ACTION_ULTRA_POWER_SAVING_MODE = 22;

        private static final int ACTION_START_VPN_CONNECTION_CLIENT = 23;
        private static final int ACTION_STOP_VPN_CONNECTION_CLIENT = 24;
        private static final int ACTION_UPDATE_IPTABLE_RULES_WIFI = 25;
        private static final int ACTION_UPDATE_IPTABLE_RULES_MOBILE = 26;
        private static final int ACTION_UPDATE_IPTABLE_RULES_ETHERNET = 27;
        private static final int ACTION_UCM_REFRESH_DONE = 28;
        private static final int ACTION_HANDLE_CAPTIVE_PORTAL = 29;
        private static final int ACTION_HANDLE_KNOX_VPN_CONNECTED = 30;
        private static final int ACTION_HANDLE_KNOX_VPN_DISCONNECTED = 31;
        private static final int MSG_SHOW_TOAST = 32;

        public KnoxVpnHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Log.i("KnoxVpnEngineService", "vpn handle : Message received");
            // The cast accepts a null obj. Cases that read args then fail, while the airplane,
            // unlock and UCM cases never touch it.
            Bundle args = (Bundle) message.obj;
            switch (message.what) {
                case ACTION_VPN_INTERFACE_STATUS:
                    handleVpnInterfaceState(args);
                    break;
                case ACTION_PACKAGE_ADDED:
                    handleActionPackageAdded(args);
                    break;
                case ACTION_PACKAGE_REMOVED:
                    handleActionPackageRemoved(args);
                    break;
                case CONNECTIVITY_ACTION:
                    handleConnectivityAction(args);
                    break;
                case ACTION_USER_REMOVED:
                    handleActionUserRemoved(args);
                    break;
                case ACTION_CONTAINER_ADMIN_CHANGED:
                    handleActionAdminChanged(args);
                    break;
                case ACTION_LOCKED_BOOT_COMPLETED: {
                    // A missing extra gives UserHandle.USER_NULL, which is passed on unchanged.
                    int userId = args.getInt(Intent.EXTRA_USER_HANDLE, UserHandle.USER_NULL);
                    // The returned instance is discarded; only the call itself matters before the
                    // static check.
                    SemEmergencyManager.getInstance(mContext);
                    if (!SemEmergencyManager.isEmergencyMode(mContext)) {
                        // Lock-boot handling runs before vendor initialization for the same user.
                        // Both are skipped entirely in emergency mode.
                        handleActionLockBootCompleted(userId);
                        initializeVpnVendorForUserAfterLockBootComplete(userId);
                    }
                    break;
                }
                case ACTION_BOOT_COMPLETED: {
                    int userId = args.getInt(Intent.EXTRA_USER_HANDLE, UserHandle.USER_NULL);
                    SemEmergencyManager.getInstance(mContext);
                    if (!SemEmergencyManager.isEmergencyMode(mContext)) {
                        initializeVpnVendorForUserAfterBootComplete(userId);
                    }
                    break;
                }
                case ACTION_REMOVE_CREDENTIALS_KEYSTORE: {
                    String profileName = args.getString("profileName");
                    mKnoxVpnHelper.removeProfileCredentials(profileName);
                    break;
                }
                case ACTION_SEND_PROXY_BROADCAST: {
                    // A missing "uid" key yields 0 because Bundle.getInt defaults to 0.
                    int userId = args.getInt("uid");
                    sendProxyBroadcast(userId);
                    break;
                }
                case ADMIN_REMOVAL_ACTION: {
                    int userId = args.getInt("uid");
                    stopVpnConnectionAfterAdminRemoval(userId);
                    break;
                }
                case ACTION_AIRPLANE_MODE_TURNED_ON:
                    stopVpnConnectionForAirplaneMode();
                    break;
                case ACTION_USER_PRESENT:
                    handleUserScreenUnlock();
                    break;
                case ACTION_ULTRA_POWER_SAVING_MODE:
                    /**
                     * ULTRA POWER SAVING
                     * A reason of 5 means the ultra power saving mode
                     * has been disabled.
                     **/
                    int reason = args.getInt("reason", 0);

                    /**
                     * Re-establish the VPN connections to all KNOX Vpn clients.
                     */
                    if (reason == 5) {
                        Log.d("KnoxVpnEngineService", "ultra power saving mode has been disabled");
                        startVpnConnectionForAllClients();
                    }
                    break;
                case ACTION_START_VPN_CONNECTION_CLIENT: {
                    int userId = args.getInt("uid");
                    startVpnConnectionForClient(userId);
                    break;
                }
                case ACTION_STOP_VPN_CONNECTION_CLIENT: {
                    int userId = args.getInt("uid");
                    stopVpnConnectionForClient(userId);
                    break;
                }
                case ACTION_UPDATE_IPTABLE_RULES_WIFI:
                    handleActionWifiChanged(args);
                    break;
                case ACTION_UPDATE_IPTABLE_RULES_MOBILE:
                    handleActionMobileChanged(args);
                    break;
                case ACTION_UPDATE_IPTABLE_RULES_ETHERNET:
                    handleActionEthernetChanged(args);
                    break;
                case ACTION_UCM_REFRESH_DONE:
                     /**
                      * Re-establish the VPN connections to all KNOX Vpn clients.
                      */
                    startVpnConnectionForAllClients();
                    break;
                case ACTION_HANDLE_CAPTIVE_PORTAL:
                    handleCaptivePortal(args);
                    break;
                case ACTION_HANDLE_KNOX_VPN_CONNECTED:
                    addRulesAfterVpnEstablished(args);
                    break;
                case ACTION_HANDLE_KNOX_VPN_DISCONNECTED:
                    removeRulesAfterVpnDisconnected(args);
                    break;
                case MSG_SHOW_TOAST:
                    // This case reads the message's data Bundle, not obj, so senders must use
                    // setData.
                    Bundle b = message.getData();
                    String toastMessage = b.getString("message");
                    Log.d("KnoxVpnEngineService", "case MSG_SHOW_TOAST: - START");
                    // A null message or context shows nothing, and the case still logs its END
                    // line.
                    if (toastMessage != null && mContext != null) {
                        // The toast is built on a themed wrapper of the service context rather
                        // than on mContext directly.
                        Context context = new ContextThemeWrapper(mContext, 16974123);
                        Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    Log.d("KnoxVpnEngineService", "case MSG_SHOW_TOAST: - END");
                    break;
                default:
                    break;
            }
        }
    }

}
