package com.android.server.policy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CameraManager.TorchCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.dreams.IDreamManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Slog;
import android.util.SparseIntArray;
import android.view.IApplicationToken;
import android.widget.Toast;
import com.android.server.LocalServices;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.IKioskMode;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.os.SemDvfsManager;
import com.samsung.android.rune.CoreRune;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds key, screenshot, pen and torch handling on top of PhoneWindowManager. The constructor
 * attaches this instance to that policy and builds the key-handling sub-managers.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean DEBUG = false;
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    private static String mCameraId;
    private static SemDvfsManager sRotationBooster;
    private static SemDvfsManager sWakeUpBooster;
    private final String ACCESSIBILITY_DARKSCREEN_POWERKEY_DOUBLECLICK = "ADPD";
    private final String ACTION_PANIC_CALL = "com.samsung.android.action.PANIC_CALL";
    private final int BATTERY_CONVERSING_MODE = 2;
    private final String DEX_CALL_METHOD_GET = "getSettings";
    private final Uri DEX_CONTENT_URI = Uri.parse("content://com.sec.android.desktopmode.uiservice.SettingsProvider/settings");
    private final int DISPATCHING = 0;
    private final int DISPATCHING_UNKNOWN = -2;
    final int DOUBLE_TAP_HOME_KEY_DISABLED = 0;
    final int DOUBLE_TAP_HOME_KEY_ENABLED = 1;
    final int DOUBLE_TAP_POWER_KEY_DISABLED = 2;
    final int DOUBLE_TAP_POWER_KEY_ENABLED = 3;
    private final int DUAL_LCD = 2;
    private final int EMERGENCY_MODE = 0;
    private final String EXTRAS_PANIC_CALL = "panic_call";
    private final String EXTRA_ACCESSIBILITY_DARKSCREEN_POWERKEY_DOUBLECLICK = "PowerKey DoubleClick";
    public final String EXTRA_VOICE_CALL_HOMEKEY_CLICK = "HomeKey Click";
    public final String EXTRA_VOICE_CALL_RECENTKEY_CLICK = "RecentKey Click";
    private final String INTENT_BIXBY_CAPTURE = "com.samsung.android.capture.BixbyCapture";
    private final String INTENT_DESKTOP_CAPTURE = "com.samsung.android.capture.DesktopCapture";
    private final String INTENT_QUICK_PANEL_CAPTURE = "com.samsung.android.capture.QuickPanelCapture";
    private final String INTENT_SWEEP_FULL_SCREEN = "com.samsung.android.motion.SWEEP_FULL_SCREEN";
    private final String INTENT_SWEEP_LEFT = "com.samsung.android.motion.SWEEP_LEFT";
    private final String INTENT_SWEEP_RIGHT = "com.samsung.android.motion.SWEEP_RIGHT";
    final int MAX_SCREENSHOT_CONNECTION = 3;
    private final String MHS_POWERKEY_SHORTPRESS_INTENT = "com.sec.factory.MHS_POWERKEY_SHORTPRESS";
    private final String MHS_RESETKEY_SHORTPRESS_INTENT = "com.sec.factory.MHS_RESETKEY_SHORTPRESS";
    final int MULTI_PRESS_POWER_CURTAIN_MODE = 101;
    final int MULTI_PRESS_POWER_LAUNCH_CAMERA = 103;
    final int MULTI_PRESS_POWER_LAUNCH_FOTA_UPDATE = 201;
    final int MULTI_PRESS_POWER_ONE_TOUCH_REPORT_MODE = 105;
    final int MULTI_PRESS_POWER_PANIC_MODE = 104;
    final int MULTI_PRESS_POWER_SOS_MESSAGE_MODE = 102;
    private final int NEED_SENSOR = 1;
    private final int NORMAL = -1;
    private final int NOT_FOLDER = 0;
    private final int NO_CONDITION = 0;
    private final int NO_DISPATCHING = -1;
    private final int NO_NEED_SENSOR = 2;
    private final String PERMISSION_PANIC_CALL = "com.samsung.android.permission.PANIC_CALL";
    private final String SCREEN_OFF_MEMO_CLASS_NAME = "com.samsung.android.app.notes.screenoffmemo.ScreenOffMemoService";
    private final String SCREEN_OFF_MEMO_PACKAGE_NAME = "com.samsung.android.app.notes";
    private final int SINGLE_LCD = 1;
    private final String SNOTE_CLASS_NAME = "com.samsung.android.snote.control.ui.quickmemo.service.InstantMemo_Service";
    private final String SNOTE_PACKAGE_NAME = "com.samsung.android.snote";
    private final String TRACKING_ID = "YOUR_TRACKING_ID";
    private final int ULTRA_POWER_SAVING_MODE = 1;
    private final String VOICE_CALL_HOMEKEY_ANSWER = "VCHA";
    public final String VOICE_CALL_HOMEKEY_CLICK = "VCHK";
    private final String VOICE_CALL_POWERKEY_ENDCALL = "VCPE";
    private final String VOICE_CALL_POWERKEY_SIELNCE = "VCPS";
    public final String VOICE_CALL_RECENTKEY_CLICK = "VCRK";
    private boolean bIsTorchOn = false;
    private long mActiveKeyCurTime = 0;
    /**
     * Running this clears the triggered state. The other flag-reset runnables below follow the
     * same pattern of one assignment per run.
     */
    private final Runnable mActiveKeyPress = () -> {
        mActiveKeyTriggered = false;
    };
    private boolean mActiveKeyTriggered = false;
    HashSet<IApplicationToken> mAppsToBeHiddenBySViewCover = new HashSet<>();
    private boolean mBackKeyConsumed = false;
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
    private ComponentName mBixbyComponent = null;
    boolean mBixbyEnabledOnDEX = false;
    private String mBixbyMsg = null;
    Toast mBixbyToast = null;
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
    boolean mBootCompleted = false;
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
    private int mCarModeBarHorizontalPosition = 0;
    private int mCarModeBarPosition = 2;
    private final Runnable mCleanWatchLaunchingFlagRunnable = () -> {
        mWatchLaunching = false;
    };
    Context mContext;
    private Thread mContextLoggingThread = null;
    int mConventionalModeBarSizeOfTopWindow = 0;
    private WindowManagerPolicy.WindowState mCoverWindow = null;
    boolean mDoubleTapEnabled = true;
    int mDoubleTapLaunchBehavior = 0;
    ComponentName mDoubleTapLaunchComponentName = null;
    Intent mDoubleTapLaunchIntent;
    IDreamManager mDreamManager = null;
    private EnterpriseDeviceManager mEDM = null;
    /**
     * Running this marks the reset key as consumed, so later handling can tell the chord already
     * fired.
     */
    Runnable mFactoryResetChordLongPressRunning = () -> {
        mResetKeyConsumed = true;
    };
    int mFifthPressOnPowerBehavior;
    Intent mFifthTapLaunchIntent;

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
                    PhoneWindowManager.DEBUG = debugFlags[0];
                    PhoneWindowManager.localLOGV = debugFlags[1];
                    PhoneWindowManager.DEBUG_INPUT = debugFlags[2];
                    PhoneWindowManager.DEBUG_KEYGUARD = debugFlags[3];
                    PhoneWindowManager.DEBUG_LAYOUT = debugFlags[4];
                    PhoneWindowManager.DEBUG_SPLASH_SCREEN = debugFlags[5];
                    PhoneWindowManager.DEBUG_WAKEUP = debugFlags[6];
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
        this.mPolicy = (PhoneWindowManager) policy;
        this.mSamsungWindowManagerFuncs = samsungWindowManagerFuncs;
        // The policy gets its back-reference before the sub-managers below are created. Anything
        // reached from setSamsungPolicy therefore cannot use them yet.
        this.mPolicy.setSamsungPolicy(this);
        this.mVibrator = (Vibrator) context.getSystemService("vibrator");
        this.mPowerManager = (PowerManager) this.mContext.getSystemService("power");
        this.mPowerManagerInternal = (PowerManagerInternal) LocalServices.getService(PowerManagerInternal.class);
        this.mTelephonyManager = (TelephonyManager) this.mContext.getSystemService("phone");
        // Created only when the feature flag is set; otherwise this constructor leaves
        // mNavBarForceTouchPolicy unassigned.
        if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
            this.mNavBarForceTouchPolicy = new NavBarForceTouchPolicyManager();
        }
        // The sub-managers receive this instance and the policy, both assigned above, so they must
        // be built last.
        this.mOneHandOpPolicy = new OneHandOpPolicyManager();
        this.mKeyCombinationPolicy = new KeyCombinationManager(this.mContext, this.mPolicy, this);
        this.mSystemKeyPolicy = new SystemKeyManager(this.mPolicy, this);
        this.mMultiTapKeyPolicy = new MultiTapKeyManager(this.mContext, this.mPolicy, this);
        this.mTspStatePolicy = new TspStateManager();
    }

}
