/*
 * Tracks which hardware keys are held and detects multi-key chords whose keys go down within 150
 * ms of each other. It keeps three parallel arrays indexed by the KEY_ slot constants: whether a
 * key is held, whether a chord has claimed it, and its down time.
 * interceptKeyCombinationBeforeQueueing updates a slot on each down or up and runs the matching
 * intercept checks. A matched chord marks its keys consumed, clears any other pending chord action
 * and posts a runnable on mHandler; releasing a key first removes that runnable.
 * isConsumedKeyCombination then swallows the claimed keys, and the getKeyCombinationTime methods
 * report how long a caller should wait for a partner key.
 */
package com.android.server.policy;

import android.app.ActivityManagerNative;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Slog;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.samsung.android.rune.CoreRune;

import java.io.PrintWriter;
import android.app.ActivityTaskManager;
import android.os.SemFactoryTest;

public class SemKeyCombinationManager {
    private static final boolean DEBUG_INPUT = SemPhoneWindowManager.DEBUG_INPUT;
    private static final String INTERACTION_CONTROL_INTENT = "com.samsung.accessibility.TOGGLE_MODE";
    private static final boolean SAFE_DEBUG = CoreRune.SAFE_DEBUG;
    private static final long SCREENSHOT_CHORD_DEBOUNCE_DELAY_MILLIS = 150;
    /**
     * Capture type passed to takeScreenshot by the screenshot chord runnable.
     */
    static final int SCREEN_CAPTURE_ORIGINAL = 1;
    private static final String TAG = "KeyCombinationManager";
    private static final long SYSDUMP_CHORD_DEBOUNCE_DELAY_MILLIS = 150;
    /**
     * Static cache for isScreenShotChordEnabled, shared by all instances; once checked, the first
     * Context's resource value is kept for the life of the process.
     */
    private static boolean mScreenShotChordEnableChecked = false;
    private static boolean mScreenShotChordEnabled = false;
    // Indices into mTriggered, mConsumed and mTime
    private final int KEY_APP_SWITCH;
    private final int KEY_BACK;
    private final int KEY_ENTER;
    private final int KEY_HOME;
    private final int KEY_MENU;
    private final int KEY_POWER;
    private final int KEY_RESET;
    private final int KEY_SYSTEM_SIZE;
    private final int KEY_VOLUME_DOWN;
    private final int KEY_VOLUME_UP;
    private final int KEY_WIFI_PROTECTED_SETUP;
    private final Runnable mAccessibilityShortcutLongPress;
    Context mContext;
    /**
     * Set when a chord claims a key so its later events are swallowed; isConsumedKeyCombination
     * clears it on that key's up.
     */
    private boolean[] mConsumed;
    private final Runnable mFactoryTestChordLongPressRunnable;
    Handler mHandler;
    private final Runnable mInteractionControlChordLongPressFromHome;
    private final Runnable mInteractionControlChordLongPressFromPower;
    /**
     * Set by the volume-up plus power chord. The release of either key runs
     * checkDirectAccessTriggered, which acts only if the flag is still set. The 2000 ms long-press
     * runnable clears it, so holding the chord runs interaction control instead of direct access.
     */
    private boolean mIsDirectAccessShortPressed;
    SamsungPhoneWindowManager mSamsungPolicy;
    SemPhoneWindowManager<SamsungPhoneWindowManager, MultiDisplayPolicyManager, MultiPhoneWindowManager> mPolicy;
    private final Runnable mResetHomeKeyTriggeredRunnable;
    private final Runnable mResetVolumeDownKeyTriggeredRunnable;
    private final Runnable mResetVolumeUpKeyTriggeredRunnable;
    private final Runnable mScreenshotChordLongPressRunnable;
    private final Runnable mSysDumpLongPressRunnable;
    private final Runnable mStopLockTaskModePinnedChordLongPress;
    /**
     * Down times from KeyEvent.getDownTime, compared against SystemClock.uptimeMillis in the chord
     * checks, so both are on the uptime clock.
     */
    private long[] mTime;
    /**
     * True from a key's recorded down until its up or a reset runnable; the down branches skip a
     * slot already true, so key repeats keep the first down time.
     */
    private boolean[] mTriggered;


    /**
     * Runnable shared by two chords, home plus volume down and the power chord's long press; the
     * flag records which one posted it.
     */
    private class InteractionControlChordLongPress implements Runnable {
        private boolean mIsLaunchFromPowerKey;

        public InteractionControlChordLongPress(boolean isLaunchFromPowerKey) {
            this.mIsLaunchFromPowerKey = isLaunchFromPowerKey;
        }

        public void run() {
            // A long press from the power chord must not also start direct access when the keys
            // are later released.
            if (this.mIsLaunchFromPowerKey) {
                SemKeyCombinationManager.this.mIsDirectAccessShortPressed = false;
            }
            Intent intent = new Intent(SemKeyCombinationManager.INTERACTION_CONTROL_INTENT);
            intent.setComponent(new ComponentName("com.samsung.accessibility",
                    "com.samsung.accessibility.interactioncontrol.AccessControlReceiver"));
            SemKeyCombinationManager.this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
            Slog.d("KeyCombinationManager", "Intercation Control mesage : broadcast");
        }
    }

    /**
     * Handler() binds to the looper of the constructing thread, so every chord and reset runnable
     * runs there. The runnables are built before mContext and the policies are assigned, which
     * works because they read those fields only when run.
     */
    public SemKeyCombinationManager(Context context, SemPhoneWindowManager policy, SamsungPhoneWindowManager samsungPolicy) {
        mHandler = new Handler();
        mTriggered = new boolean[10];
        mConsumed = new boolean[10];
        mTime = new long[10];
        // Slots 0 to 9, matching the length-10 arrays.
        KEY_SYSTEM_SIZE = 10;
        KEY_VOLUME_DOWN = 0;
        KEY_VOLUME_UP = 1;
        KEY_HOME = 2;
        KEY_POWER = 3;
        KEY_MENU = 4;
        KEY_WIFI_PROTECTED_SETUP = 5;
        KEY_ENTER = 6;
        KEY_BACK = 7;
        KEY_APP_SWITCH = 8;
        KEY_RESET = 9;
        mInteractionControlChordLongPressFromPower = new InteractionControlChordLongPress(true);
        mInteractionControlChordLongPressFromHome = new InteractionControlChordLongPress(false);
        // Launches the sys dump activity from the menu, power and enter chord; a missing activity
        // is ignored without logging.
        mSysDumpLongPressRunnable = new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setFlags(268435456);
                    intent.setClassName("com.sec.android.app.servicemodeapp",
                            "com.sec.android.app.servicemodeapp.SysDump");
                    intent.putExtra("remote", true);
                    intent.putExtra("noti", true);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        };
        mScreenshotChordLongPressRunnable = new Runnable() {
            public void run() {
                // Reads the home slot when the runnable runs, not when it was posted, so the
                // policy learns whether home is still held.
                mSamsungPolicy.takeScreenshot(SCREEN_CAPTURE_ORIGINAL, mTriggered[KEY_HOME]);
            }
        };
        // Posted 3000 ms after the factory-test chord; a missing activity is logged and otherwise
        // ignored.
        mFactoryTestChordLongPressRunnable = new Runnable() {
            public void run() {
                if (SemKeyCombinationManager.SAFE_DEBUG) {
                    Slog.d("KeyCombinationManager", "factoryTestChordLongPressRunnable : startActivity");
                }
                Intent intent = new Intent();
                intent.setClassName("com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestMain");
                intent.setFlags(872415232);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Slog.w("KeyCombinationManager", "No activity to launch factorytestmain.", e);
                }
            }
        };
        // Clears a key's triggered state if its up event never arrives
        mResetHomeKeyTriggeredRunnable = new Runnable() {
            public void run() {
                if (mTriggered[KEY_HOME]) {
                    Slog.d("KeyCombinationManager", "Reset home triggered");
                    mTriggered[KEY_HOME] = false;
                    cancelPendingChordAction();
                }
            }
        };
        // Posted 5000 ms after a volume key's first down and removed on its up.
        mResetVolumeDownKeyTriggeredRunnable = new Runnable() {
            public void run() {
                if (mTriggered[KEY_VOLUME_DOWN]) {
                    Slog.d("KeyCombinationManager", "Reset volume down triggered");
                    mTriggered[KEY_VOLUME_DOWN] = false;
                    cancelPendingChordAction();
                }
            }
        };
        mResetVolumeUpKeyTriggeredRunnable = new Runnable() {
            public void run() {
                if (mTriggered[KEY_VOLUME_UP]) {
                    Slog.d("KeyCombinationManager", "Reset volume up triggered");
                    mTriggered[KEY_VOLUME_UP] = false;
                    cancelPendingChordAction();
                }
            }
        };
        mAccessibilityShortcutLongPress = new Runnable() {
            public void run() {
                Slog.d("KeyCombinationManager", "interceptAccessibilityShortcut");
                mPolicy.accessibilityShortcutActivated();
            }
        };
        mStopLockTaskModePinnedChordLongPress = new Runnable() {
            public void run() {
                if (SemPhoneWindowManager.DEBUG_INPUT) {
                    Slog.d("KeyCombinationManager", "Stop Lock Task Mode");
                }
                try {
                    ActivityTaskManager.getService().stopSystemLockTaskMode();
                } catch (RemoteException e) {
                    Slog.e("KeyCombinationManager", "Unable to reach activity manager", e);
                }
            }
        };
        mContext = context;
        mPolicy = policy;
        mSamsungPolicy = samsungPolicy;
        mTriggered = new boolean[10];
        mConsumed = new boolean[10];
        mTime = new long[10];
    }

    /**
     * If the reset slot and power are both held, both are claimed, and the policy's pending
     * power-key and factory-reset chord actions are cancelled.
     */
    private void blockFactoryResetIfNeeded() {
        if (mTriggered[9] && mTriggered[KEY_POWER]) {
            mConsumed[9] = true;
            mConsumed[KEY_POWER] = true;
            mPolicy.cancelPendingPowerKeyAction();
            mSamsungPolicy.cancelFactoryResetPendingChordAction();
        }
    }

    /**
     * Called on every chord match and every tracked key up, so at most one chord action is pending
     * and releasing early stops it. The sys dump runnable is removed only under the LDU flag,
     * which is also the only case in which it is posted.
     */
    private void cancelPendingChordAction() {
        mHandler.removeCallbacks(mScreenshotChordLongPressRunnable);
        mHandler.removeCallbacks(mFactoryTestChordLongPressRunnable);
        if (CoreRune.FW_RESTRICTED_INPUT_IN_LDU) {
            mHandler.removeCallbacks(mSysDumpLongPressRunnable);
        }
        mHandler.removeCallbacks(mInteractionControlChordLongPressFromPower);
        mHandler.removeCallbacks(mInteractionControlChordLongPressFromHome);
        mHandler.removeCallbacks(mAccessibilityShortcutLongPress);
        mHandler.removeCallbacks(mStopLockTaskModePinnedChordLongPress);
    }

    /**
     * Runs on power or volume-up release and consumes the direct-access flag once. If the
     * setup-wizard check guarded by CoreRune.FW_VZW_SETUP_WIZARD reports it running, it only logs.
     * On a provisioned device it sets app op 23 if needed and starts the direct access service.
     * Otherwise the setupwizard setting read below picks the path.
     */
    private void checkDirectAccessTriggered() {
        if (mIsDirectAccessShortPressed) {
            mIsDirectAccessShortPressed = false;
            boolean isProvisioned = mSamsungPolicy.isDeviceProvisioned();
            if (!(CoreRune.FW_VZW_SETUP_WIZARD && SamsungPhoneWindowManager.isVzwSetupWizardRunning(isProvisioned))) {
                if (isProvisioned) {
                    AppOpsManager appOps = mSamsungPolicy.mAppOpsManager;
                    mSamsungPolicy.setAppOpsPermissionIfNeeded(23);
                    mSamsungPolicy.startDirectAccessService();
                    Slog.d("KeyCombinationManager", "direct access mesage : service");
                    return;
                }
                boolean bixbyModeEnabled;
                // A missing setting reads as 0, which leads to the talkback call.
                if (Settings.System.getInt(mContext.getContentResolver(), "setupwizard_bixby_mode", 0) == 1) {
                    bixbyModeEnabled = true;
                } else {
                    bixbyModeEnabled = false;
                }
                if (bixbyModeEnabled) {
                    String msg = String.format(mContext.getResources().getString(17039673));
                    if (msg != null) {
                        // The toast is posted to the main looper, and the delay is the numeric
                        // value of Toast.LENGTH_SHORT taken as milliseconds.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                Toast.makeText(SemKeyCombinationManager.this.mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        }, (long) Toast.LENGTH_SHORT);
                    }
                    Slog.i("KeyCombinationManager", "block to trigger talkbackMode when Bixby Setup Wizard is enable");
                } else {
                    mSamsungPolicy.callAccessibilityTalkbackMode();
                }
                return;
            }
            Slog.i("KeyCombinationManager", "block to trigger accessiblity when Verizon Setup Wizard Running");
        }
    }

    /**
     * Long-press delay used by the home and menu screenshot chords, interaction control from home,
     * sys dump and the lock-task chord.
     */
    private long getChordLongPressDelay() {
        return ViewConfiguration.getGlobalActionKeyTimeout();
    }

    /**
     * Needs both volume keys held with home and power up. The two down times must differ by less
     * than 150 ms in either order, for example 1000 and 1120 pass while 1000 and 1150 fail. The
     * action then waits for the accessibility shortcut timeout, so releasing either volume key
     * before it fires cancels it.
     */
    private void interceptAccessibilityShortcut() {
        if (!(CoreRune.FW_VZW_SETUP_WIZARD && SamsungPhoneWindowManager.isVzwSetupWizardRunning(mSamsungPolicy.isDeviceProvisioned()))) {
            if (!mPolicy.mAccessibilityShortcutController.isAccessibilityShortcutAvailable(mPolicy.isKeyguardLocked())) {
                Slog.d("KeyCombinationManager", "Accessibility Shortcut unAvailable");
                return;
            } else if (!mTriggered[KEY_VOLUME_DOWN] || !mTriggered[KEY_VOLUME_UP] || mTriggered[KEY_HOME] || mTriggered[KEY_POWER] || Math.abs(mTime[KEY_VOLUME_DOWN] - mTime[KEY_VOLUME_UP]) >= 150) {
                return;
            } else {
                Slog.d("KeyCombinationManager", new StringBuilder().append("interceptAccessibilityShortcut - success and waiting long press : volumeDownKeyTime=").append(mTime[KEY_VOLUME_DOWN]).append("volumeUpKeyTime=").append(mTime[KEY_VOLUME_UP]).toString());
                mConsumed[KEY_VOLUME_DOWN] = true;
                mConsumed[KEY_VOLUME_UP] = true;
                cancelPendingChordAction();
                mHandler.postDelayed(mAccessibilityShortcutLongPress, ViewConfiguration.get(mContext).getAccessibilityShortcutKeyTimeout());
                return;
            }
        }
        Slog.d("KeyCombinationManager", "Block to trigger accessiblity via keycode when Verizon Setup Wizard Running");
    }

    /**
     * Volume up and power held, volume down not held, and now no more than 150 ms after each down.
     * For example, volume up at 1000 and power at 1100 checked at 1100 match; power at 1200 fails
     * because 1200 exceeds 1150. Holding for 2000 ms runs interaction control.
     */
    private void interceptDirectAccessChord() {
        if (mTriggered[KEY_VOLUME_UP] && mTriggered[KEY_POWER] && !mTriggered[KEY_VOLUME_DOWN]) {
            long now = SystemClock.uptimeMillis();
            if (now <= mTime[KEY_VOLUME_UP] + 150 && now <= mTime[KEY_POWER] + 150) {
                mIsDirectAccessShortPressed = true;
                mConsumed[KEY_VOLUME_UP] = true;
                mConsumed[KEY_POWER] = true;
                mPolicy.cancelPendingPowerKeyAction();
                cancelPendingChordAction();
                mHandler.postDelayed(mInteractionControlChordLongPressFromPower, 2000);
            }
        }
    }

    /**
     * Only on a factory binary: slot 5 plus power within 150 ms claims both keys and waits 3000 ms
     * before launching the factory test.
     */
    private void interceptFactoryTestChord() {
        if (SemFactoryTest.isFactoryBinary()) {
            if (mTriggered[5] && mTriggered[KEY_POWER]) {
                long now = SystemClock.uptimeMillis();
                if (now <= mTime[KEY_POWER] + 150 && now <= mTime[5] + 150) {
                    mConsumed[5] = true;
                    mConsumed[KEY_POWER] = true;
                    mPolicy.cancelPendingPowerKeyAction();
                    cancelPendingChordAction();
                    mHandler.postDelayed(mFactoryTestChordLongPressRunnable, 3000);
                }
            }
        }
    }

    /**
     * Only when interaction control is on: home and volume down with volume up and power not held.
     */
    private void interceptInteractionControlChord() {
        if (mSamsungPolicy.isInteractionControlTurnedOn()) {
            if (mTriggered[KEY_HOME] && mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_VOLUME_UP] && !mTriggered[KEY_POWER]) {
                long now = SystemClock.uptimeMillis();
                if (now <= mTime[KEY_HOME] + 150 && now <= mTime[KEY_VOLUME_DOWN] + 150) {
                    mConsumed[KEY_HOME] = true;
                    mConsumed[KEY_VOLUME_DOWN] = true;
                    cancelPendingChordAction();
                    mHandler.postDelayed(mInteractionControlChordLongPressFromHome, getChordLongPressDelay());
                }
            }
        }
    }

    /**
     * Three variants. Volume down plus power posts the screenshot at once with no long-press wait.
     * Home plus power, and menu plus power, wait the long-press delay, so an early release cancels
     * them. Nothing runs unless the chord is enabled by resource and the policy reports the screen
     * fully on.
     */
    private void interceptScreenshotChord() {
        if (!isScreenShotChordEnabled(mContext) || !mPolicy.mScreenOnFully) {
            Slog.d("KeyCombinationManager", new StringBuilder().append("Can't start screenshot. mScreenOnFully=").append(mPolicy.mScreenOnFully).toString());
            return;
        }
        if (mTriggered[KEY_VOLUME_DOWN] && mTriggered[KEY_POWER] && !mTriggered[KEY_VOLUME_UP] && !mTriggered[KEY_HOME]) {
            long now = SystemClock.uptimeMillis();
            if (now <= mTime[KEY_VOLUME_DOWN] + 150 && now <= mTime[KEY_POWER] + 150) {
                mConsumed[KEY_VOLUME_DOWN] = true;
                mConsumed[KEY_POWER] = true;
                mPolicy.cancelPendingPowerKeyAction();
                cancelPendingChordAction();
                mHandler.post(mScreenshotChordLongPressRunnable);
            }
        }
        if (mTriggered[KEY_HOME] && mTriggered[KEY_POWER] && !mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_VOLUME_UP]) {
            long now2 = SystemClock.uptimeMillis();
            if (now2 <= mTime[KEY_HOME] + 150 && now2 <= mTime[KEY_POWER] + 150) {
                mConsumed[KEY_HOME] = true;
                mConsumed[KEY_POWER] = true;
                mPolicy.cancelPendingPowerKeyAction();
                cancelPendingChordAction();
                mHandler.postDelayed(mScreenshotChordLongPressRunnable, getChordLongPressDelay());
            }
        }
        // The menu variant applies only without a navigation bar and under the LDU flag, and it
        // excludes the enter slot because menu, power and enter form the sys dump chord.
        if (!mPolicy.hasNavigationBar() && CoreRune.FW_RESTRICTED_INPUT_IN_LDU && mTriggered[KEY_MENU] && mTriggered[KEY_POWER] && !mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_VOLUME_UP] && !mTriggered[6]) {
            long now3 = SystemClock.uptimeMillis();
            if (now3 <= mTime[KEY_MENU] + 150 && now3 <= mTime[KEY_POWER] + 150) {
                mConsumed[KEY_MENU] = true;
                mConsumed[KEY_POWER] = true;
                mPolicy.cancelPendingPowerKeyAction();
                cancelPendingChordAction();
                mHandler.postDelayed(mScreenshotChordLongPressRunnable, getChordLongPressDelay());
            }
        }
    }

    /**
     * In lock task mode with accessibility off, app switch and back within 150 ms claim both keys,
     * and after the long-press delay the runnable stops system lock task mode.
     */
    private void interceptStopLockTaskModePinnedChord() {
        if (mSamsungPolicy.isLockTaskModeEnabled() && !mSamsungPolicy.isAccessiblityEnabled()) {
            if (mTriggered[KEY_APP_SWITCH] && mTriggered[KEY_BACK]) {
                long now = SystemClock.uptimeMillis();
                if (now <= mTime[KEY_APP_SWITCH] + 150 && now <= mTime[KEY_BACK] + 150) {
                    mConsumed[KEY_APP_SWITCH] = true;
                    mConsumed[KEY_BACK] = true;
                    cancelPendingChordAction();
                    mHandler.postDelayed(mStopLockTaskModePinnedChordLongPress, getChordLongPressDelay());
                } else if (SemPhoneWindowManager.DEBUG_INPUT) {
                    Slog.d("KeyCombinationManager", new StringBuilder().append("interceptStopLockTaskModePinnedChord - fail : now=").append(now).append(" homeKeyTime=").append(mTime[KEY_HOME]).append(" backKeyTime=").append(mTime[KEY_BACK]).toString());
                }
            }
        }
    }

    /**
     * Menu, power and enter all down within 150 ms of now, with neither volume key held; called
     * only under the LDU flag.
     */
    private void interceptSysDumpChord() {
        if (mTriggered[KEY_MENU] && mTriggered[KEY_POWER] && mTriggered[6] && !mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_VOLUME_UP]) {
            long now = SystemClock.uptimeMillis();
            if (now <= mTime[KEY_MENU] + 150 && now <= mTime[KEY_POWER] + 150 && now <= mTime[KEY_ENTER] + 150) {
                mConsumed[KEY_MENU] = true;
                mConsumed[KEY_POWER] = true;
                mConsumed[KEY_ENTER] = true;
                mPolicy.cancelPendingPowerKeyAction();
                cancelPendingChordAction();
                mHandler.postDelayed(mSysDumpLongPressRunnable, getChordLongPressDelay());
            }
        }
    }

    /**
     * Lazily reads a boolean resource once; a missing resource caches false. Later calls never
     * re-read it.
     */
    private static boolean isScreenShotChordEnabled(Context context) {
        if (!mScreenShotChordEnableChecked) {
            try {
                mScreenShotChordEnabled = context.getResources().getBoolean(17956978);
            } catch (Resources.NotFoundException e) {
                mScreenShotChordEnabled = false;
            }
            mScreenShotChordEnableChecked = true;
        }
        return mScreenShotChordEnabled;
    }

    /**
     * Prints held and consumed state for most slots; back and app switch show only the held state,
     * and the reset slot is not printed.
     */
    public void dump(String prefix, PrintWriter pw) {
        pw.print(prefix);
        pw.print("PowerKeyTriggered=");
        pw.print(mTriggered[KEY_POWER]);
        pw.print(" PowerKeyConsumed=");
        pw.println(mConsumed[KEY_POWER]);
        pw.print(prefix);
        pw.print("HomeKeyTriggered=");
        pw.print(mTriggered[KEY_HOME]);
        pw.print(" HomeKeyConsumed=");
        pw.println(mConsumed[KEY_HOME]);
        pw.print(prefix);
        pw.print("VolumeDownKeyTriggered=");
        pw.print(mTriggered[KEY_VOLUME_DOWN]);
        pw.print(" VolumeDownKeyConsumed=");
        pw.println(mConsumed[KEY_VOLUME_DOWN]);
        pw.print(prefix);
        pw.print("VolumeUpKeyTriggered=");
        pw.print(mTriggered[KEY_VOLUME_UP]);
        pw.print(" VolumeUpKeyConsumed=");
        pw.println(mConsumed[KEY_VOLUME_UP]);
        pw.print(prefix);
        pw.print("WiFiProtectedSetupKeyTriggered=");
        pw.print(mTriggered[5]);
        pw.print(" WiFiProtectedSetupKeyConsumed=");
        pw.println(mConsumed[5]);
        pw.print(prefix);
        pw.print("BackKeyTriggered=");
        pw.println(mTriggered[KEY_BACK]);
        pw.print(prefix);
        pw.print("RecentKeyTriggered=");
        pw.println(mTriggered[KEY_APP_SWITCH]);
        pw.print(prefix);
        pw.print("MenuKeyTriggered=");
        pw.print(mTriggered[KEY_MENU]);
        pw.print(" MenuKeyConsumed=");
        pw.println(mConsumed[KEY_MENU]);
        pw.print(prefix);
        pw.print("EnterKeyTriggered=");
        pw.print(mTriggered[6]);
        pw.print(" EnterKeyConsumed=");
        pw.println(mConsumed[6]);
    }

    /**
     * Returns the uptime until which a key held alone should wait for a chord partner, or 0 for no
     * wait. Checks run in order and the first match wins; for example, with the screenshot chord
     * enabled, volume down down at 5000 and power up, it returns 5150. Policy flag bit 1024 always
     * returns 0.
     */
    public long getKeyCombinationTime(int policyFlags) {
        if ((policyFlags & 1024) != 0) {
            return 0;
        }
        if (isScreenShotChordEnabled(mContext) && mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_POWER]) {
            return 150 + mTime[KEY_VOLUME_DOWN];
        }
        if (SemFactoryTest.isFactoryBinary() && mTriggered[5] && !mTriggered[KEY_POWER]) {
            return 150 + mTime[5];
        }
        if (mSamsungPolicy.isInteractionControlTurnedOn()) {
            if (mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_HOME]) {
                return 150 + mTime[KEY_VOLUME_DOWN];
            }
            if (mTriggered[KEY_VOLUME_UP] && !mTriggered[KEY_POWER]) {
                return 150 + mTime[KEY_VOLUME_UP];
            }
        }
        if (mSamsungPolicy.isDirectAccessEnabled(false) && mTriggered[KEY_VOLUME_UP] && !mTriggered[KEY_POWER]) {
            return 150 + mTime[KEY_VOLUME_UP];
        }
        if (mPolicy.mAccessibilityShortcutController.isAccessibilityShortcutAvailable(mPolicy.isKeyguardLocked())) {
            if (mTriggered[KEY_VOLUME_UP] && !mTriggered[KEY_VOLUME_DOWN]) {
                return 150 + mTime[KEY_VOLUME_UP];
            }
            if (mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_VOLUME_UP]) {
                return 150 + mTime[KEY_VOLUME_DOWN];
            }
        }
        return 0;
    }

    /**
     * Like getKeyCombinationTime but covers only the volume-down screenshot wait.
     */
    public long getKeyCombinationTimeout(int policyFlags) {
        if ((policyFlags & 1024) != 0) {
            return 0;
        }
        if (isScreenShotChordEnabled(mContext) && mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_POWER]) {
            return 150 + mTime[KEY_VOLUME_DOWN];
        }
        return 0;
    }

    /**
     * Policy flag bit 0x20000000 is read as interactive, action 0 as down and anything else as up.
     * Events with flag bit 1024 are ignored entirely. Each down records a slot and runs the chord
     * checks that can include that key; each up clears the slot and cancels pending chord actions.
     */
    public void interceptKeyCombinationBeforeQueueing(KeyEvent event, int policyFlags) {
        boolean interactive;
        boolean down;
        if ((0x20000000 & policyFlags) != 0) {
            interactive = true;
        } else {
            interactive = false;
        }
        if (event.getAction() == 0) {
            down = true;
        } else {
            down = false;
        }
        boolean isInjected = false;
        if ((event.getFlags() & 1024) != 0) {
            isInjected = true;
        }
        int keyCode = event.getKeyCode();
        if (!isInjected) {
            if (DEBUG_INPUT) {
                Slog.d("KeyCombinationManager", "interceptKeyCombinationBeforeQueueing keyCode=" + keyCode);
            }
            switch (keyCode) {
                // Home slot: a down counts only when interactive and not already held. With a
                // navigation bar, a 3000 ms reset is armed in case the up never arrives, and the
                // up removes it.
                case 3:
                    if (down) {
                        if (interactive && !mTriggered[2]) {
                            if (mPolicy.hasNavigationBar()) {
                                mHandler.removeCallbacks(mResetHomeKeyTriggeredRunnable);
                                mHandler.postDelayed(mResetHomeKeyTriggeredRunnable, 3000);
                            }
                            mTriggered[2] = true;
                            mTime[2] = event.getDownTime();
                            mConsumed[2] = false;
                            // Once home joins, the policy's pending power-key action is cancelled
                            // before the chord checks run.
                            mPolicy.cancelPendingPowerKeyAction();
                            interceptScreenshotChord();
                            interceptInteractionControlChord();
                            return;
                        }
                        return;
                    } else if (mPolicy.hasNavigationBar()) {
                        mHandler.removeCallbacks(mResetHomeKeyTriggeredRunnable);
                        mTriggered[2] = false;
                        cancelPendingChordAction();
                        return;
                    } else {
                        mTriggered[2] = false;
                        cancelPendingChordAction();
                        return;
                    }
                // Back is tracked only in lock task mode with accessibility off, and its up acts
                // only if the down was recorded.
                case 4:
                    if (down) {
                        if (mSamsungPolicy.isLockTaskModeEnabled() && !mSamsungPolicy.isAccessiblityEnabled() && interactive && !mTriggered[7]) {
                            mTriggered[7] = true;
                            mTime[7] = event.getDownTime();
                            mConsumed[7] = false;
                            interceptStopLockTaskModePinnedChord();
                            return;
                        }
                        return;
                    } else if (mTriggered[7]) {
                        mTriggered[7] = false;
                        cancelPendingChordAction();
                        return;
                    } else {
                        return;
                    }
                // Both key codes share the power slot. The down is recorded even when not
                // interactive, but chords are checked only when interactive.
                case 6:
                case 26:
                    if (down) {
                        if (!mTriggered[KEY_POWER]) {
                            mTriggered[KEY_POWER] = true;
                            mConsumed[KEY_POWER] = false;
                            mTime[KEY_POWER] = event.getDownTime();
                            if (interactive) {
                                interceptScreenshotChord();
                                interceptFactoryTestChord();
                                if (CoreRune.FW_RESTRICTED_INPUT_IN_LDU) {
                                    interceptSysDumpChord();
                                }
                                interceptInteractionControlChord();
                                interceptDirectAccessChord();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Clearing and cancelling before checkDirectAccessTriggered removes the 2000
                    // ms long press first, so a short chord starts direct access on release.
                    mTriggered[KEY_POWER] = false;
                    cancelPendingChordAction();
                    checkDirectAccessTriggered();
                    return;
                // The volume-up slot is shared by both key codes. Direct access is checked even
                // when not interactive, but the accessibility shortcut only when interactive.
                case 24:
                case 168:
                    if (down) {
                        if (!mTriggered[KEY_VOLUME_UP]) {
                            mHandler.removeCallbacks(mResetVolumeUpKeyTriggeredRunnable);
                            mHandler.postDelayed(mResetVolumeUpKeyTriggeredRunnable, 5000);
                            mTriggered[KEY_VOLUME_UP] = true;
                            mConsumed[KEY_VOLUME_UP] = false;
                            mTime[KEY_VOLUME_UP] = event.getDownTime();
                            mPolicy.cancelPendingPowerKeyAction();
                            interceptDirectAccessChord();
                            if (interactive) {
                                interceptAccessibilityShortcut();
                            }
                        }
                        return;
                    }
                    mHandler.removeCallbacks(mResetVolumeUpKeyTriggeredRunnable);
                    mTriggered[KEY_VOLUME_UP] = false;
                    cancelPendingChordAction();
                    checkDirectAccessTriggered();
                    return;
                // Volume down's up skips checkDirectAccessTriggered because the direct access
                // chord requires volume down to be up.
                case 25:
                case 169:
                    if (down) {
                        if (!mTriggered[KEY_VOLUME_DOWN]) {
                            mHandler.removeCallbacks(mResetVolumeDownKeyTriggeredRunnable);
                            mHandler.postDelayed(mResetVolumeDownKeyTriggeredRunnable, 5000);
                            mTriggered[KEY_VOLUME_DOWN] = true;
                            mConsumed[KEY_VOLUME_DOWN] = false;
                            mTime[KEY_VOLUME_DOWN] = event.getDownTime();
                            mPolicy.cancelPendingPowerKeyAction();
                            if (interactive) {
                                interceptScreenshotChord();
                                interceptInteractionControlChord();
                                interceptAccessibilityShortcut();
                            }
                        }
                        return;
                    }
                    mHandler.removeCallbacks(mResetVolumeDownKeyTriggeredRunnable);
                    mTriggered[KEY_VOLUME_DOWN] = false;
                    cancelPendingChordAction();
                    return;
                // Enter is tracked only under the LDU flag and only feeds the sys dump chord;
                // without the flag, its events are ignored.
                case 66:
                    if (CoreRune.FW_RESTRICTED_INPUT_IN_LDU) {
                        if (down) {
                            if (interactive && !mTriggered[KEY_ENTER]) {
                                mTriggered[KEY_ENTER] = true;
                                mConsumed[KEY_ENTER] = false;
                                mTime[KEY_ENTER] = event.getDownTime();
                                mPolicy.cancelPendingPowerKeyAction();
                                if (CoreRune.FW_RESTRICTED_INPUT_IN_LDU) {
                                    interceptSysDumpChord();
                                    return;
                                }
                                return;
                            }
                            return;
                        } else {
                            mTriggered[KEY_ENTER] = false;
                            cancelPendingChordAction();
                            return;
                        }
                    }
                    return;
                // Menu is tracked only under the LDU flag and feeds both the menu screenshot
                // variant and sys dump.
                case 82:
                    if (CoreRune.FW_RESTRICTED_INPUT_IN_LDU) {
                        if (down) {
                            if (interactive && !mTriggered[KEY_MENU]) {
                                mTriggered[KEY_MENU] = true;
                                mTime[KEY_MENU] = event.getDownTime();
                                mConsumed[KEY_MENU] = false;
                                mPolicy.cancelPendingPowerKeyAction();
                                interceptScreenshotChord();
                                if (CoreRune.FW_RESTRICTED_INPUT_IN_LDU) {
                                    interceptSysDumpChord();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        mTriggered[KEY_MENU] = false;
                        cancelPendingChordAction();
                        return;
                    }
                    return;
                // App switch follows the same lock-task conditions as back, its partner in the
                // stop-lock-task chord.
                case 187:
                    if (down) {
                        if (mSamsungPolicy.isLockTaskModeEnabled() && !mSamsungPolicy.isAccessiblityEnabled() && interactive && !mTriggered[KEY_APP_SWITCH]) {
                            mTriggered[KEY_APP_SWITCH] = true;
                            mTime[KEY_APP_SWITCH] = event.getDownTime();
                            mConsumed[KEY_APP_SWITCH] = false;
                            interceptStopLockTaskModePinnedChord();
                            return;
                        }
                        return;
                    } else if (mTriggered[KEY_APP_SWITCH]) {
                        mTriggered[KEY_APP_SWITCH] = false;
                        cancelPendingChordAction();
                        return;
                    } else {
                        return;
                    }
                // This key code uses slot 5, the factory-test chord's partner for power.
                case 1042:
                    if (down) {
                        if (interactive && !mTriggered[5]) {
                            mTriggered[5] = true;
                            mConsumed[5] = false;
                            mTime[5] = event.getDownTime();
                            interceptFactoryTestChord();
                            return;
                        }
                        return;
                    }
                    mTriggered[5] = false;
                    cancelPendingChordAction();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns true for every event of a claimed key, down and up alike, and clears the claim on
     * the up so the next press is delivered. Events with flag bit 1024 and unlisted key codes
     * return false, and enter is honoured only under the LDU flag.
     */
    public boolean isConsumedKeyCombination(KeyEvent event) {
        boolean down;
        int keyCode = event.getKeyCode();
        if (event.getAction() == 0) {
            down = true;
        } else {
            down = false;
        }
        if ((event.getFlags() & 1024) != 0) {
            return false;
        }
        switch (keyCode) {
            case 3:
                if (mConsumed[2]) {
                    if (!down) {
                        mConsumed[2] = false;
                    }
                    return true;
                }
                break;
            case 4:
                if (mConsumed[7]) {
                    if (!down) {
                        mConsumed[7] = false;
                    }
                    return true;
                }
                break;
            case 6:
            case 26:
                if (mConsumed[KEY_POWER]) {
                    if (!down) {
                        mConsumed[KEY_POWER] = false;
                    }
                    return true;
                }
                break;
            case 24:
            case 168:
                if (mConsumed[KEY_VOLUME_UP]) {
                    if (!down) {
                        mConsumed[KEY_VOLUME_UP] = false;
                    }
                    return true;
                }
                break;
            case 25:
            case 169:
                if (mConsumed[KEY_VOLUME_DOWN]) {
                    if (!down) {
                        mConsumed[KEY_VOLUME_DOWN] = false;
                    }
                    return true;
                }
                break;
            case 66:
                if (CoreRune.FW_RESTRICTED_INPUT_IN_LDU) {
                    if (mConsumed[6]) {
                        if (!down) {
                            mConsumed[6] = false;
                        }
                        return true;
                    }
                    break;
                }
                break;
            case 82:
                if (mConsumed[KEY_MENU]) {
                    if (!down) {
                        mConsumed[KEY_MENU] = false;
                    }
                    return true;
                }
                break;
            case 187:
                if (mConsumed[KEY_APP_SWITCH]) {
                    if (!down) {
                        mConsumed[KEY_APP_SWITCH] = false;
                    }
                    return true;
                }
                break;
            case 1042:
                if (mConsumed[5]) {
                    if (!down) {
                        mConsumed[5] = false;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * True while volume down, volume up, home or slot 5 is held, or, under the LDU flag, menu or
     * enter. Power, back or app switch held alone returns false. Each true result is logged.
     */
    public boolean isKeyCombinationTriggered() {
        if (!mTriggered[KEY_VOLUME_DOWN] && !mTriggered[KEY_VOLUME_UP] && !mTriggered[KEY_HOME] && !mTriggered[5]) {
            if (!CoreRune.FW_RESTRICTED_INPUT_IN_LDU || (!mTriggered[KEY_MENU] && !mTriggered[6])) {
                return false;
            }
        }
        Slog.d("KeyCombinationManager", new StringBuilder().append("keyCombinationTriggered homeTriggered=").append(mTriggered[2]).append(" volumeDownTriggered=").append(mTriggered[0]).append(" volumeUpTriggered=").append(mTriggered[1]).append(" resetTriggered=").append(mTriggered[9]).toString());
        return true;
    }
}
