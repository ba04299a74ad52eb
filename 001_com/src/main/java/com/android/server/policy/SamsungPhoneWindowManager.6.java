package com.android.server.policy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Slog;
import android.view.IApplicationToken;
import android.view.WindowManager;
import android.view.accessibility.IAccessibilityManager;
import com.android.server.wm.DisplayFrames;
import com.samsung.android.cover.CoverState;
import com.samsung.android.os.SemDvfsManager;
import com.samsung.android.rune.CoreRune;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Samsung-specific additions to the phone window policy. Most of the state is kept per layout pass
 * and is read back through mPolicy, the PhoneWindowManager it works alongside.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    static final Rect mTmpCarModeFrame = new Rect();
    private static SemDvfsManager sWakeUpBooster = null;
    Context mContext;
    int mConventionalModeBarSizeOfTopWindow;
    CoverState mCoverState;
    HashSet<IApplicationToken> mAppsToBeHiddenBySViewCover;
    private ComponentName mBixbyComponent;
    private WindowManagerPolicy.WindowState mCarModeBar;
    private int mCarModeBarHorizontalPosition;
    private int mCarModeBarPosition;
    private int mCarModeSize;
    boolean mDoubleTapEnabled;
    int mDoubleTapLaunchBehavior;
    Runnable mFactoryResetChordLongPressRunning;
    PowerManager.WakeLock mFactoryResetWakeLock;
    WindowManagerPolicy.WindowState mFakeFocusedWindow;
    boolean mForceStatusBarFromSViewCover;
    Handler mHandler;
    private boolean mHasFakeMenuKeyBack;
    private boolean mHasFakeMenuKeyRecent;
    ArrayList<WindowManagerPolicy.WindowState> mHiddenWindowsByCover;
    WindowManagerPolicy.WindowState mHideSViewCoverWindowState;
    private WindowManagerPolicy.WindowState mInputMethod;
    boolean mIsAvailableDoubleTapLaunch;
    boolean mIsAvailableOneTouchReport;
    boolean mIsAvailableSVoice;
    boolean mIsDirectAccessEnabled;
    boolean mIsEasyModeEnabled;
    private boolean mIsGearVrDocked;
    private boolean mIsGearVrMounted;
    private boolean mIsGearVrTetheredDocked;
    boolean mIsInteractionControlEnabled;
    boolean mIsInteractionControlTurnedOn;
    private boolean mIsMobileKeyboardEnabled;
    boolean mIsSafetyAssuranceEnabled;
    boolean mIsSupportCover;
    KeyCombinationManager mKeyCombinationPolicy;
    boolean mLastCoverAppCovered;
    final Object mLock = new Object();
    private int mMobileKeyboardHeight;
    private OneHandOpPolicyManager mOneHandOpPolicy;
    private int mOneHandOpTriggeredType;
    private int mPenState;
    PhoneWindowManager mPolicy;
    boolean mRequestedToApplyAodPolicy;
    private String mSafeModeReason;
    boolean mShowingSViewCover;
    SystemKeyManager mSystemKeyPolicy;
    private int mUnrestrictedScreenHeight;
    private int mUnrestrictedScreenWidth;
    Runnable mWakeAndUnlockRunning;
    boolean mWallpaperTargetMayChage;

    /**
     * Shrinks the default display's frames for the mobile keyboard and then for the car mode bar.
     * The order matters: the car bar frame is derived from mRestricted, which already excludes the
     * keyboard area.
     */
    public void beginLayoutForDefaultDisplayLw(DisplayFrames displayFrames) {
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
            manager.semToggleDarkScreenMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void callAccessibilityTalkbackMode() {
        Slog.d("SamsungPhoneWindowManager", "callAccessibilityTalkbackMode() is called");
        IAccessibilityManager manager = IAccessibilityManager.Stub.asInterface(ServiceManager.getService("accessibility"));
        try {
            manager.setTalkbackMode();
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
            // The dialed number depends on SAFE_DEBUG, which is set from Debug.semIsProductDev().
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
    boolean canBeForceHiddenByAod(WindowManagerPolicy.WindowState win) {
        boolean z = false;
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
                    z = true;
                }
                return z;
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
}
