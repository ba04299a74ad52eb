/*
 * Tracks the geometry and drag state of a side screen on the default display: its dock side, mode,
 * current bounds, current snap target, two menu windows and two divider windows. Snap algorithms
 * are built lazily from resource dimensions and the display's logical size and stable insets,
 * picked by dock side and mode, and rebuilt when the configuration changes. Public entry points
 * take the window manager lock (mWindowMap with a priority boost, or getWindowManagerLock())
 * before touching shared fields such as mSideScreenBounds and mCurrentSnapTarget, while the
 * package-private positioning helpers take no lock themselves. Drags of the screen divider and of
 * top tasks run through positioner objects: they are created at start, registered with input, and
 * later torn down on mHandler. Menu visibility and dock side changes are reported as messages
 * through mH of MultiWindowManagerInternal.
 */
package com.android.server.wm;

import android.animation.AnimationHandler;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.util.Slog;
import android.util.SparseArray;
import android.util.RotationUtils;
import android.util.SparseBooleanArray;
import android.view.DisplayInfo;
import android.view.InputWindowHandle;

import com.android.internal.graphics.SfVsyncFrameCallbackProvider;
import com.android.server.AnimationThread;
import com.android.server.LocalServices;
import com.android.server.policy.SemPhoneWindowManager;
import com.samsung.android.internal.policy.SideScreenModeUtils;
import com.samsung.android.internal.policy.SideScreenModeUtils.SideScreenDockSide;
import com.samsung.android.internal.policy.SideSnapAlgorithm;
import com.samsung.android.internal.policy.SideSnapAlgorithm.Factory;

import java.util.ArrayList;

public class SideScreenManagerInternal {
    private static final String TAG = "SideScreenManagerInternal";
    /**
     * Shadow size in density-independent units; loadDimension multiplies it by display density, so
     * a density of 2.75 gives (int) 66.0 = 66 px.
     */
    private static final float SHADOW_THICKNESS = 24.0f;
    final SideScreenBoundsAnimationController mBoundsAnimationController;
    /**
     * Null while the side screen is not docked, or after the last snap calculation gave a dismiss
     * target. While it is null, excludeSideScreenBounds does nothing and
     * calculateOppositeStackBounds falls back to the dismiss target's bounds.
     */
    SideSnapAlgorithm.SideSnapTarget mCurrentSnapTarget;
    @SideScreenDockSide
    int mDockSide;
    private int mDividerHalfSize;
    private int mDividerInset;
    private SideSnapAlgorithm mDockedHorizontalDividerSnapAlgorithm;
    private SideSnapAlgorithm mDockedVerticalDividerSnapAlgorithm;
    private Task mDraggingTask;
    private final Handler mHandler;
    private SideSnapAlgorithm mHorizontalDividerSnapAlgorithm;
    /**
     * Lazy-initialisation flags: dimensions must be loaded before the snap algorithms are built,
     * because the fixed-mode algorithms read mOutlineThickness.
     */
    private boolean mIsDimensionLoaded;
    private boolean mIsSnapAlgorithmInitialized;
    /**
     * Holds the last applied configuration; updateFrom both returns the changed bits and copies in
     * the new values, so each change is seen once.
     */
    private Configuration mLastConfig;
    private int mMenuContentInset;
    private int mOrientation;
    private int mOutlineThickness;
    private final SideScreenMenuState mPrimaryMenuState;
    private final Rect mScaleAnimSourceRect;
    /**
     * Per windowing mode, whether the stack is shown scaled down; modes never set read as false.
     */
    private final SparseBooleanArray mScaledWindowingMode;
    private WindowState mScreenDivider;
    private SideScreenPositioner mScreenPositioner;
    private final SideScreenMenuState mSecondaryMenuState;
    /**
     * Empty until set; getCurrentSideScreenBounds fills it from the dismiss target the first time
     * it is read while empty.
     */
    private final Rect mSideScreenBounds = new Rect();
    /**
     * Cached bounds from the last side target (inner) and the dismiss target (outer), refreshed on
     * configuration change and when the stack divider is set; positionStackDivider uses the outer
     * rect when there is no stack.
     */
    final Rect mSideScreenInnerRect;
    final Rect mSideScreenOuterRect;
    private boolean mSideScreenVisible;
    private int mShadowThickness;
    private boolean mSideScreenDocked;
    private WindowState mStackDivider;
    private SideScreenStackPositioner mStackPositioner;
    private int mSideScreenMode;
    /**
     * Per menu windowing mode, the stack bounds recorded by positionSideScreenMenu and later used
     * as the scale target in adjustScaleAndPositionIfNeeded.
     */
    private final SparseArray<Rect> mTargetStackBoundsOfMenu;
    final Region mTaskTouchRegion;
    /**
     * Scratch rects shared by many methods; a value written into one must be consumed before
     * another helper that reuses the same rect runs.
     */
    private final Rect mTmpInsets;
    private final Rect mTmpRect = new Rect();
    private final Rect mTmpRect2 = new Rect();
    private final Rect mTmpStackBounds = new Rect();
    private SideSnapAlgorithm mVerticalDividerSnapAlgorithm;
    final WindowManagerService mService;

    public SideScreenManagerInternal(WindowManagerService service) {
        this.mScaleAnimSourceRect = new Rect();
        // Each menu state is bound to one windowing mode, 100 or 101, the same values that
        // reevaluateMenuVisibility dispatches on.
        this.mPrimaryMenuState = new SideScreenMenuState( 100);
        this.mSecondaryMenuState = new SideScreenMenuState( 101);
        this.mScaledWindowingMode = new SparseBooleanArray();
        this.mTargetStackBoundsOfMenu = new SparseArray<>();
        this.mSideScreenInnerRect = new Rect();
        this.mSideScreenOuterRect = new Rect();
        this.mLastConfig = new Configuration();
        this.mTaskTouchRegion = new Region();
        this.mIsDimensionLoaded = false;
        this.mIsSnapAlgorithmInitialized = false;
        this.mTmpInsets = new Rect();
        this.mService = service;
        // mHandler runs on the looper of the service's mH, which is where the finish*Positioning
        // teardowns are posted.
        this.mHandler = new Handler(this.mService.mH.getLooper());
        // The bounds animator gets its own AnimationHandler whose frame callbacks come from
        // SfVsyncFrameCallbackProvider rather than the default Choreographer-based provider; its
        // animation work is posted to the animation thread's handler.
        AnimationHandler animationHandler = new AnimationHandler();
        animationHandler.setProvider(new SfVsyncFrameCallbackProvider());
        this.mBoundsAnimationController =
                new SideScreenBoundsAnimationController(this.mService.mContext, this.mService.getDefaultDisplayContentLocked().mAppTransition, AnimationThread.getHandler(), animationHandler);
    }

    /**
     * The flag is set before building, so the algorithms are built only once here; later display
     * changes must go through onConfigurationChanged, which calls setSnapAlgorithm directly.
     */
    private void checkAndInitialSnapAlgorithm() {
        if (!this.mIsSnapAlgorithmInitialized) {
            this.mIsSnapAlgorithmInitialized = true;
            if (!this.mIsDimensionLoaded) {
                loadDimension();
            }
            setSnapAlgorithm();
        }
    }

    /**
     * Modes 0 and 1 use half the divider size and mode 2 uses the dedicated inset. Any other mode
     * is logged, and the mode value itself is returned.
     */
    private int getDividerInset(int mode) {
        if (!this.mIsDimensionLoaded) {
            loadDimension();
        }
        switch (mode) {
            case 0:
            case 1:
                return this.mDividerHalfSize;
            case 2:
                return this.mDividerInset;
            default:
                StringBuilder sb = new StringBuilder();
                sb.append("getDividerInset() what is mode? ");
                sb.append(SideScreenModeUtils.modeToString(mode));
                Slog.d(TAG, sb.toString());
                return mode;
        }
    }

    private Rect getTargetStackBoundsOfMenu(int windowingMode) {
        return this.mTargetStackBoundsOfMenu.get(windowingMode);
    }

    /**
     * Mode 2 selects a docked-mode algorithm and every other mode a fixed-mode one; dock side 0
     * selects the vertical variant and any other value the horizontal one.
     */
    private SideSnapAlgorithm getSnapAlgorithm(int dockSide, int mode) {
        if (mode == 2) {
            if (dockSide == 0) {
                return this.mDockedVerticalDividerSnapAlgorithm;
            }
            return this.mDockedHorizontalDividerSnapAlgorithm;
        } else if (dockSide == 0) {
            return this.mVerticalDividerSnapAlgorithm;
        } else {
            return this.mHorizontalDividerSnapAlgorithm;
        }
    }

    /**
     * Reads three pixel sizes by resource id, plus the density-scaled shadow. The menu content
     * inset equals the shadow thickness, so addingDecorRect and subtractDecorRect grow and shrink
     * by the shadow. It is called again on configuration change, so density changes take effect.
     */
    private void loadDimension() {
        Resources res = this.mService.mContext.getResources();
        this.mDividerInset = res.getDimensionPixelSize(17105751);
        this.mDividerHalfSize = res.getDimensionPixelSize(17105753);
        this.mOutlineThickness = res.getDimensionPixelSize(17105754);
        this.mShadowThickness = (int) (res.getDisplayMetrics().density * SHADOW_THICKNESS);
        this.mMenuContentInset = this.mShadowThickness;
        this.mIsDimensionLoaded = true;
    }

    private void resetDockSide() {
        // Orientation 1 maps to dock side 0 and anything else to 1. mOrientation starts at 0 and
        // is only updated in onConfigurationChanged, so before the first orientation change this
        // picks dock side 1.
        setDockSide(this.mOrientation == 1 ? 0 : 1);
    }

    /**
     * Stable insets for the current rotation are written into mTmpRect and shared by all four
     * factory calls. The argument 1 or 2 selects the vertical or horizontal variant, and only the
     * fixed-mode algorithms also take the outline thickness.
     */
    private void setSnapAlgorithm() {
        DisplayContent displayContent = this.mService.getDefaultDisplayContentLocked();
        DisplayInfo displayInfo = displayContent.getDisplayInfo();
        int dw = displayInfo.logicalWidth;
        int dh = displayInfo.logicalHeight;
        ((SemPhoneWindowManager<?, ?, ?>) this.mService.mPolicy).getStableInsetsLw(displayInfo.rotation, dw, dh, displayInfo.displayCutout, this.mTmpRect);
        this.mVerticalDividerSnapAlgorithm =
                Factory.getFixedModeAlgorithm(this.mService.mContext.getResources(), dw, dh, this.mTmpRect, 1, this.mOutlineThickness);
        this.mHorizontalDividerSnapAlgorithm =
                Factory.getFixedModeAlgorithm(this.mService.mContext.getResources(), dw, dh, this.mTmpRect, 2, this.mOutlineThickness);
        this.mDockedVerticalDividerSnapAlgorithm =
                Factory.getDockedModeAlgorithm(this.mService.mContext.getResources(), dw, dh, this.mTmpRect, 1);
        this.mDockedHorizontalDividerSnapAlgorithm =
                Factory.getDockedModeAlgorithm(this.mService.mContext.getResources(), dw, dh, this.mTmpRect, 2);
    }

    private void setTargetStackBoundsOfMenu(int windowingMode, Rect rect) {
        // The map owns its own Rect copies. Callers pass the scratch mTmpStackBounds, which is
        // overwritten later, so storing the reference directly would let the recorded target
        // drift.
        Rect targetRect = this.mTargetStackBoundsOfMenu.get(windowingMode);
        if (targetRect == null) {
            targetRect = new Rect(rect);
        } else {
            targetRect.set(rect);
        }
        this.mTargetStackBoundsOfMenu.put(windowingMode, targetRect);
    }

    /**
     * Called after the dock side changes, so getSnapAlgorithm already returns the new side's
     * algorithm. When docked or visible, the bounds come from its last side target; otherwise they
     * come from the dismiss target.
     */
    private void updateCurrentBoundsAndSnapTarget() {
        if (isSideScreenDocked() || isSideScreenVisible()) {
            getSnapAlgorithm().getLastSideTarget().getSideScreenBounds(this.mTmpRect);
        } else {
            getSnapAlgorithm().getDismissSideTarget().getSideScreenBounds(this.mTmpRect);
        }
        // The target is refreshed only when one already exists, so an undocked side screen keeps a
        // null target across dock side changes.
        if (this.mCurrentSnapTarget != null) {
            this.mCurrentSnapTarget = getSnapAlgorithm().getLastSideTarget();
        }
        setSideScreenBounds(this.mTmpRect);
    }

    /**
     * Grows the rect outward by the menu inset on every side; with an inset of 66, a 100x200 rect
     * becomes 232x332. subtractDecorRect undoes this on its first argument.
     */
    void addingDecorRect(Rect rect) {
        if (!this.mIsDimensionLoaded) {
            loadDimension();
        }
        rect.inset(-this.mMenuContentInset, -this.mMenuContentInset);
    }

    /**
     * Sets a scale and surface position on two kinds of windows and returns whether it did so:
     * windows of a scaled side-screen stack when a secondary side-screen stack exists, and menu
     * windows. The scale is the target bounds size divided by the window content size; for
     * example, a target width of 540 over a width of 1080 gives mHScale 0.5.
     */
    boolean adjustScaleAndPositionIfNeeded(WindowStateAnimator winAnimator, float width, float height, Rect insets, boolean recoveringMemory) {
        WindowState winState = winAnimator.mWin;
        float windowWidth = 0.0f;
        float windowHeight = 0.0f;
        boolean done = false;
        this.mTmpInsets.set(insets);
        if (SideScreenModeUtils.isSideScreenWindowingMode(winState.getWindowingMode()) && SemTask.getStack(winState.getTask()) != null
                && getWindowingModeScaled(winState.getWindowingMode())
                && SemDisplayContent.hasSideScreenSecondaryStack(winState.getDisplayContent())) {
            // A null offset leaves the rect where it is; only its width and height are used, as
            // the scaled content size.
            Rect targetRect = LocalServices.getService(MultiWindowManagerInternal.class).mSideScreenInternal.getSideScreenScaleDownStackBounds(winState.getWindowingMode(), null);
            windowWidth = targetRect.width();
            windowHeight = targetRect.height();
            SemTask.getStack(winState.getTask()).getDimBounds(this.mTmpStackBounds);
            done = true;
        } else if (SideScreenModeUtils.isMenuWindow(winState.mAttrs.type)) {
            int menuWindowingMode = SideScreenModeUtils.getMenuWindowingMode(winState.mAttrs.type);
            // Offsetting moves the left and right insets by the same amount, so insetH and insetV
            // each gain twice the menu inset; with zero insets and an inset of 66, insetH is 132.
            this.mTmpInsets.offset(this.mMenuContentInset, this.mMenuContentInset);
            int insetH = this.mTmpInsets.left + this.mTmpInsets.right;
            int insetV = this.mTmpInsets.top + this.mTmpInsets.bottom;
            windowWidth = width - ((float) insetH);
            windowHeight = height - ((float) insetV);
            // Relies on positionSideScreenMenu having already recorded bounds for this menu's
            // windowing mode.
            this.mTmpStackBounds.set(getTargetStackBoundsOfMenu(menuWindowingMode));
            done = true;
        }
        if (done) {
            winState.mHScale = ((float) this.mTmpStackBounds.width()) / windowWidth;
            winState.mVScale = ((float) this.mTmpStackBounds.height()) / windowHeight;
            // The attribute position is pulled toward the origin by the amount that the scale
            // shrinks it. The final position adds back the left or top inset scaled the same way;
            // with x 0, left inset 66 and scale 0.5, the surface x is floor(33) = 33.
            int xOffset = (int) (((float) winState.getAttrs().x) * (1.0f - winState.mHScale));
            int yOffset = (int) (((float) winState.getAttrs().y) * (1.0f - winState.mVScale));
            winState.getSyncTransaction().setPosition(winState.mSurfaceControl, (float) Math.floor((double) (int) (((float) (0 - xOffset)) + (((float) this.mTmpInsets.left) * (1.0f - winState.mHScale)))),
                            (float) Math.floor((double) (int) (((float) (0 - yOffset)) + (((float) this.mTmpInsets.top) * (1.0f - winState.mVScale)))));
        }
        return done;
    }

    /**
     * Public entry that takes the lock and resolves the top stack of the given windowing mode on
     * the default display.
     */
    public void animateScaleStack(int windowingMode, Rect finalBounds, boolean animate, Runnable callback) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                animateScaleStack( 
                     SemDisplayContent.getTopStackInWindowingMode(this.mService.getDefaultDisplayContentLocked(), windowingMode),
                        finalBounds, animate, callback);
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    void animateScaleStack(TaskStack stack, Rect rect, boolean animate, Runnable callback) {
        // The source bounds are copied into a fresh Rect before the final bounds are set.
        // mScaleAnimSourceRect is reused by later calls while the posted runnable is still
        // pending.
        stack.getBounds(this.mScaleAnimSourceRect);
        final Rect sourceRect = new Rect(this.mScaleAnimSourceRect);
        stack.setAnimationFinalBounds(null, rect, animate);
        // The animation starts on the controller's handler. Whether the move ends in fullscreen is
        // decided when the runnable runs, from the stack's windowing mode being 1 at that time.
        this.mBoundsAnimationController.getHandler().post(() -> {
                boolean moveToFullscreen = stack.getWindowingMode() == 1;
                this.mBoundsAnimationController.animateBounds(this.mService, stack, sourceRect, rect, -1, moveToFullscreen, animate, callback);
            });
    }

    /**
     * Without a snap target, it adjusts outRect against the dismiss target's bounds. Side 2 shifts
     * outRect by the side screen's width or height, side 1 empties it, and any other side trims
     * outRect's right or bottom edge to the side screen's start; for example, with dock side 0 and
     * a dismiss left of 1800, right becomes 1800. With a snap target, it delegates to
     * excludeSideScreenBounds.
     */
    public void calculateOppositeStackBounds(int currentSide, Rect outRect) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                if (this.mCurrentSnapTarget == null) {
                    getSnapAlgorithm().getDismissSideTarget().getSideScreenBounds(this.mTmpRect);
                    if (currentSide == 2) {
                        if (this.mDockSide == 0) {
                            outRect.offset(this.mTmpRect.width(), 0);
                        } else {
                            outRect.offset(0, this.mTmpRect.height());
                        }
                    } else if (currentSide == 1) {
                        outRect.setEmpty();
                    } else if (this.mDockSide == 0) {
                        outRect.right = this.mTmpRect.left;
                    } else {
                        outRect.bottom = this.mTmpRect.top;
                    }
                } else {
                    excludeSideScreenBounds(currentSide, outRect);
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Does nothing when there is no snap target, leaving outRects unchanged; otherwise it passes
     * the target's side-screen and other-side bounds and the dock side to SideScreenModeUtils.
     */
    public void excludeSideScreenBounds(int type, Rect... outRects) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                if (this.mCurrentSnapTarget != null) {
                    this.mCurrentSnapTarget.getSideScreenBounds(this.mTmpRect);
                    this.mCurrentSnapTarget.getOtherSideBounds(this.mTmpRect2);
                    SideScreenModeUtils.excludeSideScreenBounds(type, this.mTmpRect, this.mTmpRect2, this.mDockSide, outRects);
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Scans visible tasks in list order and skips tasks of stackExcept; the first task whose dim
     * bounds contain the point is returned. A pinned match ends the search with null instead of
     * moving on to later tasks.
     */
    Task findTaskForTaskSwitchPoint(DisplayContent displayContent, int eventX, int eventY, TaskStack stackExcept) {
        ArrayList<Task> tasks = SemDisplayContent.getVisibleTasks(displayContent);
        for (int n = 0; n < tasks.size(); n++) {
            Task task = tasks.get(n);
            if (SemTask.of(task).mStack != stackExcept) {
                task.getDimBounds(this.mTmpRect);
                if (this.mTmpRect.contains(eventX, eventY)) {
                    if (task.inPinnedWindowingMode()) {
                        return null;
                    }
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * The teardown is posted to mHandler, so it happens after the caller returns. A second call
     * finds the positioner already null and does nothing; updating input windows drops the
     * positioner's drag window from input.
     */
    void finishScreenPositioning() {
        this.mHandler.post(()-> {
                try {
                    synchronized (this.mService.mWindowMap) {
                        WindowManagerService.boostPriorityForLockedSection();
                        if (this.mScreenPositioner != null) {
                            this.mScreenPositioner.unregister();
                            this.mScreenPositioner = null;
                            this.mService.getDefaultDisplayContentLocked().getInputMonitor().updateInputWindowsLw(true);
                        }
                    }
                } finally {
                    WindowManagerService.resetPriorityAfterLockedSection();
                }
            });
    }

    /**
     * Same teardown for the stack drag, and it also clears mDraggingTask so positionStackDivider
     * falls back to the focused app.
     */
    void finishStackPositioning() {
        this.mHandler.post(()-> {
                try {
                    synchronized (this.mService.mWindowMap) {
                        WindowManagerService.boostPriorityForLockedSection();
                        if (this.mStackPositioner != null) {
                            this.mStackPositioner.unregister();
                            this.mStackPositioner = null;
                            this.mService.getDefaultDisplayContentLocked().getInputMonitor().updateInputWindowsLw(true);
                            this.mDraggingTask = null;
                        }
                    }
                } finally {
                    WindowManagerService.resetPriorityAfterLockedSection();
                }
            });
    }

    /**
     * Lazily seeds the stored bounds from the dismiss target when they are empty; the seeded value
     * stays in mSideScreenBounds for later reads.
     */
    void getCurrentSideScreenBounds(Rect outRect) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                if (this.mSideScreenBounds.isEmpty()) {
                    getSnapAlgorithm().getDismissSideTarget().getSideScreenBounds(this.mSideScreenBounds);
                }
                outRect.set(this.mSideScreenBounds);
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    public SideSnapAlgorithm.SideSnapTarget getCurrentSnapTarget() {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                return this.mCurrentSnapTarget;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    public int getDockSide() {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                return this.mDockSide;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Window types 2611 and 2612 map to the primary and secondary menus, the same values used by
     * setMenuWindow and startMovingTopTask; other types give null.
     */
    WindowState getMenuWindow(int type) {
        if (type == 2611) {
            return this.mPrimaryMenuState.mWindow;
        }
        if (type == 2612) {
            return this.mSecondaryMenuState.mWindow;
        }
        return null;
    }

    WindowState getMenuWindowByWindowingMode(int windowingMode) {
        if (windowingMode == 100) {
            return this.mPrimaryMenuState.mWindow;
        }
        if (windowingMode == 101) {
            return this.mSecondaryMenuState.mWindow;
        }
        return null;
    }

    /**
     * Uses the same mode with the other dock side: dock side 0 maps to 1, and any other value maps
     * to 0.
     */
    SideSnapAlgorithm getOppositeSnapAlgorithm() {
        checkAndInitialSnapAlgorithm();
        if (this.mDockSide == 0) {
            return getSnapAlgorithm(1, this.mSideScreenMode);
        }
        return getSnapAlgorithm(0, this.mSideScreenMode);
    }

    /**
     * In mode 2, it fills outRects from the snap target's two rects and leaves them untouched
     * without a target; in other modes, it delegates to excludeSideScreenBounds with stackId as
     * the type.
     */
    public void getOtherSideBounds(int stackId, Rect... outRects) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                if (this.mSideScreenMode == 2) {
                    if (this.mCurrentSnapTarget != null) {
                        this.mCurrentSnapTarget.getSideScreenBounds(this.mTmpRect);
                        this.mCurrentSnapTarget.getOtherSideBounds(this.mTmpRect2);
                        SideScreenModeUtils.getOtherSideBounds(stackId, this.mTmpRect, this.mTmpRect2, outRects);
                    }
                } else {
                    excludeSideScreenBounds(stackId, outRects);
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    WindowState getPrimaryMenuWindow() {
        return this.mPrimaryMenuState.mWindow;
    }

    WindowState getScreenDivider() {
        return this.mScreenDivider;
    }

    InputWindowHandle getScreenPositionerDragWindowHandleLocked() {
        return this.mScreenPositioner != null ? this.mScreenPositioner.mDragWindowHandle : null;
    }

    WindowState getSecondaryMenuWindow() {
        return this.mSecondaryMenuState.mWindow;
    }

    /**
     * true reads the last side target and false reads the dismiss target. A new Rect is returned,
     * so callers may keep it; this takes the lock without a priority boost.
     */
    public Rect getSideScreenBounds(boolean withDecorRect) {
        Rect rect;
        synchronized (this.mService.getWindowManagerLock()) {
            if (withDecorRect) {
                getSnapAlgorithm().getLastSideTarget().getSideScreenBounds(this.mTmpRect);
            } else {
                getSnapAlgorithm().getDismissSideTarget().getSideScreenBounds(this.mTmpRect);
            }
            rect = new Rect(this.mTmpRect);
        }
        return rect;
    }

    public int getSideScreenMode() {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                return this.mSideScreenMode;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Computes stack bounds from the current side screen bounds with scaling passed as false. When
     * an offset is given, the result is moved so its top-left matches the offset's top-left,
     * keeping its size.
     */
    public Rect getSideScreenScaleDownStackBounds(int windowingMode, Rect offset) {
        Rect result;
        synchronized (this.mService.getWindowManagerLock()) {
            getCurrentSideScreenBounds(this.mTmpRect);
            result = getSideScreenStackBounds(windowingMode, this.mTmpRect, false);
            if (offset != null) {
                result.offsetTo(offset.left, offset.top);
            }
        }
        return result;
    }

    public Rect getSideScreenStackBounds(int windowingMode) {
        Rect rect;
        synchronized (this.mService.getWindowManagerLock()) {
            getCurrentSideScreenBounds(this.mTmpRect);
            rect = getSideScreenStackBounds(windowingMode, this.mTmpRect);
        }
        return rect;
    }

    /**
     * The scaled flag comes from the per-mode table set by setScaledWindowingMode.
     */
    public Rect getSideScreenStackBounds(int windowingMode, Rect sideScreenBounds) {
        return getSideScreenStackBounds(windowingMode, sideScreenBounds, getWindowingModeScaled(windowingMode));
    }
    
    public Rect getSideScreenStackBounds(int windowingMode, Rect sideScreenBounds, boolean scaled) {
        Rect sideScreenStackBounds;
        synchronized (this.mService.getWindowManagerLock()) {
            sideScreenStackBounds =
                    SideScreenModeUtils.getSideScreenStackBounds(windowingMode, sideScreenBounds,
                            SemDisplayContent.hasSideScreenSecondaryStack(this.mService.getDefaultDisplayContentLocked()),
                            scaled, this.mDockSide);
        }
        return sideScreenStackBounds;
    }

    /**
     * Whether a secondary side-screen stack exists is read from the default display.
     */
    public Rect getSideScreenStackBounds(int windowingMode, boolean withDecorRect) {
        Rect sideScreenStackBounds;
        synchronized (this.mService.getWindowManagerLock()) {
            sideScreenStackBounds = getSideScreenStackBounds(
                    windowingMode, withDecorRect, SemDisplayContent.hasSideScreenSecondaryStack(this.mService.getDefaultDisplayContentLocked()));
        }
        return sideScreenStackBounds;
    }

    /**
     * The side screen bounds come from the last side target when withDecorRect is true and from
     * the dismiss target otherwise.
     */
    public Rect getSideScreenStackBounds(int windowingMode, boolean withDecorRect, boolean hasSideScreenStack) {
        Rect sideScreenStackBounds;
        synchronized (this.mService.getWindowManagerLock()) {
            sideScreenStackBounds =
                    SideScreenModeUtils.getSideScreenStackBounds(windowingMode, getSideScreenBounds(withDecorRect), hasSideScreenStack, getWindowingModeScaled(windowingMode), this.mDockSide);
        }
        return sideScreenStackBounds;
    }

    /**
     * Selects by the current dock side and mode; every caller goes through here, so the lazy build
     * happens on first use.
     */
    SideSnapAlgorithm getSnapAlgorithm() {
        checkAndInitialSnapAlgorithm();
        return getSnapAlgorithm(this.mDockSide, this.mSideScreenMode);
    }

    WindowState getStackDivider() {
        return this.mStackDivider;
    }

    InputWindowHandle getStackPositionerDragWindowHandleLocked() {
        return this.mStackPositioner != null ? this.mStackPositioner.mDragWindowHandle : null;
    }

    public boolean getWindowingModeScaled(int windowingMode) {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                return this.mScaledWindowingMode.get(windowingMode, false);
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    boolean hasPrimaryMenuWindow() {
        return this.mPrimaryMenuState.mWindow != null;
    }

    boolean hasSecondaryMenuWindow() {
        return this.mSecondaryMenuState.mWindow != null;
    }

    /**
     * Only a visible-to-hidden change does anything. The flag is cleared before resetting the dock
     * side so that updateCurrentBoundsAndSnapTarget, if the side changes, sees the screen as
     * hidden and uses dismiss bounds unless docked.
     */
    public void hideSideScreen() {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                if (this.mSideScreenVisible) {
                    this.mSideScreenVisible = false;
                    resetDockSide();
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    public boolean isAnimatingBoundsToFullscreen(StackWindowController stackController) {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                // Answers from the stack controller's container, under the lock.
                boolean isAnimatingBoundsToFullscreen = stackController.mContainer.isAnimatingBoundsToFullscreen();
                return isAnimatingBoundsToFullscreen;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * A screen drag is in progress exactly while its positioner exists; startMovingSideScreen sets
     * it and finishScreenPositioning clears it.
     */
    boolean isDragingSideScreenLocked() {
        return this.mScreenPositioner != null;
    }

    boolean isMovingTopTaskLocked() {
        return this.mStackPositioner != null;
    }

    public boolean isSideScreenDocked() {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                return this.mSideScreenDocked;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    public boolean isSideScreenVisible() {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                return this.mSideScreenVisible;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Sends message 205 with the dock side as the first argument through mH of
     * MultiWindowManagerInternal.
     */
    void notifySideScreenDockSideChanged(int dockSide) {
        LocalServices.getService(MultiWindowManagerInternal.class).mH.sendMessage(
                LocalServices.getService(MultiWindowManagerInternal.class).mH.obtainMessage(205, dockSide, 0));
    }

    /**
     * Sends message 203 with the task id as the first argument.
     */
    void notifySideScreenTaskSwitched(int taskId) {
        LocalServices.getService(MultiWindowManagerInternal.class).mH.sendMessage(LocalServices.getService(MultiWindowManagerInternal.class).mH.obtainMessage(203, taskId, 0));
    }

    /**
     * Handles only display 0 and only once the service reports the display ready. Changes matching
     * mask 5248 reload dimensions, rebuild the algorithms and refresh the cached inner and outer
     * rects, in that order, so the rects use the new display size.
     */
    void onConfigurationChanged(int displayId, Configuration config) {
        if (this.mService.mDisplayReady && displayId == 0) {
            int diff = this.mLastConfig.updateFrom(config);
            if ((diff & 5248) != 0) {
                loadDimension();
                setSnapAlgorithm();
                this.mSideScreenInnerRect.set(getSideScreenBounds(true));
                this.mSideScreenOuterRect.set(getSideScreenBounds(false));
                // When bit 128 of the change is also set, the orientation is recorded. A visible
                // side screen flips its dock side; a hidden one takes the orientation default.
                // This runs after the rebuild, so the new bounds come from the new algorithms.
                if ((diff & 128) != 0) {
                    this.mOrientation = config.orientation;
                    if (isSideScreenVisible()) {
                        switchDockSide();
                    } else {
                        resetDockSide();
                    }
                }
            }
        }
    }

    /**
     * Keeps outRect's size and places it so that its trailing edge sits inset pixels inside the
     * side screen's leading edge. With dock side 0, a left edge of 1800, an inset of 12 and a
     * width of 48, outRect spans 1764 to 1812 across the full height.
     */
    void positionScreenDivider(Rect outRect) {
        boolean vertical = this.mDockSide == 0;
        getCurrentSideScreenBounds(this.mTmpRect);
        int inset = getDividerInset(this.mSideScreenMode);
        if (vertical) {
            outRect.set(this.mTmpRect.left + inset - outRect.width(), this.mTmpRect.top,
                    this.mTmpRect.left + inset,
                    this.mTmpRect.bottom);
            return;
        }
        outRect.set(this.mTmpRect.left, this.mTmpRect.top + inset - outRect.height(),
                this.mTmpRect.right,
                this.mTmpRect.top + inset);
    }

    /**
     * outRect becomes the scaled-down stack bounds, moved to the stack's top-left when a stack
     * exists. The recorded scale target is the stack's dim bounds, or outRect taken before
     * decoration when there is no stack. The decoration is added last so that the target excludes
     * it.
     */
    void positionSideScreenMenu(WindowState menuWindow, Rect outRect) {
        int menuWindowingMode = SideScreenModeUtils.getMenuWindowingMode(menuWindow.mAttrs.type);
        TaskStack stack = SemDisplayContent.getTopStackInWindowingMode(menuWindow.getDisplayContent(), menuWindowingMode);
        outRect.set(getSideScreenScaleDownStackBounds(menuWindowingMode, stack != null ? stack.getBounds() : null));
        if (stack != null) {
            stack.getDimBounds(this.mTmpStackBounds);
        } else {
            this.mTmpStackBounds.set(outRect);
        }
        addingDecorRect(outRect);
        setTargetStackBoundsOfMenu(menuWindowingMode, this.mTmpStackBounds);
    }

    /**
     * The stack comes from the dragging task's top activity, else from the focused app of the top
     * focused display. If that app is absent or not in a side-screen windowing mode, it uses the
     * top stack of mode 101 when a secondary stack exists, otherwise of mode 100.
     */
    void positionStackDivider(Rect outRect) {
        DisplayContent displayContent = this.mService.getDefaultDisplayContentLocked();
        boolean hasSecondaryStack = SemDisplayContent.hasSideScreenSecondaryStack(displayContent);
        boolean vertical = this.mDockSide == 0;
        ActivityRecord topApp =
                this.mDraggingTask != null ? this.mDraggingTask.getTopMostActivity() : this.mService.mRoot.getTopFocusedDisplayContent().mFocusedApp;
        TaskStack topStack = (topApp == null || !SideScreenModeUtils.isSideScreenWindowingMode(topApp.getWindowingMode()))
                ? hasSecondaryStack ? SemDisplayContent.getTopStackInWindowingMode(displayContent, 101)
                : SemDisplayContent.getTopStackInWindowingMode(displayContent, 100)
                : SemTask.getStack(topApp.getTask());
        // With no stack, only outRect's position changes, to the outer rect's top-left; its size
        // is kept.
        if (topStack == null) {
            outRect.offsetTo(this.mSideScreenOuterRect.left, this.mSideScreenOuterRect.top);
            return;
        }
        int inset = SideScreenModeUtils.SIDE_SCREEN_STACK_DIVIDER_INSET;
        topStack.getDimBounds(this.mTmpRect);
        // For stacks other than 100, or when there is no secondary stack, the divider overlaps the
        // stack's top edge (dock side 0) or left edge by inset pixels. With a top of 400, an inset
        // of 10 and a height of 40, it spans 370 to 410.
        if (topStack.getWindowingMode() != 100 || !hasSecondaryStack) {
            if (vertical) {
                outRect.set(this.mTmpRect.left, this.mTmpRect.top + inset - outRect.height(),
                        this.mTmpRect.right,
                        this.mTmpRect.top + inset);
                return;
            }
            outRect.set(this.mTmpRect.left + inset - outRect.width(), this.mTmpRect.top,
                    this.mTmpRect.left + inset,
                    this.mTmpRect.bottom);
        } else if (vertical) {
            outRect.set(this.mTmpRect.left, (this.mTmpRect.bottom - inset), this.mTmpRect.right,
                    (this.mTmpRect.bottom - inset) + outRect.height());
        } else {
            outRect.set(this.mTmpRect.right - inset, (this.mTmpRect.top),
                    (this.mTmpRect.right - inset) + outRect.width(),
                    this.mTmpRect.bottom);
        }
    }

    /**
     * Only when a snap target exists. A rotation delta of 1 with dock side 0 shifts rect left by
     * the side screen width plus the stack gap; a delta of 3 with dock side 1 shifts it up by the
     * height plus the gap. Every other combination leaves rect unchanged.
     */
    void postTranslateAfterRotation(Rect rect, int oldRotation, int newRotation) {
        if (this.mCurrentSnapTarget == null) {
            return;
        }
        int offset = SideScreenModeUtils.SIDE_SCREEN_STACK_GAP;
        int deltaRotation = RotationUtils.deltaRotation(oldRotation, newRotation);
        if (deltaRotation == 1) {
            if (this.mDockSide == 0) {
                this.mCurrentSnapTarget.getSideScreenBounds(this.mTmpRect);
                rect.offset((-1) * (this.mTmpRect.width() + offset), 0);
            }
        } else if (deltaRotation == 3 && this.mDockSide == 1) {
            this.mCurrentSnapTarget.getSideScreenBounds(this.mTmpRect);
            rect.offset(0, (-1) * (this.mTmpRect.height() + offset));
        }
    }

    /**
     * Only windowing modes 100 and 101 have menu states; other values are ignored.
     */
    void reevaluateMenuVisibility(int windowingMode, boolean forceUpdate) {
        if (windowingMode == 100) {
            this.mPrimaryMenuState.reevaluateVisiblity(forceUpdate);
        } else if (windowingMode == 101) {
            this.mSecondaryMenuState.reevaluateVisiblity(forceUpdate);
        }
    }

    void setCurrentSnapTargetLocked(SideSnapAlgorithm.SideSnapTarget snapTarget) {
        this.mCurrentSnapTarget = snapTarget;
    }

    /**
     * Does nothing when the side is unchanged. Bounds and the snap target are updated before the
     * notification is sent, so handlers of message 205 read the new geometry.
     */
    void setDockSide(int dockSide) {
        if (this.mDockSide != dockSide) {
            this.mDockSide = dockSide;
            updateCurrentBoundsAndSnapTarget();
            notifySideScreenDockSideChanged(dockSide);
        }
    }

    /**
     * Registering a menu window forces a visibility message even if visibility did not change.
     */
    void setMenuWindow(int windowType, WindowState win) {
        if (windowType == 2611) {
            this.mPrimaryMenuState.setWindow(win);
            this.mPrimaryMenuState.reevaluateVisiblity(true);
        } else if (windowType == 2612) {
            this.mSecondaryMenuState.setWindow(win);
            this.mSecondaryMenuState.reevaluateVisiblity(true);
        }
    }

    public void setScaledWindowingMode(int windowingMode, boolean scaled) {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                this.mScaledWindowingMode.put(windowingMode, scaled);
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    void setScreenDivider(WindowState screenDivider) {
        this.mScreenDivider = screenDivider;
    }

    public void setSideScreenBounds(Rect bounds) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                this.mSideScreenBounds.set(bounds);
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Docking adopts the algorithm's last side target, and undocking clears the target; with a
     * null target, excludeSideScreenBounds stops changing rects and calculateOppositeStackBounds
     * uses the dismiss fallback.
     */
    public void setSideScreenDocked(boolean docked) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                this.mSideScreenDocked = docked;
                setCurrentSnapTargetLocked(docked ? getSnapAlgorithm().getLastSideTarget() : null);
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    public void setSideScreenMode(int mode) {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                this.mSideScreenMode = mode;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Snaps from the currently stored bounds, so setSideScreenBounds should run first. A dismiss
     * result is stored as null rather than as a target.
     */
    public void setSnapTarget() {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                SideSnapAlgorithm.SideSnapTarget snap = getSnapAlgorithm().calculateSnapTarget(this.mSideScreenBounds);
                if (snap.isDismissTarget()) {
                    setCurrentSnapTargetLocked(null);
                } else {
                    setCurrentSnapTargetLocked(snap);
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Refreshes the cached inner and outer rects; on first use this also triggers the lazy snap
     * algorithm build.
     */
    void setStackDivider(WindowState stackDivider) {
        this.mStackDivider = stackDivider;
        this.mSideScreenInnerRect.set(getSideScreenBounds(true));
        this.mSideScreenOuterRect.set(getSideScreenBounds(false));
    }

    /**
     * Unlike hideSideScreen, showing the side screen leaves the dock side and bounds as they are.
     */
    public void showSideScreen() {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                if (!this.mSideScreenVisible) {
                    this.mSideScreenVisible = true;
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    public boolean sideScreenStackResizeDisallowed(StackWindowController stackController) {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                // Answers from the container's pinnedStackResizeDisallowed.
                boolean pinnedStackResizeDisallowed = stackController.mContainer.pinnedStackResizeDisallowed();
                return pinnedStackResizeDisallowed;
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Needs a registered screen divider window; without one, nothing starts. A null positioner
     * means the mode is not supported. The positioner is registered and input windows are updated
     * before touch is transferred, so its channel is known to input. On transfer failure,
     * everything is undone immediately.
     */
    public void startMovingSideScreen(int startX, int startY) {
        try {
            synchronized(this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                WindowState dragWindow = getScreenDivider();
                if (dragWindow != null) {
                    this.mScreenPositioner = SideScreenPositioner.create(this.mService, this.mSideScreenMode);
                    if (this.mScreenPositioner == null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("startMovingSideScreen, invalid mode : ");
                        sb.append(this.mSideScreenMode);
                        Slog.e(TAG, sb.toString());
                        return;
                    }
                    this.mScreenPositioner.register(dragWindow.getDisplayContent());
                    this.mService.getDefaultDisplayContentLocked().getInputMonitor().updateInputWindowsLw(true);
                    if (this.mService.mInputManager.transferTouchGesture(dragWindow.mInputChannel.getToken(), this.mScreenPositioner.mServerChannel.getToken())) {
                        this.mScreenPositioner.startDrag(dragWindow, startX, startY);
                    } else {
                        Slog.e(TAG, "startMovingSideScreen: Unable to transfer touch focus");
                        this.mScreenPositioner.unregister();
                        this.mScreenPositioner = null;
                        this.mService.getDefaultDisplayContentLocked().getInputMonitor().updateInputWindowsLw(true);
                        return;
                    }
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
        // Runs after the lock is released, on whatever positioner is stored at that point.
        if (this.mScreenPositioner != null) {
            this.mScreenPositioner.postStartMovingSideScreen();
        }
    }

    /**
     * Types 2611 and 2612 drag the matching menu window with the top task of that menu's mode, and
     * 2614 drags the stack divider with the focused app's task; other values are rejected. The
     * task must be in a stack, in a side-screen windowing mode, and of standard or undefined
     * activity type.
     */
    public void startMovingTopTask(int x, int y, int moveToWhat) {
        Task task;
        WindowState window;
        synchronized(this.mService.getWindowManagerLock()) {
            window = null;
            switch (moveToWhat) {
                case 2611:
                case 2612:
                    window = getMenuWindow(moveToWhat);
                    int windowingMode = SideScreenModeUtils.getMenuWindowingMode(moveToWhat);
                    TaskStack topStack = SemDisplayContent.getTopStackInWindowingMode(this.mService.getDefaultDisplayContentLocked(), windowingMode);
                    task = topStack != null ? topStack.getTopChild() : null;
                    break;
                case 2614:
                    window = getStackDivider();
                    task = this.mService.mRoot.getTopFocusedDisplayContent().mFocusedApp != null ? this.mService.mRoot.getTopFocusedDisplayContent().mFocusedApp.getTask() : null;
                    break;
                default:
                    task = null;
                    break;
            }
            if (window == null || task == null || SemTask.of(task).mStack == null || !SideScreenModeUtils.isSideScreenWindowingMode(task.getWindowingMode()) || !task.isActivityTypeStandardOrUndefined()) {
                Slog.w(TAG, "startStackPositioningLocked: Unable to start moving");
                return;
            }
            this.mStackPositioner = SideScreenStackPositioner.create(this.mService, this.mSideScreenMode);
            if (this.mStackPositioner == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("startStackPositioningLocked: not support mode #");
                sb.append(this.mSideScreenMode);
                Slog.d(TAG, sb.toString());
                return;
            }
            this.mStackPositioner.register(window.getDisplayContent());
            this.mService.getDefaultDisplayContentLocked().getInputMonitor().updateInputWindowsLw(true);
            // mDraggingTask is recorded only after touch transfer succeeds, and it stays set until
            // finishStackPositioning runs on mHandler.
            if (this.mService.mInputManager.transferTouchGesture(window.mInputChannel.getToken(), this.mStackPositioner.mServerChannel.getToken())) {
                this.mStackPositioner.startDrag(window, SemTask.of(task).mStack, task, x, y);
                this.mDraggingTask = task;
                return;
            }
            Slog.e(TAG, "startPositioningLocked: Unable to transfer touch focus");
            this.mStackPositioner.unregister();
            this.mStackPositioner = null;
            this.mService.getDefaultDisplayContentLocked().getInputMonitor().updateInputWindowsLw(true);
            return;
        }
    }

    /**
     * Shrinks rect by the menu inset, the inverse of addingDecorRect, and allRect by the shadow
     * minus the outline; with a shadow of 66 and an outline of 3, allRect loses 63 on each side.
     */
    void subtractDecorRect(Rect rect, Rect allRect) {
        if (!this.mIsDimensionLoaded) {
            loadDimension();
        }
        rect.inset(this.mMenuContentInset, this.mMenuContentInset);
        allRect.inset(this.mShadowThickness - this.mOutlineThickness, this.mShadowThickness - this.mOutlineThickness);
    }

    void switchDockSide() {
        // 0 becomes 1, and any other value becomes 0.
        setDockSide(this.mDockSide == 0 ? 1 : 0);
    }

    void updateSideScreenMenu() {
        // Not forced, so a message goes out only for a menu whose visibility actually changed.
        reevaluateMenuVisibility(100, false);
        reevaluateMenuVisibility(101, false);
    }

    /**
     * Per menu windowing mode, holds the menu's window and the last visibility that was reported.
     */
    class SideScreenMenuState {
        boolean mLastVisibility;
        WindowState mWindow;
        final int mWindowingMode;

        SideScreenMenuState(int windowingMode) {
            this.mWindowingMode = windowingMode;
        }

        /**
         * A menu is visible only outside mode 2, while the side screen is visible and a visible
         * stack exists for its windowing mode. Returns true exactly when message 202, carrying the
         * windowing mode and 1 or 0, was sent.
         */
        boolean reevaluateVisiblity(boolean force) {
            DisplayContent menuDisplay = SideScreenManagerInternal.this.mService.getDefaultDisplayContentLocked();
            TaskStack menuStack = SemDisplayContent.getStack(menuDisplay, this.mWindowingMode, 1);
            boolean visible = SideScreenManagerInternal.this.mSideScreenMode != 2 && SideScreenManagerInternal.this.isSideScreenVisible() && menuStack != null && menuStack.isVisible();
            if (this.mLastVisibility == visible && !force) {
                return false;
            }
            this.mLastVisibility = visible;
            LocalServices.getService(MultiWindowManagerInternal.class).mH.sendMessage(
                    LocalServices.getService(MultiWindowManagerInternal.class).mH
                            .obtainMessage(202, this.mWindowingMode, visible ? 1 : 0));
            return true;
        }

        void setWindow(WindowState window) {
            this.mWindow = window;
        }
    }
}
