package com.android.server.enterprise.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.enterprise.IFirewallPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.net.NetdExt;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import start.Part001Enterprise;
import start.Start;

/** The legacy firewall policy: HTTP proxy redirection and the Play Store's Wi-Fi-only rule, as iptables commands. */
@RunWith(RobolectricTestRunner.class)
public class FirewallPolicyTest {
    private Context mContext;
    private IFirewallPolicy mPolicy;
    private final ContextInfo mAdmin = new ContextInfo(10001);

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Start.boot(mContext, new Part001Enterprise());
        IEnterpriseDeviceManager edms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.a.mdm", 10001, "android.permission.sec.MDM_FIREWALL");
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.b.mdm", 10002, "android.permission.sec.MDM_FIREWALL");
        edms.activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        edms.activateAdminForUser(new ComponentName("com.b.mdm", ".R"), true, 0);
        mPolicy = IFirewallPolicy.Stub.asInterface(ServiceManager.getService("firewall_policy"));
    }

    /** Waits for the policy's command thread to hand the command to netd. */
    private static void awaitCommand(String command) throws InterruptedException {
        for (int i = 0; i < 500 && !NetdExt.commands().contains(command); i++) {
            Thread.sleep(20);
        }
        assertTrue(command, NetdExt.commands().contains(command));
    }

    @Test
    public void enabledProxyRedirectsWebTraffic() throws Exception {
        assertTrue(mPolicy.setProxyRules(mAdmin, "10.0.0.1", "8080"));
        assertEquals(Arrays.asList("10.0.0.1:8080"), mPolicy.getRules(mAdmin, 3));
        assertEquals("proxy", new EdmStorageProvider(mContext).getString("FirewallTable", "adminUid", "10001", "type"));
        assertFalse(mPolicy.isEnabledProxy(mAdmin));
        assertTrue(mPolicy.enableProxy(mAdmin, true));
        assertTrue(mPolicy.isEnabledProxy(mAdmin));
        awaitCommand("/system/bin/iptables -t nat -A samsung_proxy -p tcp --dport 80 -m owner --uid-owner 1001-99999 -j DNAT --to-destination 10.0.0.1:8080");

        ContextInfo other = new ContextInfo(10002);
        assertTrue(mPolicy.setProxyRules(other, "10.0.0.2", "3128"));
        assertFalse("one proxy at a time", mPolicy.enableProxy(other, true));
        assertTrue(mPolicy.enableProxy(mAdmin, false));
        awaitCommand("/system/bin/iptables -t nat -D samsung_proxy -p tcp --dport 80 -m owner --uid-owner 1001-99999 -j DNAT --to-destination 10.0.0.1:8080");
        assertTrue(mPolicy.enableProxy(other, true));
        assertFalse(mPolicy.isEnabledProxy(mAdmin));
    }

    @Test
    public void proxyMustBeOneAddressAndPortOfAnAdmin() throws Exception {
        assertFalse(mPolicy.setProxyRules(mAdmin, "proxy.example.com", "8080"));
        assertFalse(mPolicy.setProxyRules(mAdmin, "10.0.0.1", "80-90"));
        assertFalse(mPolicy.cleanProxyRules(mAdmin, 1));
        assertTrue(mPolicy.getRules(mAdmin, 3).isEmpty());
        try {
            mPolicy.setProxyRules(new ContextInfo(10003), "10.0.0.1", "8080");
            fail("not an admin");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void marketWifiOnlyRejectsMobileDataForTheStore() throws Exception {
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.android.vending", 10077);
        assertEquals(-1, mPolicy.getNetworkForMarket(mAdmin, false));
        assertFalse(mPolicy.setNetworkForMarket(mAdmin, 5));
        assertTrue(mPolicy.setNetworkForMarket(mAdmin, 1));
        assertEquals(1, mPolicy.getNetworkForMarket(new ContextInfo(10002), true));
        awaitCommand("/system/bin/iptables -I OUTPUT 1 -j samsung_market_policy-output");
        awaitCommand("/system/bin/iptables -t filter -A samsung_market_policy-output -o rmnet+ -m owner --uid-owner 10077 -j REJECT");
        assertTrue(mPolicy.setNetworkForMarket(mAdmin, 0));
        awaitCommand("/system/bin/iptables -t filter -D samsung_market_policy-output -o rmnet+ -m owner --uid-owner 10077 -j REJECT");
        awaitCommand("/system/bin/iptables -X samsung_market_policy-output");
    }
}
