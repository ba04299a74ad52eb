package com.android.server.wm;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;

import com.android.server.LocalServices;

/**
 * Keeps the docked (split-screen) stack fitting the display: when the default display turns while the docked
 * stack shows, the multi-window service is asked at once to resize it to the middle docked bounds.
 */
public class EnsureDockedViewInternal {
    final WindowManagerService mService;
    private final Handler mH;
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    EnsureDockedViewInternal(WindowManagerService service, Handler h) {
        mService = service;
        mH = h;
    }

    void onConfigurationChanged(Configuration newConfig) {
        boolean turned = mOrientation != Configuration.ORIENTATION_UNDEFINED && mOrientation != newConfig.orientation;
        mOrientation = newConfig.orientation;
        MultiWindowManagerInternal multiWindow = LocalServices.getService(MultiWindowManagerInternal.class);
        if (turned && multiWindow != null && SemDisplayContent.isStackVisible(mService.getDefaultDisplayContentLocked(), 3)) {
            Rect bounds = new Rect();
            multiWindow.getSpecificTargetDockedBounds(0, bounds);
            mH.sendMessage(mH.obtainMessage(MultiWindowManagerInternal.H.MULTIWINDOW_ENSURE_DOCKED_RESIZE, 1, 0, bounds));
        }
    }
}
