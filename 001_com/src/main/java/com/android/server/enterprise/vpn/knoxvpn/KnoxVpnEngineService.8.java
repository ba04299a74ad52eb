package com.android.server.enterprise.vpn.knoxvpn;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Debug;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.billing.EnterpriseBillingEngine;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private Context mContext;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHelper mKnoxVpnHelper;
    private ConcurrentHashMap<String, ArrayList<String>> mNotificationMap;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;

    /**
     * Writes the add-all entry for container cid as a package row whose uid column holds -2 rather
     * than a real app uid. The package name is the container-specific name from
     * getPersonifiedName, which removeAddAllPackageInfofromDatabase later matches on. Returns the
     * storage result unchanged.
     */
    private boolean migrateForAddall(String profileName, int cid) {
        String personaName = this.mKnoxVpnHelper.getPersonifiedName(cid, "ADD_ALL_PACKAGES");
        ContentValues addAllPackageInfo = new ContentValues();
        addAllPackageInfo.put("packageName", personaName);
        addAllPackageInfo.put("profileName", profileName);
        addAllPackageInfo.put("packageUid", Integer.valueOf(-2));
        addAllPackageInfo.put("packageCid", Integer.valueOf(cid));
        boolean migrateStatus = this.mVpnStorageProvider.putDataByFields("VpnPackageInfo", null, null, addAllPackageInfo);
        StringBuilder sb = new StringBuilder();
        sb.append("migration forAddall status : ");
        sb.append(migrateStatus);
        Log.d("KnoxVpnEngineService", sb.toString());
        return migrateStatus;
    }

    /**
     * Debug-only dump of every profile and its packages. Any exception is caught and logged so
     * that dumping never breaks the caller. A null entry in the profile list is logged rather than
     * skipped.
     */
    private void printProfileVpnMap() {
        if (DBG) {
            String str = "KnoxVpnEngineService";
            Log.v(str, "********************Printing profile map ********************");
            try {
                int pSize = this.vpnConfig.getProfileCount();
                StringBuilder sb = new StringBuilder();
                sb.append("No of profiles: ");
                sb.append(pSize);
                Log.v(str, sb.toString());
                for (VpnProfileInfo info : this.vpnConfig.getProfileEntries()) {
                    if (info != null) {
                        String profName = info.getProfileName();
                        String interfaceName = info.getInterfaceName();
                        int vpnTransitionState = getVPNTransitionState(profName);
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("{ProfileName = ");
                        sb2.append(profName);
                        sb2.append(": [");
                        Log.v(str, sb2.toString());
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("iface:");
                        sb3.append(interfaceName);
                        sb3.append(" ; personaId: ");
                        sb3.append(info.getPersonaId());
                        sb3.append(" ; adminId: ");
                        sb3.append(info.getAdminId());
                        Log.v(str, sb3.toString());
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("state: ");
                        sb4.append(vpnTransitionState);
                        Log.v(str, sb4.toString());
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("activated:");
                        sb5.append(info.getActivateState() == 0 ? "false " : "true ");
                        Log.v(str, sb5.toString());
                        for (VpnPackageInfo info2 : info.getPackageList()) {
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append("{ uid:");
                            sb6.append(info2.getUid());
                            sb6.append(", packageName:");
                            sb6.append(info2.getPackageName());
                            sb6.append(", profileName:");
                            sb6.append(profName);
                            sb6.append("}},");
                            Log.v(str, sb6.toString());
                        }
                    } else {
                        Log.v(str, "VpnProfileInfo contains NULL object.");
                    }
                    Log.v(str, "]},");
                }
                Log.v(str, "] ");
            } catch (Exception e) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("Exception: ");
                sb7.append(Log.getStackTraceString(e));
                Log.v(str, sb7.toString());
            }
            Log.v(str, "-----------------Printing profile map --------------------------");
        }
    }

    /**
     * Replaces the cached domain list for the profile only when storage returns a non-null list. A
     * null result leaves any earlier entry in mNotificationMap as it was. The update runs whether
     * or not DBG is set; only the dump below is debug-only.
     */
    private void refreshDomainInHashMap(String profileName) {
        String sb;
        ArrayList<String> temp_domain_list = this.mVpnStorageProvider.getDomainsByProfileName(profileName);
        if (temp_domain_list != null) {
            this.mNotificationMap.put(profileName, temp_domain_list);
        }
        if (DBG) {
            String str = "KnoxVpnEngineService";
            Log.v(str, "#################### Printing domain map ####################");
            try {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Domain Count : ");
                sb2.append(this.mNotificationMap.size());
                sb2.append(" [ ");
                Log.v(str, sb2.toString());
                for (String key : this.mNotificationMap.keySet()) {
                    ArrayList<String> domains = this.mNotificationMap.get(key);
                    String dom = "";
                    // Each domain is prefixed with a comma, so ["a.com", "b.com"] gives
                    // ",a.com,b.com", and the substring below drops the leading comma to give
                    // "a.com,b.com".
                    for (int i = 0; i < domains.size(); i++) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(dom);
                        sb3.append(",");
                        sb3.append((String) domains.get(i));
                        dom = sb3.toString();
                    }
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("{ProfileName = ");
                    sb4.append(key);
                    sb4.append(": [");
                    Log.v(str, sb4.toString());
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("    domains : ");
                    if (dom.equals("")) {
                        sb = "";
                    } else {
                        sb = dom.substring(1);
                    }
                    sb5.append(sb);
                    Log.v(str, sb5.toString());
                    Log.v(str, "]},");
                }
                Log.v(str, "] ");
            } catch (Exception e) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append("Exception: ");
                sb6.append(Log.getStackTraceString(e));
                Log.v(str, sb6.toString());
            }
            Log.v(str, "#################### Printing domain map ####################");
        }
    }

    /**
     * Restarts running apps from APPS_TO_RESTART_PROXY so they pick up a newly applied proxy. A
     * null userIdList means there is nothing to restart, and the method returns before touching
     * the calling identity. exemptedUidList is read only for whole-user entries.
     */
    private void killRunningProcessToApplyProxy(String profileName, HashMap<Integer, Boolean> userIdList, HashSet<Integer> exemptedUidList) {
        boolean isProxyKillReq = false;
        String str = "KnoxVpnEngineService";
        if (userIdList == null) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Proxy config has been applied : ");
                sb.append(userIdList);
                Log.d(str, sb.toString());
            }
            return;
        }
        // Package manager and activity manager calls below run under this service's identity, not
        // the binder caller's. Every exit path restores the identity.
        long ident = Binder.clearCallingIdentity();
        try {
            Iterator it = userIdList.keySet().iterator();
            while (it.hasNext()) {
                int user = ((Integer) it.next()).intValue();
                // A true value means the key is a user id and the proxy applies to the entire user;
                // otherwise the key is the uid of a single app.
                if (((Boolean) userIdList.get(Integer.valueOf(user))).booleanValue()) {
                    for (String pkg : KnoxVpnConstants.APPS_TO_RESTART_PROXY) {
                        int uid = getKnoxVpnHelperInstance().getUIDForPackage(user, pkg);
                        // Exempted apps keep their processes, because the proxy is not meant to
                        // reach them.
                        if (exemptedUidList.contains(Integer.valueOf(uid))) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("The following app uid ");
                            sb2.append(uid);
                            sb2.append("is not going to be restarted since it is added to exempt list");
                            Log.d(str, sb2.toString());
                        } else {
                            ApplicationInfo applicationInfo = this.mContext.getPackageManager().getApplicationInfo(pkg, 0);
                            if (getAMSInstance().checkIfProcessIsRunning(applicationInfo.processName, uid)) {
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append("Proxy config has been applied for the entire user, going to restart the app ");
                                sb4.append(pkg);
                                sb4.append("whose uid is ");
                                sb4.append(uid);
                                Log.d(str, sb4.toString());
                                getAMSInstance().killApplicationProcess(applicationInfo.processName, uid);
                                isProxyKillReq = true;
                            }
                            // Runs even when no foreground process was found, so cached background
                            // processes of the package are cleared too.
                            getAMSInstance().killBackgroundProcesses(pkg, user);
                        }
                    }
                } else {
                    String pkg2 = getKnoxVpnHelperInstance().getPackageNameForUid(user);
                    if (Arrays.asList(KnoxVpnConstants.APPS_TO_RESTART_PROXY).contains(pkg2)) {
                        ApplicationInfo applicationInfo2 = this.mContext.getPackageManager().getApplicationInfo(pkg2, 0);
                        if (getAMSInstance().checkIfProcessIsRunning(applicationInfo2.processName, user)) {
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append("Proxy config has been applied, going to restart the app ");
                            sb5.append(pkg2);
                            sb5.append("whose uid is ");
                            sb5.append(user);
                            Log.d(str, sb5.toString());
                            getAMSInstance().killApplicationProcess(applicationInfo2.processName, user);
                            isProxyKillReq = true;
                        }
                        // Here the key is an app uid, so it is turned into its user id. For
                        // example, uid 1010123 belongs to user 10.
                        getAMSInstance().killBackgroundProcesses(pkg2, UserHandle.getUserId(user));
                    }
                }
            }
            // The notification is posted only if at least one running process was actually killed.
            if (isProxyKillReq) {
                createProcessKillNotification(profileName);
            }
            Binder.restoreCallingIdentity(ident);
        } catch (Exception e2) {
            Log.e(str, "Exception occured while trying to kill application process to enable proxy");
            Binder.restoreCallingIdentity(ident);
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(ident);
            throw th;
        }
    }

    /**
     * Undoes migrateForAddall by deleting the row that matches both the container-specific add-all
     * name and the profile. Returns 0 on success, and -1 when nothing was deleted or an exception
     * was thrown.
     */
    private int removeAddAllPackageInfofromDatabase(String profileName, int cid) {
        boolean removeStatus = false;
        int status = -1;
        try {
            String removePackage = this.mKnoxVpnHelper.getPersonifiedName(cid, "ADD_ALL_PACKAGES");
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("removeAddAllPackageInfofromDatabase: removePackage value is ");
                sb.append(removePackage);
                Log.d("KnoxVpnEngineService", sb.toString());
            }
            removeStatus = this.mVpnStorageProvider.deleteDataByFields("VpnPackageInfo", new String[]{"packageName", "profileName"}, new String[]{removePackage, profileName});
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception at removeAddAllPackageInfofromDatabase API ");
            sb2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", sb2.toString());
        }
        if (removeStatus) {
            status = 0;
        }
        if (DBG) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("removeAddAllPackageInfofromDatabase: status value is ");
            sb3.append(status);
            Log.d("KnoxVpnEngineService", sb3.toString());
        }
        return status;
    }

    /**
     * Calls the billing engine under this service's identity. Exceptions are swallowed and logged
     * only in debug builds, so a billing failure never reaches the caller.
     */
    private void removeAllUidByTAG(String tag) {
        long ident = Binder.clearCallingIdentity();
        try {
            EnterpriseBillingEngine billingService = EnterpriseBillingEngine.getInstance(this.mContext);
            if (billingService != null) {
                billingService.removeAllUidByTAG(tag);
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception at removeAllUidByTAG API ");
                sb.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb.toString());
            }
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(ident);
            throw th;
        }
        Binder.restoreCallingIdentity(ident);
    }

    /**
     * Same identity handling and exception handling as removeAllUidByTAG.
     */
    private void removeContainerFromExceptionList(String containerId, int allowedVPN) {
        long ident = Binder.clearCallingIdentity();
        try {
            EnterpriseBillingEngine billingService = EnterpriseBillingEngine.getInstance(this.mContext);
            if (billingService != null) {
                billingService.removeContainerFromExceptionList(containerId, allowedVPN);
            }
        } catch (Exception e) {
            if (DBG) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception at removeContainerFromExceptionList API ");
                sb.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb.toString());
            }
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(ident);
            throw th;
        }
        Binder.restoreCallingIdentity(ident);
    }

    private void removeExemptRulesForUid(int vendorUid, String profileName) {
        StringBuilder sb = new StringBuilder();
        sb.append("removeExemptRulesForUid : vendor = ");
        sb.append(vendorUid);
        sb.append(" for profile ");
        sb.append(profileName);
        Log.d("KnoxVpnEngineService", sb.toString());
        // When chaining is enabled for this vendor, the exempt rules are left in place.
        if (1 != getChainingEnabledForProfile(vendorUid)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("removeExemptRulesForUid : vendorUid = ");
            sb2.append(vendorUid);
            Log.d("KnoxVpnEngineService", sb2.toString());
            // Uid 1000 is the Android system uid, and its exempt rules are removed through a
            // separate strongswan-specific path.
            if (vendorUid == 1000) {
                this.mFirewallHelper.removeExemptRulesForStrongswan(vendorUid);
            } else {
                this.mFirewallHelper.removeExemptRulesForUid(vendorUid);
            }
        }
    }

    /**
     * Drops an uninstalled uid from the profile's exempt list in storage, in the firewall rules
     * and in memory. Nothing happens if the profile is unknown.
     */
    private void removeExemptedUidDetailsAfterUninstall(String profileName, String exemptPackageList, int uid) {
        boolean status;
        VpnProfileInfo profileInfo = this.vpnConfig.getProfileEntry(profileName);
        if (profileInfo != null) {
            int userId = UserHandle.getUserId(uid);
            String str = "KnoxVpnEngineService";
            try {
                // No package left for the uid means it is fully gone, so the stored exempt list is
                // rewritten. Otherwise other packages still share the uid, and only this uid's
                // record is removed.
                if (this.mContext.getPackageManager().getPackagesForUid(uid) == null) {
                    Iterator it = profileInfo.getExemptPackageList().iterator();
                    while (it.hasNext()) {
                        int vpnUidNumber = ((Integer) it.next()).intValue();
                        if (vpnUidNumber == uid) {
                            status = this.mKnoxVpnHelper.updateExemptedListToDatabase(profileName, exemptPackageList, -1);
                            StringBuilder sb = new StringBuilder();
                            sb.append("removeExemptedUidDetailsAfterUninstall: removing from exempeted list ");
                            sb.append(status);
                            Log.d(str, sb.toString());
                            // Rules and the in-memory list change only after the database update
                            // succeeds. If it fails, the uid stays exempted everywhere.
                            if (status) {
                                updateRulesToExemptUid(0, 1, vpnUidNumber, 0, null, null);
                                updateRulesToExemptUid(0, 2, vpnUidNumber, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                updateRulesToExemptUid(0, 3, vpnUidNumber, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException while walking the profile's own
                                // list. Every matching entry is handled, including duplicates.
                                it.remove();
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), str, "Success removing uid = " + vpnUidNumber + " from exempted list after uninstallation for profile " + profileName, userId);
                            }
                        }
                    }
                } else {
                    Iterator it2 = profileInfo.getExemptPackageList().iterator();
                    while (it2.hasNext()) {
                        int vpnUidNumber2 = ((Integer) it2.next()).intValue();
                        if (vpnUidNumber2 == uid) {
                            status = this.mKnoxVpnHelper.removeExemptedListToDatabase(profileName, uid);
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("removeExemptedUidDetailsAfterUninstall: removing from exempeted list ");
                            sb2.append(status);
                            Log.d(str, sb2.toString());
                            if (status) {
                                updateRulesToExemptUid(0, 1, vpnUidNumber2, 0, null, null);
                                updateRulesToExemptUid(0, 2, vpnUidNumber2, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                updateRulesToExemptUid(0, 3, vpnUidNumber2, profileInfo.getInterfaceType(), profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                                it2.remove();
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), str, "Success removing uid = " + vpnUidNumber2 + " from exempted list after uninstallation for profile " + profileName, userId);
                            }
                        }
                    }
                }
                // Once no exempted uid is left for this user, the download manager exemption for
                // that user is removed as well.
                if (!this.mKnoxVpnHelper.getuserIdForExemptedUids().contains(Integer.valueOf(userId))) {
                    int uid2 = this.mKnoxVpnHelper.getUIDForPackage(userId, "com.android.providers.downloads");
                    this.mFirewallHelper.removeExemptRulesForDownloadManagerUid(uid2);
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("removePackagesAfterUninstall exception ");
                sb3.append(Log.getStackTraceString(e));
                Log.e(str, sb3.toString());
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), str, "Exception while removing packages exempted from vpn after uninstallation for profile " + profileName, userId);
            }
        }
    }
}
