package com.android.server.enterprise.vpn.knoxvpn;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.List;

/*
  This class KnoxVpnEngineService is the VPN Manager service for KNOX.
*/
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {

    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private VpnProfileConfig vpnConfig;
    private Context mContext;
    private KnoxAnalyticsData mData;
    private KnoxVpnHandler mHandler;
    private KnoxVpnFirewallHelper mFirewallHelper;

    /**
     * Stack traces and state details are logged only when this is true.
     */
    private static final boolean DBG = Debug.semIsProductDev();
    private KnoxVpnProcessManager mProcessManager;

    /**
     * Sets the mode of operation for the profile
     *
     * @param mode - mode of operation
     */
    @Override
    public EnterpriseResponseData<Integer> setVpnModeOfOperation(KnoxVpnContext kvcontext, String profileName, int mode) {
        synchronized (this) {
            ContextInfo mContextInfo = checkCallingUidPermission(kvcontext);
            // For non-legacy personas, the caller-supplied adminId is replaced by the calling uid
            // before validation uses it.
            if (!checkIfLegacyUser(kvcontext.personaId)) {
                kvcontext.adminId = mContextInfo.mCallerUid;
            }

            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
            // These defaults mean any early return or caught exception reports failure. Only a
            // completed vendor call replaces them.
            response.setData(-1);
            response.setStatus(1, -1);

            try {
                int errorCode = mKnoxVpnApiValidation.setVpnModeOfOperationValidation(kvcontext, profileName, mode);

                // 100 means the validation passed
                if (errorCode != 100) {
                    response.setData(errorCode);
                    StringBuilder sb = new StringBuilder();
                    sb.append("setting the mode of operation for the profile has failed:");
                    sb.append("The error code is ");
                    sb.append(errorCode);
                    Log.d("KnoxVpnEngineService", sb.toString());
                    return response;
                }
                IKnoxVpnService service = getBinderInterfaceForProfile(profileName);
                if (service == null) {
                    // 110 is placed in the data when no vendor binder exists for the profile. The
                    // status stays at the failure default.
                    response.setData(110);
                    Log.d("KnoxVpnEngineService", "setting the mode of operation for the profile has failed: The error code is 110");
                    return response;
                }
                int setMode = service.setVpnModeOfOperation(profileName, mode);
                StringBuilder sb = new StringBuilder();
                sb.append("setVpnModeOfOperation : profileName = ");
                sb.append(profileName);
                sb.append(" :setMode = ");
                sb.append(setMode);
                Log.d("KnoxVpnEngineService", sb.toString());

                response.setData(setMode);
                response.setStatus(0, 0);
            } catch (Exception e) {
                // The stack trace is logged only on dev builds. The response keeps its failure
                // defaults either way.
                if (DBG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("setting vpn mode : Failure at ");
                    sb.append(Log.getStackTraceString(e));
                    Log.e("KnoxVpnEngineService", sb.toString());
                }
            }
            // A separate try block, so an analytics failure can't change the response already
            // built.
            try {
                // Analytics are sent only when the vendor returned 0. The defaults (-1) and the
                // validation or 110 codes never reach this.
                if (response.getData() == 0) {
                    mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:" + "setVpnModeOfOperation");
                    setCommonProperties(mData, kvcontext, profileName, -1);
                    mData.setProperty("vpnMd", mode);
                    KnoxAnalytics.log(mData);
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception = ");
                sb.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb.toString());
            }
            return response;
        }
    }

    /**
     * Shows the EULA toast for ONS VPN
     */

    @Override
    public void showToastVpnEULA() {
        Log.d("KnoxVpnEngineService", "Show EULA Toast for ONS- START");
        // The text is taken from a framework resource id and sent to mHandler.
        String toastToShowForEULA = mContext.getString(17040534);
        Message msg = new Message();
        Bundle msgBundle = new Bundle();
        // The handler for what 32 reads the toast text from the "message" key.
        msgBundle.putString("message", toastToShowForEULA);
        msg.setData(msgBundle);
        msg.what = 32;
        mHandler.sendMessage(msg);
        Log.d("KnoxVpnEngineService", "Show EULA Toast for ONS - END");
    }

    @Override
    public EnterpriseResponseData<Integer> startConnection(KnoxVpnContext kvcontext, String profileName) {
        // Start, stop and mode changes all lock this instance, so they never interleave for any
        // profile.
        synchronized (this) {
            ContextInfo mContextInfo = checkCallingUidPermission(kvcontext);
            if (!checkIfLegacyUser(kvcontext.personaId)) {
                kvcontext.adminId = mContextInfo.mCallerUid;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("knox vpn profile is going to be started for the profile ");
            sb.append(profileName);
            Log.d("KnoxVpnEngineService", sb.toString());

            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();

            response.setData(-1);
            response.setStatus(1, -1);

            // The profile is looked up before admin and vendor validation. An unknown profile
            // returns the default failure response with no audit log.
            VpnProfileInfo mProfileInfo = vpnConfig.getProfileEntry(profileName);

            if (mProfileInfo == null) {
                return response;
            }
            try {
                // The response is passed in and may be filled by the check. Any non-zero result is
                // then reported as status reason 8.
                int errorCode = validateAdminAndVendorForProfile(kvcontext, profileName, response);
                if (errorCode != 0) {
                    response.setStatus(1, 8);
                    int currentPIDKVM = android.os.Process.myPid();
                    StringBuilder kvmSB = new StringBuilder();
                    kvmSB.append("Error while validating admin and vendor for profile ");
                    kvmSB.append(profileName);
                    AuditLog.logAsUser(3, 5,
                            false, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
                    return response;
                }
                IKnoxVpnService service = getBinderInterfaceForProfile(profileName);
                if (service == null) {
                    Log.e("KnoxVpnEngineService", "starting vpn connection : Melletra Service is not started");
                    return null;
                }

                // The profile's activate state and connection type are read from the stored entry,
                // not from the vendor service.
                int loadState = getVPNTransitionState(profileName);
                int initiateEnable = mProfileInfo.getActivateState();
                int connectionType = mProfileInfo.getVpnConnectionType();

                boolean mIsNotAllowed = false;
                boolean mIsAlwaysOnEnabled = (connectionType == 0) ? true : false;
                // On-demand only counts for connection type 1, and only when processRunCheck
                // accepts the profile. Other types leave it false.
                boolean mIsOndemandEnabled = (connectionType == 1)
                        ? mProcessManager.processRunCheck(mProfileInfo)
                        : false;
                // A connection may only be started from states 1, 5 and -1 of an activated profile
                if (!((loadState == 1) || (loadState == 5)
                        || (loadState == -1)) || (initiateEnable == 0)) {
                    mIsNotAllowed = true;
                }
                if (mIsNotAllowed) {
                    StringBuilder sbx = new StringBuilder();
                    sbx.append("not allowd state for starting a vpn : profileName = ");
                    sbx.append(profileName);
                    sbx.append(": state = ");
                    sbx.append(loadState);
                    Log.d("KnoxVpnEngineService", sbx.toString());
                    int currentPIDKVM = android.os.Process.myPid();
                    StringBuilder kvmSB = new StringBuilder();
                    kvmSB.append("Not allowed to start connection for profile ");
                    kvmSB.append(profileName);
                    kvmSB.append(". Check vpn and profile status");
                    AuditLog.logAsUser(3, 5,
                            false, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
                    response.setStatus(1, 12);
                    return response;
                }
                if (DBG) {
                    StringBuilder sbx = new StringBuilder();
                    sbx.append("keepOn =  ");
                    sbx.append(mIsAlwaysOnEnabled);
                    sbx.append(" / onDemand = ");
                    sbx.append(mIsOndemandEnabled);
                    Log.d("KnoxVpnEngineService", sbx.toString());
                }
                // If neither always-on nor on-demand applies, no start is attempted. The response
                // keeps its -1 defaults, but execution still reaches the success audit entry
                // below.
                if ((mIsAlwaysOnEnabled) || (mIsOndemandEnabled)) {
                    int status = service.startConnection(profileName);
                    response.setData(status);
                    // The overall status is success whenever the vendor call returns. The vendor's
                    // own result, zero or not, is passed back in the data.
                    response.setStatus(0, 0);
                    if (status != 0) {
                        // Add Audit Log on error trying to start vpn connection
                        int currentPID = android.os.Process.myPid();
                        StringBuilder sbAuditLog = new StringBuilder();
                        sbAuditLog.append("Error trying to start vpn connection for profile ");
                        sbAuditLog.append(profileName);
                        AuditLog.logAsUser(3, 5,
                                false, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvcontext.personaId);
                    } else {
                        // Add Audit Log on success start vpn connection
                        int currentPID = android.os.Process.myPid();
                        StringBuilder sbAuditLog = new StringBuilder();
                        sbAuditLog.append("Connection established for vpn profile ");
                        sbAuditLog.append(profileName);
                        AuditLog.logAsUser(5, 5,
                                true, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvcontext.personaId);
                    }
                }
            } catch (Exception e) {
                StringBuilder sbx = new StringBuilder();
                sbx.append("starting vpn connection : Failure at ");
                sbx.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sbx.toString());
                // Add Audit Log on error starting connection for profile
                int currentPIDKVM = android.os.Process.myPid();
                StringBuilder kvmSB = new StringBuilder();
                kvmSB.append("Exception starting connection for profile ");
                kvmSB.append(profileName);
                AuditLog.logAsUser(3, 5,
                        false, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
                return null;
            }
            // Add Audit Log on vpn connection established for profile

            int currentPIDKVM = android.os.Process.myPid();
            StringBuilder kvmSB = new StringBuilder();
            kvmSB.append("Vpn connection established for profile ");
            kvmSB.append(profileName);
            AuditLog.logAsUser(5, 5,
                    true, currentPIDKVM, "KnoxVpnEngineService", kvmSB.toString(), kvcontext.personaId);
            return response;

        }
    }

    /**
     * Applies firewall, DNS and proxy handling for a list of uids, according to the profile's
     * transition state. It returns 0 on success, 108 for an unknown profile, 502 when chaining is
     * set but checkChainingStatus is 0, 301 when the profile isn't activated, and -1 for a bad
     * state, a missing interface or an exception.
     */
    protected int startVpnForPerApplication(String profileName, List<Integer> mUidList, boolean fireCallBack) {
        int mReturn = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("startVpnForPerApplication: profileName value is ");
        sb.append(profileName);

        Log.d("KnoxVpnEngineService", sb.toString());
        try {
            VpnProfileInfo mProfileInfo = vpnConfig.getProfileEntry(profileName);
            if (mProfileInfo == null) {
                return 108;
            }

            // Chaining is checked before the activate state. A profile that fails both returns
            // 502, not 301.
            int chainingFeature = mKnoxVpnHelper.checkIfProfileHasChainingFeature(profileName);
            if (chainingFeature == 1 && checkChainingStatus(profileName) == 0) {
                return 502;
            }

            int initiateEnable = mProfileInfo.getActivateState();
            if (initiateEnable == 0) {
                return 301;
            }
            int loadState = getVPNTransitionState(profileName);
            switch (loadState) {
                // State 4 is the only branch that has an interface name. Here rules are bound to
                // it, and DNS and proxy are set per uid.
                case 4:
                    String mInterfaceValue = mProfileInfo.getInterfaceName();
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: for connected state profileName value is ");
                        sbx.append(profileName);
                        sbx.append("interfaceValue value is ");
                        sbx.append(mInterfaceValue);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    if (mInterfaceValue != null) {
                        mFirewallHelper.addMiscRules(mUidList, mProfileInfo.getInterfaceName(),
                                getVirtualInterfaceType(profileName));
                        // An empty uid list adds no DNS or proxy entries here.
                        for (int mUid : mUidList) {
                            // The same uid is passed as both range ends, giving a one-uid range.
                            setDnsSystemProperty(profileName, mUid, mUid, mInterfaceValue);
                            updateProxyRules(3, profileName,
                                    getKnoxVpnHelperInstance().updateProxyList(mUid, false));
                        }
                    } else {
                        // With no interface in state 4, nothing is applied and -1 is returned.
                        return -1;
                    }
                    break;
                case 2:
                    mFirewallHelper.addMiscRules(mUidList, null, getVirtualInterfaceType(profileName));
                    break;
                case 3:
                    mFirewallHelper.addMiscRules(mUidList, null, getVirtualInterfaceType(profileName));
                    break;
                // These are the same states from which startConnection may start a profile. Rules
                // are added without an interface, and the profile is started only when
                // fireCallBack is true.
                case -1:
                case 1:
                case 5:
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: ");
                        sbx.append("profileName : ");
                        sbx.append(profileName);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    mFirewallHelper.addMiscRules(mUidList, null, getVirtualInterfaceType(profileName));
                    if (fireCallBack) {
                        startVpnProfile(profileName);
                    }
                    break;
                default:
                    Log.e("KnoxVpnEngineService", "startVpnForPackage : VPN State not valid");
                    return -1;
            }
            return mReturn;
        } catch (Exception e) {
            StringBuilder sbx = new StringBuilder();
            sbx.append("startVpnForPackage: ");
            sbx.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sbx.toString());
        }
        return -1;
    }

    /**
     * The container counterpart of startVpnForPerApplication. It uses the same return codes and
     * state handling, but works on the container's uid range instead of a uid list.
     */
    protected int startVpnForUserwideVpn(String profileName, int mContainerID, boolean fireCallBack) {
        int mReturn = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("startVpnForPackage: profileName value is ");
        sb.append(profileName);
        sb.append(" container id value is ");
        sb.append(mContainerID);
        Log.d("KnoxVpnEngineService", sb.toString());

        try {
            VpnProfileInfo mProfileInfo = vpnConfig.getProfileEntry(profileName);
            if (mProfileInfo == null) {
                return 108;
            }

            int chainingFeature = mKnoxVpnHelper.checkIfProfileHasChainingFeature(profileName);
            if (chainingFeature == 1 && checkChainingStatus(profileName) == 0) {
                return 502;
            }

            int initiateEnable = mProfileInfo.getActivateState();
            if (initiateEnable == 0) {
                return 301;
            }
            // Runs before the state switch, so the exception-list entry is added for every state,
            // including the default branch that returns -1 without adding firewall rules.
            addUIDListToExceptionList(profileName, mContainerID, -2,
                    profileName);
            int loadState = getVPNTransitionState(profileName);
            switch (loadState) {
                case 4:
                    String mInterfaceValue = mProfileInfo.getInterfaceName();
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: for connected state profileName value is ");
                        sbx.append(profileName);
                        sbx.append("interfaceValue value is ");
                        sbx.append(mInterfaceValue);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    if (mInterfaceValue != null) {
                        mFirewallHelper.addMiscRulesRange(mContainerID, mInterfaceValue,
                                getVirtualInterfaceType(profileName));
                        // DNS covers the whole container, from its start uid to its stop uid.
                        setDnsSystemProperty(profileName, mKnoxVpnHelper.startUid(mContainerID),
                                mKnoxVpnHelper.stopUid(mContainerID), mInterfaceValue);
                        // Proxy rules are passed the container id with true, where the per-app
                        // path passes a single uid with false.
                        updateProxyRules(3, profileName,
                                getKnoxVpnHelperInstance().updateProxyList(mContainerID, true));
                    } else {
                        return -1;
                    }
                    break;
                case 2:
                    mFirewallHelper.addMiscRulesRange(mContainerID, null, getVirtualInterfaceType(profileName));
                    break;
                case 3:
                    mFirewallHelper.addMiscRulesRange(mContainerID, null, getVirtualInterfaceType(profileName));
                    break;
                case -1:
                case 1:
                case 5:
                    if (DBG) {
                        StringBuilder sbx = new StringBuilder();
                        sbx.append("startVpnForPackage: ");
                        sbx.append("profileName : ");
                        sbx.append(profileName);
                        Log.d("KnoxVpnEngineService", sbx.toString());
                    }
                    mFirewallHelper.addMiscRulesRange(mContainerID, null, getVirtualInterfaceType(profileName));
                    // When fireCallBack is false, only firewall rules are set and the profile is
                    // not started.
                    if (fireCallBack) {
                        startVpnProfile(profileName);
                    }
                    break;
                default:
                    Log.e("KnoxVpnEngineService", "startVpnForPackage : VPN State not valid");
                    return -1;
            }
            return mReturn;
        } catch (Exception e) {
            StringBuilder sbx = new StringBuilder();
            sbx.append("startVpnForPackage: ");
            sbx.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sbx.toString());
        }
        return -1;
    }

    @Override
    public EnterpriseResponseData<Integer> stopConnection(KnoxVpnContext kvContext, String profileName) {
        synchronized (this) {
            ContextInfo mContextInfo = checkCallingUidPermission(kvContext);
            if (!checkIfLegacyUser(kvContext.personaId)) {
                kvContext.adminId = mContextInfo.mCallerUid;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("knox vpn profile is going to be stopped for the profile ");
            sb.append(profileName);
            Log.d("KnoxVpnEngineService", sb.toString());

            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
            response.setData(-1);
            response.setStatus(1, -1);

            try {
                // The response is passed in, so on a validation failure it goes back with whatever
                // that check set. Unlike startConnection, no audit entry is written here.
                int errorCode = validateAdminAndVendorForProfile(kvContext, profileName, response);
                if (errorCode != 0) {
                    return response;
                }
                IKnoxVpnService service = getBinderInterfaceForProfile(profileName);
                if (service == null) {
                    Log.e("KnoxVpnEngineService", "stopping vpn connection : Service is not started");
                    return response;
                }
                int status = service.stopConnection(profileName);
                response.setData(status);
                // As in startConnection, the status is success whenever the vendor call returns. A
                // non-zero vendor result is only visible in the data and the audit entry.
                response.setStatus(0, 0);
                if (status != 0) {
                    // Add Audit Log on error occurred trying to stop vpn connection from profile
                    int currentPID = android.os.Process.myPid();
                    StringBuilder sbAuditLog = new StringBuilder();
                    sbAuditLog.append("Error occurred trying to stop vpn connection from profile ");
                    sbAuditLog.append(profileName);
                    AuditLog.logAsUser(3, 5,
                            false, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvContext.personaId);
                } else {
                    // Add Audit Log on stop connection with vpn vendor service from profile
                    int currentPID = android.os.Process.myPid();
                    StringBuilder sbAuditLog = new StringBuilder();
                    sbAuditLog.append("Connection with vpn vendor service stopped for profile ");
                    sbAuditLog.append(profileName);
                    AuditLog.logAsUser(5, 5,
                            true, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvContext.personaId);
                }
            } catch (Exception e) {
                StringBuilder sbx = new StringBuilder();
                sbx.append("stopping vpn connection : Failure at ");
                sbx.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sbx.toString());
                // Add Audit Log on exception stopping connection for profile
                int currentPID = android.os.Process.myPid();
                StringBuilder sbAuditLog = new StringBuilder();
                sbAuditLog.append("Exception stopping connection for profile ");
                sbAuditLog.append(profileName);
                AuditLog.logAsUser(3, 5,
                        false, currentPID, "KnoxVpnEngineService", sbAuditLog.toString(), kvContext.personaId);
            }
            return response;
        }
    }

    @Override
    public void systemReady() {
        // Only logs. No setup is done on system ready.
        Log.d("KnoxVpnEngineService", "system ready is being called");
    }

    /**
     * Removes the profile's firewall rules using its current interface name, clears that name, and
     * then calls addMiscRulesForProfile.
     */
    protected void updateBlockingRules(String profileName) {
        List<Integer> mUserList = new ArrayList<Integer>();
        VpnProfileInfo mParam = vpnConfig.getProfileEntry(profileName);
        if (mParam == null) {
            return;
        }
        // Read before it is cleared below, because both removal paths need the old interface name.
        String mKnoxInterface = mParam.getInterfaceName();
        for (VpnPackageInfo mPkg : mParam.getPackageList()) {
            // Add-all packages are removed by their container's uid range. All other packages are
            // collected by uid and removed in one call.
            if (mKnoxVpnHelper.isPackageForAddAllPackages(mPkg)) {
                int mPackageContainerId = mKnoxVpnHelper.getContainerIdFromPackageName(mPkg
                        .getPackageName());
                mFirewallHelper.removeMiscRulesRange(mPackageContainerId, mKnoxInterface,
                        getVirtualInterfaceType(profileName));
            } else {
                mUserList.add(mPkg.getUid());
            }
        }
        // The list removal is skipped when there are no per-uid packages.
        if (mUserList.isEmpty() == false) {
            mFirewallHelper.removeMiscRules(mUserList, mKnoxInterface, getVirtualInterfaceType(profileName));
        }
        // This must come after the removals, which use the old value. Then addMiscRulesForProfile
        // runs with the name cleared.
        mParam.setInterfaceName(null);
        addMiscRulesForProfile(profileName);
    }

}
