package start;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.IApplicationToken;

import com.android.server.LocalServices;
import com.android.server.ServiceThread;
import com.android.server.am.ActivityManagerService;
import com.android.server.appop.AppOpsCheckingServiceImpl;
import com.android.server.appop.AppOpsCheckingServiceInterface;
import com.android.server.appop.AppOpsService;
import com.android.server.policy.MultiDisplayManagerInternalFuncs;
import com.android.server.policy.MultiWindowManagerPolicy;
import com.android.server.policy.WindowManagerPolicy;
import com.android.server.wm.ActivityTaskManagerService;

import com.samsung.android.desktopmode.SemDesktopModeManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The host's own services (Android 15's real classes) that the parts hand their objects to, made on
 * first use for a context and shared by every part started with it.
 */
public final class HostServices {
    private static Context sContext;
    private static ActivityManagerService sAms;
    private static Context sAtmContext;
    private static ActivityTaskManagerService sAtm;

    private HostServices() {
    }

    /**
     * The host's ActivityManagerService, made with its injector constructor: its app ops service is
     * made for real over files of the context; its UI thread is the main looper.
     */
    public static synchronized ActivityManagerService ams(Context context) {
        if (sAms != null && sContext == context) {
            return sAms;
        }
        try {
            ServiceThread thread = new ServiceThread("ActivityManager", 0, false);
            thread.start();
            Constructor<ActivityManagerService> c = ActivityManagerService.class.getDeclaredConstructor(
                    ActivityManagerService.Injector.class, ServiceThread.class);
            c.setAccessible(true);
            sAms = c.newInstance(new ActivityManagerService.Injector(context) {
                @Override
                public AppOpsService getAppOpsService(File recentAccessesFile, File storageFile, Handler handler) {
                    File accesses = new File(context.getFilesDir(), "appops_accesses.xml");
                    File storage = new File(context.getFilesDir(), "appops.xml");
                    try {
                        Constructor<AppOpsCheckingServiceImpl> impl = AppOpsCheckingServiceImpl.class.getDeclaredConstructor(
                                File.class, Object.class, Handler.class, Context.class, SparseArray.class);
                        impl.setAccessible(true);
                        LocalServices.removeServiceForTest(AppOpsCheckingServiceInterface.class);
                        LocalServices.addService(AppOpsCheckingServiceInterface.class,
                                impl.newInstance(storage, new Object(), handler, context, new SparseArray<int[]>()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return new AppOpsService(accesses, storage, handler, context);
                }

                @Override
                public Handler getUiHandler(ActivityManagerService service) {
                    return new Handler(Looper.getMainLooper());
                }
            }, thread);
            sContext = context;
            return sAms;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host AMS if the start made one (see ams(context)), else null. */
    public static synchronized ActivityManagerService madeAms() {
        return sAms;
    }

    /** The host's ActivityTaskManagerService, started (its ActivityTaskManagerInternal in LocalServices). */
    public static synchronized ActivityTaskManagerService atm(Context context) {
        if (sAtm != null && sAtmContext == context) {
            return sAtm;
        }
        try {
            sAtm = new ActivityTaskManagerService(context);
            Method start = ActivityTaskManagerService.class.getDeclaredMethod("start");
            start.setAccessible(true);
            start.invoke(sAtm);
            sAtmContext = context;
            return sAtm;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The host window manager's multi-display side as the desktop display policy calls it: a desktop
     * display is active while the display exists and the desktop mode runs.
     */
    public static MultiDisplayManagerInternalFuncs multiDisplayInternal(Context context) {
        return new MultiDisplayManagerInternalFuncs() {
            @Override
            public boolean isDexDisplayActivated(int displayId) {
                return SemDesktopModeManager.isDesktopMode()
                        && context.getSystemService(DisplayManager.class).getDisplay(displayId) != null;
            }

            @Override
            public void reevaluateStatusBarVisibility(int displayId) {
            }

            @Override
            public void requestLayoutTraversal(int displayId) {
            }
        };
    }

    /**
     * The host window manager's multi-window side as the multi-window policy calls it, until the
     * part's own MultiWindowManagerInternal joins: no floating window is forced hidden, no snap
     * window runs, and freeform tasks are resized through the activity task manager.
     */
    public static MultiWindowManagerPolicy.MultiWindowManagerInternalFuncs multiWindowInternal() {
        return new MultiWindowManagerPolicy.MultiWindowManagerInternalFuncs() {
            @Override
            public void forceHideFloatingMultiWindowLw(WindowManagerPolicy.WindowState windowState) {
            }

            @Override
            public int getImeTargetFreeformTaskId() {
                return -1;
            }

            @Override
            public Rect getLaunchBoundsForMetaKeyEvent(WindowManagerPolicy.WindowState windowState, int keyCode) {
                return null;
            }

            @Override
            public boolean isExpandedDockedStackLocked() {
                return false;
            }

            @Override
            public boolean isForceHideFloatingMultiWindow() {
                return false;
            }

            @Override
            public boolean isMinimizedDock() {
                return false;
            }

            @Override
            public boolean isSnapWindowRunning() {
                return false;
            }

            @Override
            public void resizeFreeformTask(IApplicationToken token, Rect bounds) {
            }
        };
    }

    /**
     * The host window manager as the window policy calls it (WindowManagerFuncs): the window
     * manager's lock is one object; rotation, layout and the rest of its work are the host's own and
     * are not done here, so each call answers as a window manager with nothing to do (no value, 0,
     * false).
     */
    public static WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs() {
        Object lock = new Object();
        return (WindowManagerPolicy.WindowManagerFuncs) Proxy.newProxyInstance(
                WindowManagerPolicy.WindowManagerFuncs.class.getClassLoader(),
                new Class<?>[] {WindowManagerPolicy.WindowManagerFuncs.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getWindowManagerLock")) {
                        return lock;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class || type == long.class || type == float.class) {
                        return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
                    }
                    return null;
                });
    }
}
