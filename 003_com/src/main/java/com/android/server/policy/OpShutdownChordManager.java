/*
 * Runs a power plus volume-up chord that opens the global actions menu, and the plain power long
 * press, both gated by a feature check done once at class load. Key hooks record held keys and
 * down times. When both chord keys go down within 700 ms, interceptShutdownChord shows global
 * actions at once for a long-press event or queues MSG_POWER_LONG_PRESS on PolicyHandler after 500
 * ms. cancelPendingPowerKeyAction drops queued messages on other key activity, and
 * interceptKeyBeforeDispatching swallows the consumed volume-up. init must run first, as it sets
 * the handler and window manager the power and volume paths use; updateSettings decides whether a
 * plain power press schedules its own long press.
 */
package com.android.server.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class OpShutdownChordManager implements IOpShutdownChordManager {
    /**
     * Guards only the two settings writes in updateSettings; the key hooks read those fields
     * without it.
     */
    private final Object mLock = new Object();

    private Context mContext;
    private Handler mHandler;
    private OpPhoneWindowManager mPWManager;

    /**
     * Read once when the class loads; it fixes mShutdownChordEnabled and the default for the
     * assistant setting.
     */
    private static final boolean SHUTDOWN_CHORD_FEATURE_ENABLED = OpFeatures.isSupport(new int[]{259});
    /**
     * Delay before the chord's queued long-press message fires.
     */
    private static final long SHUTDOWN_CHORD_POWEROFF_DELAY_MILLIS = 500;
    private static final long SHUTDOWN_CHORD_DEBOUNCE_DELAY_MILLIS_POWER = 500;
    private static final long OP_DOUBLE_CLICK_VOLUME_DEBOUNCE_DELAY_MILLIS = 2000;
    private static final long SHUTDOWN_CHORD_DEBOUNCE_DELAY_MILLIS = 150;
    /**
     * Chord window: each key's down time must be no more than 700 ms before now; also the wait in
     * dispatch after a lone volume-up.
     */
    private static final long OP_SHUTDOWN_CHORD_DEBOUNCE_DELAY_MILLIS = 700;
    private static final int MSG_POWER_LONG_PRESS = 14;
    private static final int MSG_POWER_VERY_LONG_PRESS = 25;
    private static final String QUICK_TURN_ON_VOICE_ASSISTANT = "quick_turn_on_voice_assistant";
    /**
     * Static, so every instance shares the default that the latest init chose.
     */
    private static int mQuickTurnOnVoiceAssistantDefault;

    /**
     * Release time of volume-up, compared against the next down time with the 2000 ms window in
     * dispatch.
     */
    private long mShutdownChordDoubleClickVolumeKeyReleaseTime = 0;

    private boolean mShutdownChordEnabled;
    private boolean mShutdownChordPowerKeyTriggered;
    private long mShutdownChordPowerKeyTime;
    private boolean mShutdownChordVolumeUpKeyTriggered;
    private long mShutdownChordVolumeUpKeyTime;
    /**
     * Set on a chord match; dispatch returns -1 for volume-up until its release clears it.
     */
    private boolean mShutdownChordVolumeUpKeyConsumed;
    private boolean mA11yShortcutChordVolumeUpKeyTriggered;
    private boolean mScreenshotChordVolumeDownKeyTriggered;
    private static final int FLAG_INTERACTIVE = 0x20000000;
    private boolean mPowerKeyAssistantEnable;
    private boolean mDeviceProvisioned;
    private static final int DEFAULT_DEVICE_PROVISIONED = 0;
    private boolean mHasVeryLongPressOnPowerBehavior;
    private int mVeryLongPressTimeout;
    /**
     * Set false at each enabled power down, then true once the chord or the plain long press takes
     * the press; a true value stops interceptPowerKeyDown from scheduling again.
     */
    volatile boolean mPowerKeyHandled;

    @Override
    public void init(Context context, Handler handler, PhoneWindowManager pwm) {
        mContext = context;
         mPWManager = (OpPhoneWindowManager) pwm;
        mHasVeryLongPressOnPowerBehavior = false;
        mVeryLongPressTimeout = 0;
        // The no-argument Handler constructor binds to the calling thread's Looper, so init must
        // run on a thread that has one.
        mHandler = new PolicyHandler();

        if (SHUTDOWN_CHORD_FEATURE_ENABLED) {
            mPowerKeyAssistantEnable = true;
            mQuickTurnOnVoiceAssistantDefault = 1;
        } else {
            mPowerKeyAssistantEnable = false;
            mQuickTurnOnVoiceAssistantDefault = 0;
        }

        mShutdownChordEnabled = SHUTDOWN_CHORD_FEATURE_ENABLED;
        // A missing provisioned setting counts as not provisioned.
        mDeviceProvisioned = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, DEFAULT_DEVICE_PROVISIONED) != 0;
    }

    @Override
    public void updateSettings(ContentResolver resolver) {
        synchronized (mLock) {
            // A missing setting falls back to the default chosen in init: on when the feature is
            // supported.
            mPowerKeyAssistantEnable = Settings.System.getInt(resolver,
                    QUICK_TURN_ON_VOICE_ASSISTANT, mQuickTurnOnVoiceAssistantDefault) != 0;

            mDeviceProvisioned = Settings.Global.getInt(
                    resolver, Settings.Global.DEVICE_PROVISIONED,
                    DEFAULT_DEVICE_PROVISIONED) != 0;
        }
    }

    @Override
    public void registerObserver(ContentResolver resolver, ContentObserver contentObserver) {
        // Both registrations share one observer for all users, with notifyForDescendants false so
        // only these exact keys are watched.
        resolver.registerContentObserver(
                Settings.System.getUriFor(QUICK_TURN_ON_VOICE_ASSISTANT),
                false, contentObserver,
                UserHandle.USER_ALL);

        resolver.registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                false, contentObserver,
                UserHandle.USER_ALL);
    }

    @Override
    public Long interceptKeyBeforeDispatching(KeyEvent event) {
        int flags = event.getFlags();
        if ((flags & KeyEvent.FLAG_FALLBACK) != 0) {
            // Fallback key events bypass all chord handling.
            return null;
        }
        final int keyCode = event.getKeyCode();
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;

        if (mShutdownChordEnabled && ((flags & KeyEvent.FLAG_FALLBACK) == 0)) {
            // A lone held volume-up returns 0 within 2000 ms of the last volume-up release, else
            // 100 until 700 ms past its down time.
            if (mShutdownChordVolumeUpKeyTriggered && !mShutdownChordPowerKeyTriggered) {
                if (mShutdownChordVolumeUpKeyTime - mShutdownChordDoubleClickVolumeKeyReleaseTime < OP_DOUBLE_CLICK_VOLUME_DEBOUNCE_DELAY_MILLIS) {
                    return new Long(0);
                }
                final long now = SystemClock.uptimeMillis();
                final long timeoutTime = mShutdownChordVolumeUpKeyTime
                        + OP_SHUTDOWN_CHORD_DEBOUNCE_DELAY_MILLIS;
                if (now < timeoutTime) {
                    return new Long(100);
                }
            }
            // A consumed volume-up gets -1 on both down and up; the up also clears the flag and
            // the release time.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mShutdownChordVolumeUpKeyConsumed) {
                if (!down) {
                    mShutdownChordDoubleClickVolumeKeyReleaseTime = 0;
                    mShutdownChordVolumeUpKeyConsumed = false;
                }
                return new Long(-1);
            }
        }
        return null;
    }

    @Override
    public boolean interceptPowerKeyUp() {
        // Clearing the power state and queued messages first keeps a chord message from firing
        // after release; returns true only while volume-up is still held and the chord is enabled.
        mShutdownChordPowerKeyTriggered = false;
        cancelPendingPowerKeyAction();
        if (mShutdownChordVolumeUpKeyTriggered && mShutdownChordEnabled) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void interceptKeyBeforeQueueing(KeyEvent event, int policyFlags) {
        boolean interactive = (policyFlags & FLAG_INTERACTIVE) != 0;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (down) {
                if (interactive && !mScreenshotChordVolumeDownKeyTriggered
                        && ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0)) {
                    // A volume-down press cancels any pending power long press, and its held state
                    // blocks the shutdown chord.
                    cancelPendingPowerKeyAction();
                    mScreenshotChordVolumeDownKeyTriggered = true;
                }
            } else {
                mScreenshotChordVolumeDownKeyTriggered = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (down) {
                if (interactive && !mA11yShortcutChordVolumeUpKeyTriggered
                        && ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0)) {
                    mA11yShortcutChordVolumeUpKeyTriggered = true;
                }
                // Unlike the accessibility state, the chord state is taken without the interactive
                // check, so the chord can start from a non-interactive screen.
                if (!mShutdownChordVolumeUpKeyTriggered && ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0)) {
                    mShutdownChordVolumeUpKeyTriggered = true;
                    mShutdownChordVolumeUpKeyConsumed = false;
                    mShutdownChordVolumeUpKeyTime = event.getDownTime();
                    // Cancelling before trying the chord leaves the chord's messages as the only
                    // pending ones; the cancel sets the window manager's handled flag, which a
                    // chord match clears again.
                    cancelPendingPowerKeyAction();
                    interceptShutdownChord(event, interactive);
                }
            } else {
                mA11yShortcutChordVolumeUpKeyTriggered = false;
                mShutdownChordVolumeUpKeyTriggered = false;
                mShutdownChordDoubleClickVolumeKeyReleaseTime = event.getEventTime();
            }
        }
    }

    @Override
    public boolean interceptPowerKeyDown(KeyEvent event, boolean interactive,
                                         boolean supportLongPressPowerWhenNonInteractive,
                                         boolean hasLongPressOnPowerBehavior,
                                         boolean hasVeryLongPressOnPowerBehavior,
                                         int veryLongPressTimeout) {
        // Returns false without recording anything when non-interactive long press is not
        // supported.
        if (!interactive && !supportLongPressPowerWhenNonInteractive) {
            return false;
        }

        // Likewise false when the chord is off or there is no long-press behavior.
        if (hasLongPressOnPowerBehavior && mShutdownChordEnabled) {
            mPowerKeyHandled = false;
        } else {
            return false;
        }

        // Only the first power press records the very-long settings and down time, which
        // interceptShutdownChord and the plain path then use.
        if (!mShutdownChordPowerKeyTriggered && hasLongPressOnPowerBehavior) {
            mHasVeryLongPressOnPowerBehavior = hasVeryLongPressOnPowerBehavior;
            mVeryLongPressTimeout = veryLongPressTimeout;
            mShutdownChordPowerKeyTriggered = true;
            mShutdownChordPowerKeyTime = event.getDownTime();
            interceptShutdownChord(event, interactive);
        }

        // The plain long press is scheduled only when the assistant setting or provisioning is off
        // and neither handled flag is set; a chord match just above sets mPowerKeyHandled, so
        // nothing more is queued.
        if ((mPowerKeyAssistantEnable && mDeviceProvisioned) || (mPowerKeyHandled || mPWManager.mPowerKeyHandled)) {
            return true;
        }

        interceptPowerKeyDown(event, interactive, hasVeryLongPressOnPowerBehavior);

        return true;
    }

    public void cancelPendingPowerKeyAction() {
        if (mShutdownChordEnabled) {
            // Marks the window manager's power press handled and drops a queued long press; the
            // very-long message is removed only if the last recorded press had that behavior.
            mPWManager.mPowerKeyHandled = true;
            mHandler.removeMessages(MSG_POWER_LONG_PRESS);
        }
        if (mShutdownChordEnabled && mHasVeryLongPressOnPowerBehavior) {
            mHandler.removeMessages(MSG_POWER_VERY_LONG_PRESS);
        }
    }

    private void interceptShutdownChord(KeyEvent event, boolean interactive) {
        // Needs power and volume-up held and volume-down not held, with both down times within 700
        // ms of now: power at 3000, volume-up at 3400, now 3400 passes both.
        if (mShutdownChordEnabled && mShutdownChordVolumeUpKeyTriggered &&
                mShutdownChordPowerKeyTriggered && !mScreenshotChordVolumeDownKeyTriggered) {
            final long now = SystemClock.uptimeMillis();
            final long powerKeyTimeoutTime = mShutdownChordPowerKeyTime + OP_SHUTDOWN_CHORD_DEBOUNCE_DELAY_MILLIS;
            final long volumeUpKeyTimeoutTime = mShutdownChordVolumeUpKeyTime + OP_SHUTDOWN_CHORD_DEBOUNCE_DELAY_MILLIS;
            if (now <= powerKeyTimeoutTime && now <= volumeUpKeyTimeoutTime) {
                mShutdownChordVolumeUpKeyConsumed = true;
                mPWManager.mPowerKeyHandled = false;
                mPowerKeyHandled = true;
                // A long-press event shows global actions at once; otherwise the long press is
                // queued after 500 ms and the very-long press after the stored timeout.
                if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                    mPWManager.showGlobalActions();
                } else {
                    Message msg = mHandler.obtainMessage(MSG_POWER_LONG_PRESS);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageDelayed(msg, SHUTDOWN_CHORD_POWEROFF_DELAY_MILLIS);
                    if (mHasVeryLongPressOnPowerBehavior) {
                        msg = mHandler.obtainMessage(MSG_POWER_VERY_LONG_PRESS);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageDelayed(msg, mVeryLongPressTimeout);
                    }
                    if (!interactive) {
                        // A press that starts while non-interactive is flagged on the window
                        // manager.
                        mPWManager.mBeganFromNonInteractive = true;
                    }
                }
            }
        }
    }

    private void interceptPowerKeyDown(KeyEvent event, boolean interactive, boolean hasVeryLongPressOnPowerBehavior) {
        // Same scheduling as the chord, but the long press waits the device's global-action key
        // timeout from ViewConfiguration.
        mPowerKeyHandled = true;

        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
            mPWManager.showGlobalActions();
        } else {
            Message msg = mHandler.obtainMessage(MSG_POWER_LONG_PRESS);
            msg.setAsynchronous(true);
            mHandler.sendMessageDelayed(msg,
                    ViewConfiguration.get(mContext).getDeviceGlobalActionKeyTimeout());
            if (hasVeryLongPressOnPowerBehavior) {
                msg = mHandler.obtainMessage(MSG_POWER_VERY_LONG_PRESS);
                msg.setAsynchronous(true);
                // Uses the timeout stored when the power press was recorded, not the parameter
                // passed in.
                mHandler.sendMessageDelayed(msg, mVeryLongPressTimeout);
            }
            if (!interactive) {
                mPWManager.mBeganFromNonInteractive = true;
            }
        }
    }

    private class PolicyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Both messages open the same global actions menu; other codes are ignored.
            switch (msg.what) {
                case MSG_POWER_LONG_PRESS:
                    mPWManager.showGlobalActions();
                    break;
                case MSG_POWER_VERY_LONG_PRESS:
                    mPWManager.showGlobalActions();
                    break;
            }
        }
    }
}
