/*
 * Holds one profile's settings in plain fields, each read and written through a getter and setter
 * that store whatever they are given without checks. The vendor uid, chaining flag and proxy port
 * start at -1 rather than 0, and the PAC address starts at Uri.EMPTY rather than null. Only the
 * package map is guarded by the object's lock, and its reads hand out copies. The scalar fields
 * and the exempt uid list are reached without any lock.
 */
package com.android.server.enterprise.vpn.knoxvpn.profile;

import android.net.ProxyInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One knox VPN profile as the VPN engine keeps it (VpnProfileInfo table): who made it for which user
 * and vendor, its route and connection settings, its proxy, the tunnel interface while connected,
 * the packages routed through it (by personified name) and the uids exempted from it.
 */
public class VpnProfileInfo {
    private int mProfileId;
    private String mProfileName;
    private int mRouteType;
    private int mAdminId;
    private int mPersonaId;
    private String mVendorPkgName;
    /**
     * Stays -1 until setVendorUid runs, so a fresh profile's vendor uid is never 0, which is the
     * root uid.
     */
    private int mVendorUid = -1;
    private String mProtocolType;
    private int mActivateState;
    private int mUidPidSearchEnabled;
    private int mVpnConnectionType;
    /**
     * Stays -1 until setChainingEnabled runs, which sets it apart from an explicit 0.
     */
    private int mChainingEnabled = -1;
    private String mProxyServer;
    /**
     * Stays -1 until a port is set, so 0 is never taken for an unset port.
     */
    private int mProxyPort = -1;
    private String mProxyUsername;
    private String mProxyPassword;
    private String mIpChainName;
    private String mInterfaceName;
    private String mInterfaceAddress;
    private String mV6InterfaceAddress;
    private String mDefaultInterface;
    private int mInterfaceType;
    private int mVpnType;
    private long mVpnStartTime;
    private long mVpnStartTimeToConnect;
    private ProxyInfo mProxyInfo;
    /**
     * Starts at Uri.EMPTY, and setPacurl never stores null, so getPacurl never returns null.
     */
    private Uri mPacurl = Uri.EMPTY;
    private int mPacAuthRequired;
    private boolean mProxyCredentialsPreDefined;
    /**
     * Keyed by the personified package name, the same string stored inside each VpnPackageInfo.
     * Being a LinkedHashMap, it keeps the order in which packages were first added.
     */
    private final Map<String, VpnPackageInfo> mPackages = new LinkedHashMap<>();
    /**
     * Holds uids as Integer objects, so removing a uid needs remove(Integer.valueOf(uid)).
     * remove(uid) with an int would remove by index instead.
     */
    private final List<Integer> mExemptPackageList = new ArrayList<>();

    public int getProfileId() {
        return mProfileId;
    }

    public void setProfileId(int profileId) {
        mProfileId = profileId;
    }

    public String getProfileName() {
        return mProfileName;
    }

    public void setProfileName(String value) {
        mProfileName = value;
    }

    public int getRouteType() {
        return mRouteType;
    }

    public void setRouteType(int value) {
        mRouteType = value;
    }

    public int getAdminId() {
        return mAdminId;
    }

    public void setAdminId(int value) {
        mAdminId = value;
    }

    public int getPersonaId() {
        return mPersonaId;
    }

    public void setPersonaId(int value) {
        mPersonaId = value;
    }

    public String getVendorPkgName() {
        return mVendorPkgName;
    }

    public void setVendorPkgName(String value) {
        mVendorPkgName = value;
    }

    public int getVendorUid() {
        return mVendorUid;
    }

    public void setVendorUid(int value) {
        mVendorUid = value;
    }

    public String getProtocolType() {
        return mProtocolType;
    }

    public void setProtocolType(String value) {
        mProtocolType = value;
    }

    public int getActivateState() {
        return mActivateState;
    }

    public void setActivateState(int value) {
        mActivateState = value;
    }

    public int getUidPidSearchEnabled() {
        return mUidPidSearchEnabled;
    }

    public void setUidPidSearchEnabled(int value) {
        mUidPidSearchEnabled = value;
    }

    public int getVpnConnectionType() {
        return mVpnConnectionType;
    }

    public void setVpnConnectionType(int value) {
        mVpnConnectionType = value;
    }

    public int getChainingEnabled() {
        return mChainingEnabled;
    }

    public void setChainingEnabled(int value) {
        mChainingEnabled = value;
    }

    public String getProxyServer() {
        return mProxyServer;
    }

    public void setProxyServer(String value) {
        mProxyServer = value;
    }

    public int getProxyPort() {
        return mProxyPort;
    }

    public void setProxyPort(int value) {
        mProxyPort = value;
    }

    public String getProxyUsername() {
        return mProxyUsername;
    }

    public void setProxyUsername(String value) {
        mProxyUsername = value;
    }

    public String getProxyPassword() {
        return mProxyPassword;
    }

    public void setProxyPassword(String value) {
        mProxyPassword = value;
    }

    public String getIpChainName() {
        return mIpChainName;
    }

    public void setIpChainName(String value) {
        mIpChainName = value;
    }

    public String getInterfaceName() {
        return mInterfaceName;
    }

    public void setInterfaceName(String value) {
        mInterfaceName = value;
    }

    public String getInterfaceAddress() {
        return mInterfaceAddress;
    }

    public void setInterfaceAddress(String value) {
        mInterfaceAddress = value;
    }

    public String getV6InterfaceAddress() {
        return mV6InterfaceAddress;
    }

    public void setV6InterfaceAddress(String value) {
        mV6InterfaceAddress = value;
    }

    public String getDefaultInterface() {
        return mDefaultInterface;
    }

    public void setDefaultInterface(String value) {
        mDefaultInterface = value;
    }

    public int getInterfaceType() {
        return mInterfaceType;
    }

    public void setInterfaceType(int value) {
        mInterfaceType = value;
    }

    public void setVpnType(int value) {
        mVpnType = value;
    }

    public long getVpnStartTime() {
        return mVpnStartTime;
    }

    public void setVpnStartTime(long value) {
        mVpnStartTime = value;
    }

    public long getVpnStartTimeToConnect() {
        return mVpnStartTimeToConnect;
    }

    public void setVpnStartTimeToConnect(long value) {
        mVpnStartTimeToConnect = value;
    }

    public ProxyInfo getProxyInfo() {
        return mProxyInfo;
    }

    public void setProxyInfo(ProxyInfo value) {
        mProxyInfo = value;
    }

    /** The proxy auto-config address; Uri.EMPTY when the profile has none. */
    public Uri getPacurl() {
        return mPacurl;
    }

    public void setPacurl(String pacUrl) {
        mPacurl = pacUrl == null || pacUrl.isEmpty() ? Uri.EMPTY : Uri.parse(pacUrl);
    }

    public void setPacAuthRequired(int proxyAuth) {
        mPacAuthRequired = proxyAuth;
    }

    /** Whether the proxy asks for credentials (proxy-auth 1). */
    public boolean isProxyAuthRequired() {
        // Only the value 1 counts. For example, after setPacAuthRequired(2) this returns false.
        return mPacAuthRequired == 1;
    }

    /**
     * This is a setter despite its name, the counterpart of isproxyCredentialsPreDefined.
     */
    public void proxyCredentialsPreDefined(boolean predefined) {
        mProxyCredentialsPreDefined = predefined;
    }

    public boolean isproxyCredentialsPreDefined() {
        return mProxyCredentialsPreDefined;
    }

    public synchronized void addPackageEntry(String packageName, int uid, int cid) {
        // Putting a name that is already present replaces its uid and cid but keeps its place.
        // Adding "0_a", "0_b", then "0_a" again gives the order a, b with a's new values.
        mPackages.put(packageName, new VpnPackageInfo(packageName, uid, cid));
    }

    public synchronized void removePackageEntry(String packageName) {
        mPackages.remove(packageName);
    }

    /**
     * Returns null when the name is not routed through this profile.
     */
    public synchronized VpnPackageInfo getPackage(String packageName) {
        return mPackages.get(packageName);
    }

    /** The routed packages, a copy that callers may walk while they remove entries. */
    public synchronized Collection<VpnPackageInfo> getPackageList() {
        // The copy is taken under the lock. The VpnPackageInfo objects inside are shared, but
        // their fields are final.
        return new ArrayList<>(mPackages.values());
    }

    public synchronized int getPackageCount() {
        return mPackages.size();
    }

    /** The uids exempted from the profile (the list itself: callers add and remove). */
    public List<Integer> getExemptPackageList() {
        // Returns the live list without taking the object's lock, unlike the package methods, so
        // callers that change it from several threads must coordinate themselves.
        return mExemptPackageList;
    }
}
