/*
 * Extends the platform phone window policy with device-specific key handling: a settings observer
 * loads key-lock modes, custom long-press and double-tap actions, navigation mode and vibration
 * settings into fields that the two key interception methods read on each key event.
 * interceptKeyBeforeQueueing filters hardware home, back and app-switch keys by lock mode,
 * interactivity and fingerprint enrollment, while interceptKeyBeforeDispatching runs the
 * screen-pin unpin chord and the press, long-press and double-tap state machines that end in
 * performKeyAction. Screenshots, including long screenshots, are posted as one shared
 * ScreenshotRunnable to mHandler, and touch-panel edge limits and a power-key counter are written
 * to device files from a background handler. init must run before any key event or settings
 * change, since it creates mHandler, the settings observer and the gesture handler that the other
 * paths use.
 */
package com.android.server.policy;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import com.ixlalor.android.server.scene.OemSceneButtonController;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityTaskManager;
import android.app.IActivityManager;
import android.app.SearchManager;
import android.app.WindowConfiguration;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Region;
import android.hardware.input.InputManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.IWindowManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManagerPolicyConstants;
import android.widget.Toast;

import com.android.internal.os.BackgroundThread;
import com.android.internal.util.ArrayUtils;
import com.android.internal.util.ScreenshotHelper;
import com.android.internal.util.ScreenshotRequest;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.LocalServices;
import com.android.server.am.OnePlusDuallteManager;
import com.android.server.am.OpBGFrozenInjector;
import com.android.server.statusbar.StatusBarManagerInternal;
import com.android.server.wm.OnePlusPerfManager;
import com.android.server.wm.OpDisplayPolicy;
import com.android.server.wm.OpScreenModeServiceInjector;
import com.android.server.wm.OpWindowState;
import com.ixlalor.android.context.IOneplusContext;
import com.ixlalor.android.context.OneplusContext;
import com.ixlalor.android.server.scene.OemSceneModeController;
import com.ixlalor.android.server.scene.ZenModeObserver;
import com.ixlalor.longshot.IOpLongScreenshotManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.oneplus.odm.OpDeviceManagerInjector;

/**
 * Registered in init as the scene button controller's gesture block listener, so
 * setGestureButtonBlock can turn the gesture area in isGestureButtonRegion off and on.
 */
public class OpPhoneWindowManager extends PhoneWindowManager implements IOpPhoneWindowManager,
        OemSceneButtonController.GestureButtonBlockListener {
    private static final String TAG = "OpPhoneWindowManager";
    /**
     * These flags are not final so switchDynamicLog can change all four at runtime; the other
     * three start equal to sDebug because OR with false leaves the value unchanged.
     */
    public static boolean sDebug = Build.IS_DEBUGGABLE;
    public static boolean sDebugInput = sDebug | false;
    public static boolean sDebugKeylock = sDebug | false;
    public static boolean sDebugKeyswap = sDebug | false;

    // Pre-allocated objects
    private final Object mLock = new Object();

    /**
     * Built in init with the no-argument Handler constructor, so it runs on the looper of the
     * thread that calls init; screenshots, the unpin runnable, double-tap timeouts and toasts are
     * all posted here.
     */
    private PolicyHandler mHandler;
    private SettingsObserver mSettingsObserver;

    /**
     * Stays null unless the feature check for 12 passes in init; updateSettings tests it before
     * sending the enable or disable message.
     */
    private OpGestureHandler mOpGestureHandler = null;

    /**
     * For each of home, menu, back and app switch: Pressed marks a down not yet matched by its up,
     * Consumed marks that a long press or double tap already acted so the matching up must do
     * nothing more, and DoubleTapPending marks that an up has opened the double-tap window.
     */
    private boolean mHomeKeyPressed;
    private boolean mHomeKeyConsumed;
    private boolean mHomeKeyDoubleTapPending;
    private boolean mMenuKeyPressed;
    private boolean mMenuKeyConsumed;
    private boolean mMenuKeyDoubleTapPending;
    private boolean mBackKeyPressed;
    private boolean mBackKeyConsumed;
    private boolean mBackKeyDoubleTapPending;
    private boolean mAppSwitchKeyPressed;
    private boolean mAppSwitchKeyConsumed;
    private boolean mAppSwitchKeyDoubleTapPending;

    /**
     * Each holds a KEY_ACTION_* code loaded by readConfigurationDependentBehaviors and clamped to
     * the range 0 to 12, with KEY_ACTION_NOTHING meaning the gesture falls back to the key's plain
     * action.
     */
    private int mLongPressOnHomeBehavior;
    private int mDoubleTapOnHomeBehavior;
    private int mLongPressOnMenuBehavior;
    private int mDoubleTapOnMenuBehavior;
    private int mLongPressOnBackBehavior;
    private int mDoubleTapOnBackBehavior;
    private int mLongPressOnAppSwitchBehavior;
    private int mDoubleTapOnAppSwitchBehavior;

    /**
     * Cached so updateSettings can tell when the on-screen keys setting flips and reset the press
     * state only then.
     */
    private boolean mEnableSoftwareKeys;

    /**
     * Bit ORed into the source of events built by triggerVirtualKeypress;
     * interceptKeyBeforeQueueing tests it with a mask so those synthesized keys get no haptic
     * feedback.
     */
    static final int SOURCE_OEM = 268435456;

    /**
     * hasInComingCall looks for this class name inside the focused window's title.
     */
    private static final String INCALL_ACTIVITY = "com.android.incallui.InCallActivity";
    /**
     * When the default home package equals this string, launchQuickAccessPage broadcasts the
     * action under this package's prefix instead of the other launcher action.
     */
    private static final String PKG_H2_LAUNCHER = "net.oneplus.h2launcher";
    /**
     * A menu key down with this scan code launches the camera when the keyguard is locked or the
     * home package is on top; otherwise it goes on to the platform handling.
     */
    private static final int DJI_STAIBILIZER_POWER_SCANCODE = 380;

    LockPatternUtils mLockPatternUtils;
    /**
     * getVibrationEffect drops a LONG_PRESS effect that comes within this many milliseconds of the
     * last one it allowed, measured from longPressStartTime.
     */
    private final int minVibInterval = 200;
    private long longPressStartTime = 0L;
    /**
     * MSG_CONTROL_MISSTOUCH writes the edge-limit value for the current rotation into this node.
     */
    private static final String TP_EDGE_LIMIT_PATH = "/proc/touchpanel/tpedge_limit_enable";

    /**
     * Read once at class load; it selects whether the edge-limit node receives the raw rotation
     * number or a portrait flag of 1 or 0.
     */
    private static final boolean IS_NEW_MISTOUCH_PREVENTION = OpFeatures.isSupport(new int[] {111});

    /**
     * The registered flag mirrors whether the listener is currently added to the window manager,
     * so enable and disable messages add or remove it at most once each.
     */
    private OpThreePointersGesturesListener mThreePointersGestures = null;
    private boolean mThreePointerGestureRegisterd = false;

    /**
     * oemIsActionPassToUser returns true only when the focused window's package is one of these
     * two.
     */
    private static final List<String> OEM_PACKAGE_LIST = Arrays.asList(new String[] {
            "com.ixlalor.deskclock", "com.android.deskclock"});

    /**
     * Fixed at class load; it gates the intensity observer, the pattern refresh in updateSettings
     * and the custom waveform for VIRTUAL_KEY.
     */
    private static final boolean IS_SUPPORT_VIBRATION_INTENSITY = OpFeatures.isSupport(new int[] {36});
    /**
     * Built in init as one slot longer than the configured long-press pattern: element 0 holds the
     * negated intensity plus one, and elements 1 onward copy the configured pattern.
     */
    long[] mLockPatternVibePattern;
    int mVibrateOnTouchIntensity = 1;

    /**
     * Property value in thousandths of the short screen side; the default 45 gives 0.045, so a
     * 1080-pixel short side yields a 48-pixel side gesture strip.
     */
    private static final float SIDE_GESTURE_EDGE_SCALE =
            SystemProperties.getInt("persist.gesture_button.side.edge.scale", 45) * 0.001F;
    /**
     * Property value in tenths of screen height; the default 0 makes the side strips start at the
     * top, and a value of 3 on a 2400-pixel height would start them at y 720.
     */
    private static final float PORTRAIT_NON_DETECT_SCALE =
            SystemProperties.getInt("persist.portrait_non.detect.scale", 0) * 0.1F;
    /**
     * Starting value only, 1080 times 0.045 truncated to 48; isGestureButtonRegion recomputes it
     * from the real display size each time side gestures are on.
     */
    private int mEdgeSwipeStartThreshold = (int) (1080.0F * SIDE_GESTURE_EDGE_SCALE);
    /**
     * Copied from Settings.Secure.NAVIGATION_MODE by updateSettings; isGestureButtonEnabled
     * compares it with 2.
     */
    int mNavigationMode = 0;
    /**
     * Both are refreshed under mLock by updateSettings; mHideNavBar can be forced true there even
     * when its setting reads 0.
     */
    boolean mHideNavBar;
    boolean mIsSideEnabled;
    /**
     * Elapsed-realtime stamp of the last screen-pin block toast, used to show at most one toast
     * per second.
     */
    public long mLastShowBlockToastTime;
    /**
     * The window that onLongshotStart marked, kept so stopLongshotConnection can unmark the same
     * window even if focus has moved.
     */
    WindowManagerPolicy.WindowState mLongshotWindow = null;

    /**
     * Runs onChange on the handler passed in (mHandler), and every registered URI leads to a full
     * re-read through updateSettings rather than a read of the one setting that changed.
     */
    class SettingsObserver extends ContentObserver {
        final ContentResolver mResolver;

        SettingsObserver(Handler handler) {
            super(handler);
            // mContext is set by super.init, so this observer can only be built after that call,
            // as init does.
            mResolver = mContext.getContentResolver();
        }

        /**
         * Every URI is registered for USER_ALL, so a change for any user fires onChange; the
         * values themselves are read for the current user or the default user depending on the
         * call used in updateSettings.
         */
        void observe() {
            /* One-plus node */
            if (OpFeatures.isSupport(new int[] {9})) {
                // The key-define setting is watched only on devices passing the feature check for
                // 9, the same gate updateSettings uses before reading it.
                mResolver.registerContentObserver(Settings.System.getUriFor("oem_acc_key_define"), false, this, UserHandle.USER_ALL);
            }
            if (OpFeatures.isSupport(new int[] {10})) {
                // Lock mode and force-home are watched only with feature 10, matching the block in
                // updateSettings that reads them.
                mResolver.registerContentObserver(Settings.System.getUriFor("oem_acc_key_lock_mode"), false, this, UserHandle.USER_ALL);
                mResolver.registerContentObserver(Settings.System.getUriFor("buttons_force_home_enabled"), false, this, UserHandle.USER_ALL);
            }

            /* On-screen navigation keys */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "buttons_show_on_screen_navkeys"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key long-press */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_home_long_press_action"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key double-tap */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_home_double_tap_action"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key long-press */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_menu_long_press_action"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key double-tap */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_menu_double_tap_action"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key long-press */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_back_long_press_action"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key double-tap */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_back_double_tap_action"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key long-press */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_app_switch_long_press_action"), false, this,
                    UserHandle.USER_ALL);

            /* Hard-key double-tap */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "key_app_switch_double_tap_action"), false, this,
                    UserHandle.USER_ALL);

            /* Fingerprint keys */
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "oem_acc_fingerprint_enrolling"), false, this,
                    UserHandle.USER_ALL);
            /* Vibration intensity*/
            if (IS_SUPPORT_VIBRATION_INTENSITY) {
                // Watched only when intensity is supported, since updateSettings reads the value
                // only under that same condition.
                mResolver.registerContentObserver(Settings.System.getUriFor(
                        "vibrate_on_touch_intensity"), false, this,
                        UserHandle.USER_ALL);
            }
            if (OpFeatures.isSupport(new int[] {12})) {
                mResolver.registerContentObserver(Settings.System.getUriFor(
                        "oem_acc_sensor_three_finger"), false, this,
                        UserHandle.USER_ALL);
            }
            // The injectors register this same observer for their own settings, so their changes
            // also run the full updateSettings, which then calls their updateSettings too.
            if (OpQuickPayInjector.IS_QUICK_PAY_ENABLED) {
                OpQuickPayInjector.registerObserver(mResolver, this);
            }
            OpPowerKeyLaunchInjector.registerObserver(mResolver, this);
            OpShutdownChordManagerInjector.registerObserver(mResolver, this);
            // Navigation mode lives in Settings.Secure, unlike the other keys, so it needs the
            // Secure URI.
            mResolver.registerContentObserver(Settings.Secure.getUriFor(
                    Settings.Secure.NAVIGATION_MODE), false, this, UserHandle.USER_ALL);
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "oneplus_fullscreen_gesture_type"), false, this,
                    UserHandle.USER_ALL);
            mResolver.registerContentObserver(Settings.System.getUriFor(
                    "op_gesture_button_side_enabled"), false, this,
                    UserHandle.USER_ALL);

            // Loads every value once at registration, so the fields hold the stored settings
            // before the first change notification.
            updateSettings();
        }

        @Override
        public void onChange(boolean selfChange) {
            updateSettings();
        }

        /**
         * Called from onChange, from the task systemReady posts, from KeyLockModeReceiver for
         * three modes and from the user-switch receiver; it also writes the key switch and key
         * disable nodes, so each call can touch device files.
         */
        public void updateSettings() {
            synchronized (mLock) {
                /* One-plus node */
                if (OpFeatures.isSupport(new int[] {9})) {
                    mKeysBehavior = Settings.System.getInt(mResolver,
                            "oem_acc_key_define",
                            KEYS_DEFAULT);
                    if (sDebugKeyswap) {
                        Slog.d(TAG, "mKeysBehavior: " + mKeysBehavior);
                    }
                    // Pushes the new key layout to the touch panel node immediately, so the swap
                    // takes effect without waiting for any key event.
                    updateSwapKey();
                }

                if (OpFeatures.isSupport(new int[] {10})) {
                    // Out-of-range stored values fall back to NORMAL; with seven modes, a stored 9
                    // or -1 both give NORMAL.
                    int defaultKeyLockMode = KeyLockMode.NORMAL.ordinal();
                    int keyLockMode = Settings.System.getInt(mResolver,
                            "oem_acc_key_lock_mode", defaultKeyLockMode);
                    if (keyLockMode < 0 || keyLockMode >= KeyLockMode.values().length) {
                        keyLockMode = defaultKeyLockMode;
                    }
                    mKeyLockMode = KeyLockMode.values()[keyLockMode];
                    // BACK_SWITCH writes disable to the key disable node and every other mode
                    // writes enable; the node path depends on the product name, and write failures
                    // are only logged.
                    if (mKeyLockMode == KeyLockMode.BACK_SWITCH) {
                        try {
                            if ("OnePlus3".equals(OpFeatures.getProductName())) {
                                android.os.FileUtils.stringToFile(onDevice(KEY_DISABLE_NODE_8996), "disable");
                            } else {
                                android.os.FileUtils.stringToFile(onDevice(KEY_DISABLE_NODE), "disable");
                            }
                        } catch (IOException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    } else {
                        try {
                            if ("OnePlus3".equals(OpFeatures.getProductName())) {
                                android.os.FileUtils.stringToFile(onDevice(KEY_DISABLE_NODE_8996), "enable");
                            } else {
                                android.os.FileUtils.stringToFile(onDevice(KEY_DISABLE_NODE), "enable");
                            }
                        } catch (IOException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }

                    // Read with feature 10 only, although the enrolling URI is observed
                    // unconditionally; without the feature both flags keep their static defaults
                    // of false.
                    mForceHomeEnabled = Settings.System.getInt(mResolver,
                            "buttons_force_home_enabled", 0) != 0;

                    mFingerprintEnrolling = Settings.System.getInt(mResolver,
                            "oem_acc_fingerprint_enrolling", 0) != 0;
                }

                boolean enableSoftwareKeys = Settings.System.getInt(mResolver,
                        "buttons_show_on_screen_navkeys", 0) != 0;

                // Resetting the home, menu and back press state when the on-screen keys toggle
                // keeps a stale Consumed flag from swallowing the next key up, which the up paths
                // would otherwise drop.
                if (enableSoftwareKeys != mEnableSoftwareKeys) {
                    mEnableSoftwareKeys = enableSoftwareKeys;
                    mHomeKeyPressed = false;
                    mHomeKeyConsumed = false;
                    mMenuKeyPressed = false;
                    mMenuKeyConsumed = false;
                    mBackKeyPressed = false;
                    mBackKeyConsumed = false;
                }

                // Custom long-press and double-tap actions are reloaded on every settings change,
                // not only when a key action setting changed.
                readConfigurationDependentBehaviors();

                // init calls observe, and so this method, before it builds the pattern, so the
                // null check skips the refresh on that first call and init computes element 0
                // itself; user -2 is UserHandle.USER_CURRENT.
                if (IS_SUPPORT_VIBRATION_INTENSITY && mLockPatternVibePattern != null) {
                    mVibrateOnTouchIntensity = Settings.System.getIntForUser(mResolver,
                            "vibrate_on_touch_intensity", 1, -2);
                    mLockPatternVibePattern[0] = (mVibrateOnTouchIntensity + 1) * (-1);
                }

                // The enable or disable is sent as a message so the pointer listener is registered
                // or removed on the gesture handler's own thread rather than under mLock here.
                if (OpFeatures.isSupport(new int[] {12})) {
                    int pointerScreenCapture = Settings.System.getInt(mResolver,
                            "oem_acc_sensor_three_finger", 0);
                    if (mOpGestureHandler != null) {
                        mOpGestureHandler.sendEmptyMessage(pointerScreenCapture != 0 ?
                                OpGestureHandler.MSG_OEM_ENABLE_SCREEN_CAPTURE :
                                    OpGestureHandler.MSG_OEM_DISABLE_SCREEN_CAPTURE);
                    }
                }
                if (OpQuickPayInjector.IS_QUICK_PAY_ENABLED) {
                    OpQuickPayInjector.updateSettings(mResolver);
                }
                OpPowerKeyLaunchInjector.updateSettings(mResolver);
                OpShutdownChordManagerInjector.updateSettings(mResolver);

                // Defaults when unset: navigation mode 0, hide-bar false because 0 is not 1, and
                // side gestures true because the default is 1.
                int navigationMode = Settings.Secure.getIntForUser(mResolver,
                        Settings.Secure.NAVIGATION_MODE, 0, UserHandle.USER_CURRENT);
                boolean hideNavBar = Settings.System.getIntForUser(mContext.getContentResolver(),
                        "oneplus_fullscreen_gesture_type", 0, UserHandle.USER_CURRENT)
                        == 1;
                boolean isSideEnabled = Settings.System.getIntForUser(mContext.getContentResolver(),
                        "op_gesture_button_side_enabled", 1, UserHandle.USER_CURRENT)
                        != 0;
                if (navigationMode != mNavigationMode) {
                    mNavigationMode = navigationMode;
                    Log.i(TAG, "GestureButton: update navigation mode to " + mNavigationMode);
                }
                if (hideNavBar != mHideNavBar) {
                    mHideNavBar = hideNavBar;
                    Log.i(TAG, "GestureButton: update hideNavBar to " + mHideNavBar);
                }
                if (isSideEnabled != mIsSideEnabled) {
                    mIsSideEnabled = isSideEnabled;
                    Log.i(TAG, "GestureButton: update sideEnabled to " + mIsSideEnabled);
                }
                // Bottom side gesture only works with the navigation bar hidden
                if (isGestureButtonEnabled() && !isSideEnabled && !mHideNavBar) {
                    mHideNavBar = true;
                    Log.i(TAG, "GestureButton: enable hideNavBar for bottom side gesture");
                }
                // The default display has a navigation bar unless gesture navigation is on and the
                // bar is hidden; mode 2 with hide true gives false, and mode 0 gives true whatever
                // the hide flag says.
                OpDisplayPolicy.setHasNavigationBar(mDefaultDisplayPolicy, 
                        !isGestureButtonEnabled() || !mHideNavBar);
            }
        }
    }

    /**
     * Handles no message codes; mHandler is used only to post runnables to the thread that ran
     * init.
     */
    private class PolicyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    }

    /**
     * Resolves the best match for a HOME intent; a missing package manager, no match or no
     * activity info all return an empty string, so callers can call equals on the result without a
     * null check.
     */
    protected String getDefaultHomePackageName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Slog.e(TAG, "getDefaultHomePackageName: could not get package manager");
            return "";
        }
        final ResolveInfo res = pm.resolveActivity(intent, PackageManager.GET_META_DATA);
        if (res == null) {
            Slog.e(TAG, "getDefaultHomePackageName: could not get ResolveInfo");
            return "";
        }
        Slog.d(TAG, "[isDefaultHome] default home: " + res.activityInfo);
        return res.activityInfo != null ? res.activityInfo.packageName : "";
    }

    /**
     * Runs on the ThreePointersThread looper created in init; messages 1 and 2 add or remove the
     * three-pointer listener and switch its screenshot on or off, and message 3 hands a
     * full-screen screenshot to mHandler.
     */
    public class OpGestureHandler extends Handler {
        static final int MSG_OEM_ENABLE_SCREEN_CAPTURE = 1;
        static final int MSG_OEM_DISABLE_SCREEN_CAPTURE = 2;
        static final int MSG_OEM_TAKE_SCREEN_SHOT = 3;

        public OpGestureHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OEM_ENABLE_SCREEN_CAPTURE:
                    if (mThreePointersGestures != null) {
                        // init already registered the listener and set the flag, so the first
                        // enable after init only switches screenshots on.
                        if (!mThreePointerGestureRegisterd) {
                            mWindowManagerFuncs.registerPointerEventListener(
                                    mThreePointersGestures, 0);
                            mThreePointerGestureRegisterd = true;
                        }
                        mThreePointersGestures.setScreenShotEnable(true);
                    }
                    break;

                case MSG_OEM_DISABLE_SCREEN_CAPTURE:
                    if (mThreePointersGestures != null) {
                        // Screenshots are switched off before the listener is removed, and the
                        // flag keeps a repeated disable from removing it twice.
                        mThreePointersGestures.setScreenShotEnable(false);
                        if (mThreePointerGestureRegisterd) {
                            mWindowManagerFuncs.unregisterPointerEventListener(
                                    mThreePointersGestures, 0);
                            mThreePointerGestureRegisterd = false;
                        }
                    }
                    break;

                case MSG_OEM_TAKE_SCREEN_SHOT:
                    // Sets the type on the single shared runnable before posting it; if another
                    // caller sets a different type before it runs, that later type is the one
                    // used.
                    mScreenshotRunnable.setScreenshotType(WindowManager.TAKE_SCREENSHOT_FULLSCREEN);
                    mHandler.post(mScreenshotRunnable);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * KEYS_DEFAULT is the default of the key-define setting; the two layout strings are the values
     * updateSwapKey writes to the switch node.
     */
    private static final int KEYS_DEFAULT = 0;
    private static final String KEY_LAYOUT_DEFAULT = "1";
    private static final String KEY_LAYOUT_SWAP = "0";

    /**
     * The second pair of node paths is used when the product name matches the literal in the code,
     * the first pair otherwise.
     */
    private static final String KEY_SWITCH_NODE = "/proc/touchpanel/key_switch";
    private static final String KEY_DISABLE_NODE = "/proc/touchpanel/key_disable";
    private static final String KEY_SWITCH_NODE_8996 = "/proc/s1302/key_rep";
    private static final String KEY_DISABLE_NODE_8996 = "/proc/s1302/key_disable";

    /**
     * The written value depends on both the setting and feature 1: default behavior with the
     * feature writes 1, default without it writes 0, and any other behavior reverses those; with
     * no matching product and no hardware keys nothing is written.
     */
    void updateSwapKey() {
        String setVal;

        if (mKeysBehavior == KEYS_DEFAULT) {
            setVal = OpFeatures.isSupport(new int[] {1}) ? KEY_LAYOUT_DEFAULT
                    : KEY_LAYOUT_SWAP;
        } else {
            setVal = OpFeatures.isSupport(new int[] {1}) ? KEY_LAYOUT_SWAP
                    : KEY_LAYOUT_DEFAULT;
        }

        try {
            if ("OnePlus3".equals(OpFeatures.getProductName())) {
                android.os.FileUtils.stringToFile(onDevice(KEY_SWITCH_NODE_8996), setVal);
            } else if (HAS_HW_KEYS) {
                android.os.FileUtils.stringToFile(onDevice(KEY_SWITCH_NODE), setVal);
            }
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Back and the partner key must go down within 200 ms of each other to count as the unpin
     * chord; 150 ms apart qualifies, 250 ms does not.
     */
    private static final int LOCK_TO_APP_GESTURE_TOLERENCE = 200;

    /**
     * These are static, so the pin-chord times, lock-task state and key block are shared by every
     * instance of this class.
     */
    private static long mBackKeyPressedTime;
    private static long mUnpingCombineKeyPressedTime;
    private static boolean mLockTaskModeEnabled;
    private static boolean mKeyBlocked;
    /**
     * Milliseconds the policy waits after a key up for a second press before running the key's
     * plain action.
     */
    private static final int DOUBLE_TAP_TIMEOUT = 200;

    /**
     * Posted after the long-press timeout once the unpin chord is detected, and removed on any key
     * up while lock task mode is on, so releasing early cancels the unpin.
     */
    private Runnable mUnpinRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ActivityTaskManager.getService().stopSystemLockTaskMode();
                if (sDebugInput) {
                    Slog.d(TAG, " ++++++++++ leave lock task mode.");
                }
            } catch (RemoteException e) {
                Slog.w(TAG, "Failed to unpin the screen: " + e);
            }
        }
    };

    /**
     * Read once at class load; only the exact value 1 counts as having hardware keys, and an unset
     * property counts as none.
     */
    private static final boolean HAS_HW_KEYS = "1".equals(SystemProperties.get("qemu.hw.mainkeys"));

    /**
     * Sets the static flag that makes interceptKeyBeforeDispatching watch for the back plus home
     * or recents chord.
     */
    public void notifyLockTaskMode(boolean enabled) {
        if (enabled) {
            Slog.d(TAG, "screen-pin is enabled");
            mLockTaskModeEnabled = true;
        } else {
            Slog.d(TAG, "screen-pin is disabled");
            mLockTaskModeEnabled = false;
        }
    }

    /**
     * @return true if skipping any key customization.
     */
    private boolean ignoreKeyCustomization() {
        // Gesture navigation always disables the custom actions; otherwise they are disabled only
        // when a navigation bar is present, hardware keys exist and the SDK level is below 27, all
        // three together.
        if (isGestureButtonEnabled()) {
            return true;
        }
        return hasNavigationBar() && HAS_HW_KEYS && Build.VERSION.SDK_INT < 27;
    }

    /**
     * These codes are the values stored in the key action settings;
     * readConfigurationDependentBehaviors accepts 0 through 12, so KEY_ACTION_HOME, equal to 12,
     * can be stored, while KEY_ACTION_BACK, equal to 13, is clamped to NOTHING and only arises
     * internally.
     */
    private static final int KEY_ACTION_NOTHING = 0;
    private static final int KEY_ACTION_MENU = 1;
    private static final int KEY_ACTION_APP_SWITCH = 2;
    private static final int KEY_ACTION_ASSIST = 3;
    private static final int KEY_ACTION_TURN_OFF_SCREEN = 4;
    private static final int KEY_ACTION_LAUNCH_CAMERA = 5;
    private static final int KEY_ACTION_VOICE_SEARCH = 6;
    private static final int KEY_ACTION_LAST_APP = 7;
    private static final int KEY_ACTION_QUICK_ACCESS_PAGE = 8;
    private static final int KEY_ACTION_EXPAND_NOTIFICATION = 9;
    private static final int KEY_ACTION_SPLIT_SCREEN = 10;
    protected static final int KEY_ACTION_QUICK_PAY = 11;
    private static final int KEY_ACTION_END = 12;

    private static final int KEY_ACTION_HOME = KEY_ACTION_END;
    private static final int KEY_ACTION_BACK = KEY_ACTION_END + 1;

    /**
     * Builds a down event and an up copy with the same timestamps from the virtual keyboard
     * device, flagged as from the system and marked with the SOURCE_OEM bit, and injects both
     * asynchronously, so this returns before either event is processed.
     */
    protected void triggerVirtualKeypress(final int keyCode) {
        InputManager im = InputManager.getInstance();
        long now = SystemClock.uptimeMillis();

        final KeyEvent downEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
                keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD | SOURCE_OEM);
        final KeyEvent upEvent = KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);

        im.injectInputEvent(downEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        im.injectInputEvent(upEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    /**
     * Settings and the key-lock broadcast store a mode as its ordinal, so reordering or inserting
     * constants changes what stored values mean; any value outside 0 to 6 is treated as invalid.
     */
    public enum KeyLockMode {
        NORMAL,
        POWER,
        POWER_HOME,
        HOME,
        FOOT,
        BACK_SWITCH,
        BASE
    }

    /**
     * Read by updateSwapKey; only updateSettings changes it, from the key-define setting.
     */
    protected int mKeysBehavior = KEYS_DEFAULT;
    /**
     * Static and shared; both updateSettings and KeyLockModeReceiver write it, and the two
     * interception methods read it on every key when feature 10 is present.
     */
    protected static KeyLockMode mKeyLockMode = KeyLockMode.NORMAL;
    protected static boolean mForceHomeEnabled = false;
    protected static boolean mFingerprintEnrolling = false;
    /**
     * Created once in init, then given screen, wake, sleep and keyguard events by the overrides
     * near the end and asked to handle F4 keys while the screen is not interactive.
     */
    private DeviceKeyHandler mDeviceKeyHandler;

    // OEM members of PhoneWindowManager (not in Android 15's), held by this OEM policy.
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * A home key down is dropped when the focused window has one of these types.
     */
    private static final int[] WINDOW_TYPES_WHERE_HOME_DOESNT_WORK = {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR};
    /**
     * init sets this false when the screenshot improvement injector is enabled.
     */
    boolean mScreenshotChordEnabled = true;
    /**
     * POWER and POWER_HOME lock modes clear both chord flags on the up of a volume key that has
     * its flag set.
     */
    boolean mScreenshotChordVolumeDownKeyTriggered;
    boolean mA11yShortcutChordVolumeUpKeyTriggered;
    boolean mBeganFromNonInteractive;
    /**
     * Set by onDefaultDisplayFocusChangedLw and read through getFocusedWindowState by every
     * focus-dependent check here.
     */
    private WindowManagerPolicy.WindowState mFocusedWindowState;
    /**
     * One instance serves every screenshot path; each caller sets its type and posts it to
     * mHandler.
     */
    final ScreenshotRunnable mScreenshotRunnable = new ScreenshotRunnable();

    /** Takes a screenshot of the type set last (full screen by default). */
    class ScreenshotRunnable implements Runnable {
        /**
         * Starts as a full-screen capture; type 100 is handled in run as a long screenshot.
         */
        private int mScreenshotType = WindowManager.TAKE_SCREENSHOT_FULLSCREEN;

        void setScreenshotType(int screenshotType) {
            mScreenshotType = screenshotType;
        }

        @Override
        public void run() {
            // Android 15's screenshot request has no longshot type (100): the longshot session starts
            // at the longshot service and the screenshot app takes its first, full-screen frame.
            boolean longshot = mScreenshotType == 100;
            IOpLongScreenshotManager shot = (IOpLongScreenshotManager) OneplusContext
                    .queryInterface(IOneplusContext.EType.ONEPLUS_LONGSCREENSHOT);
            try {
                if (longshot && shot != null) {
                    shot.takeLongshot();
                }
            } catch (RemoteException e) {
                Slog.d(TAG, e.toString());
            }
            new ScreenshotHelper(mContext).takeScreenshot(new ScreenshotRequest.Builder(
                    longshot ? WindowManager.TAKE_SCREENSHOT_FULLSCREEN : mScreenshotType,
                    WindowManager.ScreenshotSource.SCREENSHOT_KEY_OTHER).build(), mHandler, null);
        }
    }

    static final String POWER_LONG_PRESS_WITH_ASSISTANT_HINT = "power_long_press_assistant";
    static final String POWER_LONG_PRESS_WITH_GOOGLE_ASSISTANT_HINT = "power_long_press_google_assistant";
    static final String HEY_TAP_PACKAGE_NAME = "com.heytap.speechassist";

    /** Starts the assistant with the hint set in its arguments (the host's own is private in 15). */
    void launchAssistAction(String hint, int deviceId) {
        Bundle args = new Bundle();
        if (hint != null) {
            args.putBoolean(hint, true);
        }
        args.putInt(Intent.EXTRA_ASSIST_INPUT_DEVICE_ID, deviceId);
        StatusBarManagerInternal statusBar = LocalServices.getService(StatusBarManagerInternal.class);
        if (statusBar != null) {
            statusBar.startAssist(args);
        }
    }

    /** Starts an activity for the user (the host's own is private in 15). */
    void startActivityAsUser(Intent intent, UserHandle user) {
        mContext.startActivityAsUser(intent, user);
    }

    /** The window that has the focus on the default display, as the host last reported it. */
    WindowManagerPolicy.WindowState getFocusedWindowState() {
        return mFocusedWindowState;
    }

    @Override
    public void init(Context context, WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs) {
        super.init(context, windowManagerFuncs);

        mHandler = new PolicyHandler();
        mSettingsObserver = new SettingsObserver(mHandler);
        mSettingsObserver.observe();

        // Needed before any key action, since collectAssistantEvent calls this injector without a
        // null check.
        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();

        if (OpFeatures.isSupport(new int[] {10})) {
            mKeyLockModeReceiver = new KeyLockModeReceiver();
            IntentFilter keyModeFilter = new IntentFilter();
            keyModeFilter.addAction(ACTION_KEY_LOCK);
            // Only senders holding WRITE_SECURE_SETTINGS can deliver the key-lock broadcast to
            // this receiver.
            context.registerReceiver(mKeyLockModeReceiver, keyModeFilter,
                    android.Manifest.permission.WRITE_SECURE_SETTINGS, null);
            // The scene key blocking (OIMC "KeyBlocking") blocks and recovers the screen gestures
            // through this listener; without a listener it never could.
            OemSceneButtonController.getInstance(context).registerGestureButtonBlockListener(this);
        }
        // Created only once, even if init were called again.
        if (mDeviceKeyHandler == null) {
            mDeviceKeyHandler = new DeviceKeyHandler(mContext);
        }
        if (OpFeatures.isSupport(new int[] {12})) {
            // The listener is registered right away and the flag set, so the enable message later
            // sent by updateSettings does not register it a second time.
            HandlerThread mRecognizeThread = new HandlerThread("ThreePointersThread");
            mRecognizeThread.start();
            mOpGestureHandler = new OpGestureHandler(mRecognizeThread.getLooper());
            mThreePointersGestures = new OpThreePointersGesturesListener(mContext, mOpGestureHandler);
            mWindowManagerFuncs.registerPointerEventListener(mThreePointersGestures, 0);
            mThreePointerGestureRegisterd = true;
        }

        // When the improvement injector is enabled, the volume-power screenshot chord flag is
        // turned off here.
        if (OpScreenshotImprovementInjector.IS_SCREENSHOT_IMPROVEMENT_ENABLED) {
            OpScreenshotImprovementInjector.init();
            mScreenshotChordEnabled = false;
        }

        if (OpQuickPayInjector.IS_QUICK_PAY_ENABLED) {
            OpQuickPayInjector.initOpQuickPay(mContext, mHandler, ActivityManager.getCurrentUser());
        }
        OpPowerKeyLaunchInjector.init(mContext, mHandler, this);
        OpShutdownChordManagerInjector.init(mContext, mHandler, this);

        // Used later to check whether the lock screen is disabled for the current user when the
        // device sleeps or wakes.
        mLockPatternUtils = new LockPatternUtils(mContext);
        // For a configured pattern of three entries the new array has four; with intensity 2,
        // element 0 becomes -3 and elements 1 to 3 copy the configured values.
        final long[] clickEffect = ArrayUtils.convertToLongArray(mContext.getResources().getIntArray(
                com.android.internal.R.array.config_longPressVibePattern));
        mVibrateOnTouchIntensity = Settings.System
                .getIntForUser(mContext.getContentResolver(), "vibrate_on_touch_intensity", 1, -2);
        mLockPatternVibePattern = new long[clickEffect.length + 1];
        mLockPatternVibePattern[0] = (mVibrateOnTouchIntensity + 1) * (-1);
        System.arraycopy(clickEffect, 0, mLockPatternVibePattern, 1, clickEffect.length);
        IntentFilter voiceScreenFilter = new IntentFilter(ACTION_CAPTURE_SCREENSHOT);
        // Voice screenshot broadcasts are accepted only from senders holding the named permission.
        context.registerReceiver(mBroadcastScreenshotReceiver, voiceScreenFilter, "oneplus.permission.VOICE_SCREENSHOT", null);
        IntentFilter userSwitchFilter = new IntentFilter(Intent.ACTION_USER_SWITCHED);
        // A user switch re-runs updateSettings, so values read for the current user come from the
        // new user.
        context.registerReceiver(mMultiuserReceiver, userSwitchFilter);
    }

    @Override
    public void systemReady() {
        super.systemReady();
        Settings.System.putInt(mContext.getContentResolver(), "oem_acc_fingerprint_enrolling", 0);
        if (OpFeatures.isSupport(new int[] {10})) {
            if (!HAS_HW_KEYS) {
                Settings.System.putInt(mContext.getContentResolver(),
                        "oem_acc_key_lock_mode", KeyLockMode.NORMAL.ordinal());
            } else {
                boolean showNavBar = (Settings.System.getInt(mContext.getContentResolver(),
                        "buttons_show_on_screen_navkeys", 0) != 0);
                if (showNavBar) {
                    Slog.d(TAG,
                            "Restore the key lock mode to BACK_SWITCH because navigation bar is enabled.");
                    Settings.System.putInt(mContext.getContentResolver(),
                            "oem_acc_key_lock_mode", KeyLockMode.BACK_SWITCH.ordinal());
                }
            }
        }

        if (mDeviceKeyHandler != null) {
            mDeviceKeyHandler.systemReady();
        }

        // Posted to mHandler so the reload runs after the values written above and after init has
        // created the gesture handler and vibration pattern.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSettingsObserver.updateSettings();
            }
        });
    }

    /**
     * Message codes for mBgHandler; the power-key message fires 5000 ms after a power down, so
     * only holds of at least five seconds are recorded.
     */
    static final int MSG_CONTROL_MISSTOUCH = 1;
    static final int MSG_RECORD_POWER_KEY = 2;
    static final int RECORD_POWER_KEY_DELAY = 5000; //only record 5s power key press.
    private static final String ENG_RESULT_FILE_PATH = "/mnt/vendor/persist/engineermode/ENG_RESULT";

    private OpDeviceManagerInjector mOpDeviceManagerInjector = null;
    /**
     * volatile because mBgHandler writes it on the background thread while the input thread reads
     * it on the power key up.
     */
    volatile boolean mPowerKeyLongPressHandled;

    /**
     * Runs on the shared background thread so file writes for edge limits and the power counter
     * never block key handling.
     */
    final Handler mBgHandler = new Handler(BackgroundThread.getHandler().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONTROL_MISSTOUCH:
                    FileOutputStream fos = null;
                    try {
                        String enabled = "";
                        // The new mode writes the rotation number itself, for example 1 as the
                        // string 1; the older mode writes 1 for portrait or upside-down rotations
                        // and 0 for the others.
                        if (IS_NEW_MISTOUCH_PREVENTION) {
                            enabled = msg.arg1 + "";
                        } else {
                            enabled = msg.arg1 == mDefaultDisplayRotation.getPortraitRotation()
                                    || msg.arg1 == mDefaultDisplayRotation.getUpsideDownRotation() ? "1" : "0";
                        }

                        // Opened fresh for each write and closed in finally, even when the write
                        // fails.
                        fos = new FileOutputStream(onDevice(TP_EDGE_LIMIT_PATH));
                        fos.write(enabled.getBytes());
                    } catch (IOException e) {
                        Slog.e(TAG, "Could not write to file " + TP_EDGE_LIMIT_PATH, e);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Slog.e(TAG, "Could not close file " +
                                        TP_EDGE_LIMIT_PATH, e);
                            }
                        }
                    }
                    break;

                case MSG_RECORD_POWER_KEY:
                    // Example: byte 77 holds 3; a five-second hold posts arg1 1, which sets the
                    // handled flag and writes 4; the release then posts arg1 0, which clears the
                    // flag and writes 3 again; values that would fall outside 0 to 127 are not
                    // written.
                    mPowerKeyLongPressHandled = msg.arg1 != 0;
                    byte[] buff = getProductLineTestFlag() != null ? getProductLineTestFlag()
                            : new byte[128];
                    if (buff != null) {
                        int powerKeyPressCounter = buff[77];
                        powerKeyPressCounter += msg.arg1 != 0 ? 1 : -1;
                        Slog.w(TAG, "RECORD POWER KEY " + powerKeyPressCounter);
                        if (powerKeyPressCounter >= 0 && powerKeyPressCounter < 128) {
                            setProductLineTestFlagExtraByte(77, (byte) powerKeyPressCounter);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns a 128-byte buffer, or null when the file is missing, the path is rejected or the
     * read fails; a shorter file leaves the unread tail as zeros, since a single read call fills
     * only what it gets.
     */
    private byte[] getProductLineTestFlag() {
        byte[] result = new byte[128];
        RandomAccessFile resultFile = null;
        try {
            resultFile = new RandomAccessFile(onDevice(ENG_RESULT_FILE_PATH), "r");
        } catch (FileNotFoundException e) {
            Log.d(TAG, "getProductLineTestFlag FileNotFoundException" + e.getMessage());
            resultFile = null;
            result = null;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "getProductLineTestFlag IllegalArgumentException" + e.getMessage());
            resultFile = null;
            result = null;
        }
        if (resultFile != null) {
            try {
                resultFile.read(result);
            } catch (IOException e) {
                Log.d(TAG, "getProductLineTestFlag IOException" + e.getMessage());
                result = null;
            } finally {
                try {
                    resultFile.close();
                } catch (IOException e) {
                    Log.d(TAG, "getProductLineTestFlag IOException while close : " + e.getMessage());
                }
            }
        }
        Log.i(TAG, "getProductLineTestFlag result[] = " + bytesToHexString(result));
        return result;
    }

    /**
     * Accepts exactly 128 bytes and writes them at offset 0 in rws mode, so content and metadata
     * are written synchronously; a file that did not exist before the call is made readable by all
     * users after it is created.
     */
    private boolean setProductLineTestFlag(byte[] data) {
        boolean ret = false;
        boolean needChmod = false;
        File engResultFile = new File(onDevice(ENG_RESULT_FILE_PATH));
        Log.i(TAG, "setProductLineTestFlag data[] = " + bytesToHexString(data));
        if (data == null || data.length != 128) {
            Log.e(TAG, "data is invalid!");
            return ret;
        }

        if (!engResultFile.exists()) {
            needChmod = true;
        }
        RandomAccessFile resultFile = null;
        try {
            resultFile = new RandomAccessFile(onDevice(ENG_RESULT_FILE_PATH), "rws");
        } catch (FileNotFoundException e) {
            Log.d(TAG, "setProductLineTestFlag FileNotFoundException" + e.getMessage());
            resultFile = null;
            ret = false;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "setProductLineTestFlag IllegalArgumentException" + e.getMessage());
            resultFile = null;
            ret = false;
        }
        if (resultFile != null) {
            try {
                resultFile.write(data);
                ret = true;
            } catch (IOException e) {
                Log.d(TAG, "setProductLineTestFlag IOException" + e.getMessage());
                ret = false;
            } finally {
                try {
                    resultFile.close();
                } catch (IOException e) {
                    Log.d(TAG, "setProductLineTestFlag IOException while close : " + e.getMessage());
                    ret = false;
                }
            }
        }

        // needChmod was decided before opening, so the permission change applies only to a file
        // this call created.
        if (needChmod && engResultFile.exists()) {
            if (!engResultFile.setReadable(true, false)) {
                Log.e(TAG, "setReadable " + engResultFile.getPath() + " failed!");
            }
        }

        return ret;
    }

    /**
     * The index must be 0 to 127; when the file is missing, the parent folders and file are
     * created and a whole 128-byte record is written with only this index set, so writing 4 at
     * index 77 leaves bytes 0 to 76 and 78 to 127 zero.
     */
    private boolean setProductLineTestFlagExtraByte(int index, byte value) {
        boolean ret = false;
        Log.i(TAG, "setProductLineTestFlag index = " + index + ", value = " + value);
        File engResultFile = new File(onDevice(ENG_RESULT_FILE_PATH));
        if (index < 0 || index >= 128) {
            Log.e(TAG, "index is invalid!");
            return ret;
        }

        if (!engResultFile.exists()) {
            try {
                File filedir = new File(engResultFile.getParent());
                if (!filedir.exists()) {
                    filedir.mkdirs();
                }
                engResultFile.createNewFile();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] data = new byte[128];
            data[index] = value;
            return setProductLineTestFlag(data);
        }

        RandomAccessFile resultFile = null;
        try {
            resultFile = new RandomAccessFile(onDevice(ENG_RESULT_FILE_PATH), "rws");
        } catch (FileNotFoundException e) {
            Log.d(TAG, "setProductLineTestFlagExtraByte FileNotFoundException" + e.getMessage());
            resultFile = null;
            ret = false;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "setProductLineTestFlagExtraByte IllegalArgumentException" + e.getMessage());
            resultFile = null;
            ret = false;
        }
        if (resultFile != null) {
            try {
                // For an existing file only the one byte at the index is rewritten, leaving the
                // other 127 as they were.
                resultFile.seek(index);
                resultFile.writeByte(value);
                ret = true;
            } catch (IOException e) {
                Log.d(TAG, "setProductLineTestFlagExtraByte IOException" + e.getMessage());
                ret = false;
            } finally {
                try {
                    resultFile.close();
                } catch (IOException e) {
                    Log.d(TAG, "setProductLineTestFlagExtraByte IOException while close : " + e.getMessage());
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Each byte is widened to int before formatting, with no padding or separator, so 10 gives a,
     * 16 gives 10 and a negative byte gives eight hex digits; null or empty input gives an empty
     * string.
     */
    private static String bytesToHexString(byte[] bArray) {
        if (bArray == null || bArray.length <= 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(bArray[i]);
            sb.append(sTemp);
        }
        return sb.toString();
    }

    @Override
    public int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags) {
        final int flags = event.getFlags();
        final int keyCode = event.getKeyCode();
        final int source = event.getSource();
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final boolean up = event.getAction() == KeyEvent.ACTION_UP;
        final boolean isFromNavbar = (event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) != 0;
        final boolean interactive = (policyFlags & WindowManagerPolicyConstants.FLAG_INTERACTIVE) != 0;
        final boolean backKeyCode = keyCode == KeyEvent.KEYCODE_BACK;
        final boolean homeKeyCode = keyCode == KeyEvent.KEYCODE_HOME;
        final boolean switchKeyCode = keyCode == KeyEvent.KEYCODE_APP_SWITCH;
        final boolean oemSource = (source & SOURCE_OEM) != 0;
        final boolean volumeUpKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        final boolean volumeDownKey = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;

        if (sDebugInput) {
            Slog.d(TAG, " ++++++++++ interceptKeyBeforeQueueing(): event = " + event.toString()
                    + ", interactive = " + interactive);
        }

        // Before the system has booted every key is dropped here, so none reaches the platform
        // handling.
        if (!mSystemBooted) {
            return 0;
        }

        boolean powerKeyCode = (keyCode == KeyEvent.KEYCODE_POWER);
        // A power down schedules the counter message for five seconds later; an up before it runs
        // removes it, and an up after it ran posts the decrement at once.
        if (powerKeyCode) {
            if (down) {
                mPowerKeyLongPressHandled = false;
                Message msg = mBgHandler.obtainMessage(MSG_RECORD_POWER_KEY);
                msg.arg1 = 1;
                mBgHandler.sendMessageDelayed(msg, RECORD_POWER_KEY_DELAY);
            } else {
                if (!mPowerKeyLongPressHandled) {
                    mBgHandler.removeMessages(MSG_RECORD_POWER_KEY);
                } else {
                    Message msg = mBgHandler.obtainMessage(MSG_RECORD_POWER_KEY);
                    msg.arg1 = 0;
                    mBgHandler.sendMessageDelayed(msg, 0);
                }
            }
        }
        if (OpFeatures.isSupport(new int[] {10})) {
            switch (mKeyLockMode) {
                case NORMAL:
                    if (sDebugInput)
                        Slog.d(TAG,
                                " ++++++++++ interceptKeyBeforeQueueing(): dispatching event due to NORMAL key lock mode.");
                    break;
                // Both modes return 1 for every key, passing it to the app while skipping the rest
                // of this method and the platform handling; a power key also cancels any pending
                // power-key action.
                case POWER:
                case POWER_HOME:
                    if (sDebugInput)
                        Slog.d(TAG,
                                " ++++++++++ interceptKeyBeforeQueueing(): return 1 due to POWER/POWER_HOME key lock mode.");
                    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mScreenshotChordVolumeDownKeyTriggered) ||
                            (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                                    && mA11yShortcutChordVolumeUpKeyTriggered)) {
                        if (!down) {
                            Slog.d(TAG,
                                    " ++++++++++ interceptKeyBeforeQueueing(): reset volume key:"
                                            + keyCode);
                            mA11yShortcutChordVolumeUpKeyTriggered = false;
                            mScreenshotChordVolumeDownKeyTriggered = false;
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_POWER) {
                        cancelPendingPowerKeyAction();
                    }
                    return 1;
                // Only a hardware home key is dropped; home from the navigation bar still works.
                case HOME:
                    if (!isFromNavbar && homeKeyCode) {
                        if (sDebugInput)
                            Slog.d(TAG,
                                    " ++++++++++ interceptKeyBeforeQueueing(): cancelling event due to HOME key lock mode.");
                        return 0;
                    }
                    break;
                // Hardware home, back and app switch are dropped, while navigation bar keys still
                // pass.
                case FOOT:
                    if (!isFromNavbar
                            && (backKeyCode || homeKeyCode || switchKeyCode)) {
                        if (sDebugInput)
                            Slog.d(TAG,
                                    " ++++++++++ interceptKeyBeforeQueueing(): cancelling event due to FOOT key lock mode.");
                        return 0;
                    }
                    break;
                case BACK_SWITCH:
                    if ((flags & KeyEvent.FLAG_FROM_SYSTEM) == 0) {
                        // Only events from the system are limited.
                        break;
                    }
                    // Without a navigation bar, hardware back and app switch are dropped; with
                    // one, hardware home is dropped unless force-home is on.
                    if (!isFromNavbar && (backKeyCode || switchKeyCode)
                            && !hasNavigationBar()) {
                        if (sDebugInput)
                            Slog.d(TAG,
                                    " ++++++++++ interceptKeyBeforeQueueing(): cancelling event due to BACK_SWITCH key lock mode.");
                        return 0;
                    } else if (!isFromNavbar && homeKeyCode && hasNavigationBar()
                            && !mForceHomeEnabled) {
                        if (sDebugInput) {
                            Slog.d(TAG,
                                    " ++++++++++ interceptKeyBeforeQueueing(): cancelling event due"
                                            + " to BACK_SWITCH key lock mode.");
                        }
                        return 0;
                    }
                    break;
                default:
                    break;
            }
            // While a fingerprint is being enrolled, hardware home, back and app switch are
            // dropped so touches on those keys do not navigate away.
            if (mFingerprintEnrolling) {
                if (!isFromNavbar && (homeKeyCode || backKeyCode || switchKeyCode)) {
                    return 0;
                }
            }
        }

        // Drops the up of a back or app-switch press that a long press or double tap already used,
        // clearing the flag so the next press starts fresh.
        if (!down) {
            if (backKeyCode && mBackKeyConsumed) {
                mBackKeyConsumed = false;
                if (sDebugInput) {
                    Slog.d(TAG,
                            " ++++++++++ interceptKeyBeforeQueueing(): ignoring event because already consumed, event = "
                                    + event.toString());
                }
                return 0;
            }
            if (switchKeyCode && mAppSwitchKeyConsumed) {
                mAppSwitchKeyConsumed = false;
                if (sDebugInput) {
                    Slog.d(TAG,
                            " ++++++++++ interceptKeyBeforeQueueing(): ignoring event because already consumed, event = "
                                    + event.toString());
                }
                return 0;
            }
        }
        // policyFlags passed on to super lose FLAG_VIRTUAL for any key not from the navigation
        // bar.
        if (!isFromNavbar) {
            policyFlags &= ~WindowManagerPolicy.FLAG_VIRTUAL;
        }
        // With the screen not interactive, hardware home, back and app switch are dropped, so they
        // cannot act while it is off.
        if (!interactive) {
            if (!isFromNavbar && (homeKeyCode || backKeyCode || switchKeyCode)) {
                if (sDebugInput) {
                    Slog.d(TAG,
                            " ++++++++++ interceptKeyBeforeQueueing(): ignoring event, display not interactive, event = "
                                    + event.toString());
                }
                return 0;
            }
        } else {
            // Virtual key down, notify the device with haptic feedback
            if (!isFromNavbar && (homeKeyCode || backKeyCode || switchKeyCode) && !up
                    && event.getRepeatCount() == 0 && !oemSource) {
                performHapticFeedback(Process.myUid(), mContext.getOpPackageName(), HapticFeedbackConstants.VIRTUAL_KEY, false,
                        "Virtual key press", false);
            }
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_F4:
            // F4 goes to the device key handler only while not interactive and with feature 14;
            // the handler gets the keyguard delegate first so it can act with the keyguard state,
            // and a handled key is dropped.
            if (OpFeatures.isSupport(new int[] {14}) && !interactive && mDeviceKeyHandler != null) {
                mDeviceKeyHandler.setKeyguardDelegate(mKeyguardDelegate);
                if (mDeviceKeyHandler.handleKeyEvent(event)) {
                    if (sDebugInput) {
                        Slog.d(TAG, " ++++++++++ interceptKeyBeforeQueueing(): event is a gesture,"
                                + " handled by DeviceKeyHandler.");
                    }
                    return 0;
                }
            }
            break;
        default:
            break;
        }

        // A result of 0 from the quick pay injector drops the key; any other result lets it
        // continue.
        if (OpQuickPayInjector.IS_QUICK_PAY_ENABLED) {
            if (OpQuickPayInjector.interceptKeyBeforeQueueing(event, down, interactive,
                    getFocusedWindowState(), mKeyguardDelegate) == 0) {
                return 0;
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
                event.getScanCode() == DJI_STAIBILIZER_POWER_SCANCODE && down) {
            try {
                final ActivityTaskManager.RootTaskInfo focusedStack = ActivityTaskManager.getService().getFocusedRootTaskInfo();
                String curPackage = "";
                if (focusedStack != null && focusedStack.topActivity != null) {
                    curPackage = focusedStack.topActivity.getPackageName();
                }
                boolean isHomeNow = getDefaultHomePackageName(mContext).equals(curPackage);
                // When neither holds, or the focused task lookup throws, the menu key goes on to
                // super unchanged.
                if (isKeyguardLocked() || isHomeNow) {
                    performKeyAction(KEY_ACTION_LAUNCH_CAMERA, event);
                    return 0;
                }
            } catch (RemoteException ex) {
                Slog.e(TAG, "cannot getFocusedStackId", ex);
            }
        }
        return super.interceptKeyBeforeQueueing(event, policyFlags);
    }

    /**
     * Both collections are static and shared; they are read and written only under mLockforKeySet.
     */
    private static Object mLockforKeySet = new Object();
    // Key: blocking keycode Value: special key or exempt app list
    private final static SparseArray<ArrayList<String>> BLOCKING_KEY_SET = new SparseArray<ArrayList<String>>();
    private static ArrayList<String> mSpecialParams = new ArrayList<String>();
    public static final String KEY_BLOCK = "keyBlock";
    public static final String SPECIAL_PARAM = "specialParam";

    /**
     * Entries look like keyBlock|24|a|b, which maps key code 24 to the list [a, b], or
     * specialParam|x, which adds x; each call first clears both sets, a null argument just clears
     * them, and any other object type leaves them unchanged.
     */
    public static void setKeyLocks(Object obj) {
        //add simple caller id check.
        if(android.os.Process.SYSTEM_UID != Binder.getCallingUid()) {
            Slog.d(TAG,"setKeyLocks caller is not system uid:"+Binder.getCallingUid()+", return");
            return;
        }
        try {
            synchronized (mLockforKeySet) {
                if (obj != null && obj instanceof String[]) {
                    BLOCKING_KEY_SET.clear();
                    mSpecialParams.clear();
                    String[] tmp = (String[]) obj;
                    for (int i = 0; i < tmp.length; i++) {
                        String[] paramE = tmp[i].split("\\|");

                        if (KEY_BLOCK.equals(paramE[0])) {
                            // A too-short entry returns at once, keeping entries already added and
                            // skipping the rest; a non-numeric key code throws into the outer
                            // catch with the same effect.
                            if (paramE.length < 3) {
                                return;
                            }
                            int keyCode = Integer.parseInt(paramE[1]);
                            ArrayList<String> param = new ArrayList<String>();
                            for (int j = 2; j < paramE.length; j++) {
                                param.add(paramE[j]);
                            }
                            BLOCKING_KEY_SET.put(keyCode, param);
                        }
                        if (SPECIAL_PARAM.equals(paramE[0])) {
                            if (paramE.length < 2) {
                                return;
                            }
                            mSpecialParams.add(paramE[1]);
                        }

                    }
                } else if (obj == null) {
                    BLOCKING_KEY_SET.clear();
                    mSpecialParams.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OemSceneModeController mSceneModeController;
    /**
     * Looks up the scene controller on first use and returns 0 whatever down is, so back events
     * taking this path are dispatched to the window unchanged.
     */
    private int getDefaultBackHandlingCode(boolean down) {
        if (mSceneModeController == null) {
            mSceneModeController = OemSceneModeController.getInstance(mContext);
        }
        return 0;
    }

    @Override
    public long interceptKeyBeforeDispatching(IBinder win, KeyEvent event, final int policyFlags) {
        OnePlusPerfManager.getInstance().setInterceptKeyBeforeDispatchingToUx(android.os.Process.myTid());

        final int flags = event.getFlags();
        final int keyCode = event.getKeyCode();
        final int repeatCount = event.getRepeatCount();
        final boolean keyguardOn = keyguardOn();
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final boolean up = event.getAction() == KeyEvent.ACTION_UP;
        final boolean canceled = event.isCanceled();
        final boolean longPress = (flags & KeyEvent.FLAG_LONG_PRESS) != 0;
        final boolean isFromNavbar = (event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) != 0;
        final boolean interactive = (policyFlags & WindowManagerPolicyConstants.FLAG_INTERACTIVE) != 0;
        final boolean virtualKey = event.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD;
        final boolean backKeyCode = keyCode == KeyEvent.KEYCODE_BACK;
        final boolean homeKeyCode = keyCode == KeyEvent.KEYCODE_HOME;
        final boolean switchKeyCode = keyCode == KeyEvent.KEYCODE_APP_SWITCH;
        final boolean powerKeyCode = keyCode == KeyEvent.KEYCODE_POWER;

        final WindowManagerPolicy.WindowState focusedWindow = getFocusedWindowState();
        final WindowManager.LayoutParams attrs = focusedWindow != null ? OpWindowState.getAttrs(focusedWindow) : null;
        final int type = attrs != null ? attrs.type : 0;
        final boolean volumeUpKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP;

        if (sDebugInput) {
            Slog.d(TAG, " ++++++++++ interceptKeyBeforeDispatching " + event.toString()
                    + ", interactive = " + interactive);
        }
        if (OpFeatures.isSupport(new int[] {10})) {
            switch (mKeyLockMode) {
                // In POWER_HOME mode these four keys return 0, so they are dispatched to the
                // focused window without any of the handling below.
                case POWER_HOME:
                    if (homeKeyCode || backKeyCode || switchKeyCode || powerKeyCode) {
                        if (sDebugInput)
                            Slog.d(TAG,
                                    " ++++++++++ interceptKeyBeforeDispatching(): cancelling event due to POWER_HOME key lock mode, event = "
                                            + event.toString());
                        return 0;
                    }
                    break;
                default:
                    break;
            }
        }

        if (switchKeyCode && !isDeviceProvisioned()) {
            // Ignore app switch until the device is provisioned.
            return -1L;
        }

        // Example: back down at 1000 ms and home down at 1150 ms give a 150 ms gap under the 200
        // ms tolerance, so unpin is posted for the long-press timeout and keys are blocked; any up
        // cancels it.
        if (mLockTaskModeEnabled) {
            if (down) {
                // Repeats are dropped while pinned, so a held key cannot refire the chord or the
                // handling below.
                if (repeatCount > 0) {
                    return -1L;
                }
                long time = event.getEventTime();
                if (backKeyCode && repeatCount == 0) {
                    mBackKeyPressedTime = time;
                    mBackKeyPressed = true;
                }
                // When the recents key is visible the chord partner is app switch; otherwise it is
                // home.
                if (isRecentKeyVisible()) {
                    if (switchKeyCode && repeatCount == 0) {
                        mUnpingCombineKeyPressedTime = time;
                        mAppSwitchKeyPressed = true;
                    }
                } else if (homeKeyCode && repeatCount == 0) {
                    mUnpingCombineKeyPressedTime = time;
                    mHomeKeyPressed = true;
                }
                // When the user press Back and Home (or Recent) together, the screen pin mode is
                // cancelled
                if (mBackKeyPressed && (isRecentKeyVisible() ? mAppSwitchKeyPressed :
                    mHomeKeyPressed)) {
                    if (Math.abs(mBackKeyPressedTime - mUnpingCombineKeyPressedTime)
                            < LOCK_TO_APP_GESTURE_TOLERENCE) {
                        mHandler.postDelayed(mUnpinRunnable, ViewConfiguration.getLongPressTimeout());
                        mKeyBlocked = true;
                    }
                }
            } else {
                if (backKeyCode) {
                    mBackKeyPressed = false;
                } else if (switchKeyCode) {
                    mAppSwitchKeyPressed = false;
                } else if (homeKeyCode) {
                    mHomeKeyPressed = false;
                }
                // Any key up, including an unrelated key, removes the pending unpin and lifts the
                // block.
                mHandler.removeCallbacks(mUnpinRunnable);
                mKeyBlocked = false;
            }
        }

        if (mKeyBlocked) {
            // Don't handle any key events while they are blocked because of screen pin.
            // The block is lifted once both the back and app switch keys are released.
            if (up) {
                if (backKeyCode) {
                    mBackKeyPressed = false;
                } else if (switchKeyCode) {
                    mAppSwitchKeyPressed = false;
                }
                if (!mBackKeyPressed && !mAppSwitchKeyPressed) {
                    mKeyBlocked = false;
                }
            }
            if (sDebugInput) Slog.d(TAG, "key event is canceled because it is blocked " +
                    "because of screen pin. ");
            return -1L;
        }

        if (homeKeyCode) {
            // Always handle the home key here, so applications can never break it.
            if (down) {
                if (attrs != null) {
                    // Over the keyguard dialog, home down returns 0 and is dispatched to that
                    // window instead of going home; the blocking window types instead drop it.
                    if (type == WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG) {
                        if (sDebugInput) Slog.d(TAG,
                                " ++++++++++ interceptKeyBeforeDispatching(): event is cancelled due to keyguard showing, event = "
                                        + event.toString());
                        return 0;
                    }
                    final int typeCount = WINDOW_TYPES_WHERE_HOME_DOESNT_WORK.length;
                    for (int i = 0; i < typeCount; i++) {
                        if (type == WINDOW_TYPES_WHERE_HOME_DOESNT_WORK[i]) {
                            if (sDebugInput)
                                Slog.d(TAG,
                                        " ++++++++++ interceptKeyBeforeDispatching(): event is cancelled cause window type is blocking it, event = "
                                                + event.toString());
                            return -1L;
                        }
                    }
                }

                // The first down of a press clears Consumed; if an earlier up left a double tap
                // pending, this down runs the double-tap action and marks the press consumed so
                // its up does nothing.
                if (repeatCount == 0) {
                    mHomeKeyPressed = true;
                    mHomeKeyConsumed = false;
                    if (mHomeKeyDoubleTapPending) {
                        mHomeKeyDoubleTapPending = false;
                        mHandler.removeCallbacks(mHomeDoubleTapTimeoutRunnable); // just
                        // in
                        // case
                        mHomeKeyConsumed = true;
                        performKeyAction(mDoubleTapOnHomeBehavior, event);
                        collectAssistantEvent(mDoubleTapOnHomeBehavior, 4);
                    }
                } else if (longPress) {
                    // A long press acts only once per press, off the keyguard, with a configured
                    // action, when the watchdog debug property is off and customization applies or
                    // force-home is on.
                    if (!keyguardOn && !mHomeKeyConsumed && mLongPressOnHomeBehavior != KEY_ACTION_NOTHING
                            && !SystemProperties.getBoolean("sys.debug.watchdog", false)
                            && (!ignoreKeyCustomization() || mForceHomeEnabled)) {
                        mHomeKeyPressed = true;
                        mHomeKeyConsumed = true;
                        performHapticFeedback(Process.myUid(), mContext.getOpPackageName(), HapticFeedbackConstants.LONG_PRESS, false,
                                "Key Long Press", false);
                        performKeyAction(mLongPressOnHomeBehavior, event);
                        collectAssistantEvent(mLongPressOnHomeBehavior, 3);
                    }
                }
                // Every home down is dropped, because the home action runs from the up or from the
                // long-press and double-tap paths.
                return -1L;
            } else {
                // Up order: a consumed press ends silently, a canceled event is ignored, a ringing
                // call with the in-call window focused blocks home, a configured double tap opens
                // the 200 ms window, and otherwise home runs at once.
                mHomeKeyPressed = false;
                if (mHomeKeyConsumed) {
                    mHomeKeyConsumed = false;
                    return -1L;
                }
                if (canceled) {
                    if (sDebug) {
                        Log.i(TAG, "Ignoring HOME; event canceled.");
                    }
                    return -1L;
                }

                TelecomManager telecomManager = getTelecommService();
                if (telecomManager != null && telecomManager.isRinging() && hasInComingCall()) {
                    Log.i(TAG, "Ignoring HOME; there's a ringing incoming call.");
                    return -1L;
                }

                // Example: the first up sets pending and schedules the timeout; a second down
                // within 200 ms runs the double-tap action, and with no second down the timeout
                // runs the home action.
                if (mDoubleTapOnHomeBehavior != KEY_ACTION_NOTHING
                        && (!ignoreKeyCustomization() || mForceHomeEnabled)) {
                    mHandler.removeCallbacks(mHomeDoubleTapTimeoutRunnable); // just
                    // in
                    // case
                    mHomeKeyDoubleTapPending = true;
                    mHandler.postDelayed(mHomeDoubleTapTimeoutRunnable,
                            DOUBLE_TAP_TIMEOUT);
                    return -1L;
                }

                performKeyAction(KEY_ACTION_HOME, event);
                return -1L;
            }
        } else if (backKeyCode) {
            // Back keys from the virtual keyboard, such as those injected by
            // triggerVirtualKeypress, skip the custom logic, so an injected back is dispatched
            // instead of re-entering performKeyAction.
            if (virtualKey && !isFromNavbar) {
                if (mBackKeyConsumed) {
                    return -1L;
                } else {
                    return getDefaultBackHandlingCode(down);
                }
            }
            // Back button was pressed
            if (mDoubleTapOnBackBehavior == KEY_ACTION_NOTHING
                    && mLongPressOnBackBehavior == KEY_ACTION_NOTHING) {
                return getDefaultBackHandlingCode(down);
            }
            // Under gesture navigation back is always dispatched unchanged, whatever custom
            // actions are configured.
            if (isGestureButtonEnabled()) {
                return getDefaultBackHandlingCode(down);
            }
            if (down) {
                if (repeatCount == 0) {
                    mBackKeyPressed = true;
                    if (mBackKeyDoubleTapPending) {
                        mBackKeyDoubleTapPending = false;
                        mHandler.removeCallbacks(mBackDoubleTapTimeoutRunnable); // just
                        // in
                        // case
                        mBackKeyConsumed = true;
                        performKeyAction(mDoubleTapOnBackBehavior, event);
                        collectAssistantEvent(mDoubleTapOnBackBehavior, 5);
                    }
                } else if (longPress) {
                    if (!mBackKeyConsumed && mLongPressOnBackBehavior != KEY_ACTION_NOTHING
                            && !ignoreKeyCustomization()) {
                        mBackKeyPressed = true;
                        mBackKeyConsumed = true;
                        performHapticFeedback(Process.myUid(), mContext.getOpPackageName(), HapticFeedbackConstants.LONG_PRESS, false,
                                "Key Long Press", false);
                        performKeyAction(mLongPressOnBackBehavior, event);
                        collectAssistantEvent(mLongPressOnBackBehavior, 6);
                    }
                }
                return -1L;
            } else {
                mBackKeyPressed = false;
                if (mBackKeyConsumed) {
                    mBackKeyConsumed = false;
                    return -1L;
                }
                if (canceled) {
                    if (sDebug) {
                        Log.i(TAG, "Ignoring BACK; event canceled.");
                    }
                    return -1L;
                }
                if (mDoubleTapOnBackBehavior != KEY_ACTION_NOTHING && !ignoreKeyCustomization()) {
                    mHandler.removeCallbacks(mBackDoubleTapTimeoutRunnable); // just
                    // in
                    // case
                    mBackKeyDoubleTapPending = true;
                    mHandler.postDelayed(mBackDoubleTapTimeoutRunnable, DOUBLE_TAP_TIMEOUT);
                    return -1L;
                }
                // This injects a virtual back key, which comes back through this method on the
                // virtual-key path above and is dispatched to the window.
                performKeyAction(KEY_ACTION_BACK, null);
                return -1L;
            }
        } else if (switchKeyCode) {
            // App switch over the keyguard dialog is dropped, unlike home, which is dispatched to
            // that window.
            if (attrs != null && type == WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG) {
                if (sDebugInput) {
                    Slog.d(TAG,
                            " ++++++++++ interceptKeyBeforeDispatching(): event is cancelled due to keyguard showing, event = "
                                    + event.toString());
                }
                return -1L;
            }
            // Same press, long-press and double-tap flow as home, with its own flags, timeout
            // runnable and event codes 7 and 8.
            if (down) {
                if (repeatCount == 0) {
                    mAppSwitchKeyPressed = true;
                    mAppSwitchKeyConsumed = false;
                    if (mAppSwitchKeyDoubleTapPending) {
                        mAppSwitchKeyDoubleTapPending = false;
                        mHandler.removeCallbacks(mAppSwitchDoubleTapTimeoutRunnable); // just
                        // in
                        // case
                        mAppSwitchKeyConsumed = true;
                        performKeyAction(mDoubleTapOnAppSwitchBehavior, event);
                        collectAssistantEvent(mDoubleTapOnAppSwitchBehavior, 7);
                    }
                } else if (longPress) {
                    if (!mAppSwitchKeyConsumed && mLongPressOnAppSwitchBehavior != KEY_ACTION_NOTHING
                            && !ignoreKeyCustomization()) {
                        mAppSwitchKeyPressed = true;
                        mAppSwitchKeyConsumed = true;
                        performHapticFeedback(Process.myUid(), mContext.getOpPackageName(), HapticFeedbackConstants.LONG_PRESS, false,
                                "Key Long Press", false);
                        performKeyAction(mLongPressOnAppSwitchBehavior, event);
                        collectAssistantEvent(mLongPressOnAppSwitchBehavior, 8);
                    }
                }
                return -1L;
            } else {
                mAppSwitchKeyPressed = false;
                if (mAppSwitchKeyConsumed) {
                    mAppSwitchKeyConsumed = false;
                    return -1L;
                }
                if (canceled) {
                    if (sDebug) {
                        Log.i(TAG, "Ignoring APP_SWITCH; event canceled.");
                    }
                    return -1L;
                }
                if (mDoubleTapOnAppSwitchBehavior != KEY_ACTION_NOTHING && !ignoreKeyCustomization()) {
                    mHandler.removeCallbacks(mAppSwitchDoubleTapTimeoutRunnable); // just
                    // in
                    // case
                    mAppSwitchKeyDoubleTapPending = true;
                    mHandler.postDelayed(mAppSwitchDoubleTapTimeoutRunnable, DOUBLE_TAP_TIMEOUT);
                    return -1L;
                }
                synchronized (mWindowManagerFuncs.getWindowManagerLock()) {
                    // Drop the KEYCODE_APP_SWITCH involve recent apps view expanding
                    // animation happening in landscape
                    // Android 15 has no split-screen-primary stack, so the drop never applies.
                    if (false) {
                        Slog.d(TAG, "Drop APP_SWITCH key due to animation is on-going");
                    } else {
                        performKeyAction(KEY_ACTION_APP_SWITCH, null);
                    }
                }
                return -1L;
            }
        }
        return super.interceptKeyBeforeDispatching(win, event, policyFlags);
    }

    /**
     * The param tells which gesture fired: 3 home long press, 4 home double tap, 5 back double
     * tap, 6 back long press, 7 app switch double tap, 8 app switch long press; only the assist
     * action is recorded.
     */
    private void collectAssistantEvent(int behavior, int param) {
        if (behavior == KEY_ACTION_ASSIST) {
            mOpDeviceManagerInjector.preserveAssistantData(mContext, param);
        }
    }

    /**
     * Guards run in order: before user setup completes, only back runs; with Zen mode on, only
     * back and home run; with a ringing call and the in-call window focused, only back, home, menu
     * and app switch run.
     */
    protected void performKeyAction(int behavior, KeyEvent event) {
        keyguardOn();

        boolean userSetupComplete = isUserSetupComplete();
        if (!userSetupComplete) {
            // During setup only the back action is allowed, as an injected back key; every other
            // action returns without effect.
            switch (behavior) {
                case KEY_ACTION_BACK:
                    // Be in safe side to trigger system back to break out
                    // keyguard secure view.
                    triggerVirtualKeypress(KeyEvent.KEYCODE_BACK);
                    break;
                default:
                    break;
            }
            return;
        }

        if (ZenModeObserver.getInstance().isZenModeOn() && behavior != KEY_ACTION_BACK && behavior != KEY_ACTION_HOME) {
            // Key customization is ignored in Zen Mode.
            Log.i(TAG, "Ignoring key customization: "
                    + behavior + " by Zen Mode!");
            return;
        }

        if (behavior != KEY_ACTION_BACK && behavior != KEY_ACTION_HOME
                && behavior != KEY_ACTION_MENU && behavior != KEY_ACTION_APP_SWITCH) {
            TelecomManager telecomManager = getTelecommService();
            if (telecomManager != null && telecomManager.isRinging() && hasInComingCall()) {
                Log.i(TAG, "Ignoring key customization: "
                        + behavior + " ; there's a ringing incoming call.");
                return;
            }
        }

        switch (behavior) {
            case KEY_ACTION_MENU:
                triggerVirtualKeypress(KeyEvent.KEYCODE_MENU);
                break;
            case KEY_ACTION_APP_SWITCH:
                LocalServices.getService(StatusBarManagerInternal.class).toggleRecentApps();
                break;
            case KEY_ACTION_ASSIST:
                launchAssistAction(null, event.getDeviceId());
                break;
            case KEY_ACTION_VOICE_SEARCH:
                launchVoiceAssistAction();
                break;
            case KEY_ACTION_TURN_OFF_SCREEN:
                putDeviceToSleep();
                break;
            case KEY_ACTION_LAUNCH_CAMERA:
                launchCameraAction();
                break;
            case KEY_ACTION_LAST_APP:
                switchToLastApp(mContext, ActivityManager.getCurrentUser());
                break;
            case KEY_ACTION_QUICK_ACCESS_PAGE:
                launchQuickAccessPage();
                break;
            case KEY_ACTION_EXPAND_NOTIFICATION:
                // The same action collapses the panels when the focused window's title contains
                // NotificationShade and expands them otherwise; with no focused window it does
                // nothing.
                WindowManagerPolicy.WindowState focusedWindow = getFocusedWindowState();
                if (focusedWindow != null) {
                    WindowManager.LayoutParams attrs = OpWindowState.getAttrs(focusedWindow);
                    if (attrs.getTitle().toString().contains("NotificationShade")) {
                        collapsePanels();
                    } else {
                        expandNotificationsPanel();
                    }
                }
                break;
            case KEY_ACTION_SPLIT_SCREEN:
                toggleSplitScreen();
                break;
            case KEY_ACTION_HOME:
                // The home intent is started for the current user on a new task.
                int displayId = event != null ? event.getDisplayId() : Display.DEFAULT_DISPLAY;
                mContext.startActivityAsUser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), UserHandle.CURRENT);
                break;
            case KEY_ACTION_BACK:
                triggerVirtualKeypress(KeyEvent.KEYCODE_BACK);
                break;
        }
    }

    /**
     * Relies on super.getStatusBarService to fill mStatusBarService when it is null; if the
     * service is still unavailable it logs and returns, and a RemoteException is logged only.
     */
    private void expandNotificationsPanel() {
        if (sDebug) {
            Log.i(TAG, " ++++++++++ expandNotificationPanel() ");
        }
        if (mStatusBarService == null) {
            super.getStatusBarService();
        }
        if (mStatusBarService == null) {
            Log.e(TAG, "Unable to get StatusBarService !");
            return;
        }
        try {
            mStatusBarService.expandNotificationsPanel();
        } catch (RemoteException ex) {
            Log.w(TAG, "Failed to expand notification panel, " + ex);
        }
    }

    /**
     * Same lookup and failure handling as expandNotificationsPanel, calling collapsePanels
     * instead.
     */
    private void collapsePanels() {
        if (sDebug) {
            Log.i(TAG, " ++++++++++ collapsePanels() ");
        }
        if (mStatusBarService == null) {
            super.getStatusBarService();
        }
        if (mStatusBarService == null) {
            Log.e(TAG, "Unable to get StatusBarService !");
            return;
        }
        try {
            mStatusBarService.collapsePanels();
        } catch (RemoteException ex) {
            Log.w(TAG, "Failed to collapse notification panel, " + ex);
        }
    }

    /**
     * Logs and does nothing when the status bar internal service is unavailable.
     */
    private void toggleSplitScreen() {
        StatusBarManagerInternal service = LocalServices.getService(StatusBarManagerInternal.class);
        if (service != null) {
            service.toggleSplitScreen();
        } else {
            Log.w(TAG, "Failed to get StatusBarManagerService");
        }
    }

    /**
     * Each of the eight actions takes its default from a resource, is overridden by its setting
     * and is clamped: a stored 13 or -1 becomes 0, and 12 is kept as the home action.
     */
    private void readConfigurationDependentBehaviors() {
        ContentResolver resolver = mContext.getContentResolver();

        int defaultLongPressOnHomeBehavior = mContext.getResources().getInteger(17694834);
        mLongPressOnHomeBehavior = Settings.System.getInt(resolver,
                "key_home_long_press_action", defaultLongPressOnHomeBehavior);
        if (mLongPressOnHomeBehavior < KEY_ACTION_NOTHING || mLongPressOnHomeBehavior > KEY_ACTION_END) {
            mLongPressOnHomeBehavior = KEY_ACTION_NOTHING;
        }

        int defaultDoubleTapOnHomeBehavior = mContext.getResources().getInteger(17694809);
        mDoubleTapOnHomeBehavior = Settings.System.getInt(resolver,
                "key_home_double_tap_action", defaultDoubleTapOnHomeBehavior);
        if (mDoubleTapOnHomeBehavior < KEY_ACTION_NOTHING || mDoubleTapOnHomeBehavior > KEY_ACTION_END) {
            mDoubleTapOnHomeBehavior = KEY_ACTION_NOTHING;
        }

        int defaultLongPressOnMenuBehavior = mContext.getResources().getInteger(84475928);
        mLongPressOnMenuBehavior = Settings.System.getInt(resolver,
                "key_menu_long_press_action", defaultLongPressOnMenuBehavior);
        if (mLongPressOnMenuBehavior < KEY_ACTION_NOTHING || mLongPressOnMenuBehavior > KEY_ACTION_END) {
            mLongPressOnMenuBehavior = KEY_ACTION_NOTHING;
        }

        int defaultDoubleTapOnMenuBehavior = mContext.getResources().getInteger(84475917);
        mDoubleTapOnMenuBehavior = Settings.System.getInt(resolver,
                "key_menu_double_tap_action", defaultDoubleTapOnMenuBehavior);
        if (mDoubleTapOnMenuBehavior < KEY_ACTION_NOTHING || mDoubleTapOnMenuBehavior > KEY_ACTION_END) {
            mDoubleTapOnMenuBehavior = KEY_ACTION_NOTHING;
        }

        int defaultLongPressOnBackBehavior = mContext.getResources().getInteger(84475927);
        mLongPressOnBackBehavior = Settings.System.getInt(resolver,
                "key_back_long_press_action", defaultLongPressOnBackBehavior);
        if (mLongPressOnBackBehavior < KEY_ACTION_NOTHING || mLongPressOnBackBehavior > KEY_ACTION_END) {
            mLongPressOnBackBehavior = KEY_ACTION_NOTHING;
        }

        int defaultDoubleTapOnBackBehavior = mContext.getResources().getInteger(84475916);
        mDoubleTapOnBackBehavior = Settings.System.getInt(resolver,
                "key_back_double_tap_action", defaultDoubleTapOnBackBehavior);
        if (mDoubleTapOnBackBehavior < KEY_ACTION_NOTHING || mDoubleTapOnBackBehavior > KEY_ACTION_END) {
            mDoubleTapOnBackBehavior = KEY_ACTION_NOTHING;
        }

        int defaultLongPressOnAppSwitchBehavior = mContext.getResources().getInteger(84475926);
        mLongPressOnAppSwitchBehavior = Settings.System.getInt(resolver,
                "key_app_switch_long_press_action", defaultLongPressOnAppSwitchBehavior);
        if (mLongPressOnAppSwitchBehavior < KEY_ACTION_NOTHING || mLongPressOnAppSwitchBehavior > KEY_ACTION_END) {
            mLongPressOnAppSwitchBehavior = KEY_ACTION_NOTHING;
        }

        int defaultDoubleTapOnAppSwitchBehavior = mContext.getResources().getInteger(84475915);
        mDoubleTapOnAppSwitchBehavior = Settings.System.getInt(resolver,
                "key_app_switch_double_tap_action", defaultDoubleTapOnAppSwitchBehavior);
        if (mDoubleTapOnAppSwitchBehavior < KEY_ACTION_NOTHING || mDoubleTapOnAppSwitchBehavior > KEY_ACTION_END) {
            mDoubleTapOnAppSwitchBehavior = KEY_ACTION_NOTHING;
        }
    }

    /**
     * System windows are closed before the camera gesture is reported to the status bar service.
     */
    private void launchCameraAction() {
        sendCloseSystemWindows();
        StatusBarManagerInternal service = LocalServices.getService(StatusBarManagerInternal.class);
        service.onCameraLaunchGestureDetected(11);
    }

    /**
     * Returns false when there is no usable last task or when the activity manager call throws.
     */
    private boolean switchToLastApp(Context context, int userId) {
        try {
            return switchToLastAppInternal(context, userId);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not switch to last app");
        }
        return false;
    }

    private boolean switchToLastAppInternal(Context context, int userId) throws RemoteException {
        ActivityManager.RecentTaskInfo lastTask = getLastTask(context, userId);
        if (lastTask == null) {
            return false;
        }

        final String packageName = lastTask.baseIntent.getComponent().getPackageName();
        final IActivityManager am = ActivityManagerNative.getDefault();
        // A task with a negative id is started through its affiliated task id instead.
        if (lastTask.id < 0) {
            am.startActivityFromRecents(lastTask.affiliatedTaskId, null);
            return true;
        }
        if (sDebug) {
            Log.d(TAG, "switching to " + packageName);
        }
        am.startActivityFromRecents(lastTask.id, null);
        return true;
    }

    /**
     * Reads up to five recent tasks and returns the first one that is neither the launcher nor the
     * system UI package, after the skip below.
     */
    private ActivityManager.RecentTaskInfo getLastTask(Context context, int userId)
            throws RemoteException {
        final String SYSTEMUI_PACKAGE = "com.android.systemui";
        final String defaultHomePackage = resolveCurrentLauncherPackage(context, userId);
        final IActivityManager am = ActivityManagerNative.getDefault();
        final int flags = 2;
        final List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(5, flags, userId).getList();

        // Skip the top task unless home is currently focused
        int startIdx = 1;
        WindowManagerPolicy.WindowState focusedWindow = getFocusedWindowState();
        if (focusedWindow != null && defaultHomePackage.equals(focusedWindow.getOwningPackage())
                && OpWindowState.isActivityTypeHome(focusedWindow)) {
            startIdx = 0;
        }
        for (int i = startIdx; i < tasks.size(); i++) {
            final ActivityManager.RecentTaskInfo task = tasks.get(i);
            // When a task records an original activity, its base intent is pointed at that
            // component before the package is read.
            if (task.origActivity != null) {
                task.baseIntent.setComponent(task.origActivity);
            }
            final String packageName = task.baseIntent.getComponent().getPackageName();
            if (!packageName.equals(defaultHomePackage)
                    && !packageName.equals(SYSTEMUI_PACKAGE)) {
                return tasks.get(i);
            }
        }
        return null;
    }

    /**
     * Resolves the HOME intent for the given user rather than the calling user.
     */
    private String resolveCurrentLauncherPackage(Context context, int userId) {
        final Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        final PackageManager pm = context.getPackageManager();
        final ResolveInfo launcherInfo = pm.resolveActivityAsUser(launcherIntent, 0, userId);
        return launcherInfo.activityInfo.packageName;
    }

    /**
     * Pending power-key actions are cancelled before the full-screen screenshot is posted.
     */
    public void postScreenshotRunnable() {
        if (sDebug) {
            Slog.v(TAG, "postScreenshotRunnable(): take screenshot immediately");
        }
        cancelPendingPowerKeyAction();
        mScreenshotRunnable.setScreenshotType(WindowManager.TAKE_SCREENSHOT_FULLSCREEN);
        mHandler.post(mScreenshotRunnable);
    }

    /**
     * Returns true only when the focused window's package is in OEM_PACKAGE_LIST; no focus, no
     * attributes or an empty package all give false.
     */
    public boolean oemIsActionPassToUser() {
        String focusedWindowPackageName = "";
        WindowManagerPolicy.WindowState focusedWindow = getFocusedWindowState();
        if (focusedWindow != null) {
            WindowManager.LayoutParams attrs = OpWindowState.getAttrs(focusedWindow);
            if (attrs != null) {
                focusedWindowPackageName = attrs.packageName;
            }
        } else {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "oemIsActionPassToUser: No focused window");
            }
        }

        if (!TextUtils.isEmpty(focusedWindowPackageName)) {
            if (OEM_PACKAGE_LIST.contains(focusedWindowPackageName)) {
                if (DEBUG_ONEPLUS) {
                    Slog.d(TAG, "oemIsActionPassToUser: detect power key in deskclock"
                            + ", pass to application");
                }
                return true;
            }
        }
        return false;
    }

    private void putDeviceToSleep() {
        if (sDebug) {
            Log.e(TAG, " ++++++++++ putDeviceToSleep() ");
        }
        // Uses the uptime clock for the sleep request time.
        mPowerManager.goToSleep(SystemClock.uptimeMillis());
    }

    /**
     * The action name depends on the default home package; FLAG_RECEIVER_INCLUDE_BACKGROUND lets
     * the broadcast reach receivers in apps running in the background.
     */
    private void launchQuickAccessPage() {
        Intent intent;
        if (PKG_H2_LAUNCHER.equals(getDefaultHomePackageName(mContext))) {
            intent = new Intent("net.oneplus.h2launcher.action.OPEN_QUICK_PAGE");
        } else {
            intent = new Intent("net.oneplus.launcher.action.OPEN_QUICK_PAGE");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        mContext.sendBroadcast(intent);
    }

    private static final String ACTION_KEY_LOCK = "com.oem.intent.action.KEY_LOCK_MODE";
    private KeyLockModeReceiver mKeyLockModeReceiver;

    /**
     * The KeyLockMode extra defaults to 0, NORMAL, and out-of-range values are ignored; for
     * NORMAL, FOOT and BACK_SWITCH updateSettings runs next, which reads the lock mode from the
     * setting again and writes the key nodes to match.
     */
    private class KeyLockModeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final int keyLockMode = intent.getIntExtra("KeyLockMode", 0);
            if (keyLockMode < 0 || keyLockMode >= KeyLockMode.values().length) {
                Slog.w(TAG, "KeyLockModeReceiver: invalid key lock mode " + keyLockMode);
                return;
            }
            mKeyLockMode = KeyLockMode.values()[keyLockMode];
            if (sDebugKeylock)
                Slog.d(TAG, "KeyLockModeReceiver: " + mKeyLockMode);

            switch (mKeyLockMode) {
                case NORMAL:
                case FOOT:
                case BACK_SWITCH:
                    mSettingsObserver.updateSettings();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True only when a window is focused and its title contains the in-call activity class name.
     */
    private boolean hasInComingCall() {
        boolean inCallFocused = false;
        WindowManagerPolicy.WindowState focusedWindow = getFocusedWindowState();
        if (focusedWindow != null) {
            WindowManager.LayoutParams attrs = OpWindowState.getAttrs(focusedWindow);
            inCallFocused = attrs.getTitle().toString().contains(INCALL_ACTIVITY);
        }
        return inCallFocused;
    }

    /**
     * The recents key counts as visible when swipe-up switching is off or the setting is unset,
     * both reading as 0.
     */
    private boolean isRecentKeyVisible() {
        boolean isRecentKeyVisible = Settings.Secure.getInt(mContext.getContentResolver(),
            "swipe_up_to_switch_apps_enabled", 0) == 0;
        return isRecentKeyVisible;
    }

    /**
     * Closes system dialogs and stops any running search before starting the voice assist activity
     * for the current user; a missing activity is logged only.
     */
    protected void launchVoiceAssistAction() {
        sendCloseSystemWindows(SYSTEM_DIALOG_REASON_ASSIST);
        Intent intent = new Intent(Intent.ACTION_VOICE_ASSIST);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SearchManager searchManager = mContext.getSystemService(SearchManager.class);
            if (searchManager != null) {
                searchManager.stopSearch();
            }
            mContext.startActivityAsUser(intent, null, UserHandle.CURRENT);
        } catch (ActivityNotFoundException e) {
            Slog.w(TAG, "No activity to handle assist long press action.", e);
        }
    }

    void cancelPendingPowerKeyAction() {
        OpPowerKeyLaunchInjector.cancelPendingPowerKeyAction();
    }

    /**
     * Runs on mHandler 200 ms after a home up; it acts only if the window is still open and no
     * second press consumed it.
     */
    private final Runnable mHomeDoubleTapTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHomeKeyDoubleTapPending && !mHomeKeyConsumed) {
                mHomeKeyDoubleTapPending = false;
                performKeyAction(KEY_ACTION_HOME, null);
            }
        }
    };

    private final Runnable mBackDoubleTapTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBackKeyDoubleTapPending && !mBackKeyConsumed) {
                mBackKeyDoubleTapPending = false;
                if (sDebug) {
                    Log.i(TAG, "Back key double tap runnable perform action back.");
                }
                performKeyAction(KEY_ACTION_BACK, null);
            }
        }
    };

    private final Runnable mAppSwitchDoubleTapTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAppSwitchKeyDoubleTapPending && !mAppSwitchKeyConsumed) {
                mAppSwitchKeyDoubleTapPending = false;
                performKeyAction(KEY_ACTION_APP_SWITCH, null);
            }
        }
    };

    /**
     * Records the screen rotation and passes it to the edge-limit logic.
     */
    public void setCurrentRotation(int rotation) {
        mScreenRotation = rotation;
        setMistouchPrevention(rotation);
    }

    /**
     * The sensor's proposed rotation drives the edge limit only while the camera package named in
     * the code has focus.
     */
    public void onProposedRotationChanged(int rotation) {
        mSensorRotation = rotation;
        WindowManagerPolicy.WindowState focusWindow = getFocusedWindowState();
        if (focusWindow != null && "com.ixlalor.camera".equals(focusWindow.getOwningPackage())) {
            setMistouchPrevention(rotation);
        }
    }

    @Override
    public void onDefaultDisplayFocusChangedLw(WindowManagerPolicy.WindowState newFocus) {
        super.onDefaultDisplayFocusChangedLw(newFocus);
        mFocusedWindowState = newFocus;
        if (newFocus != null && "com.ixlalor.camera".equals(newFocus.getOwningPackage())) {
            setMistouchPrevention(mSensorRotation);
        } else {
            setMistouchPrevention(mScreenRotation);
        }
    }

    int mScreenRotation;
    int mSensorRotation;
    int mMistouchRotation;

    /**
     * Repeats of the same rotation return at once; a new one replaces any pending message and is
     * written 200 ms later, so 0 then 1 then 0 within 200 ms writes only 0; since the field starts
     * at 0, a first call with 0 writes nothing.
     */
    void setMistouchPrevention(int rotation) {
        if (mMistouchRotation == rotation) {
            return;
        }

        mMistouchRotation = rotation;
        Message msg = Message.obtain();
        msg.what = MSG_CONTROL_MISSTOUCH;
        msg.arg1 = rotation;
        mBgHandler.removeMessages(MSG_CONTROL_MISSTOUCH);
        mBgHandler.sendMessageDelayed(msg, 200);
    }

    @Override
    public void screenTurnedOff(int displayId, boolean isSwappingDisplay) {
        // Each screen and keyguard override below calls super first and then forwards the event to
        // the device key handler when it exists.
        super.screenTurnedOff(displayId, isSwappingDisplay);
        if (mDeviceKeyHandler != null) {
            mDeviceKeyHandler.onScreenTurnedOff();
        }
    }

    @Override
    public void screenTurningOn(int displayId, WindowManagerPolicy.ScreenOnListener screenOnListener) {
        super.screenTurningOn(displayId, screenOnListener);
        if (mDeviceKeyHandler!= null) {
            mDeviceKeyHandler.onScreenTurningOn();
        }
    }

    @Override
    public void startedWakingUp(int displayGroupId, int why) {
        super.startedWakingUp(displayGroupId, why);
        if (mDeviceKeyHandler!= null) {
            mDeviceKeyHandler.onStartedWakingUp();
        }
    }

    public void onKeyguardDone() {
        if (mDeviceKeyHandler!= null) {
            mDeviceKeyHandler.onKeyguardDone();
        }
    }

    @Override
    public void onKeyguardOccludedChangedLw(boolean occluded) {
        super.onKeyguardOccludedChangedLw(occluded);
        if (mDeviceKeyHandler!= null) {
            mDeviceKeyHandler.onKeyguardOccludedChangedLw(occluded);
        }
    }

    @Override
    public void finishedGoingToSleep(int displayGroupId, int why) {
        super.finishedGoingToSleep(displayGroupId, why);
        // Screen state changes are reported to the performance and background components only when
        // the lock screen is disabled for the current user.
        if (mLockPatternUtils.isLockScreenDisabled(ActivityManager.getCurrentUser())) {
            OnePlusPerfManager.getInstance().autoAcquireOrRelease(false);
            if (OnePlusDuallteManager.getInstance() != null) {
                OnePlusDuallteManager.getInstance().screenStateChangedEvent(false);
            }
            OpBGFrozenInjector.screenStateChangedEvent(false);
        }
        if (mDeviceKeyHandler != null) {
            mDeviceKeyHandler.finishedGoingToSleep();
        }
    }

    @Override
    public void finishedWakingUp(int displayGroupId, int why) {
        super.finishedWakingUp(displayGroupId, why);
        if (mLockPatternUtils.isLockScreenDisabled(ActivityManager.getCurrentUser())) {
            OnePlusPerfManager.getInstance().autoAcquireOrRelease(true);
            if (OnePlusDuallteManager.getInstance() != null) {
                OnePlusDuallteManager.getInstance().screenStateChangedEvent(true);
            }
            OpBGFrozenInjector.screenStateChangedEvent(true);
            OpScreenModeServiceInjector.updateKeepHighVsync(false);
        }
    }

    /**
     * With parent true only the window manager log tag property changes; otherwise the four debug
     * flags of this class are set together.
     */
    public static void switchDynamicLog(boolean on, boolean parent) {
        if (parent) {
            // Android 15's policy debug switches are constants; its log tag follows this property.
            SystemProperties.set("log.tag.WindowManager", on ? "VERBOSE" : "");
            Log.d(TAG, " change PhoneWindowManager log to " + on);
        } else {
            sDebug = on;
            sDebugInput = on;
            sDebugKeylock = on;
            sDebugKeyswap = on;
        }
    }

    /**
     * Checks run in order: VIRTUAL_KEY, 1002, the long-press throttle, the feature 192 mapping,
     * then CLOCK_TICK; a null return means no effect from this method.
     */
    public VibrationEffect getVibrationEffect(int effectId) {
        if (DEBUG_ONEPLUS) {
            Slog.d(TAG, "getVibrationEffect : effectId( " + effectId + " )");
        }

        if (effectId == HapticFeedbackConstants.VIRTUAL_KEY) {
            if (IS_SUPPORT_VIBRATION_INTENSITY && OpFeatures.isSupport(new int[] {97})) {
                return VibrationEffect.createWaveform(mLockPatternVibePattern, -1);
            } else {
                return VibrationEffect.get(VibrationEffect.EFFECT_CLICK);
            }
        }

        if (effectId == 1002) {
            return VibrationEffect.createWaveform(mLockPatternVibePattern, -1);
        }

        // To avoid multiple strong press here and there
        if (effectId == HapticFeedbackConstants.LONG_PRESS) {
            // Example: a long press at 1000 ms is allowed and stamped, one at 1150 ms gets null,
            // and one at 1250 ms is allowed again, since only allowed calls move the stamp.
            if (SystemClock.elapsedRealtime() - longPressStartTime < minVibInterval) {
                return null;
            }
            longPressStartTime = SystemClock.elapsedRealtime();
        }

        if (OpFeatures.isSupport(new int[] {192})) {
            switch(effectId) {
                case HapticFeedbackConstants.LONG_PRESS:
                case HapticFeedbackConstants.CLOCK_TICK:
                case HapticFeedbackConstants.CONTEXT_CLICK:
                case 14:
                    return VibrationEffect.get(VibrationEffect.EFFECT_CLICK);
                case HapticFeedbackConstants.KEYBOARD_RELEASE:
                case HapticFeedbackConstants.VIRTUAL_KEY_RELEASE:
                    return null;
                default:
                    break;
            }
        }

        if (effectId == HapticFeedbackConstants.CLOCK_TICK) {
            return VibrationEffect.get(VibrationEffect.EFFECT_TICK);
        }

        // Android 15's policy maps the other effects itself.
        return null;
    }

    /**
     * Stops a long screenshot only while the service reports longshot mode; any exception is
     * logged only.
     */
    protected void stopLongshot() {
        IOpLongScreenshotManager shot = (IOpLongScreenshotManager) OneplusContext
                .queryInterface(IOneplusContext.EType.ONEPLUS_LONGSCREENSHOT);
        try {
            if (shot != null && shot.isLongshotMode()) {
                shot.stopLongshot(2);
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
    }

    /**
     * Marks the focused window as the long-screenshot window and keeps it so
     * stopLongshotConnection can unmark it later; with no focused window it does nothing.
     */
    public void onLongshotStart() {
        Log.i(TAG, "longshotStart");
        WindowManagerPolicy.WindowState focusedWindow = getFocusedWindowState();
        if (focusedWindow == null) {
            return;
        }
        OpWindowState.longshotStart(focusedWindow);
        mLongshotWindow = focusedWindow;
        IOpLongScreenshotManager shot = (IOpLongScreenshotManager) OneplusContext
                .queryInterface(IOneplusContext.EType.ONEPLUS_LONGSCREENSHOT);
        try {
            IBinder token = OpWindowState.getWindowToken(focusedWindow);
            if (shot != null && shot.isLongshotMode()) {
                shot.notifyWindowLayerChange(token);
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
    }

    /**
     * The type goes straight to the shared runnable, so type 100 starts a long screenshot.
     */
    public void takeOPScreenshot(int type, int reason) {
        mScreenshotRunnable.setScreenshotType(type);
        mHandler.post(mScreenshotRunnable);
    }

    /**
     * Unmarks the window remembered by onLongshotStart, clears it, then ends the display policy's
     * connection.
     */
    public void stopLongshotConnection() {
        if (mLongshotWindow != null) {
            OpWindowState.longshotStop(mLongshotWindow);
            mLongshotWindow = null;
        }
        if (mDefaultDisplayPolicy != null) {
            OpDisplayPolicy.stopLongshotConnection(mDefaultDisplayPolicy);
        }
    }

    /**
     * While longshot mode is on, the newly focused window is unmarked as a long-screenshot window.
     */
    protected void opOnDefaultDisplayFocusChangedLw(WindowManagerPolicy.WindowState focusedWindow) {
        if (focusedWindow != null) {
            IOpLongScreenshotManager shot = (IOpLongScreenshotManager) OneplusContext
                    .queryInterface(IOneplusContext.EType.ONEPLUS_LONGSCREENSHOT);
            try {
                if (shot != null && shot.isLongshotMode()) {
                    OpWindowState.longshotStop(focusedWindow);
                }
            } catch (Exception e) {
                Slog.d(TAG, e.toString());
            }
        }
    }

    public boolean isGestureButtonEnabled() {
        // Navigation mode 2 is the gesture navigation
        return 2 == mNavigationMode;
    }

    public boolean isGestureSideEnabled() {
        return mIsSideEnabled;
    }

    /**
     * True only with gesture navigation, side gestures on and the navigation bar not hidden.
     */
    public boolean isGestureButtonWithoutHideBarEnabled() {
        boolean isEnabled = isGestureButtonEnabled() && mIsSideEnabled && !mHideNavBar;
        return isEnabled;
    }

    /**
     * onChange(false) runs the full updateSettings, so current-user settings are re-read for the
     * user just switched to.
     */
    private BroadcastReceiver mMultiuserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                mSettingsObserver.onChange(false);
            }
        }
    };

    /** Whether a scene (game, zen mode key blocking) has blocked the screen gestures. */
    private volatile boolean mGestureButtonBlocked;

    @Override
    public void setGestureButtonBlock(boolean block) {
        Slog.i(TAG, "GestureButton: block " + block);
        mGestureButtonBlocked = block;
    }

    @Override
    public boolean getGestureButtonBlockStatus() {
        return mGestureButtonBlocked;
    }

    /**
     * Example: on a 1080 by 2400 display with side gestures on, the region is the bottom strip of
     * the home gesture height plus side strips 48 pixels wide; a touch at x 20 falls in the left
     * strip and one at x 540 does not, unless it is in the bottom strip.
     */
    public boolean isGestureButtonRegion(int x, int y) {
        // A blocked gesture area is no gesture area: the touch goes to the app.
        if (!isGestureButtonEnabled() || mGestureButtonBlocked) {
            return false;
        }
        Point size = new Point();
        mDefaultDisplay.getRealSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        Resources res = OpDisplayPolicy.getCurrentUserResources(mDefaultDisplayPolicy);
        int homeGestureHeight = res.getDimensionPixelSize(17105326);
        Region gestureRegion = Region.obtain();
        if (mIsSideEnabled) {
            mEdgeSwipeStartThreshold = (int) (Math.min(size.x, size.y) * SIDE_GESTURE_EDGE_SCALE);
            Region homeGestureRegion = new Region(0, screenHeight - homeGestureHeight,
                    screenWidth, screenHeight);
            Region leftGestureRegion = new Region(0, (int) (screenHeight * PORTRAIT_NON_DETECT_SCALE),
                    mEdgeSwipeStartThreshold, screenHeight);
            Region rightGestureRegion = new Region(screenWidth - mEdgeSwipeStartThreshold,
                    (int) (screenHeight * PORTRAIT_NON_DETECT_SCALE), screenWidth, screenHeight);
            gestureRegion.op(homeGestureRegion, Region.Op.UNION);
            gestureRegion.op(leftGestureRegion, Region.Op.UNION);
            gestureRegion.op(rightGestureRegion, Region.Op.UNION);
        } else {
            // Without side gestures the strip follows the rotation: rotation 1 puts it along the
            // right edge, rotation 3 along the left edge, and any other along the bottom.
            int rotation = mDefaultDisplay.getRotation();
            Region homeGestureRegion;
            if (rotation == 1) {
                homeGestureRegion = new Region(screenWidth - homeGestureHeight, 0,
                        screenWidth, screenHeight);
            } else if (rotation == 3) {
                homeGestureRegion = new Region(0, 0, homeGestureHeight, screenHeight);
            } else {
                homeGestureRegion = new Region(0, screenHeight - homeGestureHeight,
                        screenWidth, screenHeight);
            }
            gestureRegion.op(homeGestureRegion, Region.Op.UNION);
        }
        boolean isGestureButtonRegion = gestureRegion.contains(x, y);
        if (DEBUG_ONEPLUS && isGestureButtonRegion) {
            Slog.i(TAG, "GestureButton: isGestureButtonRegion gestureRegion=" + gestureRegion);
        }
        return isGestureButtonRegion;
    }

    /**
     * Under gesture navigation screen pinning is always refused; the toast is shown at most once
     * per second, so a second attempt 500 ms later only logs.
     */
    public boolean shouldSkipLockTaskMode() {
        if (isGestureButtonEnabled()) {
            long showToastTime = SystemClock.elapsedRealtime();
            if (showToastTime - mLastShowBlockToastTime < 1000) {
                Slog.i(TAG, "GestureButton: Ignore show toast in very short interval.");
            } else {
                mLastShowBlockToastTime = showToastTime;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(mContext,
                                mContext.getString(84869446),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
            }
            Slog.i(TAG, "GestureButton: Blocking screen pinning.");
            return true;
        }
        return false;
    }

    boolean mShuttingDown = false;

    public boolean isShuttingDown() {
        return mShuttingDown;
    }

    /**
     * Sets the shutdown flag and forces a rotation update so the rotation is recomputed with that
     * flag set.
     */
    public void forceShuttingDownPortait() {
        mShuttingDown = true;
        updateRotation(true);
    }

    private static final String ACTION_CAPTURE_SCREENSHOT = "com.ixlalor.voiceassist.TAKE_SCREENSHOT";
    /**
     * The islong extra, false by default, chooses a long or full-screen screenshot.
     */
    BroadcastReceiver mBroadcastScreenshotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CAPTURE_SCREENSHOT.equals(intent.getAction())) {
                boolean state = intent.getBooleanExtra("islong", false);
                takeOPLongshotVoice(state);
            }
        }
    };

    /**
     * false selects a full-screen capture and true selects type 100, which ScreenshotRunnable
     * handles as a long screenshot.
     */
    public void takeOPLongshotVoice(boolean isLongshot) {
        mScreenshotRunnable.setScreenshotType(!isLongshot ?
                WindowManager.TAKE_SCREENSHOT_FULLSCREEN : 100);
        mHandler.post(mScreenshotRunnable);
    }
}
