package com.android.server.enterprise.vpn.knoxvpn;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.LinkProperties;
import android.net.UidRange;
import android.os.Binder;
import android.os.Debug;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.sec.enterprise.auditlog.AuditLog;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.billing.EnterpriseBillingEngine;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.analytics.KnoxAnalytics;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback
{
    private static final boolean DBG = Debug.semIsProductDev();

    private Context mContext;
    private KnoxAnalyticsData mData;
    private KnoxVpnFirewallHelper mFirewallHelper;
    private HashMap<String, VpnServiceConnection> mVpnConnectionList;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnApiValidation mKnoxVpnApiValidation;

    /**
     * * This API internally takes care of filtering the list of packages
     * received from vpn client and removing packages which should not be
     * routed via vpn.
     */

    private EnterpriseResponseData<Integer> addPackages(KnoxVpnContext appContext,
        String[] packages, String profileName, boolean isContainer) {

        // The defaults are data 2 and status (1, -1). They are returned unchanged when appContext
        // is null.
        EnterpriseResponseData<Integer> response = new EnterpriseResponseData<Integer>();
        Integer returnValue = Integer.valueOf(2);
        response.setData(returnValue);
        response.setStatus(1, -1);
        if (appContext == null) {
            return response;
        }

        int knoxVpnErrCode;
        int adminId = appContext.adminId;
        int personaId = appContext.personaId;
        List < Integer > updatedUidList = new ArrayList < Integer > ();
        String ipChainName = mKnoxVpnHelper.getIpChainNameForProfile(profileName);
        Log.d("KnoxVpnEngineService", "addPackages : profileName value is " + profileName +
            "personaId value is" + personaId);
        try {
            // the validation returns 100 when the request is valid
            if ((knoxVpnErrCode = mKnoxVpnApiValidation.addPackagesToVpnValidation
                (appContext, packages, profileName)) != 100) {

            	response.setData(knoxVpnErrCode);

                Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn(addPackagesToVpnValidation): The error code is " + knoxVpnErrCode);
                return response;
            }

            IPackageManager packageManager = IPackageManager.Stub.asInterface(
                ServiceManager.getService("package"));
            StringBuilder strPackages = new StringBuilder();
            String imsi_PackgeId = this.mKnoxVpnHelper.getPersonifiedName(personaId, "ADD_ALL_PACKAGES");
            for (int i = 0; i < packages.length; i++) {
                String packageName = packages[i];
                int uid = this.mKnoxVpnHelper.getUIDForPackage(personaId, packageName);
                if(uid>0)
                {
					// A uid this profile already owns is skipped. It is not written to the DB
					// again, gets no firewall rule and is left out of the audit list.
					String targetProfile = this.mKnoxVpnHelper.getProfileOwningTheUid(uid);
					if (targetProfile != null && targetProfile.equalsIgnoreCase(profileName)) {
						Log.d("KnoxVpnEngineService", "addPackages:uid already added to the profile, skipping it " + uid + packageName);
						continue;
					}

                    // This also skips when the profile holds the persona-wide "ADD_ALL_PACKAGES"
                    // entry and the uid's user is this persona, since that entry already covers
                    // the app.
                    targetProfile = this.mKnoxVpnHelper.getProfileOwningThePackage(imsi_PackgeId);
                    if (targetProfile != null && targetProfile.equalsIgnoreCase(profileName) && personaId == UserHandle.getUserId(uid)) {
                        Log.d("KnoxVpnEngineService", "addPackages:userId for the appId already added to the profile, skipping it " + uid);
                        continue;
                    }

                    if (packageManager != null) {
                        // A uid without INTERNET is parked in the permission-check DB and skipped,
                        // so it is never written to the package DB here.
                        if (packageManager.checkUidPermission("android.permission.INTERNET", uid)!= PackageManager.PERMISSION_GRANTED) {
                            Log.d("KnoxVpnEngineService", "addPackages:uid is not granted internet permission " + uid + packageName);
                            writePackagestoPermissionCheckDb(profileName, packageName, personaId, uid);
                            continue;
                        } else {
                            Log.d("KnoxVpnEngineService", "addPackages:uid is granted internet permission " + uid + packageName);
                            updatedUidList.add(uid);
                            addUIDListToExceptionList(profileName, personaId, uid, packageName);
                        }
                    }
                }

                // Packages with uid <= 0, or with no package manager, bypass the checks above but
                // are still written here, with no firewall rule.
                int status = writePackageToDB(profileName, packageName, uid, personaId);

                // A write failure ends the loop. Packages already written stay written, and the
                // audit log first records those successes, then the failure. Status stays (1, -1).
                if (status == -1) {
                    Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn(writePackageToDB): The error code is " + status);
                    response.setData(
                        (status == -1) ? Integer.valueOf(1) : Integer.valueOf(status));

                    // This drops the trailing ", " separator. For example, "a, b, " becomes "a,
                    // b".
                    if (strPackages.length() > 0) {
                        AuditLog.logAsUser(5, 5, true,
                            android.os.Process.myPid(), "KnoxVpnEngineService", strPackages.subSequence(0,
                                strPackages.length() - 2)
                            .toString() + " added to vpn for profile " +profileName, appContext.personaId);
                    }
                    AuditLog.logAsUser(3,
                        5, false, android.os.Process.myPid(),
                        "KnoxVpnEngineService", "Error occurred while adding package " + packageName +
                        " to vpn for profile " + profileName , appContext.personaId);

                    return response;
                } else {
                    strPackages.append(packageName).append(", ");
                }

            }

            if (strPackages.length() > 0) {
                AuditLog.logAsUser(5, 5,
                    true, android.os.Process.myPid(), "KnoxVpnEngineService", strPackages.subSequence(0,
                        strPackages.length() - 2)
                    .toString() + " added to vpn for profile "+profileName, appContext.personaId);
            }

            // Firewall rules are applied only once every package is written, and only for uids
            // that passed the INTERNET check.
            mFirewallHelper.addRulesForFilteredPackages(appContext.getVendorName(), ipChainName, updatedUidList);
            refreshDomainInHashMap(profileName);
            updateNotification(profileName, personaId, true);
        } catch (Exception e) {
            // Any exception in validation, writes or firewall setup gives data -1 and status (1,
            // 2). Rows written before the exception are not rolled back.
            Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn: exception occured: The error code is -1" + Log.getStackTraceString(e));
            response.setData(Integer.valueOf(-1));
            response.setStatus(1, 2);
            return response;
        }

        Log.d("KnoxVpnEngineService", "Error occured while adding packages to vpn: The error code is 0");
        response.setData(Integer.valueOf(0));
        response.setStatus(0, 0);

        // Analytics has its own try, so a failure here never alters the success response already
        // set.
        try {
            if (response.getData().intValue() == 0) {
                mData = new KnoxAnalyticsData("KNOX_VPN",
                    1,
                    "API:" +(!isContainer ? "addPackagesToVpn" : "addContainerPackagesToVpn"));
                setCommonProperties(mData, appContext, profileName, -1);
                // This sorts the caller's array in place, so its order changes for the caller.
                Arrays.sort(packages);
                // An empty array throws here. The exception is caught below and only logged, so
                // the response stays 0.
                StringBuffer pkgLst = new StringBuffer(packages[0]);
                for (int z = 1; z < packages.length; z++) {
                    pkgLst.append("," + packages[z]);
                }
                mData.setProperty("pkgLst", pkgLst.toString());
                // "cid" is set only for a non-zero persona.
                if (appContext.personaId != 0) {
                    mData.setProperty("cid", appContext.personaId);
                }
                KnoxAnalytics.log(mData);
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception = " + Log.getStackTraceString(e));
        }
        return response;
    }


    /**
     * Hands the uid to the billing engine's exception list; uid -2 stands for
     * the whole container.
     */
    private void addUIDListToExceptionList(String profileName, int personaId, int uid, String packageName) {
    	// The billing engine runs under this service's identity rather than the binder caller's.
    	// The identity is restored in finally, even after a swallowed exception.
    	long identity = Binder.clearCallingIdentity();
        try {
            // uid -2 means the whole container, not a single app.
            if (uid == -2) {
                addContainerToExceptionList(profileName,personaId);
            } else {
                EnterpriseBillingEngine billingEngine = EnterpriseBillingEngine.getInstance(mContext);
                if (billingEngine != null && packageName != null) {
                    Map<Integer, String> map = new HashMap<Integer, String>();
                    map.put(uid, packageName);
                    billingEngine.addUIDListToExceptionList(profileName, map);
                }
            }
        } catch (Exception e) {
            // Failures are swallowed, and are logged only on dev builds.
            if (DBG) {
                Log.d("KnoxVpnEngineService", "Exception at addUIDListToExceptionList API " + Log.getStackTraceString(e));
            }
        }finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    private void addUidToExemptList(String profileName, int uid, int lastUid) {
        Log.d("KnoxVpnEngineService", "The following app added to the interface " + profileName + "will not go through vpn since it was blacklisted " + uid);
        if (this.getNetworkManagementService() != null) {
        	long identity = Binder.clearCallingIdentity();
            try {
                // The text after the first three characters of profileName must be an integer. For
                // example, "abc2" gives 2, and 2 + 101 = 103 is the number passed below. A shorter
                // or non-numeric name throws and is only logged.
                Integer.parseInt(profileName.substring(3, profileName.length()));
                int interfaceNumber = Integer.parseInt(profileName.substring(3, profileName.length()));
                List<UidRange> uidRanges = new ArrayList<UidRange>();
                // The exempt entry is a single range from uid to lastUid.
                uidRanges.add(new UidRange(uid, lastUid));
                this.getNetworkManagementService().addUidToExemptList(interfaceNumber + 101,
                    uidRanges.toArray(new UidRange[uidRanges.size()]));
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "Exception occured while trying to add Uid From Vpn List ");
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
    }

    private boolean bindKnoxVpnInterface(String profileName, int adminId) {
        boolean success = false;
        Log.d("KnoxVpnEngineService","Bind to Vpn Vendor Service : vendorName = " + profileName);
        String vendorPackage = mKnoxVpnHelper.getRegularPackageName(profileName);
        int user = mKnoxVpnHelper.getContainerIdFromPackageName(profileName);
        Log.d("KnoxVpnEngineService", "bindKnoxVpnInterface is being called by the admin " + adminId);
        // Binding is refused when the vendor package is not installed for the target user.
        if (this.mKnoxVpnHelper.getUIDForPackage(user, vendorPackage) < 0) {
            Log.d("KnoxVpnEngineService","Bind to VPN Vendor is fail ");
            AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Bind to vpn failed. Could not find package " + vendorPackage, user);
            return false;

        }
        if (DBG) {
            Log.d("KnoxVpnEngineService", "bindKnoxVpnInterface : user > " + user + ", package name > " +vendorPackage);
        }
        // When the interface is already there, no rebind happens and only the success intent is
        // sent.
        if (getVpnInterface(profileName) != null) {
            success = true;
            sendBindSuccessIntent(profileName,adminId);
        } else {
            // A stale connection is unbound and dropped first, so the list holds at most one
            // connection per profile. An unbind failure is ignored.
            if (mVpnConnectionList.containsKey(profileName)) {
                Log.d("KnoxVpnEngineService", "unbinding previous service before binding again for the vpn client " + profileName);
                try {
                    mContext.unbindService(mVpnConnectionList.get(profileName));
                } catch (Exception e) {
                    Log.e("KnoxVpnEngineService", "unbinding failed since the service is already unbinded or not existing");
				}
                mVpnConnectionList.remove(profileName); // remove the reference in the connection list.
            }
            Intent intent1 = null;
            String vendorAction = vendorPackage + ".BIND_SERVICE";
            Log.d("KnoxVpnEngineService", "Bind to Vpn Vendor Service : vendorAction = " + vendorAction
                + " container ID : " + user);
            VpnServiceConnection connection = new VpnServiceConnection(user, adminId);
            // Querying and binding run under this service's identity, so other users' services are
            // reachable.
            final long callingId = Binder.clearCallingIdentity();
            try {
                intent1 = new Intent(vendorAction);
                PackageManager pm = mContext.getPackageManager();
                List <ResolveInfo> services =
                    pm.queryIntentServicesAsUser(intent1, 0, user);

                if (services.size() > 0) {
                    // The component is taken from the last resolved service whose package matches
                    // case-insensitively. With no match, only setPackage below narrows the intent.
                    for (ResolveInfo resolveInfo : services) {
                        if (resolveInfo.serviceInfo.packageName.equalsIgnoreCase(vendorPackage)) {
                            intent1.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName,
                                    resolveInfo.serviceInfo.name));
                        }
                    }
                }
                intent1.setPackage(vendorPackage);
                // combined bind flags, including BIND_AUTO_CREATE
                success = mContext.bindServiceAsUser(intent1,connection,83886081,new UserHandle(user));
                if (success) {
                    // The connection is stored only on success, so a failed bind leaves no entry
                    // to unbind later.
                    mVpnConnectionList.put(profileName, connection);
                }
            } finally {
                Binder.restoreCallingIdentity(callingId);
            }
            Log.d("KnoxVpnEngineService", "Bind to Vpn Vendor Service : bindSuccess = " + success);

            if (success) {
                AuditLog.logAsUser(5, 5, true, android.os.Process.myPid(), "KnoxVpnEngineService", "Bind to vpn vendor service " + vendorPackage + " successfully", user);
            } else {
                AuditLog.logAsUser(3, 5, false, android.os.Process.myPid(), "KnoxVpnEngineService", "Bind to vpn vendor service " + vendorPackage + " failed", user);
            }
        }
        return success;
    }




    private void addRulesToAllowLocalSourcePackets(boolean add) {
        try {
            LinkProperties linkProperties = getKnoxVpnHelperInstance().getActiveLinkProperty();
            if (linkProperties != null) {
                String interfaceName = linkProperties.getInterfaceName();
                // Local-source rules are added or removed once for each address on the active
                // link. With no active link, nothing happens.
                for (InetAddress address : linkProperties.getAddresses()) {
                    mFirewallHelper.addRulesToAllowLocalSourcePackets(add,interfaceName, address);
                }
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to apply special firewall rules for user 0 during adding of package" );
        }
    }

    private void blockIncomingICMPPackets(boolean block) {
        try {
            LinkProperties linkProperties = getKnoxVpnHelperInstance().getActiveLinkProperty();
            if (linkProperties != null) {
                String interfaceName = linkProperties.getInterfaceName();
                mFirewallHelper.blockIncomingICMPPackets(block,interfaceName);
            }
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "Exception occured while trying to apply icmp firewall rules for user 0" );
        }
    }

    private ContextInfo checkCallingUidPermission(KnoxVpnContext appContext) {
        ArrayList < String > permissionList = new ArrayList < String > (Arrays.asList("com.samsung.android.knox.permission.KNOX_VPN_GENERIC", "com.sec.enterprise.knox.KNOX_GENERIC_VPN"));
        // The check is made against the admin and persona in appContext, not the binder caller's
        // uid. Either listed permission name is passed in.
        return getEnterpriseDeviceManager().enforceActiveAdminPermissionByContext(new ContextInfo(appContext.adminId, appContext.personaId), permissionList);
    }


}
