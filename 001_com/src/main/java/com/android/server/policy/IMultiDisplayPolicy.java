package com.android.server.policy;

/** The desktop (DeX) secondary-display policy as the phone window policy asks it. */
public interface IMultiDisplayPolicy {
    /** How the desktop mode runs: 0 none, 1 on the secondary display, 2 standalone. */
    int getDexModeTi();

    /** The window that has focus on the display, or null. */
    SemWindowState getFocusedWindow(int displayId);
}
