/*
 * Stand-in for the OEM framework's com.samsung.android.internal.policy.SideScreenModeUtils: the side screen's
 * windowing modes (100 primary, 101 secondary), modes (0 slide-over, 1 fixed, 2 docked), dock sides (0: a
 * strip at the right edge with a vertical divider, 1: a strip at the bottom) and menu window types, and the
 * bounds of its stacks and of the stacks beside it. Own geometry, from its callers.
 */
package com.samsung.android.internal.policy;

import android.graphics.Rect;

public class SideScreenModeUtils {
    public static final int WINDOWING_MODE_SIDE_SCREEN_PRIMARY = 100;
    public static final int WINDOWING_MODE_SIDE_SCREEN_SECONDARY = 101;
    public static final int TYPE_SIDE_SCREEN_PRIMARY_MENU = 2611;
    public static final int TYPE_SIDE_SCREEN_SECONDARY_MENU = 2612;
    /** How far the stack divider reaches into the stack it belongs to, in px. */
    public static final int SIDE_SCREEN_STACK_DIVIDER_INSET = 12;
    /** The gap between the primary and the secondary stack of the side screen, in px. */
    public static final int SIDE_SCREEN_STACK_GAP = 16;

    /** 0 slide-over, 1 fixed, 2 docked. */
    public @interface SideScreenMode {
    }

    /** 0 right (vertical divider), 1 bottom (horizontal divider). */
    public @interface SideScreenDockSide {
    }

    public static boolean isSideScreenWindowingMode(int windowingMode) {
        return windowingMode == WINDOWING_MODE_SIDE_SCREEN_PRIMARY || windowingMode == WINDOWING_MODE_SIDE_SCREEN_SECONDARY;
    }

    public static String modeToString(int mode) {
        switch (mode) {
            case 0:
                return "SLIDE_OVER";
            case 1:
                return "FIXED";
            case 2:
                return "DOCKED";
            default:
                return "UNKNOWN(" + mode + ")";
        }
    }

    public static boolean isMenuWindow(int type) {
        return type == TYPE_SIDE_SCREEN_PRIMARY_MENU || type == TYPE_SIDE_SCREEN_SECONDARY_MENU;
    }

    /** The windowing mode whose stack a menu window belongs to, 0 for other types. */
    public static int getMenuWindowingMode(int type) {
        return type == TYPE_SIDE_SCREEN_PRIMARY_MENU ? WINDOWING_MODE_SIDE_SCREEN_PRIMARY
                : type == TYPE_SIDE_SCREEN_SECONDARY_MENU ? WINDOWING_MODE_SIDE_SCREEN_SECONDARY : 0;
    }

    /**
     * The bounds of the stack of a side-screen windowing mode: the whole side screen while it has one stack or
     * the stack is scaled up; else its half (primary first: top half on the right dock side, left half on the
     * bottom one), the halves SIDE_SCREEN_STACK_GAP apart.
     */
    public static Rect getSideScreenStackBounds(int windowingMode, Rect sideScreenBounds, boolean hasSecondaryStack,
            boolean scaled, int dockSide) {
        Rect bounds = new Rect(sideScreenBounds);
        if (!hasSecondaryStack || scaled || !isSideScreenWindowingMode(windowingMode)) {
            return bounds;
        }
        boolean primary = windowingMode == WINDOWING_MODE_SIDE_SCREEN_PRIMARY;
        if (dockSide == 0) {
            int half = (sideScreenBounds.height() - SIDE_SCREEN_STACK_GAP) / 2;
            if (primary) {
                bounds.bottom = bounds.top + half;
            } else {
                bounds.top = bounds.bottom - half;
            }
        } else {
            int half = (sideScreenBounds.width() - SIDE_SCREEN_STACK_GAP) / 2;
            if (primary) {
                bounds.right = bounds.left + half;
            } else {
                bounds.left = bounds.right - half;
            }
        }
        return bounds;
    }

    /**
     * Keeps the given bounds of a stack of windowing mode (or kind) type off the side screen: a fullscreen
     * stack (1) takes the other side's bounds, a pinned one (2) moves out of the side screen, any other is cut
     * at the side screen's edge.
     */
    public static void excludeSideScreenBounds(int type, Rect sideScreenBounds, Rect otherSideBounds, int dockSide,
            Rect... outRects) {
        for (Rect r : outRects) {
            if (type == 1) {
                r.set(otherSideBounds);
            } else if (dockSide == 0) {
                if (r.right > sideScreenBounds.left) {
                    if (type == 2) {
                        r.offset(sideScreenBounds.left - r.right, 0);
                    } else {
                        r.right = Math.max(r.left, sideScreenBounds.left);
                    }
                }
            } else if (r.bottom > sideScreenBounds.top) {
                if (type == 2) {
                    r.offset(0, sideScreenBounds.top - r.bottom);
                } else {
                    r.bottom = Math.max(r.top, sideScreenBounds.top);
                }
            }
        }
    }

    /** In the docked mode the stacks beside the side screen fill the other side. */
    public static void getOtherSideBounds(int stackId, Rect sideScreenBounds, Rect otherSideBounds, Rect... outRects) {
        for (Rect r : outRects) {
            r.set(otherSideBounds);
        }
    }
}
