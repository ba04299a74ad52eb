/*
 * Recognizes double and triple presses of the home key (key code 3) from raw key events and hands
 * them to the window policy. dispatchMultiTapKeyEvent runs on each event. A release arms a 170 ms
 * timeout on mHandler, and a press that arrives before it fires moves the sequence on. A timeout
 * that fires first ends the sequence: a single press launches home, and an unanswered double press
 * runs the double-tap launch. The pending flags, the two timestamps and mHomeConsumed are shared
 * by dispatch, the timeout runnables and handleDoubleTapLaunch, so a change on one path affects
 * the others.
 */
package com.android.server.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.view.KeyEvent;
import android.os.Build;
import android.view.Display;
import com.android.server.policy.keyguard.SemKeyguardServiceDelegate;

public class MultiTapKeyManager {
    private static final boolean DEBUG = false;
    private static final boolean SAFE_DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Window in milliseconds after a release within which the next press continues the sequence;
     * the postDelayed calls use the same value as a literal, so both must change together.
     */
    private static final int SEC_DOUBLE_TAP_TIMEOUT = 170;
    private static final String TAG = "MultiTapKeyManager";
    private final String INTENT_ACTION_DOUBLE_CLICK = "com.samsung.android.action.DOUBLE_CLICK";
    private final String INTENT_PERMISSION_DOUBLE_CLICK = "com.samsung.android.permisson.DOUBLE_CLICK";
    Context mContext;
    /**
     * Set when a double or triple tap acted on this press, so the following release is swallowed
     * in dispatch instead of arming a new timeout.
     */
    private boolean mHomeConsumed = false;
    /**
     * True from an armed release until the next accepted press or the double-tap timeout.
     */
    private boolean mHomeDoubleTapPending = false;
    /**
     * Deadline set by a flagged or forced first press; a press before it triggers the double-tap
     * launch directly, and 0 means unset.
     */
    private long mHomeDoubleEventTime = 0;
    /**
     * Time of the release that armed the double tap; reset to 0 on every release and on a dropped
     * press.
     */
    private long mHomeKeyLastEventTime = 0;
    /**
     * Marks a second press already handled as a double tap while triple tap is off, so its release
     * still posts the triple timeout and a third press is absorbed.
     */
    private boolean mHomeFakeTripleTapPending = false;
    private final Runnable mHomeDoubleTapTimeoutRunnable = new MultiTapKeyManagerNew0Runnable(this);
    private boolean mHomeTripleTapPending = false;
    private final Runnable mHomeTripleTapTimeoutRunnable = new MultiTapKeyManagerNew1Runnable(this);
    /**
     * Decided at each release and read by the double-tap timeout; false when the policy already
     * consumed the press, the event was canceled, or a system key request holds the key.
     */
    private boolean mLaunchHome = true;
    SemPhoneWindowManager<SamsungPhoneWindowManager, MultiDisplayPolicyManager, MultiPhoneWindowManager> mPolicy;
    private boolean mResetConsumed = false;
    private boolean mResetDoubleTapPending = false;
    private long mResetKeyLastEventTime = 0;
    Runnable mResetDoubleTapTimeoutRunnable = new MultiTapKeyManagerNew2Runnable(this);
    Handler mHandler = new Handler();
    SamsungPhoneWindowManager mSamsungPolicy;
    private boolean mResetTripleTapPending = false;
    Runnable mResetTripleTapTimeoutRunnable = new MultiTapKeyManagerNew3Runnable(this);

    public MultiTapKeyManager(Context context, SemPhoneWindowManager policy, SamsungPhoneWindowManager policyST) {
        this.mContext = context;
        this.mPolicy = policy;
        this.mSamsungPolicy = policyST;
    }

    /**
     * Runs 170 ms after an armed release if no second press cancelled it, treating the sequence as
     * a single press; it launches home on the default display unless the last release ruled it
     * out, then resets mLaunchHome to true for the next sequence.
     */
    private void onHomeDoubleTapTimeout() {
        if (this.mHomeDoubleTapPending) {
            this.mHomeDoubleTapPending = false;
            Log.d(TAG, "mHomeDoubleTapTimeoutRunnable mLaunchHome = " + this.mLaunchHome);
            if (this.mLaunchHome) {
                this.mPolicy.launchHomeFromHotKey(Display.DEFAULT_DISPLAY);
            }
            this.mLaunchHome = true;
        }
    }

    /**
     * Fires when no third press followed a double press. With triple tap enabled the double tap
     * was held back waiting for it, so the double-tap launch runs now with key code 3; the fake
     * flag is cleared here since its double tap already ran.
     */
    private void onHomeTripleTapTimeout() {
        if (this.mHomeTripleTapPending) {
            this.mHomeTripleTapPending = false;
            if (this.mSamsungPolicy.isDoubleTapLaunchEnabled(false, null)) {
                handleDoubleTapLaunch(3);
            }
        }
        if (this.mHomeFakeTripleTapPending) {
            this.mHomeFakeTripleTapPending = false;
        }
    }

    private void onResetDoubleTapTimeout() {
        if (this.mResetDoubleTapPending) {
            this.mResetDoubleTapPending = false;
        }
    }

    private void onResetTripleTapTimeout() {
        if (this.mResetTripleTapPending) {
            this.mResetTripleTapPending = false;
        }
    }

    /**
     * Handles a third press. When one-hand mode is tied to the home key, it toggles that mode if
     * the navigation bar is absent or visible and stops if the toggle returns true; with a hidden
     * navigation bar it does nothing. Otherwise it starts the direct access service, or talkback
     * mode before the device is provisioned.
     */
    private void handleTripleTapOnHome() {
        this.mHomeConsumed = true;
        Log.d(TAG, "handleTripleTapOnHome()");
        if (this.mSamsungPolicy.isOneHandOpTriggeredByHomeKey()) {
            if (this.mPolicy.mNavigationBar == null || this.mPolicy.mNavigationBar.isVisibleLw()) {
                if (this.mSamsungPolicy.toggleOneHandOpByHomeKey()) {
                    return;
                }
            } else {
                return;
            }
        }
        if (this.mSamsungPolicy.isDeviceProvisioned()) {
            this.mSamsungPolicy.startDirectAccessService();
        } else {
            this.mSamsungPolicy.callAccessibilityTalkbackMode();
        }
    }

    public boolean dispatchMultiTapKeyEvent(KeyEvent event) {
        return dispatchMultiTapKeyEvent(event, false);
    }

    /**
     * Returns true when the multi-tap logic takes the event, and false for other keys, repeats and
     * presses left to normal handling. needForceDoubleTap lets a first press open the 340 ms
     * direct double-tap window without the event flag.
     */
    public boolean dispatchMultiTapKeyEvent(KeyEvent event, boolean needForceDoubleTap) {
        int keyCode = event.getKeyCode();
        int repeatCount = event.getRepeatCount();
        boolean down = event.getAction() == 0;
        boolean canceled = event.isCanceled();
        if (keyCode != 3) {
            return false;
        }
        if (!down) {
            // Home key released
            boolean launchHome;
            if (this.mPolicy.mHomePressed && !this.mPolicy.mHomeConsumed && !canceled) {
                launchHome = !this.mSamsungPolicy.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode);
            } else {
                launchHome = false;
            }
            this.mLaunchHome = launchHome;
            // Cleared so that a release which arms nothing leaves no stale time for the next
            // press's gap check.
            this.mHomeKeyLastEventTime = 0;
            // A press already acted on is swallowed here; during a fake triple the flag stays set
            // and the next branch posts the timeout instead.
            if (this.mHomeConsumed && !this.mHomeFakeTripleTapPending) {
                this.mHomeConsumed = false;
                return true;
            } else if (this.mHomeTripleTapPending || this.mHomeFakeTripleTapPending) {
                this.mHandler.removeCallbacks(this.mHomeTripleTapTimeoutRunnable);
                this.mHandler.postDelayed(this.mHomeTripleTapTimeoutRunnable, 170);
                if (SAFE_DEBUG) {
                    Log.d(TAG, "Home tripletap timeout runnable posted!!");
                }
                return true;
            } else if (!this.mSamsungPolicy.isDoubleTapLaunchEnabled(false, event) && !this.mSamsungPolicy.isTripleTapHomeLaunchEnabled()) {
                return false;
            } else {
                // Arms the double tap; for example, a release at 5000 ms keeps the sequence open
                // until 5170 ms.
                this.mHandler.removeCallbacks(this.mHomeDoubleTapTimeoutRunnable);
                this.mHomeDoubleTapPending = true;
                this.mHomeKeyLastEventTime = event.getEventTime();
                this.mHandler.postDelayed(this.mHomeDoubleTapTimeoutRunnable, 170);
                if (SAFE_DEBUG) {
                    Log.d(TAG, "Home double tap timeout runnable posted!!");
                }
                return true;
            }
        } else if (repeatCount != 0) {
            return false;
        } else {
            // First home key down
            this.mHomeConsumed = false;
            if (SAFE_DEBUG) {
                Log.d(TAG, "event.getEventTime() = " + event.getEventTime());
            }
            // A flagged press at 1000 sets the deadline 1340; a press at 1200 lands here and
            // launches the double tap directly, while one at 1400 falls through with the deadline
            // cleared.
            if (event.getEventTime() < this.mHomeDoubleEventTime) {
                if (SAFE_DEBUG) {
                    Log.d(TAG, "Home doubletap wakeup time=" + event.getEventTime() + " first=" + this.mHomeDoubleEventTime);
                }
                this.mHomeDoubleEventTime = 0;
                handleDoubleTapLaunch(keyCode);
                return true;
            }
            this.mHomeDoubleEventTime = 0;
            if ((needForceDoubleTap || (!this.mHomeDoubleTapPending && (event.getFlags() & 1048576) != 0))
                    && this.mSamsungPolicy.isDoubleTapLaunchEnabled(false, event)) {
                // A second press before this time counts as a double tap
                this.mHomeDoubleEventTime = event.getEventTime() + 340;
                if (SAFE_DEBUG) {
                    Log.d(TAG, "Home doubletap first event time=" + this.mHomeDoubleEventTime);
                }
                return true;
            }
            if (this.mHomeDoubleTapPending) {
                // Presses within 40 ms of the armed release are dropped. A release at 5000 and a
                // press at 5030 give 30, so the press returns false while the pending timeout
                // still runs; a press at 5100 gives 100 and counts as the second tap.
                if (event.getEventTime() - this.mHomeKeyLastEventTime > 40) {
                    this.mHomeDoubleTapPending = false;
                    this.mHandler.removeCallbacks(this.mHomeDoubleTapTimeoutRunnable);
                    // With triple tap enabled the double-tap action waits for the triple timeout;
                    // otherwise it runs now and the fake flag absorbs a third press.
                    if (this.mSamsungPolicy.isTripleTapHomeLaunchEnabled()) {
                        this.mHomeTripleTapPending = true;
                    } else {
                        this.mHomeFakeTripleTapPending = true;
                        handleDoubleTapLaunch(keyCode);
                    }
                    return true;
                }
                Log.d(TAG, "Home doubletap drop for time=" + (event.getEventTime() - this.mHomeKeyLastEventTime));
                this.mHomeKeyLastEventTime = 0;
                return false;
            } else if (this.mHomeTripleTapPending) {
                this.mHomeTripleTapPending = false;
                this.mHandler.removeCallbacks(this.mHomeTripleTapTimeoutRunnable);
                handleTripleTapOnHome();
                return true;
            } else if (!this.mHomeFakeTripleTapPending) {
                return false;
            } else {
                // A third press after an immediate double tap ends the sequence and leaves the
                // press to normal handling.
                this.mHomeFakeTripleTapPending = false;
                return false;
            }
        }
    }

    public boolean isHomeConsumed() {
        return this.mHomeConsumed;
    }

    /**
     * Sends a double-click broadcast to all users' receivers that hold the named permission, with
     * the key code in the KEYCODE extra.
     */
    public void sendBroadcastDoubleClick(int keyCode) {
        if (SemPhoneWindowManager.DEBUG_INPUT) {
            Log.d(TAG, "send double click broadcast keyCode=" + keyCode);
        }
        Intent intent = new Intent(INTENT_ACTION_DOUBLE_CLICK);
        intent.putExtra("KEYCODE", keyCode);
        this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL, INTENT_PERMISSION_DOUBLE_CLICK);
    }

    /**
     * The broadcast goes out before any check, so it is sent even when the launch is blocked. The
     * checks run in order and the first match logs and stops. The press is marked consumed and
     * launched only when the cover is open and no system key request holds this key.
     */
    public void handleDoubleTapLaunch(int keyCode) {
        sendBroadcastDoubleClick(keyCode);
        if (this.mSamsungPolicy.isEnabledLGTPolicy()) {
            Log.i(TAG, "home double tap was blocked by lgt policy");
            return;
        }
        if (this.mSamsungPolicy.isDomesticOtaStart()) {
            Log.i(TAG, "home double tap was blocked by OTA status");
        } else if (this.mSamsungPolicy.isInteractionControlEnabled(3)) {
            Log.i(TAG, "home double tap was blocked by access control");
        } else if (!this.mPolicy.isUserSetupComplete()) {
            Log.i(TAG, "home double tap was blocked because UserSetup not completed");
        } else if (SemKeyguardServiceDelegate.isSimLocked(this.mPolicy.mKeyguardDelegate)) {
            Log.i(TAG, "home double tap was blocked by SimLock");
        } else if (this.mSamsungPolicy.isCarrierLocked()) {
            Log.i(TAG, "home double tap was blocked by CarrierLock");
        } else if (this.mSamsungPolicy.isCoverOpen()) {
            if (this.mSamsungPolicy.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode)) {
                Log.i(TAG, "double tap home key was blocked by SystemKeyRequested");
                return;
            }
            this.mHomeConsumed = true;
            this.mSamsungPolicy.launchDoubleTap(keyCode);
        } else {
            Log.i(TAG, "home double tap was blocked because cover was closed");
        }
    }

    // The field runnables' targets (MultiTapKeyManagerNew0..3Runnable).

    static void _lambda$new$0(MultiTapKeyManager manager) {
        manager.onHomeDoubleTapTimeout();
    }

    static void _lambda$new$1(MultiTapKeyManager manager) {
        manager.onHomeTripleTapTimeout();
    }

    static void _lambda$new$2(MultiTapKeyManager manager) {
        manager.onResetDoubleTapTimeout();
    }

    static void _lambda$new$3(MultiTapKeyManager manager) {
        manager.onResetTripleTapTimeout();
    }
}
