/*
 * Describes one app-switch rule: a package name, an observer, and a config holding activity and
 * package name sets. It decides whether activity and package enter and exit events match the rule.
 * Static rules start with an empty config and get their package and a broadcast-based observer
 * later from setStaticPackageAndObserver. Dynamic rules get all three when they are built. Each
 * notify method matches the event through matchConfig. It calls the observer only when the event
 * matches and either the rule's package contains one of two fixed names or the service's ads
 * setting is on. The match result is returned either way.
 */
package com.android.server.wm;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Slog;

import com.color.app.ColorAppEnterInfo;
import com.color.app.ColorAppExitInfo;
import com.color.app.ColorAppSwitchConfig;

import java.util.HashSet;

public class OPAppSwitchRuleInfo {

    private static final String TAG = "OPAppSwitchRuleInfo";
    /**
     * Read once when the class loads; it only gates the info-level logs.
     */
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    public boolean enable = true;
    /**
     * True only for rules built by the single-argument constructor.
     */
    public boolean isStatic;

    // Match result for packages when no package config is set.
    public boolean defaultMatchApp;
    // Match result for activities when no activity config is set.
    public boolean defaultMatchActivity;

    /**
     * Null for a static rule until setStaticPackageAndObserver runs. Every notify method and
     * equals call methods on it, so it must be set first.
     */
    public String pkgName;
    public IOPAppSwitchObserver observer;
    /**
     * Its activity set, package set and observer fingerprint drive matching and equality.
     */
    public ColorAppSwitchConfig config;
    public IBinder.DeathRecipient deathRecipient;
    private Context context;

    /**
     * The default match flags stay false, so a static rule with no sets matches nothing until
     * setDefaultMatchConfig is called.
     */
    private OPAppSwitchRuleInfo(Context context) {
        this.context = context;
        this.isStatic = true;
        this.config = new ColorAppSwitchConfig();
    }


    public static OPAppSwitchRuleInfo buildStaticRuleInfo(Context context) {
        return new OPAppSwitchRuleInfo(context);
    }

    public static OPAppSwitchRuleInfo buildDynamicRuleInfo(Context context,
            String pkgName, IOPAppSwitchObserver observer,
            ColorAppSwitchConfig config) {
        return new OPAppSwitchRuleInfo(context, pkgName, observer, config);
    }


    private OPAppSwitchRuleInfo(Context context, String pkgName,
            IOPAppSwitchObserver observer, ColorAppSwitchConfig config) {
        this.context = context;
        this.isStatic = false;
        this.pkgName = pkgName;
        this.observer = observer;
        this.config = config;
    }

    /**
     * Replaces any earlier observer with a new broadcast observer for this package, using the
     * context given at construction.
     */
    public void setStaticPackageAndObserver(String pkgName) {
        this.pkgName = pkgName;
        this.observer = new OPStaticBroadcastObserver(this.pkgName, context);
    }

    // Called when activity enter.
    public boolean notifyActivityEnter(ActivityRecord enter, boolean firstStart) {
        // Category 1 checks the activity set against the entering activity's class name.
        boolean match = matchConfig(1,
                enter.mActivityComponent.getClassName());
        // Tests the package that owns this rule, not the package of the entering activity.
        boolean isFlashBack =
            (pkgName.contains("com.ixlalor.floatassistant") || pkgName.contains("com.coloros.floatassistant"));
        // Read again on every event, so a change to the setting applies to the next notification.
        boolean isAdsSettingOn = OPAppSwitchManagerService.getInstance().getAdsSettings();

        if (match && (isFlashBack || isAdsSettingOn)) {
            ColorAppEnterInfo info = new ColorAppEnterInfo();
            info.intent = enter.intent;
            info.targetName = enter.mActivityComponent.getClassName();
            info.windowMode = enter.getWindowingMode();
            info.launchedFromPackage = enter.launchedFromPackage;
            info.firstStart = firstStart;
            // Any user id other than 0 is reported as a multi-app instance.
            info.multiApp = enter.mUserId != 0;
            // A failed remote call is only logged; the match result is still returned.
            try {
                if (DEBUG) Slog.i(TAG, "switchtestlog  notifyActivityEnter , config matched, " +
                        "isStatic = " + isStatic + " package =" + pkgName);
                observer.onActivityEnter(info);
            } catch (RemoteException e) {
                e.printStackTrace();
                Slog.e(TAG, "notifyActivityEnter error, pkgName = "
                        + pkgName + " , ActivityRecord = " + enter);
            }
        }
        return match;
    }

    // Called when activity exit.
    /**
     *
     * @param activityName exit activityName
     * @param nextResuming The activity next to resume
     * @param nextFirstStart The activity is first start
     * @return whether the activity matches the config
     */
    public boolean notifyActivityExit(String activityName,
            ActivityRecord nextResuming, boolean nextFirstStart) {
        // Same activity-set match as on enter, but keyed by the plain name passed in.
        boolean match = matchConfig(1, activityName);
        boolean isFlashBack =
            (pkgName.contains("com.ixlalor.floatassistant") || pkgName.contains("com.coloros.floatassistant"));
        boolean isAdsSettingOn = OPAppSwitchManagerService.getInstance().getAdsSettings();
        if (match && (isFlashBack || isAdsSettingOn)) {
            try {
                if (DEBUG) Slog.i(TAG, "switchtestlog  notifyActivityExit , config matched, " +
                        "isStatic = " + isStatic + " package =" + pkgName);
                ColorAppExitInfo exitInfo = new ColorAppExitInfo();
                exitInfo.targetName = activityName;
                // nextResuming is null when nothing resumes next. Only hasResumingActivity is then
                // set, and the other resume fields keep their defaults.
                if (nextResuming != null) {
                    exitInfo.hasResumingActivity = true;
                    exitInfo.resumingActivityName =
                            nextResuming.mActivityComponent.getClassName();
                    exitInfo.resumingPackageName = nextResuming.packageName;
                    exitInfo.resumingWindowMode = nextResuming.getWindowingMode();
                    exitInfo.isResumingFirstStart = nextFirstStart;
                    exitInfo.isResumingMultiApp = nextResuming.mUserId != 0;
                } else {
                    exitInfo.hasResumingActivity = false;
                }
                observer.onActivityExit(exitInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
                Slog.e(TAG,
                        "notifyActivityEnter error, pkgName = " + pkgName
                                + " , activityName = " + activityName);
            }
        }
        return match;
    }

    // Called when pkg enter.
    public boolean notifyAppEnter(ActivityRecord enter, boolean firstStart) {
        // Category 2 checks the package set against the entering activity's package name.
        boolean match = matchConfig(2, enter.packageName);
        boolean isFlashBack =
            (pkgName.contains("com.ixlalor.floatassistant") || pkgName.contains("com.coloros.floatassistant"));
        boolean isAdsSettingOn = OPAppSwitchManagerService.getInstance().getAdsSettings();
        if (match && (isFlashBack || isAdsSettingOn)) {
            ColorAppEnterInfo info = new ColorAppEnterInfo();
            info.intent = enter.intent;
            info.targetName = enter.packageName;
            info.windowMode = enter.getWindowingMode();
            info.launchedFromPackage = enter.launchedFromPackage;
            info.firstStart = firstStart;
            info.multiApp = enter.mUserId != 0;

            try {
                if (DEBUG) Slog.i(TAG, "switchtestlog  notifyAppEnter , config matched, " +
                        "isStatic = " + isStatic + " package =" + pkgName);
                observer.onAppEnter(info);
            } catch (RemoteException e) {
                e.printStackTrace();
                Slog.e(TAG, "notifyActivityEnter error, pkgName = "
                        + pkgName + " ,activityRecord =" + enter);
            }
        }
        return match;
    }

    // Called when pkg exit.
    public boolean notifyAppExit(String pkgName, ActivityRecord nextResuming, boolean nextFirstStart) {
        // The parameter shadows the field. Here pkgName is the exiting package, while this.pkgName
        // is the rule's owner used for the fixed-name test and the logs.
        boolean match = matchConfig(2, pkgName);
        boolean isFlashBack =
            (this.pkgName.contains("com.ixlalor.floatassistant") || this.pkgName.contains("com.coloros.floatassistant"));
        boolean isAdsSettingOn = OPAppSwitchManagerService.getInstance().getAdsSettings();
        if (match && (isFlashBack || isAdsSettingOn)) {
            try {
                if (DEBUG) Slog.i(TAG, "switchtestlog  notifyAppExit , config matched, " +
                        "isStatic = " + isStatic + " package =" + this.pkgName);
                ColorAppExitInfo exitInfo = new ColorAppExitInfo();
                exitInfo.targetName = pkgName;
                if (nextResuming != null) {
                    exitInfo.hasResumingActivity = true;
                    exitInfo.resumingActivityName =
                            nextResuming.mActivityComponent.getClassName();
                    exitInfo.resumingPackageName = nextResuming.packageName;
                    exitInfo.resumingWindowMode = nextResuming.getWindowingMode();
                    exitInfo.isResumingFirstStart = nextFirstStart;
                    exitInfo.isResumingMultiApp = nextResuming.mUserId != 0;
                } else {
                    exitInfo.hasResumingActivity = false;
                }
                observer.onAppExit(exitInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
                Slog.e(TAG, "notifyAppExit error, pkgName = " + pkgName);
            }
        }
        return match;
    }

    // Type 1 selects the activity set, any other type the package set.
    private HashSet<String> getConfigSet(int type){
        if (type == 1){
            return config.mActivitySet;
        }
        return config.mPackageSet;
    }

    /**
     * An empty set counts as no config, which sends matchConfig to the default flags.
     */
    private boolean hasConfig(int category) {
        HashSet<String> configSet = getConfigSet(category);
        return configSet.size() > 0;
    }

    /**
     * For example, with activity set {"a.B"}, category 1 and "a.B" give true and "a.C" gives
     * false. With an empty activity set, both return defaultMatchActivity.
     */
    private boolean matchConfig(int category, String keyword){
        if (hasConfig(category)){
            HashSet<String> configSet = getConfigSet(category);
            if (configSet.contains(keyword)){
                if (DEBUG) Slog.i(TAG, "matchConfig match SUCCESSED, " +
                        "category = " + category + " ,keyword= " + keyword);
                return true;
            } else {
                if (DEBUG) Slog.i(TAG, "matchConfig match FAILED, " +
                        "category = " + category + " ,keyword= " + keyword);
                return false;
            }
        } else {
            if (DEBUG) Slog.i(TAG, "matchConfig match NOTHING, " +
                    "category = " + category+ " ,keyword= " + keyword);
            // Mirrors getConfigSet. Category 1 uses the activity default, and 2 or any other value
            // uses the app default.
            return category == 1 ? defaultMatchActivity : defaultMatchApp;
        }
    }

    /**
     * The argument order is app first, then activity, the reverse of the field declarations.
     */
    public void setDefaultMatchConfig(boolean defaultMatchApp, boolean defaultMatchActivity) {
        this.defaultMatchApp = defaultMatchApp;
        this.defaultMatchActivity = defaultMatchActivity;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OPAppSwitchRuleInfo) {
            OPAppSwitchRuleInfo other = (OPAppSwitchRuleInfo) obj;
            // Two rules are equal when their package names match ignoring case and their
            // fingerprints are ==. For example, "com.Example" and "com.example" with the same
            // fingerprint are equal whatever their observers or static flags.
            if (pkgName.equalsIgnoreCase(other.pkgName) && config.observerFingerPrint == other.config.observerFingerPrint) {
                return true;
            }
            return false;
        }
        // Objects of other types fall back to Object identity, which is false for anything but
        // this instance.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // 128 is only the starting capacity; the output lists the package, the observer and the
        // fingerprint.
        StringBuilder sb = new StringBuilder(128);
        sb.append("OPAppSwitchRuleInfo = { ");
        sb.append(" pkgName = " + pkgName);
        sb.append(" observer = " + observer);
        sb.append(" observerFingerPrint = " + config.observerFingerPrint);
        sb.append("}");
        return sb.toString();
    }


}
