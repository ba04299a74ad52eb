package com.samsung.android.view;

import android.graphics.Rect;

/**
 * Stand-in for the OEM conventional-mode (letterbox) bar: the empty areas beside an app shown
 * with a maximum aspect ratio, with the text and padding sizes of the hint drawn there.
 */
public class ConventionalModeBar {
    /** What the window manager reports of the bar. */
    public static class Info {
        public final Rect barSizes = new Rect();
        public int paddingSize;
        public int textSize;

        public void setBarSizes(Rect sizes) {
            barSizes.set(sizes);
        }
    }
}
