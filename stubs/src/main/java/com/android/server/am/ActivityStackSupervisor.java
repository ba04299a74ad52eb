/*
 * Stand-in for Android 9's com.android.server.am.ActivityStackSupervisor (absent from Android 15, whose
 * ActivityTaskSupervisor and RootWindowContainer took its place): the Android 9 activity model of one activity
 * manager that the OEM side-screen code runs on. Its displays (the default one made on first use with the
 * activity manager's configuration), stacks and tasks, the focused stack, the resumed activity, and a
 * visibility pass (from the top: a fullscreen opaque stack hides what is below it; of one windowing mode only
 * the top stack shows).
 */
package com.android.server.am;

import android.app.ActivityOptions;
import android.graphics.Rect;
import android.util.SparseArray;

import java.util.HashSet;

public class ActivityStackSupervisor {
    /** OEM activity type of the side screen's recents. */
    public static final int ACTIVITY_TYPE_SIDE_SCREEN_RECENTS = 100;

    final ActivityManagerService mService;
    private final SparseArray<ActivityDisplay> mDisplays = new SparseArray<>();
    int mNextStackId = 1;
    int mNextTaskId = 1;
    ActivityStack mFocusedStack;
    /** The activity that the last resume brought up. */
    public ActivityRecord mResumedActivity;

    ActivityStackSupervisor(ActivityManagerService service) {
        mService = service;
    }

    public ActivityDisplay getDefaultDisplay() {
        return getOrCreateDisplay(0);
    }

    public ActivityDisplay getActivityDisplay(int displayId) {
        return mDisplays.get(displayId);
    }

    /** The host's side: the display joins this activity manager's model. */
    public ActivityDisplay getOrCreateDisplay(int displayId) {
        ActivityDisplay display = mDisplays.get(displayId);
        if (display == null) {
            display = new ActivityDisplay(this, displayId, mService.mContext.getResources().getConfiguration());
            mDisplays.put(displayId, display);
        }
        return display;
    }

    public ActivityStack getStack(int stackId) {
        for (int d = 0; d < mDisplays.size(); d++) {
            ActivityDisplay display = mDisplays.valueAt(d);
            for (int i = 0; i < display.getChildCount(); i++) {
                if (display.getChildAt(i).mStackId == stackId) {
                    return display.getChildAt(i);
                }
            }
        }
        return null;
    }

    public TaskRecord anyTaskForIdLocked(int taskId) {
        for (int d = 0; d < mDisplays.size(); d++) {
            ActivityDisplay display = mDisplays.valueAt(d);
            for (int i = 0; i < display.getChildCount(); i++) {
                for (TaskRecord task : display.getChildAt(i).mTasks) {
                    if (task.taskId == taskId) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    /** A new task id, as the activity manager gives one. */
    public int nextTaskId() {
        return mNextTaskId++;
    }

    public ActivityStack getFocusedStack() {
        if (mFocusedStack != null && mFocusedStack.mDisplay != null) {
            return mFocusedStack;
        }
        ActivityDisplay display = getDefaultDisplay();
        return display.getChildCount() > 0 ? display.getChildAt(display.getChildCount() - 1) : null;
    }

    /** The activity type of a launch: its task's, else the options', else standard. */
    public int resolveActivityType(ActivityRecord r, ActivityOptions options, TaskRecord task) {
        if (task != null) {
            return task.getActivityType();
        }
        if (options != null && options.getLaunchActivityType() != 0) {
            return options.getLaunchActivityType();
        }
        return 1;
    }

    /** Android 9: the stack's tasks go to fullscreen; here the stack itself becomes a fullscreen stack. */
    public void moveTasksToFullscreenStackLocked(ActivityStack stack, boolean onTop) {
        stack.resize(null, null, null);
        stack.setWindowingMode(1, false, false, false, true);
        if (onTop) {
            stack.moveToFront("moveTasksToFullscreenStack");
        }
        ensureActivitiesVisibleLocked(null, 0, true);
    }

    public void resizeStackLocked(ActivityStack stack, Rect bounds, Rect tempTaskBounds, Rect tempTaskInsetBounds,
            boolean preserveWindows, boolean allowResizeInDockedMode, boolean deferResume) {
        stack.resize(bounds, tempTaskBounds, tempTaskInsetBounds);
        if (!deferResume) {
            ensureActivitiesVisibleLocked(null, 0, preserveWindows);
        }
    }

    public void ensureActivitiesVisibleLocked(ActivityRecord starting, int configChanges, boolean preserveWindows) {
        for (int d = 0; d < mDisplays.size(); d++) {
            ActivityDisplay display = mDisplays.valueAt(d);
            boolean covered = false;
            HashSet<Integer> shownModes = new HashSet<>();
            for (int i = display.getChildCount() - 1; i >= 0; i--) {
                ActivityStack stack = display.getChildAt(i);
                stack.mVisible = !covered && shownModes.add(stack.getWindowingMode());
                stack.getWindowContainerController().mContainer.setVisible(stack.mVisible);
                if (stack.mVisible && stack.getWindowingMode() == 1 && !stack.mTranslucent) {
                    covered = true;
                }
            }
        }
    }

    /** Resumes the top activity of the focused stack; false when there is none. */
    public boolean resumeFocusedStackTopActivityLocked() {
        ActivityStack focused = getFocusedStack();
        mResumedActivity = focused != null ? focused.topRunningActivityLocked() : null;
        return mResumedActivity != null;
    }
}
