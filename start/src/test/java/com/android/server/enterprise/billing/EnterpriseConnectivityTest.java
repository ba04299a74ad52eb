package com.android.server.enterprise.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.OemFrameworkResources;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.UidRange;
import android.os.Looper;
import android.os.NetworkManagementServiceVpn;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.TelephonyIntents;
import com.android.server.IoThread;
import com.android.server.LocalServices;
import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.net.billing.EnterpriseApn;
import com.samsung.android.knox.net.billing.EnterpriseBillingProfile;
import com.samsung.android.knox.net.billing.IEnterpriseBillingPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Set;

import start.HostNotifications;
import start.Part001Enterprise;
import start.Start;

/** Split billing's enterprise APN connection as the host's ConnectivityService drives it, and its notification. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseConnectivityTest {
    private static final int ENT_NET_ID = 128;
    private Application mContext;
    private final Network mEnterprise = new Network(ENT_NET_ID);
    private final Network mWifi = new Network(ConnectivityManager.TYPE_WIFI); // the host's Wi-Fi network

    private ShadowConnectivityManager host() {
        return shadowOf(mContext.getSystemService(ConnectivityManager.class));
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The network requests the host holds, beside the default network's two listens. */
    private int requests() {
        return host().getNetworkCallbacks().size() - 2;
    }

    /** The host's network comes up with these capabilities, or loses them (is lost), as its callbacks then tell. */
    private void hostNetwork(Network network, boolean up, int transport, int capability) {
        NetworkCapabilities caps = new NetworkCapabilities();
        if (up) {
            caps.addTransportType(transport);
            caps.addCapability(capability);
        }
        host().setNetworkCapabilities(network, caps);
        settle();
    }

    private void enterpriseNetwork(boolean up) {
        hostNetwork(mEnterprise, up, NetworkCapabilities.TRANSPORT_CELLULAR, 23);
    }

    private static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(IoThread.get().getLooper()).idle();
        }
    }

    private static Set<UidRange> routed() {
        return NetworkManagementServiceVpn.getRanges("enterprise", ENT_NET_ID);
    }

    private static Set<UidRange> blocked() {
        return NetworkManagementServiceVpn.getRanges("block", 0);
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        EnterpriseBillingPolicyTest.phone(mContext);
        TelephonyManager telephony = mContext.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
    }

    /** Boots the part on the host's networks and its enterprise APN; an admin binds the app of uid appUid to a profile. */
    private IEnterpriseBillingPolicy boot(int appUid) throws Exception {
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("rmnet_ent0");
        link.addLinkAddress(new LinkAddress("10.20.0.2/24"));
        host().addNetwork(mEnterprise, info(28, false));
        host().setLinkProperties(mEnterprise, link);
        host().setNetworkInfo(28, info(28, false));
        Start.boot(new OemFrameworkResources.Device(mContext), new Part001Enterprise()); // a device with the OEM framework
        settle();
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.a.mdm", 10001, "com.samsung.android.knox.permission.KNOX_EBILLING");
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.a", appUid);
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        ShadowBinder.setCallingUid(10001);
        IEnterpriseBillingPolicy policy = IEnterpriseBillingPolicy.Stub.asInterface(ServiceManager.getService("enterprise_billing_policy"));
        EnterpriseBillingProfile profile = new EnterpriseBillingProfile("corp");
        profile.addApnToProfile(new EnterpriseApn("corp.apn", "310", "260"));
        assertTrue(policy.addProfile(new ContextInfo(10001), profile));
        return policy;
    }

    @Test
    public void activeProfileRequestsTheEnterpriseNetworkAndRoutesItsApps() throws Exception {
        IEnterpriseBillingPolicy policy = boot(10050);
        ContextInfo admin = new ContextInfo(10001);
        EnterpriseConnectivity connectivity = LocalServices.getService(EnterpriseConnectivity.class);
        UidRange app = new UidRange(10050, 10050);

        assertTrue(policy.enableProfileForApps(admin, "corp", Arrays.asList("com.a")));
        assertTrue(policy.activateProfile(admin, "corp", true));
        settle();
        assertTrue("blocked until the enterprise network is up", blocked().contains(app));
        assertEquals("not turned on yet", 0, requests());
        assertTrue(policy.turnOnProfile(admin, "corp"));
        settle();
        assertEquals(1, requests());
        assertArrayEquals(new int[] {10050}, connectivity.getUidsForApnType("ent1"));

        // the modem reports the enterprise APN there, gone, then back: the request is released, then made again
        mContext.sendBroadcast(new Intent(TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED)
                .putExtra(PhoneConstants.DATA_APN_TYPE_KEY, "ent1"));
        settle();
        assertEquals(1, requests());
        mContext.sendBroadcast(new Intent(TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED)
                .putExtra(PhoneConstants.DATA_APN_TYPE_KEY, "ent1").putExtra("networkUnvailable", true));
        settle();
        assertEquals("released", 0, requests());
        mContext.sendBroadcast(new Intent(TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED)
                .putExtra(PhoneConstants.DATA_APN_TYPE_KEY, "ent1"));
        settle();
        assertEquals("made again", 1, requests());

        enterpriseNetwork(true);
        assertTrue(routed().contains(app));
        assertFalse(blocked().contains(app));
        assertEquals(28, connectivity.getEnterpriseNetworkType(10050, ConnectivityManager.TYPE_MOBILE));
        assertEquals(ConnectivityManager.TYPE_MOBILE, connectivity.getEnterpriseNetworkType(10051, ConnectivityManager.TYPE_MOBILE));

        assertTrue(policy.turnOffProfile(admin, "corp"));
        settle();
        assertEquals(0, requests());
        assertFalse("routes go with the connection", routed().contains(app));
        assertTrue("and the profile's apps are blocked again", blocked().contains(app));
    }

    /** The enterprise data notification: its text and its icon's colour while waiting, connected and turned off. */
    @Test
    @Config(shadows = HostNotifications.Notifications.class) // the host keeps what the system server posts for a user
    public void notificationTellsWaitingConnectedAndOff() throws Exception {
        IEnterpriseBillingPolicy policy = boot(10070);
        ContextInfo admin = new ContextInfo(10001);
        assertTrue(policy.enableProfileForApps(admin, "corp", Arrays.asList("com.a")));
        assertTrue(policy.activateProfile(admin, "corp", true));
        assertTrue(policy.turnOnProfile(admin, "corp"));
        settle();
        assertNotification("Waiting for enterprise data (roaming data allowed)", 0xFFFB8C00); // orange, not roaming
        enterpriseNetwork(true);
        assertNotification("Enterprise data connected", 0xFF43A047); // green
        assertTrue(policy.activateProfile(admin, "corp", false)); // the admin turns split billing off
        settle();
        assertNotification("Enterprise data off", 0xFFE53935); // red
    }

    private void assertNotification(String text, int color) {
        Notification n = shadowOf(mContext.getSystemService(NotificationManager.class)).getNotification("EntConnectivity", 28);
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        GradientDrawable icon = (GradientDrawable) new OemFrameworkResources.Device(mContext).getResources()
                .getDrawable(n.getSmallIcon().getResId(), null);
        assertEquals(color, icon.getColor().getDefaultColor());
    }

    @Test
    public void noProfileNothingWifiFallbackReleasesLostNetworkBlocksAgain() throws Exception {
        host().setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, true));
        host().setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
        IEnterpriseBillingPolicy policy = boot(10060);
        hostNetwork(mWifi, true, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.NET_CAPABILITY_INTERNET);
        ContextInfo admin = new ContextInfo(10001);
        EnterpriseConnectivity connectivity = LocalServices.getService(EnterpriseConnectivity.class);
        UidRange app = new UidRange(10060, 10060);

        // no profile holds the enterprise APN yet: turning the admin's profile on requests nothing
        assertTrue(policy.turnOnProfile(admin, "corp"));
        settle();
        assertEquals(0, requests());
        assertEquals(0, connectivity.getUidsForApnType("ent1").length);

        // without fallback the apps wait for the enterprise network even on Wi-Fi; with it they use Wi-Fi
        assertTrue(policy.enableProfileForApps(admin, "corp", Arrays.asList("com.a")));
        assertTrue(policy.activateProfile(admin, "corp", true));
        settle();
        assertEquals(1, requests());
        policy.allowWifiFallback(admin, "corp", true);
        settle();
        assertEquals(0, requests());
        assertFalse(blocked().contains(app));
        assertEquals(ConnectivityManager.TYPE_MOBILE, connectivity.getEnterpriseNetworkType(10060, ConnectivityManager.TYPE_MOBILE));

        // Wi-Fi goes: the enterprise network is requested again
        host().setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, true));
        host().setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        hostNetwork(mWifi, false, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.NET_CAPABILITY_INTERNET);
        assertEquals(1, requests());

        // the enterprise network comes and is lost: routes come and go, the block returns
        enterpriseNetwork(true);
        assertTrue(routed().contains(app));
        assertFalse(blocked().contains(app));
        enterpriseNetwork(false);
        assertFalse(routed().contains(app));
        assertTrue(blocked().contains(app));
    }
}
