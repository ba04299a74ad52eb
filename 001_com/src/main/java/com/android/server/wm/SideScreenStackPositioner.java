package com.android.server.wm;

import android.graphics.Rect;

import com.android.server.am.SideScreenManagerService;

/**
 * Drags the top task of a side-screen stack (from its menu window or the stack divider): the task's bounds
 * follow the finger (mWindowDragBounds from mWindowOriginalBounds, with the side screen's bounds at the start
 * in mSideScreenOriginalBounds). Once the drag passes the touch slop its mode is fixed by its main axis (1
 * vertical, 2 horizontal); the subclass may turn that into its own modes.
 */
abstract class SideScreenStackPositioner extends SideScreenPositioner {
    final Rect mSideScreenOriginalBounds = new Rect();
    TaskStack mStack;
    Task mTask;
    private int mDragMode;

    SideScreenStackPositioner(WindowManagerService service) {
        super(service);
    }

    /** The positioner for dragging a side-screen task in a mode: slide-over or fixed; none for the docked mode. */
    static SideScreenStackPositioner create(WindowManagerService service, int mode) {
        switch (mode) {
            case 0:
                return new SideScreenSlideOverStackPositioner(service);
            case 1:
                return new SideScreenFixedStackPositioner(service);
            default:
                return null;
        }
    }

    /** The drag of the stack's top task starts at (x, y). */
    void startDrag(WindowState window, TaskStack stack, Task task, int x, int y) {
        startDrag(window, x, y);
        mStack = stack;
        mTask = task;
        mSideScreenOriginalBounds.set(mWindowOriginalBounds);
        stack.getBounds(mWindowOriginalBounds);
        mWindowDragBounds.set(mWindowOriginalBounds);
        mDragMode = 0;
    }

    int getDragMode() {
        return mDragMode;
    }

    /** 0 within the touch slop, else 1 (mostly vertical) or 2 (mostly horizontal). */
    int updateDragMode(float totalDeltaX, float totalDeltaY) {
        if (Math.max(Math.abs(totalDeltaX), Math.abs(totalDeltaY)) < getTouchSlop()) {
            return 0;
        }
        return Math.abs(totalDeltaX) > Math.abs(totalDeltaY) ? 2 : 1;
    }

    /** Lets the subclass move what its drag mode moves. */
    void updateDragBounds(int totalDeltaX, int totalDeltaY) {
    }

    @Override
    void notifyMoveLocked(float totalDeltaX, float totalDeltaY) {
        if (mDragMode == 0) {
            mDragMode = updateDragMode(totalDeltaX, totalDeltaY);
        }
        mWindowDragBounds.set(mWindowOriginalBounds);
        mWindowDragBounds.offset((int) totalDeltaX, (int) totalDeltaY);
        updateDragBounds((int) totalDeltaX, (int) totalDeltaY);
    }

    @Override
    void finishPositioning() {
        mSideScreenInternal.finishStackPositioning();
    }

    void resizeStack(int stackId, Rect bounds) {
        SideScreenManagerService am = activityManager();
        synchronized (am.mService) {
            am.resizeSideScreenStackLocked(stackId, new Rect(bounds), null, false);
        }
    }

    /** Animates the stack's window side from one bounds to the other; then the stack takes them, and endAction runs. */
    void animateMoveStack(Rect from, Rect to, Runnable endAction) {
        Rect target = new Rect(to);
        int stackId = mStack.mStackId;
        synchronized (mService.mGlobalLock) {
            mStack.setBounds(from);
            mStack.setAnimationFinalBounds(null, target, false);
        }
        mSideScreenInternal.mBoundsAnimationController.getHandler().post(() ->
                mSideScreenInternal.mBoundsAnimationController.animateBounds(mService, mStack, new Rect(from), target,
                        -1, false, true, () -> {
                            resizeStack(stackId, target);
                            if (endAction != null) {
                                endAction.run();
                            }
                        }));
    }
}
