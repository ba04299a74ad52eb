/*
 * Stand-in for the OEM framework's com.samsung.android.multiwindow.MultiWindowManager: here its
 * MetaKeyBoundsChecker, the two marker bounds that a meta-key window move returns instead of real
 * bounds (invalid: do nothing; minimize: minimize the window).
 */
package com.samsung.android.multiwindow;

import android.graphics.Rect;

public class MultiWindowManager {
    public static class MetaKeyBoundsChecker {
        public static final Rect sInvalidBounds = new Rect(-1, -1, -1, -1);
        public static final Rect sMinimizeBounds = new Rect(-2, -2, -2, -2);

        public static boolean isInvalidBounds(Rect bounds) {
            return sInvalidBounds.equals(bounds);
        }

        public static boolean isMinimizeBounds(Rect bounds) {
            return sMinimizeBounds.equals(bounds);
        }
    }
}
