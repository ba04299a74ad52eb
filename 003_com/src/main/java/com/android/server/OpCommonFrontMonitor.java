/*
 * Applies per-app tuning whenever the foreground app or activity changes. Depending on the
 * package, it sets a video enhancer system property, switches a smart 5G mode through a reflected
 * telephony call, sends audio parameters for fast output and a game audio whitelist, writes a
 * memory node, and writes thread hints to nodes under /sys/module/tpd. The package and name lists
 * come from remote configs read through ConfigGrabber and ConfigObserver, and from Settings values
 * watched by ContentObservers. init() must run on the static instance before the callbacks do
 * anything useful: it sets the context, the audio manager and the observers, then queues a first
 * config fetch. mLock guards front-package handling, mLockTune guards the memory settings, and
 * mTpdLock guards the thread hint table.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.OpFeatures;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both front monitor listener interfaces; init registers this object for package and
 * activity callbacks, so frontPackageChanged and frontActivityChanged are called from outside this
 * class.
 */
public class OpCommonFrontMonitor implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontActivityListener{

    /**
     * Fixed at class load from Build.IS_DEBUGGABLE; every log call guarded by it is skipped on
     * non-debuggable builds.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    private static final String TAG = "CommonFrontMonitor";
    /**
     * Assigned only by the static block at the end of the class, so getInstance returns non-null
     * once the class is loaded; the instance still does no work until init is called.
     */
    private static OpCommonFrontMonitor sInstance = null;
    private Context mContext = null;

    /**
     * Message codes for mHandler; CMD_SMART5GWHITELIST_SETTING_CHANGED (5) is declared further
     * down and must stay distinct from these.
     */
    private static final int CMD_FETCH_CONFIG = 1;
    private static final int CMD_CAR_MODE_SETTING_CHANGED = 2;
    private static final int CMD_VIDEO_ENHANCER_SETTING_CHANGED = 3;
    private static final int CMD_SMART5G_SETTING_CHANGED = 4;

    private static final String SETTING_VIDEO_ENHANCER = "op_video_enhancer";
    private static final String APP_RETIAL_MODE = "com.ixlalor.retailmode";
    /**
     * Observed for all users, but getVideoEnhancerStatus reads it with USER_CURRENT, so only the
     * current user's value decides.
     */
    private static final Uri URI_VIDEO_ENHANCER = Settings.Global.getUriFor(
            SETTING_VIDEO_ENHANCER);
    private ContentObserver mVideoEnhancerSettingConfigObserver;
    /**
     * Set once the blacklist has been parsed, even if parsing threw; after that, fetchConfig stops
     * requesting this config name.
     */
    private boolean sIsVEFetched = false;

    // For 5G
    private boolean mIs5GMode = false;
    /**
     * Reassigned from getIExtTelephony on every notifySwitchMode call; null when the lookup
     * failed.
     */
    private Object mIExtTelephony = null;

    /**
     * Package names from the remote 5G whitelist; resolve5GConfigFromJSON replaces the whole list,
     * which also drops names added through addWhiteList.
     */
    private ArrayList<String> mWhitelist = new ArrayList<>();
    private static final String SETTING_SMART5G= "smart_fiveg";
    private static final int TYPE_SMART5G = 1;
    private static final String WHITELIST_5G_CONFIG_NAME = "Whitelist5GConfig";
    private ConfigObserver mWhitelistConfigObserver;
    private static final Uri URI_SMART5G = Settings.Global.getUriFor(
            SETTING_SMART5G);
    private ContentObserver mSmart5GSettingConfigObserver;
    /**
     * Same role as sIsVEFetched, for the 5G whitelist config.
     */
    private boolean sIs5GFetched = false;

    // For fastoutput
    private static final String WHITELIST_FASTOUTPUT_CONFIG_NAME = "WhitelistFastOutputConfig";
    private ConfigObserver mWhitelistFastOutputConfigObserver;
    /**
     * Rebuilt on each fast-output config update; frontPackageChanged reads the fetched list below,
     * not this one.
     */
    private ArrayList<String> mWhitelistFastOutput = new ArrayList<>();
    /**
     * Only grows: each name is appended the first time it appears and is never removed, and each
     * new name is sent to AudioManager once.
     */
    private ArrayList<String> mWhitelistFastOutputFetched = new ArrayList<>();
    private boolean sIsFastOutputFetched = false;

    /**
     * Obtained in init before the fast-output and game observers register, because their parsers
     * call setParameter on it.
     */
    private AudioManager mAudioManager;

    // For game dolby
    private static final String WHITELIST_GAME_DOLBY_CONFIG_NAME = "WhitelistGameDolbyConfig";
    private static final String WHITELIST_GAME_DOLBY_PACKAGE = "WhitelistGameDolbyPackage";
    private ConfigObserver mWhitelistGameDolbyConfigObserver;
    /**
     * Cleared and refilled on each game config update; frontPackageChanged checks it for both the
     * new and the previous package.
     */
    private ArrayList<String> mWhitelistGameDolbyFetched = new ArrayList<>();
    private boolean sIsGameDolbyFetched = false;

    // For Enable Image Improve
    private static final String ENABLE_IMAGE_IMPROVE_CONFIG_NAME = "EnableImageImproveConfig";
    private ConfigObserver mEnableImageImproveConfigObserver;
    private boolean sIsEnableImageImproveFetched = false;

    /**
     * String forms used both as audio parameter values and for comparison with Settings values.
     */
    private static final String VALUE_OFF = "0";
    private static final String VALUE_ON = "1";

    /**
     * Sent only to PACKAGE_SPEECHASSIST, and only while car mode is on.
     */
    private static final String ACTION_FRONT_PACKAGE_CHANGED = "oneplus.action.front_package_changed";
    private static final String PACKAGE_SPEECHASSIST = "com.heytap.speechassist";

    private static final String SETTING_CAR_MODE = "driving_mode_state";
    private static final Uri URI_CAR_MODE = Settings.Secure.getUriFor(SETTING_CAR_MODE);

    private ContentObserver mCarModeSettingConfigObserver;

    /**
     * Values of the secure driving-mode setting; getCarModeStatus treats any value above
     * DRIVING_MODE_OFF as on, so both 1 and 2 count.
     */
    private static final int DRIVING_MODE_OFF = 0;
    private static final int DRIVING_MODE_HOME = 1;
    private static final int DRIVING_MODE_FLOAT = 2;

    /**
     * Holds comma-separated package names, which resolve5GWhitelistConfigFromDatabase reads.
     */
    private static final String SETTING_SMART_5G_WHITELIST = "smart_fiveg_whitelist";
    private static final Uri URI_SMART5G_WHITELIST = Settings.Global.getUriFor(SETTING_SMART_5G_WHITELIST);
    private static final int CMD_SMART5GWHITELIST_SETTING_CHANGED = 5;

    private ContentObserver mSmart5GWhitelistConfigObserver;
    /**
     * Second 5G whitelist, filled only when ro.boot.opcarrier contains the substring tested in
     * init; otherwise it stays empty.
     */
    private ArrayList<String> mSmart5GWhitelist = new ArrayList<>();

    private static final String BLACKLIST_VIDEO_ENHANCER_CONFIG_NAME = "BlacklistVideoEnhancerConfig";
    private ConfigObserver mBlacklistConfigObserver;
    /**
     * Packages for which frontPackageChanged turns the video enhancer property off.
     */
    private ArrayList<String> mVideoEnhancerBlacklist = new ArrayList<>();

    /**
     * Guards front-package handling and the setting-change cases in mHandler, so a package switch
     * and a setting change cannot interleave their property and 5G updates.
     */
    private final Object mLock = new Object();

    /**
     * Returns the instance built in the static block; every caller gets the same object.
     */
    public static OpCommonFrontMonitor getInstance(){
        return sInstance;
    }

    /**
     * Order matters here. The thread-hint defaults are set before their observer, AudioManager
     * before the audio observers, and the initial 5G whitelist before its observer; fetchConfig
     * runs last. Observers for optional features are created only when the matching OpFeatures
     * check passes, so otherwise their fields stay null.
     */
    public void init(Context context){
        if (DBG) Log.d(TAG,"init");

        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);

        // A second init keeps the first context.
        if (mContext == null) {
            mContext = context;
        }

        // Installs the built-in thread-hint table first; the TPD config observer can later replace
        // it entirely through resolveTpdConfigFromJSON.
        initTpds();
        mTpdConfigObserver = new ConfigObserver(mContext, mHandler, new TpdConfigUpdater(), TPD_PROJECT);
        mTpdConfigObserver.register();

        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontActivityListener(this);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        synchronized (mLock) {
            // At startup the property is only switched on, and only when the feature is present
            // and the setting reads "1"; otherwise it keeps whatever value it already had.
            if (OpFeatures.isSupport(new int[] { 182 })
                    && getVideoEnhancerStatus()) {
                updateVideoEnhancerProp(true);
            }
        }

        mCarModeSettingConfigObserver = new CarModeSettingConfigObserver(mContext, mHandler);
        // notifyForDescendants is false, so only changes to this exact URI are reported.
        mContext.getContentResolver().registerContentObserver(URI_CAR_MODE, false,
                mCarModeSettingConfigObserver, UserHandle.USER_ALL);

        if (OpFeatures.isSupport(new int[] { 182 })) {
            if (DBG) Log.d(TAG, "register Video enhancement observer");
            mBlacklistConfigObserver = new ConfigObserver(mContext, mHandler,
                    new BlacklistVideoEnhancerConfigUpdater(), BLACKLIST_VIDEO_ENHANCER_CONFIG_NAME);
            mBlacklistConfigObserver.register();

            mVideoEnhancerSettingConfigObserver = new VideoEnhancerSettingConfigObserver(mContext,
                    mHandler);
            mContext.getContentResolver().registerContentObserver(URI_VIDEO_ENHANCER, false,
                    mVideoEnhancerSettingConfigObserver, UserHandle.USER_ALL);
        }

        if (OpFeatures.isSupport(new int[] { 103 })) {
            if (DBG) Log.d(TAG, "register 5G observer");
            mWhitelistConfigObserver = new ConfigObserver(mContext, mHandler,
                    new Whitelist5GConfigUpdater(), WHITELIST_5G_CONFIG_NAME);
            mWhitelistConfigObserver.register();

            mSmart5GSettingConfigObserver = new Smart5GContentObserver(mContext, mHandler);
            mContext.getContentResolver().registerContentObserver(URI_SMART5G, false,
                    mSmart5GSettingConfigObserver, UserHandle.USER_ALL);

            // Falls back to "0" when the property is unset, and "0" never contains the tested
            // substring.
            String opcarrier = SystemProperties.get("ro.boot.opcarrier", "0");
            if (opcarrier.contains("tmo")) {
                // Read once before the observer exists, so the list is filled without waiting for
                // a first change.
                resolve5GWhitelistConfigFromDatabase();
                mSmart5GWhitelistConfigObserver = new Smart5GWhitelistContentObserver(mContext,
                        mHandler);
                mContext.getContentResolver().registerContentObserver(
                        URI_SMART5G_WHITELIST, false, mSmart5GWhitelistConfigObserver, UserHandle.USER_ALL);
            }
        }

        if (OpFeatures.isSupport(new int[] { 239 })) {
            if (DBG) Log.d(TAG, "register fastoutput package observer");
            mWhitelistFastOutputConfigObserver = new ConfigObserver(mContext, mHandler,
                    new WhitelistFastOutputConfigUpdater(), WHITELIST_FASTOUTPUT_CONFIG_NAME);
            mWhitelistFastOutputConfigObserver.register();
        }

        // For Game Dolby
        if (OpFeatures.isSupport(new int[] { 274 })) {
            if (DBG) Log.d(TAG, "register game dolby package observer");
            mWhitelistGameDolbyConfigObserver = new ConfigObserver(mContext, mHandler,
                    new WhitelistGameDolbyConfigUpdater(), WHITELIST_GAME_DOLBY_CONFIG_NAME);
            mWhitelistGameDolbyConfigObserver.register();
        }

        // For Enable Image Improve
        if (DBG) Log.d(TAG, "register image quality package observer");
        // Registered without any feature check, unlike the other config observers.
        mEnableImageImproveConfigObserver = new ConfigObserver(mContext, mHandler,
                new EnableImageImproveConfigUpdater(), ENABLE_IMAGE_IMPROVE_CONFIG_NAME);
        mEnableImageImproveConfigObserver.register();

        // for lmkd
        if (IS_SUPPORT_PERF_MEMEX) {
            if (DBG) Log.d(TAG, "register lmkd watermater observer");
            // Default special package; a tuning config that supplies "mSpecialLMKDList" replaces
            // it.
            mSpecialLMKDList.add("com.ixlalor.camera");
            mLmkdObserver = new ConfigObserver(mContext, mHandler, new LMKDTuningConfigUpdater(),
                    LMKD_WATERMARK_CONFIG_NAME);
            mLmkdObserver.register();
        }

        // Queued after every observer and mAudioManager exist, so the parsers can use them when
        // the message runs on the main looper.
        fetchConfig();
    }

    /**
     * Runs on the main looper. Every ContentObserver here is built with this handler, and so is
     * every ConfigObserver, so their onChange callbacks and the queued config fetches are handled
     * on that one thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle arguments = msg.getData();

            switch (msg.what) {
            // For each supported feature, takes the config name fetchConfig put in the bundle,
            // then grabs and parses that config; keys that are absent return null and are skipped.
            case CMD_FETCH_CONFIG:
                if(arguments == null) {
                    Log.d(TAG,"[scene] arguments is null while handling CMD_FETCH_CONFIG");
                    return;
                }
                if(OpFeatures.isSupport(new int[] { 182 })) {
                    String cfgName = arguments.getString("CONFIG_NAME_VIDEO_ENHANCEMENT");
                    if (cfgName != null) resolveAdditionalConfig(cfgName);
                }
                if(OpFeatures.isSupport(new int[] { 103 })) {
                    String cfgName = arguments.getString("CONFIG_NAME_SMART5G");
                    if (cfgName != null) resolveAdditionalConfig(cfgName);
                }
                if(OpFeatures.isSupport(new int[] { 239 })) {
                    String cfgName = arguments.getString("CONFIG_NAME_FASTOUTPUT");
                    if (cfgName != null) resolveAdditionalConfig(cfgName);
                }
                if(OpFeatures.isSupport(new int[] { 274 })) {
                    String cfgName = arguments.getString("CONFIG_NAME_GAME_DOLBY");
                    if (cfgName != null) resolveAdditionalConfig(cfgName);
                }
                if (IS_SUPPORT_PERF_MEMEX) {
                    String cfgName = arguments.getString("CONFIG_NAME_LMKD_WATERMARK");
                    if (cfgName != null)
                        resolveAdditionalConfig(cfgName);
                }
                break;

            // Reloads the comma-separated whitelist from Settings; the current 5G mode is not
            // re-evaluated until the next package change.
            case CMD_SMART5GWHITELIST_SETTING_CHANGED:
                resolve5GWhitelistConfigFromDatabase();
                break;
            // Only turning the setting off is handled here. Turning it on takes effect at the next
            // foreground change, when frontPackageChanged sets the property from the blacklist.
            case CMD_VIDEO_ENHANCER_SETTING_CHANGED:
                synchronized (mLock) {
                    if (OpFeatures.isSupport(new int[] { 182 }) && !getVideoEnhancerStatus()) {
                        updateVideoEnhancerProp(false);
                    }
                }
                break;
            // Turning smart 5G off while in 5G mode ends the mode at once and tells telephony.
            // Turning it on waits for the next package change, which decides from the whitelists.
            case CMD_SMART5G_SETTING_CHANGED:
                synchronized (mLock) {
                    if (OpFeatures.isSupport(new int[] { 103 }) && mIs5GMode
                            && !getSmart5GStatus()) {
                        mIs5GMode = false;
                        notifySwitchMode(mIs5GMode, TYPE_SMART5G);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Called with the new foreground package and the previous one (the l-prefixed arguments).
     * Under mLock it applies each enabled feature in turn: memory node, car-mode broadcast, video
     * enhancer property, smart 5G mode, then the fast output and game audio parameters.
     */
    @Override
    public void frontPackageChanged(final String packageName, int uid, int pid,
    final String lpackageName, int luid, int lpid){
        synchronized (mLock) {
            if (IS_SUPPORT_PERF_MEMEX && isEnableFeature()) {
                // mHasTuned records that the threshold was written. Example with threshold 3072:
                // switching to a listed package while untuned writes "3072" and sets the flag; the
                // next change, to any package, takes the else branch and writes "0".
                if (isInSpecialList(packageName) && !mHasTuned) {
                    setNode(NODE_PATH, Long.toString(getMemThreshold()));
                    mHasTuned = true;
                } else if (mHasTuned) {
                    setNode(NODE_PATH, Integer.toString(0));
                    mHasTuned = false;
                }
                if (DBG)
                    Log.d(TAG, "change memex");
            }

            // Broadcasts only when car mode is on and the package really changed. The broadcast is
            // posted to mHandler, so sendBroadcast runs on the main looper after mLock is
            // released, with the two names captured as finals.
            if (getCarModeStatus() && packageName != null
                    && !packageName.equals(lpackageName)) {
                //notify front app changed
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The action and the extra keys "frontpackage" and "lfrontpackage" are
                        // what the receiving package must match.
                        final Intent intent = new Intent(ACTION_FRONT_PACKAGE_CHANGED);
                        intent.putExtra("frontpackage", packageName);
                        intent.putExtra("lfrontpackage", lpackageName);
                        intent.setPackage(PACKAGE_SPEECHASSIST);
                        mContext.sendBroadcast(intent);
                        if (DBG) Log.d(TAG, "front package name: " + packageName);
                    }
                });
            }

            // While the setting is on, every package change rewrites the property: false for a
            // blacklisted package or the retail-mode app, true otherwise. While it is off, nothing
            // is written here.
            if (OpFeatures.isSupport(new int[] { 182 })
                    && getVideoEnhancerStatus()) {
                if (mVideoEnhancerBlacklist.contains(packageName)
                        || APP_RETIAL_MODE.equals(packageName)) {
                    updateVideoEnhancerProp(false);
                } else {
                    updateVideoEnhancerProp(true);
                }
            }

            if (OpFeatures.isSupport(new int[] { 103 })) {
                boolean oldState = mIs5GMode;

                // 5G mode starts when the smart 5G setting is on and the new package is on either
                // whitelist. On a package switch it ends when the previous package was listed and
                // the new one does not start it. Example: listed A to listed B keeps it on; listed
                // B to unlisted C turns it off.
                if (getSmart5GStatus() && (mWhitelist.contains(packageName)
                        || mSmart5GWhitelist.contains(packageName))) {
                    mIs5GMode = true;
                } else if (mIs5GMode && (mWhitelist.contains(lpackageName) || mSmart5GWhitelist.contains(lpackageName))) {
                    mIs5GMode = false;
                }

                // Telephony is called only on a real transition, so moving between two listed
                // packages makes no call.
                if (oldState != mIs5GMode) notifySwitchMode(mIs5GMode, TYPE_SMART5G);
            }
            // Only names in the accumulated fetched list trigger the parameter, including names a
            // later config no longer lists.
            if (OpFeatures.isSupport(new int[] { 239 })
                    && mWhitelistFastOutputFetched.contains(packageName)) {
                mAudioManager.setParameter(WHITELIST_FASTOUTPUT_CONFIG_NAME, packageName);
            }
            // Example: listed game A opens, so A is sent and the parameter is set to 1. Going from
            // A to unlisted B sets it to 0. Going from A to "SCREEN OFF" changes nothing, so it
            // stays 1. Going from listed A to listed B sends B and sets 1 again.
            if (OpFeatures.isSupport(new int[] { 274 })) {
                if (mWhitelistGameDolbyFetched.contains(packageName)) {
                    mAudioManager.setParameter(WHITELIST_GAME_DOLBY_PACKAGE, packageName);
                    mAudioManager.setParameters(WHITELIST_GAME_DOLBY_CONFIG_NAME + "=" + VALUE_ON);
                }
                if (mWhitelistGameDolbyFetched.contains(lpackageName)
                        && !mWhitelistGameDolbyFetched.contains(packageName)
                        && !(packageName.equals("SCREEN OFF"))) {
                    mAudioManager.setParameters(WHITELIST_GAME_DOLBY_CONFIG_NAME + "=" + VALUE_OFF);
                }
            }
        }
    }

    /* CarMode Begin */
    private class CarModeSettingConfigObserver extends ContentObserver {
        public CarModeSettingConfigObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DBG) Log.d(TAG, "CarMode setting changed!");
            mHandler.sendEmptyMessage(CMD_CAR_MODE_SETTING_CHANGED);
        }
    }

    /**
     * Reads the current user's value and defaults to DRIVING_MODE_OFF, so an unset setting means
     * car mode is off.
     */
    private boolean getCarModeStatus() {
        final int springBoadMode = Settings.Secure.getIntForUser(mContext.getContentResolver(),
                SETTING_CAR_MODE, DRIVING_MODE_OFF, UserHandle.USER_CURRENT);
        return springBoadMode > DRIVING_MODE_OFF;
    }
    /* CarMode End */

    /* VideoEnhancer Begin */
    private class VideoEnhancerSettingConfigObserver extends ContentObserver {
        public VideoEnhancerSettingConfigObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DBG) Log.d(TAG, "Video enhancer setting changed!");
            mHandler.sendEmptyMessage(CMD_VIDEO_ENHANCER_SETTING_CHANGED);
        }
    }

    /**
     * Only the exact string "1" counts as enabled; null, "0" or any other value reads as off.
     */
    private boolean getVideoEnhancerStatus() {
        final String enabled = Settings.Global.getStringForUser(mContext.getContentResolver(),
                SETTING_VIDEO_ENHANCER, UserHandle.USER_CURRENT);

        return VALUE_ON.equals(enabled);
    }
    /* VideoEnhancer End */
        private void fetchConfig() {
        // Returns without queuing anything when init has not yet set mContext.
        if ((mContext == null) || (mHandler == null)) {
            if (DBG) Log.v(TAG, "fetchConfig: skip to fetch");
            return;
        }

        final Message msg = mHandler.obtainMessage();
        msg.what = CMD_FETCH_CONFIG;
        final Bundle bundle = new Bundle();

        // Adds a name only for features that are present and whose config has not been parsed yet.
        // The LMKD name has no such flag and is added every time its feature is present.
        if(OpFeatures.isSupport(new int[] { 182 }) && !sIsVEFetched){
            bundle.putString("CONFIG_NAME_VIDEO_ENHANCEMENT",
                    BLACKLIST_VIDEO_ENHANCER_CONFIG_NAME);
        }
        if(OpFeatures.isSupport(new int[] { 103 }) && !sIs5GFetched){
            bundle.putString("CONFIG_NAME_SMART5G",
                    WHITELIST_5G_CONFIG_NAME);
        }
        if(OpFeatures.isSupport(new int[] { 239 }) && !sIsFastOutputFetched){
            bundle.putString("CONFIG_NAME_FASTOUTPUT",
                    WHITELIST_FASTOUTPUT_CONFIG_NAME);
        }
        if(OpFeatures.isSupport(new int[] { 274 }) && !sIsGameDolbyFetched){
            bundle.putString("CONFIG_NAME_GAME_DOLBY",
                    WHITELIST_GAME_DOLBY_CONFIG_NAME);
        }
        if (IS_SUPPORT_PERF_MEMEX) {
            bundle.putString("CONFIG_NAME_LMKD_WATERMARK",
                    LMKD_WATERMARK_CONFIG_NAME);
        }
        msg.setData(bundle);
        // Parsing happens later, in the CMD_FETCH_CONFIG case on the main looper, not on the
        // caller's thread.
        mHandler.sendMessage(msg);
    }

    /**
     * Reads the named config through ConfigGrabber and passes the array to the parser matching the
     * name; an unknown name or a null array does nothing.
     */
    private void resolveAdditionalConfig(String cfgName){
        if (DBG) Log.d(TAG, "resolveAdditionalConfig: " + cfgName);
        if(mContext != null){
            final ConfigGrabber configGrabber = new ConfigGrabber(mContext, cfgName);
            final JSONArray jsonArray = configGrabber.grabConfig();
            if(jsonArray != null){
                if(BLACKLIST_VIDEO_ENHANCER_CONFIG_NAME.equals(cfgName)) resolveVEConfigFromJSON(jsonArray);
                else if (WHITELIST_5G_CONFIG_NAME.equals(cfgName)) resolve5GConfigFromJSON(jsonArray);
                else if (WHITELIST_FASTOUTPUT_CONFIG_NAME.equals(cfgName)) resolveFastOutputConfigFromJSON(jsonArray);
                else if (WHITELIST_GAME_DOLBY_CONFIG_NAME.equals(cfgName)) resolveGameDolbyConfigFromJSON(jsonArray);
                else if (ENABLE_IMAGE_IMPROVE_CONFIG_NAME.equals(cfgName)) resolveEnableImageImproveConfigFromJSON(jsonArray);
                else if (LMKD_WATERMARK_CONFIG_NAME.equals(cfgName))
                    resolveConfigFromTuningJSON(jsonArray);
            }
        } else {
            Log.i(TAG, "resolveAdditionalConfig: mContext is null");
        }
    }

    /**
     * Expects an array of objects, each with a "name" package field:
     * [{"name":"a.b"},{"name":"c.d"}] gives the blacklist [a.b, c.d]. The list is cleared first,
     * so a malformed element stops the loop and leaves only the names read before it.
     */
    private void resolveVEConfigFromJSON(final JSONArray jsonArray){
        if(jsonArray == null) {
            Log.e(TAG, "resolveVEConfigFromJSON: jsonArray is null");
            return;
        }

        mVideoEnhancerBlacklist.clear();
        try{
            for(int i = 0; i < jsonArray.length(); i++){
                final JSONObject o = jsonArray.getJSONObject(i);
                final String apkName = o.getString("name");
                mVideoEnhancerBlacklist.add(apkName);

                if(DBG) Log.d(TAG, "update VE config add blacklist pkg: " + apkName);
            }
        }catch(JSONException e){
            Log.w(TAG, "resolveVEConfigFromJSON JSONException:", e);
        }catch(Exception e) {
            Log.w(TAG, "resolveVEConfigFromJSON error:", e);
        } finally {
            // The flag is set in finally, so a config that failed to parse still counts as
            // fetched, and fetchConfig will not request it again.
            if (!sIsVEFetched) {
                sIsVEFetched = true;
                if (DBG) Log.v(TAG, "resolveVEConfigFromJSON: mVideoEnhancerBlacklist = "
                        + mVideoEnhancerBlacklist.toString());
            }
        }
    }

    /**
     * Receives pushed updates from mBlacklistConfigObserver; each push replaces the blacklist the
     * same way the initial fetch does.
     */
    class BlacklistVideoEnhancerConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(final JSONArray configJSONArray) {
            if (DBG) Log.v(TAG, "updateConfig");
            resolveVEConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Writes the persistent property as the string "true" or "false"; every caller in this class
     * holds mLock when calling it.
     */
    void updateVideoEnhancerProp(boolean enable) {
        SystemProperties.set("persist.sys.oem.vendor.media.vpp.enable", enable ? "true" : "false");
    }

    /**
     * Takes the same input shape as the blacklist parser. Each name seen for the first time is
     * added to the fetched list and passed to AudioManager under WHITELIST_FASTOUTPUT_CONFIG_NAME;
     * a name already sent is not sent again on later updates.
     */
    private void resolveFastOutputConfigFromJSON(final JSONArray jsonArray){
        if(jsonArray == null) {
            Log.e(TAG, "resolveFastOutputConfigFromJSON: jsonArray is null");
            return;
        }

        mWhitelistFastOutput.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject o = jsonArray.getJSONObject(i);
                final String apkName = o.getString("name");
                if (!mWhitelistFastOutputFetched.contains(apkName)) {
                    mWhitelistFastOutputFetched.add(apkName);
                    mAudioManager.setParameter(WHITELIST_FASTOUTPUT_CONFIG_NAME, apkName);
                }
                mWhitelistFastOutput.add(apkName);
                if(DBG) Log.d(TAG, "update FastOutput config add whitelist pkg: " + apkName);
            }
        } catch (JSONException e) {
            Log.w(TAG, "resolveFastOutputConfigFromJSON JSONException:", e);
        } catch (Exception e) {
            Log.w(TAG, "resolveFastOutputConfigFromJSON error:", e);
        } finally {
            if (!sIsFastOutputFetched) {
                sIsFastOutputFetched = true;
                if (DBG) Log.v(TAG, "resolveFastOutputConfigFromJSON: mWhitelist = " + mWhitelist.toString());
            }
        }
    }

    class WhitelistFastOutputConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(final JSONArray configJSONArray) {
            if (DBG) Log.d(TAG, "updateConfig");
            resolveFastOutputConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Takes the same input shape. Because the fetched list is cleared first, every name in each
     * update is sent again as WHITELIST_GAME_DOLBY_PACKAGE; the contains check only drops
     * duplicates within one array.
     */
    private void resolveGameDolbyConfigFromJSON(final JSONArray jsonArray) {
        if (jsonArray == null) {
            Log.e(TAG, "resolveGameDolbyConfigFromJSON: jsonArray is null");
            return;
        }

        mWhitelistGameDolbyFetched.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject o = jsonArray.getJSONObject(i);
                final String apkName = o.getString("name");
                if (!mWhitelistGameDolbyFetched.contains(apkName)) {
                    mWhitelistGameDolbyFetched.add(apkName);
                    mAudioManager.setParameter(WHITELIST_GAME_DOLBY_PACKAGE, apkName);
                }
                if (DBG) {
                    Log.d(TAG, "update FastOutput config add whitelist pkg: " + apkName);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "resolveGameDolbyConfigFromJSON JSONException:", e);
        } catch (Exception e) {
            Log.w(TAG, "resolveGameDolbyConfigFromJSON error:", e);
        } finally {
            if (!sIsGameDolbyFetched) {
                sIsGameDolbyFetched = true;
                if (DBG) Log.v(TAG, "resolveGameDolbyConfigFromJSON: mWhitelist = "
                        + mWhitelist.toString());
            }
        }
    }

    class WhitelistGameDolbyConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(final JSONArray configJSONArray) {
            if (DBG) Log.d(TAG, "updateConfig");
            resolveGameDolbyConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Looks for objects that have an "enable" field and writes "1" or "0" to the vendor property.
     * When several objects carry it, the last one wins; a value that is neither a boolean nor its
     * string form throws and stops the loop.
     */
    private void resolveEnableImageImproveConfigFromJSON(final JSONArray jsonArray) {
        if (jsonArray == null) {
            Log.e(TAG, "resolveEnableImageImproveConfigFromJSON: jsonArray is null");
            return;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject o = jsonArray.getJSONObject(i);
                if (o.has("enable")) {
                    final boolean enable = o.getBoolean("enable");
                    SystemProperties.set("vendor.config.image.improve.enable", enable ? "1" : "0");
                    if (DBG) Log.v(TAG, "resolveEnableImageImproveConfigFromJSON: enable = " + enable);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "resolveEnableImageImproveConfigFromJSON JSONException:", e);
        } catch (Exception e) {
            Log.w(TAG, "resolveEnableImageImproveConfigFromJSON error:", e);
        } finally {
            if (!sIsEnableImageImproveFetched) {
                sIsEnableImageImproveFetched = true;
            }
        }
    }

    class EnableImageImproveConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(final JSONArray configJSONArray) {
            if (DBG) Log.d(TAG, "updateConfig");
            resolveEnableImageImproveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Replaces mWhitelist with the "name" fields of the array, which discards names added earlier
     * through addWhiteList. The current mIs5GMode is not re-evaluated here; the new list applies
     * from the next package change.
     */
    private void resolve5GConfigFromJSON(final JSONArray jsonArray){
        if(jsonArray == null) {
            Log.e(TAG, "resolve5GConfigFromJSON: jsonArray is null");
            return;
        }

        mWhitelist.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject o = jsonArray.getJSONObject(i);
                final String apkName = o.getString("name");
                mWhitelist.add(apkName);
                if(DBG) Log.d(TAG, "update 5G config add whitelist pkg: " + apkName);
            }
        } catch (JSONException e) {
            Log.w(TAG, "resolve5GConfigFromJSON JSONException:", e);
        } catch (Exception e) {
            Log.w(TAG, "resolve5GConfigFromJSON error:", e);
        } finally {
            if (!sIs5GFetched) {
                sIs5GFetched = true;
                if (DBG) Log.v(TAG, "resolve5GConfigFromJSON: mWhitelist = " + mWhitelist.toString());
            }
        }
    }

    class Whitelist5GConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(final JSONArray configJSONArray) {
            if (DBG) Log.v(TAG, "updateConfig");
            resolve5GConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Looks up the telephony extension interface on every call, then reflectively invokes its
     * generalSetter with the command "setEndcStateExt" and a Bundle holding "enable" and "type".
     * Any failure, including a missing service, class or method, is logged and ignored; mIs5GMode
     * keeps its new value either way.
     */
    private void notifySwitchMode(boolean enabled, int type) {
        try {
            mIExtTelephony = getIExtTelephony();
            if (DBG) Log.d(TAG, "got sIExtTelephony: " + mIExtTelephony);

            if (mIExtTelephony != null) {
                final Class<?> cExtTelephony = mIExtTelephony.getClass();
                final Method method = cExtTelephony.getDeclaredMethod("generalSetter", String.class, Bundle.class);
                // setAccessible lets invoke proceed even when the method found is not public.
                method.setAccessible(true);
                Bundle param = new Bundle();
                param.putBoolean("enable", enabled);
                param.putInt("type", type);
                method.invoke(mIExtTelephony, "setEndcStateExt", param);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception : " + e);
        }

        if (DBG) Log.d(TAG, "switch5G mIs5GMode = " + mIs5GMode);
    }

    /**
     * Forwards smart 5G setting changes to mHandler as CMD_SMART5G_SETTING_CHANGED, so they are
     * handled under mLock on the main looper.
     */
    private class Smart5GContentObserver extends ContentObserver {
        public Smart5GContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DBG) Log.d(TAG, "[SMART5G] SMART5G changed!");
            mHandler.sendEmptyMessage(CMD_SMART5G_SETTING_CHANGED);
        }
    }

    /**
     * Appends names to mWhitelist and skips any already present. They stay only until the next 5G
     * config update clears the list.
     */
    public void addWhiteList(ArrayList<String> whitelist){
        for (int i = 0; i < whitelist.size(); i++) {
            String strPkgName = whitelist.get(i);
            if (!mWhitelist.contains(strPkgName)) {
                mWhitelist.add(strPkgName);
            }
        }
    }

    /**
     * Gets the "extphone" binder and converts it with the stub's asInterface, both through
     * reflection because the interface class is looked up by name at run time. Any exception
     * returns null.
     */
    private static Object getIExtTelephony() {
        Object sIExtTelephony = null;

        if (DBG) Log.d(TAG, "getIExtTelephony()");
        try {
            IBinder b = ServiceManager.getService("extphone");

            Class<?> cStub = Class.forName("org.codeaurora.internal.IExtTelephony$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);

            sIExtTelephony = asInterface.invoke(null, b);
        } catch (Exception e) {
            Log.e(TAG, "getIExtTelephony() exception: " + e);
            e.printStackTrace();
            return null;
        }

        return sIExtTelephony;
    }

    /**
     * Forwards changes to the comma-separated whitelist setting to mHandler.
     */
    private class Smart5GWhitelistContentObserver extends ContentObserver {
        public Smart5GWhitelistContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DBG) Log.d(TAG, "[SMART5G] Smart5GWhitelistContentObserver whitelist changed !!");
            mHandler.sendEmptyMessage(CMD_SMART5GWHITELIST_SETTING_CHANGED);
        }
    }

    /**
     * Synchronized on the instance monitor rather than mLock. Splits on commas without trimming,
     * so "a.b, c.d" yields "a.b" and " c.d", and the spaced name never matches a package. A null
     * setting leaves the previous list untouched; an empty string yields a list holding one empty
     * name.
     */
    private synchronized void resolve5GWhitelistConfigFromDatabase() {
        String whitelistConfig = Settings.Global.getStringForUser(mContext.getContentResolver(),
                SETTING_SMART_5G_WHITELIST, UserHandle.USER_CURRENT);
        if(whitelistConfig != null) {
            String[] allApp = whitelistConfig.split(",");
            mSmart5GWhitelist.clear();

            for (String packageName : allApp) {
                mSmart5GWhitelist.add(packageName);
            }
        }

        if (DBG) Log.v(TAG, "mSmart5GWhitelist = " + mSmart5GWhitelist.toString() + "  whitelistConfig=" + whitelistConfig);
    }

    /**
     * When the setting is unset, the default depends on feature check 128: with it the switch
     * reads as on, without it as off. Any stored value other than "1" reads as off.
     */
    private boolean getSmart5GStatus() {
        String enabled = Settings.Global.getStringForUser(mContext.getContentResolver(),
                SETTING_SMART5G, UserHandle.USER_CURRENT);
        // if default is open
        if (enabled == null && OpFeatures.isSupport(new int[] { 128 })) {
            enabled = VALUE_ON;
        }

        return "1".equals(enabled);
    }

    /**
     * LMKD tuning updates pushed by mLmkdObserver use the same parser as the initial fetch.
     */
    private class LMKDTuningConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(final JSONArray configJSONArray) {
            resolveConfigFromTuningJSON(configJSONArray);
        }
    }

    /**
     * Each element has the form {"name":..., "value":[...]}. "enableProject" takes value[0] as a
     * boolean, "memThreshold" takes value[0] as a long, and "mSpecialLMKDList" replaces the
     * package set with the value strings. Example: {"name":"memThreshold","value":[2048]} makes
     * frontPackageChanged write "2048". Unknown names are ignored; a parse error stops at that
     * element and keeps earlier changes.
     */
    private void resolveConfigFromTuningJSON(final JSONArray jsonArray) {
        if (jsonArray == null) {
            Log.e(TAG, "[OnlineConfig] resolveConfigFromJSON jsonArray is null, return");
            return;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject o = jsonArray.getJSONObject(i);
                final String propName = o.getString("name");
                if (propName.equals("enableProject")) {
                    // The value must be an array even for a single boolean or number; only its
                    // first element is read.
                    final JSONArray jArray = o.getJSONArray("value");
                    synchronized (mLockTune) {
                        mEnableProject = jArray.getBoolean(0);
                    }
                } else if (o.getString("name").equals("memThreshold")) {
                    final JSONArray jArray = o.getJSONArray("value");
                    synchronized (mLockTune) {
                        mMemAvailableThreshold = jArray.getLong(0);
                    }
                } else if (o.getString("name").equals("mSpecialLMKDList")) {
                    if (o.getString("name").equals("mSpecialLMKDList")) {
                        synchronized (mLockTune) {
                            final JSONArray jArray = o.getJSONArray("value");
                            mSpecialLMKDList.clear();
                            for (int j = 0; j < jArray.length(); j++) {
                                final String tmpString = jArray.getString(j);
                                if (!mSpecialLMKDList.contains(tmpString))
                                    mSpecialLMKDList.add(tmpString);
                            }

                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "[OnlineConfig] " + "JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "[OnlineConfig] " + "Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            Log.d(TAG, "[OnlineConfig] "
                    + "resolveConfigFromJSON mSpecialLMKDList:" + mSpecialLMKDList
                    + " mEnableProject = " + mEnableProject
                    + " mMemAvailableThreshold = " + mMemAvailableThreshold);
        }
    }

    /**
     * Guards mEnableProject, mMemAvailableThreshold and mSpecialLMKDList, which the config parser
     * writes and the front-package path reads.
     */
    private Object mLockTune = new Object();
    public boolean mEnableProject = true;
    /**
     * Default of 3072, used until a config supplies memThreshold.
     */
    public long mMemAvailableThreshold = 3 * 1024;
    private ConfigObserver mLmkdObserver;
    /**
     * True while a nonzero threshold is in the memory node; it is read and written only under
     * mLock in frontPackageChanged.
     */
    private boolean mHasTuned = false;
    private HashSet<String> mSpecialLMKDList = new HashSet<>();

    private static final String LMKD_WATERMARK_CONFIG_NAME = "LMKD_TUNE";
    public static final String NODE_PATH = "/sys/module/memplus_core/parameters/memory_plus_wake_memex";
    /**
     * Evaluated once at class load. Static fields initialize in text order, so this is set before
     * the static block creates sInstance.
     */
    private static final boolean IS_SUPPORT_PERF_MEMEX = OpFeatures.isSupport(new int[] {
            295
    });

    /**
     * Writes the value's bytes, with no trailing newline, to the path mapped by onDevice. Returns
     * false when the file is missing or when writing or closing throws an IOException; the callers
     * here ignore the result.
     */
    private boolean setNode(String path, String value) {
        FileOutputStream fos = null;
        File f=null;
        boolean ret = true;

        try {
            f=new File(onDevice(path));
            if (f == null || !f.exists()) {
                Log.e(TAG, "Exception : file not exits :" + path);
                return false;
            }
            fos = new FileOutputStream(onDevice(path));
            byte[] statebuffer = value.getBytes();
            fos.write(statebuffer);
            if (DBG)
                Log.d(TAG, "echo path = " + path + ", " + value);

        } catch (IOException ex) {
            Log.e(TAG, "echo failed : path=" + path + ",ex->" + ex.getMessage());
            ret = false;
        }finally {
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException ex) {
                Log.e(TAG, "IO close failed : path=" + path + ",ex->" + ex.getMessage());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Each of these three readers takes mLockTune, so a field being updated by the config parser
     * is read whole.
     */
    private boolean isInSpecialList(String packageName) {
        synchronized (mLockTune) {
            return mSpecialLMKDList.contains(packageName);
        }
    }

    private boolean isEnableFeature() {
        synchronized (mLockTune) {
            return mEnableProject;
        }
    }

    private long getMemThreshold() {
        synchronized(mLockTune) {
            return mMemAvailableThreshold;
        }
    }

    /**
     * One package's thread hints: a decision string, the activities that trigger them, and the
     * thread names to report. Sets drop duplicate names.
     */
    private class TpdParameter {
        private String mDecision;

        public final HashSet<String> mActivityName = new HashSet<>();

        private final HashSet<String> mThreadSet = new HashSet<>();

        public TpdParameter(String decision) {
            mDecision = decision;
        }

        /**
         * Ignores null, empty and single-space names; addThread applies the same rule.
         */
        public void addActivityName(String sz) {
            if (sz == null || sz.isEmpty() || " " .equals(sz)) {
                return;
            }
            mActivityName.add(sz);
        }

        public void addThread(String sz) {
            if (sz == null || sz.isEmpty() || " " .equals(sz)) {
                return;
            }
            mThreadSet.add(sz);
        }

        /**
         * Writes one "pid decision thread" line per thread, then enables the node. For example,
         * pid 1234, decision "1" and thread "T" give "1234 1 T". The order of lines follows
         * HashSet iteration and is unspecified.
         */
        public void echo(final int pid) {
            for (String sz : mThreadSet) {
                setNode(TPD_CMDS, format(pid, sz));
            }
            setTpdEnable(true);
        }

        private String format(final int pid, String sz) {
            return pid + " " + mDecision + " " + sz;
        }
    }

    /**
     * Every caller holds mTpdLock. mTpdEnable mirrors the last value written, which lets callers
     * skip a disable when already off.
     */
    private void setTpdEnable(boolean enalbe) {
        mTpdEnable = enalbe;
        setNode(TPD_ENABLE, mTpdEnable ? "1" : "0");
    }

    private static final String TPD_CMDS = "/sys/module/tpd/parameters/tpd_cmds";
    private static final String TPD_ENABLE = "/sys/module/tpd/parameters/tpd_enable";

    /**
     * Set from the config entry "feature"; while it is false, frontActivityChanged returns at
     * once.
     */
    private boolean mTpdFeature = true;
    private boolean mTpdEnable = false;
    private final Object mTpdLock = new Object();

    /**
     * Maps a package name to its hint settings; every access takes mTpdLock.
     */
    private final HashMap<String,TpdParameter> mTpds = new HashMap<>();

    private static final String TPD_PROJECT = "TPD";
    private ConfigObserver mTpdConfigObserver;

    /**
     * Installs one built-in entry with decision "1", one thread and one activity, used until a TPD
     * config replaces the map.
     */
    private void initTpds() {
        TpdParameter tpdOfWechat = new TpdParameter("1");
        tpdOfWechat.addThread("[GT]VideoPlayer default_matrix_");
        tpdOfWechat.addActivityName("com.tencent.mm.plugin.recordvideo.activity.MMRecordUI");

        synchronized (mTpdLock) {
            mTpds.put("com.tencent.mm",tpdOfWechat);
        }
    }

    /**
     * Setting the flag either way disables the node if it is on; re-enabling happens only at the
     * next matching activity change.
     */
    private void updateTpdFeature(boolean feature) {
        synchronized (mTpdLock) {
            mTpdFeature = feature;

            if (mTpdEnable) {
                setTpdEnable(false);
            }
        }
    }

    /**
     * While the feature is on, a listed activity of a mapped package writes that package's thread
     * hints for the given pid and enables the node. Any other activity disables the node if it is
     * on.
     */
    @Override
    public void frontActivityChanged(String activity, String packageName, int uid, int pid) {
        synchronized (mTpdLock) {
            if (!mTpdFeature) {
                return;
            }
            TpdParameter tpd = mTpds.get(packageName);
            if (tpd != null && tpd.mActivityName.contains(activity)) {
                tpd.echo(pid);
            } else {
                if (mTpdEnable) setTpdEnable(false);
            }
        }
    }

    class TpdConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(final JSONArray configJSONArray) {
            resolveTpdConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Expects entries named "tpd_list", whose value is an array of objects with "pkg", "decision",
     * "act" and "threads", and entries named "feature" with a string value. The map is cleared
     * first, so the built-in entry is dropped even when the config has no list. "feature" goes
     * through Boolean.parseBoolean, so only "true", in any letter case, turns it on.
     */
    private void resolveTpdConfigFromJSON(final JSONArray jsonArray) {
        if (jsonArray == null) {
            Log.e(TAG, "resolveTpdConfigFromJSON: jsonArray is null");
            return;
        }

        synchronized (mTpdLock) {
            mTpds.clear();
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                // A later object with the same "pkg" replaces an earlier one in the map.
                if ("tpd_list".equals(o.getString("name"))) {
                    JSONArray array = o.getJSONArray("value");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject map = array.getJSONObject(j);
                        String decision = map.getString("decision");
                        TpdParameter tpd = new TpdParameter(decision);
                        JSONArray values = map.getJSONArray("act");
                        for (int k = 0; k < values.length(); k++) {
                            tpd.addActivityName(values.getString(k));
                        }
                        values = map.getJSONArray("threads");
                        for (int k = 0; k < values.length(); k++) {
                            tpd.addThread(values.getString(k));
                        }
                        String pkg = map.getString("pkg");
                        synchronized (mTpdLock) {
                            mTpds.put(pkg,tpd);
                        }
                    }
                }
                if ("feature".equals(o.getString("name"))) {
                    updateTpdFeature(Boolean.parseBoolean(o.getString("value")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[OnlineConfig] " + "Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    // Created after all other static fields are set up
    static {
        // Runs at class load. The instance has its handler but no context or observers until init
        // is called.
        sInstance = new OpCommonFrontMonitor();
    }
}
