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
import android.hardware.camera2.CameraManager.TorchCallback;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import com.android.server.LocalServices;
import com.samsung.android.knox.kiosk.IKioskMode;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.rune.CoreRune;
import java.util.HashMap;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.FactoryTest;
import android.os.IVoIPInterface;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.WindowManager;
import java.io.FileWriter;
import java.io.IOException;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.InputDevice;
import android.view.ViewConfiguration;
import com.android.internal.statusbar.IStatusBarService;
import com.android.server.policy.keyguard.KeyguardServiceDelegate;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.vr.IGearVrStateCallbacks;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.IAccessibilityManager;
import android.app.ActivityManagerNative;
import android.graphics.Bitmap;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.content.pm.UserInfo;
import android.os.IBinder;
import android.os.Looper;
import com.android.server.statusbar.StatusBarManagerInternal;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.multiwindow.MultiWindowLogger;
import com.samsung.android.multiwindow.MultiWindowManager.MetaKeyBoundsChecker;
import android.database.Cursor;
import android.view.inputmethod.InputMethodManager;
import com.samsung.android.knox.restriction.IRestrictionPolicy;
import android.os.VibrationEffect;
import android.view.ContextThemeWrapper;
import com.samsung.android.feature.SemCscFeature;
import android.view.HapticFeedbackConstants;
import com.samsung.android.content.smartclip.SpenGestureManager;
import android.app.PendingIntent;
import android.content.res.Resources;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import android.database.ContentObserver;
import android.os.Message;
import android.os.Messenger;
import android.app.ActivityTaskManager;
import android.app.SemActivityManager;
import android.content.pm.SemPackageManager;
import android.content.pm.SemUserInfo;
import android.content.res.SemConfiguration;
import android.media.SemAudioManager;
import android.os.Build;
import android.os.SemFactoryTest;
import android.os.SemPowerManagerInternal;
import android.os.SemVibrationEffect;
import android.view.Display;
import android.view.SemViewConfiguration;
import android.view.SemWindowManagerLayoutParams;
import android.view.accessibility.SemAccessibilityManager;
import android.view.inputmethod.SemInputMethodManager;
import android.widget.SemToast;
import com.android.internal.statusbar.SemStatusBarService;
import com.android.internal.telephony.SemTelephony;
import com.android.internal.widget.SemLockPatternUtils;
import com.android.server.policy.keyguard.SemKeyguardServiceDelegate;
import com.android.server.wm.SemWindowManagerInternal;

/** Samsung-specific window manager policy for the phone UI,
 * implementing the SamsungWindowManagerPolicy plug-in interface.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {

    private final String PERMISSION_PANIC_CALL = "com.samsung.android.permission.PANIC_CALL";
    /**
     * This is read once at class load and cannot change for the life of the process.
     */
    static final boolean SAFE_DEBUG = Build.IS_DEBUGGABLE;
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
    private final Uri DEX_CONTENT_URI = Uri.parse("content://com.sec.android.desktopmode.uiservice.SettingsProvider/settings");
    private final String DEX_CALL_METHOD_GET = "getSettings";
    private final int DUAL_LCD = 2;
    private final int SINGLE_LCD = 1;
    private final int NORMAL = -1;
    private final int EMERGENCY_MODE = 0;
    private final int DISPATCHING = 0;
    private final int NO_DISPATCHING = -1;
    private final int DISPATCHING_UNKNOWN = -2;
    private final int NOT_FOLDER = 0;
    private final int NEED_SENSOR = 1;
    private final int NO_NEED_SENSOR = 2;
    private final int NO_CONDITION = 0;
    private final int BATTERY_CONVERSING_MODE = 2;
    private final int ULTRA_POWER_SAVING_MODE = 1;
    private static final String BIXBY_KEY_EVENT = "KEYEVENT";
    private static final String BIXBY_KEY_FW_VERSION = "BIXBY_KEY_FW_VERSION";
    private static final String BIXBY_ENABLED_ON_DEX = "bixby_enabled";

    private static final int QUICK_ACCESS_SAMSUNG_PAY = 4;
    static final String SAMSUNG_PAY_LAUNCH_ACTION = "com.samsung.android.spay.quickpay";
    private final String ACTION_PANIC_CALL = "com.samsung.android.action.PANIC_CALL";
    private final String EXTRAS_PANIC_CALL = "panic_call";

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
    final int MAX_SCREENSHOT_CONNECTION = 3;
    final int MULTI_PRESS_POWER_SOS_MESSAGE_MODE = 102;
    final int MULTI_PRESS_POWER_LAUNCH_FOTA_UPDATE = 201;
    final int MULTI_PRESS_POWER_LAUNCH_CAMERA = 103;
    final int MULTI_PRESS_POWER_CURTAIN_MODE = 101;
    final int MULTI_PRESS_POWER_PANIC_MODE = 104;
    final int MULTI_PRESS_POWER_ONE_TOUCH_REPORT_MODE = 105;
    final int DOUBLE_TAP_POWER_KEY_DISABLED = 2;
    final int DOUBLE_TAP_POWER_KEY_ENABLED = 3;
    final int DOUBLE_TAP_HOME_KEY_DISABLED = 0;
    final int DOUBLE_TAP_HOME_KEY_ENABLED = 1;
    private final String VOICE_CALL_POWERKEY_SIELNCE = "VCPS";
    private final String VOICE_CALL_POWERKEY_ENDCALL = "VCPE";
    private final String VOICE_CALL_HOMEKEY_ANSWER = "VCHA";
    private boolean mIsRingingOrOffhook;           // Add for SafetyAssurance
    SemWindowState mSamsungPayHandlerWindow;
    SamsungWindowManagerPolicy.SamsungWindowManagerFuncs mSamsungWindowManagerFuncs;
    public final String VOICE_CALL_HOMEKEY_CLICK = "VCHK";
    public final String VOICE_CALL_RECENTKEY_CLICK = "VCRK";
    public final String EXTRA_VOICE_CALL_HOMEKEY_CLICK = "HomeKey Click";
    public final String EXTRA_VOICE_CALL_RECENTKEY_CLICK = "RecentKey Click";
    private final String MHS_POWERKEY_SHORTPRESS_INTENT = "com.sec.factory.MHS_POWERKEY_SHORTPRESS";
    private final String MHS_RESETKEY_SHORTPRESS_INTENT = "com.sec.factory.MHS_RESETKEY_SHORTPRESS";
    private final String ACCESSIBILITY_DARKSCREEN_POWERKEY_DOUBLECLICK = "ADPD";
    private final String EXTRA_ACCESSIBILITY_DARKSCREEN_POWERKEY_DOUBLECLICK = "PowerKey DoubleClick";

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
    private final String SNOTE_CLASS_NAME = "com.samsung.android.snote.control.ui.quickmemo.service.InstantMemo_Service";
    private final String SNOTE_PACKAGE_NAME = "com.samsung.android.snote";
    private final String SCREEN_OFF_MEMO_CLASS_NAME = "com.samsung.android.app.notes.screenoffmemo.ScreenOffMemoService";
    private final String SCREEN_OFF_MEMO_PACKAGE_NAME = "com.samsung.android.app.notes";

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
    HashSet<IApplicationToken> mAppsToBeHiddenBySViewCover = new HashSet<>();

    ArrayList<SemWindowState> mHiddenWindowsByCover;
    boolean mShowingSViewCover = false;
    int mConventionalModeBarSizeOfTopWindow = 0;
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
    private SemWindowState mCarModeBar;
    private int mCarModeBarPosition = 2;
    private int mCarModeBarHorizontalPosition = 0;
    private int        mCarModeSize;
    private boolean    mCarModeEnabled;
    private boolean    mCarModeNotSupportBixby;
    private boolean    mCarModeBlockingSystemKey;


    private int        mUnrestrictedScreenHeight;
    private int        mUnrestrictedScreenWidth;
    private int        mStandAloneTaskBarHeight;
    private int mFolderTypeFeature = 0;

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
    private final Runnable mCleanWatchLaunchingFlagRunnable = () -> {
        mWatchLaunching = false;
    };

    Context mContext;

    // Handler
    Handler mHandler;

    SemPhoneWindowManager<SamsungPhoneWindowManager, MultiDisplayPolicyManager, MultiPhoneWindowManager> mPolicy;

    // Key Combination Policy
    SemKeyCombinationManager mKeyCombinationPolicy;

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
    private EnterpriseDeviceManager mEDM = null;
    IDreamManager mDreamManager = null;
    ICoverManager       mCoverManager;
    // save cover state
    CoverState          mCoverState;
    private SemWindowState mCoverWindow = null;
    LockPatternUtils mLockPatternUtils;
    boolean mLastCoverAppCovered = false;
    boolean mLastClearCoverState = false;
    SemWindowState mHideSViewCoverWindowState;
    boolean mDoubleTapEnabled = true;
    Intent              mDoubleTapLaunchIntent;
    ComponentName mDoubleTapLaunchComponentName = null;
    int mDoubleTapLaunchBehavior = 0;
    boolean             mIsAvailableDoubleTapLaunch = false;
    boolean             mIsAvailableSVoice = false;
    boolean             mIsAvailableOneTouchReport;
    private boolean     mIsQDSetting = false;

    int                 mFifthPressOnPowerBehavior;
    Intent              mFifthTapLaunchIntent;

    Vibrator            mVibrator;
    AppOpsManager mAppOpsManager;
    private final String TRACKING_ID = "YOUR_TRACKING_ID";

    private boolean        mIsMobileKeyboardEnabled;     // Add for MobileKeyboard

    final Rect mTmpRectForCustomFrame;
    private final Runnable mNotifyCPFolderType;

    private BroadcastReceiver mPolicyUpdateReceiver;

    static final boolean DEBUG = false;
    private Thread mContextLoggingThread = null;
    boolean mBootCompleted = false;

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
    private boolean mActiveKeyTriggered = false;
    private long mActiveKeyCurTime = 0;
    /**
     * Running this clears the triggered state. The other flag-reset runnables below follow the
     * same pattern of one assignment per run.
     */
    private final Runnable mActiveKeyPress = () -> {
        mActiveKeyTriggered = false;
    };
    private boolean mResetKeyTriggered;
    private boolean mResetKeyConsumed;
    private boolean mBackKeyConsumed = false;
    private KeyguardManager mKeyguardManager;

    private final Runnable mVolumeUpLongPress;
    private final Runnable mVolumeDownLongPress;
    /**
     * Running this marks the reset key as consumed, so later handling can tell the chord already
     * fired.
     */
    Runnable mFactoryResetChordLongPressRunning = () -> {
        mResetKeyConsumed = true;
    };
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
    private Map<Integer, Set<String>> mBlockedHwKeys = null;
    BroadcastReceiver mBlockedHwKeysReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If the service is missing or a RemoteException is thrown, the previous cache is
            // kept. mBlockedHwKeys stays null until the first successful refresh.
            if (KioskMode.ACTION_REFRESH_HWKEY_INTERNAL.equals(action)) {
                try {
                    IKioskMode iKioskMode = IKioskMode.Stub.asInterface(ServiceManager.getService("kioskmode"));
                    if (iKioskMode != null) {
                        mBlockedHwKeys = iKioskMode.getBlockedHwKeysCache();
                        Log.d("SamsungPhoneWindowManager", "Blocked hw keys cache is being refreshed.");
                    }
                } catch (RemoteException e) {
                    Log.d("SamsungPhoneWindowManager", "Exception while getting kiosk mode service");
                }
            }
        }
    };

    private SemWindowState mLastFocus;
    SemWindowState mFakeFocusedWindow;
    private SemWindowState mInputMethod;

    private boolean mNeedTriggerQD = false;

    private SemCocktailBarManager mCocktailBarManager;

    private ComponentName mBixbyComponent = null;
    private String mBixbyMsg = null;
    boolean mBixbyEnabledOnDEX = false;
    private int mSpenUspLevel;
    private final String INTENT_SWEEP_LEFT = "com.samsung.android.motion.SWEEP_LEFT";
    private final String INTENT_SWEEP_RIGHT = "com.samsung.android.motion.SWEEP_RIGHT";
    private final String INTENT_SWEEP_FULL_SCREEN = "com.samsung.android.motion.SWEEP_FULL_SCREEN";
    private final String INTENT_DESKTOP_CAPTURE = "com.samsung.android.capture.DesktopCapture";
    private final String INTENT_BIXBY_CAPTURE = "com.samsung.android.capture.BixbyCapture";
    private final String INTENT_QUICK_PANEL_CAPTURE = "com.samsung.android.capture.QuickPanelCapture";

    final Object mScreenshotLock;
    final Object mServiceAquireLock;
    /**
     * Presence of a key means that connection is still connecting or connected. ScreenshotRunnable
     * unbinds and removes it only while holding mScreenshotLock.
     */
    Map<ServiceConnection, ScreenshotRunnable> mServiceConnectionMap;
    BroadcastReceiver mSweepReceiver;
    BroadcastReceiver mCaptureReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (INTENT_QUICK_PANEL_CAPTURE.equals(action)) {
                Slog.d("SamsungPhoneWindowManager", "QuickPanelCapture, so takeScreenshot");
                ScreenshotInfo screenshotInfo = new ScreenshotInfo(1, 1, 0, 3);
                mHandler.post(new TakeScreenShotRunnable(screenshotInfo));
            } else if (INTENT_BIXBY_CAPTURE.equals(action)) {
                ScreenshotInfo screenshotInfo = new ScreenshotInfo(1, 1, 0, 5);
                Bundle bundle = intent.getExtras();
                // Extras are optional. With them the bundle is attached to the request; without
                // them the same arguments produce a plain screenshot.
                if (bundle != null) {
                    Slog.d("SamsungPhoneWindowManager", "Bixby Capture, so shareScreenshot");
                    screenshotInfo.setBundle(bundle);
                } else {
                    Slog.d("SamsungPhoneWindowManager", "Bixby Capture, so takeScreenshot");
                }
                mHandler.post(new TakeScreenShotRunnable(screenshotInfo));
            } else if (INTENT_DESKTOP_CAPTURE.equals(action)) {
                String type = intent.getStringExtra("type");
                Slog.d("SamsungPhoneWindowManager", "DesktopCapture, so takeScreenshot : " + type);
                // Any type other than "Fullscreen" or "Region", including a missing one, takes no
                // screenshot. Every capture is posted to mHandler, so it runs on the handler's
                // thread rather than inside onReceive.
                if ("Fullscreen".equals(type)) {
                    ScreenshotInfo screenshotInfo = new ScreenshotInfo(1, 1, 2, 4);
                    mHandler.post(new TakeScreenShotRunnable(screenshotInfo));
                } else if ("Region".equals(type)) {
                    ScreenshotInfo screenshotInfo = new ScreenshotInfo(2, 1, 2, 4);
                    mHandler.post(new TakeScreenShotRunnable(screenshotInfo));
                }
            }
        }
    };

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

    private SemWindowState mGameToolsWindow;
    private SemWindowState mGameToolsOverlayWindow;
    PowerManager.WakeLock mTorchlightWakeLock;
    BroadcastReceiver mBootCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                // This flag also gates the per-user settings reload in the user-switch receiver.
                mBootCompleted = true;
                if (mHasSPenFeature) {
                    int pen = mSamsungWindowManagerFuncs.getPenState();
                    // Notifies only when the pen state differs from the last known one, so a state
                    // already reported is not sent again. Models matched by isSpenInboxModel are
                    // skipped.
                    if (pen != mPenState && !isSpenInboxModel()) {
                        notifyPenSwitchChanged(0L, pen == 1);
                    }
                }
                mOneHandOpPolicy.systemBooted();
            }
        }
    };
    BroadcastReceiver mUserSwitchReceiver;
    BroadcastReceiver mPackageChangeReceiver;
    BroadcastReceiver mPremiumWatchReceiver;
    BroadcastReceiver mProximytyChangeReceiver;
    BroadcastReceiver mReconfigureDebugReceiver;

    MediaPlayer     mMediaPlayer;
    private final BroadcastReceiver mBatteryChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                // A missing level extra defaults to 0 and a missing status to 1, so an intent
                // without extras is treated as low battery. For example, level 5 while discharging
                // sets the flag, while level 5 while charging, or level 6, clears it.
                int level = intent.getIntExtra("level", 0);
                int battStatus = intent.getIntExtra("status", 1);
                Log.d("SamsungPhoneWindowManager", "ACTION_BATTERY_CHANGED - Level :: " + level + ", battStatus :: " + battStatus);
                // Status 2 means the battery is charging
                if (level <= 5 && battStatus != 2) {
                    mIsLowBattery = true;
                } else {
                    mIsLowBattery = false;
                }
            }
        }
    };

    private boolean mIsPackageEnabledForUserKey = false;
    private boolean mIsTorchSetForUserKey = false;
    private boolean mIsLowBattery = false;

    private final Runnable mTurnOffTorchlight;

    // Double key
    private boolean mIsDoublePressedUserKey = false;
    // Long key
    private boolean mUserKeyLongPressed = false;
    Toast mBixbyToast = null;

    /**
     * Most fields get their starting values before the context and policy arrive. The receivers
     * built here are only created, not registered, by this constructor.
     */
    public SamsungPhoneWindowManager(Context context, WindowManagerPolicy policy, SamsungWindowManagerPolicy.SamsungWindowManagerFuncs samsungWindowManagerFuncs) {
        this.mIsMobileKeyboardEnabled = false;
        this.mTmpRectForCustomFrame = new Rect();
        this.mRequestedToApplyAodPolicy = false;
        this.mHandler = new SamsungPolicyHandler();
        this.mUserRotationUpdateCompleted = true;
        this.mIsAvailableSVoice = false;
        this.mIsAvailableDoubleTapLaunch = false;
        this.mKeyguardManager = null;
        this.mIsAvailableOneTouchReport = false;
        this.mIsInteractionControlTurnedOn = false;
        this.mIsInteractionControlEnabled = false;
        this.mIsGearVrDocked = false;
        this.mIsGearVrTetheredDocked = false;
        this.mIsGearVrMounted = false;
        this.mIsSafetyAssuranceEnabled = false;
        this.mNetworkSelectionLongPress = false;
        this.mIsRingingOrOffhook = false;
        this.mIsSupportCover = false;
        this.mWallpaperTargetMayChage = false;
        this.mLastCoverAppCovered = false;
        this.mLastClearCoverState = true;
        this.mForceStatusBarFromSViewCover = false;
        this.mShowingSViewCover = false;
        this.mHideSViewCoverWindowState = null;
        this.mHiddenWindowsByCover = new ArrayList<>();
        this.mIsEasyModeEnabled = false;
        this.mUserSwitchReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("android.intent.action.USER_SWITCHED".equals(intent.getAction())) {
                    if (mHasSPenFeature) {
                        int pen = mSamsungWindowManagerFuncs.getPenState();
                        // A pen state of -1 skips the broadcast entirely. Otherwise 1 is sent as
                        // inserted and any other value as not inserted, and the broadcast goes to
                        // the current user.
                        if (pen != -1) {
                            mPenInsertedIntentUserSwitch.putExtra("penInsert", pen == 1);
                            mPenInsertedIntentUserSwitch.putExtra("isScreenOn", mPolicy.isScreenOn());
                            mPenInsertedIntentUserSwitch.putExtra("isKeyguardLocked", mPolicy.isKeyguardLocked());
                            mContext.sendBroadcastAsUser(mPenInsertedIntentUserSwitch, UserHandle.CURRENT);
                        }
                    }
                    // Settings are reloaded only after boot has completed, and -2 reads them for
                    // the current user. The defaults (0 and 1) never start the service; it starts
                    // only when enabled is 1 and the type is 0.
                    if (mBootCompleted) {
                        mOneHandOpEnabled = Settings.System.getIntForUser(context.getContentResolver(), "any_screen_enabled", 0, -2);
                        mOneHandOpTriggeredType = Settings.System.getIntForUser(context.getContentResolver(), "one_handed_op_wakeup_type", 1, -2);
                        if (SamsungPhoneWindowManager.SAFE_DEBUG) {
                            Log.d("SamsungPhoneWindowManager", "userSwitched.  mEasyOneHandEnabled=" + mOneHandOpEnabled + ", mEasyOneHandTriggerType=" + mOneHandOpTriggeredType);
                        }
                        if (mOneHandOpEnabled == 1 && mOneHandOpTriggeredType == 0) {
                            mOneHandOpPolicy.startService(false);
                        }
                    }
                }
            }
        };
        this.mPolicyUpdateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Both boosters are static and may be null. They are refreshed on every broadcast
                // this receiver gets, whatever the action.
                if (sRotationBooster != null) {
                    sRotationBooster.update(mContext, "PWM_ROTATION");
                }
                if (sWakeUpBooster != null) {
                    sWakeUpBooster.update(mContext, "DEVICE_WAKEUP");
                }
            }
        };
        this.mReducedAnimationEnabled = false;
        this.mReconfigureDebugReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("com.samsung.action.DEBUG_RECONFIGURE".equals(intent.getAction())) {
                    boolean[] debugFlags = (boolean[]) intent.getExtra("PWM_DEBUG");
                    // Rejects a missing array and any length other than 7, so the fixed indexes 0
                    // to 6 below can never go out of bounds. The flags are static on
                    // PhoneWindowManager, so one broadcast changes logging for every instance.
                    if (debugFlags == null || debugFlags.length != 7) {
                        return;
                    }
                    // Flags come in a fixed order, one per debug switch
                    SemPhoneWindowManager.DEBUG = debugFlags[0];
                    SemPhoneWindowManager.localLOGV = debugFlags[1];
                    SemPhoneWindowManager.DEBUG_INPUT = debugFlags[2];
                    SemPhoneWindowManager.DEBUG_KEYGUARD = debugFlags[3];
                    SemPhoneWindowManager.DEBUG_LAYOUT = debugFlags[4];
                    SemPhoneWindowManager.DEBUG_SPLASH_SCREEN = debugFlags[5];
                    SemPhoneWindowManager.DEBUG_WAKEUP = debugFlags[6];
                }
            }
        };
        this.mTouchableAreaChanged = false;
        this.mScreenshotLock = new Object();
        this.mServiceConnectionMap = new HashMap<>();
        this.mSweepReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (INTENT_SWEEP_LEFT.equals(action)) {
                    // While the keyguard is locked no screenshot is taken; the sweep is only
                    // logged.
                    if (mPolicy.isKeyguardLocked()) {
                        Slog.d("SamsungPhoneWindowManager", "Sweep LEFT, but keyguard on");
                    } else {
                        Slog.d("SamsungPhoneWindowManager", "Sweep LEFT, so takeScreenshot");
                        String palmMotion = intent.getStringExtra("PalmMotion");
                        int targetDisplay = 0;
                        // The mode check wins over the PalmMotion extra. Otherwise MAIN maps to 0,
                        // SUB maps to 4, and a missing or unknown value keeps 0.
                        if (mPolicy.mMultiDisplayPolicy.getDexModeTi() == 1) {
                            targetDisplay = 2;
                        } else if ("MAIN".equals(palmMotion)) {
                            targetDisplay = 0;
                        } else if ("SUB".equals(palmMotion)) {
                            targetDisplay = 4;
                        }
                        ScreenshotInfo screenshotInfo = new ScreenshotInfo(1, 2, targetDisplay, 2);
                        mHandler.post(new TakeScreenShotRunnable(screenshotInfo));
                    }
                } else if (INTENT_SWEEP_RIGHT.equals(action)) {
                    if (mPolicy.isKeyguardLocked()) {
                        Slog.d("SamsungPhoneWindowManager", "Sweep RIGHT, but keyguard on");
                    } else {
                        Slog.d("SamsungPhoneWindowManager", "Sweep RIGHT, so takeScreenshot");
                        String palmMotion = intent.getStringExtra("PalmMotion");
                        int targetDisplay = 0;
                        if (mPolicy.mMultiDisplayPolicy.getDexModeTi() == 1) {
                            targetDisplay = 2;
                        } else if ("MAIN".equals(palmMotion)) {
                            targetDisplay = 0;
                        } else if ("SUB".equals(palmMotion)) {
                            targetDisplay = 4;
                        }
                        // Differs from the left sweep only in the second argument, which is 3
                        // instead of 2.
                        ScreenshotInfo screenshotInfo = new ScreenshotInfo(1, 3, targetDisplay, 2);
                        mHandler.post(new TakeScreenShotRunnable(screenshotInfo));
                    }
                } else if (INTENT_SWEEP_FULL_SCREEN.equals(action)) {
                    if (mPolicy.isKeyguardLocked()) {
                        Slog.d("SamsungPhoneWindowManager", "Sweep FULL SCREEN, but keyguard on");
                    } else {
                        Slog.d("SamsungPhoneWindowManager", "Sweep FULL SCREEN, so takeScreenshot");
                        // The full-screen sweep ignores PalmMotion and always passes 3 as the
                        // target.
                        ScreenshotInfo screenshotInfo = new ScreenshotInfo(1, 1, 3, 2);
                        mHandler.post(new TakeScreenShotRunnable(screenshotInfo));
                    }
                }
            }
        };
        this.mLockTaskModeState = 0;
        this.mLockTaskFeatures = new SparseIntArray();
        this.mSafeModeReason = "null";
        this.mServiceAquireLock = new Object();
        this.mPackageChangeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.PACKAGE_CHANGED".equals(action)) {
                    mIsAvailableSVoice = isActivitiesAvailable(mSVoiceIntent);
                    mIsAvailableDoubleTapLaunch = isActivitiesAvailable(mDoubleTapLaunchIntent);
                }
                // Voice and double-tap availability is rechecked only on PACKAGE_CHANGED. The
                // fifth-press lookup also runs on add and remove, so installing or uninstalling
                // its handler is picked up.
                if ("android.intent.action.PACKAGE_CHANGED".equals(action) || "android.intent.action.PACKAGE_ADDED".equals(action) || "android.intent.action.PACKAGE_REMOVED".equals(action)) {
                    if (CoreRune.FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT) {
                        mIsAvailableOneTouchReport = isActivitiesAvailable(mFifthTapLaunchIntent);
                        if (mIsAvailableOneTouchReport) {
                            // Selects MULTI_PRESS_POWER_ONE_TOUCH_REPORT_MODE. A value of 0 leaves
                            // the fifth press without an action.
                            mFifthPressOnPowerBehavior = 105;
                        } else {
                            mFifthPressOnPowerBehavior = 0;
                        }
                    }
                }
            }
        };
        this.mResetKeyTriggered = false;
        this.mResetKeyConsumed = false;
        this.mKeyEventInjectionThread = null;
        this.mUserKeyLongPressed = false;
        this.mProximytyChangeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.ACTION_SCREEN_ON_BY_PROXIMITY".equals(action)) {
                    // The orientation listener and mOrientationSensorEnabled change together, so
                    // the policy's flag always matches the listener.
                    mPolicy.mOrientationListener.enable(true);
                    Slog.v("SamsungPhoneWindowManager", "Enabling listeners");
                    mPolicy.mOrientationSensorEnabled = true;
                } else if ("android.intent.action.ACTION_SCREEN_OFF_BY_PROXIMITY".equals(action)) {
                    mPolicy.mOrientationListener.disable();
                    Slog.v("SamsungPhoneWindowManager", "Disabling listeners");
                    mPolicy.mOrientationSensorEnabled = false;
                }
            }
        };
        this.mSFinderLaunchPolicy = null;
        this.mPenState = -1;
        this.mPenNotifyVibrationChecked = false;
        this.mHasSPenFeature = false;
        this.mSpenUspLevel = -1;
        this.mHasFakeMenuKeyRecent = false;
        this.mHasFakeMenuKeyBack = false;
        this.mFolderTypeFeature = 0;
        this.mFolderSoundEnable = false;
        this.mFolderOpenSound = "UNKNOWN";
        this.mFolderCloseSound = "UNKNOWN";
        this.mVolumeDownLongPress = () -> {
            mUserKeyLongPressed = true;
        };
        this.mNotifyCPFolderType = new Runnable() {
            public void run() {
                notifyCpFolderTypeChange();
            }
        };
        this.mSecondLcdUserRotationMode = 0;
        this.mSecondLcdLastRotation = -1;
        this.mIsLowBattery = false;
        this.mTorchlightEnabled = false;
        this.mTorchlightOn = false;
        this.mVolumeUpLongPress = () -> {
            // Each run flips the flag, so two long presses cancel out. mTurnOffTorchlight below
            // forces the flag off regardless of its state.
            mTorchlightOn = !mTorchlightOn;
        };
        this.mTurnOffTorchlight = () -> {
            mTorchlightOn = false;
        };
        this.mTorchCallback = new TorchCallback() {
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                Log.d("SamsungPhoneWindowManager", "onTorchModeChanged mCameraId=" + mCameraId + " cameraId=" + cameraId + " enabled=" + enabled);
                // Only the camera stored in mCameraId is tracked. While mCameraId is null every
                // torch event is ignored and bIsTorchOn keeps its last value.
                if (mCameraId != null && mCameraId.equals(cameraId)) {
                    bIsTorchOn = enabled;
                }
            }

            public void onTorchModeUnavailable(String cameraId) {
                Log.d("SamsungPhoneWindowManager", "onTorchModeUnavailable mCameraId=" + mCameraId + " cameraId=" + cameraId);
                // A torch that becomes unavailable is counted as off.
                if (mCameraId != null && mCameraId.equals(cameraId)) {
                    bIsTorchOn = false;
                }
            }
        };
        this.mIsTorchSetForUserKey = false;
        this.mIsDoublePressedUserKey = false;
        this.mIsPackageEnabledForUserKey = false;
        this.mSemEmergencyManager = null;
        this.mNeedTriggerQD = false;
        this.mIsQDSetting = false;
        this.mIsWakekey = false;
        this.mFingerPrintTimeoutRunnable = () -> {
            mIsWakekey = false;
        };
        this.mWatchLaunching = false;
        this.mPremiumWatchReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("com.samsung.android.intent.action.PAUSE_WATCH".equals(intent.getAction())) {
                    Slog.v("SamsungPhoneWindowManager", "Premium watch pause received.");
                    // The device is put to sleep unless the lid state is 1. The event time comes
                    // from the uptime clock, the time base goToSleep expects.
                    if (mPolicy.mLidState != 1) {
                        mPowerManager.goToSleep(SystemClock.uptimeMillis());
                    }
                }
            }
        };
        this.mWakeAndUnlockTriggered = false;
        this.mWakeAndUnlockRunning = () -> {
            mWakeAndUnlockTriggered = false;
        };
        this.mProKioskManager = null;
        this.mKnoxCustomSystemManager = null;
        this.mProKioskReEnableVolumeUpKey = false;
        // mContext, mPolicy and the system services are assigned only here, after every receiver
        // above is built. This works because the receivers read these fields when a broadcast
        // arrives, not when they are constructed.
        this.mContext = context;
        // The cast throws ClassCastException unless the policy passed in is a PhoneWindowManager.
        // The receivers above read its fields directly.
        this.mPolicy = (SemPhoneWindowManager) policy;
        this.mSamsungWindowManagerFuncs = samsungWindowManagerFuncs;
        // The policy gets its back-reference before the sub-managers below are created. Anything
        // reached from setSamsungPolicy therefore cannot use them yet.
        this.mPolicy.setSamsungPolicy(this);
        this.mVibrator = (Vibrator) context.getSystemService("vibrator");
        this.mPowerManager = (PowerManager) this.mContext.getSystemService("power");
        this.mPowerManagerInternal = LocalServices.getService(PowerManagerInternal.class);
        this.mTelephonyManager = (TelephonyManager) this.mContext.getSystemService("phone");
        // Created only when the feature flag is set; otherwise this constructor leaves
        // mNavBarForceTouchPolicy unassigned.
        if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
            this.mNavBarForceTouchPolicy = new NavBarForceTouchPolicyManager();
        }
        // The sub-managers receive this instance and the policy, both assigned above, so they must
        // be built last.
        this.mOneHandOpPolicy = new OneHandOpPolicyManager();
        this.mKeyCombinationPolicy = new SemKeyCombinationManager(this.mContext, this.mPolicy, this);
        this.mSystemKeyPolicy = new SystemKeyManager(this.mPolicy, this);
        this.mMultiTapKeyPolicy = new MultiTapKeyManager(this.mContext, this.mPolicy, this);
        this.mTspStatePolicy = new TspStateManager();
        this.mNavBarHidePolicy = new NavBarHidePolicyManager();
    }

    /**
     * Positive offms turns the rear flash on and schedules it off after offms ms. Zero or negative
     * turns it off at once and cancels any pending off.
     */
    private void TorchModeFlashSet(int offms) {
        if (SAFE_DEBUG) {
            Log.i("SamsungPhoneWindowManager", "Torch Time Out ==> " + offms);
        }
        String sOnOff = new String();
        FileWriter fsysFlash = null;
        // Removing the callback first means only the latest timeout counts. A call with 5000 then
        // one with 3000 leaves the flash on for 3000 ms after the second call.
        if (offms > 0) {
            this.mTorchlightOn = true;
            sOnOff = "1";
            this.mHandler.removeCallbacks(this.mTurnOffTorchlight);
            this.mHandler.postDelayed(this.mTurnOffTorchlight, (long) offms);
        } else {
            this.mTorchlightOn = false;
            sOnOff = "0";
            this.mHandler.removeCallbacks(this.mTurnOffTorchlight);
        }
        // mTorchlightOn is already set at this point, so it records the request even if this write
        // fails. A failure is only logged.
        try {
            fsysFlash = new FileWriter(System.getProperty("program.root", "") + "/sys/class/camera/flash/rear_flash");
            fsysFlash.write(sOnOff, 0, sOnOff.length());
        } catch (IOException e) {
            Log.i("SamsungPhoneWindowManager", "exception occurred. /sys/class/camera/flash/rear_flash");
        } finally {
            if (fsysFlash != null) {
                try {
                    fsysFlash.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void boostHome() {
        synchronized (this.mLock) {
            if (this.mSupportedCpuFreqTable != null) {
                try {
                    sHomeBooster.acquire(100);
                } catch (Exception e) {
                    Log.d("SamsungPhoneWindowManager", "sHomeBooster is failed");
                    e.printStackTrace();
                }
            }
        }
    }

    private void broadcastHardKeyIntent(KeyEvent event) {
        if (this.mKnoxCustomSystemManager != null && this.mKnoxCustomSystemManager.getHardKeyIntentState() == 1) {
            int keyCode = event.getKeyCode();
            // Broadcast only on the first key-down, never on repeats. The codes are the KeyEvent
            // home, back, volume up, volume down, power, menu and app switch keys.
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                switch (keyCode) {
                    case 3:
                    case 4:
                    case 24:
                    case 25:
                    case 26:
                    case 82:
                    case 187:
                        Intent intent = new Intent("com.samsung.android.knox.intent.action.HARD_KEY_PRESS");
                        intent.setFlags(16777216);
                        intent.putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", keyCode);
                        this.mContext.sendBroadcast(intent);
                        return;
                }
            }
        }
    }

    private boolean canApplyAllUnrestricted(int type, int behavior) {
        // Both conditions are required: the navigation bar must be hideable and behavior must have
        // bit 512 set.
        if (this.mPolicy.canHideNavigationBar() && (behavior & 512) != 0) {
            switch (type) {
                case 2227:
                case 2228:
                case 2406:
                case 2412:
                case 2414:
                case 2440:
                case 2441:
                case 2442:
                    return true;
            }
        }
        return false;
    }

    private boolean canApplyOverscan(int type) {
        switch (type) {
            case 2099:
            case 2273:
            case 2274:
            case 2401:
            case 2404:
            case 2407:
            case 2408:
            case 2409:
            case 2410:
            case 2420:
            case 2431:
            case 2600:
            case 2601:
                return true;
            default:
                return false;
        }
    }

    /**
     * behavior is ignored. Only type 2430 qualifies.
     */
    private boolean canApplyStableFullscreen(int type, int behavior) {
        return type == 2430;
    }

    private boolean canApplyUnrestricted(int type) {
        return type == 2009 || type == 2095 || type == 2226 || type == 2280 || type == 2405 || type == 2411 || type == 2415;
    }

    /**
     * Cover mode 1 or 10 is never hidden. Mode 2 is spared while willBeHideSViewCoverOnce() holds.
     * In mode 0 the listed types are spared, and type 2009 is hidden when the cover window is
     * drawn. Every other case falls through to the layer test below.
     */
    private boolean canBeForceHiddenByViewCoverLw(SemWindowState win) {
        int coverMode = win.getCoverMode();
        WindowManager.LayoutParams attrs = win.getAttrs();
        if (coverMode == 0) {
            switch (attrs.type) {
                case 2000:
                case 2004:
                case 2005:
                case 2013:
                case 2019:
                case 2020:
                case 2099:
                    return false;
                // There is no return after this if, so an undrawn cover window falls out of the
                // switch into the layer comparison.
                case 2009:
                    if (this.mCoverWindow != null && this.mCoverWindow.isDrawnLw()) {
                        return true;
                    }
            }
        } else if (coverMode == 10) {
            return false;
        } else {
            if (coverMode == 2) {
                if (win.willBeHideSViewCoverOnce()) {
                    return false;
                }
            } else if (coverMode == 1) {
                return false;
            }
        }
        // A window is hidden when its layer is strictly below the layer for type 2000.
        if (this.mPolicy.getWindowLayerLw(win) < this.mPolicy.getWindowLayerFromTypeLw(2000)) {
            return true;
        }
        return false;
    }

    private boolean canBeForceShownByViewCoverLw(SemWindowState win) {
        // Only a window on the default display, with a supported cover attached, can be forced
        // shown.
        if (!isSupportAndAttachedViewCover() || !win.isDefaultDisplay()) {
            return false;
        }
        int coverMode = win.getCoverMode();
        if (coverMode == 2) {
            if (win.willBeHideSViewCoverOnce()) {
                return true;
            }
        } else if (coverMode == 1 || coverMode == 10) {
            return true;
        } else {
            if (coverMode != 0) {
                return false;
            }
            switch (win.getAttrs().type) {
                case 2005:
                case 2020:
                case 2021:
                case 2099:
                    return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order and the first match sets the message. A null mBixbyMsg means no
     * condition applied.
     */
    private void checkBixbyToast(int deviceId) {
        if (this.mSemEmergencyManager == null) {
            this.mSemEmergencyManager = SemEmergencyManager.getInstance(this.mContext);
        }
        if (this.mSemEmergencyManager != null && this.mSemEmergencyManager.checkModeType(1536)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039671));
        } else if (this.mSemEmergencyManager != null && this.mSemEmergencyManager.checkModeType(16)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039668));
        } else if (isKidsModeRunning()) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039669));
        } else if (isCarModeNotSupportBixby()) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039665));
        } else if (isMirrorLinkEnabled()) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039670));
        } else if ((isInputEventForDexModeTi(deviceId) && !this.mBixbyEnabledOnDEX) || (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2 && !this.mBixbyEnabledOnDEX)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039666));
        } else if (this.mPolicy.mCurrentUserId != 0) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039672));
        } else if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17040533));
        } else {
            this.mBixbyMsg = null;
        }
    }

    private int checkLaunchSetting() {
        int mSetting = Settings.System.getInt(this.mContext.getContentResolver(), "active_key_on_lockscreen", 0);
        Slog.d("SamsungPhoneWindowManager", "checkLaunchSetting state = " + mSetting);
        return mSetting;
    }

    /**
     * Triggers only when the keyguard is on, the QD setting is enabled, and the biometric
     * lockscreen value for this user is 0. The result is also kept in mNeedTriggerQD.
     */
    private boolean checkTriggerQD(boolean keyguardOn) {
        if (keyguardOn && this.mIsQDSetting && SemLockPatternUtils.getBiometricLockscreen(this.mContext, 1, UserHandle.myUserId()) == 0) {
            this.mNeedTriggerQD = true;
        } else {
            this.mNeedTriggerQD = false;
        }
        return this.mNeedTriggerQD;
    }

    /**
     * Returns the first id, in getCameraIdList() order, that has a flash and faces back
     * (LENS_FACING 1). Returns null when no camera matches.
     */
    private String getCameraId() throws CameraAccessException {
        for (String id : mCameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
            Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer lensDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (flashAvailable != null && flashAvailable.booleanValue() && lensDirection != null && lensDirection.intValue() == 1) {
                return id;
            }
        }
        return null;
    }

    /**
     * A null bundle yields def. A bundle without the key yields null, not def. Only
     * IllegalArgumentException is caught, so other failures reach the caller.
     */
    final String getDexSettings(ContentResolver resolver, String key, String def) {
        Bundle arg = new Bundle(2);
        arg.putString("key", key);
        arg.putString("def", def);
        try {
            Bundle result = resolver.call(this.DEX_CONTENT_URI, "getSettings", null, arg);
            if (result == null) {
                return def;
            }
            return result.getString(key);
        } catch (IllegalArgumentException e) {
            Log.e("SamsungPhoneWindowManager", "Failed to get settings", e);
            return def;
        }
    }

    /**
     * The lookup is cached only once it returns non-null, so a null result is retried on the next
     * call.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    private long getKeyCombinationTime(int keyCode) {
        return this.mKeyCombinationPolicy.getKeyCombinationTime(keyCode);
    }

    /**
     * A user with no entry gets 0.
     */
    private int getLockTaskFeaturesForUser(int userId) {
        return this.mLockTaskFeatures.get(userId, 0);
    }

    private IPasswordPolicy getPasswordPolicy() {
        if (this.mPwdPolicy == null) {
            this.mPwdPolicy = IPasswordPolicy.Stub.asInterface(ServiceManager.getService("password_policy"));
        }
        return this.mPwdPolicy;
    }

    private SemPersonaManager getPersonaManager() {
        if (this.mPersonaManager == null) {
            this.mPersonaManager = (SemPersonaManager) this.mContext.getSystemService("persona");
        }
        return this.mPersonaManager;
    }

    private PersonaManagerService getPersonaService() {
        if (this.pService == null) {
            this.pService = (PersonaManagerService) ServiceManager.getService("persona");
        }
        return this.pService;
    }

    private UserManager getUserManager() {
        if (this.mUm == null) {
            this.mUm = (UserManager) this.mContext.getSystemService("user");
        }
        return this.mUm;
    }

    /**
     * This lookup is not cached, and it returns null when the service is not registered.
     */
    private IVoIPInterface getVoIPInterfaceService() {
        IVoIPInterface ivipi = IVoIPInterface.Stub.asInterface(ServiceManager.checkService("voip"));
        if (ivipi == null) {
            Log.w("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface.");
        }
        return ivipi;
    }

    private void handleTorchKey() {
        if (SemFactoryTest.isFactoryMode() || SemFactoryTest.isAutomaticTestMode(this.mContext) || SemFactoryTest.isRunningFactoryApp()) {
            Slog.d("SamsungPhoneWindowManager", "No Torch light, becuase Factory mode");
            return;
        }
        if (this.mIsLowBattery && !this.bIsTorchOn) {
            return;
        }
    }

    private boolean handleTorchKeyForUserKey() {
        boolean isDispatched = false;
        // An unset property reads as "0". Any other value means the camera is in use, so the torch
        // is left alone.
        if (!SystemProperties.get("service.camera.running", "0").equals("0")) {
            this.mIsTorchSetForUserKey = false;
            return false;
        }
        if (!this.mPolicy.isKeyguardLocked()) {
            handleTorchKey();
            isDispatched = true;
        }
        // Cleared on every path, so a torch request never outlives one handling.
        this.mIsTorchSetForUserKey = false;
        return isDispatched;
    }

    /**
     * Read-and-clear: after a true result, the next call returns false until the flag is set
     * again.
     */
    private boolean isBackKeyConsumed() {
        if (!this.mBackKeyConsumed) {
            return false;
        }
        this.mBackKeyConsumed = false;
        return true;
    }

    /**
     * sendKeyDownUpSync blocks until the event is handled, so it runs on its own thread. A
     * still-running earlier thread is interrupted before a new one starts.
     */
    private void injectionKeyEvent(final int paramKey) {
        if (this.mKeyEventInjectionThread != null && this.mKeyEventInjectionThread.isAlive()) {
            this.mKeyEventInjectionThread.interrupt();
        }
        this.mKeyEventInjectionThread = new Thread(new Runnable() {
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(paramKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.mKeyEventInjectionThread.start();
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = this.mContext.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Support is reported only once the manager instance exists. Otherwise this returns false.
     */
    private boolean isBatteryConversingModeSupported() {
        if (this.mSemEmergencyManager != null) {
            return SemEmergencyManager.isBatteryConversingModeSupported();
        }
        Slog.e("SamsungPhoneWindowManager", "emergencyManager instance is null");
        return false;
    }

    /**
     * Returns true only when a long press sends the battery-conserving broadcast. The torch path
     * returns the torch dispatch result, and every other path returns false.
     */
    private boolean handleUserKey(boolean longPress) {
        String className;
        String appName;
        // This stays -1 when no emergency manager is available.
        int emergency_mode = -1;
        if (this.mSemEmergencyManager == null) {
            this.mSemEmergencyManager = SemEmergencyManager.getInstance(this.mContext);
        }
        if (this.mSemEmergencyManager != null) {
            emergency_mode = this.mSemEmergencyManager.getModeType();
        }
        if (longPress) {
            if (isBatteryConversingModeSupported()) {
                if (SAFE_DEBUG) {
                    Log.i("SamsungPhoneWindowManager", "now mode=" + emergency_mode);
                }
                Intent intent = new Intent("com.samsung.intent.action.EMERGENCY_START_SERVICE_BY_ORDER");
                intent.putExtra("flag", 2048);
                intent.addFlags(268435456);
                // -1 requests enabling and 2 requests disabling. Any other mode sends the
                // broadcast with no "enabled" extra.
                if (emergency_mode == -1) {
                    intent.putExtra("enabled", true);
                } else if (emergency_mode == 2) {
                    intent.putExtra("enabled", false);
                }
                this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                return true;
            }
            appName = Settings.System.getString(this.mContext.getContentResolver(), "long_press_app");
        } else if (!isBatteryConversingModeSupported() || emergency_mode != 2) {
            appName = Settings.System.getString(this.mContext.getContentResolver(), "short_press_app");
        } else {
            appName = Settings.System.getString(this.mContext.getContentResolver(), "short_press_app_battery_conserve");
        }
        // A double press overrides whichever setting was read above.
        if (this.mIsDoublePressedUserKey) {
            appName = Settings.System.getString(this.mContext.getContentResolver(), "double_press_app");
        }
        String packageName = null;
        if (appName != null) {
            // The setting holds "package/class"
            try {
                // "com.a/.Main" gives package "com.a" and class ".Main". Without a '/', indexOf
                // gives -1, substring throws, and both names become null.
                int index = appName.indexOf('/', 0);
                packageName = appName.substring(0, index);
                className = appName.substring(index + 1, appName.length());
            } catch (IndexOutOfBoundsException e) {
                Slog.e("SamsungPhoneWindowManager", "Invalid user key app defined");
                packageName = null;
                className = null;
            }
        } else {
            className = null;
        }
        if (SAFE_DEBUG) {
            Slog.i("SamsungPhoneWindowManager", "Found pkg=" + packageName + ", cls=" + className + " longPress = " + longPress);
        }
        // The pair "torch"/"torch" is a torch request, not a package, so no enabled-state lookup
        // is made.
        if (packageName == null || ("torch".equals(packageName) && "torch".equals(className))) {
            this.mIsPackageEnabledForUserKey = false;
        } else {
            switch (this.mContext.getPackageManager().getApplicationEnabledSetting(packageName)) {
                // 0 (default) and 1 (enabled) count as enabled. Any other state blocks launching.
                case 0:
                case 1:
                    this.mIsPackageEnabledForUserKey = true;
                    break;
                default:
                    this.mIsPackageEnabledForUserKey = false;
                    break;
            }
            this.mIsTorchSetForUserKey = false;
        }
        if ("torch".equals(packageName) && "torch".equals(className)) {
            if (!isSupportActiveDouble()) {
                return handleTorchKeyForUserKey();
            }
            this.mIsTorchSetForUserKey = true;
            return false;
        } else if (isBatteryConversingModeSupported() || isSupportActiveDouble() || this.mActiveKeyTriggered || !this.mIsPackageEnabledForUserKey || packageName == null || className == null) {
            return false;
        } else {
            this.mPolicy.dismissKeyguardLw(null, "SamsungPhoneWindowManager");
            return false;
        }
    }

    private void initCameraManager() {
        if (mCameraManager == null) {
            mCameraManager = (CameraManager) this.mContext.getSystemService("camera");
        }
        if (mCameraManager != null) {
            String cameraId = null;
            try {
                cameraId = getCameraId();
            } catch (Throwable e) {
                Log.e("SamsungPhoneWindowManager", "Couldn't initialize.", e);
            } finally {
                // This is assigned in finally, so a failed lookup leaves mCameraId null. The torch
                // callback is then registered only when a flash camera exists.
                mCameraId = cameraId;
            }
            if (mCameraId != null) {
                mCameraManager.registerTorchCallback(this.mTorchCallback, this.mHandler);
            }
        } else {
            Log.e("SamsungPhoneWindowManager", "camera service is not availabled");
        }
    }

    /**
     * sHomeBooster is static and shared across instances. boostHome() only acquires it when a
     * frequency table was returned.
     */
    private void initHomeBooster() {
        sHomeBooster = SemDvfsManager.createInstance(this.mContext, "HOME_BOOSTER", 12);
        this.mSupportedCpuFreqTable = sHomeBooster.getSupportedFrequency();
        if (this.mSupportedCpuFreqTable != null) {
            // The boost value is the supported frequency closest to the 0.7 fraction passed here.
            sHomeBooster.setDvfsValue(sHomeBooster.getApproximateFrequencyByPercent(0.7d));
        }
    }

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
        String mirrorLinkOn = SystemProperties.get("net.mirrorlink.on");
        if (mirrorLinkOn == null || !"1".equals(mirrorLinkOn)) {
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
        return (audioManager.isMusicActive() || SemAudioManager.semIsFmRadioActive(audioManager)) ? true : SemAudioManager.semIsVoiceCallActive(audioManager);
    }

    /**
     * Any value other than "FINISH" counts as the setup wizard still running.
     */
    public static boolean isVzwSetupRunning() {
        boolean running = false;
        String state = SystemProperties.get("persist.sys.setupwizard");
        if (state == null) {
            return false;
        }
        if (!"FINISH".equals(state)) {
            running = true;
        }
        return running;
    }

    /**
     * Passing checkForTryAgain as true always returns false, whatever the property holds.
     */
    public static boolean isVzwSetupWizardRunning(boolean checkForTryAgain) {
        String setupRunning = SystemProperties.get("persist.sys.vzw_setup_running");
        return (checkForTryAgain || setupRunning == null || !"true".equals(setupRunning)) ? false : true;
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
                SemStatusBarService.setForceImmersiveBtnVisibility(statusBarService, visible);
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
        boolean isFactoryMode = SemFactoryTest.isFactoryMode();
        boolean isAutomaticTestMode = SemFactoryTest.isAutomaticTestMode(this.mContext);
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
                    SemTelephony.setTransmitPowerWithFlag(this.mPhoneService, 4096, false);
                } else {
                    SemTelephony.setTransmitPowerWithFlag(this.mPhoneService, 4096, true);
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
                    this.mHandler.postDelayed(this.mVolumeUpLongPress, ViewConfiguration.getGlobalActionKeyTimeout());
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

    /**
     * Holds mLock for the whole decision so the stored last rotation and the result stay
     * consistent.
     */
    private int rotationForSecondLcdOrientationLw(int useSensorForOrientation, int lastRotation) {
        synchronized (this.mLock) {
            StringBuilder sb = new StringBuilder();
            sb.append("2nd LCD, rotationForSecondLcdOrientationLw(orient=");
            sb.append(useSensorForOrientation);
            sb.append(", last=");
            sb.append(lastRotation);
            sb.append("); user=");
            sb.append(this.mPolicy.mUserRotation);
            sb.append(" ");
            sb.append(this.mSecondLcdUserRotationMode == 1 ? "USER_ROTATION_LOCKED" : "");
            sb.append(" sensorRotation=");
            sb.append(this.mPolicy.mOrientationListener.getProposedRotation());
            Slog.v("SamsungPhoneWindowManager", sb.toString());
            // mSecondLcdLastRotation is overwritten with the result below, so -1 is stored too
            // when no branch applies.
            this.mSecondLcdLastRotation = lastRotation;
            int preferredRotation = -1;
            int sensorRotation = this.mPolicy.mOrientationListener.getProposedRotation();
            if (useSensorForOrientation == 14) {
                preferredRotation = this.mSecondLcdLastRotation;
            } else if ((this.mSecondLcdUserRotationMode == 0 && (useSensorForOrientation == 2 || useSensorForOrientation == -1 || useSensorForOrientation == 11 || useSensorForOrientation == 12 || useSensorForOrientation == 13)) || useSensorForOrientation == 4 || useSensorForOrientation == 10 || useSensorForOrientation == 6 || useSensorForOrientation == 7) {
                preferredRotation = sensorRotation;
                // Upside down is only taken from the sensor when all rotations are allowed or requested
                if (sensorRotation == 2 && this.mPolicy.mAllowAllRotations != 1 && useSensorForOrientation != 10 && useSensorForOrientation != 13) {
                    preferredRotation = this.mSecondLcdLastRotation;
                }
            } else if (this.mSecondLcdUserRotationMode == 1 && useSensorForOrientation != 5) {
                preferredRotation = this.mPolicy.mUserRotation;
            }
            this.mSecondLcdLastRotation = preferredRotation;
            return preferredRotation;
        }
    }

    private void setNavBarHeightForRotationDefault(int navigationBarLandHeightByPx, int navigationBarPortHeightByPx, int navigationBarWidthForRotationDefaultHeightByPx) {
        this.mPolicy.mNavigationBarHeightForRotationDefault[this.mPolicy.mLandscapeRotation] = navigationBarLandHeightByPx;
        this.mPolicy.mNavigationBarHeightForRotationDefault[this.mPolicy.mSeascapeRotation] = navigationBarLandHeightByPx;
        this.mPolicy.mNavigationBarHeightForRotationDefault[this.mPolicy.mPortraitRotation] = navigationBarPortHeightByPx;
        this.mPolicy.mNavigationBarHeightForRotationDefault[this.mPolicy.mUpsideDownRotation] = navigationBarPortHeightByPx;
        // The width is the same for every rotation. Only the height differs between landscape and
        // portrait.
        this.mPolicy.mNavigationBarWidthForRotationDefault[this.mPolicy.mLandscapeRotation] = navigationBarWidthForRotationDefaultHeightByPx;
        this.mPolicy.mNavigationBarWidthForRotationDefault[this.mPolicy.mSeascapeRotation] = navigationBarWidthForRotationDefaultHeightByPx;
        this.mPolicy.mNavigationBarWidthForRotationDefault[this.mPolicy.mUpsideDownRotation] = navigationBarWidthForRotationDefaultHeightByPx;
        this.mPolicy.mNavigationBarWidthForRotationDefault[this.mPolicy.mPortraitRotation] = navigationBarWidthForRotationDefaultHeightByPx;
    }

    private void setShowScreenshotHelpGuide() {
        Settings.Global.putInt(this.mContext.getContentResolver(), "show_screenshot_help_guide", 1);
    }

    /**
     * The event is only logged. The result depends only on which packages are installed.
     */
    private boolean shouldPassEventForPTT(KeyEvent event) {
        if (SemPhoneWindowManager.DEBUG_INPUT) {
            StringBuilder sb = new StringBuilder();
            sb.append("shouldPassEventForPTT Request ");
            sb.append(event.getAction());
            Slog.d("SamsungPhoneWindowManager", sb.toString());
        }
        if (isAppInstalled("com.bell.ptt") && !isStubPTTApp()) {
            return true;
        }
        return false;
    }

    private boolean shouldShowScreenshotHelpGuide() {
        // A missing entry reads as 0, so the guide shows until the value is exactly 1.
        return Settings.Global.getInt(this.mContext.getContentResolver(), "show_screenshot_help_guide", 0) != 1;
    }

    private boolean showNavBarWhileGesture() {
        boolean retVal = false;
        if (this.mPolicy.mTopFullscreenOpaqueWindowState != null) {
            try {
                // Flag 128 asks the package manager to include meta-data. No top window, no
                // package or no meta-data all give false.
                ApplicationInfo appInfo = this.mContext.getPackageManager().getApplicationInfo(this.mPolicy.mTopFullscreenOpaqueWindowState.getOwningPackage(), 128);
                if (!(appInfo == null || appInfo.metaData == null)) {
                    retVal = appInfo.metaData.getBoolean("com.samsung.android.showNavBarWhileGesture", false);
                }
            } catch (NameNotFoundException e) {
                if (SAFE_DEBUG) {
                    Log.i("SamsungPhoneWindowManager", "cannot check metadata");
                }
            }
        }
        return retVal;
    }

    private boolean startCustomApp() {
        try {
            if (this.mKnoxCustomSystemManager == null) {
                Slog.w("SamsungPhoneWindowManager", "mKnoxCustomSystemManager null");
                return false;
            }
            int currentMode = this.mKnoxCustomSystemManager.getRecentLongPressMode();
            if (currentMode == 0) {
                return false;
            }
            // An empty task list throws here and is caught below, returning false.
            String foregroundTaskName = ((ActivityManager) this.mContext.getSystemService("activity")).getRunningTasks(1).get(0).topActivity.getPackageName();
            // Mode 0 disables the feature. Mode 1 starts the app only from the default launcher.
            // Other modes start it from any foreground app.
            if (currentMode == 1 && !isDefaultLauncher(foregroundTaskName)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Foreground taskName:");
                sb.append(foregroundTaskName);
                Slog.i("SamsungPhoneWindowManager", sb.toString());
                return false;
            }
            String appToStart = this.mKnoxCustomSystemManager.getRecentLongPressActivity();
            if (appToStart == null || appToStart.isEmpty()) {
                Slog.w("SamsungPhoneWindowManager", "appToStart null");
                return false;
            }
            // Either a plain package name or "package/class"
            int separator = appToStart.indexOf("/");
            // Only the first slash splits: "a.b/a.b.C" gives package "a.b" and class "a.b.C". A
            // package without a launch intent yields null and nothing is started.
            Intent customApp = separator == -1 ? this.mContext.getPackageManager().getLaunchIntentForPackage(appToStart) : new Intent().setClassName(appToStart.substring(0, separator), appToStart.substring(separator + 1));
            StringBuilder sb2 = new StringBuilder();
            sb2.append("starting custom app : ");
            sb2.append(appToStart);
            Slog.d("SamsungPhoneWindowManager", sb2.toString());
            if (customApp != null) {
                customApp.setAction("android.intent.action.MAIN");
                customApp.addCategory("android.intent.category.DEFAULT");
                customApp.addCategory("android.intent.category.LAUNCHER");
                this.mPolicy.startActivityAsUser(customApp, UserHandle.CURRENT);
            }
            return true;
        } catch (Exception e) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("startCustomApp");
            sb3.append(e);
            Slog.e("SamsungPhoneWindowManager", sb3.toString());
            return false;
        }
    }

    private void startGearVrRecents() {
        if (this.mPolicy.mGearVrManagerInternal != null) {
            this.mPolicy.mGearVrManagerInternal.startVrRecents();
        }
    }

    private void triggerPanicCall() {
        Intent intent = new Intent("com.samsung.android.action.PANIC_CALL");
        intent.putExtra("panic_call", true);
        // Sent to all users; only receivers holding the named permission get it.
        this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL, "com.samsung.android.permission.PANIC_CALL");
        Slog.d("SamsungPhoneWindowManager", "Panic Call triggered.");
    }

    private void updateGestureNavBar() {
        // mWasGestureNavBarEnabled records that this code wrote 0. The entry is then restored to 1
        // exactly once, even after gesture navigation is turned off. While lock task or app
        // metadata applies, 0 is rewritten on every call.
        if (PolicyControl.isGestureNavBarEnabled() || this.mWasGestureNavBarEnabled) {
            if (this.mLockTaskModeState == 0 && !showNavBarWhileGesture()) {
                if (this.mWasGestureNavBarEnabled) {
                    this.mWasGestureNavBarEnabled = false;
                    Settings.Global.putInt(this.mContext.getContentResolver(), "navigation_bar_gesture_while_hidden", 1);
                }
            } else if (PolicyControl.isGestureNavBarEnabled()) {
                this.mWasGestureNavBarEnabled = true;
                Settings.Global.putInt(this.mContext.getContentResolver(), "navigation_bar_gesture_while_hidden", 0);
            }
        }
    }

    public void adjustConfigurationLw(Configuration config) {
        int covered;
        if (isMobileKeyboardEnabled()) {
            covered = 1;
        } else {
            covered = 0;
        }
        SemConfiguration.setMobileKeyboardCovered(config, covered);
        SemConfiguration.setButtonShapeEnabled(config, Settings.System.getInt(this.mContext.getContentResolver(), "show_button_background", 0));
    }

    public int adjustSystemUiVisibilityLw(int visibility) {
        StringBuilder sb = new StringBuilder();
        sb.append("adjustSystemUiVisibilityLw: vis=0x");
        sb.append(Integer.toHexString(visibility));
        Log.d("SamsungPhoneWindowManager", sb.toString());
        // Keep-showing wins over hide. The hide request is one-shot and is reset after a single
        // use. 134217728 and -134217729 are complements, so this branch sets exactly the bit that
        // the hide branch clears.
        if (this.mShouldKeepTransientNavBarShowing) {
            return 134217728 | visibility;
        }
        int retVal = visibility;
        if (!this.mShouldHideTransientNavBar) {
            return retVal;
        }
        this.mShouldHideTransientNavBar = false;
        // Clears a different single bit in the stored last flags so the policy does not see it as
        // still requested.
        this.mPolicy.mLastSystemUiFlags &= -536870913;
        return visibility & -134217729;
    }

    /**
     * Returns true when the window is handled by the multi-window or cover policy. Those early
     * returns skip the restore loop below, so mHiddenWindowsByCover keeps growing while the cover
     * forces hiding. The first call after that stops restores the list and clears it, whichever
     * window it was called for.
     */
    public boolean applyForceHidePolicyLw(SemWindowState win, SemWindowState attachedWin) {
        boolean turnScreenOnOverKeyguard = false;
        if (this.mPolicy.mMultiWindowPolicy.shouldBeHiddenByMultiWindowPolicy(win)) {
            this.mPolicy.mMultiWindowPolicy.mMultiWindowInternal.forceHideFloatingMultiWindowLw(win);
            return true;
        }
        if (isForceHideByViewCover()) {
            if (canBeForceHiddenByViewCoverLw(win)) {
                LayoutParams attrs = win.getAttrs();
                boolean isTurnScreenOn = (attrs.flags & 2097152) != 0;
                boolean isShowWhenLocked = (attrs.flags & 524288) != 0;
                boolean isAboveKeyguard = this.mPolicy.getWindowLayerLw(win) >= this.mPolicy.getWindowLayerFromTypeLw(2000);
                if (isTurnScreenOn && (isShowWhenLocked || isAboveKeyguard)) {
                    turnScreenOnOverKeyguard = true;
                }
                // A window that turns the screen on and shows over the keyguard is hidden only
                // once its surface is already showing. Until then it is left alone.
                if ((!turnScreenOnOverKeyguard || win.isSurfaceShowingLw()) && win.hideLw(false)) {
                    if (SAFE_DEBUG) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Policy hide by cover (case1), win=");
                        sb.append(win);
                        Log.d("SamsungPhoneWindowManager", sb.toString());
                    }
                    // The contains() checks keep a window from being listed twice, because this
                    // list is an ArrayList.
                    if (!this.mPolicy.canBeHiddenByKeyguardLw(win) && !this.mHiddenWindowsByCover.contains(win)) {
                        this.mHiddenWindowsByCover.add(win);
                    }
                    if ((attrs.flags & 1048576) != 0 || (attrs.flags & 524288) != 0) {
                        if (!this.mHiddenWindowsByCover.contains(win)) {
                            this.mHiddenWindowsByCover.add(win);
                        }
                        this.mWallpaperTargetMayChage = true;
                    }
                }
            } else if (canBeForceShownByViewCoverLw(win) && win.showLw(false)) {
                if (SAFE_DEBUG) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Policy show by cover (case2), win=");
                    sb2.append(win);
                    Log.d("SamsungPhoneWindowManager", sb2.toString());
                }
            }
            return true;
        } else if (this.mCoverWindow != null && this.mCoverWindow.hideLw(false)) {
            if (SAFE_DEBUG) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Policy hide cover (case3), win=");
                sb3.append(win);
                Log.d("SamsungPhoneWindowManager", sb3.toString());
            }
        }
        if (!this.mHiddenWindowsByCover.isEmpty()) {
            if (SAFE_DEBUG) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("Policy show cover (case4-1), mHiddenWindowsByCover=");
                sb4.append(this.mHiddenWindowsByCover);
                Log.d("SamsungPhoneWindowManager", sb4.toString());
            }
            for (SemWindowState w : this.mHiddenWindowsByCover) {
                // Windows the keyguard can hide are not reshown here; they are still dropped from
                // the list by the clear() below.
                if (!this.mPolicy.canBeHiddenByKeyguardLw(w) && w.showLw(false)) {
                    if (SAFE_DEBUG) {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("Policy show cover (case4-2), w=");
                        sb5.append(w);
                        Log.d("SamsungPhoneWindowManager", sb5.toString());
                    }
                    LayoutParams attrs = w.getAttrs();
                    if (!((attrs.flags & 1048576) == 0 && (attrs.flags & 524288) == 0)) {
                        this.mWallpaperTargetMayChage = true;
                    }
                }
            }
        }
        this.mHiddenWindowsByCover.clear();
        return false;
    }

    public void applyFrameInLayoutWindowLw(SemWindowState win, Rect taskBounds, Rect df, Rect pf, Rect of, SemDisplayFrames displayFrames) {
        // rect aliases taskBounds, so the caller's task bounds are changed in place.
        Rect rect = taskBounds;
        LayoutParams attrs = win.getAttrs();
        boolean fullscreenLayoutNoLimits = (PolicyControl.getWindowFlags(win, attrs) & 256) == 256;
        int sysUiFlags = PolicyControl.getSystemUiVisibility(win, null);
        if (!(attrs.type == 2412 || attrs.type == 2414 || attrs.type == 2431)) {
            switch (attrs.type) {
                case 2227:
                case 2228:
                    break;
                default:
                    // While stack 3 is visible, bit 512 is cleared. Since 1536 = 512 + 1024, only
                    // bit 1024 or window flag 256 can then allow the expanded frames.
                    if (SemWindowManagerInternal.isStackVisible(this.mPolicy.mWindowManagerInternal, 3)) {
                        sysUiFlags &= -513;
                        break;
                    }
                    break;
            }
        }
        boolean allowRequestedNoLimits = false;
        if (fullscreenLayoutNoLimits || (sysUiFlags & 1536) != 0) {
            allowRequestedNoLimits = true;
        }
        if (allowRequestedNoLimits) {
            // The first matching check wins. The unrestricted case leaves of untouched. If nothing
            // matches, all frames stay as computed by the caller.
            if (canApplyUnrestricted(attrs.type)) {
                pf.set(displayFrames.mUnrestricted);
                df.set(displayFrames.mUnrestricted);
                rect.set(displayFrames.mUnrestricted);
            } else if (canApplyOverscan(attrs.type)) {
                pf.set(displayFrames.mOverscan);
                df.set(displayFrames.mOverscan);
                of.set(displayFrames.mOverscan);
                rect.set(displayFrames.mOverscan);
            } else if (canApplyAllUnrestricted(attrs.type, sysUiFlags)) {
                pf.set(displayFrames.mUnrestricted);
                df.set(displayFrames.mUnrestricted);
                of.set(displayFrames.mUnrestricted);
                rect.set(displayFrames.mUnrestricted);
            } else if (canApplyStableFullscreen(attrs.type, sysUiFlags)) {
                pf.set(displayFrames.mStableFullscreen);
                df.set(displayFrames.mStableFullscreen);
                of.set(displayFrames.mStableFullscreen);
                rect.set(displayFrames.mStableFullscreen);
            }
        }
    }

    public void applyPostLayoutPolicyLw(SemWindowState win, LayoutParams attrs) {
        if (this.mPolicy.mNavigationBar != null && win.isVisibleLw() && win.getWindowingMode() == 5) {
            // A fullscreen window outside multi-window always overlaps the navigation bar
            boolean overlapsWithNaviBar = !win.isInMultiWindowMode() && win.getAttrs().isFullscreen();
            if (!overlapsWithNaviBar) {
                Rect navigationBarFrame = this.mPolicy.mNavigationBar.getFrameLw();
                int navigationBarPosition = this.mPolicy.mNavigationBarPosition;
                // Position 4 is checked as a bar below the window, 2 as a bar to its right and 1
                // as one to its left. Any other position leaves overlap false.
                if (navigationBarPosition == 4) {
                    if (win.getVisibleFrameLw().bottom <= navigationBarFrame.top) {
                        overlapsWithNaviBar = false;
                    } else {
                        overlapsWithNaviBar = true;
                    }
                } else if (navigationBarPosition == 2) {
                    if (win.getVisibleFrameLw().right <= navigationBarFrame.left) {
                        overlapsWithNaviBar = false;
                    } else {
                        overlapsWithNaviBar = true;
                    }
                } else if (navigationBarPosition == 1) {
                    if (win.getVisibleFrameLw().left >= navigationBarFrame.right) {
                        overlapsWithNaviBar = false;
                    } else {
                        overlapsWithNaviBar = true;
                    }
                }
            }
            // This method only ever sets the overlap flag to true.
            if (overlapsWithNaviBar) {
                this.mPolicy.mMultiWindowPolicy.setOverlappedFreeformWithNaviBar(true);
            }
        }
        // Only the first flagged window is kept while the field is null.
        if (this.mFakeFocusedWindow == null && (SemWindowManagerLayoutParams.samsungFlags(attrs) & 65536) != 0) {
            this.mFakeFocusedWindow = win;
        }
        boolean needForceStatusbarVisibleForDockedPinStack = (attrs.type != 2000 || (SemWindowManagerLayoutParams.samsungFlags(attrs) & 268435456) == 0) ? false : true;
        boolean needForceStatusbarVisibleForSViewCover = this.mHideSViewCoverWindowState == null && isSupportAndAttachedViewCover() && !this.mCoverState.switchState;
        if (needForceStatusbarVisibleForDockedPinStack || needForceStatusbarVisibleForSViewCover) {
            // The status bar is only forced on here. Clearing it, or copying mShowingSViewCover,
            // happens when a hiding window is chosen.
            this.mForceStatusBarFromSViewCover = true;
        }
        // Runs only until a window has been chosen to hide the cover, and only while the cover is
        // attached and switchState is false.
        if (isSupportAndAttachedViewCover() && !this.mCoverState.switchState && win.canAffectSystemUiFlags() && this.mHideSViewCoverWindowState == null) {
            int coverMode = win.getCoverMode();
            boolean hide = false;
            // Types 1 to 99 with show-when-locked always hide. Type 3 hides only with a nonzero
            // cover mode.
            if (attrs.type < 1 || attrs.type > 99 || (attrs.flags & 524288) == 0) {
                if (attrs.type == 3 && coverMode != 0) {
                    hide = true;
                }
            } else {
                hide = true;
            }
            IApplicationToken token = win.getAppToken();
            if (hide) {
                // Mode 1 always removes the app token, mode 2 removes it only for a one-time hide,
                // and any other mode adds it. The window is chosen only when no token remains.
                if (coverMode == 1) {
                    this.mAppsToBeHiddenBySViewCover.remove(token);
                } else if (coverMode != 2) {
                    this.mAppsToBeHiddenBySViewCover.add(token);
                } else if (win.willBeHideSViewCoverOnce()) {
                    this.mAppsToBeHiddenBySViewCover.remove(token);
                }
                if (this.mAppsToBeHiddenBySViewCover.isEmpty()) {
                    this.mHideSViewCoverWindowState = win;
                    this.mForceStatusBarFromSViewCover = this.mShowingSViewCover;
                    if (SemPhoneWindowManager.DEBUG_LAYOUT) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Hide sview cover :  SViewCoverWindow = ");
                        sb.append(win);
                        Slog.d("SamsungPhoneWindowManager", sb.toString());
                    }
                }
            }
        }
    }

    /**
     * Shrinks the default display's frames for the mobile keyboard and then for the car mode bar.
     * The order matters: the car bar frame is derived from mRestricted, which already excludes the
     * keyboard area.
     */
    public void beginLayoutForDefaultDisplayLw(SemDisplayFrames displayFrames) {
        Rect systemFrame = displayFrames.mSystem;
        Rect contentFrame = displayFrames.mContent;
        Rect dockFrame = displayFrames.mDock;
        Rect stableFrame = displayFrames.mStable;
        Rect stableFullFrame = displayFrames.mStableFullscreen;
        Rect currentFrame = displayFrames.mCurrent;
        Rect overscanFrame = displayFrames.mOverscan;
        Rect restrictedOverscanFrame = displayFrames.mRestrictedOverscan;
        Rect restrictedFrame = displayFrames.mRestricted;
        Rect defaultDisplayRect = displayFrames.mUnrestricted;
        if (isMobileKeyboardEnabled()) {
            // The mobile keyboard occupies the edge that is at the bottom in the current rotation
            int leftMargin = 0;
            int rightMargin = 0;
            int bottomMargin = 0;
            if (displayFrames.mRotation == 1) {
                rightMargin = this.mMobileKeyboardHeight;
            } else if (displayFrames.mRotation == 3) {
                leftMargin = this.mMobileKeyboardHeight;
            } else {
                bottomMargin = this.mMobileKeyboardHeight;
            }
            // systemFrame's left edge is assigned rather than inset, so it becomes exactly
            // leftMargin. Right and bottom are still moved inward.
            systemFrame.left = leftMargin;
            systemFrame.inset(0, 0, rightMargin, bottomMargin);
            currentFrame.inset(leftMargin, 0, rightMargin, bottomMargin);
            // Every frame below keeps its own top edge and takes the left, right and bottom of the
            // inset current frame. For example, rotation 0 with a 2340-high current frame and
            // mMobileKeyboardHeight 400 gives a bottom of 1940 for dock, content and both stable
            // frames.
            int left = currentFrame.left;
            int right = currentFrame.right;
            int bottom = currentFrame.bottom;
            dockFrame.set(left, dockFrame.top, right, bottom);
            contentFrame.set(left, contentFrame.top, right, bottom);
            stableFrame.set(left, stableFrame.top, right, bottom);
            stableFullFrame.set(left, stableFullFrame.top, right, bottom);
            currentFrame.set(left, currentFrame.top, right, bottom);
            overscanFrame.inset(leftMargin, 0, rightMargin, bottomMargin);
            // The overscan frame keeps its inset size but is shifted so its left edge matches the
            // current frame's left edge.
            int overscanWidth = overscanFrame.width();
            int overscanHeight = overscanFrame.height();
            overscanFrame.set(left, overscanFrame.top, left + overscanWidth, overscanFrame.top + overscanHeight);
            defaultDisplayRect.inset(leftMargin, 0, rightMargin, bottomMargin);
            // The width and height are read before defaultDisplayRect is reset, so the restricted
            // frames get the inset unrestricted size, anchored at the current left edge.
            int displayWidth = defaultDisplayRect.width();
            int displayHeight = defaultDisplayRect.height();
            restrictedOverscanFrame.set(left, restrictedOverscanFrame.top, left + displayWidth, restrictedOverscanFrame.top + displayHeight);
            restrictedFrame.set(left, restrictedFrame.top, left + displayWidth, restrictedFrame.top + displayHeight);
            defaultDisplayRect.set(left, defaultDisplayRect.top, left + displayWidth, defaultDisplayRect.top + displayHeight);
        }
        if (this.mCarModeBar != null) {
            // Rotations 1 and 3 put the bar on the side chosen by mCarModeBarHorizontalPosition,
            // where 0 means left. Every other rotation puts it along the bottom as position 2.
            if (displayFrames.mRotation != 1) {
                if (displayFrames.mRotation != 3) {
                    this.mCarModeBarPosition = 2;
                    // The bottom bar is placed by mRestricted.height(), which already reflects any
                    // keyboard inset, so the bar sits above the keyboard.
                    mTmpCarModeFrame.set(0, displayFrames.mRestricted.height() - this.mCarModeSize, displayFrames.mDisplayWidth, displayFrames.mRestricted.height());
                } else {
                    // In rotation 3 the keyboard margin is on the left, so the bar is offset from
                    // mRestricted.left. In rotation 1 the margin is on the right, so the left case
                    // starts at 0.
                    if (this.mCarModeBarHorizontalPosition == 0) {
                        mTmpCarModeFrame.set(displayFrames.mRestricted.left, 0, displayFrames.mRestricted.left + this.mCarModeSize, displayFrames.mDisplayHeight);
                    } else {
                        mTmpCarModeFrame.set((displayFrames.mRestricted.left + displayFrames.mRestricted.width()) - this.mCarModeSize, 0, displayFrames.mRestricted.left + displayFrames.mRestricted.width(), displayFrames.mDisplayHeight);
                    }
                    this.mCarModeBarPosition = this.mCarModeBarHorizontalPosition;
                }
            } else {
                if (this.mCarModeBarHorizontalPosition == 0) {
                    mTmpCarModeFrame.set(0, 0, this.mCarModeSize, displayFrames.mDisplayHeight);
                } else {
                    mTmpCarModeFrame.set(displayFrames.mRestricted.width() - this.mCarModeSize, 0, displayFrames.mRestricted.width(), displayFrames.mDisplayHeight);
                }
                this.mCarModeBarPosition = this.mCarModeBarHorizontalPosition;
            }
            // The frames only give up space while the bar is visible. The bar's own frame is still
            // computed below either way.
            if (isCarModeBarVisible()) {
                switch (this.mCarModeBarPosition) {
                    case 0: {
                        displayFrames.mStable.left += this.mCarModeSize;
                        displayFrames.mStableFullscreen.left += this.mCarModeSize;
                        displayFrames.mSystem.left += this.mCarModeSize;
                        displayFrames.mDock.left += this.mCarModeSize;
                        int dockLeft = displayFrames.mDock.left;
                        displayFrames.mCurrent.left = dockLeft;
                        displayFrames.mVoiceContent.left = dockLeft;
                        displayFrames.mContent.left = dockLeft;
                        // Both restricted frames take the dock frame's left and right, so any
                        // earlier horizontal difference from the dock frame is dropped.
                        displayFrames.mRestrictedOverscan.left = displayFrames.mDock.left;
                        displayFrames.mRestricted.left = displayFrames.mDock.left;
                        displayFrames.mRestricted.right = displayFrames.mDock.right;
                        displayFrames.mRestrictedOverscan.right = displayFrames.mDock.right;
                        break;
                    }
                    case 1: {
                        displayFrames.mStable.right -= this.mCarModeSize;
                        displayFrames.mStableFullscreen.right -= this.mCarModeSize;
                        displayFrames.mSystem.right -= this.mCarModeSize;
                        displayFrames.mDock.right -= this.mCarModeSize;
                        int dockRight = displayFrames.mDock.right;
                        displayFrames.mCurrent.right = dockRight;
                        displayFrames.mVoiceContent.right = dockRight;
                        displayFrames.mContent.right = dockRight;
                        displayFrames.mRestricted.right = displayFrames.mDock.right;
                        displayFrames.mRestrictedOverscan.right = displayFrames.mDock.right;
                        break;
                    }
                    case 2: {
                        displayFrames.mStable.bottom -= this.mCarModeSize;
                        displayFrames.mStableFullscreen.bottom -= this.mCarModeSize;
                        displayFrames.mSystem.bottom -= this.mCarModeSize;
                        displayFrames.mDock.bottom -= this.mCarModeSize;
                        int dockBottom = displayFrames.mDock.bottom;
                        displayFrames.mCurrent.bottom = dockBottom;
                        displayFrames.mVoiceContent.bottom = dockBottom;
                        displayFrames.mContent.bottom = dockBottom;
                        displayFrames.mRestricted.bottom = displayFrames.mDock.bottom;
                        displayFrames.mRestrictedOverscan.bottom = displayFrames.mDock.bottom;
                        break;
                    }
                    default:
                        break;
                }
            }
            // mTmpCarModeFrame is a shared static scratch rect that is overwritten on every
            // layout. The bar is given that same rect for each of its frame arguments.
            this.mCarModeBar.computeFrameLw(mTmpCarModeFrame, mTmpCarModeFrame, mTmpCarModeFrame, mTmpCarModeFrame, mTmpCarModeFrame, new Rect(), mTmpCarModeFrame, null, displayFrames.mDisplayCutout, false);
        }
        if (CoreRune.FW_NAVBAR_DEFAULT_LIGHT) {
            // This records the unrestricted size after the keyboard inset, not the raw display
            // size.
            this.mUnrestrictedScreenWidth = defaultDisplayRect.width();
            this.mUnrestrictedScreenHeight = defaultDisplayRect.height();
        }
    }

    /**
     * Clears per-pass state before windows are re-examined in the post-layout policy.
     */
    public void beginPostLayoutPolicyLw(int displayWidth, int displayHeight) {
        this.mFakeFocusedWindow = null;
        this.mPolicy.mMultiWindowPolicy.setOverlappedFreeformWithNaviBar(false);
        this.mAppsToBeHiddenBySViewCover.clear();
        this.mForceStatusBarFromSViewCover = false;
        this.mShowingSViewCover = false;
        this.mHideSViewCoverWindowState = null;
        // mLastCoverAppCovered is cleared only when a cover state exists and reports detached. A
        // null cover state leaves it as it was.
        if (!(this.mCoverState == null || this.mCoverState.attached)) {
            this.mLastCoverAppCovered = false;
        }
        this.mWallpaperTargetMayChage = false;
    }

    /**
     * The booster is created lazily under mLock. If createInstance returns null, creation is tried
     * again on the next call. A failing acquire is logged and not rethrown.
     */
    public void boostWakeUp() {
        synchronized (this.mLock) {
            if (sWakeUpBooster == null) {
                sWakeUpBooster = SemDvfsManager.createInstance(this.mContext, "DEVICE_WAKEUP", 21, 1);
            }
            if (sWakeUpBooster != null) {
                try {
                    Log.d("SamsungPhoneWindowManager", "sWakeUpBooster.acquire()");
                    sWakeUpBooster.acquire();
                } catch (Exception e) {
                    Log.e("SamsungPhoneWindowManager", "HINT_DEVICE_WAKEUP.acquire is failed");
                    e.printStackTrace();
                }
            }
        }
    }

    public void callAccessibilityScreenCurtain() {
        Slog.d("SamsungPhoneWindowManager", "callAccessibilityScreenCurtain() is called");
        if (CoreRune.FW_SA_LOGGING) {
            // The log is gated on CoreRune.FW_SA_LOGGING, but the dark-screen toggle runs either
            // way.
            insertLog("ADPD", "PowerKey DoubleClick");
        }
        IAccessibilityManager manager = IAccessibilityManager.Stub.asInterface(ServiceManager.getService("accessibility"));
        try {
            // A RemoteException from the accessibility service is only printed, so the toggle
            // silently does nothing.
            SemAccessibilityManager.semToggleDarkScreenMode(manager);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void callAccessibilityTalkbackMode() {
        Slog.d("SamsungPhoneWindowManager", "callAccessibilityTalkbackMode() is called");
        IAccessibilityManager manager = IAccessibilityManager.Stub.asInterface(ServiceManager.getService("accessibility"));
        try {
            SemAccessibilityManager.setTalkbackMode(manager);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void callOneTouchReport() {
        // Returns before any intent is built when the feature is off, so no haptic feedback is
        // played in that case.
        if (!isOneTouchReportEnabled()) {
            Slog.d("SamsungPhoneWindowManager", "OneTouchReport was disable");
            return;
        }
        try {
            String number;
            // The dialed number depends on SAFE_DEBUG, which is set from Build.IS_DEBUGGABLE.
            if (SAFE_DEBUG) {
                number = "114";
            } else {
                number = "112";
            }
            Intent onTouchIntent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
            onTouchIntent.putExtra("startFlag", "002");
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, so the call activity starts in its own
            // task.
            onTouchIntent.setFlags(268435456);
            Slog.d("SamsungPhoneWindowManager", "OneTouchReport started");
            this.mContext.startActivity(onTouchIntent);
        } catch (Exception e) {
        }
        // Any exception from starting the call is swallowed, and the haptic feedback still plays
        // even when the call did not start.
        performHapticFeedbackLw(null, 50026, true);
    }

    /**
     * The listed window types are never force-hidden by AOD. Any other window is hidden only when
     * its layer is strictly below the layer of type 2410; an equal layer is not hidden.
     */
    boolean canBeForceHiddenByAod(SemWindowState win) {
        boolean canBeHidden = false;
        switch (win.getAttrs().type) {
            case 2000:
            case 2013:
            case 2019:
            case 2023:
            case 2270:
            case 2271:
                break;
            default:
                if (this.mPolicy.getWindowLayerLw(win) < this.mPolicy.getWindowLayerFromTypeLw(2410)) {
                    canBeHidden = true;
                }
                return canBeHidden;
        }
        return false;
    }

    void cancelFactoryResetPendingChordAction() {
        Slog.d("SamsungPhoneWindowManager", "cancelFactoryResetPendingChordAction");
        // Removing the pending long-press runnable must come first, so it cannot run after the
        // wake lock below is released.
        this.mHandler.removeCallbacks(this.mFactoryResetChordLongPressRunning);
        // The isHeld check guards release, which throws on a reference-counted wake lock that is
        // not held.
        if (this.mFactoryResetWakeLock.isHeld()) {
            Slog.d("SamsungPhoneWindowManager", "factory reset wake lock release");
            this.mFactoryResetWakeLock.release();
        }
    }

    void cancelWakeAndUnlockPendingAction() {
        this.mHandler.removeCallbacks(this.mWakeAndUnlockRunning);
    }

    /**
     * Returns true for exactly one window type, 2411.
     */
    public boolean checkShowToOwnerOnly(WindowManager.LayoutParams lp) {
        if (lp.type != 2411) {
            return false;
        }
        return true;
    }

    @Override
    public void computeConventionalModeBarSize(Rect outNavigationBarFrame, Rect barFrame) {
        if (outNavigationBarFrame != null && barFrame != null) {
            int emptyNavigationBarSize = 0;
            // With no nav bar, position 0 or any other position, the output stays empty and the
            // size stays 0.
            outNavigationBarFrame.setEmpty();
            if (!(this.mPolicy.mNavigationBar == null || this.mPolicy.mNavigationBarPosition == 0)) {
                switch (this.mPolicy.mNavigationBarPosition) {
                    case 1:
                        emptyNavigationBarSize = barFrame.left - this.mPolicy.mNavigationBar.getFrameLw().right;
                        outNavigationBarFrame.set(emptyNavigationBarSize, 0, 0, 0);
                        break;
                    case 2:
                        emptyNavigationBarSize = this.mPolicy.mNavigationBar.getFrameLw().left - barFrame.right;
                        outNavigationBarFrame.set(0, 0, emptyNavigationBarSize, 0);
                        break;
                    case 4:
                        emptyNavigationBarSize = this.mPolicy.mNavigationBar.getFrameLw().top - barFrame.bottom;
                        outNavigationBarFrame.set(0, 0, 0, emptyNavigationBarSize);
                        break;
                }
            }
            // The first nonzero gap is kept in mConventionalModeBarSizeOfTopWindow. Later calls do
            // not overwrite it while it stays nonzero.
            if (!(emptyNavigationBarSize == 0 || this.mConventionalModeBarSizeOfTopWindow != 0)) {
                this.mConventionalModeBarSizeOfTopWindow = emptyNavigationBarSize;
            }
        }
    }

    /**
     * Writes the Samsung policy state under prefix. The key-combination, system-key, gesture and
     * one-hand sections come from their own dump methods, in this order.
     */
    public void dump(String prefix, PrintWriter p) {
        p.println("");
        p.print(prefix);
        p.println("--- Samsung Window Policy ---");
        this.mKeyCombinationPolicy.dump(prefix, p);
        this.mSystemKeyPolicy.dump(prefix, p);
        this.mPolicy.mSystemGestures.dump(p, prefix);
        p.print(prefix);
        p.print("mSafeModeReason=");
        p.println(this.mSafeModeReason);
        p.print(prefix);
        p.print("isOneHandOpEnabled=");
        p.println(isOneHandOpEnabled());
        p.print(prefix);
        p.print("mOneHandOpTriggeredType=");
        p.println(this.mOneHandOpTriggeredType);
        this.mOneHandOpPolicy.dump(prefix, p);
        p.print(prefix);
        p.print("mIsSafetyAssuranceEnabled=");
        p.print(this.mIsSafetyAssuranceEnabled);
        p.print(" ");
        p.print("mIsInteractionControlTurnedOn=");
        p.print(this.mIsInteractionControlTurnedOn);
        p.print(" ");
        p.print("mIsInteractionControlEnabled=");
        p.println(this.mIsInteractionControlEnabled);
        p.print(prefix);
        p.print("mDoubleTapLaunchBehavior=");
        p.print(this.mDoubleTapLaunchBehavior);
        p.print(prefix);
        p.print("mDoubleTapEnabled=");
        p.print(this.mDoubleTapEnabled);
        p.print(" ");
        p.print("mIsAvailableDoubleTapLaunch=");
        p.println(this.mIsAvailableDoubleTapLaunch);
        p.print(prefix);
        p.print("mIsAvailableSVoice=");
        p.println(this.mIsAvailableSVoice);
        if (CoreRune.FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT) {
            p.print(" ");
            p.print("mIsAvailableOneTouchReport=");
            p.println(this.mIsAvailableOneTouchReport);
        }
        p.print(prefix);
        p.print("mIsDirectAccessEnabled=");
        p.print(this.mIsDirectAccessEnabled);
        p.println("");
        p.print(prefix);
        p.print("mIsMobileKeyboardEnabled=");
        p.println(this.mIsMobileKeyboardEnabled);
        p.print(prefix);
        p.print("mMobileKeyboardHeight=");
        p.println(this.mMobileKeyboardHeight);
        p.println("");
        p.print(prefix);
        p.print("isCarModeEnabled=");
        p.println(isCarModeEnabled());
        p.print(prefix);
        p.print("mCarModeSize=");
        p.println(this.mCarModeSize);
        if (this.mFakeFocusedWindow != null) {
            p.print(prefix);
            p.print("mFakeFocusedWindow=");
            p.println(this.mFakeFocusedWindow);
        }
        if (this.mInputMethod != null) {
            p.print(prefix);
            p.print("mInputMethod=");
            p.println(this.mInputMethod);
        }
        p.print(prefix);
        p.print("mIsSupportCover=");
        p.println(this.mIsSupportCover);
        p.print(prefix);
        p.print("mHideSViewCoverWindowState=");
        p.println(this.mHideSViewCoverWindowState);
        p.print(prefix);
        p.print("mHiddenWindowsByCover=");
        p.println(this.mHiddenWindowsByCover);
        if (CoreRune.FW_MANAGE_AOD_POLICY) {
            p.print(prefix);
            p.print("mPolicy.mAodShowing=");
            p.println(this.mPolicy.mAodShowing);
            p.print(prefix);
            p.print("mRequestedToApplyAodPolicy=");
            p.println(this.mRequestedToApplyAodPolicy);
        }
        p.print(prefix);
        p.print("mPenState=");
        p.println(this.mPenState);
        p.print(prefix);
        p.print("mIsEasyModeEnabled=");
        p.print(this.mIsEasyModeEnabled);
        p.print(prefix);
        p.print("mHasFakeMenuKeyRecent=");
        p.print(this.mHasFakeMenuKeyRecent);
        p.print(" mHasFakeMenuKeyBack=");
        p.println(this.mHasFakeMenuKeyBack);
        p.print(prefix);
        p.print("mBixbyComponent=");
        p.println(this.mBixbyComponent);
        p.print(prefix);
        p.print("mIsGearVrDocked=");
        p.print(this.mIsGearVrDocked);
        p.print(" mIsGearVrTetheredDocked=");
        p.print(this.mIsGearVrTetheredDocked);
        p.print(" mIsGearVrMounted=");
        p.println(this.mIsGearVrMounted);
    }

    public int finishPostLayoutPolicyLw(int changes) {
        int result = changes;
        // A pending AOD request is kept while the view cover force hides windows and cleared
        // otherwise.
        if (CoreRune.FW_MANAGE_AOD_POLICY && !isForceHideByViewCover()) {
            this.mRequestedToApplyAodPolicy = false;
        }
        updateGestureNavBar();
        // Bit 4 of the changes asks for the wallpaper to be redone.
        if (this.mWallpaperTargetMayChage) {
            result |= 4;
        }
        if (isSupportAndAttachedViewCover()) {
            if (SemPhoneWindowManager.DEBUG_LAYOUT) {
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
                        result |= 1;
                    }
                } else {
                    int coverAppCoverState = 0;
                    try {
                        // This mirrors the covered branch: the flag clears only when bit 32 comes
                        // back.
                        if (this.mLastCoverAppCovered) {
                            coverAppCoverState = covermanager.onCoverAppCovered(false);
                            if ((coverAppCoverState & 32) != 0) {
                                this.mLastCoverAppCovered = false;
                            }
                        }
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                    if (processSViewCoverSetHiddenResultLw(coverAppCoverState)) {
                        result |= 1;
                    }
                }
            }
        }
        if (CoreRune.FW_NAVBAR_FORCE_TOUCH && this.mPolicy.mForceStatusBarFromKeyguard) {
            // A pending keyguard dismiss is run once the status bar is forced by the keyguard.
            this.mNavBarForceTouchPolicy.dismissKeyguardByPendingRequest();
        }
        return result;
    }


    public void finishScreenTurningOn() {
        // The focused window's touch policy is reapplied once the screen is on, if the feature is
        // enabled.
        if (TspStateManagerPolicy.FEATURE_ENABLED && this.mPolicy.mFocusedWindow != null) {
            this.mTspStatePolicy.updateWindowPolicy(this.mPolicy.mFocusedWindow, null);
        }
    }

    public void focusChangedLw(SemWindowState lastFocus, SemWindowState focusedWin) {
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
        int height = fullHeight;
        // The keyboard height is removed only in rotation 0 and only when the display is shorter
        // than the full height. Example: full 2000, display 1500, keyboard 300, car mode 100 gives
        // 1700, and since 1500 < 1700 the result is 1600.
        if (isMobileKeyboardEnabled() && rotation == 0 && displayHeight < fullHeight) {
            height -= this.mMobileKeyboardHeight;
        }
        // This compares against the height already reduced by the keyboard, not the original full
        // height.
        if (isCarModeBarVisible() && isCarModeEnabled() && displayHeight < height) {
            return height - this.mCarModeSize;
        }
        return height;
    }

    public int getNonDecorDisplayWidth(int rotation, int displayWidth, int fullWidth) {
        int width = displayWidth;
        // Mirrors the height rule but subtracts from the display width. Example: display 2400,
        // full 1080, keyboard 300, car mode 100 gives 2100, then 2000.
        if (isMobileKeyboardEnabled() && rotation == 0 && displayWidth > fullWidth) {
            width -= this.mMobileKeyboardHeight;
        }
        if (isCarModeBarVisible() && isCarModeEnabled() && width > fullWidth) {
            return width - this.mCarModeSize;
        }
        return width;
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
                ActivityTaskManager.getService().stopSystemLockTaskMode();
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
        this.mNavBarHidePolicy.init(this.mContext, this);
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
        this.mSpenUspLevel = SemPackageManager.semGetSystemFeatureLevel(this.mContext.getPackageManager(), "com.sec.feature.spen_usp");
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

    /**
     * Carries a ScreenshotInfo onto mHandler, so takeScreenshot runs there and not on the key
     * dispatch path.
     */
    private class TakeScreenShotRunnable implements Runnable {
        private ScreenshotInfo mScreenshotInfo;

        public void run() {
            SamsungPhoneWindowManager.this.takeScreenshot(this.mScreenshotInfo);
        }

        TakeScreenShotRunnable(ScreenshotInfo info) {
            this.mScreenshotInfo = info;
        }
    }

    /**
     * Each call starts a new thread to send the usage broadcast. A previous thread that is still
     * alive is interrupted, and only the newest thread is kept in mContextLoggingThread.
     */
    public void insertLog(String feature, String extra) {
        if (this.mContextLoggingThread != null && this.mContextLoggingThread.isAlive()) {
            this.mContextLoggingThread.interrupt();
        }
        this.mContextLoggingThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Bundle params = new Bundle();
                    params.putString("tracking_id", "YOUR_TRACKING_ID");
                    params.putString("feature", feature);
                    params.putString("extra", extra);
                    Intent saPostIntent = new Intent();
                    saPostIntent.setAction("com.sec.android.diagmonagent.intent.USE_APP_FEATURE_SURVEY");
                    saPostIntent.putExtras(params);
                    saPostIntent.setPackage("com.sec.android.diagmonagent");
                    SamsungPhoneWindowManager.this.mContext.sendBroadcast(saPostIntent);
                } catch (Exception e) {
                    Log.d("SamsungPhoneWindowManager", "insertLog Exception");
                    e.printStackTrace();
                }
            }
        });
        this.mContextLoggingThread.start();
    }

    /**
     * Order matters: the ProKiosk volume-repeat block, then the MDM hardware key block, then the
     * key-combination delay, then per-key handling, then the multi-tap, requested-system-key and
     * home-restriction checks. Any earlier step that returns stops the later ones.
     */
    public long interceptKeyBeforeDispatching(SemWindowState win, KeyEvent event, int policyFlags) {
        int keyCode = event.getKeyCode();
        int repeatCount = event.getRepeatCount();
        int flags = event.getFlags();
        // 0x20000000: the device was interactive when the key arrived
        boolean interactive = (policyFlags & 536870912) != 0;
        // Action 0 is ACTION_DOWN. Action 1, tested further down, is ACTION_UP.
        boolean down = event.getAction() == 0;
        boolean keyguardActive = this.mPolicy.isKeyguardLocked();
        int displayId = event.getDisplayId();
        boolean isDexEvent = isInputEventForDexModeTi(displayId);
        int dexType = isDexEvent ? 1 : 0;
        // Repeated volume keys are blocked while a ProKiosk volume key app is active
        if ((keyCode != 25 && keyCode != 24) || repeatCount == 0 || this.mProKioskManager == null || !this.mProKioskManager.getProKioskState() || !this.mProKioskManager.getVolumeKeyAppState()) {
            // Events with device id -1 (virtual or injected keys) skip the MDM block, as does any
            // key when the block map is null or empty.
            if (event.getDeviceId() != -1 && this.mBlockedHwKeys != null && !this.mBlockedHwKeys.isEmpty()) {
                boolean allowKey;
                // Only the first down of a press (repeat 0) is checked with true. Repeats and
                // key-ups use false. In ProKiosk mode even the first down uses false.
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState()) {
                        allowKey = isHardwareKeyAllowed(keyCode, false);
                        if (keyCode == 24 && this.mProKioskReEnableVolumeUpKey) {
                            allowKey = true;
                            this.mProKioskReEnableVolumeUpKey = false;
                        }
                    } else {
                        allowKey = isHardwareKeyAllowed(keyCode, true);
                    }
                } else {
                    allowKey = isHardwareKeyAllowed(keyCode, false);
                }
                if (!allowKey) {
                    if (SAFE_DEBUG) {
                        Log.d("SamsungPhoneWindowManager", "MDM: key is blocked");
                    }
                    return -1;
                }
            }
            long now = SystemClock.uptimeMillis();
            // If a key combination is still pending, the key is retried later rather than handled
            // now. Example: now = 5000 and awakenTime = 5150 gives a return of 150, so the event
            // is retried in 150 ms.
            long awakenTime = getKeyCombinationTime(flags);
            if (now < awakenTime) {
                return awakenTime - now;
            } else if (this.mKeyCombinationPolicy.isConsumedKeyCombination(event)) {
                return -1;
            } else {
                TelecomManager telecomManager;
                switch (keyCode) {
                    // HOME. The early-return checks below are tried in order, and only the first
                    // one that applies acts.
                    case 3:
                        telecomManager = getTelecommService();
                        // With an incoming call ringing and any-key answer on, the down accepts
                        // the call. Both down and up are dropped, so HOME does nothing else.
                        if (telecomManager != null && telecomManager.isRinging() && !isTphoneRelaxMode() && isAnyKeyMode()) {
                            if (down) {
                                Log.i("SamsungPhoneWindowManager", "ringing: Accept the call!");
                                telecomManager.acceptRingingCall();
                                if (CoreRune.FW_SA_LOGGING) {
                                    insertLog("VCHA", null);
                                }
                            }
                            Log.i("SamsungPhoneWindowManager", "Ignoring HOME; there's a ringing incoming call and set anykey mode");
                            return -1;
                        }
                        // In DeX, Meta+Home minimizes the freeform tasks on key-up. Both down and
                        // up are dropped, even when no freeform stack is visible.
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && SemWindowManagerInternal.isStackVisible(this.mPolicy.mWindowManagerInternal, 5)) {
                                this.mPolicy.mMultiWindowPolicy.minimizeAllFreeformTasks(displayId);
                            }
                            return -1;
                        }
                        if (getEDM() != null) {
                            RestrictionPolicy restrictpolicy = getEDM().getRestrictionPolicy();
                            if (restrictpolicy != null) {
                                // The argument is true only for the first down of a press, and
                                // false for repeats and the key-up.
                                if (!restrictpolicy.isHomeKeyEnabled(event.getAction() == 0 && event.getRepeatCount() == 0)) {
                                    Log.d("SamsungPhoneWindowManager", "home key disabled by edm");
                                    return -1;
                                }
                            }
                            if (getEDM().getPasswordPolicy().isChangeRequested() > 0 || getEDM().getBootBanner().isDodBannerVisible()) {
                                Log.d("SamsungPhoneWindowManager", "home key disabled by either pwd policy OR DoD Banner");
                                return -1;
                            }
                        }
                        if (getPersonaService() != null) {
                            int currentUserId = getPersonaService().getShownKeyguardOwner();
                            // While a Knox keyguard owner other than -1301 is shown on an
                            // unlocked, lit screen, every HOME event is dropped. The keyguard
                            // service is started only on key-up.
                            if (currentUserId != -1301 && this.mPolicy.isScreenOn() && !this.mPolicy.isKeyguardLocked()) {
                                if (event.getAction() == 1) {
                                    try {
                                        Log.e("SamsungPhoneWindowManager", "input home key, current send personaId : " + currentUserId);
                                        // One intent is reused: the extra stays the same and only
                                        // the component changes between the two starts.
                                        Intent semStartServiceForPersonaIntent = new Intent();
                                        semStartServiceForPersonaIntent.putExtra("KnoxKeyguardEventFlag", 8);
                                        if (SemPersonaManager.isSecureFolderId(currentUserId)) {
                                            semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.knox.securefolder", "com.samsung.knox.securefolder.keyguard.KnoxKeyguardService"));
                                            // The Secure Folder keyguard service is started as the
                                            // persona user. The desktop variant below is started
                                            // as the calling user.
                                            this.mContext.startServiceAsUser(semStartServiceForPersonaIntent, new UserHandle(currentUserId));
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.sfkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent);
                                            }
                                        } else {
                                            semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containeragent", "com.samsung.android.knox.containeragent.knoxkeyguard.KeyguardService"));
                                            this.mContext.startService(semStartServiceForPersonaIntent);
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.knoxkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("SamsungPhoneWindowManager", "start: threw an exception: " + e);
                                        e.printStackTrace();
                                    }
                                }
                                return -1;
                            }
                        }
                        try {
                            if (SemPersonaManager.isKioskModeEnabled(this.mContext) && getPasswordPolicy().isChangeRequestedAsUser(getPersonaManager().getKioskId()) > 0) {
                                Log.d("SamsungPhoneWindowManager", "home key disabled by pwd policy in COM case");
                                return -1;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (isMirrorLinkEnabled()) {
                            Slog.d("SamsungPhoneWindowManager", "Home key is blocked by MirrorLink");
                            return -1;
                        }
                        if (isCarModeBlockingSystemKey()) {
                            Slog.d("SamsungPhoneWindowManager", "Home key is blocked by car mode");
                            return -1;
                        }
                        if (isEnabledLGTPolicy()) {
                            Log.d("SamsungPhoneWindowManager", "Home key is blocked by policy");
                            return -1;
                        }
                        // A VoIP call is answered only on key-up. If the VoIP interface is missing
                        // or throws, HOME falls out of the switch unconsumed.
                        if (!down && isVoIPRinging() && isAnyKeyMode()) {
                            try {
                                IVoIPInterface mVoIPInterface = getVoIPInterfaceService();
                                if (mVoIPInterface == null) {
                                    Log.w("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface");
                                    break;
                                }
                                mVoIPInterface.answerVoIPCall();
                                Log.i("SamsungPhoneWindowManager", "HOME; while ringing: Answer the VoIPcall!");
                                return -1;
                            } catch (RemoteException e) {
                                Log.w("SamsungPhoneWindowManager", "RemoteException from getVoIPInterfaceService()", e);
                            }
                        }
                        break;
                    // BACK (4) and ESCAPE (111) share handling.
                    case 4:
                    case 111:
                        // Ctrl+Esc key-up injects MENU (82). Ctrl+Shift+Esc opens the home chooser
                        // as a new task (268435456 is FLAG_ACTIVITY_NEW_TASK), but not on a DeX
                        // display. Either way the key is dropped.
                        if (keyCode == 111 && !down && !isMetaKeyEventRequested() && event.isCtrlPressed()) {
                            if (event.isShiftPressed()) {
                                if (!isInputEventForDexModeTi(displayId)) {
                                    Log.d("SamsungPhoneWindowManager", "Open Task Manager");
                                    Intent taskManagerIntent = new Intent("android.intent.action.MAIN");
                                    taskManagerIntent.addCategory("android.intent.category.HOME");
                                    taskManagerIntent.addFlags(268435456);
                                    this.mPolicy.startActivityAsUser(taskManagerIntent, UserHandle.CURRENT);
                                }
                            } else {
                                injectionKeyEvent(82);
                            }
                            return -1;
                        }
                        // A long-pressed back key acts as a menu key
                        if (this.mHasFakeMenuKeyBack) {
                            if (!down) {
                                // Key-up: dropped only if this press already injected MENU,
                                // otherwise passed on.
                                if (isBackKeyConsumed()) {
                                    return -1;
                                }
                                break;
                            }
                            if (repeatCount == 0) {
                                this.mBackKeyConsumed = false;
                            }
                            // The eleventh down of one press (repeat 10) injects MENU once.
                            // mBackKeyConsumed stops later repeats from injecting again.
                            if (!this.mBackKeyConsumed && repeatCount == 10) {
                                this.mBackKeyConsumed = true;
                                injectionKeyEvent(82);
                            }
                        }
                        break;
                    // DPAD_UP. In DeX, Meta+Up acts only on the key-up of a freeform window
                    // (windowing mode 5), and both down and up are dropped.
                    case 19:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && win.getWindowingMode() == 5) {
                                if (event.isShiftPressed()) {
                                    Rect bounds;
                                    // The frame is copied under the window manager lock so the
                                    // bounds are read consistently.
                                    synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                        bounds = new Rect(win.getFrameLw());
                                    }
                                    Rect displayRect = new Rect();
                                    this.mPolicy.mDisplay.getRectSize(displayRect);
                                    // Meta+Shift+Up stretches the window down to the display
                                    // bottom and keeps its left, top and right. Example: frame
                                    // (100,50,600,400) on a 1080x1920 display becomes
                                    // (100,50,600,1920).
                                    Rect stretchedBounds = new Rect(bounds);
                                    stretchedBounds.bottom = displayRect.bottom;
                                    this.mPolicy.mMultiWindowPolicy.resizeFreeformTask(win.getAppToken(), stretchedBounds);
                                } else {
                                    // With no launch bounds for this key, the window leaves
                                    // freeform mode.
                                    if (this.mPolicy.mMultiWindowPolicy.getLaunchBoundsForMetaKeyEvent(win, keyCode) == null) {
                                        try {
                                            SemActivityManager.exitFreeformMode((IBinder) win.getAppToken());
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (CoreRune.MW_FREEFORM_USAGE_LOGGING) {
                                        String owningPackage = win.getOwningPackage();
                                        // The logger gets "" instead of null for the package name.
                                        if (owningPackage == null) {
                                            owningPackage = "";
                                        }
                                        MultiWindowLogger.insertLogForDeX(this.mContext, new String[]{"DMBY", "DMPA"}, new String[]{"MaximizedByArrowKey", owningPackage});
                                    }
                                }
                            }
                            return -1;
                        }
                        break;
                    // DPAD_DOWN. Minimize bounds minimize the window, invalid bounds do nothing,
                    // and any other bounds resize it.
                    case 20:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && win.getWindowingMode() == 5) {
                                Rect px = this.mPolicy.mMultiWindowPolicy.getLaunchBoundsForMetaKeyEvent(win, keyCode);
                                if (MetaKeyBoundsChecker.isMinimizeBounds(px)) {
                                    this.mPolicy.mMultiWindowPolicy.minimizeFreeform((IBinder) win.getAppToken());
                                } else if (!MetaKeyBoundsChecker.isInvalidBounds(px)) {
                                    this.mPolicy.mMultiWindowPolicy.resizeFreeformTask(win.getAppToken(), px);
                                }
                            }
                            return -1;
                        }
                        break;
                    // DPAD_LEFT and DPAD_RIGHT resize the freeform window to the bounds computed
                    // for that direction, unless those bounds are invalid.
                    case 21:
                    case 22:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && win.getWindowingMode() == 5) {
                                Rect bounds = this.mPolicy.mMultiWindowPolicy.getLaunchBoundsForMetaKeyEvent(win, keyCode);
                                if (!MetaKeyBoundsChecker.isInvalidBounds(bounds)) {
                                    this.mPolicy.mMultiWindowPolicy.resizeFreeformTask(win.getAppToken(), bounds);
                                }
                            }
                            return -1;
                        }
                        break;
                    // CAMERA is passed on unless the carrier lock, the LGT policy or the SIM lock
                    // applies.
                    case 27:
                        if (!isCarrierLocked() && !isEnabledLGTPolicy() && !SemKeyguardServiceDelegate.isSimLocked(this.mPolicy.mKeyguardDelegate)) {
                            break;
                        }
                        if (SAFE_DEBUG) {
                            Log.d("SamsungPhoneWindowManager", "Key was blocked by sim or carrier status");
                        }
                        return -1;
                    // Meta+D key-up goes home on this display.
                    case 32:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "goto home by meta key");
                            this.mPolicy.handleShortPressOnHome(displayId);
                            return -1;
                        }
                        break;
                    case 34:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch SFinder");
                            launchSFinderIfPossible();
                            return -1;
                        }
                        break;
                    case 37:
                        if (!isMetaKeyEventRequested() && event.isMetaPressed()) {
                            if (!this.mPolicy.isUserSetupComplete() || SemKeyguardServiceDelegate.isSimLocked(this.mPolicy.mKeyguardDelegate) || isEnabledLGTPolicy() || isCarrierLocked()) {
                                Slog.d("SamsungPhoneWindowManager", "no action about wink");
                                return -1;
                            }
                            Slog.d("SamsungPhoneWindowManager", "bixby is triggered(combination)");
                            if (this.mBixbyComponent == null) {
                                Slog.d("SamsungPhoneWindowManager", "BixbyComponent is not set");
                                return -1;
                            }
                            // checkBixbyToast runs first on the first down, so the mBixbyMsg tests
                            // below see the value it leaves. When a message is set, only the toast
                            // is shown and the service is not started.
                            if (event.getRepeatCount() == 0 && down) {
                                this.mPolicy.mBroadcastWakeLock.acquire();
                                checkBixbyToast(displayId);
                                if (this.mBixbyMsg != null && interactive) {
                                    // The toast is posted to the main looper because Toast needs a
                                    // Looper thread, which this dispatch thread may not have.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            Toast.makeText(SamsungPhoneWindowManager.this.mContext, SamsungPhoneWindowManager.this.mBixbyMsg, 0).show();
                                        }
                                    }, 0);
                                }
                            }
                            if (this.mBixbyMsg == null && (event.getRepeatCount() == 0 || event.isLongPress())) {
                                if (!this.mPolicy.mBroadcastWakeLock.isHeld()) {
                                    this.mPolicy.mBroadcastWakeLock.acquire();
                                }
                                Intent bixbyIntent = new Intent();
                                bixbyIntent.setComponent(this.mBixbyComponent);
                                // The event is copied with KeyEvent.obtain, so the intent does not
                                // hold the live event.
                                bixbyIntent.putExtra("KEYEVENT", KeyEvent.obtain(event));
                                bixbyIntent.putExtra("BIXBY_KEY_FW_VERSION", 2);
                                this.mContext.startServiceAsUser(bixbyIntent, UserHandle.OWNER);
                            }
                        }
                        // The broadcast wake lock is released on any key-up of this key that finds
                        // it held, whether or not Meta was pressed.
                        if (!down && this.mPolicy.mBroadcastWakeLock.isHeld()) {
                            this.mPolicy.mBroadcastWakeLock.release();
                        }
                        break;
                    case 39:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch Calendar");
                            launchCalendarIfPossible(displayId);
                            return -1;
                        }
                        break;
                    // Meta+L drops both down and up. The key-up locks the device, and in DexModeTi
                    // 2 it first puts it to sleep.
                    case 40:
                        if (event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down) {
                                Log.d("SamsungPhoneWindowManager", "window locked");
                                if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                    this.mPowerManager.goToSleep(event.getEventTime(), 11, 0);
                                }
                                this.mPolicy.lockNow(null);
                            }
                            return -1;
                        }
                        break;
                    case 45:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch Quick Setting");
                            IStatusBarService sbar = this.mPolicy.getStatusBarService();
                            if (sbar != null) {
                                try {
                                    if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                        SemStatusBarService.expandSettingsPanelToType(sbar, null, dexType);
                                    } else {
                                        sbar.expandSettingsPanel(null);
                                    }
                                } catch (RemoteException e) {
                                }
                            }
                            return -1;
                        }
                        break;
                    // Meta+V key-up shows the volume panel: direction 0 (ADJUST_SAME) with flag 1
                    // (FLAG_SHOW_UI) shows the UI without changing the volume.
                    case 50:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch volume panel");
                            getAudioManager().adjustStreamVolume(SemAudioManager.semGetActiveStreamType(), 0, 1);
                            return -1;
                        }
                        break;
                    // Meta+X key-up removes the focused task. The task id is read under the window
                    // manager lock, and -1 means no focused task, in which case nothing is
                    // removed.
                    case 52:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            int focusedAppTaskId;
                            synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                focusedAppTaskId = this.mSamsungWindowManagerFuncs.getFocusedTaskIdLw();
                            }
                            if (focusedAppTaskId != -1) {
                                try {
                                    Log.d("SamsungPhoneWindowManager", "finish focused window");
                                    ActivityManagerNative.getDefault().removeTask(focusedAppTaskId);
                                } catch (RemoteException e) {
                                }
                            }
                            return -1;
                        }
                        break;
                    // Meta+Tab toggles recents on key-up, and both down and up are dropped.
                    case 61:
                        if (!isMetaKeyEventRequested() && event.isMetaPressed()) {
                            if (!down) {
                                Log.d("SamsungPhoneWindowManager", "toggle recentapp");
                                this.mPolicy.toggleRecentApps(dexType);
                            }
                            return -1;
                        }
                        break;
                    // Left and right META keys. In DeX, the key-up is sent to the desktop taskbar
                    // only while mPolicy has a pending meta action.
                    case 117:
                    case 118:
                        if (isDexEvent && !isMetaKeyEventRequested() && this.mPolicy.mPendingMetaAction && !down) {
                            try {
                                IStatusBarService barService = this.mPolicy.getStatusBarService();
                                if (barService != null) {
                                    SemStatusBarService.sendKeyEventToDesktopTaskbarToType(barService, event, dexType);
                                }
                            } catch (RemoteException e) {
                                Slog.e("SamsungPhoneWindowManager", "RemoteException when sendKeyEventToDesktopTaskbar", e);
                            }
                            return -1;
                        }
                        break;
                    // Alt+SysRq key-up takes a screenshot of the focused task, or of the full
                    // screen when there is none. Display type 2 is used for DeX and 0 otherwise.
                    case 120:
                        if (!isMetaKeyEventRequested() && event.isAltPressed()) {
                            if (!down) {
                                int focusedTaskId;
                                int screenshotDisplayType;
                                if (isInputEventForDexModeTi(displayId)) {
                                    screenshotDisplayType = 2;
                                } else {
                                    screenshotDisplayType = 0;
                                }
                                synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                    focusedTaskId = this.mSamsungWindowManagerFuncs.getFocusedTaskIdLw();
                                }
                                if (focusedTaskId != -1) {
                                    Log.d("SamsungPhoneWindowManager", "window screenshot");
                                    this.mHandler.post(new TakeScreenShotRunnable(new ScreenshotInfo(100, 1, screenshotDisplayType, 1)));
                                } else {
                                    Log.d("SamsungPhoneWindowManager", "full screenshot");
                                    this.mHandler.post(new TakeScreenShotRunnable(new ScreenshotInfo(1, 1, screenshotDisplayType, 1)));
                                }
                            }
                            return -1;
                        }
                        break;
                    case 122:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && SemWindowManagerInternal.isStackVisible(this.mPolicy.mWindowManagerInternal, 5)) {
                                this.mPolicy.mMultiWindowPolicy.minimizeAllFreeformTasks(displayId);
                            }
                            return -1;
                        }
                        break;
                    // Gear VR recents open only on a repeated down that carries FLAG_LONG_PRESS
                    // (128) and comes from a Gear VR input device.
                    case 125:
                        if (isGearVrSupport() && isGearVrDocked() && isGearVrSupportRecents() && event.getRepeatCount() != 0 && (event.getFlags() & 128) != 0) {
                            if (isGearVrInputDevice(event.getDevice())) {
                                Log.d("SamsungPhoneWindowManager", "startGearVrRecents");
                                startGearVrRecents();
                                return -1;
                            }
                        }
                        break;
                    // Alt+F4 key-up removes the focused task, just as Meta+X does.
                    case 134:
                        if (!isMetaKeyEventRequested() && !down && event.isAltPressed()) {
                            int focusedAppTaskId;
                            synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                focusedAppTaskId = this.mSamsungWindowManagerFuncs.getFocusedTaskIdLw();
                            }
                            if (focusedAppTaskId != -1) {
                                try {
                                    Log.d("SamsungPhoneWindowManager", "finish focused window");
                                    ActivityManagerNative.getDefault().removeTask(focusedAppTaskId);
                                } catch (RemoteException e) {
                                }
                            }
                            return -1;
                        }
                        break;
                    // APP_SWITCH (187) and 1001 share the recents handling. The checks below run
                    // in order.
                    case 187:
                    case 1001:
                        if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState()) {
                            if (SAFE_DEBUG) {
                                Log.d("SamsungPhoneWindowManager", "Recent key is blocked in ProKiosk mode");
                            }
                            return -1;
                        }
                        if (getEDM() != null && (getEDM().getPasswordPolicy().isChangeRequested() > 0 || getEDM().getBootBanner().isDodBannerVisible())) {
                            Log.d("SamsungPhoneWindowManager", "recent apps key disabled by either pwd policy OR DoD Banner");
                            return -1;
                        }
                        if (getPersonaService() != null) {
                            int currentUserId = getPersonaService().getShownKeyguardOwner();
                            // In DeX, with a Knox keyguard owner shown, the key-up starts the
                            // keyguard service and returns -2. Every other event of that press
                            // returns -1.
                            if (isDexEvent && currentUserId != -1301) {
                                if (event.getAction() == 1) {
                                    try {
                                        Log.e("SamsungPhoneWindowManager", "input recent key, current send personaId : " + currentUserId);
                                        Intent semStartServiceForPersonaIntent = new Intent();
                                        semStartServiceForPersonaIntent.putExtra("KnoxKeyguardEventFlag", 8);
                                        if (SemPersonaManager.isSecureFolderId(currentUserId)) {
                                            semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.knox.securefolder", "com.samsung.knox.securefolder.keyguard.KnoxKeyguardService"));
                                            this.mContext.startServiceAsUser(semStartServiceForPersonaIntent, new UserHandle(currentUserId));
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.sfkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent);
                                            }
                                        } else {
                                            semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containeragent", "com.samsung.android.knox.containeragent.knoxkeyguard.KeyguardService"));
                                            this.mContext.startService(semStartServiceForPersonaIntent);
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.knoxkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("SamsungPhoneWindowManager", "start: threw an exception: " + e);
                                        e.printStackTrace();
                                    }
                                    return -2;
                                }
                                return -1;
                            }
                            // Outside DeX, any shown Knox keyguard owner drops the recents key.
                            if (currentUserId != -1301) {
                                Log.d("SamsungPhoneWindowManager", "recent apps key disabled because of knox keyguard");
                                return -1;
                            }
                        }
                        try {
                            if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                                UserInfo userInfo = getUserManager().getUserInfo(getPersonaManager().getKioskId());
                                // In kiosk mode, a pending password change or an admin-locked
                                // kiosk user drops the key. A RemoteException skips this check.
                                if (getPasswordPolicy().isChangeRequestedAsUser(getPersonaManager().getKioskId()) > 0 || (userInfo != null && SemUserInfo.isAdminLocked(userInfo))) {
                                    Log.d("SamsungPhoneWindowManager", "recent apps key disabled in COM specific case");
                                    return -1;
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (isMirrorLinkEnabled()) {
                            Slog.d("SamsungPhoneWindowManager", "Recent key is blocked by MirrorLink");
                            return -1;
                        } else if (isCarModeBlockingSystemKey()) {
                            Slog.d("SamsungPhoneWindowManager", "Recent key is blocked by car mode");
                            return -1;
                        } else if (isEnabledLGTPolicy()) {
                            if (SAFE_DEBUG) {
                                Log.d("SamsungPhoneWindowManager", "Recent key is blocked by policy");
                            }
                            return -1;
                        }
                        break;
                    // In DeX, both down and up are forwarded to the desktop taskbar with type 1
                    // for DexModeTi 2 and 0 otherwise, and are then dropped.
                    case 1002:
                        if (isDexEvent) {
                            try {
                                IStatusBarService barService = this.mPolicy.getStatusBarService();
                                if (barService != null) {
                                    if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                        SemStatusBarService.sendKeyEventToDesktopTaskbarToType(barService, event, 1);
                                    } else {
                                        SemStatusBarService.sendKeyEventToDesktopTaskbarToType(barService, event, 0);
                                    }
                                }
                            } catch (RemoteException e) {
                                Slog.e("SamsungPhoneWindowManager", "RemoteException when sendKeyEventToDesktopTaskbar", e);
                            }
                            return -1;
                        }
                        break;
                    case 1003:
                        // Only the first down with the keyguard unlocked toggles the panel and is
                        // dropped. Repeats and key-ups fall through.
                        if (down && !keyguardActive && repeatCount == 0) {
                            try {
                                IStatusBarService statusbar = this.mPolicy.getStatusBarService();
                                if (statusbar != null) {
                                    statusbar.togglePanel();
                                }
                            } catch (RemoteException e) {
                            }
                            return -1;
                        }
                        break;
                    case 1004:
                        // Key-up takes a full screenshot when the device is provisioned, the
                        // screen is on and capture is allowed. The key is still passed on.
                        if (!down && isDeviceProvisioned() && this.mPolicy.isScreenOn() && isScreenCaptureEnabled(true)) {
                            this.mHandler.post(new TakeScreenShotRunnable(new ScreenshotInfo(1, 1, isInputEventForDexModeTi(displayId) ? 2 : 0, 1)));
                        }
                        break;
                    case 1015:
                        // In kiosk mode the key only shows a toast and is dropped.
                        if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                            Toast.makeText(this.mContext, this.mContext.getText(17040533).toString(), 0).show();
                            return -1;
                        }
                        if (down) {
                            // The first down of each press resets the long-press mark from the
                            // previous press.
                            if (event.getRepeatCount() == 0 && this.mUserKeyLongPressed) {
                                this.mUserKeyLongPressed = false;
                            }
                            if (event.isLongPress()) {
                                if (SemPhoneWindowManager.DEBUG_INPUT) {
                                    Slog.d("SamsungPhoneWindowManager", "User key longpress");
                                }
                                this.mUserKeyLongPressed = true;
                                if (handleUserKey(true)) {
                                    return -1;
                                }
                            }
                        } else if (!isUserKeyLongPressed() && handleUserKey(false)) {
                            return -1;
                        }
                        break;
                    case 1036:
                    case 1047:
                        // Outside factory and automatic test mode, the data key broadcasts on
                        // key-up. It is never dropped here.
                        if (!SemFactoryTest.isFactoryMode() && !SemFactoryTest.isAutomaticTestMode(this.mContext)) {
                            if (!down && repeatCount == 0) {
                                Slog.v("SamsungPhoneWindowManager", "3G key action");
                                this.mContext.sendBroadcastAsUser(new Intent("android.settings.DATA_NETWORK_KEY_PRESSED"), UserHandle.CURRENT);
                            }
                            break;
                        }
                        Slog.v("SamsungPhoneWindowManager", "Data key - no action in factory mode");
                        break;
                    case 1045:
                        // Each down restarts a 1000 ms window. Both 1045 and 1046 are always
                        // dropped.
                        if (down) {
                            this.mHandler.removeCallbacks(this.mFingerPrintTimeoutRunnable);
                            this.mFingerPrintPending = true;
                            this.mHandler.postDelayed(this.mFingerPrintTimeoutRunnable, 1000);
                        }
                        return -1;
                    case 1046:
                        // A 1046 key-up launches the fingerprint action only while the 1045 window
                        // is open, and it cancels the timeout.
                        if (!down && this.mFingerPrintPending) {
                            this.mFingerPrintPending = false;
                            this.mHandler.removeCallbacks(this.mFingerPrintTimeoutRunnable);
                            launchFingerPrint();
                        }
                        return -1;
                    case 1061:
                        // Toggles split screen on key-up when provisioned and unlocked. The key is
                        // always dropped.
                        if (!down && isDeviceProvisioned() && !keyguardActive) {
                            Log.d("SamsungPhoneWindowManager", "KEYCODE_MULTI_WINDOW key input");
                            StatusBarManagerInternal statusbarInternal = this.mPolicy.getStatusBarManagerInternal();
                            if (statusbarInternal != null) {
                                statusbarInternal.toggleSplitScreen();
                            }
                        }
                        return -1;
                    case 1064:
                        if (!down) {
                            launchSFinderIfPossible();
                        }
                        return -1;
                    case 1073:
                        if (isEnabledLGTPolicy()) {
                            if (SAFE_DEBUG) {
                                Log.d("SamsungPhoneWindowManager", "Key was blocked by carrier status");
                            }
                            return -1;
                        }
                        break;
                    case 1082:
                        // When setup, carrier, SIM or LGT blocks the wink key, it is dropped,
                        // except in factory mode, where handling continues.
                        if (!this.mPolicy.isUserSetupComplete() || isCarrierLocked() || SemKeyguardServiceDelegate.isSimLocked(this.mPolicy.mKeyguardDelegate) || isEnabledLGTPolicy()) {
                            StringBuilder append = new StringBuilder().append("Do nothing regarding wink key event, mPolicy.isUserSetupComplete()").append(this.mPolicy.isUserSetupComplete()).append(", isCarrierLocked()=").append(isCarrierLocked()).append(", SemKeyguardServiceDelegate.isSimLocked(mPolicy.mKeyguardDelegate)=").append(SemKeyguardServiceDelegate.isSimLocked(this.mPolicy.mKeyguardDelegate)).append(", isEnabledLGTPolicy()=").append(isEnabledLGTPolicy());
                            Slog.d("SamsungPhoneWindowManager", append.toString());
                            if (!SemFactoryTest.isFactoryMode()) {
                                return -1;
                            }
                        }
                        // If an app requested this key, it skips the Bixby handling and reaches
                        // the requested-system-key return of 0 below.
                        if (this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode)) {
                            break;
                        }
                        if (this.mBixbyComponent == null) {
                            Slog.d("SamsungPhoneWindowManager", "BixbyComponent is not set");
                            return -1;
                        }
                        if (event.getRepeatCount() == 0 && down) {
                            checkBixbyToast(displayId);
                            if (this.mBixbyMsg != null && interactive) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        // Any earlier Bixby toast is cancelled first so that only
                                        // one is shown.
                                        if (SamsungPhoneWindowManager.this.mBixbyToast != null) {
                                            SamsungPhoneWindowManager.this.mBixbyToast.cancel();
                                        }
                                        SamsungPhoneWindowManager.this.mBixbyToast = Toast.makeText(SamsungPhoneWindowManager.this.mContext, SamsungPhoneWindowManager.this.mBixbyMsg, 0);
                                        SemToast.setShowForAllUsers(SamsungPhoneWindowManager.this.mBixbyToast);
                                        SamsungPhoneWindowManager.this.mBixbyToast.show();
                                    }
                                }, 0);
                            }
                        }
                        // The wake lock covers only the service start and is released right after
                        // it. The wink key is always dropped.
                        if (this.mBixbyMsg == null && (event.getRepeatCount() == 0 || event.isLongPress())) {
                            this.mPolicy.mBroadcastWakeLock.acquire();
                            Intent bixbyWinkIntent = new Intent();
                            bixbyWinkIntent.setComponent(this.mBixbyComponent);
                            bixbyWinkIntent.putExtra("KEYEVENT", KeyEvent.obtain(event));
                            bixbyWinkIntent.putExtra("BIXBY_KEY_FW_VERSION", 2);
                            this.mContext.startServiceAsUser(bixbyWinkIntent, UserHandle.OWNER);
                            this.mPolicy.mBroadcastWakeLock.release();
                        }
                        return -1;
                    default:
                        break;
                }
                boolean multiTapConsumed;
                // Only first events (repeat 0) from an interactive device on display 0 reach the
                // multi-tap manager. Because of the short-circuit order, the keyCode and !down
                // tests apply only after it has taken the event.
                if (repeatCount == 0 && interactive && displayId == 0 && this.mMultiTapKeyPolicy.dispatchMultiTapKeyEvent(event) && keyCode == 3 && !down) {
                    this.mPolicy.cancelPreloadRecentApps();
                    Log.d("SamsungPhoneWindowManager", "home pressed=" + this.mPolicy.mHomePressed + " home consumed=" + this.mPolicy.mHomeConsumed);
                    this.mPolicy.mHomePressed = false;
                    // A HOME key-up taken by the multi-tap manager clears mPolicy's home-pressed
                    // and home-consumed marks.
                    if (this.mPolicy.mHomeConsumed) {
                        this.mPolicy.mHomeConsumed = false;
                    }
                    multiTapConsumed = true;
                } else {
                    multiTapConsumed = false;
                }
                // A key an app requested as a system key is dispatched (0). The exception is a
                // status bar window without private flag 1024, where system windows are closed and
                // the key is dropped.
                if (this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode)) {
                    WindowManager.LayoutParams attrs = win != null ? win.getAttrs() : null;
                    // Type 2000 is the status bar window
                    if (attrs != null && attrs.type == 2000 && (attrs.privateFlags & 1024) == 0) {
                        this.mPolicy.sendCloseSystemWindows("reason");
                        return -1;
                    }
                    Log.d("SamsungPhoneWindowManager", "sec check systemkey before dispatching ");
                    return 0;
                }
                // HOME events that fell out of the switch get the EDM checks again here.
                if (keyCode == 3 && getEDM() != null) {
                    RestrictionPolicy pol = getEDM().getRestrictionPolicy();
                    if (pol != null) {
                        if (!pol.isHomeKeyEnabled(event.getAction() == 0 && event.getRepeatCount() == 0)) {
                            Log.d("SamsungPhoneWindowManager", "home key disabled by edm");
                            return -1;
                        }
                    }
                    if (getEDM().getPasswordPolicy().isChangeRequested() > 0 || getEDM().getBootBanner().isDodBannerVisible()) {
                        Log.d("SamsungPhoneWindowManager", "home key disabled by either pwd policy OR DoD Banner");
                        return -1;
                    }
                }
                // Only a HOME key-up taken by the multi-tap manager ends with -1. Every other key
                // that falls through ends with -2.
                if (multiTapConsumed) {
                    awakenTime = -1;
                } else {
                    awakenTime = -2;
                }
                return awakenTime;
            }
        } else if (SAFE_DEBUG) {
            Log.d("SamsungPhoneWindowManager", "knox: volume key is blocked");
            return -1;
        } else {
            return -1;
        }
    }

    public int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags) {
        // 0x20000000 marks the device as interactive
        boolean interactive = (536870912 & policyFlags) != 0;
        boolean down = event.getAction() == 0;
        int keyCode = event.getKeyCode();
        if (this.mPolicy.mSystemKeyRequested) {
            this.mPolicy.mSystemKeyRequested = false;
        }
        if (this.mLockTaskModeState == 1 && keyCode == 187 && !isRecentsAllowed(ActivityManager.getCurrentUser())) {
            Log.d("SamsungPhoneWindowManager", "Key was blocked by LOCK_TASK_MODE_LOCKED");
            return 2;
        } else if (isMirrorLinkEnabled() && (keyCode == 24 || keyCode == 25 || keyCode == 1015)) {
            Log.d("SamsungPhoneWindowManager", "Key was blocked by MirrorLink:" + event);
            return 2;
        } else {
            // The broadcast comes after the lock-task and MirrorLink checks, so keys blocked there
            // are never broadcast. It comes before the MDM check, so MDM-blocked keys are still
            // broadcast.
            broadcastHardKeyIntent(event);
            if (!(this.mBlockedHwKeys == null || this.mBlockedHwKeys.isEmpty())) {
                boolean allowed;
                // The full hardware-key check (argument true) runs only for the first down outside
                // ProKiosk. Key-ups, repeats and ProKiosk downs use the reduced check, so a key
                // release is judged the same way wherever it comes from.
                if (event.getAction() != 0 || event.getRepeatCount() != 0) {
                    allowed = isHardwareKeyAllowed(keyCode, false);
                } else if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState()) {
                    allowed = isHardwareKeyAllowed(keyCode, false);
                    // In ProKiosk, volume up can be re-enabled even when the MDM list blocks it.
                    if (keyCode == 24 && this.mProKioskReEnableVolumeUpKey) {
                        allowed = true;
                    }
                } else {
                    allowed = isHardwareKeyAllowed(keyCode, true);
                }
                if (!allowed) {
                    Log.d("SamsungPhoneWindowManager", "MDM: key is blocked");
                    return 2;
                }
            }
            // Runs after the MDM check, so blocked keys never reach key-combination tracking.
            this.mKeyCombinationPolicy.interceptKeyCombinationBeforeQueueing(event, policyFlags);
            // Home is exempt from interaction control.
            if (keyCode != 3 && isInteractionControlEnabled(keyCode)) {
                if (SAFE_DEBUG) {
                    Log.d("SamsungPhoneWindowManager", "interceptKeyTq : Key was blocked by access control");
                }
                return 2;
            } else if ((keyCode == 4 || keyCode == 125) && this.mPolicy.mGearVrManagerInternal != null && this.mPolicy.mGearVrManagerInternal.isGearVrInputDevice(event.getDevice()) && ((this.mPolicy.mFocusedWindow == null || !"com.samsung.android.hmt.vrsvc".equals(this.mPolicy.mFocusedWindow.getAttrs().packageName)) && isVSVisible())) {
                return 2;
            } else {
                if (keyCode != 3) {
                    if (keyCode != 1015) {
                        if (keyCode != 1078) {
                            if (keyCode != 1082) {
                                switch (keyCode) {
                                    case 24:
                                        // Volume up answers a ringing VoIP call only on devices
                                        // with a navigation bar and only when volume-key answer
                                        // mode is on. If the service is missing or throws, the key
                                        // continues as a normal volume key.
                                        if (this.mPolicy.mHasNavigationBar && down && isVoIPRinging() && isVolumeKeyAnswerCallMode()) {
                                            try {
                                                IVoIPInterface service = getVoIPInterfaceService();
                                                if (service == null) {
                                                    Log.d("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface");
                                                } else {
                                                    service.answerVoIPCall();
                                                    Log.d("SamsungPhoneWindowManager", "VU; while ringing: Answer VoIPcall!");
                                                    return 2;
                                                }
                                            } catch (RemoteException e) {
                                                Log.w("SamsungPhoneWindowManager", "RemoteException from getVoIPInterfaceService()", e);
                                            }
                                        }
                                        break;
                                    case 25:
                                        // Only for folder type 1. On a down with lid state 0 the
                                        // torch wake lock is taken and the long-press action is
                                        // scheduled after 3000 ms. On release, or with any other
                                        // lid state, the pending action is cancelled and the wake
                                        // lock is released if held.
                                        if (this.mFolderTypeFeature == 1) {
                                            if (this.mPolicy.mLidState != 0 || !down) {
                                                this.mHandler.removeCallbacks(this.mVolumeDownLongPress);
                                                if (this.mTorchlightWakeLock.isHeld()) {
                                                    this.mTorchlightWakeLock.release();
                                                    break;
                                                }
                                            } else {
                                                this.mTorchlightWakeLock.acquire();
                                                this.mHandler.removeCallbacks(this.mVolumeDownLongPress);
                                                this.mHandler.postDelayed(this.mVolumeDownLongPress, 3000);
                                                break;
                                            }
                                        }
                                        break;
                                    case 26:
                                        if (isMirrorLinkEnabled()) {
                                            Slog.d("SamsungPhoneWindowManager", "Power key is blocked by MirrorLink");
                                            return 2;
                                        } else if ((!isGearVrDocked() || isGearVrTetheredDocked()) && (!isGearVrTetheredDocked() || !isGearVrMounted())) {
                                            // With a system-key request registered, power is
                                            // passed with result 4; otherwise 8.
                                            if (this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode)) {
                                                Log.d("SamsungPhoneWindowManager", "systemKeyEventRequested ADD_PASS");
                                                return 4;
                                            }
                                            Log.d("SamsungPhoneWindowManager", "systemKeyEventRequested REMOVE_PASS");
                                            return 8;
                                        } else {
                                            Slog.d("SamsungPhoneWindowManager", "Power Key is blocked by VR");
                                            return 2;
                                        }
                                    case 1062:
                                    case 1063:
                                        return 2;
                                    default:
                                        break;
                                }
                                // Volume-key app switching takes over volume keys only on a down
                                // while ProKiosk and its volume-key app state are both on. The up
                                // falls through to return 1.
                                if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState() && this.mProKioskManager.getVolumeKeyAppState() && down && (keyCode == 25 || keyCode == 24)) {
                                    if (this.mPolicy.isGlobalActionsDialogShowing()) {
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: GlobalActions dialog showing; not doing Volume Key app switching");
                                        // With the global actions dialog up, only volume up is
                                        // forwarded, and only when its power option is hidden.
                                        // Everything else is consumed.
                                        if (keyCode != 24 || !this.mPolicy.isGlobalActionsDialogPowerOptionHidden()) {
                                            return 2;
                                        }
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: GlobalActions dialog showing; forward the key for Power option display");
                                        return 1;
                                    }
                                    Log.d("SamsungPhoneWindowManager", "Knox Custom: Volume Key app switching starting");
                                    List<String> proKioskVolumeKeyAppsList = this.mProKioskManager.getVolumeKeyAppsList();
                                    if (proKioskVolumeKeyAppsList == null || proKioskVolumeKeyAppsList.size() == 0) {
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: no apps in list");
                                    } else {
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: " + proKioskVolumeKeyAppsList.size() + " apps in list");
                                        ActivityManager activityManager = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
                                        PackageManager packageManager = this.mContext.getPackageManager();
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        // Only packages that have a launch intent stay in the
                                        // cycle, so installed but non-launchable entries are
                                        // skipped.
                                        for (String packageName : proKioskVolumeKeyAppsList) {
                                            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + packageName + " available");
                                                arrayList.add(packageName);
                                            } else {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + packageName + " not available");
                                            }
                                        }
                                        if (arrayList.size() == 0) {
                                            Log.d("SamsungPhoneWindowManager", "Knox Custom: no available apps");
                                        } else {
                                            // The foreground package is the top activity of the
                                            // first running task returned.
                                            String foregroundPackage = activityManager.getRunningTasks(Integer.MAX_VALUE).get(0).topActivity.getPackageName().toString();
                                            Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " in foreground");
                                            int foundIndex = -1;
                                            // There is no break, so if a package appears more than
                                            // once the last matching index wins.
                                            for (int index = 0; index < arrayList.size(); index++) {
                                                if (foregroundPackage.equalsIgnoreCase(arrayList.get(index))) {
                                                    Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " found at index " + index);
                                                    foundIndex = index;
                                                }
                                            }
                                            if (foundIndex == -1) {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " not found in list; use first");
                                            }
                                            // Wrap-around example with available apps [A, B, C]:
                                            // if B is in front (index 1), volume down goes to A
                                            // and volume up goes to C. If the front app is not in
                                            // the list (index -1), volume down picks the last app
                                            // (C) and volume up picks the first (A).
                                            String targetPackage = foregroundPackage;
                                            if (keyCode == 25) {
                                                // Covers both "not found" (-1) and "first in list"
                                                // (0), so volume down wraps to the last entry.
                                                if (foundIndex <= 0) {
                                                    targetPackage = arrayList.get(arrayList.size() - 1);
                                                } else {
                                                    targetPackage = arrayList.get(foundIndex - 1);
                                                }
                                            } else if (keyCode == 24) {
                                                // When the index is -1 this is always true for a
                                                // non-empty list, so volume up lands on index 0.
                                                if (foundIndex < arrayList.size() - 1) {
                                                    targetPackage = arrayList.get(foundIndex + 1);
                                                } else {
                                                    targetPackage = arrayList.get(0);
                                                }
                                            }
                                            // Skips relaunching when the chosen app is already in
                                            // front, for example with a one-app list.
                                            if (targetPackage.equalsIgnoreCase(foregroundPackage)) {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " already in foreground");
                                            } else {
                                                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(targetPackage);
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: switching to " + targetPackage);
                                                if (launchIntentForPackage != null) {
                                                    launchIntentForPackage.addFlags(272629760);
                                                    try {
                                                        this.mPolicy.startActivityAsUser(launchIntentForPackage, UserHandle.CURRENT);
                                                    } catch (ActivityNotFoundException e2) {
                                                        Slog.w("SamsungPhoneWindowManager", "No activity to launch Knox Custom switching.", e2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Log.d("SamsungPhoneWindowManager", "Knox Custom: Volume Key app switching done");
                                    return 2;
                                }
                                return 1;
                            } else if (interactive) {
                                if (SemPowerManagerInternal.isProximityPositive(this.mPowerManagerInternal)) {
                                    // The telephony service is fetched lazily on first use here
                                    // and then reused.
                                    if (this.mTelephonyManager == null) {
                                        this.mTelephonyManager = (TelephonyManager) this.mContext.getSystemService("phone");
                                    }
                                    // Call state 2 is off-hook in the telephony API. During a call
                                    // with the proximity sensor covered, the key returns 34 so the
                                    // screen is not woken.
                                    if (this.mTelephonyManager.getCallState() == 2) {
                                        Slog.d("SamsungPhoneWindowManager", "no wakeup(prox and inCall)");
                                        return 34;
                                    }
                                }
                                return 1;
                            } else {
                                return 4;
                            }
                        } else if (down) {
                            Slog.i("SamsungPhoneWindowManager", "Press KEYCODE_DOUBLE_TAP");
                            // The memo service starts only when the DeX state is not 2 and the
                            // per-user screen_off_memo setting is non-zero.
                            if (!(this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2 || Settings.System.getIntForUser(this.mContext.getContentResolver(), "screen_off_memo", 0, -2) == 0)) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.samsung.android.app.notes", "com.samsung.android.app.notes.screenoffmemo.ScreenOffMemoService"));
                                intent.putExtra("pen_intent_com", "pen_doubletab");
                                UserHandle userHandle = UserHandle.CURRENT;
                                // In kiosk mode the service runs as the kiosk user instead of the
                                // current user.
                                if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                                    userHandle = new UserHandle(getPersonaManager().getKioskId());
                                }
                                this.mContext.startServiceAsUser(intent, userHandle);
                            }
                        }
                        // This key is consumed on both down and up, whether or not the service was
                        // started.
                        return 2;
                    }
                    // Flag 0x1 asks for a wake-up
                    boolean wakeKey = (policyFlags & 1) != 0 || event.isWakeKey();
                    // A non-wake key is consumed while the device is not interactive.
                    if (!wakeKey && !interactive) {
                        return 2;
                    }
                    // Timing example: a down at t=1000 schedules the press action for 1500 and
                    // sets mActiveKeyCurTime to 1500. An up at t=1100 with nothing triggered
                    // reschedules it for 1270. Any event that arrives after the up and before the
                    // action runs only marks a double press.
                    if (isSupportActiveDouble()) {
                        this.mActiveKeyCurTime = event.getEventTime();
                        if (!this.mActiveKeyTriggered) {
                            if (!down) {
                                this.mActiveKeyTriggered = true;
                                this.mActiveKeyCurTime += 170;
                                // Removing before posting keeps at most one pending press action,
                                // so a new event resets the timer instead of queueing a second
                                // run.
                                this.mHandler.removeCallbacks(this.mActiveKeyPress);
                                this.mHandler.postDelayed(this.mActiveKeyPress, 170);
                            } else {
                                this.mActiveKeyCurTime += 500;
                                this.mHandler.removeCallbacks(this.mActiveKeyPress);
                                this.mHandler.postDelayed(this.mActiveKeyPress, 500);
                            }
                        } else {
                            this.mIsDoublePressedUserKey = true;
                        }
                        return 36;
                    }
                    return 4;
                } else if (this.mIsGearVrDocked && isGearVrHomeKeyBlocked()) {
                    Slog.d("SamsungPhoneWindowManager", "Home Key is blocked by VR");
                    return 2;
                } else {
                    if (CoreRune.FW_NAVBAR_FORCE_TOUCH && !interactive && down && (event.getFlags() & 1048576) != 0) {
                        if (SAFE_DEBUG) {
                            Slog.d("SamsungPhoneWindowManager", "interceptKeyBeforeQueueing: onForcePressedSleep");
                        }
                        this.mNavBarForceTouchPolicy.onForcePressedSleep();
                    }
                    if (!interactive && down) {
                        ComponentName componentName = this.mDoubleTapLaunchComponentName;
                    }
                    int result = 1;
                    // A home down while interactive with the proximity sensor covered returns 18
                    // instead of 1.
                    if (interactive && SemPowerManagerInternal.isProximityPositive(this.mPowerManagerInternal) && down) {
                        result = 18;
                    }
                    Log.d("SamsungPhoneWindowManager", "sec interceptKeyTq home s_result=" + result);
                    return result;
                }
            }
        }
    }

    public boolean isAnyKeyMode() {
        // Any value of 1 or more counts as on; a missing setting counts as off.
        return Settings.System.getInt(this.mContext.getContentResolver(), "anykey_mode", 0) >= 1;
    }

    public boolean isBlockedPowerKey() {
        ComponentName currentTopActivity = this.mSystemKeyPolicy.getCurrentTopActivity();
        // The power key is treated as blocked either when the factory test requires it or while
        // the hard-key test screen is on top.
        if (SemFactoryTest.needBlockingPowerKey() || (currentTopActivity != null && currentTopActivity.getClassName().equals("com.sec.factory.app.ui.UIHardKey"))) {
            if (SAFE_DEBUG) {
                Slog.d("SamsungPhoneWindowManager", "Skip power key behavior by FactoryTest application");
            }
            return true;
        }
        return false;
    }

    public boolean isDoubleTapLaunchEnabled(boolean checkBehaviorOnly, KeyEvent keyEvent) {
        boolean equals = "1".equals(SystemProperties.get("service.camera.running", "0"));
        // Behaviour-only mode checks launch behaviour 3 and ignores the tracked key state. A
        // running camera counts as enabled in both modes.
        if (checkBehaviorOnly) {
            if (this.mDoubleTapLaunchBehavior == 3 || equals) {
                return true;
            }
            return false;
        }
        if (CoreRune.FW_VZW_SETUP_WIZARD && isVzwSetupRunning()) {
            Log.i("SamsungPhoneWindowManager", "home double tap is blocked while Verizon Setup Wizard Running");
            return false;
        }
        // Down sets the flag and up clears it, unless the up carries the force-touch flag. With no
        // navigation bar or a null event, the last stored value is used.
        if (this.mPolicy.hasNavigationBar() && keyEvent != null) {
            if (keyEvent.getAction() == 0) {
                this.mDoubleTapEnabled = true;
            } else if (keyEvent.getAction() == 1) {
                if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                    this.mDoubleTapEnabled = (keyEvent.getFlags() & 1048576) != 0;
                } else {
                    this.mDoubleTapEnabled = false;
                }
            }
        }
        return (this.mDoubleTapLaunchBehavior == 1 || equals) && this.mDoubleTapEnabled;
    }

    public boolean isAccessiblityEnabled() {
        return this.mPolicy.mAccessibilityManager.isEnabled();
    }

    @Override
    public boolean isCoverOpen() {
        CoverState coverState = this.mCoverState;
        // With no cover state the cover is reported open.
        if (coverState != null) {
            return coverState.getSwitchState();
        }
        return true;
    }

    public boolean isDeviceProvisioned() {
        return Settings.Global.getInt(this.mContext.getContentResolver(), "device_provisioned", 0) != 0;
    }

    public boolean isDirectAccessEnabled(boolean ignoreSetupWizard) {
        // Before provisioning this returns true regardless of the stored flag, unless the Verizon
        // setup wizard check applies. ignoreSetupWizard skips that check.
        if (!CoreRune.FW_VZW_SETUP_WIZARD || ignoreSetupWizard || !isVzwSetupWizardRunning(isDeviceProvisioned())) {
            return this.mIsDirectAccessEnabled || !isDeviceProvisioned();
        }
        Log.i("SamsungPhoneWindowManager", "block to trigger accessiblity when Verizon Setup Wizard Running");
        return false;
    }

    public boolean isDomesticOtaStart() {
        return "true".equals(SystemProperties.get("ril.domesticOtaStart"));
    }

    public boolean isCarModeEnabled() {
        return this.mCarModeEnabled;
    }

    public boolean isCarModeNotSupportBixby() {
        return this.mCarModeNotSupportBixby;
    }

    public boolean isCarModeBarVisible() {
        SemWindowState windowState = this.mCarModeBar;
        return windowState != null && windowState.isVisibleLw();
    }

    public boolean isCarModeBlockingSystemKey() {
        return this.mCarModeBlockingSystemKey;
    }

    public boolean isCarrierLocked() {
        int currentUser = ActivityManager.getCurrentUser();
        // Any one of the three locks is enough.
        return SemLockPatternUtils.isCarrierLockPlusEnabled(this.mContext, currentUser) || SemLockPatternUtils.isFMMLockEnabled(this.mContext, currentUser) || SemLockPatternUtils.isRMMLockEnabled(this.mContext, currentUser);
    }

    public boolean isActivitiesAvailable(Intent intent) {
        PackageManager packageManager = this.mContext.getPackageManager();
        // A missing package manager counts as no matching activity.
        return packageManager != null && packageManager.queryIntentActivities(intent, 327680).size() > 0;
    }

    @Override
    public boolean isAodVisibleWithDozeMode() {
        // True only when the AOD policy feature is on, the display state is 3, and a visible
        // status bar carries the given Samsung flag.
        return CoreRune.FW_MANAGE_AOD_POLICY && this.mPolicy.mDisplay.getState() == 3 && this.mPolicy.mStatusBar != null && this.mPolicy.mStatusBar.isVisibleLw() && (SemWindowManagerLayoutParams.samsungFlags(this.mPolicy.mStatusBar.getAttrs()) & 262144) != 0;
    }

  public boolean isDozeDream() {
    // Display states 3 and 4 are the doze states
    boolean dozeMode = this.mPolicy.mDisplay != null && (this.mPolicy.mDisplay.getState() == 3 || this.mPolicy.mDisplay.getState() == 4) ? true : false;
    // The dream manager is fetched lazily and fetched again on later calls while it is still null.
    if(this.mDreamManager == null) {
      this.mDreamManager = PhoneWindowManager.getDreamManager();
    }

    try {
      // Both a running dream and a doze display state are required; a remote failure reports not
      // dozing.
      if(this.mDreamManager == null || !this.mDreamManager.isDreaming() || !dozeMode) {
        return false;
      }

      if(SemPhoneWindowManager.DEBUG_INPUT) {
        Log.d("SamsungPhoneWindowManager", "interceptKeyTi dozeMode = " + dozeMode);
      }

      return true;
    }
    catch(RemoteException e) {
      Slog.e("SamsungPhoneWindowManager", "RemoteException when checking if dreaming", e);
      return false;
    }
  }

  public boolean isDualLcdFolderType(Context context) {
    boolean result;
    if(this.mFolderTypeFeature == 2) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  public boolean isEnabledLGTPolicy() {
    String salesCode = SystemProperties.get("ro.csc.sales_code");
    if("LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode)) {
      // Within these sales codes, either an OTA start with SIM type "18" or the missing-phone lock
      // setting enables the policy.
      if(this.isDomesticOtaStart() && "18".equals(SystemProperties.get("ril.simtype"))) {
        return true;
      }

      if("lock".equals(Settings.System.getString(this.mContext.getContentResolver(), "missing_phone_lock"))) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean isForceHideByViewCover() {
    boolean result;
    if(this.isSupportAndAttachedViewCover()) {
      // Hides only when a supported view cover is attached and its switchState is false.
      result = !this.mCoverState.switchState ? true : false;
    }
    else {
      result = false;
    }

    return result;
  }

  boolean isGameToolsOverlayVisibleLw() {
    boolean result;
    if(this.mGameToolsOverlayWindow != null && this.mGameToolsOverlayWindow.isVisibleLw()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  boolean isGameToolsVisibleLw() {
    boolean result;
    if(this.mGameToolsWindow != null && this.mGameToolsWindow.isVisibleLw()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  public boolean isGearVrDocked() {
    return this.mIsGearVrDocked;
  }

  public boolean isGearVrMounted() {
    return this.mIsGearVrMounted;
  }

  public boolean isGearVrSupport() {
    boolean result = this.mPolicy.mGearVrManagerInternal != null?this.mPolicy.mGearVrManagerInternal.hasHmtFeature():false;
    return result;
  }

  public boolean isGearVrTetheredDocked() {
    return this.mIsGearVrTetheredDocked;
  }

  public boolean isInputEventForDexModeTi(int source) {
    boolean result = true;
    int dexModeTi = this.mPolicy.mMultiDisplayPolicy.getDexModeTi();
    // True when dexModeTi is 1, or when it is 2 and the source is 2; for example dexModeTi 2 with
    // source 1 gives false.
    if((dexModeTi != 2 || source != 2) && dexModeTi != 1) {
      result = false;
    }

    return result;
  }

  public boolean isInteractionControlEnabled(int keyCode) {
    // -2 is UserHandle.USER_CURRENT; this refreshes mIsDirectAccessEnabled as a side effect of
    // every call.
    int directAccess = Settings.System.getIntForUser(this.mContext.getContentResolver(), "direct_access", 0, -2);
    this.mIsDirectAccessEnabled = directAccess != 0;
    // Keyboard keys on folder-type devices follow the keyboard block setting
    if(this.mFolderTypeFeature != 0 && keyCode >= 7 && keyCode <= 18) {
      boolean keyboardBlock = Settings.System.getIntForUser(this.mContext.getContentResolver(), "access_control_keyboard_block", 0, -2) != 0;
      return this.mIsInteractionControlEnabled && keyboardBlock;
    }

    switch(keyCode) {
      case 24:
      case 25: {
        // Volume and power blocking default to on, so a missing setting blocks these keys whenever
        // interaction control is enabled.
        boolean volumeButton = Settings.System.getIntForUser(this.mContext.getContentResolver(), "access_control_volume_button", 1, -2) != 0;
        return this.mIsInteractionControlEnabled && volumeButton;
      }
      case 26: {
        boolean powerButton = Settings.System.getIntForUser(this.mContext.getContentResolver(), "access_control_power_button", 1, -2) != 0;
        return this.mIsInteractionControlEnabled && powerButton;
      }
      default:
        return this.mIsInteractionControlEnabled;
    }
  }

  public boolean isInteractionControlTurnedOn() {
    return this.mIsInteractionControlTurnedOn;
  }

  public boolean isKeyCombinationTriggered() {
    return this.mKeyCombinationPolicy.isKeyCombinationTriggered();
  }

  public boolean isLockTaskModeEnabled() {
    // Any nonzero lock task state counts as enabled.
    boolean result = this.mLockTaskModeState == 0 ? false : true;
    return result;
  }

  public boolean isMetaKeyEventRequested() {
    return this.mSystemKeyPolicy.isMetaKeyEventRequested();
  }

  @Override
  public boolean isMetaKeyEventRequested(ComponentName name) {
    return this.mSystemKeyPolicy.isMetaKeyEventRequested(name);
  }

  boolean isMobileKeyboardEnabled() {
    return this.mIsMobileKeyboardEnabled;
  }

  @Override
  public boolean isNavBarHideSettingEnabled() {
    return this.mNavBarHideSettingEnabled;
  }

  @Override
  public boolean isNavigationBarVisibleLw() {
    boolean result = this.mPolicy.mNavigationBar == null || !this.mPolicy.mNavigationBar.isVisibleLw() ? false : true;
    return result;
  }

  public boolean isOneHandOpEnabled() {
    boolean result = this.mOneHandOpEnabled == 1 ? true : false;
    return result;
  }

  public boolean isOneHandOpTriggeredByHomeKey() {
    // Requires one-hand operation to be enabled as well as the triggered type to be 1.
    boolean result = this.mOneHandOpEnabled != 1 || this.mOneHandOpTriggeredType != 1 ? false : true;
    return result;
  }

  public boolean isOneTouchReportEnabled() {
    try {
      if(!CoreRune.FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT) {
        return false;
      }

      PackageManager packageManager = this.mContext.getPackageManager();
      boolean fromPlayStore;
      try {
        // Any failure looking up the installer, such as the package not being installed, disables
        // the feature.
        fromPlayStore = "com.android.vending".equalsIgnoreCase(packageManager.getInstallerPackageName("go.police.report"));
      }
      catch(Exception e) {
        return false;
      }

      if(!fromPlayStore) {
        return false;
      }

      boolean enabled = false;
      ContentResolver contentResolver = this.mContext.getContentResolver();
      if(contentResolver != null) {
        Cursor cursor = contentResolver.query(Uri.parse("content://go.police.provider.report"), null, null, null, null);
        if(cursor != null) {
          try {
            // The report app is enabled only once the customer has agreed
            if(cursor.moveToFirst()) {
              int columnIndex = cursor.getColumnIndex("customer_agreement");
              if(columnIndex != -1) {
                enabled = 1 == cursor.getInt(columnIndex);
              }
            }
          }
          catch(Exception e) {
            e.printStackTrace();
            enabled = false;
          }
          finally {
            cursor.close();
          }
        }
      }

      return enabled;
    }
    catch(Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  boolean isPreloadInstallComplete() {
    // A missing property defaults to "2", so an absent value counts as complete.
    boolean complete = SystemProperties.get("persist.sys.storage_preload", "2").equals("2");
    Log.d("SamsungPhoneWindowManager", "isPreloadInstallComplete = " + complete);
    return complete;
  }

  @Override
  public boolean isReducedAnimationEnabled() {
    return this.mReducedAnimationEnabled;
  }

  boolean isRequestedToApplyAodPolicy() {
    return this.mRequestedToApplyAodPolicy;
  }

  @Override
  public boolean isScreenCaptureEnabled(boolean showMsg) {
    // In kiosk mode the kiosk restriction alone decides, and a remote failure counts as disabled.
    if(SemPersonaManager.isKioskModeEnabled(this.mContext)) {
      boolean enabled;
      IRestrictionPolicy policy = IRestrictionPolicy.Stub.asInterface(ServiceManager.getService("restriction_policy"));
      try {
        enabled = policy.isScreenCaptureEnabledEx(this.getPersonaManager().getKioskId(), showMsg);
      }
      catch(RemoteException e) {
        enabled = false;
      }

      return enabled;
    }

    List knoxIds = this.getPersonaManager().getKnoxIds(true);
    if(this.getPersonaService() != null && knoxIds != null && knoxIds.size() > 0) {
      IRestrictionPolicy policy = IRestrictionPolicy.Stub.asInterface(ServiceManager.getService("restriction_policy"));
      // Any Knox container that has a window and forbids capture disables capture; a remote
      // failure for one id skips only that id.
      for(int i = 0; i < knoxIds.size(); ++i) {
        try {
          boolean knoxWindowExist = this.getPersonaService().isKnoxWindowExist((Integer) knoxIds.get(i), 0, -1);
          Slog.d("SamsungPhoneWindowManager", "knoxMultiWindowExist: " + knoxWindowExist);
          if(knoxWindowExist && !policy.isScreenCaptureEnabledEx((Integer) knoxIds.get(i), showMsg)) {
            Slog.d("SamsungPhoneWindowManager", "KnoxMultiwindowExist. isScreenCaptureEnabled() returns false");
            return false;
          }
        }
        catch(RemoteException e) {
          continue;
        }
        catch(IndexOutOfBoundsException e) {
          Slog.d("SamsungPhoneWindowManager", "getting informations for Knox : failed");
          return false;
        }
      }
    }

    // Checked only after the Knox containers allow capture; with no EDM capture stays enabled.
    if(this.getEDM() != null && !this.getEDM().getRestrictionPolicy().isScreenCaptureEnabledInternal(showMsg)) {
      Slog.d("SamsungPhoneWindowManager", "mEDM.getRestrictionPolicy().isScreenCaptureEnabled() return false");
      return false;
    }

    return true;
  }

  public boolean isStatusBarVisibleLw() {
    boolean result;
    // A status bar that is still animating counts as not visible.
    if(this.mPolicy.mStatusBar != null && this.mPolicy.mStatusBar.isVisibleLw() && !this.mPolicy.mStatusBar.isAnimatingLw()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  @Override
  public boolean isSystemKeyEventRequested(int keyCode, ComponentName name) {
    return this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode, name);
  }

  public boolean isTphoneRelaxMode() {
    boolean relaxModeSupported = CoreRune.FW_TPHONE_RELAX_MODE;
    boolean result = false;
    if(!relaxModeSupported) {
      return result;
    }

    if(Settings.System.getInt(this.mContext.getContentResolver(), "skt_phone20_relax_mode", 0) != 1) {
      return result;
    }

    result = true;
    return result;
  }

  public boolean isTripleTapHomeLaunchEnabled() {
    boolean vzwSetupWizard = CoreRune.FW_VZW_SETUP_WIZARD;
    boolean result = false;
    // Blocked while the Verizon setup wizard runs, even if one-hand operation would allow it.
    if(vzwSetupWizard && isVzwSetupWizardRunning(this.isDeviceProvisioned())) {
      Log.i("SamsungPhoneWindowManager", "block to trigger accessiblity when Verizon Setup Wizard Running");
      return result;
    }

    if(this.isOneHandOpTriggeredByHomeKey()) {
      result = true;
    }
    else if(!this.mPolicy.hasNavigationBar()) {
      result = this.isDirectAccessEnabled(true);
    }

    return result;
  }

  public boolean isVSVisible() {
    return this.mSamsungWindowManagerFuncs.isVSVisible();
  }

  boolean isVoIPRinging() {
    boolean ringing = false;
    try {
      IVoIPInterface voIPInterfaceService = this.getVoIPInterfaceService();
      // A missing service or a remote failure reports not ringing.
      if(voIPInterfaceService != null) {
        ringing = voIPInterfaceService.isVoIPRinging();
      }
      else {
        Log.w("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface");
      }
    }
    catch(RemoteException e) {
      Log.w("SamsungPhoneWindowManager", "RemoteException from getVoIPInterfaceService()", e);
    }

    return ringing;
  }

  public boolean isVolumeKeyAnswerCallMode() {
    // Any mode value of 1 or higher enables answering with the volume keys.
    boolean result = Settings.System.getInt(this.mContext.getContentResolver(), "volumekey_mode", 0) >= 1 ? true : false;
    return result;
  }

  @Override
  public void keyguardGoingAwayWithWakeAndUnlock() {
    Slog.d("SamsungPhoneWindowManager", "WakeAndUnlock triggered");
    this.mWakeAndUnlockTriggered = true;
    // Cancelling first leaves at most one pending wake-and-unlock runnable, which runs 1000 ms
    // after the most recent call.
    this.cancelWakeAndUnlockPendingAction();
    this.mHandler.postDelayed(this.mWakeAndUnlockRunning, 1000);
  }

  public void launchDoubleTap(int keyCode) {
    Slog.d("SamsungPhoneWindowManager", "launch double tap, doubleTapLaunchBehavior=" + this.mDoubleTapLaunchBehavior);
    // Power (26) launches only with behavior 3 and Home (3) only with behavior 1; any other key
    // code passes this check.
    if(keyCode == 26 && this.mDoubleTapLaunchBehavior != 3 || keyCode == 3 && this.mDoubleTapLaunchBehavior != 1) {
      Slog.d("SamsungPhoneWindowManager", "doubleTapLaunchBehavior is false, keyCode=" + keyCode);
      return;
    }

    if(!this.isDeviceProvisioned()) {
      Slog.w("SamsungPhoneWindowManager", "Device is not provisioned");
      return;
    }

    // A missing component falls back to launchSVoice before the availability check, so that
    // fallback ignores mIsAvailableDoubleTapLaunch.
    if(this.mDoubleTapLaunchComponentName == null) {
      this.launchSVoice();
      return;
    }

    if(!this.mIsAvailableDoubleTapLaunch) {
      Slog.w("SamsungPhoneWindowManager", "Device is not available double tap");
      return;
    }

    Slog.i("SamsungPhoneWindowManager", "launch double tap");
    if(this.mKeyguardManager == null) {
      this.mKeyguardManager = (KeyguardManager)this.mContext.getSystemService("keyguard");
    }

    // Counts as a secure lock only when the keyguard is locked, secure for the current user and
    // the device reports locked; the DPM camera check applies only then.
    boolean isSecureLock = this.mPolicy.isKeyguardLocked() && this.mPolicy.isKeyguardSecure(this.mPolicy.mCurrentUserId) && this.mKeyguardManager.isDeviceLocked() ? true : false;
    if(isSecureLock) {
      int disabledFeatures = this.getDevicePolicyManager().getKeyguardDisabledFeatures(null, ActivityManager.getCurrentUser());
      // Bit 2 is DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA; when it is set, nothing
      // launches over a secure lock.
      if((disabledFeatures & 2) != 0) {
        Slog.w("SamsungPhoneWindowManager", "Camera disabled by DPM policy");
        return;
      }
    }

    this.mDoubleTapLaunchIntent.putExtra("isSecure", isSecureLock);
    this.mDoubleTapLaunchIntent.setComponent(this.mDoubleTapLaunchComponentName);
    // setFlags replaces every flag left on the reused intent by an earlier launch, so only the
    // flags added below apply; putExtra above likewise overwrites the previous isSecure value.
    this.mDoubleTapLaunchIntent.setFlags(0x10000000);
    if(this.mDoubleTapLaunchComponentName.equals(this.mSystemKeyPolicy.getCurrentTopActivity()) && !this.mPolicy.isKeyguardShowingAndNotOccluded() && this.mPolicy.isScreenOn()) {
      // The target is already on top with the screen on and no keyguard showing, so
      // RESET_TASK_IF_NEEDED brings the existing task forward.
      this.mDoubleTapLaunchIntent.addFlags(0x200000);
    }
    else {
      if(SAFE_DEBUG) {
        Slog.d("SamsungPhoneWindowManager", "Add cleartask flag by policy. isShowing=" + this.mPolicy.isKeyguardShowingAndNotOccluded() + " isScreenOn=" + this.mPolicy.isScreenOn() + " isSecureLock=" + isSecureLock);
      }

      // Adds CLEAR_TOP and SINGLE_TOP, despite the log's wording; this is the only branch that
      // sets the SINGLE_TOP bit tested below.
      this.mDoubleTapLaunchIntent.addFlags(0x24000000);
    }

    try {
      // True only when the else branch above ran, so the occlusion wait is requested only for the
      // CLEAR_TOP launch.
      if((this.mDoubleTapLaunchIntent.getFlags() & 0x20000000) != 0) {
        SemActivityManager.requestWaitingForOccluding();
      }
    }
    catch(RemoteException e) {
    }

    try {
      if(this.mPolicy.isUserSetupComplete()) {
        ActivityOptions options = ActivityOptions.makeBasic();
        ActivityManagerNative.getDefault().startActivityAsUser(null, this.mContext.getBasePackageName(), this.mDoubleTapLaunchIntent, this.mDoubleTapLaunchIntent.resolveTypeIfNeeded(this.mContext.getContentResolver()), null, null, 0, 0x10000000, null, options.toBundle(), UserHandle.CURRENT.getIdentifier());
      }
      else {
        Slog.i("SamsungPhoneWindowManager", "Not starting activity because user setup is in progress, doubleTapLaunchIntent" + this.mDoubleTapLaunchIntent);
      }
    }
    catch(ActivityNotFoundException e) {
      Slog.w("SamsungPhoneWindowManager", "No activity to launch double tap", e);
    }
    catch(RemoteException e) {
      Slog.w("SamsungPhoneWindowManager", "Unable to start camera activity", e);
    }

    // Runs even when the launch was skipped during setup or failed, so system windows close and
    // the keyboard hides on every call past the early returns.
    this.mPolicy.sendCloseSystemWindows("reason");
    InputMethodManager inputMethodManager = InputMethodManager.getInstance();
    if(inputMethodManager == null) {
      return;
    }

    SemInputMethodManager.forceHideSoftInput(inputMethodManager);
  }

  public void launchHomeForDesktopMode() {
    this.mPolicy.launchHomeFromHotKey(2, true, false);
  }

  public boolean launchSFinderIfPossible() {
    boolean launched = this.mSFinderLaunchPolicy != null && this.mSFinderLaunchPolicy.launch() ? true : false;
    return launched;
  }

    public void launchSVoice() {
        if (this.mIsAvailableSVoice) {
            Slog.i("SamsungPhoneWindowManager", "launch svoice");
            this.mPolicy.sendCloseSystemWindows("homekey");
            boolean isSecure = false;
            if (this.mPolicy.isKeyguardLocked()) {
                isSecure = this.mPolicy.isKeyguardSecure(this.mPolicy.mCurrentUserId);
            }
            // The same intent object is reused, so both extras are rewritten on every launch and
            // no value from an earlier call remains. When the keyguard is not locked, isSecure
            // stays false and auto listening is on.
            this.mSVoiceIntent.putExtra("isSecure", isSecure);
            Intent intent = this.mSVoiceIntent;
            boolean autoListen = false;
            if (!isSecure) {
                autoListen = true;
            }
            intent.putExtra("AUTO_LISTEN", autoListen);
            this.mSVoiceIntent.addFlags(268435456);
            try {
                this.mPolicy.startActivityAsUser(this.mSVoiceIntent, UserHandle.CURRENT);
            } catch (ActivityNotFoundException e) {
                Slog.w("SamsungPhoneWindowManager", "No activity to launch svoice.", e);
            }
        } else {
            Slog.w("SamsungPhoneWindowManager", "Not available svoice.");
        }
    }

    public void layoutWindowLw(SemWindowState win, SemDisplayFrames displayFrames, Rect outFrame, Rect outContentFrame, Rect outVisibleFrame, Rect outDecorFrame, Rect outStableFrame, Rect outOutsetFrame) {
        WindowManager.LayoutParams attrs = win.getAttrs();
        if (win.isDefaultDisplay()) {
            // Only default-display windows of these types are adjusted; every other window leaves
            // all out-rects as the caller passed them.
            if (attrs.type == 2011 || attrs.type == 2400) {
                if (isMobileKeyboardEnabled()) {
                    int navBarHeight = this.mPolicy.getNavigationBarHeight(displayFrames.mRotation, this.mPolicy.mUiMode);
                    if ((SemWindowManagerLayoutParams.samsungFlags(attrs) & 2048) != 0) {
                        int bottom = outFrame.bottom;
                        int keyboardHeight = this.mMobileKeyboardHeight;
                        // The bottom edges grow by the keyboard height minus the nav bar height:
                        // keyboard 600 and nav bar 144 move each bottom down by 456. A keyboard
                        // shorter than the nav bar shrinks the frames instead.
                        outFrame.bottom = (keyboardHeight - navBarHeight) + bottom;
                        outContentFrame.bottom += keyboardHeight - navBarHeight;
                        outVisibleFrame.bottom += keyboardHeight - navBarHeight;
                        outDecorFrame.bottom += keyboardHeight - navBarHeight;
                        outStableFrame.bottom += keyboardHeight - navBarHeight;
                    }
                }
                // This runs after the keyboard extension, so a visible car mode bar overrides the
                // extended stable and decor bottoms with the restricted overscan bottom.
                if (isCarModeBarVisible()) {
                    outStableFrame.bottom = displayFrames.mRestrictedOverscan.top + displayFrames.mRestrictedOverscan.height();
                    outDecorFrame.bottom = outStableFrame.bottom;
                }
            } else if (attrs.type == 2271) {
                Rect frame = displayFrames.mOverscan;
                if (this.mPolicy.mHasNavigationBar && this.mPolicy.mNavigationBar != null) {
                    frame = displayFrames.mRestrictedOverscan;
                    if (isCarModeBarVisible()) {
                        // Works on a copy so the shared mRestrictedOverscan rect is not changed.
                        // Position 0 widens the frame to the left, 1 to the right and 2 downward;
                        // any other value keeps the restricted overscan as is.
                        Rect carModeBarFrame = new Rect(displayFrames.mRestrictedOverscan);
                        int position = this.mCarModeBarPosition;
                        if (position != 0) {
                            if (position != 1) {
                                if (position == 2) {
                                    carModeBarFrame.bottom += this.mCarModeSize;
                                }
                            } else {
                                carModeBarFrame.right += this.mCarModeSize;
                            }
                        } else {
                            carModeBarFrame.left -= this.mCarModeSize;
                        }
                        frame = carModeBarFrame;
                    }
                }
                outFrame.set(frame);
                outContentFrame.set(frame);
                outVisibleFrame.set(frame);
                outDecorFrame.set(frame);
                // Copies outFrame after it has been set, so the outset matches the final frame.
                // The stable frame is left untouched for this type.
                outOutsetFrame.set(outFrame);
            } else if (attrs.type == 2014) {
                if (isCarModeBarVisible()) {
                    // Only the frame, content and visible rects cover the whole unrestricted area;
                    // decor and stable keep their values. Right and bottom are left plus width and
                    // top plus height, which equal the unrestricted right and bottom.
                    outVisibleFrame.left = displayFrames.mUnrestricted.left;
                    outContentFrame.left = outVisibleFrame.left;
                    outFrame.left = outContentFrame.left;
                    outVisibleFrame.top = displayFrames.mUnrestricted.top;
                    outContentFrame.top = outVisibleFrame.top;
                    outFrame.top = outContentFrame.top;
                    outVisibleFrame.right = displayFrames.mUnrestricted.left + displayFrames.mUnrestricted.width();
                    outContentFrame.right = outVisibleFrame.right;
                    outFrame.right = outContentFrame.right;
                    outVisibleFrame.bottom = displayFrames.mUnrestricted.top + displayFrames.mUnrestricted.height();
                    outContentFrame.bottom = outVisibleFrame.bottom;
                    outFrame.bottom = outContentFrame.bottom;
                }
            } else if (attrs.type == 2602) {
                // This type always fills the unrestricted area in all five rects, whatever the car
                // mode or keyboard state.
                outStableFrame.left = displayFrames.mUnrestricted.left;
                outDecorFrame.left = outStableFrame.left;
                outVisibleFrame.left = outDecorFrame.left;
                outContentFrame.left = outVisibleFrame.left;
                outFrame.left = outContentFrame.left;
                outStableFrame.top = displayFrames.mUnrestricted.top;
                outDecorFrame.top = outStableFrame.top;
                outVisibleFrame.top = outDecorFrame.top;
                outContentFrame.top = outVisibleFrame.top;
                outFrame.top = outContentFrame.top;
                outStableFrame.right = displayFrames.mUnrestricted.left + displayFrames.mUnrestricted.width();
                outDecorFrame.right = outStableFrame.right;
                outVisibleFrame.right = outDecorFrame.right;
                outContentFrame.right = outVisibleFrame.right;
                outFrame.right = outContentFrame.right;
                outStableFrame.bottom = displayFrames.mUnrestricted.top + displayFrames.mUnrestricted.height();
                outDecorFrame.bottom = outStableFrame.bottom;
                outVisibleFrame.bottom = outDecorFrame.bottom;
                outContentFrame.bottom = outVisibleFrame.bottom;
                outFrame.bottom = outContentFrame.bottom;
            }
        }
    }

    public int needSensorRunningLp() {
        int result;
        // Returns 2 while the proximity sensor reads positive and 0 otherwise; the check runs
        // under mLock.
        synchronized (this.mLock) {
            result = 0;
            if (SemPowerManagerInternal.isProximityPositive(this.mPowerManagerInternal)) {
                Slog.w("SamsungPhoneWindowManager", "Blocked OrientationListener.enable by ScreenOffByProximity, Callers=" + Debug.getCallers(6));
                result = 2;
            }
        }
        return result;
    }

    @Override
    public boolean notifyBeforeQuickAccess(int keycode, float x, float y) {
        Intent intent = null;
        boolean ret = false;
        if (keycode != 4) {
            if (keycode == 5) {
                if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                    if (!this.mPolicy.isScreenOn()) {
                        if (SAFE_DEBUG) {
                            Slog.d("SamsungPhoneWindowManager", "notifyBeforeQuickAccess: Screen not yet on");
                        }
                        // Remembers that the press came with the screen off, so the matching
                        // release (keycode 6) takes the sleep path rather than onForceReleased.
                        this.mForceTouchScreenNotYetOn = true;
                        this.mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50038, -1, SemVibrationEffect.SemMagnitudeType.TYPE_FORCE));
                        this.mNavBarForceTouchPolicy.onForcePressedSleep();
                    } else {
                        boolean delivered = false;
                        if (this.mPolicy.isUserSetupComplete()) {
                            delivered = this.mNavBarForceTouchPolicy.onForcePressed((int) x, (int) y);
                        }
                        // The non-short-circuit OR always runs both sides, so the system key query
                        // is made even when the press was delivered.
                        ret = delivered | this.mSystemKeyPolicy.isSystemKeyEventRequested(3);
                    }
                }
            } else if (keycode == 6) {
                if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                    if (this.mForceTouchScreenNotYetOn) {
                        this.mForceTouchScreenNotYetOn = false;
                        this.mNavBarForceTouchPolicy.onForceReleasedSleep(true);
                    } else {
                        boolean delivered = false;
                        if (this.mPolicy.isUserSetupComplete()) {
                            delivered = this.mNavBarForceTouchPolicy.onForceReleased((int) x, (int) y);
                        }
                        ret = delivered | this.mSystemKeyPolicy.isSystemKeyEventRequested(3);
                    }
                }
            } else if (!(keycode == 8 || keycode == 9 || keycode == 10 || keycode == 11)) {
                if (keycode != 12) {
                    switch (keycode) {
                        case 13:
                        case 14:
                            if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                                this.mForceTouchScreenNotYetOn = false;
                                // Passes true only for keycode 13; both codes clear the screen-off
                                // flag so a later release is not treated as a sleep release.
                                this.mNavBarForceTouchPolicy.onForceReleasedSleep(keycode == 13);
                                Settings.System.putIntForUser(this.mContext.getContentResolver(), "aod_home_force_pressed", 1, -2);
                                break;
                            }
                            break;
                    }
                }
            } else {
                intent = new Intent("com.samsung.android.app.aodservice.intent.action.CHANGE_AOD_MODE");
                intent.putExtra("info", keycode);
                intent.putExtra("location", new float[]{x, y});
                intent.addFlags(32);
                this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT, "com.samsung.android.app.aodservice.permission.BROADCAST_RECEIVER");
            }
        } else {
            intent = new Intent("com.samsung.android.spay.quickpay");
            intent.addFlags(32);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT, "com.samsung.android.spay.permission.SIMPLE_PAY");
        }
        if (SAFE_DEBUG) {
            Log.d("SamsungPhoneWindowManager", "notifyBeforeQuickAccess: info=" + keycode + " x=" + x + " y=" + y + ", ret=" + ret + ", intent=" + intent);
        }
        // Only the keycode 5 and 6 paths can return true; the broadcast paths always return false
        // and keep the intent for the debug log only.
        return ret;
    }

    public void notifyCpFolderTypeChangeIfNeeded(Context context) {
        if (this.mFolderTypeFeature != 0) {
            this.mHandler.post(this.mNotifyCPFolderType);
        }
    }

    public boolean notifyLidSwitchChanged(long whenNanos, boolean lidOpen) {
        String soundPath;
        boostWakeUp();
        int folderType = this.mFolderTypeFeature;
        if (folderType == 1 && lidOpen) {
            // A lid opening on folder type 1 cancels any pending volume-down long press.
            this.mHandler.removeCallbacks(this.mVolumeDownLongPress);
        }
        if (folderType == 2) {
            SemKeyguardServiceDelegate.changeLidState(this.mPolicy.mKeyguardDelegate, lidOpen);
        }
        this.mFlipFolderOpenedIntent.putExtra("flipOpen", lidOpen);
        if (SAFE_DEBUG) {
            Slog.d("SamsungPhoneWindowManager", "Flip Folder open = " + lidOpen + " , broadcasted.");
        }
        // Sticky and sent to all users, so receivers registered later still get the last lid
        // state.
        this.mContext.sendStickyBroadcastAsUser(this.mFlipFolderOpenedIntent, UserHandle.ALL);
        if (this.mFolderSoundEnable) {
            if (lidOpen) {
                soundPath = this.mFolderOpenSound;
            } else {
                soundPath = this.mFolderCloseSound;
            }
            if (SAFE_DEBUG) {
                Slog.d("SamsungPhoneWindowManager", "Folder open/close soundPath = " + soundPath);
            }
            // A null path for the current direction skips the sound without error.
            if (soundPath != null) {
                playSound(soundPath);
            }
        }
        if (!lidOpen) {
            this.mHandler.sendEmptyMessage(1);
        }
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SamsungPhoneWindowManager.this.mPolicy.updateOrientationListenerLp();
                SamsungPhoneWindowManager.this.mPolicy.updateRotation(true);
            }
        }, this.mFolderTypeFeature == 2 ? lidOpen ? 0 : 500 : 0);
        // Home is launched only when a type 1 folder closes and none of the factory, OTA or LGT
        // conditions hold and preload install has finished.
        if (this.mFolderTypeFeature == 1 && !lidOpen && !SemFactoryTest.isRunningFactoryApp() && !SemFactoryTest.isFactoryBinary() && !isDomesticOtaStart() && !isEnabledLGTPolicy() && isPreloadInstallComplete()) {
            this.mPolicy.launchHomeFromHotKey(Display.DEFAULT_DISPLAY);
        }
        // Opening always wakes the device; closing wakes it too when the lid does not control
        // sleep.
        if (lidOpen || !this.mPolicy.mLidControlsSleep) {
            this.mPolicy.wakeUp(SystemClock.uptimeMillis(), this.mPolicy.mAllowTheaterModeWakeFromLidSwitch, 5);
            this.mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
        }
        return true;
    }

    @Override
    public void notifyMobileKeyboardCoverChanged(boolean persist, boolean isDisabled) {
        boolean enabled;
        // This feature flag stops the method before anything is stored, so not even the setting is
        // written.
        if (SemCscFeature.getInstance().getBoolean("CscFeature_Common_DisableNfcHwKeypad")) {
            Slog.w("SamsungPhoneWindowManager", "Mobile Keyboard is disabled by SemCscFeature.");
            return;
        }
        boolean requested = true;
        if (isDisabled) {
            requested = false;
        }
        if (persist) {
            // Stores the requested state under user 0 before the easy mode and setup checks, so
            // the setting can say enabled while the keyboard stays disabled.
            Settings.System.putIntForUser(this.mContext.getContentResolver(), "mobile_keyboard", requested ? 1 : 0, 0);
        }
        if (!requested) {
            enabled = requested;
        } else if (this.mIsEasyModeEnabled) {
            enabled = false;
            if (persist) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels the previous alert so repeated attempts do not stack toasts.
                        if (SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast != null) {
                            SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast.cancel();
                        }
                        Context context = new ContextThemeWrapper(SamsungPhoneWindowManager.this.mContext, 16974123);
                        SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast = Toast.makeText(context, String.format(context.getResources().getString(17042040), context.getResources().getString(17040100)), 1);
                        SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast.setGravity(17, 0, 0);
                        SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast.show();
                    }
                }, 0);
            }
        } else {
            enabled = requested;
            // Until user setup completes, the keyboard stays disabled whatever was requested.
            if (!this.mPolicy.isUserSetupComplete()) {
                enabled = false;
            }
        }
        // The orientation update and handler message fire only when the effective state changes,
        // so repeated calls with the same state do nothing more.
        if (this.mIsMobileKeyboardEnabled != enabled) {
            if (SAFE_DEBUG) {
                Slog.d("SamsungPhoneWindowManager", "notifyMobileKeyboardCoverChanged isEnabled=" + enabled);
            }
            this.mIsMobileKeyboardEnabled = enabled;
            this.mPolicy.updateOrientationListenerLp();
            this.mHandler.sendEmptyMessage(2);
        }
        if (persist) {
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
        }
    }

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
                mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50029, -1, SemVibrationEffect.SemMagnitudeType.TYPE_MAX));
            }
        } else {
            // On detach, the device is woken only when no memo service will start. Otherwise the
            // screen is left to the memo service. When the screen is already on, only user
            // activity is poked.
            if (mPolicy.isKeyguardShowingAndNotOccluded()) {
                if (!startMemoService) {
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(), 4, "SamsungPhoneWindowManager");
                }
            } else if (!screenOn || SemPowerManagerInternal.isInternalDisplayOff(mPowerManagerInternal)) {
                if (!startMemoService) {
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(), 4, "SamsungPhoneWindowManager");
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
                mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50025, -1, SemVibrationEffect.SemMagnitudeType.TYPE_MAX));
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
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(), 4, "SamsungPhoneWindowManager");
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
        mHasFakeMenuKeyRecent = SemViewConfiguration.hasFakeMenuKey(mContext, 1);
        mHasFakeMenuKeyBack = SemViewConfiguration.hasFakeMenuKey(mContext, 2);
        registerGearVrStateListener();
    }

    /**
     * Returns whether feedback was issued, or handed off to SystemUI. Without a vibrator it always
     * returns false, even when always is set. always bypasses only the settings, emergency and
     * keyguard checks below.
     */
    public boolean performHapticFeedbackLw(SemWindowState win, int effectId, boolean always) {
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
        if (SemVibrationEffect.semIsHapticSupported(mVibrator)) {
            switch (effectId) {
                // Ids 0, 1 and 3 are mapped to fixed haptic patterns. Other ids are played only if
                // the index check accepts them, and false is returned otherwise.
                case 0:
                    mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50025, -1, SemVibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 1:
                case 3:
                case 50026:
                    mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50026, -1, SemVibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50027:
                    mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50027, -1, SemVibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50038:
                    mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50038, -1, SemVibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50039:
                    mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50039, -1, SemVibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                case 50040:
                    mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(50040, -1, SemVibrationEffect.SemMagnitudeType.TYPE_TOUCH));
                    return true;
                default:
                    if (SemVibrationEffect.isValidatedVibeIndex(effectId)) {
                        mVibrator.vibrate(SemVibrationEffect.semCreateHaptic(effectId, -1, SemVibrationEffect.SemMagnitudeType.TYPE_TOUCH));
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
                        if (SemVibrationEffect.semIsHapticSupported(mVibrator)) {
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
                        if (SemVibrationEffect.semIsHapticSupported(mVibrator)) {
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
    public int prepareAddWindowLw(SemWindowState win, WindowManager.LayoutParams attrs) {
        int windowType = attrs.type;
        if (windowType != 2011) {
            switch (windowType) {
                case 2430:
                    mGameToolsWindow = win;
                    break;
                case 2431:
                    mGameToolsOverlayWindow = win;
                    break;
                default:
                    switch (windowType) {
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

    /**
     * Registers every broadcast receiver. Sweep and capture actions are received for all users,
     * and only from senders that hold the named permission. The other receivers use this context's
     * user and require no permission.
     */
    void registerRecevier() {
        registerSystemUIReceiver();
        new IntentFilter();
        IntentFilter boot_filter = new IntentFilter();
        boot_filter.addAction("android.intent.action.BOOT_COMPLETED");
        // Priority 1000 puts this receiver ahead of lower-priority receivers when the boot
        // broadcast is delivered in order.
        boot_filter.setPriority(1000);
        this.mContext.registerReceiver(this.mBootCompleteReceiver, boot_filter);
        IntentFilter user_switch_filter = new IntentFilter();
        user_switch_filter.addAction("android.intent.action.USER_SWITCHED");
        this.mContext.registerReceiver(this.mUserSwitchReceiver, user_switch_filter);
        IntentFilter pkg_filter2 = new IntentFilter();
        pkg_filter2.addAction("android.intent.action.PACKAGE_ADDED");
        pkg_filter2.addAction("android.intent.action.PACKAGE_REMOVED");
        pkg_filter2.addAction("android.intent.action.PACKAGE_CHANGED");
        // Package broadcasts carry a package: data URI. A filter without this scheme would not
        // match them.
        pkg_filter2.addDataScheme("package");
        this.mContext.registerReceiver(this.mPackageChangeReceiver, pkg_filter2);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.motion.SWEEP_LEFT");
        intentFilter.addAction("com.samsung.android.motion.SWEEP_RIGHT");
        intentFilter.addAction("com.samsung.android.motion.SWEEP_FULL_SCREEN");
        this.mContext.registerReceiverAsUser(this.mSweepReceiver, UserHandle.ALL, intentFilter, "com.samsung.permission.PALM_MOTION", null);
        IntentFilter cap_filter = new IntentFilter();
        cap_filter.addAction("com.samsung.android.capture.QuickPanelCapture");
        cap_filter.addAction("com.samsung.android.capture.DesktopCapture");
        cap_filter.addAction("com.samsung.android.capture.BixbyCapture");
        this.mContext.registerReceiverAsUser(this.mCaptureReceiver, UserHandle.ALL, cap_filter, "com.samsung.permission.CAPTURE", null);
        IntentFilter policy_filter = new IntentFilter();
        policy_filter.addAction("com.samsung.ssrm.RESOLUTION_CHANGED");
        this.mContext.registerReceiver(this.mPolicyUpdateReceiver, policy_filter);
        // The debug reconfigure receiver is registered only on product development builds.
        if (Build.IS_DEBUGGABLE) {
            IntentFilter reconfig_debug_filter = new IntentFilter("com.samsung.action.DEBUG_RECONFIGURE");
            this.mContext.registerReceiver(this.mReconfigureDebugReceiver, reconfig_debug_filter);
        }
        IntentFilter proximity_change_filter = new IntentFilter();
        proximity_change_filter.addAction("android.intent.action.ACTION_SCREEN_ON_BY_PROXIMITY");
        proximity_change_filter.addAction("android.intent.action.ACTION_SCREEN_OFF_BY_PROXIMITY");
        this.mContext.registerReceiver(this.mProximytyChangeReceiver, proximity_change_filter);
        IntentFilter blocked_hwkeys_filter = new IntentFilter(KioskMode.ACTION_REFRESH_HWKEY_INTERNAL);
        this.mContext.registerReceiver(this.mBlockedHwKeysReceiver, blocked_hwkeys_filter);
    }

    /**
     * Drops every cached reference to the removed window. Later identity checks, such as those in
     * selectAnimationLw, then cannot match a dead window. Each field is checked on its own, so any
     * field holding this window is cleared.
     */
    public void removeWindowLw(SemWindowState win) {
        mOneHandOpPolicy.removeWindowLw(win);
        if (this.mCarModeBar == win) {
            this.mCarModeBar = null;
        }
        if (this.mGameToolsWindow == win) {
            this.mGameToolsWindow = null;
        }
        if (this.mGameToolsOverlayWindow == win) {
            this.mGameToolsOverlayWindow = null;
        }
        if (this.mInputMethod == win) {
            this.mInputMethod = null;
        }
        if (this.mSamsungPayHandlerWindow == win) {
            this.mSamsungPayHandlerWindow = null;
        }
    }

    @Override
    public void requestMetaKeyEvent(ComponentName componentName, boolean enable) {
        this.mSystemKeyPolicy.requestMetaKeyEvent(componentName, enable);
    }

    @Override
    public boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean enable) {
        return this.mSystemKeyPolicy.requestSystemKeyEvent(keyCode, componentName, enable);
    }

    void requestToApplyAodPolicy() {
        this.mRequestedToApplyAodPolicy = true;
    }

    /**
     * Each bar is made transient only when the caller asks for it and the bar currently exists.
     */
    @Override
    public void requestTransientBars(boolean statusBar, boolean navBar) {
        if (this.mPolicy.mStatusBar != null && statusBar) {
            this.mPolicy.requestTransientBars(this.mPolicy.mStatusBar);
        }
        if (this.mPolicy.mNavigationBar != null && navBar) {
            this.mPolicy.requestTransientBars(this.mPolicy.mNavigationBar);
        }
    }

    /**
     * Does nothing while one-hand operation is disabled. Otherwise the start is posted, so it runs
     * on mHandler's thread and not the caller's.
     */
    @Override
    public void restartOneHandOpService() {
        if (isOneHandOpEnabled()) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SamsungPhoneWindowManager.this.mOneHandOpPolicy.startService(false);
                }
            });
        }
    }

    /**
     * Both arguments are ignored. Returns the portrait rotation when an attached view cover has a
     * false switch state or the mobile keyboard is enabled. Returns -1 otherwise, meaning no
     * override.
     */
    public int rotationForOrientationLw(int orientation, int rotation) {
        if (isSupportAndAttachedViewCover() && !this.mCoverState.switchState) {
            return this.mPolicy.mPortraitRotation;
        }
        if (isMobileKeyboardEnabled()) {
            return this.mPolicy.mPortraitRotation;
        }
        return -1;
    }

    public void screenTurnedOff() {
        this.mOneHandOpPolicy.screenTurnedOff();
    }

    /**
     * Returns -1 to suppress the animation, an animation resource for the car mode bar, and 0
     * otherwise. The navigation bar never animates before the device is provisioned.
     */
    public int selectAnimationLw(SemWindowState win, int transit) {
        boolean showingDreamForThisWin;
        if (win == this.mPolicy.mNavigationBar && !isDeviceProvisioned()) {
            return -1;
        }
        if (win == this.mCarModeBar) {
            // The car mode bar animates according to the side it is docked on.
            switch (this.mCarModeBarPosition) {
                // Transits 2 and 4 share one resource, and 1 and 3 share another. Other transits
                // and positions fall through to the checks below and end at 0.
                case 0:
                    if (transit == 2 || transit == 4) {
                        return 17432626;
                    }
                    if (transit == 1 || transit == 3) {
                        return 17432625;
                    }
                    break;
                case 1:
                    if (transit == 2 || transit == 4) {
                        return 17432628;
                    }
                    if (transit == 1 || transit == 3) {
                        return 17432627;
                    }
                    break;
                case 2:
                    if (transit == 2 || transit == 4) {
                        return 17432623;
                    }
                    if (transit == 1 || transit == 3) {
                        return 17432622;
                    }
                    break;
                default:
                    break;
            }
        }
        if (win == this.mPolicy.mStatusBar) {
            // Status bar windows that set this samsungFlags bit are never animated.
            boolean isNoAnimWindow = (SemWindowManagerLayoutParams.samsungFlags(win.getAttrs()) & 0x10000000) != 0;
            if (isForceHideByViewCover() && this.mHideSViewCoverWindowState == null) {
                showingDreamForThisWin = true;
            } else {
                showingDreamForThisWin = false;
            }
            if (isNoAnimWindow || showingDreamForThisWin) {
                return -1;
            }
        } else if (win == this.mPolicy.mNavigationBar && this.mCoverState != null && this.mCoverState.type == 8 && (!this.mCoverState.getSwitchState() || (this.mCoverState.getSwitchState() && !this.mLastClearCoverState))) {
            this.mLastClearCoverState = this.mCoverState.getSwitchState();
            return -1;
        }
        return 0;
    }

    public void sendBroadcastForMHSFactoryTest(String actionname) {
        Slog.d("SamsungPhoneWindowManager", "sendBroadcastForMHSFactoryTest() is called");
        Intent mMHSIntent = new Intent(actionname);
        mMHSIntent.setFlags(268435456);
        mMHSIntent.setFlags(16777216);
        this.mContext.sendBroadcastAsUser(mMHSIntent, UserHandle.CURRENT);
    }

    /**
     * Sends nothing unless safety assurance is enabled. The explicit package limits delivery to
     * that one app.
     */
    public void sendBroadcastForSafetyAssurance() {
        Slog.d("SamsungPhoneWindowManager", "sendBroadcastForSafetyAssurance() is called");
        if (this.mIsSafetyAssuranceEnabled) {
            Intent mSendSafetyAssuranceIntent = new Intent("com.sec.android.app.safetyassurance.action.SAFETY_MESSAGE_TRIGGER");
            mSendSafetyAssuranceIntent.setPackage("com.sec.android.app.safetyassurance");
            this.mContext.sendBroadcastAsUser(mSendSafetyAssuranceIntent, UserHandle.CURRENT);
            Slog.d("SamsungPhoneWindowManager", "Safety mesage broadcasted");
        }
    }

    /**
     * Acts only while a flip-type cover is closed. The cover manager is fetched once and cached.
     * If it is still null, nothing is sent. RemoteException is logged, not thrown.
     */
    public void sendPowerKeyToCover() {
        if (isFlipTypeCoverClosed()) {
            try {
                if (mCoverManager == null) {
                    mCoverManager = getCoverManager();
                }
                if (mCoverManager != null) {
                    mCoverManager.sendPowerKeyToCover();
                }
            } catch (RemoteException e) {
                Log.w("SamsungPhoneWindowManager", "CoverManager threw RemoteException", e);
            }
        }
    }

    /**
     * Uid 1000 is the Android system uid. Any mode other than 0 (AppOpsManager.MODE_ALLOWED) is
     * reset to allowed for this context's package. Failures are logged and swallowed.
     */
    void setAppOpsPermissionIfNeeded(int code) {
        if (this.mAppOpsManager == null) {
            this.mAppOpsManager = (AppOpsManager) this.mContext.getSystemService("appops");
        }
        int mode = this.mAppOpsManager.checkOpNoThrow(code, 1000, this.mContext.getOpPackageName());
        StringBuilder sb = new StringBuilder();
        sb.append("setAppOpsPermissionIfNeeded code=");
        sb.append(code);
        sb.append(" p_name=");
        sb.append(this.mContext.getOpPackageName());
        sb.append(" mode=");
        sb.append(mode);
        Log.d("SamsungPhoneWindowManager", sb.toString());
        if (mode != 0) {
            try {
                this.mAppOpsManager.setMode(code, 1000, this.mContext.getOpPackageName(), 0);
            } catch (Exception e) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Exception occured for AppOpsManager ");
                sb2.append(e);
                Log.d("SamsungPhoneWindowManager", sb2.toString());
            }
        }
    }

    @Override
    public boolean setCoverSwitchState(CoverState state) {
        if (!this.mIsSupportCover) {
            return false;
        }
        // The incoming state is copied only when its switch state differs. Changes in other fields
        // while the switch is unchanged are ignored. mCoverState must be non-null whenever covers
        // are supported.
        if (state != null && state.switchState != this.mCoverState.switchState) {
            this.mCoverState.copyFrom(state);
        }
        // With an attached view cover whose switch is true, the hide window is told to skip hiding
        // once.
        if (isSupportAndAttachedViewCover() && this.mCoverState.switchState && this.mHideSViewCoverWindowState != null) {
            this.mHideSViewCoverWindowState.disableHideSViewCoverOnce(true);
        }
        return true;
    }

    @Override
    public void setDeadzoneHole(Bundle args) {
        if (TspStateManagerPolicy.FEATURE_ENABLED) {
            this.mTspStatePolicy.setDeadzoneHole(args);
        }
    }

    void setInitialDefaultDisplaySize(int width, int height, int density, int initWidth, int initHeight, int initDensity) {
        Resources res = this.mContext.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("setInitialDefaultDisplaySize: width=");
        sb.append(width);
        sb.append(", height=");
        sb.append(height);
        sb.append(", density=");
        sb.append(density);
        sb.append(", initWidth=");
        sb.append(initWidth);
        sb.append(", initHeight=");
        sb.append(initHeight);
        sb.append(", initDensity=");
        sb.append(initDensity);
        Log.i("SamsungPhoneWindowManager", sb.toString());
        if (isMobileKeyboardEnabled()) {
            this.mMobileKeyboardHeight = res.getDimensionPixelSize(17105270);
            int mobileKeyboardNavBarHeight = res.getDimensionPixelSize(17105295);
            // Scale the mobile keyboard sizes when the display height differs from the initial one.
            if (!(initHeight == 0 || initHeight == height)) {
                this.mMobileKeyboardHeight = (int) (((float) this.mMobileKeyboardHeight) * (((float) height) / ((float) initHeight)));
                mobileKeyboardNavBarHeight = (int) (((float) mobileKeyboardNavBarHeight) * (((float) height) / ((float) initHeight)));
            }
            // The same height is used for every rotation argument.
            setNavBarHeightForRotationDefault(mobileKeyboardNavBarHeight, mobileKeyboardNavBarHeight, mobileKeyboardNavBarHeight);
            if (CoreRune.SAFE_DEBUG) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("setInitialDisplaySize: MobileKeyboardHeight=");
                sb2.append(this.mMobileKeyboardHeight);
                sb2.append(" NavBarHeightForMobileKeyboard=");
                sb2.append(mobileKeyboardNavBarHeight);
                Log.i("SamsungPhoneWindowManager", sb2.toString());
            }
        }
        this.mStandAloneTaskBarHeight = res.getDimensionPixelSize(17105773);
        this.mSamsungWindowManagerFuncs.notifyInitialDisplaySizeForAspectRatio(width, height, initHeight, res.getDimensionPixelSize(17104944));
        if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
            this.mNavBarForceTouchPolicy.setInitialDisplaySize(width, height, initWidth, initHeight);
        }
        if (TspStateManagerPolicy.FEATURE_ENABLED) {
            this.mTspStatePolicy.setInitialDisplaySize(initWidth, initHeight, width, height);
        }
        // Converts the dimension from the resources' densityDpi to the given density, rounding to
        // nearest. A densityDpi of 0 falls back to 160. Example: 96 px, density 320, densityDpi
        // 480 gives 96 * 320 / 480 + 0.5 = 64.5, stored as 64.
        this.mCarModeSize = (int) (((res.getDimensionPixelSize(17104962) * density) / (res.getConfiguration().densityDpi != 0 ? (float) res.getConfiguration().densityDpi : 160.0f)) + 0.5f);
    }

    @Override
    public void setNavBarHidePolicy(String pkg, int id, boolean bNeedHide) {
        this.mNavBarHidePolicy.setPolicy(pkg, id, bNeedHide);
    }

    @Override
    public void setPendingIntentAfterUnlock(PendingIntent pendingIntent, Intent extrasIntent) {
        if (this.mPolicy.mKeyguardDelegate != null) {
            SemKeyguardServiceDelegate.setPendingIntentAfterUnlock(this.mPolicy.mKeyguardDelegate, pendingIntent, extrasIntent);
        }
    }

    public void setRotationLw(int rotation) {
        StringBuilder sb = new StringBuilder();
        sb.append("setRotationLw: rotation=");
        sb.append(rotation);
        Slog.d("SamsungPhoneWindowManager", sb.toString());
        // Boost the CPU while the rotation takes place.
        synchronized (this.mLock) {
            if (sRotationBooster == null) {
                sRotationBooster = SemDvfsManager.createInstance(this.mContext, "PWM_ROTATION", 21, 1);
            }
            if (sRotationBooster != null) {
                try {
                    Log.d("SamsungPhoneWindowManager", "sRotationBooster.acquire()");
                    sRotationBooster.acquire();
                } catch (Exception ex) {
                    Log.e("SamsungPhoneWindowManager", "HINT_PWM_ROTATION.acquire is failed");
                    ex.printStackTrace();
                }
            }
        }
        this.mTspStatePolicy.setPortrait(this.mPolicy.isAnyPortrait(rotation));
    }

    @Override
    public void setSafeModeReason(int disabledClicks, int disabledSearches, int disabledCalls, int disabledTrackballClicks, int disabledVolumeKeys, String data) {
        if (this.mPolicy.mSafeMode) {
            if (disabledClicks > 0) {
                this.mSafeModeReason = "KEYCODE_MENU";
            } else if (disabledSearches > 0) {
                this.mSafeModeReason = "KEYCODE_S";
            } else if (disabledCalls > 0) {
                this.mSafeModeReason = "KEYCODE_DPAD_CENTER";
            } else if (disabledTrackballClicks > 0) {
                this.mSafeModeReason = "TRACKBALL_BTN_MOUSE";
            } else if (disabledVolumeKeys > 0) {
                this.mSafeModeReason = "KEYCODE_VOLUME_DOWN";
            } else if (!TextUtils.isEmpty(data)) {
                StringBuilder sb = new StringBuilder();
                sb.append("PROPERTY:");
                sb.append(data);
                this.mSafeModeReason = sb.toString();
            }
        }
    }

    public boolean setUserRotationMode(int mode, int rotation) {
        return false;
    }

    public void setUserRotationUpdateCompleted(boolean completed) {
        this.mUserRotationUpdateCompleted = completed;
    }

    /**
     * An explicit component, started for the current user.
     */
    public void startDirectAccessService() {
        Slog.d("SamsungPhoneWindowManager", "startDirectAccessService() is called");
        Intent directAccessIntent = new Intent("android.intent.action.MAIN");
        directAccessIntent.setPackage("com.samsung.accessibility");
        directAccessIntent.setComponent(DIRECT_ACCESS_COMPONENT);
        this.mContext.startServiceAsUser(directAccessIntent, UserHandle.CURRENT);
    }

    public void startDockOrHome() {
        Slog.d("SamsungPhoneWindowManager", "startDockOrHome");
        boostHome();
        performHomeBroadcast();
    }

    public void systemBooted() {
        // The blocked key cache is fetched only while it is null. If the service is absent or the
        // call fails, it stays null and is tried again on the next call.
        if (this.mBlockedHwKeys == null) {
            try {
                IKioskMode mKioskModeService = IKioskMode.Stub.asInterface(ServiceManager.getService("kioskmode"));
                if (mKioskModeService != null) {
                    this.mBlockedHwKeys = mKioskModeService.getBlockedHwKeysCache();
                    Log.d("SamsungPhoneWindowManager", "Blocked hw keys cache is being refreshed.");
                }
            } catch (RemoteException e) {
                Log.d("SamsungPhoneWindowManager", "Exception while getting kiosk mode service");
            }
        }
        // Binds the smart popup view only when it is not bound yet and packages are waiting for
        // it.
        if (!this.mPolicy.mMultiWindowPolicy.mIsSmartPopUpServiceBind && this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView != null && !this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView.isEmpty()) {
            this.mPolicy.mMultiWindowPolicy.bindSmartPopupView();
        }
        registerDesktopModeManager(this.mContext);
    }

    /**
     * waitUntilScreenshot is logged as homeKeyTriggered. Without a navigation bar, or when it is
     * false, the capture happens at once.
     */
    public void takeScreenshot(int screenshotType, boolean waitUntilScreenshot) {
        StringBuilder sb = new StringBuilder();
        sb.append("takeScreenshot homeKeyTriggered=");
        sb.append(waitUntilScreenshot);
        Slog.d("SamsungPhoneWindowManager", sb.toString());
        if (!this.mPolicy.mHasNavigationBar || !waitUntilScreenshot) {
            takeScreenshot(new ScreenshotInfo(screenshotType, 1, 0, 1));
        } else {
            // In this path no screenshot is taken, and at most the help guide is shown.
            // setShowScreenshotHelpGuide runs only after a successful launch, so a failed launch
            // is retried next time.
            if (shouldShowScreenshotHelpGuide()) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.systemui", "com.android.systemui.screenshot.ScreenshotHelpGuideActivity");
                    intent.setFlags(268500992);
                    this.mPolicy.startActivityAsUser(intent, UserHandle.CURRENT);
                    setShowScreenshotHelpGuide();
                } catch (ActivityNotFoundException e) {
                    Slog.w("SamsungPhoneWindowManager", "No activity to show screenshot help dialog.", e);
                }
            }
            Slog.d("SamsungPhoneWindowManager", "Do not excute screenshot because key concept is changed.");
        }
    }

    /**
     * Returns false without starting anything unless one-hand operation is set to be triggered by
     * the home key.
     */
    boolean toggleOneHandOpByHomeKey() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("toggleOneHandOpByHomeKey() enabled=");
        stringBuilder.append(isOneHandOpTriggeredByHomeKey());
        Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
        if (!isOneHandOpTriggeredByHomeKey()) {
            return false;
        }
        this.mOneHandOpPolicy.startService(true);
        return true;
    }

    /**
     * Returns sysui with bit 16 (0x10) set or cleared. -17 is ~16, so "sysui &= -17" clears only
     * that bit. The rules run in order and later ones win: cocktail bar window type 2 clears it
     * unless the opaque window is an input method window, car mode clears it, and a
     * custom-aspect-ratio top window forces it on when mConventionalModeBarSizeOfTopWindow is
     * nonzero and off otherwise.
     */
    public int updateLightNavigationBarLw(int sysui, SemWindowState opaque) {
        if (this.mCocktailBarManager == null) {
            // The manager is looked up on first use and cached. If the lookup yields null it is
            // retried on the next call, and the cocktail rule is skipped for this one.
            this.mCocktailBarManager = (SemCocktailBarManager) this.mContext.getSystemService("CocktailBarService");
        }
        if (this.mCocktailBarManager != null && this.mCocktailBarManager.getCocktailBarWindowType() == 2) {
            if (opaque != null) {
                if (!opaque.isInputMethodWindow()) {
                    sysui &= -17;
                }
            } else {
                sysui &= -17;
            }
        }
        if (isCarModeEnabled()) {
            sysui &= -17;
        }
        if (opaque != null && opaque.isCustomAspectRatioWindow()) {
            if (this.mConventionalModeBarSizeOfTopWindow != 0) {
                sysui |= 16;
            } else {
                sysui &= -17;
            }
        }
        return sysui;
    }

    public void updateSettings() {
        boolean gestureChanged = false;
        ContentResolver resolver = this.mContext.getContentResolver();
        // All setting reads and field updates happen under mLock. Handler work is posted rather
        // than run inline.
        synchronized (this.mLock) {
            int oneHandOpEnabled = Settings.System.getIntForUser(resolver, "any_screen_enabled", 0, -2);
            // The service is started or stopped only on a change and only after boot completed. A
            // change stored before boot does not start the service from here unless the value
            // changes again.
            if (this.mOneHandOpEnabled != oneHandOpEnabled) {
                this.mOneHandOpEnabled = oneHandOpEnabled;
                if (this.mBootCompleted) {
                    if (isOneHandOpEnabled()) {
                        this.mOneHandOpPolicy.startService(false);
                    } else {
                        this.mOneHandOpPolicy.stopService();
                    }
                }
            }
            this.mOneHandOpTriggeredType = Settings.System.getIntForUser(resolver, "one_handed_op_wakeup_type", 1, -2);
            if (SAFE_DEBUG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("updateSettings(), mOneHandOpEnabled=");
                stringBuilder.append(this.mOneHandOpEnabled);
                stringBuilder.append(", mOneHandOpTriggeredType=");
                stringBuilder.append(this.mOneHandOpTriggeredType);
                stringBuilder.append(", mBootCompleted=");
                stringBuilder.append(this.mBootCompleted);
                stringBuilder.append(", caller=");
                stringBuilder.append(Debug.getCallers(5));
                Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
            }
            String toppSettingsValue = Settings.System.getString(resolver, "double_tab_launch_component");
            if (toppSettingsValue != null) {
                // The value is "package/class". Example: "a.b/a.b.Main" gives ComponentName("a.b",
                // "a.b.Main"). Parts after the second are dropped, and values with fewer than two
                // parts leave the previous component in place. mDoubleTapLaunchIntent must already
                // be set here.
                String[] ary = toppSettingsValue.split("/");
                if (ary != null && ary.length >= 2) {
                    ComponentName toppAppName = new ComponentName(ary[0], ary[1]);
                    // Availability is rechecked only when the component actually changes.
                    if (!toppAppName.equals(this.mDoubleTapLaunchComponentName)) {
                        this.mDoubleTapLaunchComponentName = toppAppName;
                        this.mDoubleTapLaunchIntent.setComponent(this.mDoubleTapLaunchComponentName);
                        this.mIsAvailableDoubleTapLaunch = isActivitiesAvailable(this.mDoubleTapLaunchIntent);
                    }
                }
            }
            int doubleTapLaunchBehavior = Settings.System.getInt(resolver, "double_tab_launch", 0);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("settings changed : new doubleTapLaunchBehavior=");
            stringBuilder2.append(doubleTapLaunchBehavior);
            stringBuilder2.append(" old doubleTapLaunchBehavior=");
            stringBuilder2.append(this.mDoubleTapLaunchBehavior);
            Log.d("SamsungPhoneWindowManager", stringBuilder2.toString());
            if (this.mDoubleTapLaunchBehavior != doubleTapLaunchBehavior) {
                this.mDoubleTapLaunchBehavior = doubleTapLaunchBehavior;
            }
            // The curtain counts only when lcd_curtain and accessibility_enabled are both 1. It is
            // evaluated after the double_tab_launch read, so it overrides mDoubleTapLaunchBehavior
            // with 3 until the next call rereads the setting.
            boolean isAccessCurtainOn = Settings.System.getIntForUser(resolver, "lcd_curtain", 0, -2) == 1 && Settings.Secure.getIntForUser(resolver, "accessibility_enabled", 0, -2) == 1;
            if (isAccessCurtainOn) {
                this.mPolicy.mDoublePressOnPowerBehavior = 101;
                this.mDoubleTapLaunchBehavior = 3;
            } else if (toppSettingsValue != null && this.mDoubleTapLaunchBehavior == 3) {
                this.mPolicy.mDoublePressOnPowerBehavior = 103;
            }
            boolean gestureNavEnabled = Settings.Global.getInt(this.mContext.getContentResolver(), "navigation_bar_gesture_while_hidden", 0) != 0;
            boolean gestureHintEnabled = Settings.Global.getInt(this.mContext.getContentResolver(), "navigation_bar_gesture_hint", 1) != 0;
            // Both gesture values are compared together. A change to either stores both, passes
            // them to PolicyControl, and posts the refresh runnable and message 2 to mHandler.
            if (!(this.mGestureNavBarEnabled == gestureNavEnabled && this.mGestureHintEnabled == gestureHintEnabled)) {
                gestureChanged = true;
            }
            if (gestureChanged) {
                this.mGestureNavBarEnabled = gestureNavEnabled;
                this.mGestureHintEnabled = gestureHintEnabled;
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("updateSettings: mGestureNavBarEnabled=");
                stringBuilder3.append(gestureNavEnabled);
                stringBuilder3.append(", mGestureHintEnabled=");
                stringBuilder3.append(gestureHintEnabled);
                Slog.d("SamsungPhoneWindowManager", stringBuilder3.toString());
                PolicyControl.setGestureNavBarAndHintEnabled(gestureNavEnabled, gestureHintEnabled);
                this.mHandler.post(new SamsungPhoneWindowManagerUpdateSettings0Runnable(this));
                this.mHandler.sendEmptyMessage(2);
            }
            boolean isMobileKeyboardEnabled = Settings.System.getIntForUser(resolver, "mobile_keyboard", 0, 0) == 0;
            this.mHandler.post(new SamsungPhoneWindowManagerUpdateSettings2Runnable(this, isMobileKeyboardEnabled));
            this.mIsDirectAccessEnabled = Settings.System.getIntForUser(this.mContext.getContentResolver(), "direct_access", 0, -2) != 0;
            this.mIsInteractionControlTurnedOn = Settings.System.getIntForUser(resolver, "access_control_use", 0, -2) != 0;
            this.mIsInteractionControlEnabled = Settings.System.getIntForUser(resolver, "access_control_enabled", 0, -2) != 0;
            this.mIsSafetyAssuranceEnabled = Settings.System.getIntForUser(resolver, "send_emergency_message", 0, -2) != 0;
            int carModeGlobalNaviBarPosition = Settings.Secure.getIntForUser(resolver, "car_mode_global_navi_bar_position", 0, -2);
            // Only a changed car-mode nav bar position sends message 2. An unchanged value sends
            // nothing.
            if (carModeGlobalNaviBarPosition != this.mCarModeBarHorizontalPosition) {
                this.mCarModeBarHorizontalPosition = carModeGlobalNaviBarPosition;
                this.mHandler.sendEmptyMessage(2);
            }
            this.mCarModeEnabled = Settings.Secure.getInt(resolver, "car_mode_on", 0) == 1;
            this.mCarModeBlockingSystemKey = Settings.Secure.getInt(resolver, "car_mode_blocking_system_key", 0) == 1;
            this.mCarModeNotSupportBixby = Settings.Secure.getInt(resolver, "car_mode_not_support_bixby", 0) == 1;
            this.mPenNotifyVibrationChecked = Settings.System.getIntForUser(resolver, "pen_attach_detach_vibration", 1, -2) != 0;
            // Folder sound settings are read only when mFolderTypeFeature is nonzero. Otherwise
            // the fields keep their initial false and null values.
            if (this.mFolderTypeFeature != 0) {
                this.mFolderSoundEnable = Settings.System.getIntForUser(resolver, "folder_sounds_enabled", 0, -2) != 0;
                this.mFolderOpenSound = Settings.System.getStringForUser(resolver, "folder_open_sound", -2);
                this.mFolderCloseSound = Settings.System.getStringForUser(resolver, "folder_close_sound", -2);
            }
            this.mReducedAnimationEnabled = Settings.System.getIntForUser(resolver, "reduce_animations", 0, -2) != 0;
            this.mIsEasyModeEnabled = Settings.System.getIntForUser(resolver, "easy_mode_switch", 1, -2) == 0;
            if (this.mPolicy.mMultiWindowPolicy != null) {
                this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView = Settings.Secure.getStringForUser(resolver, "floating_noti_package_list", -2);
                // Smart popup binding changes only after system boot. It binds when unbound and
                // the package list is non-empty, and unbinds when bound and the list is the empty
                // string. A null list leaves the binding as it is.
                if (this.mPolicy.mSystemBooted) {
                    if (!this.mPolicy.mMultiWindowPolicy.mIsSmartPopUpServiceBind && this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView != null && !this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView.isEmpty()) {
                        this.mPolicy.mMultiWindowPolicy.bindSmartPopupView();
                    } else if (this.mPolicy.mMultiWindowPolicy.mIsSmartPopUpServiceBind && this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView != null && this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView.isEmpty()) {
                        this.mPolicy.mMultiWindowPolicy.unBindSmartPopupView();
                    }
                }
            }
        }
    }

    public int updateSystemBarsLw(SemWindowState win, SemWindowState navBar, int rotation, int sysui) {
        // While game tools are visible and sysui has bit 27 (134217728 = 0x08000000) set, the
        // transient nav bar is kept showing. On the first call after that ends, the keep flag is
        // cleared, mShouldHideTransientNavBar is set and bit 29 (536870912 = 0x20000000) is added
        // once. Later calls return sysui unchanged.
        if (isGameToolsVisibleLw() && (134217728 & sysui) != 0) {
            this.mShouldKeepTransientNavBarShowing = true;
        } else if (this.mShouldKeepTransientNavBarShowing) {
            this.mShouldKeepTransientNavBarShowing = false;
            this.mShouldHideTransientNavBar = true;
            sysui |= 536870912;
        }
        return sysui;
    }

    public void updateSystemUiVisibilityLw() {
        SemWindowState newFocus;
        if (this.mPolicy.mMultiDisplayPolicy != null) {
            newFocus = this.mPolicy.mMultiDisplayPolicy.getFocusedWindow(0);
        } else {
            newFocus = this.mPolicy.mFocusedWindow;
        }
        SemWindowState topState = this.mPolicy.mTopFullscreenOpaqueWindowState;
    }

    @Override
    public void updateTopActivity(ComponentName componentName) {
        this.mSystemKeyPolicy.updateTopActivity(componentName);
    }

    public void updateTouchableArea(boolean hide) {
        // The file is written only when the state changes, so repeated calls with the same value
        // do nothing. The field is updated before the write, so a failed write is not retried by a
        // later call with the same value. The command is "set_touchable_area,1" or
        // "set_touchable_area,0".
        if (this.mTouchableAreaChanged != hide) {
            this.mTouchableAreaChanged = hide;
            StringBuilder cmdBuilder = new StringBuilder();
            cmdBuilder.append("set_touchable_area,");
            cmdBuilder.append(hide ? "1" : "0");
            String cmd = cmdBuilder.toString();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("updateTouchableArea =");
            stringBuilder.append(cmd);
            Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
            FileOutputStream fos = null;
            // Sends the command to the touchscreen driver's sysfs node
            try {
                File f = new File(System.getProperty("program.root", "") + "/sys/class/sec/tsp/cmd");
                if (f.exists()) {
                    if (f.canWrite()) {
                        fos = new FileOutputStream(f);
                        fos.write(cmd.getBytes("UTF-8"));
                        fos.flush();
                    } else {
                        Slog.e("SamsungPhoneWindowManager", "The file is not writable");
                    }
                } else {
                    Slog.e("SamsungPhoneWindowManager", "The file is not exist.");
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex22) {
                        ex22.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex222) {
                        ex222.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    public void takeScreenshot(ScreenshotInfo info) {
        if (isScreenCaptureEnabled(true)) {
            synchronized (this.mScreenshotLock) {
                if (SAFE_DEBUG) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("takeScreenshot event=");
                    stringBuilder.append(info.getShotType());
                    stringBuilder.append(" sweepDirection=");
                    stringBuilder.append(info.getSweepDirection());
                    stringBuilder.append(" screenshotDisplay=");
                    stringBuilder.append(info.getScreenshotDisplay());
                    stringBuilder.append(" screenshotOrigin=");
                    stringBuilder.append(info.getScreenshotOrigin());
                    stringBuilder.append(" mapSize=");
                    stringBuilder.append(this.mServiceConnectionMap.size());
                    Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
                }
                UserHandle screenshotUser = UserHandle.CURRENT;
                // The target user changes only when the Knox version is "2.0". A focused Knox
                // workspace that is a premium container, or a secure folder id, gets its own
                // UserHandle. Any other id, or a null UserInfo, keeps the current user.
                if ("2.0".equals(SemPersonaManager.getKnoxInfo().getString("version"))) {
                    int userId = getPersonaManager().getFocusedKnoxId();
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("screenshot: current active user is ");
                    stringBuilder2.append(userId);
                    Slog.d("SamsungPhoneWindowManager", stringBuilder2.toString());
                    UserInfo currentUser = getUserManager().getUserInfo(userId);
                    screenshotUser = (currentUser == null || !((SemUserInfo.isKnoxWorkspace(currentUser) && SemUserInfo.isPremiumContainer(currentUser)) || SemPersonaManager.isSecureFolderId(userId))) ? UserHandle.CURRENT : new UserHandle(userId);
                    // Checked last, so kiosk mode overrides the focused-container choice.
                    if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                        screenshotUser = new UserHandle(getPersonaManager().getKioskId());
                    }
                }
                // At most three screenshot connections may be outstanding. The map counts binds
                // not yet released, so a fourth request inside the 10-second window is dropped
                // with only a log line.
                if (this.mServiceConnectionMap.size() < 3) {
                    Intent intent = new Intent();
                    ComponentName cn;
                    // Display 2 goes to the desktop systemui screenshot service; every other value
                    // goes to systemui.
                    if (info.getScreenshotDisplay() == 2) {
                        cn = new ComponentName("com.samsung.desktopsystemui", "com.samsung.desktopsystemui.screenshot.TakeScreenshotService");
                        Slog.d("SamsungPhoneWindowManager", "takeScreenshot : start desktopsystemui.");
                        intent.setComponent(cn);
                    } else {
                        cn = new ComponentName("com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService");
                        Slog.d("SamsungPhoneWindowManager", "takeScreenshot : systemui.");
                        intent.setComponent(cn);
                    }
                    ServiceConnection conn = new ServiceConnectionForScreenshotEffect(info);
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("screenshot is taken for user ");
                    stringBuilder3.append(screenshotUser.getIdentifier());
                    Slog.d("SamsungPhoneWindowManager", stringBuilder3.toString());
                    // Only a successful bind is put in the map and gets a timeout. After 10000 ms
                    // the runnable unbinds the connection if its entry is still there.
                    if (this.mContext.bindServiceAsUser(intent, conn, 1, screenshotUser)) {
                        ScreenshotRunnable queueOnTimeout = new ScreenshotRunnable(conn);
                        this.mServiceConnectionMap.put(conn, queueOnTimeout);
                        this.mHandler.postDelayed(queueOnTimeout, 10000);
                    }
                } else {
                    Slog.d("SamsungPhoneWindowManager", "ConnectedScreenshotService is over 3, so do not take screenshot.");
                }
            }
            return;
        }
        if (SAFE_DEBUG) {
            Slog.d("SamsungPhoneWindowManager", "can not takescreenshot");
        }
    }

    /**
     * Defaults before the constructor runs are shot type 1, sweep direction 1, display 0, origin 1
     * and no bundle.
     */
    private static class ScreenshotInfo {
        private Bundle mBundle = null;
        private int mScreenshotDisplay = 0;
        private int mScreenshotOrigin = 1;
        private int mShotType = 1;
        private int mSweepDirection = 1;

        ScreenshotInfo(int shotType, int direction, int screenshotDisplay, int origin) {
            this.mShotType = shotType;
            this.mSweepDirection = direction;
            this.mScreenshotDisplay = screenshotDisplay;
            this.mScreenshotOrigin = origin;
        }

        public int getScreenshotDisplay() {
            return this.mScreenshotDisplay;
        }

        public int getScreenshotOrigin() {
            return this.mScreenshotOrigin;
        }

        public int getShotType() {
            return this.mShotType;
        }

        public int getSweepDirection() {
            return this.mSweepDirection;
        }

        public Bundle getBundle() {
            return this.mBundle;
        }

        public void setScreenshotDisplay(int screenshotDisplay) {
            this.mScreenshotDisplay = screenshotDisplay;
        }

        public void setScreenshotOrigin(int screenshotOrigin) {
            this.mScreenshotOrigin = screenshotOrigin;
        }

        public void setShotType(int shotType) {
            this.mShotType = shotType;
        }

        public void setSweepDirection(int sweepDirection) {
            this.mSweepDirection = sweepDirection;
        }

        public void setBundle(Bundle bundle) {
            this.mBundle = bundle;
        }
    }

    private class SFinderLaunchPolicy {
        private static final String TAG = "SFinderLaunchPolicy";
        private final String FEATURE_NAME = "com.sec.feature.findo";
        private final String SFINDER_CLS = "com.samsung.android.app.galaxyfinder.GalaxyFinderActivity";
        private final String SFINDER_PKG = "com.samsung.android.app.galaxyfinder";
        private String[] mDeniedActivities;
        private boolean mFeatureCached;
        private boolean mFeatureEnabled;
        private Runnable mLaunchSFinder;
        private Intent mSFinderIntent;

        private SFinderLaunchPolicy() {
            this.mFeatureCached = false;
            this.mFeatureEnabled = false;
            // Entries are compared with ComponentName.toShortString(), so they use its
            // "{package/class}" form, braces included.
            this.mDeniedActivities = new String[]{"{com.android.phone/com.android.phone.UsimDownload}"};
            this.mLaunchSFinder = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The top activity is read again when the runnable runs, so it may differ
                        // from the one isDeniedActivity checked.
                        ComponentName top = SamsungPhoneWindowManager.this.mSystemKeyPolicy.getCurrentTopActivity();
                        if (top != null) {
                            Slog.d(SFinderLaunchPolicy.TAG, "mStartSFinder: top=" + top.toShortString());
                            // The intent is shared between launches, and each run overwrites the
                            // previous componentname extra.
                            SFinderLaunchPolicy.this.mSFinderIntent.putExtra("componentname", top.toString());
                            SamsungPhoneWindowManager.this.mPolicy.startActivityAsUser(SFinderLaunchPolicy.this.mSFinderIntent, UserHandle.CURRENT);
                            return;
                        }
                        Slog.d(SFinderLaunchPolicy.TAG, "mStartSFinder: Unknown top activity!");
                    } catch (Exception e) {
                        Slog.e(SFinderLaunchPolicy.TAG, "mStartSFinder: Cannot launch activity : " + e);
                    }
                }
            };
            this.mSFinderIntent = new Intent();
            this.mSFinderIntent.setComponent(new ComponentName("com.samsung.android.app.galaxyfinder", "com.samsung.android.app.galaxyfinder.GalaxyFinderActivity"));
            this.mSFinderIntent.putExtra("callername", 0);
        }

        /**
         * Returns false only when there is no context. The feature flag is read from the package
         * manager once and kept for the life of this object.
         */
        private boolean ensureFeatureCached() {
            if (SamsungPhoneWindowManager.this.mContext == null) {
                return false;
            }
            if (!this.mFeatureCached) {
                this.mFeatureEnabled = SamsungPhoneWindowManager.this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.findo");
                this.mFeatureCached = true;
            }
            return true;
        }

        private boolean isDeniedActivity() {
            ComponentName top = SamsungPhoneWindowManager.this.mSystemKeyPolicy.getCurrentTopActivity();
            // An unknown top activity counts as denied.
            if (top == null) {
                return true;
            }
            String topCmp = top.toShortString();
            for (String dNm : this.mDeniedActivities) {
                if (dNm.equals(topCmp)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A launch needs boot completed, the feature present, a top activity not denied, a
         * provisioned device, an unlocked keyguard, and neither factory nor automatic test mode.
         * Each refusal logs all the inputs.
         */
        private boolean isLaunchable() {
            boolean featureCached = ensureFeatureCached();
            if (featureCached && SamsungPhoneWindowManager.this.mBootCompleted) {
                boolean denied = isDeniedActivity();
                boolean provisioned = SamsungPhoneWindowManager.this.isDeviceProvisioned();
                boolean kgLocked = SamsungPhoneWindowManager.this.mPolicy.isKeyguardLocked();
                boolean factoryMode = SemFactoryTest.isFactoryMode();
                boolean automaticTestMode = SemFactoryTest.isAutomaticTestMode(SamsungPhoneWindowManager.this.mContext);
                if (this.mFeatureEnabled && !denied && provisioned && !kgLocked && !factoryMode && !SemFactoryTest.isAutomaticTestMode(SamsungPhoneWindowManager.this.mContext)) {
                    return true;
                }
                Slog.d(TAG, "isLaunchable mFeatureEnabled=" + this.mFeatureEnabled + " isDeniedActivity=" + denied + " isDeviceProvisioned=" + provisioned + " isKeyguardLocked=" + kgLocked + " isFactoryMode=" + factoryMode + " isAutomaticTestMode=" + automaticTestMode);
                return false;
            }
            Slog.d(TAG, "isLaunchable: mBootCompleted=" + SamsungPhoneWindowManager.this.mBootCompleted + " ensureFeatureCached=" + featureCached);
            return false;
        }

        /**
         * Returns whether the feature exists, not whether a launch was posted. It is true even
         * when isLaunchable refused.
         */
        private boolean launch() {
            if (!ensureFeatureCached()) {
                return false;
            }
            if (isLaunchable()) {
                // Removing before posting keeps at most one pending launch, however often this is
                // called before the handler runs.
                SamsungPhoneWindowManager.this.mHandler.removeCallbacks(this.mLaunchSFinder);
                SamsungPhoneWindowManager.this.mHandler.post(this.mLaunchSFinder);
            }
            return this.mFeatureEnabled;
        }
    }

    private class SamsungPolicyHandler extends Handler {
        private static final int MSG_ENDCALL_DELAYED_PRESS = 3;
        private static final int MSG_RECONFIGURE_DEFAULT_DISPLAY = 2;
        private static final int MSG_REQUEST_TRAVERSAL_BY_PWM = 60;
        private static final int MSG_SET_IN_TOUCH_MODE = 1;

        @Override
        public void handleMessage(Message msg) {
            // Only message 2 is acted on; it reconfigures display 0. Every other what value is
            // dropped.
            switch (msg.what) {
                case 2:
                    SamsungPhoneWindowManager.this.mSamsungWindowManagerFuncs.reconfigureDisplay(0);
                    return;
                default:
                    return;
            }
        }
    }

    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        void observe() {
            ContentResolver resolver = SamsungPhoneWindowManager.this.mContext.getContentResolver();
            // any_screen_running is reset to 0 for the current user (-2) each time observation
            // starts. Observers with -1 watch all users, and those with -2 only the current one.
            Settings.System.putIntForUser(resolver, "any_screen_running", 0, -2);
            resolver.registerContentObserver(Settings.System.getUriFor("any_screen_enabled"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("one_handed_op_wakeup_type"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("double_tab_launch"), false, this, -1);
            resolver.registerContentObserver(Settings.Global.getUriFor("navigation_bar_gesture_while_hidden"), false, this, -1);
            resolver.registerContentObserver(Settings.Global.getUriFor("navigation_bar_gesture_hint"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("mobile_keyboard"), false, this, -1);
            // mobile_keyboard is reset to 0 for user 0 after its observer is registered, so that
            // write also triggers updateSettings.
            Settings.System.putIntForUser(resolver, "mobile_keyboard", 0, 0);
            resolver.registerContentObserver(Settings.System.getUriFor("direct_access"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("access_control_use"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("access_control_enabled"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("send_emergency_message"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("lcd_curtain"), false, this, -1);
            resolver.registerContentObserver(Settings.Secure.getUriFor("accessibility_enabled"), false, this, -1);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_global_navi_bar_position"), false, this, -2);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_on"), false, this, -2);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_blocking_system_key"), false, this, -2);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_not_support_bixby"), false, this, -2);
            // folder_sounds_enabled is watched only when mFolderTypeFeature is non-zero.
            if (SamsungPhoneWindowManager.this.mFolderTypeFeature != 0) {
                resolver.registerContentObserver(Settings.System.getUriFor("folder_sounds_enabled"), false, this, -1);
            }
            resolver.registerContentObserver(Settings.System.getUriFor("pen_attach_detach_vibration"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("reduce_animations"), false, this, -1);
            resolver.registerContentObserver(Settings.Secure.getUriFor("floating_noti_package_list"), false, this, -1);
            // Applies the current values once at start instead of waiting for a first change.
            SamsungPhoneWindowManager.this.updateSettings();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The uri is ignored, so a change to any watched setting reruns the whole update.
            SamsungPhoneWindowManager.this.updateSettings();
        }
    }

    private class ServiceConnectionForScreenshotEffect implements ServiceConnection {
        private ScreenshotInfo mScreenshotInfo;

        ServiceConnectionForScreenshotEffect(ScreenshotInfo info) {
            this.mScreenshotInfo = info;
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            ArrayList<Integer> floatingWindowInfo = new ArrayList<>();
            Rect statusbar = new Rect();
            Rect safeInset = new Rect();
            boolean statusbarVisibility;
            boolean navigationbarVisibility;
            // Bar visibility and focused-window info are read under the window manager lock. That
            // lock is released before mScreenshotLock is taken, so this method never holds both.
            synchronized (SamsungPhoneWindowManager.this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                statusbarVisibility = SamsungPhoneWindowManager.this.isStatusBarVisibleLw();
                navigationbarVisibility = SamsungPhoneWindowManager.this.isNavigationBarVisibleLw();
                SamsungPhoneWindowManager.this.mSamsungWindowManagerFuncs.getFocusedWindowInfoForScreenshotLw(floatingWindowInfo, statusbar, safeInset);
            }
            synchronized (SamsungPhoneWindowManager.this.mScreenshotLock) {
                // The connection may already have been unbound by its ScreenshotRunnable. Only a
                // connection still in the map gets a request, so a late bind after the timeout
                // sends nothing.
                if (SamsungPhoneWindowManager.this.mServiceConnectionMap.containsKey(this)) {
                    Messenger messenger = new Messenger(service);
                    // Shot type 100 asks for a capture of the focused floating window. With no
                    // window info it falls back to type 1, the full-screen default. This must run
                    // before Message.obtain, which copies the shot type into what.
                    if (this.mScreenshotInfo.getShotType() == 100) {
                        if (SamsungPhoneWindowManager.SAFE_DEBUG) {
                            Log.d("SamsungPhoneWindowManager", "print arrayList focusedWindowInfo=" + floatingWindowInfo + " mFocusedWindow=" + SamsungPhoneWindowManager.this.mPolicy.mFocusedWindow);
                        }
                        if (floatingWindowInfo.isEmpty()) {
                            Log.d("SamsungPhoneWindowManager", "change shotType to fullscreen");
                            this.mScreenshotInfo.setShotType(1);
                        }
                    }
                    Message msg = Message.obtain(null, this.mScreenshotInfo.getShotType());
                    // Unbinds the service once the screenshot effect replies
                    Handler h = new Handler(SamsungPhoneWindowManager.this.mHandler.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Map membership decides who unbinds. Whichever of this reply handler
                            // and the ScreenshotRunnable takes the lock first unbinds and removes
                            // the entry, and the other then finds nothing. Removing the callback
                            // also stops the pending timeout from running.
                            synchronized (SamsungPhoneWindowManager.this.mScreenshotLock) {
                                ScreenshotRunnable sr = SamsungPhoneWindowManager.this.mServiceConnectionMap.get(ServiceConnectionForScreenshotEffect.this);
                                if (sr != null) {
                                    SamsungPhoneWindowManager.this.mContext.unbindService(ServiceConnectionForScreenshotEffect.this);
                                    SamsungPhoneWindowManager.this.mHandler.removeCallbacks(sr);
                                    SamsungPhoneWindowManager.this.mServiceConnectionMap.remove(ServiceConnectionForScreenshotEffect.this);
                                }
                            }
                        }
                    };
                    msg.replyTo = new Messenger(h);
                    // Each flag is 1 when its bar is visible and 0 otherwise. For example, status
                    // bar shown and navigation bar hidden gives arg1=1, arg2=0.
                    msg.arg2 = 0;
                    msg.arg1 = 0;
                    if (statusbarVisibility) {
                        msg.arg1 = 1;
                    }
                    if (navigationbarVisibility) {
                        msg.arg2 = 1;
                    }
                    int rotation = SamsungPhoneWindowManager.this.mPolicy.mDisplay.getRotation();
                    Bundle data = new Bundle();
                    data.putInt("statusBarHeight", statusbar.top);
                    data.putInt("navigationBarHeight", SamsungPhoneWindowManager.this.mPolicy.getNavigationBarHeight(rotation, SamsungPhoneWindowManager.this.mPolicy.mUiMode));
                    data.putInt("sweepDirection", this.mScreenshotInfo.getSweepDirection());
                    data.putInt("capturedDisplay", this.mScreenshotInfo.getScreenshotDisplay());
                    data.putInt("capturedOrigin", this.mScreenshotInfo.getScreenshotOrigin());
                    // An all-zero inset is not sent, so the inset keys appear only when at least
                    // one edge is non-zero.
                    if (!safeInset.equals(new Rect())) {
                        data.putInt("safeInsetLeft", safeInset.left);
                        data.putInt("safeInsetTop", safeInset.top);
                        data.putInt("safeInsetRight", safeInset.right);
                        data.putInt("safeInsetBottom", safeInset.bottom);
                        if (SamsungPhoneWindowManager.SAFE_DEBUG) {
                            Slog.d("SamsungPhoneWindowManager", "Send the safeInset info for screenshot, safeInsetLeft=" + safeInset.left + ", safeInsetTop=" + safeInset.top + ", safeInsetRight=" + safeInset.right + ", safeInsetBottom=" + safeInset.bottom);
                        }
                    }
                    // The shared bundle may be null, in which case the key holds null.
                    data.putBundle("captureSharedBundle", this.mScreenshotInfo.getBundle());
                    // Read again after the possible fallback, so the window list is attached only
                    // when type 100 survived.
                    if (this.mScreenshotInfo.getShotType() == 100) {
                        data.putIntegerArrayList("windowCapture", floatingWindowInfo);
                    }
                    msg.setData(data);
                    // If sending fails, no reply ever arrives. The ScreenshotRunnable mapped to
                    // this connection is then the only thing left that can unbind it.
                    try {
                        messenger.send(msg);
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    }

    @Override
    public void updateTspInputMethodPolicy(SemWindowState win, boolean force) {
        if (TspStateManagerPolicy.FEATURE_ENABLED) {
            // With force set and win focused, the input method policy is applied using
            // mInputMethod. Otherwise, including force with an unfocused win, the focused window's
            // policy is refreshed if there is one.
            if (force && win == this.mPolicy.mFocusedWindow) {
                this.mTspStatePolicy.updateInputMethodPolicy(this.mInputMethod);
            } else if (this.mPolicy.mFocusedWindow != null) {
                this.mTspStatePolicy.updateWindowPolicy(this.mPolicy.mFocusedWindow, null);
            }
        }
    }

    @Override
    public void updateTspWindowPolicy(SemWindowState win) {
        // Only the focused window updates the touch policy; null or unfocused windows are ignored.
        if (TspStateManagerPolicy.FEATURE_ENABLED && win != null && win == this.mPolicy.mFocusedWindow) {
            this.mTspStatePolicy.updateWindowPolicy(win, null);
        }
    }

    /**
     * True only for a window with no app token, with fullscreen attrs, and with a frame exactly
     * the unrestricted screen size. For example, a 1080x2210 frame on a 1080x2220 unrestricted
     * screen returns false.
     */
    public boolean useFocusedWindowOverNavColorWinLw(SemWindowState win, SemWindowState targetInputWindow) {
        if (win == null || win.getAppToken() != null || !win.getAttrs().isFullscreen() || win.getFrameLw().width() != this.mUnrestrictedScreenWidth || win.getFrameLw().height() != this.mUnrestrictedScreenHeight) {
            return false;
        }
        // An input-method target is rejected while the target input window is itself an input
        // method window.
        if (win.isInputMethodTarget() && targetInputWindow != null && targetInputWindow.isInputMethodWindow()) {
            return false;
        }
        // The window must not hide the navigation bar
        if ((PolicyControl.getSystemUiVisibility(win, null) & 2) != 0) {
            return false;
        }
        return true;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, be thrown without being
     * declared. The declared return type is never actually returned.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
