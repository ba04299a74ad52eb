/*
 * Stand-in for the Android 9 / OEM state of DisplayContent that Android 15 lacks: its Android 9 stacks
 * (TaskStack, bottom to top; the activity manager's Android 9 model puts them here), its docked-stack divider
 * controller, and whether it is a DeX (desktop) display. Held beside each DisplayContent.
 */
package com.android.server.wm;

import android.content.res.Resources;

import com.samsung.android.internal.policy.SideScreenModeUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class SemDisplayContent {
    private static final Map<Object, SemDisplayContent> sExt = new WeakHashMap<>();

    public final ArrayList<TaskStack> mStacks = new ArrayList<>();
    public final DockedStackDividerController mDividerControllerLocked =
            new DockedStackDividerController(Resources.getSystem());
    public boolean mDexMode;

    public static SemDisplayContent of(Object displayContent) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(displayContent, k -> new SemDisplayContent());
        }
    }

    /** The window manager's DisplayContent of the display, null without window manager or display. */
    public static Object getDisplayContent(WindowManagerService wms, int displayId) {
        return wms == null || wms.mRoot == null ? null : wms.mRoot.getDisplayContent(displayId);
    }

    public static void addStack(Object displayContent, TaskStack stack, boolean onTop) {
        if (displayContent != null) {
            ArrayList<TaskStack> stacks = of(displayContent).mStacks;
            stacks.add(onTop ? stacks.size() : 0, stack);
        }
    }

    public static void moveStackToTop(Object displayContent, TaskStack stack) {
        if (displayContent != null && of(displayContent).mStacks.remove(stack)) {
            of(displayContent).mStacks.add(stack);
        }
    }

    public static void moveStackToBottom(Object displayContent, TaskStack stack) {
        if (displayContent != null && of(displayContent).mStacks.remove(stack)) {
            of(displayContent).mStacks.add(0, stack);
        }
    }

    public static void moveStackBehind(Object displayContent, TaskStack stack, TaskStack behind) {
        ArrayList<TaskStack> stacks = displayContent != null ? of(displayContent).mStacks : null;
        if (stacks != null && stacks.contains(behind) && stacks.remove(stack)) {
            stacks.add(stacks.indexOf(behind), stack);
        }
    }

    public static void removeStack(Object displayContent, TaskStack stack) {
        if (displayContent != null) {
            of(displayContent).mStacks.remove(stack);
        }
    }

    public static DockedStackDividerController getDockedDividerController(DisplayContent displayContent) {
        return of(displayContent).mDividerControllerLocked;
    }

    public static TaskStack getTopStackInWindowingMode(DisplayContent displayContent, int windowingMode) {
        return getStack(displayContent, windowingMode, -1);
    }

    /** The topmost stack of the windowing mode and activity type (any type for -1). */
    public static TaskStack getStack(DisplayContent displayContent, int windowingMode, int activityType) {
        ArrayList<TaskStack> stacks = of(displayContent).mStacks;
        for (int i = stacks.size() - 1; i >= 0; i--) {
            TaskStack stack = stacks.get(i);
            if (stack.getWindowingMode() == windowingMode && (activityType == -1 || stack.getActivityType() == activityType)) {
                return stack;
            }
        }
        return null;
    }

    public static boolean hasSideScreenSecondaryStack(DisplayContent displayContent) {
        return getTopStackInWindowingMode(displayContent, SideScreenModeUtils.WINDOWING_MODE_SIDE_SCREEN_SECONDARY) != null;
    }

    public static boolean isStackVisible(DisplayContent displayContent, int windowingMode) {
        for (TaskStack stack : of(displayContent).mStacks) {
            if (stack.getWindowingMode() == windowingMode && stack.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** The tasks of the visible stacks, from the top. */
    public static ArrayList<Task> getVisibleTasks(DisplayContent displayContent) {
        ArrayList<Task> tasks = new ArrayList<>();
        ArrayList<TaskStack> stacks = of(displayContent).mStacks;
        for (int i = stacks.size() - 1; i >= 0; i--) {
            if (stacks.get(i).isVisible()) {
                for (int t = stacks.get(i).mTasks.size() - 1; t >= 0; t--) {
                    tasks.add(stacks.get(i).mTasks.get(t));
                }
            }
        }
        return tasks;
    }

    public static boolean isDexMode(DisplayContent displayContent) {
        return of(displayContent).mDexMode;
    }
}
