/*
 * Stand-in for Android 9's com.android.internal.policy.DividerSnapAlgorithm (moved out of the framework since,
 * absent from Android 15): where the split-screen divider may rest. Targets at a third, half and two thirds
 * of the content between the stable insets, along the display's height when the division is horizontal
 * (portrait) and its width otherwise; a position is the divider's leading edge.
 */
package com.android.internal.policy;

import android.content.res.Resources;
import android.graphics.Rect;

public class DividerSnapAlgorithm {
    private final SnapTarget mFirstSplitTarget;
    private final SnapTarget mMiddleTarget;
    private final SnapTarget mLastSplitTarget;

    public DividerSnapAlgorithm(Resources res, int displayWidth, int displayHeight, int dividerSize,
            boolean isHorizontalDivision, Rect insets) {
        int start = isHorizontalDivision ? insets.top : insets.left;
        int end = isHorizontalDivision ? displayHeight - insets.bottom : displayWidth - insets.right;
        int size = end - start;
        mFirstSplitTarget = new SnapTarget(start + size / 3 - dividerSize / 2);
        mMiddleTarget = new SnapTarget(start + size / 2 - dividerSize / 2);
        mLastSplitTarget = new SnapTarget(start + size * 2 / 3 - dividerSize / 2);
    }

    public SnapTarget getFirstSplitTarget() {
        return mFirstSplitTarget;
    }

    public SnapTarget getMiddleTarget() {
        return mMiddleTarget;
    }

    public SnapTarget getLastSplitTarget() {
        return mLastSplitTarget;
    }

    public static class SnapTarget {
        public final int position;

        public SnapTarget(int position) {
            this.position = position;
        }
    }
}
