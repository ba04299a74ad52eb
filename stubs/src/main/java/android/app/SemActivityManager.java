/*
 * Stand-in for OEM members of IActivityManager: exitFreeformMode(token) puts the activity's freeform
 * task back in full screen (through Android's activity task manager); requestWaitingForOccluding()
 * asks the keyguard to wait for an occluding activity (held for the keyguard side).
 */
package android.app;

import android.os.IBinder;
import android.os.RemoteException;
import android.window.WindowContainerTransaction;

public final class SemActivityManager {
    private static volatile boolean sWaitingForOccluding;

    private SemActivityManager() {
    }

    public static void exitFreeformMode(IBinder token) throws RemoteException {
        int taskId = ActivityClient.getInstance().getTaskForActivity(token, false);
        for (ActivityManager.RunningTaskInfo task : ActivityTaskManager.getService().getTasks(Integer.MAX_VALUE, false, false, -1)) {
            if (task.taskId == taskId) {
                WindowContainerTransaction wct = new WindowContainerTransaction();
                wct.setWindowingMode(task.token, WindowConfiguration.WINDOWING_MODE_FULLSCREEN);
                ActivityTaskManager.getService().getWindowOrganizerController().applyTransaction(wct);
            }
        }
    }

    public static void requestWaitingForOccluding() throws RemoteException {
        sWaitingForOccluding = true;
    }

    public static boolean isWaitingForOccluding() {
        return sWaitingForOccluding;
    }
}
