package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.hardware.health.HealthInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host003Rest;
import start.Start;

/** Job 76: fast-charge status from the charger nodes, the battery intent's extras and the reverse-charge guard. */
@RunWith(RobolectricTestRunner.class)
public class OpFastChargeTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        Host003Rest.install(mContext);
        Start.boot(mContext, new Start.Part[0]); // the host's battery service asks only after boot
    }

    @Test
    public void fastChargeFollowsTheChargerNodes() throws Exception {
        deviceFile("/sys/class/power_supply/battery/fastchg_status", "1\n");
        deviceFile("/proc/enhance_dash", "3\n");
        OpFastCharge charge = new OpFastCharge();
        charge.init(mContext, new Handler(Looper.getMainLooper()));
        HealthInfo info = new HealthInfo();
        info.chargerUsbOnline = true;
        info.batteryLevel = 50;
        info.batteryStatus = BatteryManager.BATTERY_STATUS_CHARGING;
        charge.update(info);
        assertTrue(charge.getFastChargeStatus());
        assertTrue(charge.updateLastFastChargeStatus()); // changed
        assertFalse(charge.updateLastFastChargeStatus()); // told once
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100);
        charge.addIntentExtra(battery);
        assertEquals(3, battery.getIntExtra("fastcharge_status", -1));
        deviceFile("/sys/class/power_supply/battery/fastchg_status", "0\n");
        charge.update(info);
        assertFalse(charge.getFastChargeStatus());
    }

    @Test
    public void reverseWirelessChargingStopsOnLowBattery() throws Exception {
        deviceFile("/proc/wireless/enable_tx", "enable");
        OpFastCharge charge = new OpFastCharge();
        charge.init(mContext, new Handler(Looper.getMainLooper()));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
        charge.addIntentExtra(battery); // feature 237
        assertEquals("0", readDevice("/proc/wireless/enable_tx").trim());
        assertEquals("low_power", Settings.System.getString(mContext.getContentResolver(),
                "reverse_wireless_disable_reason"));
    }
}
