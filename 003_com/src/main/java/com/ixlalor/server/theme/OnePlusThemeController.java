/*
 * Applies system theme changes by toggling runtime resource overlays, night mode, accent color and
 * font in response to broadcasts. A single lazily created instance registers one receiver in
 * initTheme. Enable and disable actions carry category and secondary-category pairs, which
 * processEnableThemeCategory and processDisableThemeCategory send either to the accent or font
 * helpers or to switching every overlay whose category equals the joined name. After each handled
 * pair a ready broadcast goes to Settings, debounced by a flag that a handler thread clears two
 * seconds later. On the first boot after the build's OTA version changes, initTheme reapplies the
 * saved black or white mode.
 */
package com.ixlalor.server.theme;

import android.app.ActivityManager;
import android.app.IUiModeManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.om.IOverlayManager;
import android.content.om.OverlayInfo;
import android.content.res.OpAccentColorUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IUserManager;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.am.OpFontControlInjector;
import com.ixlalor.theme.OpFontHelperInjector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Obtain it through getInstance and call initTheme once, since the broadcast receiver is
 * registered only there; the public enable, disable and process methods act directly and work
 * without it.
 */
public class OnePlusThemeController{
    private static final String TAG = "OnePlusThemeController";
    /**
     * Extra verbose logging is emitted only on debuggable builds.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private Context mContext;
    /**
     * Filled at construction from one of two resource string arrays, chosen by a feature check.
     */
    private ArrayList<String> mSystemAppList = null;
    private IUserManager mUserManagerInterface;
    private IOverlayManager mOverlayManagerInterface;
    private IUiModeManager mUiModeManagerInterface;
    private BroadcastReceiver mThemeBroadcastReceiver;
    /**
     * Category prefixes: accent color and dynamic font are handled by helpers, and every other
     * category is joined with "_" and a secondary category to name the overlay category to toggle.
     */
    private static final String THEME_CATEGORY_BASICCOLOR = "oneplus_basiccolor";
    private static final String THEME_CATEGORY_ACCENTCOLOR = "oneplus_accentcolor";
    private static final String THEME_CATEGORY_DYNAMICFONT = "oneplus_dynamicfont";
    private static final String THEME_CATEGORY_PANEL = "oneplus_panel";
    private static final String THEME_CATEGORY_ICON = "oneplus_icon";
    private static final String THEME_CATEGORY_FODANIMATION = "oneplus_fodanimation";
    private static final String THEME_CATEGORY_FODICON = "oneplus_fodicon";
    private static final String THEME_CATEGORY_DIALOG = "oneplus_dialog";

    /**
     * Actions this receiver listens for; the enable and disable variants carry a map of pairs, the
     * single variants carry one pair in two string extras.
     */
    private static final String INTENT_ONEPLUS_THEME_ENABLE = "android.settings.oneplus_theme_enable";
    private static final String INTENT_ONEPLUS_THEME_DISABLE ="android.settings.oneplus_theme_disable";
    private static final String INTENT_ONEPLUS_THEME_ENABLE_SINGLE = "android.settings.oneplus_theme_enable_single";
    private static final String INTENT_ONEPLUS_THEME_DISABLE_SINGLE = "android.settings.oneplus_theme_disable_single";
    private static final String INTENT_ONEPLUS_THEME_FONT = "android.settings.OEM_FONT_MODE";
    /**
     * Broadcast to everyone after overlays of the basic-color category have been enabled.
     */
    private static final String INTENT_ONEPLUS_THEME_BASICCOLOR_READY = "android.settings.oneplus_basiccolor_ready";
    /**
     * Action given to the forwarded copy of package added or replaced broadcasts.
     */
    private static final String ACTION_OEM_PKG_ADDED_UPDATED = "com.oem.intent.action.PKG_ADDED_UPDATED";

    /**
     * Sent only to the Settings package, at most once per two-second window, by changeComplete.
     */
    private static final String INTENT_ONEPLUS_THEME_READY = "android.settings.oneplus_theme_ready";
    private static final String INTENT_ONEPLUS_PARALLEL_OVERLAY_READY = "com.oem.intent.action.parallel_overlay_ready";
    private static final String INTENT_CHANGE_WHITE_THEME_AGAIN = "oneplus.change_white_theme_again";


    /**
     * The first-launch flag is read with a default of true and then set to false; the theme
     * version holds the last OTA build version for which isOTAReboot ran.
     */
    private static final String PROP_FIRST_LAUNCH = "persist.sys.theme_first_launch";
    private static final String PROP_THEME_VERSION = "persist.sys.theme_version";

    /**
     * Values of the "oem_black_mode" setting as read by getThemeStatus; the default value is only
     * the initial placeholder in initTheme.
     */
    public static final int THEME_ONEPLUS_DEFAULT = 2;
    public static final int THEME_ONEPLUS_BLACK = 1;
    public static final int THEME_ONEPLUS_WHITE = 0;

    /**
     * Full overlay category names, the basic-color category already joined with its secondary
     * part.
     */
    private static final String ONEPLUS_BASICCOLOR_BLACK = "oneplus_basiccolor_black";
    private static final String ONEPLUS_BASICCOLOR_WHITE = "oneplus_basiccolor_white";

    private static final String ONEPLUS_SHAPE_CIRCLE = "oneplus_shape_circle";
    private static OnePlusThemeController mInstance = null;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Static flag set when a ready broadcast goes out and cleared by the handler thread two
     * seconds later, so changes that follow quickly share one broadcast.
     */
    private static boolean mIsReadyNow = false;

    /**
     * Delayed message whose only effect is to clear mIsReadyNow.
     */
    private static final int MSG_TOAST_NO_USING = 1;

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static OnePlusThemeController getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new OnePlusThemeController(context);
        }
        return mInstance;
    }

    private OnePlusThemeController(Context context) {
        if (DEBUG) Slog.d(TAG, "OnePlusThemeController, Construct called");
        mContext = context;
        // The handler is created before anything else, so changeComplete always has a live
        // mHandler.
        initHandler();
        // Binder interfaces are looked up once here and reused for every later overlay and
        // night-mode call.
        mUserManagerInterface = IUserManager.Stub.asInterface(ServiceManager.getService(Context.USER_SERVICE));
        mOverlayManagerInterface = IOverlayManager.Stub.asInterface(ServiceManager.getService(Context.OVERLAY_SERVICE));
        mUiModeManagerInterface  = IUiModeManager.Stub.asInterface(ServiceManager.getService(Context.UI_MODE_SERVICE));

        if (OpFeatures.isSupport(new int[] { 0 }))
            mSystemAppList = new ArrayList<String>(Arrays.asList(mContext.getResources()
                    .getStringArray(84017199)));
        else
            mSystemAppList = new ArrayList<String>(Arrays.asList(mContext.getResources()
                    .getStringArray(84017200)));

        // Accent color support is initialized before any path can reach changeAccentColor.
        OpAccentColorUtils.initForSystem(mContext);
    }

    public void initTheme() {
        Slog.d(TAG, "OnePlusThemeController initTheme");
        initBroadcastReceiver();

        // Boolean.valueOf yields true only for "true" ignoring case, so any other stored value
        // counts as not first launch.
        boolean isFirstLaunch = Boolean.valueOf(SystemProperties.get(PROP_FIRST_LAUNCH, "true"));
        if (isFirstLaunch) {
            SystemProperties.set(PROP_FIRST_LAUNCH, String.valueOf(false));
        }
     
        // isOTAReboot also records the current version, so within a boot only its first call can
        // return true.
        if (isOTAReboot()) {
            // The placeholder is replaced by getThemeStatus, which itself falls back to white when
            // the setting can't be read.
            int themeModeStatus = THEME_ONEPLUS_DEFAULT;
            try {
                themeModeStatus = getThemeStatus();
                Slog.v(TAG, "themeModeStatus:" + themeModeStatus);
                if (themeModeStatus == THEME_ONEPLUS_WHITE) {
                    // White mode is restored by enabling every overlay in the white basic-color
                    // category for the current user, while black mode switches night mode on
                    // instead.
                    enableTheme(ONEPLUS_BASICCOLOR_WHITE);
                } else if (themeModeStatus == THEME_ONEPLUS_BLACK) {
                    mUiModeManagerInterface.setNightMode(UiModeManager.MODE_NIGHT_YES);
                } else {
                    Slog.e(TAG, "Strange theme status");
                }
            } catch (Exception e) {
                Slog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The target is an overlay category, not a package: every package in that category is enabled
     * for the current foreground user, a RemoteException on one package is logged and the rest are
     * still tried, and an unknown category gives an empty list and no change.
     */
    public void enableTheme(String target) {
        Slog.d(TAG, "enableTheme:"+ target);
        ArrayList<String> targets = getOverlayInCategory(target);
        int userId = ActivityManager.getCurrentUser();
        for (String each : targets) {
            if (DEBUG) Slog.d(TAG, "enableTheme target:"+ each +", userid:" + userId);
            try {
                if (each != null) {
                    mOverlayManagerInterface.setEnabled(each, true, userId);
                }
            } catch (RemoteException e) {
                Slog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same as enableTheme but for an explicit user; the category lookup still reads the system
     * user's overlay list.
     */
    public void enableThemeForUser(String target, int userId) {
        Slog.d(TAG, "enableTheme:"+ target);
        ArrayList<String> targets = getOverlayInCategory(target);
        for (String each : targets) {
            if (DEBUG) Slog.d(TAG, "enableTheme target:"+ each +", userid:" + userId);
            try {
                if (each != null) {
                    mOverlayManagerInterface.setEnabled(each, true, userId);
                }
            } catch (RemoteException e) {
                Slog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Disables every overlay in the category for the current foreground user, logging and skipping
     * packages whose call fails.
     */
    public void disableTheme(String target) {
        Slog.d(TAG, "disableTheme:"+ target);
        ArrayList<String> targets = getOverlayInCategory(target);
        for (String each : targets) {
            if (DEBUG) Slog.d(TAG, "disableTheme target:"+ each);
            try {
                if (each != null) {
                    mOverlayManagerInterface.setEnabled(each, false, ActivityManager.getCurrentUser());
                }
            } catch (RemoteException e) {
                Slog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Disables the category's overlays for the given user, still looking them up in the system
     * user's overlay list.
     */
    public void disableThemeForUser(String target, int userId) {
        Slog.d(TAG, "disableTheme:"+ target);
        ArrayList<String> targets = getOverlayInCategory(target);
        for (String each : targets) {
            if (DEBUG) Slog.d(TAG, "disableTheme target:"+ each + ", userId:" + userId);
            try {
                if (each != null) {
                    mOverlayManagerInterface.setEnabled(each, false, userId);
                }
            } catch (RemoteException e) {
                Slog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Runs delayed messages on its own thread so the two-second reset never blocks the caller.
     */
    private void initHandler() {
        mHandlerThread = new HandlerThread("OnePlusThemeController");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TOAST_NO_USING:
                        mIsReadyNow = false;
                        break;
                    default:
                        // Any message other than the reset is only logged.
                        Slog.e(TAG, "This is default");
                        break;
                }
            }
        };
    };


    /**
     * Called from initTheme; calling it again would register a second receiver and replace the
     * field.
     */
    private void initBroadcastReceiver() {
        if (DEBUG) Slog.v(TAG,"initBroadcastReceiver");
        mThemeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Slog.d(TAG,"Theme Controller onReceive:"+intent.getAction());

                // When the parallel overlays are ready, black mode is applied again through night
                // mode; white needs nothing.
                if (INTENT_ONEPLUS_PARALLEL_OVERLAY_READY.equals(intent.getAction())) {
                    int userId = context.getUserId();
                    int themeModeStatus = getThemeStatus();
                    Slog.v(TAG, "themeModeStatus:" + themeModeStatus);
                    if (themeModeStatus == THEME_ONEPLUS_WHITE) {
                        // default white, do nothing
                    } else if (themeModeStatus == THEME_ONEPLUS_BLACK) {
                        try {
                            mUiModeManagerInterface.setNightMode(UiModeManager.MODE_NIGHT_YES);
                        } catch (Exception e) {
                            Slog.e(TAG,e.getMessage());
                        }
                    } else {
                        Slog.e(TAG, "Strange theme status");
                     }
                }

                if (INTENT_ONEPLUS_THEME_ENABLE.equals(intent.getAction())) {
                    // The "category_map" extra maps each category to its secondary category; a
                    // missing map ends handling of this broadcast.
                    HashMap<String, String> enableTheme = (HashMap<String, String>)intent.getSerializableExtra("category_map");
                    if (enableTheme == null) return;

                    // Each pair is processed on its own, and although each one calls
                    // changeComplete, the debounce sends at most one ready broadcast per two
                    // seconds.
                    for(Map.Entry<String, String> entry : enableTheme.entrySet()) {
                        String category = entry.getKey();
                        String secondaryCategory = entry.getValue();

                        processEnableThemeCategory(category, secondaryCategory);
                    }
                }

                if (INTENT_ONEPLUS_THEME_DISABLE.equals(intent.getAction())) {
                    HashMap<String, String> enableTheme = (HashMap<String, String>)intent.getSerializableExtra("category_map");
                    if (enableTheme == null) return;

                    for(Map.Entry<String, String> entry : enableTheme.entrySet()) {
                        String category = entry.getKey();
                        String secondaryCategory = entry.getValue();
                        processDisableThemeCategory(category, secondaryCategory);
                    }
                }

                if (INTENT_ONEPLUS_THEME_ENABLE_SINGLE.equals(intent.getAction())) {
                    // Missing extras arrive as null and are rejected by the process methods.
                    String category = intent.getStringExtra("category_single");
                    String secondaryCategory = intent.getStringExtra("secondarycategory_single");
                    processEnableThemeCategory(category, secondaryCategory);
                }

                if (INTENT_ONEPLUS_THEME_DISABLE_SINGLE.equals(intent.getAction())) {
                    String category = intent.getStringExtra("category_single");
                    String secondaryCategory = intent.getStringExtra("secondarycategory_single");
                    processDisableThemeCategory(category, secondaryCategory);
                }

                // User events are matched here but cause no action.
                if (Intent.ACTION_USER_ADDED.equals(intent.getAction()) ||
                    Intent.ACTION_USER_BACKGROUND.equals(intent.getAction()) ||
                    Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                    // Nothing to do for user changes
                }

                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                        Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
              	    // The clone keeps the package data and extras, and is re-sent under the
              	    // added-or-updated action to one explicit receiver component.
              	    Intent it = (Intent) intent.clone();
              	    it.setAction(ACTION_OEM_PKG_ADDED_UPDATED);
              	    it.setComponent(new ComponentName("com.ixlalor.coreservice","com.ixlalor.coreservice.OpThemesApkHandlerReceiver"));
              	    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              	    mContext.sendBroadcast(it);

                    try {
                        // A broadcast without data throws here and is caught below; for example a
                        // package named "com.x.black.overlay" is enabled only while the setting
                        // says black.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        int themeMode = getThemeStatus();
                        if (themeMode == THEME_ONEPLUS_BLACK && packageName != null && packageName.contains("black.overlay")) {
                            mOverlayManagerInterface.setEnabled(packageName, true, ActivityManager.getCurrentUser());
                        } else if(themeMode == THEME_ONEPLUS_WHITE && packageName != null && packageName.contains("white.overlay")) {
                            mOverlayManagerInterface.setEnabled(packageName, true, ActivityManager.getCurrentUser());
                        }
                    } catch (Exception e){
                        Slog.e(TAG, e.getMessage());
                    }
                }

                // Turns night mode off again.
                if (INTENT_CHANGE_WHITE_THEME_AGAIN.equals(intent.getAction())) {
                    try {
                        mUiModeManagerInterface.setNightMode(UiModeManager.MODE_NIGHT_NO);
                    } catch (Exception e) {
                        Slog.d(TAG,"Change white theme again. Exception:" + e.getMessage());
                    }
                }
            }
        };

        // An IntentFilter with a data scheme matches only intents that carry such data, so the
        // custom and user actions, which carry none, need this filter without a scheme.
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ONEPLUS_THEME_ENABLE);
        filter.addAction(INTENT_ONEPLUS_THEME_ENABLE_SINGLE);
        filter.addAction(INTENT_ONEPLUS_THEME_DISABLE);
        filter.addAction(INTENT_ONEPLUS_THEME_DISABLE_SINGLE);
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(INTENT_ONEPLUS_PARALLEL_OVERLAY_READY);
        filter.addAction(Intent.ACTION_USER_ADDED);
        filter.addAction(INTENT_CHANGE_WHITE_THEME_AGAIN);
        mContext.registerReceiver(mThemeBroadcastReceiver, filter);

        // Package events carry a "package:" URI, so they get their own filter with that scheme.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        mContext.registerReceiver(mThemeBroadcastReceiver, filter);
    }

    /**
     * The font id must parse as an int: "3" becomes 3, while "abc" throws NumberFormatException,
     * which is logged with no change; nothing happens when the font feature is off.
     */
    private void changeFont(String fontId) {
        Slog.d(TAG,"changeFont. FontID "+fontId+", User "+ActivityManager.getCurrentUser());
        try {
            if (OpFontHelperInjector.sFeatureEnable) {
                OpFontControlInjector.changeFontForUser(ActivityManager.getCurrentUser(), Integer.parseInt(fontId));
            }
        } catch (Exception e) {
            Slog.d(TAG, e.getMessage());
        }
    }

    /**
     * Takes no argument, so the secondary category sent for the accent color is never used.
     */
    private void changeAccentColor() {
        OpAccentColorUtils.changeGlobalAccentColor(mContext);
    }

    /**
     * Both arguments must be non-null, otherwise nothing changes and no ready broadcast is sent.
     */
    public void processEnableThemeCategory(String category, String secondaryCategory) {
        Slog.d(TAG,"processEnableThemeCategory");
        if (category == null) {
            Slog.d(TAG,"processThemeCategory, category is null");
            return;
        }

        if (secondaryCategory == null) {
            Slog.d(TAG,"processThemeCategory, secondaryCategory is null");
            return;
        }

        if(THEME_CATEGORY_ACCENTCOLOR.equals(category)) {
            changeAccentColor();
        } else if(THEME_CATEGORY_DYNAMICFONT.equals(category)) {
            changeFont(secondaryCategory);
        } else {
            // For example the basic-color category joined with "white" gives the same white
            // basic-color category that initTheme enables.
            enableTheme(category + "_" + secondaryCategory);
            if(THEME_CATEGORY_BASICCOLOR.equals(category)) {
                sendBroadcast(INTENT_ONEPLUS_THEME_BASICCOLOR_READY);
            }

        }
        // Reached for every non-null pair, whichever branch ran.
        changeComplete();
    }

    /**
     * Calls at 0, 500 and 1500 ms send one broadcast; the reset message clears the flag at about
     * 2000 ms, after which the next call broadcasts again.
     */
    private void changeComplete() {
        if (!mIsReadyNow) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TOAST_NO_USING), 2000);
            mIsReadyNow = true;
            sendBroadcast(INTENT_ONEPLUS_THEME_READY, "com.android.settings");
        }
    }

    private void sendBroadcast(String action){
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * The intent goes only to receivers in the given package.
     */
    private void sendBroadcast(String action, String target){
        Intent intent = new Intent(action);
        intent.setPackage(target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.sendBroadcast(intent);
    }

    /**
     * Mirrors the enable path; the accent and font branches make the same calls as on enable, so
     * they apply the value instead of reverting it.
     */
    public void processDisableThemeCategory(String category, String secondaryCategory) {
        Slog.d(TAG,"processDisableThemeCategory");
        if (category == null) {
            Slog.d(TAG,"processDisableThemeCategory, category is null");
            return;
        }

        if (secondaryCategory == null) {
            Slog.d(TAG,"processDisableThemeCategory, secondaryCategory is null");
            return;
        }

        if(THEME_CATEGORY_ACCENTCOLOR.equals(category)) {
            changeAccentColor();
        } else if(THEME_CATEGORY_DYNAMICFONT.equals(category)) {
            changeFont(secondaryCategory);
        } else {
            disableTheme(category + "_" + secondaryCategory);
            if(THEME_CATEGORY_BASICCOLOR.equals(category)) {
            }
        }
        changeComplete();
    }

    /**
     * Collects the package names of every overlay whose category equals the argument, across all
     * target packages of the system user; on any exception the packages found so far are returned,
     * which may be none.
     */
    private ArrayList<String> getOverlayInCategory(String category) {

        ArrayList<String> overlays = new ArrayList<String>();
        try {
            Map<String, List<OverlayInfo>> allOverlays = mOverlayManagerInterface.getAllOverlays(UserHandle.USER_SYSTEM);
            for (Map.Entry<String, List<OverlayInfo>> entry : allOverlays.entrySet()) {
                // The value is cast to ArrayList; any other list type throws, which is caught
                // below.
                ArrayList<OverlayInfo> overlayInfos = (ArrayList<OverlayInfo>) entry.getValue();
                for (OverlayInfo ovlInfo: overlayInfos) {
                    if (category.equals(ovlInfo.category)) {
                        overlays.add(ovlInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
                Slog.e(TAG, e.getMessage());
        }

        return overlays;
    }

    /**
     * Returns true only when the build's OTA version differs from the stored theme version, and
     * then stores the new one so later calls return false.
     */
    private boolean isOTAReboot() {
        String currentVersion = SystemProperties.get("ro.build.version.ota", "");
        String curEngMode = SystemProperties.get(PROP_THEME_VERSION, "");

        if (currentVersion.equals(curEngMode)) {
            Slog.v(TAG, "normal reboot");
            return false;
        }
        Slog.v(TAG, "ota reboot");
        SystemProperties.set(PROP_THEME_VERSION,currentVersion);
        return true;
    }

    private boolean isUserParallelOn() {
        boolean isUserParallel = false;
        return isUserParallel;
    }

    /**
     * getIntForUser without a default throws when the setting is absent; that is caught and white
     * is returned.
     */
    private int getThemeStatus() {
        int themeModeStatus = THEME_ONEPLUS_WHITE;
        try {
            themeModeStatus = Settings.System.getIntForUser(mContext.getContentResolver(),
                    "oem_black_mode", ActivityManager.getCurrentUser());
        } catch (Exception e) {
            Slog.d(TAG, e.getMessage());
        }

        return themeModeStatus;
    }
}
