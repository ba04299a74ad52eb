package com.android.server.policy;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Debug;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.view.IApplicationToken;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import com.android.server.wm.DisplayFrames;
import com.samsung.android.cover.CoverState;
import com.samsung.android.knox.custom.SystemManager;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Samsung cover, navigation bar and second-display rotation policy that reads and writes fields of
 * mPolicy directly.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    HashSet<IApplicationToken> mAppsToBeHiddenBySViewCover;
    Context mContext;
    CoverState mCoverState;
    private WindowManagerPolicy.WindowState mCoverWindow;
    WindowManagerPolicy.WindowState mFakeFocusedWindow;
    boolean mForceStatusBarFromSViewCover;
    ArrayList<WindowManagerPolicy.WindowState> mHiddenWindowsByCover;
    WindowManagerPolicy.WindowState mHideSViewCoverWindowState;
    private SystemManager mKnoxCustomSystemManager;
    final Object mLock = new Object();
    private int mLockTaskModeState;
    PhoneWindowManager mPolicy;
    int mSecondLcdLastRotation;
    int mSecondLcdUserRotationMode;
    private boolean mShouldHideTransientNavBar;
    private boolean mShouldKeepTransientNavBarShowing;
    boolean mShowingSViewCover;
    boolean mWallpaperTargetMayChage;
    private boolean mWasGestureNavBarEnabled;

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
        if (PhoneWindowManager.DEBUG_INPUT) {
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
            String foregroundTaskName = ((RunningTaskInfo) ((ActivityManager) this.mContext.getSystemService("activity")).getRunningTasks(1).get(0)).topActivity.getPackageName();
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
        int z;
        if (isMobileKeyboardEnabled()) {
            z = 1;
        } else {
            z = 0;
        }
        config.semMobileKeyboardCovered = z;
        config.semButtonShapeEnabled = Settings.System.getInt(this.mContext.getContentResolver(), "show_button_background", 0);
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
    public boolean applyForceHidePolicyLw(WindowManagerPolicy.WindowState win, WindowManagerPolicy.WindowState attachedWin) {
        boolean z = false;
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
                    z = true;
                }
                // A window that turns the screen on and shows over the keyguard is hidden only
                // once its surface is already showing. Until then it is left alone.
                if ((!z || win.isSurfaceShowingLw()) && win.hideLw(false)) {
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
            for (WindowManagerPolicy.WindowState w : this.mHiddenWindowsByCover) {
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

    public void applyFrameInLayoutWindowLw(WindowManagerPolicy.WindowState win, Rect taskBounds, Rect df, Rect pf, Rect of, DisplayFrames displayFrames) {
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
                    if (this.mPolicy.mWindowManagerInternal.isStackVisible(3)) {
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

    public void applyPostLayoutPolicyLw(WindowManagerPolicy.WindowState win, LayoutParams attrs) {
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
        if (this.mFakeFocusedWindow == null && (attrs.samsungFlags & 65536) != 0) {
            this.mFakeFocusedWindow = win;
        }
        boolean needForceStatusbarVisibleForDockedPinStack = (attrs.type != 2000 || (attrs.samsungFlags & 268435456) == 0) ? false : true;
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
                    if (PhoneWindowManager.DEBUG_LAYOUT) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Hide sview cover :  SViewCoverWindow = ");
                        sb.append(win);
                        Slog.d("SamsungPhoneWindowManager", sb.toString());
                    }
                }
            }
        }
    }
}
