/*
 * Keeps the starting window switches from the online config in static volatile fields, which
 * readers query without a lock. init applies the current config once, then registers a
 * ConfigObserver built with this updater. updateConfig replaces each list with a newly built one
 * instead of changing it in place, so a reader that already holds the old list does not see it
 * change.
 */
package com.android.server.wm.startingwindow;

import android.content.Context;
import android.os.Handler;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The starting window policy's online config "OpStartingWindow": entries {"name":"debug","value":
 * true|false}, {"name":"white_third_app_list","value":[packages]} and {"name":"black_token_list",
 * "value":[tokens]}. Until a config arrives the lists are empty (the built-in ones apply) and the
 * debug log is off.
 */
public final class OpStartingWindowOnlineConfigUpdater implements ConfigObserver.ConfigUpdater {
    static final String CONFIG_NAME = "OpStartingWindow";

    private static volatile boolean sDebug;
    private static volatile List<String> sWhiteThirdAppList = new ArrayList<>();
    private static volatile List<String> sBlackTokenList = new ArrayList<>();

    /** Reads the current config and follows its updates. */
    public static void init(Context context, Handler handler) {
        OpStartingWindowOnlineConfigUpdater updater = new OpStartingWindowOnlineConfigUpdater();
        // The current config is applied before the observer is registered, so the values are set
        // at start even if no change ever arrives.
        updater.updateConfig(new ConfigGrabber(context, CONFIG_NAME).grabConfig());
        new ConfigObserver(context, handler, updater, CONFIG_NAME).register();
    }

    public static boolean isStartingWindowDebugEnable() {
        return sDebug;
    }

    public static List<String> getWhiteThirdAppList() {
        return sWhiteThirdAppList;
    }

    public static List<String> getBlackTokenList() {
        return sBlackTokenList;
    }

    @Override
    public void updateConfig(JSONArray config) {
        if (config == null) {
            return;
        }
        // Entries are applied in order: if a name appears twice, the later entry wins, and entries
        // with other names are ignored. A JSONException ends the loop at the bad entry and keeps
        // what came before it. For example, with three entries and a bad second one, the first
        // stays applied and the third is never read.
        try {
            for (int i = 0; i < config.length(); i++) {
                JSONObject item = config.getJSONObject(i);
                String name = item.getString("name");
                if ("debug".equals(name)) {
                    sDebug = item.getBoolean("value");
                } else if ("white_third_app_list".equals(name)) {
                    sWhiteThirdAppList = toList(item.getJSONArray("value"));
                } else if ("black_token_list".equals(name)) {
                    sBlackTokenList = toList(item.getJSONArray("value"));
                }
            }
        } catch (JSONException e) {
            OpStartingWindowUtils.logE("bad starting window config: " + e.getMessage());
        }
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
