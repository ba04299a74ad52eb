/*
 * Stand-in for Android 9's com.android.internal.policy.DockedDividerUtils (absent from Android 15): the bounds
 * of the docked stack for a divider position. Dock sides as Android 9's WindowManager: 1 left, 2 top, 3 right,
 * 4 bottom.
 */
package com.android.internal.policy;

import android.graphics.Rect;

public class DockedDividerUtils {
    public static void calculateBoundsForPosition(int position, int dockSide, Rect outRect, int displayWidth,
            int displayHeight, int dividerSize) {
        outRect.set(0, 0, displayWidth, displayHeight);
        switch (dockSide) {
            case 1:
                outRect.right = position;
                break;
            case 2:
                outRect.bottom = position;
                break;
            case 3:
                outRect.left = position + dividerSize;
                break;
            case 4:
                outRect.top = position + dividerSize;
                break;
        }
        if (outRect.left > outRect.right) {
            outRect.left = outRect.right;
        }
        if (outRect.top > outRect.bottom) {
            outRect.top = outRect.bottom;
        }
    }
}
