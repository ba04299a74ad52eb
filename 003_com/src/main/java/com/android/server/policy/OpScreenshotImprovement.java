/*
 * Tracks power and volume key presses to detect a power plus volume-down screenshot chord and a
 * volume-up plus volume-down accessibility chord, and decides how volume events fare at dispatch.
 * interceptKeyBeforeQueueing and the two power-key methods record press times and held state in
 * shared fields. interceptScreenshotChord and interceptAccessibilityShortcutChord read these
 * fields to post a screenshot or mark volume-down as consumed. interceptKeyBeforeDispatching reads
 * the same fields and returns -1, 0 or 100 for a volume event, or null when none of its cases
 * apply. init must run before a screenshot is posted, because it supplies the window manager that
 * posts it.
 */
package com.android.server.policy;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Slog;
import android.view.KeyEvent;

public class OpScreenshotImprovement implements IOpScreenshotImprovement {
    private static final String TAG = "OpScreenshotImprovement";

    /**
     * Policy-flag bit that interceptKeyBeforeQueueing reads as the device being interactive; a
     * volume press without it starts no chord.
     */
    private final int FLAG_INTERACTIVE = 0x20000000;
    private OpPhoneWindowManager mOpPwm;
    private Context mContext;

    /**
     * Longest gap allowed when volume-down comes before power; it is also how long dispatch holds
     * a held volume key and the window for the accessibility chord.
     */
    private static final long OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS = 700;
    /**
     * Longest gap allowed when power comes first: power at 1000 and volume-down at 1300 give 300,
     * under 500, so a screenshot is taken.
     */
    private static final long OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS_POWER = 500;
    /**
     * A volume press that starts less than this after the last volume release gets 0 from dispatch
     * and no chord wait.
     */
    private static final long OP_DOUBLE_CLICK_VOLUME_DEBOUNCE_DELAY_MILLIS = 2000;

    /**
     * Set when a chord claims the volume-down press; dispatch then returns -1 for that key until
     * the key's release clears it.
     */
    private boolean mOpScreenshotChordVolumeDownKeyConsumed;
    private boolean mOpScreenshotChordVolumeDownKeyTriggered;
    private long mOpScreenshotChordVolumeDownKeyTime;
    private boolean mOpScreenshotChordVolumeUpKeyTriggered;
    private long mOpScreenshotChordVolumeUpKeyTime;
    private boolean mOpA11yShortcutChordVolumeUpKeyTriggered;
    private long mOpA11yShortcutChordVolumeUpKeyTime;
    private boolean mOpScreenshotChordPowerKeyTriggered;
    private long mOpScreenshotChordPowerKeyTime;
    /**
     * Event time of the last volume-key release; it starts at 0, so a press later than 2000 ms of
     * uptime is not taken as a repeat.
     */
    private long mOpDoubleClickVolumeKeyReleaseTime = 0;

    public OpScreenshotImprovement(Context context) {
        mContext = context;
    }

    @Override
    public void init() {
        // mOpPwm stays null until this runs, so interceptScreenshotChord relies on init having
        // been called first.
        mOpPwm = (OpPhoneWindowManager) OpPhoneWindowManagerInjector.getInstance();

        if (Build.IS_DEBUGGABLE) Slog.v(TAG, "init OpScreenshotImprovement");
    }

    @Override
    public void interceptScreenshotChord() {
        // Only fires while power is held; both branches use strict comparisons, so presses with
        // equal down times take no screenshot.
        if (mOpScreenshotChordPowerKeyTriggered) {
            boolean doScreenshot = false;
            if (mOpScreenshotChordVolumeDownKeyTriggered
                    && (mOpScreenshotChordVolumeDownKeyTime > mOpScreenshotChordPowerKeyTime
                    && mOpScreenshotChordVolumeDownKeyTime - mOpScreenshotChordPowerKeyTime
                    < OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS_POWER)) {
                doScreenshot = true;
            } else if (mOpScreenshotChordVolumeDownKeyTriggered
                    && (mOpScreenshotChordPowerKeyTime > mOpScreenshotChordVolumeDownKeyTime
                    && mOpScreenshotChordPowerKeyTime - mOpScreenshotChordVolumeDownKeyTime
                    < OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS)) {
                // Volume-down at 1000 and power at 1600 give 600, under 700, so this fires; power
                // at 1800 gives 800 and misses.
                doScreenshot = true;
            }
            if (doScreenshot) {
                if (mOpScreenshotChordVolumeDownKeyTriggered) {
                    // Marks the volume-down press so interceptKeyBeforeDispatching returns -1 for
                    // it.
                    mOpScreenshotChordVolumeDownKeyConsumed = true;
                }
                mOpPwm.postScreenshotRunnable();
            }
        }
    }

    @Override
    public Long interceptKeyBeforeDispatching(KeyEvent event, boolean isAccessibilityShortcutAvailable) {
        int flags = event.getFlags();

        if ((flags & KeyEvent.FLAG_FALLBACK) != 0) {
            // Fallback key events bypass all chord handling.
            return null;
        }

        final int keyCode = event.getKeyCode();
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;

        if (mOpScreenshotChordVolumeDownKeyTriggered && !mOpScreenshotChordPowerKeyTriggered) {
            // A press at 5000 after a release at 4000 gives 1000, under 2000, so 0 comes back at
            // once with no chord wait.
            if (mOpScreenshotChordVolumeDownKeyTime - mOpDoubleClickVolumeKeyReleaseTime < OP_DOUBLE_CLICK_VOLUME_DEBOUNCE_DELAY_MILLIS) {
                return new Long(0);
            }
            final long now = SystemClock.uptimeMillis();
            final long timeoutTime = mOpScreenshotChordVolumeDownKeyTime
                    + OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS;
            // With the press at 5000 and now at 5300, the timeout of 5700 is still ahead, so 100
            // is returned until 5700 passes or power joins.
            if (now < timeoutTime) {
                return new Long(100);
            }
        }

        // Each event of a consumed volume-down, down or up, returns -1; the release clears the
        // flag and the release time so the next press starts fresh.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mOpScreenshotChordVolumeDownKeyConsumed) {
            if (!down) {
                mOpDoubleClickVolumeKeyReleaseTime = 0;
                mOpScreenshotChordVolumeDownKeyConsumed = false;
            }
            return new Long(-1);
        }

        // Same wait as for volume-down, measured from the volume-up press time.
        if (mOpScreenshotChordVolumeUpKeyTriggered && !mOpScreenshotChordPowerKeyTriggered) {
            if (mOpScreenshotChordVolumeUpKeyTime - mOpDoubleClickVolumeKeyReleaseTime < OP_DOUBLE_CLICK_VOLUME_DEBOUNCE_DELAY_MILLIS) {
                return new Long(0);
            }
            final long now = SystemClock.uptimeMillis();
            final long timeoutTime = mOpScreenshotChordVolumeUpKeyTime
                    + OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS;
            if (now < timeoutTime) {
                return new Long(100);
            }
        }

        if (isAccessibilityShortcutAvailable && ((flags & KeyEvent.FLAG_FALLBACK) == 0)) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    && mOpScreenshotChordVolumeDownKeyConsumed) {
                if (!down) {
                    mOpScreenshotChordVolumeDownKeyConsumed = false;
                }
            }
        }
        return null;
    }

    @Override
    public void interceptPowerKeyDown(KeyEvent event, boolean interactive) {
        boolean useScreenshotChord = (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0;
        // Only the first interactive, non-fallback down sets the time; repeats keep it, so the gap
        // in interceptScreenshotChord is measured from the first press.
        if (interactive
                && !mOpScreenshotChordPowerKeyTriggered && useScreenshotChord) {
            mOpScreenshotChordPowerKeyTriggered = true;
            mOpScreenshotChordPowerKeyTime = event.getDownTime();
        }
    }

    @Override
    public void interceptPowerKeyUp() {
        // Clearing this stops interceptScreenshotChord and lets the volume waits in dispatch apply
        // again.
        mOpScreenshotChordPowerKeyTriggered = false;
    }

    @Override
    public void interceptAccessibilityShortcutChord(boolean isAccessibilityShortcutAvailable) {
        if (isAccessibilityShortcutAvailable && mOpScreenshotChordVolumeDownKeyTriggered
                && mOpA11yShortcutChordVolumeUpKeyTriggered && !mOpScreenshotChordPowerKeyTriggered) {
            final long now = SystemClock.uptimeMillis();
            final long timeoutTime = mOpScreenshotChordVolumeDownKeyTime + OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS;
            final long a11yTimeoutTime = mOpA11yShortcutChordVolumeUpKeyTime + OP_SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS;
            // Both bounds are inclusive: volume-down at 2000 and volume-up at 2300 still match at
            // 2700 but not at 2701.
            if (now <= timeoutTime && now <= a11yTimeoutTime) {
                mOpScreenshotChordVolumeDownKeyConsumed = true;
            }
        }
    }

    @Override
    public void interceptKeyBeforeQueueing(KeyEvent event, int policyFlags) {
        boolean interactive = (policyFlags & FLAG_INTERACTIVE) != 0;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (down) {
                if (interactive && !mOpScreenshotChordVolumeDownKeyTriggered
                        && ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0)) {
                    mOpScreenshotChordVolumeDownKeyTriggered = true;
                    // Uses the event's down time, the same kind of time that interceptPowerKeyDown
                    // stores, so the chord gaps compare like with like.
                    mOpScreenshotChordVolumeDownKeyTime = event.getDownTime();
                    mOpScreenshotChordVolumeDownKeyConsumed = false;
                    if (mOpScreenshotChordVolumeDownKeyConsumed) {
                        mOpDoubleClickVolumeKeyReleaseTime = 0;
                    }
                }
            } else {
                mOpScreenshotChordVolumeDownKeyTriggered = false;
                // The release is recorded even for fallback or non-interactive events; its time is
                // what the 2000 ms check in dispatch measures from.
                mOpDoubleClickVolumeKeyReleaseTime = event.getEventTime();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (down) {
                if (interactive && !mOpA11yShortcutChordVolumeUpKeyTriggered
                        && ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0)) {
                    // One volume-up press feeds both the accessibility chord and the dispatch
                    // wait, with the same time.
                    mOpA11yShortcutChordVolumeUpKeyTriggered = true;
                    mOpA11yShortcutChordVolumeUpKeyTime = event.getDownTime();
                    mOpScreenshotChordVolumeUpKeyTriggered = true;
                    mOpScreenshotChordVolumeUpKeyTime = event.getDownTime();
                }
            } else {
                mOpA11yShortcutChordVolumeUpKeyTriggered = false;
                mOpScreenshotChordVolumeUpKeyTriggered = false;
                // A volume-up release also sets the shared release time, so a volume-down within
                // 2000 ms of it also skips the wait.
                mOpDoubleClickVolumeKeyReleaseTime = event.getEventTime();
            }
        }
    }
}
