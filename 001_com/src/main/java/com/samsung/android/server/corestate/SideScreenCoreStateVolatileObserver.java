package com.samsung.android.server.corestate;

import android.os.Handler;

import com.android.server.am.CoreStateController;
import com.samsung.android.multiwindow.SideScreenCoreState;

/**
 * Keeps the side screen's shared core state current with its volatile values: whether slide-over is the
 * default mode.
 */
public class SideScreenCoreStateVolatileObserver implements CoreStateController.VolatileObserver {
    private final Handler mHandler;

    public SideScreenCoreStateVolatileObserver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onVolatileStateChanged(String key, Object value, int userId) {
        if (SideScreenCoreState.KEY_SLIDEOVER_DEFAULT.equals(key)) {
            SideScreenCoreState.SLIDEOVER_DEFAULT = Boolean.TRUE.equals(value);
        }
    }
}
