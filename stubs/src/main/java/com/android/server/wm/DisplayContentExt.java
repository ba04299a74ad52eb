/*
 * Stand-in for the DisplayContent state that Android 15 lacks: what the window manager tells the iris
 * display chip about the front window (mOpIrisWindowInfo, an OEM field) and the windows that taps
 * outside a window ignore (mTapExcludedWindows, Android R's). Held beside each DisplayContent for as
 * long as the display lives.
 */
package com.android.server.wm;

import com.ixlalor.iris.OpIrisWindowInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class DisplayContentExt {
    private static final Map<Object, DisplayContentExt> sExt = new WeakHashMap<>();

    public OpIrisWindowInfo mOpIrisWindowInfo = new OpIrisWindowInfo();
    public final ArrayList<WindowState> mTapExcludedWindows = new ArrayList<>();

    /** The OEM fields of the given DisplayContent. */
    public static DisplayContentExt of(Object displayContent) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(displayContent, k -> new DisplayContentExt());
        }
    }
}
