package com.android.server.enterprise.dlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.billing.EnterpriseBillingPolicyTest;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.dlp.DLPConfig;
import com.samsung.android.knox.dlp.IDLPManagerPolicy;
import com.samsung.android.knox.dlp.IFrameworkConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;

import start.HostPackageManager;
import start.Part001Core;
import start.Part001Enterprise;
import start.Start;

/** DLP receivers: a container's agent is fed its configuration; a boot sends the stored one again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class EnterpriseDLPpolicyRecieverTest {
    private volatile String mAsked;

    @Test
    public void agentIsFedAndBootResendsTheCommands() throws Exception {
        ShadowProcess.setUid(Process.SYSTEM_UID);
        Application context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.signatures = new Signature[] {new Signature("cafe")};
        pm.installPackage(platform);
        pm.getInternalMutablePackageInfo(context.getPackageName()).signatures = platform.signatures;
        // registered once a process (a static); each test boots anew
        Field boot = DLPManagerPolicyService.class.getDeclaredField("mBootReceiver");
        boot.setAccessible(true);
        boot.set(null, null);
        EnterpriseBillingPolicyTest.phone(context);
        Start.boot(context, new Part001Enterprise(), new Part001Core());

        // the DLP service app; an agent comes into container 150, where no MDM runs DLP
        ComponentName dlp = new ComponentName("com.samsung.android.dlp.service", "a.Connector");
        Intent bind = new Intent("com.samsung.android.knox.intent.action.DLP_SERVICE_BIND_INTERNAL");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.name = dlp.getClassName();
        resolved.serviceInfo.applicationInfo = new ApplicationInfo();
        resolved.serviceInfo.applicationInfo.packageName = dlp.getPackageName();
        pm.addResolveInfoForIntent(bind, resolved);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(dlp), dlp,
                new IFrameworkConnector.Stub() {
                    public void configureDLPFileHandling(boolean enable, int option) {}
                    public boolean deletePackageData(String packageName) { return false; }
                    public DLPConfig getDLPConfig(String packageName) { mAsked = packageName; return null; }
                    public boolean removeDLPFiles(boolean removeAll) { return false; }
                });
        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.x.agent";
        agent.applicationInfo = new ApplicationInfo();
        agent.applicationInfo.packageName = agent.packageName;
        agent.applicationInfo.metaData = new Bundle();
        agent.applicationInfo.metaData.putString("component_type", "dlp_agent");
        pm.installPackage(agent);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x.agent"))
                .putExtra(Intent.EXTRA_USER_HANDLE, 150));
        for (int i = 0; i < 200 && mAsked == null; i++) {
            Thread.sleep(50); // the feeder binds in a background task
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.x.agent", mAsked);

        // an admin's configuration for user 0: a boot sends its commands again
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "com.samsung.android.knox.permission.KNOX_DLP_MGMT");
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        System.setProperty("program.root", context.getFilesDir() + "/root");
        File kernel = new File(System.getProperty("program.root") + "/dev/sdp_dlp");
        kernel.getParentFile().mkdirs();
        kernel.createNewFile();
        Bundle config = new Bundle();
        config.putBoolean("Activate", true);
        config.putString("Extensions", "pdf,doc");
        config.putBoolean("OPEN", true);
        IDLPManagerPolicy policy = IDLPManagerPolicy.Stub.asInterface(ServiceManager.getService("enterprise_dlp_service"));
        assertTrue(policy.setDLPConfig(new ContextInfo(10001), config));
        File commands = new File(System.getProperty("program.root") + "/data/knox/dlp_commands");
        HashSet<String> sent = new HashSet<>(Files.readAllLines(commands.toPath()));
        assertTrue(sent.contains("6 0 2"));
        commands.delete();
        context.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, new HashSet<>(Files.readAllLines(commands.toPath())));
    }
}
