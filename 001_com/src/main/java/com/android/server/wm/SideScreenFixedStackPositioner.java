/*
 * Lets the user drag a task inside the side screen in one of two modes that updateDragMode picks.
 * In dismiss mode the task window slides along one axis. It may go past, but never short of, the
 * last side target, and on release it either animates to the dismiss target and is moved to the
 * back, or returns. In docking mode the whole side screen is pulled along the other axis by at
 * most DOCKING_THRESHOLD, and on release it animates back, changing the side screen mode if the
 * cap was reached. updateDragBounds fills mTaskDragBounds or mSideScreenDragBounds from the total
 * drag deltas, and onActionMove and onDragEnded then read them.
 */
package com.android.server.wm;

import android.graphics.Rect;
import android.os.RemoteException;

import com.android.server.am.SemActivityManagerService;
import com.samsung.android.internal.policy.SideSnapAlgorithm.SideSnapTarget;
import com.samsung.android.multiwindow.SideScreenCoreState;

class SideScreenFixedStackPositioner extends SideScreenStackPositioner {
    private static final int DRAG_MODE_DISMISS = 3;
    private static final int DRAG_MODE_DOCKING = 4;
    private static final int DOCKING_THRESHOLD = 300;

    private final Rect mLastSideTargetBounds = new Rect();
    private final Rect mSideScreenDragBounds;
    private final Rect mTaskDragBounds = new Rect();

    SideScreenFixedStackPositioner(WindowManagerService service) {
        super(service);
        mSideScreenDragBounds = new Rect();
        // Read once here; updateDragBounds uses it as the lower limit for the task's left edge
        // (right dock) or top edge.
        mSideScreenInternal.getSnapAlgorithm().getLastSideTarget().getSideScreenBounds(
                mLastSideTargetBounds);
    }

    void moveTaskToBack(int taskId, boolean nonRoot) {
        try {
            // A RemoteException is only printed, so the drag ends with the task left in place.
            SemActivityManagerService.of(activityManager().mService).moveTaskToBack(taskId, nonRoot);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onActionMove() {
        if (getDragMode() == DRAG_MODE_DISMISS) {
            resizeStack(mStack.mStackId, mTaskDragBounds);
        } else if (getDragMode() == DRAG_MODE_DOCKING) {
            resizeSideScreen(mSideScreenDragBounds);
        }
    }

    @Override
    void onDragEnded() {
        if (getDragMode() == DRAG_MODE_DISMISS) {
            // The snap target is chosen from the dragged window's left edge on the right dock
            // side, and from its top edge otherwise.
            SideSnapTarget dismissSideTarget = mSideScreenInternal.getSnapAlgorithm()
                    .calculateSnapTarget(mIsRightDockSide ? mWindowDragBounds.left
                            : mWindowDragBounds.top, 0.0f, true);
            if (dismissSideTarget.isDismissTarget()) {
                Runnable endAction = () -> moveTaskToBack(mTask.mTaskId, true);
                // Keeps the original size and cross-axis position and moves only along the dock
                // axis. Example: original (1500,0,1900,800) with target left 2000 gives
                // (2000,0,2400,800).
                mTmpRect.set(mWindowOriginalBounds);
                dismissSideTarget.getSideScreenBounds(mTmpRect2);
                if (mIsRightDockSide) {
                    mTmpRect.offsetTo(mTmpRect2.left, mTmpRect.top);
                } else {
                    mTmpRect.offsetTo(mTmpRect.left, mTmpRect2.top);
                }
                animateMoveStack(mTaskDragBounds, mTmpRect, endAction);
            } else {
                animateMoveStack(mTaskDragBounds, mWindowOriginalBounds, null);
            }
        } else if (getDragMode() == DRAG_MODE_DOCKING) {
            // updateDragBounds caps the offset at DOCKING_THRESHOLD, so the distance reaches 300
            // only when the cap was hit. For example, a delta of 450 is stored as 300 and does
            // change the mode. Negative deltas are not capped and give a negative distance.
            int dragDistance = mIsRightDockSide ? mSideScreenDragBounds.top
                    - mSideScreenOriginalBounds.top : mSideScreenDragBounds.left
                    - mSideScreenOriginalBounds.left;
            // Only a drag that reaches the threshold changes the side screen mode.
            Runnable endAction = dragDistance >= DOCKING_THRESHOLD ?  () -> {
                final int mode = (SideScreenCoreState.SLIDEOVER_DEFAULT ? 0 : 2);
                setSideScreenMode(mode);
            } : null;
            // The screen always animates back to its original bounds; only the end action differs.
            animateMoveScreen(mSideScreenDragBounds, mSideScreenOriginalBounds, endAction);
        }
    }

    @Override
    void updateDragBounds(int totalDeltaX, int totalDeltaY) {
        if (getDragMode() == DRAG_MODE_DISMISS) {
            mTaskDragBounds.set(mWindowOriginalBounds);
            if (mIsRightDockSide) {
                // Example: original left 1500, last target left 1400, delta -300 gives 1200, which
                // is raised to 1400. Positive deltas are not limited.
                mTaskDragBounds.offsetTo(Math.max(mLastSideTargetBounds.left,
                        mWindowOriginalBounds.left + totalDeltaX), mWindowOriginalBounds.top);
            } else {
                mTaskDragBounds.offsetTo(mWindowOriginalBounds.left,
                        Math.max(mLastSideTargetBounds.top,
                                mWindowOriginalBounds.top + totalDeltaY));
            }
        } else if (getDragMode() == DRAG_MODE_DOCKING) {
            mSideScreenDragBounds.set(mSideScreenOriginalBounds);
            if (mIsRightDockSide) {
                mSideScreenDragBounds.offsetTo(mSideScreenOriginalBounds.left,
                        mSideScreenOriginalBounds.top + Math.min(DOCKING_THRESHOLD, totalDeltaY));
            } else {
                mSideScreenDragBounds.offsetTo(
                        mSideScreenOriginalBounds.left + Math.min(DOCKING_THRESHOLD, totalDeltaX),
                        mSideScreenOriginalBounds.top);
            }
        }
    }

    @Override
    int updateDragMode(float totalDeltaX, float totalDeltaY) {
        int mode = super.updateDragMode(totalDeltaX, totalDeltaY);
        // True only when there is a display and it has no side-screen secondary stack.
        boolean mSideScreenIsFree = mDisplayContent != null
                && !SemDisplayContent.hasSideScreenSecondaryStack(mDisplayContent);
        // Base mode 2 on the right dock side or 1 on the left becomes dismiss. Otherwise the mode
        // becomes docking if the side screen is free, and if it is not, the base mode is returned
        // unchanged.
        if ((mode == 2 && mIsRightDockSide) || (mode == 1
                && !mIsRightDockSide)) {
            mode = DRAG_MODE_DISMISS;
        } else if (mSideScreenIsFree) {
            mode = DRAG_MODE_DOCKING;
        }
        return mode;
    }
}
