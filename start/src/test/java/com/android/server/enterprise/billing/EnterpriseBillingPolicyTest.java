package com.android.server.enterprise.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.net.billing.EnterpriseApn;
import com.samsung.android.knox.net.billing.EnterpriseBillingProfile;
import com.samsung.android.knox.net.billing.IEnterpriseBillingPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import start.Part001Enterprise;
import start.Start;

/** Split billing: an admin's profile of enterprise APNs, bound to apps, as the engine and the apps see it. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseBillingPolicyTest {
    private static EnterpriseBillingProfile profile(String name, String mcc) {
        EnterpriseBillingProfile profile = new EnterpriseBillingProfile(name);
        profile.addApnToProfile(new EnterpriseApn("corp.apn", mcc, "260"));
        return profile;
    }

    /** A phone host (telephony), as the start's device is; split billing's singletons go, if an earlier test made them without telephony. */
    public static void phone(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ReflectionHelpers.setStaticField(EnterpriseBillingEngine.class, "engine", null);
        ReflectionHelpers.setStaticField(EnterpriseBillingPolicyInternal.class, "ebpInternal", null);
    }

    @Test
    public void profileBoundToAnAppIsTheAppsEnterpriseApn() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        phone(context);
        Start.boot(context, new Part001Enterprise());
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "com.samsung.android.knox.permission.KNOX_EBILLING");
        EnterpriseDeviceManagerServiceTest.install(context, "com.a", 10050);
        IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        IEnterpriseBillingPolicy policy = IEnterpriseBillingPolicy.Stub.asInterface(ServiceManager.getService("enterprise_billing_policy"));
        ContextInfo admin = new ContextInfo(10001);
        ShadowBinder.setCallingUid(10001);

        assertFalse("operator code of digits", policy.addProfile(admin, profile("bad", "31x")));
        assertTrue(policy.addProfile(admin, profile("corp", "310")));
        assertEquals(Arrays.asList("corp"), policy.getAvailableProfiles(admin));

        assertTrue(policy.enableProfileForApps(admin, "corp", Arrays.asList("com.a")));
        assertEquals(Arrays.asList("com.a"), policy.getApplicationsUsingProfile(admin, "corp"));
        assertEquals("corp", policy.getProfileForApplication(admin, "com.a").getProfileName());
        assertTrue(policy.activateProfile(admin, "corp", true));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent told = sent.get(sent.size() - 1);
        assertTrue(told.getAction(), told.getAction().startsWith("com.samsung.server.enterprise.billing."));
        assertEquals("ent1", told.getStringExtra("ent_type"));
        assertTrue(EnterpriseBillingEngine.getInstance(context).isEnterpriseAPN("corp.apn", "310", "260"));
        assertFalse(EnterpriseBillingEngine.getInstance(context).isEnterpriseAPN("corp.apn", "311", "260"));

        ShadowBinder.setCallingUid(10050);
        assertFalse("no no-MDM permission", policy.addProfileForCurrentContainer(profile("own", "310")));
        shadowOf(context).grantPermissions(Binder.getCallingPid(), 10050, "com.samsung.android.knox.permission.KNOX_EBILLING_NOMDM");
        assertTrue(policy.addProfileForCurrentContainer(profile("own", "310")));
        assertEquals(Arrays.asList("own"), policy.getAvailableProfilesForCaller());
        ShadowBinder.setCallingUid(10001);

        assertFalse("still bound to an app", policy.removeProfile(admin, "corp"));
        assertTrue(policy.disableProfileForApps(admin, Arrays.asList("com.a")));
        assertTrue(policy.removeProfile(admin, "corp"));
        assertEquals(null, policy.getAvailableProfiles(admin));
        try {
            policy.getAvailableProfiles(new ContextInfo(10002));
            fail("not an admin");
        } catch (SecurityException expected) {
        }
    }
}
