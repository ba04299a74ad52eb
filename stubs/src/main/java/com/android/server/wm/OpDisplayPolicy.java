/*
 * Stand-in for the OEM members of DisplayPolicy and DisplayRotation that the window policy uses:
 * whether the display shows a navigation bar as the OEM gesture setting decides (held here; Android
 * 15's policy decides it itself), ending a long-screenshot connection (logged), and the
 * package-private user resources and landscape test.
 */
package com.android.server.wm;

import android.content.res.Resources;
import android.util.Slog;

import java.util.Map;
import java.util.WeakHashMap;

public final class OpDisplayPolicy {
    private static final Map<DisplayPolicy, Boolean> sHasNavigationBar = new WeakHashMap<>();

    private OpDisplayPolicy() {
    }

    public static synchronized void setHasNavigationBar(DisplayPolicy policy, boolean hasNavigationBar) {
        sHasNavigationBar.put(policy, hasNavigationBar);
    }

    public static void stopLongshotConnection(DisplayPolicy policy) {
        Slog.i("OpDisplayPolicy", "longshot connection stopped");
    }

    public static Resources getCurrentUserResources(DisplayPolicy policy) {
        return policy.getCurrentUserResources();
    }

    public static boolean isLandscapeOrSeascape(DisplayRotation rotation) {
        return rotation.isLandscapeOrSeascape(rotation.getRotation());
    }
}
