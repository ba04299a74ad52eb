/*
 * Decides whether an activity, service, receiver or provider start may go ahead under a set of
 * shared rules. Each check writes a CanStart value and a reason string into the StartAppRecord it
 * is given, and leaves the record untouched when no rule matches. A lazily created singleton holds
 * fixed action lists, service-name sets and the current IME and wallpaper packages. The
 * service-name sets are filled by a package query ten seconds after construction or by the static
 * add methods. Each check method tries its rules in a fixed order and returns at the first match.
 * A one-slot tracker lets a caller that repeats the same start often enough within a time window
 * pass: trackRequest counts the repeats, and the check methods read and reset that count through
 * checkRequest.
 */
package com.android.server.am;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.service.textservice.SpellCheckerService;
import android.util.OpFeatures;

import com.android.server.am.StartAppRecorder.CanStart;
import com.android.server.am.StartAppRecorder.StartAppRecord;
import com.android.server.am.StartAppSpecialUidsPolicy.StartType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class StartAppCommonPolicy {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static StartAppCommonPolicy mInstance = null;

    private static final String GMS_PKGNAME = "com.google.android.gms";

    /**
     * Every PASS_ reason is written together with CanStart.Pass and every BLOCK_ reason together
     * with CanStart.Block.
     */
    protected static final String PASS_REASON_IMPLICT_INTENT = "CommonPolicy: implict intent activity";
    protected static final String PASS_REASON_CONTINUOUS_REQUESTS = "CommonPolicy: continuous requests service";
    protected static final String PASS_REASON_WIDGET_RECEIVER = "CommonPolicy: widget receiver";
    protected static final String PASS_REASON_WIDGET_PROVIDER = "CommonPolicy: widget provider";
    protected static final String PASS_REASON_TTS_SERVICE = "CommonPolicy: text-to-speech service";
    protected static final String BLOCK_REASON_SYNC_ADAPTER_SERVICE = "CommonPolicy: sync adapter service";
    protected static final String PASS_REASON_SPELL_CHECKER_SERVICE = "CommonPolicy: spell checker service";
    protected static final String PASS_REASON_IME_SERVICE = "CommonPolicy: ime service";
    protected static final String PASS_REASON_WALLPAPER_SERVICE = "CommonPolicy: wallpaper service";
    protected static final String PASS_REASON_SERVICE_RUNNING = "CommonPolicy: running service";
    protected static final String PASS_REASON_RECEIVER_RUNNING = "CommonPolicy: running receiver";
    protected static final String PASS_REASON_PROVIDER_RUNNING = "CommonPolicy: running provider";
    protected static final String BLOCK_REASON_RECEIVER_FROZEN = "CommonPolicy: frozen receiver";
    protected static final String BLOCK_REASON_RESTRICT_GMS = "CommonPolicy: gms restrict";

    private PackageManager mPackageManager;

    /*
     * actions which GMS may not bind while GMS is restricted
     */
    private List<String> mGMSBindActionList;
    /**
     * Starts false and changes only through updateGMSRestrict; the GMS bind rule in
     * checkServiceCommonPolicy applies only while it is true.
     */
    private boolean mIsGMSRestricted;
    /**
     * Static sets shared by all callers, each guarded by its own monitor because the delayed query
     * in initSpecialLists fills them from the handler thread while the check methods read them.
     * Entries are service class names only, so a service matches by class name whatever its
     * package.
     */
    private static HashSet<String> mSpellCheckerServices = new HashSet<>();
    private static HashSet<String> mTTSServices = new HashSet<>();
    private static HashSet<String> mSyncAdapterServices = new HashSet<>();
    /**
     * Fixed-size list from Arrays.asList, built once in initSpecialLists and only read afterwards
     * with contains.
     */
    private List<String> mImplictIntentActions;

    /*
     * broadcasts blocked for frozen receivers
     */
    private List<String> mFrozenReceiverBlockActions;
    private List<String> mWidgetsIntentActions;
    /**
     * Both start as empty strings and the setters ignore null, so the equals calls in
     * checkServiceCommonPolicy never run on null; they are read and written under the instance
     * lock.
     */
    private String mCurrentIMEPackage;
    private String mCurrentWallpaperPackage;


    /*
     * a repeated request is passed once it was seen allowRequestTimes times
     * within allowRequestDuration
     */
    protected static int allowRequestTimes;
    /**
     * Milliseconds of uptime, measured from the first request of a run and not as a sliding
     * window.
     */
    protected static long allowRequestDuration;
    protected static boolean allowRequestEnable;
    /**
     * Start types whose repeats are tracked and checked; initAllowRequest puts only
     * StartType.Service in it.
     */
    protected static List<StartType> allowRequestList;

    private Context mContext;
    /**
     * Tracker state for one request key at a time: requestTimes counts repeats of lastRequest
     * since firstRequestTimestamp, and zero means no run is in progress.
     */
    private int requestTimes = 0;
    private String lastRequest;
    private long firstRequestTimestamp;

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static StartAppCommonPolicy getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StartAppCommonPolicy(context);
        }
        return mInstance;
    }

    private StartAppCommonPolicy(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        // initSpecialLists must run before initGMSBindActionSet, because the latter locks and
        // clears mGMSBindActionList, which the former creates; in the other order the synchronized
        // block would throw NullPointerException.
        initAllowRequest();
        initSpecialLists();
        initGMSBindActionSet();
        mCurrentIMEPackage = "";
        mCurrentWallpaperPackage = "";
    }

    protected void checkActivityCommonPolicy(String callerPackage, String calleePackage,
                String calleeComponent, String intentAction, StartAppRecord mRecord) {

        // CommonPolicy: pass implict intents which sent to activity
        if (mImplictIntentActions.contains(intentAction)) {
          // Passes on the action alone, without looking at caller or callee.
          mRecord.canStart = CanStart.Pass;
          mRecord.reason = PASS_REASON_IMPLICT_INTENT;
          return;
        }

        // CommonPolicy: try tracking & pass caller continuous requests
        if (allowRequestEnable && allowRequestList.contains(StartType.Activity)) {
            // A result of -1 means the caller's uid could not be resolved, and the repeat rule is
            // skipped. Otherwise the rule applies only when that uid's process state equals 15 or
            // is at most 3.
            int uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(callerPackage);
            if (uid != -1) {
                int linuxUid = OnePlusStartAppControl.getInstance().getProcessStateFromUid(uid);
                if (linuxUid == 15
                        || linuxUid <= 3) {
                    // The key joins caller, type label, callee and component: caller p.a, callee
                    // p.b and component p.b.S give "p.a # L # p.b/p.b.S", where L is the record
                    // type's label. checkRequest matches it only if trackRequest built the same
                    // key earlier.
                    if (checkRequest(callerPackage + " # " + mRecord.type.label + " # " + calleePackage
                            + "/" + calleeComponent)) {
                          mRecord.canStart = CanStart.Pass;
                          mRecord.reason = PASS_REASON_CONTINUOUS_REQUESTS;
                          return;
                    }
                }
          }
        }
    }

    protected void checkServiceCommonPolicy(String callerPackage, String calleePackage,
                String calleeComponent, ServiceRecord callee, int calleeUid, Intent intent,
                StartAppRecord mRecord)
    {
        // CommonPolicy: block GMS binding restricted actions
        if (OpFeatures.isSupport(new int[] {117}) &&
                mIsGMSRestricted && !canSystemRebindGMS(callerPackage, intent)) {
            mRecord.canStart = CanStart.Block;
            mRecord.reason = BLOCK_REASON_RESTRICT_GMS;
            return;
        }

        // CommonPolicy: callee uid is already running
        if (!OnePlusStartAppControl.getInstance().isUidNotRunning(calleeUid)) {
            // Coming before the sync-adapter rule, this passes a sync adapter service whose uid is
            // already running.
            mRecord.canStart = CanStart.Pass;
            mRecord.reason = PASS_REASON_SERVICE_RUNNING;
            return;
        }

        // CommonPolicy: block sync adapter services
        if (isInSyncList(callee.serviceInfo.name)) {
            mRecord.canStart = CanStart.Block;
            mRecord.reason = BLOCK_REASON_SYNC_ADAPTER_SERVICE;
            return;
        }

        // CommonPolicy: pass spell checker service
        synchronized (mSpellCheckerServices) {
            if (mSpellCheckerServices.contains(callee.serviceInfo.name)) {
                mRecord.canStart = CanStart.Pass;
                mRecord.reason = PASS_REASON_SPELL_CHECKER_SERVICE;
                return;
            }
        }

        // CommonPolicy: pass TTS service
        synchronized (mTTSServices) {
            if (mTTSServices.contains(callee.serviceInfo.name)) {
                mRecord.canStart = CanStart.Pass;
                mRecord.reason = PASS_REASON_TTS_SERVICE;
                return;
            }
        }

        // CommonPolicy: pass current ime service
        synchronized (this) {
            if (mCurrentIMEPackage.equals(callee.name.getPackageName())) {
                mRecord.canStart = CanStart.Pass;
                mRecord.reason = PASS_REASON_IME_SERVICE;
                return;
            }
        }

        // CommonPolicy: pass current wallpaper service
        synchronized (this) {
            if (mCurrentWallpaperPackage.equals(callee.name.getPackageName())) {
                mRecord.canStart = CanStart.Pass;
                mRecord.reason = PASS_REASON_WALLPAPER_SERVICE;
                return;
            }
        }

        // CommonPolicy: try tracking & pass caller continuous requests
        if (allowRequestEnable && allowRequestList.contains(StartType.Service)) {
            int uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(callerPackage);
            if (uid != -1) {
                int linuxUid = OnePlusStartAppControl.getInstance().getProcessStateFromUid(uid);
                if (linuxUid == 15
                        || linuxUid <= 3) {
                    if (checkRequest(callerPackage + " # " + mRecord.type.label + " # " + calleePackage
                            + "/" + calleeComponent)) {
                          mRecord.canStart = CanStart.Pass;
                          mRecord.reason = PASS_REASON_CONTINUOUS_REQUESTS;
                          return;
                    }
                }
            }
        }
    }

    /**
     * Static, so names can be added before the singleton exists; the set is created with the
     * class.
     */
    public static void addSyncList(String name) {
        synchronized (mSyncAdapterServices) {
            mSyncAdapterServices.add(name);
        }
    }

    public static boolean isInSyncList(String name) {
        boolean ret = false;
        synchronized (mSyncAdapterServices) {
            ret = mSyncAdapterServices.contains(name);
        }
        return ret;
    }

    public static void addTTSServices(String name) {
        synchronized (mTTSServices) {
            mTTSServices.add(name);
        }
    }

    public static void addSpellCheckerServices(String name) {
        synchronized (mSpellCheckerServices) {
            mSpellCheckerServices.add(name);
        }
    }

    /**
     * Called for each start request to feed the tracker, using the same key format as the check
     * methods. It does nothing when the type is not tracked or the uid is -1.
     */
    protected void trackRequest(StartType type, String callerPackage,
                String calleePackage, String calleeComponent) {
        if (allowRequestEnable && allowRequestList.contains(type)) {
            int uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(callerPackage);
            if (uid != -1) {
                int linuxUid = OnePlusStartAppControl.getInstance().getProcessStateFromUid(uid);
                if (linuxUid == 15
                        || linuxUid <= 3) {
                    trackRequest(callerPackage + " # " + type.label + " # " + calleePackage
                            + "/" + calleeComponent);
                } else {
                    // A caller outside the listed process states ends any run in progress.
                    clearRequest();
                }
            }
        }
    }

    protected void clearRequest() {
        lastRequest = null;
        requestTimes = 0;
    }

    /**
     * Example with the values from initAllowRequest: key K at uptime 0 starts a run with
     * requestTimes 1. K again at 1000 makes 2, and at 2000 makes 3. K at 3500 is more than 3000
     * after the start, so the run resets.
     */
    private void trackRequest(String request) {
        if (requestTimes == 0) {
            firstRequestTimestamp = SystemClock.uptimeMillis();
            lastRequest = request;
            requestTimes = 1;
        } else {
            long now = SystemClock.uptimeMillis();
            if (((now - firstRequestTimestamp) <= allowRequestDuration)
                    && request.equals(lastRequest)) {
                requestTimes++;
            } else {
                // A late or different request resets the count to zero without starting a new run
                // for itself; the next tracked request starts one.
                clearRequest();
            }
        }
    }

    /**
     * Reads the run without counting this request. Continuing the example, with 3 recorded for K,
     * checkRequest(K) at 2500 is within 3000 and 3 >= 3, so it clears the tracker and returns
     * true; the next start must build a new run. With no run, lastRequest is null, equals fails
     * and the result is false.
     */
    private boolean checkRequest(String request) {
        long now = SystemClock.uptimeMillis();
        if (((now - firstRequestTimestamp) <= allowRequestDuration)
                && request.equals(lastRequest)) {
            if (requestTimes >= allowRequestTimes) {
                clearRequest();
                return true;
            } else {
                return false;
            }
        } else {
            clearRequest();
            return false;
        }
    }

    /**
     * The widget rule comes before the running-process rule, so widget broadcasts pass whatever
     * the callee's state, and prepareWidgetStart is called for the callee package before the pass
     * is recorded.
     */
    protected void checkReceiverCommonPolicy(String callerPackage, String calleePackage,
                String calleeComponent, ProcessRecord calleeProcess, int calleeUid,
                String intentAction, StartAppRecord mRecord)
    {
        // CommonPolicy: pass widget broadcasts to widget components
        if (mWidgetsIntentActions.contains(intentAction)
            && (OnePlusStartAppControl.getInstance().
                isWidgetComponent(calleePackage, calleeComponent))) {
            OnePlusStartAppControl.getInstance().prepareWidgetStart(calleePackage);
            mRecord.canStart = CanStart.Pass;
            mRecord.reason = PASS_REASON_WIDGET_RECEIVER;
            return;
        }

        // CommonPolicy: don't block any broadcasts if needed process already exist
        if (calleeProcess != null && calleeProcess.getThread() != null) {
            // CommonPolicy: block frozen components for some normal broadcasts
            if (OnePlusBackgroundFrozen.isUidFrozen(calleeUid)) {
                // A frozen uid with a live process is blocked only for the listed actions; every
                // other broadcast to it falls through to the pass below.
                if (mFrozenReceiverBlockActions.contains(intentAction)) {
                    mRecord.canStart = CanStart.Block;
                    mRecord.reason = BLOCK_REASON_RECEIVER_FROZEN;
                    return;
                }
            }
            mRecord.canStart = CanStart.Pass;
            mRecord.reason = PASS_REASON_RECEIVER_RUNNING;
            return;
        }

        // CommonPolicy: try tracking & pass caller continuous requests
        if (allowRequestEnable && allowRequestList.contains(StartType.Receiver)) {
            int uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(callerPackage);
            if (uid != -1) {
                int linuxUid = OnePlusStartAppControl.getInstance().getProcessStateFromUid(uid);
                if (linuxUid == 15
                        || linuxUid <= 3) {
                    if (checkRequest(callerPackage + " # " + mRecord.type.label + " # " + calleePackage
                            + "/" + calleeComponent)) {
                          mRecord.canStart = CanStart.Pass;
                          mRecord.reason = PASS_REASON_CONTINUOUS_REQUESTS;
                          return;
                    }
                }
            }
        }
    }

    protected void checkProviderCommonPolicy(String callerPackage, String calleePackage,
                String calleeComponent, int calleeUid, StartAppRecord mRecord)
    {
        // CommonPolicy: callee uid is already running
        if (!OnePlusStartAppControl.getInstance().isUidNotRunning(calleeUid)) {
            // Unlike the service check, there is no GMS or sync-adapter rule ahead of this one.
            mRecord.canStart = CanStart.Pass;
            mRecord.reason = PASS_REASON_PROVIDER_RUNNING;
            return;
        }

        // CommonPolicy: pass widget providers
        if (OnePlusStartAppControl.getInstance().
            isWidgetComponent(calleePackage, calleeComponent)) {
            mRecord.canStart = CanStart.Pass;
            mRecord.reason = PASS_REASON_WIDGET_PROVIDER;
            return;
        }

        // CommonPolicy: try tracking & pass caller continuous requests
        if (allowRequestEnable && allowRequestList.contains(StartType.Provider)) {
            int uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(callerPackage);
            if (uid != -1) {
                int linuxUid = OnePlusStartAppControl.getInstance().getProcessStateFromUid(uid);
                if (linuxUid == 15
                        || linuxUid <= 3) {
                    if (checkRequest(callerPackage + " # " + mRecord.type.label + " # " + calleePackage
                            + "/" + calleeComponent)) {
                          mRecord.canStart = CanStart.Pass;
                          mRecord.reason = PASS_REASON_CONTINUOUS_REQUESTS;
                          return;
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the caller is the GMS package and the intent's action is in
     * mGMSBindActionList; it logs the refusal. Any other caller, or an action not in the list,
     * returns true.
     */
    private boolean canSystemRebindGMS(String callerPackage, Intent intent) {
        if (GMS_PKGNAME.equals(callerPackage)) {
            synchronized(mGMSBindActionList) {
                if (mGMSBindActionList.contains(intent.getAction())) {
                    OnePlusStartAppControl.log("[GMS] Forbidden Binding GMS via " + intent);
                    OnePlusStartAppControl.log("# canServiceGo # ret=false pkgName "
                            + callerPackage + " # android call");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The defaults give three requests within 3000 ms, with tracking on and only services tracked.
     */
    private void initAllowRequest() {
        allowRequestTimes = 3;
        allowRequestDuration = 3 * 1000;
        allowRequestEnable = true;
        allowRequestList = new ArrayList<StartType>();
        allowRequestList.add(StartType.Service);
    }

    /**
     * Seeds two default actions; updateGMSActionSet can replace them later.
     */
    private void initGMSBindActionSet()  {
        synchronized(mGMSBindActionList) {
            mGMSBindActionList.clear();
            mGMSBindActionList.add("android.net.action.RECOMMEND_NETWORKS");
            mGMSBindActionList.add("android.intent.action.RESOLVE_INSTANT_APP_PACKAGE");
        }
    }

    /**
     * Logs the whole policy state. The sync adapter set is logged one entry per line with a
     * running index, and the other collections in one line each.
     */
    protected void dump() {
        OnePlusStartAppControl.log("dump # allowRequestEnable:" + allowRequestEnable);
        OnePlusStartAppControl.log("dump # allowRequestTimes:" + allowRequestTimes);
        OnePlusStartAppControl.log("dump # allowRequestDuration:" + allowRequestDuration);
        OnePlusStartAppControl.log("dump # allowRequestList:" + allowRequestList);
        synchronized(mGMSBindActionList) {
            OnePlusStartAppControl.log("dump # mGMSBindActionList:" + mGMSBindActionList);
        }
        OnePlusStartAppControl.log("dump # mIsGMSRestricted:" + mIsGMSRestricted);
        synchronized(mSpellCheckerServices) {
            OnePlusStartAppControl.log("dump # mSpellCheckerServices:" + mSpellCheckerServices);
        }
        synchronized(mTTSServices) {
            OnePlusStartAppControl.log("dump # mTTSServices:" + mTTSServices);
        }
        int i = 0;
        synchronized(mSyncAdapterServices) {
            for (String s : mSyncAdapterServices) {
                OnePlusStartAppControl.log("dump # mSyncAdapterServices i:" + i + " s:" + s);
                i++;
            }
        }
        OnePlusStartAppControl.log("dump # mImplictIntentActions:" + mImplictIntentActions);
        OnePlusStartAppControl.log("dump # mFrozenReceiverBlockActions:" + mFrozenReceiverBlockActions);
        OnePlusStartAppControl.log("dump # mWidgetsIntentActions:" + mWidgetsIntentActions);
        OnePlusStartAppControl.log("dump # mCurrentIMEPackage:" + mCurrentIMEPackage);
        OnePlusStartAppControl.log("dump # mCurrentWallpaperPackage:" + mCurrentWallpaperPackage);
    }

    /**
     * Copies the given actions into the existing list under its lock; a null argument leaves the
     * list empty, so no GMS bind action is refused.
     */
    protected void updateGMSActionSet(List<String> actionList)  {
        synchronized(mGMSBindActionList) {
            mGMSBindActionList.clear();
            if (actionList != null) {
                for (int i = 0; i < actionList.size(); i++) {
                    mGMSBindActionList.add(actionList.get(i));
                }
            }
        }
    }

    /**
     * Logs the new value before storing it.
     */
    protected void updateGMSRestrict(boolean enable) {
        OnePlusStartAppControl.log("[GMS] mIsGMSRestricted to " + enable);
        mIsGMSRestricted = enable;
    }

    private void initSpecialLists() {
        mGMSBindActionList =  new ArrayList<String>();
        // Actions whose activity starts always pass in checkActivityCommonPolicy.
        mImplictIntentActions = Arrays.asList(
            AlarmClock.ACTION_SET_ALARM,
            AlarmClock.ACTION_SET_TIMER,
            AlarmClock.ACTION_SHOW_ALARMS,
            Intent.ACTION_INSERT,
            MediaStore.ACTION_IMAGE_CAPTURE,
            MediaStore.ACTION_VIDEO_CAPTURE,
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
            MediaStore.INTENT_ACTION_VIDEO_CAMERA,
            Intent.ACTION_PICK,
            Intent.ACTION_VIEW,
            Intent.ACTION_EDIT,
            Intent.ACTION_SENDTO,
            Intent.ACTION_SEND,
            Intent.ACTION_SEND_MULTIPLE,
            Intent.ACTION_GET_CONTENT,
            Intent.ACTION_OPEN_DOCUMENT,
            Intent.ACTION_CREATE_DOCUMENT,
            "com.google.android.gms.actions.RESERVE_TAXI_RESERVATION",
            MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH,
            "com.google.android.gms.actions.CREATE_NOTE",
            Intent.ACTION_DIAL,
            Intent.ACTION_CALL,
            "com.google.android.gms.actions.SEARCH_ACTION",
            Intent.ACTION_SENDTO,
            Intent.ACTION_SEND,
            Intent.ACTION_SEND_MULTIPLE
        );

        // Consulted only for frozen uids whose receiver process is already running.
        mFrozenReceiverBlockActions = Arrays.asList(
            "android.intent.action.PACKAGE_RESTARTED",
            "android.intent.action.PACKAGE_CHANGED",
            "android.intent.action.PACKAGE_REMOVED",
            "android.intent.action.SCREEN_ON",
            "android.intent.action.SCREEN_OFF",
            "android.intent.action.TIME_TICK",
            "android.intent.action.USER_PRESENT",
            "android.intent.action.BATTERY_CHANGED",
            "android.intent.action.ACTION_POWER_CONNECTED",
            "android.intent.action.ACTION_POWER_DISCONNECTED",
            "android.intent.action.BOOT_COMPLETED",
            "android.intent.action.LOCKED_BOOT_COMPLETED"
        );

        // Widget broadcasts that pass only when the callee component is a widget component.
        mWidgetsIntentActions = Arrays.asList(
            AppWidgetManager.ACTION_APPWIDGET_UPDATE,
            AppWidgetManager.ACTION_APPWIDGET_DELETED,
            AppWidgetManager.ACTION_APPWIDGET_ENABLED,
            AppWidgetManager.ACTION_APPWIDGET_DISABLED,
            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED
        );

        // Runs 10000 ms later on the handler thread. Until then the three sets hold only names
        // added through the static add methods, so the spell checker, TTS and sync adapter rules
        // match nothing else. Each set is filled with the class names of every service that
        // answers its interface action.
        OnePlusStartAppControl.mHandler.postDelayed(()->{
            Intent intent = new Intent(SpellCheckerService.SERVICE_INTERFACE);
            List<ResolveInfo> list = mPackageManager.queryIntentServices(intent,0);
            for(ResolveInfo info : list) {
                synchronized(mSpellCheckerServices) {
                    mSpellCheckerServices.add(info.serviceInfo.name);
                }
            }
            intent = new Intent("android.intent.action.TTS_SERVICE");
            list = mPackageManager.queryIntentServices(intent,0);
            for(ResolveInfo info : list) {
                synchronized(mTTSServices) {
                    mTTSServices.add(info.serviceInfo.name);
                }
            }
            intent = new Intent("android.content.SyncAdapter");
            list = mPackageManager.queryIntentServices(intent,0);
            for(ResolveInfo info : list) {
                synchronized(mSyncAdapterServices) {
                    mSyncAdapterServices.add(info.serviceInfo.name);
                }
            }
        }, 10000);
    }

    /**
     * Replaces the remembered IME package under the instance lock; null is ignored and the
     * previous value stays.
     */
    protected void setCurrentIME(String packageName) {
        if (packageName != null) {
            synchronized(this) {
                mCurrentIMEPackage = packageName;
            }
        }
    }

    /**
     * Same rule as setCurrentIME: null keeps the previous wallpaper package.
     */
    protected void setCurrentWallpaper(String packageName) {
        if (packageName != null) {
            synchronized(this) {
                mCurrentWallpaperPackage = packageName;
            }
        }
    }
}
