/*
 * Stand-in for the OEM multi-window service of the OEM activity manager (its mMultiWindowManager, the
 * IMultiWindowManager that the window manager is handed): a host service, not rebuilt. Swapping the windowing
 * modes of two tasks is done on the activity manager's Android 9 model: their stacks trade windowing mode and
 * bounds. The events that the window manager reports are for the OEM multi-window UI, which does not run here.
 */
package com.android.server.am;

import android.graphics.Rect;

import com.samsung.android.multiwindow.IMultiWindowManager;

public class MultiWindowManagerService extends IMultiWindowManager.Stub {
    private final ActivityStackSupervisor mSupervisor;

    MultiWindowManagerService(ActivityStackSupervisor supervisor) {
        mSupervisor = supervisor;
    }

    @Override
    public void swapWindowingMode(int firstTaskId, int secondTaskId) {
        TaskRecord first = mSupervisor.anyTaskForIdLocked(firstTaskId);
        TaskRecord second = mSupervisor.anyTaskForIdLocked(secondTaskId);
        if (first == null || second == null || first.getStack() == second.getStack()) {
            return;
        }
        ActivityStack firstStack = first.getStack();
        ActivityStack secondStack = second.getStack();
        int firstMode = firstStack.getWindowingMode();
        Rect firstBounds = new Rect(firstStack.getBounds());
        firstStack.setWindowingMode(secondStack.getWindowingMode(), false, false, false, true);
        firstStack.resize(secondStack.getBounds(), null, null);
        secondStack.setWindowingMode(firstMode, false, false, false, true);
        secondStack.resize(firstBounds, null, null);
        mSupervisor.ensureActivitiesVisibleLocked(null, 0, true);
    }

    @Override
    public void startFreeformAtCornerGesture(int taskId, Rect bounds) {
    }

    @Override
    public void ensureDockedResize(Rect bounds, boolean immediate) {
    }

    @Override
    public void notifySideScreenMenuVisibilityChanged(int windowingMode, boolean visible) {
    }

    @Override
    public void notifySideScreenTaskSwitched(int taskId) {
    }

    @Override
    public void notifySideScreenDockSideChanged(int dockSide) {
    }

    @Override
    public void notifyFreefromWindowAnimationEnd(int taskId, int displayId, int type, Rect bounds) {
    }

    @Override
    public void notifyApplyFreeformMinimizePolicy(int taskId) {
    }
}
