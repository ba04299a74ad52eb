/*
 * Boots the enterprise part, activates two admins that reach Bluetooth secure mode through two
 * differently named permissions, and checks that secure mode belongs to whichever admin enabled
 * it. The config and whitelist set by one admin are readable by the other, but only the owner may
 * change the whitelist or turn the mode off. Turning it off clears the whitelist. The adapter is
 * enabled beforehand so the test can see secure mode switch it off.
 */
package com.android.server.enterprise.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.os.ServiceManager;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.IEnterpriseDeviceManager;
import com.samsung.android.knox.bluetooth.BluetoothSecureModeConfig;
import com.samsung.android.knox.bluetooth.BluetoothSecureModeWhitelistConfig;
import com.samsung.android.knox.bluetooth.IBluetoothSecureModePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import start.Part001Enterprise;
import start.Start;

/** Bluetooth secure mode: one admin holds it, and only that admin may turn it off. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSecureModePolicyTest {
    @Test
    public void secureModeIsHeldByTheAdminThatEnabledIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise());
        IEnterpriseDeviceManager edms = IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"));
        // Admin a is granted the Knox permission and admin b the MDM permission, so both
        // permission names are tested for access.
        EnterpriseDeviceManagerServiceTest.install(context, "com.a.mdm", 10001, "com.samsung.android.knox.permission.KNOX_BLUETOOTH_SECUREMODE");
        EnterpriseDeviceManagerServiceTest.install(context, "com.b.mdm", 10002, "android.permission.sec.MDM_BLUETOOTH_SECUREMODE");
        edms.activateAdminForUser(new ComponentName("com.a.mdm", ".R"), true, 0);
        edms.activateAdminForUser(new ComponentName("com.b.mdm", ".R"), true, 0);
        IBluetoothSecureModePolicy policy = IBluetoothSecureModePolicy.Stub.asInterface(ServiceManager.getService("bluetooth_secure_mode_policy"));
        ContextInfo a = new ContextInfo(10001);
        ContextInfo b = new ContextInfo(10002);
        // The adapter is turned on first so the assertion after enabling secure mode shows the
        // mode itself switched the adapter off.
        BluetoothAdapter.getDefaultAdapter().enable();

        BluetoothSecureModeConfig config = new BluetoothSecureModeConfig();
        config.scanMode = true;
        config.hfpEnable = true;
        config.whitelistEnable = true;
        // The single whitelist entry is named "headset" and carries class 0x240404 and one service
        // UUID.
        List<BluetoothSecureModeWhitelistConfig> headset = Arrays.asList(
                new BluetoothSecureModeWhitelistConfig("headset", 0x240404, new String[] {"0000111e-0000-1000-8000-00805f9b34fb"}));
        assertTrue(policy.enableSecureMode(a, config, headset));
        // The enabled flag is stored in the row of admin uid 10001, the admin that enabled the
        // mode.
        assertTrue(new EdmStorageProvider(context).getBoolean(10001, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Admin b reads a's configuration: fields that a set come back true, and fields left at
        // their defaults come back false.
        BluetoothSecureModeConfig read = policy.getSecureModeConfiguration(b);
        assertTrue(read.scanMode && read.hfpEnable && read.whitelistEnable);
        assertFalse(read.pairingMode || read.a2dpEnable);
        assertEquals("headset", policy.getBluetoothDevicesFromWhiteList(b).get(0).name);

        // While a holds the mode, b can neither enable it again nor disable it, yet b still sees
        // it as enabled.
        assertFalse(policy.enableSecureMode(b, config, null));
        assertFalse(policy.disableSecureMode(b));
        assertTrue(policy.isSecureModeEnabled(b));
        // Adding a second entry is refused here even for the owner, while removing the existing
        // headset entry succeeds.
        assertFalse(policy.addBluetoothDevicesToWhiteList(a, Arrays.asList(new BluetoothSecureModeWhitelistConfig("x", 1, new String[0]))));
        assertTrue(policy.removeBluetoothDevicesFromWhiteList(a, headset));
        assertTrue(policy.disableSecureMode(a));
        // Disabling as the owner turns off both the mode and the whitelist, and empties the device
        // list.
        assertFalse(policy.isSecureModeEnabled(a));
        assertFalse(policy.isDeviceWhiteListEnabled(a));
        assertTrue(policy.getBluetoothDevicesFromWhiteList(a).isEmpty());
        // Uid 10003 is not an activated admin, so disabling throws instead of returning false.
        try {
            policy.disableSecureMode(new ContextInfo(10003));
            fail("not an admin");
        } catch (SecurityException expected) {
        }
    }
}
