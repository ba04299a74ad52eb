/*
 * Checks the charging guarder's switch and its charging node against a fresh file root. setUp
 * writes 0 to the charge-disable node and clears the singleton's mInstance by reflection. As a
 * result, getInstance in each test builds a new guarder that reads the settings as the test left
 * them. Settings are read back with 9 as the fallback, so a 9 would mean nothing was ever written.
 */
package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 64: the charging guarder's switch (the user's choice kept, else the device default) and the charging node. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusChargingGuarderTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        // Without clearing the singleton below, a guarder made in an earlier test would be
        // returned and its start-up work skipped.
        deviceFile("/sys/class/power_supply/battery/op_disable_charge", "0");
        set(OnePlusChargingGuarder.class, "mInstance", null);
    }

    @Test
    public void switchAndChargingNode() throws Exception {
        Settings.System.putInt(mContext.getContentResolver(), "charging_guarder_enabled", 1); // the user turned it on
        // Creation keeps the 1 already stored and sets charging_optimized_status to 0.
        OnePlusChargingGuarder guarder = OnePlusChargingGuarder.getInstance(mContext);
        assertEquals(1, Settings.System.getInt(mContext.getContentResolver(), "charging_guarder_enabled", 9));
        assertEquals(0, Settings.System.getInt(mContext.getContentResolver(), "charging_optimized_status", 9));
        // Disabling writes 1 to the node and sets the status to 1; enabling below writes 0 back to
        // the node.
        guarder.disableCharging(); // suspended before the alarm
        assertTrue(guarder.isDisableChargingMode());
        assertEquals("1", readDevice("/sys/class/power_supply/battery/op_disable_charge"));
        assertEquals(1, Settings.System.getInt(mContext.getContentResolver(), "charging_optimized_status", 9));
        guarder.enableCharging();
        assertFalse(guarder.isDisableChargingMode());
        assertEquals("0", readDevice("/sys/class/power_supply/battery/op_disable_charge"));
    }

    @Test
    public void unsetSwitchTakesTheDeviceDefault() throws Exception {
        // Nothing is stored beforehand, so creation writes the switch itself; either -1 or 2
        // passes.
        OnePlusChargingGuarder.getInstance(mContext);
        int value = Settings.System.getInt(mContext.getContentResolver(), "charging_guarder_enabled", 9);
        assertTrue(value == -1 || value == 2); // decided by the device, not the user
    }
}
