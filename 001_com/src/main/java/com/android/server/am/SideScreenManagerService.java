/*
 * Coordinates the side-screen windowing feature on the activity-manager side. It tracks whether
 * the side screen is visible and docked, which side-screen mode is active and which windowing
 * modes are scaled, and mirrors each change into the window manager's side-screen service, fetched
 * from LocalServices. Public entry points take the ActivityManagerService lock with the
 * boost/reset priority pattern, then call helpers that walk the default display's stacks and
 * resize side-screen stacks, the other stacks, or the stacks of one windowing mode inside deferred
 * surface layout. Show and hide can animate: a delayed runnable on the H handler starts a
 * ValueAnimator that interpolates between mFrom and mTo, resizes the side screen on every frame,
 * and at the end runs a callback that updates mode and visibility. Mode changes go through
 * setSideScreenMode, which docks, undocks or enters docked mode and then notifies registered
 * listeners.
 */
package com.android.server.am;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.app.SemActivityOptions;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Slog;
import android.util.SparseBooleanArray;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.android.server.LocalServices;
import com.android.server.wm.MultiWindowManagerInternal;
import com.android.server.wm.SemWindowManagerService;
import com.android.server.wm.SideScreenManagerInternal;
import com.samsung.android.internal.policy.SideScreenModeUtils;
import com.samsung.android.internal.policy.SideSnapAlgorithm;
import com.samsung.android.multiwindow.ISideScreenEventListener;
import com.samsung.android.multiwindow.SideScreenCoreState;
import com.samsung.android.rune.CoreRune;
import com.samsung.android.server.corestate.SideScreenCoreStateVolatileObserver;

import java.util.ArrayList;

public class SideScreenManagerService {
    private static final String TAG = "SideScreenManagerService";
    /**
     * Re-entry guard for resizeOtherStacksInSideScreenLocked: it is cleared while that method runs
     * and set again in its finally block, so a nested call during the resize returns at once.
     */
    private boolean mAllowOtherStacksResize = true;
    private int mAnimDuration;
    /**
     * Reused output of getAnimatingRect on each animation frame; it holds the bounds applied for
     * the current frame only.
     */
    private final Rect mAnimatingRect;
    /**
     * The running movement animator, or null when none runs; a new animation cancels it first, and
     * the end listener clears it.
     */
    private ValueAnimator mCurrentAnimator;
    private final Interpolator mFastOutSlowInInterpolator;
    /**
     * Start and end bounds of the running movement animation; the end listener empties both after
     * applying mTo.
     */
    private final Rect mFrom;
    /**
     * Handler on the service's handler thread; show and hide post their delayed animations here,
     * so those animators start on this thread's looper.
     */
    private final H mH;
    /**
     * True between the split-mode activated and deactivated callbacks; it gates scale-down bounds,
     * animated scaling and the recents swap path.
     */
    private boolean mHasSecondaryStacks;
    public final ActivityManagerService mService;
    final SideScreenChangeNotificationController mSideScreenChangeNotificationController;
    /**
     * Local copy of the docked state; dock and undock only act when it changes, while
     * enterDockedMode always pushes docked=true to the window manager.
     */
    private boolean mSideScreenDocked;
    /**
     * Last mode passed to setSideScreenMode; equal values are ignored there, which
     * setSideScreenModeAndResizeStacks works around.
     */
    private int mSideScreenMode;
    private boolean mSideScreenVisible;
    /**
     * Per windowing mode flag telling whether that mode's stacks are scaled; missing keys read as
     * false, and every write is mirrored to the window manager.
     */
    private final SparseBooleanArray mScaledWindowingMode = new SparseBooleanArray();
    /**
     * Scratch rects shared by several methods; their contents only hold until the next method that
     * writes them, and enterDockedMode even passes both as arguments.
     */
    private final Rect mTmpBounds = new Rect();
    private final Rect mTmpBounds2 = new Rect();
    private final Rect mTo;
    /**
     * Stack ids that shouldBeVisible treats as translucent in addition to the stack's own
     * translucency check.
     */
    private final ArrayList<Integer> mTranslucentStackIds = new ArrayList<>();

    public SideScreenManagerService(ActivityManagerService service) {
        this.mFrom = new Rect();
        this.mTo = new Rect();
        this.mAnimatingRect = new Rect();
        this.mAnimDuration = 150;
        this.mService = service;
        // Bound to the activity manager's handler thread looper rather than the caller's thread,
        // so delayed show/hide work always runs there.
        this.mH = new H(this.mService.mHandlerThread.getLooper());
        this.mSideScreenChangeNotificationController = new SideScreenChangeNotificationController(this.mService, this.mService.mHandler);
        CoreStateController controller = LocalServices.getService(CoreStateController.class);
        // Registers a volatile-state observer for SideScreenCoreState, the same state class that
        // enableSlideOverDefault and setSideScreenMenuModeLocked write.
        controller.registerObserverController(controller.createObserverController(null, null, new SideScreenCoreStateVolatileObserver(this.mService.mHandler), SideScreenCoreState.class), null);
        this.mFastOutSlowInInterpolator = AnimationUtils.loadInterpolator(service.mContext, 17563661);
    }

    /** The window manager's side-screen side (Android 9: its mMultiWindowInternal.mSideScreenInternal). */
    private SideScreenManagerInternal sideScreenInternal() {
        // Fetched through LocalServices on every call rather than cached in a field, so each call
        // goes to whichever instance is currently registered.
        return LocalServices.getService(MultiWindowManagerInternal.class).mSideScreenInternal;
    }

    /**
     * Cancelling fires the animator's end listener, so a cancelled movement still applies its
     * target bounds and runs its callback.
     */
    private void cancelFlingAnimation() {
        ValueAnimator valueAnimator = this.mCurrentAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    /**
     * Used for mode 2; unlike dockSideScreen it re-applies the docked flag and resizes even when
     * already docked, using the window manager's current snap target.
     */
    private void enterDockedMode() {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                if (!this.mSideScreenDocked) {
                    this.mSideScreenDocked = true;
                    SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay().setSideScreenDockingMode(1);
                }
                // Pushed outside the state check so the window manager is told docked=true on
                // every call.
                sideScreenInternal().setSideScreenDocked(true);
                SideSnapAlgorithm.SideSnapTarget closestSnapTarget = sideScreenInternal().getCurrentSnapTarget();
                closestSnapTarget.getSideScreenBounds(this.mTmpBounds);
                closestSnapTarget.getOtherSideBounds(this.mTmpBounds2);
                // mTmpBounds and mTmpBounds2 are passed by reference; the callee resizes the side
                // screen from mTmpBounds before overwriting it, which keeps this aliasing
                // harmless.
                resizeSideScreenStackAndOtherStacksLocked(this.mTmpBounds, this.mTmpBounds2);
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Linear blend of mFrom and mTo by the animator's value, rounded to the nearest pixel; e.g.
     * from.left 0, to.left 200, progress 0.25 gives 0*0.75 + 200*0.25 + 0.5 = 50.5, truncated to
     * 50.
     */
    private void getAnimatingRect(Rect outBounds, ValueAnimator animator) {
        float progress = ((Float) animator.getAnimatedValue()).floatValue();
        float fractionInv = 1.0f - progress;
        // The +0.5 before the int cast rounds half up for non-negative coordinates instead of
        // always truncating.
        outBounds.left = (int) ((this.mFrom.left * fractionInv) + (this.mTo.left * progress) + 0.5f);
        outBounds.top = (int) ((this.mFrom.top * fractionInv) + (this.mTo.top * progress) + 0.5f);
        outBounds.right = (int) ((this.mFrom.right * fractionInv) + (this.mTo.right * progress) + 0.5f);
        outBounds.bottom = (int) ((this.mFrom.bottom * fractionInv) + (this.mTo.bottom * progress) + 0.5f);
    }

    private Rect getSideScreenBounds(boolean firstStackInSideScreen) {
        return sideScreenInternal().getSideScreenBounds(firstStackInSideScreen);
    }

    private Rect getSideScreenStackBounds(int stackId, boolean createDefaultStack, boolean inSideScreen) {
        return sideScreenInternal().getSideScreenStackBounds(stackId, createDefaultStack, inSideScreen);
    }

    /**
     * Builds, but does not start, the animator; the caller must start it on a thread that has a
     * Looper.
     */
    private ValueAnimator getSideScreenStacksMovementAnimator(Rect from, Rect to, final Runnable callback) {
        // Only one movement animation may run; cancelling triggers the previous one's end
        // listener, which applies its own mTo before mFrom and mTo are overwritten below.
        if (this.mCurrentAnimator != null) {
            cancelFlingAnimation();
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                SideScreenManagerService.this.onMovementAnimationUpdate(animator, valueAnimator);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    synchronized (SideScreenManagerService.this.mService) {
                        ActivityManagerService.boostPriorityForLockedSection();
                        Runnable runnable = callback;
                        if (runnable != null) {
                            runnable.run();
                        }
                        SideScreenManagerService sideScreenManagerService = SideScreenManagerService.this;
                        // Applied after the callback, so bounds computed by the callback's state
                        // change are overridden by the animation target.
                        sideScreenManagerService.resizeSideScreenLocked(sideScreenManagerService.mTo);
                        // Cleared here so the next call to getSideScreenStacksMovementAnimator
                        // sees no animator to cancel.
                        SideScreenManagerService.this.mCurrentAnimator = null;
                        SideScreenManagerService.this.mFrom.setEmpty();
                        SideScreenManagerService.this.mTo.setEmpty();
                    }
                } finally {
                    ActivityManagerService.resetPriorityAfterLockedSection();
                }
            }
        });
        // Copies are stored because the animator reads mFrom and mTo on every frame long after the
        // caller's rects may change.
        this.mFrom.set(from);
        this.mTo.set(to);
        animator.setDuration(this.mAnimDuration);
        animator.setInterpolator(this.mFastOutSlowInInterpolator);
        this.mCurrentAnimator = animator;
        return animator;
    }

    /**
     * Walks from the top stack down and moves every stack in the given windowing mode to
     * fullscreen, except the side-screen recents stack, leaving recents alone in that mode.
     */
    private void moveTasksBelowSideScreenRecentsToFullscreen(ActivityDisplay display, int windowingMode) {
        for (int i = display.getChildCount() - 1; i >= 0; i--) {
            ActivityStack stack = display.getChildAt(i);
            if (stack.getWindowingMode() == windowingMode && !stack.isActivityTypeSideScreenRecents()) {
                SemActivityManagerService.of(this.mService).mStackSupervisor.moveTasksToFullscreenStackLocked(stack, false);
            }
        }
    }

    /**
     * Resizes every side-screen stack to the bounds the window manager derives for its windowing
     * mode from newBounds, then records newBounds as the side-screen bounds; surface layout is
     * deferred so all stacks change in one pass.
     */
    private void resizeSideScreenLockedInSurfaceTransaction(Rect newBounds) {
        SemWindowManagerService.deferSurfaceLayout(this.mService.mWindowManager);
        try {
            ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
            for (int i = display.getChildCount() - 1; i >= 0; i--) {
                ActivityStack stack = display.getChildAt(i);
                if (stack.inSideScreenWindowingMode()) {
                    // Each side-screen windowing mode gets its own part of newBounds, so stacks of
                    // different modes receive different rects.
                    Rect newStackBounds = sideScreenInternal().getSideScreenStackBounds(stack.getWindowingMode(), newBounds);
                    stack.resize(newStackBounds, null, null);
                    stack.ensureVisibleActivitiesConfigurationLocked(stack.topRunningActivityLocked(), false);
                    if (CoreRune.SAFE_DEBUG) {
                        Slog.d(TAG, "resizeSideScreenLocked : stackId #" + stack.getStackId() + " bounds = " + stack.getBounds());
                    }
                }
            }
            // Stored only after the stacks are resized, so the window manager's side-screen bounds
            // match what the stacks already use.
            setSideScreenBounds(newBounds);
        } finally {
            // Always resumes layout, even if a resize throws, so layout deferral stays balanced.
            SemWindowManagerService.continueSurfaceLayout(this.mService.mWindowManager);
        }
    }

    private void setSideScreenBounds(Rect bounds) {
        sideScreenInternal().setSideScreenBounds(bounds);
    }

    /**
     * Resolves the intent for userId, fills in an explicit component when none is set, and starts
     * it with calling uid 0 and optional options.
     */
    private void startActivity(Intent intent, ActivityOptions activityOptions, int userId, String reason) {
        ResolveInfo rInfo;
        ActivityInfo aInfo = null;
        try {
            // A RemoteException is printed and treated like an unresolved intent, so nothing is
            // started and the caller gets no error.
            rInfo = AppGlobals.getPackageManager().resolveIntent(intent, intent.resolveTypeIfNeeded(this.mService.mContext.getContentResolver()), 1024, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
            rInfo = null;
        }
        // With no ResolveInfo or no activityInfo the method returns silently.
        if (rInfo != null) {
            aInfo = rInfo.activityInfo;
        }
        if (aInfo != null) {
            // A component already on the intent is kept even if resolution picked a different one.
            if (intent.getComponent() == null) {
                intent.setComponent(new ComponentName(aInfo.applicationInfo.packageName, aInfo.name));
            }
            // The resolved ActivityInfo is passed to the starter, so it does not resolve the
            // intent again.
            ActivityStarter activityStarter = SemActivityManagerService.of(this.mService).getActivityStartController().obtainStarter(intent, reason).setCallingUid(0).setActivityInfo(aInfo);
            if (activityOptions != null) {
                activityStarter.setActivityOptions(new SafeActivityOptions(activityOptions));
            }
            activityStarter.execute();
        }
    }

    /**
     * Makes sure a side-screen recents activity sits in the given windowing mode: an existing
     * recents stack is switched to that mode and brought to front, otherwise a new recents
     * activity is launched with that mode.
     */
    private void startSideScreenRecentsActivity(int userId, int windowingMode) {
        ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
        if (display == null) {
            Slog.w(TAG, "Default display isn't exsited. abort to start SideScreenRecentsActivity");
            return;
        }
        ActivityStack recentsStack = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay().getSideScreenRecentsStack();
        // Reusing the stack only changes its mode and ordering, then refreshes visibility and
        // resumes the focused top activity.
        if (recentsStack != null) {
            recentsStack.setWindowingMode(windowingMode, false, false, false, true);
            recentsStack.moveToFront("startSideScreenRecentsActivity");
            SemActivityManagerService.of(this.mService).mStackSupervisor.ensureActivitiesVisibleLocked(null, 0, false);
            SemActivityManagerService.of(this.mService).mStackSupervisor.resumeFocusedStackTopActivityLocked();
        } else {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("com.samsung.android.intent.category.SIDE_SCREEN_PRIMARY_RECENTS");
            intent.setFlags(268435456);
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchWindowingMode(windowingMode);
            startActivity(intent, options, userId, "startSideScreenRecentsActivity");
        }
        // Runs on both paths, so every other stack in the target mode is moved to fullscreen and
        // recents is left alone there.
        moveTasksBelowSideScreenRecentsToFullscreen(display, windowingMode);
    }

    /**
     * Replaces inOutRect with the scaled-down bounds and returns true only when the task is in a
     * side-screen mode, secondary stacks exist and that mode is flagged as scaled; any other case
     * leaves inOutRect unchanged and returns false.
     */
    boolean adjustScaleDownTaskDimensions(TaskRecord task, Rect inOutRect) {
        if (task == null || inOutRect == null || !task.inSideScreenWindowingMode()) {
            return false;
        }
        if (!this.mHasSecondaryStacks) {
            return false;
        }
        int stackMode = task.getWindowingMode();
        if (!getScaledWindowingModeLocked(stackMode)) {
            return false;
        }
        // The current rect is passed so the window manager derives the scaled bounds from it
        // before it is overwritten.
        Rect newBounds = getSideScreenScaleDownStackBounds(stackMode, inOutRect);
        inOutRect.set(newBounds);
        return true;
    }

    /**
     * Starts the animator on the calling thread, which must have a Looper; show and hide reach
     * this through the H handler.
     */
    public void animateMoveSideScreenStacks(Rect from, Rect to, Runnable callback) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                getSideScreenStacksMovementAnimator(from, to, callback).start();
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * No-op when already docked; otherwise it records docking on the display and in the window
     * manager, then shrinks the non-side-screen stacks to the opposite area.
     */
    void dockSideScreen(boolean skipEnsureVisible) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                if (!this.mSideScreenDocked) {
                    this.mSideScreenDocked = true;
                    SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay().setSideScreenDockingMode(1);
                    sideScreenInternal().setSideScreenDocked(true);
                    resizeOtherStacksInSideScreenLocked(skipEnsureVisible);
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Stores the slide-over default as a per-user volatile core state for the current user, under
     * the service lock.
     */
    void enableSlideOverDefault(boolean enable) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                LocalServices.getService(CoreStateController.class).setVolatileState(SideScreenCoreState.class, "slideover_default", Boolean.TYPE, Boolean.valueOf(enable), Integer.valueOf(this.mService.getCurrentUserId()), true, false);
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Writes the base display size into outBounds, oriented to the display's current
     * configuration; when the display id is unknown outBounds is left as it was.
     */
    void getBaseDisplayBounds(int displayId, Rect outBounds) {
        ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getActivityDisplay(displayId);
        if (display == null) {
            return;
        }
        Point baseDisplaySize = new Point();
        this.mService.mWindowManager.getBaseDisplaySize(displayId, baseDisplaySize);
        // Orientation 1 keeps the base width and height; any other value swaps them, e.g. base
        // size 1080x2220 gives (0,0,1080,2220) or (0,0,2220,1080).
        if (display.getConfiguration().orientation == 1) {
            outBounds.set(0, 0, baseDisplaySize.x, baseDisplaySize.y);
        } else {
            outBounds.set(0, 0, baseDisplaySize.y, baseDisplaySize.x);
        }
    }

    public int getDockSideLocked() {
        return sideScreenInternal().getDockSide();
    }

    /**
     * Decides whether a launch must go into a different stack because it crosses into or out of a
     * side-screen mode; returns that stack, or null when normal placement applies.
     */
    ActivityStack getLaunchStack(ActivityRecord r, ActivityStack focusedStack, ActivityOptions options) {
        int sourceWindowingMode;
        // A nonzero force mode wins over the launch mode; with no options the mode starts at 0,
        // meaning none requested.
        int optionActivityMode = (options == null || SemActivityOptions.of(options).getForceLaunchWindowingMode() == 0) ? options != null ? options.getLaunchWindowingMode() : 0 : SemActivityOptions.of(options).getForceLaunchWindowingMode();
        // Options that ask for a mode other than 0, 1 or a side-screen mode, or name a task or
        // display, are left entirely to normal placement.
        if (options != null && ((optionActivityMode != 0 && optionActivityMode != 1 && !SideScreenModeUtils.isSideScreenWindowingMode(optionActivityMode)) || options.getLaunchTaskId() != -1 || options.getLaunchDisplayId() != -1)) {
            return null;
        }
        if (r.getTask() != null) {
            sourceWindowingMode = r.getTask().getWindowingMode();
        } else {
            sourceWindowingMode = r.getWindowingMode();
        }
        // With no requested mode the focused stack's mode is used, or 1 when there is no focused
        // stack.
        if (optionActivityMode == 0) {
            optionActivityMode = focusedStack != null ? focusedStack.getWindowingMode() : 1;
        }
        // Leaving a side-screen mode: e.g. source mode 100, no option, focused stack in mode 1
        // gives target 1, which differs, so a mode-1 stack on the focused display is returned.
        if (SideScreenModeUtils.isSideScreenWindowingMode(sourceWindowingMode) && sourceWindowingMode != optionActivityMode) {
            ActivityDisplay display = focusedStack != null ? focusedStack.getDisplay() : SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
            return display.getOrCreateStack(optionActivityMode, SemActivityManagerService.of(this.mService).mStackSupervisor.resolveActivityType(r, options, r.getTask()), true);
        } else if (SideScreenModeUtils.isSideScreenWindowingMode(sourceWindowingMode) || !SideScreenModeUtils.isSideScreenWindowingMode(optionActivityMode)) {
            return null;
        } else {
            ActivityDisplay display = focusedStack != null ? focusedStack.getDisplay() : SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
            return display.getOrCreateStack(optionActivityMode, SemActivityManagerService.of(this.mService).mStackSupervisor.resolveActivityType(r, options, r.getTask()), true);
        }
    }

    boolean getScaledWindowingModeLocked(int windowingMode) {
        return this.mScaledWindowingMode.get(windowingMode, false);
    }

    /**
     * Passing null bounds, as resizeSideScreenStackWithScale does, leaves the window manager to
     * derive the scaled bounds by itself.
     */
    Rect getSideScreenScaleDownStackBounds(int windowingMode, Rect bounds) {
        return sideScreenInternal().getSideScreenScaleDownStackBounds(windowingMode, bounds);
    }

    Rect getSideScreenStackBounds(int stackId, boolean createDefaultStack) {
        return sideScreenInternal().getSideScreenStackBounds(stackId, createDefaultStack);
    }

    /**
     * No-op when the side screen is already hidden; visibility is only cleared by
     * onSideScreenHidden, so with animate=true it stays true until the animation ends.
     */
    public void hideSideScreen(final boolean animate) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                if (this.mSideScreenVisible) {
                    final Runnable resizeStacks = new Runnable() {
                        @Override
                        public final void run() {
                            SideScreenManagerService.this.onSideScreenHidden();
                        }
                    };
                    // Animates from the shown bounds to the hidden bounds, after a 300 ms delay on
                    // the H handler.
                    if (animate) {
                        final Rect from = getSideScreenBounds(true);
                        final Rect to = getSideScreenBounds(false);
                        // The from and to rects are computed now, under the lock, not when the
                        // delayed runnable runs.
                        this.mH.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                SideScreenManagerService.this.animateHideSideScreen(from, to, resizeStacks);
                            }
                        }, 300L);
                    } else {
                        // Without animation the hidden state is applied first, then the side
                        // screen is resized to its hidden bounds.
                        resizeStacks.run();
                        resizeSideScreenLocked(getSideScreenBounds(false));
                    }
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * A stack may take focus only if its side screen is visible or it is not in a side-screen
     * mode, and a side-screen stack only accepts a side-screen target of its own mode; e.g. a
     * stack in 100 with next type 101 is false, a fullscreen stack with next type 100 is true.
     */
    boolean isNextFocusable(ActivityStack stack, int nextFocusStackType) {
        boolean nextInSideScreen = SideScreenModeUtils.isSideScreenWindowingMode(nextFocusStackType);
        return (!stack.inSideScreenWindowingMode() || isSideScreenVisible()) && (nextInSideScreen || !stack.inSideScreenWindowingMode()) && (!nextInSideScreen || !stack.inSideScreenWindowingMode() || nextFocusStackType == stack.getWindowingMode());
    }

    boolean isSideScreenDocked() {
        return this.mSideScreenDocked;
    }

    boolean isSideScreenVisible() {
        return this.mSideScreenVisible;
    }

    /**
     * Gives each intent its own options carrying the launch windowing mode from the caller's
     * multi-launch list; returns null when there are no caller options or no multi-launch modes.
     */
    public SafeActivityOptions[] makeMultiLaunchActivityOptions(Intent[] intents, SafeActivityOptions safeOptions) {
        if (safeOptions != null) {
            int[] multiLaunchModes = SemActivityOptions.of(safeOptions.getOptions(SemActivityManagerService.of(this.mService).mStackSupervisor)).getMultiLaunchSideScreenModes();
            if (multiLaunchModes == null) {
                return null;
            }
            // Lengths must match one to one; a mismatch throws IllegalArgumentException.
            if (intents.length == multiLaunchModes.length) {
                int intentSize = multiLaunchModes.length;
                SafeActivityOptions[] safeActivityOptionsCollection = new SafeActivityOptions[intentSize];
                // The last slot reuses the caller's options with its mode overwritten, while the
                // others get new basic options; e.g. modes [100,101] give slot 1 the caller's
                // options set to 101 and slot 0 new options with 100.
                safeActivityOptionsCollection[intentSize - 1] = safeOptions;
                safeOptions.getOptions(SemActivityManagerService.of(this.mService).mStackSupervisor).setLaunchWindowingMode(multiLaunchModes[intentSize - 1]);
                for (int i = intents.length - 2; i >= 0; i--) {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setLaunchWindowingMode(multiLaunchModes[i]);
                    safeActivityOptionsCollection[i] = new SafeActivityOptions(options);
                }
                return safeActivityOptionsCollection;
            }
            // The loop touches index length-2 and below, so a single intent only updates the
            // caller's options, and an empty array would fail at index -1 before reaching here.
            throw new IllegalArgumentException("intents are length different than multiLaunchWindowingMode");
        }
        return null;
    }

    /**
     * The flag is set before the bounds lookup, so the mode-100 stacks get bounds computed for the
     * state with secondary stacks.
     */
    void onSideScreenSplitModeActivatedLocked() {
        this.mHasSecondaryStacks = true;
        resizePrimaryStacksLocked(getSideScreenStackBounds(100, this.mSideScreenVisible, true));
    }

    /**
     * Mode-100 stacks are resized with the bounds that have no secondary stacks, mode 101's scaled
     * flag is cleared, and only then is the flag itself dropped.
     */
    void onSideScreenSplitModeDeactivatedLocked() {
        resizePrimaryStacksLocked(getSideScreenStackBounds(100, this.mSideScreenVisible, false));
        if (getScaledWindowingModeLocked(101)) {
            setScaledWindowingModeLocked(101, false);
        }
        this.mHasSecondaryStacks = false;
    }

    /**
     * Tells listeners that a side-screen mode finished drawing; when a non-recents activity in
     * mode 101 draws while recents also sits in 101, recents is moved out to mode 100.
     */
    void onWindowsDrawn(ActivityRecord r) {
        if (r.inSideScreenWindowingMode()) {
            this.mSideScreenChangeNotificationController.notifySideScreenWindowsDrawn(r.getWindowingMode());
            // Only the drawn notification applies to recents activities or to modes other than
            // 101.
            if (r.isActivityTypeSideScreenRecents() || r.getWindowingMode() != 101) {
                return;
            }
            ActivityDisplay display = r.getDisplay();
            if (display == null) {
                return;
            }
            ActivityStack recentsStack = display.getSideScreenRecentsStack();
            if (recentsStack == null || recentsStack.getWindowingMode() != 101) {
                return;
            }
            // The first mode-100 stack in child order becomes the reference; if none exists it
            // stays null for moveStackBehindStack.
            ActivityStack referenceStack = null;
            int i = 0;
            while (true) {
                if (i >= display.getChildCount()) {
                    break;
                }
                ActivityStack stack = display.getChildAt(i);
                if (stack.getWindowingMode() == 100) {
                    referenceStack = stack;
                    break;
                }
                i++;
            }
            // Reordered before the mode change, so recents enters mode 100 already behind the
            // first mode-100 stack.
            display.moveStackBehindStack(recentsStack, referenceStack);
            recentsStack.setWindowingMode(100, false, false, false, true);
            SemActivityManagerService.of(this.mService).mStackSupervisor.ensureActivitiesVisibleLocked(null, 0, false);
            SemActivityManagerService.of(this.mService).mStackSupervisor.resumeFocusedStackTopActivityLocked();
        }
    }

    void registerEventListener(ISideScreenEventListener listener) {
        this.mSideScreenChangeNotificationController.registerEventListener(listener);
    }

    /**
     * Moves the activity's task to the stack getLaunchStack picks, with the given stack used as
     * the focused stack; returns false when no move is needed or the target is the current stack.
     */
    boolean reparentTaskToSourceStackIfNeeded(ActivityRecord r, ActivityStack stack, ActivityOptions options) {
        ActivityStack anchorStack = getLaunchStack(r, stack, options);
        if (anchorStack == null || anchorStack == r.getStack()) {
            return false;
        }
        return r.getTask().reparent(anchorStack, true, 0, false, true, "reparentTaskToSourceStackIfNeeded");
    }

    /**
     * Sets every non-side-screen stack on the default display to the area opposite the side
     * screen, as computed by the window manager for its windowing mode.
     */
    void resizeOtherStacksInSideScreenLocked(boolean skipEnsureVisible) {
        // A nested call during the resize returns here, so resize callbacks cannot recurse into
        // this method.
        if (!this.mAllowOtherStacksResize) {
            return;
        }
        Trace.traceBegin(64L, "am.resizeOtherStacksInSideScreenLocked");
        SemWindowManagerService.deferSurfaceLayout(this.mService.mWindowManager);
        try {
            // The guard is cleared inside try, so the finally block always restores it.
            this.mAllowOtherStacksResize = false;
            ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
            getBaseDisplayBounds(display.mDisplayId, this.mTmpBounds);
            for (int i = display.getChildCount() - 1; i >= 0; i--) {
                ActivityStack otherStack = display.getChildAt(i);
                if (!otherStack.inSideScreenWindowingMode()) {
                    otherStack.getWindowContainerBounds(this.mTmpBounds2);
                    // Stacks with empty container bounds start from the full base display bounds
                    // before the opposite area is computed.
                    if (this.mTmpBounds2.isEmpty()) {
                        this.mTmpBounds2.set(this.mTmpBounds);
                    }
                    sideScreenInternal().calculateOppositeStackBounds(otherStack.getWindowingMode(), this.mTmpBounds2);
                    // An empty computed rect is passed as null.
                    SemActivityManagerService.of(this.mService).mStackSupervisor.resizeStackLocked(otherStack, this.mTmpBounds2.isEmpty() ? null : this.mTmpBounds2, null, null, true, true, true);
                }
            }
            // Callers that batch several changes pass true and refresh visibility themselves
            // afterwards.
            if (!skipEnsureVisible) {
                SemActivityManagerService.of(this.mService).mStackSupervisor.ensureActivitiesVisibleLocked(null, 0, true);
            }
        } finally {
            // Restores the guard, resumes layout and ends the trace even if a resize throws.
            this.mAllowOtherStacksResize = true;
            SemWindowManagerService.continueSurfaceLayout(this.mService.mWindowManager);
            Trace.traceEnd(64L);
        }
    }

    /**
     * Applies the same bounds to every mode-100 stack on the default display, in one deferred
     * layout pass.
     */
    void resizePrimaryStacksLocked(Rect newBounds) {
        SemWindowManagerService.deferSurfaceLayout(this.mService.mWindowManager);
        try {
            ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
            for (int i = display.getChildCount() - 1; i >= 0; i--) {
                ActivityStack stack = display.getChildAt(i);
                if (stack.getWindowingMode() == 100) {
                    stack.resize(newBounds, null, null);
                }
            }
        } finally {
            SemWindowManagerService.continueSurfaceLayout(this.mService.mWindowManager);
        }
    }

    /**
     * Runs the resize inside a window manager surface transaction, so all stack changes are
     * applied together.
     */
    public void resizeSideScreenLocked(final Rect newBounds) {
        SemWindowManagerService.inSurfaceTransaction(this.mService.mWindowManager, new Runnable() {
            @Override
            public final void run() {
                SideScreenManagerService.this.resizeSideScreenInTransaction(newBounds);
            }
        });
    }

    /**
     * Same as resizeSideScreenLocked, but the other stacks are resized in the same surface
     * transaction.
     */
    public void resizeSideScreenStackAndOtherStacksLocked(final Rect sideBounds, final Rect otherBounds) {
        SemWindowManagerService.inSurfaceTransaction(this.mService.mWindowManager, new Runnable() {
            @Override
            public final void run() {
                SideScreenManagerService.this.resizeSideScreenStackAndOtherStacksInTransaction(sideBounds, otherBounds);
            }
        });
    }

    /**
     * Resizes one side-screen stack by id; returns false if the stack is missing or the window
     * manager disallows its resize, true once resized.
     */
    public boolean resizeSideScreenStackLocked(int stackId, Rect newSideBounds, Rect newTaskBounds, boolean persistTaskBounds) {
        ActivityStack stack = SemActivityManagerService.of(this.mService).mStackSupervisor.getStack(stackId);
        if (stack == null) {
            Slog.w(TAG, "resizeSideScreenStackLocked: sideScreen stack not found");
            return false;
        } else if (sideScreenInternal().sideScreenStackResizeDisallowed(stack.getWindowContainerController())) {
            return false;
        } else {
            Trace.traceBegin(64L, "am.resizeSideScreenStack");
            SemWindowManagerService.deferSurfaceLayout(this.mService.mWindowManager);
            try {
                ActivityRecord stackTopRack = stack.topRunningActivityLocked();
                Rect tempStackInstanceBounds = null;
                // Persisting task bounds passes an origin-anchored rect of the same size; e.g.
                // task bounds (100,200,500,900) give (0,0,400,700).
                if (newTaskBounds != null && persistTaskBounds) {
                    this.mTmpBounds.top = 0;
                    this.mTmpBounds.left = 0;
                    this.mTmpBounds.right = newTaskBounds.width();
                    this.mTmpBounds.bottom = newTaskBounds.height();
                    tempStackInstanceBounds = this.mTmpBounds;
                }
                stack.resize(newSideBounds, newTaskBounds, tempStackInstanceBounds);
                // The top activity is captured before the resize and then has its configuration
                // checked against the new bounds.
                stack.ensureVisibleActivitiesConfigurationLocked(stackTopRack, true);
                return true;
            } finally {
                SemWindowManagerService.continueSurfaceLayout(this.mService.mWindowManager);
                Trace.traceEnd(64L);
            }
        }
    }

    /**
     * Scales the side-screen stacks of one windowing mode up (toTop) to normal bounds or down to
     * scaled bounds; returns when that mode has no side-screen top stack.
     */
    void resizeSideScreenStackWithScale(final int windowingMode, final boolean toTop) {
        final ActivityDisplay defaultDisplay = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
        ActivityStack otherScreenStack = defaultDisplay.getTopStackInWindowingMode(windowingMode);
        if (otherScreenStack == null || !otherScreenStack.inSideScreenWindowingMode()) {
            return;
        }
        // On scale up the flag is set before bounds are computed; on scale down it is cleared
        // later in resizeScaledStacks.
        if (toTop) {
            setScaledWindowingModeLocked(windowingMode, toTop);
        }
        // Scale-down passes null bounds so the window manager derives the scaled rect itself.
        final Rect newBounds = toTop ? getSideScreenStackBounds(windowingMode, true) : getSideScreenScaleDownStackBounds(windowingMode, null);
        final Runnable resizeStack = new Runnable() {
            @Override
            public final void run() {
                SideScreenManagerService.this.resizeScaledStacks(toTop, windowingMode, defaultDisplay, newBounds);
            }
        };
        // Animates through the window manager only when secondary stacks exist; otherwise the
        // stacks are resized at once.
        if (this.mHasSecondaryStacks) {
            sideScreenInternal().animateScaleStack(windowingMode, newBounds, false, resizeStack);
        } else {
            resizeStack.run();
        }
    }

    void setAnimDuration(int duration) {
        this.mAnimDuration = duration;
    }

    /**
     * The local map and the window manager's copy are updated together so they cannot drift.
     */
    void setScaledWindowingModeLocked(int windowingMode, boolean scaled) {
        this.mScaledWindowingMode.put(windowingMode, scaled);
        sideScreenInternal().setScaledWindowingMode(windowingMode, scaled);
    }

    /**
     * Stores a per-user menu state under a key chosen by mode: 100 uses the primary key, any other
     * side-screen mode the secondary key, and non-side-screen modes are ignored.
     */
    void setSideScreenMenuModeLocked(int windowingMode, int state) {
        String key;
        if (SideScreenModeUtils.isSideScreenWindowingMode(windowingMode)) {
            if (windowingMode == 100) {
                key = "menu_mode_on_primary";
            } else {
                key = "menu_mode_on_secondary";
            }
            LocalServices.getService(CoreStateController.class).setVolatileState(SideScreenCoreState.class, key, Integer.TYPE, Integer.valueOf(state), Integer.valueOf(this.mService.getCurrentUserId()), true, false);
        }
    }

    /**
     * Public entry that never skips the visibility refresh.
     */
    public void setSideScreenMode(@SideScreenModeUtils.SideScreenMode int mode) {
        setSideScreenMode(mode, false);
    }

    void setSideScreenMode(@SideScreenModeUtils.SideScreenMode int mode, boolean skipEnsureVisible) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                // An equal mode does nothing, not even the listener notification.
                if (this.mSideScreenMode != mode) {
                    this.mSideScreenMode = mode;
                    sideScreenInternal().setSideScreenMode(this.mSideScreenMode);
                    if (mode == 1) {
                        dockSideScreen(skipEnsureVisible);
                    } else if (mode == 0) {
                        undockSideScreen(skipEnsureVisible);
                    } else if (mode == 2) {
                        enterDockedMode();
                    }
                    // Listeners hear the new mode only after the docking work above is done.
                    this.mSideScreenChangeNotificationController.notifySideScreenModeChanged(mode);
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Switches mode and moves the side screen to the given bounds in one layout pass; visibility
     * refresh is skipped during the switch and done once by the final resize.
     */
    public void setSideScreenModeAndResizeStacks(final Rect sideScreen, @SideScreenModeUtils.SideScreenMode int newMode) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                // Because setSideScreenMode ignores equal modes, asking for the current mode first
                // goes through mode 0, e.g. 1 to 1 undocks, then docks again.
                if (this.mSideScreenMode == newMode) {
                    setSideScreenMode(0, true);
                }
                setSideScreenMode(newMode, true);
                // Deferring here keeps the side-screen resize and the resize of the other stacks
                // in one layout pass.
                SemWindowManagerService.deferSurfaceLayout(this.mService.mWindowManager);
                try {
                    resizeSideScreenLocked(sideScreen);
                    resizeOtherStacksInSideScreenLocked(false);
                } finally {
                    SemWindowManagerService.continueSurfaceLayout(this.mService.mWindowManager);
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * False while the side screen is hidden; otherwise the stack is visible unless an opaque stack
     * of the same windowing mode sits above it.
     */
    boolean shouldBeVisible(ActivityStack who, ActivityRecord topRunningActivity) {
        if (!isSideScreenVisible()) {
            return false;
        }
        int windowingMode = who.getWindowingMode();
        ActivityDisplay display = who.getDisplay();
        // Walks from the top child down and stops at the stack itself, so only stacks above it are
        // checked.
        for (int i = display.getChildCount() - 1; i >= 0; i--) {
            ActivityStack stack = display.getChildAt(i);
            if (stack == who) {
                return true;
            }
            // A stack counts as see-through if it is translucent for topRunningActivity or listed
            // in mTranslucentStackIds.
            if (stack.getWindowingMode() == windowingMode && !stack.isStackTranslucent(topRunningActivity) && !this.mTranslucentStackIds.contains(Integer.valueOf(stack.getStackId()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * No-op when already visible; visibility is set at once, while the mode change and listener
     * notification come from onSideScreenShown after the resize or animation.
     */
    void showSideScreen(final boolean animate) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                if (!this.mSideScreenVisible) {
                    // Set before starting recents so visibility checks made during the launch
                    // already see the side screen as shown.
                    this.mSideScreenVisible = true;
                    sideScreenInternal().showSideScreen();
                    // Recents is started in mode 100 only when the default display has no recents
                    // stack yet.
                    if (!SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay().hasSideScreenRecentsStack()) {
                        startSideScreenRecentsActivity(this.mService.getCurrentUserId(), 100);
                    }
                    SemActivityManagerService.of(this.mService).mStackSupervisor.ensureActivitiesVisibleLocked(null, 0, true);
                    final Runnable resizeStacks = new Runnable() {
                        @Override
                        public final void run() {
                            SideScreenManagerService.this.onSideScreenShown();
                        }
                    };
                    // Animates from the hidden bounds to the shown bounds after a 300 ms delay on
                    // the H handler.
                    if (animate) {
                        final Rect from = getSideScreenBounds(false);
                        final Rect to = getSideScreenBounds(true);
                        this.mH.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                SideScreenManagerService.this.animateMoveSideScreenStacks(from, to, resizeStacks);
                            }
                        }, 300L);
                    } else {
                        resizeStacks.run();
                        resizeSideScreenLocked(getSideScreenBounds(true));
                    }
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Shows recents in the requested mode; when recents is visible on the other side with
     * secondary stacks present, the requested side's top task swaps modes with the recents task
     * instead of relaunching recents.
     */
    void showSideScreenRecentsActivity(int windowingMode) {
        ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
        if (display == null) {
            Slog.w(TAG, "Default display isn't exsited. abort to show SideScreenRecentsActivity");
            return;
        }
        ActivityStack recentsStack = display.getSideScreenRecentsStack();
        // The fallback runs when recents is missing, already in the requested mode, has no
        // secondary stacks, or is not visible at the top.
        if (recentsStack == null || recentsStack.getWindowingMode() == windowingMode || !this.mHasSecondaryStacks || !recentsStack.isTopActivityVisible()) {
            // Without secondary stacks, a request for mode 100 first moves mode 100's top task
            // into a mode-101 stack, so recents can take 100.
            if (!this.mHasSecondaryStacks && windowingMode == 100) {
                ActivityRecord moveActivity = display.getTopStackInWindowingMode(windowingMode).topRunningActivityLocked();
                if (moveActivity != null) {
                    TaskRecord task = moveActivity.getTask();
                    ActivityStack newStack = display.getOrCreateStack(101, task.getActivityType(), true);
                    task.reparent(newStack, true, 2, false, true, "swapWindowingMode");
                }
            }
            startSideScreenRecentsActivity(this.mService.getCurrentUserId(), windowingMode);
            return;
        }
        // Each fallback below restarts recents when a task needed for the swap is missing.
        ActivityRecord topRunningActivity = display.getTopStackInWindowingMode(windowingMode).topRunningActivityLocked();
        if (topRunningActivity == null) {
            startSideScreenRecentsActivity(this.mService.getCurrentUserId(), windowingMode);
            return;
        }
        TaskRecord task1 = topRunningActivity.getTask();
        TaskRecord recentsTopTask = recentsStack.topTask();
        if (task1 == null || recentsTopTask == null) {
            startSideScreenRecentsActivity(this.mService.getCurrentUserId(), windowingMode);
            return;
        }
        // Recents is visible on the other side: swap its task with the top task of the requested side.
        int firstTaskId;
        int secondTaskId;
        // The id order depends on the mode: for 100 the requested side's task goes first,
        // otherwise the recents task goes first.
        if (windowingMode == 100) {
            firstTaskId = task1.taskId;
            secondTaskId = recentsTopTask.taskId;
        } else {
            firstTaskId = recentsTopTask.taskId;
            secondTaskId = task1.taskId;
        }
        SemActivityManagerService.of(this.mService).mMultiWindowManager.swapWindowingMode(firstTaskId, secondTaskId);
        moveTasksBelowSideScreenRecentsToFullscreen(display, windowingMode);
    }

    /**
     * Like showSideScreen without any resize, animation or mode change; it only marks the side
     * screen visible, ensures recents and notifies listeners.
     */
    public void showSideScreenTasks() {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                if (!this.mSideScreenVisible) {
                    this.mSideScreenVisible = true;
                    sideScreenInternal().showSideScreen();
                    if (!SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay().hasSideScreenRecentsStack()) {
                        startSideScreenRecentsActivity(this.mService.getCurrentUserId(), 100);
                    }
                    SemActivityManagerService.of(this.mService).mStackSupervisor.ensureActivitiesVisibleLocked(null, 0, true);
                    this.mSideScreenChangeNotificationController.notifySideScreenVisibilityChanged(true);
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    void startMovingSideScreen(int startX, int startY) {
        sideScreenInternal().startMovingSideScreen(startX, startY);
    }

    void startMovingTopTask(int stackId, int startX, int startY) {
        sideScreenInternal().startMovingTopTask(stackId, startX, startY);
    }

    /**
     * Moves a side-screen task to movedWindowingMode; if that mode already has a top stack the
     * task swaps modes with its top task, otherwise the task's mode is simply set. Returns early
     * for unknown tasks, tasks outside side-screen, or an unchanged mode.
     */
    void swapTaskWindowingModeFromSubWindowHandler(final int taskId, final int movedWindowingMode) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                TaskRecord task = SemActivityManagerService.of(this.mService).mStackSupervisor.anyTaskForIdLocked(taskId);
                if (task == null) {
                    Slog.w(TAG, "abort swapTaskWindowingModeFromSubWindowHandler : not found task.");
                    return;
                } else if (!task.inSideScreenWindowingMode()) {
                    Slog.w(TAG, "abort swapTaskWindowingModeFromSubWindowHandler : task isn't in SideScreen.");
                    return;
                } else {
                    int windowingMode = task.getWindowingMode();
                    // Moving to the current mode would be a no-op, so nothing is animated or
                    // changed.
                    if (windowingMode == movedWindowingMode) {
                        Slog.d(TAG, "abort swapTaskWindowingModeFromSubWindowHandler : same windowingMode.");
                        return;
                    }
                    boolean animateResize = false;
                    ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
                    Rect newBounds = null;
                    Runnable swapWindowingMode;
                    ActivityStack existingStack = display.getTopStackInWindowingMode(movedWindowingMode);
                    // The swap is animated toward the existing stack's current bounds; it is
                    // aborted when that stack has no running top activity with a task.
                    if (existingStack != null) {
                        final ActivityRecord anTop = existingStack.topRunningActivityLocked();
                        if (anTop == null || anTop.getTask() == null) {
                            Slog.d(TAG, "abort swapTaskWindowingModeFromSubWindowHandler : topRunningActivity not exist.");
                            return;
                        }
                        swapWindowingMode = new Runnable() {
                            @Override
                            public final void run() {
                                SideScreenManagerService.this.swapWindowingModeWithTopTask(taskId, anTop);
                            }
                        };
                        newBounds = existingStack.getBounds();
                        animateResize = true;
                    } else {
                        swapWindowingMode = new Runnable() {
                            @Override
                            public final void run() {
                                SideScreenManagerService.this.setTaskWindowingModeForSwap(taskId, movedWindowingMode);
                            }
                        };
                        // For a mode with no stack, only side-screen targets animate, toward that
                        // mode's default bounds; other targets switch at once.
                        if (SideScreenModeUtils.isSideScreenWindowingMode(movedWindowingMode)) {
                            newBounds = getSideScreenStackBounds(movedWindowingMode, true);
                            animateResize = true;
                        }
                    }
                    // The swap or mode change is applied by the window manager's animation
                    // callback, so it happens only after the scaling animation.
                    if (animateResize) {
                        sideScreenInternal().animateScaleStack(windowingMode, newBounds, movedWindowingMode == 1, swapWindowingMode);
                    } else {
                        swapWindowingMode.run();
                    }
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * No-op when already undocked; otherwise it records undocking on the display and in the window
     * manager, then resizes the other stacks.
     */
    void undockSideScreen(boolean skipEnsureVisible) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                if (this.mSideScreenDocked) {
                    this.mSideScreenDocked = false;
                    SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay().setSideScreenDockingMode(0);
                    sideScreenInternal().setSideScreenDocked(false);
                    resizeOtherStacksInSideScreenLocked(skipEnsureVisible);
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    void unregisterEventListener(ISideScreenEventListener listener) {
        this.mSideScreenChangeNotificationController.unregisterEventListener(listener);
    }

    /**
     * Callback at the end of the show path: mode 1 docks the side screen before listeners are told
     * it became visible.
     */
    public void onSideScreenShown() {
        setSideScreenMode(1);
        this.mSideScreenChangeNotificationController.notifySideScreenVisibilityChanged(true);
    }

    /**
     * Called for each animator frame under the service lock; it computes this frame's interpolated
     * rect and resizes the side screen to it.
     */
    public void onMovementAnimationUpdate(ValueAnimator animator, ValueAnimator valueAnimator) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                getAnimatingRect(this.mAnimatingRect, animator);
                resizeSideScreenLocked(this.mAnimatingRect);
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Callback at the end of the hide path: it clears visibility, hides in the window manager,
     * switches to mode 0 and notifies listeners.
     */
    public void onSideScreenHidden() {
        this.mSideScreenVisible = false;
        sideScreenInternal().hideSideScreen();
        setSideScreenMode(0);
        this.mSideScreenChangeNotificationController.notifySideScreenVisibilityChanged(false);
        ActivityStack focusedStack = SemActivityManagerService.of(this.mService).mStackSupervisor.getFocusedStack();
        // Focus leaves a side-screen stack that is now hidden.
        if (focusedStack.inSideScreenWindowingMode()) {
            focusedStack.adjustFocusToNextFocusableStack("hideSideScreen");
        }
    }

    /**
     * Hiding uses the same movement animation as showing, only with from and to reversed.
     */
    public void animateHideSideScreen(Rect from, Rect to, Runnable resizeStacks) {
        animateMoveSideScreenStacks(from, to, resizeStacks);
    }

    public void resizeSideScreenInTransaction(Rect newBounds) {
        resizeSideScreenLockedInSurfaceTransaction(newBounds);
    }

    /**
     * Runs inside the surface transaction of resizeSideScreenStackAndOtherStacksLocked: it resizes
     * the side screen, updates the snap target, then fits every non-side-screen, non-pinned stack
     * into the base display bounds clipped to otherBounds.
     */
    public void resizeSideScreenStackAndOtherStacksInTransaction(Rect sideBounds, Rect otherBounds) {
        // Must run before getBaseDisplayBounds, since sideBounds may be mTmpBounds, which that
        // call overwrites.
        resizeSideScreenLocked(sideBounds);
        sideScreenInternal().setSnapTarget();
        ActivityDisplay display = SemActivityManagerService.of(this.mService).mStackSupervisor.getDefaultDisplay();
        getBaseDisplayBounds(display.mDisplayId, this.mTmpBounds);
        // When the clip leaves an empty rect, intersect does not change mTmpBounds, so the other
        // stacks get the full display bounds.
        this.mTmpBounds.intersect(otherBounds);
        for (int i = display.getChildCount() - 1; i >= 0; i--) {
            ActivityStack otherStack = display.getChildAt(i);
            // Pinned stacks keep their bounds; every other non-side-screen stack gets the same
            // rect.
            if (!otherStack.inSideScreenWindowingMode() && !otherStack.inPinnedWindowingMode()) {
                SemActivityManagerService.of(this.mService).mStackSupervisor.resizeStackLocked(otherStack, this.mTmpBounds.isEmpty() ? null : this.mTmpBounds, null, null, true, true, true);
            }
        }
        SemActivityManagerService.of(this.mService).mStackSupervisor.ensureActivitiesVisibleLocked(null, 0, true);
    }

    /**
     * Resizes every standard stack of the windowing mode to stackBounds in one deferred layout;
     * when scaling down, the scaled flag is cleared here, after the animation.
     */
    public void resizeScaledStacks(boolean toTop, int windowingMode, ActivityDisplay activityDisplay, Rect stackBounds) {
        try {
            synchronized (this.mService) {
                ActivityManagerService.boostPriorityForLockedSection();
                SemWindowManagerService.deferSurfaceLayout(this.mService.mWindowManager);
                try {
                    if (!toTop) {
                        setScaledWindowingModeLocked(windowingMode, toTop);
                    }
                    for (int i = activityDisplay.getChildCount() - 1; i >= 0; i--) {
                        ActivityStack stack = activityDisplay.getChildAt(i);
                        // Only standard activity types are resized, so recents or home stacks in
                        // the same mode keep their bounds.
                        if (stack.getWindowingMode() == windowingMode && stack.isActivityTypeStandard()) {
                            stack.resize(stackBounds, null, null);
                            stack.ensureVisibleActivitiesConfigurationLocked(stack.topRunningActivityLocked(), true);
                            if (CoreRune.SAFE_DEBUG) {
                                Slog.d(TAG, "resizeSideScreenStackWithScale : stackId #" + stack.getStackId() + " bounds = " + stack.getBounds());
                            }
                        }
                    }
                } finally {
                    SemWindowManagerService.continueSurfaceLayout(this.mService.mWindowManager);
                }
            }
        } finally {
            ActivityManagerService.resetPriorityAfterLockedSection();
        }
    }

    /**
     * Used as the deferred action when the target mode has no stack; the task's mode is set
     * through the service.
     */
    public void setTaskWindowingModeForSwap(int taskId, int movedWindowingMode) {
        SemActivityManagerService.of(this.mService).setTaskWindowingMode(taskId, movedWindowingMode, true);
    }

    /**
     * Used as the deferred action when the target mode has a stack: the task swaps modes with that
     * stack's top task.
     */
    public void swapWindowingModeWithTopTask(int taskId, ActivityRecord anTop) {
        SemActivityManagerService.of(this.mService).mMultiWindowManager.swapWindowingMode(taskId, anTop.getTask().taskId);
    }

    /**
     * Plain Handler that only supplies the service thread's looper for delayed show and hide work;
     * it handles no messages itself.
     */
    final class H extends Handler {
        H(Looper looper) {
            super(looper);
        }
    }
}
