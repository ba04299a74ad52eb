package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.OemFrameworkResources;
import android.os.ServiceManager;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixlalor.android.server.Hosts003Rest;

/** Job 1: the start brings part 003 up: the registry is installed, its services published and its lifecycle run. */
@RunWith(RobolectricTestRunner.class)
public class Part003RestTest {
    @Before
    public void setUp() throws Exception {
        Hosts003Rest.freshRoot();
    }

    @Test
    public void startBringsThePartUp() {
        Context context = new OemFrameworkResources.Device(RuntimeEnvironment.getApplication());
        Part003Rest rest = new Part003Rest();
        Start.boot(context, rest, new Part003Amwm());
        assertSame(rest.registry.queryInterface(EStubType.oneplus_power_controller),
                OneplusContextStub.queryInterface(EStubType.oneplus_power_controller));
        // the device's features (OpFeatures.DEVICE_FEATURES) make these entries
        assertNotNull(OneplusContextStub.queryInterface(EStubType.oneplus_power_controller));
        assertNotNull(OneplusContextStub.queryInterface(EStubType.oneplus_alarm_manager));
        assertNotNull(OneplusContextStub.queryInterface(EStubType.oneplus_windowmanagerservice));
        for (String name : new String[] {"powercontrol", "hypnus", "opservice", "ParamService", "engineer",
                "oneplus_colordisplay_service", "op_iris_service", "oneplus_bluetooth_service", "openid"}) {
            assertNotNull(name, ServiceManager.getService(name));
            assertTrue(name, Start.UP.contains("binder " + name));
        }
    }
}
