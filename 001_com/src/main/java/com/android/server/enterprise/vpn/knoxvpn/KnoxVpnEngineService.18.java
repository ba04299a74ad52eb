package com.android.server.enterprise.vpn.knoxvpn;
import android.content.Context;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Debug;
import android.os.UserHandle;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binder service behind IKnoxVpnPolicy. Uid lookups walk vpnConfig.getProfileEntries() in order
 * and return the first profile that matches, so profile order decides which profile wins when
 * several could claim a uid.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private Context mContext;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private ConcurrentHashMap<String, ArrayList<String>> mNotificationMap;
    private VpnProfileConfig vpnConfig;

    @Override
    public int getChainingEnabledForProfile(int callerUid) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: uid value is " + callerUid);
        }
        // Stays -1 unless a profile owned by callerUid has chaining set to 1. A matching profile
        // with chaining off does not produce 0; the search just continues.
        int chainingEnabled = -1;
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: uidOfVendor value is " + profileInfo.getVendorUid());
                }
                if (profileInfo.getVendorUid() == callerUid) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: vendorName is same");
                    }
                    if (profileInfo.getChainingEnabled() == 1) {
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile:chaining enabled for profile");
                        }
                        chainingEnabled = profileInfo.getChainingEnabled();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            StringBuilder append = new StringBuilder().append("Exception = ");
            String stackTraceString = Log.getStackTraceString(ex);
            Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
        }
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getChainingEnabledForProfile: chainingEnabled value is " + chainingEnabled);
        }
        return chainingEnabled;
    }

    protected Context getContext() {
        return this.mContext;
    }

    @Override
    public List<String> getDomainsByProfileName(String profileName) {
        // Returns the list object stored in the map, or null for an unknown profile. A null
        // profileName throws, because ConcurrentHashMap rejects null keys.
        return (List) this.mNotificationMap.get(profileName);
    }

    @Override
    public EnterpriseResponseData<String> getErrorString(KnoxVpnContext vpnContext, String profileName) {
        ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
        // For non-legacy users adminId is replaced with the verified caller uid, so validation
        // below checks the real caller and not the value supplied in vpnContext.
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = callerInfo.mCallerUid;
        }
        Log.d("KnoxVpnEngineService", "getErrorString API called for profileName = " + profileName);
        EnterpriseResponseData<String> result = new EnterpriseResponseData();
        result.setData(null);
        // The result starts as a failure with null data, so every early return and the exception
        // path report failure. Only the full success path sets status 0.
        result.setStatus(1, -1);
        try {
            // A null from validation means the profile or caller was rejected.
            if (this.mKnoxVpnApiValidation.getErrorStringValidation(vpnContext, profileName) == null) {
                Log.d("KnoxVpnEngineService", "getting error string for the profile failed: Error occured while validating the profile");
                return result;
            }
            IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
            if (vpnService == null) {
                Log.d("KnoxVpnEngineService", "getting error string for the profile failed: Error occured since the service is not started");
                return result;
            }
            result.setData(vpnService.getErrorString(profileName));
            result.setStatus(0, 0);
            return result;
        } catch (Exception e) {
            if (DBG) {
                StringBuilder append = new StringBuilder().append("getting vpn error string : Failure at ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
            }
            return result;
        }
    }

    @Override
    public String getInterfaceNameForUid(int uid) {
        try {
            // Only the system uid (1000) may query routing. Any other caller gets null, which is
            // the same answer as "not routed".
            if (Binder.getCallingUid() != 1000) {
                return null;
            }
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                // Only activated profiles (state 1) can route a uid. State 0 and unknown states
                // fall through to the next profile.
                switch (profileInfo.getActivateState()) {
                    case 0:
                        break;
                    case 1:
                        // the vendor's own uid is not routed unless chaining is enabled
                        if (profileInfo.getVendorUid() == uid && profileInfo.getChainingEnabled() != 1) {
                            return null;
                        }
                        for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                            // An exact uid entry is checked before the -2 entry of the same
                            // package list, so an explicitly listed uid never reaches the
                            // exempt-list check.
                            if (packageInfo.getUid() == uid) {
                                return profileInfo.getInterfaceName();
                            }
                            // A -2 entry matches any uid whose user id equals the container id
                            // derived from that entry's package name. Example: for container 10,
                            // uid 1010123 is user 10 and matches. The match is skipped when
                            // getProfileNameForUid(uid) already names a profile for this uid.
                            if (packageInfo.getUid() == -2 && UserHandle.getUserId(uid) == getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName()) && getProfileNameForUid(uid) == null) {
                                boolean checkDisallowedPackageByFirewall = false;
                                // The loop keeps scanning after a hit. Only whether the uid
                                // appears at all matters, so duplicates in the exempt list are
                                // harmless.
                                for (Integer value : profileInfo.getExemptPackageList()) {
                                    if (uid == value.intValue()) {
                                        checkDisallowedPackageByFirewall = true;
                                    }
                                }
                                if (checkDisallowedPackageByFirewall) {
                                    return null;
                                }
                                return profileInfo.getInterfaceName();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to fetch interfacename for the uid " + uid);
            return null;
        }
    }

    @Override
    public int getKnoxVpnProfileType(String profileName) {
        // Returns -1 for a null name, an unknown profile or an exception. Otherwise it returns the
        // stored route type.
        int result = -1;
        if (profileName != null) {
            try {
                VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
                if (profileInfo != null) {
                    result = profileInfo.getRouteType();
                }
            } catch (Exception ex) {
                StringBuilder append = new StringBuilder().append("Exception = ");
                String stackTraceString = Log.getStackTraceString(ex);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
            }
        }
        return result;
    }

    @Override
    public List<String> getProfilesByDomain(String domainName) {
        List<String> profileNames = new ArrayList();
        // Non-system callers get an empty list rather than null.
        if (Binder.getCallingUid() != 1000) {
            return profileNames;
        }
        // Iteration over the concurrent map's key set is weakly consistent, so profiles added or
        // removed during the loop may or may not appear.
        for (String profileName : this.mNotificationMap.keySet()) {
            ArrayList<String> domainsFromMap = (ArrayList) this.mNotificationMap.get(profileName);
            for (int i = 0; i < domainsFromMap.size(); i++) {
                if (((String) domainsFromMap.get(i)).equals(domainName)) {
                    profileNames.add(profileName);
                    // The break adds each profile at most once, even if its domain list repeats
                    // domainName.
                    break;
                }
            }
        }
        return profileNames;
    }

    public ProxyInfo getProxyInfoConfig(int uid) {
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                // Profiles are skipped only when the proxy server is the DEFAULT_PROXY_SERVER
                // instance and the PAC URL is the Uri.EMPTY instance. Both are compared by
                // reference, not with equals().
                if (!(profileInfo.getProxyServer() == KnoxVpnConstants.DEFAULT_PROXY_SERVER && profileInfo.getPacurl() == Uri.EMPTY)) {
                    switch (profileInfo.getActivateState()) {
                        case 0:
                            if (DBG) {
                                Log.d("KnoxVpnEngineService", "knox vpn proxy settings is being queried by CS for the de-activated vpn profile " + profileInfo.getProfileName());
                                break;
                            }
                            break;
                        case 1:
                            for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                                if (packageInfo.getUid() == uid) {
                                    return profileInfo.getProxyInfo();
                                } else if (packageInfo.getUid() == -2) {
                                    if (uid == profileInfo.getVendorUid()) {
                                        Log.d("KnoxVpnEngineService", "knox vpn proxy setting skipping for vendor entry " + uid);
                                        return null;
                                    } else if (UserHandle.getUserId(uid) == getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName())) {
                                        boolean checkDisallowedPackageByFirewall = false;
                                        for (Integer value : profileInfo.getExemptPackageList()) {
                                            if (uid == value.intValue()) {
                                                checkDisallowedPackageByFirewall = true;
                                            }
                                        }
                                        if (checkDisallowedPackageByFirewall) {
                                            Log.d("KnoxVpnEngineService", "knox vpn proxy setting skipping for exempted entry " + uid);
                                            return null;
                                        }
                                        return profileInfo.getProxyInfo();
                                    }
                                }
                            }
                            break;
                        default:
                            if (DBG) {
                                Log.d("KnoxVpnEngineService", "knox vpn proxy settings is being queried by CS for unknown state vpn profile " + profileInfo.getProfileName());
                                break;
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            if (DBG) {
                Log.e("KnoxVpnEngineService", "Exception occured while retrieving the profile info object, might be that the proxy info has not been configured yet ");
            }
        }
        return null;
    }

    public String[] getProxyInfoForUid(int uid) {
        // The result is always a 2-element array and never null. Both slots stay null when no
        // proxy applies, on exception, or for exempt and vendor uids.
        String[] arrayProxyInfo = new String[2];
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                switch (profileInfo.getActivateState()) {
                    case 0:
                        break;
                    case 1:
                        // The first activated profile without proxy info ends the whole search, so
                        // activated profiles after it are never examined for this uid.
                        if (profileInfo.getProxyInfo() == null) {
                            return arrayProxyInfo;
                        }
                        for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                            if (packageInfo.getUid() == uid) {
                                arrayProxyInfo[0] = profileInfo.getProxyInfo().getHost();
                                // The port is returned as a decimal string, for example port 8080
                                // gives "8080".
                                arrayProxyInfo[1] = Integer.toString(profileInfo.getProxyInfo().getPort());
                                Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to per-app domain " + uid);
                                return arrayProxyInfo;
                            } else if (packageInfo.getUid() == -2 && UserHandle.getUserId(uid) == getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName())) {
                                Iterator it = profileInfo.getExemptPackageList().iterator();
                                while (it.hasNext()) {
                                    if (uid == ((Integer) it.next()).intValue()) {
                                        Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to exempt list in user domain " + uid);
                                        return arrayProxyInfo;
                                    }
                                }
                                if (uid == profileInfo.getVendorUid()) {
                                    Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to vpn client " + uid);
                                    return arrayProxyInfo;
                                }
                                arrayProxyInfo[0] = profileInfo.getProxyInfo().getHost();
                                arrayProxyInfo[1] = Integer.toString(profileInfo.getProxyInfo().getPort());
                                Log.d("KnoxVpnEngineService", "proxy information is requested by the uid belonging to user domain " + uid);
                                return arrayProxyInfo;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to fetch the proxy information for the uid " + uid);
        }
        return arrayProxyInfo;
    }

    @Override
    public EnterpriseResponseData<Integer> getState(KnoxVpnContext vpnContext, String profileName) {
        ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
        if (!checkIfLegacyUser(vpnContext.personaId)) {
            vpnContext.adminId = callerInfo.mCallerUid;
        }
        Log.d("KnoxVpnEngineService", "getState API called for profileName = " + profileName);
        EnterpriseResponseData<Integer> result = new EnterpriseResponseData();
        // Data defaults to -1 with failure status. It is only overwritten by a validation code,
        // the service-missing code 110, or the state reported by the service.
        result.setData(Integer.valueOf(-1));
        result.setStatus(1, -1);
        try {
            int apiValidationStatus = this.mKnoxVpnApiValidation.getStateValidation(vpnContext, profileName);
            // Any validation code other than 100 is passed back to the caller as data, with
            // failure status.
            if (apiValidationStatus != 100) {
                result.setData(Integer.valueOf(apiValidationStatus));
                Log.d("KnoxVpnEngineService", "knox vpn profile current state request failed: The error code is " + apiValidationStatus);
                return result;
            }
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo == null) {
                return result;
            }
            // A deactivated profile reports state 0 as a success without contacting its VPN
            // service. The service may not be bound in that case.
            if (profileInfo.getActivateState() == 0) {
                result.setData(Integer.valueOf(0));
                result.setStatus(0, 0);
                return result;
            }
            IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
            if (vpnService == null) {
                result.setData(Integer.valueOf(110));
                Log.d("KnoxVpnEngineService", "knox vpn profile current state request failed: The error code is 110");
                return result;
            }
            int vpnState = vpnService.getState(profileName);
            result.setData(Integer.valueOf(vpnState));
            result.setStatus(0, 0);
            return result;
        } catch (Exception e) {
            if (DBG) {
                StringBuilder append = new StringBuilder().append("getting vpn state : Failure at ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
            }
            return result;
        }
    }

    @Override
    public int getUidPidEnabled(int callerUid, String profileName) {
        // Returns 0 unless callerUid is the profile's vendor and the route type is 0 or 1. An
        // unknown profile or an exception also gives 0.
        int uidPidSearchEnabled = 0;
        try {
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "The packageName stored in database is " + profileInfo.getVendorPkgName() + "callerUid is " + callerUid);
                }
                if (profileInfo.getVendorUid() == callerUid) {
                    if (profileInfo.getRouteType() == 0) {
                        uidPidSearchEnabled = profileInfo.getUidPidSearchEnabled();
                    } else if (profileInfo.getRouteType() == 1) {
                        // The activation state is only logged. It does not affect the returned
                        // value.
                        int activateState = profileInfo.getActivateState();
                        Log.d("KnoxVpnEngineService", "activated state of the profile " + activateState);
                        uidPidSearchEnabled = profileInfo.getUidPidSearchEnabled();
                    }
                }
            }
        } catch (Exception ex) {
            StringBuilder append = new StringBuilder().append("Exception = ");
            String stackTraceString = Log.getStackTraceString(ex);
            Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
        }
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getUidPidSearchEnabledForProfile: uidPidSearchEnabled value is " + uidPidSearchEnabled);
        }
        return uidPidSearchEnabled;
    }

    @Override
    public EnterpriseResponseData<CertificateInfo> getUserCertificate(KnoxVpnContext vpnContext, String profileName) {
        // Synchronized on the service instance, like getVpnModeOfOperation and getVpnProfile, so
        // these calls are serialized against each other.
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            EnterpriseResponseData<CertificateInfo> result = new EnterpriseResponseData();
            result.setData(null);
            result.setStatus(1, -1);
            try {
                // result is passed in and returned unchanged apart from whatever the validator
                // sets on it. Any nonzero code stops here.
                int validationResult = validateAdminAndVendorForProfile(vpnContext, profileName, result);
                if (validationResult != 0) {
                    return result;
                }
                IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                if (vpnService != null) {
                    // The certificate from the VPN service is converted with convertToNew before
                    // it is returned.
                    result.setData(vpnService.getUserCertificate(profileName).convertToNew());
                    result.setStatus(0, 0);
                } else {
                    Log.e("KnoxVpnEngineService", "getting user certificate : VPN Service not started");
                }
                return result;
            } catch (Exception e) {
                StringBuilder append = new StringBuilder().append("getting user certificate : Failure at ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
                // This path returns null rather than the failure result, so callers must handle a
                // null response as well as failure status.
                return null;
            }
        }
    }

    @Override
    public String getVendorNameForProfile(String profileName) {
        String vendorName = null;
        try {
            if (DBG) {
                Log.d("KnoxVpnEngineService", "getVendorNameForProfile: profile name  " + profileName);
            }
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                // Returns null for an unknown profile or on exception. Otherwise the stored vendor
                // package name is passed through getRegularPackageName.
                vendorName = this.mKnoxVpnHelper.getRegularPackageName(profileInfo.getVendorPkgName());
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "getVendorNameForProfile: vendorName  " + vendorName);
                }
            }
        } catch (Exception ex) {
            StringBuilder append = new StringBuilder().append("Exception at getVendorNameForProfile API ");
            String stackTraceString = Log.getStackTraceString(ex);
            Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
        }
        return vendorName;
    }

    @Override
    public EnterpriseResponseData<Integer> getVpnModeOfOperation(KnoxVpnContext vpnContext, String profileName) {
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            EnterpriseResponseData<Integer> result = new EnterpriseResponseData();
            result.setData(Integer.valueOf(-1));
            result.setStatus(1, -1);
            try {
                int apiValidationStatus = this.mKnoxVpnApiValidation.getVpnModeOfOperationValidation(vpnContext, profileName);
                // Follows the same contract as getState: a validation code other than 100 becomes
                // the data, and 110 means no bound service.
                if (apiValidationStatus != 100) {
                    result.setData(Integer.valueOf(apiValidationStatus));
                    Log.d("KnoxVpnEngineService", "getting the mode of operation for the profile has failed:The error code is " + apiValidationStatus);
                    return result;
                }
                IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                if (vpnService == null) {
                    result.setData(Integer.valueOf(110));
                    Log.d("KnoxVpnEngineService", "getting the mode of operation for the profile has failed: The error code is 110");
                    return result;
                }
                int currentMode = vpnService.getVpnModeOfOperation(profileName);
                Log.d("KnoxVpnEngineService", "getVpnModeOfOperation : profileName = " + profileName + " :currentMode = " + currentMode);
                result.setData(Integer.valueOf(currentMode));
                result.setStatus(0, 0);
                return result;
            } catch (Exception e) {
                if (DBG) {
                    StringBuilder append = new StringBuilder().append("getting vpn mode : Failure at ");
                    String stackTraceString = Log.getStackTraceString(e);
                    Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
                }
                return result;
            }
        }
    }

    @Override
    public EnterpriseResponseData<String> getVpnProfile(KnoxVpnContext vpnContext, String profileName) {
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            Log.d("KnoxVpnEngineService", "profile info is going to be fetched for the proifle " + profileName);
            EnterpriseResponseData<String> result = new EnterpriseResponseData();
            result.setData(null);
            result.setStatus(1, -1);
            try {
                // A null from validation means the request was rejected. Data stays null with
                // failure status.
                if (this.mKnoxVpnApiValidation.getVpnProfileValidation(vpnContext, profileName) == null) {
                    Log.d("KnoxVpnEngineService", "getting vpn profile Info failed: Error occured while validating the profile");
                    return result;
                }
                IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                if (vpnService == null) {
                    Log.d("KnoxVpnEngineService", "getting vpn profile Info failed: Error occured due to invalid interface");
                    return result;
                }
                // The connection is returned as the JSON string from the VPN service. It is logged
                // only when DBG is set.
                String jsonProfile = vpnService.getConnection(profileName);
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "getVpnProfile: jsonProfile value is " + jsonProfile);
                }
                result.setData(jsonProfile);
                result.setStatus(0, 0);
                return result;
            } catch (Exception e) {
                StringBuilder append = new StringBuilder().append("getVpnProfile exception result is ");
                String stackTraceString = Log.getStackTraceString(e);
                Log.e("KnoxVpnEngineService", append.append(stackTraceString).toString());
                return result;
            }
        }
    }
}
