/*
 * Stand-in for Android 9's com.android.server.am.ActivityStarter (absent from Android 15's am): starts a
 * resolved activity in the Android 9 model of its activity manager. The activity gets a new task on top of the
 * default display's stack of the launch windowing mode (fullscreen when the options give none) and activity
 * type (the side screen's recents for an intent of its category, else as the supervisor resolves it), which
 * takes the focus.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

public class ActivityStarter {
    static final String CATEGORY_SIDE_SCREEN_PRIMARY_RECENTS = "com.samsung.android.intent.category.SIDE_SCREEN_PRIMARY_RECENTS";

    private final ActivityStackSupervisor mSupervisor;
    private final Intent mIntent;
    private ActivityInfo mActivityInfo;
    private SafeActivityOptions mOptions;

    ActivityStarter(ActivityStackSupervisor supervisor, Intent intent, String reason) {
        mSupervisor = supervisor;
        mIntent = intent;
    }

    public ActivityStarter setCallingUid(int uid) {
        return this;
    }

    public ActivityStarter setActivityInfo(ActivityInfo info) {
        mActivityInfo = info;
        return this;
    }

    public ActivityStarter setActivityOptions(SafeActivityOptions options) {
        mOptions = options;
        return this;
    }

    public int execute() {
        ActivityOptions options = mOptions != null ? mOptions.getOptions(mSupervisor) : null;
        int windowingMode = options != null && options.getLaunchWindowingMode() != 0 ? options.getLaunchWindowingMode() : 1;
        int activityType = mIntent.hasCategory(CATEGORY_SIDE_SCREEN_PRIMARY_RECENTS)
                ? ActivityStackSupervisor.ACTIVITY_TYPE_SIDE_SCREEN_RECENTS
                : mSupervisor.resolveActivityType(null, options, null);
        ActivityStack stack = mSupervisor.getDefaultDisplay().getOrCreateStack(windowingMode, activityType, true);
        ActivityRecord r = new ActivityRecord();
        r.info = mActivityInfo;
        if (mActivityInfo != null) {
            r.shortComponentName = new ComponentName(mActivityInfo.packageName, mActivityInfo.name).flattenToShortString();
        }
        TaskRecord task = new TaskRecord(mSupervisor.nextTaskId(), activityType);
        task.addActivity(r);
        task.reparent(stack, true, 0, false, false, "startActivity");
        stack.moveToFront("startActivity");
        mSupervisor.ensureActivitiesVisibleLocked(r, 0, false);
        return ActivityManager.START_SUCCESS;
    }
}
