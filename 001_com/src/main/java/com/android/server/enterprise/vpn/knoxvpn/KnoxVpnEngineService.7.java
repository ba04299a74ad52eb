package com.android.server.enterprise.vpn.knoxvpn;

import android.content.ContentValues;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Debug;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.security.KeyStore;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binder service for IKnoxVpnPolicy. It keeps per-profile VPN state in vpnConfig, rebuilt from
 * storage, and binds to vendor VPN services per user. The init and binding methods lock on this
 * instance so they never interleave.
 */
public class KnoxVpnEngineService extends IKnoxVpnPolicy.Stub implements EnterpriseServiceCallback {
    /**
     * Verbose logging and the debug map dump run only when Debug.semIsProductDev() is true.
     */
    private static final boolean DBG = Debug.semIsProductDev();

    /**
     * Keyed by vendor package name, which is how the lock-boot path decides whether a vendor is
     * already bound.
     */
    private HashMap<String, VpnServiceConnection> mVpnConnectionList;
    private KnoxVpnHelper mKnoxVpnHelper;
    private KnoxVpnStorageProvider mVpnStorageProvider;
    private VpnProfileConfig vpnConfig;

    /**
     * Rebuilds vpnConfig from the VpnProfileInfo table, then attaches package rows from
     * VpnPackageInfo. Profiles must load first, because a package row is dropped when its profile
     * has no entry in vpnConfig. Each table has its own try block, so a failure in the profile
     * table still lets packages load against whatever profiles were added.
     */
    private void initializeHashtable() {
        synchronized (this) {
            Log.d("KnoxVpnEngineService", "initializeHashtable ");
            try {
                ArrayList profileRows = this.mVpnStorageProvider.getDataByFields("VpnProfileInfo", null, null, null);
                String defaultProxyServer = KnoxVpnConstants.DEFAULT_PROXY_SERVER;
                String defaultPacUrl = KnoxVpnConstants.DEFAULT_PAC_URL;
                if (profileRows != null && profileRows.size() > 0) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "initializeHashtable : VPN INFO: New Framework is enabled. Set the system property");
                    }
                    // Set only when at least one profile row exists. With an empty or missing
                    // table the property is left untouched.
                    SystemProperties.set("net.vpn.framework", "2.0");
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "initializeHashtable : Cursor not null");
                    }
                    // Every getAsInteger(...).intValue() throws if its column is null. The catch
                    // below then abandons all remaining profile rows, not just the bad one.
                    for (ContentValues contentValues : (ArrayList<ContentValues>) profileRows) {
                        String profileName = contentValues.getAsString("profileName");
                        int routeType = contentValues.getAsInteger("defaultRoute").intValue();
                        int adminId = contentValues.getAsInteger("adminUid").intValue();
                        int personaId = contentValues.getAsInteger("personaId").intValue();
                        String vendorName = contentValues.getAsString("vendorName");
                        int profileId = contentValues.getAsInteger("profileId").intValue();
                        String protocolType = contentValues.getAsString("protocolType");
                        int activateState = contentValues.getAsInteger("activateState").intValue();
                        int vpnConnectionType = contentValues.getAsInteger("vpnConnectionType").intValue();
                        int chainingEnabled = contentValues.getAsInteger("chainingEnabled").intValue();
                        int uidPidSearch = contentValues.getAsInteger("uidPidSearch").intValue();
                        String proxyServer = contentValues.getAsString("proxyServer");
                        int proxyPort = contentValues.getAsInteger("proxyPort").intValue();
                        String pacUrl = contentValues.getAsString("pacurl");
                        int proxyAuth = contentValues.getAsInteger("proxyAuth").intValue();
                        String ipChainName = contentValues.getAsString("vpnIpChainName");
                        if (DBG) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("initializeHashtable : adminId :");
                            sb.append(adminId);
                            sb.append(" Profile :");
                            sb.append(profileName);
                            sb.append(" vendorName :");
                            sb.append(vendorName);
                            sb.append(", vpnConnectionType: ");
                            sb.append(vpnConnectionType);
                            sb.append(", chainingEnabled: ");
                            sb.append(chainingEnabled);
                            Log.d("KnoxVpnEngineService", sb.toString());
                        }
                        // Rows without a profile name are skipped silently.
                        if (profileName != null) {
                            // An existing entry is reused and its fields are overwritten below.
                            // Only a new entry starts with a null interface name.
                            if (!this.vpnConfig.containsProfileEntry(profileName)) {
                                VpnProfileInfo vpnProfileInfo = new VpnProfileInfo();
                                vpnProfileInfo.setInterfaceName(null);
                                this.vpnConfig.addProfileEntry(profileName, vpnProfileInfo);
                            }
                            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                            if (profileEntry == null) {
                                if (DBG) {
                                    Log.d("KnoxVpnEngineService", "initializeHashtable :  profileName is not exist in vpnConfig");
                                }
                                continue;
                            }
                            if (DBG) {
                                Log.d("KnoxVpnEngineService", "initializeHashtable :  ProfileName found in map. Add to the list.");
                            }
                            profileEntry.setProfileName(profileName);
                            profileEntry.setRouteType(routeType);
                            profileEntry.setAdminId(adminId);
                            profileEntry.setPersonaId(personaId);
                            profileEntry.setVendorPkgName(vendorName);
                            profileEntry.setVendorUid(this.mKnoxVpnHelper.getUidForPackageName(vendorName));
                            profileEntry.setProfileId(profileId);
                            profileEntry.setProtocolType(protocolType);
                            profileEntry.setActivateState(activateState);
                            profileEntry.setUidPidSearchEnabled(uidPidSearch);
                            profileEntry.setVpnConnectionType(vpnConnectionType);
                            profileEntry.setChainingEnabled(chainingEnabled);
                            profileEntry.setProxyServer(proxyServer);
                            profileEntry.setProxyPort(proxyPort);
                            profileEntry.setProxyUsername(this.mKnoxVpnHelper.retrieveProfileCredentials(profileName, "proxy-username"));
                            profileEntry.setProxyPassword(this.mKnoxVpnHelper.retrieveProfileCredentials(profileName, "proxy-password"));
                            profileEntry.setPacurl(pacUrl);
                            profileEntry.setPacAuthRequired(proxyAuth);
                            // Credentials count as predefined only when both username and password
                            // were found. Either one missing leaves the flag unset.
                            if (profileEntry.getProxyUsername() != null && profileEntry.getProxyPassword() != null) {
                                profileEntry.proxyCredentialsPreDefined(true);
                            }
                            this.mKnoxVpnHelper.getExemptedListFromDatabase(profileName);
                            // A null or empty chain name takes the branch below. The derived name
                            // is written to storage before the in-memory entry, so the next init
                            // reads it back as a stored value.
                            if (ipChainName == null || ipChainName.isEmpty() || ipChainName.length() <= 0) {
                                // Profiles stored before the upgrade have no ip chain name yet
                                String ipChainNameAfterUpgrade = this.mKnoxVpnHelper.getIpChainNameAfterUpgrade(profileName);
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("IPChain name is being set as ");
                                sb2.append(ipChainNameAfterUpgrade);
                                sb2.append(" for profile ");
                                sb2.append(profileName);
                                sb2.append(" after device upgrade from O to P");
                                Log.d("KnoxVpnEngineService", sb2.toString());
                                this.mKnoxVpnHelper.updateIpChainNameForProfile(profileName, ipChainNameAfterUpgrade);
                                profileEntry.setIpChainName(ipChainNameAfterUpgrade);
                            } else {
                                profileEntry.setIpChainName(ipChainName);
                            }
                            // Runs after the ip chain name is set, once per loaded profile.
                            refreshDomainInHashMap(profileName);
                        }
                    }
                }
            } catch (Exception e) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("init :  Exception when reading Profile DB:");
                sb3.append(Log.getStackTraceString(e));
                Log.e("KnoxVpnEngineService", sb3.toString());
            }
            try {
                ArrayList packageRows = this.mVpnStorageProvider.getDataByFields("VpnPackageInfo", null, null, null);
                if (packageRows != null) {
                    if (DBG) {
                        Log.d("KnoxVpnEngineService", "initializeHashtable : step#2 : Cursor not null");
                    }
                    for (ContentValues contentValues : (ArrayList<ContentValues>) packageRows) {
                        String profileName = contentValues.getAsString("profileName");
                        String packageName = contentValues.getAsString("packageName");
                        int packageUid = contentValues.getAsInteger("packageUid").intValue();
                        int packageCid = contentValues.getAsInteger("packageCid").intValue();
                        if (DBG) {
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("initializeHashtable :  Cid : ");
                            sb4.append(packageCid);
                            sb4.append("Uid:");
                            sb4.append(packageUid);
                            sb4.append(" Profile:");
                            sb4.append(profileName);
                            sb4.append(" packageName:");
                            sb4.append(packageName);
                            Log.d("KnoxVpnEngineService", sb4.toString());
                        }
                        // A -2 row is kept only when its name matches, case-insensitively, the
                        // ADD_ALL_PACKAGES name personified for that row's cid. Any other -2 row
                        // is dropped without touching storage.
                        if (packageUid == -2) {
                            // Uid -2 marks the "all packages" entry of a user
                            if (packageName.equalsIgnoreCase(this.mKnoxVpnHelper.getPersonifiedName(packageCid, "ADD_ALL_PACKAGES"))) {
                                VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                                if (profileEntry != null) {
                                    profileEntry.addPackageEntry(packageName, packageUid, packageCid);
                                }
                            }
                        } else if (packageUid > -1) {
                            VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                            if (profileEntry != null) {
                                int personaId = profileEntry.getPersonaId();
                                String regularPackageName = this.mKnoxVpnHelper.getRegularPackageName(packageName);
                                if (this.mKnoxVpnHelper.isPackageInstalled(regularPackageName, personaId)) {
                                    profileEntry.addPackageEntry(packageName, packageUid, packageCid);
                                } else {
                                    deleteUIDFromPackageData(packageName);
                                }
                            }
                        } else {
                            // No stored uid: resolve it from the installed package
                            String regularPackageName = this.mKnoxVpnHelper.getRegularPackageName(packageName);
                            // The uid is resolved with the row's cid, but the install check below
                            // uses the profile's persona. The resolved uid is kept only in memory;
                            // the stored row is not updated.
                            int uid = this.mKnoxVpnHelper.getUIDForPackage(packageCid, regularPackageName);
                            if (DBG) {
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("initializeHashtable : originalPackageName : ");
                                sb5.append(regularPackageName);
                                Log.d("KnoxVpnEngineService", sb5.toString());
                            }
                            if (DBG) {
                                StringBuilder sb6 = new StringBuilder();
                                sb6.append("initializeHashtable : uid : ");
                                sb6.append(uid);
                                Log.d("KnoxVpnEngineService", sb6.toString());
                            }
                            // A negative uid here, and any uid below -2 or equal to -1 that fails
                            // to resolve, skips the row without deleting it.
                            if (uid > -1) {
                                VpnProfileInfo profileEntry = this.vpnConfig.getProfileEntry(profileName);
                                if (profileEntry != null) {
                                    int personaId = profileEntry.getPersonaId();
                                    if (this.mKnoxVpnHelper.isPackageInstalled(regularPackageName, personaId)) {
                                        profileEntry.addPackageEntry(packageName, uid, packageCid);
                                    } else {
                                        deleteUIDFromPackageData(packageName);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("init2 :  Exception when reading package DB:");
                sb7.append(Log.getStackTraceString(e2));
                Log.e("KnoxVpnEngineService", sb7.toString());
            }
            if (DBG) {
                printProfileVpnMap();
            }
        }
    }

    /**
     * Binds each distinct vendor that owns at least one profile for user cid. Several profiles
     * from one vendor give one bind. Unlike the lock-boot variant, a vendor already in
     * mVpnConnectionList is bound again.
     */
    private void initializeVpnVendorForUserAfterBootComplete(int cid) {
        synchronized (this) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("initializeVpnVendorForUserAfterBootComplete ");
                sb.append(cid);
                Log.d("KnoxVpnEngineService", sb.toString());
                ArrayList<String> vendorList = new ArrayList<>();
                for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                    String profileName = vpnProfileInfo.getProfileName();
                    int personaId = vpnProfileInfo.getPersonaId();
                    if (DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("initializeVpnVendorForUserAfterBootComplete : ProfileName: ");
                        sb2.append(profileName);
                        sb2.append(" , cid = ");
                        sb2.append(personaId);
                        Log.d("KnoxVpnEngineService", sb2.toString());
                    }
                    String vendorPkgName = vpnProfileInfo.getVendorPkgName();
                    if (DBG) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("initializeVpnVendorForUserAfterBootComplete : Checking vendor : ");
                        sb3.append(vendorPkgName);
                        Log.d("KnoxVpnEngineService", sb3.toString());
                    }
                    // Profiles without a vendor package name are never bound. The contains check
                    // keeps the list free of duplicates.
                    if (personaId == cid && vendorPkgName != null && !vendorList.contains(vendorPkgName)) {
                        if (DBG) {
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("initializeVpnVendorForUserAfterBootComplete : Adding vendor : ");
                            sb4.append(vendorPkgName);
                            Log.d("KnoxVpnEngineService", sb4.toString());
                        }
                        vendorList.add(vendorPkgName);
                    }
                }
                for (String vendor : vendorList) {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("initializeVpnVendorForUserAfterBootComplete : Binding to vendor : ");
                    sb5.append(vendor);
                    Log.d("KnoxVpnEngineService", sb5.toString());
                    // An exception from one bind ends the loop, so later vendors in the list are
                    // not bound.
                    bindKnoxVpnInterface(vendor, this.mKnoxVpnHelper.getAdminIdFromPackageName(vendor));
                }
            } catch (Exception e) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append("initializeVpnVendorForUserAfterBootComplete : Exception: ");
                sb6.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb6.toString());
            }
        }
    }

    /**
     * Same vendor collection as the boot-complete path, but a vendor whose connection is already
     * recorded is skipped. Calling this after the boot-complete path therefore does not rebind.
     */
    private void initializeVpnVendorForUserAfterLockBootComplete(int cid) {
        synchronized (this) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("initializeVpnVendorForUserAfterLockBootComplete ");
                sb.append(cid);
                Log.d("KnoxVpnEngineService", sb.toString());
                ArrayList<String> vendorList = new ArrayList<>();
                for (VpnProfileInfo vpnProfileInfo : this.vpnConfig.getProfileEntries()) {
                    String profileName = vpnProfileInfo.getProfileName();
                    int personaId = vpnProfileInfo.getPersonaId();
                    if (DBG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("initializeVpnVendorForUserAfterLockBootComplete : ProfileName: ");
                        sb2.append(profileName);
                        sb2.append(" , cid = ");
                        sb2.append(personaId);
                        Log.d("KnoxVpnEngineService", sb2.toString());
                    }
                    String vendorPkgName = vpnProfileInfo.getVendorPkgName();
                    if (DBG) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("initializeVpnVendorForUserAfterLockBootComplete : Checking vendor : ");
                        sb3.append(vendorPkgName);
                        Log.d("KnoxVpnEngineService", sb3.toString());
                    }
                    if (personaId == cid && vendorPkgName != null && !vendorList.contains(vendorPkgName)) {
                        if (DBG) {
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("initializeVpnVendorForUserAfterLockBootComplete : Adding vendor : ");
                            sb4.append(vendorPkgName);
                            Log.d("KnoxVpnEngineService", sb4.toString());
                        }
                        vendorList.add(vendorPkgName);
                    }
                }
                for (String vendor : vendorList) {
                    // The key is the vendor package name only, so an existing connection blocks
                    // binding for every user of that vendor.
                    if (this.mVpnConnectionList.containsKey(vendor)) {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("initializeVpnVendorForUserAfterLockBootComplete: skip binding for ");
                        sb5.append(vendor);
                        Log.d("KnoxVpnEngineService", sb5.toString());
                    } else {
                        StringBuilder sb6 = new StringBuilder();
                        sb6.append("initializeVpnVendorForUserAfterLockBootComplete : Binding to vendor : ");
                        sb6.append(vendor);
                        Log.d("KnoxVpnEngineService", sb6.toString());
                        bindKnoxVpnInterface(vendor, this.mKnoxVpnHelper.getAdminIdFromPackageName(vendor));
                    }
                }
            } catch (Exception e) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("initializeVpnVendorForUserAfterLockBootComplete : Exception: ");
                sb7.append(Log.getStackTraceString(e));
                Log.d("KnoxVpnEngineService", sb7.toString());
            }
        }
    }

    /**
     * Runs with this service's identity, not the binder caller's, so the connectivity query is not
     * limited by the caller's permissions. The identity is restored in finally on every return
     * path.
     */
    private boolean isNetworkConnected() {
        boolean connected;
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            NetworkInfo activeNetworkInfo = getConnectivityManagerService().getActiveNetworkInfo();
            // No active network counts as disconnected.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                Log.d("KnoxVpnEngineService", "check network connection : returns false");
                connected = false;
            } else {
                Log.d("KnoxVpnEngineService", "check network connection : returns true");
                connected = true;
            }
            return connected;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception: ");
            sb.append(Log.getStackTraceString(e));
            Log.v("KnoxVpnEngineService", sb.toString());
            return false;
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
    }

    /**
     * Returns whether the active network's capabilities include capability 17. No active network,
     * or a RemoteException, gives false.
     */
    private boolean isCaptivePortalSignInState() {
        try {
            Network activeNetwork = getConnectivityManagerService().getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            return getConnectivityManagerService().getNetworkCapabilities(activeNetwork).hasCapability(17);
        } catch (RemoteException e) {
            Log.e("KnoxVpnEngineService", "Exception occured while checking captive portal state");
            return false;
        }
    }

    /**
     * The match is case-insensitive and always against the name personified for user 0. callerCid
     * does not affect the result.
     */
    private boolean isProxyServicePackage(int callerCid, String packageName) {
        if (packageName.equalsIgnoreCase(this.mKnoxVpnHelper.getPersonifiedName(0, "com.knox.vpn.proxyhandler"))) {
            return true;
        }
        return false;
    }

    /**
     * Any keystore state other than UNLOCKED counts as locked, including a keystore that was never
     * initialised.
     */
    private boolean isCredentialsLocked() {
        boolean locked = false;
        if (getKeyStore().state() != KeyStore.State.UNLOCKED) {
            locked = true;
        }
        return locked;
    }
}
