package com.android.server.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.IUrspManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.SemNetworkManagementService;
import android.os.ServiceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.robolectric.Shadows.shadowOf;

import start.HostNotifications;
import start.HostStops;
import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostNotifications.Notifications.class, HostNotifications.PendingIntents.class})
public class UrspServiceTest {
    private static final int APP = 10170;
    private Context mContext;
    private IUrspManager mUrsp;
    private File mPolicy;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        mPolicy = new File(System.getProperty("program.root"), "data/system/ursp_policy.xml");
        mPolicy.getParentFile().mkdirs();
        mPolicy.delete();
        Hosts001Ui.install(mContext, "com.samsung.android.fast", 10160);
        Hosts001Ui.install(mContext, "app.bank", APP);
        Start.boot(Hosts001Ui.oemFramework(mContext), new Part001Ui()); // with the OEM framework's MDO notification
        mUrsp = IUrspManager.Stub.asInterface(ServiceManager.getService("ursp"));
    }

    /** A mobile-data-only rule reaches netd, is written to the policy file and goes with the app. */
    @Test
    public void mobileDataOnlyRuleIsAppliedPersistedAndDropped() throws Exception {
        assertArrayEquals(new int[] {10160}, mUrsp.getAllUrspBlackListUidsRule(0));
        mUrsp.setUrspRule(0, true, APP);
        Hosts001Ui.idle();
        assertTrue(mUrsp.isUrspRuleEnabled(0, APP));
        assertTrue(SemNetworkManagementService.isMdoUid(APP));
        String policy = new String(Files.readAllBytes(mPolicy.toPath()));
        assertTrue(policy, policy.contains("<mdo-uid-policy uid=\"10170\" policy=\"true\" />"));
        assertTrue(policy, policy.contains("<mdo-blacklist-policy uid=\"10160\" policy=\"true\" />"));

        mContext.sendBroadcast(new Intent(Intent.ACTION_UID_REMOVED).putExtra(Intent.EXTRA_UID, APP));
        Hosts001Ui.idle();
        assertFalse(mUrsp.isUrspRuleEnabled(0, APP));
        assertFalse(SemNetworkManagementService.isMdoUid(APP));
    }

    /** Factory reset drops every rule and brings the blacklist back to its default. */
    @Test
    public void factoryResetKeepsOnlyDefaultBlacklist() throws Exception {
        mUrsp.setUrspRule(0, true, APP);
        mUrsp.setUrspBlackListUidRule(0, true, 10180);
        mUrsp.factoryReset(0);
        Hosts001Ui.idle();
        assertArrayEquals(new int[0], mUrsp.getAllUrspRule(0));
        assertArrayEquals(new int[] {10160}, mUrsp.getAllUrspBlackListUidsRule(0));
        assertFalse(mUrsp.getUrspMode(0));
    }

    /** The FOC rule type has no core of its own: it keeps nothing; only KT's FOC keys are known. */
    @Test
    public void focKeepsNothingAndOperatorKeysAreKtOnly() throws Exception {
        mUrsp.setUrspRule(1, true, APP);
        assertFalse(mUrsp.isUrspRuleEnabled(1, APP));
        assertEquals("PLACEHOLDER_IV_2", mUrsp.getServerInfo(1, "KT", "getUsernameIV"));
        assertNull(mUrsp.getServerInfo(0, "KT", "getUsernameIV"));
        assertNull(mUrsp.getServerInfo(1, "SKT", "getJsonBodyKey"));
    }

    /**
     * MDO on holds one cellular request; its network's id goes to netd while on, 0 when off. While it has a
     * network and Wi-Fi is up, an ongoing notification tells the rule count (two apps) and opens the MDO settings.
     */
    @Test
    public void mobileDataOnlyModeHoldsACellularNetwork() throws Exception {
        Hosts001Ui.install(mContext, "app.mail", APP + 1);
        mUrsp.setUrspRule(0, true, APP);
        mUrsp.setUrspRule(0, true, APP + 1);
        HostStops.process("app.bank", APP);
        mUrsp.setUrspMode(0, true); // each app with a rule is stopped, to start again under the mode
        assertFalse(HostStops.listed("app.bank", APP));
        assertTrue(HostStops.restarted("app.bank"));
        mUrsp.setUrspMode(0, true);
        Hosts001Ui.idle();
        int requests = 0;
        for (ConnectivityManager.NetworkCallback cb : shadowOf(mContext.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            if (cb.getClass().getName().endsWith("NetworkRequestCallback")) {
                requests++;
            }
        }
        assertEquals(1, requests);
        assertTrue(mUrsp.getUrspMode(0));
        up(ShadowNetwork.newInstance(100), ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals(100, SemNetworkManagementService.getMdoNetId());
        ShadowNotificationManager notifications = shadowOf(mContext.getSystemService(NotificationManager.class));
        assertTrue(notifications.getAllNotifications().isEmpty());
        up(ShadowNetwork.newInstance(101), ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        Notification shown = notifications.getNotification(17040655);
        assertEquals("Mobile data only", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 apps use mobile data only\r\n2 apps do not use Wi-Fi",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("com.samsung.android.intent.action.MOBILE_DATA_ONLY", shadowOf(shown.contentIntent).getSavedIntent().getAction());

        mUrsp.setUrspMode(0, false);
        Hosts001Ui.idle();
        assertEquals(0, SemNetworkManagementService.getMdoNetId());
        assertFalse(mUrsp.getUrspMode(0));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    /** A network of the type comes up in the host, connected, with internet and no VCN: its callbacks hear of it. */
    private void up(Network network, int type, int transport) {
        ShadowConnectivityManager host = shadowOf(mContext.getSystemService(ConnectivityManager.class));
        host.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        host.setNetworkCapabilities(network, new NetworkCapabilities.Builder().addTransportType(transport)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED).build());
        Hosts001Ui.idle();
    }

    /** The kernel's counters for the app: bytes received and sent on Wi-Fi (wlan0) and mobile (rmnet0). */
    private static void counters(long wifiRx, long wifiTx, long mobileRx, long mobileTx) throws Exception {
        File stats = new File(System.getProperty("program.root"), "proc/net/xt_qtaguid/stats");
        stats.getParentFile().mkdirs();
        Files.writeString(stats.toPath(), "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 wlan0 0x0 " + APP + " 0 " + wifiRx + " 10 " + wifiTx + " 10\n"
                + "3 rmnet0 0x0 " + APP + " 0 " + mobileRx + " 10 " + mobileTx + " 10\n");
    }

    /** The URSP interval usage: what the app moved between two times, on the network type asked, from netstats. */
    @Test
    public void intervalUsageComesFromTheStatsService() throws Exception {
        INetworkStatsService stats = INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
        counters(1000, 500, 200, 100);
        stats.forceUpdate();
        long start = System.currentTimeMillis();
        Thread.sleep(10);
        counters(4000, 1500, 700, 300);
        stats.forceUpdate();
        long end = System.currentTimeMillis();
        assertEquals(4000, mUrsp.getIntervalUsageForUrsp(ConnectivityManager.TYPE_WIFI, null, APP, start, end));
        assertEquals(700, mUrsp.getIntervalUsageForUrsp(ConnectivityManager.TYPE_MOBILE, "450050000000001", APP, start, end));
    }
}
