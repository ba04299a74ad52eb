/*
 * Stand-in for the OEM framework's navigation-bar colour config: the apps whose navigation bar is
 * (white list) or is not (black list) tinted, from the online config "OpNavBarColor" entries
 * {"name": "white_list" | "black_list", "value": ["pkg", ...]}, followed as it is pushed.
 */
package com.ixlalor.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OpNavBarColorConfig {
    private static final String NAME = "OpNavBarColor";
    private List<String> mWhiteList = new ArrayList<>();
    private List<String> mBlackList = new ArrayList<>();

    public OpNavBarColorConfig(Context context) {
        new ConfigObserver(context, new Handler(Looper.getMainLooper()), this::update, NAME).register();
        update(new ConfigGrabber(context, NAME).grabConfig());
    }

    private synchronized void update(JSONArray config) {
        if (config == null) {
            return;
        }
        List<String> white = new ArrayList<>();
        List<String> black = new ArrayList<>();
        for (int i = 0; i < config.length(); i++) {
            JSONObject entry = config.optJSONObject(i);
            JSONArray pkgs = entry == null ? null : entry.optJSONArray("value");
            List<String> target = entry == null ? null
                    : "white_list".equals(entry.optString("name")) ? white
                    : "black_list".equals(entry.optString("name")) ? black : null;
            for (int j = 0; target != null && pkgs != null && j < pkgs.length(); j++) {
                target.add(pkgs.optString(j));
            }
        }
        mWhiteList = white;
        mBlackList = black;
    }

    public synchronized List<String> getWhiteList() {
        return new ArrayList<>(mWhiteList);
    }

    public synchronized List<String> getBlackList() {
        return new ArrayList<>(mBlackList);
    }
}
