/*
 * Defines what a multi-window policy must provide: it receives window-manager callbacks and the
 * owning policy through init, then answers lock-task and quick-panel queries. The static helpers
 * classify window type codes and map them to layer values.
 */
package com.android.server.policy;

import android.graphics.Rect;
import android.view.IApplicationToken;

public interface MultiWindowManagerPolicy {

    /**
     * Handed to the policy through init, so it can query split and freeform state and hide or
     * resize windows.
     */
    public interface MultiWindowManagerInternalFuncs {
        void forceHideFloatingMultiWindowLw(WindowManagerPolicy.WindowState windowState);

        int getImeTargetFreeformTaskId();

        Rect getLaunchBoundsForMetaKeyEvent(WindowManagerPolicy.WindowState windowState, int keyCode);

        boolean isExpandedDockedStackLocked();

        boolean isForceHideFloatingMultiWindow();

        boolean isMinimizedDock();

        boolean isSnapWindowRunning();

        void resizeFreeformTask(IApplicationToken iApplicationToken, Rect rect);
    }

    void init(MultiWindowManagerInternalFuncs multiWindowManagerInternalFuncs, WindowManagerPolicy windowManagerPolicy);

    boolean isLockTaskModeEnabled();

    boolean isQuickPanelExpanded();

    /**
     * True only for the four listed types, which also share layer 2 in windowTypeToLayerLw.
     */
    static boolean isDividerFamily(int windowType) {
        switch (windowType) {
            case 2603:
            case 2605:
            case 2607:
            case 2608:
                return true;
            default:
                return false;
        }
    }

    /**
     * Any type not listed returns -1. For example, 2604 gives 3 and 2606 gives 11.
     */
    static int windowTypeToLayerLw(int type) {
        switch (type) {
            case 2602:
                return 21;
            case 2603:
            case 2605:
            case 2607:
            case 2608:
                return 2;
            case 2604:
                return 3;
            case 2606:
                return 11;
            // These five also get layer 2, yet isDividerFamily returns false for them.
            case 2611:
            case 2612:
            case 2613:
            case 2614:
            case 2615:
                return 2;
            default:
                return -1;
        }
    }
}
