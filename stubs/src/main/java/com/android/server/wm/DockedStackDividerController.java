/*
 * Stand-in for Android 9's com.android.server.wm.DockedStackDividerController (absent from Android 15): the
 * docked-stack divider of a display, its content width (the divider's thickness less its insets, from the
 * framework's dimens) and whether the docked stack is minimized (set by the host as the launcher shows).
 */
package com.android.server.wm;

import android.content.res.Resources;

public class DockedStackDividerController {
    private final int mDividerWindowWidth;
    private final int mDividerInsets;
    private boolean mMinimizedDock;

    public DockedStackDividerController(Resources res) {
        mDividerWindowWidth = res.getDimensionPixelSize(com.android.internal.R.dimen.docked_stack_divider_thickness);
        mDividerInsets = res.getDimensionPixelSize(com.android.internal.R.dimen.docked_stack_divider_insets);
    }

    public int getContentWidth() {
        return mDividerWindowWidth - 2 * mDividerInsets;
    }

    public boolean isMinimizedDock() {
        return mMinimizedDock;
    }

    public void setMinimizedDockedStack(boolean minimizedDock, boolean animate) {
        mMinimizedDock = minimizedDock;
    }
}
