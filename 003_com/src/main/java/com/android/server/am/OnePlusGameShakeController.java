/*
 * One shared instance keeps two read-mostly views of the online config: a map from package to
 * shake string, and a package list. initOnlineConfig loads the current config once and registers
 * an observer with this object as updater. Each matching item then makes updateConfig build a new
 * map or list and swap the volatile field, so readers see either the old or the new one whole.
 */
package com.android.server.am;

import android.content.Context;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game shake (vibration feedback) settings of games and the games that get multi-touch, from the
 * online config "OpGameShake": {"name":"game_shake","value":{"package":"config",...}} and
 * {"name":"multi_touch","value":[packages]}.
 */
public class OnePlusGameShakeController implements ConfigObserver.ConfigUpdater {
    static final String CONFIG_NAME = "OpGameShake";
    /**
     * Set once under the synchronized getInstance; later calls ignore their context.
     */
    private static OnePlusGameShakeController sInstance;

    private final Context mContext;
    /**
     * A published map or list is never changed afterwards, only replaced.
     */
    private volatile Map<String, String> mShakeConfigs = new HashMap<>();
    private volatile List<String> mMultiTouchList = new ArrayList<>();

    private OnePlusGameShakeController(Context context) {
        mContext = context;
    }

    public static synchronized OnePlusGameShakeController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnePlusGameShakeController(context);
        }
        return sInstance;
    }

    /** Reads the current config and follows its updates. */
    public void initOnlineConfig() {
        updateConfig(new ConfigGrabber(mContext, CONFIG_NAME).grabConfig());
        new ConfigObserver(mContext, BackgroundThread.getHandler(), this, CONFIG_NAME).register();
    }

    /** The shake config of the game, or null when it has none. */
    public String getGameShakeConfig(String pkg) {
        return mShakeConfigs.get(pkg);
    }

    public List<String> getGameMultiTouchList() {
        // A copy, so callers cannot change the held list.
        return new ArrayList<>(mMultiTouchList);
    }

    @Override
    public void updateConfig(JSONArray config) {
        // A null config leaves both views as they were.
        if (config == null) {
            return;
        }
        try {
            for (int i = 0; i < config.length(); i++) {
                JSONObject item = config.getJSONObject(i);
                // An item lacking name or value throws JSONException, which ends the loop: items
                // already handled stay applied and later ones are skipped.
                if ("game_shake".equals(item.getString("name"))) {
                    JSONObject value = item.getJSONObject("value");
                    Map<String, String> shake = new HashMap<>();
                    for (Iterator<String> it = value.keys(); it.hasNext(); ) {
                        String pkg = it.next();
                        shake.put(pkg, value.getString(pkg));
                    }
                    // The map is replaced, not merged, so a package missing from the new item
                    // loses its config; a second game_shake item overrides the first.
                    mShakeConfigs = shake;
                } else if ("multi_touch".equals(item.getString("name"))) {
                    JSONArray value = item.getJSONArray("value");
                    List<String> list = new ArrayList<>();
                    for (int j = 0; j < value.length(); j++) {
                        list.add(value.getString(j));
                    }
                    mMultiTouchList = list;
                }
            }
        } catch (JSONException e) {
            Slog.w("OnePlusGameShakeController", "bad config: " + e.getMessage());
        }
    }
}
