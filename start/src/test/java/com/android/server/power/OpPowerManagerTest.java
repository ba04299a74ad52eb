package com.android.server.power;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.OemFrameworkResources;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;

import start.Host003Rest;

/** Job 105: the OEM wake-lock policies as the power manager calls them (doze refusals, online lists, log switch). */
@RunWith(RobolectricTestRunner.class)
public class OpPowerManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private OpPowerManager power() {
        OpPowerManager power = new OpPowerManager();
        power.initInstance(new Host003Rest.Power(mContext, power)); // the power manager's part
        power.init(new OemFrameworkResources.Device(mContext).getResources());
        return power;
    }

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    @Test
    public void dozeRefusesListedPackagesAndReasons() {
        OpPowerManager power = power();
        assertTrue(power.checkWakeUpOrDoze("any", "com.tencent.mtt")); // not idle: anything goes
        power.setDeviceIdleState(5); // deep idle
        assertFalse(power.checkWakeUpOrDoze("x", "com.tencent.mtt"));
        assertFalse(power.checkWakeUpOrDoze("wake com.appboy.push now", "com.other"));
        assertTrue(power.checkWakeUpOrDoze("x", "com.other"));
        // the online config "ProcessManagement" replaces the list
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_ProcessManagement",
                "[{\"name\":\"config_oemDisableWakeLockPackage\",\"value\":[\"com.other\"]}]");
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(7)); // the power manager's thread
        assertFalse(power.checkWakeUpOrDoze("x", "com.other"));
        assertTrue(power.checkWakeUpOrDoze("x", "com.tencent.mtt"));
    }

    @Test
    public void restrictionsRecomputeOnlyOnChange() {
        OpPowerManager power = power();
        assertTrue(power.setWakelockRestriction(true));
        assertFalse(power.setWakelockRestriction(true)); // unchanged
        assertTrue(power.setDeepSleepMode(true));
        assertFalse(power.setDeepSleepMode(true));
    }

    @Test
    public void logSwitchThroughDumpsys() {
        OpPowerManager power = power();
        StringWriter out = new StringWriter();
        assertTrue(power.ifHandleCommand(new PrintWriter(out), new String[] {"log", "all", "1"}));
        assertTrue(power.ifEnableLogDump());
        assertEquals("VERBOSE", SystemProperties.get("log.tag.PowerManagerNotifier"));
        assertTrue(power.ifHandleCommand(new PrintWriter(out), new String[] {"log", "bad"}));
        assertTrue(out.toString().contains("Invalid argument"));
        assertFalse(power.ifHandleCommand(new PrintWriter(out), new String[] {"other"}));
    }
}
