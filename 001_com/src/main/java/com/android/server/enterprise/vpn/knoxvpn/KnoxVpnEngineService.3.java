package com.android.server.enterprise.vpn.knoxvpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.net.IConnectivityManager;
import android.net.NetworkPolicyManager;
import android.os.Binder;
import android.os.Debug;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.security.KeyStore;
import android.util.Log;
import com.android.internal.notification.SystemNotificationChannels;
import com.android.server.am.ActivityManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.adapterlayer.PersonaManagerAdapter;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.net.vpn.EnterpriseResponseData;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    private static final boolean DBG = Debug.semIsProductDev();
    private ActivityManagerService mAMS;
    private IConnectivityManager mConnectivityManagerService;
    private Context mContext;
    private EnterpriseDeviceManager mEDM;
    private KeyStore mKeyStore;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnPacProcessor mKnoxVpnPacProcessor;
    private INetworkManagementService mNetworkManagementService;
    private NetworkPolicyManager mNetworkPolicyManager;
    private NotificationManager mNotificationManager;
    private SemPersonaManager mPersonaManager;
    private PowerManager mPowerManager;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;

    /**
     * Recomputes the email proxy flag for every container and user covered by a profile. Flags are
     * cleared first, then set to true for activated profiles that reach an email package. Only
     * even actions apply the packagePersonaMap overrides.
     */
    private void checkExistsEmailPackageInProfiles(int action, HashMap<Integer, Boolean> packagePersonaMap, HashSet<Integer> exemptUidSet) {
        ArrayList<Integer> containerIdList = new ArrayList<>();
        HashMap<Integer, String> uidPackageMap = new HashMap<>();
        // The parity of the action decides whether packagePersonaMap is applied. Odd actions skip
        // the override step entirely.
        boolean isOddAction = action % 2 != 0;
        for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
            if (profileInfo == null) {
                continue;
            }
            for (VpnPackageInfo packageInfo : profileInfo.getPackageList()) {
                // Entries with uid -2 are handled per container instead of per uid
                if (packageInfo.getUid() == -2) {
                    int containerId = getKnoxVpnHelperInstance().getContainerIdFromPackageName(packageInfo.getPackageName());
                    // Only activated profiles (state 1) add to the set that is turned on. Inactive
                    // ones are still reset to false below.
                    if (profileInfo.getActivateState() == 1) {
                        boolean emailExempted = false;
                        // This check does not look at packageInfo. If any uid in exemptUidSet owns
                        // a package from EMAIL_PACKAGE_LIST, this container-wide entry is left out
                        // of containerIdList.
                        for (Integer uid : exemptUidSet) {
                            String[] packagesForUid = this.mContext.getPackageManager().getPackagesForUid(uid);
                            for (String packageName : packagesForUid) {
                                if (Arrays.asList(KnoxVpnConstants.EMAIL_PACKAGE_LIST).contains(packageName)) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("checkExistsEmailPackageInProfiles :: Email package is matched but exempted: ");
                                    stringBuilder.append(packageName);
                                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                                    emailExempted = true;
                                    break;
                                }
                            }
                            if (emailExempted) {
                                break;
                            }
                        }
                        if (emailExempted) {
                            continue;
                        }
                        containerIdList.add(Integer.valueOf(containerId));
                    }
                    // Every container this profile entry touches is reset to false here, and the
                    // true values are only applied after both loops. An inactive profile sharing a
                    // container therefore cannot undo an active one.
                    getKnoxVpnHelperInstance().setProxyFlagForEmail(containerId, false);
                    continue;
                }
                if (profileInfo.getActivateState() == 1) {
                    // Keyed by uid, so if two entries share a uid, the later package name wins.
                    uidPackageMap.put(packageInfo.getUid(), packageInfo.getPackageName());
                }
                // The flag is kept per user, not per uid. For example, uid 1010123 maps to user
                // 10, since each user owns a block of 100000 uids.
                getKnoxVpnHelperInstance().setProxyFlagForEmail(UserHandle.getUserId(packageInfo.getUid()), false);
            }
        }
        if (!isOddAction) {
            for (Integer persona : packagePersonaMap.keySet()) {
                int personaId = persona;
                uidPackageMap.remove(Integer.valueOf(personaId));
                // A true value keeps that container from getting the flag, even when an active
                // profile covers it.
                if (packagePersonaMap.get(personaId).booleanValue()) {
                    for (int j = 0; j < containerIdList.size(); j++) {
                        if (containerIdList.get(j).intValue() == personaId) {
                            containerIdList.remove(j);
                        }
                    }
                }
            }
        }
        // These sets run only after all resets above, so a true set here is never cleared by a
        // later entry.
        for (int j = 0; j < containerIdList.size(); j++) {
            getKnoxVpnHelperInstance().setProxyFlagForEmail(containerIdList.get(j), true);
        }
        for (Integer uid : uidPackageMap.keySet()) {
            int uidValue = uid;
            // Stored names may be personified, so they are turned back into regular names before
            // being matched against EMAIL_PACKAGE_LIST.
            if (Arrays.asList(KnoxVpnConstants.EMAIL_PACKAGE_LIST)
                    .contains(getKnoxVpnHelperInstance().getRegularPackageName(uidPackageMap.get(uidValue)))) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("checkExistsEmailPackageInProfiles :: Email package is matched : ");
                stringBuilder.append(uidPackageMap.get(Integer.valueOf(uidValue)));
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
                getKnoxVpnHelperInstance().setProxyFlagForEmail(UserHandle.getUserId(uidValue), true);
            }
        }
    }

    /**
     * True only when the id is a valid Knox id and a legacy container. Any exception from the
     * adapter counts as false.
     */
    private boolean checkIfLegacyUser(int userId) {
        boolean isLegacyUser = false;
        try {
            if (PersonaManagerAdapter.isValidKnoxId(userId) && PersonaManagerAdapter.isLegacyContainer(userId)) {
                isLegacyUser = true;
            }
        } catch (Exception e) {
            isLegacyUser = false;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("check to see userId type ");
        stringBuilder.append(userId);
        stringBuilder.append(" ");
        stringBuilder.append(isLegacyUser);
        Log.d("KnoxVpnEngineService", stringBuilder.toString());
        return isLegacyUser;
    }

    /**
     * One-time numbering of stored profiles. This runs only while the stored counter is 0 and
     * profile rows already exist. Each row with a name gets the next id starting at 0, so three
     * named rows get 0, 1 and 2. Rows without a name keep their values and use up no id. Failures
     * are logged and never thrown.
     */
    private void checkToUpdateDb() {
        Log.d("KnoxVpnEngineService", "checkToUpdateDb");
        try {
            int profileId = this.mVpnStorageProvider.getProfileId();
            List<ContentValues> profileEntries = this.mVpnStorageProvider.getDataByFields("VpnProfileInfo", null, null, null);
            if (profileId == 0 && profileEntries != null && profileEntries.size() > 0) {
                for (ContentValues values : profileEntries) {
                    String profileName = values.getAsString("profileName");
                    if (profileName != null) {
                        values.put("profileId", Integer.valueOf(profileId));
                        this.mVpnStorageProvider.putDataByFields("VpnProfileInfo", new String[]{"profileName"},
                                new String[]{profileName}, values);
                        ContentValues countValues = new ContentValues();
                        // The analytics row whose profileCount equals the current id is advanced
                        // to id + 1 alongside the profile row.
                        countValues.put("profileCount", Integer.valueOf(profileId + 1));
                        this.mVpnStorageProvider.putDataByFields("VpnAnalyticsTable", new String[]{"profileCount"},
                                new String[]{String.valueOf(profileId)}, countValues);
                        profileId++;
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("exception - ");
            stringBuilder.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
        }
    }

    /**
     * Posts to the user that owns the profile's vendor uid. The id is vpnTag.hashCode(), so a
     * repeat for the same profile replaces the earlier notification. Any failure is swallowed, and
     * logged only on debug builds.
     */
    private void createProcessKillNotification(String vpnTag) {
        try {
            String title = this.mContext.getString(17040536);
            String text = this.mContext.getString(17040535);
            VpnProfileInfo p = this.vpnConfig.getProfileEntry(vpnTag);
            if (p != null) {
                int userId = UserHandle.getUserId(p.getVendorUid());
                Notification notification = new Notification.Builder(this.mContext, SystemNotificationChannels.VPN)
                        .setSmallIcon(17301543).setContentTitle(title).setContentText(text).setDefaults(0)
                        .setPriority(2).setAutoCancel(true).setStyle(new Notification.BigTextStyle().bigText(text))
                        .build();
                getNotificationManager().notifyAsUser(null, vpnTag.hashCode(), notification, new UserHandle(userId));
            }
        } catch (Exception e) {
            if (DBG) {
                Log.e("KnoxVpnEngineService",
                        "Exception occured while trying to create a notification to inform user about process restart ");
            }
        }
    }

    private boolean deleteUIDFromPackageData(String vpnTag) {
        Log.d("KnoxVpnEngineService", "Inside deleteUIDFromPackageData");
        return updatePackageData(vpnTag, -1);
    }

    /**
     * Returns -1 both for an unknown profile and for a lookup failure, so callers cannot tell
     * these apart.
     */
    private int getActivate(String vpnTag) {
        try {
            VpnProfileInfo p = this.vpnConfig.getProfileEntry(vpnTag);
            if (p != null) {
                return p.getActivateState();
            }
            return -1;
        } catch (Exception e) {
            Log.e("KnoxVpnEngineService", "getActivate error");
            return -1;
        }
    }

    private ActivityManagerService getAMSInstance() {
        if (this.mAMS == null) {
            this.mAMS = (ActivityManagerService) ServiceManager.getService("activity");
        }
        return this.mAMS;
    }

    /**
     * The binder is looked up on every call, but the interface is cached only once. While the
     * service is absent and nothing is cached, this returns null.
     */
    private IConnectivityManager getConnectivityManagerService() {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getConnectionService is reached initially");
        }
        IBinder b = ServiceManager.getService("connectivity");
        if (b != null && this.mConnectivityManagerService == null) {
            this.mConnectivityManagerService = IConnectivityManager.Stub.asInterface(b);
            if (DBG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("getConnectionService value is");
                stringBuilder.append(this.mConnectivityManagerService);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
            }
        }
        return this.mConnectivityManagerService;
    }

    /**
     * Fails with SecurityException instead of returning null when the policy service is not
     * available.
     */
    private EnterpriseDeviceManager getEnterpriseDeviceManager() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy");
        }
        if (this.mEDM != null) {
            return this.mEDM;
        }
        throw new SecurityException("Admin cannot be verified");
    }

    private KeyStore getKeyStore() {
        if (this.mKeyStore == null) {
            this.mKeyStore = KeyStore.getInstance();
        }
        return this.mKeyStore;
    }

    private KnoxVpnHelper getKnoxVpnHelperInstance() {
        if (this.mKnoxVpnHelper == null) {
            this.mKnoxVpnHelper = KnoxVpnHelper.getInstance(this.mContext);
        }
        return this.mKnoxVpnHelper;
    }

    private KnoxVpnPacProcessor getKnoxVpnPacProcessor() {
        if (this.mKnoxVpnPacProcessor == null) {
            this.mKnoxVpnPacProcessor = KnoxVpnPacProcessor.getInstance(this.mContext);
        }
        return this.mKnoxVpnPacProcessor;
    }

    private NetworkPolicyManager getNetworkPolicyManager() {
        if (this.mNetworkPolicyManager == null) {
            this.mNetworkPolicyManager = (NetworkPolicyManager) this.mContext.getSystemService("netpolicy");
        }
        return this.mNetworkPolicyManager;
    }

    private NotificationManager getNotificationManager() {
        if (this.mNotificationManager == null) {
            this.mNotificationManager = (NotificationManager) this.mContext.getSystemService("notification");
        }
        return this.mNotificationManager;
    }

    private SemPersonaManager getPersonaManager() {
        if (this.mPersonaManager == null) {
            this.mPersonaManager = (SemPersonaManager) this.mContext.getSystemService("persona");
        }
        return this.mPersonaManager;
    }

    private PowerManager getPowerManager() {
        if (this.mPowerManager == null) {
            this.mPowerManager = (PowerManager) this.mContext.getSystemService("power");
        }
        return this.mPowerManager;
    }

    /**
     * Returns the name of the first activated profile whose vendor uid matches. Returns null when
     * there is none or on error.
     */
    private String getProfileNameForUid(int uid) {
        try {
            for (VpnProfileInfo info : this.vpnConfig.getProfileEntries()) {
                if (info.getActivateState() == 1 && info.getVendorUid() == uid) {
                    return info.getProfileName();
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Exception occured while trying to fetch profile name for the uid ");
            stringBuilder.append(uid);
            Log.e("KnoxVpnEngineService", stringBuilder.toString());
        }
        return null;
    }

    /**
     * Never returns null. Returns an empty list for a null vendor. A profile is included only if
     * it belongs to the vendor, is activated (state 1), and the vendor's profile table is not
     * empty. An exception partway through returns the profiles found so far.
     */
    private List<String> getActiveProfilesForVendor(String vendor) {
        List<String> profilesFound = new ArrayList();
        if (vendor == null) {
            return profilesFound;
        }
        try {
            for (VpnProfileInfo profileInfo : this.vpnConfig.getProfileEntries()) {
                String vendorNameOfProfile = profileInfo.getVendorPkgName();
                int activateState = profileInfo.getActivateState();
                profileInfo.getPersonaId();
                if (vendorNameOfProfile.equals(vendor) && activateState == 1 && !this.mKnoxVpnHelper.checkIfVpnProfileTableIsEmpty(vendorNameOfProfile)) {
                    String profile = profileInfo.getProfileName();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("profileName = ");
                    stringBuilder.append(profile);
                    Log.d("KnoxVpnEngineService", stringBuilder.toString());
                    profilesFound.add(profile);
                }
            }
            return profilesFound;
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception = ");
            stringBuilder2.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder2.toString());
            return profilesFound;
        }
    }

    /**
     * Returns -1 when the profile is unknown, when the vendor binder is missing, or when a call
     * fails before the vendor answers. Otherwise it returns the state the vendor reported.
     */
    private int getVPNState(String vpnTag) {
        int status = -1;
        try {
            if (this.vpnConfig.getProfileEntry(vpnTag) == null) {
                return -1;
            }
            IKnoxVpnService vpnService = getBinderInterfaceForProfile(vpnTag);
            if (vpnService == null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("getVPNState : Interface null for profile : ");
                stringBuilder.append(vpnTag);
                Log.e("KnoxVpnEngineService", stringBuilder.toString());
                return -1;
            }
            status = vpnService.getState(vpnTag);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("State of vpn profile received from vpn vendor for profileName is = ");
            stringBuilder2.append(vpnTag);
            stringBuilder2.append(" state = ");
            stringBuilder2.append(status);
            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
            return status;
        } catch (Exception e) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("getVPNState : Failure at ");
            stringBuilder3.append(Log.getStackTraceString(e));
            Log.e("KnoxVpnEngineService", stringBuilder3.toString());
            return status;
        }
    }

    /**
     * Starts from status (1, -1) with null data. That default is returned when the profile has no
     * package rows for the caller's container, or when anything throws. Runs under the service
     * lock.
     */
    private EnterpriseResponseData<String[]> getAllPackages(KnoxVpnContext vpnContext, String vpnTag) {
        EnterpriseResponseData<String[]> response;
        synchronized (this) {
            if (DBG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("get all packages : Profile : ");
                stringBuilder.append(vpnTag);
                Log.d("KnoxVpnEngineService", stringBuilder.toString());
            }
            response = new EnterpriseResponseData();
            response.setStatus(1, -1);
            response.setData(null);
            try {
                int containerId = vpnContext.getPersonaId();
                List<ContentValues> packageEntries = this.mVpnStorageProvider.getDataByFields("VpnPackageInfo", new String[]{"profileName", "packageCid"}, new String[]{vpnTag, Integer.toString(containerId)}, new String[]{"packageName"});
                if (DBG) {
                    printProfileVpnMap();
                }
                if (packageEntries != null && packageEntries.size() > 0) {
                    String[] currentPackageList = new String[packageEntries.size()];
                    int count = 0;
                    for (ContentValues p : packageEntries) {
                        String personifiedPackageName = p.getAsString("packageName");
                        if (DBG) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("get all packages : Personified Package Name found : ");
                            stringBuilder2.append(personifiedPackageName);
                            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                        }
                        // Rows whose name resolves to a container other than the caller's persona
                        // are left out, as is the ADD_ALL_PACKAGES placeholder below.
                        if (this.mKnoxVpnHelper.getContainerIdFromPackageName(personifiedPackageName) != vpnContext.personaId) {
                            if (DBG) {
                                StringBuilder stringBuilder3 = new StringBuilder();
                                stringBuilder3.append("get all packages : personifiedPackageName : ");
                                stringBuilder3.append(this.mKnoxVpnHelper.getContainerIdFromPackageName(personifiedPackageName));
                                Log.d("KnoxVpnEngineService", stringBuilder3.toString());
                            }
                            if (DBG) {
                                StringBuilder stringBuilder4 = new StringBuilder();
                                stringBuilder4.append("get all packages : vpnContext.personaId : ");
                                stringBuilder4.append(vpnContext.personaId);
                                Log.d("KnoxVpnEngineService", stringBuilder4.toString());
                            }
                        } else if (!personifiedPackageName.equalsIgnoreCase(this.mKnoxVpnHelper.getPersonifiedName(vpnContext.personaId, "ADD_ALL_PACKAGES"))) {
                            currentPackageList[count] = this.mKnoxVpnHelper.getRegularPackageName(personifiedPackageName);
                            if (DBG) {
                                StringBuilder stringBuilder5 = new StringBuilder();
                                stringBuilder5.append("get all packages : Regular Package Name found : ");
                                stringBuilder5.append(currentPackageList[count]);
                                Log.d("KnoxVpnEngineService", stringBuilder5.toString());
                            }
                            count++;
                        }
                    }
                    // The package queries below run under the system identity rather than the
                    // caller's, and the caller's identity is restored afterwards.
                    long token = Binder.clearCallingIdentity();
                    String[] sharedUidPkgs = getSharedUidPackges(currentPackageList, containerId);
                    // With no shared-uid result, only the first count slots are returned. For
                    // example, five rows with one placeholder give count 4, and the first four
                    // names are copied.
                    if (sharedUidPkgs == null) {
                        String[] arrDbListVal = new String[count];
                        System.arraycopy(currentPackageList, 0, arrDbListVal, 0, count);
                        response.setData(arrDbListVal);
                        response.setStatus(0, 0);
                    } else {
                        // The expanded shared-uid set replaces the stored list. It has no
                        // duplicates and no particular order.
                        response.setData(sharedUidPkgs);
                        response.setStatus(0, 0);
                    }
                    Binder.restoreCallingIdentity(token);
                }
            } catch (Exception e2) {
                StringBuilder stringBuilder6 = new StringBuilder();
                stringBuilder6.append("get all packages : Exceptionin notify: ");
                stringBuilder6.append(Log.getStackTraceString(e2));
                Log.d("KnoxVpnEngineService", stringBuilder6.toString());
            }
        }
        return response;
    }

    /**
     * Returns data only when the profile has an add-all-packages entry in the caller's container.
     * The first such entry wins. Otherwise it keeps the (1, -1) status with null data.
     */
    private EnterpriseResponseData<String[]> getAllRangedPackages(KnoxVpnContext vpnContext, String vpnTag) {
        if (DBG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("get all ranged packages : Profile : ");
            stringBuilder.append(vpnTag);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
        }
        EnterpriseResponseData<String[]> response = new EnterpriseResponseData();
        response.setStatus(1, -1);
        response.setData(null);
        try {
            VpnProfileInfo p = this.vpnConfig.getProfileEntry(vpnTag);
            if (p != null) {
                for (VpnPackageInfo packageInfo : p.getPackageList()) {
                    if (this.mKnoxVpnHelper.isPackageForAddAllPackages(packageInfo)) {
                        int containerId = this.mKnoxVpnHelper.getContainerIdFromPackageName(packageInfo.getPackageName());
                        if (DBG) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("get all ranged packages : containerId ");
                            stringBuilder2.append(containerId);
                            Log.d("KnoxVpnEngineService", stringBuilder2.toString());
                        }
                        boolean isPackageInfoValid = true;
                        if (!true || containerId != vpnContext.personaId) {
                            isPackageInfoValid = false;
                        }
                        if (isPackageInfoValid) {
                            String[] userAddedPackageList = this.mKnoxVpnHelper.getUserPackageListForProfile(vpnTag, containerId);
                            response.setData(userAddedPackageList);
                            response.setStatus(0, 0);
                            return response;
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("Error occured while fetching all packages of a profile: exception occured: The error code is -1");
            stringBuilder3.append(Log.getStackTraceString(e));
            Log.d("KnoxVpnEngineService", stringBuilder3.toString());
        }
        return response;
    }

    /**
     * Same caching as the connectivity getter: null until the binder is first available, then the
     * cached interface is reused.
     */
    private INetworkManagementService getNetworkManagementService() {
        if (DBG) {
            Log.d("KnoxVpnEngineService", "getNetworkManagementService is reached initially");
        }
        IBinder b = ServiceManager.getService("network_management");
        if (DBG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getNetworkManagementService binder value is");
            stringBuilder.append(b);
            Log.d("KnoxVpnEngineService", stringBuilder.toString());
        }
        if (b != null && this.mNetworkManagementService == null) {
            this.mNetworkManagementService = INetworkManagementService.Stub.asInterface(b);
            if (DBG) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("getNetworkManagementService mNetworkManagementService value is");
                stringBuilder2.append(this.mNetworkManagementService);
                Log.d("KnoxVpnEngineService", stringBuilder2.toString());
            }
        }
        return this.mNetworkManagementService;
    }

    /**
     * Throws IllegalArgumentException when the profile has no proxy port (-1). Before returning a
     * port, it grants every uid of the profile access to the local host on that port.
     */
    private int getPortForProfileName(String vpnTag) throws IllegalArgumentException {
        int proxyPort = getKnoxVpnPacProcessor().getProxyPortForProfile(vpnTag);
        if (proxyPort != -1) {
            getKnoxVpnPacProcessor().updatePermissionForAppsToaccessLocalHost(vpnTag, 0, proxyPort,
                    getKnoxVpnHelperInstance().getListOfUid(vpnTag));
            return proxyPort;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns null when the input is empty or the package service cannot be reached. Otherwise
     * returns the union of every package's shared-uid group, looked up among the packages
     * installed for containerId.
     */
    private String[] getSharedUidPackges(String[] pkgs, int containerId) {
        if (pkgs.length <= 0) {
            return null;
        }
        IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        if (pm == null) {
            return null;
        }
        List<PackageInfo> packageInfoList = this.mContext.getPackageManager().getInstalledPackagesAsUser(0, containerId);
        Set<String> result = new HashSet<>();
        for (String pkg : pkgs) {
            Set<String> subPackagesContainedInOnePackage = _getSharedUidPackges(pkg, containerId, pm, packageInfoList);
            if (subPackagesContainedInOnePackage != null) {
                result.addAll(subPackagesContainedInOnePackage);
            }
        }
        // Returns an empty array rather than null when nothing was found. The caller then reports
        // success with empty data instead of falling back to the stored list.
        return (String[]) result.toArray(new String[0]);
    }
}
