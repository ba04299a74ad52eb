package com.android.server.wm;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.RemoteException;
import android.util.Slog;
import android.view.Display;
import android.view.WindowManager;

import com.android.server.policy.SamsungWindowManagerPolicy;
import com.android.server.policy.SemPhoneWindowManager;
import com.samsung.android.server.virtualspace.VSSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * The OEM side of the window manager service: what it offers the OEM window policy
 * (SamsungWindowManagerFuncs) and its helpers (aspect ratio, custom starting windows). State that
 * the OEM input and display drivers report (pen, one-hand operation, virtual screen, display size)
 * is set by the host through the setters.
 */
public class SamsungWindowManagerService implements SamsungWindowManagerPolicy.SamsungWindowManagerFuncs {
    final WindowManagerService mService;
    final Context mContext;
    SamsungWindowManagerPolicy mSamsungPolicy;
    private volatile int mPenState;
    private volatile boolean mOneHandOpSpec;
    private volatile boolean mVSVisible;
    private final int[] mInitialDisplaySize = new int[4];
    private IntConsumer mDisplayPolicyConfiguration;

    /** The host's window policy (OEM PhoneWindowManager; Android 9's WindowManagerService.mPolicy). */
    SemPhoneWindowManager<?, ?, ?> mPolicy;
    /** Per-app maximum aspect ratio (full-screen apps). */
    public final AspectRatioController mAspectRatioController = new AspectRatioController();
    /** App-declared starting windows. */
    final CustomStartingWindowController mCustomStartingWindowController = new CustomStartingWindowController();

    public SamsungWindowManagerService(Context context, WindowManagerService service) {
        mContext = context;
        mService = service;
    }

    public void setPolicyHost(SemPhoneWindowManager<?, ?, ?> policy) {
        mPolicy = policy;
    }

    /** As the OEM window manager does once its policy is set: its helpers load what they saved. */
    public void init() {
        mAspectRatioController.init(this);
        mCustomStartingWindowController.init(this);
    }

    public AspectRatioController getAspectRatioController() {
        return mAspectRatioController;
    }

    /**
     * Android 9 OEM ActivityManagerInternal.killPackageProcess: stops the package for the user and
     * gives the id of its top task (to bring it back when restart is asked), -1 when it has none.
     * Android 15's form of the stop is IActivityManager.stopAppForUser (as its own per-app aspect
     * ratio setting does).
     */
    int killPackageProcess(String packageName, int appId, int userId, String reason, boolean restart) {
        int taskId = -1;
        try {
            if (restart) {
                List<ActivityManager.RunningTaskInfo> tasks = ActivityTaskManager.getService().getTasks(
                        Integer.MAX_VALUE, false, false, Display.INVALID_DISPLAY);
                if (tasks != null) {
                    for (ActivityManager.RunningTaskInfo task : tasks) {
                        if (task.userId == userId && task.baseActivity != null
                                && packageName.equals(task.baseActivity.getPackageName())) {
                            taskId = task.taskId;
                            break;
                        }
                    }
                }
            }
            ActivityManager.getService().stopAppForUser(packageName, userId);
        } catch (RemoteException | RuntimeException e) {
            Slog.w("SamsungWindowManager", "killPackageProcess " + packageName + " (" + reason + ")", e);
        }
        return taskId;
    }

    public void setSamsungPolicy(SamsungWindowManagerPolicy policy) {
        mSamsungPolicy = policy;
    }

    public void setPenState(int state) {
        mPenState = state;
    }

    public void setOneHandOpSpec(boolean spec) {
        mOneHandOpSpec = spec;
    }

    public void setVSVisible(boolean visible) {
        mVSVisible = visible;
    }

    @Override
    public int getFocusedTaskIdLw() {
        try {
            ActivityTaskManager.RootTaskInfo focused = ActivityTaskManager.getService().getFocusedRootTaskInfo();
            return focused == null ? -1 : focused.taskId;
        } catch (RemoteException e) {
            return -1;
        }
    }

    /** The focused task's bounds (left, top, right, bottom) when it floats (freeform); none otherwise. */
    @Override
    public void getFocusedWindowInfoForScreenshotLw(ArrayList<Integer> outFloatingWindowInfo, Rect outStatusBar, Rect outSafeInset) {
        outFloatingWindowInfo.clear();
        try {
            ActivityTaskManager.RootTaskInfo focused = ActivityTaskManager.getService().getFocusedRootTaskInfo();
            if (focused != null && focused.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
                Rect b = focused.bounds;
                outFloatingWindowInfo.add(b.left);
                outFloatingWindowInfo.add(b.top);
                outFloatingWindowInfo.add(b.right);
                outFloatingWindowInfo.add(b.bottom);
            }
        } catch (RemoteException e) {
            outFloatingWindowInfo.clear();
        }
    }

    @Override
    public int getPenState() {
        return mPenState;
    }

    @Override
    public boolean hasOneHandOpSpec() {
        return mOneHandOpSpec;
    }

    @Override
    public boolean isVSVisible() {
        return mVSVisible;
    }

    @Override
    public void notifyInitialDisplaySizeForAspectRatio(int width, int height, int initHeight, int navigationBarHeight) {
        mInitialDisplaySize[0] = width;
        mInitialDisplaySize[1] = height;
        mInitialDisplaySize[2] = initHeight;
        mInitialDisplaySize[3] = navigationBarHeight;
    }

    /** The window manager's display policy configuration: hands the window policy a display's size. */
    public void setDisplayPolicyConfiguration(IntConsumer configuration) {
        mDisplayPolicyConfiguration = configuration;
    }

    /**
     * Hands the window policy the display's size again (which the policy's size-dependent state, such as the
     * mobile keyboard's height, is taken from) and asks the window manager to lay the display out again.
     */
    @Override
    public void reconfigureDisplay(int displayId) {
        if (mDisplayPolicyConfiguration != null) {
            mDisplayPolicyConfiguration.accept(displayId);
        }
        if (mService != null) {
            mService.requestTraversal();
        }
    }

    // Virtual space (VSManagerService, VSScreen): the OEM window manager's side of a session.
    /** The running virtual space session, null when none. */
    private volatile VSSession mVSSession;
    private boolean mInTouchMode = true;
    private boolean mInMouseStylusMode;
    private int mFocusedDisplayId = Display.DEFAULT_DISPLAY;

    public void setVSSession(VSSession session) {
        mVSSession = session;
    }

    /** Sets touch mode on every display and gives the previous mode. */
    public synchronized boolean setInTouchMode(boolean inTouch) {
        boolean old = mInTouchMode;
        mInTouchMode = inTouch;
        if (mService != null) {
            mService.setInTouchModeOnAllDisplays(inTouch);
        }
        return old;
    }

    /** OEM mouse/stylus pointer mode; gives the previous mode. */
    public synchronized boolean setInMouseStylusMode(boolean inMouseStylus) {
        boolean old = mInMouseStylusMode;
        mInMouseStylusMode = inMouseStylus;
        return old;
    }

    /** Shows the IME of one display on another (Android 15: the displays' IME policies). */
    public void migrateImeWindows(int displayId, int targetDisplayId) {
        if (mService != null) {
            if (displayId != Display.DEFAULT_DISPLAY) {
                mService.setDisplayImePolicy(displayId, WindowManager.DISPLAY_IME_POLICY_FALLBACK_DISPLAY);
            }
            mService.setDisplayImePolicy(targetDisplayId, WindowManager.DISPLAY_IME_POLICY_LOCAL);
        }
    }

    /** Lays the windows out again (after the status bar changed). */
    public void performLayout() {
        if (mService != null) {
            mService.requestTraversal();
        }
    }

    /** The display's logical size follows its surface's size. */
    public void setScaledDisplaySize(int displayId, int width, int height) {
        if (mService != null) {
            mService.setForcedDisplaySize(displayId, width, height);
        }
    }

    /** Recomputes the display's orientation from its windows. */
    public void updateOrientation(int displayId) {
        if (mService != null) {
            mService.updateRotation(false, false);
        }
    }

    /** Fixes the display's rotation. */
    public void setDisplayRotation(int displayId, int rotation, boolean freeze) {
        if (mService != null && freeze) {
            mService.freezeDisplayRotation(displayId, rotation, "SamsungWindowManager");
        }
    }

    /** Gives the display the focus (moved to top); false when there is no such display. */
    public synchronized boolean setFocusedDisplay(int displayId, boolean moveToTop) {
        if (mContext.getSystemService(DisplayManager.class).getDisplay(displayId) == null) {
            return false;
        }
        mFocusedDisplayId = displayId;
        if (mService != null && moveToTop) {
            mService.moveDisplayToTopIfAllowed(displayId);
        }
        return true;
    }

    /** Focuses the display unless it has the focus already. */
    public synchronized void ensureFocusedDisplay(int displayId) {
        if (mFocusedDisplayId != displayId) {
            setFocusedDisplay(displayId, true);
        }
    }
}
