/*
 * Stand-in for the Android 9 / OEM members of ActivityManagerService that the OEM side-screen code uses and
 * Android 15's lacks: its Android 9 activity model (mStackSupervisor, with its start controller), the OEM
 * multi-window service (mMultiWindowManager) and setTaskWindowingMode. Held beside each activity manager.
 */
package com.android.server.am;

import android.os.RemoteException;

import java.util.Map;
import java.util.WeakHashMap;

public final class SemActivityManagerService {
    private static final Map<ActivityManagerService, SemActivityManagerService> sExt = new WeakHashMap<>();

    public final ActivityStackSupervisor mStackSupervisor;
    public final MultiWindowManagerService mMultiWindowManager;
    private final ActivityStartController mActivityStartController;

    private SemActivityManagerService(ActivityManagerService service) {
        mStackSupervisor = new ActivityStackSupervisor(service);
        mMultiWindowManager = new MultiWindowManagerService(mStackSupervisor);
        mActivityStartController = new ActivityStartController(mStackSupervisor);
    }

    public static SemActivityManagerService of(ActivityManagerService service) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(service, SemActivityManagerService::new);
        }
    }

    public ActivityStartController getActivityStartController() {
        return mActivityStartController;
    }

    /**
     * Android 9 (IActivityManager.moveTaskToBack): the task goes to the bottom of its stack, and a stack that
     * holds only it to the bottom of its display.
     */
    public boolean moveTaskToBack(int taskId, boolean nonRoot) throws RemoteException {
        TaskRecord task = mStackSupervisor.anyTaskForIdLocked(taskId);
        ActivityStack stack = task != null ? task.getStack() : null;
        if (stack == null) {
            return false;
        }
        stack.mTasks.remove(task);
        stack.mTasks.add(0, task);
        if (stack.mTasks.size() == 1 && stack.mDisplay != null) {
            stack.mDisplay.positionChildAtBottom(stack);
        }
        mStackSupervisor.ensureActivitiesVisibleLocked(null, 0, true);
        return true;
    }

    /** Android 9: the task's stack takes the windowing mode, brought to the front first when asked. */
    public void setTaskWindowingMode(int taskId, int windowingMode, boolean toTop) {
        TaskRecord task = mStackSupervisor.anyTaskForIdLocked(taskId);
        if (task == null || task.getStack() == null) {
            return;
        }
        if (toTop) {
            task.getStack().moveToFront("setTaskWindowingMode");
        }
        task.getStack().setWindowingMode(windowingMode);
    }
}
