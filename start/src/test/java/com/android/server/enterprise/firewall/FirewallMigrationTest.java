package com.android.server.enterprise.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.samsung.android.knox.net.firewall.FirewallRule.RuleType.ALLOW;
import static com.samsung.android.knox.net.firewall.FirewallRule.RuleType.DENY;

import android.app.enterprise.IFirewallPolicy;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.net.firewall.FirewallResponse;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.samsung.android.knox.net.firewall.FirewallRuleTranslator;
import com.samsung.android.knox.net.firewall.IFirewall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Part001Enterprise;
import start.Start;

/** Legacy firewall rows move into the knox firewall ("firewall"), hostnames by address. */
@RunWith(RobolectricTestRunner.class)
public class FirewallMigrationTest {
    private IFirewallPolicy mPolicy;
    private EdmStorageProvider mStorage;
    /** The host's knox firewall: its rules, the admins that enabled it. */
    private final List<FirewallRule> mRules = new ArrayList<>();
    private final List<Integer> mEnabled = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceManager.addService("firewall", new IFirewall.Stub() {
            public FirewallResponse[] addRules(ContextInfo ci, FirewallRule[] rules) {
                mRules.addAll(Arrays.asList(rules));
                return new FirewallResponse[0];
            }

            public FirewallResponse[] removeRules(ContextInfo ci, FirewallRule[] rules) {
                mRules.removeAll(Arrays.asList(rules));
                return null;
            }

            public FirewallRule[] getRules(ContextInfo ci, int types, FirewallRule.Status status) {
                return mRules.toArray(new FirewallRule[0]);
            }

            public FirewallResponse enableFirewall(ContextInfo ci, boolean enable) {
                mEnabled.add(ci.mCallerUid);
                return null;
            }

            public boolean isFirewallEnabled(ContextInfo ci) {
                return mEnabled.contains(ci.mCallerUid);
            }
        });
        Start.boot(context, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "android.permission.sec.MDM_FIREWALL");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        mPolicy = IFirewallPolicy.Stub.asInterface(ServiceManager.getService("firewall_policy"));
        mStorage = new EdmStorageProvider(context);
    }

    private static FirewallRule rule(FirewallRule.RuleType type, String rule) {
        return FirewallRuleTranslator.translateRule(rule, type);
    }

    /** The admin's row, as the legacy firewall stored it. */
    private void row(String table, String... pairs) {
        ContentValues row = new ContentValues();
        row.put("adminUid", 10001);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        assertTrue(mStorage.putValuesNoUpdate(table, row));
    }

    @Test
    public void legacyRulesMoveToTheKnoxFirewall() throws Exception {
        row("FirewallTable", "type", "deny", "enabled", "true", "rules", "{'type':'default','host':'10.1.1.1','port':'80','portLocation':'remote'}");
        row("FirewallTable", "type", "allow", "rules", "{'type':'default','host':'localhost','port':'443','portLocation':'*'}");
        row("FirewallTable", "type", "proxy", "rules", "{'host':'10.0.0.1','port':'8080'}");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = cm.getActiveNetworkInfo(); // the host's mobile network
        shadowOf(cm).setActiveNetworkInfo(null);
        mPolicy.performMigration();
        assertTrue("offline, nothing moves", mRules.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(mobile);
        mPolicy.performMigration();
        assertTrue(mRules.containsAll(Arrays.asList(rule(DENY, "10.1.1.1:80;remote"), rule(ALLOW, "127.0.0.1:443;*"))));
        assertEquals("localhost", mPolicy.getHostnameFromIp("127.0.0.1", new ContextInfo(10001)));
        assertEquals(Arrays.asList(10001), mEnabled);
        assertEquals("[type=proxy]", mStorage.getValues("FirewallTable", new String[] {"type"}, null).toString());
    }

    @Test
    public void hostnameRulesFollowTheHostsNewAddresses() throws Exception {
        row("FirewallHostnames", "hostName", "localhost", "ipAddress", "10.9.9.9");
        mRules.add(rule(DENY, "10.9.9.9:443;remote"));
        mEnabled.add(10001);
        mPolicy.updateHostnameMap();
        assertFalse(mRules.contains(rule(DENY, "10.9.9.9:443;remote")));
        assertTrue(mRules.contains(rule(DENY, "127.0.0.1:443;remote")));
    }
}
