package com.android.server.enterprise.vpn.knoxvpn;
import android.os.Binder;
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
import java.util.List;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback 
{
    private KnoxVpnProcessManager mProcessManager;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;
    private VpnProfileConfig vpnConfig;
    private KnoxAnalyticsData mData;

    @Override
    public EnterpriseResponseData<Integer> removeContainerPackagesFromVpn(KnoxVpnContext vpnContext, int containerId, String[] packageList, String profileName)
    {
        // Holds the service lock for the whole call, so profile entries, firewall rules and the
        // connection state are changed by one caller at a time.
        synchronized (this)
        {
            ContextInfo callerInfo = checkCallingUidPermission(vpnContext);
            // Unless the persona is a legacy user, the admin recorded in the context is replaced
            // with the verified caller uid.
            if (!checkIfLegacyUser(vpnContext.personaId)) {
                vpnContext.adminId = callerInfo.mCallerUid;
            }
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("removeContainerPackagesFromVpn : containerId value is ");
            localStringBuilder.append(containerId);
            localStringBuilder.append(" profileName value is ");
            localStringBuilder.append(profileName);
            Log.d("KnoxVpnEngineService", localStringBuilder.toString());
            // Personified name of the all-packages marker; a list entry matching it
            // (case-insensitive) is skipped, not removed.
            String containerPkgName = this.mKnoxVpnHelper.getPersonifiedName(containerId, "ADD_ALL_PACKAGES");
            EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
            // Every early return keeps this failure data (-1) and failure status unless a later
            // step overwrites the data.
            response.setData(Integer.valueOf(-1));
            response.setStatus(1, -1);
            try
            {
                int retval = this.mKnoxVpnApiValidation.removeContainerPackagesFromVpnValidation(vpnContext, containerId, packageList, profileName);
                // Only 100 lets the removal go on; any other code is returned as the data.
                if (retval != 100)
                {
                    response.setData(Integer.valueOf(retval));
                    localStringBuilder = new StringBuilder();
                    localStringBuilder.append("Error occured while removing the container packages from vpn: The error code is ");
                    localStringBuilder.append(retval);
                    Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                    // 113 is the only validation code that also changes the status reason, to 11.
                    if (retval == 113) {
                        response.setStatus(1, 11);
                    }
                    return response;
                }
                VpnProfileInfo vpnProfileInfo = this.vpnConfig.getProfileEntry(profileName);
                if (vpnProfileInfo == null)
                {
                    // The status stays at failure; only the data changes to 108.
                    response.setData(Integer.valueOf(108));
                    Log.d("KnoxVpnEngineService", "Error while removing the container packages from vpn: The error code is 108");
                    return response;
                }

                List<Integer> uidsToBeRemoved = new ArrayList<Integer>();
                List<Integer> filteredUids = new ArrayList<Integer>();
                for (String packageName : packageList)
                {
                    if (packageName.equalsIgnoreCase(containerPkgName)) {
                        continue;
                    }
                    String personifiedName = this.mKnoxVpnHelper.getPersonifiedName(containerId, packageName);
                    List<String> sharedUidsToBeRemoved = null;
                    // A false result means the package had no entry of its own, so removal falls
                    // back to the packages sharing its uid.
                    if (!removePackagesFromDatabase(profileName, personifiedName))
                    {
                        // Package has no own entry: look for the packages sharing its uid
                        String[] sharedUidPackages = null;
                        // The shared-uid lookup runs under the service's own identity; the finally
                        // block restores the caller's identity even if the lookup throws.
                        long token = Binder.clearCallingIdentity();
                        try
                        {
                            sharedUidPackages = getSharedUidPackges(new String[] { packageName }, containerId);
                        }
                        catch (Exception e)
                        {
                            // treated as having no shared uid packages
                        }
                        finally
                        {
                            Binder.restoreCallingIdentity(token);
                        }
                        // A package with neither its own entry nor shared-uid packages is skipped
                        // without any error.
                        if ((sharedUidPackages == null) || (sharedUidPackages.length <= 0)) {
                            continue;
                        }
                        sharedUidsToBeRemoved = new ArrayList<String>();
                        for (String sharedPackage : sharedUidPackages)
                        {
                            String str = this.mKnoxVpnHelper.getPersonifiedName(containerId, sharedPackage);
                            // Only shared packages whose database entry was actually removed are
                            // torn down below.
                            if (removePackagesFromDatabase(profileName, str)) {
                                sharedUidsToBeRemoved.add(str);
                            }
                        }
                    }

                    if ((sharedUidsToBeRemoved != null) && (sharedUidsToBeRemoved.size() > 0))
                    {
                        for (String sharedName : sharedUidsToBeRemoved)
                        {
                            VpnPackageInfo vpnPackageInfo = vpnProfileInfo.getPackage(sharedName);
                            if (vpnPackageInfo == null) {
                                continue;
                            }
                            // Entries belonging to another container are left untouched.
                            if (vpnPackageInfo.getCid() != containerId) {
                                continue;
                            }
                            // filteredUids takes every matching uid, whatever the activation
                            // state; uidsToBeRemoved takes only uids of an activated profile.
                            filteredUids.add(Integer.valueOf(vpnPackageInfo.getUid()));
                            // For a profile that is not activated, only the entry is dropped;
                            // permission, DNS, proxy and exception-list cleanup runs only when it
                            // is activated.
                            if (vpnProfileInfo.getActivateState() == 0)
                            {
                                vpnProfileInfo.removePackageEntry(sharedName);
                                continue;
                            }
                            // The uid is read before removePackageEntry drops the entry it comes
                            // from.
                            int uid = vpnPackageInfo.getUid();
                            uidsToBeRemoved.add(Integer.valueOf(uid));
                            removePackagesFromPermissionCheckDb(uid);
                            unsetDnsSystemProperty(profileName, uid, uid);
                            updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                            vpnProfileInfo.removePackageEntry(sharedName);
                            removeUIDListFromExceptionList(profileName, containerId, uid, sharedName);
                        }
                    }
                    else
                    {
                        VpnPackageInfo vpnPackageInfo = vpnProfileInfo.getPackage(personifiedName);
                        if ((vpnPackageInfo != null) && (vpnPackageInfo.getCid() == containerId))
                        {
                            filteredUids.add(Integer.valueOf(vpnPackageInfo.getUid()));
                            if (vpnProfileInfo.getActivateState() == 0)
                            {
                                vpnProfileInfo.removePackageEntry(personifiedName);
                            }
                            else
                            {
                                int uid = vpnPackageInfo.getUid();
                                uidsToBeRemoved.add(Integer.valueOf(uid));
                                removePackagesFromPermissionCheckDb(uid);
                                unsetDnsSystemProperty(profileName, uid, uid);
                                updateProxyRules(2, profileName, getKnoxVpnHelperInstance().updateProxyList(uid, false));
                                vpnProfileInfo.removePackageEntry(personifiedName);
                                removeUIDListFromExceptionList(profileName, containerId, uid, personifiedName);
                            }
                        }
                    }
                }

                // Firewall rules are removed in one batch after the loop and run even when both
                // uid lists are empty.
                this.mFirewallHelper.removeMiscRules(uidsToBeRemoved, vpnProfileInfo.getInterfaceName(), getVirtualInterfaceType(profileName));
                this.mFirewallHelper.removeRulesForFilteredPackages(vpnProfileInfo.getVendorPkgName(), vpnProfileInfo.getIpChainName(), filteredUids);
                refreshDomainInHashMap(profileName);
                updateNotification(profileName, containerId, false);
                // Read after the loop, so this count reflects the removals just made.
                int pkgNum = vpnProfileInfo.getPackageCount();
                int connectionType = vpnProfileInfo.getVpnConnectionType();
                boolean processStopped = false;
                // The process check applies only to connection type 1; for other types only the
                // package count can stop the connection.
                if ((connectionType == 1) && (!this.mProcessManager.processRunCheck(vpnProfileInfo))) {
                    processStopped = true;
                }
                // Stop the connection once no package is left or the on-demand process is gone
                if (((pkgNum <= 0) || processStopped) && (vpnProfileInfo.getActivateState() == 1))
                {
                    try
                    {
                        IKnoxVpnService vpnService = getBinderInterfaceForProfile(profileName);
                        if (vpnService != null)
                        {
                            // A failed or throwing stop is only logged; the response is still
                            // reported as success.
                            int status = vpnService.stopConnection(profileName);
                            if (status != 0) {
                                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Error occurred trying to stop vpn connection from profile " + profileName, vpnContext.personaId);
                            } else {
                                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Connection with vpn vendor service stopped for profile " + profileName, vpnContext.personaId);
                            }
                            localStringBuilder = new StringBuilder();
                            localStringBuilder.append("stopping the vpn connection status for on-demand configuration after removing all the container packages ");
                            localStringBuilder.append(status);
                            Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                        }
                    }
                    catch (Exception e)
                    {
                        AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception stopping connection for profile " + profileName + " after removing all container packages", vpnContext.personaId);
                        localStringBuilder = new StringBuilder();
                        localStringBuilder.append("stopping the vpn connection failed for on-demand configuration after removing all the container packages ");
                        localStringBuilder.append(Log.getStackTraceString(e));
                        Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                    }
                }
            }
            catch (Exception e)
            {
                localStringBuilder = new StringBuilder();
                localStringBuilder.append("Error occured while removing all container packages from vpn: exception occured: The error code is -1");
                localStringBuilder.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", localStringBuilder.toString());
                response.setData(Integer.valueOf(-1));
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Exception while removing all container packages from vpn for profile " + profileName, vpnContext.personaId);
                return response;
            }

            Log.d("KnoxVpnEngineService", "removing all container packages from vpn is a success: The error code is 0");
            response.setData(Integer.valueOf(0));
            response.setStatus(0, 0);
            AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "success while removing all the packages from vpn for profile " + profileName, vpnContext.personaId);
            try
            {
                // Always true at this point, since the data was just set to 0.
                if (response.getData().intValue() == 0)
                {
                    this.mData = new KnoxAnalyticsData("KNOX_VPN", 1, "API:removeContainerPackagesFromVpn");
                    setCommonProperties(this.mData, vpnContext, profileName, -1);
                    // Sorted, comma separated package list for analytics
                    Arrays.sort(packageList);
                    StringBuffer pkgBuffer = new StringBuffer(packageList[0]);
                    for (int i = 1; i < packageList.length; i++) {
                        // For example, {"b", "a"} is logged as "a,b".
                        pkgBuffer.append("," + packageList[i]);
                    }
                    this.mData.setProperty("pkgLst", pkgBuffer.toString());
                    this.mData.setProperty("cid", containerId);
                    KnoxAnalytics.log(this.mData);
                }
            }
            catch (Exception e)
            {
                Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e));
            }
            return response;
        }
    }
}
