/*
 * Drags the side screen in slide-over stack mode, offsetting it by the vertical delta on the right
 * dock side and by the horizontal delta otherwise, with no clamp. Each move resizes the side
 * screen to those bounds. On release, three checks run in order: a drag past the opposite side's
 * last target switches the dock side; otherwise, a window drag of more than 100 animates to the
 * last side target and sets the mode; otherwise, the screen animates back.
 */
package com.android.server.wm;

import android.graphics.Rect;

import com.android.server.LocalServices;

class SideScreenSlideOverStackPositioner extends SideScreenStackPositioner {

    private final Rect mSideScreenDragBounds = new Rect();

    SideScreenSlideOverStackPositioner(WindowManagerService service) {
        super(service);
    }

    /**
     * Compares window bounds, not side screen bounds, in either direction. Example: top 200 moved
     * to 320 gives 120 > 100, so it returns true.
     */
    private boolean overDockingThreshold(Rect dragBounds) {
        return mIsRightDockSide
                ? Math.abs(mWindowOriginalBounds.top - dragBounds.top) > 100
                : Math.abs(mWindowOriginalBounds.left - dragBounds.left) > 100;
    }

    /**
     * Overwrites mTmpRect with the opposite algorithm's last target. mDockSide 0 compares top
     * edges and any other value compares left edges.
     */
    private boolean overSwitchDockSideThreshold(Rect dragBounds) {
        mSideScreenInternal.getOppositeSnapAlgorithm()
                .getLastSideTarget().getSideScreenBounds(mTmpRect);
        return mSideScreenInternal.mDockSide == 0
                ? dragBounds.top > mTmpRect.top : dragBounds.left > mTmpRect.left;
    }

    @Override
    void onActionMove() {
        resizeSideScreen(mSideScreenDragBounds);
    }

    @Override
    void onDragEnded() {
        if (overSwitchDockSideThreshold(mWindowDragBounds)) {
            Runnable endAction = () -> {
                // The lock is taken because switchDockSide runs under it, and finally restores
                // priority even if it throws. The bounds are read after the switch, so they come
                // from the new side's algorithm.
                synchronized (mService.mWindowMap) {
                    try {
                        WindowManagerService.boostPriorityForLockedSection();
                        mSideScreenInternal.switchDockSide();
                        mSideScreenInternal.getSnapAlgorithm()
                                .getLastSideTarget().getSideScreenBounds(mTmpRect);
                    } finally {
                        WindowManagerService.resetPriorityAfterLockedSection();
                    }
                }
                setSideScreenModeAndResizeStacks(
                        mTmpRect, 1);
            };
            // This branch posts the switch to a handler instead of animating.
            LocalServices.getService(MultiWindowManagerInternal.class).mH.post(endAction);
        } else if (overDockingThreshold(mWindowDragBounds)) {
            Runnable endAction = () -> {
                // The mode is chosen when the animation ends, from the docked state at that time.
                if (mSideScreenInternal.isSideScreenDocked()) {
                    setSideScreenMode(0);
                } else {
                    setSideScreenMode(1);
                }
            };
            mSideScreenInternal.getSnapAlgorithm().getLastSideTarget().getSideScreenBounds(
                    mTmpRect2);
            animateMoveScreen(mSideScreenDragBounds, mTmpRect2, endAction);
        } else {
            animateMoveScreen(mSideScreenDragBounds, mSideScreenOriginalBounds, null);
        }
    }

    @Override
    void updateDragBounds(int totalDeltaX, int totalDeltaY) {
        // Starts from the original bounds each time, because the deltas are totals since the drag
        // began and not per-move steps.
        mSideScreenDragBounds.set(mSideScreenOriginalBounds);
        if (mIsRightDockSide) {
            mSideScreenDragBounds.offsetTo(mSideScreenOriginalBounds.left,
                    mSideScreenOriginalBounds.top + totalDeltaY);
        } else {
            mSideScreenDragBounds.offsetTo(mSideScreenOriginalBounds.left + totalDeltaX,
                    mSideScreenOriginalBounds.top);
        }
    }
}
