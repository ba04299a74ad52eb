/*
 * Connects the window manager to a multi-window policy and a remote multi-window service. It owns
 * the helper controllers (freeform, ensure-docked, snap, side-screen and animation) and answers
 * policy queries, taking the window map lock wherever the method name lacks a Locked or Lw suffix.
 * Requests aimed at the remote service or the guide window are posted to handler H, which makes
 * the actual calls. The constructor only builds the helpers; initPolicy then wires the policy to
 * this object, and setMultiWindowManagerService supplies the remote service that H's remote cases
 * call through.
 */
package com.android.server.wm;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Region.Op;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Slog;
import android.view.DisplayCutout;
import android.view.IApplicationToken;
import android.view.SemWindowManagerLayoutParams;

import com.android.internal.policy.DividerSnapAlgorithm;
import com.android.internal.policy.DividerSnapAlgorithm.SnapTarget;
import com.android.internal.policy.DockedDividerUtils;
import com.android.server.policy.MultiPhoneWindowManager;
import com.android.server.policy.MultiWindowManagerPolicy;
import com.android.server.policy.SemPhoneWindowManager;
import com.android.server.policy.SemWindowState;
import com.android.server.policy.WindowManagerPolicy;
import com.samsung.android.multiwindow.IMultiWindowManager;
import com.samsung.android.multiwindow.MultiWindowManager.MetaKeyBoundsChecker;
import com.samsung.android.rune.CoreRune;

public class MultiWindowManagerInternal implements MultiWindowManagerPolicy.MultiWindowManagerInternalFuncs {
    private static final String TAG = "MultiWindowManagerInternal";
    private final EnsureDockedViewInternal mEnsureDockedViewInternal;
    private final FreeformWindowController mFreeformController;
    final MultiWindowManagerPolicy mMultiWindowPolicy;
    private final MultiWindowAnimationController mMultiWindowAnimationController;
    /**
     * Scratch region reused for every window visited by
     * addTouchExcludeRegionForAboveWindowsLocked; its contents are only meaningful between the
     * getTouchableRegion call and the union that follows it.
     */
    final Region mTmpRegion;
    private final WindowManagerService mService;
    private final SnapWindowInternal mSnapWindowInternal;
    public final SideScreenManagerInternal mSideScreenInternal;
    /**
     * Built by a field initializer, so it already exists when the constructor hands it to
     * EnsureDockedViewInternal; the no-argument Handler constructor binds it to the looper of the
     * constructing thread.
     */
    final H mH = new H();
    /**
     * Changed only through setCurrentInputMethodClientLocked, which skips the assignment when the
     * same window is passed again.
     */
    WindowState mInputMethodClient = null;
    /**
     * Stays null until setMultiWindowManagerService runs; the remote cases in H call straight
     * through it.
     */
    IMultiWindowManager mMultiWindowService = null;

    /**
     * Turns posted messages into calls on the remote service, the surface animation runner or the
     * freeform controller. Every remote case catches RemoteException and simply ends, so a failed
     * call is dropped without a retry or a log entry.
     */
    final class H extends Handler {
        public static final int MULTIWINDOW_DISMISS_GUIDE_WINDOW = 302;
        public static final int MULTIWINDOW_DISMISS_GUIDE_WINDOW_DURATION = 1000;
        public static final int MULTIWINDOW_ENSURE_DOCKED_DEFERRED_ANIMATION_DURATION = 1000;
        public static final int MULTIWINDOW_ENSURE_DOCKED_DEFERRED_ANIMATION_TIMEOUT = 206;
        public static final int MULTIWINDOW_ENSURE_DOCKED_RESIZE = 201;
        public static final int MULTIWINDOW_MOVE_FREEFORM_TASK = 101;
        public static final int MULTIWINDOW_SHOW_GUIDE_WINDOW = 301;
        public static final int NOTIFY_SIDE_SCREEN_DOCK_SIDE_CHANGED = 205;
        public static final int NOTIFY_SIDE_SCREEN_MENU_VISIBILITY_CHANGED = 202;
        public static final int NOTIFY_SIDE_SCREEN_TASK_SWITCHED = 203;
        public static final int SWAP_WINDOWING_MODE = 204;

        H() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Expects arg1 to hold the task id and obj to hold a Rect with the target bounds.
                case MULTIWINDOW_MOVE_FREEFORM_TASK /*101*/:
                    int taskId = msg.arg1;
                    Rect bounds = (Rect) msg.obj;
                    try {
                        MultiWindowManagerInternal.this.mMultiWindowService.startFreeformAtCornerGesture(taskId, bounds);
                        return;
                    } catch (RemoteException e) {
                        return;
                    }
                case MULTIWINDOW_ENSURE_DOCKED_RESIZE:
                    // Only arg1 == 1 counts as immediate; 0, 2 or any other value gives a deferred
                    // resize.
                    boolean immediate = msg.arg1 == 1;
                    Rect bounds2 = (Rect) msg.obj;
                    try {
                        MultiWindowManagerInternal.this.mMultiWindowService.ensureDockedResize(bounds2, immediate);
                        return;
                    } catch (RemoteException e2) {
                        return;
                    }
                case NOTIFY_SIDE_SCREEN_MENU_VISIBILITY_CHANGED:
                    int actionId = msg.arg1;
                    try {
                        // arg1 carries the action id and arg2 the visibility, where any non-zero
                        // value means true.
                        MultiWindowManagerInternal.this.mMultiWindowService.notifySideScreenMenuVisibilityChanged(actionId, msg.arg2 != 0);
                        return;
                    } catch (RemoteException e3) {
                        return;
                    }
                case NOTIFY_SIDE_SCREEN_TASK_SWITCHED:
                    int taskId2 = msg.arg1;
                    try {
                        MultiWindowManagerInternal.this.mMultiWindowService.notifySideScreenTaskSwitched(taskId2);
                        return;
                    } catch (RemoteException e4) {
                        return;
                    }
                case SWAP_WINDOWING_MODE:
                    int firstTaskId = msg.arg1;
                    try {
                        // arg1 is the first task id and arg2 is passed unchanged as the second
                        // argument.
                        MultiWindowManagerInternal.this.mMultiWindowService.swapWindowingMode(firstTaskId, msg.arg2);
                        return;
                    } catch (RemoteException e5) {
                        return;
                    }
                case NOTIFY_SIDE_SCREEN_DOCK_SIDE_CHANGED /*205*/:
                    int dockedWindowingMode = msg.arg1;
                    try {
                        MultiWindowManagerInternal.this.mMultiWindowService.notifySideScreenDockSideChanged(dockedWindowingMode);
                        return;
                    } catch (RemoteException e6) {
                        return;
                    }
                case MULTIWINDOW_ENSURE_DOCKED_DEFERRED_ANIMATION_TIMEOUT /*206*/:
                    // Lets the surface animation runner go on starting the animations it was
                    // holding back.
                    MultiWindowManagerInternal.this.mService.mSurfaceAnimationRunner.continueStartingAnimations();
                    return;
                case MULTIWINDOW_SHOW_GUIDE_WINDOW /*301*/:
                    Task task = (Task) msg.obj;
                    // A message without a Task shows no guide window.
                    if (task != null) {
                        // getBounds copies the task bounds into this fresh Rect, so the guide
                        // window is given a snapshot rather than the task's live bounds.
                        Rect bounds3 = new Rect();
                        task.getBounds(bounds3);
                        MultiWindowManagerInternal.this.mFreeformController.showGuideWindow(bounds3, "tap_outside", task.getDisplayContent().getDisplay());
                        return;
                    }
                    return;
                case MULTIWINDOW_DISMISS_GUIDE_WINDOW /*302*/:
                    MultiWindowManagerInternal.this.mFreeformController.dismissGuideWindow("tap_outside");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The freeform controller receives this before the remaining fields are assigned, so it must
     * not use them while it is being constructed.
     */
    public MultiWindowManagerInternal(WindowManagerService service) {
        this.mService = service;
        this.mMultiWindowPolicy = new MultiPhoneWindowManager();
        this.mFreeformController = new FreeformWindowController(service, this);
        this.mTmpRegion = new Region();
        this.mEnsureDockedViewInternal = new EnsureDockedViewInternal(service, this.mH);
        this.mSnapWindowInternal = new SnapWindowInternal(service);
        this.mSideScreenInternal = new SideScreenManagerInternal(service);
        this.mMultiWindowAnimationController = new MultiWindowAnimationController(this.mService);
    }

    /**
     * Gives the multi-window policy this object and whatever mService.mPolicy holds at call time.
     */
    void initPolicy() {
        this.mMultiWindowPolicy.init(this, this.mService.mPolicy);
    }

    @Override
    public void resizeFreeformTask(IApplicationToken appToken, Rect bounds) {
        if (appToken == null) {
            return;
        }
        ActivityRecord token;
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                token = ActivityRecord.forTokenLocked(appToken.asBinder());
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
        resizeFreeformTask(token, bounds);
    }

    /**
     * Layout is deferred around the resize so it produces a single pass at continueLayout, and the
     * finally block resumes layout even when resizeTask throws. A null token, a task-less token or
     * a task outside freeform mode leaves everything unchanged.
     */
    public void resizeFreeformTask(ActivityRecord token, Rect bounds) {
        this.mService.mWindowPlacerLocked.deferLayout();
        try {
            Task resizeTask = token != null ? token.getTask() : null;
            if (!(resizeTask == null || !resizeTask.inFreeformWindowingMode())) {
                this.mService.mActivityManager.resizeTask(resizeTask.mTaskId, bounds, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            this.mService.mWindowPlacerLocked.continueLayout(false);
        }
    }

    /**
     * outRect is first filled with the stable insets, which serve as input to the snap algorithm,
     * and is then overwritten with the docked bounds. targetType 0 picks the middle target, 1 the
     * first split and 2 the last. Example: on a 1080x2340 display the width is less than the
     * height, so dockSide becomes 2, and the chosen target position is then turned into bounds.
     */
    public void getSpecificTargetDockedBounds(int targetType, Rect outRect) {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                DisplayContent displayContent = this.mService.getDefaultDisplayContentLocked();
                // Dock on top in portrait, on the left in landscape.
                int dockSide = 1;
                SnapTarget target = null;
                int dockDividerSize = SemDisplayContent.getDockedDividerController(displayContent).getContentWidth();
                int displayWidth = displayContent.getDisplayInfo().logicalWidth;
                int displayHeight = displayContent.getDisplayInfo().logicalHeight;
                // Only a strictly narrower display switches dockSide to 2; a square display keeps
                // 1.
                if (displayWidth < displayHeight) {
                    dockSide = 2;
                }
                int displayOrientation = displayContent.getDisplayInfo().rotation;
                int configOrientation = displayContent.getConfiguration().orientation;
                DisplayCutout displayCutout = displayContent.getDisplayInfo().displayCutout;
                ((SemPhoneWindowManager<?, ?, ?>) this.mService.mPolicy).getStableInsetsLw(displayOrientation, displayWidth, displayHeight, displayCutout, outRect);
                // The fifth argument is true only when the configuration orientation is 1, the
                // platform's portrait value.
                DividerSnapAlgorithm snapAlgorithm = new DividerSnapAlgorithm(this.mService.mContext.getResources(), displayWidth, displayHeight, dockDividerSize, configOrientation == 1, outRect);
                switch (targetType) {
                    case 0:
                        target = snapAlgorithm.getMiddleTarget();
                        break;
                    case 1:
                        target = snapAlgorithm.getFirstSplitTarget();
                        break;
                    case 2:
                        target = snapAlgorithm.getLastSplitTarget();
                        break;
                }
                // Writes the final bounds into outRect, replacing the insets stored there earlier.
                DockedDividerUtils.calculateBoundsForPosition(target.position, dockSide, outRect, displayWidth, displayHeight, dockDividerSize);
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
    }

    void setCurrentInputMethodClientLocked(WindowState inputMethodClient) {
        // Reassigning the same window is skipped, so the debug log records only real changes.
        if (this.mInputMethodClient != inputMethodClient) {
            this.mInputMethodClient = inputMethodClient;
            if (CoreRune.SAFE_DEBUG) {
                Slog.d(TAG, "setCurrentInputMethodClientLocked: " + inputMethodClient);
            }
        }
    }

    @Override
    public int getImeTargetFreeformTaskId() {
        // Stays -1 unless the IME window is visible now and its layering target belongs to a
        // freeform task.
        int taskId = -1;
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                DisplayContent dc = this.mService.getDefaultDisplayContentLocked();
                if (dc.mInputMethodWindow != null && dc.getImeTarget(DisplayContent.IME_TARGET_LAYERING) != null && dc.mInputMethodWindow.isVisibleNow()) {
                    Task task = dc.getImeTarget(DisplayContent.IME_TARGET_LAYERING).getWindow().getTask();
                    if (!(task == null || !task.inFreeformWindowingMode())) {
                        taskId = task.mTaskId;
                    }
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
        return taskId;
    }

    @Override
    public boolean isSnapWindowRunning() {
        // Reads the flag without taking the window map lock.
        return this.mSnapWindowInternal.mSnapWindowRunning;
    }

    @Override
    public Rect getLaunchBoundsForMetaKeyEvent(WindowManagerPolicy.WindowState w, int keyCode) {
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                Task task = taskOf(w);
                if (task != null && task.getDisplayContent() != null && SemTask.isDexMode(task)) {
                    // Only freeform windows get meta key launch bounds.
                    if (((SemWindowState) w).getWindowingMode() == 5) {
                        Rect launchBoundsForMetaKeyEventLocked = this.mFreeformController.getLaunchBoundsForMetaKeyEventLocked(task, keyCode);
                        return launchBoundsForMetaKeyEventLocked;
                    }
                }
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
        return MetaKeyBoundsChecker.sInvalidBounds;
    }

    /** The task of a window as the policy hands it (the host's window): its app token's task. */
    private static Task taskOf(WindowManagerPolicy.WindowState w) {
        // Windows that are not SemWindowState, or that carry no app token or no ActivityRecord,
        // all yield null.
        IApplicationToken appToken = w instanceof SemWindowState ? ((SemWindowState) w).getAppToken() : null;
        ActivityRecord token = appToken != null ? ActivityRecord.forTokenLocked(appToken.asBinder()) : null;
        return token != null ? token.getTask() : null;
    }

    @Override
    public boolean isExpandedDockedStackLocked() {
        DisplayContent displayContent = this.mService.getDefaultDisplayContentLocked();
        boolean isMinimizedDock = SemDisplayContent.getDockedDividerController(displayContent).isMinimizedDock();
        boolean isDockedStackVisible = SemDisplayContent.isStackVisible(displayContent, 3);
        boolean expanded = !isMinimizedDock && isDockedStackVisible;
        return expanded;
    }

    @Override
    public boolean isMinimizedDock() {
        boolean isMinimizedDock;
        try {
            synchronized (this.mService.mWindowMap) {
                WindowManagerService.boostPriorityForLockedSection();
                isMinimizedDock = SemDisplayContent.of(this.mService.getDefaultDisplayContentLocked()).mDividerControllerLocked.isMinimizedDock();
            }
        } finally {
            WindowManagerService.resetPriorityAfterLockedSection();
        }
        return isMinimizedDock;
    }

    public MultiWindowAnimationController getMultiWindowAnimationController() {
        return this.mMultiWindowAnimationController;
    }

    public SnapWindowInternal getSnapWindowInternal() {
        return this.mSnapWindowInternal;
    }

    public EnsureDockedViewInternal getEnsureDockedViewInternal() {
        return this.mEnsureDockedViewInternal;
    }

    public FreeformWindowController getFreeformWindowController() {
        return this.mFreeformController;
    }

    void onConfigurationChanged(int displayId, Configuration newConfig) {
        // Freeform resources are reloaded for every display, while the ensure-docked view reacts
        // only to display 0.
        this.mFreeformController.loadResource(displayId);
        if (displayId == 0) {
            this.mEnsureDockedViewInternal.onConfigurationChanged(newConfig);
        }
    }

    public void setMultiWindowManagerService(IMultiWindowManager mws) {
        // Storing the service here and in the freeform controller makes both use the same remote
        // instance.
        this.mMultiWindowService = mws;
        this.mFreeformController.setMultiWindowManagerService(mws);
    }

    /**
     * Visits windows from top to bottom and unions the touchable region of each visible window
     * that passes the flag test. Windows in the display's tap-excluded set and the listed types
     * add nothing to the region.
     */
    void addTouchExcludeRegionForAboveWindowsLocked(DisplayContent displayContent, WindowContainer<WindowToken> container, Region outTouchExcludeRegion) {
        container.forAllWindows(w -> {
            // Only visible windows that accept touches.
            if (w.isVisible() && (w.mAttrs.flags & 16) == 0) {
                if (DisplayContentExt.of(displayContent).mTapExcludedWindows.contains(w)) {
                    return;
                }
                switch (w.getAttrs().type) {
                    case 2034:
                    case 2225:
                    case 2410:
                    case 2600:
                    case 2601:
                    case 2611:
                    case 2612:
                        return;
                    default:
                        w.getTouchableRegion(MultiWindowManagerInternal.this.mTmpRegion);
                        outTouchExcludeRegion.op(MultiWindowManagerInternal.this.mTmpRegion, Op.UNION);
                        return;
                }
            }
        }, true);
    }

    @Override
    public void forceHideFloatingMultiWindowLw(WindowManagerPolicy.WindowState state) {
        SemWindowState w = (SemWindowState) state;
        Task task = taskOf(w);
        // A snapshot is recorded only when the window resolves to a task, is visible and has type
        // 1.
        if (!(task == null || !w.isVisibleLw() || w.getAttrs().type != 1)) {
            if (CoreRune.SAFE_DEBUG) {
                Slog.i(TAG, "forceHideFloatingMultiWindowLw: taskSnapShot " + task);
            }
            this.mService.mTaskSnapshotController.recordSnapshot(task);
        }
        // Runs in every case, so the window is hidden even when no snapshot was taken.
        w.hideLw(true);
    }

    @Override
    public boolean isForceHideFloatingMultiWindow() {
        ActivityRecord token = this.mService.mRoot.getTopFocusedDisplayContent().mFocusedApp;
        if (token != null && token.mDisplayContent.isDefaultDisplay) {
            if (SemActivityRecord.of(token).mRequestFreeformForceHiding) {
                return true;
            }
            WindowState mainWindow = token.findMainWindow();
            if (mainWindow != null && !mainWindow.getWindowConfiguration().tasksAreFloating() && (SemWindowManagerLayoutParams.samsungFlags(mainWindow.getAttrs()) & 67108864) != 0) {
                return true;
            }
        }
        return this.mSnapWindowInternal.getSnapGuideWindow() != null;
    }
}
