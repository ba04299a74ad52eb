package com.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.Process;
import android.os.ServiceManager;

import com.samsung.android.service.DeviceRootKeyService.IDeviceRootKeyService;
import com.samsung.android.service.DeviceRootKeyService.Tlv;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import start.Part001Core;
import start.Start;

/** Device root key: the factory AT command installs the key, the binder issues service keys from it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRootKeyServiceTest {
    private Part001Core mPart;
    private IDeviceRootKeyService mDrk;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("program.root", context.getFilesDir() + "/root");
        mPart = new Part001Core();
        Start.boot(context, mPart);
        mDrk = IDeviceRootKeyService.Stub.asInterface(ServiceManager.getService("DeviceRootKeyService"));
        callAs("system", 1000);
    }

    private static void callAs(String process, int uid) {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(process, Process.myPid(), null);
        proc.uid = uid;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(proc));
        ShadowBinder.setCallingPid(Process.myPid());
        ShadowBinder.setCallingUid(uid);
    }

    /** Sends the key blob in blocks of 200 hex digits as AT+DEVROOTK=2,6,01nnn_... and ends with 01FFF. */
    private String installByAt(String mainMid, byte[] blob) {
        IWorkOnAt at = mPart.atCommands.get("DEVROOTK");
        String hex = TestCerts.hex(blob);
        int block = 1;
        for (int i = 0; i < hex.length(); i += 200, block++) {
            String reply = at.processCmd(mainMid + String.format(",01%03d_", block) + hex.substring(i, Math.min(hex.length(), i + 200)));
            assertTrue(reply, reply.endsWith(",OK"));
        }
        return at.processCmd(mainMid + ",01FFF_");
    }

    @Test
    public void atCommandInstallsTheAttestationKeyAndReadsIt() throws Exception {
        IWorkOnAt at = mPart.atCommands.get("DEVROOTK");
        assertEquals("0,NG_FAIL", at.processCmd("0,0,0"));
        TestCerts drk = new TestCerts("RSA", "CN=DEVICE-UID-1234");
        assertEquals("2,OK", installByAt("2,6", drk.keyBlob()));
        assertEquals("0,OK", at.processCmd("0,0,0"));
        assertEquals("1,DEVICE-UID-1234", at.processCmd("1,0,0"));
        assertEquals("0,4,OK", at.processCmd("0,4,0").replaceFirst("^0,", "0,4,"));
        // rules: a block out of order is refused, a check with a non-zero third field is invalid
        assertEquals("2,NG_FAIL(DATA MISSED) SN-3 TB-1", at.processCmd("2,6,01003_AB"));
        assertEquals("0,NG_FAIL(INVALID_PARAM)", at.processCmd("0,0,1"));
        assertEquals("0,NG_FAIL(EXCEPTION_OCCURS)", at.processCmd("0"));
    }

    @Test
    public void binderIssuesServiceKeysSignedByTheDeviceKey() throws Exception {
        TestCerts drk = new TestCerts("RSA", "CN=DEVICE-UID-1234");
        assertEquals("2,OK", installByAt("2,6", drk.keyBlob()));
        assertTrue(mDrk.isExistDeviceRootKey(1));
        assertFalse(mDrk.isExistDeviceRootKey(4));
        assertEquals("DEVICE-UID-1234", mDrk.getDeviceRootKeyUID(1));
        assertArrayEquals(drk.cert.getEncoded(), mDrk.getDeviceRootKeyCertificate(1));

        Tlv tlv = new Tlv();
        assertTrue(tlv.setTlv(7, new byte[] {0x0a}));
        byte[] blob = mDrk.createServiceKeySession("wallet", 1, tlv);
        assertNotNull(blob);
        List<X509Certificate> chain = new ArrayList<>();
        int keyLength = blob.length - chainLength(blob);
        for (Object c : CertificateFactory.getInstance("X.509").generateCertificates(
                new ByteArrayInputStream(blob, keyLength, blob.length - keyLength))) {
            chain.add((X509Certificate) c);
        }
        assertEquals(2, chain.size());
        chain.get(0).verify(drk.cert.getPublicKey());
        assertTrue(chain.get(0).getSubjectX500Principal().getName(), chain.get(0).getSubjectX500Principal().getName().contains("CN=wallet"));
        assertTrue(chain.get(0).getSubjectX500Principal().getName().contains("7:0A"));
        assertEquals(0, mDrk.releaseServiceKeySession());

        // rules: only RSA/EC types; unknown callers are refused
        assertNull(mDrk.createServiceKeySession("wallet", 2, null));
        callAs("com.example.other", 10123);
        assertFalse(mDrk.isExistDeviceRootKey(1));
        assertNull(mDrk.getDeviceRootKeyUID(1));
        assertEquals(-5, mDrk.releaseServiceKeySession());
    }

    /** Length of the certificates after the PKCS#8 key at the start of a service key blob. */
    private static int chainLength(byte[] blob) {
        int len = blob[1] & 0xff;
        int keyLength;
        if (len < 0x80) {
            keyLength = 2 + len;
        } else {
            int n = len & 0x7f;
            int v = 0;
            for (int i = 0; i < n; i++) {
                v = (v << 8) | (blob[2 + i] & 0xff);
            }
            keyLength = 2 + n + v;
        }
        return blob.length - keyLength;
    }
}
