package com.android.server.wm;

import com.android.server.am.AmHosts003;
import com.android.server.policy.WindowManagerPolicy;

import java.lang.reflect.Proxy;

/** The window manager as 003_com's wm hooks get it from the host (the start makes none). */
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
}
