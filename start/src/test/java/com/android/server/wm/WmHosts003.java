package com.android.server.wm;

import com.android.server.am.AmHosts003;
import com.android.server.policy.WindowManagerPolicy;

import java.lang.reflect.Proxy;

/** The window manager as 003_com's wm hooks get it from the host (the start makes none). */
public final class WmHosts003 {
    private WmHosts003() {
    }

    /**
     * The activity task manager's handler H and task supervisor, which the host makes in
     * ActivityTaskManagerService.initialize (not run in the start): H on the display thread's looper,
     * a supervisor of the activity task manager on the same looper.
     */
    public static void initialize(ActivityTaskManagerService atm) throws ReflectiveOperationException {
        if (atm.mH == null) {
            java.lang.reflect.Constructor<?> h = Class.forName(ActivityTaskManagerService.class.getName() + "$H")
                    .getDeclaredConstructor(ActivityTaskManagerService.class, android.os.Looper.class);
            h.setAccessible(true);
            AmHosts003.set(atm, "mH", h.newInstance(atm, com.android.server.DisplayThread.get().getLooper()));
        }
        if (atm.mTaskSupervisor == null) {
            atm.mTaskSupervisor = new ActivityTaskSupervisor(atm, atm.mH.getLooper());
        }
    }

    /**
     * A window manager (its policy only) handed to the activity task manager: the keyguard is
     * secure when keyguardSecure is true; other policy calls answer false/0/null.
     */
    public static WindowManagerService wms(ActivityTaskManagerService atm, boolean keyguardSecure)
            throws ReflectiveOperationException {
        WindowManagerService wms = (WindowManagerService) AmHosts003.unsafe().allocateInstance(WindowManagerService.class);
        WindowManagerPolicy policy = (WindowManagerPolicy) Proxy.newProxyInstance(
                WindowManagerPolicy.class.getClassLoader(), new Class<?>[] {WindowManagerPolicy.class},
                (p, m, a) -> m.getName().equals("isKeyguardSecure") ? keyguardSecure
                        : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null);
        AmHosts003.set(wms, "mPolicy", policy);
        AmHosts003.set(wms, "mAtmService", atm);
        atm.mWindowManager = wms;
        return wms;
    }
    /**
     * A window manager with a default display (and its display manager side) as the per-app refresh
     * rate asks it: layout requests wait on its (paused) animation thread.
     */
    public static WindowManagerService displayWindowManager(ActivityTaskManagerService atm)
            throws ReflectiveOperationException {
        WindowManagerService wms = wms(atm, false);
        DisplayContent display = (DisplayContent) AmHosts003.unsafe().allocateInstance(DisplayContent.class);
        AmHosts003.set(display, "mDisplayId", android.view.Display.DEFAULT_DISPLAY);
        RootWindowContainer root = (RootWindowContainer) AmHosts003.unsafe().allocateInstance(RootWindowContainer.class);
        WindowList<DisplayContent> displays = new WindowList<>();
        displays.add(display);
        AmHosts003.set(root, "mChildren", displays);
        AmHosts003.set(wms, "mRoot", root);
        AmHosts003.set(wms, "mGlobalLock", new WindowManagerGlobalLock());
        android.os.HandlerThread animation = new android.os.HandlerThread("animation");
        animation.start();
        org.robolectric.Shadows.shadowOf(animation.getLooper()).pause();
        AmHosts003.set(wms, "mAnimationHandler", new android.os.Handler(animation.getLooper()));
        AmHosts003.set(wms, "mWindowPlacerLocked", new WindowSurfacePlacer(wms));
        AmHosts003.set(wms, "mAnimator", AmHosts003.unsafe().allocateInstance(WindowAnimator.class));
        java.lang.reflect.Constructor<?> local = Class.forName("com.android.server.display.DisplayManagerService$LocalService")
                .getDeclaredConstructor(com.android.server.display.DisplayManagerService.class);
        local.setAccessible(true);
        AmHosts003.set(wms, "mDisplayManagerInternal", local.newInstance(AmHosts003.unsafe().allocateInstance(
                com.android.server.display.DisplayManagerService.class)));
        return wms;
    }

    /** A window of the activity on the window manager's default display. */
    public static WindowState window(WindowManagerService wms, ActivityRecord r) throws ReflectiveOperationException {
        WindowState window = WmHostsMw.window(wms.getDefaultDisplayContentLocked());
        AmHosts003.set(window, "mActivityRecord", r);
        AmHosts003.set(window, "mToken", r);
        AmHosts003.set(window, "mAttrs", new android.view.WindowManager.LayoutParams());
        return window;
    }

    /** A resumed activity of pkg (in a task of its own); its token is what the app holds. */
    public static ActivityRecord activity(String pkg, String cls) throws ReflectiveOperationException {
        ActivityRecord r = (ActivityRecord) AmHosts003.unsafe().allocateInstance(ActivityRecord.class);
        android.content.ComponentName component = new android.content.ComponentName(pkg, cls);
        AmHosts003.set(r, "packageName", pkg);
        AmHosts003.set(r, "mActivityComponent", component);
        AmHosts003.set(r, "shortComponentName", component.flattenToShortString());
        AmHosts003.set(r, "intent", new android.content.Intent().setComponent(component));
        AmHosts003.set(r, "mFullConfiguration", new android.content.res.Configuration());
        AmHosts003.set(r, "task", AmHosts003.unsafe().allocateInstance(Task.class));
        Object token = AmHosts003.unsafe().allocateInstance(Class.forName(ActivityRecord.class.getName() + "$Token"));
        AmHosts003.set(token, "mActivityRef", new java.lang.ref.WeakReference<>(r));
        AmHosts003.set(r, "token", token);
        return r;
    }
}
