/*
 * Stand-in for com.android.server.am.ActivityRecord, the activity record of Android 9's activity
 * manager. Android 15 moved it to com.android.server.wm, package-private; hooks written against
 * Android 9 take it as a parameter. Only the members the project's code uses are here, with the
 * Android 9 process fields (pid, PSS) that Android 15's ProcessRecord no longer has.
 */
package com.android.server.am;

import android.content.pm.ActivityInfo;

public class ActivityRecord {
    public ActivityInfo info;
    public ActivityManagerService service;
    public String shortComponentName;
    public App app;

    /** The Android 9 process fields of the activity's process. */
    public static class App {
        public int pid;
        public long lastPss;
        public long lastSwapPss;
    }

    public int getUid() {
        return info.applicationInfo.uid;
    }

    /** Android 9 (the OEM side-screen code): the task that holds the activity. */
    public TaskRecord task;

    public TaskRecord getTask() {
        return task;
    }

    public ActivityStack getStack() {
        return task != null ? task.getStack() : null;
    }

    public ActivityDisplay getDisplay() {
        ActivityStack stack = getStack();
        return stack != null ? stack.getDisplay() : null;
    }

    public int getWindowingMode() {
        return task != null ? task.getWindowingMode() : 0;
    }

    public boolean inSideScreenWindowingMode() {
        return task != null && task.inSideScreenWindowingMode();
    }

    public boolean isActivityTypeSideScreenRecents() {
        return task != null && task.getActivityType() == ActivityStackSupervisor.ACTIVITY_TYPE_SIDE_SCREEN_RECENTS;
    }
}
