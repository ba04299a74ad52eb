/*
 * Declares the knox VPN policy calls, which fall into two kinds, plus a Stub base for the service
 * side. The admin calls take a KnoxVpnContext, refer to a profile by its name, and wrap their
 * result in EnterpriseResponseData. The connectivity hooks take only a profile name, a uid, a port
 * or a NetworkInfo, and return bare values. The container forms of the package calls add a
 * containerId to the same arguments. The Stub registers the service under DESCRIPTOR, and
 * asInterface finds it there within the process.
 */
package com.samsung.android.knox.net.vpn;

import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.knox.keystore.CertificateInfo;

import java.util.List;

/**
 * Binder contract of the knox VPN policy service (KnoxVpnEngineService), written from its server:
 * the admin's profile, package and connection calls, and the hooks the connectivity stack asks.
 * In-process: asInterface hands back the local service object.
 */
public interface IKnoxVpnPolicy extends IInterface {
    /**
     * createVpnProfile receives the whole profile as one String; every later profile call refers
     * to it by profileName only.
     */
    EnterpriseResponseData<Integer> createVpnProfile(KnoxVpnContext vpnContext, String profile) throws RemoteException;

    EnterpriseResponseData<Integer> removeVpnProfile(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<String> getVpnProfile(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<List<String>> getAllVpnProfiles(KnoxVpnContext vpnContext) throws RemoteException;

    EnterpriseResponseData<Integer> activateVpnProfile(KnoxVpnContext vpnContext, String profileName, boolean activate) throws RemoteException;

    EnterpriseResponseData<Integer> setVpnModeOfOperation(KnoxVpnContext vpnContext, String profileName, int mode) throws RemoteException;

    EnterpriseResponseData<Integer> getVpnModeOfOperation(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    /**
     * The user certificate arrives as PKCS#12 bytes together with its password, and the CA
     * certificate arrives as bare bytes. Both getters answer with a CertificateInfo rather than
     * the bytes that were set.
     */
    EnterpriseResponseData<Boolean> setUserCertificate(KnoxVpnContext vpnContext, String profileName, byte[] pkcs12, String password) throws RemoteException;

    EnterpriseResponseData<CertificateInfo> getUserCertificate(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<Boolean> setCACertificate(KnoxVpnContext vpnContext, String profileName, byte[] certificate) throws RemoteException;

    EnterpriseResponseData<CertificateInfo> getCACertificate(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    /**
     * This call and the next return the raw EnterpriseResponseData type, and issuers is a raw
     * List. Callers therefore read these results without a type argument and must cast the payload
     * themselves.
     */
    EnterpriseResponseData setServerCertValidationUserAcceptanceCriteria(KnoxVpnContext vpnContext, String profileName, boolean enable,
            List issuers, int timePeriodInMinutes) throws RemoteException;

    EnterpriseResponseData setAutoRetryOnConnectionError(KnoxVpnContext vpnContext, String profileName, boolean enable) throws RemoteException;

    EnterpriseResponseData<String> getErrorString(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> getState(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    /**
     * Packages go in as a String array and the result comes back as an Integer inside the wrapper.
     * The container forms put the containerId before the array, and the All forms drop the array
     * entirely.
     */
    EnterpriseResponseData<Integer> addPackagesToVpn(KnoxVpnContext vpnContext, String[] packages, String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> removePackagesFromVpn(KnoxVpnContext vpnContext, String[] packages, String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> addContainerPackagesToVpn(KnoxVpnContext vpnContext, int containerId, String[] packages, String profileName)
            throws RemoteException;

    EnterpriseResponseData<Integer> removeContainerPackagesFromVpn(KnoxVpnContext vpnContext, int containerId, String[] packages,
            String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> addAllPackagesToVpn(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> removeAllPackagesFromVpn(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> addAllContainerPackagesToVpn(KnoxVpnContext vpnContext, int containerId, String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> removeAllContainerPackagesFromVpn(KnoxVpnContext vpnContext, int containerId, String profileName)
            throws RemoteException;

    /**
     * The listing calls return the package names as a String array inside the wrapper, with the
     * same container split as the calls that add and remove packages.
     */
    EnterpriseResponseData<String[]> getAllPackagesInVpnProfile(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<String[]> getAllContainerPackagesInVpnProfile(KnoxVpnContext vpnContext, int containerId, String profileName)
            throws RemoteException;

    /**
     * Connection control is keyed by profile name alone, like the profile calls above.
     */
    EnterpriseResponseData<Integer> startConnection(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    EnterpriseResponseData<Integer> stopConnection(KnoxVpnContext vpnContext, String profileName) throws RemoteException;

    /**
     * From here on, the calls return bare values and skip EnterpriseResponseData. A failure can
     * therefore show only through the returned value or a RemoteException.
     */
    boolean bindKnoxVpnInterface(KnoxVpnContext vpnContext) throws RemoteException;

    /**
     * These lookups take a profile name or a caller uid instead of a KnoxVpnContext, so they carry
     * no admin identity.
     */
    int checkChainingStatus(String profileName) throws RemoteException;

    int getChainingEnabledForProfile(int callerUid) throws RemoteException;

    int getUidPidEnabled(int callerUid, String profileName) throws RemoteException;

    String getVendorNameForProfile(String profileName) throws RemoteException;

    int getKnoxVpnProfileType(String profileName) throws RemoteException;

    boolean checkIfCallerIsVpnVendor(int callerUid) throws RemoteException;

    boolean checkIfVendorCreatedKnoxProfile(String profileName, int uid, int containerId) throws RemoteException;

    boolean checkIfLocalProxyPortExists(int port) throws RemoteException;

    /**
     * The proxy for a uid comes in two shapes: a String array here, and a ProxyInfo from the next
     * call.
     */
    String[] getProxyInfoForUid(int uid) throws RemoteException;

    ProxyInfo getProxyInfoConfig(int uid) throws RemoteException;

    String getInterfaceNameForUid(int uid) throws RemoteException;

    boolean isNetworkBlockedForUid(int uid) throws RemoteException;

    /**
     * The three NetworkInfo hooks return nothing, so any effect they have stays inside the
     * service.
     */
    void addVpnUidRanges(NetworkInfo info) throws RemoteException;

    void removeVpnUidRanges(NetworkInfo info) throws RemoteException;

    void setDnsPropertyForNetwork(NetworkInfo info) throws RemoteException;

    List<String> getProfilesByDomain(String domain) throws RemoteException;

    List<String> getDomainsByProfileName(String profileName) throws RemoteException;

    void setInitialTimeToTunnelEstablishment(String profileName, long startTime) throws RemoteException;

    void showToastVpnEULA() throws RemoteException;

    void notifyUserKeystoreUnlocked(int userId) throws RemoteException;

    /**
     * Base class for the service side. It does not override onTransact, so a service built on it
     * is reached through asInterface in its own process.
     */
    abstract class Stub extends Binder implements IKnoxVpnPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.net.vpn.IKnoxVpnPolicy";

        public Stub() {
            // Without this registration, queryLocalInterface below would return null even for the
            // service itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static IKnoxVpnPolicy asInterface(IBinder binder) {
            // A null binder gives null; a binder from another process also gives null, because
            // only the local registration is consulted.
            return binder == null ? null : (IKnoxVpnPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
