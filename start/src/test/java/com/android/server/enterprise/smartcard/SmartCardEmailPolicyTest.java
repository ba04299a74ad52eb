package com.android.server.enterprise.smartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.sec.enterprise.knox.smartcard.policy.ISmartCardEmailPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import start.Part001Enterprise;
import start.Start;

/** S/MIME and smart card credentials per e-mail account. */
@RunWith(RobolectricTestRunner.class)
public class SmartCardEmailPolicyTest {
    @Test
    public void requiredCredentialsAndFirstAliasWins() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "android.permission.sec.MDM_SMARTCARD");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        ISmartCardEmailPolicy policy = ISmartCardEmailPolicy.Stub.asInterface(ServiceManager.getService("smartcard_email_policy"));
        ContextInfo admin = new ContextInfo(10001);

        assertFalse(policy.isAuthenticationEnabled(admin));
        assertTrue(policy.requireCredentials(admin, " A@x.com ", true));
        assertTrue(policy.isCredentialRequired(admin, "a@x.com"));
        assertTrue(policy.isAuthenticationEnabled(admin));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("edm.intent.action.smartcard.email.authentication", last.getAction());
        assertTrue(last.getBooleanExtra("edm.intent.extra.smartcard.authentication.enabled", false));

        assertTrue(policy.setForceSMIMEEncryptionCertificate(admin, "a@x.com", "first"));
        policy.setForceSMIMEEncryptionCertificate(admin, "a@x.com", "second");
        assertEquals("first", policy.getSMIMEEncryptionCertificate(admin, "a@x.com"));
        assertTrue(policy.removeSMIMEEncryptionCertificate(admin, "a@x.com"));
        assertNull(policy.getSMIMEEncryptionCertificate(admin, "a@x.com"));
        assertTrue(policy.setForceSMIMEEncryptionCertificate(admin, "a@x.com", "Key Management"));
        assertEquals("Encryption", policy.getSMIMEEncryptionCertificate(admin, "a@x.com"));

        assertTrue(policy.requireCredentials(admin, "a@x.com", false));
        assertFalse(policy.isCredentialRequired(admin, "a@x.com"));
        assertFalse(policy.isCredentialRequired(admin, null));
    }

    @Test
    public void removingTheLastRequiringAdminTellsTheAppsAuthenticationIsOff() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "android.permission.sec.MDM_SMARTCARD");
        IEnterpriseDeviceManager edm = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        edm.activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        ISmartCardEmailPolicy policy = ISmartCardEmailPolicy.Stub.asInterface(ServiceManager.getService("smartcard_email_policy"));
        assertTrue(policy.requireCredentials(new ContextInfo(10001), "a@x.com", true));

        edm.activateAdminForUser(new ComponentName("com.a.mdm", ".R"), false, 0);
        Intent last = null;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            if ("edm.intent.action.smartcard.email.authentication".equals(sent.getAction())) {
                last = sent;
            }
        }
        assertFalse(last.getBooleanExtra("edm.intent.extra.smartcard.authentication.enabled", true));
    }
}
