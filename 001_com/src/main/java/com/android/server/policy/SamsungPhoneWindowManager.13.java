package com.android.server.policy;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;
import com.samsung.android.cover.CoverState;
import com.samsung.android.cover.ICoverManager;
import com.samsung.android.knox.kiosk.IKioskMode;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.os.SemDvfsManager;
import com.samsung.android.rune.CoreRune;
import java.util.Map;
import java.util.Set;

/**
 * Samsung additions to the phone window policy. It caches references to special windows, forwards
 * requests to the feature policy managers, and reads and adjusts state held by mPolicy.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    private static final ComponentName DIRECT_ACCESS_COMPONENT;
    private static SemDvfsManager sRotationBooster = null;
    AppOpsManager mAppOpsManager;
    private Map<Integer, Set<String>> mBlockedHwKeys;
    BroadcastReceiver mBlockedHwKeysReceiver;
    BroadcastReceiver mBootCompleteReceiver;
    BroadcastReceiver mCaptureReceiver;
    private WindowManagerPolicy.WindowState mCarModeBar;
    private int mCarModeBarPosition;
    private int mCarModeSize;
    Context mContext;
    ICoverManager mCoverManager;
    CoverState mCoverState;
    private WindowManagerPolicy.WindowState mGameToolsOverlayWindow;
    private WindowManagerPolicy.WindowState mGameToolsWindow;
    Handler mHandler;
    WindowManagerPolicy.WindowState mHideSViewCoverWindowState;
    private WindowManagerPolicy.WindowState mInputMethod;
    boolean mIsSafetyAssuranceEnabled;
    boolean mIsSupportCover;
    boolean mLastClearCoverState;
    final Object mLock = new Object();
    private int mMobileKeyboardHeight;
    NavBarForceTouchPolicyManager mNavBarForceTouchPolicy;
    NavBarHidePolicyManager mNavBarHidePolicy;
    private OneHandOpPolicyManager mOneHandOpPolicy;
    BroadcastReceiver mPackageChangeReceiver;
    PhoneWindowManager mPolicy;
    private BroadcastReceiver mPolicyUpdateReceiver;
    BroadcastReceiver mProximytyChangeReceiver;
    BroadcastReceiver mReconfigureDebugReceiver;
    boolean mRequestedToApplyAodPolicy;
    private String mSafeModeReason;
    WindowManagerPolicy.WindowState mSamsungPayHandlerWindow;
    SamsungWindowManagerPolicy.SamsungWindowManagerFuncs mSamsungWindowManagerFuncs;
    private int mStandAloneTaskBarHeight;
    BroadcastReceiver mSweepReceiver;
    SystemKeyManager mSystemKeyPolicy;
    TspStateManager mTspStatePolicy;
    private boolean mUserRotationUpdateCompleted;
    BroadcastReceiver mUserSwitchReceiver;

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
        if (Debug.semIsProductDev()) {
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
    public void removeWindowLw(WindowManagerPolicy.WindowState win) {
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
    public int selectAnimationLw(WindowManagerPolicy.WindowState win, int transit) {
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
            boolean isNoAnimWindow = (win.getAttrs().samsungFlags & 0x10000000) != 0;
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
                this.mAppOpsManager.semSetMode(code, 1000, this.mContext.getOpPackageName(), 0);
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
            this.mPolicy.mKeyguardDelegate.setPendingIntentAfterUnlock(pendingIntent, extrasIntent);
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
}
