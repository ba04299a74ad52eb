/*
 * Keeps one process-wide on/off flag for the ORM feature in step with a persistent system property
 * and with an online config named OpORMFeature. The constructor seeds the flag from the property,
 * defaulting to true, and writes it back. init then posts a message to a background-thread handler
 * that grabs the current config, and it registers an observer whose updater sends later JSON
 * through the same parser. After construction, resolveConfigFromJSON is the only place the flag
 * changes, and every read and write of it happens under LOCK.
 */
package com.android.server.am;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpORMOnLineConfig {

    private static final String TAG = "OpORMOnLineConfig";
    /**
     * Created lazily in getInstance under the class monitor, so concurrent first calls share one
     * instance.
     */
    private static OpORMOnLineConfig mInstance = null;
    /**
     * Static and set by init, so a second init call replaces the Context for the whole process.
     */
    private static Context mContext;
    private boolean mOpORMEnable = false;
    private ConfigObserver mConfigObserver = null;
    private static final String ORM_OMM_KILL = "persist.vendor.omm.enabled.kill";
    private static final String PROPERTY_ORM_ENABLE = "persist.sys.orm.feature.enable";
    private static final String CONFIG_NAME = "OpORMFeature";
    /**
     * Guards mOpORMEnable and the property writes that depend on it; getInstance uses the class
     * monitor instead.
     */
    private static final Object LOCK = new Object();
    private Handler mHandler;

    private OpORMOnLineConfig() {
        synchronized(LOCK) {
            // Writing the value straight back turns an unset property into a concrete "true", so
            // later readers of the property see a value.
            mOpORMEnable = SystemProperties.getBoolean(PROPERTY_ORM_ENABLE,
                    true);
            SystemProperties.set(PROPERTY_ORM_ENABLE, String.valueOf(mOpORMEnable));
            Slog.d(TAG, "mOpORMEnable = " + mOpORMEnable);
        }
    }

    public void init(Context context) {
        mContext = context;
        // The handler is bound to the shared background thread's looper, so the config fetch does
        // not run on the caller's thread.
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());

        // Posting the fetch instead of calling updateConfig directly lets init return without
        // waiting for the config grab.
        Message initOnlineConfigMessage = mHandler.obtainMessage(MSG_INIT_ONLINECONFIG);
        mHandler.sendMessage(initOnlineConfigMessage);

        if (mContext != null) {
            registerConfigObserver(mContext);
        }
    }

    private void resolveConfigFromJSON(JSONArray jsonArray) {
        Slog.d(TAG, "resolveConfigFromJSON");
        // A null or empty array leaves both the flag and the properties unchanged.
        if (jsonArray == null || jsonArray.length() == 0) {
            Slog.d(TAG, "resolve config from json failed for jsonArray is null");
            return;
        }
        try {
            // Only entries named "enable" count, and the last one wins. Boolean.parseBoolean
            // yields false for anything but a case-insensitive "true", so a value of "1" disables
            // the feature.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                if (jo.getString("name").equals("enable")) {
                    synchronized(LOCK) {
                        mOpORMEnable = Boolean.parseBoolean(jo.getString("value"));
                    }
                }
            }
            // This runs only after the whole array parses; if a malformed entry throws, an earlier
            // match may already have changed the flag while the property keeps its old value.
            synchronized(LOCK) {
                SystemProperties.set(PROPERTY_ORM_ENABLE, String.valueOf(mOpORMEnable));
                // Disabling also forces the kill property to "false" and reports the change.
                // Enabling leaves the kill property as it is.
                if (!mOpORMEnable) {
                    SystemProperties.set(ORM_OMM_KILL, "false");
                    SystemProperties.reportSyspropChanged();
                }
                Slog.d(TAG, "[OpORMOnLineConfig] update complete, status: "
                        + "enable: " + mOpORMEnable);
            }

        } catch (Exception e) {
            Slog.e(TAG, "[OpORMOnLineConfig] error occured while resolving config: "
                    + e.getMessage());
        }
    }

    /**
     * Handed to ConfigObserver, so pushed config arrays reach the same parser as the initial
     * fetch.
     */
    class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray jsonArray) {
            resolveConfigFromJSON(jsonArray);
        }
    }

    public static OpORMOnLineConfig getInstance() {
        synchronized(OpORMOnLineConfig.class) {
            if (mInstance == null) {
                mInstance = new OpORMOnLineConfig();
            }
            return mInstance;
        }
    }

    private void registerConfigObserver(Context context) {
        Slog.d(TAG, "registerConfigObserver");
        mConfigObserver = new ConfigObserver(context, mHandler, new MyConfigUpdater(), CONFIG_NAME);
        mConfigObserver.register();
    }

    private void registerConfigObserver() {
        if (mContext != null) {
            registerConfigObserver(mContext);
        }
    }

    /**
     * Posted once by init and handled by MyHandler, which runs the initial fetch.
     */
    public static final int MSG_INIT_ONLINECONFIG = 1;

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_INIT_ONLINECONFIG:
                    updateConfig(mContext);
                    break;
            }
        }
    }

    private void updateConfig(Context context) {
        ConfigGrabber grabber = new ConfigGrabber(context, CONFIG_NAME);
        resolveConfigFromJSON(grabber.grabConfig());
    }

    /**
     * Reads under LOCK so the caller sees the latest value stored by the parser.
     */
    public boolean getORMFratureEnable() {
        synchronized(LOCK) {
            return mOpORMEnable;
        }
    }
}
