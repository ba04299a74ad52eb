/*
 * Stand-in for Android 9's com.android.server.am.ActivityStack (absent from Android 15, whose root wm.Task took
 * its place): a stack of tasks (bottom to top) on an ActivityDisplay, with its windowing mode, activity type,
 * bounds (empty: the whole display) and visibility, which the supervisor's visibility pass sets. Its window
 * side (StackWindowController, TaskStack) follows its windowing mode and bounds.
 */
package com.android.server.am;

import android.graphics.Rect;

import com.android.server.wm.StackWindowController;
import com.samsung.android.internal.policy.SideScreenModeUtils;

import java.util.ArrayList;

public class ActivityStack {
    final int mStackId;
    private int mWindowingMode;
    private final int mActivityType;
    final ArrayList<TaskRecord> mTasks = new ArrayList<>();
    ActivityDisplay mDisplay;
    private final Rect mBounds = new Rect();
    boolean mVisible;
    /** Whether the top activity lets what is below show through (set by the host). */
    public boolean mTranslucent;
    private final StackWindowController mWindowContainerController;

    ActivityStack(ActivityDisplay display, int stackId, int windowingMode, int activityType) {
        mDisplay = display;
        mStackId = stackId;
        mWindowingMode = windowingMode;
        mActivityType = activityType;
        mWindowContainerController = new StackWindowController(stackId, display.mDisplayContent, windowingMode,
                activityType);
    }

    public int getStackId() {
        return mStackId;
    }

    public int getWindowingMode() {
        return mWindowingMode;
    }

    public void setWindowingMode(int windowingMode) {
        setWindowingMode(windowingMode, false, false, false, false);
    }

    public void setWindowingMode(int windowingMode, boolean animate, boolean showRecents,
            boolean enteringSplitScreenMode, boolean deferEnsuringVisibility) {
        mWindowingMode = windowingMode;
        mWindowContainerController.mContainer.setWindowingMode(windowingMode);
        if (!deferEnsuringVisibility && mDisplay != null) {
            mDisplay.mSupervisor.ensureActivitiesVisibleLocked(null, 0, true);
        }
    }

    public int getActivityType() {
        return mActivityType;
    }

    public boolean isActivityTypeStandard() {
        return mActivityType == 1;
    }

    public boolean isActivityTypeSideScreenRecents() {
        return mActivityType == ActivityStackSupervisor.ACTIVITY_TYPE_SIDE_SCREEN_RECENTS;
    }

    public boolean inSideScreenWindowingMode() {
        return SideScreenModeUtils.isSideScreenWindowingMode(mWindowingMode);
    }

    public boolean inPinnedWindowingMode() {
        return mWindowingMode == 2;
    }

    /** The stack's bounds; empty while it fills its display. */
    public Rect getBounds() {
        return mBounds;
    }

    public void getWindowContainerBounds(Rect outBounds) {
        mWindowContainerController.mContainer.getBounds(outBounds);
    }

    /** Null bounds make the stack fill its display. */
    public void resize(Rect bounds, Rect tempTaskBounds, Rect tempTaskInsetBounds) {
        if (bounds == null) {
            mBounds.setEmpty();
        } else {
            mBounds.set(bounds);
        }
        mWindowContainerController.mContainer.setBounds(mBounds);
    }

    /** Activities here take their stack's bounds; there is no per-activity configuration to update. */
    public void ensureVisibleActivitiesConfigurationLocked(ActivityRecord start, boolean preserveWindow) {
    }

    public TaskRecord topTask() {
        return mTasks.isEmpty() ? null : mTasks.get(mTasks.size() - 1);
    }

    public ActivityRecord topRunningActivityLocked() {
        for (int i = mTasks.size() - 1; i >= 0; i--) {
            ActivityRecord r = mTasks.get(i).topRunningActivityLocked();
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    public boolean isStackTranslucent(ActivityRecord starting) {
        return mTranslucent;
    }

    public boolean isTopActivityVisible() {
        return mVisible && topRunningActivityLocked() != null;
    }

    public ActivityDisplay getDisplay() {
        return mDisplay;
    }

    public StackWindowController getWindowContainerController() {
        return mWindowContainerController;
    }

    /** Puts the stack on top of its display and gives it the focus. */
    public void moveToFront(String reason) {
        if (mDisplay != null) {
            mDisplay.positionChildAtTop(this);
            mDisplay.mSupervisor.mFocusedStack = this;
        }
    }

    /** Gives the focus to the topmost other stack of the display. */
    public void adjustFocusToNextFocusableStack(String reason) {
        if (mDisplay == null) {
            return;
        }
        for (int i = mDisplay.getChildCount() - 1; i >= 0; i--) {
            ActivityStack stack = mDisplay.getChildAt(i);
            if (stack != this) {
                mDisplay.mSupervisor.mFocusedStack = stack;
                return;
            }
        }
    }
}
