package com.android.server.enterprise.vpn.knoxvpn;

import android.app.ActivityManager.ProcessErrorStateInfo;
import android.content.Context;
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
import com.samsung.android.knox.keystore.CertificateInfo;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder implementation of IKnoxVpnPolicy, also registered as an enterprise service callback.
 * Public calls check the caller first, then validate, then answer with an EnterpriseResponseData
 * whose status stays (1, -1) with null data unless a step succeeds.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG;
    private Context mContext;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnPacProcessor mKnoxVpnPacProcessor;
    private List<String> mVpnClientStatus;
    private VpnProfileConfig vpnConfig;

    static {
        // Fixed once at class load. It only gates the extra logging of raw profile strings in
        // getAllVpnProfiles.
        DBG = Debug.semIsProductDev();
    }

    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Holds the service monitor while printing. getAllVpnProfiles waits on the same lock while
        // a dump runs.
        synchronized (this) {
            try {
                // A result of 0 means the permission is granted. Callers without DUMP only get the
                // denial line.
                if (this.mContext.checkCallingOrSelfPermission("android.permission.DUMP") == 0) {
                    // This is wall-clock milliseconds since the epoch, not time since boot.
                    long uptime = System.currentTimeMillis();
                    StringBuilder append = new StringBuilder().append("knoxvpnprofileinfo: The profile info being printed at time ").append(uptime).append("\n");
                    pw.print(append.toString());
                    for (String result : this.mVpnClientStatus) {
                        append = new StringBuilder().append("knoxvpnprofileinfo:").append(result).append("\n");
                        pw.print(append.toString());
                    }
                    for (String result2 : this.mKnoxVpnPacProcessor.getKnoxVpnProxyClientStatus()) {
                        append = new StringBuilder().append("knoxvpnprofileinfo:").append(result2).append("\n");
                        pw.print(append.toString());
                    }
                    // The list may be null or empty. Only entries for the proxy handler process
                    // are printed, with the name matched case-insensitively.
                    List<ProcessErrorStateInfo> errList = getAMSInstance().getProcessesInErrorState();
                    if (!(errList == null || errList.isEmpty())) {
                        for (ProcessErrorStateInfo errorInfo : errList) {
                            if (errorInfo.processName != null && errorInfo.processName.equalsIgnoreCase("com.knox.vpn.proxyhandler")) {
                                StringBuilder append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error condition is ").append(errorInfo.condition).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error longMsg is ").append(errorInfo.longMsg).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error shortMsg is ").append(errorInfo.shortMsg).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error stackTrace is ").append(errorInfo.stackTrace).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error pid is ").append(errorInfo.pid).append("\n");
                                pw.print(append2.toString());
                                append2 = new StringBuilder().append("knoxvpnprofileinfo: knox vpn proxy apk error uid is ").append(errorInfo.uid).append("\n");
                                pw.print(append2.toString());
                            }
                        }
                    }
                    // Any exception in here, including a failing remote call further down, ends
                    // the whole dump. Output already printed stays, and only one log line records
                    // the failure.
                    for (VpnProfileInfo profile : this.vpnConfig.getProfileEntries()) {
                        append = new StringBuilder().append("knoxvpnprofileinfo: profile name is ").append(profile.getProfileName()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The default interface to which the profile is connected to is ").append(profile.getDefaultInterface()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The vitual interface to which the profile is connected to is ").append(profile.getInterfaceName()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The vitual interface v4 address to which the profile is connected to is ").append(profile.getInterfaceAddress()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The vitual interface v6 address to which the profile is connected to is ").append(profile.getV6InterfaceAddress()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The profile is triggered by the vpn client ").append(profile.getVendorPkgName()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The admin id of the profile is ").append(profile.getAdminId()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been created under the user ").append(profile.getPersonaId()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The activation state of the vpn profile ").append(profile.getActivateState()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: is chaining enabled for the profile ? ").append(profile.getChainingEnabled()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: is uid tracking enabled for the profile ? ").append(profile.getUidPidSearchEnabled()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The profile is triggered by the vpn client whose uid is ").append(profile.getVendorUid()).append("\n");
                        pw.print(append.toString());
                        append = new StringBuilder().append("knoxvpnprofileinfo: The ipChainValue for the profile configured is ").append(profile.getIpChainName()).append("\n");
                        pw.print(append.toString());
                        for (VpnPackageInfo info : profile.getPackageList()) {
                            // uid -2 entries stand for a whole user added to the profile
                            if (info.getUid() == -2) {
                                append = new StringBuilder().append("knoxvpnprofileinfo: The following user has been added to the profile ").append(getKnoxVpnHelperInstance().getContainerIdFromPackageName(info.getPackageName())).append("\n");
                                pw.print(append.toString());
                            } else {
                                append = new StringBuilder().append("knoxvpnprofileinfo: The following application with uid has been added to the profile ").append(info.getUid()).append(" whose package name is ").append(info.getPackageName()).append("\n");
                                pw.print(append.toString());
                            }
                        }
                        for (Integer uid : profile.getExemptPackageList()) {
                            append = new StringBuilder().append("knoxvpnprofileinfo: The following application with uid has been exempted from vpn connection ").append((int) uid).append("\n");
                            pw.print(append.toString());
                        }
                        // Both checks compare by reference against the default constants. The
                        // proxy block is printed when either value is not that exact default
                        // object.
                        if (profile.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER || profile.getPacurl() != Uri.EMPTY) {
                            String profileName = profile.getProfileName();
                            // Proxy info may be absent even when a proxy or PAC url is set. The
                            // framework host and port are then skipped, but the remaining proxy
                            // lines still print.
                            if (profile.getProxyInfo() != null) {
                                int proxy_port = profile.getProxyInfo().getPort();
                                String proxy_host = profile.getProxyInfo().getHost();
                                append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with proxy configuration whose local port as set in f/w is ").append(proxy_port).append("\n");
                                pw.print(append.toString());
                                append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with proxy configuration whose local host as set in f/w is ").append(proxy_host).append("\n");
                                pw.print(append.toString());
                            }
                            append = new StringBuilder().append("knoxvpnprofileinfo: is the proxy credentials predefined for the profile? ").append(profile.isproxyCredentialsPreDefined()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: is proxy auth required for the profile ").append(profile.isProxyAuthRequired()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with the pac url ").append(profile.getPacurl()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with the Static Proxy Server ").append(profile.getProxyServer()).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The profile has been configured with the Static Proxy port ").append(profile.getProxyPort()).append("\n");
                            pw.print(append.toString());
                            // These four values come from the PAC processor, keyed by profile
                            // name, not from the stored profile.
                            append = new StringBuilder().append("knoxvpnprofileinfo: The proxy port retrieved from the apk is ").append(this.mKnoxVpnPacProcessor.getProxyPortForProfile(profileName)).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: check to see if proxy thread is running or not in the apk is ").append(this.mKnoxVpnPacProcessor.isProxyThreadRunning(profileName)).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: current state of the proxy thread in the apk is ").append(this.mKnoxVpnPacProcessor.getProxythreadStatus(profileName)).append("\n");
                            pw.print(append.toString());
                            append = new StringBuilder().append("knoxvpnprofileinfo: check to see if proxy thread is alive or not in the apk is ").append(this.mKnoxVpnPacProcessor.isProxyThreadAlive(profileName)).append("\n");
                            pw.print(append.toString());
                        }
                        // This is null when the vendor service is not bound. The state line is
                        // then left out for this profile.
                        IKnoxVpnService vpnExternal = getBinderInterfaceForProfile(profile.getProfileName());
                        if (vpnExternal != null) {
                            // This is a remote call into the vendor client, so a failure here ends
                            // the dump through the outer catch.
                            int state = vpnExternal.getState(profile.getProfileName());
                            append = new StringBuilder().append("knoxvpnprofileinfo: The state of the profile in client is ").append(state).append("\n");
                            pw.print(append.toString());
                        }
                    }
                } else {
                    StringBuilder append3 = new StringBuilder().append("knoxvpnprofileinfo: Permission Denial: can't dump PersonaManager from from pid=");
                    append3 = append3.append(Binder.getCallingPid()).append(", uid=").append(Binder.getCallingUid()).append(" without permission ");
                    append3 = append3.append("android.permission.DUMP");
                    pw.println(append3.toString());
                }
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "knoxvpnprofileinfo: error occured while trying to print the profile state");
            }
        }
    }

    @Override
    public EnterpriseResponseData<String[]> getAllContainerPackagesInVpnProfile(KnoxVpnContext vpnContext, int containerId, String profileName) {
        // The caller is checked before anything else. vpnContext is used right after this, so it
        // must not be null.
        ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            // For non-legacy users the admin id from the caller is replaced by the caller's own
            // uid. An admin can then only act as itself.
            vpnContext.adminId = ctxInfo.mCallerUid;
        }
        Log.d("KnoxVpnEngineService", "getAllContainerPackagesInVpnProfile : containerId value is " + containerId + " profileName value is " + profileName);
        EnterpriseResponseData<String[]> responseData = new EnterpriseResponseData<>();
        boolean addAll = false;
        responseData.setData(null);
        // This is the default failure response, returned unchanged whenever validation fails.
        responseData.setStatus(1, -1);
        if (this.mKnoxVpnApiValidation.getAllContainerPackagesInVpnProfileValidation(vpnContext, containerId, profileName) == null) {
            return responseData;
        }
        VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
        if (vpnEntry != null) {
            for (VpnPackageInfo info : vpnEntry.getPackageList()) {
                int cid = info.getCid();
                // This looks for an add-all entry for the requested container. If one exists, the
                // ranged listing is used instead of the per-package one.
                if (this.mKnoxVpnHelper.isPackageForAddAllPackages(info)) {
                    if (containerId == cid) {
                        addAll = true;
                        break;
                    }
                }
            }
        } else {
            Log.d("KnoxVpnEngineService", "getAllContainerPackagesInVpnProfile: profile hashmap is  " + vpnEntry);
        }
        if (addAll) {
            // This writes into the caller's context object so the helpers below work on the
            // requested container, not the caller's persona.
            vpnContext.personaId = containerId;
            return getAllRangedPackages(vpnContext, profileName);
        }
        vpnContext.personaId = containerId;
        return getAllPackages(vpnContext, profileName);
    }

    @Override
    public EnterpriseResponseData<String[]> getAllPackagesInVpnProfile(KnoxVpnContext vpnContext, String profileName) {
        boolean addAll = false;
        ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
        // As above, the admin id is forced to the caller uid unless the persona is a legacy user.
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = ctxInfo.mCallerUid;
        }
        EnterpriseResponseData<String[]> responseData = new EnterpriseResponseData<>();
        responseData.setData(null);
        responseData.setStatus(1, -1);
        if (vpnContext == null) {
            return responseData;
        }
        Log.d("KnoxVpnEngineService", "getAllPackagesInVpnProfile: profileName value is " + profileName + "vpnContext.personaId value is " + vpnContext.personaId);
        if (this.mKnoxVpnApiValidation.getAllPackagesInVpnProfileValidation(vpnContext, profileName) == null) {
            return responseData;
        }
        VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
        if (vpnEntry == null) {
            // Only the code is logged. The returned status stays (1, -1).
            Log.d("KnoxVpnEngineService", "Error occured while getting all packages in vpn profile: The error code is " + 108);
            return responseData;
        }
        for (VpnPackageInfo info : vpnEntry.getPackageList()) {
            int cid = info.getCid();
            // This is matched against the caller's own persona, not a given container.
            if (this.mKnoxVpnHelper.isPackageForAddAllPackages(info)) {
                if (vpnContext.personaId == cid) {
                    addAll = true;
                    break;
                }
            }
        }
        if (addAll) {
            return getAllRangedPackages(vpnContext, profileName);
        }
        return getAllPackages(vpnContext, profileName);
    }

    @Override
    public EnterpriseResponseData<List<String>> getAllVpnProfiles(KnoxVpnContext vpnContext) {
        // Serialised with dump and other synchronized calls on this service.
        synchronized (this) {
            ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = ctxInfo.mCallerUid;
            }
            EnterpriseResponseData<List<String>> responseData = new EnterpriseResponseData<>();
            responseData.setData(null);
            responseData.setStatus(1, -1);
            if (vpnContext != null) {
                List<String> result = null;
                int adminId = vpnContext.adminId;
                int callerUid = ctxInfo.mCallerUid;
                String vendorName = vpnContext.vendorName;
                int personaId = vpnContext.personaId;
                // The vendor binder is looked up by the vendor name tied to the persona. The same
                // vendor under another persona resolves to a different service.
                String vendorNameWithCid = this.mKnoxVpnHelper.getPersonifiedName(personaId, vendorName);
                Log.d("KnoxVpnEngineService", "getAllVpnProfiles: vendorNameWithCid value is " + vendorNameWithCid);
                try {
                    IKnoxVpnService vpnExternal = getVpnInterface(vendorNameWithCid);
                    if (vpnExternal != null) {
                        // Each entry is a JSON string. The profile name is parsed out of it and
                        // looked up in the local config.
                        List<String> vpnProfileList = vpnExternal.getAllConnections();
                        if (vpnProfileList != null) {
                            // The list is only created when the vendor returned at least one
                            // connection. An empty vendor list gives null data with a success
                            // status. A non-empty list with no matches gives an empty list.
                            if (result == null && vpnProfileList.size() > 0) {
                                result = new ArrayList<>();
                            }
                            for (String profile : vpnProfileList) {
                                String profileName = this.mKnoxVpnHelper.getProfileNameFromJsonString(profile);
                                if (DBG) {
                                    Log.d("KnoxVpnEngineService", "getAllVpnProfiles: profileName > " + profileName);
                                }
                                if (DBG) {
                                    Log.d("KnoxVpnEngineService", "getAllVpnProfiles: profile > " + profile);
                                }
                                VpnProfileInfo vpnEntry = this.vpnConfig.getProfileEntry(profileName);
                                // Connections with no local profile entry are dropped.
                                if (vpnEntry != null) {
                                    // A profile is returned when the caller's admin id owns it, or
                                    // when the caller's app id is 1000 (the system uid). In both
                                    // cases the persona must match.
                                    if ((adminId == vpnEntry.getAdminId() || UserHandle.getAppId(callerUid) == 1000) && personaId == vpnEntry.getPersonaId()) {
                                        result.add(profile);
                                    }
                                }
                            }
                        }
                        responseData.setData(result);
                        // Success is reported whenever the vendor binder answered, even when
                        // nothing matched.
                        responseData.setStatus(0, 0);
                        return responseData;
                    } else {
                        Log.d("KnoxVpnEngineService", "getAllVpnProfiles: interface returned null");
                        // With no vendor binder, the failure status set above is kept.
                        responseData.setData(null);
                        return responseData;
                    }
                } catch (Exception e) {
                    Log.e("KnoxVpnEngineService", "getAllVpnProfiles exception result is " + Log.getStackTraceString(e));
                    // Any remote or parsing error leaves the failure status and null data.
                    return responseData;
                }
            }
            return responseData;
        }
    }

    /**
     * Resolves the vendor service through the profile's vendor package. This returns null when the
     * profile is unknown or the service is not available.
     */
    protected IKnoxVpnService getBinderInterfaceForProfile(String profileName) {
        VpnProfileInfo profile = this.vpnConfig.getProfileEntry(profileName);
        if (profile == null) {
            int pid = android.os.Process.myPid();
            StringBuilder append = new StringBuilder().append("Error getting binder for profile ").append(profileName).append(". Vendor service might not be running");
            // An unknown profile is also recorded in the audit log, with this process's pid and
            // the calling user.
            AuditLog.logAsUser(3, 5, false, pid, "KnoxVpnEngineService", append.toString(), UserHandle.getCallingUserId());
            Log.e("KnoxVpnEngineService", "get binder for profile : Profile does not exist : " + profileName);
            return null;
        } else {
            return getVpnInterface(profile.getVendorPkgName());
        }
    }

    @Override
    public EnterpriseResponseData<CertificateInfo> getCACertificate(KnoxVpnContext vpnContext, String profileName) {
        ContextInfo ctxInfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = ctxInfo.mCallerUid;
        }
        EnterpriseResponseData<CertificateInfo> responseData = new EnterpriseResponseData<>();
        responseData.setData(null);
        responseData.setStatus(1, -1);
        try {
            // A nonzero result means validation already filled responseData with the error, so it
            // is returned as is.
            if (validateAdminAndVendorForProfile(vpnContext, profileName, responseData) != 0) {
                return responseData;
            }
            IKnoxVpnService vpnExternal = getBinderInterfaceForProfile(profileName);
            if (vpnExternal != null) {
                // The vendor's certificate is converted before it is returned. If the vendor
                // returns null, the exception path below is taken.
                responseData.setData(vpnExternal.getCACertificate(profileName).convertToNew());
                responseData.setStatus(0, 0);
                return responseData;
            }
            Log.e("KnoxVpnEngineService", "getting CACertificate : Service is not started");
            // With no vendor binder, the caller gets null instead of a response object.
            return null;
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "getting CACertificate : Failure at " + Log.getStackTraceString(e));
            // Any failure, including a remote error, also returns null, not the failure response.
            return null;
        }
    }
}
