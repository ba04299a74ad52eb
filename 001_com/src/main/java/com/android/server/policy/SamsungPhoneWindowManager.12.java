package com.android.server.policy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Debug;
import android.os.IVoIPInterface;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.util.Log;
import android.util.Slog;
import android.util.SparseIntArray;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import com.samsung.android.content.smartclip.SpenGestureManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.rune.CoreRune;

public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    private static boolean mHasQwertyKeyboard;
    private WindowManagerPolicy.WindowState mCarModeBar;
    Context mContext;
    private WindowManagerPolicy.WindowState mCoverWindow;
    private WindowManagerPolicy.WindowState mGameToolsOverlayWindow;
    private WindowManagerPolicy.WindowState mGameToolsWindow;
    int mGestureNavBarHeight;
    private boolean mHasFakeMenuKeyBack;
    private boolean mHasFakeMenuKeyRecent;
    private WindowManagerPolicy.WindowState mInputMethod;
    boolean mIsSafetyAssuranceEnabled;
    KeyCombinationManager mKeyCombinationPolicy;
    private SparseIntArray mLockTaskFeatures;
    private int mLockTaskModeState;
    MultiTapKeyManager mMultiTapKeyPolicy;
    private OneHandOpPolicyManager mOneHandOpPolicy;
    private int mPenDetachSoundId;
    private int mPenInsertSoundId;
    private Intent mPenInsertedIntent;
    private boolean mPenNotifyVibrationChecked;
    private SoundPool mPenSounds;
    private int mPenState;
    PhoneWindowManager mPolicy;
    PowerManager mPowerManager;
    PowerManagerInternal mPowerManagerInternal;
    WindowManagerPolicy.WindowState mSamsungPayHandlerWindow;
    Vibrator mVibrator;
    private boolean mWakeAndUnlockTriggered;

    @Override
    public void notifyPenSwitchChanged(long whenNanos, boolean inserted) {
        // Pen state is 1 when inserted and 0 when detached. The early return below compares
        // against the stored value, so a repeated report does nothing.
        int newPenState = inserted ? 1 : 0;
        boolean screenOn = mPolicy.isScreenOn();
        if (SAFE_DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("newPenState=");
            sb.append(newPenState);
            sb.append(" mPenState=");
            sb.append(mPenState);
            Slog.d("SamsungPhoneWindowManager", sb.toString());
        }
        // A duplicate report returns here, before any sound, vibration, wake-up, broadcast or spen
        // gesture update.
        if (newPenState == mPenState) {
            return;
        }
        boolean playSound = true;
        // A previous state of -1 suppresses the sound for this change. The new state is still
        // stored and broadcast.
        if (mPenState == -1) {
            playSound = false;
        }
        if (Settings.System.getIntForUser(mContext.getContentResolver(), "spen_feedback_sound", 0, -2) == 0) {
            playSound = false;
        }
        if (SAFE_DEBUG) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("playSound=");
            sb2.append(playSound);
            sb2.append(" screenOn=");
            sb2.append(screenOn);
            Slog.d("SamsungPhoneWindowManager", sb2.toString());
        }
        // The state is stored before the sounds are loaded, so a failed load does not make the
        // next identical report count as a change.
        mPenState = newPenState;
        // The setting holds comma-separated paths: the first is the insert sound and the second
        // the detach sound. For "a,b", insert plays a and detach plays b. With fewer than two
        // entries no pool is built and no sound plays.
        String penNotificationSoundPath = Settings.System.getStringForUser(mContext.getContentResolver(), "pen_detachment_notification", -2);
        String[] penAlertSoundString = null;
        if (penNotificationSoundPath != null) {
            penAlertSoundString = penNotificationSoundPath.split(",");
        }
        // The pool is built once and then reused. If loading throws, the pool is reset to null so
        // the next change tries again.
        if (!(mPenSounds != null || penNotificationSoundPath == null || penAlertSoundString == null || penAlertSoundString.length <= 1)) {
            try {
                mPenSounds = new SoundPool(2, 1, 0);
                mPenInsertSoundId = mPenSounds.load(penAlertSoundString[0], 1);
                mPenDetachSoundId = mPenSounds.load(penAlertSoundString[1], 1);
            } catch (Exception e) {
                Slog.d("SamsungPhoneWindowManager", "cannot load pen sound");
                mPenSounds = null;
            }
        }
        Intent intent = new Intent();
        boolean startMemoService = true;
        // The first enabled memo setting decides which service is started. If neither is set, no
        // service is started.
        if (Settings.System.getIntForUser(mContext.getContentResolver(), "action_memo_on_off_screen", 0, -2) != 0) {
            intent.setComponent(new ComponentName("com.samsung.android.snote", "com.samsung.android.snote.control.ui.quickmemo.service.InstantMemo_Service"));
        } else if (Settings.System.getIntForUser(mContext.getContentResolver(), "screen_off_memo", 0, -2) != 0) {
            intent.setComponent(new ComponentName("com.samsung.android.app.notes", "com.samsung.android.app.notes.screenoffmemo.ScreenOffMemoService"));
        } else {
            startMemoService = false;
        }
        // Dex mode value 2 turns the memo service off, whatever the settings say.
        if (mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
            startMemoService = false;
        }
        if (inserted) {
            try {
                if (playSound && penNotificationSoundPath != null && penAlertSoundString != null && penAlertSoundString.length > 1) {
                    playPenSound(mPenInsertSoundId);
                }
            } catch (Exception ex) {
                // sound playback failures are ignored
            }
            if (mPenNotifyVibrationChecked) {
                mVibrator.vibrate(VibrationEffect.semCreateHaptic(50029, -1, VibrationEffect.SemMagnitudeType.TYPE_MAX));
            }
        } else {
            // On detach, the device is woken only when no memo service will start. Otherwise the
            // screen is left to the memo service. When the screen is already on, only user
            // activity is poked.
            if (mPolicy.isKeyguardShowingAndNotOccluded()) {
                if (!startMemoService) {
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(), 4);
                }
            } else if (!screenOn || mPowerManagerInternal.isInternalDisplayOff()) {
                if (!startMemoService) {
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(), 4);
                }
            } else {
                mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
            }
            // split never returns null, so a non-null path means the array is non-null too.
            if (playSound && penNotificationSoundPath != null) {
                try {
                    if (penAlertSoundString.length > 1) {
                        playPenSound(mPenDetachSoundId);
                    }
                } catch (Exception ex2) {
                    // sound playback failures are ignored
                }
            }
            if (mPenNotifyVibrationChecked) {
                mVibrator.vibrate(VibrationEffect.semCreateHaptic(50025, -1, VibrationEffect.SemMagnitudeType.TYPE_MAX));
            }
        }
        // The same Intent object is reused on every call, so each extra is overwritten every time.
        // As a sticky broadcast to all users, it lets later receivers read the last pen state.
        mPenInsertedIntent.addFlags(16777216);
        mPenInsertedIntent.putExtra("penInsert", inserted);
        mPenInsertedIntent.putExtra("isScreenOn", screenOn);
        mPenInsertedIntent.putExtra("isKeyguardLocked", mPolicy.isKeyguardLocked());
        // A timestamp of 0 is reported as a boot-time change. The memo service is never started
        // for it.
        mPenInsertedIntent.putExtra("isBoot", whenNanos == 0);
        if (SAFE_DEBUG) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("pen = ");
            sb3.append(inserted);
            sb3.append(" , broadcasted.");
            Slog.d("SamsungPhoneWindowManager", sb3.toString());
        }
        mContext.sendStickyBroadcastAsUser(mPenInsertedIntent, UserHandle.ALL);
        if (startMemoService && whenNanos != 0 && !inserted) {
            intent.putExtra("pen_intent_com", "pen_detach");
            UserHandle confirmCurrentUserHandle = UserHandle.CURRENT;
            // In kiosk mode the memo service runs as the kiosk user instead of the current user.
            if (SemPersonaManager.isKioskModeEnabled(mContext)) {
                confirmCurrentUserHandle = new UserHandle(getPersonaManager().getKioskId());
            }
            ComponentName componentName = mContext.startServiceAsUser(intent, confirmCurrentUserHandle);
            // A null result means no service was started. In ultra power saving mode the screen is
            // then woken, or kept awake, directly.
            if (CoreRune.FW_ULTRA_POWER_SAVING_MODE && componentName == null) {
                if (screenOn) {
                    mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
                } else {
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(), 4);
                }
            }
        }
        // The spen gesture service may be absent, so it is updated only when present.
        SpenGestureManager spenGestureManager = (SpenGestureManager) mContext.getSystemService("spengestureservice");
        if (spenGestureManager != null) {
            spenGestureManager.setSpenInsertionState(inserted);
        }
    }

    public void onConfigurationChanged() {
        // The dimension can change with configuration, so it is read again on every configuration
        // change.
        mGestureNavBarHeight = mContext.getResources().getDimensionPixelSize(17105294);
    }

    public void onLockTaskFeaturesChanged(SparseIntArray taskFeatures) {
        mLockTaskFeatures = taskFeatures;
    }

    public void onLockTaskModeChangedLw(int lockTaskModeState) {
        // The gesture navigation bar is updated only when the mode actually changes.
        if (mLockTaskModeState != lockTaskModeState) {
            mLockTaskModeState = lockTaskModeState;
            updateGestureNavBar();
        }
    }

    public void onSystemReady() {
        mHasFakeMenuKeyRecent = ViewConfiguration.get(mContext).hasFakeMenuKey(1);
        mHasFakeMenuKeyBack = ViewConfiguration.get(mContext).hasFakeMenuKey(2);
        registerGearVrStateListener();
    }

    /**
     * Returns whether feedback was issued, or handed off to SystemUI. Without a vibrator it always
     * returns false, even when always is set. always bypasses only the settings, emergency and
     * keyguard checks below.
     */
    public boolean performHapticFeedbackLw(WindowManagerPolicy.WindowState win, int effectId, boolean always) {
        boolean isExtremePowerSavingOn;
        boolean hapticDisabled = false;
        if (!mVibrator.hasVibrator()) {
            return false;
        }
        if (Settings.System.getIntForUser(mContext.getContentResolver(), "haptic_feedback_enabled", 0, -2) == 0) {
            hapticDisabled = true;
        }
        if (CoreRune.FW_EMERGENCY_MODE || CoreRune.FW_ULTRA_POWER_SAVING_MODE || CoreRune.FW_BATTERY_CONVERSING_MODE) {
            // The emergency setting is read only on builds with one of these modes. Otherwise it
            // never blocks feedback.
            isExtremePowerSavingOn = Settings.System.getIntForUser(mContext.getContentResolver(), "emergency_mode", 0, -2) == 1;
        } else {
            isExtremePowerSavingOn = false;
        }
        // This log is written on every call, not only on debug builds.
        StringBuilder sb = new StringBuilder();
        sb.append("f.b. a=");
        sb.append(always);
        sb.append(" hd=");
        sb.append(hapticDisabled);
        sb.append(" eme=");
        sb.append(isExtremePowerSavingOn);
        sb.append(" ksno = ");
        sb.append(mPolicy.isKeyguardShowingAndNotOccluded());
        sb.append(" id=");
        sb.append(win != null ? win.getOwningUid() : -1);
        Log.d("SamsungPhoneWindowManager", sb.toString());
        // With the keyguard showing and not occluded, feedback is blocked only when there is no
        // navigation bar.
        if (!always && (hapticDisabled || isExtremePowerSavingOn || (!mPolicy.hasNavigationBar() && mPolicy.isKeyguardShowingAndNotOccluded()))) {
            Slog.d("SamsungPhoneWindowManager", "haptic disabled by policy");
            return false;
        }
        if (SAFE_DEBUG && win != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("haptic feedback for : ");
            sb2.append(win);
            Slog.d("SamsungPhoneWindowManager", sb2.toString());
        }
        if (mVibrator.semIsHapticSupported()) {
            switch (effectId) {
                // Ids 0, 1 and 3 are mapped to fixed haptic patterns. Other ids are played only if
                // the index check accepts them, and false is returned otherwise.
                case 0:
                    mVibrator.vibrate(VibrationEffect.semCreateHaptic(50025, -1, VibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 1:
                case 3:
                case 50026:
                    mVibrator.vibrate(VibrationEffect.semCreateHaptic(50026, -1, VibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50027:
                    mVibrator.vibrate(VibrationEffect.semCreateHaptic(50027, -1, VibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50038:
                    mVibrator.vibrate(VibrationEffect.semCreateHaptic(50038, -1, VibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50039:
                    mVibrator.vibrate(VibrationEffect.semCreateHaptic(50039, -1, VibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50040:
                    mVibrator.vibrate(VibrationEffect.semCreateHaptic(50040, -1, VibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                default:
                    if (HapticFeedbackConstants.isValidatedVibeIndex(effectId)) {
                        mVibrator.vibrate(VibrationEffect.semCreateHaptic(effectId, -1, VibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                        return true;
                    }
                    return false;
            }
        }
        // SystemUI produces the feedback here, so true is returned without vibrating.
        if (CoreRune.FW_DC_MOTOR_HAPTIC_BY_SYSTEM_UI) {
            Slog.d("SamsungPhoneWindowManager", "haptic generated by SystemUI");
            return true;
        }
        // Without haptic engine support, fall back to plain vibration durations
        switch (effectId) {
            case 0:
            case 1:
            case 3:
            case 50025:
            case 50026:
                mVibrator.vibrate(50);
                return true;
            case 50027:
                mVibrator.vibrate(100);
                return true;
            case 50032:
                mVibrator.vibrate(500);
                return true;
            case 50033:
                mVibrator.vibrate(250);
                return true;
            case 50034:
                // Pattern: 0 ms delay, 250 ms on, 250 ms off, 250 ms on. A repeat index of -1
                // plays it once.
                mVibrator.vibrate(new long[]{0, 250, 250, 250}, -1);
                return true;
            case 50035:
                mVibrator.vibrate(1500);
                return true;
            default:
                return false;
        }
    }

    public void performSystemKeyFeedback(KeyEvent event) {
        // Events from device id -1 or from the named remote controller get no feedback.
        if (event.getDeviceId() != -1 && (event.getDevice() == null || !"SPC_Remote_Controller".equals(event.getDevice().getName()))) {
            switch (event.getKeyCode()) {
                case 4:
                case 82:
                case 187:
                case 1001:
                    // No feedback for a device with no name, a device whose name contains "gpio",
                    // or while the Gear VR is docked.
                    if (!(event.getDevice() == null || event.getDevice().getName() == null || event.getDevice().getName().contains("gpio") || isGearVrDocked())) {
                        if (mVibrator.semIsHapticSupported()) {
                            performHapticFeedbackLw(null, 50026, false);
                        }
                        playSoundEffect();
                        return;
                    }
                    return;
                case 27:
                case 207:
                case 1072:
                case 1073:
                    playSoundEffect();
                    return;
                case 84:
                    // The search key gives feedback only when there is no QWERTY keyboard.
                    if (!mHasQwertyKeyboard) {
                        if (mVibrator.semIsHapticSupported()) {
                            performHapticFeedbackLw(null, 50026, false);
                        }
                        playSoundEffect();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns whether the behavior was handled. 201 is consumed with no action, and unknown values
     * return false.
     */
    public boolean powerMultiPressAction(int behavior) {
        if (behavior == 201) {
            return true;
        } else {
            switch (behavior) {
                case 101:
                    Slog.i("SamsungPhoneWindowManager", "Screen Curtain mode toggle.");
                    if (isDoubleTapLaunchEnabled(true, null)) {
                        callAccessibilityScreenCurtain();
                    }
                    return true;
                case 102:
                    // 102 and 104 fall through to the SOS message handling after the switch. 104
                    // may first place a panic call.
                    break;
                case 103:
                    if (isDoubleTapLaunchEnabled(true, null)) {
                        Slog.i("SamsungPhoneWindowManager", "Launch camera by power key double tap");
                        mMultiTapKeyPolicy.handleDoubleTapLaunch(26);
                    }
                    return true;
                case 104:
                    if (CoreRune.FW_TRIPLE_TAP_POWER_LAUNCH_PANIC_CALL) {
                        triggerPanicCall();
                    }
                    break;
                case 105:
                    if (CoreRune.FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT) {
                        callOneTouchReport();
                        return true;
                    }
                    // Without the one-touch report feature, 105 is reported as not handled.
                    return false;
                default:
                    return false;
            }
            Slog.d("SamsungPhoneWindowManager", "SOS Message mode toggle");
            if (mIsSafetyAssuranceEnabled) {
                sendBroadcastForSafetyAssurance();
            }
            return true;
        }
    }

    public boolean powerPress(KeyEvent event, boolean interactive) {
        boolean handled = false;
        // A press already used by a key combination skips the call handling. The fingerprint check
        // below still applies.
        if (!mKeyCombinationPolicy.isConsumedKeyCombination(event)) {
            TelecomManager telecomMgr = mPolicy.getTelecommService();
            if (telecomMgr != null) {
                if (telecomMgr.isInCall()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("IncallBehavior=");
                    sb.append(mPolicy.mIncallPowerBehavior);
                    sb.append(" interactive=");
                    sb.append(interactive);
                    sb.append(" mBeganFromNonInteractive=");
                    sb.append(mPolicy.mBeganFromNonInteractive);
                    Log.d("SamsungPhoneWindowManager", sb.toString());
                }
                // Ringing is silenced in preference to hanging up. Silencing alone does not mark
                // the press handled.
                if (telecomMgr.isRinging()) {
                    Log.d("SamsungPhoneWindowManager", "silenceRinger");
                    telecomMgr.silenceRinger();
                    if (CoreRune.FW_SA_LOGGING) {
                        insertLog("VCPS", null);
                    }
                } else if ((mPolicy.mIncallPowerBehavior & 2) != 0 && telecomMgr.isInCall()
                        && ((interactive && !mPolicy.mBeganFromNonInteractive) || isFlipTypeCoverClosed())) {
                    Log.d("SamsungPhoneWindowManager", "hangupCall");
                    if (CoreRune.FW_SA_LOGGING) {
                        insertLog("VCPE", null);
                    }
                    if (telecomMgr.endCall()) {
                        handled = true;
                    }
                }
            }
            try {
                // VoIP is checked even after a cellular hang-up, so both can end on one press.
                IVoIPInterface voipService = getVoIPInterfaceService();
                if (voipService != null && !voipService.isVoIPIdle() && (mPolicy.mIncallPowerBehavior & 2) != 0
                        && ((interactive && !mPolicy.mBeganFromNonInteractive) || isFlipTypeCoverClosed())) {
                    Log.d("SamsungPhoneWindowManager", "hangupVoIPCall");
                    if (voipService.hangupVoIPCall()) {
                        handled = true;
                    }
                }
            } catch (RemoteException e) {
                Log.w("SamsungPhoneWindowManager", "RemoteException from getVoIPInterfaceService()", e);
            }
        }
        // After a side-key fingerprint wake-and-unlock, the press is always reported as handled.
        if (CoreRune.FW_SIDE_TOUCH_FINGERPRINT && mWakeAndUnlockTriggered) {
            return true;
        }
        return handled;
    }

    /**
     * Returns 0 to accept the window, or -7 when a live car mode bar already exists. The
     * permission check throws for callers without it, before anything is stored.
     */
    public int prepareAddWindowLw(WindowManagerPolicy.WindowState win, WindowManager.LayoutParams attrs) {
        int i = attrs.type;
        if (i != 2011) {
            switch (i) {
                case 2430:
                    mGameToolsWindow = win;
                    break;
                case 2431:
                    mGameToolsOverlayWindow = win;
                    break;
                default:
                    switch (i) {
                        case 2024:
                            // Only windows from these package prefixes are kept as the pay handler
                            // window.
                            if (attrs.packageName != null && (attrs.packageName.startsWith("com.samsung.android.spay") || attrs.packageName.startsWith("com.samsung.android.rajaampat"))) {
                                mSamsungPayHandlerWindow = win;
                            }
                            break;
                        case 2099:
                            mCoverWindow = win;
                            break;
                        case 2270:
                            mContext.enforceCallingOrSelfPermission("android.permission.STATUS_BAR_SERVICE", "SamsungPhoneWindowManager");
                            // A dead car mode bar can be replaced by a new window.
                            if (mCarModeBar == null || !mCarModeBar.isAlive()) {
                                mCarModeBar = win;
                                break;
                            }
                            // only one live car mode bar is allowed
                            return -7;
                    }
            }
        } else {
            mInputMethod = win;
        }
        // Every accepted window is passed on, including types not stored above.
        mOneHandOpPolicy.prepareAddWindowLw(win, attrs);
        return 0;
    }
}
