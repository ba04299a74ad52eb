package com.android.server.policy;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManagerInternal;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.UserManager;
import android.os.Vibrator;
import android.service.dreams.IDreamManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;
import android.view.IApplicationToken;
import android.widget.Toast;
import com.android.internal.telephony.ITelephony;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.pm.PersonaManagerService;
import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.samsung.android.cover.CoverState;
import com.samsung.android.cover.ICoverManager;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.knox.custom.SystemManager;
import com.samsung.android.knox.devicesecurity.IPasswordPolicy;
import com.samsung.android.os.SemDvfsManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Samsung-specific window manager policy for the phone UI,
 * implementing the SamsungWindowManagerPolicy plug-in interface.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {

    /**
     * This is a blank final. Every constructor must assign it, like the other final fields here
     * that have no initializer, or the class does not compile.
     */
    private final String PERMISSION_PANIC_CALL;
    /**
     * This is read once at class load and cannot change for the life of the process.
     */
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    private static final String TAG = "SamsungPhoneWindowManager";

    class ScreenshotRunnable implements Runnable {
        /**
         * This is the connection this runnable will unbind if it is still tracked in
         * mServiceConnectionMap when the runnable runs.
         */
        ServiceConnection mConn = null;

        public ScreenshotRunnable(ServiceConnection conn) {
            mConn = conn;
        }

        @Override
        public void run() {

            // The check and the remove sit under mScreenshotLock, so an unbind and a map removal
            // done elsewhere under the same lock cannot interleave with this one. The connection
            // is then unbound at most once, even if this runnable fires after the entry is gone.
            // Context.unbindService throws IllegalArgumentException for a connection that is no
            // longer registered.
            synchronized (mScreenshotLock) {

                // if the service is still connecting or connected
                // then unbind.
                if (mServiceConnectionMap.containsKey(mConn)) {
                    mContext.unbindService(mConn);
                    // Removal must follow the unbind inside the same lock, because map membership
                    // is what marks the connection as still bound for every later check.
                    mServiceConnectionMap.remove(mConn);
                }
            }
        }
    }

    private SFinderLaunchPolicy mSFinderLaunchPolicy;
    private final Uri DEX_CONTENT_URI;
    private final String DEX_CALL_METHOD_GET;
    private final int DUAL_LCD;
    private final int SINGLE_LCD;
    private final int NORMAL;
    private final int EMERGENCY_MODE;
    private final int DISPATCHING;
    private final int NO_DISPATCHING;
    private final int DISPATCHING_UNKNOWN;
    private final int NOT_FOLDER;
    private final int NEED_SENSOR;
    private final int NO_NEED_SENSOR;
    private final int NO_CONDITION;
    private final int BATTERY_CONVERSING_MODE;
    private final int ULTRA_POWER_SAVING_MODE;
    private static final String BIXBY_KEY_EVENT = "KEYEVENT";
    private static final String BIXBY_KEY_FW_VERSION = "BIXBY_KEY_FW_VERSION";
    private static final String BIXBY_ENABLED_ON_DEX = "bixby_enabled";

    private static final int QUICK_ACCESS_SAMSUNG_PAY = 4;
    static final String SAMSUNG_PAY_LAUNCH_ACTION = "com.samsung.android.spay.quickpay";

    private final String ACTION_PANIC_CALL;
    private final String EXTRAS_PANIC_CALL;

    private static final String ACTION_RESOLUTION_CHANGED = "com.samsung.ssrm.RESOLUTION_CHANGED";

    // Key dispatch results
    static final int FORWARD = 1;
    /**
     * The dispatch results are distinct powers of two so they can be OR'd into one result and
     * tested with masks. For example, CONSUME | ADD_WAKEUP is 2 + 16 = 18, and 18 & ADD_PASS is 0.
     */
    static final int CONSUME = 2;
    static final int ADD_PASS = 4;
    static final int REMOVE_PASS = 8;
    static final int ADD_WAKEUP = 16;
    static final int REMOVE_WAKEUP = 32;

    // Add for USERKEY
    private static final int USERKEY_TIMEOUT = 170;
    private static final int USERKEY_LONGPRESS = 500;

    final int MAX_SCREENSHOT_CONNECTION;
    final int MULTI_PRESS_POWER_SOS_MESSAGE_MODE;
    final int MULTI_PRESS_POWER_LAUNCH_FOTA_UPDATE;
    final int MULTI_PRESS_POWER_LAUNCH_CAMERA;
    final int MULTI_PRESS_POWER_CURTAIN_MODE;
    final int MULTI_PRESS_POWER_PANIC_MODE;
    final int MULTI_PRESS_POWER_ONE_TOUCH_REPORT_MODE;

    final int DOUBLE_TAP_POWER_KEY_DISABLED;
    final int DOUBLE_TAP_POWER_KEY_ENABLED;
    final int DOUBLE_TAP_HOME_KEY_DISABLED;
    final int DOUBLE_TAP_HOME_KEY_ENABLED;

    private final String VOICE_CALL_POWERKEY_SIELNCE;
    private final String VOICE_CALL_POWERKEY_ENDCALL;
    private final String VOICE_CALL_HOMEKEY_ANSWER;
    private boolean mIsRingingOrOffhook;           // Add for SafetyAssurance
    WindowManagerPolicy.WindowState mSamsungPayHandlerWindow;
    SamsungWindowManagerPolicy.SamsungWindowManagerFuncs mSamsungWindowManagerFuncs;

    public final String VOICE_CALL_HOMEKEY_CLICK;
    public final String VOICE_CALL_RECENTKEY_CLICK;
    public final String EXTRA_VOICE_CALL_HOMEKEY_CLICK;
    public final String EXTRA_VOICE_CALL_RECENTKEY_CLICK;

    private final String MHS_POWERKEY_SHORTPRESS_INTENT;
    private final String MHS_RESETKEY_SHORTPRESS_INTENT;

    private final String ACCESSIBILITY_DARKSCREEN_POWERKEY_DOUBLECLICK;
    private final String EXTRA_ACCESSIBILITY_DARKSCREEN_POWERKEY_DOUBLECLICK;

    /**
    * Settings key for the mobile keyboard state
    */
    static final String SETTINGS_NAME_MOBILE_KEYBOARD = "mobile_keyboard";

    // Samsung Finger print sensor features.
    private Intent mFingerPrintIntent;
    /**
     * Pending starts false, so no fingerprint launch is outstanding until one is requested.
     */
    private boolean mFingerPrintPending = false;
    private final Runnable mFingerPrintTimeoutRunnable;
    private static final int FINGERPRINT_KEY_IGNORE_DURATION = 1000;
    private final String SNOTE_CLASS_NAME;
    private final String SNOTE_PACKAGE_NAME;
    private final String SCREEN_OFF_MEMO_CLASS_NAME;
    private final String SCREEN_OFF_MEMO_PACKAGE_NAME;

    private static final int CRITICAL_LOW_BATTERY_THRESHOLD = 5;

    private static final int QUICK_ACCESS_FORCE_PRESS = 5;
    private static final int QUICK_ACCESS_FORCE_RELEASE = 6;
    private static final int QUICK_ACCESS_FINGER_ICON_SHOW = 8;
    private static final int QUICK_ACCESS_AOD_PRESS = 9;
    private static final int QUICK_ACCESS_AOD_LONG_PRESS = 10;
    private static final int QUICK_ACCESS_AOD_DOUBLE_TAP = 11;
    private static final int QUICK_ACCESS_FORCE_PRESS_SLEEP = 12;
    private static final int QUICK_ACCESS_FORCE_RELEASE_SLEEP = 13;
    private static final int QUICK_ACCESS_FORCE_RELEASE_SLEEP_NO_NEED_HAPTIC = 14;

    /**
     * The sense is inverted: the "consumed" outcome is false and the "not consumed" outcome is
     * true. Compare against these names, not against a bare boolean.
     */
    static final boolean QUICK_ACCESS_CONSUMED = false;
    static final boolean QUICK_ACCESS_NOT_CONSUMED = true;

    // Full Screen capture definitions
    static final int UNDECIDED_VALUE = -1;
    /**
     * The direction values start at 1, which keeps them distinct from UNDECIDED_VALUE.
     */
    private static final int SCREENSHOT_DIRECTION_ORIGINAL   = 1;
    private static final int SCREENSHOT_DIRECTION_SWEEP_LEFT = 2;
    private static final int SCREENSHOT_DIRECTION_SWEEP_RIGHT= 3;

    private static final int SCREENSHOT_TYPE_FULLSCREEN      = 1;
    private static final int SCREENSHOT_TYPE_PARTIAL         = 2;
    /**
     * The window type is 100, well apart from the 1 and 2 used by the full-screen and partial
     * types, so it cannot collide if more sequential types are added.
     */
    private static final int SCREENSHOT_TYPE_WINDOW          = 100;

    private static final int SCREENSHOT_ORIGIN_KEY            = 1;
    private static final int SCREENSHOT_ORIGIN_PALM           = 2;
    private static final int SCREENSHOT_ORIGIN_QUICK_PANEL    = 3;
    private static final int SCREENSHOT_ORIGIN_KNOX_DESKTOP   = 4;
    private static final int SCREENSHOT_ORIGIN_BIXBY          = 5;


    /**
     * The display values are not contiguous, since 1 is unassigned. Do not use them as array
     * indices or loop bounds.
     */
    private static final int SCREENSHOT_DISPLAY_MAIN         = 0;
    private static final int SCREENSHOT_DISPLAY_DESKTOP      = 2;
    private static final int SCREENSHOT_DISPLAY_BOTH         = 3;
    private static final int SCREENSHOT_DISPLAY_SUB          = 4;

    private static final String SCREENSHOT_HELP_GUIDE = "show_screenshot_help_guide";

    private static final String SYSTEMUI_PKG = "com.android.systemui";
    private static final String DESKTOP_SYSTEMUI_PKG = "com.samsung.desktopsystemui";
    /**
     * This is a sysfs node path. Reading or writing it goes straight to the kernel driver, so
     * access depends on file permissions at run time.
     */
    private static final String TORCH_FILE = "/sys/class/camera/flash/rear_flash";

    AudioManager mAudioManager;

    /**
     * The boosters are static and stay null until created, so any use has to tolerate null.
     */
    private static SemDvfsManager sRotationBooster = null;
    private static SemDvfsManager sWakeUpBooster = null;
    private static SemDvfsManager sHomeBooster = null;

    /**
     * This is a set, so adding the same token twice keeps a single entry.
     */
    HashSet<IApplicationToken> mAppsToBeHiddenBySViewCover;

    ArrayList<WindowManagerPolicy.WindowState> mHiddenWindowsByCover;
    boolean mShowingSViewCover = false;
    int mConventionalModeBarSizeOfTopWindow;
    boolean mForceStatusBarFromSViewCover = false;
    boolean mWallpaperTargetMayChage = false;
    boolean mRequestedToApplyAodPolicy = false;
    private boolean mTorchlightEnabled = false;
    private boolean mTorchlightOn = false;
    private boolean bIsTorchOn = false;
    private final CameraManager.TorchCallback mTorchCallback;

    boolean mIsEasyModeEnabled = false;
    boolean mReducedAnimationEnabled;

    // Car Mode feature (Navigation bar on left/right/bottom)
    static final int CAR_MODE_BAR_LEFT = 0;
    /**
     * These three positions are 0, 1 and 2, so they can be compared or switched on directly.
     */
    static final int CAR_MODE_BAR_RIGHT = 1;
    static final int CAR_MODE_BAR_BOTTOM = 2;
    /**
     * This is a single static scratch Rect shared by every instance. Its contents are only valid
     * until the next caller overwrites it, so do not keep a reference to it.
     */
    static final Rect mTmpCarModeFrame = new Rect();
    private WindowManagerPolicy.WindowState mCarModeBar;
    private int        mCarModeBarPosition;
    private int        mCarModeBarHorizontalPosition;
    private int        mCarModeSize;
    private boolean    mCarModeEnabled;
    private boolean    mCarModeNotSupportBixby;
    private boolean    mCarModeBlockingSystemKey;


    private int        mUnrestrictedScreenHeight;
    private int        mUnrestrictedScreenWidth;
    private int        mStandAloneTaskBarHeight;
    private int        mFolderTypeFeature;

    private boolean    mGestureHintEnabled;
    private boolean    mGestureNavBarEnabled;
    private boolean    mWasGestureNavBarEnabled;
    int                mGestureNavBarHeight;
    private boolean    mHasSPenFeature;
    private int[]      mSupportedCpuFreqTable;

    private Toast      mMobileKeyboardAlertToast;
    private int        mMobileKeyboardHeight = 0;

    /**
     * Despite the m prefix, this and the next three fields are static. They hold one value shared
     * by all instances rather than per-object state.
     */
    private static boolean mHasQwertyKeyboard = false;
    private static CameraManager mCameraManager = null;
    private static String mCameraId;

    /**
     * This is static and starts as user 0 until something assigns it.
     */
    private static int mCurrentUser = 0;

    private boolean mIsWakekey = false;

    // Direct Access Feature (AccessibilityService)
    boolean mIsDirectAccessEnabled = false;
    private static final String DIRECT_ACCESS_PACKAGE = "com.samsung.accessibility";
    private static final String DIRECT_ACCESS_CLASS = "com.samsung.accessibility.advanced.directaccess.DirectAccessService";
    /**
     * Built from the two constants above, so changing either one also changes which component this
     * refers to.
     */
    private static final ComponentName DIRECT_ACCESS_COMPONENT =
                                 new ComponentName(DIRECT_ACCESS_PACKAGE, DIRECT_ACCESS_CLASS);

    // Pen Detach Sound
    private SoundPool  mPenSounds;
    /**
     * The sound ids start at 0, meaning no sample has been loaded yet.
     */
    private int        mPenInsertSoundId = 0;
    private int        mPenDetachSoundId = 0;
    private boolean    mPenNotifyVibrationChecked;
    private int        mPenState = 0;
    /**
     * SoundPool.play returns 0 on failure and a non-zero stream id on success, so 0 here means no
     * stream to stop or adjust.
     */
    private int        mPenSoundStreamId = 0;

    private boolean    mFolderSoundEnable = false;
    private String     mFolderOpenSound;
    private String     mFolderCloseSound;
    private boolean    mWatchLaunching = false;
    private final Runnable mCleanWatchLaunchingFlagRunnable;

    Context mContext;

    // Handler
    Handler mHandler;

    PhoneWindowManager mPolicy;

    // Key Combination Policy
    KeyCombinationManager mKeyCombinationPolicy;

    // Multi-tap key event Policy
    MultiTapKeyManager mMultiTapKeyPolicy;

    // System-key Event Policy
    SystemKeyManager mSystemKeyPolicy;

    // Tsp State Policy
    TspStateManager mTspStatePolicy;

    // Navigation bar hide Policy
    NavBarHidePolicyManager mNavBarHidePolicy;

    // NavBar ForceTouch Policy
    NavBarForceTouchPolicyManager mNavBarForceTouchPolicy;

    // One Handed Operation Policy
    private OneHandOpPolicyManager mOneHandOpPolicy;
    private int mOneHandOpEnabled;
    private int mOneHandOpTriggeredType;

    SettingsObserver mSettingsObserver;
    Intent mSVoiceIntent;

    private EnterpriseDeviceManager mEDM;

    IDreamManager       mDreamManager;
    ICoverManager       mCoverManager;
    // save cover state
    CoverState          mCoverState;
    private WindowManagerPolicy.WindowState mCoverWindow;
    LockPatternUtils mLockPatternUtils;
    boolean mLastCoverAppCovered = false;
    boolean mLastClearCoverState = false;
    WindowManagerPolicy.WindowState mHideSViewCoverWindowState;

    boolean             mDoubleTapEnabled;
    Intent              mDoubleTapLaunchIntent;
    ComponentName       mDoubleTapLaunchComponentName;
    int                 mDoubleTapLaunchBehavior;
    boolean             mIsAvailableDoubleTapLaunch = false;
    boolean             mIsAvailableSVoice = false;
    boolean             mIsAvailableOneTouchReport;
    private boolean     mIsQDSetting = false;

    int                 mFifthPressOnPowerBehavior;
    Intent              mFifthTapLaunchIntent;

    Vibrator            mVibrator;
    AppOpsManager mAppOpsManager;

    private final String TRACKING_ID;

    private boolean        mIsMobileKeyboardEnabled;     // Add for MobileKeyboard

    final Rect mTmpRectForCustomFrame;
    private final Runnable mNotifyCPFolderType;

    private BroadcastReceiver mPolicyUpdateReceiver;

    static final boolean DEBUG = false;

    private Thread mContextLoggingThread;

    boolean mBootCompleted;

    private Intent mFlipFolderOpenedIntent;
    private Intent mPenInsertedIntent;
    private Intent mPenInsertedIntentUserSwitch;

    private SemPersonaManager    mPersonaManager;
    private boolean mIsGearVrMounted;
    private boolean mIsGearVrDocked;
    private boolean mIsGearVrTetheredDocked;

    private static final String INTENT_ACTION_START_DOCK_OR_HOME = "com.samsung.android.action.START_DOCK_OR_HOME";
    private static final String INTENT_PERMISSION_START_DOCK_OR_HOME = "com.samsung.android.permisson.START_DOCK_OR_HOME";

    Runnable mWakeAndUnlockRunning;
    private boolean mWakeAndUnlockTriggered;
    private boolean mActiveKeyTriggered;
    private long mActiveKeyCurTime;
    private final Runnable mActiveKeyPress;
    private boolean mResetKeyTriggered;
    private boolean mResetKeyConsumed;
    private boolean mBackKeyConsumed;
    private KeyguardManager mKeyguardManager;

    private final Runnable mVolumeUpLongPress;
    private final Runnable mVolumeDownLongPress;

    Runnable mFactoryResetChordLongPressRunning;
    PowerManager.WakeLock mFactoryResetWakeLock;

    boolean mNetworkSelectionLongPress;

    private boolean mForceTouchScreenNotYetOn;

    DevicePolicyManager mDevicePolicyManager;

    private int mLockTaskModeState;
    private SparseIntArray mLockTaskFeatures;

    private Thread mKeyEventInjectionThread;

    private IPasswordPolicy mPwdPolicy;

    // for emergency mode
    SemEmergencyManager mSemEmergencyManager;

    private String mSafeModeReason;
    boolean mIsSupportCover;

    private Map<Integer, Set<String>> mBlockedHwKeys;
    BroadcastReceiver mBlockedHwKeysReceiver;

    private WindowManagerPolicy.WindowState mLastFocus;
    WindowManagerPolicy.WindowState mFakeFocusedWindow;
    private WindowManagerPolicy.WindowState mInputMethod;

    private boolean mNeedTriggerQD = false;

    private SemCocktailBarManager mCocktailBarManager;

    private ComponentName mBixbyComponent = null;
    private String mBixbyMsg = null;
    boolean mBixbyEnabledOnDEX;
    private int mSpenUspLevel;

    private final String INTENT_SWEEP_LEFT;
    private final String INTENT_SWEEP_RIGHT;
    private final String INTENT_SWEEP_FULL_SCREEN;
    private final String INTENT_DESKTOP_CAPTURE;
    private final String INTENT_BIXBY_CAPTURE;
    private final String INTENT_QUICK_PANEL_CAPTURE;

    final Object mScreenshotLock;
    final Object mServiceAquireLock;
    /**
     * Presence of a key means that connection is still connecting or connected. ScreenshotRunnable
     * unbinds and removes it only while holding mScreenshotLock.
     */
    Map<ServiceConnection, ScreenshotRunnable> mServiceConnectionMap;
    BroadcastReceiver mSweepReceiver;
    BroadcastReceiver mCaptureReceiver;

    final Object mLock = new Object();

    boolean mIsInteractionControlEnabled;
    boolean mIsSafetyAssuranceEnabled;

    private BatteryManagerInternal mBatteryManagerInternal;

    private boolean mShouldHideTransientNavBar = false;
    private boolean mShouldKeepTransientNavBarShowing = false;

    private boolean mNavBarHideEnabled;
    private boolean mNavBarHideSettingEnabled;
    private boolean mNavBarForceImmersiveBtnVisible;
    private boolean mHasFakeMenuKeyBack;
    private boolean mHasFakeMenuKeyRecent;

    private boolean mTouchableAreaChanged;
    private boolean mUserRotationUpdateCompleted;

    private ProKioskManager mProKioskManager;
    private boolean mProKioskReEnableVolumeUpKey = false;

    int mSecondLcdLastRotation;
    int mSecondLcdUserRotationMode;

    private SystemManager mKnoxCustomSystemManager;

    boolean mIsInteractionControlTurnedOn = false;

    private PersonaManagerService pService;

    PowerManager mPowerManager;
    PowerManagerInternal mPowerManagerInternal;
    PowerManager.WakeLock mVoiceWakeUpWakeLock;

    TelephonyManager mTelephonyManager;
    private ITelephony mPhoneService;
    private PhoneStateListener mPhoneStateListener;

    private UserManager mUm;
    private WifiManager mWifiManager;

    private WindowManagerPolicy.WindowState mGameToolsWindow;
    private WindowManagerPolicy.WindowState mGameToolsOverlayWindow;
    PowerManager.WakeLock mTorchlightWakeLock;
    BroadcastReceiver mBootCompleteReceiver;
    BroadcastReceiver mUserSwitchReceiver;
    BroadcastReceiver mPackageChangeReceiver;
    BroadcastReceiver mPremiumWatchReceiver;
    BroadcastReceiver mProximytyChangeReceiver;
    BroadcastReceiver mReconfigureDebugReceiver;

    MediaPlayer     mMediaPlayer;

    private final BroadcastReceiver mBatteryChangeReceiver;

    private boolean mIsPackageEnabledForUserKey = false;
    private boolean mIsTorchSetForUserKey = false;
    private boolean mIsLowBattery = false;

    private final Runnable mTurnOffTorchlight;

    // Double key
    private boolean mIsDoublePressedUserKey = false;
    // Long key
    private boolean mUserKeyLongPressed = false;

    Toast mBixbyToast;

}
