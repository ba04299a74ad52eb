/*
 * Stand-in for the field that the OEM framework added to Task: the source bounds that the intent
 * which started the task carried (mSourceBoundFromIntent), kept on the home task for its return
 * animation. Held beside each Task for as long as the task lives.
 */
package com.android.server.wm;

import android.graphics.Rect;

import java.util.Map;
import java.util.WeakHashMap;

public final class TaskExt {
    private static final Map<Object, TaskExt> sExt = new WeakHashMap<>();

    public Rect mSourceBoundFromIntent;

    /** The OEM fields of the given Task. */
    public static TaskExt of(Object task) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(task, k -> new TaskExt());
        }
    }
}
