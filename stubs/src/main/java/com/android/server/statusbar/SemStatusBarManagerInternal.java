/*
 * Stand-in for the OEM members of StatusBarManagerInternal: the system UI visibility of one display
 * type (phone or desktop) and whether the top app window needs a menu key. The OEM system UI is not
 * here: this keeps what was last sent for each display type.
 */
package com.android.server.statusbar;

import android.graphics.Rect;
import android.util.SparseIntArray;

public final class SemStatusBarManagerInternal {
    private static final SparseIntArray sVisibility = new SparseIntArray();
    private static volatile boolean sTopAppNeedsMenu;

    private SemStatusBarManagerInternal() {
    }

    public static void setSystemUiVisibilityToType(StatusBarManagerInternal bar, int vis, int fullscreenStackVis,
            int dockedStackVis, int mask, Rect fullscreenBounds, Rect dockedBounds, String cause, int displayType) {
        synchronized (sVisibility) {
            sVisibility.put(displayType, vis);
        }
    }

    public static int getSystemUiVisibility(int displayType) {
        synchronized (sVisibility) {
            return sVisibility.get(displayType);
        }
    }

    public static void topAppWindowChanged(StatusBarManagerInternal bar, boolean menuVisible) {
        sTopAppNeedsMenu = menuVisible;
    }

    public static boolean isTopAppNeedsMenu() {
        return sTopAppNeedsMenu;
    }
}
