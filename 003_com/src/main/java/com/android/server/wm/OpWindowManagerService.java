/*
 * A binder-published service that adds window-manager behaviour. It picks the screen rotation
 * animation, decides when a toast should carry its caller's name, and keeps a per-uid force-dark
 * flag that strips the light-status-bar appearance. It also relays window-state bundles and
 * split-screen changes to registered observers. Configuration arrives as a JSON array: it is read
 * once in bootComplete and again on each ConfigObserver push, and it is written into static fields
 * of OpWindowManagerServiceInjector and TaskSnapshotSurface. bootComplete must run before
 * notifyWindowStateChange or notifySplitScreenModeChange can deliver anything, since both drop
 * their work while mHandler is null.
 */
package com.android.server.wm;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_RECENTS;
import static android.app.WindowConfiguration.WINDOWING_MODE_PINNED;
import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.IOpWindowManager;
import android.view.IOpWindowStateObserver;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.android.internal.os.BackgroundThread;
import com.android.server.LocalServices;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.OpBGFrozenInjector;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra controls to the window manager service, published as a binder service.
 */
public class OpWindowManagerService extends IOpWindowManager.Stub implements IOpWindowManagerService {

    private static final String TAG = "OpWindowManagerService";
    /**
     * Name under which publish registers this binder with ServiceManager, so clients look it up by
     * this string.
     */
    private static final String OP_WM_SERVICE = "oneplus_windowmanagerservice";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Config name passed to both ConfigObserver and ConfigGrabber, so the first read and later
     * pushes come from the same source.
     */
    private static final String WINDOW_MANAGER_CONFIG_NAME = "Window_Manager_Config";
    /**
     * Passed to OpLandscapeAppAnimationImprovement in place of a real transit value when home or
     * recents has focus; it is not among the case values the switch in
     * createScreenRotationAnimation matches.
     */
    public static final int TRANSIT_ACTIVITY_HOME_TYPE_ROTATION = -2;

    /**
     * Held only while the two parsed package lists are swapped into the injector's static fields.
     */
    private static Object sConfigock = new Object();
    private static OpWindowManagerService sInstance = null;

    private ConfigObserver mWindowManagerConfigObserver;
    private Context mContext;
    private Handler mHandler;
    /**
     * Written only by updateFingerprintEnabled; stays false until that call finds at least one
     * enrolled fingerprint for the current user.
     */
    private boolean mIsFingerprintEnabled = false;
    private FingerprintManager mFingerprintManager;
    /**
     * RemoteCallbackList tracks the binder of each registered observer and drops observers whose
     * process dies, so no manual cleanup is needed for dead clients.
     */
    private final RemoteCallbackList<IOpWindowStateObserver> mOpWindowStateObservers =
                new RemoteCallbackList<IOpWindowStateObserver>();
    /**
     * Guards register and unregister on the observer list; the broadcast in
     * notifyWindowStateChange relies on RemoteCallbackList's own locking instead.
     */
    private final Object mOpWindowLock = new Object();
    /**
     * Set and read with no lock; setFullscreenScene and isFullscreenScene are its only users.
     */
    private boolean mIsFullscreen;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static OpWindowManagerService getInstance() {
        if (sInstance == null) {
             sInstance = new OpWindowManagerService();
        }
        return sInstance;
    }
    public interface SplitScreenModeListener {
        void splitScreenModeChanged(boolean isSplitScreenModeActivated);
    }
    /**
     * Returns true only when the focused window's activity type is home or recents. A missing
     * configuration logs and returns false, which sends the caller down the default-animation
     * path.
     */
    private boolean isActivityTypeHomeOrRecents(WindowState currentFocus) {
        if (currentFocus.getConfiguration() == null
                || currentFocus.getConfiguration().windowConfiguration == null) {
            Slog.v(TAG, "isActivityTypeHomeOrRecents(): null configuration, can't check ActivityType");
            return false;
        }

        final int activityType = currentFocus.getConfiguration()
                .windowConfiguration.getActivityType();

        final boolean isActivityTypeHome = (activityType == ACTIVITY_TYPE_HOME);
        final boolean isActivityTypeRecents =
                (activityType == ACTIVITY_TYPE_RECENTS);

        if (isActivityTypeHome || isActivityTypeRecents) {
             if (DEBUG) {
                Slog.v(TAG, "isActivityTypeHomeOrRecents(): currentFocus = " + currentFocus
                    + ", isActivityTypeHome=" + isActivityTypeHome
                    + ", isActivityTypeRecents=" + isActivityTypeRecents);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses the rotation animation from the old transit value and the focused window. For
     * example, transitionOld 7 gets the improved animation carrying 7. A value outside the case
     * list with a home or recents window focused gets the improved animation carrying -2. Anything
     * else gets the stock ScreenRotationAnimation built from originalRotation.
     */
    public ScreenRotationAnimation createScreenRotationAnimation(WindowManagerService windowManagerService,
                                                                  DisplayContent displayContent,
                                                                  int transitionOld,
                                                                  int originalRotation) {
        ScreenRotationAnimation screenRotationAnimation;
        switch (transitionOld) {
            // Transitions that switch apps between landscape and portrait
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 16:
            case 18:
            case 20:
                if (DEBUG) Slog.v(TAG, "createScreenRotationAnimation(): override screen " +
                        "rotation animation for apps switch between landscape and portrait");
                screenRotationAnimation =
                        new OpLandscapeAppAnimationImprovement(windowManagerService.mContext, displayContent,
                                displayContent.getDisplayRotation().isFixedToUserRotation(),
                                displayContent.hasSecureWindowOnScreen(),
                                windowManagerService, transitionOld);
                break;
            default:
                if (displayContent.mCurrentFocus != null &&
                        isActivityTypeHomeOrRecents(displayContent.mCurrentFocus)) {
                    if (DEBUG) Slog.v(TAG, "createScreenRotationAnimation(): override screen " +
                            "rotation animation for special case that landscape recents back to launcher");
                    screenRotationAnimation =
                            new OpLandscapeAppAnimationImprovement(windowManagerService.mContext, displayContent,
                                    displayContent.getDisplayRotation().isFixedToUserRotation(),
                                    displayContent.hasSecureWindowOnScreen(),
                                    windowManagerService, TRANSIT_ACTIVITY_HOME_TYPE_ROTATION);
                } else {
                    if (DEBUG) Slog.v(TAG, "createScreenRotationAnimation(): new default " +
                            "screen rotation animation");
                    screenRotationAnimation =
                            new ScreenRotationAnimation(displayContent, originalRotation);
                    // Only the default path clears the recorded source intent and the
                    // start-from-recents flag; both improved-animation paths leave them as they
                    // were.
                    OpActivityStarterInjector.setSourceIntent(null);
                    ActivityTaskManagerServiceInjector.setStartActivityFromRecents(false);
                }
        }

        return screenRotationAnimation;
    }

    /**
     * Releases any pending remote animation by calling goodToGo with TRANSIT_OLD_NONE. A missing
     * app transition or a missing remote controller only logs and does nothing else.
     */
    public void stopFreezingDisplayLocked(DisplayContent displayContent) {
        AppTransition appTransition = displayContent.mAppTransition;
        if (appTransition == null) {
            Slog.v(TAG, "stopFreezingDisplayLocked(): mAppTransition=null");
        } else {
            if (appTransition.getRemoteAnimationController() != null) {
                appTransition.getRemoteAnimationController().goodToGo(WindowManager.TRANSIT_OLD_NONE);
            } else {
                Slog.v(TAG, "stopFreezingDisplayLocked(): lastRemoteAnimationController=null");
            }
        }
    }
    /**
     * Returns true when the top activity of the focused root task belongs to a package other than
     * callingPkg. For example, a caller "a" while "b" is on top gets true. Failing that, it
     * returns true when a pinned or multi-window root task is visible in the default task display
     * area. Any exception, or a missing WMS or WindowManagerInternal, yields false.
     */
    public boolean needToAddNameForToast(String callingPkg) {
        if (DEBUG) Slog.v(TAG, "needToAddNameForToast(): packageName=" + callingPkg);
        try {
            // The focused-task query runs under the system's identity, not the binder caller's;
            // the finally block restores the caller identity even when the method returns true
            // from inside the try.
            long origId = Binder.clearCallingIdentity();
            try {
                final ActivityTaskManager.RootTaskInfo focusedStackInfo =
                        ActivityTaskManager.getService().getFocusedRootTaskInfo();
                ComponentName componentName = null;
                if (focusedStackInfo != null && focusedStackInfo.topActivity != null) {
                    componentName = focusedStackInfo.topActivity;
                }
                // A null callingPkg or no top activity skips this test and falls through to the
                // visibility check.
                if (componentName != null && callingPkg != null
                        && !callingPkg.equals(componentName.getPackageName())) {
                    return true;
                }
            } finally {
                Binder.restoreCallingIdentity(origId);
            }

            WindowManagerService wm = (WindowManagerService) ServiceManager.getService(Context.WINDOW_SERVICE);
            if (wm == null) {
                Slog.w(TAG, "Can't get WMS. Do nothing.");
                return false;
            }

            WindowManagerInternal wmInternal = LocalServices.getService(
                    WindowManagerInternal.class);
            if (wmInternal == null) {
                return false;
            }

            // The window manager lock is held while reading root-task visibility so the task
            // hierarchy cannot change mid-check.
            synchronized (wm.getWindowManagerLock()) {
                if (wm.mRoot.getDefaultTaskDisplayArea().isRootTaskVisible(WINDOWING_MODE_PINNED) ||
                        wm.mRoot.getDefaultTaskDisplayArea().isRootTaskVisible(WINDOWING_MODE_MULTI_WINDOW)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "Exception while checking window status: " + e);
            return false;
        }

        return false;
    }

    /**
     * Makes this object reachable by other processes under OP_WM_SERVICE; the context argument is
     * only logged.
     */
    public void publish(Context context) {
        if (DEBUG) Slog.d(TAG, "publish context=" + context);
        ServiceManager.addService(OP_WM_SERVICE, asBinder());
    }

    @Override
    public List<String> getQuickReplyList(int num) {
        return OpQuickReplyInjector.getQuickReplyList(num);
    }

    @Override
    public void exitQuickReply() {
        OpQuickReplyInjector.exitQuickReply();
    }

    /**
     * Checks the current static list, which a config update may replace wholesale at any time.
     */
    public boolean isInNavGestureFullscreenList(String pkg) {
        return OpWindowManagerServiceInjector.sNavGestureFullscreenList.contains(pkg);
    }

    /**
     * Stores the context and creates a handler on the background thread's looper; both
     * handler-dependent notifiers need this handler. The null check means a repeated call never
     * registers a second observer. The closing grab applies whatever config already exists,
     * without waiting for a push.
     */
    public void bootComplete(Context context) {
        mContext = context;
        mHandler = new Handler(BackgroundThread.getHandler().getLooper());
        if (mWindowManagerConfigObserver == null) {
            mWindowManagerConfigObserver = new ConfigObserver(mContext, mHandler,
                    new WindowManagerConfigUpdater(), WINDOW_MANAGER_CONFIG_NAME);
            mWindowManagerConfigObserver.register();
        }
        final ConfigGrabber configGrabber = new ConfigGrabber(mContext, WINDOW_MANAGER_CONFIG_NAME);
        resolveWindowManagerConfigFromJSON(configGrabber.grabConfig());
    }

    /**
     * Routes each config push from ConfigObserver into the same parser that bootComplete uses.
     */
    class WindowManagerConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray configJSONArray) {
            resolveWindowManagerConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Each array element is an object with "name" and "value". Four names are recognised and
     * others are ignored. Package lists are built locally and published only if non-empty, so a
     * config naming no packages keeps the previous list. The scale fraction is kept only in (0,
     * 1]: "0.5" is applied, while "0" or "1.5" is ignored. The mismatch time is kept when it is at
     * least 0. Any parse error stops the loop: scalar values already applied stay, but neither
     * list is published.
     */
    private void resolveWindowManagerConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) return;
        try {
            Slog.v(TAG, "[OnlineConfig] update config start");
            ArrayList<String> configList = new ArrayList<String>();
            ArrayList<String> navGestureFullscreenConfigList = new ArrayList<String>();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject json = jsonArray.getJSONObject(i);
                if ("op_force_not_size_compat_app_config".equals(json.getString("name"))) {
                    JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    int listSize = defaultEnabledAppListJsonArray.length();
                    for(int n = 0; n < listSize; ++n) {
                        String pkgName = defaultEnabledAppListJsonArray.getString(n);
                        configList.add(pkgName);
                        if (DEBUG) Slog.d(TAG, "add force not size compat app pkg:" + pkgName);
                    }
                } else if ("op_snapshot_scale_fraction_config".equals(json.getString("name"))) {
                    // A non-numeric string throws NumberFormatException here; the generic catch
                    // below logs it.
                    float newValue = Float.valueOf(json.getString("value"));
                    if (newValue > 0.0f && newValue <= 1.0f) {
                        OpWindowManagerServiceInjector.sOpSnapshotScaleFraction = newValue;
                        if (DEBUG) Slog.d(TAG, "update sOpSnapshotScaleFraction to " + newValue);
                    }
                } else if ("op_snapshot_mismatch_time_config".equals(json.getString("name"))) {
                    long newValue = Long.valueOf(json.getString("value"));
                    if (newValue >= 0) {
                        TaskSnapshotSurface.SIZE_MISMATCH_MINIMUM_TIME_MS = newValue;
                        if (DEBUG) Slog.d(TAG, "update SIZE_MISMATCH_MINIMUM_TIME_MS to " + newValue);
                    }
                } else if ("op_force_nav_gesture_fullscreen_app_config".equals(json.getString("name"))) {
                    JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    int listSize = defaultEnabledAppListJsonArray.length();
                    for(int n = 0; n < listSize; ++n) {
                        String pkgName = defaultEnabledAppListJsonArray.getString(n);
                        navGestureFullscreenConfigList.add(pkgName);
                        if (DEBUG) Slog.d(TAG, "add force NavGesture fullscreen app pkg:" + pkgName);
                    }
                }
            }
            // Whole list references are swapped in rather than the shared lists being mutated, so
            // readers see either the old list or the new one.
            synchronized (sConfigock) {
                if (configList.size() > 0) {
                    OpWindowManagerServiceInjector.sForceNotSizeCompatList = configList;
                }
                if (navGestureFullscreenConfigList.size() > 0) {
                    OpWindowManagerServiceInjector.sNavGestureFullscreenList = navGestureFullscreenConfigList;
                }
            }
            Slog.v(TAG, "[OnlineConfig] update config complete");
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] WindowManagerConfigUpdater, error message:" + e.getMessage());
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] WindowManagerConfigUpdater, error message:" + e.getMessage());
        }
    }

    /**
     * Last value the owning app reported through updateForceDarkFlag; it applies only while that
     * app's uid matches mLastUpdateUid.
     */
    boolean mOpForceDarkStatus = false;
    /**
     * Starts at 0 and changes only together with mOpForceDarkStatus, when the caller owns the
     * focused app.
     */
    int mLastUpdateUid;
    /**
     * Clears APPEARANCE_LIGHT_STATUS_BARS from vis when the flag is set and newFocus belongs to
     * the uid that set it. For example, vis holding LIGHT_STATUS_BARS plus other bits comes back
     * with only the other bits. Any other case, including a null newFocus, returns vis unchanged.
     */
    public int forceDarkSystemUI(WindowState newFocus, int vis) {
        if (newFocus != null && (mLastUpdateUid == newFocus.mOwnerUid) &&
            mOpForceDarkStatus) {
            vis &= ~WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        }
        return vis;
    }

    /**
     * Does no work when both the status and the calling uid match the stored pair. Otherwise it
     * accepts the update only if the default display's focused app runs under the caller's uid, so
     * an app can set the flag only while it is in focus. Exceptions are logged and leave the
     * stored pair unchanged.
     */
    public void updateForceDarkFlag(boolean lightStatus) {
        // Read before clearCallingIdentity, because after clearing, getCallingUid would report
        // this process instead of the caller.
        int uid = Binder.getCallingUid();
        if (lightStatus != mOpForceDarkStatus || uid != mLastUpdateUid) {
            long origId = Binder.clearCallingIdentity();
            try {
                WindowManagerService wm = (WindowManagerService) ServiceManager.getService(Context.WINDOW_SERVICE);
                if (wm == null) {
                    Slog.w(TAG, "Null WMS, Skip Updating Force-Dark Flag.");
                    return;
                }
                synchronized (wm.getWindowManagerLock()) {
                    DisplayContent mainDisplayContent = wm.getDefaultDisplayContentLocked();
                    ActivityRecord app = mainDisplayContent.mFocusedApp;
                    if (app.info.applicationInfo.uid == uid) {
                        mOpForceDarkStatus = lightStatus;
                        mLastUpdateUid = uid;
                    }
                }
            } catch (Exception e) {
                Slog.w(TAG, "Update Force-Dark Flag Exception " + e.getMessage());
            } finally {
                Binder.restoreCallingIdentity(origId);
            }
        }
    }

    /**
     * Requires REAL_GET_TASKS of the caller and throws SecurityException otherwise.
     */
    @Override
    public void registerOpWindowStateObserver(IOpWindowStateObserver observer) {
        if (checkCallingPermission("android.permission.REAL_GET_TASKS") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission android.permission.REAL_GET_TASKS");
        }
        Slog.i(TAG, "registerOpWindowStateObserver from pid=" + Binder.getCallingPid()
                + " uid=" + Binder.getCallingUid());
        synchronized (mOpWindowLock) {
            mOpWindowStateObservers.register(observer);
        }
    }

    @Override
    public void unregisterOpWindowStateObserver(IOpWindowStateObserver observer) {
        if (checkCallingPermission("android.permission.REAL_GET_TASKS") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission android.permission.REAL_GET_TASKS");
        }
        Slog.i(TAG, "unregisterOpWindowStateObserver from pid=" + Binder.getCallingPid()
                + " uid=" + Binder.getCallingUid());
        synchronized (mOpWindowLock) {
            mOpWindowStateObservers.unregister(observer);
        }
    }

    /**
     * Posts the broadcast to the handler so the binder caller does not wait on each observer. A
     * RemoteException from one observer is logged and the loop moves on to the next. Before
     * bootComplete the handler is null and the bundle is silently dropped.
     */
    @Override
    public void notifyWindowStateChange(final Bundle winStateInfo) {
        if (checkCallingPermission("android.permission.REAL_GET_TASKS") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission android.permission.REAL_GET_TASKS");
        }
        try {
            if (null == mHandler) {
                return;
            }
            mHandler.post(() -> {
                // beginBroadcast must be paired with finishBroadcast; RemoteCallbackList allows
                // only one broadcast at a time.
                final int size = mOpWindowStateObservers.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    final IOpWindowStateObserver listener =
                            mOpWindowStateObservers.getBroadcastItem(i);
                    try {
                        listener.onWindowStateChange(winStateInfo);
                    } catch (RemoteException e) {
                        Slog.e(TAG, "Error notifyWindowStateChange changed event.", e);
                    }
                }
                mOpWindowStateObservers.finishBroadcast();
            });
        } catch (Exception e) {
            Slog.e(TAG, "Exception notifyWindowStateChange changed event.", e);
        }
    }

    /**
     * Returns the distinct package names of non-finishing activities in the recent task with this
     * id, in forAllActivities order. For example, activities from packages a, b and a give [a, b].
     * It returns null when WMS, the recent-task list or the task is missing, or on any exception.
     */
    @Override
    public List<String> getTaskPkgList(int taskId) {
        if (checkCallingPermission("android.permission.REAL_GET_TASKS") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission android.permission.REAL_GET_TASKS");
        }
        if (DEBUG) {
            Slog.i(TAG, "getTaskPkgList from pid=" + Binder.getCallingPid()
                + " uid=" + Binder.getCallingUid());
        }
        try {
            WindowManagerService wm = (WindowManagerService) ServiceManager.getService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return null;
            }
            // The activity task manager's global lock is held so the task's activities cannot
            // change during the walk.
            synchronized (wm.mAtmService.mGlobalLock) {
                if (wm.mAtmService.getRecentTasks() == null) {
                    return null;
                }
                Task tr = wm.mAtmService.getRecentTasks().getTask(taskId);
                if (tr == null) {
                    return null;
                }
                final ArrayList<String> actList = new ArrayList<String>();
                tr.forAllActivities((r) -> {
                    if (!r.finishing && !actList.contains(r.packageName)) {
                        actList.add(r.packageName);
                    }
                });
                return actList;
            }
        } catch (Exception e) {
            Slog.e(TAG, "getTaskPkgList() failed ", e);
            return null;
        }
    }

    /**
     * Requires DEVICE_POWER. The app locker hears about it only when IS_APP_LOCKER_ENABLED is set;
     * quick reply and the background-frozen injector hear about it on every call.
     */
    public void setKeyguardDone(boolean keyguardDone) {
        if (checkCallingPermission("android.permission.DEVICE_POWER") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires permission android.permission.DEVICE_POWER");
        }
        if (OpAppLockerInjector.IS_APP_LOCKER_ENABLED) {
            OpAppLockerInjector.setKeyguardDone(keyguardDone);
        }
        OpQuickReplyInjector.setKeyguardDone(keyguardDone);
        OpBGFrozenInjector.screenStateChangedEvent(keyguardDone);
    }

    public void clearAppLockerPassedList() {
        OpAppLockerInjector.clearAppLockerPassedList();
    }

    public boolean isPackageInPassedList(String packageName) {
        if (DEBUG) Slog.v(TAG, "isPackageInPassedList = " + OpAppLockerInjector.isPackageInPassedList(packageName));
        return OpAppLockerInjector.isPackageInPassedList(packageName);
    }

    public void addAppLockerPassedPackage(String packageName) {
        if (DEBUG) Slog.v(TAG, "addAppLockerPassedPackage(): packageName=" + packageName);
        OpAppLockerInjector.addAppLockerPassedPackage(packageName);
    }
    public boolean isKeyguardDone() {
        if (DEBUG) Slog.v(TAG, "isKeyguardDone = " + OpAppLockerInjector.isKeyguardDone());
        return OpAppLockerInjector.isKeyguardDone();
    }

    /**
     * Checks the permission against the caller's pid and app id, with -1 as the owning uid and
     * exported set to true. A null permission name is reported as denied without any lookup.
     */
    private int checkCallingPermission(String permission) {
        if (permission == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        return ActivityManagerService.checkComponentPermission(permission,
                Binder.getCallingPid(), UserHandle.getAppId(Binder.getCallingUid()), -1, true);
    }

    public boolean isFingerprintEnabled() {
        return mIsFingerprintEnabled;
    }

    /**
     * Returns true when the activity for the token is visible and may not show over the lock
     * screen. An unknown token logs an error and returns false.
     */
    @Override
    public boolean needOverrideStopActivityVisibility(IBinder token) {
        ActivityRecord r = ActivityRecord.isInRootTaskLocked(token);
        if (r != null) {
            return !r.canShowWhenLocked() && r.isVisible();
        }
        Slog.e(TAG, "needOverrideStopActivityVisibility: r is null!");
        return false;
    }

    /**
     * Returns at once unless OpFeatures reports support for feature 60. The manager is fetched
     * once, and only on devices that declare the fingerprint system feature. On each call the
     * current user's enrolled fingerprints are counted, and one or more sets the flag. Any
     * exception forces the flag to false, and the caller identity is restored in finally.
     */
    @Override
    public void updateFingerprintEnabled() {
        if (!OpFeatures.isSupport(new int[] { 60 })) {
            return;
        }
        int fingerprintCount = 0;
        long origId = Binder.clearCallingIdentity();
        try {
            Context context = ActivityThread.currentActivityThread().getSystemContext();
            int userId = ActivityManager.getService().getCurrentUser().id;
            if (mFingerprintManager == null) {
                if (context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
                    mIsFingerprintEnabled = false;
                    mFingerprintManager =
                            context.getSystemService(FingerprintManager.class);
                }
            }
            if (mFingerprintManager != null) {
                List<Fingerprint> fps = mFingerprintManager.getEnrolledFingerprints(userId);
                if (fps != null) {
                    fingerprintCount = fps.size();
                }
                mIsFingerprintEnabled = fingerprintCount > 0;
                Slog.i(TAG, "FP_ACCELERATE: mIsFingerprintEnabled=" + mIsFingerprintEnabled);
            }
        } catch (Exception ex) {
            mIsFingerprintEnabled = false;
            Slog.i(TAG, "FP_ACCELERATE: failed to get fingerprintCount: " + ex);
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
    }
    /**
     * Guards both the split-screen state and the listener list, including while listeners are
     * being called.
     */
    private Object mSplitScreenModeLock = new Object();
    private boolean mSplitScreenModeActivated = false;
    private ArrayList<SplitScreenModeListener> mSplitScreenModeListeners = new ArrayList<>();
    /**
     * Records and announces only real changes, so a repeated value returns early. Listeners run on
     * the handler thread under the lock, and they receive the field's value at delivery time
     * rather than at posting time. Without a handler the state still updates but no listener is
     * called.
     */
    public void notifySplitScreenModeChange(boolean activated) {
        synchronized (mSplitScreenModeLock) {
            if (mSplitScreenModeActivated == activated) {
                return;
            }
            mSplitScreenModeActivated = activated;
            if (DEBUG) Slog.d(TAG, "notifySplitScreenModeChange:  " + mSplitScreenModeActivated);
        }
        if (mHandler != null) {
            mHandler.post(() -> {
                synchronized (mSplitScreenModeLock) {
                    for (SplitScreenModeListener splitScreenModeListener : mSplitScreenModeListeners) {
                        splitScreenModeListener.splitScreenModeChanged(mSplitScreenModeActivated);
                    }
                }
            });
        }
    }
    public boolean isSplitScreenModeActivated() {
        synchronized (mSplitScreenModeLock) {
            return mSplitScreenModeActivated;
        }
    }

    /**
     * A listener that is already registered is not added again, so it receives each change once.
     */
    public void registeSplitScreenModeListener(SplitScreenModeListener splitScreenModeListener) {
        synchronized (mSplitScreenModeLock) {
            if (!mSplitScreenModeListeners.contains(splitScreenModeListener)) {
                mSplitScreenModeListeners.add(splitScreenModeListener);
            }
        }
    }

    public void unregisteSplitScreenModeListener(SplitScreenModeListener splitScreenModeListener) {
        synchronized (mSplitScreenModeLock) {
            mSplitScreenModeListeners.remove(splitScreenModeListener);
        }
    }
    /**
     * Unsynchronised setter for mIsFullscreen; isFullscreenScene below reads it back.
     */
    public void setFullscreenScene(boolean enable) {
        mIsFullscreen = enable;
    }
    public boolean isFullscreenScene() {
        return mIsFullscreen;
    }
}
