/*
 * Stand-in for the OEM's own PhoneWindowManager (the host of the OEM window policy, not rebuilt):
 * Android 15's PhoneWindowManager plus the Android 9 / OEM state and calls that the OEM policy reads
 * of its host. The host fills the state (bars, focus, rotations, screen and key state) as its layout
 * and input run; S, D and W are the types of the OEM policy, multi-display and multi-window plug-ins.
 */
package com.android.server.policy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.Display;
import android.view.IApplicationToken;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerPolicyConstants.PointerEventListener;
import android.view.accessibility.AccessibilityManager;

import com.android.internal.accessibility.AccessibilityShortcutController;
import com.android.server.LocalServices;
import com.android.server.pm.UserManagerInternal;
import com.android.server.policy.keyguard.KeyguardServiceDelegate;
import com.android.server.policy.keyguard.KeyguardStateMonitor;
import com.android.server.statusbar.StatusBarManagerInternal;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.wm.WindowOrientationListener;
import com.samsung.android.vr.GearVrManagerInternal;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SemPhoneWindowManager<S, D, W> extends PhoneWindowManager {
    public static boolean DEBUG = false;
    public static boolean DEBUG_LAYOUT = false;
    public static boolean DEBUG_SPLASH_SCREEN = false;
    public static boolean localLOGV = false;
    public static boolean DEBUG_INPUT = false;
    public static boolean DEBUG_KEYGUARD = false;
    public static boolean DEBUG_WAKEUP = false;

    public S mSamsungPolicy;
    public D mMultiDisplayPolicy;
    public W mMultiWindowPolicy;
    public GearVrManagerInternal mGearVrManagerInternal;

    public Handler mHandler;
    public int mCurrentUserId;
    public AccessibilityShortcutController mAccessibilityShortcutController;
    public Display mDisplay;
    public WindowOrientationListener mOrientationListener;
    public SystemGestures mSystemGestures;
    /** The system gesture detector as the window manager feeds it pointer events. */
    private PointerEventListener mGestures;

    public SemWindowState mStatusBar;
    public SemWindowState mNavigationBar;
    public SemWindowState mFocusedWindow;
    public SemWindowState mTopFullscreenOpaqueWindowState;
    public IApplicationToken mFocusedApp;

    public boolean mHasNavigationBar;
    public int mNavigationBarPosition = NAV_BAR_BOTTOM;
    public final int[] mNavigationBarHeightForRotationDefault = new int[4];
    public final int[] mNavigationBarWidthForRotationDefault = new int[4];
    public final Rect mTmpNavigationFrame = new Rect();
    public int mLastSystemUiFlags;
    public boolean mForceStatusBarFromKeyguard;
    public boolean mTranslucentDecorEnabled = true;

    public int mPortraitRotation = 0;
    public int mLandscapeRotation = 1;
    public int mUpsideDownRotation = 2;
    public int mSeascapeRotation = 3;
    public int mUserRotation;
    public int mAllowAllRotations = -1;
    public boolean mOrientationSensorEnabled;
    public int mUiMode;

    public int mLidState = -1;
    public boolean mLidControlsSleep;
    public boolean mAllowTheaterModeWakeFromKey;
    public boolean mAllowTheaterModeWakeFromLidSwitch;
    public boolean mScreenOnFully;
    /** The default display's screen-on state (Android 15 asks its DisplayPolicy, which this stand-in has not). */
    public boolean mScreenOnEarly = true;
    public boolean mGoingToSleep;
    public boolean mBeganFromNonInteractive;
    public boolean mAodShowing;
    public int mDesktopDockState;

    public final int[] mStatusBarHeightForRotation = new int[4];
    /** Scratch frames of a layout pass, shared as in Android 9. */
    public static final Rect mTmpParentFrame = new Rect();
    public static final Rect mTmpDisplayFrame = new Rect();
    public static final Rect mTmpOverscanFrame = new Rect();
    public static final Rect mTmpVisibleFrame = new Rect();
    public static final Rect mTmpDecorFrame = new Rect();

    public boolean mHomePressed;
    public boolean mHomeConsumed;
    public boolean mSystemKeyRequested;
    public boolean mGlobalActionsShowing;
    public boolean mGlobalActionsPowerOptionHidden;

    /** The host's system gesture detector, as the policy dumps it. */
    public interface SystemGestures {
        void dump(PrintWriter pw, String prefix);
    }

    /**
     * Sets what the host sets when it makes its policy: the keyguard's delegate (which tells the window manager
     * of keyguard changes; no keyguard service), the accessibility manager, the task manager's and user manager's local sides, and
     * the system gesture detector (Android 15's), whose edge swipes show the bars for a while.
     */
    public SemPhoneWindowManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mDisplay = context.getSystemService(WindowManager.class).getDefaultDisplay();
        mAccessibilityShortcutController = new AccessibilityShortcutController(context, mHandler, 0);
        mPowerManager = context.getSystemService(PowerManager.class);
        mAccessibilityManager = context.getSystemService(AccessibilityManager.class);
        mActivityTaskManagerInternal = LocalServices.getService(ActivityTaskManagerInternal.class);
        mUserManagerInternal = LocalServices.getService(UserManagerInternal.class);
        mKeyguardDelegate = new KeyguardServiceDelegate(context, new KeyguardStateMonitor.StateCallback() {
            @Override
            public void onTrustedChanged() {
                if (mWindowManagerFuncs != null) {
                    mWindowManagerFuncs.notifyKeyguardTrustedChanged();
                }
            }

            @Override
            public void onShowingChanged() {
                if (mWindowManagerFuncs != null) {
                    mWindowManagerFuncs.onKeyguardShowingAndNotOccludedChanged();
                }
            }
        });
        // the host binds SystemUI's keyguard; none runs with this program, so the bind fails and the delegate
        // holds the state of a device without keyguard, as its bindService leaves it then
        try {
            Field field = KeyguardServiceDelegate.class.getDeclaredField("mKeyguardState");
            field.setAccessible(true);
            Object state = field.get(mKeyguardDelegate);
            for (String unbound : new String[] {"showing", "secure", "deviceHasKeyguard"}) {
                Field f = state.getClass().getDeclaredField(unbound);
                f.setAccessible(true);
                f.setBoolean(state, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        mSystemGestures = systemGestures();
    }

    /** Android 15's system gesture detector (its class and callbacks are the window manager's own). */
    private SystemGestures systemGestures() {
        try {
            Class<?> type = Class.forName("com.android.server.wm.SystemGesturesPointerEventListener");
            Class<?> callbacks = Class.forName(type.getName() + "$Callbacks");
            Object listener = Proxy.newProxyInstance(callbacks.getClassLoader(), new Class<?>[] {callbacks},
                    (proxy, method, args) -> {
                        String swipe = method.getName();
                        if (swipe.equals("onSwipeFromTop") && mStatusBar != null) {
                            requestTransientBars(mStatusBar);
                        } else if (mNavigationBar != null && (swipe.equals("onSwipeFromBottom") && mNavigationBarPosition == NAV_BAR_BOTTOM
                                || swipe.equals("onSwipeFromRight") && mNavigationBarPosition == NAV_BAR_RIGHT
                                || swipe.equals("onSwipeFromLeft") && mNavigationBarPosition == NAV_BAR_LEFT)) {
                            requestTransientBars(mNavigationBar);
                        }
                        return null;
                    });
            Constructor<?> c = type.getDeclaredConstructor(Context.class, Handler.class, callbacks);
            c.setAccessible(true);
            PointerEventListener gestures = (PointerEventListener) c.newInstance(mContext, mHandler, listener);
            Method dump = type.getDeclaredMethod("dump", PrintWriter.class, String.class);
            dump.setAccessible(true);
            mGestures = gestures;
            return (pw, prefix) -> {
                try {
                    dump.invoke(gestures, pw, prefix);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            };
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wakes the device unless theater mode is on and the caller may not wake it then. */
    public boolean wakeUp(long wakeTime, boolean wakeInTheaterMode, int reason) {
        boolean theaterMode = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.THEATER_MODE_ON, 0) == 1;
        if (!wakeInTheaterMode && theaterMode) {
            return false;
        }
        mPowerManager.wakeUp(wakeTime, reason, "android.policy:OEM");
        return true;
    }

    /** Bars that are to show for a while over an immersive window, for the host's next layout. */
    public final List<SemWindowState> mTransientBarRequests = new CopyOnWriteArrayList<>();

    public void requestTransientBars(SemWindowState bar) {
        mTransientBarRequests.add(bar);
    }

    /** The host window manager's side that the policy calls (A15 sets it in init, which the OEM host runs its own way). */
    public void setWindowManagerFuncs(WindowManagerFuncs funcs) {
        mWindowManagerFuncs = funcs;
        funcs.registerPointerEventListener(mGestures, Display.DEFAULT_DISPLAY);
    }

    public void setSamsungPolicy(S policy) {
        mSamsungPolicy = policy;
    }

    public void setMultiDisplayPolicy(D policy) {
        mMultiDisplayPolicy = policy;
    }

    @Override
    public boolean isScreenOn() {
        return mScreenOnEarly;
    }

    @Override
    public boolean hasNavigationBar() {
        return mHasNavigationBar;
    }

    public boolean canHideNavigationBar() {
        return mHasNavigationBar;
    }

    /** Runs the orientation sensor only while the screen is fully on. */
    public void updateOrientationListenerLp() {
        if (mOrientationListener == null) {
            return;
        }
        if (mScreenOnFully && !mOrientationSensorEnabled) {
            mOrientationListener.enable(true);
            mOrientationSensorEnabled = true;
        } else if (!mScreenOnFully && mOrientationSensorEnabled) {
            mOrientationListener.disable();
            mOrientationSensorEnabled = false;
        }
    }

    public void startActivityAsUser(Intent intent, UserHandle user) {
        mContext.startActivityAsUser(intent, user);
    }

    /** Windows below the status bar (other than the bars, wallpaper and dreams) are hidden by the keyguard. */
    public boolean canBeHiddenByKeyguardLw(SemWindowState win) {
        switch (win.getAttrs().type) {
            case WindowManager.LayoutParams.TYPE_STATUS_BAR:
            case WindowManager.LayoutParams.TYPE_NAVIGATION_BAR:
            case WindowManager.LayoutParams.TYPE_WALLPAPER:
            case 2023: // TYPE_DREAM
                return false;
            default:
                return getWindowLayerLw(win) < getWindowLayerFromTypeLw(WindowManager.LayoutParams.TYPE_STATUS_BAR);
        }
    }

    public boolean isAnyPortrait(int rotation) {
        return rotation == mPortraitRotation || rotation == mUpsideDownRotation;
    }

    public int getNavigationBarHeight(int rotation, int uiMode) {
        return mNavigationBarHeightForRotationDefault[rotation];
    }

    /** Where the navigation bar sits: NAV_BAR_LEFT (1), NAV_BAR_RIGHT (2) or NAV_BAR_BOTTOM (4). */
    public int getNavBarPosition() {
        return mNavigationBarPosition;
    }

    /** Android 9 form: the navigation bar's side and the cutout's safe insets. */
    public void getNonDecorInsetsLw(int displayRotation, int displayWidth, int displayHeight,
            DisplayCutout displayCutout, Rect outInsets) {
        outInsets.setEmpty();
        if (mHasNavigationBar) {
            if (mNavigationBarPosition == NAV_BAR_BOTTOM) {
                outInsets.bottom = mNavigationBarHeightForRotationDefault[displayRotation];
            } else if (mNavigationBarPosition == NAV_BAR_RIGHT) {
                outInsets.right = mNavigationBarWidthForRotationDefault[displayRotation];
            } else if (mNavigationBarPosition == NAV_BAR_LEFT) {
                outInsets.left = mNavigationBarWidthForRotationDefault[displayRotation];
            }
        }
        if (displayCutout != null) {
            outInsets.left += displayCutout.getSafeInsetLeft();
            outInsets.top += displayCutout.getSafeInsetTop();
            outInsets.right += displayCutout.getSafeInsetRight();
            outInsets.bottom += displayCutout.getSafeInsetBottom();
        }
    }

    /** Android 9 form: the non-decor insets, with at least the status bar on top. */
    public void getStableInsetsLw(int displayRotation, int displayWidth, int displayHeight,
            DisplayCutout displayCutout, Rect outInsets) {
        outInsets.setEmpty();
        getNonDecorInsetsLw(displayRotation, displayWidth, displayHeight, displayCutout, outInsets);
        outInsets.top = Math.max(outInsets.top, mStatusBarHeightForRotation[displayRotation]);
    }

    public void toggleRecentApps(int displayType) {
        StatusBarManagerInternal statusBar = getStatusBarManagerInternal();
        if (statusBar != null) {
            statusBar.toggleRecentApps();
        }
    }

    public void cancelPreloadRecentApps() {
        StatusBarManagerInternal statusBar = getStatusBarManagerInternal();
        if (statusBar != null) {
            statusBar.cancelPreloadRecentApps();
        }
    }

    public void handleShortPressOnHome(int displayId) {
        launchHomeFromHotKey(displayId);
    }

    public boolean isGlobalActionsDialogShowing() {
        return mGlobalActionsShowing;
    }

    public boolean isGlobalActionsDialogPowerOptionHidden() {
        return mGlobalActionsPowerOptionHidden;
    }

    public void accessibilityShortcutActivated() {
        mAccessibilityShortcutController.performAccessibilityShortcut();
    }

    /** A pending power key action (long press, multi press) will not run any more. */
    public void cancelPendingPowerKeyAction() {
        mPowerKeyHandled = true;
    }

    public void goToSleep(long time, int reason, int flags) {
        mPowerManager.goToSleep(time, reason, flags);
    }

    public int getStatusBarHeight(int rotation) {
        return mStatusBarHeightForRotation[rotation];
    }

    /** The status bar window shows the keyguard. */
    public boolean isStatusBarKeyguard(SemWindowState statusBar) {
        return statusBar != null && (statusBar.getAttrs().privateFlags & 0x400 /* PRIVATE_FLAG_KEYGUARD */) != 0;
    }

    public boolean areTranslucentBarsAllowed() {
        return mTranslucentDecorEnabled;
    }

    /** The light-status-bar flag taken from the window that colours the status bar. */
    public int updateLightStatusBarLw(int vis, SemWindowState opaque, SemWindowState opaqueOrDimming,
            SemWindowState statusBar, boolean keyguardOccluded) {
        boolean onKeyguard = isStatusBarKeyguard(statusBar) && !keyguardOccluded;
        SemWindowState statusColorWin = onKeyguard ? statusBar : opaqueOrDimming;
        if (statusColorWin != null && (statusColorWin == opaque || onKeyguard)) {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            vis |= PolicyControl.getSystemUiVisibility(statusColorWin, null) & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (statusColorWin != null && statusColorWin.isDimming()) {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return vis;
    }

    /** The window that colours the navigation bar: a visible input method at the bottom, else the opaque one. */
    public static SemWindowState chooseNavigationColorWindowLw(SemWindowState opaque, SemWindowState opaqueOrDimming,
            SemWindowState imeWindow, int navBarPosition) {
        boolean imeColors = imeWindow != null && imeWindow.isVisibleLw() && navBarPosition == NAV_BAR_BOTTOM
                && (PolicyControl.getWindowFlags(imeWindow, null)
                        & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0;
        if (opaque != null && opaqueOrDimming == opaque) {
            return imeColors ? imeWindow : opaque;
        }
        if (opaqueOrDimming == null || !opaqueOrDimming.isDimming()) {
            return imeColors ? imeWindow : null;
        }
        if (!imeColors) {
            return opaqueOrDimming;
        }
        return WindowManager.LayoutParams.mayUseInputMethod(PolicyControl.getWindowFlags(opaqueOrDimming, null))
                ? imeWindow : opaqueOrDimming;
    }

    /** The light-navigation-bar flag taken from the window that colours the navigation bar. */
    public static int updateLightNavigationBarLw(int vis, SemWindowState opaque, SemWindowState opaqueOrDimming,
            SemWindowState imeWindow, SemWindowState navColorWin) {
        if (navColorWin != null) {
            if (navColorWin == imeWindow || navColorWin == opaque) {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                vis |= PolicyControl.getSystemUiVisibility(navColorWin, null) & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else if (navColorWin == opaqueOrDimming && navColorWin.isDimming()) {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        return vis;
    }
}
