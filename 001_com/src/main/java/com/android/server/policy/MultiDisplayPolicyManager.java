/*
 * Keeps one DisplayPolicy per secondary display and uses it to place that display's navigation and
 * status bar windows, report insets and decide the system UI visibility flags sent to the status
 * bar service. Window registration goes through prepareAddWindowLw and removeWindowLw. Each layout
 * pass runs beginLayout for bar frames, then beginPostLayoutPolicyLw, then applyPostLayoutPolicyLw
 * once per window, then finishPostLayoutPolicyLw, which feeds updateSystemUiVisibility and
 * updateSystemBars. The per-display mResettingSystemUiFlags and mForceClearedSystemUiFlags are
 * shared by the input consumer's receiver, a delayed runnable, adjustSystemUiVisibilityLw and
 * clearClearableFlagsLw, and are masked out of every window's requested flags. The class also
 * tracks mLastDexMode, keyguard occlusion for that mode and per-display screen-off sleep tokens.
 */
package com.android.server.policy;

import static com.android.server.policy.WindowManagerPolicy.FINISH_LAYOUT_REDO_LAYOUT;
import static com.android.server.policy.WindowManagerPolicy.NAV_BAR_BOTTOM;

import android.app.StatusBarManager;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Debug;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Slog;
import android.util.SparseArray;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.InputChannel;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.View;
import android.view.ViewDebug;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.android.server.statusbar.StatusBarManagerInternal;
import com.samsung.android.multidisplay.MultiDisplayManager;
import com.samsung.android.rune.CoreRune;

import java.io.PrintWriter;
import android.os.SemFactoryTest;
import android.view.SemWindowManagerLayoutParams;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.statusbar.SemStatusBarManagerInternal;
import com.android.server.policy.keyguard.SemKeyguardServiceDelegate;
import com.android.server.LocalServices;
import android.view.SemView;

/**
 * Every per-display query looks up mDisplayIdToPolicy first. Where no policy exists for the id,
 * methods return a neutral value, such as 0, null, false or the value passed in, and change
 * nothing.
 */
public class MultiDisplayPolicyManager implements IMultiDisplayPolicy {
    private static final String TAG = "MultiDisplayPolicyManager";

    static boolean DEBUG_LAYOUT = false;
    /**
     * Copied once when the class initialises, so later changes to DEBUG_LAYOUT do not change
     * localLOGV.
     */
    static boolean localLOGV = DEBUG_LAYOUT;

    /**
     * Set by init through MultiDisplayManager.getInstance() and read only by
     * shouldGoHomeInSubDisplay, so that method needs init to have run first.
     */
    MultiDisplayManager mMultiDisplayManager;

    /**
     * Inner, non-static class, so each instance reads the outer mPolicy and mMultiDisplayInternal;
     * its constructor uses mPolicy.mContext, so init must run before any instance is made.
     */
    public class DisplayPolicy {

        /**
         * Built by the input consumer that beginLayout creates while the navigation bar is hidden
         * outside immersive mode. A pointer press hides the bars again and holds hide-navigation
         * cleared for one second.
         */
        final class HideNavInputEventReceiver extends InputEventReceiver {

            public HideNavInputEventReceiver(InputChannel inputChannel, Looper looper) {
                super(inputChannel, looper);
            }

            /**
             * The displayId argument is not used; the receiver always acts on its own policy's
             * mDisplayId.
             */
            public void onInputEvent(InputEvent event, int displayId) {
                boolean handled = false;

                try {
                    // The SOURCE_CLASS_POINTER bit matches any pointer source, and only
                    // ACTION_DOWN counts, so moves and ups of the same gesture do not repeat the
                    // work.
                    if ((event instanceof MotionEvent)
                            && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                            && ((MotionEvent)event).getAction() == MotionEvent.ACTION_DOWN) {
                        boolean changed = false;
                        // Same lock as clearHideNavigationFlag, so the two updates to
                        // mForceClearedSystemUiFlags cannot interleave.
                        synchronized (mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                            // A null consumer means beginLayout has already dropped it because the
                            // bar is shown again, so a late event changes nothing.
                            if (mInputConsumer != null) {
                                // Example: with mResettingSystemUiFlags at 0, newVal becomes the
                                // three bits ORed together, which differs from 0, so changed is
                                // set; if all three bits were already present, the value is
                                // unchanged.
                                int newVal = mResettingSystemUiFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                if (mResettingSystemUiFlags != newVal) {
                                    mResettingSystemUiFlags = newVal;
                                    changed = true;
                                }
                                newVal = mForceClearedSystemUiFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                if (mForceClearedSystemUiFlags != newVal) {
                                    mForceClearedSystemUiFlags = newVal;
                                    changed = true;
                                    // Posted only when the hide-navigation bit was newly added, so
                                    // repeated presses within the second do not queue extra
                                    // runnables; the same runnable instance is posted each time.
                                    mPolicy.mHandler.postDelayed(mClearHideNavigationFlag, 1000L);
                                }
                            }
                        }
                        // The reevaluation runs after the lock is released.
                        if (changed) {
                            mMultiDisplayInternal.reevaluateStatusBarVisibility(mDisplayId);
                        }
                    }
                } finally {
                    // In finally, so the event is finished even when the work above throws.
                    finishInputEvent(event, handled);
                }
            }
        }

        final Context mDisplayContext;
        final int mDisplayId;
        /**
         * Set by applyPostLayoutPolicyLw when a top window carries FLAG_FORCE_NOT_FULLSCREEN, and
         * reset in beginPostLayoutPolicyLw.
         */
        boolean mForceStatusBar = false;
        /**
         * Both heights come from loadResources and are in pixels of this display's context.
         */
        int mStatusBarHeight = 0;
        /**
         * The four rotation fields are filled by setInitialDisplaySize from the display's natural
         * shape.
         */
        int mLandscapeRotation = 0;
        int mSeascapeRotation = 0;
        int mPortraitRotation = 0;
        int mUpsideDownRotation = 0;
        SemWindowState mStatusBar = null;
        /**
         * Top app window that fills the screen opaquely in this layout pass; cleared by
         * beginPostLayoutPolicyLw and set at most once per pass.
         */
        SemWindowState mTopFullscreenOpaqueWindowState = null;
        /**
         * Like the opaque window, but a dimming window may also fill it; it is never set later
         * than the opaque window in the same pass.
         */
        SemWindowState mTopFullscreenOpaqueOrDimmingWindowState = null;
        SemWindowState mNavigationBar = null;
        /**
         * Every assignment in this class writes NAV_BAR_BOTTOM, so the bottom-only branches
         * elsewhere are the ones that run.
         */
        int mNavigationBarPosition = NAV_BAR_BOTTOM;
        int mNavigationBarHeight = 0;
        boolean mNavigationBarCanMove = false; // can the navigation bar ever move to the side?
        boolean mHasNavigationBar = false;
        boolean mOverlappedFreeformWithNaviBar;
        /**
         * Surface layer of the input method window that forced the bar on, or -1 when none did in
         * this pass.
         */
        int mForcingShowNavBarLayer = -1;
        boolean mForcingShowNavBar = false;
        /**
         * Created lazily by getOrCreateInputConsumer and handed off in beginLayout once the bar
         * may show again.
         */
        SemWindowManagerFuncs.InputConsumer mInputConsumer = null;
        BarController mNavigationBarController = null;
        Runnable mClearHideNavigationFlag = null;
        ImmersiveModeConfirmation mImmersiveModeConfirmation = null;

        /**
         * Visibility last sent to the status bar service; beginLayout reads it as the current
         * state.
         */
        int mLastSystemUiFlags = 0;
        /**
         * Bits removed from every window's requested visibility until the window stops requesting
         * them, which adjustSystemUiVisibilityLw detects by ANDing with the window's value.
         */
        int mResettingSystemUiFlags = 0;
        /**
         * Also removed from requested visibility; its hide-navigation bit is cleared again one
         * second after a pointer press.
         */
        int mForceClearedSystemUiFlags = 0;
        /**
         * Filled by getStackBounds on each updateSystemUiVisibility call; the copy in
         * mLastNonDockedStackBounds is what the next call compares against to skip a repeat
         * report.
         */
        final Rect mNonDockedStackBounds = new Rect();
        final Rect mLastNonDockedStackBounds = new Rect();

        /**
         * Non-null while a "ScreenOff" sleep token is held for this display; see
         * updateScreenOffSleepToken and release.
         */
        ActivityTaskManagerInternal.SleepTokenAcquirer mScreenOffSleepToken = null;

        public DisplayPolicy(Display display) {
            mDisplayId = display.getDisplayId();
            mDisplayContext = mPolicy.mContext.createDisplayContext(display);

            // mHasNavigationBar is only assigned here, and mNavigationBarCanMove only ever gets
            // false in this class, so the non-decor width is never reduced and the height always
            // is.
            mHasNavigationBar = true;
            mNavigationBarCanMove = false;
            mNavigationBarController = new BarController("DexNavigationBar",
                    SemView.NAVIGATION_BAR_TRANSIENT,
                    SemView.NAVIGATION_BAR_UNHIDE,
                    SemView.NAVIGATION_BAR_TRANSLUCENT,
                    StatusBarManager.WINDOW_NAVIGATION_BAR,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    SemView.NAVIGATION_BAR_TRANSPARENT);

            // The confirmation is created on this display's context and made ready at once, before
            // any window asks for immersive mode.
            mImmersiveModeConfirmation = new ImmersiveModeConfirmation(mDisplayContext);
            mImmersiveModeConfirmation.systemReady();

            // Created once and reused, so postDelayed always queues the same runnable, which calls
            // clearHideNavigationFlag.
            mClearHideNavigationFlag = new MultiDisplayPolicyManagerDisplayPolicyNewRunnable(this);

            // Runs last because it reads resources from mDisplayContext, which is set above.
            loadResources();
        }

        /**
         * Writes the per-display layout state; the flag words appear once as hex and once decoded
         * into View flag names.
         */
        void dump(String prefix, PrintWriter pw) {
            pw.print(prefix); pw.print("mTopFullscreenOpaqueWindowState=");
            pw.println(this.mTopFullscreenOpaqueWindowState);
            pw.print(prefix); pw.print("mTopFullscreenOpaqueOrDimmingWindowState=");
            pw.println(this.mTopFullscreenOpaqueOrDimmingWindowState);
            pw.print(prefix);
            pw.print("mNavigationBarHeight="); pw.print(mNavigationBarHeight);
            pw.print(" mOverlappedFreeformWithNaviBar="); pw.print(this.mOverlappedFreeformWithNaviBar);
            pw.print(" mForcingShowNavBarLayer="); pw.print(this.mForcingShowNavBarLayer);
            pw.print(" mForcingShowNavBar="); pw.println(this.mForcingShowNavBar);

            mNavigationBarController.dump(pw, prefix);

            pw.print(prefix);
            pw.print("mLastSystemUiFlags=");
            pw.print(Integer.toHexString(mLastSystemUiFlags));
            pw.print(" mResettingSystemUiFlags="); pw.print(Integer.toHexString(mResettingSystemUiFlags));
            pw.print(" mForceClearedSystemUiFlags=");
            pw.println(Integer.toHexString(mForceClearedSystemUiFlags));
            pw.print(prefix);
            pw.print("mLastSystemUiFlags=");
            pw.println(ViewDebug.flagsToString(View.class, "mSystemUiVisibility", mLastSystemUiFlags));
            pw.print(prefix); pw.print("mNonDockedStackBounds=");
            pw.print(mNonDockedStackBounds);
            pw.print(" mLastNonDockedStackBounds=");
            pw.println(mLastNonDockedStackBounds);
            pw.print(prefix); pw.print("mScreenOffSleepToken=");
            pw.println(mScreenOffSleepToken);
        }

        /** Clears the forced navigation-bar hiding (MultiDisplayPolicyManagerDisplayPolicyNewRunnable). */
        static void _lambda$new$0(DisplayPolicy policy) {
            policy.clearHideNavigationFlag();
        }

        /**
         * Clears only the hide-navigation bit of the force-cleared flags; any other bits set there
         * stay until changed elsewhere. Runs on the policy handler one second after the press that
         * set the bit.
         */
        private void clearHideNavigationFlag() {
            synchronized (mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                // Clear flags.
                Log.d(TAG, "Runnalbe mClearHideNavigationFlag: #" + mDisplayId);
                mForceClearedSystemUiFlags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                mMultiDisplayInternal.reevaluateStatusBarVisibility(mDisplayId);
            }
        }

        /** The receiver of the display's hidden-navigation input (MultiDisplayPolicyManagerDisplayPolicyInputFactory). */
        static InputEventReceiver _lambda$getOrCreateInputConsumer$1(DisplayPolicy policy, InputChannel inputChannel, Looper looper) {
            return policy.new HideNavInputEventReceiver(inputChannel, looper);
        }

        /**
         * Creates the consumer at most once until beginLayout hands it off; the factory builds a
         * HideNavInputEventReceiver on the policy handler's looper for this display.
         */
        SemWindowManagerFuncs.InputConsumer getOrCreateInputConsumer() {
            if (mInputConsumer == null) {
                mInputConsumer =  SemWindowManagerFuncs.createInputConsumer(mPolicy.mWindowManagerFuncs, 
                        mPolicy.mHandler.getLooper(), "dex_nav_input_consumer",
                        new MultiDisplayPolicyManagerDisplayPolicyInputFactory(this), mDisplayId);
            }
            return mInputConsumer;
        }

        /**
         * Places the navigation bar at the bottom of the display and trims the layout frames
         * around it. Returns what the controller's checkHiddenLw reports, which beginLayout uses
         * to decide whether to recompute visibility; with no navigation bar window it returns
         * false and leaves every frame as it was.
         */
        boolean layoutNavigationBar(SemDisplayFrames displayFrames, int uiMode, Rect decorFrame,
                boolean navVisible, boolean navTranslucent,
                boolean navAllowedHidden, boolean statusBarExpandedNotKeyguard) {
            if (mNavigationBar == null) {
                return false;
            }
            // Read before any frames are trimmed; a transient bar is shown over content and does
            // not shrink the dock.
            boolean transientNavBarShowing = mNavigationBarController.isTransientShowing();
            // Force the navigation bar to its appropriate place and
            // size.  We need to do this directly, instead of relying on
            // it to bubble up from the nav bar, because this needs to
            // change atomically with screen rotations.
            final int fullNavBarHeight = displayFrames.mDisplayHeight;
            if (mNavigationBarPosition == NAV_BAR_BOTTOM) {
                // Example: display 1920x1080 with a 48 px bar gives top 1032, a bar frame of
                // (0,1032,1920,1080), and stable bottoms of 1032.
                int top = fullNavBarHeight - mNavigationBarHeight;
                mPolicy.mTmpNavigationFrame.set(
                        0, top,
                        displayFrames.mDisplayWidth, fullNavBarHeight);
                displayFrames.mStable.bottom = displayFrames.mStableFullscreen.bottom = top;
                if (CoreRune.SAFE_DEBUG) {
                    Log.d(TAG, "layoutNavigationBar: transientShowing=" + transientNavBarShowing
                            + " visible=" + navVisible + " translucent=" + navTranslucent
                            + " allowedHidden=" + navAllowedHidden + " expandedNotKeyguard="
                            + statusBarExpandedNotKeyguard
                            + " mLastSystemUiFlags=" + Integer.toHexString(mLastSystemUiFlags));
                }
                // A transient or visible bar is shown; otherwise it shows only while the status
                // bar is expanded to full screen outside the keyguard.
                if (transientNavBarShowing || navVisible) {
                    mNavigationBarController.setBarShowingLw(true);
                } else {
                    mNavigationBarController.setBarShowingLw(statusBarExpandedNotKeyguard);
                }

                // The system frame is trimmed only once the bar is settled: not animating and not
                // recently translucent, so a bar in motion does not resize it.
                if (navVisible && !navTranslucent && !navAllowedHidden
                        && !this.mNavigationBar.isAnimatingLw()
                        && !mNavigationBarController.wasRecentlyTranslucent()) {
                    // A visible, opaque and settled navigation bar covers the system frame.
                    displayFrames.mSystem.bottom = top;
                }
                // The dock and restricted frames shrink only for a bar that is visible and not
                // merely transient.
                if (!transientNavBarShowing && navVisible) {
                    displayFrames.mDock.bottom = displayFrames.mRestricted.bottom =
                            displayFrames.mRestrictedOverscan.bottom = top;
                }
            }

            // Make sure the content and current rectangles are updated to
            // account for the restrictions from the navigation bar.
            displayFrames.mContent.set(displayFrames.mDock);
            displayFrames.mVoiceContent.set(displayFrames.mDock);
            displayFrames.mCurrent.set(displayFrames.mDock);
            // The shared temp rect serves as every frame but the decor frame, so the navigation
            // bar window is sized exactly to the rectangle computed above.
            final Rect displaySize = mPolicy.mTmpNavigationFrame;
            mNavigationBar.computeFrameLw(displaySize /* parentFrame */,
                    displaySize /* displayFrame */, displaySize /* overscanFrame */,
                    displaySize /* contentFrame */, displaySize /* visibleFrame */,
                    decorFrame /* decorFrame */,
                    displaySize /* stableFrame */, displaySize /* outsetFrame */,
                    displayFrames.mDisplayCutout, false /* parentFrameWasClipped */);

            return mNavigationBarController.checkHiddenLw();
        }

        /**
         * Lays the status bar out against the unrestricted frame with the stable frame as its
         * visible area, then moves the stable top up to the unrestricted top. Writes its results
         * into the caller's temp rects pf, df, of and vf.
         */
        boolean layoutStatusBar(SemDisplayFrames displayFrames,
                Rect pf, Rect df, Rect of, Rect vf, Rect dcf, int sysui, boolean isKeyguardShowing) {
            if (mStatusBar != null) {
                // Let the status bar determine its size.
                of.set(displayFrames.mUnrestricted);
                df.set(displayFrames.mUnrestricted);
                pf.set(displayFrames.mUnrestricted);
                vf.set(displayFrames.mStable);

                mStatusBar.computeFrameLw(pf /* parentFrame */, df /* displayFrame */,
                        vf /* overscanFrame */, vf /* contentFrame */, vf /* visibleFrame */,
                        dcf /* decorFrame */, vf /* stableFrame */, vf /* outsetFrame */,
                        displayFrames.mDisplayCutout, false /* parentFrameWasClipped */);

                // Runs after computeFrameLw, so the status bar was measured with the old stable
                // top.
                displayFrames.mStable.top = displayFrames.mUnrestricted.top;
            }
            return false;
        }

        /**
         * Reads pixel sizes through this display's context, so the values follow its density;
         * called on creation, on configuration change and from setInitialDisplaySize.
         */
        void loadResources() {
            final Resources res = mDisplayContext.getResources();
            mStatusBarHeight = res.getDimensionPixelSize(
                    com.android.internal.R.dimen.status_bar_height);
            mNavigationBarHeight = res.getDimensionPixelSize(
                    com.android.internal.R.dimen.navigation_bar_height);
        }

        /**
         * Releases this display's sleep token and nulls the field, so a second call does nothing.
         */
        void release() {
            if (mScreenOffSleepToken != null) {
                mScreenOffSleepToken.release(mDisplayId);
                mScreenOffSleepToken = null;
            }
        }

        /**
         * Detaches the window from the controller too, so later visibility updates have no window
         * to act on; the position and move flag return to their constructor values.
         */
        void removeNavigationBar() {
            Slog.i(TAG, "removeNavigationBar: d#" + this.mDisplayId);
            mNavigationBar = null;
            mNavigationBarController.setWindow(null);
            mNavigationBarCanMove = false;
            mNavigationBarPosition = NAV_BAR_BOTTOM;
        }

        void removeStatusBar() {
            Slog.i(TAG, "removeStatusBar: d#" + this.mDisplayId);
            mStatusBar = null;
        }

        /**
         * Printed as the header line for each display in the outer dump.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("DisplayPolicy{");
            sb.append("#"); sb.append(mDisplayId);
            sb.append(", SysUiFlags="); sb.append(Integer.toHexString(mLastSystemUiFlags));
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * True only for a window at origin (0,0) with MATCH_PARENT in both dimensions; an explicit
     * 1920x1080 size fails even on a 1920x1080 display.
     */
    private static boolean isFullscreen(WindowManager.LayoutParams attrs) {
        return attrs.x == 0 && attrs.y == 0
                && attrs.width == WindowManager.LayoutParams.MATCH_PARENT
                && attrs.height == WindowManager.LayoutParams.MATCH_PARENT;
    }

    private Context mContext;
    /**
     * Set by init from the WindowManagerPolicy argument; the cast there fails with a
     * ClassCastException for any other policy type.
     */
    private SemPhoneWindowManager<SamsungPhoneWindowManager, MultiDisplayPolicyManager, MultiPhoneWindowManager> mPolicy;
    MultiDisplayManagerInternalFuncs mMultiDisplayInternal;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager;
     * display policies are created on it.
     */
    private Handler mH = new Handler();
    /**
     * Filled by the posted onDisplayAdded runnable and emptied by onDisplayRemoved; keyed by
     * display id.
     */
    final SparseArray<DisplayPolicy> mDisplayIdToPolicy = new SparseArray<>();
    /**
     * Latest focus reported per display by focusUpdateRequestedLw; a null focus removes the entry.
     */
    final SparseArray<SemWindowState> mFocusCandidates = new SparseArray<>();

    /**
     * Starts at 0; the code treats 1 and 2 differently in isDisplayDeXEnabledTi and
     * onDexModeChangedLw.
     */
    private int mLastDexMode = 0;
    /**
     * Volatile because getDexKeyguardOccluded reads it without any lock.
     */
    volatile boolean mDexKeyguardOccluded;
    boolean mDexPendingKeyguardOccluded;
    boolean mDexKeyguardOccludedChanged;

    /**
     * 0 means no mode is applied (isWinnerPOCSubDisplayModeApplied); mode 5 cycles through the
     * others using the iterator below.
     */
    int mWinnerPocSubDisplayMode = 0;
    /**
     * Starts at 2, so the first cycling call increments it to 3 and runs case 3.
     */
    int mWinnerPocSubDisplayModeIterator = 2;
    boolean mIsGoneTosleepForPOCSubDisplay = false;

    /**
     * Must run before any display is added, since DisplayPolicy needs mPolicy and the
     * added-display runnable needs mMultiDisplayInternal; it also registers this manager with the
     * policy.
     */
    public void init(Context context,
            MultiDisplayManagerInternalFuncs multiDisplayInternal,
            WindowManagerPolicy policy) {
        mContext = context;
        mPolicy = (SemPhoneWindowManager) policy;
        mPolicy.setMultiDisplayPolicy(this);
        mMultiDisplayInternal = multiDisplayInternal;
        mMultiDisplayManager = MultiDisplayManager.getInstance();
    }

    /**
     * Binds the keyguard's dex service on entering mode 2 and unbinds on leaving it; moves among
     * other values, such as 0 to 1, do neither. A repeat of the current mode only logs.
     */
    public void onDexModeChangedLw(int nextMode) {
        if (mLastDexMode == nextMode) {
            Slog.w(TAG, "onDexModeChangedLw: called same dexMode=" + nextMode);
            return;
        }

        if (nextMode == 2) {
            Slog.d(TAG, "onDexModeChangedLw: bindDexService");
            SemKeyguardServiceDelegate.bindDexService(mPolicy.mKeyguardDelegate, mContext);
        } else if (mLastDexMode == 2){
            Slog.d(TAG, "onDexModeChangedLw: unBindDexService");
            SemKeyguardServiceDelegate.unBindDexService(mPolicy.mKeyguardDelegate, mContext);
        }
        mLastDexMode = nextMode;
        // PolicyControl is told only after the service change, and never for a repeated mode.
        PolicyControl.setDexMode(nextMode);
    }

    public void onDisplayAdded(Display display) {
        final int displayId = display.getDisplayId();
        // Only display 2 gets its own policy.
        if (displayId == 2) {
            // Creation is posted to mH, so hasMultiDisplayPolicy(2) stays false until the runnable
            // runs; other display ids get no policy here.
            mH.post(new MultiDisplayPolicyManagerOnDisplayAddedRunnable(this, displayId, display));
            Slog.d(TAG, "onDisplayAdded: displayId=" + displayId);
        }
    }

    public void onDisplayRemoved(int displayId) {
        // The default display never has an entry here, so nothing is released for it.
        if (displayId == Display.DEFAULT_DISPLAY) {
            return;
        }
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            // The sleep token is released before the entry is dropped, because afterwards nothing
            // refers to it.
            policy.release();
            mDisplayIdToPolicy.remove(displayId);
        }
        Slog.d(TAG, "onDisplayRemoved: displayId=" + displayId);
    }

    /**
     * Reloads bar heights so a density change on that display takes effect; displays without a
     * policy are ignored.
     */
    public void onConfigurationChanged(int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            policy.loadResources();
        }
    }

    /**
     * Maps rotation constants to orientations from the display's current shape, then reloads bar
     * heights.
     */
    void setInitialDisplaySize(Display display, int width, int height, int density) {
        final int displayId = display.getDisplayId();
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            Slog.d(TAG, "setInitialDisplaySize: #" + displayId + ", Current=(" + width + "x"
                    + height + "," + density + "dpi)");

            // Example: 1920x1080 gives landscape 0, upside-down 90, seascape 180 and portrait 270.
            // A square display takes the else branch and is treated as portrait.
            if (width > height) {
                policy.mLandscapeRotation = Surface.ROTATION_0;
                policy.mUpsideDownRotation = Surface.ROTATION_90;
                policy.mSeascapeRotation = Surface.ROTATION_180;
                policy.mPortraitRotation = Surface.ROTATION_270;
            } else {
                policy.mPortraitRotation = Surface.ROTATION_0;
                policy.mLandscapeRotation = Surface.ROTATION_90;
                policy.mUpsideDownRotation = Surface.ROTATION_180;
                policy.mSeascapeRotation = Surface.ROTATION_270;
            }

            policy.loadResources();
        }
    }

    /**
     * The default display is answered by mPolicy with an argument of 1; other displays use their
     * own loaded height, or 0 when they have no policy.
     */
    public int getStatusBarHeight(int displayId) {
        if (displayId == Display.DEFAULT_DISPLAY) {
            return mPolicy.getStatusBarHeight(1);
        }

        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            return policy.mStatusBarHeight;
        }
        return 0;
    }

    public boolean hasMultiDisplayPolicy(int displayId) {
        return mDisplayIdToPolicy.get(displayId) != null;
    }

    public int getDexModeTi() {
        return mLastDexMode;
    }

    /**
     * Mode 1 enables every display, while mode 2 enables only display 2. Example: mode 2 with
     * display 0 gives false.
     */
    boolean isDisplayDeXEnabledTi(int displayId) {
        return (mLastDexMode == 2 && displayId == 2) || mLastDexMode == 1;
    }

    /**
     * Registers a singleton bar window of one of two numeric types for its display. Both types
     * need STATUS_BAR_SERVICE; enforceCallingOrSelfPermission throws SecurityException without it.
     * Every other type gets ADD_INVALID_TYPE.
     */
    int prepareAddWindowLw(SemWindowState win, WindowManager.LayoutParams attrs) {
        if (attrs.type == 2609) {
            mContext.enforceCallingOrSelfPermission(android.Manifest.permission.STATUS_BAR_SERVICE,
                    "PhoneWindowManager");

            SemWindowState prevNavBar
                    = getNavgationBar(win.getDisplayId());
            // A previous bar that is no longer alive is replaced, while a live one makes the add
            // fail with ADD_MULTIPLE_SINGLETON.
            if (prevNavBar != null && prevNavBar.isAlive()) {
                return WindowManagerGlobal.ADD_MULTIPLE_SINGLETON;
            }
            setNavigationBar(win);
            return WindowManagerGlobal.ADD_OKAY;
        } else if (attrs.type == 2610) {
            mContext.enforceCallingOrSelfPermission(android.Manifest.permission.STATUS_BAR_SERVICE,
                    "PhoneWindowManager");

            SemWindowState prevStatusBar
                    = getStatusBar(win.getDisplayId());
            if (prevStatusBar != null && prevStatusBar.isAlive()) {
                return WindowManagerGlobal.ADD_MULTIPLE_SINGLETON;
            }
            setStatusBar(win);
            return WindowManagerGlobal.ADD_OKAY;
        }
        return WindowManagerGlobal.ADD_INVALID_TYPE;
    }

    /**
     * Matches by identity against the stored bar windows; any other window, or a display without a
     * policy, changes nothing.
     */
    void removeWindowLw(SemWindowState win) {
        DisplayPolicy policy = mDisplayIdToPolicy.get(win.getDisplayId());
        if (policy != null) {
            if (isNavigationBar(win)) {
                policy.removeNavigationBar();
            } else if (isStatusBar(win)) {
                policy.removeStatusBar();
            }
        }
    }

    /**
     * The controller gets the same window, so its show, hide and visibility calls act on it;
     * without a policy for the display nothing is recorded.
     */
    void setNavigationBar(SemWindowState navigationBar) {
        int displayId = navigationBar.getDisplayId();
        DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            policy.mNavigationBar = navigationBar;
            policy.mNavigationBarController.setWindow(navigationBar);
            Slog.w(TAG, "setNavigationBar: #" + displayId + ", navigationBar=" + policy.mNavigationBar);
        }
    }

    void setStatusBar(SemWindowState statusBar) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(statusBar.getDisplayId());
        if (policy != null) {
            policy.mStatusBar = statusBar;
            Slog.i(TAG, "setStatusBar: #" + statusBar.getDisplayId() + ", " + policy.mStatusBar);
        }
    }

    /**
     * Identity comparison; false when the display has no policy.
     */
    boolean isNavigationBar(SemWindowState win) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(win.getDisplayId());
        return policy != null ? policy.mNavigationBar == win : false;
    }

    boolean isStatusBar(SemWindowState win) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(win.getDisplayId());
        return policy != null ? policy.mStatusBar == win : false;
    }

    SemWindowState getNavgationBar(int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            return policy.mNavigationBar;
        }
        return null;
    }

    /**
     * Returns what focusUpdateRequestedLw last stored, or null.
     */
    public SemWindowState getFocusedWindow(int displayId) {
        return mFocusCandidates.get(displayId);
    }

    SemWindowState getStatusBar(int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            return policy.mStatusBar;
        }
        return null;
    }

    SemWindowState getTopFullscreeOpaqueWin(int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            return policy.mTopFullscreenOpaqueWindowState;
        }
        return null;
    }

    /**
     * Computes this pass's bar frames from the visibility flags sent last time. Example: flags
     * with HIDE_NAVIGATION but neither immersive bit give navVisible false and navAllowedHidden
     * false, so an input consumer is created to catch the next press.
     */
    void beginLayout(SemDisplayFrames displayFrames, int uiMode) {
        final int displayId = displayFrames.mDisplayId;
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            displayFrames.onBeginLayout();
            final int sysui = policy.mLastSystemUiFlags;
            final boolean immersive = (sysui & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0;
            final boolean immersiveSticky = (sysui & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
            final boolean navAllowedHidden = immersive || immersiveSticky;
            final boolean navVisible = (sysui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
            boolean navTranslucent = (sysui
                    & (SemView.NAVIGATION_BAR_TRANSLUCENT | SemView.NAVIGATION_BAR_TRANSPARENT)) != 0;
            // Sticky immersive mode turns translucency off even when a translucent bit is set.
            navTranslucent &= !immersiveSticky;

            // A hidden navigation bar outside of immersive mode needs an input consumer
            // to catch the touch that brings it back.
            if (!navVisible && !navAllowedHidden) {
                // Created and the pointer icon hidden only on the change into this state, not on
                // every pass.
                if (policy.mInputConsumer == null) {
                    policy.getOrCreateInputConsumer();
                    InputManager.getInstance().setPointerIconType(PointerIcon.TYPE_NULL);
                }
            } else if (policy.mInputConsumer != null) {
                // Let the policy handler dispose of the input consumer.
                mPolicy.mHandler.sendMessage(mPolicy.mHandler.obtainMessage(19, policy.mInputConsumer));
                policy.mInputConsumer = null;
            }

            // Shared static temp rects, so their contents only last until the next layout call;
            // each starts as the dock frame and the decor frame starts empty.
            final Rect pf = SemPhoneWindowManager.mTmpParentFrame;
            final Rect df = SemPhoneWindowManager.mTmpDisplayFrame;
            final Rect of = SemPhoneWindowManager.mTmpOverscanFrame;
            final Rect vf = SemPhoneWindowManager.mTmpVisibleFrame;
            final Rect dcf = SemPhoneWindowManager.mTmpDecorFrame;
            vf.set(displayFrames.mDock);
            of.set(displayFrames.mDock);
            df.set(displayFrames.mDock);
            pf.set(displayFrames.mDock);
            dcf.setEmpty();

            // The keyguard counts as showing only when the status bar is the keyguard and the
            // keyguard is not occluded in this mode.
            final boolean isKeyguardShowing = mPolicy.isStatusBarKeyguard(policy.mStatusBar)
                    && !mDexKeyguardOccluded;
            if (!isKeyguardShowing) {
                // Translucency is also subject to mPolicy's rule, but only when no keyguard is
                // showing.
                navTranslucent &= mPolicy.areTranslucentBarsAllowed();
            }
            // Example: a status bar laid out at MATCH_PARENT in both dimensions outside the
            // keyguard counts as expanded and keeps a hidden navigation bar shown.
            final boolean statusBarExpandedNotKeyguard = !isKeyguardShowing && policy.mStatusBar != null
                    && policy.mStatusBar.getAttrs().height == WindowManager.LayoutParams.MATCH_PARENT
                    && policy.mStatusBar.getAttrs().width == WindowManager.LayoutParams.MATCH_PARENT;

            // The navigation bar goes first, so the stable frame it trims is final when
            // layoutStatusBar reads it.
            boolean updateSysUiVisibility = policy.layoutNavigationBar(displayFrames, uiMode, dcf,
                    navVisible, navTranslucent, navAllowedHidden, statusBarExpandedNotKeyguard);
            updateSysUiVisibility |= policy.layoutStatusBar(displayFrames, pf, df, of, vf, dcf,
                    sysui, isKeyguardShowing);
            // Visibility is recomputed only when the navigation bar controller reported a change.
            if (updateSysUiVisibility) {
                updateSystemUiVisibility(displayId);
            }
        }
    }

    /**
     * Clears the per-pass results; it must run before the applyPostLayoutPolicyLw calls of a pass,
     * otherwise windows from the previous pass would stay top.
     */
    public void beginPostLayoutPolicyLw(int displayId, int displayWidth, int displayHeight) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            policy.mTopFullscreenOpaqueWindowState = null;
            policy.mTopFullscreenOpaqueOrDimmingWindowState = null;
            policy.mForcingShowNavBar = false;
            policy.mForcingShowNavBarLayer = -1;

            policy.mForceStatusBar = false;
            policy.mOverlappedFreeformWithNaviBar = false;
        }
    }

    /**
     * Called once per window in a pass; for each role the first qualifying window in call order is
     * kept, because every assignment is guarded by a null check.
     */
    public void applyPostLayoutPolicyLw(SemWindowState win, WindowManager.LayoutParams attrs,
            SemWindowState attached, SemWindowState imeTarget) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(win.getDisplayId());
        if (policy != null) {
            final boolean affectsSystemUi = win.canAffectSystemUiFlags();
            final int fl = PolicyControl.getWindowFlags(win, attrs);
            // A freeform window counts as fullscreen only while bit 0x100 of its extra layout
            // flags is clear.
            boolean fullscreenFreeformWindow =
                    win.isFullscreenFreeformLw() && (SemWindowManagerLayoutParams.samsungFlags(win.getAttrs()) & 0x100) == 0;
            if (DEBUG_LAYOUT) {
                Slog.i(TAG, "applyPostLayoutPolicyLw: # " + policy.mDisplayId
                        + ", " + win
                        + ", affectsSystemUi=" + affectsSystemUi);
            }
            // An input method met before any top fullscreen window forces the bar on and records
            // its layer for updateSystemUiVisibility.
            if (policy.mTopFullscreenOpaqueWindowState == null
                    && affectsSystemUi && attrs.type == WindowManager.LayoutParams.TYPE_INPUT_METHOD) {
                // The input method forces the navigation bar to show.
                policy.mForcingShowNavBar = true;
                policy.mForcingShowNavBarLayer = win.getSurfaceLayer();
            }

            if (policy.mTopFullscreenOpaqueWindowState == null && affectsSystemUi) {
                if ((fl & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0) {
                    policy.mForceStatusBar = true;
                }
                // Application window types lie between FIRST_APPLICATION_WINDOW, inclusive, and
                // FIRST_SYSTEM_WINDOW, exclusive; attached child windows never qualify.
                final boolean isAppWindow =
                        attrs.type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW
                        && attrs.type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
                if (isAppWindow && attached == null && isFullscreen(attrs)
                        && (win.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FULLSCREEN
                        || fullscreenFreeformWindow)) {
                    policy.mTopFullscreenOpaqueWindowState = win;
                    if (policy.mTopFullscreenOpaqueOrDimmingWindowState == null)
                        policy.mTopFullscreenOpaqueOrDimmingWindowState = win;
                    if (DEBUG_LAYOUT) {
                        Slog.v(TAG, "applyPostLayoutPolicyLw: #" + policy.mDisplayId + ", set TopFullOpaque= " + policy.mTopFullscreenOpaqueWindowState);
                    }
                }
            }
            // A window of type 2031 that affects system UI becomes top fullscreen too, without the
            // application-type and size checks above.
            if (affectsSystemUi && win.getAttrs().type == 2031) {
                if (policy.mTopFullscreenOpaqueWindowState == null) {
                    policy.mTopFullscreenOpaqueWindowState = win;
                    if (policy.mTopFullscreenOpaqueOrDimmingWindowState == null) {
                        policy.mTopFullscreenOpaqueOrDimmingWindowState = win;
                    }
                }
            }
            // Checks whether a visible freeform window reaches the bar; a single hit in the pass
            // marks the bar as overlapped.
            if (policy.mNavigationBar != null && win.isVisibleLw()
                    && win.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
                // A fullscreen-attribute window outside multi-window mode counts as overlapping
                // without any frame test.
                boolean overlappedWithNavigationBar = win.isInMultiWindowMode()
                        ? false : win.getAttrs().isFullscreen();
                if (!overlappedWithNavigationBar) {
                    final Rect frame = win.getVisibleFrameLw();
                    final Rect navigationFrame = policy.mNavigationBar.getFrameLw();
                    if (policy.mNavigationBarPosition == NAV_BAR_BOTTOM) {
                        // Example: bar top 1032 and window visible bottom 1040 overlap; a bottom
                        // of exactly 1032 does not.
                        overlappedWithNavigationBar = frame.bottom > navigationFrame.top;
                    }
                }

                if (overlappedWithNavigationBar) {
                    policy.mOverlappedFreeformWithNaviBar = true;
                }
            }
            // Only a fullscreen or fullscreen-freeform dimming window fills this role, and only if
            // no opaque window has filled it first.
            if (policy.mTopFullscreenOpaqueOrDimmingWindowState == null
                    && affectsSystemUi && win.isDimming()
                    && (win.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FULLSCREEN
                    || fullscreenFreeformWindow)) {
                policy.mTopFullscreenOpaqueOrDimmingWindowState = win;
            }
        }
    }

    /**
     * Returns FINISH_LAYOUT_REDO_LAYOUT when the bars' shown state or any layout-affecting
     * visibility bit changed, otherwise 0.
     */
    public int finishPostLayoutPolicyLw(int displayId) {
        int changes = 0;
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            final boolean showStatusBar =
                    policy.mStatusBar != null && policy.mForceStatusBar;

            // If the navigation bar has been hidden or shown, notify the
            // whole world.
            if (showStatusBar && policy.mNavigationBar != null) {
                // A window forcing the status bar also forces the navigation bar on; a redo is
                // asked for only if the controller reports an actual change.
                if (policy.mNavigationBarController.setBarShowingLw(true)) {
                    changes |= FINISH_LAYOUT_REDO_LAYOUT;
                }
            }

            // Redo the layout if a flag that changes the layout has changed.
            if ((updateSystemUiVisibility(displayId) & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | SemView.STATUS_BAR_TRANSLUCENT | SemView.NAVIGATION_BAR_TRANSLUCENT
                    | SemView.STATUS_BAR_TRANSPARENT | SemView.NAVIGATION_BAR_TRANSPARENT)) != 0) {
                changes |= FINISH_LAYOUT_REDO_LAYOUT;
            }
        }
        return changes;
    }

    /**
     * Called per display; the stored window is read by updateSystemUiVisibility through
     * getFocusedWindow.
     */
    public void focusUpdateRequestedLw(int displayId, SemWindowState focus) {
        if (focus != null) {
            mFocusCandidates.put(displayId, focus);
        } else {
            mFocusCandidates.remove(displayId);
        }
    }

    /**
     * Holds at most one token per display; a repeated acquire or release only logs. The acquirer
     * comes from ActivityTaskManagerInternal and is released and nulled on release.
     */
    void updateScreenOffSleepToken(boolean acquire, int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy == null) return;
        if (CoreRune.SAFE_DEBUG) {
            Slog.d(TAG, "updateScreenOffSleepToken: #" + displayId
                + ", acquire=" + acquire
                + ", current ScreenOffSleepToken=" + policy.mScreenOffSleepToken
                + ", Callers=" + Debug.getCallers(4));
        }
        if (acquire) {
            if (policy.mScreenOffSleepToken == null) {
                policy.mScreenOffSleepToken = LocalServices.getService(ActivityTaskManagerInternal.class).createSleepTokenAcquirer("ScreenOff");
                policy.mScreenOffSleepToken.acquire(displayId);
            }
        } else {
            if (policy.mScreenOffSleepToken != null) {
                policy.mScreenOffSleepToken.release(displayId);
                policy.mScreenOffSleepToken = null;
            }
        }
    }

    /**
     * Drops from mResettingSystemUiFlags every bit the window no longer asks for, then masks the
     * request. Example: resetting has HIDE_NAVIGATION and FULLSCREEN and visibility has
     * HIDE_NAVIGATION; resetting becomes HIDE_NAVIGATION and the result lacks that bit. Returns 0
     * without a policy or navigation bar.
     */
    public int adjustSystemUiVisibilityLw(int visibility, int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null && policy.mHasNavigationBar) {
            policy.mNavigationBarController.adjustSystemUiVisibilityLw(policy.mLastSystemUiFlags, visibility);

            policy.mResettingSystemUiFlags &= visibility;
            return visibility & ~policy.mResettingSystemUiFlags & ~policy.mForceClearedSystemUiFlags;
        }
        return 0;
    }

    /**
     * Turns the requested flags newVal into the flags to report, against the last reported vis:
     * translucency, transient and immersive rules are applied, then the controller and the light
     * navigation bar rule decide the result. Without a policy or navigation bar, newVal comes back
     * unchanged.
     */
    int updateSystemBars(SemWindowState winCandidate,
            int vis, int newVal, int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null && policy.mHasNavigationBar) {
            final SemWindowState fullscreenWindow = policy.mTopFullscreenOpaqueWindowState;
            newVal = policy.mNavigationBarController.applyTranslucentFlagLw(fullscreenWindow, newVal, vis);

            // A freeform window overlapping the navigation bar makes it translucent
            // instead of transparent.
            if (policy.mOverlappedFreeformWithNaviBar && fullscreenWindow != policy.mStatusBar) {
                // Only applies when the top fullscreen window is not the status bar itself.
                newVal = (newVal & ~SemView.NAVIGATION_BAR_TRANSPARENT)
                        | SemView.NAVIGATION_BAR_TRANSLUCENT;
            }

            // Runs after the overlap step, so disabled translucent decor also removes the
            // translucency added there.
            if (false == mPolicy.mTranslucentDecorEnabled) {
                newVal = newVal & ~SemView.NAVIGATION_BAR_TRANSLUCENT;
            }

            final boolean immersiveSticky = (newVal & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
            final boolean hideNavBarSysui = (newVal & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
            // A transient bar is allowed only with a bar window present and the flags asking for
            // both hide-navigation and sticky immersive.
            final boolean transientNavBarAllowed = policy.mNavigationBar != null
                    && hideNavBarSysui
                    && immersiveSticky;
            final boolean denyTransientNav = !transientNavBarAllowed
                    && policy.mNavigationBarController.isTransientShowRequested();
            // A transient request that is not allowed clears the clearable bits both in the
            // display's resetting state and in this result.
            if (denyTransientNav) {
                clearClearableFlagsLw(displayId);
                newVal &= ~View.SYSTEM_UI_CLEARABLE_FLAGS;
            }

            final boolean immersive = (newVal & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0;
            final boolean navAllowedHidden = immersive
                    || (newVal & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;

            // Windows above the input consumer may not hide the navigation bar
            // outside of immersive mode.
            final int popupWindowLayer = mPolicy.getWindowLayerLw(winCandidate);
            final int inputConsumerLayer = mPolicy.getWindowLayerFromTypeLw(
                    WindowManager.LayoutParams.TYPE_INPUT_CONSUMER);
            if (hideNavBarSysui && !navAllowedHidden && popupWindowLayer > inputConsumerLayer
                    && winCandidate.getBaseType() != 2410
                    && winCandidate.getBaseType() != 2405) {
                newVal &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            // The same test is applied to the old and new values, so the confirmation is told only
            // about a real change, along with the candidate's owning package.
            boolean oldImmersiveMode = isImmersiveMode(vis, displayId);
            // The new state is tested the same way as the old one.
            boolean newImmersiveMode = isImmersiveMode(newVal, displayId);
            if (oldImmersiveMode != newImmersiveMode) {
                final String pkg = winCandidate.getOwningPackage();
                final boolean userSetupComplete =
                        mPolicy.isUserSetupComplete();
                policy.mImmersiveModeConfirmation.immersiveModeChangedLw(pkg,
                        newImmersiveMode, userSetupComplete, false,
                        winCandidate);
            }
            int result = policy.mNavigationBarController.updateVisibilityLw(transientNavBarAllowed, vis, newVal);

            // The navigation colour window is chosen from the top opaque, top opaque-or-dimming
            // and input method windows before the light-bar bits are set.
            final SemWindowState navColorWin = SemPhoneWindowManager.chooseNavigationColorWindowLw(
                    policy.mTopFullscreenOpaqueWindowState, policy.mTopFullscreenOpaqueOrDimmingWindowState,
                    SemWindowManagerFuncs.getInputMethodWindowLw(mPolicy.mWindowManagerFuncs),
                    policy.mNavigationBarPosition);
            result = SemPhoneWindowManager.updateLightNavigationBarLw(result,
                    policy.mTopFullscreenOpaqueWindowState,
                    policy.mTopFullscreenOpaqueOrDimmingWindowState,
                    SemWindowManagerFuncs.getInputMethodWindowLw(mPolicy.mWindowManagerFuncs),
                    navColorWin);
            return result;
        }
        return newVal;
    }

    /**
     * Chooses the window whose flags drive the bars, computes the flags to report and posts them
     * to the status bar service. Returns the bits that changed since the last report, or 0 when
     * there is no candidate or nothing new to report.
     */
    int updateSystemUiVisibility(int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            SemWindowState focusWin = getFocusedWindow(displayId);

            // The candidate comes from the focused window and the top fullscreen window; with
            // neither, nothing is reported.
            final SemWindowState resultWindow = MultiPhoneWindowManager.getCandidateWindowState(focusWin, policy.mTopFullscreenOpaqueWindowState);
            if (resultWindow == null) {
                return 0;
            }
            SemWindowState winCandidate = resultWindow;

            // ImmersiveModeConfirmation takes fullscreen focus, but we need to recover
            // SystemUI visibility from the actual window.
            if (winCandidate.getAttrs().token == policy.mImmersiveModeConfirmation.getWindowToken()) {
                final SemWindowState targetBar = policy.mTopFullscreenOpaqueWindowState;
                if (targetBar == null) {
                    return 0;
                }
                winCandidate = targetBar;
            }

            final int winCandidateAttrSystemUiVisibility = PolicyControl.getSystemUiVisibility(winCandidate, null);
            // A window flag is dropped where mResettingSystemUiFlags or
            // mForceClearedSystemUiFlags has it set; both start at 0.
            int newVal = ((winCandidateAttrSystemUiVisibility ) & ~policy.mResettingSystemUiFlags) & ~policy.mForceClearedSystemUiFlags;

            // Windows below the input method's layer lose the clearable flags PolicyControl
            // allows while the bar is forced to show.
            if (policy.mForcingShowNavBar && winCandidate.getSurfaceLayer() < policy.mForcingShowNavBarLayer) {
                newVal &= ~PolicyControl.adjustClearableFlags(winCandidate, View.SYSTEM_UI_CLEARABLE_FLAGS);
            }

            newVal = MultiPhoneWindowManager.adjustImmersiveFlags(focusWin, winCandidate, newVal);
            // Starts from 0, so the fullscreen value only holds the light status bar bits chosen
            // here.
            int fullscreenVisibility = mPolicy.updateLightStatusBarLw(0/*vis*/,
                    policy.mTopFullscreenOpaqueWindowState, policy.mTopFullscreenOpaqueOrDimmingWindowState,
                    policy.mStatusBar,
                    mDexKeyguardOccluded);

            // Writes the home activity stack's bounds into mNonDockedStackBounds as an out
            // parameter.
            SemWindowManagerFuncs.getStackBounds(mPolicy.mWindowManagerFuncs,
                    WindowConfiguration.WINDOWING_MODE_UNDEFINED, WindowConfiguration.ACTIVITY_TYPE_HOME,
                    policy.mNonDockedStackBounds);

            // The previous report is passed as the old value, so the controller can see which bars
            // change.
            final int visibility = updateSystemBars(winCandidate, policy.mLastSystemUiFlags, newVal, displayId);

            final int diff = visibility ^ policy.mLastSystemUiFlags;
            final boolean needsMenu = winCandidate.getNeedsMenuLw(policy.mTopFullscreenOpaqueWindowState);
            if (diff == 0 && mPolicy.mFocusedApp == winCandidate.getAppToken()
                    && policy.mLastNonDockedStackBounds.equals(policy.mNonDockedStackBounds)) {
                // Nothing to do if:
                // 1. The visibility of the system bar has not changed.
                // 2. The app didn't change.
                // 3. The last reported non-docked stack didn't change.
                return 0;
            }

            // State is stored before the post, so a second call before the post runs compares
            // against the new values and does not report twice.
            policy.mLastSystemUiFlags = visibility;
            mPolicy.mFocusedApp = winCandidate.getAppToken();
            policy.mLastNonDockedStackBounds.set(policy.mNonDockedStackBounds);
            // Copied, so later getStackBounds writes into the field do not change what the posted
            // task sends; the candidate is copied into a final variable for the lambda.
            final Rect fullscreenStackBounds = new Rect(policy.mNonDockedStackBounds);
            final SemWindowState finalWinCandidate = winCandidate;
            mPolicy.mHandler.post(() -> {
                StatusBarManagerInternal statusbar = mPolicy.getStatusBarManagerInternal();
                // A missing status bar service skips the report, but the stored flags are already
                // updated, so nothing is resent until they change again.
                if (statusbar != null) {
                    Log.d(TAG, "setSystemUiVisibility: #" + displayId + ", visibility=0x" + Integer.toHexString(visibility)
                            + ", fullscreenVisibility=0x" + Integer.toHexString(fullscreenVisibility));
                    SemStatusBarManagerInternal.setSystemUiVisibilityToType(statusbar, visibility, fullscreenVisibility, 0, -1, fullscreenStackBounds,
                            new Rect(), finalWinCandidate.toString(), 1);
                    SemStatusBarManagerInternal.topAppWindowChanged(statusbar, needsMenu);
                }
            });
            if (CoreRune.SAFE_DEBUG) {
                Log.d(TAG, "updateSystemUivisibility: win=" + winCandidate
                        + ", diff=" + Integer.toHexString(diff)
                        + ", Callers=" + Debug.getCallers(3));
            }
            // Example: last flags 0x4 and new flags 0x6 return 0x2.
            return diff;
        }
        return 0;
    }

    /**
     * The bar is taken from the width only when it can move and the display is landscape; with
     * mNavigationBarCanMove false, 1920 stays 1920.
     */
    int getNonDecorDisplayWidth(int displayId, int fullWidth, int fullHeight, int rotation) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        int width = fullWidth;
        if (policy != null && policy.mHasNavigationBar) {
            if (policy.mNavigationBarCanMove && fullWidth > fullHeight) {
                width = fullWidth - policy.mNavigationBarHeight;
            }
        }
        return width;
    }

    /**
     * The bar is taken from the height unless it can move and the display is landscape. Example:
     * 1080 high with a 48 px bar gives 1032.
     */
    int getNonDecorDisplayHeight(int displayId, int fullWidth, int fullHeight, int rotation) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        int height = fullHeight;
        if (policy != null && policy.mHasNavigationBar) {
            if (!policy.mNavigationBarCanMove || fullWidth < fullHeight) {
                height = fullHeight - policy.mNavigationBarHeight;
            }
        }
        return height;
    }

    /**
     * Adds the clearable bits to the resetting flags and asks for a visibility reevaluation only
     * when that actually changed them.
     */
    void clearClearableFlagsLw(int displayId) {
        final DisplayPolicy displayPolicy = mDisplayIdToPolicy.get(displayId);
        if (displayPolicy != null && displayPolicy.mHasNavigationBar) {
            int newVal = displayPolicy.mResettingSystemUiFlags | View.SYSTEM_UI_CLEARABLE_FLAGS;
            if (newVal != displayPolicy.mResettingSystemUiFlags) {
                displayPolicy.mResettingSystemUiFlags = newVal;
                mMultiDisplayInternal.reevaluateStatusBarVisibility(displayId);
            }
        }
    }

    /**
     * Starts from empty insets, adds the navigation bar height at the bottom, then adds the
     * cutout's safe insets on each side. Example: a 48 px bar and a 20 px safe bottom inset give a
     * bottom of 68. Without a policy outInsets is left untouched.
     */
    public void getNonDecorInsetsLw(int displayWidth, int displayHeight, int displayRotation,
            DisplayCutout displayCutout, Rect outInsets, int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            outInsets.setEmpty();

            // Only navigation bar
            if (policy.mHasNavigationBar && policy.mNavigationBarPosition == NAV_BAR_BOTTOM) {
                outInsets.bottom = policy.mNavigationBarHeight;
            }

            // Display cutout insets
            if (displayCutout != null) {
                outInsets.left += displayCutout.getSafeInsetLeft();
                outInsets.top += displayCutout.getSafeInsetTop();
                outInsets.right += displayCutout.getSafeInsetRight();
                outInsets.bottom += displayCutout.getSafeInsetBottom();
            }
        }
    }

    /**
     * Non-decor insets plus, on every display but 2, a top of at least the status bar height.
     * Example: on display 2 the top stays the cutout's safe top inset.
     */
    public void getStableInsetsLw(int displayWidth, int displayHeight, int displayRotation,
            DisplayCutout displayCutout, Rect outInsets, int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        if (policy != null) {
            outInsets.setEmpty();

            getNonDecorInsetsLw(displayWidth, displayHeight, displayRotation, displayCutout, outInsets, displayId);

            if (displayId != 2) {
                outInsets.top = Math.max(outInsets.top, policy.mStatusBarHeight);
            }
        }
    }

    /**
     * With an applied setting, only the sleeping state is cleared; otherwise the current mode
     * picks one action. Mode 5 cycles: the iterator goes 3, 4, 5, 6, 7, so the modes run 3 (lock),
     * 4 (home), 0, 1 (nothing) and 2 (sleep).
     */
    void applyWinnerSubDisplayPOCSetByDevToolApp(boolean bWinnerApplyed) {
        if (bWinnerApplyed) {
            setIsGoneTosleepForPOCSubDisplay(false);
        } else {
            int currentWinnerSubDisplayMode = mWinnerPocSubDisplayMode;
            // Mode 5 cycles through the other modes on each call.
            if (mWinnerPocSubDisplayMode == 5) {
                mWinnerPocSubDisplayModeIterator++;
                currentWinnerSubDisplayMode = mWinnerPocSubDisplayModeIterator % 5;
            }
            switch (currentWinnerSubDisplayMode) {
                case 2:
                    mPolicy.goToSleep(SystemClock.uptimeMillis(), 3, 0);
                    setIsGoneTosleepForPOCSubDisplay(true);
                    break;
                case 3:
                    mPolicy.lockNow(null);
                    break;
                case 4:
                    mPolicy.goHome();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs only on an actual change.
     */
    public void setWinnerPocSubDisplayMode(int mode) {
        if (mWinnerPocSubDisplayMode != mode) {
            mWinnerPocSubDisplayMode = mode;
            Slog.i(TAG, "setmWinnerPocSubDisplayMode: " + mWinnerPocSubDisplayMode);
        }
    }

    /**
     * For each display with a policy, prints its toString line, then its detailed state with a
     * deeper prefix.
     */
    void dump(String prefix, PrintWriter writer) {
        writer.println(" MULTI DISPLAY POLICY MANAGER");
        final int displayCount = mDisplayIdToPolicy.size();
        for (int n = 0; n < displayCount; n++) {
            final DisplayPolicy displayPolicy = mDisplayIdToPolicy.valueAt(n);
            writer.print(prefix); writer.println(displayPolicy);
            displayPolicy.dump(prefix + " ", writer);
        }
    }

    boolean getDexKeyguardOccluded() {
        return mDexKeyguardOccluded;
    }

    /**
     * True only with a navigation bar window present, the hide-navigation bit set and at least one
     * of the two immersive bits. Example: HIDE_NAVIGATION alone gives false.
     */
    boolean isImmersiveMode(int vis, int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        return policy != null && policy.mHasNavigationBar && policy.mNavigationBar != null
                && ((vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (vis & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != 0);
    }

    /**
     * False when the display has no policy or no navigation bar window.
     */
    boolean isNavigationBarVisible(int displayId) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(displayId);
        return policy != null && policy.mNavigationBar != null && policy.mNavigationBar.isVisibleLw();
    }

    /**
     * Updates the occluded state and tells the keyguard delegate whenever the value changes.
     * Returns true only for a change made while the keyguard is showing; an unchanged value
     * returns false and sends nothing.
     */
    boolean setDexKeyguardOccludedLw(boolean keyguardOccluded) {
        final boolean oldDexOcc = mDexKeyguardOccluded;
        final boolean showingDex = mPolicy.mKeyguardDelegate.isShowing();
        final boolean occluded_diff = oldDexOcc != keyguardOccluded;
        if (!keyguardOccluded && occluded_diff && showingDex) {
            mDexKeyguardOccluded = false;
            SemKeyguardServiceDelegate.setDexOccluded(mPolicy.mKeyguardDelegate, false, false/* waitAppTransition */);
            return true;
        }
        if (keyguardOccluded && occluded_diff && showingDex) {
            mDexKeyguardOccluded = true;
            SemKeyguardServiceDelegate.setDexOccluded(mPolicy.mKeyguardDelegate, true, false/* waitAppTransition */);
            return true;
        }
        if (occluded_diff) {
            mDexKeyguardOccluded = keyguardOccluded;
            SemKeyguardServiceDelegate.setDexOccluded(mPolicy.mKeyguardDelegate, keyguardOccluded, false/* waitAppTransition */);
        }
        return false;
    }

    /**
     * Only the navigation bar window gets an animation here; a bar with its own windowAnimations,
     * or any other window or transit, gets 0.
     */
    int selectAnimationLw(SemWindowState win, int transit) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(win.getDisplayId());
        if (policy != null) {
            if (win == policy.mNavigationBar) {
                if (win.getAttrs().windowAnimations != 0) {
                    // If the window has windowAnimations specifed, use them
                    return 0;
                }
                if (policy.mNavigationBarPosition == NAV_BAR_BOTTOM) {
                    // Use the default bottom navigation bar animations
                    if (transit == WindowManagerPolicy.TRANSIT_EXIT
                            || transit == WindowManagerPolicy.TRANSIT_HIDE) {
                        return 17432623;
                    }
                    if (transit == WindowManagerPolicy.TRANSIT_ENTER
                            || transit == WindowManagerPolicy.TRANSIT_SHOW) {
                        return 17432622;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The controller shows the bar transiently only if it allows it, and visibility is recomputed
     * only then; the confirmation's next button is shown in either case.
     */
    void requestTransientBars(int display) {
        final DisplayPolicy policy = mDisplayIdToPolicy.get(display);
        if (policy != null && policy.mHasNavigationBar) {
            if (policy.mNavigationBarController != null
                    && policy.mNavigationBarController.checkShowTransientBarLw()) {
                policy.mNavigationBarController.showTransient();
                updateSystemUiVisibility(display);
            }
            policy.mImmersiveModeConfirmation.showNextButton();
        }
    }

    public boolean isGoneTosleepForPOCSubDisplay() {
        return mIsGoneTosleepForPOCSubDisplay;
    }

    public void setIsGoneTosleepForPOCSubDisplay(boolean bEnable) {
        mIsGoneTosleepForPOCSubDisplay = bEnable;
    }

    /**
     * Non-zero means some mode is set; see setWinnerPocSubDisplayMode.
     */
    boolean isWinnerPOCSubDisplayModeApplied() {
        return (mWinnerPocSubDisplayMode != 0);
    }

    /**
     * Factory binaries always return false. When isFKeyEvent is false the answer comes from
     * MultiDisplayManager; when true, the last non-resizable top task is restored and false is
     * returned.
     */
    boolean shouldGoHomeInSubDisplay(boolean isFKeyEvent) {
        if (SemFactoryTest.isFactoryBinary()) {
            return false;
        } else if (!isFKeyEvent) {
            if (mMultiDisplayManager.shouldGoHomeInSubDisplay()) {
                return true;
            }
        } else {
            mMultiDisplayManager.restoreLastNonResizableTopTaskIfNeeded();
        }
        return false;
    }

    /** Makes and keeps the desktop display's policy, then asks for a layout (MultiDisplayPolicyManagerOnDisplayAddedRunnable). */
    static void _lambda$onDisplayAdded$0(MultiDisplayPolicyManager manager, int displayId, Display display) {
        // The policy is stored before the layout traversal is requested, so the traversal finds
        // it.
        manager.mDisplayIdToPolicy.put(displayId, manager.new DisplayPolicy(display));
        manager.mMultiDisplayInternal.requestLayoutTraversal(displayId);
    }
}
