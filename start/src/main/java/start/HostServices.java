package start;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Display;
import android.view.DisplayInfo;

import com.android.server.AnimationThread;
import com.android.server.LocalServices;
import com.android.server.ServiceThread;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.SemActivityManagerService;
import com.android.server.appop.AppOpsCheckingServiceImpl;
import com.android.server.appop.AppOpsCheckingServiceInterface;
import com.android.server.appop.AppOpsService;
import com.android.server.policy.MultiDisplayManagerInternalFuncs;
import com.android.server.policy.WindowManagerPolicy;
import com.android.server.wm.ActivityTaskManagerService;
import com.android.server.wm.MultiWindowManagerInternal;
import com.android.server.wm.WindowManagerService;

import com.samsung.android.desktopmode.SemDesktopModeManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

import sun.misc.Unsafe;

/**
 * The host's own services (Android 15's real classes) that the parts hand their objects to, made on
 * first use for a context and shared by every part started with it.
 */
public final class HostServices {
    private static Context sContext;
    private static ActivityManagerService sAms;
    private static Context sAtmContext;
    private static ActivityTaskManagerService sAtm;
    private static Context sWmsContext;
    private static WindowManagerService sWms;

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
            sAms = HostData.belowRoot(() -> c.newInstance(new ActivityManagerService.Injector(context) {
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
            }, thread));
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
     * The host's WindowManagerService for the OEM window-manager helpers (one per context): Android 15's class
     * made without its constructor, which needs the whole system server (input, display and power services,
     * surfaces), and given what the OEM code reads of it: its context, locks and handlers (the main one on the
     * caller's looper), the activity manager binder, the window policy, the surface placer (its layout stays
     * deferred: laying windows out is the host's own work), and a root that holds the default display (its
     * DisplayContent with the display's info, base size and configuration), ready. The host AMS is handed it
     * (ActivityManagerService.setWindowManager's field).
     */
    public static synchronized WindowManagerService wms(Context context, WindowManagerPolicy policy) {
        if (sWms != null && sWmsContext == context) {
            return sWms;
        }
        try {
            WindowManagerService wms = (WindowManagerService) unsafe().allocateInstance(WindowManagerService.class);
            set(wms, "mContext", context);
            set(wms, "mWindowMap", new HashMap<>());
            set(wms, "mGlobalLock", make("com.android.server.wm.WindowManagerGlobalLock"));
            Constructor<?> h = Class.forName("com.android.server.wm.WindowManagerService$H").getDeclaredConstructor(WindowManagerService.class);
            h.setAccessible(true);
            set(wms, "mH", h.newInstance(wms));
            set(wms, "mPolicy", policy);
            set(wms, "mAnimationHandler", new Handler(AnimationThread.getHandler().getLooper()));
            set(wms, "mActivityManager", ActivityManager.getService());
            set(wms, "mDisplayReady", true);
            // the host's layout is its own: surface placement stays deferred here
            Object placer = make("com.android.server.wm.WindowSurfacePlacer", wms);
            Method defer = placer.getClass().getDeclaredMethod("deferLayout");
            defer.setAccessible(true);
            defer.invoke(placer);
            set(wms, "mWindowPlacerLocked", placer);
            Object root = unsafe().allocateInstance(Class.forName("com.android.server.wm.RootWindowContainer"));
            Object display = unsafe().allocateInstance(Class.forName("com.android.server.wm.DisplayContent"));
            Display d = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            DisplayInfo info = new DisplayInfo();
            d.getDisplayInfo(info);
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.windowConfiguration.setBounds(new Rect(0, 0, info.logicalWidth, info.logicalHeight));
            set(display, "mDisplayId", Display.DEFAULT_DISPLAY);
            set(display, "isDefaultDisplay", true);
            set(display, "mDisplay", d);
            set(display, "mDisplayInfo", info);
            set(display, "mBaseDisplayWidth", info.logicalWidth);
            set(display, "mBaseDisplayHeight", info.logicalHeight);
            set(display, "mFullConfiguration", config);
            set(display, "mWmService", wms);
            @SuppressWarnings("unchecked")
            List<Object> displays = (List<Object>) make("com.android.server.wm.WindowList");
            displays.add(display);
            set(root, "mChildren", displays);
            set(root, "mDefaultDisplay", display);
            set(root, "mWmService", wms);
            set(wms, "mRoot", root);
            ams(context).mWindowManager = wms;
            sWms = wms;
            sWmsContext = context;
            return wms;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The window manager's multi-window side (the part's MultiWindowManagerInternal over the host window
     * manager, as the OEM window manager makes it): its multi-window policy is initialised with the window
     * policy, and the host AMS's OEM multi-window service is handed to it.
     */
    public static MultiWindowManagerInternal multiWindowInternal(Context context, WindowManagerPolicy policy) {
        MultiWindowManagerInternal multiWindow = new MultiWindowManagerInternal(wms(context, policy));
        try {
            Method init = MultiWindowManagerInternal.class.getDeclaredMethod("initPolicy");
            init.setAccessible(true);
            init.invoke(multiWindow);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        multiWindow.setMultiWindowManagerService(SemActivityManagerService.of(ams(context)).mMultiWindowManager);
        return multiWindow;
    }

    private static Unsafe unsafe() throws ReflectiveOperationException {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (Unsafe) f.get(null);
    }

    private static Object make(String className, Object... args) throws ReflectiveOperationException {
        for (Constructor<?> c : Class.forName(className).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    /** Reads a field of target that the host keeps private, declared in its class or higher up. */
    static Object get(Object target, String name) throws ReflectiveOperationException {
        return field(target, name).get(target);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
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
