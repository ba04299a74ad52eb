/*
 * Tests the param-partition reader and the binders that publish it, as well as the secrecy and
 * engineer services. Device files are written under a root prepared before each test. Param values
 * are set and read through the static reader, then read again through the binder published by
 * ParamService. The engineer shell answers from device files and a blacklist property, and refused
 * commands print nothing.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.android.server.engineer.OneplusEngineerService;
import com.android.server.secrecy.SecrecyService;
import com.android.server.secrecy.policy.util.ParamReader;
import com.ixlalor.os.IParamService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.shell;

/** Jobs 89 (factory shell "engineer") and 107 (param partition), with the param and secrecy binders. */
@RunWith(RobolectricTestRunner.class)
public class ServicesRestTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test; these assertions expect param values to start unset, for example
        // isFlashedInternal is false until a param file is written.
        freshRoot();
    }

    @Test
    public void paramPartitionIsReadAndWritten() throws Exception {
        // The setters return true, and the getters read back the same values; 255 is stored and
        // returned as "ff".
        assertTrue(ParamReader.setCarrierId(12));
        assertEquals(12, ParamReader.getCarrierId());
        assertTrue(ParamReader.setBackCoverColorVal(255));
        assertEquals("ff", ParamReader.getBackCoverColorVal()); // hex, no leading zeros
        deviceFile("/mnt/vendor/param/7", "2020-01-02\0junk");
        assertEquals("2020-01-02", ParamReader.getUpgradeTime()); // up to the first zero byte
        new ParamService().publish(mContext);
        IParamService binder = IParamService.Stub.asInterface(ServiceManager.getService("ParamService"));
        // Key 23 returns 12, the carrier id written through the reader, so both paths read the
        // same stored value; key 99, never set, reads 0.
        assertEquals(12, binder.getParamIntSYNC(23));
        assertEquals(0, binder.getParamIntSYNC(99)); // unset
    }

    @Test
    public void secrecyNotesAnInternalBuild() throws Exception {
        SecrecyService secrecy = new SecrecyService(mContext);
        secrecy.publish(mContext);
        // Publishing registers the service itself under "secrecy".
        assertEquals(secrecy, ServiceManager.getService("secrecy"));
        assertFalse(ParamReader.isFlashedInternal());
        // Writing 3 to param entry 1 flips the internal-build check to true.
        deviceFile("/mnt/vendor/param/1", "3");
        assertTrue(ParamReader.isFlashedInternal());
    }

    @Test
    public void engineerShellAnswersQueries() throws Exception {
        new OneplusEngineerService(mContext).publish(mContext);
        IBinder engineer = ServiceManager.getService("engineer");
        assertEquals("OK:190101\n", shell(engineer, "--query_version"));
        deviceFile("/sys/class/power_supply/battery/capacity", "87\n");
        assertEquals("OK:87\n", shell(engineer, "--query_battery_level"));
        // A status of 0 is answered as a failure with the detector message.
        deviceFile("/sys/class/power_supply/battery/short_c_hw_status", "0");
        assertEquals("FAIL:Battery DET Exception\n", shell(engineer, "--query_battery_status"));
        // A command listed in the blacklist property is silenced; the version query that answered
        // before now returns an empty string.
        SystemProperties.set("persist.sys.engineer.blacklist", "--query_version,--reset_write_protect");
        assertEquals("", shell(engineer, "--query_version")); // refused, nothing said
    }
}
