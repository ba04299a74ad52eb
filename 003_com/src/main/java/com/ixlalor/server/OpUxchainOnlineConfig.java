/*
 * Keeps one uxchain on/off flag in step with an online config and exposes it as a persistent
 * system property and a kernel proc node. The flag starts from the property, defaulting to true.
 * init binds a handler to the shared background looper and posts one message that loads the
 * "op_uxchain" config on that thread. It then registers an observer whose callback runs the same
 * steps: parse the JSON, set the flag, write the property, write the proc node. init must run
 * before the observer exists, because the observer is built with mHandler.
 */
package com.ixlalor.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;
import com.ixlalor.uifirst.UIFirstUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpUxchainOnlineConfig {
    private static final String TAG = "OpUxchainOnlineConfig";
    private static OpUxchainOnlineConfig mInstance = null;
    private static Context mContext;
    private Handler mHandler;

    private boolean mOpUxchainEnable = false;

    private ConfigObserver mConfigObserver = null;

    private static final String PROPERTY_UXCHAIN_ENABLE = "persist.sys.uxchain.enable";
    private static final String CONFIG_NAME = "op_uxchain";

    public static final int MSG_INIT_ONLINECONFIG = 1;

    private OpUxchainOnlineConfig() {
        // When the property is unset this yields true; writing it straight back leaves the
        // property holding an explicit "true" or "false".
        mOpUxchainEnable = SystemProperties.getBoolean(PROPERTY_UXCHAIN_ENABLE, true);

        // force to set this property
        SystemProperties.set(PROPERTY_UXCHAIN_ENABLE, String.valueOf(mOpUxchainEnable));
        Slog.d(TAG,"mOpUxchainEnable = " + mOpUxchainEnable);
    }

    public void init(Context ctx) {
        mContext = ctx;
        // The first load runs on the background looper, not on the caller's thread, and only after
        // init returns.
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());
        // load uxchain online config once at the very beginning
        mHandler.sendMessage(mHandler.obtainMessage(MSG_INIT_ONLINECONFIG));
        // after that register an observer for future change
        if (mContext != null) {
            // Registration needs mHandler, so it must stay after the handler is created.
            registerConfigObserver(mContext);
        }
    }

    /**
     * Only entries named "enable" change the flag, and with duplicates the last one wins.
     * Boolean.parseBoolean maps anything but a case-insensitive "true" to false, so
     * [{"name":"enable","value":"no"}] gives false. An entry without "name" or "value" throws,
     * which is caught below; earlier entries have then already changed the flag but the property
     * is not written.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        Slog.d(TAG,"resolveConfigFromJSON");
        if (null == jsonArray) {
            Slog.d(TAG,"resolve config from json failed for jsonArray is null");
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("name").equals("enable")) {
                    mOpUxchainEnable = Boolean.parseBoolean(jsonObject.getString("value"));
                }
            }
            // Reached only when the whole array parsed, so a failed parse leaves the property at
            // its previous value.
            SystemProperties.set(PROPERTY_UXCHAIN_ENABLE, String.valueOf(mOpUxchainEnable));
            StringBuilder sb = new StringBuilder();
            sb.append("[OpUxchainOnlineConfig] ");
            sb.append("update complete, status: ");
            sb.append("enable: " + mOpUxchainEnable);
            Slog.d(TAG,sb.toString());
        } catch (Exception e) {
            Slog.e(TAG,"[OpUxchainOnlineConfig] error occured while resolving config" + ": " + e.getMessage());
        }
    }

    class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray configJSONArray) {
            // The proc node is written even when the array was null or failed to parse, using
            // whatever the flag currently holds.
            resolveConfigFromJSON(configJSONArray);
            updateNoteValue();
        }
    }

    /**
     * Lazily creates the single instance; its constructor reads and writes the property once.
     */
    public static OpUxchainOnlineConfig getInstance() {
        if (mInstance == null) {
            synchronized (OpUxchainOnlineConfig.class) {
                if (mInstance == null) {
                    mInstance = new OpUxchainOnlineConfig();
                }
            }
        }
        return mInstance;
    }

    private void registerConfigObserver(Context context) {
        Slog.d(TAG,"registerConfigObserver");
        mConfigObserver = new ConfigObserver(context, mHandler, new MyConfigUpdater(), CONFIG_NAME);
        mConfigObserver.register();
    }

    private void registerConfigObserver() {
        if (mContext != null) {
            registerConfigObserver(mContext);
        }
    }

    /**
     * Builds a fresh grabber on each call, so every load reads the config anew.
     */
    private void updateConfig(Context context) {
        ConfigGrabber configGrabber = new ConfigGrabber(context, CONFIG_NAME);
        resolveConfigFromJSON(configGrabber.grabConfig());
        updateNoteValue();
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the initial-load message is handled; any other code is ignored.
            switch (msg.what) {
                case MSG_INIT_ONLINECONFIG:
                    updateConfig(mContext);
                    break;
                default:
                    break;
            }
        };
    }

    private void updateNoteValue() {
        String path = "/proc/sys/kernel/uxchain_enabled";
        // The kernel node takes "1" for enabled and "0" for disabled.
        String val = mOpUxchainEnable? "1":"0";
        UIFirstUtils mUIFirstUtil = null;
        mUIFirstUtil = UIFirstUtils.getUIFirstUtil();
        UIFirstUtils.writeProcNode(path, val);
    }
}
