package com.android.server.am;

import android.app.ActivityTaskManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Slog;

import com.android.server.wm.ActivityTaskManagerService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The OEM companion of ActivityManagerService (missing from the sources; written from its callers,
 * the virtual screen manager VSManagerService/VSSession/VSScreen). One per ActivityManagerService.
 * It keeps the VS mode (on/off and the client activity that runs the session), switches the picture
 * in picture support of the task manager, asks for an oom adj update, finds the client process of
 * an activity and clears the tasks of a VS display. On Android 15 the task state lives in
 * ActivityTaskManagerService (package wm): its package-private members are reached by reflection.
 */
public final class SamsungActivityManagerService {
    private static final String TAG = "SamsungActivityManager";
    private static final Map<ActivityManagerService, SamsungActivityManagerService> sInstances = new WeakHashMap<>();

    private final ActivityManagerService mAm;
    private boolean mVSMode;
    private IBinder mVSActivity;
    /** Used when the activity manager has no task manager (then nothing else reads the flag). */
    private boolean mSupportsPictureInPicture;

    private SamsungActivityManagerService(ActivityManagerService am) {
        this.mAm = am;
    }

    /** The companion of the given activity manager, made on first use. */
    public static SamsungActivityManagerService getSamsungActivityManagerService(ActivityManagerService am) {
        synchronized (sInstances) {
            return sInstances.computeIfAbsent(am, SamsungActivityManagerService::new);
        }
    }

    /** VS mode on with the activity (token) of the session's client, or off (activity null). */
    public synchronized void setVSMode(boolean on, IBinder clientActivity) {
        this.mVSMode = on;
        this.mVSActivity = on ? clientActivity : null;
        Slog.i(TAG, "setVSMode " + on);
    }

    public synchronized boolean isVSMode() {
        return this.mVSMode;
    }

    /** The activity token of the running VS session's client, null when VS mode is off. */
    public synchronized IBinder getVSActivity() {
        return this.mVSActivity;
    }

    /** Sets whether picture in picture is supported and returns the previous value. */
    public boolean setSupportsPictureInPicture(boolean supports) {
        ActivityTaskManagerService atm = this.mAm != null ? this.mAm.mActivityTaskManager : null;
        if (atm == null) {
            synchronized (this) {
                boolean old = this.mSupportsPictureInPicture;
                this.mSupportsPictureInPicture = supports;
                return old;
            }
        }
        try {
            Field f = ActivityTaskManagerService.class.getDeclaredField("mSupportsPictureInPicture");
            f.setAccessible(true);
            synchronized (atm) {
                boolean old = f.getBoolean(atm);
                f.setBoolean(atm, supports);
                return old;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ActivityTaskManagerService.mSupportsPictureInPicture", e);
        }
    }

    /** Recomputes the oom adj of every process (after the VS screen's visible apps changed). */
    public void updateOomAdj() {
        // Before the task manager is joined (setActivityTaskManager) there is no process state to adjust.
        if (this.mAm == null || this.mAm.mOomAdjuster == null || this.mAm.mAtmInternal == null) {
            return;
        }
        synchronized (this.mAm) {
            this.mAm.updateOomAdjLocked(0 /* OOM_ADJ_REASON_NONE */);
        }
    }

    /**
     * The binder of the application thread that runs the given activity (token), so a caller can
     * watch the client process die; null when the activity is unknown or has no process.
     */
    public IBinder getApplicationToken(IBinder activityToken) {
        if (activityToken == null) {
            return null;
        }
        try {
            Class<?> record = Class.forName("com.android.server.wm.ActivityRecord");
            Method forToken = record.getDeclaredMethod("forTokenLocked", IBinder.class);
            forToken.setAccessible(true);
            Object r = forToken.invoke(null, activityToken);
            if (r == null) {
                return null;
            }
            Field app = record.getDeclaredField("app");
            app.setAccessible(true);
            Object wpc = app.get(r);
            if (wpc == null) {
                return null;
            }
            Method getThread = wpc.getClass().getDeclaredMethod("getThread");
            getThread.setAccessible(true);
            Object thread = getThread.invoke(wpc);
            return thread == null ? null : ((IInterface) thread).asBinder();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("com.android.server.wm.ActivityRecord", e);
        }
    }

    /** Removes every task of the display (the VS screen being cleared). Returns how many were removed. */
    public int clearVSDisplay(int displayId) {
        ActivityTaskManagerService atm = this.mAm != null ? this.mAm.mActivityTaskManager : null;
        if (atm == null) {
            return 0;
        }
        int removed = 0;
        long ident = Binder.clearCallingIdentity();
        try {
            List<ActivityTaskManager.RootTaskInfo> roots = atm.getAllRootTaskInfosOnDisplay(displayId);
            if (roots == null) {
                return 0;
            }
            for (ActivityTaskManager.RootTaskInfo root : roots) {
                int[] ids = root.childTaskIds != null && root.childTaskIds.length > 0
                        ? root.childTaskIds : new int[] {root.taskId};
                for (int id : ids) {
                    if (atm.removeTask(id)) {
                        removed++;
                    }
                }
            }
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
        Slog.i(TAG, "clearVSDisplay " + displayId + ": " + removed + " tasks removed");
        return removed;
    }
}
