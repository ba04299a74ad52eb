/*
 * Stand-in for the Android 9 / OEM state of Task that Android 15 lacks: its Android 9 stack (mStack), the OEM
 * freeform alpha, minimize animation state, bounds saved by a meta-key move and scaled-density support, and the
 * Android 9 / OEM queries isDexMode (on a DeX display) and isFullscreen (fills its parent: fullscreen windowing
 * mode or no bounds of its own). Held beside each Task.
 */
package com.android.server.wm;

import android.graphics.Rect;

import java.util.Map;
import java.util.WeakHashMap;

public final class SemTask {
    private static final Map<Object, SemTask> sExt = new WeakHashMap<>();

    public TaskStack mStack;
    public float mFreeformAlpha = 1.0f;
    public int mMinimizeAnimState;
    public Rect mLastBoundsForMetaKeyEvent;
    public boolean mSupportScaledDensity;

    public static SemTask of(Object task) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(task, k -> new SemTask());
        }
    }

    /** The Android 9 stack of the task, null for no task. */
    public static TaskStack getStack(Task task) {
        return task != null ? of(task).mStack : null;
    }

    public static boolean isDexMode(Task task) {
        DisplayContent dc = task.getDisplayContent();
        return dc != null && SemDisplayContent.isDexMode(dc);
    }

    public static boolean isFullscreen(Task task) {
        return task.getWindowingMode() == 1 || task.getBounds().isEmpty();
    }
}
