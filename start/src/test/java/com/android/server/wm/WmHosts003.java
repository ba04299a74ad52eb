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
}
