package com.android.server.enterprise.smartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.sec.enterprise.knox.smartcard.policy.ISmartCardBrowserPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import start.Part001Enterprise;
import start.Start;

/** Smart card authentication in the browsers, and client certificate aliases per host. */
@RunWith(RobolectricTestRunner.class)
public class SmartCardBrowserPolicyTest {
    @Test
    public void authenticationReachesTheBrowsersAndAliasesAreMapped() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "android.permission.sec.MDM_SMARTCARD");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        ISmartCardBrowserPolicy policy = ISmartCardBrowserPolicy.Stub.asInterface(ServiceManager.getService("smartcard_browser_policy"));
        ContextInfo admin = new ContextInfo(10001);

        assertTrue(policy.enableAuthentication(admin));
        assertTrue(policy.isAuthenticationEnabled(new ContextInfo(10099)));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals("com.sec.android.app.sbrowser", sent.get(sent.size() - 2).getPackage());
        assertEquals("com.android.chrome", sent.get(sent.size() - 1).getPackage());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("edm.intent.extra.smartcard.authentication.enabled", false));
        assertTrue(shadowOf(context.getContentResolver()).getNotifiedUris().stream().anyMatch(n ->
                n.uri.equals(Uri.parse("content://com.sec.knox.provider/SmartCardBrowserPolicy/isAuthenticationEnabled"))));

        assertTrue(policy.setClientCertificateAlias(admin, " HTTPS://A.com ", 443, "Key Management"));
        assertFalse(policy.setClientCertificateAlias(admin, "https://a.com", 443, "Other"));
        assertEquals("Encryption", policy.getClientCertificateAlias(admin, "https://a.com", 443));
        assertNull(policy.getClientCertificateAlias(admin, "https://a.com", 8443));
        assertTrue(policy.removeClientCertificateAlias(admin, "https://a.com", 443));
        assertFalse(policy.removeClientCertificateAlias(admin, "https://a.com", 443));

        assertTrue(policy.disableAuthentication(admin));
        assertFalse(policy.isAuthenticationEnabled(admin));
        sent = shadowOf(context).getBroadcastIntents();
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("edm.intent.extra.smartcard.authentication.enabled", true));
    }
}
