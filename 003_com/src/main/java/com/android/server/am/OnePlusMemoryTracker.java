/*
 * Tracks which app uids recently came to the front and watches memory-pressure signals from the
 * activity manager, turning them into three kinds of reports: a per-process event passed to
 * OpDeviceManagerInjector, a full text memory dump written to DropBox, and aggregated top-app PSS
 * samples taken when no cached or empty processes remain. Front-package callbacks stamp uids in
 * mRecentFrontUids, and the two checkIfNeedReport overloads decide whether to report using feature
 * flags, time intervals and the mIsDumping guard. Slow work, such as reading PSS and building the
 * dump, runs on the background thread's looper. initAms must run first: it supplies the context
 * and activity manager, and it schedules the config load and the delayed gate that enables
 * reporting. Switches come from system properties at construction, from an online JSON config, and
 * from a DUMP-protected test broadcast.
 */
package com.android.server.am;

import android.app.IApplicationThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.DropBoxManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Slog;
import android.util.SparseArray;

import com.android.internal.os.BackgroundThread;
import com.android.internal.os.ProcessCpuTracker;
import com.android.internal.os.TransferPipe;
import com.android.internal.util.MemInfoReader;
import com.android.server.OnePlusUtil;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.oneplus.odm.OpDeviceManagerInjector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance that receives front-package callbacks and memory checks and owns all reporting
 * state. Static flags are shared with the config updater and the test receiver, which change them
 * at runtime.
 */
public class OnePlusMemoryTracker implements
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener,
        IOpMemoryTracker {

    public static final String TAG = "OPMT";

    /**
     * Read once when the class loads. When true it shortens the dump and no-cache intervals to one
     * minute and turns on the verbose skip logs.
     */
    private static final boolean DEBUG_MODE =
            SystemProperties.getBoolean("persist.sys.opmt.debugmode", false);

    /**
     * Extra map sent with every preserveOsData call, both the per-process event and the no-cache
     * upload. It holds only the "appid" entry set in the constructor.
     */
    private HashMap<String, String> extraData = new HashMap<String, String>();

    /**
     * Starts true on debuggable builds. The test broadcast codes "debug_on" and "debug_off" change
     * it at runtime.
     */
    private static boolean sDebug = Build.IS_DEBUGGABLE;

    /**
     * Decides whether the constructor and updateEnable register this object as a front-package
     * listener. The test broadcast's "on" and "off" codes change only this flag and do not
     * register or unregister the listener.
     */
    public static boolean sInUsing = true;
    private static boolean sMdm = true;
    private static boolean sDropbox = false;
    /**
     * Gates both the low-cache memory dump and the critical dump. The "report" key in the online
     * config can change it.
     */
    private static boolean sReport = true;
    /**
     * Starts false. In the shown code only the online config key "report_no_cache" can turn it on,
     * so top-app PSS sampling stays off until that key arrives.
     */
    private static boolean sReportNoCache = false;

    private static boolean sDebugCritical = false;

    static final int RESERVED_BYTES_PER_LOGCAT_LINE = 100;

    /**
     * Bucket names that match DUMP_MEM_OOM_ADJ index for index. Both arrays must keep the same
     * length (15), because getMemoryInfo sizes its per-bucket arrays from this one and reads
     * thresholds from the other.
     */
    private static final String[] DUMP_MEM_OOM_LABEL = new String[]{
            "Native",
            "System",
            "Persistent",
            "Persistent Service",
            "Foreground",
            "Visible",
            "Perceptible",
            "Perceptible Low",
            "Heavy Weight",
            "Backup",
            "A Services",
            "Home",
            "Previous",
            "B Services",
            "Cached"
    };

    /**
     * Ascending lower bounds of each bucket. An adj belongs to bucket i when ADJ[i] <= adj <
     * ADJ[i+1], and the last bucket takes everything the loop has not matched. For example, 250
     * lands in "Perceptible Low", 950 in "Cached", and -1001 also in "Cached" because it matches
     * no earlier range.
     */
    private static final int[] DUMP_MEM_OOM_ADJ = new int[]{
            -1000,
            -900,
            -800,
            -700,
            0,
            100,
            200,
            250,
            300,
            400,
            500,
            600,
            700,
            800,
            900
    };

    private static final String PROP_ENABLE = "persist.sys.opmt.enable";
    private static final String PROP_MDM = "persist.sys.opmt.mdm";
    private static final String PROP_DROPBOX = "persist.sys.opmt.dropbox";
    private static final String PROP_REPORT = "persist.sys.opmt.report";
    /**
     * Set to "1" at the start of every dump write, before any memory data is collected.
     */
    private static final String PROP_COPY_ION = "persist.sys.opmt.copyion";

    public static final String DROPBOX_FILE = "/data/system/memory_tracker.txt";
    private static final String DROPBOX_TAG = "memory_tracker";

    /**
     * DropBox tag used instead of DROPBOX_TAG when mCriticalReport is true at write time.
     */
    private static final String DROPBOX_TAG_FOR_CRITIACAL = "critical_low_memory_tracker";

    /**
     * Bit values for mCommandFlag that getCommand combines with OR. For example, 4|8 = 12 selects
     * the events and kernel logcat buffers.
     */
    private static final int FLAG_LOG_SYSTEM = 1;
    private static final int FLAG_LOG_MAIN = 2;
    private static final int FLAG_LOG_EVENTS = 4;
    private static final int FLAG_LOG_KERNEL = 8;

    static final String ONLINECONFIG_PROJECT_NAME = "MemoryTracker";

    private static final String MDM_APPID = "MDM_APP_ID_PLACEHOLDER";
    private static final String MDM_EVENT = "memory";
    private static final String MDM_PROCESSNAME = "pn";
    private static final String MDM_TOTAL_MEMORY = "tm";

    private int mCommandFlag = FLAG_LOG_EVENTS | FLAG_LOG_KERNEL;

    // max bytes of dropbox output
    private static int sDropboxMaxSize = 256 * 1024;
    private static int sLogcatLineNum = 2048;

    /**
     * Window in ms after a uid last came to the front during which its later process checks still
     * count as reportable. The default is 300,000 ms (5 minutes).
     */
    private static long sSwitchBackgroundTimeount = 5 * 60 * 1000;
    /**
     * Minimum gap between two low-cache dumps, and between two critical dumps. The default is
     * 10,800,000 ms (3 hours), or 60,000 ms in debug mode.
     */
    private static long sReportInterval = DEBUG_MODE ? 1 * 60 * 1000 : 3 * 60 * 60 * 1000;
    /**
     * Minimum gap between two no-cache uploads. The default is 86,400,000 ms (24 hours), or 60,000
     * ms in debug mode.
     */
    private static long sReportNoCacheInterval = DEBUG_MODE ? 1 * 60 * 1000 : 24 * 60 * 60 * 1000;
    /**
     * Delay after initAms before mStartReportNoCache becomes true: 120,000 ms. Until then the
     * low-cache dump, critical dump and no-cache sampling all return early.
     */
    private static long sStartReportNoCacheInterval = 2 * 60 * 1000;
    /**
     * Formatted total-RAM string such as "5,678,900K". It is computed on first use and reused
     * afterwards.
     */
    private String mDeviceTotalMemory = null;

    /**
     * Created on first use. Each dump write calls update() on it so the native-process pass in
     * getMemoryInfo sees the current process list.
     */
    private ProcessCpuTracker mProcessCpuTracker;
    private static OnePlusMemoryTracker mInstance;
    private ConfigObserver mConfigObserver;
    private MyConfigUpdater mConfigUpdater;

    private Context mContext;
    private MyHandler mHandler;

    /**
     * Keyed by uid and filled only by frontPackageChanged. The shown code never removes entries,
     * so the map grows with each distinct app uid that reaches the front.
     */
    private HashMap<Integer, RecentUid> mRecentFrontUids = new HashMap<Integer, RecentUid>();
    private ActivityManagerService mActivityManager;


    /**
     * Snapshot of the activity manager's LRU processes. getLruApps refills it and getMemoryInfo
     * reads it, so every dump path must refresh it before building memory info.
     */
    private ArrayList<AppEvent> mLruApps = new ArrayList<AppEvent>();

    private long mLastReportTime;
    private long mLastReportNoCacheTime;
    private long mLastReportCriticalTime;

    /**
     * Stays false until MSG_ENABLE_START_REPORT_NO_CACHE is handled, which is
     * sStartReportNoCacheInterval after initAms.
     */
    private boolean mStartReportNoCache = false;

    /**
     * Chooses the critical DropBox tag for the next write. reportCritical and the
     * "dump_critical_dropbox" test code set it, and writeLogToDropbox clears it after adding the
     * entry.
     */
    private boolean mCriticalReport = false;

     /**
      * Set by the caller just before a dump is posted, and cleared by the posted runnable after
      * the write finishes or throws. This prevents two dumps from overlapping. It is volatile
      * because it is set on the caller's thread and cleared on the background thread.
      */
     private volatile boolean mIsDumping = false;

    // top package already reported since the last front package change
    private String mLastReportPackage = "";
    /**
     * Guards mLastReportPackage, because frontPackageChanged clears it and reportNoCache claims it
     * from different threads.
     */
    private Object mLockReport = new Object();
    // note: only top pss, other no support
    private HashMap<String, SingleNoCacheData> mNoCacheTopRecords = new HashMap<String, SingleNoCacheData>();

    /**
     * Creates the instance on first call. The constructor does not keep the context argument;
     * mContext is set later from initAms.
     */
    public static OnePlusMemoryTracker getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OnePlusMemoryTracker(context);
        }
        return mInstance;
    }

    private OnePlusMemoryTracker(Context context) {

        // Each property falls back to the current static value, so a missing property leaves the
        // default unchanged.
        sInUsing = SystemProperties.getBoolean(PROP_ENABLE, sInUsing);
        sMdm = SystemProperties.getBoolean(PROP_MDM, sMdm);
        sDropbox = SystemProperties.getBoolean(PROP_DROPBOX, sDropbox);
        sReport = SystemProperties.getBoolean(PROP_REPORT, sReport);

        // Uses the same looper that doWriteLogToDropbox posts to. As a result, PSS sampling,
        // config loading and dump writing run one after another on a single thread.
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());

        // The "appid" entry goes with every preserveOsData call through extraData.
        extraData.put("appid", MDM_APPID);
        if (sInUsing) {
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        }
    }

    /**
     * Non-app uids are ignored. For an app uid, a new entry is created or the existing entry's
     * switch time is refreshed, and mLastReportPackage is cleared so the next no-cache check can
     * sample the new top app.
     */
    @Override
    public void frontPackageChanged(String packageName, int uid, int pid, String lpackageName,
            int luid, int lpid) {
        if (!UserHandle.isApp(uid)) {
            return;
        }

        synchronized (mRecentFrontUids) {
            RecentUid ru = mRecentFrontUids.get(uid);
            if (ru == null) {
                ru = new RecentUid(uid);
            } else {
                ru.updateTime();
            }
            // A single put covers both cases: it inserts a new entry or stores the existing one
            // again with its refreshed time.
            mRecentFrontUids.put(uid, ru);
        }

        synchronized (mLockReport) {
            mLastReportPackage = "";
        }
    }

    /**
     * Must be called once the activity manager exists. Until then mContext and mActivityManager
     * are null, so writeLogToDropbox returns immediately and getLruApps leaves the snapshot empty.
     */
    public void initAms(ActivityManagerService ams) {
        mActivityManager = ams;
        mContext = mActivityManager.mContext;
        mConfigUpdater = new MyConfigUpdater();
        // Start init after 30 seconds
        Message msg = mHandler.obtainMessage(MyHandler.MSG_INIT);
        mHandler.sendMessageDelayed(msg, 30 * 1000);

        msg = mHandler.obtainMessage(MyHandler.MSG_ENABLE_START_REPORT_NO_CACHE);
        mHandler.sendMessageDelayed(msg, sStartReportNoCacheInterval);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TEST);
        // The sender must hold the DUMP permission. Broadcasts are delivered on the background
        // thread handler.
        mContext.registerReceiver(mTestReceiver, filter, android.Manifest.permission.DUMP,
                BackgroundThread.getHandler());
    }

    /**
     * Runs the critical check first for every process. It then sends a per-process event only when
     * all of these hold: the process has shown UI, it is not still at foreground adj with process
     * state 2, its uid is an app uid, and that uid came to the front within
     * sSwitchBackgroundTimeount.
     */
    public void checkIfNeedReport(ProcessRecord app) {
        if (sDebug) {
            Slog.d(TAG, "Process: " + app.getPid() + ", processName=" + app.processName + ", hasShownUi="
                    + app.mState.hasShownUi() + ", setAdj=" + app.mState.getSetAdj() + ", setProcState="
                    + app.mState.getSetProcState());
        }
        // check if critical event
        reportCritical(app);

        if (!app.mState.hasShownUi()) {
            return;
        }

        // foreground adj with top process state
        if (app.mState.getSetAdj() < 100 && app.mState.getSetAdj() >= 0
                && app.mState.getSetProcState() == 2) {
            return;
        }

        if (UserHandle.isApp(app.uid)) {
            RecentUid ru = null;
            synchronized (mRecentFrontUids) {
                ru = mRecentFrontUids.get(app.uid);
            }
            // A uid that has never been seen at the front is never reported.
            if (ru == null) {
                if (sDebug) {
                    Slog.d(TAG, "not in recent front uids: " + app.uid + ", " + app.processName);
                }
                return;
            }
            // Example: a uid came to the front at 1,000,000 ms. A check at 1,200,000 ms gives
            // 200,000 <= 300,000, so it is reported; a check at 1,400,000 ms gives 400,000, so it
            // is not.
            if (ru.needReport()) {
                AppEvent appEvent = new AppEvent(app.processName, app.uid, app.getPid(), app.mState.getCurAdj(),
                        app.mState.getSetAdj(), app.hasActivities(), app.getThread());
                reportAppEvent(appEvent);
            }
        }
    }

    /**
     * Runs the low-cache dump check and then the no-cache sampling check. Any exception from
     * either is caught and printed so it does not reach the caller.
     */
    public void checkIfNeedReport(int numCached, int numEmpty, ProcessRecord top) {
        // keep failures here from propagating to the caller
        try {
            reportMemoryDump(numCached, numEmpty);

            reportNoCache(numCached, numEmpty, top);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dumps only when three or fewer cached plus empty processes remain, the start gate is open,
     * sReportInterval has passed since the last dump, and no dump is in progress. For example, 2
     * cached + 1 empty = 3 proceeds, while 4 returns.
     */
    private void reportMemoryDump(int numCached, int numEmpty) {
        if (!sReport) {
            return;
        }
        if (numCached + numEmpty > 3) {
            return;
        }
        if (sReport) {
            if (!mStartReportNoCache) {
                if (DEBUG_MODE) {
                    Slog.d(TAG, "mStartReportNoCache is " + mStartReportNoCache + ", please wait");
                }
                return;
            }
            final long now = SystemClock.elapsedRealtime();
            // A zero mLastReportTime means no dump has happened yet, so the first qualifying call
            // always passes this check.
            if ((mLastReportTime != 0)
                    && (now - mLastReportTime < sReportInterval)) {
                if (DEBUG_MODE) {
                    Slog.i(TAG, "ignore this dropbox event cause too freq");
                }
                return;
            }

            // before start write thead, check it this time
            if (mIsDumping) {
                if (DEBUG_MODE) {
                    Slog.i(TAG, "Dumping memory now, skip this time");
                }
                return;
            }
            // The flag is claimed before the snapshot and the post, and the runnable in
            // doWriteLogToDropbox releases it.
            mIsDumping = true;

            // The time is recorded before the write runs, so a write that later fails still counts
            // toward the interval.
            mLastReportTime = now;
            Slog.i(TAG, "numCached : " + numCached + ", numEmpty : " + numEmpty);
            // Refreshes mLruApps first, because the background writer reads it through
            // getMemoryInfo.
            getLruApps();
            doWriteLogToDropbox(null);
        }
    }

    /**
     * Samples the top app's PSS only when sReportNoCache is on, the start gate is open, a top
     * process exists, there are zero cached and zero empty processes, and no package has been
     * claimed since the last front change. The claim means one sample per front period. For
     * example, two calls with 0/0 counts and no front change in between produce one sample.
     */
    private void reportNoCache(int numCached, int numEmpty, ProcessRecord top) {
        // not report to mdm
        if (!sReportNoCache) {
            return;
        }

        if (!mStartReportNoCache) {
            if (DEBUG_MODE) {
                Slog.d(TAG, "mStartReportNoCache is " + mStartReportNoCache + ", please wait");
            }
            return;
        }

        synchronized (mLockReport) {
            if (top == null || numCached + numEmpty > 0 || mLastReportPackage.length() > 0) {
                if (DEBUG_MODE) {
                    Slog.d(TAG, "top : " + top + ", numCached: " + numCached + ", numEmpty: "
                            + numEmpty + ", mLastReportPackage : " + mLastReportPackage);
                }
                return;
            }
            // Claimed while still holding the lock, so a concurrent call sees a non-empty name and
            // returns.
            mLastReportPackage = top.info.packageName;
        }

        // MSG_GET_PSS reads the keys "pid" and "pkg", so the PSS read itself happens on the
        // handler thread, not on the caller's.
        Bundle data = new Bundle();
        data.putInt("pid", top.getPid());
        data.putString("pkg", top.info.packageName);

        Message msg = mHandler.obtainMessage(MyHandler.MSG_GET_PSS);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * The per-process event goes only to the device-manager path, and only while sMdm is true.
     */
    private void reportAppEvent(AppEvent appEvent) {
        if (sDebug) {
            Slog.d(TAG, "reportAppEvent: " + appEvent);
        }

        if (sMdm) {
            reportToMDM(appEvent);
        }
    }

    /**
     * Dumps under the critical tag only when reporting is on, the start gate is open, the
     * process's setAdj is at most 700, more than sReportInterval has passed since the last
     * critical dump (this check uses <=, the low-cache check uses <), no dump is running, and the
     * fresh LRU snapshot holds no process above adj 700.
     */
    private void reportCritical(ProcessRecord dieProc) {

        if (!sReport) {
            return;
        }

        if (!mStartReportNoCache) {
            return;
        }

        // Example: a process with setAdj 900 returns here, while one at 700 continues.
        if (dieProc == null || dieProc.mState.getSetAdj() > 700) {
            return;
        }

        final long now = SystemClock.elapsedRealtime();
        if (mLastReportCriticalTime != 0
                && (now - mLastReportCriticalTime <= sReportInterval)) {
            return;
        }

        if (mIsDumping) {
            if (DEBUG_MODE) {
                Slog.i(TAG, "Dumping memory now, skip this time");
            }
            return;
        }
        // Claimed before the snapshot scan. Every early return below releases it again.
        mIsDumping = true;

        getLruApps();
        // A process with setAdj above 700 still in the LRU list means memory is not yet at the
        // critical level, so the dump is skipped and the critical time is left unchanged.
        for (AppEvent event : mLruApps) {
            if (event.mSetAdj > 700) {
                mCriticalReport = false;
                mIsDumping = false;

                if (sDebug) {
                    Slog.d(TAG, "Skip this critical report, still has process adj > 700");
                }
                return;
            }
        }

        Slog.i(TAG, "Dump critical low memory");

        mCriticalReport = true;
        // Updated only when a critical dump actually proceeds, so skipped attempts do not restart
        // the interval.
        mLastReportCriticalTime = now;

        doWriteLogToDropbox(null);
    }

    /**
     * Sends two keys: "pn" with the process name and "tm" with the formatted total RAM, for
     * example "5,678,900K".
     */
    private void reportToMDM(AppEvent appEvent) {
        if (sDebug) {
            Slog.d(TAG, "reportToMDM: " + appEvent);
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(MDM_PROCESSNAME, appEvent.mProcessName);
        data.put(MDM_TOTAL_MEMORY, getDeviceTotalMemory());
        OpDeviceManagerInjector.getInstance().preserveOsData(mContext, MDM_EVENT, data, extraData);
    }

    /**
     * Reads /proc-based memory info only once. Example: 5,678,900 kB goes through stringifyKBSize
     * and becomes "5,678,900K", which is exactly 9 characters, so it gets no padding.
     */
    private String getDeviceTotalMemory() {
        if (mDeviceTotalMemory == null) {
            MemInfoReader memInfo = new MemInfoReader();
            memInfo.readMemInfo();
            mDeviceTotalMemory = stringifyKBSize(memInfo.getTotalSizeKb());
        }
        return mDeviceTotalMemory;
    }

    /**
     * Divides size by the chosen unit with integer truncation and formats it with US grouping
     * separators. Only the four listed orders are accepted; any other order throws. Example: 1536
     * bytes at order 1024 gives 1 padded to 9 characters, followed by "K".
     */
    private static String stringifySize(long size, int order) {
        Locale locale = Locale.US;
        switch (order) {
            case + 1:
                return String.format(locale, "%,13d", size);
            case +1024:
                return String.format(locale, "%,9dK", size / 1024);
            case +1024 * 1024:
                return String.format(locale, "%,5dM", size / 1024 / 1024);
            case +1024 * 1024 * 1024:
                return String.format(locale, "%,1dG", size / 1024 / 1024 / 1024);
            default:
                throw new IllegalArgumentException("Invalid size order");
        }
    }

    /**
     * Converts kB to bytes so stringifySize can divide back by 1024. Example: 2048 kB becomes "
     * 2,048K".
     */
    private static String stringifyKBSize(long size) {
        return stringifySize(size * 1024, 1024);
    }

    /**
     * Moves the slow dump onto the background thread. The runnable catches any exception and then
     * always clears mIsDumping, so the guard is released whether or not the write succeeds.
     */
    private void doWriteLogToDropbox(final AppEvent appEvent) {
        long elapsedStartTime = SystemClock.elapsedRealtime();
        Slog.d(TAG, "Lock AM took: " + (SystemClock.elapsedRealtime() - elapsedStartTime) + "ms");
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    writeLogToDropbox(appEvent);
                } catch (Exception e) {
                    Slog.d(TAG, "Exception in doWriteLogToDropbox :", e);
                }
                mIsDumping = false;
            }
        });
    }

    /**
     * Collects the header, the per-process and system memory breakdown and other memory sources
     * into one text entry, then adds it to DropBox under the tag chosen by mCriticalReport. It
     * returns without output while mContext is null, that is, before initAms.
     */
    private void writeLogToDropbox(AppEvent appEvent) {
        if (mContext == null) {
            return;
        }
        Slog.i(TAG, "start log."); // log for quick record

        SystemProperties.set(PROP_COPY_ION, "1");
        long elapsedStartTime = SystemClock.elapsedRealtime();
        // The first write initialises the tracker, and later writes update it, so the
        // native-process pass reflects the current process list.
        if (mProcessCpuTracker == null) {
            mProcessCpuTracker = new ProcessCpuTracker(false);
            mProcessCpuTracker.init();
        } else {
            mProcessCpuTracker.update();
        }
        DropBoxManager dbox = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
        StringBuilder sb = new StringBuilder(8192);

        boolean bufferWasEmpty = sb.length() == 0;

        Date date = new Date();
        // Formats with the default locale and time zone of this process.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // format date time
        String buildId = SystemProperties.get("ro.build.display.id");
        String fingerprint = SystemProperties.get("ro.build.fingerprint");
        String sdkVersion = SystemProperties.get("ro.build.version.sdk");
        String modelName = SystemProperties.get("ro.product.model");
        String timeZone = SystemProperties.get("persist.sys.timezone");
        sb.append("========================================================\n");
        sb.append("== dumpstate: ").append(sdf.format(date)).append('\n');
        sb.append("========================================================\n");
        sb.append("Build: ").append(buildId).append('\n');
        sb.append("Build fingerprint: '")
                .append(fingerprint).append('\'').append('\n');
        sb.append("DeviceTotalMemory: ")
                .append(getDeviceTotalMemory()).append('\n');
        sb.append("[ro.build.version.sdk]: [").append(sdkVersion).append(']').append('\n');
        sb.append("[ro.product.model]: [").append(modelName).append(']').append('\n');
        sb.append("[persist.sys.timezone]: [").append(timeZone).append(']').append('\n');
        if (appEvent != null) {
            sb.append("current event: ").append(appEvent.toString()).append("\n");
        }
        sb.append("========================================================\n");

        sb.append(getMemoryInfo(false));
        sb.append("\nDump meminfo took: ")
                .append((SystemClock.elapsedRealtime() - elapsedStartTime) / 1000)
                .append("s\n");
        sb.append("========================================================\n");
        if (sDebug) {
            Slog.i(TAG, "dump info took: "
                    + (SystemClock.elapsedRealtime() - elapsedStartTime) / 1000 + "s");
        }
        // Read at write time, so a flag set after the post but before the run still affects this
        // entry.
        String dropboxtag = mCriticalReport ? DROPBOX_TAG_FOR_CRITIACAL : DROPBOX_TAG;

        dbox.addText(dropboxtag, sb.toString());
        // Reset so the next dump uses the normal tag unless a caller sets the flag again.
        mCriticalReport = false;
    }

    /**
     * Builds the "Total PSS by OOM adjustment" report in two passes. The first pass reads the PSS
     * of each LRU snapshot process that has a thread and places it in an adj bucket. The second
     * pass adds each process-tracker entry not yet counted to bucket 0. Non-empty buckets are then
     * printed, each followed by its processes sorted by PSS, and then a RAM summary from
     * MemInfoReader and the other memory sources. With forDebug true, the header and the summary
     * are also logged.
     */
    private String getMemoryInfo(boolean forDebug) {
        final StringBuilder retSb = new StringBuilder(8192);
        final ArrayList<MemItem> procMems = new ArrayList<MemItem>();
        final SparseArray<MemItem> itemsMap = new SparseArray<MemItem>();
        long totalPss = 0;
        long totalSwapPss = 0;
        long cachedPss = 0;
        long[] oomPss = new long[DUMP_MEM_OOM_LABEL.length];
        long[] oomSwapPss = new long[DUMP_MEM_OOM_LABEL.length];
        ArrayList<MemItem>[] oomProcs = (ArrayList<MemItem>[]) new ArrayList[DUMP_MEM_OOM_LABEL.length];

        Debug.MemoryInfo mi = null;
        // Walks the snapshot from its end toward its start.
        for (int i = mLruApps.size() - 1; i >= 0; i--) {
            AppEvent app = mLruApps.get(i);
            IApplicationThread thread = app.mThread;
            int pid = app.mPid;
            int oomAdj = app.mCurAdj;
            boolean hasActivities = app.mHasActivity;
            // Processes without an application thread are not measured and do not count toward any
            // total.
            if (thread != null) {
                mi = new Debug.MemoryInfo();
                Debug.getMemoryInfo(pid, mi);
                long myTotalPss = mi.getTotalPss();
                long myTotalUss = mi.getTotalUss();
                long myTotalRss = mi.getTotalRss();
                long myTotalSwapPss = mi.getTotalSwappedOutPss();
                if (mi != null) {
                    totalPss += myTotalPss;
                    totalSwapPss += myTotalSwapPss;
                    MemItem pssItem = new MemItem(app.mProcessName + " (pid " + pid +
                            (hasActivities ? " / activities)" : ")"), app.mProcessName, myTotalPss,
                            myTotalSwapPss, pid, hasActivities);
                    // Keyed by pid, so the second pass can skip pids that are already counted.
                    itemsMap.put(pid, pssItem);

                    // mCurAdj holds the set adj including services, as captured in getLruApps.
                    // Processes at or above the cached minimum add to cachedPss, which the Free
                    // RAM line counts as free.
                    if (oomAdj >= ProcessList.CACHED_APP_MIN_ADJ) {
                        cachedPss += myTotalPss;
                    }

                    // Finds the first bucket whose range contains the adj. Example: adj 700
                    // matches index 12, "Previous", because 700 >= 700 and 700 < 800. Adj 905 only
                    // matches at the last index. The break stops the item from being added twice.
                    for (int oomIndex = 0; oomIndex < oomPss.length; oomIndex++) {
                        if (oomIndex == (oomPss.length - 1) || (oomAdj >= DUMP_MEM_OOM_ADJ[oomIndex]
                                && oomAdj < DUMP_MEM_OOM_ADJ[oomIndex + 1])) {
                            oomPss[oomIndex] += myTotalPss;
                            oomSwapPss[oomIndex] += myTotalSwapPss;
                            if (oomProcs[oomIndex] == null) {
                                oomProcs[oomIndex] = new ArrayList<MemItem>();
                            }
                            oomProcs[oomIndex].add(pssItem);
                            break;
                        }
                    }
                }
            }
        }

        // The "mem" test code can reach this point before any dump has created the tracker.
        if (mProcessCpuTracker == null) {
            mProcessCpuTracker = new ProcessCpuTracker(false);
            mProcessCpuTracker.init();
        }
        long nativeProcTotalPss = 0;
        // Locks the tracker while walking its stats.
        synchronized (mProcessCpuTracker) {
            final int N = mProcessCpuTracker.countStats();
            for (int i = 0; i < N; i++) {
                ProcessCpuTracker.Stats st = mProcessCpuTracker.getStats(i);
                // Only entries with non-zero virtual size that the LRU pass did not already
                // measure are added.
                if (st.vsize > 0 && itemsMap.indexOfKey(st.pid) < 0) {
                    mi = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(st.pid, mi);
                    long myTotalPss = mi.getTotalPss();
                    long myTotalSwapPss = mi.getTotalSwappedOutPss();
                    totalPss += myTotalPss;
                    totalSwapPss += myTotalSwapPss;
                    nativeProcTotalPss += myTotalPss;
                    MemItem pssItem = new MemItem(st.name + " (pid " + st.pid + ")",
                            st.name, myTotalPss, mi.getSummaryTotalSwapPss(), st.pid, false);

                    // Every process measured in this pass is counted under index 0, "Native",
                    // whatever its real adj.
                    oomPss[0] += myTotalPss;
                    oomSwapPss[0] += myTotalSwapPss;
                    if (oomProcs[0] == null) {
                        oomProcs[0] = new ArrayList<MemItem>();
                    }
                    oomProcs[0].add(pssItem);
                }
            }
        }
        final ArrayList<MemItem> oomMems = new ArrayList<MemItem>();
        // Buckets with zero PSS are left out. A bucket item's id is its adj lower bound, and its
        // sub-items are the processes placed in it.
        for (int j = 0; j < oomPss.length; j++) {
            if (oomPss[j] != 0) {
                String label = DUMP_MEM_OOM_LABEL[j];
                MemItem item = new MemItem(label, label, oomPss[j], oomSwapPss[j],
                        DUMP_MEM_OOM_ADJ[j]);
                item.mSubItems = oomProcs[j];
                oomMems.add(item);
            }
        }

        retSb.append("Total PSS by OOM adjustment:\n");
        if (forDebug) {
            Slog.d(TAG, "Total PSS by OOM adjustment:\n");
        }
        retSb.append(getAllProcessMeminfo(oomMems));

        final MemInfoReader memInfo = new MemInfoReader();
        memInfo.readMemInfo();

        StringBuilder sb = new StringBuilder(512);
        sb.append("Total RAM: ").append(stringifyKBSize(memInfo.getTotalSizeKb()))
                .append("\n");
        // Free RAM = cached PSS + kernel cached + free. Example: 400,000 + 1,000,000 + 200,000 =
        // 1,600,000 kB, printed as "1,600,000K".
        sb.append("Free RAM: ").append(stringifyKBSize(
                cachedPss + memInfo.getCachedSizeKb() + memInfo.getFreeSizeKb()))
                .append("(").append(stringifyKBSize(cachedPss)).append(" cached pss + ")
                .append(stringifyKBSize(memInfo.getCachedSizeKb()))
                .append(" cached kernel + ")
                .append(stringifyKBSize(memInfo.getFreeSizeKb())).append(" free)\n");
        // Used RAM = total PSS - cached PSS + kernel used. Example: 3,000,000 - 400,000 + 800,000
        // = 3,400,000 kB.
        sb.append("Used RAM: ") .append(stringifyKBSize(
                totalPss - cachedPss + memInfo.getKernelUsedSizeKb()))
                .append("(").append(stringifyKBSize(totalPss - cachedPss))
                .append(" used pss + ").append(stringifyKBSize(memInfo.getKernelUsedSizeKb()))
                .append(" kernel)\n");
        // Lost RAM is whatever the other figures do not explain. Example: 6,000,000 total -
        // (3,000,000 PSS - 500,000 swap) - 200,000 free - 1,000,000 cached - 800,000 kernel -
        // 300,000 zram = 1,200,000 kB.
        sb.append("Lost RAM: ")
                .append(stringifyKBSize(memInfo.getTotalSizeKb()
                        - (totalPss - totalSwapPss) - memInfo.getFreeSizeKb()
                        - memInfo.getCachedSizeKb() - memInfo.getKernelUsedSizeKb()
                        - memInfo.getZramTotalSizeKb()))
                .append("\n");

        // Swap in use is total swap minus free swap, shown beside the physical RAM that ZRAM uses.
        sb.append("ZRAM: ").append(stringifyKBSize(memInfo.getZramTotalSizeKb()))
                .append(" physical used for ")
                .append(stringifyKBSize(
                        memInfo.getSwapTotalSizeKb() - memInfo.getSwapFreeSizeKb()))
                .append(" in swap (").append(stringifyKBSize(memInfo.getSwapTotalSizeKb()))
                .append(" total swap)");
        if (forDebug) {
            Slog.d(TAG, sb.toString());
        }
        retSb.append(sb.toString());

        retSb.append(getOtherMemoryUsage());

        return retSb.toString();
    }

    /**
     * Walks the bucket list and prints each bucket line followed by its processes, recursing
     * through mSubItems. Each sub-list is sorted in place by descending PSS before it is printed.
     * Process items carry no sub-items, so the recursion stops at depth two.
     */
    private String getAllProcessMeminfo(ArrayList<MemItem> allProc) {
        StringBuilder sb = new StringBuilder();
        for (MemItem item : allProc) {
            sb.append(item.toString());
            if (item.mSubItems != null) {
                sortMemItems(item.mSubItems);
                sb.append(getAllProcessMeminfo(item.mSubItems));
            }
        }
        return sb.toString();
    }

    /**
     * Appends /proc/meminfo, the ION debug file, dumps from two media services and per-process
     * KGSL memory, in that order, ending with an end marker.
     */
    private String getOtherMemoryUsage() {
        StringBuilder sb = new StringBuilder();

        sb.append("\n");
        sb.append(getProcMeminfo());
        sb.append(getIonMeminfo());
        sb.append("========dumpsys media.player=====\n");
        // When the service is missing or the dump fails, runDumpService returns null and the
        // section body reads "null".
        sb.append(runDumpService("media.player", ""));
        sb.append("========dumpsys media.extractor=====\n");
        sb.append(runDumpService("media.extractor", ""));
        sb.append(getKgslMem());
        sb.append("========end=====\n");

        return sb.toString();
    }

    /**
     * The path is prefixed with the "program.root" system property, which defaults to empty and so
     * gives "/proc/meminfo". Read errors are printed, and any lines already read are kept.
     */
    private String getProcMeminfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("========================================================\n");
        sb.append("/proc/meminfo").append("\n");
        sb.append("\n");
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new FileReader(new File(System.getProperty("program.root", "") + "/proc/meminfo")));
            while((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return sb.toString();
    }


    /**
     * Sends the service a dump request with the given arguments through TransferPipe and decodes
     * the returned bytes with the default charset. It returns null if the service is not
     * registered or the dump throws.
     */
    private String runDumpService(String name, String... args) {
        try {
            IBinder service = ServiceManager.getService(name);
            if (service == null) {
                Slog.e(TAG, name + "dumpsys service is null");
                return null;
            }
            byte[] out = TransferPipe.dumpAsync(service, args);
            String res = new String(out);
            return res;
        } catch (Exception e) {
            Slog.e(TAG, "dumpsys" + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the entries under the KGSL proc directory and appends each entry's "mem" file. Any
     * exception, including a null listing, ends the loop, and only the sections already read are
     * kept.
     */
    private String getKgslMem() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n========================================================\n");
        sb.append("KGSL MEM INFO").append("\n");
        String line = null;
        BufferedReader br = null;
        String apath = null;
        try {
            String path = System.getProperty("program.root", "") + "/sys/kernel/debug/kgsl/proc/";
            File file = new File(path);
            File[] fs = file.listFiles();
            for (File f : fs) {
                apath = String.format("%s/%s/mem", path, f.getName());
                sb.append("=======(").append(apath).append(")========\n");
                br = new BufferedReader(new FileReader(new File(apath)));
                while((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                // Closes each file before opening the next. The finally block then closes the last
                // reader again, which BufferedReader allows.
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Appends the ION debug text file as is, prefixed by "program.root" like the other readers. If
     * the file is missing, only the header is returned.
     */
    private String getIonMeminfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("========================================================\n");
        sb.append("ION Debug info").append("\n");
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new FileReader(new File(System.getProperty("program.root", "") + "/data/oem_log/dropbox/ion_debug")));
            while((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Replaces mLruApps with a copy of the activity manager's LRU processes, taken while holding
     * the activity manager lock. If initAms has not run, the list stays empty, so getMemoryInfo
     * then counts every process in the Native bucket.
     */
    private void getLruApps() {
        mLruApps.clear();
        if (mActivityManager != null) {
            synchronized (mActivityManager) {
                for (int i = 0;i < mActivityManager.mProcessList.getLruProcessesLOSP().size();i++) {
                    ProcessRecord r = mActivityManager.mProcessList.getLruProcessesLOSP().get(i);
                    // Stores the set adj including services as mCurAdj and the plain set adj as
                    // mSetAdj. getMemoryInfo buckets by the first, and reportCritical checks the
                    // second.
                    mLruApps.add(new AppEvent(r.processName, r.uid, r.getPid(), r.mState.getSetAdjWithServices(),
                            r.mState.getSetAdj(), r.hasActivities(), r.getThread()));
                }
            }
        } else {
            Slog.e(TAG, "error...initialization not ok.");
        }
    }

    /**
     * Sorts by PSS, largest first. Collections.sort is stable, so items with equal PSS keep their
     * order. Example: 500, 900, 500 becomes 900, 500, 500.
     */
    private static void sortMemItems(List<MemItem> items) {
        Collections.sort(items, new Comparator<MemItem>() {
            @Override
            public int compare(MemItem lhs, MemItem rhs) {
                if (lhs.mPss < rhs.mPss) {
                    return +1;
                } else if (lhs.mPss > rhs.mPss) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Represents either a measured process (first constructor, id is the pid) or an adj bucket
     * (second constructor, id is the adj lower bound). toString pads process lines to 16
     * characters and bucket lines to 12, so processes appear indented under their bucket. Example:
     * a bucket with PSS 12345 prints as 7 spaces, "12345k: Foreground".
     */
    static final class MemItem {
        final boolean mIsProcess;
        final String mLabel;
        final String mShortLabel;
        final long mPss;
        final long mSwapPss;
        final int mId;
        final boolean mHasActivities;
        /**
         * Set only on bucket items, by getMemoryInfo. It is null for processes, which ends the
         * recursion in getAllProcessMeminfo.
         */
        ArrayList<MemItem> mSubItems;

        public MemItem(String label, String shortLabel, long pss, long swapPss, int id,
                boolean hasActivities) {
            mIsProcess = true;
            mLabel = label;
            mShortLabel = shortLabel;
            mPss = pss;
            mSwapPss = swapPss;
            mId = id;
            mHasActivities = hasActivities;
        }

        public MemItem(String label, String shortLabel, long pss, long swapPss, int id) {
            mIsProcess = false;
            mLabel = label;
            mShortLabel = shortLabel;
            mPss = pss;
            mSwapPss = swapPss;
            mId = id;
            mHasActivities = false;
        }

        @Override
        public String toString() {
            if (mIsProcess) {
                return String.format("%16dk: %s\n", mPss, mLabel);
            } else {
                return String.format("%12dk: %s\n", mPss, mLabel);
            }
        }
    }

    /**
     * Last time a uid came to the front, used to decide whether its later process changes are
     * still reportable.
     */
    private class RecentUid {
        public final int mUid;

        private long mLastSwitchTime; // time the uid last came to the front

        public RecentUid(int uid) {
            mUid = uid;
            updateTime();
        }

        public void updateTime() {
            mLastSwitchTime = SystemClock.elapsedRealtime();
        }

        /**
         * The window includes its end: exactly sSwitchBackgroundTimeount ms after the switch still
         * counts.
         */
        public boolean needReport() {
            final long current = SystemClock.elapsedRealtime();
            return (current - mLastSwitchTime) <= sSwitchBackgroundTimeount;
        }
    }

    /**
     * Immutable snapshot of one process. getMemoryInfo uses mThread only to check that it is
     * non-null before measuring the pid.
     */
    static final class AppEvent {
        public final String mProcessName;

        public final int mUid;
        public final int mPid;
        public final int mCurAdj;
        public final int mSetAdj;
        public final boolean mHasActivity;
        public final IApplicationThread mThread;

        public AppEvent(String processName, int uid, int pid, int curAdj, int setAdj, boolean hasActivity, IApplicationThread thread) {
            mProcessName = processName;
            mUid = uid;
            mPid = pid;
            mCurAdj = curAdj;
            mSetAdj = setAdj;
            mHasActivity = hasActivity;
            mThread = thread;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("AppEvent={").
                    append("uid=").append(mUid).
                    append(", pid=").append(mPid).
                    append(", adj=").append(mCurAdj).
                    append(", setadj = ").append(mSetAdj).
                    append(", processName=").append(mProcessName).
                    append("}");
            return sb.toString();
        }
    }


    /**
     * Handler class for online config init, top process pss records and enabling reports.
     */
    private class MyHandler extends Handler {

        /**
         * Schedules online config setup and the total-RAM cache, 30 s after initAms.
         */
        public static final int MSG_INIT = 0; // register online config here
        /**
         * Samples one pid's PSS and may upload the collected samples.
         */
        public static final int MSG_GET_PSS = 1;
        /**
         * Opens the reporting gate, sStartReportNoCacheInterval after initAms.
         */
        public static final int MSG_ENABLE_START_REPORT_NO_CACHE = 2;

        MyHandler(Looper looper) {
            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The observer is registered before the current config is read, and both update
                // the same static flags.
                case MSG_INIT: {
                    registerOnlineConfig();
                    grabOnlineConfig();
                    initMemoryInfo();
                } break;
                // Every sample is recorded first. The upload then follows a timer: the first
                // sample since boot only stamps the time, and later samples upload once
                // sReportNoCacheInterval has passed. Example: the first sample at 200,000 ms sets
                // the timer; a sample at 200,000 + 86,400,000 ms or later uploads every collected
                // record and restarts the timer.
                case MSG_GET_PSS: {
                    Bundle bundle = msg.getData();
                    String pkgName = bundle.getString("pkg");

                    Debug.MemoryInfo mi = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(bundle.getInt("pid"), mi);
                    if (DEBUG_MODE) {
                        Slog.d(TAG, "pkgName : " + pkgName + ", pss: " + mi.getTotalPss());
                    }

                    synchronized (mNoCacheTopRecords) {
                        if (mNoCacheTopRecords.containsKey(pkgName)) {
                            mNoCacheTopRecords.get(pkgName).addRecord(mi.getTotalPss());
                        } else {
                            mNoCacheTopRecords.put(pkgName, new SingleNoCacheData(pkgName, mi.getTotalPss()));
                        }
                    }

                    final long now = SystemClock.elapsedRealtime();
                    if (mLastReportNoCacheTime == 0) {
                        mLastReportNoCacheTime = now;
                        if (DEBUG_MODE) {
                            Slog.i(TAG, "ignore first no cache mdm event");
                        }
                        return;
                    }
                    if (now - mLastReportNoCacheTime < sReportNoCacheInterval) {
                        if (DEBUG_MODE) {
                            Slog.i(TAG, "ignore this no cache mdm event");
                        }
                        return;
                    }
                    // reportNoCacheMDM also clears the records, so the next upload covers only
                    // newer samples.
                    reportNoCacheMDM();
                    mLastReportNoCacheTime = now;
                }break;
                case MSG_ENABLE_START_REPORT_NO_CACHE: {
                    mStartReportNoCache = true;
                    if (DEBUG_MODE) {
                        Slog.d(TAG, "mStartReportNoCache is : " +
                                mStartReportNoCache);
                    }
                }break;
                default:
            }
        }
    }

    private final static String KEY_PID = "pid";
    private final static String KEY_PACKAGE_NAME = "pkg";

    /**
     * Event name and data key for the aggregated no-cache upload.
     */
    private final static String MDM_EVENT_NO_CACHE = "memory_no_cache";
    private final static String MDM_NO_CACHE_CONTENT = "content";

    /**
     * Joins one "package : count : averagePss" entry per package with commas, for example "com.a :
     * 3 : 120000,com.b : 1 : 90000", sends it as "content", then clears the records. The order of
     * entries follows HashMap iteration and is not fixed. Everything runs under the records lock,
     * so samples cannot be added in the middle of an upload.
     */
    private void reportNoCacheMDM() {
        Slog.i(TAG, "start to reportNoCacheMDM");

        StringBuilder sb = new StringBuilder();

        synchronized (mNoCacheTopRecords) {
            int size = mNoCacheTopRecords.keySet().size();
            int index = 0;
            for (String pkg : mNoCacheTopRecords.keySet()) {
                SingleNoCacheData noCacheData = mNoCacheTopRecords.get(pkg);
                index++;
                sb.append(noCacheData.getMdmString());
                // A comma goes between entries, with none after the last.
                if (index != size) {
                    sb.append(",");
                }
            }

            HashMap<String, String> data = new HashMap<String, String>();
            data.put(MDM_NO_CACHE_CONTENT, sb.toString());
            OpDeviceManagerInjector.getInstance().preserveOsData(mContext, MDM_EVENT_NO_CACHE, data, extraData);

            if (DEBUG_MODE) {
                Slog.d(TAG, sb.toString());
            }

            mNoCacheTopRecords.clear();
        }
        Slog.i(TAG, "finish reportNoCacheMDM");
    }

    private void initMemoryInfo() {
        getDeviceTotalMemory();
    }

    /**
     * The observer uses mHandler and mConfigUpdater, so pushed config changes go through
     * resolveConfigFromJSON.
     */
    private void registerOnlineConfig() {
        if (sDebug) {
            Slog.i(TAG, "[OnlineConfig] registerOnlineConfig");
        }
        mConfigObserver = new ConfigObserver(mContext, mHandler,
                mConfigUpdater, ONLINECONFIG_PROJECT_NAME);
        mConfigObserver.register();
    }

    /**
     * Reads the config once at init and applies it immediately, without waiting for a push.
     */
    private void grabOnlineConfig() {
        if (sDebug) {
            Slog.i(TAG, "[OnlineConfig] grabOnlineConfig");
        }
        ConfigGrabber configGrabber = new ConfigGrabber(mContext,
                ONLINECONFIG_PROJECT_NAME);
        mConfigUpdater.resolveConfigFromJSON(configGrabber.grabConfig());
    }

    private class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray config) {
            resolveConfigFromJSON(config);
        }

        /**
         * Only the first object of the array is read, and each key is optional. Example:
         * {"interval":600000} sets the dump interval to 10 minutes. A value of the wrong type
         * throws, the exception is logged, and keys already applied stay applied.
         */
        public void resolveConfigFromJSON(JSONArray config) {
            if (config == null) {
                if (sDebug) {
                    Slog.e(TAG, "[OnlineConfig] config is null!");
                }
                return;
            }

            try {
                if (config.length() > 0) {
                    JSONObject json = config.getJSONObject(0);
                    if (json.has("enable")) {
                        updateEnable(json.getBoolean("enable"));
                        Slog.d(TAG, "[OnlineConfig] mEnabled: " + sInUsing);
                    }
                    if (json.has("mdm")) {
                        updateMDMEnable(json.getBoolean("mdm"));
                        Slog.d(TAG, "[OnlineConfig] mdm: " + sMdm);
                    }
                    if (json.has("dropbox")) {
                        updateDropboxEnable(json.getBoolean("dropbox"));
                        Slog.d(TAG, "[OnlineConfig] dropbox: " + sDropbox);
                    }
                    if (json.has("timeout")) {
                        updateTimeout(json.getLong("timeout"));
                        Slog.d(TAG, "[OnlineConfig] timeout: " + sSwitchBackgroundTimeount);
                    }
                    if (json.has("interval")) {
                        updateInterval(json.getLong("interval"));
                        Slog.d(TAG, "[OnlineConfig] interval: " + sReportInterval);
                    }
                    if (json.has("line")) {
                        updateLogcatLineNumber(json.getInt("line"));
                        Slog.d(TAG, "[OnlineConfig] line: " + sLogcatLineNum);
                    }
                    if (json.has("dropbox_size")) {
                        updateDropboxSize(json.getInt("dropbox_size"));
                        Slog.d(TAG, "[OnlineConfig] line: " + sDropboxMaxSize);
                    }
                    if (json.has("command")) {
                        updateCommandFlag(json.getInt("command"));
                        Slog.d(TAG, "[OnlineConfig] line: " + mCommandFlag);
                    }
                    // These three keys are written straight to the static fields and are not saved
                    // as properties, so they reset to their defaults on the next start.
                    if (json.has("report")) {
                        sReport = json.getBoolean("report");
                        Slog.d(TAG, "[OnlineConfig] sReport: " + sReport);
                    }
                    if (json.has("report_no_cache")) {
                        sReportNoCache = json.getBoolean("report_no_cache");
                        Slog.d(TAG, "[OnlineConfig] sReportNoCache: " + sReportNoCache);
                    }
                    if (json.has("report_no_cache_interval")) {
                        sReportNoCacheInterval = json.getLong("report_no_cache_interval");
                        Slog.d(TAG, "[OnlineConfig] sReportNoCacheInterval: " + sReportNoCacheInterval);
                    }
                }
            } catch (Exception e) {
                Slog.w(TAG, "[OnlineConfig] Failed to process onlineconfig! \n" + e);
            }
        }
    }

    /**
     * Applies the flag, registers or unregisters the front listener to match, and persists the
     * value, so the constructor reads it again on the next start.
     */
    private void updateEnable(boolean enable) {
        sInUsing = enable;
        if (sInUsing) {
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        } else {
            OnePlusUtil.OnePlusFrontMonitor.getInstance().unregisterFrontPackageListener(this);
        }
        SystemProperties.set(PROP_ENABLE, String.valueOf(enable));
    }

    private void updateMDMEnable(boolean enable) {
        sMdm = enable;
        SystemProperties.set(PROP_MDM, String.valueOf(enable));
    }

    private void updateDropboxEnable(boolean enable) {
        sDropbox = enable;
        SystemProperties.set(PROP_DROPBOX, String.valueOf(enable));
    }

    /**
     * Memory-only setters: their values are not persisted and revert to the defaults on the next
     * start.
     */
    private void updateTimeout(long timeout) {
        sSwitchBackgroundTimeount = timeout;
    }

    private void updateInterval(long interval) {
        sReportInterval = interval;
    }

    private void updateLogcatLineNumber(int lineNum) {
        sLogcatLineNum = lineNum;
    }

    private void updateDropboxSize(int size) {
        sDropboxMaxSize = size;
    }

    private void updateCommandFlag(int flag) {
        mCommandFlag = flag;
    }

    /**
     * Builds a timeout-wrapped logcat command line in threadtime format, with one "-b" pair for
     * each flag bit set and "-t" with the line count. Example: flag 12 with 1024 gives "-b events
     * -b kernel -t 1024". In the shown code it is used only by the "dump" test code.
     */
    private ArrayList<String> getCommand(int lines) {
        ArrayList<String> command = new ArrayList<String>();
        command.add("/system/bin/timeout");
        command.add("-k");
        command.add("15s"); // logcat may not finish in 10 seconds
        command.add("10s");
        command.add("/system/bin/logcat");
        command.add("-v");
        command.add("threadtime");
        if ((mCommandFlag & FLAG_LOG_EVENTS) != 0) {
            command.add("-b");
            command.add("events");
        }
        if ((mCommandFlag & FLAG_LOG_KERNEL) != 0) {
            command.add("-b");
            command.add("kernel");
        }
        if ((mCommandFlag & FLAG_LOG_SYSTEM) != 0) {
            command.add("-b");
            command.add("system");
        }
        if ((mCommandFlag & FLAG_LOG_MAIN) != 0) {
            command.add("-b");
            command.add("main");
        }
        command.add("-t");
        command.add(String.valueOf(lines));
        return command;
    }

    /**
     * Collects PSS samples for one package. mTotalTimes counts how many samples were added, and
     * reset clears both the count and the samples.
     */
    private static final class SingleNoCacheData {

        private String mPackageName = "";
        private ArrayList<Long> mPssRecords = new ArrayList<Long>();
        private int mTotalTimes = 0;

        public SingleNoCacheData(String pkgName, long pss) {
            mPackageName = pkgName;
            mTotalTimes++;
            mPssRecords.add(pss);
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getTotalTimes() {
            return mTotalTimes;
        }

        public void addRecord(long pss) {
            mTotalTimes++;
            mPssRecords.add(pss);
        }

        public void reset() {
            mTotalTimes = 0;
            mPssRecords.clear();
        }

        /**
         * Uses integer division. Example: samples 100 and 101 give 100. Returns 0 when there are
         * no samples.
         */
        public long getAveragePss() {
            long totalPss = 0;
            if (mPssRecords.isEmpty()) {
                return 0;
            }
            for (Long l : mPssRecords) {
                totalPss += l;
            }
            return totalPss / mPssRecords.size();
        }

        public String getMdmString() {
            return mPackageName + " : " + mTotalTimes + " : " + getAveragePss();
        }

    }

    private static final String ACTION_TEST = "com.opmt.action.test";
    private BroadcastReceiver mTestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_TEST.equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                if (code == null) {
                    return;
                }
                if ("on".equals(code)) {
                     sInUsing = true;
                } else if ("off".equals(code)) {
                     sInUsing = false;
                } else if ("debug_on".equals(code)) {
                    sDebug = true;
                } else if ("debug_off".equals(code)) {
                    sDebug = false;
                } else if ("dump".equals(code)) {
                    Slog.d(TAG, "# dump # IN_USING = " + sInUsing);
                    Slog.d(TAG, "# dump # MDM = " + sMdm);
                    Slog.d(TAG, "# dump # DROPBOX = " + sDropbox);
                    Slog.d(TAG, "# dump # timeout = " + sSwitchBackgroundTimeount);
                    Slog.d(TAG, "# dump # interval = " + sReportInterval);
                    Slog.d(TAG, "# dump # line numer = " + sLogcatLineNum);
                    Slog.d(TAG, "# dump # dropbox size = " + sDropboxMaxSize);
                    Slog.d(TAG, "# dump # command = " + getCommand(1024).toString());
                } else if ("mem".equals(code)) {
                    final long elapsedStartTime = SystemClock.elapsedRealtime();
                    getLruApps();
                    getMemoryInfo(true);
                    Slog.d(TAG, "=============================");
                    Slog.d(TAG, "dump meminfo took: "
                            + (SystemClock.elapsedRealtime() - elapsedStartTime) / 1000 + "s");
                } else if (code.startsWith("@timeout")) {
                    try {
                        String value = code.substring("@timeout@".length());
                        sSwitchBackgroundTimeount = Long.parseLong(value);
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        Slog.w(TAG, "Invalid timeout value: " + code);
                    }
                } else if (code.startsWith("@interval")) {
                    try {
                        String value = code.substring("@interval@".length());
                        sReportInterval = Long.parseLong(value);
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        Slog.w(TAG, "Invalid interval value: " + code);
                    }
                } else if (code.startsWith("@command")) {
                    try {
                        String value = code.substring("@command@".length());
                        // Example: "@command@15" sets all four bits and selects the system, main,
                        // events and kernel buffers.
                        mCommandFlag = Integer.parseInt(value);
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        Slog.w(TAG, "Invalid command value: " + code);
                    }
                } else if ("dump_dropbox".equals(code)) {
                    doWriteLogToDropbox(null);
                } else if ("dump_critical_dropbox".equals(code)) {
                    // Forces the critical tag for this dump. writeLogToDropbox clears the tag flag
                    // afterwards.
                    sDebugCritical = true;
                    mCriticalReport = true;
                    doWriteLogToDropbox(null);
                }
            }
        }
    };
}
