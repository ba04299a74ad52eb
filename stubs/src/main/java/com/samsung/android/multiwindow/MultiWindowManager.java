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

    /**
     * The OEM multi-window helpers (001mw): whether the device is a tablet (ro.build.characteristics), the sine
     * ease-out of the freeform animations, and the reduced density of scaled windows (three quarters of a phone
     * display's density; 0 on tablets, whose smallest width is 600 dp or more: no scaling).
     */
    public static class Utils {
        public static final boolean sIsTablet =
                android.os.SystemProperties.get("ro.build.characteristics", "").contains("tablet");
        public static final android.view.animation.Interpolator sSineOut90Interpolator =
                input -> (float) Math.sin(input * Math.PI / 2);

        public static int getScaleDownDensity(int smallestScreenWidthDp, int densityDpi) {
            return smallestScreenWidthDp < 600 ? densityDpi * 3 / 4 : 0;
        }
    }
}
