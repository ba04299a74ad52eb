/*
 * Tracks which non-system app comes to the foreground, records how the previous next-app
 * prediction fared against it, and asks for a new prediction and preload. Activity manager
 * callbacks and broadcasts post messages to one handler thread, where ObserverHandler runs
 * foreground changes, uid removals and record saves in order. Collector builds and buffers Record
 * objects, Predictor scores records and updates its summary, and PreloadController receives the
 * predicted packages and notices of dead uids. A uid-to-packages table is seeded from the package
 * manager in the constructor and kept current by install and removal broadcasts. mPreviousPkg,
 * mPredictions, mPredictErr and predictTime carry one prediction forward so the next foreground
 * change can be recorded against it.
 */
package com.android.server.nextapp;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.app.IUidObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.Trace;
import android.util.Log;

import com.android.internal.util.DumpUtils;
import com.android.server.am.ActivityManagerService;
import com.samsung.android.nextapp.IPkgPredictor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PkgPredictorService extends IPkgPredictor.Stub {

    /**
     * DAY_MILLIS is a long, so the products below are computed in long arithmetic: 180 days is
     * 15,552,000,000 ms and 730 days is 63,072,000,000 ms, both past the int range.
     */
    public static final long      DAY_MILLIS            = 86400000L;
    public static final long      HALF_YEAR_MILLIS      = 6 * DAY_MILLIS * 30;
    public static final long      TWO_YEAR_MILLIS       = 365 * DAY_MILLIS * 2;
    private final static String   TAG                   = "PkgPredictorService";
    /**
     * Static and not final: the constructor turns it on for two specific values of the
     * ro.boot.debug_level property.
     */
    public static boolean         DEBUG                 = false;

    private Context               mContext              = null;

    /**
     * The filter registered for this receiver uses the "package" data scheme, so getDataString()
     * has the form "package:<name>".
     */
    private BroadcastReceiver     mPkgReceiver          = new BroadcastReceiver() {

                                                            @Override
                                                            public void onReceive(Context context, Intent intent) {
                                                                String action = intent.getAction();
                                                                if (DEBUG) {
                                                                    Log.d(TAG, "Pkg receive a broadcast: " + action);
                                                                }
                                                                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                                                                    if (DEBUG) {
                                                                        Log.d(TAG, intent.getDataString() + " install...");
                                                                    }
                                                                    // substring(8) drops the 8-character "package:"
                                                                    // prefix, so "package:com.example.app" becomes
                                                                    // "com.example.app".
                                                                    updateInstalledPkgs(intent.getDataString().substring(8), true);
                                                                } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                                                                    if (DEBUG) {
                                                                        Log.d(TAG, intent.getDataString() + " removed...");
                                                                    }
                                                                    updateInstalledPkgs(intent.getDataString().substring(8), false);
                                                                }
                                                            }

                                                        };

    /**
     * Registered with the activity manager at the end of the constructor; its callbacks only post
     * messages, so all real work runs on mHandlerThread.
     */
    private IProcessObserver      mProcessObserver;

    private Handler               mHandler;
    private HandlerThread         mHandlerThread;

    private PackageManager        mPM;
    // pkg status
    private String                mPreviousPkg;
    /**
     * Maps uid to (package name to APPInfo); one uid can hold several packages when they share a
     * uid. After construction every access is synchronized on this map, and a uid whose last
     * package is removed is dropped entirely.
     */
    private Map<Integer, Map<String, APPInfo>> mInstalledPkgs;
    /**
     * Reverse index from package name to uid, needed on removal because the package manager can no
     * longer resolve a removed package. It is static and is not guarded by the mInstalledPkgs
     * lock.
     */
    protected static Map<String, Integer> mName2Uid;
    /**
     * While true, foreground-activity callbacks are ignored, so nothing is recorded or predicted
     * with the screen off.
     */
    private boolean isScreenOff;
    /**
     * Milliseconds the last prediction took, or -1 when that prediction reported an error; copied
     * into the next record.
     */
    private int                   predictTime;

    // prediction
    private List<String>          mPredictions;
    /**
     * Error text from the last prediction; when non-null, the next record stores it instead of a
     * prediction list.
     */
    private String                mPredictErr;

    // Support system services
    private PreloadController     mController;
    private Predictor             mPredictor;
    private Collector             mCollector;
    private Record                mCurrentRecord;
    private ActivityManagerService mAMS;

    /**
     * Observers are created first but registered only after mHandler exists, because their
     * callbacks call mHandler.sendMessage. The order of the steps matters: the database is
     * initialised before Collector, Predictor and PreloadController are built, and the
     * installed-package tables are filled before any broadcast or observer can change them.
     */
    public PkgPredictorService(Context context, ActivityManagerService mAMS_) {
        // log
        String debug_level = SystemProperties.get("ro.boot.debug_level", "Unknown");
        if (debug_level.equalsIgnoreCase("0x494d") || debug_level.equalsIgnoreCase("0x4948")) {
            DEBUG = true;
        }
        mProcessObserver = new IProcessObserver.Stub() {
            @Override
            public void onForegroundActivitiesChanged(final int pid, final int uid, boolean foregroundActivities) {
                // Only transitions into the foreground are forwarded; pid and uid travel in arg1
                // and arg2 so processForegroundChanged can later pick the right package of a
                // shared uid.
                if (foregroundActivities && !isScreenOff) {
                    // sending msg
                    Message msg = new Message();
                    msg.what = ObserverHandler.ACTION_FOREGROUND_ACTIVITY_CHANGED;
                    msg.arg1 = pid;
                    msg.arg2 = uid;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onProcessDied(final int pid, final int uid) {
                // sending msg
                Message msg = new Message();
                msg.what = ObserverHandler.ACTION_PROCESS_DIE;
                msg.arg1 = pid;
                msg.arg2 = uid;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
            }

            @Override
            public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
            }
        };

        // Registered with UID_OBSERVER_GONE, so only onUidGone does anything; the other callbacks
        // are empty.
        mUidObserver = new IUidObserver.Stub() {
            public void onUidStateChanged(int uid, int procState, long procStateSeq, int capability) {
            };

            public void onUidProcAdjChanged(int uid, int adj) {
            }

            // The uid in arg1 is turned into package names on the handler thread, under the
            // mInstalledPkgs lock.
            public void onUidGone(int uid, boolean disabled) {
                Message msg = new Message();
                msg.what = ObserverHandler.ACTION_UID_GONE;
                msg.arg1 = uid;
                mHandler.sendMessage(msg);
            }

            public void onUidActive(int uid) throws RemoteException {
            }

            public void onUidIdle(int uid, boolean disabled) throws RemoteException {
            }

            public void onUidCachedChanged(int uid, boolean cached) throws RemoteException {
            }
        };

        mContext = context;
        mAMS = mAMS_;
        // database
        DBManager.init(mContext);
        // observer handler
        mHandlerThread = new HandlerThread("ObserverHandler");
        // The thread must be started before getLooper() so that the handler has a looper to bind
        // to.
        mHandlerThread.start();
        mHandler = new ObserverHandler(mHandlerThread.getLooper());

        mPM = mContext.getPackageManager();
        mInstalledPkgs = new HashMap<Integer, Map<String, APPInfo>>();
        mName2Uid = new HashMap<String, Integer>();
        // Flag 0 lists every installed application; each one is filed under its uid, creating the
        // inner map on the first package seen for that uid.
        List<ApplicationInfo> apps = mPM.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            APPInfo aInfo = new APPInfo();
            aInfo.uid = app.uid;
            aInfo.packageName = app.packageName;
            aInfo.system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!mInstalledPkgs.containsKey(aInfo.uid)) {
                Map<String, APPInfo> map = new HashMap<String, APPInfo>();
                mInstalledPkgs.put(aInfo.uid, map);
            }
            mInstalledPkgs.get(aInfo.uid).put(aInfo.packageName, aInfo);
            mName2Uid.put(aInfo.packageName, aInfo.uid);
        }

        // BigDataService is scheduled before the collector, predictor and controller are built,
        // and those are built before the receivers that call into them are registered.
        BigDataService.schedule(mContext);
        mCollector = new Collector(mContext);
        mPredictor = new Predictor(mContext);
        mController = new PreloadController(mContext, mAMS);

        // pkg install or removed
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // screen
        IntentFilter filterScreen = new IntentFilter();
        filterScreen.addAction(Intent.ACTION_SCREEN_OFF);
        filterScreen.addAction(Intent.ACTION_SCREEN_ON);
        // shutdown
        filterScreen.addAction(Intent.ACTION_SHUTDOWN);
        // Priority 1000 asks for this receiver to run early among ordered receivers of these
        // screen and shutdown broadcasts.
        filterScreen.setPriority(1000);

        mContext.registerReceiver(mPkgReceiver, filter);
        mContext.registerReceiver(mScreenReceiver, filterScreen);

        // foreground activity reporter
        mAMS.registerProcessObserver(mProcessObserver);
        // PROCESS_STATE_UNKNOWN with a null package name places no process-state cutoff and no
        // package filter on the gone events.
        mAMS.registerUidObserver(mUidObserver, ActivityManager.UID_OBSERVER_GONE, ActivityManager.PROCESS_STATE_UNKNOWN, null);
        isScreenOff = false;
    }

    /**
     * Copies the whole database file from /data/system to /data/log, prefixed by the program.root
     * system property when it is set. Nothing happens if the source file is missing, and I/O
     * errors are only printed.
     */
    private void dumpDB() {
        File db = new File(System.getProperty("program.root", "") + "/data/system/PkgPredictions.db");
        File db_nap = new File(System.getProperty("program.root", "") + "/data/log/PkgPredictions.db");

        if (db.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel fchin = null;
            FileChannel fchout = null;
            try {
                fos = new FileOutputStream(db_nap);
                fchout = fos.getChannel();
                fis = new FileInputStream(db);
                fchin = fis.getChannel();
                // transferTo copies db.length() bytes starting at offset 0 from the input channel
                // into the output channel.
                fchin.transferTo(0, db.length(), fchout);
                Log.i(TAG, "dump db successfully!");
            } catch (FileNotFoundException ffe) {
                ffe.printStackTrace();
            } catch (IOException fe) {
                fe.printStackTrace();
            } finally {
                try {
                    if (fchin != null) fchin.close();
                    if (fis != null) fis.close();
                    if (fchout != null) fchout.close();
                } catch (IOException fe) {
                    fe.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists the main dump options; dump also accepts -m, -b and -B, which are not shown here.
     */
    private void dumpHelp(PrintWriter pw) {
        pw.println("---------------------------------------------");
        pw.println("PkgPredictorService dump options:");
        pw.println("    -i: dump all installed app information");
        pw.println("    -c: dump collector information");
        pw.println("    -p: dump Predictor information");
        pw.println("    -t: start a training immediately");
        pw.println("    -f: copy DB file");
        pw.println("---------------------------------------------");
    }

    private void dumpInstalledApps(PrintWriter pw) {
        pw.println("installed apps info:");
        // Holding the lock for the whole walk keeps the install and removal paths from changing
        // the maps while they are iterated.
        synchronized (mInstalledPkgs) {
            Iterator<Map<String, APPInfo>> it = mInstalledPkgs.values().iterator();
            while (it.hasNext()) {
                Map<String, APPInfo> map = it.next();
                Iterator<APPInfo> jt = map.values().iterator();
                while (jt.hasNext()) {
                    pw.println("\t" + jt.next().toString());
                }
            }
        }
        pw.println("------------------------------");
        pw.println();
    }

    /**
     * Runs only on the handler thread, so calls are serialized. It first records the launch of
     * aInfo against the prediction made when the previous app came to the front. If aInfo is a
     * user app other than the launcher, it then makes a new prediction from aInfo and passes it to
     * the preload controller.
     */
    private void processForegroundChanged(final int pid, final int uid) {
        APPInfo aInfo = null;
        Map<String, APPInfo> apps = new HashMap<String, APPInfo>();
        // Only a copy of the uid's packages is taken under the lock, so the slower work below does
        // not block install or removal updates.
        synchronized (mInstalledPkgs) {
            if (!mInstalledPkgs.containsKey(uid)) {
                Log.w(TAG, "unknown app go to foreground... uid is " + uid);
                return;
            }
            apps.putAll(mInstalledPkgs.get(uid));
        }

        if (!apps.isEmpty()) {
            // For a uid with a single package this is the answer. With several packages, this
            // arbitrary first entry is kept only if no running process matches the pid and uid.
            aInfo = (APPInfo) apps.values().toArray()[0];
        }

        if (aInfo == null) {
            Log.w(TAG, "unknown app go to foreground... uid is " + uid);
            return;
        }

        // A shared uid: pick the package that runs in the foreground process
        if (apps.size() > 1) {
            String[] pkgList = null;
            // The process whose uid and pid match the foreground change supplies its package list;
            // the first name in that list that belongs to this uid wins.
            for (ActivityManager.RunningAppProcessInfo process : mAMS.getRunningAppProcesses()) {
                if (process.uid == uid && process.pid == pid) {
                    pkgList = process.pkgList;
                    break;
                }
            }
            if (pkgList != null) {
                for (String name : pkgList) {
                    if (apps.containsKey(name)) {
                        aInfo = apps.get(name);
                        break;
                    }
                }
            }
        }

        // A record is written only when an earlier prediction exists (mPreviousPkg is set), the
        // app differs from the one that produced it, and the app is not a system app. Returning to
        // the same app or opening a system app leaves the pending prediction in place.
        if (mPreviousPkg != null && !aInfo.packageName.equals(mPreviousPkg) && !aInfo.system) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "PkgPredictorService- start collecting");
            if (DEBUG) {
                Log.d(TAG, aInfo.packageName + " go to foreground!");
            }
            // Update summary table in database.
            mCurrentRecord = mCollector.generateRecord();
            if (DEBUG) {
                Log.d(TAG, "previous pkgs: " + mCurrentRecord.previousPkg[0] + "," + mCurrentRecord.previousPkg[1] + "," + mCurrentRecord.previousPkg[2] + " running pkg: " + aInfo.packageName + " is system: " + aInfo.system);
            }
            // The error field is filled in a fixed order: a stored prediction error wins, then a
            // null prediction list means no prediction has been made since boot, and only
            // otherwise are the predicted names copied in.
            mCurrentRecord.launchTime = System.currentTimeMillis();
            if (mPredictErr != null) {
                mCurrentRecord.error = mPredictErr;
            } else if (mPredictions == null) {
                mCurrentRecord.error = "the first app after booting..";
            } else {
                mCurrentRecord.prediction.addAll(mPredictions);
            }
            mCurrentRecord.runningPkg = aInfo.packageName;
            // The launch counts as a hit when the app that actually came to the front is among the
            // names predicted last time.
            if (mCurrentRecord.prediction.contains(mCurrentRecord.runningPkg)) {
                mCurrentRecord.success = true;
            }
            if (mController.isPreloadedPkg(mCurrentRecord.runningPkg)) {
                mCurrentRecord.preloaded = true;
            }
            // If the package manager cannot find the package, the stack trace is printed and
            // apkVersion keeps whatever generateRecord set.
            mCurrentRecord.predictTime = predictTime;
            try {
                mCurrentRecord.apkVersion = mPM.getPackageInfo(aInfo.packageName, 0).versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }

            mCollector.saveRecord(mCurrentRecord);
            // Saving the full buffer is posted as a message instead of done inline. Since this
            // method already runs on the handler thread, the save runs right after this call
            // returns.
            if (mCollector.isRecordsSizeMax()) {
                Message msg = new Message();
                msg.what = ObserverHandler.ACTION_SAVE_REC;
                mHandler.sendMessage(msg);
            }
            // The summary is updated with the finished record before the controller is told which
            // app is now current.
            mPredictor.updateSummary(mCurrentRecord);
            mController.setCurrent(mCurrentRecord.runningPkg);
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
        // Both the launcher package named here and system apps are skipped, so neither becomes
        // mPreviousPkg or triggers a prediction. The next user app is then scored against the last
        // prediction made before them.
        if (!aInfo.packageName.equals("com.sec.android.app.launcher") && !aInfo.system) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "PkgPredictorService- start predicting");
            // load previous data into collector
            mCollector.loadPkg(aInfo.packageName);

            // Set before predicting, so the next foreground change compares against this package
            // even if prediction fails.
            mPreviousPkg = aInfo.packageName;
            long predictStartTime = System.currentTimeMillis();
            Record record = mCollector.generateRecord();
            mPredictions = mPredictor.predictWithHitRatio(record, aInfo.packageName);
            mPredictErr = record.error != null ? record.error : null;
            // Elapsed wall-clock time of generateRecord plus predictWithHitRatio, for example 12
            // when the start is 1000 and the end is 1012; -1 whenever the record carries an error.
            predictTime = mPredictErr == null ? (int) (System.currentTimeMillis() - predictStartTime) : -1;
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
            // Called after the trace section closes, so preloading time is not counted in the
            // prediction trace.
            mController.preload(mPredictions);
        }
    }

    private void processProcessDie(final int pid, final int uid) {
    }

    /**
     * On shutdown, buffered records and the predictor state are written before the database
     * instance is destroyed. That order matters, because later writes would find no database.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

                                                  @Override
                                                  public void onReceive(Context context, Intent intent) {
                                                      String action = intent.getAction();
                                                      if (DEBUG) {
                                                          Log.d(TAG, "Screen receive a broadcast: " + action);
                                                      }
                                                      if (action.equals(Intent.ACTION_SHUTDOWN)) {
                                                          mCollector.saveRecords();
                                                          mPredictor.save();
                                                          DBManager.destroyInstance();
                                                      } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                                                          // Screen off blocks new foreground events, stops any
                                                          // preloading in progress and queues a flush of the
                                                          // buffered records on the handler thread.
                                                          isScreenOff = true;
                                                          mController.stopPreloading();
                                                          Message msg = new Message();
                                                          msg.what = ObserverHandler.ACTION_SAVE_REC;
                                                          mHandler.sendMessage(msg);
                                                      } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                                                          isScreenOff = false;
                                                      }
                                                  }
                                              };

    // update installed pkgs list
    private void updateInstalledPkgs(String pkg, boolean add) {
        // The add path mirrors the constructor for a single package. If the package manager cannot
        // resolve the name, the stack trace is printed and neither table changes.
        if (add) {
            try {
                ApplicationInfo app = mPM.getApplicationInfo(pkg, 0);
                APPInfo aInfo = new APPInfo();
                aInfo.uid = app.uid;
                aInfo.packageName = app.packageName;
                aInfo.system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                synchronized (mInstalledPkgs) {
                    if (!mInstalledPkgs.containsKey(aInfo.uid)) {
                        Map<String, APPInfo> map = new HashMap<String, APPInfo>();
                        mInstalledPkgs.put(app.uid, map);
                    }
                    mInstalledPkgs.get(aInfo.uid).put(aInfo.packageName, aInfo);
                }
                mName2Uid.put(aInfo.packageName, aInfo.uid);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Removal is driven by mName2Uid because the package manager no longer knows the
            // package. An unknown name is only logged in debug builds.
            if (mName2Uid.containsKey(pkg)) {
                int uid = mName2Uid.get(pkg);
                mName2Uid.remove(pkg);
                synchronized (mInstalledPkgs) {
                    if (mInstalledPkgs.containsKey(uid) && mInstalledPkgs.get(uid).containsKey(pkg)) {
                        mInstalledPkgs.get(uid).remove(pkg);
                        // An empty inner map is removed so that a later foreground change for this
                        // uid takes the "unknown app" early return.
                        if (mInstalledPkgs.get(uid).size() == 0) {
                            mInstalledPkgs.remove(uid);
                        }
                    } else {
                        if (DEBUG) {
                            Log.w(TAG, uid + " is not found in mInstalledPkgs list");
                        }
                    }
                }
            } else {
                if (DEBUG) {
                    Log.w(TAG, pkg + " is not found in mName2Uid list");
                }
            }
        }
    }

    /**
     * Runs only after the dump permission check passes and at least one argument is given. Options
     * are handled left to right, and several can be combined.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        if (!DumpUtils.checkDumpPermission(mContext, TAG, pw)) return;
        if (args == null || args.length == 0) {
            return;
        }
        if (args.length == 0) {
            dumpHelp(pw);
        } else {
            int i;
            for (i = 0; i < args.length; i++) {
                String opt = args[i];
                // -h prints the help text and stops, so options after it are ignored.
                if ("-h".equals(opt)) {
                    dumpHelp(pw);
                    return;
                }
                if ("-i".equals(opt)) {
                    dumpInstalledApps(pw);
                }
                if ("-c".equals(opt)) {
                    mCollector.dump(pw);
                }
                if ("-p".equals(opt)) {
                    mPredictor.dump(pw);
                }
                // Training runs on a new thread, so this call returns at once.
                if ("-t".equals(opt)) {
                    pw.println("train start...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            trainModel();
                        }
                    }).start();
                    pw.println("train finish...");
                }
                if ("-f".equals(opt)) {
                    dumpDB();
                }
                // The accuracy map goes to logcat, not to the dump output, one line per package.
                if ("-m".equals(opt)) {
                    HashMap<String, Double> map = BigDataService.getPkgAccuracyMap();
                    if (map == null) {
                        Log.e(TAG, "Get map == null");
                    } else {
                        Set<Map.Entry<String, Double>> set = map.entrySet();
                        Iterator<Map.Entry<String, Double>> it = set.iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Double> entry = it.next();
                            String key = entry.getKey();
                            double value = entry.getValue();
                            Log.d(TAG, "pkg = " + key + " acc = " + value);
                        }
                    }
                }
                // -b and -B each start a new thread that sends the data with the flag false or
                // true, then saves the accuracy map.
                if ("-b".equals(opt)) {
                    new Thread(new BigDataRunnableForDump()).start();
                }
                if ("-B".equals(opt)) {
                    new Thread(new BigDataRunnableForDump_2()).start();
                }
            }
        }
    }

    /**
     * Sends with the flag false, logs the outcome, and saves the accuracy map whether or not the
     * send succeeded.
     */
    class BigDataRunnableForDump implements Runnable {
        @Override
        public void run() {
            boolean ret = BigData.SendBigData(mContext,false);
            if (ret) {
                Log.d(TAG, "Send bigdata successfully");
            } else {
                Log.e(TAG, "Failed to send bigdata");
            }
            BigDataService.savePkgAccuracyMap();
        }
    }
    
    /**
     * Same as BigDataRunnableForDump but passes true to SendBigData.
     */
    class BigDataRunnableForDump_2 implements Runnable {
        @Override
        public void run() {
            boolean ret = BigData.SendBigData(mContext,true);
            if (ret) {
                Log.d(TAG, "Send bigdata successfully");
            } else {
                Log.e(TAG, "Failed to send bigdata");
            }
            BigDataService.savePkgAccuracyMap();
        }
    }

    /**
     * Only the last dot-separated part of the activity name is passed on:
     * "com.example.app.MainActivity" becomes "MainActivity", and a name with no dot is passed
     * whole.
     */
    public void reportToNAP(String pkgName, String activity, long thisTime) {
        if (DEBUG)
            Log.d(TAG, "pkg:" + pkgName + " activity:" + activity + " thisTime:" + thisTime);

        String[] activitySplited = activity.split("\\.");
        if (activitySplited.length > 0) {
            mCollector.updateActivityLaunchConsumeTime(pkgName, activitySplited[activitySplited.length - 1], thisTime);
        }
    }

    /* Train models with current data. */
    public void trainModel() {
        // Runs on the caller's thread; dump -t calls this from its own new thread.
        mPredictor.trainModel();
    }
    
    /**
     * Delete sample data older than maxMillis.
     */
    public void trim(long maxMillis) {
        // For example, trim(HALF_YEAR_MILLIS) at now = T deletes every sample whose launch_time is
        // below T - 15,552,000,000. A closed database makes this a logged no-op.
        DBManager db = DBManager.getInstance();
        
        if (db.isDBClosed()) {
            Log.e(TAG, "trim failed! db is closed!");
            return;
        }

        synchronized (DBManager.LOCK_DATABASE) {
            db.beginTransaction();
            try {
                // Delete too old launch sample data
                long now = System.currentTimeMillis();
                // The cutoff is computed once and appended as a literal, so all rows are compared
                // against the same instant.
                db.execSQL("delete from " + db.mSampleTable + " where launch_time < " + (now - maxMillis));

                // Any exception skips this line, so endTransaction runs on a transaction never
                // marked successful, and the error is only logged.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    // handling message
    private class ObserverHandler extends Handler {
        /**
         * Message codes for the what field: foreground changes and process deaths carry pid in
         * arg1 and uid in arg2, uid-gone carries the uid in arg1, and save carries nothing.
         */
        public static final int ACTION_FOREGROUND_ACTIVITY_CHANGED = 1;
        public static final int ACTION_PROCESS_DIE                 = 2;
        public static final int ACTION_UID_GONE                    = 3;
        public static final int ACTION_SAVE_REC                    = 4;

        public ObserverHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on mHandlerThread, so the four message kinds are processed one at a time in the
         * order they were posted.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_FOREGROUND_ACTIVITY_CHANGED:
                final int pid = msg.arg1;
                final int uid = msg.arg2;
                processForegroundChanged(pid, uid);
                break;
            case ACTION_PROCESS_DIE:
                final int processPid = msg.arg1;
                final int processUid = msg.arg2;
                processProcessDie(processPid, processUid);
                break;
            case ACTION_UID_GONE:
                List<String> pkgList = null;
                int deadUid = msg.arg1;
                // Package names are copied under the lock, and the controller is called outside
                // it, so PreloadController work never holds mInstalledPkgs.
                synchronized (mInstalledPkgs) {
                    if (mInstalledPkgs.containsKey(deadUid)) {
                        pkgList = new ArrayList<String>(mInstalledPkgs.get(deadUid).keySet());
                    }
                }
                if (pkgList != null) {
                    for (int i = 0; i < pkgList.size(); i++) {
                        mController.die(pkgList.get(i));
                    }
                }
                break;
            case ACTION_SAVE_REC:
                if (mCollector != null) mCollector.saveRecords();
                break;
            }
        }
    }

    /**
     * One entry per installed package; system is taken from FLAG_SYSTEM and keeps such apps out of
     * recording and prediction.
     */
    private class APPInfo {
        int     uid;
        String  packageName;
        boolean system;

        @Override
        public String toString() {
            return packageName + " " + uid + " " + system;
        }
    }

    // Get notified when a uid goes away.
    private final IUidObserver  mUidObserver;
}
