package com.android.server.enterprise.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.View;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.keystore.ITimaKeystore;
import com.samsung.android.knox.shareddevice.IEnterpriseSharedDevicePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import start.Part001Core;
import start.Part001Enterprise;
import start.Start;

/** Shared-device mode: only the platform-signed agent turns it on, and only with a licensed MDM (none here). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSharedDevicePolicyTest {
    private static final String AGENT = "com.sec.enterprise.knox.shareddevice";

    private static void install(Application context, String pkg, int uid, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {new Signature(signature)};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setNameForUid(uid, pkg);
    }

    @Test
    public void agentRunsUpToTheLicenceCheckAndItsScrimTimesOut() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        install(context, "android", 1000, "cafe");
        install(context, AGENT, 10070, "cafe");
        install(context, "com.other", 10071, "beef");
        Start.boot(context, new Part001Enterprise(), new Part001Core());
        IEnterpriseSharedDevicePolicy policy = IEnterpriseSharedDevicePolicy.Stub.asInterface(ServiceManager.getService("enterprise_shared_device_policy"));

        ShadowBinder.setCallingUid(10071);
        assertEquals("not the agent", -1, policy.setSharedDeviceState(new ContextInfo(10071), 0, true));
        assertEquals(0, policy.clearData(8));
        ShadowBinder.setCallingUid(10070);
        assertEquals("no licensed MDM", -2, policy.setSharedDeviceState(new ContextInfo(10070), 0, true));
        assertEquals(0, new EdmStorageProvider(context).getInt("SHAREDDEVICE", "enabled", null));
        assertFalse(policy.isSharedDeviceEnabled());
        assertFalse(policy.checkTIMAStatusSD(10070));
        ShadowBinder.setCallingUid(1000);
        assertTrue(ITimaKeystore.Stub.asInterface(ServiceManager.getService("knox_timakeystore_policy"))
                .enableTimaKeystore(new ContextInfo(1000), true));
        ShadowBinder.setCallingUid(10070);
        assertTrue("the TIMA keystore now serves the agent", policy.checkTIMAStatusSD(10070));
        Settings.System.putString(context.getContentResolver(), "current_sec_active_themepackage", "dark");
        assertEquals(8, policy.clearData(8));
        assertEquals(null, Settings.System.getString(context.getContentResolver(), "current_sec_active_themepackage"));

        policy.showScrim();
        shadowOf(Looper.getMainLooper()).idle();
        View scrim = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService("window"))).getViews().get(0);
        assertEquals(View.VISIBLE, scrim.getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        for (int i = 0; i < 500 && scrim.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the shared-device keyguard service is not running", View.GONE, scrim.getVisibility());
    }
}
