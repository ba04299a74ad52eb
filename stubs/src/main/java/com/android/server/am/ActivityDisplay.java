/*
 * Stand-in for Android 9's com.android.server.am.ActivityDisplay (absent from Android 15, whose
 * TaskDisplayArea took its place): the stacks of one display (bottom to top), its configuration, its OEM
 * side-screen docking mode, and the window manager's DisplayContent of the same display (null when the window
 * manager has none), where the stacks' window side is shown.
 */
package com.android.server.am;

import android.content.res.Configuration;

import com.android.server.wm.SemDisplayContent;

import java.util.ArrayList;

public class ActivityDisplay {
    public final int mDisplayId;
    final ActivityStackSupervisor mSupervisor;
    final Object mDisplayContent;
    private final ArrayList<ActivityStack> mStacks = new ArrayList<>();
    private final Configuration mConfiguration;
    int mSideScreenDockingMode;

    ActivityDisplay(ActivityStackSupervisor supervisor, int displayId, Configuration configuration) {
        mSupervisor = supervisor;
        mDisplayId = displayId;
        mConfiguration = new Configuration(configuration);
        mDisplayContent = SemDisplayContent.getDisplayContent(supervisor.mService.mWindowManager, displayId);
    }

    public int getChildCount() {
        return mStacks.size();
    }

    public ActivityStack getChildAt(int index) {
        return mStacks.get(index);
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    /** OEM: 1 while the side screen is docked, 0 otherwise. */
    public void setSideScreenDockingMode(int mode) {
        mSideScreenDockingMode = mode;
    }

    public int getSideScreenDockingMode() {
        return mSideScreenDockingMode;
    }

    public ActivityStack getSideScreenRecentsStack() {
        for (int i = mStacks.size() - 1; i >= 0; i--) {
            if (mStacks.get(i).isActivityTypeSideScreenRecents()) {
                return mStacks.get(i);
            }
        }
        return null;
    }

    public boolean hasSideScreenRecentsStack() {
        return getSideScreenRecentsStack() != null;
    }

    public ActivityStack getTopStackInWindowingMode(int windowingMode) {
        for (int i = mStacks.size() - 1; i >= 0; i--) {
            if (mStacks.get(i).getWindowingMode() == windowingMode) {
                return mStacks.get(i);
            }
        }
        return null;
    }

    /** The topmost stack of that windowing mode and activity type, or a new one (on top or at the bottom). */
    public ActivityStack getOrCreateStack(int windowingMode, int activityType, boolean onTop) {
        for (int i = mStacks.size() - 1; i >= 0; i--) {
            ActivityStack stack = mStacks.get(i);
            if (stack.getWindowingMode() == windowingMode && stack.getActivityType() == activityType) {
                return stack;
            }
        }
        ActivityStack stack = new ActivityStack(this, mSupervisor.mNextStackId++, windowingMode, activityType);
        mStacks.add(onTop ? mStacks.size() : 0, stack);
        SemDisplayContent.addStack(mDisplayContent, stack.getWindowContainerController().mContainer, onTop);
        return stack;
    }

    /** Puts stack just below behind (no change when behind is null or the stack itself). */
    public void moveStackBehindStack(ActivityStack stack, ActivityStack behind) {
        if (behind == null || behind == stack || !mStacks.contains(behind)) {
            return;
        }
        mStacks.remove(stack);
        mStacks.add(mStacks.indexOf(behind), stack);
        SemDisplayContent.moveStackBehind(mDisplayContent, stack.getWindowContainerController().mContainer,
                behind.getWindowContainerController().mContainer);
    }

    void positionChildAtTop(ActivityStack stack) {
        mStacks.remove(stack);
        mStacks.add(stack);
        SemDisplayContent.moveStackToTop(mDisplayContent, stack.getWindowContainerController().mContainer);
    }

    void positionChildAtBottom(ActivityStack stack) {
        mStacks.remove(stack);
        mStacks.add(0, stack);
        SemDisplayContent.moveStackToBottom(mDisplayContent, stack.getWindowContainerController().mContainer);
    }

    void removeStack(ActivityStack stack) {
        mStacks.remove(stack);
        stack.mDisplay = null;
        SemDisplayContent.removeStack(mDisplayContent, stack.getWindowContainerController().mContainer);
        if (mSupervisor.mFocusedStack == stack) {
            mSupervisor.mFocusedStack = null;
        }
    }
}
