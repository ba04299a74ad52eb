/*
 * Moves the side screen itself during a slide-over drag, resizing it to the drag bounds but never
 * past the last side target. On release it snaps by the target that the snap algorithm computes
 * from the drag edge. An opening drag not on the dismiss target animates to the last side target
 * and sets mode 1. A drag on the dismiss target animates there and hides the side screen. In any
 * other case nothing is animated.
 */
package com.android.server.wm;

import android.graphics.Rect;

import com.samsung.android.internal.policy.SideSnapAlgorithm;
import com.samsung.android.internal.policy.SideSnapAlgorithm.SideSnapTarget;

class SideScreenSlideOverPositioner extends SideScreenPositioner {

    private static final String TAG = SideScreenSlideOverPositioner.class.getSimpleName();

    private final Rect mLastResizeBounds;
    private final Rect mLastSideTargetBounds = new Rect();
    private final SideSnapAlgorithm mSnapAlgorithm;

    SideScreenSlideOverPositioner(WindowManagerService service) {
        super(service);
        mLastResizeBounds = new Rect();
        mSnapAlgorithm = mSideScreenInternal.getSnapAlgorithm();
        mSnapAlgorithm.getLastSideTarget().getSideScreenBounds(mLastSideTargetBounds);
    }

    @Override
    void onActionMove() {
        // The right dock side compares left edges and the other side compares top edges; past the
        // last target, the target bounds are used instead.
        if ((mIsRightDockSide && mLastSideTargetBounds.left > mWindowDragBounds.left)
                || !mIsRightDockSide && (mLastSideTargetBounds.top > mWindowDragBounds.top)) {
            mTmpRect.set(mLastSideTargetBounds);
        } else {
            mTmpRect.set(mWindowDragBounds);
        }
        // mLastResizeBounds records the last applied bounds, so identical moves do not resize
        // again.
        if (!mTmpRect.equals(mLastResizeBounds)) {
            resizeSideScreen(mTmpRect);
            mLastResizeBounds.set(mTmpRect);
        }
    }

    @Override
    void onDragEnded() {
        final SideSnapTarget target = mSnapAlgorithm.calculateSnapTarget(mIsRightDockSide
                ? mWindowDragBounds.left : mWindowDragBounds.top, 0.0f, true);
        // The rect is still empty if no move ever resized, so the animation then starts from the
        // current drag bounds.
        if (mLastResizeBounds.isEmpty()) {
            mLastResizeBounds.set(mWindowDragBounds);
        }
        if (mOpening && !target.isDismissTarget()) {
            final Runnable endAction = () -> {
                setSideScreenMode(1);
            };
            animateMoveScreen(mLastResizeBounds, mLastSideTargetBounds, endAction);
        } else if (target.isDismissTarget()) {
            final Runnable endAction = () -> {
                hideSideScreen();
            };
            mSnapAlgorithm.getDismissSideTarget().getSideScreenBounds(mTmpRect);
            animateMoveScreen(mLastResizeBounds, mTmpRect, endAction);
        }
    }
}
