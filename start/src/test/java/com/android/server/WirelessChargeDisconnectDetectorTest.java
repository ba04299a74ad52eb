package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Job 86: a wireless-charger disconnect is deferred while the phone has not moved, and dropped if it comes back. */
@RunWith(RobolectricTestRunner.class)
public class WirelessChargeDisconnectDetectorTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private WirelessChargeDisconnectDetector mDetector;

    @Before
    public void setUp() throws Exception {
        freshRoot();
        shadowOf(mContext.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        mDetector = new WirelessChargeDisconnectDetector();
        mDetector.initInstance(mContext);
    }

    private void idle(long ms) throws Exception {
        shadowOf(((Handler) get(mDetector, "mHandler")).getLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void reconnectWithinTheWindowSwallowsBothBroadcasts() throws Exception {
        assertTrue(mDetector.shouldDeferWirelessDisconnection());
        assertTrue(mDetector.isFakingWirelessCharging());
        mDetector.copyPowerDisconnectedBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        mDetector.fakeBatteryChangedBroadcast(battery); // still charging wirelessly, as far as apps see
        assertEquals(BatteryManager.BATTERY_PLUGGED_WIRELESS, battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
        assertTrue(battery.getBooleanExtra("wireless_status", false));
        // the charger is back: the connect broadcast is dropped, the disconnect never sent
        assertTrue(mDetector.shouldAbortPowerConnectedBroadcast(BatteryManager.BATTERY_PLUGGED_WIRELESS));
        assertFalse(mDetector.isFakingWirelessCharging());
        idle(10000);
        assertTrue(shadowOf(mContext).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_POWER_DISCONNECTED.equals(i.getAction())));
    }

    @Test
    public void withoutReconnectTheDisconnectIsSentAfterTheWindow() throws Exception {
        assertTrue(mDetector.shouldDeferWirelessDisconnection());
        mDetector.copyPowerDisconnectedBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(7000); // the 6 s window ends without motion
        assertFalse(mDetector.isFakingWirelessCharging());
        assertTrue(shadowOf(mContext).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_POWER_DISCONNECTED.equals(i.getAction())));
        assertFalse(mDetector.shouldAbortPowerConnectedBroadcast(BatteryManager.BATTERY_PLUGGED_AC));
    }

    @Test
    public void noDeferralWithoutADockBaseline() throws Exception {
        mDetector.shouldAbortPowerConnectedBroadcast(BatteryManager.BATTERY_PLUGGED_WIRELESS); // docked: recording starts after 500 ms
        assertFalse(mDetector.shouldDeferWirelessDisconnection()); // lifted before that
        set(mDetector, "mGravitySensor", null); // a phone with no gravity sensor
        assertFalse(mDetector.shouldDeferWirelessDisconnection());
        assertFalse(mDetector.isFakingWirelessCharging());
    }
}
