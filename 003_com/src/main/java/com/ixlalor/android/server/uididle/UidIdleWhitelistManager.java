/*
 * Keeps several package whitelists for idle and background handling, fills them with built-in
 * defaults, and lets a named remote config entry replace them. init adds the defaults and then
 * calls initOnlineConfig, which registers a config observer and schedules a one-time fetch 30
 * seconds later on the background thread. Both paths pass a JSON array to resolveConfigFromJSON,
 * which first reads an enable-project number and then clears and refills each list whose name it
 * finds. Callers query the lists through shoudSkipIdle and the is... methods, each of which locks
 * the list it reads, the same lock the parser holds while rewriting that list.
 */
package com.ixlalor.android.server.uididle;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UidIdleWhitelistManager implements IUidIdleWhitelistManager{
    private static final String TAG = "OnePlusIdleWhiltelistService";
    private ConfigObserver mOnePlusIdleWhiltelistConfigObserver;
    private static final int MSG_GET_ONLINECONFIG = 1;
    private Context mContext;
    private Handler mOnePlusIdleWhiltelistHandler = null;
    private static final String IDLE_WHILTELIST_CONFIG_NAME = "UidIdle";
    /**
     * Gates shoudSkipIdle: 3 enables the special idle list on every build, 1 only when mIsOOS is
     * true, and 2 only when it is false; any other value disables it. Starts at 3 and is
     * overwritten by the enableProject config entry.
     */
    private int mOnePlusIdleWhiltelistProject = 3;
    /**
     * Each list holds package names, and the remote config clears and refills a list whole, so the
     * built-in defaults vanish once a config entry names that list.
     */
    private List<String> mSpecialIdleWhiteList = new ArrayList<String>();
    private List<String> mBackgroundWhiteList = new ArrayList<String>();
    private List<String> mAudioWhiteList = new ArrayList<String>();
    //mIsOOS is true when version is OOS, otherwise false.
    private boolean mIsOOS = false;

    private List<String> mBackgroundActivityWhiteList = new ArrayList<String>();

    /**
     * Keys are the names checked by isServiceNeeded; every value put here is true, so membership
     * alone decides the answer.
     */
    private Map<String, Boolean> mServiceWhiteList = new HashMap<String, Boolean>();

    public UidIdleWhitelistManager(Context context){
        // Messages are handled on the shared background thread's looper, so the delayed config
        // fetch and its parsing never run on the caller's thread.
        mOnePlusIdleWhiltelistHandler = new OnePlusIdleWhiltelistHandler(BackgroundThread.getHandler().getLooper());
        mContext = context;
    }

    @Override
    public void initOnlineConfig() {
        mOnePlusIdleWhiltelistConfigObserver = new ConfigObserver(mContext, mOnePlusIdleWhiltelistHandler, new IdleWhilteListConfigUpdater(), IDLE_WHILTELIST_CONFIG_NAME);
        mOnePlusIdleWhiltelistConfigObserver.register();
        // Besides listening for changes, fetch the current config once, 30*1000 ms = 30 seconds
        // after registration.
        mOnePlusIdleWhiltelistHandler.sendMessageDelayed(mOnePlusIdleWhiltelistHandler.obtainMessage(MSG_GET_ONLINECONFIG), 30*1000);

        // Decides which of project values 1 and 2 enables the special idle list in shoudSkipIdle.
        mIsOOS = OpFeatures.isSupport(new int[] { 1 });
    }
    /**
     * Held by the built-in initializers for the idle, background and service lists; the parser and
     * the query methods lock the list objects themselves.
     */
    private static Object mIdleWhitePkgLock = new Object();
    private class IdleWhilteListConfigUpdater implements ConfigObserver.ConfigUpdater {
            @Override
            public void updateConfig(JSONArray jsonArray) {
                // Hands the array from the observer straight to the same parser the delayed fetch
                // uses.
                resolveConfigFromJSON(jsonArray);
            }
    }

    private class OnePlusIdleWhiltelistHandler extends Handler {
        OnePlusIdleWhiltelistHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_GET_ONLINECONFIG: {
                    // Pulls the stored config for the same name the observer watches; a null
                    // result is logged and ignored by resolveConfigFromJSON.
                    ConfigGrabber configGrabber = new ConfigGrabber(mContext, IDLE_WHILTELIST_CONFIG_NAME);
                    JSONArray jsonArray = configGrabber.grabConfig();
                    resolveConfigFromJSON(jsonArray);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Any JSONException, such as an enableProject entry with an empty value array where getInt(0)
     * fails, aborts the whole pass: lists already rewritten keep their new contents and later ones
     * keep their old ones.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray){
        if (jsonArray == null) {
            Slog.e(TAG, "[OnlineConfig] resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            // This first pass runs before any list is touched, so the project value is set even
            // when list entries come earlier in the array; if several entries are named
            // enableProject, the last one wins.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                if (jsonObj.getString("name").equals("enableProject")) {

                    JSONArray array = jsonObj.getJSONArray("value");

                    mOnePlusIdleWhiltelistProject = array.getInt(0);

                } // grab enableProject  end
            }

            // Entries with unknown names are skipped. Example:
            // {"name":"mAudioWhiteList","value":["a","a","b"]} leaves the audio list as [a, b],
            // since each list drops duplicates through contains.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (jsonObj.getString("name").equals("mSpecialIdleWhiteList")) {
                    // The clear and refill happen under the list's own lock, so a concurrent query
                    // sees either the old or the new list, never a half-filled one.
                    synchronized(mSpecialIdleWhiteList){
                        JSONArray array = jsonObj.getJSONArray("value");
                        mSpecialIdleWhiteList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            String pkgName = array.getString(j);
                            if (!mSpecialIdleWhiteList.contains(pkgName)) {
                                mSpecialIdleWhiteList.add(pkgName);
                            }
                        }
                    }
                } else if (jsonObj.getString("name").equals("mBackgroundWhiteList")) {
                    synchronized(mBackgroundWhiteList){
                        JSONArray array = jsonObj.getJSONArray("value");
                        mBackgroundWhiteList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            String pkgName = array.getString(j);
                            if (!mBackgroundWhiteList.contains(pkgName)) {
                                mBackgroundWhiteList.add(pkgName);
                            }
                        }
                    }
                } else if (jsonObj.getString("name").equals("mBackgroundActivityWhiteList")) {
                    synchronized(mBackgroundActivityWhiteList){
                        JSONArray array = jsonObj.getJSONArray("value");
                        mBackgroundActivityWhiteList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            String pkgName = array.getString(j);
                            if (!mBackgroundActivityWhiteList.contains(pkgName)) {
                                mBackgroundActivityWhiteList.add(pkgName);
                            }
                        }
                    }
                } else if (jsonObj.getString("name").equals("mServiceWhiteList")) {
                    synchronized (mServiceWhiteList) {
                        JSONArray array = jsonObj.getJSONArray("value");
                        mServiceWhiteList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            String pkgName = array.getString(j);
                            // Duplicate names collapse into one key, so no contains check is
                            // needed here.
                            mServiceWhiteList.put(pkgName, true);
                        }
                        printServiceWhiteList();
                    }
                } else if (jsonObj.getString("name").equals("mAudioWhiteList")){
                    synchronized(mAudioWhiteList){
                        JSONArray array = jsonObj.getJSONArray("value");
                        mAudioWhiteList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            String pkgName = array.getString(j);
                            if (!mAudioWhiteList.contains(pkgName)) {
                                mAudioWhiteList.add(pkgName);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e){
            Slog.e(TAG, "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e){
            Slog.e(TAG, "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the log shows the state the lists were actually
            // left in.
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mOnePlusIdleWhiltelistProject:" + mOnePlusIdleWhiltelistProject);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mSpecialIdleWhiteList:" + mSpecialIdleWhiteList);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mBackgroundWhiteList: " + mBackgroundWhiteList);
            synchronized(mAudioWhiteList){
                Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mAudioWhiteList: " + mAudioWhiteList);
            }
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mBackgroundActivityWhiteList: " + mBackgroundActivityWhiteList);
        }
    }

    /**
     * These defaults fill the lists before the config observer is set up, so they apply until a
     * config entry replaces a list.
     */
    private void initSpecialIdleWhiteList() {
        synchronized(mIdleWhitePkgLock){
            mSpecialIdleWhiteList.add("com.tencent.mm");
            mSpecialIdleWhiteList.add("com.google.android.gms");
            mSpecialIdleWhiteList.add("com.ixlalor.config");
            mSpecialIdleWhiteList.add("com.ixlalor.dirac.simplemanager");

            mBackgroundWhiteList.add("com.nearme.gamecenter");
            mBackgroundWhiteList.add("com.ixlalor.dirac.simplemanager");

            mBackgroundWhiteList.add("com.heytap.cloud");
            mBackgroundWhiteList.add("com.heytap.usercenter");
            mBackgroundWhiteList.add("com.ixlalor.calendar");
            mBackgroundActivityWhiteList.add("com.ixlalor.card");
            mBackgroundActivityWhiteList.add("com.ixlalor.deskclock");
            mBackgroundActivityWhiteList.add("com.nearme.gamecenter");
            Slog.d(TAG, "mSpecialIdleWhiteList: " + mSpecialIdleWhiteList);
        }
    }

    private void initServiceWhiteList(){
        synchronized(mIdleWhitePkgLock){
            // Keys use a package/short-class form, so callers of isServiceNeeded must pass the
            // same form to get a match.
            mServiceWhiteList.put("com.tencent.mm/.booter.CoreService", true);
            printServiceWhiteList();
        }
    }

    private void initAudioWhiteList(){
        synchronized(mAudioWhiteList){
            mAudioWhiteList.add("com.hegu.dnl.mg");
            mAudioWhiteList.add("com.tencent.tmgp.cf");
            mAudioWhiteList.add("com.duowan.kiwi");
            mAudioWhiteList.add("com.hegu.dnl.oppo.nearme.gamecenter");
            mAudioWhiteList.add("com.huya.kiwi");
            mAudioWhiteList.add("com.tencent.mm:tools");
            Slog.d(TAG, "mAudioWhiteList: " + mAudioWhiteList);
        }
    }

    private void printServiceWhiteList() {
        if (Build.IS_DEBUGGABLE) {
            // Built only on debuggable builds. Each entry becomes "(key, true), " and the regex
            // then strips the last ", ", which sits just before the final newline where $ also
            // matches; one entry x gives "mServiceWhiteList: (x, true)" followed by a newline.
            StringBuilder sb = new StringBuilder(64);
            sb.append("mServiceWhiteList: ");
            for (Map.Entry<String, Boolean> entry : mServiceWhiteList.entrySet()) {
                String listKey = entry.getKey();
                Boolean listValue = entry.getValue();
                sb.append("(" + listKey + ", " + Boolean.toString(listValue) + "), ");
            }
            sb.append("\n");
            Slog.d(TAG, sb.toString().replaceAll(", $", ""));
        }
    }

    /**
     * Call once: the defaults are added without clearing, so a second call would duplicate
     * entries, and it would also register a second observer.
     */
    public void init(){
        initSpecialIdleWhiteList();
        initServiceWhiteList();
        initAudioWhiteList();
        // the lists may later be replaced by online config
        initOnlineConfig();
    }

    /**
     * Whether the package is in the special idle whitelist and the whitelist is enabled for this build.
     * @return true if package in idle-whileList
     */
    public boolean shoudSkipIdle(String pkg){
        synchronized(mSpecialIdleWhiteList){
            // Example: with project value 1 and mIsOOS false, none of the three conditions holds,
            // so this returns false even for a listed package; with 3 it returns true for any
            // listed package.
            return ((mOnePlusIdleWhiltelistProject == 3 || (mIsOOS && mOnePlusIdleWhiltelistProject == 1) || (!mIsOOS &&  mOnePlusIdleWhiltelistProject == 2)) && mSpecialIdleWhiteList.contains(pkg));
        }
    }

    /**
     * @return true if package in background-whileList
     */
    public boolean isBackgroundWhitelist(String pkgName){
        synchronized(mBackgroundWhiteList){
            // Exact match on the full package name; there is no prefix or wildcard matching.
            return mBackgroundWhiteList != null && mBackgroundWhiteList.contains(pkgName);
        }
    }

    public boolean isBackgroundActivityWhitelist(String pkgName){
        synchronized(mBackgroundActivityWhiteList){
            // Same exact-name lookup as the background list, against the list filled by the
            // mBackgroundActivityWhiteList config entry.
            return mBackgroundActivityWhiteList != null && mBackgroundActivityWhiteList.contains(pkgName);
        }
    }

    public boolean isServiceNeeded(String serviceShortName){
        if (serviceShortName != null) {
            synchronized (mServiceWhiteList) {
                // A missing key, or a null name rejected above, yields false; a present key
                // returns its stored value, which is always true here.
                return mServiceWhiteList.containsKey(serviceShortName) ? (mServiceWhiteList.get(serviceShortName)  == true ? true : false) : false;
            }
        }
        return false;
    }

    public boolean isInAudioWhiteList(String pkgName){
        // Entries may carry a process suffix after a colon, as one default does, so the caller's
        // name must match that exact string.
        boolean containsPkg = false;
        synchronized(mAudioWhiteList){
            containsPkg = mAudioWhiteList.contains(pkgName);
        }
        return containsPkg;
    }
}
