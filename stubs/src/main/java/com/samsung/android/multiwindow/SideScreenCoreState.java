/*
 * Stand-in for the OEM framework's com.samsung.android.multiwindow.SideScreenCoreState: the side-screen core
 * state that the system server shares with its clients (the keys of its volatile values, and whether the
 * slide-over mode is the default one, which the core-state observer keeps current).
 */
package com.samsung.android.multiwindow;

public class SideScreenCoreState {
    public static final String KEY_SLIDEOVER_DEFAULT = "slideover_default";
    public static final String KEY_MENU_MODE_ON_PRIMARY = "menu_mode_on_primary";
    public static final String KEY_MENU_MODE_ON_SECONDARY = "menu_mode_on_secondary";

    /** Whether a docking drag ends in the slide-over mode (0) rather than the docked mode (2). */
    public static volatile boolean SLIDEOVER_DEFAULT;
}
