package com.android.server.policy;

import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;

import android.content.Context;
import android.content.res.OemFrameworkResources;
import android.hardware.display.DisplayManager;
import android.view.WindowManagerPolicyConstants.PointerEventListener;

import com.android.server.LocalServices;
import com.android.server.input.InputManagerInternal;
import com.android.server.input.InputManagerService;
import com.android.server.wm.DisplayPolicy;
import com.android.server.wm.WindowManagerInternal;
import com.android.server.wm.WindowManagerService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import start.HostServices;
import start.Part003Rest;
import start.Start;

import sun.misc.Unsafe;

/**
 * The host window manager's part for 003rest's policy tests: the start boots part 003, then the window
 * manager gives the registry's OEM phone window policy (on a device with the OEM framework) its default display's policy and the local
 * services Android 15's policy init reads (window and input manager), and inits it. The window manager
 * keeps the pointer listeners the policy registers. The display policy's resources are the OEM
 * framework's (its home gesture height 17105326, which Android 15's framework lacks).
 */
final class HostWindowPolicy {
    final List<PointerEventListener> pointers = new ArrayList<>();
    final OpPhoneWindowManager policy;

    HostWindowPolicy(Context host) throws Exception {
        Context context = new OemFrameworkResources.Device(host); // a device with the OEM framework
        Start.boot(context, new Part003Rest());
        policy = (OpPhoneWindowManager) OpPhoneWindowManagerInjector.getInstance();
        WindowManagerService wms = HostServices.wms(context, policy);
        Object display = get(get(wms, "mRoot"), "mDefaultDisplay");
        set(display, "mAppTransition", make("com.android.server.wm.AppTransition", context, wms, display));
        LocalServices.addService(WindowManagerInternal.class,
                (WindowManagerInternal) make("com.android.server.wm.WindowManagerService$LocalService", wms));
        // the default display's policy (set before init); its window manager has no display to rotate
        WindowManagerService bare = (WindowManagerService) unsafe().allocateInstance(WindowManagerService.class);
        set(bare, "mGlobalLock", get(wms, "mGlobalLock"));
        set(bare, "mRoot", unsafe().allocateInstance(Class.forName("com.android.server.wm.RootWindowContainer")));
        set(get(bare, "mRoot"), "mChildren", make("com.android.server.wm.WindowList"));
        DisplayPolicy displayPolicy = (DisplayPolicy) unsafe().allocateInstance(DisplayPolicy.class);
        set(displayPolicy, "mService", bare);
        set(displayPolicy, "mContext", context);
        // the OEM framework's: the home gesture area is 30 px high
        set(displayPolicy, "mCurrentUserResources", new OemFrameworkResources(host.getResources(), 17105326, 30));
        set(policy, "mDefaultDisplayPolicy", displayPolicy);
        set(policy, "mDefaultDisplay", context.getSystemService(DisplayManager.class).getDisplay(0));
        InputManagerService input = (InputManagerService) unsafe().allocateInstance(InputManagerService.class);
        set(input, "mNative", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Class.forName("com.android.server.input.NativeInputManagerService")}, (p, m, a) -> null));
        LocalServices.addService(InputManagerInternal.class,
                (InputManagerInternal) make("com.android.server.input.InputManagerService$LocalService", input));
        policy.init(context, (WindowManagerPolicy.WindowManagerFuncs) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WindowManagerPolicy.WindowManagerFuncs.class}, (p, m, a) -> {
                    if (m.getName().equals("registerPointerEventListener")) {
                        pointers.add((PointerEventListener) a[0]);
                    } else if (m.getName().equals("unregisterPointerEventListener")) {
                        pointers.remove(a[0]);
                    }
                    return m.getReturnType() == boolean.class ? (Object) false
                            : m.getReturnType() == int.class ? (Object) 0 : null;
                }));
    }

    private static Object make(String cls, Object... args) throws Exception {
        Constructor<?> c = Class.forName(cls).getDeclaredConstructors()[0];
        c.setAccessible(true);
        return c.newInstance(args);
    }

    private static Unsafe unsafe() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (Unsafe) f.get(null);
    }
}
