/*
 * Turns force (pressure) touches at the bottom edge of the screen into navigation key presses and
 * keyguard dismissal. The owning policy calls init and setInitialDisplaySize first, then reports
 * each press with onForcePressed and its release with onForceReleased; both map the touch point to
 * a left, center or right zone with judgeEvent. A press that passes the ignore checks plays a
 * haptic and arms mHapticPlayedOnPressed, and the release needs that flag before it plays its own
 * haptic and injects the mapped key. Keyguard dismissal is posted to the handler and, while the
 * device is going to sleep, held as a pending request that expires after 1500 ms.
 */
package com.android.server.policy;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Slog;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;
import android.os.Build;
import android.os.SemVibrationEffect;
import android.view.accessibility.SemAccessibilityManager;

public class NavBarForceTouchPolicyManager {
    private static final String TAG = NavBarForceTouchPolicyManager.class.getSimpleName();
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    /**
     * Tolerance for comparing two aspect ratios as floats in isConventionalMode.
     */
    private static final float EPSILON = 0.00001f;

    /**
     * Width share of the center zone, as a fraction of the initial display width, used when the
     * screen is fully on and the nav bar is visible.
     */
    private static final double KEY_PROPORTION_VISIBLE = 0.2222f;
    /**
     * Share used in every other case; at about a third, the center zone meets the left and right
     * thirds.
     */
    private static final double KEY_PROPORTION_INVISIBLE = 0.3334f;

    /**
     * Zone codes returned by judgeEvent; EVENT_INVALID means the point lies outside every key
     * zone.
     */
    private static final int EVENT_INVALID = 0;
    private static final int EVENT_LEFT_KEY = 1;
    private static final int EVENT_CENTER_KEY = 2;
    private static final int EVENT_RIGHT_KEY = 3;

    /**
     * How long a dismissal held during going-to-sleep stays pending before the timeout runnable
     * drops it.
     */
    private static final int PENDING_DISMISS_KEYGUARD_TIMEOUT_MILLIS = 1500;

    private Context mContext;
    private Handler mHandler;
    private SamsungPhoneWindowManager mSamsungPolicy;
    private Vibrator mVibrator;

    private AccessibilityManager mAccessibilityManager;
    /**
     * Set by setHomeConsumed between a press and its release so that release injects no HOME;
     * cleared at each press.
     */
    private boolean mHomeConsumed;
    /**
     * True only after a press that passed every ignore check and landed in a key zone;
     * onForceReleased acts only while it is set, and clears it.
     */
    private boolean mHapticPlayedOnPressed;
    /**
     * Nav bar visibility sampled at press time and compared with the visibility at release.
     */
    private boolean mNavBarVisibleOnPressed;

    /**
     * Current and initial display sizes from setInitialDisplaySize; judgeEvent measures x and y
     * against the initial size.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mInitialDisplayWidth;
    private int mInitialDisplayHeight;

    /**
     * Set while a dismissal waits out the going-to-sleep phase; cleared by the timeout or by
     * dismissKeyguardByPendingRequest.
     */
    private boolean mPendingDismissKeyguard = false;

    /**
     * Injects the key mapped to a zone and returns false, or returns true without injecting when
     * the zone is invalid or the center zone's HOME was consumed.
     */
    private boolean generateKeyEvent(int event) {
        int navBarKeyOrder = getNavBarKeyOrder();

        if (DEBUG) Slog.d(TAG,
                "generateKeyEvent: event=" + event + ", navBarKeyOrder=" + navBarKeyOrder);

        switch (event) {
            case EVENT_LEFT_KEY:
                // With key order 0 the left zone is app switch and the right zone is back; any
                // other stored order swaps them.
                injectKeyEvent(navBarKeyOrder == 0 ? KeyEvent.KEYCODE_APP_SWITCH : KeyEvent.KEYCODE_BACK);
                break;
            case EVENT_CENTER_KEY:
                if (mHomeConsumed) {
                    return true;
                }
                injectKeyEvent(KeyEvent.KEYCODE_HOME);
                break;
            case EVENT_RIGHT_KEY:
                injectKeyEvent(navBarKeyOrder == 0 ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_APP_SWITCH);
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Does nothing unless the unlock-with-home-button setting is on; the dismissal itself runs
     * later on the handler thread, where it may be deferred.
     */
    private void dismissKeyguard() {
        if (DEBUG) Slog.d(TAG, "dismissKeyguard: callers=" + Debug.getCallers(4));

        if (!isUnlockWithHomeButtonEnabled()) {
            Slog.i(TAG, "dismissKeyguard: ignored: isUnlockWithHomeButtonEnabled false");
            return;
        }

        mHandler.post(new NavBarForceTouchPolicyManagerDismissRunnable(this));
    }

    private int getNavBarKeyOrder() {
        return Settings.Global.getInt(mContext.getContentResolver(),
                "navigationbar_key_order", 0);
    }

    /**
     * Sends a full press as a DOWN followed by an UP for the same key code; negative codes are
     * skipped.
     */
    private void injectKeyEvent(int keycode) {
        if (keycode < 0) {
            return;
        }
        // DOWN and UP share one uptime stamp.
        long now = SystemClock.uptimeMillis();
        injectKeyEvent(keycode, KeyEvent.ACTION_DOWN, now);
        injectKeyEvent(keycode, KeyEvent.ACTION_UP, now);
    }

    /**
     * Builds a virtual-keyboard key event with no repeat or meta state and the flag value as
     * given, then injects it asynchronously, so the call returns without waiting for dispatch.
     */
    private void injectKeyEvent(int keyCode, int action, long when) {
        KeyEvent ev = new KeyEvent(when, when, action, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 1048648,
                InputDevice.SOURCE_KEYBOARD);
        InputManager.getInstance().injectInputEvent(ev,
                InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    /**
     * True when the current aspect ratio differs from the initial one by more than EPSILON; with
     * 1080x2220 at both sizes the difference is 0, so false.
     */
    private boolean isConventionalMode() {
        return Math.abs((float) mInitialDisplayHeight / mInitialDisplayWidth
                - (float) mDisplayHeight / mDisplayWidth) > EPSILON;
    }

    /**
     * Secure setting equal to 1; onForcePressed honors it only while the screen is on.
     */
    private boolean isGamePressureTouchLocked() {
        return Settings.Secure.getInt(mContext.getContentResolver(),
                "game_pressure_touch_lock", 0) == 1;
    }

    /**
     * True if either of the two queried accessibility feedback types is enabled.
     */
    private boolean isTalkBackEnabled() {
        return SemAccessibilityManager.semIsAccessibilityServiceEnabled(mAccessibilityManager, 32) ||
                SemAccessibilityManager.semIsAccessibilityServiceEnabled(mAccessibilityManager, 16);
    }

    private boolean isUnlockWithHomeButtonEnabled() {
        return Settings.Global.getInt(
                mContext.getContentResolver(), "navigationbar_unlock_with_home_button", 0) != 0;
    }

    /**
     * Returns EVENT_INVALID when there is no navigation bar or bar frame, otherwise maps the point
     * to a zone measured against the initial display size.
     */
    private int judgeEvent(int x, int y, boolean navBarVisible) {
        if (mSamsungPolicy.mPolicy.mNavigationBar == null
                || mSamsungPolicy.mPolicy.mNavigationBar.getFrameLw() == null) {
            return EVENT_INVALID;
        }

        /* It is assumed that Y is normalized for the initial screen size. */
        int inputZone = (int) (mContext.getResources().getDimensionPixelSize(
                        R.dimen.navigation_bar_height_immersive)
                * ((float) mInitialDisplayHeight / mDisplayHeight));
        // The dead zone trims 18.75 percent of the band, rounded, only when the screen is fully on
        // and the bar visible; for a 120 px band that is (int)(22.5 + 0.5) = 23.
        int deadZone = (mSamsungPolicy.mPolicy.mScreenOnFully && navBarVisible) ?
                (int) ((float) inputZone * 0.1875f + 0.5f) : 0;
        double keyProportion = mSamsungPolicy.mPolicy.mScreenOnFully && navBarVisible
                ? KEY_PROPORTION_VISIBLE : KEY_PROPORTION_INVISIBLE;

        if (DEBUG) Slog.d(TAG, "judgeEvent: x=" + x
                + ", y=" + y
                + ", navBarVisible=" + navBarVisible
                + ", mDisplayHeight=" + mDisplayHeight
                + ", mInitialDisplayWidth=" + mInitialDisplayWidth
                + ", mInitialDisplayHeight=" + mInitialDisplayHeight
                + ", mScreenOnFully=" + mSamsungPolicy.mPolicy.mScreenOnFully
                + ", inputZone=" + inputZone
                + ", deadZone=" + deadZone);

        // Example with initial 1080x2220, a 120 px band and a visible bar: y below 2220 - (120 -
        // 23) = 2123 is invalid; x under 360 is left; x from about 420.01 to 659.99 is center; x
        // over 720 is right; 360 to 420 and 660 to 720 are invalid gaps. With the invisible share
        // the center covers 360 to 720 inclusive, leaving no gaps.
        if (y < (mInitialDisplayHeight - (inputZone - deadZone))) {
            return EVENT_INVALID;
        } else if (x < mInitialDisplayWidth / 3) {
            return EVENT_LEFT_KEY;
        } else if (x < mInitialDisplayWidth / 2 + (mInitialDisplayWidth * keyProportion) / 2.0
                && mInitialDisplayWidth / 2 - (mInitialDisplayWidth * keyProportion) / 2.0 < x) {
            return EVENT_CENTER_KEY;
        } else if (mInitialDisplayWidth / 3 * 2 < x) {
            return EVENT_RIGHT_KEY;
        } else {
            return EVENT_INVALID;
        }
    }

    /**
     * While going to sleep, marks the request pending, schedules the timeout and returns true so
     * the posted dismissal skips dismissing now.
     */
    private boolean pendingDismissKeyguard() {
        if (mSamsungPolicy.mPolicy.mGoingToSleep) {
            mPendingDismissKeyguard = true;
            mHandler.postDelayed(new NavBarForceTouchPolicyManagerPendingDismissRunnable(this),
                    PENDING_DISMISS_KEYGUARD_TIMEOUT_MILLIS);
            return true;
        }
        return false;
    }

    public void clearPendingDismissKeyguard(String reason) {
        if (!mPendingDismissKeyguard) return;
        if (DEBUG) Slog.d(TAG, "clearPendingDismissKeyguard, reason=" + reason);
        mPendingDismissKeyguard = false;
    }

    /**
     * Clears the flag first, then goes through dismissKeyguard again, which rechecks the setting
     * and the going-to-sleep state.
     */
    public void dismissKeyguardByPendingRequest() {
        if (mPendingDismissKeyguard) {
            clearPendingDismissKeyguard("dismissKeyguardByPendingRequest");
            dismissKeyguard();
        }
    }


    /**
     * Must run before any other method; the Handler binds to the calling thread's Looper, so
     * posted dismissals run on that thread.
     */
    public void init(Context context, SamsungPhoneWindowManager policy) {
        mContext = context;
        mSamsungPolicy = policy;
        mHandler = new Handler();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Returns true when the press is ignored or lands outside every zone, false when it hits a key
     * zone.
     */
    public boolean onForcePressed(int x, int y) {
        int event;
        boolean navBarVisible = (mSamsungPolicy.mPolicy.mNavigationBar != null
                && mSamsungPolicy.mPolicy.mNavigationBar.isVisibleLw());

        event = judgeEvent(x, y, navBarVisible);

        if (DEBUG) Slog.d(TAG, "onForcePressed: event=" + event + ", mHomeConsumed=" + mHomeConsumed);

        // Per-gesture state is reset before the ignore checks, so an ignored press leaves
        // mHapticPlayedOnPressed false and its release does nothing; the log above still shows the
        // previous gesture's mHomeConsumed.
        mHomeConsumed = false;
        mHapticPlayedOnPressed = false;
        mNavBarVisibleOnPressed = navBarVisible;

        if (isConventionalMode()) {
            Slog.i(TAG, "onForcePressed: ignored: isConventionalMode");
            return true;
        }
        if (mSamsungPolicy.mSamsungWindowManagerFuncs.hasOneHandOpSpec()) {
            Slog.i(TAG, "onForcePressed: ignored: isOneHandOpEnabled");
            return true;
        }
        if (mSamsungPolicy.mPolicy.isScreenOn() && isGamePressureTouchLocked()) {
            Slog.i(TAG, "onForcePressed: ignored: disabled by game launcher");
            return true;
        }
        if (isTalkBackEnabled()) {
            Slog.i(TAG, "onForcePressed: ignored: isTalkBackEnabled");
            return true;
        }
        // Press haptic only for a valid zone; this also arms the release.
        if (event != EVENT_INVALID) {
            mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50038, -1, SemVibrationEffect.SemMagnitudeType.TYPE_FORCE));
            mHapticPlayedOnPressed = true;
        }

        // dismissKeyguard only when nav bar is invisible, or
        // the gesture navigation is enabled
        if ((!navBarVisible || PolicyControl.isGestureNavBarEnabled())
                && mSamsungPolicy.mPolicy.isKeyguardShowingAndNotOccluded()) {
            // The dismissal does not depend on the zone, so a press outside every key zone can
            // still request it.
            dismissKeyguard();
        }

        return event == EVENT_INVALID;
    }

    public void onForcePressedSleep() {
        if (DEBUG) Slog.d(TAG, "onForcePressedSleep");
        dismissKeyguard();
    }

    /**
     * Acts only for a press that armed the haptic, otherwise returns true; the zone is judged
     * again here, so a finger that moved to another zone triggers that zone's key.
     */
    public boolean onForceReleased(int x, int y) {
        if (DEBUG) Slog.d(TAG, "onForceReleased: x=" + x + ", y=" + y
                + ", mHomeConsumed=" + mHomeConsumed
                + ", mHapticPlayedOnPressed=" + mHapticPlayedOnPressed
                + ", mNavBarVisibleOnPressed=" + mNavBarVisibleOnPressed);

        if (mHapticPlayedOnPressed) {
            mHapticPlayedOnPressed = false;
            int event;
            boolean navBarVisible = (mSamsungPolicy.mPolicy.mNavigationBar != null
                    && mSamsungPolicy.mPolicy.mNavigationBar.isVisibleLw());

            event = judgeEvent(x, y, navBarVisible);

            if (event != EVENT_INVALID) {
                mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50039, -1, SemVibrationEffect.SemMagnitudeType.TYPE_FORCE));
            }

            // With the bar visible at both press and release and gesture navigation off, no key is
            // injected and true is returned.
            if (navBarVisible && mNavBarVisibleOnPressed && !PolicyControl.isGestureNavBarEnabled()) {
                return true;
            }
            return generateKeyEvent(event);
        }
        return true;
    }

    /**
     * Plays only the release haptic, with no zone check or key injection.
     */
    public void onForceReleasedSleep(boolean playHaptic) {
        if (DEBUG) Slog.d(TAG, "onForceReleasedSleep: playHaptic=" + playHaptic);
        if (playHaptic) {
            mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50039, -1, SemVibrationEffect.SemMagnitudeType.TYPE_FORCE));
        }
    }

    /**
     * Affects only the next release's center-zone injection, until the next press clears it.
     */
    public void setHomeConsumed() {
        if (DEBUG) Slog.d(TAG, "setHomeConsumed");
        mHomeConsumed = true;
    }

    /**
     * Must be called before any press, since judgeEvent and isConventionalMode divide by these
     * values.
     */
    public void setInitialDisplaySize(int width, int height, int initialWidth, int initialHeight) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        mInitialDisplayWidth = initialWidth;
        mInitialDisplayHeight = initialHeight;
    }

    /** The posted part of dismissKeyguard (NavBarForceTouchPolicyManagerDismissRunnable). */
    static void _lambda$dismissKeyguard$0(NavBarForceTouchPolicyManager manager) {
        // Deferred while going to sleep; otherwise the keyguard is dismissed at once with no
        // callback.
        if (manager.pendingDismissKeyguard()) {
            if (DEBUG) Slog.d(TAG, "dismissKeyguard, pending to dismissKeyguard by going to sleep");
            return;
        }
        manager.mSamsungPolicy.mPolicy.dismissKeyguardLw(null, TAG);
    }

    /** The timeout of a pending dismiss (NavBarForceTouchPolicyManagerPendingDismissRunnable). */
    static void _lambda$pendingDismissKeyguard$1(NavBarForceTouchPolicyManager manager) {
        // Clears the request only if still pending; when dismissKeyguardByPendingRequest already
        // ran, the flag is false and this does nothing.
        if (manager.mPendingDismissKeyguard) {
            if (DEBUG) Slog.d(TAG, "dismissKeyguard, pending to dismissKeyguard by going to sleep");
            manager.clearPendingDismissKeyguard("timeout");
        }
    }
}
