/*
 * Boots the Gear VR service with the VR service package installed and the device provisioned,
 * unlocks the user, then feeds headset events through the internal interface. A listener
 * registered in boot records each state change as "state/deviceType" in mEvents, and the tests
 * compare that list with the service's dock and mount flags. The second test turns emergency_mode
 * on before boot and expects the events to be ignored.
 */
package com.android.server.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.server.LocalServices;
import com.samsung.android.vr.GearVrManagerInternal;
import com.samsung.android.vr.IGearVrStateCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class GearVrManagerServiceTest {
    /**
     * Filled by the listener, in the order in which the service reported the states.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Context mContext;

    private GearVrManagerInternal boot() {
        Start.boot(mContext, new Part001Ui());
        // The unlock broadcast is sent and the main looper idled before the listener is
        // registered, so the service handles the unlock first.
        mContext.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        ShadowLooper.idleMainLooper();
        GearVrManagerInternal vr = LocalServices.getService(GearVrManagerInternal.class);
        vr.registerVrStateListener(new IGearVrStateCallbacks.Stub() {
            @Override
            public void onGearVrStateChanged(int state, int deviceType) {
                mEvents.add(state + "/" + deviceType);
            }
        });
        return vr;
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Hosts001Ui.install(mContext, "com.samsung.android.hmt.vrsvc", 10190);
        // Set for every test, so that emergency_mode is the only difference in the second one.
        Settings.Global.putInt(mContext.getContentResolver(), "device_provisioned", 1);
    }

    /** Dock and mount events of the headset become the service's state and reach the listeners. */
    @Test
    public void dockAndMountEventsReachListeners() {
        GearVrManagerInternal vr = boot();
        vr.notifyDeviceEventChanged(1);
        // Events 1 and 16 leave the headset docked and mounted, with device type 1.
        vr.notifyDeviceEventChanged(16);
        ShadowLooper.idleMainLooper();
        assertTrue(vr.isDock() && vr.isMount());
        assertEquals(1, vr.getDeviceType());

        vr.notifyDeviceEventChanged(2);
        ShadowLooper.idleMainLooper();
        assertFalse(vr.isDock() || vr.isMount());
        // The listener saw four states although only three events were sent: the service reports a
        // 32 after the 16 and before the 2.
        assertEquals("[1/1, 16/1, 32/1, 2/1]", mEvents.toString());
    }

    /** In ultra power saving mode, or before setup, the headset counts as neither docked nor ready. */
    @Test
    public void notReadyInUltraPowerSaving() {
        // Set before boot so that the service reads it when it starts.
        Settings.System.putInt(mContext.getContentResolver(), "emergency_mode", 1);
        GearVrManagerInternal vr = boot();
        vr.notifyDeviceEventChanged(1);
        ShadowLooper.idleMainLooper();
        assertFalse(vr.isDock() || vr.isGearVrReady());
        // The listener is not called either, so the dock event is dropped and not merely reported
        // as not ready.
        assertTrue(mEvents.isEmpty());
    }
}
