/*
 * Decides, per package and per uid, whether the system force-dark feature applies, and sends that
 * decision to running app processes as a JSON string. Config arrives as a JSON array from
 * ConfigGrabber, or from a raw resource until an online fetch succeeds. It is parsed into
 * AppConfig objects keyed by package, and each AppConfig picks the AppConfigVersionItem that
 * matches the installed version code. updatePkgAppOps merges that raw config with the per-uid
 * state of app op 1010, rewrites the op mode, caches the merged result in mRefinedEffectiveConfigs
 * and posts a ConfigRunnable that dispatches it to matching processes. init must run first: it
 * creates the handler, loads version info and registers the config, app-ops, boot and settings
 * observers.
 */
package com.android.server.am;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppGlobals;
import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.app.IApplicationThread;
import android.app.IApplicationThreadExt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.OpViewRootConfigHolder;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.internal.os.BackgroundThread;
import com.android.server.wm.ActivityTaskManagerService;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpForceDarkController implements IOpForceDarkController {

    private static final String TAG = "OPFD_CTRL_SVC";
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private static final String KEY_HIGH_FREQ = "persist.oneplus.debug.fd_log_high";
    static boolean sDevHighFreqLogEnable
            = SystemProperties.getBoolean(KEY_HIGH_FREQ, false);
    /**
     * Verbose messages (debugLog with highFreq true) print only on a debuggable build whose
     * KEY_HIGH_FREQ property is true; the property is read once when the class loads, so changing
     * it needs a restart.
     */
    private static final boolean DBG_DETAIL = DBG && sDevHighFreqLogEnable;

    private Context mContext;
    private IPackageManager mPM;
    private ActivityManagerService mAMS;
    private Handler mHandler;
    /**
     * Becomes true after the first non-empty grabbed config; from then on an empty grab keeps the
     * current configs instead of falling back to the local resource.
     */
    private boolean mOnlineFetched = false;
    /**
     * Set at the end of init; it stops a second init and gates dispatchForceDarkConfig.
     * scheduleUpdateAppOpsDelay relies on it still being false while init runs.
     */
    private boolean mIsInit = false;
    /**
     * Read from the local resource by parseOPFDVersionCode; stays 0 if that entry is missing or
     * unreadable.
     */
    private int mSysVersionCode = 0;
    private String mVersionDesc;

    /**
     * Config for packages with no entry of their own; filled from the entry named
     * KEY_GLOBAL_CONFIG, and cloned under the requested package name on a miss.
     */
    private final AppConfig mGeneralAppConfig = new AppConfig();
    /**
     * Last layer of defaults in getFinalEffectiveConfig, and what getMostMatchRawCfg returns when
     * an app has no usable version item.
     */
    private final AppConfigVersionItem mGlobalFallbackConfig = new AppConfigVersionItem();
    /**
     * Parsed configs keyed by package name, rebuilt wholesale by parseAppsConfig;
     * getCopyOfRawConfigForApp hands out clones, so the stored entries keep their parsed indexes.
     */
    private final HashMap<String, AppConfig> mRawOnlineConfigs = new HashMap<>();
    /**
     * Merged per-package configs that were dispatched to apps, bounded at 100 entries with
     * least-recently-used eviction and accessed only under its own monitor. An evicted package is
     * rebuilt on its next getEffectiveConfigForApp call.
     */
    private final LruCache<String, OpForceDarkController.AppConfig> mRefinedEffectiveConfigs = new LruCache<>(100);

    private AppOpsManager mAppOps;
    private AppOpsManager.OnOpChangedListener mAppOpsChangedListener;
    /**
     * Guards mIgnoreApps, which parseAppConfig writes and ignoreApp reads.
     */
    private final Object mConfigLock = new Object();

    /**
     * Packages whose parsed config is marked privileged; dispatch skips them and updatePkgAppOps
     * forces their op to MODE_IGNORED.
     */
    private final HashSet<String> mIgnoreApps = new HashSet<>();
    /**
     * Time of the previous change to the force dark setting; -1 means no change seen yet.
     */
    private long mLastChangeTime = -1;

    /**
     * Watches the force dark setting. Two changes less than 1500 ms apart kill the processes
     * listed in killAbnormalApp; for example, changes at t=1000 and t=2200 differ by 1200 ms, so
     * the kill happens, and mLastChangeTime becomes 2200 either way.
     */
    private final ContentObserver mOnOffObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                if (Settings.Secure.getUriFor("op_force_dark_mode").equals(uri)) {
                    if (System.currentTimeMillis() - mLastChangeTime < 1500) {
                        killAbnormalApp();
                    }
                    mLastChangeTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                debugLog("OnOffObserver Ex " + e.getMessage(), false);
            }
        }
    };

    /**
     * Registered for all users with descendant notifications on, so a change under any user
     * reaches mOnOffObserver.
     */
    private void startWatchChange(Context context) {
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("op_force_dark_mode"),
                true,
                mOnOffObserver,
                UserHandle.USER_ALL);
    }

    /**
     * Kills the fixed list of names built here; they are compared with whole process names, so a
     * sub-process whose name carries a suffix does not match.
     */
    private void killAbnormalApp() {
        ArrayList<String> abnormalApps = new ArrayList<String>();
        abnormalApps.add("com.tencent.mm");
        killPidForce(abnormalApps);
    }

    /**
     * Collects the pids whose process name is in pkgNameList from the activity manager's running
     * list and kills them in one call; with no match, killPids still gets an empty array. Any
     * failure, including a failed cast of the returned list, is only logged.
     */
    private void killPidForce(ArrayList pkgNameList) {
        try {
            ArrayList<ActivityManager.RunningAppProcessInfo> runningAppList
                    = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            runningAppList = (ArrayList<ActivityManager.RunningAppProcessInfo>)mAMS.getRunningAppProcesses();
            List<Integer> targets = new ArrayList<>();
            for(int i = 0; i < runningAppList.size(); i++){
                ActivityManager.RunningAppProcessInfo info =
                        runningAppList.get(i);
                if(pkgNameList.contains(info.processName)){
                    targets.add(info.pid);
                }
            }
            int[] pids = new int[targets.size()];
            for (int i = 0; i < targets.size(); i++) {
                pids[i] = targets.get(i).intValue();
            }
            mAMS.killPids(pids, "Force Dark Change Too Quickly", true);

            debugLog("Change Too Quickly. Kill Apps " + targets.toString(), false);
        } catch (Exception e) {
            debugLog("killPidForce Ex " + e.getMessage(), false);
        }
    }

    /**
     * Packages always treated as user visible
     */
    private final HashSet<String> mSpecialVisibleApps = new HashSet<String>() {{
        add("android");
        add("com.android.systemui");
        add("com.ixlalor.wallpaper");
        add("net.oneplus.launcher");
        add("com.android.phone");
        add("com.nearme.instant.platform");
        add("com.heytap.quicksearchbox");
    }};


    /**
     * Tri-state values used for every config field and for the per-uid user state; UNSPEC means
     * the value is inherited from a fallback layer.
     */
    private static final int STATE_ON = 1;              //ON
    private static final int STATE_OFF = 0;             //OFF
    private static final int STATE_UNSPEC = -1;          //UNSPEC

    /**
     * Keys of the local resource: each top-level entry has a projectname, and the one equal to
     * OPFD_CONFIG_NAME holds the content array and the version fields.
     */
    private static final String CONFIG_PRJ = "projectname";
    private static final String OPFD_CONFIG_NAME = "OnePlusForceDarkConfig";
    private static final String CONFIG_CONTENT = "content";
    /*key name for version items */
    private static final String KEY_CONFIG_VER_LIST = "configs";
    /*Global fallback version items*/
    private static final String KEY_GLOBAL_CONFIG = "OnePlus.ForceDark.Global.Config.DEFAULT";

    /*key name for function config*/
    private static final String CONFIG_SYS_VER_CODE = "sysVersionCode";
    private static final String CONFIG_SYS_VER_DESC = "sysVersionDesc";
    /**
     * Keys read by AppConfig.parseAppConfig and AppConfigVersionItem.parse, and written back under
     * the same names into the JSON sent to apps.
     */
    private static final String KEY_PKG_NAME = "pkgName";
    private static final String KEY_APP_PRIVILEGED = "privileged";
    private static final String KEY_APP_FALLBACK_CFG = "fallback";
    /*value:
        1 : force enable
        0 : force disable
        -1/unspecified : unspecified*/
    private static final String KEY_FUNC_ENABLE = "enable";
    private static final String KEY_SW_DARK = "swDark";
    private static final String KEY_SW_ENHANCE = "swEnhance";
    private static final String KEY_JS_INJECT = "jsInject";
    /**
     * Array of app version codes an item applies to; markMostMatchCfg looks the installed
     * versionCode up in it.
     */
    private static final String KEY_COMPAT_VERS_CODE = "compatVers";
    /**
     * JSON array kept as text in the item's specialAction and forwarded to the app only when
     * present.
     */
    private static final String KEY_SPECIAL_ACTION = "specialActions";

    /**
     * Order matters here. The handler must exist before initOnlineConfig registers its observer
     * and posts the first fetch, and scheduleUpdateAppOpsDelay must run before mIsInit is set,
     * because it returns early once that flag is true. A second call returns at once.
     */
    public void init(ActivityManagerService ams, ActivityTaskManagerService atms, IPackageManager pm) {
        if (mIsInit) {
            return;
        }
        debugLog("OPFD_CTRL_SVC Init.", false);

        mContext = ams.mContext;
        mPM = pm;
        mAMS = ams;
        // Config parsing, app-ops sweeps and package changes are serialized on this handler, which
        // runs on the shared background thread's looper.
        mHandler = new XHandler(BackgroundThread.getHandler().getLooper());
        // The general config takes the global key so markMostMatchCfg treats it as matching
        // itself.
        mGeneralAppConfig.setPkgName(KEY_GLOBAL_CONFIG);
        mGlobalFallbackConfig.isFallBackConfig = true;

        parseOPFDVersionCode(); // read version info from local config
        initOnlineConfig();
        initAppOps();
        scheduleUpdateAppOpsDelay(10000L);
        startWatchChange(mContext);
        mIsInit = true;
    }

    /**
     * Posts dispatch work to the background thread; it is skipped before init, while mAMS is still
     * null.
     */
    private void scheduleNotifyChangedApp(AppConfig appConfig, int uid) {
        if (mAMS == null) {
            return;
        }
        BackgroundThread.getHandler().post(new ConfigRunnable(appConfig, uid));
    }

    /**
     * Dispatches one package's merged config to every live process of one uid. The clone gets new
     * containers for the version list and uid map, but the items and UIDRecord objects inside are
     * shared with the source, so later changes to those records still show through.
     */
    class ConfigRunnable implements Runnable {

        String targetPkgName;
        AppConfig config;
        int targetPkgUid;

        ConfigRunnable(AppConfig config, int uid) {
            targetPkgName = config.getPkgName();
            this.config = config.clone(); //snapshot of the config at scheduling time
            targetPkgUid = uid;
        }

        public void run() {
            // Takes the activity manager lock and then the pid map lock, which findTargetAppThread
            // needs while it walks mPidsSelfLocked; keep this order wherever both are taken.
            synchronized (mAMS) {
                synchronized (mAMS.mPidsSelfLocked) {
                    final List<IApplicationThread> apps = findTargetAppThread(targetPkgName, targetPkgUid);
                    if (apps.size() < 1) {
                        debugLog("No Running Process Related To " + targetPkgName, true);
                        return;
                    }
                    for (IApplicationThread app : apps) {
                        try {
                            // OpBGFrozenInjector.triggerResume is called for the uid before each
                            // dispatch, once per process found.
                            OpBGFrozenInjector.triggerResume(targetPkgUid, "dispatchForceDarkConfig Pkg:" + targetPkgName);
                            // Flattening runs per process, so getFinalEffectiveConfig may rebuild
                            // the output on the first pass and reuse it on later ones.
                            final String json = config.flattenToIPCParams(targetPkgUid);
                            IApplicationThreadExt.dispatchForceDarkConfig(app, json);
                            debugLog(String.format("Dispatch Changed Config to %s , uid %d, config %s ", targetPkgName, targetPkgUid, json), true);
                        } catch (Exception e) {
                            Log.w(TAG, "Dispatch Config Exception " + e.getMessage() + ", Target = " + targetPkgName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called with a process's application thread; it sends the cached merged config, building it
     * first if needed. Checks run in order (null arguments, visibility and the privileged list,
     * init state, then a ':' in the name), and each failed check only logs and returns.
     */
    public void dispatchForceDarkConfig(IApplicationThread appThread, ApplicationInfo packageInfo) {
        if (appThread == null || packageInfo == null) {
            debugLog("Skip dispatch. Null appThread/appInfo", false);
            return;
        }
        if (!isUserVisibleApplication(packageInfo.packageName) || ignoreApp(packageInfo.packageName)) {
            debugLog("Ignore App " + packageInfo.packageName, true);
            return;
        }
        if (!mIsInit) {
            debugLog("Skip dispatch, Not Init." + packageInfo.packageName, false);
            return;
        }
        if (packageInfo.packageName.contains(":")) {
            debugLog("Skip Dispatch To Sub-Process. Name = " + packageInfo.packageName, false);
            return;
        }
        try {
            // getEffectiveConfigForApp with true may run a whole app-ops update synchronously on
            // the caller's thread when the package is not cached yet.
            final String jsonStr = getEffectiveConfigForApp(packageInfo.packageName, true).flattenToIPCParams(packageInfo.uid);
            debugLog(String.format("Dispatch Config to %s , uid %d, config %s ", packageInfo.packageName, packageInfo.uid, jsonStr), true);
            IApplicationThreadExt.dispatchForceDarkConfig(appThread, jsonStr);
        } catch (Exception e) {
            Log.w(TAG, "Dispatch Config Exception " + e.getMessage() + ", Target = " + packageInfo.packageName);
        }
    }

    /**
     * Returns the application threads of processes with exactly this uid whose package list
     * contains the name; an invisible package gives an empty list, and an error mid-loop gives a
     * partial one. The caller must hold mPidsSelfLocked while this iterates it.
     */
    private List<IApplicationThread> findTargetAppThread(String targetPkgName, int targetPkgUid) {
        final List<IApplicationThread> appThreads = new ArrayList<>();
        if (mAMS == null) {
            return appThreads; // return an empty list directly
        }
        if (!isUserVisibleApplication(targetPkgName)) {
            return appThreads;
        }
        try {
            for (int i = 0; i < mAMS.mPidsSelfLocked.size(); i++) {
                final ProcessRecord p = mAMS.mPidsSelfLocked.valueAt(i);
                if (p.uid == targetPkgUid && p.getThread() != null) {
                    if (p.getPkgList().containsKey(targetPkgName)) {
                        debugLog("Find Prcess For " + targetPkgName + "_pkgUid  " + targetPkgUid + ", UserID = " + p.userId, true);
                        appThreads.add(p.getThread());
                    }
                }
            }
        } catch (Exception e) {
        }
        return appThreads;
    }

    /**
     * Check if current starting window app should be force dark
     *
     * @param decor       The decor of starting window
     * @param startingPkg The starting pkgName
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void handleStartingWindow(final View decor, final String startingPkg) {
        // The decision is computed once, up front, for the current user's uid. If the decor is not
        // attached yet, it is applied on the first attach, and the listener then removes itself so
        // it fires only once.
        if (decor == null) {
            return;
        }

        try {
            int pkgUID = AppGlobals.getPackageManager().getPackageUid(startingPkg,
                    0, ActivityManager.getCurrentUser());
            final boolean startingAppDarkOn = shouldForceDarkStartingWindow(startingPkg, pkgUID);
            if (decor.isAttachedToWindow()) {
                debugLog("[1]handle Starting Window for { " + startingPkg + " }, Dark? " + startingAppDarkOn, false);
                setViewRootFlags(decor, startingAppDarkOn);
            } else {
                decor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        debugLog("[2]handle Starting Window for { " + startingPkg + " }, Dark? " + startingAppDarkOn, false);
                        try {
                            setViewRootFlags(v, startingAppDarkOn);
                            decor.removeOnAttachStateChangeListener(this);
                        } catch (Exception e) {
                            debugLog("0 Remove Listener " + e.getMessage(), false);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        } catch (Exception e) {
            Log.w(TAG, "handle Starting Window Exception: " + e.getMessage());
        }
    }


    /**
     * Reuses the holder already attached to the view root so its other settings survive, sets only
     * the system on/off switch, and pushes the holder back; a view with no view root is left
     * unchanged.
     */
    private void setViewRootFlags(View v, boolean dark) {
        ViewRootImpl vr = v.getViewRootImpl();
        if (vr == null) {
            return;
        }
        OpViewRootConfigHolder existCfg = OpViewRootConfigHolder.get(vr);
        if (existCfg == null) {
            existCfg = new OpViewRootConfigHolder();
        }
        existCfg.sysForceONOFF(dark);
        OpViewRootConfigHolder.onReceiveOpConfig(vr, existCfg, true);
    }

    /**
     * Queue a package change of a user visible package for handling
     */
    public void notifyPackageChanged(String pkgName, int uid, String changedAction) {
        // Only launchable or special packages are queued. The work runs later on mHandler, so this
        // needs init to have created the handler.
        boolean isVisiblePkg = isUserVisibleApplication(pkgName);
        debugLog("notify Package Changed { " + pkgName + " } uid = " + uid + ", Type = " + changedAction +
                ", isVisiblePkg ? " + isVisiblePkg, false);
        if (!isVisiblePkg) {
            return;
        }
        // The Bundle carries name, action and uid under XHandler's keys, which handlePackageChange
        // reads back.
        final Message msg = Message.obtain();
        msg.what = XHandler.MSG_PACKAGE_CHANGED;
        final Bundle params = new Bundle();
        params.putString(XHandler.KEY_PKG_NAME, pkgName);
        params.putString(XHandler.KEY_PKG_CHANGE_ACTION, changedAction);
        params.putInt(XHandler.KEY_UID, uid);
        msg.setData(params);
        mHandler.sendMessage(msg);
    }

    private boolean isForceDarkMode(Context context) {
        // True for any non-zero value of the secure setting; 0 is used when the setting is unset.
        return Settings.Secure.getInt(context.getContentResolver(), "op_force_dark_mode", 0) != 0;
    }

    private boolean isNightMode(Context context) {
        // Reads the night bit from the system context's current configuration, not from any app's.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Get the version code of the application
     *
     * @return The versionCode of a app, if return 0 means exception occurred
     */
    private int getVersionCode(String packageName) {
        // Uses the calling user's id. A missing package, a null service or any error gives 0,
        // which markMostMatchCfg then looks up in compatVers like any other code.
        if (mPM == null) {
            return 0;
        }
        try {
            PackageInfo packageInfo = mPM.getPackageInfo(packageName, 0,
                    UserHandle.getCallingUserId());
            if (packageInfo == null) {
                return 0;
            }
            return packageInfo.versionCode;
        } catch (Exception e) {
            debugLog(packageName + " :: Get Version Code Exception " + e.getMessage(), false);
        }
        return 0;
    }


    private int getPackageUid(String app, int userId) {
        try {
            // -1 signals a remote failure, the same value updatePkgAppOpsForUser checks for.
            return AppGlobals.getPackageManager().getPackageUid(app, 0, userId);
        } catch (RemoteException e) {
            //nop
        }
        return -1;
    }

    private List<String> getAllPackages() {
        try {
            // null when the service is missing or the call fails.
            return mPM != null ? mPM.getAllPackages() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Launchable packages of the system context's user plus mSpecialVisibleApps. An exception
     * part-way returns what was collected so far, and then without the special packages.
     */
    private HashSet<String> getUserVisiblePackages() {
        final HashSet<String> visibleApps = new HashSet<>();
        try {
            final PackageManager pm = mContext.getPackageManager();
            final List<PackageInfo> all = pm.getInstalledPackages(0);
            int count = 0;
            for (PackageInfo pi : all) {
                if (pm.getLaunchIntentForPackage(pi.packageName) != null) {
                    visibleApps.add(pi.packageName);
                }
            }
            for (String pkg : mSpecialVisibleApps) {
                if (visibleApps.contains(pkg)) {
                    debugLog("Duplicate " + pkg, false);
                }
                visibleApps.add(pkg);
            }
        } catch (Exception e) {

        } finally {
            debugLog("UserVisible Count: " + visibleApps.size(), false);
        }
        return visibleApps;
    }

    private boolean isUserVisibleApplication(String pkgName) {
        try {
            // A package counts as visible when it has a launch intent or is in
            // mSpecialVisibleApps; any error answers false.
            boolean isLauncherApp = mContext.getPackageManager().getLaunchIntentForPackage(pkgName) != null;
            boolean isSpecialVisibleApp = mSpecialVisibleApps.contains(pkgName);
            return isLauncherApp || isSpecialVisibleApp;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean shouldForceDarkStartingWindow(String pkgName, int uid) {
        // Example: with night mode on, the setting off and the config not privileged, the result
        // is false; with night mode on, the setting on and a merged enable of STATE_ON, it is
        // true; with night mode off, it is always false. A config with isPrivileged set needs only
        // night mode.
        final AppConfig appConfig = getEffectiveConfigForApp(pkgName, true);
        final boolean isNightMode = isNightMode(mContext);
        final boolean isForceDarkMode = isForceDarkMode(mContext);
        boolean appForceON = appConfig.getFinalEffectiveConfig(uid).enable == STATE_ON;

        return isNightMode && (appConfig.isPrivileged || (isForceDarkMode && appForceON));
    }


    private AppConfig getCopyOfRawConfigForApp(final String pkgName) {
        // Clones the raw entry, or the general config renamed to the package when there is none,
        // and re-marks the best version item against the installed version code on the clone, so
        // the stored raw entry keeps its parsed indexes.
        AppConfig appConfig;
        synchronized (mRawOnlineConfigs) {
            appConfig = mRawOnlineConfigs.get(pkgName);
        }
        if (appConfig == null) {
            debugLog(pkgName + " : UnSpec, Use Global Def", false);
            appConfig = mGeneralAppConfig.clone();
            appConfig.setPkgName(pkgName);
        } else {
            appConfig = appConfig.clone();
        }
        appConfig.markMostMatchCfg();
        return appConfig;
    }

    private AppConfig getEffectiveConfigForApp(final String pkgName, boolean genIfNotExistYet) {
        // On a cache miss with genIfNotExistYet true, it runs updatePkgAppOpsForUser for the
        // current user, which stores a result only when the op mode or the config changed. If
        // nothing was stored, the general config renamed to the package is returned without being
        // cached. The monitor stays held across that call; Java monitors are reentrant, so the
        // nested synchronized blocks on it do not block.
        synchronized (mRefinedEffectiveConfigs) {
            AppConfig appConfig = mRefinedEffectiveConfigs.get(pkgName);
            if (appConfig == null) {
                if (genIfNotExistYet) {
                    //trigger generate final
                    updatePkgAppOpsForUser(pkgName, ActivityManager.getCurrentUser());
                    appConfig = mRefinedEffectiveConfigs.get(pkgName);
                }
                if (appConfig == null) { //maybe fail to generate config, use fallback
                    appConfig = mGeneralAppConfig.clone();
                    appConfig.setPkgName(pkgName);
                }
            }
            return appConfig;
        }
    }


    private boolean isNewDifferentConfig(AppConfig newConfig) {
        // List.equals compares items with equals, which AppConfigVersionItem does not override, so
        // two lists are equal only when they hold the same item objects in order. A clone of the
        // cached raw entry therefore compares equal, while a freshly parsed entry compares
        // different even with the same values. A missing cache entry counts as different.
        if (newConfig == null) {
            return false;
        }
        synchronized (mRefinedEffectiveConfigs) {
            AppConfig existAppConfig = mRefinedEffectiveConfigs.get(newConfig.getPkgName());
            return existAppConfig == null || existAppConfig.differentFrom(newConfig);
        }
    }

    private void updateAppOps() {
        // Full sweep over visible packages for the current user, and also for user 999 where the
        // package is installed there, which hasEnableParallel checks.
        final HashSet<String> visiblePkgs = getUserVisiblePackages();
        if (visiblePkgs == null || visiblePkgs.size() < 1) {
            Log.w(TAG, "Get Visible Packages: NULL");
            return;
        }
        for (String pkg : visiblePkgs) {
            updatePkgAppOpsForUser(pkg, ActivityManager.getCurrentUser());
            if (hasEnableParallel(pkg)) {
                updatePkgAppOpsForUser(pkg, 999);
            }
        }
    }

    private void updatePkgAppOpsForUser(String pkgName, int userId) {
        // Resolves the package's uid in that user and hands it to updatePkgAppOps; a uid of -1
        // ends the update. It needs mAppOps, which initAppOps sets.
        if (pkgName == null) {
            return;
        }
        if (mAppOps == null) {
            return;
        }
        try {
            final int uid = AppGlobals.getPackageManager()
                    .getPackageUid(pkgName, 0, userId);
            if (uid == -1) {
                return;
            }
            updatePkgAppOps(pkgName, uid, userId);
        } catch (Exception e) {
            Log.e(TAG, "updateAppOpsForUser Exception:" + e.getMessage());
        }
    }

    /**
     * update current package config, app ops and config mapping.
     *
     * @param pkgName The package name which need update
     * @param pkgUid  The app uid
     * @param userId  The user of the package
     */
    private void updatePkgAppOps(String pkgName, int pkgUid, int userId) {
        // Privileged packages lose their cached config and get MODE_IGNORED. Other packages get a
        // new mode from updateModeBaseOnConfig and are cached and notified when the mode or the
        // config differs; for user 999 the notification is sent even when nothing differs.
        if (TextUtils.isEmpty(pkgName) || mAppOps == null) {
            return;
        }
        boolean ignore = ignoreApp(pkgName);
        if (pkgUid == -1) { //unknown uid, update for the current user
            updatePkgAppOpsForUser(pkgName, ActivityManager.getCurrentUser());
        }
        // 1010: force dark op
        int curAppOpsMode = AppOpsManagerExt.checkOpNoThrow(mAppOps, 1010,
                pkgUid, pkgName);

        // Starts as MODE_IGNORED so the ignore branch's log reports the mode it writes.
        int newMode = AppOpsManager.MODE_IGNORED;
        if (ignore) {
            if (curAppOpsMode != AppOpsManager.MODE_IGNORED) {

                debugLog("Reset " + pkgName + ", drop " + newMode, false);
            }
            synchronized (mRefinedEffectiveConfigs) {
                //clean cache
                mRefinedEffectiveConfigs.remove(pkgName);
            }
            AppOpsManagerExt.setMode(mAppOps, 1010, pkgUid, pkgName, AppOpsManager.MODE_IGNORED);
        } else {
            //using a new object to compare the difference
            final AppConfig tmpUpdatingConfig
                    = getCopyOfRawConfigForApp(pkgName);
            // Example: stored mode 100 and a matched item with enable STATE_OFF give 101, so the
            // mode differs, the config is cached and dispatched, and 101 is written back.
            newMode = tmpUpdatingConfig.updateModeBaseOnConfig(curAppOpsMode, pkgUid);
            if (newMode != curAppOpsMode
                    || isNewDifferentConfig(tmpUpdatingConfig)) {
                synchronized (mRefinedEffectiveConfigs) {
                    mRefinedEffectiveConfigs.put(tmpUpdatingConfig.getPkgName(),
                            tmpUpdatingConfig);
                    debugLog("Add Efftive " + tmpUpdatingConfig.debugString()
                            + ", Current Count = " + mRefinedEffectiveConfigs.size(), true);
                }
                scheduleNotifyChangedApp(tmpUpdatingConfig, pkgUid);
            } else if (userId == 999) {
                scheduleNotifyChangedApp(tmpUpdatingConfig, pkgUid);
            }
            if (newMode != curAppOpsMode) {
                AppOpsManagerExt.setMode(mAppOps, 1010, pkgUid, pkgName, newMode);
            }
        }
    }

    private void initAppOps() {
        // The listener reacts only to op 1010. It looks up, or builds, the package's merged config
        // and feeds it the current op mode for the current user's uid, and for the user 999 uid
        // when the package is installed there; onAppOpsStateChange then dispatches if the user
        // state changed.
        mAppOps = (AppOpsManager)mContext.getSystemService(Context.APP_OPS_SERVICE);
        mAppOpsChangedListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                try {
                    if (AppOpsManagerExt.strOpToOp(op) != 1010) {
                        return;
                    }
                    AppConfig appConfig = getEffectiveConfigForApp(packageName, true);
                    int uid = AppGlobals.getPackageManager().getPackageUid(packageName, 0, ActivityManager.getCurrentUser());
                    int appOpsMode = AppOpsManagerExt.checkOpNoThrow(mAppOps, 1010, uid, packageName);
                    appConfig.onAppOpsStateChange(appOpsMode, uid);
                    if(hasEnableParallel(packageName)) {
                        debugLog("_hasEnableParallel_" + packageName, false);
                        int uid_parallel = AppGlobals.getPackageManager().getPackageUid(packageName, 0, 999);
                        int appOpsMode_parallel = AppOpsManagerExt.checkOpNoThrow(mAppOps, 1010, uid_parallel, packageName);
                        appConfig.onAppOpsStateChange(appOpsMode_parallel, uid_parallel);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        };
        // Must come after the listener is created, since each watch registers that same instance.
        registerAppOpsChangeListener();
    }

    private boolean hasEnableParallel(String packageName) {
        // Scans the whole installed list of user 999 on every call, so the cost grows with the
        // number of packages there.
        List<PackageInfo> packageList = mContext.getPackageManager().getInstalledPackagesAsUser(0, 999);
        if (packageList == null) { // no parallel-app user 999
            return false;
        }
        for(PackageInfo pi : packageList) {
            if (pi.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void registerAppOpsChangeListener() {
        // Watches only the packages visible at this moment; packages installed later get no
        // listener from this method.
        final HashSet<String> visiblePkgs = getUserVisiblePackages();
        if (visiblePkgs == null || visiblePkgs.size() < 1) {
            return;
        }
        for (String pkgName : visiblePkgs) {
            AppOpsManagerExt.startWatchingMode(mAppOps, 1010, pkgName, mAppOpsChangedListener);
        }
    }

    private void initOnlineConfig() {
        // Both the observer callback and the initial call go through scheduleFetchConfig, which
        // drops any pending fetch before posting, so a burst of updates collapses into one fetch.
        ConfigObserver.ConfigUpdater configChanged = new ConfigObserver.ConfigUpdater() {
            @Override
            public void updateConfig(JSONArray configJSONArray) {
                Log.i(TAG, "Update Config----------------");
                scheduleFetchConfig(false);
            }
        };
        final ConfigObserver configObserver
                = new ConfigObserver(mContext, mHandler, configChanged, OPFD_CONFIG_NAME);
        configObserver.register();
        scheduleFetchConfig(true);
    }

    /**
     * Message codes 1000 to 1002, plus the Bundle keys shared by notifyPackageChanged and
     * handlePackageChange.
     */
    class XHandler extends Handler {

        static final int MSG_FETCH_CONFIG = 1000;
        static final int MSG_UPDATE_APPOPS = MSG_FETCH_CONFIG + 1;
        static final int MSG_PACKAGE_CHANGED = MSG_UPDATE_APPOPS + 1;

        static final String KEY_PKG_NAME = "pkgName";
        static final String KEY_PKG_CHANGE_ACTION = "pkgChangeAction";
        static final String KEY_UID = "uid";

        XHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FETCH_CONFIG:
                    // A fetch always ends with one immediate full app-ops sweep, which replaces
                    // any delayed sweep still queued, such as the boot-time one.
                    handleFetchConfig(OPFD_CONFIG_NAME);
                    //schedule a new message to update AppOps
                    mHandler.removeMessages(MSG_UPDATE_APPOPS);
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATE_APPOPS));
                    break;

                case MSG_UPDATE_APPOPS:
                    updateAppOps();
                    break;

                case MSG_PACKAGE_CHANGED:
                    handlePackageChange(msg);
                    break;

                default:
                    break;
            }
        }
    }

    private void handlePackageChange(Message msg) {
        // Removal drops the cached merged config; add, change and replace rebuild it for the user
        // encoded in the uid. For example, uid 1010123 gives user 10, at 100000 uids per user.
        if (msg == null || msg.getData() == null) {
            return;
        }
        final String pkgName = msg.getData().getString(XHandler.KEY_PKG_NAME);
        final String changeType = msg.getData().getString(XHandler.KEY_PKG_CHANGE_ACTION);
        final int uid = msg.getData().getInt(XHandler.KEY_UID);
        switch (changeType) {
            case Intent.ACTION_PACKAGE_REMOVED: {
                synchronized (mRefinedEffectiveConfigs) {
                    mRefinedEffectiveConfigs.remove(pkgName);
                }
            }
            break;

            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_REPLACED: {
                updatePkgAppOpsForUser(pkgName, UserHandle.getUserId(uid));
            }
            break;

            default:
                break;
        }
    }

    /**
     * Schedule a config fetch on the handler, used on init and when the online config changes
     */
    private void scheduleFetchConfig(boolean local) {
        // Before init there is no handler, so the request is dropped with only a debug log.
        if (mContext != null && mHandler != null) {
            mHandler.removeMessages(XHandler.MSG_FETCH_CONFIG);
            mHandler.sendMessage(Message.obtain(mHandler, XHandler.MSG_FETCH_CONFIG));
        } else {
            if (DBG) {
                Log.v(TAG, "skip fetch config");
            }
        }
    }

    private void scheduleUpdateAppOpsDelay(final long delay) {
        // Acts only while init is in progress. The receiver waits for boot completion and then
        // queues a full sweep after the given delay (10000 ms from init), replacing any sweep
        // already queued; the receiver stays registered afterwards.
        if (mIsInit || mContext == null) {
            return;
        }

        final BroadcastReceiver pkgChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                debugLog("ACTION_BOOT_COMPLETED ", false);
                if (mContext == null || mHandler == null) {
                    return;
                }
                mHandler.removeMessages(XHandler.MSG_UPDATE_APPOPS);
                mHandler.sendMessageDelayed(Message.obtain(mHandler,
                        XHandler.MSG_UPDATE_APPOPS), delay);
            }
        };

        mContext.registerReceiver(pkgChangeReceiver,
                new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    private void handleFetchConfig(String name) {
        // Parses the global entry and then the per-app entries, and marks online as fetched. Until
        // that first success, a null or empty grab falls back to the local resource; after it,
        // such a grab leaves the current configs in place.
        debugLog("handleFetchConfig", false);
        if (mContext == null) {
            return;
        }
        final ConfigGrabber configGrabber = new ConfigGrabber(mContext, name);
        JSONArray jsonArray = configGrabber.grabConfig();
        if (!mOnlineFetched && (jsonArray == null || jsonArray.length() < 1)) {
            Log.i(TAG, "Invalid Online Configs, init with Local Default Configs");
            fetchLocalDefaultConfigs();
            return;
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            parseGlobalDefConfig(jsonArray);
            parseAppsConfig(jsonArray);
            Log.i(TAG, "Update Config Done----------------");
            mOnlineFetched = true;
        }
    }

    private void fetchLocalDefaultConfigs() {
        // Finds the top-level entry whose projectname equals OPFD_CONFIG_NAME and parses its
        // content array the same way as an online one. A missing entry leaves the array empty, so
        // nothing is parsed; a malformed string is only logged. mOnlineFetched stays false, so the
        // next fetch still tries online first.
        JSONArray jsonArray = new JSONArray();
        try {
            final String localJSonString = readLocalConfigJsonString();
            if (TextUtils.isEmpty(localJSonString)) {
                return;
            }
            final JSONArray configJSONArray = new JSONArray(localJSonString);
            for (int i = 0; i < configJSONArray.length(); i++) {
                JSONObject cfgConfigJson = (JSONObject) configJSONArray.get(i);
                if (cfgConfigJson != null) {
                    // get throws when an entry lacks projectname, and that ends the whole search
                    // in the catch.
                    if (cfgConfigJson.get(CONFIG_PRJ).equals(OPFD_CONFIG_NAME)) {
                        jsonArray = (JSONArray) cfgConfigJson.get(CONFIG_CONTENT);
                        break;
                    }
                }
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                parseGlobalDefConfig(jsonArray);
                parseAppsConfig(jsonArray);
                Log.i(TAG, "Fetch Local Config Done----------------");
            }
        } catch (Exception e) {
            Log.w(TAG, "Parse Local Default Configs Ex: " + e.getMessage());
        }
    }

    private String readLocalConfigJsonString() {
        // Reads the raw resource with this numeric id as UTF-8 and joins its lines without
        // separators, which JSON tolerates. It returns null on any error and closes the stream in
        // every case.
        InputStream inputStream = null;
        try {
            int configXMLResId = 84803584;
            Resources resources = mContext.getResources();
            inputStream = resources.openRawResource(configXMLResId);
            final BufferedReader streamReader = new BufferedReader(new
                    InputStreamReader(inputStream, "UTF-8"));
            final StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }
            return responseStrBuilder.toString();
        } catch (IOException ioe) {
            Log.w(TAG, "Parse Local Default Configs IOException: " + ioe.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "Parse Local Default Configs Ex: " + e.getMessage());
        } finally {
            if(inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private void parseOPFDVersionCode() {
        // Same lookup as fetchLocalDefaultConfigs, but it reads only sysVersionCode and
        // sysVersionDesc; a missing resource or key ends in the catch, and the previous values are
        // kept.
        try {
            final String localJSonString = readLocalConfigJsonString();
            final JSONArray configJSONArray = new JSONArray(localJSonString);
            for (int i = 0; i < configJSONArray.length(); i++) {
                JSONObject cfgConfigJson = (JSONObject) configJSONArray.get(i);
                if (cfgConfigJson != null) {
                    if (cfgConfigJson.get(CONFIG_PRJ).equals(OPFD_CONFIG_NAME)) {
                        mSysVersionCode = cfgConfigJson.getInt(CONFIG_SYS_VER_CODE);
                        mVersionDesc = cfgConfigJson.getString(CONFIG_SYS_VER_DESC);
                        Log.i(TAG, "OPFD Ver " + mSysVersionCode + ", " + mVersionDesc);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Parse Local Default Configs Ex: " + e.getMessage());
        }
    }

    private void parseGlobalDefConfig(JSONArray globalConfigJsonArray) {
        // Only the first entry named KEY_GLOBAL_CONFIG is used, and it is parsed into the
        // long-lived mGeneralAppConfig, replacing its items; without such an entry, the general
        // config keeps its previous content.
        try {
            for (int i = 0; i < globalConfigJsonArray.length(); i++) {
                JSONObject globalConfigJson = globalConfigJsonArray.getJSONObject(i);
                final String pkgName = globalConfigJson.optString(KEY_PKG_NAME, null);
                if (pkgName != null && pkgName.equals(KEY_GLOBAL_CONFIG)) {
                    mGeneralAppConfig.parseAppConfig(globalConfigJson);
                    debugLog("OPFD Global Config:" + mGeneralAppConfig.debugString(), false);
                    break;
                }
            }
        } catch (JSONException jse) {
            Log.w(TAG, "parse Global DefConfig Exception: " + jse.getMessage());
        }
    }

    private void parseAppsConfig(JSONArray configJson) {
        // Replaces the raw map under its monitor. Entries are parsed in order: an element that is
        // not an object stops the loop and keeps those parsed before it, and a later entry with
        // the same package name replaces an earlier one. The global entry is stored here too,
        // under its own key.
        if (configJson == null) {
            return;
        }
        synchronized (mRawOnlineConfigs) {
        mRawOnlineConfigs.clear();
        try {
            int i = 0;
            for (; i < configJson.length(); i++) {
                JSONObject json = configJson.getJSONObject(i);
                AppConfig appItem = new AppConfig();
                if (appItem.parseAppConfig(json)) {
                    mRawOnlineConfigs.put(appItem.getPkgName(), appItem);
                }
            }
        } catch (JSONException ex) {
            Log.w(TAG, "parseJSON JSONException:", ex);
        } catch (Exception e) {
            Log.w(TAG, "parseJSON Exception:", e);
        } finally {
            if (DBG) {
                Log.v(TAG, "parseJSON Success Count: " + mRawOnlineConfigs.size());
            }
        }
        }
    }

    private boolean ignoreApp(final String pkgName) {
        // Membership follows the privileged flag of the last parsed entry for the package.
        synchronized (mConfigLock) {
            return mIgnoreApps.contains(pkgName);
        }
    }

    /**
     * One package's parsed config: its version items, which of them is the fallback and which
     * matches the installed version, and per-uid records of the user's choice and the merged
     * output. mAccessLock guards the indexes, the item list and the merged outputs.
     */
    class AppConfig {

		private final Object mAccessLock = new Object();

        private String pkgKey;
        /**
         * When this is set at parse time, the package is added to mIgnoreApps, which skips
         * dispatch.
         */
        private boolean isPrivileged = false;
        // we do support different version of the config strategy
        private final List<AppConfigVersionItem> allVersionConfigs = new ArrayList<>();
        /**
         * Index of the last fallback item seen before the version search stops; -1 when there is
         * none.
         */
        private int appFallBackItemIndex = -1;
        // mostMatchItem <=> curVersionItem
        private int mostMatchItemIndex = -1;

        /**
         * One record per uid; changed forces getFinalEffectiveConfig to rebuild refinedOutputCfg
         * on its next call.
         */
        private class UIDRecord {
            AppConfigVersionItem refinedOutputCfg; //final output changed when uid state change
            int appUserState = -1; //user policy APP_OPS_MODE, default unspecified
            boolean changed = false; //will be set true if user policy changed
        }
        
        /**
        * Records per app uid, so the parallel (cloned) copy of an app under user 999
        * is tracked separately from the main one
        */
        private HashMap<Integer, UIDRecord> uidRecordMap = new HashMap<>();

        String getPkgName() {
            return pkgKey;
        }

        boolean isInteractionAllowed() {
            // True unless the config is privileged.
            return !isPrivileged;
        }

        void setPkgName(String val) {
            pkgKey = val;
        }

        private UIDRecord getUIDRecord(int uid){
            // Creates and stores an empty record on first use, so merely asking about a uid adds
            // it to the set that notifyAllAffectedApps notifies.
            UIDRecord curUserRecord = uidRecordMap.get(uid);
            if(curUserRecord == null){
                curUserRecord = new UIDRecord();
                uidRecordMap.put(uid, curUserRecord);
            }
            return curUserRecord;
        }

        List<Integer> getInfectedUids(){
            // A copy of the uid keys, so the caller can iterate it while records are being added.
            synchronized (mAccessLock){
                return new ArrayList<Integer>(uidRecordMap.keySet());
            }
        }

        /**
         * updateModeBaseOnConfig
         *
         * Compute the new ops mode from the current ops mode and the most matching config,
         * and record the resulting policy state for the uid.
         * Modes 100-108 are USER_{ON,OFF,UNSPEC}_CONFIG_{ON,OFF,UNSPEC}.
         *
         * @param currentAppOpsMode current ops mode
         * @param uid current updating package app uid.
         * @return new AppOps mode
         */
        int updateModeBaseOnConfig(int currentAppOpsMode, int uid) {
            // The mode's user part is kept and its config part is rewritten to match the item's
            // enable. When the user part is unspecified (including MODE_IGNORED), the recorded
            // state follows the config, with UNSPEC counted as OFF. Example: mode 106 with enable
            // STATE_UNSPEC becomes 108, and the state OFF. Any mode outside these cases returns
            // MODE_IGNORED with state UNSPEC.
            int newMode = AppOpsManager.MODE_IGNORED;
            int policyState = STATE_UNSPEC;//should be computed from APP_OPS_MODE
            int userPolicyState = STATE_UNSPEC;
            AppConfigVersionItem curAppVersionCfg = getMostMatchRawCfg();
            switch (currentAppOpsMode) {
                case AppOpsManager.MODE_IGNORED:
                case 106:
                case 107:
                case 108: {
                    if (curAppVersionCfg.enable == STATE_OFF) {
                        newMode = 107;
                        policyState = STATE_OFF;
                    } else if (curAppVersionCfg.enable == STATE_UNSPEC) {
                        newMode = 108;
                        policyState = STATE_OFF;
                    } else if (curAppVersionCfg.enable == STATE_ON) {
                        newMode = 106;
                        policyState = STATE_ON;
                    }
                    break;
                }
                // User chose on: 100, 101 and 102 move to the code for the config's enable, and
                // the recorded state stays ON.
                case 100: {
                    if (curAppVersionCfg.enable == STATE_OFF) {
                        newMode = 101;
                    } else if (curAppVersionCfg.enable == STATE_UNSPEC) {
                        newMode = 102;
                    } else {
                        newMode = currentAppOpsMode;
                    }
                    policyState = STATE_ON;
                    break;
                }
                case 101: {
                    if (curAppVersionCfg.enable == STATE_ON) {
                        newMode = 100;
                    } else if (curAppVersionCfg.enable == STATE_UNSPEC) {
                        newMode = 102;
                    } else {
                        newMode = currentAppOpsMode;
                    }
                    policyState = STATE_ON;
                    break;
                }
                case 102: {
                    if (curAppVersionCfg.enable == STATE_ON) {
                        newMode = 100;
                    } else if (curAppVersionCfg.enable == STATE_OFF) {
                        newMode = 101;
                    } else {
                        newMode = currentAppOpsMode;
                    }
                    policyState = STATE_ON;
                    break;
                }
                // User chose off: the same mapping over 103 to 105, with the recorded state OFF.
                case 103: {
                    if (curAppVersionCfg.enable == STATE_OFF) {
                        newMode = 104;
                    } else if (curAppVersionCfg.enable == STATE_UNSPEC) {
                        newMode = 105;
                    } else {
                        newMode = currentAppOpsMode;
                    }
                    policyState = STATE_OFF;
                    break;
                }
                case 104: {
                    if (curAppVersionCfg.enable == STATE_ON) {
                        newMode = 103;
                    } else if (curAppVersionCfg.enable == STATE_UNSPEC) {
                        newMode = 105;
                    } else {
                        newMode = currentAppOpsMode;
                    }
                    policyState = STATE_OFF;
                    break;
                }
                case 105: {
                    if (curAppVersionCfg.enable == STATE_ON) {
                        newMode = 103;
                    } else if (curAppVersionCfg.enable == STATE_OFF) {
                        newMode = 104;
                    } else {
                        newMode = currentAppOpsMode;
                    }
                    policyState = STATE_OFF;
                    break;
                }
                default:
                    break;
            }
            // A different state marks the record changed so the next getFinalEffectiveConfig
            // rebuilds; the caller, not this method, schedules the dispatch.
            UIDRecord curUserRecord = getUIDRecord(uid);
            userPolicyState = curUserRecord.appUserState;
            if (userPolicyState != policyState) {
                curUserRecord.appUserState = policyState;
                curUserRecord.changed = true;
            }
            return newMode;
        }

        void onAppOpsStateChange(int currentAppOpsMode, int pkgUid) {
            // Called from the app-ops listener with the mode just read. Unlike
            // updateModeBaseOnConfig, the unspecified-user modes 106 to 108 record UNSPEC here, so
            // the config's own enable decides. Only a real change marks the record and schedules a
            // dispatch of this object for that uid.
            UIDRecord curUIDRecord = getUIDRecord(pkgUid);
            int preState = curUIDRecord.appUserState;
            switch (currentAppOpsMode) {
                case 100:
                case 101:
                case 102:
                    curUIDRecord.appUserState = STATE_ON;
                    break;
                case 103:
                case 104:
                case 105:
                    curUIDRecord.appUserState = STATE_OFF;
                    break;
                case 106:
                case 107:
                case 108:
                    curUIDRecord.appUserState = STATE_UNSPEC;
                    break;
                default:
                    curUIDRecord.appUserState = STATE_UNSPEC;
                    break;
            }
            if(preState != curUIDRecord.appUserState){
                debugLog(String.format("AppOps Change: U = %d, pkg = %s , State %s -> %s", pkgUid
                        , pkgKey, debugTriStateDesc(preState), debugTriStateDesc(curUIDRecord.appUserState)), false);
                // mark this uid's config to be regenerated
                curUIDRecord.changed = true;
                scheduleNotifyChangedApp(this, pkgUid);
            }
        }


        /**
         * Fill the empty item by a valid fallback
         *
         * @return ForceDark strategy final result
         */
        final AppConfigVersionItem getFinalEffectiveConfig(int pkgUid) {
            // Rebuilds only when no output exists yet or the record is changed. Layers, strongest
            // first: the user state (ON or OFF overrides enable), the matched item, the app's
            // fallback item, then mGlobalFallbackConfig, each lower layer filling only UNSPEC
            // fields. Example: matched enable UNSPEC and swDark 1, an app fallback with enable 0,
            // and user state ON give enable 1 and swDark 1.
            synchronized (mAccessLock){
                UIDRecord curUIDRecord = getUIDRecord(pkgUid);
                if (curUIDRecord.refinedOutputCfg != null && !curUIDRecord.changed) {
                    return curUIDRecord.refinedOutputCfg;
                }
                // Works on a clone, so filling and overriding leave the parsed item unchanged.
                curUIDRecord.refinedOutputCfg = getMostMatchRawCfg().cloneCfg();
                if (appFallBackItemIndex != -1) {
                    fillUnSpecFieldsWithFallback(curUIDRecord.refinedOutputCfg, allVersionConfigs.get(appFallBackItemIndex));
                }
                fillUnSpecFieldsWithFallback(curUIDRecord.refinedOutputCfg, mGlobalFallbackConfig);
                int debugBefore = curUIDRecord.refinedOutputCfg.enable;
                if (curUIDRecord.appUserState == STATE_ON) {
                    curUIDRecord.refinedOutputCfg.enable = STATE_ON;
                } else if (curUIDRecord.appUserState == STATE_OFF) {
                    curUIDRecord.refinedOutputCfg.enable = STATE_OFF;
                }
                if(debugBefore != curUIDRecord.refinedOutputCfg.enable){
                    debugLog(String.format("Config for { %s } : RawConfig %s , Final %s", pkgKey, debugTriStateDesc(debugBefore),
                            debugTriStateDesc(curUIDRecord.refinedOutputCfg.enable)), false);
                }
                curUIDRecord.changed = false;
                return curUIDRecord.refinedOutputCfg;
            }
        }

        private AppConfigVersionItem getMostMatchRawCfg(){
            // The matched item comes first, then the app's fallback item, then the shared global
            // fallback.
            synchronized (mAccessLock){
                if(mostMatchItemIndex != -1){
                    return allVersionConfigs.get(mostMatchItemIndex);
                }
                if(appFallBackItemIndex != -1){
                    return allVersionConfigs.get(appFallBackItemIndex);
                }
                return mGlobalFallbackConfig;
            }
        }

        /**
         * Parse App config, will auto clear 'allVersionConfigs' and related caches
         */
        boolean parseAppConfig(JSONObject obj) {
            // The whole parse runs under mAccessLock. It resets the items and indexes, reads the
            // package name and privileged flag, keeps only version items that parse, re-marks the
            // best item, updates mIgnoreApps and schedules a dispatch for each uid already
            // recorded. It returns false for null input or any exception.
            if (obj == null) {
                return false;
            }
            try {
				synchronized (mAccessLock){
					if (allVersionConfigs.size() > 0) {
						allVersionConfigs.clear();
						appFallBackItemIndex = -1;
						mostMatchItemIndex = -1;
					}
					pkgKey = obj.optString(KEY_PKG_NAME);
					isPrivileged = obj.optBoolean(KEY_APP_PRIVILEGED, false);

					JSONArray verConfigJS = obj.optJSONArray(KEY_CONFIG_VER_LIST);
					if (verConfigJS != null && verConfigJS.length() > 0) {
						for (int i = 0; i < verConfigJS.length(); i++) {
							AppConfigVersionItem item = new AppConfigVersionItem();
							// optJSONObject yields null for a non-object element; parse then
							// throws inside and returns false, so that element is skipped with a
							// log.
							if (item.parse(verConfigJS.optJSONObject(i))) {
								allVersionConfigs.add(item);
							} else {
								debugLog("Parse Ver Item Fail For " + pkgKey, false);
							}
						}
					}

					//mark target item according to current package version
					//after parsed versionItems
					markMostMatchCfg();

					// mConfigLock is taken inside mAccessLock here, so code that holds mConfigLock
					// should not then take an AppConfig lock.
					synchronized (mConfigLock) {
						if (isPrivileged) {
							mIgnoreApps.add(pkgKey);
						} else {
							mIgnoreApps.remove(pkgKey);
						}
					}

					// config changed, notify infected packages
					notifyAllAffectedApps();
				}
                return true;//ok
            } catch (Exception e) {
            }
            return false;
        }

		// if config changed, notify infected pkgs
        private void notifyAllAffectedApps(){
            // A newly created AppConfig has no uid records yet, so parsing one schedules nothing;
            // only uids already recorded on this object get a dispatch.
            final List<Integer> infectivePkgUids = getInfectedUids();
            for(int pkgUid : infectivePkgUids){
                scheduleNotifyChangedApp( this, pkgUid);
            }
        }

        /**mark a target, waiting for version matched item*/
        private void markMostMatchCfg() {
			// The global entry always points both indexes at its first item. For other packages,
			// items are scanned in order: each fallback item becomes the app fallback and, while
			// nothing else has matched, the provisional match; the first item whose compatVers
			// holds the installed code wins. Example: items [fallback, compatVers [5,6]] with
			// installed version 6 give fallback 0 and match 1; with version 7, both are 0.
			synchronized (mAccessLock){
				if (pkgKey.equals(KEY_GLOBAL_CONFIG)) {
					appFallBackItemIndex = 0;
					mostMatchItemIndex = 0; //always match it self
					return;
				}
				final int curVersionCode = getVersionCode(pkgKey);
				appFallBackItemIndex = -1;
				mostMatchItemIndex = -1;
				for (int i = 0; i < allVersionConfigs.size(); i++) {
					AppConfigVersionItem item = allVersionConfigs.get(i);
					if (item.isFallBackConfig) {
						appFallBackItemIndex = i;
						if (mostMatchItemIndex == -1) {
							mostMatchItemIndex = i;
						}
					}
					// The scan stops here, so a fallback item listed after the matching item is
					// not recorded.
					if (item.compatVers.contains(curVersionCode)) {
						mostMatchItemIndex = i;
						break;
					}
				}
				debugLog(String.format("Mark Most Match Cfg: pkg = %s , AppFallBack = %s, AppBest = %s", pkgKey,
						appFallBackItemIndex != -1 ? allVersionConfigs.get(appFallBackItemIndex).debugToString() : "Null",
						mostMatchItemIndex != -1 ? allVersionConfigs.get(mostMatchItemIndex).debugToString() : "Null"), true);
			}
        }



        /**
         * Use a valid config to fill exist config
         */
        private void fillUnSpecFieldsWithFallback(AppConfigVersionItem targetItem, AppConfigVersionItem fallback) {
            // Fills only the four tri-state fields; compatVers and specialAction stay as the
            // target has them, and any field already ON or OFF is kept.
            if (targetItem == null || fallback == null || targetItem == fallback) {
                return;
            }
            if (targetItem.enable == STATE_UNSPEC) {
                targetItem.enable = fallback.enable;
            }
            if (targetItem.swDark == STATE_UNSPEC) {
                targetItem.swDark = fallback.swDark;
            }
            if (targetItem.swEnhance == STATE_UNSPEC) {
                targetItem.swEnhance = fallback.swEnhance;
            }
            if (targetItem.jsInject == STATE_UNSPEC) {
                targetItem.jsInject = fallback.jsInject;
            }
        }

        String debugString() {
			// Calls getFinalEffectiveConfig for each recorded uid, so building this string can
			// rebuild outputs and clear their changed flags; with no records, the string is empty.
			synchronized (mAccessLock) {
				final StringBuilder sb = new StringBuilder();
				for(int uid : uidRecordMap.keySet()){
					AppConfigVersionItem item = getFinalEffectiveConfig(uid);
					sb.append(String.format(Locale.getDefault(), "Pkg %s, Privileged %s, AppFallBackIdx = %d | AppTargetIdx = %d | Config  %s | CurVerCode = %d "
							, pkgKey, isPrivileged, appFallBackItemIndex, mostMatchItemIndex, item.debugToString(), getVersionCode(pkgKey)));
				}
				return sb.toString();
			}
        }

        String flattenToIPCParams(int pkgUid) {
			// Builds pkgName, privileged and the four merged tri-state values for that uid, for
			// example enable 1 for a forced-on app, plus specialActions when the item has any. It
			// returns null on a JSON error, and the callers pass that on to the app unchanged.
			synchronized (mAccessLock) {
				JSONObject jsonObject = new JSONObject();
				AppConfigVersionItem finalConfig = getFinalEffectiveConfig(pkgUid);
				try {
					jsonObject.put(KEY_PKG_NAME, pkgKey);
					jsonObject.put(KEY_APP_PRIVILEGED, isPrivileged);
					jsonObject.put(KEY_FUNC_ENABLE, finalConfig.enable);
					jsonObject.put(KEY_SW_DARK, finalConfig.swDark);
					jsonObject.put(KEY_SW_ENHANCE, finalConfig.swEnhance);
					jsonObject.put(KEY_JS_INJECT, finalConfig.jsInject);
					if (!"".equals(finalConfig.specialAction)) {
						jsonObject.put(KEY_SPECIAL_ACTION, finalConfig.specialAction);
					}
					return jsonObject.toString();

				} catch (JSONException e) {
					return null;
				}
			}
        }

        /**
         * Copies the scalar fields and indexes into a new object with new containers; the version
         * items and UIDRecord objects are the same instances as in the source, and the new object
         * has its own mAccessLock.
         */
        @Override
        public AppConfig clone() {
            AppConfig item = null;
			synchronized (mAccessLock) {
				item = new AppConfig();
				item.pkgKey = this.pkgKey;
				item.isPrivileged = this.isPrivileged;
				item.allVersionConfigs.addAll(this.allVersionConfigs);
				item.uidRecordMap.putAll(this.uidRecordMap);
				item.appFallBackItemIndex = this.appFallBackItemIndex;
				item.mostMatchItemIndex = this.mostMatchItemIndex;
			}
            return item;
        }

        List<AppConfigVersionItem> getAllVersionConfigs(){
			// Returns the live list, not a copy; the lock covers only the read of the reference.
			synchronized (mAccessLock){
				return allVersionConfigs;
			}
        }

        boolean differentFrom(AppConfig appConfig) {
            // Compares with List.equals, which here means item identity, as at
            // isNewDifferentConfig; the other config's lock is taken while this one is held.
            synchronized (mAccessLock){
                return !this.allVersionConfigs.equals(appConfig.getAllVersionConfigs());
            }
        }
    }

    /**
     * One version-specific set of switches; every tri-state field starts as STATE_UNSPEC so
     * fallbacks can fill it.
     */
    class AppConfigVersionItem {

        /**
         * Marks the item that markMostMatchCfg uses when no version code matches.
         */
        boolean isFallBackConfig = false;
        final List<Integer> compatVers = new ArrayList<>();

        int enable = STATE_UNSPEC;
        int swDark = STATE_UNSPEC;
        int swEnhance = STATE_UNSPEC;
        int jsInject = STATE_UNSPEC;

        /**
         * JSON text of the specialActions array; empty when the key is absent.
         */
        String specialAction = "";

        boolean parse(JSONObject jsonObj) {
            // Missing keys keep UNSPEC or false, and optInt turns non-numeric compatVers entries
            // into 0. compatVers is appended to, so each call adds to what earlier calls on the
            // same item added.
            try {
                isFallBackConfig = jsonObj.optBoolean(KEY_APP_FALLBACK_CFG, false);
                enable = jsonObj.optInt(KEY_FUNC_ENABLE, STATE_UNSPEC);
                swDark = jsonObj.optInt(KEY_SW_DARK, STATE_UNSPEC);
                swEnhance = jsonObj.optInt(KEY_SW_ENHANCE, STATE_UNSPEC);
                jsInject = jsonObj.optInt(KEY_JS_INJECT, STATE_UNSPEC);

                JSONArray compatVerJA = jsonObj.optJSONArray(KEY_COMPAT_VERS_CODE);
                if (compatVerJA != null) {
                    for (int i = 0; i < compatVerJA.length(); i++) {
                        compatVers.add(compatVerJA.optInt(i));
                    }
                }
                JSONArray specialActionJsonArray = jsonObj.optJSONArray(KEY_SPECIAL_ACTION);
                if(specialActionJsonArray != null){
                    specialAction = specialActionJsonArray.toString();
                }
                return true;
            } catch (Exception e) {
            }
            return false;
        }

        boolean differentFrom(AppConfigVersionItem other){
            // Field-by-field comparison that includes compatVers and specialAction; a null other
            // counts as different.
            return other == null
                    || other.isFallBackConfig != isFallBackConfig
                    || other.enable != enable
                    || other.swDark != swDark
                    || other.swEnhance != swEnhance
                    || other.jsInject != jsInject
                    || !compatVers.equals(other.compatVers)
                    || !specialAction.equals(other.specialAction)
                    ;
        }

        AppConfigVersionItem cloneCfg() {
            // The copy gets its own compatVers list and shares the specialAction string.
            final AppConfigVersionItem obj = new AppConfigVersionItem();
            obj.isFallBackConfig = isFallBackConfig;
            obj.enable = enable;
            obj.swDark = swDark;
            obj.swEnhance = swEnhance;
            obj.jsInject = jsInject;
            obj.compatVers.addAll(compatVers);
            obj.specialAction = specialAction;
            return obj;
        }

        String debugToString() {
            return String.format(Locale.getDefault(), "{enable = %s | swDark = %s | swEnhance = %s | jsInject = %s | compatVers = %s}"
                    , debugTriStateDesc(enable), debugTriStateDesc(swDark), debugTriStateDesc(swEnhance), debugTriStateDesc(jsInject)
                    , compatVers.toString());
        }
    }

    private String debugGetStateDesc(int mode){
        // Maps app-op mode values to readable names for logs; values not listed give "Unknown".
        switch (mode){
            case STATE_ON:
                return "MODE_IGNORED";

            case 104:
                return "USER_OFF_CONFIG_OFF";

            case 107:
                return "USER_UNSPEC_CONFIG_OFF";

            case 105:
                return "USER_OFF_CONFIG_UNSPEC";

            case 103:
                return "USER_OFF_CONFIG_ON";

            case 106:
                return "USER_UNSPEC_CONFIG_ON";

            case 101:
                return "USER_ON_CONFIG_OFF";

            case 102:
                return "USER_ON_CONFIG_UNSPEC";

            case 100:
                return "USER_ON_CONFIG_ON";

            case 108:
                return "USER_UNSPEC_CONFIG_UNSPEC";

        }
        return "Unknown";
    }

    String debugTriStateDesc(int val){
        // Labels tri-state values for logs; any other value gets an empty label.
        if(val == STATE_UNSPEC) return "UNSPEC";
        if(val == STATE_ON) return "ON";
        if(val == STATE_OFF) return "OFF";
        return "";
    }
    private void debugLog(String msg, boolean highFreq) {
        // Messages flagged highFreq print only when DBG_DETAIL is true; all others always go to
        // the debug log.
        if (!highFreq || DBG_DETAIL) {
            Log.d(TAG, msg);
        }
    }

}
