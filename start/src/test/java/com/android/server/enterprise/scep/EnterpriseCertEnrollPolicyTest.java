/*
 * Boots the enterprise services and drives the certificate-enrolment policy as admin uid 10001,
 * through permission and agent checks, binding, enrolment and status queries. Activation throws
 * SecurityException until the admin package holds the enrolment permission, and answers -601 for a
 * package with no resolvable agent service. Once the package manager resolves the agent's bind
 * action and the shadow context connects that bind to an Agent stub, activation answers -600 and
 * records the agent in storage. Activation runs off the main thread because it waits for the
 * connection. After that, enrolment and status calls reach the stub, while a profile whose
 * keystore type is UCM yields a status broadcast carrying -312 and the profile's alias.
 */
package com.android.server.enterprise.scep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.keystore.EnrollmentProfile;
import com.samsung.android.knox.keystore.ICertEnrollmentService;
import com.samsung.android.knox.keystore.IEnterpriseCertEnrollPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import start.Part001Enterprise;
import start.Start;

/** Certificate enrolment: the policy binds the admin's CEP agent and hands it the requests. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseCertEnrollPolicyTest {
    /**
     * Package of the agent; the policy looks up its service through an intent action built from
     * this name, so the resolve entry and the binding below must use the same string.
     */
    private static final String AGENT = "com.cep.agent";
    /**
     * Granted to the admin package at install; without it activation throws SecurityException.
     */
    private static final String PERMISSION = "com.samsung.android.knox.permission.KNOX_CERTIFICATE_ENROLLMENT";

    /** The CEP agent app's service: it answers each enrolment with a reference of its own. */
    static class Agent extends ICertEnrollmentService.Stub {
        /**
         * Last profile the policy forwarded, kept so the test can inspect what the policy added to
         * it.
         */
        EnrollmentProfile mProfile;

        @Override
        public String enrollUserCertificate(EnrollmentProfile profile, List<String> chain, String hash, int uid) {
            mProfile = profile;
            // Reference built from the caller's uid: for uid 10001 it is "ref-10001", which
            // getCertEnrollmentStatus below recognises.
            return "ref-" + uid;
        }

        @Override
        public String renewUserCertificate(String alias, List<String> chain, int uid) {
            return null;
        }

        @Override
        public int deleteUserCertificate(String alias, int uid) {
            return 0;
        }

        @Override
        public int getCertEnrollmentStatus(String reference, int uid) {
            // A reference is known only if this stub issued it for the same uid: "ref-10001" with
            // uid 10001 gives 7, anything else gives -1.
            return reference.equals("ref-" + uid) ? 7 : -1;
        }

        @Override
        public void performKeyStoreUnlockedOperations() {
        }

        @Override
        public void performPreAdminRemovalOperations(int adminUid) {
        }
    }

    /** Runs a call that waits for a service connection off the main thread, while the main looper delivers it. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on a separate thread so the main looper stays free to deliver the
        // connection; made on the main thread, it would wait for a callback that never runs.
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        while (!result.isDone()) {
            // Each idle delivers what the main looper has queued, such as the service connection;
            // the sleep keeps the loop from spinning while the worker waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void enrolmentGoesToTheBoundAgent() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        IEnterpriseCertEnrollPolicy policy = IEnterpriseCertEnrollPolicy.Stub.asInterface(ServiceManager.getService("certenroll_policy"));
        // Booting the enterprise part sets this system property.
        assertEquals("2.2.0", SystemProperties.get("net.knoxscep.version"));
        ContextInfo admin = new ContextInfo(10001);
        // The policy takes the caller's uid from the binder, so it must match the admin's uid for
        // the admin checks to pass.
        ShadowBinder.setCallingUid(10001);
        try {
            policy.activateEnrollCertService(admin, AGENT);
            fail("no enrolment permission");
        } catch (SecurityException expected) {
        }
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, PERMISSION);
        // Holding the permission is not enough: a package with no resolvable agent service gives
        // -601.
        assertEquals(-601, policy.activateEnrollCertService(admin, "com.no.agent"));

        ComponentName component = new ComponentName(AGENT, AGENT + ".CepService");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.name = component.getClassName();
        resolved.serviceInfo.packageName = AGENT;
        resolved.serviceInfo.applicationInfo = new ApplicationInfo();
        resolved.serviceInfo.applicationInfo.packageName = AGENT;
        // The policy finds the agent's service by resolving this action; the entry names the
        // service class and package so the policy can build the component to bind.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.samsung.android.CEP_BIND_" + AGENT), resolved);
        Agent agent = new Agent();
        // Binding to that component now connects to the in-process Agent stub.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, agent);
        // -600 is the result the test expects once the agent is bound.
        assertEquals(-600, (int) offMain(() -> policy.activateEnrollCertService(admin, AGENT)));
        assertTrue(policy.isEnrollCertServiceActivated(admin, AGENT));
        // The activation is persisted: the row keyed by cepAgentUid 10001 holds the agent package
        // in its protocol column.
        assertEquals(AGENT, new EdmStorageProvider(context).getString("EnterpriseCertEnrollPolicy", "cepAgentUid", "10001", "protocol"));

        EnrollmentProfile profile = new EnrollmentProfile();
        profile.keystoreType = "AndroidKeyStore";
        profile.certificateAlias = "vpn-cert";
        // The policy forwards the call to the bound agent and returns the agent's reference
        // unchanged.
        assertEquals("ref-10001", policy.enrollUserCertificate(admin, AGENT, profile, null, "hash"));
        // Before forwarding, the policy puts the caller's uid into the profile's csrExtra bundle.
        assertEquals(10001, agent.mProfile.csrExtra.getInt("UID"));
        // Status is also asked of the agent, which recognises its own reference for this uid.
        assertEquals(7, policy.getCertEnrollmentStatus(admin, AGENT, "ref-10001"));

        // With UCM as keystore type and a credential storage bundle, the outcome is reported by
        // broadcast, so the return value is not checked.
        profile.keystoreType = "UCM";
        profile.credentialStorageBundle = new Bundle();
        policy.enrollUserCertificate(admin, AGENT, profile, null, "hash");
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The newest broadcast is the status of the enrolment just made.
        Intent status = sent.get(sent.size() - 1);
        assertEquals(-312, status.getIntExtra("com.samsung.extra.knox.certenroll.STATUS", 0));
        assertEquals("vpn-cert", status.getStringExtra("com.samsung.extra.knox.certenroll.ALIAS"));
    }
}
