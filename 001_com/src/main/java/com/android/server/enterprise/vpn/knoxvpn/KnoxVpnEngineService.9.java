package com.android.server.enterprise.vpn.knoxvpn;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.security.KeyStore;
import android.util.Log;

import com.android.internal.net.LegacyVpnInfo;
import com.android.internal.net.VpnProfile;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binder service for Knox per-app VPN policy. These methods tear down profiles, packages,
 * notifications and keystore entries, and they log failures instead of throwing.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private Context mContext;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHelper mKnoxVpnHelper;
    private ConcurrentHashMap<String, ArrayList<String>> mNotificationMap;
    private KnoxVpnProcessManager mProcessManager;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;

    /**
     * Undoes a profile's firewall, proxy, NAT and routing state, then drops its in-memory entry.
     * An unknown profile is logged and nothing changes. Any exception skips the remaining steps
     * and is logged only when DBG is set.
     */
    private void removeFromHashMapByProfileName(String profileName) {
        Log.d("KnoxVpnEngineService", "profile info is going to be removed from the device");
        VpnProfileInfo info = this.vpnConfig.getProfileEntry(profileName);
        if (info == null) {
            Log.d("KnoxVpnEngineService", "Error occured while removing hashmap by profile: The error code is 108");
            return;
        }
        try {
            if (this.vpnConfig.containsProfileEntry(profileName)) {
                String tag = info.getVendorPkgName();
                if (info.getProxyServer() != KnoxVpnConstants.DEFAULT_PROXY_SERVER || info.getPacurl() != Uri.EMPTY) {
                    getKnoxVpnPacProcessor().stopPacSupport(profileName);
                    updateProxyRules(0, profileName, getKnoxVpnHelperInstance().getListOfUid(profileName));
                    // UserHandle.getUid combines user and app id. For example, persona 10 gives 10
                    // * 100000 + 1002 = 1001002.
                    int proxyUid = UserHandle.getUid(info.getPersonaId(), 1002);
                    this.mFirewallHelper.removeRulesToAcceptProxyPackets(info.getInterfaceType(), info.getInterfaceName(), proxyUid);
                }
                // Must run before removeProfileEntry below, because it looks the profile up in
                // vpnConfig and does nothing once the entry is gone.
                removeMiscRulesForProfile(profileName);
                this.mFirewallHelper.removeRulesForNoUidPackets(info.getInterfaceName(), info.getInterfaceType(), info.getIpChainName());
                // Vendor-wide rules go only once the vendor has no profile left
                if (getKnoxVpnHelperInstance().checkIfVpnProfileTableIsEmpty(tag)) {
                    removeExemptRulesForUid(info.getVendorUid(), profileName);
                    this.mFirewallHelper.removeIpRulesForExemptedUid(info.getVendorUid(), 3);
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, this.mKnoxVpnHelper.getRegularPackageName(tag), false);
                }
                // Each exempt uid is released through three updateRulesToExemptUid calls. Only the
                // first is made without interface details.
                for (Integer now : info.getExemptPackageList()) {
                    int exemptUid = now;
                    updateRulesToExemptUid(0, 1, exemptUid, 0, null, null);
                    updateRulesToExemptUid(0, 2, exemptUid, info.getInterfaceType(), info.getInterfaceName(), info.getDefaultInterface());
                    updateRulesToExemptUid(0, 3, exemptUid, info.getInterfaceType(), info.getInterfaceName(), info.getDefaultInterface());
                }
                String ipChain = info.getIpChainName();
                this.mFirewallHelper.removeIpChainForProfile(ipChain);
                this.mFirewallHelper.removeNatRules(info.getInterfaceName(), getVirtualInterfaceType(profileName));
                this.mFirewallHelper.updateDropRulesForNoUidPackets(1, info.getInterfaceName(), info.getInterfaceAddress(), info.getDefaultInterface(), info.getV6InterfaceAddress());
                this.mFirewallHelper.removeIpRouteAndPolicyRules(info.getInterfaceName(), getVirtualInterfaceType(profileName));
                this.mFirewallHelper.removeRulesToAcceptIncomingPackets(info.getInterfaceType(), info.getInterfaceName());
                Bundle bundle = new Bundle();
                bundle.putString("profileName", profileName);
                sendMessageToHandler(16, bundle);
                // Like removeMiscRulesForProfile, this reads the entry from vpnConfig, so it has
                // to precede removeProfileEntry.
                removeProcessKillNotification(profileName);
                this.mNotificationMap.remove(profileName);
                this.vpnConfig.removeProfileEntry(profileName);
                // Last profile gone: remove the global rules as well
                if (this.vpnConfig.getProfileEntries().isEmpty()) {
                    this.mFirewallHelper.applyBlockingRulesForDns(0, 0, 5);
                    this.mFirewallHelper.removeIpBlockingRule();
                    this.mFirewallHelper.removeRulesForNoUidPackets(KnoxVpnConstants.BLOCK_APP_TRAFFIC, 3, KnoxVpnConstants.BLOCK_APP_TRAFFIC);
                    this.mFirewallHelper.flushInputSourcePackets();
                    SystemProperties.set("net.vpn.framework", "0.0");
                    // The PAC service is unbound for every active user, not only the profile's own
                    // user.
                    Iterator it = this.mKnoxVpnHelper.getListOfActiveUsers().iterator();
                    while (it.hasNext()) {
                        getKnoxVpnPacProcessor().unBindPacService(((Integer) it.next()).intValue());
                    }
                    denyAppsToMakeDnsQueryForNetId();
                    this.mKnoxVpnHelper.addOrRemoveSystemAppFromBatteryOptimization(profileName, "com.knox.vpn.proxyhandler", false);
                    this.mKnoxVpnHelper.addOrRemoveAppsFromBatteryOptimization(profileName, "com.android.vpndialogs", false);
                    unregisterFilterList();
                    int downloadManagerUid = this.mKnoxVpnHelper.getUIDForPackage(0, "com.android.providers.downloads");
                    this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
                    this.mProcessManager.unregisterProcessObserver();
                    // Each uid in AID_EXEMPT_LIST loses both its IP rule and its exempt rule.
                    Integer[] numArr = KnoxVpnConstants.AID_EXEMPT_LIST;
                    int length = numArr.length;
                    int i2 = 0;
                    while (i2 < length) {
                        Integer aid = numArr[i2];
                        this.mFirewallHelper.removeIpRulesForExemptedUid(aid.intValue(), 3);
                        this.mFirewallHelper.removeExemptRulesForUid(aid.intValue());
                        i2++;
                    }
                }
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception occured while removing the profile info from the device");
                sb.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb.toString());
            }
        }
        // Printed even when the teardown above failed part way.
        if (DBG) {
            printProfileVpnMap();
        }
    }

    /**
     * Container-wide packages are removed as a range per container. Single packages are gathered
     * into one removeMiscRules call. For a uid entry, containerId stays -1 until a container entry
     * has been seen; after that it holds that container's id. A missing profile does nothing.
     */
    private void removeMiscRulesForProfile(String profileName) {
        StringBuilder sb = new StringBuilder();
        sb.append("removeMiscRulesForProfile : profileName =  ");
        sb.append(profileName);
        Log.d("KnoxVpnEngineService", sb.toString());
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        int containerId = -1;
        List<Integer> uidList = new ArrayList<>();
        if (profileInfo != null) {
            String interfaceName = profileInfo.getInterfaceName();
            for (VpnPackageInfo info : profileInfo.getPackageList()) {
                if (this.mKnoxVpnHelper.isPackageForAddAllPackages(info)) {
                    containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(info.getPackageName());
                    removeContainerFromExceptionList(profileName, containerId);
                    this.mFirewallHelper.removeMiscRulesRange(containerId, interfaceName, getVirtualInterfaceType(profileName));
                } else {
                    int uid = info.getUid();
                    uidList.add(Integer.valueOf(uid));
                    removeUIDListFromExceptionList(profileName, containerId, uid, info.getPackageName());
                }
            }
            // Skips the firewall call when every package was container-wide.
            if (!uidList.isEmpty()) {
                this.mFirewallHelper.removeMiscRules(uidList, profileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
            }
        }
    }

    /**
     * Removes the packages owned by uid from a profile. With activate state 0, only the entry is
     * dropped and the removal is audited. Otherwise the per-uid firewall, DNS and proxy rules go
     * too. If no packages are left afterwards, or a type 1 connection's process is not running, an
     * active profile's connection is stopped.
     */
    private void removePackageListByUid(String profileName, String packageName, int uid) {
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        if (profileInfo != null) {
            int userId = UserHandle.getUserId(uid);
            List<Integer> uidList = new ArrayList<>();
            String ipChain = profileInfo.getIpChainName();
            try {
                String[] packageNames = this.mContext.getPackageManager().getPackagesForUid(uid);
                if (packageNames == null) {
                    // The uid no longer resolves, so fall back to the given package name
                    String name = this.mKnoxVpnHelper.getPersonifiedName(userId, packageName);
                    // Returns early when the package is not in the profile or the delete fails, so
                    // none of the shared cleanup below runs.
                    if (profileInfo.getPackage(name) == null || !deleteUIDFromPackageData(name)) {
                        return;
                    }
                    uidList.add(Integer.valueOf(uid));
                    // This early return also skips the filtered-package, domain and notification
                    // updates below. The resolved-uid branch does not skip them.
                    if (profileInfo.getActivateState() == 0) {
                        profileInfo.removePackageEntry(name);
                        AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", name + " removed from vpn for profile " + profileName, userId);
                        return;
                    }
                    List<Integer> uidList2 = new ArrayList<>();
                    uidList2.add(Integer.valueOf(uid));
                    this.mFirewallHelper.removeMiscRules(uidList2, profileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
                    unsetDnsSystemProperty(profileName, uid, uid);
                    updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                    profileInfo.removePackageEntry(name);
                    AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", name + " removed from vpn for profile " + profileName, userId);
                    removeUIDListFromExceptionList(profileName, userId, uid, name);
                } else {
                    int length = packageNames.length;
                    int i = 0;
                    while (i < length) {
                        String packagePersonifiedName = packageNames[i];
                        String pName = this.mKnoxVpnHelper.getPersonifiedName(userId, packagePersonifiedName);
                        // The in-memory entry is dropped only after the database delete succeeds,
                        // which keeps the two in step.
                        if (profileInfo.getPackage(pName) != null && removePackagesFromDatabase(profileName, pName)) {
                            uidList.add(Integer.valueOf(uid));
                            if (profileInfo.getActivateState() == 0) {
                                profileInfo.removePackageEntry(pName);
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", pName + " removed from vpn for profile " + profileName, userId);
                            } else {
                                List<Integer> uidList3 = new ArrayList<>();
                                uidList3.add(Integer.valueOf(uid));
                                this.mFirewallHelper.removeMiscRules(uidList3, profileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
                                unsetDnsSystemProperty(profileName, uid, uid);
                                updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                profileInfo.removePackageEntry(pName);
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", pName + " removed from vpn for profile " + profileName, userId);
                                removeUIDListFromExceptionList(profileName, userId, uid, pName);
                            }
                        }
                        i++;
                    }
                }
                // Runs even when no package matched; uidList is then empty.
                this.mFirewallHelper.removeRulesForFilteredPackages(profileInfo.getVendorPkgName(), ipChain, uidList);
                refreshDomainInHashMap(profileName);
                updateNotification(profileName, userId, false);
                int packageCount = profileInfo.getPackageCount();
                boolean serviceKilled = false;
                // A type 1 connection whose process is gone counts as killed. The connection is
                // then stopped even if packages remain.
                if (profileInfo.getVpnConnectionType() == 1 && !this.mProcessManager.processRunCheck(profileInfo)) {
                    serviceKilled = true;
                }
                // Packages remain and the service is alive, so the connection is kept.
                if (packageCount > 0 && !serviceKilled) {
                    return;
                }
                if (profileInfo.getActivateState() == 1) {
                    try {
                        IKnoxVpnService mService = getBinderInterfaceForProfile(profileName);
                        if (mService != null) {
                            int result = mService.stopConnection(profileName);
                            // A nonzero result is only audited as a failure; there is no retry.
                            if (result != 0) {
                                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred trying to stop vpn connection from profile " + profileName, userId);
                            } else {
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName, userId);
                            }
                            Log.d("KnoxVpnEngineService", "removePackagesAfterUninstall: stopping the vpn connection status for on-demand configuration after removing all the packages " + result);
                        }
                    } catch (Exception e) {
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception stopping connection for profile " + profileName + " after removing package list by uid", userId);
                        Log.d("KnoxVpnEngineService", "removePackagesAfterUninstall: stopping the vpn connection failed for on-demand configuration after removing all the packages " + Log.getStackTraceString(e));
                    }
                }
            } catch (Exception e2) {
                Log.e("KnoxVpnEngineService", "removePackagesAfterUninstall exception " + Log.getStackTraceString(e2));
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception while removing packages from vpn after uninstallation for profile " + profileName, userId);
            }
        }
    }

    /**
     * Returns false when the delete throws. Callers then keep the in-memory package entry.
     */
    private boolean removePackagesFromDatabase(String profileName, String packageName) {
        boolean retval = false;
        try {
            retval = this.mVpnStorageProvider.deleteDataByFields("VpnPackageInfo", new String[]{"packageName", "profileName"}, new String[]{packageName, profileName});
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception at removePackagesFromDatabase API ");
            sb2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb2.toString());
        }
        return retval;
    }

    /**
     * Rows are keyed by the decimal uid string; uid 1010123 matches "1010123". Errors are only
     * logged.
     */
    private void removePackagesFromPermissionCheckDb(int uid) {
        try {
            String packageUid = Integer.toString(uid);
            this.mVpnStorageProvider.deleteDataByFields("vpnNoInternetPermission", new String[]{"packageUid"}, new String[]{packageUid});
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception at removePackagestoPermissionCheckDb API ");
            sb.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb.toString());
        }
    }

    /**
     * Runs with the service's own identity. The finally block restores the caller's identity even
     * after an exception.
     */
    private void removeProcessKillNotification(String tag) {
        long origId = Binder.clearCallingIdentity();
        try {
            VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(tag);
            if (profileInfo != null) {
                // The notification id is the profile name's hashCode, and the user comes from the
                // vendor uid. For example, vendor uid 1010123 gives user 10.
                getNotificationManager().cancelAsUser(null, tag.hashCode(), new UserHandle(UserHandle.getUserId(profileInfo.getVendorUid())));
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception occured while trying to remove a notification which informed user about process restart ");
                sb.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb.toString());
            }
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
    }

    /**
     * UIDs are removed before the profile row. The in-memory teardown runs only if the row delete
     * returned true, so a failed delete leaves the profile in vpnConfig.
     */
    private void removeProfileFromHashMapAndDB(String tag) {
        Log.d("KnoxVpnEngineService", "removeProfileFromHashMapAndDB : removeProfileFromHashMapAndDB beginning");
        try {
            removeAllUidByTAG(tag);
            boolean retval = this.mVpnStorageProvider.deleteDataByFields("VpnProfileInfo", new String[]{"profileName"}, new String[]{tag});
            if (retval) {
                removeFromHashMapByProfileName(tag);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("remove vpn connection for per app : success : ");
            sb.append(retval);
            Log.d("KnoxVpnEngineService", sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("remove vpn connection for perapp : Error in handling remove connection for per app vpn Feature");
            sb2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb2.toString());
        }
    }

    /**
     * Deletes the keystore entry of a stored profile whose name matches. The connection check uses
     * the calling process's user, not containerId.
     */
    private void removeProfileFromKeyStore(String profileName, int uid, int containerId) {
        if (DBG) {
            StringBuilder sb = new StringBuilder();
            sb.append("knox vpn application is uninstalled and checking if it has created profile in keystore ");
            sb.append(profileName);
            Log.d("KnoxVpnEngineService", sb.toString());
        }
        try {
            // Only the first stored profile with this name is handled
            for (VpnProfile profile : retrieveVpnListFromStorage()) {
                if (!profile.name.equals(profileName)) {
                    continue;
                }
                LegacyVpnInfo vpnInfo = getConnectivityManagerService().getLegacyVpnInfo(UserHandle.myUserId());
                // State 3 means the legacy VPN is connected
                if (vpnInfo != null && vpnInfo.state == 3) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "The profileInfo present in the keystore is in connected state, going to stop it");
                    }
                    // A connected legacy VPN goes through prepareVpn before its key is deleted.
                    getConnectivityManagerService().prepareVpn("[Legacy VPN]", "[Legacy VPN]", containerId);
                }
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "The profileInfo present in the keystore belongs to knox, so going to delete it");
                }
                KeyStore keyStore = getKeyStore();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("VPN_");
                sb2.append(profile.key);
                // The alias is "VPN_" plus the profile key; key "abc" becomes "VPN_abc", deleted
                // under uid.
                keyStore.delete(sb2.toString(), uid);
                break;
            }
        } catch (Exception e) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Exception occured at removeProfileFromKeyStore API ");
            sb3.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb3.toString());
        }
    }
}
