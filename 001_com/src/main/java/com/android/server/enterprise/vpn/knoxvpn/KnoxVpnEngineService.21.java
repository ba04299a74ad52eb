package com.android.server.enterprise.vpn.knoxvpn;
import android.os.Binder;
import android.os.Bundle;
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private KnoxAnalyticsData mData;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnProcessManager mProcessManager;
    private VpnProfileConfig vpnConfig;

    @Override
    public EnterpriseResponseData<Integer> removePackagesFromVpn(KnoxVpnContext knoxVpnContext, String[] packageList, String profileName) {
        EnterpriseResponseData<Integer> enterpriseResponseData;
        synchronized (this) {
            ContextInfo callerInfo = checkCallingUidPermission(knoxVpnContext);
            // For non-legacy personas the admin id supplied by the caller is replaced by the
            // verified calling uid.
            if (!checkIfLegacyUser(knoxVpnContext.personaId)) {
                knoxVpnContext.adminId = callerInfo.mCallerUid;
            }
            Log.d("KnoxVpnEngineService", "package is going to be removed from vpn for the profile " + profileName);
            StringBuilder removedPackages = new StringBuilder();
            int personaId = knoxVpnContext.getPersonaId();
            // This personified name is skipped in the loop below, so it is never removed by this
            // method.
            String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(personaId, "ADD_ALL_PACKAGES");
            enterpriseResponseData = new EnterpriseResponseData<>();
            enterpriseResponseData.setData(2);
            enterpriseResponseData.setStatus(1, -1);
            try {
                int removePackagesFromVpnValidation = this.mKnoxVpnApiValidation.removePackagesFromVpnValidation(knoxVpnContext, packageList, profileName);
                // Any validation result other than 100 is returned to the caller unchanged as the
                // data.
                if (removePackagesFromVpnValidation != 100) {
                    enterpriseResponseData.setData(removePackagesFromVpnValidation);
                    Log.d("KnoxVpnEngineService", "Error occured while removing packages from vpn: The error code is " + removePackagesFromVpnValidation);
                } else {
                    VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                    if (profileEntry == null) {
                        enterpriseResponseData.setData(108);
                        Log.d("KnoxVpnEngineService", "Error while removing the packages from vpn: The error code is 108");
                    } else {
                        List<Integer> activeUids = new ArrayList<>();
                        List<Integer> filteredUids = new ArrayList<>();
                        int length = packageList.length;
                        for (int i = 0; i < length; i++) {
                            String packageName = packageList[i];
                            if (packageName.equalsIgnoreCase(personifiedName)) {
                                continue;
                            }
                            String personifiedName2 = this.mKnoxVpnHelper.getPersonifiedName(personaId, packageName);
                            ArrayList<String> sharedPackages = null;
                            // Only when the package itself is not removed from the database are
                            // its shared-uid packages tried; otherwise the else branch below
                            // handles the package alone.
                            if (!removePackagesFromDatabase(profileName, personifiedName2)) {
                                String[] sharedUidPackages = null;
                                // The lookup runs under this service's identity; the finally block
                                // restores the caller's identity even when the lookup throws.
                                long clearCallingIdentity = Binder.clearCallingIdentity();
                                try {
                                    sharedUidPackages = getSharedUidPackges(new String[]{packageName}, personaId);
                                } catch (Exception e) {
                                    // a failed shared uid lookup leaves this package untouched
                                } finally {
                                    Binder.restoreCallingIdentity(clearCallingIdentity);
                                }
                                // With no shared-uid packages there is nothing more to remove for
                                // this name, so it is skipped.
                                if (sharedUidPackages == null || sharedUidPackages.length <= 0) {
                                    continue;
                                }
                                sharedPackages = new ArrayList<>();
                                for (String sharedPackage : sharedUidPackages) {
                                    String personifiedName3 = this.mKnoxVpnHelper.getPersonifiedName(personaId, sharedPackage);
                                    // Only shared packages actually removed from the database go
                                    // on to rule cleanup.
                                    if (removePackagesFromDatabase(profileName, personifiedName3)) {
                                        sharedPackages.add(personifiedName3);
                                    }
                                }
                            }
                            if (sharedPackages != null && sharedPackages.size() > 0) {
                                Iterator<String> it = sharedPackages.iterator();
                                while (it.hasNext()) {
                                    String sharedPackageName = it.next();
                                    VpnPackageInfo packageInfo = profileEntry.getPackage(sharedPackageName);
                                    // Entries belonging to another persona id are left in the
                                    // profile.
                                    if (packageInfo != null && packageInfo.getCid() == personaId) {
                                        filteredUids.add(Integer.valueOf(packageInfo.getUid()));
                                        // For an inactive profile only the entry is dropped; DNS,
                                        // proxy, permission and exception-list cleanup happen only
                                        // while the profile is active.
                                        if (profileEntry.getActivateState() == 0) {
                                            profileEntry.removePackageEntry(sharedPackageName);
                                            removedPackages.append(sharedPackageName).append(", ");
                                        } else {
                                            // The uid is read from the package info before the
                                            // entry is removed from the profile.
                                            int uid = packageInfo.getUid();
                                            activeUids.add(Integer.valueOf(uid));
                                            removePackagesFromPermissionCheckDb(uid);
                                            unsetDnsSystemProperty(profileName, uid, uid);
                                            updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                            profileEntry.removePackageEntry(sharedPackageName);
                                            removedPackages.append(sharedPackageName).append(", ");
                                            removeUIDListFromExceptionList(profileName, personaId, uid, sharedPackageName);
                                        }
                                    }
                                }
                            } else {
                                VpnPackageInfo packageInfo2 = profileEntry.getPackage(personifiedName2);
                                if (packageInfo2 != null && packageInfo2.getCid() == personaId) {
                                    filteredUids.add(Integer.valueOf(packageInfo2.getUid()));
                                    if (profileEntry.getActivateState() == 0) {
                                        profileEntry.removePackageEntry(personifiedName2);
                                        removedPackages.append(personifiedName2).append(", ");
                                    } else {
                                        int uid2 = packageInfo2.getUid();
                                        activeUids.add(Integer.valueOf(uid2));
                                        removePackagesFromPermissionCheckDb(uid2);
                                        unsetDnsSystemProperty(profileName, uid2, uid2);
                                        updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid2, false));
                                        profileEntry.removePackageEntry(personifiedName2);
                                        removedPackages.append(personifiedName2).append(", ");
                                        removeUIDListFromExceptionList(profileName, personaId, uid2, personifiedName2);
                                    }
                                }
                            }
                        }
                        // Firewall rules are removed once for all uids collected in the loop,
                        // including when no package matched.
                        this.mFirewallHelper.removeMiscRules(activeUids, profileEntry.getInterfaceName(), getVirtualInterfaceType(profileName));
                        this.mFirewallHelper.removeRulesForFilteredPackages(profileEntry.getVendorPkgName(), profileEntry.getIpChainName(), filteredUids);
                        refreshDomainInHashMap(profileName);
                        updateNotification(profileName, personaId, false);
                        int packageCount = profileEntry.getPackageCount();
                        // The connection is stopped when no packages remain, or when the
                        // connection type is 1 and the process check fails, but only while the
                        // profile is active.
                        boolean stopNeeded = profileEntry.getVpnConnectionType() == 1 && !this.mProcessManager.processRunCheck(profileEntry);
                        if ((packageCount <= 0 || stopNeeded) && profileEntry.getActivateState() == 1) {
                            try {
                                IKnoxVpnService binderInterfaceForProfile = getBinderInterfaceForProfile(profileName);
                                if (binderInterfaceForProfile != null) {
                                    int stopConnection = binderInterfaceForProfile.stopConnection(profileName);
                                    // A nonzero stop result is only audited; the removal is still
                                    // reported as a success.
                                    if (stopConnection != 0) {
                                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error stopping connection for vpn profile " + profileName + ". Vendor service might not be running", knoxVpnContext.personaId);
                                    } else {
                                        AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName + " after removing all the packages", knoxVpnContext.personaId);
                                    }
                                    Log.d("KnoxVpnEngineService", "stopping the vpn connection status for on-demand configuration after removing all the packages " + stopConnection);
                                }
                            } catch (Exception e) {
                                // A failure to stop the connection is only logged and audited; it
                                // does not change the result.
                                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception stopping connection for profile " + profileName + " after removing packages from vpn", knoxVpnContext.personaId);
                                Log.d("KnoxVpnEngineService", "stopping the vpn connection failed for on-demand configuration after removing all the packages " + Log.getStackTraceString(e));
                            }
                        }
                        Log.d("KnoxVpnEngineService", "removing packages from vpn is a success: The error code is 0");
                        // Success is reported once the loop finishes, even if none of the names
                        // matched an entry.
                        enterpriseResponseData.setData(0);
                        enterpriseResponseData.setStatus(0, 0);
                        try {
                            if (enterpriseResponseData.getData().intValue() == 0) {
                                this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removePackagesFromVpn");
                                setCommonProperties(this.mData, knoxVpnContext, profileName, -1);
                                // This sorts the caller's array in place, e.g. {"b", "a"} becomes
                                // {"a", "b"} and is logged as "a,b". An empty array throws here;
                                // the catch below only logs it, so the success result stands.
                                Arrays.sort(packageList);
                                StringBuffer stringBuffer = new StringBuffer(packageList[0]);
                                for (int i2 = 1; i2 < packageList.length; i2++) {
                                    stringBuffer.append("," + packageList[i2]);
                                }
                                this.mData.setProperty("pkgLst", stringBuffer.toString());
                                KnoxAnalytics.log(this.mData);
                            }
                        } catch (Exception e2) {
                            Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e2));
                        }
                        if (removedPackages.length() > 0) {
                            // Drops the trailing ", " separator, e.g. "p1, p2, " is logged as "p1,
                            // p2".
                            AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", removedPackages.subSequence(0, removedPackages.length() - 2).toString() + " removed from vpn for profile " + profileName, knoxVpnContext.personaId);
                        }
                    }
                }
            } catch (Exception e3) {
                // Any exception sets the data to -1; the status keeps whatever was last set.
                Log.d("KnoxVpnEngineService", "Error occured while removing packages from vpn: exception occured: The error code is -1" + Log.getStackTraceString(e3));
                enterpriseResponseData.setData(-1);
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception while removing packages from vpn for profile " + profileName, knoxVpnContext.personaId);
            }
        }
        return enterpriseResponseData;
    }

    /**
     * Runs when the connection goes down. Nothing is done for an unknown profile or one with route
     * type 0.
     */
    protected void removeRulesAfterVpnDisconnected(Bundle bundle) {
        synchronized (this) {
            String string = bundle.getString("bundle_profile_name");
            Log.d("KnoxVpnEngineService", "vpn connection is down, going to remove the rules for the profile " + string);
            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(string);
            if (profileEntry == null || profileEntry.getRouteType() == 0) {
                return;
            }
            handleChainingScenarioForStopConnection(string);
        }
    }
}
