/*
 * Stand-in for the OEM member WindowManagerInternal.isStackVisible(windowingMode): whether a visible
 * task of that windowing mode (3 split primary, 5 freeform ...) runs, from the activity task manager.
 */
package com.android.server.wm;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.os.RemoteException;

public final class SemWindowManagerInternal {
    private SemWindowManagerInternal() {
    }

    public static boolean isStackVisible(WindowManagerInternal wmi, int windowingMode) {
        try {
            for (ActivityManager.RunningTaskInfo task : ActivityTaskManager.getService().getTasks(Integer.MAX_VALUE, false, false, -1)) {
                if (task.isVisible && task.getWindowingMode() == windowingMode) {
                    return true;
                }
            }
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
        return false;
    }
}
