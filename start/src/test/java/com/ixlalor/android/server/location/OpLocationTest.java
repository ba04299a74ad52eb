/*
 * Exercises the location add-ons one at a time: GNSS properties filled per SIM, lab-only property
 * overrides read from system properties, provider extras that force MSA, and the call-state
 * listener. OpLabSettings keeps a static mInstance that init() builds once, so setUp clears it and
 * the lab test clears it again to force a fresh reading. Each loader writes into a Properties
 * object the caller supplies, which is why the tests start a new one before each load they check.
 */
package com.ixlalor.android.server.location;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

/** Jobs 35-38: GNSS configuration rewrite, GNSS provider extras, lab settings and the emergency-call assist. */
@RunWith(RobolectricTestRunner.class)
public class OpLocationTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(OpLabSettings.class, "mInstance", null);
    }

    @Test
    public void suplServerFollowsTheSim() {
        OpGnssConfiguration gnss = new OpGnssConfiguration();
        gnss.initInstance(mContext);
        Properties prop = new Properties();
        // With no SIM operator set, the global SUPL host, port and LPP profile are written.
        gnss.loadSpecialCarrierConfig(prop); // no SIM: global default
        assertEquals("supl.google.com", prop.getProperty("SUPL_HOST"));
        assertEquals("7275", prop.getProperty("SUPL_PORT"));
        assertEquals("3", prop.getProperty("LPP_PROFILE"));
        // Setting a SIM operator code on the shadow TelephonyManager makes the same call write a
        // different SUPL host and version.
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setSimOperator("46000"); // China Mobile
        prop = new Properties();
        gnss.loadSpecialCarrierConfig(prop);
        assertEquals("supl.qxwz.com", prop.getProperty("SUPL_HOST"));
        assertEquals("0x20002", prop.getProperty("SUPL_VER"));
        prop = new Properties();
        gnss.loadProxyAPPConfig(prop); // the device has the NFW OTA patch (feature 234): no default proxy app
        assertNull(prop.getProperty("NFW_PROXY_APPS"));
    }

    @Test
    public void labSettingsOverrideOnlyInLabMode() throws Exception {
        OpLabSettings.init();
        assertFalse(OpLabSettings.isDisableMOLR());
        Properties prop = new Properties();
        OpLabSettings.loadLabProperties(prop);
        assertTrue(prop.isEmpty()); // not a lab device
        SystemProperties.set("persist.sys.gps.lab", "true");
        SystemProperties.set("persist.sys.gps.lab_disable_molr", "true");
        SystemProperties.set("persist.sys.gps.lab_slp_url", "supl.lab.test");
        SystemProperties.set("persist.sys.gps.lab_lpp", "1");
        // init() does nothing once mInstance exists, so the new system properties are not seen
        // until the field is cleared below.
        OpLabSettings.init(); // made once: still the earlier reading
        assertFalse(OpLabSettings.isDisableMOLR());
        new OpLocationManagerService().initInstance(mContext); // the lab reading of a fresh boot ...
        set(OpLabSettings.class, "mInstance", null);
        // After the reset, init() reads the lab properties set above, and MOLR is reported
        // disabled.
        OpLabSettings.init();
        assertTrue(OpLabSettings.isDisableMOLR());
        OpGnssConfiguration gnss = new OpGnssConfiguration();
        gnss.initInstance(mContext);
        // loadLABConfig reuses the earlier, still empty Properties object and puts lab_slp_url
        // into SUPL_HOST and lab_lpp into LPP_PROFILE.
        gnss.loadLABConfig(prop);
        assertEquals("supl.lab.test", prop.getProperty("SUPL_HOST"));
        assertEquals("1", prop.getProperty("LPP_PROFILE"));
    }

    @Test
    public void providerForcesMsaOnRequest() {
        OpGnssLocationProvider provider = new OpGnssLocationProvider();
        provider.initInstance(mContext);
        Bundle extras = new Bundle();
        extras.putInt("mode", 2);
        // The set_position_mode command with mode 2 sets the force-MSA flag, and resetForceMSA
        // clears it again.
        provider.handleExtraGnssProviderCmd("set_position_mode", extras);
        assertTrue(provider.getForceMSA());
        provider.resetForceMSA();
        assertFalse(provider.getForceMSA());
        extras.putInt("mode", 1);
        // The command name other with mode 1 leaves the flag off.
        provider.handleExtraGnssProviderCmd("other", extras);
        assertFalse(provider.getForceMSA());
        assertFalse(provider.isDisableDeviceIdle());
    }

    @Test
    public void ordinaryCallsLeaveWifiAndLocationAlone() throws Exception {
        // (Robolectric's PhoneNumberUtils answers no number as an emergency number here, so the
        // emergency branch - Wi-Fi and location on for the call, restored after - is not reached.)
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.WIFI_ON, 0);
        WifiManager wifi = mContext.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        LocationManager location = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        OpLocationManagerService service = new OpLocationManagerService();
        service.initInstance(mContext);
        service.listenEmergencyCallStatus(); // feature 95 (E911): listens to call states
        TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
        // Going off-hook with a number that is not treated as an emergency number must leave Wi-Fi
        // and location off and MOLR enabled.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "12345");
        assertFalse(wifi.isWifiEnabled());
        assertFalse(location.isLocationEnabled());
        assertFalse(service.isDisableMOLR());
    }
}
