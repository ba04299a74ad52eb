package com.android.server.enterprise.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.ServiceManager;
import android.telephony.SubscriptionManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.net.dualsim.IDualSimPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import start.Part001Enterprise;
import start.Start;

/** Preferred SIM slot: one with a SIM, and the first admin to set it owns it. */
@RunWith(RobolectricTestRunner.class)
public class DualSimPolicyServiceTest {
    @Test
    public void firstAdminOwnsThePreferredSlot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        IEnterpriseDeviceManager edms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "com.samsung.android.knox.permission.KNOX_DUAL_SIM");
        EnterpriseDeviceManagerServiceTest.install(context, "com.b.mdm", 10002, "android.permission.sec.MDM_DUAL_SIM");
        EnterpriseDeviceManagerServiceTest.install(context, "com.c.app", 10003);
        edms.activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        edms.activateAdminForUser(new ComponentName("com.b.mdm", ".R"), true, 0);
        IDualSimPolicy policy = IDualSimPolicy.Stub.asInterface(ServiceManager.getService("dualsim_policy"));
        ContextInfo a = new ContextInfo(10001);
        ContextInfo b = new ContextInfo(10002);

        assertEquals(-1, policy.getPreferredSimSlot(a));
        assertFalse("no SIM in the slot", policy.setPreferredSimSlot(a, 1));
        assertEquals(-1, policy.getPreferredSimSlot(a));
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        assertTrue(policy.setPreferredSimSlot(a, 1));
        assertEquals(1, policy.getPreferredSimSlot(b));
        assertFalse(policy.setPreferredSimSlot(b, 0));
        assertFalse(policy.clearPreferredSimSlot(b));
        assertTrue(policy.clearPreferredSimSlot(a));
        assertEquals(-1, policy.getPreferredSimSlot(a));
        assertTrue(policy.setPreferredSimSlot(b, 0));
        assertEquals(0, policy.getPreferredSimSlot(a));
        try {
            policy.setPreferredSimSlot(new ContextInfo(10003), 1);
            fail("not an admin");
        } catch (SecurityException expected) {
        }
    }
}
