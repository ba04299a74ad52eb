package com.android.server.enterprise.vpn.knoxvpn;

import android.content.ContentValues;
import android.net.UidRange;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemProperties;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.List;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private KnoxAnalyticsData mData;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnProcessManager mProcessManager;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;

    /**
     * Runs the network-management call under this service's own identity rather than the binder
     * caller's. The finally block restores the caller identity even when the call throws.
     * Exceptions are only logged.
     */
    protected void denyAppsToMakeDnsQueryForNetId() {
        long token = Binder.clearCallingIdentity();
        try {
            List<UidRange> uidRanges = new ArrayList<>();
            // A single UidRange(0, 0) is passed, together with net id 0.
            uidRanges.add(new UidRange(0, 0));
            getNetworkManagementService().removeAppIdFromMakingDnsQueryForNetid(0, (UidRange[]) uidRanges.toArray(new UidRange[uidRanges.size()]));
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Error at denyAppsToMakeDnsQueryForNetId");
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    @Override
    public EnterpriseResponseData<Integer> createVpnProfile(KnoxVpnContext knoxVpnContext, String vpnValue) {
        // Serializes profile creation. This keeps the profile id read from storage and the
        // first-profile check below consistent across concurrent binder calls.
        synchronized (this) {
            ContextInfo ctxInfo = checkCallingUidPermission(knoxVpnContext);
            // For non-legacy users, the admin id is replaced by the calling uid, whatever the
            // caller supplied.
            if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
                knoxVpnContext.adminId = ctxInfo.mCallerUid;
            }
            EnterpriseResponseData<Integer> responseData = new EnterpriseResponseData<>();
            // Defaults to data -1 and a failure status. Every early return below keeps the failure
            // status and only changes the data code.
            responseData.setData(Integer.valueOf(-1));
            responseData.setStatus(1, -1);
            if (knoxVpnContext != null) {
                String vendor = knoxVpnContext.vendorName;
                Log.d("KnoxVpnEngineService", "createVpnProfile: vendorName = " + vendor + " : personaId = " + knoxVpnContext.personaId);
                int validateResult = this.mKnoxVpnApiValidation.createVpnProfileValidation(knoxVpnContext, vpnValue);
                // 100 means validation passed. Any other value is returned to the caller as the
                // error code.
                if (validateResult != 100) {
                    responseData.setData(Integer.valueOf(validateResult));
                    Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is " + validateResult);
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred while validating profile information for vendor " + vendor, knoxVpnContext.personaId);
                    return responseData;
                }
                try {
                    String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(knoxVpnContext.personaId, vendor);
                    // The vendor service is looked up by the per-persona name, so the same vendor
                    // in different personas resolves separately.
                    IKnoxVpnService vpnInterface = getVpnInterface(personifiedName);
                    if (vpnInterface == null) {
                        responseData.setData(Integer.valueOf(110));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 110");
                        return responseData;
                    }
                    String profileName = this.mKnoxVpnHelper.getProfileNameFromJsonString(vpnValue);
                    syncVpnProfile(vpnInterface, profileName);
                    int createConnectionStatus = vpnInterface.createConnection(vpnValue);
                    // The vendor reports success as 0. On failure nothing has been stored locally
                    // yet, so there is nothing to undo.
                    if (createConnectionStatus != 0) {
                        responseData.setData(Integer.valueOf(102));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 102");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error received from vendor while creating vpn connection for profile " + profileName, knoxVpnContext.personaId);
                        return responseData;
                    }
                    // The id is read before the database insert. It serves as the new profile's id
                    // and as the key for the analytics count update below.
                    int profileId = this.mVpnStorageProvider.getProfileId();
                    // The vendor connection already exists here, so a failed insert must remove it
                    // again. The remove status is only logged, and error 126 is returned either
                    // way.
                    if (!this.mKnoxVpnHelper.addVpnProfileToDatabase(knoxVpnContext, vpnValue, profileId)) {
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : failure to add the entry to db");
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("profileName", profileName);
                        sendMessageToHandler(16, bundle);
                        int removeStatus = vpnInterface.removeConnection(profileName);
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : removeStatus value is " + removeStatus);
                        }
                        responseData.setData(Integer.valueOf(126));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 126");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred while adding profile " + profileName + " into database", knoxVpnContext.personaId);
                        return responseData;
                    }
                    // By this point the database row exists. A failed map insert therefore also
                    // removes the profile's uids and its database row before returning 127.
                    if (!this.mKnoxVpnHelper.addVpnProfileToMap(knoxVpnContext, vpnValue, profileId)) {
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : failure to add the entry to local entry");
                        }
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("profileName", profileName);
                        sendMessageToHandler(16, bundle2);
                        int removeStatus = vpnInterface.removeConnection(profileName);
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "knox vpn profile creation failed : removeStatus value is " + removeStatus);
                        }
                        removeAllUidByTAG(profileName);
                        this.mVpnStorageProvider.deleteDataByFields("VpnProfileInfo", new String[]{"profileName"}, new String[]{profileName});
                        responseData.setData(Integer.valueOf(127));
                        Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: The error code is 127");
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred while adding vpn profile " + profileName + " in vpn map", knoxVpnContext.personaId);
                        return responseData;
                    }
                    // The first profile sets up the shared firewall and framework state
                    if (this.vpnConfig.getProfileEntries().size() == 1) {
                        // The map now holds the new profile, so a size of 1 means this is the only
                        // profile. The shared setup runs once, when the first profile is added.
                        setupIntentFilter();
                        this.mFirewallHelper = KnoxVpnFirewallHelper.getInstance();
                        addRulesToAllowLocalSourcePackets(false);
                        this.mFirewallHelper.updateIpBlockingRule();
                        this.mFirewallHelper.addRulesForNoUidPackets(KnoxVpnConstants.BLOCK_APP_TRAFFIC, KnoxVpnConstants.BLOCK_APP_TRAFFIC, 3);
                        Log.d("KnoxVpnEngineService", "Setting the system property to confirm Generic vpn policy has been configured");
                        // Marks that the generic VPN framework has been configured.
                        SystemProperties.set("net.vpn.framework", "2.0");
                        allowAppsToMakeDnsQueryForNetId();
                        this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, "com.android.vpndialogs", true);
                    }
                    // Connection type 1 needs the process observer. It is registered only if it is
                    // not already registered, so creating later profiles does not register it
                    // twice.
                    if (this.mKnoxVpnHelper.getConnectionType(profileName) == 1 && !this.mProcessManager.isProcessObserverRegistered()) {
                        this.mProcessManager.registerProcessObserver();
                    }
                    this.mKnoxVpnHelper.allowApplicationToSendFd(knoxVpnContext.personaId);
                    // Exempts the vendor package's own uid from this profile's rules.
                    addExemptRulesForUid(this.mKnoxVpnHelper.getUidForPackageName(personifiedName), profileName);
                    this.mKnoxVpnHelper.addOrRemoveSystemAppFromBatteryOptimization(profileName, "com.knox.vpn.proxyhandler", true);
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, vendor, true);
                    // Each profile gets its own chain name. The chain must be created before the
                    // output-chain rules that refer to it are added.
                    String setRandomIpChainName = this.mKnoxVpnHelper.setRandomIpChainName(profileName);
                    Log.d("KnoxVpnEngineService", "The IP Chain Name obtained for the profile " + profileName + " is " + setRandomIpChainName);
                    this.mFirewallHelper.createIpChainForProfile(setRandomIpChainName);
                    this.mFirewallHelper.addRulesInOutputChain(setRandomIpChainName);
                    Log.d("KnoxVpnEngineService", "profileid : " + profileId);
                    ContentValues values = new ContentValues();
                    // Updates the analytics row whose count equals the id just used. For example,
                    // profileId 3 turns the row with profileCount "3" into 4.
                    values.put("profileCount", new Integer(profileId + 1));
                    this.mVpnStorageProvider.putDataByFields("VpnAnalyticsTable", new String[]{"profileCount"}, new String[]{String.valueOf(profileId)}, values);
                    Log.d("KnoxVpnEngineService", "knox vpn profile creation success: The error code is " + createConnectionStatus);
                    AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Vpn profile " + profileName + " successfully created", knoxVpnContext.personaId);
                    responseData.setData(Integer.valueOf(createConnectionStatus));
                    // This is the only place the status becomes success. The data is always 0
                    // here, because a non-zero status returned earlier.
                    responseData.setStatus(0, 0);
                    // An analytics failure is caught and logged, so it cannot change a successful
                    // result.
                    try {
                        if (((Integer) responseData.getData()).intValue() == 0) {
                            this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:createVpnProfile");
                            setCommonProperties(this.mData, knoxVpnContext, profileName, -1);
                            setPropertiesWithLocalEntry(this.mData, profileName);
                            KnoxAnalytics.log(this.mData);
                        }
                    } catch (Exception e) {
                        Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e));
                    }
                    return responseData;
                } catch (Exception e) {
                    responseData.setData(Integer.valueOf(-1));
                    Log.d("KnoxVpnEngineService", "knox vpn profile creation failed: exception occured: The error code is -1" + Log.getStackTraceString(e));
                    AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception occurred while creating vpn profile for vendor " + vendor, knoxVpnContext.personaId);
                    return responseData;
                }
            }
            // Reached only when the context is null.
            return responseData;
        }
    }
}
