package com.android.server.power;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.OemFrameworkResources;
import android.os.Binder;
import android.os.IBinder;
import android.os.IWakeLockCallback;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.WorkSource;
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
import start.Part003Rest;
import start.Start;

/** Job 105: the OEM wake-lock policies as the power manager calls them (doze refusals, online lists, log switch, lock states). */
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

    /** A background app's lock that the policy disabled stays disabled when a later recompute keeps it so. */
    @Test
    public void aDisabledLockStaysDisabledOnTheNextRecompute() throws Exception {
        Part003Rest part = new Part003Rest();
        Start.boot(new OemFrameworkResources.Device(mContext), part);
        OpPowerManager policy = (OpPowerManager) com.ixlalor.android.server.context.OneplusContextStub.queryInterface(
                com.ixlalor.android.server.context.IOneplusContextStub.EStubType.oneplus_power_manager);
        PowerManagerService.UidState uid = new PowerManagerService.UidState(10100);
        uid.mProcState = 15; // cached in the background
        PowerManagerService.WakeLock lock = (PowerManagerService.WakeLock) PowerManagerService.WakeLock.class
                .getDeclaredConstructor(PowerManagerService.class, IBinder.class, int.class, int.class, String.class,
                        String.class, WorkSource.class, String.class, int.class, int.class, PowerManagerService.UidState.class,
                        IWakeLockCallback.class)
                .newInstance(null, new Binder(), 0, PowerManager.PARTIAL_WAKE_LOCK, "sync", "com.app", null, null, 10100, 1234, uid, null);
        part.power.getWakelocks().add(lock);
        assertTrue(policy.setWakelockRestriction(true));
        assertTrue(lock.mDisabled);
        assertTrue(policy.setDeepSleepMode(true)); // the second recompute
        assertTrue(lock.mDisabled);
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
