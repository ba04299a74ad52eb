/*
 * Stand-in for Android 9's com.android.server.wm.TaskStack (absent from Android 15, whose root Task took its
 * place): the window side of an activity stack. Its windowing mode, activity type, bounds (empty: the whole
 * display), visibility, the window manager's tasks in it (bottom to top), and the state of a bounds animation
 * (its final bounds, whether it ends in fullscreen).
 */
package com.android.server.wm;

import android.graphics.Rect;

import java.util.ArrayList;

public class TaskStack {
    public final int mStackId;
    private int mWindowingMode;
    private final int mActivityType;
    private final Rect mBounds = new Rect();
    private boolean mVisible;
    final ArrayList<Task> mTasks = new ArrayList<>();
    private final Rect mAnimationFinalBounds = new Rect();
    private boolean mBoundsAnimating;
    private boolean mBoundsAnimatingToFullscreen;
    /** Set by the host while a running bounds animation is to be cancelled. */
    public boolean mCancelCurrentBoundsAnimation;

    TaskStack(int stackId, int windowingMode, int activityType) {
        mStackId = stackId;
        mWindowingMode = windowingMode;
        mActivityType = activityType;
    }

    /** The host's side: a task of the window manager joins this stack (on top). */
    public void addTask(Task task) {
        SemTask.of(task).mStack = this;
        mTasks.add(task);
    }

    public int getWindowingMode() {
        return mWindowingMode;
    }

    public void setWindowingMode(int windowingMode) {
        mWindowingMode = windowingMode;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public Rect getBounds() {
        return new Rect(mBounds);
    }

    public void getBounds(Rect outBounds) {
        outBounds.set(mBounds);
    }

    public void setBounds(Rect bounds) {
        mBounds.set(bounds);
    }

    public void getDimBounds(Rect outBounds) {
        outBounds.set(mBoundsAnimating ? mAnimationFinalBounds : mBounds);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public Task getTopChild() {
        return mTasks.isEmpty() ? null : mTasks.get(mTasks.size() - 1);
    }

    /** A bounds animation toward destBounds is about to start (toFullscreen: it ends in fullscreen). */
    public void setAnimationFinalBounds(Rect sourceHintBounds, Rect destBounds, boolean toFullscreen) {
        mBoundsAnimating = true;
        mBoundsAnimatingToFullscreen = toFullscreen;
        mAnimationFinalBounds.set(destBounds != null ? destBounds : new Rect());
    }

    /** The bounds animation ended: the stack is at its final bounds. */
    public void onAnimationEnd() {
        if (mBoundsAnimating) {
            mBounds.set(mAnimationFinalBounds);
        }
        mBoundsAnimating = false;
        mBoundsAnimatingToFullscreen = false;
    }

    public boolean isAnimatingBounds() {
        return mBoundsAnimating;
    }

    public boolean isAnimatingBoundsToFullscreen() {
        return mBoundsAnimating && mBoundsAnimatingToFullscreen;
    }

    public boolean pinnedStackResizeDisallowed() {
        return mBoundsAnimating && mCancelCurrentBoundsAnimation;
    }
}
