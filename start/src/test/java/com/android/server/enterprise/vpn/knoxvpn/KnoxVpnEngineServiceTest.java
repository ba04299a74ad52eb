package com.android.server.enterprise.vpn.knoxvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.enterprise.CertificateInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetdExt;
import android.net.NetworkInfo;
import android.net.NetworkInfoExt;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.storage.KnoxVpnStorageProvider;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.net.vpn.IKnoxVpnPolicy;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import start.Part001Enterprise;
import start.Start;

/** The knox VPN engine: an MDM's profiles, the apps routed through them and the vendor's connections. */
@RunWith(RobolectricTestRunner.class)
public class KnoxVpnEngineServiceTest {
    private static final String MDM = "com.a.mdm";
    private static final String VENDOR = "com.vpn.vendor";
    private static final String PERMISSION = "com.samsung.android.knox.permission.KNOX_VPN_GENERIC";

    /** The vendor's VPN service: keeps the profiles it is given and connects them when asked. */
    static class Vendor extends IKnoxVpnService.Stub {
        final Map<String, String> mConnections = new HashMap<>();
        final Map<String, Integer> mStates = new HashMap<>();

        private static String name(String json) {
            return KnoxVpnHelper.getInstance(RuntimeEnvironment.getApplication()).getProfileNameFromJsonString(json);
        }

        @Override
        public int createConnection(String json) {
            mConnections.put(name(json), json);
            mStates.put(name(json), 1);
            return 0;
        }

        @Override
        public int removeConnection(String profileName) {
            mStates.remove(profileName);
            return mConnections.remove(profileName) != null ? 0 : -1;
        }

        @Override
        public String getConnection(String profileName) {
            return mConnections.get(profileName);
        }

        @Override
        public List<String> getAllConnections() {
            return new ArrayList<>(mConnections.values());
        }

        @Override
        public int startConnection(String profileName) {
            mStates.put(profileName, 4);
            return 0;
        }

        @Override
        public int stopConnection(String profileName) {
            mStates.put(profileName, 1);
            return 0;
        }

        @Override
        public int getState(String profileName) {
            return mStates.getOrDefault(profileName, -1);
        }

        @Override
        public String getErrorString(String profileName) {
            return null;
        }

        @Override
        public int setVpnModeOfOperation(String profileName, int mode) {
            return 0;
        }

        @Override
        public int getVpnModeOfOperation(String profileName) {
            return 0;
        }

        @Override
        public boolean setUserCertificate(String profileName, byte[] pkcs12, String password) {
            return false;
        }

        @Override
        public CertificateInfo getUserCertificate(String profileName) {
            return null;
        }

        @Override
        public boolean setCACertificate(String profileName, byte[] certificate) {
            return false;
        }

        @Override
        public CertificateInfo getCACertificate(String profileName) {
            return null;
        }

        @Override
        public boolean setServerCertValidationUserAcceptanceCriteria(String profileName, boolean enable, List issuers, int minutes) {
            return false;
        }

        @Override
        public boolean setAutoRetryOnConnectionError(String profileName, boolean enable) {
            return false;
        }
    }

    private Application mContext;
    private IKnoxVpnPolicy mVpn;
    private Vendor mVendor;

    private static String profile(String name) {
        return "{\"KNOX_VPN_PARAMETERS\":{\"profile_attribute\":{\"profileName\":\"" + name + "\",\"vpn_type\":\"ipsec\","
                + "\"vpn_route_type\":1},\"knox\":{\"connectionType\":\"keepon\"}}}";
    }

    private KnoxVpnContext admin() {
        return new KnoxVpnContext(10001, 0, VENDOR);
    }

    /** The host's package manager binder ("package") as the system server asks it: uid permissions and application infos. */
    private static IBinder packageService(Context context) {
        Binder binder = new Binder();
        PackageManager pm = context.getPackageManager();
        IPackageManager service = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[] {IPackageManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "checkUidPermission":
                            for (String p : pm.getPackagesForUid((Integer) args[1])) {
                                if (pm.checkPermission((String) args[0], p) == PackageManager.PERMISSION_GRANTED) {
                                    return PackageManager.PERMISSION_GRANTED;
                                }
                            }
                            return PackageManager.PERMISSION_DENIED;
                        case "getApplicationInfo":
                            return pm.getApplicationInfo((String) args[0], 0);
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        binder.attachInterface(service, "android.content.pm.IPackageManager");
        return binder;
    }

    /** Profiles live as long as the system server: a boot starts without the last boot's. */
    @After
    public void forgetProfiles() {
        for (String name : VpnProfileConfig.getInstance().getProfileNames()) {
            VpnProfileConfig.getInstance().removeProfileEntry(name);
        }
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        forgetProfiles();
        ServiceManager.addService("package", packageService(mContext));
        ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
        LinkProperties wifi = new LinkProperties();
        wifi.setInterfaceName("wlan0");
        wifi.addLinkAddress(new LinkAddress("192.168.1.2/24"));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), wifi);
        Start.boot(mContext, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(mContext, MDM, 10001, PERMISSION);
        EnterpriseDeviceManagerServiceTest.install(mContext, VENDOR, 10002);
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.a", 10050, "android.permission.INTERNET");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName(MDM, ".R"), true, 0);
        ComponentName component = new ComponentName(VENDOR, VENDOR + ".KnoxVpnService");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.name = component.getClassName();
        resolved.serviceInfo.packageName = VENDOR;
        resolved.serviceInfo.applicationInfo = new ApplicationInfo();
        resolved.serviceInfo.applicationInfo.packageName = VENDOR;
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(VENDOR + ".BIND_SERVICE"), resolved);
        mVendor = new Vendor();
        shadowOf(mContext).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(VENDOR + ".BIND_SERVICE").setComponent(component).setPackage(VENDOR), component, mVendor);
        mVpn = IKnoxVpnPolicy.Stub.asInterface(ServiceManager.getService("knox_vpn_policy"));
        assertTrue(mVpn.bindKnoxVpnInterface(admin()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileIsMadeThroughTheVendorAndListed() throws Exception {
        assertEquals(0, (int) mVpn.createVpnProfile(admin(), profile("corp")).getData());
        assertTrue(mVendor.mConnections.containsKey("corp"));
        assertEquals(List.of(profile("corp")), mVpn.getAllVpnProfiles(admin()).getData());
        assertEquals(profile("corp"), mVpn.getVpnProfile(admin(), "corp").getData());

        assertEquals(KnoxVpnApiValidation.PROFILE_EXISTS, (int) mVpn.createVpnProfile(admin(), profile("corp")).getData());
        assertEquals(KnoxVpnApiValidation.INVALID_PARAMETER, (int) mVpn.createVpnProfile(admin(), "{}").getData());
        assertEquals(0, (int) mVpn.removeVpnProfile(admin(), "corp").getData());
        assertFalse(mVendor.mConnections.containsKey("corp"));
        assertNull(mVpn.getAllVpnProfiles(admin()).getData());
    }

    private static boolean ruled(String fragment) {
        for (String command : NetdExt.commands()) {
            if (command.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void routedAppsGetTheProfilesChainRules() throws Exception {
        mVpn.createVpnProfile(admin(), profile("corp"));
        String chain = VpnProfileConfig.getInstance().getProfileEntry("corp").getIpChainName();
        assertEquals(0, (int) mVpn.addPackagesToVpn(admin(), new String[] {"com.a"}, "corp").getData());
        assertEquals(List.of("0_com.a"), mVpn.getDomainsByProfileName("corp"));
        assertTrue(ruled("-A " + chain + " -m owner --uid-owner 10050 -j " + chain + "_act"));
        assertEquals(KnoxVpnApiValidation.PROFILE_NOT_FOUND, (int) mVpn.addPackagesToVpn(admin(), new String[] {"com.a"}, "none").getData());
        assertEquals(KnoxVpnApiValidation.INVALID_PACKAGE_LIST, (int) mVpn.addPackagesToVpn(admin(), new String[0], "corp").getData());
        assertEquals(KnoxVpnApiValidation.NOT_PROFILE_ADMIN,
                (int) mVpn.addPackagesToVpn(new KnoxVpnContext(1000, 0, VENDOR), new String[] {"com.a"}, "corp").getData());

        assertEquals(0, (int) mVpn.removePackagesFromVpn(admin(), new String[] {"com.a"}, "corp").getData());
        assertTrue(ruled("-D " + chain + " -m owner --uid-owner 10050 -j " + chain + "_act"));
        assertEquals(List.of(), mVpn.getDomainsByProfileName("corp"));
    }

    @Test
    public void activeProfileConnectsThroughTheVendorAndBlocksItsAppsUntilTheTunnelIsUp() throws Exception {
        mVpn.createVpnProfile(admin(), profile("corp"));
        mVpn.addPackagesToVpn(admin(), new String[] {"com.a"}, "corp");
        assertEquals("the host's network is up: the profile connects", 4, (int) mVendor.mStates.get("corp"));
        assertTrue(mVpn.isNetworkBlockedForUid(10050));
        assertFalse(mVpn.isNetworkBlockedForUid(10002));
        ShadowBinder.setCallingUid(1000);
        try {
            NetworkInfo tunnel = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true,
                    NetworkInfo.State.CONNECTED);
            NetworkInfoExt.setKnoxNetwork(tunnel, "corp", "tun0", "10.8.0.2", null, 1, true);
            mVpn.addVpnUidRanges(tunnel);
            assertFalse(mVpn.isNetworkBlockedForUid(10050));
            assertEquals("tun0", mVpn.getInterfaceNameForUid(10050));
            assertTrue(ruled("ip -4 rule add fwmark 101 lookup 101"));
        } finally {
            ShadowBinder.reset();
        }
        assertEquals(0, (int) mVpn.stopConnection(admin(), "corp").getData());
        assertEquals(1, (int) mVendor.mStates.get("corp"));
        assertEquals(0, (int) mVpn.startConnection(admin(), "corp").getData());
        assertEquals(4, (int) mVendor.mStates.get("corp"));

        assertEquals(0, (int) mVpn.activateVpnProfile(admin(), "corp", false).getData());
        assertEquals(-1, (int) mVpn.startConnection(admin(), "corp").getData());
        assertFalse(mVpn.isNetworkBlockedForUid(10050));
    }

    @Test
    public void removedVendorTakesItsProfilesAlong() throws Exception {
        mVpn.createVpnProfile(admin(), profile("corp"));
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + VENDOR)).putExtra(Intent.EXTRA_UID, 10002);
        mContext.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1000 && VpnProfileConfig.getInstance().containsProfileEntry("corp"); i++) {
            Thread.sleep(10);
        }
        assertFalse(VpnProfileConfig.getInstance().containsProfileEntry("corp"));
        assertTrue(KnoxVpnStorageProvider.getInstance(mContext).getDataByFields("VpnProfileInfo", null, null, null).isEmpty());
    }
}
