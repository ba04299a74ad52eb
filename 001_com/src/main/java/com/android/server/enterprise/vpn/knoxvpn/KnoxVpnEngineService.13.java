package com.android.server.enterprise.vpn.knoxvpn;
import android.content.ContentValues;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// This file is an excerpt of the class KnoxVpnEngineService. It holds the proxy rule
// update logic, exempt-UID rule handling, and database writes for VPN profiles.
// Members used here but declared elsewhere in the class:
//   private void addUidToExemptList(String s, int i, int i1)
//   private void checkExistsEmailPackageInProfiles(int i, HashMap<Integer, Boolean> map, HashSet<Integer> set)
//   private ActivityManagerService getAMSInstance()
//   private KnoxVpnHelper getKnoxVpnHelperInstance()
//   private KnoxVpnPacProcessor getKnoxVpnPacProcessor()
//   private int getPortForProfileName(String s) throws IllegalArgumentException
//   private void killRunningProcessToApplyProxy(String s, HashMap<Integer, Boolean> map, HashSet<Integer> set)
//   private void printProfileVpnMap()
//   private void removeProfileFromHashMapAndDB(String s)
//   private void removeUidFromExemptList(String s, int i, int i1)
//   protected int startVpnForPerApplication(String s, List<Integer> list, boolean z)
//   class KnoxVpnHandler extends Handler
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {

    private static final boolean DBG = Debug.semIsProductDev();
    private KnoxVpnFirewallHelper mFirewallHelper;
    private KnoxVpnHandler mHandler;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;

    /**
     * The operation selects the work: 0 removes the PAC proxy for the whole profile, 1 applies it
     * for the whole profile, 2 removes it for the listed UIDs, and 3 applies it for the listed
     * UIDs. The in-memory ProxyInfo changes at once on the calling thread, while the AMS update,
     * broadcast and process kill run later on mHandler. An unknown profile or operation does
     * nothing. Every exception is swallowed and is logged only when DBG is set.
     */
    private void updateProxyRules(final int operation, final String profileName,
            final HashMap<Integer, Boolean> uidList) {
        try {
            VpnProfileInfo vpnProfileInfo = vpnConfig.getProfileEntry(profileName);
            if (vpnProfileInfo != null ) {
                final String proxyServer = vpnProfileInfo.getProxyServer();
                vpnProfileInfo.getProxyUsername();
                vpnProfileInfo.getProxyPassword();
                final Uri pacUrl = vpnProfileInfo.getPacurl() ;
                final int vendorUid = vpnProfileInfo.getVendorUid();
                final int proxyPort = vpnProfileInfo.getProxyPort();
                final HashSet<Integer> emailAccounts = vpnProfileInfo.getExemptPackageList();
                if (pacUrl != Uri.EMPTY ||
                        proxyServer != KnoxVpnConstants.DEFAULT_PROXY_SERVER){
                    switch (operation) {
                        case 0: {
                            // Remove the pac proxy configuration for the whole profile
                            int port = vpnProfileInfo.getProxyInfo().getPort();
                            getKnoxVpnPacProcessor().updatePermissionForAppsToaccessLocalHost(profileName,
                                    1, port, getKnoxVpnHelperInstance().getListOfUid(profileName));
                            vpnProfileInfo.setProxyInfo(null);

                            // With a null or empty uidList the profile's proxy info is still
                            // cleared, but nothing is posted.
                            if (uidList != null && uidList.size() > 0) {
                                // An empty ProxyInfo with port -1 is what AMS receives as the
                                // cleared configuration, while the broadcast is sent a null
                                // ProxyInfo.
                                final ProxyInfo xyInfo = new ProxyInfo(null, -1, null);
                                // In the remove operations the email package check runs on the
                                // calling thread before posting. In the apply operations it runs
                                // inside the task, after the broadcast.
                                checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);

                                Runnable removeProxyPacRules = new Runnable() {

                                    @Override
                                    public void run() {
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the profile, update AMS"
                                                    + profileName);
                                        }
                                        // Inside each posted task the order is AMS update, then
                                        // broadcast, then process kill, so a restarted process
                                        // starts after AMS already holds the new configuration.
                                        getAMSInstance()
                                                .updateProxyPacConfigurationForKnoxVpn(uidList, vendorUid, xyInfo, emailAccounts);
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the profile, send default broadcast "
                                                    + profileName);
                                        }
                                        getKnoxVpnHelperInstance().sendProxyConfigBroadcast(uidList,
                                                vendorUid, null, proxyPort, proxyServer, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                // If there is no handler, the task is dropped silently, yet the
                                // in-memory proxy info has already been changed.
                                if (mHandler != null) {
                                    mHandler.post(removeProxyPacRules);
                                }
                            }
                            break;
                        }

                        case 1:
                            // Apply the pac proxy configuration for the whole profile
                            if (vpnProfileInfo.getProxyInfo() == null) {
                                // getPortForProfileName may throw IllegalArgumentException. The
                                // outer catch then swallows it, so no ProxyInfo is stored and no
                                // task is posted.
                                ProxyInfo pacuriInfo = new ProxyInfo(pacUrl, getPortForProfileName(profileName));
                                // This marks the ProxyInfo as belonging to a Knox VPN profile.
                                pacuriInfo.setKnoxVpnProfile(1);
                                vpnProfileInfo.setProxyInfo(pacuriInfo);
                            }

                            if (uidList != null && uidList.size() > 0) {
                                // This captures the ProxyInfo when the task is posted, so a later
                                // change to the profile's proxy info does not alter what this task
                                // sends to AMS and the broadcast.
                                final ProxyInfo pinfo = vpnProfileInfo.getProxyInfo();
                                Runnable applyProxyPacRules = new Runnable() {

                                    @Override
                                    public void run() {
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being added for the profile, update AMS"
                                                    + profileName);
                                        }
                                        getAMSInstance()
                                                .updateProxyPacConfigurationForKnoxVpn(uidList, vendorUid, pinfo, emailAccounts);
                                        if (DBG) {
                                            Log.d("KnoxVpnEngineService", "The pac configuration is being added for the profile, send pac broadcast "
                                                    + profileName);
                                        }
                                        KnoxVpnHelper knoxVpnHelper = getKnoxVpnHelperInstance();
                                        knoxVpnHelper.sendProxyConfigBroadcast(uidList, vendorUid, pinfo, proxyPort, proxyServer, emailAccounts);
                                        checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                if (mHandler != null) {
                                    mHandler.post(applyProxyPacRules);
                                }
                            }
                            break;

                        case 2:
                            // Remove the pac proxy configuration for the given applications
                            if (uidList != null && uidList.size() > 0) {
                                // Only the sizes are compared, not the UIDs themselves. When every
                                // package of the profile is in the list, the profile-wide PAC
                                // proxy is cleared as in operation 0.
                                if (vpnProfileInfo.getPackageCount() == uidList.size()) {
                                    if (DBG) {
                                        Log.d("KnoxVpnEngineService",
                                                "The admin has removed all the apps from the profile, setting the default PAC proxy configuration");
                                    }
                                    int port = vpnProfileInfo.getProxyInfo().getPort();
                                    getKnoxVpnPacProcessor().updatePermissionForAppsToaccessLocalHost(profileName,
                                            1, port, getKnoxVpnHelperInstance().getListOfUid(profileName));
                                    vpnProfileInfo.setProxyInfo(null);
                                }

                                final ProxyInfo zinfo = new ProxyInfo(null, -1, null);
                                checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);

                                Runnable removeProxyApplications = new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the application added to vpn, update AMS "
                                                + profileName);
                                        getAMSInstance()
                                                .updateProxyPacConfigurationForKnoxVpn(uidList, vendorUid, zinfo, emailAccounts);
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being removed for the application added to vpn, send default broadcast "
                                                + profileName);
                                        getKnoxVpnHelperInstance().sendProxyConfigBroadcast(uidList,
                                                vendorUid, null, proxyPort, proxyServer, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                if (mHandler != null) {
                                    mHandler.post(removeProxyApplications);
                                }
                            }
                            break;

                        case 3:
                            // Apply the pac proxy configuration for the given applications
                            if (vpnProfileInfo.getProxyInfo() == null) {
                                ProxyInfo pacuriInfo = new ProxyInfo(pacUrl, getPortForProfileName(profileName));
                                pacuriInfo.setKnoxVpnProfile(1);
                                vpnProfileInfo.setProxyInfo(pacuriInfo);
                            }

                            if (uidList != null && uidList.size() > 0) {
                                final ProxyInfo addXInfo = vpnProfileInfo.getProxyInfo();

                                Runnable applyPacProxyForApplication = new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being added for the application added to vpn, update AMS "
                                                + profileName);
                                        getAMSInstance()
                                                .updateProxyPacConfigurationForKnoxVpn(uidList, vendorUid, addXInfo, emailAccounts);
                                        Log.d("KnoxVpnEngineService", "The pac configuration is being added for the application added to vpn, send pac broadcast "
                                                + profileName);
                                        KnoxVpnHelper knoxVpnHelper = getKnoxVpnHelperInstance();
                                        knoxVpnHelper.sendProxyConfigBroadcast(uidList, vendorUid, addXInfo,
                                                proxyPort, proxyServer, emailAccounts);
                                        checkExistsEmailPackageInProfiles(operation, uidList, emailAccounts);
                                        killRunningProcessToApplyProxy(profileName, uidList, emailAccounts);
                                    }

                                };
                                if (mHandler != null) {
                                    mHandler.post(applyPacProxyForApplication);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            if (DBG) {
                Log.e("KnoxVpnEngineService", "Exception occured while applying the proxy rules at KnoxVpnEngineService "
                        + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * type 0 removes a rule and type 1 adds one. uidType 1 covers the whole UID in the firewall,
     * uidType 2 covers IP rules for the UID on the given port, and uidType 3 covers the profile's
     * exempt list. destination is used only when adding IP rules. Unknown values do nothing, and
     * each failure is logged and never thrown to the caller.
     */
    private void updateRulesToExemptUid(int type, int uidType, int uid, int port,
            String profileName, String destination) {
        switch (type) {
            case 0:
                if (uidType == 1) {
                    try {
                        mFirewallHelper.removeExemptRulesForUid(uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 2) {
                    try {
                        mFirewallHelper.removeIpRulesForExemptedUid(uid, port);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 3) {
                    try {
                        // The same uid is passed as both integer arguments.
                        removeUidFromExemptList(profileName, uid, uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                }
                break;

            case 1:
                if (uidType == 1) {
                    try {
                        mFirewallHelper.addExemptRulesForUid(uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 2) {
                    try {
                        mFirewallHelper.addIpRulesForExemptedUid(uid, destination, port);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                } else if (uidType == 3) {
                    try {
                        addUidToExemptList(profileName, uid, uid);
                    } catch (Exception ex) {
                        Log.e("KnoxVpnEngineService", "Error at updateRulesToExemtUid " + ex);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Returns 0 when the admin owns the profile, and 1 with status (1, 8) when it does not. It
     * returns -1 with status (1, 7) when profileName, the vendor name or responseData is null, and
     * in that case the status is set only when responseData exists. kContext must not be null.
     */
    private int validateAdminAndVendorForProfile(KnoxVpnContext kContext,
            String profileName, EnterpriseResponseData responseData) {
        int adminId = kContext.adminId;
        String vendorName = kContext.vendorName;
        int personaId = kContext.personaId;
        mKnoxVpnHelper.getPersonifiedName(personaId, vendorName);

        if (profileName != null && vendorName != null && responseData != null) {
            int status = vpnConfig.checkAdminForProfile(adminId, profileName);
            if (status != 0) {
                Log.d("KnoxVpnEngineService", "Admin check failed for profile : " + profileName + " :admin = " + adminId);
                responseData.setStatus(1, 8);
                return 1;
            }
        } else {
            Log.d("KnoxVpnEngineService", "Admin check null for profile : " + profileName + " :admin = " + adminId);
            if (responseData != null) {
                responseData.setStatus(1, 7);
            }
            return -1;
        }
        return 0;
    }

    /**
     * Drops every stored profile of this vendor for which the vendor service reports no
     * connection. A failure part way through is logged, and the profiles removed before it stay
     * removed.
     */
    private void validateProfilesForVendor(String vendorNameWithCid, IKnoxVpnService vpnInterface) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "validateProfilesForVendor - vendorNameWithCid = " + vendorNameWithCid
                    + " vpnInterface = " + vpnInterface);
        }
        try {
            // Profiles are matched on the vendorName column against the vendor name that includes
            // the container id.
            ArrayList<ContentValues> profileList = mVpnStorageProvider
                    .getDataByFields("VpnProfileInfo", new String[] {
                        "vendorName"
                    }, new String[] {
                            vendorNameWithCid
                    }, null);
            if (profileList != null && vpnInterface != null) {
                for (ContentValues entry : profileList) {
                    String profileName = entry.getAsString("profileName");
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "validateProfilesForVendor : profileName = " + profileName);
                    }
                    if (vpnInterface.getConnection(profileName) == null) {
                        removeProfileFromHashMapAndDB(profileName);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("KnoxVpnEngineService", "validateProfilesForVendor : Failure at " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns 0 on success and -1 on a failed write or any exception.
     */
    private int writeAddAllPackageToDB(KnoxVpnContext kContext, String packageName, String profileName) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "writeAddAllPackageToDB:profileName = " + profileName + " :packageName = " + packageName);
        }
        int adminId = kContext.adminId;
        int personaId = kContext.personaId;
        try {
            VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
            ContentValues entry = new ContentValues();
            entry.put("packageName", packageName);
            entry.put("profileName", profileName);
            // -2 marks an entry that covers all packages
            entry.put("packageUid", new Integer(-2));
            entry.put("packageCid", new Integer(personaId));
            boolean status = mVpnStorageProvider.putDataByFields(
                    "VpnPackageInfo",
                    null, null, entry);
            Log.d("KnoxVpnEngineService", "writeAddAllPackageToDB: status value is" + status);
            if (status == false) {
                return -1;
            }
            // The in-memory profile is updated only after the database write succeeds. If the
            // profile is not loaded, only the database row is written.
            if (profileInfo != null) {
                profileInfo.addPackageEntry(packageName, -2, personaId);
            }
            return 0;
        } catch (Exception ex) {
            if (DBG) {
                Log.e("KnoxVpnEngineService",
                        "Exception at writeAddAllPackageToDB API" + Log.getStackTraceString(ex));
            }
            return -1;
        }
    }

    /**
     * Returns 126 when the database write fails and -1 on an exception. Otherwise it returns the
     * result of starting the per-application VPN, or 0 when no VPN is started.
     */
    private int writePackageToDB(String profileName, String pkgName, int uid, int cid) {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "write package DB : profileName = " + profileName + " :packageName = " + pkgName + " :cid = " + cid);
        }
        try {
            // The package name is stored in its per-container form for cid.
            String transPkgName = mKnoxVpnHelper.getPersonifiedName(cid,
                    pkgName);
            int transUid = uid;
            if (DBG) {
                Log.d("KnoxVpnEngineService", "write package DB : Transformed UID: " + transUid);
                Log.d("KnoxVpnEngineService", "write package DB : Transformed packagename before adding to db : " + transPkgName);
            }
            ContentValues entry = new ContentValues();
            entry.put("packageName", transPkgName);
            entry.put("profileName", profileName);
            entry.put("packageUid", new Integer(transUid));
            entry.put("packageCid", new Integer(cid));
            boolean status = mVpnStorageProvider.putDataByFields(
                    "VpnPackageInfo",
                    null, null, entry);
            if (status == false) {
                return 126;
            }
            VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
            if (profileInfo != null) {
                profileInfo.addPackageEntry(transPkgName, transUid, cid);
            }
            int result = 0;
            // A uid of -1 is recorded in the database and the profile but starts no VPN.
            if (transUid != -1) {
                List<Integer> uidList = new ArrayList<Integer>();
                uidList.add(transUid);
                result = this.startVpnForPerApplication(profileName, uidList, true);
            }
            if (DBG) {
                printProfileVpnMap();
            }
            return result;
        } catch (Exception ex) {
            Log.e("KnoxVpnEngineService", "write package DB : Exception occured for adding vpn, package map."
                    + Log.getStackTraceString(ex));
            return -1;
        }
    }

    /**
     * This keeps at most one row per UID. The lookup uses the UID alone, so a UID already recorded
     * under any profile is skipped. Failures are only logged and are not reported to the caller.
     */
    private void writePackagestoPermissionCheckDb(String profileName, String packageName, int containerId, int uid) {
        try {
            String tranPkgName = mKnoxVpnHelper.getPersonifiedName(containerId,
                    packageName);
            ArrayList<ContentValues> data = mVpnStorageProvider.getDataByFields(
                    "vpnNoInternetPermission",
                    new String[] {
                        "packageUid"
                    }, new String[] {
                            Integer.toString(uid)
                    }, new String[] {
                            "packageUid"
                    });
            if (data != null && data.size() > 0) {
                Log.e("KnoxVpnEngineService",
                        "Error adding the package to permission check db since it is already added");
                return;
            }

            ContentValues addData = new ContentValues();
            addData.put("profileName", profileName);
            addData.put("packageName", tranPkgName);
            addData.put("packageUid", new Integer(uid));
            boolean result = mVpnStorageProvider
                    .putDataByFields("vpnNoInternetPermission",
                            null, null, addData);
            if (!result) {
                Log.e("KnoxVpnEngineService",
                        "Error adding the package info to permission exempt list in db");
            }
        } catch (Exception ex) {
            Log.e("KnoxVpnEngineService",
                    "Exception at writePackagestoPermissionCheckDb API " + Log.getStackTraceString(ex));
        }
    }

}
