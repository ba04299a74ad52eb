package com.android.server.enterprise.vpn.knoxvpn;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.VpnPolicy;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.Process;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    /**
     * Debug logs below are gated on this flag, but errors and most state logs are written
     * regardless.
     */
    private static final boolean DBG = Debug.semIsProductDev();
    private Context mContext;
    private KnoxAnalyticsData mData;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;

    /**
     * Cleans up after a package uninstall. Profiles are removed only when the package is a VPN
     * vendor, while uid-based package, exemption and permission entries are removed for any
     * package. The whole method holds the instance lock.
     */
    public void handleActionPackageRemoved(Bundle bundle) {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "handleActionPackageRemoved");
            int i = bundle.getInt("uid");
            String string = bundle.getString("package");
            int userId = UserHandle.getUserId(i);
            String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(userId, string);
            boolean z = bundle.getBoolean("new_install_or_update");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("handleActionPackageRemoved : packageName = ");
            stringBuilder.append(personifiedName);
            stringBuilder.append(" : replacing = ");
            stringBuilder.append(z);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
            if (hasVpnInterface(personifiedName)) {
                // A reinstall or update of the vendor returns before any cleanup, so its profiles,
                // uid rules and exemptions all survive the update.
                if (z) {
                    Log.d("KnoxVpnEngineService", "Package is being reinstalled. Skip remove profile");
                    return;
                }
                Log.d("KnoxVpnEngineService", "handleActionPackageRemoved : packageName is Vpn Vendor");
                String str = "profileName";
                // An exception from any profile stops the remaining profiles in the list, but the
                // policy reset and uid cleanup below still run.
                try {
                    Log.d("KnoxVpnEngineService", "handleActionPackageRemoved : Getting profile list for vendor from DB");
                    // Profiles are found by the vendor's personified name, so only this user's
                    // profiles for that vendor are removed. A null result removes nothing.
                    ArrayList dataByFields = this.mVpnStorageProvider.getDataByFields("VpnProfileInfo", new String[]{"vendorName"}, new String[]{personifiedName}, null);
                    if (dataByFields != null) {
                        Iterator it = dataByFields.iterator();
                        while (it.hasNext()) {
                            String asString = ((ContentValues) it.next()).getAsString(str);
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("handleActionPackageRemoved : Remvoing profile = ");
                            stringBuilder2.append(asString);
                            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                            removeProfileFromHashMapAndDB(asString);
                            // Keystore entries are removed with the uninstalled package's uid and
                            // user id.
                            removeProfileFromKeyStore(asString, i, userId);
                        }
                    }
                } catch (Exception e) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("handleActionPackageRemoved : Failure at ");
                    stringBuilder3.append(Log.getStackTraceString(e));
                    Log.e("KnoxVpnEngineService", stringBuilder3.toString());
                }
                VpnPolicy vpnPolicy = ((EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy")).getVpnPolicy();
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(userId);
                stringBuilder4.append("_");
                stringBuilder4.append("com.samsung.sVpn");
                // The match expects the "<userId>_<package>" form, so the policy rights are
                // restored only when this user's copy of the vendor is removed.
                if (personifiedName.equalsIgnoreCase(stringBuilder4.toString()) && vpnPolicy != null) {
                    try {
                        vpnPolicy.allowUserChangeProfiles(true);
                        vpnPolicy.allowUserAddProfiles(true);
                        vpnPolicy.allowUserSetAlwaysOn(true);
                    } catch (SecurityException e2) {
                        StringBuilder stringBuilder5 = new StringBuilder();
                        stringBuilder5.append("handleActionPackageRemoved : Exception while preventing profile edit/delete: ");
                        stringBuilder5.append(e2);
                        Log.e("KnoxVpnEngineService", stringBuilder5.toString());
                    }
                }
            }
            // A vendor package that is really being removed, not replaced, also falls through to
            // here, so its uid-based cleanup runs after its profiles are deleted.
            if (z) {
                Log.d("KnoxVpnEngineService", "vpn handle : package removed: package being updated");
                return;
            }
            String profileOwningTheUid = this.mKnoxVpnHelper.getProfileOwningTheUid(i);
            if (profileOwningTheUid != null) {
                removePackageListByUid(profileOwningTheUid, string, i);
            }
            String profileNameForExemptedUid = this.mKnoxVpnHelper.getProfileNameForExemptedUid(i);
            if (profileNameForExemptedUid != null) {
                removeExemptedUidDetailsAfterUninstall(profileNameForExemptedUid, personifiedName, i);
            }
            removePackagesFromPermissionCheckDb(i);
        }
    }

    /**
     * The hashtable is always loaded. The intent filter, the firewall helper and the blocking
     * rules are set up only when at least one profile exists. Any failure is logged and swallowed
     * so service start continues.
     */
    protected void initializeVpnDataAndVendors() {
        synchronized (this) {
            if (DBG) {
                Log.d("KnoxVpnEngineService", "initializeVpnDataAndVendors");
            }
            try {
                initializeHashtable();
                if (!this.mKnoxVpnHelper.checkIfProfileListEmpty()) {
                    setupIntentFilter();
                    // In this class mFirewallHelper is assigned only here.
                    this.mFirewallHelper = KnoxVpnFirewallHelper.getInstance();
                    addBlockingRulesForPackages();
                }
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "Error occured while trying to ini the BroadcastReceiver");
            }
        }
    }

    @Override
    public boolean isNetworkBlockedForUid(int i) {
        StringBuilder stringBuilder;
        try {
            // Only profiles with activate state 1 can block a uid; other profiles never affect the
            // result.
            for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                if (vpnProfileInfo.getActivateState() == 1) {
                    for (VpnPackageInfo vpnPackageInfo : vpnProfileInfo.getPackageList()) {
                        if (vpnPackageInfo.getUid() == i) {
                            if (vpnProfileInfo.getInterfaceName() == null || vpnProfileInfo.getInterfaceName().isEmpty()) {
                                if (DBG) {
                                    StringBuilder stringBuilder2 = new StringBuilder();
                                    stringBuilder2.append("Network blocked returned true for uid when per-app vpn is configured");
                                    stringBuilder2.append(i);
                                    Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                                }
                                return true;
                            }
                            // The first package entry matching the uid decides the answer and ends
                            // the search, so later entries and profiles are never checked for that
                            // uid. While the interface name is null or empty the uid counts as
                            // blocked; once it is set the uid is not blocked.
                            return false;
                        } else if (!(vpnPackageInfo.getUid() != -2 || UserHandle.getUserId(i) != getKnoxVpnHelperInstance().getContainerIdFromPackageName(vpnPackageInfo.getPackageName()))) {
                            // User-wide vpn for the uid's container
                            List<Integer> exemptPackageList = vpnProfileInfo.getExemptPackageList();
                            for (Integer intValue : exemptPackageList) {
                                if (i == intValue) {
                                    return false;
                                }
                            }
                            if (i == vpnProfileInfo.getVendorUid()) {
                                return false;
                            }
                            if (vpnProfileInfo.getInterfaceName() == null || vpnProfileInfo.getInterfaceName().isEmpty()) {
                                if (DBG) {
                                    stringBuilder = new StringBuilder();
                                    stringBuilder.append("Network blocked returned true for uid when user-wide vpn is configured ");
                                    stringBuilder.append(i);
                                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                                }
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        } catch (Exception unused) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Exception occured while trying to find if network is blocked for the uid ");
            stringBuilder.append(i);
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
            // Any failure while scanning reports "not blocked" rather than throwing to the binder
            // caller.
            return false;
        }
    }

    @Override
    public void notifyToAddSystemService(String str, IBinder iBinder) {
    }

    public void notifyUserKeystoreUnlocked(int i) {
    }

    @Override
    public void onAdminAdded(int i) {
        Log.d("KnoxVpnEngineService", "[onAdminAdded]");
    }

    @Override
    public void onAdminRemoved(int i) {
        Log.d("KnoxVpnEngineService", "[onAdminRemoved]");
    }

    /**
     * The admin's uid is passed to handler message 19, so the cleanup runs asynchronously. A
     * failure to post it is ignored so admin removal is not held up.
     */
    @Override
    public void onPreAdminRemoval(int i) {
        StringBuilder stringBuilder;
        Log.d("KnoxVpnEngineService", "[onPreAdminRemoval]");
        if (DBG) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Admin has VPN Permission : Pre admin remove ");
            stringBuilder.append(i);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", i);
            sendMessageToHandler(19, bundle);
        } catch (Exception unused) {
            // ignored
        }
    }

    /**
     * Unlike removeAllPackagesFromVpn this entry point does not hold the instance lock.
     */
    @Override
    public EnterpriseResponseData<Integer> removeAllContainerPackagesFromVpn(KnoxVpnContext knoxVpnContext, int i, String str) {
        KnoxVpnContext knoxVpnContext2 = knoxVpnContext;
        ContextInfo checkCallingUidPermission = checkCallingUidPermission(knoxVpnContext2);
        // For non-legacy users adminId is overwritten with the verified caller uid, so a value
        // sent by the client is not used.
        if (!checkIfLegacyUser(knoxVpnContext2.personaId)) {
            knoxVpnContext2.adminId = checkCallingUidPermission.mCallerUid;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("removeAllContainerPackagesFromVpn : containerId value is ");
        stringBuilder.append(i);
        stringBuilder.append(" profileName value is ");
        stringBuilder.append(str);
        Log.d("KnoxVpnEngineService", stringBuilder.toString());
        EnterpriseResponseData enterpriseResponseData = new EnterpriseResponseData();
        enterpriseResponseData.setData(Integer.valueOf(-1));
        enterpriseResponseData.setStatus(1, -1);
        int removeAllContainerPackagesFromVpnValidation = this.mKnoxVpnApiValidation.removeAllContainerPackagesFromVpnValidation(knoxVpnContext, i, str);
        if (removeAllContainerPackagesFromVpnValidation == 100) {
            // knoxVpnContext2 is the same object as the argument, so from here on the caller's
            // context carries the container id as personaId. removeAllPackages relies on this to
            // pick which package entries to remove.
            knoxVpnContext2.personaId = i;
            return removeAllPackages(knoxVpnContext2, str);
        }
        enterpriseResponseData.setData(Integer.valueOf(removeAllContainerPackagesFromVpnValidation));
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("removing all the container packages from vpn failed: The error code is ");
        stringBuilder2.append(removeAllContainerPackagesFromVpnValidation);
        Log.d("KnoxVpnEngineService", stringBuilder2.toString());
        // Only validation code 113 gets its own status code; any other failure keeps status (1,
        // -1) and returns the validation code as data.
        if (removeAllContainerPackagesFromVpnValidation == 113) {
            enterpriseResponseData.setStatus(1, 11);
        }
        return enterpriseResponseData;
    }

    /**
     * Removes every package of the container given by knoxVpnContext.personaId from the named
     * profile and from the database. It returns data 0 on success, 108 for an unknown profile, 110
     * when the vendor binder is missing and -1 on an exception. Callers hold the profile change
     * behind validation.
     */
    public EnterpriseResponseData<Integer> removeAllPackages(KnoxVpnContext knoxVpnContext, String str) {
        StringBuilder stringBuilder;
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("removeAllPackages : vpnContext.personaId value is ");
        stringBuilder2.append(knoxVpnContext.personaId);
        stringBuilder2.append(" profileName value is ");
        stringBuilder2.append(str);
        Log.d("KnoxVpnEngineService", stringBuilder2.toString());
        int i = knoxVpnContext.personaId;
        EnterpriseResponseData enterpriseResponseData = new EnterpriseResponseData();
        enterpriseResponseData.setData(Integer.valueOf(-1));
        enterpriseResponseData.setStatus(1, -1);
        String str2 = "KnoxVpnEngineService";
        try {
            Iterator iterator;
            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(str);
            if (profileEntry == null) {
                enterpriseResponseData.setData(Integer.valueOf(108));
                Log.d(str2, "Error while removing all the packages from vpn: The error code is 108");
                return enterpriseResponseData;
            }
            String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(i, "ADD_ALL_PACKAGES");
            Iterator iterator2 = profileEntry.getPackageList().iterator();
            List arrayList = new ArrayList();
            List arrayList2 = new ArrayList();
            while (iterator2.hasNext()) {
                VpnPackageInfo vpnPackageInfo = (VpnPackageInfo) iterator2.next();
                if (vpnPackageInfo.getCid() == i) {
                    String packageName = vpnPackageInfo.getPackageName();
                    String regularPackageName = this.mKnoxVpnHelper.getRegularPackageName(packageName);
                    int uid = vpnPackageInfo.getUid();
                    // The ADD_ALL_PACKAGES entry stands for the whole container, so its rules are
                    // removed over the container's uid range rather than for one uid.
                    if (packageName.equalsIgnoreCase(personifiedName)) {
                        removeAddAllPackageInfofromDatabase(str, i);
                        if (profileEntry.getActivateState() != 0) {
                            // ICMP unblocking and the AID_EXEMPT_LIST rules are undone only for
                            // container 0.
                            if (i == 0) {
                                blockIncomingICMPPackets(false);
                                for (int removeIpRulesForExemptedUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                    this.mFirewallHelper.removeIpRulesForExemptedUid(removeIpRulesForExemptedUid, 3);
                                    this.mFirewallHelper.removeExemptRulesForUid(removeIpRulesForExemptedUid);
                                }
                            }
                            this.mFirewallHelper.removeMiscRulesRange(i, profileEntry.getInterfaceName(), getVirtualInterfaceType(str));
                            this.mFirewallHelper.removeRangeRulesForFilteredPackages(profileEntry.getVendorPkgName(), profileEntry.getIpChainName(), i);
                            unsetDnsSystemProperty(str, this.mKnoxVpnHelper.startUid(i), this.mKnoxVpnHelper.stopUid(i));
                            updateProxyRules(2, str, getKnoxVpnHelperInstance().updateProxyList(i, true));
                            // The entry is removed through the iterator because removing from the
                            // list itself while iterating would throw
                            // ConcurrentModificationException.
                            iterator2.remove();
                            removeContainerFromExceptionList(str, i);
                        } else {
                            iterator2.remove();
                        }
                    } else {
                        boolean removePackagesFromDatabase = removePackagesFromDatabase(str, packageName);
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("removeAllPackage is called, removing per-app packets from db ");
                        stringBuilder.append(removePackagesFromDatabase);
                        Log.d(str2, stringBuilder.toString());
                        // A per-app package whose database removal fails stays in the list and
                        // keeps its firewall rules.
                        if (removePackagesFromDatabase) {
                            // arrayList2 collects every removed uid, but arrayList only those of
                            // an active profile, because misc rules exist only while the profile
                            // is active.
                            arrayList2.add(Integer.valueOf(uid));
                            if (profileEntry.getActivateState() != 0) {
                                arrayList.add(Integer.valueOf(uid));
                                unsetDnsSystemProperty(str, uid, uid);
                                updateProxyRules(2, str, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                iterator2.remove();
                                removeUIDListFromExceptionList(str, i, uid, packageName);
                            } else {
                                iterator2.remove();
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
            // Misc rules and filter rules are removed in one batch per list after the loop, not
            // once per package.
            if (!arrayList.isEmpty()) {
                this.mFirewallHelper.removeMiscRules(arrayList, profileEntry.getInterfaceName(), getVirtualInterfaceType(str));
            }
            if (!arrayList2.isEmpty()) {
                this.mFirewallHelper.removeRulesForFilteredPackages(profileEntry.getVendorPkgName(), profileEntry.getIpChainName(), arrayList2);
            }
            for (Integer intValue : this.mKnoxVpnHelper.getuserIdForExemptedUids()) {
                if (intValue == i) {
                    this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(this.mKnoxVpnHelper.getUIDForPackage(intValue, "com.android.providers.downloads"));
                }
            }
            iterator = profileEntry.getExemptPackageList().iterator();
            while (iterator.hasNext()) {
                Integer intValue2 = (Integer) iterator.next();
                // Only exempted uids that belong to this container are removed. Their rules are
                // cleared for modes 1, 2 and 3, and mode 1 is called without interface details.
                if (UserHandle.getUserId(intValue2.intValue()) == i) {
                    boolean removeExemptedListToDatabase = this.mKnoxVpnHelper.removeExemptedListToDatabase(str, intValue2.intValue());
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("removeAllPackages: removing from exempeted list ");
                    stringBuilder.append(removeExemptedListToDatabase);
                    Log.d(str2, stringBuilder.toString());
                    if (removeExemptedListToDatabase) {
                        iterator.remove();
                        updateRulesToExemptUid(0, 1, intValue2.intValue(), 0, null, null);
                        updateRulesToExemptUid(0, 2, intValue2.intValue(), profileEntry.getInterfaceType(), profileEntry.getInterfaceName(), profileEntry.getDefaultInterface());
                        updateRulesToExemptUid(0, 3, intValue2.intValue(), profileEntry.getInterfaceType(), profileEntry.getInterfaceName(), profileEntry.getDefaultInterface());
                    }
                }
            }
            // A missing vendor binder returns 110 only after the database, firewall and list
            // changes above are already applied; none of them are rolled back.
            IKnoxVpnService binderInterfaceForProfile = getBinderInterfaceForProfile(str);
            if (binderInterfaceForProfile == null) {
                enterpriseResponseData.setData(Integer.valueOf(110));
                Log.d(str2, "Error while removing all the packages from vpn: The error code is110");
                return enterpriseResponseData;
            }
            int packageCount = profileEntry.getPackageCount();
            profileEntry.getVpnConnectionType();
            // With no packages left on an active profile the vendor connection is stopped. A
            // failed or throwing stop is only audited and the call still reports success.
            if (packageCount <= 0 && profileEntry.getActivateState() == 1) {
                if (DBG) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("removeAllPackages: The profile is going to be stopped since no packages are present ");
                    stringBuilder3.append(str);
                    Log.d(str2, stringBuilder3.toString());
                }
                try {
                    if (binderInterfaceForProfile.stopConnection(str) != 0) {
                        AuditLog.logAsUser(3, 5, false, Process.myPid(), str2, "Error occurred trying to stop vpn connection from profile " + str, knoxVpnContext.personaId);
                    } else {
                        AuditLog.logAsUser(5, 5, true, Process.myPid(), str2, "Connection with vpn vendor service stopped for profile " + str, knoxVpnContext.personaId);
                    }
                } catch (Exception unused) {
                    AuditLog.logAsUser(3, 5, false, Process.myPid(), str2, "Exception stopping connection for profile " + str + " after removing all packages", knoxVpnContext.personaId);
                }
            }
            refreshDomainInHashMap(str);
            updateNotification(str, i, false);
            Log.d(str2, "removeAllPackages success: The error code is 0");
            enterpriseResponseData.setData(Integer.valueOf(0));
            enterpriseResponseData.setStatus(0, 0);
            AuditLog.logAsUser(5, 5, true, Process.myPid(), str2, "success while removing all packages from vpn for profile " + str, knoxVpnContext.personaId);
        } catch (Exception e) {
            StringBuilder stringBuilder4 = new StringBuilder();
            stringBuilder4.append("removeAllPackages failed: exception occured: The error code is -1");
            stringBuilder4.append(Log.getStackTraceString(e));
            Log.d(str2, stringBuilder4.toString());
            AuditLog.logAsUser(3, 5, false, Process.myPid(), str2, "Exception while removing all packages from vpn for profile " + str, knoxVpnContext.personaId);
        }
        try {
            // Analytics is logged only on success. Its own failures are logged and never change
            // the returned result.
            if (((Integer) enterpriseResponseData.getData()).intValue() == 0) {
                String str3 = "API:";
                String str4 = "KNOX_VPN";
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(str3);
                // The API name comes from personaId, so a call through
                // removeAllContainerPackagesFromVpn, which set personaId to the container id, is
                // reported under that name. A call through removeAllPackagesFromVpn with a nonzero
                // personaId is reported the same way.
                if (knoxVpnContext.personaId == 0) {
                    stringBuilder2.append("removeAllPackagesFromVpn");
                } else {
                    stringBuilder2.append("removeAllContainerPackagesFromVpn");
                }
                this.mData = new KnoxAnalyticsData(str4, 1, stringBuilder2.toString());
                setCommonProperties(this.mData, knoxVpnContext, str, -1);
                if (knoxVpnContext.personaId != 0) {
                    this.mData.setProperty("cid", knoxVpnContext.personaId);
                }
                KnoxAnalytics.log(this.mData);
            }
        } catch (Exception e2) {
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append("Exception = ");
            stringBuilder5.append(Log.getStackTraceString(e2));
            Log.e(str2, stringBuilder5.toString());
        }
        return enterpriseResponseData;
    }

    /**
     * Runs under the instance lock and passes personaId through unchanged; validation code 100
     * means the request passed.
     */
    @Override
    public EnterpriseResponseData<Integer> removeAllPackagesFromVpn(KnoxVpnContext knoxVpnContext, String str) {
        synchronized (this) {
            KnoxVpnContext knoxVpnContext2 = knoxVpnContext;
            ContextInfo checkCallingUidPermission = checkCallingUidPermission(knoxVpnContext2);
            if (!checkIfLegacyUser(knoxVpnContext2.personaId)) {
                knoxVpnContext2.adminId = checkCallingUidPermission.mCallerUid;
            }
            StringBuilder stringBuilder;
            if (DBG) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("removeAllPackagesFromVpn: vpnContext.personaId value is ");
                stringBuilder.append(knoxVpnContext2.personaId);
                stringBuilder.append("profileName value is ");
                stringBuilder.append(str);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
            }
            EnterpriseResponseData enterpriseResponseData = new EnterpriseResponseData();
            enterpriseResponseData.setData(Integer.valueOf(-1));
            enterpriseResponseData.setStatus(1, -1);
            int removeAllPackagesFromVpnValidation = this.mKnoxVpnApiValidation.removeAllPackagesFromVpnValidation(knoxVpnContext, str);
            if (removeAllPackagesFromVpnValidation == 100) {
                return removeAllPackages(knoxVpnContext2, str);
            }
            enterpriseResponseData.setData(Integer.valueOf(removeAllPackagesFromVpnValidation));
            stringBuilder = new StringBuilder();
            stringBuilder.append("removing all the packages from vpn failed: The error code is ");
            stringBuilder.append(removeAllPackagesFromVpnValidation);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
            return enterpriseResponseData;
        }
    }
}
