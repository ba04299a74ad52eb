package com.android.server.enterprise.vpn.knoxvpn;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Debug;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private ChainingStateMachine mChainingStateMachine = null;
    private Context mContext;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnProcessManager mProcessManager;
    private HashMap<String, VpnServiceConnection> mVpnConnectionList;
    private VpnReceiver receiver = null;
    private VpnProfileConfig vpnConfig = null;

    private void setupIntentFilter() {
        Log.d("KnoxVpnEngineService", "setup intent filter is called");
        // Registration happens at most once per receiver; a repeated call does nothing.
        if (this.receiver != null) {
            Log.d("KnoxVpnEngineService", "VpnReceiver already registered");
            return;
        }
        Log.d("KnoxVpnEngineService", "Registering VpnReceiver is successful");
        this.receiver = new VpnReceiver();
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction("android.intent.action.PACKAGE_ADDED");
        pkgFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        pkgFilter.addCategory("android.intent.category.DEFAULT");
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        pkgFilter.addDataScheme("package");
        // All filters share one receiver, registered for every user. The package filter is kept
        // apart so its data scheme does not block the dataless connection actions.
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, pkgFilter, null, null);
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.intent.action.BOOT_COMPLETED");
        connectionFilter.addAction("android.intent.action.LOCKED_BOOT_COMPLETED");
        connectionFilter.addAction("android.intent.action.USER_STARTED");
        connectionFilter.addAction("android.intent.action.USER_SWITCHED");
        connectionFilter.addAction("android.intent.action.USER_REMOVED");
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectionFilter.addAction("android.intent.action.AIRPLANE_MODE");
        connectionFilter.addAction("android.intent.action.USER_PRESENT");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, connectionFilter, null, null);
        IntentFilter containerFilter = new IntentFilter();
        containerFilter.addAction("enterprise.container.uninstalled");
        // A permission on a registration applies to every action in its filter, so each protected
        // action gets its own filter and only senders holding that permission reach the receiver.
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, containerFilter, "android.permission.sec.MDM_ENTERPRISE_CONTAINER", null);
        IntentFilter internalFilter = new IntentFilter();
        internalFilter.addAction("com.samsung.android.knox.intent.action.INTERFACE_STATUS_INTERNAL");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, internalFilter, "com.samsung.android.knox.permission.KNOX_VPN_INTERNAL", null);
        IntentFilter BCMFilter = new IntentFilter();
        BCMFilter.addAction("enterprise.container.admin.changed");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, BCMFilter, "android.permission.sec.MDM_ENTERPRISE_CONTAINER", null);
        IntentFilter keepOnFilter = new IntentFilter();
        keepOnFilter.addAction("com.samsung.android.knox.intent.action.VPN_PROXY_BROADCAST_INTERNAL");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, keepOnFilter, "com.samsung.android.knox.permission.KNOX_VPN_INTERNAL", null);
        IntentFilter emergencyFilter = new IntentFilter();
        emergencyFilter.addAction("com.samsung.intent.action.EMERGENCY_STATE_CHANGED");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, emergencyFilter, null, null);
        IntentFilter triggerFilter = new IntentFilter();
        triggerFilter.addAction("com.samsung.android.knox.intent.action.UCM_REFRESH_DONE");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, triggerFilter, null, null);
        IntentFilter championFilter = new IntentFilter();
        championFilter.addAction("android.net.wifi.STATE_CHANGE");
        championFilter.addAction("com.samsung.android.knox.intent.action.NETWORK_VALIDATED_INTERNAL");
        this.mContext.registerReceiverAsUser(this.receiver, UserHandle.ALL, championFilter, null, null);
    }

    /**
     * Only one chaining state machine is kept: any previous one is exited before the new one
     * replaces it.
     */
    private void startChainedProfile(String pkgName) {
        try {
            if (this.mChainingStateMachine != null) {
                this.mChainingStateMachine.exit();
                this.mChainingStateMachine = null;
            }
            ChainingStateMachine chainingStateMachine = new ChainingStateMachine(pkgName, 4);
            this.mChainingStateMachine = chainingStateMachine;
            this.mChainingStateMachine.start();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception at startChainedProfile API ");
            sb.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb.toString());
        }
    }

    /**
     * Called once the power saving mode ends: profiles whose client binder is gone are rebound,
     * and the rest are restarted if they sit in state 1, 5 or -1.
     */
    private void startVpnConnectionForAllClients() {
        synchronized (this) {
            Set<String> pkgList = new HashSet<>();
            try {
                for (VpnProfileInfo loopItem : this.vpnConfig.getProfileEntries()) {
                    String pkgName = loopItem.getProfileName();
                    if (getBinderInterfaceForProfile(pkgName) == null) {
                        // A vendor already in mVpnConnectionList is not bound again.
                        if (this.mVpnConnectionList.containsKey(loopItem.getVendorPkgName())) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("startVpnConnectionForAllClients: skip binding for ");
                            sb.append(loopItem.getVendorPkgName());
                            Log.d("KnoxVpnEngineService", sb.toString());
                        } else {
                            // Collected in a set so a vendor that owns several profiles is bound
                            // only once.
                            pkgList.add(loopItem.getVendorPkgName());
                        }
                    } else {
                        int state = getVPNTransitionState(pkgName);
                        // Profiles with route type 0 are never restarted here.
                        if (loopItem.getRouteType() != 0 && (state == 1 || state == 5 || state == -1)) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("starting the vpn connection for the profile after UPSM is switched off ");
                            sb2.append(pkgName);
                            sb2.append("state:");
                            sb2.append(state);
                            Log.d("KnoxVpnEngineService", sb2.toString());
                            startVpnProfile(pkgName);
                        }
                    }
                }
                // Binding runs after the scan, so an exception during the scan means no vendor is
                // rebound.
                for (String pkgName2 : pkgList) {
                    Log.d("KnoxVpnEngineService", "The client binder object was set to null due to app getting killed when UPSM was switched on and trying to bind again");
                    bindKnoxVpnInterface(pkgName2, this.mKnoxVpnHelper.getAdminIdFromPackageName(pkgName2));
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Exception occured while trying to start the vpn connection after UPSM is switched off");
                sb3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb3.toString());
            }
        }
    }

    /**
     * Runs right after a bind, so it uses the new client directly instead of looking up a binder
     * per profile. The vendor match ignores case, and only activated profiles with a non-zero
     * route type are considered.
     */
    private void startVpnConnectionForBindedClient(String pkgName, IKnoxVpnService client) {
        try {
            for (VpnProfileInfo loopItem : this.vpnConfig.getProfileEntries()) {
                if (loopItem.getVendorPkgName().equalsIgnoreCase(pkgName)) {
                    if (loopItem.getRouteType() != 0) {
                        if (loopItem.getActivateState() != 0) {
                            String pkgString = loopItem.getProfileName();
                            int state = client.getState(pkgString);
                            StringBuilder sb = new StringBuilder();
                            sb.append("Start the vpn connection after binding successfully for the profile ");
                            sb.append(pkgString);
                            sb.append(" with the vpn client ");
                            sb.append(loopItem.getVendorPkgName());
                            sb.append(" whose current state is ");
                            sb.append(state);
                            Log.d("KnoxVpnEngineService", sb.toString());
                            // Same start states as in startVpnProfile; other states are left
                            // alone.
                            if (state == 1 || state == 5 || state == -1) {
                                startVpnProfile(pkgString);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception occured while doing runAllVpnService ");
            sb2.append(Log.getStackTraceString(e));
            Log.d("KnoxVpnEngineService", sb2.toString());
        }
    }

    /**
     * Same as startVpnConnectionForAllClients but limited to profiles whose vendor has this uid;
     * with no match it does nothing.
     */
    private void startVpnConnectionForClient(int uid) {
        synchronized (this) {
            Set<String> pkgList = new HashSet<>();
            try {
                for (VpnProfileInfo loopItem : this.vpnConfig.getProfileEntries()) {
                    if (loopItem.getVendorUid() == uid) {
                        String pkgName = loopItem.getProfileName();
                        if (getBinderInterfaceForProfile(pkgName) == null) {
                            if (this.mVpnConnectionList.containsKey(loopItem.getVendorPkgName())) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("startVpnConnectionForClient: skip binding for ");
                                sb.append(loopItem.getVendorPkgName());
                                Log.d("KnoxVpnEngineService", sb.toString());
                            } else {
                                pkgList.add(loopItem.getVendorPkgName());
                            }
                        } else {
                            int state = getVPNTransitionState(pkgName);
                            if (loopItem.getRouteType() != 0 && (state == 1 || state == 5 || state == -1)) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("starting the vpn connection for the profile after system restriction is removed ");
                                sb2.append(pkgName);
                                sb2.append("state:");
                                sb2.append(state);
                                sb2.append("vpnClient:");
                                sb2.append(uid);
                                Log.d("KnoxVpnEngineService", sb2.toString());
                                startVpnProfile(pkgName);
                            }
                        }
                    }
                }
                for (String pkgName3 : pkgList) {
                    Log.d("KnoxVpnEngineService", "The client binder object was set to null due to app getting killed during idle or power mode and trying to bind again");
                    bindKnoxVpnInterface(pkgName3, this.mKnoxVpnHelper.getAdminIdFromPackageName(pkgName3));
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Exception occured while trying to start the vpn connection after the system restriction is removed");
                sb3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb3.toString());
            }
        }
    }

    /**
     * Returns 0 on success or a status code. Callers restart profiles through this under the same
     * lock, which Java allows because the monitor is re-entrant.
     */
    private int startVpnProfile(String pkgName) {
        synchronized (this) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("startVpnProfile : profileName value is ");
                sb.append(pkgName);
                Log.d("KnoxVpnEngineService", sb.toString());
            }
            int result = -1;
            // The checks below run in a fixed order and the first failure decides the code:
            // missing profile 108, not activated 301, no network 304, chaining not ready 502, no
            // packages 302, no binder -1.
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(pkgName);
            if (profileInfo != null) {
                try {
                    if (profileInfo.getActivateState() == 0) {
                        int myPid = android.os.Process.myPid();
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Error trying to start vpn profile ");
                        sb2.append(pkgName);
                        sb2.append(". Profile is not activated");
                        AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", sb2.toString(), profileInfo.getPersonaId());
                        return 301;
                    } else if (!isNetworkConnected()) {
                        int myPid2 = android.os.Process.myPid();
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("Error trying to start vpn profile ");
                        sb3.append(pkgName);
                        sb3.append(". Network is not available");
                        AuditLog.logAsUser(3, 5, false, myPid2, "KnoxVpnEngineService", sb3.toString(), profileInfo.getPersonaId());
                        return 304;
                    } else if (mKnoxVpnHelper.checkIfProfileHasChainingFeature(pkgName) == 1 && checkChainingStatus(pkgName) == 0) {
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error trying to start vpn profile. Chaining is not ready", profileInfo.getPersonaId());
                        return 502;
                    } else if (profileInfo.getPackageCount() <= 0) {
                        int myPid3 = android.os.Process.myPid();
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("Vpn connection not established. No package added to profile ");
                        sb4.append(pkgName);
                        AuditLog.logAsUser(3, 5, false, myPid3, "KnoxVpnEngineService", sb4.toString(), profileInfo.getPersonaId());
                        return 302;
                    } else if (getVPNTransitionState(pkgName) == 4) {
                        return 0;
                    } else {
                        IKnoxVpnService service = getBinderInterfaceForProfile(pkgName);
                        if (service == null) {
                            return -1;
                        }
                        boolean isNotAllowedVpnState = false;
                        int connectionType = getVPNTransitionState(pkgName);
                        int activateState = profileInfo.getActivateState();
                        int vpnConnectionType = profileInfo.getVpnConnectionType();
                        // activateState 0 has already returned 301 above, so in practice only the
                        // transition state decides this; 1, 5 and -1 are the only states a start
                        // is attempted from.
                        if (!(connectionType == 1 || connectionType == 5 || connectionType == -1) || activateState == 0) {
                            isNotAllowedVpnState = true;
                        }
                        boolean isAlwaysOnProfile = false;
                        boolean isOnDemandProfileConfigured = vpnConnectionType == 0;
                        boolean isOnDemandProfileWithProcess = false;
                        if (vpnConnectionType == 1) {
                            isOnDemandProfileWithProcess = mProcessManager.processRunCheck(profileInfo);
                        }
                        // Despite its name, this is true only for connection type 1 when
                        // processRunCheck reports true, and it is what lets a type 1 profile
                        // start.
                        boolean isOnDemandProfileWithNoProcess = vpnConnectionType == 1 && isOnDemandProfileWithProcess;
                        // A type 1 profile whose process check fails is not started and ends with
                        // 303.
                        if (vpnConnectionType == 1 && !isOnDemandProfileWithProcess) {
                            isAlwaysOnProfile = true;
                        }
                        if (!isNotAllowedVpnState) {
                            if (DBG) {
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("startVpnProfile : keepOn =  ");
                                sb5.append(isOnDemandProfileConfigured);
                                sb5.append(" / startOnDemand = ");
                                sb5.append(isOnDemandProfileWithNoProcess);
                                Log.d("KnoxVpnEngineService", sb5.toString());
                            }
                            // Type 0 profiles always start here. Type 1 starts only with its
                            // process check passing, and any other type falls through to -1.
                            if (isOnDemandProfileConfigured || isOnDemandProfileWithNoProcess) {
                                result = service.startConnection(pkgName);
                                StringBuilder sb6 = new StringBuilder();
                                sb6.append("startVpnProfile: start result : ");
                                sb6.append(result);
                                Log.d("KnoxVpnEngineService", sb6.toString());
                                if (result == 0) {
                                    int myPid4 = android.os.Process.myPid();
                                    StringBuilder sb7 = new StringBuilder();
                                    sb7.append("Connection established for vpn profile ");
                                    sb7.append(pkgName);
                                    AuditLog.logAsUser(5, 5, true, myPid4, "KnoxVpnEngineService", sb7.toString(), profileInfo.getPersonaId());
                                    return result;
                                } else {
                                    int myPid5 = android.os.Process.myPid();
                                    StringBuilder sb8 = new StringBuilder();
                                    sb8.append("Error trying to start vpn connection for profile ");
                                    sb8.append(pkgName);
                                    AuditLog.logAsUser(3, 5, false, myPid5, "KnoxVpnEngineService", sb8.toString(), profileInfo.getPersonaId());
                                    // Every non-zero code from the client becomes 102, so the
                                    // client's own code reaches only the debug log.
                                    return 102;
                                }
                            } else if (isAlwaysOnProfile) {
                                return 303;
                            }
                            return -1;
                        } else {
                            StringBuilder sb10 = new StringBuilder();
                            sb10.append("not allowd state for starting a vpn : profileName = ");
                            sb10.append(pkgName);
                            sb10.append(": state = ");
                            sb10.append(connectionType);
                            Log.d("KnoxVpnEngineService", sb10.toString());
                            return 305;
                        }
                    }
                } catch (Exception e2) {
                    int myPid6 = android.os.Process.myPid();
                    StringBuilder sb11 = new StringBuilder();
                    sb11.append("Exception trying to start vpn profile ");
                    sb11.append(pkgName);
                    AuditLog.logAsUser(3, 5, false, myPid6, "KnoxVpnEngineService", sb11.toString(), profileInfo.getPersonaId());
                    StringBuilder sb12 = new StringBuilder();
                    sb12.append("startVpnProfile : Exception : ");
                    sb12.append(Log.getStackTraceString(e2));
                    Log.e("KnoxVpnEngineService", sb12.toString());
                    // result is still -1 unless startConnection had already returned before the
                    // exception, e.g. an audit log failing after a result of 0 gives 0.
                    return result;
                }
            } else {
                return 108;
            }
        }
    }

    /**
     * Acts only when pkgName equals this vendor package ignoring case. The active profiles are
     * looked up by profileName, not pkgName.
     */
    private void stopStrongwanProxyConnection(String pkgName, String profileName, int uid) {
        try {
            if (pkgName.equalsIgnoreCase("com.samsung.sVpn")) {
                // A null or empty active profile list skips the call; only a vendor with at least
                // one active profile gets prepareVpn.
                if (!(getActiveProfilesForVendor(profileName) == null || getActiveProfilesForVendor(profileName).size() == 0)) {
                    getConnectivityManagerService().prepareVpn("[Legacy VPN]", "[Legacy VPN]", uid);
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception occured at stopStrongwanProxyConnection API ");
            sb.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb.toString());
        }
    }
}
