/*
 * Stand-in for the OEM "Houston" process-manager bridge (its APK server is not rebuilt): it follows
 * the online config "HoustonProcessManager" and logs each config it takes under its tag.
 */
package com.ixlalor.houston.apkserver.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Slog;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import org.json.JSONArray;

public final class HoustonProcessManager {
    private static final String NAME = "HoustonProcessManager";
    private static final HoustonProcessManager sInstance = new HoustonProcessManager();

    public static HoustonProcessManager getInstance() {
        return sInstance;
    }

    public void initOnlineConfig(Context context) {
        new ConfigObserver(context, new Handler(Looper.getMainLooper()), this::apply, NAME).register();
        apply(new ConfigGrabber(context, NAME).grabConfig());
    }

    private void apply(JSONArray config) {
        Slog.i(NAME, "config " + config);
    }
}
