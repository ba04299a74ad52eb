package com.android.server.policy;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.view.InputDevice;
import android.view.ViewConfiguration;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.telephony.ITelephony;
import com.android.server.policy.keyguard.KeyguardServiceDelegate;
import com.samsung.android.cover.CoverState;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.knox.custom.SystemManager;
import com.samsung.android.knox.kiosk.IKioskMode;
import com.samsung.android.vr.IGearVrStateCallbacks;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Samsung additions to the window policy, working beside PhoneWindowManager (mPolicy) and reading
 * or changing several of its fields directly. Runnables and messages go through mHandler.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    private long mActiveKeyCurTime;
    private boolean mActiveKeyTriggered;
    boolean mBootCompleted;
    private final Runnable mCleanWatchLaunchingFlagRunnable;
    Context mContext;
    CoverState mCoverState;
    private Intent mFingerPrintIntent;
    private boolean mFingerPrintPending;
    Handler mHandler;
    private boolean mIsDoublePressedUserKey;
    private boolean mIsGearVrDocked;
    private boolean mIsGearVrMounted;
    private boolean mIsGearVrTetheredDocked;
    private boolean mIsPackageEnabledForUserKey;
    private boolean mIsRingingOrOffhook;
    boolean mIsSupportCover;
    private boolean mIsTorchSetForUserKey;
    private SystemManager mKnoxCustomSystemManager;
    boolean mLastCoverAppCovered;
    MediaPlayer mMediaPlayer;
    private int mPenSoundStreamId;
    private SoundPool mPenSounds;
    private ITelephony mPhoneService;
    PhoneWindowManager mPolicy;
    PowerManager mPowerManager;
    private boolean mResetKeyTriggered;
    private int mSpenUspLevel;
    private boolean mTorchlightEnabled;
    private boolean mTorchlightOn;
    PowerManager.WakeLock mTorchlightWakeLock;
    private boolean mUserKeyLongPressed;
    private final Runnable mVolumeUpLongPress;
    private boolean mWakeAndUnlockTriggered;
    private boolean mWatchLaunching;

    /**
     * True when the package has any preferred HOME activity set.
     */
    private boolean isDefaultLauncher(String packageName) {
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.HOME");
        List<IntentFilter> filters = new ArrayList();
        filters.add(filter);
        List<ComponentName> activities = new ArrayList();
        this.mContext.getPackageManager().getPreferredActivities(filters, activities, packageName);
        Slog.i("SamsungPhoneWindowManager", "isDefaultLauncher :" + (activities.size() > 0));
        return activities.size() > 0;
    }

    /**
     * Returns false without cover support or when the cover is open. Otherwise only the four
     * listed cover types count as flip types.
     */
    private boolean isFlipTypeCoverClosed() {
        if (!this.mIsSupportCover || isCoverOpen()) {
            return false;
        }
        return this.mCoverState.getType() == 7 || this.mCoverState.getType() == 0 || this.mCoverState.getType() == 11 || this.mCoverState.getType() == 14;
    }

    private boolean isGearVrHomeKeyBlocked() {
        if (this.mPolicy.mGearVrManagerInternal != null) {
            return this.mPolicy.mGearVrManagerInternal.isHomeKeyBlocked();
        }
        return false;
    }

    private boolean isGearVrInputDevice(InputDevice dev) {
        if (this.mPolicy.mGearVrManagerInternal != null) {
            return this.mPolicy.mGearVrManagerInternal.isGearVrInputDevice(dev);
        }
        return false;
    }

    /**
     * Recents is supported only when bit 0 of the VR recents mode is set, for example mode 3 gives
     * true and mode 2 gives false.
     */
    private boolean isGearVrSupportRecents() {
        if (this.mPolicy.mGearVrManagerInternal != null) {
            return (this.mPolicy.mGearVrManagerInternal.getVrRecentsMode() & 1) != 0;
        } else {
            return false;
        }
    }

    /**
     * This check allows the key when the kioskmode service is absent or the remote call fails.
     */
    private boolean isHardwareKeyAllowed(int keyEventCode, boolean inLocked) {
        boolean ret = true;
        try {
            IKioskMode KioskMode = IKioskMode.Stub.asInterface(ServiceManager.getService("kioskmode"));
            if (KioskMode != null) {
                ret = KioskMode.isHardwareKeyAllowed(null, keyEventCode, inLocked);
            }
        } catch (RemoteException e) {
            Log.d("SamsungPhoneWindowManager", "Exception while getting kiosk mode service");
            ret = true;
        }
        return ret;
    }

    private boolean isKidsModeRunning() {
        ComponentName KIDSHOME_APP_HOME = new ComponentName("com.sec.android.app.kidshome", "com.sec.android.app.kidshome.apps.ui.AppsActivity");
        PackageManager pm = this.mContext.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // Resolves the current HOME with MATCH_DEFAULT_ONLY (65536). Kids mode counts as running
        // only when that exact kids home component is resolved.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 65536);
        if (new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name).equals(KIDSHOME_APP_HOME)) {
            return true;
        }
        return false;
    }

    /**
     * Only the exact property value "1" enables MirrorLink.
     */
    public static boolean isMirrorLinkEnabled() {
        String str = SystemProperties.get("net.mirrorlink.on");
        if (str == null || !"1".equals(str)) {
            return false;
        }
        return true;
    }

    private boolean isRecentAppStart() {
        // startCustomApp() runs only when the Knox manager exists and the long-press mode is
        // nonzero. Calling it has the side effect of launching an app.
        if (this.mKnoxCustomSystemManager == null || this.mKnoxCustomSystemManager.getRecentLongPressMode() == 0 || !startCustomApp()) {
            return false;
        }
        return true;
    }

    /**
     * Recents is allowed only when the lock-task feature bit with value 8 is set for the user.
     */
    private boolean isRecentsAllowed(int userId) {
        return (getLockTaskFeaturesForUser(userId) & 8) != 0;
    }

    private boolean isRingingOrOffhook() {
        return this.mIsRingingOrOffhook;
    }

    /**
     * Despite the query-style name, this puts the device to sleep when it returns true. It does so
     * only if the screen is on and the Knox custom manager enables screen-off on a long home
     * press.
     */
    private boolean isScreenOffOnLongPressHome() {
        if (!this.mPowerManager.isScreenOn() || this.mKnoxCustomSystemManager == null || !this.mKnoxCustomSystemManager.getScreenOffOnHomeLongPressState()) {
            return false;
        }
        this.mPowerManager.goToSleep(SystemClock.uptimeMillis());
        return true;
    }

    /**
     * Only the last decimal digit of the USP level matters: 35 and 5 count as inbox models, while
     * 30 and 56 do not.
     */
    private boolean isSpenInboxModel() {
        if (this.mSpenUspLevel % 10 == 5) {
            Slog.d("SamsungPhoneWindowManager", "spen inbox model");
            return true;
        }
        return false;
    }

    /**
     * True when the Bell PTT package has no receiver for the PTT button action.
     */
    private boolean isStubPTTApp() {
        Intent checkBellPttStubApp = new Intent("com.kodiak.intent.action.PTT_BUTTON");
        checkBellPttStubApp.setPackage("com.bell.ptt");
        if (this.mContext.getPackageManager().queryBroadcastReceivers(checkBellPttStubApp, 0).size() < 1) {
            return true;
        }
        return false;
    }

    /**
     * Double press is supported once any value is stored for double_press_app.
     */
    private boolean isSupportActiveDouble() {
        if (Settings.System.getString(this.mContext.getContentResolver(), "double_press_app") != null) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the flip check, this one tolerates a null cover state. Only types 255 and 8 count as
     * attached view covers.
     */
    private boolean isSupportAndAttachedViewCover() {
        if (!this.mIsSupportCover || this.mCoverState == null) {
            return false;
        }
        if (this.mCoverState.type == 255 || this.mCoverState.type == 8) {
            return true;
        }
        return false;
    }

    /**
     * Reading the long-press flag consumes it, so a second call returns false until another long
     * press sets it again.
     */
    private boolean isUserKeyLongPressed() {
        if (!this.mUserKeyLongPressed) {
            return false;
        }
        this.mUserKeyLongPressed = false;
        return true;
    }

    private boolean isUsingSound() {
        AudioManager audioManager = getAudioManager();
        return (audioManager.isMusicActive() || audioManager.semIsFmRadioActive()) ? true : audioManager.semIsVoiceCallActive();
    }

    /**
     * Any value other than "FINISH" counts as the setup wizard still running.
     */
    public static boolean isVzwSetupRunning() {
        boolean z = false;
        String state = SystemProperties.get("persist.sys.setupwizard");
        if (state == null) {
            return false;
        }
        if (!"FINISH".equals(state)) {
            z = true;
        }
        return z;
    }

    /**
     * Passing checkForTryAgain as true always returns false, whatever the property holds.
     */
    public static boolean isVzwSetupWizardRunning(boolean checkForTryAgain) {
        String setupRunning = SystemProperties.get("persist.sys.vzw_setup_running");
        boolean z = (checkForTryAgain || setupRunning == null || !"true".equals(setupRunning)) ? false : true;
        return z;
    }

    public static void _lambda$new$10(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        if (samsungPhoneWindowManager.mFingerPrintPending) {
            samsungPhoneWindowManager.mFingerPrintPending = false;
        }
    }

    public static void _lambda$new$11(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        samsungPhoneWindowManager.mWatchLaunching = false;
    }

    /**
     * Timeout path: if wake-and-unlock is still pending when this runs, the flag is dropped and
     * the pending action is cancelled.
     */
    public static void _lambda$new$12(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        if (samsungPhoneWindowManager.mWakeAndUnlockTriggered) {
            Slog.d("SamsungPhoneWindowManager", "WakeAndUnlock not triggered");
            samsungPhoneWindowManager.mWakeAndUnlockTriggered = false;
            samsungPhoneWindowManager.cancelWakeAndUnlockPendingAction();
        }
    }

    /**
     * Runs after the factory-reset chord delay and resets only if the chord is still held (flag
     * still set). FLAG_RECEIVER_FOREGROUND (16777216) is added so the reset broadcast is not
     * queued behind background work.
     */
    public static void _lambda$new$5(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        if (samsungPhoneWindowManager.mResetKeyTriggered) {
            Slog.d("SamsungPhoneWindowManager", "Start Factory Reset");
            Intent intent = new Intent("android.intent.action.FACTORY_RESET");
            intent.addFlags(16777216);
            intent.putExtra("android.intent.extra.REASON", "MasterClearConfirm");
            samsungPhoneWindowManager.mContext.sendBroadcast(intent);
            // The flag is cleared before the pending chord is cancelled, so a late repost cannot
            // trigger a second reset.
            samsungPhoneWindowManager.mResetKeyTriggered = false;
            samsungPhoneWindowManager.cancelFactoryResetPendingChordAction();
        }
    }

    /**
     * The torch key is ignored while music, FM radio or a voice call is active.
     */
    public static void _lambda$new$6(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        if (!samsungPhoneWindowManager.isUsingSound()) {
            samsungPhoneWindowManager.handleTorchKey();
        }
    }

    /**
     * Turns the torch on for 30000 ms and holds the wake lock for that time. The wake lock is
     * released only by the matching off path or by processTorchlight.
     */
    public static void _lambda$new$7(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        samsungPhoneWindowManager.mTorchlightWakeLock.acquire();
        samsungPhoneWindowManager.TorchModeFlashSet(30000);
    }

    public static void _lambda$new$8(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        samsungPhoneWindowManager.TorchModeFlashSet(0);
        samsungPhoneWindowManager.mTorchlightWakeLock.release();
    }

    /**
     * Both user-key flags are cleared before waking, so a press that arrives during the wake-up
     * starts a fresh sequence.
     */
    public static void _lambda$new$9(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        Log.d("SamsungPhoneWindowManager", "runnable start for activekey wakeup");
        samsungPhoneWindowManager.mActiveKeyTriggered = false;
        samsungPhoneWindowManager.mIsDoublePressedUserKey = false;
        samsungPhoneWindowManager.mPolicy.wakeUp(samsungPhoneWindowManager.mActiveKeyCurTime, samsungPhoneWindowManager.mPolicy.mAllowTheaterModeWakeFromKey, 1);
        // After the wake, the torch setting wins. The keyguard is dismissed only when the torch is
        // not set for the user key and battery conversing mode is unsupported.
        if (samsungPhoneWindowManager.mIsTorchSetForUserKey) {
            samsungPhoneWindowManager.handleTorchKeyForUserKey();
        } else if (samsungPhoneWindowManager.mIsPackageEnabledForUserKey && !samsungPhoneWindowManager.isBatteryConversingModeSupported()) {
            samsungPhoneWindowManager.mPolicy.dismissKeyguardLw(null, "SamsungPhoneWindowManager");
        }
    }

    public static void _lambda$updateSettings$0(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        samsungPhoneWindowManager.mPolicy.updateRotation(false);
    }

    private void _lambda$updateSettings$1() {
        this.mPolicy.updateRotation(false);
    }

    public static void _lambda$updateSettings$2(SamsungPhoneWindowManager samsungPhoneWindowManager, boolean attached) {
        samsungPhoneWindowManager.notifyMobileKeyboardCoverChanged(false, attached);
    }

    /**
     * The orientation listener is updated first, so the forced rotation update below sees the new
     * listener state.
     */
    private void _lambda$updateSettings$3() {
        this.mPolicy.updateOrientationListenerLp();
        this.mPolicy.updateRotation(true);
    }

    private void _lambda$updateSystemUiVisibilityLw$4(boolean visible) {
        IStatusBarService statusBarService = this.mPolicy.getStatusBarService();
        if (statusBarService != null) {
            try {
                Slog.d("SamsungPhoneWindowManager", "updateSystemUiVisibilityLw: mNavBarForceImmersiveBtnVisible=" + visible);
                statusBarService.setForceImmersiveBtnVisibility(visible);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only launches after boot with the device provisioned, unlocked, and outside factory or
     * automatic test mode. Otherwise it only logs why it skipped.
     */
    private void launchCalendarIfPossible(int displayId) {
        boolean deviceProvisioned = isDeviceProvisioned();
        boolean isKeyguardLocked = this.mPolicy.isKeyguardLocked();
        boolean isFactoryMode = FactoryTest.isFactoryMode();
        boolean isAutomaticTestMode = FactoryTest.isAutomaticTestMode(this.mContext);
        if (!this.mBootCompleted || !deviceProvisioned || isKeyguardLocked || isFactoryMode || isAutomaticTestMode) {
            Slog.d("SamsungPhoneWindowManager", "launchCalendarIfPossible: bootCompleted=" + this.mBootCompleted + " isDeviceProvisioned=" + deviceProvisioned + " isKeyguardLocked()=" + isKeyguardLocked + " isFactoryMode=" + isFactoryMode + " isAutomaticTestMode=" + isAutomaticTestMode);
            return;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.APP_CALENDAR");
        ActivityOptions options = ActivityOptions.makeBasic();
        // The calendar opens on the display the key came from, as the current user.
        options.setLaunchDisplayId(displayId);
        this.mContext.startActivityAsUser(intent, options.toBundle(), UserHandle.CURRENT);
    }

    private void launchFingerPrint() {
        Slog.i("SamsungPhoneWindowManager", "launch fingerprint");
        try {
            this.mContext.startServiceAsUser(this.mFingerPrintIntent, UserHandle.OWNER);
        } catch (ActivityNotFoundException e) {
            Slog.w("SamsungPhoneWindowManager", "No activity to handle fingerprint.", e);
        }
    }

    /**
     * mWatchLaunching is cleared 1000 ms after launch. The runnable is removed first, so a new
     * launch restarts the full second instead of ending early.
     */
    private void launchPremiumWatch(boolean setTimer) {
        try {
            Slog.v("SamsungPhoneWindowManager", "Premium watch on");
            Intent intent = new Intent();
            intent.setAction("com.samsung.android.intent.action.START_WATCH");
            // FLAG_ACTIVITY_NEW_TASK (268435456) is set on the broadcast intent.
            intent.addFlags(268435456);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } catch (ActivityNotFoundException e) {
            Slog.w("SamsungPhoneWindowManager", "Fail to launch premium watch");
        }
        if (setTimer) {
            this.mHandler.removeCallbacks(this.mCleanWatchLaunchingFlagRunnable);
            this.mHandler.postDelayed(this.mCleanWatchLaunchingFlagRunnable, 1000);
        }
    }

    /**
     * The phone service is looked up lazily and cached. If it is still unavailable, the lid state
     * is only logged.
     */
    private void notifyCpFolderTypeChange() {
        if (this.mPhoneService == null) {
            this.mPhoneService = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
        }
        if (this.mPhoneService != null) {
            try {
                // A lid state of 1 sends false for flag 4096; every other lid state sends true.
                if (this.mPolicy.mLidState == 1) {
                    this.mPhoneService.setTransmitPowerWithFlag(4096, false);
                } else {
                    this.mPhoneService.setTransmitPowerWithFlag(4096, true);
                }
                Slog.d("SamsungPhoneWindowManager", "Notify cp folder type lid state " + this.mPolicy.mLidState);
            } catch (RemoteException ex) {
                Slog.e("SamsungPhoneWindowManager", "RemoteException occurs in setTransmitPowerWithFlag", ex);
            }
        } else {
            Slog.e("SamsungPhoneWindowManager", "Notify cp folder type failed, mPhoneService is null");
        }
    }

    /**
     * Posted to mHandler, so the broadcast is sent later on the handler thread. Only receivers
     * holding the START_DOCK_OR_HOME permission get it.
     */
    private void performHomeBroadcast() {
        this.mHandler.post(new Runnable() {
            public void run() {
                SamsungPhoneWindowManager.this.mContext.sendBroadcastAsUser(new Intent("com.samsung.android.action.START_DOCK_OR_HOME"), UserHandle.CURRENT, "com.samsung.android.permisson.START_DOCK_OR_HOME");
            }
        });
    }

    /**
     * A soundId of 0 plays nothing. Otherwise the previous pen stream is stopped, so at most one
     * pen sound plays at a time.
     */
    private void playPenSound(int soundId) {
        Log.d("SamsungPhoneWindowManager", "playPenSound, soundId=" + soundId);
        if (soundId != 0) {
            mPenSounds.stop(mPenSoundStreamId);
            mPenSoundStreamId = mPenSounds.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    /**
     * One MediaPlayer is reused across calls. reset() returns it to the idle state that
     * setDataSource requires. prepare() is synchronous and blocks the calling thread, and any
     * failure is only logged.
     */
    private void playSound(String path) {
        if (this.mMediaPlayer == null) {
            this.mMediaPlayer = new MediaPlayer();
        }
        try {
            this.mMediaPlayer.reset();
            this.mMediaPlayer.setAudioStreamType(1);
            this.mMediaPlayer.setDataSource(path);
            this.mMediaPlayer.prepare();
            this.mMediaPlayer.start();
        } catch (Exception e) {
            Slog.w("SamsungPhoneWindowManager", "Fail to start media exception : " + e);
        }
    }

    /**
     * The key click uses effect 102 and plays for the current user.
     */
    private void playSoundEffect() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            // No key sound over the keyguard or while the framework restarts for decryption
            boolean on = !this.mPolicy.isKeyguardShowingAndNotOccluded()
                    && !"trigger_restart_min_framework".equals(SystemProperties.get("vold.decrypt"));
            if (on) {
                audioManager.playSoundEffect(102, ActivityManager.getCurrentUser());
            } else {
                Slog.w("SamsungPhoneWindowManager", "keyguard - disable key sound");
            }
        } else {
            Slog.w("SamsungPhoneWindowManager", "Couldn't get audio manager");
        }
    }

    /**
     * Needs a status bar and at least one of the two low transit bits. For example, transit 3 or 2
     * gives true, and 4 gives false.
     */
    private boolean processSViewCoverSetHiddenResultLw(int transit) {
        if (this.mPolicy.mStatusBar == null || ((transit & 1) == 0 && (transit & 2) == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Cancelled key events are ignored. A volume-up (keycode 24) press arms the long-press
     * runnable after the global-action timeout, and the release disarms it.
     */
    private void processTorchlight(int keyCode, boolean down, boolean canceled) {
        if (this.mTorchlightEnabled && !canceled) {
            if (keyCode == 24) {
                if (down) {
                    // The runnable is removed before posting, so repeated down events keep only
                    // one pending long press.
                    this.mHandler.removeCallbacks(this.mVolumeUpLongPress);
                    this.mHandler.postDelayed(this.mVolumeUpLongPress, (long) ViewConfiguration.getGlobalActionKeyTimeout());
                } else {
                    this.mHandler.removeCallbacks(this.mVolumeUpLongPress);
                }
            } else {
                // Any other key turns the torch off
                this.mHandler.removeCallbacks(this.mVolumeUpLongPress);
                if (this.mTorchlightOn) {
                    TorchModeFlashSet(0);
                    this.mTorchlightWakeLock.release();
                }
            }
        }
    }

    /**
     * The dock state is stored on the policy before both settings updates, and exceptions are
     * logged so one failure does not escape the listener.
     */
    private void registerDesktopModeManager(Context context) {
        if (((SemDesktopModeManager) context.getSystemService("desktopmode")) != null) {
            SemDesktopModeManager.registerListener(new SemDesktopModeManager.Listener() {
                public void onDesktopDockStateChanged(int state) {
                    Slog.d("SamsungPhoneWindowManager", "onDesktopDockStateChanged : " + state);
                    try {
                        SamsungPhoneWindowManager.this.mPolicy.mDesktopDockState = state;
                        SemDesktopModeManager.updateSettings(SamsungPhoneWindowManager.this.mContext, 1);
                        SemDesktopModeManager.updateSettings(SamsungPhoneWindowManager.this.mContext, 2);
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Slog.w("SamsungPhoneWindowManager", "exception = " + sw.toString());
                    }
                }
            });
        }
    }

    private void registerGearVrStateListener() {
        if (this.mPolicy.mGearVrManagerInternal != null) {
            this.mPolicy.mGearVrManagerInternal.registerVrStateListener(new IGearVrStateCallbacks.Stub() {
                // State 1 marks the device docked, and event type 2 additionally marks it
                // tethered. State 2 clears both. States 16 and 32 track mounting separately, and
                // all other states are ignored.
                public void onGearVrStateChanged(int state, int eventType) throws RemoteException {
                    switch (state) {
                        case 1:
                            if (eventType == 2) {
                                SamsungPhoneWindowManager.this.mIsGearVrTetheredDocked = true;
                            }
                            SamsungPhoneWindowManager.this.mIsGearVrDocked = true;
                            return;
                        case 2:
                            SamsungPhoneWindowManager.this.mIsGearVrDocked = false;
                            SamsungPhoneWindowManager.this.mIsGearVrTetheredDocked = false;
                            return;
                        default:
                            switch (state) {
                                case 16:
                                    SamsungPhoneWindowManager.this.mIsGearVrMounted = true;
                                    return;
                                case 32:
                                    SamsungPhoneWindowManager.this.mIsGearVrMounted = false;
                                    return;
                                default:
                                    return;
                            }
                    }
                }
            });
        } else {
            Slog.e("SamsungPhoneWindowManager", "registerGearVrStateListener failed");
        }
    }

    /**
     * Registered only on debuggable builds.
     */
    private void registerSystemUIReceiver() {
        if ("1".equals(SystemProperties.get("ro.debuggable"))) {
            IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_REPLACED");
            filter.addDataScheme("package");
            this.mContext.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
                        Uri data = intent.getData();
                        String pkgName = null;
                        if (data != null) {
                            pkgName = data.getSchemeSpecificPart();
                        }
                        // Restart SystemUI and rebind the keyguard after SystemUI was replaced
                        if (context != null && "com.android.systemui".equals(pkgName)) {
                            Log.d("SamsungPhoneWindowManager", "Replaced pkg: com.android.systemui");
                            context.startServiceAsUser(new Intent().setComponent(new ComponentName("com.android.systemui", "com.android.systemui.SystemUIService")).addFlags(256), UserHandle.SYSTEM);
                            KeyguardServiceDelegate keyguardService = SamsungPhoneWindowManager.this.mPolicy.mKeyguardDelegate;
                            if (keyguardService != null) {
                                keyguardService.bindService(SamsungPhoneWindowManager.this.mContext);
                                keyguardService.onBootCompleted();
                            }
                        }
                    }
                }
            }, filter);
        }
    }

    /**
     * Asks for a traversal (message 60) only when switchState is false and the last cover app was
     * covered.
     */
    private void requestTraversalForCoverView() {
        if (this.mCoverState != null && !this.mCoverState.switchState && this.mLastCoverAppCovered) {
            this.mHandler.sendEmptyMessage(60);
        }
    }
}
