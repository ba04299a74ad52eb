/*
 * Supports freeform windows for the window manager: per-display corner radii and default launch
 * sizes read from resources, dim shape drawing, minimize and unminimize animations, DPAD-key
 * bounds changes, a guide window and per-task alpha. loadResource fills the two SparseArrays keyed
 * by display id and releaseResource removes entries; the readers of those arrays fall back to
 * display 0 when a display has no entry. Per-task state is read and written on the object returned
 * by SemTask.of(task). Public entry points take the mWindowMap lock with a priority boost, while
 * methods named ...Locked do not take it themselves. setMultiWindowManagerService must run before
 * the minimize-policy notification or a minimize animation's end callback, since both call
 * mMultiWindowService.
 */
package com.android.server.wm;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Debug;
import android.os.SemDebug;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArraySet;
import android.util.Slog;
import android.util.SparseArray;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.Surface;
import android.view.Surface.OutOfResourcesException;
import android.view.SurfaceControl;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.android.server.LocalServices;
import com.samsung.android.multiwindow.IMultiWindowManager;
import com.samsung.android.multiwindow.MultiWindowGuideWindow;
import com.samsung.android.multiwindow.MultiWindowManager.MetaKeyBoundsChecker;
import com.samsung.android.multiwindow.MultiWindowManager.Utils;

import java.util.HashMap;

public class FreeformWindowController {
    private static final boolean DEBUG = SemDebug.semIsProductDev();
    private static final String TAG = "FreeformWindowController";
    final Region mFreeformTasksPointerTouchRegion = new Region();
    final Region mFreeformTasksTouchRegion = new Region();
    private MultiWindowGuideWindow mGuideWindow;
    private final Handler mH;
    private final MultiWindowManagerInternal mMultiWindowInternal;
    private IMultiWindowManager mMultiWindowService;
    private final WindowManagerService mWindowManager;
    /**
     * Target area for minimize animations when SemTask.isDexMode is false; empty until
     * reportMinimizeContainerBounds runs, in which case display bounds are used instead.
     */
    private Rect mMinimizeContainerBounds = new Rect();
    /**
     * Corner radius in pixels per display id, written by loadResource.
     */
    private final SparseArray<Integer> mFreeformRoundCorner = new SparseArray();
    /**
     * Default launch size per display id as a Rect at origin 0,0;
     * getLaunchBoundsForMetaKeyEventLocked recenters the stored Rect in place.
     */
    private final SparseArray<Rect> mDefaultDexBounds = new SparseArray();
    /**
     * Scratch Rect reused by getLaunchBoundsForMetaKeyEventLocked for the app area; its value only
     * holds within one call.
     */
    private final Rect mTmpRect = new Rect();

    public FreeformWindowController(WindowManagerService windowManager, MultiWindowManagerInternal multiWindowInternal) {
        this.mWindowManager = windowManager;
        this.mMultiWindowInternal = multiWindowInternal;
        this.mH = this.mMultiWindowInternal.mH;
    }

    /**
     * Picks the bounds to restore a task to. A saved mLastBoundsForMetaKeyEvent wins and is
     * cleared so it is used once; the saved Rect is returned itself, not copied. Otherwise the
     * result is a copy of this display's default size, or of display 0's when this display has
     * none.
     */
    private Rect getLastBoundsForMetaKeyEventLocked(Task task) {
        Rect rect = new Rect(this.mDefaultDexBounds.get(0));
        int displayId = task.getDisplayContent().getDisplayId();
        if (SemTask.of(task).mLastBoundsForMetaKeyEvent != null) {
            rect = SemTask.of(task).mLastBoundsForMetaKeyEvent;
            SemTask.of(task).mLastBoundsForMetaKeyEvent = null;
        } else if (this.mDefaultDexBounds.get(displayId) != null) {
            rect = new Rect(this.mDefaultDexBounds.get(displayId));
        }
        return rect;
    }

    /**
     * Resets mMinimizeAnimState to 0 for each token's task; tokens with no task are skipped.
     */
    void clearMinimizeAnimStateLocked(ArraySet<ActivityRecord> tokens) {
        for (ActivityRecord token : tokens) {
            Task task = token.getTask();
            if (task != null && SemTask.of(task).mMinimizeAnimState != 0) {
                SemTask.of(task).mMinimizeAnimState = 0;
            }
        }
    }

    /**
     * Does nothing and logs nothing when no guide window is showing; clearing the field lets
     * showGuideWindow create a fresh one.
     */
    void dismissGuideWindow(String reason) {
        if (this.mGuideWindow != null) {
            this.mGuideWindow.dismiss();
            this.mGuideWindow = null;
            Slog.i("FreeformWindowController", "dismissGuideWindow: " + reason);
        }
    }

    /**
     * Paints the dim shape into sc: with dimType 1 a rounded rect using the display's corner
     * radius, with any other value a square-cornered rect. Both are sized to bounds but drawn from
     * 0,0 in the surface's own space.
     */
    void drawFreeformRoundDimLayerInnerLocked(Task task, SurfaceControl sc, Rect bounds, int dimType) {
        // A task with no display uses display 0's radius.
        int displayId = task.getDisplayContent() != null ? task.getDisplayContent().getDisplayId() : 0;
        float dimRadius = 0.0f;
        // The radius falls back to display 0's entry, then to 0, which gives square corners even
        // for dimType 1.
        if (this.mFreeformRoundCorner.get(displayId) != null) {
            dimRadius = (float) this.mFreeformRoundCorner.get(displayId).intValue();
        } else if (this.mFreeformRoundCorner.get(0) != null) {
            dimRadius = (float) this.mFreeformRoundCorner.get(0).intValue();
        }
        boolean isDexMode = SemTask.isDexMode(task);
        // Rescaling is skipped when SemTask.isDexMode is true or the task has no display.
        if (SemTask.of(task).mSupportScaledDensity && !isDexMode && task.getDisplayContent() != null) {
            Configuration displayConfig = task.getDisplayContent().getConfiguration();
            int scaleDownDensity = Utils.getScaleDownDensity(displayConfig.smallestScreenWidthDp, displayConfig.densityDpi);
            // The radius is converted from the display density to the scaled-down one; e.g. 24 px
            // at 480 dpi with a scaled-down density of 360 gives 24 / 480 * 360 = 18. A result of
            // 0 or less leaves the radius unchanged.
            if (scaleDownDensity > 0) {
                dimRadius = (dimRadius / ((float) displayConfig.densityDpi)) * ((float) scaleDownDensity);
            }
        }
        // A temporary Surface wraps sc for canvas drawing; the finally block releases it whether
        // drawing finished or one of the two caught exceptions was logged.
        Surface surface = new Surface();
        try {
            if (DEBUG) {
                Slog.d("FreeformWindowController", "drawFreeformRoundedDim: task=" + task + ", dimRadius=" + dimRadius + ", dimType=" + dimType + ", bounds=" + bounds + ", caller=" + Debug.getCallers(5));
            }
            surface.copyFrom(sc);
            Canvas canvas = surface.lockCanvas(null);
            Paint paint = new Paint();
            paint.setColor(-16777216);
            paint.setStyle(Style.FILL);
            if (dimType == 1) {
                canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) bounds.width(), (float) bounds.height()), dimRadius, dimRadius, paint);
            } else {
                canvas.drawRect(new RectF(0.0f, 0.0f, (float) bounds.width(), (float) bounds.height()), paint);
            }
            // Posting the canvas is what makes the drawn shape reach the surface.
            surface.unlockCanvasAndPost(canvas);
        } catch (IllegalArgumentException e) {
            Slog.w("FreeformWindowController", "drawFreeformRoundedDim: IllegalExeption");
            e.printStackTrace();
        } catch (OutOfResourcesException e2) {
            Slog.w("FreeformWindowController", "drawFreeformRoundedDim: ResourceException");
            e2.printStackTrace();
        } finally {
            surface.release();
        }
    }

    /**
     * Returns the task's stored alpha, or 1.0 when the token or its task is not found.
     */
    public float getFreeformAlpha(IBinder freeformWindow) {
        // Lock plus priority boost; the reset in finally also runs on the early returns.
        synchronized (this.mWindowManager.mWindowMap) {
            try {
                WindowManagerService.boostPriorityForLockedSection();
                ActivityRecord token = ActivityRecord.forTokenLocked(freeformWindow);
                Task targetTask = token != null ? token.getTask() : null;
                if (targetTask != null) {
                    return SemTask.of(targetTask).mFreeformAlpha;
                }
                return 1.0f;
            } finally {
                WindowManagerService.resetPriorityAfterLockedSection();
            }
        }
    }

    /**
     * Maps a DPAD key to new bounds inside the display's app area. The result is a Rect to apply,
     * the checker's sInvalidBounds or sMinimizeBounds markers, or null from the up key. Left and
     * right cycle a task between the left half, the right half and its saved floating bounds.
     */
    Rect getLaunchBoundsForMetaKeyEventLocked(Task task, int keyCode) {
        Rect bounds;
        Rect invalidBounds = MetaKeyBoundsChecker.sInvalidBounds;
        DisplayContent dc = task.getDisplayContent();
        // A task with no display cannot be placed, so the invalid marker is returned.
        if (dc == null) {
            return MetaKeyBoundsChecker.sInvalidBounds;
        }
        int displayId = dc.getDisplayId();
        DisplayInfo dinfo = dc.getDisplayInfo();
        bounds = this.mDefaultDexBounds.get(displayId);
        if (bounds == null) {
            bounds = this.mDefaultDexBounds.get(0);
        }
        if (bounds != null) {
            // offsetTo centers the stored default Rect in the app area and changes the map's own
            // Rect; e.g. a 1920x1080 app area with a 1000x700 default moves it to (460, 190).
            bounds.offsetTo((dinfo.appWidth - bounds.width()) / 2, (dinfo.appHeight - bounds.height()) / 2);
        }
        this.mTmpRect.set(0, 0, dinfo.appWidth, dinfo.appHeight);
        Rect leftBounds = new Rect(this.mTmpRect);
        Rect rightBounds = new Rect(this.mTmpRect);
        Rect cBounds = new Rect();
        task.getBounds(cBounds);
        // The halves split at the app area center: with width 1920 the left half is (0,0,960,1080)
        // and the right (960,0,1920,1080). A task counts as in a half only when its bounds equal
        // it exactly.
        int middleX = this.mTmpRect.centerX();
        rightBounds.left = middleX;
        leftBounds.right = middleX;
        // Key codes 19..22 are the DPAD up, down, left and right keys.
        switch (keyCode) {
            // Up: fullscreen tasks get the invalid marker; other tasks have their bounds saved
            // unless they sit in a half, and null is returned.
            case 19:
                if (SemTask.isFullscreen(task)) {
                    return invalidBounds;
                }
                if (!cBounds.equals(leftBounds) && !cBounds.equals(rightBounds)) {
                    SemTask.of(task).mLastBoundsForMetaKeyEvent = cBounds;
                }
                return null;
            // Down: a fullscreen task gets its saved or default floating bounds; any other task
            // gets the minimize marker.
            case 20:
                if (SemTask.isFullscreen(task)) {
                    bounds = getLastBoundsForMetaKeyEventLocked(task);
                    break;
                }
                return MetaKeyBoundsChecker.sMinimizeBounds;
            // Left key: left half goes to right half, right half goes to the restored floating
            // bounds, anything else goes to the left half. Bounds are saved only when the task is
            // not fullscreen, so a fullscreen task later restores the default size.
            case 21:
                if (cBounds.equals(leftBounds)) {
                    bounds = rightBounds;
                    break;
                } else if (cBounds.equals(rightBounds)) {
                    bounds = getLastBoundsForMetaKeyEventLocked(task);
                    break;
                } else {
                    bounds = leftBounds;
                    if (!SemTask.isFullscreen(task)) {
                        SemTask.of(task).mLastBoundsForMetaKeyEvent = cBounds;
                        break;
                    }
                }
                break;
            // Right key mirrors the left key with the halves swapped.
            case 22:
                if (cBounds.equals(rightBounds)) {
                    bounds = leftBounds;
                    break;
                } else if (cBounds.equals(leftBounds)) {
                    bounds = getLastBoundsForMetaKeyEventLocked(task);
                    break;
                } else {
                    bounds = rightBounds;
                    if (!SemTask.isFullscreen(task)) {
                        SemTask.of(task).mLastBoundsForMetaKeyEvent = cBounds;
                        break;
                    }
                }
                break;
            default:
                return invalidBounds;
        }
        return bounds;
    }

    /**
     * Tasks for which SemTask.isDexMode is true first get MultiDisplayManagerInternal's animation;
     * if that is null they fall through to the freeform table. Freeform tasks map each listed
     * transit to an enter or exit resource loaded for lp.packageName; unlisted transits and
     * non-freeform tasks return null.
     */
    Animation loadAnimationLocked(Task task, LayoutParams lp, int transit, boolean enter, Rect frame) {
        Animation animation = null;
        if (SemTask.isDexMode(task)) {
            animation = LocalServices.getService(MultiDisplayManagerInternal.class).loadAnimationLocked(lp, transit, enter, frame);
            if (animation != null) {
                if (WindowManagerDebugConfig.DEBUG) {
                    Slog.v("FreeformWindowController", "loadAnimationLocked, loaded dex animation: anim=" + animation + " transit=" + AppTransition.appTransitionToString(transit) + " isEntrance=" + enter + " Callers=" + Debug.getCallers(3));
                }
                return animation;
            }
        }
        if (task.inFreeformWindowingMode()) {
            // Each case picks one of two resource pairs by enter; the nested switch only adds
            // transits 24 and 25.
            switch (transit) {
                case 6:
                    animation = task.getDisplayContent().mAppTransition.mTransitionAnimation.loadAnimationRes(lp.packageName, enter ? 17432594 : 17432596);
                    break;
                case 7:
                case 9:
                case 11:
                    animation = task.getDisplayContent().mAppTransition.mTransitionAnimation.loadAnimationRes(lp.packageName, enter ? 17432590 : 17432592);
                    break;
                case 8:
                    animation = task.getDisplayContent().mAppTransition.mTransitionAnimation.loadAnimationRes(lp.packageName, enter ? 17432594 : 17432596);
                    break;
                case 10:
                    animation = task.getDisplayContent().mAppTransition.mTransitionAnimation.loadAnimationRes(lp.packageName, enter ? 17432594 : 17432596);
                    break;
                default:
                    switch (transit) {
                        case 24:
                            animation = task.getDisplayContent().mAppTransition.mTransitionAnimation.loadAnimationRes(lp.packageName, enter ? 17432594 : 17432596);
                            break;
                        case 25:
                            animation = task.getDisplayContent().mAppTransition.mTransitionAnimation.loadAnimationRes(lp.packageName, enter ? 17432590 : 17432592);
                            break;
                        default:
                            break;
                    }
            }
        }
        return animation;
    }

    /**
     * Builds a 250 ms set that shrinks the task to 20%, moves its center to a target point and
     * fades it out, keeping the end state. The target is the task's point in mTaskPositions when
     * SemTask.isDexMode holds, or the bottom center of the logical display; otherwise it is the
     * center of mMinimizeContainerBounds or of the task's display.
     */
    Animation loadMinimizeAnimationLocked(Task task, Rect taskFrame, Rect startBound) {
        Point toPoint = new Point();
        int displayId = task.getDisplayContent().getDisplayId();
        if (SemTask.isDexMode(task)) {
            HashMap<Integer, Point> minimizePoints = LocalServices.getService(MultiDisplayManagerInternal.class).mTaskPositions;
            if (minimizePoints.containsKey(Integer.valueOf(task.mTaskId))) {
                Point from = minimizePoints.get(Integer.valueOf(task.mTaskId));
                toPoint.set(from.x, from.y);
            } else {
                DisplayInfo dinfo = task.getDisplayContent().getDisplayInfo();
                // Bottom-center fallback: e.g. a 1920x1080 display gives (960, 1080).
                toPoint.set(dinfo.logicalWidth / 2, dinfo.logicalHeight);
            }
        } else {
            // Copying keeps the field itself untouched when it is empty and display bounds are
            // filled in.
            Rect bounds = new Rect(this.mMinimizeContainerBounds);
            if (bounds.isEmpty()) {
                task.getDisplayContent().getBounds(bounds);
            }
            toPoint.set(bounds.centerX(), bounds.centerY());
        }
        Rect prevBounds = new Rect();
        if (startBound != null) {
            prevBounds.set(startBound);
        }
        // The move is relative to the frame center; e.g. target (960,1080) and frame center
        // (500,400) move by (460,680).
        TranslateAnimation translateAnim = new TranslateAnimation(0.0f, (float) (toPoint.x - taskFrame.centerX()), 0.0f, (float) (toPoint.y - taskFrame.centerY()));
        float halfWidth = ((float) taskFrame.width()) / 2.0f;
        float left = (float) prevBounds.left;
        float halfHeight = ((float) taskFrame.height()) / 2.0f;
        float top = (float) prevBounds.top;
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        // true makes the three children share the interpolator set on the whole set.
        AnimationSet set = new AnimationSet(true);
        // The pivot is half the frame size offset by startBound's left and top; with a null
        // startBound it is the frame's own center.
        Animation scaleAnim = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, halfWidth + left, top + halfHeight);
        set.addAnimation(scaleAnim);
        set.addAnimation(translateAnim);
        set.addAnimation(alphaAnim);
        set.setFillAfter(true);
        set.setFillEnabled(true);
        set.setInterpolator(Utils.sSineOut90Interpolator);
        set.setDuration(250);
        // On end the multi-window service gets the task id, the display id, the value 1 and the
        // frame; taskFrame and displayId are captured when the set is built. A RemoteException is
        // only printed.
        set.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                try {
                    FreeformWindowController.this.mMultiWindowService.notifyFreefromWindowAnimationEnd(task.mTaskId, displayId, 1, taskFrame);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        return set;
    }

    /**
     * Reads the corner radius and default launch size for one display, replacing any earlier
     * entries. Displays other than 0 read from their display context when one exists, otherwise
     * from the window manager's resources.
     */
    void loadResource(int displayId) {
        Resources r = this.mWindowManager.mContext.getResources();
        // desktopMode is used only in the debug log.
        int desktopMode = LocalServices.getService(MultiDisplayManagerInternal.class).getDexModeLocked();
        DisplayContent dc = this.mWindowManager.mRoot.getDisplayContent(displayId);
        if (displayId != 0) {
            Context displayContext = LocalServices.getService(MultiDisplayManagerInternal.class).getDisplayContextLocked(displayId);
            r = displayContext != null ? displayContext.getResources() : r;
        }
        int resId = 17105284;
        // The radius resource differs when SemDisplayContent.isDexMode holds for the display; a
        // missing DisplayContent keeps the first one.
        if (dc != null && SemDisplayContent.isDexMode(dc)) {
            resId = 17105272;
        }
        this.mFreeformRoundCorner.put(displayId, r.getDimensionPixelSize(resId));
        // Tablets and other devices read different dimension pairs; each Rect is width by height
        // at origin 0,0.
        if (Utils.sIsTablet) {
            this.mDefaultDexBounds.put(displayId, new Rect(0, 0, r.getDimensionPixelSize(17105045), r.getDimensionPixelSize(17105044)));
        } else {
            this.mDefaultDexBounds.put(displayId, new Rect(0, 0, r.getDimensionPixelSize(17105041), r.getDimensionPixelSize(17105040)));
        }
        if (DEBUG) {
            Slog.i("FreeformWindowController", "loadResource: mFreeformRoundCorner=" + this.mFreeformRoundCorner + ", desktopMode=" + desktopMode);
        }
    }

    /**
     * Reverse of the minimize set: grows from 20%, moves from the minimize point back into place
     * and fades in over 250 ms. Here the empty-container fallback uses the default display's
     * bounds rather than the task's display, and no end listener is attached.
     */
    Animation loadUnminimizeAnimationLocked(Task task, Rect taskFrame, Rect endBound) {
        Point fromPoint = new Point();
        Rect bounds = new Rect(this.mMinimizeContainerBounds);
        if (SemTask.isDexMode(task)) {
            HashMap<Integer, Point> minimizePoints = LocalServices.getService(MultiDisplayManagerInternal.class).mTaskPositions;
            if (minimizePoints.containsKey(Integer.valueOf(task.mTaskId))) {
                Point to = minimizePoints.get(Integer.valueOf(task.mTaskId));
                fromPoint.set(to.x, to.y);
            } else {
                DisplayInfo dinfo = task.getDisplayContent().getDisplayInfo();
                fromPoint.set(dinfo.logicalWidth / 2, dinfo.logicalHeight);
            }
        } else {
            if (bounds.isEmpty()) {
                this.mWindowManager.getDefaultDisplayContentLocked().getBounds(bounds);
            }
            fromPoint.set(bounds.centerX(), bounds.centerY());
        }
        Rect prevBounds = new Rect();
        if (endBound != null) {
            prevBounds.set(endBound);
        }
        TranslateAnimation translateAnim = new TranslateAnimation((float) (fromPoint.x - taskFrame.centerX()), 0.0f, (float) (fromPoint.y - taskFrame.centerY()), 0.0f);
        float halfWidth = ((float) taskFrame.width()) / 2.0f;
        float left = (float) prevBounds.left;
        float halfHeight = ((float) taskFrame.height()) / 2.0f;
        float top = (float) prevBounds.top;
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, halfWidth + left, top + halfHeight));
        set.addAnimation(translateAnim);
        set.addAnimation(alphaAnim);
        set.setFillAfter(true);
        set.setFillEnabled(true);
        // Value 1 is Animation.ZORDER_TOP, so the restoring window draws above others while it
        // animates.
        set.setZAdjustment(1);
        set.setInterpolator(Utils.sSineOut90Interpolator);
        set.setDuration(250);
        return set;
    }

    /**
     * Sends the task id when the token's task is in freeform mode, otherwise -1; the service is
     * called in both cases while holding the window lock. A RemoteException is printed, not
     * rethrown.
     */
    public void notifyApplyMinimizeFreeformPolicy(IBinder freeformWindow) {
        if (DEBUG) {
            Slog.d("FreeformWindowController", "notifyApplyMinimizeFreeformPolicy: caller=" + Debug.getCallers(3));
        }
        synchronized (this.mWindowManager.mWindowMap) {
            try {
                WindowManagerService.boostPriorityForLockedSection();
                int taskId = -1;
                ActivityRecord token = ActivityRecord.forTokenLocked(freeformWindow);
                if (token != null) {
                    if (token.getTask() != null && token.getTask().inFreeformWindowingMode()) {
                        taskId = token.getTask().mTaskId;
                    }
                }
                try {
                    this.mMultiWindowService.notifyApplyFreeformMinimizePolicy(taskId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } finally {
                WindowManagerService.resetPriorityAfterLockedSection();
            }
        }
    }

    /**
     * Removes the per-display entries; afterwards readers fall back to display 0's values. Ids
     * with no entry are left as they are.
     */
    void releaseResource(int displayId) {
        this.mFreeformRoundCorner.delete(displayId);
        if (this.mDefaultDexBounds.get(displayId) != null) {
            this.mDefaultDexBounds.delete(displayId);
        }
    }

    /**
     * Copies the values into the owned Rect, so later changes to the caller's Rect have no effect;
     * an equal Rect skips the write.
     */
    public void reportMinimizeContainerBounds(Rect bounds) {
        if (!this.mMinimizeContainerBounds.equals(bounds)) {
            this.mMinimizeContainerBounds.set(bounds);
        }
    }

    /**
     * Alpha outside 0.1 to 1.0 is logged and ignored before any lock is taken. A valid value is
     * stored on the task and a surface placement pass runs at once so it takes effect; an unknown
     * token changes nothing.
     */
    public void setFreeformAlpha(IBinder freeformWindow, float alpha) {
        if (alpha < 0.1f || alpha > 1.0f) {
            Slog.w("FreeformWindowController", "setFreeformAlpha: warning alpha=" + alpha);
            return;
        }
        synchronized (this.mWindowManager.mWindowMap) {
            try {
                WindowManagerService.boostPriorityForLockedSection();
                ActivityRecord token = ActivityRecord.forTokenLocked(freeformWindow);
                Task targetTask = token != null ? token.getTask() : null;
                if (targetTask != null) {
                    SemTask.of(targetTask).mFreeformAlpha = alpha;
                    this.mWindowManager.mWindowPlacerLocked.performSurfacePlacement();
                }
            } finally {
                WindowManagerService.resetPriorityAfterLockedSection();
            }
        }
    }

    /**
     * Must run before notifyApplyMinimizeFreeformPolicy or a minimize animation's end, both of
     * which call this field.
     */
    void setMultiWindowManagerService(IMultiWindowManager mws) {
        this.mMultiWindowService = mws;
    }

    /**
     * Empty bounds leave any current guide window showing. Otherwise the old window is dismissed
     * first so at most one exists, and the new one is initialized, set to state 1 and shown at
     * bounds.
     */
    void showGuideWindow(Rect bounds, String reason, Display display) {
        if (!bounds.isEmpty()) {
            Context guideContext;
            dismissGuideWindow("dismiss before showing");
            // The display's own context is used only when getDexModeLocked returns 2 and the
            // display id is 2; every other case, or a null context, uses the window manager's
            // context.
            if (LocalServices.getService(MultiDisplayManagerInternal.class).getDexModeLocked() == 2 && display.getDisplayId() == 2) {
                guideContext = LocalServices.getService(MultiDisplayManagerInternal.class).getDisplayContextLw(display.getDisplayId());
            } else {
                guideContext = null;
            }
            if (guideContext == null) {
                guideContext = this.mWindowManager.mContext;
            }
            this.mGuideWindow = new MultiWindowGuideWindow(guideContext);
            this.mGuideWindow.initialize();
            this.mGuideWindow.setGuideState(1);
            this.mGuideWindow.show(bounds, true);
            Slog.i("FreeformWindowController", "showGuideWindow: " + reason);
        }
    }

    /**
     * Returns false when the display or a task at the touch point is missing. Otherwise the window
     * manager's task positioning starts resizing that task (Android 15: as for a tap outside it) and
     * true is returned.
     */
    public boolean startResizingFreeformTask(int touchX, int touchY, boolean checkEdges, int displayId) {
        synchronized (this.mWindowManager.mWindowMap) {
            try {
                WindowManagerService.boostPriorityForLockedSection();
                // A missing display yields a null task and so the same false result.
                DisplayContent dc = this.mWindowManager.mRoot.getDisplayContent(displayId);
                Task targetTask = dc != null ? dc.findTaskForResizePoint(touchX, touchY) : null;
                if (targetTask == null) {
                    Slog.w("FreeformWindowController", "startResizingFreeformTask: failed, targetTask is null");
                    return false;
                }
                // The same point that found the task is handed on together with its display.
                this.mWindowManager.mTaskPositioningController.handleTapOutsideTask(dc, touchX, touchY);
                return true;
            } finally {
                WindowManagerService.resetPriorityAfterLockedSection();
            }
        }
    }
}
