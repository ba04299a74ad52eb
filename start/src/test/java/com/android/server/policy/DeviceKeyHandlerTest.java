/*
 * Checks how the device key handler treats a key-up of KEYCODE_F4 as an off-screen gesture. While
 * the handler still thinks the screen is on, the key is not consumed. After onScreenTurnedOff it
 * reads the gesture id from the first field of /proc/touchpanel/coordinate and consumes the key
 * only if that id's bit is set in the user's gesture setting. Gesture 3 goes out as a broadcast
 * carrying its id.
 */
package com.android.server.policy;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 96 (the policy's device keys): off-screen gestures wake the device or go to the gesture app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceKeyHandlerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    /**
     * Builds a key-up of F4 with repeat count 0; the tests send only up events, so no matching
     * down is needed.
     */
    private static KeyEvent up() {
        return new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F4, 0);
    }

    @Test
    public void offScreenGestures() throws Exception {
        DeviceKeyHandler keys = new DeviceKeyHandler(mContext);
        PowerManager power = mContext.getSystemService(PowerManager.class);
        // The power manager already reports the screen off, yet the next assertion is false, so
        // the handler goes by its own onScreenTurnedOff callback.
        shadowOf(power).turnScreenOn(false);
        // Gesture id n maps to bit n-1, so 0b101 sets bits 0 and 2 (ids 1 and 3) and leaves bit 1
        // (id 2) clear.
        Settings.System.putInt(mContext.getContentResolver(), "oem_acc_blackscreen_gestrue_enable", 0b101); // ids 1 and 3
        // The touch panel file holds "id,x,y"; only the leading id decides the gesture here.
        deviceFile("/proc/touchpanel/coordinate", "1,100,200\n");
        assertFalse(keys.handleKeyEvent(up())); // screen on: not a gesture
        keys.onScreenTurnedOff();
        assertTrue(keys.handleKeyEvent(up())); // double tap: wakes
        deviceFile("/proc/touchpanel/coordinate", "3,100,200\n");
        assertTrue(keys.handleKeyEvent(up()));
        // Other broadcasts may also be recorded, so the first one with the gesture action is
        // picked out before its extra is read.
        Intent gesture = shadowOf(mContext).getBroadcastIntents().stream()
                .filter(i -> "oneplus.intent.action.SCREEN_OFF_GESTURE".equals(i.getAction())).findFirst().get();
        assertEquals("oneplus.intent.action.SCREEN_OFF_GESTURE", gesture.getAction());
        assertEquals(3, gesture.getIntExtra("gesture", 0));
        deviceFile("/proc/touchpanel/coordinate", "2,1,1\n");
        assertFalse(keys.handleKeyEvent(up())); // gesture 2 switched off by the user
    }
}
