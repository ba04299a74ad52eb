package com.android.server.policy;

/** What the window manager's multi-display side offers the desktop display policy. */
public interface MultiDisplayManagerInternalFuncs {
    /** Whether the desktop (DeX) display with this id is up and in use. */
    boolean isDexDisplayActivated(int displayId);

    /** Re-reads whether the status bar of the display should show, after a change of its windows. */
    void reevaluateStatusBarVisibility(int displayId);

    /** Asks for a new window layout pass of the display. */
    void requestLayoutTraversal(int displayId);
}
