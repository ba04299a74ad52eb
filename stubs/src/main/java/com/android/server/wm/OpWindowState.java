/*
 * Stand-in for the OEM members of WindowState that the window policy uses. Android 15's WindowState is
 * package-private, so the policy reaches its attributes, owner pid, token, home type and activity
 * token through here, and a window's activity can be marked no-history; the OEM long-screenshot mark of
 * a window (longshotStart/Stop) is held here beside each window.
 */
package com.android.server.wm;

import android.os.IBinder;
import android.view.WindowManager;

import com.android.server.policy.WindowManagerPolicy;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class OpWindowState {
    private static final Set<Object> sLongshot = Collections.newSetFromMap(new WeakHashMap<>());

    private OpWindowState() {
    }

    public static WindowManager.LayoutParams getAttrs(WindowManagerPolicy.WindowState w) {
        return ((WindowState) w).getAttrs();
    }

    public static int getWindowPid(WindowManagerPolicy.WindowState w) {
        return ((WindowState) w).getPid();
    }

    public static IBinder getWindowToken(WindowManagerPolicy.WindowState w) {
        return ((WindowState) w).getWindowToken();
    }

    /** The token of the window's activity, or null for a window without one. */
    public static IBinder getAppToken(WindowManagerPolicy.WindowState w) {
        ActivityRecord r = ((WindowState) w).mActivityRecord;
        return r == null ? null : r.token;
    }

    /** The activity of appToken leaves no history once left (the quick-pay chooser marks the pay app). */
    public static void addNoHistory(IBinder appToken) {
        ActivityRecord r = ActivityRecord.forTokenLocked(appToken);
        if (r != null) {
            r.intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
    }

    public static boolean isActivityTypeHome(WindowManagerPolicy.WindowState w) {
        return ((WindowState) w).isActivityTypeHome();
    }

    public static void longshotStart(WindowManagerPolicy.WindowState w) {
        synchronized (sLongshot) {
            sLongshot.add(w);
        }
    }

    public static void longshotStop(WindowManagerPolicy.WindowState w) {
        synchronized (sLongshot) {
            sLongshot.remove(w);
        }
    }
}
