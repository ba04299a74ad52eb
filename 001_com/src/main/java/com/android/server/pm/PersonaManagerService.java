package com.android.server.pm;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;

import com.samsung.android.knox.SemPersonaManager;

/** The knox persona (container) service ("persona"); here what the window policy asks of it. */
public class PersonaManagerService extends Binder {
    /** No container keyguard is shown. */
    static final int NO_KEYGUARD_OWNER = -1301;
    private final Context mContext;
    private KnoxKeyguardScrimView mKeyguardScrim;

    public PersonaManagerService(Context context) {
        mContext = context;
    }

    /** The container user whose keyguard shows now: the current user, if a locked container. */
    public int getShownKeyguardOwner() {
        int user = ActivityManager.getCurrentUser();
        KeyguardManager keyguard = mContext.getSystemService(KeyguardManager.class);
        return SemPersonaManager.isKnoxId(user) && keyguard != null && keyguard.isDeviceLocked(user)
                ? user : NO_KEYGUARD_OWNER;
    }

    /**
     * Whether the container user has a visible task, in the given windowing mode (0 any) on the
     * given display (-1 any).
     */
    public boolean isKnoxWindowExist(int userId, int windowingMode, int displayId) {
        try {
            for (ActivityManager.RunningTaskInfo task : ActivityTaskManager.getService().getTasks(Integer.MAX_VALUE, false, false, displayId)) {
                if (task.userId == userId && task.isVisible
                        && (windowingMode == 0 || task.getWindowingMode() == windowingMode)) {
                    return true;
                }
            }
        } catch (RemoteException e) {
            return false;
        }
        return false;
    }

    /**
     * The scrim that covers the screen while a container's keyguard comes up (shown on a switch to
     * a locked container, hidden by the container keyguard or after 5 s without one). Made on
     * first use, on the calling thread's looper.
     */
    public synchronized KnoxKeyguardScrimView getKeyguardScrim() {
        if (mKeyguardScrim == null) {
            mKeyguardScrim = new KnoxKeyguardScrimView(mContext);
        }
        return mKeyguardScrim;
    }
}
