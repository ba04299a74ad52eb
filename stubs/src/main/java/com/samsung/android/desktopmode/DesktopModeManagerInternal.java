package com.samsung.android.desktopmode;

/**
 * Stand-in for the OEM desktop mode service's local interface (LocalServices), outside the
 * project: the HDMI auto-enter state (0 ask, 1 always, 2 never).
 */
public interface DesktopModeManagerInternal {
    int getDexHDMIAutoEnterState();

    int setDexHDMIAutoEnterState(int state);
}
