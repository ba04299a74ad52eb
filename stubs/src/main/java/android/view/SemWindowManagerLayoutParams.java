/*
 * Stand-in for the OEM field WindowManager.LayoutParams.samsungFlags and its setter
 * semAddExtensionFlags: extra window flags of the OEM window manager, held per LayoutParams object.
 */
package android.view;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class SemWindowManagerLayoutParams {
    private static final Map<WindowManager.LayoutParams, Integer> sFlags =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SemWindowManagerLayoutParams() {
    }

    public static void semAddExtensionFlags(WindowManager.LayoutParams attrs, int flags) {
        sFlags.put(attrs, samsungFlags(attrs) | flags);
    }

    public static int samsungFlags(WindowManager.LayoutParams attrs) {
        Integer flags = sFlags.get(attrs);
        return flags == null ? 0 : flags;
    }
}
