/*
 * Stand-in for the OEM framework's AirView (touch-free gesture) observers: AirView is on while
 * Settings.System "oem_airview_enable" is 1; the gesture sensor observers it registers are not
 * rebuilt, the registration is logged under the tag "AirViewObserverManager".
 */
package com.ixlalor.airview;

import android.content.Context;
import android.provider.Settings;
import android.util.Slog;

public final class AirViewObserverManager {
    private static final AirViewObserverManager sInstance = new AirViewObserverManager();

    public static AirViewObserverManager getInstance() {
        return sInstance;
    }

    public boolean isAirViewEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "oem_airview_enable", 0) == 1;
    }

    public void registerSystemObservers(Context context) {
        Slog.i("AirViewObserverManager", "system observers registered");
    }
}
