package com.android.server.wm;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.DisplayInfo;
import android.view.WindowManager;

import com.android.server.policy.SemWindowState;

import java.lang.reflect.Proxy;

/** The host's windows as the OEM window manager hands them to its helpers (Android 9 WindowState members). */
final class WmWindows {
    private WmWindows() {
    }

    /** A window's state; the OEM helpers read it through SemWindowState. */
    static final class Win {
        /**
         * Defaults to the base application type and to visible, so a bare Win is a plain app
         * window.
         */
        int baseType = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        final WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
        int systemUiVisibility;
        boolean visible = true;
        DisplayInfo displayInfo;
        Rect appBounds = new Rect();
        DisplayCutout cutout;
        boolean centerAlign;
    }

    static DisplayInfo display(int width, int height, int rotation) {
        DisplayInfo info = new DisplayInfo();
        info.logicalWidth = width;
        info.logicalHeight = height;
        info.rotation = rotation;
        return info;
    }

    static SemWindowState window(Win w) {
        return (SemWindowState) Proxy.newProxyInstance(SemWindowState.class.getClassLoader(),
                new Class<?>[] {SemWindowState.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDisplayInfo": return w.displayInfo;
                        // A copy is returned each call, so a helper that changes the rect leaves
                        // appBounds as set.
                        case "getAppBounds": return new Rect(w.appBounds);
                        case "getDisplayCutout": return w.cutout;
                        // No main window is ever found, so helpers that look one up get null.
                        case "findMainWindow": return null;
                        case "getAttrs": return w.attrs;
                        case "getSystemUiVisibility": return w.systemUiVisibility;
                        case "getBaseType": return w.baseType;
                        case "isVisibleLw": return w.visible;
                        // The helper's argument is stored back on the record, so a test can read
                        // centerAlign after the call; null is returned because the method has no
                        // result.
                        case "setCenterAlign": w.centerAlign = (Boolean) args[0]; return null;
                        // Identity hash and equality make each proxy equal only to itself, so it
                        // can key maps and sets.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "Window{type=" + w.baseType + "}";
                        default: break;
                    }
                    // Proxy throws NullPointerException when a handler returns null for a
                    // primitive result, so each primitive type used gets a zero or false.
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    if (r == float.class) return 0f;
                    return null;
                });
    }
}
