package com.android.server.enterprise.vpn.knoxvpn;

import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Debug;
import android.os.UserHandle;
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
import java.util.List;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    /**
     * True only on product dev builds. It gates only the null context log in
     * setAutoRetryOnConnectionError.
     */
    private static final boolean DBG = Debug.semIsProductDev();
    /**
     * Holds only the most recent analytics record. Every call that logs analytics overwrites it.
     */
    private KnoxAnalyticsData mData;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private VpnProfileConfig vpnConfig;

    @Override
    public EnterpriseResponseData<Integer> removeVpnProfile(KnoxVpnContext context, String profileName) {
        synchronized (this) {
            // Unless the persona is a legacy user, the adminId sent in the context is replaced by
            // the caller's uid. Validation then runs against the real caller.
            ContextInfo cInfo = checkCallingUidPermission(context);
            if (!checkIfLegacyUser(context.personaId)) {
                context.adminId = cInfo.mCallerUid;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("knox vpn profile is going to be removed : profileName value is ");
            stringBuilder.append(profileName);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
            // This is the failure default. Every early return keeps status (1, -1), with data set
            // to -1 or to the specific error code. Only the success path sets status (0, 0) and
            // data 0.
            EnterpriseResponseData<Integer> result = new EnterpriseResponseData();
            result.setData(Integer.valueOf(-1));
            result.setStatus(1, -1);
            int profileId;
            try {
                int apiValidationError = this.mKnoxVpnApiValidation.removeVpnProfileValidation(context, profileName);
                // 100 is the pass value of the validation. Any other value is handed back to the
                // caller as the data.
                if (apiValidationError != 100) {
                    result.setData(Integer.valueOf(apiValidationError));
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("Error occured while removing the vpn profile: The error code is ");
                    stringBuilder5.append(apiValidationError);
                    Log.d("KnoxVpnEngineService", stringBuilder5.toString());
                    int myPid = android.os.Process.myPid();
                    StringBuilder stringBuilder6 = new StringBuilder();
                    stringBuilder6.append("Error validating information from profile ");
                    stringBuilder6.append(profileName);
                    stringBuilder6.append(" before removing");
                    AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder6.toString(), context.personaId);
                    return result;
                }
                // 110 is returned when no vendor binder is bound for the profile.
                IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                if (mService == null) {
                    result.setData(Integer.valueOf(110));
                    Log.d("KnoxVpnEngineService", "Error occured while removing the vpn profile: The error code is 110");
                    return result;
                }
                VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(profileName);
                // Only a profile with activate state 1 needs its connection stopped first. The
                // code treats states 1 and 5 as states in which removal may go ahead.
                if (profileObject.getActivateState() == 1) {
                    int currentStateOfProfile = mService.getState(profileName);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("knox vpn profile is going to be removed: currentStateOfProfile value is ");
                    stringBuilder.append(currentStateOfProfile);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    if (currentStateOfProfile != 1 && currentStateOfProfile != 5) {
                        int stopConnectionStatus = mService.stopConnection(profileName);
                        if (stopConnectionStatus != 0) {
                            int myPid = android.os.Process.myPid();
                            stringBuilder = new StringBuilder();
                            stringBuilder.append("Error occurred trying to stop vpn connection from profile ");
                            stringBuilder.append(profileName);
                            AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder.toString(), context.personaId);
                        } else {
                            int myPid = android.os.Process.myPid();
                            stringBuilder = new StringBuilder();
                            stringBuilder.append("Connection with vpn vendor service stopped for profile ");
                            stringBuilder.append(profileName);
                            AuditLog.logAsUser(5, 5, true, myPid, "KnoxVpnEngineService", stringBuilder.toString(), context.personaId);
                        }
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("knox vpn profile is going to be removed: stopConnectionStatus value is ");
                        stringBuilder.append(currentStateOfProfile);
                        Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    }
                    // The state is read again because the stop result only goes to the audit log.
                    // Removal goes on only if the vendor now reports state 1 or 5; otherwise it
                    // returns 306.
                    int currentStateOfProfile2 = mService.getState(profileName);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("knox vpn profile is going to be removed: currentStateOfProfile after stopping the connection is ");
                    stringBuilder.append(currentStateOfProfile2);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    if (currentStateOfProfile2 != 1 && currentStateOfProfile2 != 5) {
                        result.setData(Integer.valueOf(306));
                        Log.d("KnoxVpnEngineService", "Error occured while removing the vpn profile: The error code is 306");
                        int myPid = android.os.Process.myPid();
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("Error occurred while removing vpn profile ");
                        stringBuilder2.append(profileName);
                        stringBuilder2.append(". Stop vpn connection before removing profile");
                        AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder2.toString(), context.personaId);
                        return result;
                    }
                }
                // The profile id is captured before the entry is dropped, so the analytics record
                // below can still report it.
                profileId = profileObject.getProfileId();
                int removeConnectionStatus = mService.removeConnection(profileName);
                if (removeConnectionStatus != 0) {
                    result.setData(Integer.valueOf(102));
                    Log.d("KnoxVpnEngineService", "Error occured while removing the vpn profile: The error code is 102");
                    int myPid = android.os.Process.myPid();
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("Error received from vendor while removing vpn connection for profile ");
                    stringBuilder4.append(profileName);
                    AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder4.toString(), context.personaId);
                    return result;
                }
                // The local map and DB entry are dropped only after the vendor reports 0 from
                // removeConnection. A vendor failure returns 102 and leaves the local entry in
                // place.
                removeProfileFromHashMapAndDB(profileName);
                stringBuilder = new StringBuilder();
                stringBuilder.append("knox vpn profile removal is a success: The error code is ");
                stringBuilder.append(removeConnectionStatus);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
                int myPid = android.os.Process.myPid();
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("Vpn profile ");
                stringBuilder3.append(profileName);
                stringBuilder3.append(" successfully removed");
                AuditLog.logAsUser(5, 5, true, myPid, "KnoxVpnEngineService", stringBuilder3.toString(), context.personaId);
                result.setData(Integer.valueOf(removeConnectionStatus));
                result.setStatus(0, 0);
            } catch (Exception e) {
                StringBuilder stringBuilder7 = new StringBuilder();
                stringBuilder7.append("Error occured while removing the vpn profile: exception occured: The error code is -1");
                stringBuilder7.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", stringBuilder7.toString());
                int myPid = android.os.Process.myPid();
                StringBuilder stringBuilder8 = new StringBuilder();
                stringBuilder8.append("Exception occurred while removing vpn profile ");
                stringBuilder8.append(profileName);
                AuditLog.logAsUser(3, 5, false, myPid, "KnoxVpnEngineService", stringBuilder8.toString(), context.personaId);
                return result;
            }
            // Analytics runs in its own try, so a logging failure never changes the returned
            // result. Data is always 0 on reaching here, because every other outcome has already
            // returned.
            try {
                if (((Integer) result.getData()).intValue() == 0) {
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removeVpnProfile");
                    setCommonProperties(this.mData, context, profileName, profileId);
                    KnoxAnalytics.log(this.mData);
                }
            } catch (Exception e2) {
                StringBuilder stringBuilder9 = new StringBuilder();
                stringBuilder9.append("Exception = ");
                stringBuilder9.append(Log.getStackTraceString(e2));
                Log.e("KnoxVpnEngineService", stringBuilder9.toString());
            }
            return result;
        }
    }

    @Override
    public void removeVpnUidRanges(NetworkInfo vpnInfo) {
        synchronized (this) {
            if (vpnInfo != null) {
                // Only the system uid may tear down the rules.
                if (Binder.getCallingUid() == 1000) {
                    String mProfileName = vpnInfo.getprofileName();
                    VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(mProfileName);
                    if (profileObject == null) {
                        return;
                    }
                    // Route type 0 profiles have no uid range rules to tear down. Returning here
                    // also skips the analytics record.
                    if (profileObject.getRouteType() == 0) {
                        return;
                    }
                    // The connected time is in milliseconds. For example, a start of 1000 and a
                    // current time of 61000 logs vpnCt = 60000.
                    long mVpn = System.currentTimeMillis();
                    long mStartTime = profileObject.getVpnStartTime();
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removeVpnUidRanges");
                    this.mData.setProperty("vpnCt", mVpn - mStartTime);
                    this.mData.setProperty("vndrPkgN", profileObject.getVendorPkgName());
                    KnoxAnalytics.log(this.mData);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("removeVpnUidRanges:defaultInterface value to which the virual tunnel was added is ");
                    stringBuilder.append(profileObject.getDefaultInterface());
                    stringBuilder.append(" for the profile ");
                    stringBuilder.append(mProfileName);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    this.mFirewallHelper.removeNatRules(profileObject.getInterfaceName(), getVirtualInterfaceType(mProfileName));
                    this.mFirewallHelper.removeIpRouteAndPolicyRules(profileObject.getInterfaceName(), getVirtualInterfaceType(mProfileName));
                    this.mFirewallHelper.removeRulesForNoUidPackets(profileObject.getInterfaceName(), profileObject.getInterfaceType(), profileObject.getIpChainName());
                    this.mFirewallHelper.removeRulesToAcceptIncomingPackets(profileObject.getInterfaceType(), profileObject.getInterfaceName());
                    this.mFirewallHelper.updateDropRulesForNoUidPackets(1, profileObject.getInterfaceName(), profileObject.getInterfaceAddress(), profileObject.getDefaultInterface(), profileObject.getV6InterfaceAddress());
                    // The checks are reference comparisons, not equals(). Proxy rules are removed
                    // unless the proxy server is the DEFAULT_PROXY_SERVER object itself and the
                    // PAC URL is the Uri.EMPTY instance itself.
                    if (!(profileObject.getProxyServer() == KnoxVpnConstants.DEFAULT_PROXY_SERVER && profileObject.getPacurl() == Uri.EMPTY)) {
                        // Builds the uid for app id 1002 inside the profile's user. For example,
                        // persona 10 gives 10 * 100000 + 1002 = 1001002. It must be the same uid
                        // the accept rules were added for, or the removal matches nothing.
                        int mVpnServiceUid = UserHandle.getUid(profileObject.getPersonaId(), 1002);
                        this.mFirewallHelper.removeRulesToAcceptProxyPackets(profileObject.getInterfaceType(), profileObject.getInterfaceName(), mVpnServiceUid);
                        if (profileObject.getProxyInfo() != null) {
                            this.mFirewallHelper.removeRulesToAllowAccessToLocalHostWithValidMark(profileObject.getInterfaceName(), profileObject.getProxyInfo().getPort(), profileObject.getInterfaceType());
                        }
                        // The PAC processor's interface is reset only for profiles still in
                        // activate state 1.
                        if (profileObject.getActivateState() == 1) {
                            getKnoxVpnPacProcessor().resetInterfaceName(mProfileName);
                        }
                    }
                    // The rules left behind depend on the activate state. State 0 flushes the
                    // profile's marking chain and misc rules. State 1 keeps the packages marked
                    // with BLOCK_APP_TRAFFIC after the tunnel rules are gone. Any other state adds
                    // or flushes nothing here.
                    switch (profileObject.getActivateState()) {
                        case 0:
                            this.mFirewallHelper.flushMarkingRulesForFilteredPackages(profileObject.getIpChainName());
                            removeMiscRulesForProfile(mProfileName);
                            break;
                        case 1:
                            this.mFirewallHelper.addMarkingRulesForFilteredPackages(KnoxVpnConstants.BLOCK_APP_TRAFFIC, profileObject.getIpChainName(), 3);
                            updateBlockingRules(mProfileName);
                            break;
                        default:
                            break;
                    }
                    // Keep this after the rule removals above. They all read the interface name,
                    // type and addresses from this same profile entry.
                    resetInterfaceParameter(mProfileName);
                    return;
                }
            }
        }
    }

    @Override
    public EnterpriseResponseData setAutoRetryOnConnectionError(KnoxVpnContext context, String profileName, boolean enable) {
        int adminUid;
        ContextInfo cInfo = checkCallingUidPermission(context);
        if (!checkIfLegacyUser(context.personaId)) {
            context.adminId = cInfo.mCallerUid;
        }
        EnterpriseResponseData result = new EnterpriseResponseData();
        result.setData(Boolean.valueOf(false));
        result.setStatus(1, -1);
        if (context == null) {
            if (DBG) {
                Log.e("KnoxVpnEngineService", "setAutoRetryOnConnectionError : vpnContext is null");
            }
            return result;
        }
        adminUid = context.adminId;
        try {
            // A null profile name falls through with the failure default, data false and status
            // (1, -1), and logs no analytics.
            if (profileName != null) {
                // Zero means admin and vendor checks passed. Any other value returns the result as
                // that check left it.
                adminUid = validateAdminAndVendorForProfile(context, profileName, result);
                if (adminUid != 0) {
                    return result;
                }
                IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                if (mService == null) {
                    Log.e("KnoxVpnEngineService", "setAutoRetryOnConnectionError : VPN Service not started");
                    return result;
                }
                boolean success = mService.setAutoRetryOnConnectionError(profileName, enable);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("setAutoRetryOnConnectionError : success = ");
                stringBuilder.append(success);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
                result.setData(Boolean.valueOf(success));
                // Status (0, 0) means the vendor call was made. The data carries the vendor's own
                // true or false, and analytics is logged only when it is true.
                result.setStatus(0, 0);
            }
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("setAutoRetryOnConnectionError : Failure at ");
            stringBuilder2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder2.toString());
            // An exception yields null rather than the failure result, so Binder callers must
            // handle a null response. The setters below follow the same rule.
            return null;
        }
        try {
            if (((Boolean) result.getData()).booleanValue()) {
                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setAutoRetryOnConnectionError");
                setCommonProperties(this.mData, context, profileName, -1);
                this.mData.setProperty("enb", enable);
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("Exception = ");
            stringBuilder3.append(Log.getStackTraceString(e2));
            Log.e("KnoxVpnEngineService", stringBuilder3.toString());
        }
        return result;
    }

    @Override
    public EnterpriseResponseData<Boolean> setCACertificate(KnoxVpnContext context, String profileName, byte[] caCertificate) {
        int adminUid;
        ContextInfo cInfo = checkCallingUidPermission(context);
        if (!checkIfLegacyUser(context.personaId)) {
            context.adminId = cInfo.mCallerUid;
        }
        EnterpriseResponseData<Boolean> result = new EnterpriseResponseData();
        result.setData(Boolean.valueOf(false));
        result.setStatus(1, -1);
        try {
            // Unlike the other setters, a null profile name is not screened here. It goes straight
            // to validation.
            adminUid = validateAdminAndVendorForProfile(context, profileName, result);
            if (adminUid != 0) {
                return result;
            }
            IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
            if (mService == null) {
                Log.e("KnoxVpnEngineService", "setting CACertificate : Service is not started");
                return result;
            }
            boolean success = mService.setCACertificate(profileName, caCertificate);
            result.setData(Boolean.valueOf(success));
            result.setStatus(0, 0);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("setting CACertificate : Failure at ");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
            return null;
        }
        try {
            if (((Boolean) result.getData()).booleanValue()) {
                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setCACertificate");
                setCommonProperties(this.mData, context, profileName, -1);
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception = ");
            stringBuilder2.append(Log.getStackTraceString(e2));
            Log.e("KnoxVpnEngineService", stringBuilder2.toString());
        }
        return result;
    }

    @Override
    public void setDnsPropertyForNetwork(NetworkInfo vpnInfo) {
        if (vpnInfo == null) {
            return;
        }
        if (Binder.getCallingUid() != 1000) {
            return;
        }
        String profileName = vpnInfo.getprofileName();
        VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(profileName);
        if (profileObject == null) {
            return;
        }
        if (profileObject.getRouteType() == 0) {
            return;
        }
        if (profileObject.getActivateState() == 0) {
            return;
        }
        String tunnelIface = vpnInfo.getKnoxInterfaceName();
        if (tunnelIface == null) {
            return;
        }
        for (VpnPackageInfo vpnPackageInfo : profileObject.getPackageList()) {
            if (this.mKnoxVpnHelper.isPackageForAddAllPackages(vpnPackageInfo)) {
                // Covers the whole uid range of the container.
                int containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(vpnPackageInfo.getPackageName());
                int startUid = this.mKnoxVpnHelper.startUid(containerId);
                setDnsSystemProperty(profileName, startUid, this.mKnoxVpnHelper.stopUid(containerId), tunnelIface);
            } else {
                // A single package maps to the one-uid range [uid, uid].
                int uid = vpnPackageInfo.getUid();
                setDnsSystemProperty(profileName, uid, uid, tunnelIface);
            }
        }
    }

    /**
     * An unknown profile name is ignored. There is no caller uid check in this method.
     */
    public void setInitialTimeToTunnelEstablishment(String profileName, long vpnStartTime) {
        VpnProfileInfo profileObject = this.vpnConfig.getProfileEntry(profileName);
        if (profileObject == null) {
            return;
        }
        profileObject.setVpnStartTimeToConnect(vpnStartTime);
    }

    @Override
    public EnterpriseResponseData setServerCertValidationUserAcceptanceCriteria(KnoxVpnContext context, String profileName, boolean enable, List issuerList, int timePeriodInMinutes) {
        int adminUid;
        ContextInfo cInfo = checkCallingUidPermission(context);
        if (!checkIfLegacyUser(context.personaId)) {
            context.adminId = cInfo.mCallerUid;
        }
        EnterpriseResponseData result = new EnterpriseResponseData();
        result.setData(Boolean.valueOf(false));
        result.setStatus(1, -1);
        try {
            if (profileName != null) {
                adminUid = validateAdminAndVendorForProfile(context, profileName, result);
                if (adminUid != 0) {
                    return result;
                }
                IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                if (mService == null) {
                    Log.e("KnoxVpnEngineService", "setting server cert validation : VPN Service not started");
                    return result;
                }
                boolean success = mService.setServerCertValidationUserAcceptanceCriteria(profileName, enable, issuerList, timePeriodInMinutes);
                result.setData(Boolean.valueOf(success));
                result.setStatus(0, 0);
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("setting server cert validation : Failure at ");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
            return null;
        }
        try {
            if (((Boolean) result.getData()).booleanValue()) {
                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setServerCertValidationUserAcceptanceCriteria");
                setCommonProperties(this.mData, context, profileName, -1);
                this.mData.setProperty("enb", enable);
                // Comma separated list of the acceptance conditions.
                StringBuffer certCndt = new StringBuffer(String.valueOf(issuerList.get(0)));
                for (int i3 = 1; i3 < issuerList.size(); i3++) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(",");
                    stringBuilder2.append(String.valueOf(issuerList.get(i3)));
                    certCndt.append(stringBuilder2.toString());
                }
                this.mData.setProperty("cndt", certCndt.toString());
                this.mData.setProperty("fq", timePeriodInMinutes);
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("Exception = ");
            stringBuilder3.append(Log.getStackTraceString(e2));
            Log.e("KnoxVpnEngineService", stringBuilder3.toString());
        }
        return result;
    }

    @Override
    public EnterpriseResponseData<Boolean> setUserCertificate(KnoxVpnContext context, String profileName, byte[] pcks12KeyStore, String pkcs12Password) {
        synchronized (this) {
            int adminUid;
            ContextInfo cInfo = checkCallingUidPermission(context);
            if (!checkIfLegacyUser(context.personaId)) {
                context.adminId = cInfo.mCallerUid;
            }
            EnterpriseResponseData<Boolean> result = new EnterpriseResponseData();
            result.setData(Boolean.valueOf(false));
            result.setStatus(1, -1);
            try {
                if (profileName != null) {
                    adminUid = validateAdminAndVendorForProfile(context, profileName, result);
                    if (adminUid != 0) {
                        return result;
                    }
                    IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                    if (mService == null) {
                        Log.e("KnoxVpnEngineService", "setting user certificate : VPN Service not started");
                        return result;
                    }
                    boolean success = mService.setUserCertificate(profileName, pcks12KeyStore, pkcs12Password);
                    result.setData(Boolean.valueOf(success));
                    result.setStatus(0, 0);
                }
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("setting user certificate : Failure at ");
                stringBuilder.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", stringBuilder.toString());
                return null;
            }
            try {
                if (((Boolean) result.getData()).booleanValue()) {
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:setUserCertificate");
                    setCommonProperties(this.mData, context, profileName, -1);
                    KnoxAnalytics.log(this.mData);
                }
            } catch (Exception e2) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("Exception = ");
                stringBuilder2.append(Log.getStackTraceString(e2));
                Log.e("KnoxVpnEngineService", stringBuilder2.toString());
            }
            return result;
        }
    }
}
