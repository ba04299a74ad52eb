/*
 * Tests the aggressive doze policy against a DeviceIdleController.Constants made without running
 * its constructor, so all its fields start at Java defaults. Each test sets doze_mode_policy,
 * builds the policy, and prepares it with a DeviceIdleControllerInner on the main looper. It then
 * checks the overrides the controller asks for.
 */
package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/** Job 70: the aggressive doze policy as the device-idle controller asks it. */
@RunWith(RobolectricTestRunner.class)
public class OpAggressiveDozeTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private DeviceIdleController.Constants mConstants;

    @Before
    public void setUp() throws Exception {
        freshRoot();
        // Unsafe.allocateInstance skips every constructor; theUnsafe is read by reflection because
        // the class offers no public accessor.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        // the controller's tunables (the controller itself is not made here)
        mConstants = (DeviceIdleController.Constants) ((Unsafe) f.get(null))
                .allocateInstance(DeviceIdleController.Constants.class);
    }

    private OpAggressiveDoze doze(int policy) {
        // Written before construction so the policy sees it: 1 takes the aggressive path and 0 the
        // default one.
        Settings.System.putInt(mContext.getContentResolver(), "doze_mode_policy", policy);
        OpAggressiveDoze doze = new OpAggressiveDoze();
        doze.prepareDeviceIdleController(new DeviceIdleControllerInner(null, mContext, mConstants,
                new Handler(Looper.getMainLooper()), null, null));
        return doze;
    }

    @Test
    public void aggressivePolicyTunesTheController() {
        OpAggressiveDoze doze = doze(1);
        // Preparing under policy 1 writes DEVICE_IDLE_CONSTANTS to global settings.
        assertTrue(Settings.Global.getString(mContext.getContentResolver(), Settings.Global.DEVICE_IDLE_CONSTANTS) != null);
        // a China device in aggressive mode: motion is ignored, the timeouts shortened
        assertEquals(0, doze.anyMotionResultOverride(1));
        assertTrue(doze.scheduleAlarmOverride());
        // Returns true and copies timeouts into the constants: the first long, 1000, becomes
        // IDLE_AFTER_INACTIVE_TIMEOUT and the last, 7000, becomes MAX_IDLE_TIMEOUT.
        assertTrue(doze.mayUseAggressiveTimeoutLocked(20f, 1000, 2000, 3000, 4000, 5000, 2f, 6000, 7000));
        assertEquals(1000, mConstants.IDLE_AFTER_INACTIVE_TIMEOUT);
        assertEquals(7000, mConstants.MAX_IDLE_TIMEOUT);
    }

    @Test
    public void defaultPolicyLeavesTheControllerAlone() {
        OpAggressiveDoze doze = doze(0);
        // Under policy 0 the motion result 1 passes through unchanged, and neither the alarm nor
        // the timeout override applies.
        assertEquals(1, doze.anyMotionResultOverride(1));
        assertFalse(doze.scheduleAlarmOverride());
        assertFalse(doze.mayUseAggressiveTimeoutLocked(20f, 1000, 2000, 3000, 4000, 5000, 2f, 6000, 7000));
        // A new Location has speed 0 and counts as still; a speed of 3 counts as moving, and a
        // null location counts as not moving.
        Location still = new Location("gps");
        assertFalse(doze.isMoving(still));
        Location moving = new Location("gps");
        moving.setSpeed(3f);
        assertTrue(doze.isMoving(moving));
        assertFalse(doze.isMoving(null));
    }
}
