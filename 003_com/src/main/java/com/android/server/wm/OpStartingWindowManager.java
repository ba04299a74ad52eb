package com.android.server.wm;

import android.app.ActivityThread;

import com.android.internal.os.BackgroundThread;
import com.android.server.wm.startingwindow.OpStartingWindowOnlineConfigUpdater;

/**
 * The starting window policy's entry, registered as oneplus_startingwindow: it brings up the online
 * config that OpStartingWindowUtils reads (splash snapshot white list, black tokens, debug log).
 */
public class OpStartingWindowManager {
    public OpStartingWindowManager() {
        OpStartingWindowOnlineConfigUpdater.init(ActivityThread.currentApplication(),
                BackgroundThread.getHandler());
    }
}
