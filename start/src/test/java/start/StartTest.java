package start;

import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothAdapter;
import android.content.res.OemFrameworkResources;
import android.os.ServiceManager;

import com.android.server.dexguard.IDexGuardClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start's example and boot test: Robolectric plays the host, boots the start, prints what came
 * up and one call's result.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void boots() throws Exception {
        // the host: a phone (telephony) with the OEM framework
        com.android.server.enterprise.billing.EnterpriseBillingPolicyTest.phone(RuntimeEnvironment.getApplication());
        Start.boot(new OemFrameworkResources.Device(RuntimeEnvironment.getApplication()));
        System.out.println("came up:");
        for (String up : Start.UP) {
            System.out.println("  " + up);
            if (up.startsWith("binder ")) {
                assertNotNull(up, ServiceManager.getService(up.substring(7)));
            }
        }
        // the boot's broadcasts run on the main looper, and the treadmill core binds its two app services
        ShadowLooper.idleMainLooper();
        Object core = ServiceManager.getService("ivviCoreService");
        Object bluetooth = ReflectionHelpers.getField(core, "ivviBluetoothService");
        assertNotNull(bluetooth);
        assertNotNull(ReflectionHelpers.getField(core, "ivviCoreSnRegService"));
        // its Bluetooth service turns Bluetooth on to listen; off again, the host is left as the boot found it (the
        // cloud connector's Bluetooth settings, made once in this sandbox, keep this test's adapter)
        for (int i = 0; i < 500 && ReflectionHelpers.getField(bluetooth, "mmServerSocket") == null; i++) {
            Thread.sleep(20);
        }
        BluetoothAdapter.getDefaultAdapter().disable();
        IDexGuardClient.deviceConfig().update("device.code", "example").commit();
        System.out.println("dexguard device code: " + IDexGuardClient.getDeviceCode());
    }
}
