/*
 * Stand-in for the OEM framework's com.samsung.android.desktopmode.SemDesktopModeState: one state of
 * the desktop (DeX) mode, as its service reports it (enabled: 1 disabled ... 3 enabling, 4 enabled).
 */
package com.samsung.android.desktopmode;

public class SemDesktopModeState {
    public static final int DISABLED = 2;
    public static final int ENABLING = 3;
    public static final int ENABLED = 4;

    private final int mEnabled;

    public SemDesktopModeState(int enabled) {
        mEnabled = enabled;
    }

    public int getEnabled() {
        return mEnabled;
    }
}
