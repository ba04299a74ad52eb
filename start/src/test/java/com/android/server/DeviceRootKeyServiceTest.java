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
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowProcess;

import start.HostLocalSockets;
import start.Part001Core;
import start.Start;

/** Device root key: the factory AT command installs the key, the binder issues service keys from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostLocalSockets.class, HostLocalSockets.Accepted.class})
public class DeviceRootKeyServiceTest {
    private Part001Core mPart;
    private IDeviceRootKeyService mDrk;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("program.root", context.getFilesDir() + "/root");
        mPart = new Part001Core();
        HostLocalSockets.BOUND.clear();
        Start.boot(context, mPart);
        mDrk = IDeviceRootKeyService.Stub.asInterface(ServiceManager.getService("DeviceRootKeyService"));
        callAs("system", 1000);
    }

    /** Leaves this boot's socket servers waiting in accept() (see HostLocalSockets). */
    @After
    public void tearDown() throws Exception {
        HostLocalSockets.settle("DeviceRootKeyService", "EngineeringModeServiceSocket");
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

    /** One request on the "DeviceRootKeyService" socket; the reply as {version, command, error, data...}. */
    private static int[] ask(SocketChannel socket, int version, int command, int value, boolean flag, byte[] text) throws Exception {
        ByteBuffer request = ByteBuffer.allocate(12 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        request.put((byte) version).putShort((short) command).putInt(value).put((byte) (flag ? 1 : 0)).putInt(text.length).put(text);
        socket.write(request.flip());
        DataInputStream in = new DataInputStream(Channels.newInputStream(socket));
        ByteBuffer head = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
        in.readFully(head.array());
        int[] reply = new int[3 + head.getInt(5)];
        reply[0] = head.get(0);
        reply[1] = head.getShort(1);
        reply[2] = head.getShort(3);
        for (int i = 3; i < reply.length; i++) {
            reply[i] = in.readUnsignedByte();
        }
        return reply;
    }

    private static byte[] data(int[] reply) {
        byte[] b = new byte[reply.length - 3];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) reply[i + 3];
        }
        return b;
    }

    @Test
    public void socketAnswersAllowedNativeProcesses() throws Exception {
        TestCerts drk = new TestCerts("RSA", "CN=DEVICE-UID-1234");
        assertEquals("2,OK", installByAt("2,6", drk.keyBlob()));
        ShadowProcess.setUid(1000); // the peer: system_server
        try (SocketChannel socket = HostLocalSockets.connect("DeviceRootKeyService")) {
            int[] uid = ask(socket, 1, 2, 1, false, new byte[0]);
            assertArrayEquals(new int[] {1, 2, 0}, java.util.Arrays.copyOf(uid, 3));
            assertEquals("DEVICE-UID-1234", new String(data(uid)));
            assertEquals(0, ask(socket, 1, 5, 0, false, new byte[0])[2]);
            assertEquals(0, ask(socket, 1, 6, 7, false, new byte[] {0x0a})[2]);
            int[] key = ask(socket, 1, 3, 1, true, "wallet".getBytes());
            assertEquals(0, key[2]);
            byte[] blob = data(key);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(blob, blob.length - chainLength(blob), chainLength(blob)));
            cert.verify(drk.cert.getPublicKey());
            assertTrue(cert.getSubjectX500Principal().getName().contains("CN=wallet"));
            assertTrue(cert.getSubjectX500Principal().getName().contains("7:0A"));

            // rules: version, known commands, existing key, the peer's permission bits (system_server may not send big data)
            assertArrayEquals(new int[] {2, 1, 2}, ask(socket, 2, 1, 1, false, new byte[0]));
            assertArrayEquals(new int[] {1, 13, 1}, ask(socket, 1, 13, 1, false, new byte[0]));
            assertArrayEquals(new int[] {1, 1, 4}, ask(socket, 1, 1, 4, false, new byte[0]));
            assertArrayEquals(new int[] {1, 8, 5}, ask(socket, 1, 8, 4, false, new byte[0]));
            assertArrayEquals(new int[] {1, 11, 6}, ask(socket, 1, 11, 0, false, "x".getBytes()));
        }
        ShadowProcess.setUid(10123); // a peer not on the native allow-list
        try (SocketChannel socket = HostLocalSockets.connect("DeviceRootKeyService")) {
            assertArrayEquals(new int[] {1, 1, 6}, ask(socket, 1, 1, 1, false, new byte[0]));
        }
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
