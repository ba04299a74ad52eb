/*
 * Decides which background jobs of uids accepted by isCareUid get restricted, using timers,
 * per-uid tag records and an alarm. Job code calls the static entry points. startMonitoring tracks
 * a job service context, and if its uid is in the background for sJobBgTimeout the context's
 * restrictJob is called, unless its package is whitelisted. reportRestrictJob stores the job's tag
 * in the uid's cache with an expiry time, which isJobRestrict then checks. An alarm at the
 * earliest expiry prunes expired tags and re-arms itself. Timers, config loading and alarms all
 * run on sGeneralHandler, and online config set after a boot delay tunes the timings and the
 * whitelist.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job controller: restricts jobs of third-party apps that keep running in the background
 * and keeps a list of restricted job tags per uid.
 */
public class OpJobController {
    private static final String TAG = "OPJC";
    private static final String CONFIG_NAME="OpJobController";
    private static final String DEBUG_LOG_LEVEL = "persist.sys.opjc.debug_loglevel";
    private static final String DEBUG_LOG_DETAIL= "persist.sys.opjc.debug_detail";
    private static final String ENABLE = "persist.sys.opjc.enable";
    private static final String ACTION_DEBUG = "com.OPJC.action.debug";
    private static final int VERSION = 19121601;
    // log level type
    private static final int CERTAIN = 1;
    /**
     * Levels for myLog: a message prints when its level is at most sLogLevel, so a higher
     * sLogLevel is more verbose and DETAIL (3) prints every message.
     */
    private static final int ONEPLUS = 2;
    private static final int DETAIL = 3;
    /**
     * Marks "no uid" in NextTrigger, in UidJobCache and in local uid variables before they are
     * read.
     */
    private static final int DEFAULT = -1;
    private static final String DES_EMPTY = "";

    /**
     * Wait after construction before the first online config grab is posted in initOnlineConfig.
     */
    private static long sBootDelayTime = 45 * 1000;
    /**
     * Returned by getJobTimeout only while the controller exists and is enabled; otherwise callers
     * get 0.
     */
    private static long sJobTimeOut = 300000;            //5min
    /**
     * Added to the report time to give a tag's expiry: a tag reported at elapsed time 1000 ms
     * stays restricted until 172801000 ms.
     */
    private static long sJobUnResDelayTime = 172800000;  //48h
    /**
     * How long a monitored context's uid may stay above the proc state cut level before the
     * context is restricted.
     */
    private static long sJobBgTimeout = 60*1000;         //60s
    /**
     * Starting value from the property; init overwrites it through getLogLevel.
     */
    private static int sLogLevel = SystemProperties.getInt(DEBUG_LOG_LEVEL, CERTAIN);
    /**
     * Proc states at or below this count as foreground, and states above it as background, in
     * handleUidStateChange and handleStartMonitoring.
     */
    private static int sProcStateCutLevel = 2;           // PROCESS_STATE_TOP = 2;

    private static boolean sLogCertain = true;
    private static boolean sLogOneplus = Build.IS_DEBUGGABLE;
    private static boolean sLogDetail = SystemProperties.getBoolean(DEBUG_LOG_DETAIL, false);
    private static boolean sIsHydrogenVersion = !OpFeatures.isSupport(new int[] { 1 });
    private static boolean sIsSupport = sIsHydrogenVersion;
    /**
     * Defaults to the support flag, a persisted property can override it, and the "enable" online
     * config entry can change and persist it.
     */
    private static boolean sEnable = SystemProperties.getBoolean(ENABLE, sIsSupport);
    /**
     * Set only by getInstance; until then every static entry point returns early with a neutral
     * result.
     */
    private static OpJobController sInstance = null;
    /**
     * Shares the looper of another class's handler, so monitoring timeouts, config loading,
     * restricted-job reports, alarms and debug broadcasts are all handled on one thread.
     */
    private static Handler sGeneralHandler = null;

    /**
     * Next message code for a newly monitored context. It starts at 101, above
     * MSG_GT_JSC_MONITORING, so the handler's default branch treats every such code as a
     * background timeout.
     */
    private int mCurMonitorIndex = 101;
    private ConfigObserver mOPJCObserver = null;
    private Context mContext = null;

    /**
     * Package names never restricted on timeout; filled only from the "pkg" online config entry
     * and guarded by its own monitor.
     */
    private HashSet<String> mJobControlWhiteList = new HashSet<String>();
    
    /**
     * Guards the three parallel lists below; index i in each list describes the same monitored
     * context, so every insert and removal must touch all three at the same index.
     */
    private Object mMonitoringLocker = new Object();
    private ArrayList<MockJobServiceContext> mMonitoringJSCs = new ArrayList<MockJobServiceContext>();
    private ArrayList<Integer> mMonitoringUids = new ArrayList<Integer>();
    private ArrayList<Integer> mMonitoringMessageCode = new ArrayList<Integer>();
    /**
     * Per-uid records, created on the first reported restricted job; every get and put
     * synchronizes on the SparseArray itself.
     */
    private SparseArray<UidJobCache> mUidJobs = new SparseArray<UidJobCache>();
    
    /*for alarmManager*/
    private NextTrigger mNextTrigger = new NextTrigger();
    /**
     * Used by updateAlarm and updateAlarmIfNeed for the single expiry alarm.
     */
    private AlarmManager mAlarmManager = null;
    
    protected OpJobController(Context context) {
        myLog(CERTAIN, "OpJobController--constructor" + ":" + String.valueOf(VERSION));

        mContext = context;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // Uid importance changes reach mUidImportanceListener, which turns them into proc state
        // changes or uid-gone events.
        am.addOnUidImportanceListener(mUidImportanceListener, 1000);

        // The handler must exist before the receiver is registered and before init, which posts
        // the delayed config message to it.
        sGeneralHandler = new GeneralThreadHandler(OnePlusStartAppControl.mHandler.getLooper());
        
        IntentFilter opjcDebugFilter = new IntentFilter();
        opjcDebugFilter.addAction(ACTION_DEBUG);
        // Delivered on sGeneralHandler so a dump runs on the same thread as the rest of the
        // controller's work.
        mContext.registerReceiver(mDebugReceiver, opjcDebugFilter, null, sGeneralHandler);  // for debug

        init();
    }    
    
    /**
     * use singleton model
     */
    public static OpJobController getInstance(Context context) {
        // Creates the instance on the first call; later calls return it and ignore their context
        // argument.
        if (sInstance == null)
            sInstance = new OpJobController(context);
        return sInstance;
    }

    private void init() {
        // Log level comes first so the logging in the later steps uses it; initOnlineConfig comes
        // last because it posts work to the handler.
        getLogLevel();
        initWhiteList();
        initOnlineConfig();
    }

    /**
     * Empty; the whitelist is filled only by resolveConfigFromJSON.
     */
    private void initWhiteList() {

    }

    private ActivityManager.OnUidImportanceListener mUidImportanceListener = new ActivityManager.OnUidImportanceListener() {
        public void onUidImportance(int uid, int importance) {
            // sInstance is assigned only after the constructor returns, so callbacks that arrive
            // while the constructor is still running are dropped here.
            if (sInstance == null) {
                return;
            }
            if (!isCareUid(uid)) {
                return;
            }
            // A converted state of 20 is treated as the uid having no process left, and its
            // monitoring entries are dropped; any other value is passed on as a state change.
            int procState = ActivityManager.RunningAppProcessInfo.importanceToProcState(importance);
            // 20 means the uid has no process left
            if (procState != 20) {
                myLog(DETAIL, "onUidStateChanged" + " uid:" + uid + " |procState:" + procState);
                sInstance.handleUidStateChange(uid, procState);
            } else {
                myLog(DETAIL, "onUidGone" + " uid:" + uid);
                sInstance.handleUidGone(uid);
            }
        }
    };

    /**
     * Debug hook: an ACTION_DEBUG broadcast with extra code "dump" logs the current settings.
     */
    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sInstance == null) {
                Slog.e(TAG, "# mDebugReceiver # onReceive # sInstance is null, return");
                return;
            }
            if (intent == null) {
                Slog.e(TAG, "# mDebugReceiver # onReceive # intent is null, return");
                return;
            }
            
            String action = intent.getAction();
            myLog(CERTAIN, "# mDebugReceiver # onReceive # action=" + action);
            String code = DES_EMPTY;
            try {
                if (ACTION_DEBUG.equals(action)) {
                    code = intent.getStringExtra("code");
                    myLog(CERTAIN, "# mGeneralReceiver # onReceive # code = " + code);
                    if ("dump".equals(code)) {
                        dumpInfo();
                    }
                }
            } catch (Exception e) {
                Slog.e(TAG, "mDebugReceiver code:" + code + " Exception e:" + e);
                e.printStackTrace();
            } 
        }
    };

    /**
     * Logs at CERTAIN, so the output shows at the default log level.
     */
    private void dumpInfo() {
        myLog(CERTAIN, "# dump # ENABLE # " + sEnable);
        myLog(CERTAIN, "# dump # VERSION # " + String.valueOf(VERSION));
        myLog(CERTAIN, "# dump # sIsHydrogenVersion # " + sIsHydrogenVersion);
        myLog(CERTAIN, "# dump # sLogLevel # " + sLogLevel);
        myLog(CERTAIN, "# dump # sBootDelayTime # " + sBootDelayTime);
        myLog(CERTAIN, "# dump # sJobTimeOut # " + sJobTimeOut);
        myLog(CERTAIN, "# dump # sJobUnResDelayTime # " + sJobUnResDelayTime);
        myLog(CERTAIN, "# dump # sJobBgTimeout # " + sJobBgTimeout);
        myLog(CERTAIN, "# dump # sProcStateCutLevel # " + sProcStateCutLevel);
        
    }

    /* alarm about*/

    private final AlarmManager.OnAlarmListener mAlarmListener = new AlarmManager.OnAlarmListener() {
        // Fires at the earliest tag expiry; updateAlarmIfNeed prunes expired tags and schedules
        // the next expiry.
        public void onAlarm() {
            updateAlarmIfNeed();
        }
    };

    /* message about*/
    private static final int MSG_GT_ONLINECONFIG = 1;
    /**
     * Codes 1 and 2 stay at or below MSG_GT_JSC_MONITORING (100), so they never reach the timeout
     * branch, whose codes start at 101.
     */
    private static final int MSG_GT_REPORT_RESJOB = 2;
    private static final int MSG_GT_JSC_MONITORING = 100;
    /* interface about */

    public static long getJobTimeout() {
        // 0 signals that the controller is not active.
        if (sInstance == null) return 0;
        if (!sEnable) return 0;
        return sJobTimeOut;
    }

    public static void reportRestrictJob(MockJobStatus job, long duration) throws Exception {
        // Not gated on sEnable, so tags are still recorded while disabled; isJobRestrict ignores
        // them until enabled.
        if (sInstance == null) return;
        if (isCareUid(job.getSourceUid())) {
            myLog(1, "reportRestrictJob uid:" + job.getSourceUid() + " pkg:" + job.getSourcePackageName() + " tag:" + job.getTag() + " duration:" + duration);
            sInstance.handleReportRestrictJob(job);
        }
    }

    public static void startMonitoring(MockJobServiceContext jsc, MockJobStatus job) throws Exception {
        if (sInstance == null) return;
        // While disabled no context is tracked, so no background timeout can restrict a job.
        if (!sEnable){
            return;
        }
        if (isCareUid(job.getSourceUid())) {
            myLog(3, "startMonitoring uid:" + job.getSourceUid() + " pkg:" + job.getSourcePackageName() + " tag:" + job.getTag());
            sInstance.handleStartMonitoring(jsc, job);
        }
    }

    public static void stopMonitoring(MockJobServiceContext jsc, MockJobStatus job) throws Exception {
        if (sInstance == null) return;
        // Only the log depends on the job; the context is always removed, even for a null job or
        // an uid that isCareUid rejects.
        if (job != null && isCareUid(job.getSourceUid())) {
            myLog(3, "stopMonitoring uid:" + job.getSourceUid() + " pkg:" + job.getSourcePackageName() + " tag:" + job.getTag());
        }
        sInstance.handleStopMonitoring(jsc);
    }

    public static boolean isJobRestrict(MockJobStatus job) throws Exception {
        if (sInstance == null) return false;
        if (!sEnable) return false;
        // A null job is never restricted, and only uids that isCareUid accepts are looked up.
        if (job == null) return false;
        if (isCareUid(job.getSourceUid())) {
            return sInstance.jobIsRestricted(job);
        }
        return false;
    }
    /* interface about end*/

    /* job process about*/

    private void handleUidStateChange(int uid, int procState) {
        // Uids with no cache, meaning no restricted job reported yet, are ignored, matching
        // handleStartMonitoring, which monitors only such uids.
        UidJobCache cache = getSpecificUidCache(uid);
        if (cache != null) {
            synchronized (mMonitoringLocker) {
                for (int index = 0; index < mMonitoringUids.size(); index++) {
                    if (mMonitoringUids.get(index) != uid) continue;
                    int messageCode = mMonitoringMessageCode.get(index);
                    int lastProcState = cache.getProcState();
                    MockJobServiceContext jsc = mMonitoringJSCs.get(index);
                    // Example with cut level 2: a move from 4 to 2 cancels the pending timeout,
                    // and a move from 2 to 4 starts a fresh sJobBgTimeout countdown. Moves within
                    // the background, such as 4 to 6, leave the running timer alone.
                    if (lastProcState > sProcStateCutLevel && procState <= sProcStateCutLevel) {
                        sGeneralHandler.removeMessages(messageCode);
                    } else if (lastProcState <= sProcStateCutLevel && procState > sProcStateCutLevel) {
                        sGeneralHandler.removeMessages(messageCode);
                        Message msg = sGeneralHandler.obtainMessage(messageCode, 0, 0, jsc);
                        sGeneralHandler.sendMessageDelayed(msg, sJobBgTimeout);
                    }
                }
            }
            // Stored after the loop so each comparison above uses the previous state.
            cache.setProcState(procState);
        }
    }

    private void handleUidGone(int uid) {
        synchronized (mMonitoringLocker) {
            // Walks backwards so removing an index does not shift entries still to be visited.
            for (int index = mMonitoringUids.size() - 1; index >= 0; index--) {
                if (mMonitoringUids.get(index) != uid) continue;
                int messageCode = mMonitoringMessageCode.get(index);
                sGeneralHandler.removeMessages(messageCode);
                mMonitoringJSCs.remove(index);
                mMonitoringUids.remove(index);
                mMonitoringMessageCode.remove(index);
            }
        }
    }

    private void handleReportRestrictJob(MockJobStatus job) {
        // The cache is created on the caller's thread, but the tag itself is recorded on the
        // handler thread.
        UidJobCache cache = createOrGetSpecificUidCache(job);
        if (cache != null) {
            Message msg = sGeneralHandler.obtainMessage(MSG_GT_REPORT_RESJOB, 0, 0, job);
            sGeneralHandler.sendMessage(msg);
        }
    }

    private boolean jobIsRestricted(MockJobStatus job) {
        // Uses only tag presence in the uid's cache; a missing cache means not restricted.
        UidJobCache cache = getSpecificUidCache(job);
        if (cache != null) {
            return cache.isResJob(job);
        }
        return false;
    }

    private void handleStartMonitoring(MockJobServiceContext jsc, MockJobStatus job) {
        int uid = DEFAULT;
        try {
            uid = job.getSourceUid();
        } catch (Exception e) {
            OnePlusStartAppControl.log(e.toString());
            return;
        }
        // Uids without a cache are not monitored at all.
        UidJobCache c = getSpecificUidCache(uid);
        if (c == null) {
            return;
        }
        int procState = c.getProcState();
        synchronized (mMonitoringLocker) {
            int messageCode = 0;
            // A context already tracked keeps its message code; only its uid is replaced in place,
            // so the three lists stay aligned, and its timer restarts.
            if (mMonitoringJSCs.contains(jsc)) {
                int index = mMonitoringJSCs.indexOf(jsc);
                mMonitoringUids.remove(index);
                mMonitoringUids.add(index, uid);
                messageCode = mMonitoringMessageCode.get(index);
                sGeneralHandler.removeMessages(messageCode);
                // Only a background uid starts the timer now; a foreground one waits for
                // handleUidStateChange to see it move to the background.
                if (procState > sProcStateCutLevel) {
                    Message msg = sGeneralHandler.obtainMessage(messageCode, 0, 0, jsc);
                    sGeneralHandler.sendMessageDelayed(msg, sJobBgTimeout);
                }
            } else {
                mMonitoringJSCs.add(jsc);
                mMonitoringUids.add(uid);
                mMonitoringMessageCode.add(mCurMonitorIndex);
                if (procState > sProcStateCutLevel) {
                    Message msg = sGeneralHandler.obtainMessage(mCurMonitorIndex, 0, 0, jsc);
                    sGeneralHandler.sendMessageDelayed(msg, sJobBgTimeout);
                }
                mCurMonitorIndex++;
                // Wraps from 999999 back to 101, keeping every code above MSG_GT_JSC_MONITORING.
                if (mCurMonitorIndex > 999999) {
                    mCurMonitorIndex= 101;
                }
            }
        }
    }

    private void handleStopMonitoring(MockJobServiceContext jsc) {
        synchronized (mMonitoringLocker) {
            // An untracked context is ignored, so stopping twice is harmless.
            if (mMonitoringJSCs.contains(jsc)) {
                int index = mMonitoringJSCs.indexOf(jsc);
                int messageCode = mMonitoringMessageCode.get(index);
                sGeneralHandler.removeMessages(messageCode);
                mMonitoringJSCs.remove(index);
                mMonitoringUids.remove(index);
                mMonitoringMessageCode.remove(index);
            }
        }
    }
    /* job process about end*/

    /* class */
    class NextTrigger {
        /**
         * Holds the earliest pending expiry over all uids; uid DEFAULT or triggerTime
         * Long.MAX_VALUE means nothing is pending.
         */
        int uid = DEFAULT;
        String jobTag = DES_EMPTY;
        long triggerTime = Long.MAX_VALUE;
        private void setInfo(int tuid, String tTag, long tTriggerTime) {
            uid = tuid;
            jobTag = tTag;
            triggerTime = tTriggerTime;
        }
        private void setInfo(NextTrigger n) {
            uid = n.uid;
            jobTag = n.jobTag;
            triggerTime = n.triggerTime;
        }
        /**
         * Clears the record once its time has passed. The next computed trigger then differs from
         * Long.MAX_VALUE and is re-armed, even if the same time comes up again.
         */
        private void checkToReset() {
            if (triggerTime <= SystemClock.elapsedRealtime()) {
                uid = DEFAULT;
                jobTag = DES_EMPTY;
                triggerTime = Long.MAX_VALUE;
            }
        }
        private boolean isEmpty() {
            if (uid == DEFAULT || triggerTime == Long.MAX_VALUE) {
                return true;
            } else {
                return false;
            }
        }
        @Override
        public String toString() {
            String s = "NextTrigger uid:" + uid + " jobTag:" + jobTag + " triggerTime:" + triggerTime;
            return s;
        }
    }
    
    /**
     * Per-uid record of restricted tags with their expiry times, plus the last known proc state
     * and the earliest pending expiry.
     */
    class UidJobCache {
        int uid = DEFAULT;
        String packageName = DES_EMPTY;
        /**
         * Placeholder until the constructor reads the real state from AppRecordManager.
         */
        int procState = 19;
        HashMap<String, Long> resJobs = new HashMap<String, Long>(); // <tag, triggerTime>
        String earliestResJob = DES_EMPTY;
        long earliestResJobTriggerTime = Long.MAX_VALUE;
        
        /**
         * Any exception from the job accessors propagates; createOrGetSpecificUidCache catches it
         * and stores nothing.
         */
        private UidJobCache(MockJobStatus job) throws Exception {
            uid = job.getSourceUid();
            packageName = job.getSourcePackageName();
            procState = AppRecordManager.getProcState(uid);
        }

        // returns true if the tag was newly added
        private boolean reportResJob(MockJobStatus job) {
            String tag = null;
            try {
                tag = job.getTag();
            } catch (Exception e) {
                OnePlusStartAppControl.log(e.toString());
                return false;
            }
            // Synchronized on the cache because isResJob may read the map from other threads. An
            // existing tag keeps its first expiry: reporting it again after one hour does not
            // extend the expiry by sJobUnResDelayTime.
            synchronized(this) {
                if (!resJobs.containsKey(tag)) {
                    resJobs.put(tag, SystemClock.elapsedRealtime() + sJobUnResDelayTime);
                    return true;
                }
                else return false;
            }
        }

        // drops expired tags and finds the earliest pending one
        private void updateEarliestInfo() {
            // Works on a copy so removing expired tags from resJobs during the loop cannot break
            // the iteration. Example: tag A expiring 10 s from now stays and becomes the earliest,
            // while tag B that expired 1 s ago is removed.
            long tmp = Long.MAX_VALUE;
            synchronized(this) {
                // Reset first so a cache whose tags have all expired reports Long.MAX_VALUE and
                // drops out of the minimum.
                resetEarliestInfo();
                HashMap<String, Long> temp = new HashMap<String, Long>();
                temp.putAll(resJobs);
                for (String s : temp.keySet()) {
                    tmp = temp.get(s);
                    if (tmp > SystemClock.elapsedRealtime()) {
                        if (earliestResJobTriggerTime > tmp) {
                            earliestResJobTriggerTime = tmp;
                            earliestResJob = s;
                        }
                    } else {
                        resJobs.remove(s);
                    }
                }
            }
        }
        private void resetEarliestInfo() {
            earliestResJob = DES_EMPTY;
            earliestResJobTriggerTime = Long.MAX_VALUE;
        }
        private String getEarliestJob() {
            return earliestResJob;
        }
        private long getEarliestJobTriggerTime() {
            return earliestResJobTriggerTime;
        }

        /**
         * An expired tag still counts as restricted until updateAlarmIfNeed prunes it.
         */
        private boolean isResJob(MockJobStatus job) {
            String tag = null;
            try {
                tag = job.getTag();
            } catch (Exception e) {
                OnePlusStartAppControl.log(e.toString());
                return false;
            }
            synchronized(this) {
                if (resJobs.containsKey(tag)) {
                    return true;
                }
                else return false;
            }
        }

        // for app state
        private void setProcState(int procState) {
            // Written from the importance callback and read in handleStartMonitoring without a
            // lock.
            this.procState = procState;
        }
        private int getProcState() {
            return procState;
        }

    }
    /* class end */

    /*cache*/
    private UidJobCache getSpecificUidCache(MockJobStatus job) {
        // Any exception from getSourceUid gives null, the same result as a missing cache.
        if (job == null) return null;
        int uid = DEFAULT;
        try {
            uid = job.getSourceUid();
        } catch (Exception e) {
            OnePlusStartAppControl.log(e.toString());
            return null;
        }
        UidJobCache ret = getSpecificUidCache(uid);
        return ret;
    }

    private UidJobCache getSpecificUidCache(int uid) {
        UidJobCache ret = null;
        // Reads synchronize on the SparseArray itself, as puts do.
        synchronized(mUidJobs) {
            ret = mUidJobs.get(uid);
        }
        if (ret == null) {
            // A missing cache is common, so this logs only at DETAIL level.
            myLog(3, "getSpecificUidCache ret is null, uid:" + uid);
        }
        return ret;
    }

    private UidJobCache createOrGetSpecificUidCache(MockJobStatus job) {
        if (job == null) {
            myLog(1, "createOrGetSpecificUidCache return, becasuse job is null");
            return null;
        }
        try {
            int uid = job.getSourceUid();
            UidJobCache ret = getSpecificUidCache(uid);
            // Only uids that isCareUid accepts get a cache. The lookup and the put take the lock
            // separately, and put replaces any cache stored for that uid in between.
            if (ret == null && isCareUid(uid)) {
                ret = new UidJobCache(job);
                synchronized(mUidJobs) {
                    mUidJobs.put(uid, ret);
                }
                myLog(2, "createOrGetSpecificUidCache new uid:" + uid + " pkg:" + job.getSourcePackageName());
            }
            return ret;
        } catch (Exception e) {
            OnePlusStartAppControl.log(e.toString());
            return null;
        }
    }
    /*cache end*/

    /*isCareUid*/
    private static boolean isCareUid(int uid) {
        // The care set is whatever AppRecordManager.isThirdApp accepts.
        if (AppRecordManager.isThirdApp(uid)) {
            return true;
        }
        return false;
    }
    /*isCareUid end*/

    /*for others register alarm*/
    private void updateAlarmIfNeed() {
        // Takes the minimum earliest expiry over all caches. Example: uid A's earliest at 5000 and
        // uid B's at 3000 gives a trigger of B at 3000.
        UidJobCache c = null;
        NextTrigger n = new NextTrigger();
        synchronized(mUidJobs) {  // here is the basis, any put and get operation need to lock first.
            for (int i = 0; i < mUidJobs.size(); i++) {
                c = mUidJobs.valueAt(i);
                c.updateEarliestInfo();
                if (n.triggerTime > c.getEarliestJobTriggerTime()) {
                    n.setInfo(c.uid, c.getEarliestJob(), c.getEarliestJobTriggerTime());
                }
            }
        }
        // Clears the stored trigger if it has already fired, so a due alarm is re-armed instead of
        // being skipped as unchanged.
        mNextTrigger.checkToReset();
        if (!n.isEmpty()) {
            // Re-arms only when the time changes, so the same earliest expiry does not reset the
            // alarm.
            if (n.triggerTime != mNextTrigger.triggerTime) {
                updateAlarm(n);
                mNextTrigger.setInfo(n);
            }
        } else {
            // With no pending expiry anywhere, the alarm is cancelled.
            mAlarmManager.cancel(mAlarmListener);
        }
    }

    private void updateAlarm(NextTrigger n) {
        myLog(2, "updateAlarm " + n.toString() + " cur:" + SystemClock.elapsedRealtime());
        // Cancelling first keeps one pending alarm for the listener. ELAPSED_REALTIME matches the
        // SystemClock.elapsedRealtime times stored in the caches and does not wake the device.
        mAlarmManager.cancel(mAlarmListener);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, n.triggerTime, "OPJC_Alarm", mAlarmListener, sGeneralHandler);
    }

    /**
     * Message codes 1 and 2 are fixed jobs; any code above MSG_GT_JSC_MONITORING is the background
     * timeout of one monitored context.
     */
    private class GeneralThreadHandler extends Handler {
        public GeneralThreadHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            UidJobCache cache = null;
            switch (msg.what) {
                case MSG_GT_ONLINECONFIG:{
                    ConfigGrabber configGrabber = new ConfigGrabber(mContext, CONFIG_NAME);
                    // The config is read once here, and the observer is registered only
                    // afterwards, so later updates reach OPJCUpdater.
                    resolveConfigFromJSON(configGrabber.grabConfig());
                    mOPJCObserver.register();
                    break;
                }
                case MSG_GT_REPORT_RESJOB: {
                    MockJobStatus job = (MockJobStatus) msg.obj;
                    cache = getSpecificUidCache(job);
                    if (cache != null && cache.reportResJob(job)) {
                        // The alarm is re-evaluated only when the tag is new, since a repeated tag
                        // keeps its old expiry.
                        updateAlarmIfNeed();
                    }
                    break;
                }
                default:
                    // background timeout of a monitored job service context
                    if (msg.what > MSG_GT_JSC_MONITORING) {
                        MockJobServiceContext jsc = (MockJobServiceContext) msg.obj;
                        int uid = DEFAULT;
                        synchronized (mMonitoringLocker) {
                            // The context may have been stopped or dropped after this message was
                            // posted, and then it is not restricted.
                            if (!mMonitoringJSCs.contains(jsc)) {
                                return;
                            }
                            int index = mMonitoringJSCs.indexOf(jsc);
                            int messageCode = mMonitoringMessageCode.get(index);
                            // The three entries are removed together so the parallel lists stay
                            // aligned.
                            sGeneralHandler.removeMessages(messageCode);
                            mMonitoringJSCs.remove(index);;
                            uid = mMonitoringUids.remove(index);
                            mMonitoringMessageCode.remove(index);
                        }
                        cache = getSpecificUidCache(uid);
                        boolean isWhiteList = false;
                        // An empty package name skips the whitelist check, so that context is
                        // restricted.
                        if (!DES_EMPTY.equals(cache.packageName)) {
                            synchronized(mJobControlWhiteList){
                                isWhiteList = mJobControlWhiteList.contains(cache.packageName);
                            }
                        }
                        if (!isWhiteList) {
                            jsc.restrictJob();
                        }
                    }
                    break;
            }
        }
    }

    private void initOnlineConfig() {
        myLog(2, "initOnlineConfig");
        /** grab the online config once the boot delay has passed,
         * then keep listening for updates
         */
        mOPJCObserver = new ConfigObserver(mContext, sGeneralHandler, new OPJCUpdater(), CONFIG_NAME);
        // The first grab waits sBootDelayTime; the observer created above is registered by the
        // handler after that grab.
        sGeneralHandler.sendEmptyMessageDelayed(MSG_GT_ONLINECONFIG, sBootDelayTime);
    }

    class OPJCUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray) {
            // Pushed updates go through the same parser as the first grab.
            resolveConfigFromJSON(configJSONArray);
        }
    }
    // entries look like {"name":"jobTimeOut","value":[300000]}
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            Slog.e(TAG, "resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            int index = 0;
            JSONObject json = null;
            // Each entry is matched by "name", and its value is the first element of "value", or
            // the whole array for "pkg". An exception stops the loop and keeps the entries already
            // applied, and the finally block logs the resulting settings.
            for (index = 0; index < jsonArray.length(); index++) {
                json = jsonArray.getJSONObject(index);
                if (json.getString("name").equals("enable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    boolean tmp = jArray.getBoolean(0);
                    if (tmp != sEnable){
                        sEnable = tmp;
                        // Persisting the flag means the next class load starts with the same
                        // enable state.
                        SystemProperties.set(ENABLE, (sEnable ? "true" : "false"));
                    }
                }
                if (json.getString("name").equals("jobBgTimeout")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sJobBgTimeout = jArray.getLong(0);
                }
                if (json.getString("name").equals("jobTimeOut")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sJobTimeOut = jArray.getLong(0);
                }
                if (json.getString("name").equals("jobUnResDelayTime")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sJobUnResDelayTime = jArray.getLong(0);
                }
                if (json.getString("name").equals("procStateCutLevel")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sProcStateCutLevel = jArray.getInt(0);
                }
                if (json.getString("name").equals("pkg")) {
                    JSONArray jArray = json.getJSONArray("value");
                    // here must use "synchronized", because mJobControlWhiteList may be used in other thread
                    synchronized(mJobControlWhiteList){
                        // "pkg" replaces the whole whitelist rather than adding to it.
                        mJobControlWhiteList.clear();
                        for (int i = 0; i < jArray.length(); i++){
                            mJobControlWhiteList.add(jArray.getString(i));
                        }
                    }
                }
            }
        
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            myLog(1, "[OnlineConfig] resolveConfigFromJSON" + " enable:" + sEnable);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON" + " jobBgTimeout:" + sJobBgTimeout);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON" + " jobTimeOut:" + sJobTimeOut);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON" + " jobUnResDelayTime:" + sJobUnResDelayTime);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON" + " procStateCutLevel:" + sProcStateCutLevel);
            myLog(1, "[OnlineConfig] resolveConfigFromJSON" + " jobControlWhiteList:" + mJobControlWhiteList);
        }
    }
    /*local about*/
    private static void myLog(int level, String msg) {
        // Example: with sLogLevel at CERTAIN (1), level-3 calls print nothing and level-1 calls
        // print.
        if (level <= sLogLevel) {
            Slog.d(TAG, msg);
        }
    }
    /**
     * Precedence: the detail property gives 3, else a debuggable build gives 2, else 1.
     */
    private static int getLogLevel() {
        if (sLogDetail) {
            sLogLevel = DETAIL;
        } else {
            if (sLogOneplus) {
                sLogLevel = ONEPLUS;
            } else {
                if (sLogCertain) {
                    sLogLevel = CERTAIN;
                }
            }
        }
        return sLogLevel;
    }
    /*local about end*/

}
