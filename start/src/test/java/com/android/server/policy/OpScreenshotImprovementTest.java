/*
 * Checks the screenshot chord: a power down followed by volume down inside the chord window makes
 * the improvement object post a screenshot through the phone window policy. It finds that policy
 * through the context stub registry, which registry() fills with one anonymous policy that counts
 * postScreenshotRunnable calls in mShots instead of posting. Time comes from the shadow clock, so
 * event times and uptime agree. Each test first moves the clock 10 s, then spaces the two keys 100
 * ms or 1 s apart. tearDown resets the registry so the counting policy does not carry into later
 * tests.
 */
package com.android.server.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 101: the screenshot chord (power + volume-down within its window) as the policy feeds the keys. */
@RunWith(RobolectricTestRunner.class)
public class OpScreenshotImprovementTest {
    /**
     * Passed as the policy flags of the queued volume key so it is handled as on an interactive
     * screen; 0x20000000 is the interactive policy flag bit.
     */
    private static final int FLAG_INTERACTIVE = 0x20000000;
    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * Count of screenshots the anonymous policy was asked to post; a new test instance starts it
     * at 0.
     */
    private int mShots;

    /** A registry holding only the phone window policy, whose screenshot this test counts. */
    private void registry() {
        // Only postScreenshotRunnable is overridden, so a detected chord bumps the counter and
        // nothing is really posted.
        OpPhoneWindowManager pwm = new OpPhoneWindowManager() {
            @Override
            public void postScreenshotRunnable() {
                mShots++;
            }
        };
        OneplusContextStub.init(new IOneplusContextStub() {
            @Override
            public Object queryInterface(EStubType type) {
                // Any other stub type gets null, so nothing else is found in this registry.
                return type == EStubType.oneplus_phonewindowmanager ? pwm : null;
            }

            // The lifecycle callbacks are required by the interface and do nothing here.
            @Override
            public void start(Context context) {
            }

            @Override
            public void systemReady() {
            }

            @Override
            public void bootComplete() {
            }

            @Override
            public void shutdown() {
            }
        });
    }

    @After
    public void tearDown() {
        // Passing null clears the registered stub so the counting policy does not reach later
        // tests.
        OneplusContextStub.init(null);
    }

    private static KeyEvent key(int action, int code) {
        // Down time and event time both read the shadow clock, so advancing it spaces the events
        // by exactly that amount.
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0);
    }

    @Test
    public void powerThenVolumeDownTakesAScreenshot() {
        registry();
        // Moves uptime well past zero before the first key, so each event time is a clear positive
        // value.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        OpScreenshotImprovement shot = new OpScreenshotImprovement(mContext);
        shot.init();
        shot.interceptPowerKeyDown(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER), true);
        // 100 ms later, inside the 500 ms chord window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        KeyEvent volumeDown = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The queued volume down is recorded first; interceptScreenshotChord then runs the chord
        // check that posts the one shot.
        shot.interceptKeyBeforeQueueing(volumeDown, FLAG_INTERACTIVE);
        shot.interceptScreenshotChord();
        assertEquals(1, mShots);
        assertEquals(Long.valueOf(-1), shot.interceptKeyBeforeDispatching(volumeDown, false)); // the chord took it
    }

    @Test
    public void keysTooFarApartAreNoChord() {
        registry();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        OpScreenshotImprovement shot = new OpScreenshotImprovement(mContext);
        shot.init();
        shot.interceptPowerKeyDown(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER), true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // over the 500 ms window
        shot.interceptKeyBeforeQueueing(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN), FLAG_INTERACTIVE);
        shot.interceptScreenshotChord();
        assertEquals(0, mShots);
        // A key that is not part of the chord is left alone: dispatching returns null, not a delay
        // and not -1.
        assertNull(shot.interceptKeyBeforeDispatching(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), false));
    }
}
