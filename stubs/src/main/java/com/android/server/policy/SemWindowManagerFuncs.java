/*
 * Stand-in for Android 9 / OEM members of WindowManagerPolicy.WindowManagerFuncs that Android 15
 * lacks: input consumers (a window that takes a display's touches), the input method window and the
 * bounds of the task stacks. The host's input dispatch is not here: a consumer holds its receiver
 * factory until it is dismissed; the IME window is the one the host last reported.
 */
package com.android.server.policy;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.RemoteException;
import android.view.InputChannel;
import android.view.InputEventReceiver;

public final class SemWindowManagerFuncs {
    private static volatile SemWindowState sInputMethodWindow;

    private SemWindowManagerFuncs() {
    }

    /** Makes the receiver of a consumer's events. */
    public interface InputEventReceiverFactory {
        InputEventReceiver createInputEventReceiver(InputChannel inputChannel, Looper looper);
    }

    /** A consumer of a display's input. */
    public static final class InputConsumer {
        public final String mName;
        public final int mDisplayId;
        public final InputEventReceiverFactory mFactory;
        private boolean mDismissed;

        InputConsumer(String name, int displayId, InputEventReceiverFactory factory) {
            mName = name;
            mDisplayId = displayId;
            mFactory = factory;
        }

        public void dismiss() {
            mDismissed = true;
        }

        public boolean isDismissed() {
            return mDismissed;
        }
    }

    public static InputConsumer createInputConsumer(WindowManagerPolicy.WindowManagerFuncs funcs, Looper looper,
            String name, InputEventReceiverFactory factory, int displayId) {
        return new InputConsumer(name, displayId, factory);
    }

    public static SemWindowState getInputMethodWindowLw(WindowManagerPolicy.WindowManagerFuncs funcs) {
        return sInputMethodWindow;
    }

    public static void setInputMethodWindowLw(SemWindowState win) {
        sInputMethodWindow = win;
    }

    /** The bounds of the first task of the windowing mode and activity type (0 any), else empty. */
    public static void getStackBounds(WindowManagerPolicy.WindowManagerFuncs funcs, int windowingMode,
            int activityType, Rect outBounds) {
        outBounds.setEmpty();
        try {
            for (ActivityManager.RunningTaskInfo task : ActivityTaskManager.getService().getTasks(Integer.MAX_VALUE, false, false, -1)) {
                if ((windowingMode == 0 || task.getWindowingMode() == windowingMode)
                        && (activityType == 0 || task.getActivityType() == activityType)) {
                    outBounds.set(task.configuration.windowConfiguration.getBounds());
                    return;
                }
            }
        } catch (RemoteException | RuntimeException e) {
            outBounds.setEmpty();
        }
    }
}
