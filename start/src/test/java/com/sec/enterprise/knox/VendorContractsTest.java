/*
 * Checks three binder contracts, for the SEAndroid policy, the integrity service agent and its
 * callback, and the VPN service, by calling each through its generated Proxy. The remote helper
 * hides the local Stub behind a plain Binder, so each call is written to a Parcel, passed through
 * transact, and read back by the Stub before reaching the test's implementation. Most implemented
 * methods return fixed defaults. A few return values built from their arguments, so the assertions
 * show that the arguments, null values and return values all survive the marshalling. Callbacks
 * are wrapped the same way, so calls back to the caller also cross a binder.
 */
package com.sec.enterprise.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.CertificateInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService;
import com.melletra.vpn.android.velo.IEnterpriseStatusCallback;
import com.samsung.android.knox.ContextInfo;
import com.sec.enterprise.knox.seandroid.ISEAndroidPolicy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vendor binder contracts, each call through its Proxy, a binder and its Stub. */
@RunWith(RobolectricTestRunner.class)
public class VendorContractsTest {
    /**
     * Wraps a local binder so it looks remote to Stub.asInterface. Without this, asInterface would
     * find the Stub through queryLocalInterface and call it directly, skipping the Parcel round
     * trip under test.
     */
    static IBinder remote(IBinder local) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null here makes asInterface build a Proxy instead of handing back the
                // local Stub.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards the already-written request Parcel to the wrapped Stub's transact,
                // whose onTransact reads the arguments, calls the implementation and writes the
                // reply.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void seAndroidPolicyContract() throws Exception {
        ISEAndroidPolicy proxy = ISEAndroidPolicy.Stub.asInterface(remote(new ISEAndroidPolicy.Stub() {
            // Methods the test does not call return fixed defaults; only the three asserted below
            // compute their results from their arguments.
            public boolean amsGetEnforce(ContextInfo contextInfo) { return false; }
            public int amsSetEnforce(ContextInfo contextInfo, boolean enforce) { return 0; }
            public int amsSetLogLevel(ContextInfo contextInfo, int logLevel) { return 0; }
            public String getDataType(ContextInfo contextInfo, String pkgName, String certificate) { return null; }
            public String getDataTypeFromPackageName(ContextInfo contextInfo, String pkgName) { return null; }
            public String getDomain(ContextInfo contextInfo, String pkgName, String certificate) { return null; }
            // Combines the parceled caller uid with the package name, so the result
            // "1000:com.example" shows that both arrived intact.
            public String getDomainFromPackageName(ContextInfo contextInfo, String pkgName) { return contextInfo.mCallerUid + ":" + pkgName; }
            public int getSEAndroidAgent(ContextInfo contextInfo) { return 0; }
            public String getSEInfoFromCertificate(ContextInfo contextInfo, String certificate) { return null; }
            public String getSEInfoFromPackageName(ContextInfo contextInfo, String pkgName) { return null; }
            // Returns true only when the ContextInfo reaches the Stub as null, so it checks that a
            // null argument is marshalled as null.
            public boolean getSELinuxMode(ContextInfo contextInfo) { return contextInfo == null; }
            public int revokeSELinuxPolicy(ContextInfo contextInfo) { return 0; }
            // Returns the received array's length, so 3 shows that the byte array crossed with its
            // size.
            public int setFileContexts(ContextInfo contextInfo, byte[] file) { return file.length; }
            public int setMacPermission(ContextInfo contextInfo, byte[] file) { return 0; }
            public int setPropertyContexts(ContextInfo contextInfo, byte[] file) { return 0; }
            public int setSEAppContexts(ContextInfo contextInfo, byte[] file) { return 0; }
            public boolean setSELinuxEnforcing(ContextInfo contextInfo) { return false; }
            public int setSELinuxPolicy(ContextInfo contextInfo, byte[] file) { return 0; }
        }));
        assertEquals("1000:com.example", proxy.getDomainFromPackageName(new ContextInfo(1000), "com.example"));
        assertEquals(3, proxy.setFileContexts(new ContextInfo(1000), new byte[3]));
        // The null ContextInfo goes through the Proxy and must come back from the Stub as true.
        assertTrue(proxy.getSELinuxMode(null));
    }

    /** The integrity agent calls back into the service's callback through its own binder. */
    @Test
    public void integrityAgentReachesItsCallback() throws Exception {
        // Holds the callback handed over by setISLCallBack. performScanNow reads the first entry,
        // so setISLCallBack must be called before any scan.
        List<IEnterpriseIntegrityServiceAgentCallback> callbacks = new ArrayList<>();
        List<String> stored = new ArrayList<>();
        // The agent is itself wrapped by remote, so the callback it receives is unmarshalled from
        // a Parcel, not the object the test created.
        IEnterpriseIntegrityServiceAgentInterface agent = IEnterpriseIntegrityServiceAgentInterface.Stub.asInterface(remote(
                new IEnterpriseIntegrityServiceAgentInterface.Stub() {
            public boolean performPreBaselineScan() { return false; }
            public boolean establishBaselineScan(boolean flag) { return false; }
            public boolean performScanNow(int scanType, List<String> packages) {
                try {
                    // Calls back into the callback's binder with the first package and the scan
                    // type narrowed to one byte. The agent's result is whatever the callback
                    // returns.
                    return callbacks.get(0).store3rdPartyBaseLine(packages.get(0), new byte[] {(byte) scanType});
                } catch (RemoteException e) {
                    // A failed call back to the callback turns the scan into false.
                    return false;
                }
            }
            public boolean clearBaseline() { return false; }
            public boolean putPackageToBaseline(String packageName) { return false; }
            public boolean removePackageFromBaseline(String packageName) { return false; }
            public boolean updatePlatformBaseline() { return false; }
            public void setISLCallBack(IEnterpriseIntegrityServiceAgentCallback callback) { callbacks.add(callback); }
            public void platformScanProgress(int progress) { }
        }));
        // The callback goes through remote as well, so the call made from performScanNow also
        // crosses a Parcel.
        agent.setISLCallBack(IEnterpriseIntegrityServiceAgentCallback.Stub.asInterface(remote(new IEnterpriseIntegrityServiceAgentCallback.Stub() {
            public void checkResult(int scanType, int resultCode, String antiMalwareName, byte[] family, byte[] packageName, int malwareSeverity) { }
            public boolean commit() { return false; }
            public boolean delete3rdPartyBaseLine(String signer) { return false; }
            public boolean delete3rdPartyBaseline() { return false; }
            public boolean deletePlatformBaseLine() { return false; }
            public boolean deletePreBaseLine() { return false; }
            public List<PackageInfo> getPackageInfo(List<String> list) { return null; }
            public List<String> getPackageList() { return null; }
            public String getVersion() { return null; }
            public byte[] performPlatformScan() { return null; }
            public void progress(int scanType, int percentage) { }
            public byte[] read3rdPartyBaseLine(String packageName) { return null; }
            public byte[] readPlatformBaseLine() { return null; }
            public byte[] readPreBaseLine() { return null; }
            public void reportError(int errorCode, int scanType, String extra, int errNo) { }
            public void reportSuccess(int scanType) { }
            public boolean rollback() { return false; }
            // Records "package/first byte", so the agent's call is visible to the test after both
            // binder hops.
            public boolean store3rdPartyBaseLine(String packageName, byte[] family) { stored.add(packageName + "/" + family[0]); return true; }
            public boolean storePlatformBaseLine(byte[] data) { return false; }
            public boolean storePreBaseLine(byte[] data) { return false; }
            public boolean update3rdPartyBaseLine(String packageName, byte[] data) { return false; }
            public boolean updatePlatformBaseLine(byte[] data) { return false; }
        })));
        // Scan type 2 and "com.example" travel from the test to the agent and on to the callback,
        // which returns true.
        assertTrue(agent.performScanNow(2, List.of("com.example")));
        // Exactly one store call was made, with scan type 2 carried in the byte array.
        assertEquals(List.of("com.example/2"), stored);
    }

    @Test
    public void melletraVpnContract() throws Exception {
        // connections records what createConnection received, and statuses records what the status
        // callback received during startConnection.
        List<String> connections = new ArrayList<>();
        List<String> statuses = new ArrayList<>();
        IEnterpriseMelletraVpnService proxy = IEnterpriseMelletraVpnService.Stub.asInterface(remote(new IEnterpriseMelletraVpnService.Stub() {
            // Records the connection's host with the name and container id, so the assertion shows
            // that the parcelable connection and the plain arguments all arrived.
            public boolean createConnection(EnterprisePremiumVpnConnection connection, String name, int containerId) { connections.add(connection.host + "/" + name + "/" + containerId); return true; }
            public boolean enableDefaultRoute(String profileName, boolean enable, int containerId) { return false; }
            public List<EnterprisePremiumVpnConnection> getAllConnections(int containerId) { return null; }
            public int getAuthMethod(String profileName, int containerId) { return 0; }
            public String getBackupServerName(String profileName, int containerId) { return null; }
            public CertificateInfo getCACertificate(String profileName, int containerId) { return null; }
            public EnterprisePremiumVpnConnection getConnection(String profileName, int containerId) { return null; }
            public int getDHGroup(String profileName, int containerId) { return 0; }
            public int getDeadPeerDetection(String profileName, int containerId) { return 0; }
            public String getErrorString(String profileName, int containerId) { return null; }
            public int getFIPSMode() { return 0; }
            public List<String> getForwardRoutes(String profileName, int containerId) { return null; }
            public int getIKEVersion(String profileName, int containerId) { return 0; }
            public String getIPSecIdentfier(String profileName, int containerId) { return null; }
            public int getIPsecIdentifierType(String profileName, int containerId) { return 0; }
            public int getMobike(String profileName, int containerId) { return 0; }
            public int getP1Mode(String profileName, int containerId) { return 0; }
            public int getPFS(String profileName, int containerId) { return 0; }
            public String getPresharedKey(String profileName, int containerId) { return null; }
            public String getServerName(String profileName, int containerId) { return null; }
            public int getSplitTunnelType(String profileName, int containerId) { return 0; }
            public String getState(String profileName, int containerId) { return null; }
            public int getSuiteBType(String profileName, int containerId) { return 0; }
            public CertificateInfo getUserCertificate(String profileName, int containerId) { return null; }
            public String getUserName(String profileName, int containerId) { return null; }
            public String getUserPassword(String profileName, int containerId) { return null; }
            public int isAdminProfile(String profileName, int containerId) { return 0; }
            public int isDefaultRouteEnabled(String profileName, int containerId) { return 0; }
            // A nonzero return value, 7, distinguishes a value produced by the Stub from an int
            // reply that was never written.
            public int isUserAuthEnabled(String profileName, int containerId) { return 7; }
            public boolean removeConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) { return false; }
            public boolean setAuthMethod(String profileName, int authMethod, int containerId) { return false; }
            public boolean setBackupServerName(String profileName, String backupServerName, int containerId) { return false; }
            public boolean setCACertificate(String profileName, byte[] certificate, String password, int containerId) { return false; }
            public boolean setDHGroup(String profileName, int dhGroup, int containerId) { return false; }
            public boolean setDeadPeerDetection(String profileName, boolean enable, int containerId) { return false; }
            public boolean setForwardRoutes(String profileName, List<String> routes, int containerId) { return false; }
            public boolean setIKEVersion(String profileName, int ikeVersion, int containerId) { return false; }
            public boolean setIPSecIdentfier(String profileName, String identifier, int containerId) { return false; }
            public boolean setIPsecIdentifierType(String profileName, int identifierType, int containerId) { return false; }
            public boolean setMobike(String profileName, boolean enable, int containerId) { return false; }
            public boolean setP1Mode(String profileName, int p1Mode, int containerId) { return false; }
            public boolean setPFS(String profileName, boolean enable, int containerId) { return false; }
            public boolean setPresharedKey(String profileName, String presharedKey, int containerId) { return false; }
            public boolean setServerName(String profileName, String serverName, int containerId) { return false; }
            public boolean setSplitTunnelType(String profileName, int splitTunnelType, int containerId) { return false; }
            public boolean setSuiteBType(String profileName, int suiteBType, int containerId) { return false; }
            public boolean setUserAuth(String profileName, boolean enable, int containerId) { return false; }
            public boolean setUserCertificate(String profileName, byte[] certificate, String password, int containerId) { return false; }
            public boolean setUserName(String profileName, String userName, int containerId) { return false; }
            public boolean setUserPassword(String profileName, String userPassword, int containerId) { return false; }
            public boolean startConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) {
                try {
                    // Reports status 2 back through the caller's callback before returning. A
                    // RemoteException from that callback makes startConnection return false.
                    callback.onStatusChanged(profileName, 2);
                } catch (RemoteException e) {
                    return false;
                }
                return true;
            }
            public boolean stopConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) { return false; }
            public int switchFIPSMode() { return 0; }
        }));
        // The connection is built with "office", "ipsec" and "vpn.example"; the recorded host
        // shows which of these is stored in its host field.
        assertTrue(proxy.createConnection(new EnterprisePremiumVpnConnection("office", "ipsec", "vpn.example"), "office", 0));
        assertEquals(List.of("vpn.example/office/0"), connections);
        // A null CertificateInfo reply must reach the caller as null.
        assertNull(proxy.getUserCertificate("office", 0));
        assertEquals(7, proxy.isUserAuthEnabled("office", 0));
        // The status callback is wrapped by remote, so the Stub's call back to it is marshalled
        // like any other binder call.
        assertTrue(proxy.startConnection("office", IEnterpriseStatusCallback.Stub.asInterface(remote(new IEnterpriseStatusCallback.Stub() {
            public void onStatusChanged(String profileName, int status) { statuses.add(profileName + ":" + status); }
        })), 0));
        // The callback ran once with the profile name and status 2, before startConnection
        // returned.
        assertEquals(List.of("office:2"), statuses);
    }
}
