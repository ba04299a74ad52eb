package com.android.server.wm;

import com.samsung.android.multiwindow.MultiWindowGuideWindow;

/**
 * The snap window of the window manager: while it runs, a freeform window dragged to a display edge snaps
 * there, and its guide window shows where.
 */
public class SnapWindowInternal {
    final WindowManagerService mService;
    boolean mSnapWindowRunning;
    MultiWindowGuideWindow mSnapGuideWindow;

    SnapWindowInternal(WindowManagerService service) {
        mService = service;
    }

    MultiWindowGuideWindow getSnapGuideWindow() {
        return mSnapGuideWindow;
    }
}
