/*
 * Adds extra power-key behaviour on top of the phone window manager: a held power key can open the
 * voice assistant, and holding on can bring up the global actions menu. A run of quick power taps
 * is counted to start the camera after a delay, cancel that pending start, or open an
 * emergency-call activity. init must run before updateSettings, which supplies the defaults and
 * the tap mode. Key events flow through interceptKeyBeforeQueueing (volume chord state),
 * interceptPowerKeyDown/Up (schedule or cancel the long-press message) and processEmergencyTap,
 * whose mLaunchFlag handleEmergency then acts on. All delayed work runs on PowerKeyHandler, which
 * reads and writes the same fields as the calling methods.
 */
package com.android.server.policy;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.MutableBoolean;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.android.internal.app.AssistUtils;
import com.android.internal.util.EmergencyAffordanceManager;
import com.android.server.GestureLauncherService;
import com.android.server.policy.keyguard.KeyguardServiceDelegate;
import com.ixlalor.android.server.scene.ZenModeObserver;

import net.oneplus.odm.OpDeviceManagerInjector;
import com.android.server.wm.OpWindowState;
import com.android.server.policy.keyguard.OpKeyguardServiceDelegate;
import com.android.server.OpGestureLauncherService;

public class OpPowerKeyLaunchManager implements IOpPowerKeyLaunchManager {
    /**
     * Gates the verbose Slog.i calls, so they only run on debuggable builds.
     */
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    private static final String TAG = "OpPowerKeyLaunchManager";

    Context mContext;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so every delayed message below runs on that thread.
     */
    Handler mHandler = new PowerKeyHandler();
    OpPhoneWindowManager mPWManager;
    /**
     * Starts from the feature flag in init and is then replaced by the user setting in
     * updateSettings.
     */
    boolean mPowerKeyAssistantEnable = false;
    /**
     * Pocket-mode state sampled at the first long-press firing; it also picks the delay before the
     * second firing.
     */
    boolean mIsPreventMode = false;
    /**
     * Long-press state: 0 idle, 4 when interceptPowerKeyDown has queued the first firing, 1 once
     * the assistant stage ran so the next firing shows global actions.
     */
    int mPowerKeyTempFunction = 0;

    /**
     * Milliseconds from the assistant stage to the global-actions stage when the key is still held
     * and pocket mode is off.
     */
    private static final int POWER_KEY_RECOVER_DURATION = 2500;

    /**
     * Device ID of the last power key-down that queued a long press, reused when the assistant is
     * launched later, including after unlock.
     */
    int mTmpDeviceId;

    /**
     * Set when the assistant could not start over a secure keyguard; onKeyguardDone launches it
     * and screenTurnedOff drops it.
     */
    boolean mStartWhenUnlock = false;

    KeyguardServiceDelegate mKeyguardDelegate;

    static final float POWER_LONGPRESS_CHORD_DELAY_MULTIPLIER = 2.5F;

    /**
     * Message codes handled by PowerKeyHandler.
     */
    static final int MSG_POWER_LONG_PRESS_LAUNCH = 201;
    static final int MSG_DELAY_CAMERA_POWER_DOUBLE_TAP = 202;
    static final int MSG_RECOVER_POWERKEY = 203;

    /**
     * After an emergency launch, power taps are swallowed for this many milliseconds unless
     * processEmergencyTap lifts the block early.
     */
    static final long DISABLE_POWERKEY_INTERVAL_MS = 3000;
    boolean mDisablePowerkey;

    GestureLauncherService mGestureLauncherService;
    // OnePlus: Power key double tap
    static final long CAMERA_POWER_DOUBLE_TAP_MAX_TIME_MS = 300;
    /**
     * Any gap strictly between 120 and 500 ms continues a tap sequence; other gaps restart the
     * count at 1.
     */
    static final long POWER_SHORT_TAP_SEQUENCE_MAX_INTERVAL_MS = 500;
    private EmergencyAffordanceManager mEmergencyAffordanceManager;
    /**
     * Tap mode: -1 while the setting is absent (resolved on the next tap to 3 or 0), 3 or 5 for
     * the tap count that starts an emergency call, 0 for camera-only counting.
     */
    private int mEmergencyTapPowerGestureTimes;

    private static final long CAMERA_POWER_DOUBLE_TAP_MIN_TIME_MS = 120;
    private static final int TAP_THREE = 3;
    private static final int TAP_FIVE = 5;
    private boolean mCameraDoubleTapPowerEnabled;
    /**
     * Event time of the previous power down; at 0 the first tap gives a large interval and so
     * restarts the count.
     */
    private long mLastPowerDown;
    private int mPowerButtonConsecutiveTaps;

    static final int LAUNCH_FLAG_NONE = 0;
    static final int LAUNCH_FLAG_EMERGENCY = 1;
    static final int LAUNCH_FLAG_CAMERA_DELAY = 2;
    static final int LAUNCH_FLAG_CAMERA_CANCEL = 3;
    /**
     * Result of the last processEmergencyTap, read by handleEmergency to decide what to launch.
     */
    int mLaunchFlag = LAUNCH_FLAG_NONE;

    /**
     * Content provider read by isWalletHasActiveCard.
     */
    private static final Uri OPEN_WALLET_CP_URI = Uri.parse("content://finshell.wallet.quickstart.flag.provider.open/CARD_BAG_FLAG");
    private static final int OP_APP_CAMERA = 0;
    private static final int OP_APP_WALLET = 1;

    /**
     * Loaded per user from a secure setting; only OP_APP_WALLET changes what
     * isDoubleTapPowerWalletHasNoActiveCard returns.
     */
    private int mDoubaleTapPowerApp = OP_APP_CAMERA;
    // OnePlus: start long press voice assistant
    private static final boolean SHUTDOWN_CHORD_FEATURE_ENABLED = OpFeatures.isSupport(new int[]{259});
    /**
     * Bit tested in policyFlags to decide whether the device is interactive.
     */
    private static final int FLAG_INTERACTIVE = 0x20000000;
    /**
     * Long-press delay used when the shutdown chord feature is on; otherwise the system
     * global-action timeout is used.
     */
    private static final long SHUTDOWN_CHORD_START_VOICE_ASSISTANT_DELAY_MILLIS = 400;
    private static final String QUICK_TURN_ON_VOICE_ASSISTANT = "quick_turn_on_voice_assistant";

    /**
     * Default for the assistant setting, written by init and read by updateSettings.
     */
    private static int mQuickTurnOnVoiceAssistantDefault;

    /**
     * Chord key-held flags kept by interceptKeyBeforeQueueing; while any is true,
     * interceptPowerKeyDown does not queue the assistant.
     */
    private boolean mA11yShortcutChordVolumeUpKeyTriggered;
    private boolean mScreenshotChordVolumeDownKeyTriggered;
    private boolean mShutdownChordVolumeUpKeyTriggered;

    private boolean mShutdownChordEnabled;

    @Override
    public void init(Context context, Handler handler, PhoneWindowManager pwm) {
        mContext = context;
        mPWManager = (OpPhoneWindowManager) pwm;
        // Reads the keyguard delegate once; later code null-checks this copy before use.
        mKeyguardDelegate = mPWManager.mKeyguardDelegate;
        mEmergencyAffordanceManager = new EmergencyAffordanceManager(mContext);
        // The feature flag sets both the live switch and the default used when the user setting is
        // absent.
        if (SHUTDOWN_CHORD_FEATURE_ENABLED) {
            mPowerKeyAssistantEnable = true;
            mQuickTurnOnVoiceAssistantDefault = 1;
        } else {
            mPowerKeyAssistantEnable = false;
            mQuickTurnOnVoiceAssistantDefault = 0;
        }
        mShutdownChordEnabled = SHUTDOWN_CHORD_FEATURE_ENABLED;
    }

    @Override
    public void updateSettings(ContentResolver resolver) {
        // Any nonzero value enables the assistant long press; an absent setting falls back to the
        // default from init, so init must run first.
        mPowerKeyAssistantEnable = Settings.System.getInt(resolver,
                QUICK_TURN_ON_VOICE_ASSISTANT,
                mQuickTurnOnVoiceAssistantDefault) != 0;
        // Yields -1 when the global setting is absent; processEmergencyTap resolves that on the
        // next tap.
        mEmergencyTapPowerGestureTimes = getEmergencyAffordanceTapPowerGestureTimes(resolver);
        mDoubaleTapPowerApp = Settings.Secure.getIntForUser(resolver, "op_app_double_tap_power_gesture",
                OP_APP_CAMERA, UserHandle.USER_CURRENT);
    }

    @Override
    public void registerObserver(ContentResolver resolver, ContentObserver observer) {
        // All four settings report to the same observer; the System and Secure ones are watched
        // for all users.
        resolver.registerContentObserver(Settings.System.getUriFor(
                QUICK_TURN_ON_VOICE_ASSISTANT), false,
                observer, UserHandle.USER_ALL);
        resolver.registerContentObserver(Settings.Global.getUriFor(
                "oneplus_emergency_tap_power_gesture_times"), false,
                observer);
        resolver.registerContentObserver(Settings.Global.getUriFor(
                Settings.Global.EMERGENCY_AFFORDANCE_NEEDED), false,
                observer);
        resolver.registerContentObserver(Settings.Secure.getUriFor(
                "op_app_double_tap_power_gesture"), false,
                observer, UserHandle.USER_ALL);
    }

    // OnePlus: start long press voice assistant
    @Override
    public boolean interceptPowerKeyDown(KeyEvent event) {
        // Queues the long press only when an enabled assistant exists, no volume chord key is held
        // and the setting is on; true means the press was taken over here.
        if (getAvailableAssistantComponent() != null && !isVolumeKeyTriggered() && mPowerKeyAssistantEnable) {
            if (DEBUG_ONEPLUS) Slog.i(TAG, "interceptPowerKeyDown: start voice assist");
            // Drops any earlier pending firing so only one long-press message is queued.
            mHandler.removeMessages(MSG_POWER_LONG_PRESS_LAUNCH);
            Message msg = mHandler.obtainMessage(MSG_POWER_LONG_PRESS_LAUNCH);
            msg.setAsynchronous(true);
            // Marks the coming firing as the assistant stage.
            mPowerKeyTempFunction = 4;
            // Delay is 400 ms with the chord feature on, else the device global-action timeout.
            mHandler.sendMessageDelayed(msg, mShutdownChordEnabled ?
                    SHUTDOWN_CHORD_START_VOICE_ASSISTANT_DELAY_MILLIS
                    : ViewConfiguration.get(mContext).getDeviceGlobalActionKeyTimeout());
            mTmpDeviceId = event.getDeviceId();
            return true;
        }
        return false;
    }

    @Override
    public void interceptPowerKeyUp() {
        // Releasing the key before a firing removes the pending message and resets the state,
        // which also stops a queued global-actions stage.
        cancelPendingPowerKeyAction();
    }

    @Override
    public void interceptKeyBeforeQueueing(KeyEvent event, int policyFlags) {
        boolean interactive = (policyFlags & FLAG_INTERACTIVE) != 0;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        boolean b = (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (down) {
                // Volume-down counts toward the screenshot chord only while interactive and not
                // for fallback events; release always clears it.
                if (interactive && !mScreenshotChordVolumeDownKeyTriggered
                        && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                    mScreenshotChordVolumeDownKeyTriggered = true;
                }
            } else {
                mScreenshotChordVolumeDownKeyTriggered = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (down) {
                if (interactive && !mA11yShortcutChordVolumeUpKeyTriggered
                        && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                    mA11yShortcutChordVolumeUpKeyTriggered = true;
                }
                // This flag ignores the interactive bit, so holding volume-up with the screen off
                // still blocks the assistant long press.
                if (!mShutdownChordVolumeUpKeyTriggered
                        && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                    mShutdownChordVolumeUpKeyTriggered = true;
                }
            } else {
                // Releasing volume-up clears both up-key chord flags at once.
                mA11yShortcutChordVolumeUpKeyTriggered = false;
                mShutdownChordVolumeUpKeyTriggered = false;
            }
        }
        if (DEBUG_ONEPLUS) Slog.i(TAG,"interceptKeyBeforeQueueing:  interactive:  "+interactive + "  keyCode : " + keyCode + "  down : "+ down + "  b : " + b);
    }

    // OnePlus: start long press voice assistant
    @Override
    public void cancelPendingPowerKeyAction() {
        // Only acts while the feature is enabled, resetting the state to idle so a later firing
        // does nothing.
        if (mPowerKeyAssistantEnable) {
            mHandler.removeMessages(MSG_POWER_LONG_PRESS_LAUNCH);
            mPowerKeyTempFunction = 0;
        }
    }

    // OnePlus: start long press voice assistant
    private void powerLongPressWithAssistant() {
        // Two-stage handler for a held key: state 4 tries the assistant and may queue another
        // firing; state 1 shows global actions. Example with the chord feature off and a 500 ms
        // timeout: the assistant starts at 500 ms, and at 3000 ms global actions appear if the key
        // is still held.
        if (!mPowerKeyAssistantEnable) return;
        switch (mPowerKeyTempFunction) {
            case 1:
                if (!mIsPreventMode && getAvailableAssistantComponent() != null) {
                    try {
                        // If the assistant's own window has focus, its task is sent back before
                        // global actions show; any exception is logged and global actions still
                        // appear.
                        WindowManagerPolicy.WindowState winFocus = mPWManager.getFocusedWindowState();
                        if (DEBUG_ONEPLUS) Slog.i(TAG, "focus window = " + winFocus);
                        if (winFocus != null && winFocus.getOwningPackage().equals(getAvailableAssistantComponent().getPackageName())) {
                            if (OpWindowState.getAppToken(winFocus) != null) {
                                ActivityManager.getService().moveActivityTaskToBack(OpWindowState.getAppToken(winFocus), true);
                            } else {
                                Slog.e(TAG, "Focus app token is null");
                            }
                        }
                    } catch (Exception e) {
                        Slog.e(TAG, "Exception when kill assist package");
                        e.printStackTrace();
                    }
                }
                mStartWhenUnlock = false;
                mPWManager.showGlobalActions();
                break;
            case 4:
                if (mKeyguardDelegate != null) {
                    // Pocket mode is rechecked on each assistant stage; when active, no assistant
                    // is launched.
                    mIsPreventMode = OpKeyguardServiceDelegate.isPocketModeActive(mKeyguardDelegate);
                }
                mPowerKeyTempFunction = 1;
                // Marks the press as handled in the phone window manager's state before any
                // launch.
                mPWManager.mPowerKeyHandled = true;
                if (!mIsPreventMode) {
                    // On a secure keyguard, only assistants whose component string matches one of
                    // two package markers launch directly; any other is deferred until the
                    // keyguard is dismissed.
                    if (mPWManager.isKeyguardLocked() && mPWManager.isKeyguardSecure(ActivityManager.getCurrentUser())) {
                        if (DEBUG_ONEPLUS) Slog.i(TAG, "under keyguard secure");
                        ComponentName comp = getAvailableAssistantComponent();
                        boolean assistantLaunched = false;
                        if (comp != null) {
                            if (comp.toString().contains("com.google.android")) {
                                mPWManager.launchAssistAction(OpPhoneWindowManager.POWER_LONG_PRESS_WITH_GOOGLE_ASSISTANT_HINT, mTmpDeviceId);
                                assistantLaunched = true;
                            } else if (comp.toString().contains(OpPhoneWindowManager.HEY_TAP_PACKAGE_NAME)) {
                                mPWManager.launchAssistAction(OpPhoneWindowManager.HEY_TAP_PACKAGE_NAME, mTmpDeviceId);
                                assistantLaunched = true;
                            }
                            if (assistantLaunched) {
                                // Called only when an assistant was really launched.
                                OpDeviceManagerInjector.getInstance().preserveAssistantData(mContext, 1);
                            }
                        }
                        if (!assistantLaunched) {
                            if (mKeyguardDelegate != null) {
                                mKeyguardDelegate.dismiss(null, null);
                            }
                            mStartWhenUnlock = true;
                        }
                    } else {
                        mPWManager.launchAssistAction(OpPhoneWindowManager.POWER_LONG_PRESS_WITH_ASSISTANT_HINT, mTmpDeviceId);
                        OpDeviceManagerInjector.getInstance().preserveAssistantData(mContext, 1);
                    }
                }

                // The global-actions stage is queued only when the press began interactive and the
                // chord feature is off; with pocket mode on the delay is 1.5 times the timeout,
                // e.g. 500 ms gives 750 ms.
                if (!mPWManager.mBeganFromNonInteractive && !mShutdownChordEnabled) {
                    Message msg = mHandler.obtainMessage(MSG_POWER_LONG_PRESS_LAUNCH);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageDelayed(msg, mIsPreventMode ? (long) (1.5F
                            * ViewConfiguration.get(mContext).getDeviceGlobalActionKeyTimeout()) : POWER_KEY_RECOVER_DURATION);
                }
                break;
        }
    }

    /**
     * Looks up the current user's assistant on each call and returns it only if its package is
     * installed and enabled, otherwise null.
     */
    private ComponentName getAvailableAssistantComponent() {
        AssistUtils au = new AssistUtils(mContext);
        if (au != null) {
            ComponentName cn = au.getAssistComponentForUser(ActivityManager.getCurrentUser());
            if (cn != null && cn.getPackageName() != null) {
                ApplicationInfo ai = null;
                try {
                    ai = mContext.getPackageManager().getApplicationInfo(cn.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Slog.w(TAG, "Assist not found");
                    return null;
                }
                if (ai != null && ai.enabled) {
                    return cn;
                }
                Slog.w(TAG, "Maybe assist not available now");
            }
        }
        return null;
    }

    // OnePlus: Power key double tap
    @Override
    public void initGestureLauncherService(GestureLauncherService service) {
        mGestureLauncherService = service;
    }

    @Override
    public boolean processEmergencyTap(KeyEvent event, boolean launched, boolean cameraEnabled) {
        // While blocked, taps with the emergency app focused are swallowed without counting; any
        // other focus lifts the block and cancels its timer.
        if(mDisablePowerkey) {
            WindowManagerPolicy.WindowState winFocus = mPWManager.getFocusedWindowState();
            if (winFocus != null && "com.android.emergency".equals(winFocus.getOwningPackage())) {
                Slog.i(TAG, "disable powerkey 3s when trigger emergency call");
                return false;
            } else {
                mHandler.removeMessages(MSG_RECOVER_POWERKEY);
                mDisablePowerkey = false;
            }
        }
        mCameraDoubleTapPowerEnabled = cameraEnabled;
        // Interval since the previous power down, which drives every branch below.
        final long powerTapInterval = event.getEventTime() - mLastPowerDown;
        // OnePlus: SOS gesture
        if (mEmergencyTapPowerGestureTimes == -1) {
            if (mEmergencyAffordanceManager.needsEmergencyAffordance()) {
                mEmergencyTapPowerGestureTimes = 3;
            } else {
                mEmergencyTapPowerGestureTimes = 0;
            }
        }
        if (DEBUG_ONEPLUS)
            Slog.i(TAG, "interceptPowerKeyDown mEmergencyTapPowerGestureTimes "
                    + mEmergencyTapPowerGestureTimes
                    + "; mCameraDoubleTapPowerEnabled " + mCameraDoubleTapPowerEnabled
                    + "; mPowerButtonConsecutiveTaps " + mPowerButtonConsecutiveTaps
                    + "; powerTapInterval " + powerTapInterval);

        // Five-tap mode with camera: a second tap 120–300 ms after the first flags a delayed
        // camera. Taps 200 ms apart then give CAMERA_DELAY, CAMERA_CANCEL on tap 3, that flag kept
        // on tap 4, EMERGENCY on tap 5.
        if ((mEmergencyTapPowerGestureTimes == TAP_FIVE)
                && mCameraDoubleTapPowerEnabled
                && mPowerButtonConsecutiveTaps == 1
                && powerTapInterval < CAMERA_POWER_DOUBLE_TAP_MAX_TIME_MS
                && powerTapInterval > CAMERA_POWER_DOUBLE_TAP_MIN_TIME_MS) {
            mLaunchFlag = LAUNCH_FLAG_CAMERA_DELAY;
            mPowerButtonConsecutiveTaps++;
        } else if (mEmergencyTapPowerGestureTimes == 0
                && mCameraDoubleTapPowerEnabled
                && powerTapInterval < CAMERA_POWER_DOUBLE_TAP_MAX_TIME_MS
                && powerTapInterval > CAMERA_POWER_DOUBLE_TAP_MIN_TIME_MS) {
            // Camera-only mode: taps in the camera window are counted but leave the flag at NONE.
            mLaunchFlag = LAUNCH_FLAG_NONE;
            mPowerButtonConsecutiveTaps++;
        } else if (powerTapInterval > CAMERA_POWER_DOUBLE_TAP_MIN_TIME_MS
                && powerTapInterval < POWER_SHORT_TAP_SEQUENCE_MAX_INTERVAL_MS) {
            // An emergency flag from a finished sequence is cleared so extra taps do not relaunch
            // it; e.g. in three-tap mode tap 3 sets EMERGENCY and tap 4 resets it.
            if (mLaunchFlag == LAUNCH_FLAG_EMERGENCY) {
                mLaunchFlag = LAUNCH_FLAG_NONE;
            }
            mPowerButtonConsecutiveTaps++;
            if (mEmergencyTapPowerGestureTimes == TAP_THREE
                    && mPowerButtonConsecutiveTaps == TAP_THREE) {
                mLaunchFlag = LAUNCH_FLAG_EMERGENCY;
            }
            if (mEmergencyTapPowerGestureTimes == TAP_FIVE
                    && mPowerButtonConsecutiveTaps == TAP_THREE
                    && mCameraDoubleTapPowerEnabled) {
                mLaunchFlag = LAUNCH_FLAG_CAMERA_CANCEL;
            } else if (mEmergencyTapPowerGestureTimes == TAP_FIVE
                    && mPowerButtonConsecutiveTaps == TAP_FIVE) {
                mLaunchFlag = LAUNCH_FLAG_EMERGENCY;
            }
        } else {
            // A gap outside every window starts a new sequence with this tap as the first.
            mLaunchFlag = LAUNCH_FLAG_NONE;
            mPowerButtonConsecutiveTaps = 1;
        }
        mLastPowerDown = event.getEventTime();
        // True only when the caller reports a launch, the tap mode is not 3 and no flag is
        // pending.
        if (launched && mEmergencyTapPowerGestureTimes != 3 && mLaunchFlag == LAUNCH_FLAG_NONE) {
            return true;
        }
        return false;
    }

    // OnePlus: Power key double tap
    @Override
    public boolean handleEmergency(MutableBoolean outLaunched) {
        // While blocked after an emergency launch, every tap reports as launched so it is
        // consumed.
        if (mDisablePowerkey) {
            outLaunched.value = true;
            return true;
        }
        boolean launched = false;
        switch (mLaunchFlag) {
            case LAUNCH_FLAG_CAMERA_DELAY: {
                Message msg = Message.obtain();
                msg.what = MSG_DELAY_CAMERA_POWER_DOUBLE_TAP;
                // Waiting 500 ms lets a third tap cancel the camera: a second tap at 200 ms queues
                // it for 700 ms, and a third at 400 ms removes it.
                mHandler.sendMessageDelayed(msg,
                        500);
            }
            break;
            case LAUNCH_FLAG_EMERGENCY:
                if (DEBUG_ONEPLUS)
                    Slog.i(TAG, "Power button " + mPowerButtonConsecutiveTaps
                            + " tap gesture detected, launching Emergency Call");
                final Intent intent = new Intent("oneplus.telephony.action.EMERGENCY_CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                // Blocks the power key and restarts the 3-second recovery timer.
                mDisablePowerkey = true;
                mHandler.removeMessages(MSG_RECOVER_POWERKEY);
                Message m = Message.obtain();
                m.what = MSG_RECOVER_POWERKEY;
                mHandler.sendMessageDelayed(m, DISABLE_POWERKEY_INTERVAL_MS);
                break;
            case LAUNCH_FLAG_CAMERA_CANCEL:
                mHandler.removeMessages(MSG_DELAY_CAMERA_POWER_DOUBLE_TAP);
                break;
        }
        // OnePlus: Power key double tap
        launched = (mLaunchFlag == LAUNCH_FLAG_EMERGENCY || mLaunchFlag == LAUNCH_FLAG_CAMERA_DELAY);
        // Camera-delay and emergency count as launched; outLaunched is only ever raised here,
        // never cleared.
        outLaunched.value = outLaunched.value || launched;
        return launched;
    }

    private int getEmergencyAffordanceTapPowerGestureTimes(ContentResolver resolver) {
        // Returns -1 when the setting is absent; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int time = -1;
        String times = Settings.Global.getString(resolver,
                "oneplus_emergency_tap_power_gesture_times");
        if (times != null) {
            time = Integer.parseInt(times);
        }
        if (DEBUG_ONEPLUS) Slog.i(TAG, "getEmergencyAffordanceTapPowerGestureTimes time" + times);
        return time;
    }

    // OnePlus: Power key double tap
    private class PowerKeyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POWER_LONG_PRESS_LAUNCH:
                    powerLongPressWithAssistant();
                    break;
                case MSG_DELAY_CAMERA_POWER_DOUBLE_TAP:
                    // A queued camera launch is dropped when zen mode is on at the time it fires.
                    if (ZenModeObserver.getInstance().isZenModeOn()) {
                        Slog.d(TAG, "camera blocked by zen mode!");
                        return;
                    }
                    Slog.i(TAG, "Power button double tap gesture detected, launching camera.");
                    OpGestureLauncherService.handleCameraGesture(mGestureLauncherService, false, 1);
                    break;
                case MSG_RECOVER_POWERKEY:
                    Slog.i(TAG, "after 3s recover powerkey");
                    // Ends the block started by an emergency launch.
                    mDisablePowerkey = false;
                    break;
            }
        }
    }

    /**
     * Drops a deferred assistant launch so an unlock after the screen goes off does not start it.
     */
    @Override
    public void screenTurnedOff() {
        // OnePlus: start long press voice assistant
        mStartWhenUnlock = false;
    }

    @Override
    public void onKeyguardDone() {
        // OnePlus: start long press voice assistant
        if (mStartWhenUnlock) {
            // Posts the deferred launch to the handler thread with the saved device ID, then
            // clears the flag so it runs once.
            mHandler.post(() -> mPWManager.launchAssistAction(OpPhoneWindowManager.POWER_LONG_PRESS_WITH_ASSISTANT_HINT, mTmpDeviceId));
            mStartWhenUnlock = false;
        }
    }

    @Override
    public boolean isDoubleTapPowerWalletHasNoActiveCard() {
        // Only the wallet choice can return true; any other app choice gives false.
        if (mDoubaleTapPowerApp == OP_APP_WALLET) {
            return !isWalletHasActiveCard();
        }
        return false;
    }

    private boolean isWalletHasActiveCard() {
        final String[] projection = {"HAS_ACTIVE_CARD"};
        Cursor c = null;
        try {
            // Reads HAS_ACTIVE_CARD from the first row and matches "true" exactly; no rows, a null
            // cursor or any exception all give false, and the cursor is always closed.
            c = mContext.getContentResolver().query(OPEN_WALLET_CP_URI, projection, null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                String hasActiveCard = c.getString(c.getColumnIndex(projection[0]));
                return TextUtils.equals("true", hasActiveCard);
            } else {
                return false;
            }

        } catch (Exception e) {
            Slog.w(TAG, "DoubleTapPower: isWalletHasActiveCard query fail.", e);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return false;
    }

    boolean isVolumeKeyTriggered() {
        // True while any of the three chord keys is held.
        return (mA11yShortcutChordVolumeUpKeyTriggered || mShutdownChordVolumeUpKeyTriggered|| mScreenshotChordVolumeDownKeyTriggered);
    }
}
