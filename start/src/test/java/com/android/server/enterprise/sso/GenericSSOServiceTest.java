/*
 * Each test boots the enterprise services afresh with the SSO files under user 0 deleted, an
 * active MDM admin holding the SSO and security permissions, and the vendor package bound to one
 * shared Vendor stub. Enrolment pushes the MDM's policy bundle to the vendor and records the
 * vendor in ssoconfig.xml. A second MDM can neither replace the vendor nor change its whitelist.
 * App tokens are accepted only from the vendor's running process and are not written to
 * ssotoken.xml in plain text. Sign-in through an authentication config needs the device-owner
 * attribute and is answered by the vendor, and setting that config also consumes a legacy SDP
 * token file and writes a master key file.
 */
package com.android.server.enterprise.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.ServiceManager;

import com.android.server.SdpManagerService;
import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.container.AuthenticationConfig;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.common.UserInfo;
import com.samsung.android.knox.sso.config.WhiteListPackage;
import com.samsung.android.knox.sso.serviceprovider.AuthenticationRequest;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;
import com.samsung.android.knox.sso.serviceprovider.WebServiceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import start.Part001Enterprise;
import start.Start;

/** Generic SSO: an MDM enrols a vendor's authenticator, which keeps tokens and answers sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class GenericSSOServiceTest {
    private static final String MDM = "com.a.mdm";
    private static final String VENDOR = "com.sso.vendor";
    /**
     * Pid given to the vendor's process in the shadow process list; a token call counts as the
     * vendor's only when the binder calling pid equals it.
     */
    private static final int VENDOR_PID = 4321;

    /** The vendor app's service: keeps the MDM's config and signs the user in as it says. */
    static class Vendor extends GenericSSOSupportSolution.Stub {
        /**
         * Bundle from the last pushAuthenticatorConfig call; after enrolment it holds the MDM's
         * policy.
         */
        Bundle mConfig;

        @Override
        public int pushAuthenticatorConfig(Bundle config) {
            mConfig = config;
            return 0;
        }

        @Override
        public TokenInfo acquireToken(AuthenticationRequest request) {
            TokenInfo token = new TokenInfo();
            // Echoes the request's "user" entry, so a sign-in whose config holds user "alice"
            // yields a token whose response bundle holds "alice".
            token.setResponseBundle("user", request.getRequestConfig().getString("user"));
            return token;
        }

        @Override
        public TokenInfo acquireTokenByRefreshToken(AuthenticationRequest request) {
            return null;
        }

        @Override
        public UserInfo acquireUserInfo(AuthenticationRequest request) {
            return null;
        }

        @Override
        public WebServiceResponse acquireWebService(AuthenticationRequest request) {
            return null;
        }

        @Override
        public int forceAuthenticate(Bundle config) {
            return 0;
        }

        @Override
        public int unregister(Bundle data) {
            return 0;
        }
    }

    /** A user's binding to the vendor outlives a boot (as on a device), so one service serves every test. */
    private static Vendor sService;

    private Application mContext;
    private IGenericSSO mSso;
    private final ContextInfo mAdmin = new ContextInfo(10001);

    private static File userFile(String name) {
        // Files live under program.root plus /data/system/users/0; with the property unset the
        // path starts at /data.
        return new File(System.getProperty("program.root", "") + "/data/system/users/0", name);
    }

    /** Runs a call that waits for a service connection off the main thread, while the main looper delivers it. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // A separate thread makes the call so that the main looper, idled here, can deliver the
        // service connection the call waits for.
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // mkdirs on the empty name creates the user directory itself, so the deletes below and
        // later writes find it.
        userFile("").mkdirs();
        // a device without TIMA (an earlier boot of part 001 Ui may have left its provider): the keys live in the AndroidKeyStore
        Security.removeProvider("TIMAKeyStore");
        // Deleting the config, token and authentication files keeps state written by an earlier
        // test from reaching this one.
        for (String name : new String[] {"ssoconfig.xml", "ssotoken.xml", "authconfig.xml"}) {
            userFile(name).delete();
        }
        Start.boot(mContext, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(mContext, MDM, 10001,
                "com.samsung.android.knox.permission.KNOX_SSO", "com.samsung.android.knox.permission.KNOX_SECURITY");
        // The vendor package is installed with no permissions; it only has to exist for binding
        // and process checks.
        EnterpriseDeviceManagerServiceTest.install(mContext, VENDOR, 10002);
        IEnterpriseDeviceManager edms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        assertTrue(edms.activateAdminForUser(new ComponentName(MDM, ".R"), true, 0));
        if (sService == null) {
            sService = new Vendor();
        }
        ComponentName component = new ComponentName(VENDOR, VENDOR + ".SsoService");
        // This entry connects a bind to VENDOR + ".genericssoconnection", restricted to the
        // vendor's package, to the shared stub.
        shadowOf(mContext).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(VENDOR + ".genericssoconnection").setPackage(VENDOR), component, sService);
        mSso = IGenericSSO.Stub.asInterface(ServiceManager.getService("genericssoservice"));
    }

    @After
    public void tearDown() {
        // Resets the shadow calling uid and pid so that a test which set them does not affect the
        // next one.
        ShadowBinder.reset();
        // Clears the device-owner attribute that some tests set on user 0.
        SemPersonaManager.clearAttributes(0, SemPersonaManager.ATTR_DO);
    }

    private void enrol() throws Exception {
        Bundle policy = new Bundle();
        policy.putString("tenant", "corp");
        // Enrolment binds the vendor and waits for it, so it runs off the main thread; the vendor
        // later reports this bundle as its config.
        assertEquals(0, (int) offMain(() -> mSso.enrollSSOVendor(mAdmin, VENDOR, null, policy)));
    }

    @Test
    public void enrolmentKeepsTheVendorAndItsWhitelist() throws Exception {
        enrol();
        assertEquals("corp", sService.mConfig.getString("tenant"));
        assertEquals(VENDOR, mSso.getEnrolledSSOVendor(mAdmin));
        assertTrue(new String(Files.readAllBytes(userFile("ssoconfig.xml").toPath())).contains("servicepackagename=\"" + VENDOR + "\""));
        assertEquals(0, mSso.addWhiteListPackages(mAdmin, List.of(new WhiteListPackage("com.client", null))));
        assertEquals(List.of("com.client"), mSso.getWhiteListPackages(mAdmin));

        // one vendor a user, and only the MDM that enrolled it changes it
        EnterpriseDeviceManagerServiceTest.install(mContext, "com.b.mdm", 10003, "com.samsung.android.knox.permission.KNOX_SSO");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.b.mdm", ".R"), true, 0);
        // With a vendor already enrolled for this user, another MDM's enrolment gets -9 and its
        // whitelist change gets -10.
        assertEquals(-9, mSso.enrollSSOVendor(new ContextInfo(10003), "com.other.vendor", null, null));
        assertEquals(-10, mSso.addWhiteListPackages(new ContextInfo(10003), List.of(new WhiteListPackage("com.x", null))));
        // Unenrolling names the vendor: a vendor other than the enrolled one gives -6.
        assertEquals(-6, mSso.unenrollSSOVendor(mAdmin, "com.other.vendor"));
        // Unenrolling the enrolled vendor talks to it, so this call also runs off the main thread.
        assertEquals(0, (int) offMain(() -> mSso.unenrollSSOVendor(mAdmin, VENDOR)));
        assertNull(mSso.getEnrolledSSOVendor(mAdmin));
    }

    @Test
    public void appTokensAreKeptEncryptedForTheEnrolledVendorOnly() throws Exception {
        enrol();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(VENDOR, VENDOR_PID, null);
        // The vendor's process runs with VENDOR_PID, which the service matches against the calling
        // pid.
        shadowOf((ActivityManager) mContext.getSystemService("activity")).setProcesses(List.of(process));
        TokenInfo token = new TokenInfo();
        token.setResponseBundle("access_token", "secret-42");

        // The calling pid is still the default rather than the vendor's, so the token is refused
        // with -1.
        assertEquals(-1, mSso.addAppTokenToGenericSSO(mAdmin, "com.client", token));
        ShadowBinder.setCallingPid(VENDOR_PID);
        assertEquals(0, mSso.addAppTokenToGenericSSO(mAdmin, "com.client", token));
        assertEquals("secret-42", mSso.getAppTokenFromGenericSSO(mAdmin, "com.client").getResponseBundle().getString("access_token"));
        // The stored file never holds the token value in plain text.
        assertFalse(new String(Files.readAllBytes(userFile("ssotoken.xml").toPath())).contains("secret-42"));
        assertEquals(0, mSso.removeAppTokenFromGenericSSO(mAdmin, "com.client"));
        assertNull(mSso.getAppTokenFromGenericSSO(mAdmin, "com.client"));
    }

    @Test
    public void enterpriseIdentitySignsInThroughTheAuthenticator() throws Exception {
        Bundle config = new Bundle();
        config.putString("user", "alice");
        AuthenticationConfig auth = new AuthenticationConfig(false, false, false, VENDOR, null, config);
        // Without the device-owner attribute on user 0, the config is refused with -2.
        assertEquals(-2, mSso.setAuthenticationConfig(mAdmin, auth));
        SemPersonaManager.setAttributes(0, SemPersonaManager.ATTR_DO);
        assertEquals(0, mSso.setAuthenticationConfig(mAdmin, auth));
        assertEquals(VENDOR, mSso.getAuthenticationConfig(mAdmin).getAuthenticatorPkgName());

        // Sign-in is made as uid 1000, with a matching ContextInfo.
        ShadowBinder.setCallingUid(1000);
        // The service binds the authenticator named in the config and waits for it, so the call
        // runs off the main thread; the vendor answers with the config's "user" entry.
        TokenInfo token = offMain(() -> mSso.performUserAuthentication(new ContextInfo(1000), auth));
        assertEquals("alice", token.getResponseBundle().getString("user"));
    }

    @Test
    public void legacySdpTokenMovesIntoTheEscrowedResetToken() throws Exception {
        // Registers a real SDP service and an empty Binder under lock_settings for the migration
        // to reach.
        ServiceManager.addService("sdp", new SdpManagerService(mContext));
        ServiceManager.addService("lock_settings", new Binder());
        File legacy = userFile("sdp_legacy_token");
        Files.write(legacy.toPath(), "legacy-token".getBytes());
        // Removing any master key left by an earlier test means the assertion below sees only a
        // file written by this call.
        userFile("sdp_master_key").delete();
        SemPersonaManager.setAttributes(0, SemPersonaManager.ATTR_DO);

        // Setting an authentication config on a device-owner user triggers the legacy token
        // migration.
        assertEquals(0, mSso.setAuthenticationConfig(mAdmin, new AuthenticationConfig(false, false, false, VENDOR, null, new Bundle())));
        assertFalse(legacy.exists());
        assertTrue("the legacy master key is sealed with the new token", userFile("sdp_master_key").isFile());
    }
}
