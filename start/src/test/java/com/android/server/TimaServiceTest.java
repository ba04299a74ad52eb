package com.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.service.tima.IPKMService;
import android.service.tima.ITimaISLCallback;
import android.service.tima.ITimaService;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import start.HostPackageManager;
import start.Part001Core;
import start.Start;

/** TIMA: the keystore, remote attestation, KAP license state, violation events and kernel measurement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class TimaServiceTest {
    private Application mContext;
    private String mRoot;
    private ITimaService mTima;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mRoot = mContext.getFilesDir() + "/root";
        System.setProperty("program.root", mRoot);
        new File(mRoot + "/data/misc").mkdirs();
        SystemProperties.set("ro.config.tima", "1");
        SystemProperties.set("ro.config.kap", "true");
        Start.boot(mContext, new Part001Core());
        // SEAMService loads the Service Keeper table on the main looper from its own thread
        for (int i = 0; i < 100 && !ServiceKeeper.isTableActive(); i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        mTima = ITimaService.Stub.asInterface(ServiceManager.getService("tima"));
        ShadowBinder.setCallingUid(1000);
    }

    private void bootCompleted() {
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keystoreSealsValuesUnderTheirPassword() throws Exception {
        TimaService tima = (TimaService) ServiceManager.getService("tima");
        assertEquals("3.0", mTima.getTimaVersion());
        assertEquals(0, mTima.KeyStore3_init());
        assertEquals(0, tima.KeyStore3_put("wifi_key", new byte[] {7, 8, 9}, 0, "pw".toCharArray()));
        assertArrayEquals(new byte[] {7, 8, 9}, tima.KeyStore3_get("wifi_key", "pw".toCharArray()));
        assertNull(tima.KeyStore3_get("wifi_key", "other".toCharArray()));
        assertTrue(tima.KeyStore3_exist("wifi_key", 0));
        assertFalse(tima.FipsKeyStore3_exist("wifi_key", 0));
        assertEquals(Arrays.asList("wifi_key"), Arrays.asList(tima.KeyStore3_saw("wifi", 0)));
        assertTrue(tima.KeyStore3_getmtime("wifi_key") > 0);
        assertTrue(tima.KeyStore3_del("wifi_key", 0));
        assertFalse(tima.KeyStore3_exist("wifi_key", 0));
        char[] sealed = mTima.encryptPassword("pw");
        assertEquals(64, sealed.length);
        assertArrayEquals(sealed, mTima.encryptPassword("pw"));
        assertFalse(Arrays.equals(sealed, mTima.encryptPassword("pw2")));
        // rules: null arguments are refused before the keystore
        assertEquals(-1, tima.KeyStore3_put(null, new byte[1], 0, "pw".toCharArray()));
        assertNull(tima.KeyStore3_get("wifi_key", null));
    }

    @Test
    public void attestationSignsChallengeAndCallerBlob() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.bank";
        pi.versionCode = 42;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.uid = 10050;
        pi.applicationInfo.seInfo = "platform";
        shadowOf(mContext.getPackageManager()).installPackage(pi);
        shadowOf(mContext.getPackageManager()).setPackagesForUid(10050, pi.packageName);
        ShadowBinder.setCallingPid(4321);
        ShadowBinder.setCallingUid(10050);
        byte[] challenge = "nonce-123".getBytes();
        byte[] blob = mTima.attestation(challenge, 10050);
        assertNotNull(blob);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        List<byte[]> parts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            byte[] part = new byte[in.readUnsignedShort()];
            in.readFully(part);
            parts.add(part);
        }
        assertArrayEquals(challenge, parts.get(0));
        assertTrue(new String(parts.get(1), "ISO-8859-1").contains("com.example.bank"));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                Files.readAllBytes(new File(mRoot + "/efs/tima/attestation_key.pub").toPath()))));
        s.update(blob, 0, blob.length - 2 - parts.get(5).length);
        assertTrue(s.verify(parts.get(5)));
        // rules: an app that is neither platform signed nor permitted gets nothing
        pi.applicationInfo.seInfo = "untrusted_app";
        shadowOf(mContext.getPackageManager()).installPackage(pi);
        try {
            mTima.attestation(challenge, 10050);
            assertTrue("no permission, no blob", false);
        } catch (SecurityException expected) {
            // enforceCallingOrSelfPermission(KNOX_REMOTE_ATTESTATION)
        }
    }

    @Test
    public void licenseActivationEnforcesKapAndDeactivationClearsTheDriverBit() throws Exception {
        TimaService tima = (TimaService) ServiceManager.getService("tima");
        assertFalse(tima.isKapEnforced());
        tima.handleLicenseStatus(TimaService.KAP_ID_FIRST_LICENSE_ACTIVATION, true);
        assertTrue(tima.isKapEnforced());
        assertEquals("true", SystemProperties.get("security.knox_kap_mode"));
        tima.handleLicenseStatus(TimaService.KAP_ID_LAST_LICENSE_DEACTIVATION, false);
        assertFalse(tima.isKapEnforced());
        assertEquals("00", new String(Files.readAllBytes(new File(mRoot + "/dev/knox_kap").toPath())));
    }

    @Test
    public void violationEventsAreListedLoggedAndBroadcastAfterBoot() throws Exception {
        List<String> violations = new ArrayList<>();
        mTima.setISLCallback(new ITimaISLCallback.Stub() {
            @Override
            public void onTimaViolation(String message) {
                violations.add(message);
            }
        });
        bootCompleted();
        mTima.displayEvent("TIMA_STATUS=2;MSG=lkm_modified;");
        assertTrue(TimaService.iBootCompleted);
        mTima.displayEvent("TIMA_STATUS=2;MSG=kern_modified;");
        assertEquals(2, violations.size());
        String last = mTima.getEventList(0).get(mTima.getEventList(0).size() - 1);
        assertTrue(last, last.endsWith("TIMA_STATUS=2;MSG=kern_modified;"));
        Intent sent = null;
        for (Intent i : new ArrayList<>(shadowOf(mContext).getBroadcastIntents())) { // the boot's threads may send meanwhile
            if ("samsung.intent.action.knox.TIMA_NOTIFICATION".equals(i.getAction()) && i.hasExtra("TIMA_LOG_FILE")) {
                sent = i;
            }
        }
        assertNotNull(sent);
        assertEquals(3, sent.getIntExtra("TIMA_STATUS=", 0));
        File log = new File(sent.getStringExtra("TIMA_LOG_FILE"));
        assertTrue(log.getParentFile().getPath().endsWith("/data/misc/tima"));
        // the agent's file holds the event list, the newest last
        assertEquals(mTima.getEventList(0), Files.readAllLines(log.toPath()));
        assertEquals("1", SystemProperties.get("persist.security.tlc.esecomm"));
    }

    @Test
    public void kernelMeasurementReportsAModifiedModule() throws Exception {
        bootCompleted();
        IPKMService pkm = IPKMService.Stub.asInterface(ServiceManager.getService("PKMService"));
        assertEquals("TIMA_STATUS=0;", pkm.checkEvent());
        File state = new File(mRoot + "/sys/kernel/tima/pkm_state");
        state.getParentFile().mkdirs();
        Files.write(state.toPath(), "TIMA_STATUS=2;MSG=lkm_modified;".getBytes());
        int before = shadowOf(mContext).getBroadcastIntents().size();
        assertEquals("TIMA_STATUS=2;MSG=lkm_modified;", pkm.checkEvent());
        assertTrue(pkm.getEventList(10).get(pkm.getEventList(10).size() - 1).endsWith("lkm_modified;"));
        Intent sent = shadowOf(mContext).getBroadcastIntents().get(before);
        assertEquals(1, sent.getIntExtra("TIMA_STATUS=", 0));
        assertTrue(new File(sent.getStringExtra("TIMA_LOG_FILE")).getName().startsWith("tima.log."));
        assertEquals(pkm.getEventList(10), Files.readAllLines(new File(sent.getStringExtra("TIMA_LOG_FILE")).toPath()));
        state.delete();
    }
}
