package com.android.server.enterprise.vpn.knoxvpn;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.UserHandle;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Vpn policy binder service that also receives enterprise service callbacks. Every handler here
 * locks this instance, so package, user and wifi events never interleave.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub
        implements EnterpriseServiceCallback {
    /**
     * Gates the logs that print package names, uids and row counts.
     */
    private final static boolean DBG = Debug.semIsProductDev();

    private KnoxVpnStorageProvider mVpnStorageProvider;
    private KnoxVpnHelper mKnoxVpnHelper;
    private VpnProfileConfig vpnConfig;
    private KnoxVpnFirewallHelper mFirewallHelper;

    // Per-user chaining connect-check flags, keyed by user id; the entry is
    // dropped when the user is removed.
    private ConcurrentHashMap<Integer, Boolean> mIgnoreConnectCheckForChaining;

    private void handleActionPackageAdded(Bundle args) {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "vpn handle : Handle MSG package add");
            try {
                int uid = args.getInt("uid");
                String packageName = args.getString("package");
                int userId = UserHandle.getUserId(uid);
                boolean isUpdate = args.getBoolean("new_install_or_update");
                // The package name is mapped to its per-user form; a null result means there is
                // nothing to track for it.
                String transformedPackage = mKnoxVpnHelper.getPersonifiedName(userId,
                        packageName);

                if (DBG) {
                    Log.d("KnoxVpnEngineService",
                            "vpn handle : package added : package =  "
                                    + transformedPackage + " : uid = "
                                    + Integer.toString(uid));
                }
                if (transformedPackage == null) {
                    return;
                }
                // A package with a vpn interface is only bound to its admin; it is never treated
                // as a member of a profile.
                if (hasVpnInterface(transformedPackage)) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService",
                                "vpn handle : package added : calling bind package =  "
                                        + transformedPackage);
                    }
                    int adminId = mKnoxVpnHelper.getAdminIdFromPackageName(transformedPackage);
                    bindKnoxVpnInterface(transformedPackage, adminId);
                    return;
                }

                // On update of the Knox vpn proxy support package, bind the pac
                // service again for each profile that uses a proxy.
                if (isProxyServicePackage(userId, transformedPackage)) {
                    Log.d("KnoxVpnEngineService", "Knox vpn proxy support package has been added in user " + userId);
                    if (isUpdate) {
                        Log.d("KnoxVpnEngineService", "Knox vpn proxy support package has been updated in user " +
                                userId);
                        for (String profileName : vpnConfig.getProfileNames()) {
                            VpnProfileInfo vpn = vpnConfig.getProfileEntry(profileName);
                            if (vpn != null) {
                                Uri pacurl = vpn.getPacurl();
                                String proxyServer = vpn.getProxyServer();
                                String interfaceName = vpn.getInterfaceName();
                                // Profiles whose pac url and proxy server are both the unset
                                // defaults, or that have no interface name yet, are skipped; only
                                // the rest are bound to the pac service again.
                                if (((pacurl == Uri.EMPTY &&
                                        proxyServer == KnoxVpnConstants.DEFAULT_PROXY_SERVER)) ||
                                        interfaceName == null) {
                                    continue;
                                }
                                Log.d("KnoxVpnEngineService", "Binding again to pac service after package update");
                                getKnoxVpnPacProcessor().bindProxyService(profileName,
                                        interfaceName, pacurl);
                            }
                        }
                    }
                    return;
                } else if (packageName.equalsIgnoreCase(
                        "com.knox.vpn.proxyhandler")) {
                    Log.d("KnoxVpnEngineService",
                            "Knox vpn proxy support package has been added on profile users "
                                    + userId);
                    return;
                }

                // Updates always return from this block, so an updated package never reaches the
                // new-install logic below. A result of 0 is handled as a gained internet
                // permission and 1 as a lost one; any other value changes nothing.
                if (isUpdate) {
                    /*
                     * Package update: move the package into or out of its vpn profile
                     * depending on whether the internet permission was granted or removed
                     */
                    Log.d("KnoxVpnEngineService", "vpn handle : package added: package being updated");
                    int update = mKnoxVpnHelper.checkIfUidHasInternetPermission(uid);
                    if (update == 0){
                        String existingProfile = mKnoxVpnHelper.getProfileNameForPermissionUpdatedApp(uid);
                        if (existingProfile != null){
                            Log.d("KnoxVpnEngineService", "The app is being upgraded with internet permission, adding to vpn profile " +existingProfile);
                            // The package leaves the permission-check table before it is written
                            // to the profile, so a uid is never tracked in both places.
                            removePackagesFromPermissionCheckDb(uid);
                            writePackageToDB(existingProfile,packageName, uid, userId);
                        }
                    }
                    else if (update == 1){
                        String profileName = mKnoxVpnHelper.getProfileOwningTheUid(uid);
                        if (profileName != null){
                            Log.d("KnoxVpnEngineService", "The app is being downgraded without internet permission, removing from vpn profile "+profileName);
                            // This is the reverse of the upgrade case. The uid leaves the profile
                            // first, then is parked in the permission-check table so it can rejoin
                            // the same profile if the permission comes back.
                            removePackageListByUid (profileName, packageName,uid);
                            writePackagestoPermissionCheckDb( profileName, packageName, userId, uid);
                        }
                    }
                    return;
                }

                /*
                 * With a user-wide vpn configured, the new package only needs to be
                 * added to the exempted list and get its exemption rules.
                 */
                if (mKnoxVpnHelper.isWideVpnExists(userId)) {
                    Log.d("KnoxVpnEngineService", "" +
                            "No action needed for package added use-case, since user-wide vpn is " +
                            "configured ");
                    String sourcePackageForAllPackages = mKnoxVpnHelper
                            .getPersonifiedName(userId,
                                    "ADD_ALL_PACKAGES");
                    String profileName = mKnoxVpnHelper
                            .getProfileOwningThePackage(sourcePackageForAllPackages);
                    VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
                    if (profileInfo != null
                            && profileInfo.getActivateState() == 1) {
                        // If the exempt list cannot be stored, no firewall rule is added, so the
                        // stored list and the rules stay in step.
                        if(!mKnoxVpnHelper.updateExemptedListToDatabase(profileName,
                                transformedPackage, uid)) {
                            return;
                        }
                        // Download manager exemption rules are added only when the user is not yet
                        // in the set of users with exempted uids.
                        if (!mKnoxVpnHelper.getuserIdForExemptedUids().contains(userId)) {
                            int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                                    userId, "com.android.providers.downloads");
                            mFirewallHelper.addExemptRulesForDownloadManagerUid(
                                    downloadManagerUid,
                                    mKnoxVpnHelper.getActiveNetworkInterface());
                        }
                        List<Integer>exemptList = profileInfo.getExemptPackageList();
                        // The uid is appended to the profile's own exempt list, so memory matches
                        // the stored list.
                        exemptList.add(Integer.valueOf(uid));
                        updateRulesToExemptUid(1,
                                1, uid, 0,
                                null, null);
                        updateRulesToExemptUid(1,
                                2, uid, profileInfo.getInterfaceType(),
                                profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                        updateRulesToExemptUid(1,
                                3, uid, profileInfo.getInterfaceType(),
                                profileInfo.getInterfaceName(), profileInfo.getDefaultInterface());
                    }
                    return;
                }

                String profileName = mKnoxVpnHelper
                        .getProfileOwningThePackage(transformedPackage);
                if (profileName == null) {
                    return;
                }

                VpnProfileInfo profileInfo = vpnConfig.getProfileEntry(profileName);
                VpnPackageInfo pkgInfo = null;

                if (profileInfo != null) {
                    pkgInfo = profileInfo
                            .getPackage(transformedPackage);
                }

                if (pkgInfo == null) {
                    Log.d("KnoxVpnEngineService",
                            "The application added might be an update to an existing one to the profile");
                } else {
                    // A uid of -1 marks a package the admin added before it was installed. Any
                    // other uid means the package is already bound to the profile, and adding it
                    // again is refused.
                    if (pkgInfo.getUid() != -1) {
                        Log.d("KnoxVpnEngineService",
                                "The application added is already added to a vpn profile, so cancelling further calls");
                        return;
                    } else {
                        Log.d("KnoxVpnEngineService",
                                "The application added by admin but not present in the device till now has been installed");
                    }
                }

                String profileNameForUid = mKnoxVpnHelper.getProfileOwningTheUid(uid);

                // A uid already owned by a different profile stops the add, so one uid never ends
                // up in two profiles, as it can when packages share a uid.
                if ((profileNameForUid != null && profileName != null)
                        && !profileNameForUid.equalsIgnoreCase(profileName)) {
                    Log.d("KnoxVpnEngineService",
                            "Multiple profile exists with same uid, so cancelling adding further attempts");
                    return;
                }

                if (DBG) {
                    Log.d("KnoxVpnEngineService",
                            "vpn handle : package added : checking update package =  "
                                    + transformedPackage);
                }
                if (!updatePackageData(transformedPackage, uid)) {
                    return;
                }
                Log.d("KnoxVpnEngineService",
                        "vpn handle : package add : Package found in DB with rule proceed with logic");
                int packageUid = -1;
                String profile = null;

                // Read the profile name and uid stored for the package; the last row wins
                ArrayList<ContentValues> cvList = mVpnStorageProvider.getDataByFields(
                        "VpnPackageInfo",
                        new String[] { "packageName" },
                        new String[] { transformedPackage },
                        new String[] { "profileName", "packageUid" });
                if (cvList != null) {
                    try {
                        Log.d("KnoxVpnEngineService",
                                "getting vpn object from database : Cursor not null");
                        for (ContentValues cv : cvList) {
                            profile = cv.getAsString("profileName");
                            packageUid = cv.getAsInteger("packageUid");
                        }
                    } catch (Exception e) {
                        Log.e("KnoxVpnEngineService",
                                "getting vpn object from database : Exception: "
                                        + Log.getStackTraceString(e));
                    }
                }
                VpnProfileInfo vpnProfileInfo = vpnConfig.getProfileEntry(profile);
                if (vpnProfileInfo != null) {
                    vpnProfileInfo.addPackageEntry(transformedPackage,
                            packageUid, userId);
                }
                // A single-entry list, because the firewall helper and the per-application start
                // both take a list of uids.
                List<Integer> uidList = new ArrayList<>();
                uidList.add(Integer.valueOf(packageUid));
                // The firewall rules for the uid are added before the per-application vpn is
                // started for it.
                mFirewallHelper.addRulesForFilteredPackages(
                        vpnProfileInfo.getVendorPkgName(),
                        vpnProfileInfo.getIpChainName(), uidList);
                startVpnForPerApplication(profile, uidList, true);

                if (DBG) {
                    printProfileVpnMap();
                }
            } catch (Exception e) {
                Log.e("KnoxVpnEngineService", "vpn handle : pakcage add : Exception:"
                        + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Handles the removal of a user: drops the vpn profiles of the user
     * and removes the user's packages from each vpn profile
     **/
    private void handleActionUserRemoved(Bundle args) {
        synchronized (this) {
            // With the extra missing, userId becomes -10000, and the lookups below then match
            // nothing stored for a real user.
            int userId = args.getInt("android.intent.extra.user_handle",
                    -10000);
            Log.d("KnoxVpnEngineService", "handleActionUserRemoved : Got USERREMOVED intent : "
                    + userId);
            // Applications of the user are stopped from sending fds before any rule or profile of
            // that user is removed.
            if (mKnoxVpnHelper != null) {
                mKnoxVpnHelper.stopApplicationFromSendingFd(userId);
            }

            // A failure to resolve or clear the download manager rules is ignored, so profile and
            // package cleanup still run.
            try {
                int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                        userId, "com.android.providers.downloads");
                mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
            } catch (Exception e) {}

            /*
             * Remove an entry for the user id from mIgnoreConnectCheckForChaining
             */
            if (mIgnoreConnectCheckForChaining != null &&
                    mIgnoreConnectCheckForChaining.containsKey(userId)){
                mIgnoreConnectCheckForChaining.remove(userId);
            }
            /*
             * Remove the profiles present for the particular user id from keystore and internal
             * databases
             */
            try {
                ArrayList<ContentValues> cvList =
                        mVpnStorageProvider.getDataByFields("VpnProfileInfo",
                                new String[] { "personaId" }, new String[] {
                                        Integer.toString(userId) }, null);
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "handleActionUserRemoved : #1 cvList.size() : " + cvList.size());
                }
                if (cvList != null) {
                    for (ContentValues cv : cvList) {
                        // The admin uid is read and discarded; a row without it throws and ends
                        // the whole profile loop.
                        cv.getAsInteger("adminUid").intValue();
                        String profileName = cv.getAsString(
                                "profileName");
                        if (DBG) {
                            Log.d("KnoxVpnEngineService",
                                    "handleActionUserRemoved : profileName = " + profileName);
                        }
                        VpnProfileInfo info = vpnConfig.getProfileEntry(profileName);
                        if (info == null) {
                            continue;
                        }
                        int vUid = info.getVendorUid();
                        int vendorUserId = UserHandle.getUserId(vUid);
                        if (vendorUserId == userId) {
                            /* Remove the profile from keystore, memory and storage */
                            removeProfileFromKeyStore(profileName, vUid, vendorUserId);
                            removeProfileFromHashMapAndDB(profileName);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("KnoxVpnEngineService", "handleActionUserRemoved : Exception : "
                        + Log.getStackTraceString(e));
            }

            /* Removing the packages of the removed user from each vpn profile */
            try {
                ArrayList<ContentValues> cvList =
                        mVpnStorageProvider.getDataByFields("VpnPackageInfo",
                                new String[] { "packageCid" },
                                new String[] { Integer.toString(userId) }, null);
                if (DBG) {
                    Log.d("KnoxVpnEngineService", "handleActionUserRemoved : #3 cvList.size() : " + cvList.size());
                }
                if (cvList != null) {
                    for (ContentValues cv : cvList) {
                        String profileName = cv.getAsString(
                                "profileName");
                        String transformedPackageName = cv.getAsString(
                                "packageName");
                        VpnProfileInfo info = vpnConfig.getProfileEntry(profileName);
                        if (info == null) {
                            continue;
                        }
                        int adminId = info.getAdminId();
                        if (DBG) {
                            Log.d("KnoxVpnEngineService", "handleActionUserRemoved : profileName = " + profileName
                                    + " adminId = " + adminId
                                    + " transformedPackageName = "
                                    + transformedPackageName);
                        }
                        if (DBG) {
                            Log.d("KnoxVpnEngineService",
                                    "handleActionUserRemoved : package = " + mKnoxVpnHelper
                                            .getRegularPackageName(info.getVendorPkgName()));
                        }
                        KnoxVpnContext vpnContext = new KnoxVpnContext(adminId, userId,
                                mKnoxVpnHelper.getRegularPackageName(info.getVendorPkgName()));
                        // An all-packages entry removes every package of the profile; any other
                        // entry removes only that one package, by its regular name.
                        if (getKnoxVpnHelperInstance().checkIfAddAllPackage(
                                transformedPackageName)){
                                removeAllPackagesFromVpn(vpnContext, profileName);
                        }else {
                           removePackagesFromVpn(
                                   vpnContext, new String[] {
                                       mKnoxVpnHelper.getRegularPackageName(transformedPackageName) },
                                   profileName);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("KnoxVpnEngineService", "handleActionUserRemoved : Exception : "
                        + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Re-apply iptable rules for active vpn profiles whenever default
     * network interface is switched to wifi
     **/
    private void handleActionWifiChanged(Bundle args) {
        synchronized (this) {
            try {
                Collection<VpnProfileInfo> profiles =
                        vpnConfig.getProfileEntries();
                if (profiles == null) {
                    return;
                }

                // With no profiles, not even the input source packets are flushed.
                if (profiles.size() > 0) {
                    mFirewallHelper.flushInputSourcePackets();

                    // In this first pass, the first active all-packages entry of the owner user
                    // found removes the exempt-AID rules once; both loops then stop so they are
                    // not removed twice.
                    boolean isAddAllPkg = false;
                    for (VpnProfileInfo vpn :
                            vpnConfig.getProfileEntries()) {
                        int activateState = vpn.getActivateState();
                        for (VpnPackageInfo pkg : vpn.getPackageList()) {
                            if (mKnoxVpnHelper.isPackageForAddAllPackages(pkg) &&
                                    (activateState == 1) &&
                                    (mKnoxVpnHelper.getContainerIdFromPackageName(
                                            pkg.getPackageName()) == UserHandle.USER_OWNER)){
                                isAddAllPkg = true;
                                for (int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                    mFirewallHelper.removeIpRulesForExemptedUid(exemptUid,
                                            3);
                                }
                                break;
                            }
                        }
                        if(isAddAllPkg) {
                            break;
                        }
                    }

                    // Every profile's drop, vendor and exempt-uid rules are removed whether the
                    // profile is active or not. They are added back below only for active profiles
                    // and only when wifi is connected.
                    for (VpnProfileInfo vpn :
                            profiles) {
                        mFirewallHelper.removeInputFilterDropRulesForInterface(
                                vpn.getIpChainName());
                        mFirewallHelper.removeIpRulesForExemptedUid(
                                vpn.getVendorUid(), 3);
                        for (int exemptUid : vpn.getExemptPackageList()) {
                            updateRulesToExemptUid(0,
                                    2, exemptUid, 3,
                                    null, null);
                        }
                    }

                    // This set is read once, before any rule is re-added, and the same set drives
                    // both the removal and the re-add of the download manager rules.
                    HashSet<Integer> userIdWithExemptedPkgs = mKnoxVpnHelper.getuserIdForExemptedUids();
                    for (int userId : userIdWithExemptedPkgs) {
                        int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                                userId, "com.android.providers.downloads");
                        mFirewallHelper.removeExemptRulesForDownloadManagerUid(downloadManagerUid);
                    }

                    // With no connectivity or a DISCONNECTED state, nothing is re-added, and the
                    // rules removed above stay removed.
                    if (args.getBoolean("noConnectivity")) {
                        Log.d("KnoxVpnEngineService", "Default Wifi Network lost connectivity");
                    } else {
                        String state = args.getString("state");
                        if (state.equalsIgnoreCase("DISCONNECTED")) {
                            Log.d("KnoxVpnEngineService", "Default Wifi Network is disconnected");
                        } else {
                            addRulesToAllowLocalSourcePackets(false);

                            String wifiInterface = getKnoxVpnHelperInstance()
                                    .getActiveNetworkInterface();
                            Log.d("KnoxVpnEngineService", "Default Wifi Network interface Name is "
                                    + wifiInterface);

                            int activateState = 0;
                            String interfaceId = null;
                            for (VpnProfileInfo vpn :
                                    profiles) {
                                activateState = vpn.getActivateState();
                                interfaceId = vpn.getIpChainName();
                                /**
                                 * Only all-packages entries of container id 0 get the
                                 * exempt list drop rules; all-packages entries added for
                                 * other containers are skipped
                                 */
                                for (VpnPackageInfo pkg : vpn.getPackageList()) {
                                    // This check matches the first pass, so the exempt-AID rules
                                    // are re-added under exactly the condition that removed them.
                                    if (mKnoxVpnHelper.isPackageForAddAllPackages(pkg) &&
                                            (activateState == 1) &&
                                            (mKnoxVpnHelper.getContainerIdFromPackageName(
                                                    pkg.getPackageName()) == UserHandle.USER_OWNER)){
                                        /*
                                         * Block the incoming packets of ICMP(ping) type
                                         */
                                        blockIncomingICMPPackets(true);
                                        for (int exemptUid : KnoxVpnConstants.AID_EXEMPT_LIST) {
                                            mFirewallHelper.addIpRulesForExemptedUid(exemptUid,
                                                    wifiInterface, 3);
                                        }
                                        break;
                                   }
                                }

                                if (activateState == 1) {
                                    mFirewallHelper.addInputFilterDropRulesForInterface(
                                            interfaceId, wifiInterface);
                                    /*
                                     * Add the rules for the vendor uid unless chaining is
                                     * enabled or the client is a native vpn client
                                     */
                                    if (getChainingEnabledForProfile(vpn.getVendorUid())
                                            != 1 &&
                                            !mKnoxVpnHelper.isNativeVpnClient(vpn.getProfileName())){
                                        mFirewallHelper.addIpRulesForExemptedUid(
                                                vpn.getVendorUid(),
                                                wifiInterface, 3);
                                    }

                                    for (int exemptUid : vpn.getExemptPackageList()) {
                                        updateRulesToExemptUid(1,
                                                2, exemptUid,
                                                3, null, wifiInterface);
                                    }
                                }
                            }

                            for (int userId : userIdWithExemptedPkgs) {
                                int downloadManagerUid = mKnoxVpnHelper.getUIDForPackage(
                                        userId, "com.android.providers.downloads");
                                mFirewallHelper.addExemptRulesForDownloadManagerUid(
                                        downloadManagerUid, wifiInterface);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                Log.e("KnoxVpnEngineService",
                        "Exception occured while trying to apply iptable rule for user 0 "
                                + "during connectivity change of wifi network");
            }
        }
    }
}
