/*
 * Stand-in for the OEM framework's com.samsung.android.internal.policy.SideSnapAlgorithm: where the side screen
 * may rest on a display. Two targets: the last side target (the side screen shown at the display's right edge,
 * divider direction 1, or bottom edge, direction 2, inside the stable insets) and the dismiss target (the side
 * screen just past that edge). The fixed modes give the side screen a third of the content plus its outline,
 * the docked mode half of it. Own geometry, from its callers.
 */
package com.samsung.android.internal.policy;

import android.content.res.Resources;
import android.graphics.Rect;

public class SideSnapAlgorithm {
    private final SideSnapTarget mLastSideTarget;
    private final SideSnapTarget mDismissSideTarget;
    private final boolean mVertical;

    SideSnapAlgorithm(int displayWidth, int displayHeight, Rect insets, int dividerDirection, float ratio, int outline) {
        mVertical = dividerDirection == 1;
        Rect content = new Rect(insets.left, insets.top, displayWidth - insets.right, displayHeight - insets.bottom);
        int size = (int) ((mVertical ? content.width() : content.height()) * ratio) + outline;
        Rect side = new Rect(content);
        Rect other = new Rect(content);
        Rect dismissed = new Rect(content);
        if (mVertical) {
            side.left = content.right - size;
            other.right = side.left;
            dismissed.left = content.right;
            dismissed.right = content.right + size;
        } else {
            side.top = content.bottom - size;
            other.bottom = side.top;
            dismissed.top = content.bottom;
            dismissed.bottom = content.bottom + size;
        }
        mLastSideTarget = new SideSnapTarget(side, other, false);
        mDismissSideTarget = new SideSnapTarget(dismissed, content, true);
    }

    public SideSnapTarget getLastSideTarget() {
        return mLastSideTarget;
    }

    public SideSnapTarget getDismissSideTarget() {
        return mDismissSideTarget;
    }

    /** The target for side-screen bounds, by their leading (left or top) edge. */
    public SideSnapTarget calculateSnapTarget(Rect sideScreenBounds) {
        return calculateSnapTarget(mVertical ? sideScreenBounds.left : sideScreenBounds.top, 0f, true);
    }

    /**
     * The side screen dragged to position (its leading edge) rests at the dismiss target once more than half
     * of it is past the display's edge (only when dismissing is allowed), else at the last side target.
     */
    public SideSnapTarget calculateSnapTarget(int position, float velocity, boolean hardDismiss) {
        int shown = mLastSideTarget.edge(mVertical);
        int size = mDismissSideTarget.edge(mVertical) - shown;
        return hardDismiss && position > shown + size / 2 ? mDismissSideTarget : mLastSideTarget;
    }

    public static class SideSnapTarget {
        private final Rect mSideScreenBounds;
        private final Rect mOtherSideBounds;
        private final boolean mDismiss;

        SideSnapTarget(Rect sideScreenBounds, Rect otherSideBounds, boolean dismiss) {
            mSideScreenBounds = sideScreenBounds;
            mOtherSideBounds = otherSideBounds;
            mDismiss = dismiss;
        }

        int edge(boolean vertical) {
            return vertical ? mSideScreenBounds.left : mSideScreenBounds.top;
        }

        public void getSideScreenBounds(Rect outRect) {
            outRect.set(mSideScreenBounds);
        }

        public void getOtherSideBounds(Rect outRect) {
            outRect.set(mOtherSideBounds);
        }

        public boolean isDismissTarget() {
            return mDismiss;
        }
    }

    public static class Factory {
        public static SideSnapAlgorithm getFixedModeAlgorithm(Resources res, int displayWidth, int displayHeight,
                Rect insets, int dividerDirection, int outlineThickness) {
            return new SideSnapAlgorithm(displayWidth, displayHeight, insets, dividerDirection, 1f / 3, outlineThickness);
        }

        public static SideSnapAlgorithm getDockedModeAlgorithm(Resources res, int displayWidth, int displayHeight,
                Rect insets, int dividerDirection) {
            return new SideSnapAlgorithm(displayWidth, displayHeight, insets, dividerDirection, 0.5f, 0);
        }
    }
}
