package com.android.server.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/** Job 102: power + volume-up is the shutdown chord (feature 259), as the phone window policy feeds it the keys. */
@RunWith(RobolectricTestRunner.class)
public class OpShutdownChordManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private static final int FLAG_INTERACTIVE = 0x20000000;

    private static OpPhoneWindowManager policy() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (OpPhoneWindowManager) ((Unsafe) f.get(null)).allocateInstance(OpPhoneWindowManager.class);
    }

    private static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0);
    }

    @Test
    public void volumeUpThenPowerIsTheChord() throws Exception {
        OpShutdownChordManager chord = new OpShutdownChordManager();
        OpPhoneWindowManager pwm = policy();
        chord.init(mContext, new Handler(Looper.getMainLooper()), pwm);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10)); // a while after boot
        KeyEvent volumeUp = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        chord.interceptKeyBeforeQueueing(volumeUp, FLAG_INTERACTIVE);
        // the volume key waits a moment for the power key
        assertEquals(Long.valueOf(100), chord.interceptKeyBeforeDispatching(volumeUp));
        chord.interceptPowerKeyDown(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER), true, true, true, false, 0);
        // the chord took the volume key: it is not delivered
        assertEquals(Long.valueOf(-1), chord.interceptKeyBeforeDispatching(volumeUp));
        assertTrue(chord.interceptPowerKeyUp()); // power up while volume held: consumed by the chord
        chord.interceptKeyBeforeQueueing(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP), FLAG_INTERACTIVE);
        assertFalse(chord.interceptPowerKeyUp());
    }

    @Test
    public void otherKeysPassUntouched() throws Exception {
        OpShutdownChordManager chord = new OpShutdownChordManager();
        chord.init(mContext, new Handler(Looper.getMainLooper()), policy());
        assertNull(chord.interceptKeyBeforeDispatching(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // no long-press behaviour of power: not the chord's
        assertFalse(chord.interceptPowerKeyDown(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER), true, true, false, false, 0));
    }
}
