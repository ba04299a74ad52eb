/*
 * Stand-in for the OEM online-config client's ConfigObserver: tells an updater when the config of one
 * name is pushed (a change of Settings.Global "op_online_config_<name>", see ConfigGrabber).
 */
package com.ixlalor.config;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import org.json.JSONArray;

public class ConfigObserver extends ContentObserver {
    /** Receives the new config of the observed name. */
    public interface ConfigUpdater {
        void updateConfig(JSONArray config);
    }

    private final Context mContext;
    private final ConfigUpdater mUpdater;
    private final String mName;

    public ConfigObserver(Context context, Handler handler, ConfigUpdater updater, String name) {
        super(handler);
        mContext = context;
        mUpdater = updater;
        mName = name;
    }

    public void register() {
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(ConfigGrabber.KEY_PREFIX + mName), false, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        mUpdater.updateConfig(new ConfigGrabber(mContext, mName).grabConfig());
    }
}
