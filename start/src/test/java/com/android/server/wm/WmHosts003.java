package com.android.server.wm;

import com.android.server.am.AmHosts003;
import com.android.server.policy.WindowManagerPolicy;

import java.lang.reflect.Proxy;

/** The host's window-manager objects as 003_com's wm hooks get them (the start's window manager: HostServices.wms). */
public final class WmHosts003 {
    private WmHosts003() {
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
        Task task = (Task) AmHosts003.unsafe().allocateInstance(Task.class);
        AmHosts003.set(task, "mFullConfiguration", new android.content.res.Configuration());
        AmHosts003.set(task, "mReturnBounds", new android.graphics.Rect());
        AmHosts003.set(r, "task", task);
        Object token = AmHosts003.unsafe().allocateInstance(Class.forName(ActivityRecord.class.getName() + "$Token"));
        AmHosts003.set(token, "mActivityRef", new java.lang.ref.WeakReference<>(r));
        AmHosts003.set(r, "token", token);
        return r;
    }
}
