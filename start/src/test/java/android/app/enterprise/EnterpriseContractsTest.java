/*
 * Checks that several enterprise binder contracts carry their arguments and results intact: each
 * test builds a Stub, hides it behind a wrapper binder so that asInterface returns the generated
 * Proxy, and then makes calls that are written into a Parcel, transacted and read back by the
 * Stub's own onTransact. The Stub bodies record what arrived in a list or return fixed values, and
 * the assertions compare those with what the test sent. The last test instead registers a Stub
 * with ServiceManager under a fixed name and reaches it through a static manager method, with no
 * wrapper.
 */
package android.app.enterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.sso.IGenericSSOCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.container.IKnoxContainerManager;
import com.samsung.android.knox.container.KnoxContainerManager;
import com.samsung.android.knox.dlp.DLPConfig;
import com.samsung.android.knox.dlp.IFrameworkConnector;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.common.UserInfo;
import com.sec.enterprise.knox.IIntegrityResultSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The binder contracts of the enterprise APIs: each call goes through its Proxy, a binder and its Stub. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContractsTest {
    /** A binder of another process: no local interface, so asInterface makes a Proxy. */
    static IBinder remote(IBinder local) {
        // Without this wrapper, asInterface would find the Stub through queryLocalInterface and
        // call it directly, so no parcel would be written or read.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null here is what makes asInterface build a Proxy around this binder.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the code, parcels and flags through unchanged, so the Stub reads exactly
                // what the Proxy wrote and writes its answer into the Proxy's reply parcel.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void permissionListsTravelTyped() throws Exception {
        // The Stub appends the caller uid, the permission and the package list in call order, so a
        // single equals check covers both the order and the types.
        List<Object> seen = new ArrayList<>();
        // Only the black-list add and get methods do real work; the other methods return defaults,
        // because the test never calls them.
        IApplicationPermissionControlPolicy.Stub stub = new IApplicationPermissionControlPolicy.Stub() {
            public boolean addPackagesToPermissionBlackList(ContextInfo c, String permission, List<String> packages) {
                seen.add(c.mCallerUid);
                seen.add(permission);
                seen.add(packages);
                return true;
            }
            public boolean addPackagesToPermissionWhiteList(ContextInfo c, String p, List<String> l) { return false; }
            public boolean clearPackagesFromPermissionBlackList(ContextInfo c) { return false; }
            public boolean clearPackagesFromPermissionWhiteList(ContextInfo c) { return false; }
            public List<String> getApplicationGrantedPermissions(ContextInfo c, String p) { return null; }
            public List<AppPermissionControlInfo> getPackagesFromPermissionBlackList(ContextInfo c) {
                // One entry holding two packages, so that a list of parcelables with an inner
                // string list makes the round trip.
                return List.of(new AppPermissionControlInfo("android.permission.CAMERA", List.of("a", "b")));
            }
            public List<AppPermissionControlInfo> getPackagesFromPermissionWhiteList(ContextInfo c) { return null; }
            public List<String> getPermissionBlockedList(ContextInfo c, String p, List<String> l) { return null; }
            public boolean removePackagesFromPermissionBlackList(ContextInfo c, String p, List<String> l) { return false; }
            public boolean removePackagesFromPermissionWhiteList(ContextInfo c, String p, List<String> l) { return false; }
        };
        IApplicationPermissionControlPolicy proxy = IApplicationPermissionControlPolicy.Stub.asInterface(remote(stub));
        assertTrue(proxy.addPackagesToPermissionBlackList(new ContextInfo(1234), "android.permission.CAMERA", List.of("a")));
        // The uid is compared as a boxed Integer, so it has to arrive as the same int that
        // ContextInfo(1234) was given.
        assertEquals(List.of(1234, "android.permission.CAMERA", List.of("a")), seen);
        AppPermissionControlInfo info = proxy.getPackagesFromPermissionBlackList(new ContextInfo(1)).get(0);
        assertEquals("android.permission.CAMERA", info.permission);
        assertEquals(List.of("a", "b"), info.packageList);
        // Both a null ContextInfo argument and a null list result have to survive the Proxy and
        // Stub without error.
        assertNull(proxy.getPackagesFromPermissionWhiteList(null));
    }

    @Test
    public void datafadeWipeReportsThroughItsCallback() throws Exception {
        List<String> reports = new ArrayList<>();
        // The callback formats each report as "taskId:message:state", for example "9:started:1".
        IDatafadeWipeCallback.Stub callback = new IDatafadeWipeCallback.Stub() {
            public void onIDatafadeWipeTaskStateChanged(int taskId, String message, int state) {
                reports.add(taskId + ":" + message + ":" + state);
            }
        };
        // The service keeps the registered callback in a field, and startDatafadeWipe calls it, so
        // a report travels over a second binder in the opposite direction.
        IDataFadePolicy.Stub stub = new IDataFadePolicy.Stub() {
            IDatafadeWipeCallback mCallback;
            // Returns true only for two strings with first int 1 and last int 4, so a dropped or
            // swapped argument fails the check below.
            public boolean addDatafadeWipeTask(int a, int b, int c, int d, String[] s) { return s.length == 2 && a == 1 && d == 4; }
            public boolean deleteDatafadeWipeTask(int taskId) { return false; }
            // Echoes its argument as the taskId, which shows the int reached the Stub; the 5 sent
            // below comes back as infos[0].taskId.
            public DatafadeInfo[] getDatafadeWipeInfoList(int arg) { return new DatafadeInfo[] {new DatafadeInfo(arg, 2, "wiping")}; }
            public void registerDatafadeWipeCallback(IDatafadeWipeCallback cb) { mCallback = cb; }
            public boolean startDatafadeWipe() throws RemoteException {
                mCallback.onIDatafadeWipeTaskStateChanged(9, "started", 1);
                return true;
            }
            public boolean stopDatafadeWipe() { return false; }
            public void unregisterDatafadeWipeCallback(IDatafadeWipeCallback cb) { mCallback = null; }
        };
        IDataFadePolicy proxy = IDataFadePolicy.Stub.asInterface(remote(stub));
        // The callback is also wrapped, so the service holds a Proxy of it, just as it would for a
        // callback from another process.
        proxy.registerDatafadeWipeCallback(IDatafadeWipeCallback.Stub.asInterface(remote(callback)));
        assertTrue(proxy.startDatafadeWipe());
        // The report is expected to be present as soon as startDatafadeWipe returns.
        assertEquals(List.of("9:started:1"), reports);
        assertTrue(proxy.addDatafadeWipeTask(1, 2, 3, 4, new String[] {"x", "y"}));
        DatafadeInfo[] infos = proxy.getDatafadeWipeInfoList(5);
        assertEquals(5, infos[0].taskId);
        assertEquals("wiping", infos[0].message);
    }

    @Test
    public void rootCheckAnswersThroughTheContract() throws Exception {
        // The smallest contract here: one method with no arguments and a boolean result.
        IEnterpriseSysScopeInterface proxy = IEnterpriseSysScopeInterface.Stub.asInterface(remote(new IEnterpriseSysScopeInterface.Stub() {
            public boolean isDeviceRooted() {
                return true;
            }
        }));
        assertTrue(proxy.isDeviceRooted());
    }

    @Test
    public void ssoCallbackCarriesTokensAndFailures() throws Exception {
        List<Object> seen = new ArrayList<>();
        // Records the error code, the token's protocol type, or null when no token arrives.
        IGenericSSOCallback proxy = IGenericSSOCallback.Stub.asInterface(remote(new IGenericSSOCallback.Stub() {
            public void onFail(int errorCode) { seen.add(errorCode); }
            public void tokenInfoSuccess(TokenInfo tokenInfo) { seen.add(tokenInfo == null ? null : tokenInfo.getProtocolType()); }
            public void userInfoSuccess(UserInfo userInfo) { seen.add(userInfo); }
        }));
        Bundle response = new Bundle();
        // An empty Bundle is enough here; only the protocol type 2 is checked.
        proxy.tokenInfoSuccess(new TokenInfo(2, response));
        // A null parcelable has to arrive as null and not as an empty TokenInfo.
        proxy.tokenInfoSuccess(null);
        proxy.onFail(-13);
        // Arrays.asList is used because List.of does not accept the null element.
        assertEquals(java.util.Arrays.asList(2, null, -13), seen);
    }

    @Test
    public void integrityViolationsArriveOneWay() throws Exception {
        List<Object> seen = new ArrayList<>();
        // Only onProgress and onViolation record anything; the remaining callbacks are empty.
        IIntegrityResultSubscriber proxy = IIntegrityResultSubscriber.Stub.asInterface(remote(new IIntegrityResultSubscriber.Stub() {
            public void onReady() {}
            public void onProgress(int current, int total) { seen.add(current + "/" + total); }
            public void onViolation(int category, int code, String pkg, byte[] expected, byte[] actual, int flags) {
                seen.add(pkg);
                // Stores the package and the actual bytes, so the test can tell whether the two
                // byte arrays were swapped on the way.
                seen.add(actual);
            }
            public void onRuntimeViolation(String pkg, String details) {}
            public void onTimaViolation(String details) {}
            public void onError(int category, int code, String details, int flags) {}
            public void onSuccess(int scanType) {}
        }));
        proxy.onProgress(3, 10);
        // The expected and actual arrays differ in length ({1} against {7, 8}), so mixing them up
        // would fail the array check.
        proxy.onViolation(1, 2, "com.example", new byte[] {1}, new byte[] {7, 8}, 0);
        assertEquals("3/10", seen.get(0));
        assertEquals("com.example", seen.get(1));
        // assertArrayEquals is used because arrays compare by identity under equals.
        assertArrayEquals(new byte[] {7, 8}, (byte[]) seen.get(2));
    }

    @Test
    public void dlpFrameworkConnectorHandsOutConfigs() throws Exception {
        IFrameworkConnector proxy = IFrameworkConnector.Stub.asInterface(remote(new IFrameworkConnector.Stub() {
            public void configureDLPFileHandling(boolean enable, int option) {}
            public boolean deletePackageData(String pkg) { return "com.example".equals(pkg); }
            public DLPConfig getDLPConfig(String pkg) {
                if (pkg == null) {
                    return null;
                }
                Bundle b = new Bundle();
                // The config's Bundle has to travel inside the DLPConfig parcelable; 60 is read
                // back through getConfig.
                b.putInt("ExpiryAfter", 60);
                return new DLPConfig(b);
            }
            public boolean removeDLPFiles(boolean removeAll) { return removeAll; }
        }));
        assertEquals(60, proxy.getDLPConfig("com.example").getConfig().getInt("ExpiryAfter"));
        assertNull(proxy.getDLPConfig(null));
        assertTrue(proxy.deletePackageData("com.example"));
    }

    /** A container admin's container list comes from the container service; no service, no list. */
    @Test
    public void containerListComesFromTheContainerService() throws Exception {
        // While nothing is registered under the name, the manager is expected to return null and
        // not throw.
        assertNull(KnoxContainerManager.getContainers(new ContextInfo(1000)));
        // Registered directly with no wrapper, under the name the manager uses to look the service
        // up.
        ServiceManager.addService("mum_container_policy", new IKnoxContainerManager.Stub() {
            public int forceResetPassword(ContextInfo c, String p, int f) { return 0; }
            public boolean isUsbAccessEnabled(ContextInfo c) { return false; }
            // Caller uid 1000 gets containers 150 and 151, and any other caller gets an empty
            // array.
            public int[] getContainers(ContextInfo c) { return c.mCallerUid == 1000 ? new int[] {150, 151} : new int[0]; }
        });
        // The int array from the service is expected back from the manager as a list equal to
        // List.of(150, 151).
        assertEquals(List.of(150, 151), KnoxContainerManager.getContainers(new ContextInfo(1000)));
    }
}
