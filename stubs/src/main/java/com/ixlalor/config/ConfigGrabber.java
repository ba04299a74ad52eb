/*
 * Stand-in for the OEM online-config client's ConfigGrabber: reads the config pushed for one name.
 * The pushed configs are kept as JSON arrays in Settings.Global under "op_online_config_<name>".
 */
package com.ixlalor.config;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigGrabber {
    static final String KEY_PREFIX = "op_online_config_";

    private final Context mContext;
    private final String mName;

    public ConfigGrabber(Context context, String name) {
        mContext = context;
        mName = name;
    }

    /** The config pushed for the name, or null when there is none or it is no JSON array. */
    public JSONArray grabConfig() {
        String value = Settings.Global.getString(mContext.getContentResolver(), KEY_PREFIX + mName);
        if (value == null) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
