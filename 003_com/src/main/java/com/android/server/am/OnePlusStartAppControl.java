/*
 * Decides, inside the activity manager, whether an app component or process may start, and writes
 * each outcome to a recorder. Every can*Go gate builds a StartAppRecord and resolves the callee
 * uid. It then passes system callees and applies an explicit config policy. After that it consults
 * the special-uid policy, the battery settings and the common policy in turn, and falls back to a
 * default. Passing a not-running callee adds its app id to a shared set, which canProcGo consumes
 * once. initAms must run first: until it sets initDone, most gates pass everything. A private
 * handler thread applies config updates, package re-scans and delayed force-stops.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.app.IApplicationThread;
import android.app.IApplicationThreadExt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManagerInternal;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.WindowManager;

import com.android.server.OnePlusUtil;
import com.android.server.OpSmartPowerControl;
import com.android.internal.pm.parsing.pkg.AndroidPackageHidden;
import com.android.internal.pm.pkg.component.ParsedActivity;
import com.android.internal.pm.pkg.component.ParsedIntentInfo;
import com.android.internal.pm.pkg.component.ParsedService;
import com.android.server.pm.pkg.AndroidPackage;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a per-process singleton. Its switches start from a feature flag or the SIM country, can
 * then be changed by JSON config or a test broadcast, and are read without locking by every gate.
 * The helper singletons are resolved in initEnvironment. Any gate that runs before that sees
 * initDone false and returns its pass value early.
 */
public class OnePlusStartAppControl implements IOpStartAppControl {
    public static final String TAG = "StartAppControl";

    // SIM Card
    private static final String PROP_SIM_COUNTRY = "gsm.sim.operator.iso-country";
    /**
     * When this broadcast arrives, onSIMStateChanged runs again and resets every switch. The
     * action is only added to the receiver's filter when the feature flag is off.
     */
    private static final String SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    // ConfigManager
    private static final String CONFIG_NAME = "AppBoot";

    // StartAppRecorder
    protected static final String PASS_REASON_CALLEE_SYSTEM = "StartAppControl: callee is a system app";

    // SmartPower
    protected static final String PASS_REASON_SMART_POWER_CONTROL = "SmartPowerControl: whitelist app";
    /**
     * Both smart-power reasons come from checkBatteryOptimizationSettings. A whitelisted package
     * always gets the pass reason. The block reason is used only for an optimized package whose
     * uid is not running.
     */
    protected static final String BLOCK_REASON_SMART_POWER_CONTROL = "SmartPowerControl: battery optimizing app";

    // App
    protected static final String PASS_REASON_DEFAULT = "StartAppControl: default pass";
    /**
     * These are the last-resort outcomes a gate records once every earlier check has left canStart
     * undecided.
     */
    protected static final String BLOCK_REASON_DEFAULT = "StartAppControl: default block";

    // Policy
    protected static final String BLOCK_REASON_POLICY_NOT_RUNNING = "ConfigManager: not running";
    protected static final String BLOCK_REASON_POLICY_NOT_FOREGROUND = "ConfigManager: not foreground";
    protected static final String PASS_REASON_POLICY_ALWAYS = "ConfigManager: always";
    /**
     * This has the same text as the pass reason above, so in the recorder the two are told apart
     * only by canStart.
     */
    protected static final String BLOCK_REASON_POLICY_ALWAYS = "ConfigManager: always";

    // other
    private static final String UNNOTICEABLE_THEME = "Theme.Translucent.NoTitleBar";

    /**
     * This is evaluated once when the class loads. When true, onBootComplete turns every switch on
     * and never registers for SIM changes.
     */
    protected static final boolean H2OS = OpFeatures.isSupport(new int[] {
            0
    });

    /**
     * Message codes are never sent as they are. composeMsg folds a uid into each one, so pending
     * messages for different uids can be removed independently.
     */
    private static final int MSG_FORCE_STOP_UNNOTICEABLE = 1;
    private static final int MSG_TYPE_PKG_REINSTALL = 2;
    private static final int MSG_TYPE_PKG_ADD = 3;
    /**
     * This is in milliseconds and is the default wait between an unnoticeable activity finishing
     * and the force-stop check. The "unnoticeable" config entry's "delay" value replaces it.
     */
    private static final long DEFAULT_DELAY_FORCE_STOP_UNNOTICEABLE = 500;
    /**
     * This static flag is shared by all log calls. Nothing is written unless it is true, and it
     * can be flipped by config or by the test broadcast.
     */
    protected static boolean sDebug = Build.IS_DEBUGGABLE;
    private static OnePlusStartAppControl mInstance;

    /**
     * This is the master switch, read without locking. When it is false, gates return their pass
     * value and the update methods return without changing any state.
     */
    protected boolean sEnable;
    /**
     * canProviderGo passes everything when this is false, and canProcGo then lets through any
     * process whose hosting type mentions a provider.
     */
    private boolean sProviderControlEnable;
    /**
     * canScheduleServiceRestart passes every restart when this is false.
     */
    private boolean sServiceRestartControlEnable;
    /**
     * handleAppKilledLocked tracks nothing when this is false.
     */
    private boolean sProcessRestartControlEnable;
    private ActivityManagerService mAms;
    /**
     * isOnePixelWindow never reports a window when this is false.
     */
    private boolean sOnePixelBlockEnable;
    /**
     * launchAppByActivity passes without looking at theme or affinity when this is false.
     */
    private boolean sUnnoticeableActivityBlockEnable;
    /**
     * This is static and public. The handler reads it when a force-stop message is handled, not
     * when the message is queued.
     */
    public static boolean sCanForceStop = true;

    private Context mContext;
    /**
     * This is set only at the end of a successful initEnvironment. If JobReflectHelper.init
     * throws, it stays false and the gates that check it pass every request.
     */
    protected boolean initDone;
    private StartAppRecorder mStartAppRecorder;
    private StartAppSpecialUidsPolicy mSpecialUidsPolicy;
    private StartAppCommonPolicy mCommonPolicy;
    private StartAppConfigManager mConfigManager;
    private AppRecordManagerService mAppRecordManagerService;

    // SmartPower
    private OpSmartPowerControl mOpSmartPowerControl;

    // Json
    private List<String> mRestartServiceWhitelist;
    /**
     * Maps a package name to the widget class names reported through updateWidgetComponent.
     * isWidgetComponent reads it.
     */
    protected Map<String, List<String>> mWidgets;
    /**
     * Holds package names given one pass in canProcGo. Each entry is removed when it is used, so a
     * widget start lets exactly one process start through.
     */
    protected List<String> prepareStartByWidget;
    private List<String> mOnePixelWhitelist;
    private List<String> mUnnoticeableWhitelist;
    private List<String> mExcludeSystemList;
    /**
     * Holds task affinities that, together with the translucent theme, make launchAppByActivity
     * refuse a cold start. Every read and write synchronizes on this set, because config updates,
     * the test broadcast and activity checks all touch it.
     */
    private HashSet<String> mBlackAffinityList = new HashSet<String>();
    /**
     * This is a test-only action. The receiver registered for it requires the sender to hold the
     * DUMP permission.
     */
    private static final String ACTION_TEST = "com.haha.action.test";
    private ConfigObserver mConfigObserver;

    private StartAppControlAppStateListener mAppStateListener;
    /**
     * This is static, so all decoding and delayed work goes through the one appboot thread created
     * in onBootComplete.
     */
    protected static Handler mHandler;
    private static HandlerThread sAppbootThread = null;
    /**
     * These are static, so the package scan in initPackages runs only once per process even if the
     * method is called again.
     */
    private static PackageManagerInternal mPms;
    private static boolean packagesInited = false;

    private ActivityManager mActivityManager;

    private OpJobController mOpJobController;
    private UnnoticeableActivityDetector mUnnoticeableActivityDetector;
    private OnePlusUtil.OnePlusTouchWinJudge mWinJudge;
    /**
     * Config can change this at runtime. activityFinished reads it each time it schedules a
     * force-stop.
     */
    private long mForceStopPackageDelay;

    /**
     * Holds the app ids that a gate approved while the callee was not running. canProcGo removes
     * an id when it lets that app's process start, so each approval covers one start. It is a
     * synchronized set because gates and process starts may run on different threads.
     */
    private Set<Integer> mCanStartProc;

    /**
    * This Class will run in Handler thread.
    */
    public class StartAppControlHandler extends Handler {
        public StartAppControlHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the appboot thread. The uid and the real message code are decoded from msg.what,
         * because composeMsg packed both into one int.
         */
        @Override
        public void handleMessage(Message msg) {
            // Decode with the same constants that composeMsg used. For example, what 1012302 gives
            // uid 10123 and message code 2.
            final int uid = computeUid(msg.what);
            final int what = computeWhat(msg.what);
            log("what:" + what + " uid:" + uid);
            switch (what) {
                case MSG_FORCE_STOP_UNNOTICEABLE:
                    // The package name travels as a char array in the message Bundle, as written
                    // by activityFinished. A message without it does nothing.
                    char[] packageNameCharArray = msg.getData().getCharArray("packageName");
                    if (packageNameCharArray != null) {
                        String packageName = String.valueOf(packageNameCharArray);
                        int uidState = mAms.getUidState(uid);
                        // The uid state is checked again when the message is handled, not when it
                        // was queued. An app that has meanwhile reached state 6 or lower is left
                        // alone, and the listener normally removes the message in that case
                        // anyway.
                        if (uidState > 6) {
                            log("force stop unnoticeable:" + packageName + "; uid =" + uid + "; uid state=" + uidState);
                            // Failures from forceStopPackageAsUser are logged and swallowed so the
                            // handler thread keeps running.
                            if (sCanForceStop) {
                                try {
                                    mActivityManager.forceStopPackageAsUser(packageName,
                                            UserHandle.getUserId(uid));
                                } catch (Exception e) {
                                    Slog.e(TAG, "MSG_FORCE_STOP_UNNOTICEABLE: failed " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                // Installs and replacements both re-scan the package through updateAppBootInfo.
                // The package name is carried in msg.obj.
                case MSG_TYPE_PKG_REINSTALL:
                case MSG_TYPE_PKG_ADD:
                    if (msg.obj != null) {
                        updateAppBootInfo((String)msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Cancels pending unnoticeable force-stops. It is registered for uid-state and
     * no-clear-notification events in initEnvironment.
     */
    private class StartAppControlAppStateListener extends AppRecordListener {
        @Override
        public void noteNotificationChanged(String packageName, int uid, int pid, boolean isNoClear) {
            // Any no-clear notification change for the uid cancels its pending force-stop,
            // whatever isNoClear holds.
            abortForceStop(uid);
        }

        @Override
        public void noteUidStateChanged(int uid, int uidState) {
            // A state of 6 or lower cancels the pending force-stop. This matches the handler's own
            // "greater than 6" check.
            if (uidState <= 6) {
                abortForceStop(uid);
            }
        }
    }

    /**
     * Removes every queued force-stop message for this uid. The key is composed the same way
     * activityFinished composed it, so both must keep using composeMsg.
     */
    private void abortForceStop(int uid) {
        mHandler.removeMessages(composeMsg(uid, MSG_FORCE_STOP_UNNOTICEABLE));
    }

    /**
     * Creates the instance lazily on first call. Later calls ignore the context argument and
     * return the first instance.
     */
    public static OnePlusStartAppControl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OnePlusStartAppControl(context);
        }
        return mInstance;
    }

    /**
     * Returns null until the public getInstance(Context) has run once.
     */
    protected static OnePlusStartAppControl getInstance() {
        return mInstance;
    }

    /**
     * The manager service must be stored before onBootComplete runs, because initEnvironment
     * passes mAms to ProcessKilledTracker.getInstance.
     */
    public void initAms(ActivityManagerService ams) {
        mAms = ams;

        onBootComplete();
    }

    /**
     * Classifies every installed package once through setPPPackage. The static packagesInited flag
     * makes later calls return at once. mPms is kept so updateAppBootInfo can re-scan single
     * packages later.
     */
    public void initPackages(PackageManagerInternal pms,
                             ArrayMap<String, AndroidPackage> packages) {
        log("initPackages #");
        if (packagesInited) {
           log("initPackages # inited , return");
           return;
        }
        mPms = pms;

        // Each package's classification is written into static lists on the special-uid and common
        // policies, so a repeated scan would only add the same entries again.
        for (AndroidPackage item : packages.values()) {
            setPPPackage(item);
        }
        packagesInited = true;
    }

    /**
     * Called from the handler after an add or replace broadcast. It does nothing until
     * initPackages has stored mPms, or when the package cannot be found.
     */
    private void updateAppBootInfo(String pkgName) {
        if (pkgName == null) {
            return;
        }

        if (mPms != null) {
            setPPPackage(mPms.getPackage(pkgName));
        }
    }

    /**
     * Feeds the special-uid and common policies with facts taken from a parsed package. A package
     * with no activity carrying a launcher category is marked as a hidden-launcher uid. Services
     * whose filters declare the text-to-speech, sync-adapter or spell-checker action have their
     * class names added to the matching list.
     */
    private void setPPPackage(AndroidPackage parserPkg) {
        if (parserPkg == null) {
            return;
        }

        String packageName = parserPkg.getPackageName();
        int uid = parserPkg.getUid();
        // The "android" package and core uids are never classified.
        if (packageName == null || "android".equals(packageName)
            || UserHandle.isCore(uid)) {
            log("setPPPackage # packageName = " + packageName + " , return");
            return;
        }

        // System apps are skipped before any scan, so they never enter the hidden-launcher or
        // service lists.
        boolean isSysApp = ((AndroidPackageHidden) parserPkg).isSystem();
        if (isSysApp) {
            return;
        }
        boolean bingoLauncher = false;
        // The scan stops at the first filter with the launcher category. The outer check ends the
        // activity loop, and the inner break ends that activity's filter loop.
        for (ParsedActivity ac : parserPkg.getActivities()) {
            if (bingoLauncher) {
                break;
            }
            if (ac != null) {
                List<ParsedIntentInfo> aiis = ac.getIntents();
                for (ParsedIntentInfo aii : aiis) {
                    if (aii != null && aii.getIntentFilter().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                        bingoLauncher = true;
                        break;
                    }
                }
            }
        }
        // A uid of -1 means no uid is known, and such a package is not recorded as a
        // hidden-launcher app.
        if (!bingoLauncher && uid != -1) {
            log("# setPPPackage # parserPkg=" + parserPkg
                    + " # hide-laucher app");
            StartAppSpecialUidsPolicy.addHideLauncherApp(uid);
        }

        // Each filter is tested for all three actions independently. A service that declares, say,
        // both sync and spell-checker actions lands in both lists by class name.
        for (ParsedService ac : parserPkg.getServices()) {
            if (ac != null) {
                List<ParsedIntentInfo> aiis = ac.getIntents();
                for (ParsedIntentInfo aii : aiis) {
                    if (aii != null) {
                        if (aii.getIntentFilter().hasAction("android.intent.action.TTS_SERVICE")
                                && ac.getComponentName() != null) {
                            log("# setPPPackage # TTSService= " + ac.getComponentName().flattenToShortString());
                            StartAppCommonPolicy.addTTSServices(ac.getComponentName().getClassName());
                        }
                        if (aii.getIntentFilter().hasAction("android.content.SyncAdapter")
                                && ac.getComponentName() != null) {
                            log("# setPPPackage # SyncAdapter= " + ac.getComponentName().flattenToShortString());
                            StartAppCommonPolicy.addSyncList(ac.getComponentName().getClassName());
                        }
                        if (aii.getIntentFilter().hasAction("android.service.textservice.SpellCheckerService")
                                && ac.getComponentName() != null) {
                            log("# setPPPackage # SpellCheckerService= " + ac.getComponentName().flattenToShortString());
                            StartAppCommonPolicy.addSpellCheckerServices(ac.getComponentName().getClassName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the containers are prepared here, and the affinity blacklist gets its two defaults. The
     * switches, handler and helpers are set up later, by initAms through onBootComplete.
     */
    public OnePlusStartAppControl(Context context) {
        mContext = context;
        mRestartServiceWhitelist = new ArrayList<String>();
        mOnePixelWhitelist = new ArrayList<String>();
        mUnnoticeableWhitelist = new ArrayList<String>();
        mExcludeSystemList = new ArrayList<String>();
        mWidgets = new HashMap<String, List<String>>();
        prepareStartByWidget = new ArrayList<String>();

        mForceStopPackageDelay = DEFAULT_DELAY_FORCE_STOP_UNNOTICEABLE;

        // This is wrapped as a synchronized set because gates add ids and canProcGo removes them,
        // possibly from different threads.
        mCanStartProc = Collections.synchronizedSet(new HashSet<Integer>());
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        initList();
    }

    /**
     * These are the affinity defaults in force until a config "affinity_task_blacklist" entry
     * replaces the whole set.
     */
    private void initList() {
        mBlackAffinityList.add("com.igexin.sdk.PushActivityTask");
        mBlackAffinityList.add("jpush.custom");
    }

    /**
     * The order matters here. The handler must exist before the config observer and before any
     * posted config work. The switches are set before initEnvironment, and the receivers are
     * registered only after the helpers exist, since they use them.
     */
    private void onBootComplete() {
        sAppbootThread = new HandlerThread("appbootThread");
        sAppbootThread.start();
        mHandler = new StartAppControlHandler(sAppbootThread.getLooper());

        // complete boot
        IntentFilter filter = new IntentFilter();
        // With the feature flag set, every control is on and the filter stays empty, so the first
        // registerReceiver below matches no broadcast.
        if (H2OS) {
            sEnable = true;
            sProviderControlEnable = true;
            sServiceRestartControlEnable = true;
            sProcessRestartControlEnable = true;
            sOnePixelBlockEnable = true;
            sUnnoticeableActivityBlockEnable = true;
        } else {
            // sim card is checked after boot completed
            filter.addAction(SIM_STATE_CHANGED);
            // The SIM country is read once now and again on each SIM state change. If the property
            // holds fewer than two characters, the switches keep their defaults (false).
            onSIMStateChanged();
        }
        initEnvironment();
        // The same receiver object is registered twice. Once it is open, for SIM changes. Once it
        // is limited to senders holding DUMP, for the test action.
        mContext.registerReceiver(mGeneralReceiver, filter);
        // Only senders holding the DUMP permission can deliver the test action that toggles
        // switches and dumps state.
        mContext.registerReceiver(mGeneralReceiver, new IntentFilter(ACTION_TEST),
                android.Manifest.permission.DUMP, null);

        registerPackageReceiver();

        // The observer is given mHandler, so later config pushes are passed to
        // resolveConfigFromJSON on the appboot thread.
        mConfigObserver = new ConfigObserver(mContext, mHandler,
                new ConfigObserver.ConfigUpdater() {
                    @Override
                    public void updateConfig(JSONArray configJSONArray) {
                        resolveConfigFromJSON(configJSONArray);
                    }
                }, CONFIG_NAME);
        mConfigObserver.register();
        // The config already stored is read synchronously, but it is applied on the handler
        // thread. This keeps every config update on the same thread.
        ConfigGrabber configGrabber = new ConfigGrabber(mContext, CONFIG_NAME);
        JSONArray array = configGrabber.grabConfig();
        if (array != null) {
            mHandler.post(()-> resolveConfigFromJSON(array));
        }
    }

    /**
     * Listens for package add, replace and remove broadcasts. Only add and replace lead to any
     * work, in mPackageReceiver.
     */
    private void registerPackageReceiver() {
        if (mContext == null) {
            Slog.e(TAG, "Fatal Exception # registerPackageReceiver # " + "mContext=null");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // A priority of 1000 asks to be ordered ahead of lower-priority receivers for these
        // broadcasts.
        filter.setPriority(1000);
        mContext.registerReceiver(mPackageReceiver, filter);
    }

    /**
     * Turns package add and replace broadcasts into delayed re-scan messages keyed by uid. If the
     * same broadcast for a uid repeats within one second, the pending message is replaced, so only
     * one re-scan runs.
     */
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // While the master switch is off, installs and updates are not re-scanned. Those
            // packages keep whatever classification they had from initPackages.
            if (!sEnable) {
                return;
            }

            Uri uri;
            String pkgName;

            int uid = 0;

            String action = intent.getAction();
            log("# mPackageReceiver # onReceive # action=" + action + " intent=" + intent);
            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                uri = intent.getData();
                if (uri == null) {
                    return;
                }
                pkgName = uri.getSchemeSpecificPart();

                uid = getUidFromPackageName(pkgName);

                log("# mPackageReceiver # onReceive # " + "mPkgMap replaced " + pkgName + " uid:" + uid);
                // An earlier pending re-scan for this uid is dropped first, so the second-long
                // delay restarts from the latest broadcast.
                if (mHandler.hasMessages(composeMsg(uid, MSG_TYPE_PKG_REINSTALL))) {
                    mHandler.removeMessages(composeMsg(uid, MSG_TYPE_PKG_REINSTALL));
                }
                Message msg = mHandler.obtainMessage(composeMsg(uid, MSG_TYPE_PKG_REINSTALL), pkgName);
                mHandler.sendMessageDelayed(msg, 1000);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                uri = intent.getData();
                if (uri == null) {
                    return;
                }
                pkgName = uri.getSchemeSpecificPart();

                uid = getUidFromPackageName(pkgName);
                log("# mPackageReceiver # onReceive # " + "mPkgMap added " + pkgName + " uid:" + uid);
                if (mHandler.hasMessages(composeMsg(uid, MSG_TYPE_PKG_ADD))) {
                    mHandler.removeMessages(composeMsg(uid, MSG_TYPE_PKG_ADD));
                }
                Message msg = mHandler.obtainMessage(composeMsg(uid, MSG_TYPE_PKG_ADD), pkgName);
                mHandler.sendMessageDelayed(msg, 1000);
            }
        }
    };

    private static final int UID_DEFAULT = 0;
    /**
     * These bounds mark the range of message codes that composeMsg produces for very large uids.
     * computeUid and computeWhat decode that range differently from ordinary codes.
     */
    private static final int DUALAPP_MSG_MIN = 90000000;
    private static final int DUALAPP_MSG_MAX = 100000000;

    /**
     * Applies a JSON array of named entries on the appboot thread. Each entry's name selects what
     * its "value" replaces. Unknown names are ignored. A malformed entry throws JSONException,
     * which ends the loop: earlier entries stay applied and later ones are skipped.
     */
    private void resolveConfigFromJSON(JSONArray configJSONArray) {
        if (configJSONArray == null) {
            return;
        }

        log("update config");
        try {
            for (int i = 0; i < configJSONArray.length(); i++) {
                JSONObject json = configJSONArray.getJSONObject(i);
                String name = json.getString("name");
                switch (name) {
                    case "function_switch":
                        json = json.getJSONObject("value");
                        // optBoolean is given the current value as its default, so a key missing
                        // from "value" leaves that switch unchanged instead of turning it off.
                        sEnable = json.optBoolean("enable", sEnable);
                        sProviderControlEnable = json.optBoolean("provider_control", sProviderControlEnable);
                        sProcessRestartControlEnable = json.optBoolean("process_restart_control", sProcessRestartControlEnable);
                        sServiceRestartControlEnable = json.optBoolean("service_restart_control", sServiceRestartControlEnable);
                        sDebug = json.optBoolean("debug", sDebug);
                        sOnePixelBlockEnable = json.optBoolean("one_pixel_control", sOnePixelBlockEnable);
                        sUnnoticeableActivityBlockEnable = json.optBoolean("unnoticeable_control", sUnnoticeableActivityBlockEnable);
                        sCanForceStop = json.optBoolean("canforcestop_control", sCanForceStop);
                        break;
                    case "config":
                        JSONArray config = json.getJSONArray("value");
                        // The config manager is told a new rule set is starting before the rules
                        // are added. Each rule's policy comes from getInt, so a rule without
                        // "policy" throws and stops the rest of the array.
                        mConfigManager.startNewConfig();
                        for (int j = 0; j < config.length(); j++) {
                            json = config.getJSONObject(j);
                            String callerPackage = json.optString("caller_package", null);
                            String calleePackage = json.optString("callee_package", null);
                            String calleeComponent = json.optString("callee_component", null);
                            String intentAction = json.optString("intent_action", null);
                            String providerAuth = json.optString("provider_auth", null);
                            int policy = json.getInt("policy");
                            mConfigManager.addNewConfig(callerPackage, calleePackage, calleeComponent, intentAction, providerAuth, policy);
                        }
                        break;
                    case "restart_service_whitelist":
                        config = json.getJSONArray("value");
                        // Each list update clears and refills the list while holding the list's
                        // own lock, dropping duplicate strings. An empty JSON array therefore
                        // empties the list.
                        synchronized (mRestartServiceWhitelist) {
                            mRestartServiceWhitelist.clear();
                            for (int j = 0; j < config.length(); j++) {
                                String white = config.getString(j);
                                if (!mRestartServiceWhitelist.contains(white)) {
                                    mRestartServiceWhitelist.add(white);
                                }
                            }
                        }
                        break;
                    case "one_pixel_whitelist":
                        config = json.getJSONArray("value");
                        synchronized (mOnePixelWhitelist) {
                            mOnePixelWhitelist.clear();
                            for (int j = 0; j < config.length(); j++) {
                                String white = config.getString(j);
                                if (!mOnePixelWhitelist.contains(white)) {
                                    mOnePixelWhitelist.add(white);
                                }
                            }
                        }
                        break;
                    // Unlike the other lists, this set is replaced entirely, including the two
                    // defaults from initList. A set needs no duplicate check.
                    case "affinity_task_blacklist":
                        config = json.getJSONArray("value");
                        synchronized (mBlackAffinityList) {
                            mBlackAffinityList.clear();
                            for (int j = 0; j < config.length(); j++) {
                                String white = config.getString(j);
                                mBlackAffinityList.add(white);
                            }
                        }
                        break;
                    case "unnoticeable":
                        json = json.getJSONObject("value");
                        // The whitelist is replaced only when "whitelist" is present. "delay" is
                        // read either way and falls back to the current delay.
                        config = json.optJSONArray("whitelist");
                        if (config != null) {
                            synchronized (mUnnoticeableWhitelist) {
                                mUnnoticeableWhitelist.clear();
                                for (int j = 0; j < config.length(); j++) {
                                    String white = config.getString(j);
                                    if (!mUnnoticeableWhitelist.contains(white)) {
                                        mUnnoticeableWhitelist.add(white);
                                    }
                                }
                            }
                        }
                        mForceStopPackageDelay = json.optLong("delay", mForceStopPackageDelay);
                        break;
                    case "process_restart":
                        json = json.getJSONObject("value");
                        // The numeric limits keep their current values when missing, but
                        // "whitelist" is required: if it is absent, getJSONArray throws and
                        // parsing stops here.
                        mProcessKilledTracker.mAbnormalKilledTimeout = json.optLong("timeout", mProcessKilledTracker.mAbnormalKilledTimeout);
                        mProcessKilledTracker.mAbnormalKilledMaxCount = json.optInt("max_count", mProcessKilledTracker.mAbnormalKilledMaxCount);
                        mProcessKilledTracker.mThresholdAdj = json.optInt("threshold_adj", mProcessKilledTracker.mThresholdAdj);
                        config = json.getJSONArray("whitelist");
                        synchronized (mProcessKilledTracker.mProcessAbnormalKilledWhiteList) {
                            mProcessKilledTracker.mProcessAbnormalKilledWhiteList.clear();
                            for (int j = 0; j < config.length(); j++) {
                                String white = config.getString(j);
                                if (!mProcessKilledTracker.mProcessAbnormalKilledWhiteList.contains(white)) {
                                    mProcessKilledTracker.mProcessAbnormalKilledWhiteList.add(white);
                                }
                            }
                        }
                        break;
                    case "continuous_request":
                        json = json.getJSONObject("value");
                        mCommonPolicy.allowRequestEnable = json.optBoolean("enable", mCommonPolicy.allowRequestEnable);
                        mCommonPolicy.allowRequestTimes = json.optInt("times", mCommonPolicy.allowRequestTimes);
                        mCommonPolicy.allowRequestDuration = json.optLong("duration", mCommonPolicy.allowRequestDuration);
                        config = json.optJSONArray("enable_component");
                        // An absent or empty "enable_component" array keeps the previous list.
                        // Labels that StartType.getStartType cannot map to a type are skipped.
                        if (config != null && config.length() != 0) {
                            mCommonPolicy.allowRequestList.clear();
                            for (int j = 0; j < config.length(); j++) {
                                String label = config.getString(j);
                                StartAppSpecialUidsPolicy.StartType type = StartAppSpecialUidsPolicy.StartType.getStartType(label);
                                if (type != null) {
                                    mCommonPolicy.allowRequestList.add(type);
                                }
                            }
                        }
                        break;
                    case "exclude_system":
                        config = json.getJSONArray("value");
                        synchronized (mExcludeSystemList) {
                            mExcludeSystemList.clear();
                            for (int j = 0; j < config.length(); j++) {
                                String white = config.getString(j);
                                if (!mExcludeSystemList.contains(white)) {
                                    mExcludeSystemList.add(white);
                                }
                            }
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            Slog.d(TAG, e.toString());
        }
        log("config update done");
    }

    /**
     * Writes the local lists to the debug log. As with every log call, nothing is printed unless
     * sDebug is true.
     */
    private void dumplist() {
        log("dump # mRestartServiceWhitelist:" + mRestartServiceWhitelist.toString());
        log("dump # mWidgets:" + mWidgets.toString());
        log("dump # mOnePixelWhitelist:" + mOnePixelWhitelist.toString());
        log("dump # mUnnoticeableWhitelist:" + mUnnoticeableWhitelist.toString());
        log("dump # mExcludeSystemList:" + mExcludeSystemList.toString());
        log("dump # mBlackAffinityList:" + mBlackAffinityList.toString());
    }

    /**
     * Both GMS calls only forward to the common policy. They are dropped while the master switch
     * is off, so changes made in that time are not replayed later.
     */
    public void updateGMSActionSet(List<String> actionList) {
        if (!sEnable) {
            return;
        }

        mCommonPolicy.updateGMSActionSet(actionList);
    }

    public void updateGMSRestrict(boolean enable) {
        if (!sEnable) {
            return;
        }

        mCommonPolicy.updateGMSRestrict(enable);
    }

    /**
     * Sets all six switches from the SIM country property. A value containing "cn" turns on most
     * controls. A value containing "in" turns on only the master switch. Any other value of two or
     * more characters turns everything off. A value containing both substrings takes the "cn"
     * branch, because it is tested first.
     */
    private void onSIMStateChanged() {
        String mccCountry;
        boolean lastEnabled = sEnable;

        mccCountry = SystemProperties.get(PROP_SIM_COUNTRY, "");
        // A value shorter than two characters, such as no SIM, leaves every switch as it was.
        if (mccCountry.length() >= 2) {
            if (mccCountry.contains("cn")) {
                sEnable = true;
                sProviderControlEnable = true;
                sServiceRestartControlEnable = false;
                sProcessRestartControlEnable = false;
                sOnePixelBlockEnable = true;
                sUnnoticeableActivityBlockEnable = true;
            } else if (mccCountry.contains("in")) {
                sEnable = true;
                sProviderControlEnable = false;
                sServiceRestartControlEnable = false;
                sProcessRestartControlEnable = false;
                sOnePixelBlockEnable = false;
                sUnnoticeableActivityBlockEnable = false;
            } else {
                sEnable = false;
                sProviderControlEnable = false;
                sServiceRestartControlEnable = false;
                sProcessRestartControlEnable = false;
                sOnePixelBlockEnable = false;
                sUnnoticeableActivityBlockEnable = false;
            }
        }
        log("responseSIMStateChanged # mccCountry=" + mccCountry + " # lastEnabled=" + lastEnabled + " # sEnable=" + sEnable + " # sProviderControlEnable=" + sProviderControlEnable + " # sServiceRestartControlEnable" + sServiceRestartControlEnable);
    }

    // Init some environment
    private void initEnvironment() {
        // Gets the helper singletons that the gates depend on. It registers the app-state listener
        // and then prepares job reflection. initDone is set only when every step, including
        // JobReflectHelper.init, finishes without an exception.
        if (mOpSmartPowerControl == null) {
            mOpSmartPowerControl = (OpSmartPowerControl) OneplusContextStub.queryInterface(
                    IOneplusContextStub.EStubType.oneplus_smart_power_control);
        }

        mAppRecordManagerService = AppRecordManagerService.getInstance();
        mConfigManager = StartAppConfigManager.getInstance();
        mSpecialUidsPolicy = StartAppSpecialUidsPolicy.getInstance(mContext);
        mCommonPolicy = StartAppCommonPolicy.getInstance(mContext);

        // mAms must already be set, because the tracker is created from it.
        mProcessKilledTracker = ProcessKilledTracker.getInstance(mAms);
        mOpJobController = OpJobController.getInstance(mContext);
        mUnnoticeableActivityDetector = UnnoticeableActivityDetector.getInstance(mContext);
        mWinJudge = OnePlusUtil.OnePlusTouchWinJudge.getInstance();

        // The recorder is created after mCommonPolicy, since it is given that policy.
        mStartAppRecorder = StartAppRecorder.getInstance(mContext, mCommonPolicy);

        mAppStateListener = new StartAppControlAppStateListener();
        AppRecordManager.registerListener(AppRecordManager.ListenerType.UIDSTATE,
                mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.HASNOCLEAR,
                mAppStateListener);
        // If reflection setup throws, the method returns early and initDone stays false. The gates
        // then keep passing every request.
        try {
            JobReflectHelper.init();
        } catch (Exception e) {
            log(e.toString());
            return;
        }
        initDone =true;
    }

    /**
     * Turns one config policy code into a decision, records it, and returns true to pass or false
     * to block. It returns null when the policy does not decide. That happens for BlockNotRunning
     * while the uid is running, for BlockNotForeground while it is foreground, and for an unknown
     * code. Callers then fall through to their next check.
     */
    private Boolean handlePolicy(Integer policy, int uid, StartAppRecorder.StartAppRecord mRecord) {
        if (policy.intValue() == StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy) {
            if (isUidNotRunning(uid)) {
                mRecord.canStart = StartAppRecorder.CanStart.Block;
                mRecord.reason = BLOCK_REASON_POLICY_NOT_RUNNING;
                mStartAppRecorder.record(mRecord);
                return false;
            }
        } else if (policy.intValue() == StartAppConfigManager.ConfigPolicy.Pass.policy) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_POLICY_ALWAYS;
            mStartAppRecorder.record(mRecord);
            // A forced pass for a not-running uid also adds its app id, so the process start that
            // follows is let through by canProcGo.
            if (isUidNotRunning(uid))
                mCanStartProc.add(UserHandle.getAppId(uid));
            return true;
        } else if (policy.intValue() == StartAppConfigManager.ConfigPolicy.Block.policy) {
            mRecord.canStart = StartAppRecorder.CanStart.Block;
            mRecord.reason = BLOCK_REASON_POLICY_ALWAYS;
            mStartAppRecorder.record(mRecord);
            return false;
        } else if (policy.intValue() == StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy
                && isUidNotForeground(uid)) {
            mRecord.canStart = StartAppRecorder.CanStart.Block;
            mRecord.reason = BLOCK_REASON_POLICY_NOT_FOREGROUND;
            mStartAppRecorder.record(mRecord);
            return false;
        }
        // A null return means no decision was made here and nothing was recorded.
        return null;
    }

    // return true: continue; false: break
    public boolean canActivityGo(String callerPackage, int callerUid, Intent intent, ActivityInfo callee) {
        // The gate for activity starts. The callee uid is resolved in the caller's user. Unlike
        // the service, receiver and provider gates, this one skips the battery-optimization step.
        // When every policy is undecided, a running callee passes, and a cold start passes unless
        // launchAppByActivity rejects its theme and affinity.
        if (!sEnable || !initDone) {
            return true;
        }

        String calleePackage = callee.applicationInfo.packageName;
        String calleeComponent = callee.name;

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCallerPackage = callerPackage;
        mRecord.mCalleePackage = calleePackage;
        mRecord.mCalleeComponent = calleeComponent;
        mRecord.type = StartAppSpecialUidsPolicy.StartType.Activity;
        mRecord.details = "Activity: intent=" + intent.toString() + "; " + calleeComponent + "; taskAffinity=" + callee.taskAffinity;

        // An unknown package is recorded with canStart left at its initial value and then allowed.
        int calleeUid = getUidFromPackageName(calleePackage, callerUid);
        if (calleeUid == -1) {
            mRecord.reason = "Not found uid for:" + calleePackage;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        // A system callee passes at once and is dropped from the high-power-usage uids.
        if (isSystemApplication(calleePackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_CALLEE_SYSTEM;
            mSpecialUidsPolicy.removeHighPowerUsageUid(calleeUid);
            mStartAppRecorder.record(mRecord);
            return true;
        }

        Integer policy = mConfigManager.getPolicyInConfig(callerPackage, calleePackage,
                calleeComponent, intent.getAction(), /* Provider auth */ null);
        // -1 and -2 are deferred until the caller and callee checks have run
        if (policy != null && policy != -1 && policy != -2) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }
        // The special-uid check writes its verdict into mRecord.canStart. Only Pass or Block end
        // the gate here, and any other value continues to the deferred policies.
        mSpecialUidsPolicy.checkCallerAndCallee(callerPackage, calleePackage, callerUid,
                calleeUid, StartAppSpecialUidsPolicy.StartType.Activity, mRecord);
        // Not every pass is recorded here. A pass whose reason is one of the two listed
        // special-uid reasons is recorded only when the callee was not running, and that case also
        // grants a process start.
        switch (mRecord.canStart) {
            case Pass:
                mSpecialUidsPolicy.removeHighPowerUsageUid(calleeUid);
                boolean reco = false;
                if (mRecord.reason != "SpecialUidsPolicy: caller is a system app"
                        && mRecord.reason != "SpecialUidsPolicy: callee has same uid as caller's") {
                    reco = true;
                }
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                    reco = true;
                }
                if (reco) {
                    mStartAppRecorder.record(mRecord);
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        // Policies -1 and -2 are handled the same way as BlockNotRunning and BlockNotForeground,
        // but only now, after the special-uid policy had a chance to pass the request.
        if (policy != null) {
            if (policy == -1) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            } else if (policy == -2) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            }
        }

        // The common activity policy is the last rule-based check. Its Pass or Block ends the gate
        // the same way as above.
        mCommonPolicy.checkActivityCommonPolicy(callerPackage, calleePackage, calleeComponent,
                intent.getAction(), mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                mSpecialUidsPolicy.removeHighPowerUsageUid(calleeUid);
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }
        // launchAppByActivity is evaluated only when the callee is not running, so only cold
        // launches have their theme checked and are reported to the unnoticeable detector.
        if (!isUidNotRunning(calleeUid) || launchAppByActivity(callee, calleeUid)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_DEFAULT;
            mStartAppRecorder.record(mRecord);
            mSpecialUidsPolicy.removeHighPowerUsageUid(calleeUid);
            return true;
        }
        // A block reaches this point only when launchAppByActivity rejected the activity's theme
        // and task affinity.
        mRecord.canStart = StartAppRecorder.CanStart.Block;
        mRecord.reason = "Not Allowed Theme";
        mStartAppRecorder.record(mRecord);
        return false;
    }

    // return true: continue; false: break
    public boolean canServiceGo(String callerPackage, int callerUid, Intent intent, ServiceRecord callee) {
        // The gate for service starts. It runs the same chain as activities, plus the
        // battery-optimization check after the special-uid step. The callee is ServiceRecord's
        // package and class. If every check leaves canStart undecided, the start is blocked by
        // default.
        if (!sEnable || !initDone) {
            return true;
        }

        String calleePackage = callee.appInfo.packageName;
        String calleeComponent = callee.name.getClassName();

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCallerPackage = callerPackage;
        mRecord.mCalleePackage = calleePackage;
        mRecord.type = StartAppSpecialUidsPolicy.StartType.Service;
        mRecord.mCalleeComponent = calleeComponent;
        mRecord.details = "Service: intent=" + intent.toString() + "; " + calleeComponent + "; " + callee.serviceInfo.name;

        // Callee uid example: with callerUid 1010050 (user 10) and a package uid of 10123, the
        // computed callee uid is 1010123.
        int calleeUid = getUidFromPackageName(calleePackage, callerUid);
        if (calleeUid == -1) {
            mRecord.reason = "Not found uid for:" + calleePackage;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        if (isSystemApplication(calleePackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_CALLEE_SYSTEM;
            // A system callee that is not running also gets a one-time process-start grant, so its
            // process can be created.
            if (isUidNotRunning(calleeUid)) {
                mCanStartProc.add(UserHandle.getAppId(calleeUid));
            }
            mStartAppRecorder.record(mRecord);
            return true;
        }

        Integer policy = mConfigManager.getPolicyInConfig(callerPackage, calleePackage, calleeComponent, intent.getAction(), /* Provider auth */ null);
        if (policy != null && policy != -1 && policy != -2) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }
        mSpecialUidsPolicy.checkCallerAndCallee(callerPackage, calleePackage, callerUid,
                calleeUid, StartAppSpecialUidsPolicy.StartType.Service, mRecord, callee);
        switch (mRecord.canStart) {
            case Pass:
                boolean reco = false;
                if (mRecord.reason != "SpecialUidsPolicy: caller is a system app"
                        && mRecord.reason != "SpecialUidsPolicy: callee has same uid as caller's") {
                    reco = true;
                }
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                    reco = true;
                }
                if (reco) {
                    mStartAppRecorder.record(mRecord);
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        // A whitelisted package passes, and an optimized package that is not running is blocked.
        // Anything else leaves canStart as the special-uid check set it, so the chain continues.
        checkBatteryOptimizationSettings(calleePackage, calleeUid, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        if (policy != null) {
            if (policy == -1) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            } else if (policy == -2) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            }
        }

        // The common service policy also gets the ServiceRecord, the uid and the whole intent.
        mCommonPolicy.checkServiceCommonPolicy(callerPackage, calleePackage, calleeComponent,
                callee, calleeUid, intent, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        // Unlike the activity gate, nothing passes by default here, even a running callee.
        mRecord.canStart = StartAppRecorder.CanStart.Block;
        mRecord.reason = BLOCK_REASON_DEFAULT;
        mStartAppRecorder.record(mRecord);
        return false;
    }

    // return true: continue; false: break
    public boolean canReceiverGo(BroadcastRecord r, ProcessRecord calleeProcess) {
        // The gate for broadcast delivery to a manifest or runtime receiver. The caller comes from
        // the BroadcastRecord. The callee package is taken from the current component, or from the
        // receiving process when one is given.
        if (!sEnable || !initDone) {
            return true;
        }

        String calleePackage = null;
        String calleeComponent = null;

        // curComponent gives both package and class. A non-null calleeProcess then overrides the
        // package, while the class name stays from the component.
        if (r.curComponent != null) {
            calleePackage = r.curComponent.getPackageName();
            calleeComponent = r.curComponent.getClassName();
        }

        if (calleeProcess != null && calleeProcess.info != null) {
            calleePackage = calleeProcess.info.packageName;
        }

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCallerPackage = r.callerPackage;
        mRecord.mCalleePackage = calleePackage;
        mRecord.mCalleeComponent = calleeComponent;
        mRecord.type = StartAppSpecialUidsPolicy.StartType.Receiver;
        mRecord.details = "Receiver: intent=" + r.intent.toString() +"; " + calleeComponent;

        // This uses the one-argument lookup, so the uid is not moved into the caller's user as the
        // other gates do.
        int calleeUid = getUidFromPackageName(calleePackage);
        if (calleeUid == -1) {
            // Unlike the other gates, an unknown receiver uid is recorded as an explicit Pass.
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = "Not found uid for:" + calleePackage;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        if (isSystemApplication(calleePackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_CALLEE_SYSTEM;
            if (isUidNotRunning(calleeUid)) {
                mCanStartProc.add(UserHandle.getAppId(calleeUid));
            }
            mStartAppRecorder.record(mRecord);
            return true;
        }

        // Config rules can match on the broadcast action as well as on caller and callee.
        Integer policy = mConfigManager.getPolicyInConfig(r.callerPackage, calleePackage,
                calleeComponent, r.intent.getAction(), /* Provider auth */ null);
        if (policy != null && policy != -1 && policy != -2) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }
        mSpecialUidsPolicy.checkCallerAndCallee(r.callerPackage, calleePackage, r.callingUid,
                calleeUid, StartAppSpecialUidsPolicy.StartType.Receiver, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                boolean reco = false;
                if (mRecord.reason != "SpecialUidsPolicy: caller is a system app"
                        && mRecord.reason != "SpecialUidsPolicy: callee has same uid as caller's") {
                    reco = true;
                }
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                    reco = true;
                }
                if (reco) {
                    mStartAppRecorder.record(mRecord);
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        checkBatteryOptimizationSettings(calleePackage, calleeUid, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        if (policy != null) {
            if (policy == -1) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            } else if (policy == -2) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            }
        }

        // The common receiver policy also gets the receiving process record, which may be null.
        mCommonPolicy.checkReceiverCommonPolicy(r.callerPackage, calleePackage, calleeComponent,
                calleeProcess, calleeUid, r.intent.getAction(), mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        // When every check is undecided, delivery is blocked by default, whether or not the callee
        // is running.
        mRecord.canStart = StartAppRecorder.CanStart.Block;
        mRecord.reason = BLOCK_REASON_DEFAULT;
        mStartAppRecorder.record(mRecord);
        return false;
    }

    // return true: continue; false: break
    public boolean canProviderGo(String callerPackage, int callerUid, String auth, ContentProviderRecord callee) {
        // The gate for content provider access. It is also switched off by sProviderControlEnable.
        // Config rules match on the provider authority instead of an intent action.
        if (!sEnable || !initDone || !sProviderControlEnable) {
            return true;
        }

        // A null caller package is looked up from the caller uid so that config and special-uid
        // rules can still match on a package.
        if (callerPackage == null) {
            callerPackage = mAppRecordManagerService.getPackageNameFromUid(callerUid);
        }
        String calleePackage = callee.appInfo.packageName;
        String calleeComponent = callee.name.getClassName();

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCallerPackage = callerPackage;
        mRecord.mCalleePackage = calleePackage;
        mRecord.type = StartAppSpecialUidsPolicy.StartType.Provider;
        mRecord.mCalleeComponent = calleeComponent;
        mRecord.details = "Provider: auth=" + auth + "; " + calleeComponent;

        // The callee uid is resolved in the caller's user, as for activities and services.
        int calleeUid = getUidFromPackageName(calleePackage, callerUid);
        if (calleeUid == -1) {
            mRecord.reason = "Not found uid for:" + calleePackage;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        if (isSystemApplication(calleePackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_CALLEE_SYSTEM;
            if (isUidNotRunning(calleeUid)) {
                mCanStartProc.add(UserHandle.getAppId(calleeUid));
            }
            mStartAppRecorder.record(mRecord);
            return true;
        }

        // The authority takes the intent action's place in config matching.
        Integer policy = mConfigManager.getPolicyInConfig(callerPackage, calleePackage,
                calleeComponent, /* Intent Action */ null, auth);
        if (policy != null && policy != -1 && policy != -2) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }
        mSpecialUidsPolicy.checkCallerAndCallee(callerPackage, calleePackage, callerUid,
                calleeUid, StartAppSpecialUidsPolicy.StartType.Provider, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                boolean reco = false;
                if (mRecord.reason != "SpecialUidsPolicy: caller is a system app"
                        && mRecord.reason != "SpecialUidsPolicy: callee has same uid as caller's") {
                    reco = true;
                }
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                    reco = true;
                }
                if (reco) {
                    mStartAppRecorder.record(mRecord);
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        checkBatteryOptimizationSettings(calleePackage, calleeUid, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        if (policy != null) {
            if (policy == -1) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            } else if (policy == -2) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            }
        }

        // The common provider policy is the last rule-based check before the default block.
        mCommonPolicy.checkProviderCommonPolicy(callerPackage, calleePackage, calleeComponent,
                calleeUid, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        mRecord.canStart = StartAppRecorder.CanStart.Block;
        mRecord.reason = BLOCK_REASON_DEFAULT;
        mStartAppRecorder.record(mRecord);
        return false;
    }

    /**
     * Forwards to the static sync-adapter list that setPPPackage fills with service class names.
     */
    public boolean isInSyncList(String name) {
        return StartAppCommonPolicy.isInSyncList(name);
    }

    // return true: continue; false: break
    public boolean canInstrumentationGo(ComponentName name, int callerUid) {
        // The gate for instrumentation. The caller package is looked up from the caller uid. The
        // chain is the same as for services, but with no common-policy step, so an undecided
        // request is blocked by default.
        if (!sEnable || !initDone) {
            return true;
        }

        // The package lookup from the uid may fail. The record then has no caller, and config
        // rules keyed on a caller package cannot match.
        String callerPackage = mAppRecordManagerService.getPackageNameFromUid(callerUid);
        String calleePackage = name.getPackageName();
        String calleeComponent = name.getClassName();

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCallerPackage = callerPackage;
        mRecord.mCalleePackage = calleePackage;
        mRecord.details = "Instrumentation: name=" + name.toString() + "; callerUid=" + callerUid;

        int calleeUid = getUidFromPackageName(calleePackage, callerUid);
        if (calleeUid == -1) {
            mRecord.reason = "Not found uid for:" + calleePackage;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        if (isSystemApplication(calleePackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_CALLEE_SYSTEM;
            if (isUidNotRunning(calleeUid)) {
                mCanStartProc.add(UserHandle.getAppId(calleeUid));
            }
            mStartAppRecorder.record(mRecord);
            return true;
        }

        Integer policy = mConfigManager.getPolicyInConfig(callerPackage, calleePackage,
                calleeComponent, /* Intent Action */ null, /* Provider auth */ null);
        if (policy != null && policy != -1 && policy != -2) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }
        mSpecialUidsPolicy.checkCallerAndCallee(callerPackage, calleePackage, callerUid,
                calleeUid, StartAppSpecialUidsPolicy.StartType.Provider, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                boolean reco = false;
                if (mRecord.reason != "SpecialUidsPolicy: caller is a system app"
                        && mRecord.reason != "SpecialUidsPolicy: callee has same uid as caller's") {
                    reco = true;
                }
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                    reco = true;
                }
                if (reco) {
                    mStartAppRecorder.record(mRecord);
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        // When the callee is whitelisted for battery, the instrumentation passes. When it is
        // optimized and not running, it is blocked.
        checkBatteryOptimizationSettings(calleePackage, calleeUid, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        if (policy != null) {
            if (policy == -1) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            } else if (policy == -2) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            }
        }

        // No running-callee fallback exists here, so an undecided instrumentation is always
        // blocked.
        mRecord.canStart = StartAppRecorder.CanStart.Block;
        mRecord.reason = BLOCK_REASON_DEFAULT;
        mStartAppRecorder.record(mRecord);
        return false;
    }

    /**
     * The gate for binding a notification listener, with no caller involved. Config rules are
     * matched with a null caller, and the special-uid step is skipped. When nothing decides, an
     * app that is already running passes and a cold start is blocked.
     */
    public boolean
    canNotificationListenerServiceGo(ComponentName compName) {
        if (!sEnable || !initDone) {
            return true;
        }

        String calleePackage = compName.getPackageName();
        String calleeComponent = compName.getClassName();

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCalleePackage = calleePackage;
        mRecord.mCalleeComponent = calleeComponent;
        mRecord.details = "Notification: compName=" + compName;

        int calleeUid = getUidFromPackageName(calleePackage);
        if (calleeUid == -1) {
            mRecord.reason = "Not found uid for:" + calleePackage;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        if (isSystemApplication(calleePackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_CALLEE_SYSTEM;
            if (isUidNotRunning(calleeUid)) {
                mCanStartProc.add(UserHandle.getAppId(calleeUid));
            }
            mStartAppRecorder.record(mRecord);
            return true;
        }

        // A null caller package means only rules that do not require a caller can match.
        Integer policy = mConfigManager.getPolicyInConfig(/* Caller Package */ null, calleePackage,
                calleeComponent, /* Intent Action */ null, /* Provider auth */ null);
        if (policy != null && policy != -1 && policy != -2) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }
        // Here the battery settings follow directly after the explicit config policy, because
        // there is no caller for a special-uid check.
        checkBatteryOptimizationSettings(calleePackage, calleeUid, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        if (policy != null) {
            if (policy == -1) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            } else if (policy == -2) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            }
        }

        // When nothing else decided, a notification listener whose app is already running is
        // allowed, and only cold starts are blocked.
        if (!isUidNotRunning(calleeUid)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = "application already running";
            mStartAppRecorder.record(mRecord);
            return true;
        }

        mRecord.canStart = StartAppRecorder.CanStart.Block;
        mRecord.reason = BLOCK_REASON_DEFAULT;
        mStartAppRecorder.record(mRecord);
        return false;
    }

    /**
     * The final gate on creating a process. A process that is attached or whose uid is running
     * always passes. A cold start passes when it hosts an activity or has no hosting type, when
     * the package is smart-power whitelisted, or when the process counts as important. It also
     * passes when it consumes a one-time widget or gate grant. Every other cold start is blocked.
     */
    public boolean canProcGo(ProcessRecord app, String hostingType) {
        if (!sEnable || !initDone) {
            return true;
        }
        // With provider control off, a process started for a provider is not gated at all, and no
        // record is written.
        if (!sProviderControlEnable && hostingType != null
                && hostingType.contains("provider")) {
            return true;
        }

        boolean ret = true;
        String pkgName = app.info.packageName;

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.canStart = StartAppRecorder.CanStart.Pass;
        mRecord.mCalleePackage = pkgName;
        mRecord.details = "canProcessGo: package name=" + pkgName + "; hostingType="
                + hostingType;

        // A cold start here means no application thread is attached and the uid's process state is
        // 20 or higher.
        if (app.getThread() == null && isUidNotRunning(app.info.uid)) {
            // A null hosting type is treated like an activity start and allowed.
            if (hostingType == null || hostingType.contains("activity")) {
                mRecord.reason = "activity";
            } else if (mOpSmartPowerControl.isWhitelistedApp(pkgName)) {
                mRecord.reason = "not optimized app";
            } else if (isProcessImportant(app)) {
                mRecord.reason = "important app";
            } else if (prepareStartByWidget.contains(pkgName)) {
                prepareStartByWidget.remove(pkgName);
                mRecord.reason = "widget app";
            } else if (mCanStartProc.contains(UserHandle.getAppId(app.info.uid))) {
                mCanStartProc.remove(UserHandle.getAppId(app.info.uid));
                mRecord.reason = "already checked";
            } else  {
                // This is the only path that blocks a process, and it is recorded like every other
                // outcome.
                ret = false;
                mRecord.canStart = StartAppRecorder.CanStart.Block;
                mRecord.reason = "default block";
            }
        } else {
            mRecord.reason = "application already running";
        }
        mStartAppRecorder.record(mRecord);
        return ret;
    }

    /**
     * Gives the package one cold process start in canProcGo. Repeated calls add repeated entries,
     * and canProcGo removes one per start.
     */
    protected void prepareWidgetStart(String packageName) {
        prepareStartByWidget.add(packageName);
    }

    /**
     * Adds or removes the package's uid as an accessibility-service uid. An unknown uid, a
     * disabled master switch, or a missing policy makes these calls do nothing.
     */
    public void addAccessibilityService(ComponentName name) {
        if (!sEnable) {
            return;
        }

        if (mSpecialUidsPolicy != null) {
            int uid = getUidFromPackageName(name.getPackageName());
            if (uid != -1) {
                mSpecialUidsPolicy.addAccessibilityServiceUid(uid);
            }
        }
    }

    public void removeAccessibilityService(ComponentName name) {
        if (!sEnable) {
            return;
        }

        if (mSpecialUidsPolicy != null) {
            int uid = getUidFromPackageName(name.getPackageName());
            if (uid != -1) {
                mSpecialUidsPolicy.removeAccessibilityServiceUid(uid);
            }
        }
    }

    /**
     * Records or forgets one widget class for its package. Adding a class that is already there
     * does nothing. Removing the last class leaves an empty list for the package, which
     * isWidgetComponent treats as no widget.
     */
    public void updateWidgetComponent(ComponentName component, boolean add) {
        if (!sEnable) {
            return;
        }

        String packageName = component.getPackageName();
        String className = component.getClassName();

        List<String> classNames;
        if (add) {
            classNames = mWidgets.get(packageName);
            if (classNames == null) {
                classNames = new ArrayList<String>();
            } else if (classNames.contains(className)) {
                return;
            }
            classNames.add(className);
            mWidgets.put(packageName, classNames);
        } else {
            classNames = mWidgets.get(packageName);
            if (classNames != null) {
                classNames.remove(className);
            }
        }
    }

    /**
     * Returns true when any widget class is registered for the package. The componentName argument
     * is not consulted.
     */
    protected boolean isWidgetComponent(String packageName, String componentName) {
        List<String> classNames = mWidgets.get(packageName);
        if ((classNames != null) && (classNames.size() != 0)) {
            return true;
        }

        return false;
    }

    // SmartPower
    protected boolean isBatteryOptimizationApp(String packageName) {
        return mOpSmartPowerControl.isOptApp(packageName);
    }

    protected boolean isBatteryWhitelistApp(String packageName) {
        return mOpSmartPowerControl.isWhitelistedApp(packageName);
    }

    /**
     * Leaves canStart untouched when the package is neither whitelisted nor, while not running,
     * optimized. Callers read that as undecided and move on to their next check.
     */
    private void checkBatteryOptimizationSettings(String packageName, int uid, StartAppRecorder.StartAppRecord mRecord) {
        if (isBatteryWhitelistApp(packageName)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SMART_POWER_CONTROL;
            return;
        }

        // An optimized package that is already running is not blocked here. The request falls
        // through to the later checks.
        if (isBatteryOptimizationApp(packageName) && isUidNotRunning(uid)) {
            mRecord.canStart = StartAppRecorder.CanStart.Block;
            mRecord.reason = BLOCK_REASON_SMART_POWER_CONTROL;
            return;
        }
    }

    // Special Cases
    protected boolean isRunningTop(int uid) {
        // These helpers all read the record manager's process state for the uid. State 2 or lower
        // counts as top, 8 or higher as not foreground, and 20 or higher as not running.
        return mAppRecordManagerService.getProcState(uid) <= 2;
    }

    protected boolean isUidNotRunning(int uid) {
        return mAppRecordManagerService.getProcState(uid) >= 20;
    }

    protected boolean isUidNotForeground(int uid) {
        return mAppRecordManagerService.getProcState(uid) >= 8;
    }

    protected int getProcessStateFromUid(int uid) {
        return mAppRecordManagerService.getProcState(uid);
    }

    // Job Scheduler
    public boolean canJobSchedulerGo(Object job) {
        // The gate for scheduled jobs. The job object is read through the MockJobStatus wrapper.
        // The system-app check is made on the caller, not the callee. Any exception while reading
        // the job allows it.
        if (!sEnable || !initDone) {
            return true;
        }

        MockJobStatus mockJob = new MockJobStatus(job);

        String callerPackage = null;
        String calleePackage = null;
        String calleeComponent = null;
        String details = null;
        int callerUid = -1;
        // Any failure to read job fields, for example through the reflection wrapper, allows the
        // job rather than blocking it.
        try {
            callerPackage = mockJob.getSourcePackageName();
            calleePackage = mockJob.getServiceComponent().getPackageName();
            calleeComponent = mockJob.getServiceComponent().getClassName();
            details = "Job: flags=" + mockJob.getFlags() + "; " + calleeComponent;
            callerUid = mockJob.getSourceUid();
        } catch (Exception e) {
            log(e.toString());
            return true;
        }

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCallerPackage = callerPackage;
        mRecord.mCalleePackage = calleePackage;
        mRecord.details = details;

        // Jobs whose source package is a system app always run. They are recorded with the same
        // reason text the special-uid policy uses.
        if (isSystemApplication(callerPackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = "SpecialUidsPolicy: caller is a system app";
            mStartAppRecorder.record(mRecord);
            return true;
        }

        int calleeUid = getUidFromPackageName(calleePackage, callerUid);
        if (calleeUid == -1) {
            mRecord.reason = "Not found uid for:" + calleePackage;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        Integer policy = mConfigManager.getPolicyInConfig(callerPackage, calleePackage,
                calleeComponent, /* Intent Action */ null, /* Provider auth */ null);
        if (policy != null && policy != -1 && policy != -2) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }
        mSpecialUidsPolicy.checkCallerAndCallee(callerPackage, calleePackage, callerUid,
                calleeUid, StartAppSpecialUidsPolicy.StartType.Job, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                boolean reco = false;
                if (mRecord.reason != "SpecialUidsPolicy: caller is a system app"
                        && mRecord.reason != "SpecialUidsPolicy: callee has same uid as caller's") {
                    reco = true;
                }
                if (isUidNotRunning(calleeUid)) {
                    mCanStartProc.add(UserHandle.getAppId(calleeUid));
                    reco = true;
                }
                if (reco) {
                    mStartAppRecorder.record(mRecord);
                }
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        // For jobs, a battery pass does not grant a process start, unlike the other gates.
        checkBatteryOptimizationSettings(calleePackage, calleeUid, mRecord);
        switch (mRecord.canStart) {
            case Pass:
                mStartAppRecorder.record(mRecord);
                return true;
            case Block:
                mStartAppRecorder.record(mRecord);
                return false;
            default:
        }

        if (policy != null) {
            if (policy == -1) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotRunning.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            } else if (policy == -2) {
                Boolean result = handlePolicy(StartAppConfigManager.ConfigPolicy.BlockNotForeground.policy, calleeUid, mRecord);
                if (result != null) {
                    return result;
                }
            }
        }

        // When nothing decided, the caller's own state is tested, not the callee's. A job from a
        // caller that is not running is blocked, and one from a running caller is allowed.
        if (isUidNotRunning(callerUid)) {
            mRecord.canStart = StartAppRecorder.CanStart.Block;
            mRecord.reason = BLOCK_REASON_DEFAULT;
            mStartAppRecorder.record(mRecord);
            return false;
        }

        mRecord.canStart = StartAppRecorder.CanStart.Pass;
        mRecord.reason = PASS_REASON_DEFAULT;
        mStartAppRecorder.record(mRecord);
        return true;
    }

    /**
     * The four job hooks below wrap the job or job-service context objects and pass them to
     * OpJobController. Reflection failures are logged and swallowed. When it cannot tell,
     * isJobRestrict answers false, meaning not restricted.
     */
    public void reportRestrictJob(Object job, long waitTime) {
        if (!sEnable) {
            return;
        }

        MockJobStatus mockJob = new MockJobStatus(job);

        try {
            OpJobController.reportRestrictJob(mockJob, waitTime);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public boolean isJobRestrict(Object job) {
        if (!sEnable) {
            return false;
        }

        MockJobStatus mockJob = new MockJobStatus(job);

        try {
            return OpJobController.isJobRestrict(mockJob);
        } catch (Exception e) {
            log(e.toString());
            return false;
        }
    }

    public void startJobMonitoring(Object jsc, Object job) {
        if (!sEnable) {
            return;
        }

        MockJobServiceContext mockJsc = new MockJobServiceContext(jsc);
        MockJobStatus mockJob = new MockJobStatus(job);

        try {
            OpJobController.startMonitoring(mockJsc, mockJob);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public void stopJobMonitoring(Object jsc, Object job) {
        if (!sEnable) {
            return;
        }

        MockJobServiceContext mockJsc = new MockJobServiceContext(jsc);
        MockJobStatus mockJob = new MockJobStatus(job);

        try {
            OpJobController.stopMonitoring(mockJsc, mockJob);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    // Job Scheduler
    public long getJobTimeout() {
        // While disabled, this returns 0. The method has no other special value.
        if (!sEnable) {
            return 0;
        }
        return OpJobController.getJobTimeout();
    }

    // Service restart
    public boolean
    canScheduleServiceRestart(ProcessRecord r) {
        // Decides whether a killed service may be scheduled to restart. An important process, the
        // restart whitelist and the smart-power whitelist each pass in that order. Then any
        // matching config policy is applied, and otherwise the restart is blocked by default.
        // Unlike the gates, this does not wait for initDone.
        if (!sEnable || !sServiceRestartControlEnable) {
            return true;
        }

        int curProcState = r.getCurProcState();
        int calleeUid = r.info.uid;
        String packageName = r.info.packageName;

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCalleePackage = packageName;
        mRecord.details = "scheduleServiceRestart: processName=" + r.processName
                + "; curProcState=" + curProcState;

        // An important process means a system app, or an attached process with an adj of 200 or
        // lower or a process state below 16.
        if (isProcessImportant(r)) {
            mRecord.reason = "process state is important";
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        // The "restart_service_whitelist" config entry fills this whitelist, which is matched by
        // exact package name.
        if (mRestartServiceWhitelist.contains(packageName)) {
            mRecord.reason = "white list";
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        if (mOpSmartPowerControl.isWhitelistedApp(packageName)) {
            mRecord.reason = PASS_REASON_SMART_POWER_CONTROL;
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mStartAppRecorder.record(mRecord);
            return true;
        }

        // Here the policy goes straight to handlePolicy, without the deferral of -1 and -2 that
        // the component gates use.
        Integer policy = mConfigManager.getPolicyInConfig(/* Caller Package */ null,
                packageName, /* Callee Component */ null, /* Intent Action */ null,
                /* Provider auth */ null);
        if (policy != null) {
            Boolean result = handlePolicy(policy, calleeUid, mRecord);
            if (result != null) {
                return result;
            }
        }

        mRecord.reason = "default block";
        mRecord.canStart = StartAppRecorder.CanStart.Block;
        mStartAppRecorder.record(mRecord);
        return false;
    }

    /**
     * Decides whether the process counts as important. A system package always counts. Otherwise
     * the process must have an attached thread and either an adj of 200 or lower or a process
     * state below 16. A process without a thread never counts, whatever its numbers.
     */
    private boolean isProcessImportant(ProcessRecord app) {
        if (isSystemApplication(app.info.packageName)) {
            return true;
        }

        if (app.getThread() != null) {
            if (app.mState.getCurAdj() <= 200) {
                return true;
            }

            if (app.getCurProcState() < 16) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packages named in the "exclude_system" config list are treated as non-system, so they go
     * through the full policy chain even when the record manager reports them as system apps.
     */
    protected boolean isSystemApplication(String packageName) {
        if (mExcludeSystemList.contains(packageName)) {
            return false;
        }
        return mAppRecordManagerService.isSystemApp(packageName);
    }

    /**
     * Created in initEnvironment. The "process_restart" config entry writes its timeout, max
     * count, adj threshold and whitelist directly into its fields.
     */
    private ProcessKilledTracker mProcessKilledTracker;

    /**
     * Feeds kills of tracked processes to both the time-based and the order-based tracking, using
     * the same uptime timestamp. This does nothing while the master switch or process-restart
     * control is off.
     */
    public void handleAppKilledLocked(ProcessRecord r) {
        if (!sEnable || !sProcessRestartControlEnable) {
            return;
        }

        if (mProcessKilledTracker.isCareProcess(r)) {
            long now = SystemClock.uptimeMillis();
            log("handleAppKilledLocked packageName:" + r.info.packageName
                    + " processName:" + r.processName);
            mProcessKilledTracker.trackAbnormalKilledProcessByTime(r, now);
            mProcessKilledTracker.trackAbnormalKilledProcessByOrder(r, now);
        }
    }

    // broadcast
    public boolean skipBroadcast(String callerPackage, int callerUid, Intent intent) {
        // Returns true when the broadcast should be dropped, which is the inverse of the gates'
        // result. Only a config rule keyed on the caller package and intent action can cause that.
        // The policy is judged against the caller uid, because no callee is known yet.
        if (!sEnable || !initDone) {
            return false;
        }

        StartAppRecorder.StartAppRecord mRecord = new StartAppRecorder.StartAppRecord();
        mRecord.mCallerPackage = callerPackage;
        mRecord.details = "Broadcast: callerPackage=" + callerPackage
                + "; intent=" + intent.toString();

        Integer policy = mConfigManager.getPolicyInConfig(callerPackage, /* Callee Package */ null,
                /* Callee Component */ null, intent.getAction(), /* Provider auth */ null);
        if (policy != null) {
            Boolean result = handlePolicy(policy, callerUid, mRecord);
            if (result != null) {
                // handlePolicy answers whether the request may go, so it is negated here. A Block
                // result becomes true, meaning skip the broadcast.
                return !result;
            }
        }

        mRecord.canStart = StartAppRecorder.CanStart.Pass;
        mRecord.reason = PASS_REASON_DEFAULT;
        mStartAppRecorder.record(mRecord);
        return false;
    }

    /**
     * Handles SIM changes and the DUMP-protected test action. The test codes toggle the master or
     * debug switch, dump state to the log, and edit the high-power-usage uids or the affinity
     * blacklist. Unknown codes and a missing code are ignored.
     */
    private BroadcastReceiver mGeneralReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("# mGeneralReceiver # onReceive # action=" + action);
            switch (action) {
                case ACTION_TEST:
                    // The "enable" and "disable" codes change only the master switch. The other
                    // five switches keep their values.
                    String code = intent.getStringExtra("code");
                    if (code == null) {
                        break;
                    }
                    switch (code) {
                        case "enable":
                            sEnable = true;
                            break;
                        case "disable":
                            sEnable = false;
                            break;
                        case "debug_on":
                            sDebug = true;
                            break;
                        case "debug_off":
                            sDebug = false;
                            break;
                        case "dump":
                            log("dump # SDEBUG:" + sDebug);
                            log("dump # sEnable:" + sEnable);
                            log("dump # sProviderControlEnable:" + sProviderControlEnable);
                            log("dump # sServiceRestartControlEnable:" + sServiceRestartControlEnable);
                            log("dump # sProcessRestartControlEnable:" + sProcessRestartControlEnable);
                            log("dump # sOnePixelBlockEnable:" + sOnePixelBlockEnable);
                            log("dump # sUnnoticeableActivityBlockEnable:" + sUnnoticeableActivityBlockEnable);
                            log("dump # sCanForceStop:" + sCanForceStop);
                            break;
                        case "dumplist":
                            dumplist();
                            mSpecialUidsPolicy.dump();
                            mCommonPolicy.dump();
                            mConfigManager.dump();
                            break;
                        // Needs a "uid" extra. Without one, the default of -1 makes the code
                        // ignore the request. "add" defaults to false, which means remove.
                        case "high_power_usage": {
                            boolean add = intent.getBooleanExtra("add", false);
                            int uid = intent.getIntExtra("uid", -1);
                            if (uid != -1) {
                                if (add) {
                                    mSpecialUidsPolicy.addHighPowerUsageUid(uid);
                                } else {
                                    mSpecialUidsPolicy.removeHighPowerUsageUid(uid);
                                }
                            }
                            break;
                        }
                        // The blacklist is edited while holding its own lock, the same lock
                        // launchAppByActivity takes while reading it.
                        case "blk_task": {
                            String task = intent.getStringExtra("task");
                            boolean addt = intent.getBooleanExtra("add", false);
                            if (task != null) {
                                synchronized (mBlackAffinityList) {
                                    if (addt) {
                                        mBlackAffinityList.add(task);
                                    } else {
                                        mBlackAffinityList.remove(task);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                case SIM_STATE_CHANGED:
                    onSIMStateChanged();
                    break;
            }
        }
    };

    /**
     * Sends the app thread the provider authorities that config blocks for this caller. Only
     * runtime exceptions from the dispatch are caught and logged.
     */
    public void dispatchBlockedAuthes(IApplicationThread thread, String callerPackage) {
        if (!sEnable || !initDone) {
            return;
        }
        try {
            IApplicationThreadExt.dispatchBlockedProviderAuthes(thread, getBlockedAuthes(callerPackage));
        } catch (RuntimeException e) {
            log("dispatchBlockedAuthes error: " + e.getMessage());
        }
    }

    /**
     * The list comes from the config manager. Only a non-empty list is reported to the recorder.
     */
    private List<String> getBlockedAuthes(String callerPackage) {
        List<String> authes = mConfigManager.getBlockedAuthesForCaller(callerPackage);
        if (authes.size() != 0) {
            mStartAppRecorder.trackDispatchBlockedAuthes(callerPackage, authes);
        }
        return authes;
    }

    /**
     * Marks the package's uid as high power usage in the special-uid policy. Gates that pass a
     * callee remove its uid again.
     */
    public void updateHighPowerUsagePackage(String packageName) {
        if (!sEnable) {
            return;
        }

        if (mSpecialUidsPolicy != null) {
            int uid = getUidFromPackageName(packageName);
            if (uid != -1) {
                mSpecialUidsPolicy.addHighPowerUsageUid(uid);
            }
        }
    }

    /**
     * Each package goes through the single-package method, which checks the master switch again on
     * every call.
     */
    public void updateHighPowerUsagePackages(Collection<String> packages) {
        if (!sEnable) {
            return;
        }

        if (mSpecialUidsPolicy != null) {
            for (String packageName : packages) {
                updateHighPowerUsagePackage(packageName);
            }
        }
    }

    /**
     * Returns true when the window should be treated as a one-pixel window from a background app.
     * That requires both switches and initDone, a package that is neither whitelisted nor system,
     * the detector recognising the layout, a known uid, and a uid that is not on top.
     */
    public boolean isOnePixelWindow(WindowManager.LayoutParams params) {
        if (!sEnable || !initDone) {
            return false;
        }

        if (!sOnePixelBlockEnable) {
            return false;
        }

        // The whitelist is checked before the detector runs, so whitelisted packages are never
        // inspected.
        if (mOnePixelWhitelist.contains(params.packageName)) {
            return false;
        }

        // System packages are never reported. The detector is only asked about non-system
        // packages.
        if (!isSystemApplication(params.packageName)
                && mUnnoticeableActivityDetector.isOnePixelWindow(params)) {
            int uid = getUidFromPackageName(params.packageName);
            log("one pixel window:" + params.packageName + " uid:" + uid);
            if (uid == -1) {
                return false;
            }

            // An app running on top is allowed its one-pixel window, and is only logged.
            boolean isTop = isRunningTop(uid);
            if (isTop) {
                log("one pixel window:" + params.packageName + " uid:" + uid
                        + " running on top, allow add OnePixelWindow");
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Returns false only for a translucent, no-title-bar themed activity whose task affinity is
     * blacklisted. Any other activity passes and is reported to the unnoticeable detector by uid,
     * so its later finish can be judged in activityFinished.
     */
    private boolean launchAppByActivity(ActivityInfo activity, int uid) {
        if (!sUnnoticeableActivityBlockEnable) {
            return true;
        }

        if (mUnnoticeableWhitelist.contains(activity.packageName)) {
            return true;
        }

        // The theme id is resolved through this service's own Context resources. The name compared
        // below is whatever entry has that id there.
        int theme = activity.getThemeResource();
        try {
            // If the id has no entry, NotFoundException is caught and logged, and the activity is
            // treated as allowed.
            String themeName = mContext.getResources().getResourceEntryName(theme);
            synchronized (mBlackAffinityList) {
                if (UNNOTICEABLE_THEME.equals(themeName) &&
                        mBlackAffinityList.contains(activity.taskAffinity)) {
                    return false;
                }
            }
        } catch (Resources.NotFoundException e) {
            log(e.toString());
        }
        // The detector is told about every launch that reaches this point, even when the theme was
        // not recognised.
        if (activity.applicationInfo != null) {
            mUnnoticeableActivityDetector.launchAppByActivity(activity.applicationInfo.uid);
        }

        return true;
    }

    /**
     * Forwards visibility to the unnoticeable detector, which uses it together with
     * launchAppByActivity when isUnnoticeable is later checked.
     */
    public void appBecomeVisible(int uid) {
        if (!sEnable || !initDone) {
            return;
        }

        mUnnoticeableActivityDetector.appBecomeVisible(uid);
    }

    /**
     * When a finished activity belongs to a uid the detector marks as unnoticeable, a force-stop
     * of its package is queued after the configured delay. The listener removes the message if the
     * app gains a no-clear notification or reaches state 6 or lower in the meantime.
     */
    public void activityFinished(ActivityInfo activity) {
        if (!sEnable) {
            return;
        }
        if (activity.applicationInfo == null)
            return;

        String packageName = activity.packageName;
        int uid = activity.applicationInfo.uid;

        if (uid != -1 && mUnnoticeableActivityDetector.isUnnoticeable(uid)) {
            log("find unnoticeable: " + activity.name + ", uid=" + uid);
            Message forceStopMsg = mHandler.obtainMessage(
                    composeMsg(uid, MSG_FORCE_STOP_UNNOTICEABLE));
            Bundle bundle = new Bundle();
            // The package name is stored as a char array in the Bundle, and the handler reads it
            // back under the same key.
            bundle.putCharArray("packageName", packageName.toCharArray());
            forceStopMsg.setData(bundle);
            mHandler.sendMessageDelayed(forceStopMsg, mForceStopPackageDelay);
        }
    }

    /**
     * Packs a uid and a message code into one message what. For ordinary uids the result is
     * uid*100+code, so uid 10123 with code 2 gives 1012302. For uids above DUALAPP_MSG_MIN it is
     * uid minus code*100000, so 99910123 with code 1 gives 99810123.
     */
    private static int composeMsg(int uid, int what) {
        if (uid > DUALAPP_MSG_MIN) {
            return uid - what * 100000;
        } else {
            return uid * 100 + what;
        }
    }

    /**
     * Reverses composeMsg. Inside the dual range, 99810123 % 100000 is 10123, and adding 99900000
     * gives 99910123. Outside it, integer division by 100 gives the uid back, so 1012302 becomes
     * 10123.
     */
    private int computeUid(int msg) {
        if (msg > DUALAPP_MSG_MIN && msg < DUALAPP_MSG_MAX) {
            return msg % 100000 + 99900000;
        } else {
            return msg / 100;
        }
    }

    /**
     * Inside the dual range, 999 - 99810123/100000 = 999 - 998 = 1. Outside it, the code is the
     * last two decimal digits, so 1012302 gives 2.
     */
    private int computeWhat(int msg) {
        if (msg > DUALAPP_MSG_MIN && msg < DUALAPP_MSG_MAX) {
            return 999 - msg / 100000;
        } else {
            return msg % 100;
        }
    }

    /**
     * Writes at debug level, and only while sDebug is true. The one-argument form always uses this
     * class's TAG.
     */
    protected static void log(String TAG, String msg) {
        if (sDebug) {
            Slog.d(TAG, msg);
        }
    }

    protected static void log(String msg) {
        log(TAG, msg);
    }

    /**
     * These two setters forward the current input method and wallpaper packages to the common
     * policy. They do nothing while the master switch is off or before initEnvironment has created
     * the policy.
     */
    public void setCurrentIME(String packageName) {
        if (!sEnable) {
            return;
        }

        if (mCommonPolicy != null) {
            mCommonPolicy.setCurrentIME(packageName);
        }
    }

    public void setCurrentWallpaper(String packageName) {
        if (!sEnable) {
            return;
        }

        if (mCommonPolicy != null) {
            mCommonPolicy.setCurrentWallpaper(packageName);
        }
    }

    /**
     * Replaces the whole set of accessibility-service uids. Packages whose uid cannot be found are
     * left out. An empty input set sends an empty set.
     */
    public void updateAccessibilityService(Set<ComponentName> names) {
        if (!sEnable) {
            return;
        }

        if (mSpecialUidsPolicy != null) {
            Set<Integer> uids = new HashSet<>();
            int uid = -1;
            for (ComponentName name : names) {
                uid = getUidFromPackageName(name.getPackageName());
                if (uid != -1) {
                    uids.add(uid);
                }
            }
            mSpecialUidsPolicy.updateAccessibilityServiceUid(uids);
        }
    }

    /**
     * Returns whatever the record manager reports for the package. The callers treat -1 as not
     * found.
     */
    protected int getUidFromPackageName(String packageName) {
        return mAppRecordManagerService.getUidFromPackageName(packageName);
    }

    /**
     * Moves the package's app id into the caller's user by computing userId*100000 + appId. For
     * example, callerUid 1010050 is user 10, and a package uid of 10123 gives 1010123. An unknown
     * package gives -1, whatever the caller's user.
     */
    protected int getUidFromPackageName(String packageName, int callerUid) {
        final int AID_USER = 100000;
        int userId = UserHandle.getUserId(callerUid);
        int pkgUid = mAppRecordManagerService.getUidFromPackageName(packageName);
        int appId = 0;
        if (pkgUid != -1) {
            appId = UserHandle.getAppId(pkgUid);
            return userId * AID_USER + appId;
        }
        return -1;
    }
}
