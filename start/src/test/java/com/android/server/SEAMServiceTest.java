package com.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.seams.ISEAMS;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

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
import start.Part001Enterprise;
import start.Start;

/** SEAMS: containers an MDM agent creates and fills, the app permission monitor, whitelists and logs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class SEAMServiceTest {
    static final String SEAMS_PERM = "com.samsung.android.knox.permission.KNOX_SEAMS_MGMT";
    private Application mContext;
    private String mRoot;
    private ISEAMS mSeams;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mRoot = mContext.getFilesDir() + "/root";
        System.setProperty("program.root", mRoot);
        new File(mRoot + "/data/security").mkdirs();
        new File(mRoot + "/data/misc/audit").mkdirs();
        Start.boot(mContext, new Part001Enterprise(), new Part001Core());
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        mSeams = ISEAMS.Stub.asInterface(ServiceManager.getService("SEAMService"));
    }

    /** Installs a package signed with one certificate, granted the given permissions. */
    private String install(String packageName, int uid, String subject, String... permissions) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.uid = uid;
        Signature signature = new Signature(new TestCerts("EC", subject).cert.getEncoded());
        pi.signatures = new Signature[] {signature};
        pi.signingInfo = new SigningInfo();
        shadowOf(pi.signingInfo).setSignatures(new Signature[] {signature});
        pi.requestedPermissions = permissions;
        pi.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(pi.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(mContext.getPackageManager()).installPackage(pi);
        shadowOf(mContext.getPackageManager()).setPackagesForUid(uid, packageName);
        return signature.toCharsString();
    }

    private void callAs(int uid) {
        ShadowBinder.setCallingPid(uid + 100000);
        ShadowBinder.setCallingUid(uid);
    }

    @Test
    public void agentCreatesFillsAndRemovesAContainer() throws Exception {
        install("com.example.mdm", 10100, "CN=mdm", SEAMS_PERM);
        String appCert = install("com.example.mail", 10101, "CN=mail");
        callAs(10100);
        int id = mSeams.createSEContainer();
        assertEquals(201, id);
        assertArrayEquals(new int[] {201}, mSeams.getSEContainerIDs());
        assertEquals(0, mSeams.addAppToContainer("com.example.mail", new String[] {appCert}, id, 3));
        assertArrayEquals(new String[] {"com.example.mail"}, mSeams.getPackageNamesFromSEContainer(id, 3));
        assertArrayEquals(new int[] {id}, mSeams.getSEContainerIDsFromPackageName("com.example.mail", 3));
        String mac = new String(Files.readAllBytes(new File(mRoot + "/data/security/mycontainer/mac_permissions.xml").toPath()));
        assertTrue(mac, mac.contains("name=\"com.example.mail\"") && mac.contains("seinfo=\"untrusted:s0:c201\""));
        assertEquals(appCert, mSeams.getSignatureFromMac("com.example.mail"));

        // clipboard mode per container: 0 or 1 for the owner, anything else refused
        assertEquals(0, mSeams.getSEContainerClipboardMode(id));
        assertEquals(0, mSeams.setSEContainerClipboardMode(id, 1));
        assertEquals(1, mSeams.getSEContainerClipboardMode(id));
        assertEquals(-1, mSeams.setSEContainerClipboardMode(id, 2));

        // rules: an app already in a container, a wrong certificate, a container that is not empty
        assertEquals(-9, mSeams.addAppToContainer("com.example.mail", new String[] {appCert}, id, 3));
        assertEquals(-13, mSeams.addAppToContainer("com.example.mail", new String[] {"00"}, id, 3));
        assertEquals(-3, mSeams.addAppToContainer("com.example.mail", new String[] {appCert}, id, 5));
        assertEquals(-11, mSeams.removeSEContainer(id));
        install("com.example.other", 10102, "CN=other", SEAMS_PERM);
        callAs(10102);
        assertEquals(-2, mSeams.addAppToContainer("com.example.mail", new String[] {appCert}, id, 3));
        callAs(10101);
        assertEquals(-2, mSeams.createSEContainer());

        callAs(10100);
        assertEquals(0, mSeams.removeAppFromContainer("com.example.mail", new String[] {appCert}, id, 3));
        assertEquals(0, mSeams.getPackageNamesFromSEContainer(id, 3).length);
        assertEquals(0, mSeams.removeSEContainer(id));
        assertNull(mSeams.getSEContainerIDs());
    }

    @Test
    public void macFileHelpers() throws Exception {
        File mac = new File(mRoot + "/data/security/mycontainer/mac_permissions.xml");
        mac.getParentFile().mkdirs();
        assertEquals(-1, SEAMSContainer.addEntryToMac(mac, "aa", "com.example.c", "untrusted", "600", 3, false));
        assertEquals(0, SEAMSContainer.addEntryToMac(mac, "aa", "com.example.a", "untrusted:s0:c210", "210", 3, false));
        assertEquals(-9, SEAMSContainer.addEntryToMac(mac, "aa", "com.example.a", "untrusted", "250", 4, false));
        assertEquals(0, SEAMSContainer.addEntryToMac(mac, "aa", "com.example.b", "untrusted", "250", 4, false));
        assertEquals(0, SEAMSContainer.addEntryToMac(mac, "aa", "com.example.b", "untrusted", "210", 4, false));
        assertEquals(-9, SEAMSContainer.addEntryToMac(mac, "aa", "com.example.b", "untrusted", "210", 4, false));
        assertEquals(-1, SEAMSContainer.addEntryToMac(mac, "aa", "com.example.c", "untrusted", "600", 3, false));
        String xml = new String(Files.readAllBytes(mac.toPath()));
        assertTrue(xml, xml.contains("containerAllowSpace=\"210,250\"") && xml.contains("allowSpace=\"0,210\""));
        assertEquals("aa", SEAMSContainer.getSignatureEntryFromMac(mac, "com.example.b"));
        assertTrue(SEAMSContainer.removeEntryFromMac(mac, "aa", "com.example.b", "250", 4));
        assertTrue(new String(Files.readAllBytes(mac.toPath())).contains("containerAllowSpace=\"210\""));
        assertTrue(SEAMSContainer.removeEntryFromMac(mac, "aa", "com.example.a", "210", 3));
        assertFalse(SEAMSContainer.removeEntryFromMac(mac, "aa", "com.example.a", "210", 3));
        assertEquals(0, SEAMSContainer.checkSpaceRange("0,701-1023", 102, 700, 3));
        assertEquals(1, SEAMSContainer.checkSpaceRange("0,701-1023", 700, 800, 3));
        assertEquals(1, SEAMSContainer.checkSpaceRange("50-800", 102, 700, 3));
        assertEquals(-1, SEAMSContainer.checkSpaceRange("x", 1, 2, 3));
        assertEquals("abc", SEAMSContainer.getValidStr("  abc "));
        assertNull(SEAMSContainer.getValidStr("   "));
    }

    @Test
    public void appPermissionMonitorStatusPerUser() {
        ShadowBinder.setCallingUid(1000);
        ContextInfo admin = new ContextInfo(1000);
        assertEquals(0, mSeams.setAPMStatus(admin, 1));
        assertEquals(1, mSeams.getAPMStatus(admin, 0));
        assertFalse(mSeams.isAPMEnabled(0));
        assertTrue((mSeams.getAPMStatusAsUser(0) & 0x40000000) != 0);
        assertEquals(0, mSeams.setAPMStatus(admin, 2));
        assertTrue(mSeams.isAPMEnabled(0));
        mSeams.setAPMStatusAsUser(0, 0x04000000 | 5);
        assertEquals("5", SystemProperties.get("persist.app.permission.monitor"));
        assertTrue(mSeams.APMSwitchChanged(0, true));
    }

    @Test
    public void whitelistsAreSystemOnlyAndPerUser() throws Exception {
        String cert = install("com.example.games", 10103, "CN=games");
        callAs(10103);
        assertEquals(-2, mSeams.addAppToWhitelist(0, "com.example.games", new String[] {cert}, 0));
        callAs(1000);
        assertEquals(0, mSeams.addAppToWhitelist(0, "com.example.games", new String[] {cert}, 0));
        assertEquals(0, mSeams.addAppToWhitelist(10, "com.example.games", new String[] {cert}, 0));
        assertEquals(0, mSeams.isWhitelistApp(10, "com.example.games", 0));
        assertArrayEquals(new String[] {"com.example.games"}, mSeams.getPackagesFromWhitelist(0, 0));
        assertEquals(-13, mSeams.addAppToWhitelist(0, "com.example.games", new String[] {"00"}, 0));
        assertEquals(-14, mSeams.addAppToWhitelist(0, "com.example.games", null, 0));
        assertEquals(0, mSeams.removeAppFromWhitelist(0, "com.example.games", 0));
        assertEquals(-1, mSeams.isWhitelistApp(0, "com.example.games", 0));
        assertEquals(0, mSeams.addAppToWhitelist(0, "com.example.absent", new String[] {cert}, 0));
        assertEquals(0, mSeams.removeAppFromWhitelist(0, "com.example.absent", 0));
        assertEquals(0, mSeams.isWhitelistApp(10, "com.example.games", 0));
        assertEquals(0, mSeams.clearWhitelist(10, 0));
        assertNull(mSeams.getPackagesFromWhitelist(10, 0));
        // APM whitelist (type 1): the entry runs as "apm" for the listed users
        assertEquals(0, mSeams.addAppToWhitelist(0, "com.example.games", new String[] {cert}, 1));
        assertEquals(1, mSeams.isAPMWhiteListAPP("com.example.games"));
        ContextInfo admin = new ContextInfo(1000);
        assertEquals(Collections.singletonList("com.example.games"), names(mSeams.getAPMWhiteList(admin)));
    }

    @Test
    public void appPermissionMonitorWhitelistTakesUntrustedApps() throws Exception {
        String cert = install("com.example.chat", 10104, "CN=chat");
        callAs(1000);
        ContextInfo admin = new ContextInfo(1000);
        assertEquals(0, mSeams.isAPMWhiteListAPP("com.example.chat"));
        assertEquals(0, mSeams.addAppToAPMWhiteList(admin, Collections.singletonList(new AppIdentity("com.example.chat", cert))));
        assertEquals(1, mSeams.isAPMWhiteListAPP("com.example.chat"));
        assertEquals(Collections.singletonList("com.example.chat"), names(mSeams.getAPMWhiteList(admin)));
        assertEquals(-1, mSeams.addAppToAPMWhiteList(admin, Collections.emptyList()));
        assertEquals(0, mSeams.removeAppFromAPMWhiteList(admin, Collections.singletonList(new AppIdentity("com.example.chat", cert))));
        assertEquals(0, mSeams.isAPMWhiteListAPP("com.example.chat"));
    }

    @Test
    public void logsSelinuxInfoAndSignatures() throws Exception {
        install("com.example.mdm", 10100, "CN=mdm", SEAMS_PERM);
        callAs(10100);
        ContextInfo admin = new ContextInfo(1000);
        Files.write(new File(mRoot + "/data/misc/audit/ams.log").toPath(),
                "x Allowed pkg=a\nnoise\ny Denied pkg=b\n".getBytes());
        String ams = mSeams.getAMSLog(admin);
        assertTrue(ams, ams.contains("Allowed pkg=a") && !ams.contains("noise"));
        assertTrue(mSeams.getSEAMSLog(admin).contains("SEAMService"));
        assertEquals(0, mSeams.setAMSLogLevel(admin, 2));
        assertEquals("2", SystemProperties.get("persist.security.ams.verbose"));
        assertEquals(-1, mSeams.setAMSLogLevel(admin, 5));
        assertEquals(0, mSeams.setSEAndroidLogDumpStateInclude(admin, true));
        assertEquals("1", SystemProperties.get("persist.security.mdm.SElogs"));
        assertEquals(1, mSeams.isSEAndroidLogDumpStateInclude(admin));

        String cert = install("com.example.notes", 10105, "CN=notes");
        assertEquals("untrusted_app", mSeams.getDomain(admin, "com.example.notes", 10105));
        assertEquals("app_data_file", mSeams.getDataType(admin, "com.example.notes", 10105));
        assertEquals(cert, mSeams.getSignatureFromPackage("com.example.notes"));
        byte[] der = new TestCerts("EC", "CN=pem").cert.getEncoded();
        String pem = "-----BEGIN CERTIFICATE-----\n" + android.util.Base64.encodeToString(der, android.util.Base64.DEFAULT)
                + "-----END CERTIFICATE-----\n";
        assertEquals(TestCerts.hex(der).toLowerCase(), mSeams.getSignatureFromCertificate(pem.getBytes()));
        // rules: the retired APIs answer -1, an unknown caller gets nothing
        assertEquals(-1, mSeams.activateDomain(true));
        callAs(10105);
        assertNull(mSeams.getSignatureFromCertificate(pem.getBytes()));
    }

    @Test
    public void authorizationGateAsksServiceKeeperOnceBooted() throws Exception {
        install("com.example.tool", 10106, "CN=tool");
        assertEquals(0, mSeams.isAuthorized(android.os.Process.myPid(), 10106, "TimaService", "attestation"));
        assertEquals(0, mSeams.isAuthorized(4444, 10106, "SomeModule", "call"));
        assertEquals(ServiceKeeper.NOT_AUTHORIZED, mSeams.isAuthorized(4444, 10106, "TimaService", "attestation"));
        assertEquals(-1, mSeams.isSEPolicyAutoUpdateEnabled(new ContextInfo(1000)));
    }

    @Test
    public void newBuildMigratesOldMacAttributes() throws Exception {
        File mac = new File(mRoot + "/data/security/whitelist/mac_permissions.xml");
        mac.getParentFile().mkdirs();
        Files.write(mac.toPath(), ("<policy><signer signature=\"aa\"><seinfo value=\"untrusted\" category=\"1023\" "
                + "allowcategory=\"0\"/><service name=\"p\" seinfo=\"apm\" containerallowcategory=\"210\"/></signer></policy>").getBytes());
        SystemProperties.set("ro.build.date", "2024-06-01");
        SystemProperties.set("persist.sys.drs.date", "2023-01-01");
        SystemProperties.set("ro.crypto.state", "unencrypted");
        Start.boot(mContext, new Part001Enterprise(), new Part001Core());
        String xml = new String(Files.readAllBytes(mac.toPath()));
        assertTrue(xml, xml.contains("space=\"1023\"") && xml.contains("allowSpace=\"0\"")
                && xml.contains("containerAllowSpace=\"210\"") && !xml.contains("category"));
        assertEquals("2024-06-01", SystemProperties.get("persist.sys.drs.date"));
    }

    private static java.util.List<String> names(java.util.List<AppIdentity> ids) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (AppIdentity id : ids) {
            out.add(id.getPackageName());
        }
        return out;
    }
}
