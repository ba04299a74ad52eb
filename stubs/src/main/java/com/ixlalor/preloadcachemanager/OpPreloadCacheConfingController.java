/*
 * Stand-in for the OEM framework's preload-cache config: the apps whose files are preloaded into the
 * page cache, from the online config "OpPreloadCache" entries {"name": "pkg"}.
 */
package com.ixlalor.preloadcachemanager;

import android.content.Context;

import com.ixlalor.config.ConfigGrabber;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

public final class OpPreloadCacheConfingController {
    private static final OpPreloadCacheConfingController sInstance = new OpPreloadCacheConfingController();
    private static final Set<String> sPackages = new HashSet<>();

    public static OpPreloadCacheConfingController getInstacnce() {
        return sInstance;
    }

    public void init(Context context) {
        JSONArray config = new ConfigGrabber(context, "OpPreloadCache").grabConfig();
        synchronized (sPackages) {
            sPackages.clear();
            for (int i = 0; config != null && i < config.length(); i++) {
                sPackages.add(config.optJSONObject(i).optString("name"));
            }
        }
    }

    public static boolean checkPreLoadCacheEnable(String packageName) {
        synchronized (sPackages) {
            return sPackages.contains(packageName);
        }
    }
}
