/*
 * Stand-in for Android 9's com.android.server.am.TaskRecord (absent from Android 15, whose wm.Task took its
 * place): a task of the Android 9 activity model that the OEM side-screen code runs on. Its id, activity type,
 * activities (bottom to top) and the stack that holds it; reparenting moves it between stacks.
 */
package com.android.server.am;

import com.samsung.android.internal.policy.SideScreenModeUtils;

import java.util.ArrayList;

public class TaskRecord {
    public final int taskId;
    private final int mActivityType;
    final ArrayList<ActivityRecord> mActivities = new ArrayList<>();
    ActivityStack mStack;

    public TaskRecord(int taskId, int activityType) {
        this.taskId = taskId;
        mActivityType = activityType;
    }

    /** Puts the activity on top of this task (as the activity starter does). */
    public void addActivity(ActivityRecord r) {
        mActivities.add(r);
        r.task = this;
    }

    public ActivityStack getStack() {
        return mStack;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public int getWindowingMode() {
        return mStack != null ? mStack.getWindowingMode() : 0;
    }

    public boolean inSideScreenWindowingMode() {
        return SideScreenModeUtils.isSideScreenWindowingMode(getWindowingMode());
    }

    ActivityRecord topRunningActivityLocked() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * Moves the task to the top (or bottom) of the given stack; the stack it leaves is removed from its display
     * once it holds no task.
     */
    public boolean reparent(ActivityStack stack, boolean toTop, int moveStackMode, boolean animate,
            boolean deferResume, String reason) {
        ActivityStack old = mStack;
        if (old == stack) {
            return false;
        }
        if (old != null) {
            old.mTasks.remove(this);
            if (old.mTasks.isEmpty() && old.mDisplay != null) {
                old.mDisplay.removeStack(old);
            }
        }
        stack.mTasks.add(toTop ? stack.mTasks.size() : 0, this);
        mStack = stack;
        return true;
    }
}
