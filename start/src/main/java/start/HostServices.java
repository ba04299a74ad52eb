package start;

import android.app.ActivityManager;
import android.app.ActivityManagerInternal;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.DisplayManagerInternal;
import android.os.Handler;
import android.util.Pools;
import android.util.SparseArray;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.SurfaceControl;

import com.android.server.AnimationThread;
import com.android.server.DisplayThread;
import com.android.server.LocalServices;
import com.android.server.PackageWatchdog;
import com.android.server.ServiceThread;
import com.android.server.UiThread;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.HostLmkd;
import com.android.server.am.PendingIntentController;
import com.android.server.am.SemActivityManagerService;
import com.android.server.appop.AppOpsCheckingServiceImpl;
import com.android.server.appop.AppOpsCheckingServiceInterface;
import com.android.server.appop.AppOpsService;
import com.android.server.display.DisplayManagerService;
import com.android.server.firewall.IntentFirewall;
import com.android.server.input.InputManagerService;
import com.android.server.pm.UserManagerInternal;
import com.android.server.policy.MultiDisplayManagerInternalFuncs;
import com.android.server.policy.WindowManagerPolicy;
import com.android.server.uri.UriGrantsManagerInternal;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.wm.ActivityTaskManagerService;
import com.android.server.wm.MultiWindowManagerInternal;
import com.android.server.wm.WindowManagerService;

import com.samsung.android.desktopmode.SemDesktopModeManager;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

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
    /** The intent firewall of the host AMSs (see whole). */
    private static IntentFirewall sFirewall;
    /** The final classes concrete() defined, by their base. */
    private static final Map<Class<?>, Class<?>> CONCRETE = new HashMap<>();

    private HostServices() {
    }

    /**
     * The host's ActivityManagerService, made with its injector constructor: its app ops service is
     * made for real over files of the context; its UI handler is its own, on the UI thread (where its process
     * list tells process changes to the process observers); its process list writes to the lmkd
     * stand-in (HostLmkd). What Android 15's own constructor makes and the injector's leaves out it gets as
     * that constructor makes it (whole).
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
            sAms = HostData.belowRoot(() -> whole(c.newInstance(new ActivityManagerService.Injector(context) {
                @Override
                public AppOpsService getAppOpsService(File recentAccessesFile, File storageFile, Handler none) {
                    // the injector constructor hands none: Android 15's hands its handler, on the activity manager's thread
                    Handler handler = new Handler(thread.getLooper());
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

                /** The UI thread, whose looper the activity manager's parts take; its own handler comes in whole. */
                @Override
                public Handler getUiHandler(ActivityManagerService service) {
                    return new Handler(UiThread.get().getLooper());
                }
            }, thread), context));
            HostLmkd.standIn();
            sContext = context;
            // the task manager that system_server hands the activity manager's constructor, which initialises it
            sAms.mActivityTaskManager = atm(context);
            sAms.mAtmInternal = LocalServices.getService(ActivityTaskManagerInternal.class);
            // its start(): its local side, which the task manager then takes
            if (LocalServices.getService(ActivityManagerInternal.class) == null) {
                Start.addLocal(ActivityManagerInternal.class, sAms.mInternal);
            }
            sAms.mActivityTaskManager.onActivityManagerInternalAdded();
            return sAms;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The host AMS with what its injector constructor leaves out, as Android 15's own constructor makes it: the
     * package watchdog and app errors, the provider helper with its provider map, the intent firewall (its rules
     * folder below program.root), the URI grants' local side, if the host started them, and its UI handler.
     */
    private static ActivityManagerService whole(ActivityManagerService ams, Context context)
            throws ReflectiveOperationException {
        PackageWatchdog watchdog = PackageWatchdog.getInstance(context);
        set(ams, "mPackageWatchdog", watchdog);
        set(ams, "mAppErrors", make("com.android.server.am.AppErrors", context, ams, watchdog));
        set(ams, "mCpHelper", make("com.android.server.am.ContentProviderHelper", ams, true));
        // one intent firewall a process: each one made watches its rules folder with one of the host's few inotify
        // instances for good, so a later host AMS of the process takes the first, which then answers to it
        Object firewallSide = make("com.android.server.am.ActivityManagerService$IntentFirewallInterface", ams);
        if (sFirewall == null) {
            sFirewall = new IntentFirewall((IntentFirewall.AMSInterface) firewallSide, (Handler) get(ams, "mHandler"));
        } else {
            set(sFirewall, "mAms", firewallSide);
        }
        set(ams, "mIntentFirewall", sFirewall);
        set(ams, "mUgmInternal", LocalServices.getService(UriGrantsManagerInternal.class));
        // its UI handler (the injector constructor hands the injector no service to make it with)
        set(ams, "mUiHandler", make("com.android.server.am.ActivityManagerService$UiHandler", ams));
        return ams;
    }

    /** The host AMS if the start made one (see ams(context)), else null. */
    public static synchronized ActivityManagerService madeAms() {
        return sAms;
    }

    /**
     * The host's ActivityTaskManagerService, started (its ActivityTaskManagerInternal in LocalServices) and
     * initialised as the host AMS's constructor does (its handler H on the display thread, task supervisor,
     * recent tasks, lock task controller); the host AMS holds it.
     */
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
            ActivityManagerService ams = ams(context);
            sAtm.initialize((IntentFirewall) get(ams, "mIntentFirewall"),
                    (PendingIntentController) get(ams, "mPendingIntentController"), DisplayThread.get().getLooper());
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
     * deferred: laying windows out is the host's own work), its input side (input manager, transactions, drag and
     * drop, the display's input monitor), the displays' settings, and a root that holds the default display (its
     * DisplayContent with the display's info, base size, configuration and rotation), ready. The host AMS and its
     * task manager are handed it (ActivityManagerService.setWindowManager: the task manager, its
     * supervisor and its root container take the window manager; the root is the window manager's).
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
            Handler wmsHandler = (Handler) h.newInstance(wms);
            set(wms, "mH", wmsHandler);
            set(wms, "mPolicy", policy);
            set(wms, "mAnimationHandler", new Handler(AnimationThread.getHandler().getLooper()));
            set(wms, "mActivityManager", ActivityManager.getService());
            set(wms, "mDisplayReady", true);
            // its feature flags, all off (made without reading them)
            set(wms, "mFlags", unsafe().allocateInstance(Class.forName("com.android.server.wm.WindowManagerFlags")));
            set(wms, "mInputManager", inputManager());
            // its input side as its constructor makes it: surface transactions and drag and drop
            set(wms, "mTransactionFactory", (Supplier<SurfaceControl.Transaction>) HostTransaction::new);
            set(wms, "mDragDropController", make("com.android.server.wm.DragDropController", wms, wmsHandler.getLooper()));
            // its displays' settings (kept under the data directory, which lies below program.root while it is made)
            set(wms, "mDisplayWindowSettings", make("com.android.server.wm.DisplayWindowSettings", wms,
                    HostData.belowRoot(() -> make("com.android.server.wm.DisplayWindowSettingsProvider"))));
            set(wms, "mDisplayManagerInternal", displayManagerInternal());
            // the host's layout is its own: surface placement stays deferred here
            Object placer = make("com.android.server.wm.WindowSurfacePlacer", wms);
            Method defer = placer.getClass().getDeclaredMethod("deferLayout");
            defer.setAccessible(true);
            defer.invoke(placer);
            set(wms, "mWindowPlacerLocked", placer);
            // its animator, made without its constructor (which needs surfaces), schedules no animation
            set(wms, "mAnimator", unsafe().allocateInstance(Class.forName("com.android.server.wm.WindowAnimator")));
            Object root = unsafe().allocateInstance(Class.forName("com.android.server.wm.RootWindowContainer"));
            Object display = unsafe().allocateInstance(Class.forName("com.android.server.wm.DisplayContent"));
            Display d = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            DisplayInfo info = new DisplayInfo();
            d.getDisplayInfo(info);
            info.flags |= Display.FLAG_TRUSTED; // the built-in display, which the host's display adapter trusts
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.windowConfiguration.setBounds(new Rect(0, 0, info.logicalWidth, info.logicalHeight));
            config.windowConfiguration.setRotation(info.rotation);
            set(display, "mDisplayId", Display.DEFAULT_DISPLAY);
            set(display, "isDefaultDisplay", true);
            set(display, "mDisplay", new Display(DisplayManagerGlobal.getInstance(), Display.DEFAULT_DISPLAY, info,
                    context.getResources()));
            set(display, "mDisplayInfo", info);
            set(display, "mBaseDisplayWidth", info.logicalWidth);
            set(display, "mBaseDisplayHeight", info.logicalHeight);
            set(display, "mInitialDisplayWidth", info.logicalWidth);
            set(display, "mInitialDisplayHeight", info.logicalHeight);
            set(display, "mInitialDisplayDensity", info.logicalDensityDpi);
            set(display, "mBaseDisplayDensity", info.logicalDensityDpi);
            set(display, "mFullConfiguration", config);
            set(display, "mWmService", wms);
            @SuppressWarnings("unchecked")
            List<Object> displays = (List<Object>) make("com.android.server.wm.WindowList");
            displays.add(display);
            set(root, "mChildren", displays);
            set(root, "mFullConfiguration", new Configuration(config)); // the global configuration
            Class<?> finished = Class.forName("com.android.server.wm.SurfaceAnimator$OnAnimationFinishedCallback");
            Method onFinished = Class.forName("com.android.server.wm.WindowContainer").getDeclaredMethod("onAnimationFinished",
                    int.class, Class.forName("com.android.server.wm.AnimationAdapter"));
            onFinished.setAccessible(true);
            for (Object container : new Object[] {root, display}) {
                set(container, "mConsumerWrapperPool", new Pools.SynchronizedPool<>(3)); // the containers' walks
                // its animator, as the container's constructor makes it (whose end the container is told of)
                set(container, "mSurfaceAnimator", make("com.android.server.wm.SurfaceAnimator", container,
                        Proxy.newProxyInstance(finished.getClassLoader(), new Class<?>[] {finished},
                                (proxy, method, args) -> onFinished.invoke(container, args)), wms));
                for (String override : new String[] {"mRequestedOverrideConfiguration", "mResolvedOverrideConfiguration",
                        "mMergedOverrideConfiguration"}) {
                    set(container, override, new Configuration());
                }
            }
            set(display, "mChildren", make("com.android.server.wm.WindowList")); // no task areas: the host's own
            // its rotation, which stays paused here: rotating the display is the host's own work
            Object rotation = unsafe().allocateInstance(Class.forName("com.android.server.wm.DisplayRotation"));
            set(rotation, "mDisplayContent", display);
            set(rotation, "mRotation", info.rotation);
            set(rotation, "mDeferredRotationPauseCount", 1);
            set(display, "mDisplayRotation", rotation);
            set(display, "mInputMonitor", make("com.android.server.wm.InputMonitor", wms, display));
            set(root, "mDefaultDisplay", display);
            set(root, "mFinishDisabledPackageActivitiesHelper",
                    make("com.android.server.wm.RootWindowContainer$FinishDisabledPackageActivitiesHelper", root));
            set(root, "mWmService", wms);
            set(wms, "mRoot", root);
            ActivityTaskManagerService atm = atm(context);
            set(wms, "mAtmService", atm);
            ams(context).mWindowManager = wms;
            set(atm, "mWindowManager", wms);
            set(atm, "mRootWindowContainer", root);
            Object supervisor = get(atm, "mTaskSupervisor");
            set(supervisor, "mWindowManager", wms);
            set(supervisor, "mRootWindowContainer", root);
            set(root, "mService", atm);
            set(root, "mTaskSupervisor", supervisor);
            set(root, "mWindowManager", wms);
            sWms = wms;
            sWmsContext = context;
            return wms;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The display manager's local side that the window manager asks for a display's mode: the host's own if it
     * published one, else that of Android 15's DisplayManagerService made without its constructor (which needs
     * surfaces): its lock and a logical display map that holds none of the displays, which the host's display
     * manager serves, so their modes stay the host's.
     */
    private static DisplayManagerInternal displayManagerInternal() throws ReflectiveOperationException {
        DisplayManagerInternal host = LocalServices.getService(DisplayManagerInternal.class);
        if (host != null) {
            return host;
        }
        Object displays = unsafe().allocateInstance(DisplayManagerService.class);
        set(displays, "mSyncRoot", make("com.android.server.display.DisplayManagerService$SyncRoot"));
        Object logical = unsafe().allocateInstance(Class.forName("com.android.server.display.LogicalDisplayMapper"));
        set(logical, "mLogicalDisplays", new SparseArray<>());
        set(displays, "mLogicalDisplayMapper", logical);
        return (DisplayManagerInternal) make("com.android.server.display.DisplayManagerService$LocalService", displays);
    }

    /**
     * The host's input manager as the window manager calls it: Android 15's InputManagerService made without its
     * constructor (which starts the native input reader), over a native side that keeps each display's touch mode
     * and tells whether a request changed it; the rest answers as an idle input system (no value, 0, false).
     */
    private static InputManagerService inputManager() throws ReflectiveOperationException {
        InputManagerService input = (InputManagerService) unsafe().allocateInstance(InputManagerService.class);
        Map<Integer, Boolean> touchModes = new HashMap<>();
        Class<?> nativeSide = Class.forName("com.android.server.input.NativeInputManagerService");
        set(input, "mNative", Proxy.newProxyInstance(nativeSide.getClassLoader(), new Class<?>[] {nativeSide},
                (proxy, method, args) -> {
                    if (method.getName().equals("setInTouchMode")) {
                        return !args[0].equals(touchModes.put((Integer) args[4], (Boolean) args[0]));
                    }
                    return idle(method.getReturnType());
                }));
        return input;
    }

    /**
     * A transaction of the host's surfaces: no compositor takes the window infos here, so they count as reported
     * once the transaction is applied.
     */
    private static final class HostTransaction extends SurfaceControl.Transaction {
        private final List<Runnable> mReported = new ArrayList<>();

        @Override
        public SurfaceControl.Transaction addWindowInfosReportedListener(Runnable listener) {
            mReported.add(listener);
            return this;
        }

        @Override
        public void apply(boolean sync) {
            super.apply(sync);
            mReported.forEach(Runnable::run);
            mReported.clear();
        }
    }

    /** What a call of a host side with nothing to do gives: no value, 0, false. */
    private static Object idle(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == long.class || type == float.class) {
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
        }
        return null;
    }

    /**
     * The user manager's local side as the window policy asks it, for the host's one user: on a device without
     * visible background users every display is the current user's. Of Android 15's abstract members only this is
     * given; the JVM does not need the rest, so the concrete class is made at run time with just a constructor.
     */
    public abstract static class UserManagerLocal extends UserManagerInternal {
        @Override
        public int getUserAssignedToDisplay(int displayId) {
            return ActivityManager.getCurrentUser();
        }
    }

    /** The host's user manager local side (UserManagerLocal), published unless the host has one. */
    public static synchronized void userManagerLocal() {
        if (LocalServices.getService(UserManagerInternal.class) != null) {
            return;
        }
        try {
            Start.addLocal(UserManagerInternal.class, (UserManagerInternal) concrete(UserManagerLocal.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new instance of base, an abstract host piece of this package whose other abstract methods the host
     * does not call: base with its no-argument constructor, defined once as a final class.
     */
    static synchronized Object concrete(Class<?> base) throws ReflectiveOperationException {
        Class<?> made = CONCRETE.get(base);
        if (made == null) {
            String name = Type.getInternalName(base);
            ClassWriter cw = new ClassWriter(0);
            cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, name + "Made", null, name, null);
            MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
            init.visitCode();
            init.visitVarInsn(Opcodes.ALOAD, 0);
            init.visitMethodInsn(Opcodes.INVOKESPECIAL, name, "<init>", "()V", false);
            init.visitInsn(Opcodes.RETURN);
            init.visitMaxs(1, 1);
            init.visitEnd();
            cw.visitEnd();
            made = MethodHandles.lookup().defineClass(cw.toByteArray());
            CONCRETE.put(base, made);
        }
        return made.getDeclaredConstructor().newInstance();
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

    static Object make(String className, Object... args) throws ReflectiveOperationException {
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

    static void set(Object target, String name, Object value) throws ReflectiveOperationException {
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
                    return method.getName().equals("getWindowManagerLock") ? lock : idle(method.getReturnType());
                });
    }
}
