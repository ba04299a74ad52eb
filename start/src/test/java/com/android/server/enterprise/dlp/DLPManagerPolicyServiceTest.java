package com.android.server.enterprise.dlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.ServiceManager;
import android.sec.enterprise.auditlog.AuditLog;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.dlp.DLPPackageInfo;
import com.samsung.android.knox.dlp.IDLPManagerPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import start.HostStops;
import start.Hosts001Ui;
import start.Part001Core;
import start.Part001Enterprise;
import start.Start;

/** DLP: an admin's configuration turns DLP on for a user, and the framework hooks answer from it. */
@RunWith(RobolectricTestRunner.class)
public class DLPManagerPolicyServiceTest {
    @Test
    public void activatedConfigurationDrivesTheHooks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.signatures = new Signature[] {new Signature("cafe")};
        shadowOf(context.getPackageManager()).installPackage(platform);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = platform.signatures;
        Start.boot(context, new Part001Enterprise(), new Part001Core());
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "com.samsung.android.knox.permission.KNOX_DLP_MGMT");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        IDLPManagerPolicy policy = IDLPManagerPolicy.Stub.asInterface(ServiceManager.getService("enterprise_dlp_service"));
        ContextInfo admin = new ContextInfo(10001);
        Bundle config = new Bundle();
        config.putBoolean("Activate", true);
        config.putString("Extensions", ".PDF, doc");
        config.putString("Domains", "https://www.Corp.com/docs");
        config.putBoolean("OPEN", true);

        // a device of its own: opening /dev/sdp_dlp fails while there is no /dev at all
        System.setProperty("program.root", context.getFilesDir() + "/root");
        File kernel = new File(System.getProperty("program.root") + "/dev/sdp_dlp");
        assertFalse("no DLP kernel", policy.setDLPConfig(admin, config));
        kernel.getParentFile().mkdirs();
        kernel.createNewFile();
        Bundle off = new Bundle();
        off.putBoolean("Activate", false);
        policy.setDLPConfig(admin, off); // the policy's store may hold an earlier test's activation
        Hosts001Ui.install(context, "com.android.providers.media", 10033);
        HostStops.top("com.android.providers.media", 10033, 5033); // the whitelisted viewer runs
        assertTrue(policy.setDLPConfig(admin, config));
        assertFalse("the media provider is force-stopped", HostStops.listed("com.android.providers.media", 10033));
        Bundle stored = policy.getDLPConfig(admin);
        assertTrue(stored.getBoolean("Activate"));
        assertEquals("corp.com", stored.getString("Domains"));
        assertTrue(DLPManagerPolicyService.isActivated(0));
        assertEquals(32, DLPManagerPolicyService.getAccessInfo(0, "com.android.providers.media"));

        Bundle consumer = new Bundle();
        consumer.putInt("Type", 1);
        assertTrue(policy.addPackagesToAllowDLPWhiteList(admin, Arrays.asList(
                new DLPPackageInfo(new AppIdentity("com.w", null), null), new DLPPackageInfo(new AppIdentity("com.c", null), consumer))));
        assertEquals(8, DLPManagerPolicyService.getAccessInfo(0, "com.w"));
        assertEquals(16, DLPManagerPolicyService.getAccessInfo(0, "com.c"));
        assertEquals(0, DLPManagerPolicyService.getAccessInfo(0, "com.other"));
        // a second admin whitelists a package that the first one already has
        EnterpriseDeviceManagerServiceTest.install(context, "com.b.mdm", 10003, "com.samsung.android.knox.permission.KNOX_DLP_MGMT");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.b.mdm", ".R"), true, 0);
        assertTrue(policy.addPackagesToAllowDLPWhiteList(new ContextInfo(10003), Arrays.asList(
                new DLPPackageInfo(new AppIdentity("com.w", null), null))));

        policy.addToAuditLog("/sdcard/a.pdf", "ok", 77, "com.android.providers.media", 21, 0);
        List<String> audit = AuditLog.entries();
        assertTrue(audit.get(audit.size() - 1).contains("/sdcard/a.pdf"));

        try {
            policy.setDLPConfig(new ContextInfo(10002), config);
            fail("not an admin");
        } catch (SecurityException expected) {
        }
    }
}
