/*
 * Keeps an iris display whitelist bean filled with package and activity rules. The constructor
 * loads defaults from a bundled raw resource through the parser, which writes into the bean. After
 * boot, a config observer is registered and a delayed fetch is queued; both the fetch and any
 * pushed update are handled on a main-looper Handler and end in resolveConfigFromJSON. That method
 * replaces the bean's contents only when an entry's version is newer than the bean's. A further
 * method copies up to 200 packages from a content provider into the sdr2hdr lists.
 */
package com.ixlalor.android.server.iris;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Slog;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpIrisWhiteListManager {
    private static final String TAG = "OpIrisWhiteListManager";
    /**
     * Gates the verbose logs that print package names, activities and the url.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    // whitelist configuration
    private static final String IRIS_WHITELIST_CONFIG = "IrisWhiteListConfig";
    /**
     * Delay in milliseconds before the first fetch after boot, so 1000 is one second.
     */
    private static final long DELAY_UPDATE_TIME = 1000L;
    /**
     * Carries the config name in the message's Bundle, while MSG_UPDATE_ONLINECONFIG carries a
     * JSONArray in msg.obj.
     */
    private static final int MSG_UPDATE_WHITELIST = 0;
    private static final int MSG_UPDATE_ONLINECONFIG = 1;

    // get game list from the app category provider
    private static final int GAME_TOP_200 = 200;
    /**
     * App type stored for every package taken from the provider.
     */
    private static final String GAME_TYPE = "0";
    private static final String CATEGORY_AUTHORIY =
            "net.oneplus.provider.appcategoryprovider.AppCategoryContentProvider";

    private static final String GAME_APPS_SELECTION = "category_id = 7";

    /**
     * Content URI formed from the provider authority plus the app_category path.
     */
    private static final Uri APP_CATEGORY_URI = Uri.parse("content://"
            + CATEGORY_AUTHORIY + "/app_category");

    private final Context mContext;
    private ConfigObserver mIrisWhiteListObserver;

    /**
     * The getter returns this same instance, and updates clear and refill it in place rather than
     * replacing it.
     */
    private OpIrisWhiteListBean mIrisWhiteListBean;
    private OpIrisWhiteListParser mIrisWhiteListParser;

    public OpIrisWhiteListManager(Context context) {
        mContext = context;

        mIrisWhiteListBean = new OpIrisWhiteListBean();
        // The parser is bound to the bean, so parsing writes straight into mIrisWhiteListBean.
        mIrisWhiteListParser = new OpIrisWhiteListParser(mIrisWhiteListBean);

        init(context);
    }

    private void init(Context context) {
        Slog.d(TAG, "init");
        // get the default xml
        InputStream in = context.getResources().openRawResource(
                com.ixlalor.internal.R.raw.op_iris_whitelist);
        // Whatever the parser stores here, including any version, is the baseline that later
        // online entries are compared against.
        mIrisWhiteListParser.parseInput(in, "UTF-8");
    }

    public void onBootComplete() {
        Slog.d(TAG,"onBootComplete");
        // Pushed config reaches IrisWhiteListConfigUpdater, which reposts it to mHandler.
        mIrisWhiteListObserver = new ConfigObserver(
                mContext, mHandler, new IrisWhiteListConfigUpdater(),
                IRIS_WHITELIST_CONFIG);
        mIrisWhiteListObserver.register();
        // The observer covers later changes, while this queues a one-time read of the config
        // already stored.
        fetchConfig();
    }

    public OpIrisWhiteListBean getIrisWhiteListBean() {
        return mIrisWhiteListBean;
    }

    // update config when booted
    private void fetchConfig() {
        Slog.d(TAG,"fetchConfig");
        // Obtaining the message from mHandler ties it to the main looper; the Bundle key is read
        // back in handleMessage.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATE_WHITELIST;

        Bundle args = new Bundle();
        args.putString("config_name", IRIS_WHITELIST_CONFIG);
        msg.setData(args);
        mHandler.sendMessageDelayed(msg, DELAY_UPDATE_TIME);
    }

    /**
     * resolve additional configuration
     * @param cfgName: configuration name
     * @return none
     */
    private void resolveAdditionalConfig(String cfgName) {
        if (DEBUG) Slog.d(TAG, "resolveAdditionalConfig: " + cfgName);
        // mContext is final and set in the constructor, so it is null only if a null context was
        // passed in.
        if (mContext != null) {
            ConfigGrabber configGrabber =
                    new ConfigGrabber(mContext, cfgName);

            JSONArray jsonArray = configGrabber.grabConfig();
            // A null result from grabConfig is logged and ignored inside resolveConfigFromJSON.
            resolveConfigFromJSON(jsonArray);
        } else {
            Slog.i(TAG, "resolveAdditionalConfig: mContext is null");
        }
    }

    /**
     * resolve configuration from json array
     * @param jsonArray: online configuration
     * @return none
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        Slog.d(TAG,"resolveConfigFromJSON");
        if (jsonArray == null) {
            Slog.e(TAG, "resolveConfigFromJSON: jsonArray is null");
            return;
        }

        long onlineVersion = -1;
        boolean timmingv2 = true;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                //get version first
                onlineVersion = Long.parseLong(json.optString("version"));
                Slog.d(TAG,"online version: " + onlineVersion +
                        " local version: " + mIrisWhiteListBean.getVersion());
                //return directly if online version <= local version
                if(mIrisWhiteListBean.getVersion() >= onlineVersion) {
                    return;
                }
                //clear HashMap if online version > local version
                mIrisWhiteListBean.clearCollections();
                mIrisWhiteListBean.setVersion(onlineVersion);
                // The null fallback keeps the existing timmingV2 value when the key is absent;
                // parseBoolean yields true only for "true" in any case.
                String ret = json.optString("timmingv2", null);
                if (ret != null) {
                    timmingv2 = Boolean.parseBoolean(ret);
                    mIrisWhiteListBean.setTimmingV2(timmingv2);
                    Slog.d(TAG, "timmingv2: " + timmingv2);
                }

                // Stored unconditionally, replacing the previous url.
                String url = json.optString("url");
                mIrisWhiteListBean.setUrl(url);
                if (DEBUG) Slog.d(TAG, "sdr2hdr url: " + url);

                // optJSONArray gives null when the key is missing or not an array, and the loop
                // condition then skips the section.
                JSONArray pkgInfoJsonArray = json.optJSONArray("sdr2hdr");

                for (int j = 0; pkgInfoJsonArray != null && j < pkgInfoJsonArray.length(); j++) {
                    JSONObject pkgInfoJsonObject = pkgInfoJsonArray.getJSONObject(j);
                    // getString throws JSONException on a missing key, and the catch leaves the
                    // bean holding the new version with only the items added so far.
                    String pkg = pkgInfoJsonObject.getString("pkg");
                    String type = pkgInfoJsonObject.getString("type");
                    String appType = pkgInfoJsonObject.getString("appType");
                    if (DEBUG) Slog.d(TAG, "sdr2hdr pkg: " + pkg + " type: " + type
                            + " appType: " + appType);
                    // Each package is recorded in three places keyed by the package name: the
                    // package list, its command type and its app type.
                    mIrisWhiteListBean.setSdr2HdrPackage(pkg);
                    mIrisWhiteListBean.setSdr2HdrCommandMap(pkg, type);
                    mIrisWhiteListBean.setSdr2HdrAppTypeMap(pkg, appType);
                }

                JSONArray memcPkgInfoJsonArray = json.optJSONArray("memcPackage");

                for (int j = 0; memcPkgInfoJsonArray != null && j < memcPkgInfoJsonArray.length(); j++) {
                    JSONObject memcPkgInfoJsonObject = memcPkgInfoJsonArray.getJSONObject(j);
                    String pkg = memcPkgInfoJsonObject.getString("pkg");
                    String ultimate = memcPkgInfoJsonObject.getString("ultimate");
                    String appType = memcPkgInfoJsonObject.getString("appType");
                    if (DEBUG) Slog.d(TAG, "memc pkg: " + pkg + " ultimate: " + ultimate
                            + " appType: " + appType);
                    // The "ultimate" value is stored as the package's rate.
                    mIrisWhiteListBean.setMemcPackages(pkg);
                    mIrisWhiteListBean.setMemcAppTypeMap(pkg, appType);
                    mIrisWhiteListBean.setMemcRateMap(pkg, ultimate);
                }

                JSONArray activityInfoJsonArray = json.optJSONArray("memcActivity");

                for (int j = 0; activityInfoJsonArray != null && j < activityInfoJsonArray.length(); j++) {
                    JSONObject activityInfoJsonObject = activityInfoJsonArray.getJSONObject(j);
                    String activity = activityInfoJsonObject.getString("activity");
                    String type = activityInfoJsonObject.getString("type");
                    if (DEBUG) Slog.d(TAG, "memc activity: " + activity + " type: " + type);
                    // Activities are keyed by their name, with the type stored as the MEMC
                    // command.
                    mIrisWhiteListBean.setMemcActivity(activity);
                    mIrisWhiteListBean.setMEMCCommandMap(activity, type);
                }

                JSONArray dualMEMCActivityInfoJsonArray = json.optJSONArray("DualMemcActivity");

                for (int j = 0; dualMEMCActivityInfoJsonArray != null && j < dualMEMCActivityInfoJsonArray.length(); j++) {
                    JSONObject activityInfoJsonObject = dualMEMCActivityInfoJsonArray.getJSONObject(j);
                    String activity = activityInfoJsonObject.getString("activity");
                    String type = activityInfoJsonObject.getString("type");
                    if (DEBUG) Slog.d(TAG, "Dual MEMC activity: " + activity + " type: " + type);
                    // Same handling as memcActivity, written to the dual MEMC collections.
                    mIrisWhiteListBean.setDualMemcActivity(activity);
                    mIrisWhiteListBean.setDualMEMCCommandMap(activity, type);
                }

            }
        } catch (JSONException e) {
            Slog.w(TAG, "resolveConfigFromJSON JSONException:", e);
        } catch (Exception e) {
            Slog.w(TAG, "resolveConfigFromJSON error:", e);
        }
    }

    /**
     * handle local update white list action
     * @param cfgName: configuration name
     * @return none
     */
    private void handleUpdateWhiteList(String cfgName) {
        Slog.d(TAG,"handleUpdateWhiteList cfgName : " + cfgName);
        // A message without the config_name key yields null here and is ignored.
        if (cfgName != null) {
            resolveAdditionalConfig(cfgName);
        }
    }

    /**
     * handle online configuration
     * @param configJSONArray: online configuration
     * @return none
     */
    private void handleUpdateOnlineConfig(JSONArray configJSONArray) {
        resolveConfigFromJSON(configJSONArray);
    }

    /**
     * Reposts pushed config to mHandler so parsing runs on the main looper, not on the caller's
     * thread.
     */
    class IrisWhiteListConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray jsonConfigArray) {
            if (DEBUG) Slog.v(TAG, "updateConfig");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UPDATE_ONLINECONFIG;
            msg.obj = jsonConfigArray;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Field initializers run before the constructor body, so mHandler exists before onBootComplete
     * or fetchConfig use it.
     */
    private Handler mHandler  = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Bundle arguments = msg.getData();
            switch (msg.what) {
            case MSG_UPDATE_WHITELIST:
                if (arguments == null) {
                    Slog.d(TAG,"[scene] arguments is null while handling MSG_UPDATE_WHITELIST");
                    break;
                }
                String cfgName = arguments.getString("config_name");
                handleUpdateWhiteList(cfgName);
                break;
            case MSG_UPDATE_ONLINECONFIG:
                // The cast relies on MSG_UPDATE_ONLINECONFIG only being sent by updateConfig with
                // a JSONArray or null, and null is tolerated downstream.
                handleUpdateOnlineConfig((JSONArray)msg.obj);
                break;
            }
        }
    };

    /**
     * update game apps from the app category provider to sdr2hdr white list
     * @param selection name
     * @return none
     */
    private void updateGameSdr2HdrWhiteList(String selection) {
        if (DEBUG) Slog.d(TAG, "updateGameSdr2HdrWhiteList selection = " + selection);
        Cursor cursor = null;
        try {
            // A null projection returns all columns, and the caller supplies the WHERE clause.
            cursor = mContext.getContentResolver().query(APP_CATEGORY_URI,
                  null, selection ,
                  null, null);
            // moveToFirst returns false on an empty cursor, so no rows means no changes.
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                do {
                    String pkg = cursor.getString(cursor.getColumnIndex("package_name"));
                    if (DEBUG) Slog.d(TAG, "updateGameSdr2HdrWhiteList pkg: " + pkg);
                    // appType 0: game
                    mIrisWhiteListBean.setSdr2HdrPackage(pkg);
                    // Every provider package gets the same fixed command string.
                    mIrisWhiteListBean.setSdr2HdrCommandMap(pkg, "267-3-1");
                    mIrisWhiteListBean.setSdr2HdrAppTypeMap(pkg, GAME_TYPE);
                    count++;
                    // The check runs after the add, so the 200th row is stored and then the loop
                    // stops.
                    if (count >= GAME_TOP_200) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and exception so the cursor is always released.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
