package com.android.server.wm;

/** The window manager's multi-window animations (freeform and split-screen transitions). */
public class MultiWindowAnimationController {
    final WindowManagerService mService;

    MultiWindowAnimationController(WindowManagerService service) {
        mService = service;
    }
}
