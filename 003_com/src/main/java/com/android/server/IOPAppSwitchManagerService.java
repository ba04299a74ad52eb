/*
 * Declares setup with a context and the activity manager, and per-package registration and removal
 * of app-switch observers under a ColorAppSwitchConfig. It also declares pause and resume notices
 * keyed by activity tokens, and per-package queries for a start mode and for an ads permission
 * setting.
 */
package com.android.server;

import android.content.Context;
import android.os.IBinder;

import com.android.server.am.ActivityManagerService;
import com.android.server.wm.IOPAppSwitchObserver;
import com.color.app.ColorAppSwitchConfig;

/** The hook surface of OpAppSwitchManagerServiceHelper, as its host calls it. */
public interface IOPAppSwitchManagerService {
    void init(Context context, ActivityManagerService ams);

    boolean registerAppSwitchObserver(String pkgName, IOPAppSwitchObserver observer,
            ColorAppSwitchConfig config);

    boolean unregisterAppSwitchObserver(String pkgName, ColorAppSwitchConfig config);

    void handleActivityPaused(IBinder token, IBinder resumingToken);

    void handleActivityResumed(IBinder token);

    int getAppStartModeLocked(String pkg);

    boolean getOposAdsSettings(String pkg, String permission);
}
