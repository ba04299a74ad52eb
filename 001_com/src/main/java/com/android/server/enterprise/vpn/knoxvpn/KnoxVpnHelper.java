package com.android.server.enterprise.vpn.knoxvpn;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.os.Binder;
import android.os.IDeviceIdleController;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The knox VPN engine's helpers: package names personified with their user ("<user>_<package>"),
 * uids, the profile JSON, the profile and exempt-list rows, proxy broadcasts and the battery
 * optimization whitelist of the VPN apps.
 *
 * A profile JSON: {"KNOX_VPN_PARAMETERS": {"profile_attribute": {"profileName", "vpn_type",
 * "vpn_route_type"}, "knox": {"connectionType" ("keepon" | "ondemand"), "chaining_enabled",
 * "uidpid_search_enabled", "proxy-server", "proxy-port", "proxy-username", "proxy-password",
 * "pac-url", "proxy-auth"}}}.
 */
public class KnoxVpnHelper {
    private static final String TAG = "KnoxVpnHelper";
    private static final String ADD_ALL = KnoxVpnConstants.ADD_ALL_PACKAGES;
    private static KnoxVpnHelper sInstance;

    private final Context mContext;
    private final VpnProfileConfig mConfig = VpnProfileConfig.getInstance();
    private final KnoxVpnStorageProvider mStorage;
    /** package -> the profiles that keep it off battery optimization */
    private final Map<String, Set<String>> mBatteryWhitelist = new HashMap<>();
    /** uids whose apps may hand sockets to the VPN */
    private final Set<Integer> mFdSenders = new HashSet<>();

    private KnoxVpnHelper(Context context) {
        mContext = context;
        mStorage = KnoxVpnStorageProvider.getInstance(context);
    }

    public static synchronized KnoxVpnHelper getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new KnoxVpnHelper(context);
        }
        return sInstance;
    }

    // ---- names and uids --------------------------------------------------------------------------

    /** "<user>_<package>", or null without a package. */
    public String getPersonifiedName(int userId, String packageName) {
        return packageName == null ? null : userId + KnoxVpnConstants.PACKAGE_DELIMETER + packageName;
    }

    /** The package of a personified name (a plain name stays as it is). */
    public String getRegularPackageName(String name) {
        if (name == null) {
            return null;
        }
        int delimiterIndex = name.indexOf(KnoxVpnConstants.PACKAGE_DELIMETER);
        return delimiterIndex > 0 && name.substring(0, delimiterIndex).matches("\\d+") ? name.substring(delimiterIndex + 1) : name;
    }

    /** The user of a personified name; 0 for a plain name. */
    public int getContainerIdFromPackageName(String name) {
        if (name == null) {
            return 0;
        }
        int delimiterIndex = name.indexOf(KnoxVpnConstants.PACKAGE_DELIMETER);
        return delimiterIndex > 0 && name.substring(0, delimiterIndex).matches("\\d+") ? Integer.parseInt(name.substring(0, delimiterIndex)) : 0;
    }

    /** The uid of the package in the user, -1 when it is not installed there. */
    public int getUIDForPackage(int userId, String packageName) {
        if (packageName == null) {
            return -1;
        }
        long token = Binder.clearCallingIdentity();
        try {
            return mContext.getPackageManager().getPackageUidAsUser(packageName, userId);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /** The uid of a personified package name. */
    public int getUidForPackageName(String personifiedName) {
        return getUIDForPackage(getContainerIdFromPackageName(personifiedName), getRegularPackageName(personifiedName));
    }

    public String getPackageNameForUid(int uid) {
        String[] packages = mContext.getPackageManager().getPackagesForUid(uid);
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    public boolean isPackageInstalled(String packageName, int userId) {
        return getUIDForPackage(userId, packageName) >= 0;
    }

    /** The first uid of the user (its uid range starts at user * 100000). */
    public int startUid(int userId) {
        return userId * KnoxVpnConstants.USERID_RANGE;
    }

    /** The last uid of the user. */
    public int stopUid(int userId) {
        return (userId + 1) * KnoxVpnConstants.USERID_RANGE - 1;
    }

    /** Whether the personified name stands for a whole user (the "add all packages" entry). */
    public boolean checkIfAddAllPackage(String name) {
        return ADD_ALL.equals(getRegularPackageName(name));
    }

    public boolean isPackageForAddAllPackages(VpnPackageInfo info) {
        return info != null && checkIfAddAllPackage(info.getPackageName());
    }

    /** 0 when the uid may use the network (INTERNET granted), 1 when not, -1 when unknown. */
    public int checkIfUidHasInternetPermission(int uid) {
        String[] packages = mContext.getPackageManager().getPackagesForUid(uid);
        if (packages == null) {
            return -1;
        }
        for (String packageName : packages) {
            if (mContext.getPackageManager().checkPermission(android.Manifest.permission.INTERNET, packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }
        return 1;
    }

    // ---- the network -----------------------------------------------------------------------------

    public LinkProperties getActiveLinkProperty() {
        ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
        Network network = cm == null ? null : cm.getActiveNetwork();
        return network == null ? null : cm.getLinkProperties(network);
    }

    /** The interface of the active (default) network, null without one. */
    public String getActiveNetworkInterface() {
        LinkProperties properties = getActiveLinkProperty();
        return properties == null ? null : properties.getInterfaceName();
    }

    // ---- the profile JSON and rows -----------------------------------------------------------------

    private static JSONObject section(String json, String name) throws JSONException {
        JSONObject parent = new JSONObject(json).getJSONObject(KnoxVpnConstants.JSON_TAG_KNOX_PARENT);
        return parent.has(name) ? parent.getJSONObject(name) : new JSONObject();
    }

    public String getProfileNameFromJsonString(String json) {
        try {
            return section(json, KnoxVpnConstants.JSON_TAG_PROFILE).getString(KnoxVpnConstants.JSON_TAG_PROFILENAME);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The profile's row from its JSON, made by the admin of the context for its user and vendor. */
    private ContentValues profileRow(KnoxVpnContext context, String json, int profileId) throws JSONException {
        JSONObject profile = section(json, KnoxVpnConstants.JSON_TAG_PROFILE);
        JSONObject knox = section(json, KnoxVpnConstants.JSON_TAG_KNOX);
        ContentValues row = new ContentValues();
        row.put("profileName", profile.getString(KnoxVpnConstants.JSON_TAG_PROFILENAME));
        row.put("profileId", profileId);
        row.put("adminUid", context.adminId);
        row.put("personaId", context.personaId);
        row.put("vendorName", getPersonifiedName(context.personaId, context.vendorName));
        row.put("protocolType", profile.optString(KnoxVpnConstants.JSON_TAG_PROTOCOLTYPE, null));
        row.put("defaultRoute", profile.optInt(KnoxVpnConstants.JSON_TAG_ROUTETYPE, KnoxVpnConstants.PER_APP_VPN));
        row.put("activateState", KnoxVpnConstants.PROFILE_ACTIVATED);
        row.put("vpnConnectionType", KnoxVpnConstants.ON_DEMAND_CONNECTION_TYPE.equals(knox.optString(
                KnoxVpnConstants.JSON_TAG_VPN_CONNECTION_TYPE)) ? KnoxVpnConstants.ON_DEMAND_ENABLED : KnoxVpnConstants.KEEP_ON_ENABLED);
        row.put("chainingEnabled", knox.optInt(KnoxVpnConstants.JSON_TAG_CHAIN_ENABLED, KnoxVpnConstants.CHAINING_DEFAULT_VALUE));
        row.put("uidPidSearch", knox.optInt(KnoxVpnConstants.JSON_TAG_UIDPIDSEARCHENABLED, KnoxVpnConstants.UID_PID_SEARCH_DISABLED));
        row.put("proxyServer", knox.optString(KnoxVpnConstants.JSON_PROXY_SERVER, null));
        row.put("proxyPort", knox.optInt(KnoxVpnConstants.JSON_PROXY_PORT, KnoxVpnConstants.DEFAULT_PROXY_PORT));
        row.put("proxyUsername", knox.optString(KnoxVpnConstants.JSON_PROXY_USERNAME, null));
        row.put("proxyPassword", knox.optString(KnoxVpnConstants.JSON_PROXY_PASSWORD, null));
        row.put("pacurl", knox.optString(KnoxVpnConstants.JSON_PROXY_PAC_URL, null));
        row.put("proxyAuth", knox.optInt(KnoxVpnConstants.JSON_PROXY_PROXY_AUTH, KnoxVpnConstants.PROXY_AUTH_DISABLED));
        return row;
    }

    public boolean addVpnProfileToDatabase(KnoxVpnContext context, String json, int profileId) {
        try {
            return mStorage.putDataByFields("VpnProfileInfo", null, null, profileRow(context, json, profileId));
        } catch (JSONException e) {
            Log.w(TAG, "addVpnProfileToDatabase", e);
            return false;
        }
    }

    public boolean addVpnProfileToMap(KnoxVpnContext context, String json, int profileId) {
        try {
            ContentValues row = profileRow(context, json, profileId);
            VpnProfileInfo info = new VpnProfileInfo();
            info.setProfileName(row.getAsString("profileName"));
            info.setProfileId(profileId);
            info.setAdminId(context.adminId);
            info.setPersonaId(context.personaId);
            info.setVendorPkgName(row.getAsString("vendorName"));
            info.setVendorUid(getUidForPackageName(row.getAsString("vendorName")));
            info.setProtocolType(row.getAsString("protocolType"));
            info.setRouteType(row.getAsInteger("defaultRoute"));
            info.setActivateState(row.getAsInteger("activateState"));
            info.setVpnConnectionType(row.getAsInteger("vpnConnectionType"));
            info.setChainingEnabled(row.getAsInteger("chainingEnabled"));
            info.setUidPidSearchEnabled(row.getAsInteger("uidPidSearch"));
            info.setProxyServer(row.getAsString("proxyServer"));
            info.setProxyPort(row.getAsInteger("proxyPort"));
            info.setProxyUsername(row.getAsString("proxyUsername"));
            info.setProxyPassword(row.getAsString("proxyPassword"));
            info.proxyCredentialsPreDefined(info.getProxyUsername() != null && info.getProxyPassword() != null);
            info.setPacurl(row.getAsString("pacurl"));
            info.setPacAuthRequired(row.getAsInteger("proxyAuth"));
            mConfig.addProfileEntry(info.getProfileName(), info);
            return true;
        } catch (JSONException e) {
            Log.w(TAG, "addVpnProfileToMap", e);
            return false;
        }
    }

    /** The proxy credential ("proxy-username" or "proxy-password") stored with the profile, or null. */
    public String retrieveProfileCredentials(String profileName, String key) {
        String column = KnoxVpnConstants.JSON_PROXY_USERNAME.equals(key) ? "proxyUsername" : "proxyPassword";
        for (ContentValues row : mStorage.getDataByFields("VpnProfileInfo", new String[] {"profileName"}, new String[] {profileName},
                new String[] {column})) {
            return row.getAsString(column);
        }
        return null;
    }

    public void removeProfileCredentials(String profileName) {
        // A profile removed before this runs has no row left, and the upsert below would insert
        // an empty one.
        if (mStorage.getDataByFields("VpnProfileInfo", new String[] {"profileName"}, new String[] {profileName},
                new String[] {"profileName"}).isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.putNull("proxyUsername");
        values.putNull("proxyPassword");
        mStorage.putDataByFields("VpnProfileInfo", new String[] {"profileName"}, new String[] {profileName}, values);
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        if (info != null) {
            info.setProxyUsername(null);
            info.setProxyPassword(null);
            info.proxyCredentialsPreDefined(false);
        }
    }

    /** The profile's connection type: 0 keep on, 1 on demand; -1 for an unknown profile. */
    public int getConnectionType(String profileName) {
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        return info == null ? -1 : info.getVpnConnectionType();
    }

    /** The profile's chaining setting (1 chained), -1 for an unknown profile. */
    public int checkIfProfileHasChainingFeature(String profileName) {
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        return info == null ? KnoxVpnConstants.CHAINING_NOT_APPLICABLE : info.getChainingEnabled();
    }

    /** Whether the profile's vendor is the platform's own (native) VPN client. */
    public boolean isNativeVpnClient(String profileName) {
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        return info != null && KnoxVpnConstants.STRONSWAN_PROXY_PGK.equals(getRegularPackageName(info.getVendorPkgName()));
    }

    /** The admin of the first profile of the (personified) vendor, -1 when it has none. */
    public int getAdminIdFromPackageName(String vendorName) {
        for (VpnProfileInfo info : mConfig.getProfileEntries()) {
            if (vendorName != null && vendorName.equals(info.getVendorPkgName())) {
                return info.getAdminId();
            }
        }
        return -1;
    }

    /** Whether no stored profile belongs to the (personified) vendor. */
    public boolean checkIfVpnProfileTableIsEmpty(String vendorName) {
        return mStorage.getDataByFields("VpnProfileInfo", new String[] {"vendorName"}, new String[] {vendorName},
                new String[] {"profileName"}).isEmpty();
    }

    public boolean checkIfProfileListEmpty() {
        return mConfig.getProfileCount() == 0;
    }

    /** The profiles whose vendor package is the given one, in any user. */
    public List<String> profileListForClient(String vendorPackage) {
        List<String> profiles = new ArrayList<>();
        for (VpnProfileInfo info : mConfig.getProfileEntries()) {
            if (vendorPackage.equals(getRegularPackageName(info.getVendorPkgName()))) {
                profiles.add(info.getProfileName());
            }
        }
        return profiles;
    }

    /** The users that have a profile. */
    public Set<Integer> getListOfActiveUsers() {
        Set<Integer> users = new HashSet<>();
        for (VpnProfileInfo info : mConfig.getProfileEntries()) {
            users.add(info.getPersonaId());
        }
        return users;
    }

    // ---- the packages of the profiles ---------------------------------------------------------

    /** The profile that routes the uid, or null. */
    public String getProfileOwningTheUid(int uid) {
        for (VpnProfileInfo info : mConfig.getProfileEntries()) {
            for (VpnPackageInfo p : info.getPackageList()) {
                if (p.getUid() == uid) {
                    return info.getProfileName();
                }
            }
        }
        return null;
    }

    /** The profile that routes the (personified) package, or null. */
    public String getProfileOwningThePackage(String personifiedName) {
        for (VpnProfileInfo info : mConfig.getProfileEntries()) {
            if (info.getPackage(personifiedName) != null) {
                return info.getProfileName();
            }
        }
        return null;
    }

    /** Whether a profile routes the whole user. */
    public boolean isWideVpnExists(int userId) {
        return getProfileOwningThePackage(getPersonifiedName(userId, ADD_ALL)) != null;
    }

    /** The profile's targets: each routed uid (false) and each wholly routed user (true). */
    public HashMap<Integer, Boolean> getListOfUid(String profileName) {
        HashMap<Integer, Boolean> targets = new HashMap<>();
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        if (info != null) {
            for (VpnPackageInfo p : info.getPackageList()) {
                if (isPackageForAddAllPackages(p)) {
                    targets.put(p.getCid(), true);
                } else if (p.getUid() >= 0) {
                    targets.put(p.getUid(), false);
                }
            }
        }
        return targets;
    }

    /** The packages of the user that the profile routes, by their plain names. */
    public String[] getUserPackageListForProfile(String profileName, int userId) {
        List<String> packages = new ArrayList<>();
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        if (info != null) {
            for (VpnPackageInfo p : info.getPackageList()) {
                if (p.getCid() == userId && !isPackageForAddAllPackages(p)) {
                    packages.add(getRegularPackageName(p.getPackageName()));
                }
            }
        }
        return packages.toArray(new String[0]);
    }

    /** The profile that parked the uid while it lacked the INTERNET permission, or null. */
    public String getProfileNameForPermissionUpdatedApp(int uid) {
        for (ContentValues row : mStorage.getDataByFields("vpnNoInternetPermission", new String[] {"packageUid"},
                new String[] {Integer.toString(uid)}, new String[] {"profileName"})) {
            return row.getAsString("profileName");
        }
        return null;
    }

    // ---- the uids exempted from a profile -------------------------------------------------------

    /** Loads the profile's exempted uids from its rows into the profile; the list. */
    public List<Integer> getExemptedListFromDatabase(String profileName) {
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        List<Integer> uids = info != null ? info.getExemptPackageList() : new ArrayList<>();
        uids.clear();
        for (ContentValues row : mStorage.getDataByFields("VpnExemptInfo", new String[] {"profileName"}, new String[] {profileName},
                new String[] {"packageUid"})) {
            uids.add(row.getAsInteger("packageUid"));
        }
        return uids;
    }

    /** Stores the package (uid) as exempted from the profile; uid -1 drops every row of the package. */
    public boolean updateExemptedListToDatabase(String profileName, String packageName, int uid) {
        if (uid == -1) {
            return mStorage.deleteDataByFields("VpnExemptInfo", new String[] {"profileName", "packageName"},
                    new String[] {profileName, packageName});
        }
        ContentValues row = new ContentValues();
        row.put("profileName", profileName);
        row.put("packageName", packageName);
        row.put("packageUid", uid);
        return mStorage.putDataByFields("VpnExemptInfo", new String[] {"profileName", "packageUid"},
                new String[] {profileName, Integer.toString(uid)}, row);
    }

    public boolean removeExemptedListToDatabase(String profileName, int uid) {
        return mStorage.deleteDataByFields("VpnExemptInfo", new String[] {"profileName", "packageUid"},
                new String[] {profileName, Integer.toString(uid)});
    }

    public boolean checKIfUidIsExempted(int uid) {
        return getProfileNameForExemptedUid(uid) != null;
    }

    public String getProfileNameForExemptedUid(int uid) {
        for (VpnProfileInfo info : mConfig.getProfileEntries()) {
            if (info.getExemptPackageList().contains(uid)) {
                return info.getProfileName();
            }
        }
        return null;
    }

    /** The users that have a uid exempted from some profile. */
    public HashSet<Integer> getuserIdForExemptedUids() {
        HashSet<Integer> users = new HashSet<>();
        for (VpnProfileInfo info : mConfig.getProfileEntries()) {
            users.addAll(getuserIdForExemptedUidByProfile(info.getProfileName()));
        }
        return users;
    }

    public HashSet<Integer> getuserIdForExemptedUidByProfile(String profileName) {
        HashSet<Integer> users = new HashSet<>();
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        if (info != null) {
            for (int uid : info.getExemptPackageList()) {
                users.add(UserHandle.getUserId(uid));
            }
        }
        return users;
    }

    // ---- ip chains -------------------------------------------------------------------------------

    public String getIpChainNameForProfile(String profileName) {
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        return info == null ? null : info.getIpChainName();
    }

    public boolean updateIpChainNameForProfile(String profileName, String chainName) {
        ContentValues values = new ContentValues();
        values.put("vpnIpChainName", chainName);
        return mStorage.putDataByFields("VpnProfileInfo", new String[] {"profileName"}, new String[] {profileName}, values);
    }

    /** A new chain name for the profile ("knoxvpn" and eight random hex digits), stored with it. */
    public String setRandomIpChainName(String profileName) {
        String chainName = String.format("knoxvpn%08x", new SecureRandom().nextInt());
        updateIpChainNameForProfile(profileName, chainName);
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        if (info != null) {
            info.setIpChainName(chainName);
        }
        return chainName;
    }

    /** The chain name of a profile stored before chains were named: from its id. */
    public String getIpChainNameAfterUpgrade(String profileName) {
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        return String.format("knoxvpn%08x", info == null ? profileName.hashCode() : info.getProfileId());
    }

    // ---- proxy -----------------------------------------------------------------------------------

    /** The proxy targets: the whole user id (true) or the single uid (false). */
    public HashMap<Integer, Boolean> updateProxyList(int id, boolean wholeUser) {
        HashMap<Integer, Boolean> list = new HashMap<>();
        list.put(id, wholeUser);
        return list;
    }

    /** Marks whether the user's e-mail app goes through a VPN proxy (net.vpn.proxy.email.<user>). */
    public void setProxyFlagForEmail(int userId, boolean proxied) {
        SystemProperties.set(KnoxVpnConstants.VPN_PROP_PROXY_EMAIL + userId, proxied ? "1" : "0");
    }

    /**
     * Tells the apps of the targets (whole users, or single uids) of their new proxy (none: null),
     * through the proxy change broadcast; exempted uids are left out.
     */
    public void sendProxyConfigBroadcast(HashMap<Integer, Boolean> targets, int vendorUid, ProxyInfo proxy, int port, String server,
            HashSet<Integer> exempted) {
        long token = Binder.clearCallingIdentity();
        try {
            for (Map.Entry<Integer, Boolean> target : targets.entrySet()) {
                Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION).putExtra(Proxy.EXTRA_PROXY_INFO, proxy);
                if (target.getValue()) {
                    mContext.sendBroadcastAsUser(intent, UserHandle.of(target.getKey()));
                    continue;
                }
                int uid = target.getKey();
                if (uid == vendorUid || exempted.contains(uid)) {
                    continue;
                }
                String[] packages = mContext.getPackageManager().getPackagesForUid(uid);
                for (String packageName : packages == null ? new String[0] : packages) {
                    mContext.sendBroadcastAsUser(new Intent(intent).setPackage(packageName), UserHandle.getUserHandleForUid(uid));
                }
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    // ---- the VPN apps' system rights -------------------------------------------------------------

    private void whitelist(String profileName, String packageName, boolean add) {
        boolean change;
        synchronized (mBatteryWhitelist) {
            Set<String> profiles = mBatteryWhitelist.computeIfAbsent(packageName, p -> new HashSet<>());
            boolean wasNeeded = !profiles.isEmpty();
            if (add) {
                profiles.add(profileName);
            } else {
                profiles.remove(profileName);
            }
            change = wasNeeded != !profiles.isEmpty();
        }
        IDeviceIdleController idle = IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
        if (!change || idle == null) {
            return;
        }
        try {
            if (add) {
                idle.addPowerSaveWhitelistApp(packageName);
            } else {
                idle.removePowerSaveWhitelistApp(packageName);
            }
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "battery optimization of " + packageName, e);
        }
    }

    /** Keeps the app off battery optimization while a profile needs it (add), or lets it go (remove). */
    public void addOrRemoveAppsFromBatteryOptimization(String profileName, String packageName, boolean add) {
        whitelist(profileName, getRegularPackageName(packageName), add);
    }

    /** As for apps, for a system app of the VPN (the proxy handler). */
    public void addOrRemoveSystemAppFromBatteryOptimization(String profileName, String packageName, boolean add) {
        whitelist(profileName, packageName, add);
    }

    /** Lets the user's apps that pass sockets to the VPN (the download manager) do so. */
    public void allowApplicationToSendFd(int userId) {
        synchronized (mFdSenders) {
            for (String packageName : KnoxVpnConstants.WHITE_LISTED_APPLICATION_TO_SEND_FD) {
                int uid = getUIDForPackage(userId, packageName);
                if (uid >= 0) {
                    mFdSenders.add(uid);
                }
            }
        }
    }

    public void stopApplicationFromSendingFd(int userId) {
        synchronized (mFdSenders) {
            mFdSenders.removeIf(uid -> UserHandle.getUserId(uid) == userId);
        }
    }
}
