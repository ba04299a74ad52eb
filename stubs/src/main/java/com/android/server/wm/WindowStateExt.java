/*
 * Stand-in for the fields that the OEM framework added to WindowState: whether the window may reach
 * into the camera notch (mIsNotchUnLimited) and whether it is laid out in compat (16:9) mode
 * (mIsAppWindowCompat). Held beside each WindowState for as long as the window lives.
 */
package com.android.server.wm;

import java.util.Map;
import java.util.WeakHashMap;

public final class WindowStateExt {
    private static final Map<Object, WindowStateExt> sExt = new WeakHashMap<>();

    public boolean mIsNotchUnLimited;
    public boolean mIsAppWindowCompat;

    /** The OEM fields of the given WindowState. */
    public static WindowStateExt of(Object windowState) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(windowState, k -> new WindowStateExt());
        }
    }
}
