/*
 * Boots the services under program.root and fakes each caller by process name and uid before
 * calling the OCF key service and the key provisioning service. The OCF test registers the
 * caller's package, installs an EC key and certificate chain at index 2, reads the chain back, and
 * checks a signature with the certificate's public key. The provisioning test writes, verifies and
 * matches a key inside a key session. Both tests then switch the caller to show that the process
 * name and the uid are each checked.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.ServiceManager;

import com.samsung.android.service.OcfKeyService.IOcfKeyService;
import com.samsung.android.service.SamsungKeyProvisioningManagerService.ISamsungKeyProvisioningManagerService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import start.Part001Core;
import start.Start;

/** The OCF key trusted app and the key provisioning service, each behind its caller allow list. */
@RunWith(RobolectricTestRunner.class)
public class KeyServicesTest {
    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        System.setProperty("program.root", mContext.getFilesDir() + "/root");
        Start.boot(mContext, new Part001Core());
    }

    /**
     * Replaces the running process list with one process, pid 3100, with the given name and uid,
     * and sets the binder calling pid and uid to match. Any process name set by an earlier call is
     * dropped.
     */
    private void callFrom(String process, int uid) {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(process, 3100, null);
        proc.uid = uid;
        shadowOf(mContext.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(proc));
        ShadowBinder.setCallingPid(3100);
        ShadowBinder.setCallingUid(uid);
    }

    @Test
    public void ocfKeyIsInstalledAndSigns() throws Exception {
        // The package is installed under uid 10300, the caller's uid. Its name is the caller's
        // process name without the ":iot" suffix.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.samsung.android.oneconnect";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.uid = 10300;
        shadowOf(mContext.getPackageManager()).installPackage(pi);
        callFrom("com.samsung.android.oneconnect:iot", 10300);
        IOcfKeyService ocf = IOcfKeyService.Stub.asInterface(ServiceManager.getService("OcfKeyService"));
        assertEquals(0, ocf.initializeTA());
        // Before any chain is installed, index 2 reports -7.
        assertEquals(-7, ocf.getInstalledKeyStatus(2));
        TestCerts key = new TestCerts("EC", "CN=iot-device");
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // The blob's first byte, 2, is the index later used for status, chain and signing,
        // followed by the key blob.
        blob.write(2);
        blob.write(key.keyBlob());
        assertEquals(0, ocf.installCertificateChain(blob.toByteArray()));
        assertEquals(0, ocf.getInstalledKeyStatus(2));
        byte[] chain = new byte[4096];
        // n is the number of bytes written into the 4096-byte buffer, and only those bytes must
        // equal the certificate's encoding.
        int n = ocf.getCertificateChain(2, chain);
        assertTrue(Arrays.equals(key.cert.getEncoded(), Arrays.copyOf(chain, n)));
        byte[] sig = new byte[256];
        int sigLength = ocf.sign(2, 2, "hello".getBytes(StandardCharsets.UTF_8), sig);
        // The signature must verify as SHA-256 ECDSA over "hello" with the certificate's public
        // key, so it was made with the installed private key.
        Signature verify = Signature.getInstance("SHA256withECDSA");
        verify.initVerify(key.cert.getPublicKey());
        verify.update("hello".getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(Arrays.copyOf(sig, sigLength)));
        // rules: bad parameters, small buffers, a bad blob and other callers
        assertEquals(-3, ocf.sign(2, 2, new byte[0], sig));
        // A one-byte buffer is too small for the chain and gives -3, the same code as signing an
        // empty message. A three-byte blob gives -5.
        assertEquals(-3, ocf.getCertificateChain(2, new byte[1]));
        assertEquals(-5, ocf.installCertificateChain(new byte[] {2, 1, 2}));
        assertEquals(0, ocf.finalizeTA());
        // The uid is still 10300 but the process name differs, so initializeTA is refused with -1.
        callFrom("com.example.other", 10300);
        assertEquals(-1, ocf.initializeTA());
    }

    @Test
    public void provisioningKeysAreWrittenAndVerifiedBySystemCallers() throws Exception {
        // The caller is the agent's remote process running under the system uid.
        callFrom("com.skms.android.agent:remote", Process.SYSTEM_UID);
        ISamsungKeyProvisioningManagerService skpm = ISamsungKeyProvisioningManagerService.Stub.asInterface(
                ServiceManager.getService("SamsungKeyProvisioningManagerService"));
        byte[] chain = new TestCerts("EC", "CN=skms").cert.getEncoded();
        // Writing a key before create_keySession gives -1, so a session must be opened first.
        assertEquals(-1, skpm.write_key((byte) 1, (byte) 4, "wallet", chain, (byte) 0));
        assertEquals(0, skpm.create_keySession((byte) 4, "efs", "wallet".getBytes(), (byte) 0));
        assertEquals(0, skpm.write_key((byte) 1, (byte) 4, "wallet", chain, (byte) 0));
        assertEquals(0, skpm.verify_key((byte) 1, (byte) 4, "wallet"));
        // get_keyUid returns 0 for the subject the certificate was made with and -5 for another.
        assertEquals(0, skpm.get_keyUid((byte) 1, (byte) 4, "wallet", "CN=skms".getBytes()));
        assertEquals(-5, skpm.get_keyUid((byte) 1, (byte) 4, "wallet", "CN=other".getBytes()));
        assertEquals(0, skpm.release_keySession());
        // After the session is released, verifying a name that was never written gives -3.
        assertEquals(-3, skpm.verify_key((byte) 1, (byte) 4, "unknown"));
        // rules: other processes, or the right process under another uid, are refused
        assertEquals(0, skpm.set_otaServer("ota.example", "/keys"));
        // Both a wrong process under the system uid and the right process under uid 10400 give
        // -91.
        callFrom("com.example.other", Process.SYSTEM_UID);
        assertEquals(-91, skpm.verify_key((byte) 1, (byte) 4, "wallet"));
        callFrom("com.sec.keyverifier", 10400);
        assertEquals(-91, skpm.verify_key((byte) 1, (byte) 4, "wallet"));
    }
}
