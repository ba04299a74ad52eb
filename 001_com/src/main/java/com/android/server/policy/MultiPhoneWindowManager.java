package com.android.server.policy;

import android.app.ActivityClient;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Slog;
import android.view.IApplicationToken;
import android.view.View;
import android.window.WindowContainerTransaction;

import java.util.List;

/**
 * The phone's multi-window policy: freeform windows (resizing, minimizing, hiding over other
 * windows) and the smart pop-up view service that shows floating notifications of chosen apps.
 */
public class MultiPhoneWindowManager implements MultiWindowManagerPolicy {
    private static final String TAG = "MultiPhoneWindowManager";
    static final ComponentName SMART_POPUP_VIEW_SERVICE =
            new ComponentName("com.android.systemui", "com.android.systemui.smartpopupview.SmartPopupViewService");

    MultiWindowManagerInternalFuncs mMultiWindowInternal;
    private WindowManagerPolicy mPolicy;
    private Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mOverlappedFreeformWithNaviBar;
    private boolean mQuickPanelExpanded;
    /** Whether the smart pop-up view service is bound, and the packages it shows (comma-separated). */
    boolean mIsSmartPopUpServiceBind;
    String mPackageInSmartPopupView;
    private final ServiceConnection mSmartPopupConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void init(MultiWindowManagerInternalFuncs multiWindowInternal, WindowManagerPolicy policy) {
        mMultiWindowInternal = multiWindowInternal;
        mPolicy = policy;
        mContext = ((PhoneWindowManager) policy).mContext;
        ((SemPhoneWindowManager<?, ?, MultiPhoneWindowManager>) policy).mMultiWindowPolicy = this;
    }

    @Override
    public boolean isLockTaskModeEnabled() {
        try {
            return ActivityTaskManager.getService().getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public boolean isQuickPanelExpanded() {
        return mQuickPanelExpanded;
    }

    /** Floating (freeform) windows are hidden while the multi-window side asks for it. */
    boolean shouldBeHiddenByMultiWindowPolicy(SemWindowState win) {
        return mMultiWindowInternal.isForceHideFloatingMultiWindow()
                && win.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    void setOverlappedFreeformWithNaviBar(boolean overlapped) {
        mOverlappedFreeformWithNaviBar = overlapped;
    }

    void resizeFreeformTask(IApplicationToken token, Rect bounds) {
        mMultiWindowInternal.resizeFreeformTask(token, bounds);
    }

    Rect getLaunchBoundsForMetaKeyEvent(SemWindowState win, int keyCode) {
        return mMultiWindowInternal.getLaunchBoundsForMetaKeyEvent(win, keyCode);
    }

    /** Moves the freeform task of the activity token to the back, where it waits minimized. */
    void minimizeFreeform(IBinder token) {
        ActivityClient.getInstance().moveActivityTaskToBack(token, true);
    }

    /** Minimizes every freeform task of the display, on the policy's thread. */
    void minimizeAllFreeformTasks(int displayId) {
        mHandler.post(new MultiPhoneWindowManagerMinimizeAllRunnable(this, displayId));
    }

    static void _lambda$minimizeAllFreeformTasks$0(MultiPhoneWindowManager policy, int displayId) {
        try {
            WindowContainerTransaction toBack = new WindowContainerTransaction();
            List<ActivityManager.RunningTaskInfo> tasks = ActivityTaskManager.getService().getTasks(Integer.MAX_VALUE, false, false, displayId);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
                    toBack.reorder(task.token, false);
                }
            }
            ActivityTaskManager.getService().getWindowOrganizerController().applyTransaction(toBack);
        } catch (RemoteException e) {
            Slog.w(TAG, "minimizeAllFreeformTasks: " + e);
        }
    }

    void bindSmartPopupView() {
        mIsSmartPopUpServiceBind = mContext.bindServiceAsUser(new Intent().setComponent(SMART_POPUP_VIEW_SERVICE),
                mSmartPopupConnection, Context.BIND_AUTO_CREATE, UserHandle.CURRENT);
    }

    void unBindSmartPopupView() {
        if (mIsSmartPopUpServiceBind) {
            mContext.unbindService(mSmartPopupConnection);
            mIsSmartPopUpServiceBind = false;
        }
    }

    /**
     * The window whose system UI flags apply: the focused window, unless it floats (freeform), in
     * which case the top full-screen opaque window under it (or the focus when there is none).
     */
    static SemWindowState getCandidateWindowState(SemWindowState focused, SemWindowState topFullscreenOpaque) {
        if (focused != null && focused.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM
                && topFullscreenOpaque != null) {
            return topFullscreenOpaque;
        }
        return focused != null ? focused : topFullscreenOpaque;
    }

    /**
     * A floating focused window does not take the system bars into or out of immersive mode: the
     * immersive flags then follow the window under it only.
     */
    static int adjustImmersiveFlags(SemWindowState focused, SemWindowState candidate, int vis) {
        if (focused != null && focused != candidate
                && focused.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            int candidateVis = PolicyControl.getSystemUiVisibility(candidate, null);
            vis = (vis & ~immersive) | (candidateVis & immersive);
        }
        return vis;
    }
}
