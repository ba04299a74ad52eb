package com.android.server.wm;

import android.graphics.Rect;
import android.os.Looper;
import android.view.InputChannel;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.InputWindowHandle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.android.server.LocalServices;
import com.android.server.am.SideScreenManagerService;

/**
 * Drags the side screen by its divider: the touch goes to this positioner's input window while the drag
 * runs. The drag moves the side screen along the dock axis (mWindowDragBounds, from mWindowOriginalBounds);
 * the subclass resizes on each move and decides where it rests when the finger lifts. The side screen's
 * stacks are resized, animated and switched through the activity manager's side-screen side.
 */
abstract class SideScreenPositioner {
    private static final String TAG = "SideScreenPositioner";
    final WindowManagerService mService;
    final SideScreenManagerInternal mSideScreenInternal;
    boolean mIsRightDockSide;
    /** The drag started while the side screen was not docked: it may open. */
    boolean mOpening;
    /** The display of the drag. */
    DisplayContent mDisplayContent;
    InputChannel mServerChannel;
    InputWindowHandle mDragWindowHandle;
    private InputEventReceiver mInputEventReceiver;
    final Rect mWindowOriginalBounds = new Rect();
    final Rect mWindowDragBounds = new Rect();
    final Rect mTmpRect = new Rect();
    final Rect mTmpRect2 = new Rect();
    float mStartX;
    float mStartY;
    private boolean mDragEnded;

    SideScreenPositioner(WindowManagerService service) {
        mService = service;
        mSideScreenInternal = LocalServices.getService(MultiWindowManagerInternal.class).mSideScreenInternal;
    }

    /** The positioner for dragging the side screen in a mode: slide-over or fixed; none for the docked mode. */
    static SideScreenPositioner create(WindowManagerService service, int mode) {
        return mode == 0 || mode == 1 ? new SideScreenSlideOverPositioner(service) : null;
    }

    abstract void onActionMove();

    abstract void onDragEnded();

    /** Opens the input window that takes the drag's touches on the display. */
    void register(DisplayContent displayContent) {
        mServerChannel = mService.mInputManager.createInputChannel(TAG);
        mInputEventReceiver = new InputEventReceiver(mServerChannel, Looper.myLooper()) {
            @Override
            public void onInputEvent(InputEvent event) {
                boolean handled = event instanceof MotionEvent && handleMotionEvent((MotionEvent) event);
                finishInputEvent(event, handled);
            }
        };
        mDragWindowHandle = new InputWindowHandle(null, displayContent.getDisplayId());
        mDragWindowHandle.name = TAG;
        mDragWindowHandle.token = mServerChannel.getToken();
        mDragWindowHandle.layoutParamsType = WindowManager.LayoutParams.TYPE_DRAG;
        displayContent.getBounds(mDragWindowHandle.frame);
        mDragWindowHandle.touchableRegion.set(mDragWindowHandle.frame);
    }

    void unregister() {
        if (mInputEventReceiver != null) {
            mInputEventReceiver.dispose();
            mInputEventReceiver = null;
        }
        if (mServerChannel != null) {
            mService.mInputManager.removeInputChannel(mServerChannel.getToken());
            mServerChannel.dispose();
            mServerChannel = null;
        }
        mDragWindowHandle = null;
    }

    /** The drag of the side screen starts at (x, y) on the window's display, from its current bounds. */
    void startDrag(WindowState window, int x, int y) {
        mDisplayContent = window.getDisplayContent();
        mIsRightDockSide = mSideScreenInternal.mDockSide == 0;
        mOpening = !mSideScreenInternal.isSideScreenDocked();
        mStartX = x;
        mStartY = y;
        mSideScreenInternal.getCurrentSideScreenBounds(mWindowOriginalBounds);
        mWindowDragBounds.set(mWindowOriginalBounds);
        mDragEnded = false;
    }

    /** Runs after the window lock is released: a side screen that the drag opens shows its tasks. */
    void postStartMovingSideScreen() {
        if (!mSideScreenInternal.isSideScreenVisible()) {
            activityManager().showSideScreenTasks();
        }
    }

    /** One touch of the drag: moves follow the finger, the lift (or cancel) ends the drag. */
    boolean handleMotionEvent(MotionEvent e) {
        if (mDragEnded) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                synchronized (mService.mGlobalLock) {
                    notifyMoveLocked(e.getRawX() - mStartX, e.getRawY() - mStartY);
                }
                onActionMove();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragEnded = true;
                onDragEnded();
                finishPositioning();
                return true;
            default:
                return false;
        }
    }

    void notifyMoveLocked(float totalDeltaX, float totalDeltaY) {
        mWindowDragBounds.set(mWindowOriginalBounds);
        mWindowDragBounds.offset(mIsRightDockSide ? (int) totalDeltaX : 0, mIsRightDockSide ? 0 : (int) totalDeltaY);
    }

    void finishPositioning() {
        mSideScreenInternal.finishScreenPositioning();
    }

    int getTouchSlop() {
        return ViewConfiguration.get(mService.mContext).getScaledTouchSlop();
    }

    SideScreenManagerService activityManager() {
        return LocalServices.getService(SideScreenManagerService.class);
    }

    void resizeSideScreen(Rect bounds) {
        SideScreenManagerService am = activityManager();
        synchronized (am.mService) {
            am.resizeSideScreenLocked(new Rect(bounds));
        }
    }

    void animateMoveScreen(Rect from, Rect to, Runnable endAction) {
        activityManager().animateMoveSideScreenStacks(new Rect(from), new Rect(to), endAction);
    }

    void setSideScreenMode(int mode) {
        activityManager().setSideScreenMode(mode);
    }

    void setSideScreenModeAndResizeStacks(Rect sideScreen, int mode) {
        activityManager().setSideScreenModeAndResizeStacks(new Rect(sideScreen), mode);
    }

    /** The positioner has moved the side screen out already: it hides without another animation. */
    void hideSideScreen() {
        activityManager().hideSideScreen(false);
    }
}
