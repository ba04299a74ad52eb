package com.android.server.policy;

import android.app.ActivityManagerNative;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Debug;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import com.android.internal.widget.LockPatternUtils;
import com.samsung.android.cover.CoverState;
import com.samsung.android.cover.ICoverManager;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.knox.custom.SystemManager;
import com.samsung.android.rune.CoreRune;

public class SamsungPhoneWindowManager
        implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    boolean mIsSupportCover;
    boolean mLastCoverAppCovered;
    ICoverManager mCoverManager;
    CoverState mCoverState;
    Handler mHandler;
    AudioManager mAudioManager;
    WindowManagerPolicy.WindowState mHideSViewCoverWindowState;
    LockPatternUtils mLockPatternUtils;
    TelephonyManager mTelephonyManager;
    int mFifthPressOnPowerBehavior;
    boolean mIsAvailableSVoice;
    Intent mSVoiceIntent;
    Intent mFifthTapLaunchIntent;
    boolean mIsAvailableOneTouchReport;
    private WindowManagerPolicy.WindowState mCarModeBar;
    private int mCarModeSize;

    private boolean mIsRingingOrOffhook;
    private PhoneStateListener mPhoneStateListener;
    SettingsObserver mSettingsObserver;
    private int mStandAloneTaskBarHeight;
    private Intent mPenInsertedIntent;
    private Intent mPenInsertedIntentUserSwitch;

    private boolean mHasSPenFeature;
    private WindowManagerPolicy.WindowState mLastFocus;
    private Intent mFlipFolderOpenedIntent;

    private static boolean mHasQwertyKeyboard;
    private ComponentName mBixbyComponent;
    Context mContext;
    DevicePolicyManager mDevicePolicyManager;
    Intent mDoubleTapLaunchIntent;
    private Intent mFingerPrintIntent;
    private int mFolderTypeFeature;
    private boolean mHasFakeMenuKeyRecent;
    private SystemManager mKnoxCustomSystemManager;
    private int mMobileKeyboardHeight;
    NavBarForceTouchPolicyManager mNavBarForceTouchPolicy;
    NavBarHidePolicyManager mNavBarHidePolicy;
    private OneHandOpPolicyManager mOneHandOpPolicy;
    PhoneWindowManager mPolicy;
    private ProKioskManager mProKioskManager;
    boolean mRequestedToApplyAodPolicy;
    private SFinderLaunchPolicy mSFinderLaunchPolicy;
    SemEmergencyManager mSemEmergencyManager;
    final Object mServiceAquireLock;
    private int mSpenUspLevel;
    SystemKeyManager mSystemKeyPolicy;
    TspStateManager mTspStatePolicy;
    private boolean mUserRotationUpdateCompleted;
    boolean mWallpaperTargetMayChage;

    public int finishPostLayoutPolicyLw(int changes) {
        int changes2 = changes;
        // A pending AOD request is kept while the view cover force hides windows and cleared
        // otherwise.
        if (CoreRune.FW_MANAGE_AOD_POLICY && !isForceHideByViewCover()) {
            this.mRequestedToApplyAodPolicy = false;
        }
        updateGestureNavBar();
        // Bit 4 of the changes asks for the wallpaper to be redone.
        if (this.mWallpaperTargetMayChage) {
            changes2 |= 4;
        }
        if (isSupportAndAttachedViewCover()) {
            if (PhoneWindowManager.DEBUG_LAYOUT) {
                Slog.d("SamsungPhoneWindowManager", "finishPostLayoutPolicyLw: mHideSViewCoverWindowState =" + this.mHideSViewCoverWindowState);
            }
            ICoverManager covermanager = getCoverManager();
            if (covermanager != null && this.mPolicy.mStatusBar != null) {
                // The cover is treated as covering an app when a hide request is pending, or when
                // the display mode is not 2, the cover is closed, its type is not 255, a call is
                // ringing or off hook and relax mode is off.
                if (this.mHideSViewCoverWindowState != null || (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() != 2 && this.mCoverState != null && !this.mCoverState.switchState && this.mCoverState.type != 255 && isRingingOrOffhook() && !isTphoneRelaxMode())) {
                    int coverAppCoverState = 0;
                    try {
                        // The cover service is told only on a change from the last acknowledged
                        // state. The flag flips only when bit 16 comes back, so an unacknowledged
                        // call is repeated on the next layout pass.
                        if (!this.mLastCoverAppCovered) {
                            coverAppCoverState = covermanager.onCoverAppCovered(true);
                            if ((coverAppCoverState & 16) != 0) {
                                this.mLastCoverAppCovered = true;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Bit 1 of the returned changes asks for another layout pass when the hidden
                    // state of the cover window changed.
                    if (processSViewCoverSetHiddenResultLw(coverAppCoverState)) {
                        changes2 |= 1;
                    }
                } else {
                    int coverAppCoverState2 = 0;
                    try {
                        // This mirrors the covered branch: the flag clears only when bit 32 comes
                        // back.
                        if (this.mLastCoverAppCovered) {
                            coverAppCoverState2 = covermanager.onCoverAppCovered(false);
                            if ((coverAppCoverState2 & 32) != 0) {
                                this.mLastCoverAppCovered = false;
                            }
                        }
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                    if (processSViewCoverSetHiddenResultLw(coverAppCoverState2)) {
                        changes2 |= 1;
                    }
                }
            }
        }
        if (CoreRune.FW_NAVBAR_FORCE_TOUCH && this.mPolicy.mForceStatusBarFromKeyguard) {
            // A pending keyguard dismiss is run once the status bar is forced by the keyguard.
            this.mNavBarForceTouchPolicy.dismissKeyguardByPendingRequest();
        }
        return changes2;
    }


    public void finishScreenTurningOn() {
        // The focused window's touch policy is reapplied once the screen is on, if the feature is
        // enabled.
        if (TspStateManagerPolicy.FEATURE_ENABLED && this.mPolicy.mFocusedWindow != null) {
            this.mTspStatePolicy.updateWindowPolicy(this.mPolicy.mFocusedWindow, null);
        }
    }

    public void focusChangedLw(WindowManagerPolicy.WindowState lastFocus, WindowManagerPolicy.WindowState focusedWin) {
        // The last focus is recorded even when no window gains focus. Key and touch policies
        // update only for a non-null focused window.
        this.mLastFocus = lastFocus;
        if (focusedWin != null) {
            String title = focusedWin.getAttrs().getTitle().toString();
            this.mSystemKeyPolicy.updateFocusedWindow(title);
            if (TspStateManagerPolicy.FEATURE_ENABLED) {
                this.mTspStatePolicy.updateWindowPolicy(focusedWin, null);
            }
        }
    }

    AudioManager getAudioManager() {
        AudioManager audioManager;
        // The audio manager is fetched once under the service lock and cached for later callers.
        synchronized (this.mServiceAquireLock) {
            if (this.mAudioManager == null) {
                this.mAudioManager = (AudioManager) this.mContext.getSystemService("audio");
            }
            audioManager = this.mAudioManager;
        }
        return audioManager;
    }

    public int getCarModeBarSurfaceLayer() {
        return this.mCarModeBar.getSurfaceLayer();
    }

    /**
     * Lookup happens under this object's lock. A missing service logs a warning and leaves the
     * field null, so the next call looks again.
     */
    public ICoverManager getCoverManager() {
        ICoverManager iCoverManager;
        synchronized (this) {
            if (this.mCoverManager == null) {
                this.mCoverManager = ICoverManager.Stub.asInterface(ServiceManager.getService("cover"));
                if (this.mCoverManager == null) {
                    Slog.w("SamsungPhoneWindowManager", "warning: no COVER_MANAGER_SERVICE");
                }
            }
            iCoverManager = this.mCoverManager;
        }
        return iCoverManager;
    }

    public DevicePolicyManager getDevicePolicyManager() {
        // The manager is cached only after a non-null lookup, so a failed lookup is retried on the
        // next call.
        if (this.mDevicePolicyManager == null) {
            this.mDevicePolicyManager = (DevicePolicyManager) this.mContext.getSystemService("device_policy");
            if (this.mDevicePolicyManager == null) {
                Log.e("SamsungPhoneWindowManager", "Can't get DevicePolicyManagerService: is it running?",
                        new IllegalStateException("Stack trace:"));
            }
        }
        return this.mDevicePolicyManager;
    }


    public View getImageViewForCustomStartingWindow(Bitmap overrideAppSplashImage, View view) {
        // Returns null when there is no view or no bitmap. Only an inflation failure is caught,
        // and it also yields null.
        if (view == null) {
            return null;
        }
        try {
            long start = SystemClock.uptimeMillis();
            if (overrideAppSplashImage == null) {
                return null;
            }
            ImageView image = new ImageView(this.mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(overrideAppSplashImage);
            // The image carries over the system UI flags of the given view.
            image.setSystemUiVisibility(view.getSystemUiVisibility());
            // The elapsed time is logged only on development builds.
            if (SAFE_DEBUG) {
                Slog.d("SamsungPhoneWindowManager", "setCustomImageForView, CustomStartingWindow for image, duration=" + (SystemClock.uptimeMillis() - start));
            }
            return image;
        } catch (InflateException e) {
            Slog.w("SamsungPhoneWindowManager", "setCustomImageForView, CustomStartingWindow just show original starting window", e);
            return null;
        }
    }

    @Override // com.android.server.policy.SamsungWindowManagerPolicy
    public int getNavBarHidePolicy(String packageName, int uiFlag) {
        return this.mNavBarHidePolicy.getPolicy(packageName, uiFlag);
    }

    public int getNonDecorDisplayHeight(int rotation, int displayHeight, int fullHeight) {
        int fullHeight2 = fullHeight;
        // The keyboard height is removed only in rotation 0 and only when the display is shorter
        // than the full height. Example: full 2000, display 1500, keyboard 300, car mode 100 gives
        // 1700, and since 1500 < 1700 the result is 1600.
        if (isMobileKeyboardEnabled() && rotation == 0 && displayHeight < fullHeight) {
            fullHeight2 -= this.mMobileKeyboardHeight;
        }
        // This compares against the height already reduced by the keyboard, not the original full
        // height.
        if (isCarModeBarVisible() && isCarModeEnabled() && displayHeight < fullHeight2) {
            return fullHeight2 - this.mCarModeSize;
        }
        return fullHeight2;
    }

    public int getNonDecorDisplayWidth(int rotation, int displayWidth, int fullWidth) {
        int displayWidth2 = displayWidth;
        // Mirrors the height rule but subtracts from the display width. Example: display 2400,
        // full 1080, keyboard 300, car mode 100 gives 2100, then 2000.
        if (isMobileKeyboardEnabled() && rotation == 0 && displayWidth > fullWidth) {
            displayWidth2 -= this.mMobileKeyboardHeight;
        }
        if (isCarModeBarVisible() && isCarModeEnabled() && displayWidth2 > fullWidth) {
            return displayWidth2 - this.mCarModeSize;
        }
        return displayWidth2;
    }

    @Override // com.android.server.policy.SamsungWindowManagerPolicy
    public int getRotationLockOrientation() {
        int userRotation = this.mPolicy.mUserRotation;
        // Until the user rotation update completes, the policy's cached value is used. After that,
        // the setting is read for the current user (-2), defaulting to 0.
        if (this.mUserRotationUpdateCompleted) {
            userRotation = Settings.System.getIntForUser(this.mContext.getContentResolver(), "user_rotation", 0, -2);
        }
        // Returns 1 for any portrait rotation and 2 otherwise.
        return this.mPolicy.isAnyPortrait(userRotation) ? 1 : 2;
    }

    public int getStandAloneTaskBarHeight() {
        return this.mStandAloneTaskBarHeight;
    }

    TelecomManager getTelecommService() {
        return (TelecomManager) this.mContext.getSystemService("telecom");
    }

    /**
     * Returns true when the long press is blocked. The checks run in order and the first match
     * wins; false means no blocking condition holds.
     */
    public boolean handleLongPressOnHome() {
        if (isScreenOffOnLongPressHome()) {
            if (SAFE_DEBUG) {
                Log.i("SamsungPhoneWindowManager", "Home longpress block in KNOX");
            }
            return true;
        } else if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState()) {
            if (SAFE_DEBUG) {
                Log.i("SamsungPhoneWindowManager", "Home longpress block in ProKiosk Mode");
            }
            return true;
        } else if (CoreRune.FW_VZW_SETUP_WIZARD && isVzwSetupRunning()) {
            Log.i("SamsungPhoneWindowManager", "Home longpress block when Verizon Setup Wizard Running");
            return true;
        } else {
            TelecomManager telecomManager = this.mPolicy.getTelecommService();
            if (telecomManager != null && telecomManager.isRinging()) {
                if (SAFE_DEBUG) {
                    Log.i("SamsungPhoneWindowManager", "Home longpress block in Ringing");
                }
                return true;
            } else if (isVoIPRinging()) {
                if (SAFE_DEBUG) {
                    Log.i("SamsungPhoneWindowManager", "Home longpress block in VoIPRinging");
                }
                return true;
            } else if (CoreRune.FW_EMERGENCY_MODE && this.mSemEmergencyManager != null && SemEmergencyManager.isEmergencyMode(this.mContext)) {
                Log.i("SamsungPhoneWindowManager", "Home longpress block in emergency & upsm mode");
                return true;
            } else if (isInteractionControlEnabled(3)) {
                Log.i("SamsungPhoneWindowManager", "Home longpress blocked by Interaction control");
                return true;
            } else if (!this.mPolicy.isUserSetupComplete()) {
                Log.i("SamsungPhoneWindowManager", "Home longpress block in UserSetup not complete");
                return true;
            } else {
                return false;
            }
        }
    }

    public void handleLongPressOnRecent(int displayId) {
        // Nothing happens while the recent apps screen is already starting.
        if (isRecentAppStart()) {
            return;
        }
        // In lock task mode with accessibility on, the long press stops lock task mode instead of
        // acting on recents.
        if (isLockTaskModeEnabled() && isAccessiblityEnabled()) {
            try {
                if (SAFE_DEBUG) {
                    Log.d("SamsungPhoneWindowManager", "Recent longpress used in Lock task mode");
                }
                ActivityManagerNative.getDefault().stopSystemLockTaskMode();
            } catch (RemoteException exception) {
                Log.d("SamsungPhoneWindowManager", "Unable to reach activity manager", exception);
            }
        } else if (this.mHasFakeMenuKeyRecent) {
            // Key code 82 is the platform menu key code.
            injectionKeyEvent(82);
        } else if (this.mPolicy.getStatusBarManagerInternal() != null) {
            boolean dbSplitScreenEnabled = false;
            boolean dbSnapWindowEnabled = false;
            try {
                // These reads pass no default, so a missing setting throws. The snap window
                // setting is read only when the split screen shortcut is on, and otherwise stays
                // false.
                dbSplitScreenEnabled = Settings.System.getIntForUser(this.mContext.getContentResolver(), "db_split_screen_view_shortcut", -2) != 0;
                if (dbSplitScreenEnabled) {
                    dbSnapWindowEnabled = Settings.System.getIntForUser(this.mContext.getContentResolver(), "db_snap_window_shortcut", -2) != 0;
                }
            } catch (Settings.SettingNotFoundException ignored) {
                // A missing setting keeps the values read so far.
            }
            boolean dexDisplayActivated = this.mPolicy.mMultiDisplayPolicy.mMultiDisplayInternal.isDexDisplayActivated(displayId);
            // Recents toggle only when both shortcuts are off, or always on a DeX display. Display
            // 2 maps to argument 1 and every other display to 0.
            if ((!dbSplitScreenEnabled && !dbSnapWindowEnabled) || dexDisplayActivated) {
                this.mPolicy.toggleRecentApps(displayId == 2 ? 1 : 0);
            }
        }
    }

    @Override // com.android.server.policy.SamsungWindowManagerPolicy
    public boolean ignorePowerKeyInEncrypting() {
        // A value strictly between 0 and 100 means encryption is in progress. Empty, 0, 100 or an
        // unparsable value (which stays 0) lets the power key through.
        String progress = SystemProperties.get("vold.encrypt_progress");
        if (progress.length() > 0) {
            int value = 0;
            try {
                value = Integer.parseInt(progress);
            } catch (Exception e) {
                Log.w("SamsungPhoneWindowManager", "Error parsing progress: " + e.toString());
            }
            if (value > 0 && value < 100) {
                Log.i("SamsungPhoneWindowManager", "Ignore Power Off Key!!");
                return true;
            }
        }
        return false;
    }

    @Override // com.android.server.policy.SamsungWindowManagerPolicy
    public void init() {
        if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
            this.mNavBarForceTouchPolicy.init(this.mContext, this);
        }
        this.mOneHandOpPolicy.init(this.mContext, this);
        // Any one of the flip, clear or S View cover features turns on cover support. The cover
        // manager and state exist only then.
        this.mIsSupportCover = this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.cover.flip") || this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.cover.clearcover") || this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.cover.sview");
        if (this.mIsSupportCover) {
            this.mCoverManager = getCoverManager();
            this.mCoverState = new CoverState();
        }
        this.mPhoneStateListener = new PhoneStateListener() {
            @Override // android.telephony.PhoneStateListener
            public void onCallStateChanged(int state, String number) {
                boolean ringingOrOffhook = true;
                SamsungPhoneWindowManager samsungPhoneWindowManager = SamsungPhoneWindowManager.this;
                // State 1 (ringing) and 2 (off hook) count as an active call. When the call ends,
                // a traversal is requested so the cover view can update.
                if (state != 1) {
                    if (state != 2) {
                        ringingOrOffhook = false;
                    }
                }
                samsungPhoneWindowManager.mIsRingingOrOffhook = ringingOrOffhook;
                if (!SamsungPhoneWindowManager.this.mIsRingingOrOffhook) {
                    SamsungPhoneWindowManager.this.requestTraversalForCoverView();
                }
            }
        };
        TelephonyManager telephonyManager = this.mTelephonyManager;
        // Without a telephony manager no call state arrives, and the ringing or off hook flag
        // stays false. Event mask 32 is the call state event.
        if (telephonyManager != null) {
            telephonyManager.listen(this.mPhoneStateListener, 32);
        }
        this.mLockPatternUtils = new LockPatternUtils(this.mContext);
        registerRecevier();
        initIntent();
        this.mSettingsObserver = new SettingsObserver(this.mHandler);
        this.mSettingsObserver.observe();
        initHomeBooster();
        this.mTspStatePolicy.init(this.mContext);

        this.mHasSPenFeature = this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.spen_usp");
        this.mSpenUspLevel = this.mContext.getPackageManager().semGetSystemFeatureLevel("com.sec.feature.spen_usp");
        // Keyboard type 2 is the QWERTY configuration value.
        mHasQwertyKeyboard = this.mContext.getResources().getConfiguration().keyboard == 2;
        if (this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.folder_type")) {
            // Folder type is 0 without the folder feature, 1 with it, and 2 when a dual LCD is
            // also present.
            this.mFolderTypeFeature = this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.dual_lcd") ? 2 : 1;
        } else {
            this.mFolderTypeFeature = 0;
        }

        this.mSFinderLaunchPolicy = this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.findo") ? new SFinderLaunchPolicy() : null;
        // The emergency manager is fetched only when one of these modes is built in. The home long
        // press check tests for null.
        if (CoreRune.FW_EMERGENCY_MODE || CoreRune.FW_ULTRA_POWER_SAVING_MODE || CoreRune.FW_BATTERY_CONVERSING_MODE) {
            this.mSemEmergencyManager = SemEmergencyManager.getInstance(this.mContext);
        }
        this.mProKioskManager = ProKioskManager.getInstance();
        this.mKnoxCustomSystemManager = SystemManager.getInstance();
        this.mBixbyComponent = !TextUtils.isEmpty("com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService") ? ComponentName.unflattenFromString("com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService") : null;
    }

    void initIntent() {
        this.mDoubleTapLaunchIntent = new Intent("android.intent.action.MAIN");
        this.mDoubleTapLaunchIntent.addCategory("android.intent.category.LAUNCHER");
        this.mDoubleTapLaunchIntent.putExtra("isThisComeFromHomeKeyDoubleClickConcept", true);
        this.mDoubleTapLaunchIntent.putExtra("CHECK_SCHEDULE_ENABLED", false);
        this.mDoubleTapLaunchIntent.putExtra("isQuickLaunchMode", true);
        this.mSVoiceIntent = new Intent("com.sec.action.SVOICE");
        this.mSVoiceIntent.putExtra("isThisComeFromHomeKeyDoubleClickConcept", true);
        this.mSVoiceIntent.putExtra("CHECK_SCHEDULE_ENABLED", false);
        // S Voice availability is decided once here from whether the intent resolves.
        this.mIsAvailableSVoice = isActivitiesAvailable(this.mSVoiceIntent);
        if (CoreRune.FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT) {
            this.mFifthTapLaunchIntent = new Intent("android.intent.action.MAIN");
            this.mFifthTapLaunchIntent.addCategory("android.intent.category.LAUNCHER");
            this.mFifthTapLaunchIntent.setComponent(new ComponentName("go.police.report", "go.police.report.Report"));
            this.mIsAvailableOneTouchReport = isActivitiesAvailable(this.mFifthTapLaunchIntent);
            // The fifth press behaviour is 105 only when the report activity resolves, and 0
            // otherwise.
            this.mFifthPressOnPowerBehavior = this.mIsAvailableOneTouchReport ? 105 : 0;
        }
        this.mPenInsertedIntent = new Intent("com.samsung.pen.INSERT");
        this.mPenInsertedIntentUserSwitch = new Intent("com.samsung.pen.INSERT.USER_SWITCH");
        this.mFlipFolderOpenedIntent = new Intent("com.samsung.flipfolder.OPEN");
        this.mFingerPrintIntent = new Intent("com.samsung.android.secretmode.action.REQ_SHOW_VISUAL_CUE");
        this.mFingerPrintIntent.setComponent(new ComponentName("com.samsung.android.secretmode.service", "com.samsung.android.secretmode.service.SecretModeService"));
    }

}
