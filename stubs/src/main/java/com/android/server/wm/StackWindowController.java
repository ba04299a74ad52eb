/*
 * Stand-in for Android 9's com.android.server.wm.StackWindowController (absent from Android 15): the window
 * side of an activity stack, its TaskStack (mContainer), shown on a display's DisplayContent when the window
 * manager has that display.
 */
package com.android.server.wm;

public class StackWindowController {
    public final TaskStack mContainer;

    public StackWindowController(int stackId, Object displayContent, int windowingMode, int activityType) {
        mContainer = new TaskStack(stackId, windowingMode, activityType);
    }
}
