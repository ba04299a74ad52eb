/*
 * Stand-in for Android 9's com.android.server.policy.PolicyControl (gone from Android 15) with the
 * OEM's additions: the system-wide immersive policy of the Settings.Global "policy_control" value
 * ("immersive.full|immersive.status|immersive.navigation=<package,...|apps|*>", entries joined by
 * ':'), a forced immersive mode, and the OEM gesture navigation and desktop mode switches.
 */
package com.android.server.policy;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the "policy_control" setting into two package sets, one for the status bar and one for the
 * navigation bar, and the getters OR immersive flags into a window's values when its package,
 * "apps" or "*" is listed.
 */
public final class PolicyControl {
    private static Set<String> sImmersiveStatus = new HashSet<>();
    private static Set<String> sImmersiveNavigation = new HashSet<>();
    private static boolean sForceImmersive;
    private static boolean sGestureNavBar;
    private static boolean sGestureHint;
    private static int sDexMode;

    private PolicyControl() {
    }

    public static synchronized void reloadFromSetting(Context context) {
        sImmersiveStatus = new HashSet<>();
        sImmersiveNavigation = new HashSet<>();
        String value = Settings.Global.getString(context.getContentResolver(), "policy_control");
        if (value == null) {
            return;
        }
        for (String entry : value.split(":")) {
            int eq = entry.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // Each name is kept as written: unlike Android's PolicyControl, a leading '-' does not
            // exclude that package or the apps here.
            Set<String> pkgs = new HashSet<>(Arrays.asList(entry.substring(eq + 1).split(",")));
            switch (entry.substring(0, eq)) {
                case "immersive.full":
                    sImmersiveStatus.addAll(pkgs);
                    sImmersiveNavigation.addAll(pkgs);
                    break;
                case "immersive.status":
                    sImmersiveStatus.addAll(pkgs);
                    break;
                case "immersive.navigation":
                    sImmersiveNavigation.addAll(pkgs);
                    break;
                default:
                    break;
            }
        }
    }

    private static boolean matches(Set<String> filter, WindowManager.LayoutParams attrs) {
        // With "*" listed this matches even null attributes, unlike Android's PolicyControl
        // filter, which never matches null attributes.
        if (sForceImmersive || filter.contains("*")) {
            return true;
        }
        return attrs != null && (filter.contains(attrs.packageName)
                || (filter.contains("apps") && attrs.type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW
                        && attrs.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW));
    }

    private static WindowManager.LayoutParams attrs(SemWindowState win, WindowManager.LayoutParams attrs) {
        return attrs != null ? attrs : win != null ? win.getAttrs() : null;
    }

    public static synchronized int getSystemUiVisibility(SemWindowState win, WindowManager.LayoutParams attrs) {
        WindowManager.LayoutParams a = attrs(win, attrs);
        int vis = a == null ? 0 : a.systemUiVisibility | a.subtreeSystemUiVisibility;
        if (matches(sImmersiveStatus, a)) {
            vis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (matches(sImmersiveNavigation, a)) {
            vis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return vis;
    }

    public static synchronized int getWindowFlags(SemWindowState win, WindowManager.LayoutParams attrs) {
        WindowManager.LayoutParams a = attrs(win, attrs);
        int flags = a == null ? 0 : a.flags;
        if (matches(sImmersiveStatus, a)) {
            flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            flags &= ~(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        if (matches(sImmersiveNavigation, a)) {
            flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        return flags;
    }

    /** The flags that a user touch may clear, less those the immersive policy keeps set. */
    public static synchronized int adjustClearableFlags(SemWindowState win, int clearableFlags) {
        WindowManager.LayoutParams a = attrs(win, null);
        if (matches(sImmersiveStatus, a)) {
            clearableFlags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        return clearableFlags;
    }

    /** Whether the forced immersive mode is on; the argument names the display (0 the default). */
    public static synchronized boolean isForceImmersiveModeApplied(int displayId) {
        return sForceImmersive;
    }

    public static synchronized void setForceImmersiveModeEnabled(boolean enabled) {
        sForceImmersive = enabled;
    }

    public static synchronized boolean isGestureNavBarEnabled() {
        return sGestureNavBar;
    }

    public static synchronized boolean isGestureHintEnabled() {
        return sGestureHint;
    }

    public static synchronized void setGestureNavBarAndHintEnabled(boolean gestureNavBar, boolean gestureHint) {
        sGestureNavBar = gestureNavBar;
        sGestureHint = gestureHint;
    }

    public static synchronized void setDexMode(int mode) {
        sDexMode = mode;
    }

    public static synchronized int getDexMode() {
        return sDexMode;
    }
}
