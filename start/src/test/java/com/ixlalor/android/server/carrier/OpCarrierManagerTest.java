/*
 * Checks OpCarrierManager under Robolectric: app-state broadcasts posted through a main-looper
 * handler, the shutdown animation switched off by a flag file under program.root, and the sprint
 * first-boot and stored-carrier values in global settings. Each test starts from a fresh
 * program.root, so the blank flag file of one test is absent in the next.
 */
package com.ixlalor.android.server.carrier;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.ArrayMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 20-22: carrier permission set-up, carrier app states, app-state broadcasts and the shutdown animation. */
@RunWith(RobolectricTestRunner.class)
public class OpCarrierManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    @Test
    public void appStatesAreBroadcastFromTheHandler() {
        OpCarrierManager carrier = new OpCarrierManager();
        Handler handler = new Handler(Looper.getMainLooper());
        carrier.sendApplicationStart(handler, mContext, "com.a");
        carrier.sendApplicationFocusGain(handler, mContext, "com.a");
        // A force stop by system gives stop_reason 1; any other caller, here com.b, gives 0.
        carrier.sendApplicationStopByForceStop(handler, "system", mContext, "com.a");
        carrier.sendApplicationStopByForceStop(handler, "com.b", mContext, "com.a");
        assertTrue(shadowOf(mContext).getBroadcastIntents().isEmpty()); // posted, not yet run
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        // Four posts give four broadcasts, in the order they were posted.
        assertEquals(4, sent.size());
        assertEquals("start", sent.get(0).getStringExtra("state"));
        assertEquals("focus_gain", sent.get(1).getStringExtra("state"));
        assertEquals(1, sent.get(2).getIntExtra("stop_reason", -1)); // stopped by the system
        assertEquals(0, sent.get(3).getIntExtra("stop_reason", -1));
        assertEquals("com.a", sent.get(3).getStringExtra("package"));
    }

    @Test
    public void carrierShutdownAnimationUnlessBlankFlag() throws Exception {
        OpCarrierManager carrier = new OpCarrierManager();
        assertTrue(carrier.showCarrierShutdownAnimation()); // features 128 + 62, no blank flag
        // Showing the animation starts the bootanim service through ctl.start and sets
        // service.bootanim.exit to 0.
        assertEquals("bootanim", SystemProperties.get("ctl.start"));
        assertEquals("0", SystemProperties.get("service.bootanim.exit"));
        // An empty file is enough: its presence, not its content, turns the animation off.
        deviceFile("/product/media/shutdownanimation_flag_blank.zip", "");
        assertFalse(carrier.showCarrierShutdownAnimation());
    }

    @Test
    public void carrierSwitchEnablesSprintAppsOnceAndStoresTheCarrier() {
        OpCarrierManager carrier = new OpCarrierManager();
        carrier.initDefaultPermissionGrantPolicy(mContext);
        // The carrier is set only after the policy is initialised; setUnifyAppsState then records
        // the sprint first boot as 1.
        SystemProperties.set("ro.boot.opcarrier", "sprint");
        carrier.setUnifyAppsState(mContext, null, null, new ArrayMap<>(), new ArrayMap<>(), false);
        assertEquals(1, Settings.Global.getInt(mContext.getContentResolver(), "carrier_sprint_first_boot", 0));
        // Stores the current ro.boot.opcarrier value in carrier_pre_load.
        carrier.writePreCarrier(mContext);
        assertEquals("sprint", Settings.Global.getString(mContext.getContentResolver(), "carrier_pre_load"));
        carrier.grantCarrierPackageDefPermissions(0); // this product names no carrier packages: nothing to grant
    }
}
