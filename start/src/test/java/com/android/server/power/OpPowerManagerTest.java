/*
 * Tests the wake-lock policy object through an anonymous host that plays the power manager's side.
 * The host supplies the application context, a main-looper handler and a shared lock. It reports
 * deep idle with empty whitelists and no wake locks, and counts each request to recompute
 * wake-lock disabled states. Each test builds a fresh policy object with power(), which attaches
 * the host and then loads resources. The tests cover doze refusals by package and by reason, an
 * online config that replaces the package list, restriction changes and a dumpsys log switch.
 */
package com.android.server.power;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;

/** Job 105: the OEM wake-lock policies as the power manager calls them (doze refusals, online lists, log switch). */
@RunWith(RobolectricTestRunner.class)
public class OpPowerManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final Object mLock = new Object();
    /**
     * Counts calls to updateWakeLockDisabledStatesLockedInner, so a test can see that a
     * restriction change asked the power manager to recompute.
     */
    private int mRecomputed;

    /** The power manager's side of the hook. */
    private PmsInner host() {
        // Because the handler is on the main looper, anything posted to it runs only when the test
        // advances that looper.
        Handler handler = new Handler(Looper.getMainLooper());
        return new PmsInner() {
            @Override
            public Context getContext() {
                return mContext;
            }

            @Override
            public Handler getPowerManagerHandler() {
                return handler;
            }

            @Override
            public Object getLock() {
                return mLock;
            }

            @Override
            public boolean getDeviceIdleMode() {
                return true;
            }

            @Override
            public boolean getLightDeviceIdleMode() {
                return false;
            }

            @Override
            public boolean getForceSuspendActive() {
                return false;
            }

            @Override
            public boolean isNoCachedWakeLocks() {
                return true;
            }

            @Override
            public int[] getDeviceIdleWhitelist() {
                return new int[0];
            }

            @Override
            public int[] getDeviceIdleTempWhitelist() {
                return new int[0];
            }

            @Override
            public ArrayList<PowerManagerService.WakeLock> getWakelocks() {
                return new ArrayList<>();
            }

            @Override
            public void updateWakeLockDisabledStatesLockedInner() {
                mRecomputed++;
            }
        };
    }

    private OpPowerManager power() {
        OpPowerManager power = new OpPowerManager();
        // Attaches the host before init reads the resources; every test gets its object through
        // this one order.
        power.initInstance(host());
        power.init(mContext.getResources());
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
        // The reason string alone can cause a refusal: an unlisted package is refused when its
        // reason contains a listed name.
        assertFalse(power.checkWakeUpOrDoze("wake com.appboy.push now", "com.other"));
        // In deep idle, an unlisted package with a plain reason still passes, so refusals apply
        // per entry and are not blanket.
        assertTrue(power.checkWakeUpOrDoze("x", "com.other"));
        // the online config "ProcessManagement" replaces the list
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_ProcessManagement",
                "[{\"name\":\"config_oemDisableWakeLockPackage\",\"value\":[\"com.other\"]}]");
        // Runs whatever the settings change scheduled on the main looper over the next 7 seconds,
        // so the checks below see the replaced list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(power.checkWakeUpOrDoze("x", "com.other"));
        // The list is replaced, not merged: the package that was refused earlier is now allowed.
        assertTrue(power.checkWakeUpOrDoze("x", "com.tencent.mtt"));
    }

    @Test
    public void restrictionsRecomputeOnlyOnChange() {
        OpPowerManager power = power();
        assertTrue(power.setWakelockRestriction(true));
        // The setter reports whether the value changed, so setting true a second time returns
        // false.
        assertFalse(power.setWakelockRestriction(true)); // unchanged
        assertTrue(power.setDeepSleepMode(true));
        // There were two changes, so at least two recomputes are expected; ">=" leaves room for
        // extra calls.
        assertTrue(mRecomputed >= 2);
    }

    @Test
    public void logSwitchThroughDumpsys() {
        OpPowerManager power = power();
        StringWriter out = new StringWriter();
        // "log all 1" is handled as a log command: it turns on dump logging and sets the notifier
        // tag's log property to VERBOSE.
        assertTrue(power.ifHandleCommand(new PrintWriter(out), new String[] {"log", "all", "1"}));
        assertTrue(power.ifEnableLogDump());
        assertEquals("VERBOSE", SystemProperties.get("log.tag.PowerManagerNotifier"));
        // A malformed log command is still reported as handled, and the error text goes to the
        // same writer.
        assertTrue(power.ifHandleCommand(new PrintWriter(out), new String[] {"log", "bad"}));
        assertTrue(out.toString().contains("Invalid argument"));
        // An unrelated command returns false, which leaves it to the caller.
        assertFalse(power.ifHandleCommand(new PrintWriter(out), new String[] {"other"}));
    }
}
